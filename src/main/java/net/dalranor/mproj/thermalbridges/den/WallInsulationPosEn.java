/*
 * Names the three wall insulation positions with numeric values and display names, and converts
 * either form back to a constant through linear lookups that return null on no match.
 */
package net.dalranor.mproj.thermalbridges.den;

public enum WallInsulationPosEn {

    INTERIOR(1, "Interior"),
    CENTER(2, "Entre panos"),
    EXTERIOR(3, "Exterior");

    private int value;
    private String name;

    WallInsulationPosEn(int value, String name){
        this.value = value;
        this.name = name;
    }

    public String toName(){
        return this.name;
    }

    public int toValue(){
        return this.value;
    }

    public static WallInsulationPosEn fromValue(int value) {
        for(WallInsulationPosEn spt : WallInsulationPosEn.values()){
            if (spt.toValue() == value){
                return spt;
            }
        }
        return null;
    }

    /**
     * Matches the exact stored text, so fromName("Entre panos") returns CENTER, while "entre
     * panos" or a null argument returns null.
     */
    public static WallInsulationPosEn fromName(String name) {
        for(WallInsulationPosEn spt : WallInsulationPosEn.values()){
            if (spt.toName().equals(name)){
                return spt;
            }
        }
        return null;
    }
}
