package net.dalranor.mproj.project.den;

/**
 * Enumerator that holds the Ballast Types of the ambient's lamps
 */
public enum BallastTypeEn {
	/**
	 * Numeric values are not in declaration order, so lookups must go through fromValue rather
	 * than ordinal(); WITH_DATA is 3 while ELECTRONIC_NO_DATA is 4.
	 */
	NONE(1,"Sem/Compacta"),
	NO_DATA(2, "Não identificado (+30%)"),
	ELECTRONIC_NO_DATA(4, "Electrónico (+10%)"),
	WITH_DATA(3, "Com informação");
	
	//Private variables
	private int value;
	private String name;
	
	/**
	 * Value Constructor
	 * @param value The value
	 * @param name The name
	 */
	private BallastTypeEn(int value,String name){
		this.value = value;
		this.name = name;
	}
	
	/**
	 * Gets the Name
	 * @return Returns the name
	 */
	public String toName() {
		return this.name;
	}
	
	/**
	 * Gets the Value
	 * @return The Value
	 */
	public int toValue() {
		return this.value;
	}
	
	/**
	 * Gets the Ballast type from the value
	 * @param value The value
	 * @return The Ballast Type
	 */
	public static BallastTypeEn fromValue(int value) {
		// Linear scan over the constants; returns null for any value not declared, so callers must
		// handle a missing match.
		for(BallastTypeEn het: BallastTypeEn.values()) {
			if(het.toValue() == value) {
				return het;
			}
		}
		return null;
	}
}
