package net.dalranor.mcore;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.ProfileDBase;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.calc.recs.den.WeekDayEn;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Each updateTo_* method opens its own connection with auto-commit off and commits once, so the
 * statements in one method land together. Any exception is printed, reported via sendCrashError
 * and swallowed, so a caller cannot tell a failed update from a successful one.
 */
public class DBaseUpdater implements IRunnableWithProgress{

	public void updateTo_1_6_7() {
		try {
			// With no PROGRAM_PATH preference the default is the empty string, so dbaseName
			// becomes the relative path "/dbase/clima.db".
			String base_dir = (String) Globals.pref.getStringPreference("PROGRAM_PATH", "");
			String dbaseName = base_dir+"/dbase/clima.db";
			Connection destC = BaseDBase.createDefaultConnection(dbaseName, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			
			String sql;
			
			int zi_idTable = 29;
						
			int zi_newva = 126;
			
			int zv_newva = 126;
			
			// Sets both Zi_ref and Zv_ref of NUTSIII row idTable=29 to 126.
			sql = "UPDATE "+"NUTSIII"+
							" SET "+"Zi_ref="+zi_newva+", Zv_ref="+zv_newva+
							" WHERE "+"idTable="+zi_idTable+";"
							;
						destStmt.executeUpdate(sql);
			
			destStmt.close();
			destC.commit();
			
			// The three office profiles here repeat, value for value, the ones written by
			// updateTo_1_5_0, so running this method again rewrites the same data.
			UsageProfile uprof = new UsageProfile();
			uprof.profileName = "Escritório Ocupação (por defeito - RECS)";
			UsageProfile.UsagePeriod defp = uprof.new UsagePeriod();
			uprof.usagePeriodLst.add(defp);
			
			UsageProfile.DayUsage nUsage = uprof.new DayUsage();
			// Twenty-four values, one per hour starting at index 0. This DayUsage sets no weekDay,
			// while the next one is marked WEEKEND.
			nUsage.hourUsage=new double[]{0.0,0.0,0.0,0.0,0.0,0.0,10.0,20.0,50.0,90.0,100.0,100.0,50.0,70.0,90.0,100.0,80.0,50.0,20.0,10.0,0.0,0.0,0.0,0.0};
			defp.dayUsageLst.add(nUsage);
			nUsage = uprof.new DayUsage();
			nUsage.weekDay = WeekDayEn.WEEKEND;
			nUsage.hourUsage=new double[]{0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0};
			defp.dayUsageLst.add(nUsage);
			
			// Removing by name before adding keeps a single profile with this name, so rerunning
			// the update does not create duplicates.
			ProfileDBase.removeProfileInDB(uprof.profileName, null);
			ProfileDBase.addProfileToDB(uprof, null, null);
			
			
			uprof = new UsageProfile();
			uprof.profileName = "Escritório Iluminação (por defeito - RECS)";
			defp = uprof.new UsagePeriod();
			uprof.usagePeriodLst.add(defp);
			
			nUsage = uprof.new DayUsage();
			nUsage.hourUsage=new double[]{5.0,5.0,5.0,5.0,5.0,5.0,10.0,30.0,75.0,85.0,100.0,100.0,50.0,85.0,90.0,100.0,80.0,50.0,20.0,10.0,0.0,0.0,0.0,0.0};
			defp.dayUsageLst.add(nUsage);
			nUsage = uprof.new DayUsage();
			nUsage.weekDay = WeekDayEn.WEEKEND;
			nUsage.hourUsage=new double[]{5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0};
			defp.dayUsageLst.add(nUsage);
			
			ProfileDBase.removeProfileInDB(uprof.profileName, null);
			ProfileDBase.addProfileToDB(uprof, null, null);
			
			
			uprof = new UsageProfile();
			uprof.profileName = "Escritório Equipamento (por defeito - RECS)";
			defp = uprof.new UsagePeriod();
			uprof.usagePeriodLst.add(defp);
			
			nUsage = uprof.new DayUsage();
			nUsage.hourUsage=new double[]{15.0,15.0,15.0,15.0,15.0,15.0,30.0,70.0,85.0,95.0,100.0,95.0,70.0,70.0,95.0,100.0,90.0,70.0,45.0,25.0,15.0,15.0,15.0,15.0};
			defp.dayUsageLst.add(nUsage);
			nUsage = uprof.new DayUsage();
			nUsage.weekDay = WeekDayEn.WEEKEND;
			nUsage.hourUsage=new double[]{15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0};
			defp.dayUsageLst.add(nUsage);
			
			ProfileDBase.removeProfileInDB(uprof.profileName, null);
			ProfileDBase.addProfileToDB(uprof, null, null);
			
		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e,true);
		}
	}
	
	public void updateTo_1_6_0() {
		try {
			// Passing null makes createDefaultConnection pick the database, unlike the methods
			// that build the clima.db path themselves.
			Connection destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			// Only rows with groups=15 get frame 'FR7'. Running the same statement again gives the
			// same result.
			String sql = "UPDATE WINSOL_MASTER SET frame='FR7' WHERE groups=15;";
			destStmt.executeUpdate(sql);
			destStmt.close();
			destC.commit();

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e,true);
		}
	}
	
	
	public void updateTo_1_5_10() {
		try {
			Connection destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			String sql = "UPDATE WINSOL_MASTER SET frame='FR4' WHERE groups=21;";
			destStmt.executeUpdate(sql);
			destStmt.close();
			destC.commit();

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e,true);
		}
	}
	
	/**
	 * Writes the shop (Loja) and office (Escritório) default profiles. Shop profiles mark their
	 * second day as DOMINGO, while office profiles mark it as WEEKEND.
	 */
	private void updateTo_1_5_0() {
		try {
			UsageProfile uprof = new UsageProfile();
			uprof.profileName = "Loja Ocupação (por defeito - RECS)";
			UsageProfile.UsagePeriod defp = uprof.new UsagePeriod();
			uprof.usagePeriodLst.add(defp);
			
			UsageProfile.DayUsage nUsage = uprof.new DayUsage();
			// Twenty-four hourly values. Hours 12 and 13 drop to 40 between the 90-valued blocks.
			nUsage.hourUsage=new double[]{0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,30.0,90.0,90.0,90.0,40.0,40.0,90.0,90.0,90.0,95.0,100.0,15.0,0.0,0.0,0.0,0.0};
			defp.dayUsageLst.add(nUsage);
			nUsage = uprof.new DayUsage();
			nUsage.weekDay = WeekDayEn.DOMINGO;
			nUsage.hourUsage=new double[]{0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0};
			defp.dayUsageLst.add(nUsage);
			
			ProfileDBase.removeProfileInDB(uprof.profileName, null);
			ProfileDBase.addProfileToDB(uprof, null, null);
			
			
			uprof = new UsageProfile();
			uprof.profileName = "Loja Iluminação (por defeito - RECS)";
			defp = uprof.new UsagePeriod();
			uprof.usagePeriodLst.add(defp);
			
			nUsage = uprof.new DayUsage();
			nUsage.hourUsage=new double[]{5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,25.0,100.0,100.0,100.0,50.0,50.0,95.0,100.0,100.0,100.0,100.0,30.0,5.0,5.0,5.0,5.0};
			defp.dayUsageLst.add(nUsage);
			nUsage = uprof.new DayUsage();
			nUsage.weekDay = WeekDayEn.DOMINGO;
			nUsage.hourUsage=new double[]{5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0};
			defp.dayUsageLst.add(nUsage);
			
			ProfileDBase.removeProfileInDB(uprof.profileName, null);
			ProfileDBase.addProfileToDB(uprof, null, null);
			
			
			uprof = new UsageProfile();
			uprof.profileName = "Loja Equipamento (por defeito - RECS)";
			defp = uprof.new UsagePeriod();
			uprof.usagePeriodLst.add(defp);
			
			nUsage = uprof.new DayUsage();
			nUsage.hourUsage=new double[]{5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,50.0,100.0,90.0,90.0,45.0,45.0,90.0,90.0,90.0,90.0,90.0,5.0,5.0,5.0,5.0,5.0};
			defp.dayUsageLst.add(nUsage);
			nUsage = uprof.new DayUsage();
			nUsage.weekDay = WeekDayEn.DOMINGO;
			nUsage.hourUsage=new double[]{5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0};
			defp.dayUsageLst.add(nUsage);
			
			ProfileDBase.removeProfileInDB(uprof.profileName, null);
			ProfileDBase.addProfileToDB(uprof, null, null);
			
			
			
			uprof = new UsageProfile();
			uprof.profileName = "Escritório Ocupação (por defeito - RECS)";
			defp = uprof.new UsagePeriod();
			uprof.usagePeriodLst.add(defp);
			
			nUsage = uprof.new DayUsage();
			nUsage.hourUsage=new double[]{0.0,0.0,0.0,0.0,0.0,0.0,10.0,20.0,50.0,90.0,100.0,100.0,50.0,70.0,90.0,100.0,80.0,50.0,20.0,10.0,0.0,0.0,0.0,0.0};
			defp.dayUsageLst.add(nUsage);
			nUsage = uprof.new DayUsage();
			nUsage.weekDay = WeekDayEn.WEEKEND;
			nUsage.hourUsage=new double[]{0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0};
			defp.dayUsageLst.add(nUsage);
			
			ProfileDBase.removeProfileInDB(uprof.profileName, null);
			ProfileDBase.addProfileToDB(uprof, null, null);
			
			
			uprof = new UsageProfile();
			uprof.profileName = "Escritório Iluminação (por defeito - RECS)";
			defp = uprof.new UsagePeriod();
			uprof.usagePeriodLst.add(defp);
			
			nUsage = uprof.new DayUsage();
			nUsage.hourUsage=new double[]{5.0,5.0,5.0,5.0,5.0,5.0,10.0,30.0,75.0,85.0,100.0,100.0,50.0,85.0,90.0,100.0,80.0,50.0,20.0,10.0,0.0,0.0,0.0,0.0};
			defp.dayUsageLst.add(nUsage);
			nUsage = uprof.new DayUsage();
			nUsage.weekDay = WeekDayEn.WEEKEND;
			nUsage.hourUsage=new double[]{5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0,5.0};
			defp.dayUsageLst.add(nUsage);
			
			ProfileDBase.removeProfileInDB(uprof.profileName, null);
			ProfileDBase.addProfileToDB(uprof, null, null);
			
			
			uprof = new UsageProfile();
			uprof.profileName = "Escritório Equipamento (por defeito - RECS)";
			defp = uprof.new UsagePeriod();
			uprof.usagePeriodLst.add(defp);
			
			nUsage = uprof.new DayUsage();
			nUsage.hourUsage=new double[]{15.0,15.0,15.0,15.0,15.0,15.0,30.0,70.0,85.0,95.0,100.0,95.0,70.0,70.0,95.0,100.0,90.0,70.0,45.0,25.0,15.0,15.0,15.0,15.0};
			defp.dayUsageLst.add(nUsage);
			nUsage = uprof.new DayUsage();
			nUsage.weekDay = WeekDayEn.WEEKEND;
			nUsage.hourUsage=new double[]{15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0,15.0};
			defp.dayUsageLst.add(nUsage);
			
			ProfileDBase.removeProfileInDB(uprof.profileName, null);
			ProfileDBase.addProfileToDB(uprof, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e,true);
		}
	}
	
	
	/**
	 * Only inspects the Madeira row of NUTSIII and reapplies updateTo_1_4_5 if M_a shows that
	 * update was not stored. The sendMessage flag only changes which messages are sent.
	 */
	public void updateTo_1_4_12(boolean sendMessage) {
		try {
			String base_dir = (String) Globals.pref.getStringPreference("PROGRAM_PATH", "");
			String dbaseName = base_dir+"/dbase/clima.db";
			Connection destC = BaseDBase.createDefaultConnection(dbaseName, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			
			String sql = "SELECT * FROM "+"NUTSIII"+" WHERE name LIKE 'R.A. Madeira';";
			ResultSet rs = destStmt.executeQuery(sql);
			boolean reupdate = false;
			
			// Only rows whose M_a is not 3 set reupdate. If no row matches the name, nothing is
			// logged and updateTo_1_4_5 is not called.
			while(rs.next()){
				int ma = rs.getInt("M_a");
				// M_a equal to 3 is the value updateTo_1_4_5 writes, so seeing it means that
				// update already reached this database.
				if(ma==3) {
					if(sendMessage) {
						Globals.coreWorker.sendCrashMessage("UPDATE TO 1.4.12 > clima of madeira was updated");
					}
				}else {
					if(sendMessage) {
						Globals.coreWorker.sendCrashMessage("UPDATE TO 1.4.12 > clima of madeira was 'NOT' updated (was >"+ma+" in "+dbaseName+")");
					}else {
						Globals.coreWorker.sendCrashMessage("UPDATE TO 1.4.12 > clima of madeira was 'NOT' updated - (was >"+ma+")Found running normal, not update -");
					}
					reupdate = true;
				}
			}
			
			destStmt.close();
			destC.commit();
			
			
			// The fix runs only after this connection is committed and its statement closed,
			// because updateTo_1_4_5 opens its own connection to the same clima.db file.
			if(reupdate) {
				updateTo_1_4_5();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e,true);
		}
	}
	
	private void updateTo_1_4_5() {
		try {
			String base_dir = (String) Globals.pref.getStringPreference("PROGRAM_PATH", "");
			String dbaseName = base_dir+"/dbase/clima.db";
			Connection destC = BaseDBase.createDefaultConnection(dbaseName, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			
			String sql;
			
			int zi_idTable = 30;
			
			int zi_newva = 818;
			
			// Row idTable=30 gets both M_a=3 and GD_ref=818. The second statement below gives row
			// 29 only M_a=3.
			sql = "UPDATE "+"NUTSIII"+" SET M_a=3, GD_ref="+zi_newva+" WHERE "+"idTable="+zi_idTable+";";
			
			destStmt.executeUpdate(sql);
			
			zi_idTable = 29;
			sql = "UPDATE NUTSIII SET M_a=3 WHERE idTable="+zi_idTable+";";
			destStmt.executeUpdate(sql);
			
			
			destStmt.close();
			destC.commit();
			
			
		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e,true);
		}
	}
	
	private void updateTo_1_3_3() {
		try {
			Connection destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			
			// Four separate UPDATEs give rows 419 to 422 the soltype values 1, 7, 5 and 4. They
			// are committed together at the end.
			String sql = "UPDATE SURRSOL_MASTER SET soltype=1 WHERE idTable=419;";
			destStmt.executeUpdate(sql);
			
			sql = "UPDATE SURRSOL_MASTER SET soltype=7 WHERE idTable=420;";
			destStmt.executeUpdate(sql);
			
			sql = "UPDATE SURRSOL_MASTER SET soltype=5 WHERE idTable=421;";
			destStmt.executeUpdate(sql);
			
			sql = "UPDATE SURRSOL_MASTER SET soltype=4 WHERE idTable=422;";
			destStmt.executeUpdate(sql);
			
			destStmt.close();
			destC.commit();
		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e,true);
		}
	}
	
	private void updateTo_1_3_2() {
		try {
			// This update targets the database named by DataTypesDBase.getDbaseName(null) rather
			// than the default connection.
			Connection destC = BaseDBase.createDefaultConnection(DataTypesDBase.getDbaseName(null), false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			String sql = "UPDATE TECHNICSYSTEM SET adeneValue=5 WHERE idTable=13;";
			destStmt.executeUpdate(sql);
			
			destStmt.close();
			destC.commit();

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e,true);
		}
	}
	
	private void updateTo_1_3_1() {
		try {
			Connection destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			
			String sql = "SELECT * FROM TECHNIC_SYSTEMS_DESCRIPTION WHERE idTable=11;";
			ResultSet rs = destStmt.executeQuery(sql);
			
			// The UPDATE runs on the same Statement that produced rs. In JDBC, executing another
			// statement on it closes the open ResultSet, so the next rs.next() may fail after the
			// first row.
			while(rs.next()){
				String desc;
				// Retrieve by column name
				desc = rs.getString("str");
				
				// Moves the closing parenthesis so that ")*100" becomes "*100)". Running this a
				// second time finds no ")*100" left, so repeating the update leaves the text
				// unchanged.
				desc = desc.replace(")*100", "*100)");
				
				// Single quotes are doubled because desc is spliced into a quoted SQL literal.
				// Without this, a quote inside the text would end the literal early and break the
				// UPDATE.
				desc = desc.replace("'", "''");
				sql = "UPDATE TECHNIC_SYSTEMS_DESCRIPTION SET str='"+desc+"' WHERE idTable=11;";
				destStmt.executeUpdate(sql);
			}
			
			destStmt.close();
			destC.commit();
			// rs is closed after its Statement, which already closes the ResultSet, so this call
			// has nothing left to release.
			rs.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e,true);
		}
	}
	
}
