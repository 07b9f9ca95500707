/*
 * Three shading levels with integer codes 1 to 3 and display names, convertible back from either
 * the code or the name.
 */
package net.dalranor.mproj.envelope.den;

/**
 * Tipo de enumeração que compreende os tipos de
 * sombreamento existentes
 */
public enum ExistingShadingEn {
    WITHOUT_SHADING(1, "Sem sombreamento"),
    NORMAL_SHADING(2, "Sombreamento Normal/Standard"),
    TIGHTLY_SHADING(3, "Fortemente sombreado");

    private int value;
    private String name;

    ExistingShadingEn(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String toName() {
        return this.name;
    }
    public int toValue() {
        return this.value;
    }
    /**
     * Scans values() in declaration order and returns the first match. A code outside 1 to 3, such
     * as 0, gives null, so callers must handle a missing constant.
     */
    public static ExistingShadingEn fromValue(int value) {
        for (ExistingShadingEn spt : ExistingShadingEn.values()) {
            if (spt.toValue() == value)
                return spt;
        }
        return null;
    }
    public static ExistingShadingEn fromName(String name) {
        for (ExistingShadingEn spt : ExistingShadingEn.values()) {
            if (spt.toName().equals(name))
                return spt;
        }
        return null;
    }
}
