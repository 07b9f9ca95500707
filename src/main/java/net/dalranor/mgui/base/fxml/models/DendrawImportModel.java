/*
 * Parses a JSON description of one unit into plain import records, lets the user map each distinct
 * construction solution found to a target one, then pushes the result into a Unit. fromJSon must
 * run first: it builds the fraction, whose nested parsers register each new window or surrounding
 * solution name in the two shared solution lists, and it then wraps those lists as observable
 * lists. accept turns the five "do not import" toggles into the fraction's import flags and copies
 * each chosen attribSolution onto every element with the same original solution. It then hands the
 * fraction to Unit.fromImportModel.
 */
package net.dalranor.mgui.base.fxml.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.utils.JSonUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DendrawImportModel 
{
    /**
     * Each flag means "skip this category". accept stores its inverse in the matching m_import*
     * flag of the fraction, so with the default false every one of the five categories is
     * imported.
     */
    public BooleanProperty m_notImpSpaces = new SimpleBooleanProperty(false);
    public BooleanProperty m_notImpLTB = new SimpleBooleanProperty(false);
    public BooleanProperty m_notImpSurr = new SimpleBooleanProperty(false);
    public BooleanProperty m_notImpWind = new SimpleBooleanProperty(false);
    public BooleanProperty m_notImpEnu = new SimpleBooleanProperty(false);
    
    
    
    /**
     * One row of the solution mapping. originSolution is the name read from the JSON. typeSolution
     * is a category label, set only for surrounding solutions. attribSolution is the chosen
     * target, which accept copies into each matching element's targetSolution.
     */
    public class SolutionImportModel
    {
        public StringProperty originSolution = new SimpleStringProperty("");
        public StringProperty typeSolution = new SimpleStringProperty("");
        public StringProperty attribSolution = new SimpleStringProperty("");
        
        public String getOriginSolution()
        {
            return originSolution.get();
        }
        public String getTypeSolution()
        {
            return typeSolution.get();
        }
        public String getAttribSolution()
        {
            return attribSolution.get();
        }
    }
    
    /**
     * Observable wrappers over windowSolutions and surroundingSolutions. They stay null until
     * fromJSon runs, and accept iterates them, so accept needs fromJSon to have been called first.
     */
    public ObservableList<SolutionImportModel> m_windowSolutionLst;
    public ObservableList<SolutionImportModel> m_surroundingSolutionLst;
    
    /**
     * Parsed content of one unit: its type code, the five element lists, and per-category import
     * flags that accept overwrites before the fraction is handed to the Unit.
     */
    public class FractionImportModel
    {
        public long m_unitType = 0; 
        public List<RoomImportModel> rooms = new ArrayList<>();
        public List<WindowImportModel> windows = new ArrayList<>();
        public List<SurroundingImportModel> surroundings = new ArrayList<>();
        public List<NHPlaceImportModel> nhplaces = new ArrayList<>();
        public List<LTBridgeImportModel> ltbridges = new ArrayList<>();
        
        public boolean m_importENU = true;
        public boolean m_importSpaces = true;
        public boolean m_importSurroundings = true;
        public boolean m_importWindows = true;
        public boolean m_importLTB = true;
        
        /**
         * Reads "type", then the five arrays in this order: enus, rooms, surroundings, windows,
         * ltbridges. One record is appended per JSON object. Each of the five keys must hold an
         * array, because data is iterated without a null check. Surroundings and windows register
         * their solution names in separate lists, so the order between them does not change either
         * list's content.
         */
        void fromJSon(JSONObject json)
        {
            // The current value (0) is passed as the fallback, so a missing "type" leaves
            // m_unitType at 0.
            m_unitType = JSonUtils.getLongValue(json, "type", m_unitType);
            JSONArray data = (JSONArray)json.get("enus");
            Iterator<JSONObject> iterator = data.iterator();
            while (iterator.hasNext()) 
            {
                JSONObject rjson = iterator.next();
                NHPlaceImportModel nhplace = new NHPlaceImportModel();
                nhplace.fromJSon(rjson);
                nhplaces.add(nhplace);
            }
            
            data = (JSONArray)json.get("rooms");
            iterator = data.iterator();
            while (iterator.hasNext()) 
            {
                JSONObject rjson = iterator.next();
                RoomImportModel room = new RoomImportModel();
                room.fromJSon(rjson);
                rooms.add(room);
            }
            data = (JSONArray)json.get("surroundings");
            iterator = data.iterator();
            while (iterator.hasNext()) 
            {
                JSONObject rjson = iterator.next();
                SurroundingImportModel surr = new SurroundingImportModel();
                surr.fromJSon(rjson);
                surroundings.add(surr);
            }
            data = (JSONArray)json.get("windows");
            iterator = data.iterator();
            while (iterator.hasNext()) 
            {
                JSONObject rjson = iterator.next();
                WindowImportModel window = new WindowImportModel();
                window.fromJSon(rjson);
                windows.add(window);
            }
            data = (JSONArray)json.get("ltbridges");
            iterator = data.iterator();
            while (iterator.hasNext()) 
            {
                JSONObject rjson = iterator.next();
                LTBridgeImportModel ltb = new LTBridgeImportModel();
                ltb.fromJSon(rjson);
                ltbridges.add(ltb);
            }
        }
    }
    
    public class RoomImportModel
    {
        public static final int PRINCIPAL = 0;
        public static final int BEDROOM = 1;
        public static final int OTHER_SPACE = 2;
        public static final int TYPE_B_comp = 3;
        public static final int TYPE_B_not_comp = 4;

        public String name = "";
        public String areaFormula = "1";
        public double ceiling = 1.0;
        /**
         * Starts at 1, but fromJSon passes 0 as its fallback, so a parsed room without "type" ends
         * up 0, which matches PRINCIPAL above.
         */
        public long space_type = 1;
        
        void fromJSon(JSONObject json)
        {
            name = JSonUtils.getStringValue(json, "name", name);
            areaFormula = JSonUtils.getStringValue(json, "area_formula", areaFormula);
            ceiling = JSonUtils.getDoubleValue(json, "ceiling", ceiling);
            space_type = JSonUtils.getLongValue(json, "type", 0);
        }
        
    }
    
    /**
     * Entry read from the "enus" array. btr keeps 0.8 when the JSON omits it.
     */
    public class NHPlaceImportModel
    {
        public String name = "";
        public double btr = 0.8;
        
        void fromJSon(JSONObject json)
        {
            name = JSonUtils.getStringValue(json, "name", name);
            btr = JSonUtils.getDoubleValue(json, "btr", btr);
        }
    }
    
    public class LTBridgeImportModel
    {
        public String name = "";
        public String formula = "";
        public String enuname = "";
        
        public TBridgeTypeEn type = TBridgeTypeEn.FACHADA_COM_VARANDA;
        
        
        void fromJSon(JSONObject json)
        {
            name = JSonUtils.getStringValue(json, "name", name);
            formula = JSonUtils.getStringValue(json, "length_formula", formula);
            // Code 3 is passed when "type" is missing. The initializer is always replaced by
            // whatever fromValue returns for the code read.
            type = TBridgeTypeEn.fromValue((int)JSonUtils.getLongValue(json, "type", 3));
            enuname = JSonUtils.getStringValue(json, "enu_name", enuname);
        }
    }
    
    public class WindowImportModel
    {
        public String originalSolution = "";
        public String targetSolution = "";
        
        public String name = "";
        public double width = 1.0;
        public double height = 1.0;
        public double windowDepth = 0.15;
        public String enuname = "";
        public OrientationEn orientation = OrientationEn.N;
        public ExistingShadingEn exBuildWinShading = ExistingShadingEn.WITHOUT_SHADING;
        public ExistingShadingEn exBuildSumShading = ExistingShadingEn.WITHOUT_SHADING;
        public String roomName = null;
        
        
        
        /**
         * Registers the window's solution name in the outer windowSolutions before reading the
         * other fields. A new SolutionImportModel is added only when no existing entry has an
         * equal originSolution, so each distinct name appears once; for example, windows with
         * solutions A, B, A give two entries, A and B. A missing "solution" gives an empty name,
         * which is registered like any other.
         */
        void fromJSon(JSONObject json)
        {
            originalSolution = JSonUtils.getStringValue(json, "solution", "");
            
            boolean exists = false;
            for(SolutionImportModel im : windowSolutions)
            {
                if(im.originSolution.getValue().equals(originalSolution))
                {
                    exists = true;
                    break;
                }
            }
            if (!exists)
            {
                SolutionImportModel smodel = new SolutionImportModel();
                smodel.originSolution.set(originalSolution);
                windowSolutions.add(smodel);
            }
            
            name = JSonUtils.getStringValue(json, "name", name);
            width = JSonUtils.getDoubleValue(json, "width", 1.0);
            height = JSonUtils.getDoubleValue(json, "height", 1.0);
            // The JSON value is divided by 100. A missing key gives 10.0/100 = 0.1, which replaces
            // the 0.15 initializer; a value of 15 gives 0.15.
            windowDepth = JSonUtils.getDoubleValue(json, "glass_distance", 10.0)/100.0;
            // Trimmed, so leading or trailing spaces in the JSON do not end up in the stored name;
            // a missing key gives "".
            enuname = JSonUtils.getStringValue(json, "enu_name", "").trim();
            
            String orstr = JSonUtils.getStringValue(json, "orientation", "N");
            orientation = OrientationEn.fromString(orstr);
            int wshading = (int)JSonUtils.getLongValue(json, "winter_shading", 1);
            exBuildWinShading = ExistingShadingEn.fromValue(wshading);
            // When summer equals winter (also the case when the key is absent), summer_shading is
            // not read and the summer value is the same enum constant as the winter one.
            boolean sumequalswint = JSonUtils.getBoolValue(json, "summer_winter_equal", true);
            if(sumequalswint)
            {
                exBuildSumShading = exBuildWinShading;
            }
            else
            {
                int sshading = (int)JSonUtils.getLongValue(json, "summer_shading", 1);
                exBuildSumShading = ExistingShadingEn.fromValue(sshading);
            }
            roomName = JSonUtils.getStringValue(json, "room_name", "");
            // An empty or missing room_name is stored as null rather than "".
            if(roomName.isEmpty()) roomName = null;
        }
        
    }
    
    /**
     * Surrounding element (wall, floor, roof or door) read from the "surroundings" array, with its
     * solution name, size, orientation, optional shading and discount texts.
     */
    public class SurroundingImportModel
    {
        public String originalSolution = "";
        public String targetSolution = "";
        
        public String name = "";
        public String areaFormula = "";
        public double width = 1.0;
        public double height = 1.0;
        public boolean isWithSoilElement = false;
        public String enuname = "";
        public boolean isdoor = false;
        public OrientationEn orientation = OrientationEn.N;
        public boolean considerShadings = false;
        public ExistingShadingEn exBuildWinShading = ExistingShadingEn.WITHOUT_SHADING;
        public ExistingShadingEn exBuildSumShading = ExistingShadingEn.WITHOUT_SHADING;
        public SurroundingPlaceTypeEn placeType = SurroundingPlaceTypeEn.VERTICAL;
        public SurroundingTypeEn elementType = SurroundingTypeEn.NORMAL;
        

        public String discountWindows = "";
        public String discountDoors = "";
        public String discountTBs = "";
        public String discountExternalElms = "";
        public String discountInternalElms = "";
        
        /**
         * is_door and type are read before the solution is registered because they decide the
         * typeSolution of a newly added entry: doors get "Porta"; otherwise LOWER_HORIZONTAL gets
         * "Pavimento", UPPER_HORIZONTAL gets "Cobertura" and anything else gets "Parede". The
         * label comes only from the first surrounding that introduces a solution name; later
         * surroundings with the same name but another type keep that first label.
         */
        void fromJSon(JSONObject json)
        {
            isdoor = JSonUtils.getBoolValue(json, "is_door", false);
            int ptype = (int)JSonUtils.getLongValue(json, "type", 1);
            placeType = SurroundingPlaceTypeEn.fromValue(ptype);
            int etype = (int)JSonUtils.getLongValue(json, "element_type", 1);
            elementType = SurroundingTypeEn.fromValue(etype);
            isWithSoilElement = JSonUtils.getBoolValue(json, "contact_with_soil", isWithSoilElement);
            
            
            enuname = JSonUtils.getStringValue(json, "enu_name", "").trim();
            originalSolution = JSonUtils.getStringValue(json, "solution", "");
            boolean exists = false;
            for(SolutionImportModel im : surroundingSolutions)
            {
                if(im.originSolution.getValue().equals(originalSolution))
                {
                    exists = true;
                    break;
                }
            }
            if (!exists)
            {
                SolutionImportModel smodel = new SolutionImportModel();
                smodel.originSolution.set(originalSolution);
                if(isdoor)
                {
                    smodel.typeSolution.set("Porta");
                }
                else
                {
                    if(placeType == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
                    {
                        smodel.typeSolution.set("Pavimento");
                    }
                    else if(placeType == SurroundingPlaceTypeEn.UPPER_HORIZONTAL)
                    {
                        smodel.typeSolution.set("Cobertura");
                    }
                    else
                    {
                        smodel.typeSolution.set("Parede");
                    }
                }
                surroundingSolutions.add(smodel);
            }
            
            name = JSonUtils.getStringValue(json, "name", name);
            areaFormula = JSonUtils.getStringValue(json, "size_formula", areaFormula);
            // For doors, the size formula is discarded and width and height are used instead,
            // defaulting to 0.8 by 2.0. Non-doors keep the 1.0 by 1.0 initializer and carry their
            // size in areaFormula.
            if(isdoor)
            {
                width = JSonUtils.getDoubleValue(json, "width", 0.8);
                height = JSonUtils.getDoubleValue(json, "height", 2.0);
                areaFormula = "";
            }
            
            String orstr = JSonUtils.getStringValue(json, "orientation", "N");
            orientation = OrientationEn.fromString(orstr);
            // Shading fields are read only when use_shading is true. Otherwise both stay
            // WITHOUT_SHADING whatever winter_shading or summer_shading hold.
            considerShadings = JSonUtils.getBoolValue(json, "use_shading", false);
            if(considerShadings)
            {
                int wshading = (int)JSonUtils.getLongValue(json, "winter_shading", 1);
                exBuildWinShading = ExistingShadingEn.fromValue(wshading);
                boolean sumequalswint = JSonUtils.getBoolValue(json, "summer_winter_equal", true);
                if(sumequalswint)
                {
                    exBuildSumShading = exBuildWinShading;
                }
                else
                {
                    int sshading = (int)JSonUtils.getLongValue(json, "summer_shading", 1);
                    exBuildSumShading = ExistingShadingEn.fromValue(sshading);
                }
            }
            
            //Discounts
            discountWindows = JSonUtils.getStringValue(json, "discount_windows", discountWindows);
            // Each discount is kept as raw text, with the current value (initially empty) as the
            // fallback when its key is absent.
            discountDoors = JSonUtils.getStringValue(json, "discount_doors", discountDoors);
            discountTBs = JSonUtils.getStringValue(json, "discount_tb_elms", discountTBs);
            discountExternalElms = JSonUtils.getStringValue(json, "discount_external_elms", discountExternalElms);
            discountInternalElms = JSonUtils.getStringValue(json, "discount_internal_elms", discountInternalElms);
        }
        
    }
    
    /**
     * Shared by every window or surrounding record of this model, since the inner classes are
     * non-static and reach these lists through the outer instance. fromJSon does not clear them,
     * so parsing a second JSON into the same model keeps the earlier entries.
     */
    public List<SolutionImportModel> windowSolutions = new ArrayList<>();
    public List<SolutionImportModel> surroundingSolutions = new ArrayList<>();
    public FractionImportModel fraction;
 
    /**
     * Builds a fresh fraction, replacing any previous one, and only then wraps the lists, once
     * parsing has filled them. FXCollections.observableList wraps rather than copies, so changes
     * made through m_windowSolutionLst and m_surroundingSolutionLst are the same entries seen in
     * windowSolutions and surroundingSolutions.
     */
    public void fromJSon(JSONObject json)
    {
        fraction = new FractionImportModel();
        fraction.fromJSon(json);
        
        m_windowSolutionLst = FXCollections.observableList(windowSolutions);
        m_surroundingSolutionLst = FXCollections.observableList(surroundingSolutions);
    }
    
    /**
     * Applies the user's choices to the fraction, then passes it on. For each element, the first
     * mapping whose originSolution equals the element's originalSolution supplies targetSolution.
     * An element with no matching mapping keeps its previous targetSolution, which is empty by
     * default. An attribSolution left empty becomes an empty targetSolution.
     */
    public void accept(Unit tofraction)
    {
        fraction.m_importENU = !m_notImpEnu.get();
        fraction.m_importLTB = !m_notImpLTB.get();
        fraction.m_importSpaces = !m_notImpSpaces.get();
        fraction.m_importSurroundings = !m_notImpSurr.get();
        fraction.m_importWindows = !m_notImpWind.get();
        
        for(SurroundingImportModel smodel : fraction.surroundings)
        {
            for(SolutionImportModel surrImport : m_surroundingSolutionLst)
            {
                if(surrImport.originSolution.get().equals(smodel.originalSolution))
                {
                    smodel.targetSolution = surrImport.attribSolution.get();
                    break;
                }
            }
        }
        for(WindowImportModel smodel : fraction.windows)
        {
            for(SolutionImportModel surrImport : m_windowSolutionLst)
            {
                if(surrImport.originSolution.get().equals(smodel.originalSolution))
                {
                    smodel.targetSolution = surrImport.attribSolution.get();
                    break;
                }
            }
        }
        
        // Called after the flags and targets are written, since fromImportModel receives this same
        // fraction object.
        tofraction.fromImportModel(fraction);
    }
}
