/*
 * Holds one named record of location data: an id, a code string, a longitude and a set of int and
 * double values. Each value has a plain getter and setter that store it with no checks, and every
 * default is zero or an empty string. getIsol selects one of nine Isol values by orientation,
 * eight compass directions plus horizontal, so callers can read the value for a given facing
 * without their own switch.
 */
package net.dalranor.mproj.project;

import net.dalranor.mbdata.den.OrientationEn;

public class Nuts {

        /**
         * Stays 0 until setId is called; the class never assigns ids by itself.
         */
        private int		id		=	0;
        private String 	name	=	new String("");

    /**
     * In the fields below, the _ref members for M, Text_i and Text_v are doubles while their
     * matching _a members are ints, so the setters of each pair take different types.
     */
    private String  file_clima_code             =       "";
    private         int             Gh                                      =       0;
    private         int             Zi_ref                                  =       0;
    private         int             Zv_ref                                  =       0;
    private         double          M_ref                                   =       0.0;
    private         int             M_a                                             =       0;
    private         int             GD_ref                                  =       0;
    private         int             GD_a                                    =       0;
    private         double          Text_i_ref                              =       0.0;
    private         int             Text_i_a                                =       0;
    private         int             Gsul                                    =       0;
    private         double          Text_v_ref                              =       0.0;
    private         int             Text_v_a                                =       0;
    private         int             Isol_H                                  =       0;
    private         int             Isol_N                                  =       0;
    private         int             Isol_NE                                 =       0;
    private         int             Isol_E                                  =       0;
    private         int             Isol_SE                                 =       0;
    private         int             Isol_S                                  =       0;
    private         int             Isol_SW                                 =       0;
    private         int             Isol_W                                  =       0;
    private         int             Isol_NW                                 =       0;

    /**
     * Starts at 0.0 and changes only through setLocal_longitude.
     */
    private double local_longitude				=	0.0;


    public String getFile_clima_code() {
        return file_clima_code;
    }

    public void setFile_clima_code(String file_clima_code) {
        this.file_clima_code = file_clima_code;
    }

    public double getLocal_longitude() { return local_longitude; }
    public void setLocal_longitude(double longitude) { this.local_longitude=longitude; }

    public String getName() { return name;  }
    public void setName(String name) { this.name=name; }

    public int getGh() { return Gh; }
    public void setGh(int Gh) { this.Gh=Gh; }

    public int getZi_ref() { return Zi_ref; }
    public void setZi_ref(int Zi_ref) { this.Zi_ref=Zi_ref; }

    public int getZv_ref() { return Zv_ref; }
    public void setZv_ref(int Zv_ref) { this.Zv_ref=Zv_ref; }

    public double getM_ref() { return M_ref; }
    public void setM_ref(double M_ref) { this.M_ref=M_ref; }

    public int getM_a() { return M_a; }
    public void setM_a(int M_a) { this.M_a=M_a; }

    public int getGD_ref() { return GD_ref; }
    public void setGD_ref(int GD_ref) { this.GD_ref=GD_ref; }
    public int getGD_a() { return GD_a; }
    public void setGD_a(int GD_a) { this.GD_a=GD_a; }

    public double getText_i_ref() { return Text_i_ref; }
    public void setText_i_ref(double Text_i_ref) { this.Text_i_ref=Text_i_ref; }
    public int getText_i_a() { return Text_i_a; }
    public void setText_i_a(int Text_i_a) { this.Text_i_a=Text_i_a; }

    public int getGsul() { return Gsul; }
    public void setGsul(int Gsul) { this.Gsul=Gsul; }

    public double getText_v_ref() { return Text_v_ref; }
    public void setText_v_ref(double Text_v_ref) { this.Text_v_ref=Text_v_ref; }
    public int getText_v_a() { return Text_v_a; }
    public void setText_v_a(int Text_v_a) { this.Text_v_a=Text_v_a; }

    public int getIsol_H() { return Isol_H; }
    public void setIsol_H(int Isol_H) { this.Isol_H=Isol_H; }
    public int getIsol_N() { return Isol_N; }
    public void setIsol_N(int Isol_N) { this.Isol_N=Isol_N; }
    public int getIsol_NE() { return Isol_NE; }
    public void setIsol_NE(int Isol_NE) { this.Isol_NE=Isol_NE; }
    public int getIsol_E() { return Isol_E; }
    public void setIsol_E(int Isol_E) { this.Isol_E=Isol_E; }
    public int getIsol_SE() { return Isol_SE; }
    public void setIsol_SE(int Isol_SE) { this.Isol_SE=Isol_SE; }
    public int getIsol_S() { return Isol_S; }
    public void setIsol_S(int Isol_S) { this.Isol_S=Isol_S; }
    public int getIsol_SW() { return Isol_SW; }
    public void setIsol_SW(int Isol_SW) { this.Isol_SW=Isol_SW; }
    public int getIsol_W() { return Isol_W; }
    public void setIsol_W(int Isol_W) { this.Isol_W=Isol_W; }
    public int getIsol_NW() { return Isol_NW; }
    public void setIsol_NW(int Isol_NW) { this.Isol_NW=Isol_NW; }
    /**
     * Returns the stored value for the orientation, so HOR yields Isol_H and SW yields Isol_SW. A
     * null orientation throws NullPointerException at the switch, as with any enum switch in Java.
     */
    public int getIsol(OrientationEn or) {
        switch(or) {
            case N: return getIsol_N();
            case NE: return getIsol_NE();
            case E: return getIsol_E();
            case SE: return getIsol_SE();
            case S: return getIsol_S();
            case SW: return getIsol_SW();
            case W: return getIsol_W();
            case NW: return getIsol_NW();
            case HOR: return getIsol_H();
        }
        // Reached only for an orientation constant outside the nine cases, which then reads as 0
        // rather than failing.
        return 0;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id=id; }

}
