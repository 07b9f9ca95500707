/*
 * Lists the pavement insulation positions, each with a numeric value and a Portuguese display
 * name, and converts back from either one by scanning the constants in declaration order.
 */
package net.dalranor.mproj.thermalbridges.den;

public enum PavementInsulationPosEn {

    NONE(1, "Nenhum"),
    VERTICAL_HORIZONTAL_EDGE(2, "Perimetral vertical + horizontal"),
    VERTICAL_EDGE(3, "Perimetral vertical"),
    HORIZONTAL_EDGE(4, "Perimetral horizontal");

    private int value;
    private String name;

    PavementInsulationPosEn(int value, String name){
        this.value = value;
        this.name = name;
    }

    public String toName(){
        return this.name;
    }

    public int toValue(){
        return this.value;
    }

    public static PavementInsulationPosEn fromValue(int value) {
        for(PavementInsulationPosEn spt : PavementInsulationPosEn.values()){
            if (spt.toValue() == value){
                return spt;
            }
        }
        return null;
    }

    /**
     * The match is exact and case-sensitive on the stored text, so "nenhum" returns null rather
     * than NONE; a null argument also yields null, because equals is called on the stored name.
     */
    public static PavementInsulationPosEn fromName(String name) {
        for(PavementInsulationPosEn spt : PavementInsulationPosEn.values()){
            if (spt.toName().equals(name)){
                return spt;
            }
        }
        return null;
    }
}
