package net.dalranor.mproj.project.den;

/**
 * Enumerator used with the apllies to page2
 */
public enum Page2TypeEn {
	YES(1,"Sim"), //Yes
	YES_WITH_CHANGES(2,"Sim com alterações em obra"), //Yes with changes
	NOT_APPLY(3,"Não aplicável"); //Not Apply
	
	//Private Variables
	private int value;
	
	/**
	 * Class constructor
	 * @param value The value
	 * @param name The name
	 */
	private Page2TypeEn(int value,String name) {
		// The name argument is accepted but not stored, so this enum exposes no display text.
		this.value = value;
	}
	
	/**
	 * Gets the Value
	 * @return The Value
	 */
	public int toValue() {
		return this.value;
	}
	
	/**
	 * Gets the page2type option from the given value
	 * @param value The value
	 * @return the page2 type option
	 */
	public static Page2TypeEn fromValue(int value) {
		// Returns null for any value outside 1 to 3.
		for(Page2TypeEn het:Page2TypeEn.values()) {
			if(het.toValue()==value) {
				return het;
			}
		}
		return null;
	}
	
}
