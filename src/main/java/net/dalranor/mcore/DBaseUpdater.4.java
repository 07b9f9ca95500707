package net.dalranor.mcore;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.SurroundingsDBase;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class DBaseUpdater implements IRunnableWithProgress {

  /**
   * Each flag is true only while its update step runs. It is reset after the catch, so it goes
   * back to false even when the step fails. Being public static, other code can read it.
   */
  public static boolean m_insideUpdateTo_11 = false;
  public static boolean m_insideUpdateTo_12 = false;
  public static boolean m_insideUpdateTo_13 = false;
  
  private static void updateDBVersion_11() {
    m_insideUpdateTo_11 = true;
    try {
      Connection destC = BaseDBase.createBaseDefaultConnection(null);
      // Auto-commit is off, so all the renames below are committed together at the commit that
      // follows them. An exception before that commit skips it.
      destC.setAutoCommit(false);
      Statement stmt = destC.createStatement();
      String sql;
      
      sql = "UPDATE SURROUNDING_MATERIAL_GENERAL SET name='parede de cantaria "
      + "(pedra aparelhada aparente) não tendo sido possível identificar a "
      + "composição da mesma ou a existência de isolamento térmico' WHERE "
      + "name='parede de cantaria (pedra aparelhada aparente) desconhecida "
      + "ou não possível de identificar'";
      // Each rename matches on the exact old name. A row already renamed no longer matches, so
      // running the step again changes nothing.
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
      
      // The renames are committed and this connection is closed before the description helpers
      // run. Those helpers are given null rather than this connection.
      stmt.close();
      destC.commit();
      destC.close();
            
      // Adds the new (or re-builds) construction solution descriptions.
      DescriptionString desc = new DescriptionString();
      // The material loop prints the unit only when valorUnidade is not '-'. Thickness is rounded
      // to one decimal when greater than 0 and prints as "desconhecida" otherwise.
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
      // One DescriptionString object is reused for all four descriptions. Its name and text are
      // overwritten before each remove/add pair.
      desc.setDescription(description_new);
      desc.setName("Típica Nova");
      // Removing by name before adding keeps a single entry per name, even if an earlier run
      // already added it.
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
              
              
      // Within the surrounding template, the thickness clause prints only when espessura > 0 and
      // there is more than one element. The colour clause prints only for EXTERNAL elements that
      // are not LOWER_HORIZONTAL.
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
              // This entry is keyed to SURROUNDING, while the three above are keyed to
              // SURROUNDING_SOLUTION.
              BuildingDBase.removeBaseComponentDescriptionInDB(desc.getName(), 
                                                               ComponentDescEn.SURROUNDING);
              BuildingDBase.addBaseComponentDescriptionToDB(desc, 
                                                            ComponentDescEn.SURROUNDING, 
                                                            null);
              
      destC = BaseDBase.createBaseDefaultConnection(null);
      destC.setAutoCommit(false);
      // Solutions are loaded only after the new descriptions exist, and every solution's
      // description is overwritten. The first loop changes them in memory only, and the second
      // loop writes them back.
      List<SurroundingSolution> solutions = SurroundingsDBase.getSurroundingSolutionLst(null);
      for (SurroundingSolution solution : solutions) {
        boolean isExisting = false, isExistingWithChanges = false;
        List<String> groups = solution.getGroups();
        // A solution with no groups is never treated as existing, so it gets the "new"
        // description.
        if (groups.size() > 0) {
          String baseGroup = groups.get(0);
          // Only the first group decides the classification, and the match is on the exact string.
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
        // The order of the checks matters because "with changes" implies "existing". Testing
        // isExisting first would hide the with-changes case.
        if (isExistingWithChanges)
          solution.setDescription(description_existing_new);
        else if (isExisting)
          solution.setDescription(description_existing);
        else
          solution.setDescription(description_new);
        for (SurroundingMaterial material : solution.getMaterialLst()) {
          if (material.getId().equals("$MA460")
              || material.getId().equals("$MA465")
              || material.getId().equals("$MA470")
              || material.getId().equals("$MA475")
              || material.getId().equals("$MA480")) {
            // A thickness of 0 makes the espessura > 0 test in the material template fail, so
            // these materials print as "desconhecida".
            material.setThickness(0d);
          }
        }
      }
      for (SurroundingSolution solution : solutions) {
        // The same object is passed as both arguments, so each solution is replaced by its own
        // in-memory copy.
        SurroundingsDBase.replaceSurroundingSolutionInDB(solution, 
                                                         solution, 
                                                         null);
      }
      
      stmt = destC.createStatement();
      // The version is written last. If any earlier step throws, the catch skips this line and
      // user_version keeps its previous value.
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
  
  private static void updateDBVersion_12() {
    m_insideUpdateTo_12 = true;
    
    try {
      
      // Updates the "Descritiva" CD.
      String addStr = "\n if (!_obj.possuiProteccoes) "
                         + "{ echo('; Inexistência de sistemas de "
                             + "proteção solar.'); } \n%)";
      // If no "Descritiva" WINDOW description exists, the getDescription call fails. The whole
      // step then aborts in the catch, and the version stays at its old value.
      DescriptionString desc = BuildingDBase.getBaseComponentDescriptionObjFromName(
          "Descritiva", ComponentDescEn.WINDOW, null);
      // String.replace changes every "%)" in the template, not just the last one. Each closing
      // delimiter gets the check placed in front of it. Running the step twice would insert the
      // check twice.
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
      for (DescriptionString descStr : descs) {
        if (descStr.getName().equals("Típica")) {
          // The match is exact, whitespace included. If the stored text differs, replace does
          // nothing, but the unchanged description is still written back.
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
          // Only the first FRACTION_GENERAL description named "Típica" is updated.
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
  
  private static void updateDBVersion_13() {
    m_insideUpdateTo_13 = true;
    
    try {
      // Replaces the descriptions in "General" Fractions.
      List<DescriptionString> descs = BuildingDBase.getBuildingDescriptionLst(
                                                     TextTypeEn.FRACTION_GENERAL);
      // The descriptions are read before anything is added or removed. The loop stops at the first
      // "Típica" it finds.
      for (DescriptionString descStr : descs) {
        if (descStr.getName().equals("Típica")) {
          // This step renames the entry before writing it back, so the stored text is the
          // "distrito de(o)" variant under the new name.
          descStr.setName("Típica (Concelho e distrito)");
          // This target must equal the text inserted by the version 12 step. Without that text
          // present, the replace leaves the description as it was.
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
           newText = "echo(', inserido(a) em zona ' "
              + "+ lower(_p.exposicaoTxt))\n"
              + "echo(', na NUTS III ' + _p.nutsTxt)\n"; 
           // The same object is given a third name and added as a separate entry. The concelho and
           // distrito lines are replaced by a single NUTS III line.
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
}
