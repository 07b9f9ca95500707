/*
 * Renders a list of HTML page strings into one PDF file with the PD4ML library, using fixed page
 * margins, an optional page-number footer and page-breaking settings for tables. Callers either
 * call exportProjectPdf directly, or call setExportData and then hand the object to a JFace
 * progress runner, whose run passes the stored values on. Before rendering, it scans the current
 * unit's numbered IMAGE_PATH_ variables and shows a warning when one holds a quote, ampersand or
 * equals sign. Failures inside rendering are reported to the core worker and appended to the
 * public mErrorMessage field instead of being thrown.
 */
package net.dalranor.mcore;

import java.awt.Insets;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.wellarel.pd4ml.PD4ML;
import org.wellarel.pd4ml.PD4PageMark;

public class PdfExporter implements IRunnableWithProgress{
	
	/**
	 * Page insets in millimetres, combined below into an Insets built in the order top, left,
	 * bottom, right.
	 */
	private int topValue = 30;
	private int leftValue = 20;
	private int rightValue = 8;
	private int bottomValue = 25;
	
	/**
	 * Width of the HTML layout area handed to PD4ML's setHtmlWidth.
	 */
	private int userSpaceWidth = 600;
	
	
	/**
	 * Read only by run; setExportData must be called first, because with mTfname still null, new
	 * File(null) throws a NullPointerException outside the try block.
	 */
	private List<String> mTfpagers = null;
	private String mTfname = null;
	private boolean mTfwritePnumber = false;
	
	/**
	 * Accumulates messages of failed exports, separated by newlines; this class never clears it,
	 * so a reused exporter keeps earlier messages.
	 */
	public String mErrorMessage = null;
	
	public void setExportData(List<String> aTextFinalPages, String aFname, boolean aWritePageNumber){
		mTfpagers = aTextFinalPages;
		mTfname = aFname;
		mTfwritePnumber = aWritePageNumber;
	}
	
	public void exportProjectPdf(List<String> aTextFinalPages, String aFname, boolean aWritePageNumber){
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Project project = unit != null ? unit.getProject() : null;
		if(unit != null){
			// Probes IMAGE_PATH_0, IMAGE_PATH_1 and so on until the first missing index, so paths
			// after a gap are never checked; the scan stops at the first bad path, so at most one
			// warning is shown.
			int ind = 0;
			String path = unit.getPathVar("IMAGE_PATH_" + ind, null);
			boolean errorInImagePaths = false;
			while(path != null){
				if(path.indexOf("'") != -1 || path.indexOf("&") != -1 || path.indexOf("=") != -1){
					errorInImagePaths = true;
					break;
				}
				ind++;
				path = unit.getPathVar("IMAGE_PATH_" + ind, null);
			}
			if(errorInImagePaths){
				String mesg = "As imagens poderão estar num caminho não válido (por exemplo com os seguintes carateres ' & = ).\n" +
						"Deverá alterar o caminho para garantir que são exportadas corretamente";
				GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Path de imagens", mesg);
			}
		}
		// A failed createNewFile is only printed; the FileOutputStream opened below creates or
		// truncates the file itself, and its own failure is caught.
		File output = new File(aFname);
		if(!output.exists()){
			try {
				output.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try{
			FileOutputStream fos = new FileOutputStream(output);
			PD4ML pd4ml = new PD4ML();
			pd4ml.setHtmlWidth(userSpaceWidth);
			// Outside macOS, TrueType fonts are loaded from the java:fonts location, with these
			// three families set as the defaults.
			if(!CoreWorker.OS.equals("macos")){
				pd4ml.useTTF("java:fonts", true);
				pd4ml.setDefaultTTFs("Times New Roman", "Arial", "Courier New" );
			}
			
			pd4ml.enableDebugInfo();
			
			// Footer numbering starts at 1 with one page skipped, and $[page] in the template is
			// replaced by the page number.
			if(aWritePageNumber){
			    PD4PageMark footer = new PD4PageMark();
			    footer.setAreaHeight( 30 );
			    footer.setFontSize( 10 );
			    footer.setInitialPageNumber(1);
			    footer.setPagesToSkip(1);
			    footer.setPageNumberTemplate("página : $[page]");
			    footer.setPageNumberAlignment(1);
			    pd4ml.setPageFooter(footer);
			}
			
			pd4ml.setPageInsetsMM(new Insets(topValue, leftValue, bottomValue, rightValue));
			
			// Lets tables and divs break across pages, splitting tables at rows, while images are
			// never split.
			pd4ml.addStyle("TABLE,DIV {page-break-inside: auto !important}", true);
			pd4ml.enableSmartTableBreaks(true);
			pd4ml.enableImgSplit( false ); 
			
			Map<String,String> m = new HashMap<String,String>();
			m.put("pd4ml.cache.images.in.tmp.dir", "true");
			pd4ml.setDynamicParams(m);
			
			List<StringReader> readers = new ArrayList<StringReader>();
			String totalPage = "";
			StringBuilder builder = new StringBuilder();
						
			int max = aTextFinalPages.size() - 1;
			int current = 0;
			boolean start = true;
			// onePage is true when there is no project, or when the project's CREATE_PDF_INDEX is
			// true or unset; all pages are then merged into one HTML document, otherwise each page
			// is rendered from its own reader.
			boolean onePage = project == null || project.getBoolVar("CREATE_PDF_INDEX", true);
			for(String page : aTextFinalPages){
				if(onePage){
					// Closing html and body tags are stripped so the pages join into one body; a
					// page-break tag goes before every page but the first, so pages A and B become
					// A, page break, B.
					page = page.replaceAll("</html>", "");
					page = page.replaceAll("</body>", "");
					if(!start){
						builder.append("\n<pd4ml:page.break>\n");
					}
					builder.append(page);
				}else{
					// The #& marker is removed per page here; in the merged case it is removed
					// once from the whole text below.
					page = page.replaceAll("#&", "");
					StringReader sr = new StringReader(page);
					readers.add(sr);
				}
				start = false;
			}
			
			if(onePage){
				totalPage = builder.toString();
				totalPage = totalPage.replaceAll("#&", "");
			}
            
			StringReader sr = new StringReader(totalPage);
			// The PROGRAM_PATH folder serves as the base URL against which relative references in
			// the HTML, such as image sources, are resolved.
			File fpath = new File(Globals.pref.getStringPreference("PROGRAM_PATH"));
			if(onePage){
				pd4ml.render(sr, fos, fpath.toURI().toURL());
			}else{
				StringReader[] readersArray = readers.toArray(new StringReader[]{});
				pd4ml.render(readersArray, fos, fpath.toURI().toURL());
			}
			fos.flush();
			fos.close();
		}catch(Exception e){
			Globals.coreWorker.sendCrashError(e, true);
			e.printStackTrace();
			if(mErrorMessage == null){
				mErrorMessage = e.getMessage();
			}else{
				mErrorMessage = mErrorMessage + "\n" + e.getMessage();
			}
		}
					
	}

	@Override
	public void run(IProgressMonitor monitor) throws InterruptedException {
		// exportProjectPdf never polls the monitor, so a cancel is only noticed after the PDF is
		// fully written, and then surfaces as an InterruptedException.
		monitor.beginTask("A exportar cadernos pdf", IProgressMonitor.UNKNOWN);
		
		exportProjectPdf(mTfpagers, mTfname, mTfwritePnumber);
		
		monitor.done();
		
		if(monitor.isCanceled()){
			throw new InterruptedException("A exportação dos cadernos pdf foi cancelada");
		}
	}

}
