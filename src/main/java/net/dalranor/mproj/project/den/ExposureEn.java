package net.dalranor.mproj.project.den;

/**
 * Enumerator that holds the Exposure classes
 */
public enum ExposureEn {
	/**
	 * Values 1 to 3 are looked up by fromValue; fromName matches the exact display text.
	 */
	URBANA(1,"Urbana"),
	RURAL_PERIFERICA(2,"Rural ou periférica"),
	MUITO_EXPOSTA(3,"Muito exposta");
	
	//Private Variables
	private int value;
	private String name;
	
	/**
	 * Class constructor
	 * @param value The value
	 * @param name The name
	 */
	private ExposureEn(int value,String name) {
		this.value = value;
		this.name = name;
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
	 * Gets the Exposure from given value
	 * @param _value the value
	 * @return The exposure
	 */
	public static ExposureEn fromValue(int _value) {
		for(ExposureEn spt:ExposureEn.values()) {
			if(spt.toValue() == _value) {
				return spt;
			}
		}
		return null;
	}
	
	/**
	 * Gets the Exposure from the given name
	 * @param _name The name
	 * @return The exposure
	 */
	public static ExposureEn fromName(String _name) {
		// A null argument returns null rather than throwing, since equals is called on the
		// constant's name.
		for(ExposureEn spt:ExposureEn.values()) {
			if(spt.toName().equals(_name)) {
				return spt;
			}
		}
		return null;	
	}
}
