package net.dalranor.plang.js.pt;

import net.dalranor.mproj.project.calc.reh.SheetE;

/**
 * Cálculo REH Folha E Javascript API
 */

public class SheetEJS
{
	/**
	 * Held by reference and read on each call, with no caching.
	 */
	private SheetE sheet;
	
	/**
	 * Constructor
	 */
	SheetEJS( SheetE sheete )
	{
		sheet = sheete;
	}
	
	/**
	 * @return double
	 */
	public double getGrausDia()
	{
		return sheet.getGrDia();
	}
	
	/**
	 * @return double
	 */
	public double getQtri()
	{
		return sheet.getQtri();
	}
	
	/**
	 * @return double
	 */
	public double getQvei()
	{
		return sheet.getQvei();
	}
	
	/**
	 * @return double
	 */
	public double getGammai()
	{
		return sheet.getGammai();
	}
	
	/**
	 * @return double
	 */
	public double getAi()
	{
		return sheet.getAi();
	}
		
	/**
	 * @return double
	 */
	public double getEtai()
	{
		// Etai is SheetE's solar factor usage; the reference version is getEtairef.
		return sheet.getSolarFactorUsage();
	}
	
	/**
	 * @return double
	 */
	public double getQgui()
	{
		return sheet.getQgui();
	}
	
	/**
	 * @return double
	 */
	public double getNeccAnuaisAquecimento()
	{
		return sheet.getAnualHeatingNecc();
	}
	
	/**
	 * @return double
	 */
	public double getNic()
	{
		return sheet.getNic();
	}
	
	/**
	 * @return double
	 */
	public double getHtiref()
	{
		// getHtiref forwards to SheetE's getHtiRef despite the different casing.
		return sheet.getHtiRef();
	}
	
	/**
	 * @return double
	 */
	public double getQtriref()
	{
		return sheet.getQtriref();
	}
	
	/**
	 * @return double
	 */
	public double getQveiref()
	{
		return sheet.getQveiref();
	}
	
	/**
	 * @return double
	 */
	public double getEtairef()
	{
		return sheet.getRefSolarFactorUsage();
	}
	
	/**
	 * @return double
	 */
	public double getQguiref()
	{
		return sheet.getQguiref();
	}
	
	/**
	 * @return double
	 */
	public double getNeccAnuaisAquecimentoRef()
	{
		return sheet.getAnualRefHeatingNecc();
	}
	
	/**
	 * @return double
	 */
	public double getNi()
	{
		return sheet.getNi();
	}
}
