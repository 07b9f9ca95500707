/*
 * Exposes two figures of an ImprovementKernel.UnitREHEnergyReductionPotentialReport to the
 * scripting layer: the envelope reduction potential before improvements and after them. Both are
 * read from the stored report each time they are asked for.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mproj.improvements.ImprovementKernel;

/**
 * Class to export the measure of potential reduction
 *
 */
public class ImprovementMeasuresPotentialReductionReportJS{

	private ImprovementKernel.UnitREHEnergyReductionPotentialReport m_report = null;

	//--------------------------------------------------------------------------
	ImprovementMeasuresPotentialReductionReportJS(
			ImprovementKernel.UnitREHEnergyReductionPotentialReport _report){

		this.m_report = _report;
	}


	//--------------------------------------------------------------------------
	public double getPotencialReducaoInicialIsolamentos(){

		return m_report.getEnvelopeReductionPotential();
	}

	//--------------------------------------------------------------------------
	public double getPotencialReducaoAposMelhoriasIsolamentos(){

		// Pairs with getPotencialReducaoInicialIsolamentos; neither value is rounded or cached
		// here.
		return m_report.getEnvelopeReductionPotentialAfterImprovements();
	}

}
