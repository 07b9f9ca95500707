package net.dalranor.plang.js.pt;

import java.util.List;
import java.util.Map;

import net.dalranor.mproj.project.calc.reh.SheetD;

/**
 * Cálculo REH Folha D Javascript API
 */

public class SheetDJS
{
	/**
	 * Read on every call, so results follow the current SheetD state.
	 */
	private SheetD sheet;
	
	/**
	 * Constructor
	 */
	SheetDJS( SheetD sheetd )
	{
		sheet = sheetd;
	}
	
	/**
	 * @return List
	 */
	public List<Map<String,Object>> getDadosVaosEnvidracadosExt()
	{
		return sheet.getExternalWindows();
	}
	
	/**
	 * @return List
	 */
	public List<Map<String,Object>> getDadosVaosEnvidracadosInt()
	{
		return sheet.getInternalWindows();
	}
	
	/**
	 * @return List
	 */
	public List<Map<String,Object>> getDadosEnvolventesExt()
	{
		// The list is returned as SheetD supplies it, with no copy made here.
		return sheet.getExternalSurroundings();
	}
	
	/**
	 * @return double
	 */
	public double getGanhosTotaisEnvidracadosExt()
	{
		// The external, internal and surroundings gain totals each come straight from SheetD; this
		// class neither adds them nor rounds them.
		return sheet.getTotalExternalWindowGains();
	}
	
	/**
	 * @return double
	 */
	public double getGanhosTotaisEnvidracadosInt()
	{
		return sheet.getTotalInternalWindowGains();
	}
	
	/**
	 * @return double
	 */
	public double getGanhosTotaisEnvolventesExt()
	{
		return sheet.getTotalExternalSurroundingGains();
	}
	
	/**
	 * @return double
	 */
	public double getQsolv()
	{
		return sheet.getQsolv();
	}
	
	/**
	 * @return double
	 */
	public double getGanhosInternosMedios()
	{
		return sheet.getInternalMeanGain();
	}
	
	/**
	 * @return double
	 */
	public double getDurEstacaoArrefecimento()
	{
		return sheet.getCoolingSeasonLength();
	}
	
	/**
	 * @return double
	 */
	public double getQintv()
	{
		return sheet.getQintv();
	}
	
	/**
	 * @return double
	 */
	public double getQgv()
	{
		return sheet.getQgv();
	}
	
	/**
	 * @return double
	 */
	public double getGvref()
	{
		return sheet.getGvref();
	}
	
	/**
	 * @return double
	 */
	public double getAwApref()
	{
		return sheet.getAwApref();
	}
	
	/**
	 * @return double
	 */
	public double getIsolref()
	{
		return sheet.getIsolref();
	}
	
	/**
	 * @return double
	 */
	public double getQgvrefUn()
	{
		// getQgvrefUn and getQgvref are separate SheetD values; neither one is derived from the
		// other here.
		return sheet.getQgvrefUn();
	}
	
	/**
	 * @return double
	 */
	public double getQgvref()
	{
		return sheet.getQgvref();
	}
	
	/**
	 * @return double
	 */
	public double getQsolvCoberturasExt()
	{
		// The Qsolv breakdown comes from SheetD's split by element type, with roofs divided into
		// external and internal.
		return sheet.getQsolvRoofsExt();
	}
	
	/**
	 * @return double
	 */
	public double getQsolvCoberturasInt()
	{
		return sheet.getQsolvRoofsInt();
	}
	
	/**
	 * @return double
	 */
	public double getQsolvParedes()
	{
		return sheet.getQsolvWalls();
	}
	
	/**
	 * @return double
	 */
	public double getQsolvPortas()
	{
		return sheet.getQsolvDoors();
	}
	
	/**
	 * @return double
	 */
	public double getQsolvJanelas()
	{
		return sheet.getQsolvWindows();
	}
}
