/*
 * Lists four permeability levels for the ventilation influence factor, from fully permeable (code
 * 1) to airtight (code 4), each with a Portuguese label; fromName and fromValue scan the constants
 * and return null when nothing matches.
 */
package net.dalranor.mproj.ventilation.den;

/** Ventilation influence factor */ 
public enum VentilationInfluenceEn
{
	HIGH_PERMEABLE (1, "Completamente permeável"),
	MEDIUM_PERMEABLE (2, "Permeabilidade média"),
	LOW_PERMEABLE (3, "Permeabilidade baixa"),
	AIRTIGHT (4, "Completamente estanque");
	
  /* value */
  private int value;
  /* name */
  private String name;
  
	VentilationInfluenceEn (int value, String name)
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
  
  /* convert the string to enum */
  public static VentilationInfluenceEn fromName (String name)
  {
    for (VentilationInfluenceEn spt : VentilationInfluenceEn.values())
    {
      // Case-sensitive match on the full label, so a trimmed or differently cased name returns
      // null.
      if (spt.toName().equals(name))
        return spt;
    }
    return null;
  }
  
  /* convert int to enum */
  public static VentilationInfluenceEn fromValue (int aValue)
  {
    for (VentilationInfluenceEn spt : VentilationInfluenceEn.values())
    {
      if (spt.toValue() == aValue)
        return spt;
    }
    return null;
  }
  
}
