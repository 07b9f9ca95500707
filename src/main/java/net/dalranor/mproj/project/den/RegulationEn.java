package net.dalranor.mproj.project.den;

/**
 * Regulations used in Project
 */
public enum RegulationEn {
	REH(2,"REH/RECS DL118/2013 e DL194/2015");
	
	private String name;
	
	/**
	 * Class constructor
	 * @param _value The value
	 * @param _name the name
	 */
	private RegulationEn(int _value,String _name) {
		// The numeric value is accepted but not stored, so regulations are identified only by
		// name.
		name = _name;
	}
	
	/**
	 * Gets the name of the regulation
	 * @return The name
	 */
	public String toName() {
		return name;
	}
	
	/**
	 * Gets the enumerator of the reulations from the name
	 * @param _name The name
	 * @return Regulation type
	 */
	public static RegulationEn fromName(String _name) {
		// Older regulation names are rewritten to the current one first, so both legacy strings
		// map to REH. A null name throws on the first equals.
		if(_name.equals("REH DL118/2013") || _name.equals("REH/RECS DL118/2013")) {
			_name = "REH/RECS DL118/2013 e DL194/2015";
		}
		for(RegulationEn spt:RegulationEn.values()) {
			if(spt.toName().equals(_name)) {
				return spt;
			}
		}
		return null;
	}
}
