/*
 * Three volume bands for V in cubic metres, coded 1 to 3, whose labels state the band limits using
 * ≤ and ³. As a result, fromName matches only when given those exact Unicode characters.
 */
package net.dalranor.mproj.project.reh.den;

public enum VenuSizeEn {
    LESS_50(1, "V ≤ 50 m³"),
    FROM_50_TO_200(2, "50 m³ < V ≤ 200 m³"),
    MORE_200(3, "V ≥ 200 m³");

    private int value;
    private String name;

    VenuSizeEn(int value, String name){
        this.value = value;
        this.name = name;
    }

    public String toName() { return this.name; }

    public int toValue() { return this.value; }

    /**
     * Returns null for any code other than 1, 2 or 3.
     */
    public static VenuSizeEn fromValue(int value) {
        for (VenuSizeEn spt : values()) {
            if (spt.toValue() == value)
                return spt;
        }

        return null;
    }

    public static VenuSizeEn fromName(String name) {
        for (VenuSizeEn spt : values()) {
            if (spt.toName().equals(name))
                return spt;
        }

        return null;
    }
}
