/*
 * Checks the maximum U of walls, roof and floor for new and existing buildings. Each expected
 * table is indexed by the project's winter zone, so the tests hold for whichever zone the sample
 * project uses.
 */
package net.dalranor.mproj.project.calc;

import static org.junit.jupiter.api.Assertions.*;

import net.dalranor.mproj.TestProjects;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;

import org.junit.jupiter.api.Test;

/** Maximum U of envelope elements, answered by the calculation server (regulation tables). */
class SurroundingMaxUTest {

	/**
	 * Finds an element by exact name and fails the test with that name when it is absent.
	 */
	private static Surrounding surr(Unit aUnit, String aName) {
		for (Surrounding s : aUnit.getSurroundingLst())
			if (s.getName().equals(aName))
				return s;
		throw new AssertionError(aName);
	}

	private static int zone(Unit aUnit) {
		// Turns a zone code into a table index by taking the digits after the first character and
		// subtracting one, so I2 gives 1.
		return Integer.parseInt(aUnit.getProject().getWinterZone().substring(1)) - 1;
	}

	@Test
	void newDwellingLimitsByWinterZone() throws Exception {
		Unit unit = TestProjects.dwelling();
		int zone = zone(unit);
		assertEquals(new double[] {0.5, 0.4, 0.35}[zone], DL118Limits.getSurroundingMaxU(unit, surr(unit, "Parede N")));
		assertEquals(new double[] {0.4, 0.35, 0.3}[zone], DL118Limits.getSurroundingMaxU(unit, surr(unit, "Cobertura")));
		// The floor has no maximum, which is shown as -1.
		assertEquals(-1, DL118Limits.getSurroundingMaxU(unit, surr(unit, "Pavimento")));
	}

	@Test
	void existingBuildingHasNoLimit() throws Exception {
		Unit unit = TestProjects.dwelling();
		unit.getProject().setProcessType(ProcessTypeEn.EXISTENT);
		// Switching the process to existing removes the wall limit.
		assertEquals(-1, DL118Limits.getSurroundingMaxU(unit, surr(unit, "Parede N")));
	}

	@Test
	void newServicesWallLimit() throws Exception {
		Unit unit = TestProjects.services();
		assertEquals(new double[] {0.7, 0.6, 0.5}[zone(unit)], DL118Limits.getSurroundingMaxU(unit, surr(unit, "Parede N")));
	}
}
