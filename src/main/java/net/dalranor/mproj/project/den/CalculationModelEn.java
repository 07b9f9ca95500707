package net.dalranor.mproj.project.den;

/**
 * Enumerator used for the calculation models
 */
public enum CalculationModelEn {
	/**
	 * Values run 1 to 6 in chronological order; the label is a separate uppercase text from the
	 * display name and is not used by fromValue.
	 */
	eDEC_2013(1,"Dezembro 2013","MODELO CÁLCULO DEZ 2013"),
	eJAN_2016(2,"Janeiro 2016","MODELO CÁLCULO JAN 2016"),
	eDEC_2016(3,"Dezembro 2016","MODELO CÁLCULO DEZ 2016"),
	eNZEB(4,"Janeiro 2021(NZEB)","MODELO CÁLCULO JAN 2021"),
	eJUL_2021(5,"Julho 2021", "MODELO CÁLCULO JUL 2021"),
	eSEP_2021(6,"Setembro 2021", "MODELO CÁLCULO SET 2021");
	
	//Private Variables
	private int mValue;
	private String mName;
	private String mLabel;
	
	/**
	 * Class Constructor
	 * @param aValue The value
	 * @param aName The name
	 * @param aLabel The label
	 */
	private CalculationModelEn(int aValue,String aName,String aLabel) {
		mValue = aValue;
		mName = aName;
		mLabel = aLabel;
	}
	
	/**
	 * Gets the name
	 * @return The string
	 */
	public String toName() {return mName;}
	
	/**
	 * Gets the label
	 * @return The label
	 */
	public String toLabel() {return mLabel;}
	
	/**
	 * The value
	 * @return The value
	 */
	public int toValue() {return mValue;}
	
	/**
	 * Gets the calculation model from the value
	 * @param aValue The value
	 * @return The calculation model
	 */
	public static CalculationModelEn fromValue(int aValue) {
		// Returns null for any value outside 1 to 6.
		for(CalculationModelEn het:CalculationModelEn.values()) {
			if(het.toValue() == aValue) {
				return het;
			}
		}
		return null;
	}
}
