/*
 * Checks window and material lookups in the default database on a new machine. Each test gets an
 * empty LOCAL_PATH, so the first query has to set up LOCAL_PATH/dbase/dtherm.db from the program's
 * copy before it reads. One test reads a window solution with its glass, frame fraction, U value
 * and groups. The other writes a changed material and reads it back under the id the write
 * returned.
 */
package net.dalranor.mbdata;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.mproj.envelope.den.NOcclusionEn;

/**
 * The default data base on a new machine: LOCAL_PATH has no dbase folder yet, so the first
 * connection starts it from the program's dtherm.db (target/dbase, made by the build).
 */
class WindowsDBaseTest {

	/**
	 * JUnit gives each test a new folder, so every test starts with no local database.
	 */
	@TempDir
	Path localPath;

	@BeforeEach
	void paths() {
		Globals.pref.setPreference("PROGRAM_PATH", new File("target").getAbsolutePath());
		Globals.pref.setPreference("LOCAL_PATH", localPath.toString());
		// Set before each test because Globals.coreWorker is shared by all tests in the run, and
		// other tests change its database fields.
		Globals.coreWorker.useDefaultDatabase = true;
	}

	@Test
	void windowSolutionReadOnFirstStart() throws Exception {
		List<WindowSolutionItem> solutions = WindowsDBase.getWindowSolutionsLst(null);
		// The folder was empty, so the file must have been made by the read above.
		assertTrue(new File(localPath.toFile(), "dbase/dtherm.db").exists());
		WindowSolutionItem ws = solutions.stream().filter(s -> s.getId().equals("WS2")).findFirst().orElseThrow();
		assertEquals("V2", ws.getGlass().getId());
		assertEquals(0.70, ws.getFrameFg());
		assertEquals(3.4, ws.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.NONE));
		assertEquals(List.of("Janelas metálicas"), ws.getGroups());
	}

	@Test
	void materialWrittenAndReadBack() throws Exception {
		SurroundingMaterial xps = SurroundingsDBase.getSurroundingMaterialById("M3", null);
		assertEquals(0.037, xps.getCTherm());
		assertEquals(List.of("Isolantes térmicos"), xps.getGroups());

		xps.setUnitValue("30-40");
		// The read uses the id that addMaterialToDB returns, not M3, so the check covers the row
		// this call wrote.
		String id = SurroundingsDBase.addMaterialToDB(xps, null, true);
		SurroundingMaterial read = SurroundingsDBase.getSurroundingMaterialById(id, null);
		assertEquals("30-40", read.getUnitValue());
		assertEquals(2, SurroundingsDBase.getTwinMaterials(read, null).size());
	}
}
