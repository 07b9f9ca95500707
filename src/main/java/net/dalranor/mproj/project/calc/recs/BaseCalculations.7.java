package net.dalranor.mproj.project.calc.recs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitSize;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.mproj.project.recs.den.EquipmentTypeEn;

public class BaseCalculations {    
    public final List<Map<String, Object>> mHwSystems = new ArrayList<>();
    public final List<Map<String, Object>> mHeatingSystems = new ArrayList<>();
    public final List<Map<String, Object>> mCoolingSystems = new ArrayList<>();
    public final List<Map<String, Object>> mErenSystems = new ArrayList<>();
    public final List<Map<String, Object>> mPoolSystems = new ArrayList<>();
    
    private List<DayData> mCalculations = null;
    
    private Unit mUnit = null;
    
    private UnitRecsData mRecsData = null;
           
    /**
     * Sums consumption over every entry of the unit's equipment list whose type matches; returns 0
     * for an empty list.
     */
    private double getTotalEquipmentLstConsumption(EquipmentTypeEn aEtype, boolean aIsRef) {
        double vt = 0;
        
        for(Equipment equip:mUnit.getRecsData().mEquipmentLst) {                    
            if(equip.equipType == aEtype) {  
                vt += getEquipmentConsumption(equip, aIsRef);
            }                
        }
       
        return vt;
    }
    
    /**
     * Consumption in kWh turned into primary energy with the fuel's factor for the project region.
     */
    private double getEquipmentResult(Equipment aEquip, boolean aIsRef) {
        Project project = mUnit.getProject();
        double vt = getEquipmentConsumption(aEquip, aIsRef);
        vt *= aEquip.fuel.fpu(project.getRegion());
        return vt;
    }
    
    /**
     * Annual consumption of one equipment entry in kWh, for the real case or, with aIsRef, the
     * reference case.
     */
    public double getEquipmentConsumption(Equipment aEquip, boolean aIsRef) {
        double vt = 0;
        String profile = aEquip.usageProfile;
        double area = mUnit.getPrincipalArea();

        // Equipment outside the thermal zone is charged on the unit area left after the principal
        // area.
        if(!aEquip.inThermalZone) {
            area = mUnit.getArea()-area;
        }

        double power = aEquip.absorbedPower,sbpower = aEquip.standbyAbsorbedPower;   
        
        // Density-rated equipment gives W per m2, scaled here by the zone area chosen above.
        if(aEquip.byDensity) {
            power *= area;
            sbpower *= area;
        }

        // Reference ventilation power and standby power are each capped at 750 W after any density
        // scaling, so the cap applies to the per-part total and not to the per-m2 figure.
        if(aEquip.equipType == EquipmentTypeEn.VENTILATION_AVAC && aIsRef) {
            if(power > 750) {
                power = 750;
            }
                        
            if(sbpower > 750) {
                sbpower = 750;
            }
        }
        
        double nhours = aEquip.usageProfileHours;
        double onOffHours = aEquip.usageProfileHours;

        // A profile-hours value of -1 means the hours come from the named usage profile; with a
        // nonzero standby power the year is walked hour by hour from mCalculations, otherwise the
        // profile's summed hours are used below.
        if(nhours == -1 && sbpower != 0) {                  
            // Stays all zero when the equipment's profile is not found, so every hour then counts
            // as standby.
            double occProf[] ={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};  
            UsageProfile eqpofile = mUnit.getRecsData().getProfile(aEquip.usageProfile);
                    
            for(DayData ddata:mCalculations){
                for(int hh = 0;hh < 24;hh ++) {                    
                    DayData.HourData hdata = ddata.hdata[hh];                    
                    // Clears the per-hour equipment load on every day of mCalculations as a side
                    // effect of this walk.
                    hdata.equiHL = 0;

                    if(eqpofile != null) {
                        UsageProfile.DayUsage dayUsage = RECSAuxCalc.getDayData(ddata.yearDay, eqpofile);
                        occProf = dayUsage.hourUsage;
                    }
                    
                    if(occProf[hh] > 0) {                       // Based on the ocupation                        
                        // Each hour draws whichever is larger, the profile-scaled power or the
                        // standby power. Example: power 1000 W at 30% gives 300 W, so a 400 W
                        // standby wins and 400 W times nparts is added.
                        if((power*occProf[hh]/100.0) > sbpower) {
                            vt += (power*aEquip.nparts*occProf[hh]/100.0);
                         }else{
                            vt += (sbpower*aEquip.nparts);
                        }
                    }else{                                      // StandBy mode                        
                        vt += (sbpower*aEquip.nparts);               
                    }        
                }            
            }
        }else{
            // Only reached with -1 when standby power is zero; the profile then supplies both the
            // full-power hours and the on/off hours used for standby.
            if(nhours == -1) { 
                nhours = mUnit.getRecsData().getProfileHours(profile, false);
                onOffHours = mUnit.getRecsData().getProfileHours(profile, true);
            }
            // Annual Wh for the profile-hour case: full power for the on-hours and standby for the
            // rest of an 8760-hour year. Example: 2000 h at 100 W plus 6760 h at 5 W, times 2
            // parts, gives 467600 Wh.
            vt = ((nhours*power)+((8760-onOffHours)*sbpower))*aEquip.nparts;
        }
        
        // The reference case applies the equipment's power reduction factor to the annual total,
        // after either branch.
        if(aIsRef) {
            vt *= aEquip.powerReduction;
        }
        
        
        vt/=1000.0;  // Wh to kWh
        
        return vt;
    }
        
    public double getTotalVentilationConsumption() {
        return getTotalEquipmentLstConsumption(EquipmentTypeEn.VENTILATION_AVAC,false);
    }
    
    public double getTotalRefVentilationConsumption() {
        return getTotalEquipmentLstConsumption(EquipmentTypeEn.VENTILATION_AVAC,true);
    }
    
    public double getTotalPumpConsumption() {
        return getTotalEquipmentLstConsumption(EquipmentTypeEn.PUMP_AVAC,false);
    }
    
    public double getTotalRefPumpConsumption() {
        return getTotalEquipmentLstConsumption(EquipmentTypeEn.PUMP_AVAC,true);
    }

    public double getTotalDHumidificationConsumption() {
        return getTotalEquipmentLstConsumption(EquipmentTypeEn.D_HUMIFICATION,false);
    }

    public double getTotalRefDHumidificationConsumption() {
        return getTotalEquipmentLstConsumption(EquipmentTypeEn.D_HUMIFICATION,true);
    }
    
    /**
     * Adds primary energy only for equipment types that are not regulated under the unit's
     * calculation method.
     */
    public double getTotalTEquipmentResult() {
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        double res = 0;

        for (Equipment equipment : mRecsData.mEquipmentLst) {
            if (!equipment.equipType.toRegulated(calculationModelEn)) {
                res += getEquipmentResult(equipment,false);
            }
        }

        return res;
    }

    public double getTotalRefTEquipmentResult() {
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        double res = 0;

        for (Equipment equipment : mRecsData.mEquipmentLst) {
            if (!equipment.equipType.toRegulated(calculationModelEn)) {
                res += getEquipmentResult(equipment,true);
            }
        }

        return res;
    }

    /**
     * Loops over every equipment type rather than the list, so each non-regulated type's list
     * entries are summed once per type.
     */
    public double getTotalTEquipmentConsumption() {
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        double res = 0;

        for (EquipmentTypeEn etype : EquipmentTypeEn.values()) {
            if (!etype.toRegulated(calculationModelEn)) {
                res += getTotalEquipmentLstConsumption(etype,false);
            }
        }

        return res;
    }
    
    public double getErenPoolHeating(){
    	double vt = 0.0;
        int fuelc;
    	
        for(Map<String, Object> item : mPoolSystems) {
            fuelc = (Integer)item.get("fuelcode");
            // Pool systems count when their fuel code is 7 to 9 or 14 to 19, with 17 left out;
            // each map needs an Integer "fuelcode" and a Double "consumption" or the unboxing
            // fails.
            if((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19 && fuelc != 17)){
            	vt += (Double) item.get("consumption");
            }    
        }
        for(Map<String, Object> item : mErenSystems) {
        	fuelc = (Integer)item.get("fuelcode");
            // Renewable-system entries count only with fuel code 17, 1 or 13 and "erentype" 5; the
            // Integer comparison is done after unboxing.
            if((fuelc == 17 || fuelc == 1 || fuelc == 13) && ((Integer)item.get("erentype") == 5)){
            	vt += (Double) item.get("Eren");
        	}
        }
        
    	return vt;
    }
    
    public double getTotalRefTEquipmentConsumption() {
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        double res = 0;

        for (EquipmentTypeEn etype : EquipmentTypeEn.values()) {
            if (!etype.toRegulated(calculationModelEn)) {
                res += getTotalEquipmentLstConsumption(etype,true);
            }
        }

        return res;
    }
    
    private double getTotalInternalIlumWatts(boolean aIsRef) {
        double vt = 0;
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        // Only principal spaces contribute; non-principal area elements add nothing to the watt
        // total.
        for(AreaElement aelm:mUnit.getUnitSize().getAreaElements()) {
            double absPower = aelm.getAbsorbedPower(true);
            
            if(aelm.isPrincipalSpace()) {
                if(aIsRef) {
                    double ilumn = aelm.getIlluminance(); 
                     
                    // Reference lighting power comes from the space type's DPI for the calculation
                    // method, scaled by illuminance in hundreds of lux and by area. Example: 500
                    // lux, DPI 2.5, 40 m2 gives 5 x 2.5 x 40 = 500 W.
                    absPower = ((ilumn/100)*aelm.getSpaceType().toDPI(calculationModelEn))*aelm.getArea();
                    vt += absPower;
                }else{
                    vt += absPower*aelm.getHeatLoadReduction();
                }
            }
        }

        if(!aIsRef) {
            // Spot lighting in the thermal zone adds to the real case only, reduced by its
            // heat-load factor.
            vt += mUnit.getRecsData().mSpotTZLighting*mUnit.getRecsData().mSpotTZLightingHeatRed;
        }

        return vt;
    }

    // AUX function for the next ones
    public double getTotalInternalIllumBaseConsumption(boolean aIsRef) {
    	
        double vt = 0;
        UnitSize fsize = mUnit.getUnitSize();

        vt += fsize.getThermalZoneTotalYearIlluminationConsumption(aIsRef,false);
        vt += fsize.getTypeBTotalYearIlluminationConsumption(aIsRef);

        vt/=1000.0;  // Wh to kWh

        return vt;
    }
    
    public double getTotalInternalIllumConsumption() {
        return getTotalInternalIllumBaseConsumption(false);
    }
    
    public double getTotalRefInternalIllumConsumption() {
        return getTotalInternalIllumBaseConsumption(true);
    }
            
    public double getExternalIlluminationInKW_S() {

        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        // Methods strictly between eDEC_2013 and eJUL_2021 report no external lighting here; the
        // bounds themselves still compute it.
        if (calculationModelEn.toValue() > CalculationModelEn.eDEC_2013.toValue() && calculationModelEn.toValue() < CalculationModelEn.eJUL_2021.toValue()) {
            return 0;
        }

        double vt = getExternalIllumConsumptionInWatt();
        vt/= 1000.0;  // Wh to kWh

        return vt;
    }
    
    
    public double getTotalSpotIlluminationConsumptionInKW() {
        double vt = 0;
        String diTzProfile = mUnit.getRecsData().mSpotTZLightingProfileName;
        String diCzProfile = mUnit.getRecsData().mSpotCZLightingProfileName;
        double diCznhours = mUnit.getRecsData().mSpotCZLightingHours;

        // Thermal-zone spot hours always come from the profile, while the other spot entry and
        // external lighting accept fixed hours unless they are -1.
        double diTznhours = mUnit.getRecsData().getProfileHours(diTzProfile, false);


        if(diCznhours == -1)
            diCznhours = mUnit.getRecsData().getProfileHours(diCzProfile, false);

        vt += mUnit.getRecsData().mSpotTZLighting*diTznhours;
        vt += mUnit.getRecsData().mSpotCZLighting*diCznhours;

        vt/=1000.0;  // Wh to kWh

        return vt;
    }
    
    public double getTotalSpotIlluminationRefConsumptionInKW() {
        return getTotalSpotIlluminationConsumptionInKW();
    }
    
    public double getTotalTIllumBaseConsumption() {
        
        double vt = getTotalSpotIlluminationConsumptionInKW();
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        // Same method range as external lighting elsewhere: external lighting joins the total only
        // for eDEC_2013 or eJUL_2021 and later.
        if(calculationModelEn.toValue() == CalculationModelEn.eDEC_2013.toValue() || calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue() ) 
            vt += getExternalIllumConsumptionInWatt()/1000.0; 
                
        return vt;
    }
    
    public double getExternalIllumConsumptionInWatt() {        
        String exProfile = mUnit.getRecsData().mExternalLightingProfileName;        
        double exnhours = mUnit.getRecsData().mExternalLightingHours;

        // -1 means take the hours from the named profile instead of a fixed count.
        if(exnhours == -1)
            exnhours = mUnit.getRecsData().getProfileHours(exProfile, false);

        return mUnit.getRecsData().mExternalLighting*exnhours;        
    }    

    public double getTotalExternalIllumConsumption() {
        return getExternalIllumConsumptionInWatt()/1000.0;
    }
    
    public double getTotalSpotExtIllumConsumption() {
        return getTotalTIllumBaseConsumption();
    }
    
    public double getTotalRefSpotIllumConsumption() {
        return getTotalTIllumBaseConsumption();
    }
    
    public double getTotalRefExtIllumConsumption() {
        return getTotalTIllumBaseConsumption();
    } 
            
    public double getQilu_u() {
        double totalInternal = getTotalInternalIlumWatts(false);
        // Divides by the unit's useful area from getAp(true); a zero area gives an infinite or NaN
        // value instead of an exception.
        return totalInternal/mRecsData.getAp(true);
    }
    
    public double getQilu_u_ref() {
        double totalInternal = getTotalInternalIlumWatts(true);
        return totalInternal/mRecsData.getAp(true);
    }
    
    public double getQequi_u() {
        double vt = 0;

        for(Equipment equipment : mRecsData.mEquipmentLst) {
            if(equipment.inThermalZone) {
                // Uses nominal absorbed power with the reduction factor and part count, with no
                // density scaling or hours, as a per-area internal gain.
                vt += equipment.absorbedPower*equipment.powerReduction*equipment.nparts;
            }
        }

        return vt/mRecsData.getAp(true);

    }
    
    public double getHeatingSystemsPrimaryEnergyConsumption() {
        double vt = 0;
        
        for(Map<String, Object> item:mHeatingSystems) {
            // Each system map must hold a Double under "result"; a missing key fails on unboxing.
            vt += (Double)item.get("result");
        }
        
        return vt;
    }

    public double getCoolingSystemsPrimaryEnergyConsumption() {
        double vt = 0;
        
        for(Map<String, Object> item:mCoolingSystems) {
            vt += (Double)item.get("result");
        }
        
        return vt;
    }
    
    public double getHotWaterSystemsPrimaryEnergyConsumption() {
        double vt = 0;
        
        for(Map<String, Object> item:mHwSystems) {
            vt += (Double)item.get("result");
        }
        
        return vt;
    }
    
    
    public double getPoolSystemsPrimaryEnergyConsumption() {
        double vt = 0;
        
        for(Map<String, Object> item:mPoolSystems) {
            vt += (Double)item.get("result");
        }
        
        return vt;
    }
    
    public double getSystemsPrimaryEnergyConsumption() {
        double vt = 0;
        
        vt += getHeatingSystemsPrimaryEnergyConsumption();
        vt += getCoolingSystemsPrimaryEnergyConsumption();
        vt += getHotWaterSystemsPrimaryEnergyConsumption();
        vt += getPoolSystemsPrimaryEnergyConsumption();

        return vt;
    }
    
    public List<Map<String,Object>> getEnergyForms() {
        List<Map<String,Object>>energyForms = new ArrayList<>();      
        Project project = Globals.coreWorker.getActiveProject();
        double cons = getNetElectricConsumption();
        
        // One row per fuel group, added only when its consumption is positive; "fuel_id" is this
        // list's own numbering and differs from the fuel code passed to the price and consumption
        // lookups.
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(1);
            enerForm.put("combustivel","Electricidade");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",1); // FUEL ID
            energyForms.add(enerForm);
        }
        
      cons = getSystemsEnergyConsumptionForFuel(3);
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(3);
            enerForm.put("combustivel","Gas Natural");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",3);
            energyForms.add(enerForm);
        }
        
        // Codes 5 and 6 are merged into one row and priced with code 6.
        cons = getSystemsEnergyConsumptionForFuel(5); // Gas Prop
        cons += getSystemsEnergyConsumptionForFuel(6); // Gas Prop

        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(6);
            enerForm.put("combustivel","Gas Propano");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",4);
            energyForms.add(enerForm);
        }
        
        cons = getSystemsEnergyConsumptionForFuel(4);
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(4);
            enerForm.put("combustivel","Gas Butano");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",5);
            energyForms.add(enerForm);
        }
        
        cons = getSystemsEnergyConsumptionForFuel(2);
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(2);
            enerForm.put("combustivel","Gasóleo");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",6);
            energyForms.add(enerForm);
        }
        
        cons = getSystemsEnergyConsumptionForFuel(17);    //Solar
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(17);
            enerForm.put("combustivel","Solar");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",10);
            energyForms.add(enerForm);
        }
        
        cons = getSystemsEnergyConsumptionForFuel(18);    //Eolica
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(18);
            enerForm.put("combustivel","Eólica");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",11);
            energyForms.add(enerForm);
        }

        cons = getSystemsEnergyConsumptionForFuel(19);    //Hidrica
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(19);
            enerForm.put("combustivel","Hídrica");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",12);
            energyForms.add(enerForm);
        }
        
        // Codes 10, 11 and 12 are merged into one row priced with code 12.
        cons = getSystemsEnergyConsumptionForFuel(10);
        cons += getSystemsEnergyConsumptionForFuel(11);
        cons += getSystemsEnergyConsumptionForFuel(12);
         
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(12);
            enerForm.put("combustivel","Redes urbanas");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",14);
            energyForms.add(enerForm);
        }
        
        cons = getSystemsEnergyConsumptionForFuel(16);    //Biomassa gasosa
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(16);  //Biomassa gasosa
            enerForm.put("combustivel","Biomassa Gasosa");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",15);
            energyForms.add(enerForm);
        }
        
        cons = getSystemsEnergyConsumptionForFuel(15);    //Biomassa liquida
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(15);  //Biomassa liquida
            enerForm.put("combustivel","Biomassa Líquida");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",15);
            energyForms.add(enerForm);
        }

        // Codes 14, 7, 8 and 9 are merged into one row priced with code 14.
        cons = getSystemsEnergyConsumptionForFuel(14);    //Biomassa solida
        cons += getSystemsEnergyConsumptionForFuel(7);
        cons += getSystemsEnergyConsumptionForFuel(8);
        cons += getSystemsEnergyConsumptionForFuel(9);
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(14);  //Biomassa solida
            enerForm.put("combustivel","Biomassa Sólida");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",15);
            energyForms.add(enerForm);
        }
        
        cons = getHeatPumpAerothermalTotalEnergyConsumption();

        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            // Heat-pump rows carry zero cost; the price lookup result is not used.
            project.getFuelPrice(14);

            enerForm.put("combustivel","Aerotermia (Bomba de calor)");            
            enerForm.put("custo",0.0);
            enerForm.put("consumo",cons);
            enerForm.put("total", 0.0);          
            enerForm.put("price_kwh", 0.0);
            enerForm.put("fuel_id",16);

            energyForms.add(enerForm);
        }

        cons = getHeatPumpGeothermalTotalEnergyConsumption();

        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            project.getFuelPrice(14);

            enerForm.put("combustivel","Geotermia (Bomba de calor)");
            enerForm.put("custo",0.0);
            enerForm.put("consumo",cons);
            enerForm.put("total", 0.0);
            enerForm.put("price_kwh", 0.0);
            enerForm.put("fuel_id",17);

            energyForms.add(enerForm);
        }
               
        return energyForms;
    }


    public double getHeatPumpAerothermalTotalEnergyConsumption() {
        double vt = 0;

        for(Map<String, Object> item : mErenSystems) {
            // Both flags must be present as Booleans in every renewable-system map, or unboxing
            // fails.
            if((Boolean) item.get("isHeatPump") && (Boolean) item.get("isAerothermalHeatPump")) {
                vt += (Double) item.get("Eren");
            }
        }

        return vt;
    }
    
}
