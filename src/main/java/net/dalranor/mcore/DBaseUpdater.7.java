package net.dalranor.mcore;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.ProfileDBase;
import net.dalranor.mbdata.SurroundingsDBase;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.Frame;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.FrameNumberEn;
import net.dalranor.mproj.project.UsageProfile;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Each updateTo_ method applies one version's changes to the local databases. Failures are
 * reported through sendCrashError and never rethrown, so the caller continues whatever happened.
 */
public class DBaseUpdater implements IRunnableWithProgress {

/**
 * Rewrites the stored fraction description scripts in place: a gender wording fix, plus printing
 * the fraction situation unless it is 'outra'.
 */
private void updateTo_1_2_4() {
	try {
		Connection destC = BaseDBase.createDefaultConnection(null, false);
		// Auto-commit is off so all rewrites below become visible together at commit.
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
			// The search text ends with a space, so rows whose script lacks that exact spacing are
			// left unchanged.
			desc = desc.replace("echo(' de um ' + lower(_p.tipoProjecto)) ", "if (_f.situacaoFraccao != 'outra') { echo(' ('+_f.situacaoFraccao+')'); }\n    echo(' de um ' + lower(_p.tipoProjecto));");
			// Quotes are doubled only after the text replacements, because the replacement texts
			// contain single quotes that also have to be escaped before the value is placed inside
			// the SQL string literal below.
			desc = desc.replace("'", "''");
			id = rs.getInt("idTable");
			sql = "UPDATE FRACTION_DESCRIPTION SET str='" + desc + "' WHERE idTable="
					+ id + ";";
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
 * Copies every usage profile from the bundled 1.2.0 database into the default database.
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
 * Sets opaque to 0 for the shading elements of a fixed list of parent ids; rows with other parents
 * keep their value.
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
 * Replaces the spelling "côr" with "cor" in every shading master script.
 */
private void updateTo_1_1_8() {

		try {
			Connection destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			// Separate statement for the updates, so the result set being iterated on destStmt
			// stays open.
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
				// Escape after the replacement, for the same reason as in updateTo_1_2_4.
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
 * Three steps, each committed on its own: shading scripts gain a "móvel/fixa" word, window scripts
 * are cut and rewritten, and some occ_type values are reassigned.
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
				// The target includes the trailing space; the inserted text adds commas around the
				// position text.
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
				// Only scripts containing this marker are rewritten. Everything from the marker to
				// the end is dropped and replaced by the Uwdn echo, closed with "%)".
				int init = str.indexOf("// Lista de protec\u00e7\u00f5es solares");
				if (init == -1)
					continue;
				desc = str.substring(0, init);
				desc += "echo(' Uwdn = ' + _rnd(_obj.valorU) + ' W/m\u00b2.\u00b0C') \n%)";
				// These replacements run on the truncated prefix, so text after the marker is
				// never searched. They guard each compartment echo with a null check.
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

			// These values overwrite the occ_type values that updateTo_1_1 assigns when it creates
			// the column, for example P3 goes from 4 to 5.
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
 * Updates one window solution's Uw values, marks frames as DOUBLE, and adds occ_type to
 * SHADING_MASTER when the column is absent.
 */
private void updateTo_1_1() {

		try {
			
			Connection destC = BaseDBase.createDefaultConnection(null, false);
			destC.setAutoCommit(false);
			Statement destStmt = destC.createStatement();
			
			String sql = "UPDATE WINSOL_MASTER SET fixed_Uw1=2.7, fixed_Uw2=2.5, fixed_Uw3=2.3, fixed_Uw4=2.1, swivel_Uw1=2.7, swivel_Uw2=2.5, swivel_Uw3=2.3, swivel_Uw4=2.1, run_Uw1=2.7, run_Uw2=2.5, run_Uw3=2.3, run_Uw4=2.1 WHERE name LIKE 'incolor 4mm + 16mm cx ar + incolor 6mm' AND glass LIKE 'V103' AND frame LIKE 'FR6';";
			destStmt.executeUpdate(sql);
			destStmt.close();
				
			destC.commit();
			
			List<Frame> frmLst = WindowsDBase.getFrameLst(null, false);
			// Frames are converted only when none is DOUBLE yet. After one run at least one is
			// DOUBLE, so a second run changes nothing, provided the frame list is not empty.
			boolean existsDouble = false;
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
			// Probes for the column on a single row. findColumn throws SQLException when occ_type
			// is absent. An empty table yields no row, so the column is not added in that case.
			sql = "SELECT * FROM SHADING_MASTER LIMIT 1;";
			rs = destStmt.executeQuery(sql); 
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
				// DEFAULT 1 gives every existing row occ_type 1; only the ids listed below get
				// another value.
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
				// P101 also gets position 3 in the same statement.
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
			// Commits the column and its values together with the frame changes made since the
			// first commit.
			destC.commit();
			destC.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, true);
		}
}

/**
 * Removes the installation places from system description 11, then updates energy factors and
 * costs in the data-types database.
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
			// "\\n" in Java source is a literal backslash-n inside the stored script, which must
			// match exactly.
			desc = desc.replace("echo('\\nEste sistema ' + _obj.locaisInstalacao); ", "echo('\\nEste sistema '); ");
			desc = desc.replace("'", "''");
			sql = "UPDATE TECHNIC_SYSTEMS_DESCRIPTION SET str='" + desc + "' WHERE idTable=11;";
			destStmt.executeUpdate(sql);
		}
		destStmt.close();
		destC.commit();
		rs.close();
		
		destC.close();
		
		// Energy values live in a different database file, so a second connection is opened to it.
		String dbasename = DataTypesDBase.getDbaseName(null);
		destC = BaseDBase.createDefaultConnection(dbasename, false);
		destC.setAutoCommit(false);
		destStmt = destC.createStatement();
		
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
 * Merges data from a downloaded 1.0.12 database into the program database, then deletes the
 * downloaded file.
 */
private void updateTo_1_0_12() {

		try {
			String path = Globals.pref.getStringPreference("PROGRAM_PATH","");
			
			String originDbase;
			originDbase = System.getProperty("user.home") + "/.dentherm/dtherm_update.1.0.12.db"; 
			// Destination is the program directory taken from the preference; an empty preference
			// gives a path starting at "/dbase".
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
			// Rows with ud 0 become 1; rows with any other value are not touched.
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
				// Only materials whose id starts with "MA" are copied; all surrounding solutions
				// are copied.
				if (material.getId().startsWith("MA")) {
					SurroundingsDBase.addMaterialToDB(material, destDbase, false);
				}
			}
			List<SurroundingSolution> surrlst = 
				SurroundingsDBase.getSurroundingSolutionLst(originDbase);
			for(SurroundingSolution ssol : surrlst) {
				// Solutions are written through destC, while materials are written by path, so
				// they go through their own connection.
				SurroundingsDBase.addSurroundingSolutionToDB(ssol, destC);
			}

			destC.close();
			originC.close();
			// The origin file is deleted only after all copies succeed. An exception earlier
			// leaves the file in place.
			File forg = new File(originDbase);
			if (forg.exists() && forg.isFile())
				forg.delete();
		}catch(Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao efectuar o update da base de dados para a vers\u00e3o 1.0.12";
			GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Erro", mess);
		}	
}

}
