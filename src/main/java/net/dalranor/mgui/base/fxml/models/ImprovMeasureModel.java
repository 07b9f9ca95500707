/*
 * Holds the editable values of one improvement measure as JavaFX properties for the UI to bind to,
 * and keeps the cost figures linked through its setters. Quantity times unit price gives total
 * cost. Main fraction energy cost minus annual energy cost gives cost reduction. Total cost
 * divided by cost reduction gives investment return. Writing the annual maintenance cost also
 * pushes it into the associated ImprovementMeasure and reads the energy cost back from it. The
 * properties are public, so setting them directly skips all of these recalculations.
 */
package net.dalranor.mgui.base.fxml.models;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.improvements.den.ImprovementAssociationMeasureEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureResumeEn;

public class ImprovMeasureModel {

    // VARIÁVEIS
    // -----------------------------------------------------------------------------------------------------------------

    public ImprovementMeasure m_associatedObject = null;
    private double m_anualManCost_back = 0.0;

    /**
     * When true, getDesignation returns a fixed label instead of the designation property.
     */
    public boolean currentSituation = false;
    public boolean isNewMeasure = false;
    public boolean isDeleted = false;

    public StringProperty designation = new SimpleStringProperty("");
    public StringProperty description = new SimpleStringProperty("");
    public DoubleProperty quantity = new SimpleDoubleProperty(1);
    public StringProperty units = new SimpleStringProperty("");
    public DoubleProperty unitPrice = new SimpleDoubleProperty(0);
    public DoubleProperty totalCost = new SimpleDoubleProperty(0);
    public DoubleProperty anualManCost = new SimpleDoubleProperty(0);
    public IntegerProperty anualEnergyCost = new SimpleIntegerProperty(0);
    public IntegerProperty costReduction = new SimpleIntegerProperty(0);
    public DoubleProperty investmentReturn = new SimpleDoubleProperty(0);
    public ObjectProperty<ImprovementAssociationMeasureEn> associatedWith = new SimpleObjectProperty<ImprovementAssociationMeasureEn>(ImprovementAssociationMeasureEn.T1);
    public ObjectProperty<ImprovementMeasureResumeEn> associatedWithSub = new SimpleObjectProperty<ImprovementMeasureResumeEn>(ImprovementMeasureResumeEn.RT1_1);
    public DoubleProperty nic = new SimpleDoubleProperty(0);
    public DoubleProperty nvc = new SimpleDoubleProperty(0);
    public DoubleProperty qa = new SimpleDoubleProperty(0);
    public DoubleProperty ntc = new SimpleDoubleProperty(0);
    public DoubleProperty nt = new SimpleDoubleProperty(0);
    public DoubleProperty iee_pr_s = new SimpleDoubleProperty(0);
    public DoubleProperty iee_ref_s = new SimpleDoubleProperty(0);
    public DoubleProperty iee_ren = new SimpleDoubleProperty(0);
    public DoubleProperty riee = new SimpleDoubleProperty(0);

    public BooleanProperty enrBen = new SimpleBooleanProperty(false);
    public BooleanProperty terBen = new SimpleBooleanProperty(false);
    public BooleanProperty acuBen = new SimpleBooleanProperty(false);
    public BooleanProperty patBen = new SimpleBooleanProperty(false);
    public BooleanProperty qaiBen = new SimpleBooleanProperty(false);
    public BooleanProperty segBen = new SimpleBooleanProperty(false);
    public BooleanProperty fimBen = new SimpleBooleanProperty(false);
    public BooleanProperty renBen = new SimpleBooleanProperty(false);
    public BooleanProperty visBen = new SimpleBooleanProperty(false);

    public StringProperty classe = new SimpleStringProperty("");
    public BooleanProperty isMeasureToConsiderInFinal = new SimpleBooleanProperty(true);
    public BooleanProperty isGlobalResultsMeasure = new SimpleBooleanProperty(false);
    public StringProperty associatedFractionName = new SimpleStringProperty("");
    /**
     * Baseline energy cost from which annual energy cost is subtracted to get cost reduction.
     */
    public IntegerProperty mainFractionEnergyCost = new SimpleIntegerProperty(0);

    // MÉTODOS
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Calculate the investment return based on the new value for the cost reduction.
     * @param val
     */
    public void setCostReduction(int val) {
        // Investment return is recomputed from the current total cost; for example, a total of
        // 1000 over a reduction of 200 gives 5.0. The division is done in double, so a reduction
        // of zero gives Infinity, or NaN if total cost is also zero, and no exception is thrown.
        costReduction.set(val);
        investmentReturn.set(totalCost.get() / val);
    }

    /**
     * Calculate the real cost reduction...
     */
    public void setMainFractionEnergyCost(int val) {
        mainFractionEnergyCost.set(val);
        // Reads the baseline back from the property just set and subtracts the stored annual
        // energy cost: a baseline of 500 and an annual cost of 300 set a reduction of 200.
        setCostReduction(mainFractionEnergyCost.get() - anualEnergyCost.get());
    }

    /**
     * Set the annual energy cost and calculate the cost reduction associated!
     */
    public void setAnualEnergyCost(int val) {
        anualEnergyCost.set(val);
        // Same subtraction as setMainFractionEnergyCost, done in int arithmetic, so an annual cost
        // above the baseline gives a negative reduction and a negative investment return.
        setCostReduction(mainFractionEnergyCost.get() - val);
    }

    public void setTotalCost(double val) {
        totalCost.set(val);
        // Divides by the cost reduction already stored; quantity 4 at unit price 250 gives a total
        // of 1000, and with a reduction of 200 the return is 5.0.
        investmentReturn.set(val / costReduction.get());
    }

    public String getDesignation() {
        // While currentSituation is set, the fixed label hides whatever designation holds;
        // setDesignation still writes the property.
        if (currentSituation) {
            return "Situação actual";
        } else {
            return designation.get();
        }
    }

    public void setDesignation(String val) {
        designation.set(val);
    }

    public void setQuantity(double val) {
        quantity.setValue(val);
        // Total cost is rebuilt from the new quantity and the stored unit price, and that in turn
        // recomputes investment return.
        setTotalCost(val * unitPrice.get());
    }

    public double getQuantity() {
        return quantity.get();
    }

    public void setUnits(String val) {
        // Writes the superscript forms of m2 and m3, so "m2" becomes "m²"; every occurrence is
        // replaced, and a null argument throws NullPointerException.
        val = val.replace("m2", "m\u00B2");
        val = val.replace("m3", "m\u00B3");
        units.set(val);
    }

    public String getUnits() {
        return units.get();
    }

    public void setUnitPrice(double val) {
        unitPrice.set(val);
        // Mirror of setQuantity: total cost becomes the new unit price times the stored quantity.
        setTotalCost(val * quantity.get());
    }

    public double getUnitPrice() {
        return unitPrice.get();
    }

    /**
     * Set the annual maintenance cost and calculate the new energy cost from the associated measure.
     * @param val
     */
    public void setAnualManCost(double val) {
        anualManCost.set(val);
        // Without an associated measure, energy cost, cost reduction and investment return keep
        // their previous values.
        if (m_associatedObject != null) {
            m_associatedObject.setAnnualManCost(val);
            // After the maintenance cost is pushed into the measure, its annual energy cost is
            // read back and passed through setAnualEnergyCost, so cost reduction and investment
            // return follow.
            setAnualEnergyCost(m_associatedObject.getAnnualEnergyCost());
        }
    }

    public double getAnualManCost() {
        return anualManCost.get();
    }

    public int getAnualEnergyCost() {
        return anualEnergyCost.get();
    }

    public void fromMeasure(ImprovementMeasure measure) {
    }

    public void applyChanges() {
    }

    public void cancelChanges() {
    }
    
}
