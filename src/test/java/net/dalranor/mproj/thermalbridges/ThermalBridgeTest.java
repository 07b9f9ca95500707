/*
 * Checks linear thermal bridge psi values taken from the tables, their length-weighted total on
 * sheet A, and the ISO 13370 ground floor U. Each is checked for the sample dwelling and again
 * under the existing-building simplifications.
 */
package net.dalranor.mproj.thermalbridges;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.TestProjects;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;

class ThermalBridgeTest {

	private static double psi(Unit aUnit, TBridgeTypeEn aType) {
		// Looks a bridge up by the display name of its type.
		return aUnit.getTLBridgeByName(aType.toName()).getPsiValue();
	}

	@Test
	void linearBridgesTakePsiFromTheTables() throws Exception {
		Unit unit = TestProjects.dwelling();
		// walls insulated from the outside
		assertEquals(0.7, psi(unit, TBridgeTypeEn.FACHADA_COM_PAV_TERREO), 1e-9);
		assertEquals(0.4, psi(unit, TBridgeTypeEn.DUAS_PAR_VERTICAIS), 1e-9);
		assertEquals(0.25, psi(unit, TBridgeTypeEn.LIGACAO_PADIEIRA_PEITORIL), 1e-9);
		double roof = psi(unit, TBridgeTypeEn.FACHADA_COM_COB_OU_TERRACO);

		// A fresh calculator, not the shared one, builds the sheets after the ventilation results
		// are updated.
		ProjectCalculator calc = new ProjectCalculator();
		unit.getVentilation().updateResults();
		calc.createREHSheets(unit);
		// Each psi is weighted by its length: 40 m at the roof and at the ground floor, 11 m at
		// the corners and 15.4 m at lintels and sills. The known part is 28 + 4.4 + 3.85 = 36.25,
		// plus 40 times the roof psi.
		assertEquals(40 * roof + 40 * 0.7 + 11 * 0.4 + 15.4 * 0.25,
				calc.getSheetA().getExternalLTBElementsTotalPsiB(), 1e-6);

		// existing building with the simplification of the project
		Project project = unit.getProject();
		project.setProcessType(ProcessTypeEn.EXISTENT);
		project.setUseNtseLtb(true);
		// Psi values are read again after the change: the corner and lintel bridges rise to 0.5
		// and 0.3, while the ground floor stays at 0.7.
		assertEquals(0.7, psi(unit, TBridgeTypeEn.FACHADA_COM_PAV_TERREO), 1e-9);
		assertEquals(0.5, psi(unit, TBridgeTypeEn.DUAS_PAR_VERTICAIS), 1e-9);
		assertEquals(0.3, psi(unit, TBridgeTypeEn.LIGACAO_PADIEIRA_PEITORIL), 1e-9);
	}

	@Test
	void groundFloorUbfByIso13370() throws Exception {
		Unit unit = TestProjects.dwelling();
		ISO13370Object soil = unit.getSurroundingByName("Pavimento").getWithSoilData();
		// B' = 100 / 20 = 5, dt = 0.3 + 2 (0.17 + 1.79 + 0.04) = 4.3 < B'
		double b = 5, dt = 4.3;
		// Both ISO 13370 formulas here take the ground conductivity as 2. With B' = 5 and dt =
		// 4.3, the log form gives about 0.19992 x ln 4.653, which is about 0.3074.
		assertEquals(2 * 2 / (Math.PI * b + dt) * Math.log(Math.PI * b / dt + 1), soil.getUbf(), 1e-4);
		// The U used in the calculation is that value rounded to four decimals.
		assertEquals(0.3074, unit.getSurroundingByName("Pavimento").getCalculationU(), 1e-9);

		// a small floor (the area is the floor element's): B' = 10 / 6.5 below dt
		unit.getSurroundingByName("Pavimento").setArea(10);
		soil.setOuterPerimeter(13);
		// B' is now about 1.54, below dt, so the other formula applies: 2 / (0.703 + 4.3), about
		// 0.3998.
		assertEquals(2 / (0.457 * 10 / 6.5 + dt), soil.getUbf(), 1e-4);

		// existing building with the soil simplification: table value by Rf and depth
		Globals.coreWorker.getActiveProject().setProcessType(ProcessTypeEn.EXISTENT);
		Globals.coreWorker.getActiveProject().setUseElementsWithSoilSimplification(true);
		// With the simplification on for an existing building, the table value replaces the
		// formula.
		assertEquals(0.6, soil.getUbf(), 1e-9);
	}
}
