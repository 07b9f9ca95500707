package net.dalranor.mproj.envelope.den;

/**
 * Define os tipos de vão por onde pode ser vista a janela.
 * Esta informação vai ser usada no cálculo dos coeficientes
 * U da janela.
 */
public enum OpeningTypeEn {

    /**
     * These codes are not array indexes; WindowSolutionItem compares the constants directly.
     */
    FIXED(1, "Fixa"), // Fixa
    SWIVEL(2, "Giratória"), // Giratória
    RUN(3, "Correr"); // Correr

    private int value; // Valor numérico da enumeração
    private String name; // Nome para ser exibido

    OpeningTypeEn(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String toName() {
        return this.name;
    }
    public int toValue() {
        return this.value;
    }

    /**
     * Returns null for an unknown code, and there is no lookup by name.
     */
    public static OpeningTypeEn fromValue(int value) {

        for (OpeningTypeEn spt : OpeningTypeEn.values()) {

            if (spt.toValue() == value)
            return spt;
        }

        return null;
    }
}
