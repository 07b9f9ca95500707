/*
 * Writes a project to disk as a zip archive with three entries: project.xml, which is an XML tree
 * built with XOM from the project model; db.db, which is a temporary database file that the DBase
 * helpers fill with solutions, materials, shadings, fuel prices and usage profiles; and a short
 * text manifest. A caller fills the job with setParams and then runs it. run calls saveProject,
 * which moves any earlier non-empty file aside to .dtbk, gets a temporary database path and calls
 * setUpData. setUpData builds the XML through createBuildingData, createUnitData and the
 * createXmlFrom_ helpers, and writes database rows along the way. The fields hold shared state:
 * the project, target name and backup flag from setParams, the temporary database path, which must
 * be set before setUpData runs, and a text log of non-fatal problems. Missing values are mostly
 * replaced by defaults and logged rather than stopping the save, and backup runs skip the rotation
 * and the follow-up steps.
 */
package net.dalranor.mfile;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.PreferencesKey;
import net.dalranor.mbdata.ProfileDBase;
import net.dalranor.mbdata.SurroundingsDBase;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mbdata.XMLTools;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.aircond.den.AirConditioningSubTypeEn;
import net.dalranor.mproj.envelope.FrameMaterial;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.envelope.den.BlindBoxPermEn;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.NOcclusionEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.improvements.den.ImprovementMeasureJustificationEn;
import net.dalranor.mproj.inertia.Inertia;
import net.dalranor.mproj.inertia.InertiaMassElement;
import net.dalranor.mproj.inertia.den.InertiaElementTypeEn;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.IluminationComponent;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.People;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitSize;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.den.BallastTypeEn;
import net.dalranor.mproj.project.den.ExposureEn;
import net.dalranor.mproj.project.den.LigthControlSystemEn;
import net.dalranor.mproj.project.den.Page2TypeEn;
import net.dalranor.mproj.project.den.ProfessionalOrderEn;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.mproj.project.recs.den.ActivityTypeEn;
import net.dalranor.mproj.project.recs.den.AgeTypeEn;
import net.dalranor.mproj.project.recs.den.EquipmentTypeEn;
import net.dalranor.mproj.project.recs.den.PolutionTypeEn;
import net.dalranor.mproj.project.recs.den.SpaceUsageTypeEn;
import net.dalranor.mproj.project.recs.den.VentilationPosTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUnitsTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUsageTypeEn;
import net.dalranor.mproj.project.reh.den.CertEmissionContextEn;
import net.dalranor.mproj.project.reh.den.EmissivityEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceTypeEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceVentEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.mproj.project.reh.den.UnitSituationEn;
import net.dalranor.mproj.project.reh.den.VenuSizeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.solarsystem.den.HeatExchangerTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarCollectorTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarPipeTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarSystemTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarTankPositionEn;
import net.dalranor.mproj.solarsystem.den.SolarTankTypeEn;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.mproj.technicsystems.reh.PoolHeatingTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.SimpleHWSUsageProfileEn;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.LTBMethodTypeEn;
import net.dalranor.mproj.thermalbridges.den.SlabInsulationPosEn;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.mproj.thermalbridges.den.WallInsulationPosEn;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.mproj.ventilation.VentilationComponent;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.mproj.ventilation.den.DuctPressureLossEn;
import net.dalranor.mproj.ventilation.den.RoofInclinationEn;
import net.dalranor.mproj.ventilation.den.VentilationInfluenceEn;
import net.dalranor.utils.EUserException;

import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * One save job. Configure it with setParams, then hand it to a runnable-with-progress host that
 * calls run. run may execute off the UI thread, so every dialog it raises is posted through the
 * main window's display with asyncExec instead of being opened directly. An instance keeps its
 * error code and log between calls, so a fresh instance per save keeps one save's results from
 * mixing with another's.
 */
public class ProjectFileSave implements IRunnableWithProgress{
    
    /**
     * Public success code. Callers compare getError() against it; the only other value the field
     * can take is the private ERROR.
     */
    public static final int OK = 1;
    /**
     * Failure code. It is set from run when saveProject throws, and inside saveProject when the
     * target cannot be opened for writing.
     */
    private static final int ERROR = 2;
    /**
     * Written by addSubElement in place of a null string, so a null field stays distinguishable
     * from an empty one in project.xml. Some callers also write it explicitly, for example for
     * formulas that are null.
     */
    private final static String NULL_STR_VALUE = "$NULL$";
    
    /**
     * Starts as OK. It becomes ERROR when the target file cannot be opened for writing or the save
     * is refused or fails with a reported error (demo mode included).
     */
    public int mErrorCode = OK;
    private String mErrorMessage = "";
    
    /**
     * Target archive path. It is also the base for convertPathToRelative: image, photo and
     * preference paths are stored relative to the directory that holds this file. It must be
     * non-null before run, because run and saveProject build a File from it.
     */
    private String mFName = null;
    /**
     * When true, the project's own filename is left unchanged, no .dtbk copy is made, no
     * preference or changed-flag updates happen, and the XML and manifest record the real filename
     * plus a timestamp.
     */
    private boolean mIsBackup = false;
    /**
     * Project being written. Apart from setFileName on normal saves, the only change this class
     * makes to it is renumbering window solution item ids in createBuildingData.
     */
    private Project mProject = null;
    /**
     * Path of the temporary database that becomes db.db. saveProject assigns it before setUpData,
     * and that order is required: createBuildingData and the usage-profile loop read this field
     * directly rather than the parameter passed to setUpData.
     */
    private String mDbTmpPath = null;
    /**
     * Accumulates non-fatal problems found while building the XML or writing database rows.
     * saveProject sends it as one crash message, either at the end of a successful save when it is
     * non-empty or just before rethrowing a failure.
     */
    private String mMainErrorLog = "";
    
    /**
     * Entry point called by the progress host. It runs the whole save, reports a refused or failed
     * save in a warning dialog, then checks the written file for zero length. Cancellation is
     * looked at only after all of this has finished.
     */
    @Override
    public void run(IProgressMonitor aMonitor) throws InterruptedException {
	// The total is unknown because no progress steps are reported during the save; the monitor
	// only shows activity.
	aMonitor.beginTask("A gravar o ficheiro", IProgressMonitor.UNKNOWN);
	try {
	    // saveProject wraps most failures in EUserException. The steps before its main try block
	    // (the demo check, setFileName and the rotation of the old file) can still throw runtime
	    // exceptions, and those escape run unhandled.
	    this.saveProject();
	} catch (EUserException e) {
	    // The error flag is set before the crash report and the dialog, so a caller that polls
	    // getError() right after run returns already sees the failure even though the dialog
	    // appears later.
	    this.mErrorCode = ERROR;
	    Globals.coreWorker.sendCrashError(e, true);
	    // The message is copied into a final local so the anonymous Runnable can capture it. The
	    // Runnable runs later on the display thread, after run may already have returned.
	    final String err_mesg = e.getMessage();
	    // asyncExec queues the dialog and returns at once. run does not wait for the user to
	    // dismiss it.
	    Globals.coreWorker.mainWindow.getDisplay().asyncExec(new Runnable(){
		public void run(){
		    String mess = "Erro ao gravar o projecto\n" + err_mesg;
		    GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Gravar projecto", mess);
		}
	    });
	}
	
	// This check runs whether or not saveProject succeeded. createNewFile leaves an empty file,
	// and the target stays at zero bytes when nothing reached it afterwards, for example when the
	// save failed before the zip stream was closed. In that case the user gets an extra warning.
	File file = new File(this.mFName);
	if(file.exists()){
	    if(file.length() == 0){
		Globals.coreWorker.mainWindow.getDisplay().asyncExec(new Runnable(){
		    public void run(){
			String mess = "O processo foi gravado com um tamanho de ficheiro de 0Kb.\n"
				+ "Isto significa que ocorreu um erro durante a gravação.\n"
				+ "Aconselhamos que não feche o processo nem o programa e contacte o suporte técnico da Vendor (contactos no site www.vendor.example). "
				+ "Poderá ser possível identificar o problema e corrigi-lo para que possa efectuar a gravação em segurança.";
			GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Gravar projecto", mess);
		    }
		});
	    }
	}
	
	// Cancelling the monitor cannot stop a save in progress, because nothing polls it during the
	// save. A cancel only turns into an InterruptedException for the caller after the file has
	// already been written or has failed.
	aMonitor.done();
	if(aMonitor.isCanceled())
	    throw new InterruptedException("A gravação do projecto foi cancelada");
    }
    
    /**
     * Must be called before run. aFilename is the archive path; when aIsBackup is true the
     * project's stored filename is not replaced by it. No copy is made: the same project object is
     * read during the save.
     */
    public void setParams(Project aProject, String aFilename, boolean aIsBackup){
	this.mFName = aFilename;
	this.mIsBackup = aIsBackup;
	this.mProject = aProject;
    }
    
    /**
     * Returns OK unless run caught an EUserException or the target file could not be opened for
     * writing.
     */
    public int getError(){
	return this.mErrorCode;
    }
    
    public String getErrorMessage(){
	return this.mErrorMessage;
    }
    
    /**
     * Each entry gets a newline and a dashed separator in front of it. Two calls with "a" and "b"
     * leave the log as "\n------------a\n------------b", which is why an empty log reliably means
     * no problems were recorded.
     */
    private void addErrorMessage(String aMesg){
	this.mMainErrorLog = this.mMainErrorLog.concat("\n------------");
	this.mMainErrorLog = this.mMainErrorLog.concat(aMesg);
    }
    
    /**
     * Returns aPath relative to the directory that contains the target file. With a target of
     * /home/u/p/a.dtz, "/home/u/p/img/x.png" becomes "img/x.png" and "/home/u/q/y.png" becomes
     * "../q/y.png". Any exception, for example when the two paths have different roots or one is
     * relative and the other absolute, gives the original path with a "$NR$" prefix instead.
     */
    private String convertPathToRelative(String aPath){
	String relative = "";
	try{
	    String base = this.mFName;
	    
	    Path pathAbsolute = Paths.get(aPath);
	    // If the target name has no parent directory, getParent returns null, Paths.get throws,
	    // and the fallback below is taken.
	    Path pathBase = Paths.get(new File(base).getParent());
	    
	    relative = pathBase.relativize(pathAbsolute).toString();
	} catch (Exception e) {
	    // A null aPath also ends here, because Paths.get(null) throws NullPointerException. The
	    // result is then the literal text "$NR$null". An empty path with an absolute target cannot
	    // be relativized either, so it yields "$NR$".
	    relative = "$NR$" + aPath;
	}
	
	return relative;
    }
    
    /**
     * Creates an empty temporary file for the save database and returns its absolute path. It
     * tries the system temporary directory first, then a local application directory. An empty
     * string means both attempts failed, and saveProject treats that as fatal.
     */
    private String createTempDbFilePath(){
	String dbTmpPath = "";
	boolean succTmp = false;
	try {
	    // Prefix and suffix are fixed, so every save's database file is told apart only by the
	    // random middle part that createTempFile inserts.
	    File dbTmpFile = File.createTempFile("c1234c10", ".db");
	    dbTmpPath = dbTmpFile.getAbsolutePath();
	    succTmp = true;
	} catch (IOException e) {
	    succTmp = false;
	    
	    // The first failure is reported as a crash message but is not shown to the user; the
	    // fallback below is tried at once.
	    Globals.coreWorker.sendCrashMessage("Error in create tmp db file\n\nTrying second type");
	}
	
	if(!succTmp){
	    try {
		//uses user home directory
		String lpath = System.getProperty("user.home") + "/.dentherm";
		// The fallback directory comes from the LOCAL_PATH preference, with the user's home plus
		// "/.dentherm" as the default. createTempFile does not create this directory: if it is
		// missing or not writable, the IOException below leaves the result empty.
		String base_dir = Globals.pref.getStringPreference("LOCAL_PATH", lpath);
		File dir = new File(base_dir);
		
		File dbTmpFile = File.createTempFile("c1234c10", ".db", dir);
		// The fallback file is removed when the JVM exits normally, so its contents only need to
		// last until the archive has been written.
		dbTmpFile.deleteOnExit();
		dbTmpPath = dbTmpFile.getAbsolutePath();
	    } catch (IOException e) {
		Globals.coreWorker.sendCrashMessage("Error in create second tmp db file");
	    }
	}
	
	// Either an absolute path or "", never null.
	return dbTmpPath;
    }
    
    /**
     * Performs the save. Order matters: demo check, filename update, rotation of the old file to
     * .dtbk, creation of the target, a temporary database path, then setUpData to fill the
     * database and build the XML, then the zip write, then the follow-up steps for normal saves.
     * Most failures after the rotation are rethrown as EUserException with the target path
     * appended.
     */
    public void saveProject() throws EUserException{
	
	// Demo mode (no valid licence): nothing is written
	if(!Globals.coreWorker.maySave())
	    throw new EUserException("Está a trabalhar em modo de demonstração: não pode gravar alterações aos projectos.");
	
	// Only normal saves rename the project. A backup keeps pointing at the user's file, and
	// setUpData records that name as real_filename.
	if(!this.mIsBackup) mProject.setFileName(this.mFName);
	
	File file = new File(this.mFName);
	// The earlier file is kept as a .dtbk copy only on normal saves and only when it has content.
	// A zero-byte leftover is simply overwritten, so a previous good .dtbk is not replaced by an
	// empty one.
	if(file.exists() && !this.mIsBackup){
	    if(file.length() > 0){
		String newName = this.mFName;
		// Example: "/p/casa.dtz" becomes "/p/casa.dtbk". A name without the extension, "/p/casa",
		// becomes "/p/casa.dtbk" as well.
		if(newName.endsWith(".dtz")){
		    newName = newName.substring(0, newName.length() - ".dtz".length());
		}
		
		newName += ".dtbk";
		File newDest = new File(newName);
		// The old copy is deleted first because File.renameTo may not succeed when the destination
		// already exists. The result of the rename is not checked.
		if(newDest.exists()) newDest.delete();
		
		file.renameTo(newDest);
	    }
	}
	
	try {
	    // createNewFile returns false when the file already exists (for example after an empty
	    // leftover or a backup run). Either way the target exists afterwards, so the later
	    // exists() check normally passes.
	    file.createNewFile();
	    String res;
	    
	    // This must come before setUpData: createBuildingData writes fuel prices and the profile
	    // loop writes usage profiles into the database through this field.
	    this.mDbTmpPath = createTempDbFilePath();
	    if(this.mDbTmpPath.isEmpty()){
		// An empty path means neither temporary location worked. The exception is caught by the
		// outer handler below and rethrown with the target name appended.
		throw new EUserException("Não foi possível obter a directoria para gravar os ficheiros temporários.\nEstará protegida para escrita ?\nDeve comunicar este erro para support@vendor.example");
	    }
	    
	    // setUpData both fills the temporary database and returns the whole XML document as a
	    // string. It must finish before the database file is copied into the archive as db.db.
	    res = setUpData(this.mDbTmpPath);
	    
	    if (file.exists()) {
		try {
		    FileOutputStream theFile = new FileOutputStream(file);
		    // One 1 KB buffer is reused for all three entries, since each entry is copied to the
		    // end before the next begins.
		    byte[] b = new byte[1024];
		    int count;
		    
		    // The XML text is turned back into UTF-8 bytes, the charset the loader reads it in.
		    InputStream tfile = new ByteArrayInputStream(res.getBytes(StandardCharsets.UTF_8));
		    // Layering from the outside in: zip entries, then a buffer, then an Adler-32 checksum
		    // over the compressed bytes, then the file.
		    CheckedOutputStream csum = new CheckedOutputStream(theFile, new Adler32());
		    ZipOutputStream stream = new ZipOutputStream(new BufferedOutputStream(csum));
		    
		    // The entries are written in a fixed order: the XML, the database, the manifest.
		    stream.putNextEntry(new ZipEntry("project.xml"));
		    // ByteArrayInputStream.read returns -1 at the end and never 0 while bytes remain, so
		    // the loop copies the whole XML.
		    while ((count = tfile.read(b)) > 0) {
			stream.write(b, 0, count);
		    }
		    
		    // The database file is read only after setUpData has returned, so every row written by
		    // the helpers is included.
		    FileInputStream in = new FileInputStream(this.mDbTmpPath);
		    stream.putNextEntry(new ZipEntry("db.db"));
		    while ((count = in.read(b)) > 0) {
			stream.write(b, 0, count);
		    }
		    
		    // The manifest is short text from getManifest, encoded with the platform's default
		    // charset, unlike project.xml.
		    tfile = new ByteArrayInputStream(this.getManifest().getBytes());
		    stream.putNextEntry(new ZipEntry("manifest"));
		    while ((count = tfile.read(b)) > 0) {
			stream.write(b, 0, count);
		    }
		    
		    // Closing the zip stream writes the central directory and flushes through the buffer
		    // and checksum layers into the file. This must happen before file.length() is checked
		    // below, otherwise the length could still be zero or partial.
		    stream.close();
		    tfile.close();
		    in.close();
		    
		    // The follow-ups below only apply to normal saves; a backup leaves the preferences,
		    // the changed flag and the extra copies untouched.
		    if(!this.mIsBackup){
			try {
			    // A failure to remember the last file is reported but does not fail the save,
			    // because the archive is already complete.
			    Globals.pref.setLastFileUsed(this.mFName);
			} catch (EUserException e1) {
			    Globals.coreWorker.sendCrashError(e1, true);
			}
			
			try {
			    // The changed flag is cleared before the extra copy is made, so a failure while
			    // copying still leaves the project marked as saved.
			    Globals.coreWorker.setProjectChanged(false);
			    if(file.length() > 0){
				// An extra copy goes to the project's backup save name when one is set. The old
				// copy is deleted first because Files.copy without a replace option throws when
				// the destination exists.
				if(!this.mProject.getBackupSaveName().isEmpty()){
				    File dest = new File(this.mProject.getBackupSaveName());
				    if(dest.exists())
					dest.delete();
				    Files.copy(file.toPath(), dest.toPath());
				}
				
				// Only a non-empty saved file is passed on for archiving.
				AutoSave.archiveBackup(file);
			    }
			} catch(Exception e) {
			    Globals.coreWorker.sendCrashError(e, true);
			}
		    }
		} catch (FileNotFoundException e) {
		    Globals.coreWorker.sendCrashError(e, true);
		    this.mErrorCode = ERROR;
		}
	    }
	} catch (Exception e) {
	    Globals.coreWorker.sendCrashMessage(this.mMainErrorLog);
	    throw new EUserException(e.getMessage() + "\n" + this.mFName);
	}
	
	// On a successful save the log is sent only when something was recorded, prefixed with "merr
	// log".
	if(!this.mMainErrorLog.isEmpty()){
	    Globals.coreWorker.sendCrashMessage("merr log" + this.mMainErrorLog);
	}
    }
    
    /**
     * Appends a child element aName holding aData as text. Null becomes NULL_STR_VALUE. Line
     * breaks are turned into markup-like markers so they survive XML whitespace handling.
     * Characters that XML cannot hold are stripped, and text that XOM still rejects is replaced by
     * an empty element.
     */
    private void addSubElement(Element aParent, String aName, String aData){
	if(aData == null)
	    aData = NULL_STR_VALUE;
	
	Element item = new Element(aName);
	
	// CR is replaced before LF, so a Windows line end keeps both markers in order: "a\r\nb"
	// becomes "a</#cr></#br>b".
	aData = aData.replace("\r", "</#cr>");
	aData = aData.replace("\n", "</#br>");
	
	// Stripping runs after the replacements, and the markers are plain ASCII, so they are not
	// affected by it.
	aData = XMLTools.stripNonValidXMLCharacters(aData);
	try {
	    item.appendChild(aData);
	} catch (Exception e) {
	    Globals.coreWorker.sendCrashMessage("Error addSubElement()\n\n" + aData + " \n\n IN \n\n" + aParent.getLocalName());
	    this.addErrorMessage("Error addSubElement()\n" + aData + " \n IN \n" + aParent.getLocalName());
	    item.appendChild("");
	}
	
	// The element is appended whether or not its text was accepted, so a child with this name is
	// present in the output either way.
	aParent.appendChild(item);
    }
    
    private void addSubElement(Element aParent, String aName, int aData){
	// The number is written in decimal, for example 42 becomes "42" and -1 becomes "-1".
	this.addSubElement(aParent, aName, Integer.toString(aData));
    }
    
    private void addSubElement(Element aParent, String aName, double aData){
	// Double.toString is used, so large or small values switch to exponent form: 12345678.0
	// becomes "1.2345678E7", 0.5 stays "0.5", and NaN is written as "NaN".
	this.addSubElement(aParent, aName, Double.toString(aData));
    }
    
    /**
     * Dates are written as yyyy-MM-dd, for example "2020-03-07". A new formatter is made per call.
     * If formatting throws, as it does for a null date, the failure is reported and logged and no
     * element is added at all, unlike a null string, which still produces a NULL_STR_VALUE
     * element.
     */
    private void addSubElement(Element aParent, String aName, Date aData){
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	try{
	    this.addSubElement(aParent, aName, sdf.format(aData));
	} catch(Exception e){
	    Globals.coreWorker.sendCrashError(e, true);
	    this.addErrorMessage("addSubElement(Element parent, String name, Date data) name->" + aName + " parent->" + aParent.getLocalName() + "\n" + e.toString());
	}
    }
    
    /**
     * Booleans are stored as single letters: true becomes "T", false becomes "F".
     */
    private void addSubElement(Element aParent, String aName, boolean aData){
	String str = "F";
	if(aData) str = "T";
	
	this.addSubElement(aParent, aName, str);
    }
    
    /**
     * Builds the project.xml text and fills the temporary database at aDbTmpFilename. The building
     * data comes first, then one fraction element per unit, then the database writes for frame
     * materials, the database version, window solution items, surrounding materials and solutions,
     * shadings and usage profiles, and finally serialization. Each database write has its own try
     * block, so one failure is logged and the rest continue.
     */
    private String setUpData(String aDbTmpFilename){
	ByteArrayOutputStream os = new ByteArrayOutputStream();
	Element root = new Element("dentherm_project");
	Element item = new Element("file_version");
	// The file format version is written as the text "5.1". getManifest writes the same number, so
	// the two should change together.
	item.appendChild(Double.toString(5.1));
	root.appendChild(item);
	
	if(this.mIsBackup){
	    // A backup records the project's own filename, which setParams did not replace in backup
	    // mode.
	    this.addSubElement(root, "real_filename", this.mProject.getFileName());
	}
	
	Element build_node;
	
	// createBuildingData must run before the window solution loop below: it renumbers window
	// solution item ids to "ID_n" and writes those ids into the XML, and the database rows written
	// later then carry the same ids.
	build_node = new Element("building_data");
	this.createBuildingData(build_node);
	root.appendChild(build_node);
	
	Element fraction_node;
	List<Unit> units = this.mProject.getUnitLst(true);
	// Null entries in the unit list are logged and skipped, so the file can hold fewer fraction
	// elements than the list has entries.
	for(Unit unit : units){
	    if(unit != null){
		fraction_node = new Element("fraction");
		this.createUnitData(fraction_node, unit);
		root.appendChild(fraction_node);
	    } else {
		this.addErrorMessage("fraction is null in setUpData(String dnTmpFilename)");
	    }
	}
	
	ProjectSolutions psols = this.mProject.getSolutions();
	// Without solutions, every database block guarded by psols is skipped. Shadings and usage
	// profiles are still written.
	if(psols == null) this.addErrorMessage("this.project.getSolutions() is null in setUpData(String dnTmpFilename)");
	if(psols != null){
	    List<FrameMaterial> framem_lst = psols.getFrameMaterialSolutions();
	    // Each frame material is written in its own call, so one bad material is logged and the
	    // others are still stored.
	    for(FrameMaterial framem : framem_lst){
		try {
		    WindowsDBase.addFrameMaterialToDB(framem, aDbTmpFilename, false);
		} catch (EUserException e) {
		    Globals.coreWorker.sendCrashError(e, true);
		    this.addErrorMessage("error in WindowsDBase.addFrameMaterialToDB(framem, dnTmpFilename, false); \n" + e.toString());
		}
	    }
	}
	
	try {
	    // Stores version 1 in the temporary database; a failure is logged and the save goes on.
	    BaseDBase.setDatabaseVersion(1, aDbTmpFilename);
	} catch (EUserException e) {
	    Globals.coreWorker.sendCrashError(e, true);
	    this.addErrorMessage("error in WindowsDBase.setDatabaseVersion(version, dnTmpFilename); \n" + e.toString());
	}
	
	if(psols != null){
	    List<WindowSolution> window__sols = psols.getWindowSolutions();
	    // Flattens the non-null solution items of every window solution into one list, in the same
	    // order createBuildingData numbered them, so the database rows match the ids in the XML.
	    List<WindowSolutionItem> wins_lst = new ArrayList<WindowSolutionItem>();
	    for(WindowSolution sol : window__sols){
		List<WindowSolution.WindowSolutionElement> winElms = sol.getWindowElements();
		for(WindowSolution.WindowSolutionElement winsolElm : winElms){
		    if(winsolElm.solution != null)
			wins_lst.add(winsolElm.solution);
		}
	    }
	    
	    for(WindowSolutionItem wsol : wins_lst){
		try {
		    WindowsDBase.addWindowSolutionToDB(wsol, aDbTmpFilename);
		} catch (EUserException e) {
		    Globals.coreWorker.sendCrashError(e, true);
		    this.addErrorMessage("error in WindowsDBase.addWindowSolutionToDB(wsol, dnTmpFilename); \n" + e.toString());
		}
	    }
	}
	
	if(psols != null){
	    List<SurroundingMaterial> mat_lst = psols.getSurroundingMaterials();
	    try {
		// The whole material list goes in one call, so a failure is logged once and may leave none
		// or only some of the materials stored.
		SurroundingsDBase.addMaterialLstToDB(mat_lst, aDbTmpFilename);
	    } catch (EUserException e) {
		Globals.coreWorker.sendCrashError(e, true);
		this.addErrorMessage("error in SurroundingsDBase.addMaterialLstToDB(mat_lst, dnTmpFilename); \n" + e.toString());
	    }
	}
	
	if(psols != null){
	    List<SurroundingSolution> sol_lst = psols.getSurroundingSolutions();
	    try {
		SurroundingsDBase.addSurroundingSolutionLstToDB(sol_lst, aDbTmpFilename);
	    } catch (EUserException e) {
		Globals.coreWorker.sendCrashError(e, true);
		this.addErrorMessage("error in SurroundingsDBase.addSurroundingSolutionLstToDB(sol_lst, dnTmpFilename); \n" + e.toString());
	    }
	}
	
	// Shadings come from the project itself rather than from psols, so they are written even when
	// the project has no solutions object.
	List<Shading> shadings_lst = this.mProject.getShadingSolutions();
	try{
	    WindowsDBase.addShadingLstToDB(shadings_lst, aDbTmpFilename);
	} catch (EUserException e) {
	    Globals.coreWorker.sendCrashError(e, true);
	    this.addErrorMessage("error in WindowsDBase.addShadingLstToDB(shadings_lst, dnTmpFilename); \n" + e.toString());
	}
	
	//add recs profiles
	units = this.mProject.getUnitLst(true);
	for (Unit frac : units) {
	    if (frac != null) {
		if(frac.getRecsData() != null){
		    for (UsageProfile profile : frac.getRecsData().mUsageProfiles) {
			try {
			    // This uses the field mDbTmpPath, which holds the same path as aDbTmpFilename
			    // because saveProject assigns the field before calling this method.
			    ProfileDBase.addProfileToDB(profile, frac.getName(), this.mDbTmpPath);
			} catch (EUserException e) {
			    Globals.coreWorker.sendCrashError(e, true);
			    this.addErrorMessage("error in ProfileDBase.addProfileToDB(profile, fraction.getName(), this.dbTmpPath); \n" + e.toString());
			}
		    }
		}
	    } else {
		this.addErrorMessage("farction is null in fractions = this.project.getFractionLst(true) \n saving profiles of recsData");
	    }
	}
	
	// The tree is complete once the building and fraction elements are appended. Wrapping it in a
	// Document is only needed for serialization.
	Document doc = new Document(root);
	
	try {
	    // Serializer on an OutputStream writes UTF-8 by default. The indent of 4 spaces is
	    // cosmetic; text values are not affected because their line breaks were already turned
	    // into markers.
	    Serializer serializer = new Serializer(os);
	    serializer.setIndent(4);
	    serializer.write(doc);
	} catch (IOException e) {
	    Globals.coreWorker.sendCrashError(e, true);
	    this.addErrorMessage("Error in Serializer serializer = new Serializer(os);\n" + e.toString());
	}
	
	// Decoded with UTF-8 to match the serializer's output. saveProject encodes it back to UTF-8
	// for the archive.
	return os.toString(StandardCharsets.UTF_8);
    }
    
    /**
     * Writes one fraction (unit) under aNode. The child order is fixed by the order of calls here.
     * Nested lists (unheated places, windows, surroundings, measures, technical systems, thermal
     * bridges) become repeated child elements, and null entries are logged and skipped. A null
     * enum value is replaced by a fixed default, and the problem is logged.
     */
    private void createUnitData(Element aNode, Unit aUnit){
	this.addSubElement(aNode, "name", aUnit.getName());
	this.addSubElement(aNode, "fraction_id", aUnit.getUnitId());
	this.addSubElement(aNode, "number_rooms", aUnit.getNumberRooms());
	this.addSubElement(aNode, "number_rooms_hot_water", aUnit.getNumberRoomsHw());
	this.addSubElement(aNode, "description", aUnit.getDescription());
	this.addSubElement(aNode, "solutions_resume", aUnit.getSolutionsResume());
	this.addSubElement(aNode, "notes", aUnit.getNotes());
	this.addSubElement(aNode, "conclusion", aUnit.getConclusion());
	this.addSubElement(aNode, "commercial_designation", aUnit.commercialDesignation());
	this.addSubElement(aNode, "certificate_all_building", aUnit.certificateAllBuildingValue());
	this.addSubElement(aNode, "building_situation", aUnit.buildingSituation().toValue());
	this.addSubElement(aNode, "id_dpce", aUnit.mDpceID);
	this.addSubElement(aNode, "electric_car_charger_type", aUnit.mElectricCarChargerType.toValue());
	// Example: with two improvement measures and automatic changes disallowed, "F" is written;
	// with an empty list, "T" is written whatever the flag says.
	boolean can_change = true;
	if(aUnit.mImprovementMeasureLst.size() > 0 && !aUnit.m_mayAutoChangeImprovements)
	    can_change = false;
	this.addSubElement(aNode, "can_change_improvements", can_change);
	this.addSubElement(aNode, "occupied_by_public_entity", aUnit.mUnitOccupiedByPublicEntity);
	
	List<NHPlace> not_heated_places = aUnit.getNotHeatedPlaceLst();
	for(NHPlace place : not_heated_places){
	    if(place != null){
		Element elm = new Element("not_heated_place");
		this.createXmlFrom_NHPlace(place, elm);
		aNode.appendChild(elm);
	    } else {
		this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> BaseNHPlace is null");
	    }
	}
	
	List<Window> window_lst = aUnit.getWindows();
	for(Window window : window_lst){
	    if(window != null){
		Element elm = new Element("window");
		this.createXmlFrom_Window(window, elm);
		aNode.appendChild(elm);
	    } else {
		this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> BaseWindow is null");
	    }
	}
	
	// Default used when the unit type is null. The same pattern of a default, a null check and a
	// log entry repeats for most enum-valued fields in this class.
	int ctype = UnitTypeEn.EHSC.toValue();
	if(aUnit.getUnitType() != null){
	    ctype = aUnit.getUnitType().toValue();
	} else {
	    this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> fraction.getFractionType() is null");
	}
	// The unit type is stored under the name building_type. Element names here do not always match
	// the getter names, so any rename has to keep the stored names.
	this.addSubElement(aNode, "building_type", ctype);
	
	this.addSubElement(aNode, "building_usage", aUnit.getUnitUsage());
	this.addSubElement(aNode, "internal_gain", aUnit.getInternalGain());
	this.addSubElement(aNode, "number_floors", aUnit.getNumberFloors());
	this.addSubElement(aNode, "number_bodies", aUnit.getNumberBodies());
	
	// The inertia element is appended only when inertia exists, so a fraction can lack it
	// entirely. Only the log records that.
	Element elm = new Element("inertia");
	if(aUnit.getInertia() != null){
	    this.createXmlFrom_Inertia(aUnit.getInertia(), elm);
	    aNode.appendChild(elm);
	} else {
	    this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> fraction.getInertia() is null");
	}
	
	// Orientation is stored by its toString text, not by a numeric code like most enums here. A
	// missing value falls back to north.
	String por = OrientationEn.N.toString();
	if(aUnit.getPrincipalOrientation() != null){
	    por = aUnit.getPrincipalOrientation().toString();
	} else {
	    this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> fraction.getPrincipalOrientation() is null");
	}
	this.addSubElement(aNode, "principal_orientation", por);
	
	elm = new Element("ventilation");
	if(aUnit.getVentilation() != null){
	    this.createXmlFrom_Ventilation(aUnit.getVentilation(), elm);
	    aNode.appendChild(elm);
	} else {
	    this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> fraction.getVentilation() is null");
	}
	
	// The two flag arguments are passed exactly as shown; the volume written is whatever the unit
	// computes for them.
	this.addSubElement(aNode, "hot_water_necc", aUnit.getDailyHotWaterVolumeNecc(true, false));
	this.addSubElement(aNode, "is_hot_water_vol_by_person", aUnit.isHotWaterNeccByPeople());
	this.addSubElement(aNode, "hot_water_volume_justification", aUnit.getHotWaterVolumeJustification());
	this.addSubElement(aNode, "number_days_open", aUnit.getNumberDaysOpen());
	
	elm = new Element("fraction_size");
	if(aUnit.getUnitSize() != null){
	    this.createXmlFrom_FractionSize(aUnit.getUnitSize(), elm);
	    aNode.appendChild(elm);
	} else {
	    this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> fraction.getFractionSize() is null");
	}
	
	List<Surrounding> surrounding_lst = aUnit.getSurroundingLst();
	for(Surrounding surrounding : surrounding_lst){
	    if(surrounding != null){
		elm = new Element("surrounding");
		this.createXmlFrom_Surrounding(surrounding, elm);
		aNode.appendChild(elm);
	    } else {
		this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> surrounding is null");
	    }
	}
	
	this.addSubElement(aNode, "hws_notes", aUnit.getHotWaterSystemNotes());
	this.addSubElement(aNode, "ac_notes", aUnit.getAcNotes());
	
	// "NONE" marks a missing or empty image path; otherwise the path is stored relative to the
	// archive's folder, or with the "$NR$" prefix when it cannot be made relative.
	String str = "NONE";
	if(aUnit.getImagePath() != null && !aUnit.getImagePath().isEmpty())
	    str = this.convertPathToRelative(aUnit.getImagePath());
	this.addSubElement(aNode, "image_path", str);
	
	this.addSubElement(aNode, "is_fraction", aUnit.isUnit());
	this.addSubElement(aNode, "is_improvement_measure", aUnit.isImprovementMeasure());
	this.addSubElement(aNode, "improvement_associated_with_id", aUnit.getImprovementAssociatedToFId());
	
	ctype = ImprovementMeasureJustificationEn.J1.toValue();
	if(aUnit.getNonExistingMeasureJustification() != null){
	    ctype = aUnit.getNonExistingMeasureJustification().toValue();
	} else {
	    this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> fraction.getNotExistingMeasureJustf() is null");
	}
	this.addSubElement(aNode, "not_existing_measure_justf", ctype);
	
	List<ImprovementMeasure> imp_measure_lst = aUnit.getImprovementMeasureLst();
	if (imp_measure_lst != null) {
	    for (ImprovementMeasure imp_measure : imp_measure_lst) {
		if (imp_measure != null) {
		    elm = new Element("improvement_measure");
		    this.createXmlFrom_ImprovementMeasure(imp_measure, elm);
		    aNode.appendChild(elm);
		} else {
		    this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> improvement_measure is null");
		}
	    }
	}
	
	this.addSubElement(aNode, "general_improvement_notes", aUnit.getGeneralImprovementNotes());
	this.addSubElement(aNode, "latitud", aUnit.getLatitude());
	this.addSubElement(aNode, "longitud", aUnit.getLongitude());
	this.addSubElement(aNode, "police_number", aUnit.getPoliceNumber());
	this.addSubElement(aNode, "door_number", aUnit.getDoorNumber());
	this.addSubElement(aNode, "maintenance_cost", aUnit.getCurrentAnnualMaintenance());
	
	this.addSubElement(aNode, "windows_allow_nocturne_cooling", aUnit.mWindowsAllowNocturneCooling);
		
	// The user_vars container is appended even when empty, so it is present in every fraction.
	elm = new Element("user_vars");
	for(PreferencesKey pkey : aUnit.getUserVars()){
	    if(pkey != null){
		this.createXml_FromPreferenceKey(elm, pkey);
	    } else {
		this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> pkey is null");
	    }
	}
	aNode.appendChild(elm);
	
	// -1 marks that the body has the same height as the building; only otherwise is the body's own
	// floor count stored.
	int nfloors_body = -1;
	if(!aUnit.isBodyHeightEqualsBuilding())
	    nfloors_body = aUnit.getNumberFloorsBody();
	this.addSubElement(aNode, "number_floors_body", nfloors_body);
	
	ctype = UnitSituationEn.GROUND_FLOOR.toValue();
	if(aUnit.getUnitSituation() != null){
	    ctype = aUnit.getUnitSituation().toValue();
	} else {
	    this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> frac.getFractionSituation() is null");
	}
	this.addSubElement(aNode, "fraction_situation", ctype);
	this.addSubElement(aNode, "solar_notes", aUnit.getSolarSystemNotes());
	this.addSubElement(aNode, "electricity_notes", aUnit.getElectricityProductionNotes());
	
	for (TechnicalSystem tsys : aUnit.getTechnicalSystemLst()) {
	    if (tsys != null) {
		elm = new Element("technic_system");
		this.createXmlFrom_TechnicSystem(tsys, elm);
		aNode.appendChild(elm);
	    } else {
		this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> tsys is null");
	    }
	}
	
	this.addSubElement(aNode, "hidric_certification", aUnit.isHydricCertification());
	this.addSubElement(aNode, "insulation_rt_025", aUnit.isHwInsulationRt025());
	this.addSubElement(aNode, "has_gas_supply", aUnit.hasGasSupply());
	this.addSubElement(aNode, "are_all_spaces_principal", aUnit.isAreAllSpacesPrincipal());
	int gt = 1;
	if(aUnit.getGasType() != null){
	    gt = aUnit.getGasType().toValue();
	} else {
	    this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> frac.getGasType() is null");
	}
	this.addSubElement(aNode, "gas_type", gt);
	this.addSubElement(aNode, "mayAutoChangeImprovements", aUnit.m_mayAutoChangeImprovements);
	this.addSubElement(aNode, "isPossibleToChangeImprovements", aUnit.mIsPossibleToChangeImprovements);
	this.addSubElement(aNode, "isGlobalResultsMeasureAutomatic", aUnit.mIsGlobalResultsMeasureAutomatic);
	
	List<LinearThermalBridge> ltbridgeLst = aUnit.getTLBridgeLst();
	for(LinearThermalBridge ltbridge : ltbridgeLst){
	    if(ltbridge != null){
		elm = new Element("lt_bridge");
		this.createXmlFrom_ThermalBridge(ltbridge, elm);
		aNode.appendChild(elm);
	    } else {
		this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> ltbridge is null");
	    }
	}
	
	ctype = UnitUsageTypeEn.FH_WITH_FRACTIONS_1.toValue();
	if(aUnit.getUnitUsageType() != null){
	    ctype = aUnit.getUnitUsageType().toValue();
	} else {
	    this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> frac.getFractionUsageType() is null");
	}
	this.addSubElement(aNode, "fraction_usage_type", ctype);
	this.addSubElement(aNode, "is_audit", aUnit.isAudit());
	this.addSubElement(aNode, "is_all_window_glass_number_fixed", aUnit.isAllWindowGlassNumberFixed());
	this.addSubElement(aNode, "all_window_glass_number", aUnit.getAllWindowGlassNumber());
	this.addSubElement(aNode, "window_shading_summer_equal_winter", aUnit.mWindowShadingSummerEqualWinter);
	this.addSubElement(aNode, "surrounding_shading_summer_equal_winter", aUnit.mSurroundingShadingSummerEqualWinter);
	this.addSubElement(aNode, "simplified_window_shading", aUnit.mSimplifiedWindowShading);
	this.addSubElement(aNode, "simplified_surrounding_shading", aUnit.mSimplifiedSurroundingShading);
	this.addSubElement(aNode, "has_nocturne_occupation", aUnit.hasNocturneOccupation());
	
	// recs_data appears only when the unit has such data. Its usage profiles themselves go to the
	// database in setUpData, not into this element.
	if (aUnit.getRecsData() != null) {
	    elm = new Element("recs_data");
	    
	    UnitRecsData frecs = aUnit.getRecsData();
	    this.addSubElement(elm, "specific_poluent_em", frecs.mSpecificPollutantEm);
	    ctype = ActivityTypeEn.MODERATE.toValue();
	    if(frecs.mActivityType != null){
		ctype = frecs.mActivityType.toValue();
	    } else {
		this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> frecs.activityType is null");
	    }
	    this.addSubElement(elm, "activity_type", ctype);
	    this.addSubElement(elm, "prof_comp_lighting_profile_name", frecs.mCompLightingProfileName);
	    this.addSubElement(elm, "prof_spot_cz_lighting_hours", frecs.mSpotCZLightingHours);
	    this.addSubElement(elm, "prof_external_lighting_hours", frecs.mExternalLightingHours);
	    this.addSubElement(elm, "prof_comp_lighting_hours", frecs.mCompLightingHours);
	    
	    this.addSubElement(elm, "prof_heating_profile_name", frecs.mHeatingProfileName);
	    this.addSubElement(elm, "prof_cooling_profile_name", frecs.mCoolingProfileName);
	    
	    this.addSubElement(elm, "consider_climatization_with_occupation", frecs.considerAirConditioningWithOccupation());
	    this.addSubElement(elm, "prof_spot_tz_lighting_profile_name", frecs.mSpotTZLightingProfileName);
	    this.addSubElement(elm, "prof_spot_cz_lighting_profile_name", frecs.mSpotCZLightingProfileName);
	    this.addSubElement(elm, "prof_external_lighting_profile_name", frecs.mExternalLightingProfileName);
	    this.addSubElement(elm, "spot_tz_lighting", frecs.mSpotTZLighting);
	    this.addSubElement(elm, "spot_tz_lighting_heat_red", frecs.mSpotTZLightingHeatRed);
	    this.addSubElement(elm, "spot_cz_lighting", frecs.mSpotCZLighting);
	    this.addSubElement(elm, "external_lighting", frecs.mExternalLighting);
	    this.addSubElement(elm, "hot_water_consumption", frecs.mHotWaterConsumption);
	    this.addSubElement(elm, "hot_water_temp", frecs.mHotWaterTemp);
	    this.addSubElement(elm, "ref_ventilation_data_auto", frecs.mRefVentilationDataAuto);
	    this.addSubElement(elm, "heating_set_point", frecs.mHeatingSetPoint);
	    this.addSubElement(elm, "cooling_set_point", frecs.mCoolingSetPoint);
	    this.addSubElement(elm, "auto_ventilation_equipment", frecs.mAutoVentilationEquipment);
	    this.addSubElement(elm, "hot_water_only_with_occupation", frecs.mHotWaterOnlyWithOccupation);
	    
	    // The equipments container is appended inside recs_data even when the list is empty.
	    Element elmquiplst = new Element("equipments");
	    for(Equipment equip : aUnit.getRecsData().mEquipmentLst){
		if(equip != null){
		    Element elmquip = new Element("equipment");
		    // An equipment with a null type is written with the DEFAULT type and logged, instead
		    // of being skipped.
		    ctype = EquipmentTypeEn.DEFAULT.toValue();
		    if(equip.equipType != null){
			ctype = equip.equipType.toValue();
		    } else {
			this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> equip.equipType is null");
		    }
		    this.addSubElement(elmquip, "equip_type", ctype);
		    this.addSubElement(elmquip, "name", equip.name);
		    this.addSubElement(elmquip, "nparts", equip.nparts);
		    this.addSubElement(elmquip, "absorbed_power", equip.absorbedPower);
		    this.addSubElement(elmquip, "standby_absorbed_power", equip.standbyAbsorbedPower);
		    this.addSubElement(elmquip, "_ID_", equip.m_objectNumberId);
		    this.addSubElement(elmquip, "in_thermal_zone", equip.inThermalZone);
		    this.addSubElement(elmquip, "power_reduction", equip.powerReduction);
		    this.addSubElement(elmquip, "usage_profile", equip.usageProfile);
		    // The fuel id is read without a null check, so an equipment without a fuel throws here
		    // and the outer handler in saveProject aborts the save.
		    this.addSubElement(elmquip, "fuel_id", equip.fuel.id);
		    this.addSubElement(elmquip, "usage_profile_hours", equip.usageProfileHours);
		    this.addSubElement(elmquip, "by_density", equip.byDensity);

		    // This field is written as NULL_STR_VALUE for every equipment, whatever the equipment
		    // holds.
		    str = NULL_STR_VALUE;
		    this.addSubElement(elmquip, "techic_System", str);

		    elmquiplst.appendChild(elmquip);
		} else {
		    this.addErrorMessage("createFractionData(Element node, BaseFraction fraction) -> equip is null");
		}
	    }
	    elm.appendChild(elmquiplst);
	    
	    aNode.appendChild(elm);
	}
	
	this.addSubElement(aNode, "aggravateAllWallsUForLTB", aUnit.mAggravateAllWallsUForLTB);
	this.addSubElement(aNode, "has_pool_heating", aUnit.getHasPoolHeating());
	this.addSubElement(aNode, "pool_water_consumption", aUnit.getPoolWaterConsumption());
	this.addSubElement(aNode, "pool_water_temp", aUnit.getPoolWaterTemp());
	this.addSubElement(aNode, "pool_water_rec", aUnit.getPoolWaterRec());
	this.addSubElement(aNode, "pool_water_rec_temp", aUnit.getPoolWaterRecTemp());
	this.addSubElement(aNode, "pool_number_days_open", aUnit.getPoolNumberDaysOpen());
	this.addSubElement(aNode, "pool_days_open_by_occupation_profile", aUnit.getPoolDaysOpenByOccupationProfile());
	this.addSubElement(aNode, "has_pool_heating", aUnit.getHasPoolHeating());
	
	// Last child of a fraction; the pool fields just before it come straight from the unit getters
	// without defaults.
	this.addSubElement(aNode, "potential_auto_calculation", aUnit.mPotentialAutoCalculation);
    }
    
    /**
     * Writes a technical system with its general data, then one technic_system_int child per
     * sub-system through createXmlFrom_TechnicSystemInt. Install and maintenance dates use the
     * Date overload, or "NONE" when null.
     */
    private void createXmlFrom_TechnicSystem(TechnicalSystem aTsys, Element aNode){
	this.addSubElement(aNode, "_ID_", aTsys.getObjectNumberId());
	this.addSubElement(aNode, "system_type", aTsys.getSystemType());
	this.addSubElement(aNode, "name", aTsys.getName());
	this.addSubElement(aNode, "str", aTsys.getDescription());
	this.addSubElement(aNode, "nequal_parts", aTsys.getNumberEqualParts());
	// Default fuel id 1 when no fuel is set; the missing fuel is logged.
	int ctype = 1;
	if(aTsys.getFuel() != null){
	    ctype = aTsys.getFuel().id;
	} else {
	    this.addErrorMessage("createXmlFrom_TechnicSystem(TechnicSystem tsys, Element node) -> tsys.getFuel() is null");
	}
	this.addSubElement(aNode, "fuel_id", ctype);
	this.addSubElement(aNode, "fpu", aTsys.getFpu());
	this.addSubElement(aNode, "fco2", aTsys.getFco2());
	this.addSubElement(aNode, "brand", aTsys.getBrand());
	this.addSubElement(aNode, "model", aTsys.getModel());
	this.addSubElement(aNode, "range", aTsys.getRange());
	this.addSubElement(aNode, "places", aTsys.getPlaces());
	String str = "NONE";
	// Only null is caught here. An empty photo path with an absolute target goes through
	// convertPathToRelative and is stored as "$NR$".
	if(aTsys.getPhotoPath() != null) 
	    str = this.convertPathToRelative(aTsys.getPhotoPath());
	this.addSubElement(aNode, "photo_path", str);
	
	str = "NONE";
	// When the date is non-null it is written as yyyy-MM-dd; the getter is called a second time
	// for the value.
	if(aTsys.getInstallDate(false) != null)
	    this.addSubElement(aNode, "install_date", aTsys.getInstallDate(false));
	else this.addSubElement(aNode, "install_date", str);
	
	this.addSubElement(aNode, "new_instalation", aTsys.isNew());
	this.addSubElement(aNode, "install_company", aTsys.getInstallCompany());
	this.addSubElement(aNode, "install_phone", aTsys.getInstallPhone());
	this.addSubElement(aNode, "install_email", aTsys.getInstallEmail());
	this.addSubElement(aNode, "maintenance_registry", aTsys.isMaintenanceRegistry());
	
	str = "NONE";
	if(aTsys.getMaintenanceDate() != null)
	    this.addSubElement(aNode, "maintenance_date", aTsys.getMaintenanceDate());
	else this.addSubElement(aNode, "maintenance_date", str);
	
	this.addSubElement(aNode, "apply_simplification_rules", aTsys.isApplySimplificationRules());
	
	List<TechnicalSystemInt> systemLst = aTsys.getSystemLst();
	// Sub-systems are written in list order; null entries are logged and skipped.
	for(TechnicalSystemInt tsysi : systemLst){
	    if(tsysi != null){
		Element elm = new Element("technic_system_int");
		this.createXmlFrom_TechnicSystemInt(tsysi, elm);
		aNode.appendChild(elm);
	    } else {
		this.addErrorMessage("createXmlFrom_TechnicSystem(TechnicSystem tsys, Element node) -> tsysi is null");
	    }
	}	
    }
    
    /**
     * Chooses the fields to write from the sub-system's type and casts to the matching class: hot
     * water; heating or cooling; solar; electricity; pool heating. A type outside these leaves the
     * element empty. If the object's class does not match its reported type, the cast throws, and
     * the save fails through saveProject's handler.
     */
    private void createXmlFrom_TechnicSystemInt(TechnicalSystemInt aTsysi, Element aNode){
	if(aTsysi.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER){
	    CHotWaterTSystem tsys = (CHotWaterTSystem) aTsysi;
	    this.addSubElement(aNode, "power_output", tsys.getPowerOutput());
	    this.addSubElement(aNode, "tank_volume", tsys.getTankVolume());
	    this.addSubElement(aNode, "has_tank", tsys.hasTank());
	    this.addSubElement(aNode, "is_supply_percent", tsys.isSupplyPercent());
	    this.addSubElement(aNode, "is_default_yield", tsys.isDefaultYield());
	    // The false arguments are passed through unchanged to the getters for percent and energy.
	    this.addSubElement(aNode, "percent", tsys.getPercent(false));
	    this.addSubElement(aNode, "energy", tsys.getEnergy(false));
	    this.addSubElement(aNode, "efficiency", tsys.getEfficiency());
	    
	    this.addSubElement(aNode, "pipe_insulation", tsys.getPipeInsulation());
	    this.addSubElement(aNode, "pipe_insulation_from_fraction", tsys.isPipeInsulationFromFraction());
	    
	    int ctype = TechnicalSystemTypeEn.eHOT_WATER.toValue();
	    if(tsys.getSystemType() != null){
		ctype = tsys.getSystemType().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> tsys.getSystemType() is null");
	    }
	    // stype repeats the system type inside the element; it falls back to hot water when the
	    // type is null.
	    this.addSubElement(aNode, "stype", ctype);
	    this.addSubElement(aNode, "qprsol", tsys.getQprsol());
	    ctype = SimpleHWSUsageProfileEn.ALL_YEAR.toValue();
	    if(tsys.getSimpleProfile() != null){
		ctype = tsys.getSimpleProfile().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> tsys.getSimpleProfile() is null");
	    }
	    this.addSubElement(aNode, "simple_profile", ctype);
	    this.addSubElement(aNode, "is_efficiency_by_qpr", tsys.isEfficiencyByQpr());
	    
	    // The heat pump profile is written without a null check, so a missing profile throws and
	    // stops the save.
	    this.addSubElement(aNode, "hp_profile", tsys.getHeatPumpErenQusableProfile().toValue());
	    this.addSubElement(aNode, "hp_use_in_calc", tsys.getUseHeatPumpEren());
	    
	    
	} else if(aTsysi.getSystemType() == TechnicalSystemTypeEn.eHEATING 
		|| aTsysi.getSystemType() == TechnicalSystemTypeEn.eCOOLING){
	    
	    // One branch serves both heating and cooling, since both use the same air-conditioning
	    // class; which one applies is in stype and the makes_heating and makes_cooling flags.
	    AirConditioningTSystem tsys = (AirConditioningTSystem) aTsysi;
	    int ctype = TechnicalSystemTypeEn.eHEATING.toValue();
	    if(tsys.getSystemType() != null){
		ctype = tsys.getSystemType().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> tsys.getSystemType() is null");
	    }
	    this.addSubElement(aNode, "stype", ctype);
	    this.addSubElement(aNode, "heating_power_output", tsys.getHeatingPowerOutput());
	    this.addSubElement(aNode, "cooling_power_output", tsys.getCoolingPowerOutput());
	    this.addSubElement(aNode, "heating_efficiency", tsys.getHeatingEfficiency());
	    this.addSubElement(aNode, "cooling_efficiency", tsys.getCoolingEfficiency());
	    
	    ctype = AirConditioningSubTypeEn.BOTH.toValue();
	    if(tsys.getHcSystemSubType() != null){
		ctype = tsys.getHcSystemSubType().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> tsys.getHcSystemSubType() is null");
	    }
	    this.addSubElement(aNode, "hc_system_sub_type", ctype);
	    
	    this.addSubElement(aNode, "heating_percentage", tsys.getHeatingPercentage());
	    this.addSubElement(aNode, "cooling_percentage", tsys.getCoolingPercentage());
	    this.addSubElement(aNode, "is_all_area_of_influence", tsys.isAllAreaOfInfluence());
	    this.addSubElement(aNode, "is_default_yield", tsys.isDefaultYield());
	    this.addSubElement(aNode, "influence_area", tsys.getInfluenceArea());
	    
	    // Formula fields fall back to "NONE" when null, instead of NULL_STR_VALUE.
	    String strform = "NONE";
	    if(tsys.getInfluenceAreaFormula() != null) strform = tsys.getInfluenceAreaFormula();
	    this.addSubElement(aNode, "influence_area_formula", strform);
	    
	    // Each influence space name becomes its own repeated influence_space element; null names
	    // are logged and skipped.
	    for(String str : tsys.getInfluenceSpaces()){
		if(str != null)
		    this.addSubElement(aNode, "influence_space", str);
		else this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> str is null");
	    }
	    
	    strform = "NONE";
	    if(tsys.getCoolingPercentageFormula() != null)
		strform = tsys.getCoolingPercentageFormula();
	    this.addSubElement(aNode, "cooling_percentage_formula", strform);
	    
	    strform = "NONE";
	    if(tsys.getHeatingPercentageFormula() != null)
		strform = tsys.getHeatingPercentageFormula();
	    this.addSubElement(aNode, "heating_percentage_formula", strform);
	    
	    this.addSubElement(aNode, "makes_heating", tsys.isMakesHeating());
	    this.addSubElement(aNode, "makes_cooling", tsys.isMakesCooling());
	    
	    this.addSubElement(aNode, "known_hhp_data", tsys.getKnownHhpData());
	    this.addSubElement(aNode, "known_spf_data", tsys.getKnownSpfData());
	    // The transfer type is written without a null check.
	    this.addSubElement(aNode, "hp_transfer_type", tsys.getTransferType().toValue());
	    this.addSubElement(aNode, "hp_hhp", tsys.getHhpHeating());
	    this.addSubElement(aNode, "hp_spf", tsys.getSpfHeating());
	    this.addSubElement(aNode, "use_heat_pump_eren", tsys.getUseHeatPumpHeatingEren());
	    this.addSubElement(aNode, "hp_hhp_cooling", tsys.getHhpCooling());
	    this.addSubElement(aNode, "hp_spf_cooling", tsys.getSpfCooling());
	    this.addSubElement(aNode, "use_heat_pump_eren_cooling", tsys.getUseHeatPumpCoolingEren());
	    
	    this.addSubElement(aNode, "hp_qusable_equal_necc", tsys.qusableEqualNecc());
	    this.addSubElement(aNode, "hp_spf_equal_eff", tsys.spfEqualCop());
	    this.addSubElement(aNode, "is_scop", tsys.isSCOP());
	    this.addSubElement(aNode, "is_seer", tsys.isSEER());
	} else if(aTsysi.getSystemType() == TechnicalSystemTypeEn.eSOLAR){
	    // Solar sub-systems write their type codes with defaults (system 1, spiral exchanger,
	    // copper pipe, flat collector, accumulation tank, vertical position), each logged when
	    // used.
	    SolarTSystem tsys = (SolarTSystem) aTsysi;
	    int ctype = SolarSystemTypeEn.SYSTEM_1.toValue();
	    if(tsys.getSolarSystemType() != null){
		ctype = tsys.getSolarSystemType().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> tsys.getSolarSystemType() is null");
	    }
	    this.addSubElement(aNode, "solar_system_type", ctype);
	    this.addSubElement(aNode, "tank_total_volume", tsys.getTankTotalVolume());
	    this.addSubElement(aNode, "tank_number", tsys.getTankNumber());
	    this.addSubElement(aNode, "tank_insulation_thickness", tsys.getTankInsulation());
	    ctype = HeatExchangerTypeEn.SPIRAL.toValue();
	    if(tsys.getHeatExchangerType() != null){
		ctype = tsys.getHeatExchangerType().toValue();
	    } else {
		// This log entry names the solar system type although the value checked just above is the
		// heat exchanger type.
		this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> tsys.getSolarSystemType() is null");
	    }
	    this.addSubElement(aNode, "heat_exchanger_type", ctype);
	    this.addSubElement(aNode, "heat_exchanger_performance", tsys.getHeatExchangerPerformance());
	    this.addSubElement(aNode, "solar_pipe_diameter", tsys.getPipeDiameter());
	    ctype = SolarPipeTypeEn.COPPER.toValue();
	    if(tsys.getSolarPipeType() != null){
		ctype = tsys.getSolarPipeType().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> tsys.getSolarPipeType() is null");
	    }
	    this.addSubElement(aNode, "solar_pipe_type", ctype);
	    this.addSubElement(aNode, "solar_pipe_insulation_thick", tsys.getSolarPipeInsulation());
	    this.addSubElement(aNode, "antifreeze_percentage", tsys.getAntifreezePercent());

	    this.addSubElement(aNode, "solar_collector_area", tsys.getSolarCollectorArea());
	    this.addSubElement(aNode, "solar_collector_orientation", tsys.getSolarCollectorOrientation());
	    this.addSubElement(aNode, "solar_collector_inclination", tsys.getSolarCollectorInclination());
	    ctype = SolarCollectorTypeEn.FLAT.toValue();
	    if(tsys.getSolarCollectorType() != null){
		ctype = tsys.getSolarCollectorType().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> tsys.getSolarCollectorType() is null");
	    }
	    this.addSubElement(aNode, "solar_collector_type", ctype);

	    // The horizon shading value is stored as the getter returns it, with no default.
	    this.addSubElement(aNode, "horizon_shading", tsys.getHorizonShading());

	    ctype = SolarTankTypeEn.ACCUMULATION.toValue();
	    if(tsys.getTankType() != null){
		ctype = tsys.getTankType().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> tsys.getTankType() is null");
	    }
	    this.addSubElement(aNode, "tank_type", ctype);

	    this.addSubElement(aNode, "tank_installation_site", tsys.getTankInstallationSite());
	    
	    ctype = SolarTankPositionEn.VERTICAL.toValue();
	    if(tsys.getTankPosition() != null){
		ctype = tsys.getTankPosition().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> tsys.getTankPosition() is null");
	    }
	    this.addSubElement(aNode, "tank_position", ctype);

	    this.addSubElement(aNode, "makes_heating", tsys.isMakesHeating());
	    this.addSubElement(aNode, "makes_hotWater", tsys.isMakesHotWater());
	    this.addSubElement(aNode, "makes_pool", tsys.isMakesPool());

	    this.addSubElement(aNode, "heating_esolar", tsys.getHeatingEsolar());
	    this.addSubElement(aNode, "hw_esolar", tsys.gethWEsolar());
	    this.addSubElement(aNode, "pool_esolar", tsys.getPoolEsolar());
	    this.addSubElement(aNode, "standard_esolar", tsys.getStandardEsolar());

	    this.addSubElement(aNode, "has_storage_tank", tsys.isHasStorageTank());
	    this.addSubElement(aNode, "has_heat_exchanger", tsys.isHasHeatExchanger());
	    
	    ctype = TechnicalSystemTypeEn.eSOLAR.toValue();
	    if(tsys.getSystemType() != null){
		ctype = tsys.getSystemType().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> tsys.getSystemType() is null");
	    }
	    this.addSubElement(aNode, "stype", ctype);
	} else if(aTsysi.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY){   
	    // Electricity-production sub-systems store their stype and then the renewable energy split
	    // and the production fields, mostly read straight from public fields.
	    ElectricProductionTSystem tsys = (ElectricProductionTSystem) aTsysi;
	    int ctype = TechnicalSystemTypeEn.eHOT_WATER.toValue();
	    if(tsys.getSystemType() != null){
		ctype = tsys.getSystemType().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> tsys.getSystemType() is null");
	    }
	    this.addSubElement(aNode, "stype", ctype);
	    
	    this.addSubElement(aNode, "net_eren", tsys.getTypeSEren());
	    this.addSubElement(aNode, "hws_eren", tsys.mHwsEren);
	    this.addSubElement(aNode, "heating_eren", tsys.mHeatingEren);
	    this.addSubElement(aNode, "cooling_eren", tsys.mCoolingEren);
	    this.addSubElement(aNode, "ventilation_eren", tsys.mVentilationEren);
	    this.addSubElement(aNode, "type_T_eren", tsys.getTypeTEren());
	    this.addSubElement(aNode, "export_eren", tsys.getExportEren());
	    
	    this.addSubElement(aNode, "collectors_area", tsys.mCollectorsArea);
	    this.addSubElement(aNode, "productivity", tsys.mProductivity);
	    this.addSubElement(aNode, "has_battery", tsys.mHasBattery);
	} else if(aTsysi.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING){   
	    // Pool-heating sub-systems store power, efficiency, the SCOP flag, the share of demand
	    // covered and two heat-pump flags from public fields.
	    PoolHeatingTSystem tsys = (PoolHeatingTSystem) aTsysi;
	    int ctype = TechnicalSystemTypeEn.ePOOL_HEATING.toValue();
	    if(tsys.getSystemType() != null){
		ctype = tsys.getSystemType().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_TechnicSystemInt(TechnicSystemInt tsysi, Element node) -> tsys.getSystemType() is null");
	    }
	    this.addSubElement(aNode, "stype", ctype);

	    this.addSubElement(aNode, "power", tsys.m_power);
	    this.addSubElement(aNode, "efficiency", tsys.m_efficiency);
	    this.addSubElement(aNode, "is_scop", tsys.m_isScop);
	    this.addSubElement(aNode, "portion", tsys.m_neccPortion);

	    this.addSubElement(aNode, "use_eren_pump", tsys.m_useHeatPumpEren);
	    this.addSubElement(aNode, "default_efficiency", tsys.m_isDefaultEfficiency);
	    
	}
    }
    
    /**
     * Writes a linear thermal bridge: the id, the name, four enum codes with defaults, the psi
     * value and length data, and an optional cont_data block listing window and door contour types
     * by key.
     */
    private void createXmlFrom_ThermalBridge(LinearThermalBridge aLbridge, Element aNode){
	this.addSubElement(aNode, "_ID_", aLbridge.getObjectNumberId());
	this.addSubElement(aNode, "name", aLbridge.getName());
	
	int ctype = TBridgeTypeEn.DUAS_PAR_VERTICAIS.toValue();
	if(aLbridge.getType() != null){
	    ctype = aLbridge.getType().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_ThermalBridge(ThermalBridge lbridge, Element node) -> lbridge.getType() is null");
	}
	this.addSubElement(aNode, "type", ctype);
	
	ctype = WallInsulationPosEn.EXTERIOR.toValue();
	if(aLbridge.getWallInsulationPos() != null){
	    ctype = aLbridge.getWallInsulationPos().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_ThermalBridge(ThermalBridge lbridge, Element node) -> lbridge.getWallInsulationPos() is null");
	}
	this.addSubElement(aNode, "wall_insulation_pos", ctype);
	
	ctype = SlabInsulationPosEn.SUPERIOR.toValue();
	if(aLbridge.getSlabInsulationPos() != null){
	    ctype = aLbridge.getSlabInsulationPos().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_ThermalBridge(ThermalBridge lbridge, Element node) -> lbridge.getSlabInsulationPos() is null");
	}
	this.addSubElement(aNode, "slab_insulation_pos", ctype);
	
	ctype = LTBMethodTypeEn.TABLE.toValue();
	if(aLbridge.getMethodType() != null){
	    ctype = aLbridge.getMethodType().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_ThermalBridge(ThermalBridge lbridge, Element node) -> lbridge.getMethodType() is null");
	}
	this.addSubElement(aNode, "method_type", ctype);
	
	this.addSubElement(aNode, "has_false_ceiling", aLbridge.isHasFalseCeiling());
	this.addSubElement(aNode, "psi_value", aLbridge.getPsiValue());
	// The psi value is written whether or not the hardcoded flag is set; the flag tells which of
	// them is meant.
	this.addSubElement(aNode, "is_the_psi_harcoded", aLbridge.isThePsiHardcoded());
	this.addSubElement(aNode, "tbridge_length", aLbridge.gettBridgeLength());
	String str = "NONE";
	// A null length formula becomes "NONE".
	if(aLbridge.gettBridgeLenFormula() != null) 
	    str = aLbridge.gettBridgeLenFormula();
	this.addSubElement(aNode, "tbridge_len_formula", str);
	
	str = "NONE";
	// An unheated place is referenced by its name, not its id, so renaming a place changes what
	// this bridge points to in the file.
	if(aLbridge.getNotHPlace() != null) str = aLbridge.getNotHPlace().getName();
	this.addSubElement(aNode, "not_hplace", str);
	
	this.addSubElement(aNode, "insulation_touches_window", aLbridge.isInsulationTouchesWindow());
	// This field uses the enum's ordinal, not toValue, so reordering that enum's constants changes
	// the stored numbers.
	this.addSubElement(aNode, "simplified_calculation", aLbridge.mSimplifiedCalculation.ordinal());
	
	//add windowcontour data
	LinearThermalBridge.WindowContourData contData = aLbridge.getContourData();
	// Contour data is optional; when null, no cont_data element is written.
	if(contData != null){
	    Element velm = new Element("cont_data");
	    // Entries follow the map's own iteration order. Each key produces a win_cont element with
	    // the key and its type, and a null type becomes "NONE" and is logged.
	    for(String key : contData.mWinContours.keySet()){
		Element wc = new Element("win_cont");
		this.addSubElement(wc, "key", key);
		str = "NONE";
		if(contData.mWinContours.get(key) != null)
		    str = contData.mWinContours.get(key);
		else this.addErrorMessage("createXmlFrom_ThermalBridge(ThermalBridge lbridge, Element node) -> contData.winContourns.get(" + key + ") is null");
		this.addSubElement(wc, "type", str);
		velm.appendChild(wc);
	    }
	    // Door contours use the same layout as window contours under door_cont elements.
	    for(String key : contData.mDoorContours.keySet()){
		Element wc = new Element("door_cont");
		this.addSubElement(wc, "key", key);
		str = "NONE";
		if(contData.mDoorContours.get(key) != null)
		    str = contData.mDoorContours.get(key);
		else this.addErrorMessage("createXmlFrom_ThermalBridge(ThermalBridge lbridge, Element node) -> contData.doorContourns.get(" + key + ") is null");
		this.addSubElement(wc, "type", str);
		velm.appendChild(wc);
	    }

	    // The element names keep the spelling "lenght" as written here.
	    this.addSubElement(velm, "plus_lenght", contData.mPlusLenght);
	    this.addSubElement(velm, "version", contData.mVersion);
	    str = "NONE";
	    if(contData.mPlusLengthFormula != null)
		str = contData.mPlusLengthFormula;
	    this.addSubElement(velm, "plus_lenght_formula", str);
	    this.addSubElement(velm, "bb_extend_lenght", contData.mBbExtendLength);
	    aNode.appendChild(velm);
	}
    }
    
    /**
     * Writes an improvement measure: descriptive text, two association codes, quantity and cost
     * data, automation flags and nine benefit flags stored as T/F.
     */
    private void createXmlFrom_ImprovementMeasure(ImprovementMeasure aMeasure, Element aNode){
	this.addSubElement(aNode, "description_resume", aMeasure.getDescriptionResume());
	this.addSubElement(aNode, "notes", aMeasure.getNotes());
	
	int val = 1;
	// Any exception while reading the association, including a null value, leaves the code at 1;
	// the problem is sent as a crash message and logged.
	try{
	    val = aMeasure.getAssociatedWith().toValue();
	} catch (Exception e) {
	    Globals.coreWorker.sendCrashMessage("createXmlFrom_ImprovementMeasure -> val = measure.getAssociatedWith().toValue();");
	    this.addErrorMessage("createXmlFrom_ImprovementMeasure(BaseImprovementMeasure measure, Element node) -> measure.getAssociatedWith() is null");
	}
	this.addSubElement(aNode, "associated_with", val);

	val = 1;
	try{
	    val = aMeasure.getAssociatedWithSub().toValue();
	} catch (Exception e) {
	    Globals.coreWorker.sendCrashMessage("createXmlFrom_ImprovementMeasure -> val = measure.getAssociatedWithSub().toValue();");
	    this.addErrorMessage("createXmlFrom_ImprovementMeasure(BaseImprovementMeasure measure, Element node) -> measure.getAssociatedWithSub() is null");
	}
	this.addSubElement(aNode, "associated_with_sub", val);
	
	this.addSubElement(aNode, "designation", aMeasure.getDesignation());
	this.addSubElement(aNode, "description", aMeasure.getDescription());
	this.addSubElement(aNode, "quantity", aMeasure.getQuant());
	this.addSubElement(aNode, "unit", aMeasure.getUnit());
	
	// -1 marks that the cost is not given as a total; only then is getMeasureCost() stored.
	double mtotal = -1;
	if(aMeasure.measureCostByTotal())
	    mtotal = aMeasure.getMeasureCost();
	this.addSubElement(aNode, "measure_cost", mtotal);
	
	this.addSubElement(aNode, "unit_price", aMeasure.getUnitPrice());
	this.addSubElement(aNode, "anual_man_cost", aMeasure.getAnnualMaintenanceCost());
	this.addSubElement(aNode, "is_measure_to_consider_in_final", aMeasure.isMeasureToConsiderInFinal());
	this.addSubElement(aNode, "virtual_fraction_id", aMeasure.getVirtualFractionId());
	this.addSubElement(aNode, "is_global_results_measure", aMeasure.isGlobalResultsMeasure());
	this.addSubElement(aNode, "is_measure_cost_automatic", aMeasure.mIsMeasureCostAutomatic);
	this.addSubElement(aNode, "is_measure_maintenance_cost_automatic", aMeasure.mIsMeasureMaintenanceCostAutomatic);
	
	// The nine benefit flags each become a three-letter element holding T or F.
	this.addSubElement(aNode, "enr", aMeasure.isEnrBen());
	this.addSubElement(aNode, "ter", aMeasure.isTerBen());
	this.addSubElement(aNode, "acu", aMeasure.isAcuBen());
	this.addSubElement(aNode, "pat", aMeasure.isPatBen());
	this.addSubElement(aNode, "qai", aMeasure.isQaiBen());
	this.addSubElement(aNode, "seg", aMeasure.isSegBen());
	this.addSubElement(aNode, "fim", aMeasure.isFimBen());
	this.addSubElement(aNode, "ren", aMeasure.isRenBen());
	this.addSubElement(aNode, "vis", aMeasure.isVisBen());
    }
    
    /**
     * Writes an envelope element (a surrounding): identity and geometry, enum codes with default 1
     * or named defaults, its solution code, four lists of discounted items, shading angles for
     * winter and summer, and the optional soil data.
     */
    private void createXmlFrom_Surrounding(Surrounding aSurrounding, Element aNode){
	this.addSubElement(aNode, "_ID_", aSurrounding.getObjectNumberId());
	this.addSubElement(aNode, "name", aSurrounding.getName());
	int ctype = 1;
	if(aSurrounding.getType() != null){
	    ctype = aSurrounding.getType().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> surrounding.getType() is null");
	}
	this.addSubElement(aNode, "type", ctype);
	ctype = 1;
	if(aSurrounding.getPlaceType() != null){
	    ctype = aSurrounding.getPlaceType().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> ctype = surrounding.getPlaceType() is null");
	}
	this.addSubElement(aNode, "place_type", ctype);
	this.addSubElement(aNode, "area", aSurrounding.getAreaVarValue());
	this.addSubElement(aNode, "width", aSurrounding.getWidth());
	this.addSubElement(aNode, "height", aSurrounding.getHeight());
	this.addSubElement(aNode, "area_formula", aSurrounding.getAreaFormula());
	
	String or = "N";
	if(aSurrounding.getOrientation() != null){
	    or = aSurrounding.getOrientation().toString();
	} else {
	    this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> ctype = surrounding.getOrientation() is null");
	}
	this.addSubElement(aNode, "orientation", or);
	
	ctype = 1;
	if(aSurrounding.getColorType() != null){
	    ctype = aSurrounding.getColorType().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> ctype = surrounding.getColorType() is null");
	}
	this.addSubElement(aNode, "color_type", ctype);
	this.addSubElement(aNode, "description", aSurrounding.getDescription());
	
	// "NSOL" marks a surrounding without a solution; otherwise the solution's id is stored.
	String scode = "NSOL";
	if(aSurrounding.getSolution() != null){
	    scode = aSurrounding.getSolution().getId();
	} else {
	    this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> ctype = surrounding.getSolution() is null");
	}
	this.addSubElement(aNode, "solution_code", scode);
	this.addSubElement(aNode, "real_color", aSurrounding.getRealColor());
	this.addSubElement(aNode, "equal_parts", aSurrounding.getEqualParts());
	
	this.addSubElement(aNode, "tb_surrounding_associated", aSurrounding.getThermalBridgeAssociatedSurr());
	
	this.addSubElement(aNode, "is_discount_windows", aSurrounding.isToDiscountWindows());
	List<String> win_disc_lst = aSurrounding.getDiscountWindowLst();
	// Discount lists are written as repeated elements with the raw string as text. Line breaks
	// here are not replaced with markers, unlike in addSubElement, and if appending fails the
	// element is still added, empty.
	for(String win_disc : win_disc_lst){
	    Element elm = new Element("discount_window");
	    try{
		win_disc = XMLTools.stripNonValidXMLCharacters(win_disc);
		elm.appendChild(win_disc);
	    } catch(Exception e) {
		Globals.coreWorker.sendCrashError(e, true);
		this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> discount_window has problems with enconding or so\n" + e.toString());
	    }
	    
	    aNode.appendChild(elm);
	}
	
	this.addSubElement(aNode, "is_discount_thermal_bridges", aSurrounding.isToDiscountThermalBridges());
	List<String> therm_bridge_lst = aSurrounding.getDiscountThermalBridgesLst();
	for(String therm_bridge : therm_bridge_lst){
	    Element elm = new Element("discount_thermal_bridge");
	    
	    try{
		therm_bridge = XMLTools.stripNonValidXMLCharacters(therm_bridge);
		elm.appendChild(therm_bridge);
	    } catch(Exception e) {
		Globals.coreWorker.sendCrashError(e, true);
		this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> discount_thermal_bridge has problems with enconding or so\n" + e.toString());
	    }
	    
	    aNode.appendChild(elm);
	}
	
	this.addSubElement(aNode, "is_discount_external_surroundings", aSurrounding.isToDiscountExternalSurroundings());
	List<String> surr_lst = aSurrounding.getDiscountExternalSurrLst();
	for(String surr : surr_lst){
	    Element elm = new Element("discount_external_surr");
	    
	    try{
		surr = XMLTools.stripNonValidXMLCharacters(surr);
		elm.appendChild(surr);
	    } catch(Exception e) {
		Globals.coreWorker.sendCrashError(e, true);
		this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> discount_external_surr has problems with enconding or so\n" + e.toString());
	    }
	    
	    aNode.appendChild(elm);
	}
	
	this.addSubElement(aNode, "is_discount_internal_surroundings", aSurrounding.isToDiscountInternalSurroundings());
	surr_lst = aSurrounding.getDiscountInternalSurrLst();
	for(String surr : surr_lst){
	    Element elm = new Element("discount_internal_surr");
	    
	    try{
		surr = XMLTools.stripNonValidXMLCharacters(surr);
		elm.appendChild(surr);
	    } catch(Exception e) {
		Globals.coreWorker.sendCrashError(e, true);
		this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> discount_internal_surr has problems with enconding or so\n" + e.toString());
	    }
	    
	    aNode.appendChild(elm);
	}
	
	this.addSubElement(aNode, "aggravate_u", aSurrounding.isAggravateUForATB());
	this.addSubElement(aNode, "aggravate_ultb", aSurrounding.m_aggravateUForLTB);
	
	this.addSubElement(aNode, "has_no_solar_gain", aSurrounding.isHasNoSolarGain());
	
	// The unheated place is referenced by name, with "NONE" when there is none.
	String name = "NONE";
	if(aSurrounding.getNotHeatedPlace() != null)
	    name = aSurrounding.getNotHeatedPlace().getName();
	this.addSubElement(aNode, "not_heated_place_code", name);
	
	Surrounding surr = aSurrounding;
	this.addSubElement(aNode, "win_alpha_h", surr.getWinterAlphaH());
	this.addSubElement(aNode, "win_alpha_0", surr.getWinterAlpha0());
	this.addSubElement(aNode, "win_beta_e", surr.getWinterBetaE());
	this.addSubElement(aNode, "win_beta_d", surr.getWinterBetaD());
	this.addSubElement(aNode, "sum_alpha_h", surr.getSummerAlphaH());
	this.addSubElement(aNode, "sum_alpha_0", surr.getSummerAlpha0());
	this.addSubElement(aNode, "sum_beta_e", surr.getSummerBetaE());
	this.addSubElement(aNode, "sum_beta_d", surr.getSummerBetaD());
	
	this.addSubElement(aNode, "sum_shading_equal_winter", surr.isSummerShadingEqualWinter());
	// The "simplified_method" element stores isExistingBuilding().
	this.addSubElement(aNode, "simplified_method", surr.isExistingBuilding());
	
	ctype = 1;
	if(surr.getExBuildSumShading() != null){
	    ctype = surr.getExBuildSumShading().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> " + " surr.getExBuildSumShading() is null");
	}
	this.addSubElement(aNode, "simplified_sum_shading", ctype);
	
	ctype = 1;
	if(surr.getExBuildWinShading() != null){
	    ctype = surr.getExBuildWinShading().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> " + " surr.getExBuildWinShading() is null");
	}
	this.addSubElement(aNode, "simplified_win_shading", ctype);
	
	this.addSubElement(aNode, "consider_shadings", surr.isConsiderShadings());
	this.addSubElement(aNode, "ventilated_facade", surr.isVentilatedElement());
	this.addSubElement(aNode, "strong_ventiladed", surr.isStrongVentilated());
	
	ctype = EmissivityEn.LOW.toValue();
	if(surr.getEmissivity() != null){
	    ctype = surr.getEmissivity().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> " + " surr.getEmissivity() is null");
	}
	this.addSubElement(aNode, "emissivity", ctype);
	
	this.addSubElement(aNode, "is_with_soil_elment", surr.isWithSoilElement());
	this.addSubElement(aNode, "surr_changed", surr.isSurrChanged());
	
	int defValue = FrameAirPermeabilityEn.WITHOUT.toValue();
	if(surr.getFrameAirPermeability() != null){
	    defValue = surr.getFrameAirPermeability().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> " + " surr.getFrameAirPermeability() is null");
	}
	this.addSubElement(aNode, "frame_air_permeability", defValue);
	
	// Soil data is optional. When it is missing, an iso13370Obj element holding "NONE" is written.
	String str = "NONE";
	if(surr.getWithSoilData() == null)
	    this.addSubElement(aNode, "iso13370Obj", str);
	else {
	    ISO13370Object isoObj = surr.getWithSoilData();
	    // The soil fields below are added directly under aNode, and this element is appended after
	    // them with no children of its own.
	    Element elm = new Element("iso13370Obj");
	    
	    this.addSubElement(aNode, "gross_pavement_area", isoObj.getGrossPavementArea());
	    str = "NONE";
	    if(isoObj.getGrossPavementAreaFormula() != null) 
		str = isoObj.getGrossPavementAreaFormula();
	    this.addSubElement(aNode, "gross_pavement_area_formula", str);
	    
	    this.addSubElement(aNode, "outer_perimeter", isoObj.getOuterPerimeter());
	    str = "NONE";
	    if(isoObj.getOuterPerimeterFormula() != null)
		str = isoObj.getOuterPerimeterFormula();
	    this.addSubElement(aNode, "outer_perimeter_formula", str);
	    
	    ctype = 1;
	    if(isoObj.getSoilType() != null){
		ctype = isoObj.getSoilType().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> " + " isoObj.getSoilType() is null");
	    }
	    this.addSubElement(aNode, "soil_type", ctype);
	    
	    this.addSubElement(aNode, "external_wall_thickness", isoObj.getExternalWallThickness(false));
	    this.addSubElement(aNode, "floor_uf", isoObj.getFloorUf(false));
	    // A null insulation position is stored as 1 and logged.
	    int ipos = 1;
	    if(isoObj.getFloorInsulationPos() != null){
		ipos = isoObj.getFloorInsulationPos().toValue();
	    } else {
		this.addErrorMessage("createXmlFrom_Surrounding(BaseSurrounding surrounding, Element node) -> " + " isoObj.getFloorInsulationPos() is null");
	    }
	    this.addSubElement(aNode, "floor_insulation_pos", ipos);
	    
	    this.addSubElement(aNode, "vertical_isulation_depth", isoObj.getVerticalIsulationDepth());
	    this.addSubElement(aNode, "vertical_insulation_thickness", isoObj.getVerticalInsulationThickness());
	    this.addSubElement(aNode, "vertical_insulation_lambda", isoObj.getVerticalInsulationLambda());
	    this.addSubElement(aNode, "horizontal_isulation_width", isoObj.getHorizontalIsulationDepth());
	    this.addSubElement(aNode, "horizontal_insulation_thickness", isoObj.getHorizontalInsulationThickness());
	    this.addSubElement(aNode, "horizontal_insulation_lambda", isoObj.getHorizontalInsulationLambda());
	    this.addSubElement(aNode, "cave_pavement", isoObj.isCavePavement());
	    this.addSubElement(aNode, "pavement_med_depth", isoObj.getPavementMedDepth());
	    this.addSubElement(aNode, "cave_ext_wall_uw", isoObj.getCaveExtWallUw(false));
	    
	    aNode.appendChild(elm);
	}
    }
    
    /**
     * Writes the size data of a fraction: height data, lighting descriptions and an area_elements
     * container with one element per area element, appended even when the list is empty.
     */
    private void createXmlFrom_FractionSize(UnitSize aFractionSize, Element aNode){
	this.addSubElement(aNode, "defined_unit_height", aFractionSize.mDefinedUnitHeight);
	this.addSubElement(aNode, "defined_building_height", aFractionSize.mDefinedBuildingHeight);
	this.addSubElement(aNode, "is_height_by_floor_number", aFractionSize.isHeightByFloorNumber());
	this.addSubElement(aNode, "floor_height", aFractionSize.getMeanFloorHeight());
	this.addSubElement(aNode, "floor_number", aFractionSize.getFloorNumber());
	
	this.addSubElement(aNode, "internal_ilumination_description", aFractionSize.internalIlluminationDescription());
	this.addSubElement(aNode, "external_ilumination_description", aFractionSize.externalIlluminationDescription());
	
	Element elm = new Element("area_elements");
	Element element_node;
	List<AreaElement> aelms = aFractionSize.getAreaElements();
	for(AreaElement elem : aelms){
	    if(elem != null){
		element_node = new Element("element");
		this.createXmlFrom_AreaElement(elem, element_node);
		elm.appendChild(element_node);
	    } else {
		this.addErrorMessage("createXmlFrom_FractionSize(BaseFractionSize fraction_size, Element node) -> " + " BaseAreaElement is null");
	    }
	}
	
	aNode.appendChild(elm);
    }
    
    /**
     * Writes a sub-area: its id, name, area and ceiling values with their formulas, straight from
     * public fields.
     */
    private void createXmlFrom_SubAreaElement(AreaElement.SubAreaElement aSubElement, Element aNode){
	this.addSubElement(aNode, "_ID_", aSubElement.m_objectNumberId);
	this.addSubElement(aNode, "name", aSubElement.name);
	this.addSubElement(aNode, "area", aSubElement.area);
	this.addSubElement(aNode, "area_formula", aSubElement.areaFormula);
	this.addSubElement(aNode, "ceiling", aSubElement.ceiling);
	this.addSubElement(aNode, "ceiling_formula", aSubElement.ceilingFormula);
    }
    
    /**
     * Writes a lighting component from public fields. Null ballast and control types fall back to
     * NONE without a log entry, unlike most enum fields in this class.
     */
    private void createXmlFrom_IluminationComponent(IluminationComponent aIlmElement, Element aNode){
	this.addSubElement(aNode, "_ID_", aIlmElement.m_objectNumberId);
	this.addSubElement(aNode, "name", aIlmElement.name);
	this.addSubElement(aNode, "quantity", aIlmElement.quantity);
	this.addSubElement(aNode, "power", aIlmElement.power);
	this.addSubElement(aNode, "heat_reduction", aIlmElement.heatReduction);
	this.addSubElement(aNode, "profile", aIlmElement.profile);
	this.addSubElement(aNode, "number_hours", aIlmElement.numberHours);
	this.addSubElement(aNode, "intensity_current", aIlmElement.intensityCurrent);
	this.addSubElement(aNode, "power_factor", aIlmElement.powerFactor);
	
	int cbal = BallastTypeEn.NONE.toValue();
	if(aIlmElement.ballast != null){
	    cbal = aIlmElement.ballast.toValue();
	}
	this.addSubElement(aNode, "ballast", cbal);
	
	int cf = LigthControlSystemEn.NONE.toValue();
	if(aIlmElement.foType != null){
	    cf = aIlmElement.foType.toValue();
	}
	this.addSubElement(aNode, "fo_type", cf);
	
	cf = LigthControlSystemEn.NONE.toValue();
	if(aIlmElement.fdType != null){
	    cf = aIlmElement.fdType.toValue();
	}
	this.addSubElement(aNode, "fd_type", cf);
	
	this.addSubElement(aNode, "fo_value", aIlmElement.foValue);
	this.addSubElement(aNode, "fd_value", aIlmElement.fdValue);
	this.addSubElement(aNode, "control_system_power", aIlmElement.controlSystemPower);
	// The bulb type is read without a null check.
	this.addSubElement(aNode, "bulb_type", aIlmElement.m_bulbType.toValue());
    }
    
    /**
     * Writes the ventilation data of a space. Null enums fall back to fixed defaults without
     * logging.
     */
    private void createXmlFrom_VentilationComponent(VentilationComponent aVentElement, Element aNode){
	int vtype = AgeTypeEn.YEARS_18.toValue();
	if(aVentElement.ageType != null){
	    vtype = aVentElement.ageType.toValue();
	}
	this.addSubElement(aNode, "age_type", vtype);
	
	this.addSubElement(aNode, "normal_limiar", aVentElement.normalLimiar);
	
	vtype = PolutionTypeEn.WITHOUT.toValue();
	if(aVentElement.polutionType != null){
	    vtype = aVentElement.polutionType.toValue();
	}
	this.addSubElement(aNode, "polution_type", vtype);
	
	this.addSubElement(aNode, "pool_area", aVentElement.poolArea);
	
	vtype = VentilationPosTypeEn.T1.toValue();
	if(aVentElement.ventilationType != null){
	    vtype = aVentElement.ventilationType.toValue();
	}
	this.addSubElement(aNode, "ventilation_type", vtype);
	
	this.addSubElement(aNode, "consider_ventilation", aVentElement.m_considerInVentilation);
    }
    
    /**
     * Writes an area element with its geometry, lighting and occupancy fields, then repeated
     * sub_element and ilumination_element children, then an optional ventilation_element.
     */
    private void createXmlFrom_AreaElement(AreaElement aAreaElement, Element aNode){
	this.addSubElement(aNode, "_ID_", aAreaElement.m_objectNumberId);
	this.addSubElement(aNode, "area", aAreaElement.getArea());
	// A null formula becomes NULL_STR_VALUE explicitly, which gives the same text that
	// addSubElement would write for null.
	String form = NULL_STR_VALUE;
	if(aAreaElement.getAreaFormula() != null) form = aAreaElement.getAreaFormula();
	this.addSubElement(aNode, "area_formula", form);
	
	this.addSubElement(aNode, "ceiling", aAreaElement.getCeiling());
	form = NULL_STR_VALUE;
	if(aAreaElement.getCeilingFormula() != null) form = aAreaElement.getCeilingFormula();
	this.addSubElement(aNode, "ceiling_formula", form);
	
	this.addSubElement(aNode, "name", aAreaElement.getName());
	this.addSubElement(aNode, "is_principal_space", aAreaElement.isPrincipalSpace());
	
	// The space inertia is read without a null check.
	this.addSubElement(aNode, "space_inertia", aAreaElement.mDefinedSpaceInertia.toValue());
	int ctype = SpaceUsageTypeEn.T1.toValue();
	if(aAreaElement.getSpaceType() != null){
	    ctype = aAreaElement.getSpaceType().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_AreaElement(BaseAreaElement area_element, Element node) -> " + " area_element.getSpaceType() is null");
	}
	this.addSubElement(aNode, "space_type", ctype);
	this.addSubElement(aNode, "illum_dpi", aAreaElement.getDpi());
	this.addSubElement(aNode, "illuminance", aAreaElement.getIlluminance());
	this.addSubElement(aNode, "absorbed_power", aAreaElement.getAbsorbedPower(false));
	this.addSubElement(aNode, "absorbed_power_formula", aAreaElement.getAbsorbedPowerFormula());
	this.addSubElement(aNode, "heat_load_reduction", aAreaElement.getHeatLoadReduction());
	this.addSubElement(aNode, "ilum_profile", aAreaElement.getIlumProfile());
	this.addSubElement(aNode, "bulb_type", aAreaElement.bulbType().toValue());
	this.addSubElement(aNode, "number_hours", aAreaElement.getIlumNumberHours());
	this.addSubElement(aNode, "occ_profile", aAreaElement.getOccProfile());
	this.addSubElement(aNode, "place_type", aAreaElement.getPlaceType());
	int utype = UnitUsageTypeEn.FS_1.toValue();
	if(aAreaElement.getUsageType() != null){
	    utype = aAreaElement.getUsageType().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_AreaElement(BaseAreaElement area_element, Element node) -> " + " area_element.getUsageType() is null");
	}
	this.addSubElement(aNode, "usage_type", utype);
	this.addSubElement(aNode, "occupants", aAreaElement.getOccupants());
	this.addSubElement(aNode, "occup_density", aAreaElement.getOccupDensity());
	this.addSubElement(aNode, "occup_by_density", aAreaElement.isOccupByDensity());
	this.addSubElement(aNode, "night_occupation", aAreaElement.mNightOccupation);
	
	// A null activity type falls back to MODERATE without a log entry.
	int vtype = ActivityTypeEn.MODERATE.toValue();
	if(aAreaElement.activityType != null)
	    vtype = aAreaElement.activityType.toValue();
	this.addSubElement(aNode, "activity_type", vtype);
	
	Element selement_node;
	List<AreaElement.SubAreaElement> selements = aAreaElement.getSubElements();
	for(AreaElement.SubAreaElement selem : selements){
	    if(selem != null){
		selement_node = new Element("sub_element");
		this.createXmlFrom_SubAreaElement(selem, selement_node);
		aNode.appendChild(selement_node);
	    } else {
		this.addErrorMessage("createXmlFrom_SubAreaElement(SubAreaElement sub_element, Element node) ->  SubAreaElement is null");
	    }
	}
	
	Element ielement_node;
	for(IluminationComponent ielem : aAreaElement.getIluminationElements()){
	    if(ielem != null){
		ielement_node = new Element("ilumination_element");
		this.createXmlFrom_IluminationComponent(ielem, ielement_node);
		aNode.appendChild(ielement_node);
	    } else {
		this.addErrorMessage("createXmlFrom_IluminationComponent(IluminationComponent ilm_element, Element node) ->  IluminationComponent is null");
	    }
	}
	
	//ventilation element
	Element velement_node;
	// The ventilation element is written only when the area element has ventilation data.
	if(aAreaElement.getVentilationComponent() != null){
	    velement_node = new Element("ventilation_element");
	    this.createXmlFrom_VentilationComponent(aAreaElement.getVentilationComponent(), velement_node);
	    aNode.appendChild(velement_node);
	}
    }
    
    /**
     * Writes the unit's ventilation: general rates and flags, an optional objen1542 block with the
     * measurement data, window areas per class, passive ducts and ventilators, then the mechanical
     * ventilation settings.
     */
    private void createXmlFrom_Ventilation(Ventilation aVentilation, Element aNode){
	this.addSubElement(aNode, "description", aVentilation.getDescription());
	this.addSubElement(aNode, "is_heat_stove_used", aVentilation.isHeatStoveUsage());
	this.addSubElement(aNode, "fan_electrical_consumpson", aVentilation.getFanElectricalConsumption());
	this.addSubElement(aNode, "hardcoded_rph", aVentilation.getHardcodedRph());
	this.addSubElement(aNode, "is_hardcoded_rph", aVentilation.isHardcoded());
	this.addSubElement(aNode, "inflated_flow", aVentilation.getInflatedFlow());
	this.addSubElement(aNode, "is_use_ntsce", aVentilation.isUseSimplifications());
	this.addSubElement(aNode, "winter_hardcoded_rph", aVentilation.getWinterHardcodedRph());
	this.addSubElement(aNode, "winter_heat_stove_income", aVentilation.getWinterHeatStoveIncome());
	this.addSubElement(aNode, "summer_hardcoded_rph", aVentilation.getSummerHardcodedRph());
	this.addSubElement(aNode, "summer_heat_stove_income", aVentilation.getSummerHeatStoveIncome());
	// The calculation method is read without a null check.
	this.addSubElement(aNode, "calculation_method", aVentilation.getVcalcMethod().toValue());
	
	VentilationEN15242 objen15242 = aVentilation.getVen15242();
	if(objen15242 != null){
	    Element velm = new Element("objen1542");
	    
	    this.addSubElement(velm, "is_default_wind_vel", objen15242.isDefaultWindVel());
	    this.addSubElement(velm, "wind_velocity", objen15242.getBaseWindVelocity());
	    this.addSubElement(velm, "fixed_openings_area", objen15242.getFixedOpeningsArea());
	    this.addSubElement(velm, "a2_flow", objen15242.getA2Flow());
	    this.addSubElement(velm, "a10_flow", objen15242.getA10Flow());
	    this.addSubElement(velm, "a20_flow", objen15242.getA20Flow());
	    this.addSubElement(velm, "n_exposed_facades", objen15242.getNExposedFacades());
	    this.addSubElement(velm, "exists_other_buildings", objen15242.existsOtherBuildings());
	    this.addSubElement(velm, "dob", objen15242.getDob());
	    this.addSubElement(velm, "hobst", objen15242.getHobst());
	    this.addSubElement(velm, "was_measured_n50", objen15242.wasMeasuredN50());
	    this.addSubElement(velm, "n50", objen15242.getN50());
	    
	    // Window areas per class come in three groups of five (automatic, hardcoded, to add),
	    // keyed as no_class and class1 to class4.
	    this.addSubElement(velm, "no_class_window_area_auto", objen15242.mNoClassWindowAreaAuto);
	    this.addSubElement(velm, "class1_window_area_auto", objen15242.mClass1WindowAreaAuto);
	    this.addSubElement(velm, "class2_window_area_auto", objen15242.mClass2WindowAreaAuto);
	    this.addSubElement(velm, "class3_window_area_auto", objen15242.mClass3WindowAreaAuto);
	    this.addSubElement(velm, "class4_window_area_auto", objen15242.mClass4WindowAreaAuto);
	    
	    this.addSubElement(velm, "no_class_window_area_hardcoded", objen15242.mNoClassWindowAreaHardcoded);
	    this.addSubElement(velm, "class1_window_area_hardcoded", objen15242.mClass1WindowAreaHardcoded);
	    this.addSubElement(velm, "class2_window_area_hardcoded", objen15242.mClass2WindowAreaHardcoded);
	    this.addSubElement(velm, "class3_window_area_hardcoded", objen15242.mClass3WindowAreaHardcoded);
	    this.addSubElement(velm, "class4_window_area_hardcoded", objen15242.mClass4WindowAreaHardcoded);
	    
	    this.addSubElement(velm, "no_class_window_area_to_add", objen15242.mNoClassWindowAreaToAdd);
	    this.addSubElement(velm, "class1_window_area_to_add", objen15242.mClass1WindowAreaToAdd);
	    this.addSubElement(velm, "class2_window_area_to_add", objen15242.mClass2WindowAreaToAdd);
	    this.addSubElement(velm, "class3_window_area_to_add", objen15242.mClass3WindowAreaToAdd);
	    this.addSubElement(velm, "class4_window_area_to_add", objen15242.mClass4WindowAreaToAdd);
	    
	    // Ducts and ventilators are collected in two containers. Both are appended after the
	    // window-area fields even when empty.
	    Element ducts = new Element("passive_ducts");
	    for(VentilationEN15242.PassiveDuct pd : objen15242.getDuctLst()){
		if(pd != null)
		    this.createXmlFrom_Duct(pd, ducts);
		else this.addErrorMessage("createXmlFrom_Ventilation(BaseVentilation ventilation, Element node) -> "
			+ " PassiveDuct is null");
	    }
	    Element vents = new Element("ventilators");
	    for(VentilationEN15242.Ventilator ventilator : objen15242.getVentilatorLst()){
		if(ventilator != null)
		    this.createXmlFrom_En15242Ventilator(ventilator, vents);
		else this.addErrorMessage("createXmlFrom_Ventilation(BaseVentilation ventilation, Element node) -> "
			+ " Ventilator is null");
		
	    }
	    
	    velm.appendChild(ducts);
	    velm.appendChild(vents);
	    
	    this.addSubElement(velm, "has_mechanical_ventilation", objen15242.mHasMechanicalVentilation);
	    this.addSubElement(velm, "has_hybrid_ventilation", objen15242.mHasHybridVentilation);
	    this.addSubElement(velm, "has_summer_heat_rec_bypass", objen15242.mHasSummerHeatRecBypass);
	    this.addSubElement(velm, "number_bathroom_windows", objen15242.mNumberBathroomWindows);
	    this.addSubElement(velm, "daily_hours_mechanical_ventilation", objen15242.mDailyHoursMechanicalVentilation);
	    
	    aNode.appendChild(velm);
	}
	
	this.addSubElement(aNode, "is_mechanical_ventilation", aVentilation.hasMechanicalVentilation());
	this.addSubElement(aNode, "has_auto_energy_and_heat_recovey_cons", aVentilation.hasAutoEnergyAndHeatRecoveryCons);
	this.addSubElement(aNode, "is_hibrid_building", aVentilation.mIsHybridBuilding);
	this.addSubElement(aNode, "mechanical_ventilation_profile", aVentilation.mechanicalVentilationProfile);
	this.addSubElement(aNode, "mechanical_on_flow", aVentilation.mecOnInsufflation);
	this.addSubElement(aNode, "mechanical_on_inflation", aVentilation.mecOnInfiltration);
	this.addSubElement(aNode, "mechanical_off_inflation", aVentilation.mecOffInfiltrationWithOcc);
	this.addSubElement(aNode, "mec_off_inflation_without_occ", aVentilation.mecOffInfiltrationWithoutOcc);
	this.addSubElement(aNode, "is_profile_on_off", aVentilation.isProfileOnOff);
	this.addSubElement(aNode, "automatic_recs_calculations", aVentilation.automaticRECSCalculations);
    }
    
    /**
     * Creates its own passive_duct element and appends it to aNode, the passive_ducts container,
     * rather than filling aNode directly as most helpers do.
     */
    private void createXmlFrom_Duct(VentilationEN15242.PassiveDuct aDuct, Element aNode){
	Element ductelm = new Element("passive_duct");
	
	int ctype = DuctPressureLossEn.LOW.toValue();
	if(aDuct.mPressureLoss != null){
	    ctype = aDuct.mPressureLoss.toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Duct(PassiveDuct duct, Element node) -> " + " duct.pressureLoss is null");
	}
	this.addSubElement(ductelm, "pressure_loss", ctype);
	this.addSubElement(ductelm, "duct_heigth", aDuct.mDuctHeight);
	
	ctype = RoofInclinationEn.LOW.toValue();
	if(aDuct.mRoofType != null){
	    ctype = aDuct.mRoofType.toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Duct(PassiveDuct duct, Element node) -> " + " duct.roofType is null");
	}
	this.addSubElement(ductelm, "roof_type", ctype);
	this.addSubElement(ductelm, "is_extraction", aDuct.mIsExtraction);
	this.addSubElement(ductelm, "number_equals", aDuct.mNumberEquals);
	
	aNode.appendChild(ductelm);
    }
    
    /**
     * Like createXmlFrom_Duct, this appends a new ventilator element to the container it is given.
     */
    private void createXmlFrom_En15242Ventilator(VentilationEN15242.Ventilator aVentilator, Element aNode){
	Element ventelm = new Element("ventilator");
	
	this.addSubElement(ventelm, "_ID_", aVentilator.mObjectNumberId);
	this.addSubElement(ventelm, "is_extraction", aVentilator.mIsExtraction);
	this.addSubElement(ventelm, "flow", aVentilator.mFlow);
	this.addSubElement(ventelm, "know_pressure", aVentilator.mKnowPressure);
	this.addSubElement(ventelm, "pressure", aVentilator.mPressure);
	this.addSubElement(ventelm, "yield", aVentilator.mYield);
	this.addSubElement(ventelm, "has_heat_recovery", aVentilator.mHasHeatRecovery);
	this.addSubElement(ventelm, "heat_recovery_yield", aVentilator.mHeatRecoveryYield);
	
	aNode.appendChild(ventelm);
    }
    
    /**
     * Writes the inertia: an inertia_elements container with one element per mass element, then
     * the hardcoded flag and class, and the weak and strong construction flags.
     */
    private void createXmlFrom_Inertia(Inertia aInertia, Element aNode){
	Element elm = new Element("inertia_elements");
	Element nelment;
	List<InertiaMassElement> inertia_elements = aInertia.getElementLst();
	for(InertiaMassElement element : inertia_elements){
	    if(element != null){
		nelment = new Element("element");
		this.createXmlFrom_InertiaElement(element, nelment);
		elm.appendChild(nelment);
	    } else {
		this.addErrorMessage("createXmlFrom_Inertia(BaseInertia inertia, Element node) -> " + " BaseInertiaMassElement is null");
	    }
	}
	
	aNode.appendChild(elm);
	
	this.addSubElement(aNode, "is_hardcoded", aInertia.isHarcoded());
	
	// A null hardcoded inertia class is stored as MEAN and logged.
	int ctype = InertiaEn.MEAN.toValue();
	if(aInertia.getHardInertia() != null){
	    ctype = aInertia.getHardInertia().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Inertia(BaseInertia inertia, Element node) -> " + " inertia.getHardInertia() is null");
	}
	this.addSubElement(aNode, "hardcoded_inertia", ctype);
	this.addSubElement(aNode, "user_defined", aInertia.m_userDefined);
	
	this.addSubElement(aNode, "weak_roof", aInertia.m_weakRoof);
	this.addSubElement(aNode, "weak_floor", aInertia.m_weakFloor);
	this.addSubElement(aNode, "weak_wall", aInertia.m_weakWall);	
	this.addSubElement(aNode, "strong_floor_roof", aInertia.m_strongFloorRoof);	
	this.addSubElement(aNode, "strong_roof_surface", aInertia.m_strongRoofSurface);
	this.addSubElement(aNode, "strong_floor_surface", aInertia.m_strongFloorSurface);
	this.addSubElement(aNode, "strong_interior_wall", aInertia.m_strongInteriorWall);
	this.addSubElement(aNode, "strong_external_wall", aInertia.m_strongExternalWall);
	this.addSubElement(aNode, "strong_internal_wall", aInertia.m_strongInternalWall);
    }
    
    /**
     * Writes an inertia mass element: id, name, area, element type with a default, mass and a
     * coefficient.
     */
    private void createXmlFrom_InertiaElement(InertiaMassElement aInertiaElement, Element aNode){
	this.addSubElement(aNode, "_ID_", aInertiaElement.m_objectNumberId);
	this.addSubElement(aNode, "name", aInertiaElement.getName());
	this.addSubElement(aNode, "area", aInertiaElement.getArea());
	this.addSubElement(aNode, "area_formula", aInertiaElement.getAreaFormula());
	int ctype = InertiaElementTypeEn.OUTRA_MASSA.toValue();
	if(aInertiaElement.getElementType() != null){
	    ctype = aInertiaElement.getElementType().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_InertiaElement(BaseInertiaMassElement inertia_element, Element node) -> " + " inertia_element.getElementType() is null");
	}
	this.addSubElement(aNode, "element_type", ctype);
	this.addSubElement(aNode, "mass", aInertiaElement.getMass());
	this.addSubElement(aNode, "mass_formula", aInertiaElement.getMassFormula());
	this.addSubElement(aNode, "coeff", aInertiaElement.getCoeff());
    }
    
    /**
     * Writes a window: geometry, occlusion and opening codes, winter and summer shading angles and
     * factors, shading and solution references by id, position, frame permeability, a shadings
     * list and three glass counts. It is also used for the window of an unheated place.
     */
    private void createXmlFrom_Window(Window aWindow, Element aNode){
	this.addSubElement(aNode, "_ID_", aWindow.getObjectNumberId());
	this.addSubElement(aNode, "name", aWindow.getName());
	this.addSubElement(aNode, "height", aWindow.getHeight());
	this.addSubElement(aNode, "width", aWindow.getWidth());
	this.addSubElement(aNode, "area", aWindow.getAreaVarValue());
	this.addSubElement(aNode, "number_of_equals", aWindow.getNumberOfEquals());
	this.addSubElement(aNode, "description", aWindow.getDescription());
	this.addSubElement(aNode, "compartment_area", aWindow.getCompartmentArea());
	
	int ctype = NOcclusionISO10077En.NONE.toValue();
	if(aWindow.getnOcclusion() != null){
	    ctype = aWindow.getnOcclusion().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " window.getnOcclusion() is null");
	}
	this.addSubElement(aNode, "n_occlusion_type", ctype);
	
	ctype = OpeningTypeEn.RUN.toValue();
	if(aWindow.getOpening() != null){
	    ctype = aWindow.getOpening().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " window.getOpening() is null");
	}
	this.addSubElement(aNode, "opening", ctype);
	// The false argument passed to most angle getters is passed through as given.
	this.addSubElement(aNode, "alpha_h_win", aWindow.getWinterAlphaH());
	this.addSubElement(aNode, "alpha_0_win", aWindow.getWinterAlpha0(false));
	this.addSubElement(aNode, "beta_e_win", aWindow.getWinterBetaE(false));
	this.addSubElement(aNode, "beta_d_win", aWindow.getWinterBetaD(false));
	this.addSubElement(aNode, "alpha_h_sum", aWindow.getSummerAlphaH());
	this.addSubElement(aNode, "alpha_0_sum", aWindow.getSummerAlpha0(false));
	this.addSubElement(aNode, "beta_e_sum", aWindow.getSummerBetaE(false));
	this.addSubElement(aNode, "beta_d_sum", aWindow.getSummerBetaD(false));
	
	this.addSubElement(aNode, "is_summer_shading_equal_winter", aWindow.isSummerShadingEqualWinter());
	this.addSubElement(aNode, "window_depth", aWindow.getWindowDepth());
	this.addSubElement(aNode, "is_hardcoded_f", aWindow.isHardcodedF());
	
	this.addSubElement(aNode, "winter_fh", aWindow.getWinterFh());
	this.addSubElement(aNode, "winter_fo", aWindow.getWinterFo());
	this.addSubElement(aNode, "winter_ff", aWindow.getWinterFf());
	this.addSubElement(aNode, "summer_fo", aWindow.getSummerFo());
	this.addSubElement(aNode, "summer_ff", aWindow.getSummerFf());
	this.addSubElement(aNode, "user_defined_uw", aWindow.mUserDefinedUw);
	
	// The "is_existing_building" element stores isSimplifiedShadings().
	this.addSubElement(aNode, "is_existing_building", aWindow.isSimplifiedShadings());
	this.addSubElement(aNode, "winter_fw", aWindow.getWinterFw());
	this.addSubElement(aNode, "summer_prot_mobile", aWindow.isSummerProtMobile());
	
	ctype = ExistingShadingEn.NORMAL_SHADING.toValue();
	if(aWindow.getExBuildSumShading() != null){
	    ctype = aWindow.getExBuildSumShading().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " window.getExBuildSumShading() is null");
	}
	this.addSubElement(aNode, "ex_build_summer_shading", ctype);
	
	ctype = ExistingShadingEn.NORMAL_SHADING.toValue();
	if(aWindow.getExBuildWinShading() != null){
	    ctype = aWindow.getExBuildWinShading().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " window.getExBuildWinShading() is null");
	}
	this.addSubElement(aNode, "ex_build_winter_shading", ctype);
	
	String or = OrientationEn.N.toString();
	if(aWindow.getOrientation(false) != null){
	    or = aWindow.getOrientation(false).toString();
	} else {
	    this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " window.getOrientation(false) is null");
	}
	this.addSubElement(aNode, "orientation_code", or);
	
	// Shadings are referenced by id; "NONE" means no shading, and that case is not logged.
	String str = "NONE";
	if(aWindow.getSummerShading() != null){
	    str = aWindow.getSummerShading().getId();
	}
	this.addSubElement(aNode, "summer_shading", str);
	
	ctype = ColorEn.AVERAGE.toValue();
	if(aWindow.getSummerShadingColor() != null){
	    ctype = aWindow.getSummerShadingColor().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " window.getSummerShadingColor() is null");
	}
	this.addSubElement(aNode, "summer_shading_color", ctype);
	
	str = "NONE";
	if(aWindow.getWinterShading() != null){
	    str = aWindow.getWinterShading().getId();
	}
	this.addSubElement(aNode, "winter_shading", str);
	
	ctype = ColorEn.AVERAGE.toValue();
	if(aWindow.getWinterShadingColor() != null){
	    ctype = aWindow.getWinterShadingColor().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " window.getWinterShadingColor() is null");
	}
	this.addSubElement(aNode, "winter_shading_color", ctype);
	
	// A missing solution is stored as "NONE" and logged.
	String sol = "NONE";
	if(aWindow.getSolution() != null)
	    sol = aWindow.getSolution().getId();
	else this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " window.getSolution() is null");
	this.addSubElement(aNode, "solution", sol);
	
	this.addSubElement(aNode, "use_winter_protection_in_summer", aWindow.isUseWinterProtectionInSummer());
	
	ctype = SurroundingPlacePosEn.EXTERNAL.toValue();
	if(aWindow.getPosition() != null){
	    ctype = aWindow.getPosition().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " window.getPosition() is null");
	}
	this.addSubElement(aNode, "position", ctype);
	
	String name = "NONE";
	if(aWindow.getNotHeatedPlace() != null)
	    name = aWindow.getNotHeatedPlace().getName();
	this.addSubElement(aNode, "not_heated_place_code", name);
	
	this.addSubElement(aNode, "emulate_north_orientation", aWindow.isEmulateNorthOrientation());
	this.addSubElement(aNode, "convert_external_u", aWindow.isConvertExternalU());
	
	ctype = FrameAirPermeabilityEn.CLASS_1.toValue();
	if(aWindow.getFrameAirPermeability() != null){
	    ctype = aWindow.getFrameAirPermeability().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " window.getFrameAirPermeability() is null");
	}
	this.addSubElement(aNode, "frame_air_permeability", ctype);
	
	Window win = aWindow;
	Element elm = new Element("shadings");
	Element nel;
	// Each shading entry becomes a shading element. A null shading reference leaves out sname but
	// keeps the other fields, and the problem is logged.
	for(Window.ShadingEl sel : win.getShadingLst()){
	    if(sel != null){
		nel = new Element("shading");
		if(sel.mShading != null){
		    this.addSubElement(nel, "sname", sel.mShading.getId());
		} else {
		    this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " sel.shading is null");
		}
		this.addSubElement(nel, "_ID_", sel.getObjectNumberId());
		
		ctype = ColorEn.CLEAR.toValue();
		if(sel.mColor != null){
		    ctype = sel.mColor.toValue();
		} else {
		    this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " sel.color is null");
		}
		this.addSubElement(nel, "color", ctype);
		this.addSubElement(nel, "is_mobile", sel.mIsMobile);
		
		ctype = NOcclusionEn.NONE.toValue();
		if(sel.mNocclusion != null){
		    ctype = sel.mNocclusion.toValue();
		} else {
		    this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " sel.nocc is null");
		}
		this.addSubElement(nel, "nocclusion", ctype);
		
		elm.appendChild(nel);
	    } else {
		this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " ShadingEl is null");
	    }
	}
	aNode.appendChild(elm);
	
	ctype = BlindBoxPermEn.eNONE.toValue();
	if(win.getBlindBoxPerm() != null){
	    ctype = win.getBlindBoxPerm().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_Window(BaseWindow window, Element node) -> " + " win.getBlindBoxPerm() is null");
	}
	this.addSubElement(aNode, "blind_box_perm", ctype);
	
	// The name of the linked area element, or "NONE".
	str = "NONE";
	if(win.getAreaElementName() != null)
	    str = win.getAreaElementName();
	
	this.addSubElement(aNode, "area_element_name", str);
	this.addSubElement(aNode, "is_north_quadrant", win.isNorthQuadrant());
	this.addSubElement(aNode, "window_changed", win.isWindowChanged());

	// Glass counts are stored for positions 1, 2 and 3 only.
	this.addSubElement(aNode, "glass_number_1", win.getGlassNumber(1));
	this.addSubElement(aNode, "glass_number_2", win.getGlassNumber(2));
	this.addSubElement(aNode, "glass_number_3", win.getGlassNumber(3));
    }
    
    /**
     * Writes an unheated place: its areas and formulas, space type, size class and formula, the
     * hardcoded factor, airtightness, an optional window, emissivity and ventilation influence,
     * with defaults logged.
     */
    private void createXmlFrom_NHPlace(NHPlace aNhplace, Element aNode){
	this.addSubElement(aNode, "_ID_", aNhplace.getObjectNumberId());
	this.addSubElement(aNode, "name", aNhplace.getName());
	this.addSubElement(aNode, "au", aNhplace.getAu());
	this.addSubElement(aNode, "ai", aNhplace.getAi());
	this.addSubElement(aNode, "auf", aNhplace.getAuFormula());
	this.addSubElement(aNode, "aif", aNhplace.getAiFormula());
	
	int ctype = NHDSpaceTypeEn.OTHER.toValue();
	if(aNhplace.getBtrSpaceType() != null){
	    ctype = aNhplace.getBtrSpaceType().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_NHPlace(BaseNHPlace nhplace, Element node) -> " + " spc.getBtrSpaceType() is null");
	}
	this.addSubElement(aNode, "btr_space_type", ctype);
	
	ctype = VenuSizeEn.LESS_50.toValue();
	if(aNhplace.getVsize() != null){
	    ctype = aNhplace.getVsize().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_NHPlace(BaseNHPlace nhplace, Element node) -> " + " spc.getVsize() is null");
	}
	this.addSubElement(aNode, "vsize", ctype);
	
	String str = "NONE";
	if(aNhplace.getVsizeFormula() != null) 
	    str = aNhplace.getVsizeFormula();
	
	this.addSubElement(aNode, "vsize_formula", str);
	this.addSubElement(aNode, "hard_btr", aNhplace.getHardBtr());
	this.addSubElement(aNode, "is_hard_btr", aNhplace.isHardBtr());
	
	ctype = NHDSpaceVentEn.MEDIUM_VENTILATED.toValue();
	if(aNhplace.getSpaceAirtight() != null){
	    ctype = aNhplace.getSpaceAirtight().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_NHPlace(BaseNHPlace nhplace, Element node) -> " + " spc.getSpaceAirtight() is null");
	}
	this.addSubElement(aNode, "space_airtight", ctype);
	
	// The window of an unheated place goes through the same writer as the unit's windows, nested
	// inside this element.
	if(aNhplace.getWindow() != null){
	    Element elm = new Element("window");
	    this.createXmlFrom_Window(aNhplace.getWindow(), elm);
	    aNode.appendChild(elm);
	}
	
	this.addSubElement(aNode, "has_emissivity", aNhplace.isHasEmissivity());
	
	ctype = EmissivityEn.LOW.toValue();
	if(aNhplace.getSpaceEmissivity() != null){
	    ctype = aNhplace.getSpaceEmissivity().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_NHPlace(BaseNHPlace nhplace, Element node) -> " + " spc.getSpaceEmissivity() is null");
	}
	this.addSubElement(aNode, "space_emissivity", ctype);
	
	ctype = VentilationInfluenceEn.MEDIUM_PERMEABLE.toValue();
	if(aNhplace.getVentilationInfluence() != null){
	    ctype = aNhplace.getVentilationInfluence().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_NHPlace(BaseNHPlace nhplace, Element node) -> " + " spc.getVentilationInfluence() is null");
	}
	this.addSubElement(aNode, "ventilation_influence", ctype);
    }
    
    /**
     * Writes one user variable as a user_var element holding every typed slot (int, double,
     * boolean, string, path), whatever its type, plus the type code.
     */
    private void createXml_FromPreferenceKey(Element aNode, PreferencesKey aPkey){
	Element uvarElm = new Element("user_var");
	
	this.addSubElement(uvarElm, "key", aPkey.FKey);
	this.addSubElement(uvarElm, "intv", aPkey.FIntValue);
	this.addSubElement(uvarElm, "doublev", aPkey.FDoubleValue);
	this.addSubElement(uvarElm, "booleanv", aPkey.FBoolValue);
	this.addSubElement(uvarElm, "stringv", aPkey.FStringValue);

        // The path slot is made relative to the archive folder. A null path cannot be made
        // relative and is stored as "$NR$null".
        String path = convertPathToRelative(aPkey.FPathValue);
	this.addSubElement(uvarElm, "pathv", path);
	// The type is read without a null check.
	this.addSubElement(uvarElm, "type", aPkey.FType.toValue());
	
	aNode.appendChild(uvarElm);
    }
    
    /**
     * Writes the building level data: project identity, address and registry data, dates, the four
     * people records, region and exposure codes, user variables, process and certificate codes,
     * the surrounding and window solution summaries, and many project-wide flags. It also stores
     * fuel prices in the temporary database and renumbers window solution item ids as a side
     * effect.
     */
    private void createBuildingData(Element aBuildNode){
	this.addSubElement(aBuildNode, "project_designation", this.mProject.getProjectDesignation());
	this.addSubElement(aBuildNode, "considerNorthWindowsAreaInAenv", this.mProject.mConsiderNorthWindowsAreaInAenv);
	this.addSubElement(aBuildNode, "project_code", this.mProject.getProjectCode());
	this.addSubElement(aBuildNode, "construction_address", this.mProject.getConstructionAddress());
	this.addSubElement(aBuildNode, "construction_urbanization", this.mProject.getBusinessVenture());
	this.addSubElement(aBuildNode, "major_postal_code", this.mProject.getMajorPostalCode());
	this.addSubElement(aBuildNode, "minor_postal_code", this.mProject.getMinorPostalCode());
	this.addSubElement(aBuildNode, "construction_place", this.mProject.getPlace());
	this.addSubElement(aBuildNode, "conservatoria_number", this.mProject.getConservatoriaNumber());
	this.addSubElement(aBuildNode, "conservatoria_name", this.mProject.getConservatoriaName());
	this.addSubElement(aBuildNode, "conservatoria_inscription_missing", this.mProject.isConservatoriaInscriptionMissing());
	this.addSubElement(aBuildNode, "registration_code", this.mProject.getConservatoriaInsc());
	this.addSubElement(aBuildNode, "matriz_number", this.mProject.getMatrizNumber());
	this.addSubElement(aBuildNode, "construction_year", this.mProject.getConstYear(false));
	this.addSubElement(aBuildNode, "construction_altitude", this.mProject.getConstAltitude());
	this.addSubElement(aBuildNode, "distance_to_shore", this.mProject.getConstDistanceShore());
	// The project date goes through the Date overload without a null check. If it is null, no date
	// element is written and the failure is logged.
	this.addSubElement(aBuildNode, "date", this.mProject.getDate());
	this.addSubElement(aBuildNode, "use_manual_sce_vconsumption_after_july_2021", this.mProject.mUseManualSceVConsumptionAfterJuly2021);
	// Municipality and parish are read by name without null checks, so a missing one throws and
	// aborts the save through saveProject's handler.
	this.addSubElement(aBuildNode, "concelho", this.mProject.getConcelho().getName());
	this.addSubElement(aBuildNode, "freguesia", this.mProject.getFreguesia().getName());
	this.addSubElement(aBuildNode, "freguesia_number", this.mProject.getFreguesia().getNumber());
	
	Element elm;
	// Each of the four people records is optional; a missing one is logged and its element left
	// out.
	if(this.mProject.getOwner() != null){
	    elm = new Element("owner");
	    this.createXmlFrom_People(this.mProject.getOwner(), elm);
	    aBuildNode.appendChild(elm);	
	} else {
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " project.getOwner() is null");
	}
	
	if(this.mProject.getDesigner() != null){
	    elm = new Element("designer");
	    this.createXmlFrom_People(this.mProject.getDesigner(), elm);
	    aBuildNode.appendChild(elm);	
	} else{
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " project.getDesigner() is null");
	}
	
	
	if(this.mProject.getTechnician() != null){
	    elm = new Element("technician");
	    this.createXmlFrom_People(this.mProject.getTechnician(), elm);
	    aBuildNode.appendChild(elm);	
	} else {
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " project.getTechnician() is null");
	}
	
	
	if(this.mProject.getSupervisor() != null){
	    elm = new Element("supervisor");
	    this.createXmlFrom_People(this.mProject.getSupervisor(), elm);
	    aBuildNode.appendChild(elm);	
	} else {
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " project.getSupervisor() is null");
	}
	
	int mid = Page2TypeEn.NOT_APPLY.toValue();
	if(this.mProject.getPage2Type() != null){
	    mid = this.mProject.getPage2Type().toValue();
	} else {
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " project.getPage2Type() is null");
	}
	this.addSubElement(aBuildNode, "page2_type", mid);
	
	int ctype = RegionsEn.PC.toValue();
	if(this.mProject.getRegion() != null){
	    ctype = this.mProject.getRegion().toValue();
	} else {
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " project.getRegion() is null");
	}
	this.addSubElement(aBuildNode, "region", ctype);
	
	ctype = ExposureEn.MUITO_EXPOSTA.toValue();
	if(this.mProject.getExposure() != null){
	    ctype = this.mProject.getExposure().toValue();
	} else {
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " project.getExposure() is null");
	}
	this.addSubElement(aBuildNode, "exposure", ctype);
	
	
	this.addSubElement(aBuildNode, "project_description", this.mProject.getDescription());
	this.addSubElement(aBuildNode, "project_type", this.mProject.getProjectType());
	this.addSubElement(aBuildNode, "structure_type", this.mProject.getStructureType());
	this.addSubElement(aBuildNode, "use_ntse_nhp", this.mProject.isUseNhpSimplification());
	this.addSubElement(aBuildNode, "use_ntse_ltb", this.mProject.isUseLtbSimplification());
	this.addSubElement(aBuildNode, "number_floors", this.mProject.getNumberFloors());
	this.addSubElement(aBuildNode, "underground_floors", this.mProject.getUndergroundFloors());
	this.addSubElement(aBuildNode, "was_concelho_defined", this.mProject.mWasConcelhoDefined);
	this.addSubElement(aBuildNode, "simplified_north_shadings_allways_without", this.mProject.mSimplifiedNorthShadingsAlwaysWithout);
		
	// The project's user_vars container is appended even when empty.
	elm = new Element("user_vars");
	for(PreferencesKey pkey : this.mProject.getUserVars()){
	    if(pkey != null){
		this.createXml_FromPreferenceKey(elm, pkey);
	    } else {
		this.addErrorMessage("createBuildingData(Element build_node) -> " + " pkey is null");
	    }
	}
	aBuildNode.appendChild(elm);
	
	ctype = ProcessTypeEn.NEW.toValue();
	if(this.mProject.getProcessType() != null){
	    ctype = this.mProject.getProcessType().toValue();
	} else {
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " proj.getProcessType() is null");
	}
	this.addSubElement(aBuildNode, "process_type", ctype);
	
	
	ctype = REHContextTypeEn.PRECERT.toValue();
	if(this.mProject.getRehContextType() != null){
	    ctype = this.mProject.getRehContextType().toValue();
	} else {
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " proj.getRehContextType() is null");
	}
	this.addSubElement(aBuildNode, "cert_type", ctype);
	
	ctype = BuildingUnitsTypeEn.WITH_UNITS.toValue();
	if(this.mProject.getBuildingFractionsType() != null){
	    ctype = this.mProject.getBuildingFractionsType().toValue();
	} else {
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " proj.getBuildingFractionsType() is null");
	}
	this.addSubElement(aBuildNode, "building_fractions_type", ctype);
	
	ctype = BuildingUsageTypeEn.HABITATION.toValue();
	if(this.mProject.getBuildingUsageType() != null){
	    ctype = this.mProject.getBuildingUsageType().toValue();
	} else {
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " proj.getBuildingUsageType() is null");
	}
	this.addSubElement(aBuildNode, "building_usage_type", ctype);
	
	this.addSubElement(aBuildNode, "social_house", this.mProject.mSocialHouse);
	this.addSubElement(aBuildNode, "allow_agrav_horizontal_elements", this.mProject.allowAgravHorizontalElements());
	this.addSubElement(aBuildNode, "process_date", this.mProject.getProcessDate());
	this.addSubElement(aBuildNode, "operationType", this.mProject.mOperationType.toValue());
	
	// Fuel prices are keyed by fuel id, so a later fuel with the same id replaces an earlier one.
	// For ids 1, 2, 1 with costs 0.1, 0.2, 0.3, the map ends as {1=0.3, 2=0.2}.
	Map<Integer, Double> fuelPrices = new HashMap<Integer, Double>();
	for(Fuel fuel : this.mProject.getFuelLst()){
	    if(fuel != null)
		fuelPrices.put(fuel.id, fuel.cost);
	    else this.addErrorMessage("createBuildingData(Element build_node) -> " + " fuel is null");
	}
	try {
	    // The prices go to the database through the field mDbTmpPath, which is why saveProject
	    // sets it before setUpData calls this method.
	    BuildingDBase.addFuelPriceLstToDB(fuelPrices, this.mDbTmpPath);
	} catch (EUserException e) {
	    Globals.coreWorker.sendCrashError(e, true);
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " addFuelPriceLstToDB \n" + e.toString());
	}
	
	this.addSubElement(aBuildNode, "elements_with_soil_simplification", this.mProject.isUseElementsWithSoilSimplification());
	ctype = CertEmissionContextEn.CONSTRUCTION_LICENSE.toValue();
	if(this.mProject.getCertificateContext() != null){
	    ctype = this.mProject.getCertificateContext().toValue();
	} else {
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " proj.getCertificateContext() is null");
	}
	this.addSubElement(aBuildNode, "certificate_motive", ctype);
	
	// The new certificate motive is read without a null check, unlike the older certificate
	// context just above.
	this.addSubElement(aBuildNode, "certificate_motive_new", this.mProject.getCertificateMotive().toValue());
	this.addSubElement(aBuildNode, "recs_window_area_30pc", this.mProject.isRecsWindowArea30Pc());
	this.addSubElement(aBuildNode, "is_ventilation_profile_simple_percentage", this.mProject.isVentilationProfileSimplePercentage());
	
	ProjectSolutions psols = this.mProject.getSolutions();
	if(psols != null){
	    elm = new Element("surrsol_data");
	    List<SurroundingSolution> sol_lst = psols.getSurroundingSolutions();
	    
	    // Each surrounding solution gets a summary element with its code, type and position codes
	    // (defaulting to 1) and U-value data.
	    for(SurroundingSolution sol : sol_lst){
		Element elm2 = new Element("surr_solution");
		this.addSubElement(elm2, "code", sol.getId());
		this.addSubElement(elm2, "is_rapid_solution", sol.getIsRapidSolution());
		int num = 1;
		if(sol.getType() != null){
		    num = sol.getType().toValue();
		} else {
		    this.addErrorMessage("createBuildingData(Element build_node) -> " + " sol.getType() is null");
		}
		this.addSubElement(elm2, "place_type", num);
		num = 1;
		if(sol.getPosition() != null){
		    num = sol.getPosition().toValue();
		} else {
		    this.addErrorMessage("createBuildingData(Element build_node) -> " + " sol.getPosition() is null");
		}
		this.addSubElement(elm2, "place_pos", num);
		this.addSubElement(elm2, "is_u_harcoded", sol.getIsUHardcoded());
		this.addSubElement(elm2, "u_value", sol.getHardcodedUValue());
		this.addSubElement(elm2, "contact_with_soil", sol.getIsContactWithSoil());
		
		elm.appendChild(elm2);
	    }
	    
	    aBuildNode.appendChild(elm);

	    elm = new Element("winsol_data");
	    List<WindowSolution> window__sols = psols.getWindowSolutions();
	    // The counter runs across all window solutions, so ids are unique in the file. Two
	    // solutions with two and one items give ID_1 and ID_2 for the first and ID_3 for the
	    // second.
	    int n = 1;
	    for(WindowSolution sol : window__sols){
		Element elm2 = new Element("win_solution");
		this.addSubElement(elm2, "id", sol.getId());
		this.addSubElement(elm2, "description", sol.getDescription());
		this.addSubElement(elm2, "user_defined_uw", sol.mUserDefinedUw);
		
		List<WindowSolution.WindowSolutionElement> winElms = sol.getWindowElements();
		for(WindowSolution.WindowSolutionElement winSElm : winElms){
		    if(winSElm.solution == null){
			this.addErrorMessage("createBuildingData(Element build_node) -> " + " winSElm.solution is null");
			continue;
		    }
		    Element elm3 = new Element("solution");
		    // This rewrites the id on the project's own object, not a copy. The new id lasts after
		    // the save, and setUpData relies on it when it writes the database rows afterwards.
		    winSElm.solution.setId("ID_" + n);
		    n++;
		    this.addSubElement(elm3, "id", winSElm.solution.getId());
		    this.addSubElement(elm3, "distance", winSElm.distanceToPrevWindow);
		    this.addSubElement(elm3, "interpolation_ITE50_table_values", winSElm.solution.isInterpolationITE50TableValues());
		    this.addSubElement(elm3, "interpolation_ITE50_table_air_layer_thickness", winSElm.solution.getInterpolationITE50TableAirLayerThickness());
		    elm2.appendChild(elm3);
		}
		// The element is appended before its fixed, swivel and run values are added, and those
		// later children still land in it because the tree is changed in place.
		elm.appendChild(elm2);
		
		// Indexes 0 to 3 are read from each array, so every hardcoded U array must hold at least
		// four values or the save fails.
		double fixedOpn[] = sol.getHarcodedUwFixedOpn();
		this.addSubElement(elm2, "fixed_1", fixedOpn[0]);
		this.addSubElement(elm2, "fixed_2", fixedOpn[1]);
		this.addSubElement(elm2, "fixed_3", fixedOpn[2]);
		this.addSubElement(elm2, "fixed_4", fixedOpn[3]);
		
		double swivelOpn[] = sol.getHarcodedUwSwivelOpn();
		this.addSubElement(elm2, "swivel_1", swivelOpn[0]);
		this.addSubElement(elm2, "swivel_2", swivelOpn[1]);
		this.addSubElement(elm2, "swivel_3", swivelOpn[2]);
		this.addSubElement(elm2, "swivel_4", swivelOpn[3]);
		
		double runOpn[] = sol.getHarcodedUwRunOpn();
		this.addSubElement(elm2, "run_1", runOpn[0]);
		this.addSubElement(elm2, "run_2", runOpn[1]);
		this.addSubElement(elm2, "run_3", runOpn[2]);
		this.addSubElement(elm2, "run_4", runOpn[3]);
		
		this.addSubElement(elm2, "uw_all", sol.getHardcodedUwAll());
		this.addSubElement(elm2, "g_val", sol.getHardcodedG());
		this.addSubElement(elm2, "calculated_complex_solution", sol.isCalculatedComplexSolution());
		this.addSubElement(elm2, "calculated_iso_10077", sol.isCalculationByIso10077());
		this.addSubElement(elm2, "default_by_iso_10077", sol.defaultCalculationByIso10077);
	    }
	    aBuildNode.appendChild(elm);
	} else {
	    this.addErrorMessage("createBuildingData(Element build_node) -> " + " psols is null");
	}
	
	this.addSubElement(aBuildNode, "limit_ITE54_U_values_to_tables", this.mProject.mLimitITE54UValuesToTables);
	this.addSubElement(aBuildNode, "summer_shading_equal_winter_affects_all", this.mProject.mSummerShadingEqualWinterAffectsAll);
	this.addSubElement(aBuildNode, "survey_date_and_hour_equal", this.mProject.getSurveyDateAndHourEqual());
	this.addSubElement(aBuildNode, "export_improvement_measures_potential_calculation", this.mProject.exportImprovementMeasuresPotentialCalculation());
	this.addSubElement(aBuildNode, "all_REH_process_images_are_equal", this.mProject.m_allREHProcessImagesAreEqual);
	this.addSubElement(aBuildNode, "all_RECS_process_images_are_equal", this.mProject.m_allRECSProcessImagesAreEqual);
	this.addSubElement(aBuildNode, "all_REH_RP_documents_are_equal", this.mProject.m_allREHRPDocumentsAreEqual);
	this.addSubElement(aBuildNode, "all_RECS_RP_documents_are_equal", this.mProject.m_allRECSRPDocumentsAreEqual);
	this.addSubElement(aBuildNode, "all_REH_FC_documents_are_equal", this.mProject.m_allREHFCDocumentsAreEqual);
	this.addSubElement(aBuildNode, "all_RECS_FC_documents_are_equal", this.mProject.m_allRECSFCDocumentsAreEqual);
	this.addSubElement(aBuildNode, "all_REH_RV_documents_are_equal", this.mProject.m_allREHRVDocumentsAreEqual);
	this.addSubElement(aBuildNode, "all_RECS_RV_documents_are_equal", this.mProject.m_allRECSRVDocumentsAreEqual);
	this.addSubElement(aBuildNode, "all_REH_lev_documents_are_equal", this.mProject.m_allREHLevDocumentsAreEqual);
	this.addSubElement(aBuildNode, "all_RECS_lev_documents_are_equal", this.mProject.m_allRECSLevDocumentsAreEqual);
	this.addSubElement(aBuildNode, "all_REH_RSol_documents_are_equal", this.mProject.m_allREHRSolDocumentsAreEqual);
	this.addSubElement(aBuildNode, "all_RECS_RSol_documents_are_equal", this.mProject.m_allRECSRSolDocumentsAreEqual);
	this.addSubElement(aBuildNode, "all_REH_other_documents_are_equal", this.mProject.m_allREHOtherDocumentsAreEqual);
	this.addSubElement(aBuildNode, "all_RECS_other_documents_are_equal", this.mProject.m_allRECSOtherDocumentsAreEqual);
	
	this.addSubElement(aBuildNode, "default_uwdn_by_iso10077", this.mProject.m_defaultUwdnByISO10077);
    }
    
    private void createXmlFrom_People(People aPeople, Element aNode){
	this.addSubElement(aNode, "name", aPeople.getName());
	this.addSubElement(aNode, "address", aPeople.getAddress());
	this.addSubElement(aNode, "door", aPeople.getDoor());
	this.addSubElement(aNode, "floor", aPeople.getFloor());
	this.addSubElement(aNode, "fiscal_number", aPeople.getNif());
	this.addSubElement(aNode, "professional_number", aPeople.getProfessionalNumber());
	this.addSubElement(aNode, "company", aPeople.getCompany());
	this.addSubElement(aNode, "phone", aPeople.getPhone());
	this.addSubElement(aNode, "email", aPeople.getEmail());
	this.addSubElement(aNode, "major_pcode", aPeople.getMajorpcode());
	this.addSubElement(aNode, "minor_pcode", aPeople.getMinorpcode());
	
	int ctype = ProfessionalOrderEn.OE.toValue();
	if(aPeople.getProfOrder() != null){
	    ctype = aPeople.getProfOrder().toValue();
	} else {
	    this.addErrorMessage("createXmlFrom_People(BasePeople people, Element node) -> " + " people.getProfOrder() is null");
	}
	this.addSubElement(aNode, "professional_order", ctype);
    }
    
    /**
     * Builds the manifest text. A normal save gives "file_version 5.1\nprogram dt1". A backup adds
     * a line such as "backupinfo:/p/casa.dtz;;;Casa;;;1700000000000": the real filename, the
     * designation and the current time, separated by ";;;".
     */
    private String getManifest(){
	String mdata = "file_version 5.1\n";
	mdata += "program dt1";
	if(this.mIsBackup){
	    mdata += "\nbackupinfo:";
	    
	    // The time is in milliseconds, so backups of the same project can be told apart and
	    // ordered by this value.
	    long localtime = (new Date()).getTime();
	    mdata += this.mProject.getFileName() + ";;;" + this.mProject.getProjectDesignation() + ";;;" + Long.toString(localtime);
	}
	
	return mdata;
    }
}
