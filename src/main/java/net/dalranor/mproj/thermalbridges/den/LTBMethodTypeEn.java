/*
 * Maps each method type to a numeric value, a display name and an adeneValue code, with lookups
 * from value or name that scan the constants and return null when nothing matches.
 */
package net.dalranor.mproj.thermalbridges.den;

public enum LTBMethodTypeEn {

    TABLE(1, "Valores tabelados", 3),
    CATALOG(2, "Catálogo", 2),
    ISO10211(3, "ISO 10211", 1);

    private int value;
    private String name;
    private int adeneValue;

    LTBMethodTypeEn(int value, String name, int adeneValue){
        this.value = value;
        this.name = name;
        this.adeneValue = adeneValue;
    }

    public String toName(){
        return this.name;
    }

    public int toValue(){
        return this.value;
    }

    /**
     * Runs opposite to toValue: TABLE gives 3 while its value is 1, and ISO10211 gives 1 while its
     * value is 3, so the two codes can't be used in place of each other.
     */
    public int toAdene(){
        return this.adeneValue;
    }

    public static LTBMethodTypeEn fromValue(int value) {
        for(LTBMethodTypeEn spt : LTBMethodTypeEn.values()){
            if (spt.toValue() == value){
                return spt;
            }
        }
        return null;
    }

    public static LTBMethodTypeEn fromName(String name) {
        for(LTBMethodTypeEn spt : LTBMethodTypeEn.values()){
            if (spt.toName().equals(name)){
                return spt;
            }
        }
        return null;
    }
}
