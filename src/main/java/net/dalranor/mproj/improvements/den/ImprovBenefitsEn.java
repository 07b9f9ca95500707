/*
 * Lists the benefits an improvement can bring; toAdene exposes the code kept for each constant.
 */
package net.dalranor.mproj.improvements.den;

public enum ImprovBenefitsEn {
	
	ENR (1, "Redução de necessidades de energia", 1),
	TER (2, "Melhoria das condições de conforto térmico", 2),
	ACU (3, "Melhoria das condições de conforto acústico", 3),
	PAT (4, "Prevenção ou redução de patologias", 4),
	QAI (5, "Melhoria da qualidade do ar interior", 5),
	SEG (6, "Melhoria das condições de segurança", 6),
	FIM (7, "Facilidade de implementação", 7),
	REN (8, "Promoção de energia preveniente de fontes renováveis", 8),
	VIS (9, "Qualidade visual e prestígio", 9),
	;
	
	private int adeneValue;
	
	/**
	 * Only the third argument is stored. The first number and the label are dropped, and in every
	 * constant the first and third numbers are equal.
	 */
	ImprovBenefitsEn(final int _value, final String _name, int adeneValue) {
		this.adeneValue = adeneValue;
	}
	
	public int toAdene(){
		return this.adeneValue;
	}

}
