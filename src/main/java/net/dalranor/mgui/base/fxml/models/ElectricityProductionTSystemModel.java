/*
 * Edits the renewable electricity values of one electric production system through validated text
 * properties. fromElectricProductionTSystem must be called first: it stores the system, fills each
 * field from it with a lower bound of 0, and sets upper bounds from the unit's calculated
 * consumptions. The bounds come from the REH sheets for EHSC units and from the RECS results for
 * any other unit type. mTotalEren recomputes the sum of the seven Eren fields whenever one
 * changes. toElectricProductionTSystem writes the values back, keeping the system's old value for
 * any field whose text is invalid.
 */
package net.dalranor.mgui.base.fxml.models;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableDoubleValue;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.calc.reh.SheetG;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.utils.DMath;

public class ElectricityProductionTSystemModel
{
    ElectricProductionTSystem mAssociatedObject = null;
    /**
     * True for any unit type other than EHSC. It decides which group of fields receives maximums.
     */
    public boolean mIsRECS = false;

    /**
     * Upper limits assigned in fromElectricProductionTSystem from DMath.roundf with argument 1.
     * Only the group matching mIsRECS is assigned in a call; the other keeps its previous value,
     * initially 0.
     */
    public double mMaxTypeSEren = 0.0;
    public double mMaxTypeTEren = 0.0;

    public double mMaxHwsEren = 0.0;
    public double mMaxHeatingEren = 0.0;
    public double mMaxCoolingEren = 0.0;
    public double mMaxVentilationEren = 0.0;


    /**
     * Each field keeps the typed text. getDouble returns the caller's fallback when the text does
     * not parse or lies outside the bounds set on it.
     */
    public DoubleStringProperty mTypeSEren = new DoubleStringProperty();
    public DoubleStringProperty mTypeTEren = new DoubleStringProperty();
    public DoubleStringProperty mHwsEren = new DoubleStringProperty();
    public DoubleStringProperty mHeatingEren = new DoubleStringProperty();
    public DoubleStringProperty mCoolingEren = new DoubleStringProperty();
    public DoubleStringProperty mVentilationEren = new DoubleStringProperty();
    public DoubleStringProperty mExportEren = new DoubleStringProperty();
    public DoubleStringProperty mCollectorArea = new DoubleStringProperty();
    public DoubleStringProperty mProductivity = new DoubleStringProperty();

    public BooleanProperty mHasBatteries = new SimpleBooleanProperty();

    /**
     * Invalid fields contribute 0 to the total: for example, Hws "12.5" and Heating "abc" with all
     * others 0 give 12.5. Collector area and productivity are not part of this sum.
     */
    public ObservableDoubleValue mTotalEren = Bindings.createDoubleBinding(() ->
            mTypeSEren.getDouble(0.0) + mTypeTEren.getDouble(0.0)
                    + mHwsEren.getDouble(0.0) + mHeatingEren.getDouble(0.0)
                        + mCoolingEren.getDouble(0.0) + mVentilationEren.getDouble(0.0)
                        + mExportEren.getDouble(0.0)
                    , mTypeSEren, mTypeTEren
                    , mHwsEren, mHeatingEren, mCoolingEren, mVentilationEren, mExportEren);

    public void fromElectricProductionTSystem(ElectricProductionTSystem aSystem)
    {
        mAssociatedObject = aSystem;
        // setDouble does no range check, and the bounds below are set after the values, so a
        // stored value outside a later bound is shown without being flagged until the text is set
        // again.
        mTypeSEren.setDouble(mAssociatedObject.mTypeSEren);
        mTypeSEren.setMinimum(0);
        mTypeTEren.setDouble(mAssociatedObject.mTypeTEren);
        mTypeTEren.setMinimum(0);

        mHwsEren.setDouble(mAssociatedObject.mHwsEren);
        mHwsEren.setMinimum(0);
        mHeatingEren.setDouble(mAssociatedObject.mHeatingEren);
        mHeatingEren.setMinimum(0);
        mCoolingEren.setDouble(mAssociatedObject.mCoolingEren);
        mCoolingEren.setMinimum(0);
        mVentilationEren.setDouble(mAssociatedObject.mVentilationEren);
        mVentilationEren.setMinimum(0);
        mExportEren.setDouble(mAssociatedObject.mExportEren);
        mExportEren.setMinimum(0);

        mCollectorArea.setDouble(mAssociatedObject.mCollectorsArea);
        mCollectorArea.setMinimum(0);
        mProductivity.setDouble(mAssociatedObject.mProductivity);
        mProductivity.setMinimum(0);

        mHasBatteries.setValue(mAssociatedObject.mHasBattery);

        Unit unit = aSystem.getUnit();
        //Determine if we will use the RECS or EHSC sub-configs
        if (unit.getUnitType() == UnitTypeEn.EHSC)
        {
            mIsRECS = false;
        }
        else
        {
            mIsRECS = true;
        }

        // Uses the shared calculator in Globals.coreWorker. The create*Sheets call must run before
        // the results are read, so that they reflect this unit.
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
        if (mIsRECS)
        {
            calculator.createRECSSheets(unit);
            BaseCalculations bcalc = calculator.getRecsResults();

            // Each maximum is the matching computed electric consumption, so a renewable value
            // above what the unit consumes is marked invalid with the "inferior a" message.
            mMaxTypeSEren = DMath.roundf(bcalc.getElectricConsumptionTypeS(), 1);
            mMaxTypeTEren = DMath.roundf(bcalc.getElectricConsumptionTypeT(), 1);
            mTypeSEren.setMaximum(mMaxTypeSEren);
            mTypeTEren.setMaximum(mMaxTypeTEren);
        }
        else
        {
            calculator.createREHSheets(unit);
            SheetG sheetg = calculator.getSheetG();

            mMaxHwsEren = DMath.roundf(sheetg.getElectricalConsumptionHWSUse(), 1);
            mMaxHeatingEren = DMath.roundf(sheetg.getElectricalConsumptionHeatingAirConditioningUse(), 1);
            mMaxCoolingEren = DMath.roundf(sheetg.getElectricalConsumptionCoolingAirConditioningUseNoDelta(), 1);
            mMaxVentilationEren = DMath.roundf(sheetg.getElectricalConsumptionVentilationUse(), 1);

            mHwsEren.setMaximum(mMaxHwsEren);
            mHeatingEren.setMaximum(mMaxHeatingEren);
            mCoolingEren.setMaximum(mMaxCoolingEren);
            mVentilationEren.setMaximum(mMaxVentilationEren);
        }
    }

    /**
     * Each field falls back to the system's current value when invalid; for example, heating text
     * "-5" is below the minimum 0, so the system's mHeatingEren is left unchanged. Empty text or
     * "-" parses as 0 and is saved as 0. mAssociatedObject must have been set by
     * fromElectricProductionTSystem.
     */
    public void toElectricProductionTSystem()
    {
        mAssociatedObject.mTypeSEren = mTypeSEren.getDouble(mAssociatedObject.mTypeSEren);
        mAssociatedObject.mTypeTEren = mTypeTEren.getDouble(mAssociatedObject.mTypeTEren);
        mAssociatedObject.mHwsEren = mHwsEren.getDouble(mAssociatedObject.mHwsEren);
        mAssociatedObject.mHeatingEren = mHeatingEren.getDouble(mAssociatedObject.mHeatingEren);
        mAssociatedObject.mCoolingEren = mCoolingEren.getDouble(mAssociatedObject.mCoolingEren);
        mAssociatedObject.mVentilationEren = mVentilationEren.getDouble(mAssociatedObject.mVentilationEren);
        mAssociatedObject.mExportEren = mExportEren.getDouble(mAssociatedObject.mExportEren);
        mAssociatedObject.mCollectorsArea = mCollectorArea.getDouble(mAssociatedObject.mCollectorsArea);
        mAssociatedObject.mProductivity = mProductivity.getDouble(mAssociatedObject.mProductivity);
        mAssociatedObject.mHasBattery = mHasBatteries.getValue();
    }
}
