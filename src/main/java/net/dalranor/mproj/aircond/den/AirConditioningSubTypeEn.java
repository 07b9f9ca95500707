/*
 * Lists air-conditioning subtypes with numeric codes 2 to 4 and converts between code and
 * constant; the constructor does not keep its label argument.
 */
package net.dalranor.mproj.aircond.den;

public enum AirConditioningSubTypeEn
{
	CENTRALIZED		(2,"Sistema Centralizado"),
	INDIVIDUAL		(3,"Unidades Individuais"),
	BOTH			(4,"Sistema Centralizado + Unidades Individuais");
	
	private int value;
	
	private AirConditioningSubTypeEn(int value,String name)
	{
		this.value = value;
	}
	
	public int toValue()
	{
		return value;
	}

	/**
	 * Linear search; an unknown code such as 1 returns null.
	 */
	public static AirConditioningSubTypeEn fromValue(int value)
	{
		for(AirConditioningSubTypeEn spt:AirConditioningSubTypeEn.values())
		{
			if (spt.toValue() == value)
				return spt;
		}
		return null;
	}
}
