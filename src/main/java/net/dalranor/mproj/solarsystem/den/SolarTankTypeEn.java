/*
 * Pairs each tank kind with an integer code and a text label, and resolves a code or label back to
 * its constant, returning null for anything unmatched.
 */
package net.dalranor.mproj.solarsystem.den;

public enum SolarTankTypeEn {

    OTHER(1, "Outro"),
    INERTIA(2, "Inércia"),
    ACCUMULATION(3, "Acumulação");

    private int value;
    private String name;

    SolarTankTypeEn(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String toName() {
        return name;
    }

    public int toValue() {
        return value;
    }

    public static SolarTankTypeEn fromValue(int value) {
        for (SolarTankTypeEn stt : SolarTankTypeEn.values()) {
            if (stt.toValue() == value) {
                return stt;
            }
        }
        return null;
    }

    /**
     * Matching is exact and case-sensitive: fromName("Inércia") returns INERTIA, but "inércia" or
     * null returns null.
     */
    public static SolarTankTypeEn fromName(String name) {
        for (SolarTankTypeEn element : SolarTankTypeEn.values()) {
            if (element.toName().equals(name)) {
                return element;
            }
        }
        return null;
    }
}
