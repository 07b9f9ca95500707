/*
 * Catalogues envelope construction solutions, each with an integer code, a Portuguese description,
 * an adeneValue, a flag that marks it as a surrounding element, and the SurroundingPlaceTypeEn it
 * sits on. getSurroundingTypes filters the catalogue by that flag, while fromValue and fromName
 * map a stored code or description back to a constant. Every lookup scans values() in declaration
 * order and returns null when nothing matches, so callers must test the result. The place type is
 * null for T34, T35 and T37 through T50.
 */
package net.dalranor.mproj.envelope.den;

import java.util.ArrayList;
import java.util.List;

public enum SurroundingSolutionTypeEn {
    
    /*
        Codes, names and properties of surrounding solutions
    */
    
    T1(1,"Parede simples sem isolamento térmico",1,true,
            SurroundingPlaceTypeEn.VERTICAL), 
    
    T2(2,"Parede simples com isolamento térmico pelo exterior",2,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    T3(3,"Parede simples com isolamento térmico pelo interior",3,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    T4(4,"Parede dupla sem isolamento térmico",4,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    /**
     * The description ends in a space, and fromName compares exactly, so only the string with that
     * trailing space finds T5.
     */
    T5(5,"Parede dupla com isolamento termico pelo exterior ",5,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    T6(6,"Parede dupla com isolamento termico pelo interior",6,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    T7(7,"Parede dupla com isolamento térmico no espaço de ar",7,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    T8(8,"Pavimento sem isolamento térmico",8,true,
            SurroundingPlaceTypeEn.LOWER_HORIZONTAL),
    
    T9(9,"Pavimento com isolamento térmico pelo exterior",9,true,
            SurroundingPlaceTypeEn.LOWER_HORIZONTAL),
    
    T10(10,"Pavimento com isolamento térmico pelo interior",10,true,
            SurroundingPlaceTypeEn.LOWER_HORIZONTAL),
    
    /**
     * T11 to T13 keep a LOWER_HORIZONTAL place type but have the surrounding flag false, so
     * getSurroundingTypes leaves them out while toPlaceType still returns a value.
     */
    T11(11,"Pavimento interior sem isolamento térmico",11,false,
            SurroundingPlaceTypeEn.LOWER_HORIZONTAL),
    
    T12(12,"Pavimento interior com isolamento térmico pelo exterior",12,false,
            SurroundingPlaceTypeEn.LOWER_HORIZONTAL),
    
    T13(13,"Pavimento interior com isolamento térmico pelo interior",13,false,
            SurroundingPlaceTypeEn.LOWER_HORIZONTAL),
    
    T14(14,"Pavimento em contacto com o solo sem  isolamento térmico",14,true,
            SurroundingPlaceTypeEn.LOWER_HORIZONTAL),
    
    T15(15,"Pavimento em contacto com o solo com  isolamento térmico",15,true,
            SurroundingPlaceTypeEn.LOWER_HORIZONTAL),
    
    T16(16,"Cobertura horizontal sem isolamento térmico",16,true,
            SurroundingPlaceTypeEn.UPPER_HORIZONTAL),
    
    T17(17,"Cobertura horizontal com isolamento térmico pelo exterior",17,true,
            SurroundingPlaceTypeEn.UPPER_HORIZONTAL),
    
    T18(18,"Cobertura horizontal com isolamento térmico pelo interior",18,
            true, SurroundingPlaceTypeEn.UPPER_HORIZONTAL),
    
    T19(19,"Cobertura inclinada sem isolamento térmico",19,true,
            SurroundingPlaceTypeEn.UPPER_HORIZONTAL),
    
    T20(20,"Cobertura inclinada com isolamento nas vertentes inclinadas",
            20,true, SurroundingPlaceTypeEn.UPPER_HORIZONTAL),
    
    T21(21,"Cobertura inclinada com isolamento no desvão",21,true,
            SurroundingPlaceTypeEn.UPPER_HORIZONTAL),
    
    T22(22,"Parede simples de cantaria e de alvenaria aparelhada", 22,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    T23(23,"Parede simples de alvenaria de pedra seca",23,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    T24(24,"Parede simples de alvenaria de pedra e argamassa",24,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    T25(25,"Parede simples de alvenaria composta de tijolo maciço ou perfurado",
            25,true, SurroundingPlaceTypeEn.VERTICAL),
    
    T26(26,"Parede simples de alvenaria moldadas (paredes de taipa)",26,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    T27(27,"Parede simples de alvenaria (paredes de adobe)",27,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    T28(28,"Parede simples de alvenaria de blocos de betão celular autoclavado",
            28,true, SurroundingPlaceTypeEn.VERTICAL),
    
    T29(29,"Pavimentos de madeira",29,true,
            SurroundingPlaceTypeEn.LOWER_HORIZONTAL),
    
    T30(30,"Pavimentos aligeirados",30,true,
            SurroundingPlaceTypeEn.LOWER_HORIZONTAL),
    
    /**
     * Codes skip 31, so fromValue(31) returns null, and code and ordinal part ways from here:
     * T32.ordinal() is 30 while its code is 32.
     */
    T32(32,"Parede simples rebocadas (anteriores a 1960)",32,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    T33(33,"Parede simples ou duplas rebocadas (posterior a 1960)",33,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    /**
     * No place type, so toPlaceType returns null here; code that switches on the place type has to
     * handle null.
     */
    T34(34,"Pilares",34,false,null),
    
    T35(35,"Vigas",35,false,null),
    
    T36(36,"Caixas de estore",36,true,
            SurroundingPlaceTypeEn.VERTICAL),
    
    /**
     * The only constant that getSurroundingTypes returns while having no place type, so filtering
     * that list by toPlaceType must allow null.
     */
    T37(37,"Não aplicável (Portas)",37,true,null),
    
    T38(38,"Fachada com pavimentos térreos",38,false,null),
    
    T39(39,"Fachada com pavimento sobre o exterior ou local não aquecido com isolamento sob o pavimento",
            39,false,null),
    
    T40(40,"Fachada com pavimento sobre o exterior ou local não aquecido com isolamento sobre o pavimento",
            40,false,null),
    
    T41(41,"Fachada com pavimento de nível intermédio",41,false,null),
    
    T42(42,"Fachada com varanda",42,false,null),
    
    T43(43,"Fachada com cobertura e isolamento sob a laje de cobertura",
            43,false,null),
    
    T44(44,"Fachada com cobertura e isolamento sobre a laje de cobertura",
            44,false,null),
    
    T45(45,"Duas paredes verticais em ângulo saliente",45,false,null),
    
    T46(46,"Fachada com caixilharia e o isolante térmico da parede contacta com a caixilharia",
            46,false,null),
    
    T47(47,"Fachada com caixilharia e o isolante térmico da parede não contacta com a caixilharia",
            47,false,null),
    
    T48(48,"Zona da caixa de estores",48,false,null),
    
    T49(49,"Fachada com pavimento sobre o exterior ou local não aquecido",
            49,false,null),
    
    T50(50,"Fachada com cobertura",50,false,null),
    
    /**
     * The only code above 50; it is flagged as surrounding and placed as VERTICAL.
     */
    T100(100,"Ponte térmica plana",100,true,
            SurroundingPlaceTypeEn.VERTICAL);

    private int value;
    private String name;
    /**
     * Every constant here passes the same number for adeneValue and value, but they are stored
     * apart, so giving one constant a different adeneValue makes toAdene and toValue diverge for
     * it.
     */
    private int adeneValue;
    /**
     * Read only by getSurroundingTypes; no getter exposes it.
     */
    private boolean isSurrounding;
    private SurroundingPlaceTypeEn splace;

    private SurroundingSolutionTypeEn(int value, String name, int adenevalue,
            boolean surrounding,SurroundingPlaceTypeEn splace) {
        this.value = value;
        this.name = name;
        this.adeneValue=adenevalue;
        this.isSurrounding=surrounding;
        this.splace=splace;
    }

    public String toName(){ return this.name; }

    public int toValue() { return this.value; }
    
    public int toAdene() { return this.adeneValue; }
    
    public SurroundingPlaceTypeEn toPlaceType() { return this.splace; }
    
    /**
     * Builds a new list on every call, in declaration order from T1 to T100, holding each constant
     * whose flag is true; changing the list does not affect the enum.
     */
    public static List<SurroundingSolutionTypeEn> getSurroundingTypes()
    {
        List<SurroundingSolutionTypeEn> rlst
                = new ArrayList<SurroundingSolutionTypeEn>();
        for(SurroundingSolutionTypeEn elm:SurroundingSolutionTypeEn.values())
        {
            if(elm.isSurrounding) { rlst.add(elm); }
        }
        return rlst;
    }
    
    /**
     * For example, fromValue(22) returns T22, while 0, 31 or 51 return null.
     */
    public static SurroundingSolutionTypeEn fromValue(int value) {
        for (SurroundingSolutionTypeEn het:SurroundingSolutionTypeEn.values()) {
            if (het.toValue() == value) {
                return het;
            }
        }
        return null;
    }
    
    /**
     * Uses String.equals, so the match is exact and case-sensitive; a null name matches nothing
     * and returns null instead of throwing, since no description is null.
     */
    public static SurroundingSolutionTypeEn fromName(String name) {
        for (SurroundingSolutionTypeEn het:SurroundingSolutionTypeEn.values()) {
            if (het.toName().equals(name)) {
                return het;
            }
        }
        return null;
    }
    
    
}
