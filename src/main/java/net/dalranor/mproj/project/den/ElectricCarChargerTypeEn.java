package net.dalranor.mproj.project.den;

public enum ElectricCarChargerTypeEn{
	/**
	 * Unlike the other enums here, values start at 0, so NO is a real value 0 rather than an unset
	 * marker.
	 */
	NO(0,"Não",0),
	YES_SHARED(1, "Sim, partilhado",1),
	YES_PRIVATE(2,"Sim, privado",2);
	
	//Private Variables
	private int m_value;
	private String m_name;
	private int m_adeneValue;
	
	/**
	 * Class constructor
	 * @param _value The value
	 * @param _name The name
	 * @param _adeneValue The adene value
	 */
	private ElectricCarChargerTypeEn(int _value,String _name,int _adeneValue) {
		m_value = _value;
		m_name = _name;
		m_adeneValue = _adeneValue;
	}
	
	/**
	 * Gets the name
	 * @return The name
	 */
	public String toName() {
		return m_name;
	}
	
	/**
	 * Gets the value
	 * @return The value
	 */
	public int toValue() {
		return m_value;
	}
	
	/**
	 * Gets the adene value
	 * @return The adene value
	 */
	public int toAdene() {
		return m_adeneValue;
	}
	
	/**
	 * Gets the charger type from value
	 * @param _value The charger type value
	 * @return the charger type option
	 */
	public static ElectricCarChargerTypeEn fromValue(int _value) {
		// Returns null for any value other than 0, 1 or 2.
		for(ElectricCarChargerTypeEn het:ElectricCarChargerTypeEn.values()) {
			if(het.toValue() == _value) {
				return het;
			}
		}
		return null;
	}
	
}
