package net.dalranor.plang.js.pt;

import net.dalranor.mproj.project.calc.reh.SheetF;

/**
 * Cálculo REH Folha F Javascript API
 */

public class SheetFJS
{
	/**
	 * Held by reference and read on each call, with no caching.
	 */
	private SheetF sheet;
	
	/**
	 * Constructor
	 */
	SheetFJS( SheetF sheetf )
	{
		sheet = sheetf;
	}
	
	/**
	 * @return double
	 */
	public double getHtv()
	{
		return sheet.getHtv();
	}
	
	/**
	 * @return double
	 */
	public double getTempExteriorDif()
	{
		return sheet.getTextDif();
	}
	
	/**
	 * @return double
	 */
	public double getQtrv()
	{
		return sheet.getQtrv();
	}
	
	/**
	 * @return double
	 */
	public double getQvev()
	{
		return sheet.getQvev();
	}
	
	/**
	 * @return double
	 */
	public double getGammav()
	{
		return sheet.getGammav();
	}
	
	/**
	 * @return double
	 */
	public double getAv()
	{
		return sheet.getAv();
	}
		
	/**
	 * @return double
	 */
	public double getEtav()
	{
		// Etav is SheetF's solar factor usage; the reference version is getEtavref.
		return sheet.getSolarFactorUsage();
	}
	
	/**
	 * @return double
	 */
	public double getNvc()
	{
		return sheet.getNvc();
	}
	
	/**
	 * @return double
	 */
	public double getEtavref()
	{
		return sheet.getRefSolarFactorUsage();
	}
	
	/**
	 * @return double
	 */
	public double getNv()
	{
		return sheet.getNv();
	}
}
