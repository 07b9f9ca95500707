/*
 * Lists the contexts in which a certificate is emitted, each with a numeric code, a Portuguese
 * label and an equal Adene code. getValues picks which contexts to offer for a given
 * REHContextTypeEn and ProcessTypeEn, and fromValue maps codes 1 to 11 onto the four constants.
 */
package net.dalranor.mproj.project.reh.den;

import java.util.ArrayList;
import java.util.List;

public enum CertEmissionContextEn {
    CONSTRUCTION_LICENSE(1, "Fase de Projeto", 1),

    REN_ON_EXPIRITY(5, "Renovação por Caducidade", 5),

    REN_ON_SUBSTITUTION(9, "Renovação por substituição (CE emitido antes de 1 de julho de 2021)", 9),

    FIRST(11, "1º Certificado Energético", 11);

    private int value;
    private String name;
    private int adeneValue;

    CertEmissionContextEn(int value, String name, int adeneValue) {
        this.value = value;
        this.name = name;
        this.adeneValue = adeneValue;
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
     * Builds a new list on each call, in display order. EXISTENT gives FIRST, REN_ON_EXPIRITY and
     * REN_ON_SUBSTITUTION. Otherwise PRECERT gives only CONSTRUCTION_LICENSE, whatever isRECS is,
     * and any other ctype, null included, gives FIRST plus REN_ON_EXPIRITY when isRECS is true.
     */
    public static List<CertEmissionContextEn>getValues(REHContextTypeEn ctype,
                                                    ProcessTypeEn ptype, boolean isRECS){
        List<CertEmissionContextEn> rlst = new ArrayList<>();

        if (ptype == ProcessTypeEn.EXISTENT){
            rlst.add(FIRST);
            rlst.add(REN_ON_EXPIRITY);
            rlst.add(REN_ON_SUBSTITUTION);
        } else {
            if (ctype ==  REHContextTypeEn.PRECERT) {
                rlst.add(CONSTRUCTION_LICENSE);
            } else {
                rlst.add(FIRST);
                if(isRECS) {
                    rlst.add(REN_ON_EXPIRITY);
                }
            }
        }

        return rlst;
    }

    public static CertEmissionContextEn fromValue(int value) {
        // Values without an entry of their own are folded into FIRST or REN_ON_EXPIRITY
        if(value >= 2 && value <= 4){
            value = 11;
        }
        // && binds tighter than ||, so this reads (6 to 8) or 10. For example, 7 becomes 5 and
        // returns REN_ON_EXPIRITY, 3 becomes 11 and returns FIRST, and 12 matches nothing and
        // returns null.
        if(value >= 6 && value <= 8 || value == 10){
            value = 5;
        }
        for (CertEmissionContextEn spt : values()) {
            if (spt.toValue() == value)
                return spt;
        }

        return null;
    }

    public static CertEmissionContextEn fromName(String name) {
        for (CertEmissionContextEn spt : values()) {
            if (spt.toName().equals(name))
                return spt;
        }

        return null;
    }

}
