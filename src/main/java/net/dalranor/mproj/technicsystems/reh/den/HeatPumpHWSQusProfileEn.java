/*
 * Lists size profiles from 3XS to 4XL plus an unknown entry, each with a numeric code, a label and
 * a reference value from toQref, which is 0 for _UNKNOWN. XXS, XS and S share 2.1, so the
 * reference value alone cannot identify a profile.
 */
package net.dalranor.mproj.technicsystems.reh.den;

public enum HeatPumpHWSQusProfileEn {
    _UNKNOWN(1, "Desconhecido", 0),
    _3XS(2, "3XS", 0.345),
    _XXS(3, "XXS", 2.1),
    _XS(4, "XS", 2.1),
    _S(5, "S", 2.1),
    _M(6, "M", 5.845),
    _L(7, "L", 11.655),
    _XL(8, "XL", 19.07),
    _XXL(9, "XXL", 24.53),
    _3XL(10, "3XL", 46.76),
    _4XL(11, "4XL", 93.52);


    private int    value;
    private String name;
    private double qref;

    HeatPumpHWSQusProfileEn(int avalue, String aname, double aqref) {
        this.value = avalue;
        this.name = aname;
        this.qref = aqref;
    }

    public String toName() {
return this.name;
}
    public int toValue() {
  return this.value;
}

    public double toQref() {
        return this.qref;
    }

    /**
     * Scans values() in declaration order and needs an exact, case-sensitive label match, e.g. "M"
     * gives _M; an unmatched or null label returns null, as does an unknown code in fromValue.
     */
    public static HeatPumpHWSQusProfileEn fromName(String avalue) {
for (HeatPumpHWSQusProfileEn spt:HeatPumpHWSQusProfileEn.values()) {
if (spt.toName().equals(avalue)) {
return spt;      }
}
return null;
}
    public static HeatPumpHWSQusProfileEn fromValue(int avalue) {
for (HeatPumpHWSQusProfileEn spt:HeatPumpHWSQusProfileEn.values()) {
if (spt.toValue() == avalue) {
return spt;      }
}
return null;
}
}
