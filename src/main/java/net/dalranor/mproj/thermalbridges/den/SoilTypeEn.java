/*
 * Enumerates soil types with numeric values 1 to 4 and display names, plus lookups from value or
 * name that yield null when nothing matches.
 */
package net.dalranor.mproj.thermalbridges.den;

public enum SoilTypeEn {

    CLAY_OR_SILT(1, "Argiloso ou sedimentar"),
    SAND_OR_GRAVEL(2, "Arenoso ou com gravilha"),
    HOMOGENEOUS_ROCK(3, "Rocha homogénea"),
    /**
     * UNKNOWN is a real constant with value 4, so fromValue(4) returns it; only values outside 1
     * to 4 give null.
     */
    UNKNOWN(4, "Desconhecido");

    private int value;
    private String name;

    SoilTypeEn(int value, String name){
        this.value = value;
        this.name = name;
    }

    public String toName(){
        return this.name;
    }

    public int toValue(){
        return this.value;
    }

    public static SoilTypeEn fromValue(int value) {
        for(SoilTypeEn spt : SoilTypeEn.values()){
            if (spt.toValue() == value){
                return spt;
            }
        }
        return null;
    }

    public static SoilTypeEn fromName(String name) {
        for(SoilTypeEn spt : SoilTypeEn.values()){
            if (spt.toName().equals(name)){
                return spt;
            }
        }
        return null;
    }
}
