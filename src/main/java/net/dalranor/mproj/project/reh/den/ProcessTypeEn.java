/*
 * Lists the three process types, each with a numeric code, a Portuguese label, a description
 * phrase and an Adene code. CertEmissionContextEn.getValues branches on EXISTENT.
 */
package net.dalranor.mproj.project.reh.den;

public enum ProcessTypeEn {
    NEW(1, "Novo",
            "Construção de um", 1),
    BIG_REMODELIG(2, "Grande renovação",
            "Remodelação/Reabilitação de um", 2),
    /**
     * EXISTENT has code 3 but Adene code 4, so passing toValue where toAdene is expected would
     * send the wrong number.
     */
    EXISTENT(3, "Existente",
            "__", 4);

    private int value;
    private String name;
    /**
     * Holds a phrase such as "Construção de um" that ends without a noun; toDescription returns it
     * unchanged.
     */
    private String description;
    private int adeneValue;

    ProcessTypeEn(int value, String name, String description, int adeneValue) {
        this.value = value;
        this.name = name;
        this.description = description;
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

    public String toDescription() {
        return description;
    }

    public static ProcessTypeEn fromValue(int value) {
        for (ProcessTypeEn spt : values()) {
            if (spt.toValue() == value)
                return spt;
        }

        return  null;
    }

    public static ProcessTypeEn fromName(String name) {
        for (ProcessTypeEn spt : values()) {
            if (spt.toName().equals(name))
                return spt;
        }

        return null;
    }

}
