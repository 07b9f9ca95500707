/*
 * Lists kinds of technical equipment, from split, VRF, chiller and rooftop units to boilers,
 * heaters, stoves, solar panels and small generators, with codes 1 to 27 in declaration order.
 * Only the numeric code is stored, so fromValue is the only lookup.
 */
package net.dalranor.mproj.technicsystems.reh.den;

public enum TecSystemEn {
   SPLIT_AIR(1, "Split c/ permuta ar-ar"),
    SPLIT_WATER(2, "Split c/ permuta ar-água"),
    MULTISPLIT_AIR(3, "Multi-Split c/ permuta ar-ar"),
    MULTISPLIT_WATER(4, "Multi-Split c/ permuta ar-água"),
    VRF_AIR(5, "VRF c/ permuta ar-ar"),
    VRF_WATER(6, "VRF c/ permuta ar-água"),
    COMPACT_AIR(7, "Compacto com permuta ar-ar"),
    COMPACT_WATER(8, "Compacto com permuta ar-água"),
    CHILLER_AIR(9, "Chiller c/ permuta ar-ar"),
    CHILLER_WATER(10, "Chiller c/ permuta ar-água"),
    ROOFTOP_AIR(11, "Rooftop c/ permuta ar-ar"),
    ROOFTOP_WATER(12, "Rooftop c/ permuta ar-água"),
    HEATPUMP(13, "Bomba de calor"),
    BOILER(14, "Caldeira"),
    WALLHEATER(15, "Esquentador"),
    HEATER(16, "Termoacumulador"),
    SSTOVE(17, "Salamandra"),
    WOODSTOVE(18, "Recuperador de Calor"),
    TSOLAR(19, "Painel Solar Térmico"),
    PSOLAR(20, "Painel Solar fotovoltaico"),
    AIRGENERATOR(21, "Aerogerador"),
    MINIHYDRO(22, "Mini-hidrica"),
    CLIMAESPACO_HEAT(23, "Climaespaço Aquecimento"),
    CLIMAESPACO_COOL(24, "Climaespaço Arrefecimento"),
    CLIMAESPACO_HW(25, "Climaespaço AQS"),
    ERESISTANCE(26, "Resistência Eléctrica"),
    OTHER_ELECTRIC(27, "Outro eléctrico")
            ;


    private int    value;

    TecSystemEn(int avalue, String aname) {
        this.value = avalue;
     }

    public int toValue() {
  return this.value;
}

    /**
     * Codes are unique, so the first match is the only one, e.g. 13 gives HEATPUMP, while 0 or 28
     * give null.
     */
    public static TecSystemEn fromValue(int avalue) {
for (TecSystemEn spt:TecSystemEn.values()) {
if (spt.toValue() == avalue) {
return spt;      }
}
return null;
}
}
