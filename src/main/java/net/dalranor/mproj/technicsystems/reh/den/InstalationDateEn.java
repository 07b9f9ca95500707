/*
 * Lists the three installation-date states with codes 1 to 3 and Portuguese labels; lookup is by
 * label only, through fromName, which scans values() and returns null for an unmatched or null
 * label.
 */
package net.dalranor.mproj.technicsystems.reh.den;

public enum InstalationDateEn {
    NO_DATE(1, "Data desconhecida"),
    DATE_KNOWN(2, "Data conhecida"),
    NEW(3, "Novo a instalar");


    private int    value;
    private String name;


    InstalationDateEn(int avalue, String aname) {
        this.value = avalue;
        this.name = aname;
    }

    public String toName() {
return this.name;
}
    public int toValue() {
  return this.value;
}


    public static InstalationDateEn fromName(String avalue) {
for (InstalationDateEn spt:InstalationDateEn.values()) {
if (spt.toName().equals(avalue)) {
return spt;      }
}
return null;
}
}
