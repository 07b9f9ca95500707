/*
 * Exposes a solar thermal subsystem to JavaScript. Most getters forward collector, tank, pipe and
 * heat-exchanger data. Enum values are given in pairs: toString gives the code and toName gives
 * the display text. The two fraction getters find the unit through the global system. They then
 * compute the share of hot water or heating covered, using TechnicSystemData. For heating, the
 * needs come from the calculator held by Globals.coreWorker.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.calc.reh.SheetE;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicSystemData;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;

/**
 * SistemaTecnicoSolar
 * Wrapper de SistemaTecnicoSolar para javascript
 */

public class SistemaTecnicoSolarJS extends DescriptionObject {

	private SolarTSystem system = null;

	SistemaTecnicoSolarJS(SolarTSystem system)
	{
	    this.system = system;
	}

    public double getAreaColectores()
    {
        return system.getSolarCollectorArea();
    }

    @Override
    public String getDescription() {
        return system.getDescription();
    }

    public double getDiametroTuboPrimario()
    {
        return system.getPipeDiameter();
    }

    public boolean getEfectuaAQS()
    {
        return system.isMakesHotWater();
    }

    public boolean getEfectuaAquecimento()
    {
        return system.isMakesHeating();
    }

    public boolean getEfectuaAquecimentoPiscina()
    {
        return system.isMakesPool();
    }

    public double getEsolarAQS()
    {
        return system.gethWEsolar();
    }

    public double getEsolarAquecimento()
    {
        return system.getHeatingEsolar();
    }

    public double getEsolarPiscina()
    {
        return system.getPoolEsolar();
    }

    public double getEsolarReferencia()
    {
        return system.getStandardEsolar();
    }

    public int getEspessuraIsolDeposito()
    {
        return system.getTankInsulation();
    }

    public double getEspessuraIsolTuboPrimario()
    {
        return system.getSolarPipeInsulation();
    }

    public double getInclinacaoColectores()
    {
        return system.getSolarCollectorInclination();
    }

    public String getLocalInstalacaoDeposito()
    {
        return system.getTankInstallationSite();
    }

    public int getNumeroDepositos()
    {
        return system.getTankNumber();
    }

    public double getOrientacaoColectores()
    {
        return system.getSolarCollectorOrientation();
    }

    public double getPercentagemAntiCongelante()
    {
        return system.getAntifreezePercent();
    }

    /**
     * Enum code; getPosicaoDepositoTxt returns the readable name of the same value.
     */
    public String getPosicaoDeposito()
    {
        return system.getTankPosition().toString();
    }

    public String getPosicaoDepositoTxt()
    {
        return system.getTankPosition().toName();
    }

    public boolean getPossuiDeposito()
    {
        return system.isHasStorageTank();
    }

    public boolean getPossuiPermutador()
    {
        return system.isHasHeatExchanger();
    }

    public double getRendimentoPermutadorCalor()
    {
        return system.getHeatExchangerPerformance();
    }

    public String getSombreamentos()
    {
        return system.getHorizonShading();
    }

    public String getTipoColectores()
    {
        return system.getSolarCollectorType().toString();
    }

    public String getTipoColectoresTxt()
    {
        return system.getSolarCollectorType().toName();
    }

    public String getTipoDeposito()
    {
        return system.getTankType().toString();
    }

    public String getTipoDepositoTxt()
    {
        return system.getTankType().toName();
    }

    public String getTipoPermutadorCalor()
    {
        return system.getHeatExchangerType().toString();
    }

    public String getTipoPermutadorCalorTxt()
    {
        return system.getHeatExchangerType().toName();
    }

    public String getTipoSistema()
    {
        return system.getSystemType().toString();
    }

    public String getTipoSistemaTxt()
    {
        return system.getSystemType().toName();
    }
    
    public String getTipoTuboPrimario()
    {
        return system.getSolarPipeType().toString();
    }
    
    public String getTipoTuboPrimarioTxt()
    {
        return system.getSolarPipeType().toName();
    }

    public double getVolumeTotalDepositos()
    {
        return system.getTankTotalVolume();
    }

    /**
     * The unit comes from the global system, not from this solar subsystem, and is passed with
     * both boolean options set to true.
     */
    public double getParcelaAQS()
    {
        TechnicalSystem msystem = system.getGlobalSys();
        Unit unit = msystem.getUnit();

        double faqs = TechnicSystemData.getHotWaterFractionForSystem(system, unit, true, true);

        return faqs;
    }

    public double getParcelaAquecimento()
    {
        // Shared project calculator; its stored results supply the heating needs used below.
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;

        TechnicalSystem msystem = system.getGlobalSys();
        Unit unit = msystem.getUnit();
        boolean isRecs = false;

        // An ESSC unit takes the Recs path; every other unit type uses sheet E.
        if (unit.getUnitType() == UnitTypeEn.ESSC)
            isRecs = true;

        double nic = 0;
        double ap = unit.getArea();
        if (isRecs)
        {
            // The Recs area replaces the unit area, and needs are normalised per area: e.g. 5000 /
            // 100 = 50.
            ap = unit.getRecsData().getAp(true); 
            BaseCalculations bcalc = calculator.getRecsResults();
            nic = bcalc.getHeatingNecc()/ap;
        }
        else
        {
            SheetE sheete = calculator.getSheetE();
            // For non-Recs units, nic is read per area directly from sheet E.
            nic = sheete.getNic(true);
        }

        // The nic value from whichever branch ran feeds the heating fraction, and the two trailing
        // arguments are passed as null.
        double fheat = TechnicSystemData.getHeatingFractionForSystem(system, unit, nic, true, null, null);

        return fheat;
    }
}
