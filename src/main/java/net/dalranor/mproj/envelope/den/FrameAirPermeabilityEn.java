package net.dalranor.mproj.envelope.den;

/**
 * Tipo de enumeração que define a permeabilidade do
 * caixilho.
 */
public enum FrameAirPermeabilityEn {

    /**
     * Unlike the other enums, codes start at 0, and each class code is one above its class number,
     * for example CLASS_3 is 4.
     */
    NOT_APPLY(0, "Não aplicável"), // Não aplicável
    WITHOUT(1, "Sem classificação"), // Sem classificação
    CLASS_1(2, "Classe 1"), // Classe 1
    CLASS_2(3, "Classe 2"), // Classe 2
    CLASS_3(4, "Classe 3"), // Classe 3
    CLASS_4(5, "Classe 4"); // Classe 4

    private int value; // Valor numérico da enumeração
    private String name; // Nome da enumeração

    FrameAirPermeabilityEn(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String toName() {
        return this.name;
    }

    public int toValue() {
        return this.value;
    }

    public static FrameAirPermeabilityEn fromValue(int value) {

        for (FrameAirPermeabilityEn spt : FrameAirPermeabilityEn.values()) {

            if (spt.toValue() == value)
                return spt;
        }

        return null;
    }

    /**
     * Returns null when no name matches exactly.
     */
    public static FrameAirPermeabilityEn fromName(String name) {

        for (FrameAirPermeabilityEn spt : FrameAirPermeabilityEn.values()) {

            if (spt.toName().equals(name))
            return spt;
        }

        return null;
    }
}
