package net.dalranor.mcore;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.ProfileDBase;
import net.dalranor.mbdata.SurroundingsDBase;
import net.dalranor.mbdata.VentilationDBase;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.Frame;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.ShadingElement;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.FrameNumberEn;
import net.dalranor.mproj.envelope.den.ProtectionPositionEn;
import net.dalranor.mproj.envelope.den.SurroundingSolutionTypeEn;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.calc.recs.den.WeekDayEn;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Runs, inside a progress dialog, the version steps whose public flags the caller set to true
 * before calling run.
 *
 * Runs one-off database upgrades. Each step writes its changes directly into the default base
 * database through the mbdata helpers.
 *
 * Brings the default database up to the current version, one version step
 * at a time.
 *
 * Each updateTo_* method opens its own connection with auto-commit off and commits once, so the
 * statements in one method land together. Any exception is printed, reported via sendCrashError
 * and swallowed, so a caller cannot tell a failed update from a successful one.
 *
 * Each updateTo_ method applies one version's changes to the local databases. Failures are
 * reported through sendCrashError and never rethrown, so the caller continues whatever happened.
 *
 * Applies one-off data migrations to the program's SQLite-style databases; each updateTo_x method
 * rewrites stored description text or table rows for the named release.
 */
@SuppressWarnings("deprecation")
public class DBaseUpdater implements IRunnableWithProgress {
	//update booleans
	public boolean update_1_0_1 = false;
	/**
	 * Each flag, like update_1_0_1 above it, makes run call the updateTo_ method of the same
	 * version. All start false, so a new instance does nothing until the caller sets some. Setting
	 * several applies them oldest first, whatever order they were set in.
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
		// Works in two transactions. Schema columns and the version go through the base default
		// connection. Per-row values then go through createDefaultConnection(null, false), and the
		// shading clones are written by WindowsDBase between the two. Because the version is
		// committed in the first transaction, an exception in the later parts leaves user_version
		// at 1 while those values are absent.
		try {
			//connect to database
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);

			//create new statement
			Statement stmt = destC.createStatement();
			
			//update FRAME_MASTER table
			String sql = "ALTER TABLE FRAME_MASTER ADD COLUMN uf REAL DEFAULT ( -1 );";
			// SQLite refuses ADD COLUMN for a column that already exists. On a table that already
			// has uf this throws, and the catch skips the rest of the step, the version included.
			// DEFAULT (-1) fills the new column for every existing frame row.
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
			// user_version is the integer SQLite keeps in the database header. Writing 1 inside
			// the same transaction ties the recorded version to the columns actually added.
			stmt.executeUpdate(sql);
			
			//close statement
			stmt.close();
			// The connection is committed and closed before the shading pass, so the new columns
			// exist when WindowsDBase writes shading rows.
			destC.commit();
			destC.close();
			
			//define some codes of new shutter
			List<Shading> shadingLst = WindowsDBase.getShadingLst(null);
			// For each of five ids the row is split in two: a clone under a new id takes the metal
			// name, and the original keeps its id with the wood or plastic name. The mapping is P1
			// to P30, P3 to P31, P14 to P32, P17 to P33 and P18 to P34. An id that is not in the
			// list simply produces no clone.
			for(Shading shading: shadingLst) {
				if(shading.getId().equals("P1")) {
					try {
						// If clone throws CloneNotSupportedException, the empty catch moves on and
						// the original is still renamed below without a metal counterpart.
						Shading nshading = shading.clone();
						nshading.setName("Portada de metal sem isolamento térmico");
						nshading.setId("P30");
						WindowsDBase.addShadingToDB(nshading, null);
					} catch (CloneNotSupportedException e) {}
					shading.setName("Portada de madeira ou plástico sem isolamento térmico");
					// The same object is passed as both the old and the new entry, so the stored
					// shading is replaced by its renamed self.
					WindowsDBase.replaceShadingInDB(shading, shading, null);
				}
				if(shading.getId().equals("P3")) {
					try {
						Shading nshading = shading.clone();
						nshading.setName("Réguas metálicas sem isolamento térmico");
						nshading.setId("P31");
						WindowsDBase.addShadingToDB(nshading, null);
					} catch (CloneNotSupportedException e) {}
					shading.setName("Réguas plásticas sem isolamento térmico");
					WindowsDBase.replaceShadingInDB(shading, shading, null);
				}
				if(shading.getId().equals("P14")) {
					try {
						Shading nshading = shading.clone();
						nshading.setName("Portadas de metal (opacas)");
						nshading.setId("P32");
						WindowsDBase.addShadingToDB(nshading, null);
					} catch (CloneNotSupportedException e) {}
					shading.setName("Portadas de madeira ou plástico (opacas)");
					WindowsDBase.replaceShadingInDB(shading, shading, null);
				}
				if(shading.getId().equals("P17")) {
					try {
						Shading nshading = shading.clone();
						nshading.setName("Portada de metal com isolamento térmico");
						nshading.setId("P33");
						WindowsDBase.addShadingToDB(nshading, null);
					} catch (CloneNotSupportedException e) {}
					shading.setName("Portada de madeira ou plástico com isolamento térmico");
					WindowsDBase.replaceShadingInDB(shading, shading, null);
				}
				if(shading.getId().equals("P18")) {
					try {
						Shading nshading = shading.clone();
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
			
			// occ_type, rsh and shutterType come as a triple per id. P1 ends with occ_type 4, rsh
			// 0.22 and shutterType 3. Its metal clone P30 gets occ_type 4, rsh 0.15 and
			// shutterType 2, so the two split variants carry different values.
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
			// P30 to P34 exist only if the clone pass above added them. Otherwise these five
			// statements match no row.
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
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
	}

	/**
	 * Update the database
	 * to version 2.
	 */
	private static void updateDBVersion_2() {
		// CREATE TABLE IF NOT EXISTS makes the step repeatable. A PEOPLE table that already exists
		// is kept as it is, whatever its columns, and only the version is written.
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
			// name is NOT NULL UNIQUE, so the database itself rejects a second person with an
			// existing name. AUTOINCREMENT keeps SQLite from reusing an idTable freed by a delete.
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
		try {
			//connect to database
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);

			//create new statement
			Statement stmt = destC.createStatement();
			
			//correct the type of glass V21
			String sql = "UPDATE GLASS_MASTER SET type = 4 WHERE id = 'V21';";
			// Changes only the row with id V21. If that row is absent the UPDATE matches nothing,
			// and the version is still raised to 3.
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
		// The monitor shows an indeterminate task, because IProgressMonitor treats a total of -1
		// as unknown, and it is not polled for cancellation. Flags are tested in version order.
		// The steps report their own exceptions, so one failing step does not stop the flagged
		// steps after it.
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


	// Sets the database version to 4, then adds and removes default surrounding
	// materials and solutions and updates the default technical system description.
	private static void updateDBVersion_4() {
		// The version is committed in its own short transaction before any catalogue change.
		// Everything after it goes through SurroundingsDBase and BuildingDBase calls. An exception
		// part way through therefore leaves user_version at 4 with only the entries written so
		// far.
		try {
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);
			Statement stmt = destC.createStatement();
			String sql = "PRAGMA user_version = 4";
			stmt.executeUpdate(sql);
			stmt.close();
			destC.commit();
			destC.close();
			
			// A new list is built for each group rather than clearing the old one. A list already
			// passed to setGroups is therefore not altered by the later blocks.
			List<String> group = new ArrayList<>();
			group.add("Paredes simples");
			group.add("Pedra");
			
			//Pedra indeterminada
			SurroundingMaterial ma400 = new SurroundingMaterial();
			ma400.setName("parede simples de cantaria (pedra aparelhada aparente) desconhecida ou não possível de identificar");
			ma400.setDescription("(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)");
			ma400.setUnitCode("");
			ma400.setUnitName("");
			ma400.setUnitValue("-");
			ma400.setGroups(group);
			ma400.setUserDefined(true);
			ma400.setId("$MA400");
			ma400.setCTherm(-1d);
			ma400.setThickness(0.2d);
			ma400.setMass(1850d);

			ma400.setIsFixedWidth(false);
			SurroundingsDBase.addMaterialToDB(ma400, null, false);
		
			// One SurroundingSolution object is reused for a run of variants. Each
			// addSurroundingSolutionToDB call writes its state at that moment. Then the name, type
			// and material list change for the next variant, while groups, id and description
			// carry over.
			SurroundingSolution sol1 = new SurroundingSolution();
			group = new ArrayList<>();
			group.add("Envolventes por defeito (aplicação do Despacho 15793-E)");
			group.add("Paredes simples de cantaria");
			sol1.setGroups(group);
			sol1.setName("Parede de cantaria com revestimento");
			// The template loops over the solution's materials. It prints the 'de value unit' part
			// only when mat.valorUnidade is not '-', and it reports each material's Rt and
			// thickness.
			sol1.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
			sol1.setUserDefined(true);
			sol1.setId("PC");
			sol1.setSoltype(SurroundingSolutionTypeEn.T24);
			sol1.addMaterial(ma400);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			// These existing catalogue materials are fetched by id. m137, m281, m268, m273 and
			// m106 are also reused by the later wall, floor and roof solutions of this step.
			SurroundingMaterial m137 = SurroundingsDBase.getSurroundingMaterialById("M137", null);
			SurroundingMaterial m281 = SurroundingsDBase.getSurroundingMaterialById("M281", null);
			// The materials are appended to a list that already holds ma400, so this variant
			// stores ma400, m137 and m281 in that order. The plain variant was saved earlier with
			// ma400 alone.
			sol1.addMaterial(m137);
			sol1.addMaterial(m281);
			sol1.setName("Parede de cantaria com revestimento + ETICS");
			sol1.setSoltype(SurroundingSolutionTypeEn.T2);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			// clearMaterialLst resets the layers before each further variant. Here it gives ma400
			// then m268.
			sol1.clearMaterialLst();
			SurroundingMaterial m268 = SurroundingsDBase.getSurroundingMaterialById("M268", null);
			sol1.addMaterial(ma400);
			sol1.addMaterial(m268);
			sol1.setSoltype(SurroundingSolutionTypeEn.T2);
			sol1.setName("Parede de cantaria com revestimento + ISODUR");
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			sol1.clearMaterialLst();
			SurroundingMaterial m273 = SurroundingsDBase.getSurroundingMaterialById("M273", null);
			SurroundingMaterial m106 = SurroundingsDBase.getSurroundingMaterialById("M106", null);
			// For the interior variant the added layers come first: m273, then m106, then the wall
			// material. This is the reverse of the exterior variants.
			sol1.addMaterial(m273);
			sol1.addMaterial(m106);
			sol1.addMaterial(ma400);
			sol1.setSoltype(SurroundingSolutionTypeEn.T3);
			sol1.setName("Parede de cantaria com revestimento + XPS pelo interior");
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			// group still holds the group built for the new cantaria solutions, so the old
			// fixed-thickness solutions are looked up there. Each lookup result replaces sol1 and
			// is removed only when found.
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de cantaria com revestimento com 100 cm",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1,null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de cantaria com revestimento com 80 cm",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1,null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de cantaria com revestimento com 60 cm",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1,null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de cantaria com revestimento com 40 cm",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1,null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de cantaria com revestimento com 20 cm",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1,null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de cantaria com revestimento (espessura variável) + ISODUR",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1,null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de cantaria com revestimento (espessura variável) + ETICS",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1,null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de cantaria com revestimento (espessura variável)",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1,null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de cantaria com revestimento (espessura variável) + XPS pelo interior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1,null);

			group = new ArrayList<>();
			group.add("Paredes simples");
			group.add("Paredes anteriores a 1960");
			
			//Alvenaria anterior a 1960
			SurroundingMaterial ma420 = new SurroundingMaterial();
			ma420.setName("parede de alvenaria ordinária, adobe ou taipa, anterior a 1960, desconhecida ou não possível de identificar");
			ma420.setDescription("(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)");
			ma420.setUnitCode("");
			ma420.setUnitName("");
			ma420.setUnitValue("-");
			ma420.setGroups(group);
			ma420.setUserDefined(true);
			ma420.setId("$MA420");
			ma420.setCTherm(-1d);
			ma420.setThickness(0.3d);
			ma420.setMass(1850d);

			ma420.setIsFixedWidth(false);
			SurroundingsDBase.addMaterialToDB(ma420, null, false);
		
			// sol1 may be null after the removals above, so a fresh object is created before the
			// next series.
			sol1 = new SurroundingSolution();
			group = new ArrayList<>();
			group.add("Envolventes por defeito (aplicação do Despacho 15793-E)");
			group.add("Parede simples rebocada (anterior a 1960)");
			sol1.setGroups(group);
			sol1.setName("Parede de alvenaria não identificada");
			sol1.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
			sol1.setUserDefined(true);
			sol1.setId("PA");
			sol1.setSoltype(SurroundingSolutionTypeEn.T32);
			sol1.addMaterial(ma420);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			// Description, id PA and groups carry over from the entry just saved. Only the name,
			// type and layers change.
			sol1.setName("Parede de alvenaria não identificada (com revestimento)");
			sol1.setSoltype(SurroundingSolutionTypeEn.T32);
			sol1.clearMaterialLst();
			// ma318 is added before and after the wall material, so this solution stores three
			// layers: ma318, ma420, ma318.
			SurroundingMaterial ma318 = SurroundingsDBase.getSurroundingMaterialById("MA318", null);
			sol1.addMaterial(ma318);
			sol1.addMaterial(ma420);
			sol1.addMaterial(ma318);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Parede de alvenaria não identificada + ETICS");
			sol1.setSoltype(SurroundingSolutionTypeEn.T2);
			sol1.clearMaterialLst();
			sol1.addMaterial(ma420);
			sol1.addMaterial(m137);
			sol1.addMaterial(m281);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Parede de alvenaria não identificada (com revestimento) + ETICS");
			sol1.setSoltype(SurroundingSolutionTypeEn.T2);
			sol1.clearMaterialLst();
			sol1.addMaterial(ma318);
			sol1.addMaterial(ma420);
			sol1.addMaterial(ma318);
			sol1.addMaterial(m137);
			sol1.addMaterial(m281);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Parede de alvenaria não identificada + ISODUR");
			sol1.setSoltype(SurroundingSolutionTypeEn.T2);
			sol1.clearMaterialLst();
			sol1.addMaterial(ma420);
			sol1.addMaterial(m268);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			sol1.setName("Parede de alvenaria não identificada (com revestimento) + ISODUR");
			sol1.setSoltype(SurroundingSolutionTypeEn.T2);
			sol1.clearMaterialLst();
			sol1.addMaterial(ma318);
			sol1.addMaterial(ma420);
			sol1.addMaterial(ma318);
			sol1.addMaterial(m268);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			sol1.setName("Parede de alvenaria não identificada + XPS pelo interior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T3);
			sol1.clearMaterialLst();
			sol1.addMaterial(m273);
			sol1.addMaterial(m106);
			sol1.addMaterial(ma420);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Parede de alvenaria não identificada (com revestimento) + XPS pelo interior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T3);
			sol1.clearMaterialLst();
			sol1.addMaterial(m273);
			sol1.addMaterial(m106);
			sol1.addMaterial(ma318);
			sol1.addMaterial(ma420);
			sol1.addMaterial(ma318);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			// group now holds the group of the alvenaria solutions, so the old thickness-specific
			// alvenaria solutions are removed from there.
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria não identificada com 120 cm",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria não identificada com 90 cm",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria não identificada com 60 cm",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria não identificada com 30 cm",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria não identificada (espessura variável)",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria não identificada (espessura variável) + XPS pelo interior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria não identificada (espessura variável) + ETICS",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria não identificada (espessura variável) + ISODUR",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria não identificada (espessura variável até 30 cm)",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			group = new ArrayList<>();
			group.add("Paredes simples");
			group.add("Paredes posteriores a 1960");
			
			SurroundingMaterial ma440 = new SurroundingMaterial();
			ma440.setName("parede de alvenaria simples ou dupla, posterior a 1960, desconhecida ou não possível de identificar o tijolo ou bloco utilizados e rebocada em ambas as faces");
			ma440.setDescription("(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)");
			ma440.setUnitCode("");
			ma440.setUnitName("");
			ma440.setUnitValue("-");
			ma440.setGroups(group);
			ma440.setUserDefined(true);
			ma440.setId("$MA440");
			ma440.setCTherm(-1d);
			ma440.setThickness(0.3d);
			ma440.setMass(790d);

			ma440.setIsFixedWidth(false);
			SurroundingsDBase.addMaterialToDB(ma440, null, false);
			
			sol1 = new SurroundingSolution();
			group = new ArrayList<>();
			group.add("Envolventes por defeito (aplicação do Despacho 15793-E)");
			group.add("Parede rebocada (posterior a 1960)");
			sol1.setGroups(group);
			sol1.setName("Parede de alvenaria posterior a 1960");
			sol1.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
			sol1.setUserDefined(true);
			// The id is PA, the same as the pre-1960 solutions. The two series differ by group,
			// name and material.
			sol1.setId("PA");
			sol1.setSoltype(SurroundingSolutionTypeEn.T33);
			sol1.addMaterial(ma440);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			sol1.setName("Parede de alvenaria posterior a 1960 (espessura até 0.30 m) + ETICS");
			sol1.setSoltype(SurroundingSolutionTypeEn.T2);
			sol1.clearMaterialLst();
			sol1.addMaterial(ma440);
			sol1.addMaterial(m137);
			sol1.addMaterial(m281);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			// Only the name and type change here. The layers ma440, m137 and m281 stay from the
			// previous entry, so the two variants store the same layers under soltype T2 and T5.
			// The next pairs follow the same scheme.
			sol1.setName("Parede de alvenaria posterior a 1960 (espessura igual ou superior a 0.30 m) + ETICS");
			sol1.setSoltype(SurroundingSolutionTypeEn.T5);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			sol1.setName("Parede de alvenaria posterior a 1960 (espessura até 0.30 m) + ISODUR");
			sol1.setSoltype(SurroundingSolutionTypeEn.T2);
			sol1.clearMaterialLst();
			sol1.addMaterial(ma440);
			sol1.addMaterial(m268);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			sol1.setName("Parede de alvenaria posterior a 1960 (espessura igual ou superior a 0.30 m) + ISODUR");
			sol1.setSoltype(SurroundingSolutionTypeEn.T5);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			sol1.setName("Parede de alvenaria posterior a 1960 (espessura até 0.30 m) + XPS pelo interior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T3);
			sol1.clearMaterialLst();
			sol1.addMaterial(m273);
			sol1.addMaterial(m106);
			sol1.addMaterial(ma440);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			sol1.setName("Parede de alvenaria posterior a 1960 (espessura igual ou superior a 0.30 m) + XPS pelo interior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T6);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			// At this point group holds the solution group of the post-1960 series, so the old
			// post-1960 solutions are removed from that group.
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 com 23-29 cm + ISODUR",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 com 23-29 cm + ETICS",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 (espessura variável > 30 cm) + XPS pelo interior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 com 23-29 cm + XPS pelo interior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 (espessura variável > 30 cm) + ISODUR",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 (espessura variável > 30 cm) + ETICS",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 (espessura variável até 23 cm) + ISODUR",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 (espessura variável até 23 cm) + ETICS",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 (espessura variável até 23 cm) + XPS pelo interior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 (espessura variável > 30 cm)",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 com 18 a 20 cm",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 com 35 cm",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 com 30 cm",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 com 23-29 cm",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de alvenaria posterior a 1960 (espessura variável até 23 cm)",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			group = new ArrayList<>();
			group.add("Lajes aligeiradas");
			group.add("Simplificação Despacho 17793-E");

			//Pavimento leve de madeira
			SurroundingMaterial ma460 = new SurroundingMaterial();
			ma460.setName("pavimento leve de madeira tipo barrotes e soalho sem tecto interior, não tendo sido possível identificar o tipo de constituição do mesmo");
			ma460.setDescription("(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)");
			ma460.setUnitCode("");
			ma460.setUnitName("");
			ma460.setUnitValue("-");
			ma460.setGroups(group);
			ma460.setUserDefined(true);
			ma460.setId("$MA460");
			ma460.setCTherm(-1d);
			ma460.setThickness(0.2d);
			ma460.setMass(100d);

			ma460.setIsFixedWidth(false);
			SurroundingsDBase.addMaterialToDB(ma460, null, false);

			group = new ArrayList<>();
			group.add("Envolventes por defeito (aplicação do Despacho 15793-E)");
			group.add("Pavimentos");

			// The old floor solutions with these names are removed first and then rebuilt below
			// from the new $MA460 material.
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Pavimento leve de madeira",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Pavimento leve de madeira com Lã mineral pelo interior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
		
			sol1 = new SurroundingSolution();
			sol1.setGroups(group);
			sol1.setName("Pavimento leve de madeira");
			sol1.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
			sol1.setUserDefined(true);
			sol1.setId("PAVL");
			sol1.setSoltype(SurroundingSolutionTypeEn.T8);
			sol1.addMaterial(ma460);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Pavimento leve de madeira com isolamento pelo interior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T10);
			sol1.clearMaterialLst();
			// m218 and m108 are also used for the concrete floor below. Inner layers come before
			// the floor material.
			SurroundingMaterial m218 = SurroundingsDBase.getSurroundingMaterialById("M218", null);
			SurroundingMaterial m108 = SurroundingsDBase.getSurroundingMaterialById("M108", null);
			sol1.addMaterial(m218);
			sol1.addMaterial(m108);
			sol1.addMaterial(ma460);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			group = new ArrayList<>();
			group.add("Lajes aligeiradas");
			group.add("Simplificação Despacho 17793-E");

			//Pavimento com betão
			SurroundingMaterial ma465 = new SurroundingMaterial();
			ma465.setName("pavimento pesado de betão não tendo sido possível identificar o tipo de constituição do mesmo");
			ma465.setDescription("(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)");
			ma465.setUnitCode("");
			ma465.setUnitName("");
			ma465.setUnitValue("-");
			ma465.setGroups(group);
			ma465.setUserDefined(true);
			ma465.setId("$MA465");
			ma465.setCTherm(-1d);
			ma465.setThickness(0.2d);
			ma465.setMass(1850d);

			ma465.setIsFixedWidth(false);
			SurroundingsDBase.addMaterialToDB(ma465, null, false);

			group = new ArrayList<>();
			group.add("Envolventes por defeito (aplicação do Despacho 15793-E)");
			group.add("Pavimentos");

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Pavimento pesado de betão",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Pavimento pesado de betão com Lã mineral pelo interior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
		
			sol1 = new SurroundingSolution();
			sol1.setGroups(group);
			sol1.setName("Pavimento pesado de betão");
			sol1.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
			sol1.setUserDefined(true);
			// The id is PAVL, the same as the wood floor. The two differ by name and material.
			sol1.setId("PAVL");
			sol1.setSoltype(SurroundingSolutionTypeEn.T8);
			sol1.addMaterial(ma465);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Pavimento pesado de betão com isolamento pelo interior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T10);
			sol1.clearMaterialLst();
			sol1.addMaterial(m218);
			sol1.addMaterial(m108);
			sol1.addMaterial(ma465);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			group = new ArrayList<>();
			group.add("Lajes aligeiradas");
			group.add("Simplificação Despacho 17793-E");

			//Cobertura madeira ventilada
			SurroundingMaterial ma470 = new SurroundingMaterial();
			ma470.setName("cobertura de madeira fortemente ventilada não tendo sido possível identificar o tipo de constituição da mesma");
			ma470.setDescription("(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)");
			ma470.setUnitCode("");
			ma470.setUnitName("");
			ma470.setUnitValue("-");
			ma470.setGroups(group);
			ma470.setUserDefined(true);
			ma470.setId("$MA470");
			ma470.setCTherm(-1d);
			ma470.setThickness(0.2d);
			ma470.setMass(100d);

			ma470.setIsFixedWidth(false);
			SurroundingsDBase.addMaterialToDB(ma470, null, false);
			
			//Cobertura betão inclinada 
			SurroundingMaterial ma475 = new SurroundingMaterial();
			ma475.setName("cobertura de betão inclinada não tendo sido possível identificar o tipo de constituição da mesma");
			ma475.setDescription("(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)");
			ma475.setUnitCode("");
			ma475.setUnitName("");
			ma475.setUnitValue("-");
			ma475.setGroups(group);
			ma475.setUserDefined(true);
			ma475.setId("$MA475");
			ma475.setCTherm(-1d);
			ma475.setThickness(0.2d);
			ma475.setMass(1500d);   //cobertura inclinada

			ma475.setIsFixedWidth(false);
			SurroundingsDBase.addMaterialToDB(ma475, null, false);
			
			//Cobertura betão plana 
			SurroundingMaterial ma480 = new SurroundingMaterial();
			ma480.setName("cobertura de betão horizontal não tendo sido possível identificar o tipo de constituição da mesma");
			ma480.setDescription("(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)");
			ma480.setUnitCode("");
			ma480.setUnitName("");
			ma480.setUnitValue("-");
			ma480.setGroups(group);
			ma480.setUserDefined(true);
			ma480.setId("$MA480");
			ma480.setCTherm(-1d);
			ma480.setThickness(0.2d);
			ma480.setMass(1500d);

			ma480.setIsFixedWidth(false);
			SurroundingsDBase.addMaterialToDB(ma480, null, false);
			
			group = new ArrayList<>();
			group.add("Envolventes por defeito (aplicação do Despacho 15793-E)");
			group.add("Coberturas");
			
			// All eight roof solutions of this group are removed first. They are then rebuilt
			// below in three series, one for each new roof material.
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Cobertura pesada horizontal + XPS e pavimento pelo exterior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
		
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Cobertura pesada horizontal + XPS pelo exterior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Cobertura pesada horizontal + XPS pelo interior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Cobertura leve inclinada + XPS pelo interior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Cobertura pesada horizontal",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Cobertura pesada inclinada + XPS pelo interior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
			
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Cobertura leve inclinada",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Cobertura pesada inclinada",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = new SurroundingSolution();
			sol1.setGroups(group);
			sol1.setName("Cobertura leve inclinada");
			sol1.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
			sol1.setUserDefined(true);
			sol1.setId("COBL");
			sol1.setSoltype(SurroundingSolutionTypeEn.T19);
			sol1.addMaterial(ma470);  
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Cobertura leve inclinada + XPS pelo interior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T20);
			sol1.clearMaterialLst();
			sol1.addMaterial(m273);
			sol1.addMaterial(m106);
			sol1.addMaterial(ma470); 
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			sol1 = new SurroundingSolution();
			sol1.setGroups(group);
			sol1.setName("Cobertura pesada inclinada");
			sol1.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
			sol1.setUserDefined(true);
			sol1.setId("COBL");
			sol1.setSoltype(SurroundingSolutionTypeEn.T19);
			sol1.addMaterial(ma475);  
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Cobertura pesada inclinada + XPS pelo interior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T20);
			sol1.clearMaterialLst();
			sol1.addMaterial(m273);
			sol1.addMaterial(m106);
			sol1.addMaterial(ma475); 
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1 = new SurroundingSolution();
			sol1.setGroups(group);
			sol1.setName("Cobertura pesada horizontal");
			sol1.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
			sol1.setUserDefined(true);
			sol1.setId("COBL");
			sol1.setSoltype(SurroundingSolutionTypeEn.T16);
			sol1.addMaterial(ma480);  
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Cobertura pesada horizontal + XPS pelo interior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T18);
			sol1.clearMaterialLst();
			sol1.addMaterial(m273);
			sol1.addMaterial(m106);
			sol1.addMaterial(ma480); 
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Cobertura pesada horizontal + XPS pelo exterior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T17);
			sol1.clearMaterialLst();
			// Exterior insulation goes after the roof material: ma480 then m106.
			sol1.addMaterial(ma480);
			sol1.addMaterial(m106);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			// The soltype stays T17. After clearing, the solution stores four layers: ma480, m106,
			// m124 and m183.
			sol1.setName("Cobertura pesada horizontal + XPS e pavimento pelo exterior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T17);
			SurroundingMaterial m124 = SurroundingsDBase.getSurroundingMaterialById("M124", null);
			SurroundingMaterial m183 = SurroundingsDBase.getSurroundingMaterialById("M183", null);
			sol1.clearMaterialLst();
			sol1.addMaterial(ma480);
			sol1.addMaterial(m106);
			sol1.addMaterial(m124);
			sol1.addMaterial(m183);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			// Correção descrição de sistema técnico
			String ntext = HardcodedTexts.getText("TSYS_DEFAULT");
			if (ntext != null) {
				// The description name comes from the TSYSTEM_BASE_DESC preference. The entry is
				// removed by that name and the edited object is added back, so it is stored with
				// the new text.
				String baseName = Globals.pref.getStringPreference("TSYSTEM_BASE_DESC");
				DescriptionString baseDesc = BuildingDBase.getBaseComponentDescriptionObjFromName(baseName, ComponentDescEn.TECHNIC_SYSTEM, null);
				baseDesc.setDescription(ntext);
				BuildingDBase.removeBaseComponentDescriptionInDB(baseName, ComponentDescEn.TECHNIC_SYSTEM);
				BuildingDBase.addBaseComponentDescriptionToDB(baseDesc, ComponentDescEn.TECHNIC_SYSTEM);				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
		
	}
	

	/**
	 * These public static guards are set while step 8 or 9 runs. They are cleared after the try
	 * even when the step failed, because the catch does not rethrow. checkDatabaseUpdateVersion
	 * skips a step whose flag is set, so a call made during that step does not start it again.
	 */
	public static boolean m_insideUpdateTo_8 = false;
	public static boolean m_insideUpdateTo_9 = false;

	/**
	 * Commits version 5 first. Then the TSYS_DEFAULT text goes into the preferred technical system
	 * description. A second entry with the TSYS_DEFAULT_2 text is written and becomes the
	 * preferred one.
	 */
	private static void updateDBVersion_5()
	{
		try
		{
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);
			Statement stmt = destC.createStatement();
			String sql = "PRAGMA user_version = 5";
			stmt.executeUpdate(sql);
			stmt.close();

			destC.commit();
			destC.close();

			String ntext = HardcodedTexts.getText("TSYS_DEFAULT");
			if (ntext != null)
			{
				String baseName = Globals.pref.getStringPreference("TSYSTEM_BASE_DESC");
				DescriptionString baseDesc = BuildingDBase.getBaseComponentDescriptionObjFromName(baseName, ComponentDescEn.TECHNIC_SYSTEM, null);
				// If the preferred name has no entry, the entry named Típica is tried instead. If
				// neither exists, the first text is written nowhere.
				if (baseDesc == null)
					baseDesc = BuildingDBase.getBaseComponentDescriptionObjFromName("T\u00edpica", ComponentDescEn.TECHNIC_SYSTEM, null);
				if (baseDesc != null)
				{
					baseDesc.setDescription(ntext);
					BuildingDBase.replaceBaseComponentDescriptionInDB(baseDesc, ComponentDescEn.TECHNIC_SYSTEM);
				}
			}

			ntext = HardcodedTexts.getText("TSYS_DEFAULT_2");
			// The preference switches to the new entry only when TSYS_DEFAULT_2 exists. Otherwise
			// the previously preferred name stays.
			if (ntext != null)
			{
				DescriptionString baseDesc = new DescriptionString();
				baseDesc.setDescription(ntext);
				baseDesc.setName("T\u00edpica - data desconhecida");
				baseDesc.setUserDefined(true);
				BuildingDBase.replaceBaseComponentDescriptionInDB(baseDesc, ComponentDescEn.TECHNIC_SYSTEM);
				Globals.pref.setPreference("TSYSTEM_BASE_DESC", "T\u00edpica - data desconhecida");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
	}

	/**
	 * Adds two mixed-structure descriptions after committing version 6. Each entry is removed by
	 * name and then added, which is how this class overwrites a description. The same desc object
	 * is reused for the second entry with a new name and text.
	 */
	private static void updateDBVersion_6()
	{
		try
		{
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);
			Statement stmt = destC.createStatement();
			String sql = "PRAGMA user_version = 6";
			stmt.executeUpdate(sql);
			stmt.close();

			destC.commit();
			destC.close();

			DescriptionString desc = new DescriptionString();
			desc.setUserDefined(true);
			desc.setName("Estrutura mista A\u00e7o e Bet\u00e3o");
			desc.setDescription("construção mista de aço e betão armado");
			BuildingDBase.removeDescriptionInDB(desc.getName(), TextTypeEn.BUILDING_STRUCTURE);
			BuildingDBase.addDescriptionToDB(desc, TextTypeEn.BUILDING_STRUCTURE);

			desc.setName("Estrutura mista Alvenaria e Bet\u00e3o");
			desc.setDescription("construção mista de alvenaria e betão armado");
			BuildingDBase.removeDescriptionInDB(desc.getName(), TextTypeEn.BUILDING_STRUCTURE);
			BuildingDBase.addDescriptionToDB(desc, TextTypeEn.BUILDING_STRUCTURE);

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
	}

	/**
	 * Uses the same remove-then-add pattern as step 6, here for two brick wall structure
	 * descriptions, after committing version 7.
	 */
	private static void updateDBVersion_7()
	{
		try
		{
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);
			Statement stmt = destC.createStatement();
			String sql = "PRAGMA user_version = 7";
			stmt.executeUpdate(sql);
			stmt.close();

			destC.commit();
			destC.close();

			DescriptionString desc = new DescriptionString();
			desc.setUserDefined(true);
			desc.setName("Paredes resistentes de tijolo");
			desc.setDescription("paredes resistentes de tijolo");
			BuildingDBase.removeDescriptionInDB(desc.getName(), TextTypeEn.BUILDING_STRUCTURE);
			BuildingDBase.addDescriptionToDB(desc, TextTypeEn.BUILDING_STRUCTURE);

			desc.setName("Paredes resistentes de tijolo maciço");
			desc.setDescription("paredes resistentes de tijolo maciço");
			BuildingDBase.removeDescriptionInDB(desc.getName(), TextTypeEn.BUILDING_STRUCTURE);
			BuildingDBase.addDescriptionToDB(desc, TextTypeEn.BUILDING_STRUCTURE);

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
	}

	/**
	 * Copies the colour element lists of the exterior canvas shading to the exterior metal
	 * shutter, after committing version 8. Both are found by exact name with position EXTERIOR. If
	 * several match, the last one in the list wins. If either is absent nothing is copied,
	 * although the version is already 8.
	 */
	private static void updateDBVersion_8()
	{
		// The guard is set before the try and cleared after the catch, so it is down again whether
		// or not the step failed.
		m_insideUpdateTo_8 = true;
		try
		{
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);
			Statement stmt = destC.createStatement();
			String sql = "PRAGMA user_version = 8";
			stmt.executeUpdate(sql);
			stmt.close();

			destC.commit();
			destC.close();

			// Copy the colour data of the exterior canvas to the exterior metal shutter.
			List<Shading> shadings = WindowsDBase.getShadingLst(null);
			Shading ext_canvas = null;
			Shading ext_shutter = null;
			for (Shading elm : shadings)
			{
				if (elm.getProtectionPosition() == ProtectionPositionEn.EXTERIOR &&
						elm.getName().equals("Lona pouco transparente"))
				{
					ext_canvas = elm;
				}

				if (elm.getProtectionPosition() == ProtectionPositionEn.EXTERIOR &&
						elm.getName().equals("Portada metálica de lâminas fixas perfuradas em Z"))
				{
					ext_shutter = elm;
				}
			}

			if (ext_canvas != null && ext_shutter != null)
			{
				List<ShadingElement> clear = ext_canvas.getClearColor();
				List<ShadingElement> average = ext_canvas.getAverageColor();
				List<ShadingElement> dark = ext_canvas.getDarkColor();
				ext_shutter.setClearColor(clear);
				ext_shutter.setAverageColor(average);
				ext_shutter.setDarkColor(dark);
				// The shutter object is passed as both the old and the new entry, so it is
				// replaced by itself carrying the canvas colours.
				WindowsDBase.replaceShadingInDB(ext_shutter, ext_shutter, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
		m_insideUpdateTo_8 = false;
	}

	private static void updateDBVersion_9()
	{
		m_insideUpdateTo_9 = true;
		try
		{
			List<SurroundingMaterial> materials = SurroundingsDBase.getSurroundingMaterialsLst(null);
			for (SurroundingMaterial material : materials)
			{
				// Only masses below 1.0 count as absent, so a value already set is kept. For
				// example, M3150 with mass 0 becomes 1110, while with mass 900 it stays 900 and is
				// not rewritten.
				boolean replace = false;

				// Add a default surface mass if not present.
				if (material.m_Id.equals("M3150") && material.getMass() < 1.0)
				{
					material.setMass(1110.0);
					replace = true;
				}

				if (material.m_Id.equals("M3160") && material.getMass() < 1.0)
				{
					material.setMass(555.0);
					replace = true;
				}

				if (material.m_Id.equals("M3170") && material.getMass() < 1.0)
				{
					material.setMass(1665.0);
					replace = true;
				}

				if (material.m_Id.equals("M3180") && material.getMass() < 1.0)
				{
					material.setMass(2220.0);
					replace = true;
				}

				if (material.m_Id.equals("M3190") && material.getMass() < 1.0)
				{
					material.setMass(320.0);
					replace = true;
				}

				if (material.m_Id.equals("M3210") && material.getMass() < 1.0)
				{
					material.setMass(1110.0);
					replace = true;
				}

				if (material.m_Id.equals("M3220") && material.getMass() < 1.0)
				{
					material.setMass(1480.0);
					replace = true;
				}

				if (material.m_Id.equals("M3230") && material.getMass() < 1.0)
				{
					material.setMass(1850.0);
					replace = true;
				}

				if (material.m_Id.equals("M3200") && material.getMass() < 1.0)
				{
					material.setMass(740.0);
					replace = true;
				}

				// Remove then add stores the new mass. The replace flag limits rewriting to the
				// materials changed in this pass.
				if (replace)
				{
					SurroundingsDBase.removeMaterialFromDB(material, null);
					SurroundingsDBase.addMaterialToDB(material, null, false);
				}
			}

			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);
			Statement stmt = destC.createStatement();
			String sql = "PRAGMA user_version = 9";
			stmt.executeUpdate(sql);
			stmt.close();

			destC.commit();
			destC.close();

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, false);
		}
		m_insideUpdateTo_9 = false;
	}



  /**
   * These are re-entry guards for steps 11 to 13, used the same way as the guards for steps 8 and
   * 9.
   */
  public static boolean m_insideUpdateTo_11 = false;
  public static boolean m_insideUpdateTo_12 = false;
  public static boolean m_insideUpdateTo_13 = false;
  
  /**
   * Renames the unidentified-construction materials and installs new solution and envelope
   * description templates. It then gives every surrounding solution a description chosen by its
   * group and type, and records version 11.
   */
  private static void updateDBVersion_11() {
    m_insideUpdateTo_11 = true;
    try {
      // The renames run in one transaction on this connection and are committed before the
      // description helpers run.
      Connection destC = BaseDBase.createBaseDefaultConnection(null);
      destC.setAutoCommit(false);
      Statement stmt = destC.createStatement();
      String sql;
      
      // Each UPDATE matches the full old name. A row whose name differs in any character is left
      // as is, and an UPDATE that matches nothing is not an error. The names contain no single
      // quote, so they can sit directly in the SQL literals.
      sql = "UPDATE SURROUNDING_MATERIAL_GENERAL SET name='parede de cantaria "
      + "(pedra aparelhada aparente) não tendo sido possível identificar a "
      + "composição da mesma ou a existência de isolamento térmico' WHERE "
      + "name='parede de cantaria (pedra aparelhada aparente) desconhecida "
      + "ou não possível de identificar'";
      stmt.executeUpdate(sql);
      
      sql = "UPDATE SURROUNDING_MATERIAL_GENERAL SET name='parede simples de "
      + "cantaria (pedra aparelhada aparente) não tendo sido possível "
      + "identificar a composição da mesma ou a existência de isolamento "
      + "térmico' WHERE name='parede simples de cantaria (pedra aparelhada "
      + "aparente) desconhecida ou não possível de identificar'";
      stmt.executeUpdate(sql);
      
      sql = "UPDATE SURROUNDING_MATERIAL_GENERAL SET name='parede de alvenaria "
      + "ordinária ou adobe não tendo sido possível identificar a composição "
      + "da mesma ou a existência de isolamento térmico' WHERE name='parede "
      + "de alvenaria ordinária ou adobe não possível de identificar'";
      stmt.executeUpdate(sql);
      
      sql = "UPDATE SURROUNDING_MATERIAL_GENERAL SET name='pavimento ou "
      + "cobertura leves e pesados não tendo sido possível de identificar a "
      + "composição dos mesmos ou a existência de isolamento térmico' WHERE "
      + "name='pavimento ou cobertura leves e pesados'";
      stmt.executeUpdate(sql);
      
      sql = "UPDATE SURROUNDING_MATERIAL_GENERAL SET name='parede simples de "
      + "cantaria (pedra aparelhada aparente) não tendo sido possível de "
      + "identificar a composição da mesma ou a existência de isolamento "
      + "térmico' WHERE name='parede simples de cantaria (pedra aparelhada "
      + "aparente) desconhecida ou não possível de identificar'";
      stmt.executeUpdate(sql);
      
      sql = "UPDATE SURROUNDING_MATERIAL_GENERAL SET name='parede de "
      + "alvenaria ordinária, adobe ou taipa, anterior a 1960, não tendo "
      + "sido possível de identificar a composição da mesma ou a existência "
      + "de isolamento térmico' WHERE name='parede de alvenaria ordinária, "
      + "adobe ou taipa, anterior a 1960, desconhecida ou não possível de "
      + "identificar'";
      stmt.executeUpdate(sql);
      
      sql = "UPDATE SURROUNDING_MATERIAL_GENERAL SET name='parede de alvenaria "
      + "simples ou dupla, posterior a 1960, não tendo sido possível de "
      + "identificar a composição da mesma ou a existência de isolamento "
      + "térmico e rebocada em ambas as faces' WHERE name='parede de "
      + "alvenaria simples ou dupla, posterior a 1960, desconhecida ou não "
      + "possível de identificar o tijolo ou bloco utilizados e rebocada em "
      + "ambas as faces'";
      stmt.executeUpdate(sql);

      sql = "UPDATE SURROUNDING_MATERIAL_GENERAL SET name='pavimento leve de "
      + "madeira tipo barrotes e soalho sem tecto interior não tendo sido "
      + "possível de identificar a composição do mesmo ou a existência de "
      + "isolamento térmico' WHERE name='pavimento leve de madeira tipo "
      + "barrotes e soalho sem tecto interior, não tendo sido possível "
      + "identificar o tipo de constituição do mesmo'";
      stmt.executeUpdate(sql);

      sql = "UPDATE SURROUNDING_MATERIAL_GENERAL SET name='pavimento pesado de "
      + "betão não tendo sido possível de identificar a composição do mesmo "
      + "ou a existência de isolamento térmico' WHERE name='pavimento pesado "
      + "de betão não tendo sido possível identificar o tipo de constituição "
      + "do mesmo'";
      stmt.executeUpdate(sql);

      sql = "UPDATE SURROUNDING_MATERIAL_GENERAL SET name='cobertura de "
      + "madeira, fortemente ventilada, não tendo sido possível identificar "
      + "a composição da mesma ou a existência de isolamento térmico' WHERE "
      + "name='cobertura de madeira fortemente ventilada não tendo sido "
      + "possível identificar o tipo de constituição da mesma'";
      stmt.executeUpdate(sql);
      
      sql = "UPDATE SURROUNDING_MATERIAL_GENERAL SET name='cobertura de betão, "
      + "inclinada, não tendo sido possível identificar a composição da mesma "
      + "ou a existência de isolamento térmico' WHERE name='cobertura de "
      + "betão inclinada não tendo sido possível identificar o tipo de "
      + "constituição da mesma'";
      stmt.executeUpdate(sql);

      sql = "UPDATE SURROUNDING_MATERIAL_GENERAL SET name='cobertura de betão, "
      + "horizontal, não tendo sido possível identificar a composição da mesma "
      + "ou a existência de isolamento térmico' WHERE name='cobertura de "
      + "betão horizontal não tendo sido possível identificar o tipo de "
      + "constituição da mesma'";
      stmt.executeUpdate(sql);
      
      stmt.close();
      destC.commit();
      destC.close();
            
      // Adds the new (or re-builds) construction solution descriptions.
      DescriptionString desc = new DescriptionString();
      // Unlike the step 4 templates, these print 'desconhecida' when espessura is not positive.
      // That pairs with the zero thickness given below to the $MA460 to $MA480 layers. The three
      // templates share this material loop and differ only in their closing sentence.
      String description_new = "(% for (ind in _obj.materiais) "
                                 +"{ mat=_obj.materiais[ind]; %)"
                               +"(%= mat.nome %) "
                                 +"(% if (mat.valorUnidade != '-') { %)"
                                   +"de (%= mat.valorUnidade %) "
                                   +"(%= mat.codigoUnidade "
                                 +"} %) "
                               +"(Rt=(%= _rnd(mat.rt) %)m².°C/W) "
                               +"com espessura (% if (mat.espessura > 0) { %)"
                               +"de (%= _rndd(mat.espessura,1) %) cm; "
                               +"(% } else { %)desconhecida; "
                               +"(% }} %)"
                   +"Para a determinação do coeficiente de transmissão térmica "
                   +"foram utilizadas as tabelas do ITE50, a EN ISO 6946 e "
                   +"fichas técnicas dos fabricantes(quando aplicável);";
      // One DescriptionString is reused for three SURROUNDING_SOLUTION entries. Each entry is
      // removed by name before it is added with the new text.
      desc.setDescription(description_new);
      desc.setName("Típica Nova");
      BuildingDBase.removeBaseComponentDescriptionInDB(desc.getName(), 
                                                       ComponentDescEn.SURROUNDING_SOLUTION);
      BuildingDBase.addBaseComponentDescriptionToDB(desc, 
                                                    ComponentDescEn.SURROUNDING_SOLUTION, 
                                                    null);
         
      String description_existing = "(% for (ind in _obj.materiais) "
                                     +"{ mat=_obj.materiais[ind]; %)"
                                   +"(%= mat.nome %) "
                                     +"(% if (mat.valorUnidade != '-') { %)"
                                      +"de (%= mat.valorUnidade %) "
                                      +"(%= mat.codigoUnidade "
                                     +"} %) "
                                   +"(Rt=(%= _rnd(mat.rt) %)m².°C/W) "
                                   +"com espessura (% if (mat.espessura > 0) { %)"
                                   +"de (%= _rndd(mat.espessura,1) %) cm; "
                                   +"(% } else { %)desconhecida; "
                                   +"(% }} %)"
                       +"O coeficiente de transmissão térmica do elemento foi "
                       +"obtido através da espessura do elemento aplicando "
                       +"as tabelas do ITE54;";
        desc.setDescription(description_existing);
        desc.setName("Típica Existente");
        BuildingDBase.removeBaseComponentDescriptionInDB(desc.getName(), 
                                                         ComponentDescEn.SURROUNDING_SOLUTION);
        BuildingDBase.addBaseComponentDescriptionToDB(desc, 
                                                      ComponentDescEn.SURROUNDING_SOLUTION, 
                                                      null);
              
        String description_existing_new = "(% for (ind in _obj.materiais) "
                                        +"{ mat=_obj.materiais[ind]; %)"
                                        +"(%= mat.nome %) "
                                        +"(% if (mat.valorUnidade != '-') { %)"
                                        +"de (%= mat.valorUnidade %) "
                                         +"(%= mat.codigoUnidade "
                                        +"} %) "
                                        +"(Rt=(%= _rnd(mat.rt) %)m².°C/W) "
                                        +"com espessura (% if (mat.espessura > 0) { %)"
                                        +"de (%= _rndd(mat.espessura,1) %) cm; "
                                        +"(% } else { %)desconhecida; "
                                        +"(% }} %)"
                       +"O coeficiente de transmissão térmica do elemento "
                       +"existente foi obtido através da espessura do elemento "
                       +"aplicando as tabelas do ITE54; Para os elementos "
                       +"novos foram utilizadas as tabelas do ITE50, a EN ISO "
                       +"6946 e fichas técnicas dos fabricantes(quando aplicável);";
              desc.setDescription(description_existing_new);
              desc.setName("Típica Existente com alterações");
              BuildingDBase.removeBaseComponentDescriptionInDB(desc.getName(), 
                                                               ComponentDescEn.SURROUNDING_SOLUTION);
              BuildingDBase.addBaseComponentDescriptionToDB(desc, 
                                                            ComponentDescEn.SURROUNDING_SOLUTION, 
                                                            null);
              
              
      // This envelope template prints the solution code, then a type word from tipo and
      // tipoPosicao, then location, thickness, colour and the solution text. For example, a NORMAL
      // element at LOWER_HORIZONTAL in ground contact prints 'Pavimento térreo '. It skips the
      // location part, which requires no ground contact, and the colour part, which excludes
      // LOWER_HORIZONTAL. The \n characters put each script statement on its own line.
      String description_surrounding = "(%\n"
                                        +"if (_obj.solucao == null) "
                                          +"{ echo('NENHUMA SOLUÇÃO DEFINIDA "
                                              +"PARA ESTE TIPO DE ELEMENTO') }\n"
                                        +"else "
                                          +"{ echo (_obj.solucao.codigo + ' - ')\n"
                                        +" if (_obj.tipo == 'NORMAL') {\n"
                                        +"  if (_obj.tipoPosicao == 'UPPER_HORIZONTAL')"
                                         +"{ echo('Cobertura ') }\n"
                                        +"  else if (_obj.tipoPosicao == 'LOWER_HORIZONTAL') "
                                          +"{ echo('Pavimento ')\n"
                                        +"   if (_obj.contactoComSolo){ echo('térreo ') }\n"
                                          +"  }\n"
                                        +"  else {\n"
                                        +"   echo('Parede ')\n"
                                        +"   if (_obj.contactoComSolo){ echo('enterrada ') }\n"
                                          +"  } \n"
                                          +" } \n"
                                        +" else { echo(_obj.tipoTxt +' ') }\n\n"
                                        +" if (_obj.tipo != 'BLIND_BOX' "
                                            +"&& !_obj.contactoComSolo) {\n"
                                        +"  echo(lower(_obj.localTxt + ' '))\n"
                                        +"  if (_obj.local == 'INTERNAL') "
                                        +"{ echo('em contacto com ' "
                                            +"+ _obj.enu.nome +', ') }\n"
                                          +" }\n\n"
                                        +" if (_obj.solucao.espessura > 0 "
                                            +"&& _obj.solucao.numeroTotalElementos > 1) {\n"
                                        +"  if (_obj.solucao.espessuraTotalDefinida) "
                                          +"{   echo('com espessura de ' + _rndd(_obj.solucao.espessura,1) "
                                              +"+ 'cm')\n"
                                          +"  } else {\n"
                                            +"   echo('não tendo sido possível determinar a espessura total ')\n"
                                          +"  } }\n"
                                        +" if (_obj.local == 'EXTERNAL' && _obj.tipoPosicao != 'LOWER_HORIZONTAL') {\n"
                                        +"  echo(', cor ' + lower(_obj.cor) "
                                            +"+ ' (tonalidade '+ lower(_obj.tipoCorTxt)+')')\n"
                                          +" } \n\n"
                                        +" echo(', com a seguinte composição: ')\n\n"
                                        +" if (_obj.solucao != null) {\n"
                                        +"  echo(_c.txt(_obj.solucao))\n"
                                          +" }\n"
                                        +"}\n"
                                    +" %)";
              desc.setDescription(description_surrounding);
              desc.setName("Típica");
              BuildingDBase.removeBaseComponentDescriptionInDB(desc.getName(), 
                                                               ComponentDescEn.SURROUNDING);
              BuildingDBase.addBaseComponentDescriptionToDB(desc, 
                                                            ComponentDescEn.SURROUNDING, 
                                                            null);
              
      destC = BaseDBase.createBaseDefaultConnection(null);
      destC.setAutoCommit(false);
      List<SurroundingSolution> solutions = SurroundingsDBase.getSurroundingSolutionLst(null);
      for (SurroundingSolution solution : solutions) {
        boolean isExisting = false, isExistingWithChanges = false;
        List<String> groups = solution.getGroups();
        // A solution counts as default only when its first group is the default-envelope group.
        // With that first group, toValue 24 gives description_existing, and 2 or 40 give
        // description_existing_new. 8, 16 and 19 stay description_existing. Any other first group,
        // or no group at all, gives description_new.
        if (groups.size() > 0) {
          String baseGroup = groups.get(0);
          if (baseGroup.equals("Envolventes por defeito (aplicação do "
                              +"Despacho 15793-E)")) {
            isExisting = true;
            // Default solutions outside types 22-33 and other than 8, 16 and 19
            // are existing solutions with changes.
            if ((solution.getSoltype().toValue() < 22 
                  || solution.getSoltype().toValue() > 33)
                && solution.getSoltype().toValue() != 8
                && solution.getSoltype().toValue() != 16
                && solution.getSoltype().toValue() != 19) {
              isExistingWithChanges = true;
            }
          }
        }
        if (isExistingWithChanges)
          solution.setDescription(description_existing_new);
        else if (isExisting)
          solution.setDescription(description_existing);
        else
          solution.setDescription(description_new);
        // Zeroes the thickness of the five $MA floor and roof materials inside every solution that
        // uses them. The new templates then print the thickness of those layers as desconhecida.
        for (SurroundingMaterial material : solution.getMaterialLst()) {
          if (material.getId().equals("$MA460")
              || material.getId().equals("$MA465")
              || material.getId().equals("$MA470")
              || material.getId().equals("$MA475")
              || material.getId().equals("$MA480")) {
            material.setThickness(0d);
          }
        }
      }
      // The rewrites happen in a second pass over the same list. Every solution is rewritten,
      // whether or not its description changed.
      for (SurroundingSolution solution : solutions) {
        SurroundingsDBase.replaceSurroundingSolutionInDB(solution, 
                                                         solution, 
                                                         null);
      }
      
      // Version 11 is recorded last, so an earlier exception keeps the old version and the step
      // stays due.
      stmt = destC.createStatement();
      sql = "PRAGMA user_version = 11";
      stmt.executeUpdate(sql);
      stmt.close();
      destC.commit();
      destC.close();
    } catch (Exception e) {
      e.printStackTrace();
      Globals.coreWorker.sendCrashError(e,false);
    }
    m_insideUpdateTo_11 = false;
  }
  
  /**
   * Extends the window and fraction templates, then records version 12. The version comes last, so
   * a failure leaves the step due again.
   */
  private static void updateDBVersion_12() {
    m_insideUpdateTo_12 = true;
    
    try {
      
      // Updates the "Descritiva" CD.
      String addStr = "\n if (!_obj.possuiProteccoes) "
                         + "{ echo('; Inexistência de sistemas de "
                             + "proteção solar.'); } \n%)";
      // String.replace substitutes every '%)' in the template, and addStr ends with its own '%)'.
      // The check for absent solar protection is therefore inserted before each closing marker of
      // the script.
      DescriptionString desc = BuildingDBase.getBaseComponentDescriptionObjFromName(
          "Descritiva", ComponentDescEn.WINDOW, null);
      desc.setDescription(desc.getDescription()
                               .replace("%)", addStr));
      BuildingDBase.replaceBaseComponentDescriptionInDB(desc, 
                                                        ComponentDescEn.WINDOW);
      
      // Updates the "Geral" CD.
      desc = BuildingDBase.getBaseComponentDescriptionObjFromName("Geral",
                                                                  ComponentDescEn.WINDOW,
                                                                  null);
      desc.setDescription(desc.getDescription()
                               .replace("%)", addStr));
      BuildingDBase.replaceBaseComponentDescriptionInDB(desc, 
                                                        ComponentDescEn.WINDOW);
      
      // Updates the "Típica" description in "General" Fractions.
      List<DescriptionString> descs = BuildingDBase.getBuildingDescriptionLst(
                                                     TextTypeEn.FRACTION_GENERAL);
      // Only the first description named Típica is patched, and break then ends the loop. If
      // toReplace is not found verbatim, the text stays the same and is still written back.
      for (DescriptionString descStr : descs) {
        if (descStr.getName().equals("Típica")) {
          String toReplace = "echo(', inserido(a) em zona ' "
              + "+ lower(_p.exposicaoTxt))"; 
          String newText = "echo(', inserido(a) em zona ' "
                 + "+ lower(_p.exposicaoTxt))\n"
                 + "echo(', no concelho de ' + _p.concelhoTxt)\n"
                 + "if (_p.distritoTxt != '') { "
                 + "   if (_p.noContinente) "
                 + "      echo(', distrito de ' + _p.distritoTxt); "
                 + "   else "
                 + "     echo(', na ' + _p.distritoTxt); }";
          descStr.setDescription(descStr.getDescription()
                                           .replace(toReplace, newText));
          BuildingDBase.replaceDescriptionInDB(descStr, 
              TextTypeEn.FRACTION_GENERAL);
          break;
        }
      }
      
      // Updates the DB content version.
     Connection destC = BaseDBase.createBaseDefaultConnection(null);
     destC.setAutoCommit(false);
     Statement stmt = destC.createStatement();
     String sql = "PRAGMA user_version = 12";
     stmt.executeUpdate(sql);
     stmt.close();
     destC.commit();
     destC.close();
    } catch (Exception e) {
      e.printStackTrace();
      Globals.coreWorker.sendCrashError(e,false);
    }
    m_insideUpdateTo_12 = false;
  }
  
  /**
   * Splits the fraction description Típica in two. The original is renamed and its district
   * wording changed, and a new NUTS variant is derived from it. The old Típica entry is then
   * removed and version 13 recorded.
   */
  private static void updateDBVersion_13() {
    m_insideUpdateTo_13 = true;
    
    try {
      // Replaces the descriptions in "General" Fractions.
      List<DescriptionString> descs = BuildingDBase.getBuildingDescriptionLst(
                                                     TextTypeEn.FRACTION_GENERAL);
      for (DescriptionString descStr : descs) {
        if (descStr.getName().equals("Típica")) {
          // The object is renamed before replaceDescriptionInDB, so it is written under the new
          // name. The entry still stored as Típica is removed afterwards.
          descStr.setName("Típica (Concelho e distrito)");
          String toReplace = "echo(', inserido(a) em zona ' "
              + "+ lower(_p.exposicaoTxt))\n"
              + "echo(', no concelho de ' + _p.concelhoTxt)\n"
              + "if (_p.distritoTxt != '') { "
              + "   if (_p.noContinente) "
              + "      echo(', distrito de ' + _p.distritoTxt); "
              + "   else "
              + "     echo(', na ' + _p.distritoTxt); }";
          String newText = "echo(', inserido(a) em zona ' "
              + "+ lower(_p.exposicaoTxt))\n"
              + "echo(', no concelho de ' + _p.concelhoTxt)\n"
              + "if (_p.distritoTxt != '') { "
              + "   if (_p.noContinente) "
              + "      echo(', distrito de(o) ' + _p.distritoTxt); "
              + "   else "
              + "     echo(', na ' + _p.distritoTxt); }"; 
          descStr.setDescription(descStr.getDescription()
                                           .replace(toReplace, newText));
          BuildingDBase.replaceDescriptionInDB(descStr, TextTypeEn.FRACTION_GENERAL);
          // Add the new "Típica (NUTS)".
          toReplace = "echo(', inserido(a) em zona ' "
              + "+ lower(_p.exposicaoTxt))\n"
              + "echo(', no concelho de ' + _p.concelhoTxt)\n"
              + "if (_p.distritoTxt != '') { "
              + "   if (_p.noContinente) "
              + "      echo(', distrito de(o) ' + _p.distritoTxt); "
              + "   else "
              + "     echo(', na ' + _p.distritoTxt); }"; 
           // This toReplace equals the newText of the first replace, because the second edit works
           // on the text the first edit produced. The concelho and distrito lines collapse into a
           // single NUTS III line.
           newText = "echo(', inserido(a) em zona ' "
              + "+ lower(_p.exposicaoTxt))\n"
              + "echo(', na NUTS III ' + _p.nutsTxt)\n"; 
           // The same object, renamed again, is added as a second description, so both variants
           // now exist side by side.
           descStr.setName("Típica (NUTS)");
           descStr.setDescription(descStr.getDescription()
                                         .replace(toReplace, newText));
           BuildingDBase.addDescriptionToDB(descStr, TextTypeEn.FRACTION_GENERAL);

           // Removes the old "Típica".
           BuildingDBase.removeDescriptionInDB("Típica", TextTypeEn.FRACTION_GENERAL);
          break;
        }
      }
      
      // Updates the DB content version.
      Connection destC = BaseDBase.createBaseDefaultConnection(null);
      destC.setAutoCommit(false);
      Statement stmt = destC.createStatement();
      String sql = "PRAGMA user_version = 13";
      stmt.executeUpdate(sql);
      stmt.close();
      destC.commit();
      destC.close();
     } catch (Exception e) {
       e.printStackTrace();
       Globals.coreWorker.sendCrashError(e,false);
     }
     m_insideUpdateTo_13 = false;
  }

   /**
    * These are re-entry guards for steps 14 to 17. Each is raised and lowered around its step like
    * the earlier ones.
    */
   public static boolean		m_insideUpdateTo_14	= false;
   public static boolean		m_insideUpdateTo_15	= false;
   public static boolean		m_insideUpdateTo_16	= false;
   public static boolean		m_insideUpdateTo_17	= false;

   /**
    * Loads two fraction description texts from PROGRAM_PATH/dbase, replaces both stored entries
    * and records version 14. Both files are read before any write, so an absent file makes
    * readAllLines throw and the step ends with the database unchanged.
    */
   private static void updateDBVersion14()
   {
      m_insideUpdateTo_14 = true;
      try
      {
         String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH");
         String fileName = base_dir + "/dbase/dbaseUpdate_concelho.txt";
         File file = new File(fileName);
         // Files.readAllLines decodes the file as UTF-8. Every line is followed by '\n', so lines
         // 'a' and 'b' give 'a\nb\n'.
         List<String> lines = Files.readAllLines(file.toPath());
         String allData = "";
         for (String line : lines)
         {
            allData = allData.concat(line);
            allData = allData.concat("\n");
         }

         DescriptionString tipicaConcelho = new DescriptionString();
         tipicaConcelho.setName("Típica (Concelho e distrito)");
         tipicaConcelho.setDescription(allData);

         fileName = base_dir + "/dbase/dbaseUpdate_nuts.txt";
         file = new File(fileName);
         lines = Files.readAllLines(file.toPath());
         allData = "";
         for (String line : lines)
         {
            allData = allData.concat(line);
            allData = allData.concat("\n");
         }

         DescriptionString tipicaNuts = new DescriptionString();
         tipicaNuts.setName("Típica (NUTS)");
         tipicaNuts.setDescription(allData);

         // Both names are removed and then added, the same overwrite pattern used in steps 6 and
         // 7.
         BuildingDBase.removeDescriptionInDB("Típica (Concelho e distrito)", TextTypeEn.FRACTION_GENERAL);
         BuildingDBase.removeDescriptionInDB("Típica (NUTS)", TextTypeEn.FRACTION_GENERAL);

         BuildingDBase.addDescriptionToDB(tipicaConcelho, TextTypeEn.FRACTION_GENERAL);
         BuildingDBase.addDescriptionToDB(tipicaNuts, TextTypeEn.FRACTION_GENERAL);

         Connection destC = BaseDBase.createBaseDefaultConnection(null);
         destC.setAutoCommit(false);

         Statement stmt = destC.createStatement();
         String sql = "PRAGMA user_version = 14";
         stmt.executeUpdate(sql);
         stmt.close();

         destC.commit();
         destC.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         Globals.coreWorker.sendCrashError(e, false);
      }
      m_insideUpdateTo_14 = false;
   }

   /**
    * Sets new masses for the default $MA materials by id and splits the roof material into
    * inclined and horizontal variants. It adds five default door materials with a solution each,
    * and records version 15 last. Each lookup is null-checked, so an absent id is skipped without
    * stopping the step.
    */
   private static void updateDBVersion15()
   {
      m_insideUpdateTo_15 = true;
      try
      {
         SurroundingMaterial material = SurroundingsDBase.getSurroundingMaterialById("$MA400", null);
         if (material != null)
         {
            material.setMass(2600);
            SurroundingsDBase.replaceMaterialInDB(material, material, null); // Edit materials
         }

         material = SurroundingsDBase.getSurroundingMaterialById("$MA420", null);
         if (material != null)
         {
            material.setMass(1700);
            SurroundingsDBase.replaceMaterialInDB(material, material, null); // Edit materials
         }

         material = SurroundingsDBase.getSurroundingMaterialById("$MA440", null);
         if (material != null)
         {
            material.setMass(750);
            SurroundingsDBase.replaceMaterialInDB(material, material, null); // Edit materials
         }

         material = SurroundingsDBase.getSurroundingMaterialById("$MA460", null);
         if (material != null)
         {
            material.setMass(1700);
            SurroundingsDBase.replaceMaterialInDB(material, material, null); // Edit materials
         }

         material = SurroundingsDBase.getSurroundingMaterialById("$MA465", null);
         if (material != null)
         {
            material.setMass(2000);
            SurroundingsDBase.replaceMaterialInDB(material, material, null); // Edit materials
         }

         material = SurroundingsDBase.getSurroundingMaterialById("$MA470", null);
         if (material != null)
         {
            material.setMass(850);
            // $MA470 is written first, with mass 850 and its new name. The object is then changed
            // in place into $MA490 and added as a second material, which leaves the stored $MA470
            // as it was written.
            material.setName("cobertura inclinada de madeira, não tendo sido possível identificar a composição da mesma ou a existência de isolamento térmico");
            SurroundingsDBase.replaceMaterialInDB(material, material, null); // Edit materials

            material.setId("$MA490");
            material.setMass(1000);
            material.setName("cobertura horizontal de madeira ou gesso cartonado, não tendo sido possível identificar a composição da mesma ou a existência de isolamento térmico");
            SurroundingsDBase.addMaterialToDB(material, null, false); // Add materials

            List<String> group = new ArrayList<String>();
            group = new ArrayList<String>();
            group.add("Envolventes por defeito (aplicação do Despacho 15793-E)");
            group.add("Coberturas");
            // The horizontal light-roof solution is built around $MA490. Because it sits inside
            // this branch, it is created only when $MA470 existed.
            SurroundingSolution solution = new SurroundingSolution();
            solution.setGroups(group);
            solution.setName("Cobertura leve horizontal");
            solution.setDescription(
                  "(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m\u00b2.\u00b0C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
            solution.setUserDefined(true);
            solution.setId("COBLH");
            solution.setSoltype(SurroundingSolutionTypeEn.T19);
            solution.addMaterial(material);
            SurroundingsDBase.addSurroundingSolutionToDB(solution, (String) null);
         }

         material = SurroundingsDBase.getSurroundingMaterialById("$MA475", null);
         if (material != null)
         {
            material.setMass(2000);
            SurroundingsDBase.replaceMaterialInDB(material, material, null); // Edit materials
         }

         material = SurroundingsDBase.getSurroundingMaterialById("$MA480", null);
         if (material != null)
         {
            material.setMass(2000);
            SurroundingsDBase.replaceMaterialInDB(material, material, null); // Edit materials
         }

         // Add new materials (doors):
         List<String> doorsGroup = new ArrayList<String>();
         doorsGroup.add("Outros");
         doorsGroup.add("Portas por defeito");

         // One door object is reused for the five materials $MA500 to $MA540. Only the name and id
         // change between adds, so all of them share thickness 0.03, mass 0, fixed width and the
         // door groups.
         SurroundingMaterial door = new SurroundingMaterial();
         door.setName("porta de metal não tendo sido possível identificar o tipo de constituição da mesma");
         door.setDescription("(%= _obj.nome %)");
         door.setUnitCode("");
         door.setUnitName("");
         door.setUnitValue("-");
         door.setGroups(doorsGroup);
         door.setUserDefined(true);
         door.setId("$MA500");
         door.setCTherm(-1);
         door.setThickness(0.03);
         door.setMass(0);
         door.setIsFixedWidth(true);
         SurroundingsDBase.addMaterialToDB(door, null, false); // Add materials

         List<String> group = new ArrayList<String>(); // Add Solutions
         group.add("Portas");
         group.add("Valores por defeito");
         // One solution object, with id PO and soltype T37, is likewise reused. It gets a new name
         // and a single-layer list for each door material.
         SurroundingSolution doorSOlution = new SurroundingSolution();
         doorSOlution.setGroups(group);
         doorSOlution.setName("Porta em metal não tendo sido possível identificar o tipo de constituição da mesma");
         doorSOlution.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m\u00b2.\u00b0C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
         doorSOlution.setUserDefined(true);
         doorSOlution.setId("PO");
         doorSOlution.setSoltype(SurroundingSolutionTypeEn.T37);
         doorSOlution.addMaterial(door);
         SurroundingsDBase.addSurroundingSolutionToDB(doorSOlution, (String) null);

         door.setName("porta de metal, com núcleo isolante, não tendo sido possível identificar o tipo de constituição da mesma");
         door.setId("$MA510");
         SurroundingsDBase.addMaterialToDB(door, null, false); // Add materials

         doorSOlution.setName("Porta em metal com núcleo isolante");
         doorSOlution.clearMaterialLst();
         doorSOlution.addMaterial(door);
         SurroundingsDBase.addSurroundingSolutionToDB(doorSOlution, (String) null);

         door.setName("porta de madeira não tendo sido possível identificar o tipo de constituição da mesma");
         door.setId("$MA520");
         SurroundingsDBase.addMaterialToDB(door, null, false);

         doorSOlution.setName("Porta em madeira");
         doorSOlution.clearMaterialLst();
         doorSOlution.addMaterial(door);
         SurroundingsDBase.addSurroundingSolutionToDB(doorSOlution, (String) null);

         door.setName("porta de PVC não tendo sido possível identificar o tipo de constituição da mesma");
         door.setId("$MA530");
         SurroundingsDBase.addMaterialToDB(door, null, false);

         doorSOlution.setName("Porta em PVC");
         doorSOlution.clearMaterialLst();
         doorSOlution.addMaterial(door);
         SurroundingsDBase.addSurroundingSolutionToDB(doorSOlution, (String) null);

         door.setName("porta de Corta-fogo não tendo sido possível identificar o tipo de constituição da mesma");
         door.setId("$MA540");
         SurroundingsDBase.addMaterialToDB(door, null, false);

         doorSOlution.setName("Porta Corta-fogo");
         doorSOlution.clearMaterialLst();
         doorSOlution.addMaterial(door);
         SurroundingsDBase.addSurroundingSolutionToDB(doorSOlution, (String) null);

         // Change database version number:
         Connection destC = BaseDBase.createBaseDefaultConnection(null);
         destC.setAutoCommit(false);

         Statement stmt = destC.createStatement();
         String sql = "PRAGMA user_version = 15";
         stmt.executeUpdate(sql);
         stmt.close();

         destC.commit();
         destC.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         Globals.coreWorker.sendCrashError(e, false);
      }
      m_insideUpdateTo_15 = false;
   }

   /**
    * Replaces six templates read from PROGRAM_PATH/dbase files, backing up each stored entry by
    * name before replacing it, then records version 16. All six files are read before the first
    * write, so an absent file ends the step through the catch with nothing changed.
    */
   private static void updateDBVersion16()
   {
      m_insideUpdateTo_16 = true;
      try
      {
         String sucintaConcelho = readAllDataFromFile("desc_sucinta_concelho_v16.js");
         DescriptionString tipicaConcelho = new DescriptionString();
         tipicaConcelho.setName("Típica (Concelho e distrito)");
         tipicaConcelho.setDescription(sucintaConcelho);

         String sucintaNuts = readAllDataFromFile("desc_sucinta_nuts_v16.js");
         DescriptionString tipicaNuts = new DescriptionString();
         tipicaNuts.setName("Típica (NUTS)");
         tipicaNuts.setDescription(sucintaNuts);

         String sucintaEnvelope = readAllDataFromFile("envelope_v16.js");
         DescriptionString tipicaEnvelope = new DescriptionString();
         // Three different entries share the name Típica. They are kept apart by the type each
         // backup and replace call receives: SURROUNDING and TECHNIC_SYSTEM here, and the
         // ventilation table through VentilationDBase.
         tipicaEnvelope.setName("Típica");
         tipicaEnvelope.setDescription(sucintaEnvelope);

         String sucintaEquipment = readAllDataFromFile("equipment_v16.js");
         DescriptionString tipicaEquipment = new DescriptionString();
         tipicaEquipment.setName("Típica");
         tipicaEquipment.setDescription(sucintaEquipment);

         String sucintaVentilation = readAllDataFromFile("ventilation_v16.js");
         DescriptionString tipicaVentilation = new DescriptionString();
         tipicaVentilation.setName("Típica");
         tipicaVentilation.setDescription(sucintaVentilation);

         String sucintaWindows = readAllDataFromFile("windows_v16.js");
         DescriptionString tipicaWindows = new DescriptionString();
         tipicaWindows.setName("Geral");
         tipicaWindows.setDescription(sucintaWindows);

         // Each backup runs right before its own replace, so the pairs proceed one entry at a
         // time.
         BuildingDBase.backupDescriptionInDB(tipicaConcelho.getName(), TextTypeEn.FRACTION_GENERAL);
         BuildingDBase.replaceDescriptionInDB(tipicaConcelho, TextTypeEn.FRACTION_GENERAL);

         BuildingDBase.backupDescriptionInDB(tipicaNuts.getName(), TextTypeEn.FRACTION_GENERAL);
         BuildingDBase.replaceDescriptionInDB(tipicaNuts, TextTypeEn.FRACTION_GENERAL);

         BuildingDBase.backupBaseComponentDescriptionInDB(tipicaEnvelope.getName(), ComponentDescEn.SURROUNDING);
         BuildingDBase.replaceBaseComponentDescriptionInDB(tipicaEnvelope, ComponentDescEn.SURROUNDING);

         BuildingDBase.backupBaseComponentDescriptionInDB(tipicaEquipment.getName(), ComponentDescEn.TECHNIC_SYSTEM);
         BuildingDBase.replaceBaseComponentDescriptionInDB(tipicaEquipment, ComponentDescEn.TECHNIC_SYSTEM);

         VentilationDBase.backupVentilationDescriptionInDB(tipicaVentilation.getName());
         VentilationDBase.replaceVentilationDescriptionInDB(tipicaVentilation);

         BuildingDBase.backupBaseComponentDescriptionInDB(tipicaWindows.getName(), ComponentDescEn.WINDOW);
         BuildingDBase.replaceBaseComponentDescriptionInDB(tipicaWindows, ComponentDescEn.WINDOW);

         // Change database version number:
         Connection destC = BaseDBase.createBaseDefaultConnection(null);
         destC.setAutoCommit(false);

         Statement stmt = destC.createStatement();
         String sql = "PRAGMA user_version = 16";
         stmt.executeUpdate(sql);
         stmt.close();

         destC.commit();
         destC.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         Globals.coreWorker.sendCrashError(e, false);
      }
      m_insideUpdateTo_16 = false;
   }

   private static void updateDBVersion17()
   {
      m_insideUpdateTo_17 = true;
      try
      {
         // The files are read inside the try block, so a failure inside readAllDataFromFile is
         // caught and reported here and the version is not raised.
         String sqlGlobal1 = readAllDataFromFile("SHADING_MASTER_G.txt");
         String sqlGlobal2 = readAllDataFromFile("SHADING_MASTER.txt");
         String sqlGlobal3 = readAllDataFromFile("SHADING_ELEMENT.txt");

         // The three files are joined with no separator. readAllDataFromFile ends each line with
         // '\n', but if a file's last statement has no ';', it would be split together with the
         // first statement of the next file.
         String sqlCommands = sqlGlobal1 + sqlGlobal2 + sqlGlobal3;
         // The split is on every ';', so the files must not contain a semicolon inside a quoted
         // value. For example, 'A;\nB;\n' gives 'A', '\nB' and '\n', and the last piece is blank.
         String[] commands = sqlCommands.split(";");
         // Unlike the other steps, auto-commit is not switched off here and no commit is issued.
         // In JDBC's default auto-commit mode each statement is committed on its own, so an error
         // part way through keeps the statements already run.
         Connection destC = BaseDBase.createBaseDefaultConnection(null);
         Statement stmt = destC.createStatement();

         for (String command : commands)
         {
            // Blank pieces, such as the text after the final ';', are skipped because executing
            // them would be pointless.
            if (!command.trim().isEmpty())
            {
               stmt.executeUpdate(command);
            }
         }

         // The version is written after all the file statements, so a failure among them leaves
         // user_version below 17.
         String sql = "PRAGMA user_version = 17";
         stmt.executeUpdate(sql);

         stmt.close();
         destC.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         Globals.coreWorker.sendCrashError(e, false);
      }
      m_insideUpdateTo_17 = false;
   }

   /**
    * Checks version and updates the database if necessary.
    * 
    * @param aCurrentVersion current database version
    * @return true if any update step applied
    */
   public static boolean checkDatabaseUpdateVersion(int aCurrentVersion)
   {
      // The checks are separate ifs, so every step numbered above aCurrentVersion runs, in
      // ascending order. For example, aCurrentVersion 12 runs steps 13 to 17 and returns true. A
      // value of 17 or higher runs nothing and returns false.
      boolean updated = false;
      if (aCurrentVersion < 1)
      {
         updateDBVersion_1();
         updated = true;
      }
      if (aCurrentVersion < 2)
      {
         updateDBVersion_2();
         updated = true;
      }
      if (aCurrentVersion < 3)
      {
         updateDBVersion_3();
         updated = true;
      }
      if (aCurrentVersion < 4)
      {
         updated = true; // No separate update step for version 4.
      }
      if (aCurrentVersion < 5)
      {
         updateDBVersion_5();
         updated = true;
      }
      if (aCurrentVersion < 6)
      {
         updateDBVersion_6();
         updated = true;
      }
      if (aCurrentVersion < 7)
      {
         updateDBVersion_7();
         updated = true;
      }
      // From step 8 on, a step also needs its guard flag clear. While that step is running, a
      // nested call passes over it.
      if ((aCurrentVersion < 8) && (!m_insideUpdateTo_8))
      {
         updateDBVersion_8();
         updated = true;
      }
      if ((aCurrentVersion < 9) && (!m_insideUpdateTo_9))
      {
         updateDBVersion_9();
         updated = true;
      }
      // There is no check for 10, so a database at 9 or 10 goes straight on to step 11.
      if ((aCurrentVersion < 11) && (!m_insideUpdateTo_11))
      {
         updateDBVersion_11();
         updated = true;
      }
      if ((aCurrentVersion < 12) && (!m_insideUpdateTo_12))
      {
         updateDBVersion_12();
         updated = true;
      }
      if ((aCurrentVersion < 13) && (!m_insideUpdateTo_13))
      {
         updateDBVersion_13();
         updated = true;
      }
      if ((aCurrentVersion < 14) && (!m_insideUpdateTo_14))
      {
         updateDBVersion14();
         updated = true;
      }
      if ((aCurrentVersion < 15) && (!m_insideUpdateTo_15))
      {
         updateDBVersion15();
         updated = true;
      }
      if ((aCurrentVersion < 16) && (!m_insideUpdateTo_16))
      {
         updateDBVersion16();
         updated = true;
      }
      if ((aCurrentVersion < 17) && (!m_insideUpdateTo_17))
      {
         updateDBVersion17();
         updated = true;
      }

      // Returns true as soon as any block ran, even if a step failed, because the steps report
      // exceptions themselves and return normally.
      return updated;
   }

   /**
    * Its only effect is whatever BaseDBase.createDefaultConnection does when called with true,
    * because the connection is closed straight away.
    */
   public static void updateDataBaseVersion()
   {
      try
      {
         Connection destC = BaseDBase.createDefaultConnection(null, true);
         destC.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         Globals.coreWorker.sendCrashError(e, true);
      }
   }


	/**
	 * Writes new reference values to one NUTSIII row of clima.db and installs three office usage
	 * profiles.
	 */
	public void updateTo_1_6_7() {
		try {
			String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH", "");
			// clima.db is opened by its full path under PROGRAM_PATH, instead of the null default
			// used by the catalogue steps.
			String dbaseName = base_dir+"/dbase/clima.db";
			Connection destC = BaseDBase.createDefaultConnection(dbaseName, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			
			String sql;
			
			int zi_idTable = 29;
						
			int zi_newva = 126;
			
			int zv_newva = 126;
			
			// Built from the three ints, the statement reads UPDATE NUTSIII SET Zi_ref=126,
			// Zv_ref=126 WHERE idTable=29; and needs no quoting because every value is a number.
			sql = "UPDATE "+"NUTSIII"+
							" SET "+"Zi_ref="+zi_newva+", Zv_ref="+zv_newva+
							" WHERE "+"idTable="+zi_idTable+";"
							;
						destStmt.executeUpdate(sql);
			
			destStmt.close();
			destC.commit();
			
			// Each profile holds one usage period with two days. The first DayUsage keeps its
			// default weekDay and the second is set to WEEKEND. UsagePeriod and DayUsage are inner
			// classes, so they are created through the owning profile with uprof.new.
			UsageProfile uprof = new UsageProfile();
			uprof.profileName = "Escritório Ocupação (por defeito - RECS)";
			UsageProfile.UsagePeriod defp = uprof.new UsagePeriod();
			uprof.usagePeriodLst.add(defp);
			
			UsageProfile.DayUsage nUsage = uprof.new DayUsage();
			// hourUsage has 24 entries, one per hour. In this weekday occupancy the entries rise
			// from 10 at index 6 to 100 at indexes 10, 11 and 15, and are 0 in the first six and
			// last four. The weekend array is all 0.
			nUsage.hourUsage=new double[]{0.0,0.0,0.0,0.0,0.0,0.0,10.0,20.0,50.0,90.0,100.0,100.0,50.0,70.0,90.0,100.0,80.0,50.0,20.0,10.0,0.0,0.0,0.0,0.0};
			defp.dayUsageLst.add(nUsage);
			nUsage = uprof.new DayUsage();
			nUsage.weekDay = WeekDayEn.WEEKEND;
			nUsage.hourUsage=new double[]{0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0};
			defp.dayUsageLst.add(nUsage);
			
			// The profile is removed by name and then added, so an existing profile of that name
			// ends up with these values.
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
	 * Sets frame FR7 on every WINSOL_MASTER row whose groups value is 15. Rows in other groups
	 * keep their frame.
	 */
	public void updateTo_1_6_0() {
		try {
			Connection destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			String sql = "UPDATE WINSOL_MASTER SET frame='FR7' WHERE groups=15;";
			destStmt.executeUpdate(sql);
			destStmt.close();
			destC.commit();

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e,true);
		}
	}
	
	
	/**
	 * Sets frame FR4 on the WINSOL_MASTER rows whose groups value is 21, in the same way as
	 * updateTo_1_6_0.
	 */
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
	 * Installs three shop profiles and rewrites the three office profiles. The shop profiles mark
	 * DOMINGO as their second day rather than WEEKEND. The office profiles match those
	 * updateTo_1_6_7 writes value for value, so running both leaves the same office data.
	 */
	private void updateTo_1_5_0() {
		try {
			UsageProfile uprof = new UsageProfile();
			uprof.profileName = "Loja Ocupação (por defeito - RECS)";
			UsageProfile.UsagePeriod defp = uprof.new UsagePeriod();
			uprof.usagePeriodLst.add(defp);
			
			UsageProfile.DayUsage nUsage = uprof.new DayUsage();
			// In the shop weekday occupancy, the first eight hours are 0 and index 8 is 30. Most
			// of the day is 90, with a dip to 40 at indexes 12 and 13, a peak of 100 at index 18
			// and 15 at index 19.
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
	 * Checks the NUTSIII rows named R.A. Madeira in clima.db and reruns updateTo_1_4_5 when M_a is
	 * not 3. LIKE without wildcards matches the whole name, ignoring ASCII case in SQLite. M_a 3
	 * sends a message only when sendMessage is true. M_a 2 sends a NOT-updated message either way,
	 * with different wording, and triggers the rerun. No matching row sends nothing.
	 */
	public void updateTo_1_4_12(boolean sendMessage) {
		try {
			String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH", "");
			String dbaseName = base_dir+"/dbase/clima.db";
			Connection destC = BaseDBase.createDefaultConnection(dbaseName, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			
			String sql = "SELECT * FROM "+"NUTSIII"+" WHERE name LIKE 'R.A. Madeira';";
			ResultSet rs = destStmt.executeQuery(sql);
			boolean reupdate = false;
			
			while(rs.next()){
				int ma = rs.getInt("M_a");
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
			
			
			if(reupdate) {
				updateTo_1_4_5();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e,true);
		}
	}
	
	/**
	 * Sets M_a to 3 on NUTSIII rows 29 and 30 of clima.db, and GD_ref 818 on row 30. The first
	 * statement reads UPDATE NUTSIII SET M_a=3, GD_ref=818 WHERE idTable=30;.
	 */
	private void updateTo_1_4_5() {
		try {
			String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH", "");
			String dbaseName = base_dir+"/dbase/clima.db";
			Connection destC = BaseDBase.createDefaultConnection(dbaseName, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			
			String sql;
			
			int zi_idTable = 30;
			
			int zi_newva = 818;
			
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
	
	/**
	 * Assigns soltype values to four SURRSOL_MASTER rows by idTable. A row that is absent is
	 * skipped without error.
	 */
	private void updateTo_1_3_3() {
		try {
			Connection destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			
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
	
	/**
	 * Opens the database named by DataTypesDBase and sets adeneValue 5 on TECHNICSYSTEM row 13.
	 * updateTo_1_0_3 sets the same column of row 13 to 3 in energy.db.
	 */
	private void updateTo_1_3_2() {
		try {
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
	
	/**
	 * Moves the multiplication inside the parenthesis of a percentage expression in technical
	 * systems template row 11, so ')*100' becomes '*100)'. Text that no longer contains ')*100' is
	 * written back unchanged.
	 */
	private void updateTo_1_3_1() {
		try {
			Connection destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			
			String sql = "SELECT * FROM TECHNIC_SYSTEMS_DESCRIPTION WHERE idTable=11;";
			ResultSet rs = destStmt.executeQuery(sql);
			
			while(rs.next()){
				String desc;
				// Retrieve by column name
				desc = rs.getString("str");
				
				desc = desc.replace(")*100", "*100)");
				
				// Single quotes are doubled because the text goes into a SQL string literal. A
				// stored echo('x') becomes echo(''x'') in the statement and reads back as
				// echo('x').
				desc = desc.replace("'", "''");
				sql = "UPDATE TECHNIC_SYSTEMS_DESCRIPTION SET str='"+desc+"' WHERE idTable=11;";
				destStmt.executeUpdate(sql);
			}
			
			destStmt.close();
			destC.commit();
			rs.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e,true);
		}
	}
	


/**
 * Rewrites every FRACTION_DESCRIPTION template. It changes 'localizada' to 'localizado(a)' and,
 * before the project type, inserts an echo of the fraction situation that is skipped when the
 * situation is 'outra'.
 */
private void updateTo_1_2_4() {
	try {
		Connection destC = BaseDBase.createDefaultConnection(null, false);
		destC.setAutoCommit(false);
		Statement destStmt = destC.createStatement();
		// second statement so the updates do not close the result set being read
		Statement destStmt2 = destC.createStatement();
		ResultSet rs;
		String sql = "SELECT * FROM FRACTION_DESCRIPTION;";
		rs = destStmt.executeQuery(sql);
		String desc;
		int id;
		while (rs.next()) {
			desc = rs.getString("str");
			desc = desc.replace("localizada ao n\u00edvel do piso", "localizado(a) ao n\u00edvel do piso");
			// The search text ends with a space and has no semicolon. Only templates containing
			// exactly that form get the situation line; the others keep their text.
			desc = desc.replace("echo(' de um ' + lower(_p.tipoProjecto)) ", "if (_f.situacaoFraccao != 'outra') { echo(' ('+_f.situacaoFraccao+')'); }\n    echo(' de um ' + lower(_p.tipoProjecto));");
			desc = desc.replace("'", "''");
			id = rs.getInt("idTable");
			sql = "UPDATE FRACTION_DESCRIPTION SET str='" + desc + "' WHERE idTable="
					+ id + ";";
			// Each row is updated by its own idTable, so the rows are rewritten one by one while
			// rs stays open on the other statement.
			destStmt2.executeUpdate(sql);
		}
		destStmt.close();
		destStmt2.close();
		destC.commit();
		rs.close();
		destC.close();

	} catch (Exception e) {
		e.printStackTrace();
		Globals.coreWorker.sendCrashError(e, true);
	}

}
	
/**
 * Copies every usage profile from the update file in the user's .dentherm folder into the default
 * database, adding them without removing existing ones. On error it also shows a warning dialog to
 * the user.
 */
private void updateTo_1_2_0() {
	
		try {
			//OriginDbase deve apontar o bd v1.2.0
			String originDbase = System.getProperty("user.home") + "/.dentherm/dtherm_update.1.2.0.db";
			List<UsageProfile>  profileLst = ProfileDBase.getProfileLst(null, originDbase);
			for (UsageProfile profile : profileLst) {
				ProfileDBase.addProfileToDB(profile, null, null);
			}

		} catch (Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao efectuar o update da base de dados para a vers\u00e3o 1.2.0";
			GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Erro", mess);
		}
}

/**
 * Sets opaque to 0 on the SHADING_ELEMENT rows of six parent shadings, chosen by idParent.
 */
private void updateTo_1_1_10() {
	
		try {
			Connection destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			String sql;
			sql = "UPDATE SHADING_ELEMENT SET opaque=0 WHERE idParent=43;";
			destStmt.executeUpdate(sql);
			sql = "UPDATE SHADING_ELEMENT SET opaque=0 WHERE idParent=45;";
			destStmt.executeUpdate(sql);
			sql = "UPDATE SHADING_ELEMENT SET opaque=0 WHERE idParent=34;";
			destStmt.executeUpdate(sql);
			sql = "UPDATE SHADING_ELEMENT SET opaque=0 WHERE idParent=36;";
			destStmt.executeUpdate(sql);
			sql = "UPDATE SHADING_ELEMENT SET opaque=0 WHERE idParent=37;";
			destStmt.executeUpdate(sql);
			sql = "UPDATE SHADING_ELEMENT SET opaque=0 WHERE idParent=42;";
			destStmt.executeUpdate(sql);
			destStmt.close();
			destC.commit();
			destC.close();

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}

}

/**
 * Replaces the accented spelling 'côr' with 'cor' in the template text of every SHADING_MASTER
 * row. Rows without it are written back unchanged.
 */
private void updateTo_1_1_8() {

		try {
			Connection destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			Statement destStmt2 = destC.createStatement();
			ResultSet rs;
			String sql = "SELECT * FROM SHADING_MASTER;";
			rs = destStmt.executeQuery(sql);
			String desc;
			int id;
			while (rs.next()) {
				id = rs.getInt("idTable");
				desc = rs.getString("str");
				desc = desc.replace("c\u00f4r", "cor");
				desc = desc.replace("'", "''");
				sql = "UPDATE SHADING_MASTER SET str='" + desc + "' WHERE idTable="
						+ id + ";";
				destStmt2.executeUpdate(sql);
			}
			rs.close();
			destStmt.close();
			destStmt2.close();
			destC.commit();
			destC.close();

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}


}

/**
 * Runs three phases on one connection, each committed separately. Shading templates gain a mobile
 * or fixed word, window templates are cut short and allow a null compartment, and some shading
 * occ_type values change.
 */
private void updateTo_1_1_6() {

		try {
			Connection destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			Statement destStmt2 = destC.createStatement();
			ResultSet rs;
			String sql = "SELECT * FROM SHADING_MASTER;";
			rs = destStmt.executeQuery(sql);
			String desc;
			int id;
			while (rs.next()) {
				id = rs.getInt("idTable");
				desc = rs.getString("str");
				// '(%= lower(_obj.posicaoTxt) %) ' becomes a móvel or fixa choice on _obj.movel,
				// followed by ', ' and the position text. The trailing space in the search text
				// must match exactly.
				desc = desc.replace("(%= lower(_obj.posicaoTxt) %) ",
						"(% if (_obj.movel) { %)m\u00f3vel(% } else { %)fixa(% } %), (%= lower(_obj.posicaoTxt) %), ");
				desc = desc.replace("'", "''");
				sql = "UPDATE SHADING_MASTER SET str='" + desc + "' WHERE idTable="
						+ id + ";";
				destStmt2.executeUpdate(sql);
			}
			rs.close();
			destStmt.close();
			destStmt2.close();
			destC.commit();

			destStmt = destC.createStatement();
			destStmt2 = destC.createStatement();
			sql = "SELECT * FROM WINDOW_DESCRIPTION WHERE 1;";
			rs = destStmt.executeQuery(sql);
			while (rs.next()) {
				id = rs.getInt("idTable");
				String str = rs.getString("str");
				// Templates without the solar protection list marker are skipped and left as they
				// are. For the rest, everything from the marker on is dropped and replaced by an
				// echo of Uwdn that closes the script with '%)'.
				int init = str.indexOf("// Lista de protec\u00e7\u00f5es solares");
				if (init == -1)
					continue;
				desc = str.substring(0, init);
				desc += "echo(' Uwdn = ' + _rnd(_obj.valorU) + ' W/m\u00b2.\u00b0C') \n%)";
				// These replaces wrap each compartment echo in a null test. A window without a
				// compartment then prints its orientation and position without the compartment
				// phrase.
				desc = desc
						.replace(
								"echo('horizontal ' + _obj.compartimento + ' inserido em cobertura/tecto,')",
								"echo('horizontal '); if (_obj.compartimento != null) echo ('localizado no(a) ' + _obj.compartimento + ','); echo(' inserido em cobertura/tecto,');");
				desc = desc
						.replace(
								"echo('interior, localizado no(a) ' + _obj.compartimento)",
								"echo('interior '); if (_obj.compartimento != null) echo (', localizado no(a) ' + _obj.compartimento);");
				desc = desc
						.replace(
								"echo('vertical, localizado no(a) ' + _obj.compartimento + ', inserido na fachada orientada a ' + _obj.orientacaoTxt + ',')",
								"echo('vertical, '); if (_obj.compartimento != null) echo (' localizado no(a) ' + _obj.compartimento + ','); echo(' inserido na fachada orientada a ' + _obj.orientacaoTxt + ',')");

				desc = desc.replace("'", "''");
				sql = "UPDATE WINDOW_DESCRIPTION SET str='" + desc
						+ "' WHERE idTable=" + id + ";";
				destStmt2.executeUpdate(sql);
			}
			rs.close();
			destStmt.close();
			destStmt2.close();
			destC.commit();

			destStmt = destC.createStatement();

			// LIKE without wildcards matches the exact id here, ignoring ASCII case.
			sql = "UPDATE SHADING_MASTER SET occ_type=5 WHERE id LIKE 'P3';";
			destStmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type=5 WHERE id LIKE 'P18';";
			destStmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type=5 WHERE id LIKE 'P2';";
			destStmt.executeUpdate(sql);

			sql = "UPDATE SHADING_MASTER SET occ_type=3 WHERE id LIKE 'P6';";
			destStmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type=3 WHERE id LIKE 'P7';";
			destStmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type=3 WHERE id LIKE 'P8';";
			destStmt.executeUpdate(sql);

			sql = "UPDATE SHADING_MASTER SET occ_type=5 WHERE id LIKE 'P14';";
			destStmt.executeUpdate(sql);
			sql = "UPDATE SHADING_MASTER SET occ_type=5 WHERE id LIKE 'P15';";
			destStmt.executeUpdate(sql);

			sql = "UPDATE SHADING_MASTER SET occ_type=1 WHERE id LIKE 'P16';";
			destStmt.executeUpdate(sql);
			destStmt.close();

			destC.commit();
			destC.close();

		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}

}

/**
 * Sets fixed Uw values for one window solution, ensures DOUBLE frames exist, and adds the occ_type
 * column to SHADING_MASTER when it is absent, all on one connection.
 */
private void updateTo_1_1() {

		try {
			
			Connection destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			
			// The row is identified by name, glass V103 and frame FR6 together. Each of the three
			// opening kinds gets the same Uw1 to Uw4 values: 2.7, 2.5, 2.3 and 2.1.
			String sql = "UPDATE WINSOL_MASTER SET fixed_Uw1=2.7, fixed_Uw2=2.5, fixed_Uw3=2.3, fixed_Uw4=2.1, swivel_Uw1=2.7, swivel_Uw2=2.5, swivel_Uw3=2.3, swivel_Uw4=2.1, run_Uw1=2.7, run_Uw2=2.5, run_Uw3=2.3, run_Uw4=2.1 WHERE name LIKE 'incolor 4mm + 16mm cx ar + incolor 6mm' AND glass LIKE 'V103' AND frame LIKE 'FR6';";
			destStmt.executeUpdate(sql);
			destStmt.close();
				
			destC.commit();
			
			List<Frame> frmLst = WindowsDBase.getFrameLst(null, false);
			boolean existsDouble = false;
			// If at least one DOUBLE frame already exists, nothing is added. Otherwise each frame
			// in the list is set to DOUBLE and passed to addFrameToDB, so a second run finds the
			// DOUBLE frames and skips this.
			for(Frame frm : frmLst) {
				if (frm.getTypeOfFrame()==FrameNumberEn.DOUBLE) {
					existsDouble = true;
					break;
				}
			}
			if(!existsDouble) {
				for(Frame frm : frmLst) {
					frm.setTypeOfFrame(FrameNumberEn.DOUBLE);
					WindowsDBase.addFrameToDB(frm,true);
				}
			}
			
			boolean mustCreateColum = false;
			ResultSet rs;
			destStmt = destC.createStatement();
			sql = "SELECT * FROM SHADING_MASTER LIMIT 1;";
			rs = destStmt.executeQuery(sql); 
			// findColumn throws SQLException for an absent column, which is how the code detects
			// that occ_type is not there. The loop body runs only when SHADING_MASTER has a row,
			// so on an empty table the column is not added.
			while(rs.next()) {
				try {
					rs.findColumn("occ_type");
				}
				catch (SQLException sqle) {
					mustCreateColum = true;
				}
			}
			rs.close();
			destStmt.executeUpdate(sql);
			destStmt.close();
			
			if (mustCreateColum) {
				destStmt = destC.createStatement();
				// DEFAULT (1) gives every existing row occ_type 1 before the listed ids get their
				// own values. updateTo_1_1_6 and updateDBVersion_1 later set other values for
				// several of these ids.
				sql = "ALTER TABLE SHADING_MASTER ADD COLUMN occ_type INT DEFAULT ( 1 );";
				destStmt.executeUpdate(sql);
				destStmt.close();
				
				destStmt = destC.createStatement();
				sql = "UPDATE SHADING_MASTER SET occ_type=2 WHERE id LIKE 'P10';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=1 WHERE id LIKE 'P11';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=1 WHERE id LIKE 'P12';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=1 WHERE id LIKE 'P13';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=1, position=3 WHERE id LIKE 'P101';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=2 WHERE id LIKE 'P9';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=2 WHERE id LIKE 'P14';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=2 WHERE id LIKE 'P15';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=4 WHERE id LIKE 'P16';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=5 WHERE id LIKE 'P1';";
				destStmt.executeUpdate(sql);
				
				sql = "UPDATE SHADING_MASTER SET occ_type=3 WHERE id LIKE 'P20';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=5 WHERE id LIKE 'P17';";
				destStmt.executeUpdate(sql);
				
				sql = "UPDATE SHADING_MASTER SET occ_type=4 WHERE id LIKE 'P3';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=4 WHERE id LIKE 'P18';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=4 WHERE id LIKE 'P2';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=3 WHERE id LIKE 'P4';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=3 WHERE id LIKE 'P5';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=2 WHERE id LIKE 'P6';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=2 WHERE id LIKE 'P7';";
				destStmt.executeUpdate(sql);
				sql = "UPDATE SHADING_MASTER SET occ_type=2 WHERE id LIKE 'P8';";
				destStmt.executeUpdate(sql);
				destStmt.close();
			}
			destC.commit();
			destC.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
}

/**
 * Removes the locaisInstalacao mention from technical systems template row 11. It then updates Fpu
 * and Cost values of ENERGY rows in the DataTypesDBase database.
 */
private void updateTo_1_0_13() {
	
	try {

		Connection destC = BaseDBase.createDefaultConnection(null, false);
		destC.setAutoCommit(false);
		Statement destStmt = destC.createStatement();
		
		ResultSet rs;
		
		String sql = "SELECT * FROM TECHNIC_SYSTEMS_DESCRIPTION WHERE idTable=11;";
		rs = destStmt.executeQuery(sql);
		while (rs.next()) {
			String desc = rs.getString("str");
			// The Java '\\n' is a backslash followed by n. It matches the escape written inside
			// the stored script text, not a real line break.
			desc = desc.replace("echo('\\nEste sistema ' + _obj.locaisInstalacao); ", "echo('\\nEste sistema '); ");
			desc = desc.replace("'", "''");
			sql = "UPDATE TECHNIC_SYSTEMS_DESCRIPTION SET str='" + desc + "' WHERE idTable=11;";
			destStmt.executeUpdate(sql);
		}
		destStmt.close();
		destC.commit();
		rs.close();
		
		destC.close();
		
		String dbasename = DataTypesDBase.getDbaseName(null);
		destC = BaseDBase.createDefaultConnection(dbasename, false);
		destC.setAutoCommit(false);
		destStmt = destC.createStatement();
		
		// Rows are chosen by idTable, and IN lists apply one value to several rows. For example,
		// Cost 0.05 goes to rows 7, 8, 9, 14, 15 and 16.
		sql = "UPDATE ENERGY SET Fpu=0.93 WHERE idTable IN (11,12);";
		destStmt.executeUpdate(sql);
		sql = "UPDATE ENERGY SET Fpu=0.92 WHERE idTable=10;";
		destStmt.executeUpdate(sql);
		
		sql = "UPDATE ENERGY SET Cost=0.17 WHERE idTable=1;";
		destStmt.executeUpdate(sql);
		sql = "UPDATE ENERGY SET Cost=0.096 WHERE idTable=2;";
		destStmt.executeUpdate(sql);
		sql = "UPDATE ENERGY SET Cost=0.09 WHERE idTable=3;";
		destStmt.executeUpdate(sql);
		sql = "UPDATE ENERGY SET Cost=0.156 WHERE idTable IN (5,6);";
		destStmt.executeUpdate(sql);
		sql = "UPDATE ENERGY SET Cost=0.05 WHERE idTable IN (7,8,9, 14, 15, 16);";
		destStmt.executeUpdate(sql);
		
		destStmt.close();
		destC.commit();
		destC.close();
		
		
	} catch (Exception e) {
		e.printStackTrace();
		Globals.coreWorker.sendCrashError(e, true);
	}
	
}

/**
 * Updates material sizes and ud flags in dtherm.db, copies the MA materials and every solution
 * from the update file in the user's .dentherm folder, then deletes that file.
 */
private void updateTo_1_0_12() {

		try {
			String path = Globals.pref.getStringPreference("PROGRAM_PATH","");
			
			String originDbase;
			originDbase = System.getProperty("user.home") + "/.dentherm/dtherm_update.1.0.12.db"; 
			String destDbase = path + "/dbase/dtherm.db";

			Connection originC = BaseDBase.createDefaultConnection(originDbase, false);
			Connection destC = BaseDBase.createDefaultConnection(destDbase, false);

			Statement destStmt = null;

			originC.setAutoCommit(false);
			destC.setAutoCommit(false);

			//Materials
			destStmt = destC.createStatement();
			String sql = null;
			sql = "UPDATE SURROUNDING_MATERIAL_SITENS SET thickness=0.23, mass=280 WHERE id='M3110';";
			destStmt.executeUpdate(sql);
			sql = "UPDATE SURROUNDING_MATERIAL_SITENS SET thickness=0.18, mass=251 WHERE id='M3120';";
			destStmt.executeUpdate(sql);
			sql = "UPDATE SURROUNDING_MATERIAL_SITENS SET mass=308 WHERE id='M3130';";
			destStmt.executeUpdate(sql);
			sql = "UPDATE SURROUNDING_MATERIAL_SITENS SET mass=340 WHERE id='M3140';";
			destStmt.executeUpdate(sql);
			destStmt.close();
			destC.commit();
			
			//Ud
			destStmt = destC.createStatement();
			// ud=1 is set only where ud is 0, so rows with other ud values keep them.
			sql = "UPDATE GLASS_MASTER SET ud=1 WHERE ud=0;";
			destStmt.executeUpdate(sql);
			sql = "UPDATE WINSOL_MASTER SET ud=1 WHERE ud=0;";
			destStmt.executeUpdate(sql);
			destStmt.close();
			destC.commit();


			//Materiais MA e solucoes da base de origem
			List<SurroundingMaterial> mlst = 
				SurroundingsDBase.getSurroundingMaterialsLst(originDbase);
			for(SurroundingMaterial material : mlst) {
				// Only origin materials whose id starts with MA are copied. Solutions are all
				// added, through destC itself rather than a path.
				if (material.getId().startsWith("MA")) {
					SurroundingsDBase.addMaterialToDB(material, destDbase, false);
				}
			}
			List<SurroundingSolution> surrlst = 
				SurroundingsDBase.getSurroundingSolutionLst(originDbase);
			for(SurroundingSolution ssol : surrlst) {
				SurroundingsDBase.addSurroundingSolutionToDB(ssol, destC);
			}

			destC.close();
			originC.close();
			// The origin file is deleted only after everything above has succeeded. An exception
			// jumps to the catch before this point, so the file stays.
			File forg = new File(originDbase);
			if (forg.exists() && forg.isFile())
				forg.delete();
		}catch(Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao efectuar o update da base de dados para a vers\u00e3o 1.0.12";
			GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Erro", mess);
		}	
}


	

	
	/**
	 * Replaces technical systems template row 11 with a script read from the user's .dentherm
	 * folder, and makes the thickness echo of envelope row 16 conditional. An absent file or a
	 * read error leaves jscode empty, and then no database change is made.
	 */
	private void updateTo_1_0_11()
	{

		String originJsFile = System.getProperty("user.home")+"/.dentherm/sdesc.1.0.11.js";
		File fjs = new File(originJsFile);
		String jscode = "";
		
		if(fjs.exists())
		{
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader(fjs));
				String line = null;
				StringBuilder stringBuilder = new StringBuilder();
				// Lines are joined with the platform line separator, unlike readAllDataFromFile,
				// which uses '\n'.
				String ls = System.getProperty("line.separator");

				while( ( line = reader.readLine() ) != null ) 
				{
				    stringBuilder.append( line );
				    stringBuilder.append( ls );
				}

				reader.close();
				jscode = stringBuilder.toString();
			
			}
			catch (IOException e) 
			{

				Globals.coreWorker.sendCrashError(e, true);
		
			}
		}
		
		// Do the update of the technical system equipment descriptions
		if(!jscode.isEmpty())
		{
			try
			{
				Connection destC = BaseDBase.createDefaultConnection(false);
				destC.setAutoCommit(false);
				Statement destStmt = destC.createStatement();
		    
				// Doubling the single quotes lets the whole script sit inside the SQL literal.
				String desc = jscode.replace("'", "''");
				String sql = "UPDATE TECHNIC_SYSTEMS_DESCRIPTION SET str='" + desc + "' WHERE idTable=11;";
				destStmt.executeUpdate(sql);
				destStmt.close();
				destC.commit();
				
				// Change the surroundings description
				destStmt = destC.createStatement();
				sql = "SELECT * FROM SURROUNDNG_DESCRIPTION WHERE idTable=16;";
				ResultSet rs = destStmt.executeQuery( sql );
				// str_end puts 'if (_obj.solucao.espessura > 0)' in front of the thickness echo,
				// so a solution with zero thickness prints no thickness phrase.
				String str_end = "if (_obj.solucao.espessura > 0) \n echo('com espessura de ' + _rndd(_obj.solucao.espessura,1) + 'cm'";
				while ( rs.next() ) 
				{	
					desc = rs.getString("str").replace("echo('com espessura de ' + _rndd(_obj.solucao.espessura,1) + 'cm'", str_end);
					desc = desc.replace("'", "''");
					sql = "UPDATE SURROUNDNG_DESCRIPTION SET str='" + desc + "' WHERE idTable=16;";
					destStmt.executeUpdate(sql);
				}
					
				destStmt.close();
				destC.commit();
				rs.close();
				
				
	    	}
	  		catch ( Exception e ) 
	  		{
	  			Globals.coreWorker.sendCrashError(e, true);
	  		}
		}
		
	}
	
	/**
	 * Corrects the percentage expression of technical systems row 11 and deletes two fixed notes
	 * from conclusion rows 5 and 6. Each of the three phases commits on its own.
	 */
	private void updateTo_1_0_9()
	{
	   
    	try
    	{
	        Connection destC = BaseDBase.createDefaultConnection(null,false);
	        destC.setAutoCommit(false);
	        Statement destStmt = destC.createStatement();
	        
	        // Correct the percentage expression in the technical systems description
	    	String sql = "SELECT * FROM TECHNIC_SYSTEMS_DESCRIPTION WHERE idTable=11;";
	    	ResultSet rs = destStmt.executeQuery( sql );
	    	while ( rs.next() ) 
	    	{
	    		String desc = rs.getString("str").replace(")*100", "*100)");
	    		desc = desc.replace("'", "''");
	    		
	    		sql = "UPDATE TECHNIC_SYSTEMS_DESCRIPTION SET str='" + desc + "' WHERE idTable=11;";
	    		destStmt.executeUpdate(sql);
	    	}
	    	destStmt.close();
	    	destC.commit();
	    	rs.close();
	    	
	    	// Remove the reduced validity note from the conclusions
	    	destStmt = destC.createStatement();
	    	sql = "SELECT * FROM FRACTION_CONCLUSION WHERE idTable=5;";
	    	rs = destStmt.executeQuery( sql );
	    	// The note is removed only where the stored text contains this exact string, line
	    	// break and punctuation included. Other wording is left in place.
	    	String strdel = "NOTA IMPORTANTE: Este certificado tem um prazo de validade reduzido. Antes da sua expiração, se a loja continuar desocupada, deverá contactar-se o Perito (tel. 900000000 ou contacto@perito.example) para que trate da sua revalidação (terá um custo de 25€+IVA para despesas de processo). Deverá ser enviada fotografia do interior demonstrando que a loja continua desocupada.\nSe a loja não se encontrar exactamente conforme se encontrava na emissão deste certificado, então não é possível revalidá-lo e terá que ser efectuada nova auditoria para emissão de outro certificado energético nas condições reais da loja, com consequentes custos de taxas e honorários.";
	    	while ( rs.next() ) 
	    	{
	    		String desc = rs.getString("str").replace(strdel, "");
	    		desc = desc.replace("'", "''");
	    		
	    		sql = "UPDATE FRACTION_CONCLUSION SET str='" + desc + "' WHERE idTable=5;";
	    		destStmt.executeUpdate(sql);
	    	}
	    	destStmt.close();
	    	destC.commit();
	    	rs.close();
	    	
	    	// Remove the postal address note from the conclusions
	    	strdel = "O endereço postal do edifício, a que se refere o presente documento, correponde àquele que o Perito encontrou ao efectuar a vistoria. Muitas vezes as Cadernetas Prediais ou as Descrições na Conservatória Predial contêm vários endereços descritos ou, devido a desanexações, os endereços resultantes não foram correctamente actualizados. Por este motivo, o endereço descrito neste documento pode não corresponder ao constante nos documentos oficiais, mas é o que correctamente deveria estar descrito.";
			destStmt = destC.createStatement();
			sql = "SELECT * FROM FRACTION_CONCLUSION WHERE idTable=6;";
			rs = destStmt.executeQuery( sql );
			while ( rs.next() ) 
			{
			  String desc = rs.getString("str").replace(strdel, "");
			  desc = desc.replace("'", "''");
	    		
			  sql = "UPDATE FRACTION_CONCLUSION SET str='" + desc + "' WHERE idTable=6;";
			  destStmt.executeUpdate(sql);
			}
			destStmt.close();
			destC.commit();
			rs.close();
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Globals.coreWorker.sendCrashError(e, true);
	    }
	    	
	 }

	/**
	 * Makes the hot water tank test in row 11 use the value of possuiDeposito itself, instead of
	 * comparing it with null.
	 */
	private void updateTo_1_0_5()
	{
	   
    	try
    	{
	        Connection destC = BaseDBase.createDefaultConnection(null,false);
	        destC.setAutoCommit(false);
	        Statement destStmt = destC.createStatement();
	        
	        // Fix the hot water tank check in the technical systems description
	    	String sql = "SELECT * FROM TECHNIC_SYSTEMS_DESCRIPTION WHERE idTable=11;";
	    	ResultSet rs = destStmt.executeQuery( sql );
	    	while ( rs.next() ) 
	    	{
	    		String desc = rs.getString("str").replace("_obj.sistemaAQS.possuiDeposito != null","_obj.sistemaAQS.possuiDeposito"); 
	    		desc = desc.replace("'", "''");
	    		
	    		sql = "UPDATE TECHNIC_SYSTEMS_DESCRIPTION SET str='" + desc + "' WHERE idTable=11;";
	    		destStmt.executeUpdate(sql);
	    	}
	    	destStmt.close();
	    	destC.commit();
	    	rs.close();
	    	
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Globals.coreWorker.sendCrashError(e, true);
	    }
	    	
	 }
	
/**
 * Edits improvement measures in dtherm.db and a TECHNICSYSTEM value in energy.db, each in its own
 * committed transaction.
 */
private void updateTo_1_0_3()
{
   
	String path = Globals.pref.getStringPreference("PROGRAM_PATH", "");
	String destDbase = path+"/dbase/dtherm.db";
	String enerDbase = path+"/dbase/energy.db";
	
	try
	{
	
        // Change one improvement measure type and delete some others
        Connection destC = BaseDBase.createDefaultConnection(destDbase,false);
        destC.setAutoCommit(false);
        Statement destStmt = destC.createStatement();
        
        String sql = "UPDATE IMPROVEMENT_MEASURE SET stype=65 WHERE idTable=43;";
        destStmt.executeUpdate(sql);
        // Deletes every measure whose stype is 79, 88, 90 or 94, after row 43 has been given stype
        // 65.
        sql = "DELETE FROM IMPROVEMENT_MEASURE WHERE stype=79 OR stype=88 OR stype=90 OR stype=94;";
    	destStmt.executeUpdate(sql);
    	destStmt.close();
    	destC.commit();
    	
        // This second transaction opens energy.db by path. The first connection is not used after
        // its commit.
        destC = BaseDBase.createDefaultConnection(enerDbase,false);
        destC.setAutoCommit(false);
        destStmt = destC.createStatement();
        
        sql = "UPDATE TECHNICSYSTEM SET adeneValue=3 WHERE idTable=13;";
        destStmt.executeUpdate(sql);
    	destStmt.close();
    	destC.commit();
       
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    	Globals.coreWorker.sendCrashError(e, true);
    }
    	
 }

	/**
	 * Replaces the text of the technical systems description named Típica in dtherm.db with a
	 * script from the user's .dentherm folder. Without the file, or with an empty one, nothing
	 * changes.
	 */
	private void updateTo_1_0_2()
	{
		//Constants
		String path = Globals.pref.getStringPreference("PROGRAM_PATH", "");
		String destDbase = path+"/dbase/dtherm.db";
       
		//Open the JS file
		String originJsFile = System.getProperty("user.home")+"/.dentherm/sdesc.1.0.2.js";
		File fjs = new File(originJsFile);
		String jscode = "";
		
		if(fjs.exists())
		{
			try
			{
				BufferedReader reader = new BufferedReader(new FileReader(fjs));
				String line = null;
				StringBuilder stringBuilder = new StringBuilder();
				String ls = System.getProperty("line.separator");

				while( ( line = reader.readLine() ) != null ) 
				{
				    stringBuilder.append( line );
				    stringBuilder.append( ls );
				}

				reader.close();
				jscode = stringBuilder.toString();
			
			}
			catch (IOException e) 
			{

				Globals.coreWorker.sendCrashError(e, true);
		
			}
		}
		
		// Do the update of the technical system description
		if(!jscode.isEmpty())
		{
			try
			{
				Connection destC = BaseDBase.createDefaultConnection(destDbase,false);
				destC.setAutoCommit(false);
				Statement destStmt = destC.createStatement();
		    
				String desc = jscode.replace("'", "''");
				String sql = "UPDATE TECHNIC_SYSTEMS_DESCRIPTION SET str='"+ desc +"' WHERE name = 'Típica';";
				destStmt.executeUpdate(sql);
				destStmt.close();
				destC.commit();
				
	    	}
	  		catch ( Exception e ) 
	  		{
	  			Globals.coreWorker.sendCrashError(e, true);
	  		}
		}
		
	}
	
	/**
	 * Copies fixed tables from the update file in the user's .dentherm folder into dtherm.db. For
	 * four tables, the listed rows are deleted and every origin row is inserted. Materials not
	 * found by id are added, and solutions 126 to 492 are replaced by the origin's solutions.
	 */
	private void updateTo_1_0_1()
	{
	
	try
	{
	
        String path = Globals.pref.getStringPreference("PROGRAM_PATH", "");
        // Copy tables from the update database in the user's .dentherm folder into the program database
        String originDbase = System.getProperty("user.home")+"/.dentherm/dtherm_update.1.0.1.db";
        String destDbase = path+"/dbase/dtherm.db";
        Connection originC = BaseDBase.createDefaultConnection(originDbase,false);
        Connection destC = BaseDBase.createDefaultConnection(destDbase,false);
        Statement destStmt = null;
        Statement orgStmt = null;
        originC.setAutoCommit(false);
    	destC.setAutoCommit(false);
        
        // Remove idTable 23 and 24 from the destination BUILDING_DESCRIPTION
    	String dbname="BUILDING_DESCRIPTION";
    	// Only these idTable values are deleted first. Origin rows are inserted with their own
    	// idTable and ud 1, so each origin id must be free in the destination.
    	int remdb[] = {23,24};
    	destStmt = destC.createStatement(); 
    	orgStmt = originC.createStatement();
    	
    	String sql = null;
    	for(int i : remdb)
    	{
    		sql = "DELETE FROM "+ dbname + " WHERE idTable =" + i + ";";
    		destStmt.executeUpdate(sql);
    	}
    	destStmt.close();
    	destC.commit();
    	
    	
    	// Insert the rows of the update database
    	destStmt = destC.createStatement(); 
    	sql = "SELECT * FROM " + dbname + " WHERE 1;";
    	ResultSet rs = orgStmt.executeQuery( sql );
    	while ( rs.next() ) 
    	{
    		// Only str is quote-doubled. name goes into the literal as read, so names must contain
    		// no single quote.
    		String desc = rs.getString("str").replace("'", "''");
    		sql = "INSERT INTO " + dbname +" (idTable, name, str, ud) "  +
    	              "VALUES ("+rs.getInt("idTable")+",'"+
    				              rs.getString("name")+"','"+
    				              desc+"',1);"; 
    		destStmt.executeUpdate(sql);
    	}
    	destStmt.close();
    	orgStmt.close();
    	destC.commit();
    	rs.close();
    	
    	//Update the FRACTION_NOTES database
    	dbname="FRACTION_NOTES";
    	// The same delete-then-copy pattern is applied to FRACTION_NOTES rows 15 and 16.
    	remdb = new int[]{15,16};
    	destStmt = destC.createStatement(); 
    	orgStmt = originC.createStatement();
    	
    	sql = null;
    	for(int i : remdb)
    	{
    		sql = "DELETE FROM "+ dbname + " WHERE idTable =" + i + ";";
    		destStmt.executeUpdate(sql);
    	}
    	destStmt.close();
    	destC.commit();
    	
    	
    	// Insert the rows of the update database
    	destStmt = destC.createStatement(); 
    	sql = "SELECT * FROM " + dbname + " WHERE 1;";
    	rs = orgStmt.executeQuery( sql );
    	while ( rs.next() ) 
    	{
    		String desc = rs.getString("str").replace("'", "''");
    		sql = "INSERT INTO " + dbname +" (idTable, name, str, ud) "  +
    	              "VALUES ("+rs.getInt("idTable")+",'"+
    				              rs.getString("name")+"','"+
    				              desc+"',1);"; 
    		destStmt.executeUpdate(sql);
    	}
    	destStmt.close();
    	orgStmt.close();
    	destC.commit();
    	rs.close();
    	
    	//Update de FRAME_MASTER
    	dbname="FRAME_MASTER";
    	// FRAME_MASTER copies more columns. val is read as a float and type and groups as ints,
    	// and ud is again forced to 1.
    	remdb = new int[]{1,2,4,5};
    	destStmt = destC.createStatement(); 
    	orgStmt = originC.createStatement();
    	
    	sql = null;
    	for(int i : remdb)
    	{
    		sql = "DELETE FROM "+ dbname + " WHERE idTable =" + i + ";";
    		destStmt.executeUpdate(sql);
    	}
    	destStmt.close();
    	destC.commit();
    	
    	// Insert the rows of the update database
    	destStmt = destC.createStatement(); 
    	sql = "SELECT * FROM " + dbname + " WHERE 1;";
    	rs = orgStmt.executeQuery( sql );
    	while ( rs.next() ) 
    	{
    		String desc = rs.getString("str").replace("'", "''");
    		sql = "INSERT INTO " + dbname +" (idTable, name, str, id, val , material, type, ud, groups) "  +
    		              "VALUES ("+ rs.getInt("idTable") + ",'"+
    				                 rs.getString("name") + "','"+
    				                 desc + "','"+
    				                 rs.getString("id") + "',"+
    				                      rs.getFloat("val")+ ",'"+
    				                      rs.getString("material") + "',"+
    				                      rs.getInt("type") + ",1,"+
    				                      rs.getInt("groups")+");"; 
    		destStmt.executeUpdate(sql);
    	}
    	destStmt.close();
    	orgStmt.close();
    	destC.commit();
    	rs.close();
    	
    	// Update materials
    	List<SurroundingMaterial> mlst = SurroundingsDBase.getSurroundingMaterialsLst(originDbase);
    	for(SurroundingMaterial material : mlst)
    	{
    		// materialIdFromDB returning null means no matching material exists in dtherm.db. Only
    		// then is the origin material added, so materials already present are not added twice.
    		if(SurroundingsDBase.materialIdFromDB(material, true, destDbase) == null) SurroundingsDBase.addMaterialToDB(material, destDbase, false);
    	}
    	
    	// Update surrounding solutions
    	List<SurroundingSolution> surrlst = SurroundingsDBase.getSurroundingSolutionLst(originDbase);
    	
    	// Remove surrounding solutions 126 to 492
    	dbname = "SURRSOLMAT_MASTER";
    	destStmt = destC.createStatement();
    	// BETWEEN is inclusive, so both 126 and 492 are removed. The material links go before the
    	// solutions themselves, so no link rows for those solutions remain.
    	sql = "DELETE FROM " + dbname + " WHERE idGenSolution BETWEEN 126 AND 492;";
    	destStmt.executeUpdate(sql);
    	destStmt.close();
    	destC.commit();
    	
    	destStmt = destC.createStatement();
    	dbname = "SURRSOL_MASTER";
    	sql = "DELETE FROM " + dbname + " WHERE idTable BETWEEN 126 AND 492;";
    	destStmt.executeUpdate(sql);
    	destStmt.close();
    	destC.commit();
    	
    	for(SurroundingSolution ssol : surrlst )
    	{
    		SurroundingsDBase.addSurroundingSolutionToDB(ssol, destC);
    	}
    	
    	// Replace the TECHNIC_SYSTEMS_DESCRIPTION
    	dbname="TECHNIC_SYSTEMS_DESCRIPTION";
    	// Row 11 of TECHNIC_SYSTEMS_DESCRIPTION is deleted and replaced by the origin rows, in the
    	// same way as the tables above.
    	remdb = new int[]{11};
    	destStmt = destC.createStatement(); 
    	orgStmt = originC.createStatement();
    	
    	sql = null;
    	for(int i : remdb)
    	{
    		sql = "DELETE FROM "+ dbname + " WHERE idTable =" + i + ";";
    		destStmt.executeUpdate(sql);
    	}
    	destStmt.close();
    	destC.commit();
    	
    	// Insert the rows of the update database
    	destStmt = destC.createStatement(); 
    	sql = "SELECT * FROM " + dbname + " WHERE 1;";
    	rs = orgStmt.executeQuery( sql );
    	while ( rs.next() ) 
    	{
    		String desc = rs.getString("str").replace("'", "''");
    		sql = "INSERT INTO " + dbname +" (idTable, name, str, ud) "  +
    	              "VALUES ("+rs.getInt("idTable")+",'"+
    				              rs.getString("name")+"','"+
    				              desc+"',1);"; 
    		destStmt.executeUpdate(sql);
    	}
    	destStmt.close();
    	orgStmt.close();
    	destC.commit();
    	rs.close();
    	
    	// Update WINSOL_MASTER
    	String after = "(% if (_obj.caixilho != null) {%)(%= _c.txt(_obj.caixilho) %)(%}%), com (% if (_obj.vidro != null) {%)(%= _c.txt(_obj.vidro) %)(%} %)";

    	destStmt = destC.createStatement();
    	// after contains no single quote, so it goes into the literal as is. Every WINSOL_MASTER
    	// row with idTable below 46 gets this template.
    	sql = "UPDATE WINSOL_MASTER SET str='" + after + "' WHERE idTable < 46;";
    	destStmt.executeUpdate(sql);
    	destStmt.close();
    	destC.commit();
    	
    	destC.close();
    	originC.close();
        
    }
    catch(Exception e)
    {
    	Globals.coreWorker.sendCrashError(e, true);
    	String mess = "Erro ao efectuar o update da base de dados para a versão 1.0.1";
		GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Erro", mess);
    }
    	
 }
	
	
	/**
	 * Reads a file from PROGRAM_PATH/dbase and joins its lines with "\n" regardless of platform;
	 * on any failure an unchecked exception is thrown, so the calling step stops and reports it.
	 */
	private static String readAllDataFromFile(String fileName) 
	{

	    String allData = "";
	

		try
		{
			String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH");
			String completeFileName = base_dir + "/dbase/"+fileName;
	        File file = new File(completeFileName);
	        // Files.readAllLines decodes the file as UTF-8. An absent file, or bytes that are not
	        // valid UTF-8, throw here and become the RuntimeException below.
	        List<String> lines = Files.readAllLines(file.toPath());
	
	        for (String line : lines)
	        {
	            // Lines 'x' and 'y' give 'x\ny\n', since a '\n' follows every line, the last one
	            // included. An empty file gives an empty result.
	            allData = allData.concat(line);
	            allData = allData.concat("\n");
	        }
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}

	    return allData;
	}


}
