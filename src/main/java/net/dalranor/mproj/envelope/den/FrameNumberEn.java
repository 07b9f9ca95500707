/*
 * Frame count from simple to multiple, coded 1 to 4, each with a display name.
 */
package net.dalranor.mproj.envelope.den;

/**
 * Enumerador para definir os números de cada caixilho
 */
public enum FrameNumberEn {

    SIMPLE(1, "Simples"), // Simples
    DOUBLE(2, "Duplo"), // Duplo
    TRIPLE(3, "Triplo"), // Triplo
    MULTIPLE(4, "Multiplo"); // Multiplo

    private int value;
    private String name;

    FrameNumberEn(int value, String name) {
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
     * Only the integer code can be converted back, because there is no name lookup. Any code other
     * than 1 to 4 returns null.
     */
    public static FrameNumberEn fromValue(int value) {
        for (FrameNumberEn spt : FrameNumberEn.values()) {
            if (spt.toValue() == value)
                return spt;
        }
        return null;
    }
}
