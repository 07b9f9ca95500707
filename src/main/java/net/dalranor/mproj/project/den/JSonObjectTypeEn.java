package net.dalranor.mproj.project.den;

/**
 * JSon Object Type Enumerator, Containing the Main containers idntifiers that identify important fields from main fields
 */
public enum JSonObjectTypeEn {
	/**
	 * JSon field that starts at the building
	 */
	BUILDING,
	
	/**
	 * Json Field the describes an unit of a building
	 */
	UNIT,
	
	/**
	 * Describes value concelho
	 */
	CONCELHO,
	
	/**
	 * Describes freguesia
	 */
	FREGUESIA,
	
	/**
	 * Describes the solutions
	 */
	SOLUTIONS,
	
	/**
	 * This constant has no description of its own; it sits between SOLUTIONS and WINDOW, so code
	 * depending on ordinal() would shift if entries were reordered.
	 */
	WINDOW_SOLUTION_ITEM,
	/**
	 * Field that identies the Windows field
	 */
	WINDOW,
	/**
	 * Idemtify the envelope field
	 */
	ENVELOPE,
	
	/**
	 * Descibes all iso13370 details
	 */
	ISO13370,
	
	/**
	 * Describes a json field of decription of people configuration
	 */
	PEOPLE,
	
	/**
	 * Field that represents the user vars
	 */
	USER_VARS,
	
	/**
	 * Field that describes the unit_size
	 */
	UNIT_SIZE,
	
	/**
	 * Used to represent the NHSpace's field
	 */
	NHSPACE,
	
	/**
	 * Main field to describe the inertia
	 */
	INERTIA,
	
	/**
	 * Field that identifies the inertia elements
	 */
	INERTIA_ELEMENT,
	
	/**
	 * The technic system identifier
	 */
	TECHNIC_SYSTEM,
	
	/**
	 * Enum that gets the ventilation from main json
	 */
	VENTILATION,
	/**
	 * Enum that gets the EN 15242 ventilation from main json
	 */
	VENTILATION_EN15242,
	
	/**
	 * Enum that gets the passive duct data from the JS
	 */
	PASSIVE_DUCT,
	
	/**
	 * The ventilator identifier string var
	 */
	VENTILATOR,
	
	/**
	 * The Solar json identifier
	 */
	SOLAR,
	
	/**
	 * The HEATING_COOLING identifier
	 */
	HEATING_COOLING,
	
	/**
	 * The hot water identifier
	 */
	HOT_WATER,
	
	/**
	 * The electricity field
	 */
	ELECTRICITY,
	
	/**
	 * Pool Heating
	 */
	POOL_HEATING;
}
