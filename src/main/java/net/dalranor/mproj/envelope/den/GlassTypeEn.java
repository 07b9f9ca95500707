/*
 * Glazing makeup (simple, double, triple or glass brick) with integer codes 1 to 4 and display
 * names, resolvable from either one.
 */
package net.dalranor.mproj.envelope.den;

/**
 * Define um tipo de conjunto de vidros
 */
public enum GlassTypeEn {
    SIMPLE(1, "Simples"),
    DOUBLE(2, "Duplo"),
    TRIPLE(3, "Triplo"),
    BRICK(4, "Tijolo de vidro");
    
    private int value;
    private String name;
    
    GlassTypeEn(int value, String name) {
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
     * Returns the first constant whose code equals the value, or null.
     */
    public static GlassTypeEn fromValue(int value) {
        for(GlassTypeEn spt : GlassTypeEn.values()) {
            if (spt.toValue() == value) {
                return spt;
            }
        }
        return null;
    }    
    /**
     * Matches the exact display name, so "simples" in lower case returns null, as do null and any
     * unknown text.
     */
    public static GlassTypeEn fromName(String aName) {
        for(GlassTypeEn spt : GlassTypeEn.values()) {
            if (spt.toName().equals(aName)) {
                return spt;
            }
        }
        return null;
    }
}
