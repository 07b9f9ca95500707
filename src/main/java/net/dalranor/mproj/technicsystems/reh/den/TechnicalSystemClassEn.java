/*
 * Lists energy classes from A++ to G with codes rising from 1 to 9 in that order, so a lower code
 * means a class nearer the top of the list. fromName needs the exact label, e.g. "A+" gives A_P,
 * and both lookups scan values() and return null when nothing matches.
 */
package net.dalranor.mproj.technicsystems.reh.den;

public enum TechnicalSystemClassEn {
    A_PP(1, "A++"),
    A_P(2, "A+"),
    A(3,"A"),
    B(4,"B"),
    C(5,"C"),
    D(6,"D"),
    E(7,"E"),
    F(8,"F"),
    G(9,"G"),
    ;




    private int    value;
    private String name;

    TechnicalSystemClassEn(int avalue, String name) {
        this.value = avalue;
        this.name = name;
    }

    public String toName() {
        return this.name;
    }

    public int toValue() {
        return this.value;
    }


    public static TechnicalSystemClassEn fromName(String avalue) {
        for (TechnicalSystemClassEn spt:TechnicalSystemClassEn.values()) {
            if (spt.toName().equals(avalue)) {
                return spt;      }
        }
        return null;
    }

    public static TechnicalSystemClassEn fromValue(int avalue) {
        for (TechnicalSystemClassEn spt:TechnicalSystemClassEn.values()) {
            if (spt.toValue() == avalue) {
                return spt;      }
        }
        return null;
    }

}
