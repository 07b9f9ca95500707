/*
 * Checks that improvement measures lower Nic and that a global measure combining them lowers it
 * further. Each measure is held as a virtual copy of a unit with changed envelope elements.
 * Results flow from ImprovementMeasureData into each measure, then into the reduction potential
 * report on the shared calculator, which the template layer reads through CalcJS.
 */
package net.dalranor.mproj.improvements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.TestProjects;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.plang.js.pt.CalcJS;
import net.dalranor.utils.DMath;

class ImprovementMeasureTest {

	/** A measure as the improvement window makes it: a virtual copy of the unit, then changed. */
	private static ImprovementMeasure addMeasure(Unit aUnit, String aName) throws Exception {
		Project project = aUnit.getProject();
		ImprovementMeasure measure = new ImprovementMeasure();
		measure.setUnitAssociated(aUnit);
		measure.setDesignation(aName);
		// The copy gets the measure's name, a link back to the source unit and a fresh fraction
		// id, so the project holds it beside the original rather than in its place.
		Unit virtual = aUnit.clone();
		virtual.setName(aName);
		virtual.setIsImprovementMeasure(true);
		virtual.setImprovementAssociatedToFId(aUnit.getUnitId());
		virtual.setUnitID(project.getNewFractionId());
		// The copy is left with an empty list of measures of its own.
		virtual.clearImprovementMeasureLst();
		project.addFraction(virtual);
		// The measure finds its copy later only through this id, so the id is stored after the
		// copy has received it.
		measure.setVirtualFractionId(virtual.getUnitId());
		aUnit.addImprovementMeasure(measure);
		return measure;
	}

	@Test
	void measuresLowerTheNeedsAndAddUpInTheReductionPotential() throws Exception {
		Unit unit = TestProjects.dwelling();
		Project project = unit.getProject();
		// walls above the reference U (0.5 in I1)
		project.getSolutions().getSurroundingSolutionByCode("PE1").setHardcodedUValue(0.9);

		ImprovementMeasure m1 = addMeasure(unit, "M1");
		Unit walls = project.getFraction(m1.getVirtualFractionId());
		SurroundingSolution insulated = TestProjects.surrSolution(project, "PE2", SurroundingPlaceTypeEn.VERTICAL, 0.3);
		// Only surroundings whose names start with Parede are treated as walls; other elements
		// keep their old solutions.
		for (Surrounding surr : walls.getSurroundingLst())
			if (surr.getName().startsWith("Parede"))
				surr.setSolution(insulated);
		ImprovementMeasure m2 = addMeasure(unit, "M2");
		Unit roof = project.getFraction(m2.getVirtualFractionId());
		roof.getSurroundingByName("Cobertura")
				.setSolution(TestProjects.surrSolution(project, "CB2", SurroundingPlaceTypeEn.UPPER_HORIZONTAL, 0.2));

		// Computes Nic for every measure of the unit; the base Nic is then read from sheet E of
		// the shared calculator.
		ImprovementMeasureData.updateImprovementMeasuresResults(unit);
		ProjectCalculator calc = Globals.coreWorker.projectCalculator;
		double nic = calc.getSheetE().getNic();
		assertTrue(m1.getNic() < nic);
		assertTrue(m2.getNic() < nic);

		// The global measure takes the unit's measures together, so its Nic must be below the
		// better of the two.
		ImprovementMeasure global = ImprovementMeasureData.createGlobalResultsMeasure(unit, null);
		global.createResults();
		assertTrue(global.getNic() < Math.min(m1.getNic(), m2.getNic()));

		// the report the templates read (CalcJS), on the calculator of the unit's sheets
		CalcJS calcjs = new CalcJS(project, unit, calc);
		// The report is read after this call on the same shared calculator, so both values
		// describe one run.
		double potential = calcjs.getRelatorioPotencialReducao().getPotencialReducaoInicialIsolamentos();
		ImprovementKernel.UnitREHEnergyReductionPotentialReport report = calc.mReductionPotentialReport;
		// The report's starting Nic is kept to two decimals, so the base value is rounded the same
		// way before comparing.
		assertEquals(DMath.roundf(nic, 2), report.mStartNic, 1e-9);
		assertEquals(global.getNic(), report.mGlobalMeasureNic, 1e-6);
		assertTrue(report.mEnvelopeNic < report.mStartNic);
		assertEquals(report.getEnvelopeReductionPotential(), potential, 1e-9);
		assertTrue(potential > 0);
	}
}
