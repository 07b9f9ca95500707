/*
 * Maps a heat exchanger type to a typical performance value through a fixed static lookup.
 */
package net.dalranor.mproj.solarsystem;

import net.dalranor.mproj.solarsystem.den.HeatExchangerTypeEn;

public class BaseSolarSystemData {

    public static double getTypicalPerformanceForExchanger (HeatExchangerTypeEn exchangerType ){

        // Stays 55.0 for null or any type not tested below, which is also the SPIRAL value.
        double performance = 55.0;

        if (exchangerType == HeatExchangerTypeEn.PLATES)
            performance = 75.0;
        else if (exchangerType == HeatExchangerTypeEn.SPIRAL)
            performance = 55.0;
        else if (exchangerType == HeatExchangerTypeEn.TANK_IN_TANK)
            performance = 35.0;

        return performance;
    }

}
