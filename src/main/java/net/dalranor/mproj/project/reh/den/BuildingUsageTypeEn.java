/*
 * Lists the three building usages, each with a numeric code, a Portuguese label and an Adene code;
 * here each Adene code equals the numeric code.
 */
package net.dalranor.mproj.project.reh.den;

public enum BuildingUsageTypeEn {
    HABITATION(1, "Habitação", 1),
    SERVICES(2, "Serviços", 2),
    MIXED(3,"Misto", 3);

    private int value;
    private String name;
    private int adeneValue;

    BuildingUsageTypeEn(int value, String name, int adeneValue) {
        this.value = value;
        this.name = name;
        this.adeneValue = adeneValue;
    }

    public String toName() {
        return name;
    }

    public int toValue() {
        return value;
    }

    public int toAdene(){
        return adeneValue;
    }

    /**
     * Scans the three constants in order, so any code other than 1, 2 or 3 returns null; this enum
     * has no lookup by name.
     */
    public static BuildingUsageTypeEn fromValue(int value) {
        for (BuildingUsageTypeEn spt : values()) {
            if (spt.toValue() == value)
                return spt;
        }

        return null;
    }
}
