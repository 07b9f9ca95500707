/*
 * Lists heat pump source and sink pairings by their Portuguese labels, each with a numeric code,
 * an hhp value and a default spf value. Lookups scan values() in declaration order and return null
 * when nothing matches. Many constants share the same hhp or spf (all air-source types have spf
 * 2.7), so those numbers cannot be used to tell types apart.
 */
package net.dalranor.mproj.technicsystems.reh.den;

public enum HeatPumpTransferTypeEn {
    AIR_AIR(1, "Ar - Ar",1200,2.7),
    AIR_WATER(2, "Ar - Água",1170,2.7),
    AIR_AIR_REV(3, "Ar - Ar (reversível)",120,2.7),
    AIR_WATER_REV(4, "Ar - Água (reversível)",120,2.7),
    AIR_EXAUST_AIR(5, "Ar de exaustão - Ar",760,2.7),
    AIR_EXAUST_WATER(6, "Ar de exaustão - Água",760,2.7),
    SOIL_AIR(7, "Solo - Ar",1340,3.2),
    SOIL_WATER(8, "Solo - Água",1340,3.5),
    WATER_AIR(9, "Água - Ar",1340,3.2),
    WATER_WATER(10, "Água - Água",1340,3.5);


    private int    value;
    private String name;
    private double hhp; //Horas de funcionamento equivalente a 100%
    private double spf; //Performance Sazonal por defeito


    HeatPumpTransferTypeEn(int avalue, String aname, double ahhp, double aspf) {
        this.value = avalue;
        this.name = aname;
        this.hhp = ahhp;
        this.spf = aspf;
    }

    public String toName() {
return this.name;
}
    public int toValue() {
  return this.value;
}

public double toHhp() {
return this.hhp;
}

    public double toSpf() {
        return this.spf;
    }


    /**
     * The label must match exactly, including accents, spaces and the hyphen, e.g. "Solo - Água"
     * gives SOIL_WATER with hhp 1340 and spf 3.5.
     */
    public static HeatPumpTransferTypeEn fromName(String avalue) {
for (HeatPumpTransferTypeEn spt:HeatPumpTransferTypeEn.values()) {
if (spt.toName().equals(avalue)) {
return spt;      }
}
return null;
}
    public static HeatPumpTransferTypeEn fromValue(int avalue) {
for (HeatPumpTransferTypeEn spt:HeatPumpTransferTypeEn.values()) {
if (spt.toValue() == avalue) {
return spt;      }
}
return null;
}
}
