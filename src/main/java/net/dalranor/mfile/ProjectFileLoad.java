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

public class ProjectFileLoad implements IRunnableWithProgress {
	public static final int OK = 1;
	public static final int ERROR = 2;
	public static final int VERSION_ERROR = 3;
	public static final int NOT_FOUND = 4;


	private double fileVersion = 1.0;
	private String fnameParam = null;
	private boolean isBackupParam = false;
	private boolean forceParam = false;
	private Project mProject = null;
	private List<Shading> shadingSolutions = new ArrayList<Shading>();
	private String dbTmpPath = null;
	private RegulationEn regulation = null;
	public String errorMsg = "";
	public int errorCode = OK;
	private List<WindowSolutionItem> baseWindowSolLoading = new ArrayList<WindowSolutionItem>();

		
	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InterruptedException {
		monitor.beginTask("A carregar o ficheiro", IProgressMonitor.UNKNOWN);
			
		loadProject(fnameParam, isBackupParam);
		
		monitor.done();
				
		// Cancelling is only checked after the load has finished; the load itself is not
		// interrupted.
		if (monitor.isCanceled())
			throw new InterruptedException("A leitura do projecto foi cancelada");
	}
	

	
	public void setParams(String filename, boolean isBackup, boolean force) {
		// The name is trimmed, so a null filename throws here.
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
		if (this.mProject != null) {
			// The clean-up and checks run on each call of this method, not once at load time.
			this.mProject.clearPhantomFractions();
			this.checkBuildingUsageTypeVal();
			
			// Processos de edificios existentes recebem uma data de processo fixa
			if (mProject.getProcessType() == ProcessTypeEn.EXISTENT) {
				// Java months start at zero, so (2013, 11, 30) is 30 December 2013.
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
		// The "$NR$" mark tells an absolute path stored as is, e.g. "$NR$C:/x.png" gives
		// "C:/x.png".
		if (aImgRelPath.startsWith("$NR$"))
			return aImgRelPath.substring("$NR$".length());
		
		String projectPath = this.mProject.getFileName();
		try {
			File tf = new File(projectPath);
			String fpath = tf.getParent();
			// A project file name with no parent folder leaves the path relative as it is.
			if (fpath == null) {
				return aImgRelPath;
			}
			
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
		File file = new File(aFilename);
		if (!file.exists() || !file.isFile()) {
			errorCode = ProjectFileLoad.NOT_FOUND;
			return null;
		}
			
		try {
			File dbTmpFile = null;
			ZipFile zipFile = new ZipFile(file);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			try {
				String xmlData = "";
				// Every entry is opened, but only "project.xml" and "db.db" are used; any other
				// entry is opened and closed unread.
				while (entries.hasMoreElements()) {
					ZipEntry entry = entries.nextElement();
					InputStream stream = zipFile.getInputStream(entry);
					if (entry.getName().equals("project.xml")) {
						BufferedReader br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
						StringBuilder sbuild = new StringBuilder(xmlData);
						String line;
						// readLine drops the line breaks, so the XML text is joined into one line;
						// whitespace between tags is lost, and text spread over lines is glued
						// together.
						while ((line = br.readLine()) != null) {
							sbuild.append(line);
						}
						xmlData = sbuild.toString();
						
						// Actualizar tags antigas orientadas a simple spaces directamente em 'xmlData'
						xmlData = updateSimpleOldItems(xmlData);
					}
					
					byte[] b = new byte[1024];
					if (entry.getName().equals("db.db")) {
						// The database is copied to a temporary file because the database readers
						// take a file path, not a stream.
						dbTmpFile = File.createTempFile("c1234c10", ".db");
						FileOutputStream outStr = new FileOutputStream(dbTmpFile);
						int count;
						while ((count = stream.read(b)) > 0) {
							outStr.write(b, 0, count);
						}
						// dbTmpPath is only set when the archive holds "db.db"; without it the
						// solution lists stay null further on.
						this.dbTmpPath = dbTmpFile.getAbsolutePath();
						outStr.close();
					}
					stream.close();
				}
				zipFile.close();
				/////////////////// ACABOU DE LER O FICHEIRO PARA A VARIAVEL xmlData
				
				// Criar o builder a partir do xml, sem resolver entidades externas
				Builder builder;
				try {
					// External general and parameter entities are switched off so the parsed XML
					// cannot pull in outside files or URLs.
					XMLReader xmlReader = XMLReaderFactory.createXMLReader();
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					builder = new Builder(xmlReader);
				} catch (SAXException e) {
					// If the reader cannot be made or the features are not supported, it falls
					// back to a default Builder, which keeps its default entity handling.
					builder = new Builder();
				}
				Document doc;
				try {
					// NUL characters are removed first, because they are not allowed in XML and
					// would make the build fail.
					xmlData = xmlData.replace("\0", "");
					doc = builder.build(new StringReader(xmlData));
					
					// Obter o elemento root
					Element root = doc.getRootElement();

					if (!aIsBackup) {
						try {
							Globals.pref.setLastFileUsed(aFilename);
						} catch (EUserException e) {
							Globals.coreWorker.sendCrashError(e, true);
						}
					}

					
					// CRIAR O PROJECTO
					fileVersion = XMLTools.getChildrenDoubleValueInNode(root, "file_version");
					// The version is rounded to one decimal so the exact comparisons below work,
					// e.g. 5.09999 becomes 5.1 and passes the limit check.
					fileVersion = DMath.roundf(fileVersion, 1);
					
					// Files newer than 5.1 are refused unless the caller forces the load with
					// setParams(..., true).
					if (this.fileVersion > 5.1 && !forceParam) {
						this.errorMsg = "A versão do projeto não é compatível com o programa";
						this.errorCode = ProjectFileLoad.VERSION_ERROR;
						return null;
					}
					
					if (fileVersion == 1.0) {
						this.errorMsg = "De momento esta versão não consegue carregar projetos RCCTE";
						this.errorCode = ProjectFileLoad.ERROR;
						return null;
					}
					// A missing "file_version" tag reads as 0, so the file cannot be identified.
					if (fileVersion == 0) {
						this.errorMsg = "Versão do ficheiro não identificada - Impossível continuar a leitura.";
						this.errorCode = ProjectFileLoad.ERROR;
						return null;
					}
					

					// Criar o RegulationEn
					String str_txt = XMLTools.getChildrenStringValueInNode(root, "regulation");
					if (str_txt != null) {
						// A leading "PT " is dropped before the name lookup, e.g. "PT REH" becomes
						// "REH".
						if (str_txt.startsWith("PT "))
							str_txt = str_txt.replace("PT ", "");
						this.regulation = RegulationEn.fromName(str_txt);
					}
					
					this.mProject = new Project();
					
					// Each loaded project gets a fresh id, so the same file opened twice gives two
					// distinct projects.
					int id = Globals.coreWorker.getNewProjectId();
					this.mProject.setProjectId(id);
					this.mProject.setFileName(aFilename);
					
					// Os backups guardam o nome do ficheiro original na tag 'real_filename'
					if (aIsBackup) {
						// A backup's own path is replaced by the original file name, so saving
						// goes to the real project and not the backup.
						String fname = XMLTools.getChildrenStringValueInNode(root, "real_filename");
						this.mProject.setFileName(fname);
					}

					List<WindowSolutionItem> windowSolLst = null;
					List<SurroundingSolution> surrSolLst = null;
					
					/// Carregar as listas de solucoes a partir da base de dados
					///  - Acabamos de descomprimir a db num ficheiro temporario
					if (fileVersion != 1.0 && dbTmpFile != null) {
						try {
							this.shadingSolutions = WindowsDBase.getShadingLst(this.dbTmpPath);
							windowSolLst = WindowsDBase.getWindowSolutionsLst(this.dbTmpPath);
							surrSolLst  =  SurroundingsDBase.getSurroundingSolutionLst(this.dbTmpPath);
						} catch (EUserException e) {
							Globals.coreWorker.sendCrashError(e, true);
							// A database failure marks the load as ERROR but does not stop it; the
							// project is still built and returned.
							this.errorCode = ProjectFileLoad.ERROR;
						}
					}
					
					ProjectSolutions psol = this.mProject.getSolutions();
					// As solucoes de janelas ficam numa lista temporaria usada durante a leitura
					if (windowSolLst != null) {
						for(WindowSolutionItem sol : windowSolLst) {
							// Window solutions go only to baseWindowSolLoading, not into psol,
							// while surrounding solutions are added to the project directly.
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
					for(int x = 0; x < fraction_lst.size(); x++) {
						Element elm = fraction_lst.get(x);
						try {
							this.createUnitData(elm);
						} catch (EUserException e) {
							Globals.coreWorker.sendCrashError(e, true);
							// A failing fraction is skipped and flags ERROR, but the rest still
							// load and the project is still returned.
							this.errorCode = ProjectFileLoad.ERROR;
						}
					}							
					
					// Building the project through its setters marks it changed, so the flag is
					// cleared to show a freshly opened file as unmodified.
					mProject.setChanged(false);
					
					// Adaptar os ids dos ventiladores e limpar funcoes tecnicas soltas
					for (Unit unit: mProject.getUnitLst(false)) {
						FileFormatUtils.updateVentilatorObjectIds(unit);
						TechnicalSystemsKernel.clearRogueTechnicalFunctions(unit);
					}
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
		// Every failure path leaves mProject either null or partly built, with errorCode set to
		// ERROR.
		return null;
	}

	
	/**
	 * Leitura de uma opcao-key do programa.
	 * @param aElement elemento xml da opcao
	 * @param aProj projecto que recebe a opcao, ou null
	 * @param aFrac fraccao que recebe a opcao quando aProj e null
	 */
	private void createFromXml_PreferenceKey(Element aElement, Project aProj, Unit aFrac) {
		String key = XMLTools.getChildrenStringValueInNode(aElement, "key");
		String stringv = XMLTools.getChildrenStringValueInNode(aElement, "stringv");
		int intv = XMLTools.getChildrenIntValueInNode(aElement, "intv", 0);
		boolean booleanv = XMLTools.getChildrenBoolValueInNode(aElement, "booleanv");
		double doublev = XMLTools.getChildrenDoubleValueInNode(aElement, "doublev");
		int type = XMLTools.getChildrenIntValueInNode(aElement, "type", 1);
		PreferenceEn preft = PreferenceEn.fromValue(type);
		
		// Image size keys are always read as doubles; a size under 20 is taken from intv when intv
		// is above 20, else it is set to 50.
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
		String pathv = XMLTools.getChildrenStringValueInNode(aElement, "pathv", "");
		
		// 1. Criar o path Absoluto -> Converter
		pathv = this.createAbsolutePath(pathv);
		
		if (preft == PreferenceEn.STRING) {
			// The project takes priority; the fraction only gets the value when aProj is null.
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

}
