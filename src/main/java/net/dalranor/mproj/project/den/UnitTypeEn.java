package net.dalranor.mproj.project.den;

/**
 * Enumerator that holds the different unit types
 */
public enum UnitTypeEn {
	/**
	 * The simple name is a short category label used by fromSimpleName, separate from the long
	 * display name.
	 */
	EHSC(1,"Edifício de Habitação Sem Sistema(s) de Climatização","Habitação"),
	ESSC(2,"Pequeno Edifício de Serviços Sem Sistema(s) de Climatização","Serviços");
	
	//Private Vars
	private int mValue;
	private String mName;
	private String mSimpleName;
	
	/**
	 * Class Constructor
	 * @param aValue The value
	 * @param aName The name
	 * @param aSimpleName The simple name
	 */
	private UnitTypeEn(int aValue,String aName,String aSimpleName) {
		mValue = aValue;
		mName = aName;
		mSimpleName = aSimpleName;
	}
	
	/**
	 * Gets the name
	 * @return The name
	 */
	public String toName() {return mName;}
	
	/**
	 * Gets the simple name
	 * @return The simple name
	 */
	public String toSimpleName() {return mSimpleName;}
	
	/**
	 * Gets the value
	 * @return The value
	 */
	public int toValue() {return mValue;}
	
	/**
	 * The unit type from string
	 * @param aValue The value
	 * @return The unit type
	 */
	public static UnitTypeEn fromString(String aValue) {
		// Compares against the constant identifier, "EHSC" or "ESSC", and returns null for
		// anything else including null.
		for(UnitTypeEn spt:UnitTypeEn.values()) {
			if(spt.toString().equals(aValue)) {
				return spt;
			}
		}
		return null;
	}
	
	/**
	 * Gets the unit type en from the simple name
	 * @param aSname The simple name
	 * @return The unit type
	 */
	public static UnitTypeEn fromSimpleName(String aSname) {
		// Matches only the exact short labels "Habitação" or "Serviços", accents included.
		for(UnitTypeEn spt:UnitTypeEn.values()) {
			if(spt.toSimpleName().equals(aSname)) {
				return spt;
			}
		}
		return null;
	}
	
	/**
	 * Gets the unit type en form the value
	 * @param aValue The value
	 * @return The unit type
	 */
	public static UnitTypeEn fromValue(int aValue) {
		for(UnitTypeEn spt:UnitTypeEn.values()) {
			if(spt.toValue() == aValue) {
				return spt;
			}
		}
		return null;
	}
	
}
