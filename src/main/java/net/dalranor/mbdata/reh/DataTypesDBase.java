package net.dalranor.mbdata.reh;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.EUserException;

/**
 * Reads the energy data base (energy.db in PROGRAM_PATH/dbase unless a file is given): the
 * energy systems (TECHNICSYSTEM, ids as in TecSystemEn), the functions each system may have
 * (TECHNICSYSTEM_FUNCTION), the fuels (ENERGY, ids as the Fuel constants) and the fuels each
 * system may burn (TECHNICSYSTEM_ENERGY).
 */
public class DataTypesDBase {

	/**
	 * An id and the name shown for it.
	 */
	public static class SimpleDataType {
		public int id;
		public String name;
	}

	/**
	 * The data base file to open: aFname, or the default energy.db when it is null.
	 */
	public static String getDbaseName(String aFname) {
		if (aFname != null)
			return aFname;
		return Globals.pref.getStringPreference("PROGRAM_PATH", "") + BaseDBase.DBPATH + "energy.db";
	}

	/**
	 * Rows come in idTable order; an empty table gives an empty list, never null.
	 */
	public static List<SimpleDataType> getAllEnergySystemLst(String aFname) throws EUserException {
		List<SimpleDataType> sList = new ArrayList<SimpleDataType>();
		Connection c = BaseDBase.createDefaultConnection(getDbaseName(aFname), false);
		try {
			PreparedStatement stmt = c.prepareStatement("SELECT idTable, name FROM TECHNICSYSTEM ORDER BY idTable;");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				SimpleDataType sdt = new SimpleDataType();
				sdt.id = rs.getInt("idTable");
				sdt.name = rs.getString("name");
				sList.add(sdt);
			}
			rs.close();
			stmt.close();
			// Closing happens only on success. Any failure, in a query or in a close, goes to
			// error, which closes the connection again and reports it.
			c.close();
		} catch (Exception e) {
			throw error(c, e);
		}
		return sList;
	}

	/**
	 * The functions the system may have; the list is a new one that the caller may change.
	 */
	public static List<TechnicalSystemTypeEn> getAllowedFunctionsForSystem(int aSystemType, String aFname) throws EUserException {
		List<TechnicalSystemTypeEn> sList = new ArrayList<TechnicalSystemTypeEn>();
		Connection c = BaseDBase.createDefaultConnection(getDbaseName(aFname), false);
		try {
			PreparedStatement stmt = c.prepareStatement("SELECT idFunction FROM TECHNICSYSTEM_FUNCTION WHERE idSystem=? ORDER BY idFunction;");
			stmt.setInt(1, aSystemType);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				// Ids for which fromValue gives null are left out, so the list can be shorter than
				// the table's rows.
				TechnicalSystemTypeEn func = TechnicalSystemTypeEn.fromValue(rs.getInt("idFunction"));
				if (func != null)
					sList.add(func);
			}
			rs.close();
			stmt.close();
			c.close();
		} catch (Exception e) {
			throw error(c, e);
		}
		return sList;
	}

	/**
	 * The fuels the system may use.
	 */
	public static List<Fuel> getFuelForSystemLst(String aFname, int aSystemType) throws EUserException {
		// The one placeholder is the system id that readFuels binds; a system with no
		// TECHNICSYSTEM_ENERGY row gives an empty list.
		return readFuels(aFname, "SELECT e.* FROM ENERGY e JOIN TECHNICSYSTEM_ENERGY s ON s.idEnergy=e.idTable WHERE s.idSystem=? ORDER BY e.idTable;", aSystemType);
	}

	/**
	 * Every fuel with its conversion factors and price.
	 */
	public static List<Fuel> getFuelDataLst(String aFname) throws EUserException {
		// No system id is passed, so readFuels binds nothing: this SQL must hold no placeholder.
		return readFuels(aFname, "SELECT * FROM ENERGY ORDER BY idTable;", null);
	}

	/**
	 * The code the certificate XML gives to the system; an unknown system is an error.
	 */
	public static int getAdeneValueForSystem(int aSystemType, String aFname) throws EUserException {
		Integer value = null;
		Connection c = BaseDBase.createDefaultConnection(getDbaseName(aFname), false);
		try {
			PreparedStatement stmt = c.prepareStatement("SELECT adeneValue FROM TECHNICSYSTEM WHERE idTable=?;");
			stmt.setInt(1, aSystemType);
			ResultSet rs = stmt.executeQuery();
			// getInt gives 0 for an SQL NULL, so a found row with no adeneValue returns 0 instead
			// of the error below.
			if (rs.next())
				value = rs.getInt("adeneValue");
			rs.close();
			stmt.close();
			c.close();
		} catch (Exception e) {
			throw error(c, e);
		}
		if (value == null)
			throw new EUserException("Não foi encontrado o tipo de equipamento " + aSystemType + " na base de dados.");
		return value;
	}

	/**
	 * Stores the price of each fuel of the list as the fuel's price in the data base.
	 */
	public static void addFuelPricesToDB(List<Fuel> aFuelLst, String aFname) throws EUserException {
		Connection c = BaseDBase.createDefaultConnection(getDbaseName(aFname), false);
		try {
			// With auto-commit off, all prices are written by the single commit below. An id with
			// no ENERGY row updates nothing and raises no error.
			c.setAutoCommit(false);
			PreparedStatement stmt = c.prepareStatement("UPDATE ENERGY SET Cost=? WHERE idTable=?;");
			for (Fuel fuel : aFuelLst) {
				stmt.setDouble(1, fuel.cost);
				stmt.setInt(2, fuel.id);
				stmt.executeUpdate();
			}
			stmt.close();
			c.commit();
			c.close();
		} catch (Exception e) {
			throw error(c, e);
		}
	}

	/**
	 * When aSystemType is null, aSql has no placeholder; otherwise it has exactly one, the system
	 * id.
	 */
	private static List<Fuel> readFuels(String aFname, String aSql, Integer aSystemType) throws EUserException {
		List<Fuel> sList = new ArrayList<Fuel>();
		Connection c = BaseDBase.createDefaultConnection(getDbaseName(aFname), false);
		try {
			PreparedStatement stmt = c.prepareStatement(aSql);
			if (aSystemType != null)
				stmt.setInt(1, aSystemType);
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				Fuel fuel = new Fuel();
				fuel.id = rs.getInt("idTable");
				fuel.name = rs.getString("name");
				fuel.setFpu(rs.getDouble("Fpu"));
				fuel.fco2 = rs.getDouble("fco2");
				fuel.cost = rs.getDouble("Cost");
				fuel.adeneType = rs.getInt("adeneType");
				sList.add(fuel);
			}
			rs.close();
			stmt.close();
			c.close();
		} catch (Exception e) {
			throw error(c, e);
		}
		return sList;
	}

	/**
	 * Closes the connection and reports the failure, as the other data base classes do.
	 */
	private static EUserException error(Connection c, Exception e) {
		try {
			c.close();
		} catch (Exception ee) {
			Globals.coreWorker.sendCrashError(ee, true);
		}
		Globals.coreWorker.sendCrashError(e, true);
		// Returned rather than thrown, so callers write "throw error(c, e)" and the compiler sees
		// the method end there. Only the message is kept.
		return new EUserException(e.getMessage());
	}
}
