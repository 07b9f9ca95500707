package net.dalranor.mproj.project.den;

/**
 * Enumerator containing valid sub-regions
 */
public enum SubRegionsEn {
	/**
	 * Values start at 2 and share values 2 and 3 and their names with RegionsEn; mainland is split
	 * into N and S.
	 */
	M(2,"Região Autónoma da Madeira"),
	A(3,"Região Autónoma dos Açores"),
	N(4,"Norte"),
	S(5,"Sul");
	
	
	//Private vars
	private int value;
	private String name;
	
	/**
	 * Class constructor
	 * @param _value The value
	 * @param _name The name
	 */
	private SubRegionsEn(int _value,String _name) {
		this.value = _value;
		this.name = _name;
	}
	
	/**
	 * Gets the name
	 * @return The name
	 */
	public String toName() {
		return this.name;
	}
	
	/**
	 * Gets the Value
	 * @return The value
	 */
	public int toValue() {
		return this.value;
	}
	
	/**
	 * Get sub region from given string
	 * @param _value The value
	 * @return Thesubregion
	 */
	public static SubRegionsEn fromString(String _value) {
		// Matches the constant identifier such as "N" or "S", not the display name; for that use
		// fromName.
		for(SubRegionsEn spt:SubRegionsEn.values()) {
			if(spt.toString().equals(_value)) {
				return spt;
			}
		}
		return null;
	}
	
	/**
	 * Get sub region from given name
	 * @param _value The name
	 * @return Thesubregion
	 */
	public static SubRegionsEn fromName(String _value) {
		for(SubRegionsEn spt:SubRegionsEn.values()) {
			if(spt.toName().equals(_value)) {
				return spt;
			}
		}
		return null;
	}
	
	/**
	 * Gets the subregion from value
	 * @param value The value
	 * @return The subregion
	 */
	public static SubRegionsEn fromValue(int value) {
		// Returns null for 1 or any other value not in 2 to 5.
		for(SubRegionsEn het:SubRegionsEn.values()) {
			if(het.toValue() == value) {
				return het;
			}
		}
		return null;
	}
}
