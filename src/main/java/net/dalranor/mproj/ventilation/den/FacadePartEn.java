/*
 * Lists three facade positions, each with an integer code used in calculations and a Portuguese
 * label; fromValue scans the constants and returns null for any code outside 2 to 4.
 */
package net.dalranor.mproj.ventilation.den;

/** Facade Part type */ 
public enum FacadePartEn
{
	HIGH (2, "Superior"),
	MEDIUM (3, "Média"),
	LOW (4, "Inferior");
	
	/* name */
	private String mName;
	/* value for calculations */
	private int mValue;
	
	FacadePartEn (int aValue, String aName)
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
	public static FacadePartEn fromValue (int aValue)
	{
	  for (FacadePartEn spt : FacadePartEn.values())
	  {
	    if (spt.toValue() == aValue)
	      return spt;
	  }
	  return null;
	}

}
