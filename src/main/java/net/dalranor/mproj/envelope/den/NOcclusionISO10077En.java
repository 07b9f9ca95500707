package net.dalranor.mproj.envelope.den;

/**
 * Define o tipo de proteção noturna segundo a
 * norma da ISO10077
 */
public enum NOcclusionISO10077En{

    /**
     * Codes are not in declaration order: VERY_HIGH is 10 and sits between NONE and HIGH. The
     * arguments are value, name, factor A and factor B.
     */
    NONE(1, "Sem dispositivo", 0.00,0.00), // Sem proteção
    VERY_HIGH(10, "Com permeabilidade muito elevada", 0.00, 0.08), //culatra ventilada
    HIGH(2, "Com permeabilidade elevada", 0.25,0.09), //estore com permeabilidade ao ar elevada
    AVERAGE(3, "Com permeabilidade média", 0.55, 0.11), //estore com permeabilidade ao ar baixa/razoavel
    LOW(4, "Com baixa permeabilidade", 0.80, 0.14), //estore com permeabilidade ao ar muito baixa
    TIGHT(5, "Com muito baixa permeabilidade", 0.95, 0.17); //estore sem permeabilidade ao ar

    private int value;
    private String name;
    private double AValue = 0.0;/**Fator A da ISO10077*/

    private double BValue = 0.0;/**Fator B da ISO10077*/

    NOcclusionISO10077En(int value, String name, double A, double B) {
        this.value = value;
        this.name = name;
        this.AValue = A;
        this.BValue = B;
    }

    /**
     * Converte o tipo de proteção em um que
     * pode ser compatível com o ITE50 (NOcclusionEn).
     * @param isoType
     */
    public static NOcclusionEn toITE50Type(NOcclusionISO10077En isoType) {
        // Several ISO levels map to each ITE50 type: VERY_HIGH and HIGH map to OPAQUE_COURTAIN,
        // AVERAGE maps to HIGH_PERMEABILITY, and LOW, TIGHT or null map to LOW_PERMEABILITY.
        if (isoType == NONE)
            return NOcclusionEn.NONE;

        if (isoType == VERY_HIGH || isoType == HIGH)
            return NOcclusionEn.OPAQUE_COURTAIN;

        if (isoType == AVERAGE)
            return NOcclusionEn.HIGH_PERMEABILITY;
        // Coberta o resto: LOW ou TIGHT
        return NOcclusionEn.LOW_PERMEABILITY;
    }

    public String toName() {
        return this.name;
    }
    public int toValue() {
        return this.value;
    }

    public double toAValue() {
        return this.AValue;
    }
    public double toBValue() {
        return this.BValue;
    }

    /**
     * Searches by code instead of by ordinal, so 10 gives VERY_HIGH; any unknown code returns
     * null.
     */
    public static NOcclusionISO10077En fromValue(int value) {
        for(NOcclusionISO10077En spt : NOcclusionISO10077En.values()) {
            if(spt.toValue() == value) {
                return spt;
            }
        }
        return null;
    }    
    public static NOcclusionISO10077En fromName(String name) {
        for(NOcclusionISO10077En spt : NOcclusionISO10077En.values()) {
            if(spt.toName().equals(name)) {
                return spt;
            }
        }
        return null;
    }
}
