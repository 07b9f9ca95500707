/*
 * Checks that the limit checks report an error for a window and for Nic once they exceed their
 * regulation limits, using the shared calculator and the sample dwelling.
 */
package net.dalranor.mproj.project.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.TestProjects;
import net.dalranor.mproj.project.Unit;

class ProjectVerificatorTest {

	@Test
	void checkFindsWhatIsAboveTheLimits() throws Exception {
		Unit unit = TestProjects.dwelling();
		ProjectCalculator calc = Globals.coreWorker.projectCalculator;
		// Ventilation results are computed before any check runs.
		unit.getVentilation().updateResults();

		// zone I1: Uwdn up to 2.8; the south window has 2.9, the north one 1.9
		List<ProjectVerificator.PVerificationResult> windows = ProjectVerificator.checkMaxUWindow(unit);
		// Only the south window is over the limit, so exactly one result comes back.
		assertEquals(1, windows.size());
		assertEquals(ProjectVerificator.ERROR, windows.get(0).mResult);
		assertTrue(windows.get(0).mMesssage.contains("Janela S"));

		// walls of U 2.5 take Nic above 0.75 Ni
		unit.getProject().getSolutions().getSurroundingSolutionByCode("PE1").setHardcodedUValue(2.5);
		// The sheets are rebuilt after the wall U changes, so the Nic check sees the new value.
		calc.createREHSheets(unit);
		List<ProjectVerificator.PVerificationResult> nic = ProjectVerificator.checkNICLimit(unit);
		assertEquals(1, nic.size());
		assertEquals(ProjectVerificator.ERROR, nic.get(0).mResult);
	}
}
