/*
 * Two emissivity levels, each with a numeric code and a Portuguese label. fromValue and fromName
 * scan values() and return null when nothing matches.
 */
package net.dalranor.mproj.project.reh.den;

public enum EmissivityEn {
    LOW(1, "Baixa"),
    NORMAL(2, "Normal");

    private int value;
    private String name;

    EmissivityEn(int value, String name){
        this.value = value;
        this.name = name;
    }

    public String toName() { return this.name; }

    public int toValue() { return this.value; }

    public static EmissivityEn fromValue(int value) {
        for (EmissivityEn spt : values()) {
            if (spt.toValue() == value)
                return spt;
        }

        return null;
    }

    /**
     * equals is called on the constant's label, so a null name is accepted and simply returns
     * null.
     */
    public static EmissivityEn fromName(String name) {
        for (EmissivityEn spt : values()) {
            if (spt.toName().equals(name))
                return spt;
        }

        return null;
    }
}
