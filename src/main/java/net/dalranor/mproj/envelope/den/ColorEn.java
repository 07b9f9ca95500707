package net.dalranor.mproj.envelope.den;

/**
 * Tipo de enumeração com os tipos de cor. Cor clara,
 * escura, média.
 */
public enum ColorEn {

    /**
     * Codes 1 to 3 are used by fromValue, and an unknown code gives null.
     */
    CLEAR(1, "Clara"), // Cor clara
    AVERAGE(2, "Média"), // Cor média
    DARK(3, "Escura"); // Cor escura

    private int value; // Valor numérico da enumeração
    private String name; // Nome a ser exibido

    ColorEn(int value, String name) {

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
     * The lookup compares names exactly; null is returned for any unknown name.
     */
    public static ColorEn fromName(String name) {

        for (ColorEn spt : ColorEn.values()) {

            if (spt.toName().equals(name))
            return spt;
        }

        return null;
    }

    public static ColorEn fromValue(int value) {

        for (ColorEn spt : ColorEn.values()) {

            if (spt.toValue() == value)
            return spt;
        }

        return null;
    }
}
