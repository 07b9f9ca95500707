/*
 * Stores and loads surrounding materials and surrounding solutions in four database tables, and
 * creates each table the first time it is used. A material is split into a general row (name,
 * description, units, group) and detail rows that point back to it through idGenMaterial.
 * Materials whose general fields match therefore share one general row. A solution is a master row
 * plus ordered link rows, each holding a material id and a thickness. Readers rebuild complete
 * lists from the database on every call, so the lookup and comparison helpers are linear scans
 * over freshly loaded objects, and most failures are reported to Globals.coreWorker and rethrown
 * as EUserException with the original message.
 */
package net.dalranor.mbdata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.SurroundingSolutionTypeEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

/**
 * All members are static and the only fields are the table-name constants, so calls share nothing
 * but the database reached through fname.
 */
public class SurroundingsDBase {

	/**
	 * General material table; its idTable is the key that detail rows store in idGenMaterial, and
	 * it is also passed to BaseDBase for group lookups.
	 */
	public static final String smatGenDBName = "SURROUNDING_MATERIAL_GENERAL";
	/**
	 * Detail material table; each row carries the string id that materials are found by and
	 * becomes exactly one SurroundingMaterial when read.
	 */
	public static final String smatSubDBName = "SURROUNDING_MATERIAL_SITENS";
	/**
	 * Solution master table; its idTable is copied into SurroundingSolution.setIdTable on load and
	 * is the key used for removal.
	 */
	public static final String surrSolDBName = "SURRSOL_MASTER";
	/**
	 * Link table joining a solution's idTable to material ids, with n_order giving the layer
	 * position and its own per-layer thickness.
	 */
	public static final String surrSolMatDBName = "SURRSOLMAT_MASTER";
	
	/**
	 * IF NOT EXISTS makes a repeated call harmless; any failure is sent to the crash reporter and
	 * rethrown as EUserException with the same message.
	 */
	private static void createDefaultSurroundingMaterialDB(Connection c) throws EUserException{
		//"SURROUNDING_MATERIAL_GENERAL" TABLE
		Statement stmt = null;
		try{
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS " + smatGenDBName + " (" +
					"idTable INTEGER PRIMARY KEY AUTOINCREMENT ," +
					"name TEXT NULL ," +
					"str TEXT NULL ," +
					"unit_name TEXT NULL ," +
					"unit_code TEXT NULL ," +
					"groups INTEGER NULL" +
				")";
			stmt.executeUpdate(sql);
			stmt.close();
		}catch(Exception e){
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * idGenMaterial holds the idTable of the owning general row, and the id column holds the
	 * string material id that solutions and lookups refer to.
	 */
	private static void createDefaultSurroundingMaterialSubDB(Connection c) throws EUserException{
		//"SURROUNDING_MATERIAL_SITENS" TABLE
		Statement stmt = null;
		try{
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS " + smatSubDBName + " (" +
				"idTable INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"idGenMaterial INTEGER, " +
				"inter TEXT NULL ," +
				"ud TINYINT(1) NULL ," +
				"id VARCHAR(10) NULL ," +
				"ctherm REAL NULL ," +
				"thickness REAL NULL ," +
				"mass REAL NULL ," +
				"fixed_width TINYINT(1) NULL" +
			")";
			stmt.executeUpdate(sql);
			stmt.close();
		}catch(Exception e){
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Loads the full list and returns the first material whose id equals Id. It returns null both
	 * when nothing matches and when loading throws, in which case the exception is only printed,
	 * not rethrown.
	 */
	public static SurroundingMaterial getSurroundingMaterialById(String Id, String fname){ 
		try {
			List<SurroundingMaterial> mlst = getSurroundingMaterialsLst(fname);
			for(SurroundingMaterial mat : mlst){
				if(mat.getId().equals(Id)){
					return mat;
				}
			}
		} catch (EUserException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Joins each general row with its detail rows, producing one SurroundingMaterial per detail
	 * row; a general row with no detail rows yields nothing.
	 */
	public static List<SurroundingMaterial> getSurroundingMaterialsLst(String fname) throws EUserException{
		List<SurroundingMaterial> sList = new ArrayList<SurroundingMaterial>();
		boolean createDefaultAirSpaceElement = true;
		Connection c = BaseDBase.createDefaultConnection(fname, true);
		try{
			// Both tables are created on demand so that a new file reads back as an empty list
			// instead of failing.
			if(!BaseDBase.tableExists(smatGenDBName, c))
				createDefaultSurroundingMaterialDB(c); //Create materials table
			if(!BaseDBase.tableExists(smatSubDBName, c))
				createDefaultSurroundingMaterialSubDB(c); //Create materials table

			//Connect in Databases
			Statement stmt = null;
			Statement stmt2 = null; 
			c.setAutoCommit(false);
			stmt = c.createStatement();
			ResultSet rs = stmt.executeQuery( "SELECT * FROM "+smatGenDBName+";" );
			while ( rs.next() ) {
				stmt2 = c.createStatement();
				// A separate Statement is needed for the inner query, because reusing stmt would
				// close the outer ResultSet rs that is still being iterated.
				ResultSet nrs = stmt2.executeQuery( "SELECT * FROM "+smatSubDBName+" WHERE idGenMaterial="+rs.getInt("idTable")+";" );
				while(nrs.next()){
					SurroundingMaterial smat = new SurroundingMaterial();
					//Setar os valores - Name,Description,Intervals,Units,theTherm,MaterialType
					smat.setName(rs.getString("name"));
					smat.setDescription(rs.getString("str"));
					smat.setUnitName(rs.getString("unit_name"));
					smat.setUnitCode(rs.getString("unit_code"));
					// The groups column stores an integer key, which BaseDBase.getGroups turns
					// back into the group list for this table.
					smat.setGroups(BaseDBase.getGroups(smatGenDBName, rs.getInt("groups"), c));
					String id = nrs.getString("id");
					smat.setId(id);
					smat.setUserDefined(nrs.getBoolean("ud"));
					smat.setUnitValue(nrs.getString("inter"));
					smat.setCTherm(nrs.getDouble("ctherm"));
					smat.setThickness(nrs.getDouble("thickness"));
					smat.setMass(nrs.getDouble("mass"));
					smat.setIsFixedWidth(nrs.getBoolean("fixed_width"));
					// Seeing a stored row with id ME_01 suppresses the default air-space material
					// that would otherwise be appended after the loop.
					if(id.equals("ME_01"))
						createDefaultAirSpaceElement = false;
					sList.add(smat);
				}
				nrs.close();
				stmt2.close();
			}
			rs.close();
			stmt.close();
			c.close();
		}catch(Exception e){
			// Closes the connection before reporting; if closing also fails, that second exception
			// is the one reported and thrown, and the first is dropped.
			try{
				if(c != null)
					c.close();
			}catch(Exception ee){
				Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());

		}
		//Default AirSpace Material - to the base db
		if(createDefaultAirSpaceElement && fname == null){
			SurroundingMaterial amat = SurroundingMaterial.getDefaultAirSpaceMaterial();
			sList.add(amat);
		}
		return sList;
	}
	
	/**
	 * Renames group lists in the general material table through BaseDBase.replaceGroup, creating
	 * the table first so the call has a table to work on, then commits.
	 */
	public static void replaceMaterialGroups(List<String> groupOld, List<String> groupNew, String fname) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		try{
			if(!BaseDBase.tableExists(smatGenDBName, c))
				createDefaultSurroundingMaterialDB(c); //Create materials table
			BaseDBase.replaceGroup(groupOld, groupNew, smatGenDBName, c);
			c.commit();
			c.close();
		}catch(Exception e){
			try{
				if(c != null)
					c.close();
			}catch(Exception ee){
				Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());

		}
	}
	
	/**
	 * Returns the id of the first stored material equal to material, or null. The else-if chain
	 * stops at the first differing field.
	 */
	public static String materialIdFromDB(SurroundingMaterial material, boolean compareGroups, String fname) throws EUserException{
		String rid = null;
		List<SurroundingMaterial> material_lst = getSurroundingMaterialsLst(fname);
		for(SurroundingMaterial dbmat : material_lst){
			boolean is_equal = true;
			if(dbmat.getName().equals(material.getName()) == false){
				is_equal = false;
			}else if(dbmat.getMass() != material.getMass()){
				is_equal = false;
			}else if(dbmat.getIsFixedWidth() != material.getIsFixedWidth()){
				is_equal = false;
			}else if(dbmat.getIsFixedWidth() && (dbmat.getThickness() != material.getThickness())){
				is_equal = false;
			}else if(dbmat.getUnitName().equals(material.getUnitName()) == false){
				is_equal = false;
			}else if(dbmat.getUnitCode().equals(material.getUnitCode()) == false){
				is_equal = false;
			}else if(dbmat.getUnitValue().equals(material.getUnitValue()) == false){
				is_equal = false;
			}else if(DMath.roundf(dbmat.getCTherm(), 4) != DMath.roundf(material.getCTherm(), 4)){
				is_equal = false;
			}else if(dbmat.getDescription().equals(material.getDescription()) == false){
				is_equal = false;
			}else if(compareGroups && (dbmat.getGroups().equals(material.getGroups()) == false)){ 
				is_equal = false;
			}
			
			if(is_equal){
				rid = dbmat.getId();
				break;
			}
		}
		return rid;
	}
	
	/**
	 * Writes one material and returns its id. A matching general row is reused or a new one is
	 * inserted, then one detail row is always added. With createId true, a fresh M-number id is
	 * assigned to material first.
	 */
	public static String addMaterialToDB(SurroundingMaterial material, String fname, boolean createId) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		try{
			if(!BaseDBase.tableExists(smatGenDBName, c))
				createDefaultSurroundingMaterialDB(c); //Create materials table
			if(!BaseDBase.tableExists(smatSubDBName, c))
				createDefaultSurroundingMaterialSubDB(c); //Create materials table
			// *** SURROUNDING_MATERIAL ***//
			Statement stmt = null;
			// The existing list is loaded through its own connection; it is used here only to find
			// which generated ids are already taken.
			List<SurroundingMaterial> flst = getSurroundingMaterialsLst(fname);
			if(createId){
				String strId = new String("M");
				// The counter is incremented before each test, so the first candidate is M101. If
				// M101 and M102 exist, the loop stops at M103 and stores it in material.
				int number = 100;
				String str_id = strId + Integer.toString(number);
				while(true){
					number++;
					str_id = strId + Integer.toString(number);
					boolean exists = false;
					for(SurroundingMaterial f : flst){
						String fid = f.getId();
						if(fid.equals(str_id)){
							exists = true;
							break;
						}
					}
					if(exists == false){
						material.setId(str_id);
						break;
					}
				}
			}
			// Get group
			int group_id = BaseDBase.getGroupId(material.getGroups(), smatGenDBName, c);
			//Try to find an igual type already registred
			c.setAutoCommit(false);
			stmt = c.createStatement();
			// Looks for a general row with the same name, description, unit name, unit code and
			// group key, so that twins with different detail values share it.
			String sql = "SELECT idTable from "+ smatGenDBName +" WHERE "+
					"name = '"+BaseDBase.parseStr(material.getName())+"' AND "+
					"str = '"+BaseDBase.parseStr(material.getDescription())+"' AND "+
					"unit_name = '"+BaseDBase.parseStr(material.getUnitName())+"' AND "+
					"unit_code = '"+BaseDBase.parseStr(material.getUnitCode())+"' AND "+
					"groups = "+group_id+";";
			ResultSet rs = stmt.executeQuery( sql );
			int gnumber = 0;
			// An existing general row is reused, and its idTable becomes the detail row's
			// idGenMaterial.
			if(rs.next()){
				gnumber = rs.getInt("idTable");
				rs.close();
			}else{
				stmt.close();
				stmt = c.createStatement();
				sql = "INSERT INTO " + smatGenDBName + " (name, str, unit_name, unit_code, groups) " +
						" VALUES ('"+ BaseDBase.parseStr(material.getName())+"','"+
						BaseDBase.parseStr(material.getDescription())+"','"+
						BaseDBase.parseStr(material.getUnitName())+"','"+
						BaseDBase.parseStr(material.getUnitCode())+"',"+
						group_id+");";
				stmt.executeUpdate(sql);
				// The generated key is read from the same Statement right after its INSERT;
				// closing or reusing stmt before this would lose it.
				c.commit();
				ResultSet generatedKeys = stmt.getGeneratedKeys();
					if (generatedKeys.next())
						gnumber = generatedKeys.getInt(1);
					else
						throw new EUserException("Erro ao criar o material, não foi retornado id.");
			}
			// Adicionar no segundo DB
			sql = "INSERT INTO " + smatSubDBName + " (idGenMaterial, inter,ud, id, ctherm, thickness, mass, fixed_width) " +
					" VALUES ("+ gnumber+",'"+
					BaseDBase.parseStr(material.getUnitValue())+"',"+
					BaseDBase.fromBoolean(material.getUserDefined())+","+
					"?,"+
					material.getCTherm()+","+
					material.getThickness()+","+
					material.getMass()+","+
					BaseDBase.fromBoolean(material.getIsFixedWidth())+
					");";
			// Only the material id is bound as a parameter; the other detail values are
			// concatenated into the SQL text built above.
			PreparedStatement pstmt = c.prepareStatement(sql);
			pstmt.setString(1, material.getId());
			pstmt.executeUpdate();
			pstmt.close();
			c.commit();
			
			stmt.close();
			c.close();
		}catch(Exception e){
			try{
				if(c != null)
					c.close();
			}catch(Exception ee){
				Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
		// Returns the id the material ended up with: the generated one when createId is true,
		// otherwise the id the caller set.
		return material.getId();
	}
	
	/**
	 * Bulk form of addMaterialToDB: ids are written as given, never generated, and all rows go
	 * into a single transaction committed after the loop.
	 */
	public static void addMaterialLstToDB(List<SurroundingMaterial> materialLst, String fname) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		try{
			if(!BaseDBase.tableExists(smatGenDBName, c))
				createDefaultSurroundingMaterialDB(c); //Create materials table
			if(!BaseDBase.tableExists(smatSubDBName, c))
				createDefaultSurroundingMaterialSubDB(c); //Create materials table
			
			// *** SURROUNDING_MATERIAL ***//
			Statement stmt = null;
			// With auto-commit off and only one commit at the end, nothing from this list is
			// committed unless every material is written.
			c.setAutoCommit(false);
			stmt = c.createStatement();
			for(SurroundingMaterial material : materialLst){
				
				// Get group
				int group_id = BaseDBase.getGroupId(material.getGroups(), smatGenDBName, c);
				// The description is escaped by doubling single quotes (5' gap becomes 5'' gap)
				// and is used as is in the INSERT below; the SELECT uses BaseDBase.parseStr
				// instead.
				String desc = material.getDescription().replace("'", "''");
				
				//Try to find an equal type already registred
				String sql = "SELECT idTable from "+ smatGenDBName +" WHERE "+
						"name = '"+BaseDBase.parseStr(material.getName())+"' AND "+
						"str = '"+BaseDBase.parseStr(material.getDescription())+"' AND "+
						"unit_name = '"+BaseDBase.parseStr(material.getUnitName())+"' AND "+
						"unit_code = '"+BaseDBase.parseStr(material.getUnitCode())+"' AND "+
						"groups = "+group_id+";";
				
				ResultSet rs = stmt.executeQuery( sql );
				int gnumber = 0;
				//if not, create
				if(rs.next()){
					// Reuses a general row that matched, exactly as in addMaterialToDB.
					gnumber = rs.getInt("idTable");
					rs.close();
				}else{
					sql = "INSERT INTO " + smatGenDBName + " (name, str, unit_name, unit_code, groups) " +
							" VALUES ('"+ BaseDBase.parseStr(material.getName())+"','"+
							desc+"','"+
							BaseDBase.parseStr(material.getUnitName())+"','"+
							BaseDBase.parseStr(material.getUnitCode())+"',"+
							group_id+");";
					// No commit per row, yet the generated key is still read straight after the
					// insert so the detail row can reference it.
					stmt.executeUpdate(sql);
					ResultSet generatedKeys = stmt.getGeneratedKeys();
						if (generatedKeys.next())
							gnumber = generatedKeys.getInt(1);
						else
							throw new EUserException("Erro ao criar o material, não foi retornado id.");
				}
				
				// Adicionar no segundo DB
				sql = "INSERT INTO " + smatSubDBName + " (idGenMaterial, inter,ud, id, ctherm, thickness, mass, fixed_width) " +
						" VALUES ("+ gnumber+",'"+
						BaseDBase.parseStr(material.getUnitValue())+"',"+
						BaseDBase.fromBoolean(material.getUserDefined())+","+
						"?,"+
						material.getCTherm()+","+
						material.getThickness()+","+
						material.getMass()+","+
						BaseDBase.fromBoolean(material.getIsFixedWidth())+
						");";
				// One detail row is added per material even if a detail row with the same id
				// already exists.
				PreparedStatement pstmt = c.prepareStatement(sql);
				pstmt.setString(1, material.getId());
				pstmt.executeUpdate();
				pstmt.close();
				
			}
			stmt.close();
			// conclui todas as transações
			c.commit();

			c.close();
		}catch(Exception e){
			try{
				if(c != null)
					c.close();
			}catch(Exception ee){
				Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Deletes every detail row with this material's id, then drops each general row that no detail
	 * row refers to any more.
	 */
	public static void removeMaterialFromDB(SurroundingMaterial material, String fname) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		try{
			if(!BaseDBase.tableExists(smatGenDBName, c))
				createDefaultSurroundingMaterialDB(c); //Create materials table
			// *** SURROUNDING_MATERIAL ***//
			Statement stmt = null;
			Statement stmt2 = null;
			c.setAutoCommit(false);
			stmt = c.createStatement();

			// Matching is by string id only, so all detail rows sharing that id are removed,
			// whichever general row they belong to.
			String sql = "DELETE FROM "+smatSubDBName+" WHERE id = ?;";
			PreparedStatement pstmt = c.prepareStatement(sql);
			pstmt.setString(1, material.getId());
			pstmt.executeUpdate();
			pstmt.close();
				
			//try to purge general database
			sql = "SELECT idTable FROM " + smatGenDBName + ";";
			// Scans all general rows, not just the one the deleted material used, so any orphan
			// left by earlier operations is purged as well.
			ResultSet rs = stmt.executeQuery( sql );
			while ( rs.next() ) {
				int idTable = rs.getInt("idTable");
				stmt2 = c.createStatement();
				ResultSet nrs = stmt2.executeQuery( "SELECT * FROM "+smatSubDBName+" WHERE idGenMaterial="+idTable+";" );
				// A general row is kept as soon as one referencing detail row exists; only rows
				// with none are deleted.
				boolean delete = true;
				if(nrs.next())
					delete = false;
				stmt2.close();
				if(delete){
					stmt2 = c.createStatement();
					stmt2.executeUpdate("DELETE FROM "+smatGenDBName+" WHERE idTable ='"+idTable+"';");
					stmt2.close();
				}
			}
			stmt.close();
			c.commit();

			c.close();
			
		}catch(Exception e){
			try{
				if(c != null)
					c.close();
			}catch(Exception ee){
				Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Returns every stored material with the same name and equal group list, whatever its detail
	 * values; the material itself is included if it is stored. A null material gives an empty
	 * list.
	 */
	public static List<SurroundingMaterial> getTwinMaterials(SurroundingMaterial material, String fname) throws EUserException{
		List<SurroundingMaterial> twin_lst = new ArrayList<SurroundingMaterial>();
		if(material == null)
			return twin_lst;
		List<SurroundingMaterial> material_lst = getSurroundingMaterialsLst(fname);
		List<String> mat_groups = material.getGroups();
		String mat_name = material.getName();
		for(SurroundingMaterial tmat : material_lst){
			if(tmat.getGroups().equals(mat_groups) && tmat.getName().equals(mat_name))
				twin_lst.add(tmat);
		}
		return twin_lst;
	}
	
	/**
	 * Reports whether any stored solution has a layer with this material's id. An empty id returns
	 * false without loading solutions.
	 */
	public static boolean materialExistsInSolutions(SurroundingMaterial material, String fname) throws EUserException {
		if(material.getId().isEmpty())
			return false;
		List<SurroundingSolution> solution_lst = getSurroundingSolutionLst(fname);
		for(SurroundingSolution solution : solution_lst){
			List<SurroundingMaterial> mat_lst = solution.getMaterialLst();
			for(SurroundingMaterial mat : mat_lst){
				if(mat.getId().equals(material.getId()))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * soltype defaults to 1 in the table; the value written on insert comes from
	 * SurroundingSolutionTypeEn.toValue.
	 */
	private static void createDefaultSurroundingSolutionDB(Connection c) throws EUserException{
		//"SURRSOL_MASTER" TABLE
		Statement stmt = null;
		try{
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS " + surrSolDBName + " (" +
				"idTable INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"name TEXT NULL ," +
				"str TEXT NULL ," +
				"ud TINYINT(1) NULL ," +
				"id VARCHAR(10) NULL ," +
				"soltype INTEGER DEFAULT ( 1 ) ," +
				"groups INTEGER NULL" +
			")";
			stmt.executeUpdate(sql);
			stmt.close();
		}catch(Exception e){
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * idGenSolution holds the master row's idTable; idMaterial receives the material's string id
	 * through setString, and n_order keeps the layer sequence.
	 */
	private static void createDefaultSurroundingSolutionMatDB(Connection c) throws EUserException{
		Statement stmt = null;
		try{
			stmt = c.createStatement();
			String sql = "CREATE  TABLE IF NOT EXISTS " + surrSolMatDBName + " (" +
				"idTable INTEGER PRIMARY KEY AUTOINCREMENT ," +
				"idGenSolution INTEGER, " +
				"n_order INTEGER NULL ," +
				"idMaterial INTEGER NULL ," +
				"thickness REAL NULL" +
			")";
			stmt.executeUpdate(sql);
			stmt.close();
		}catch(Exception e){
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Opens a connection, ensures both solution tables exist, and delegates to the Connection
	 * overload.
	 */
	public static String addSurroundingSolutionToDB(SurroundingSolution solution, String fname) throws EUserException{
		String res = null;
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		try{
			if(!BaseDBase.tableExists(surrSolDBName, c))
				createDefaultSurroundingSolutionDB(c); //Create table
			if(!BaseDBase.tableExists(surrSolMatDBName, c))
				createDefaultSurroundingSolutionMatDB(c); //Create table

			// The overload does not close c, so it is closed here after it returns.
			res = addSurroundingSolutionToDB(solution, c);
			
			c.close();
		}catch(SQLException e){
			try{
				if(c != null)
					c.close();
			}catch(Exception ee){
				Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			// Only SQLException is handled here: it is reported and printed, and the method
			// returns null instead of throwing. EUserException from the overload propagates to the
			// caller.
			Globals.coreWorker.sendCrashError(e, true);
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Writes a solution using a connection owned by the caller, which must already have both
	 * tables and stays open afterwards. It returns the solution's own id, not the generated table
	 * key.
	 */
	public static String addSurroundingSolutionToDB(SurroundingSolution solution, Connection c) throws EUserException{
		Statement stmt = null;
		try{
			//Try to find an owner group
			int group_id = BaseDBase.getGroupId(solution.getGroups(), surrSolDBName, c);
			c.setAutoCommit(false);
			stmt = c.createStatement();
	
			String sql = "INSERT INTO " + surrSolDBName + " (name, str, ud, id, soltype, groups) " +
					" VALUES ('"+ BaseDBase.parseStr(solution.getName())+"','"+
					BaseDBase.parseStr(solution.getDescription())+"',"+
					BaseDBase.fromBoolean(solution.getUserDefined())+",'"+
					BaseDBase.parseStr(solution.getId())+"',"+
					solution.getSoltype().toValue()+","+
					group_id+");";
			stmt.executeUpdate(sql);
			// The master row is committed before its layers are written, so a failure while adding
			// layers leaves the master row stored.
			c.commit();
			
			int gnumber = 0;
			// The generated idTable of the master row becomes idGenSolution on every layer row.
			ResultSet generatedKeys = stmt.getGeneratedKeys();
			if (generatedKeys.next())
				gnumber = generatedKeys.getInt(1);
			else
				throw new EUserException("Erro ao criar a solução, não foi retornado id.");
			
			// Layers are numbered from 0 in list order; three materials get n_order 0, 1 and 2,
			// which the reader passes back to addMaterial.
			int norder = 0;
			for(SurroundingMaterial material : solution.getMaterialLst()){
				sql = "INSERT INTO " + surrSolMatDBName + " (idGenSolution, n_order,idMaterial, thickness) " +
						"VALUES ("+ gnumber+","+
						norder+","+
						"?,"+
						material.getThickness()+
						");";
				PreparedStatement pstmt = c.prepareStatement(sql);
				pstmt.setString(1, material.getId());
				pstmt.executeUpdate();
				pstmt.close();
				norder++;
			}
			c.commit();
			
			stmt.close();
			
		}catch(Exception e){
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
		return solution.getId();
	}
	
	/**
	 * Bulk form of addSurroundingSolutionToDB on one connection: all master and layer rows are
	 * committed together after the loop.
	 */
	public static void addSurroundingSolutionLstToDB(List<SurroundingSolution> solutionLst, String fname) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		try{
			if(!BaseDBase.tableExists(surrSolDBName, c))
				createDefaultSurroundingSolutionDB(c); //Create table
			if(!BaseDBase.tableExists(surrSolMatDBName, c))
				createDefaultSurroundingSolutionMatDB(c); //Create table

			Statement stmt = null;
			c.setAutoCommit(false);
			stmt = c.createStatement();
			
			for(SurroundingSolution solution : solutionLst){
				int group_id = BaseDBase.getGroupId(solution.getGroups(), surrSolDBName, c);
				// The solution id is trimmed here, unlike in the single-solution insert.
				String sql = "INSERT INTO " + surrSolDBName + " (name, str,ud,id, soltype, groups) " +
						" VALUES ('"+ BaseDBase.parseStr(solution.getName())+"','"+
						BaseDBase.parseStr(solution.getDescription())+"',"+
						BaseDBase.fromBoolean(solution.getUserDefined())+",'"+
						BaseDBase.parseStr(solution.getId().trim())+"',"+
						solution.getSoltype().toValue()+","+
						group_id+");";
				stmt.executeUpdate(sql);
				int gnumber = 0;
				ResultSet generatedKeys = stmt.getGeneratedKeys();
				// Layer rows are written only after the master key is known; a missing key aborts
				// the whole list via the exception.
				if (generatedKeys.next()){
					gnumber = generatedKeys.getInt(1);
					int norder = 0;
					for(SurroundingMaterial material : solution.getMaterialLst()){
						sql = "INSERT INTO " + surrSolMatDBName + " (idGenSolution, n_order,idMaterial, thickness) " +
								"VALUES ("+ gnumber+","+
								norder+","+
								"?,"+
								material.getThickness()+
								");";
						PreparedStatement pstmt = c.prepareStatement(sql);
						pstmt.setString(1, material.getId());
						pstmt.executeUpdate();
						pstmt.close();
						norder++;
					}
				}else
					throw new EUserException("Erro ao criar a solução, não foi retornado id.");
				
			}
			stmt.close();
			c.commit();
			c.close();
		}catch(Exception e){
			try{
				if(c != null)
					c.close();
			}catch(Exception ee){
				Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());

		}
	}
	
	/**
	 * Rebuilds every solution with its layers. Materials are loaded first, through their own
	 * connection, so layer rows can be resolved to full material objects.
	 */
	public static List<SurroundingSolution> getSurroundingSolutionLst(String fname) throws EUserException{
		List<SurroundingSolution> sList = new ArrayList<SurroundingSolution>();
		Connection c = BaseDBase.createDefaultConnection(fname, true);
		try{
			List<SurroundingMaterial> matLst = getSurroundingMaterialsLst(fname);
			if(!BaseDBase.tableExists(surrSolDBName, c))
				createDefaultSurroundingSolutionDB(c); //Create solutions table
			if(!BaseDBase.tableExists(surrSolMatDBName, c))
				createDefaultSurroundingSolutionMatDB(c); //Create solutions table

			//Connect in Databases
			Statement stmt = null;
			Statement stmt2 = null; 
			c.setAutoCommit(false);
			stmt = c.createStatement();
			ResultSet rs = stmt.executeQuery( "SELECT * FROM "+surrSolDBName+";" );
			while ( rs.next() ) {
				SurroundingSolution solution = new SurroundingSolution();
				solution.setName(rs.getString("name"));
				solution.setDescription(rs.getString("str"));
				String id = rs.getString("id");
				solution.setId(id);
				// idTable is kept on the object because removeSurroundingSolutionFromDB locates
				// the row by it.
				solution.setIdTable(rs.getInt("idTable"));
				solution.setGroups(BaseDBase.getGroups(surrSolDBName, rs.getInt("groups"), c));
				// An unreadable soltype is ignored, leaving whatever soltype a new
				// SurroundingSolution has.
				try{solution.setSoltype(SurroundingSolutionTypeEn.fromValue(rs.getInt("soltype")));}catch(Exception e){};
				// *** SEGUNDA TABELA *** //
				stmt2 = c.createStatement();
				ResultSet nrs = stmt2.executeQuery( "SELECT * FROM "+surrSolMatDBName+" WHERE idGenSolution="+rs.getInt("idTable")+";" );
				while ( nrs.next() ) {
					String mid = nrs.getString("idMaterial");
					int norder = nrs.getInt("n_order");
					double thick = nrs.getDouble("thickness");
					//procurar o material
					for(SurroundingMaterial material : matLst){
						// A layer whose material id matches no loaded material is dropped; if
						// several loaded materials share that id, each of them is added.
						if(material.getId().equals(mid)){
							// A clone is used so that setting this layer's thickness does not
							// change the shared material in matLst or in other solutions.
							SurroundingMaterial tmat = material.clone();
							tmat.setThickness(thick);
							solution.addMaterial(tmat, norder);
						}
					}
				}
				nrs.close();
				stmt2.close();
				sList.add(solution);
			}
			rs.close();
			stmt.close();
			
			c.close();
		}catch(Exception e){
			try{
				if(c != null)
					c.close();
			}catch(Exception ee){
				Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());

		}
		return sList;
	}
	
	/**
	 * Deletes a solution by the idTable stored on the object, layer rows first and then the master
	 * row. If no row has that key, nothing is deleted and the commit still runs.
	 */
	public static void removeSurroundingSolutionFromDB(SurroundingSolution solution, String fname) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		try{			
			if(!BaseDBase.tableExists(surrSolDBName, c))
				createDefaultSurroundingSolutionDB(c); //Create table
			if(!BaseDBase.tableExists(surrSolMatDBName, c))
				createDefaultSurroundingSolutionMatDB(c); //Create table
			
			Statement stmt = null;
			c.setAutoCommit(false);
			stmt = c.createStatement();

			// getIdTable is only meaningful for a solution obtained from
			// getSurroundingSolutionLst; it is not updated when a solution is added.
			String sql = "SELECT idTable FROM "+ surrSolDBName + " WHERE idTable='"+solution.getIdTable()+"';";
			ResultSet rs = stmt.executeQuery( sql );
			if(rs.next()){
				String idTable = Integer.toString(rs.getInt("idTable"));
				//Remover Materials
				sql = "DELETE FROM "+surrSolMatDBName+" WHERE idGenSolution ='"+ idTable+"';";
				// Layer rows are removed before their master row so none remain that point at a
				// deleted key.
				stmt.executeUpdate(sql);
				//Remover Solution
				sql = "DELETE FROM "+surrSolDBName+" WHERE idTable ='"+ idTable+"';";
				stmt.executeUpdate(sql);
			}
			stmt.close();
			c.commit();

			c.close();
		}catch(Exception e){
			try{
				if(c != null)
					c.close();
			}catch(Exception ee){
				Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());

		}
	}
	
	/**
	 * Same as replaceMaterialGroups, applied to the solution master table.
	 */
	public static void replaceSolutionGroups(List<String> groupOld, List<String> groupNew, String fname) throws EUserException{
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		
		try{
			if(!BaseDBase.tableExists(surrSolDBName, c))
				createDefaultSurroundingSolutionDB(c); //Create solutions table
			BaseDBase.replaceGroup(groupOld, groupNew, surrSolDBName, c);
			c.commit();
			c.close();
		}catch(Exception e){
			try{
				if(c != null)
					c.close();
			}catch(Exception ee){
				Globals.coreWorker.sendCrashError(ee, true);
				throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Returns the first solution whose group list and name both equal the arguments, or null when
	 * none does.
	 */
	public static SurroundingSolution getSurroundingSolutionByGroupName(List<String> group, String name, String fname) throws EUserException {
		List<SurroundingSolution> solution_lst = getSurroundingSolutionLst(fname);
		for(SurroundingSolution solution : solution_lst){
			List<String> sol_groups = solution.getGroups();
			String sol_name = solution.getName();
			if(group.equals(sol_groups) && name.equals(sol_name))
				return solution;
		}
		return null;
	}
	
	/**
	 * The removal commits on its own connection before the add begins, so if the add fails the old
	 * solution is already gone.
	 */
	public static void replaceSurroundingSolutionInDB(SurroundingSolution oldSolution, SurroundingSolution newSolution, String fname) throws EUserException{
		try {
			removeSurroundingSolutionFromDB(oldSolution, fname);
			addSurroundingSolutionToDB(newSolution, fname);
		} catch (Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
	/**
	 * Removes the old material by id, which may purge its general row, then adds the new one with
	 * createId false so it keeps the id the caller set.
	 */
	public static void replaceMaterialInDB(SurroundingMaterial oldMaterial, SurroundingMaterial newMaterial, String fname) throws EUserException{
		try {
			removeMaterialFromDB(oldMaterial, fname);
			addMaterialToDB(newMaterial, fname, false);
		} catch (Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
			throw new EUserException(e.getMessage());
		}
	}
	
}
