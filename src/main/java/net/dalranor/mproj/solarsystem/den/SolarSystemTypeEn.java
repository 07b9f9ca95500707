/*
 * Pairs each solar system layout with an integer code and a text label, and resolves either back
 * to its constant by scanning values(); unmatched input returns null.
 */
package net.dalranor.mproj.solarsystem.den;

public enum SolarSystemTypeEn {

    /**
     * Codes begin at 2 and OTHER takes 7, so fromValue(1) matches no constant and returns null.
     */
    SYSTEM_1(2, "Sistema individual compacto (tipo kit ou monobloco)"),
    SYSTEM_2(3, "Sistema individual não compacto (colector e depósito separados)"),
    SYSTEM_3(4, "Sistema colectivo com colectores, depósito e apoio comuns"),
    SYSTEM_4(5, "Sistema colectivo com colectores e depósito comuns e apoio individual"),
    SYSTEM_5(6, "Sistema colectivo com colectores comuns, depósito e apoio individuais"),
    OTHER(7, "Outro");

    private int value;
    private String name;

    SolarSystemTypeEn(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String toName() {
        return name;
    }

    public int toValue() {
        return value;
    }

    public static SolarSystemTypeEn fromValue(int value) {
        for (SolarSystemTypeEn stype : SolarSystemTypeEn.values()) {
            if (stype.toValue() == value) {
                return stype;
            }
        }
        return null;
    }

    public static SolarSystemTypeEn fromName(String name) {
        for (SolarSystemTypeEn element : SolarSystemTypeEn.values()) {
            // The label must match the full text exactly, accents included; a null name returns
            // null because equals is called on the constant's label.
            if (element.toName().equals(name)) {
                return element;
            }
        }
        return null;
    }

}
