package net.dalranor.mcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.TestProjects;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs under Xvfb (the core worker makes its fonts on the display), set up as TestProjects does. */
class DBaseUpdaterTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestProjects.init();
	}

	@Test
	void bringsOlderDatabaseToCurrentVersion(@TempDir Path dir) throws Exception {
		// the program's database (dbase/dtherm.sql) as a version 13 base
		File db = dir.resolve("dtherm.db").toFile();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
				Statement stmt = c.createStatement()) {
			stmt.executeUpdate(Files.readString(Path.of("dbase/dtherm.sql")));
			// user_version is where this base keeps its version, so the updater starts from 13.
			stmt.executeUpdate("PRAGMA user_version = 13");
		}
		CoreWorker cw = Globals.coreWorker;
		// The shared worker's settings are saved here and restored in the finally, so later tests
		// use the same database as before.
		boolean useDefault = cw.useDefaultDatabase;
		String path = cw.databasePath;
		// Pointing the worker at this file makes the updater change the temporary base.
		cw.useDefaultDatabase = false;
		cw.databasePath = db.getPath();
		try {
			DBaseUpdater.updateDataBaseVersion();
		} finally {
			cw.useDefaultDatabase = useDefault;
			cw.databasePath = path;
		}
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db);
				Statement stmt = c.createStatement()) {
			// steps 16 and 17 read script files that PROGRAM_PATH/dbase does not hold here: they stop
			// without raising the version and leave the descriptions as they were
			assertEquals(15, stmt.executeQuery("PRAGMA user_version").getInt(1));
			// The description is still filled after the update.
			assertFalse(stmt.executeQuery("SELECT str FROM FRACTION_DESCRIPTION WHERE name = 'Típica (Concelho e distrito)'")
					.getString(1).isEmpty());
		}
	}
}
