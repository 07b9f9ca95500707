/*
 * Checks the fixed rules the indicators rest on. These are the class scale shared by both
 * calculation paths, the Nic and window U limits chosen by process, model, zone, region and unit
 * type, and the rounding of results.
 */
package net.dalranor.mproj.project.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.WindowData;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.utils.DMath;

/** Energy classes, limits and rounding the indicators rest on. */
class RulesTest {

	@Test
	void classesShareOneScaleWithInclusiveUpperBounds() {
		// Each ratio pairs with the class at the same index. Upper bounds are inclusive, so 0.25
		// is still A+ and 2.5 still E, while 0.26 and 2.51 fall into the next class; a negative
		// ratio lands in F.
		double[] ratios = {0.25, 0.254, 0.26, 0.5, 0.75, 1.0, 1.5, 2.0, 2.5, 2.51, -0.1};
		String[] classes = {"A+", "A+", "A", "A", "B", "B-", "C", "D", "E", "F", "F"};
		for (int i = 0; i < ratios.length; i++) {
			// The REH and RECS paths must give the same class for each ratio.
			assertEquals(classes[i], ProjectData.getFractionClass(ratios[i]), "REH " + ratios[i]);
			assertEquals(classes[i], BaseCalculations.getClasse(ratios[i]), "RECS " + ratios[i]);
		}
	}

	@Test
	void nicLimitByProcessModelAndZone() {
		SurroundingKernel.ZoneConfig z = new SurroundingKernel.ZoneConfig();
		z.mProcessType = ProcessTypeEn.NEW;
		z.mCalculationModel = CalculationModelEn.eSEP_2021;
		z.mWinterZone = "I2";
		// For a new building under the 2021 model, the limit grows with the winter zone: 85 in I2
		// and 90 in I3.
		assertEquals(85.0, DL118Limits.getMaxNic(z, 100), 1e-9);
		z.mWinterZone = "I3";
		assertEquals(90.0, DL118Limits.getMaxNic(z, 100), 1e-9);
		z.mCalculationModel = CalculationModelEn.eNZEB;
		// The eNZEB model gives 75 in I3.
		assertEquals(75.0, DL118Limits.getMaxNic(z, 100), 1e-9);
		z.mProcessType = ProcessTypeEn.BIG_REMODELIG;
		z.mConstructionYear = 1980;
		// A major renovation of a 1980 building gets 125; an existing building then gets -1,
		// meaning no limit.
		assertEquals(125.0, DL118Limits.getMaxNic(z, 100), 1e-9);
		z.mProcessType = ProcessTypeEn.EXISTENT;
		assertEquals(-1.0, DL118Limits.getMaxNic(z, 100), 1e-9);
	}

	@Test
	void windowUMaxByRegionZoneAndUnitType() {
		SurroundingKernel.ZoneConfig z = new SurroundingKernel.ZoneConfig();
		z.mProcessType = ProcessTypeEn.NEW;
		z.mCalculationModel = CalculationModelEn.eSEP_2021;
		WindowData.WindowConfig w = new WindowData.WindowConfig();
		z.mWinterZone = "I3";
		// With an empty window config and no region set, zone I3 allows 2.2; region A raises it to
		// 2.4.
		assertEquals(2.2, DL118Limits.getWindowUMax_2(z, w), 1e-9);
		z.mRegion = RegionsEn.A;
		assertEquals(2.4, DL118Limits.getWindowUMax_2(z, w), 1e-9);
		z.mUnitType = UnitTypeEn.ESSC;
		w.m_isWithNotHeatedSpace = true;
		// A window of an ESSC unit next to an unheated space has no limit, and the same window
		// stays unlimited once the process is existing.
		assertEquals(-1.0, DL118Limits.getWindowUMax_2(z, w), 1e-9);
		z.mProcessType = ProcessTypeEn.EXISTENT;
		assertEquals(-1.0, DL118Limits.getWindowUMax_2(z, w), 1e-9);
	}

	@Test
	void roundingTakesTiesToTheEvenNeighbour() {
		// Ties go to the even digit: 0.125 falls to 0.12 and 0.375 rises to 0.38, while a non-tie
		// such as 0.307384 rounds as usual.
		assertEquals(0.12, DMath.roundf(0.125, 2), 1e-12);
		assertEquals(0.38, DMath.roundf(0.375, 2), 1e-12);
		assertEquals(0.3074, DMath.roundf(0.307384, 4), 1e-12);
	}
}
