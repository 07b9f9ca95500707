package net.dalranor.mproj.project.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.TestProjects;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.utils.DMath;

class ProjectCalculatorTest {

	@Test
	void dwellingRehSheetsAndIndicators() throws Exception {
		Unit unit = TestProjects.dwelling();
		DL118Limits.RehIndicatorLimits r = DL118Limits.getRehIndicators(unit);
		ProjectCalculator calc = Globals.coreWorker.projectCalculator;

		// sheet A holds the unit's own envelope: four walls of 27 m2 at U 0.45, windows at Uwdn
		assertEquals(4 * 27 * 0.45, calc.getSheetA().getExternalWallsTotalUA(), 1e-6);
		assertEquals(6 * 2.9 + 1.8 * 1.9, calc.getSheetA().getExternalWindowElementsTotalUA(), 1e-6);
		assertNotNull(calc.getSheetB());
		assertNotNull(calc.getSheetC());
		assertNotNull(calc.getSheetD());

		assertTrue(r.mNi > 0 && r.mNic > 0 && r.mNv > 0 && r.mNvc > 0 && r.mNt > 0 && r.mNtc > 0);
		// a new dwelling at sea level in Porto: winter zone I1, Nic up to 0.75 Ni, Ntc up to 0.5 Nt
		assertEquals("I1", unit.getProject().getWinterZone());
		assertEquals(DMath.roundf(0.75 * r.mNi, 2), r.mNicLimit, 1e-9);
		assertEquals(DMath.roundf(0.5 * r.mNt, 2), r.mNtcLimit, 1e-9);
		assertEquals(ProjectData.getFractionClass(r.mNtc / r.mNt), r.mClasse);
		assertEquals("A", r.mClasseLimit);
	}

	@Test
	void servicesRecsCalculationOverTheYear() throws Exception {
		Unit unit = TestProjects.services();
		DL118Limits.RecsIndicatorLimits r = DL118Limits.getRecsIndicators(unit);
		BaseCalculations calc = Globals.coreWorker.projectCalculator.getRecsResults();

		assertNotNull(Globals.coreWorker.projectCalculator.getSheetFC());
		// a shop in Lisboa needs heating in winter hours and cooling in summer hours
		assertTrue(calc.getHeatingNecc() > 0);
		assertTrue(calc.getCoolingNecc() > calc.getHeatingNecc());
		assertTrue(r.mIeesCalc > 0 && r.mIeesRef > 0 && r.mIee > r.mIeesCalc);
		assertEquals(DMath.roundf(r.mIeesVer / r.mIeesRef, 2), r.mIeesIeesRefRel, 1e-9);
		assertEquals(BaseCalculations.getClasse(r.mR), r.mClasse);
		// new services unit: class B at least
		assertEquals(0.75, r.mRLimit, 1e-9);
		assertEquals("B", r.mClasseLimit);
	}
}
