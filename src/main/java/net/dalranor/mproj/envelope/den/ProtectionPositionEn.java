/*
 * Where a night-protection device sits relative to the glass: interior, middle or exterior, coded
 * 1 to 3 in that order.
 */
package net.dalranor.mproj.envelope.den;

/**
 * Define a posição do dispositivo de proteção noturna
 * em relação ao vidro.
 */
public enum ProtectionPositionEn {
    INTERIOR(1, "Interior"),
    MIDDLE(2, "Intermédia"),
    EXTERIOR(3, "Exterior");
    
    private int value;
    private String name;
    
    ProtectionPositionEn(int value, String name) {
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
     * Linear search by code; 0 or 4 find nothing and return null.
     */
    public static ProtectionPositionEn fromValue(int value) {
        for(ProtectionPositionEn spt : ProtectionPositionEn.values()) {
            if(spt.toValue() == value) {
                return spt;
            }
        }
        return null;
    }
    /**
     * Exact, case-sensitive comparison with the Portuguese name, including its accent; null input
     * returns null.
     */
    public static ProtectionPositionEn fromName(String aName) {
        for(ProtectionPositionEn spt : ProtectionPositionEn.values()) {
            if(spt.toName().equals(aName)) {
                return spt;
            }
        }
        return null;
    }
}
