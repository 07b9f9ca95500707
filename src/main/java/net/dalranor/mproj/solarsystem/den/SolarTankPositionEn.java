/*
 * Pairs each tank orientation with an integer code and a text label; fromValue and fromName scan
 * values() and return null when nothing matches.
 */
package net.dalranor.mproj.solarsystem.den;

public enum SolarTankPositionEn {

    OTHER(1, "Outro"),
    VERTICAL(2, "Vertical"),
    HORIZONTAL(3, "Horizontal");

    private int value;
    private String name;

    SolarTankPositionEn(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String toName() {
        return name;
    }

    public int toValue() {
        return value;
    }

    /**
     * For example, fromValue(3) returns HORIZONTAL, while 0 or 4 returns null.
     */
    public static SolarTankPositionEn fromValue(int value) {
        for (SolarTankPositionEn stp : SolarTankPositionEn.values()) {
            if (stp.toValue() == value) {
                return stp;
            }
        }
        return null;
    }

    public static SolarTankPositionEn fromName(String name) {
        for (SolarTankPositionEn element : SolarTankPositionEn.values()) {
            // A null name yields null rather than an exception, since equals is invoked on the
            // constant's label.
            if (element.toName().equals(name)) {
                return element;
            }
        }
        return null;
    }

}
