/*
 * Four air-permeability levels of a blind box, each paired with a fixed integer code from 1 to 4
 * and a Portuguese display name. fromValue and fromName map either one back to its constant by
 * linear search.
 */
package net.dalranor.mproj.envelope.den;

/**
 * Define a permeabilidade ao ar da caixa da estore
 */
public enum BlindBoxPermEn {
    eNONE(1, "Nenhuma"),
    eTIGHT(2, "Sem permeabilidade"),
    eLOW(3, "Baixa permeabilidade"),
    eHIGH(4, "Alta permeabilidade");
    
    private int mValue;
    private String mName;
    
    BlindBoxPermEn(int aValue, String aName) {
        mValue = aValue;
        mName = aName;
    }
    
    public String toName() {
        return mName;
    }
    public int toValue() {
        return mValue;
    }
    /**
     * The match is exact and case-sensitive on the accented display name. A null or unknown name
     * returns null instead of throwing.
     */
    public static BlindBoxPermEn fromName(String aName) {
        for (BlindBoxPermEn spt : BlindBoxPermEn.values()) {
            if (spt.toName().equals(aName)) {
                return spt;
            }
        }
        return null;
    }
    public static BlindBoxPermEn fromValue(int aValue) {
        for (BlindBoxPermEn spt : BlindBoxPermEn.values()) {
            if (spt.toValue() == aValue) {
                return spt;
            }
        }
        return null;
    }
}
