/*
 * Presents one air conditioning system's heating and cooling data and results, reading the wrapped
 * AirConditioningTSystem, its global TechnicalSystem and that system's unit. Methods that need a
 * heating or cooling need per area first check whether the unit is of type ESSC. If it is, the
 * need is the RECS calculation's total divided by the unit's Ap; otherwise it comes from SheetE or
 * SheetF. Those results come from the shared project calculator in Globals.coreWorker, not from
 * the system, so fractions, Eren values and consumptions reflect what that calculator holds when
 * they are called.
 */
package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.calc.reh.SheetE;
import net.dalranor.mproj.project.calc.reh.SheetF;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicSystemData;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

public class SistemaTecnicoClimatizacaoJS extends DescriptionObject {
    private AirConditioningTSystem system = null;
      
    
    SistemaTecnicoClimatizacaoJS(AirConditioningTSystem system) {
        this.system = system;
    }
    
    @Override
    public String getDescription() {
        return system.getDescription();
    }
    
    /**
     * Same lookup as the hot water wrapper uses: the name of the first list entry whose id equals
     * the system type. A failed load, reported through sendCrashError, or no match leaves "-".
     */
    public String getEquipamentoTxt() {
        List<DataTypesDBase.SimpleDataType> systemsLst = new ArrayList<>();
        try {
            systemsLst = DataTypesDBase.getAllEnergySystemLst(null);
        }catch(EUserException e) {
            Globals.coreWorker.sendCrashError(e, true);
        }
        
        String equipName = "-";
        for(DataTypesDBase.SimpleDataType sdata : systemsLst) {
            if(sdata.id == system.m_globalSystem.getSystemType()) {
                equipName = sdata.name;
                break;
            }
        }
        
        return equipName;
    }
    
    /**
     * Joins the influence spaces with ", " between items and " e " before the last one. For A, B,
     * C the loop builds "A", then adds ", B" because index 1 is before the last, then " e C",
     * giving "A, B e C". One space gives just its name, and none gives an empty string. Each
     * element is cast to String, so a non-String entry throws ClassCastException.
     */
    public String getLocaisInstalacao() {
        String places = "";
        boolean first = true;
        for(int i=0; i<system.getInfluenceSpaces().size(); i++) {
            String place = (String) system.getInfluenceSpaces().get(i);
            if(system.getInfluenceSpaces().size() > 1 && !first) {
                if(i < system.getInfluenceSpaces().size() -1) {
                    places += ", ";
                }else {
                    places += " e ";
                }
            }
            places += place;
            first = false;
        }
        
        return places;
    }
    
    
    public String getCombustivel() {
        return system.m_globalSystem.getFuel().name;
    }
    
    public boolean getEfectuaAquecimento() {
        return system.isMakesHeating();
    }
    
    public boolean getEfectuaArrefecimento() {
        return system.isMakesCooling();
    }
    
    public boolean getUsaSCOP() {
        return system.isSCOP();
    }
    
    public boolean getUsaSEER() {
        return system.isSEER();
    }
    
    
    public double getPotenciaAquecimento() {
        return system.getHeatingPowerOutput();
    }
    
    public double getPotenciaArrefecimento() {
        return system.getCoolingPowerOutput();
    }
    
    public double getRendimentoAquecimento() {
        return system.getCorrectedHeatingEfficiency();
    }
    
    public double getRendimentoNominalAquecimento() {
        return system.getHeatingEfficiency();
    }
    
    /**
     * Uses DMath.areEqual, so only a difference outside that helper's tolerance counts as a
     * correction. The cooling flag below works the same way.
     */
    public boolean getRendimentoAquecimentoFoiCorrigido() {
        if(DMath.areEqual(getRendimentoAquecimento(), getRendimentoNominalAquecimento())) {
            return false;
        }
        return true;
    }
    
    public double getRendimentoArrefecimento() {
        return system.getCorrectedCoolingEfficiency();
    }
    
    public double getRendimentoNominalArrefecimento() {
        return system.getCoolingEfficiency();
    }
    
    public boolean getRendimentoArrefecimentoFoiCorrigido() {
        if(DMath.areEqual(getRendimentoArrefecimento(), getRendimentoNominalArrefecimento())) {
            return false;
        }
        return true;
    }
    
    /**
     * The minimum efficiency uses the RECS table for every unit type. The heating methods pass
     * true and the heating power output, while the cooling ones pass false and the cooling power
     * output. The reference yield below depends instead on whether the unit is ESSC.
     */
    public double getRendimentoAquecimentoMinimo() {
        TechnicalSystem msystem = system.getGlobalSys();
        double refEff = ProjectData.getRecsAirCondMinEffSystem(msystem.getSystemType(), true,
            msystem.getFuel(), system.getHeatingPowerOutput());
        return refEff;
    }
    
    /**
     * isRecs is passed so that the reference table can give different values for ESSC units and
     * for all other units.
     */
    public double getRendimentoAquecimentoReferencia() {
        TechnicalSystem msystem = system.getGlobalSys();
        boolean isRecs = false;
        Unit unit = msystem.getUnit();
        if(unit.getUnitType() == UnitTypeEn.ESSC) {
            isRecs = true;
        }
        
        double refEff = ProjectData.getAirCondRefYield(msystem.getSystemType(), true,
                msystem.getFuel(), isRecs);
        return refEff;
    }
    
    public double getRendimentoArrefecimentoMinimo() {
        TechnicalSystem msystem = system.getGlobalSys();
        double refEff = ProjectData.getRecsAirCondMinEffSystem(msystem.getSystemType(), false,
                msystem.getFuel(), system.getCoolingPowerOutput());
        return refEff;
    }
    
    public double getRendimentoArrefecimentoReferencia() {
        TechnicalSystem msystem = system.getGlobalSys();
        boolean isRecs = false;
        Unit unit = msystem.getUnit();
        if(unit.getUnitType() == UnitTypeEn.ESSC) {
            isRecs = true;
        }
        double refEff = ProjectData.getAirCondRefYield(msystem.getSystemType(), false,
                msystem.getFuel(), isRecs);
        return refEff;
    }
    
    /**
     * In the ESSC branch the need per area is the total heating need divided by Ap. Because the
     * division is in double arithmetic, an Ap of zero gives an infinite or NaN value rather than
     * an exception. The fraction here is requested with its fourth argument true, whereas
     * getConsumoAquecimento passes false.
     */
    public double getFraccaoAquecimento() {
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
        boolean isRecs = false;
        TechnicalSystem msystem = system.getGlobalSys();
        Unit unit = msystem.getUnit();
        if(unit.getUnitType() == UnitTypeEn.ESSC) {
            isRecs = true;
        }
        
        double nic = 0d;
        if(isRecs) {
            double ap = unit.getRecsData().getAp(true);
            BaseCalculations bcalc = calculator.getRecsResults();
            nic = bcalc.getHeatingNecc() / ap;
        }else {
            SheetE sheete = calculator.getSheetE();
            nic = sheete.getNic(true);
        }
        
        double fheat = TechnicSystemData.getHeatingFractionForSystem(system, unit, nic, true, 
                null, null);
        return fheat;
    }
    
    /**
     * Derives the heating need per area the same way as getFraccaoAquecimento and hands it to the
     * system's own Eren calculation.
     */
    public double getErenAquecimento() {
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
        boolean isRecs = false;
        TechnicalSystem msystem = system.getGlobalSys();
        Unit unit = msystem.getUnit();
        if(unit.getUnitType() == UnitTypeEn.ESSC) {
            isRecs = true;
        }
        
        double nic = 0d;
        if(isRecs) {
            double ap = unit.getRecsData().getAp(true);
            BaseCalculations bcalc = calculator.getRecsResults();
            nic = bcalc.getHeatingNecc() / ap;
        }else {
            SheetE sheete = calculator.getSheetE();
            nic = sheete.getNic(true);
        }
        
        return system.getHeatingEren(nic);
    }
    
    /**
     * Cooling counterpart: the cooling need per area comes from the RECS total over Ap, or from
     * SheetF's Nvc, and is passed to the system's cooling Eren.
     */
    public double getErenArrefecimento() {
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
        boolean isRecs = false;
        TechnicalSystem msystem = system.getGlobalSys();
        Unit unit = msystem.getUnit();
        if(unit.getUnitType() == UnitTypeEn.ESSC) {
            isRecs = true;
        }
        
        double nvc = 0d;
        if(isRecs) {
            double ap = unit.getRecsData().getAp(true);
            BaseCalculations bcalc = calculator.getRecsResults();
            nvc = bcalc.getCoolingNecc() / ap;
        }else {
            SheetF sheetf = calculator.getSheetF();
            nvc = sheetf.getNvc(true);
        }
        
        return system.getCoolingEren(nvc);
    }
    
    public double getFraccaoArrefecimento() {
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
        boolean isRecs = false;
        TechnicalSystem msystem = system.getGlobalSys();
        Unit unit = msystem.getUnit();
        if(unit.getUnitType() == UnitTypeEn.ESSC) {
            isRecs = true;
        }
        double nvc = 0d;
        if(isRecs) {
            double ap = unit.getRecsData().getAp(true);
            BaseCalculations bcalc = calculator.getRecsResults();
            nvc = bcalc.getCoolingNecc() / ap;
        }else {
            SheetF sheetf = calculator.getSheetF();
            nvc = sheetf.getNvc(true);
        }
        
        double fcool = TechnicSystemData.getCoolingFractionForSystem(system, unit, nvc, true, 
                null, null);
        return fcool;
    }
    
    
    /**
     * ap starts as the unit's area and is replaced by Ap only for ESSC units, so the per-area need
     * is turned back into a total over the matching area. Energy is the fraction times the need
     * per area times the area, divided by the corrected efficiency as a percentage. For example, a
     * fraction of 1, a need of 50, an area of 100 and an efficiency of 400 give 1 * 50 * 100 / 400
     * * 100 = 1250. A non-positive efficiency returns 0.
     */
    public double getConsumoAquecimento() {
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
        
        TechnicalSystem msystem = system.getGlobalSys();
        Unit unit = msystem.getUnit();
        boolean isRecs = false;
        if(unit.getUnitType() == UnitTypeEn.ESSC) {
            isRecs = true;
        }
        double nic = 0d;
        double ap = unit.getArea();
        if(isRecs) {
            ap = unit.getRecsData().getAp(true);
            BaseCalculations bcalc = calculator.getRecsResults();
            nic = bcalc.getHeatingNecc() / ap;
        }else {
            SheetE sheete = calculator.getSheetE();
            nic = sheete.getNic(true);
        }
        
        double fheat = TechnicSystemData.getHeatingFractionForSystem(system, unit, nic, false, 
                null, null);
         double enerTotal = 0d;
        if(system.getCorrectedHeatingEfficiency() > 0d) {
            enerTotal = fheat * nic * ap / system.getCorrectedHeatingEfficiency() * 100d;
        }
        
        return enerTotal;
    }
    
    public double getConsumoArrefecimento() {
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
        boolean isRecs = false;
        TechnicalSystem msystem = system.getGlobalSys();
        Unit unit = msystem.getUnit();
        if(unit.getUnitType() == UnitTypeEn.ESSC) {
            isRecs = true;
        }
        double nvc = 0d;
        double ap = unit.getArea();
        if(isRecs) {
            ap = unit.getRecsData().getAp(true);
            BaseCalculations bcalc = calculator.getRecsResults();
            nvc = bcalc.getCoolingNecc() / ap;
        }else {
            SheetF sheetf = calculator.getSheetF();
            nvc = sheetf.getNvc(true);
        }
        
        double fcool = TechnicSystemData.getCoolingFractionForSystem(system, unit, nvc, false, 
                    null, null);
        
        double enerTotal = 0d;
        if(system.getCorrectedCoolingEfficiency() > 0d) {
            enerTotal = fcool * nvc * ap / system.getCorrectedCoolingEfficiency() * 100d;
        }
        
        // Unlike the heating consumption, the cooling result is rounded to two decimals by
        // DMath.roundf before it is returned.
        enerTotal = DMath.roundf(enerTotal, 2);
        return enerTotal;
    }
    
    public double getErenExp() {
        return system.getErenExp();
    }
}
