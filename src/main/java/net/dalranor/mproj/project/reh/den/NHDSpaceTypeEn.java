/*
 * Enumerates four space types with codes 1 to 4 and Portuguese labels, with OTHER at code 1 rather
 * than last. fromValue and fromName return null for any code outside 1 to 4, or for any label that
 * differs in case or accent.
 */
package net.dalranor.mproj.project.reh.den;

public enum NHDSpaceTypeEn {
    OTHER(1, "Outro"),
    PORCH(2, "Marquise ou equiparado"),
    ATTIC(3, "Desvão de cobertura"),
    ADJACENT_BUILDING(4, "Edifício adjacente");

    private int value;
    private String name;

    NHDSpaceTypeEn(int value, String name){
        this.value = value;
        this.name = name;
    }

    public String toName() { return this.name; }

    public int toValue() { return this.value; }

    public static NHDSpaceTypeEn fromValue(int value) {
        for (NHDSpaceTypeEn spt : values()) {
            if (spt.toValue() == value)
                return spt;
        }

        return null;
    }

    public static NHDSpaceTypeEn fromName(String name) {
        for (NHDSpaceTypeEn spt : values()) {
            if (spt.toName().equals(name))
                return spt;
        }

        return null;
    }
}
