package net.dalranor.mproj.project.den;

/**
 * Holds the professional orders identifiers
 */
public enum ProfessionalOrderEn {
	/**
	 * Value and adene value coincide for every constant; keep them in step if a new order is
	 * added, since both are exposed separately.
	 */
	OE(1,"Ordem dos Engenheiros",1),
	OA(2,"Ordem dos Arquitectos",2),
	ANET(3,"Ordem dos Engenheiros Técnicos",3),
	TECNIC_AGENT(4,"Agente técnico arquitetura e engenharia",4);
	
	/**
	 * The value
	 */
	private int value;
	
	/**
	 * The name
	 */
	private String name;
	
	/**
	 * The adene value
	 */
	private int adeneValue;
	/**
	 * Class Constructor
	 * @param _value The value
	 * @param _name The name
	 * @param _adeneValue The adene value
	 */
	private ProfessionalOrderEn(int _value,String _name,int _adeneValue) {
		this.value = _value;
		this.name = _name;
		this.adeneValue = _adeneValue;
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
	 * Gets the adene value
	 * @return The adene value
	 */
	public int toAdene() {
		return this.adeneValue;
	}
	
	/**
	 * Gets the professional order from given value
	 * @param _value the value
	 * @return The professional order
	 */
	public static ProfessionalOrderEn fromValue(int _value) {
		for(ProfessionalOrderEn het:ProfessionalOrderEn.values()) {
			if(het.toValue() == _value) {
				return het;
			}
		}
		return null;
	}
	
	/**
	 * Gets the professional order from the given name
	 * @param _name The name
	 * @return The professional order
	 */
	public static ProfessionalOrderEn fromName(String _name) {
		// Exact, case-sensitive match on the full Portuguese name; returns null when nothing
		// matches.
		for(ProfessionalOrderEn het:ProfessionalOrderEn.values()) {
			if(het.toName().equals(_name)) {
				return het;
			}
		}
		return null;
	}

}
