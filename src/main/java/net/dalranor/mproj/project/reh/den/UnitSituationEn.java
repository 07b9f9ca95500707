/*
 * Lists seven positions of a unit within a building. Each has a numeric code, a Portuguese label,
 * an Adene code equal to that code and a lowercase description phrase. fromValue and fromName scan
 * values() and return null when nothing matches.
 */
package net.dalranor.mproj.project.reh.den;

public enum UnitSituationEn {
    GROUND_FLOOR(1, "Piso térreo", 1, "no piso térreo"),
    BETWEEN_FLOORS(2, "Entre pisos", 2, "entre pisos"),
    LAST_FLOOR(3, "Último piso", 3, "no último piso"),
    OVER_GARAGE(4, "Sobre garagem", 4, "sobre garagem"),
    OVER_SERVICES(5, "Sobre serviços", 5, "sobre serviços"),
    ONER_BASEMENT(6, "Sobre cave", 6, "sobre cave"),
    OTHER(7, "Outra", 7, "noutra situação");

    private int m_value;
    private String m_name;
    private String m_description;
    private int m_adeneValue;

    /**
     * The Adene code comes before the description in the arguments, unlike the field order above,
     * so each constant lists it third, e.g. GROUND_FLOOR(1, "Piso térreo", 1, "no piso térreo").
     */
    UnitSituationEn(int _value, String _name, int _adeneValue, String _description) {
        m_value = _value;
        m_name = _name;
        m_adeneValue = _adeneValue;
        m_description = _description;
    }

    public String toName() {
        return m_name;
    }

    public int toValue() {
        return m_value;
    }

    public int toAdene(){
        return m_adeneValue;
    }

    public  String toDescription() {
        return  m_description;
    }

    public static UnitSituationEn fromValue(int _value) {
        for (UnitSituationEn spt : values()) {
            if (spt.toValue() == _value)
                return spt;
        }

        return null;
    }

    public static UnitSituationEn fromName(String _name) {
        for (UnitSituationEn spt : values()) {
            if (spt.toName().equals(_name))
                return spt;
        }

        return null;
    }
}
