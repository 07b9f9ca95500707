/*
 * Wraps one SheetG and exposes its heating, cooling, hot-water, ventilation and renewable-energy
 * results to scripts under Portuguese getter names. Most getters forward the sheet's value
 * directly, and several totals go through CoreJS.rnd first. getTotalSistemasErenAfetadoAquecimento
 * combines the heating total, the summer delta and the unit's calculation model to decide which
 * renewable contributions to count. The wrapper keeps no state beyond the sheet given at
 * construction.
 */
package net.dalranor.plang.js.pt;

import java.util.List;
import java.util.Map;

import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.calc.reh.SheetG;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.utils.DMath;

public class SheetGJS
{
	/**
	 * Every getter reads from this sheet, so it must be non-null before any getter is called.
	 */
	private SheetG mSheet;
	
	/**
	 * Constructor
	 */
	SheetGJS( SheetG aSheetg )
	{
		// The constructor is package-private, so only code in this package can create the wrapper.
		mSheet = aSheetg;
	}
	
	/**
	 * @return List
	 */
	public List<Map<String,Object>> getSistemasAquecimento()
	{
		return mSheet.getM_heatingSystems();
	}
	
	/**
	 * @return double
	 */
	public double getTotalSistemasAquecimento()
	{
		// Rounded through CoreJS.rnd, unlike getDeltav or getQa, which return the sheet's raw
		// value.
		return CoreJS.rnd( mSheet.getTotalHeatingSystems() );
	}
	
	/**
	 * @return double
	 */
	public double getTotalSistemasAquecimentoRef()
	{
		return CoreJS.rnd( mSheet.getTotalRefHeatingSystems() );
	}
	
	/**
	 * @return List
	 */
	public List<Map<String,Object>> getSistemasArrefecimento()
	{
		return mSheet.getCoolingSystems();
	}
	
	/**
	 * @return double
	 */
	public double getTotalSistemasArrefecimento()
	{
		return CoreJS.rnd( mSheet.getTotalCoolingSystems() );
	}
	
	/**
	 * @return double
	 */
	public double getTotalSistemasArrefecimentoRef()
	{
		return CoreJS.rnd( mSheet.getTotalRefCoolingSystems() );
	}
	
	/**
	 * @return double
	 */
	public double getDeltav()
	{
		return mSheet.getSummerDelta();
	}	
	
	/**
	 * @return double
	 */
	public double getDeltat()
	{
		return mSheet.getDeltaT();
	}
	
	/**
	 * @return double
	 */
	public double getFatorEffHidrica()
	{
		return mSheet.getHydricEffFactor();
	}
	
	public double getAqsNecc()
	{
		return mSheet.getQa_Ap();
	}
	
	/**
	 * @return double
	 */
	public double getQa()
	{
		return mSheet.getQa();
	}
	
	/**
	 * @return double 
	 */
	public double getQaref()
	{
		return mSheet.getQaRef();
	}
	
	/**
	 * @return double
	 */
	public double getAqsNeccRef()
	{
		return mSheet.getQaApRef();
	}

	/**
	 * @return List
	 */
	public List<Map<String,Object>> getSistemasAqs()
	{
		return mSheet.getM_hwSystems();
	}
	
	/**
	 * @return double
	 */
	public double getTotalSistemasAqs()
	{
		return CoreJS.rnd( mSheet.getTotalHwSystems() );
	}
	
	/**
	 * @return double
	 */
	public double getTotalSistemasAqsRef()
	{
		return CoreJS.rnd( mSheet.getTotalRefHwSystems() );
	}
	
	/**
	 * @return double
	 */
	public double getFpuVentilacao()
	{
		return mSheet.getVentilatorFpu();
	}
	
	/**
	 * @return double
	 */
	public double getNeccEnergiaVentilacao()
	{
		return CoreJS.rnd( mSheet.getEnergyNeccVentilation() );
	}
	
	/**
	 * @return List
	 */
	public List<Map<String,Object>> getSistemasEren()
	{
		return mSheet.getErenSystems();
	}
	
	public double getTotalSistemasEren()
	{
		// Calls the single-flag overload with false, while getTotalSistemasErenAfetadoAquecimento
		// chooses two flags at run time.
		return CoreJS.rnd( mSheet.getTotalErenInternalUseSystems( false ) );
	}
	
	/**
	 * Periodical effective eren systems for consumption
	 * 
	 * @return double
	 */
	public double getTotalSistemasErenAfetadoAquecimento()
	{
		// Despite its name, this local holds the sheet's heating-systems total.
		double nic 				  = mSheet.getTotalHeatingSystems();
		boolean considerHeatingEren = true;
		
		// A heating total equal to zero under DMath.areEqual, for example 0.0, sets the flag to
		// false so heating renewable contributions are left out.
		if( DMath.areEqual( nic, 0. ) )
		{
			considerHeatingEren = false;
		}
		
		boolean                         considerCoolingEren = true;
		CalculationModelEn calculationModelEn          = AddonsKernel.getCalculationMethod( mSheet.mUnit );
		
		// Cooling contributions are left out only when both conditions hold: the summer delta is
		// zero and the unit's model orders at or after eJUL_2021 by toValue. A zero delta under an
		// earlier model still keeps cooling.
		if( DMath.areEqual( mSheet.getSummerDelta(), 0. ) &&
			calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue() )
		{
			considerCoolingEren = false;
		}
		
		// Both flags go to the two-argument overload, and the result is rounded like the other
		// system totals.
		return CoreJS.rnd( mSheet.getTotalErenInternalUseSystems( considerHeatingEren, considerCoolingEren ) );
	}
	
	/**
	 * @return double
	 */
	public double getErenReguladaTotal()
	{
		return mSheet.getTotalInternalUsedEren();
	}
	
	/**
	 * @return double 
	 */
	public double getErenReguladaConsiderada()
	{
		return mSheet.getConsideredInternalUsedEren();
	}
	
	/**
	 * @return double
	 */
	public double getErenExp()
	{
		return mSheet.getTotalErenExp();
	}
	
	/**
	 * @return double
	 */
	public double getNtc()
	{
		return CoreJS.rnd( mSheet.getNtc() );
	}
	
	/**
	 * @return double
	 */
	public double getNt()
	{
		return CoreJS.rnd( mSheet.getNt() );
	}
	
	public double getNecessidadeAguaQuenteRef()
	{
		return mSheet.getHotWaterNeccRef();
	}
	
	public double getIndDesempenhoAquecimentoRef()
	{
		return mSheet.getHeatingRefPerformanceValue();
	}
	
	public double getIndDesempenhoAquecimento()
	{
		return mSheet.getHeatingPerformanceValue();
	}
	
	public double getCoefDesempenhoAquecimentoEren()
	{
		return mSheet.getHeatingPerformanceErenFactor();
	}
	
	public double getIndDesempenhoArrefecimentoRef()
	{
		return mSheet.getCoolingRefPerformanceValue();
	}
	
	public double getIndDesempenhoArrefecimento()
	{
		return mSheet.getCoolingPerformanceValue();
	}
	
	public double getCoefDesempenhoArrefecimentoEren()
	{
		return mSheet.getCoolingPerformanceErenFactor();
	}
	
	public double getIndDesempenhoAqsRef()
	{
		return mSheet.getHWRefPerformanceValue();
	}
	
	public double getIndDesempenhoAqs()
	{
		return mSheet.getHWPerformanceValue();
	}
	
	public double getCoefDesempenhoAqsEren()
	{
		return mSheet.getHWPerformanceErenFactor();
	}
	
	public double getTotalCO2()
	{
		return mSheet.getTotalCO2();
	}
	
	/**
	 * @return boolean
	 */
	public boolean getNicEnergiaPrimariaNulo()
	{
		// Returns the sheet's flag unchanged, so the result is true exactly when
		// isNicForPrimaryEnergyNull is true.
		if( mSheet.isNicForPrimaryEnergyNull() )
		{
			return true;
		}
		
		return false;
	}
}
