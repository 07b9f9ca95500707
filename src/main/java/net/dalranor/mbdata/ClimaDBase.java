/*
 * Stores climate reference data for districts, NUTS III regions, municipalities (concelho) and
 * parishes (freguesia) in a database file, one table each, and reads a region's hourly climate
 * series from a CSV file. Every method that takes fname falls back to PROGRAM_PATH plus
 * /dbase/clima.db when it is null, opens its own connection through BaseDBase, and creates the
 * tables it touches if they are missing. Each writer inserts one row in a manual transaction.
 * addConcelhoToDB looks up the NUTS id by name, and addFreguesiaToDB looks up the municipality id
 * the same way, so those rows should be added first or the id falls back to 1. getConcelhoLst
 * joins NUTS regions, districts and parishes into Concelho objects in memory. Failures go to
 * Globals.coreWorker.sendCrashError and are rethrown as EUserException.
 */
package net.dalranor.mbdata;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.project.Concelho;
import net.dalranor.mproj.project.Freguesia;
import net.dalranor.mproj.project.Nuts;
import net.dalranor.mproj.project.den.SubRegionsEn;
import net.dalranor.utils.EUserException;

public class ClimaDBase {
    /**
     * Table names are concatenated straight into the SQL strings below, so they must stay plain
     * identifiers.
     */
    private static final String fregDBName = "FREGUESIA"; 
    private static final String concDBName = "CONCELHO";
    private static final String nutsDBName = "NUTSIII";
    private static final String distritoDBName = "DISTRITO";

    /**
     * Row holder for the district table, filled by getDistritoList; the defaults of an empty name
     * and id -1 mark an instance not loaded from a row.
     */
    private static class DistritoInfo {
        public String m_name;
        public int		m_id;
        public DistritoInfo() {
            m_name = "";
            m_id = -1;
        }
    };

    /// create default DB
    private static void createDefaultDistritoDB(Connection c) throws EUserException {
        // IF NOT EXISTS makes a repeat call a no-op. Unlike the other tables, idTable has no
        // AUTOINCREMENT here, so district ids come from the caller, as in addDistritoToDB.
        Statement stmt = null;
        try {
            stmt = c.createStatement();
            String sql =
                "CREATE TABLE IF NOT EXISTS " + distritoDBName + " " +
                "(idTable INTEGER PRIMARY KEY," +
                "name TEXT NOT NULL);";
            
            stmt.executeUpdate(sql);
            stmt.close();
        } catch (Exception e) {
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        } 
    }

    /// create default DB
    private static void createDefaultNutsDB(Connection c) throws EUserException {
        // Column names here must match the ones addNutsToDB inserts and getNutsLst reads by name;
        // idTable is the id that municipalities store in NUTSIII_id.
        Statement stmt = null;
        try {
            stmt = c.createStatement();
            String sql =
                "CREATE  TABLE IF NOT EXISTS " + nutsDBName + " " +
                    "(idTable    INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "file_clima_code       TEXT," +
                    "name       TEXT," +
                    "Gh         INTEGER," +
                    "Zi_ref     INTEGER," +
                    "Zv_ref     INTEGER," + 
                    "M_ref      REAL," + 
                    "M_a        INTEGER," +
                    "GD_ref     INTEGER," + 
                    "GD_a       INTEGER," + 
                    "Text_i_ref REAL," + 
                    "Text_i_a   INTEGER," + 
                    "Gsul       INTEGER," +
                    "Text_v_ref REAL," + 
                    "Text_v_a   INTEGER," + 
                    "Isol_H     INTEGER," +
                    "Isol_N     INTEGER," + 
                    "Isol_NE    INTEGER," + 
                    "Isol_E     INTEGER," + 
                    "Isol_SE    INTEGER," + 
                    "Isol_S     INTEGER," + 
                    "Isol_SW    INTEGER," + 
                    "Isol_W     INTEGER," + 
                    "Isol_NW    INTEGER," +
                    " local_longitude REAL);";
            
            stmt.executeUpdate(sql);
            stmt.close();
        } catch (Exception e) {
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        } 
    }

    /// create default DB
    private static void createDefaultConcelhoDB(Connection c) throws EUserException {
        // idDistrito holds a district idTable and NUTSIII_id holds a NUTS idTable, both resolved
        // in memory by getConcelhoLst; region holds a SubRegionsEn value.
        Statement stmt = null;
        try {
            stmt = c.createStatement();
            String sql =
                "CREATE  TABLE IF NOT EXISTS " + concDBName + " " +
                    "(idTable              INTEGER   PRIMARY KEY AUTOINCREMENT," +
                    "name                 TEXT," + 
                    "gd                   INTEGER," +
                    "winter_zone          VARCHAR( 5 )," + 
                    "summer_zone          VARCHAR( 5 )," + 
                    "heating_seazon       REAL," + 
                    "external_temperature INTEGER," + 
                    "temp_range           INTEGER," + 
                    "region               INTEGER," +
                    "idDistrito           INTEGER," +
                    "NUTSIII_id           NUMERIC );";
                
            
            stmt.executeUpdate(sql);
            stmt.close();
        } catch (Exception e) {
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        } 
    }
    
    /// create default DB
    private static void createDefaultFreguesiaDB(Connection c) throws EUserException {
        // idConcelho holds the municipality idTable that getConcelhoLst filters on; the version
        // column is neither written nor read in this class.
        Statement stmt = null;
        try {
            stmt = c.createStatement();
            String sql =
                "CREATE  TABLE IF NOT EXISTS " + fregDBName + " " +
                    "(idTable    INTEGER        PRIMARY KEY AUTOINCREMENT," +
                    "idConcelho INTEGER," + 
                    "name       TEXT," + 
                    "shortName  TEXT," +
                    "number     VARCHAR( 10 ),"+ 
                    "version    INTEGER   );";
            
            stmt.executeUpdate(sql);
            stmt.close();
        } catch (Exception e) {
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        } 
    }

    /**
     * Inserts the district named in a Concelho, using its mDistritoId as the primary key, so
     * adding the same district id twice makes the insert fail and ends in EUserException.
     */
    public static void addDistritoToDB(Concelho _concelho, String _fname) throws EUserException {
        if(_fname == null) {
            // Resolved under PROGRAM_PATH, as in the readers.
            _fname  = Globals.pref.getStringPreference("PROGRAM_PATH", "") + "/dbase/clima.db";
        }
        // The table check runs before the try, so errors from creating the table reach the caller
        // as the EUserException thrown by the create method.
        Connection c = BaseDBase.createDefaultConnection(_fname, false);
        if(!BaseDBase.tableExists(distritoDBName, c)) {
            createDefaultDistritoDB(c);
        }
        PreparedStatement stmt = null;
        try {
            // With auto-commit off, the row becomes permanent only at commit; an exception before
            // that point skips the commit and goes to the handler.
            c.setAutoCommit(false);
            String sql = "INSERT INTO " + distritoDBName + "(idTable, name) " +
                "VALUES (?, ?);";
            stmt = c.prepareStatement(sql);
            stmt.setObject(1, _concelho.mDistritoId);
            stmt.setString(2, _concelho.mDistritoName);
            
            stmt.executeUpdate();
            stmt.close();
            c.commit();
            c.close();
        } catch (Exception e) {
            // The connection is closed before the original error is reported; if closing itself
            // throws, that error is reported and rethrown in place of the original one.
            try {
                if(c != null) 
                    c.close();
            } catch(Exception ee) {
                Globals.coreWorker.sendCrashError(ee, true);
                throw new EUserException(ee.getMessage());
            }
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        }
    }

    /**
     * Inserts one municipality, letting AUTOINCREMENT assign idTable, and links it to its NUTS
     * region by name.
     */
    public static void addConcelhoToDB(Concelho concelho, String fname) throws EUserException {
        if(fname == null) {
            fname  = Globals.pref.getStringPreference("PROGRAM_PATH", "") + "/dbase/clima.db";
        }
        Connection c = BaseDBase.createDefaultConnection(fname, false);
        if(!BaseDBase.tableExists(concDBName, c)) {
            createDefaultConcelhoDB(c);
        }
        
        PreparedStatement stmt = null;
        // getNutsLst opens its own connection to the same file while c is still open.
        List<Nuts> sList = getNutsLst(fname);
        // Fallback NUTS id, used when the municipality has no NUTS or its name matches no row; a
        // Concelho whose NUTS is named "A", with no "A" row in the table, is stored with
        // NUTSIII_id 1.
        int nuts_id = 1;
        for(Nuts nuts : sList) {
            // The first row with an equal name wins, so with duplicate NUTS names the id of the
            // earliest row returned is used.
            if((concelho.getNuts() != null) && (concelho.getNuts().getName().equals(nuts.getName()))) {
                nuts_id = nuts.getId();
                break;
            }
        }

        try {
            c.setAutoCommit(false);
            // idTable is left out so the database assigns it; that id is what getConcelhoLst later
            // returns through Concelho.getId.
            String sql = "INSERT INTO " + concDBName + "(name, gd, winter_zone, summer_zone, heating_seazon," +
                                                    "external_temperature, temp_range, region, idDistrito, NUTSIII_id) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
            stmt = c.prepareStatement(sql);
            stmt.setString(1, concelho.getName());
            stmt.setObject(2, concelho.getGrausDia());
            stmt.setString(3, concelho.getWinterZone());
            stmt.setString(4, concelho.getSummerZone());
            stmt.setObject(5, concelho.getHeatingSeason());
            stmt.setObject(6, concelho.getExternalTemperature());
            stmt.setObject(7, concelho.getTemperatureRange());
            // The subregion is stored as its toValue number and rebuilt by SubRegionsEn.fromValue
            // when read.
            stmt.setObject(8, concelho.getSubRegion().toValue());
            // mDistritoId is written without checking that the district row exists; getConcelhoLst
            // then finds no match and does not assign mDistritoName.
            stmt.setObject(9, concelho.mDistritoId);
            stmt.setObject(10, nuts_id);
            
                
            stmt.executeUpdate();
            stmt.close();
            c.commit();
            c.close();
        } catch (Exception e) {
            try {
                if(c != null) 
                    c.close();
            } catch(Exception ee) {
                Globals.coreWorker.sendCrashError(ee, true);
                throw new EUserException(ee.getMessage());
            }
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        }
    }

    /**
     * Inserts one NUTS III region; here the table check sits inside the try, so a failure there
     * also closes the connection before rethrowing.
     */
    public static void addNutsToDB(Nuts nuts, String fname) throws EUserException {
        if(fname == null) {
            fname  = Globals.pref.getStringPreference("PROGRAM_PATH", "") + "/dbase/clima.db";
        }
        Connection c = BaseDBase.createDefaultConnection(fname, false);
        try {
            if(!BaseDBase.tableExists(nutsDBName, c)) {
                createDefaultNutsDB(c);
            }
            
            PreparedStatement stmt = null;
            c.setAutoCommit(false);
            // The 24 placeholders map one to one, in order, to the setString and setObject calls
            // below; adding a column means changing the column list, the placeholder count and the
            // index numbers together.
            String sql = "INSERT INTO " + nutsDBName + "(file_clima_code, name, Gh, Zi_ref, Zv_ref, M_ref, M_a, GD_ref, GD_a, Text_i_ref, Text_i_a, Gsul, Text_v_ref, Text_v_a, " +
            "Isol_H, Isol_N, Isol_NE, Isol_E, Isol_SE, Isol_S, Isol_SW, Isol_W, Isol_NW, local_longitude) " + 
               "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
            stmt = c.prepareStatement(sql);
            // file_clima_code names the CSV file that getNutsClimateHourData opens for this
            // region.
            stmt.setString(1, nuts.getFile_clima_code());
            stmt.setString(2, nuts.getName());
            stmt.setObject(3, nuts.getGh());
            stmt.setObject(4, nuts.getZi_ref());
            stmt.setObject(5, nuts.getZv_ref());
            stmt.setObject(6, nuts.getM_ref());
            stmt.setObject(7, nuts.getM_a());
            stmt.setObject(8, nuts.getGD_ref());
            stmt.setObject(9, nuts.getGD_a());
            stmt.setObject(10, nuts.getText_i_ref());
            stmt.setObject(11, nuts.getText_i_a());
            stmt.setObject(12, nuts.getGsul());
            stmt.setObject(13, nuts.getText_v_ref());
            stmt.setObject(14, nuts.getText_v_a());
            stmt.setObject(15, nuts.getIsol_H());
            stmt.setObject(16, nuts.getIsol_N());
            stmt.setObject(17, nuts.getIsol_NE());
            stmt.setObject(18, nuts.getIsol_E());
            stmt.setObject(19, nuts.getIsol_SE());
            stmt.setObject(20, nuts.getIsol_S());
            stmt.setObject(21, nuts.getIsol_SW());
            stmt.setObject(22, nuts.getIsol_W());
            stmt.setObject(23, nuts.getIsol_NW());
            stmt.setObject(24, nuts.getLocal_longitude());
                
            
            stmt.executeUpdate();
            stmt.close();
            c.commit();
            c.close();
        } catch (Exception e) {
            try {
                if(c != null) 
                    c.close();
            } catch(Exception ee) {
                Globals.coreWorker.sendCrashError(ee, true);
                throw new EUserException(ee.getMessage());
            }
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        }
    }
    
    /**
     * Inserts a parish under the stored municipality whose name equals concelho.getName();
     * concelho must not be null.
     */
    public static void addFreguesiaToDB(Freguesia freguesia, Concelho concelho, String fname) throws EUserException {
        if(fname == null) {
            fname  = Globals.pref.getStringPreference("PROGRAM_PATH", "") + "/dbase/clima.db";
        }
        Connection c = BaseDBase.createDefaultConnection(fname, false);
        if(!BaseDBase.tableExists(fregDBName, c)) {
            createDefaultFreguesiaDB(c);
        }
        PreparedStatement stmt = null;
        
        // Default municipality id, kept as a string because Concelho ids are strings; it stays "1"
        // when no stored municipality has the given name.
        String idConcelho = "1";
        // getConcelhoLst loads every municipality, together with its NUTS region, district and
        // parishes, to resolve this one id; the first name match wins.
        List<Concelho> concelhoLst = getConcelhoLst(fname);
        for(Concelho dbConcelho : concelhoLst) {
            if(concelho.getName().equals(dbConcelho.getName())) {
                idConcelho = dbConcelho.getId();
                break;
            }
        }

        try {
            c.setAutoCommit(false);
            String sql = "INSERT INTO " + fregDBName + "(idConcelho, name, shortName, number) " +
                "VALUES (?, ?, ?, ?);";
            stmt = c.prepareStatement(sql);
            // Parishes are linked by this id, which getConcelhoLst compares with each
            // municipality's idTable.
            stmt.setString(1, idConcelho);
            stmt.setString(2, freguesia.getName());
            // shortName is always written, but getConcelhoLst reads it back only when the
            // municipality table has an idDistrito column.
            stmt.setString(3, freguesia.m_shortName);
            stmt.setString(4, freguesia.getNumber());
                    
            stmt.executeUpdate();
            stmt.close();
            c.commit();
            c.close();
        } catch (Exception e) {
            try {
                if(c != null) 
                    c.close();
            } catch(Exception ee) {
                Globals.coreWorker.sendCrashError(ee, true);
                throw new EUserException(ee.getMessage());
            }
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        }
    }

    /// retornas uma lista de todos os nuts
    public static List<Nuts> getNutsLst(String fname) throws EUserException {
        // Loads every NUTS III row into a Nuts object; the table is created first if it is
        // missing, so a file without it yields an empty list.
        List<Nuts> sList = new ArrayList<Nuts>();
        // A null fname resolves under PROGRAM_PATH here, as in the add methods.
        String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH", "");
        if(fname == null) {
            fname  = base_dir + "/dbase/clima.db";
        }

        Connection c = BaseDBase.createDefaultConnection(fname, false);
        try {
            if(!BaseDBase.tableExists(nutsDBName, c)) {
                createDefaultNutsDB(c);
            }
            
            Statement stmt = null;
            c.setAutoCommit(false);
            stmt = c.createStatement();

            // There is no ORDER BY, so the list follows the order the database returns; NULL
            // columns come back from getInt and getDouble as 0.
            ResultSet rs = stmt.executeQuery( "SELECT * FROM " + nutsDBName + ";" );
            while (rs.next()){
                Nuts nuts = new Nuts();

                // This idTable is the value addConcelhoToDB stores as NUTSIII_id and
                // getConcelhoLst matches against.
                nuts.setId(rs.getInt("idTable"));
                nuts.setName(rs.getString("name"));
                nuts.setGh(rs.getInt("Gh"));
                nuts.setZi_ref(rs.getInt("Zi_ref"));
                nuts.setZv_ref(rs.getInt("Zv_ref"));
                nuts.setM_ref(rs.getDouble("M_ref"));
                nuts.setM_a(rs.getInt("M_a"));
                nuts.setGD_ref(rs.getInt("GD_ref"));
                nuts.setGD_a(rs.getInt("GD_a"));
                nuts.setText_i_ref(rs.getDouble("Text_i_ref"));
                nuts.setText_i_a(rs.getInt("Text_i_a"));
                nuts.setGsul(rs.getInt("Gsul"));
                nuts.setText_v_ref(rs.getDouble("Text_v_ref"));
                nuts.setText_v_a(rs.getInt("Text_v_a"));

                nuts.setIsol_H(rs.getInt("Isol_H"));
                nuts.setIsol_N(rs.getInt("Isol_N"));
                nuts.setIsol_NE(rs.getInt("Isol_NE"));
                nuts.setIsol_E(rs.getInt("Isol_E"));
                nuts.setIsol_SE(rs.getInt("Isol_SE"));
                nuts.setIsol_S(rs.getInt("Isol_S"));
                nuts.setIsol_SW(rs.getInt("Isol_SW"));
                nuts.setIsol_W(rs.getInt("Isol_W"));
                nuts.setIsol_NW(rs.getInt("Isol_NW"));

                // These two columns are read in their own try blocks so that a NUTS table lacking
                // either of them still loads; the Nuts field then keeps its default.
                try {
                    nuts.setLocal_longitude(rs.getDouble("local_longitude"));
                } catch ( SQLException e ) {
                }
                
                try {
                    nuts.setFile_clima_code(rs.getString("file_clima_code"));
                } catch ( SQLException e ) {
                }
                               
                sList.add(nuts);
            }
            
            rs.close();
            stmt.close();
            c.close();
        } catch (Exception e) {
            try {
                if(c != null) 
                    c.close();
            } catch(Exception ee) {
                Globals.coreWorker.sendCrashError(ee, true);
                throw new EUserException(ee.getMessage());
            }
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        }

        return sList;
    }
    
    /// return the full district list
    public static List<DistritoInfo> getDistritoList(String fname) throws EUserException {
        // Loads every district row as an id and a name, the lookup getConcelhoLst uses to fill
        // mDistritoName.
        List<DistritoInfo> sList = new ArrayList<DistritoInfo>();
        String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH", "");
        if(fname == null) {
            fname  = base_dir + "/dbase/clima.db";
        }

        Connection c = BaseDBase.createDefaultConnection(fname, false);
        try {
            if(!BaseDBase.tableExists(distritoDBName, c)) {
                createDefaultDistritoDB(c); // create the table
            }
            
            Statement stmt = null;
            c.setAutoCommit(false);
            stmt = c.createStatement();

            ResultSet rs = stmt.executeQuery( "SELECT * FROM " + distritoDBName + ";" );
            while (rs.next()){
                DistritoInfo distrito = new DistritoInfo();
                distrito.m_name = rs.getString("name");
                distrito.m_id = rs.getInt("idTable");
                sList.add(distrito);
            }
            
            rs.close();
            stmt.close();
            c.close();
        } catch (Exception e) {
            try {
                if(c != null) 
                    c.close();
            } catch(Exception ee) {
                Globals.coreWorker.sendCrashError(ee, true);
                throw new EUserException(ee.getMessage());
            }
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        }

        return sList;
    }
    
    /**
     * Builds every municipality with its NUTS region, district name and parishes.
     */
    public static List<Concelho> getConcelhoLst(String fname) throws EUserException {
        List<Concelho> sList = new ArrayList<Concelho>();
        // Both lookup lists are loaded first, each through its own connection, so the main loop
        // can join them by id in memory.
        List<Nuts> nutsList = getNutsLst(fname);
        List<DistritoInfo> distritoList = getDistritoList(fname);
        String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH");
        if(fname == null) {
            fname  = base_dir + "/dbase/clima.db";
        }

        Connection c = BaseDBase.createDefaultConnection(fname, false);
        // The parish table must exist because the loop below queries it for each municipality.
        if(!BaseDBase.tableExists(fregDBName, c)) {
            createDefaultFreguesiaDB(c);
        }
        if(!BaseDBase.tableExists(concDBName, c)) {
            createDefaultConcelhoDB(c);
        }
        
        Statement stmt2 = null;
        try {
            c.setAutoCommit(false);
            
            // check if there is support for distrito 
            boolean distritoExists = false;
            // JDBC metadata reports whether the municipality table has an idDistrito column. A
            // table created by this class always has it; when a file's table lacks it, both the
            // district fields and the parish shortName are skipped.
            DatabaseMetaData md = c.getMetaData();
            ResultSet rs = md.getColumns(null, null, concDBName, "idDistrito");
            if (rs.next()) {
                distritoExists = true;
            }
            
            // Two statements are needed because running a new query on a Statement closes its open
            // ResultSet; stmt holds the municipality rows while stmt2 runs the parish query for
            // each one.
            Statement stmt = c.createStatement();
            stmt2 = c.createStatement();

            rs = stmt.executeQuery( "SELECT * FROM " + concDBName + ";" );
            while (rs.next()){
                Concelho place = new Concelho();
                
                place.setName(rs.getString("name"));
                // The numeric idTable becomes the string id that addFreguesiaToDB writes as
                // idConcelho.
                place.setId(Integer.toString(rs.getInt("idTable")));
                place.setWinterZone(rs.getString("winter_zone"));
                place.setGrausDia(rs.getInt("gd"));
                place.setHeatingSeason(rs.getDouble("heating_seazon"));
                place.setSummerZone(rs.getString("summer_zone"));
                place.setExternalTemperature(rs.getInt("external_temperature"));
                place.setTemperatureRange(rs.getInt("temp_range"));
                place.setSubRegion(SubRegionsEn.fromValue(rs.getInt("region")));
                // setup the nuts
                int nutsId = rs.getInt("NUTSIII_id"); 
                for(Nuts nuts : nutsList) {
                    if(nuts.getId() == nutsId) {
                        place.setNuts(nuts);
                        break;
                    }
                }

                // setup the distrito
                if(distritoExists) {
                    // A district id with no row in the list keeps the id but leaves mDistritoName
                    // untouched.
                    place.mDistritoId = rs.getInt("idDistrito"); // setup the ID
                    for(DistritoInfo distrito : distritoList) {
                        if(distrito.m_id == place.mDistritoId) {
                            place.mDistritoName = distrito.m_name;
                            break;
                        }
                    }
                }
                
                sList.add(place);

                // freguesias
                ResultSet rsf = stmt2.executeQuery( "SELECT * FROM " + fregDBName + " WHERE idConcelho=" + rs.getInt("idTable") + ";" );
                // The parish query just above concatenates the municipality's idTable into its
                // WHERE clause, so each municipality costs one extra query; its rows are appended
                // in the order returned.
                while (rsf.next()) {
                    Freguesia freg = new Freguesia();
                    
                    freg.setName(rsf.getString("name"));
                    freg.setNumber(rsf.getString("number"));
                    // Reading shortName depends on the same idDistrito check, so both columns are
                    // read only when that column is present.
                    if(distritoExists) {
                        freg.m_shortName = rsf.getString("shortName");
                    }
                    place.appendFreguesia(freg);
                }
                rsf.close();
            }
            stmt2.close();
            
            rs.close();
            stmt.close();
            c.close();
        } catch (Exception e) {
            try {
                if(c != null) 
                    c.close();
            } catch(Exception ee) {
                Globals.coreWorker.sendCrashError(ee, true);
                throw new EUserException(ee.getMessage());
            }
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException(e.getMessage());
        }

        return sList;
    }
    
    /**
     * One hour of climate input, filled from a CSV row by getNutsClimateHourData; every field
     * stays 0 until it is set.
     */
    public static class NutsClimateHourData {
        // climatic data 
        public double T = 0.0;
        public double U = 0;
        public double G = 0;
        public double Gv_N = 0;
        public double Gv_NE = 0;
        public double Gv_E = 0;
        public double Gv_SE = 0;
        public double Gv_S = 0;
        public double Gv_SW = 0;
        public double Gv_W = 0;
        public double Gv_NW = 0;
    };

    public static NutsClimateHourData[] getNutsClimateHourData(Nuts nuts) throws EUserException {
        // The 8760 slots are 365 days of 24 hours; any slot not filled from a valid line stays
        // null, so callers must handle null entries when the file has fewer usable rows.
        NutsClimateHourData[] nutsData = new NutsClimateHourData[8760]; // climate data for each hour of the year 
        String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH");
        // build file name
        String fname = base_dir + "/dbase/clima/" + nuts.getFile_clima_code() + ".csv";
        File fdata = new File(fname);
        try {
            BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(fdata), "UTF8"));
            try {
                // nline counts physical lines from 1, and cline counts stored hours from 0; cline
                // advances only for lines that parse.
                int nline = 1;
                int cline = 0;
                String line = null; 
                while (( line = input.readLine()) != null) {
                    if(nline > 1 && nline < 8762) { // first line is skipped
                        // read and create the climate model
                        String[] data = line.split(";");
                        // A line without exactly 16 fields is skipped without advancing cline, so
                        // later hours shift into earlier slots and the last slots stay null.
                        if(data.length == 16) {
                            NutsClimateHourData nhour = new NutsClimateHourData();
                            // Fields 0, 1, 4, 5 and 7 are not used.
                            try {
                                nhour.T = Double.parseDouble(data[2]);      // Temperature
                                nhour.U = Double.parseDouble(data[3]);      // Humidity
                                nhour.G = Double.parseDouble(data[6]);      // horizontal irradiance
                                nhour.Gv_N = Double.parseDouble(data[8]);   // N
                                nhour.Gv_NE = Double.parseDouble(data[9]);  // NE
                                nhour.Gv_E = Double.parseDouble(data[10]);  // E
                                nhour.Gv_SE = Double.parseDouble(data[11]); // SE
                                nhour.Gv_S = Double.parseDouble(data[12]);  // S
                                nhour.Gv_SW = Double.parseDouble(data[13]); // SW
                                nhour.Gv_W = Double.parseDouble(data[14]);  // W
                                nhour.Gv_NW = Double.parseDouble(data[15]); // NW
                                nutsData[cline] = nhour; 
                                ++cline;
                            } catch (NumberFormatException  e) {
                                Globals.coreWorker.sendCrashError(e, true);
                                throw new EUserException("Erro ao ler o ficheiro '" + fname + "'");
                            }
                        }
                    }
                    ++nline;
                } 
            } finally {
                // The reader is closed in finally, so it is released whether the loop ends
                // normally or throws.
                input.close();
            }
        } catch (IOException  e) {
            Globals.coreWorker.sendCrashError(e, true);
            throw new EUserException("N\u00e3o foi possivel abrir o ficheiro '" + fname + "'"); 
        }

        return nutsData;
    }
}
