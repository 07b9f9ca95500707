/*
 * Lists three roof inclination bands, each with an integer code and a Portuguese label giving the
 * slope range; fromValue and fromName map a code or label back to its constant.
 */
package net.dalranor.mproj.ventilation.den;

/** Roof Inclination type */ 
public enum RoofInclinationEn
{
	LOW (2, "Em terraço ou inclinada (<10º)"),
	MEDIUM (3, "Inclinada (10 a 30º)"),
	HIGH (4, "Inclinada (>30º)");
	
	private int value;
	private String name;
	
	RoofInclinationEn (int value, String name)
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
	public static RoofInclinationEn fromValue (int aValue)
	{
	  for (RoofInclinationEn spt : RoofInclinationEn.values())
	  {
	    if (spt.toValue() == aValue)
	      return spt;
	  }
	  return null;
	}
	/* converts a name to type */
	public static RoofInclinationEn fromName (String name)
	{
		for (RoofInclinationEn spt : RoofInclinationEn.values())
		{
			// The label must match exactly, including the degree sign and range text, or null is
			// returned.
			if (spt.toName().equals(name))
				return spt;
		}
		return null;
	}
}
