/*
 * Maps each position of the space next to a surrounding surface to a fixed integer code and a
 * display label. The lookups go back from the code or from the constant identifier, scan values()
 * in declaration order and return null when nothing matches.
 */
package net.dalranor.mproj.envelope.den;

public enum SurroundingPlacePosEn {
    
    /*
        Position of the space adjoining the surrounding surface
    */

    /* Exterior position */
    EXTERNAL (1, "Exterior"),
    
    /* Interior position */
    INTERNAL (2, "Interior"),
    
    /* Buried wall */
    BURIED (3, "Enterrada");
    
    private int value;
    private String name;
    
    private SurroundingPlacePosEn(int value, String name) {
        
        this.value = value;
        this.name = name;
    }
    
    public String toName() { return this.name; }
    public int toValue() { return this.value; }
    
    public static SurroundingPlacePosEn fromValue(int value) {
        
        for (SurroundingPlacePosEn het: SurroundingPlacePosEn.values()) {
            if (het.toValue() == value) {
                return het;
            }
        }
        return null;
    }
    
    /**
     * Matches the constant identifier from toString, not the label: "INTERNAL" finds INTERNAL,
     * while "Interior" or null gives null.
     */
    public static SurroundingPlacePosEn fromString(String str) {
        
        for (SurroundingPlacePosEn het: SurroundingPlacePosEn.values()) {
            if (het.toString().equals(str)) {
                return het;
            }
        }
        return null;
    }
    
}
