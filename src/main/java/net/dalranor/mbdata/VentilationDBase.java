/*
 * Manages one table of named ventilation description strings, each with a user-defined flag. Every
 * public method delegates to a private overload with a null fname, so all work goes through
 * BaseDBase's default connection. Reads load the whole table into DescriptionString objects, and
 * name lookups are linear scans using exact, case-sensitive equals. Replace is a delete-by-name
 * followed by an insert, and backup is a replace under name+"_old" followed by deleting the
 * original. Each step opens and commits on its own connection, so these composed operations are
 * not atomic.
 */
package net.dalranor.mbdata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.utils.EUserException;

public class VentilationDBase {
	
	 /**
	  * Columns: name, str (the description text), and ud (the user-defined flag).
	  */
	 private static final String ventDesDBName="VENTILATION_DESCRIPTION";
	 
	 //----------------------------------------------------------------------------------------------------------------------
	 //------- Ventilation description
	 //----------------------------------------------------------------------------------------------------------------------
	 /**
	  * Creates the ventilation description table
	  * @param c
	  * @throws EUserException
	  */
	 private static void createDefaultVentilationDescriptionDB(Connection c)throws EUserException {
			
			Statement stmt = null;
			try {
				stmt = c.createStatement();
				// ud holds the flag written through BaseDBase.fromBoolean and read back with
				// getBoolean.
				String sql = "CREATE  TABLE IF NOT EXISTS "+ventDesDBName+" ("+
						     "idTable INTEGER PRIMARY KEY AUTOINCREMENT ,"+
						     "name TEXT NULL ,"+
						     "str TEXT NULL ,"+
						     "ud TINYINT(1) NULL )";
				stmt.executeUpdate(sql);
				
				stmt.close();
			} catch ( Exception e ) {
			     Globals.coreWorker.sendCrashError(e,true);
			     throw new EUserException(e.getMessage());
			}
			
	 }
	 
	 /**
	  * Get ventilation descriptions lst from DB
	  * @return
	  * @throws EUserException
	  */
	 public static List<DescriptionString> getVentilationDescriptionLst() throws EUserException{
		 return getVentilationDescriptionLst(null);
	 }
	 
	 /**
	  * Reloads the full table on every call and returns the first row in query order whose name
	  * equals the argument, or null if none does.
	  */
	 public static DescriptionString getVentilationDescriptionFromName(String name) throws EUserException{
		 List<DescriptionString> descriptions=getVentilationDescriptionLst();
		 for(DescriptionString description:descriptions){
			if(description.m_name.equals(name)){
				return description;
			}
		 }
		 return null;
	 }
	 
	 private static List<DescriptionString> getVentilationDescriptionLst(String fname)throws EUserException {
		 List<DescriptionString> sList = new ArrayList<DescriptionString>();
		 Connection c = BaseDBase.createDefaultConnection(fname, true);
		 // Creating the table on first access means an empty table yields an empty list rather
		 // than an error.
		 if(!BaseDBase.tableExists(ventDesDBName, c)) {
			createDefaultVentilationDescriptionDB(c);
		 }
		
		 Statement stmt = null;
		 try {
			 
			 c.setAutoCommit(false);
			 stmt = c.createStatement();
			 ResultSet rs =  stmt.executeQuery("SELECT * FROM "+ventDesDBName +";" );
			 
		     while ( rs.next() ) {
		    	 DescriptionString dbstruct= new DescriptionString();
		    	 dbstruct.setName(rs.getString("name"));
		    	 dbstruct.setDescription(rs.getString("str"));
		    	 // A NULL ud column reads as false under JDBC getBoolean.
		    	 dbstruct.setUserDefined(rs.getBoolean("ud"));
		    	 
		    	 sList.add(dbstruct);
		     }
		     rs.close();
		     stmt.close();
		     c.close();
		 }catch ( Exception e ) {
			try{
				if (c!=null) c.close();
			}catch(Exception ee){
				Globals.coreWorker.sendCrashError(ee,true);
			    throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
		    throw new EUserException(e.getMessage());
		}
		return sList;
	 }
	 
	 /**
	  * Add description to db
	  * @param dbstruct
	  * @throws EUserException
	  */
	 public static void addVentilationDescriptionToDB(DescriptionString dbstruct) throws EUserException{
		 addVentilationDescriptionToDB(dbstruct,null);
	 }
	 private static void addVentilationDescriptionToDB(DescriptionString dbstruct,String fname) throws EUserException{
		 
		 Connection c = BaseDBase.createDefaultConnection(fname, false);
		 if(!BaseDBase.tableExists(ventDesDBName, c)) {
			 createDefaultVentilationDescriptionDB(c);
		 }
		 
		 Statement stmt = null;
		 try {
			 c.setAutoCommit(false);
			 stmt = c.createStatement();
			 
			 // There is no duplicate check, so several rows can share a name.
			 // replaceVentilationDescriptionInDB is the path that keeps a name down to a single
			 // row.
			 String sql = "INSERT INTO "+ventDesDBName+" (name, str, ud) VALUES ('"+
					 	  BaseDBase.parseStr(dbstruct.getName())+"','"+
					 	  BaseDBase.parseStr(dbstruct.getDescription())+"',"+
				 	      BaseDBase.fromBoolean(dbstruct.getUserDefined())+");";
			 stmt.executeUpdate(sql);
			 
			 stmt.close();
		     c.commit();
		     c.close();
		 }
		 catch ( Exception e ) {
			try{
				if (c!=null) c.close();
			}catch(Exception ee){
				Globals.coreWorker.sendCrashError(ee,true);
		        throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
	    	throw new EUserException(e.getMessage());
		 }
	 }
	 
	 /**
	  * Remove description in db
	  * @param name
	  * @throws EUserException
	  */
	 public static void removeVentilationDescriptionInDB(String name)throws EUserException {
		 removeVentilationDescriptionInDB(name,null);
	 }
	 private static void removeVentilationDescriptionInDB(String name,String fname)throws EUserException {
		 Connection c = BaseDBase.createDefaultConnection(fname, false);
		 if(!BaseDBase.tableExists(ventDesDBName, c)) {
			 createDefaultVentilationDescriptionDB(c);
		 }
		 
		 Statement stmt = null;
		 try {
			 c.setAutoCommit(false);
			 stmt = c.createStatement();
			 
			 // Uses exact equality, so every row with this exact name is removed.
			 String sql = "DELETE FROM "+ventDesDBName+" WHERE name ='"+BaseDBase.parseStr(name)+"';";
		     stmt.executeUpdate(sql);

		     stmt.close();
		     c.commit();
		     c.close();
		}catch ( Exception e ) {
			try{
				if (c!=null) c.close();
			}catch(Exception ee){
				Globals.coreWorker.sendCrashError(ee,true);
			    throw new EUserException(ee.getMessage());
			}
			Globals.coreWorker.sendCrashError(e,true);
		    throw new EUserException(e.getMessage());
		}

	 }
	 
	 /**
	  * Stores a copy of the description of the given name as name_old and removes the original
	  * @param name
	  * @throws EUserException
	  */
	 public static void backupVentilationDescriptionInDB(String name) throws EUserException{
		
		// Example: for name "Natural", any existing "Natural_old" rows are replaced by a copy of
		// the first "Natural" row, then every "Natural" row is deleted. If no row has the name,
		// nothing changes.
		List<DescriptionString> descriptions=getVentilationDescriptionLst();
		DescriptionString oldDescription=null;
		for(DescriptionString desc:descriptions){
			if(desc.getName().equals(name)){
				oldDescription=desc;
				break;
			} 
		}
		
		if(oldDescription!=null){
			//add old
			oldDescription.setName(name+"_old");
			replaceVentilationDescriptionInDB( oldDescription);
			//remove original
		     removeVentilationDescriptionInDB(name);
		}
	 }

	 /**
	  * Replace description by parameter
	  * @param desstr
	  * @throws EUserException
	  */
	 public static void replaceVentilationDescriptionInDB(DescriptionString desstr) throws EUserException{
		replaceVentilationDescriptionInDB(desstr,null);
	 }

	 /**
	  * The name is taken from desstr itself, so all rows with that name are deleted before the
	  * single insert. Because the two steps commit separately, a failed insert leaves the name
	  * with no row.
	  */
	 private static void replaceVentilationDescriptionInDB(DescriptionString desstr,String fname) throws EUserException{
		 removeVentilationDescriptionInDB(desstr.getName(),fname);
		 addVentilationDescriptionToDB(desstr,fname);
	 }
	 
	 /**
	  * Check if ventil description exists in db
	  * @param name
	  * @return
	  * @throws EUserException
	  */
	 public static boolean checkVentilationDescriptionNameExistsInDB(String name) throws EUserException{
		return checkVentilationDescriptionNameExistsInDB(name, null);
	 }
	 
	 /**
	  * Check if ventil description exists in db
	  * @param name
	  * @param fname
	  * @return
	  * @throws EUserException
	  */
	 private static boolean checkVentilationDescriptionNameExistsInDB(String name,String fname)throws EUserException{
			
		// Loads the whole table and tests names with exact equals.
		List<DescriptionString> descriptions= getVentilationDescriptionLst(fname);
			
		for(DescriptionString desc:descriptions){
			if(desc.getName().equals(name)){
				return true;
			}
		}
		return false;
	 }

	 /**
	  * Check Description is user defined in DB
	  */
	 public static boolean checkVentilationDescriptionNameIsUserDefined(String name) throws EUserException{
		return checkVentilationDescriptionNameIsUserDefined(name,null);
	 }
	 /*
	  * Check Description is user defined in DB
	  */
	 private static boolean checkVentilationDescriptionNameIsUserDefined(String name,String fname)throws EUserException{
		 // The first row with a matching name decides the result.
		 List<DescriptionString> descriptions= getVentilationDescriptionLst(fname);
		 for(DescriptionString element:descriptions){
			 if(element.getName().equals(name)){
				return element.getUserDefined();
			 }
		 }
		// A name not found in the table is reported as user-defined.
		return true;
	 }
}
