/*
 * Checks the energy database lookups. It covers fuels with their primary energy and CO2 factors,
 * energy systems, and the fuels and functions allowed for a system id. An unknown id must raise an
 * EUserException. The read-only checks use the shipped energy.db found through PROGRAM_PATH. The
 * price test works on a copy in a temporary folder, so the shipped file stays as the other tests
 * expect it.
 */
package net.dalranor.mbdata.reh;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.EUserException;

/** Reads the shipped energy.db (target/dbase, made by the build). */
class DataTypesDBaseTest {

	@BeforeAll
	static void programPath() {
		Globals.pref.setPreference("PROGRAM_PATH", new File("target").getAbsolutePath());
	}

	@Test
	void fuelsAndSystems() throws EUserException {
		// A null path reads the shipped base; the price test passes a file path instead.
		List<Fuel> fuels = DataTypesDBase.getFuelDataLst(null);
		Fuel electricity = fuels.stream().filter(f -> f.id == Fuel.ELECTRICITY).findFirst().orElseThrow();
		assertEquals(2.5, electricity.fpu(RegionsEn.PC));
		assertEquals(0.144, electricity.fco2);

		assertTrue(DataTypesDBase.getAllEnergySystemLst(null).stream().anyMatch(s -> s.id == 16 && s.name.equals("Termoacumulador")));
		assertTrue(DataTypesDBase.getFuelForSystemLst(null, 16).stream().anyMatch(f -> f.id == Fuel.ELECTRICITY));
		// anyMatch on an empty stream is false, so this also passes if system 19 allows no fuels
		// at all.
		assertFalse(DataTypesDBase.getFuelForSystemLst(null, 19).stream().anyMatch(Fuel::isBurningFuel));

		List<TechnicalSystemTypeEn> functions = DataTypesDBase.getAllowedFunctionsForSystem(19, null);
		// assertEquals on lists compares element by element, so the order of the three functions
		// matters as well.
		assertEquals(List.of(TechnicalSystemTypeEn.eHOT_WATER, TechnicalSystemTypeEn.eHEATING, TechnicalSystemTypeEn.ePOOL_HEATING), functions);
		functions.clear(); // TechnicalSystemsKernel changes the list it gets
	}

	@Test
	void unknownSystemIsAUserError() {
		assertThrows(EUserException.class, () -> DataTypesDBase.getAdeneValueForSystem(999, null));
	}

	@Test
	void fuelPricesAreStored(@TempDir Path aDir) throws Exception {
		Path db = aDir.resolve("energy.db");
		// Copying first keeps the shipped file unchanged; Files.copy fails if the target already
		// exists, which the fresh TempDir rules out.
		Files.copy(new File("target/dbase/energy.db").toPath(), db);
		List<Fuel> fuels = DataTypesDBase.getFuelDataLst(db.toString());
		fuels.get(0).cost = 0.2345;
		DataTypesDBase.addFuelPricesToDB(fuels, db.toString());
		// Reading the file again checks that the price was stored, not just kept on the object in
		// memory.
		assertEquals(0.2345, DataTypesDBase.getFuelDataLst(db.toString()).get(0).cost);
	}
}
