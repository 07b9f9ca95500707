/*
 * Lists kinds of envelope element with an integer code and a Portuguese label, plus lookups from
 * the code, the constant identifier or the label, each returning null on no match.
 */
package net.dalranor.mproj.envelope.den;

import java.util.ArrayList;
import java.util.List;

public enum SurroundingTypeEn {

    /*	
        Codes and names of surrounding element types
     */

    /* Standard envelope */
    NORMAL(1, "Envolvente corrente"),
    /* Flat thermal bridge */
    THERMAL_BRIDGE(2, "Ponte térmica plana"),
    /* Door */
    DOOR(3, "Porta"),
    /* Column */
    COLUMN(4, "Pilar"),
    /* Beam */
    BEAM(5, "Viga"),
    /* Blind box */
    BLIND_BOX(6, "Caixa de estore");
    private int value;
    private String name;

    SurroundingTypeEn(int value, String name) {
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
     * Returns a fresh list each call with every type except THERMAL_BRIDGE, in declaration order.
     */
    public static List<SurroundingTypeEn> rehValues() {
        List<SurroundingTypeEn> lst = new ArrayList<SurroundingTypeEn>();
        lst.add(NORMAL);
        lst.add(DOOR);
        lst.add(COLUMN);
        lst.add(BEAM);
        lst.add(BLIND_BOX);
        return lst;
    }

    /**
     * fromValue(2) still returns THERMAL_BRIDGE even though rehValues leaves it out.
     */
    public static SurroundingTypeEn fromValue(int value) {
        for (SurroundingTypeEn spt : SurroundingTypeEn.values()) {
            if (spt.toValue() == value) {
                return spt;
            }
        }
        return null;
    }

    /**
     * Matches the constant identifier, such as "DOOR", not the label; fromName below matches the
     * label, so "Porta" finds DOOR there and null here.
     */
    public static SurroundingTypeEn fromString(String str) {
        for (SurroundingTypeEn spt : SurroundingTypeEn.values()) {
            if (spt.toString().equals(str)) {
                return spt;
            }
        }
        return null;
    }

    public static SurroundingTypeEn fromName(String str) {
        for (SurroundingTypeEn spt : SurroundingTypeEn.values()) {
            if (spt.toName().equals(str)) {
                return spt;
            }
        }
        return null;
    }
}
