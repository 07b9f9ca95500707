/*
 * Reads a zipped project archive and builds a Project object graph from it. The entry named
 * project.xml is read as UTF-8 text, gets a few old tag names patched, and is parsed with XOM. The
 * entry named db.db is copied to a temporary file, which database helpers then query for
 * solutions, climate data, fuel prices and usage profiles. loadProject works in a fixed order:
 * version checks, database lists, building-level data, one Unit per fraction element, and finally
 * passes that renumber duplicate object ids and give not heated place windows a solution. Building
 * data must come before the fractions, because units look up fuels, shadings and solutions that
 * earlier steps store in instance fields and in the project. Status is returned through the public
 * errorCode and errorMsg fields, and loadedProject makes final adjustments before handing the
 * project out.
 */
package net.dalranor.mfile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.SurroundingsDBase;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mbdata.XMLTools;
import net.dalranor.mbdata.den.PreferenceEn;
import net.dalranor.mproj.TechnicalSystemsKernel;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.RegulationEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;
import net.dalranor.utils.FileFormatUtils;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.ClimaDBase;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mcore.legis.Portaria2972019;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.project.Concelho;
import net.dalranor.mproj.project.Freguesia;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.People;
import net.dalranor.mproj.project.den.ExposureEn;
import net.dalranor.mproj.project.den.Page2TypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUnitsTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUsageTypeEn;
import net.dalranor.mproj.project.reh.den.CertEmissionContextEn;
import net.dalranor.mproj.project.reh.den.CertEmissionMotiveEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.mbdata.ProfileDBase;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureJustificationEn;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;
import net.dalranor.mproj.project.den.BuildingSituationTypeEn;
import net.dalranor.mproj.project.den.ElectricCarChargerTypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.mproj.project.recs.den.ActivityTypeEn;
import net.dalranor.mproj.project.recs.den.EquipmentTypeEn;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;
import net.dalranor.mproj.project.reh.den.UnitSituationEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.LTBMethodTypeEn;
import net.dalranor.mproj.thermalbridges.den.SlabInsulationPosEn;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.mproj.thermalbridges.den.WallInsulationPosEn;
import net.dalranor.mproj.aircond.den.AirConditioningSubTypeEn;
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
import net.dalranor.mproj.technicsystems.reh.den.HeatPumpHWSQusProfileEn;
import net.dalranor.mproj.technicsystems.reh.den.HeatPumpTransferTypeEn;
import net.dalranor.mproj.technicsystems.reh.den.SimpleHWSUsageProfileEn;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.improvements.den.ImprovementAssociationMeasureEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureResumeEn;
import net.dalranor.mproj.inertia.Inertia;
import net.dalranor.mproj.inertia.InertiaMassElement;
import net.dalranor.mproj.inertia.den.InertiaElementTypeEn;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.reh.den.EmissivityEn;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.mproj.thermalbridges.den.PavementInsulationPosEn;
import net.dalranor.mproj.thermalbridges.den.SoilTypeEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.IluminationComponent;
import net.dalranor.mproj.project.UnitSize;
import net.dalranor.mproj.project.den.BallastTypeEn;
import net.dalranor.mproj.project.den.LigthControlSystemEn;
import net.dalranor.mproj.project.recs.den.AgeTypeEn;
import net.dalranor.mproj.project.recs.den.BulbTypeEn;
import net.dalranor.mproj.project.recs.den.PolutionTypeEn;
import net.dalranor.mproj.project.recs.den.SpaceUsageTypeEn;
import net.dalranor.mproj.project.recs.den.VentilationPosTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.mproj.ventilation.VentilationComponent;
import net.dalranor.mproj.ventilation.den.VentilationCalcMethodEn;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.BlindBoxPermEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.mproj.project.den.ProfessionalOrderEn;
import net.dalranor.mproj.project.den.SubRegionsEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceTypeEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceVentEn;
import net.dalranor.mproj.project.reh.den.VenuSizeEn;
import net.dalranor.mproj.ventilation.den.DuctPressureLossEn;
import net.dalranor.mproj.ventilation.den.RoofInclinationEn;
import net.dalranor.mproj.ventilation.den.VentilationInfluenceEn;
import java.util.HashMap;

/**
 * Runs as an Eclipse JFace progress task: setParams stores the arguments, run performs the load,
 * and the caller then reads errorCode and calls loadedProject. An instance keeps per-load state:
 * the version, the temporary database path, and the shading and window solution lists. Early steps
 * of a load fill that state, and later parsing steps of the same load read it.
 */
public class ProjectFileLoad implements IRunnableWithProgress {
	/**
	 * Status codes stored in errorCode. setParams resets the code to OK. ERROR marks parse,
	 * database or unit failures, and some of these still leave a loaded project. VERSION_ERROR
	 * marks a file newer than 5.1 loaded without force. NOT_FOUND marks a path that is missing or
	 * is a directory.
	 */
	public static final int OK = 1;
	public static final int ERROR = 2;
	public static final int VERSION_ERROR = 3;
	public static final int NOT_FOUND = 4;


	/**
	 * Format version read from the file_version tag and passed through DMath.roundf with one
	 * decimal. Every version-dependent branch in the parsing methods compares against this field,
	 * so it must be set before createBuildingData and createUnitData run. The starting value of
	 * 1.0 only holds until a file is read.
	 */
	private double fileVersion = 1.0;
	/**
	 * Saved by setParams for run. The file name is trimmed there, so leading and trailing blanks
	 * in the path are dropped before the file is opened.
	 */
	private String fnameParam = null;
	private boolean isBackupParam = false;
	/**
	 * When true, files with a version above 5.1 are loaded instead of being refused with
	 * VERSION_ERROR.
	 */
	private boolean forceParam = false;
	/**
	 * Project under construction. It is created only after the version checks pass, so it stays
	 * null for missing files, refused versions and parse failures. createAbsolutePath reads its
	 * file name whenever a stored path is resolved.
	 */
	private Project mProject = null;
	/**
	 * Shadings read from the archive's database. createFromXml_Window matches summer, winter and
	 * listed shadings against their ids, so a shading id absent from this list leaves the window
	 * without that shading. If the database read fails first, this stays an empty list.
	 */
	private List<Shading> shadingSolutions = new ArrayList<Shading>();
	/**
	 * Absolute path of the temporary copy of db.db. It stays null when the archive has no such
	 * entry, and every database helper called during parsing receives this value.
	 */
	private String dbTmpPath = null;
	private RegulationEn regulation = null;
	/**
	 * Set only for the version cases in loadProject. Other failures leave it as it was, and
	 * setParams does not clear it.
	 */
	public String errorMsg = "";
	/**
	 * Stays OK after a clean load. ERROR can coexist with a returned project when one fraction or
	 * the database solution lists fail, because those failures are reported and loading carries
	 * on.
	 */
	public int errorCode = OK;
	/**
	 * Window solution items read from the database, kept apart from the project.
	 * createBuildingData looks items up here by id while building WindowSolution groups. Only
	 * items named by those groups reach the project's solutions, or every item when the file has
	 * no winsol_data.
	 */
	private List<WindowSolutionItem> baseWindowSolLoading = new ArrayList<WindowSolutionItem>();

		
	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InterruptedException {
		// UNKNOWN is used because the load reports no intermediate progress. The monitor is
		// neither passed to loadProject nor polled during parsing.
		monitor.beginTask("A carregar o ficheiro", IProgressMonitor.UNKNOWN);
			
		// The returned project is discarded here. It remains in mProject, and callers retrieve it
		// through loadedProject after run returns.
		loadProject(fnameParam, isBackupParam);
		
		monitor.done();
				
		// Cancellation is checked only after the whole load has finished. A cancel request
		// therefore turns a completed load into an InterruptedException rather than stopping it
		// early.
		if (monitor.isCanceled())
			throw new InterruptedException("A leitura do projecto foi cancelada");
	}
	

	
	/**
	 * Must be called before run, which takes its file name from here; a null filename throws at
	 * trim. Resetting errorCode to OK lets one instance report fresh status per load.
	 */
	public void setParams(String filename, boolean isBackup, boolean force) {
		this.fnameParam = filename.trim();
		this.isBackupParam = isBackup;
		this.forceParam = force;
		this.errorCode = ProjectFileLoad.OK;
	}

	
	/**
	 * Retorna o projecto aberto com sucesso. Retorna null se nao foi lido com sucesso.
	 * @return o projecto carregado ou null
	 */
	public Project loadedProject() {
		// The post-processing runs on every call, not once, so a second call repeats
		// clearPhantomFractions and the usage-type check. With a null project nothing runs and
		// null is returned.
		if (this.mProject != null) {
			this.mProject.clearPhantomFractions();
			this.checkBuildingUsageTypeVal();
			
			// Processos de edificios existentes recebem uma data de processo fixa
			if (mProject.getProcessType() == ProcessTypeEn.EXISTENT) {
				// GregorianCalendar months count from zero, so the middle argument is an index
				// rather than a month number. The date is built from constants and replaces any
				// process_date the file held, but only for EXISTENT processes.
				GregorianCalendar calendar = new GregorianCalendar(2013, 11, 30);
				this.mProject.setProcessDate(calendar.getTime());
			}
		}
		
		return this.mProject;
	}

	
	/**
	 * Recebe um path relativo ao ficheiro do projecto e devolve o path absoluto.
	 * Paths marcados com "$NR$" nao sao relativos e sao devolvidos sem a marca.
	 * 
	 * @param aImgRelPath path relativo
	 * @return path absoluto, ou null se nao for possivel converter
	 */
	private String createAbsolutePath(String aImgRelPath) {
		// The marker flags a stored path as not relative. For "$NR$photo.png" the marker is cut
		// and "photo.png" is returned without looking at the project location.
		if (aImgRelPath.startsWith("$NR$"))
			return aImgRelPath.substring("$NR$".length());
		
		// The base is mProject's file name. For backups this has already been replaced by
		// real_filename, so relative paths resolve against the original project's folder, not the
		// backup's. Any exception, including a null file name reaching the File constructor, gives
		// a null result.
		String projectPath = this.mProject.getFileName();
		try {
			File tf = new File(projectPath);
			String fpath = tf.getParent();
			// A file name with no parent directory leaves the relative path as stored instead of
			// prefixing a folder.
			if (fpath == null) {
				return aImgRelPath;
			}
			
			// Example: a project at "proj/house" with relative path "../img/a.png" is joined as
			// "proj/../img/a.png". getCanonicalPath then removes the dot segments and resolves the
			// result against the working directory into an absolute path.
			String npath = fpath + "/" + aImgRelPath; 
			File outf = new File(npath);
			return outf.getCanonicalPath();
		} catch (Exception e) {
			return null;
		}

	}
	

	/**
	 * @param aFilename caminho do projeto
	 * @return null se algum error acontecer senao retorna o projecto carregado
	 */
	public Project loadProject(String aFilename, boolean aIsBackup) {
		// Entry point for loading. It returns the project on success and null whenever NOT_FOUND,
		// VERSION_ERROR or an exception-driven ERROR is set; a directory counts as not found.
		// Failures inside database lookups or a single fraction are reported, set ERROR, and still
		// return the project.
		File file = new File(aFilename);
		if (!file.exists() || !file.isFile()) {
			errorCode = ProjectFileLoad.NOT_FOUND;
			return null;
		}
			
		try {
			File dbTmpFile = null;
			// Every entry is visited in archive order. Only project.xml and db.db are used, but
			// each entry's stream is still opened and then closed at the end of the iteration.
			ZipFile zipFile = new ZipFile(file);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			try {
				String xmlData = "";
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					InputStream stream = zipFile.getInputStream(entry);
					if (entry.getName().equals("project.xml")) {
						// The bytes are decoded explicitly as UTF-8, not with the platform
						// default. XOM later parses from this String through a Reader, so an
						// encoding named in the XML prolog does not change how the text was
						// decoded.
						BufferedReader br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
						StringBuilder sbuild = new StringBuilder(xmlData);
						String line;
						// readLine drops the line breaks, so each line is appended with a newline
						// to keep text spread over lines as it was.
						while ((line = br.readLine()) != null) {
							sbuild.append(line).append('\n');
						}
						xmlData = sbuild.toString();
						
						// Actualizar tags antigas orientadas a simple spaces directamente em 'xmlData'
						xmlData = updateSimpleOldItems(xmlData);
					}
					
					// The 1024-byte buffer is created for every entry, but only the db.db copy
					// below uses it.
					byte[] b = new byte[1024];
					if (entry.getName().equals("db.db")) {
						// createTempFile makes a uniquely named file in the system temporary
						// directory. Its path is stored in dbTmpPath, which WindowsDBase,
						// SurroundingsDBase, ClimaDBase, BuildingDBase and ProfileDBase receive
						// later in the load.
						dbTmpFile = File.createTempFile("c1234c10", ".db");
						FileOutputStream outStr = new FileOutputStream(dbTmpFile);
						int count;
						// read returns -1 at the end of the stream, and the loop stops on any
						// count that is not positive. Only the bytes actually read are written, so
						// a short final block is copied without padding.
						while ((count = stream.read(b)) > 0) {
							outStr.write(b, 0, count);
						}
						this.dbTmpPath = dbTmpFile.getAbsolutePath();
						outStr.close();
					}
					stream.close();
				}
				// The archive is closed once all entries have been visited. Everything after this
				// point works from xmlData and the temporary database file only.
				zipFile.close();
				/////////////////// ACABOU DE LER O FICHEIRO PARA A VARIAVEL xmlData
				
				// Criar o builder a partir do xml, sem resolver entidades externas
				Builder builder;
				// The SAX reader has external general and parameter entities switched off, so
				// entity declarations in the file do not make the parser load outside content. If
				// the reader cannot be created or rejects a feature, a default Builder without
				// these settings is used instead.
				try {
					XMLReader xmlReader = XMLReaderFactory.createXMLReader();
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					builder = new Builder(xmlReader);
				} catch (SAXException e) {
					builder = new Builder();
				}
				Document doc;
				try {
					// NUL characters are not allowed in XML 1.0 documents and would make the parse
					// fail, so they are removed from the text before building.
					xmlData = xmlData.replace("\0", "");
					doc = builder.build(new StringReader(xmlData));
					
					// Obter o elemento root
					Element root = doc.getRootElement();

					// The recent-file preference is updated only for regular files, never for
					// backups. A failure to store it is reported but does not stop the load.
					if (!aIsBackup) {
						try {
							Globals.pref.setLastFileUsed(aFilename);
						} catch (EUserException e) {
							Globals.coreWorker.sendCrashError(e, true);
						}
					}

					
					// CRIAR O PROJECTO
					fileVersion = XMLTools.getChildrenDoubleValueInNode(root, "file_version");
					fileVersion = DMath.roundf(fileVersion, 1);
					
					// This check runs first. With force off, a version of 5.2 stops here with
					// VERSION_ERROR while 5.1 itself passes. With force on, newer files continue
					// into the branches that handle 5.1 and above.
					if (this.fileVersion > 5.1 && !forceParam) {
						this.errorMsg = "A versão do projeto não é compatível com o programa";
						this.errorCode = ProjectFileLoad.VERSION_ERROR;
						return null;
					}
					
					// Version 1.0 files and files whose version reads as 0 are refused with ERROR
					// and a message. No Project is created for them, so loadedProject later
					// returns null.
					if (fileVersion == 1.0) {
						this.errorMsg = "De momento esta versão não consegue carregar projetos RCCTE";
						this.errorCode = ProjectFileLoad.ERROR;
						return null;
					}
					if (fileVersion == 0) {
						this.errorMsg = "Versão do ficheiro não identificada - Impossível continuar a leitura.";
						this.errorCode = ProjectFileLoad.ERROR;
						return null;
					}
					

					// Criar o RegulationEn
					String str_txt = XMLTools.getChildrenStringValueInNode(root, "regulation");
					// Example: "PT REH" becomes "REH" before fromName. Note that replace removes
					// every "PT " in the string, not only a leading one. A missing tag leaves
					// regulation null.
					if (str_txt != null) {
						if (str_txt.startsWith("PT "))
							str_txt = str_txt.replace("PT ", "");
						this.regulation = RegulationEn.fromName(str_txt);
					}
					
					// The project is created only now, after all refusals, and the calls below
					// fill it in place. createAbsolutePath needs its file name, which is set right
					// after.
					this.mProject = new Project();
					
					// The project id comes from the core worker at load time, not from the file.
					int id = Globals.coreWorker.getNewProjectId();
					this.mProject.setProjectId(id);
					this.mProject.setFileName(aFilename);
					
					// Os backups guardam o nome do ficheiro original na tag 'real_filename'
					if (aIsBackup) {
						// Replacing the file name here also changes the folder createAbsolutePath
						// resolves against, for every relative path read after this point.
						String fname = XMLTools.getChildrenStringValueInNode(root, "real_filename");
						this.mProject.setFileName(fname);
					}

					List<WindowSolutionItem> windowSolLst = null;
					List<SurroundingSolution> surrSolLst = null;
					
					/// Carregar as listas de solucoes a partir da base de dados
					///  - Acabamos de descomprimir a db num ficheiro temporario
					if (fileVersion != 1.0 && dbTmpFile != null) {
						// All three lists come from the temporary database. An EUserException from
						// any of them is reported and sets ERROR. The lists after the failing call
						// stay null, or keep their initial value, and parsing continues with fewer
						// solutions.
						try {
							this.shadingSolutions = WindowsDBase.getShadingLst(this.dbTmpPath);
							windowSolLst = WindowsDBase.getWindowSolutionsLst(this.dbTmpPath);
							surrSolLst  =  SurroundingsDBase.getSurroundingSolutionLst(this.dbTmpPath);
						} catch (EUserException e) {
							Globals.coreWorker.sendCrashError(e, true);
							this.errorCode = ProjectFileLoad.ERROR;
						}
					}
					
					ProjectSolutions psol = this.mProject.getSolutions();
					// As solucoes de janelas ficam numa lista temporaria usada durante a leitura
					if (windowSolLst != null) {
						for(WindowSolutionItem sol : windowSolLst) {
							this.baseWindowSolLoading.add(sol);
						}
					}
					if (surrSolLst != null) {
						for(SurroundingSolution ssol : surrSolLst) {
							psol.addSurroundingSolution(ssol);
						}
					}					
					
					// CRIACAO E ASSOCIACAO DOS COMPONENTES AO PROJECTO. [1] Building_data
					Elements build_node = root.getChildElements("building_data");
					if (build_node.size() > 0) {
						this.createBuildingData(build_node.get(0));
					}
						
					// CARREGAR TODAS AS FRACCOES [2] FRACTION 
					Elements fraction_lst = root.getChildElements("fraction");
					// Fractions load in document order. An EUserException from one is reported,
					// sets ERROR, and the remaining fractions are still read. The failing unit was
					// already added to the project at the start of createUnitData, so it stays
					// there with whatever fields were read before the failure.
					for(int x = 0; x < fraction_lst.size(); x++) {
						Element elm = fraction_lst.get(x);
						try {
							this.createUnitData(elm);
						} catch (EUserException e) {
							Globals.coreWorker.sendCrashError(e, true);
							this.errorCode = ProjectFileLoad.ERROR;
						}
					}							
					
					// The changed flag is cleared once construction is done, so the setters called
					// while loading do not leave the project marked as modified. The id and
					// solution passes below come after this point.
					mProject.setChanged(false);
					
					// Adaptar os ids dos ventiladores e limpar funcoes tecnicas soltas
					for (Unit unit: mProject.getUnitLst(false)) {
						FileFormatUtils.updateVentilatorObjectIds(unit);
						TechnicalSystemsKernel.clearRogueTechnicalFunctions(unit);
					}
					// Both passes need every unit in place, so they run only after all fractions
					// have been loaded. Duplicate ids are settled before not heated place windows
					// receive a fallback solution.
					this.correctDuplicatedObjectsIds();
					this.checkNotHeatedSpacesWindowSolutions();
					return mProject;					
				} catch (ParsingException e) {
					Globals.coreWorker.sendCrashError(e, true);
					this.errorCode = ProjectFileLoad.ERROR;
				} catch (IOException e) {
					Globals.coreWorker.sendCrashError(e, true);
					this.errorCode = ProjectFileLoad.ERROR;
				}
			} catch (IOException e) {					
				Globals.coreWorker.sendCrashError(e, true);
				this.errorCode = ProjectFileLoad.ERROR;
			}
		} catch (FileNotFoundException e) {
			Globals.coreWorker.sendCrashError(e, true);
			this.errorCode = ProjectFileLoad.ERROR;
		} catch (ZipException e) {
			Globals.coreWorker.sendCrashError(e, true);
			e.printStackTrace();
			this.errorCode = ProjectFileLoad.ERROR;
		} catch (IOException e) {
			Globals.coreWorker.sendCrashError(e, true);
			e.printStackTrace();
			this.errorCode = ProjectFileLoad.ERROR;
		}
		return null;
	}

	
	/**
	 * Leitura de uma opcao-key do programa.
	 * @param aElement elemento xml da opcao
	 * @param aProj projecto que recebe a opcao, ou null
	 * @param aFrac fraccao que recebe a opcao quando aProj e null
	 */
	private void createFromXml_PreferenceKey(Element aElement, Project aProj, Unit aFrac) {
		// A user var holds one value per type in separate tags. The type tag, default 1, is mapped
		// through PreferenceEn.fromValue and picks which of those values is stored.
		String key = XMLTools.getChildrenStringValueInNode(aElement, "key");
		String stringv = XMLTools.getChildrenStringValueInNode(aElement, "stringv");
		int intv = XMLTools.getChildrenIntValueInNode(aElement, "intv", 0);
		boolean booleanv = XMLTools.getChildrenBoolValueInNode(aElement, "booleanv");
		double doublev = XMLTools.getChildrenDoubleValueInNode(aElement, "doublev");
		int type = XMLTools.getChildrenIntValueInNode(aElement, "type", 1);
		PreferenceEn preft = PreferenceEn.fromValue(type);
		
		// Keys starting with IMAGE_SZ_ are always stored as doubles, with small values raised.
		// Example: doublev 10 with intv 40 gives 40, doublev 10 with intv 15 gives 50, and doublev
		// 30 is kept as read.
		if (key.startsWith("IMAGE_SZ_")) {
			preft = PreferenceEn.DOUBLE;
			if (doublev < 20) {
				if (intv > 20) {
					doublev = intv;
				} else {
					doublev = 50;
				}
			}			
		}
		// The path is resolved for every key, even when the type is not PATH. A "$NR$" value comes
		// back with the marker removed, and a failed resolution gives null.
		String pathv = XMLTools.getChildrenStringValueInNode(aElement, "pathv", "");
		
		// 1. Criar o path Absoluto -> Converter
		pathv = this.createAbsolutePath(pathv);
		
		// One target receives the value: the project when aProj is given, otherwise the unit. With
		// both null, or a type outside these five, the var is dropped.
		if (preft == PreferenceEn.STRING) {
			if (aProj != null)
				aProj.setVar(key, stringv);
			else if (aFrac != null)
				aFrac.setVar(key, stringv);
		}
		else if (preft == PreferenceEn.BOOLEAN) {
			if (aProj != null)
				aProj.setVar(key, booleanv);
			else if (aFrac != null)
				aFrac.setVar(key, booleanv);
		}
		else if (preft == PreferenceEn.DOUBLE) {
			if (aProj != null)
				aProj.setVar(key, doublev);
			else if (aFrac != null)
				aFrac.setVar(key, doublev);
		}
		else if (preft == PreferenceEn.INTEGER) {
			if (aProj != null)
				aProj.setVar(key, intv);
			else if (aFrac != null)
				aFrac.setVar(key, intv);
		}
		else if (preft == PreferenceEn.PATH) {
			if (aProj != null)
				aProj.setPathVar(key, pathv);
			else if (aFrac != null)
				aFrac.setPathVar(key, pathv);
		}
	}


    /**
     * Fills the project's building-level fields from the building_data element. Besides plain
     * tags, it resolves the concelho and freguesia against the climate database. It also rebuilds
     * the fuel list with prices from the temporary database, groups window solution items into
     * WindowSolution objects, and applies saved attributes to surrounding solutions. Unit loading
     * later depends on the fuels and solutions prepared here.
     */
    private void createBuildingData(Element aElement) {

        String sval;

        sval = XMLTools.getChildrenStringValueInNode(aElement, "project_designation", "");
        mProject.setProjectDesignation(sval);

        boolean bval = XMLTools.getChildrenBoolValueInNode(aElement, "considerNorthWindowsAreaInAenv", true);
        mProject.mConsiderNorthWindowsAreaInAenv = bval;

        sval = XMLTools.getChildrenStringValueInNode(aElement, "project_code", "");
        mProject.setProjectCode(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "construction_address", "");
        mProject.setConstructionAddress(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "construction_urbanization", "");
        mProject.setBusinessVenture(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "major_postal_code", "");
        mProject.setMajorPostalCode(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "minor_postal_code", "");
        mProject.setMinorPostalCode(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "construction_place", "");
        mProject.setPlace(sval);

        // Read as a double and cast to int, so a stored "12.0" or "12.7" both give 12.
        // construction_year and construction_altitude below are read the same way.
        int ival = (int) XMLTools.getChildrenDoubleValueInNode(aElement, "conservatoria_number", 0);
        mProject.setConservatoriaNumber(ival);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "conservatoria_name", "");
        mProject.setConservatoriaName(sval);

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "conservatoria_inscription_missing", false);
        mProject.setConservatoriaInscriptionMissing(bval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "registration_code", "");
        mProject.setConservatoriaInsc(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "matriz_number", "");
        mProject.setMatrizNumber(sval);

        ival = (int) XMLTools.getChildrenDoubleValueInNode(aElement, "construction_year", 1980);
        mProject.setConstYear(ival);

        ival = (int) XMLTools.getChildrenDoubleValueInNode(aElement, "construction_altitude", 0);
        mProject.setConstAltitude(ival);

        double dval = XMLTools.getChildrenDoubleValueInNode(aElement, "distance_to_shore", 0);
        mProject.setConstDistanceShore(dval);

        // A date not matching yyyy-MM-dd is reported, and the project date keeps its previous
        // value. The default string applies only when the tag is absent.
        sval = XMLTools.getChildrenStringValueInNode(aElement, "date", "1980-01-01");
        try {
            Date data = new SimpleDateFormat("yyyy-MM-dd").parse(sval);
            mProject.setDate(data);
        } catch (ParseException ex) {
            Globals.coreWorker.sendCrashError(ex, true);
        }

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "use_manual_sce_vconsumption_after_july_2021", false);
        mProject.mUseManualSceVConsumptionAfterJuly2021 = bval;

        Elements etemp;
        Element enode;
        // Each role uses only its first element. A missing role element leaves that person unset
        // on the project.
        etemp = aElement.getChildElements("owner");
        if (etemp.size() > 0) {
            enode = etemp.get(0);
            People person = createFromXml_People(enode);
            mProject.setOwner(person);
        }

        etemp = aElement.getChildElements("designer");
        if (etemp.size() > 0) {
            enode = etemp.get(0);
            People person = createFromXml_People(enode);
            mProject.setDesigner(person);
        }

        etemp = aElement.getChildElements("technician");
        if (etemp.size() > 0) {
            enode = etemp.get(0);
            People person = createFromXml_People(enode);
            mProject.setTechnician(person);
        }

        etemp = aElement.getChildElements("supervisor");
        if (etemp.size() > 0) {
            enode = etemp.get(0);
            People person = createFromXml_People(enode);
            mProject.setSupervisor(person);
        }
        // page2_type
        ival = XMLTools.getChildrenIntValueInNode(aElement, "page2_type", Page2TypeEn.NOT_APPLY.toValue());
        mProject.setPage2Type(Page2TypeEn.fromValue(ival));

        // exposure
        ival = XMLTools.getChildrenIntValueInNode(aElement, "exposure", 1);
        mProject.setExposure(ExposureEn.fromValue(ival));
        Concelho conc_temp;
        Freguesia free_temp;
        // There are three location schemes by version. Version 1 stores the full concelho and
        // freguesia in the XML. Versions below 5.1 store them in the archive's database. Later
        // versions store only names and the freguesia number in tags, which are matched against
        // the list ClimaDBase returns for a null path.
        if (fileVersion == 1) {
            etemp = aElement.getChildElements("concelho");
            if (etemp.size() > 0) {
                enode = etemp.get(0);
                conc_temp = createFromXml_Concelho(enode);
                mProject.setConcelho(conc_temp);
            }

            etemp = aElement.getChildElements("freguesia");
            if (etemp.size() > 0) {
                enode = etemp.get(0);
                free_temp = createFromXml_Freguesia(enode);
                mProject.setFreguesia(free_temp);
            }
        } else if (fileVersion < 5.1) {
            try {
                Concelho cTemp = null;
                Freguesia fTemp = null;
                String freguesiaCode = "";
                List<Concelho> listFile;
                List<Concelho> listDB;
                // Only the first concelho in the archive's database and the first of its
                // freguesias are used. From them, only the concelho name, the freguesia name and
                // the freguesia number carry over into the matching below.
                listFile = ClimaDBase.getConcelhoLst(dbTmpPath);
                if (listFile.size() > 0) {
                    cTemp = listFile.get(0);
                    if (cTemp.getFreguesiasLst().size() > 0) {
                        fTemp = cTemp.getFreguesiasLst().get(0);
                        freguesiaCode = fTemp.getNumber();
                    }

                    // Assim vamos tentar evitar a perda da freguesia.
                    listDB = ClimaDBase.getConcelhoLst(null);
                    // The stored concelho is replaced by the entry with the same name in the list
                    // fetched with a null path. With no name match, the copy from the archive
                    // stays in use.
                    for (Concelho elem : listDB) {
                        if (elem.getName().equals(cTemp.getName())) {
                            cTemp = elem;
                            break;
                        }
                    }

                    // The freguesia is matched by name within the resolved concelho and then given
                    // the number saved in the archive. With no name match, the freguesia object
                    // read from the archive is kept.
                    if (fTemp != null) {
                        for (Freguesia elem : cTemp.getFreguesiasLst()) {
                            if (elem.getName().equals(fTemp.getName())) {
                                fTemp = elem;
                                if (!fTemp.getNumber().equals(freguesiaCode)) {
                                    fTemp.setNumber(freguesiaCode);
                                }
                                break;
                            }
                        }
                    } else {
                        // Without a stored freguesia, the first freguesia of the resolved concelho
                        // is taken.
                        fTemp = cTemp.getFreguesiasLst().get(0);
                    }

                    mProject.setConcelho(cTemp);
                    mProject.setFreguesia(fTemp);
                }

            } catch (EUserException ex) {
                Globals.coreWorker.sendCrashError(ex, true);
            }
        } else {
            try {
                // Concelho names are compared with equals, so spelling and case must match the
                // list exactly.
                sval = XMLTools.getChildrenStringValueInNode(aElement, "concelho", "");
                List<Concelho> listDB;
                listDB = ClimaDBase.getConcelhoLst(null);
                for (Concelho elem : listDB) {
                    if (elem.getName().equals(sval)) {
                        mProject.setConcelho(elem);
                        break;
                    }
                }
                // The first freguesia is set as a fallback before the search below; a concelho
                // missing from the database leaves both unset.
                if (mProject.getConcelho() != null && mProject.getConcelho().getFreguesiasLst().size() > 0) {
                    mProject.setFreguesia(mProject.getConcelho().getFreguesiasLst().get(0));
                }

                sval = XMLTools.getChildrenStringValueInNode(aElement, "freguesia", "");
                String freguesiaCode = XMLTools.getChildrenStringValueInNode(aElement, "freguesia_number", "");

                if (mProject.getConcelho() != null && mProject.getConcelho().getFreguesiasLst().size() > 0) {
                    for (Freguesia fTemp : mProject.getConcelho().getFreguesiasLst()) {
                        // A freguesia matches by name or by saved number, and the first match in
                        // list order wins. If it matched by name but its number differs, the saved
                        // number is written onto it, so the project keeps the number it was saved
                        // with.
                        if (fTemp.getName().equals(sval) || fTemp.getNumber().equals(freguesiaCode)) {
                            if (!fTemp.getNumber().equals(freguesiaCode)) {
                                fTemp.setNumber(freguesiaCode);
                            }
                            mProject.setFreguesia(fTemp);
                            break;
                        }
                    }
                }

            } catch (EUserException ex) {
                ex.printStackTrace();
            }
        }

        sval = XMLTools.getChildrenStringValueInNode(aElement, "project_description", "");
        mProject.setDescription(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "structure_type", "");
        mProject.setStructureType(sval);

        /*
         * Fuel prices
         */
        if (fileVersion == 1) {
            Elements enodes = XMLTools.findChildrenInNode(aElement, "fuel_prices");
            if (enodes.size() > 0) {
                createFromXml_FuelPrices(mProject, enodes.get(0));
            }
        }

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "use_ntse_nhp", false);
        mProject.setUseNtseNhp(bval);

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "use_ntse_ltb", false);
        mProject.setUseNtseLtb(bval);

        ival = XMLTools.getChildrenIntValueInNode(aElement, "number_floors", 1);
        mProject.setNumberFloors(ival);

        ival = XMLTools.getChildrenIntValueInNode(aElement, "underground_floors", 0);
        mProject.setUndergroundFloors(ival);

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "was_concelho_defined", true);
        mProject.mWasConcelhoDefined = bval;

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "simplified_north_shadings_allways_without", false);
        mProject.mSimplifiedNorthShadingsAlwaysWithout = bval;

        mProject.setVar("BLIND_BOX_IS_WITH_ENU", false);
        Elements varProjs = XMLTools.findChildrenInNode(aElement, "user_vars");
        if (varProjs.size() > 0) {
            Elements varProjLst = XMLTools.findChildrenInNode(varProjs.get(0), "user_var");
            for (int ni = 0; ni < varProjLst.size(); ni++) {
                enode = varProjLst.get(ni);
                createFromXml_PreferenceKey(enode, mProject, null);
            }
        }

        ival = XMLTools.getChildrenIntValueInNode(aElement, "process_type", 1);
        mProject.setProcessType(ProcessTypeEn.fromValue(ival));

        ival = XMLTools.getChildrenIntValueInNode(aElement, "cert_type", 1);
        mProject.setRehContextType(REHContextTypeEn.fromValue(ival));

        ival = XMLTools.getChildrenIntValueInNode(aElement, "building_fractions_type", 3);
        mProject.setBuildingFractionsType(BuildingUnitsTypeEn.fromValue(ival));

        ival = XMLTools.getChildrenIntValueInNode(aElement, "building_usage_type", 1);
        mProject.setBuildingUsageType(BuildingUsageTypeEn.fromValue(ival));
        mProject.mSocialHouse = XMLTools.getChildrenBoolValueInNode(aElement, "social_house", false);

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "allow_agrav_horizontal_elements", true);
        mProject.setAllowAgravHorizontalElements(bval);

        // process_date
        sval = XMLTools.getChildrenStringValueInNode(aElement, "process_date", "1980-01-01");
        try {
            Date data = new SimpleDateFormat("yyyy-MM-dd").parse(sval);
            mProject.setProcessDate(data);
        } catch (ParseException ex) {
            Globals.coreWorker.sendCrashError(ex, true);
        }

        ival = XMLTools.getChildrenIntValueInNode(aElement, "operationType", 0);
        mProject.mOperationType = Portaria2972019.OperationTypeEn.fromValue(ival);

        // The fuel list starts from the defaults in DataTypesDBase and takes a cost from the
        // archive only where the fuel id is in the price map. Example: if the map holds only id 3,
        // fuel 3 gets that cost and every other fuel keeps its default. Equipment and technical
        // systems pick fuels from this list by id, so this must run before the fractions.
        try {
            List<Fuel> defLst = DataTypesDBase.getFuelDataLst(null);
            Map<Integer, Double> lst = BuildingDBase.getFuelPriceLst(dbTmpPath);
            for (Fuel fNew : defLst) {
                if (lst.containsKey(fNew.id)) {
                    fNew.cost = lst.get(fNew.id);
                }
            }
            mProject.setFuelLst(defLst);

        } catch (EUserException ex) {
            Globals.coreWorker.sendCrashError(ex, true);
        }

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "elements_with_soil_simplification", false);
        mProject.setUseElementsWithSoilSimplification(bval);

        // certificate_motive
        ival = XMLTools.getChildrenIntValueInNode(aElement, "certificate_motive", 1);
        mProject.setCertificateContext(CertEmissionContextEn.fromValue(ival));

        ival = XMLTools.getChildrenIntValueInNode(aElement, "certificate_motive_new", 0);
        mProject.setCertificateMotive(CertEmissionMotiveEn.fromValue(ival));

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "recs_window_area_30pc", true);
        mProject.setRecsWindowArea30Pc(bval);

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "is_ventilation_profile_simple_percentage", true);
        mProject.setVentilationProfileSimplePercentage(bval);

        /*
         * Now we have "win_solution"
         */
        WindowSolution win_sol;
        // Surrounding solutions were added to the project by loadProject before this call, so
        // mSols already holds them for the surrsol_data pass below.
        ProjectSolutions psols = mProject.getSolutions();

        List<SurroundingSolution> mSols = psols.getSurroundingSolutions();

        Elements sols_lst = XMLTools.findChildrenInNode(aElement, "winsol_data");
        // With winsol_data present, only the groups it describes are created. Database items named
        // by no group do not reach the project's window solutions.
        if (sols_lst.size() > 0) {
            enode = sols_lst.get(0);

            sols_lst = XMLTools.findChildrenInNode(enode, "win_solution");
            for (int ni = 0; ni < sols_lst.size(); ni++) {
                Element xsol = sols_lst.get(ni);

                /*
                 * Creating the solution
                 */
                win_sol = new WindowSolution();

                sval = XMLTools.getChildrenStringValueInNode(xsol, "id", "");
                win_sol.setId(sval);

                sval = XMLTools.getChildrenStringValueInNode(xsol, "description", "");
                win_sol.setDescription(sval);

                bval = XMLTools.getChildrenBoolValueInNode(xsol, "user_defined_uw", false);
                win_sol.mUserDefinedUw = bval;

                /*
                 * Now we have "solution"
                 */
                Elements winitem_lst = XMLTools.findChildrenInNode(xsol, "solution");
                for (int y = 0; y < winitem_lst.size(); y++) {

                    Element wenode = winitem_lst.get(y);
                    /*
                     * Creating the solution item
                     */
                    WindowSolutionItem wol_item = null;

                    // Items are found by id in the database list. An id that is not there is
                    // skipped silently, so a group can end up with fewer items than the file
                    // lists.
                    String searchId = XMLTools.getChildrenStringValueInNode(wenode, "id", "");
                    for (WindowSolutionItem ff : baseWindowSolLoading) {
                        if (searchId.equals(ff.getId())) {
                            wol_item = ff;
                            break;
                        }
                    }

                    Double dvalue;
                    // The ITE50 settings are written onto the object found in the database list,
                    // and then that object is added with its distance. A missing distance tag
                    // gives -1.
                    if (wol_item != null) {

                        dvalue = XMLTools.getChildrenDoubleValueInNode(wenode, "distance", -1.0);

                        bval = XMLTools.getChildrenBoolValueInNode(wenode, "interpolation_ITE50_table_values", false);
                        wol_item.setInterpolationITE50TableValues(bval);

                        ival = XMLTools.getChildrenIntValueInNode(wenode, "interpolation_ITE50_table_air_layer_thickness", 6);
                        wol_item.setInterpolationITE50TableAirLayerThickness(ival);

                        win_sol.addWindowSolution(wol_item, dvalue);

                    }
                }

                // There are four U values for each opening type (fixed, swivel, run), and each
                // missing value reads as 0. uw_all and g_val default to -1 when absent.
                double dvalue = XMLTools.getChildrenDoubleValueInNode(xsol, "fixed_1", 0.0);
                double d2 = XMLTools.getChildrenDoubleValueInNode(xsol, "fixed_2", 0.0);
                double d3 = XMLTools.getChildrenDoubleValueInNode(xsol, "fixed_3", 0.0);
                double d4 = XMLTools.getChildrenDoubleValueInNode(xsol, "fixed_4", 0.0);
                double[] opnuw = new double[]{dvalue, d2, d3, d4};
                win_sol.setUwFixedOpn(opnuw);

                dvalue = XMLTools.getChildrenDoubleValueInNode(xsol, "swivel_1", 0.0);
                d2 = XMLTools.getChildrenDoubleValueInNode(xsol, "swivel_2", 0.0);
                d3 = XMLTools.getChildrenDoubleValueInNode(xsol, "swivel_3", 0.0);
                d4 = XMLTools.getChildrenDoubleValueInNode(xsol, "swivel_4", 0.0);
                double[] empty = new double[]{dvalue, d2, d3, d4};
                win_sol.setUwSwivelOpn(empty);

                dvalue = XMLTools.getChildrenDoubleValueInNode(xsol, "run_1", 0.0);
                d2 = XMLTools.getChildrenDoubleValueInNode(xsol, "run_2", 0.0);
                d3 = XMLTools.getChildrenDoubleValueInNode(xsol, "run_3", 0.0);
                d4 = XMLTools.getChildrenDoubleValueInNode(xsol, "run_4", 0.0);
                double[] run_values = new double[]{dvalue, d2, d3, d4};
                win_sol.setUwRunOpn(run_values);

                dvalue = XMLTools.getChildrenDoubleValueInNode(xsol, "uw_all", -1.0);
                win_sol.setUwAll(dvalue);

                dvalue = XMLTools.getChildrenDoubleValueInNode(xsol, "g_val", -1.0);
                win_sol.setHarcodedG(dvalue);

                bval = XMLTools.getChildrenBoolValueInNode(xsol, "calculated_complex_solution", true);
                win_sol.setCalculatedComplexSolution(bval);
                
                bval = XMLTools.getChildrenBoolValueInNode(xsol, "calculated_iso_10077", false);
                win_sol.setCalculationByIso10077(bval);
                
                bval = XMLTools.getChildrenBoolValueInNode(xsol, "default_by_iso_10077", false);
                win_sol.defaultCalculationByIso10077 = bval;

                /*
                 * Only solutions with at least one known item are added.
                 */
                if (win_sol.getWindowSolution(0) != null) {
                    psols.addWindowSolution(win_sol);
                }

            }
        } else {

            /*
             * New or NON existent "win_solution"
             */
            for (WindowSolutionItem wol_item : baseWindowSolLoading) {
                win_sol = new WindowSolution();
                win_sol.addWindowSolution(wol_item, -1.0);
                win_sol.setId(wol_item.getId());
                psols.addWindowSolution(win_sol);
            }
        }

        /*
         * Surrounding solution attributes kept in "surr_solution".
         */
        sols_lst = XMLTools.findChildrenInNode(aElement, "surrsol_data");
        if (sols_lst.size() > 0) {
            enode = sols_lst.get(0);

            sols_lst = XMLTools.findChildrenInNode(enode, "surr_solution");
            for (int x = 0; x < sols_lst.size(); x++) {
                Element xsol = sols_lst.get(x);

                // Attributes from the file are applied to surrounding solutions already loaded
                // from the database, matched by code. A code matching no loaded solution is
                // ignored.
                String xcode = XMLTools.getChildrenStringValueInNode(xsol, "code", "A");
                boolean is_rapid = XMLTools.getChildrenBoolValueInNode(xsol, "is_rapid_solution", false);
                boolean is_uhard = XMLTools.getChildrenBoolValueInNode(xsol, "is_u_harcoded", false);
                boolean in_contact_with_soil = XMLTools.getChildrenBoolValueInNode(xsol, "contact_with_soil", false);

                int xplace_type = XMLTools.getChildrenIntValueInNode(xsol, "place_type", 1);
                int xplace_pos = XMLTools.getChildrenIntValueInNode(xsol, "place_pos", 1);
                double dum = XMLTools.getChildrenDoubleValueInNode(xsol, "u_value", 1.0);
                double xu_value = dum;

                // Only hardcoded U values with place position 2 are adjusted, using U' = 1 / (1/U
                // + Rse - Rsi). Example: U 0.5 with Rse - Rsi of -0.09 gives 1 / (2 - 0.09), which
                // rounds to 0.5236 at four decimals. Both resistances come from
                // getSuperficialExternalResistance, asked for EXTERNAL and then INTERNAL, and a
                // place_type of -1 skips the step.
                if (is_uhard) {
                    if (xplace_pos == 2 && xplace_type != -1) {
                        SurroundingPlaceTypeEn stype = ((SurroundingPlaceTypeEn.fromValue(xplace_type)));
                        double rse = SurroundingKernel.getSuperficialExternalResistance(stype, SurroundingPlacePosEn.EXTERNAL);
                        double rsi = SurroundingKernel.getSuperficialExternalResistance(stype, SurroundingPlacePosEn.INTERNAL);
                        double rse_si = rse - rsi;
                        dum = 1.0 / ((1.0 / dum) + rse_si);
                        dum = DMath.roundf(dum, 4);
                        xu_value = dum;
                    }
                }

                // The loop has no break, so every loaded solution with this id receives the
                // values. A place_type of -1 leaves the stored type unchanged, while the other
                // attributes still apply.
                for (SurroundingSolution osol : mSols) {
                    if (osol.getId().equals(xcode)) {
                        osol.setIsRapidSolution(is_rapid);
                        osol.setIsUHardcoded(is_uhard);
                        osol.setIsContactWithSoil(in_contact_with_soil);

                        if (xplace_type != -1) {
                            osol.setType(SurroundingPlaceTypeEn.fromValue(xplace_type));
                        }

                        osol.setHardcodedUValue(xu_value);

                    }
                }
            }
        }  // Fim (só para "surrsol_data")
        
        mProject.mLimitITE54UValuesToTables = XMLTools.getChildrenBoolValueInNode(aElement, "limit_ITE54_U_values_to_tables", false);
        mProject.mSummerShadingEqualWinterAffectsAll = XMLTools.getChildrenBoolValueInNode(aElement, "summer_shading_equal_winter_affects_all", false);
        mProject.setSurveyDateAndHourEqual(XMLTools.getChildrenBoolValueInNode(aElement, "survey_date_and_hour_equal", true));        
        mProject.setExportImprovementMeasuresPotentialCalculation(XMLTools.getChildrenBoolValueInNode(aElement, "export_improvement_measures_potential_calculation", false));
        mProject.m_allREHProcessImagesAreEqual = XMLTools.getChildrenBoolValueInNode(aElement, "all_REH_process_images_are_equal", false);
        mProject.m_defaultUwdnByISO10077 = XMLTools.getChildrenBoolValueInNode(aElement, "default_uwdn_by_iso10077", false);
    }


	@SuppressWarnings("deprecation")
	private void createUnitData(Element aElement)
			throws EUserException {
		// The unit is attached to the project before any field is read. An exception thrown midway
		// therefore leaves a partly filled unit in the project.
		Unit unit = new Unit(mProject);
		this.mProject.addFraction(unit);

		//old project files
		if (this.fileVersion < 3.1) {
			unit.setVar("CONSIDER_EXPORT_ELECTRICITY", false);
		}

		String text = XMLTools.getChildrenStringValueInNode(
				aElement, "name", "-");
		unit.setName(text);

		// A missing fraction_id gives 1, so several units read from files without the tag share
		// that id.
		int intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "fraction_id", 1);
		unit.setUnitID(intValue);

		intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "number_rooms", 1);
		unit.setNumberRooms(intValue);

		intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "number_rooms_hot_water", -1);
		unit.setNumberRoomsHw(intValue);

		text = XMLTools.getChildrenStringValueInNode(
				aElement, "description", "");
		unit.setDescription(text);

		text = XMLTools.getChildrenStringValueInNode(
				aElement, "solutions_resume", "");
		unit.setSolutionsResume(text);

		text = XMLTools.getChildrenStringValueInNode(
				aElement, "notes", "");
		unit.setNotes(text);

		text = XMLTools.getChildrenStringValueInNode(
				aElement, "conclusion", "");
		unit.setConclusion(text);

		text = XMLTools.getChildrenStringValueInNode(
				aElement, "commercial_designation", "");
		unit.setCommercialDesignation(text);

		intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "certificate_all_building", 2);
		unit.setCertificateAllBuildingValue(intValue);

		intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "building_situation", 1);
		unit.setBuildingSituation(BuildingSituationTypeEn.fromValue(intValue));

		// m_mayAutoChangeImprovements is assigned again further down from the
		// mayAutoChangeImprovements tag, whose default is true. That later read decides the final
		// value.
		boolean boolValue = XMLTools.getChildrenBoolValueInNode(aElement,
				"can_change_improvements", false);
		unit.m_mayAutoChangeImprovements = boolValue;

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "occupied_by_public_entity",
				false);
		unit.mUnitOccupiedByPublicEntity = boolValue;

		//public entities
		text = XMLTools.getChildrenStringValueInNode(aElement, "id_dpce", "");
		unit.mDpceID = text;

		//car charger type
		intValue = XMLTools.getChildrenIntValueInNode(aElement,
				"electric_car_charger_type", 0);
		unit.mElectricCarChargerType = ElectricCarChargerTypeEn.fromValue(intValue);

		// Not heated places are read first because the windows, surroundings and thermal bridges
		// below look them up by name in this unit. A window nested inside a place goes to the
		// place, not to the unit's window list.
		Elements lElements = XMLTools.findChildrenInNode(aElement, "not_heated_place");
		for (int i=0; i<lElements.size(); i++) {
			Element lElementFrac = lElements.get(i);
			this.createFromXml_NHPlace(unit,lElementFrac);
		}

		//get the windows
		lElements = XMLTools.findChildrenInNode(aElement, "window");
		// Windows need the shading list and the project's window solutions, which loadProject and
		// createBuildingData fill before any fraction is read.
		for (int i=0; i<lElements.size(); i++) {
			Element lElementFrac = lElements.get(i);
			this.createFromXml_Window(unit, null, lElementFrac);
		}

		// building type: stored as text in file version 1.0, as a number otherwise
		if (this.fileVersion == 1.) {
			text = XMLTools.getChildrenStringValueInNode(aElement, "building_type");
			unit.setUnitType(UnitTypeEn.fromString(text));
		} else {
			intValue = XMLTools.getChildrenIntValueInNode(aElement, "building_type", 1);
			unit.setUnitType(UnitTypeEn.fromValue(intValue));
		}

		text = XMLTools.getChildrenStringValueInNode(aElement, "building_usage", "");
		unit.setUnitUsage(text);

		intValue = XMLTools.getChildrenIntValueInNode(aElement, "number_floors", 1);
		unit.setNumberFloors(intValue);

		intValue = XMLTools.getChildrenIntValueInNode(aElement, "number_bodies", 1);
		unit.setNumberBodies(intValue);

		// The orientation is stored as text and converted with OrientationEn.fromString, default
		// "N".
		text = XMLTools.getChildrenStringValueInNode(aElement, "principal_orientation", "N");
		unit.setPrincipalOrientation(OrientationEn.fromString(text));

		// Only the first ventilation element is read. A unit without one gets no Ventilation here,
		// and the 4.5 nocturne-cooling rule at the end of this method tests for null before using
		// it.
		Elements e_ventilations = aElement.getChildElements("ventilation");
		if (e_ventilations.size() > 0) {
			Element e_v = e_ventilations.get(0);
			this.createFromXml_Ventilation(unit, e_v);
		}

		double doubleValue = XMLTools.getChildrenDoubleValueInNode(
				aElement, "hot_water_necc", 0.0);
		unit.setHotWaterNecc(doubleValue);

		boolValue = XMLTools.getChildrenBoolValueInNode(
				aElement, "is_hot_water_vol_by_person", true);
		unit.setHotWaterNeccByPeople(boolValue);

		text = XMLTools.getChildrenStringValueInNode(aElement,
				"hot_water_volume_justification", "");
		unit.setHotWaterVolumeJustification(text);

		// fraction size
		e_ventilations = aElement.getChildElements("fraction_size");
		if (e_ventilations.size() > 0) {
			Element e_ventilation = e_ventilations.get(0);
			this.createFromXml_FractionSize(unit, e_ventilation);
		}


		// Each surrounding resolves its solution through the project's surrounding solutions and
		// its not heated place through the places read above.
		e_ventilations = aElement.getChildElements("surrounding");
		for (int i=0; i<e_ventilations.size(); i++) {
			Element e_surrounding = e_ventilations.get(i);
			this.createFromXml_Surrounding(unit, e_surrounding);
		}

		text = XMLTools.getChildrenStringValueInNode(aElement, "hws_notes", "");
		unit.setHotWaterSystemNotes(text);

		text = XMLTools.getChildrenStringValueInNode(aElement, "ac_notes", "");
		unit.setAirConditioningNotes(text);

		// "NONE" marks a unit without an image and leaves the path untouched. Other values are
		// resolved against the project folder, and a failed resolution stores null.
		text = XMLTools.getChildrenStringValueInNode(aElement, "image_path", "NONE");
		if (!text.equals("NONE")) {
			String realPath = this.createAbsolutePath(text);
			unit.setImagePath(realPath);
		}

		// inertia
		e_ventilations = aElement.getChildElements("inertia");
		if (e_ventilations.size() > 0) {
			Element e_inertia = e_ventilations.get(0);
			this.createFromXml_Inertia(unit, e_inertia);
		}

		// Read before the isPossibleToChangeImprovements rule further down, which tests
		// mIsImprovementMeasure.
		boolValue = XMLTools.getChildrenBoolValueInNode(
				aElement, "is_improvement_measure", false);
		unit.setIsImprovementMeasure(boolValue);

		intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "improvement_associated_with_id", -1);
		unit.setImprovementAssociatedToFId(intValue);

		intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "not_existing_measure_justf", 1);
		unit.setNonExistingMeasureJustification(ImprovementMeasureJustificationEn.fromValue(intValue));

		e_ventilations = aElement.getChildElements("improvement_measure");
		for (int i=0; i<e_ventilations.size(); i++) {
			Element e_imp = e_ventilations.get(i);
			this.createFromXml_ImprovementMeasure(unit, e_imp);
		}

		text = XMLTools.getChildrenStringValueInNode(
				aElement, "general_improvement_notes", "");
		unit.setGeneralImprovementNotes(text);

		text = XMLTools.getChildrenStringValueInNode(aElement,
				"latitud", "");
		unit.setLatitude(text);

		text = XMLTools.getChildrenStringValueInNode(aElement,
				"longitud", "");
		unit.setLongitude(text);

		text = XMLTools.getChildrenStringValueInNode(aElement,
				"police_number", "");
		unit.setPoliceNumber(text);

		text = XMLTools.getChildrenStringValueInNode(aElement,
				"door_number", "");
		unit.setDoorNumber(text);

		doubleValue = XMLTools.getChildrenDoubleValueInNode(aElement,
				"maintenance_cost", 0);
		unit.setCurrentAnnualMaintenance(doubleValue);

		unit.mWindowsAllowNocturneCooling =
				XMLTools.getChildrenBoolValueInNode(aElement,
						"windows_allow_nocturne_cooling", true);
		// Unit user vars go to the unit. IMAGE_SZ_ keys and path resolution are handled the same
		// way as for project vars.
		Elements lProfileVarsNode =
				XMLTools.findChildrenInNode(aElement, "user_vars");
		if (lProfileVarsNode.size() > 0) {
			Elements lProfileVarNodes = 
					XMLTools.findChildrenInNode(lProfileVarsNode.get(0), "user_var");
			for(int j=0; j<lProfileVarNodes.size(); j++){
				Element e_userVar = lProfileVarNodes.get(j);
				this.createFromXml_PreferenceKey(e_userVar, null, unit);
			}
		}

		// number floors body (-1 for old files where the body height equals the building)
		intValue = XMLTools.getChildrenIntValueInNode(aElement, "number_floors_body", 1);
		unit.setNumberFloorsBody(intValue);

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "body_height_equals_building", false);
		if (boolValue && this.fileVersion < 2) {
			unit.setNumberFloorsBody(-1);
		}

		intValue = XMLTools.getChildrenIntValueInNode(aElement, "fraction_situation", 1);
		unit.setUnitSituation(UnitSituationEn.fromValue(intValue));

		text = XMLTools.getChildrenStringValueInNode(aElement, "solar_notes", "");
		unit.setSolarSystemNotes(text);

		text = XMLTools.getChildrenStringValueInNode(aElement, "electricity_notes", "");
		unit.setElectricityProductionNotes(text);

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "hidric_certification", false);
		unit.setHydricCertification(boolValue);

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "insulation_rt_025", true);
		unit.setHwInsulationRt025(boolValue);

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "has_gas_supply", false);
		unit.setHasGasSupply(boolValue);

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "are_all_spaces_principal", true);
		unit.setAreAllSpacesPrincipal(boolValue);

		intValue = XMLTools.getChildrenIntValueInNode(aElement, "gas_type", 1);
		unit.setGasType(NetworkGasTypeEn.fromValue(intValue));

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "mayAutoChangeImprovements", true);
		unit.m_mayAutoChangeImprovements = boolValue;

		// units that are not improvement measures may always change improvements
		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "isPossibleToChangeImprovements", false);
		unit.mIsPossibleToChangeImprovements = boolValue;
		if (!unit.mIsImprovementMeasure) {
			unit.mIsPossibleToChangeImprovements = true;
		}

		//automatically change results for an improvement measure
		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "isGlobalResultsMeasureAutomatic", false);
		unit.mIsGlobalResultsMeasureAutomatic = boolValue;

		// thermal bridges data
		lElements = aElement.getChildElements("lt_bridge");
		for (int i=0; i<lElements.size(); i++) {
			Element lElementFrac = lElements.get(i);
			this.createFromXml_RehThermalBridge(unit, lElementFrac);
		}

		// unit types
		intValue = XMLTools.getChildrenIntValueInNode(aElement,
				"fraction_usage_type", 1);
		unit.setUnitUsageType(UnitUsageTypeEn.fromValue(intValue));

		//audit
		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "is_audit", false);
		unit.setAudit(boolValue);

		//windows all glass number
		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "is_all_window_glass_number_fixed", true);
		unit.setAllWindowGlassNumberFixed(boolValue);

		intValue = XMLTools.getChildrenIntValueInNode(aElement, "all_window_glass_number", 2);
		unit.setAllWindowGlassNumber(intValue);

		unit.mWindowShadingSummerEqualWinter = XMLTools.getChildrenBoolValueInNode(aElement,
				"window_shading_summer_equal_winter", true);

		unit.mSurroundingShadingSummerEqualWinter =
				XMLTools.getChildrenBoolValueInNode(aElement,
						"surrounding_shading_summer_equal_winter", true);

		unit.mSimplifiedWindowShading =
				XMLTools.getChildrenBoolValueInNode(aElement,
						"simplified_window_shading", true);

		unit.mSimplifiedSurroundingShading =
				XMLTools.getChildrenBoolValueInNode(aElement,
						"simplified_surrounding_shading", true);

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "has_nocturne_occupation", true);
		unit.setNocturneOccupation(boolValue);

		// RECS data
		lElements = aElement.getChildElements("recs_data");
		// When a recs_data element exists, the RECS object is rebuilt from a base object first.
		// Values missing from the file then take the defaults given in each read below.
		if (lElements.size() > 0) {
			Element recsDataElements =  lElements.get(0);

			// create a base recs data object
			RECSAuxCalc.createBaseRecsData(unit);

			// getRecsData returns the object created by createBaseRecsData just above, and every
			// RECS field below is written onto it.
			UnitRecsData lRecsData = unit.getRecsData();

			boolValue = XMLTools.getChildrenBoolValueInNode(recsDataElements, "specific_poluent_em", true);
			lRecsData.mSpecificPollutantEm = boolValue;

			intValue = XMLTools.getChildrenIntValueInNode(recsDataElements, "activity_type", 4);
			ActivityTypeEn activityType = ActivityTypeEn.fromValue(intValue);
			lRecsData.mActivityType = activityType;

			// Files before version 2 keep occupation and lighting settings at unit level, and the
			// helpers below spread them onto each area element of the unit size.
			// setCZoneIluminationHours runs after setCZoneIluminationProfile and clears the
			// profile name of non-principal spaces, so only the hours survive there.
			if (this.fileVersion < 2) {

				int occupants = XMLTools.getChildrenIntValueInNode(recsDataElements, "occupants", 3);
				String occProfile = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_occ_profile_name", "");

				// setOccNumber uses the principal area and the principal-space flags, which come
				// from the fraction size read earlier.
				setOccElementsProfile(unit, occProfile);
				setElementsActivity(unit, activityType);
				setOccNumber(unit, occupants);
				setElementsUsageType(unit, unit.getUnitUsageType());

				text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_tz_lighting_profile_name", "");
				setTZoneIluminationProfile(unit, text);

				text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_comp_lighting_profile_name", "");
				setCZoneIluminationProfile(unit, text);

				doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "prof_comp_lighting_hours", -1.);
				setCZoneIluminationHours(unit, doubleValue);
			}

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "prof_spot_cz_lighting_hours", -1.);
			lRecsData.mSpotCZLightingHours = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "prof_external_lighting_hours", -1.);
			lRecsData.mExternalLightingHours = doubleValue;

			// The tag read for the migration above is also kept in the RECS object, for every file
			// version.
			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "prof_comp_lighting_hours", -1.);
			lRecsData.mCompLightingHours = doubleValue;

			text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_heating_profile_name", "");
			lRecsData.mHeatingProfileName = text;

			text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_cooling_profile_name", "");
			lRecsData.mCoolingProfileName = text;

			boolValue = XMLTools.getChildrenBoolValueInNode(recsDataElements, "consider_climatization_with_occupation", false);
			lRecsData.setConsiderAirConditioningWithOccupation(boolValue);

			text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_spot_tz_lighting_profile_name", "");
			lRecsData.mSpotTZLightingProfileName = text;

			text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_spot_cz_lighting_profile_name", "");
			lRecsData.mSpotCZLightingProfileName = text;

			text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_external_lighting_profile_name", "");
			lRecsData.mExternalLightingProfileName = text;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "spot_tz_lighting", 0.);
			lRecsData.mSpotTZLighting = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "spot_tz_lighting_heat_red", 0.);
			lRecsData.mSpotTZLightingHeatRed = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "spot_cz_lighting", 0.);
			lRecsData.mSpotCZLighting = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "external_lighting", 0.);
			lRecsData.mExternalLighting = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "hot_water_consumption", 0.);
			lRecsData.mHotWaterConsumption = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "hot_water_temp", 0.);
			lRecsData.mHotWaterTemp = doubleValue;

			// older files keep the pool data inside the RECS data
			if (this.fileVersion < 3.4) {
				doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements,
						"pool_water_consumption", 0.);
				unit.setPoolWaterConsumption(doubleValue);

				doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements,
						"pool_water_temp", 0.);
				unit.setPoolWaterTemp(doubleValue);

				doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements,
						"pool_water_rec", 0.);
				unit.setPoolWaterRec(doubleValue);

				doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements,
						"pool_water_rec_temp", 0.);
				unit.setPoolWaterRecTemp(doubleValue);

				// Pool heating is turned on when the pool hot-water energy computed from the
				// values just set is positive. Pool opening days then follow the occupation
				// profile.
				boolean hasPool = false;
				if (unit.getPoolHotWaterEnergy()>0) {
					hasPool = true;
				}
				unit.setHasPoolHeating(hasPool);

				unit.setPoolDaysOpenByOccupationProfile(true);
			}

			boolValue = XMLTools.getChildrenBoolValueInNode(recsDataElements, "ref_ventilation_data_auto", true);
			lRecsData.mRefVentilationDataAuto = boolValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "heating_set_point", 20.);
			lRecsData.mHeatingSetPoint = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "cooling_set_point", 25.);
			lRecsData.mCoolingSetPoint = doubleValue;

			boolValue = XMLTools.getChildrenBoolValueInNode(recsDataElements, "auto_ventilation_equipment", false);
			lRecsData.mAutoVentilationEquipment = boolValue;

			boolValue = XMLTools.getChildrenBoolValueInNode(recsDataElements, "hot_water_only_with_occupation", false);
			lRecsData.mHotWaterOnlyWithOccupation = boolValue;

			//read project Equipment
			lElements = recsDataElements.getChildElements("equipments");
			// The equipment list replaces the base object's list only when an equipments element
			// exists. Otherwise the base list stays.
			if (lElements.size()>0) {
				Element equipmentsElements = lElements.get(0);

				// read equipments
				List<Equipment> equipmentLst = new ArrayList<>();

				Elements equipmentElements = equipmentsElements.getChildElements("equipment");
				for (int i=0; i<equipmentElements.size(); i++) {

					Element equipmentElement = equipmentElements.get(i);
					Equipment lEquipment = new Equipment(unit);

					// A missing equip_type gives 11, and both absorbed powers default to 100 when
					// their tags are absent.
					intValue = XMLTools.getChildrenIntValueInNode(equipmentElement, "equip_type", 11);
					lEquipment.equipType = EquipmentTypeEn.fromValue(intValue);

					text = XMLTools.getChildrenStringValueInNode(
							equipmentElement, "name", "");
					lEquipment.name = text;

					intValue = XMLTools.getChildrenIntValueInNode(equipmentElement, "nparts", 1);
					lEquipment.nparts = intValue;

					doubleValue = XMLTools.getChildrenDoubleValueInNode(equipmentElement,
							"absorbed_power", 100.);
					lEquipment.absorbedPower = doubleValue;

					doubleValue = XMLTools.getChildrenDoubleValueInNode(equipmentElement,
							"standby_absorbed_power", 100.);
					lEquipment.standbyAbsorbedPower = doubleValue;

					intValue = XMLTools.getChildrenIntValueInNode(equipmentElement,
							"_ID_", 0);
					lEquipment.m_objectNumberId = intValue;

					boolValue = XMLTools.getChildrenBoolValueInNode(equipmentElement,
							"in_thermal_zone", true);
					lEquipment.inThermalZone = boolValue;

					doubleValue = XMLTools.getChildrenDoubleValueInNode(equipmentElement,
							"power_reduction", 1.);
					lEquipment.powerReduction = doubleValue;

					text = XMLTools.getChildrenStringValueInNode(equipmentElement,
							"usage_profile", "");
					lEquipment.usageProfile = text;

					doubleValue = XMLTools.getChildrenDoubleValueInNode(equipmentElement,
							"usage_profile_hours", -1.);
					lEquipment.usageProfileHours = doubleValue;

					//fuels
					List<Fuel> fuelLst = this.mProject.getFuelLst();
					// The fuel is looked up by id in the project's fuel list built in
					// createBuildingData. An id with no match leaves the equipment without a fuel
					// set here.
					intValue = XMLTools.getChildrenIntValueInNode(equipmentElement,
							"fuel_id", 1);
					for(Fuel fuel: fuelLst){
						if(fuel.id==intValue){
							lEquipment.fuel = fuel;
							break;
						}
					}

					boolValue = XMLTools.getChildrenBoolValueInNode(equipmentElement,
							"by_density", false);
					lEquipment.byDensity = boolValue;

					equipmentLst.add(lEquipment);
				}
				//set unit equipment
				unit.getRecsData().mEquipmentLst = equipmentLst;
			}

			// Profiles are fetched from the temporary database by unit name, so two units with the
			// same name receive the same profile list. Without an extracted database, dbTmpPath is
			// null at this call.
			List<UsageProfile> fprofLst = ProfileDBase.getProfileLst(unit.getName(), this.dbTmpPath);
			unit.getRecsData().mUsageProfiles = fprofLst;
		}

		// bridges option
		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "aggravateAllWallsUForLTB", false);
		unit.mAggravateAllWallsUForLTB = boolValue;

		// pool data stored in the unit
		if (this.fileVersion > 3.3) {
			doubleValue = XMLTools.getChildrenDoubleValueInNode(aElement, "pool_water_consumption", 0.);
			unit.setPoolWaterConsumption(doubleValue);

			doubleValue = XMLTools.getChildrenDoubleValueInNode(aElement, "pool_water_temp", 0.);
			unit.setPoolWaterTemp(doubleValue);

			doubleValue = XMLTools.getChildrenDoubleValueInNode(aElement, "pool_water_rec", 0.);
			unit.setPoolWaterRec(doubleValue);

			doubleValue = XMLTools.getChildrenDoubleValueInNode(aElement, "pool_water_rec_temp", 0.);
			unit.setPoolWaterRecTemp(doubleValue);

			//pool extra data
			intValue = XMLTools.getChildrenIntValueInNode(aElement, "pool_number_days_open", 120);
			unit.setPoolNumberDaysOpen(intValue);
			boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "pool_days_open_by_occupation_profile", false);
			unit.setPoolDaysOpenByOccupationProfile(boolValue);
			boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "has_pool_heating", false);
			unit.setHasPoolHeating(boolValue);

		}

		//Potential auto calc
		unit.mPotentialAutoCalculation = XMLTools.getChildrenBoolValueInNode(
				aElement, "potential_auto_calculation", false);

		// ESSC units always end with RECS data, even when the file has no recs_data element.
		if (unit.getUnitType()==UnitTypeEn.ESSC) {
			if( unit.getRecsData()==null) {
				// create a base recs data object
				RECSAuxCalc.createBaseRecsData(unit);
			}
		}

		// Technical systems are read after the fuel list exists and after the RECS block. Each
		// system finds its fuel by id in the project's list.
		Elements e_tSystems = aElement.getChildElements("technic_system");
		for (int i=0; i<e_tSystems.size(); i++) {
			Element e_t = e_tSystems.get(i);
			this.createFromXml_TechnicSystem(unit, e_t);
		}

		// files before 2.0: copy the minimum total EREN to the solar systems
		if (this.fileVersion < 2) {
			//set this value to all the technical systems
			double minTotalEren = unit.getDoubleVar("MIN_TOTAL_EREN", 0.0);
			for (TechnicalSystem tsy : unit.getTechnicalSystemLst()) {
				for (TechnicalSystemInt tsi : tsy.getSystemLst()) {
					if (tsi.getSystemType() == TechnicalSystemTypeEn.eSOLAR) {
						SolarTSystem stsi = (SolarTSystem) tsi;
						stsi.setStandardEsolar(minTotalEren);
					}
				}
			}
		}
		// files before 4.3: no public entity occupation from process year 2019 on
		if (this.fileVersion < 4.3 && unit.mUnitOccupiedByPublicEntity
				&& mProject.getProcessYear() >= 2019) {
			unit.mUnitOccupiedByPublicEntity = false;
		}
		// files before 4.5: allow nocturne cooling with several exposed facades or extraction ducts
		if (this.fileVersion < 4.5
				&& unit.getVentilation() != null
				&& unit.getVentilation().getVen15242() != null) {
			VentilationEN15242 ven = unit.getVentilation().getVen15242();
			// One passive duct marked as extraction is enough. Example: a ventilation with one
			// exposed facade and an extraction duct turns nocturne cooling on, while one facade
			// and no extraction ducts leaves the saved value.
			boolean hasExtractions = false;
			for (VentilationEN15242.PassiveDuct duct : ven.getDuctLst()) {
				if (duct.mIsExtraction) {
					hasExtractions=true;
					break;
				}
			}
			if (ven.getNExposedFacades()>1 || hasExtractions) {
				unit.mWindowsAllowNocturneCooling=true;
			}
		}
	}

	private void createFromXml_RehThermalBridge(Unit aFrac, Element aElement)
{
	// Builds one linear thermal bridge and appends it to the unit. "NONE" is the file's marker for
	// an absent formula, not heated place or contour type, and is turned into null or skipped.
	LinearThermalBridge tbridge = new LinearThermalBridge();

	// A missing _ID_ reads as -1, and then the bridge keeps the id its constructor gave it.
	int _id = XMLTools.getChildrenIntValueInNode(aElement, "_ID_", -1);
	if (_id != -1)
		tbridge.setObjectNumberId(_id);

	String string_txt = XMLTools.getChildrenStringValueInNode(aElement, "name", "-");
	tbridge.setName(string_txt);

	int int_txt = XMLTools.getChildrenIntValueInNode(aElement, "type", 8);
	tbridge.setType(TBridgeTypeEn.fromValue(int_txt));

	int_txt = XMLTools.getChildrenIntValueInNode(aElement, "wall_insulation_pos", 1);
	tbridge.setWallInsulationPos(WallInsulationPosEn.fromValue(int_txt));

	int_txt = XMLTools.getChildrenIntValueInNode(aElement, "slab_insulation_pos", 1);
	tbridge.setSlabInsulationPos(SlabInsulationPosEn.fromValue(int_txt));

	int_txt = XMLTools.getChildrenIntValueInNode(aElement, "method_type", 1);
	tbridge.setMethodType(LTBMethodTypeEn.fromValue(int_txt));

	boolean bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "has_false_ceiling", false);
	tbridge.setHasFalseCeiling(bool_txt);

	double float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "psi_value", 0.0);
	tbridge.setPsiValue(float_txt);

	bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "is_the_psi_harcoded", false);
	tbridge.setThePsiHarcoded(bool_txt);

	float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "tbridge_length", 0.0);
	tbridge.settBridgeLength(float_txt);

	string_txt = XMLTools.getChildrenStringValueInNode(aElement, "tbridge_len_formula", "NONE");
	if (string_txt.equals("NONE"))
	{
		tbridge.settBridgeLenFormula(null);
	}
	else
	{
		tbridge.settBridgeLenFormula(string_txt);
	}

	// The not heated place is looked up by name in the unit, so places must already be loaded;
	// createUnitData reads them before thermal bridges.
	string_txt = XMLTools.getChildrenStringValueInNode(aElement, "not_hplace", "NONE");
	if (string_txt.equals("NONE"))
	{
		tbridge.setNotHPlace(null);
	}
	else
	{
		NHPlace nhplace = aFrac.getNotHeatedPlaceByName(string_txt);
		tbridge.setNotHPlace(nhplace);
	}

	bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "insulation_touches_window", false);
	tbridge.setInsulationTouchesWindow(bool_txt);

	// simplified_calculation holds the enum ordinal, not a value code. The stored number therefore
	// depends on the declaration order of SimplifiedMethodEn, and a missing tag gives the ordinal
	// of eBY_PROJECT.
	tbridge.mSimplifiedCalculation = LinearThermalBridge.SimplifiedMethodEn.fromOrdinal(XMLTools.getChildrenIntValueInNode(aElement,"simplified_calculation", LinearThermalBridge.SimplifiedMethodEn.eBY_PROJECT.ordinal()));

	Elements obj_node = aElement.getChildElements("cont_data");
	if (obj_node.size() > 0)
	{
		// Contour data is an inner-class instance bound to this bridge and created with the unit.
		// It is attached only when a cont_data element exists.
		LinearThermalBridge.WindowContourData contData = tbridge.new WindowContourData(aFrac);
		Element node = obj_node.get(0);

		Elements win_c_nodes = node.getChildElements("win_cont");
		for (int x = 0; x < win_c_nodes.size(); x++)
		{
			Element elm = win_c_nodes.get(x);
			String key = XMLTools.getChildrenStringValueInNode(elm, "key", null);
			String type = XMLTools.getChildrenStringValueInNode(elm, "type", null);
			// Entries missing a key or a type, or with type NONE, are skipped and add nothing to
			// the contour map.
			if (key != null && type != null&& !type.equals("NONE"))
			{
				contData.mWinContours.put(key, type);
			}
		}

		Elements door_c_nodes = node.getChildElements("door_cont");
		for (int x = 0; x < door_c_nodes.size(); x++)
		{
			Element elm = door_c_nodes.get(x);
			String key = XMLTools.getChildrenStringValueInNode(elm, "key", null);
			String type = XMLTools.getChildrenStringValueInNode(elm, "type", null);
			if (key != null && type != null&& !type.equals("NONE"))
			{
				contData.mDoorContours.put(key, type);
			}
		}

		float_txt = XMLTools.getChildrenDoubleValueInNode(node, "plus_lenght", 0.0);
		contData.mPlusLenght = float_txt;

		int_txt = XMLTools.getChildrenIntValueInNode(node, "version", 0);
		contData.mVersion = int_txt;

		string_txt = XMLTools.getChildrenStringValueInNode(node, "plus_lenght_formula", "NONE");
		if (string_txt.equals("NONE"))
		{
			contData.mPlusLengthFormula = null;
		}
		else
		{
			contData.mPlusLengthFormula = string_txt;
		}

		float_txt = XMLTools.getChildrenDoubleValueInNode(node, "bb_extend_lenght", 0.0);
		contData.mBbExtendLength = float_txt;

		tbridge.setContourData(contData);
	}

	aFrac.addTLBridge(tbridge);

}

	private void createFromXml_TechnicSystem(Unit aFrac, Element aElement)
	{
		// Builds one technical system from a technic_system element, including its fuel, dates,
		// photo and the sub-systems in its technic_system_int children, and then adds it to the
		// unit.
		TechnicalSystem tsys = new TechnicalSystem(aFrac);

		int _id = XMLTools.getChildrenIntValueInNode(aElement, "_ID_", -1);
		if (_id != -1)
			tsys.setObjectNumberId(_id);

		int int_txt = XMLTools.getChildrenIntValueInNode(aElement, "system_type", 1);
		tsys.setSystemType(int_txt);

		String str_txt = XMLTools.getChildrenStringValueInNode(aElement, "name", "-");
		tsys.setName(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "str", "");
		tsys.setDescription(str_txt);

		int_txt = XMLTools.getChildrenIntValueInNode(aElement, "nequal_parts", 1);
		tsys.setNumberEqualParts(int_txt);

		List<Fuel> fuelLst = mProject.getFuelLst();

		// The fuel is matched by id against the project's list. With no match, the system keeps
		// whatever fuel its constructor set.
		int_txt = XMLTools.getChildrenIntValueInNode(aElement, "fuel_id", 1);
		for (Fuel fuel : fuelLst)
		{
			if (fuel.id == int_txt)
			{
				tsys.setFuel(fuel);
				break;
			}
		}

		double float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "fpu", 0.0);
		tsys.setFpu(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "fco2", 0.0);
		tsys.setFco2(float_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "brand", "");
		tsys.setBrand(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "model", "");
		tsys.setModel(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "range", "");
		tsys.setRange(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "places", "");
		tsys.setPlaces(str_txt);

		// Get the absolute path to the technical system photo
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "photo_path", "NONE");
		// "NONE" means no photo. Other values are resolved relative to the project file, with
		// "$NR$" paths taken as stored.
		if (str_txt.equals("NONE"))
		{
			tsys.setPhotoPath(null);
		}
		else
		{
			String real_path = this.createAbsolutePath(str_txt);
			tsys.setPhotoPath(real_path);
		}

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "install_date", "NONE");
		// For install_date, "NONE" stores null, and a malformed date is reported and leaves the
		// constructor value. maintenance_date below differs: there "NONE" leaves the field
		// untouched.
		if (!str_txt.equals("NONE"))
		{
			try
			{
				Date date = new SimpleDateFormat("yyyy-MM-dd").parse(str_txt);
				tsys.setInstallDate(date);
			}
			catch (ParseException e)
			{
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		else
			tsys.setInstallDate(null);

		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "new_instalation", false);
		tsys.setNew(bool_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "install_company", "");
		tsys.setInstallCompany(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"install_phone", "");
		tsys.setInstallPhone(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "install_email", "");
		tsys.setInstallEmail(str_txt);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "maintenance_registry", false);
		tsys.setMaintenanceRegistry(bool_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "maintenance_date", "NONE");
		if (!str_txt.equals("NONE"))
		{
			try
			{
				Date date = new SimpleDateFormat("yyyy-MM-dd").parse(str_txt);
				tsys.setMaintenanceDate(date);
			}
			catch (ParseException e)
			{
				Globals.coreWorker.sendCrashError(e, true);
			}
		}

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "apply_simplification_rules", false);
		tsys.setApplySimplificationRules(bool_txt);

		// Read: system elements
		Elements el_lst = aElement.getChildElements("technic_system_int");
		// setUnit is repeated for each child before the sub-system is built. The sub-systems can
		// therefore reach the unit, even though the system is added to the unit only afterwards.
		for (int x = 0; x < el_lst.size(); x++)
		{
			Element elm = el_lst.get(x);
			tsys.setUnit(aFrac);
			this.createFromXml_TechnicSystemInt(tsys, elm);
		}

		// Add the technical system to the unit
		aFrac.addTechnicalSystem(tsys);
	}


	// Reads the technical system settings from an XML element and adds the
	// matching system to the given technical system.
	private void createFromXml_TechnicSystemInt(TechnicalSystem aTsys, Element ts_node) {
		// Dispatches on stype, default hot water. Heating and cooling both go to
		// AirConditioningTSystem with the type recorded. Solar, electricity and pool heating each
		// get their own class, and any other value adds nothing to the system.
		int stype = XMLTools.getChildrenIntValueInNode(ts_node, "stype", TechnicalSystemTypeEn.eHOT_WATER.toValue());
		if (stype == TechnicalSystemTypeEn.eHOT_WATER.toValue()) {
			CHotWaterTSystem chotsys = new CHotWaterTSystem(aTsys);
			// Size and capacity
			double float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "power_output", 0.0);
			chotsys.setPowerOutput(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "tank_volume", 0.0);
			chotsys.setTankVolume(float_txt);

			boolean bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "has_tank", false);
			chotsys.setHasTank(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_supply_percent", true);
			chotsys.setSupplyPercent(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_default_yield", false);
			chotsys.setDefaultYield(bool_txt);

			int int_txt;
			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "percent", 100);
			chotsys.setPercent(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "energy", 0.0);
			chotsys.setEnergy(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "efficiency", 100);
			chotsys.setEfficiency(float_txt);

			int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "pipe_insulation", 10);
			chotsys.setPipeInsulation(int_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "pipe_insulation_from_fraction", false);
			chotsys.setPipeInsulationFromFraction(bool_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "qprsol", 0.0);
			chotsys.setQprsol(float_txt);

			int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "simple_profile", SimpleHWSUsageProfileEn.ALL_YEAR.toValue());
			chotsys.setSimpleProfile(SimpleHWSUsageProfileEn.fromValue(int_txt));

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_efficiency_by_qpr", false);
			chotsys.setEfficiencyByQpr(bool_txt);

			int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "hp_profile", HeatPumpHWSQusProfileEn._UNKNOWN.toValue());
			chotsys.setHeatPumpErenQusableProfile(HeatPumpHWSQusProfileEn.fromValue(int_txt));

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "hp_use_in_calc", false);
			chotsys.setUseHeatPumpEren(bool_txt);

			aTsys.addSystem(chotsys);
		}
		else if (stype != TechnicalSystemTypeEn.eHEATING.toValue() && stype != TechnicalSystemTypeEn.eCOOLING.toValue()) {
			if (stype == TechnicalSystemTypeEn.eSOLAR.toValue()) {
				SolarTSystem sstsys = new SolarTSystem(aTsys);
				double float_txt;
				int int_txt;
				String string_txt;
				boolean bool_txt;
				// General
				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "solar_system_type", 1);
				sstsys.setSolarSystemType(SolarSystemTypeEn.fromValue(int_txt));

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "tank_total_volume", 300.0);
				sstsys.setTankTotalVolume(float_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "tank_number", 1);
				sstsys.setTankNumber(int_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "tank_insulation_thickness", 50);
				sstsys.setTankInsulation(int_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "heat_exchanger_type", 3);
				sstsys.setHeatExchangerType(HeatExchangerTypeEn.fromValue(int_txt));

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "heat_exchanger_performance", 55.0);
				sstsys.setHeatExchangerPerformance(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "solar_pipe_diameter", 20.0);
				sstsys.setPipeDiameter(float_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "solar_pipe_type", 2);
				sstsys.setSolarPipeType(SolarPipeTypeEn.fromValue(int_txt));

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "solar_pipe_insulation_thick", 19.0);
				sstsys.setSolarPipeInsulation(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "antifreeze_percentage", 30.0);
				sstsys.setAntifreezePercent(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "solar_collector_area", 2.0);
				sstsys.setSolarCollectorArea(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "solar_collector_orientation", 0.0);
				sstsys.setSolarCollectorOrientation(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "solar_collector_inclination", 35.0);
				sstsys.setSolarCollectorInclination(float_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "solar_collector_type", 2);
				sstsys.setSolarCollectorType(SolarCollectorTypeEn.fromValue(int_txt));

				string_txt = XMLTools.getChildrenStringValueInNode(ts_node, "horizon_shading", "");
				sstsys.setHorizonShading(string_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "tank_type", 3);
				sstsys.setTankType(SolarTankTypeEn.fromValue(int_txt));

				string_txt = XMLTools.getChildrenStringValueInNode(ts_node, "tank_installation_site", "");
				sstsys.setTankInstallationSite(string_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "tank_position", 2);
				sstsys.setTankPosition(SolarTankPositionEn.fromValue(int_txt));

				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "makes_heating", false);
				sstsys.setMakesHeating(bool_txt);

				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "makes_hotWater", false);
				sstsys.setMakesHotWater(bool_txt);

				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "makes_pool", false);
				sstsys.setMakesPool(bool_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "heating_esolar", 0.0);
				sstsys.setHeatingEsolar(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "hw_esolar", 0.0);
				sstsys.sethWEsolar(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "pool_esolar", 0.0);
				sstsys.setPoolEsolar(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "standard_esolar", 0.0);
				sstsys.setStandardEsolar(float_txt);

				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "has_storage_tank", true);
				sstsys.setHasStorageTank(bool_txt);

				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "has_heat_exchanger", true);
				sstsys.setHasHeatExchanger(bool_txt);

				aTsys.addSystem(sstsys);
			}
			else if (stype == TechnicalSystemTypeEn.eELECTRICITY.toValue()) {
				ElectricProductionTSystem eps = new ElectricProductionTSystem(aTsys);
				double float_txt;
				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "net_eren", 0.0);
				eps.setTypeSEren(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "hws_eren", 0.0);
				eps.mHwsEren = float_txt;

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "heating_eren", 0.0);
				eps.mHeatingEren = float_txt;

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "cooling_eren", 0.0);
				eps.mCoolingEren = float_txt;

				// A combined air conditioning value is split evenly between heating and cooling
				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "air_conditioning_eren", 0.0);
				// Example: air_conditioning_eren 6.0 sets heating and cooling to 3.0 each,
				// replacing the heating_eren and cooling_eren read just above. A value of 0 or
				// less leaves those two as read.
				if (float_txt > 0.0) {
					eps.mHeatingEren = float_txt / 2.0;
					eps.mCoolingEren = float_txt / 2.0;
				}

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "ventilation_eren", 0.0);
				eps.mVentilationEren = float_txt;

				// For EHSC units, a net value without a separate hot water value is moved to hot
				// water. Example: net_eren 1200 with hws_eren 0 ends with mHwsEren 1200 and
				// mTypeSEren 0; with hws_eren 300, both stay as read.
				if (aTsys.getUnit().getUnitType() == UnitTypeEn.EHSC && eps.mTypeSEren > 0 && eps.mHwsEren == 0) {
					eps.mHwsEren = eps.mTypeSEren;
					eps.mTypeSEren = 0;
				}


				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "export_eren", 0.0);
				eps.setExportEren(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "type_T_eren", 0.0);
				eps.setTypeTEren(float_txt);


				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "collectors_area", 0.0);
				eps.mCollectorsArea = float_txt;

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "productivity", 0.0);
				eps.mProductivity = float_txt;

				eps.mHasBattery = XMLTools.getChildrenBoolValueInNode(ts_node, "has_battery", false);
				aTsys.addSystem(eps);
			}
			else if (stype == TechnicalSystemTypeEn.ePOOL_HEATING.toValue()) {
				PoolHeatingTSystem psys = new PoolHeatingTSystem(aTsys);
				// Size and capacity
				double double_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "power", 0.0);
				psys.m_power = double_txt;

				double_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "efficiency", 0.0);
				psys.m_efficiency = double_txt;

				boolean bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_scop", true);
				psys.m_isScop = bool_txt;

				double_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "portion", 0.0);
				psys.m_neccPortion = double_txt;

				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "use_eren_pump", true);
				psys.m_useHeatPumpEren = bool_txt;

				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "default_efficiency", true);
				psys.m_isDefaultEfficiency = bool_txt;

				aTsys.addSystem(psys);
			}
		}
		else {
			// Heating-only and cooling-only systems share this class. setStype records which one
			// it is, and both the heating and the cooling fields are read either way.
			AirConditioningTSystem actsys = new AirConditioningTSystem(aTsys);
			double float_txt;
			String str_txt;
			TechnicalSystemTypeEn type = TechnicalSystemTypeEn.fromValue(stype);
			actsys.setStype(type);
			// Size and capacity
			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "heating_power_output", 0.0);
			actsys.setHeatingPowerOutput(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "cooling_power_output", 0.0);
			actsys.setCoolingPowerOutput(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "heating_efficiency", 100);
			actsys.setHeatingEfficiency(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "cooling_efficiency", 100);
			actsys.setCoolingEfficiency(float_txt);

			int int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "hc_system_sub_type", 4);
			actsys.setHcSystemSubType(AirConditioningSubTypeEn.fromValue(int_txt));

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "heating_percentage", 100);
			actsys.setHeatingPercentage(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "cooling_percentage", 100);
			actsys.setCoolingPercentage(float_txt);

			boolean bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_all_area_of_influence", false);
			actsys.setAllAreaOfInfluence(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_default_yield", false);
			actsys.setDefaultYield(bool_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "influence_area", 0.0);
			actsys.setInfluenceArea(float_txt);

			str_txt = XMLTools.getChildrenStringValueInNode(ts_node, "influence_area_formula", "NONE");
			if (str_txt.equals("NONE"))
				actsys.setInfluenceAreaFormula(null);
			else
				actsys.setInfluenceAreaFormula(str_txt);

			// Each influence_space child contributes its text content as one space name, in
			// document order.
			Elements infl_node = XMLTools.findChildrenInNode(ts_node, "influence_space");
			for (int x = 0; x < infl_node.size(); x++) {
				Element elm = infl_node.get(x);
				actsys.addInfluenceSpace(elm.getValue());
			}

			str_txt = XMLTools.getChildrenStringValueInNode(ts_node, "cooling_percentage_formula", "NONE");
			if (str_txt.equals("NONE"))
				actsys.setCoolingPercentageFormula(null);
			else
				actsys.setCoolingPercentageFormula(str_txt);

			str_txt = XMLTools.getChildrenStringValueInNode(ts_node, "heating_percentage_formula", "NONE");
			if (str_txt.equals("NONE"))
				actsys.setHeatingPercentageFormula(null);
			else
				actsys.setHeatingPercentageFormula(str_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "makes_heating", false);
			actsys.setMakesHeating(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "makes_cooling", false);
			actsys.setMakesCooling(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "known_hhp_data", false);
			actsys.setKnownHhpData(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "known_spf_data", false);
			actsys.setKnownSpfData(bool_txt);

			int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "hp_transfer_type", 1);
			actsys.setTransferType(HeatPumpTransferTypeEn.fromValue(int_txt));

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "hp_hhp", 120.0);
			actsys.setHhpHeating(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "hp_spf", 2.7);
			actsys.setSpfHeating(float_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "use_heat_pump_eren", false);
			actsys.setUseHeatPumpHeatingEren(bool_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "hp_hhp_cooling", 120.0);
			actsys.setHhpCooling(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "hp_spf_cooling", 2.7);
			actsys.setSpfCooling(float_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "use_heat_pump_eren_cooling", false);
			actsys.setUseHeatPumpCoolingEren(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "hp_qusable_equal_necc", false);
			actsys.setQusableEqualNecc(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "hp_spf_equal_eff", false);
			actsys.setSpfEqualCop(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_scop", false);
			actsys.setIsSCOP(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_seer", false);
			actsys.setIsSEER(bool_txt);

			aTsys.addSystem(actsys);
		}
	} // end createFromXml_TechnicSystemInt()

	private void createFromXml_ImprovementMeasure(Unit aUnit, Element aElement) {
		// Builds an ImprovementMeasure from one improvement_measure element and links it to the
		// unit in both directions: setUnitAssociated, then addImprovementMeasure.
		ImprovementMeasure measure = new ImprovementMeasure();

		// Set Description
		String str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"description_resume", "");
		measure.setDescriptionResume(str_txt);

		// Set Notes
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "notes",
				"");
		measure.setNotes(str_txt);

		int int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"associated_with", 1);
		measure.setAssociatedWith(ImprovementAssociationMeasureEn
				.fromValue(int_txt));
		int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"associated_with_sub", 1);
		measure
				.setAssociatedWithSub(ImprovementMeasureResumeEn.fromValue(int_txt));

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"designation", "");
		measure.setDesignation(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"description", "");
		measure.setDescription(str_txt);

		double float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"quantity", 1);
		measure.setQuant(float_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "unit",
				"");
		measure.setUnit(str_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"unit_price", 1);
		measure.setUnitPrice(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"measure_cost", -1);
		measure.setMeasureCost(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"anual_man_cost", 0);
		measure.setAnnualManCost(float_txt);

		// Unlike the other booleans in the measure, this flag is read without an explicit default.
		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_measure_to_consider_in_final");
		measure.setMeasureToConsiderInFinal(bool_txt);

		int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"virtual_fraction_id", -1);
		measure.setVirtualFractionId(int_txt);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_global_results_measure", false);
		measure.setGlobalResultsMeasure(bool_txt);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_measure_cost_automatic", false);
		measure.mIsMeasureCostAutomatic = bool_txt;
		
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_measure_maintenance_cost_automatic", false);
		measure.mIsMeasureMaintenanceCostAutomatic = bool_txt;
		
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "enr", false);
		measure.setEnrBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "ter", false);
		measure.setTerBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "acu", false);
		measure.setAcuBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "pat", false);
		measure.setPatBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "qai", false);
		measure.setQaiBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "seg", false);
		measure.setSegBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "fim", false);
		measure.setFimBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "ren", false);
		measure.setRenBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "vis", false);
		measure.setVisBen(bool_txt);

		// and assign to unit
		measure.setUnitAssociated(aUnit);
		aUnit.addImprovementMeasure(measure);
	}

	private void createFromXml_Inertia(Unit unit, Element element) {
		// Mass elements are read from the first inertia_elements child before the flags. The
		// finished object replaces the unit's inertia at the end.
		Inertia inertia = new Inertia(unit);
		Elements el_lst = element.getChildElements(
				"inertia_elements");
		if (el_lst.size() > 0) {
			createFromXml_InertiaElement(inertia, el_lst.get(0));
		}

		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"is_hardcoded", true);
		inertia.setHarcoded(bool_txt);

		// Read as a double and cast to int to select the InertiaEn value, default 2.
		int int_txt = (int) XMLTools.getChildrenDoubleValueInNode(element,
				"hardcoded_inertia", 2);
		inertia.setHardInertia(InertiaEn.fromValue(int_txt));
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "user_defined",
				true);
		inertia.m_userDefined = bool_txt;

		bool_txt = XMLTools
				.getChildrenBoolValueInNode(element, "weak_roof", false);
		inertia.m_weakRoof = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "weak_floor",
				false);
		inertia.m_weakFloor = bool_txt;

		bool_txt = XMLTools
				.getChildrenBoolValueInNode(element, "weak_wall", false);
		inertia.m_weakWall = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"strong_floor_roof", false);
		inertia.m_strongFloorRoof = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"strong_roof_surface", false);
		inertia.m_strongRoofSurface = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"strong_floor_surface", false);
		inertia.m_strongFloorSurface = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"strong_interior_wall", false);
		inertia.m_strongInteriorWall = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"strong_external_wall", false);
		inertia.m_strongExternalWall = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"strong_internal_wall", false);
		inertia.m_strongInternalWall = bool_txt;
		unit.setInertia(inertia);
	}

	private void createFromXml_InertiaElement(Inertia inertia, Element element) {
		Elements el_lst = element
				.getChildElements("element");
		// Each element child becomes a mass element. A missing _ID_ or one of -1 keeps the
		// element's own id.
		for (int x = 0; x < el_lst.size(); x++) {
			Element elm = el_lst.get(x);
			InertiaMassElement inertiaElement = new InertiaMassElement();
			int _id = XMLTools.getChildrenIntValueInNode(elm,
					"_ID_", -1);
			if (_id != -1) {
				inertiaElement.m_objectNumberId = _id;
			}
			String str_txt = XMLTools.getChildrenStringValueInNode(elm, "name",
					"-");
			inertiaElement.setName(str_txt);
			double float_txt = XMLTools
					.getChildrenDoubleValueInNode(elm, "area", 0);
			inertiaElement.setArea(float_txt);
			str_txt = XMLTools.getChildrenStringValueInNode(elm,
					"area_formula", "");
			inertiaElement.setAreaFormula(str_txt);

			int int_txt = XMLTools.getChildrenIntValueInNode(elm,
					"element_type", 3);
			inertiaElement.setElementType(InertiaElementTypeEn
					.fromValue(int_txt));

			float_txt = XMLTools.getChildrenDoubleValueInNode(elm, "mass", 50);
			inertiaElement.setMass(float_txt);
			str_txt = XMLTools.getChildrenStringValueInNode(elm,
					"mass_formula", "");
			inertiaElement.setMassFormula(str_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(elm, "coeff", 1);
			inertiaElement.setCoeff(float_txt);

			inertia.addMassElement(inertiaElement);
		}
	}

	private void createFromXml_Surrounding(Unit aUnit, Element aElement) {
		// Builds one envelope element. The solution is looked up by code among the project's
		// surrounding solutions, and the not heated place by name among the unit's places, so both
		// must be loaded first.
		Surrounding surrounding = new Surrounding(aUnit);

		int _id = XMLTools.getChildrenIntValueInNode(aElement,
				"_ID_", -1);
		if (_id != -1) {
			surrounding.setObjectNumberId(_id);
		}

		String str_txt = XMLTools.getChildrenStringValueInNode(aElement, "name",
				"-");
		surrounding.setName(str_txt);

		int int_txt = XMLTools.getChildrenIntValueInNode(aElement, "type", 1);
		surrounding.setType(SurroundingTypeEn.fromValue(int_txt));

		int_txt = XMLTools.getChildrenIntValueInNode(aElement, "place_type", 1);
		surrounding.setPlaceType(SurroundingPlaceTypeEn.fromValue(int_txt));

		double float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"area", 0);
		surrounding.setArea(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "width", 1);
		surrounding.setWidth(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "height", 1);

		surrounding.setHeight(float_txt);

		// If is_hardcoded_area exists, clear the values that are not used:
		// the area when not hardcoded, otherwise width and height
		String result = XMLTools.getChildrenStringValueInNode(aElement,
				"is_hardcoded_area");
		// Presence is tested through the string value, so a file without the tag keeps area, width
		// and height as read. Example: is_hardcoded_area false sets the area to -1 and keeps the
		// dimensions; true keeps the area and zeroes both dimensions.
		if (result != null) {
			boolean bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
					"is_hardcoded_area");

			if (!bool_txt) {
				// Area value must be calculated
				surrounding.setArea(-1);
			} else {
				surrounding.setWidth(0);
				surrounding.setHeight(0);
			}
		}

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"area_formula", "");
		surrounding.setAreaFormula(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"orientation", "N");
		surrounding.setOrientation(OrientationEn.fromString(str_txt));
		int_txt = XMLTools.getChildrenIntValueInNode(aElement, "color_type", 1);
		surrounding.setColorType(ColorEn.fromValue(int_txt));
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"description", "");
		surrounding.setDescription(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"solution_code", "-");
		// Solution codes are trimmed before lookup, so padding around the stored code does not
		// affect the match.
		if (str_txt != null) {
			str_txt = str_txt.trim();
		}
		SurroundingSolution sol = mProject.getSolutions()
				.getSurroundingSolutionByCode(str_txt);
		surrounding.setSolution(sol);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"real_color", "");
		surrounding.setRealColor(str_txt);

		int_txt = XMLTools.getChildrenIntValueInNode(aElement, "equal_parts", 1);
		surrounding.setEqualParts(int_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"tb_surrounding_associated", "-");
		surrounding.setThermalBridgeAssociatedSurr(str_txt);

		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_discount_windows", false);
		surrounding.setToDiscountWindows(bool_txt);

		// The discount lists hold the trimmed text of each child element in document order. No
		// lookup happens here; the strings are stored as read.
		List<String> w_lst = new ArrayList<String>();
		Elements it_lst = aElement
				.getChildElements("discount_window");
		for (int x = 0; x < it_lst.size(); x++) {
			Element elm = it_lst.get(x);
			w_lst.add(elm.getValue().trim());
		}
		surrounding.setDiscountWindowLst(w_lst);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_discount_thermal_bridges", false);
		surrounding.setToDiscountThermalBridges(bool_txt);

		List<String> tb_lst = new ArrayList<String>();
		it_lst = aElement
				.getChildElements("discount_thermal_bridge");
		for (int x = 0; x < it_lst.size(); x++) {
			Element elm = it_lst.get(x);
			tb_lst.add(elm.getValue().trim());
		}
		surrounding.setDiscountThermalBridgesLst(tb_lst);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_discount_external_surroundings", false);
		surrounding.setToDiscountExternalSurroundings(bool_txt);

		List<String> es_lst = new ArrayList<String>();
		it_lst = aElement
				.getChildElements("discount_external_surr");
		for (int x = 0; x < it_lst.size(); x++) {
			Element elm = it_lst.get(x);
			es_lst.add(elm.getValue().trim());
		}
		surrounding.setDiscountExternalSurrLst(es_lst);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_discount_internal_surroundings", false);
		surrounding.setToDiscountInternalSurroundings(bool_txt);

		List<String> is_lst = new ArrayList<String>();
		it_lst = aElement
				.getChildElements("discount_internal_surr");
		for (int x = 0; x < it_lst.size(); x++) {
			Element elm = it_lst.get(x);
			is_lst.add(elm.getValue().trim());
		}
		surrounding.setDiscountInternalSurrLst(is_lst);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"aggravate_u", false);
		surrounding.setAggravateUForATB(bool_txt);
		
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"aggravate_ultb", false);
		surrounding.m_aggravateUForLTB = bool_txt;
		
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"has_no_solar_gain", false);
		surrounding.setHasNoSolarGain(bool_txt);

		// NH Place Code; an unknown name falls back to the unit's first
		// not heated place
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"not_heated_place_code", "NONE");
		NHPlace lnhplace = null;
		if (!str_txt.equals("NONE")) {
			lnhplace = aUnit.getNotHeatedPlaceByName(str_txt);
		}
		if (lnhplace == null && !str_txt.equals("NONE")) {
			List<NHPlace> nhplace_lst = aUnit.getNotHeatedPlaceLst();
			if (nhplace_lst.size() > 0) {
				lnhplace = nhplace_lst.get(0);
			}
		}
		surrounding.setNotHeatedPlace(lnhplace);

		// Alpha and BetaValues
		Surrounding surr = surrounding;

		float_txt = XMLTools
				.getChildrenDoubleValueInNode(aElement, "win_alpha_h", 0);
		surr.setWinterAlphaH(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"win_alpha_0", 0);
		surr.setWinterAlpha0(float_txt);
		float_txt = XMLTools
				.getChildrenDoubleValueInNode(aElement, "win_beta_e", 0);
		surr.setWinterBetaE(float_txt);
		float_txt = XMLTools
				.getChildrenDoubleValueInNode(aElement, "win_beta_d", 0);
		surr.setWinterBetaD(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"sum_alpha_h", 0);
		surr.setSummerAlphaH(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"sum_alpha_0", 0);
		surr.setSummerAlpha0(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"sum_beta_e", 0);
		surr.setSummerBetaE(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"sum_beta_d", 0);
		surr.setSummerBetaD(float_txt);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"sum_shading_equal_winter", true);
		surr.setSummerShadingEqualWinter(bool_txt);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"simplified_method", false);
		surr.setExistingBuilding(bool_txt);

		int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"simplified_sum_shading", 1);
		surr.setExBuildSumShading(ExistingShadingEn.fromValue(int_txt));

		int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"simplified_win_shading", 1);
		surr.setExBuildWinShading(ExistingShadingEn.fromValue(int_txt));

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"ventilated_facade", false);
		surr.setVentilatedElement(bool_txt);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"strong_ventiladed", true);
		surr.setStrongVentilated(bool_txt);

		int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"emissivity", 1);
		surr.setEmissivity(EmissivityEn.fromValue(int_txt));
		
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_with_soil_elment", false);
		surr.setWithSoilElement(bool_txt);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"surr_changed", true);
		surr.setSurrChanged(bool_txt);
		
		//Frame Air Permeability
		int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"frame_air_permeability", 1);
		surr.setFrameAirPermeability(FrameAirPermeabilityEn.fromValue(int_txt));
		
		// ISO13370 Data
		
		String string_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"iso13370Obj", "NONE");
		
		// The iso13370Obj tag only flags presence. The soil values themselves are read from the
		// surrounding element, not from inside that tag.
		if (string_txt.equals("NONE")) {
			surr.setWithSoilData(null);
		} else {
			ISO13370Object isoObj = new ISO13370Object(surr);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"gross_pavement_area", 0);
			isoObj.setGrossPavementArea(float_txt);
			
			string_txt = XMLTools.getChildrenStringValueInNode(aElement,
					"gross_pavement_area_formula", "NONE");
			if (string_txt.equals("NONE")) {
				isoObj.setGrossPavementAreaFormula(null);
			} else {
				isoObj.setGrossPavementAreaFormula(string_txt);
			}
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"outer_perimeter", 0);
			isoObj.setOuterPerimeter(float_txt);
			
			string_txt = XMLTools.getChildrenStringValueInNode(aElement,
					"outer_perimeter_formula", "NONE");
			if (string_txt.equals("NONE")) {
				isoObj.setOuterPerimeterFormula(null);
			} else {
				isoObj.setOuterPerimeterFormula(string_txt);
			}
			
			int_txt = XMLTools.getChildrenIntValueInNode(aElement,
					"soil_type", 4);
			isoObj.setSoilType(SoilTypeEn.fromValue(int_txt));
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"external_wall_thickness", 0.3);
			isoObj.setExternalWallThickness(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"floor_uf", 0.5);
			isoObj.setFloorUf(float_txt);
			
			int_txt = XMLTools.getChildrenIntValueInNode(aElement,
					"floor_insulation_pos", 1);
			isoObj.setFloorInsulationPos(PavementInsulationPosEn.fromValue(int_txt));
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"vertical_isulation_depth", 0.5);
			isoObj.setVerticalIsulationDepth(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"vertical_insulation_thickness", 0.03);
			isoObj.setVerticalInsulationThickness(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"vertical_insulation_lambda", 0.037);
			isoObj.setVerticalInsulationLambda(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"horizontal_isulation_width", 0.5);
			isoObj.setHorizontalIsulationDepth(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"horizontal_insulation_thickness", 0.03);
			isoObj.setHorizontalInsulationThickness(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"horizontal_insulation_lambda", 0.037);
			isoObj.setHorizontalInsulationLambda(float_txt);
			
			bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
					"cave_pavement", false);
			isoObj.setCavePavement(bool_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"pavement_med_depth", 2.8);
			isoObj.setPavementMedDepth(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"cave_ext_wall_uw", 0.5);
			isoObj.setCaveExtWallUw(float_txt);

			surr.setWithSoilData(isoObj);
		}
		
		
		
		aUnit.addSurrounding(surrounding);
	}

	/*
	 * A classe <code>ProjectFileLoad</code> exemplifica o processo de leitura dos dados de um arquivo XML para geração de um Projeto
	 * preenchido.
	 */

	/**
	 * Interface para finalização dos dados referentes a uma unidade baseado em fração
	 * @param iunit 			unidade
	 * @param ifraction_size	nó xml
	 */
	private void createFromXml_FractionSize(Unit iunit, Element ifraction_size) {
		
		// The unit size is tied to the unit before its area elements are read, because
		// createFromXml_AreaElement takes the unit from it.
		UnitSize fraction_size = new UnitSize();
		fraction_size.setUnit( iunit );
		
		//is_height_by_floor_number 
		boolean is_height_by_floor_number = XMLTools.getChildrenBoolValueInNode( ifraction_size, "is_height_by_floor_number",
				true );
		fraction_size.setHeightByFloorNumber( is_height_by_floor_number );
		
		//defined_unit_height 
		double defined_unit_height = XMLTools.getChildrenDoubleValueInNode( ifraction_size, "defined_unit_height",
				0 );
		fraction_size.mDefinedUnitHeight = defined_unit_height;
		
		//defined_building_height 
		double defined_building_height = XMLTools.getChildrenDoubleValueInNode( ifraction_size, "defined_building_height",
				0 );
		fraction_size.mDefinedBuildingHeight = defined_building_height;
		
		//floor_height 
		double floor_height = XMLTools.getChildrenDoubleValueInNode( ifraction_size, "floor_height");
		fraction_size.setMeanFloorHeight ( floor_height );
		
		//floor_number 
		int floor_number = XMLTools.getChildrenIntValueInNode( ifraction_size, "floor_number", 0);
		fraction_size.setFloorNumber( floor_number );
		
		//internal_ilumination_description
		String internal_ilumination_description = XMLTools.getChildrenStringValueInNode( ifraction_size, "internal_ilumination_description",
				"" );
		fraction_size.setInternalIlluminationDescription( internal_ilumination_description );
		
		//external_ilumination_description 
		String external_ilumination_description = XMLTools.getChildrenStringValueInNode( ifraction_size, "external_ilumination_description",
				"" );
		fraction_size.setExternalIlluminationDescription(external_ilumination_description);
		
		//area_elements 
		Elements elements = ifraction_size.getChildElements( "area_elements" );
		
		// Only the first area_elements container is read, and each of its element children becomes
		// one area element.
		if( elements.size() > 0 ) {
			Element elements_node = elements.get(0);
			Elements element_list = elements_node.getChildElements("element");

			for( int i = 0; i < element_list.size(); i ++ ) {
				Element element = element_list.get(i);
				createFromXml_AreaElement( fraction_size, element );
			}
		}
		iunit.setUnitSize( fraction_size );
	}
	/**
	 * Interface para finalização dos dados referentes a um sub elemento alocado em uma área
	 * @param iareaElement	elemento alocado em uma área
	 * @param isubelement	nó xml
	 */
	private void createFromXml_SubAreaElement( AreaElement iareaElement, Element isubelement ) {
		
		// Sub elements are inner-class instances of their area element. Both formulas default to
		// null when their tags are absent.
		AreaElement.SubAreaElement element = iareaElement.new SubAreaElement();
		
		int ID = XMLTools.getChildrenIntValueInNode( isubelement, "_ID_", -1 );
		if ( ID != -1 )
			element.m_objectNumberId = ID;
		
		//name 
		String name = XMLTools.getChildrenStringValueInNode( isubelement, "name",
				"" );
		element.name = name;
		
		//area 
		double area = XMLTools.getChildrenDoubleValueInNode( isubelement, "area",
				0 );
		element.area = area;
		
		//area_formula 
		String area_formula = XMLTools.getChildrenStringValueInNode( isubelement, "area_formula",
				null );
		element.areaFormula = area_formula;
		
		//ceiling
		double ceiling = XMLTools.getChildrenDoubleValueInNode( isubelement, "ceiling",
				0 );
		element.ceiling = ceiling;
		
		//ceiling_formula 
		String ceiling_formula = XMLTools.getChildrenStringValueInNode( isubelement, "ceiling_formula",
				null );
		element.ceilingFormula = ceiling_formula;
		
		iareaElement.addSubElement(element);
	}
	
	/**
	 * Interface para finalização dos dados referentes a um ilumination componente alocado em uma área
	 * @param iareaElement	elemento alocado em uma área
	 * @param isubelement	nó xml
	 */
	private void createFromXml_IluminationComponent( AreaElement iareaElement, Element isubelement ) {
		
		// Lighting component defaults: power and heat reduction both 36, hours -1, and control
		// factors 1.0.
		IluminationComponent element = new IluminationComponent();
		
		int ID = XMLTools.getChildrenIntValueInNode( isubelement, "_ID_", -1 );
		if ( ID != -1 )
			element.m_objectNumberId = ID;
				
		//name 
		String name = XMLTools.getChildrenStringValueInNode( isubelement, "name",
				"" );
		element.name = name;
		
		//quantity 
		int quantity = XMLTools.getChildrenIntValueInNode( isubelement, "quantity",
				1 );
		element.quantity = quantity;
		
		//power 
		double power = XMLTools.getChildrenDoubleValueInNode( isubelement, "power",
				36 );
		element.power = power;
		
		//heat_reduction 
		double heat_reduction = XMLTools.getChildrenDoubleValueInNode( isubelement, "heat_reduction",
				36 );
		element.heatReduction = heat_reduction;
		
		//profile 
		String profile = XMLTools.getChildrenStringValueInNode( isubelement, "profile",
				"" );
		element.profile = profile;
		
		//number_hours 
		double number_hours = XMLTools.getChildrenDoubleValueInNode( isubelement, "number_hours",
				-1 );
		element.numberHours = number_hours;
		
		//intensity_current 
		double intensity_current = XMLTools.getChildrenDoubleValueInNode( isubelement, "intensity_current",
				0 );
		element.intensityCurrent = intensity_current;
		
		//power_factor 
		double power_factor = XMLTools.getChildrenDoubleValueInNode( isubelement, "power_factor",
				0 );
		element.powerFactor = power_factor;
		
		//ballast
		int ballast = XMLTools.getChildrenIntValueInNode( isubelement, "ballast",
				BallastTypeEn.NONE.toValue());
		element.ballast =  BallastTypeEn.fromValue( ballast ); 
		
		//fo_type
		int fo_type = XMLTools.getChildrenIntValueInNode( isubelement, "fo_type",
				LigthControlSystemEn.NONE.toValue());

		element.foType = LigthControlSystemEn.fromValue( fo_type ); 
		
		//fd_type
		int fd_type = XMLTools.getChildrenIntValueInNode( isubelement, "fd_type",
				LigthControlSystemEn.NONE.toValue());
		element.fdType = LigthControlSystemEn.fromValue( fd_type );   
		
		//fo_value 
		double fo_value = XMLTools.getChildrenDoubleValueInNode( isubelement, "fo_value",
				1.0 );
		element.foValue = fo_value;
		
		//fd_value 
		double fd_value = XMLTools.getChildrenDoubleValueInNode( isubelement, "fd_value",
				1.0 );
		element.fdValue = fd_value;
		
		//control_system_power 
		double control_system_power = XMLTools.getChildrenDoubleValueInNode( isubelement, "control_system_power",
				0 );
		element.controlSystemPower = control_system_power;
		
		//bulb_type
		int bulb_type = XMLTools.getChildrenIntValueInNode( isubelement, "bulb_type",
				BulbTypeEn.INCANDESCENTE.toValue());

		element.m_bulbType =  BulbTypeEn.fromValue( bulb_type ); 
		
		iareaElement.addIluminationElement( element );
	}
	/**
	 * Interface para finalização dos dados referentes a um elemento de ventilação componente alocado em uma área
	 * @param iareaElement	elemento alocado em uma área
	 * @param isubelement	nó xml
	 */
	private void createFromXml_VentilationComponent( AreaElement iareaElement, Element isubelement ) {
		

		// The ventilation component is taken from the area element and changed in place. Nothing
		// is added here, so this relies on the area element already holding a component.
		VentilationComponent element = iareaElement.getVentilationComponent();

		
		//age_type
		int age_type = XMLTools.getChildrenIntValueInNode( isubelement, "age_type",
				AgeTypeEn.YEARS_18.toValue());

		element.ageType =  AgeTypeEn.fromValue( age_type ); 
		
		//normal_limiar
		boolean normal_limiar = XMLTools.getChildrenBoolValueInNode( isubelement, "normal_limiar",
				true );
		element.normalLimiar = normal_limiar;
		
		//polution_type
		int polution_type = XMLTools.getChildrenIntValueInNode( isubelement, "polution_type",
				PolutionTypeEn.WITHOUT.toValue());

		element.polutionType =  PolutionTypeEn.fromValue( polution_type ); 
		
		//pool_area 
		double pool_area = XMLTools.getChildrenDoubleValueInNode( isubelement, "pool_area",
				0 );
		element.poolArea = pool_area;
		
		//ventilation_type
		int ventilation_type = XMLTools.getChildrenIntValueInNode( isubelement, "ventilation_type",
				VentilationPosTypeEn.T1.toValue());

		element.ventilationType =  VentilationPosTypeEn.fromValue( ventilation_type ); 
		
		//consider_ventilation 
		element.m_considerInVentilation = XMLTools.getChildrenBoolValueInNode( isubelement, "consider_ventilation",
				true );
		
	}
	/**
	 * Interface para finalização dos dados referentes a um elemento alocado em uma área
	 * @param iunitSize 	dados dimensionais de uma fração
	 * @param isubelement	nó xml
	 */
	private void createFromXml_AreaElement( UnitSize iunitSize, Element isubelement ) {
		
		// The area element links to the unit through the unit size passed in. Sub elements,
		// lighting components and the ventilation component are attached after the scalar fields.
		AreaElement element = new AreaElement();
		element.mUnit = iunitSize.getUnit(); 
		
		//_ID_
		int ID = XMLTools.getChildrenIntValueInNode( isubelement, "_ID_", -1 );
		if ( ID != -1 )
			element.m_objectNumberId = ID;
		
		//area 
		double area = XMLTools.getChildrenDoubleValueInNode( isubelement, "area" );
		element.setArea( area );
				
		//area_formula 
		String area_formula = XMLTools.getChildrenStringValueInNode( isubelement, "area_formula" );
		element.setAreaFormula( area_formula );
		
		//ceiling 
		double ceiling = XMLTools.getChildrenDoubleValueInNode( isubelement, "ceiling" );
		element.setCeiling( ceiling );
				
		//ceiling_formula 
		String ceiling_formula = XMLTools.getChildrenStringValueInNode( isubelement, "ceiling_formula" );
		element.setCeilingFormula( ceiling_formula );
		
		//name 
		String name = XMLTools.getChildrenStringValueInNode( isubelement, "name" );
		element.setName( name );
		
		//is_principal_space 
		boolean is_principal_space = XMLTools.getChildrenBoolValueInNode( isubelement, "is_principal_space",
				true );
		element.setPrincipalSpace( is_principal_space );
		
		//space_type 
		int space_type = XMLTools.getChildrenIntValueInNode( isubelement, "space_type",
				0 );
		element.setSpaceType( SpaceUsageTypeEn.fromValue( space_type ) );
			
		//illum_dpi
		double illum_dpi = XMLTools.getChildrenDoubleValueInNode( isubelement, "illum_dpi",
				2.8 );
		element.setDpi( illum_dpi );
	
		//illuminance
		double illuminance = XMLTools.getChildrenDoubleValueInNode( isubelement, "illuminance",
				100 );
		element.setIlluminance( illuminance );
		
		//absorbed_power
		double absorbed_power = XMLTools.getChildrenDoubleValueInNode( isubelement, "absorbed_power",
				100 );
		element.setAbsorbedPower( absorbed_power );
		
		//absorbed_power_formula
		String absorbed_power_formula = XMLTools.getChildrenStringValueInNode( isubelement, "absorbed_power_formula" );
		element.setAbsorbedPowerFormula( absorbed_power_formula );
		
		//heat_load_reduction
		double heat_load_reduction = XMLTools.getChildrenDoubleValueInNode( isubelement, "heat_load_reduction",
				1 );
		element.setHeatLoadReduction( heat_load_reduction );
		
		//space_inertia
		int space_inertia = XMLTools.getChildrenIntValueInNode( isubelement, "space_inertia",
				2 );
		element.mDefinedSpaceInertia = InertiaEn.fromValue( space_inertia );
		
		//ilum_profile
		String ilum_profile = XMLTools.getChildrenStringValueInNode( isubelement, "ilum_profile" );
		element.setIlumProfile( ilum_profile );
		
		//bulb_type
		int bulb_type = XMLTools.getChildrenIntValueInNode( isubelement, "bulb_type",
				1 );
		element.setBulbType( BulbTypeEn.fromValue( bulb_type ) );
		
		//number_hours
		double number_hours = XMLTools.getChildrenDoubleValueInNode( isubelement, "number_hours",
				-1 );
		element.setIlumNumberHours( number_hours );
		
	
		//occ_profile
		String occ_profile = XMLTools.getChildrenStringValueInNode( isubelement, "occ_profile" );
		element.setOccProfile( occ_profile );
		
		//place_type
		String place_type = XMLTools.getChildrenStringValueInNode( isubelement, "place_type" );
		element.setPlaceType( place_type );
		
		//usage_type
		int usage_type = XMLTools.getChildrenIntValueInNode( isubelement, "usage_type",
				UnitUsageTypeEn.FS_1.toValue() );
		
		element.setUsageType( UnitUsageTypeEn.fromValue( usage_type ) );
		
		//occupants
		int occupants = XMLTools.getChildrenIntValueInNode( isubelement, "occupants",
				1 );
		element.setOccupants( occupants );
		
		//occup_density
		double occup_density = XMLTools.getChildrenDoubleValueInNode( isubelement, "occup_density",
				0.2 );
		element.setOccupDensity( occup_density );
		
		//occup_by_density
		boolean occup_by_density = XMLTools.getChildrenBoolValueInNode( isubelement, "occup_by_density",
				false );
		element.setOccByDensity( occup_by_density );
		
		//night_occupation
		element.mNightOccupation = XMLTools.getChildrenBoolValueInNode( isubelement, "night_occupation",
				true );
		
		// activity_type
		int activity_type = XMLTools.getChildrenIntValueInNode( isubelement, "activity_type",
				ActivityTypeEn.MODERATE.toValue());
		element.activityType =  ActivityTypeEn.fromValue( activity_type );
		
		// sub_element sequence
		Elements elements = isubelement.getChildElements( "sub_element" );
		
		for ( int i = 0; i < elements.size(); i++ ) {
			
			Element element_node = elements.get(i);
			createFromXml_SubAreaElement( element, element_node );
		}
		
		// ilumination_element sequence
		elements = isubelement.getChildElements( "ilumination_element" );
		
		for ( int i = 0; i < elements.size(); i++ ) {
			
			Element element_node = elements.get(i);
			createFromXml_IluminationComponent( element, element_node );
		}

		
		// ventilation_element: only the first one is read
		elements = isubelement.getChildElements( "ventilation_element" );
		
		if ( elements.size() > 0 ) {
			Element element_node = elements.get(0);
			createFromXml_VentilationComponent( element, element_node );
		}

		iunitSize.addAreaElement( element );
	}	
	/**
	 * Interface para finalização dos dados referentes ao panorama de ventilação de uma unidade
	 * @param iunit 		unidade
	 * @param iventilation	nó xml
	 */
	private void createFromXml_Ventilation( Unit iunit, Element iventilation ) {
		
		// Builds the unit's Ventilation. The EN 15242 data in objen1542 is optional, and the
		// ventilation gets null for it when the element is absent.
		Ventilation ven = new Ventilation( iunit );
		
		//description 
		String description = XMLTools.getChildrenStringValueInNode( iventilation, "description" );
		ven.setDescription( description );
		
		//is_heat_stove_used 
		boolean  is_heat_stove_used = XMLTools.getChildrenBoolValueInNode( iventilation, "is_heat_stove_used" );
		ven.setHeatStoveUsage( is_heat_stove_used );
		
		//fan_electrical_consumption 
		double fan_electrical_consumption = XMLTools.getChildrenDoubleValueInNode( iventilation, "fan_electrical_consumption",
				0 );
		ven.setFanElectricalConsumption( fan_electrical_consumption );
		
		//hardcoded_rph
		double hardcoded_rph = XMLTools.getChildrenDoubleValueInNode( iventilation, "hardcoded_rph" );
		ven.setHardcodedRph( hardcoded_rph );
		
		//is_hardcoded_rph
		boolean  is_hardcoded_rph = XMLTools.getChildrenBoolValueInNode( iventilation, "is_hardcoded_rph" );
		ven.setHardcoded( is_hardcoded_rph );
		
		//inflated_flow
		double inflated_flow = XMLTools.getChildrenDoubleValueInNode( iventilation, "inflated_flow" );
		ven.setInflatedFlow( inflated_flow );
		
		//is_use_ntsce
		boolean  is_use_ntsce = XMLTools.getChildrenBoolValueInNode( iventilation, "is_use_ntsce" );
		ven.setUseSimplifications( is_use_ntsce );
		
		//winter_hardcoded_rph
		double winter_hardcoded_rph = XMLTools.getChildrenDoubleValueInNode( iventilation, "winter_hardcoded_rph",
				2 );
		ven.setWinterHardcodedRph( winter_hardcoded_rph );
		
		//winter_heat_stove_income
		double winter_heat_stove_income = XMLTools.getChildrenDoubleValueInNode( iventilation, "winter_heat_stove_income",
				0 );
		ven.setWinterHeatStoveIncome( winter_heat_stove_income );
	
		//summer_hardcoded_rph
		double summer_hardcoded_rph = XMLTools.getChildrenDoubleValueInNode( iventilation, "summer_hardcoded_rph",
				2 );
		ven.setSummerHardcodedRph( summer_hardcoded_rph );
		
		//summer_heat_stove_income
		double summer_heat_stove_income = XMLTools.getChildrenDoubleValueInNode( iventilation, "summer_heat_stove_income",
				0 );
		ven.setSummerHeatStoveIncome( summer_heat_stove_income );
		
		// calculation_method
		int calculation_method = XMLTools.getChildrenIntValueInNode( iventilation, "calculation_method",
				3 );
		ven.setVcalcMethod( VentilationCalcMethodEn.fromValue( calculation_method ) );
		
		//objen1542: only the first one is read
		Elements velements = iventilation.getChildElements( "objen1542" );
		
		// Only the first objen1542 element is read.
		if ( velements.size() > 0 ) {
		 	VentilationEN15242 en242  = new VentilationEN15242( iunit ); 
		 	
		 	Element vnode = velements.get(0);
		 		
		 	// is_default_wind_vel
			boolean  is_default_wind_vel = XMLTools.getChildrenBoolValueInNode( vnode, "is_default_wind_vel" );
			en242.setDefaultWindVel( is_default_wind_vel );
			
			// wind_velocity
			double wind_velocity = XMLTools.getChildrenDoubleValueInNode( vnode, "wind_velocity" );
			en242.setWindVelocity10m( wind_velocity );
			
			// fixed_openings_area
			double fixed_openings_area = XMLTools.getChildrenDoubleValueInNode( vnode, "fixed_openings_area" );
			en242.setFixedOpeningsArea( fixed_openings_area );
			
			// A2 flow
			double a2_flow = XMLTools.getChildrenDoubleValueInNode( vnode, "a2_flow" );
			en242.setA2Flow( a2_flow );
		
			// A10 flow
			double a10_flow = XMLTools.getChildrenDoubleValueInNode( vnode, "a10_flow" );
			en242.setA10Flow( a10_flow );
			
			// A20 flow
			double a20_flow = XMLTools.getChildrenDoubleValueInNode( vnode, "a20_flow" );
			en242.setA20Flow( a20_flow );
			
			// n_exposed_facades
			int n_exposed_facades = XMLTools.getChildrenIntValueInNode( vnode, "n_exposed_facades",
					2 );
			en242.setNExposedFacades( n_exposed_facades );
		
			// exists_other_buildings
			boolean  exists_other_buildings = XMLTools.getChildrenBoolValueInNode( vnode, "exists_other_buildings" );
			en242.setExistsOtherBuildings ( exists_other_buildings );
			
			
			// dob
			double dob = XMLTools.getChildrenDoubleValueInNode( vnode, "dob" );
			en242.setDob( dob );
			
			// hobst
			double hobst = XMLTools.getChildrenDoubleValueInNode( vnode, "hobst" );
			en242.setHobst( hobst );
			
			// was_measured_n50
			boolean  was_measured_n50  = XMLTools.getChildrenBoolValueInNode( vnode, "was_measured_n50" );
			en242.setWasMeasuredN50( was_measured_n50 );
			
			// n50
			double n50 = XMLTools.getChildrenDoubleValueInNode( vnode, "n50" );
			en242.setN50( n50 );
			
			// no_class_window_area_auto
			en242.mNoClassWindowAreaAuto =    XMLTools.getChildrenBoolValueInNode( vnode, "no_class_window_area_auto" , true);
			
			// class1_window_area_auto
			en242.mClass1WindowAreaAuto =   XMLTools.getChildrenBoolValueInNode( vnode, "class1_window_area_auto", true );
			
			// class2_window_area_auto
			en242.mClass2WindowAreaAuto =   XMLTools.getChildrenBoolValueInNode( vnode, "class2_window_area_auto", true);
			
			// class3_window_area_auto
			en242.mClass3WindowAreaAuto =   XMLTools.getChildrenBoolValueInNode( vnode, "class3_window_area_auto", true );
			
			// class4_window_area_auto
			en242.mClass4WindowAreaAuto =   XMLTools.getChildrenBoolValueInNode( vnode, "class4_window_area_auto", true );
			
			// no_class_window_area_hardcoded
			en242.mNoClassWindowAreaHardcoded = XMLTools.getChildrenDoubleValueInNode( vnode, "no_class_window_area_hardcoded", 0);
			
			// class1_window_area_hardcoded
			en242.mClass1WindowAreaHardcoded = XMLTools.getChildrenDoubleValueInNode( vnode, "class1_window_area_hardcoded", 0);
		
			// class2_window_area_hardcoded
			en242.mClass2WindowAreaHardcoded = XMLTools.getChildrenDoubleValueInNode( vnode, "class2_window_area_hardcoded", 0);
			
			// class3_window_area_hardcoded
			en242.mClass3WindowAreaHardcoded = XMLTools.getChildrenDoubleValueInNode( vnode, "class3_window_area_hardcoded", 0 );
			
			// class4_window_area_hardcoded
			en242.mClass4WindowAreaHardcoded = XMLTools.getChildrenDoubleValueInNode( vnode, "class4_window_area_hardcoded", 0 );
			
			// no_class_window_area_to_add
			en242.mNoClassWindowAreaToAdd = XMLTools.getChildrenDoubleValueInNode( vnode, "no_class_window_area_to_add", 0 );
			
			// class1_window_area_to_add
			en242.mClass1WindowAreaToAdd = XMLTools.getChildrenDoubleValueInNode( vnode, "class1_window_area_to_add", 0 );
		
			// class2_window_area_to_add
			en242.mClass2WindowAreaToAdd = XMLTools.getChildrenDoubleValueInNode( vnode, "class2_window_area_to_add", 0 );
			
			// class3_window_area_to_add
			en242.mClass3WindowAreaToAdd = XMLTools.getChildrenDoubleValueInNode( vnode, "class3_window_area_to_add", 0 );
			
			// class4_window_area_to_add
			en242.mClass4WindowAreaToAdd = XMLTools.getChildrenDoubleValueInNode( vnode, "class4_window_area_to_add", 0 );
			
			// passive_ducts
			Elements passive_duct_els = vnode.getChildElements("passive_ducts");
			
			// Passive ducts and ventilators are appended to the EN 15242 object in document order.
			// For files before 4.5, createUnitData later checks these ducts for extraction.
			if (passive_duct_els.size() > 0) {
				Element vpnode = passive_duct_els.get(0);
				
				// passive_duct
				Elements pelements = vpnode.getChildElements( "passive_duct" );
				
				for (int j = 0; j < pelements.size(); j++) {
					Element vnode_passive = pelements.get(j);
					createFromXml_PassiveDuct( en242, vnode_passive);
				}
			}
		
			// ventilators
			passive_duct_els = vnode.getChildElements("ventilators");
			
			if (passive_duct_els.size() > 0) {
				Element vpnode = passive_duct_els.get(0);
				
				// ventilator
				Elements pelements = vpnode.getChildElements( "ventilator" );
				
				for (int j = 0; j < pelements.size(); j++) {
					Element vnode_passive = pelements.get(j);
					createFromXml_En15242Ventilator( en242, vnode_passive );
				}
			}
			
			// has_mechanical_ventilation
			en242.mHasMechanicalVentilation = XMLTools.getChildrenBoolValueInNode( vnode, "has_mechanical_ventilation", false );
			
			// has_hybrid_ventilation
			en242.mHasHybridVentilation = XMLTools.getChildrenBoolValueInNode( vnode, "has_hybrid_ventilation", false );
			
			// has_summer_heat_rec_bypass
			en242.mHasSummerHeatRecBypass  = XMLTools.getChildrenBoolValueInNode( vnode, "has_summer_heat_rec_bypass", false );
			
			//number_bathroom_windows
			en242.mNumberBathroomWindows = XMLTools.getChildrenIntValueInNode( vnode, "number_bathroom_windows",
					en242.mNumberBathroomWindows );
			
			//daily_hours_mechanical_ventilation
			en242.mDailyHoursMechanicalVentilation = XMLTools.getChildrenDoubleValueInNode( vnode, "daily_hours_mechanical_ventilation", 
					en242.mDailyHoursMechanicalVentilation);
	
			// The bathroom-window count and daily mechanical hours read above default to the
			// object's current values, so missing tags keep what the VentilationEN15242
			// constructor set.
			ven.setVen15242( en242 );
		}
		else
			ven.setVen15242( null );
		
		//is_mechanical_ventilation 
		boolean is_mechanical_ventilation = XMLTools.getChildrenBoolValueInNode( iventilation, "is_mechanical_ventilation",
				false);
		ven.setMechanicalVentilation( is_mechanical_ventilation );
		
		//has_auto_energy_and_heat_recovey_cons 
		boolean has_auto_energy_and_heat_recovey_cons = XMLTools.getChildrenBoolValueInNode( iventilation, "has_auto_energy_and_heat_recovey_cons",
				false);
		ven.hasAutoEnergyAndHeatRecoveryCons = has_auto_energy_and_heat_recovey_cons;
		
		//is_hibrid_building
		boolean is_hibrid_building = XMLTools.getChildrenBoolValueInNode( iventilation, "is_hibrid_building",
				false);
		ven.mIsHybridBuilding = is_hibrid_building;
		
		
		//mechanical_ventilation_profile 
		String mechanical_ventilation_profile = XMLTools.getChildrenStringValueInNode( iventilation, "mechanical_ventilation_profile",
				"" );
		ven.mechanicalVentilationProfile = mechanical_ventilation_profile;
		
		//mechanical_on_flow
		double mechanical_on_flow = XMLTools.getChildrenDoubleValueInNode( iventilation, "mechanical_on_flow",
				0);
		ven.mecOnInsufflation =  mechanical_on_flow;
		
		//mechanical_on_inflation
		double mechanical_on_inflation = XMLTools.getChildrenDoubleValueInNode( iventilation, "mechanical_on_inflation",
				0);
		ven.mecOnInfiltration =  mechanical_on_inflation;
		
		//mechanical_off_inflation
		double mechanical_off_inflation = XMLTools.getChildrenDoubleValueInNode( iventilation, "mechanical_off_inflation",
				0);
		ven.mecOffInfiltrationWithOcc =  mechanical_off_inflation;
		
		//mec_off_inflation_without_occ: when absent, falls back to the value with occupation
		double mec_off_inflation_without_occ = XMLTools.getChildrenDoubleValueInNode( iventilation, "mec_off_inflation_without_occ", -1);
		
		// -1 marks a missing tag. Example: mechanical_off_inflation 0.6 with no without-occupation
		// tag gives 0.6 for both fields. A stored -1 is handled the same way.
		if ( mec_off_inflation_without_occ == -1 )
			mec_off_inflation_without_occ = ven.mecOffInfiltrationWithOcc;
		
		ven.mecOffInfiltrationWithoutOcc =  mec_off_inflation_without_occ;
		
		//is_profile_on_off
		boolean is_profile_on_off = XMLTools.getChildrenBoolValueInNode( iventilation, "is_profile_on_off",
				false);
		ven.isProfileOnOff = is_profile_on_off;
		
		//automatic_recs_calculations
		boolean automatic_recs_calculations = XMLTools.getChildrenBoolValueInNode( iventilation, "automatic_recs_calculations",
				false);
		ven.automaticRECSCalculations = automatic_recs_calculations;
		
		iunit.setVentilation( ven );
	}

	private void createFromXml_PassiveDuct(VentilationEN15242 vobj, Element element) {
		// PassiveDuct is an inner class built with the owning object's unit, and it is appended to
		// that object's duct list.
		VentilationEN15242.PassiveDuct pduct = vobj.new PassiveDuct(vobj.mUnit);
		int int_txt = XMLTools.getChildrenIntValueInNode(element, "pressure_loss", DuctPressureLossEn.LOW.toValue());
		pduct.mPressureLoss = DuctPressureLossEn.fromValue(int_txt);
		double float_txt = XMLTools.getChildrenDoubleValueInNode(element,"duct_heigth", -1);
		pduct.mDuctHeight = float_txt;
		int_txt = XMLTools.getChildrenIntValueInNode(element, "roof_type", RoofInclinationEn.LOW.toValue());
		pduct.mRoofType = RoofInclinationEn.fromValue(int_txt);
		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_extraction");
		pduct.mIsExtraction = bool_txt;
		int_txt = XMLTools.getChildrenIntValueInNode(element, "number_equals", 1);
		pduct.mNumberEquals = int_txt;
		vobj.addDuct(pduct);
	}

	private void createFromXml_En15242Ventilator(VentilationEN15242 vobj, Element element) {
		VentilationEN15242.Ventilator ventilator = vobj.new Ventilator();
		// A missing _ID_ leaves -1 in the ventilator, and this loader assigns none.
		// FileFormatUtils.updateVentilatorObjectIds runs on each unit after all fractions are
		// loaded.
		ventilator.mObjectNumberId = XMLTools.getChildrenIntValueInNode(element, "_ID_", -1);
		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_extraction", true);
		ventilator.mIsExtraction = bool_txt;
		double double_txt = XMLTools.getChildrenDoubleValueInNode(element, "flow", 100);
		ventilator.mFlow = double_txt;
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "know_pressure", false);
		ventilator.mKnowPressure = bool_txt;
		double_txt = XMLTools.getChildrenDoubleValueInNode(element, "pressure", 250);
		ventilator.mPressure = double_txt;
		double_txt = XMLTools.getChildrenDoubleValueInNode(element, "yield", 30);
		ventilator.mYield = double_txt;
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "has_heat_recovery", false);
		ventilator.mHasHeatRecovery = bool_txt;
		double_txt = XMLTools.getChildrenDoubleValueInNode(element, "heat_recovery_yield", 50);
		ventilator.mHeatRecoveryYield = double_txt;
		vobj.addVentilator(ventilator);
	}

	private void createFromXml_Window(Unit unit, NHPlace nhspace, Element element) {
		// Builds a window that ends up either in the unit (when nhspace is null) or in a not
		// heated place. Shadings and the solution are matched by id or code against lists loaded
		// before the fractions.
		Window window = new Window(unit);
		int _id = XMLTools.getChildrenIntValueInNode(element, "_ID_", -1);
		if (_id != -1) {
			window.setObjectNumberId(_id);
		}
		String str_txt = XMLTools.getChildrenStringValueInNode(element, "name");
		window.setName(str_txt);
		double float_txt = XMLTools.getChildrenDoubleValueInNode(element, "height");
		window.setHeight(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "width");
		window.setWidth(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "area");
		window.setArea(float_txt);
		// Same presence test as for surroundings: false marks the area as to be computed with -1,
		// and true keeps the area and zeroes height and width.
		String result = XMLTools.getChildrenStringValueInNode(element, "is_hardcoded_area");
		if (result!=null) {
			boolean bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_hardcoded_area");
			if (bool_txt==false) {
				window.setArea(-1);
			}
			else {
				window.setHeight(0);
				window.setWidth(0);
			}
		}
		// number_of_equals is read as a double and cast to int.
		int int_txt = (int) XMLTools.getChildrenDoubleValueInNode(element, "number_of_equals");
		window.setNumberOfEquals(int_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(element, "description");
		window.setDescription(str_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "compartment_area");
		window.setCompartmentArea(float_txt);
		// The window-level occlusion type is kept aside as the default for each listed shading
		// that has no nocclusion value of its own.
		int_txt = XMLTools.getChildrenIntValueInNode(element, "n_occlusion_type", NOcclusionISO10077En.NONE.toValue());
		NOcclusionISO10077En wOccType = NOcclusionISO10077En.fromValue(int_txt);
		int_txt = XMLTools.getChildrenIntValueInNode(element, "opening", OpeningTypeEn.RUN.toValue());
		window.setOpening(OpeningTypeEn.fromValue(int_txt));
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "alpha_h_win");
		window.setWinterAlphaH(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "alpha_0_win");
		window.setWinterAlpha0(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "beta_e_win");
		window.setWinterBetaE(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "beta_d_win");
		window.setWinterBetaD(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "alpha_h_sum");
		window.setSummerAlphaH(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "alpha_0_sum");
		window.setSummerAlpha0(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "beta_e_sum");
		window.setSummerBetaE(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "beta_d_sum");
		window.setSummerBetaD(float_txt);
		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_summer_shading_equal_winter");
		window.setSummerShadingEqualWinter(bool_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "window_depth");
		window.setWindowDepth(float_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_hardcoded_f");
		window.setHardcodedF(bool_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "winter_fh");
		window.setWinterFh(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "winter_fo");
		window.setWinterFo(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "winter_ff");
		window.setWinterFf(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "summer_fo");
		window.setSummerFo(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "summer_ff");
		window.setSummerFf(float_txt);
		// The user-defined Uw defaults to 5 when absent, and winter_fw below defaults to the
		// window's current value.
		window.mUserDefinedUw = XMLTools.getChildrenDoubleValueInNode(element, "user_defined_uw", 5);
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_existing_building");
		window.setSimplifiedShadings(bool_txt);
		window.setWinterFw(XMLTools.getChildrenDoubleValueInNode(element, "winter_fw", window.getWinterFw()));
		int_txt = XMLTools.getChildrenIntValueInNode(element, "ex_build_summer_shading", ExistingShadingEn.WITHOUT_SHADING.toValue());
		window.setExBuildSumShading(ExistingShadingEn.fromValue(int_txt));
		int_txt = XMLTools.getChildrenIntValueInNode(element, "ex_build_winter_shading", ExistingShadingEn.WITHOUT_SHADING.toValue());
		window.setExBuildWinShading(ExistingShadingEn.fromValue(int_txt));
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "summer_prot_mobile", true);
		window.setSummerProtMobile(bool_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(element, "summer_shading");
		// The loop does not stop at the first match, so if two shadings share an id the last one
		// wins. The winter shading below works the same way.
		for (Shading shading : shadingSolutions) {
			if (shading.getId().equals(str_txt)) {
				window.setSummerShading(shading);
			}
		}
		str_txt = XMLTools.getChildrenStringValueInNode(element, "summer_shading_color");
		Shading sumShading = window.getSummerShading();
		// A colour is applied only when the chosen shading offers it. A missing shading or an
		// unsupported colour leaves the window's colour as constructed.
		if (sumShading!=null) {
			if (str_txt.equals("CLEAR")) {
				if (sumShading.hasColorClear()) {
					window.setSummerShadingColor(ColorEn.CLEAR);
				}
			}
			else if (str_txt.equals("AVERAGE")) {
				if (sumShading.hasColorAverage()) {
					window.setSummerShadingColor(ColorEn.AVERAGE);
				}
			}
			else if (str_txt.equals("DARK")) {
				if (sumShading.hasColorDark()) {
					window.setSummerShadingColor(ColorEn.DARK);
				}
			}
		}
		str_txt = XMLTools.getChildrenStringValueInNode(element, "winter_shading");
		for (Shading shading : shadingSolutions) {
			if (shading.getId().equals(str_txt)) {
				window.setWinterShading(shading);
			}
		}
		str_txt = XMLTools.getChildrenStringValueInNode(element, "winter_shading_color");
		Shading winShading = window.getWinterShading();
		if (winShading!=null) {
			if (str_txt.equals("CLEAR")) {
				if (winShading.hasColorClear()) {
					window.setWinterShadingColor(ColorEn.CLEAR);
				}
			}
			else if (str_txt.equals("AVERAGE")) {
				if (winShading.hasColorAverage()) {
					window.setWinterShadingColor(ColorEn.AVERAGE);
				}
			}
			else if (str_txt.equals("DARK")) {
				if (winShading.hasColorDark()) {
					window.setWinterShadingColor(ColorEn.DARK);
				}
			}
		}
		// The window solution is resolved by code among the project's solutions. For not heated
		// place windows, a missing solution is later filled by
		// checkNotHeatedSpacesWindowSolutions.
		str_txt = XMLTools.getChildrenStringValueInNode(element, "solution");
		ProjectSolutions psolutions = mProject.getSolutions();
		if (psolutions!=null) {
			WindowSolution solution = psolutions.getWindowSolutionByCode(str_txt);
			window.setSolution(solution);	
		}
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "use_winter_protection_in_summer");
		window.setUseWinterProtectionInSummer(bool_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(element, "not_heated_place_code");
		NHPlace lnhplace = null;
		// "NONE" means no place. An unknown name falls back to the unit's first not heated place,
		// and with no places the window stays without one.
		if (!str_txt.equals("NONE")) {
			lnhplace = unit.getNotHeatedPlaceByName(str_txt);
		}
		if (lnhplace == null && !str_txt.equals("NONE")) {
			List<NHPlace> nhplace_lst = unit.getNotHeatedPlaceLst();
			if (nhplace_lst.size() > 0) {
				lnhplace = nhplace_lst.get(0);
			}
		}
		window.setNotHeatedPlace(lnhplace);
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "emulate_north_orientation");
		window.setEmulateNorthOrientation(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "convert_external_u");
		window.setConvertExternalU(bool_txt);
		int_txt = XMLTools.getChildrenIntValueInNode(element, "frame_air_permeability", 1);
		window.setFrameAirPermeability(FrameAirPermeabilityEn.fromValue(int_txt));
		str_txt = XMLTools.getChildrenStringValueInNode(element, "orientation_code");
		window.setOrientation(OrientationEn.fromString(str_txt));
		// Listed shadings are added with colour, mobility, occlusion and id. A name matching no
		// loaded shading is skipped.
		Element elm = XMLTools.findChildInNode(element, "shadings");
		if (elm!=null) {
			Elements elms = elm.getChildElements("shading");
			for (int x=0; x<elms.size(); x++) {
				Element shelm = elms.get(x);
				str_txt = XMLTools.getChildrenStringValueInNode(shelm, "sname");
				int_txt = XMLTools.getChildrenIntValueInNode(shelm, "color", ColorEn.CLEAR.toValue());
				bool_txt = XMLTools.getChildrenBoolValueInNode(shelm, "is_mobile",true); 
				int faint_txt = XMLTools.getChildrenIntValueInNode(shelm, "nocclusion", -1);
				_id = XMLTools.getChildrenIntValueInNode(shelm, "_ID_", -1);
				ColorEn ce = ColorEn.fromValue(int_txt);
				NOcclusionISO10077En nocc = wOccType;  
				if (faint_txt!=-1) {
					nocc = NOcclusionISO10077En.fromValue(faint_txt);
				}
				for (Shading shading : shadingSolutions) {
					if (shading.getId().equals(str_txt)) {
						window.addShading(shading, ce, bool_txt,nocc,_id);
						break;
					}
				}
			}
			// These fields sit inside the shadings block. A window element without a shadings
			// child keeps blind box, area element name, north quadrant, changed flag and glass
			// numbers at their constructor values.
			int_txt = XMLTools.getChildrenIntValueInNode(element, "blind_box_perm", BlindBoxPermEn.eNONE.toValue());
			window.setBlindBoxPerm(BlindBoxPermEn.fromValue(int_txt));
			str_txt = XMLTools.getChildrenStringValueInNode(element, "area_element_name");
			if (str_txt.equals("NONE")) {
				window.setAreaElementName(null);
			}
			else {
				window.setAreaElementName(str_txt);
			}
			bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_north_quadrant",false);
			window.setNorthQuadrant(bool_txt);
			bool_txt = XMLTools.getChildrenBoolValueInNode(element, "window_changed", true);
			window.setWindowChanged(bool_txt);
			int_txt = XMLTools.getChildrenIntValueInNode(element, "glass_number_1",1);
			window.setGlassNumber(int_txt, 1);
			int_txt = XMLTools.getChildrenIntValueInNode(element, "glass_number_2",1);
			window.setGlassNumber(int_txt, 2);
			int_txt = XMLTools.getChildrenIntValueInNode(element, "glass_number_3",1);
			window.setGlassNumber(int_txt, 3);
		}
		// A not heated place takes the window through setWindow, so it holds a single window. Unit
		// windows go to the unit's list.
		if (nhspace==null) {
			unit.addWindow(window);
		}
		if (nhspace!=null) {
			nhspace.setWindow(window);
		}
	}

	private void createFromXml_NHPlace(Unit unit, Element element) {
		// Reads a not heated place. Its optional first window child is built through
		// createFromXml_Window with this place as owner, before the place is added to the unit.
		NHPlace nhplace = new NHPlace();
		int _id = XMLTools.getChildrenIntValueInNode(element, "_ID_", -1);
		if (_id != -1) {
			nhplace.setObjectNumberId(_id);
		}
		String str_txt = XMLTools.getChildrenStringValueInNode(element,"name");
		nhplace.setName(str_txt);
		double float_txt = XMLTools.getChildrenDoubleValueInNode(element,"au");
		nhplace.setAu(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element,"ai");
		nhplace.setAi(float_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(element,"auf");
		nhplace.setAuFormula(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(element,"aif");
		nhplace.setAiFormula(str_txt);
		int int_txt = XMLTools.getChildrenIntValueInNode(element, "btr_space_type", NHDSpaceTypeEn.OTHER.toValue());
		nhplace.setBtrSpaceType(NHDSpaceTypeEn.fromValue(int_txt));
		int_txt = XMLTools.getChildrenIntValueInNode(element, "vsize", VenuSizeEn.LESS_50.toValue());
		nhplace.setVsize(VenuSizeEn.fromValue(int_txt));
		str_txt = XMLTools.getChildrenStringValueInNode(element,"vsize_formula");
		// "NONE" marks a place without a volume formula.
		if (str_txt.equals("NONE")) {
			nhplace.setVsizeFormula(null);
		}
		else {
			nhplace.setVsizeFormula(str_txt);
		}
		// Two setHardBtr overloads take the stored number and the is_hard_btr boolean in turn.
		float_txt = XMLTools.getChildrenDoubleValueInNode(element,"hard_btr");
		nhplace.setHardBtr(float_txt);
		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(element,"is_hard_btr");
		nhplace.setHardBtr(bool_txt);
		int_txt = XMLTools.getChildrenIntValueInNode(element, "space_airtight", NHDSpaceVentEn.MEDIUM_VENTILATED.toValue());
		nhplace.setSpaceAirtight(NHDSpaceVentEn.fromValue(int_txt));
		Elements elm = XMLTools.findChildrenInNode(element, "window");
		if (elm.size()>0) {
			createFromXml_Window(unit, nhplace, elm.get(0));
		}
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "has_emissivity");
		nhplace.setHasEmissivity(bool_txt);
		int_txt = XMLTools.getChildrenIntValueInNode(element, "space_emissivity", EmissivityEn.NORMAL.toValue());
		nhplace.setSpaceEmissivity(EmissivityEn.fromValue(int_txt));
		int_txt = XMLTools.getChildrenIntValueInNode(element, "ventilation_influence", VentilationInfluenceEn.HIGH_PERMEABLE.toValue());
		nhplace.setVentilationInfluence(VentilationInfluenceEn.fromValue(int_txt));
		unit.addNotHeatedPlace(nhplace);
	}

	private People createFromXml_People(Element aElement) {
		// Reads a person. mail and email are both tried, and email is read second, so when both
		// exist email wins.
		People people = new People();
		String str_txt = XMLTools.getChildrenStringValueInNode(aElement,"name");	
		people.setName(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "address");
		people.setAddress(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "door","");
		people.setDoor(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "floor", "");
		people.setFloor(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"fiscal_number");
		people.setNif(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"professional_number");
		people.setProfessionalNumber(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"company");
		people.setCompany(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"phone");
		people.setPhone(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"mail");
		if (str_txt!=null) {
			people.setEmail(str_txt);
		}
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"email");
		if (str_txt!=null) {
			people.setEmail(str_txt);
		}
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"major_pcode");
		if (str_txt!=null) {
			people.setMajorpcode(str_txt);
		}
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"minor_pcode");
		if (str_txt!=null) {
			people.setMinorpcode(str_txt);
		}
		int int_txt = XMLTools.getChildrenIntValueInNode(aElement, "professional_order", ProfessionalOrderEn.OE.toValue());
		people.setProfOrder(ProfessionalOrderEn.fromValue(int_txt));
		return people;
	}

	private Concelho createFromXml_Concelho(Element aElement) {
		// Used only for version 1 files. The numeric climate fields are read as doubles and cast
		// to int where the setter takes one.
		Concelho concelho = new Concelho();
		String str_txt = XMLTools.getChildrenStringValueInNode(aElement, "name");
		concelho.setName(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "code");
		concelho.setId(str_txt);
		double float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "graus_dia");
		concelho.setGrausDia((int)float_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "winter_zone");
		concelho.setWinterZone(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "summer_zone");
		concelho.setSummerZone(str_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "heating_season");
		concelho.setHeatingSeason(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "external_temperature");
		concelho.setExternalTemperature((int)float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,"temperature_range");
		concelho.setTemperatureRange((int)float_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "region");
		concelho.setSubRegion(SubRegionsEn.fromString(str_txt));
		return concelho;
	}

    /**
     * Used only for version 1 files. Reads a freguesia, including its hardcoded number and the
     * flag for it.
     */
    private Freguesia createFromXml_Freguesia(Element pElement) {

        /* Declare and initialize the return of this method */
        Freguesia freguesia = new Freguesia();

        /* Read the <name> element */
        String text = XMLTools.getChildrenStringValueInNode(pElement, "name");
        freguesia.setName(text);

        /* Read the <code> element */
        text = XMLTools.getChildrenStringValueInNode(pElement, "code");
        freguesia.setId(text);

        /* Read the <number> element */
        text = XMLTools.getChildrenStringValueInNode(pElement, "number");
        freguesia.setNumber(text);

        /* Read the <is_harcoded_number> element */
        boolean flag = XMLTools.getChildrenBoolValueInNode(pElement, "is_harcoded_number");
        freguesia.setHardcoded(flag);

        /* Read the <harcoded_number> element */
        text = XMLTools.getChildrenStringValueInNode(pElement, "harcoded_number");
        freguesia.setHardcodedNumber(text);

        /* Return the read Freguesia object */
        return freguesia;
    }

    /**
     * Version 1 fuel prices. Each fuel element sets the price for its code on the project, and a
     * missing fuel_code gives 1.
     */
    private void createFromXml_FuelPrices(Project pProject, Element pElement) {
            
        /* get the <fuel> children */
        Elements fuelElements = pElement.getChildElements("fuel");
        for(int x = 0; x < fuelElements.size(); x++) {
            Element fuelElement = fuelElements.get(x);

            /* Read the <fuel_code> element */
            int fuel_code = XMLTools.getChildrenIntValueInNode(fuelElement, "fuel_code", 1);

            /* Read the <fuel_price> element */
            double fuel_price = XMLTools.getChildrenDoubleValueInNode(fuelElement, "fuel_price");

            mProject.setFuelPrice(fuel_code, fuel_price);
        }
    }

    /** checks if the building usage type is set by a value that isnt the same that
     * the unit usage type of the units and correct it by this way 
     */
    private void checkBuildingUsageTypeVal() {

        // Widens the building usage type so it covers the units present, ignoring
        // improvement-measure units. Example: HABITATION with one non-EHSC unit becomes MIXED, and
        // SERVICES with an EHSC unit becomes MIXED. MIXED is never narrowed.
        BuildingUsageTypeEn btype = mProject.getBuildingUsageType();

        boolean existsHome = false;
        boolean existsServices = false;

        for (Unit unit : mProject.getUnitLst()) {
            if (unit.isImprovementMeasure()) {
                continue;
            }

            if (unit.getUnitType() == UnitTypeEn.EHSC) {
                existsHome = true;
            } else {
                existsServices = true;
            }
        }

        if (btype == BuildingUsageTypeEn.HABITATION && existsServices) {
            btype = BuildingUsageTypeEn.MIXED;
        }

        if (btype == BuildingUsageTypeEn.SERVICES && existsHome) {
            btype = BuildingUsageTypeEn.MIXED;
        }

        mProject.setBuildingUsageType(btype);
    }

    /** set the occupation profile */
    private void setOccElementsProfile(Unit pUnit, String pProfileName) {

        /* set the occupation profile for each position */
        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();
        // Every area element gets the same profile, principal or not.
        for (AreaElement elm : elements) {
            elm.setOccProfile(pProfileName);
        }
    }

    private void setOccNumber(Unit pUnit, int pOccupants) {

        // Distributes occupants over principal spaces in proportion to their area. Example: 10
        // occupants, principal area 100, and spaces of 33, 33 and 34 give a density of 0.1 and
        // shares of 3, 3 and 3; the leftover 1 goes to the 34 space, which ends with 4. Each share
        // is capped at what is still unassigned, and non-principal spaces are not changed.
        double area = pUnit.getPrincipalArea();
        double dens = pOccupants / area;
        int miss = pOccupants;
        AreaElement largest = null;

        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();

        for (AreaElement elm : elements) {
            if (elm.isPrincipalSpace() == false) {
                continue;
            }
            if (largest == null) {
                largest = elm;
            } else if (elm.getArea() > largest.getArea()) {
                largest = elm;
            }

            int occ = (int) DMath.roundf(elm.getArea() * dens, 0);
            if (occ > miss) {
                occ = miss;
            }

            elm.setOccupants(occ);
            miss -= occ;
        }

        /* the occupants left by rounding go to the largest principal space */
        if (miss > 0 && largest != null) {
            largest.setOccupants(largest.getOccupants() + miss);
        }
    }

    /**
     * Null entries are skipped here, unlike in the sibling setters.
     */
    private void setElementsActivity(Unit pUnit, ActivityTypeEn pActivity) {
        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();
        for (AreaElement elm : elements) {
            if (elm == null) {
                continue;
            }
            elm.activityType = pActivity;
        }
    }

    private void setElementsUsageType(Unit pUnit, UnitUsageTypeEn pUsage) {

        /* set the usage for each position */
        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();
        for (AreaElement elm : elements) {
            elm.setUsageType(pUsage);
        }
    }

    /**
     * Only principal spaces receive the profile; the others keep theirs.
     */
    private void setTZoneIluminationProfile(Unit pUnit, String pProfile) {

        /* set the ilumination profile for each principal space */
        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();
        for (AreaElement elm : elements) {
            if (elm.isPrincipalSpace()) {
                elm.setIlumProfile(pProfile);
            }
        }
    }

    /**
     * Non-principal spaces get the profile, and their hours are reset to -1.
     */
    private void setCZoneIluminationProfile(Unit pUnit, String pProfile) {

        /* set the ilumination profile for each non principal space */
        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();
        for (AreaElement elm : elements) {
            if (elm.isPrincipalSpace() == false) {
                elm.setIlumProfile(pProfile);
                elm.setIlumNumberHours(-1.0);
            }
        }
    }

    /**
     * Called after setCZoneIluminationProfile during migration, so non-principal spaces end with
     * an empty profile and the stored hours.
     */
    private void setCZoneIluminationHours(Unit pUnit, double pHours) {

        /* set the ilumination hours for each non principal space */
        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();
        for (AreaElement elm : elements) {
            if (elm.isPrincipalSpace() == false) {
                elm.setIlumProfile("");
                elm.setIlumNumberHours(pHours);
            }
        }
    }

    /**
     * Renames two old tag spellings by plain text replacement over the whole document before
     * parsing, so the words also change inside text values. Example: fan_electrical_consumpson
     * becomes the name createFromXml_Ventilation reads.
     */
    private String updateSimpleOldItems(String pOldXml) {

        String newXml = pOldXml;
        newXml = newXml.replace("fan_electrical_consumpson", "fan_electrical_consumption");
        newXml = newXml.replace("collectorsArea", "collectors_area");
        return newXml;
    }

    /**
     * Within each unit and each object category, a repeated id calls resetObjectNumberId and the
     * resulting id is recorded. Categories and units are checked separately, so the same id may
     * still appear in two units or in two categories.
     */
    private void correctDuplicatedObjectsIds() {

        Map<Integer, Integer> technicalSystemsChanged = new HashMap<Integer, Integer>();

        if (mProject != null) {
            for (Unit unit : mProject.getUnitLst(true)) {

                List<Integer> ids = new ArrayList<Integer>();


                for (NHPlace nhplace : unit.getNotHeatedPlaceLst()) {
                    if (ids.contains(nhplace.getObjectNumberId())) {
                        nhplace.resetObjectNumberId();
                    }
                    ids.add(nhplace.getObjectNumberId());
                }
                
                ids.clear();
                for (Window window : unit.getWindows()) {
                    if (ids.contains(window.getObjectNumberId())) {
                        window.resetObjectNumberId();
                    }
                    ids.add(window.getObjectNumberId());
                }

                ids.clear();
                for (Surrounding envelope : unit.getSurroundingLst()) {
                    if (ids.contains(envelope.getObjectNumberId())) {
                        envelope.resetObjectNumberId();
                    }
                    ids.add(envelope.getObjectNumberId());
                }

                ids.clear();
                for (LinearThermalBridge tb : unit.getTLBridgeLst()) {
                    if (ids.contains(tb.getObjectNumberId())) {
                        tb.resetObjectNumberId();
                    }
                    ids.add(tb.getObjectNumberId());
                }

                ids.clear();
                // Technical systems share one map across all units. The first duplicate of an id
                // gets a reset id, and any later duplicate of that same original id, in this unit
                // or a later one, takes the recorded replacement instead of a new reset. Example:
                // ids 5 and 5 in one unit become 5 and N, and a further duplicate 5 also becomes
                // N.
                for (TechnicalSystem technicalSystem : unit.getTechnicalSystemLst()) {
                    int currentId = technicalSystem.getObjectNumberId();
                    if (ids.contains(currentId)) {
                        if (technicalSystemsChanged.containsKey(currentId)) {
                            technicalSystem.setObjectNumberId(
                                    technicalSystemsChanged.get(currentId));
                        } else {
                            technicalSystem.resetObjectNumberId();
                            technicalSystemsChanged.put(currentId, technicalSystem.getObjectNumberId());
                        }
                    }
                    ids.add(technicalSystem.getObjectNumberId());
                }
            }
        }
    }

    /**
     * A not heated place window without a solution gets the project's first window solution. With
     * no window solutions at all, the window is removed from the place.
     */
    private void checkNotHeatedSpacesWindowSolutions() {

        for (Unit unit : mProject.getUnitLst(true)) {
            for (NHPlace nhplace : unit.getNotHeatedPlaceLst()) {
                if (nhplace.getWindow() == null) {
                    continue;
                }
                if (nhplace.getWindow().getSolution() == null) {
                    List<WindowSolution> solutions = mProject.getSolutions().getWindowSolutions();
                    if (!solutions.isEmpty()) {
                        nhplace.getWindow().setSolution(solutions.get(0));
                    } else {
                        nhplace.setWindow(null);
                    }
                }
            }
        }

    }

}
