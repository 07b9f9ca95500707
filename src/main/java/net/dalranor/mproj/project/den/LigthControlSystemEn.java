package net.dalranor.mproj.project.den;

/**
 * Light ControlSystemEn
 */
public enum LigthControlSystemEn {
	/**
	 * Values 1 to 3; OTHER is meant to be accompanied by a free-text specification held elsewhere.
	 */
	NONE(1,"Nenhum"),
	BY_SPACE(2,"De acordo com o espaço"),
	OTHER(3,"Outro (especificar)");
	
	//Private Variables
	private int value;
	private String name;
	
	/**
	 * Class Constructor
	 * @param value The value
	 * @param name The name of control system
	 */
	private LigthControlSystemEn(int value,String name) {
		this.value = value;
		this.name = name;
	}
	
	/**
	 * Gets the name
	 * @return The name
	 */
	public String toName() {
		return this.name;
	}
	
	/**
	 * Gets the value
	 * @return The value
	 */
	public int toValue() {
		return this.value;
	}
	
	/**
	 * Gets the light controol type from the value
	 * @param value the value
	 * @return The type
	 */
	public static LigthControlSystemEn fromValue(int value) {
		// Returns null for any value not 1, 2 or 3.
		for(LigthControlSystemEn het : LigthControlSystemEn.values()) {
			if(het.toValue() == value) {
				return het;
			}
		}
		return null;
	}
}
