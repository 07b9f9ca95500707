package net.dalranor.mcore;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.SurroundingsDBase;
import net.dalranor.mbdata.VentilationDBase;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.SurroundingSolutionTypeEn;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Brings the default database up to the current version, one version step
 * at a time.
 */
public class DBaseUpdater implements IRunnableWithProgress
{
   /**
    * Set while the matching update step runs. checkDatabaseUpdateVersion skips a step whose flag
    * is set, so a call back into the check from inside that step does not start the same step
    * again. Each step clears its flag after its try/catch, so the flag is reset even when the step
    * fails.
    */
   public static boolean		m_insideUpdateTo_8	= false;
   public static boolean		m_insideUpdateTo_9	= false;
   public static boolean		m_insideUpdateTo_11	= false;
   public static boolean		m_insideUpdateTo_12	= false;
   public static boolean		m_insideUpdateTo_13	= false;
   public static boolean		m_insideUpdateTo_14	= false;
   public static boolean		m_insideUpdateTo_15	= false;
   public static boolean		m_insideUpdateTo_16	= false;
   public static boolean		m_insideUpdateTo_17	= false;

   /**
    * Replaces the two "Típica" fraction descriptions with the text files from the program
    * directory, then sets user_version to 14. Any exception, such as a missing file, is sent as a
    * crash report, and the version stays where it was.
    */
   private static void updateDBVersion14()
   {
      m_insideUpdateTo_14 = true;
      try
      {
         String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH");
         String fileName = base_dir + "/dbase/dbaseUpdate_concelho.txt";
         File file = new File(fileName);
         List<String> lines = Files.readAllLines(file.toPath());
         // Each line is joined back with "\n", so the stored text always ends in a newline and any
         // CRLF line endings become LF.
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

         // The old entries are removed before the new ones are added, so running this step again
         // does not leave two descriptions with the same name.
         BuildingDBase.removeDescriptionInDB("Típica (Concelho e distrito)", TextTypeEn.FRACTION_GENERAL);
         BuildingDBase.removeDescriptionInDB("Típica (NUTS)", TextTypeEn.FRACTION_GENERAL);

         BuildingDBase.addDescriptionToDB(tipicaConcelho, TextTypeEn.FRACTION_GENERAL);
         BuildingDBase.addDescriptionToDB(tipicaNuts, TextTypeEn.FRACTION_GENERAL);

         // The version change is committed on its own connection, separate from the description
         // changes above. It is only reached when every earlier call in the try block succeeds.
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
    * Sets the mass of the listed default materials and adds new roof and door materials and
    * solutions. A material that is not found is left alone, without an error.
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
            material.setName("cobertura inclinada de madeira, não tendo sido possível identificar a composição da mesma ou a existência de isolamento térmico");
            SurroundingsDBase.replaceMaterialInDB(material, material, null); // Edit materials

            // The same object read as $MA470 is reused here. After $MA470 has been saved, its id,
            // mass and name are changed and it is added again as the new material $MA490.
            material.setId("$MA490");
            material.setMass(1000);
            material.setName("cobertura horizontal de madeira ou gesso cartonado, não tendo sido possível identificar a composição da mesma ou a existência de isolamento térmico");
            SurroundingsDBase.addMaterialToDB(material, null, false); // Add materials

            // The first list assigned to group is thrown away at once by the next line.
            List<String> group = new ArrayList<String>();
            group = new ArrayList<String>();
            group.add("Envolventes por defeito (aplicação do Despacho 15793-E)");
            group.add("Coberturas");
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
         // The door material is created only once. Each later door reuses it with a new name and
         // id. Because addMaterialToDB saves whatever the object holds at that moment, the other
         // properties stay the same for every door.
         doorsGroup.add("Outros");
         doorsGroup.add("Portas por defeito");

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
         SurroundingSolution doorSOlution = new SurroundingSolution();
         doorSOlution.setGroups(group);
         doorSOlution.setName("Porta em metal não tendo sido possível identificar o tipo de constituição da mesma");
         doorSOlution.setDescription("(% for (ind in _obj.materiais) { mat=_obj.materiais[ind]; %)(%= mat.nome %) (% if (mat.valorUnidade != '-') { %)de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %) (Rt=(%= _rnd(mat.rt) %)m\u00b2.\u00b0C/W) com espessura de (%= _rndd(mat.espessura,1) %) cm; (% } %)");
         doorSOlution.setUserDefined(true);
         doorSOlution.setId("PO");
         doorSOlution.setSoltype(SurroundingSolutionTypeEn.T37);
         doorSOlution.addMaterial(door);
         SurroundingsDBase.addSurroundingSolutionToDB(doorSOlution, (String) null);

         // A single solution object is reused for every door. Its material list is cleared before
         // the next door is added, so each saved solution holds exactly one material. The id "PO"
         // is set only once, so all door solutions go in with that same id.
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
    * Backs up each standard description before replacing it with the version-16 text, so the
    * previous text is kept in the database.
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
         // The envelope, equipment and ventilation descriptions share the name "Típica". They stay
         // separate because each one goes into its own component type or table.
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

   /**
    * Runs the shading SQL scripts straight against the default base connection. Unlike the other
    * steps there is no setAutoCommit(false) or commit, so each statement takes effect on its own,
    * and a failure part-way leaves the earlier statements applied and user_version below 17.
    */
   private static void updateDBVersion17()
   {
      m_insideUpdateTo_17 = true;
      // The files are read before the try block, so a failure inside readAllDataFromFile is not
      // caught or reported by this method, and the in-progress flag would stay set.
      String sqlGlobal1 = readAllDataFromFile("SHADING_MASTER_G.txt");
      String sqlGlobal2 = readAllDataFromFile("SHADING_MASTER.txt");
      String sqlGlobal3 = readAllDataFromFile("SHADING_ELEMENT.txt");

      String sqlCommands = sqlGlobal1 + sqlGlobal2 + sqlGlobal3;
      // The three script files are joined and then split on every ';', so a semicolon inside a
      // quoted SQL value would cut a statement in two. Pieces that are empty or whitespace-only,
      // such as the text after the final ';', are skipped.
      String[] commands = sqlCommands.split(";");
      try
      {
         Connection destC = BaseDBase.createBaseDefaultConnection(null);
         Statement stmt = destC.createStatement();

         for (String command : commands)
         {
            if (!command.trim().isEmpty())
            {
               stmt.executeUpdate(command);
            }
         }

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
         // Version 4 counts as an update even though nothing is executed here. A database below 4
         // always reaches step 5 anyway.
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
      // The flag guard applies only from step 8 on. Steps 1 to 7 have no guard and would run again
      // if the check were re-entered during them.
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

      return updated;
   }

   /**
    * Opening and closing the default connection is the only action here. With its second argument
    * set to true, any update is done by createDefaultConnection itself, which is why this method
    * runs none of the steps. A failure here is reported with the crash flag set to true, unlike
    * the update steps.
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
}
