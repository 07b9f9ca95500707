/*
 * Kind of junction between glass and frame, coded 1 to 3. WindowSolutionItem picks a table psi
 * value for METAL or PLASTIC based on the frame material, and returns the glass's own psi for
 * OTHER.
 */
package net.dalranor.mproj.envelope.den;

/**
 * Define a juntura do caixilho ao vidro
 */
public enum GlassJunctionEn {

    METAL(1, "Metálico"), // Metálico
    PLASTIC(2, "Plástico"), // Plástico
    /**
     * For OTHER, the psi value stored on the glass is used as set, not looked up.
     */
    OTHER(3, "Outro (especificar Ψg)"); // Outro

    private int value;
    private String name;

    GlassJunctionEn(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String toName() {
        return this.name;
    }
    public int toValue() {
        return this.value;
    }
    public static GlassJunctionEn fromName(String name) {
        for (GlassJunctionEn spt : GlassJunctionEn.values()) {
            if (spt.toName().equals(name))
                return spt;
        }
        return null;
    }
    public static GlassJunctionEn fromValue(int value) {
        for (GlassJunctionEn spt : GlassJunctionEn.values()) {
            if (spt.toValue() == value)
                return spt;
        }
        return null;
    }
}
