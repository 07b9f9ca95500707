/*
 * Enumerates five element kinds, each carrying an integer code from 1 to 5 and an empty name
 * string in private fields.
 */
package net.dalranor.mgui.base.fspaces;

enum FSpaceElmEn
{
	BASE_COMPONENT(1,""),
	SUB_BASE_COMPONENT(2,""),
	ILUM_GENERAL(3,""),
	DETAIL_ILUM(4,""),
	VENTILATION(5,"");
	
	//////////////////////////////////////////////////////////////////////////////
	
	FSpaceElmEn(int value, String name)
	{
		this.value = value;
		this.name = name;
	}

	//////////////////////////////////////////////////////////////////////////////
	
	private int value;
	private String name;
}
