/*
 * Models one envelope element of a unit as a set of mostly public, mutable fields. These cover its
 * size (a fixed area, or width times height when area is -1.0, optionally evaluated from a
 * formula), placement and orientation, winter and summer shading coefficients, ventilation and
 * soil data, and four lists of other element names marked for discount. Each instance draws a
 * number from a static counter shared by the whole class, and setObjectNumberId keeps that counter
 * ahead of any loaded id. The object is written to and read back from JSON maps, exchanged with an
 * importer interface, and filled from an import model. Its solution and unheated-space references
 * travel as codes or names and are resolved again through the owning unit, while U values and
 * shading factors are delegated to SurroundingKernel with this object passed in.
 */
package net.dalranor.mproj.envelope;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mgui.base.fxml.models.DendrawImportModel;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.project.reh.den.EmissivityEn;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;
import net.dalranor.utils.importer.SurroundingImporterInterface;

import org.json.simple.JSONObject;

/**
 * Surrounding describe an element of the envelope of an unit.
 */
public class Surrounding extends DescriptionObject implements Cloneable {

    /**
     * Counter for the next object number; the constructor and resetObjectNumberId take its current
     * value and advance it by one, so numbers keep increasing across all instances of the class.
     */
    public static int s_surroundingNumber = 0;

    /**
     * Shading coefficients come as a winter set and a summer set; the summer getters fall back to
     * these winter fields while isSummerShadingEqualWinter is true.
     */
    public double winterAlphaH = 0.0;
    public double winterAlpha0 = 0.0;
    public double winterBetaE = 0.0;
    public double winterBetaD = 0.0;
    public double summerAlphaH = 0.0;
    public double summerAlpha0 = 0.0;
    public double summerBetaE = 0.0;
    public double summerBetaD = 0.0;

    /**
     * When true, the summer getters return the winter values, so summer values stored through the
     * setters are kept and saved but not returned.
     */
    public boolean isSummerShadingEqualWinter = true;    

    public boolean isExistingBuilding = false;
    /**
     * Shading classes that go with isExistingBuilding; they are written to JSON and exchanged with
     * both the importer interface and the import model.
     */
    public ExistingShadingEn exBuildSumShading = ExistingShadingEn.WITHOUT_SHADING;
    public ExistingShadingEn exBuildWinShading = ExistingShadingEn.WITHOUT_SHADING;
    
    /**
     * Raw user choice only; isConsiderShadings returns false regardless of it for buried elements,
     * elements with an unheated space, and elements that are not vertical.
     */
    public boolean considerShadings = true;

    public boolean isVentilatedElement = false;
    public boolean isStrongVentilated = false;
    public EmissivityEn emissivity = EmissivityEn.LOW;
    
    public boolean isWithSoilElement = false;
    /**
     * Ground contact data that holds a back reference to its surrounding; clone, updateFromJSon
     * and fromImportModel each bind it to the object that owns it.
     */
    public ISO13370Object withSoilData = null;
    
    /**
     * Starts true for each new object; within this class only setSurrChanged and JSON loading
     * change it.
     */
    public boolean surrChanged = true;
    public FrameAirPermeabilityEn frameAirPermeability = FrameAirPermeabilityEn.WITHOUT;
    
    public SurroundingTypeEn type = SurroundingTypeEn.NORMAL;
    public SurroundingPlaceTypeEn placeType = SurroundingPlaceTypeEn.VERTICAL;
    /**
     * The value -1.0 marks that the size comes from width times height; any other value, zero
     * included, is used directly as the area by getArea and counts as hardcoded in
     * isHardcodedArea.
     */
    public double area = 0.0;
    public double width = 0.0, height = 0.0;
    /**
     * Expression text evaluated by fromImportModel; while it is non-empty, toInterface sends -1.0
     * for width, height and area instead of the stored numbers.
     */
    public String areaFormula = "";

    public OrientationEn orientation = OrientationEn.N;

    public ColorEn colorType = ColorEn.CLEAR;
    public SurroundingSolution solution = null;
    public String realColor = "branca";

    public int equalParts = 1; // Number of equals surroundings.

    public String thermalBridgeAssociatedSurr = null;

    // Redución base to considerade to calculate de UValue.
    public boolean isToDiscountWindows = false;
    /**
     * Window names marked for discount; getDiscountWindowLst exposes them only while
     * isToDiscountWindows is true and otherwise returns an empty list.
     */
    public List<String> discountWindowLst = new ArrayList<>();

    public boolean isToDiscountThermalBridges = false;

    public boolean isToDiscountExternalSurroundings = false;
    public boolean isToDiscountInternalSurroundings = false;

    /**
     * Like discountWindowLst, each list is only exposed by its getter while its matching
     * isToDiscount flag is set, but toJSon and clone always carry the full contents.
     */
    public List<String> discountThermalBridgesLst = new ArrayList<>();
    public List<String> discountExternalSurrLst = new ArrayList<>();
    public List<String> discountInternalSurrLst = new ArrayList<>();

    // Associated Not heated space.
    public NHPlace notHeatedPlace = null;

    // Has not solar gain.
    public boolean hasNoSolarGain = false;
    /**
     * Cleared by setType whenever the type is set to anything other than NORMAL.
     */
    public boolean m_aggravateUForATB = false;

    // This is aggravate Thermal Transmission for all TB of Surrounding.
    public boolean m_aggravateUForLTB = false;

    /**
     * Number written under "__ID__"; clone keeps it unchanged, so a copy shares its original's
     * number until resetObjectNumberId is called on it.
     */
    private int m_objectNumberId = 0;

    /**
     * Owning unit, used to resolve solution codes and unheated-space names; fromImportModel always
     * dereferences it, and updateFromJSon and fromInterface do so whenever a reference has to be
     * looked up, so it must be set before those calls.
     */
    private Unit mUnit = null;

    public Surrounding(Unit aUnit) {
        // Starting from an empty name means a failure to read the preference is ignored and the
        // description lookup below still runs.
        String baseName = "";
        try {
            baseName = Globals.pref.getStringPreference("SURROUNDING_BASE_DESC");
        } catch (EUserException ex) {
            // Nothing to do.
        }

        DescriptionString bdesc = null;
        // A failing lookup is reported through the core worker's crash handler and leaves bdesc
        // null, so the description simply stays unset.
        try {
            bdesc = BuildingDBase.getBaseComponentDescriptionObjFromName(baseName, ComponentDescEn.SURROUNDING, null);
        } catch (EUserException ex) {
            Globals.coreWorker.sendCrashError(ex, true);
        }

        if (bdesc!=null) {
            setDescription(bdesc.getDescription());
        }

        // Postfix increment: with the counter at 7 this object gets 7 and the counter moves to 8.
        m_objectNumberId = s_surroundingNumber++;
        mUnit = aUnit;
    }

    public void setUnit(Unit aUnit) {
        mUnit = aUnit;
    }

    public Unit getUnit() {
        return mUnit;
    }

    public void setObjectNumberId(int id) {
        // Keeps the shared counter above every id set here so later new objects do not reuse a
        // loaded number; with the counter at 5, id 9 moves it to 10, while id 3 leaves it at 5.
        m_objectNumberId = id;

        if (s_surroundingNumber <= m_objectNumberId) {
            s_surroundingNumber = m_objectNumberId + 1;
        }
    }

    public int getObjectNumberId() {
        return m_objectNumberId;
    }

    public void resetObjectNumberId() {
        // Unlike setObjectNumberId, this always draws a fresh number and advances the counter.
        m_objectNumberId = s_surroundingNumber++;
    }

    @Override
    public Surrounding clone()
            throws CloneNotSupportedException {
        // Fields not reassigned below, such as solution, notHeatedPlace and the unit, are not
        // replaced here; the four discount lists get new copies so editing the clone's lists
        // leaves the original's untouched.
        Surrounding obj = (Surrounding)super.clone();

        obj.m_objectNumberId = m_objectNumberId;

        obj.discountWindowLst = new ArrayList<>(discountWindowLst);
        obj.discountThermalBridgesLst = new ArrayList<>(discountThermalBridgesLst);
        obj.discountExternalSurrLst = new ArrayList<>(discountExternalSurrLst);
        obj.discountInternalSurrLst = new ArrayList<>(discountInternalSurrLst);

        // Soil data is cloned and its back reference pointed at the copy, so the cloned soil data
        // refers to the new surrounding rather than the original.
        if (withSoilData!=null) {
            ISO13370Object clonedSoilData = withSoilData.clone();
            clonedSoilData.setAssociatedSurrounding(obj);
            obj.setWithSoilData(clonedSoilData);
        }

        return obj;
    }

    /**
     * Writes the state into the given map under fixed keys that updateFromJSon reads back; enum
     * fields go in as the enum constants themselves and the discount lists as the live list
     * objects, not copies.
     */
    public void toJSon(JSONObject json, final JSonConvertTypeEn atype) {
        json.put("__TYPE__", JSonObjectTypeEn.ENVELOPE);
        json.put("__ID__", m_objectNumberId);

        json.put("WinterAlphaH", winterAlphaH);
        json.put("WinterAlpha0", winterAlpha0);
        json.put("WinterBetaE", winterBetaE);
        json.put("WinterBetaD", winterBetaD);
        json.put("SummerAlphaH", summerAlphaH);
        json.put("SummerAlpha0", summerAlpha0);
        json.put("SummerBetaE", summerBetaE);
        json.put("SummerBetaD", summerBetaD);
        
        json.put("IsSummerShadingEqualWinter", isSummerShadingEqualWinter);

        json.put("IsExistingBuilding", isExistingBuilding);
        json.put("ExBuildSumShading", exBuildSumShading);
        json.put("ExBuildWinShading", exBuildWinShading);
        
        json.put("ConsiderShadings", considerShadings);

        json.put("IsVentilatedElement", isVentilatedElement);
        json.put("IsStrongVentilated", isStrongVentilated);
        json.put("Emissivity", emissivity);
        
        json.put("IsWithSoilElement", isWithSoilElement);

        json.put("SurrChanged", surrChanged);
        json.put("FrameAirPermeability", frameAirPermeability);
        
        json.put("Type", type);
        json.put("PlaceType", placeType);
        json.put("Area", area);
        json.put("Width", width);
        json.put("Height", height);
        json.put("AreaFormula", areaFormula);

        json.put("Orientation", orientation);

        json.put("ColorType", colorType);

        json.put("EqualParts", equalParts);

        json.put("ThermalBridgeAssociatedSurr", thermalBridgeAssociatedSurr);

        json.put("IsToDiscountWindows", isToDiscountWindows);
        json.put("IsToDiscountThermalBridges", isToDiscountThermalBridges);
        json.put("IsToDiscountExternalSurroundings", isToDiscountExternalSurroundings);
        json.put("IsToDiscountInternalSurroundings", isToDiscountInternalSurroundings);

        json.put("AggravateUForATB", m_aggravateUForATB);
        json.put("AggravateUForLTB", m_aggravateUForLTB);
        json.put("HasNoSolarGain", hasNoSolarGain);

        json.put("DiscountWindowLst", discountWindowLst);
        json.put("DiscountThermalBridgesLst", discountThermalBridgesLst);
        json.put("DiscountExternalSurrLst", discountExternalSurrLst);
        json.put("DiscountInternalSurrLst", discountInternalSurrLst);

        // References are stored by key, the solution by its m_Id and the unheated space by its
        // m_name, and absence as an explicit null so that loading clears the field.
        if (solution!=null) {
            json.put("Solution", solution.m_Id);
        } else {
            json.put("Solution", null);
        }

        if (notHeatedPlace!=null) {
            json.put("NotHeatedPlace", notHeatedPlace.m_name);
        } else {
            json.put("NotHeatedPlace", null);
        }

        // Soil data goes into its own nested map, produced by ISO13370Object.toJSon with the same
        // conversion type.
        if (withSoilData!=null) {
            JSONObject obj = new JSONObject();
            withSoilData.toJSon(obj, atype);
            json.put("_withSoilData_", obj);
        } else {
            json.put("_withSoilData_", null);
        }

        // Other conversion types leave these keys out, so updateFromJSon keeps the current name,
        // description and real colour for such maps.
        if (atype == JSonConvertTypeEn.TO_SAVE) {
            json.put("Name", m_name);
            json.put("Description", m_description);
            json.put("RealColor", realColor);
        }
    }

    /**
     * Applies each recognised key onto its field; unknown keys are skipped and absent keys leave
     * their fields untouched, so a partly filled map updates only what it holds. Values are cast
     * directly, so each key must hold the Java type that toJSon wrote, for example a Double for
     * Area or an enum constant for Orientation.
     */
    public void updateFromJSon(final JSONObject json) {
        Iterator iter = json.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();

            String key = (String)entry.getKey();

            switch (key) {
                case "Name":
                    m_name = (String)entry.getValue();
                    break;
                case "Description":
                    m_description = (String)entry.getValue();
                    break;
                case "__ID__":
                    // Goes through setObjectNumberId so the shared counter moves past the loaded
                    // id.
                    setObjectNumberId((int)entry.getValue());
                    break;
                case "WinterAlphaH":
                    winterAlphaH = (double)entry.getValue();
                    break;
                case "WinterAlpha0":
                    winterAlpha0 = (double)entry.getValue();
                    break;
                case "WinterBetaE":
                    winterBetaE = (double)entry.getValue();
                    break;
                case "WinterBetaD":
                    winterBetaD = (double)entry.getValue();
                    break;
                case "SummerAlphaH":
                    summerAlphaH = (double)entry.getValue();
                    break;
                case "SummerAlpha0":
                    summerAlpha0 = (double)entry.getValue();
                    break;
                case "SummerBetaE":
                    summerBetaE = (double)entry.getValue();
                    break;
                case "SummerBetaD":
                    summerBetaD = (double)entry.getValue();
                    break;
                case "IsSummerShadingEqualWinter":
                    isSummerShadingEqualWinter = (boolean)entry.getValue();
                    break;
                case "IsExistingBuilding":
                    isExistingBuilding = (boolean)entry.getValue();
                    break;
                
                case "ExBuildSumShading":
                    exBuildSumShading = (ExistingShadingEn)entry.getValue();
                    break;
                case "ExBuildWinShading":
                    exBuildWinShading = (ExistingShadingEn)entry.getValue();
                    break;
                case "ConsiderShadings":
                    considerShadings = (boolean)entry.getValue();
                    break;

                case "IsVentilatedElement":
                    isVentilatedElement = (boolean)entry.getValue();
                    break;
                case "IsStrongVentilated":
                    isStrongVentilated = (boolean)entry.getValue();
                    break;
                case "Emissivity":
                    emissivity = (EmissivityEn)entry.getValue();
                    break;
                
                case "IsWithSoilElement":
                    isWithSoilElement = (boolean)entry.getValue();
                    break;
                    
                case "SurrChanged":
                    surrChanged = (boolean)entry.getValue();
                    break;
                case "FrameAirPermeability":
                    frameAirPermeability = (FrameAirPermeabilityEn)entry.getValue();
                    break;

                case "Type":
                    type = (SurroundingTypeEn)entry.getValue();
                    break;
                case "PlaceType":
                    placeType = (SurroundingPlaceTypeEn)entry.getValue();
                    break;
                case "Area":
                    area = (double)entry.getValue();
                    break;
                case "Width":
                    width = (double)entry.getValue();
                    break;
                case "Height":
                    height = (double)entry.getValue();
                    break;
                case "AreaFormula":
                    areaFormula = (String)entry.getValue();
                    break;
                case "Orientation":
                    orientation = (OrientationEn)entry.getValue();
                    break;
                case "ColorType":
                    colorType = (ColorEn)entry.getValue();
                    break;
                case "RealColor":
                    realColor = (String)entry.getValue();
                    break;
                case "EqualParts":
                    equalParts = (int)entry.getValue();
                    break;
                case "ThermalBridgeAssociatedSurr":
                    thermalBridgeAssociatedSurr = (String)entry.getValue();
                    break;
                case "IsToDiscountWindows":
                    isToDiscountWindows = (boolean)entry.getValue();
                    break;
                case "IsToDiscountThermalBridges":
                    isToDiscountThermalBridges = (boolean)entry.getValue();
                    break;
                case "IsToDiscountExternalSurroundings":
                    isToDiscountExternalSurroundings = (boolean)entry.getValue();
                    break;
                case "IsToDiscountInternalSurroundings":
                    isToDiscountInternalSurroundings = (boolean)entry.getValue();
                    break;
                case "AggravateUForATB":
                    m_aggravateUForATB = (boolean)entry.getValue();
                    break;
                case "AggravateUForLTB":
                    m_aggravateUForLTB = (boolean)entry.getValue();
                    break;
                case "HasNoSolarGain":
                    hasNoSolarGain = (boolean)entry.getValue();
                    break;
                case "DiscountWindowLst":
                    // The field takes the list object from the map itself rather than a copy, so
                    // later changes through either side are shared.
                    discountWindowLst = (List)entry.getValue();
                    break;
                case "DiscountThermalBridgesLst":
                    discountThermalBridgesLst = (List)entry.getValue();
                    break;
                case "DiscountExternalSurrLst":
                    discountExternalSurrLst = (List)entry.getValue();
                    break;
                case "DiscountInternalSurrLst":
                    discountInternalSurrLst = (List)entry.getValue();
                    break;
                case "Solution":
                {
                    // A non-null code is looked up among the project solutions through the unit,
                    // so the unit and its project solutions must be in place before loading; null
                    // clears the reference.
                    String sid = (String)entry.getValue();
                    if (sid == null) {
                        solution = null;
                    } else {
                        ProjectSolutions sols = mUnit.mProject.getSolutions();
                        solution = sols.getSurroundingSolutionByCode(sid);
                    }
                }
                break;
                case "NotHeatedPlace":
                {
                    // A non-null name is resolved through the unit's unheated spaces, so those
                    // spaces must already exist on the unit when this runs.
                    String sid = (String)entry.getValue();
                    if (sid == null) {
                        notHeatedPlace = null;
                    } else {
                        notHeatedPlace = mUnit.getNotHeatedPlaceByName(sid);
                    }
                }
                break;
                case "_withSoilData_":
                {
                    JSONObject obj = (JSONObject)entry.getValue();
                    if (obj == null) {
                        withSoilData = null;
                    } else {
                        // An existing soil object is updated in place; a new one bound to this
                        // surrounding is created only when none exists yet.
                        if (withSoilData == null) {
                            withSoilData = new ISO13370Object(this);
                        }
                        withSoilData.updateFromJSon(obj);
                    }
                }
                break;
            }
        }
    }

    public void toInterface(SurroundingImporterInterface aInter) {
        // Copies the fields the importer knows into the interface object; a missing unheated space
        // or solution is sent as an empty string rather than null.
        aInter.m_name = getName();
        aInter.m_nhspaceName = "";
        if (notHeatedPlace!=null) {
            aInter.m_nhspaceName = notHeatedPlace.getName();
        }

        aInter.m_type = type;
        aInter.m_position = placeType;
        aInter.m_orientation = orientation;
        aInter.m_number = equalParts;

        // Stored sizes are sent only for elements without a formula; with a formula all three size
        // values go out as -1.0.
        if (areaFormula.isEmpty()) {
            aInter.m_width = width;
            aInter.m_height = height;
            aInter.m_area = area;
        } else {
            aInter.m_width = -1.0;
            aInter.m_height = -1.0;
            aInter.m_area = -1.0;
        }

        aInter.m_considerShading = considerShadings;
        aInter.m_existingShading = isExistingBuilding;
        aInter.m_shadingWinter = exBuildWinShading;
        aInter.m_shadingSummer = exBuildSumShading;

        aInter.m_solution = "";
        if (solution!=null) {
            aInter.m_solution = solution.getId();
        }
    }

    public void fromInterface(final SurroundingImporterInterface inter) {
        // Reverse of toInterface; an empty unheated-space name or solution code leaves the current
        // reference unchanged rather than clearing it.
        setName(inter.m_name);
        
        if (!inter.m_nhspaceName.isEmpty()) {
            notHeatedPlace = mUnit.getNotHeatedPlaceByName(inter.m_nhspaceName);
        }
        
        type = inter.m_type;
        placeType = inter.m_position;
        orientation = inter.m_orientation;

        equalParts = inter.m_number;

        // A positive area takes precedence and zeroes width and height; the width and height from
        // the interface are only read when no positive area is given.
        if (inter.m_area > 0.0) {
            area = inter.m_area;
            width = 0.0;
            height = 0.0;
        }
        if (inter.m_width > 0.0 && inter.m_area<=0.0) {
            width = inter.m_width;
        }
        if (inter.m_height > 0.0 && inter.m_area<=0.0) {
            height = inter.m_height;
        }
        // That is for not use for both form to define the size.
        if (width > 0.0 && height > 0.0) {
            // Switches the size to width times height: with m_area 0, m_width 2 and m_height 3 the
            // area becomes -1.0 and getArea returns 6. If neither branch applies, area keeps its
            // previous value.
            area = -1.0;
        }
        
        considerShadings = inter.m_considerShading;
        isExistingBuilding = inter.m_existingShading;
        exBuildWinShading = inter.m_shadingWinter;
        exBuildSumShading = inter.m_shadingSummer;

        if (!inter.m_solution.isEmpty()) {
            solution = mUnit.getProject().getSolutions().getSurroundingSolutionByCode(inter.m_solution);
        }

    }

    public void fromImportModel(final DendrawImportModel.SurroundingImportModel model) {
        // Replaces name, formula, placement, orientation, solution, shading, type and all four
        // discount lists from the model, then applies door sizing and the discount strings.
        m_name = model.name;
        areaFormula = model.areaFormula;

        try {
            // exp4j parses and evaluates the formula text, so "2*3+1" sets area to 7; any failure,
            // including an empty or invalid formula, is swallowed and area keeps its previous
            // value.
            Calculable calc = new ExpressionBuilder(areaFormula).build();

            double result = calc.calculate();

            area = result;
        } catch (Exception ex) {
            // Nothing to do.
        }

        isWithSoilElement = model.isWithSoilElement;
        // A new soil object is created only when the flag is on; when it is off, any existing
        // withSoilData object stays as it was.
        if (isWithSoilElement) {
            withSoilData = new ISO13370Object(this);
        }

        // An empty name keeps the current unheated-space reference instead of clearing it.
        if (!model.enuname.isEmpty()) {
            notHeatedPlace = mUnit.getNotHeatedPlaceByName(model.enuname);
        }

        orientation = model.orientation;
        // The unit and its project are dereferenced unconditionally, so the unit must be set
        // before this method is called.
        ProjectSolutions sols = mUnit.getProject().getSolutions();

        solution = sols.getSurroundingSolutionByCode(model.targetSolution);

        considerShadings = model.considerShadings;
        exBuildWinShading = model.exBuildWinShading;
        exBuildSumShading = model.exBuildSumShading;

        placeType = model.placeType;
        type = model.elementType;

        // Lists are emptied first so a repeated import does not append duplicate names; the
        // discount flags below are only ever set to true here, never reset to false.
        discountWindowLst.clear();
        discountThermalBridgesLst.clear();
        discountExternalSurrLst.clear();
        discountInternalSurrLst.clear();

        // A door is sized by width and height, and area -1.0 replaces whatever the formula
        // produced.
        if (model.isdoor) {
            type = SurroundingTypeEn.DOOR;
            width = model.width;
            height = model.height;
            area = -1.0;
        }

        if (!model.discountWindows.isEmpty()) {
            isToDiscountWindows = true;

            // Names are separated by semicolons, so "W1;W2" adds two entries; String.split drops
            // trailing empty strings, so "W1;" adds only W1, while "W1;;W2" adds an empty name in
            // the middle.
            String []parts = model.discountWindows.split(";");
            for (int i = 0; i<parts.length; ++i) {
                String part = parts[i];

                discountWindowLst.add(part);
            }
        }

        if (!model.discountDoors.isEmpty()) {
            isToDiscountThermalBridges = true;

            String []parts = model.discountDoors.split(";");
            for (int i = 0; i<parts.length; ++i) {
                String part = parts[i];

                discountThermalBridgesLst.add(part);
            }
        }

        if (!model.discountExternalElms.isEmpty()) {
            isToDiscountExternalSurroundings = true;

            String []parts = model.discountExternalElms.split(";");
            for (int i = 0; i<parts.length; ++i) {
                String part = parts[i];

                discountExternalSurrLst.add(part);
            }
        }

        if (!model.discountInternalElms.isEmpty()) {
            isToDiscountInternalSurroundings = true;

            String []parts = model.discountInternalElms.split(";");
            for (int i = 0; i<parts.length; ++i) {
                String part = parts[i];

                discountInternalSurrLst.add(part);
            }
        }

        if (!model.discountTBs.isEmpty()) {
            isToDiscountThermalBridges = true;

            String []parts = model.discountTBs.split(";");
            for (int i = 0; i<parts.length; ++i) {
                String part = parts[i];

                discountThermalBridgesLst.add(part);
            }
        }
    }

    public double getArea(boolean isResult) {
        // With area -1.0, width 2.5 and height 4 the area is 10 before rounding; either way the
        // value passes through DMath.roundResult with the isResult flag.
        double tArea = 0.0;

        // An area of -1 means the size is given by width and height.
        if (area != -1.0) {
            tArea = area;
        } else {
            tArea = height * width;
        }

        return DMath.roundResult(tArea, isResult);
    }

    public double getAreaVarValue() {
        // Returns the raw field, which may be the -1.0 marker rather than a real area.
        return area;
    }

    public NHPlace getNotHeatedPlace() {
        return notHeatedPlace;
    }

    public void setNotHeatedPlace(NHPlace notHeatedPlace) {
        this.notHeatedPlace = notHeatedPlace;
    }


    public double getArea() {
        // Passes true to getArea, unlike getCalculationU(), which passes false to its rounding.
        return getArea(true);
    }

    public String getAreaFormula() {
        return areaFormula;
    }

    public ColorEn getColorType() {
        return colorType;
    }

    public List<String> getDiscountExternalSurrLst() {
        // While the flag is set this returns the live list, so caller changes affect this object;
        // otherwise it returns a fresh empty list whose changes are lost.
        if (isToDiscountExternalSurroundings) {
            return discountExternalSurrLst;
        } else {
            return new ArrayList<>();
        }
    }

    public List<String> getDiscountInternalSurrLst() {
        if (isToDiscountInternalSurroundings) {
            return discountInternalSurrLst;
        } else {
            return new ArrayList<>();
        }
    }

    public List<String> getDiscountThermalBridgesLst() {
        if (isToDiscountThermalBridges) {
            return discountThermalBridgesLst;
        } else {
            return new ArrayList<>();
        }
    }

    public List<String> getDiscountWindowLst() {
        if (isToDiscountWindows) {
            return discountWindowLst;
        } else {
            return new ArrayList<>();
        }
    }

    public int getEqualParts() {
        return equalParts;
    }

    public double getHeight() {
        return height;
    }

    public OrientationEn getOrientation() {
        // A vertical element never reports HOR or VER: such a value is replaced by N and written
        // back into the field. Any other placement type always reports HOR, whatever orientation
        // is stored.
        if (placeType == SurroundingPlaceTypeEn.VERTICAL) {
            if (orientation == OrientationEn.HOR || orientation == OrientationEn.VER) {
                orientation = OrientationEn.N;
            }
            return orientation;
        } else {
            return OrientationEn.HOR;
        }
    }

    public SurroundingPlaceTypeEn getPlaceType() {
        return placeType;
    }

    public SurroundingPlacePosEn getPosition() {
        // Soil contact takes precedence, so a buried element linked to an unheated space is still
        // BURIED; otherwise an unheated space gives INTERNAL and none gives EXTERNAL.
        if (isWithSoilElement) {
            return SurroundingPlacePosEn.BURIED;
        }

        if (notHeatedPlace == null) {
            return SurroundingPlacePosEn.EXTERNAL;
        }

        return SurroundingPlacePosEn.INTERNAL;
    }

    public String getRealColor() {
        return realColor;
    }

    public SurroundingSolution getSolution() {
        return solution;
    }

    public String getThermalBridgeAssociatedSurr() {
        return thermalBridgeAssociatedSurr;
    }

    public SurroundingTypeEn getType() {
        return type;
    }

    public double getCalculationU() {
        // The no-argument form passes false as isResult to the rounding.
        return getCalculationU(false);
    }

    public double getWidth() {
        return width;
    }

    public boolean isAggravateUForATB() {
        return m_aggravateUForATB;
    }

    public boolean isHardcodedArea() {
        // True for every value except the -1.0 marker, zero included.
        return area != -1.0;
    }

    public boolean isHasNoSolarGain() {
        return hasNoSolarGain;
    }

    public boolean isToDiscountExternalSurroundings() {
        return isToDiscountExternalSurroundings;
    }

    public boolean isToDiscountInternalSurroundings() {
        return isToDiscountInternalSurroundings;
    }

    public boolean isToDiscountThermalBridges() {
        return isToDiscountThermalBridges;
    }

    public boolean isToDiscountWindows() {
        return isToDiscountWindows;
    }

    public void setAggravateUForATB(boolean _aggravateUForATB) {
        m_aggravateUForATB = _aggravateUForATB;
    }

    public void setArea(double area) {
        this.area = area;
    }

    public void setAreaFormula(String areaFormula) {
        this.areaFormula = areaFormula;
    }

    public void setColorType(ColorEn colorType) {
        this.colorType = colorType;
    }

    public void setDiscountExternalSurrLst(List<String> discountExternalSurrLst) {
        this.discountExternalSurrLst = discountExternalSurrLst;
    }

    public void setDiscountInternalSurrLst(List<String> discountInternalSurrLst) {
        this.discountInternalSurrLst = discountInternalSurrLst;
    }

    public void setDiscountThermalBridgesLst(List<String> discountThermalBridgesLst) {
        this.discountThermalBridgesLst = discountThermalBridgesLst;
    }

    public void setDiscountWindowLst(List<String> discountWindowLst) {
        this.discountWindowLst = discountWindowLst;
    }

    public void setEqualParts(int equalParts) {
        this.equalParts = equalParts;
    }

    public void setHasNoSolarGain(boolean hasNoSolarGain) {
        this.hasNoSolarGain = hasNoSolarGain;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public void setOrientation(OrientationEn orientation) {
        this.orientation = orientation;
    }

    public void setPlaceType(SurroundingPlaceTypeEn placeType) {
        this.placeType = placeType;
    }

    public void setRealColor(String realColor) {
        this.realColor = realColor;
    }

    public void setSolution(SurroundingSolution solution) {
        this.solution = solution;
    }

    public void setThermalBridgeAssociatedSurr(String thermalBridgeAssociatedSurr) {
        this.thermalBridgeAssociatedSurr = thermalBridgeAssociatedSurr;
    }

    public void setToDiscountExternalSurroundings(boolean isToDiscountExternalSurroundings) {
        this.isToDiscountExternalSurroundings = isToDiscountExternalSurroundings;
    }

    public void setToDiscountInternalSurroundings(boolean isToDiscountInternalSurroundings) {
        this.isToDiscountInternalSurroundings = isToDiscountInternalSurroundings;
    }

    public void setToDiscountThermalBridges(boolean isToDiscountThermalBridges) {
        this.isToDiscountThermalBridges = isToDiscountThermalBridges;
    }

    public void setToDiscountWindows(boolean isToDiscountWindows) {
        this.isToDiscountWindows = isToDiscountWindows;
    }

    public void setType(SurroundingTypeEn type) {
        // Only the ATB flag is cleared for types other than NORMAL; m_aggravateUForLTB is left as
        // it is.
        this.type = type;

        if (type!=SurroundingTypeEn.NORMAL) {
            m_aggravateUForATB = false;
        }
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public List<String> getDiscountSurroundingsLst() {
        // Builds a new list with the external names first and the internal names after, each only
        // when its flag is set; names appearing in both lists are kept twice.
        List<String> rlst = new ArrayList<>();

        if (isToDiscountExternalSurroundings) {
            rlst.addAll(discountExternalSurrLst);
        }

        if (isToDiscountInternalSurroundings) {
            rlst.addAll(discountInternalSurrLst);
        }

        return rlst;
    }

    public double getWinterAlphaH() {
        return winterAlphaH;
    }

    public void setWinterAlphaH(double winterAlphaH) {
        this.winterAlphaH = winterAlphaH;
    }

    public double getWinterAlpha0() {
        return winterAlpha0;
    }

    public void setWinterAlpha0(double winterAlpha0) {
        this.winterAlpha0 = winterAlpha0;
    }

    public double getWinterBetaE() {
        return winterBetaE;
    }

    public void setWinterBetaE(double winterBetaE) {
        this.winterBetaE = winterBetaE;
    }

    public double getWinterBetaD() {
        return winterBetaD;
    }

    public void setWinterBetaD(double winterBetaD) {
        this.winterBetaD = winterBetaD;
    }

    public double getSummerAlphaH() {
        // With the flag true, winterAlphaH 0.8 and summerAlphaH 0.5 this returns 0.8; after
        // setSummerShadingEqualWinter(false) it returns 0.5.
        if (isSummerShadingEqualWinter) {
            return winterAlphaH;
        } else {
            return summerAlphaH;
        }
    }

    public void setSummerAlphaH(double summerAlphaH) {
        this.summerAlphaH = summerAlphaH;
    }

    public double getSummerAlpha0() {
        if (isSummerShadingEqualWinter) {
            return winterAlpha0;
        } else {
            return summerAlpha0;
        }
    }

    public void setSummerAlpha0(double summerAlpha0) {
        this.summerAlpha0 = summerAlpha0;
    }

    public double getSummerBetaE() {
        if (isSummerShadingEqualWinter) {
            return winterBetaE;
        } else {
            return summerBetaE;
        }
    }

    public void setSummerBetaE(double summerBetaE) {
        this.summerBetaE = summerBetaE;
    }

    public double getSummerBetaD() {
        if (isSummerShadingEqualWinter) {
            return winterBetaD;
        } else {
            return summerBetaD;
        }
    }

    public void setSummerBetaD(double summerBetaD) {
        this.summerBetaD = summerBetaD;
    }

    public boolean isSummerShadingEqualWinter() {
        return isSummerShadingEqualWinter;
    }

    public void setSummerShadingEqualWinter(boolean isSummerShadingEqualWinter) {
        this.isSummerShadingEqualWinter = isSummerShadingEqualWinter;
    }

    public boolean isConsiderShadings() {
        // Shading applies only to vertical elements that are neither in contact with soil nor
        // linked to an unheated space; for those, the stored choice is returned.
        if (isWithSoilElement || getNotHeatedPlace()!=null) {
            return false;
        }

        if (getPlaceType() != SurroundingPlaceTypeEn.VERTICAL) {
            return false;
        }

        return considerShadings;
    }

    public boolean isVentilatedElement() {
        return isVentilatedElement;
    }

    public void setVentilatedElement(boolean ventilated) {
        this.isVentilatedElement = ventilated;
    }

    public boolean isStrongVentilated() {
        return isStrongVentilated;
    }

    public void setStrongVentilated(boolean isStrongVentilated) {
        this.isStrongVentilated = isStrongVentilated;
    }
    
    public EmissivityEn getEmissivity() {
        return emissivity;
    }

    public void setEmissivity(EmissivityEn emissivity) {
        this.emissivity = emissivity;
    }
    
    public boolean isWithSoilElement() {
        return isWithSoilElement;
    }

    public void setWithSoilElement(boolean isWithSoilElement) {
        this.isWithSoilElement = isWithSoilElement;
    }
    
    public ISO13370Object getWithSoilData() {
        return withSoilData;
    }

    public void setWithSoilData(ISO13370Object withSoilData) {
        this.withSoilData = withSoilData;
    }

    public boolean isExistingBuilding() {
        return isExistingBuilding;
    }

    public void setExistingBuilding(boolean isExistingBuilding) {
        this.isExistingBuilding = isExistingBuilding;
    }

    public ExistingShadingEn getExBuildSumShading() {
        return exBuildSumShading;
    }

    public void setExBuildSumShading(ExistingShadingEn exBuildSumShading) {
        this.exBuildSumShading = exBuildSumShading;
    }

    public ExistingShadingEn getExBuildWinShading() {
        return exBuildWinShading;
    }

    public void setExBuildWinShading(ExistingShadingEn exBuildWinShading) {
        this.exBuildWinShading = exBuildWinShading;
    }

    public double getWinterFh(boolean isResult) {
        // Each shading factor method hands this object and the isResult flag to the matching
        // SurroundingKernel method and returns its value unchanged.
        return SurroundingKernel.getWinterFh(this, isResult);
    }

    public double getWinterFo(boolean isResult) {
        return SurroundingKernel.getWinterFo(this, isResult);
    }

    public double getWinterFf(boolean isResult) {
        return SurroundingKernel.getWinterFf(this, isResult);
    }

    public double getSummerFo(boolean isResult) {
        return SurroundingKernel.getSummerFo(this, isResult);
    }

    public double getSummerFf(boolean isResult) {
        return SurroundingKernel.getSummerFf(this, isResult);
    }

    public double getSummerFs(boolean isResult) {
        return SurroundingKernel.getSummerFs(this, isResult);
    }

    public double getWinterFs(boolean isResult) {
        return SurroundingKernel.getWinterFs(this, isResult);
    }

    public double getCalculationU(boolean isResult) {
        // Takes m_calculationU from the configuration that SurroundingKernel builds for this
        // surrounding and rounds it according to isResult.
        SurroundingKernel.SurroundingConfig conf = SurroundingKernel.getSurroundingConfig(this);
        return DMath.roundResult(conf.m_calculationU, isResult);
    }

    public double getBaseU(boolean isResult) {
        // Rounds the base U value computed by SurroundingKernel for this surrounding, in the same
        // way as getCalculationU.
        return DMath.roundResult(SurroundingKernel.getBaseUValue(this), isResult);
    }

    public boolean isSurrChanged() {
        return surrChanged;
    }

    public void setSurrChanged(boolean surrChanged) {
        this.surrChanged = surrChanged;
    }

    public FrameAirPermeabilityEn getFrameAirPermeability() {
        return frameAirPermeability;
    }

    public void setFrameAirPermeability(FrameAirPermeabilityEn frameAirPermeability) {
        this.frameAirPermeability = frameAirPermeability;
    }    
}
