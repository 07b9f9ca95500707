package net.dalranor.mproj.envelope.den;

/**
 * Which side of the space a surface closes. Solution types refer to these through toPlaceType.
 */
public enum SurroundingPlaceTypeEn {
    
    /*
        Type of surrounding space 
    */
    
    /* vertical space, corresponding to a wall facing an exterior,
        interior or buried space. */
    VERTICAL (1,"Vertical"), 
    
    /*  Horizontal plane, closing the space above and composed of a slab,
    a flat roof or an oblique deviation. */
    UPPER_HORIZONTAL (2,"Horizontal superior"),
    
    /* Horizontal plane, closing the space below. */
    LOWER_HORIZONTAL (3,"Horizontal inferior");

    private int m_value;
    private String m_name;

    private SurroundingPlaceTypeEn(int _value,String _name)
    {
        m_value = _value;
        m_name = _name;
    }

    public String toName()
    { return m_name; }

    public int toValue()
    { return m_value; }

    /**
     * Returns null for any code outside 1 to 3, so callers must check before using the result.
     */
    public static SurroundingPlaceTypeEn fromValue(int _value)
    {
        for(SurroundingPlaceTypeEn het:SurroundingPlaceTypeEn.values())
        {
            if(het.toValue() == _value)
            { return het; }
        }
        return null;
    }

    /**
     * Compares against the constant identifier such as "UPPER_HORIZONTAL", not the display text
     * held in m_name. A null or unknown input gives null.
     */
    public static SurroundingPlaceTypeEn fromString(String _str)
    {
        for(SurroundingPlaceTypeEn het:SurroundingPlaceTypeEn.values())
        {
            if(het.toString().equals(_str))
            { return het; }
        }
        return null;
    }

}
