/*
 * Collects report pages and exports them as one PDF for the scripting layer. Scripts call addPage
 * for each page, which reads a file under the program path, converts it with coreWorker.getText
 * and appends it to htmlPagesLst. exportBook then hands the list to a PdfExporter run under a
 * progress dialog, and clearBook empties the list. addPage sets the core worker's export-html flag
 * and exportBook clears it after the run, so pages must be added before exporting.
 */
package net.dalranor.plang.js.pt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.PdfExporter;
import net.dalranor.mgui.base.GUIAux;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

//LINTY: Is used in javascript, so commented it objectionable
/**
 * Export pdf of the building
 * 
 */
public class PdfExporterJS{
	
	/**
	 * Public so scripts can set it directly; exportAllUnits only reads it, and nothing in this
	 * class writes it.
	 */
	public boolean m_exportAllUnits = false;
	
	private final List<String> htmlPagesLst = new ArrayList<>();
	/**
	 * Read once at construction; with an empty preference, the page path becomes "/" followed by
	 * pagePath.
	 */
	private final String ppath = Globals.pref.getStringPreference("PROGRAM_PATH", "");

	//--------------------------------------------------------------------------
	/**
	 * Add a page to the export
	 * @param pagePath path of the page, relative to the program path
	 */
	public void addPage(String pagePath){
		
		Globals.coreWorker.setExportHtmlPage(true);

		//read the file
		File exportCode = new File(ppath + "/" + pagePath);
		StringBuilder contents = new StringBuilder();
		try{

			BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(exportCode), "UTF8"));
			try {
				String line = null;
				while (( line = input.readLine()) != null){
					// Each line is re-terminated with a single newline, so the text always ends
					// with one.
					contents.append(line + "\n");
				}
			}
			finally{
				input.close();
			}
		}
		catch (IOException ex){
			
			String mess = "Não foi possível abrir o ficheiro " + pagePath;
			GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Erro", mess);
			// On a read failure a warning is shown and no page is added, but the export flag set
			// above stays true.
			return;
		}
		
		String convPage = Globals.coreWorker.getText(contents.toString(), null, false);
		
		this.htmlPagesLst.add(convPage);
	}
	
	//--------------------------------------------------------------------------
	public void exportBook(String exportPath){
		
		// When exporting is not allowed, a warning is shown and nothing is exported; this early
		// return also skips clearing the export flag.
		if( ! Globals.coreWorker.mayExport ){
			
			String mesg = "Está a trabalhar em demonstração.\n\n" +
								"Nesta situação apenas pode exportar ficheiros xml e pdf nos primeiros 15 minutos de utilização.";
								
			GUIAux.showWarningMessage( Globals.coreWorker.mainWindow, "Exportar pdf", mesg );
			return;
		}
		
		PdfExporter exporter = new PdfExporter();

		// The page list is passed as it is and is not cleared after export, so clearBook is needed
		// before building another book.
		exporter.setExportData(this.htmlPagesLst, exportPath, true);

		// export the pdf in a thread in background
		try{

			// fork=true runs the exporter in a separate thread and cancelable=true lets the user
			// stop it; any error the exporter records is read from mErrorMessage afterwards.
			new ProgressMonitorDialog(Globals.coreWorker.mainWindow).run(true, true, exporter);

			String errorMess = exporter.mErrorMessage;

			if(errorMess != null) {

				GUIAux.showWarningMessage(
						Globals.coreWorker.mainWindow,
						"Erro ao exportar pdf",
						errorMess
							);
			}

		} catch (InvocationTargetException | InterruptedException e){

			Globals.coreWorker.sendCrashError(e, true);
			e.printStackTrace();
		}
		
		Globals.coreWorker.setExportHtmlPage(false);
		
	}
	
	//--------------------------------------------------------------------------
	/**
	 * Get the name of the pdf file
	 * @return the selected path, or null if the dialog was cancelled
	 */
	public String getFileName(){
		
		String use_dir = System.getProperty("user.home");
		String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED", "");
		if(!lused_path.equals("")){
			
			File f = new File(lused_path);
			if(f.exists()){
				
				// The last used directory replaces the home directory only when the preference is
				// non-empty and the path exists.
				use_dir = lused_path;
			}
		}
		
		try{
			File bdir = new File(use_dir);
			if(bdir.isFile()){
				
				// If that path is a file, its parent's canonical path is used instead; an
				// IOException is reported and the earlier choice is kept.
				use_dir = bdir.getParentFile().getCanonicalPath();
			}
		}catch(IOException e){
			
			Globals.coreWorker.sendCrashError(e, true);
		}
		
		
		FileDialog fileDialog = new FileDialog(Globals.coreWorker.mainWindow, SWT.SAVE);
 		fileDialog.setText("Exportar pdf");
 		fileDialog.setOverwrite(true);
 		fileDialog.setFilterExtensions(new String[] { "*.pdf", "*.*" });
 		fileDialog.setFilterNames(new String[] { "Ficheiros pdf (*.pdf)", 
 												"Todos os ficheiros (*.*)" });
 		
 		fileDialog.setFilterPath(use_dir);

 		String selected = fileDialog.open();
 		
 		if(selected != null) {

 			if(!selected.endsWith(".pdf")) {

 				// Adds the extension when it is missing, so "relatorio" becomes "relatorio.pdf";
 				// null is returned when the dialog is cancelled.
 				selected += ".pdf";
 			}
 			
 			return selected;
 		}

 		return null;
	}

	//--------------------------------------------------------------------------
	public void clearBook(){
		
		this.htmlPagesLst.clear();
	}
	
	//--------------------------------------------------------------------------
	public boolean exportAllUnits(){
		
		return this.m_exportAllUnits;
	}
}
