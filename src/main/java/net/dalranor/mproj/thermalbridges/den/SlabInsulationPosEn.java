/*
 * Holds the two slab insulation positions with their numeric values and display names, and
 * resolves either form back to a constant.
 */
package net.dalranor.mproj.thermalbridges.den;

public enum SlabInsulationPosEn {

    INFERIOR(1, "Inferior"),
    SUPERIOR(2, "Superior");

    private int value;
    private String name;

    SlabInsulationPosEn(int value, String name){
        this.value = value;
        this.name = name;
    }

    public String toName(){
        return this.name;
    }

    public int toValue(){
        return this.value;
    }

    /**
     * Values 1 and 2 are unique, so the scan finds at most one match; 0 or 3 falls through and
     * returns null, which callers must check before use.
     */
    public static SlabInsulationPosEn fromValue(int value) {
        for(SlabInsulationPosEn spt : SlabInsulationPosEn.values()){
            if (spt.toValue() == value){
                return spt;
            }
        }
        return null;
    }

    public static SlabInsulationPosEn fromName(String name) {
        for(SlabInsulationPosEn spt : SlabInsulationPosEn.values()){
            if (spt.toName().equals(name)){
                return spt;
            }
        }
        return null;
    }
}
