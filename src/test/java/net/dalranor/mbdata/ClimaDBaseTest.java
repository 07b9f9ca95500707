/*
 * Checks the climate lookups against the data the build produces. The database's concelho list
 * leads to a Nuts record, whose file code selects the hourly climate file that is read into an
 * array of hours. PROGRAM_PATH must point at target before any lookup runs. A file code with no
 * matching file must raise EUserException.
 */
package net.dalranor.mbdata;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.dalranor.mbdata.ClimaDBase.NutsClimateHourData;
import net.dalranor.mproj.project.Concelho;
import net.dalranor.mproj.project.Nuts;
import net.dalranor.utils.EUserException;

/** Reads the shipped clima.db and hourly files (target/dbase, made by the build). */
class ClimaDBaseTest {

	@BeforeAll
	static void programPath() {
		// Set once for the class, because the lookups below find clima.db and the hourly files
		// under this path.
		Globals.pref.setPreference("PROGRAM_PATH", new File("target").getAbsolutePath());
	}

	@Test
	void concelhoClimateFromDatabaseAndHourlyFile() throws EUserException {
		Concelho lisboa = ClimaDBase.getConcelhoLst(null).stream()
				.filter(c -> c.getName().equals("LISBOA")).findFirst().orElseThrow();
		assertEquals("I1", lisboa.getWinterZone());
		assertEquals("LISBOA", lisboa.mDistritoName);
		assertFalse(lisboa.getFreguesiasLst().isEmpty());
		Nuts nuts = lisboa.getNuts();
		assertEquals(1071, nuts.getGD_ref());

		// The array is indexed by hour of the year from midnight on 1 January, so 8759 = 365 × 24
		// − 1 is its last hour.
		NutsClimateHourData[] hours = ClimaDBase.getNutsClimateHourData(nuts);
		assertNotNull(hours[8759]);
		// Day d begins at index d × 24, so July covers indexes 4344 to 5087 and January covers 0
		// to 743.
		assertTrue(mean(hours, 181 * 24, 212 * 24) > mean(hours, 0, 31 * 24) + 8); // July warmer than January
		assertEquals(0.0, hours[0].G);                                            // no sun at midnight
		assertTrue(hours[180 * 24 + 12].G > 500);                                 // summer noon
		assertTrue(hours[180 * 24 + 12].Gv_N < hours[180 * 24 + 12].G);
	}

	@Test
	void missingHourlyFileIsAUserError() {
		Nuts nuts = new Nuts();
		nuts.setFile_clima_code("no_such_nuts");
		assertThrows(EUserException.class, () -> ClimaDBase.getNutsClimateHourData(nuts));
	}

	/**
	 * Averages T over the half-open range [aFrom, aTo); an empty range gives 0/0, which is NaN.
	 */
	private static double mean(NutsClimateHourData[] aHours, int aFrom, int aTo) {
		double sum = 0;
		for (int i = aFrom; i < aTo; i++)
			sum += aHours[i].T;
		return sum / (aTo - aFrom);
	}
}
