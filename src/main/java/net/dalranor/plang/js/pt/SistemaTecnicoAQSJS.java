/*
 * Presents one hot water system's data and results through getters that read the wrapped
 * CHotWaterTSystem, its global TechnicalSystem and that system's unit. Most getters forward
 * directly. The equipment name is looked up in the energy system list from DataTypesDBase, and
 * reference and minimum efficiencies come from ProjectData tables keyed by system type and fuel.
 * Consumed energy is derived from the unit's yearly hot water need. The wrapped system is set once
 * by the package-private constructor and is never null-checked.
 */
package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicSystemData;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

public class SistemaTecnicoAQSJS extends DescriptionObject {
    private CHotWaterTSystem system = null;
      
    
    SistemaTecnicoAQSJS(CHotWaterTSystem system) {
        this.system = system;
    }
    
    
    public String getNome() {
        return system.m_globalSystem.getName();
    }
    
    /**
     * Returns the name of the first entry in the full energy system list whose id equals the
     * global system's type. If no entry matches, the result stays "-". If loading throws
     * EUserException, the error is reported through sendCrashError and the search runs over an
     * empty list, which also gives "-".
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
    
    @Override
    public String getDescription() {
        return system.getDescription();
    }
    
    public double getFornecimentoAQS() {
        return system.getEnergy(true);
    }
    
    public double getPercentagemAQS() {
        return system.getPercent(true);
    }
    
    public boolean getPossuiDeposito() {
        return system.hasTank();
    }
    
    public String getCombustivel() {
        return system.m_globalSystem.getFuel().name;
    }
    
    public double getPotencia() {
        return system.getPowerOutput();
    }
    
    public double getRendimento() {
        return system.getCorrectedEfficiency();
    }
    
    public double getRendimentoNominal() {
        return system.getEfficiency();
    }
    
    /**
     * Uses DMath.areEqual rather than ==, so the flag is true only when the correction moved the
     * value beyond whatever tolerance that helper applies.
     */
    public boolean getRendimentoFoiCorrigido() {
        if(DMath.areEqual(getRendimentoNominal(), getRendimento())) {
            return false;
        }
        return true;
    }
    
    public double getRendimentoReferencia() {
        TechnicalSystem msystem = system.getGlobalSys();
        double refEff = ProjectData.getHWRefYield(msystem.getSystemType(),
                msystem.getFuel());
        return refEff;
    }
    
    /**
     * Unlike the reference yield, the minimum yield also depends on the system's power output.
     */
    public double getRendimentoMinimo() {
        TechnicalSystem msystem = system.getGlobalSys();
        double minEff = ProjectData.getHWMinYield(msystem.getSystemType(),
                msystem.getFuel(), system.getPowerOutput());
        return minEff;
    }
    
    public double getEren() {
        return system.getEren();
    }
    
    public double getErenExp() {
        return system.getErenExp();
    }
    
    public double getVolumeDeposito() {
         return system.getTankVolume();
    }
    
    /**
     * Consumed energy is the system's share of the unit's yearly hot water need divided by the
     * corrected efficiency, which is taken as a percentage. For example, a share of 0.5, a need of
     * 4000 and an efficiency of 80 give 0.5 * 4000 / 80 * 100 = 2500. An efficiency of zero or
     * below returns 0 instead of dividing.
     */
    public double getEnergiaConsumida() {
        Unit unit = system.getGlobalSys().getUnit();
        double faqs = TechnicSystemData.getHotWaterFractionForSystem(system, unit, false, true);
        double hwTotal = unit.getYearlyHotWaterEnergyNecc(false);
        double enerTotal = 0d;
        if(system.getCorrectedEfficiency() > 0d) {
            enerTotal = faqs * hwTotal / system.getCorrectedEfficiency() * 100d;
        }
        return enerTotal;
    }
    
    
    /**
     * Makes the same fraction call as getParcelaNecessidades and getEnergiaConsumida, except that
     * the third argument is true here, so this getter and those can return different values for
     * the same system.
     */
    public double getFraccaoAQS() {
        Unit unit = system.getGlobalSys().getUnit();
        double faqs = TechnicSystemData.getHotWaterFractionForSystem(system, unit, true, true);
        return faqs;
    }
    
    public int getEspessuraIsolTubo() {
        return system.getCalculationPipeInsulation();
    }
    
    public double getParcelaNecessidades() {
        Unit unit = system.getGlobalSys().getUnit();
        double faqs = TechnicSystemData.getHotWaterFractionForSystem(system, unit, false, true);
        return faqs;
    }
    
    public double getQPRSolucao() {
        return system.getQprsol();
    }
    
    public double getQPRMaximo() {
        return TechnicSystemData.getQprLimit(system);
    }
    
}
