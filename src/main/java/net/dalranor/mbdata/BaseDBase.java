/*
 * Opens the SQLite database file the program works on and keeps a tree of named groups for its
 * data tables. The path comes from the shared Globals.coreWorker settings: either a fixed file
 * under the LOCAL_PATH preference or a path the user chose. A missing default file is created
 * before connecting. Group trees live in a companion table named after the data table plus "_G",
 * where each row points to its parent through idParent and -1 marks a top-level group. Each
 * failure is reported through sendCrashError and then rethrown as EUserException carrying the
 * original message.
 */
package net.dalranor.mbdata;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalranor.mcore.CoreWorker;
import net.dalranor.mcore.DBaseUpdater;
import net.dalranor.utils.EUserException;

public class BaseDBase {

  public static final String DBPATH = "/dbase/";
  public static final String DEFAULT_DBASE = "$PPATH" + DBPATH + "dtherm.db";

  /**
   * The default database always counts as present because createBaseDefaultConnection creates it
   * when it is missing; only a user-chosen path is checked on disk.
   */
  public static boolean dbasePathExists() {
    if (!Globals.coreWorker.useDefaultDatabase) {
      String dbname = getDbasePath();
      File fbase = new File(dbname);
      return fbase.exists();
    }
    return true;
  }

  public static boolean checkDirHasDbase(String aPath) {
    String npath = aPath + "/dtherm.db";
    File fbase = new File(npath);
    return fbase.exists();
  }

  /**
   * With LOCAL_PATH set to /data, the default path becomes /data/dbase/dtherm.db; an empty
   * preference gives /dbase/dtherm.db.
   */
  public static String getDbasePath() {
    String res = "";
    if (Globals.coreWorker.useDefaultDatabase) {
      String base_dir = Globals.pref.getStringPreference("LOCAL_PATH", "");
      res = DEFAULT_DBASE.replace("$PPATH", base_dir);
    }
    else 
      res = Globals.coreWorker.databasePath;
    return res;
  }

  /**
   * Doubles each single quote so the text can sit inside a quoted SQL literal, e.g. it's becomes
   * it''s.
   */
  static String parseStr(String aOlder) 
  {
    return aOlder.replace("'", "''");
  }



  public static Connection createDefaultConnection(boolean aCheckVersion) throws EUserException 
  {
    return createDefaultConnection(null, aCheckVersion);
  }

  public static Connection createBaseDefaultConnection(String aFname) throws EUserException 
  {
    Connection c = null;
    String dbaseName = getDbasePath();
    if (aFname != null) dbaseName = aFname;
    File fbase = new File(dbaseName);
    // An explicit file name must already exist, while the default path is created on demand.
    if (!fbase.exists()){
      if (aFname != null)
        throw new EUserException("O ficheiro de base de dados entrado não é válido\n" + dbaseName);
      try {
        // Creates the folder of the database file and starts the database as a copy of the
        // program's (PROGRAM_PATH/dbase/dtherm.db), or empty when that copy fails.
        if (!CoreWorker.copyDatabaseToLocation(dbaseName))
          fbase.createNewFile();
      } catch (IOException e) {
        Globals.coreWorker.sendCrashError(e, true);
        throw new EUserException(e.getLocalizedMessage());
      }
    }
    try {
      // Loads the SQLite JDBC driver class before DriverManager is asked for a jdbc:sqlite:
      // connection to the file.
      Class.forName("org.sqlite.JDBC");
      c = DriverManager.getConnection("jdbc:sqlite:" + dbaseName);
    } catch ( Exception e ) {
      Globals.coreWorker.sendCrashError(e, true);
      throw new EUserException(e.getMessage());
    }
    return c;
  }

  public static Connection createDefaultConnection(String aFname, boolean aCheckVersion) throws EUserException 
  {
    Connection c = createBaseDefaultConnection(aFname);
    try {
      // Only the default database has its version read; a named file is returned as it was opened.
      if (aFname == null) {
        c.setAutoCommit(false);

        //Checar a versão da DB
        Statement destStmt = c.createStatement();
        String sql = "PRAGMA user_version";
        ResultSet rs = destStmt.executeQuery(sql);
        int currentVersion = rs.getInt("user_version");
        rs.close();
        destStmt.close();
        // The probe connection is closed before the version check and a new one is opened
        // afterwards, so the caller gets a connection opened after any change the check makes; the
        // new one keeps the driver's default auto-commit setting.
        c.close();
        if (aCheckVersion)
          DBaseUpdater.checkDatabaseUpdateVersion(currentVersion);
        c = createBaseDefaultConnection(null);
      }
    }
    catch ( Exception e ) {
      Globals.coreWorker.sendCrashError(e, true);
      throw new EUserException(e.getMessage());
    }
    return c;
  }

  public static boolean tableExists(String aTable, Connection aCon) throws EUserException 
  {
    try {
      DatabaseMetaData dbm = aCon.getMetaData();
      ResultSet tables = dbm.getTables(null, null, aTable, null);
      return (tables.next());
    } catch ( Exception e ) {
      Globals.coreWorker.sendCrashError(e, true);
      throw new EUserException(e.getMessage());
    }
  }

  private static void createGroupsTable(String aTable, Connection aCon) throws EUserException 
  {
    String groups_tname = aTable + "_G";
    Statement stmt = null;
    try {
      stmt = aCon.createStatement();
      // idTable is the group id that data tables store in their groups column, and idParent is the
      // parent's id, with -1 for a top level as getGroupId writes it.
      String sql = "CREATE  TABLE IF NOT EXISTS " + groups_tname +
     " (idTable INTEGER PRIMARY KEY AUTOINCREMENT ," +
    "name TEXT," + "idParent INTEGER NULL)";
      stmt.executeUpdate(sql);
      stmt.close();
    }
    catch ( Exception e ) {
      Globals.coreWorker.sendCrashError(e, true);
      throw new EUserException(e.getMessage());
    }
  }

  /**
   * Builds the path of group aIdTable by following idParent upwards and then reversing the list.
   * E.g. row 5 "B" has parent 3 and row 3 "A" has parent -1: names collect as B, A, the lookup of
   * id -1 finds no row and ends the loop, and the result is [A, B]. A missing group table is
   * created and an empty list is returned.
   */
  static List<String> getGroups(String aTable, int aIdTable, Connection aCon) throws EUserException {
    List<String> groups = new ArrayList<>();
    String groups_tname = aTable + "_G";
    Statement stmt = null;
    if (tableExists(groups_tname, aCon)) {
        try {
            aCon.setAutoCommit(false);
            stmt = aCon.createStatement();
            ResultSet rs = stmt.executeQuery( "SELECT * FROM " + groups_tname + " WHERE idTable=" + Integer.toString(aIdTable) + ";");
            if (rs.next()) {
                groups.add(rs.getString("name"));
                int parent = rs.getInt("idParent");
                while (parent != 0) {
                    ResultSet nrs = stmt.executeQuery( "SELECT * FROM " + groups_tname + " WHERE idTable=" + Integer.toString(parent) + ";");
                    if (nrs.next()) {
                        groups.add(nrs.getString("name"));
                        parent = nrs.getInt("idParent");
                    } else {
                        parent = 0;
                    }
                    nrs.close();
                }
            }
            rs.close();
            stmt.close();
        }
        catch ( Exception e ) {
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        }
    } else {
        createGroupsTable(aTable, aCon);
    }
    Collections.reverse(groups);
    return groups;
  }
  
  private static void cleanEmptyGroups(String table, Connection con) {
  }

  /**
   * Resolves both paths to ids, creating any missing levels, then moves each row of the data table
   * whose groups value is the old id to the new id. When the group table does not exist yet, it is
   * only created and no rows change.
   */
  static void replaceGroup(List<String> groupOld, List<String> groupNew, String table, Connection con) throws EUserException {
    String groups_tname = table + "_G";
    Statement stmt = null;
    if (tableExists(groups_tname, con)) {
        try {
            // change the group;
            int newGroupId = getGroupId(groupNew, table, con);
            int oldGroupId = getGroupId(groupOld, table, con);

            con.setAutoCommit(false);
            stmt = con.createStatement();
            String sql = "UPDATE " + table + " SET groups=" + Integer.toString(newGroupId) +" WHERE groups=" + Integer.toString(oldGroupId) + ";";
            stmt.executeUpdate(sql);
            con.commit();
            stmt.close();
            cleanEmptyGroups(table, con);
        } catch ( Exception e ) {
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        }
    } else {
        createGroupsTable(table, con);
    }
  }
  
  /**
   * Walks the path from the top level, matching each name under the id found for the previous
   * name, and inserts any level that is missing. E.g. for [A, B] with A at id 3 and no B under it,
   * A is found under -1, then B is inserted with idParent 3 and its generated key is returned. An
   * empty list returns 0.
   */
  static int getGroupId(List<String> aGroups, String aTable, Connection aCon) throws EUserException
  {
    String groups_tname = aTable + "_G";
    Statement stmt = null;
    int gnumber = 0;
    if (!tableExists(groups_tname, aCon)) 
      createGroupsTable(aTable, aCon);
    try {
      aCon.setAutoCommit(false);
      stmt = aCon.createStatement();
      for (String str: aGroups) {
        String idStr = "-1";
        if (gnumber != 0)
            idStr = Integer.toString(gnumber);
        String sql = "SELECT * FROM " + groups_tname + " WHERE name='" + parseStr(str) + "' AND idParent=" + idStr + ";";
        ResultSet rs = stmt.executeQuery(sql);
        if (rs.next()) {
          gnumber = rs.getInt("idTable");
        } else {
            //create subgroup
            sql ="INSERT INTO " + groups_tname + " (name, idParent) " +
                  "VALUES ('" + parseStr(str) + "'," + idStr + ");";
            stmt.executeUpdate(sql);
            aCon.commit();
            // The new id comes from the generated keys of the insert; without one, the path cannot
            // go on, so an error is thrown.
            ResultSet generatedKeys = stmt.getGeneratedKeys();
            if (generatedKeys.next()) {
                gnumber = generatedKeys.getInt(1);
            } else {
                throw new EUserException("Erro ao criar o grupo, não foi retornado id.");
            }
        }
        rs.close();
      }
      stmt.close();
    } catch ( Exception e ) {
      Globals.coreWorker.sendCrashError(e, true);
      throw new EUserException(e.getMessage());
    }    
    return gnumber;
  }

  static String fromBoolean(boolean aValue) 
  { 
      if (aValue) return "1";
      else return "0";
  }




  /**
   * Writes aVersion into SQLite's user_version header, the value createDefaultConnection reads
   * back, and first creates the FRACTION_USAGE table when it is missing. The version check is
   * turned off on open so it does not run while the version is being set.
   */
  public static void setDatabaseVersion(int aVersion, String aFname) throws EUserException 
  {
    Connection c = createDefaultConnection(aFname, false);
    if (!tableExists("FRACTION_USAGE", c)) {
      BuildingDBase.createDefaultFractionUsageDB(c);
    }
    Statement stmt = null;
    try {
      c.setAutoCommit(false);
      stmt = c.createStatement();
      String sql = "PRAGMA user_version = " + Integer.toString(aVersion) + ";";
      stmt.executeUpdate(sql);
      stmt.close();
      c.commit();
      c.close();
    }
    catch ( Exception e ) {
      // The connection is closed before the original error is reported; if closing fails, that
      // failure is reported and thrown instead.
      try {
        if (c != null) c.close();
      } catch (Exception ee) {
        Globals.coreWorker.sendCrashError(ee, true);
        throw new EUserException(ee.getMessage());
      }
      Globals.coreWorker.sendCrashError(e, true);
      throw new EUserException(e.getMessage());
    }      
  }




}
