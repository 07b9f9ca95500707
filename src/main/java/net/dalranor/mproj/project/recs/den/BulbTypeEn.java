/*
 * Lists lamp types, each with a numeric code, a label and a second integer returned by toAdene,
 * which in every constant equals the code. fromValue and fromName scan all constants for the match
 * and return null when none is found.
 */
package net.dalranor.mproj.project.recs.den;

/**
 * Classe que declara o tipo de Lampada (Incandescente, Fluorescente, etc)
 */
public enum BulbTypeEn {
    INCANDESCENTE(1, "Incandescente", 1),
    FLUORESCENTE(2, "Fluorescente", 2),
    FLUORESCENTE_TUBULAR(3, "Fluorescente Tubular", 3),
    FLUORESCENTE_COMPACTA(4, "Fluorescente Compacta", 4),
    VAPOR_SODIO(5, "Vapor de Sódio", 5),
    VAPOR_MERCURIO(6, "Vapor de Mercúrio", 6),
    IODETOS_METALICOS(7, "Iodetos metálicos", 7),
    LEDS(8, "Leds", 8),
    OUTRA(9, "Outra", 9);
    private int m_value;
    private String m_name;
    /**
     * The zero initialiser is always replaced by the constructor argument.
     */
    private int m_adeneType = 0;

    BulbTypeEn(int value, String name, int adene) {
        this.m_value = value;
        this.m_name = name;
        this.m_adeneType = adene;
    }

    public String toName() {
        return m_name;
    }

    public int toValue() {
        return m_value;
    }
    
    public int toAdene(){
        return m_adeneType;
    }

    public static BulbTypeEn fromValue(int value) {

        for (BulbTypeEn spt : BulbTypeEn.values()) {
            if (spt.toValue() == value) {
                return spt;
            }
        }

        return null;
    }

    /**
     * The match is exact and case-sensitive through String.equals; a null name matches nothing and
     * so returns null.
     */
    public static BulbTypeEn fromName(String name) {

        for (BulbTypeEn spt : BulbTypeEn.values()) {
            if (spt.toName().equals(name)) {
                return spt;
            }
        }

        return null;
    }
}
