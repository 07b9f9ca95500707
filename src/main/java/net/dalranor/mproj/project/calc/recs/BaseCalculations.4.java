package net.dalranor.mproj.project.calc.recs;
import java.util.List;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.recs.UnitRecsData;

/**
 * Totals heating, reference heating, hot water, cooling and lighting energy from the hourly day data.
 */
public class BaseCalculations
{
    private List<DayData> mCalculations = null;
    private Unit mUnit = null;
    private UnitRecsData mRecsData = null;

    public SheetFC mFc = null;


    /**
     * Returns the energy needed for heating in kWh
     * @return The energy needed for heating in kWh
     */
    public double getHeatingNecc() {
        double res = 0;

        for (DayData ddata : mCalculations) {
            // Each DayData is assumed to hold at least 24 hourly entries. A shorter hdata array
            // throws ArrayIndexOutOfBoundsException.
            for ( int hh = 0; hh < 24; hh++ ) {
                DayData.HourData hdata = ddata.hdata[hh];
                res += hdata.QH_nd_un;
            }
        }

        //Check if we have to correct due to no PTL Losses
        double factor = 1;
        // Adds 5% to the heating total when the sheet reports zero PTL losses. Any nonzero total
        // leaves the factor at 1. mFc must be set before this runs, or it throws a
        // NullPointerException.
        if (mFc.getTotalPTLLosses() == 0) factor = 1.05;

        // Hourly values are summed in Wh, so dividing by 1000 gives kWh. For example, 500000 Wh
        // with the 1.05 factor gives 525 kWh.
        return res * factor / 1000;
    }

    /**
     * Returns the reference energy needed for heating in kWh
     * @return The reference energy needed for heating in kWh
     */
    public double getRefHeatingNecc() {
        double res = 0;

        for (DayData ddata : mCalculations) {
            for ( int hh = 0; hh < 24; hh++ ) {
                DayData.HourData hdata = ddata.hdata_ref[hh];
                res += hdata.QH_nd_un;
            }
        }

        //Check if we have to correct due to no PTL Losses
        double factor = 1;
        if (mFc.getTotalPTLLosses() == 0) factor = 1.05;

        return res * factor / 1000;
    }

    /**
     * Returns the energy required for Domestic Hot Water(DHW) in kWh
     * @return Energy required for HWS in kWh
     */
    public double getHWSNecc() {
        // DHW need is the same value as Qa, so a change to getQa also changes this result.
        return getQa();
    }

    /**
     * Returns the energy required for cooling in kWh
     * @return Energy required for cooling in kWh
     */
    public double getCoolingNecc() {
        double res = 0;

        //Calculations
        for (DayData ddata : mCalculations) {
            for ( int hh = 0; hh < 24; hh++ ) {
                DayData.HourData hdata = ddata.hdata[hh];
                res += hdata.QC_nd_un;
            }
        }

        // Cooling need is stored with a negative sign. Negating the sum makes the returned kWh
        // positive.
        return -res / 1000;
    }

    /**
     * Returns the reference energy required for cooling in kWh
     * @return Reference energy required for cooling in kWh
     */
    public double getRefCoolingNecc() {
        double res = 0;

        //Calculations to reference values
        for (DayData ddata : mCalculations) {
            for ( int hh = 0; hh < 24; hh++ ) {
                DayData.HourData hdata = ddata.hdata_ref[hh];
                res += hdata.QC_nd_un;
            }
        }

        return -res / 1000;
    }

    /**
     * Returns the absorbed illumination for TYPE A + TYPE B in kWh
     * @return The absorbed illumination for TYPE A + TYPE B in kWh
     */
    public double getAbsorbedLightning() {
        double res = 0;

        //Iterate
        for (DayData ddata : mCalculations) {
            for ( int hh = 0; hh < 24; hh++ ) {
                DayData.HourData hdata = ddata.hdata[hh];
                res += hdata.iluAbs;
            }
        }

        //Add Spotlighting Common Section (-1 hours means none)
        double nhours = mRecsData.mSpotCZLightingHours;
        // A value of -1 means no common-section spotlighting. Any other value, including 0, is
        // multiplied by the spotlight power.
        if (nhours != -1) {
            res += nhours * mRecsData.mSpotCZLighting;
        }

        //Add SpotLighting Type B
        res += mUnit.getUnitSize().getTypeBTotalYearIlluminationConsumption(false);

        //Done
        return res;
    }

    // ************************************** QA,Y CALCULATIONS *****

    /**
     * Returns the Hot Water Quantity, Qa attribute as a double(in kWh)
     * @return The Hot Water Quantity, Qa attribute as a double(in kWh)
     */
    public double getQa() {
        //Get variables
        double maqs = mUnit.getRecsData().mHotWaterConsumption;
        double dt = mUnit.getRecsData().mHotWaterTemp;

        //Check how to calculate days
        double ndays = 365;
        // When hot water is only used during occupation, only the days the unit is open are
        // counted. Otherwise the full 365 days are used.
        if(mUnit.getRecsData().mHotWaterOnlyWithOccupation)
            ndays = mUnit.getNumberDaysOpen();


        //The Result
        //Energy in J is (mq*Cp*dT)*ndays, converted to kWh
        double res = (maqs * 4187 * dt * ndays)/(3600*1000);

        return res;
    }
}
