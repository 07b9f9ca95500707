/*
 * Pairs each solar collector kind with an integer code and a text label; fromValue and fromName
 * scan values() in order and return null when nothing matches.
 */
package net.dalranor.mproj.solarsystem.den;

public enum SolarCollectorTypeEn {

    OTHER(1, "Outro"),
    FLAT(2, "Planos"),
    EVACUATED_TUBE(3, "De tubos de vácuo"),
    CPC(4, "CPC");

    private int value;
    private String name;

    SolarCollectorTypeEn(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String toName() {
        return name;
    }

    public int toValue() {
        return value;
    }

    public static SolarCollectorTypeEn fromValue(int value) {
        for (SolarCollectorTypeEn sct : SolarCollectorTypeEn.values()) {
            if (sct.toValue() == value) {
                return sct;
            }
        }
        return null;
    }

    public static SolarCollectorTypeEn fromName(String name) {
        for (SolarCollectorTypeEn element : SolarCollectorTypeEn.values()) {
            // Calling equals on the constant's label makes a null argument return null instead of
            // throwing; the match is exact, so "planos" finds nothing.
            if (element.toName().equals(name)) {
                return element;
            }
        }
        return null;
    }
}
