package net.dalranor.mproj.project.den;

/**
 * Enumerator used to describe the Terrain Types in Environmental section
 */
public enum TerrainTypeEn {
	ROUGHNESS_1(1,"Rugosidade I"),
	ROUGHNESS_2(2,"Rugosidade II"),
	ROUGHNESS_3(3,"Rugosidade III"),
	/**
	 * Regions jump to 10 and 11, keeping them apart from the roughness classes 1 to 3.
	 */
	REGION_A(10,"Região A"),
	REGION_B(11,"Região B");
	
	//Private Variables
	private String name;
	private int mValue;
	
	/**
	 * Constructor of class
	 * @param aValue The value
	 * @param aName the name
	 */
	private TerrainTypeEn(int aValue,String aName) {
		name = aName;
		mValue = aValue;
	}
	
	/**
	 * Gets the Value
	 * @return The value
	 */
	public int toValue() { return mValue;}
	
	/**
	 * Gets the name
	 * @return The name
	 */
	public String toName() {return name;}
}
