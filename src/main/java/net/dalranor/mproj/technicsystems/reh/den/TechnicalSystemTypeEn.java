/*
 * Lists the kinds of technical system (hot water, heating, cooling, solar thermal, pool heating,
 * electricity production) with codes 1 to 6 and Portuguese labels. fromValue and fromName scan
 * values() in declaration order and return null when no code or label matches; label matching is
 * exact and case-sensitive.
 */
package net.dalranor.mproj.technicsystems.reh.den;

public enum TechnicalSystemTypeEn {
    eHOT_WATER(1, "Água quente sanitária"),
    eHEATING(2, "Aquecimento"),
    eCOOLING(3, "Arrefecimento"),
    eSOLAR(4, "Solar térmico"),
    ePOOL_HEATING(5, "Aquecimento de piscina"),
    eELECTRICITY(6, "Produção de electricidade")
   ;



     private int    mValue;
    private String mName;

    TechnicalSystemTypeEn(int aValue, String aName) {
        mValue = aValue;
        mName = aName;
    }

    public String toName() {
return mName;
}
 public int toValue() {
  return mValue;
}

public static TechnicalSystemTypeEn fromValue(int aValue) {
for (TechnicalSystemTypeEn spt:TechnicalSystemTypeEn.values()) {
if (spt.toValue()==aValue) {
return spt;      }
}
return null;
}

public static TechnicalSystemTypeEn fromName(String aName) {
for (TechnicalSystemTypeEn spt:TechnicalSystemTypeEn.values()) {
if (spt.toName().equals(aName)) {
return spt;      }
}
return null;
}
}
