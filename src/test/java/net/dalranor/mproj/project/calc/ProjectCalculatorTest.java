/*
 * Runs the project calculator on the dwelling and services fixtures from TestProjects and checks
 * its sheets, indicators and limits. Each test builds or changes a unit, calls getRehIndicators or
 * getRecsIndicators, and then reads sheets from Globals.coreWorker.projectCalculator, so the
 * sheets are read only after that call. Tests that change project settings or systems call
 * createRECSSheets again, then compare the recomputed sheets.
 */
package net.dalranor.mproj.project.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.TestProjects;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.calc.reh.SheetG;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.DMath;

class ProjectCalculatorTest {

	@Test
	void dwellingRehSheetsAndIndicators() throws Exception {
		Unit unit = TestProjects.dwelling();
		DL118Limits.RehIndicatorLimits r = DL118Limits.getRehIndicators(unit);
		ProjectCalculator calc = Globals.coreWorker.projectCalculator;

		// sheet A holds the unit's own envelope: four walls of 27 m2 at U 0.45, windows at Uwdn
		assertEquals(4 * 27 * 0.45, calc.getSheetA().getExternalWallsTotalUA(), 1e-6);
		// 6 × 2.9 + 1.8 × 1.9 = 17.4 + 3.42 = 20.82.
		assertEquals(6 * 2.9 + 1.8 * 1.9, calc.getSheetA().getExternalWindowElementsTotalUA(), 1e-6);
		assertNotNull(calc.getSheetB());
		assertNotNull(calc.getSheetC());
		assertNotNull(calc.getSheetD());

		assertTrue(r.mNi > 0 && r.mNic > 0 && r.mNv > 0 && r.mNvc > 0 && r.mNt > 0 && r.mNtc > 0);
		// a new dwelling at sea level in Porto: winter zone I1, Nic up to 0.75 Ni, Ntc up to 0.5 Nt
		assertEquals("I1", unit.getProject().getWinterZone());
		// The limit is 0.75 × Ni rounded to 2 places; for example, Ni = 60.1 gives 45.075, which
		// becomes 45.08.
		assertEquals(DMath.roundf(0.75 * r.mNi, 2), r.mNicLimit, 1e-9);
		assertEquals(DMath.roundf(0.5 * r.mNt, 2), r.mNtcLimit, 1e-9);
		// The class must match the one getFractionClass gives for the ratio Ntc / Nt.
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
		// The ratio is rounded to 2 places, as the calculator stores it.
		assertEquals(DMath.roundf(r.mIeesVer / r.mIeesRef, 2), r.mIeesIeesRefRel, 1e-9);
		assertEquals(BaseCalculations.getClasse(r.mR), r.mClasse);
		// new services unit: class B at least
		assertEquals(0.75, r.mRLimit, 1e-9);
		assertEquals("B", r.mClasseLimit);
	}

	@Test
	void recsReferenceGlazingFollowsAShareBelowThirtyPercent() throws Exception {
		Unit unit = TestProjects.services();
		ProjectCalculator calc = Globals.coreWorker.projectCalculator;
		double pct = unit.getWindowPercentageArea(false);
		// This is a precondition: the fixture's window share must be under 30 % for the comparison
		// below to mean anything.
		assertTrue(pct < 30);
		unit.getProject().setRecsWindowArea30Pc(false);
		calc.createRECSSheets(unit);
		double own = calc.getSheetFC().getTotalExternalWindowRefLosses();
		unit.getProject().setRecsWindowArea30Pc(true);
		calc.createRECSSheets(unit);
		double fixed = calc.getSheetFC().getTotalExternalWindowRefLosses();
		// the reference glazing is the unit's own share, not 30 %
		assertEquals(pct / 30, own / fixed, 1e-3);
	}

	@Test
	void recsCoolingShareOfAPartialAreaSystemIsNotCutByHeating() throws Exception {
		Unit unit = TestProjects.services();
		// The first subsystem of the unit's first technical system, cast to the air conditioning
		// type so its influence area can be set.
		AirConditioningTSystem hp = (AirConditioningTSystem) unit.getTechnicalSystemLst().get(0).getSystemLst().get(0);
		hp.setAllAreaOfInfluence(false);
		// Cooling from this system now covers only 50 m².
		hp.setInfluenceArea(50);
		// a second heater over the whole area asks for 150 % of heating, so heating shares are cut
		TechnicalSystem boiler = new TechnicalSystem(unit);
		boiler.setName("Aquecedor");
		boiler.setSystemType(13);
		boiler.setFuel(unit.getProject().getFuel(1));
		AirConditioningTSystem heat = new AirConditioningTSystem(boiler);
		heat.setStype(TechnicalSystemTypeEn.eHEATING);
		heat.setMakesHeating(true);
		heat.setHeatingEfficiency(300);
		heat.setAllAreaOfInfluence(false);
		heat.setInfluenceArea(100);
		boiler.addSystem(heat);
		unit.addTechnicalSystem(boiler);

		ProjectCalculator calc = Globals.coreWorker.projectCalculator;
		calc.createRECSSheets(unit);
		BaseCalculations recs = calc.getRecsResults();
		// The expected cooling share is 50 / Ap rounded to 3 places; for example, Ap = 200 gives
		// 0.25.
		double share = DMath.roundf(50 / unit.getRecsData().getAp(true), 3);
		assertEquals(share, (double) recs.mCoolingSystems.get(0).get("fv"), 1e-9);
		// The heating share of the same system must come out below its area share, since heating
		// is scaled down.
		assertTrue((double) recs.mHeatingSystems.get(0).get("fi") < share);
	}

	@Test
	void nzebRenovationLeavesHeatingOutOfEveryRow() throws Exception {
		Unit unit = TestProjects.dwelling();
		// a major renovation under the eNZEB model, well insulated, windows to the north
		unit.getProject().setProcessType(ProcessTypeEn.BIG_REMODELIG);
		unit.getProject().setProcessDate(new GregorianCalendar(2021, 2, 1).getTime());
		for (Surrounding surr : unit.getSurroundingLst())
			surr.getSolution().setHardcodedUValue(0.05);
		for (Window win : unit.getWindows()) {
			win.setOrientation(OrientationEn.N);
			// All four values are set to 0.8.
			win.getSolution().getWindowSolution(0).setUwSwivelOpn(new double[] {0.8, 0.8, 0.8, 0.8});
		}
		// solar collectors for the hot water
		TechnicalSystem solar = new TechnicalSystem(unit);
		solar.setName("Solar térmico");
		solar.setSystemType(16);
		solar.setFuel(unit.getProject().getFuel(1));
		SolarTSystem collectors = new SolarTSystem(solar);
		collectors.setMakesHotWater(true);
		collectors.sethWEsolar(1500);
		solar.addSystem(collectors);
		unit.addTechnicalSystem(solar);

		// Called for its effect: it fills sheet G, which is read next.
		DL118Limits.getRehIndicators(unit);
		SheetG g = Globals.coreWorker.projectCalculator.getSheetG();
		assertTrue(g.isNicForPrimaryEnergyNull());
		assertEquals(0, g.getTotalHeatingSystems(), 1e-9);
		// Every heating row must be marked as not considered, with a zero result.
		for (Map<String, Object> row : g.getM_heatingSystems()) {
			assertFalse((boolean) row.get("considered"), row.toString());
			assertEquals(0, (double) row.get("result"), 1e-9);
		}
	}
}
