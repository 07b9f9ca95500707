/*
 * Stores and reads named text entries, fuel prices, improvement measures and people records in
 * tables reached through BaseDBase.createDefaultConnection, with an optional file name that the
 * short public overloads pass as null. Most methods open their own connection, create the target
 * table with IF NOT EXISTS when tableExists reports it missing, run one statement with autocommit
 * off, commit if they wrote, and close the connection. Failures are passed to
 * Globals.coreWorker.sendCrashError and rethrown as EUserException, except in the people methods,
 * which only report them. Replace operations delete by name and then insert; backups rename an
 * entry by appending "_old". Two lookup methods turn enum values into table names.
 */
package net.dalranor.mbdata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mproj.improvements.den.ImprovementAssociationMeasureEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureResumeEn;
import net.dalranor.mproj.project.People;
import net.dalranor.mproj.project.den.ProfessionalOrderEn;
import net.dalranor.utils.EUserException;

/**
 * Holds no instance state: every member is static, and the only shared data are the table-name
 * constants below.
 */
public class BuildingDBase {
	
	//
	// Default DB creation
	//
	
	static final String fusageDBName = "FRACTION_USAGE";
	/**
	 * Only creates the table; the caller owns the connection and must close it. IF NOT EXISTS
	 * makes a second call do nothing, so callers may run it without checking first.
	 */
	static void createDefaultFractionUsageDB(Connection c) throws EUserException {
		
		Statement stmt = null;
		
		try {
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS "+fusageDBName+
						" (idTable INTEGER PRIMARY KEY AUTOINCREMENT ," +
						"name TEXT NULL ," +
						"qi REAL NULL ," +
						"ud TINYINT(1) NULL ," +
						"usage_type INTEGER NULL ," +
						"building_type INTEGER NULL ," +
						"is_fraction TINYINT(1) NULL" +
						")";

			stmt.executeUpdate(sql);
			stmt.close();
			
		}catch(Exception e) {
		    // Only the message survives in the EUserException, so callers cannot see the original
		    // exception type.
		    Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * These are the literal table names in the database file. Every reader and writer creates a
	 * missing table on demand, so changing a name here makes the code quietly start on a new empty
	 * table instead of failing.
	 */
	private static final String fracDesDBName = "FRACTION_DESCRIPTION";
	private static final String fracConcDBName = "FRACTION_CONCLUSION";
	private static final String fracNotesDBName = "FRACTION_NOTES";
	private static final String buildDesDBName = "BUILDING_DESCRIPTION";
	private static final String buildStrucDBName = "BUILDING_STRUCTURE";
	private static final String projTypeDBName = "PROJECT_TYPE";
	private static final String solsDescDBName = "SOLUTION_DESCRIPTION";
	private static final String lightingSystemsDescDBName = "LIGHTING_DESCRIPTION";
	private static final String tecSystemsDescDBName = "TECHNIC_SYSTEMS_DESCRIPTION";
	private static final String hwsNotesDBName = "HWS_NOTES";
	private static final String hvacNotesDBName = "HVAC_NOTES";
	private static final String solarNotesDBName = "SOLAR_NOTES";
	private static final String oreDescDBName = "ORE_DESCRIPTION";
	private static final String fuelPriceDBName = "FUEL_PRICE";
	private static final String improvNotesDBName = "IMPROVEMENT_NOTES";
	private static final String improvMeasDBName = "IMPROVEMENT_MEASURE";
	private static final String winDesDBName = "WINDOW_DESCRIPTION";
	private static final String winSolDesDBName = "WINDOW_SOLUTION_DESCRIPTION";
	private static final String winSolGlobalDesDBName = "WINDOW__GLOBAL_SOLUTION_DESCRIPTION";
	private static final String surrDesDBName = "SURROUNDNG_DESCRIPTION";
	private static final String surrSolDesDBName = "SURROUNDNG_SOLUTION_DESCRIPTION";
	private static final String surrMatDesDBName = "SURROUNDNG_MATERIAL_DESCRIPTION";
	private static final String shadingDesDBName = "SHADING_DESCRIPTION";
	private static final String peopleDBName = "PEOPLE";
	
	/**
	 * All TextTypeEn tables share this name/str/ud layout, so the read and write methods below
	 * work for every type that getTableNameFromType maps.
	 */
	private static void createDefaultBuildingDescriptionDB(Connection c, String tableName) throws EUserException {
			
		Statement stmt = null;

		try {
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS "+tableName+" (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,ud TINYINT(1) NULL )";

			stmt.executeUpdate(sql);
			stmt.close();
			
		}catch(Exception e) {
		    Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Returns null for a null aType and for any TextTypeEn not listed here; every caller turns
	 * that null into "Table text type not valid" before it opens a connection. FRACTION_NOTES maps
	 * to the FRACTION_CONCLUSION table, while FRACTION_ADDITIONAL_NOTES maps to the FRACTION_NOTES
	 * table.
	 */
	@SuppressWarnings("incomplete-switch")
	private static String getTableNameFromType(TextTypeEn aType) {
		
		if (aType == TextTypeEn.FRACTION_GENERAL) {
			return fracDesDBName;
		}else if (aType == TextTypeEn.FRACTION_NOTES) {
			return fracConcDBName;
		}else if (aType == TextTypeEn.FRACTION_ADDITIONAL_NOTES) {
			return fracNotesDBName;
		}else if (aType == TextTypeEn.GENERAL) {
			return buildDesDBName;
		}else if (aType == TextTypeEn.BUILDING_STRUCTURE) {
			return buildStrucDBName;
		}else if (aType == TextTypeEn.PROJECT_TYPE) {
			return projTypeDBName;
		}else if (aType == TextTypeEn.SOLUTIONS_RESUME) {
			return solsDescDBName;
		}else if (aType == TextTypeEn.HWS_NOTES) {
			return hwsNotesDBName;
		}else if (aType == TextTypeEn.HVAC_NOTES) {
			return hvacNotesDBName;
		}else if (aType == TextTypeEn.SOLAR_NOTES) {
			return solarNotesDBName;
		}else if (aType == TextTypeEn.ORE_DESCRIPTION) {
			return oreDescDBName;
		}else if (aType == TextTypeEn.LIGHTING_DESCRIPTION) {
			return lightingSystemsDescDBName;
		}
		return null;
	}

	/**
	 * Passes a null file name, which leaves the choice of database to
	 * BaseDBase.createDefaultConnection.
	 */
	public static List<DescriptionString> getBuildingDescriptionLst(TextTypeEn aType) throws EUserException{
		return getBuildingDescriptionLst(aType, null);
	}
	
	/**
	 * Returns every row of the type's table in the order the SELECT yields them; there is no ORDER
	 * BY. A table that does not exist yet is created first, so a first read on a new file returns
	 * an empty list rather than failing.
	 */
	private static List<DescriptionString> getBuildingDescriptionLst(TextTypeEn aType, String aFname) throws EUserException{
	
		List<DescriptionString> sList = new ArrayList<DescriptionString>();
		
		String tableName = BuildingDBase.getTableNameFromType(aType);
		if (tableName == null)
			throw new EUserException("Table text type not valid");
		
		// Read paths pass true as the second argument and write paths pass false.
		Connection c = BaseDBase.createDefaultConnection(aFname, true);
		
		if (BaseDBase.tableExists(tableName, c) == false)
			BuildingDBase.createDefaultBuildingDescriptionDB(c, tableName);

		try {
			// No commit follows, because this method writes nothing.
			c.setAutoCommit(false);

			Statement stmt = c.createStatement();
			ResultSet rs = stmt.executeQuery( "SELECT * FROM "+tableName +";" );
			while ( rs.next() ) {

				DescriptionString dbstruct = new DescriptionString();

				dbstruct.setName(rs.getString("name"));
				dbstruct.setDescription(rs.getString("str"));
				// A NULL ud reads as false, because JDBC getBoolean returns false for SQL NULL.
				dbstruct.setUserDefined(rs.getBoolean("ud"));
				sList.add(dbstruct);
			}
			rs.close();
			stmt.close();
			c.close();

		} catch ( Exception e ) {
			
			// The connection is closed before the exception is rethrown. If the close itself
			// fails, only that second exception is reported and thrown, and e is not.
			try {
				if (c != null)
					c.close();
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
		    throw new EUserException(e.getMessage());
		}
		
		return sList;
	}
	
	public static void removeDescriptionInDB(String name, TextTypeEn type) throws EUserException{
		removeDescriptionInDB(name, type, null);
	}
	
	/**
	 * Looks up the first entry named name, writes a copy of it as name + "_old", and then deletes
	 * every row named name. The copy is written before the delete, so the text stays in the table
	 * even if the delete fails. For example, backing up "Walls" replaces any "Walls_old" row and
	 * leaves no "Walls" row. If no entry matches, nothing is changed.
	 */
	public static void backupDescriptionInDB(String name, TextTypeEn type) throws EUserException{
		List<DescriptionString> descriptions = getBuildingDescriptionLst(type);
		DescriptionString oldDescription = null;
		
		for (DescriptionString desc : descriptions) {
		    if (desc.getName().equals(name)) {
		        oldDescription = desc;
		        break;
		    }
		}
		
		if (oldDescription != null) {
		    // The object being renamed is a fresh one built by the list read, so no caller-held
		    // object changes.
		    oldDescription.setName(name + "_old");
		    BuildingDBase.replaceDescriptionInDB(oldDescription, type);
		    BuildingDBase.removeDescriptionInDB(name, type);
		}
	}
	
	/**
	 * Deletes every row whose name matches, so duplicate names all go at once. A missing table is
	 * created first, so the DELETE on a new file affects no rows instead of raising an error.
	 */
	private static void removeDescriptionInDB(String name, TextTypeEn type, String fname) throws EUserException{
			
		String tableName = BuildingDBase.getTableNameFromType(type);
		if (tableName == null)
			throw new EUserException("Table text type not valid");
			
		Connection c = BaseDBase.createDefaultConnection(fname, false);
			
		if (BaseDBase.tableExists(tableName, c) == false)
			BuildingDBase.createDefaultBuildingDescriptionDB(c, tableName);
			
		Statement stmt = null;

		try {
			c.setAutoCommit(false);
				
			stmt = c.createStatement();
			// The name goes through BaseDBase.parseStr before it is placed between single quotes.
			String sql = "DELETE FROM "+tableName+" WHERE name ='"+BaseDBase.parseStr(name)+"';";

			stmt.executeUpdate(sql);
			stmt.close();
			// Autocommit is off, so the DELETE only persists through this commit. Without it, the
			// outcome depends on what the driver does with an open transaction on close.
			c.commit();
			c.close();
				
		}catch(Exception e) {
				
			try {
				if (c != null){
					c.close();
				}
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	public static void addDescriptionToDB(DescriptionString dbstruct, TextTypeEn type) throws EUserException{
		addDescriptionToDB(dbstruct, type, null);
	}
	
	/**
	 * Always inserts a new row and never checks for an existing name. Callers that need unique
	 * names go through replaceDescriptionInDB.
	 */
	private static void addDescriptionToDB(DescriptionString dbstruct, TextTypeEn type, String fname) throws EUserException{
		
		String tableName = BuildingDBase.getTableNameFromType(type);
		if (tableName == null)
			throw new EUserException("Table text type not valid");
			
		Connection c = BaseDBase.createDefaultConnection(fname, false);
			
		if (BaseDBase.tableExists(tableName, c) == false)
			BuildingDBase.createDefaultBuildingDescriptionDB(c, tableName);
			
		Statement stmt = null;

		try {
			c.setAutoCommit(false);
				
			stmt = c.createStatement();
			// ud is written through BaseDBase.fromBoolean, and the read path turns it back with
			// getBoolean.
			String sql = "INSERT INTO "+tableName+" (name, str, ud) " +
			                   "VALUES ('"+BaseDBase.parseStr(dbstruct.getName())+"','"+
							   BaseDBase.parseStr(dbstruct.getDescription())+"',"+
							   BaseDBase.fromBoolean(dbstruct.getUserDefined())+");";

			stmt.executeUpdate(sql);
			stmt.close();
			c.commit();
			c.close();
				
		}catch(Exception e) {
				
			try {
				if (c != null){
					c.close();
				}
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	public static boolean checkDescriptionNameExistsInDB(String name, TextTypeEn type) throws EUserException{
		return checkDescriptionNameExistsInDB(name, type, null);
	}
	
	/**
	 * Reads the whole table on a new connection and compares names with equals, so the match is
	 * exact and case-sensitive.
	 */
	private static boolean checkDescriptionNameExistsInDB(String name, TextTypeEn type, String fname) throws EUserException{
		List<DescriptionString> descriptions = getBuildingDescriptionLst(type, fname);
		for (DescriptionString desc : descriptions) {
			if (desc.getName().equals(name))
				return true;
		}
		return false;
	}
	
	public static void replaceDescriptionInDB(DescriptionString dbstruct, TextTypeEn type) throws EUserException{
		replaceDescriptionInDB(dbstruct, type, null);
	}
	
	/**
	 * Runs a check, a delete and an insert on three separate connections, each with its own
	 * commit. If the insert fails after the delete, the old entry is already gone. Errors from the
	 * inner calls have already been reported there; this catch reports them again and rewraps the
	 * message.
	 */
	private static void replaceDescriptionInDB(DescriptionString dbstruct, TextTypeEn type, String fname) throws EUserException{
		try {
			if (checkDescriptionNameExistsInDB(dbstruct.getName(), type, fname) == true)
				removeDescriptionInDB(dbstruct.getName(), type, fname);
			
			addDescriptionToDB(dbstruct, type, fname);
			
		}catch(Exception e) {
		    Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	public static boolean checkDescriptionNameIsUserDefined(String name, TextTypeEn type) throws EUserException{
		return checkDescriptionNameIsUserDefined(name, type, null);
	}
	
	/**
	 * Returns the ud flag of the first entry with the name. A name that is not found counts as
	 * user-defined and returns true.
	 */
	private static boolean checkDescriptionNameIsUserDefined(String name, TextTypeEn type, String fname) throws EUserException{
		List<DescriptionString> list = getBuildingDescriptionLst(type, fname);
		for (DescriptionString element : list) {
			if (element.getName().equals(name))
				return element.getUserDefined();
		}
		return true;
	}
	
	/**
	 * fid holds the integer key and price the value that getFuelPriceLst puts in its map.
	 */
	private static void createDefaultFuelPricesDB(Connection c) throws EUserException {
		
		Statement stmt = null;
		
		try {
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS "+fuelPriceDBName+" (idTable INTEGER PRIMARY KEY AUTOINCREMENT ," +
					     									"fid INTEGER NULL ," +
															"price REAL NULL )";

			stmt.executeUpdate(sql);
			stmt.close();
			
		}catch(Exception e) {
		    Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Builds a map from fid to price. When several rows share a fid, the row read last wins: rows
	 * (1, 0.15) then (1, 0.18) give {1=0.18}. NULL fid or price values read as 0 and 0.0, because
	 * JDBC getInt and getDouble return zero for SQL NULL.
	 */
	public static Map<Integer, Double> getFuelPriceLst( String fname) throws EUserException{
		
		Map<Integer, Double> sList = new HashMap<Integer, Double>();
		
		Connection c = BaseDBase.createDefaultConnection(fname, true);
		
		if (BaseDBase.tableExists(BuildingDBase.fuelPriceDBName, c) == false)
			BuildingDBase.createDefaultFuelPricesDB(c);
		
		Statement stmt = null;
		
		try {

			c.setAutoCommit(false);

			stmt = c.createStatement();
			ResultSet rs = stmt.executeQuery( "SELECT * FROM "+BuildingDBase.fuelPriceDBName+";" );
			while ( rs.next() ) {
				int id = rs.getInt("fid");
				double price = rs.getDouble("price");
				
				sList.put(new Integer(id), new Double(price));
			
			}
			rs.close();
			stmt.close();
			c.close();

		} catch ( Exception e ) {
			
			try {
				if (c != null)
					c.close();
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
		    throw new EUserException(e.getMessage());
		}
		
		return sList;
	}
	
	/**
	 * id and price are joined into the SQL as Java's string forms of int and double, not as quoted
	 * text.
	 */
	private static void addFuelPriceToDB(int id, double price, String fname) throws EUserException{
		
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		
		if (BaseDBase.tableExists(BuildingDBase.fuelPriceDBName, c) == false)
			BuildingDBase.createDefaultFuelPricesDB(c);
			
		Statement stmt = null;
			
		try {
			c.setAutoCommit(false);
				
			stmt = c.createStatement();
			String sql = "INSERT INTO "+BuildingDBase.fuelPriceDBName+" (fid, price) " +
			                   "VALUES ("+id+","+price+");";

			stmt.executeUpdate(sql);
			stmt.close();
			c.commit();
			c.close();
				
		}catch(Exception e) {
				
			try {
				if (c != null){
					c.close();
				}
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Inserts one row per map entry, each on its own connection, and never deletes existing rows.
	 * Saving the same fid twice therefore leaves two rows, and reads then keep whichever comes
	 * last. A null price in the map throws NullPointerException when it is unboxed to double.
	 */
	public static void addFuelPriceLstToDB(Map<Integer, Double> fuelLst, String fname) throws EUserException{
		
		for (Integer fuel : fuelLst.keySet())
			addFuelPriceToDB(fuel, fuelLst.get(fuel), fname);
	}
	
	//
	// Base improvements
	//
	
	private static void createDefaultImprovementNotesDB(Connection c) throws EUserException {
		
		// Works like the other table creators, but the notes table has only name and str and no ud
		// column.
		Statement stmt = null;
		
		try {
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS "+improvNotesDBName+
						" (idTable INTEGER PRIMARY KEY AUTOINCREMENT ," +
						"name TEXT NULL ," +
						"str TEXT NULL )";

			stmt.executeUpdate(sql);
			stmt.close();
			
		}catch(Exception e) {
		    Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	public static List<DescriptionString> getImprovementNotesLst() throws EUserException{
		return BuildingDBase.getImprovementNotesLst(null);
	}
	
	/**
	 * Only name and str are read, so userDefined is never set on the returned entries.
	 */
	private static List<DescriptionString> getImprovementNotesLst(String fname) throws EUserException{
		
		List<DescriptionString> sList = new ArrayList<DescriptionString>();
		
		Connection c = BaseDBase.createDefaultConnection(fname, true);
		
		if (BaseDBase.tableExists(BuildingDBase.improvNotesDBName, c) == false)
			BuildingDBase.createDefaultImprovementNotesDB(c);
		
		Statement stmt = null;
		
		try {

			c.setAutoCommit(false);

			stmt = c.createStatement();
			ResultSet rs = stmt.executeQuery( "SELECT * FROM "+BuildingDBase.improvNotesDBName+";" );
			while ( rs.next() ) {
				
				DescriptionString dess = new DescriptionString();
				dess.setName(rs.getString("name"));
				dess.setDescription(rs.getString("str"));
				sList.add(dess);
			}
			rs.close();
			stmt.close();
			c.close();

		} catch ( Exception e ) {
			
			try {
				if (c != null)
					c.close();
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
		    throw new EUserException(e.getMessage());
		}
		
		return sList;
	}
	
	public static void addImprovementNotesToDB(DescriptionString dess) throws EUserException{
		addImprovementNotesToDB(dess, null);
	}
	
	/**
	 * Inserts a new row without checking for duplicates; replaceImprovementNotesInDB removes
	 * same-named rows first.
	 */
	private static void addImprovementNotesToDB(DescriptionString dess, String fname) throws EUserException{
		
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		
		if (BaseDBase.tableExists(BuildingDBase.improvNotesDBName, c) == false)
			BuildingDBase.createDefaultImprovementNotesDB(c);
			
		Statement stmt = null;
			
		try {
			c.setAutoCommit(false);
				
			stmt = c.createStatement();
			String sql = "INSERT INTO "+BuildingDBase.improvNotesDBName+" (name, str) " +
			                   "VALUES ('"+BaseDBase.parseStr(dess.getName())+"','"+BaseDBase.parseStr(dess.getDescription())+"');";

			stmt.executeUpdate(sql);
			stmt.close();
			c.commit();
			c.close();
				
		}catch(Exception e) {
				
			try {
				if (c != null){
					c.close();
				}
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}

	public static void removeImprovementNotesInDB(String name) throws EUserException {
		BuildingDBase.removeImprovementNotesInDB(name, null);
	}
	
	/**
	 * Unlike the description removers, this needs no type-to-table lookup, because there is only
	 * one notes table.
	 */
	private static void removeImprovementNotesInDB(String name, String fname) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		
		if (BaseDBase.tableExists(BuildingDBase.improvNotesDBName, c) == false)
			BuildingDBase.createDefaultImprovementNotesDB(c);
			
		Statement stmt = null;

		try {
			c.setAutoCommit(false);
				
			stmt = c.createStatement();
			String sql = "DELETE FROM "+BuildingDBase.improvNotesDBName+" WHERE name ='"+BaseDBase.parseStr(name)+"';";

			stmt.executeUpdate(sql);
			stmt.close();
			c.commit();
			c.close();
				
		}catch(Exception e) {
				
			try {
				if (c != null){
					c.close();
				}
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	public static boolean checkImprovementNotesNameExistsInDB(String name) throws EUserException {
		return BuildingDBase.checkImprovementNotesNameExistsInDB(name, null);
	}
	
	/**
	 * Matches on exact name with equals, after reading the whole notes table.
	 */
	private static boolean checkImprovementNotesNameExistsInDB(String name, String fname) throws EUserException{
		
		List<DescriptionString> bimp_lst = getImprovementNotesLst(fname);
		for (DescriptionString desc : bimp_lst) {
			if (desc.getName().equals(name))
				return true;
		}
		return false;
	}

	public static void replaceImprovementNotesInDB(DescriptionString desstr) throws EUserException {
		BuildingDBase.replaceImprovementNotesInDB(desstr, null);
	}
	
	/**
	 * Deletes without checking first, because a DELETE on an absent name affects no rows. The
	 * delete and the insert commit separately, so a failed insert leaves the name removed.
	 */
	private static void replaceImprovementNotesInDB(DescriptionString desstr, String fname) throws EUserException{
		
		BuildingDBase.removeImprovementNotesInDB(desstr.getName(), fname);
		BuildingDBase.addImprovementNotesToDB(desstr, fname);
	}
	
	/**
	 * type and stype store the integer codes from ImprovementAssociationMeasureEn and
	 * ImprovementMeasureResumeEn, written with toValue and read back with fromValue.
	 */
	private static void createDefaultImprovementMeasuresDB(Connection c) throws EUserException {
		
		Statement stmt = null;
		
		try {
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS "+improvMeasDBName+
						" (idTable INTEGER PRIMARY KEY AUTOINCREMENT ," +
						"name TEXT NULL ," +
						"description TEXT NULL," +
						"notes TEXT NULL," +
						"resume TEXT NULL," +
						"type INTEGER NULL," +
						"stype INTEGER NULL)";

			stmt.executeUpdate(sql);
			stmt.close();
			
		}catch(Exception e) {
		    Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * A NULL type or stype reads as 0 through getInt, and 0 is then handed to fromValue.
	 */
	public static List<DBImprovementMeasure> getImprovementMeasureLst( String fname) throws EUserException{
		
		List<DBImprovementMeasure> sList = new ArrayList<DBImprovementMeasure>();
		
		Connection c = BaseDBase.createDefaultConnection(fname, true);
		
		if (BaseDBase.tableExists(BuildingDBase.improvMeasDBName, c) == false)
			BuildingDBase.createDefaultImprovementMeasuresDB(c);
		
		Statement stmt = null;
		
		try {

			c.setAutoCommit(false);

			stmt = c.createStatement();
			ResultSet rs = stmt.executeQuery( "SELECT * FROM "+BuildingDBase.improvMeasDBName+";" );
			while ( rs.next() ) {
				DBImprovementMeasure impMeas = new DBImprovementMeasure();
				
				impMeas.setName(rs.getString("name"));
				impMeas.setDescription(rs.getString("description"));
				impMeas.setNotes(rs.getString("notes"));
				impMeas.setResume(rs.getString("resume"));
				impMeas.setType(ImprovementAssociationMeasureEn.fromValue(rs.getInt("type")));
				impMeas.setStype(ImprovementMeasureResumeEn.fromValue(rs.getInt("stype")));
				
				sList.add(impMeas);
			}
			rs.close();
			stmt.close();
			c.close();

		} catch ( Exception e ) {
			
			try {
				if (c != null)
					c.close();
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
		    throw new EUserException(e.getMessage());
		}
		
		return sList;
	}
	
	/**
	 * A null type or stype on dbimp throws NullPointerException when toValue is called on it, and
	 * that is caught and rethrown as EUserException.
	 */
	public static void addImprovementMeasureToDB(DBImprovementMeasure dbimp, String fname) throws EUserException{
		
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		
		if (BaseDBase.tableExists(BuildingDBase.improvMeasDBName, c) == false)
			BuildingDBase.createDefaultImprovementMeasuresDB(c);
			
		Statement stmt = null;
			
		try {
			c.setAutoCommit(false);
				
			stmt = c.createStatement();
			
			String name = BaseDBase.parseStr(dbimp.getName());
			String desc = BaseDBase.parseStr(dbimp.getDescription());
			String notes = BaseDBase.parseStr(dbimp.getNotes());
			String resume = BaseDBase.parseStr(dbimp.getResume());
			
			String sql = "INSERT INTO "+BuildingDBase.improvMeasDBName+" (name, description, notes, resume, type, stype) " +
			                   "VALUES ('"+name+"','"+desc+"','"+notes+"','"+resume+"',"+dbimp.getType().toValue()+","+dbimp.getStype().toValue()+");";

			stmt.executeUpdate(sql);
			stmt.close();
			c.commit();
			c.close();
				
		}catch(Exception e) {
				
			try {
				if (c != null){
					c.close();
				}
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}

	/**
	 * Deletes by name alone, so it removes the rows of every type that share the name.
	 */
	public static void removeImprovementMeasureInDB(String name, String fname) throws EUserException {
		
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		
		if (BaseDBase.tableExists(BuildingDBase.improvMeasDBName, c) == false)
			BuildingDBase.createDefaultImprovementMeasuresDB(c);
			
		Statement stmt = null;

		try {
			c.setAutoCommit(false);
				
			stmt = c.createStatement();
			String sql = "DELETE FROM "+BuildingDBase.improvMeasDBName+" WHERE name ='"+BaseDBase.parseStr(name)+"';";

			stmt.executeUpdate(sql);
			stmt.close();
			c.commit();
			c.close();
				
		}catch(Exception e) {
				
			try {
				if (c != null){
					c.close();
				}
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * A row counts only if both the name and the enum type match; enum identity makes == the right
	 * comparison here.
	 */
	public static boolean checkImprovementMeasureNameExistsInDB(String name, ImprovementAssociationMeasureEn type, String fname) throws EUserException{
		
		List<DBImprovementMeasure> mimp_lst = getImprovementMeasureLst(fname);
		for (DBImprovementMeasure mimp : mimp_lst) {
			if (mimp.getName().equals(name) && mimp.getType() == type)
				return true;
		}
		return false;
	}

	/**
	 * Replaces only the rows with the same name and type. The list is read before the delete
	 * because the delete removes every type under that name. Rows with that name and a different
	 * type are then inserted again from the list. Example: rows ("Roof", A) and ("Roof", B),
	 * replaced with ("Roof", A'), become ("Roof", B) and ("Roof", A'). Rows that are inserted
	 * again get new idTable values.
	 */
	public static void replaceImprovementMeasureInDB(DBImprovementMeasure imp, String fname) throws EUserException{
		
		List<DBImprovementMeasure> mimp_lst = getImprovementMeasureLst(fname);
		BuildingDBase.removeImprovementMeasureInDB(imp.getName(), fname);
		for (DBImprovementMeasure mimp : mimp_lst) {
			// The null check comes first so that stored rows with a NULL name are skipped instead
			// of throwing when equals is called.
			if (mimp.getName() != null && mimp.getName().equals(imp.getName()) && mimp.getType() != imp.getType())
				BuildingDBase.addImprovementMeasureToDB(mimp, fname);
		}
		BuildingDBase.addImprovementMeasureToDB(imp, fname);
	}
	
	//End Base improvements
	
	//
	// Building components defaults
	//
	
	private static void createDefaultComponentDescriptionDB(Connection c, String tableName) throws EUserException {
		
		// Uses the same name/str/ud layout as the building description tables, so
		// DescriptionString maps onto both.
		Statement stmt = null;
		
		try {
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS "+tableName+" (idTable INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT NULL ,str TEXT NULL ,ud TINYINT(1) NULL )";

			stmt.executeUpdate(sql);
			stmt.close();
			
		}catch(Exception e) {
		    Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * A switch on a null enum throws NullPointerException; listed constants return their table,
	 * and any other constant falls through to null.
	 */
	private static String getTableNameFromComponentType(ComponentDescEn this_element) {

		switch (this_element) {
			case WINDOW:{
				return winDesDBName;
			}
			case WINDOW_SOLUTION:{
				return winSolDesDBName;
			}
			case WINDOW_GLOBAL_SOLUTION:{
				return winSolGlobalDesDBName;
			}
			case SURROUNDING:{
				return surrDesDBName;
			}
			case SURROUNDING_SOLUTION:{
				return surrSolDesDBName;
			}
			case SURROUNDING_MATERIAL:{
				return surrMatDesDBName;
			}
			case SHADING:{
				return shadingDesDBName;
			}
			case TECHNIC_SYSTEM:{
				return tecSystemsDescDBName;
			}
		}
	
		return null;
	}
	
	public static List<DescriptionString> getBaseComponentDescriptionLst(ComponentDescEn type) throws EUserException{
		return getBaseComponentDescriptionLst(type, null);
	}
	
	/**
	 * Reads every row the same way as getBuildingDescriptionLst, with ud turned back into a
	 * boolean and a missing table created empty.
	 */
	private static List<DescriptionString> getBaseComponentDescriptionLst(ComponentDescEn type, String fname) throws EUserException{
		
		List<DescriptionString> sList = new ArrayList<DescriptionString>();
		
		String tableName = BuildingDBase.getTableNameFromComponentType(type);
		if (tableName == null)
			throw new EUserException("Table description type not valid");
		
		Connection c = BaseDBase.createDefaultConnection(fname, true);
		
		if (BaseDBase.tableExists(tableName, c) == false)
			BuildingDBase.createDefaultComponentDescriptionDB(c, tableName);

		Statement stmt = null;
		
		try {
			c.setAutoCommit(false);

			stmt = c.createStatement();
			ResultSet rs = stmt.executeQuery( "SELECT * FROM "+tableName +";" );
			while ( rs.next() ) {

				DescriptionString dbstruct = new DescriptionString();

				dbstruct.setName(rs.getString("name"));
				dbstruct.setDescription(rs.getString("str"));
				dbstruct.setUserDefined(rs.getBoolean("ud"));
				sList.add(dbstruct);
			}
			rs.close();
			stmt.close();
			c.close();

		} catch ( Exception e ) {
			
			try {
				if (c != null)
					c.close();
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
		    throw new EUserException(e.getMessage());
		}
		
		return sList;
	}
	
	public static void addBaseComponentDescriptionToDB(DescriptionString dbstruct, ComponentDescEn type) throws EUserException {
		addBaseComponentDescriptionToDB(dbstruct, type, null);
	}
	
	/**
	 * Public with a file name, unlike the private three-argument building description writer. It
	 * inserts without checking for duplicate names.
	 */
	public static void addBaseComponentDescriptionToDB(DescriptionString dbstruct, ComponentDescEn type, String fname) throws EUserException {
		
		String tableName = BuildingDBase.getTableNameFromComponentType(type);
		if (tableName == null)
			throw new EUserException("Table description type not valid");
		
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		
		if (BaseDBase.tableExists(tableName, c) == false)
			BuildingDBase.createDefaultComponentDescriptionDB(c, tableName);
		
		Statement stmt = null;

		try {
			c.setAutoCommit(false);
				
			stmt = c.createStatement();
			String sql = "INSERT INTO "+tableName+" (name, str, ud) " +
			                   "VALUES ('"+BaseDBase.parseStr(dbstruct.getName())+"','"+
					                       BaseDBase.parseStr(dbstruct.getDescription())+"',"+
							               BaseDBase.fromBoolean(dbstruct.getUserDefined())+");";

			stmt.executeUpdate(sql);
			stmt.close();
			c.commit();
			c.close();
				
		}catch(Exception e) {
				
			try {
				if (c != null){
					c.close();
				}
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	public static void removeBaseComponentDescriptionInDB(String name, ComponentDescEn type) throws EUserException {
		removeBaseComponentDescriptionInDB(name, type, null);
	}
	
	/**
	 * Deletes every row with the name in the table for aType.
	 */
	private static void removeBaseComponentDescriptionInDB(String aName, ComponentDescEn aType, String aFname) throws EUserException {
		
		String tableName = BuildingDBase.getTableNameFromComponentType(aType);
		if (tableName == null)
			throw new EUserException("Table description type not valid");
		
		Connection c = BaseDBase.createDefaultConnection(aFname, false);
		
		if (BaseDBase.tableExists(tableName, c) == false)
			BuildingDBase.createDefaultComponentDescriptionDB(c, tableName);

		Statement stmt = null;

		try {
			c.setAutoCommit(false);
				
			stmt = c.createStatement();
			String sql = "DELETE FROM "+tableName+" WHERE name ='"+BaseDBase.parseStr(aName)+"';";

			stmt.executeUpdate(sql);
			stmt.close();
			c.commit();
			c.close();
				
		}catch(Exception e) {
				
			try {
				if (c != null){
					c.close();
				}
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Returns the first stored entry whose name equals aName exactly, or null if none does.
	 */
	public static DescriptionString getBaseComponentDescriptionObjFromName(String aName, ComponentDescEn aType, String aFname) throws EUserException {
	
		List<DescriptionString> list = getBaseComponentDescriptionLst(aType, aFname);
		for (DescriptionString item : list) {
			if (item.getName().equals(aName)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Follows the same order as backupDescriptionInDB: the "_old" copy is written first, then the
	 * original name is deleted, and nothing happens when no entry matches.
	 */
	public static void backupBaseComponentDescriptionInDB(String name, ComponentDescEn type) throws EUserException {
		
		DescriptionString oldDescription = getBaseComponentDescriptionObjFromName(name, type, null);
		if (oldDescription!= null) {
		    oldDescription.setName(name + "_old");
		    BuildingDBase.replaceBaseComponentDescriptionInDB(oldDescription, type);
		    BuildingDBase.removeBaseComponentDescriptionInDB(name, type);
		}
	}
	
	public static void replaceBaseComponentDescriptionInDB(DescriptionString aDesstr, ComponentDescEn aType) throws EUserException {
		replaceBaseComponentDescriptionInDB(aDesstr, aType, null);
	}
	
	/**
	 * Deletes and then inserts without the existence check that replaceDescriptionInDB makes. The
	 * two steps commit separately.
	 */
	private static void replaceBaseComponentDescriptionInDB(DescriptionString aDesstr, ComponentDescEn aType, String aFname) throws EUserException {
		
		BuildingDBase.removeBaseComponentDescriptionInDB(aDesstr.getName(), aType, aFname);
		BuildingDBase.addBaseComponentDescriptionToDB(aDesstr, aType, aFname);
	}
	
	public static boolean checkBaseComponentDescriptionNameExistsInDB(String aName, ComponentDescEn aType) throws EUserException{
		return checkBaseComponentDescriptionNameExistsInDB(aName, aType, null);
	}
	
	/**
	 * Exact, case-sensitive name match over the full component table.
	 */
	private static boolean checkBaseComponentDescriptionNameExistsInDB(String aName, ComponentDescEn aType, String aFname) throws EUserException{
		List<DescriptionString> descriptions = getBaseComponentDescriptionLst(aType, aFname);
		for (DescriptionString desc : descriptions) {
			if (desc.getName().equals(aName))
				return true;
		}
		return false;
	}
	
	public static boolean checkBaseComponentDescriptionNameIsUserDefined(String aName, ComponentDescEn aType) throws EUserException{
		return checkBaseComponentDescriptionNameIsUserDefined(aName, aType, null);
	}
	
	/**
	 * Returns true for a name that is not found, the same as checkDescriptionNameIsUserDefined.
	 */
	private static boolean checkBaseComponentDescriptionNameIsUserDefined(String aName, ComponentDescEn aType, String aFname) throws EUserException{
		List<DescriptionString> descriptions =  getBaseComponentDescriptionLst(aType, aFname);
		for (DescriptionString element : descriptions) {
			if (element.getName().equals(aName))
				return element.getUserDefined();
		}
		return true;
	}
	
	//
	// Clients & Technicians
	//

	public static List<People> getClientAndTechnicians(String aFname) {
		
		// Unlike the other readers, this one never creates the PEOPLE table; if it is missing the
		// result is an empty list. It never throws. On failure it reports the error and returns
		// whatever rows it read before the failure. The literal "PEOPLE" is used here rather than
		// peopleDBName, so renaming that constant has no effect on these methods.
		Connection c = null;
		List<People> sList = new ArrayList<People>();

		try {
			c = BaseDBase.createDefaultConnection(aFname, true);
			if (BaseDBase.tableExists("PEOPLE", c) == true) {
			
				c.setAutoCommit(false);
				
				Statement stmt = c.createStatement();
				ResultSet rs = stmt.executeQuery( "SELECT * FROM PEOPLE;" );
				while ( rs.next() ) {
					
					People people = new People();
					
					people.setName(rs.getString("name"));
					
					// Several fields are set directly on People rather than through setters.
					people.m_isClient = rs.getBoolean("is_owner");
					people.setAddress(rs.getString("address"));
					people.setDoor(rs.getString("door"));
					people.setFloor(rs.getString("apartment"));
					people.setNif(rs.getString("nif"));
					people.setPhone(rs.getString("phone"));
					people.setEmail(rs.getString("email"));
					people.setMajorpcode(rs.getString("major_postal_code"));
					people.setMinorpcode(rs.getString("minor_postal_code"));
					
					people.m_registryNumber = rs.getString("number_registry");
					people.m_isForeign = rs.getBoolean("is_foreign");
					// A NULL owner_type reads as 0.
					people.m_ownerType = rs.getInt("owner_type");
					
					people.m_isExpert = rs.getBoolean("is_expert");
					people.m_expertNumber = rs.getString("expert_number");
				
					people.m_isDesigner = rs.getBoolean("is_designer");
					people.setCompany(rs.getString("company_name"));
					
					int porderType = rs.getInt("prof_order");
					// When fromValue gives null for the stored code, the record falls back to
					// ProfessionalOrderEn.OE, so getProfOrder is not left null for
					// addClientAndTechniciansToDB to call toValue on.
					ProfessionalOrderEn order = ProfessionalOrderEn.fromValue(porderType);
					if (order == null)
						order = ProfessionalOrderEn.OE;
					people.setProfOrder(order);
					
					people.setProfessionalNumber(rs.getString("prof_order_number"));
					people.m_isTechnician = rs.getBoolean("is_responsible");
					people.m_isTIM = rs.getBoolean("is_tim");
					
					sList.add(people);
				}
				rs.close();
				stmt.close();
			}
			// Close sits outside the if, so the connection is closed whether or not the table
			// exists.
			c.close();

		} catch ( Exception e ) {
			
			try {
				// isClosed guards the case where the failure came from the close call itself.
				if (c != null && c.isClosed() == false)
					c.close();
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
			}
			Globals.coreWorker.sendCrashError(e, true);
		}
		
		return sList;
	}

	/**
	 * Returns the first record with an exactly equal name. It returns null when nothing matches,
	 * and also when the read failed, because getClientAndTechnicians then returns a partial or
	 * empty list.
	 */
	public static People getClientAndTechnicianByName(String aName, String aFname) {
		
		List<People> sList = getClientAndTechnicians(aFname);
		
		for (People tp : sList) {
			if (tp.getName().equals(aName))
				return tp;
		}
		return null;
	}

	/**
	 * Adds or updates a record by name: it keeps the old record, deletes every row with the name,
	 * and inserts aPeople. If the insert fails, the old record is inserted again through a
	 * recursive call. That call finds no row left under the name, so its own old is null, and at
	 * most one restore attempt follows. When PEOPLE does not exist, nothing is written and no
	 * error is raised.
	 */
	public static void addClientAndTechniciansToDB(People aPeople, String aFname) {
		
		People old = getClientAndTechnicianByName(aPeople.getName(), aFname);
		removeClientAndTechniciansInDB(aPeople.getName(), aFname);
		
		Connection c = null;
		try {
			
			c = BaseDBase.createDefaultConnection(aFname, false);
			if (BaseDBase.tableExists("PEOPLE", c)){
				
				c.setAutoCommit(false);
				
				Statement stmt = c.createStatement();
			
				String name = BaseDBase.parseStr(aPeople.getName());
				String address = BaseDBase.parseStr(aPeople.getAddress());
				String door = BaseDBase.parseStr(aPeople.getDoor());
				String apartment = BaseDBase.parseStr(aPeople.getFloor());
				String company = BaseDBase.parseStr(aPeople.getCompany());
				String nif = BaseDBase.parseStr(aPeople.getNif());
				String phone = BaseDBase.parseStr(aPeople.getPhone());
				String email = BaseDBase.parseStr(aPeople.getEmail());
				String majorpcode = BaseDBase.parseStr(aPeople.getMajorpcode());
				String minorpcode = BaseDBase.parseStr(aPeople.getMinorpcode());
				String registryNumber = BaseDBase.parseStr(aPeople.m_registryNumber);
				String expertNumber = BaseDBase.parseStr(aPeople.m_expertNumber);
				String professionalNumber = BaseDBase.parseStr(aPeople.getProfessionalNumber());
			
				// is_supervisor is always written as 0 and is never read back. is_responsible
				// stores m_isTechnician, which getClientAndTechnicians reads from the same column.
				String sql = "INSERT INTO PEOPLE ("+
						     "name, is_owner, address, door, apartment, nif,"+
						     "phone, email, major_postal_code, minor_postal_code,"+
						     "number_registry, is_foreign, owner_type, is_expert,"+
						     "expert_number, is_designer, company_name, prof_order,"+
						     "prof_order_number, is_supervisor, is_tim, is_responsible) VALUES ("+
						     "'"+name+"', "+BaseDBase.fromBoolean(aPeople.m_isClient)+", '"+address+"', '"+door+"', '"+apartment+"', '"+nif+"',"+
						     " '"+phone+"', '"+email+"', '"+majorpcode+"','"+minorpcode+"',"+
						     " '"+registryNumber+"', "+BaseDBase.fromBoolean(aPeople.m_isForeign)+", "+aPeople.m_ownerType+", "+BaseDBase.fromBoolean(aPeople.m_isExpert)+","+
						     " '"+expertNumber+"', "+BaseDBase.fromBoolean(aPeople.m_isDesigner)+", '"+company+"', "+aPeople.getProfOrder().toValue()+","+
						     " '"+professionalNumber+"', 0, "+BaseDBase.fromBoolean(aPeople.m_isTIM)+", "+BaseDBase.fromBoolean(aPeople.m_isTechnician)+");";

				stmt.executeUpdate(sql);
				stmt.close();
				c.commit();
			}
			c.close();

		}catch(Exception e) {
			
			// The stack trace is printed and also sent through sendCrashError.
			e.printStackTrace();
				
			try {
				if (c != null && c.isClosed() == false)
					c.close();
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
			}
			Globals.coreWorker.sendCrashError(e, true);
			// Restores the record deleted above; a null old means there was nothing under this
			// name to put back.
			if (old != null)
				addClientAndTechniciansToDB(old, aFname);
		}
	}

	/**
	 * Does nothing if PEOPLE does not exist. It never throws: errors are only reported, so callers
	 * such as addClientAndTechniciansToDB go on to insert even if the delete failed.
	 */
	public static void removeClientAndTechniciansInDB(String aName, String aFname) {
	
		Connection c = null;
		
		try {
			
			c = BaseDBase.createDefaultConnection(aFname, false);
			if (BaseDBase.tableExists("PEOPLE", c)){
				
				c.setAutoCommit(false);
				
				Statement stmt = c.createStatement();
				String sql = "DELETE FROM PEOPLE WHERE name ='"+BaseDBase.parseStr(aName)+"';";

				stmt.executeUpdate(sql);
				stmt.close();
				c.commit();
			}
			c.close();

		}catch(Exception e) {
				
			try {
				if (c != null && c.isClosed() == false)
					c.close();
			}catch(Exception ee) {
			    Globals.coreWorker.sendCrashError(ee, true);
			}
			Globals.coreWorker.sendCrashError(e, true);
		}
	}
}
