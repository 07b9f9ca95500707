package net.dalranor.mcore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.SurroundingsDBase;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Applies one-off data migrations to the program's SQLite-style databases; each updateTo_x method
 * rewrites stored description text or table rows for the named release.
 */
public class DBaseUpdater 
	implements IRunnableWithProgress
{
	

	
	private void updateTo_1_0_11()
	{

		// The file is optional; when it is absent or empty jscode stays "" and the database update
		// below is skipped entirely.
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
				String ls = System.getProperty("line.separator");

				// readLine drops line terminators, so each line is re-terminated with the platform
				// separator to keep the script's line structure.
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

				// A read failure is reported but leaves jscode empty, which also skips the update.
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
		    
				// Single quotes are doubled because the text is spliced into a quoted SQL literal;
				// e.g. don't becomes don''t, which the database stores as don't.
				String desc = jscode.replace("'", "''");
				String sql = "UPDATE TECHNIC_SYSTEMS_DESCRIPTION SET str='" + desc + "' WHERE idTable=11;";
				destStmt.executeUpdate(sql);
				destStmt.close();
				destC.commit();
				
				// Change the surroundings description
				destStmt = destC.createStatement();
				sql = "SELECT * FROM SURROUNDNG_DESCRIPTION WHERE idTable=16;";
				ResultSet rs = destStmt.executeQuery( sql );
				String str_end = "if (_obj.solucao.espessura > 0) \n echo('com espessura de ' + _rndd(_obj.solucao.espessura,1) + 'cm'";
				while ( rs.next() ) 
				{	
					// Only appends the "if espessura > 0" guard before the existing echo call;
					// rows that no longer contain the exact old text are written back unchanged.
					desc = rs.getString("str").replace("echo('com espessura de ' + _rndd(_obj.solucao.espessura,1) + 'cm'", str_end);
					desc = desc.replace("'", "''");
					// The WHERE clause matches every row with idTable 16, so if several rows
					// match, each pass overwrites all of them with the text derived from the
					// current row.
					sql = "UPDATE SURROUNDNG_DESCRIPTION SET str='" + desc + "' WHERE idTable=16;";
					destStmt.executeUpdate(sql);
				}
					
				destStmt.close();
				destC.commit();
				// The result set is closed after its statement, so it must not be read again after
				// destStmt.close().
				rs.close();
				
				
	    	}
	  		catch ( Exception e ) 
	  		{
	  			Globals.coreWorker.sendCrashError(e, true);
	  		}
		}
		
	}
	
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
	    		// Moves the closing parenthesis so the multiplication by 100 happens inside the
	    		// expression; running this twice is harmless because the old pattern no longer
	    		// appears.
	    		String desc = rs.getString("str").replace(")*100", "*100)");
	    		desc = desc.replace("'", "''");
	    		
	    		// Executing an update on the same Statement that produced rs can invalidate the
	    		// open result set with some JDBC drivers; it relies on at most one matching row.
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
	    	// Removal needs an exact character match, including the newline and accents; any
	    	// difference in the stored text leaves the note in place.
	    	String strdel = "NOTA IMPORTANTE: Este certificado tem um prazo de validade reduzido. Antes da sua expiração, se a loja continuar desocupada, deverá contactar-se o Perito (tel. 900000000 ou contacto@perito.example) para que trate da sua revalidação (terá um custo de 25€+IVA para despesas de processo). Deverá ser enviada fotografia do interior demonstrando que a loja continua desocupada.\nSe a loja não se encontrar exactamente conforme se encontrava na emissão deste certificado, então não é possível revalidá-lo e terá que ser efectuada nova auditoria para emissão de outro certificado energético nas condições reais da loja, com consequentes custos de taxas e honorários.";
	    	while ( rs.next() ) 
	    	{
	    		// Replacing with the empty string keeps surrounding text, so blank lines around
	    		// the removed note remain.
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
	    		// Drops the "!= null" comparison so the description tests the flag's truthiness in
	    		// the script.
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
	
private void updateTo_1_0_3()
{
   
	// An unset PROGRAM_PATH yields paths relative to the working directory, such as
	// "/dbase/dtherm.db".
	String path = Globals.pref.getStringPreference("PROGRAM_PATH", "");
	String destDbase = path+"/dbase/dtherm.db";
	String enerDbase = path+"/dbase/energy.db";
	
	try
	{
	
        // Change one improvement measure type and delete some others
        Connection destC = BaseDBase.createDefaultConnection(destDbase,false);
        destC.setAutoCommit(false);
        Statement destStmt = destC.createStatement();
        
        // The type change is applied before the deletion so the row with idTable 43 is not removed
        // if its old type was one of the deleted ones.
        String sql = "UPDATE IMPROVEMENT_MEASURE SET stype=65 WHERE idTable=43;";
        destStmt.executeUpdate(sql);
        sql = "DELETE FROM IMPROVEMENT_MEASURE WHERE stype=79 OR stype=88 OR stype=90 OR stype=94;";
    	destStmt.executeUpdate(sql);
    	destStmt.close();
    	destC.commit();
    	
        // The energy database is a separate file, so its update commits independently of the
        // dtherm.db changes above.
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
				// Targets rows by name rather than id, so every row named 'Típica' receives the
				// same script.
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
    	// These ids are deleted first so the inserts below, which copy every row of the origin
    	// table, do not collide with existing rows of the same idTable.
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
    	// "WHERE 1" selects all rows; the copy assumes the origin table holds exactly the rows
    	// being replaced.
    	sql = "SELECT * FROM " + dbname + " WHERE 1;";
    	ResultSet rs = orgStmt.executeQuery( sql );
    	while ( rs.next() ) 
    	{
    		String desc = rs.getString("str").replace("'", "''");
    		// Only str is quote-escaped; name is inserted as-is, so a name containing a single
    		// quote breaks the statement.
    		sql = "INSERT INTO " + dbname +" (idTable, name, str, ud) "  +
    	              "VALUES ("+rs.getInt("idTable")+",'"+
    				              rs.getString("name")+"','"+
    				              desc+"',1);"; 
    		// Each copied row is marked with ud=1.
    		destStmt.executeUpdate(sql);
    	}
    	destStmt.close();
    	orgStmt.close();
    	destC.commit();
    	rs.close();
    	
    	//Update the FRACTION_NOTES database
    	dbname="FRACTION_NOTES";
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
    		// val is read as a float and written in Java's decimal form, so the destination value
    		// may lose precision relative to the origin.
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
    		// Materials are added only when no matching id is found in the destination, so
    		// existing materials keep their rows.
    		if(SurroundingsDBase.materialIdFromDB(material, true, destDbase) == null) SurroundingsDBase.addMaterialToDB(material, destDbase, false);
    	}
    	
    	// Update surrounding solutions
    	List<SurroundingSolution> surrlst = SurroundingsDBase.getSurroundingSolutionLst(originDbase);
    	
    	// Remove surrounding solutions 126 to 492
    	dbname = "SURRSOLMAT_MASTER";
    	destStmt = destC.createStatement();
    	// Child rows in SURRSOLMAT_MASTER are deleted before their parent solutions in
    	// SURRSOL_MASTER, keeping references consistent at each commit.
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
    		// Uses the already-open destination connection, so these inserts take part in its open
    		// transaction and are committed by the next commit call.
    		SurroundingsDBase.addSurroundingSolutionToDB(ssol, destC);
    	}
    	
    	// Replace the TECHNIC_SYSTEMS_DESCRIPTION
    	dbname="TECHNIC_SYSTEMS_DESCRIPTION";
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
    	// after contains no single quotes, so it is spliced in without escaping; every row with
    	// idTable below 46 gets the same window description.
    	sql = "UPDATE WINSOL_MASTER SET str='" + after + "' WHERE idTable < 46;";
    	destStmt.executeUpdate(sql);
    	destStmt.close();
    	destC.commit();
    	
    	// Connections are closed only on success; after an exception they stay open.
    	destC.close();
    	originC.close();
        
    }
    catch(Exception e)
    {
    	Globals.coreWorker.sendCrashError(e, true);
    	// The user sees a warning in addition to the crash report, unlike the other migrations,
    	// which only report.
    	String mess = "Erro ao efectuar o update da base de dados para a versão 1.0.1";
		GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Erro", mess);
    }
    	
 }
	
	
	/**
	 * Reads a file from PROGRAM_PATH/dbase and joins its lines with "\n" regardless of platform;
	 * on any failure the error is reported and the text read so far, usually "", is returned.
	 */
	private static String readAllDataFromFile(String fileName) 
	{

	    String allData = "";
	

		try
		{
			String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH");
			String completeFileName = base_dir + "/dbase/"+fileName;
	        File file = new File(completeFileName);
	        List<String> lines = Files.readAllLines(file.toPath());
	
	        for (String line : lines)
	        {
	            // concat builds a new string each line, so the cost grows quadratically with file
	            // size.
	            allData = allData.concat(line);
	            allData = allData.concat("\n");
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Globals.coreWorker.sendCrashError(e, false);
			
		}

	    return allData;
	}


}
