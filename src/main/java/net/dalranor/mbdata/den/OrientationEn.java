/*
 * Holds the eight compass points plus horizontal and vertical. Each has a code running clockwise
 * from N = 1 to NW = 8, then 9 and 10, along with a Portuguese display name and a separate value
 * returned by toAdene. Mirroring and rotation work on the eight compass points and return HOR and
 * VER unchanged. Lookups by constant name, display name and code, and the fixed lists for walls
 * and windows, all scan values().
 */
package net.dalranor.mbdata.den;

import java.util.ArrayList;
import java.util.List;

public enum OrientationEn {

    N(1, "Norte",1),
    NE(2, "Nordeste",6),
    E(3, "Este",3),
    SE(4, "Sueste",8),
    S(5, "Sul",2),
    SW(6, "Sudoeste",7),
    W(7, "Oeste",4),
    NW(8, "Noroeste",5),
    HOR(9, "Horizontal",9),
    VER(10, "Vertical",2);

    private int value;
    private String name;
    private int adeneValue;

    /**
     * Reflects across the line through axis and its opposite, so directions on that line stay put;
     * with axis N, NE becomes NW and E becomes W. An axis of HOR, VER or null matches no branch
     * and returns oldOr.
     */
    public static OrientationEn mirror(OrientationEn oldOr,OrientationEn axis){
        if(oldOr==OrientationEn.VER || oldOr==OrientationEn.HOR) return oldOr;
        if(axis==OrientationEn.N || axis==OrientationEn.S){
            if(oldOr==OrientationEn.N || oldOr==OrientationEn.S) return oldOr;
            if(oldOr==OrientationEn.NE) return OrientationEn.NW;
            else if(oldOr==OrientationEn.E) return OrientationEn.W;
            else if(oldOr==OrientationEn.SE) return OrientationEn.SW;
            else if(oldOr==OrientationEn.SW) return OrientationEn.SE;
            else if(oldOr==OrientationEn.W) return OrientationEn.E;
            else if(oldOr==OrientationEn.NW) return OrientationEn.NE;
        }else if(axis==OrientationEn.NE || axis==OrientationEn.SW){
            if(oldOr==OrientationEn.NE || oldOr==OrientationEn.SW) return oldOr;
            if(oldOr==OrientationEn.N) return OrientationEn.E;
            else if(oldOr==OrientationEn.E) return OrientationEn.N;
            else if(oldOr==OrientationEn.SE) return OrientationEn.NW;
            else if(oldOr==OrientationEn.S) return OrientationEn.W;
            else if(oldOr==OrientationEn.W) return OrientationEn.S;
            else if(oldOr==OrientationEn.NW) return OrientationEn.SE;
        }else if(axis==OrientationEn.E || axis==OrientationEn.W){
            if(oldOr==OrientationEn.E || oldOr==OrientationEn.W) return oldOr;
            if(oldOr==OrientationEn.N) return OrientationEn.S;
            else if(oldOr==OrientationEn.NE) return OrientationEn.SE;
            else if(oldOr==OrientationEn.SE) return OrientationEn.NE;
            else if(oldOr==OrientationEn.S) return OrientationEn.N;
            else if(oldOr==OrientationEn.SW) return OrientationEn.NW;
            else if(oldOr==OrientationEn.NW) return OrientationEn.SW;
        }else if(axis==OrientationEn.SE || axis==OrientationEn.NW){
            if(oldOr==OrientationEn.SE || oldOr==OrientationEn.NW) return oldOr;
            if(oldOr==OrientationEn.N) return OrientationEn.W;
            else if(oldOr==OrientationEn.NE) return OrientationEn.SW;
            else if(oldOr==OrientationEn.E) return OrientationEn.S;
            else if(oldOr==OrientationEn.S) return OrientationEn.E;
            else if(oldOr==OrientationEn.SW) return OrientationEn.NE;
            else if(oldOr==OrientationEn.W) return OrientationEn.N;
        }
        return oldOr;
    }

    /**
     * The codes run clockwise, so each positive octant turns 45 degrees clockwise. The loops wrap
     * the sum into 1..8 over any number of turns: W (7) + 3 = 10 gives 2, NE; N (1) - 10 = -9
     * gives -1 and then 7, W.
     */
    public static OrientationEn rotate(OrientationEn oldOrientation, int octants){
        if(oldOrientation==OrientationEn.VER || oldOrientation==OrientationEn.HOR)return oldOrientation;
        int res=octants+oldOrientation.toValue();
        if(res>8) for(;res>8;res-=8);
        if(res<1) for(;res<1;res+=8);
        OrientationEn newOr=OrientationEn.fromValue(res);
        if(newOr==null) newOr=oldOrientation;
        return newOr;
    }

    OrientationEn(int value, String name,int adeneValue) {
        this.value = value;
        this.name = name;
        this.adeneValue=adeneValue;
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
     * Every constant except HOR and VER, in declaration order N to NW.
     */
    public static List<OrientationEn> getWallOrientations(){
        List<OrientationEn> rlst=new ArrayList<OrientationEn>();
        for(OrientationEn or:OrientationEn.values()){
            if(or!=OrientationEn.HOR && or!=OrientationEn.VER)rlst.add(or);
        }
        return rlst;
    }

    public static List<OrientationEn> getWindowOrientations(){
        return getWindowOrientations(false);
    }

    /**
     * External windows get every constant except VER, so HOR is included; internal ones get only
     * VER and HOR, in that order.
     */
    public static List<OrientationEn> getWindowOrientations(boolean internal){
        List<OrientationEn> rlst=new ArrayList<OrientationEn>();
        if(!internal){
            for(OrientationEn or:OrientationEn.values()){
                if(or!=OrientationEn.VER)rlst.add(or);
            }
        }else{
            rlst.add(OrientationEn.VER);
            rlst.add(OrientationEn.HOR);
        }
        return rlst;
    }

    /**
     * Matches the constant name such as "NE", case-sensitive, since toString is not overridden; no
     * match gives null.
     */
    public static OrientationEn fromString(String value) {
        for (OrientationEn spt : OrientationEn.values()) {
            if (spt.toString().equals(value)) {
                return spt;
            }
        }
        return null;
    }

    /**
     * Matches the Portuguese display name exactly, for example "Sueste" gives SE; no match gives
     * null.
     */
    public static OrientationEn fromName(String name) {
        for (OrientationEn spt : OrientationEn.values()) {
            if (spt.toName().equals(name)) {
                return spt;
            }
        }
        return null;
    }

    /**
     * Valid codes are 1 to 10; any other code gives null.
     */
    public static OrientationEn fromValue(int value) {
        for (OrientationEn spt : OrientationEn.values()) {
            if (spt.toValue()==value) {
                return spt;
            }
        }
        return null;
    }

}
