/*
 * Three ventilation levels, ordered from most to least ventilated as the codes rise from 1 to 3,
 * each with a Portuguese label.
 */
package net.dalranor.mproj.project.reh.den;

public enum NHDSpaceVentEn {
    HIGH_VENTILATED(1, "Muito ventilado"),
    MEDIUM_VENTILATED(2, "Com aberturas permanentes"),
    LOW_VENTILATED(3, "Bem vedado");

    private int value;
    private String name;

    NHDSpaceVentEn(int value, String name){
        this.value = value;
        this.name = name;
    }

    public String toName() { return this.name; }

    public int toValue() { return this.value; }

    /**
     * This is the only lookup offered, since the enum has no fromName; codes outside 1 to 3 return
     * null.
     */
    public static NHDSpaceVentEn fromValue(int value) {
        for (NHDSpaceVentEn spt : values()) {
            if (spt.toValue() == value)
                return spt;
        }

        return null;
    }
}
