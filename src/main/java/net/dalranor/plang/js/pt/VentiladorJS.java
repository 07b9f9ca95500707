/*
 * Script view of one EN 15242 ventilator. Each getter first checks whether the wrapped ventilator
 * is null and, if so, returns a neutral default: an empty string, 0.0 or false. Non-null values
 * come straight from the ventilator's public fields, with the direction reported as a Portuguese
 * word.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.ventilation.VentilationEN15242;

public class VentiladorJS extends DescriptionObject {

    private VentilationEN15242.Ventilator ventilator = null;

    VentiladorJS(VentilationEN15242.Ventilator ventilator) {
        this.ventilator = ventilator;
    }

    /**
     * "Extração" when mIsExtraction is set, "Insuflação" otherwise, and an empty string when no
     * ventilator is wrapped.
     */
    public String getTipo() {
        if (ventilator != null) {
            if (ventilator.mIsExtraction)
                return "Extração";
            else
                return "Insuflação";
        }
        return "";
    }

    public double getCaudal() {
        if (ventilator != null)
            return ventilator.mFlow;

        return 0.0;
    }

    /**
     * getPressao returns mPressure whatever this flag says, so callers should check this flag
     * first to know whether the pressure was given.
     */
    public boolean getPressaoConhecida() {
        if (ventilator != null)
            return ventilator.mKnowPressure;

        return false;
    }

    public double getPressao() {
        if (ventilator != null)
            return ventilator.mPressure;

        return 0.0;
    }

    public double getRendimentoVentilador() {
        if (ventilator != null)
            return ventilator.mYield;

        return 0.0;
    }

    public boolean getPossuiRecuperadorCalor() {
        if (ventilator != null)
            return ventilator.mHasHeatRecovery;

        return false;
    }

    /**
     * The yield is returned even when mHasHeatRecovery is false; pair it with
     * getPossuiRecuperadorCalor.
     */
    public double getRendimentoRecuperadorCalor() {
        if (ventilator != null)
            return ventilator.mHeatRecoveryYield;

        return 0.0;
    }

}
