/*
 * Stores usage profiles in three linked tables and rebuilds them as UsageProfile objects: a
 * profile row, its period rows (linked by idProfile), and each period's day rows (linked by
 * idPeriod) holding 24 hourly values. Each public method opens its own connection through
 * BaseDBase, creates any missing table, and then works with auto-commit off. Writes commit once at
 * the end, so all inserts or all deletes of a profile become visible together. Every failure is
 * reported through Globals.coreWorker.sendCrashError and rethrown as an EUserException that
 * carries only the message.
 */
package net.dalranor.mbdata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.calc.recs.den.WeekDayEn;
import net.dalranor.utils.EUserException;

/**
 * Only static members and no mutable state; the three table-name constants are the sole shared
 * data.
 */
public class ProfileDBase {
	
	 //----------------------------------------------------------------------------------------------------
	 //	----------------------- Profile DB
	 //----------------------------------------------------------------------------------------------------
	
	 private static final String profileDBName="UPROFILE";
	 /**
	  * The schema declares no foreign keys, so the links between these tables exist only in the
	  * idProfile and idPeriod values written and followed by this class.
	  */
	 private static final String periodDBName="UPERIOD";
	 private static final String dayDBName="UDAY";
	
	 /**
	  * Every CREATE uses IF NOT EXISTS, so running this when only one table is missing creates
	  * that one and leaves tables that already exist with their rows untouched.
	  */
	 private static void createDefaultDBs(Connection c)throws EUserException {
		
		Statement stmt = null;
		try {
			stmt = c.createStatement();
			
			//Cria Profile DB
			String sql = "CREATE  TABLE IF NOT EXISTS "+profileDBName+" ("+
					     "idTable    INTEGER PRIMARY KEY AUTOINCREMENT,"+
					     "name       TEXT,"+
					     "fraction_name TEXT,"+
					     "description     TEXT"
			    		 +");";
			stmt.executeUpdate(sql);
			
			//Cria Period DB
			sql = "CREATE  TABLE IF NOT EXISTS "+periodDBName+" ("+
				     "idTable    INTEGER PRIMARY KEY AUTOINCREMENT,"+
				     "name       TEXT,"+
				     "idProfile       INTEGER,"+
				     "is_default       BOOLEAN  DEFAULT ( 0 ),"+				     
				     "day_start   INTEGER( 1 ),"+
				     "month_start INTEGER( 1 ),"+
				     "day_end     INTEGER( 1 ),"+
				     "month_end   INTEGER( 1 )"
		    		+");";
		
			stmt.executeUpdate(sql);
			
			//Cria DAY Usage DB
			sql = "CREATE  TABLE IF NOT EXISTS "+dayDBName+" ("+
				     "idTable    INTEGER PRIMARY KEY AUTOINCREMENT,"+
				     "idPeriod INTEGER,"+
				     "weekday  INTEGER( 1 ),"+
				     "h1       REAL,"+
				     "h2       REAL,"+
				     "h3       REAL,"+
				     "h4       REAL,"+
				     "h5       REAL,"+
				     "h6       REAL,"+
				     "h7       REAL,"+
				     "h8       REAL,"+
				     "h9       REAL,"+
				     "h10      REAL,"+
				     "h11      REAL,"+
				     "h12      REAL,"+
				     "h13      REAL,"+
				     "h14      REAL,"+
				     "h15      REAL,"+
				     "h16      REAL,"+
				     "h17      REAL,"+
				     "h18      REAL,"+
				     "h19      REAL,"+
				     "h20      REAL,"+
				     "h21      REAL,"+
				     "h22      REAL,"+
				     "h23      REAL,"+
				     "h24      REAL" 
			    	+");";
			// Columns h1..h24 hold hourUsage[0]..hourUsage[23] of a DayUsage.
			stmt.executeUpdate(sql);
			
			stmt.close();
		} catch ( Exception e ) {
		     // Any SQL failure is reported, then wrapped so callers only deal with EUserException.
		     Globals.coreWorker.sendCrashError(e,true);
		     throw new EUserException(e.getMessage());
		}
		
	 }
	 
	 /**
	  * Remove profile usage in DB
	  * @param name
	  * @param fname
	  * @throws EUserException
	  */
	 public static void removeProfileInDB(String name,String fname)throws EUserException {
		
		// Deletes children before parents: first the day rows of every period of the profile, then
		// those periods, then the profile row. All of it commits together at the end.
		Connection c = BaseDBase.createDefaultConnection(fname, false);
		 // Each check calls createDefaultDBs, which creates all three tables, so the later checks
		 // normally find their tables already present.
		 if(!BaseDBase.tableExists(profileDBName, c)) {
			 createDefaultDBs(c);
		 }
		 if(!BaseDBase.tableExists(periodDBName, c)) {
			 createDefaultDBs(c);
		 }
		 if(!BaseDBase.tableExists(dayDBName, c)) {
			 createDefaultDBs(c);
		 }
		 try {
			 // Auto-commit is off so the three kinds of DELETE take effect in the single commit
			 // below. The catch path closes the connection without calling commit.
			 c.setAutoCommit(false);
			 
			 Statement stmt = null;
			 Statement stmt2 = null;
			 Statement stmt3 = null;
			
			 // Stays -1 when no profile has this name, and the later SELECT and DELETEs then
			 // filter on -1.
			 int profile_id=-1;
			 
			 stmt = c.createStatement();
			 stmt2 = c.createStatement();
			 
			 //get profile id
			 String sql = "SELECT * FROM "+profileDBName +" WHERE name = '"+BaseDBase.parseStr(name)+"';";
			 ResultSet rs =  stmt.executeQuery(sql );
			 
		     // If several profiles share the name, the loop keeps the id of the last row returned,
		     // so only that profile's tree is removed.
		     while ( rs.next() ) {
		    	 profile_id=rs.getInt("idTable");
		     }
		     //end get profile id
		     
		     //remove day usage
		     sql = "SELECT * FROM "+periodDBName +" WHERE idProfile="+profile_id+";" ;
		     // A second Statement is used so rs stays open. In JDBC, re-executing a Statement
		     // closes its current ResultSet.
		     ResultSet rs2 =  stmt2.executeQuery(sql );
		     
		     // The deletes run on stmt3 while rs2 is still being iterated on stmt2, which keeps
		     // rs2 open.
		     stmt3 = c.createStatement();
			 while ( rs2.next() ) {
				 
			    	 int period_id=rs2.getInt("idTable");
			    	 
			    	 //Remove day
					 String sql2 = "DELETE FROM "+dayDBName+" WHERE idPeriod ="+period_id+";";
					 stmt3.executeUpdate(sql2);
					 //End Remove day
			     
			 }
			 stmt3.close();
			 rs2.close();
			 //end remove day usage
			 
			 //remove period and profile
		     String sql3 = "DELETE FROM "+periodDBName+" WHERE idProfile="+profile_id+";";
		     // stmt2 can be reused here because rs2 has already been read and closed.
		     stmt2.executeUpdate(sql3);
		     
		     sql = "DELETE FROM "+profileDBName+" WHERE idTable="+profile_id+";";
		     stmt.executeUpdate(sql);
		     //end remove period and profile
		     
		     stmt2.close();
		     rs.close();
		     stmt.close();
		     c.commit();
		     c.close();
		}catch ( Exception e ) {
			try{
				// If closing fails, that error is reported and thrown in place of the original
				// one.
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
	  * to Add profile to DB
	  * @param profile usage profile
	  * @param fractionName optional fraction
	  * @param fname
	  */
	 public static void addProfileToDB(UsageProfile profile,String fractionName,String fname)throws EUserException {
		 
		 // Inserts the profile row, reads its generated key, inserts each period with that key,
		 // then inserts each period's day rows with the period's key. Everything is committed in
		 // one transaction.
		 Connection c = BaseDBase.createDefaultConnection(fname, false);

		 if(!BaseDBase.tableExists(profileDBName, c)) {
			 createDefaultDBs(c);
		 }
		 if(!BaseDBase.tableExists(periodDBName, c)) {
			 createDefaultDBs(c);
		 }
		 if(!BaseDBase.tableExists(dayDBName, c)) {
			 createDefaultDBs(c);
		 }
		 
		 Statement stmt = null;
		 // A null fraction is stored as an empty string. getProfileLst with "" then matches it
		 // through LIKE '', while passing null to getProfileLst returns every profile.
		 if(fractionName==null) fractionName="";
		 
		 try {
			 
			 c.setAutoCommit(false);
			 stmt = c.createStatement();
			 
			 String sql = "INSERT INTO "+profileDBName+"(name, fraction_name) VALUES ('"+BaseDBase.parseStr(profile.profileName)+"','"+BaseDBase.parseStr(fractionName)+"');";
			 stmt.executeUpdate(sql);
			 
			 //Get new profile ID
			 int id=0;
			 // The key of the row just inserted becomes idProfile for the periods. If no key comes
			 // back, the exception aborts the method before commit.
			 ResultSet generatedKeys = stmt.getGeneratedKeys();
			 if ( generatedKeys.next() ) {
	                id = generatedKeys.getInt(1);
		       }else{
		            throw new EUserException("Erro ao criar o perfil, não foi retornado id.");
		       }
			 
			 for(int i=0;i<profile.usagePeriodLst.size();i++){
				 
				 UsageProfile.UsagePeriod period=profile.usagePeriodLst.get(i);
				 
				 // Day and month values are written exactly as held in the period, without range
				 // checks. The default flag goes through BaseDBase.fromBoolean and is read back
				 // with getBoolean.
				 sql = "INSERT INTO "+periodDBName+"(name,idProfile, is_default, day_start, month_start, day_end, month_end) VALUES ('"+
						BaseDBase.parseStr(period.usagePeriodName)+"',"
						+id+","
						+BaseDBase.fromBoolean(period.isDefaultPeriod)+","
						+period.dayStart+","
						+period.monthStart+","
						+period.dayEnd+","
						+period.monthEnd+");";
				 
				 stmt.executeUpdate(sql);
				 //Get new ID
				 int idPer=0;
				 // generatedKeys is replaced after each period insert, so idPer always refers to
				 // the period inserted in this iteration.
				 generatedKeys = stmt.getGeneratedKeys();
				 if ( generatedKeys.next() ) {
		                 idPer = generatedKeys.getInt(1);
				 }else{
					 throw new EUserException("Erro ao criar o periodo, não foi retornado id.");
				 }
				 for(int j=0; j<period.dayUsageLst.size();j++){
					 UsageProfile.DayUsage dusage=period.dayUsageLst.get(j);
					 // hourUsage index i goes into column h(i+1); for example, hourUsage[0] is
					 // stored as h1 and hourUsage[23] as h24. The weekday is stored as
					 // WeekDayEn.toValue() and decoded with fromValue when read.
					 sql = "INSERT INTO "+dayDBName+"(weekday,idPeriod, h1, h2, h3, h4, h5, h6, h7, h8, h9, h10, h11, h12, h13, h14, h15, h16, h17, h18, h19, h20, h21, h22, h23, h24) VALUES ("
							 +dusage.weekDay.toValue()+","
							 +idPer+","
							 +dusage.hourUsage[0]+","
							 +dusage.hourUsage[1]+","
							 +dusage.hourUsage[2]+","
							 +dusage.hourUsage[3]+","
						     +dusage.hourUsage[4]+","
							 +dusage.hourUsage[5]+","
							 +dusage.hourUsage[6]+","
							 +dusage.hourUsage[7]+","
							 +dusage.hourUsage[8]+","
							 +dusage.hourUsage[9]+","
							 +dusage.hourUsage[10]+","
							 +dusage.hourUsage[11]+","
							 +dusage.hourUsage[12]+","
							 +dusage.hourUsage[13]+","
							 +dusage.hourUsage[14]+","
							 +dusage.hourUsage[15]+","
							 +dusage.hourUsage[16]+","
							 +dusage.hourUsage[17]+","
							 +dusage.hourUsage[18]+","
							 +dusage.hourUsage[19]+","
							 +dusage.hourUsage[20]+","
							 +dusage.hourUsage[21]+","
							 +dusage.hourUsage[22]+","
							 +dusage.hourUsage[23]+");";
		         	stmt.executeUpdate(sql);
				 }
			 }
			 
			 stmt.close();
		     // Only reached after every insert succeeded, so a partially written profile is never
		     // committed.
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
	  * Rebuilds the object tree with nested queries: one over profiles, one per profile for its
	  * periods, and one per period for its days. A null fractionName returns all profiles.
	  * Otherwise fraction_name is matched with LIKE, so % and _ in the argument act as wildcards.
	  * With no rows, the result is an empty list.
	  */
	 public static List<UsageProfile> getProfileLst(String fractionName,String fname)throws EUserException {
		 List<UsageProfile> sList = new ArrayList<UsageProfile>();
		 Connection c = BaseDBase.createDefaultConnection(fname, true);
		 
		 try{
			 if(!BaseDBase.tableExists(profileDBName, c)) {
				 createDefaultDBs(c);
			 }
			 if(!BaseDBase.tableExists(periodDBName, c)) {
				 createDefaultDBs(c);
			 }
			 if(!BaseDBase.tableExists(dayDBName, c)) {
				 createDefaultDBs(c);
			 }
			 Statement stmt = null;
			 Statement stmt2 = null;
			 Statement stmt3 = null;
			 
			 
			 // Auto-commit is switched off only after the table checks, so any tables created
			 // above are not part of this transaction.
			 c.setAutoCommit(false);
			 stmt = c.createStatement();
			 
			 String sql="SELECT * FROM "+profileDBName +";";
			 if(fractionName!=null){
				 sql="SELECT * FROM "+profileDBName +" WHERE fraction_name LIKE '"+BaseDBase.parseStr(fractionName)+"';";
			 }
			 
			 ResultSet rs =  stmt.executeQuery(sql );
		     while ( rs.next() ) {
		    	 UsageProfile profile= new UsageProfile();
		    	 profile.profileName=rs.getString("name");
		    	 
		    	 int id=rs.getInt("idTable");
		    	 
		    	 //Abre Periodos
		    	 stmt2 = c.createStatement();
		    	 ResultSet rs2= stmt2.executeQuery("SELECT * FROM "+periodDBName +" WHERE idProfile="+id+";");
		    	 while ( rs2.next() ) {
			    	 // UsagePeriod and DayUsage are inner classes, so they are created through the
			    	 // owning profile instance.
			    	 UsageProfile.UsagePeriod period= profile.new UsagePeriod();
			    	 period.usagePeriodName=rs2.getString("name");
			    	 // is_default was written via fromBoolean. A NULL column reads as false under
			    	 // JDBC getBoolean.
			    	 period.isDefaultPeriod=rs2.getBoolean("is_default");
			    	 period.dayStart=rs2.getInt("day_start");
			    	 period.monthStart=rs2.getInt("month_start");
			    	 period.dayEnd=rs2.getInt("day_end");
			    	 period.monthEnd=rs2.getInt("month_end");
			    	 
			    	 int id2=rs2.getInt("idTable");
			    	 
			    	 //Abre Usage days
			    	 stmt3 = c.createStatement(); 
			    	 ResultSet rs3= stmt3.executeQuery("SELECT * FROM "+dayDBName +" WHERE idPeriod="+id2+";");
			    	 while ( rs3.next() ) {
			    		 UsageProfile.DayUsage dayusage=profile.new DayUsage();
			    		 // When fromValue gives null for a stored number, weekDay keeps whatever
			    		 // value DayUsage already holds.
			    		 WeekDayEn wday= WeekDayEn.fromValue(rs3.getInt("weekday"));
			    		 if(wday!=null) dayusage.weekDay=wday;
			    		 
			    		 // Mirrors the insert mapping: column h1 goes to index 0 and h24 to index
			    		 // 23. JDBC getDouble returns 0.0 for SQL NULL.
			    		 dayusage.hourUsage[0]=rs3.getDouble("h1");
			    		 dayusage.hourUsage[1]=rs3.getDouble("h2");
			    		 dayusage.hourUsage[2]=rs3.getDouble("h3");
			    		 dayusage.hourUsage[3]=rs3.getDouble("h4");
			    		 dayusage.hourUsage[4]=rs3.getDouble("h5");
			    		 dayusage.hourUsage[5]=rs3.getDouble("h6");
			    		 dayusage.hourUsage[6]=rs3.getDouble("h7");
			    		 dayusage.hourUsage[7]=rs3.getDouble("h8");
			    		 dayusage.hourUsage[8]=rs3.getDouble("h9");
			    		 dayusage.hourUsage[9]=rs3.getDouble("h10");
			    		 dayusage.hourUsage[10]=rs3.getDouble("h11");
			    		 dayusage.hourUsage[11]=rs3.getDouble("h12");
			    		 dayusage.hourUsage[12]=rs3.getDouble("h13");
			    		 dayusage.hourUsage[13]=rs3.getDouble("h14");
			    		 dayusage.hourUsage[14]=rs3.getDouble("h15");
			    		 dayusage.hourUsage[15]=rs3.getDouble("h16");
			    		 dayusage.hourUsage[16]=rs3.getDouble("h17");
			    		 dayusage.hourUsage[17]=rs3.getDouble("h18");
			    		 dayusage.hourUsage[18]=rs3.getDouble("h19");
			    		 dayusage.hourUsage[19]=rs3.getDouble("h20");
			    		 dayusage.hourUsage[20]=rs3.getDouble("h21");
			    		 dayusage.hourUsage[21]=rs3.getDouble("h22");
			    		 dayusage.hourUsage[22]=rs3.getDouble("h23");
			    		 dayusage.hourUsage[23]=rs3.getDouble("h24");
			    		 
			    		 period.dayUsageLst.add(dayusage);
			    	 }
			    	 rs3.close();
			    	 stmt3.close();
			    	 //end of getting usage days
			    	 
			    	 profile.usagePeriodLst.add(period);
		    	 }
		    	 rs2.close();
		    	 stmt2.close();
		    	 //end of getting period
		    	 
		    	 sList.add(profile);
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
		 
}
