/*
 * Pairs each heat exchanger kind with an integer code and a text label, and looks either back up
 * by scanning values(); an unknown code or label gives null.
 */
package net.dalranor.mproj.solarsystem.den;

public enum HeatExchangerTypeEn {

    OTHER(1, "Outro"),
    PLATES(2, "Placas"),
    SPIRAL(3, "Serpentina"),
    TANK_IN_TANK(4, "Camisa");

    private int value;
    private String name;

    HeatExchangerTypeEn(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String toName() {
        return name;
    }

    public int toValue() {
        return value;
    }

    public static HeatExchangerTypeEn fromValue(int value) {
        for (HeatExchangerTypeEn het : HeatExchangerTypeEn.values()) {
            if (het.toValue() == value) {
                return het;
            }
        }
        return null;
    }

    public static HeatExchangerTypeEn fromName(String name) {
        for (HeatExchangerTypeEn het : HeatExchangerTypeEn.values()) {
            // Calling equals on the argument means a null name throws NullPointerException;
            // matching is exact and case-sensitive, so "placas" finds nothing.
            if (name.equals(het.toName())) {
                return het;
            }
        }
        return null;
    }
}
