/*
 * Distinguishes a pre-certificate from a certificate, each with a numeric code, a Portuguese label
 * and an Adene code. On a process that is not EXISTENT, CertEmissionContextEn.getValues offers
 * only CONSTRUCTION_LICENSE for PRECERT.
 */
package net.dalranor.mproj.project.reh.den;

public enum REHContextTypeEn {
    PRECERT(1, "Pré-Certificado", 4),
    CERT(2, "Certificado",5);

    private int value;
    private String name;
    /**
     * Holds 4 and 5 rather than the numeric codes 1 and 2, so the two codes are not
     * interchangeable.
     */
    private int adeneValue;

    REHContextTypeEn(int value, String name, int adeneValue) {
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

    public static REHContextTypeEn fromValue(int value) {
        for (REHContextTypeEn spt : values()) {
            if (spt.toValue() == value)
                return spt;
        }

        return null;
    }

    public static REHContextTypeEn fromName(String name) {
        for (REHContextTypeEn spt : values()) {
            if (spt.toName().equals(name))
                return spt;
        }

        return null;
    }

}
