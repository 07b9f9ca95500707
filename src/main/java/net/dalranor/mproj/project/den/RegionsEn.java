package net.dalranor.mproj.project.den;

/**
 * Enumerator containing valid regions
 */
public enum RegionsEn {
	/**
	 * No lookup method exists here, unlike SubRegionsEn, which shares values 2 and 3 and their
	 * names for the autonomous regions.
	 */
	PC(1,"Portugal Continental"),
	M(2,"Região Autónoma da Madeira"),
	A(3,"Região Autónoma dos Açores");
	
	//Private vars
	private int value;
	private String name;
	
	/**
	 * Class constructor
	 * @param _value The value
	 * @param _name The name
	 */
	private RegionsEn(int _value,String _name) {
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
	
}
