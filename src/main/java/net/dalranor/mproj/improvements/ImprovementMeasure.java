/*
 * Holds one improvement measure: its cost inputs (quantity with unit price, or a fixed total),
 * benefit flags, and the energy results copied from a calculation run on a virtual fraction of the
 * active project. createResults looks that fraction up by mVirtualFractionId. It runs either the
 * RECS sheets or the REH sheets, depending on the fraction's unit type, and stores the results in
 * fields. It then derives the annual energy cost and clears mNeedCalculationUpdate.
 * getMeasureCost, getAnnualEnergyCostRed and getInvestmentReturn combine the stored cost with
 * mMainFractionEnergyCost and the associated unit's maintenance to give the savings and the
 * payback.
 */
package net.dalranor.mproj.improvements;

import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.improvements.den.ImprovementAssociationMeasureEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureResumeEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.calc.reh.SheetA;
import net.dalranor.mproj.project.calc.reh.SheetB;
import net.dalranor.mproj.project.calc.reh.SheetG;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.utils.DMath;

public class ImprovementMeasure extends DescriptionObject implements Cloneable {
    private String mDescriptionResume = "";
    private ImprovementAssociationMeasureEn mAssociatedWith = ImprovementAssociationMeasureEn.T1;
    /**
     * Field initializers run in order before the constructor body, so mAssociatedWith is already
     * T1 here. The default sub-association is the first entry of T1's list, and the constructor
     * turns it into the default unit text.
     */
    private ImprovementMeasureResumeEn mAssociatedWithSub = ImprovementMeasureResumeEn.getList(mAssociatedWith, false).get(0);
    private String mDesignation = "";
    private String mNotes = "";
    private double mQuant = 0;
    private String mUnit = "";
    private double mUnitPrice = 0;
    private String mTotalPriceFormula = "";
    /**
     * Any value above zero counts as a fixed total and switches getMeasureCost and getUnitPrice to
     * total mode. Zero or a negative value leaves the unit price × quantity path in use.
     */
    private double mTotalPrice = -1.0; // -1 = not set, cost is computed from the unit price
    private double mAnnualMaintenanceCost = 0;
    private double mMainFractionAnnualManCost = 0.0;
    private int mMainFractionEnergyCost = 0;
    public boolean mIsMeasureCostAutomatic = true;
    public boolean mIsMeasureMaintenanceCostAutomatic = true;
    private double mNic = 0.0; // variable used by REH
    private double mNvc = 0.0; // variable used by REH
    private double mQa = 0.0; // variable used by REH
    private double mNtc = 0.0; // variable used by REH
    private double mNt = 0.0;
    private double mHt = 0.0; // used for REH
    private double mIEEpr = 0.0;
    private double mIEEprS = 0.0;
    private double mIEEprT = 0.0;
    private double mIEEref = 0.0;
    private double mIEErefS = 0.0;
    private double mIEErefT = 0.0;
    private double mIEEren = 0.0;
    private double mCo2 = 0;
    /**
     * Recomputed on every createResults that finds its fraction: true only when the chosen
     * calculation reports exported electricity production above zero.
     */
    public boolean m_existsExportElectricity = false;

    // values for pi
    private double heatingRefPerformanceValue = 0.0;
    private double heatingPerformanceValue = 0.0;
    private double heatingPerformanceErenFactor = 0.0;
    private double coolingRefPerformanceValue = 0.0;
    private double coolingPerformanceValue = 0.0;
    private double coolingPerformanceErenFactor = 0.0;
    private double hwRefPerformanceValue = 0.0;
    private double hwPerformanceValue = 0.0;
    private double hwPerformanceErenFactor = 0.0;

    // values per floor area after the improvement
    public double m_aquecimentoValRef = 0.0; // Valor de referência do aquecimento.
    public double m_aquecimentoValEdif = 0.0; // Valor aquecimento do edifício após melhoria.
    public double m_aquecimentoRenovavel = 0.0; // Valor das renováveis do aquecimento (kW/m2.ano) após melhoria.

    public double m_arrefecimentoValRef = 0.0;
    public double m_arrefecimentoValEdif = 0.0;
    public double m_arrefecimentoRenovavel = 0.0;

    public double m_aQSValRef = 0.0;
    public double m_aQSValEdif = 0.0;
    public double m_aQSRenovavel = 0.0;

    public double m_iluminacaoValRef = 0.0;
    public double mIluminacaoValEdif = 0.0;
    public double mIluminacaoRenovavel = 0.0;

    public double mOutrosValEdif = 0.0;
    public double mOutrosRenovavel = 0.0;

    // values for totals
    public double mTotalEnergyConsumption = 0.0;
    public double mUsefulEnergyNecessities = 0.0;

    // classe energetica
    private String mClasse = "";

    private boolean mIsMeasureToConsiderInFinal = true; // if should be considered in the final results.
    /**
     * Must name a fraction of the active project. With -1 or an unknown id, createResults and
     * updateAnnualEnergyCost find no fraction and compute nothing.
     */
    private int mVirtualFractionId = -1; // id of the virtual fraction used for the calculations
    /**
     * Whole currency units: updateAnnualEnergyCost rounds the energy cost plus maintenance and
     * casts the result to int.
     */
    private int mAnnualEnergyCost = 0;
    private boolean mIsGlobalResultsMeasure = false; // true for measure that represents global project results measure model (is a virtual measure)
    private boolean mIsAutomaticGlobalResultsMeasure = false; // for the global measure, if it is or not automatically generated.

    /**
     * getAnnualEnergyCostRed dereferences this without a check, so it must be set before savings
     * or payback are asked for. A null value only disables the cooling default-system option in
     * updateAnnualEnergyCost.
     */
    public Unit mUnitAssociated = null; // unit this measure applies to (maintenance cost and cooling default system flag).

    // project criterias associated from this measure.
    private boolean enrBen = false;
    private boolean terBen = false;
    private boolean acuBen = false;
    private boolean patBen = false;
    private boolean qaiBen = false;
    private boolean segBen = false;
    private boolean fimBen = false;
    private boolean renBen = false;
    private boolean visBen = false;

    /**
     * Stays null until a RECS run stores the calculator's list. REH runs do not touch it.
     */
    private List<Map<String, Object>> mEnergyForms = null;

    /**
     * Starts true, so a new measure reports that it needs a first calculation.
     */
    private boolean mNeedCalculationUpdate = true;

    /**
     * Derives the default unit text from the default sub-association. A later setAssociatedWithSub
     * does not update mUnit.
     */
    public ImprovementMeasure() {
        if (mAssociatedWithSub != null) {
            mUnit = mAssociatedWithSub.toUnit();
        }
    }

    /**
     * Delegates to the superclass clone. The cast assumes it returns an instance of this class, as
     * Object.clone does for a Cloneable class. Fields are copied as Object.clone copies them, so
     * mEnergyForms and mUnitAssociated would be shared with the copy.
     */
    @Override
    public ImprovementMeasure clone() throws CloneNotSupportedException {
        return (ImprovementMeasure)super.clone();
    }

    /**
     * Only ever raises the flag: when the virtual fraction's size reports a pending update, the
     * flag is latched to true. Only createResults clears it. With no active project or no such
     * fraction, the stored flag is returned unchanged.
     */
    public boolean needCalculationUpdate() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project != null) {
            Unit vunit = project.getFraction(mVirtualFractionId);
            if (vunit != null) {
                if (vunit.getUnitSize().getNeedCalculationUpdate()) {
                    mNeedCalculationUpdate = true;
                }
            }
        }
        return mNeedCalculationUpdate;
    }

    public void setMainFractionAnnualManCost(double aValue) {
        mMainFractionAnnualManCost = aValue;
    }

    public double getMainFractionAnnualManCost() {
        return mMainFractionAnnualManCost;
    }

    public void setMainFractionEnergyCost(int aValue) {
        mMainFractionEnergyCost = aValue;
    }

    public int getMainFractionEnergyCost() {
        return mMainFractionEnergyCost;
    }

    public boolean isEnrBen() {
        return enrBen;
    }

    public void setEnrBen(boolean aEnrBen) {
        this.enrBen = aEnrBen;
    }

    public boolean isTerBen() {
        return terBen;
    }

    public void setTerBen(boolean aTerBen) {
        this.terBen = aTerBen;
    }

    public boolean isAcuBen() {
        return acuBen;
    }

    public void setAcuBen(boolean aAcuBen) {
        this.acuBen = aAcuBen;
    }

    public boolean isPatBen() {
        return patBen;
    }

    public void setPatBen(boolean aPatBen) {
        this.patBen = aPatBen;
    }

    public boolean isQaiBen() {
        return qaiBen;
    }

    public void setQaiBen(boolean aQaiBen) {
        this.qaiBen = aQaiBen;
    }

    public boolean isSegBen() {
        return segBen;
    }

    public void setSegBen(boolean aSegBen) {
        this.segBen = aSegBen;
    }

    public boolean isFimBen() {
        return fimBen;
    }

    public void setFimBen(boolean fimBen) {
        this.fimBen = fimBen;
    }

    public boolean isRenBen() {
        return renBen;
    }

    public void setRenBen(boolean renBen) {
        this.renBen = renBen;
    }

    public boolean isVisBen() {
        return visBen;
    }

    public void setVisBen(boolean aVisBen) {
        this.visBen = aVisBen;
    }

    /**
     * Recomputes this measure's results from its virtual fraction in the active project. The flag
     * is cleared at the end even when no project or fraction was found. In that case every result
     * field keeps its previous value.
     */
    public void createResults() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project != null) {
            Unit vir_unit = project.getFraction(mVirtualFractionId);
            if (vir_unit != null) {
                ProjectCalculator pcalc = Globals.coreWorker.projectCalculator;
                // The unit type chooses the calculation: RECS sheets for ESSC fractions, REH
                // sheets for any other type. Each branch fills its own set of fields.
                if (vir_unit.getUnitType() == UnitTypeEn.ESSC) {
                    pcalc.createRECSSheets(vir_unit);
                    // Read after createRECSSheets, so the results belong to this fraction and not
                    // to whichever fraction was calculated last.
                    BaseCalculations calc = Globals.coreWorker.projectCalculator.getRecsResults();
                    if (calc.getExternalUseElectricalProduction() > 0.0) {
                        m_existsExportElectricity = true;
                    } else {
                        m_existsExportElectricity = false;
                    }
                    // All per-area values below divide by this area. A zero area gives infinity or
                    // NaN, as Java double division does, rather than an exception.
                    double area = vir_unit.getRecsData().getAp(true);
                    mIEEpr = calc.getIEE();
                    mIEEprS = calc.getIEEs();
                    mIEEren = calc.getIEEren();
                    mIEEprT = calc.getIEEt();
                    mIEEref = calc.getIEEref();
                    mIEErefS = calc.getIEEsref();
                    mIEErefT = calc.getIEEtref();
                    mClasse = BaseCalculations.getClasse(calc.getR());
                    mEnergyForms = calc.getEnergyForms();
                    mCo2 = calc.getTotalCO2();
                    mTotalEnergyConsumption = calc.getTotalEnergyConsumptionIncludingDefault();
                    // Useful needs are the plain sum of the heating, cooling and hot-water
                    // necessities, with no per-area division.
                    mUsefulEnergyNecessities = calc.getHeatingNecc() + calc.getCoolingNecc() + calc.getHWSNecc();
                    // VALORES ESPECIFICOS
                    m_aquecimentoValRef = calc.getTotalRefHeatingConsumption() / area;
                    m_aquecimentoValEdif = calc.getTotalHeatingConsumption() / area;
                    m_aquecimentoRenovavel = calc.getErenHeating() / area;
                    m_arrefecimentoValRef = calc.getTotalRefCoolingConsumption() / area;
                    m_arrefecimentoValEdif = calc.getTotalCoolingConsumption() / area;
                    m_arrefecimentoRenovavel = calc.getErenCooling() / area;
                    m_aQSValRef = calc.getTotalRefHWSConsumption() / area;
                    m_aQSValEdif = calc.getTotalHWSConsumption() / area;
                    m_aQSRenovavel = calc.getErenHws() / area;
                    // The external illumination consumption is added to both the reference and the
                    // building value, so it cancels out when the two are compared. Only the
                    // internal and spot terms use separate reference getters.
                    m_iluminacaoValRef = (calc.getTotalRefInternalIllumConsumption() + calc.getTotalExternalIllumConsumption() + calc.getTotalSpotIlluminationRefConsumptionInKW()) / area;
                    mIluminacaoValEdif = (calc.getTotalInternalIllumConsumption() + calc.getTotalExternalIllumConsumption() + calc.getTotalSpotIlluminationConsumptionInKW()) / area;
                    mIluminacaoRenovavel = calc.getErenIlumination() / area;
                    // There is no reference value for this group: five consumptions are summed
                    // over the area. Renewables here are the exported electricity production per
                    // area.
                    mOutrosValEdif = (calc.getTotalPoolConsumption() + calc.getTotalVentilationConsumption() + calc.getTotalPumpConsumption() + calc.getTotalDHumidificationConsumption() + calc.getTotalTEquipmentConsumption()) / area;
                    mOutrosRenovavel = calc.getErenElectricityProductionExport() / area;
                } else {
                    // The sheet getters below read what createREHSheets just built, so this call
                    // must come first.
                    pcalc.createREHSheets(vir_unit);
                    // sheet G
                    SheetG sheetg = pcalc.getSheetG();
                    SheetA sheeta = pcalc.getSheetA();
                    SheetB sheetb = pcalc.getSheetB();
                    if (sheetg.getTotalElectricityProductionErenExp() > 0.0) {
                        m_existsExportElectricity = true;
                    } else {
                        m_existsExportElectricity = false;
                    }
                    setNic(pcalc.getSheetE().getNic());
                    setNvc(pcalc.getSheetF().getNvc());
                    // The sheet's Qa is stored through setNac into mQa, which getQa returns.
                    setNac(sheetg.getQa());
                    setNtc(sheetg.getNtc());
                    setNt(sheetg.getNt());
                    setCO2(sheetg.getTotalCO2());
                    // Ht is the sum of fourteen sheet A coefficients (roofs, walls, floors, doors
                    // and the two window groups) plus sheet B's Hvei.
                    double ht = 0.0;
                    ht += sheeta.getHextRoofs();
                    ht += sheeta.getHenuRoofs();
                    ht += sheeta.getHextWalls();
                    ht += sheeta.getHenuWalls();
                    ht += sheeta.getHecsWalls();
                    ht += sheeta.getHextFTB();
                    ht += sheeta.getHenuFTBs();
                    ht += sheeta.getHextDoors();
                    ht += sheeta.getHenuDoors();
                    ht += sheeta.getHextFloors();
                    ht += sheeta.getHenuFloors();
                    ht += sheeta.getHecsFloors();
                    ht += sheeta.getExternalWindowElementsTotalUA(); // windows
                    ht += sheeta.getInternalWindowElementsTotalUA(); // windows
                    ht += sheetb.getHvei();
                    setHt(ht);
                    // pi
                    setHeatingRefPerformanceValue(pcalc.getSheetG().getHeatingRefPerformanceValue());
                    setHeatingPerformanceValue(pcalc.getSheetG().getHeatingPerformanceValue());
                    setHeatingPerformanceErenFactor(pcalc.getSheetG().getHeatingPerformanceErenFactor());
                    setCoolingRefPerformanceValue(pcalc.getSheetG().getCoolingRefPerformanceValue());
                    setCoolingPerformanceValue(pcalc.getSheetG().getCoolingPerformanceValue());
                    setCoolingPerformanceErenFactor(pcalc.getSheetG().getCoolingPerformanceErenFactor());
                    setHwRefPerformanceValue(pcalc.getSheetG().getHWRefPerformanceValue());
                    setHwPerformanceValue(pcalc.getSheetG().getHWPerformanceValue());
                    setHwPerformanceErenFactor(pcalc.getSheetG().getHWPerformanceErenFactor());
                }
                // Runs only when the fraction was found, after all result fields above have been
                // refreshed. Without a fraction, mAnnualEnergyCost keeps its old value.
                updateAnnualEnergyCost();
            }
        }

        mNeedCalculationUpdate = false;
    }

    public List<Map<String, Object>> getEnergyForms() { return mEnergyForms; }

    public double getIEEprS() { return mIEEprS; }

    public double getIEEpr() {
        return mIEEpr;
    }

    public double getIEEprT() { return mIEEprT; }

    public double getIEEref() {
        return mIEEref;
    }

    public double getIEErefT() { return mIEErefT; }

    public double getIEErefS() {
        return mIEErefS;
    }

    public double getIEEren() {
        return mIEEren;
    }

    public String getClasse() { return mClasse; }

    public void setClasse(String aClasse) {
        mClasse = aClasse;
    }

    public double getHeatingRefPerformanceValue() {
        return heatingRefPerformanceValue;
    }

    public void setHeatingRefPerformanceValue(double _heatingRefPerformanceValue) {
        heatingRefPerformanceValue = _heatingRefPerformanceValue;
    }

    public double getHeatingPerformanceValue() {
        return heatingPerformanceValue;
    }

    public void setHeatingPerformanceValue(double _heatingPerformanceValue) {
        heatingPerformanceValue = _heatingPerformanceValue;
    }

    public double getHeatingPerformanceErenFactor() {
        return heatingPerformanceErenFactor;
    }

    public void setHeatingPerformanceErenFactor(double _heatingPerformanceErenFactor) {
        heatingPerformanceErenFactor = _heatingPerformanceErenFactor;
    }

    public double getCoolingRefPerformanceValue() { return coolingRefPerformanceValue; }
    public void setCoolingRefPerformanceValue(double _coolingRefPerformanceValue) { coolingRefPerformanceValue = _coolingRefPerformanceValue; }
    public double getCoolingPerformanceValue() {
        return coolingPerformanceValue;
    }
    public void setCoolingPerformanceValue(double coolingPerformanceValue) {
        this.coolingPerformanceValue = coolingPerformanceValue;
    }
    public double getCoolingPerformanceErenFactor() {
        return coolingPerformanceErenFactor;
    }
    public void setCoolingPerformanceErenFactor(double coolingPerformanceErenFactor) {
        this.coolingPerformanceErenFactor = coolingPerformanceErenFactor;
    }
    public double getHwRefPerformanceValue() {
        return hwRefPerformanceValue;
    }
    public void setHwRefPerformanceValue(double hwRefPerformanceValue) {
        this.hwRefPerformanceValue = hwRefPerformanceValue;
    }
    public double getHwPerformanceValue() {
        return hwPerformanceValue;
    }
    public void setHwPerformanceValue(double hwPerformanceValue) {
        this.hwPerformanceValue = hwPerformanceValue;
    }
    public double getHwPerformanceErenFactor() {
        return hwPerformanceErenFactor;
    }
    public void setHwPerformanceErenFactor(double hwPerformanceErenFactor) {
        this.hwPerformanceErenFactor = hwPerformanceErenFactor;
    }

    public ImprovementMeasureResumeEn getAssociatedWithSub() {
        return mAssociatedWithSub;
    }

    public void setAssociatedWithSub(ImprovementMeasureResumeEn associatedWithSub) {
        mAssociatedWithSub = associatedWithSub;
    }

    public String getDescriptionResume() {
        return mDescriptionResume;
    }

    public void setDescriptionResume(String descriptionResume) {
        mDescriptionResume = descriptionResume;
    }

    public ImprovementAssociationMeasureEn getAssociatedWith() {
        return mAssociatedWith;
    }

    public void setAssociatedWith(ImprovementAssociationMeasureEn associatedWith) {
        mAssociatedWith = associatedWith;
    }

    public String getDesignation() {
        return mDesignation;
    }

    public void setDesignation(String designation) { mDesignation = designation; }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String notes) { mNotes = notes; }

    public double getQuant() {
        return mQuant;
    }

    public void setQuant(double quant) { mQuant = quant; }

    public String getUnit() {
        return mUnit;
    }

    public void setUnit(String unit) { mUnit = unit; }

    /**
     * In total mode, the unit price is derived. For example, a total of 1500 with quantity 3 gives
     * 500. A quantity of zero or less gives 0 instead of dividing.
     */
    public double getUnitPrice() {
        if (mTotalPrice > 0.0) {
            if (mQuant > 0.0)
                return mTotalPrice / mQuant;
            else
                return 0.0;
        }
        return mUnitPrice;
    }

    /**
     * Resets the total to -1, so setting a unit price always returns the measure to unit price ×
     * quantity mode.
     */
    public void setUnitPrice(double _unitPrice) {
        mUnitPrice = _unitPrice;
        mTotalPrice = -1.0;
    }

    public double getAnnualMaintenanceCost() {
        return mAnnualMaintenanceCost;
    }

    public void setAnnualManCost(double _annualManCost) {
        mAnnualMaintenanceCost = _annualManCost;
    }

    public void setNic(double nic) {mNic = nic;}

    public void setNvc(double nvc) {mNvc = nvc;}

    /**
     * Despite the name, the value is stored in mQa and read back through getQa.
     */
    public void setNac(double nac) {mQa = nac;}

    public void setNtc(double ntc) {mNtc = ntc;}

    public boolean isMeasureToConsiderInFinal() {
        return mIsMeasureToConsiderInFinal;
    }

    public void setMeasureToConsiderInFinal(boolean _isMeasureToConsiderInFinal) { mIsMeasureToConsiderInFinal = _isMeasureToConsiderInFinal; }

    public int getVirtualFractionId() { return mVirtualFractionId; }

    public void setVirtualFractionId(int aVirtualFractionId) {
        mVirtualFractionId = aVirtualFractionId;
    }

    public boolean isGlobalResultsMeasure() {
        return mIsGlobalResultsMeasure;
    }

    public void setGlobalResultsMeasure(boolean aIsGlobalResultsMeasure) {
        mIsGlobalResultsMeasure = aIsGlobalResultsMeasure;
    }

    public boolean isAutomaticGlobalResultsMeasure() { return mIsAutomaticGlobalResultsMeasure; }

    public void setAutomaticGlobalResultsMeasure(boolean value) {
        mIsAutomaticGlobalResultsMeasure = value;
    }

    public Unit getUnitAssociated() {
        return mUnitAssociated;
    }

    public void setUnitAssociated(Unit aUnitAssociated) {
        mUnitAssociated = aUnitAssociated;
    }

    /**
     * A positive fixed total is returned as is. Otherwise unit price × quantity is rounded to a
     * multiple of 10 by dividing by 10, rounding with roundf at zero decimals, and multiplying
     * back. For example, 12.5 × 37 = 462.5 gives 46.25, then 46, then 460.
     */
    public double getMeasureCost() {
        if (mTotalPrice > 0.0) {
            return mTotalPrice;
        }
        double value = mUnitPrice * mQuant;
        value /= 10.0;
        value = DMath.roundf(value, 0);
        value *= 10.0;
        return value;
    }

    /**
     * Storing zero or a negative value makes measureCostByTotal false, so the cost falls back to
     * unit price × quantity.
     */
    public void setMeasureCost(double value) {
        mTotalPrice = value;
    }

    public boolean measureCostByTotal() {
        return mTotalPrice > 0.0;
    }

    public double getNic() { return mNic; }

    public double getNvc() {
        return mNvc;
    }

    public double getNtc() {
        return mNtc;
    }

    public double getQa() {
        return mQa;
    }

    public int getAnnualEnergyCost() { return mAnnualEnergyCost; }

    /**
     * The energy cost comes from ProjectData for the virtual fraction, with the cooling
     * default-system option taken from the associated unit's CONSIDER_DEF_SYSTEM_COOLING variable
     * (default false). Maintenance is added only when the fraction exists. With no project or
     * fraction, the stored cost becomes 0.
     */
    private void updateAnnualEnergyCost() {
        double maintenanceCost = this.getAnnualMaintenanceCost();
        double annual_energy_cost = 0.0;

        Project project = Globals.coreWorker.getActiveProject();
        if (project != null) {
            Unit unit = project.getFraction(mVirtualFractionId);

            boolean considerCoolingDefCost = false;

            // A null associated unit simply leaves the cooling default-system option off.
            if ((mUnitAssociated != null)) {
                if (mUnitAssociated.getBoolVar("CONSIDER_DEF_SYSTEM_COOLING", false)) {
                    considerCoolingDefCost = true;
                }
            }

            if (unit != null) {
                annual_energy_cost = ProjectData.getEnergyCostForFraction(this, unit, false, considerCoolingDefCost);
                annual_energy_cost += maintenanceCost;
            }
        }

        mAnnualEnergyCost = (int)DMath.roundf(annual_energy_cost, 0);
    }

    /**
     * Savings are the main fraction's energy cost plus the associated unit's current maintenance,
     * minus this measure's annual cost, rounded to a multiple of 10. For example, 1200 + 53 − 980
     * = 273 gives 27.3, then 27, then 270. The result is negative when the measure costs more per
     * year.
     */
    public double getAnnualEnergyCostRed() {
        double frac_ener_cost = (double)mMainFractionEnergyCost;
        frac_ener_cost += mUnitAssociated.getCurrentAnnualMaintenance();
        double my_cost = (double)getAnnualEnergyCost();
        double cred = frac_ener_cost -my_cost;
        cred /= 10.0;
        return DMath.roundf(cred, 0) * 10.0;
    }

    /**
     * Payback is the measure cost divided by the savings, rounded to two decimals. For example,
     * 460 / 270 gives 1.70.
     */
    public double getInvestmentReturn() {
        double red = getAnnualEnergyCostRed();
        // Zero savings are replaced by 0.001 so the division gives a very large finite number
        // instead of infinity. Negative savings pass through and give a negative payback.
        if (red == 0.0)
            red = 0.001;
        return DMath.roundf(getMeasureCost() / red, 2);
    }

    public double getNt() { return mNt; }

    public void setNt(double nt) { mNt = nt; }

    public double getCO2() { return mCo2; }

    public void setCO2(double value) {mCo2 = value;}

    /**
     * Set by createResults from the summed sheet A and sheet B coefficients. The field keeps its
     * value when a RECS run is made.
     */
    public void setHt(double _ht) { mHt = _ht; }

    public double getHt() { return mHt; }
}
