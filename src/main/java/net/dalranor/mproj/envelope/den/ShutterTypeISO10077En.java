/*
 * Shutter types per ISO 10077, each with an integer code, a display name and a fixed rsh value
 * returned by toRsh. fromValue and fromName recover a constant by linear search.
 */
package net.dalranor.mproj.envelope.den;

/**
 * Define o tipo de estore conforme definido na ISO10077
 */
public enum ShutterTypeISO10077En {
    WITHOUT(1, "Sem dispositivo", 0.00),
    SYSTEM1(2, "Persiana/portada em alumínio sem isolamento", 0.01),
    SYSTEM2(3, "Persiana/portada em madeira ou plástico sem isolamento", 0.10),
    SYSTEM3(4, "Persiana/portada em alumínio com isolamento", 0.10),
    SYSTEM4(5, "Persiana/portada em madeira ou plástico com isolamento", 0.15),
    SYSTEM5(6, "Portada de madeira com espessura de 25mm a 30mm", 0.20),
    OTHER(7, "Outro (especificar Rsh)", 0.00),
    
    /**
     * Code 100 breaks the 1-to-7 sequence, so fromValue(8) returns null while fromValue(100)
     * returns SET_DR.
     */
    SET_DR(100, "Outro (especificar ΔR)", 0.00);
    
    private int value;
    private String name;
    private double rsh;
    
    ShutterTypeISO10077En(int value, String name, double rsh) {
        this.value = value;
        this.name = name;
        this.rsh = rsh;
    }
    
    public String toName() {
        return this.name;
    }
    public int toValue() {
        return this.value;
    }
    /**
     * WITHOUT, OTHER and SET_DR all give 0.00, so this value alone cannot tell them apart.
     */
    public double toRsh() {
        return this.rsh;
    }

    public static ShutterTypeISO10077En fromValue(int value) {
        for(ShutterTypeISO10077En spt : ShutterTypeISO10077En.values()) {
            if(spt.toValue() == value) {
                return spt;
            }
        }
        return null;
    }    
    /**
     * Unknown or null names return null.
     */
    public static ShutterTypeISO10077En fromName(String name) {
        for(ShutterTypeISO10077En spt : ShutterTypeISO10077En.values()) {
            if(spt.toName().equals(name)) {
                return spt;
            }
        }
        return null;
    }    
}
