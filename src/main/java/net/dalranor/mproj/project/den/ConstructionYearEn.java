package net.dalranor.mproj.project.den;

/**
 * Enumerator used to Identify the Construction Year
 */
public enum ConstructionYearEn {
	/**
	 * The final year is the upper bound of each band, except AFTER2006 where 2006 is the lower
	 * bound. For example 1950 falls in TO1960 and 2010 in AFTER2006.
	 */
	TO1918(1,"antes de 1918",1,1918),
	TO1945(2,"1919 a 1945",2,1945),
	TO1960(3,"1946 a 1960",3,1960),
	TO1970(4,"1961 a 1970",4,1970),
	TO1980(5,"1971 a 1980",5,1980),
	TO1990(6,"1981 a 1990",6,1990),
	TO1995(7,"1991 a 1995",7,1995),
	TO2000(8,"1996 a 2000",8,2000),
	TO2005(9,"2001 a 2005",9,2005),
	AFTER2006(10,"após 2006",10,2006);

	//Private Variables
	private int value;
	private String name;
	private int adeneValue;
	private int finalYear;
	
	/**
	 * Class Constructor
	 * @param _value The value
	 * @param _name The name
	 * @param _adeneValue The adene value
	 * @param mFinalYear The final year
	 */
	private ConstructionYearEn(int _value,String _name,int _adeneValue,int mFinalYear) {
		value = _value;
		name = _name;
		adeneValue = _adeneValue;
		finalYear = mFinalYear;
	}
	
	/**
	 * Gets the name
	 * @return The Name
	 */
	public String toName() {return this.name;}
	
	/**
	 * Gets the Value
	 * @return The Value
	 */
	public int toValue() {return this.value;}
	
	/**
	 * Gets the adene value
	 * @return The adene value
	 */
	public int toAdene() {return this.adeneValue;}
	
	/**
	 * Gets the final year of construction
	 * @return The year
	 */
	public int toFinalYear() {return this.finalYear;}
	
	/**
	 * Gets the Construction Year from given value
	 * @param _value the value
	 * @return The construction year
	 */
	public static ConstructionYearEn fromValue(int _value) {
		// Returns null for values outside 1 to 10.
		for(ConstructionYearEn spt:ConstructionYearEn.values()) {
			if(spt.toValue() == _value) {
				return spt;
			}
		}
		return null;
	}
	
	/**
	 * Gets the Construction Year from the given name
	 * @param _name The name
	 * @return The Construction Year
	 */
	public static ConstructionYearEn fromName(String _name) {
		// Match is exact on the Portuguese label, including accents and case, so "Após 2006" would
		// not match.
		for(ConstructionYearEn spt:ConstructionYearEn.values()) {
			if(spt.toName().equals(_name)) {
				return spt;
			}
		}
		return null;
	}
}
