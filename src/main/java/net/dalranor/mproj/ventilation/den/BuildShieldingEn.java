package net.dalranor.mproj.ventilation.den;

/** Build shielding factor. Part of EN 15242 storing the shielding factor of the building to air flow
 */
public enum BuildShieldingEn
{
	OPEN (2, "Desprotegido"),
	NORMAL (3, "Normal"),
	SHIELDED (4, "Protegido");
	
	/* name */
	private String mName;
	/* value used in calculations */
	private int mValue;
	
	BuildShieldingEn(int aValue, String aName)
	{
		mName = aName;
		mValue = aValue;
	}

	public String toName ()
	{
		return mName;
	}
	public int toValue ()
	{
		return mValue;
	}
	/**
	 * Linear search over the constants. Any value outside 2 to 4 returns null, so callers must
	 * check for null before using the result.
	 */
	public static BuildShieldingEn fromValue (int aValue)
	{
	  for (BuildShieldingEn spt : BuildShieldingEn.values())
	  {
	    if (spt.toValue() == aValue)
	      return spt;
	  }
	  return null;
	}
}
