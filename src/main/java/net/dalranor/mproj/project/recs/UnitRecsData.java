package net.dalranor.mproj.project.recs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;
import net.dalranor.mproj.project.calc.recs.SheetFC;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.recs.den.ActivityTypeEn;
import net.dalranor.mproj.project.recs.den.EquipmentTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.utils.StringUtils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 *
 * Destina-se a guardar dados específicos para a aplicação do regulamento RECS.
 */
public class UnitRecsData implements Cloneable
{   
    private Unit     mUnit = null; 
    private SheetFC mFc = null;
    
    public boolean mSpecificPollutantEm = false;
    
    public ActivityTypeEn mActivityType = ActivityTypeEn.MODERATE; /** seleciona o tipo de atividade principal ou predominante
                                                                       * que ocorre nos vários espaços da fração autónoma */

    public String mCompLightingProfileName = "";
    
    public String mHeatingProfileName = "";
    public String mCoolingProfileName = "";
    
    private boolean mConsiderAirConditioningWithOccupation = true;
    
    public String mSpotTZLightingProfileName = "Loja Iluminação (por defeito - RECS)";
    public String mSpotCZLightingProfileName = "";
    public String mExternalLightingProfileName = "";
      
    public double  mSpotCZLightingHours = 1095;
    public double  mExternalLightingHours = 1095;
    public double  mCompLightingHours = 1095;
    
    // valor do spot de iluminação
    public double  mSpotTZLighting = 0;
    public double  mSpotTZLightingHeatRed = 1.0; /* redução do ganho de calor apenas para as zonas;
                                                  * defaul: 1, i.e., sem ganho extra
                                                  */
    public double  mSpotCZLighting     = 0; // potência das zonas comuns,
    public double  mExternalLighting   = 0; 
    
    public double  mHotWaterConsumption = 0;
    public double  mHotWaterTemp = 35; 
    
    public boolean  mRefVentilationDataAuto = true;
    
    public double mHeatingSetPoint = 20.0;
    public double mCoolingSetPoint = 25.0;
    
    public List<Equipment> mEquipmentLst = new ArrayList<>();
    
    public boolean mAutoVentilationEquipment = true;
    
    public List<UsageProfile> mUsageProfiles = null;
    public boolean mHotWaterOnlyWithOccupation = false;
    
    
    /**
     * Define se para o equipamento de AVAC, os perfis são considerados os da 
     * ocupação na fase de climatização ou se têm perfis próprios associados 
     * @param aValue true se os perfis do equipamento AVAC forem os perfis de ocupação
     */
    public void setConsiderAirConditioningWithOccupation(boolean aValue)
    {
        mConsiderAirConditioningWithOccupation = aValue;
        if (mConsiderAirConditioningWithOccupation)
        {
            mHeatingProfileName =  "";
            mCoolingProfileName =  "";            
        }
    }
    
    public boolean considerAirConditioningWithOccupation()
    {
        return mConsiderAirConditioningWithOccupation;
    }

    public void setSheetFc(SheetFC aFc)
    {
        mFc = aFc;
    }
    
    public SheetFC getSheetFC ()
    {
        return mFc;
    }
    
    public UnitRecsData(Unit aUnit)
    {
        mUnit = aUnit;
    }
    
    public void setUnit(Unit aUnit)
    {
        mUnit = aUnit;
        
        for (Equipment equipment: mEquipmentLst)
        {
            equipment.setUnit(mUnit);
        }
    }
    
    public Unit getUnit() 
    {
        return mUnit;
    }
    
    /**
     * In auto mode the activity comes from the unit size and mActivityType is ignored, although it
     * is still serialised.
     */
    public ActivityTypeEn getActivityType() 
    {
        if (mRefVentilationDataAuto)
        {
            return mUnit.getUnitSize().getMainActivity();
        }
        else
        {
            return mActivityType;
        }
    }

    /**
     * mEquipmentLst and mUsageProfiles get new lists holding cloned elements, while mUnit and mFc
     * stay shared with the source. mUsageProfiles must not be null, or the loop throws.
     */
    @Override
    public UnitRecsData clone() throws CloneNotSupportedException     
    {          
        UnitRecsData obj = (UnitRecsData) super.clone(); 
        
        List<Equipment> equipLst = new ArrayList<>();
        for (Equipment item: mEquipmentLst)
        {
           equipLst.add(item.clone());
        }
        
        obj.mEquipmentLst = equipLst;

        List<UsageProfile> uprofLst = new ArrayList<>();
        for (UsageProfile item: mUsageProfiles)
        {
           uprofLst.add(item.clone());
        }
        obj.mUsageProfiles = uprofLst;

        return obj; 
    }      
    
    /**
     * The usage profile list is not written out; equipment is written only when the list is not
     * empty, so a reader must treat a missing "_equipmentLst_" as no change.
     */
    public void toJSon(JSONObject aJson, JSonConvertTypeEn type)
    {        
        aJson.put("__TYPE__", "RECS_DATA");

        aJson.put("SpecificPoluentEm", mSpecificPollutantEm);        
        aJson.put("ActivityType", mActivityType);
        aJson.put("CompLightingProfileName", mCompLightingProfileName);        
        aJson.put("HeatingProfileName", mHeatingProfileName);
        aJson.put("CoolingProfileName", mCoolingProfileName);        
        aJson.put("ConsiderClimatizationWithOccupation", 
                           mConsiderAirConditioningWithOccupation);        
        
        aJson.put("SpotTZLightingProfileName", mSpotTZLightingProfileName);        
        aJson.put("SpotCZLightingProfileName", mSpotCZLightingProfileName);        
        aJson.put("ExternalLightingProfileName", mExternalLightingProfileName);        
        
        aJson.put("SpotCZLightingHours", mSpotCZLightingHours);        
        aJson.put("ExternalLightingHours", mExternalLightingHours);        
        aJson.put("CompLightingHours", mCompLightingHours);        
        
        aJson.put("SpotTZLighting", mSpotTZLighting);        
        aJson.put("SpotTZLightingHeatRed", mSpotTZLightingHeatRed);        
        
        aJson.put("SpotCZLighting", mSpotCZLighting);        
        aJson.put("ExternalLighting", mExternalLighting);        
        
        aJson.put("HotWaterConsumption", mHotWaterConsumption);        
        aJson.put("HotWaterTemp", mHotWaterTemp);        
        
        aJson.put("RefVentilationDataAuto", mRefVentilationDataAuto);        
        aJson.put("HeatingSetPoint", mHeatingSetPoint);        
        aJson.put("CoolingSetPoint", mCoolingSetPoint);        
        
        // a lista de perfis não é serializada
        
        aJson.put("AutoVentilationEquipment", mAutoVentilationEquipment);   
        aJson.put("HotWaterOnlyWithOccupation", mHotWaterOnlyWithOccupation);   
        
        // equipamentos        
        JSONArray equipArray = new JSONArray();
        
        for (Equipment equip: mEquipmentLst)
        {
            JSONObject elmObj = new JSONObject();
            equip.toJSon(elmObj, type);
            equipArray.add(elmObj);
        }
        if( ! equipArray.isEmpty())
            aJson.put("_equipmentLst_", equipArray);
    }
    
    /**
     * Keys are applied in the map's iteration order, and unknown keys are ignored. Numeric fields
     * need Double values and flags need Boolean values, otherwise the cast throws.
     * ConsiderClimatizationWithOccupation is written directly, so unlike the setter it does not
     * clear the heating and cooling profile names.
     */
    @SuppressWarnings("empty-statement")
    public void updateFromJSon(JSONObject aJson)
    {
        String key;
        Map.Entry entry;
        Iterator iter = aJson.entrySet().iterator();
        while (iter.hasNext())
        {
            entry = (Map.Entry)iter.next();           
            key = (String)entry.getKey();

            switch (key) 
            {
                case "SpecificPoluentEm":
                    mSpecificPollutantEm = (boolean) entry.getValue();
                  break;
  
                case "ActivityType":
                    // The value is cast to ActivityTypeEn, so it must be the enum object itself; a
                    // plain string such as parsed JSON text fails the cast.
                    mActivityType = (ActivityTypeEn) entry.getValue();
                  break;
                
                case "CompLightingProfileName":
                    mCompLightingProfileName = (String) entry.getValue();
                  break;

                  case "HeatingProfileName":
                    mHeatingProfileName = (String) entry.getValue();
                  break;
                  
                case "CoolingProfileName":
                    mCoolingProfileName = (String) entry.getValue();
                  break;

                  case "ConsiderClimatizationWithOccupation":
                    mConsiderAirConditioningWithOccupation = (boolean) entry.getValue();
                  break;
                  
                case "SpotTZLightingProfileName":
                    mSpotTZLightingProfileName = (String) entry.getValue();
                  break;

                  case "SpotCZLightingProfileName":
                    mSpotCZLightingProfileName = (String) entry.getValue();
                  break;
                  
                case "ExternalLightingProfileName":
                    mExternalLightingProfileName = (String) entry.getValue();
                  break;

                  case "SpotCZLightingHours":
                    mSpotCZLightingHours = (Double) entry.getValue();
                  break;
                  
                case "ExternalLightingHours":
                    mExternalLightingHours = (Double) entry.getValue();
                  break;

                case "CompLightingHours":
                    mCompLightingHours = (Double) entry.getValue();
                  break;
                  
                case "SpotTZLighting":
                    mSpotTZLighting = (Double) entry.getValue();
                  break;

                  case "SpotTZLightingHeatRed":
                    mSpotTZLightingHeatRed = (Double) entry.getValue();
                  break;
                  
                case "SpotCZLighting":
                    mSpotCZLighting = (Double) entry.getValue();
                  break;

                case "ExternalLighting":
                    mExternalLighting = (Double) entry.getValue();
                  break;
                  
                case "HotWaterConsumption":
                    mHotWaterConsumption = (Double) entry.getValue();
                  break;
                  
                case "HotWaterTemp":
                    mHotWaterTemp = (Double) entry.getValue();
                  break;
                  
                case "RefVentilationDataAuto":
                    mRefVentilationDataAuto = (boolean) entry.getValue();
                  break;

                case "HeatingSetPoint":
                    mHeatingSetPoint = (Double) entry.getValue();
                  break;
                  
                case "CoolingSetPoint":
                    mCoolingSetPoint = (Double) entry.getValue();
                  break;

                case "AutoVentilationEquipment":
                    mAutoVentilationEquipment = (boolean) entry.getValue();
                  break;
                    
                case "HotWaterOnlyWithOccupation":
                    mHotWaterOnlyWithOccupation = (boolean) entry.getValue();
                  break;
                  
                // Each array entry must carry "__ID__"; an entry with "__DEL__" removes the
                // matching equipment, and any other entry updates it, or creates and appends it
                // when no equipment has that id. A "__DEL__" entry for an unknown id is ignored.
                case "_equipmentLst_":

                    Iterator iter_arr =((JSONArray)entry.getValue()).iterator();                
                    while (iter_arr.hasNext()) 
                    {                    
                         JSONObject elm_obj = (JSONObject)iter_arr.next();

                        // The id is cast straight to int, so the parsed value must already be an
                        // Integer; a Long from a JSON parser fails here with ClassCastException.
                        int elm_id = (int)elm_obj.get("__ID__");                        
                        boolean toDelete = false;
                        
                        if (elm_obj.containsKey("__DEL__")) toDelete = true;

                        Equipment equip = getEquipmentById(elm_id);

                        if (! toDelete)
                        {                                
                            if (equip == null)
                            {
                                equip = new Equipment(mUnit);                                
                                mEquipmentLst.add(equip);
                            }

                            equip.updateFromJSon(elm_obj);
                        }
                        else
                        {
                            if (equip != null)
                                mEquipmentLst.remove(equip);
                        }
                    }
                  break;
            }
        }
    }
    
    public Equipment getEquipmentById(int aId)
    {
        for (Equipment equip: mEquipmentLst)
        {
            if (equip.m_objectNumberId == aId) return equip;
        }
        
        return null;
    }
    
    /**
     * Names are matched after StringUtils.normalizeString on both sides. The first match wins,
     * null is returned when nothing matches, and mUsageProfiles must not be null.
     */
    public UsageProfile getProfile(String aName)
    {
        String normalizedName = StringUtils.normalizeString(aName);
        
        for (UsageProfile profile: mUsageProfiles)
        {
            if (StringUtils.normalizeString(profile.profileName)
                    .equals(normalizedName)) return profile;
        }
        
        return null;
    }
    
    public boolean profileUsedInDayNumber(String aProfileName, int aJday)
    {
        UsageProfile profile = getProfile(aProfileName);
        
        boolean used = false;
        
        if (profile != null)
        {
            UsageProfile.DayUsage dayUsage = RECSAuxCalc.getDayData(aJday, profile);

            double []hourUsage = dayUsage.hourUsage; 

            for (double hour: hourUsage)
            {
                if (hour > 0)
                {
                    used = true;
                    break; 
                }
            }            
        }
        
        return used;
    }

    /**
     * Provides the number of hours with non null values for a given 
     * profile name or the usage hours with a equivalent 100% profile
     * @param aProfileName - profile name to be used
     * @param aOnOff - if 'true', only non null hours are taken, 
     *                 otherwise the usage is computed
     * @return the hours for on/off or equivalent in hours
     */
    public double getProfileHours(String aProfileName, boolean aOnOff)
    {
        UsageProfile profile = getProfile(aProfileName);
        
        return getProfileHours(profile, aOnOff);
    }
    
    /**
     * The year is walked as days 0..364 here, while the occupation searches use days 1..365. With
     * aOnOff, each hour above 0 counts 1 and the other hours add their percentage / 100. Without
     * it, every hour adds percentage / 100; for example, 24 hours at 50% give 12 per day.
     */
    public double getProfileHours(UsageProfile aProfile, boolean aOnOff)
    {
        double res = 0;
        
        if (aProfile != null)
        {
            for (int n = 0; n < 365; n++)
            {
                UsageProfile.DayUsage dayUsage = RECSAuxCalc.getDayData(n, aProfile);

                double []hourUsage = dayUsage.hourUsage; 

                for (double hour: hourUsage)
                {
                    if (aOnOff && (hour > 0))
                        res += 1.0;
                    else
                        res += hour / 100.0;
                }
            }
        }
        
        return res;
    }
    
    /**
    * @param aIncludeUnventilatedSpaces - also consider the unventilated principal spaces
    * @return the principal space area, without the unventilated areas unless
    * requested. If zero, 1 m2 is assumed for avoiding division by zero.
    */
    public double getAp(boolean aIncludeUnventilatedSpaces)
    {
        double ap = 0;
        
        for (AreaElement baelm: mUnit.getUnitSize().getAreaElements())
        {
            if (baelm.isPrincipalSpace())
            {                
                if (baelm.getVentilationComponent().m_considerInVentilation ||
                    aIncludeUnventilatedSpaces)
                    ap += baelm.getArea();
            }
        }

        if (ap == 0.0) ap = 1.0;
        
        return ap;
    }
    
   /**
    * @return the total area – the sum of all areas. If zero, 1 m2 is assumed
    * for avoiding division by zero.
    */
    public double getAtp()
    {
        double atp = 0;
        
        for (AreaElement baelm: mUnit.getUnitSize().getAreaElements())
        {
           atp += baelm.getArea();
        }

        if (atp == 0.0) atp = 1.0;
        
        return atp;
    }
    
    /**
     * @return todos os dispositivos dentro da TZ
     */
    public double getTZAbsorbedIlum()
    {
        double dens = 0;
        
        for (AreaElement baelm: mUnit.getUnitSize().getAreaElements())
        {
           if (baelm.isPrincipalSpace()) 
           dens += baelm.getAbsorbedPower(true); // W
        }
             
        return dens;
    }
    
    /**
     * @return todos os dispositivos fora da TZ
     */
    public double getCZAbsorbedIlum()
    {
        double dens = 0;
        
        for (AreaElement baelm: mUnit.getUnitSize().getAreaElements())
        {
           if (!baelm.isPrincipalSpace()) 
           dens += baelm.getAbsorbedPower(true); // W
        }
             
        return dens;
    }
    
    /**
     * @return the total electricity production, always 0
     */
    public double getRecCalP()
    {
        return 0;
    }
    
    /**
     * @return the heating interior temperature (C) for intermittent occupation in cold season. Always 20.
     */
    public double getTmti1() 
    {
        return 20;
    }

    /**
     * @return the profile name of the mechanical ventilation facility.
     */
    public String getVentilationProfileName()
    {
        return mUnit.getVentilation().mechanicalVentilationProfile;
    }
    
    /**
     * @return The flow of the mechanical ventilation facility, 0 if there is none
     */
    public double getMechOnFLow()
    {
        Ventilation vent = mUnit.getVentilation();
        
        if (vent.hasMechanicalVentilation())
            return vent.mecOnInsufflation;
        else
            return 0;
    }
    
    /**
     * @return the infiltration flow when the mechanical ventilation is on
     */
    public double getMechOnInflation()
    {
        Ventilation vent = mUnit.getVentilation();
        
        double value;
        
        if (vent.hasMechanicalVentilation())
            value = vent.mecOnInfiltration;
        else
            value = vent.mecOffInfiltrationWithOcc;
        
        if (mUnit.mIsTestPotentialVentilationReduction &&
            (mUnit.getUnitType() == UnitTypeEn.ESSC))
        {
            value = getVentilationVerificationFlow();
            value -= getMechOnFLow();
        }

        return value;
    }
    
    /**
     * @return the ventilation flow when off
     */
    public double getMechOffInflation()
    {
        return getNaturalWithOcc();
    }
    
    public double getNaturalWithOcc()
    {
        Ventilation vent = mUnit.getVentilation();

        double value = vent.mecOffInfiltrationWithOcc;

        if (mUnit.mIsTestPotentialVentilationReduction &&
            (mUnit.getUnitType() == UnitTypeEn.ESSC))
        {
            value = getVentilationVerificationFlow();
        }

        return value;
    } 
    
    public double getNaturalWithoutOcc()
    {
        Ventilation vent = mUnit.getVentilation();
        
        double value = vent.mecOffInfiltrationWithoutOcc;
        
        if (mUnit.mIsTestPotentialVentilationReduction &&
            (mUnit.getUnitType() == UnitTypeEn.ESSC))
        {
            value = getVentilationVerificationFlow();
        }

        return value;
    }  

    /**
     * @return the air density, in kg/m3
     */
    public double getRa() 
    {
        return 1.2;
    }

    /**
     * @return a characteristic area of the mass: 3Ap or 2.5Ap, depending on
     * the Inertia value of the unit.
     */
    public double getAm()
    {
       double Ap = getAp(true);

       double am = 0;

       if (mUnit.getInertia().getInertia() == InertiaEn.STRONG)
         am = 3.0 * Ap;
       else
         am = 2.5 * Ap;

       return am;
    }

    /**
     *  @return A representative area of the enclosure, Atotal is equal to 4,5 multiplied by Ap
     */
    public double getAt() 
    {        
        double Ap = getAp(true);

        return 4.5 * Ap;
    }
    
    /**
    * @return specific heat of the air (1000 J.kg-1.C-1)
    */
    public double getCa()
    {
        return 1000.;
    }

    /**
     * @return the coefficient his, 3.45 W/m2K
     */
    public double getHis() 
    {     
        return 3.45;
    }
    
    /**
    * @return the product his x At
    */
    public double getHtris() 
    {
        double his = getHis();

        double at = getAt();

        return his * at;
    }
    
    /**
    * @return the product his x At for the reference building
    */
    public double getHtrisref() 
    {
        double atref = getAt();

        double hisref = getHis();

        return hisref * atref;
    }

    /**
    * @return link coefficient of the representative mass node: hms x Am
    */
    public double getHtrms() 
    {
       double hms = getHms();

       double am = getAm();

       return hms * am;
    }

    /**
    * @return link coefficient of the representative mass node of the reference building
    * Htrms_ref = hms x Am_ref
    */
    public double getHtrmsref() 
    {
        double amref = getAm();

        double hmsref = getHms();

        return hmsref * amref;
    }

    /**
    * @return Conductance through the surfaces - Htr,op, given by the FC sheet as the sum
    * of the soil, internal and external losses
    */
    public double getHtrop() 
    {
        return mFc.getTotalSoilPtlLosses() + mFc.getTotalInternalLosses() + mFc.getTotalExternalLosses(); //FC
    }

    /**
    * @return Conductance through the surfaces - Htr,op, in reference case, given by the FC sheet
    */
    public double getHtropref() 
    {
        return mFc.getTotalSoilPtReflLosses() + mFc.getTotalInternalRefLosses() + mFc.getTotalExternalRefLosses(); //FC
    }

    /**
    * @return link coeficient between the representative mass node and the surfaces of the thermal zone.
    * 1/Hem = 1/Htr,op-1/Htr,ms.
    */
    public double getHtrem() 
    {
        double dHtrop = getHtrop();

        double dHtrms = getHtrms();

        return 1.0 / ( (1.0 / dHtrop) - (1.0 / dHtrms) );
    }

    /**
    * @return link coeficient between the representative mass node and the surfaces of the thermal zone in reference case.
    * 1/Hem = 1/Htr,op-1/Htr,ms.
    */
    public double getHtremref() 
    {
        double dHtropref = getHtropref();

        double dHtrmsref = getHtrmsref();

        return 1.0 / ( (1.0 / dHtropref) - (1.0 / dHtrmsref) );
    }

    /**
    * @return always 0
    */
    public double getQhcnd() 
    {
        return 0; // no multi-zone ATM, so <null>
    }

    /**
    * @return internal heat capacity: 0.08, 0.165 or 0.26 x 10^6 x Ap, depending on the inertia
    */
    public double getCm() 
    {
        double Cm = 0;

        double Ap = getAp(true);

        if (mUnit.getInertia().getInertia() == InertiaEn.WEAK)
            Cm = 0.08 * Ap;
        else if (mUnit.getInertia().getInertia() == InertiaEn.MEAN)
            Cm =0.165 * Ap;
        else
            Cm =0.26 * Ap;

        double cm = Cm * Math.pow(10, 6);

        return cm;
    }

    /**
    *  @return 10 x Ap
    */
    public double getQhc10nd() 
    {
      double Ap = getAp(true);

      return 10.0 * Ap;
    }
    
    /**
     * @return reference windows losses, FC.getTotalExternalWindowRefLosses.
     */
    public double getHtrwref() 
    {
       return mFc.getTotalExternalWindowRefLosses();
    }

    /** igual a getTmti1() */
    public double getTmtiref() 
    {
        return 20;
    }

    /** Perdas pelas janelas, da folha FC
    */
    public double getHtrw() 
    {
        return mFc.getHtrw();
    }

    /**
    *  Coeficiente hms, usado com Am
    */
    public double getHms() 
    {
        return 9.1;
    }
 
    /**
     * @return equivalent area, aka effective area, of a given orientation, from the FC sheet.
     */
    public double getAequiv(String aOrient) 
    {      
        return mFc.getSurrAeff(aOrient);
    }    
    
    public double getAequivWGtp(String aOrient) 
    {
        return mFc.getWinAeffTp(aOrient);
    }
    
    public double getAequivWGt(String aOrient) 
    {
        return mFc.getWinAeffT(aOrient);
    }
  
    private boolean hasSpecificPollutantEm() 
    {
        if (mRefVentilationDataAuto)
        {
            return mUnit.getUnitSize().hasRefPollutionEmissions();
        }
        else
        {
            return mSpecificPollutantEm;
        }
    }
    
    /**
     * Divides by the ventilated principal area only, which is 1 when that area is empty.
     */
    public double getOccupationRefFlow() 
    {
        double res = 0.0;

        res = getActivityType().toAirFlow() 
               * mUnit.getUnitSize().maxOccupation(false) / getAp(false);
        
        return res;
    }    
    
    public double getRefMaterialsFlow() 
    {
        double val = 0.0;
        
        if (hasSpecificPollutantEm())
        {
            val = 5.0;
        }
        else
        {
            val = 3.0;
        }
        
        return val;
    }
    
    public double getRefVentEfficiency()
    {
        return 0.8;
    }
    
    public double getRefHeatingSetPoint()
    {
        if (mUnit.isAudit())
            return 18;
        else
            return 20;
    }
    
    public double getRefCoolingSetPoint()
    {
        return 25;
    }
    
    /**
     * Outside audits, a hybrid building with mechanical ventilation always uses 19, whatever
     * mHeatingSetPoint holds.
     */
    public double getHeatingSetPoint()
    {
        if (! mUnit.isAudit())
        {
           Ventilation vent = mUnit.getVentilation();
           if (vent.hasMechanicalVentilation() && 
               vent.mIsHybridBuilding )
           return 19;
        }
        
        return mHeatingSetPoint;        
    }
    
    /**
     * Outside audits, a hybrid building with mechanical ventilation always uses 27, whatever
     * mCoolingSetPoint holds.
     */
    public double getCoolingSetPoint()
    {
        if (! mUnit.isAudit())
        {
            Ventilation vent = mUnit.getVentilation();
            if (vent.hasMechanicalVentilation() && 
                    vent.mIsHybridBuilding )
            return 27;
        }
           
        return mCoolingSetPoint;        
    }
    
    /**
     * For example, a heat gain factor of 1 gives 1.8 * 58.2 = 104.76 W.
     */
    public double getPersonWatts(ActivityTypeEn aActivity)
    {
        double res = 0.0;
        
        res = aActivity.toHeatGain() * 1.8 * 58.2;
        
        return res;
    }
    
    /**
     * @return Área equivalente de referência por azimute, em m2, da folha FC
     */
    public double getRefAequiv(String aOrient) 
    {        
        return mFc.getSurrAeffRef(aOrient);
    }    
    
    public double getRefAequivWGtp(String aOrient) 
    {
        return mFc.getWinAeffTpRef(aOrient);
    }
 
    public double getRefAequivWGt(String aOrient) 
    {
        return mFc.getWinAeffTRef(aOrient);
    }
    
   /**
    * Calcula o dia com maior acumulação (soma de pessoas) do regime de ocupação associado a todos os
    * espaços principais (perfis de ocupação).
    * @return Dia (entre 1 e 365)
    */
    public int getDayWithMaxAccmOccupation()
    {
        int day = 1;
        
        double max = 0.0;
        double accm = 0.0;
        
        for (int jday = 1; jday <= 365; jday++)
        {
            for (AreaElement element: mUnit.getUnitSize().getAreaElements())
            {
                if (element.isPrincipalSpace())
                {
                    UsageProfile profile = 
                         mUnit.getRecsData().getProfile(element.getOccProfile());
                    
                    if (profile == null) continue;
                    
                    UsageProfile.DayUsage dusage = RECSAuxCalc.getDayData(jday, profile);
                    
                    int occ = element.getOccupants();
                            
                    for (double val: dusage.hourUsage)
                    {
                        accm += occ*val;
                    }

                }                
            }

            if (accm > max)
            {
                max = accm;
                day = jday;
            } 
            accm = 0.0;
        }
        
        return day;
    }

   /**
    * Calcula o dia com maior acumulação instantânea (soma de pessoas) do regime de ocupação associado a todos os
    * espaços principais (perfis de ocupação).
    * @return Dia (entre 1 e 365)
    */
    public int getDayWithMaxInstOccupation()
    {
        int day = 1;
        
        double max_inst = 0.0;
        
        for (int jday = 1; jday <= 365; jday++)
        {
            for (AreaElement element: mUnit.getUnitSize().getAreaElements())
            {
                if (element.isPrincipalSpace())
                {
                    UsageProfile profile = 
                         mUnit.getRecsData().getProfile(element.getOccProfile());
                    
                    if (profile == null) continue;
                    
                    UsageProfile.DayUsage dusage = RECSAuxCalc.getDayData(jday, profile);
                    
                    int occ = element.getOccupants();
                            
                    for (double val: dusage.hourUsage)
                    {
                        double inst = occ*val;
                        
                        if (inst > max_inst)
                        {
                            max_inst = inst;
                            day = jday;
                        }
                    }
                }                
            }
        }
        
        return day;
    }

   /**
    * Calcula o dia/hora (Prescritivo) com maior fluxo
    * @return int[] - dia: índice 0 / hora: índice 1 
    */
    public int[] getMaxDayHourPrescriptiveFlow() 
    {        
        double max_inst = 0.0;
        int cday = 1, 
            chour = 0;
        
        double max_occ = 0.0;

        for (int jday = 1; jday <= 365; jday++)
        {
            for (int hour = 0; hour < 24; hour++)
            {
                double minst = 0.0;
                double occ = 0.0;
                
                for (AreaElement element: mUnit.getUnitSize().getAreaElements())
                {
                    UsageProfile profile =
                            mUnit.getRecsData().getProfile(element.getOccProfile());

                    double husage = 0;
                    
                    if (profile != null)
                        husage = RECSAuxCalc.getHourUsage(jday, hour, profile);

                    minst += element.getVentilationComponent().getPrescFlow(husage, true) ;
                    occ += husage/100 * element.getOccupants();
                }
                
                if (minst > max_inst)
                {
                    max_inst = minst;
                    cday = jday;
                    chour = hour;
                    max_occ = occ;
                }
                else if (minst == max_inst)
                {
                    if (occ > max_occ) // Nos casos em que os frações têm um caudal fixo mas ocupação diferente
                    {
                        max_inst = minst;
                        cday = jday;
                        chour = hour;
                        max_occ = occ;
                    }
                }
            }
        }
        
        return new int []{cday, chour};
    }
    
   /**
    * Calcula o fluxo de ventilação prescritivo dos espaços principais no dia/hora de maior fluxo
    */
    public double getMaxPrescriptiveFlow() 
    {
       int []dayHour = getMaxDayHourPrescriptiveFlow();
       
       int jday = dayHour[0];
       int hour = dayHour[1];
       
       double max_inst = 0.0;
 
       for (AreaElement element: mUnit.getUnitSize().getAreaElements())
       {
           if (element.isPrincipalSpace())
           {
                UsageProfile profile = mUnit.getRecsData().getProfile(element.getOccProfile());

                double husage = 0;
                
                if (profile != null)
                    husage = RECSAuxCalc.getHourUsage(jday, hour, profile);
                
                max_inst += element.getVentilationComponent().getPrescFlow(husage, true) ;
           }
       }

       return max_inst;
    }

    public void updateAutoVentilationEquipment()
    {
        if (mAutoVentilationEquipment)
        {   
            //procura o equipamento de ventilação
            Equipment ventilator = null;
            
            for (Equipment equipment : mEquipmentLst)
            {
                // The ventilator is recognised only by this exact name, so the same literal must
                // be used here, in the else branch and when creating it; renaming it leaves the
                // old entry orphaned and adds a second one.
                if (equipment.name.equals("$VENTILAÇÃO$"))
                {
                    ventilator = equipment;
                    break;
                }
            }
            
            if (ventilator == null) // se não existe, criar
            {
                ventilator = new Equipment(mUnit);
                ventilator.name = "$VENTILAÇÃO$"; 
                ventilator.equipType = EquipmentTypeEn.VENTILATION_NO_AVAC;
                List<Fuel> fuelLst = Globals.coreWorker.getActiveProject().getFuelLst();
                ventilator.fuel = fuelLst.get(0);
                mEquipmentLst.add(ventilator); 
            }
            
            // atualiza os parâmetros necessários
            //equipamento de ventilação mecânica
            if ((ventilator != null) && (mUnit != null))
            {
                VentilationEN15242 en15242 = 
                                  mUnit.getVentilation().getVen15242();
                
                if (en15242 != null)
                    ventilator.absorbedPower = en15242.getVentilatorsPower()*1000; 
                
                ventilator.usageProfile = mUnit.getVentilation().mechanicalVentilationProfile;
            }
        }
        else 
        {
            //deleta o equipamento de ventilação
            
            Equipment del_equip = null;
            
            for (Equipment equipment : mEquipmentLst)
            {
                // Uses the same name match as the creation branch above.
                if (equipment.name.equals("$VENTILAÇÃO$"))
                {
                    del_equip = equipment;
                    break;
                }
            }
            
            if (del_equip != null) mEquipmentLst.remove(del_equip);
        }
    }
    
    /**
     * Calcula o caudal de ventilação analítico efetivo dos espaços principais
     * para o dia de maior ocupação acumulada.
     */
    public double getVentilationVerificationFlow() 
    {
        double analiticFlow = 0.0;

        int day = 1;

        day = getDayWithMaxAccmOccupation();

        for (AreaElement element: mUnit.getUnitSize().getAreaElements())
        {
            if (element.isPrincipalSpace())
            {
                analiticFlow += element.getVentilationComponent().getEffectiveAnaliticFlow(day);
            }
        }

        return analiticFlow;
    }    
    
   /**
    * @return the conventional value of analytical flow
    */
    public double getMaxAnalyticalFlow()
    {
        double analyticalFlow = 0.0;

        int day = 1;

        day = getDayWithMaxAccmOccupation();

        for (AreaElement element: mUnit.getUnitSize().getAreaElements())
        {
            if (element.isPrincipalSpace())
            {
                analyticalFlow += element.getVentilationComponent().getAnaliticFlow(day);
            }
        }

        return analyticalFlow;
    }
}
