/*
 * Catalogues the project areas an improvement measure can be tied to. Each constant holds an
 * internal value, a label and the code returned by toAdene, and the two numbers often differ: T28
 * has value 40 and code 12. The static lists pick the subsets offered for REH and RECS, and
 * fromValue and fromName map stored numbers or labels back to constants.
 */
package net.dalranor.mproj.improvements.den;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de associação dos melhoramentos ao projecto.
 */
public enum ImprovementAssociationMeasureEn {
	T1 (1, "Envolventes Opacas - Paredes", 1),
	T2 (2, "Envolventes Opacas Coberturas", 2),
	T4 (4, "Envolventes Opacas Pavimentos", 3),
	T5 (5, "Envolventes Opacas Pontes Térmicas Planas", 4),
	T6 (6, "Vãos Envidraçados", 5),
	/**
	 * T51 is declared here but is returned by neither rehValues nor recsValues.
	 */
	T51 (51, "Elevadores, escadas e tapetes rolantes", 25),
	T7 (7, "Sistemas Técnicos Aquecimento", 28),
	T8 (8, "Sistemas Técnicos Arrefecimento", 29),
	T9 (9, "Sistemas Técnicos, Água Quente Sanitária", 30),
	T11 (11, "Sistemas Técnicos, Outros Usos (Eren,Ext)", 31),
		T12 (12, "Ventilação", 17),
	T27 (27, "Envolventes Opacas Portas", 27),
	T28 (40, "Iluminação", 12),
	T29 (41, "Outros Sistemas Técnicos", 35),
	T30 (42, "(Zonas Comuns) Envolventes", 36),
	T31 (43, "(Zonas Comuns) Vãos Envidraçados", 37),
	T32 (44, "(Zonas Comuns) Sistemas Técnicos - Climatização e AQS", 38),
	T33 (45, "(Zonas Comuns) Sistemas Técnicos – Outros Usos (Eren, Ext)", 39),
	T34 (46, "(Zonas Comuns) Ventilação", 40),
	T35 (47, "(Zonas Comuns) Iluminação", 41),
	T36 (48, "(Zonas Comuns) Outros Sistemas Técnicos", 42),
	T20 (26, "Outros Sistemas Técnicos - Outros Sistemas", 26),
	T21 (32, "Sistemas Técnicos - Climatização", 32),
	T22 (33, "Sistemas Técnicos - Outros Sistemas", 33),
	T23 (34, "Outros Sistemas Técnicos - Iluminação", 34),
	;
	
	
	private int value;
	private String name;
	private int adeneValue;

	private ImprovementAssociationMeasureEn(final int value, final String name, int adeneValue){
		this.value = value;
		this.name = name;
		this.adeneValue = adeneValue;
	}
	
	public String toName (){
		return this.name;
	}
	
	public int toValue(){
		return this.value;
	}
	
	public int toAdene (){
		return this.adeneValue;
	}

	/**
	 * Lista os possíveis melhoramentos para o REH
	 */
	public static List<ImprovementAssociationMeasureEn> rehValues (){
		// Each call builds a new list, so changes a caller makes do not affect later calls. It
		// holds 20 constants in the order added here, with the seven common-zone entries last.
		List<ImprovementAssociationMeasureEn> rehLst = new ArrayList<ImprovementAssociationMeasureEn> ();
		rehLst.add (T1);
		rehLst.add (T2);
		rehLst.add (T4);
		rehLst.add (T5);
		rehLst.add (T6);
		rehLst.add (T28);
		rehLst.add (T12);
		rehLst.add (T27);
		rehLst.add (T7);
		rehLst.add (T8);
		rehLst.add (T9);
		rehLst.add (T11);
		rehLst.add (T29);
		
		rehLst.add (T30);
		rehLst.add (T31);
		rehLst.add (T32);
		rehLst.add (T33);
		rehLst.add (T34);
		rehLst.add (T35);
		rehLst.add (T36);
		
		return rehLst;
	}

	/**
	 * Lista de escolhas de Melhoramento para o RECS
	 */
	public static List<ImprovementAssociationMeasureEn> recsValues (){
		// Returns a new 11-entry list. It shares T1, T2, T4, T5, T6, T12 and T9 with the REH list
		// and adds T20 to T23.
		List<ImprovementAssociationMeasureEn> recsLst = new ArrayList<ImprovementAssociationMeasureEn> ();
		
		recsLst.add (T1);
		recsLst.add (T2);
		recsLst.add (T4);
		recsLst.add (T5);
		recsLst.add (T6);
		recsLst.add (T12);
		recsLst.add (T20);
		
		recsLst.add (T9);
		recsLst.add (T21);
		recsLst.add (T22);
		recsLst.add (T23);
		
		return recsLst;
	}
	
	public static ImprovementAssociationMeasureEn fromValue (final int _value){
		// Searches by the internal value, not the toAdene code. A value with no matching constant
		// yields null, so fromValue(28) returns null even though T7's code is 28.
		for (ImprovementAssociationMeasureEn spt : ImprovementAssociationMeasureEn.values ()){
			if (spt.toValue () == _value){
				return spt;
			}
		}
		return null;
	}
	
	public static ImprovementAssociationMeasureEn fromName (final String _name){
		for (ImprovementAssociationMeasureEn spt : ImprovementAssociationMeasureEn.values ()){
			// The label must match exactly, including case. A null or unknown name yields null.
			if (spt.toName () .equals (_name)){
				return spt;
			}
		}
		return null;
	}

}
