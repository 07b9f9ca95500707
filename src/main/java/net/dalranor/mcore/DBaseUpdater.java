package net.dalranor.mcore;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mproj.envelope.Shading;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Runs, inside a progress dialog, the version steps whose public flags the caller set to true
 * before calling run.
 */
@SuppressWarnings("deprecation")
public class DBaseUpdater implements IRunnableWithProgress {
	//update booleans
	public boolean update_1_0_1 = false;
	/**
	 * Each flag defaults to false, so a new instance does nothing unless the caller turns steps
	 * on.
	 */
	public boolean update_1_0_2 = false;
	public boolean update_1_0_3 = false;
	public boolean update_1_0_5 = false;
	public boolean update_1_0_9 = false;
	public boolean update_1_0_11 = false;
	public boolean update_1_0_12 = false;
	public boolean update_1_0_13 = false;
	public boolean update_1_1 = false;
	public boolean update_1_1_6 = false;
	public boolean update_1_1_8 = false;
	public boolean update_1_1_10 = false;
	public boolean update_1_2_0 = false;
	public boolean update_1_2_4 = false;
	public boolean update_1_3_1 = false;
	public boolean update_1_3_2 = false;
	public boolean update_1_3_3 = false;
	public boolean update_1_4_5 = false;
	public boolean update_1_5_0 = false;
	public boolean update_1_5_10 = false;
	public boolean update_1_6_0 = false;
	public boolean update_1_6_7 = false;
	
	/**
	 * Update the database
	 * to version 1.
	 */
	private static void updateDBVersion_1() {
		try {
			//connect to database
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			// With auto-commit off, the ALTERs and the user_version change only take effect
			// together at the commit below.
			destC.setAutoCommit(false);

			//create new statement
			Statement stmt = destC.createStatement();
			
			//update FRAME_MASTER table
			String sql = "ALTER TABLE FRAME_MASTER ADD COLUMN uf REAL DEFAULT ( -1 );";
			// SQLite rejects ADD COLUMN for a column that already exists, so running this step
			// twice throws and goes to the catch.
			stmt.executeUpdate(sql);
			
			//update GLASS_MASTER table
			sql = "ALTER TABLE GLASS_MASTER ADD COLUMN glassJunction INTEGER DEFAULT(1);";
			stmt.executeUpdate(sql);
			sql = "ALTER TABLE GLASS_MASTER ADD COLUMN junctionPsi REAL DEFAULT(0.06);";
			stmt.executeUpdate(sql);
			sql = "ALTER TABLE GLASS_MASTER ADD COLUMN lowEmiss TINYINT(1) DEFAULT(0);";
			stmt.executeUpdate(sql);
			
			//update WINSOL_MASTER table
			sql = "ALTER TABLE WINSOL_MASTER ADD COLUMN iso10077_1 TINYINT(1) DEFAULT(0);";
			stmt.executeUpdate(sql);
			
			//update SHADING_MASTER table
			sql = "ALTER TABLE SHADING_MASTER ADD COLUMN rsh REAL DEFAULT(0);";
			stmt.executeUpdate(sql);
			sql = "ALTER TABLE SHADING_MASTER ADD COLUMN shutterType INTEGER DEFAULT(2);";
			stmt.executeUpdate(sql);
			
			//update user_version
			sql = "PRAGMA user_version = 1";
			stmt.executeUpdate(sql);
			
			//close statement
			stmt.close();
			// This commit and close come before the shading loop, which works through WindowsDBase
			// with null arguments rather than destC. If the loop or the second phase then fails,
			// the database already reports version 1.
			destC.commit();
			destC.close();
			
			//define some codes of new shutter
			List<Shading> shadingLst = WindowsDBase.getShadingLst(null);
			for(Shading shading: shadingLst) {
				if(shading.getId().equals("P1")) {
					try {
						Shading nshading = (Shading) shading.clone();
						nshading.setName("Portada de metal sem isolamento térmico");
						nshading.setId("P30");
						WindowsDBase.addShadingToDB(nshading, null);
					} catch (CloneNotSupportedException e) {}
					shading.setName("Portada de madeira ou plástico sem isolamento térmico");
					// The same object is passed as both old and new entry because only its name
					// changed and the id stays the same.
					WindowsDBase.replaceShadingInDB(shading, shading, null);
				}
				if(shading.getId().equals("P3")) {
					try {
						Shading nshading = (Shading) shading.clone();
						nshading.setName("Réguas metálicas sem isolamento térmico");
						nshading.setId("P31");
						WindowsDBase.addShadingToDB(nshading, null);
					} catch (CloneNotSupportedException e) {}
					shading.setName("Réguas plásticas sem isolamento térmico");
					WindowsDBase.replaceShadingInDB(shading, shading, null);
				}
				if(shading.getId().equals("P14")) {
					try {
						Shading nshading = (Shading) shading.clone();
						nshading.setName("Portadas de metal (opacas)");
						nshading.setId("P32");
						WindowsDBase.addShadingToDB(nshading, null);
					} catch (CloneNotSupportedException e) {}
					shading.setName("Portadas de madeira ou plástico (opacas)");
					WindowsDBase.replaceShadingInDB(shading, shading, null);
				}
				if(shading.getId().equals("P17")) {
					try {
						Shading nshading = (Shading) shading.clone();
						nshading.setName("Portada de metal com isolamento térmico");
						nshading.setId("P33");
						WindowsDBase.addShadingToDB(nshading, null);
					} catch (CloneNotSupportedException e) {}
					shading.setName("Portada de madeira ou plástico com isolamento térmico");
					WindowsDBase.replaceShadingInDB(shading, shading, null);
				}
				if(shading.getId().equals("P18")) {
					try {
						Shading nshading = (Shading) shading.clone();
						nshading.setName("Réguas metálicas com isolamento térmico");
						nshading.setId("P34");
						WindowsDBase.addShadingToDB(nshading, null);
					} catch (CloneNotSupportedException e) {}
					shading.setName("Réguas plásticas com isolamento térmico");
					WindowsDBase.replaceShadingInDB(shading, shading, null);
				}
			}
			
			//update Rsh and shutter code
			destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);

			//create new statement
			stmt = destC.createStatement();
			
			// Every row is matched by id. SQL leaves a missing id untouched without error, so
			// absent rows are skipped silently.
			sql = "UPDATE SHADING_MASTER SET occ_type = 4, rsh = 0.22, shutterType = 3 WHERE id = 'P1';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 2, rsh = 0.09, shutterType = 2 WHERE id = 'P10';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 1, rsh = 0.01, shutterType = 2 WHERE id = 'P101';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 10, rsh = 0.01, shutterType = 2 WHERE id = 'P11';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 1, rsh = 0.01, shutterType = 2 WHERE id = 'P12';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 1, rsh = 0.01, shutterType = 2 WHERE id = 'P13';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 4, rsh = 0.15, shutterType = 5 WHERE id = 'P14';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 3, rsh = 0.17, shutterType = 3 WHERE id = 'P15';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 2, rsh = 0.09, shutterType = 2 WHERE id = 'P16';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 4, rsh = 0.15, shutterType = 5 WHERE id = 'P17';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 4, rsh = 0.15, shutterType = 5 WHERE id = 'P18';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 4, rsh = 0.22, shutterType = 3 WHERE id = 'P2';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 3, rsh = 0.12, shutterType = 2 WHERE id = 'P20';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 4, rsh = 0.22, shutterType = 3 WHERE id = 'P3';";
			stmt.executeUpdate(sql);
			// P30 to P34 exist only because the loop above added them. These UPDATEs must stay
			// after that loop.
			sql = "UPDATE SHADING_MASTER SET occ_type = 4, rsh = 0.15, shutterType = 2 WHERE id = 'P30';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 4, rsh = 0.15, shutterType = 2 WHERE id = 'P31';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 4, rsh = 0.15, shutterType = 2 WHERE id = 'P32';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 4, rsh = 0.22, shutterType = 4 WHERE id = 'P33';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 4, rsh = 0.22, shutterType = 4 WHERE id = 'P34';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 2, rsh = 0.11, shutterType = 3 WHERE id = 'P4';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 2, rsh = 0.09, shutterType = 2 WHERE id = 'P5';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 2, rsh = 0.09, shutterType = 2 WHERE id = 'P6';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 2, rsh = 0.09, shutterType = 2 WHERE id = 'P7';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 2, rsh = 0.09, shutterType = 2 WHERE id = 'P8';";
			stmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type = 2, rsh = 0.09, shutterType = 2 WHERE id = 'P9';";
			stmt.executeUpdate(sql);

			//close statement
			stmt.close();
			destC.commit();
			destC.close();
		} catch ( Exception e ) {
			// On any exception the commit of the current phase is not reached. The error is
			// printed and reported through sendCrashError, and the step ends without rethrowing.
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
	}

	/**
	 * Update the database
	 * to version 2.
	 */
	private static void updateDBVersion_2() {
		// Adds the PEOPLE table and sets user_version to 2 in one transaction.
		try {
			//connect to database
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);
			
			//create new statement
			Statement stmt = destC.createStatement();
	
			//create people table
			String sql = "CREATE  TABLE IF NOT EXISTS PEOPLE (" +
					"idTable INTEGER PRIMARY KEY AUTOINCREMENT ," +
					"name TEXT NOT NULL UNIQUE ," +
					"is_owner TINYINT(1) DEFAULT (0) ," +
					"address TEXT NULL ," +
					"door TEXT NULL ," +
					"apartment TEXT NULL ," +
					"nif VARCHAR( 15 ) NULL ," +
					"phone VARCHAR( 15 ) NULL ," +
					"email TEXT NULL ," +
					"major_postal_code VARCHAR( 6 ) NULL ," +
					"minor_postal_code VARCHAR( 6 ) NULL ," +
					"number_registry VARCHAR( 20 ) NULL ," +
					"is_foreign TINYINT(1) DEFAULT (0) ," +
					"owner_type INTEGER DEFAULT (0) ," +
					"is_expert TINYINT(1) DEFAULT (0) ," +
					"expert_number VARCHAR( 15 ) NULL ," +
					"is_designer TINYINT(1) DEFAULT (0) ," +
					"company_name TEXT NULL ," +
					"prof_order INTEGER DEFAULT (1) ," +
					"prof_order_number VARCHAR( 20 ) NULL ," +
					"is_supervisor TINYINT(1) DEFAULT (0) ," +
					"is_tim TINYINT(1) DEFAULT (0) ," +
					"is_responsible TINYINT(1) DEFAULT (0) )";
			stmt.executeUpdate(sql); //execute sql
			
			//update user_version
			sql = "PRAGMA user_version = 2";
			stmt.executeUpdate(sql);
			
			//close statement
			stmt.close();
			destC.commit();
			destC.close();
		} catch ( Exception e ) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
	}
	
	/**
	 * Update the database
	 * to version 3.
	 */
	private static void updateDBVersion_3() {
		// Fixes a single glass entry's type and sets user_version to 3 in one commit.
		try {
			//connect to database
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);

			//create new statement
			Statement stmt = destC.createStatement();
			
			//correct the type of glass V21
			String sql = "UPDATE GLASS_MASTER SET type = 4 WHERE id = 'V21';";
			stmt.executeUpdate(sql);
			
			//update user_version
			sql = "PRAGMA user_version = 3";
			stmt.executeUpdate(sql);
			
			//close statement
			stmt.close();
			destC.commit();
			destC.close();
		} catch ( Exception e ) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
	}
	
	/**
	 * Run the selected updates, showing progress.
	 */
	@Override
	public void run(IProgressMonitor monitor) {		
		//show some progress
		monitor.beginTask("A efectuar update à base de dados. Por favor aguarde.", -1);
		
		//start updating
		if(update_1_0_1) this.updateTo_1_0_1();
		if(update_1_0_2) this.updateTo_1_0_2();
		if(update_1_0_3) this.updateTo_1_0_3();
		if(update_1_0_5) this.updateTo_1_0_5();
		if(update_1_0_9) this.updateTo_1_0_9();
		if(update_1_0_11) this.updateTo_1_0_11();
		if(update_1_0_12) this.updateTo_1_0_12();
		if(update_1_0_13) this.updateTo_1_0_13();
		if(update_1_1) this.updateTo_1_1();
		if(update_1_1_6) this.updateTo_1_1_6();
		if(update_1_1_8) this.updateTo_1_1_8();
		if(update_1_1_10) this.updateTo_1_1_10();
		if(update_1_2_0) this.updateTo_1_2_0();
		if(update_1_2_4) this.updateTo_1_2_4();
		if(update_1_3_1) this.updateTo_1_3_1();
		if(update_1_3_2) this.updateTo_1_3_2();
		if(update_1_3_3) this.updateTo_1_3_3();
		if(update_1_4_5) this.updateTo_1_4_5();
		if(update_1_5_0) this.updateTo_1_5_0();
		if(update_1_5_10) this.updateTo_1_5_10();
		if(update_1_6_0) this.updateTo_1_6_0();
		if(update_1_6_7) this.updateTo_1_6_7();
		
		//finish progress
		monitor.done();
	}
	
	public static boolean m_insideUpdateTo_8 = false;
	public static boolean m_insideUpdateTo_9 = false;
	public static boolean m_insideUpdateTo_11 = false;
	public static boolean m_insideUpdateTo_12 = false;
	public static boolean m_insideUpdateTo_13 = false;
	public static boolean m_insideUpdateTo_14 = false;
	public static boolean m_insideUpdateTo_15 = false;
	public static boolean m_insideUpdateTo_16 = false;
	public static boolean m_insideUpdateTo_17 = false;
}
