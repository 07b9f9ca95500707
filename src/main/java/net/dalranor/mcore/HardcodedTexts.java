package net.dalranor.mcore;

/**
 * Texts written into the database by the update steps (DBaseUpdater), by key.
 */
public class HardcodedTexts {

	/**
	 * The text of the key, or null for an unknown key (the update step then leaves the database
	 * as it is).
	 */
	public static String getText(String key) {
		// A switch on a String throws NullPointerException for a null key, so callers must pass a
		// key.
		switch (key) {
		// Default description of a technical system
		case "TSYS_DEFAULT":
			// These use LTextPage's (%= expression %) syntax, and every expression reads the
			// wrapped object _obj.
			return "(%= _obj.tipoSistemaTxt %): (%= _obj.marca %) (%= _obj.modelo %), "
					+ "(%= _obj.combustivelTxt %), instalado em (%= _obj.anoInstalacao %).";
		// The same for a system whose installation date is unknown
		case "TSYS_DEFAULT_2":
			return "(%= _obj.tipoSistemaTxt %): (%= _obj.marca %) (%= _obj.modelo %), "
					+ "(%= _obj.combustivelTxt %), com data de instala\u00e7\u00e3o desconhecida.";
		default:
			return null;
		}
	}
}
