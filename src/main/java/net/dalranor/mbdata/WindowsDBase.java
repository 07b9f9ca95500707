package net.dalranor.mbdata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.den.ShadingElementColourEn;
import net.dalranor.mproj.envelope.Frame;
import net.dalranor.mproj.envelope.FrameMaterial;
import net.dalranor.mproj.envelope.Glass;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.ShadingElement;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.envelope.den.FrameNumberEn;
import net.dalranor.mproj.envelope.den.GlassJunctionEn;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.ProtectionPositionEn;
import net.dalranor.mproj.envelope.den.ShutterTypeISO10077En;
import net.dalranor.utils.EUserException;

/**
 * Static helpers with no instance state. Each public method opens its own connection through
 * BaseDBase.createDefaultConnection and closes it before returning. Many methods call other
 * readers here, and those readers open further connections of their own. Caught exceptions are
 * passed to Globals.coreWorker.sendCrashError and rethrown as EUserException carrying only the
 * message text.
 */
public class WindowsDBase {
	
	/**
	 * Frame material table name. It is private, so only this class refers to the constant, and
	 * addFrameMaterialToDB writes the same name literally in its INSERT.
	 */
	private final static String fmatDBName = "FRAME_MATERIAL";
	/**
	 * Public table names. The same strings are passed as the table argument to
	 * BaseDBase.getGroups, getGroupId and replaceGroup, so the name used when writing a group must
	 * match the one used when reading it back.
	 */
	public final static String frameDBName = "FRAME_MASTER";
	public final static String glassDBName = "GLASS_MASTER";
	public final static String winSolDBName = "WINSOL_MASTER";
	public final static String shadingDBName = "SHADING_MASTER";
	/**
	 * Child table holding the clear, average and dark elements of each shading row.
	 */
	private final static String shadingElDBName = "SHADING_ELEMENT";
	
	/**
	 * Creates the frame material table on the caller's connection. It does not commit and does not
	 * close the connection on success, so the caller keeps using it.
	 */
	private static void createDefaultFrameMaterialDB(Connection conn) throws EUserException{
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// IF NOT EXISTS makes a repeated call harmless. Because id is UNIQUE, inserting a
			// second material with an existing id fails, and that failure reaches the caller of
			// addFrameMaterialToDB as an EUserException.
			String sql = "CREATE  TABLE IF NOT EXISTS " + WindowsDBase.fmatDBName + " ("
					+ "idTable INTEGER PRIMARY KEY AUTOINCREMENT ,"
					+ "id VARCHAR(10) UNIQUE ,"
					+ "name TEXT NULL ,"
					+ "ud TINYINT(1) NULL"
					+ ")";
			
			stmt.executeUpdate(sql);
			stmt.close();
		} catch (Exception e) {
	
			// On failure the connection handed in by the caller is closed, so the caller must not
			// use it after this throws. If closing also fails, that second error is reported and
			// thrown in place of the first.
			try {
	        	if(conn != null)
	        		conn.close();
			} catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Returns every frame material row as a FrameMaterial with name, id and the user-defined flag.
	 * A database without the table yields an empty list, because the table is created first and
	 * then read.
	 */
	public static List<FrameMaterial> getFrameMaterialsLst(String fname) throws EUserException{
		List<FrameMaterial> sList = new ArrayList<FrameMaterial>();
		Connection c = BaseDBase.createDefaultConnection(fname,true);
		if(!BaseDBase.tableExists(fmatDBName,c))
			createDefaultFrameMaterialDB(c);
		
	    Statement stmt = null;
		try{
			// Nothing is written here, so no commit follows. The connection is closed as soon as
			// the rows have been copied.
			c.setAutoCommit(false);
			stmt = c.createStatement();
			ResultSet rs = stmt.executeQuery( "SELECT * FROM " + fmatDBName + ";" );
			while ( rs.next() ) {
				FrameMaterial fmat = new FrameMaterial();
				fmat.setName(rs.getString("name"));
				fmat.setId(rs.getString("id"));
				// ud is stored as 0 or 1, and getBoolean turns 1 into true. Rows written by this
				// class always carry 1.
				fmat.setUserDefined(rs.getBoolean("ud"));
				
				sList.add(fmat);
			}
			rs.close();
			stmt.close();
			c.close();
			return sList;
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Inserts one frame material and returns the id it was stored under. With createId true, a
	 * free FM id is generated first and set on the passed object. Otherwise the caller's id is
	 * used, and a clash with the UNIQUE column fails the insert.
	 */
	public static String addFrameMaterialToDB(FrameMaterial fmaterial,String fname,boolean createId) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname,false);
		if(!BaseDBase.tableExists(fmatDBName,c))
			createDefaultFrameMaterialDB(c);
		
	    Statement stmt = null;
	    // The existing materials are read through a second connection while c is open. The list is
	    // used only to test candidate ids, but it is loaded even when createId is false.
	    List<FrameMaterial> flst = getFrameMaterialsLst(fname);
	    if(createId){
		    String strId = "FM"; 
			// The counter is raised before the first test, so candidates start at FM101. Example:
			// if FM101 and FM102 exist, FM103 is tried next, found free and assigned. The loop
			// ends because the list is finite.
			int number = 100;
			String str_id = strId + Integer.toString(number);
			
			while(true){
				number++;
				str_id = strId + Integer.toString(number);
				boolean exists = false;
				for(FrameMaterial f : flst){
					String fid = f.getId();
					if(fid.equals(str_id)){
						exists = true;
						break;
					}
				}
				if(!exists){
					fmaterial.setId(str_id);
					break;
				}
			}
	    }
		try{
			c.setAutoCommit(false);
			stmt = c.createStatement();
			// The table name here is written out rather than taken from fmatDBName, so a rename
			// must change both places.
			String sql = "INSERT INTO FRAME_MATERIAL (name, id, ud) "
							+ "VALUES ('" 	+ BaseDBase.parseStr(fmaterial.getName())
							+ "','" 		+ BaseDBase.parseStr(fmaterial.getId())
							+ "',1"
						    + ");"; //the last number is the user defined flag, 1 marks entries created by the user.
			stmt.executeUpdate( sql );
			stmt.close();
			// Auto-commit was switched off above, so without this commit the row would not be
			// stored when the connection closes.
			c.commit();
			c.close();
			
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
		// This is the generated id when createId is true, and the caller's own id otherwise.
		return fmaterial.getId();
	}
	
	
	/**
	 * Creates the frame table on the caller's connection. uf defaults to -1, so rows inserted
	 * without a U value read back as -1. groups holds the integer that BaseDBase.getGroups turns
	 * back into a group list. id is UNIQUE, so each id names at most one frame.
	 */
	private static void createDefaultFrameDB(Connection c) throws EUserException{
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS " + WindowsDBase.frameDBName + " ("
					+ "idTable INTEGER PRIMARY KEY AUTOINCREMENT ,"
					+ "name TEXT,"
					+ "str TEXT NULL ,"
					+ "id VARCHAR(10) NULL UNIQUE,"
					+ "val REAL NULL ,"
					+ "uf REAL DEFAULT ( -1 ),"
					+ "material VARCHAR(10) NULL ,"
					+ "type INTEGER NULL ,"
					+ "ud TINYINT(1) NULL ,"
					+ "groups INTEGER NULL"
					+ ")";
			stmt.executeUpdate(sql);
			stmt.close();
		} catch (Exception e) {
	
			try {
	        	if(c != null)
	        		c.close();
			} catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Public entry that always loads the frame materials itself.
	 */
	public static List<Frame> getFrameLst(String fname,boolean includeSolFrames) throws EUserException{
		return WindowsDBase.getFrameLst(fname, null,includeSolFrames);
	}
	
	/**
	 * Method getFrameLst
	 * @param frameMaterials frame materials already loaded, or null to read them from the database
	 *         */
	private static List<Frame> getFrameLst(String fname,List<FrameMaterial> frameMaterials,boolean includeSolFrames) throws EUserException{
		List<Frame> sList = new ArrayList<Frame>();
		// Callers that already hold the material list can pass it to skip a second read. Otherwise
		// the list is loaded through its own connection before the frame connection opens.
		List<FrameMaterial> fmaterial = frameMaterials;
		if(fmaterial == null)
			fmaterial = WindowsDBase.getFrameMaterialsLst(fname);
		Connection c = BaseDBase.createDefaultConnection(fname,true);
		if(!BaseDBase.tableExists(frameDBName,c))
			WindowsDBase.createDefaultFrameDB(c);
		
	    Statement stmt = null;
		try{
			c.setAutoCommit(false);
			stmt = c.createStatement();
			String sql = "SELECT * FROM " + WindowsDBase.frameDBName + ";";
			if(!includeSolFrames)
				sql = "SELECT * FROM " + WindowsDBase.frameDBName + " WHERE id NOT LIKE '%S_FR%';";
			ResultSet rs = stmt.executeQuery(sql);
			while ( rs.next() ) {
				Frame frame = new Frame();
				String material = rs.getString("material");
				// The loop does not break, so if several materials share an id, the last one wins.
				// A frame whose material id matches none keeps the material a new Frame starts
				// with.
				for(FrameMaterial  mat : fmaterial){
					if(mat.getId().equals(material))
						frame.setFrameMaterial(mat);
				}
				// Group names are resolved on the same open connection while the result set is
				// still being read.
				frame.setGroups(BaseDBase.getGroups(WindowsDBase.frameDBName, rs.getInt("groups"), c));
				frame.setName(rs.getString("name"));
				frame.setDescription(rs.getString("str"));
				frame.setFg(rs.getDouble("val"));
				frame.setId(rs.getString("id"));
				frame.setTypeOfFrame(FrameNumberEn.fromValue(rs.getInt("type")));
			    frame.setUserDefined(rs.getBoolean("ud"));
				// older databases may lack the uf column, the Frame default value is kept then
				try{
				    frame.setFrameU(rs.getDouble("uf"));
                }catch(java.sql.SQLException exp){
                }
				sList.add(frame);
			}
			rs.close();
			stmt.close();
			c.close();
			return sList;
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Passes a null file name straight to the private overload and never generates an id, so the
	 * frame keeps the id it already has.
	 */
	public static String addFrameToDB(Frame frame,boolean fromSolution) throws EUserException{
		return WindowsDBase.addFrameToDB(frame, null,fromSolution,false);
	}
	
	/**
	 * Inserts one frame and returns its id. With createId true, an FR or S_FR id is generated from
	 * the current frame list. The frame must carry a material, because only the material's id is
	 * written and getFrameLst reattaches the object by that id.
	 */
	private static String addFrameToDB(Frame frame,String fname,boolean fromSolution,boolean createId) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname,false);
		if(!BaseDBase.tableExists(frameDBName,c))
			WindowsDBase.createDefaultFrameDB(c);
		
	    Statement stmt = null;
	    if(createId){
	    	// The list includes solution frames so that every stored id is checked against the
	    	// candidate.
	    	List<Frame> flst = WindowsDBase.getFrameLst(fname, true);
	    	    String strId = "FR"; 
	    		// With fromSolution set, the candidates are S_FR101, S_FR102 and so on. Otherwise
	    		// they are FR101, FR102 and so on, each the first free number above 100.
	    		if(fromSolution)
	    			strId = "S_FR";
	    		
	    		int number = 100;
	    		String str_id = strId + Integer.toString(number);
	    		
	    		while(true){
	    			number++;
	    			str_id = strId + Integer.toString(number);
	    			boolean exists = false;
	    			for(Frame f : flst){
	    				String fid = f.getId();
	    				if(fid.equals(str_id)){
	    					exists = true;
	    					break;
	    				}
	    			}
	    			if(!exists){
	    				frame.setId(str_id);
	    				break;
	    			}
	    		}
	    }
		// The check runs before any SQL is built, because the INSERT dereferences the material for
		// its id.
		if(frame.getFrameMaterial() == null)
			throw new EUserException("O material do caixilho é nulo");
		try{
			// The group list is mapped to the integer key stored in the groups column before
			// auto-commit is switched off.
			int group_id = BaseDBase.getGroupId(frame.getGroups(),frameDBName,c);
			c.setAutoCommit(false);
			stmt = c.createStatement();
			// The column order must match the VALUES order that follows. uf receives getFrameU,
			// and the type is stored as FrameNumberEn.toValue, which getFrameLst maps back with
			// fromValue.
			String sql = "INSERT INTO " + frameDBName + " (name, str, id, val, ud, material, type, groups, uf) "
							+ "VALUES ('" 	+ BaseDBase.parseStr(frame.getName())
							+ "','" 		+ BaseDBase.parseStr(frame.getDescription())
							+ "','"			+ BaseDBase.parseStr(frame.getId())
							+ "',"			+ frame.getFg()
							+ ",1" //1 marks entries created by the user
							+ ",'"			+ frame.getFrameMaterial().getId()
							+ "',"			+ frame.getTypeOfFrame().toValue()
						    + ","			+ group_id
						    + ", "			+ frame.getFrameU()
						    + ");"; 
			stmt.executeUpdate( sql );
			stmt.close();
			c.commit();
			c.close();
			
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
		return frame.getId();
	   }
	
	/**
	 * Deletes the frame row whose id equals the frame's id. Because FRAME_MASTER.id is UNIQUE,
	 * this removes at most one row. Within this class it is called only from
	 * removeWindowSolutionFromDB, for S_FR frames.
	 */
	private static void removeFrameFromDB(Frame frame,String fname) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname,false);
		if(!BaseDBase.tableExists(frameDBName,c))
			WindowsDBase.createDefaultFrameDB(c);
		
	    PreparedStatement stmt = null;
		try{
			c.setAutoCommit(false);
			String sql = "DELETE FROM " + frameDBName + " WHERE id =?;";
			stmt = c.prepareStatement(sql);
			stmt.setString(1, frame.getId());
			stmt.executeUpdate();
			stmt.close();
			c.commit();
			c.close();
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Creates the glazing table on the caller's connection. Unlike the frame table, id has no
	 * UNIQUE constraint, so several rows may share an id. The defaults glassJunction 1,
	 * junctionPsi 0.06 and lowEmiss 0 fill rows inserted without those columns.
	 */
	private static void createDefaultGlassDB(Connection c) throws EUserException{
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS " + WindowsDBase.glassDBName + " ("
					+ "idTable INTEGER PRIMARY KEY AUTOINCREMENT ,"
					+ "name TEXT NULL ,"
					+ "str TEXT NULL ,"
					+ "g FLOAT NULL ,"
					+ "uw FLOAT NULL ,"
					+ "mass FLOAT NULL ,"
					+ "type INTEGER NULL ,"
					+ "id VARCHAR(10) NULL ,"
					+ "glassJunction INTEGER DEFAULT(1) ,"
					+ "junctionPsi FLOAT DEFAULT(0.06) ,"
					+ "lowEmiss TINYINT(1) DEFAULT(0) ,"
					+ "ud TINYINT(1) NULL ,"
					+ "groups INTEGER NULL"
					+ ")";
	
			
			stmt.executeUpdate(sql);
			stmt.close();
		} catch (Exception e) {
	
			try {
	        	if(c != null)
	        		c.close();
			} catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Returns the glazing rows as Glass objects. With includeSolGlass false, glass created for
	 * window solutions is left out.
	 */
	public static List<Glass> getGlassLst(String fname,boolean includeSolGlass) throws EUserException{
		List<Glass> sList = new ArrayList<Glass>();
		Connection c = BaseDBase.createDefaultConnection(fname,true);
		if(!BaseDBase.tableExists(glassDBName,c))
			WindowsDBase.createDefaultGlassDB(c);
		
	    Statement stmt = null;
		try{
			c.setAutoCommit(false);
			stmt = c.createStatement();
			String sql = "SELECT * FROM " + WindowsDBase.glassDBName + ";";
			if(!includeSolGlass)
				sql = "SELECT * FROM " + WindowsDBase.glassDBName + " WHERE id NOT LIKE '%S_V%';";
			ResultSet rs = stmt.executeQuery(sql);
			while ( rs.next()) {
				Glass glass = new Glass();
				glass.setName(rs.getString("name"));
				glass.setId(rs.getString("id"));
				glass.setUserDefined(rs.getBoolean("ud"));
				glass.setDescription(rs.getString("str"));
				glass.setG(rs.getDouble("g"));
				glass.setU(rs.getDouble("uw"));
				glass.setMass(rs.getDouble("mass"));
				glass.setGlassType(GlassTypeEn.fromValue(rs.getInt("type")));
				glass.setGroups(BaseDBase.getGroups(WindowsDBase.glassDBName, rs.getInt("groups"), c));
				// The three later columns are read in one try block. If the first is missing, the
				// SQLException skips the other two as well, and all three keep the Glass defaults.
				try{
					glass.setGlassJunction(GlassJunctionEn.fromValue(rs.getInt("glassJunction")));
					glass.setGlassJunctionPsi(rs.getDouble("junctionPsi"));
					glass.setLowEmissivity(rs.getBoolean("lowEmiss"));
				}catch(java.sql.SQLException exp){
					
				}
				sList.add(glass);
			}
			rs.close();
			stmt.close();
			c.close();
			return sList;
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}


	/**
	 * Stores the glass under its current id, without generating one and without the solution
	 * prefix.
	 */
	private static String addGlassToDB(Glass glass,String fname) throws EUserException{
		return WindowsDBase.addGlassToDB(glass,fname,false,false);
	}
	/**
	 * Inserts one glass and returns its id. With createId true, a free V or S_V id above 100 is
	 * set on the glass first. Duplicate ids are accepted by the table, so the caller must choose
	 * ids when createId is false.
	 */
	public static String addGlassToDB(Glass glass,String fname,boolean fromSolution,boolean createId) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname,false);
		if(!BaseDBase.tableExists(glassDBName,c))
			WindowsDBase.createDefaultGlassDB(c);
		
	    Statement stmt = null;
	    // Loaded with solution glass included, so generated ids are checked against every stored
	    // id. The read happens even when createId is false.
	    List<Glass> glst = getGlassLst(fname, true);
	    if(createId){
	    	    // Example: with fromSolution false and V101 stored, the loop tries V101, finds it
	    	    // taken, then assigns V102.
	    	    String strId = "V"; 
	    		if(fromSolution)
	    			strId = "S_V";
	    		int number = 100;
	    		String str_id = strId + Integer.toString(number);
	    		
	    		while(true){
	    			number++;
	    			str_id = strId + Integer.toString(number);
	    			boolean exists = false;
	    			for(Glass g : glst){
	    				String fid = g.getId();
	    				if(fid.equals(str_id)){
	    					exists = true;
	    					break;
	    				}
	    			}
	    			if(!exists){
	    				glass.setId(str_id);
	    				break;
	    			}
	    		}
	    }
		try{
			int group_id = BaseDBase.getGroupId(glass.getGroups(), glassDBName, c);
			c.setAutoCommit(false);
			stmt = c.createStatement();
			// The column list and the VALUES order must line up one to one. Booleans go through
			// BaseDBase.fromBoolean, and enums are stored by their toValue code.
			String sql = "INSERT INTO " + glassDBName +  " (name, str, g, uw, mass, type, id, ud, groups, glassJunction, junctionPsi, lowEmiss) "
							+ "VALUES ('" 	+ BaseDBase.parseStr(glass.getName())
							+ "','" 		+ BaseDBase.parseStr(glass.getDescription())
							+ "',"			+ glass.getG()
							+ ","			+ glass.getU()
							+ ","			+ glass.getMass()
						    + ","			+ glass.getGlassType().toValue()
						    + ",'"			+ BaseDBase.parseStr(glass.getId())
						    + "',1"
						    + ","			+ group_id
						    + ","			+ glass.getGlassJunction().toValue()
						    + ","			+ glass.getGlassJunctionPsi()
						    + ","			+ BaseDBase.fromBoolean(glass.isLowEmissivity())
						    + ");";
			stmt.executeUpdate( sql );
			stmt.close();
			c.commit();
			c.close();
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
		return glass.getId();
	}
	
	public static boolean checkGlassGroupExists(List<String> group) throws EUserException{
		return WindowsDBase.checkGlassGroupExists(group,null);
	}
	
	/**
	 * Reports whether any stored glass, including solution glass, has exactly this group list.
	 * List.equals depends on order, so ["A","B"] does not match ["B","A"].
	 */
	private static boolean checkGlassGroupExists(List<String> group, String fname) throws EUserException{
		List<Glass> glass_lst = getGlassLst(fname,true);
		for(Glass glass : glass_lst){
			List<String> glass_group = glass.getGroups();
			if(group.equals(glass_group))
				return true;
		}
		return false;
	}
	
	/**
	 * Deletes every glazing row with the glass's id. Since id is not unique there, more than one
	 * row can go.
	 */
	public static void removeGlassFromDB(Glass glass,String fname) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname,true);
		if(!BaseDBase.tableExists(glassDBName,c))
			WindowsDBase.createDefaultGlassDB(c);
		
	    PreparedStatement stmt = null;
		try{
			c.setAutoCommit(false);
			String sql = "DELETE FROM " + glassDBName + " WHERE id =?;";
			stmt = c.prepareStatement(sql);
			stmt.setString(1, glass.getId());
			stmt.executeUpdate();
			stmt.close();
			c.commit();
			c.close();
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * The old id is copied onto the new glass first, so the replacement is stored under the same
	 * id. The delete and the insert each use their own connection and commit, so a failed insert
	 * leaves the old row already removed.
	 */
	public static void replaceGlassInDB(Glass oldGlass,Glass newGlass,String fname) throws EUserException{
		try {
			newGlass.setId(oldGlass.getId());
			WindowsDBase.removeGlassFromDB(oldGlass,fname);
			WindowsDBase.addGlassToDB(newGlass, fname);
		} catch (Exception e) {
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Renames a group in the glazing table through BaseDBase.replaceGroup on a fresh connection.
	 * The connection is closed afterwards.
	 */
	public static void replaceGlassSolutionGroups(List<String> groupOld, List<String> groupNew, String fname) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname,false);
		if(!BaseDBase.tableExists(glassDBName,c))
			WindowsDBase.createDefaultGlassDB(c);
		try {
			BaseDBase.replaceGroup(groupOld, groupNew, glassDBName, c);
			c.close();
		} catch (Exception e) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Method glassIdInDB
	 * @param compareGroups if true checks for the same glass and group, if false checks only the glass.
	 * @return the id of a glass or null if not found
	 *         */
	public static String glassIdInDB(Glass nglass,boolean compareGroups,String fname) throws EUserException{
		
		// Only catalogue glass is searched, because solution glass is excluded by the list query.
		List<Glass> glass_lst = getGlassLst(fname,false);
		for(Glass glass : glass_lst){
			boolean is_equal = true;
			
			// All fields are compared even after one differs. The first stored glass that matches
			// in type, g, description, U and mass wins.
			if(glass.getGlassType() != nglass.getGlassType()) is_equal = false;
			// Doubles are compared exactly, so 0.60 and 0.6000001 count as different.
			if(glass.getG() != nglass.getG())   is_equal = false; 
			if(!glass.getDescription().equals(nglass.getDescription()))   is_equal = false; 
			if(glass.getU() != nglass.getU()) is_equal = false;
			if(glass.getMass() != nglass.getMass()) is_equal = false;
			// Group lists must be equal in the same order when compareGroups is true.
			if(compareGroups)
				if(!glass.getGroups().equals(nglass.getGroups())) is_equal = false;
			
			if(is_equal)
				return glass.getId();
		}
		return null;
	}
	
	/**
	 * True only when a matching catalogue glass exists and at least one window solution refers to
	 * that glass's id. Solutions without glass are skipped.
	 */
	public static boolean glassExistsInSolutionsDB(Glass glass,boolean compareGroup,String fname) throws EUserException{
		String db_g_id = WindowsDBase.glassIdInDB(glass,compareGroup,fname);
		if(db_g_id != null){
			List<WindowSolutionItem> sol_lst = WindowsDBase.getWindowSolutionsLst(fname);
			for(WindowSolutionItem sol : sol_lst){
				if(sol.getGlass() != null){
					if(sol.getGlass().getId().equals(db_g_id))
						return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Creates the window solution table. glass and frame hold the ids of GLASS_MASTER and
	 * FRAME_MASTER rows. The fixed, swivel and run columns hold four U values each, read back as
	 * arrays of length four. The column spellings, including is_harcoded_G, must match those used
	 * by the reader and the insert.
	 */
	private static void createDefaultWindowSolutionDB(Connection c) throws EUserException{
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS " + WindowsDBase.winSolDBName + " ("
					+ "idTable INTEGER PRIMARY KEY AUTOINCREMENT ,"
					+ "name TEXT NULL ,"
					+ "str TEXT NULL ,"
					+ "glass VARCHAR(10) NULL ,"
					+ "id VARCHAR(10) NULL ,"
					+ "frame VARCHAR(10) NULL ,"
					+ "ud TINYINT(1) NULL ,"
					+ "is_only_one_u TINYINT(1) NULL ,"
					+ "u_all REAL NULL ,"
					+ "is_harcoded_G TINYINT(1) NULL ,"
					+ "is_hardcoded_Fg TINYINT(1) NULL ,"
					+ "hardcoded_Fg REAL NULL ,"
					+ "hardcoded_G REAL NULL ,"
					+ "fixed_Uw1 REAL NULL ,"
					+ "fixed_Uw2 REAL NULL ,"
					+ "fixed_Uw3 REAL NULL ,"
					+ "fixed_Uw4 REAL NULL ,"
					+ "swivel_Uw1 REAL NULL ,"
					+ "swivel_Uw2 REAL NULL ,"
					+ "swivel_Uw3 REAL NULL ,"
					+ "swivel_Uw4 REAL NULL ,"
					+ "run_Uw1 REAL NULL ,"
					+ "run_Uw2 REAL NULL ,"
					+ "run_Uw3 REAL NULL ,"
					+ "run_Uw4 REAL NULL ,"
					+ "iso10077_1 TINYINT(1) DEFAULT(0),"
					+ "groups INTEGER NULL"
					+ ")";
	
			stmt.executeUpdate(sql);
			stmt.close();
		} catch (Exception e) {
	
			try {
	        	if(c != null)
	        		c.close();
			} catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Method getWindowSolutionByGroupName
	 * @return null if not found
	 *         */
	public static WindowSolutionItem getWindowSolutionByGroupName(String name, List<String> group,String fname) throws EUserException {
		// Loads every solution and returns the first whose name and group list are both equal to
		// the arguments. The group order matters.
		List<WindowSolutionItem> solution_lst = getWindowSolutionsLst(fname);
		for(WindowSolutionItem solution : solution_lst){
			List<String> sol_groups = solution.getGroups();
			String sol_name = solution.getName();
			if(group.equals(sol_groups) && name.equals(sol_name))
				return solution;
		}
		return null;
	}
	
	/**
	 * Builds each WindowSolutionItem from its row and attaches copies of the glass and frame whose
	 * ids it stores.
	 */
	public static List<WindowSolutionItem> getWindowSolutionsLst(String fname) throws EUserException{
		// Both lists include solution entries, because solutions refer to the S_V and S_FR rows
		// created for them. Each list is read on its own connection before this one opens.
		List<Glass> glassLst = getGlassLst(fname,true);
		List<Frame> frameLst = getFrameLst(fname,true);
		
		List<WindowSolutionItem> sList = new ArrayList<WindowSolutionItem>();
		Connection c = BaseDBase.createDefaultConnection(fname,true);
		if(!BaseDBase.tableExists(winSolDBName,c))
			WindowsDBase.createDefaultWindowSolutionDB(c);
		
	    Statement stmt = null;
		try{
			c.setAutoCommit(false);
			stmt = c.createStatement();
			ResultSet rs = stmt.executeQuery( "SELECT * FROM " + winSolDBName + ";" );
			while ( rs.next() ) {
				WindowSolutionItem winSol = new WindowSolutionItem();
				winSol.setName(rs.getString("name"));
				winSol.setId(rs.getString("id"));
				winSol.setUserDefined(rs.getBoolean("ud"));
				// idTable is kept on the object because removeWindowSolutionFromDB deletes by this
				// key.
				winSol.idTable = rs.getInt("idTable");
				winSol.setDescription(rs.getString("str"));
				winSol.setGroups(BaseDBase.getGroups(WindowsDBase.winSolDBName, rs.getInt("groups"), c));
				winSol.setOnlyOneU(rs.getBoolean("is_only_one_u"));
				winSol.setUwAll(rs.getDouble("u_all"));
				winSol.setHardcodedG(rs.getBoolean("is_harcoded_G"));
				winSol.setHardcodedGValue(rs.getDouble("hardcoded_G"));
				winSol.setHardcodedFg(rs.getBoolean("is_hardcoded_Fg"));
				winSol.setHardcodedFgValue(rs.getDouble("hardcoded_Fg"));
				// The iso10077_1 column may be absent. Then the flag keeps its default.
				try{
					winSol.setCalculationByIso10077(rs.getBoolean("iso10077_1"));
				}
				catch(java.sql.SQLException exp){
					
				}

				
				// The first glass with the stored id is cloned, so each solution owns its copy and
				// editing it does not change the shared list. If no id matches, the solution has
				// no glass.
				String gid = rs.getString("glass");
				for(Glass glass : glassLst){
					if(glass.getId().equals(gid)){
						try{
							Glass nglass = glass.clone();
							winSol.setGlass(nglass);
						}
						catch(CloneNotSupportedException e){
							// If cloning fails, the search moves on to later glass with the same
							// id instead of stopping.
							continue;
						}
						break;
					}
				}
				
				String fid = rs.getString("frame");
				for(Frame frame : frameLst){
					if(frame.getId().equals(fid)){
						try{
							Frame nframe = frame.clone();
						    winSol.setFrame(nframe);
						}
						catch(CloneNotSupportedException e){
							continue;
						}
						break;
					}
				}

				// The arrays always hold four values, in column order 1 to 4. SQL NULL is read as
				// 0.0 by getDouble.
				double[] uwFixedOpn = {rs.getDouble("fixed_Uw1"),rs.getDouble("fixed_Uw2"),rs.getDouble("fixed_Uw3"),rs.getDouble("fixed_Uw4")};
				winSol.setUwFixedOpn(uwFixedOpn);
				
				double[] uwRunOpn = {rs.getDouble("run_Uw1"),rs.getDouble("run_Uw2"),rs.getDouble("run_Uw3"),rs.getDouble("run_Uw4")};
				winSol.setUwRunOpn(uwRunOpn);
				
				double[] uwSwivelOpn = {rs.getDouble("swivel_Uw1"),rs.getDouble("swivel_Uw2"),rs.getDouble("swivel_Uw3"),rs.getDouble("swivel_Uw4")};
			    winSol.setUwSwivelOpn(uwSwivelOpn);
					
				sList.add(winSol);
			}
			rs.close();
			stmt.close();
			c.close();
			return sList;
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Deletes a stored solution, then deletes its glass and frame when their ids mark them as
	 * solution-owned. It returns quietly when no solution has the same name and groups.
	 */
	public static void removeWindowSolutionFromDB(WindowSolutionItem winSol,String fname) throws EUserException{
		WindowSolutionItem solToDelete = getWindowSolutionByGroupName(winSol.getName(),winSol.getGroups(),fname);
		if(solToDelete == null)
			return;
		
		Connection c = BaseDBase.createDefaultConnection(fname,false);
		if(!BaseDBase.tableExists(winSolDBName,c))
			WindowsDBase.createDefaultWindowSolutionDB(c);
		
	    Statement stmt = null;
		try{
			c.setAutoCommit(false);
			stmt = c.createStatement();
			// The delete uses the argument's own idTable, not the one from the lookup. The
			// argument should therefore come from getWindowSolutionsLst, where idTable is filled
			// in.
			String sql = "DELETE FROM " + winSolDBName + " WHERE idTable =" + winSol.idTable + ";";
			stmt.executeUpdate( sql );
			stmt.close();
			c.commit();
			c.close();
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
		
		// Only S_V glass and S_FR frames are removed, since those were stored for this solution.
		// Catalogue glass and frames stay.
		if(winSol.getGlass() != null){
			if(winSol.getGlass().getId().startsWith("S_V"))
				WindowsDBase.removeGlassFromDB(winSol.getGlass(),fname);
		}
		if(winSol.getFrame() != null){
			if(winSol.getFrame().getId().startsWith("S_FR"))
				WindowsDBase.removeFrameFromDB(winSol.getFrame(),fname);
		}
	}

	/**
	 * Removes the old solution and its solution-owned parts, then adds the new one. New S_V and
	 * S_FR ids are chosen for its glass and frame. The new solution's own id is not taken from the
	 * old one.
	 */
	public static void replaceWindowSolutionInDB(WindowSolutionItem oldSolution,WindowSolutionItem newSolution,String fname) throws EUserException{
		try {
			WindowsDBase.removeWindowSolutionFromDB(oldSolution,fname);
			WindowsDBase.addWindowSolutionToDB(newSolution,fname);
		} catch (Exception e) {
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	public static String addWindowSolutionToDB(WindowSolutionItem winsol,String fname) throws EUserException{
		return addWindowSolutionToDB(winsol,false,fname);
	}
	
	/**
	 * Stores the solution's glass and frame as new S_V and S_FR rows, then inserts the solution
	 * row that refers to them by id. The ids are written onto the passed glass and frame objects.
	 */
	private static String addWindowSolutionToDB(WindowSolutionItem winsol,boolean createId,String fname) throws EUserException{
		
		List<Glass> glassLst = getGlassLst(fname,true);
		String str = "S_V";
		// Numbering here starts at 1 and is tested before being raised. Example: with S_V1 and
		// S_V2 stored, S_V3 is chosen. This differs from the 101-based scheme used for createId.
		int num = 1;
		String gname = str + num;
		boolean nameFound = true;
		while(nameFound){
			boolean exists = false;
			for(Glass gls : glassLst)
				if(gls.getId().equals(gname)){
					exists = true;
					break;
				}
			
			if(exists){
				num++;
				gname = str + num;
			}
			else
				nameFound = false;
		}
		// The glass is stored without a generated id, under the S_V name chosen above.
		if(winsol.getGlass() != null) {
			winsol.getGlass().setId(gname);
			WindowsDBase.addGlassToDB(winsol.getGlass(),fname);
		}
		
		List<Frame> frameLst = getFrameLst(fname,true);
		str = "S_FR";
		num = 1;
		String frname = str + num;
		nameFound = true;
		while(nameFound){
			boolean exists = false;
			for(Frame frm : frameLst)
				if(frm.getId().equals(frname)){
					exists = true;
					break;
				}
			
			if(exists){
				num++;
				frname = str + num;
			}
			else
				nameFound = false;
		}
		if(winsol.getFrame() != null) {
			winsol.getFrame().setId(frname);
			// The frame is likewise stored under the chosen S_FR name, with createId false so that
			// name is kept.
			WindowsDBase.addFrameToDB(winsol.getFrame(),fname,false,false);
		}
		
		Connection c = BaseDBase.createDefaultConnection(fname,false);
		if(!BaseDBase.tableExists(winSolDBName,c))
			WindowsDBase.createDefaultWindowSolutionDB(c);
		
		
	    Statement stmt = null;
	    // The existing solutions are loaded even when no id is generated.
	    List<WindowSolutionItem> flst = getWindowSolutionsLst(fname);
	    if(createId){
	    	    // With createId, ids are WS101, WS102 and so on, the first not already used.
	    	    String strId = "WS"; 
	    		int number = 100;
	    		String str_id = strId + Integer.toString(number);
	    		
	    		while(true){
	    			number++;
	    			str_id = strId + Integer.toString(number);
	    			boolean exists = false;
	    			for(WindowSolutionItem f : flst){
	    				String fid = f.getId();
	    				if(fid.equals(str_id)){
	    					exists = true;
	    					break;
	    				}
	    			}
	    			if(!exists){
	    				winsol.setId(str_id);
	    				break;
	    			}
	    		}
	    }
	    // The connection is closed before each validation error is thrown. By this point the glass
	    // and frame rows above may already have been stored.
	    if(winsol.getFrame() == null){
	    	try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
	    	throw new EUserException("O caixilho é nulo");
	    }
	    
	    if(winsol.getGlass() == null){
	    	try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
	    	throw new EUserException("O vidro é nulo");
	    }
	    	
		try{
			// The group key is resolved on this connection before auto-commit is turned off.
			int group_id = BaseDBase.getGroupId(winsol.getGroups(), winSolDBName, c);
			c.setAutoCommit(false);
			stmt = c.createStatement();
			double[] fixed = winsol.getUwFixedOpn();
			double[] run = winsol.getUwRunOpn();
			double[] swivel = winsol.getUwSwivelOpn();
			// The VALUES order must follow this column list exactly. ud is fixed at 1, and the
			// swivel values come before the run values.
			String sql = "INSERT INTO " + winSolDBName + " (name, str, glass, id, frame, ud, is_only_one_u, u_all, is_harcoded_G, is_hardcoded_Fg, hardcoded_Fg, hardcoded_G, "
					+ "fixed_Uw1,fixed_Uw2, fixed_Uw3, fixed_Uw4, swivel_Uw1, swivel_Uw2,swivel_Uw3, swivel_Uw4, run_Uw1, run_Uw2, run_Uw3,run_Uw4, groups, iso10077_1) "
							+ "VALUES ('" 	+ BaseDBase.parseStr(winsol.getName())
							+ "','" 		+ BaseDBase.parseStr(winsol.getDescription())
							+ "','" 		+ BaseDBase.parseStr(winsol.getGlass().getId())
							+ "','"			+ BaseDBase.parseStr(winsol.getId())
							+ "','" 		+ BaseDBase.parseStr(winsol.getFrame().getId())
							+ "',1"
							+ "," 			+ BaseDBase.fromBoolean(winsol.isOnlyOneU())
							+ "," 			+ winsol.getUwAll()
							+ "," 			+ BaseDBase.fromBoolean(winsol.isHardcodedG())
							+ "," 			+ BaseDBase.fromBoolean(winsol.isHardcodedFg())
							+ "," 			+ winsol.getHardcodedFgValue()
							+ "," 			+ winsol.getHardcodedGValue()
							+ "," 			+ fixed[0]
							+ "," 			+ fixed[1]
							+ "," 			+ fixed[2]
							+ "," 			+ fixed[3]
							+ "," 			+ swivel[0]
							+ "," 			+ swivel[1]
							+ "," 			+ swivel[2]
							+ "," 			+ swivel[3]
							+ "," 			+ run[0]
							+ "," 			+ run[1]
							+ "," 			+ run[2]
							+ "," 			+ run[3]
						    + "," 			+ group_id
						    + ","			+ BaseDBase.fromBoolean(winsol.isCalculationByIso10077())
						    + ");";
			stmt.executeUpdate( sql );
			stmt.close();
			c.commit();
			c.close();
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
		return winsol.getId();
	}
	
	/**
	 * Renames a group in the solution table through BaseDBase.replaceGroup, then commits and
	 * closes the connection.
	 */
	public static void replaceWindowSolutionGroups(List<String> groupOld, List<String> groupNew, String fname) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname,false);
		if(!BaseDBase.tableExists(winSolDBName,c))
			WindowsDBase.createDefaultWindowSolutionDB(c);
		try {
			BaseDBase.replaceGroup(groupOld, groupNew, winSolDBName, c);
			c.commit();
			c.close();
		} catch (Exception e) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Creates the shading table. The defaults rsh 0, shutterType 2 and occ_type 1 apply to rows
	 * inserted without those columns.
	 */
	private static void createDefaultShadingDB(Connection c) throws EUserException{
			Statement stmt = null;
			try {
				stmt = c.createStatement();
				String sql = "CREATE  TABLE IF NOT EXISTS " + WindowsDBase.shadingDBName + " ("
						+ "idTable INTEGER PRIMARY KEY AUTOINCREMENT ,"
						+ "name TEXT NULL ,"
						+ "str TEXT NULL ,"
						+ "position INT(11) NULL ,"
						+ "id VARCHAR(10) NULL ,"
						+ "ud TINYINT(1) NULL ,"
						+ "mobile TINYINT(1) NULL ,"
						+ "groups INT(11) NULL,"
						+ "rsh REAL DEFAULT(0),"
						+ "shutterType INTEGER DEFAULT(2),"
						+ "occ_type INT DEFAULT ( 1 ) "
						+ ")";
				stmt.executeUpdate(sql);
				stmt.close();
				
			} catch (Exception e) {
		
				try {
		        	if(c != null)
		        		c.close();
				} catch (Exception ee) {
					Globals.coreWorker.sendCrashError(ee,true);
					throw new EUserException(ee.getMessage());
				}
				Globals.coreWorker.sendCrashError(e,true);
				throw new EUserException(e.getMessage());
			}
	}
	
	/**
	 * Creates the element table. colour holds a ShadingElementColourEn code, and idParent holds
	 * the SHADING_MASTER.idTable value of the owning shading.
	 */
	private static void createDefaultShadingElementDB(Connection c) throws EUserException{
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS " + WindowsDBase.shadingElDBName + " ("
					+ "idTable INTEGER PRIMARY KEY AUTOINCREMENT ,"
					+ "colour INTEGER NULL ,"
					+ "value REAL NULL ,"
					+ "glass_type INTEGER NULL ,"
					+ "opaque TINYINT(1) NULL ,"
					+ "idParent INTEGER NULL"
					+ ")";
			stmt.executeUpdate(sql);
			stmt.close();
		} catch (Exception e) {
	
			try {
	        	if(c != null)
	        		c.close();
			} catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
}
	
	/**
	 * Reads every shading and attaches its elements, sorted by colour into the clear, average and
	 * dark lists. Both tables are created first if missing.
	 */
	public static List<Shading> getShadingLst(String fname) throws EUserException{
		List<Shading> sList = new ArrayList<Shading>();
		Connection c = BaseDBase.createDefaultConnection(fname,true);
		if(!BaseDBase.tableExists(shadingDBName,c))
				WindowsDBase.createDefaultShadingDB(c);
		if(!BaseDBase.tableExists(shadingElDBName,c))
			WindowsDBase.createDefaultShadingElementDB(c);
		
	    Statement stmt = null;
	    Statement stmt2 = null;
		try{
			c.setAutoCommit(false);
			stmt = c.createStatement();
			String sql = "PRAGMA user_version;";
			ResultSet rs = stmt.executeQuery(sql);
			int dbaseVersion = rs.getInt("user_version");
			rs.close();
			rs = stmt.executeQuery( "SELECT * FROM " + WindowsDBase.shadingDBName + ";" );
			while ( rs.next() ) {
				Shading shading = new Shading();
				shading.setName(rs.getString("name"));
				shading.setId(rs.getString("id"));
				shading.setUserDefined(rs.getBoolean("ud"));
				shading.setMobile(rs.getBoolean("mobile"));
				shading.setGroups(BaseDBase.getGroups(WindowsDBase.shadingDBName, rs.getInt("groups"), c));
				shading.setDescription(rs.getString("str"));
				shading.setProtectionPosition(ProtectionPositionEn.fromValue(rs.getInt("position")));
				boolean readOccType = true;
				try{
				    // findColumn throws when the column is absent, so older tables simply skip the
				    // occlusion type.
				    rs.findColumn("occ_type");
				}
				catch(java.sql.SQLException sqle){
				    readOccType = false;
				}
				if(readOccType){
				    int nocc = rs.getInt("occ_type");
				    // databases before version 1 store the occlusion type with the old numbering
				    if(dbaseVersion < 1){
				    	// Example: with a version below 1, a stored 4 becomes 3 and a stored 5 or
				    	// 6 becomes 4, while values below 4 are unchanged.
				    	if(nocc == 4)
				    		nocc = 3;
				    	else if(nocc > 4)
				    		nocc = 4;
				    }
					shading.setNoccType(NOcclusionISO10077En.fromValue(nocc));
				}
				// rsh and shutterType are read together. If either column is missing, both keep
				// their Shading defaults.
				try{
					shading.setRsh(rs.getDouble("rsh"));
					ShutterTypeISO10077En stype = ShutterTypeISO10077En.fromValue(rs.getInt("shutterType"));
					// An unknown shutterType code leaves the Shading default in place.
					if(stype != null)
						shading.setShutterType(stype);
				}catch(java.sql.SQLException exp){
					
				}
				// A second statement is needed because rs is still open over the parent rows.
				// Elements are found through this row's idTable.
				stmt2 = c.createStatement();
				ResultSet rsn = stmt2.executeQuery( "SELECT * FROM " + WindowsDBase.shadingElDBName + " WHERE idParent=" + rs.getString("idTable")  + ";" );
				while ( rsn.next() ) {
					ShadingElement se = new ShadingElement();
					se.setGlassType(GlassTypeEn.fromValue(rsn.getInt("glass_type")));
					se.setOpaque(rsn.getBoolean("opaque"));
					se.setValue(rsn.getDouble("value"));
					
					// Each element goes to exactly one colour list. A colour code that is not
					// CLEAR, AVERAGE or DARK is read but not attached.
					if(rsn.getInt("colour") == ShadingElementColourEn.CLEAR.toValue())
						shading.addClearSolution(se);
					else
						if(rsn.getInt("colour") == ShadingElementColourEn.AVERAGE.toValue())
							shading.addAverageSolution(se);
						else
							if(rsn.getInt("colour") == ShadingElementColourEn.DARK.toValue())
								shading.addDarkSolution(se);
				}
				rsn.close();
				stmt2.close();
				sList.add(shading);
			}
			rs.close();
			stmt.close();
			c.close();
			return sList;
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	public static void replaceShadingGroups(List<String> groupOld, List<String> groupNew, String fname) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname,false);
		if(!BaseDBase.tableExists(shadingDBName,c))
			WindowsDBase.createDefaultShadingDB(c);
		if(!BaseDBase.tableExists(shadingElDBName,c))
				WindowsDBase.createDefaultShadingElementDB(c);
		
		try {
			BaseDBase.replaceGroup(groupOld, groupNew, shadingDBName, c);
			c.commit();
			c.close();
		} catch (Exception e) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Stores the shading under its current id, without generating one.
	 */
	public static String addShadingToDB(Shading shading,String fname) throws EUserException{
		return addShadingToDB(shading,fname,false);
	}
	
	/**
	 * Inserts the shading row, then one element row for each clear, average and dark element,
	 * linked through the parent's generated idTable. It returns the shading id. Each insert is
	 * committed on its own, so a later failure leaves the earlier rows stored.
	 */
	public static String addShadingToDB(Shading shading,String fname,boolean createId) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname,false);
		if(!BaseDBase.tableExists(shadingDBName,c))
			WindowsDBase.createDefaultShadingDB(c);
		if(!BaseDBase.tableExists(shadingElDBName,c))
			WindowsDBase.createDefaultShadingElementDB(c);
		
		
	    Statement stmt = null;
	    // Loaded only to test candidate ids, but read even when createId is false.
	    List<Shading> flst = getShadingLst(fname);
	    if(createId){
	    	    // Generated ids are SH101, SH102 and so on, the first free number above 100.
	    	    String strId = "SH"; 
	    		int number = 100;
	    		String str_id = strId + Integer.toString(number);
	    		
	    		while(true){
	    			number++;
	    			str_id = strId + Integer.toString(number);
	    			boolean exists = false;
	    			for(Shading f : flst){
	    				String fid = f.getId();
	    				if(fid.equals(str_id)){
	    					exists = true;
	    					break;
	    				}
	    			}
	    			if(!exists){
	    				shading.setId(str_id);
	    				break;
	    			}
	    		}
	    }
		try{
			int group_id = BaseDBase.getGroupId(shading.getGroups(), shadingDBName, c);
			c.setAutoCommit(false);
			stmt = c.createStatement();
			// The occlusion type is stored with the current numbering, which getShadingLst leaves
			// unchanged on databases whose version is 1 or more.
			int occ_t = shading.getNoccType().toValue();
			String sql = "INSERT INTO " + shadingDBName + " (name, position, str,id, ud,mobile, groups, occ_type, rsh, shutterType) "
							+ "VALUES ('" 	+ BaseDBase.parseStr(shading.getName())
							+ "','" 		+ shading.getProtectionPosition().toValue()
							+ "','"			+ BaseDBase.parseStr(shading.getDescription())
							+ "','"			+ BaseDBase.parseStr(shading.getId())
							+ "',1,"
							+ BaseDBase.fromBoolean(shading.isMobile()) + ","
						    + group_id + ","
						    + occ_t + ","
						    + shading.getRsh() + ","
						    + shading.getShutterType().toValue()
						    + ");";
			stmt.executeUpdate( sql );
			c.commit(); 
			int gnumber = 0;
			// The generated key is the new idTable of the shading row, and every element row
			// stores it as idParent.
			ResultSet generatedKeys = stmt.getGeneratedKeys();
	        if (generatedKeys.next()) {
	        	gnumber = generatedKeys.getInt(1);
	        	for(ShadingElement se : shading.getClearColor()){
	        		sql = "INSERT INTO " + shadingElDBName + " (value, glass_type,opaque, idParent, colour) VALUES ("
						    	+ se.getValue() + "," +
						    	+ se.getGlassType().toValue() + "," 
								+ BaseDBase.fromBoolean(se.isOpaque()) + "," 
								+ gnumber + "," 
								+ ShadingElementColourEn.CLEAR.toValue() 
							 	+ ");";
	        		stmt.executeUpdate( sql );
	        		c.commit(); 
	        	}
	        	for(ShadingElement se : shading.getAverageColor()){
	        		sql = "INSERT INTO " + shadingElDBName + " (value, glass_type,opaque, idParent, colour) VALUES ("
						    	+ se.getValue() + "," +
						    	+ se.getGlassType().toValue() + "," 
								+ BaseDBase.fromBoolean(se.isOpaque()) + "," 
								+ gnumber + "," 
								+ ShadingElementColourEn.AVERAGE.toValue() 
							 	+ ");";
	        		stmt.executeUpdate( sql );
	        		c.commit(); 
	        	}
	        	for(ShadingElement se : shading.getDarkColor()){
	        		sql = "INSERT INTO " + shadingElDBName + " (value, glass_type,opaque, idParent, colour) VALUES ("
						    	+ se.getValue() + "," +
						    	+ se.getGlassType().toValue() + "," 
								+ BaseDBase.fromBoolean(se.isOpaque()) + "," 
								+ gnumber + "," 
								+ ShadingElementColourEn.DARK.toValue() 
							 	+ ");";
	        		stmt.executeUpdate( sql );
	        		c.commit(); 
	        	}
	        }else{
	        	// Thrown inside the try, so it is reported and rethrown with the same message
	        	// after the connection is closed.
	        	throw new EUserException("Erro ao criar o sombreamento, não foi retornado id.");
	        }
	        stmt.close();
	        c.close();
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
		return shading.getId();
	}
	
	/**
	 * Inserts a whole list of shadings and their elements on one connection. The only commit comes
	 * after the loop, so the list is committed together. Ids are taken from each shading as they
	 * are, and none is generated.
	 */
	public static void addShadingLstToDB(List<Shading> shadingLst,String fname) throws EUserException {
		Connection c = BaseDBase.createDefaultConnection(fname,false);
		if(!BaseDBase.tableExists(shadingDBName,c))
			WindowsDBase.createDefaultShadingDB(c);
		if(!BaseDBase.tableExists(shadingElDBName,c))
			WindowsDBase.createDefaultShadingElementDB(c);
		
		
	    Statement stmt = null;

	    try{
	    	c.setAutoCommit(false);
			stmt = c.createStatement();
			for(Shading shading : shadingLst) {

				// The group key is resolved for each shading before its row is written.
				int group_id = BaseDBase.getGroupId(shading.getGroups(), shadingDBName, c);
				int occ_t = shading.getNoccType().toValue();
				String sql = "INSERT INTO " + shadingDBName + " (name, position,str,id, ud, mobile, groups, occ_type, rsh, shutterType) "
						+ "VALUES ('" 	+ BaseDBase.parseStr(shading.getName())
						+ "','" 		+ shading.getProtectionPosition().toValue()
						+ "','"			+ BaseDBase.parseStr(shading.getDescription())
						+ "','"			+ BaseDBase.parseStr(shading.getId())
						+ "',1,"
						+ BaseDBase.fromBoolean(shading.isMobile()) + ","
						+ group_id + ","
						+ occ_t + ","
						+ shading.getRsh() + ","
						+ shading.getShutterType().toValue()
						+ ");";
				stmt.executeUpdate( sql );
				int gnumber = 0;
				// Each shading's generated idTable links its element rows. A missing key aborts
				// the whole list.
				ResultSet generatedKeys = stmt.getGeneratedKeys();
				if (generatedKeys.next()) {
					gnumber = generatedKeys.getInt(1);
					for(ShadingElement se : shading.getClearColor()){
						sql = "INSERT INTO " + shadingElDBName + " (value, glass_type,opaque, idParent, colour) VALUES ("
								+ se.getValue() + "," +
								+ se.getGlassType().toValue() + ","
								+ BaseDBase.fromBoolean(se.isOpaque()) + ","
								+ gnumber + ","
								+ ShadingElementColourEn.CLEAR.toValue()
								+ ");";
						stmt.executeUpdate( sql );
					}
					for(ShadingElement se : shading.getAverageColor()){
						sql = "INSERT INTO " + shadingElDBName + " (value, glass_type,opaque, idParent, colour) VALUES ("
								+ se.getValue() + "," +
								+ se.getGlassType().toValue() + ","
								+ BaseDBase.fromBoolean(se.isOpaque()) + ","
								+ gnumber + ","
								+ ShadingElementColourEn.AVERAGE.toValue()
								+ ");";
						stmt.executeUpdate( sql );
					}
					for(ShadingElement se : shading.getDarkColor()){
						sql = "INSERT INTO " + shadingElDBName + " (value, glass_type,opaque, idParent, colour) VALUES ("
								+ se.getValue() + "," +
								+ se.getGlassType().toValue() + ","
								+ BaseDBase.fromBoolean(se.isOpaque()) + ","
								+ gnumber + ","
								+ ShadingElementColourEn.DARK.toValue()
								+ ");";
						stmt.executeUpdate( sql );
					}
				}else{
					throw new EUserException("Erro ao criar o sombreamento, não foi retornado id.");
				}
			}
			stmt.close();
			// This single commit covers every shading and element inserted above.
			c.commit();
			c.close();
			
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * @return the id of a shading with the same clear, average and dark elements, or null if not found
	 */
	public static String shadingIdInDB(Shading nshading,boolean compareGroups,String fname) throws EUserException{
		// Returns the id of the first stored shading whose clear, average and dark lists match
		// those of nshading, element by element. Groups and names are not compared.
		List<Shading> shading_lst = getShadingLst(fname);
		for(Shading shading : shading_lst){
			boolean is_equal = true;
			
			// Elements are compared by position, so the same elements in another order do not
			// match. Example: clear lists [A,B] and [B,A] differ. Values are compared as exact
			// doubles.
			List<ShadingElement> csl = shading.getClearColor();  
			List<ShadingElement> ncsl = nshading.getClearColor();
			if(csl.size() != ncsl.size()) is_equal = false;
			else
				for(int x = 0; x < csl.size(); x++){
					ShadingElement item = csl.get(x);
					ShadingElement nitem = ncsl.get(x);
					if(item.getGlassType() != nitem.getGlassType()) is_equal = false;
					if(item.getValue() != nitem.getValue()) is_equal = false;
					if(item.isOpaque() != nitem.isOpaque()) is_equal = false;
				}
			csl = shading.getAverageColor();  
			ncsl = nshading.getAverageColor();
			if(csl.size() != ncsl.size()) is_equal = false;
			else
				for(int x = 0; x < csl.size(); x++){
					ShadingElement item = csl.get(x);
					ShadingElement nitem = ncsl.get(x);
					if(item.getGlassType() != nitem.getGlassType()) is_equal = false;
					if(item.getValue() != nitem.getValue()) is_equal = false;
					if(item.isOpaque() != nitem.isOpaque()) is_equal = false;
				}
			csl = shading.getDarkColor();  
			ncsl = nshading.getDarkColor();
			if(csl.size() != ncsl.size()) is_equal = false;
			else
				for(int x = 0; x < csl.size(); x++){
					ShadingElement item = csl.get(x);
					ShadingElement nitem = ncsl.get(x);
					if(item.getGlassType() != nitem.getGlassType()) is_equal = false;
					if(item.getValue() != nitem.getValue()) is_equal = false;
					if(item.isOpaque() != nitem.isOpaque()) is_equal = false;
				}
			
			if(is_equal)
				return shading.getId();
		}
		return null;
	}
	
	/**
	 * Deletes the shading row with this id and the element rows that point to it. The parent's
	 * idTable has to be read first, because the elements are linked by that key, not by id.
	 */
	public static void removeShadingFromDB(Shading shading,String fname) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname,false);
		if(!BaseDBase.tableExists(shadingDBName,c))
			WindowsDBase.createDefaultShadingDB(c);
		if(!BaseDBase.tableExists(shadingElDBName,c))
			WindowsDBase.createDefaultShadingElementDB(c);
		
	    Statement stmt = null;
		try{
			c.setAutoCommit(false);
			stmt = c.createStatement();
			PreparedStatement pstmt = c.prepareStatement("SELECT idTable FROM " + shadingDBName + " WHERE id=?;");
			pstmt.setString(1, shading.getId());
			ResultSet rsn = pstmt.executeQuery();
			// If no shading has the id, idTable stays 0. Generated idTable values start at 1, so a
			// key of 0 refers to no stored shading.
			int idTable = 0;
			if(rsn.next())
				idTable = rsn.getInt("idTable");
			rsn.close();
			pstmt.close();
			// The parent row is deleted and committed before the elements. The element delete then
			// commits on its own.
			pstmt = c.prepareStatement("DELETE FROM " + shadingDBName + " WHERE id =?;");
			pstmt.setString(1, shading.getId());
			pstmt.executeUpdate();
			pstmt.close();
			c.commit();
			String sql = "DELETE FROM " + shadingElDBName + " WHERE idParent =" + idTable + ";";
			stmt.executeUpdate(sql);
			c.commit();
			stmt.close();
			c.close();
		} catch ( Exception e ) {
			try {
	        	if(c != null)
	        		c.close();	
	        } catch (Exception ee) {
				Globals.coreWorker.sendCrashError(ee,true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * The old id is copied onto the new shading, so the replacement keeps the same id. New element
	 * rows are linked to the new idTable. The remove and the add commit separately, so a failed
	 * add leaves the old shading deleted.
	 */
	public static void replaceShadingInDB(Shading oldSolution,Shading newSolution,String fname) throws EUserException{
		try {
			newSolution.setId(oldSolution.getId());
			WindowsDBase.removeShadingFromDB(oldSolution,fname);
			WindowsDBase.addShadingToDB(newSolution,fname);
		} catch (Exception e) {
			Globals.coreWorker.sendCrashError(e,true);
			throw new EUserException(e.getMessage());
		}
	}
}
