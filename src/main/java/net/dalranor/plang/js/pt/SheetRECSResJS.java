/*
 * Exposes the results of a BaseCalculations run through read-only getters. Each getter forwards
 * directly to the calculation object, to its unit or to its mFc field, with no caching or
 * arithmetic of its own, so every call reads the value held there at that moment. The single field
 * is set once by the package-private constructor, so only classes in this package can create
 * instances. The results cover needs and consumptions per end use with their reference
 * counterparts, consumption by energy source, indicators, the class derived from R, and lists of
 * envelope element data.
 */
package net.dalranor.plang.js.pt;

import java.util.List;
import java.util.Map;

import net.dalranor.mproj.project.calc.recs.BaseCalculations;

public class SheetRECSResJS {
    /**
     * Calculation object that every getter reads from. It is not checked for null, so a null
     * passed to the constructor shows up as a NullPointerException on the first getter call rather
     * than at construction.
     */
    private BaseCalculations mRecsCalc;
    
    SheetRECSResJS(BaseCalculations recs_calc) {
        mRecsCalc = recs_calc;
    }
    
    public double getNecessidadeTotalAquecimento() {
        return mRecsCalc.getHeatingNecc();
    }
    public double getNecessidadeTotalArrefecimento() {
        return mRecsCalc.getCoolingNecc();
    }
    
    public double getNecessidadeTotalAQS() {
        return mRecsCalc.getHWSNecc();
    }

    /**
     * Unlike the other needs, the pool value is read from the unit returned by the calculation's
     * getUnit, not from a getter on the calculation itself.
     */
    public double getNecessidadeTotalAPiscina() {
        return mRecsCalc.getUnit().getPoolHotWaterEnergy();
    }

    
    public double getNecessidadeTotalAquecimentoRef() {
        return mRecsCalc.getRefHeatingNecc();
    }
    public double getNecessidadeTotalArrefecimentoRef() {
        return mRecsCalc.getRefCoolingNecc();
    }
    
    public double getNecessidadeTotalAQSRef() {
        return mRecsCalc.getHWSNecc();
    }

    public double getNecessidadeTotalAPiscinaRef() {
        return mRecsCalc.getUnit().getPoolHotWaterEnergy();
    }

    
    public double getConsumoTotalAquecimento() {
        return mRecsCalc.getTotalHeatingConsumption();
    }
    
    public double getConsumoTotalAquecimentoRef() {
        return mRecsCalc.getTotalRefHeatingConsumption();
    }
    
    public double getConsumoTotalArrefecimento() {
        return mRecsCalc.getTotalCoolingConsumption();
    }
    
    public double getConsumoTotalArrefecimentoRef() {
        return mRecsCalc.getTotalRefCoolingConsumption();
    }
    
    public double getConsumoTotalAQS() {
        return mRecsCalc.getTotalHWSConsumption();
    }
    
    public double getConsumoTotalAQSRef() {
        return mRecsCalc.getTotalRefHWSConsumption();
    }
    
    public double getConsumoTotalAPiscina() {
        return mRecsCalc.getTotalPoolConsumption();
    }
    
    public double getConsumoTotalAPiscinaRef() {
        return mRecsCalc.getTotalRefPoolConsumption();
    }
    
    public double getConsumoTotalVentilacao() {
        return mRecsCalc.getTotalVentilationConsumption();
    }
    
    public double getConsumoTotalVentilacaoRef() {
        return mRecsCalc.getTotalRefVentilationConsumption();
    }
    
    public double getConsumoTotalBombagem() {
        return mRecsCalc.getTotalPumpConsumption();
    }
    
    public double getConsumoTotalBombagemRef() {
        return mRecsCalc.getTotalRefPumpConsumption();
    }
    
    public double getConsumoTotalHumDesumidificacao() {
        return mRecsCalc.getTotalDHumidificationConsumption();
    }
    
    public double getConsumoTotalHumDesumidificacaoRef() {
        return mRecsCalc.getTotalRefDHumidificationConsumption();
    }
    
    public double getConsumoTotalIluminacaoInterior() {
        return mRecsCalc.getTotalInternalIllumConsumption();
    }
    
    public double getConsumoTotalIluminacaoInteriorRef() {
        return mRecsCalc.getTotalRefInternalIllumConsumption();
    }
    
    public double getConsumoTotalIluminacaoExterior() {
        return mRecsCalc.getTotalExternalIllumConsumption();
    }
    
    public double getConsumoTotalSpotDedicada() {
        return mRecsCalc.getTotalSpotIlluminationConsumptionInKW();
    }
    
    public double getConsumoTotalIluminacaoExteriorRef() {
        return mRecsCalc.getTotalExternalIllumConsumption();
    }
    
    public double getConsumoTotalSpotDedicadaRef() {
        return mRecsCalc.getTotalSpotIlluminationRefConsumptionInKW();
    }
    
    
    public double getConsumoTotalEquipamentos() {
        return mRecsCalc.getTotalTEquipmentConsumption();
    }
    
    public double getConsumoTotalEquipamentosRef() {
        return mRecsCalc.getTotalRefTEquipmentConsumption();
    }
    
    
    /**
     * The next five getters split consumption by energy source (grid electricity, fossil fuels,
     * solar thermal, photovoltaic and other renewables), each read as a single value from the
     * calculation object.
     */
    public double getConsumoElectricidadeRede() {
        return mRecsCalc.getNetElectricConsumption();
    }
    
    public double getConsumoCombustiveisFosseis() {
        return mRecsCalc.getFossilFuelConsumption();
    }
    
    public double getConsumoSolarTermico() {
        return mRecsCalc.getThermalSolarConsumption();
    }
    
    public double getConsumoSolarFotovoltaico() {
        return mRecsCalc.getSolarElectricConsumption();
    }
    
    public double getConsumoOutrasRenovaveis() {
        return mRecsCalc.getOtherRenEnerConsumption();
    }
    
    
    public double getQilu_u() {
        return mRecsCalc.getQilu_u();
    }
    
    public double getQilu_u_ref() {
        return mRecsCalc.getQilu_u_ref();
    }
    
    public double getQequi_u() {
        return mRecsCalc.getQequi_u();
    }
    
    public double getQequi_u_ref() {
        return mRecsCalc.getQequi_u();
    }
    
    
    public double getIEEs() {
        return mRecsCalc.getIEEs();
    }
    
    public double getIEEs_ref() {
        return mRecsCalc.getIEEsref();
    }

    public double getIEEt() {
        return mRecsCalc.getIEEt();
    }
    
    public double getIEEt_ref() {
        return mRecsCalc.getIEEtref();
    }
    
    
    public double getIEEren() {
        return mRecsCalc.getIEEren();
    }
    
    public double getIEE() {
        return mRecsCalc.getIEE();
    }
    
    public double getIEE_ref() {
        return mRecsCalc.getIEEref();
    }
    
    /**
     * R is returned raw here and also feeds getClasse, so both read the same calculation value at
     * the time of the call.
     */
    public double getR() {
        return mRecsCalc.getR();
    }
    
    
    /**
     * The class is not stored on the calculation object. Each call recomputes it by passing the
     * current R to the static BaseCalculations.getClasse, so any change in R changes the class
     * returned.
     */
    public String getClasse() {
        return BaseCalculations.getClasse(mRecsCalc.getR());
    }
    
    
    /**
     * Each Dados getter reads the public mFc field of the calculation object directly and returns
     * the list that mFc gives. These methods make no copy, so callers get the same List of
     * property maps that mFc produced.
     */
    public List<Map<String, Object>> getDadosParedesExt() {
        return mRecsCalc.mFc.getExternalWalls();
    }
    
    public List<Map<String, Object>> getDadosCoberturasExt() {
        return mRecsCalc.mFc.getExternalRoofs();
    }
    
    public List<Map<String, Object>> getDadosPavimentosExt() {
        return mRecsCalc.mFc.getExternalFloors();
    }
    
    public List<Map<String, Object>> getDadosParedesInt() {
        return mRecsCalc.mFc.getInternalWalls();
    }

    public List<Map<String, Object>> getDadosCoberturasInt() {
        return mRecsCalc.mFc.getInternalRoofs();
    }
    
    public List<Map<String, Object>> getDadosPavimentosInt() {
        return mRecsCalc.mFc.getInternalFloors();
    }
    
    public List<Map<String, Object>> getDadosParedesEdfViz() {
        return mRecsCalc.mFc.getInternalWallsWithNBuild();
    }

    public List<Map<String, Object>> getDadosCoberturasEdfViz() {
        return mRecsCalc.mFc.getInternalRoofsWithNBuild();
    }
    
    public List<Map<String, Object>> getDadosPavimentosEdfViz() {
        return mRecsCalc.mFc.getInternalFloorsWithNBuild();
    }
    
    public List<Map<String, Object>> getDadosParedesSolo() {
        return mRecsCalc.mFc.getWithSoilWalls();
    }
    
    public List<Map<String, Object>> getDadosPavimentosEntSolo() {
        return mRecsCalc.mFc.getWithSoilUnderFloors();
    }
    
    public List<Map<String, Object>> getDadosPavimentosSolo() {
        return mRecsCalc.mFc.getWithSoilUpperFloors();
    }
    
    public List<Map<String, Object>> getDadosPTLExt() {
        return mRecsCalc.mFc.getExternalLTBs();
    }
    
    public List<Map<String, Object>> getDadosPTLInt() {
        return mRecsCalc.mFc.getInternalLTB();
    }
    
    public List<Map<String, Object>> getDadosJanelasExt() {
        return mRecsCalc.mFc.getExternalWindows();
    }
    
    public List<Map<String, Object>> getDadosJanelasInt() {
        return mRecsCalc.mFc.getInternalWindows();
    }
    
    
    /**
     * The energy forms are passed through as the List of maps the calculation object returns, with
     * no filtering or copying here.
     */
    public List<Map<String, Object>> getFormasEnergia() {
        return mRecsCalc.getEnergyForms();
    }
    
    public double getErenAquecimento() {
        return mRecsCalc.getErenHeating();
    }
    
    public double getErenArrefecimento() {
        return mRecsCalc.getErenCooling();
    }
    
    public double getErenAQS() {
        return mRecsCalc.getErenHws();
    }
    
    public double getErenIluminacao() {
        return mRecsCalc.getErenIlumination();
    }
    
    public double getTotalCO2() {
        return mRecsCalc.getTotalCO2();
    }
    
    
    /**
     * The exported renewable value comes from the total getter on the calculation object, not from
     * a sum of the per-use Eren getters above.
     */
    public double getErenExp() {
        return mRecsCalc.getTotalErenExp();
    }
    
    
    /**
     * Unwraps the equipment wrapper to its base object before asking the calculation for its
     * consumption. A null argument throws a NullPointerException at getBaseObject. The second
     * argument is false, and no method in this class passes true.
     */
    public double consumoEquipamento(EquipamentoJS equipamento) {
        return mRecsCalc.getEquipmentConsumption(equipamento.getBaseObject(), false);
    }
}
