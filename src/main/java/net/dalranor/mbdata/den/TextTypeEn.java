/*
 * Kinds of free-text entry with integer codes and Portuguese captions. The codes have gaps: 9, 14
 * and 16 to 19 have no constant, so fromValue gives null for them and for any other unknown code.
 */
package net.dalranor.mbdata.den;

public enum TextTypeEn {

    NONE(0,"Not used"),
    FRACTION_GENERAL(1,"Descrição sucinta"),
    FRACTION_NOTES(2,"Notas e Observações"),
    FRACTION_ADDITIONAL_NOTES(3,"Notas e Observações Adicionais"),
    GENERAL(4,"Descrição do edifício"),
    BUILDING_STRUCTURE(5,"Estrutura do edifício"),
    PROJECT_TYPE(6,"Tipo de projecto"),
    VENTILATION(7,"Ventilação"),
    SOLUTIONS_RESUME(8,"Descrição complementar"),
    HWS_NOTES(10,"Notas dos sistemas de AQS"),
    SOLAR_NOTES(11,"Notas dos sistemas solar"),
    HVAC_NOTES(12,"Notas dos sistemas de climatização"),
    ELECTRICITY_NOTES(13,"Notas dos sistemas de electricidade"),
    ORE_DESCRIPTION(15,"Descrição do outro sistema de energia renovável"),
    LIGHTING_DESCRIPTION(20,"Descrição do sistema de iluminação")
    ;

    private int value;
    private String name;


    TextTypeEn(int value,String name) {
        this.value=value;
        this.name=name;
    }

    public String toName() {
        return this.name;
    }

    public int toValue() {
        return this.value;
    }

    /**
     * The fraction-level types in a fixed order that does not follow their codes: 1, 8, 3, 2. A
     * new array is built on each call, so callers may change it.
     */
    public static TextTypeEn[] getFractionTextTypeList(){
        TextTypeEn[] lst={FRACTION_GENERAL,SOLUTIONS_RESUME,FRACTION_ADDITIONAL_NOTES,FRACTION_NOTES};
        return lst;
    }

    /**
     * Linear scan of values(); NONE is returned for code 0.
     */
    public static TextTypeEn fromValue(int value){
        for(TextTypeEn spt:TextTypeEn.values()){
            if(spt.toValue()==value) return spt;
        }
        return null;
    }

}
