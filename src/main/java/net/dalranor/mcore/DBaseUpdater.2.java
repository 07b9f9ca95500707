package net.dalranor.mcore;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.SurroundingsDBase;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.SurroundingSolutionTypeEn;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Runs one-off database upgrades. Each step writes its changes directly into the default base
 * database through the mbdata helpers.
 */
public class DBaseUpdater implements IRunnableWithProgress {

	// Sets the database version to 4, then adds and removes default surrounding
	// materials and solutions and updates the default technical system description.
	private static void updateDBVersion_4() {
		// Any exception stops the rest of the upgrade, and steps already written stay in place.
		// Later steps look up solutions by name and material ids, so a partial run followed by a
		// rerun can meet records from the first attempt.
		try {
			Connection destC = BaseDBase.createBaseDefaultConnection(null);
			destC.setAutoCommit(false);
			Statement stmt = destC.createStatement();
			// The version is committed and the connection closed before any of the content changes
			// below run, so the stored version does not depend on whether those changes succeed.
			String sql = "PRAGMA user_version = 4";
			stmt.executeUpdate(sql);
			stmt.close();
			destC.commit();
			destC.close();
			
			// A fresh list is built for every group instead of clearing the old one, so a list
			// already passed to setGroups is never changed afterwards.
			List<String> group = new ArrayList<>();
			group.add("Paredes simples");
			group.add("Pedra");
			
			//Pedra indeterminada
			SurroundingMaterial ma400 = new SurroundingMaterial();
			ma400.setName("parede simples de cantaria (pedra aparelhada aparente) desconhecida ou não possível de identificar");
			ma400.setDescription("(%= _obj.nome %) com uma (%= _obj.nomeUnidade %) de (%= _obj.valorUnidade %) (%= _obj.codigoUnidade %)");
			ma400.setUnitCode("");
			ma400.setUnitName("");
			// The unit value "-" is what the solution description templates test for: a material
			// with "-" skips the "de <value> <code>" phrase and shows only its name, Rt and
			// thickness.
			ma400.setUnitValue("-");
			ma400.setGroups(group);
			ma400.setUserDefined(true);
			ma400.setId("$MA400");
			ma400.setCTherm(-1d);
			ma400.setThickness(0.2d);
			ma400.setMass(1850d);

			ma400.setIsFixedWidth(false);
			SurroundingsDBase.addMaterialToDB(ma400, null, false);
		
			SurroundingSolution sol1 = new SurroundingSolution();
			group = new ArrayList<>();
			group.add("Envolventes por defeito (aplicação do Despacho 15793-E)");
			group.add("Paredes simples de cantaria");
			sol1.setGroups(group);
			sol1.setName("Parede de cantaria com revestimento");
			// The same template is repeated on every solution below; a change to its syntax has to
			// be made in each copy.
			sol1.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
			sol1.setUserDefined(true);
			sol1.setId("PC");
			sol1.setSoltype(SurroundingSolutionTypeEn.T24);
			// The single sol1 object is reused as a builder. Each addSurroundingSolutionToDB call
			// writes whatever name, type and material list it holds at that moment, and it is then
			// mutated for the next variant.
			sol1.addMaterial(ma400);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			// These catalogue materials are fetched once here and reused in the wall, floor and
			// roof sections further down, so these lookups must stay ahead of every later use.
			SurroundingMaterial m137 = SurroundingsDBase.getSurroundingMaterialById("M137", null);
			SurroundingMaterial m281 = SurroundingsDBase.getSurroundingMaterialById("M281", null);
			// No clear happens first, so these are appended after ma400, and the ETICS variant is
			// stored as ma400, M137, M281 in that order.
			sol1.addMaterial(m137);
			sol1.addMaterial(m281);
			sol1.setName("Parede de cantaria com revestimento + ETICS");
			sol1.setSoltype(SurroundingSolutionTypeEn.T2);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			// Clearing is needed here; without it the ISODUR variant would also carry ma400, M137
			// and M281 from the previous save.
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
			// Material order is the order of addMaterial calls. In this variant M273 and M106 come
			// before the base material, while the ETICS and ISODUR variants put the base material
			// first.
			sol1.addMaterial(m273);
			sol1.addMaterial(m106);
			sol1.addMaterial(ma400);
			sol1.setSoltype(SurroundingSolutionTypeEn.T3);
			sol1.setName("Parede de cantaria com revestimento + XPS pelo interior");
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			// At this point group still holds the list built for the new stone-wall solutions
			// (lines 56-58), so these removals search that same group. Assigning the lookup result
			// to sol1 ends its use as the builder.
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Parede de cantaria com revestimento com 100 cm",null);
			// A missing solution returns null and is skipped, so each removal is a no-op when the
			// entry is absent.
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
			// The "$MA" ids set here differ from the "M"/"MA" ids fetched from the catalogue, such
			// as M137 and MA318.
			ma420.setId("$MA420");
			ma420.setCTherm(-1d);
			ma420.setThickness(0.3d);
			ma420.setMass(1850d);

			ma420.setIsFixedWidth(false);
			SurroundingsDBase.addMaterialToDB(ma420, null, false);
		
			// A new object is needed because sol1 now holds the result of the last lookup, which
			// may be null.
			sol1 = new SurroundingSolution();
			group = new ArrayList<>();
			group.add("Envolventes por defeito (aplicação do Despacho 15793-E)");
			group.add("Parede simples rebocada (anterior a 1960)");
			sol1.setGroups(group);
			sol1.setName("Parede de alvenaria não identificada");
			sol1.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
			sol1.setUserDefined(true);
			// "PA" is also given to the post-1960 wall solutions below, so this id is shared by
			// more than one solution.
			sol1.setId("PA");
			sol1.setSoltype(SurroundingSolutionTypeEn.T32);
			sol1.addMaterial(ma420);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Parede de alvenaria não identificada (com revestimento)");
			sol1.setSoltype(SurroundingSolutionTypeEn.T32);
			sol1.clearMaterialLst();
			SurroundingMaterial ma318 = SurroundingsDBase.getSurroundingMaterialById("MA318", null);
			// MA318 is added on both sides of ma420, giving three entries with the same material
			// twice. The list accepts the repeat as a separate entry.
			sol1.addMaterial(ma318);
			sol1.addMaterial(ma420);
			sol1.addMaterial(ma318);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Parede de alvenaria não identificada + ETICS");
			sol1.setSoltype(SurroundingSolutionTypeEn.T2);
			sol1.clearMaterialLst();
			sol1.addMaterial(ma420);
			// M137 and M281 are the objects fetched in the stone-wall section and are reused
			// unchanged here.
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

			// group here is the list from lines 143-145, so these removals look only in the
			// pre-1960 wall solution group.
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
			sol1.setId("PA");
			sol1.setSoltype(SurroundingSolutionTypeEn.T33);
			sol1.addMaterial(ma440);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			// Both this variant and the next one use the list built here. The next save changes
			// only the name and type, with no clear between them.
			sol1.setName("Parede de alvenaria posterior a 1960 (espessura até 0.30 m) + ETICS");
			sol1.setSoltype(SurroundingSolutionTypeEn.T2);
			sol1.clearMaterialLst();
			sol1.addMaterial(ma440);
			sol1.addMaterial(m137);
			sol1.addMaterial(m281);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Parede de alvenaria posterior a 1960 (espessura igual ou superior a 0.30 m) + ETICS");
			sol1.setSoltype(SurroundingSolutionTypeEn.T5);
			// The saved materials are ma440, M137 and M281, the same as the previous entry; only
			// the name and solution type T5 differ.
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			sol1.setName("Parede de alvenaria posterior a 1960 (espessura até 0.30 m) + ISODUR");
			sol1.setSoltype(SurroundingSolutionTypeEn.T2);
			sol1.clearMaterialLst();
			sol1.addMaterial(ma440);
			sol1.addMaterial(m268);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			sol1.setName("Parede de alvenaria posterior a 1960 (espessura igual ou superior a 0.30 m) + ISODUR");
			sol1.setSoltype(SurroundingSolutionTypeEn.T5);
			// This reuses ma440 and M268 from the previous save, stored with type T5.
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
			// This reuses M273, M106 and ma440 from the previous save, stored with type T6.
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			// group here is the list from lines 264-266, so only the post-1960 wall group is
			// searched.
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
			// The material groups for ma460 to ma480 read 17793-E, while the solution groups below
			// read 15793-E. The two are separate group names and must be matched exactly as
			// written.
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

			// Removal runs before the add because "Pavimento leve de madeira" is re-added below
			// under the same name. Moving these lookups after the add would find and remove the
			// new entry instead.
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Pavimento leve de madeira",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Pavimento leve de madeira com Lã mineral pelo interior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
		
			// A new object is needed because sol1 may now be null or a removed record.
			sol1 = new SurroundingSolution();
			sol1.setGroups(group);
			sol1.setName("Pavimento leve de madeira");
			sol1.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
			sol1.setUserDefined(true);
			// "PAVL" is also used for the concrete floor solutions, so the id alone does not
			// identify one floor solution.
			sol1.setId("PAVL");
			sol1.setSoltype(SurroundingSolutionTypeEn.T8);
			sol1.addMaterial(ma460);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Pavimento leve de madeira com isolamento pelo interior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T10);
			sol1.clearMaterialLst();
			// M218 and M108 are fetched here and reused in the concrete floor section, so they
			// must be loaded before that section.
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

			// These removals come before the re-add of "Pavimento pesado de betão" for the same
			// reason as the wood floor: a later lookup by that name would match the new entry.
			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Pavimento pesado de betão",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);

			sol1 = SurroundingsDBase.getSurroundingSolutionByGroupName(group,"Pavimento pesado de betão com Lã mineral pelo interior",null);
			if (sol1 != null) SurroundingsDBase.removeSurroundingSolutionFromDB(sol1, null);
		
			sol1 = new SurroundingSolution();
			sol1.setGroups(group);
			sol1.setName("Pavimento pesado de betão");
			sol1.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m².°C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
			sol1.setUserDefined(true);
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
			// Both concrete roofs carry mass 1500, between the 100 of the wood floor and roof and
			// the 1850 of the walls and concrete floor.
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
			
			// All eight old roof names are removed before any roof is added. Most of them are
			// re-added below with the same name, so this order must be kept.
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

			// Each roof base gets its own new SurroundingSolution, but all three use the id
			// "COBL".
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
			
			// The exterior variant puts the base material before M106, the reverse of the interior
			// variant just above.
			sol1.setName("Cobertura pesada horizontal + XPS pelo exterior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T17);
			sol1.clearMaterialLst();
			sol1.addMaterial(ma480);
			sol1.addMaterial(m106);
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);
			
			sol1.setName("Cobertura pesada horizontal + XPS e pavimento pelo exterior");
			sol1.setSoltype(SurroundingSolutionTypeEn.T17);
			// M124 and M183 are used only in this last roof variant, so they are fetched only
			// here.
			SurroundingMaterial m124 = SurroundingsDBase.getSurroundingMaterialById("M124", null);
			SurroundingMaterial m183 = SurroundingsDBase.getSurroundingMaterialById("M183", null);
			sol1.clearMaterialLst();
			sol1.addMaterial(ma480);
			sol1.addMaterial(m106);
			sol1.addMaterial(m124);
			sol1.addMaterial(m183);
			// The stored order is ma480, M106, M124, M183; clearing at line 604 drops the two
			// entries from the previous save before they are added again.
			SurroundingsDBase.addSurroundingSolutionToDB(sol1, (String)null);

			// Correção descrição de sistema técnico
			String ntext = HardcodedTexts.getText("TSYS_DEFAULT");
			if (ntext != null) {
				String baseName = Globals.pref.getStringPreference("TSYSTEM_BASE_DESC");
				// The description object is read before the record is removed, because a lookup
				// after removal would have nothing to return. Only its text is replaced, so all
				// other fields carry over.
				DescriptionString baseDesc = BuildingDBase.getBaseComponentDescriptionObjFromName(baseName, ComponentDescEn.TECHNIC_SYSTEM, null);
				baseDesc.setDescription(ntext);
				// The update is done as remove then add under the same base name and component
				// type, which replaces the stored record with the edited copy.
				BuildingDBase.removeBaseComponentDescriptionInDB(baseName, ComponentDescEn.TECHNIC_SYSTEM);
				BuildingDBase.addBaseComponentDescriptionToDB(baseDesc, ComponentDescEn.TECHNIC_SYSTEM);				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// The error is reported and the method returns normally, so the caller gets no
			// exception and cannot tell from the return that the upgrade stopped part-way.
			Globals.coreWorker.sendCrashError(e, true);
		}
		
	}
	
}
