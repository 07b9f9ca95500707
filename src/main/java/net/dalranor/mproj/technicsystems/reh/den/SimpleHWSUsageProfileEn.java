/*
 * Lists when hot water is used over the year: all year, only in the heating season, or only
 * outside it, with codes 1 to 3 and Portuguese labels.
 */
package net.dalranor.mproj.technicsystems.reh.den;

public enum SimpleHWSUsageProfileEn {
    ALL_YEAR(1, "Durante todo o ano"),
    ONLY_HEATING_SEASON(2, "Apenas durante a estação de aquecimento"),
    ONLY_OUTSIDE_HEATING_SEASON (3, "Apenas fora da estação de aquecimento"),
    ;


    private int    value;
    private String name;

    SimpleHWSUsageProfileEn(int avalue, String aname) {
        this.value = avalue;
        this.name = aname;
    }

    public String toName() {
return this.name;
}
    public int toValue() {
  return this.value;
}

    /**
     * Both lookups scan values() in declaration order; a code outside 1 to 3, or a label that does
     * not match exactly, returns null, so callers must handle null.
     */
    public static SimpleHWSUsageProfileEn fromValue(int avalue) {
for (SimpleHWSUsageProfileEn spt:SimpleHWSUsageProfileEn.values()) {
if (spt.toValue() == avalue) {
return spt;      }
}
return null;
}

    public static SimpleHWSUsageProfileEn fromName(String avalue) {
for (SimpleHWSUsageProfileEn spt:SimpleHWSUsageProfileEn.values()) {
if (spt.toName().equals(avalue)) {
return spt;      }
}
return null;
}
}
