/*
 * Checks the licence start of the shared core worker and the bookkeeping of open projects. The
 * licence tests point LICENSE_SERVER_PORT either at a local LicenceServer or at a port nobody
 * listens on. They then read checkStart's code together with the save and export permissions. The
 * project test builds its own CoreWorker, switches between two projects, resolves an improvement
 * measure to its real unit, merges the projects and removes the result. The licence tests change
 * Globals.coreWorker, which every test in the run shares, and they put mStartTime back when they
 * finish.
 */
package net.dalranor.mcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;

import licence.LicenceServer;
import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.TestProjects;
import net.dalranor.mfile.ProjectFileSave;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.RegulationEn;
import net.dalranor.utils.EUserException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs under Xvfb (the core worker makes its fonts on the display), set up as TestProjects does. */
class CoreWorkerTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestProjects.init();
	}

	@Test
	void refusedLicenceRunsInDemoMode(@TempDir Path dir) throws Exception {
		CoreWorker cw = Globals.coreWorker;
		// Port 0 lets the system choose a free port; try-with-resources closes the server when the
		// test ends.
		try (ServerSocket server = LicenceServer.start(0)) {
			Globals.pref.setPreference("LICENSE_SERVER_PORT", server.getLocalPort());
			cw.setLicenseCode("AAAA-BBBB-CCCC-DDDD");
			cw.setLicensePassword("segredo");

			// A refused licence must leave the worker in demo mode: saving is off, export is on
			// and the session code is empty.
			int code = cw.checkStart(true, false);
			assertFalse(code == 18 || code == 2 || code == 6 || code == 8);
			assertFalse(cw.maySave());
			assertTrue(cw.mayExport);
			assertEquals("", cw.getSessionCode());

			// no saving: nothing is written
			File file = dir.resolve("p.dtz").toFile();
			ProjectFileSave save = new ProjectFileSave();
			save.setParams(new Project(), file.getPath(), false);
			// The save must fail with EUserException before it writes anything, which the file
			// check below confirms.
			assertThrows(EUserException.class, save::saveProject);
			assertFalse(file.exists());

			// no export after the first 15 minutes
			long start = cw.mStartTime;
			// Moving the start back by DEMO_EXPORT_TIME plus one second makes the session look
			// older than the export window without any waiting. The finally block restores it so
			// later checks see the real start.
			cw.mStartTime = System.currentTimeMillis() - CoreWorker.DEMO_EXPORT_TIME - 1000;
			try {
				cw.checkStart(true, false);
				assertFalse(cw.mayExport);
			} finally {
				cw.mStartTime = start;
			}
		}
	}

	@Test
	void unreachableLicenceServerGives8() throws Exception {
		int port;
		// Binding a socket and closing it at once leaves a loopback port with no listener, so the
		// licence connection cannot succeed there.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		Globals.pref.setPreference("LICENSE_SERVER_PORT", port);
		assertEquals(8, Globals.coreWorker.checkStart(true, false));
		assertFalse(Globals.coreWorker.maySave());
	}

	@Test
	void openProjects() {
		// A fresh worker keeps these projects out of the shared Globals.coreWorker.
		CoreWorker cw = new CoreWorker();
		Project a = cw.newProject(RegulationEn.REH);
		assertSame(a, cw.getActiveProject());
		Unit a1 = unit(a, "F1", 1);

		Project b = new Project();
		// addProject returns an id different from a's and does not make b active.
		int idb = cw.addProject(b);
		assertTrue(idb != a.getProjectId());
		assertSame(a, cw.getActiveProject());
		Unit b1 = unit(b, "F1", 1);
		Unit measure = unit(b, "F1 - medida", 2);
		measure.setIsImprovementMeasure(true);
		// The measure points at unit id 1 of b. So getRealUnit gives b1 while getCurrentUnit stays
		// on the measure.
		measure.setImprovementAssociatedToFId(1);

		cw.setProjectActive(idb);
		cw.setActiveUnit("F1 - medida");
		assertSame(measure, cw.getCurrentUnit());
		assertSame(b1, cw.getRealUnit());

		cw.setProjectActiveByIndex(0);
		assertSame(a, cw.getActiveProject());
		// No unit was chosen in a, so switching to it leaves no current unit.
		assertNull(cw.getCurrentUnit());

		// b's units join a after a's, the measure still tied to its unit
		cw.uniteAllOpenProcesses();
		assertEquals(1, cw.getProjectLst().size());
		assertEquals(3, a.getUnitLst().size());
		assertSame(a1, a.getFractionByName("F1"));
		assertSame(b1, a.getFraction(2));
		assertSame(a, b1.getProject());
		// Within a, b1 is now unit 2, as getFraction(2) shows, and the measure's link has moved
		// from 1 to 2 along with it.
		assertEquals(2, measure.getImprovementAssociatedToFId());
		assertTrue(a.isChanged());

		cw.removeProject(a);
		assertTrue(cw.getProjectLst().isEmpty());
		assertNull(cw.getActiveProject());
	}

	/**
	 * Creates a unit for the project, gives it a name and an id, and registers it with
	 * addFraction.
	 */
	private static Unit unit(Project aProject, String aName, int aId) {
		Unit unit = new Unit(aProject);
		unit.setName(aName);
		unit.setUnitID(aId);
		aProject.addFraction(unit);
		return unit;
	}
}
