package net.dalranor.mproj.envelope.den;

/**
 * Tipo de enumeração com os tipos de proteção
 * noturna da janela. ATENÇÃO: este tipo será
 * mapeado com o tipo da norma da ISO10077.
 */
public enum NOcclusionEn {

    /**
     * The order of the constants matches the four slots of the window U arrays, indexed 0 to 3 by
     * getUValue.
     */
    NONE(1, "Sem dispositivo"), // Sem proteção
    OPAQUE_COURTAIN(2, "Cortina interior opaca"), //cortina interior, opaca
    HIGH_PERMEABILITY(3, "Dispositivo com permeabilidade ao ar elevada"), //dispositivo com permeabilidade elevada
    LOW_PERMEABILITY(4, "Dispositivo com permeabilidade ao ar baixa"); // Dispositivo com permeabilidade baixa

    private int value;
    private String name;

    NOcclusionEn(int value, String name) {
        this.value = value;
        this.name = name;
    }
    
    /**
     * There is no fromValue or fromName here; conversion from the ISO type goes through
     * NOcclusionISO10077En.toITE50Type.
     */
    public String toName() {
        return this.name;
    }
    public int toValue() {
        return this.value;
    }
}
