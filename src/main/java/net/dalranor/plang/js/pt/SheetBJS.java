package net.dalranor.plang.js.pt;

import net.dalranor.mproj.project.calc.reh.SheetB;

/**
 * Cálculo REH Folha B Javascript API
 */

public class SheetBJS
{
	/**
	 * Kept by reference and read on each call, so results track the current state of SheetB.
	 */
	private SheetB sheet;
	
	/**
	 * Constructor
	 */
	SheetBJS( SheetB sheetb )
	{
		sheet = sheetb;
	}
	
	/**
	 * @return double
	 */
	public double getNrci()
	{
		return sheet.getNrci();
	}
	
	/**
	 * @return double
	 */
	public double getVins()
	{
		return sheet.getVins();
	}
	
	/**
	 * @return double
	 */
	public double getRiap()
	{
		// getRiap and getRvap forward to SheetB's differently cased getRiAP and getRvAP.
		return sheet.getRiAP();
	}
	
	/**
	 * @return double
	 */
	public double getBveei()
	{
		return sheet.getBveei();
	}
	
	/**
	 * @return double
	 */
	public double getHvei()
	{
		return sheet.getHvei();
	}
		
	/**
	 * @return double
	 */
	public double getNrcv()
	{
		return sheet.getNrcv();
	}
	
	/**
	 * @return double
	 */
	public double getRvap()
	{
		return sheet.getRvAP();
	}
	
	/**
	 * @return double
	 */
	public double getBveev()
	{
		return sheet.getBveev();
	}
	
	/**
	 * @return double
	 */
	public double getHvev()
	{
		return sheet.getHvev();
	}
	
	/**
	 * @return double
	 */
	public double getRphiref()
	{
		// Reference value; nothing here is rounded, so scripts get the full double.
		return sheet.getRphiref();
	}
	
	/**
	 * @return double
	 */
	public double getHveiref()
	{
		return sheet.getHveiref();
	}
}
