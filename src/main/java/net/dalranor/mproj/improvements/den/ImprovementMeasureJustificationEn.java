/*
 * Lists the reasons that can be recorded when no improvement measures are proposed. Each constant
 * holds an internal value, a label and the code returned by toAdene, and all three constants use
 * the same number for value and code.
 */
package net.dalranor.mproj.improvements.den;

public enum ImprovementMeasureJustificationEn {

	J1 (1, "Face ao reduzido potencial de melhoria, não são propostas quaisquer medidas no âmbito do processo de certificação energética", 1),
	J2 (2, "Pese embora se tenha identificado potencial de melhoria, não são propostas quaisquer medidas de melhoria, por via da existência de constragimentos de natureza técnica ou funcional decorrentes da sua implementação", 2),
	J3 (3, "Outras", 3),
	;
	
	private int m_value;
	private String m_name;
	private int m_adeneValue;

	private ImprovementMeasureJustificationEn(final int _value, final String _name, int _adeneValue){
		m_value = _value;
		m_name = _name;
		m_adeneValue = _adeneValue;
	}
	
	public String toName (){
		return m_name;
	}
	
	public int toValue (){
		return m_value;
	}
	
	public int toAdene (){
		return m_adeneValue;
	}

	public static ImprovementMeasureJustificationEn fromValue (final int _value){
		// Searches the three constants by value and returns null for any number outside 1 to 3.
		for (ImprovementMeasureJustificationEn spt : ImprovementMeasureJustificationEn.values ()){
			if (spt.toValue () == _value){
				return spt;
			}
		}
		return null;
	}
	
	public static ImprovementMeasureJustificationEn fromName (final String _name){
		// The match is exact on the full label text, so a shortened or differently cased label
		// returns null.
		for (ImprovementMeasureJustificationEn spt : ImprovementMeasureJustificationEn.values ()){
			if (spt.toName () .equals (_name)){
				return spt;
			}
		}
		return null;
	}
	
}
