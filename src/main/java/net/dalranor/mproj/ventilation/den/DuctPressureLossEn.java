/*
 * Lists three duct pressure loss levels, each pairing an integer code with a Portuguese label; the
 * two lookups map a code or a label back to its constant.
 */
package net.dalranor.mproj.ventilation.den;

/** Duct Pressure Loss type */ 
public enum DuctPressureLossEn
{
	LOW (1,"Baixa"),
	MEDIUM (2, "Média"),
	HIGH (3, "Alta");
  
  private int value;
  private String name;
  
  DuctPressureLossEn (int value, String name)
  {
    this.value = value;
    this.name = name;
  }
  
  public String toName ()
  {
    return this.name;
  }
  public int toValue ()
  {
    return this.value;
  }
  
  /* converts a value to type */
  public static DuctPressureLossEn fromValue (int aValue)
  {
    for (DuctPressureLossEn spt : DuctPressureLossEn.values())
    {
      if (spt.toValue() == aValue)
        return spt;
    }
    return null;
  }
	/* converts a name to type */
	public static DuctPressureLossEn fromName (String name)
	{
		for (DuctPressureLossEn spt : DuctPressureLossEn.values())
		{
			// Exact, case-sensitive label match; a null or unknown name falls through to null.
			if (spt.toName().equals(name))
				return spt;
		}
		return null;
	}
}
