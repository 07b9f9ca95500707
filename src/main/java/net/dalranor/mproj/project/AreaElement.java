/*
 * Models a thermal zone: its floor area and ceiling height, lighting, occupation and ventilation.
 * Area and ceiling come either from the zone's own fields or, when the sub element list is
 * non-empty, from the sub elements. Lighting power and heat fraction come from the scalar fields
 * or, when the component list is non-empty, from the illumination components. Two static counters
 * hand out object ids, and loading from JSON raises them past every loaded id. toJSon writes the
 * keys that updateFromJSon reads back, and array entries are merged by their "__ID__" and removed
 * when they carry "__DEL__".
 */
package net.dalranor.mproj.project;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mgui.base.fxml.models.DendrawImportModel;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.den.ActivityTypeEn;
import net.dalranor.mproj.project.recs.den.BulbTypeEn;
import net.dalranor.mproj.project.recs.den.SpaceUsageTypeEn;
import net.dalranor.mproj.ventilation.VentilationComponent;
import net.dalranor.utils.DMath;
import net.dalranor.utils.importer.RoomImporterInterface;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Represents a Thermal Zone.
 *
 */
public class AreaElement extends DescriptionObject implements Cloneable {

    /**
     * Area portion of a zone; while the zone's list holds any of these, getArea, getVolume and
     * getCeiling derive their results from them instead of from the zone's own area and ceiling.
     */
    public class SubAreaElement implements Cloneable {

        public String name;
        public double area;
        public String areaFormula;
        public double ceiling;
        public String ceilingFormula;
        /**
         * Id within the shared sub element sequence; getSubAreaElement matches incoming JSON
         * entries against it.
         */
        public int m_objectNumberId;

        public SubAreaElement() {
            this.name = "";
            this.area = 0.0;
            this.areaFormula = null;
            this.ceiling = 0.0;
            this.ceilingFormula = null;
            // Post-increment takes the counter's current value and then advances it: counter 5
            // gives id 5 and leaves 6. The counter is static, so ids are unique across all zones,
            // not per zone.
            m_objectNumberId = AreaElement.s_subAreaElementNumber++;
        }

        //<editor-fold defaultstate="collapsed" desc="Getters e Setters">
        @Override
        public SubAreaElement clone() throws CloneNotSupportedException {
            // The shallow copy is enough here because every field is a primitive or a String. The
            // copy keeps the source's id; incrementElementNumber gives it a new one.
            SubAreaElement obj = (SubAreaElement) super.clone();
            obj.m_objectNumberId = m_objectNumberId;
            return obj;
        }

        /**
         * Increments Number Id
         */
        public void incrementElementNumber() {
            // Draws a fresh id from the shared counter, for example so a clone stops sharing its
            // source's id.
            m_objectNumberId = AreaElement.s_subAreaElementNumber++;
        }

        /**
         * To JSon Convertion
         *
         * @param json
         * @param type
         */
        public void toJSon(JSONObject json, JSonConvertTypeEn type) {
            json.put("__ID__", m_objectNumberId);
            json.put("Name", name);
            json.put("Area", area);
            json.put("AreaFormula", areaFormula);
            json.put("Ceiling", ceiling);
            json.put("CeilingFormula", ceilingFormula);
        }

        /**
         * Updates SA Element From J Son
         *
         * @param json
         */
        public void updateFromJSon(JSONObject json) {
            // Only keys present in the object are applied and unknown keys are skipped, so a
            // partial object updates just those fields. Each cast expects the exact boxed type, so
            // an "Area" held as an Integer throws ClassCastException.
            Iterator iter = json.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                switch (key) {
                    case "__ID__":
                        m_objectNumberId = (Integer) entry.getValue();
                        // Keeps the counter above every loaded id so later new sub elements cannot
                        // reuse one: loading id 12 while the counter is 4 sets it to 13. The
                        // counter is never lowered.
                        if (AreaElement.s_subAreaElementNumber <= m_objectNumberId)
                            AreaElement.s_subAreaElementNumber = m_objectNumberId + 1;
                        break;
                    case "Name":
                        name = (String) entry.getValue();
                        break;
                    case "Area":
                        area = (Double) entry.getValue();
                        break;
                    case "AreaFormula":
                        areaFormula = (String) entry.getValue();
                        break;
                    case "Ceiling":
                        ceiling = (Double) entry.getValue();
                        break;
                    case "CeilingFormula":
                        ceilingFormula = (String) entry.getValue();
                        break;
                    default:
                        break;
                }
            }
        }
        //</editor-fold>

    }

    /**
     * Id within the zone sequence, written and read as "__ID__".
     */
    public int m_objectNumberId;

    /**
     * Used only while areaElements is empty; otherwise getArea sums the sub element areas.
     */
    public double area;
    public String areaFormula;
    public double ceiling;
    public String ceilingFormula;

    /**
     * Non-principal zones report zero occupants in getOccupants.
     */
    public boolean isPrincipalSpace;

    /**
     * A non-empty list makes area, volume and ceiling derive from the sub elements.
     */
    public List<SubAreaElement> areaElements;

    /**
     * A non-empty list overrides absorbedPower and heatLoadReduction in their getters.
     */
    public List<IluminationComponent> ilumCompLst;

    public SpaceUsageTypeEn spaceType; // RECS
    /**
     * Returned by getDpi only for space type T101.
     */
    public double ilumDpi;
    public double illuminance;

    public BulbTypeEn m_bulbType; // RECS
    /**
     * Scalar lighting power, used while ilumCompLst is empty.
     */
    public double absorbedPower;
    public String absorbedPowerFormula;
    /**
     * Fraction of lighting power that becomes heat in the zone, used while ilumCompLst is empty.
     */
    public double heatLoadReduction;
    public String ilumProfile;
    /**
     * -1 means the lighting schedule is given by ilumProfile instead of by hours; the setters keep
     * the two exclusive.
     */
    public double ilumProfileNumberHours;
    public ActivityTypeEn activityType; // RECS
    public String occProfile;
    public String placeType;
    public UnitUsageTypeEn usageType;
    /**
     * Used only when occupByDensity is false; otherwise occupDensity times area is used.
     */
    public int occupants;
    public double occupDensity;
    public boolean occupByDensity;
    public InertiaEn mDefinedSpaceInertia;
    public boolean mNightOccupation;

    /**
     * May be null. toJSon then writes an explicit null, and updateFromJSon reading that null drops
     * the component.
     */
    VentilationComponent ventilationComponent;

    /**
     * Null by default; setPrincipalSpace(true) dereferences it, and getDpi passes it to
     * AddonsKernel.
     */
    public Unit mUnit;

    /**
     * Next id to hand out for each type, shared by every instance and raised by the JSON loaders.
     */
    public static int s_areaElementNumber = 0;
    public static int s_subAreaElementNumber = 0;

    /**
     * Default Constructor
     */
    public AreaElement() {
        this.area = 1.0;
        this.areaFormula = null;
        this.ceiling = 1.0;
        this.ceilingFormula = null;
        this.isPrincipalSpace = true;
        this.areaElements = new ArrayList<>();
        this.ilumCompLst = new ArrayList<>();
        this.spaceType = SpaceUsageTypeEn.T22;
        this.ilumDpi = 4.0;
        this.illuminance = 300.0;
        this.m_bulbType = BulbTypeEn.INCANDESCENTE;
        this.absorbedPower = 100.0;
        this.absorbedPowerFormula = null;
        this.heatLoadReduction = 1.0;
        this.ilumProfile = "";
        // -1 starts the zone with a profile-based schedule rather than an hour count.
        this.ilumProfileNumberHours = -1;
        this.activityType = ActivityTypeEn.MODERATE;
        this.occProfile = "";
        this.placeType = "---";
        this.usageType = UnitUsageTypeEn.FS_1;
        this.occupants = 1;
        this.occupDensity = 0.2;
        this.occupByDensity = true;
        this.mDefinedSpaceInertia = InertiaEn.MEAN;
        this.mNightOccupation = true;
        // The component gets this zone as its parent; the fields above are already set when it is
        // built.
        this.ventilationComponent = new VentilationComponent(this);
        this.mUnit = null;
        // Same post-increment rule as for sub elements, on the zone counter.
        m_objectNumberId = AreaElement.s_areaElementNumber++;
    }

    //<editor-fold defaultstate="collapsed" desc="Clonagem e JSON">
    /**
     * Increments Number ID
     */
    public void incrementElementNumber() {
        // Fresh id from the zone counter, for example after clone, which keeps the source's id.
        m_objectNumberId = AreaElement.s_areaElementNumber++;
    }

    @Override
    public AreaElement clone() throws CloneNotSupportedException {
        // super.clone copies references, so each list is rebuilt below; without this the copy and
        // the source would share lists, and edits to one would show in the other. mUnit and the
        // enum fields stay shared.
        AreaElement obj = (AreaElement) super.clone();
        obj.m_objectNumberId = m_objectNumberId;

        List<SubAreaElement> nareaElms = new ArrayList<>();
        List<IluminationComponent> nilumCompLst = new ArrayList<>();
        for (SubAreaElement selm : areaElements) {
            SubAreaElement nelm = selm.clone();
            nareaElms.add(nelm);
        }
        obj.areaElements = nareaElms;

        // Each copied component is re-parented to the new zone so it does not point back at the
        // source.
        for (IluminationComponent selm : ilumCompLst) {
            IluminationComponent nelm = selm.clone();
            nelm.parent = obj;
            nilumCompLst.add(nelm);
        }
        obj.ilumCompLst = nilumCompLst;

        // A null component needs no action, because the shallow copy already holds null.
        if (ventilationComponent != null) {
            obj.ventilationComponent = ventilationComponent.clone();
            obj.ventilationComponent.parent = obj;
        }

        return obj;
    }

    /**
     * Fills name, area and ceiling from an import model. The area comes from evaluating the
     * formula with exp4j, so "2*3.5" gives 7.0.
     */
    public void fromImportModel(DendrawImportModel.RoomImportModel model) {
        this.m_name = model.name;
        this.areaFormula = model.areaFormula;
        try {
            // Any failure (null or malformed formula) is swallowed. area then keeps its previous
            // value, although areaFormula has already taken the model's text.
            Calculable calc = new ExpressionBuilder(areaFormula).build();
            double res = calc.calculate();
            this.area = res;
        } catch (Exception ex) {
        }

        // Ceiling is copied as a number; ceilingFormula is left unchanged.
        this.ceiling = model.ceiling;
    }

    /**
     * To JSon Convertion
     *
     * @param json
     * @param type
     */
    public void toJSon(JSONObject json, JSonConvertTypeEn type) {
        // The keys must match the cases in updateFromJSon. Enum fields are stored as the enum
        // objects themselves, and the reader casts them straight back, so it expects those objects
        // rather than names.
        json.put("__ID__", m_objectNumberId);
        json.put("Area", area);
        json.put("AreaFormula", areaFormula);
        json.put("Ceiling", ceiling);
        json.put("CeilingFormula", ceilingFormula);
        json.put("IsPrincipalSpace", isPrincipalSpace);
        json.put("SpaceType", spaceType);
        json.put("IlumDpi", ilumDpi);
        json.put("Illuminance", illuminance);
        json.put("BulbType", m_bulbType);
        json.put("AbsorbedPower", absorbedPower);
        json.put("AbsorbedPowerFormula", absorbedPowerFormula);
        json.put("HeatLoadReduction", heatLoadReduction);
        json.put("IlumProfile", ilumProfile);
        json.put("IlumProfileNumberHours", ilumProfileNumberHours);
        json.put("ActivityType", activityType);
        json.put("OccProfile", occProfile);
        json.put("PlaceType", placeType);
        json.put("UsageType", usageType);
        json.put("Occupants", occupants);
        json.put("OccupDensity", occupDensity);
        json.put("OccupByDensity", occupByDensity);
        json.put("DefinedInertia", mDefinedSpaceInertia);
        json.put("NightOccupation", mNightOccupation);

        JSONArray aelmsArray = new JSONArray();
        for (SubAreaElement selm : areaElements) {
            JSONObject jobj = new JSONObject();
            selm.toJSon(jobj, type);
            aelmsArray.add(jobj);
        }

        // The arrays are written only when non-empty. updateFromJSon merges only arrays it finds,
        // so loading such an object leaves the target's existing sub elements untouched.
        if (!aelmsArray.isEmpty()) {
            json.put("_subAreaElements_", aelmsArray);
        }

        JSONArray ielmsArray = new JSONArray();
        for (IluminationComponent selm : ilumCompLst) {
            JSONObject jobj = new JSONObject();
            selm.toJSon(jobj, type);
            ielmsArray.add(jobj);
        }

        if (!ielmsArray.isEmpty()) {
            json.put("_iluminationComponents_", ielmsArray);
        }

        // The ventilation key is always written, with null when there is no component, so the
        // reader can tell removal apart from absence.
        JSONObject vobj = null;
        if (ventilationComponent != null) {
            vobj = new JSONObject();
            ventilationComponent.toJSon(vobj, type);
        }

        json.put("_ventilationComponent_", vobj);

        // The name is included only for TO_SAVE.
        if (type == JSonConvertTypeEn.TO_SAVE) {
            json.put("Name", m_name);
        }
    }

    /**
     * Update Room Data from J Son
     *
     * @param json
     */
    public void updateFromJSon(JSONObject json) {
        // Partial update: only keys present are applied, in the map's iteration order. Array
        // entries merge into the existing lists instead of replacing them.
        Iterator iter = json.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            switch (key) {
                case "__ID__":
                    m_objectNumberId = (Integer) entry.getValue();
                    // Same counter raise as for sub elements, on the zone counter.
                    if (AreaElement.s_areaElementNumber <= m_objectNumberId)
                        AreaElement.s_areaElementNumber = m_objectNumberId + 1;
                    break;
                case "Name":
                    m_name = (String) entry.getValue();
                    break;
                case "Area":
                    area = (Double) entry.getValue();
                    break;
                case "AreaFormula":
                    areaFormula = (String) entry.getValue();
                    break;
                case "Ceiling":
                    ceiling = (Double) entry.getValue();
                    break;
                case "CeilingFormula":
                    ceilingFormula = (String) entry.getValue();
                    break;
                case "IsPrincipalSpace":
                    isPrincipalSpace = (Boolean) entry.getValue();
                    break;
                case "SpaceType":
                    spaceType = (SpaceUsageTypeEn) entry.getValue();
                    break;
                case "IlumDpi":
                    ilumDpi = (Double) entry.getValue();
                    break;
                case "Illuminance":
                    illuminance = (Double) entry.getValue();
                    break;
                case "BulbType":
                    m_bulbType = (BulbTypeEn) entry.getValue();
                    break;
                case "AbsorbedPower":
                    absorbedPower = (Double) entry.getValue();
                    break;
                case "AbsorbedPowerFormula":
                    absorbedPowerFormula = (String) entry.getValue();
                    break;
                case "HeatLoadReduction":
                    heatLoadReduction = (Double) entry.getValue();
                    break;
                case "IlumProfile":
                    ilumProfile = (String) entry.getValue();
                    break;
                case "IlumProfileNumberHours":
                    ilumProfileNumberHours = (Double) entry.getValue();
                    break;
                case "ActivityType":
                    activityType = (ActivityTypeEn) entry.getValue();
                    break;
                case "OccProfile":
                    occProfile = (String) entry.getValue();
                    break;
                case "PlaceType":
                    placeType = (String) entry.getValue();
                    break;
                case "UsageType":
                    usageType = (UnitUsageTypeEn) entry.getValue();
                    break;
                case "DefinedInertia":
                    mDefinedSpaceInertia = (InertiaEn) entry.getValue();
                    break;
                case "Occupants":
                    occupants = (Integer) entry.getValue();
                    break;
                case "OccupDensity":
                    occupDensity = (Double) entry.getValue();
                    break;
                case "OccupByDensity":
                    occupByDensity = (Boolean) entry.getValue();
                    break;
                case "NightOccupation":
                    mNightOccupation = (Boolean) entry.getValue();
                    break;
                // Each entry is matched by "__ID__". A known id without "__DEL__" is updated; an
                // unknown one is created, added and then updated. "__DEL__" with any value removes
                // a known id and is ignored for an unknown one. An entry lacking "__ID__" fails
                // when unboxing null.
                case "_subAreaElements_": {
                    Iterator iter_arr = ((JSONArray) entry.getValue()).iterator();
                    while (iter_arr.hasNext()) {
                        JSONObject elm_obj = (JSONObject) iter_arr.next();
                        int elm_id = (Integer) elm_obj.get("__ID__");
                        boolean toDelete = false;
                        if (elm_obj.containsKey("__DEL__")) {
                            toDelete = true;
                        }
                        SubAreaElement saelm = getSubAreaElement(elm_id);
                        if (!toDelete) {
                            if (saelm == null) {
                                saelm = new SubAreaElement();
                                // The new element first takes a fresh counter id; updateFromJSon
                                // then overwrites it with the JSON id, so that counter value is
                                // skipped.
                                addSubElement(saelm);
                            }
                            saelm.updateFromJSon(elm_obj);
                        } else {
                            if (saelm != null) {
                                removeSubElement(saelm);
                            }
                        }
                    }
                }
                break;
                // Same merge rules as the sub element array; addIluminationElement also sets the
                // component's parent.
                case "_iluminationComponents_": {
                    Iterator iter_arr = ((JSONArray) entry.getValue()).iterator();
                    while (iter_arr.hasNext()) {
                        JSONObject elm_obj = (JSONObject) iter_arr.next();
                        int elm_id = (Integer) elm_obj.get("__ID__");
                        boolean toDelete = false;
                        if (elm_obj.containsKey("__DEL__")) {
                            toDelete = true;
                        }
                        IluminationComponent ilelm = getIluminationComponent(elm_id);
                        if (!toDelete) {
                            if (ilelm == null) {
                                ilelm = new IluminationComponent();
                                addIluminationElement(ilelm);
                            }
                            ilelm.updateFromJSon(elm_obj);
                        } else {
                            if (ilelm != null) {
                                removeIluminationElement(ilelm);
                            }
                        }
                    }
                }
                break;
                // A null object removes the component. Otherwise one is created if missing and
                // then updated in place.
                case "_ventilationComponent_": {
                    JSONObject vobj = (JSONObject) entry.getValue();
                    if (vobj == null) {
                        ventilationComponent = null;
                    } else {
                        if (ventilationComponent == null) {
                            ventilationComponent = new VentilationComponent(this);
                        }
                        ventilationComponent.updateFromJSon(vobj);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Gets a Sub AreaElement
     *
     * @param _objid
     * @return
     */
    public SubAreaElement getSubAreaElement(int _objid) {
        // Linear search that returns the first match, or null so the JSON merge creates a new
        // element.
        for (SubAreaElement elm : areaElements) {
            if (elm.m_objectNumberId == _objid) {
                return elm;
            }
        }
        return null;
    }

    /**
     * Gets Illumination Component
     *
     * @param _objid
     * @return
     */
    public IluminationComponent getIluminationComponent(int _objid) {
        for (IluminationComponent elm : ilumCompLst) {
            if (elm.m_objectNumberId == _objid) {
                return elm;
            }
        }
        return null;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Getters and Setters">
    /**
     * Getter for Bulb Type
     *
     * @return
     */
    public BulbTypeEn bulbType() {
        return m_bulbType;
    }

    /**
     * Setter for Bulb Type
     *
     * @param value
     */
    public void setBulbType(BulbTypeEn value) {
        m_bulbType = value;
    }

    /**
     * Getter for Ventilation Component
     *
     * @return
     */
    public VentilationComponent getVentilationComponent() {
        return ventilationComponent;
    }

    /**
     * Setter for Ventilation Component
     *
     * @param component
     */
    public void setVentilationComponent(VentilationComponent component) {
        ventilationComponent = component;
    }

    /**
     * Getter for Illumination DPI. For T102 it is derived from the internal
     * lighting density per 100 lux, for T101 the defined DPI is used,
     * otherwise the DPI of the space type.
     *
     * @return
     */
    public double getDpi() {
        // The calculation method is fetched before the null check because only the final branch
        // uses it.
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);
        if (spaceType == null) {
            return 0.0;
        }
        // For T102 the density is scaled to 100 lux: 10 at 500 lux gives 10 / 500 * 100 = 2.0.
        // With illuminance 0 or below, the raw density is returned.
        if (spaceType == SpaceUsageTypeEn.T102) {
            double ild = RECSAuxCalc.getInternalLightningDensity(this);
            double dpi = ild;
            if (illuminance > 0) {
                dpi = ild / illuminance * 100.0;
            }
            return dpi;
        } else if (spaceType == SpaceUsageTypeEn.T101) {
            return ilumDpi;
        } else {
            return spaceType.toDPI(calculationModelEn);
        }
    }

    /**
     * Setter for Illumination DPI
     *
     * @param dpi
     */
    public void setDpi(double dpi) {
        this.ilumDpi = dpi;
    }

    /**
     * Getter for Illumination Profile
     *
     * @return
     */
    public String getIlumProfile() {
        return ilumProfile;
    }

    /**
     * Setter for Illumination Profile
     *
     * @param profile
     */
    public void setIlumProfile(String profile) {
        // Choosing a profile resets the hour count to the -1 sentinel, so the profile governs.
        ilumProfileNumberHours = -1;
        ilumProfile = profile;
    }

    /**
     * Getter for Illumination Number Hours
     *
     * @return
     */
    public double getIlumNumberHours() {
        return ilumProfileNumberHours;
    }

    /**
     * Setter for Illumination Number Hours
     *
     * @param val
     */
    public void setIlumNumberHours(double val) {
        this.ilumProfileNumberHours = val;
        // Any count other than -1 clears the profile name; passing -1 leaves the profile as it
        // was.
        if (val != -1.0) {
            ilumProfile = "";
        }
    }

    /**
     * Checks if Illumination Profile is defined by Number Hours
     *
     * @return
     */
    public boolean ilumProfileDefinedByNumberHours() {
        return ilumProfileNumberHours != -1;
    }

    /**
     * Is Occupation by Density?
     *
     * @return
     */
    public boolean isOccupByDensity() {
        return occupByDensity;
    }

    /**
     * Gets Density Occupation
     *
     * @return
     */
    public double getOccupDensity() {
        // In count mode the density is derived: 4 occupants over 20 gives 0.2. A zero area gives
        // Infinity, or NaN with zero occupants.
        if (occupByDensity) {
            return occupDensity;
        } else {
            return (double) occupants / getArea();
        }
    }

    /**
     * Sets Density Occupation
     *
     * @param value
     */
    public void setOccupDensity(double value) {
        // Setting a density switches the zone into density mode.
        this.occupDensity = value;
        occupByDensity = true;
    }

    /**
     * Gets Total Occupation
     *
     * @return
     */
    public int getOccupants() {
        // Non-principal zones report zero whatever mode or values are stored.
        if (!isPrincipalSpace) {
            return 0;
        }
        if (occupByDensity) {
            // The cast truncates: 23.5 * 0.2 = 4.7 gives 4.
            return (int) (getArea() * occupDensity);
        } else {
            return occupants;
        }
    }

    /**
     * Sets Total Occupation
     *
     * @param occ
     */
    public void setOccupants(int occ) {
        // Setting a count switches the zone into count mode.
        this.occupants = occ;
        this.occupByDensity = false;
    }

    /**
     * Set if Zone is defined by Density Occupation
     *
     * @param occByDensity
     */
    public void setOccByDensity(boolean occByDensity) {
        // Only the mode flag changes; both stored values are kept, so the getters switch between
        // them.
        this.occupByDensity = occByDensity;
    }

    /**
     * Gets Unit Usage Type
     *
     * @return
     */
    public UnitUsageTypeEn getUsageType() {
        return usageType;
    }

    /**
     * Sets Unit Usage Type
     *
     * @param utype
     */
    public void setUsageType(UnitUsageTypeEn utype) {
        this.usageType = utype;
    }

    /**
     * Gets Occupation Profile
     *
     * @return
     */
    public String getOccProfile() {
        return occProfile;
    }

    /**
     * Sets Occupation Profile
     *
     * @param profile
     */
    public void setOccProfile(String profile) {
        this.occProfile = profile;
    }

    /**
     * Gets Place Type
     *
     * @return
     */
    public String getPlaceType() {
        return placeType;
    }

    /**
     * Sets Place Type
     *
     * @param ptype
     */
    public void setPlaceType(String ptype) {
        this.placeType = ptype;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Detail Illumination">
    /**
     * Checks whether Zone is defined by Detailed Illumination
     *
     * @return
     */
    public boolean detailedIlumination() {
        return ilumCompLst.size() > 0;
    }

    /**
     * Gets List of Detailed Illumination Elements
     *
     * @return
     */
    public List<IluminationComponent> getIluminationElements() {
        // Returns the live list; adding to it directly skips the parent assignment done in
        // addIluminationElement.
        return ilumCompLst;
    }

    /**
     * Add Illumination Element
     *
     * @param element
     */
    public void addIluminationElement(IluminationComponent element) {
        // The parent link must be set so the component refers to this zone.
        element.parent = this;
        ilumCompLst.add(element);
    }

    /**
     * Remove Illumination Element
     *
     * @param element
     */
    public void removeIluminationElement(IluminationComponent element) {
        ilumCompLst.remove(element);
    }

    /**
     * Clear Illumination Elements
     */
    public void clearIluminationElements() {
        ilumCompLst.clear();
    }

    /**
     * Converts the single-defined illumination into one detailed
     * illumination element
     */
    public void convertToDetailedIlumination() {
        // Moves the scalar power, heat fraction and profile into one component. absorbedPower
        // stays set but is ignored while the list is non-empty. Components already present stay in
        // the list.
        IluminationComponent element = new IluminationComponent();
        element.parent = this;
        element.power = absorbedPower;
        element.heatReduction = heatLoadReduction;
        element.profile = ilumProfile;
        ilumCompLst.add(element);

        ilumProfile = "";
    }

    /**
     * Join Detailed Illumination Equipments to Zone Data
     *
     * @return
     */
    public boolean joinDetailedIlumination() {
        // Folds the components back into the scalar fields and empties the list. It returns false,
        // changing nothing, when profiles differ. An empty list leaves the fields untouched and
        // returns true.
        if (ilumCompLst.size() == 1) {
            IluminationComponent element = ilumCompLst.get(0);
            absorbedPower = element.getTotalPower();
            heatLoadReduction = element.heatReduction;
            ilumProfile = element.profile;
        } else if (ilumCompLst.size() > 1) {
            boolean sameProfiles = true;
            // The first element's profile is compared with equals, so a null first profile throws
            // NullPointerException.
            String profile = ilumCompLst.get(0).profile;
            for (IluminationComponent element : ilumCompLst) {
                if (!profile.equals(element.profile)) {
                    sameProfiles = false;
                    break;
                }
            }
            if (!sameProfiles) {
                return false;
            } else {
                ilumProfile = profile;
            }

            // Power-weighted mean fraction: 100 W at 0.8 plus 300 W at 0.4 gives total 400 and
            // heat 200, so 0.5. Zero total power falls back to 1.0, as getHeatLoadReduction does.
            double totalPowerAbs = 0.0;
            double totalHeatLoad = 0.0;
            for (IluminationComponent element : ilumCompLst) {
                totalPowerAbs += element.getTotalPower();
                totalHeatLoad += element.getTotalPower() * element.heatReduction;
            }
            absorbedPower = totalPowerAbs;
            heatLoadReduction = totalPowerAbs == 0.0 ? 1.0 : totalHeatLoad / totalPowerAbs;
        }

        // Clearing returns the zone to scalar mode, where the values just copied apply.
        ilumCompLst.clear();

        return true;
    }

    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Sub Elements">
    /**
     * Checks whether Zone is defined by Sub Elements
     *
     * @return
     */
    public boolean definedBySubElements() {
        return areaElements.size() > 0;
    }

    /**
     * Gets List of Sub Area Elements
     *
     * @return
     */
    public List<SubAreaElement> getSubElements() {
        // Returns the live list; any change to it switches getArea, getVolume and getCeiling
        // between modes.
        return areaElements;
    }

    /**
     * Add Sub Area Element
     *
     * @param element
     */
    public void addSubElement(SubAreaElement element) {
        // No duplicate check is made.
        areaElements.add(element);
    }

    /**
     * Remove Sub Area Element
     *
     * @param element
     */
    public void removeSubElement(SubAreaElement element) {
        areaElements.remove(element);
    }

    /**
     * Splits the single-defined area into two sub elements of half the area
     */
    public void convertToSubElements() {
        // Appends two halves rounded to 2 decimals. 9.0 gives 4.5 each, but an odd value such as
        // 3.333 gives halves whose sum can differ from the original. The area formula is dropped
        // and the ceiling and its formula are copied to both halves. The zone's own area is kept,
        // unused while the list is non-empty.
        SubAreaElement element = new SubAreaElement();
        element.area = DMath.roundf(area / 2.0, 2);
        element.areaFormula = null;
        element.ceiling = ceiling;
        element.ceilingFormula = ceilingFormula;
        areaElements.add(element);

        element = new SubAreaElement();
        element.area = DMath.roundf(area / 2.0, 2);
        element.areaFormula = null;
        element.ceiling = ceiling;
        element.ceilingFormula = ceilingFormula;
        areaElements.add(element);
    }

    /**
     * Join Sub Element Area Data to Zone
     */
    public void joinSubElements() {
        // A single element is copied over, formulas included.
        if (areaElements.size() == 1) {
            SubAreaElement aelm = areaElements.get(0);
            area = aelm.area;
            areaFormula = aelm.areaFormula;
            ceiling = aelm.ceiling;
            ceilingFormula = aelm.ceilingFormula;
        } else if (areaElements.size() > 1) {
            // The totals must be read before clearing, because getArea and getCeiling use the
            // list: 10 at 3 and 30 at 2.5 give area 40 and volume 105, so ceiling 2.625. Formulas
            // are dropped because a sum has no single formula.
            double tarea = getArea();
            double tceiling = getCeiling();
            area = tarea;
            ceiling = tceiling;
            areaFormula = null;
            ceilingFormula = null;

        }

        areaElements.clear();
    }
    //</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="Area, Ceil, Vol">

    /**
     * Gets Area of Zone
     *
     * @return
     */
    public double getArea() {
        return getArea(false);
    }

    /**
     * Gets Area of Zone defining if a Precision Property is being used
     *
     * @param isResult
     * @return
     */
    public double getArea(boolean isResult) {
        // Result values use RESULT_DECPLACE (default 2); others use GENERAL_DECPLACE (default 4).
        int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
        if (isResult) {
            decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);
        }

        double tarea = area;
        // The sum of the sub element areas replaces the zone's stored area.
        if (definedBySubElements()) {
            tarea = 0.0;
            for (AreaElement.SubAreaElement elm : areaElements) {
                tarea += elm.area;
            }
        }

        return DMath.roundf(tarea, decPlaces);
    }

    /**
     * Sets Area of Zone
     *
     * @param area
     */
    public void setArea(double area) {
        this.area = area;
    }

    /**
     * Gets Formula to Calculate Area
     *
     * @return
     */
    public String getAreaFormula() {
        return areaFormula;
    }

    /**
     * Sets Formula to Calculate Area
     *
     * @param areaFormula
     */
    public void setAreaFormula(String areaFormula) {
        this.areaFormula = areaFormula;
    }

    /**
     * Gets Volume of Zone
     *
     * @param isResult
     * @return
     */
    public double getVolume(boolean isResult) {
        int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
        if (isResult) {
            decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);
        }

        double vol = 0.0;
        // Each sub element adds its own area times its own ceiling, so differing heights are
        // respected.
        if (definedBySubElements()) {
            for (AreaElement.SubAreaElement elm : areaElements) {
                vol += elm.area * elm.ceiling;
            }
        } else {
            vol = this.ceiling * this.area;
        }

        return DMath.roundf(vol, decPlaces);
    }

    /**
     * Getter Ceiling of Zone
     *
     * @return
     */
    public double getCeiling() {
        return getCeiling(false);
    }

    /**
     * Getter Ceiling of Zone If it is being used a Precision Property
     *
     * @param isResult
     * @return
     */
    public double getCeiling(boolean isResult) {
        int decPlaces = Globals.pref.getIntegerPreference("GENERAL_DECPLACE", 4);
        if (isResult) {
            decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);
        }

        double tceiling = ceiling;
        if (definedBySubElements()) {
            // Volume over area gives the area-weighted mean height. Both inputs are already
            // rounded to general places before the division. Zero total area gives 0 instead of
            // dividing.
            double tarea = getArea();
            double volume = getVolume(false);
            if (tarea != 0.0) {
                tceiling = volume / tarea;
            } else {
                tceiling = 0.0;
            }
        }

        return DMath.roundf(tceiling, decPlaces);
    }

    /**
     * Setter Ceiling of Zone
     *
     * @param ceiling
     */
    public void setCeiling(double ceiling) {
        this.ceiling = ceiling;
    }

    /**
     * Getter for Formula to Calculate Ceiling
     *
     * @return
     */
    public String getCeilingFormula() {
        return ceilingFormula;
    }

    /**
     * Setter for Formula to Calculate Ceiling
     *
     * @param ceilingFormula
     */
    public void setCeilingFormula(String ceilingFormula) {
        this.ceilingFormula = ceilingFormula;
    }

    //</editor-fold>
    /**
     * Is Thermal Zone a Principal Space in RECS Calculation?
     *
     * @return
     */
    public boolean isPrincipalSpace() {
        return isPrincipalSpace;
    }

    /**
     * Sets Thermal Zone a Principal Space in RECS Calculation?
     *
     * @param isPrincipalSpace
     */
    public void setPrincipalSpace(boolean isPrincipalSpace) {
        // Marking the zone principal also resets the hour count and gives every component the
        // unit's illumination profile. mUnit must be non-null, or this throws even when the list
        // is empty. Clearing the flag changes nothing else.
        this.isPrincipalSpace = isPrincipalSpace;
        if (isPrincipalSpace) {
            ilumProfileNumberHours = -1;
            String usageProfile = mUnit.getUsedIlluminationProfile();
            if (ilumCompLst.size() > 0) {
                for (IluminationComponent icomp : ilumCompLst) {
                    icomp.numberHours = -1.0;
                    icomp.profile = usageProfile;
                }
            }
        }
    }

    /**
     * Gets Space Usage Type
     *
     * @return
     */
    public SpaceUsageTypeEn getSpaceType() {
        return spaceType;
    }

    /**
     * Sets Space Usage Type
     *
     * @param spaceType
     */
    public void setSpaceType(SpaceUsageTypeEn spaceType) {
        this.spaceType = spaceType;
    }

    /**
     * Gets Illuminance (lux = lumen/m2)
     *
     * @return
     */
    public double getIlluminance() {
        return illuminance;
    }

    /**
     * Sets Illuminance (lux = lumen/m2)
     *
     * @param illuminance
     */
    public void setIlluminance(double illuminance) {
        this.illuminance = illuminance;
    }

    /**
     * Gets Formula to Calculate Absorbed Power (W)
     *
     * @return
     */
    public String getAbsorbedPowerFormula() {
        return absorbedPowerFormula;
    }

    /**
     * Sets Formula to Calculate Absorbed Power (W)
     *
     * @param formula
     */
    public void setAbsorbedPowerFormula(String formula) {
        this.absorbedPowerFormula = formula;
    }

    /**
     * Gets Absorbed Power (W)
     *
     * Calculated from Detailed Illumination or Manual Illumination Definition.
     *
     * @param result
     * @return
     */
    public double getAbsorbedPower(boolean result) {
        // Sums the component powers, or takes the scalar value when there are none.
        double totpower = 0.0;
        if (ilumCompLst.size() > 0) {
            for (IluminationComponent icomp : ilumCompLst) {
                totpower += icomp.getTotalPower();
            }
        } else {
            totpower = absorbedPower;
        }

        // Fallback used only for results when no power is set, the space type is not T102 and
        // illuminance is positive: the reference density times area, so 5 over area 20 gives 100.
        if (totpower == 0.0 && spaceType != SpaceUsageTypeEn.T102 && illuminance > 0 && result) {
            double dens = RECSAuxCalc.getRefLigthningHeatDensity(this);
            totpower = dens * getArea();
        }

        return totpower;
    }

    /**
     * Sets Absorbed Power (W)
     *
     * @param absorbedPower
     */
    public void setAbsorbedPower(double absorbedPower) {
        this.absorbedPower = absorbedPower;
    }

    /**
     * Gets % of Absorbed Power that will precipitate into Thermal Zone
     *
     * Calculated from Detailed Illumination or Manual Illumination Definition.
     *
     * @return
     */
    public double getHeatLoadReduction() {
        // Power-weighted mean of the component fractions, as in joinDetailedIlumination. Zero
        // total power returns 1, so the full power counts as heat.
        if (ilumCompLst.size() > 0) {
            double totalPower = 0.0;
            double totalHeat = 0.0;
            for (IluminationComponent icomp : ilumCompLst) {
                totalPower += icomp.getTotalPower();
                totalHeat += icomp.getTotalPower() * icomp.heatReduction;
            }

            if (totalPower == 0.0) {
                return 1;
            }

            return totalHeat / totalPower;
        } else {
            return heatLoadReduction;
        }
    }

    /**
     * Sets % of Absorbed Power that will precipitate into Thermal Zone
     *
     * @param heatLoadReduction
     */
    public void setHeatLoadReduction(double heatLoadReduction) {
        this.heatLoadReduction = heatLoadReduction;
    }

    /**
     * To Importer Interface
     *
     * @param inter
     */
    public void toInterface(RoomImporterInterface inter) {
        // Exports the derived, rounded area and ceiling, so values coming from sub elements are
        // included.
        inter.m_name = m_name;
        inter.m_area = getArea();
        inter.m_ceiling = getCeiling();
        inter.m_principal = isPrincipalSpace;
    }

    /**
     * From importer Interface
     *
     * @param inter
     */
    public void fromInterface(RoomImporterInterface inter) {
        m_name = inter.m_name;
        // Writes only when the values differ per DMath.areEqual. With sub elements present,
        // setArea and setCeiling change only the stored scalars, which the getters ignore until
        // the list is emptied.
        if (!DMath.areEqual(getArea(), inter.m_area)) {
            setArea(inter.m_area);
        }
        if (!DMath.areEqual(getCeiling(), inter.m_ceiling)) {
            setCeiling(inter.m_ceiling);

        }
        isPrincipalSpace = inter.m_principal;
    }

}
