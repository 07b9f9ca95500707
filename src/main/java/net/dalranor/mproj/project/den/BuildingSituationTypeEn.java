package net.dalranor.mproj.project.den;

public enum BuildingSituationTypeEn {
	/**
	 * Value and adene value are equal for every constant, and the numbering skips 4 and 5, which
	 * fromValue maps onto SITUATION_1.
	 */
	SITUATION_1(1,1,"Em Funcionamento Normal ou sem funcionamento"),
	SITUATION_2(2,2,"Em Tosco"),
	SITUATION_3(3,3,"Sem relatório de inspeção, quando obrigatório"),
	SITUATION_6(6,6,"Sem relatório de inspeção ou sem plano de manutenção, quando obrigatório");
	
	/**
	 * The value
	 */
	private final int m_value;
	
	/**
	 * The adene value
	 */
	private final int m_adeneValue;
	
	/**
	 * The name of the option
	 */
	private final String m_name;
	
	/**
	 * Class constructor
	 * @param value The value
	 * @param adenevalue The adene value
	 * @param name The name
	 */
	private BuildingSituationTypeEn(int value,int adenevalue,String name) {
		this.m_value = value;
		this.m_adeneValue = adenevalue;
		this.m_name = name;
	}

	/**
	 * Gets the name
	 * @return The name
	 */
	public String toName() {
		return this.m_name;
	}
	
	/**
	 * Get the value
	 * @return The value
	 */
	public int toValue() {
		return this.m_value;
	}
	
	/**
	 * Gets the adene value
	 * @return The adene value
	 */
	public int toAdeneValue() {
		return this.m_adeneValue;
	}
	
	/**
	 * Gets the state from the value 
	 * @param value The value
	 * @return The state
	 */
	public static BuildingSituationTypeEn fromValue(int value) {
		// Values 4 and 5 have no constant of their own and fold into SITUATION_1, so reading them
		// back and calling toValue() yields 1, not the original number.
		if(value == 4 || value == 5) {
			value = 1; //Situations 4 and 5 are treated as situation 1
		}
		for(BuildingSituationTypeEn het: BuildingSituationTypeEn.values()) {
			if(het.toValue() == value) {
				return het;
			}
		}
		return null;
	}
	
	/**
	 * Gets the situation from the name
	 * @param name The name
	 * @return The situation type
	 */
	public static BuildingSituationTypeEn fromName(String name) {
		// Matching is exact and case-sensitive on the accented display text; a null name throws on
		// equals only if a constant's name were null, otherwise it simply returns null.
		for(BuildingSituationTypeEn het: BuildingSituationTypeEn.values()) {
			if(het.toName().equals(name)) {
				return het;
			}
		}
		return null;
	}
}
