package net.dalranor.mproj.ventilation.den;

/** Ventilation Calculation method, manual SCE or other
 *  */ 
public enum VentilationCalcMethodEn
{
  /**
   * Values start at 2, so 0 and 1 map to no constant.
   */
  EN15242 (2, "Segundo o Manual SCE"),
  OTHER (3, "Outro");
  
	/* name */
	private String mName;
  /* value */
  private int mValue;
  
  VentilationCalcMethodEn(int aValue, String aName)
  {
    mValue = aValue;
    mName = aName;
  }
  
  public String toName ()
  {
    return mName;
  }
  public int toValue ()
  {
    return mValue;
  }
  
  /* converts a value to type */
  public static VentilationCalcMethodEn fromValue (int aValue)
  {
    // Returns null for any value other than 2 or 3, so callers must handle an unset method.
    for (VentilationCalcMethodEn spt : VentilationCalcMethodEn.values())
    {
      if (spt.toValue() == aValue)
        return spt;
    }
    return null;
  }
  
}
