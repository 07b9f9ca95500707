/*
 * Defines three inertia levels, each with an integer code, a Portuguese label and a separate adene
 * code, plus lookups from code or label back to the constant.
 */
package net.dalranor.mproj.inertia.den;

public enum InertiaEn {
    
    WEAK (1, "Fraca", 1),
    MEAN (2, "Média", 2),
    STRONG (3, "Forte", 3);
    
    private int value;
    private String name;
    /**
     * Equals value for all three constants here, but toAdene reads it separately.
     */
    private int adeneValue;
    
    InertiaEn(int value, String name, int adeneValue) {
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
     * Matches on value, not adeneValue, and returns null outside 1 to 3.
     */
    public static InertiaEn fromValue(int value){
        for(InertiaEn spt : InertiaEn.values()){
            if(spt.toValue() == value)
                return spt;
        }
        return null;
    }
    
    /**
     * The label must match exactly, including the accent in "Média".
     */
    public static InertiaEn fromName (String name){
        for (InertiaEn spt : InertiaEn.values()) {
            if(spt.toName().equals(name))
                return spt;
        }
        return null;
    }
    
}
