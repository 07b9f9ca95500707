package net.dalranor.mproj.project.den;

/**
 * Enumerator used to describe the Store or readout of the json
 */
public enum JSonConvertTypeEn {
	/**
	 * Selected to save the JSon object
	 */
	TO_SAVE,
	
	/**
	 * Selected to export the JSon Object with the calculation values
	 */
	CALCULATION,
	
	/**
	 * Selected to export the results from the JSon object
	 */
	RESULTS
}
