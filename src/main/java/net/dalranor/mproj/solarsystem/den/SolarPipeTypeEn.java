/*
 * Pairs each pipe material with an integer code and a text label, and resolves a code or label
 * back to its constant, giving null for unknown input.
 */
package net.dalranor.mproj.solarsystem.den;

public enum SolarPipeTypeEn {

    OTHER(1, "Outro"),
    COPPER(2, "Cobre"),
    STAINLESS_STEEL(3, "Aço inoxidável"),
    CARBON_STEEL(4, "Aço carbono");

    private int value;
    private String name;

    SolarPipeTypeEn(int value, String name) {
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
     * For example, fromValue(2) returns COPPER, while fromValue(5) matches none of the four
     * constants and returns null.
     */
    public static SolarPipeTypeEn fromValue(int value) {
        for (SolarPipeTypeEn spt : SolarPipeTypeEn.values()) {
            if (spt.toValue() == value) {
                return spt;
            }
        }
        return null;
    }

    public static SolarPipeTypeEn fromName(String name) {
        for (SolarPipeTypeEn element : SolarPipeTypeEn.values()) {
            if (element.toName().equals(name)) {
                return element;
            }
        }
        return null;
    }
}
