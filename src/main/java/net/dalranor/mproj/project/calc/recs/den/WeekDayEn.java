/*
 * Maps each named weekday, plus a general entry and a weekend entry, to a numeric code from 1 to
 * 9, with lookups by code or by label and a step to the following day.
 */
package net.dalranor.mproj.project.calc.recs.den;

public enum WeekDayEn
{
    SEGUNDA(1, "segunda-feira"),
    TERCA(2, "ter\u00e7a-feira"),
    QUARTA(3, "quarta-feira"),
    QUINTA(4, "quinta-feira"),
    SEXTA(5, "sexta-feira"),
    SABADO(6, "s\u00e1bado"),
    DOMINGO(7, "domingo"),
    DEFAULT(8, "geral"),
    WEEKEND(9, "fim de semana");    
    
    private int value;
    private String name;

    private WeekDayEn(int _value, String _name)
    {
        value = _value;
        name = _name;
    }
    
    public String toName()
    {
        return name;
    }
    
    public int toValue()
    {
        return value;
    }
    
    /**
     * Both lookups scan every constant and return null when nothing matches, so callers must check
     * the result.
     */
    public static WeekDayEn fromValue(int _value)
    {
        for(WeekDayEn spt : values()) {
            if (spt.toValue() == _value) {
                return spt;
            }
        }
        return null; 
    }
    
    public static WeekDayEn fromName(String _name)
    {
        for(WeekDayEn spt : values()) {
            if (spt.toName().equals(_name)) {
                return spt;
            }
        }
        return null; 
    }
    
    public static WeekDayEn next(WeekDayEn wday)
    {
        // Code 7 wraps to SEGUNDA; DEFAULT (8) yields WEEKEND (9), and WEEKEND yields null because
        // no constant has code 10.
        if (wday.toValue() == 7) {
            return SEGUNDA;
        }
        return fromValue(wday.toValue()+1);
    }
}
