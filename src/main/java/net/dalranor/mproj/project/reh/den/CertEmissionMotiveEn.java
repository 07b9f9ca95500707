/*
 * Lists the reasons a certificate is emitted, coded 0 to 9, each with a Portuguese label and an
 * Adene code equal to its value. fromValue and fromName map a stored code or label back to a
 * constant.
 */
package net.dalranor.mproj.project.reh.den;

public enum CertEmissionMotiveEn {
    /**
     * NAO_DEFINIDO at 0 is the not-yet-chosen entry, and its label asks for a motive to be set. As
     * a result, fromValue(0) returns this constant rather than null.
     */
    NAO_DEFINIDO(0, "DEFINIR MOTIVO DA EMISSÃO DO CERTIFICADO", 0),
    COMPRA_E_VENDA(1, "Compra e venda, doação ou similares", 1),
    LOCACAO(2, "Locação", 2),
    CONSTRUCAO_NOVA(3, "Construção nova (com ou sem processo camarário)", 3),
    RREABILITACAO(4, "Reabilitação / Intervenção (com ou sem processo camarário)", 4),
    AVALIACAO_PERIODICA(5, "Avaliação Energética Periódica", 5),
    BENEFICIOS_FISCAIS(6, "Acesso a Benefícios Fiscais", 6),
    INSTRUMENTOS_FINANCEIROS(7, "Acesso a Instrumentos Financeiros", 7),
    REEMISSAO_QUALIDADE(8, "Reemissão decorrente de verificação de qualidade", 8),
    VOLUNTARIO(9, "Voluntário", 9);



    private int value;
    private String name;
    private int adeneValue;

    CertEmissionMotiveEn(int value, String name, int adeneValue) {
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

    public static CertEmissionMotiveEn fromValue(int value) {
        for (CertEmissionMotiveEn spt : values()) {
            if (spt.toValue() == value)
                return spt;
        }

        return null;
    }

    /**
     * Needs an exact, case-sensitive match on the full label, accents included; a null argument
     * matches nothing and returns null.
     */
    public static CertEmissionMotiveEn fromName(String name) {
        for (CertEmissionMotiveEn spt : values()) {
            if (spt.toName().equals(name))
                return spt;
        }

        return null;
    }

}
