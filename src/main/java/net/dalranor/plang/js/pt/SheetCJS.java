package net.dalranor.plang.js.pt;

import java.util.List;
import java.util.Map;

import net.dalranor.mproj.project.calc.reh.SheetC;

/**
 * Cálculo REH Folha C Javascript API
 */

public class SheetCJS
{
	/**
	 * Read on every call, never cached, so values follow the current SheetC state.
	 */
	private SheetC m_sheet;
	
	/**
	 * Constructor
	 */
	SheetCJS( SheetC aSheet )
	{
		m_sheet = aSheet;
	}
	
	/**
	 * @return List
	 */
	public List<Map<String,Object>> getDadosVaosEnvidracadosExt()
	{
		return m_sheet.getExternalWindows();
	}
	
	/**
	 * @return List
	 */
	public List<Map<String,Object>> getDadosVaosEnvidracadosInt()
	{
		return m_sheet.getInternalWindows();
	}
	
	/**
	 * @return double
	 */
	public double getAreaTotalEfectivaColectoraSulExt()
	{
		// The three effective-area getters give external, internal and combined totals; the
		// combined figure comes from SheetC and is not summed here.
		return m_sheet.getSolarGainExternalWindowTotalAeff();
	}
	
	/**
	 * @return double
	 */
	public double getAreaTotalEfectivaColectoraSulInt()
	{
		return m_sheet.getSolarGainInternalWindowTotalAeff();
	}
	
	/**
	 * @return double
	 */
	public double getAreaTotalEfectivaColectoraSul()
	{
		return m_sheet.getTotalAeff();
	}
	
	/**
	 * @return double
	 */
	public double getGsul()
	{
		return m_sheet.getSouthRadiation();
	}
	
	/**
	 * @return double
	 */
	public double getDurEstacaoAquecimento()
	{
		// Returned unrounded, exactly as SheetC supplies it.
		return m_sheet.getHeatingSeasonLength();
	}
	
	/**
	 * @return double
	 */
	public double getQsoli()
	{
		return m_sheet.getQsoli();
	}
	
	/**
	 * @return double
	 */
	public double getGanhosInternosMedios()
	{
		return m_sheet.getInternalMeanGain();
	}
	
	/**
	 * @return double
	 */
	public double getQinti()
	{
		return m_sheet.getQinti();
	}
	
	/**
	 * @return double
	 */
	public double getQgi()
	{
		return m_sheet.getQgi();
	}
	
	/**
	 * @return double
	 */
	public double getQsoliref()
	{
		return m_sheet.getQsoliref();
	}
	
	/**
	 * @return double
	 */
	public double getQgiref()
	{
		return m_sheet.getQgiref();
	}
}
