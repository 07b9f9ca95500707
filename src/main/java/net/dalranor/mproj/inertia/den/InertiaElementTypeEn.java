/*
 * Defines the building element kinds, each with a fixed integer code and a Portuguese label, and
 * turns either the code or the label back into its constant.
 */
package net.dalranor.mproj.inertia.den;

public enum InertiaElementTypeEn {
    
    LAJE_TECTO (1, "Laje de tecto/cobertura"),
    LAJE_PAVIMENTO (2, "Laje de pavimento"),
    PAREDE_ENVOLVENTE (3, "Parede envolvente"),
    PAREDE_ENTERRADA (4, "Parede enterrada"),
    PAREDE_INTERIOR(5, "Parede interior"),
    PAVIMENTO_ENTERRADO (6, "Pavimento sobre o solo"),
    PAVIMENTO_INTERIOR(7, "Pavimento interior"),
    OUTRA_MASSA (8, "Outra massa");
    
    
    private int value;
    /**
     * Holds the display label; toName returns it, while the inherited name() still returns the
     * constant identifier such as "LAJE_TECTO".
     */
    private String name;
    
    InertiaElementTypeEn(int value, String name) {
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
     * Scans values() in declaration order and returns null for any unmatched code, e.g.
     * fromValue(9) or fromValue(0).
     */
    public static InertiaElementTypeEn fromValue (int value){
        for (InertiaElementTypeEn spt : InertiaElementTypeEn.values()) {
            if(spt.toValue() == value)
                return spt;
        }
        return null;
    }
    
    /**
     * Needs an exact, case-sensitive label match, so "Parede interior" gives PAREDE_INTERIOR,
     * "parede interior" gives null, and a null argument also gives null.
     */
    public static InertiaElementTypeEn fromName (String name){
        for (InertiaElementTypeEn spt : InertiaElementTypeEn.values()) {
            if(spt.toName().equals(name))
                return spt;
        }
        return null;
    }
    
}
