package net.dalranor.mproj.ventilation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.BlindBoxPermEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.ventilation.den.BuildShieldingEn;
import net.dalranor.mproj.ventilation.den.DuctPressureLossEn;
import net.dalranor.mproj.ventilation.den.FacadePartEn;
import net.dalranor.mproj.ventilation.den.RoofInclinationEn;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class VentilationEN15242 implements Cloneable {

    /**
     * These static counters are shared by every instance and are not synchronized.
     */
    public static int s_ventilatorElementNumber = 0;
    public static int s_ductElementNumber = 0;


    /**
     *<h1>
     * A ventilator
     *</h1>
     *<p>
     *Represent a ventilation object which can be a simple capped fan or a centralized device.
     *Data is stored inside a list of this class.
     *</p>
     */
    public class Ventilator implements Cloneable {
        
        /**Default: true. True, if room must work in extracting air.*/
        public boolean mIsExtraction = true;

        /**Default: 100. Flow produced by Ventilator.*/
        public double mFlow = 100;

        /**Default: false. True when the pressure is known.*/
        public boolean mKnowPressure = false;

        /**Default: 250. Ventilator max pressure in pascals.*/
        public double mPressure = 250;

        /**Default: 30. Ventilator yield in %.*/
        public double mYield = 30;

        /**Default: false. True if device has a heat recovery integrated.*/
        public boolean mHasHeatRecovery = false;

        /**Default: 50. Device heat recovery yield in %.*/
        public double mHeatRecoveryYield = 50;

        public double mBackupFlow = 100;

        public int mObjectNumberId = 0;

        public void saveToJSon(JSONObject aObj, JSonConvertTypeEn atype) {
            _toJSon(aObj, false, atype);
        }

        public void changesToJSon(JSONObject aObj, JSonConvertTypeEn atype) {
            _toJSon(aObj, true, atype);
        }

        private void _toJSon(JSONObject aObj, boolean aIsChanges, JSonConvertTypeEn atype) {
            // The type tag is written only in change mode. toJSon always uses change mode for
            // ventilators.
            if (aIsChanges)
                aObj.put("__TYPE__", JSonObjectTypeEn.VENTILATOR);

            aObj.put("__ID__", mObjectNumberId);
            aObj.put("IsExtraction", mIsExtraction);
            aObj.put("Flow", mFlow);
            aObj.put("KnowPressure", mKnowPressure);
            aObj.put("Pressure", mPressure);
            aObj.put("Yield", mYield);
            aObj.put("HasHeatRecovery", mHasHeatRecovery);
            aObj.put("HeatRecoveryYield", mHeatRecoveryYield);
        }

        public void updateFromJSon(JSONObject aJson) {
            Iterator iter = aJson.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();

                switch (key) {
                    case "__ID__": 
                        // These casts require the parsed JSON to hold Integer, Boolean and Double
                        // objects. A Long or Integer where a double is expected, or a Long where
                        // an int is expected, throws ClassCastException. Unknown keys are ignored.
                        mObjectNumberId = (int) entry.getValue();
                        if (VentilationEN15242.s_ventilatorElementNumber <= mObjectNumberId)
                            VentilationEN15242.s_ventilatorElementNumber = mObjectNumberId + 1;
                        break;
                    case "IsExtraction":
                        mIsExtraction = (boolean) entry.getValue();
                        break;
                    case "Flow":
                        mFlow = (double) entry.getValue();
                        break;
                    case "KnowPressure":
                        mKnowPressure = (boolean) entry.getValue();
                        break;
                    case "Pressure":
                        mPressure = (double) entry.getValue();
                        break;
                    case "Yield":
                        mYield = (double) entry.getValue();
                        break;
                    case "HasHeatRecovery":
                        mHasHeatRecovery = (boolean) entry.getValue();
                        break;
                    case "HeatRecoveryYield":
                        mHeatRecoveryYield = (double) entry.getValue();
                        break;
                }
                
            }
        }
        

        /**
         * super.clone copies every field, mObjectNumberId included, so the clone shares the id of
         * its source.
         */
        public @Override Ventilator clone() throws CloneNotSupportedException {
            Ventilator obj = (Ventilator)super.clone();
            
            obj.mObjectNumberId = mObjectNumberId;

            return obj;
        }

        public Ventilator() {
            // Every new ventilator takes the next value of a shared static counter. Ids loaded
            // from JSON move the counter past them, so new objects do not reuse a loaded id.
            this.mObjectNumberId = VentilationEN15242.s_ventilatorElementNumber++;
        }
    }





    /**
     *<h1>
     * Pasive ventilation system
     *</h1>
     *<p>
     *Pasive ventilation system. Is data passed from a shaft to the mechanical ventilation core configuration.
     *Data is stored inside a list of this class.
     *</p>
     */
    public class PassiveDuct implements Cloneable {

        /**Default: LOW. Pressure loss situation.*/
        public DuctPressureLossEn mPressureLoss = DuctPressureLossEn.LOW;

        /**Default: -1. Equivalent height of ventilation. If this value is -1 it will be automatically calculated.*/
        public double mDuctHeight = -1;

        /**Default: LOW. Type of roof of building.*/
        public RoofInclinationEn mRoofType = RoofInclinationEn.LOW;

        /**Default: true. True, if it's extraction system.*/
        public boolean mIsExtraction = true;

        /**Default: 1. Important basic data: number of shared pasive systems.*/
        public int mNumberEquals = 1;

        /**Unit used to calculate the duct height.*/
        public Unit mUnit;

        public int mObjectNumberId = 0;


        /**
         * This constructor does not take an id, so every duct built with it keeps id 0.
         */
        public PassiveDuct(Unit aUnit) {
            mUnit = aUnit;
        }

        public void toJSon(JSONObject aObj, JSonConvertTypeEn type) {
            aObj.put("__TYPE__", JSonObjectTypeEn.PASSIVE_DUCT);

            aObj.put("__ID__", mObjectNumberId);
            aObj.put("PressureLoss", mPressureLoss);
            // The key is written as "DuctHeigth" and must match exactly what updateFromJSon reads.
            aObj.put("DuctHeigth", mDuctHeight);
            aObj.put("RoofType", mRoofType);
            aObj.put("IsExtraction", mIsExtraction);
            aObj.put("NumberEquals", mNumberEquals);
        }

        public void updateFromJSon(JSONObject aJson) {
            Iterator iter = aJson.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String key = (String) entry.getKey();
                
                switch(key) {
                    case "__ID__":
                        mObjectNumberId = (int) entry.getValue();
                        if (VentilationEN15242.s_ductElementNumber <= mObjectNumberId)
                            VentilationEN15242.s_ductElementNumber = mObjectNumberId + 1;
                        break;
                    case "PressureLoss":
                        // Enum fields are cast directly, so the map must already hold enum
                        // instances rather than strings.
                        mPressureLoss = (DuctPressureLossEn) entry.getValue();
                        break;
                    case "DuctHeigth":
                        mDuctHeight = (double) entry.getValue();
                        break;
                    case "RoofType":
                        mRoofType = (RoofInclinationEn) entry.getValue();
                        break;
                    case "IsExtraction":
                        mIsExtraction = (boolean) entry.getValue();
                        break;
                    case "NumberEquals":
                        mNumberEquals = (int) entry.getValue();
                        break;
                }
                
            }
        }




        /**
         * Calculates the height of this duct.
         * @return Pasive duct height.
         */
        public double getHeight() {
            // -1 marks a height to be calculated. Any other value is taken as given, and a zero or
            // negative value becomes 0.
            if (mDuctHeight != -1) {
                if (mDuctHeight > 0)
                    return mDuctHeight;
                else
                    return 0;
            }
            double total = 0;

            // fh is the height from the ground plus the mean floor height times the unit's floor
            // count.
            double fh = mUnit.getUnitSize().getHeightFromGround() + mUnit.getUnitSize().getMeanFloorHeight()*mUnit.getNumberFloors();
            //Find height
            if (mIsExtraction) {
                //Go from last inhabited floor to floor of ducts
                double hbuild = mUnit.getNumberFloorsBody()*mUnit.getUnitSize().getMeanFloorHeight();
                
                // Extraction ducts run from the unit up to the top of the building body, plus 3
                // for the roof slab. Example: 5 body floors at 3 m with fh = 9 gives 15 - 9 + 3 =
                // 9.
                total = hbuild - fh + 3;  //Roof slab height.
            }
            else {
                
                // This reduces to the height from the ground minus 3, so units lower than 3 m end
                // up at 0 after the clamp below.
                total = fh - mUnit.getUnitSize().getMeanFloorHeight()*mUnit.getNumberFloors() - 3;  //Roof slab height
            }

            // The result is never negative.
            if (total<0)
                total = 0;

            return total;
        }

        public @Override PassiveDuct clone() throws CloneNotSupportedException {
            PassiveDuct obj = (PassiveDuct)super.clone();

            obj.mObjectNumberId = this.mObjectNumberId;

            return obj;
        }

        public  PassiveDuct() {
            // This does not set mUnit. Callers go through addDuct or createDuct, which assign the
            // unit.
            this.mObjectNumberId = VentilationEN15242.s_ductElementNumber++;
        }
    }



    public class WindowAreasConfig {
       public double mNoClassArea = 0;
       public double mClass1Area = 0;
       public double mClass2Area = 0;
       public double mClass3Area = 0;
       public double mClass4Area = 0;

       public double mTightBBoxArea = 0;
       public double mLowBBoxArea = 0;
       public double mHighBBoxArea = 0;
    }

    public class PorchWindowsConfiguration {
        NHPlace porch = null;

        double porchExternalResult = 0;
        double porchInternalResult = 0;
    };


    /**Calculation kernel.*/
    public static final VentilationKernel kernel = new VentilationKernel();


    /**Vinculated unit*/
    public Unit mUnit = null;


    //////////  Fixed values, should not change  //////////

    /**Default: true. If true windVelocity will be an automatic value. If false will change an editable value.*/
    public boolean mIsDefaultWindVel = true;

    /**Default: 3.6. Value of the basic wind velocity for a 10m height flow.*/
    public double mWindVelocity10m = 3.6;

    /**Default: 0. This will define an area with this value of fixed openings. This value is area, not its percentage.*/
    public double mFixedOpeningsArea = 0;

    /**Default: 0. Flow when pressure difference is 2Pa. Got with testing.*/
    public double mA2Flow = 0;

    /**Default: 0. Flow when pressure difference is 10Pa. Got with testing.*/
    public double mA10Flow = 0;

    /**Default: 0. Flow when pressure difference is 20Pa. Got with testing.*/
    public double mA20Flow = 0;

    /**Default: 2. Number of exposed facades.*/
    public int mNExposedFacades = 2;


    //////////  Buildings nearby  //////////

    /**Default: false. Exist other buildings near this one.*/
    public boolean mExistsOtherBuildings = false;

    /**Default: 0. Real distance between buildings*/
    public double mDob = 0;

    /**Default: 0. Height of the higher of the analyzed building*/
    public double mHobst = 0;


    //////////  Default  //////////

    /**Default: false. Were our building tests or are we using the air change in the infiltrations part?*/
    public boolean mWasMeasuredN50 = false;

    /**Default: 0. Air change number at 50 Pascals.*/
    public double mN50 = 0;

    /**Default: true. Defines the possibility of using mechanical ventilation systems.*/
    public boolean mMayUseMechanicalSystems = true;

    /**List of Pasive systems (storage-bodies-dosel-chimey) for extraction and only chimney for insufflation.*/
    public List<PassiveDuct> mDuctLst = new ArrayList<>();

    /**Centralizers shared to interior installations*/
    public List<Ventilator> mVentilatorLst = new ArrayList<>();

    /**Default: false. Has Mechanical ventilation.*/
    public boolean mHasMechanicalVentilation = false;

    /**Default: false. Has Hybrid ventilation.*/
    public boolean mHasHybridVentilation = false;

    /**Default: false. It's true if exists a bypass system on the heat recovery.*/
    public boolean mHasSummerHeatRecBypass = false;


    //////////  Rooms windows data

    //////  Bathrooms  //////

    /**Default: 0. The number of bathrooms windows. This is useful for no bath rooms. This must be 
     * entered by the user while no bath rooms are detected.
    */
    public int mNumberBathroomWindows = 0;

    /**Default: 24. Hours day using Mechanical ventilation when ventilation systems is hybryd.*/
    public double mDailyHoursMechanicalVentilation = 24;


    public boolean mNoClassWindowAreaAuto = true;
    public boolean mClass1WindowAreaAuto = true;
    public boolean mClass2WindowAreaAuto = true;
    public boolean mClass3WindowAreaAuto = true;
    public boolean mClass4WindowAreaAuto = true;

    /**No class windows total area. */
    public double mNoClassWindowAreaHardcoded = 0;

    /**Class 1 windows total area. */
    public double mClass1WindowAreaHardcoded = 0;

    /**Class 2 windows total area. */
    public double mClass2WindowAreaHardcoded = 0;

    /**Class 3 windows total area. */
    public double mClass3WindowAreaHardcoded = 0;

    /**Class 4 windows total area. */
    public double mClass4WindowAreaHardcoded = 0;


    /**No class windows total area to add. */
    public double mNoClassWindowAreaToAdd = 0;

    /**Class 1 windows total area to add. */
    public double mClass1WindowAreaToAdd = 0;

    /**Class 2 windows total area to add. */
    public double mClass2WindowAreaToAdd = 0;

    /**Class 3 windows total area to add. */
    public double mClass3WindowAreaToAdd = 0;


    /**Class 4 windows total area to add. */
    public double mClass4WindowAreaToAdd = 0;


    /**
     * <p>
     * This creates the ventilation data of a Unit.
     * </p>
     */
    public VentilationEN15242(Unit aUnit) {
        mUnit = aUnit;
    }


    /**
     * The duct and ventilator lists are copied deeply, but the cloned ducts still point to the
     * same Unit.
     */
    public VentilationEN15242 clone() throws CloneNotSupportedException {
        VentilationEN15242 obj = (VentilationEN15242)super.clone();

        List<PassiveDuct> ducts = new ArrayList<>();
        for (PassiveDuct item : mDuctLst) {
            ducts.add(item.clone());
        }
        List<Ventilator> ventilators = new ArrayList<>();
        for (Ventilator item : mVentilatorLst) {
            ventilators.add(item.clone());
        }

        obj.mDuctLst = ducts;
        obj.mVentilatorLst = ventilators;

        return obj;
    }

    public void toJSon(JSONObject aObj, JSonConvertTypeEn type) {

        aObj.put("__TYPE__", JSonObjectTypeEn.VENTILATION_EN15242);

        // The top-level id is always 0.
        aObj.put("__ID__", 0);
        aObj.put("IsDefaultWindVel", mIsDefaultWindVel);
        aObj.put("WindVelocity10m", mWindVelocity10m);
        aObj.put("FixedOpeningsArea", mFixedOpeningsArea);
        aObj.put("A2Flow", mA2Flow);
        aObj.put("A10Flow", mA10Flow);
        aObj.put("A20Flow", mA20Flow);
        aObj.put("NExposedFacades", mNExposedFacades);
        aObj.put("ExistsOtherBuildings", mExistsOtherBuildings);
        
        aObj.put("Dob", mDob);
        aObj.put("Hobst", mHobst);

        aObj.put("WasMeasuredN50", mWasMeasuredN50);
        aObj.put("N50", mN50);
        aObj.put("MayUseMechanicalSystems", mMayUseMechanicalSystems);

        aObj.put("HasMechanicalVentilation", mHasMechanicalVentilation);
        aObj.put("HasHybridVentilation", mHasHybridVentilation);
        aObj.put("HasSummerHeatRecBypass", mHasSummerHeatRecBypass);

        aObj.put("NumberBathroomWindows", mNumberBathroomWindows);
        aObj.put("DailyHoursMechanicalVentilation", mDailyHoursMechanicalVentilation);
        
        aObj.put("NoClassWindowAreaAuto", mNoClassWindowAreaAuto);
        aObj.put("Class1WindowAreaAuto", mClass1WindowAreaAuto);
        aObj.put("Class2WindowAreaAuto", mClass2WindowAreaAuto);
        aObj.put("Class3WindowAreaAuto", mClass3WindowAreaAuto);
        aObj.put("Class4WindowAreaAuto", mClass4WindowAreaAuto);

        aObj.put("NoClassWindowAreaHardcoded", mNoClassWindowAreaHardcoded);
        aObj.put("Class1WindowAreaHardcoded", mClass1WindowAreaHardcoded);
        aObj.put("Class2WindowAreaHardcoded", mClass2WindowAreaHardcoded);
        aObj.put("Class3WindowAreaHardcoded", mClass3WindowAreaHardcoded);
        aObj.put("Class4WindowAreaHardcoded", mClass4WindowAreaHardcoded);

        aObj.put("NoClassWindowAreaToAdd", mNoClassWindowAreaToAdd);
        aObj.put("Class1WindowAreaToAdd", mClass1WindowAreaToAdd);
        aObj.put("Class2WindowAreaToAdd", mClass2WindowAreaToAdd);
        aObj.put("Class3WindowAreaToAdd", mClass3WindowAreaToAdd);
        aObj.put("Class4WindowAreaToAdd", mClass4WindowAreaToAdd);

        JSONArray ductArray = new JSONArray();
        for (PassiveDuct pduct : mDuctLst) {
            JSONObject elmObj = new JSONObject();
            pduct.toJSon(elmObj, type);

            ductArray.add(elmObj);
        }
        // Empty lists are not written, so reading the JSON back leaves the current lists as they
        // are instead of clearing them.
        if (!ductArray.isEmpty()) {
            aObj.put("_ductLst_", ductArray);
        }

        JSONArray ventilatorArray = new JSONArray();
        for (Ventilator vent : mVentilatorLst) {
            JSONObject elmObj = new JSONObject();
            vent.changesToJSon(elmObj, type);

            ventilatorArray.add(elmObj);
        }
        if (!ventilatorArray.isEmpty()) {
            aObj.put("_ventilatorLst_", ventilatorArray);
        }
    }

    public void updateFromJSon(JSONObject aJson) {
        Iterator iter = aJson.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            switch (key) {
                case "IsDefaultWindVel":
                    mIsDefaultWindVel = (boolean) entry.getValue();
                    break;
                case "WindVelocity10m":
                    mWindVelocity10m = (double) entry.getValue();
                    break;
                case "FixedOpeningsArea":
                    mFixedOpeningsArea = (double) entry.getValue();
                    break;
                case "A2Flow":
                    mA2Flow = (double) entry.getValue();
                    break;
                case "A10Flow":
                    mA10Flow = (double) entry.getValue();
                    break;
                case "A20Flow":
                    mA20Flow = (double) entry.getValue();
                    break;
                case "NExposedFacades":
                    mNExposedFacades = (int) entry.getValue();
                    break;
                case "ExistsOtherBuildings":
                    mExistsOtherBuildings = (boolean) entry.getValue();
                    break;
                case "Dob":
                    mDob = (double) entry.getValue();
                    break;
                case "Hobst":
                    mHobst = (double) entry.getValue();
                    break;
                case "WasMeasuredN50":
                    mWasMeasuredN50 = (boolean) entry.getValue();
                    break;
                case "N50":
                    mN50 = (double) entry.getValue();
                    break;
                case "MayUseMechanicalSystems":
                    mMayUseMechanicalSystems = (boolean) entry.getValue();
                    break;
                case "HasMechanicalVentilation":
                    mHasMechanicalVentilation = (boolean) entry.getValue();
                    break;
                case "HasHybridVentilation":
                    mHasHybridVentilation = (boolean) entry.getValue();
                    break;
                case "HasSummerHeatRecBypass":
                    mHasSummerHeatRecBypass = (boolean) entry.getValue();
                    break;
                case "NumberBathroomWindows":
                    mNumberBathroomWindows = (int) entry.getValue();
                    break;
                case "DailyHoursMechanicalVentilation":
                    mDailyHoursMechanicalVentilation = (double) entry.getValue();
                    break;
                case "NoClassWindowAreaAuto":
                    mNoClassWindowAreaAuto = (boolean) entry.getValue();
                    break;
                case "Class1WindowAreaAuto":
                    mClass1WindowAreaAuto = (boolean) entry.getValue();
                    break;
                case "Class2WindowAreaAuto":
                    mClass2WindowAreaAuto = (boolean) entry.getValue();
                    break;
                case "Class3WindowAreaAuto":
                    mClass3WindowAreaAuto = (boolean) entry.getValue();
                    break;
                case "Class4WindowAreaAuto":
                    mClass4WindowAreaAuto = (boolean) entry.getValue();
                    break;
                case "NoClassWindowAreaHardcoded":
                    mNoClassWindowAreaHardcoded = (double) entry.getValue();
                    break;
                case "Class1WindowAreaHardcoded":
                    mClass1WindowAreaHardcoded = (double) entry.getValue();
                    break;
                case "Class2WindowAreaHardcoded":
                    mClass2WindowAreaHardcoded = (double) entry.getValue();
                    break;
                case "Class3WindowAreaHardcoded":
                    mClass3WindowAreaHardcoded = (double) entry.getValue();
                    break;
                case "Class4WindowAreaHardcoded":
                    mClass4WindowAreaHardcoded = (double) entry.getValue();
                    break;
                case "NoClassWindowAreaToAdd":
                    mNoClassWindowAreaToAdd = (double) entry.getValue();
                    break;
                case "Class1WindowAreaToAdd":
                    mClass1WindowAreaToAdd = (double) entry.getValue();
                    break;
                case "Class2WindowAreaToAdd":
                    mClass2WindowAreaToAdd = (double) entry.getValue();
                    break;
                case "Class3WindowAreaToAdd":
                    mClass3WindowAreaToAdd = (double) entry.getValue();
                    break;
                case "Class4WindowAreaToAdd":
                    mClass4WindowAreaToAdd = (double) entry.getValue();
                    break;
                case "_ductLst_": {
                    Iterator iter_arr = ((JSONArray) entry.getValue()).iterator();
                    while (iter_arr.hasNext()) {
                        JSONObject elm_obj = (JSONObject)iter_arr.next();
                        // Every list element must carry an int __ID__. An element with __DEL__
                        // removes the matching object, or does nothing if there is no match. Any
                        // other unknown id creates a new object and adds it.
                        int elm_id = (int) elm_obj.get("__ID__");
                        boolean toDelete = false;
                        if (elm_obj.containsKey("__DEL__")) {
                            toDelete = true;
                        }
                        PassiveDuct pduct = this.getDuctById(elm_id);
                        //If not exists I'll create a new one
                        if (!toDelete) {
                            if (pduct == null) {
                                // The new duct gets the next counter id first, and updateFromJSon
                                // then replaces it with the id from the JSON.
                                pduct = new PassiveDuct();
                                // The duct is placed according to its default extraction flag,
                                // before the JSON values are applied. An insufflation duct read
                                // this way is therefore appended at the end.
                                this.addDuct(pduct);
                            }

                            pduct.updateFromJSon(elm_obj);
                        }else if (pduct != null) {
                            //Remove from elements
                            this.removeDuct(pduct);
                        }
                    }
                }
                    break;
                case "_ventilatorLst_": {
                    Iterator iter_arr = ((JSONArray) entry.getValue()).iterator();
                    while (iter_arr.hasNext()) {
                        JSONObject elm_obj = (JSONObject)iter_arr.next();
                        int elm_id = (int) elm_obj.get("__ID__");
                        boolean toDelete = false;
                        if (elm_obj.containsKey("__DEL__")) {
                            toDelete = true;
                        }
                        Ventilator vent = this.getVentilatorById(elm_id);
                        //If not exists I'll create a new one
                        if (!toDelete) {
                            if (vent == null) {
                                vent = new Ventilator();
                                // Adding a ventilator also turns on mHasMechanicalVentilation.
                                this.addVentilator(vent);
                            }

                            vent.updateFromJSon(elm_obj);
                        }else if (vent != null) {
                            //Remove from elements
                            this.removeVentilator(vent);
                        }
                    }
                }
                    break;
            }
        }
    }

    public void setUnit(Unit aFrac) {
        mUnit = aFrac;

        for (PassiveDuct pd : mDuctLst) {
            pd.mUnit = aFrac;
        }
    }

    public Ventilator getVentilatorById(int aId) {
        for (Ventilator vent : mVentilatorLst) {
            if (vent.mObjectNumberId == aId) {
                return vent;
            }
        }
        return null;
    }

    /**
     * This stops at the first match, so the list is not modified again after the removal.
     */
    public void removeVentilatorById(int aId) {
        for (Ventilator vent : mVentilatorLst) {
            if (vent.mObjectNumberId == aId) {
                mVentilatorLst.remove(vent);
                break;
            }
        }
    }

    public PassiveDuct getDuctById(int aId) {
        for (PassiveDuct duct : mDuctLst) {
            if (duct.mObjectNumberId == aId) {
                return duct;
            }
        }
        return null;
    }

    public void removeDuctById(int aId) {
        for (PassiveDuct duct : mDuctLst) {
            if (duct.mObjectNumberId == aId) {
                mDuctLst.remove(duct);
                break;
            }
        }
    }


    /**
     * @return Height of the building.
     */
    public double getBuildingHeight() {
        return mUnit.getUnitSize().getBuildingHeight();
    }

    public double getBuildingDepth() {
        int underfloors = mUnit.getProject().getUndergroundFloors();

        if (underfloors<0)
            underfloors = 0;

        // With u underground floors (negative counts taken as 0) this returns (1 - u) times the
        // mean floor height. Example: 2 floors at 3 m give -3, and 0 floors give +3.
        return -(underfloors - 1)*mUnit.getUnitSize().getMeanFloorHeight();
    }

    public double getUnitHeight() {
        double fh = mUnit.getUnitSize().getUnitHeight();

        // The unit height is clamped to the range from the building depth up to the building
        // height.
        if (fh>getBuildingHeight())
            fh = getBuildingHeight();

        if (fh<getBuildingDepth())
            fh = getBuildingDepth();

        return fh;
    }

    /////////////  Calculated values, should not change  //////////

    /**
     * Returns the basic wind velocity for a 10m height flow.
     * @return
     * Wind velocity.
     */
    public double getBaseWindVelocity() {
        return mWindVelocity10m;
    }

    /**
     * @param aWindVelocity Basic value of wind velocity for a 10m height flow.
     */
    public void setWindVelocity10m(double aWindVelocity) {
        mWindVelocity10m = aWindVelocity;
    }


    /**
     * Get flow when pressure difference is 2Pa. Got with testing.
     * @return Flow when pressure difference is 2Pa. This is normally measured in m3/h.
     */
    public double getA2Flow() {
        return mA2Flow;
    }


    /**
     * Set flow when pressure difference is 2Pa. Got with testing.
     * @param aA2Flow Flow when pressure difference is 2Pa. This is normally measured in m3/h.
     */
    public void setA2Flow(double aA2Flow) {
        mA2Flow = aA2Flow;
    }


    /**
     * Get flow when pressure difference is 10Pa. Got with testing.
     * @return Flow when pressure difference is 10Pa. This is normally measured in m3/h.
     */
    public double getA10Flow() {
        return mA10Flow;
    }


    /**
     * Set flow when pressure difference is 10Pa. Got with testing.
     * @param aA10Flow Flow when pressure difference is 10Pa. This is normally measured in m3/h.
     */
    public void setA10Flow(double aA10Flow) {
        mA10Flow = aA10Flow;
    }


    /**
     * Get flow when pressure difference is 20Pa. Got with testing.
     * @return Flow when pressure difference is 20Pa. This is normally measured in m3/h.
     */
    public double getA20Flow() {
        return mA20Flow;
    }


    /**
     * Set flow when pressure difference is 20Pa. Got with testing.
     * @param aA20Flow Flow when pressure difference is 20Pa. This is normally measured in m3/h.
     */
    public void setA20Flow(double aA20Flow) {
        mA20Flow = aA20Flow;
    }


    public int getNExposedFacades() {
        return mNExposedFacades;
    }

    public void setNExposedFacades(int aNExposedFacades) {
        mNExposedFacades = aNExposedFacades;
    }

    public double getN50() {
        return mN50;
    }

    public void setN50(double aN50) {
        mN50 = aN50;
    }

    public List<PassiveDuct> getDuctLst() {
        return mDuctLst;
    }

    public void setDuctLst(List<PassiveDuct> aDuctLst) {
        mDuctLst = aDuctLst;
    }

    public List<Ventilator> getVentilatorLst() {
        return mVentilatorLst;
    }

    public void removeVentilator(Ventilator aVent) {
        mVentilatorLst.remove(aVent);
    }

    public void setVentilatorLst(List<Ventilator> aVentLst) {
        mVentilatorLst = aVentLst;
    }

    public void addVentilator(Ventilator aVentilator) {
        // The flag is never cleared when ventilators are removed.
        mHasMechanicalVentilation = true;
        mVentilatorLst.add(aVentilator);
    }


    /**
     * Add a new duct at correct place. This preserves order of (extraction-insufflation) ducts.
     * @param aDuct New duct
     */
    public void addDuct(PassiveDuct aDuct) {
        // Insufflation ducts go to the front and extraction ducts to the end, so all insufflation
        // ducts come before all extraction ducts.
        aDuct.mUnit = this.mUnit;
        
        if (aDuct.mIsExtraction) {
            //Normal extraction. Add to last.
            mDuctLst.add(aDuct);
        }
        else {
            mDuctLst.add(0,aDuct);
        }
    }
    public void removeDuct(PassiveDuct aDuct) {
        mDuctLst.remove(aDuct);
    }
    public PassiveDuct createDuct() {
        // The id comes from the shared counter; the duct is not added to the list.
        PassiveDuct pd = new PassiveDuct();
        pd.mUnit = mUnit;
        return pd;
    }
    public void clearDucts() {
        mDuctLst.clear();
    }

    public void replaceDuct(PassiveDuct aOldDuct, PassiveDuct aNewDuct) {
        // A duct of the same kind keeps its old position. Otherwise it is re-placed by addDuct. A
        // missing old duct gives an index of -1 and add throws.
        if (aOldDuct.mIsExtraction == aNewDuct.mIsExtraction) {
            int oldPos = mDuctLst.indexOf(aOldDuct);

            mDuctLst.remove(aOldDuct);
            mDuctLst.add(oldPos, aNewDuct);
        }
        else {
            mDuctLst.remove(aOldDuct);

            this.addDuct(aNewDuct);
        }
    }

    public boolean existsOtherBuildings() {
        return mExistsOtherBuildings;
    }

    public void setExistsOtherBuildings(boolean aExistsOtherBuildings) {
        mExistsOtherBuildings = aExistsOtherBuildings;
    }

    public double getDob() {
        return mDob;
    }

    public void setDob(double aDob) {
        mDob = aDob;
    }

    public double getHobst() {
        return mHobst;
    }

    public void setHobst(double aHobst) {
        mHobst = aHobst;
    }

    public boolean isDefaultWindVel() {
        return mIsDefaultWindVel;
    }

    public void setDefaultWindVel(boolean aIsDefaultWindVel) {
        mIsDefaultWindVel = aIsDefaultWindVel;
    }

    public boolean wasMeasuredN50() {
        return mWasMeasuredN50;
    }

    public void setWasMeasuredN50(boolean aWasMeasuredN50) {
        mWasMeasuredN50 = aWasMeasuredN50;
    }

    public double getFixedOpeningsArea() {
        return mFixedOpeningsArea;
    }

    public void setFixedOpeningsArea(double aFixedOpeningsArea) {
        mFixedOpeningsArea = aFixedOpeningsArea;
    }

    public boolean hasHeatRecovery() {
        for (Ventilator vent : mVentilatorLst) {
            if (vent.mHasHeatRecovery) {
                return true;
            }
        }
        return false;
    }

//////////////////////////////////////////////

    ///  Usefull results  ///
    /**
     * Got Renovations per hour
     * @return Renovations per hour
     */
    public double getRph() {
        return getRph(false);
    }

    /**
     * This gets the Renovations per hour using the especifications of the ventilation system itself
     * or the minimun renovations per hour requiered for the building.
     * @param aMinimalVerification If it's true it will got the minimal renovations per hour,
     * else, it will got the value using the especifications of the ventilation system. Default: false.
     * @return Returns a value fot Renovations per hour using specifications.
     */
    public double getRph(boolean aMinimalVerification) {
        if (aMinimalVerification) {
            return kernel.getRphVerification(this);
        }
        else {
            return kernel.getRph(this);
        }
    }

    /**
     * This gets the current flow of the ventilation model.
     * @return Flow of the ventilation model.
     */
    public double getFlow() {
        return kernel.getFlow(this);
    }

    public double getExtractionFlow() {
        return kernel.getExtractionFlow(this);
    }

    public double getInsufflationFlow() {
        return kernel.getInsufflationFlow(this);
    }

    public double getMechanicalInfiltrationFlow() {
        return kernel.getMechanicalInfiltrationFlow(this);
    }

    public double getMechanicalOffFlow() {
        return kernel.getMechanicalOffFlow(this);
    }

    public double getMechanicalOnFlow() {
        return kernel.getMechanicalOnFlow(this);
    }

    /**
     * This gets the volume of the unit.
     * @return Volume of the unit.
     */
    public double getUnitVolume() {
        return kernel.getUnitVolume(this);
    }

    /**
     * Gets the heat recovery of the ventilation system.
     * @return Heat recovery.
     */
    public double getHeatRecovery() {
        return kernel.getHeatRecovery(this);
    }

    /**
     * Returns the ventilators energy use.
     * @return Ventilators energy use.
     */
    public double getVentilatorsEnergyUse() {
        return kernel.getVentilatorsEnergyUse(this);
    }

    public double getMechanicalFlowAtPercentage(double aPercentage) {
        return kernel.getMechanicalFlowAtPercentage(this, aPercentage);
    }

    /**
     * Returns the fans electrical power, in Watts.
     * @return Fans electrical power in Watts.
     */
    public double getVentilatorsPower() {
        return kernel.getVentilatorsPower(this);
    }

    public double getText() {
        return ProjectData.getTexti(mUnit.getProject());
    }

    public FacadePartEn getFacadePart() {
        return kernel.getFacadePart(this);
    }

    public BuildShieldingEn getBuildShielding() {
        return kernel.getBuildShielding(this);
    }

    ///////// Energy kernel calcs  //////

    /**
     * Bathroom window area used when ventilators are on.
     */
    public double getBathroomWindowAreaUsedWithVentilators() {
        return kernel.getBathroomWindowAreaUsedWithVentilators(this);
    }

    /**
     * Bathroom window area used when ventilators are off.
     */
    public double getBathroomWindowAreaUsedWithoutVentilators() {
        return kernel.getBathroomWindowAreaUsedWithoutVentilators(this);
    }

    /**
     * Get the areas with de Windows plus the added areas
     * @return The surface area for each class
     */
    public WindowAreasConfig getTotalWindowData() {
        // This starts from the partial data, after the hardcoded overrides, so the areas to add
        // are summed on top of hardcoded values too.
        WindowAreasConfig config = getPartialWindowData();

        config.mNoClassArea += mNoClassWindowAreaToAdd;
        config.mClass1Area += mClass1WindowAreaToAdd;
        config.mClass2Area += mClass2WindowAreaToAdd;
        config.mClass3Area += mClass3WindowAreaToAdd;
        config.mClass4Area += mClass4WindowAreaToAdd;

        return config;
    }
    /**
     * Used to get the areas calculated of each class taking into account the Windows of each room of the unit. 
     * The windows configurations will play an important role in the calculations. In addition, the 
     * hardcoded areas replace the calculated ones at the end for classes not set to automatic.
     * @return The surface area for each class
     */
    public WindowAreasConfig getPartialWindowData() {

        WindowAreasConfig config = new WindowAreasConfig();

        List<PorchWindowsConfiguration> porches = new ArrayList<PorchWindowsConfiguration>();
        
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        List<Window> winLst = mUnit.getWindows();
        // The return value is not used.
        mUnit.getSurroundingLst();

        for (Window window : winLst) {
            // Windows marked NOT_APPLY are left out of both the class areas and the blind box
            // areas.
            if (window.getFrameAirPermeability() == FrameAirPermeabilityEn.NOT_APPLY)
                continue;

            FrameAirPermeabilityEn base_fap = window.getFrameAirPermeability();
            double equivalentClass2Window = -1;
            boolean useEquivalentClass2Window = false;

            if (window.getNotHeatedPlace() != null) {
                NHPlace nhspace = window.getNotHeatedPlace();
                Window porchWindow = nhspace.getWindow();

                //Porch windows method only applies from the eJUL_2021 calculation model on

                if (porchWindow != null && calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
                    //Exists others windows
                    //Calculate porch windows result with new formula
                    PorchWindowsConfiguration currentPorch = null;
                    for (PorchWindowsConfiguration pconf : porches) {
                        // Porches are matched by reference, so two distinct NHPlace objects are
                        // kept as separate porches even if they hold equal data.
                        if (pconf.porch == nhspace) {
                            currentPorch = pconf;
                            break;
                        }
                    }

                    // The external porch window is counted once per porch. Every interior window
                    // that opens onto the same porch only adds to the internal result.
                    if (currentPorch == null) {
                        //First calculation. Create and set porch windows reference.
                        
                        currentPorch = new PorchWindowsConfiguration();
                        currentPorch.porch = nhspace;
                        porches.add(currentPorch);

                        //If there is porch windows calculate the first part (1/a1 + ...). a1 is space (portran, cellar, etc...) exterior window.
                        
                        double porchWindowarea = porchWindow.getArea();
                        double porchWindowCoeff = VentilationKernel.getPermeabilityCoefficient(porchWindow.getFrameAirPermeability());
                        currentPorch.porchExternalResult = porchWindowarea*porchWindowCoeff;
                    }

                    double internalWindowArea = window.getArea();
                    double internalWindowCoeff = VentilationKernel.getPermeabilityCoefficient(window.getFrameAirPermeability());
                    currentPorch.porchInternalResult += internalWindowArea*internalWindowCoeff;

                    // Windows handled through the porch formula skip the per-class sums below, so
                    // their area is not counted twice. They still reach the blind box step.
                    useEquivalentClass2Window = true;
                }
                else {
                    //Convert to interior window with new configuration.
                    switch (nhspace.getVentilationInfluence()) {
                        // The continue skips the blind box accounting as well, so an airtight
                        // non-heated place adds nothing at all for this window.
                        case AIRTIGHT:
                            //No influence.
                            continue;
                        case MEDIUM_PERMEABLE:
                            // MEDIUM_PERMEABLE only upgrades windows without a class to CLASS_1.
                            // Classed windows keep their class.
                            if (base_fap == FrameAirPermeabilityEn.WITHOUT) {
                                base_fap = FrameAirPermeabilityEn.CLASS_1;
                            }
                            break;
                        case LOW_PERMEABLE:
                            // LOW_PERMEABLE raises any permeability whose value is below 4 up to
                            // CLASS_3. Higher classes are left as they are.
                            if (base_fap.toValue() < 4) {
                                base_fap = FrameAirPermeabilityEn.CLASS_3;
                            }
                            break;
                    }
                }
            }

            if (!useEquivalentClass2Window) {
                //Normal process.
                if (base_fap == FrameAirPermeabilityEn.WITHOUT && mNoClassWindowAreaAuto) {
                    config.mNoClassArea += window.getArea();
                }
                else if (base_fap == FrameAirPermeabilityEn.CLASS_1 && mClass1WindowAreaAuto) {
                    config.mClass1Area += window.getArea();
                }
                else if (base_fap == FrameAirPermeabilityEn.CLASS_2 && mClass2WindowAreaAuto) {
                    config.mClass2Area += window.getArea();
                }
                else if (base_fap == FrameAirPermeabilityEn.CLASS_3 && mClass3WindowAreaAuto) {
                    config.mClass3Area += window.getArea();
                }
                else if (base_fap == FrameAirPermeabilityEn.CLASS_4 && mClass4WindowAreaAuto) {
                    config.mClass4Area += window.getArea();
                }
            }
            

            BlindBoxPermEn bbox_perm = window.getBlindBoxPerm();
            if (window.getNotHeatedPlace() != null) {
                NHPlace nhspace = window.getNotHeatedPlace();
                switch (nhspace.getVentilationInfluence()) {
                    // For an airtight place this continue is reached only by porch windows, since
                    // all other airtight windows already left the loop above.
                    case AIRTIGHT:
                        //No influence
                        continue;
                    case LOW_PERMEABLE:
                        // A low-permeable non-heated place lowers a HIGH blind box to LOW. TIGHT
                        // and LOW blind boxes are unchanged.
                        if (bbox_perm == BlindBoxPermEn.eHIGH)
                            bbox_perm = BlindBoxPermEn.eLOW;
                        break;
                }
            }

            if (bbox_perm == BlindBoxPermEn.eTIGHT)
            {
                config.mTightBBoxArea += window.getArea();
            }
            else if (bbox_perm == BlindBoxPermEn.eLOW)
            {
                config.mLowBBoxArea += window.getArea();
            }
            else if (bbox_perm == BlindBoxPermEn.eHIGH)
            {
                config.mHighBBoxArea += window.getArea();
            }
            
        }

        //Calculate equivalent windows for porches

        for (PorchWindowsConfiguration pconf : porches) {
            // A porch with no leakage on either side adds no equivalent area. Skipping it also
            // keeps 1/0 out of the power calculation.
            if (pconf.porchExternalResult == 0 || pconf.porchInternalResult == 0)
                continue;
            
            
            // The exponent 1.4925373134328357 equals 1/0.67, and line 1232 raises the sum back by
            // -0.67, so the two leakage paths combine in series. Worked example: with the external
            // and internal results both equal to 1, p1 = p2 = 1 and aeq = 2^-0.67 / 27, which is
            // about 0.0232.
            double p1 = Math.pow((1/pconf.porchExternalResult), 1.4925373134328357);
            double p2 = Math.pow((1/pconf.porchInternalResult), 1.4925373134328357);

            // The equivalent area is added to class 2 only, whatever the real classes of the porch
            // windows were. It is added before the hardcoded overrides, so when class 2 is not
            // automatic this contribution is discarded.
            double aeq = Math.pow(p1+p2,-0.67) / 27;
            
            //Add equivalent area to class 2.
            config.mClass2Area += aeq;
        }


        // The hardcoded areas replace the calculated ones; they are not added to them. The areas
        // to add are applied afterwards, in getTotalWindowData.
        if (!mNoClassWindowAreaAuto)
            config.mNoClassArea = mNoClassWindowAreaHardcoded;

        if (!mClass1WindowAreaAuto)
            config.mClass1Area = mClass1WindowAreaHardcoded;

        if (!mClass2WindowAreaAuto)
            config.mClass2Area = mClass2WindowAreaHardcoded;

        if (!mClass3WindowAreaAuto)
            config.mClass3Area = mClass3WindowAreaHardcoded;

        if (!mClass4WindowAreaAuto)
            config.mClass4Area = mClass4WindowAreaHardcoded;

        return config;
    }
}
