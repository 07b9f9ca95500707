package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;
import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Concelho;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeColumn;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mbdata.PreferencesKey;
import net.dalranor.mgui.base.surr.SurroundingTableWindowCore;
import net.dalranor.mgui.base.surr.SurroundingWindow;
import net.dalranor.mgui.base.win.WindowTableWindowCore;
import net.dalranor.mgui.base.win.WindowWindow;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.UnitsDiffkernel;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;
import net.dalranor.mproj.project.den.RegulationEn;
import net.dalranor.mproj.project.reh.den.UnitSituationEn;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import net.dalranor.mbdata.ClimaDBase;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mfile.ProjectFileLoad;
import net.dalranor.mfile.ProjectFileSave;
import net.dalranor.mgui.base.win.WindowDeleteWindow;
import net.dalranor.mproj.project.Nuts;
import net.dalranor.utils.EUserException;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.FileDialog;
import java.text.SimpleDateFormat;
import net.dalranor.mproj.project.Freguesia;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.UnitSize;
import net.dalranor.mproj.project.den.ConstructionYearEn;
import net.dalranor.mproj.project.den.ExposureEn;
import net.dalranor.mproj.project.den.ProfessionalOrderEn;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.mproj.project.reh.den.BuildingUnitsTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUsageTypeEn;
import net.dalranor.mproj.project.reh.den.CertEmissionContextEn;
import net.dalranor.mproj.project.reh.den.CertEmissionMotiveEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.utils.DMath;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.den.SubRegionsEn;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.calc.DL118Limits;
import net.dalranor.mproj.project.den.CalculationModelEn;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import java.util.Iterator;
import net.dalranor.mcore.xmlAdene.den.OwnerTypeEn;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.inertia.Inertia;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.den.ElectricCarChargerTypeEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;
import org.eclipse.swt.graphics.Color;
import net.dalranor.mcore.GrpcKernel;
import net.dalranor.mgui.base.surr.EnvelopeSolutionWindowCore;
import net.dalranor.mgui.base.win.WinSolutionWindow;
import net.dalranor.mproj.TechnicalSystemsKernel;
import net.dalranor.mproj.project.den.Page2TypeEn;
import org.eclipse.swt.widgets.Control;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import net.dalranor.mcore.LTextPage;
import net.dalranor.mproj.project.People;
import net.dalranor.mbdata.GoogleData;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mgui.base.win.ShadingWindow;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.utils.WebUtils;
import java.util.Calendar;
import java.util.Date;
import net.dalranor.mcore.XmlExporterBase;
import net.dalranor.mcore.XmlExporterRecs;
import net.dalranor.mcore.XmlExporterReh;
import net.dalranor.mcore.legis.Portaria2972019;
import net.dalranor.mproj.improvements.ImprovementMeasureData;
import net.dalranor.mproj.project.calc.ProjectVerificator;
import net.dalranor.mproj.project.reh.den.NHDSpaceTypeEn;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.mcore.CoreWorker;
import org.eclipse.swt.widgets.TableItem;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import net.dalranor.utils.importer.CSVImporter;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mproj.project.den.BuildingSituationTypeEn;
import net.dalranor.mproj.thermalbridges.LinearThermalBridgeData;
import net.dalranor.utils.StringUtils;

/**
 * Janela PRINCIPAL da aplicação
 *
 * Main application window. It is an SWT Shell, so it owns every widget built here, and disposing
 * it disposes them all.
 *
 * Main window shell. The populate methods read the active project and unit from Globals.coreWorker
 * and copy their values into the widgets.
 *
 * Main SWT shell for the thermal project editor. The handlers below read and write the active
 * project held by Globals.coreWorker and mirror it into the combos, trees and text fields.
 *
 * Main window shell for one fraction. It rebuilds the component tree and the property controls
 * from the active project and the current unit held by Globals.coreWorker.
 *
 * Main shell holding the per-project and per-unit document fields; handlers write straight into
 * the active Project or current Unit and mark the project as changed.
 *
 * Main window shell. Each per-document lock button flips a project-wide "all units share this
 * document" flag, kept separately for EHSC units and for all other unit types.
 */
public class ThermMainWindow extends Shell {
	/**
	 * Public message fields, null until assigned.
	 */
	public String mUpdateMessage = null;
	public String mStartMessage = null;

	/**
	 * Fixed label prefixes for the hot-water summary, in Portuguese like the rest of the UI; the
	 * value is appended after the ": ".
	 */
	private final String stHwConsumption = "Consumo de AQS : ";
	private final String stHwShower = "Sistemas de duche certifica\u00e7\u00e3o A : ";
	/**
	 * Unicode escapes keep the accented letters, the ≥ sign, ² and º intact whatever encoding the
	 * source file is read with.
	 */
	private final String stHwInsulation = "Rede de AQS por defeito possui esp. isolamento \u2265 10mm ou Rt \u2265 0.25 m\u00b2.\u00baC/W : ";

	/**
	 * Fonts start null until created; Fonts made directly with new Font(...) are owned by the
	 * creator and need an explicit dispose.
	 */
	private Font font = null;
	private Font italicFont = null;
	private Font fontBold = null;
	/**
	 * Tree node for ventilation, null until the tree is populated.
	 */
	private TreeItem ventItem = null;
	/**
     * Menu for opening recent projects
     */
	private Menu menuRecents;
	private Label lockImageBtn;
	private Label lockRPBtn;
	private Label lockFCBtn;
	private Label lockVentBtn;	
	private Label lockLevBtn;
	private Label lockSCEERBtn;
	private Label lockDocsBtn;
	private Button btnSocialHouse;
	
	/**
	 * Create the shell.
	 * @param display
	 */
	public ThermMainWindow(Display display) {
		// SHELL_TRIM gives the shell the standard title bar, close, minimise, maximise and resize
		// decorations of a top-level window.
		super(display, SWT.SHELL_TRIM);
		// any user input re-checks the worker state (hold, exit, licence)
		display.addFilter(SWT.MouseDown, actionListener);
		// The filters are registered on the Display, so they see these events for every shell of
		// this display, not only this window, and they run before any widget listener.
		display.addFilter(SWT.KeyDown, actionListener);
		// Close is filtered too, so a close request on any shell first re-checks hold, exit and
		// licence state before exitList decides whether this window may close.
		display.addFilter(SWT.Close, actionListener);
		display.addFilter(SWT.MenuDetect, actionListener);
		// Each of these filtered events increments the worker's nevents counter once, so nevents
		// counts user input across the whole display.
		display.addFilter(SWT.MouseWheel, actionListener);
		
		// The image is loaded from the classpath root relative to this class.
		setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/logo_solo.png"));
		// Close handler: the result of exitProgram() becomes event.doit, so a false return keeps
		// the shell open and true lets SWT dispose it.
		Listener exitList = new Listener() {
			@Override
			public void handleEvent(Event event) {
				boolean res = exitProgram();
				event.doit = res;
			}
		};
		this.addListener(SWT.Close, exitList);
		// The filters and the close listener are installed before createContents(), so input that
		// arrives while the widgets are being built is already routed through actionListener.
		createContents();
	}

	/**
	 * A menu entry held in memory: a menu name and the names of the pages it groups. The
	 * constructor is private, so only ThermMainWindow builds these.
	 */
	/**
   * Pairs a menu label with its page names. The private constructor still allows construction from
   * within ThermMainWindow.
   */
	class VirtualMenuItem {
		String mMenuName;
		String [] mPages;
		private VirtualMenuItem(String aMenuName, String [] aPages) {
			mMenuName = aMenuName;
			mPages = aPages;
		}
	}
	
	/**
	 * Kept apart by kind, descriptive memory menus and calculation sheet menus; both lists are
	 * final and are filled after construction.
	 */
	private final List<VirtualMenuItem> mDescriptiveMenus = new ArrayList<>();
	private final List<VirtualMenuItem> mSheetMenus = new ArrayList<>();
	
	/**
	 * Filter shared by all display-level input events. The branches are checked in a fixed order,
	 * hold first, then exit, then licence expiry, so at most one reaction runs per event even when
	 * several states hold at once.
	 */
	private final Listener actionListener =  new Listener() {
		public void handleEvent(Event event) {
			Globals.coreWorker.nevents++;
			// Each branch also requires onHoldWin to be null; while a hold or blocking window is
			// already showing, further input only increments nevents and opens no second window.
			if(Globals.coreWorker.isOnHold() && Globals.coreWorker.onHoldWin == null)
				setOnHold();
			else if(Globals.coreWorker.isToExit() && Globals.coreWorker.onHoldWin == null)
				setToExit();
			else if(Globals.coreWorker.lExpired() && Globals.coreWorker.onHoldWin == null)
				licExpired();
		}
	};

	/**
	 * Concelho list starts empty rather than null, so it can be iterated before any data is
	 * loaded.
	 */
	private List<Concelho> mConcelhoLst = new ArrayList<>();
	/**
	 * Off by default; the import-from-Dendraw option is hidden unless this is set.
	 */
	private boolean mShowImportFromDendrawOption = false;
	/**
	 * Project path to open at start-up; null means no project is opened automatically.
	 */
	/**
     * ficheiro de projeto a abrir no arranque ("-" para nenhum)
     */
	private String startOpenProject = null;
	/**
	 * Becomes the dirty flag for desigProjEdit; it starts false so a fresh window reports no
	 * pending change to the project designation.
	 */
	/**
	 * True once desigProjEdit's text has been modified since the last commit. The focus-lost
	 * handler uses it so the process code is committed only when it really changed.
	 */
	private boolean desigProjEditChanged = false;
	
	private Menu menubar;
	/**
     * Menu ficheiro
     */
	private Menu menuFicheiro;
	private Menu menuProjecto;
	private Menu menuFrac_o;
	private Menu menuComponentes;
	private Menu menuBase_de_dados;
	private Menu menuProjecto_comp;
	private Menu menuC_lculo;
	private Menu menuAjuda;
	private Menu menuMemory;
	private Menu menuSheets;
	private Composite centralwidget;
	/**
     * Main project structure tree
     */
	private Tree fractionView;
	private Label addBtn;
	private Label removeBtn;
	private Button namesBtn;
	private TabFolder tabWidget;
	private Composite tabProjectData;
	private Label certImageLabel;
	private Label label_33;	
	private Text desigProjEdit;
	private Label lblCdigoDoProcesso;
	private Text dateEdit;
	private Button editBuildingDescriptionBtn;
	private Label lblDescrioDoProcedimento;
	private Text projDescriptionMemo;
	private Label lblProcessType;
	private Combo proccTypeCombo;
	private Text postalCodeTwoEdit;
	private Label label_65;
	private Text consAdrssEdit;
	private Text placeEdit;
	private Label label_67;
	private Text postCodeOneEdit;
	private Label label_68;
	private Combo concelhoCombo;
	private Label label_69;
	private Combo freguesiaCombo;
	private Group groupBox_6;
	
	private Label lblN;
	private Text nconsEdit;
	private Text nameEdit;
	private Text inscEdit;
	private Label label_71;
	private Label label_72;
	private Text freguesiaNumberEdit;
	private Text matrizEdit;
	private Label lblNDaMatriz;
	private Label label_74;
	private Label lblConstYear;
	private Combo consYearEdit;
	private Label label_76;
	private Combo regiaoCombo;
	private Text altConsEdit;
	private Label label_77;
	private Combo localCombo;
	private Text distWaterEdit;
	private Label label_78;
	private Label label_79;
	private Group groupBox_7;
	private Label label_80;
	private Label label_81;
	private Label lInv;
	private Label lVer;
	private Button certOptionsBtn;
	private Label lblUrbAglomeradoempreendimento;
	private Text consAdrss2Edit;
	private Label label_97;
	private Button importAltitudeBtn;
	private Composite tabProjectReq;
	private Group groupBox_8;
	private Label label_82;
	private Text reqNameEdit;
	private Label lblArtria;
	private Text reqAdressEdit;
	private Label label_84;
	private Text nifEdit;
	private Text phoneEdit;
	private Label label_85;
	private Label label_86;
	private Text reqProfEdit;
	private Label label_87;
	private Text reqMailEdit;
	private Group groupBox_9;
	private Label label_88;
	private Text respConstName;
	private Label label_89;
	private Combo constProfAssCombo;
	private Label label_90;
	private Text respConsInsEdit;
	private Label label_91;
	private Text constEnterEdit;
	private Group groupBox_10;
	private Label label_92;
	private Text projNameEdit;
	private Label label_93;
	private Combo projProfAssCombo;
	private Label label_94;
	private Text projInscNEdit;
	private Label label_95;
	private Text projEntEdit;
	private Composite tabFractionData;
	private Label lblFrao;
	private Combo fractionCombo;
	private Label label_4;	
	private Label lblPDireitoMdio;
	private Label label_7;
	private Label label_8;
	private Combo fractOrientCombo;
	private Label lblTextosDaFrao;
	private Text descriptionMemo;
	private Button editDescriptionBtn;
	private Button fracNameBtn;
	private Combo descriptionCombo;
	private Button calculateInertBtn;
	private Label lblEdfType;
	private Text utilTypeEdit;
	private Button defineAreaBtn;
	private Label lblArea;
	private Label lblCeiling;
	private Label inertiaLabel;
	private Group groupBox;
	private Text latEdit;
	private Label label_101;
	private Text longEdit;
	private Label label_100;
	private Button importKmzBtn;
	private Label label_15;
	private Text policeNumberEdit;
	private Label lblAlojamento;
	private Text doorNumberEdit;
	private Tree compPanel;
	private Composite tabFractionTab2;
	private Composite imageField;
	private Label lblImagemDaFrao;
	private Label removeImageBtn;
	private Label nicIEErefLabel;
	private Label label_51;
	private Label classLabel;
	private Label labelNa;
	private Label label_53;
	private Label label_40;
	private Button updateBtn;
	private Label label_56;
	private Label label_45;
	private Label labelNac;
	private Label label_43;
	private Label label_38;
	private Label nvcIEEtrefLabel;
	private Label label_37;
	private Label ntcIEELabel;
	private Label ntIEErefLabel;
	private Label nvIEErenLabel;
	private Label nacLabel;
	private Label label_54;
	private Label niILabel;
	private Label imageBtn;
	private Label naIEESLabel;
	private Button verifyBtn;
	private Button improvMeasuresCheck;
	private Label lblFraes;
	private Composite statusBar;
	private Label imageLabel;
	private Label statusLabel;
	private Combo regulationCombo;
	private Label lblRegulamento;
	private TabItem tFracData;
	private Label lblPiso;
	private Label lblTipologia;
	private Label lblAlturaAoSolo;
	private Label lblVolume;
	private Label lblHeightToFloor;
	private Label lblNRooms;
	private Label lblFloor;
	/**
     * unit situation
     */
	private Combo fractionSituationCombo;
	private Label lblFractioSituation;
	private Text processDateEdit;
	private Label lblprocessDate;
	private Label lblNUTS;
	private Combo nutsCombo;
	private Combo contextCombo;
	private Label blbBuildType;
	private Label ownerPCodeLabel;
	private Text ownerMajorPCode;
	private Text ownerMinorPCode;
	// parte de controlo da fonte de energia
	private Button hasGasCheck;
	private TabItem tFracAdene;
	private Composite tabFractionAdene;
	//*** Panel enquadramento
	private Combo certEnquadCombo;
	private Label lblCertificadoAnterior;
	private Text anteriorCertifEdit;
	private Combo gasTypeCombo;
	private Label lblNDePpppisos;
	private Text buildingFloorNumberEdit;
	private Button hasElevatorCheck;
	private Group grpMoradaDaObra;
	private TabItem tItemProjData;
	private TabItem tItemProjReq;
	private Group grpDefiniesGeomtricas;
	private Button wasAcompCheck;
	private Button exportNotesCheck;
	private Button exportConclusionCheck;
	private Label lblDeclaraoDeVisita;
	private Text visitDecEdit;
	private Label visitDecBtn;
	private Group grpDocumentos;
	private Label lblRelatrioDoPerito;
	private Text perRepEdit;
	private Label perRepBtn;
	private Label lblFolhaDeClculo;
	private Text fcEdit;
	private Label fcBtn;
	private Label lblClculoDaVentilao;
	private Text ventCEdit;
	private Label ventCBtn;
	private Label lblLevantamento;
	private Text levEdit;
	private Label levBtn;
	private Label lblRelatrioSolterm;
	private Text soltEdit;
	private Label soltBtn;
	private Label visitDecDelBtn;	
	private Label docsAddBtn;
	private Label perRepDelBtn;
	private Label docsDelBtn;
	private Label docsEditBtn;
	private Label ventCDelBtn;
	private Label fcDelBtn;
	private Label levDelBtn;
	private Label soltDelBtn;
	private Table docsTable;
	private TableColumn tblclmnTipo;
	private TableColumn tblclmnFicheiro;
	private TableColumn tblclmnFicheiro_1;
	private Text respTermEdit;
	private Label lblTermoDeResponsabilidade;
	private Label respTermBtn;
	private Label respTermDelBtn;	
	private Label lblNewLabel_1;
	private Label lblNewLabel_2;
	private Label ntcNtRLbl;
	private Label label_2;
	//*** Panel propriedade
	private Combo propTypeCombo;
	private Button isForeignCheck;
	private Label lblTipoDeFraces;
	private Combo buildTypeCombo;
	private Button isMixedUsage;
	private Label lblTipoDeFraco;
	private Combo fractionTypeCombo;
	private Combo fractionUsageType;
	private Label lblNewLabel_3;
	private Composite composite;
	private Label usageProfilesBtn;
	private Label fracSpacesBtn;
	private Label nhSpacesBtn;
	private Label windowBtn;
	private Label surrBtn;
	private Label ltbBtn;
	private Label tecSystemsBtn;
	private Label reportBtn;
	private Label ventilationBtn;
	private Label improvBtn;
	private Button noInscriptionCheck;
	private Label lblNewLabel_4;
	private Text ownerDoorEdit;
	private Label lblNewLabel_5;
	private Text ownerFloorEdit;
	private Label lblNDePisos;
	private Text undergroundFloorNumberEdit;
	private Group grpDirectorDeFiscalizao;
	private Label label_5;
	private Text supervisorName;
	private Label label_6;
	private Combo supervisorAssCombo;
	private Label label_10;
	private Text supervisorInsEdit;
	private Label label_11;
	private Text supervisorCompany;
	private Composite page2Panel;
	private Label lblNewLabel_6;
	private Button page2YesCheck;
	private Button page2ChangesCheck;
	private Button page2NotApplyCheck;
	private Label inertiaIconBtn;
	private Composite composite_1;
	private Label roadmapLabel;
	private Composite composite_2;
	private Composite composite_3;
	private Label calcModelLabel;
	private Combo calcModelCombo;
	private Label commercialDesignationLbl;
	private Text commercialDesignationEdit;
	private Composite allBuildingCertPanel;
	private Label lblNewLabel_7;
	private Button certAllBuildingYesRadio;
	private Button certAllBuildingNoRadio;
	private Label dbClientLbl;
	private Label dbDesignerLbl;
	private Label dbFiscalLbl;
	private Label dbRespLbl;
	private Group expertGroup;
	private Label dbExpertLbl;
	private Label lblNome;
	private Text expertNameEdit;
	private Label lblNmero;
	private Text expertNumberEdit;
	private Label dbSaveClientLbl;
	private Label dbSaveExpertLbl;
	private Label dbSaveDesignerLbl;
	private Label dbSaveFiscalLbl;
	private Label dbSaveRespLbl;
	private Label lblNewLabel_8;
	private Combo buildingSituationCombo;
	private Label label_1;
	private Label label_13;
	private Composite composite_4;
	private TabItem tbtmNewItem;
	private Composite composite_5;
	private Button btnNewButton;
	private Button btnNewButton_1;
	private Label lblNewLabel_9;
	private Label lblMotivoDaEmisso;
	private Combo motiveCombo;
	private Button publicEntityOccupationCheck;
	private Composite composite_6;
	private Label lblNewLabel_10;
	private Text idDpceText;
	private Label lblNewLabel_11;
	private Label m_typeOfRehabOperationLbl;
	private Combo m_typeOfRehabOperationCombo;
	private Label m_typeOfRehabOperationHlp;
	private Label lblExistePontoDe;
	private Composite composite_7;
	private Combo electricCarChargerCombo;
	private Label lblNicni;
	private Label lblValor;
	private Label lblMximo;
	private Label label_3;
	private Label nicLimitLabel;
	private Label nicNiLimitLabel;
	private Label nicNiLabel;
	private Label nvcLimitLabel;
	private Label ntcIEELimitLabel;
	private Label ntcNtRLimitLbl;
	private Label classLimitLabel;
	private Label lblNvcnv;
	private Label nvcNvLabel;
	private Label nvcNvLimitLabel;
	private Label mIeesLimitLbl;
	private Label mIeesRelLimitLbl;

	
	/**
	 * Builds the whole window: the menu bar, then the central grid with the tabs, the side panel
	 * and the fraction list. Widgets are added to each GridLayout in the order they are created.
	 * Reordering, adding or removing a widget, even an empty Label, shifts every later cell in
	 * that grid.
	 */
	private void createContents() {
		
		// Dados da janela principal
		
		this.setText("DenTherm ");
		// Starting size in pixels. The FillLayout set below makes the central composite fill
		// whatever size the shell ends up with.
		this.setSize(1350, 850);
	
		// Coloca as fontes utilizadas na interface
		
		font = Globals.coreWorker.normalFont;
		// The fonts come from Globals.coreWorker, so it must already be set up before this method
		// runs. Every later setFont call reuses these three references.
		italicFont = Globals.coreWorker.italicFont;
		fontBold = Globals.coreWorker.boldFont;
		setFont(font);
		
		// Coloca o layout como preenchimento da janela
		
		this.setLayout(new FillLayout(SWT.VERTICAL));
		
		// Cria a barra de menu
		
		menubar = new Menu (this, SWT.BAR);
		// The bar only appears once it is set on the shell. The cascade items below attach the
		// drop-down menus to it.
		setMenuBar(menubar);
		
		// Items do menu Ficheiro
		
		menuFicheiro = new Menu (this, SWT.DROP_DOWN);
		MenuItem menuItem = new MenuItem (menubar, SWT.CASCADE);
		menuItem.setText ("Ficheiro");
		menuItem.setMenu (menuFicheiro);
		
		MenuItem menuItem1 = new MenuItem (menuFicheiro, SWT.PUSH);
		menuItem1.setText ("Novo Processo");
		menuItem1.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				newProjectMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				// Default selection (for example Enter on the item) runs the same action as a
				// click, so both ways behave the same. Every menu listener below follows this
				// pattern.
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem2 = new MenuItem (menuFicheiro, SWT.PUSH);
		menuItem2.setText ("Abrir");
		menuItem2.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				fileOpenMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
				widgetSelected(arg0);
			}
		});
		
		MenuItem menuItem3 = new MenuItem (menuFicheiro, SWT.PUSH);
		menuItem3.setText ("Gravar");
		menuItem3.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				fileSaveMIA(null);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem4 = new MenuItem (menuFicheiro, SWT.PUSH);
		menuItem4.setText ("Gravar como");
		menuItem4.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				fileSaveAsMIA(null);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		new MenuItem (menuFicheiro, SWT.SEPARATOR);
		
		MenuItem menuItem5 = new MenuItem (menuFicheiro, SWT.PUSH);
		menuItem5.setText ("Preferências");
		menuItem5.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				calculOptionsMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		new MenuItem (menuFicheiro, SWT.SEPARATOR);
		
		MenuItem menuItem61 = new MenuItem (menuFicheiro, SWT.PUSH);
		menuItem61.setText ("Importar ficheiro CSV");
		menuItem61.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				csvMeasurementsImport();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		new MenuItem (menuFicheiro, SWT.SEPARATOR);
		
		MenuItem menuItem6 = new MenuItem (menuFicheiro, SWT.PUSH);
		menuItem6.setText ("Fechar processo");
		menuItem6.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				fileCloseProjectMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		new MenuItem (menuFicheiro, SWT.SEPARATOR);
		
		MenuItem menuItem7 = new MenuItem (menuFicheiro, SWT.PUSH);
		menuItem7.setText ("Sair");
		menuItem7.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				// The shell is disposed only when exitProgram() returns true. A false result keeps
				// the window open, for example when the user cancels.
				if(exitProgram())
					dispose();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		// Items do menu de Projecto
		
		menuProjecto = new Menu (this, SWT.DROP_DOWN);
		menuItem = new MenuItem (menubar, SWT.CASCADE);
		menuItem.setText ("Processo");
		menuItem.setMenu (menuProjecto);
		
		MenuItem menuItem8 = new MenuItem (menuProjecto, SWT.PUSH);
		menuItem8.setText ("Verificar processo");
		menuItem8.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				calculRegVerificationMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});

		MenuItem menuItem9 = new MenuItem (menuProjecto, SWT.PUSH);
		menuItem9.setText ("Exportar cadernos");
		menuItem9.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				calculationsExportProject();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		new MenuItem (menuProjecto, SWT.SEPARATOR);
		
		MenuItem menuItem10 = new MenuItem (menuProjecto, SWT.PUSH);
		menuItem10.setText ("Nova fração");
		menuItem10.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				newFractionMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem11 = new MenuItem (menuProjecto, SWT.PUSH);
		menuItem11.setText ("Copiar fração");
		menuItem11.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				projCopyUnitMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem12 = new MenuItem (menuProjecto, SWT.PUSH);
		menuItem12.setText ("Remover fração");
		menuItem12.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				removeFractionMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem122 = new MenuItem (menuProjecto, SWT.PUSH);
		menuItem122.setText ("Remover todas exceto fração");
		menuItem122.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				removeAllExceptUnit();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem1222 = new MenuItem (menuProjecto, SWT.PUSH);
		menuItem1222.setText ("Converter medida de melhoria global para principal");
		menuItem1222.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				convertGlobalMeasureToPrincipal();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		// Items do menu Fração
		
		menuFrac_o = new Menu (this, SWT.DROP_DOWN);
		// This cascade is added to menuProjecto, not to menubar, so "Fração" is a submenu inside
		// "Processo".
		menuItem = new MenuItem (menuProjecto, SWT.CASCADE);
		menuItem.setText ("Fração");
		menuItem.setMenu (menuFrac_o);
		
		MenuItem menuItem13 = new MenuItem (menuFrac_o, SWT.PUSH);
		menuItem13.setText ("Adicionar ENU");
		menuItem13.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				projFracAddNHPMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem14 = new MenuItem (menuFrac_o, SWT.PUSH);
		menuItem14.setText ("Adicionar Vão Envidraçado");
		menuItem14.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				newWindowMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem15 = new MenuItem (menuFrac_o, SWT.PUSH);
		menuItem15.setText ("Adicionar Envolvente");
		menuItem15.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				projFracAddEnvelopeMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem16 = new MenuItem (menuFrac_o, SWT.PUSH);
		menuItem16.setText ("Adicionar PTL");
		menuItem16.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				projFracAddLTBMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem17 = new MenuItem (menuFrac_o, SWT.PUSH);
		menuItem17.setText ("Consumo de AQS");
		menuItem17.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				hwsBtnClick();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem18 = new MenuItem (menuFrac_o, SWT.PUSH);
		menuItem18.setText ("Adicionar Sistema Técnico");
		menuItem18.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				addTechnicalSystem();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem21 = new MenuItem (menuFrac_o, SWT.PUSH);
		menuItem21.setText ("Ventilação");
		menuItem21.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				projFracAddVentMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem22 = new MenuItem (menuFrac_o, SWT.PUSH);
		menuItem22.setText ("Editar Componente");
		menuItem22.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				editCompMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem23 = new MenuItem (menuFrac_o, SWT.PUSH);
		menuItem23.setText ("Remover Componente");
		menuItem23.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				remCompMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		MenuItem menuItem24 = new MenuItem (menuFrac_o, SWT.PUSH);
		menuItem24.setText ("Medidas de melhoria");
		menuItem24.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				projFracImprovementMeasuresMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		// This separator and the items after it go back into menuProjecto. They therefore appear
		// after the "Fração" submenu.
		new MenuItem (menuProjecto, SWT.SEPARATOR);
		
		MenuItem menuItem27 = new MenuItem (menuProjecto, SWT.PUSH);
		menuItem27.setText ("Custo do combustível");
		menuItem27.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				fuelCostMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		new MenuItem (menuProjecto, SWT.SEPARATOR);
		
		MenuItem menuItem27_2 = new MenuItem (menuProjecto, SWT.PUSH);
		menuItem27_2.setText ("Unir todos os processos abertos");
		menuItem27_2.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				uniteProcesses();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		// Items do menu de componentes
		
		menuComponentes = new Menu (this, SWT.DROP_DOWN);
		menuItem = new MenuItem (menubar, SWT.CASCADE);
		menuItem.setText ("Componentes");
		menuItem.setMenu (menuComponentes);
		
		MenuItem dbasePath = new MenuItem (menuComponentes, SWT.PUSH);
		dbasePath.setText ("Localização da base de dados");
		dbasePath.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				selectDBasePath();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		menuBase_de_dados = new Menu (this, SWT.DROP_DOWN);
		menuItem = new MenuItem (menuComponentes, SWT.CASCADE);
		menuItem.setText ("Base de dados");
		menuItem.setMenu (menuBase_de_dados);
		
		MenuItem menuItem28 = new MenuItem (menuBase_de_dados, SWT.PUSH);
		menuItem28.setText ("Solução de janelas");
		menuItem28.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				compDBWindowSolutionsMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem29 = new MenuItem (menuBase_de_dados, SWT.PUSH);
		menuItem29.setText ("Solução de envolventes");
		menuItem29.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				compDBEnvelopeSolutionsMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem32 = new MenuItem (menuBase_de_dados, SWT.PUSH);
		menuItem32.setText ("Dispositivos de sombreamento");
		menuItem32.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				compDBShadingSolutionsMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		menuProjecto_comp = new Menu (this, SWT.DROP_DOWN);
		menuItem = new MenuItem (menuComponentes, SWT.CASCADE);
		menuItem.setText ("Processo");
		menuItem.setMenu (menuProjecto_comp);
		
		MenuItem menuItem33 = new MenuItem (menuProjecto_comp, SWT.PUSH);
		menuItem33.setText ("Solução de janelas");
		menuItem33.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				compProjWindowSolutionsMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem34 = new MenuItem (menuProjecto_comp, SWT.PUSH);
		menuItem34.setText ("Solução de envolventes");
		menuItem34.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				compProjEnvelopeSolutionsMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem36 = new MenuItem (menuProjecto_comp, SWT.PUSH);
		menuItem36.setText ("Dispositivos de sombreamento");
		menuItem36.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				compProjShadingSolutionsMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		// Items do menu Resultados
		
		menuC_lculo = new Menu (this, SWT.DROP_DOWN);
		// The "Resultados" menu is created and attached but no items are added to it here.
		menuItem = new MenuItem (menubar, SWT.CASCADE);
		menuItem.setText ("Resultados");
		menuItem.setMenu (menuC_lculo);
		
		// Items do menu de Ajuda
		
		menuAjuda = new Menu (this, SWT.DROP_DOWN);
		menuItem = new MenuItem (menubar, SWT.CASCADE);
		menuItem.setText ("Ajuda");
		menuItem.setMenu (menuAjuda);
		
		MenuItem menuItem39 = new MenuItem (menuAjuda, SWT.PUSH);
		menuItem39.setText("Enviar bug/funcionalidade");
		menuItem39.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				helpSendBugMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem40 = new MenuItem (menuAjuda, SWT.PUSH);
		menuItem40.setText ("Enviar pedido de suporte");
		menuItem40.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				helpSendSupportMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		new MenuItem (menuAjuda, SWT.SEPARATOR);
		
		MenuItem menuItem41 = new MenuItem (menuAjuda, SWT.PUSH);
		menuItem41.setText ("Dados da Licença");
		menuItem41.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				licenceDataMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem42 = new MenuItem (menuAjuda, SWT.PUSH);
		menuItem42.setText ("Ajuda Online");
		menuItem42.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				helpOnlineMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});
		
		MenuItem menuItem43 = new MenuItem (menuAjuda, SWT.PUSH);
		menuItem43.setText ("Acerca");
		menuItem43.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent iEvent) {
				helpAboutMIA();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				widgetSelected(iEvent);
			}
		});

		// Root composite of the window. Its 7-column grid is laid out as follows. lblRegulamento
		// spans 5 columns. tabWidget takes 1 column and 7 rows. composite_4 takes 1 column and 7
		// rows. That leaves 5 columns per row for the left-hand controls. The bottom row is the
		// five fraction buttons (remove, add, up, down, names). The status bar then spans all 7
		// columns.
		centralwidget = new Composite(this, SWT.BORDER);
		GridLayout gl_centralwidget = new GridLayout(7, false);
		gl_centralwidget.verticalSpacing = 2;
		centralwidget.setLayout(gl_centralwidget);
		
		lblRegulamento = new Label(centralwidget, SWT.NONE);
		lblRegulamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		lblRegulamento.setFont(fontBold);
		lblRegulamento.setText("Regulamento");
		
		tabWidget = new TabFolder(centralwidget, SWT.TOP);
		// Spanning 7 rows keeps the tab folder beside the whole left column: regulation combo,
		// options, fraction tree, check, title and buttons.
		tabWidget.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 7));
		tabWidget.setFont(font);
		
		tItemProjData = new TabItem(tabWidget, SWT.NONE);
		tItemProjData.setText("Processo");
		
		// A TabItem shows its control only after setControl. The composite must be a child of the
		// TabFolder itself, not of the TabItem.
		tabProjectData = new Composite(tabWidget, SWT.NONE);
		tItemProjData.setControl(tabProjectData);
		
		// Grid of 9 columns. The horizontal spans of every control on this tab must add up to 9
		// per row. The empty Labels further down exist only to fill the leftover cells.
		GridLayout gl_tabProjectData = new GridLayout(9, false);
		gl_tabProjectData.marginHeight = 2;
		gl_tabProjectData.marginWidth = 2;
		gl_tabProjectData.verticalSpacing = 3;
		tabProjectData.setLayout(gl_tabProjectData);
		
		lblCdigoDoProcesso = new Label(tabProjectData, SWT.NONE);
		lblCdigoDoProcesso.setFont(font);
		lblCdigoDoProcesso.setText("Código do processo");
		
		desigProjEdit = new Text(tabProjectData, SWT.BORDER | SWT.SINGLE);
		desigProjEdit.addModifyListener(new ModifyListener() {
			// Fires on every keystroke and also on programmatic setText. It only raises the flag.
			// The commit waits for focus loss.
			public void modifyText(ModifyEvent arg0) {
				desigProjEditChanged = true;
			}
		});
		GridData gd_desigProjEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_desigProjEdit.widthHint = 140;
		desigProjEdit.setLayoutData(gd_desigProjEdit);
		desigProjEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// Commits only when the text changed, then clears the flag. The other fields on
				// this tab call projDataEditDone on every focus loss, whether or not they changed.
				if (desigProjEditChanged) {
					projDataEditDone();
					desigProjEditChanged = false;
				}
			}
		});
		desigProjEdit.setFont(font);
		
		// Nested 6-column composite that holds the date, process date and calculation model on the
		// same row as the process code. It spans the remaining 6 of the tab's 9 columns: 1 for the
		// label, 2 for the edit, 6 here.
		composite_3 = new Composite(tabProjectData, SWT.NONE);
		GridData gd_composite_3 = new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1);
		gd_composite_3.widthHint = 196;
		composite_3.setLayoutData(gd_composite_3);
		composite_3.setLayout(new GridLayout(6, false));
		
		label_33 = new Label(composite_3, SWT.NONE);
		label_33.setAlignment(SWT.RIGHT);
		label_33.setFont(font);
		label_33.setText("Data");
		
		dateEdit = new Text(composite_3, SWT.BORDER | SWT.SINGLE);
		GridData gd_dateEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_dateEdit.widthHint = 50;
		dateEdit.setLayoutData(gd_dateEdit);
		dateEdit.setToolTipText("A data em que é efectuado o certificado. Esta é a data utilizada para calcular a idade dos sistemas técnicos.\nPara processos existentes é a data utilizada para escolher o modelo de cálculo do processo.");
		dateEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}
		});
		
		dateEdit.setFont(font);
		
		lblprocessDate = new Label(composite_3, SWT.NONE);
		lblprocessDate.setAlignment(SWT.RIGHT);
		lblprocessDate.setText("Data do processo");
		lblprocessDate.setFont(font);
		
		processDateEdit = new Text(composite_3, SWT.BORDER);
		GridData gd_processDateEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_processDateEdit.widthHint = 50;
		processDateEdit.setLayoutData(gd_processDateEdit);
		processDateEdit.setToolTipText("A data do processo caso seja conhecida. No caso de Pré-certificados e grandes renovações é a data para verificar qual o modelo de cálculo a utilizar.");
		processDateEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}
		});
		
		processDateEdit.setFont(font);
		
		calcModelLabel = new Label(composite_3, SWT.NONE);
		calcModelLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		calcModelLabel.setText("Modelo de cálculo");
		calcModelLabel.setFont(font);
		calcModelLabel.setAlignment(SWT.RIGHT);
		
		// READ_ONLY makes this a drop-down the user can only pick from. Its items must be added
		// elsewhere before anything can be selected.
		calcModelCombo = new Combo(composite_3, SWT.READ_ONLY);
		calcModelCombo.setToolTipText("Define se deve de utilizar o modelo de cálculo de Dezembro de 2013, Janeiro de 2016 ou a partir de 25 de Dezembro de 2016");
		calcModelCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
			}
		});
		calcModelCombo.setFont(font);
		GridData gd_calcModelCombo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_calcModelCombo.widthHint = 80;
		calcModelCombo.setLayoutData(gd_calcModelCombo);
		
		lblProcessType = new Label(tabProjectData, SWT.NONE);
		lblProcessType.setFont(font);
		lblProcessType.setText("Tipo de processo");
		
		proccTypeCombo = new Combo(tabProjectData, SWT.BORDER | SWT.READ_ONLY);
		proccTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		proccTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				proccTypeComboChanged();
			}
		});
		proccTypeCombo.setFont(font);
		
		blbBuildType = new Label(tabProjectData, SWT.NONE);
		blbBuildType.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		blbBuildType.setText("Contexto");
		blbBuildType.setFont(font);
		
		// The context combo calls the same handler as the process-type combo. A change to either
		// one goes through proccTypeComboChanged.
		contextCombo = new Combo(tabProjectData, SWT.READ_ONLY);
		contextCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		contextCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				proccTypeComboChanged();
			}
		});
		contextCombo.setFont(font);
		
		m_typeOfRehabOperationLbl = new Label(tabProjectData, SWT.NONE);
		m_typeOfRehabOperationLbl.setFont(font);
		m_typeOfRehabOperationLbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		m_typeOfRehabOperationLbl.setText("Tipo de operação de reabilitação (apenas REH)");
		
		m_typeOfRehabOperationCombo = new Combo(tabProjectData, SWT.READ_ONLY);
		m_typeOfRehabOperationCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				typeOfRehabOperationComboChanged();
			}
		});
		m_typeOfRehabOperationCombo.setToolTipText("O tipo de operação de reabilitação no âmbito da Portaria n.º 297/2019");
		m_typeOfRehabOperationCombo.setFont(font);
		m_typeOfRehabOperationCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		m_typeOfRehabOperationHlp = new Label(tabProjectData, SWT.NONE);
		m_typeOfRehabOperationHlp.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				typeOfRehabOperationHlpCliked();
			}
		});
		m_typeOfRehabOperationHlp.setFont(font);
		m_typeOfRehabOperationHlp.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/help.png"));
		
		// Three blank cells finish the 9-column row after the rehab-operation label (3), combo (2)
		// and help icon (1): 3 + 2 + 1 + 3 = 9.
		new Label(tabProjectData, SWT.NONE);
		new Label(tabProjectData, SWT.NONE);
		new Label(tabProjectData, SWT.NONE);
		
		label_78 = new Label(tabProjectData, SWT.NONE);
		label_78.setFont(font);
		label_78.setText("Distância à costa (Km)");
		
		distWaterEdit = new Text(tabProjectData, SWT.BORDER | SWT.SINGLE);
		distWaterEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		distWaterEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}
		});
		distWaterEdit.setFont(font);

		hasElevatorCheck = new Button(tabProjectData, SWT.CHECK);
		hasElevatorCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		hasElevatorCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				hasElevatorChecked();
			}
		});
		hasElevatorCheck.setText("O edifício possui elevador");
		hasElevatorCheck.setFont(font);
		
		lblConstYear = new Label(tabProjectData, SWT.RIGHT);
		lblConstYear.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblConstYear.setFont(font);
		lblConstYear.setText("Ano de construção");

		// Style 0 leaves the combo editable, so a year can be typed as well as picked. The value
		// is committed only on focus loss, through consYearEditDone.
		consYearEdit = new Combo(tabProjectData, 0);
		GridData gd_consYearEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_consYearEdit.widthHint = 80;
		consYearEdit.setLayoutData(gd_consYearEdit);
		consYearEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
					consYearEditDone();
			}
		});
		consYearEdit.setFont(font);
		
		label_77 = new Label(tabProjectData, SWT.NONE);
		label_77.setFont(font);
		label_77.setText("Altitude (m)");
		
		altConsEdit = new Text(tabProjectData, SWT.BORDER | SWT.SINGLE);
		altConsEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		altConsEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}
		});
		
		altConsEdit.setFont(font);
		
		importAltitudeBtn = new Button(tabProjectData, SWT.PUSH);
		importAltitudeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				importAltitudeBtnClicked(false);
			}
		});
		importAltitudeBtn.setFont(font);
		importAltitudeBtn.setText("Importar de Coordenadas");
		
		lblTipoDeFraces = new Label(tabProjectData, SWT.NONE);
		lblTipoDeFraces.setForeground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND));
		lblTipoDeFraces.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoDeFraces.setText("Constituição");
		lblTipoDeFraces.setFont(font);
		
		buildTypeCombo = new Combo(tabProjectData, SWT.READ_ONLY);
		buildTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				buildTypeComboChanged();
			}
		});
		buildTypeCombo.setForeground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND));
		buildTypeCombo.setFont(font);
		buildTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		lblNDePpppisos = new Label(tabProjectData, SWT.NONE);
		lblNDePpppisos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNDePpppisos.setText("Nº de pisos do edifício acima do solo");
		lblNDePpppisos.setFont(font);
		
		// A change in the floor count goes through projectDataChanged, not projDataEditDone.
		buildingFloorNumberEdit = new Text(tabProjectData, SWT.BORDER);
		GridData gd_buildingFloorNumberEdit = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_buildingFloorNumberEdit.widthHint = 35;
		buildingFloorNumberEdit.setLayoutData(gd_buildingFloorNumberEdit);
		buildingFloorNumberEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
					projectDataChanged();
			}
		});
		buildingFloorNumberEdit.setFont(font);
		
		lblNDePisos = new Label(tabProjectData, SWT.NONE);
		lblNDePisos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNDePisos.setText("Nº de pisos do edifício enterrados");
		lblNDePisos.setFont(font);
		
		// Unlike the field above, this one has no focus listener, so edits here trigger no handler
		// on focus loss.
		undergroundFloorNumberEdit = new Text(tabProjectData, SWT.BORDER);
		undergroundFloorNumberEdit.setFont(font);
		GridData gd_undergroundFloorNumberEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_undergroundFloorNumberEdit.widthHint = 35;
		undergroundFloorNumberEdit.setLayoutData(gd_undergroundFloorNumberEdit);
		undergroundFloorNumberEdit.setFont(font);
		
		isMixedUsage = new Button(tabProjectData, SWT.CHECK);
		isMixedUsage.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				isMixedUsageChanged();
			}
		});
		isMixedUsage.setForeground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND));
		isMixedUsage.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		isMixedUsage.setFont(font);
		isMixedUsage.setText("Edifício de utilização mista");
		
		// The address group spans all 9 columns of the tab and has its own 9-column grid. Its rows
		// are counted separately from the tab's grid.
		grpMoradaDaObra = new Group(tabProjectData, SWT.NONE);
		grpMoradaDaObra.setLayout(new GridLayout(9, false));
		grpMoradaDaObra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 9, 1));
		grpMoradaDaObra.setText("Morada da obra");
		grpMoradaDaObra.setFont(font);
		
		label_97 = new Label(grpMoradaDaObra, SWT.RIGHT);
		label_97.setAlignment(SWT.LEFT);
		label_97.setFont(font);
		label_97.setText("Artéria");
		
		consAdrssEdit = new Text(grpMoradaDaObra, SWT.BORDER | SWT.FILL);
		consAdrssEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));
		consAdrssEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}
		});
		consAdrssEdit.setFont(font);
		
		lblUrbAglomeradoempreendimento = new Label(grpMoradaDaObra, SWT.RIGHT);
		lblUrbAglomeradoempreendimento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblUrbAglomeradoempreendimento.setAlignment(SWT.LEFT);
		lblUrbAglomeradoempreendimento.setFont(font);
		lblUrbAglomeradoempreendimento.setText("Nome do Empreendimento");
		
		consAdrss2Edit = new Text(grpMoradaDaObra, SWT.BORDER | SWT.FILL);
		consAdrss2Edit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		consAdrss2Edit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}
		});
		
		consAdrss2Edit.setFont(font);
		
		label_65 = new Label(grpMoradaDaObra, SWT.NONE);
		label_65.setFont(font);
		label_65.setText("Código postal");

		postCodeOneEdit = new Text(grpMoradaDaObra, SWT.BORDER | SWT.SINGLE);
		postCodeOneEdit.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Setting focus first and then selecting all keeps the whole text selected after a
				// click. Otherwise the click would leave only a caret, and typing would append
				// instead of replacing.
				postCodeOneEdit.setFocus();
				postCodeOneEdit.setSelection(0, postCodeOneEdit.getText().length());
			}
		});
		postCodeOneEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Selects everything when the field is reached by keyboard, so a new code
				// overwrites the old one.
				postCodeOneEdit.setSelection(0, postCodeOneEdit.getText().length());
			}
			
		});
		
		postCodeOneEdit.setFont(font);
				
		postalCodeTwoEdit = new Text(grpMoradaDaObra, SWT.BORDER | SWT.SINGLE);
		postalCodeTwoEdit.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				postalCodeTwoEdit.setFocus();
				postalCodeTwoEdit.setSelection(0, postalCodeTwoEdit.getText().length());
			}
		});
		postalCodeTwoEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}

			@Override
			public void focusGained(FocusEvent e) {
				postalCodeTwoEdit.setSelection(0, postalCodeTwoEdit.getText().length());
			}
			
		});
		
		postalCodeTwoEdit.setFont(font);
		
		label_67 = new Label(grpMoradaDaObra, SWT.NONE);
		label_67.setFont(font);
		label_67.setText("Localidade");
		
		placeEdit = new Text(grpMoradaDaObra, SWT.BORDER | SWT.FILL);
		placeEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		placeEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}
		});
		
		placeEdit.setFont(font);
		
		label_68 = new Label(grpMoradaDaObra, SWT.NONE);
		label_68.setFont(font);
		label_68.setText("Concelho");
		
		concelhoCombo = new Combo(grpMoradaDaObra, SWT.BORDER | SWT.READ_ONLY);
		concelhoCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		concelhoCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				concelhoComboChanged();
			}
		});
		concelhoCombo.setFont(font);
		
		label_74 = new Label(grpMoradaDaObra, SWT.RIGHT);
		label_74.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		label_74.setFont(font);
		label_74.setText("Nº da freguesia");
		
		freguesiaNumberEdit = new Text(grpMoradaDaObra, SWT.BORDER | SWT.SINGLE);
		freguesiaNumberEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		freguesiaNumberEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}
		});
		
		freguesiaNumberEdit.setFont(font);
		
		label_69 = new Label(grpMoradaDaObra, SWT.NONE);
		label_69.setFont(font);
		label_69.setText("Freguesia");
		
		freguesiaCombo = new Combo(grpMoradaDaObra, SWT.BORDER | SWT.READ_ONLY);
		freguesiaCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		freguesiaCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				freguesiaComboChanged();
			}
		});
		freguesiaCombo.setFont(font);
		
		lblNUTS = new Label(grpMoradaDaObra, SWT.NONE);
		lblNUTS.setText("NUTS");
		lblNUTS.setFont(font);
		
		nutsCombo = new Combo(grpMoradaDaObra, SWT.READ_ONLY);
		nutsCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		nutsCombo.setFont(font);
		
		// Spans 6 columns and 3 rows of the tab grid. The region, exposure and zones controls that
		// follow fill the 3 columns left beside it.
		groupBox_6 = new Group(tabProjectData, SWT.NONE);
		groupBox_6.setLayout(new GridLayout(6, false));
		groupBox_6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 3));
		groupBox_6.setText("Conservatória");
		groupBox_6.setFont(font);
		
		noInscriptionCheck = new Button(groupBox_6, SWT.CHECK);
		noInscriptionCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				noInscriptionChecked();
			}
		});
		noInscriptionCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		noInscriptionCheck.setText("Inscrição na conservatória omissa");
		noInscriptionCheck.setFont(font);
		
		// Fills the sixth cell of the group's first row after the 5-column check box.
		new Label(groupBox_6, SWT.NONE);
		
		lblN = new Label(groupBox_6, SWT.NONE);
		lblN.setFont(font);
		lblN.setText("Nº");
		
		nconsEdit = new Text(groupBox_6, SWT.BORDER | SWT.FILL);
		GridData gd_nconsEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_nconsEdit.minimumWidth = 20;
		nconsEdit.setLayoutData(gd_nconsEdit);
		nconsEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}
		});
		nconsEdit.setFont(font);
		
		label_71 = new Label(groupBox_6, SWT.NONE);
		label_71.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_71.setFont(font);
		label_71.setText("Nome");
		
		nameEdit = new Text(groupBox_6, SWT.BORDER | SWT.SINGLE);
		nameEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		nameEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}
		});
		nameEdit.setFont(font);
		
		label_72 = new Label(groupBox_6, SWT.NONE);
		label_72.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		label_72.setFont(font);
		label_72.setText("Número da inscrição");
		
		inscEdit = new Text(groupBox_6, SWT.BORDER | SWT.FILL);
		inscEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		inscEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}
		});
		inscEdit.setFont(font);
		
		lblNDaMatriz = new Label(groupBox_6, SWT.NONE);
		lblNDaMatriz.setFont(font);
		lblNDaMatriz.setText("Nº da matriz");
		
		matrizEdit = new Text(groupBox_6, SWT.BORDER | SWT.FILL);
		matrizEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		matrizEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projDataEditDone();
			}
		});
		matrizEdit.setFont(font);
		
		label_76 = new Label(tabProjectData, SWT.NONE);
		label_76.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_76.setFont(font);
		label_76.setText("Região");
		
		regiaoCombo = new Combo(tabProjectData, SWT.BORDER | SWT.READ_ONLY);
		regiaoCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		regiaoCombo.setFont(font);
		
		label_79 = new Label(tabProjectData, SWT.NONE);
		label_79.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_79.setFont(font);
		label_79.setText("Exposição");
		
		localCombo = new Combo(tabProjectData, SWT.BORDER | SWT.READ_ONLY);
		localCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		localCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				projectDataChanged();
			}
		});
		localCombo.setFont(font);
		
		// Four equal columns (makeColumnsEqualWidth is true): label, value, label, value for
		// winter and summer.
		groupBox_7 = new Group(tabProjectData, SWT.NONE);
		GridLayout gl_groupBox_7 = new GridLayout(4, true);
		gl_groupBox_7.horizontalSpacing = 10;
		groupBox_7.setLayout(gl_groupBox_7);
		groupBox_7.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 2));
		groupBox_7.setText("ZONAS");
		groupBox_7.setFont(font);
		
		label_80 = new Label(groupBox_7, SWT.NONE);
		label_80.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		label_80.setFont(font);
		label_80.setText("Inverno");
		
		lInv = new Label(groupBox_7, SWT.NONE);
		lInv.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		lInv.setFont(fontBold);
		// "INV" and "VER" are initial texts. The zone values are written into these labels
		// elsewhere.
		lInv.setText("INV");
		
		label_81 = new Label(groupBox_7, SWT.NONE);
		label_81.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		label_81.setFont(font);
		label_81.setText("Verão");
		
		lVer = new Label(groupBox_7, SWT.NONE);
		lVer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		lVer.setFont(fontBold);
		lVer.setText("VER");

		lblDescrioDoProcedimento = new Label(tabProjectData, SWT.NONE);
		lblDescrioDoProcedimento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblDescrioDoProcedimento.setFont(font);
		lblDescrioDoProcedimento.setText("Descrição do procedimento");
		
		editBuildingDescriptionBtn = new Button(tabProjectData, SWT.PUSH);
		editBuildingDescriptionBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		editBuildingDescriptionBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editBuildingDescriptionBtnClicked();
			}
		});
		editBuildingDescriptionBtn.setFont(font);
		editBuildingDescriptionBtn.setText("Editar");

		new Label(tabProjectData, SWT.NONE);
		new Label(tabProjectData, SWT.NONE);
		new Label(tabProjectData, SWT.NONE);
		
		// Read-only memo. The description is changed through the "Editar" button, not typed here.
		projDescriptionMemo = new Text(tabProjectData, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		GridData gd_projDescriptionMemo = new GridData(SWT.FILL, SWT.FILL, true, true, 9, 1);
		gd_projDescriptionMemo.heightHint = 60;
		projDescriptionMemo.setLayoutData(gd_projDescriptionMemo);
		projDescriptionMemo.setFont(font);
		
		tItemProjReq = new TabItem(tabWidget, SWT.NONE);
		tItemProjReq.setText("Requerente/Técnicos");
		
		tabProjectReq = new Composite(tabWidget, SWT.NONE);
		tItemProjReq.setControl(tabProjectReq);
		GridLayout gl_tabProjectReq = new GridLayout(1, false);
		tabProjectReq.setLayout(gl_tabProjectReq);
		
		groupBox_8 = new Group(tabProjectReq, SWT.NONE);
		groupBox_8.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		groupBox_8.setText("Requerente");
		groupBox_8.setFont(font);
		groupBox_8.setLayout(new GridLayout(10, false));
		
		dbClientLbl = new Label(groupBox_8, SWT.NONE);
		dbClientLbl.setToolTipText("Obter cliente a partir da base de dados");
		dbClientLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				dbClientLblClicked();
			}
		});
		dbClientLbl.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/forward.png"));
		
		label_82 = new Label(groupBox_8, SWT.NONE);
		label_82.setFont(font);
		label_82.setText("Nome");
		
		reqNameEdit = new Text(groupBox_8, SWT.BORDER | SWT.SINGLE);
		reqNameEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		reqNameEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projTecEditDone();
			}
		});
		// Each edit is passed to GUIAux.verifyText with a limit of 256. The requester's email,
		// address, door and floor fields use 64, 512, 32 and 32.
		reqNameEdit.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent arg0) {
				GUIAux.verifyText(arg0, 256);
			}
		});
		reqNameEdit.setFont(font);
		
		dbSaveClientLbl = new Label(groupBox_8, SWT.NONE);
		dbSaveClientLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				dbSaveClientLblClicked();
			}
		});
		dbSaveClientLbl.setToolTipText("Gravar os dados do cliente na base de dados");
		dbSaveClientLbl.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/database.png"));
		
		
		label_87 = new Label(groupBox_8, SWT.NONE);
		label_87.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_87.setFont(font);
		label_87.setText("email");
		
		reqMailEdit = new Text(groupBox_8, SWT.BORDER | SWT.SINGLE);
		reqMailEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		reqMailEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// The text is trimmed before the check, so surrounding spaces do not fail it.
				String text = reqMailEdit.getText().trim();
				if(!text.matches("^(([a-zA-Z0-9_\\-\\.]+)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5}){1,25})+([;.](([a-zA-Z0-9_\\-\\.]+)@([a-zA-Z0-9_\\-\\.]+)\\.([a-zA-Z]{2,5}){1,25})+)*$"))
					GUIAux.showWarningMessage(reqMailEdit.getShell(), "Erro", "O endereço de email não é válido");
				// Runs whether or not the check above passed. The warning does not stop the text
				// from being stored.
				projTecEditDone();
			}
		});
		reqMailEdit.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent arg0) {
				GUIAux.verifyText(arg0, 64);
			}
		});
		reqMailEdit.setFont(font);
		
		new Label(groupBox_8, SWT.NONE);
		
		lblArtria = new Label(groupBox_8, SWT.NONE);
		lblArtria.setFont(font);
		lblArtria.setText("Artéria");
		
		reqAdressEdit = new Text(groupBox_8, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		reqAdressEdit.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent arg0) {
				GUIAux.verifyText(arg0, 512);
			}
		});
		GridData gd_reqAdressEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		gd_reqAdressEdit.heightHint = 35;
		reqAdressEdit.setLayoutData(gd_reqAdressEdit);
		reqAdressEdit.setFont(font);
		reqAdressEdit.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
					reqAdressEditChanged();
			}
		});
		
		ownerPCodeLabel = new Label(groupBox_8, SWT.NONE);
		ownerPCodeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.DOWN, false, false, 2, 1));
		ownerPCodeLabel.setText("Código postal");
		ownerPCodeLabel.setFont(font);
		
		ownerMajorPCode = new Text(groupBox_8, SWT.BORDER);
		ownerMajorPCode.setLayoutData(new GridData(SWT.FILL, SWT.DOWN, false, false, 1, 1));
		ownerMajorPCode.setFont(font);
		ownerMajorPCode.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				ownerMajorPCode.setFocus();
				ownerMajorPCode.setSelection(0, ownerMajorPCode.getText().length());
			}
		});
		ownerMajorPCode.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// The value is stored before the range check, so an out-of-range code is kept and
				// the user only sees the warning. verifyInteger's bounds are inclusive per the
				// message: 1000 and 9999 are both accepted.
				projTecEditDone();
				if(!GUIAux.verifyInteger(ownerMajorPCode.getText(), 1000, 9999))
					GUIAux.showWarningMessage(ownerMajorPCode.getShell(), "Erro", "O código postal deve ser um número entre 1000 e 9999");
					
			}

			@Override
			public void focusGained(FocusEvent e) {
				ownerMajorPCode.setSelection(0, ownerMajorPCode.getText().length());
			}
		});
		
		ownerMinorPCode = new Text(groupBox_8, SWT.BORDER);
		ownerMinorPCode.setLayoutData(new GridData(SWT.FILL, SWT.DOWN, false, false, 1, 1));
		ownerMinorPCode.setFont(font);
		ownerMinorPCode.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				ownerMinorPCode.setFocus();
				ownerMinorPCode.setSelection(0, ownerMinorPCode.getText().length());
			}
		});
		ownerMinorPCode.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				projTecEditDone();
				// The same store-then-warn order as the major code, with the range 0 to 999.
				if(!GUIAux.verifyInteger(ownerMinorPCode.getText(), 0, 999))
					GUIAux.showWarningMessage(ownerMinorPCode.getShell(), "Erro", "O código postal deve ser um número entre 0 e 999");
			}

			@Override
			public void focusGained(FocusEvent e) {
				ownerMinorPCode.setSelection(0, ownerMinorPCode.getText().length());
			}
		});
		// Limits the field through GUIAux.verifyText with 4, while the accepted range needs at
		// most 3 digits.
		ownerMinorPCode.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent arg0) {
				GUIAux.verifyText(arg0, 4);
			}
		});
		
		new Label(groupBox_8, SWT.NONE);
		
		lblNewLabel_4 = new Label(groupBox_8, SWT.NONE);
		lblNewLabel_4.setLayoutData(new GridData(SWT.LEFT, SWT.UP, false, false, 1, 1));
		lblNewLabel_4.setText("Porta");
		lblNewLabel_4.setFont(font);
		
		ownerDoorEdit = new Text(groupBox_8, SWT.BORDER);
		ownerDoorEdit.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent arg0) {
				GUIAux.verifyText(arg0, 32);
			}
		});
		ownerDoorEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projTecEditDone();
			}
		});
		ownerDoorEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		ownerDoorEdit.setFont(font);
		
		lblNewLabel_5 = new Label(groupBox_8, SWT.NONE);
		lblNewLabel_5.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_5.setText("Alojamento");
		lblNewLabel_5.setFont(font);
		
		ownerFloorEdit = new Text(groupBox_8, SWT.BORDER);
		ownerFloorEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		ownerFloorEdit.setFont(font);
		ownerFloorEdit.addVerifyListener(new VerifyListener() {
			public void verifyText(VerifyEvent arg0) {
				GUIAux.verifyText(arg0, 32);
			}
		});
		ownerFloorEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projTecEditDone();
			}
		});
		
		// Six blank cells complete the row in the requester group's 10-column grid.
		new Label(groupBox_8, SWT.NONE);
		new Label(groupBox_8, SWT.NONE);
		new Label(groupBox_8, SWT.NONE);
		new Label(groupBox_8, SWT.NONE);
		new Label(groupBox_8, SWT.NONE);
		new Label(groupBox_8, SWT.NONE);
		
		label_84 = new Label(groupBox_8, SWT.NONE);
		label_84.setFont(font);
		label_84.setText("NIF");
		
		nifEdit = new Text(groupBox_8, SWT.BORDER | SWT.SINGLE);
		GridData gd_nifEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_nifEdit.widthHint = 100;
		nifEdit.setLayoutData(gd_nifEdit);
		nifEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projTecEditDone();
			}
		});
		nifEdit.setFont(font);
		
		label_85 = new Label(groupBox_8, SWT.NONE);
		label_85.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_85.setFont(font);
		label_85.setText("Telefone");
		
		phoneEdit = new Text(groupBox_8, SWT.BORDER | SWT.SINGLE);
		GridData gd_phoneEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_phoneEdit.widthHint = 100;
		phoneEdit.setLayoutData(gd_phoneEdit);
		phoneEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					// The phone number goes through its own handler, phoneNumberEdited, not
					// projTecEditDone.
					phoneNumberEdited();
			}
		});
		phoneEdit.setFont(font);
		
		label_86 = new Label(groupBox_8, SWT.NONE);
		label_86.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 4, 1));
		label_86.setFont(font);
		label_86.setText("Número de registo profissional");
		
		reqProfEdit = new Text(groupBox_8, SWT.BORDER | SWT.SINGLE);
		reqProfEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		reqProfEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projTecEditDone();
			}
		});
		reqProfEdit.setFont(font);
		
		new Label(groupBox_8, SWT.NONE);
		
		label_2 = new Label(groupBox_8, SWT.NONE);
		label_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label_2.setText("Tipo de proprietário");
		label_2.setFont(font);
		
		propTypeCombo = new Combo(groupBox_8, SWT.READ_ONLY);
		propTypeCombo.setFont(font);
		GridData gd_propTypeCombo = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_propTypeCombo.widthHint = 292;
		propTypeCombo.setLayoutData(gd_propTypeCombo);
		propTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				propTypeComboChanged();
			}
		});
		propTypeCombo.setFont(font);
		new Label(groupBox_8, SWT.NONE);
		
		isForeignCheck = new Button(groupBox_8, SWT.CHECK);
		isForeignCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		isForeignCheck.setText("Proprietário estrangeiro");
		isForeignCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				isForeignChecked();
			}
		});
		isForeignCheck.setFont(font);
		
		// Unlike the other groups on this tab, the expert group and its Nome and Número labels get
		// no setFont call here.
		expertGroup = new Group(tabProjectReq, SWT.NONE);
		expertGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		expertGroup.setText("Perito");
		expertGroup.setLayout(new GridLayout(6, false));
		
		dbExpertLbl = new Label(expertGroup, SWT.NONE);
		dbExpertLbl.setToolTipText("Obter perito a partir da base de dados");
		dbExpertLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				dbExpertLblClicked();
			}
		});
		dbExpertLbl.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/forward.png"));
		
		lblNome = new Label(expertGroup, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNome.setText("Nome");
		
		expertNameEdit = new Text(expertGroup, SWT.BORDER);
		expertNameEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				expertDataEdited();
			}
		});
		expertNameEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		dbSaveExpertLbl = new Label(expertGroup, SWT.NONE);
		dbSaveExpertLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				dbSaveExpertLblClicked();
			}
		});
		dbSaveExpertLbl.setToolTipText("Gravar os dados do perito na base de dados");
		dbSaveExpertLbl.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/database.png"));
		
		
		lblNmero = new Label(expertGroup, SWT.NONE);
		lblNmero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNmero.setText("Número");
		
		expertNumberEdit = new Text(expertGroup, SWT.BORDER);
		expertNumberEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				expertDataEdited();
			}
		});
		expertNumberEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		groupBox_10 = new Group(tabProjectReq, SWT.NONE);
		groupBox_10.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		groupBox_10.setText("Projetista");
		groupBox_10.setFont(font);
		groupBox_10.setLayout(new GridLayout(8, false));
		
		dbDesignerLbl = new Label(groupBox_10, SWT.NONE);
		dbDesignerLbl.setToolTipText("Obter técnico a partir da base de dados");
		dbDesignerLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				dbDesignerLblClicked();
			}
		});
		dbDesignerLbl.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/forward.png"));
		
		label_92 = new Label(groupBox_10, SWT.NONE);
		label_92.setFont(font);
		label_92.setText("Nome");
		
		projNameEdit = new Text(groupBox_10, SWT.BORDER | SWT.SINGLE);
		projNameEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		projNameEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projTecEditDone();
			}
		});
		projNameEdit.setFont(font);
		
		dbSaveDesignerLbl = new Label(groupBox_10, SWT.NONE);
		dbSaveDesignerLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				dbSaveDesignerLblClicked();
			}
		});
		dbSaveDesignerLbl.setToolTipText("Gravar os dados do técnico na base de dados");
		dbSaveDesignerLbl.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/database.png"));
		
		
		label_93 = new Label(groupBox_10, SWT.NONE);
		label_93.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		label_93.setFont(font);
		label_93.setText("Associação profissional");
		
		projProfAssCombo = new Combo(groupBox_10, SWT.BORDER | SWT.READ_ONLY);
		projProfAssCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The three professional-association combos (designer, supervisor, site director) all
		// share projTecComboChanged.
		projProfAssCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				projTecComboChanged();
			}
		});
		projProfAssCombo.setFont(font);
		
		label_94 = new Label(groupBox_10, SWT.NONE);
		label_94.setFont(font);
		label_94.setText("Nº de inscrição");
		
		projInscNEdit = new Text(groupBox_10, SWT.BORDER | SWT.SINGLE);
		projInscNEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		projInscNEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projTecEditDone();
			}
		});
		projInscNEdit.setFont(font);
		new Label(groupBox_10, SWT.NONE);
		
		label_95 = new Label(groupBox_10, SWT.NONE);
		label_95.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		label_95.setFont(font);
		label_95.setText("Empresa ao serviço da qual interveio no projecto");
		
		projEntEdit = new Text(groupBox_10, SWT.BORDER | SWT.SINGLE);
		projEntEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		projEntEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projTecEditDone();
			}
		});
		projEntEdit.setFont(font);
		
		new Label(groupBox_10, SWT.NONE);
		
		grpDirectorDeFiscalizao = new Group(tabProjectReq, SWT.NONE);
		grpDirectorDeFiscalizao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		grpDirectorDeFiscalizao.setText("Diretor de fiscalização da obra");
		grpDirectorDeFiscalizao.setFont(font);
		grpDirectorDeFiscalizao.setLayout(new GridLayout(8, false));
		
		dbFiscalLbl = new Label(grpDirectorDeFiscalizao, SWT.NONE);
		dbFiscalLbl.setToolTipText("Obter técnico a partir da base de dados");
		dbFiscalLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				dbFiscalLblClicked();
			}
		});
		dbFiscalLbl.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/forward.png"));
		
		label_5 = new Label(grpDirectorDeFiscalizao, SWT.NONE);
		label_5.setText("Nome");
		label_5.setFont(font);
		
		supervisorName = new Text(grpDirectorDeFiscalizao, SWT.BORDER);
		supervisorName.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				projTecEditDone();
			}
		});

		supervisorName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		supervisorName.setFont(font);
		
		dbSaveFiscalLbl = new Label(grpDirectorDeFiscalizao, SWT.NONE);
		dbSaveFiscalLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				dbSaveFiscalLblClicked();
			}
		});
		dbSaveFiscalLbl.setToolTipText("Gravar os dados do técnico na base de dados");
		dbSaveFiscalLbl.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/database.png"));
		
		new Label(grpDirectorDeFiscalizao, SWT.NONE);
		
		label_6 = new Label(grpDirectorDeFiscalizao, SWT.NONE);
		label_6.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label_6.setText("Associação profissional");
		label_6.setFont(font);
		
		supervisorAssCombo = new Combo(grpDirectorDeFiscalizao, SWT.READ_ONLY);
		supervisorAssCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				projTecComboChanged();
			}
		});
		supervisorAssCombo.setFont(font);
		supervisorAssCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		label_10 = new Label(grpDirectorDeFiscalizao, SWT.NONE);
		label_10.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_10.setText("Nº de inscrição");
		label_10.setFont(font);
		
		supervisorInsEdit = new Text(grpDirectorDeFiscalizao, SWT.BORDER);
		supervisorInsEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				projTecEditDone();
			}
		});
		supervisorInsEdit.setFont(font);
		supervisorInsEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(grpDirectorDeFiscalizao, SWT.NONE);
		new Label(grpDirectorDeFiscalizao, SWT.NONE);
		
		label_11 = new Label(grpDirectorDeFiscalizao, SWT.NONE);
		label_11.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		label_11.setText("Empresa ao serviço da qual interveio na obra");
		label_11.setFont(font);
		
		supervisorCompany = new Text(grpDirectorDeFiscalizao, SWT.BORDER);
		supervisorCompany.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				projTecEditDone();
			}
		});
		supervisorCompany.setFont(font);
		supervisorCompany.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		new Label(grpDirectorDeFiscalizao, SWT.NONE);
		
		groupBox_9 = new Group(tabProjectReq, SWT.NONE);
		groupBox_9.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		groupBox_9.setText("Diretor técnico da obra");
		groupBox_9.setFont(font);
		GridLayout gl_groupBox_9 = new GridLayout(8, false);
		groupBox_9.setLayout(gl_groupBox_9);
		
		dbRespLbl = new Label(groupBox_9, SWT.NONE);
		dbRespLbl.setToolTipText("Obter técnico a partir da base de dados");
		dbRespLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				dbRespLblClicked();
			}
		});
		dbRespLbl.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/forward.png"));
		
		label_88 = new Label(groupBox_9, SWT.NONE);
		label_88.setFont(font);
		label_88.setText("Nome");
		
		respConstName = new Text(groupBox_9, SWT.BORDER | SWT.SINGLE);
		respConstName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		respConstName.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projTecEditDone();
			}
		});
		respConstName.setFont(font);
		
		dbSaveRespLbl = new Label(groupBox_9, SWT.NONE);
		dbSaveRespLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				dbSaveRespLblClicked();
			}
		});
		dbSaveRespLbl.setToolTipText("Gravar os dados do técnico na base de dados");
		dbSaveRespLbl.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/database.png"));
		
		
		new Label(groupBox_9, SWT.NONE);
		
		label_89 = new Label(groupBox_9, SWT.NONE);
		label_89.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label_89.setFont(font);
		label_89.setText("Associação profissional");
		
		constProfAssCombo = new Combo(groupBox_9, SWT.BORDER | SWT.READ_ONLY);
		constProfAssCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		constProfAssCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				projTecComboChanged();
			}
		});
		constProfAssCombo.setFont(font);
		
		label_90 = new Label(groupBox_9, SWT.NONE);
		label_90.setFont(font);
		label_90.setText("Nº de inscrição");
		
		respConsInsEdit = new Text(groupBox_9, SWT.BORDER | SWT.SINGLE);
		respConsInsEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		respConsInsEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projTecEditDone();
			}
		});
		respConsInsEdit.setFont(font);
		new Label(groupBox_9, SWT.NONE);
		new Label(groupBox_9, SWT.NONE);
		
		label_91 = new Label(groupBox_9, SWT.NONE);
		label_91.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		label_91.setFont(font);
		label_91.setText("Empresa ao serviço da qual interveio na obra");
		
		constEnterEdit = new Text(groupBox_9, SWT.BORDER | SWT.SINGLE);
		constEnterEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		constEnterEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
					projTecEditDone();
			}
		});
		constEnterEdit.setFont(font);
		
		new Label(groupBox_9, SWT.NONE);
		
		tFracData = new TabItem(tabWidget, SWT.NONE);
		tFracData.setText("Fração - Dados");
		
		// Grid of 10 columns. Spans on this tab must add up to 10 per row.
		tabFractionData = new Composite(tabWidget, SWT.BORDER);
		tFracData.setControl(tabFractionData);
		tabFractionData.setFont(font);
		tabFractionData.setLayout(new GridLayout(10, false));

		lblFrao = new Label(tabFractionData, SWT.NONE);
		lblFrao.setFont(font);
		lblFrao.setText("Fração");

		fractionCombo = new Combo(tabFractionData, SWT.BORDER | SWT.READ_ONLY);
		fractionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fractionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fractionComboChange();
			}
		});
		fractionCombo.setFont(font);
		
		fracNameBtn = new Button(tabFractionData, SWT.PUSH);
		fracNameBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		fracNameBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fracNameBtnClick();
			}
		});
		fracNameBtn.setFont(font);
		fracNameBtn.setText("Nome");
		
		hasGasCheck = new Button(tabFractionData, SWT.CHECK);
		hasGasCheck.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		hasGasCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				hasGasChecked();
			}
		});
		hasGasCheck.setText("Possui rede de gás");
		hasGasCheck.setFont(font);
		
		gasTypeCombo = new Combo(tabFractionData, SWT.READ_ONLY);
		gasTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		gasTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				gasTypeComboChanged();
			}
		});
		gasTypeCombo.setFont(font);
		
		lblTipoDeFraco = new Label(tabFractionData, SWT.NONE);
		lblTipoDeFraco.setForeground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND));
		lblTipoDeFraco.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblTipoDeFraco.setText("Tipo de fração");
		lblTipoDeFraco.setFont(font);
		
		fractionTypeCombo = new Combo(tabFractionData, SWT.READ_ONLY);
		fractionTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				fractionTypeComboChanged();
			}
		});
		fractionTypeCombo.setFont(font);
		fractionTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Selecting index 0 on a combo that has no items yet has no effect in SWT. A selection
		// appears only after items are added and a selection is made again.
		fractionTypeCombo.select(0);
		
		lblEdfType = new Label(tabFractionData, SWT.NONE);
		lblEdfType.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEdfType.setFont(font);
		lblEdfType.setText("Tipo de edificação");
		
		fractionUsageType = new Combo(tabFractionData, SWT.READ_ONLY);
		fractionUsageType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				fractionUsageTypeChanged();
			}
		});
		fractionUsageType.setFont(font);
		fractionUsageType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		fractionUsageType.select(0);
		
		lblNewLabel_3 = new Label(tabFractionData, SWT.NONE);
		lblNewLabel_3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblNewLabel_3.setText("Descrição da utilização");
		lblNewLabel_3.setFont(font);
		
		// Created READ_ONLY, then setEditable(true) two lines below. The editable call wins, so
		// the user can type here. The commercial designation field below does the same.
		utilTypeEdit = new Text(tabFractionData, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		utilTypeEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				utilTypeEdited();
			}
		});
		utilTypeEdit.setEditable(true);
		
		utilTypeEdit.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				
			}
		});
		utilTypeEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		utilTypeEdit.setFont(font);
		
		commercialDesignationLbl = new Label(tabFractionData, SWT.NONE);
		commercialDesignationLbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		commercialDesignationLbl.setText("Designação comercial da fração");
		commercialDesignationLbl.setFont(font);
		
		commercialDesignationEdit = new Text(tabFractionData, SWT.BORDER | SWT.READ_ONLY);
		commercialDesignationEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				commercialDesignationChanged();
			}
		});
		commercialDesignationEdit.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				
			}
		});
		commercialDesignationEdit.setFont(font);
		commercialDesignationEdit.setEditable(true);
		commercialDesignationEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		
		lblFractioSituation = new Label(tabFractionData, SWT.NONE);
		lblFractioSituation.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblFractioSituation.setText("Situação da fração face a outras");
		lblFractioSituation.setFont(font);
		
		fractionSituationCombo = new Combo(tabFractionData, SWT.READ_ONLY);
		fractionSituationCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		fractionSituationCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fractionSituationComboChanged();
			}
		});
		fractionSituationCombo.setFont(font);
		
		label_7 = new Label(tabFractionData, SWT.NONE);
		label_7.setFont(font);
		label_7.setText("Inércia");
		
		new Label(tabFractionData, SWT.NONE);
		
		inertiaLabel = new Label(tabFractionData, SWT.NONE);
		inertiaLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		inertiaLabel.setFont(fontBold);
		// "--" is the placeholder shown until a value is written into the label. The result and
		// geometry labels below use it too.
		inertiaLabel.setText("--");
		
		calculateInertBtn = new Button(tabFractionData, SWT.PUSH);
		calculateInertBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		calculateInertBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				inertiaCalcBtnClicked();
			}
		});
		calculateInertBtn.setFont(font);
		calculateInertBtn.setText("Calcular inércia");
		
		// Spans 5 columns and 5 rows on the right of the tab. The inertia, police number, facade
		// and location rows fill the other 5 columns beside it.
		grpDefiniesGeomtricas = new Group(tabFractionData, SWT.SHADOW_ETCHED_OUT);
		grpDefiniesGeomtricas.setLayout(new GridLayout(3, false));
		grpDefiniesGeomtricas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 5));
		grpDefiniesGeomtricas.setText("Definições geométricas");
		grpDefiniesGeomtricas.setFont(font);
		
		lblPiso = new Label(grpDefiniesGeomtricas, SWT.NONE);
		lblPiso.setText("Piso");
		lblPiso.setFont(font);
		
		lblFloor = new Label(grpDefiniesGeomtricas, SWT.NONE);
		lblFloor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblFloor.setText("--");
		lblFloor.setFont(fontBold);
		
		defineAreaBtn = new Button(grpDefiniesGeomtricas, SWT.PUSH);
		GridData gd_defineAreaBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_defineAreaBtn.widthHint = 80;
		defineAreaBtn.setLayoutData(gd_defineAreaBtn);
		defineAreaBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				defineAreaBtnClicked();
			}
		});
		defineAreaBtn.setFont(font);
		defineAreaBtn.setText("Definir");
		
		lblTipologia = new Label(grpDefiniesGeomtricas, SWT.NONE);
		lblTipologia.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblTipologia.setText("Tipologia");
		lblTipologia.setFont(font);
		
		lblNRooms = new Label(grpDefiniesGeomtricas, SWT.NONE);
		lblNRooms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblNRooms.setText("--");
		lblNRooms.setFont(fontBold);
		
		lblAlturaAoSolo = new Label(grpDefiniesGeomtricas, SWT.NONE);
		lblAlturaAoSolo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblAlturaAoSolo.setText("Altura ao solo");
		lblAlturaAoSolo.setFont(font);
		
		lblHeightToFloor = new Label(grpDefiniesGeomtricas, SWT.NONE);
		lblHeightToFloor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblHeightToFloor.setText("--");
		lblHeightToFloor.setFont(fontBold);
		
		label_4 = new Label(grpDefiniesGeomtricas, SWT.NONE);
		label_4.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label_4.setFont(font);
		label_4.setText("Área");
		
		lblArea = new Label(grpDefiniesGeomtricas, SWT.NONE);
		lblArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblArea.setFont(fontBold);
		lblArea.setText("--");
		
		lblPDireitoMdio = new Label(grpDefiniesGeomtricas, SWT.NONE);
		lblPDireitoMdio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblPDireitoMdio.setFont(font);
		lblPDireitoMdio.setText("Pé direito");
		
		lblCeiling = new Label(grpDefiniesGeomtricas, SWT.NONE);
		lblCeiling.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblCeiling.setFont(fontBold);
		lblCeiling.setText("--");
		
		Label volume = new Label(grpDefiniesGeomtricas, SWT.NONE);
		volume.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		volume.setText("Volume");
		volume.setFont(font);
		
		lblVolume = new Label(grpDefiniesGeomtricas, SWT.NONE);
		lblVolume.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblVolume.setText("--");
		lblVolume.setFont(fontBold);
		
		label_15 = new Label(tabFractionData, SWT.NONE);
		label_15.setFont(font);
		label_15.setText("Nº policia");
		
		new Label(tabFractionData, SWT.NONE);
		
		policeNumberEdit = new Text(tabFractionData, SWT.BORDER | SWT.SINGLE);
		GridData gd_policeNumberEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_policeNumberEdit.widthHint = 40;
		policeNumberEdit.setLayoutData(gd_policeNumberEdit);
		policeNumberEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// The police-number field and the door-number field share doorNumberEditDone, so
				// both commit through the same path.
				doorNumberEditDone();
			}
		});
		policeNumberEdit.setFont(font);
		
		lblAlojamento = new Label(tabFractionData, SWT.NONE);
		lblAlojamento.setFont(font);
		lblAlojamento.setText("Alojamento");
		
		doorNumberEdit = new Text(tabFractionData, SWT.BORDER | SWT.SINGLE);
		GridData gd_doorNumberEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_doorNumberEdit.widthHint = 40;
		doorNumberEdit.setLayoutData(gd_doorNumberEdit);
		doorNumberEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				doorNumberEditDone();
			}
		});
		doorNumberEdit.setFont(font);
		
		label_8 = new Label(tabFractionData, SWT.NONE);
		label_8.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		label_8.setFont(font);
		label_8.setText("Fachada Principal");
		
		fractOrientCombo = new Combo(tabFractionData, SWT.BORDER | SWT.READ_ONLY);
		fractOrientCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		fractOrientCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fractOrientComboChange();
			}
		});
		fractOrientCombo.setFont(font);
		
		groupBox = new Group(tabFractionData, SWT.SHADOW_ETCHED_OUT);
		// Coordinates are decimal degrees, numeric only. West longitudes are negative, for example
		// -8.611000.
		groupBox.setToolTipText("O formato das coordenadas deve ser apenas numérico em graus decimais\ndo tipo XX.XXXXXX. Coordenadas Oeste devem possuir valor negativo do\ntipo -X.XXXXXX");
		groupBox.setLayout(new GridLayout(2, false));
		groupBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 2));
		groupBox.setText("Localização");
		groupBox.setFont(font);
		
		label_101 = new Label(groupBox, SWT.NONE);
		label_101.setFont(font);
		label_101.setText("Latitude");
		
		latEdit = new Text(groupBox, SWT.BORDER | SWT.SINGLE);
		latEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		latEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// Latitude and longitude each have their own handler, called on focus loss.
				fractionLatitudChanged();
			}
		});
		latEdit.setFont(font);
		
		label_100 = new Label(groupBox, SWT.NONE);
		label_100.setFont(font);
		label_100.setText("Longitude");
		
		longEdit = new Text(groupBox, SWT.BORDER | SWT.SINGLE);
		longEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		longEdit.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				fractionLogitudeChanged();
			}
		});
		longEdit.setFont(font);
		
		new Label(groupBox, SWT.NONE);
		
		importKmzBtn = new Button(groupBox, SWT.PUSH);
		GridData gd_importKmzBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_importKmzBtn.widthHint = 80;
		importKmzBtn.setLayoutData(gd_importKmzBtn);
		importKmzBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				importKmzBtnClicked();
			}
		});
		importKmzBtn.setFont(font);
		importKmzBtn.setText("KMZ/L");
		
		// The three radio buttons share this parent, so SWT makes them mutually exclusive. All
		// three call page2CheckChanged, which must read which one is now selected.
		page2Panel = new Composite(tabFractionData, SWT.NONE);
		page2Panel.setToolTipText("A Ficha 2 é requeridas pelos serviços municipais para emissão do alvará de utilização.\nPara não preencher ou exportar a Ficha 2 escolha a opção \"Não aplicável\"");
		GridLayout gl_page2Panel = new GridLayout(4, false);
		gl_page2Panel.marginWidth = 0;
		gl_page2Panel.marginHeight = 0;
		page2Panel.setLayout(gl_page2Panel);
		page2Panel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 10, 1));
		
		lblNewLabel_6 = new Label(page2Panel, SWT.NONE);
		lblNewLabel_6.setToolTipText("A Ficha 2 é requeridas pelos serviços municipais para emissão do alvará de utilização.\nPara não preencher ou exportar a Ficha 2 escolha a opção \"Não aplicável\"");
		lblNewLabel_6.setText("Ficha 2 - Construção conforme projeto :");
		lblNewLabel_6.setFont(font);

		page2YesCheck = new Button(page2Panel, SWT.RADIO);
		page2YesCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				page2CheckChanged();
			}
		});
		page2YesCheck.setToolTipText("A Ficha 2 é requeridas pelos serviços municipais para emissão do alvará de utilização.\nPara não preencher ou exportar a Ficha 2 escolha a opção \"Não aplicável\"");
		page2YesCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		page2YesCheck.setText("Sim");
		page2YesCheck.setFont(font);
		
		page2ChangesCheck = new Button(page2Panel, SWT.RADIO);
		page2ChangesCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				page2CheckChanged();
			}
		});
		page2ChangesCheck.setToolTipText("A Ficha 2 é requeridas pelos serviços municipais para emissão do alvará de utilização.\nPara não preencher ou exportar a Ficha 2 escolha a opção \"Não aplicável\"");
		page2ChangesCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		page2ChangesCheck.setText("Sim mas com alterações em obra");
		page2ChangesCheck.setFont(font);

		page2NotApplyCheck = new Button(page2Panel, SWT.RADIO);
		page2NotApplyCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				page2CheckChanged();
			}
		});
		page2NotApplyCheck.setToolTipText("A Ficha 2 é requeridas pelos serviços municipais para emissão do alvará de utilização.\nPara não preencher ou exportar a Ficha 2 escolha a opção \"Não aplicável\"");
		page2NotApplyCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		page2NotApplyCheck.setText("Não aplicável");
		page2NotApplyCheck.setFont(font);

		lblTextosDaFrao = new Label(tabFractionData, SWT.NONE);
		lblTextosDaFrao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblTextosDaFrao.setFont(font);
		lblTextosDaFrao.setText("Textos da Fração");
		
		descriptionCombo = new Combo(tabFractionData, SWT.BORDER | SWT.READ_ONLY);
		descriptionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		descriptionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				descriptionComboChanged();
			}
		});
		descriptionCombo.setFont(font);
		
		editDescriptionBtn = new Button(tabFractionData, SWT.PUSH);
		GridData gd_editDescriptionBtn = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gd_editDescriptionBtn.widthHint = 80;
		editDescriptionBtn.setLayoutData(gd_editDescriptionBtn);
		editDescriptionBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editDescriptionBtnClick();
			}
		});
		editDescriptionBtn.setFont(font);
		editDescriptionBtn.setText("Editar");
		
		descriptionMemo = new Text(tabFractionData, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		descriptionMemo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
		descriptionMemo.setFont(font);

		tbtmNewItem = new TabItem(tabWidget, SWT.NONE);
		tbtmNewItem.setText("Fração - Componentes");
		
		composite_5 = new Composite(tabWidget, SWT.NONE);
		tbtmNewItem.setControl(composite_5);
		composite_5.setLayout(new GridLayout(1, false));

		composite = new Composite(composite_5, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		composite.setSize(226, 16);
		GridLayout gl_composite = new GridLayout(11, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		
		usageProfilesBtn = new Label(composite, SWT.NONE);
		usageProfilesBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				usageProfilesMIA();
			}
		});
		usageProfilesBtn.setToolTipText("Perfis de utilização");
		usageProfilesBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/perfil.png"));
		
		fracSpacesBtn = new Label(composite, SWT.NONE);
		fracSpacesBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				// The spaces icon opens the same action as the "Definir" area button.
				defineAreaBtnClicked();
			}
		});
		fracSpacesBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/spaces.png"));
		fracSpacesBtn.setToolTipText("Espaços da fracção");
		
		nhSpacesBtn = new Label(composite, SWT.NONE);
		nhSpacesBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				addNewNotHeatedPlace();
			}
		});
		nhSpacesBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/enu.png"));
		nhSpacesBtn.setToolTipText("Espaços não úteis");
		
		windowBtn = new Label(composite, SWT.NONE);
		windowBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				addNewWindow();
			}
		});
		windowBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/window.png"));
		windowBtn.setToolTipText("Vãos envidraçados");
		
		surrBtn = new Label(composite, SWT.NONE);
		surrBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				projFracAddEnvelopeMIA();
			}
		});
		surrBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/surr.png"));
		surrBtn.setToolTipText("Vãos opacos");
		
		inertiaIconBtn = new Label(composite, SWT.NONE);
		inertiaIconBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				inertiaCalcBtnClicked();
			}
		});
		inertiaIconBtn.setToolTipText("Cálculo e definição da inércia térmica");
		inertiaIconBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/inertia.png"));
		
		ltbBtn = new Label(composite, SWT.NONE);
		ltbBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				projFracAddLTBMIA();
			}
		});
		ltbBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/ptl.png"));
		ltbBtn.setToolTipText("Pontes térmicas lineares");
		
		tecSystemsBtn = new Label(composite, SWT.NONE);
		tecSystemsBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				equipmentsMIA();
			}
		});
		tecSystemsBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/hvac.png"));
		tecSystemsBtn.setToolTipText("Sistemas técnicos e equipamentos");
		
		ventilationBtn = new Label(composite, SWT.NONE);
		ventilationBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				ventBtnClick();
			}
		});
		ventilationBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/vent.png"));
		ventilationBtn.setToolTipText("Ventilação");
		
		improvBtn = new Label(composite, SWT.NONE);
		improvBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				projFracImprovementMeasuresMIA();
			}
		});
		improvBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/bulb_16.png"));
		improvBtn.setToolTipText("Medidas de melhoria");
		
		reportBtn = new Label(composite, SWT.NONE);
		reportBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				expertReport();
			}
		});
		reportBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/report.png"));
		reportBtn.setToolTipText("Relatório de peritagem");
				
		// Component tree. Its first-level items are created in a fixed order just below. Only the
		// ventilation item is kept in a field (ventItem). The others are reachable only through
		// the tree.
		compPanel = new Tree(composite_5, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		compPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// A double-click anywhere in the tree goes to itemDoubleClick, which must work out which
		// item was hit.
		compPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				itemDoubleClick();
			}
		});
		compPanel.setFont(font);
		
		TreeItem ti = new TreeItem(compPanel, SWT.BORDER);
		ti.setText("Espaços Não Úteis");
		
		ti = new TreeItem(compPanel, SWT.BORDER);
		ti.setText("Vãos Envidraçados");
		
		ti = new TreeItem(compPanel, SWT.BORDER);
		ti.setText("Envolventes Exteriores");
		
		ti = new TreeItem(compPanel, SWT.BORDER);
		ti.setText("Envolventes Interiores");
		
		ti = new TreeItem(compPanel, SWT.BORDER);
		ti.setText("Pontes Térmicas Lineares");
		
		// Kept in a field so the ventilation node can be found directly later, without walking the
		// tree.
		ventItem = new TreeItem(compPanel, SWT.BORDER);
		ventItem.setText("Ventilação");
		
		ti = new TreeItem(compPanel, SWT.BORDER);
		ti.setText("Medidas de melhoria");

		// Context menu for the component tree. It takes effect only once setMenu is called at the
		// end of this block.
		Menu popupMenu = new Menu(compPanel);
		
		MenuItem nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Adicionar ENU");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addNewNotHeatedPlace();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Adicionar Vão Envidraçado");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addNewWindow();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Adicionar Envolvente");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				projFracAddEnvelopeMIA();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Adicionar PTL");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				projFracAddLTBMIA();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Substituir Solução de Envolventes");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				replaceSolutionInSurroundings();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Substituir Solução de Vãos Envidraçados");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				replaceSolutionInWindows();
			}
		});

		new MenuItem(popupMenu, SWT.SEPARATOR);
		
		new MenuItem(popupMenu, SWT.SEPARATOR);

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Ventilação");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ventBtnClick();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Medidas de Melhoria");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				projFracImprovementMeasuresMIA();
			}
		});

		new MenuItem(popupMenu, SWT.SEPARATOR);

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Editar Componente");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editComponent();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Copiar Componente");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				copyBtnClicked();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Remover Componente");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// false removes the component from the current fraction only. The next item passes
				// true to remove it from all fractions.
				removeComponent(false);
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Remover Componente de todas as frações");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removeComponent(true);
			}
		});

		new MenuItem(popupMenu, SWT.SEPARATOR);

		// Cascade item. Its submenu must be a Menu with the popup as parent and is attached with
		// setMenu.
		MenuItem newItem = new MenuItem(popupMenu, SWT.CASCADE);
		newItem.setText("Descrições de base");

		Menu descMenu = new Menu(popupMenu);
		newItem.setMenu(descMenu);

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Janelas");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editBaseWindowDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Soluções de Janelas");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editBaseWindowSolutionDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Envolventes");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editBaseSurroundingDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Soluções de Envolventes");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editBaseSurroundingSolutionDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Materiais de Envolventes");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editBaseSurroundingMaterialDescriptions();
			}
		});
		
		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Dispositivos de sombreamento");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editBaseShadingDescriptions();
			}
		});

		new MenuItem(popupMenu, SWT.SEPARATOR);

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Preferencias");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				programPreferences();
			}
		});

		new MenuItem(popupMenu, SWT.SEPARATOR);
		
		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Relatório de peritagem");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				expertReport();
			}
		});
		
		new MenuItem(popupMenu, SWT.SEPARATOR);
		
		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Exportar cadernos");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				calculationsExportProject();
			}
		});

		compPanel.setMenu(popupMenu);

		tFracAdene = new TabItem(tabWidget, SWT.NONE);
		tFracAdene.setText("Fração - Adene");
		
		tabFractionAdene = new Composite(tabWidget, SWT.NONE);
		tFracAdene.setControl(tabFractionAdene);
		tabFractionAdene.setFont(font);
		// Grid of 6 columns. The check boxes span all 6 so each sits on its own row.
		tabFractionAdene.setLayout(new GridLayout(6, false));
		
		Label lblNewLabel = new Label(tabFractionAdene, SWT.NONE);
		lblNewLabel.setFont(font);
		lblNewLabel.setText("Enquadramento");
		
		certEnquadCombo = new Combo(tabFractionAdene, SWT.READ_ONLY);
		certEnquadCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		certEnquadCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				certMotiveContextChanged();
			}
		});
		certEnquadCombo.setFont(font);
		
		lblMotivoDaEmisso = new Label(tabFractionAdene, SWT.NONE);
		lblMotivoDaEmisso.setFont(font);
		lblMotivoDaEmisso.setText("Motivo da emissão");
		
		motiveCombo = new Combo(tabFractionAdene, SWT.READ_ONLY);
		motiveCombo.setFont(font);
		motiveCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				motiveComboChanged();
			}
		});
		motiveCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		
		wasAcompCheck = new Button(tabFractionAdene, SWT.CHECK);
		wasAcompCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		wasAcompCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				wasAcompChecked();
			}
		});
		wasAcompCheck.setText("O perito foi acompanhado na visita para efeitos de verificação de qualidade");
		wasAcompCheck.setFont(font);
		
		publicEntityOccupationCheck = new Button(tabFractionAdene, SWT.CHECK);
		publicEntityOccupationCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				publicEntityOccupationChecked();
			}
		});
		publicEntityOccupationCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		publicEntityOccupationCheck.setText("Edifício ocupado por uma entidade pública");
		publicEntityOccupationCheck.setFont(font);
		
		btnSocialHouse = new Button(tabFractionAdene, SWT.CHECK);
		btnSocialHouse.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		btnSocialHouse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnSocialHouseChecked();
			}
		});
		btnSocialHouse.setText("O edifício é habitação social");
		btnSocialHouse.setFont(font);
		
		composite_7 = new Composite(tabFractionAdene, SWT.NONE);
		composite_7.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		GridLayout gl_composite_7 = new GridLayout(2, false);
		gl_composite_7.horizontalSpacing = 30;
		composite_7.setLayout(gl_composite_7);
		
		lblExistePontoDe = new Label(composite_7, SWT.NONE);
		lblExistePontoDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblExistePontoDe.setText("Existe ponto de carregamento de veículos eléctricos?");
		lblExistePontoDe.setFont(font);
		
		electricCarChargerCombo = new Combo(composite_7, SWT.READ_ONLY);
		electricCarChargerCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				electricCarChargerComboChanged();
			}
		});
		electricCarChargerCombo.setFont(font);
		electricCarChargerCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		allBuildingCertPanel = new Composite(tabFractionAdene, SWT.NONE);
		GridLayout gl_allBuildingCertPanel = new GridLayout(3, false);
		gl_allBuildingCertPanel.horizontalSpacing = 30;
		gl_allBuildingCertPanel.marginHeight = 0;
		gl_allBuildingCertPanel.marginWidth = 0;
		allBuildingCertPanel.setLayout(gl_allBuildingCertPanel);
		allBuildingCertPanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 6, 1));
		
		lblNewLabel_7 = new Label(allBuildingCertPanel, SWT.NONE);
		lblNewLabel_7.setText("Este processo pretende certificar a totalidade do edifício?");
		lblNewLabel_7.setFont(font);
		
		// The yes/no radios share allBuildingCertPanel, so exactly one of them can be selected.
		// Both report through certificateAllBuildingCheckChanged.
		certAllBuildingYesRadio = new Button(allBuildingCertPanel, SWT.RADIO);
		certAllBuildingYesRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				certificateAllBuildingCheckChanged();
			}
		});
		certAllBuildingYesRadio.setText("Sim");
		certAllBuildingYesRadio.setFont(font);
		
		certAllBuildingNoRadio = new Button(allBuildingCertPanel, SWT.RADIO);
		certAllBuildingNoRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				certificateAllBuildingCheckChanged();
			}
		});
		certAllBuildingNoRadio.setText("Não");
		certAllBuildingNoRadio.setFont(font);
		
		lblNewLabel_8 = new Label(allBuildingCertPanel, SWT.NONE);
		lblNewLabel_8.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_8.setText("Situação do edifício");
		lblNewLabel_8.setFont(font);
		
		buildingSituationCombo = new Combo(allBuildingCertPanel, SWT.READ_ONLY);
		buildingSituationCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				buildingSituationComboChanged();
			}
		});
		GridData gd_buildingSituationCombo = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_buildingSituationCombo.widthHint = 250;
		buildingSituationCombo.setLayoutData(gd_buildingSituationCombo);
		buildingSituationCombo.setFont(font);
		
		lblDeclaraoDeVisita = new Label(tabFractionAdene, SWT.NONE);
		lblDeclaraoDeVisita.setText("Declaração de visita");
		lblDeclaraoDeVisita.setFont(font);
		
		composite_6 = new Composite(tabFractionAdene, SWT.NONE);
		composite_6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		composite_6.setLayout(new GridLayout(6, false));
		
		// Not editable. The file is chosen with the open icon beside it and cleared with the
		// delete icon. The other document fields below follow the same pattern.
		visitDecEdit = new Text(composite_6, SWT.BORDER);
		visitDecEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		visitDecEdit.setEditable(false);
		visitDecEdit.setFont(font);
		
		visitDecBtn = new Label(composite_6, SWT.NONE);
		visitDecBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				visitDecBtnClicked();
			}
		});
		visitDecBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/open_16.png"));
		visitDecBtn.setFont(font);
		visitDecBtn.setAlignment(SWT.CENTER);
		
		visitDecDelBtn = new Label(composite_6, SWT.NONE);
		visitDecDelBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				visitDecDelBtnClicked();
			}
		});
		visitDecDelBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/delete_16.png"));
		visitDecDelBtn.setFont(font);
		visitDecDelBtn.setAlignment(SWT.CENTER);
		
		lblNewLabel_11 = new Label(composite_6, SWT.NONE);
		lblNewLabel_11.setText("     ");
		
		lblNewLabel_10 = new Label(composite_6, SWT.NONE);
		lblNewLabel_10.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_10.setText("ID DPCE");
		
		idDpceText = new Text(composite_6, SWT.BORDER);
		idDpceText.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				idDpceTextChanged();
			}
		});
		idDpceText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		lblTermoDeResponsabilidade = new Label(tabFractionAdene, SWT.NONE);
		lblTermoDeResponsabilidade.setText("Termo de responsabilidade");
		lblTermoDeResponsabilidade.setFont(font);
		
		respTermEdit = new Text(tabFractionAdene, SWT.BORDER);
		respTermEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		respTermEdit.setEditable(false);
		respTermEdit.setFont(font);
		
		respTermBtn = new Label(tabFractionAdene, SWT.NONE);
		respTermBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				respTermBtnClicked();
			}
		});
		respTermBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/open_16.png"));
		
		respTermDelBtn = new Label(tabFractionAdene, SWT.NONE);
		respTermDelBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				respTermDelBtnClicked();
			}
		});
		respTermDelBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/delete_16.png"));
		
		grpDocumentos = new Group(tabFractionAdene, SWT.NONE);
		grpDocumentos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		// Eleven columns per document row: label (2), path (6), open, delete and lock icons (1
		// each).
		GridLayout gl_grpDocumentos = new GridLayout(11, false);
		gl_grpDocumentos.verticalSpacing = 2;
		gl_grpDocumentos.marginHeight = 1;
		grpDocumentos.setLayout(gl_grpDocumentos);
		grpDocumentos.setText("Documentos");
		
		lblRelatrioDoPerito = new Label(grpDocumentos, SWT.NONE);
		lblRelatrioDoPerito.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblRelatrioDoPerito.setText("Relatório do perito");
		lblRelatrioDoPerito.setFont(font);
		
		perRepEdit = new Text(grpDocumentos, SWT.BORDER);
		perRepEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		perRepEdit.setEditable(false);
		perRepEdit.setFont(font);
		
		perRepBtn = new Label(grpDocumentos, SWT.NONE);
		perRepBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				perRepBtnClicked();
			}
		});
		perRepBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/open_16.png"));
		perRepBtn.setFont(font);
		perRepBtn.setAlignment(SWT.CENTER);
		
		perRepDelBtn = new Label(grpDocumentos, SWT.NONE);
		GridData gd_perRepDelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_perRepDelBtn.widthHint = 16;
		perRepDelBtn.setLayoutData(gd_perRepDelBtn);
		perRepDelBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				perRepDelBtnClicked();
			}
		});
		perRepDelBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/delete_16.png"));
		perRepDelBtn.setFont(font);
		perRepDelBtn.setAlignment(SWT.CENTER);
		
		// Each document row has its own lock icon with its own handler. The "unlock" image is only
		// the initial state.
		lockRPBtn = new Label(grpDocumentos, SWT.NONE);
		lockRPBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				lockRPBtnClicked();
			}
		});
		lockRPBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/unlock-16.png"));
		
		lblFolhaDeClculo = new Label(grpDocumentos, SWT.NONE);
		lblFolhaDeClculo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblFolhaDeClculo.setText("Folha de cálculo");
		lblFolhaDeClculo.setFont(font);
		
		fcEdit = new Text(grpDocumentos, SWT.BORDER);
		fcEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		fcEdit.setEditable(false);
		fcEdit.setFont(font);
		
		fcBtn = new Label(grpDocumentos, SWT.NONE);
		fcBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				fcBtnClicked();
			}
		});
		fcBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/open_16.png"));
		fcBtn.setFont(font);
		fcBtn.setAlignment(SWT.CENTER);
		
		fcDelBtn = new Label(grpDocumentos, SWT.NONE);
		GridData gd_fcDelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_fcDelBtn.widthHint = 16;
		fcDelBtn.setLayoutData(gd_fcDelBtn);
		fcDelBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				fcDelBtnClicked();
			}
		});
		fcDelBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/delete_16.png"));
		fcDelBtn.setFont(font);
		fcDelBtn.setAlignment(SWT.CENTER);
		
		lockFCBtn = new Label(grpDocumentos, SWT.NONE);
		lockFCBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				lockFCBtnClicked();
			}
		});
		lockFCBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/unlock-16.png"));
		
		lblClculoDaVentilao = new Label(grpDocumentos, SWT.NONE);
		lblClculoDaVentilao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblClculoDaVentilao.setText("Cálculo da ventilação");
		lblClculoDaVentilao.setFont(font);
		
		ventCEdit = new Text(grpDocumentos, SWT.BORDER);
		ventCEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		ventCEdit.setEditable(false);
		ventCEdit.setFont(font);
		
		ventCBtn = new Label(grpDocumentos, SWT.NONE);
		ventCBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				ventCBtnClicked();
			}
		});
		ventCBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/open_16.png"));
		ventCBtn.setFont(font);
		ventCBtn.setAlignment(SWT.CENTER);
		
		ventCDelBtn = new Label(grpDocumentos, SWT.NONE);
		GridData gd_ventCDelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_ventCDelBtn.widthHint = 16;
		ventCDelBtn.setLayoutData(gd_ventCDelBtn);
		ventCDelBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				ventCDelBtnClicked();
			}
		});
		ventCDelBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/delete_16.png"));
		ventCDelBtn.setFont(font);
		ventCDelBtn.setAlignment(SWT.CENTER);
		
		lockVentBtn = new Label(grpDocumentos, SWT.NONE);
		lockVentBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				lockVentBtnClicked();
			}
		});
		lockVentBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/unlock-16.png"));
		
		lblLevantamento = new Label(grpDocumentos, SWT.NONE);
		lblLevantamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblLevantamento.setText("Levantamento");
		lblLevantamento.setFont(font);
		
		levEdit = new Text(grpDocumentos, SWT.BORDER);
		levEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		levEdit.setEditable(false);
		levEdit.setFont(font);
		
		levBtn = new Label(grpDocumentos, SWT.NONE);
		levBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				levBtnClicked();
			}
		});
		levBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/open_16.png"));
		levBtn.setFont(font);
		levBtn.setAlignment(SWT.CENTER);
		
		levDelBtn = new Label(grpDocumentos, SWT.NONE);
		GridData gd_levDelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_levDelBtn.widthHint = 16;
		levDelBtn.setLayoutData(gd_levDelBtn);
		levDelBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				levDelBtnClicked();
			}
		});
		levDelBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/delete_16.png"));
		levDelBtn.setFont(font);
		levDelBtn.setAlignment(SWT.CENTER);
		
		lockLevBtn = new Label(grpDocumentos, SWT.NONE);
		lockLevBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				lockLevBtnClicked();
			}
		});
		lockLevBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/unlock-16.png"));
		
		lblRelatrioSolterm = new Label(grpDocumentos, SWT.NONE);
		lblRelatrioSolterm.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblRelatrioSolterm.setText("Relatório Solar");
		lblRelatrioSolterm.setFont(font);
		
		soltEdit = new Text(grpDocumentos, SWT.BORDER);
		GridData gd_soltEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1);
		gd_soltEdit.widthHint = 250;
		soltEdit.setLayoutData(gd_soltEdit);
		soltEdit.setEditable(false);
		soltEdit.setFont(font);
		
		soltBtn = new Label(grpDocumentos, SWT.NONE);
		soltBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				soltBtnClicked();
			}
		});
		soltBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/open_16.png"));
		soltBtn.setFont(font);
		soltBtn.setAlignment(SWT.CENTER);
		
		soltDelBtn = new Label(grpDocumentos, SWT.NONE);
		GridData gd_soltDelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_soltDelBtn.widthHint = 16;
		soltDelBtn.setLayoutData(gd_soltDelBtn);
		soltDelBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				soltDelBtnClicked();
			}
		});
		soltDelBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/delete_16.png"));
		soltDelBtn.setFont(font);
		soltDelBtn.setAlignment(SWT.CENTER);
		
		lockSCEERBtn = new Label(grpDocumentos, SWT.NONE);
		lockSCEERBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				lockSCEERBtnClicked();
			}
		});
		lockSCEERBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/unlock-16.png"));
		
		lblNewLabel_1 = new Label(grpDocumentos, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		lblNewLabel_1.setText("Outros documentos e fotografias");
		lblNewLabel_1.setFont(font);
		
		// Three blank cells finish the row after the 8-column label, giving 8 + 3 = 11.
		new Label(grpDocumentos, SWT.NONE);
		new Label(grpDocumentos, SWT.NONE);
		new Label(grpDocumentos, SWT.NONE);
		
		// Spans 10 columns and 5 rows. The add, delete, edit and lock icons then take the 11th
		// column, one per row.
		docsTable = new Table(grpDocumentos, SWT.BORDER | SWT.FULL_SELECTION);
		docsTable.setToolTipText("Outros documentos e imagens a enviar para a Adene");
		GridData gd_docsTable = new GridData(SWT.FILL, SWT.FILL, true, true, 10, 5);
		gd_docsTable.heightHint = 80;
		docsTable.setLayoutData(gd_docsTable);
		docsTable.setHeaderVisible(true);
		docsTable.setLinesVisible(true);
		docsTable.setFont(font);
		
		// Column order is Tipo, Legenda, Ficheiro. Code that fills rows by column index depends on
		// this order.
		tblclmnTipo = new TableColumn(docsTable, SWT.NONE);
		tblclmnTipo.setWidth(100);
		tblclmnTipo.setText("Tipo");
		
		tblclmnFicheiro = new TableColumn(docsTable, SWT.NONE);
		tblclmnFicheiro.setWidth(100);
		tblclmnFicheiro.setText("Legenda");
		
		tblclmnFicheiro_1 = new TableColumn(docsTable, SWT.NONE);
		tblclmnFicheiro_1.setWidth(314);
		tblclmnFicheiro_1.setText("Ficheiro");
		
		docsAddBtn = new Label(grpDocumentos, SWT.NONE);
		docsAddBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				docsAddBtnClicked();
			}
		});
		docsAddBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/112_16.png"));
		docsAddBtn.setFont(font);
		docsAddBtn.setAlignment(SWT.CENTER);
		
		docsDelBtn = new Label(grpDocumentos, SWT.NONE);
		docsDelBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				docsDelBtnClicked();
			}
		});
		docsDelBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/delete_16.png"));
		docsDelBtn.setFont(font);
		docsDelBtn.setAlignment(SWT.CENTER);
		
		docsEditBtn = new Label(grpDocumentos, SWT.NONE);
		docsEditBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				docsEditBtnClicked();
			}
		});
		docsEditBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/64_16.png"));
		docsEditBtn.setFont(font);
		docsEditBtn.setAlignment(SWT.CENTER);
		
		lockDocsBtn = new Label(grpDocumentos, SWT.NONE);
		lockDocsBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				lockDocsBtnClicked();
			}
		});
		lockDocsBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/unlock-16.png"));
		new Label(grpDocumentos, SWT.NONE);
		
		lblCertificadoAnterior = new Label(tabFractionAdene, SWT.NONE);
		lblCertificadoAnterior.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCertificadoAnterior.setFont(font);
		lblCertificadoAnterior.setText("Certificado anterior");
		
		anteriorCertifEdit = new Text(tabFractionAdene, SWT.BORDER);
		anteriorCertifEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		anteriorCertifEdit.setFont(font);
		anteriorCertifEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				anteriorCertifEdited();
			}
		});
		new Label(tabFractionAdene, SWT.NONE);
		
		Button exportXmlBtn = new Button(tabFractionAdene, SWT.NONE);
		exportXmlBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportXmlBtnClicked();
			}
		});
		exportXmlBtn.setFont(font);
		exportXmlBtn.setText("Exportar Xml");
		new Label(tabFractionAdene, SWT.NONE);
		new Label(tabFractionAdene, SWT.NONE);

		composite_4 = new Composite(centralwidget, SWT.NONE);
		composite_4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 7));
		// Two equal columns. The solution buttons, image panel and results grid span both.
		// Verificar and Atualizar sit side by side at the bottom.
		composite_4.setLayout(new GridLayout(2, true));
		
		btnNewButton_1 = new Button(composite_4, SWT.NONE);
		btnNewButton_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				compProjWindowSolutionsMIA();
			}
		});
		btnNewButton_1.setFont(font);
		btnNewButton_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		btnNewButton_1.setText("Soluções de Janelas");
		
		btnNewButton = new Button(composite_4, SWT.NONE);
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				compProjEnvelopeSolutionsMIA();
			}
		});
		btnNewButton.setFont(font);
		btnNewButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		btnNewButton.setText("Soluções de Envolventes Opacas");

		lblImagemDaFrao = new Label(composite_4, SWT.NONE);
		lblImagemDaFrao.setSize(106, 15);
		lblImagemDaFrao.setFont(font);
		lblImagemDaFrao.setText("Imagem da fração");
	
		new Label(composite_4, SWT.NONE);

		// Fixed 180 by 180 pixels through both the hints and the minimums, so the fraction image
		// area keeps its size when the window shrinks.
		imageField = new Composite(composite_4, SWT.NONE);
		GridData gd_imageField = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		gd_imageField.minimumWidth = 180;
		gd_imageField.widthHint = 180;
		gd_imageField.heightHint = 180;
		gd_imageField.minimumHeight = 180;
		imageField.setLayoutData(gd_imageField);
		imageField.setSize(180, 180);
		imageField.setLayout(new GridLayout(1, false));
		
		certImageLabel = new Label(imageField, SWT.BORDER | SWT.CENTER | SWT.SHADOW_IN);
		certImageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		composite_1 = new Composite(composite_4, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		composite_1.setSize(47, 26);
		composite_1.setLayout(new GridLayout(3, false));
		
		imageBtn = new Label(composite_1, SWT.PUSH);
		imageBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/open_16.png"));
		imageBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				imagemBtnClicked();
			}
		});
		imageBtn.setFont(font);
		
		removeImageBtn = new Label(composite_1, SWT.NONE);
		removeImageBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				removeImageBtnClicked();
			}
		});
		removeImageBtn.setAlignment(SWT.CENTER);
		removeImageBtn.setFont(font);
		removeImageBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/delete_16.png"));
		
		lockImageBtn = new Label(composite_1, SWT.NONE);
		lockImageBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				lockImageBtnClick();
			}
		});
		lockImageBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/unlock-16.png"));
		
		lblNewLabel_9 = new Label(composite_4, SWT.NONE);
		lblNewLabel_9.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 2, 1));
		
		composite_2 = new Composite(composite_4, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		composite_2.setSize(180, 377);
		// Results grid of 3 columns: name, value, limit. Rows that have no limit use a blank Label
		// as the third cell, so the following rows stay aligned.
		composite_2.setLayout(new GridLayout(3, false));
		
		label_37 = new Label(composite_2, SWT.NONE);
		label_37.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, true, 3, 1));
		label_37.setFont(fontBold);
		label_37.setText("Resultados da verificação");
		
		label_56 = new Label(composite_2, SWT.NONE);
		label_56.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		label_56.setFont(fontBold);
		label_56.setText("regulamentar");
		
		roadmapLabel = new Label(composite_2, SWT.NONE);
		roadmapLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		roadmapLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_LINK_FOREGROUND));
		roadmapLabel.setAlignment(SWT.CENTER);
		roadmapLabel.setText("MODELO CÁLCULO JAN 2016");
		roadmapLabel.setFont(fontBold);

		// Blank first cell, so "Valor" and "Limite" sit over the value and limit columns.
		new Label(composite_2, SWT.NONE);
		
		lblValor = new Label(composite_2, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblValor.setText("Valor");
		lblValor.setFont(fontBold);
		
		lblMximo = new Label(composite_2, SWT.NONE);
		lblMximo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblMximo.setText("Limite");
		lblMximo.setFont(fontBold);
		
		labelNac = new Label(composite_2, SWT.NONE);
		labelNac.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		labelNac.setFont(fontBold);
		labelNac.setText("Nac");
		
		nacLabel = new Label(composite_2, SWT.NONE);
		nacLabel.setAlignment(SWT.CENTER);
		nacLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		nacLabel.setFont(fontBold);
		nacLabel.setText("--");
		
		label_3 = new Label(composite_2, SWT.NONE);
		label_3.setAlignment(SWT.CENTER);
		label_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label_3.setText("--");
		label_3.setFont(fontBold);
		
		labelNa = new Label(composite_2, SWT.NONE);
		labelNa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		labelNa.setFont(fontBold);
		labelNa.setText("Eren,v,min  ");
		
		naIEESLabel = new Label(composite_2, SWT.NONE);
		naIEESLabel.setAlignment(SWT.CENTER);
		naIEESLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		naIEESLabel.setFont(fontBold);
		naIEESLabel.setText("--");
		
		mIeesLimitLbl = new Label(composite_2, SWT.NONE);
		mIeesLimitLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		mIeesLimitLbl.setText("--");
		mIeesLimitLbl.setFont(fontBold);
		mIeesLimitLbl.setAlignment(SWT.CENTER);
		
		label_38 = new Label(composite_2, SWT.NONE);
		label_38.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label_38.setFont(fontBold);
		label_38.setText("Nic");
		
		nicIEErefLabel = new Label(composite_2, SWT.NONE);
		nicIEErefLabel.setAlignment(SWT.CENTER);
		nicIEErefLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		nicIEErefLabel.setFont(fontBold);
		nicIEErefLabel.setText("--");
		
		nicLimitLabel = new Label(composite_2, SWT.NONE);
		nicLimitLabel.setAlignment(SWT.CENTER);
		nicLimitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		nicLimitLabel.setText("--");
		nicLimitLabel.setFont(fontBold);
		
		label_40 = new Label(composite_2, SWT.NONE);
		label_40.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label_40.setFont(fontBold);
		label_40.setText("Ni");
		
		niILabel = new Label(composite_2, SWT.NONE);
		niILabel.setAlignment(SWT.CENTER);
		niILabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		niILabel.setFont(fontBold);
		niILabel.setText("--");
		
		mIeesRelLimitLbl = new Label(composite_2, SWT.NONE);
		mIeesRelLimitLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		mIeesRelLimitLbl.setText("--");
		mIeesRelLimitLbl.setFont(fontBold);
		mIeesRelLimitLbl.setAlignment(SWT.CENTER);
		
		lblNicni = new Label(composite_2, SWT.NONE);
		lblNicni.setText("Nic/Ni");
		lblNicni.setFont(fontBold);
		
		nicNiLabel = new Label(composite_2, SWT.NONE);
		nicNiLabel.setAlignment(SWT.CENTER);
		nicNiLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		nicNiLabel.setText("--");
		nicNiLabel.setFont(fontBold);
		
		nicNiLimitLabel = new Label(composite_2, SWT.NONE);
		nicNiLimitLabel.setAlignment(SWT.CENTER);
		nicNiLimitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		nicNiLimitLabel.setText("--");
		nicNiLimitLabel.setFont(fontBold);
		
		label_43 = new Label(composite_2, SWT.NONE);
		label_43.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label_43.setFont(fontBold);
		label_43.setText("Nvc");
		
		nvcIEEtrefLabel = new Label(composite_2, SWT.NONE);
		nvcIEEtrefLabel.setAlignment(SWT.CENTER);
		nvcIEEtrefLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		nvcIEEtrefLabel.setFont(fontBold);
		nvcIEEtrefLabel.setText("--");
		
		nvcLimitLabel = new Label(composite_2, SWT.NONE);
		nvcLimitLabel.setAlignment(SWT.CENTER);
		nvcLimitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		nvcLimitLabel.setText("--");
		nvcLimitLabel.setFont(fontBold);
		
		label_45 = new Label(composite_2, SWT.NONE);
		label_45.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label_45.setFont(fontBold);
		label_45.setText("Nv");
		
		nvIEErenLabel = new Label(composite_2, SWT.NONE);
		nvIEErenLabel.setAlignment(SWT.CENTER);
		nvIEErenLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		nvIEErenLabel.setFont(fontBold);
		nvIEErenLabel.setText("--");
		
		// Empty limit cell for the Nv row.
		new Label(composite_2, SWT.NONE);
		
		lblNvcnv = new Label(composite_2, SWT.NONE);
		lblNvcnv.setText("Nvc/Nv");
		lblNvcnv.setFont(fontBold);
		
		nvcNvLabel = new Label(composite_2, SWT.NONE);
		nvcNvLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		nvcNvLabel.setText("--");
		nvcNvLabel.setFont(fontBold);
		nvcNvLabel.setAlignment(SWT.CENTER);
		
		nvcNvLimitLabel = new Label(composite_2, SWT.NONE);
		nvcNvLimitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		nvcNvLimitLabel.setText("--");
		nvcNvLimitLabel.setFont(fontBold);
		nvcNvLimitLabel.setAlignment(SWT.CENTER);
		
		label_51 = new Label(composite_2, SWT.NONE);
		label_51.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label_51.setFont(fontBold);
		label_51.setText("NTC");
		
		ntcIEELabel = new Label(composite_2, SWT.NONE);
		ntcIEELabel.setAlignment(SWT.CENTER);
		ntcIEELabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		ntcIEELabel.setFont(fontBold);
		ntcIEELabel.setText("--");
		
		ntcIEELimitLabel = new Label(composite_2, SWT.NONE);
		ntcIEELimitLabel.setAlignment(SWT.CENTER);
		ntcIEELimitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		ntcIEELimitLabel.setText("--");
		ntcIEELimitLabel.setFont(fontBold);
		
		label_53 = new Label(composite_2, SWT.NONE);
		label_53.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label_53.setFont(fontBold);
		label_53.setText("Nt");
		
		ntIEErefLabel = new Label(composite_2, SWT.NONE);
		ntIEErefLabel.setAlignment(SWT.CENTER);
		ntIEErefLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		ntIEErefLabel.setFont(fontBold);
		ntIEErefLabel.setText("--");
		
		new Label(composite_2, SWT.NONE);
		
		lblNewLabel_2 = new Label(composite_2, SWT.NONE);
		lblNewLabel_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_2.setText("Ntc/Nt");
		lblNewLabel_2.setFont(fontBold);
		
		ntcNtRLbl = new Label(composite_2, SWT.NONE);
		ntcNtRLbl.setAlignment(SWT.CENTER);
		ntcNtRLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		ntcNtRLbl.setText("--");
		ntcNtRLbl.setFont(fontBold);
		
		ntcNtRLimitLbl = new Label(composite_2, SWT.NONE);
		ntcNtRLimitLbl.setAlignment(SWT.CENTER);
		ntcNtRLimitLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		ntcNtRLimitLbl.setText("--");
		ntcNtRLimitLbl.setFont(fontBold);
		
		label_54 = new Label(composite_2, SWT.NONE);
		label_54.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label_54.setFont(fontBold);
		label_54.setText("Classe");
		
		classLabel = new Label(composite_2, SWT.NONE);
		classLabel.setAlignment(SWT.CENTER);
		classLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		classLabel.setFont(fontBold);
		classLabel.setText("--");
		
		classLimitLabel = new Label(composite_2, SWT.NONE);
		classLimitLabel.setAlignment(SWT.CENTER);
		classLimitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		classLimitLabel.setText("--");
		classLimitLabel.setFont(fontBold);
		
		verifyBtn = new Button(composite_4, SWT.PUSH);
		verifyBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		verifyBtn.setSize(80, 25);
		verifyBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				projectVerification();
			}
		});
		verifyBtn.setFont(font);
		verifyBtn.setText("Verificar");
		
		updateBtn = new Button(composite_4, SWT.PUSH);
		updateBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		updateBtn.setSize(80, 25);
		updateBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateBtnClicked();
			}
		});
		updateBtn.setFont(font);
		updateBtn.setText("Atualizar");
		
		regulationCombo = new Combo(centralwidget, SWT.READ_ONLY);
		regulationCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		regulationCombo.setFont(font);
		
		certOptionsBtn = new Button(centralwidget, SWT.PUSH);
		certOptionsBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		certOptionsBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Holding Ctrl while clicking passes true to certOptionsBtnClicked. A plain click
				// passes false.
				if ((e.stateMask & SWT.CTRL) != 0)
					certOptionsBtnClicked(true);
				else
					certOptionsBtnClicked(false);
			}
		});
		certOptionsBtn.setFont(font);
		certOptionsBtn.setText("Opções");
		
		// SINGLE selection, so at most one fraction is selected at a time. Selection changes go
		// through fractionViewSelectionChanged.
		fractionView = new Tree(centralwidget, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		fractionView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 5, 1));
		fractionView.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fractionViewSelectionChanged();
			}
		});
		fractionView.setHeaderVisible(true);
		fractionView.setFont(font);
		
		TreeColumn column1 = new TreeColumn(fractionView, SWT.NONE);
		column1.setText("Frações");
		// Fixed width for the single "Frações" column.
		column1.setWidth(183);
		column1.setAlignment(SWT.LEFT);
		
		improvMeasuresCheck = new Button(centralwidget, SWT.CHECK);
		improvMeasuresCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		improvMeasuresCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				improvMeasuresChecked();
			}
		});
		improvMeasuresCheck.setFont(font);
		improvMeasuresCheck.setText("Ver medidas de  melhoria");
		
		lblFraes = new Label(centralwidget, SWT.NONE);
		lblFraes.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		lblFraes.setFont(fontBold);
		lblFraes.setText("Frações");
		
		removeBtn = new Label(centralwidget, SWT.PUSH);
		removeBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				removeFracBtnClick();
			}
		});
		removeBtn.setAlignment(SWT.CENTER);
		removeBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/delete_16.png"));
		GridData gd_removeBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_removeBtn.widthHint = 30;
		removeBtn.setLayoutData(gd_removeBtn);
		removeBtn.setFont(font);
		
		addBtn = new Label(centralwidget, SWT.PUSH);
		addBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				addFracBtnClick();
			}
		});
		addBtn.setAlignment(SWT.CENTER);
		addBtn.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/112_16.png"));
		GridData gd_addBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_addBtn.widthHint = 30;
		addBtn.setLayoutData(gd_addBtn);
		addBtn.setFont(font);
		
		label_1 = new Label(centralwidget, SWT.NONE);
		label_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				fractionMoveUp();
			}
		});
		label_1.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/navigate_up_icon_24.png"));
		// SWTResourceManager caches fonts and images by their arguments, so these calls share one
		// instance instead of creating a new one each time.
		label_1.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		label_1.setAlignment(SWT.CENTER);
		
		label_13 = new Label(centralwidget, SWT.NONE);
		label_13.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				fractionMoveDown();
			}
		});
		label_13.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/navigate_down_icon_24.png"));
		label_13.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		label_13.setAlignment(SWT.CENTER);
		
		namesBtn = new Button(centralwidget, SWT.PUSH);
		namesBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		namesBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
			}
		});
		namesBtn.setFont(font);
		namesBtn.setText("Nomes");
		
		statusBar = new Composite(centralwidget, SWT.BORDER);
		GridLayout gl_statusBar = new GridLayout(2, false);
		gl_statusBar.verticalSpacing = 0;
		gl_statusBar.marginWidth = 0;
		gl_statusBar.marginHeight = 0;
		statusBar.setLayout(gl_statusBar);
		// Spans all 7 columns of the central grid, below both the tab folder and the side panel.
		statusBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		
		imageLabel = new Label(statusBar, SWT.NONE);
		GridData gd_imageLabel = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		// Fixed 20-pixel cell for the status icon. The text label beside it takes the rest of the
		// width.
		gd_imageLabel.widthHint = 20;
		imageLabel.setLayoutData(gd_imageLabel);
		
		statusLabel = new Label(statusBar, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Cria os items base das frações
		
		createBaseTreeItems();
	}

	private void createBaseTreeItems()
	{
		Unit frac = Globals.coreWorker.getCurrentUnit();

		// Skips the rebuild when the tree already matches the current unit type. The "Perfis de
		// utilização" node is added only for ESSC units, so its presence tells which variant is on
		// screen. With no current unit, or an empty tree, the code always rebuilds.
		if (compPanel.getItemCount() > 0 && frac != null)
		{
			boolean isRecsTreeShown = false;
			for (TreeItem item : compPanel.getItems())
			{
				// The match is by exact visible text. Renaming the node added for ESSC units below
				// would break this check and force a rebuild on every call.
				if (item.getText(0).equals("Perfis de utilização"))
				{
					isRecsTreeShown = true;
					break;
				}
			}

			// An EHSC unit with no usage-profile node means the tree is already the EHSC variant,
			// so it is left as is.
			if (frac.getUnitType() == UnitTypeEn.EHSC && !isRecsTreeShown)
			{
				//window is REH editor and the tree is REH editor tree
				return;
			}

			// An ESSC unit with the usage-profile node means the tree is already the ESSC variant.
			// Any other type, or a mismatch, falls through to a rebuild.
			if (frac.getUnitType() == UnitTypeEn.ESSC && isRecsTreeShown)
			{
				//window is RECS editor and the tree is RECS editor tree
				return;
			}
		}

		// Rebuilds the whole tree from scratch, so any selection or expansion state held by the
		// previous items is lost here.
		compPanel.removeAll();

		TreeItem ti = new TreeItem(compPanel, SWT.BORDER);
		ti.setText("Espaços Não Úteis");
		                  ti = new TreeItem(compPanel, SWT.BORDER);
		                  ti.setText("Vãos Envidraçados");
		                  ti = new TreeItem(compPanel, SWT.BORDER);
		                  ti.setText("Envolventes Exteriores");
		                  ti = new TreeItem(compPanel, SWT.BORDER);
		                  ti.setText("Envolventes Interiores");
		                  ti = new TreeItem(compPanel, SWT.BORDER);
		                  ti.setText("Envolventes em Contacto com o Solo");
		                  ti = new TreeItem(compPanel, SWT.BORDER);
		                  ti.setText("Pontes Térmicas Lineares");

		// The unit is read again here rather than reusing frac. A null unit produces the non-ESSC
		// tree.
		Unit unit = Globals.coreWorker.getCurrentUnit();

		// ESSC units get two nodes, and the second one is the marker tested above. Every other
		// unit type, and a null unit, gets a single "Sistemas técnicos" node.
		if (unit != null && unit.getUnitType() == UnitTypeEn.ESSC)
		{
			                  ti = new TreeItem(compPanel, SWT.BORDER);
			                  ti.setText("Sistemas técnicos e equipamentos");
			                  ti = new TreeItem(compPanel, SWT.BORDER);
			                  ti.setText("Perfis de utilização");
		}
		else
		{
							ti = new TreeItem(compPanel, SWT.BORDER);
			                ti.setText("Sistemas técnicos");
		}

		// This node is kept in a field so other code can reach it without searching by text. It is
		// replaced on every rebuild, so earlier references become disposed items.
		ventItem = new TreeItem(compPanel, SWT.BORDER);
		ventItem.setText("Ventilação");

                          ti = new TreeItem(compPanel, SWT.BORDER);
		                  ti.setText("Medidas de melhoria");
	}

	/**
	 * Fills both report lists and rebuilds the "Memória" and "Folhas" submenus of menuC_lculo from
	 * them. Both lists are cleared first, so repeated calls never duplicate entries. menuC_lculo
	 * must be non-null before this runs.
	 */
	private void setCalcMenus()
	{
		mSheetMenus.clear();
		mDescriptiveMenus.clear();

		// The first entry in each list bundles the pages of all single entries into one document.
		// When a single page is added or renamed, this combined list needs the same change.
		mDescriptiveMenus.add(new VirtualMenuItem("Caderno Completo", new String[] { "base/desc_building.html",	"base/desc_fraction.html",    "base/desc_surr.html",
				"base/desc_hvac.html",	"base/desc_aqs.html",		"base/desc_inertia.html",   "base/desc_shading.html",   "base/desc_measurements.html",
				"base/desc_improvements.html", "base/desc_conclusion.html", "base/desc_surr_common.html", "base/desc_ventilation.html" }));
		// This page name is a placeholder token rather than a resource path, so whatever opens the
		// list must recognise it specially.
		mDescriptiveMenus.add(new VirtualMenuItem("Relatório de peritagem", new String[] { "$RELATORIO_PERITAGEM$" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Descrição do edifício",	new String[] { "base/desc_building.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Descrição da fracção",	new String[] { "base/desc_fraction.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Envolventes",			new String[] { "base/desc_surr.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Climatização",			new String[] { "base/desc_hvac.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("AQS, Energia solar e renováveis", new String[] { "base/desc_aqs.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Inércia",				new String[] { "base/desc_inertia.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Sombreamentos",			new String[] { "base/desc_shading.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Medições",				new String[] { "base/desc_measurements.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Medidas de melhoria",	new String[] { "base/desc_improvements.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Conclusão",				new String[] { "base/desc_conclusion.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Cálculo coeficientes transmissão",	new String[] { "base/desc_surr_common.html" }));
		mDescriptiveMenus.add(new VirtualMenuItem("Relatório de ventilação",			new String[] { "base/desc_ventilation.html" }));

		Unit unit = Globals.coreWorker.getCurrentUnit();

		// Sheet pages depend on the unit type. ESSC units use the base/recs pages, and every other
		// type, including a null unit, uses base/reh.
		if (unit != null && unit.getUnitType() == UnitTypeEn.ESSC)
		{
			mSheetMenus.add(new VirtualMenuItem("Caderno Completo",	new String[] { "base/recs/f_envolventes.html", "base/recs/f_sistemas.html", "base/recs/f_resultados.html", "base/recs/f_balanco.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha de Dados",	new String[] { "base/recs/f_envolventes.html" }));
			mSheetMenus.add(new VirtualMenuItem("Sistemas",			new String[] { "base/recs/f_sistemas.html" }));
			mSheetMenus.add(new VirtualMenuItem("Resultados",		new String[] { "base/recs/f_resultados.html" }));
			mSheetMenus.add(new VirtualMenuItem("Balanço",			new String[] { "base/recs/f_balanco.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha de resultados para Adene", new String[] { "base/recs/f_cp_adene.html" }));
		}
		else
		{
			// The combined REH sheet leaves out ficha1 and ficha2, so those two pages open only
			// from their own entries.
			mSheetMenus.add(new VirtualMenuItem("Caderno Completo",	new String[] { "base/reh/fc_a.html", "base/reh/fc_b.html", "base/reh/fc_c.html", "base/reh/fc_d.html",
					"base/reh/fc_e.html", "base/reh/fc_f.html", "base/reh/fc_g.html", "base/reh/f_balanco.html" }));
			mSheetMenus.add(new VirtualMenuItem("FICHA 1", new String[] { "base/reh/ficha1.html" }));
			mSheetMenus.add(new VirtualMenuItem("FICHA 2", new String[] { "base/reh/ficha2.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha A", new String[] { "base/reh/fc_a.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha B", new String[] { "base/reh/fc_b.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha C", new String[] { "base/reh/fc_c.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha D", new String[] { "base/reh/fc_d.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha E", new String[] { "base/reh/fc_e.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha F", new String[] { "base/reh/fc_f.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha G", new String[] { "base/reh/fc_g.html" }));
			mSheetMenus.add(new VirtualMenuItem("Folha Balan"+"ço", new String[] { "base/reh/f_balanco.html" }));
		}

		// The old drop-down menus are disposed before new ones are created, so repeated calls do
		// not leave orphaned menus on the shell.
		if(menuMemory != null)
			menuMemory.dispose();

		menuMemory = new Menu(this, SWT.DROP_DOWN);

		if(menuSheets != null)
			menuSheets.dispose();

		menuSheets = new Menu(this, SWT.DROP_DOWN);

		MenuItem memMenu = null;
		MenuItem sheetMenu = null;

		// Existing cascade items are found by their exact text, so the two labels here must stay
		// identical to the ones set when the items are created below. Otherwise every call would
		// append another cascade item.
		for(MenuItem mi : menuC_lculo.getItems()) {
			if(mi.getText().equals("Mem" +"ória"))
				memMenu = mi;

			if(mi.getText().equals("Folhas"))
				sheetMenu = mi;
		}

		if(memMenu == null) {
			memMenu = new MenuItem(menuC_lculo, SWT.CASCADE);
			memMenu.setText("Mem" +"ória");
		}

		// Attaches the freshly created drop-down, which replaces the one disposed above.
		memMenu.setMenu(menuMemory);

		for(VirtualMenuItem vMenu : mDescriptiveMenus) {
			addSubmenu(vMenu.mMenuName, menuMemory);
		}

		if(sheetMenu == null) {
			sheetMenu = new MenuItem(menuC_lculo, SWT.CASCADE);
			sheetMenu.setText("Folhas");
		}

		sheetMenu.setMenu(menuSheets);

		for(VirtualMenuItem vMenu : mSheetMenus) {
			addSubmenu(vMenu.mMenuName, menuSheets);
		}
	}

	/**
	 * Adds one push item whose selection is routed by its parent menu and label. This relies on
	 * labels being unique within each menu.
	 */
	private void addSubmenu(final String name, final Menu parent)
	{
		MenuItem mitem = new MenuItem(parent, SWT.PUSH);
		mitem.setText(name);
		mitem.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent iEvent) {
				menuActionMade(iEvent);
			}
			public void widgetDefaultSelected(SelectionEvent iEvent) {
				// Default selection is treated the same as a normal selection.
				widgetSelected(iEvent);
			}
		});
	}

	/**
	 * Chooses the page list by comparing the parent menu's identity with the current menu fields,
	 * so items from menus already disposed match neither branch. The label is passed on to
	 * TextWindow, which looks up the entry by that name.
	 */
	private void menuActionMade(final SelectionEvent iEvent)
	{
		MenuItem menu = (MenuItem)iEvent.getSource();
		String mName = menu.getText();
		Menu mparent = menu.getParent();

		if(mparent == menuMemory)
		{
			TextWindow win = new TextWindow(this);
			win.open(mDescriptiveMenus, mName);
		}
		else if(mparent == menuSheets)
		{
			// Unit results are refreshed before sheets are shown. Opening a descriptive report
			// skips this refresh.
			updateUnitResults();

			TextWindow win = new TextWindow(this);
			win.open(mSheetMenus, mName);
		}
	}

	/**
	 * Menu setup must run first so the calculation menus match the current unit type before the
	 * tree is built. The popup menu is rebuilt from scratch on every call and then replaces the
	 * tree's menu.
	 */
	private void createPopupMenus()
	{
		setCalcMenus();

		createBaseTreeItems();

		Menu popupMenu = new Menu(compPanel);


		MenuItem nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Adicionar ENU");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewNotHeatedPlace();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Adicionar Vão Envidraçado");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addNewWindow();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Adicionar Envolvente");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				projFracAddEnvelopeMIA();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Adicionar PTL");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				projFracAddLTBMIA();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Substituir Solução de Envolventes");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				replaceSolutionInSurroundings();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Substituir Solução de Vãos Envidraçados");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				replaceSolutionInWindows();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Rodar a fracção");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				rotateFraction();
			}
		});

		new MenuItem(popupMenu, SWT.SEPARATOR);


		MenuItem newItem = new MenuItem(popupMenu, SWT.CASCADE);
		newItem.setText("Sistemas técnicos");

		Menu hwsMenu = new Menu(popupMenu);
		newItem.setMenu(hwsMenu);

		nItem = new MenuItem(hwsMenu, SWT.NONE);
		nItem.setText("Consumo de AQS");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				hwsBtnClick();
			}
		});

		nItem = new MenuItem(hwsMenu, SWT.NONE);
		nItem.setText("Adicionar Sistema");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addTechnicalSystem();
			}
		});

		nItem = new MenuItem(hwsMenu, SWT.NONE);
		nItem.setText("Notas aos sistemas de AQS");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				hwsNotesMIA();
			}
		});

		nItem = new MenuItem(hwsMenu, SWT.NONE);
		nItem.setText("Notas aos sistemas de Climatização");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				hvacNotesMIA();
			}
		});

		nItem = new MenuItem(hwsMenu, SWT.NONE);
		nItem.setText("Notas aos sistemas Solares");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				solarNotesMIA();
			}
		});

		nItem = new MenuItem(hwsMenu, SWT.NONE);
		nItem.setText("Notas aos sistemas de produção de electricidade");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				electricityNotesMIA();
			}
		});

		// ESSC units get extra entries for usage profiles and equipment, matching the extra tree
		// nodes. A null unit gets neither.
		Unit unit = Globals.coreWorker.getCurrentUnit();

		if (unit != null && unit.getUnitType() == UnitTypeEn.ESSC)
		{
			new MenuItem(popupMenu, SWT.SEPARATOR);

			nItem = new MenuItem(popupMenu, SWT.NONE);
			nItem.setText("Perfis de utilização");
			nItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					usageProfilesMIA();
				}
			});

			nItem = new MenuItem(popupMenu, SWT.NONE);
			nItem.setText("Equipamentos");
			nItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					equipmentsMIA();
				}
			});
		}

		new MenuItem(popupMenu, SWT.SEPARATOR);

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Ventilação");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ventBtnClick();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Medidas de Melhoria");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				projFracImprovementMeasuresMIA();
			}
		});

		new MenuItem(popupMenu, SWT.SEPARATOR);

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Editar Componente");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editComponent();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Copiar Componente");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copyBtnClicked();
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Remover Componente");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeComponent(false);
			}
		});

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Remover Componente de todas as frações");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeComponent(true);
			}
		});


		new MenuItem(popupMenu, SWT.SEPARATOR);


		MenuItem newItem2 = new MenuItem(popupMenu, SWT.CASCADE);
		newItem2.setText("Descrições de base");

		Menu descMenu = new Menu(popupMenu);
		newItem2.setMenu(descMenu);

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Janelas");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editBaseWindowDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Soluções de Janelas");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editBaseWindowSolutionDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Envolventes");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editBaseSurroundingDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Soluções de Envolventes");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editBaseSurroundingSolutionDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Materiais de Envolventes");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editBaseSurroundingMaterialDescriptions();
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Dispositivos de sombreamento");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editBaseShadingDescriptions();
			}
		});


		new MenuItem(popupMenu, SWT.SEPARATOR);


		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Preferencias");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				programPreferences();
			}
		});


		new MenuItem(popupMenu, SWT.SEPARATOR);

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Relatório de peritagem");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				expertReport();
			}
		});


		new MenuItem(popupMenu, SWT.SEPARATOR);

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Exportar cadernos");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				calculationsExportProject();
			}
		});


		new MenuItem(popupMenu, SWT.SEPARATOR);

		nItem = new MenuItem(popupMenu, SWT.NONE);
		nItem.setText("Importar medições de ficheiro CSV");
		nItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				csvMeasurementsImport();
			}
		});

		// This import entry appears only when the flag is set at the moment the popup is built.
		// Changing the flag later has no effect until this method runs again.
		if ( mShowImportFromDendrawOption )
		{
			nItem = new MenuItem(popupMenu, SWT.NONE);
			nItem.setText("Importar medições do dendraw");
			nItem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					dendrawMeasurementsImport();
				}
			});
		}

		compPanel.setMenu(popupMenu);
	}

    /**
     * Initial setup of the main window
     */
    public void startUp(List<String> args) {
        // configurte some buttons
        namesBtn.setVisible(false);

        // recent open menu
        addRecentOpenMenus();

        // selected the improvement measures button
        improvMeasuresCheck.setSelection(true);

        // opens the project
        if (this.startOpenProject != null && !this.startOpenProject.equals("-")) {
            openProject(this.startOpenProject, false);
        } else {
            // The else branch runs when startOpenProject is null or "-". This test therefore
            // passes only for null. "-" means start with no project and no fraction selected.
            if (this.startOpenProject == null || !this.startOpenProject.equals("-")) {
                this.newProjectMIA();
                populateProjectComponents();
                // getItem(0) needs at least one tree item. newProjectMIA always adds one fraction,
                // so the tree is not empty here.
                TreeItem titem = this.fractionView.getItem(0);
                this.fractionView.select(titem);
                fractionViewSelectionChanged();
            }
        }

        // check or start license
        int res = Globals.coreWorker.checkStart();
        // Any result other than 18 or 2 shows the license error. Result 2 skips the warning and
        // puts the window on hold instead.
        if (res != 18 && res != 2) {
            String mess = Globals.coreWorker.licenseError;
            // Appends the demonstration-mode note only when saving is not allowed.
            if (!Globals.coreWorker.maySave()) {
                mess += "\n\nEstá a trabalhar em modo de demonstração";
            }
            GUIAux.showWarningMessage(this, "Erro de licença", mess);
        }
        if (res == 2) {
            this.setOnHold();
        }

        // check for updates
        Globals.coreWorker.checkUpdates();

        // Recurrent saving is set after the project is opened or created and after the license
        // check.
        Globals.coreWorker.setRecurrentSave();

        if (this.mUpdateMessage != null) {
            UpdateMessageWindow mwin = new UpdateMessageWindow(this);
            mwin.open(this.mUpdateMessage);
        }

        if (this.mStartMessage != null) {
            GUIAux.showWarningMessage(this, "Informação", this.mStartMessage);
        }

        // add listener for popup changes (Ctrl shows the import option)
        this.compPanel.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Releasing any key drops the Ctrl-only option and rebuilds the menus. The flag
                // skips the rebuild when the option was not shown.
                if (ThermMainWindow.this.mShowImportFromDendrawOption) {
                    ThermMainWindow.this.mShowImportFromDendrawOption = false;
                    createPopupMenus();
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // A key held down repeats keyPressed. The flag makes the popup menus rebuild only
                // once per Ctrl press.
                if ((e.stateMask & SWT.CTRL) != 0) {
                    if (!ThermMainWindow.this.mShowImportFromDendrawOption) {
                        ThermMainWindow.this.mShowImportFromDendrawOption = true;
                        createPopupMenus();
                    }
                }
            }
        });
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Adiciona menus de projetos abertos recentemente
     */
    private void addRecentOpenMenus() {
        this.menuRecents = new Menu(this, SWT.DROP_DOWN);
        // Inserted at index 2 of the file menu, so the file menu must already hold at least two
        // items.
        MenuItem menuItem = new MenuItem(this.menuFicheiro, SWT.CASCADE, 2);
        menuItem.setText("Recentes");
        menuItem.setMenu(this.menuRecents);
        updateRecentOpenMenus();
    }

    private void addFracBtnClick() {
        addNewFraction(true);
    }

    private void addNewFraction(boolean askNumber) {

        // With no active project, newProjectMIA already creates one fraction. When askNumber is
        // true, the requested count is then added on top of it.
        if (Globals.coreWorker.getActiveProject() == null) {
            newProjectMIA();
        }
        Project project = Globals.coreWorker.getActiveProject();

        int nfcreate = 1;
        if (askNumber) {
            // ask the number of fractions
            NumberFractionsWindow nfw = new NumberFractionsWindow(this);
            nfcreate = nfw.open();
            // -1 means the dialog was cancelled. Nothing is added, but a project created just
            // above stays.
            if (nfcreate == -1) {
                return;
            }
        }

        boolean existsServices = false;
        boolean existsHome = false;
        // New ids continue from the highest existing id, so ids of removed fractions are not
        // reused. Example: existing ids 1 and 3 with two requested gives ids 4 and 5.
        int lid = 0;
        for (Unit frac : project.getUnitLst()) {
            if (frac.getUnitId() > lid) {
                lid = frac.getUnitId();
            }
            if (frac.getUnitType() == UnitTypeEn.EHSC) {
                existsHome = true;
            } else {
                existsServices = true;
            }
        }
        lid++;

        for (int x = 0; x < nfcreate; x++) {
            Unit nfrac = null;
            nfrac = new Unit(project);
            // The new unit is ESSC only when every existing unit is of a type other than EHSC. An
            // empty project gives EHSC.
            if (!existsHome && existsServices) {
                nfrac.setUnitType(UnitTypeEn.ESSC);
            } else {
                nfrac.setUnitType(UnitTypeEn.EHSC);
            }
            if (nfrac != null) {

                String pre_name = "Fracção ";
                nfrac.setName(pre_name + lid);
                nfrac.setUnitID(lid);
                lid++;
                // Clears per-unit report, survey and file variables so the new unit starts without
                // them.
                nfrac.removeVar("PQ_REPORT");
                nfrac.removeVar("VENT_CALC_REPORT");
                nfrac.removeVar("FC_REPORT");
                nfrac.removeVar("PQ_SURVEY");
                nfrac.removeVar("SOLTERM_FILE");
                nfrac.setImagePath(null);
                //remove photos and docs
                List<String> keysToRemove = new ArrayList<>();
                for (final PreferencesKey pkey : nfrac.getUserVars()) {
                    if (pkey.FKey.startsWith("PHOTO_") ||
                            pkey.FKey.startsWith("DOCS_")) {
                        keysToRemove.add(pkey.FKey);
                    }
                }
                for (String key : keysToRemove) {
                    nfrac.removeVar(key);
                }

                // add and create environment for the recs unit
                project.addFraction(nfrac);
                if (nfrac.getUnitType() == UnitTypeEn.ESSC) {
                    RECSAuxCalc.createBaseRecsData(nfrac); // check recs variables
                }
            }
        }
        ProjectAux.updateProjectLockedDocuments(project);
        this.updateFractions();
        this.updateLockIconVisibility();
        Globals.coreWorker.setProjectChanged();
        // Properties and components are refreshed only when a unit is current, since both read
        // from it.
        if (Globals.coreWorker.getCurrentUnit() != null) {
            this.populateFractionProperties();
            this.populateFractionComponents();
        }
    }

    private void removeFracBtnClick() {
        this.removeFraction();
    }

    private void removeAllExceptUnit() {
        Unit unit = getSelectedUnit();
        if (unit != null) {
            Project project = unit.getProject();
            //  check number of fractions
            int nfractions = project.getUnitLst(false).size();
            if (nfractions == 1) {
                String mssg = "Apenas possui uma fração, não é possível eliminar as outras.";
                GUIAux.showWarningMessage(this, "Remover fracção", mssg);
                return;
            }

            // check for improvement measures
            Unit ass_unit = null;
            // A selected improvement-measure unit is replaced by the unit it is associated with,
            // when that unit exists. That unit is the one kept.
            if (unit.isImprovementMeasure()) {
                int ass_fraction_id = unit.getImprovementAssociatedToFId();
                ass_unit = project.getFraction(ass_fraction_id);
                if (ass_unit != null) {
                    unit = ass_unit;
                }
            }

            String msg = "Tem a certeza que quer eliminar todas as frações exceto a selecionada?";
            int res = GUIAux.showQuestionMessage(this, "Remover fracção", msg, SWT.YES | SWT.NO);
            if (res != SWT.YES) {
                return;
            }
            ProjectAux.removeAllUnitsExceptThis(unit);
            updateFractions();
            Globals.coreWorker.setProjectChanged();
            populateFractionComponents();
        }
    }

    private void removeFraction() {
        Unit unit = getSelectedUnit();
        if (unit == null) {
            return;
        }
        Project project = Globals.coreWorker.getActiveProject();
        String mssg = "Tem a certeza que deseja remover a fração selecionada?";
        ImprovementMeasure ass_measure = null;
        Unit ass_unit = null;
        // For a unit tied to an improvement measure, the question names the measure. The measure
        // and its owner are remembered for the step after removal.
        if (unit.isImprovementMeasure()) {
            int ass_fraction_id = unit.getImprovementAssociatedToFId();
            ass_unit = project.getFraction(ass_fraction_id);
            if (ass_unit != null) {
                ass_measure = ass_unit.getImprovementMeasureAssociatedWithFId(unit.getUnitId());
                if (ass_measure != null) {
                    mssg = "A fracção seleccionada é uma fracção virtual associada à medida de melhoria - ";
                    mssg += ass_measure.getDesignation() + " - Tem a certeza que a quer eliminar?";
                }
            }
        }
        int res = GUIAux.showQuestionMessage(this, "Remover fracção", mssg, SWT.YES | SWT.NO);
        if (res != SWT.YES) {
            return;
        }
        // The unit is removed and phantom fractions are cleared before the measure is handled.
        project.removeFraction(unit);
        project.clearPhantomFractions();

        // remove associated measure
        if (ass_measure != null && ass_unit != null) {
            mssg = "Deseja eliminar também a medida de melhoria associada - ";
            mssg += ass_measure.getDesignation() + " -?";
            res = GUIAux.showQuestionMessage(this, "Remover fracção", mssg, SWT.YES | SWT.NO);
            if (res == SWT.YES) {
                ass_unit.removeImprovementMeasure(ass_measure);
            } else {
                // -1 detaches the measure from the removed virtual fraction but keeps the measure.
                ass_measure.setVirtualFractionId(-1); // desactive the association
            }
        }
        // The project is never left without units. A single fraction is added without asking for a
        // count.
        if (project.getUnitLst().size() == 0) {
            this.addNewFraction(false);
        }

        this.updateLockIconVisibility(); // Update the icon
        this.updateFractions();
        Globals.coreWorker.setProjectChanged();
        populateFractionComponents();
    }

    private void fractionSituationComboChanged() {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        if (unit == null) {
            return;
        }
        // The situation is looked up by the combo's displayed text, so the combo entries must
        // match the names fromName accepts.
        unit.setUnitSituation(UnitSituationEn.fromName(this.fractionSituationCombo.getText()));
        this.descriptionComboChanged();
        Globals.coreWorker.setProjectChanged();
    }

    private void newProjectMIA() {
        // A new project is always of regulation REH and gets one fraction before it is made
        // active.
        Globals.coreWorker.newProject(RegulationEn.REH);
        addNewFraction(false);
        setProjectActive();
    }

    private void newWindowMIA() {
        this.addNewWindow();
    }

    private void addNewWindow() {
        Unit frac_active = Globals.coreWorker.getCurrentUnit();
        if (frac_active != null) {
            // The kernel takes the unit as its base before the dialog edits it. kernel.update()
            // runs after the edits and the repopulate, so it compares against the pre-dialog
            // state.
            UnitsDiffkernel kernel = new UnitsDiffkernel();
            kernel.setBaseUnit(frac_active, this);

            // The table window is the default when the preference is absent. It opens without a
            // specific window, while the older dialog gets null for a new one.
            if (Globals.pref.getBooleanPreference("USE_NEW_WINDOWS", true)) {
                WindowTableWindowCore wintable = new WindowTableWindowCore(this);
                wintable.open();
            } else {
                WindowWindow win = new WindowWindow(this);
                win.open(null);
            }

            Globals.coreWorker.setProjectChanged();
            this.populateFractionComponents();

            kernel.update();
        } else {
            String mssg = "Nenhuma fracção seleccionada";
            GUIAux.showWarningMessage(this, "Adicionar janela", mssg);
        }
    }

    private void editCompMIA() {
        this.editComponent();
    }

    private void editComponent() {
        final Unit unit = Globals.coreWorker.getCurrentUnit();
        if (unit == null) {
            String mssg = "Nenhuma fracção seleccionada";
            GUIAux.showWarningMessage(this, "Erro", mssg);
            return;
        }

        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        // tab_index is fixed at 1, so the components branch always runs.
        int tab_index = 1; // Always Components
        // component windows
        if (tab_index == 1) {
            TreeItem[] nodes = this.compPanel.getSelection();
            TreeItem node = null;
            if (nodes.length > 0) {
                node = nodes[0];
            }
            TreeItem parent_n = null;
            if (node == null) {
                // With nothing selected, the method returns early and skips the repopulate and
                // kernel update.
                return;
            }
            // test parent
            parent_n = node.getParentItem();

            // prepare thermal bridges names list strings
            List<String> ltb_strs = new ArrayList<>();
            for (final TBridgeTypeEn tbt : TBridgeTypeEn.values()) {
                ltb_strs.add(tbt.toName());
            }

            // Dispatch is on the parent node's display text. These literals must match the labels
            // used when the components tree is built.
            if (parent_n != null) { // parent is a subtree, check which it is
                if (parent_n.getText(0).equals("Espaços Não Úteis")) {
                    List<NHPlace> nhplace_lst = unit.getNotHeatedPlaceLst();
                    String item_name = node.getText(0);
                    NHPlace notHSpace = null;
                    for (final NHPlace nhplace : nhplace_lst) {
                        String nhplace_name = ProjectAux.getNotHeatedPlaceName(nhplace);
                        // The first place whose generated name equals the item text is taken.
                        // Duplicate names resolve to the earlier one.
                        if (item_name.equals(nhplace_name)) {
                            notHSpace = nhplace;
                            break;
                        }
                    }
                    if (notHSpace != null) {
                        BaseDialogInterface win = GUIAux.getNotHeatedDivDialog(this);
                        win.open(notHSpace);
                    }
                } else if (parent_n.getText(0).equals("Vãos Envidraçados")) {
                    List<Window> window_lst = unit.getWindows();
                    // Item text is trimmed before comparing with the generated window name.
                    String nname = node.getText(0).trim();
                    Window sel_window = null;
                    for (final Window win : window_lst) {
                        if (ProjectAux.getWindowName(win).equals(nname)) {
                            sel_window = win;
                            break;
                        }
                    }
                    if (sel_window != null) {
                        // The table window opens for the whole unit, whichever window was
                        // selected. Only the older dialog uses sel_window.
                        if (Globals.pref.getBooleanPreference("USE_NEW_WINDOWS", true)) {
                            WindowTableWindowCore wintable = new WindowTableWindowCore(this);
                            wintable.open();
                        } else {
                            WindowWindow win = new WindowWindow(this);
                            win.open(sel_window);
                        }
                        Globals.coreWorker.setProjectChanged();
                    }
                } else if (parent_n.getText(0).equals("Envolventes Exteriores")
                        || parent_n.getText(0).equals("Envolventes Interiores")
                        || parent_n.getText(0).equals("Envolventes em Contacto com o Solo")) {
                    List<Surrounding> surr_lst = unit.getSurroundingLst();
                    String nname = node.getText(0).trim();
                    Surrounding sel_surr = null;
                    for (final Surrounding surr : surr_lst) {
                        if (ProjectAux.getSurrName(surr).equals(nname)) {
                            sel_surr = surr;
                            break;
                        }
                    }

                    // The surrounding window opens even when no name matched. The older dialog
                    // then gets null for sel_surr.
                    if (Globals.pref.getBooleanPreference("USE_NEW_WINDOWS", true)) {
                        SurroundingTableWindowCore win = new SurroundingTableWindowCore(this);
                        win.open();
                    } else {
                        SurroundingWindow win = new SurroundingWindow(this);
                        win.open(sel_surr);
                    }

                    Globals.coreWorker.setProjectChanged();
                } else if (ltb_strs.contains(parent_n.getText(0))) {
                    String nname = node.getText(0).trim();
                    Object sel_tb = null;
                    for (final LinearThermalBridge tb : unit.getTLBridgeLst()) {
                        if (ProjectAux.getThermalBridgeName(tb).equals(nname)) {
                            sel_tb = tb;
                            break;
                        }
                    }
                    // sel_tb may be null when no bridge name matches.
                    BaseDialogInterface win = GUIAux.getLinearThermalBridgeDialog(this);
                    win.open(sel_tb);
                } else if (parent_n.getText(0).equals("Sistemas técnicos")
                        || parent_n.getText(0).equals("Sistemas técnicos e equipamentos")) {
                    String name_ed = node.getText(0).trim();
                    // These AQS summary rows open the hot water dialog. The early return skips the
                    // repopulate and kernel update below.
                    if (name_ed.startsWith("Consumo de AQS : ")
                            || name_ed.startsWith("Sistemas de duche certificação A : ")
                            || name_ed.startsWith("Rede de AQS por defeito possui esp. isolamento ≥ 10mm ou Rt ≥ 0.25 m².ºC/W : ")) {
                        this.hwsBtnClick();
                        return;
                    }

                    TechnicalSystem ts = unit.getTechnicalSystemByName(name_ed);
                    // 2 is passed for REH units and 3 for ESSC (RECS) units. A null system is
                    // passed when no system has this name.
                    int type = TSystemsEquipmentsWindow.REH; // REH
                    if (unit.getUnitType() == UnitTypeEn.ESSC) {
                        type = TSystemsEquipmentsWindow.RECS; // RECS
                    }
                    if (ts != null) {
                        TSystemsEquipmentsWindow win = new TSystemsEquipmentsWindow(this);
                        win.open(type, ts);
                    } else {
                        TSystemsEquipmentsWindow win = new TSystemsEquipmentsWindow(this);
                        win.open(type, null);
                    }
                } else if (parent_n.getText(0).equals("Perfis de utilização")) {
                    ProfileUsageWindow win = new ProfileUsageWindow(this);
                    win.open();
                }
            } else { // No parents - top components
                // Top-level items are matched on trimmed text. The expert report item only needs
                // to contain its label.
                String vname = ProjectAux.getVentilationName(unit);
                if (node.getText(0).trim().equals(vname)) {
                    this.ventBtnClick();
                } else if (node.getText(0).trim().equals("Medidas de melhoria")) {
                    this.projFracImprovementMeasuresMIA();
                } else if (node.getText(0).trim().indexOf("Relatório de peritagem") != -1) {
                    this.expertReport();
                }
            }
        }

        // Runs after any component dialog so the tree shows the edits before the kernel compares.
        this.populateFractionComponents();
        kernel.update();
    }

    private void ventBtnClick() {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        if (unit == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
            return;
        }

        // Set unit reference to update functions
        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);
        // The ventilation window is opened in RECS mode for ESSC units only.
        boolean isRecs = false;
        if (unit.getUnitType() == UnitTypeEn.ESSC) {
            isRecs = true;
        }

        VentilationREHWindow win = new VentilationREHWindow(this);
        win.open(isRecs);

        populateFractionComponents();
        kernel.update();
    }

    private void newFractionMIA() {
        this.addNewFraction(true);
    }

    private void remCompMIA() {
        this.removeComponent(false);
    }

	/**
	 * Dispatches on the text of the selected node's parent; a top-level or empty selection leaves
	 * parent_n null and removes nothing.
	 */
	private void removeComponent(boolean fromAllUnits) {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit != null) {
			UnitsDiffkernel kernel = new UnitsDiffkernel();
			// The kernel takes the unit before any change and update() runs after, so every
			// branch, including a cancelled one, ends with the same refresh.
			kernel.setBaseUnit(unit, this);
			TreeItem[] nodes = compPanel.getSelection();
			TreeItem node = null;
			if (nodes.length > 0) {
				node = nodes[0];
			}
			TreeItem parent_n = null;
			if (node != null) {
				parent_n = node.getParentItem();
			}
			List<String> ltb_strs = new ArrayList<>();
			for (TBridgeTypeEn tbt : TBridgeTypeEn.values()) {
				ltb_strs.add(tbt.toName());
			}

			if (parent_n != null) {
				// Removal across all fractions is allowed only under a technical systems node; any
				// other group warns and returns before any confirmation is asked.
				if (fromAllUnits
						&& (!parent_n.getText(0)
								.equals("Sistemas técnicos")
								&& !parent_n.getText(0).equals(
										"Sistemas técnicos e equipamentos"))) {
					/*
					 * restrict delete only to technical systems
					 */
					String mesg = "Apenas é possível remover sistemas técnicos a todas as frações";
					GUIAux.showWarningMessage(this, "Remover Componente", mesg);
					return;
				}
				if (parent_n.getText(0).equals("Espaços Não Úteis")) {
					int reply = GUIAux.showQuestionMessage(this, "Remover LNA",
							"Tem a certeza?", SWT.YES | SWT.NO);
					if (reply == SWT.YES) {
						List<NHPlace> nhplace_lst = unit.getNotHeatedPlaceLst();
						String nname = node.getText(0).trim();
						NHPlace notHSpace = null;
						for (NHPlace nhplace : nhplace_lst) {
							String nhplace_name = ProjectAux
									.getNotHeatedPlaceName(nhplace);
							if (nname.equals(nhplace_name)) {
								notHSpace = nhplace;
								break;
							}

						}
						if (notHSpace != null) {
							/*
							 * check if windows or surroundings or tlbridges are
							 * referencing notHSpace
							 */
							List<String> win_referred = new ArrayList<>();
							List<String> surr_referred = new ArrayList<>();
							List<String> ltb_referred = new ArrayList<>();
							List<Window> win_lst = unit.getWindows();
							for (Window win : win_lst) {
								// Matching is by reference identity, so only windows holding this
								// exact NHPlace object block the deletion, not ones with an equal
								// name.
								if (win.getNotHeatedPlace() != null
										&& win.getNotHeatedPlace() == notHSpace) {
									win_referred.add(win.getName());
								}
							}
							List<Surrounding> surr_lst = unit
									.getSurroundingLst();
							for (Surrounding surr : surr_lst) {
								if (surr.getNotHeatedPlace() != null
										&& surr.getNotHeatedPlace() == notHSpace) {
									surr_referred.add(surr.getName());
								}
							}
							/*
							 * @TODO add reference checking for LTBridges also
							 */

							if (win_referred.isEmpty() && surr_referred.isEmpty() && ltb_referred.isEmpty()) {
								unit.removeNotHeatedPlace(notHSpace);
							} else {
								String mssg = "O local não aquecido não pode ser eliminado porque é referenciado pelos seguintes elementos:";
								if (!win_referred.isEmpty()) {
									mssg += "\nJanelas - ";
									for (String elm : win_referred) {
										mssg += elm + "; ";
									}
								}
								if (!surr_referred.isEmpty()) {
									mssg += "\nEnvolventes - ";
									for (String elm : surr_referred) {
										mssg += elm + "; ";
									}
								}
								if (!ltb_referred.isEmpty()) {
									mssg += "\nPTL - ";
									for (String elm : ltb_referred) {
										mssg += elm + "; ";
									}
								}
								mssg += "\n\nNecessita de eliminar ou alterar os referidos elementos para poder eliminar o local não aquecido";
								GUIAux.showWarningMessage(this, "Erro", mssg);
							}
						}
					}
				} else if (parent_n.getText(0).equals("Vãos Envidraçados")) {
					int reply = GUIAux.showQuestionMessage(this, "Remover Vão envidraçado",
							"Tem a certeza?", SWT.YES | SWT.NO);
					if (reply == SWT.YES) {
						List<Window> window_lst = unit.getWindows();
						String nname = node.getText(0).trim();
						Window window = null;
						for (Window win : window_lst) {
							if (ProjectAux.getWindowName(win).equals(nname)) {
								window = win;
								break;
							}
						}
						if (window != null) {
							// With more than one equal window the user picks how many to remove;
							// an answer of 0 or less leaves the unit unchanged.
							if (window.getNumberOfEquals() > 1) {
								WindowDeleteWindow nWinDelete = new WindowDeleteWindow(this);
								int n_delete = nWinDelete.open(window.getNumberOfEquals());
								if (n_delete > 0) {
									unit.removeWindowByName(window.getName(), n_delete);
								}
							} else {
								unit.removeWindowByName(window.getName());
							}
						}
					}
				} else if (parent_n.getText(0).equals("Envolventes Exteriores")
						|| parent_n.getText(0).equals("Envolventes Interiores")
						|| parent_n.getText(0)
								.equals("Envolventes em Contacto com o Solo")) {
					int reply = GUIAux
							.showQuestionMessage(this, "Remover Envolvente",
									"Tem a certeza?",
									SWT.YES | SWT.NO);
					if (reply == SWT.YES) {
						List<Surrounding> surr_lst = unit.getSurroundingLst();
						String nname = node.getText(0).trim();
						Surrounding sel_surr = null;
						for (Surrounding surr : surr_lst) {
							if (ProjectAux.getSurrName(surr).equals(nname)) {
								sel_surr = surr;
								break;
							}
						}
						// sel_surr stays null when no surrounding's display name matches the node
						// text, so this call needs a matching tree label.
						unit.removeSurroundingByName(sel_surr.getName());
					}
				} else if (ltb_strs.contains(parent_n.getText(0))) {
					int reply = GUIAux.showQuestionMessage(this,
							"Remover Ponte Térmica Linear", "Tem a certeza?",
							SWT.YES | SWT.NO);
					if (reply == SWT.YES) {
						List<LinearThermalBridge> tb_lst = unit.getTLBridgeLst();
						String nname = node.getText(0).trim();
						LinearThermalBridge sel_tb = null;
						for (LinearThermalBridge tb : tb_lst) {
							if (ProjectAux.getThermalBridgeName(tb).equals(nname)) {
								sel_tb = tb;
								break;
							}
						}
						if (sel_tb != null) {
							unit.removeTLBridge(sel_tb);
						}
					}
				} else if (parent_n.getText(0).equals(
						"Sistemas técnicos")
						|| parent_n.getText(0).equals(
								"Sistemas técnicos e equipamentos")) {
					String message = "Deseja remover o sistema técnico a todas as frações?";
					if (fromAllUnits) {
						message = "Deseja remover o sistema técnico a todas as frações?";
					} else {
						message = "Tem a certeza?";
					}
					int reply = GUIAux.showQuestionMessage(this,
							"Remover Sistema técnico", message, SWT.YES
									| SWT.NO);
					if (reply == SWT.YES) {
						if (fromAllUnits) {
							boolean fromImprovementsAlso = false;
							message = "Deseja remover igualmente das medidas de melhoria?";
							reply = GUIAux.showQuestionMessage(this,
									"Remover Sistema técnico", message,
									SWT.YES | SWT.NO);
							if (reply == SWT.YES) {
								fromImprovementsAlso = true;
							}
							/*
							 * get technical system from this unit and in the
							 * same project remove all tech systems names equal
							 */
							String sysName = node.getText(0).trim();
							Project project = unit.getProject();
							// The flag from the second question is passed to getUnitLst, so the
							// improvement-measure units are included only when the user said yes.
							for (Unit workUnit : project
									.getUnitLst(fromImprovementsAlso)) {
								TechnicalSystem ts = workUnit
										.getTechnicalSystemByName(sysName);
								if (ts != null) {
									workUnit.removeTechnicalSystem(ts);
								}
							}
						} else {
							String name_ed = node.getText(0).trim();
							TechnicalSystem ts = unit.getTechnicalSystemByName(name_ed);
							if (ts != null) {
								unit.removeTechnicalSystem(ts);
							}
						}
					}
				}
			}
			/*
			 * update components view
			 */
			populateFractionComponents();
			Globals.coreWorker.setProjectChanged();
			kernel.update();
		}
	}

	private void removeFractionMIA() {
		removeFraction();
	}

	private void editDescriptionBtnClick() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit != null) {
			UnitsDiffkernel kernel = new UnitsDiffkernel();
			kernel.setBaseUnit(unit, this);
			TextDefinitionWindow win = new TextDefinitionWindow(this);
			String ctxt = descriptionCombo.getText();
			// Each description type opens the editor on its own unit text and then reloads the
			// memo from the core worker, so the memo shows the stored value.
			if (ctxt.equals(TextTypeEn.FRACTION_GENERAL.toName())) {
				win.open(TextTypeEn.FRACTION_GENERAL.toValue(), TextDefinitionWindow.TEXT_TYPE_EN,
						unit.getDescription(), unit);
				// update text
				descriptionMemo.setText(Globals.coreWorker.getDescription(
						unit, false));
			} else if (ctxt.equals(TextTypeEn.FRACTION_NOTES.toName())) {
				win.open(TextTypeEn.FRACTION_NOTES.toValue(), 1,
						unit.getConclusion(), unit);
				// update text
				descriptionMemo.setText(Globals.coreWorker.getText(
						unit.getConclusion(), unit, false));
			} else if (ctxt.equals(TextTypeEn.FRACTION_ADDITIONAL_NOTES
					.toName())) {
				win.open(TextTypeEn.FRACTION_ADDITIONAL_NOTES.toValue(), 1,
						unit.getNotes(), unit);
				// update text
				descriptionMemo.setText(Globals.coreWorker.getText(
						unit.getNotes(), unit, false));
			} else if (ctxt.equals(TextTypeEn.SOLUTIONS_RESUME.toName())) {
				win.open(TextTypeEn.SOLUTIONS_RESUME.toValue(), 1,
						unit.getSolutionsResume(), unit);
				// update text
				descriptionMemo.setText(Globals.coreWorker.getText(
						unit.getSolutionsResume(), unit, false));
			}
			kernel.update();
		} else {
			GUIAux.showWarningMessage(this, "Erro",
					"Nenhuma fracção activa");
		}
	}
        
        private void fractOrientComboChange() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro",
					"Nenhuma fracção seleccionada");
			return;
		}
		unit.setPrincipalOrientation(OrientationEn
				.fromName(fractOrientCombo.getText()));
                Globals.coreWorker.setProjectChanged();
	}

	private void fractionComboChange() {
		String nf_name = fractionCombo.getText();
		int proj_idx = Globals.coreWorker.projectLst.indexOf(Globals.coreWorker.getActiveProject());
		TreeItem rootNode = proj_idx >= 0 ? fractionView.getItem(proj_idx) : null;
		if (rootNode != null) {
			// The children of the active project's node are searched; if no name matches, the
			// previous selection stays and is handled as before.
			for (TreeItem fnode : rootNode.getItems()) {
				if (fnode.getText(0).equals(nf_name)) {
					fractionView.setSelection(fnode);
					break;
				}
			}
		}
		fractionViewSelectionChanged();
	}

	private void fractionViewSelectionChanged() {
		TreeItem[] selection = fractionView.getSelection();
		if (selection.length > 0) {
			TreeItem nodeSelected = selection[0];
			// Items with a parent are fractions; top-level items are projects, whose position
			// among the roots is used as the project index.
			if (nodeSelected.getParentItem() != null) //its a fraction
			{
				String fname = nodeSelected.getText(0);
				Project project = Globals.coreWorker.getActiveProject();
				project.getFractionByName(fname);
				setFractionActive(fname);
			} else //projectActive
			{
				int proj_sel_index = fractionView.indexOf(nodeSelected);
				Globals.coreWorker.setProjectActiveByIndex(proj_sel_index);
				setProjectActive();
			}
		}
	}

	private void fracNameBtnClick() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro",
					"Nenhuma fracção seleccionada");
			return;
		}
		FractionNameWindow nfw = new FractionNameWindow(this);
		String name = nfw.open(unit.getName());
		// A null name means the dialog was cancelled, and nothing changes.
		if (name != null) {
			unit.setName(name);
			// update fractionsView Panel
			updateFractions();
			updateFractionNamesCombo();
			Globals.coreWorker.setProjectChanged();
		}

	}

	private void itemDoubleClick() {
		editComponent();
	}

	protected boolean fileSaveAsMIA(Project aPact) {
		Project pact = aPact;
		// With no project given, the active one is used; with neither, nothing is saved and false
		// is returned.
		if (pact == null) {
			pact = Globals.coreWorker.getActiveProject();
		}
		if (pact == null) {
			return false; // not saved
		}

		String use_dir = System.getProperty("user.home");
		String lused_path = Globals.pref.getStringPreference(
				"LAST_DIR_USED", "");
		if (!lused_path.equals("")) {
			File f = new File(lused_path);
			if (f.exists()) {
				use_dir = lused_path;
			}
		}
		FileDialog fileDialog = new FileDialog(this, SWT.SAVE);
		fileDialog.setText("Gravar processo");
		fileDialog.setOverwrite(true);
		fileDialog.setFilterExtensions(new String[] { "*.dtz", "*.*" });
		fileDialog.setFilterNames(new String[] {
				"Ficheiros de Dentherm (*.dtz)", "Todos os ficheiros (*.*)" });
		fileDialog.setFilterPath(use_dir);
		String selected = fileDialog.open();
		if (selected != null) {
			// The extension is added whenever missing, so "calc" becomes "calc.dtz", while
			// "calc.txt" becomes "calc.txt.dtz".
			if (!selected.endsWith(".dtz")) {
				selected += ".dtz";
			}
			/*
			 * set project filename
			 */
			pact.setFileName(selected);
			// The file name is already set on the project, so the save below finds it non-empty
			// and does not come back here.
			return fileSaveMIA(null);
		}
		return false; // not saved
	}

	private boolean fileSaveMIA(Project aProject) {
		boolean success = true;
		Project pact = aProject;
		if (pact == null) {
			pact = Globals.coreWorker.getActiveProject();
		}
		if (pact != null) {
			String file_name = pact.getFileName();
			// An empty file name sends the save through the Save As dialog, which calls this
			// method again once a name is chosen.
			if (file_name.isEmpty()) {
				/*
				 * thus has no filename associated; open filedialog to retrieve
				 * filename
				 */
				return fileSaveAsMIA(pact);
			}
			/*
			 * save LAST DIR USED
			 */
			Globals.pref.setPreference("LAST_DIR_USED", pact.getFileName());

			ProjectFileSave pfile = new ProjectFileSave();
			pfile.setParams(pact, pact.getFileName(),false);
			try {
				// The save runs forked and cancelable inside a progress dialog; failures of the
				// runner are reported, then the error code below is checked.
				new ProgressMonitorDialog(this).run(true, true, pfile);
			} catch (InvocationTargetException e) {
				Globals.coreWorker.sendCrashError(e, true);
				 e.printStackTrace();
			} catch (InterruptedException e) {
				 Globals.coreWorker.sendCrashError(e, true);
				 e.printStackTrace();
			}
			// An error code other than 1 counts as failure, including when the runner threw before
			// setting it.
			if (pfile.mErrorCode != ProjectFileSave.OK) {
				String messg = "Erro ao gravar o processo\n"
						+ pfile.getErrorMessage();
				GUIAux.showWarningMessage(this, "Erro", messg);
				success = false;
			}
		}
		updateTitleName();
		/*
		 * update Recent Open Menus
		 */
		updateRecentOpenMenus();
		return success;
	}

	private void fileOpenMIA() {
		openProject("", false);
	}

	public void openProject(String aFilename, boolean aIsBackup) {
		/*
		 * get folder to open
		 */
		String file_name = aFilename;
		if (aFilename.equals("")) {
			String use_dir = System.getProperty("user.home");
			String lused_path = Globals.pref.getStringPreference(
					"LAST_DIR_USED", "");
			if (!lused_path.equals("")) {
				File f = new File(lused_path);
				if (f.exists()) {
					use_dir = lused_path;
				}
			}
			FileDialog fileDialog = new FileDialog(this);

			fileDialog.setText("Abrir processo");
			fileDialog
					.setFilterExtensions(new String[] { "*.dtz", "*.*" });
			fileDialog.setFilterNames(new String[] {
					"Ficheiros de Dentherm (*.dtz)",
					"Todos os ficheiros (*.*)" });
			fileDialog.setFilterPath(use_dir);
			String selected = fileDialog.open();
			file_name = selected;
		}
		if (file_name != null) {
			List<Project> open_projects = Globals.coreWorker.projectLst;
			// A file already open in the list of projects is refused by exact file name
			// comparison, so it is never loaded twice.
			for (Project project : open_projects) {
				if (project.getFileName().equals(file_name)) {
					String mesg = "O processo já se encontra aberto.\nImpossível continuar a leitura";
					GUIAux.showWarningMessage(this, "Erro", mesg);
					return;
				}
			}
			ProjectFileLoad pfile = new ProjectFileLoad();
			boolean repeat = true, force = false;
			// The loop only repeats for error code 3 after the user agrees, and reloads the same
			// file with force set; other codes end it.
			while (repeat) {
				Globals.pref.setPreference("LAST_DIR_USED", file_name);
				pfile.setParams(file_name, aIsBackup, force);
				pfile.loadProject(file_name, aIsBackup);
				Project proj = pfile.loadedProject();
				if (pfile.errorCode == ProjectFileLoad.OK && proj != null) {
					/*
					 * add project to be loaded to corecontroller
					 */
					int pid = Globals.coreWorker.addProject(proj);
					/*
					 * make active this project
					 */
					Globals.coreWorker.setProjectActive(pid);
					/*
					 * check loaded climate and replace if necessary
					 */
					Concelho concelho = proj.getConcelho();
					if (concelho != null) {
						Nuts nuts = concelho.getNuts();
						if (nuts != null) {
							// Only climate codes "30" and "29" are checked, and the user is asked
							// only when getM_a() is not 3.
							if ((nuts.getFile_clima_code().equals("30") && nuts.getM_a() != 3)
								||(nuts.getFile_clima_code().equals("29") && nuts.getM_a() != 3)) {
								String mesg = "O processo carregado possui uma climatologia desatualizada.\n"
										+ "Quer utilizar a nova climatologia no cálculo?";
								int res = GUIAux.showQuestionMessage(this, "Climatologia", mesg, SWT.YES | SWT.NO);
								if (res == SWT.YES) {
									try {
										List<Concelho> concelhos = ClimaDBase.getConcelhoLst(null);
										for (Concelho conc : concelhos) {
											// The new concelho is found by equal name; if none
											// matches, the loaded one is kept.
											if (conc.getName().equals(concelho.getName())) {
												proj.setConcelho(conc);
												break;
											}
										}
									} catch (Exception e) {
										Globals.coreWorker.sendCrashError(e,true);
									}
								}
							}
						}
					}
					setProjectActive();
					repeat = false;
				} else if (pfile.errorCode == ProjectFileLoad.ERROR) {
					String mesg = pfile.errorMsg;
					if (mesg.isEmpty()) {
						mesg = "O ficheiro " + file_name
								+ " não é válido ou está corrompido.\n"
								+ "Impossível continuar a leitura";
					}
					GUIAux.showWarningMessage(this, "Erro", mesg);
					repeat = false;
				} else if (pfile.errorCode == ProjectFileLoad.NOT_FOUND) {
					String mesg = "O ficheiro " + file_name
							+ " não foi encontrado.\n"
							+ "Impossível continuar a leitura";
					GUIAux.showWarningMessage(this, "Erro", mesg);
					repeat = false;
				} else if (pfile.errorCode == ProjectFileLoad.VERSION_ERROR) {
					String mssg = "A versão do ficheiro é superior à suportada pelo programa.\n";
					mssg += "Deseja continuar a tentar ler o processo?\n";
					mssg += "Poderão existir componentes e propriedades que não serão lidas.";
					int res = GUIAux.showQuestionMessage(this,
							"Continuar a ler?", mssg, SWT.YES
									| SWT.NO);
					if (res == SWT.YES) {
						force = true;
					} else {
						repeat = false;
					}
				}
			} // repeat
			updateTitleName();
			/*
			 * update Recent Open Menus
			 */
			updateRecentOpenMenus();
		} // fi file_name != null
		/*
		 * create a new project if empty
		 */
		if (Globals.coreWorker.getProjectLst().isEmpty()) {
			newProjectMIA();
			populateProjectComponents();
		}
		updateCalcModelCombo();
		checkBlindBoxesVersionAreCorrect();
	}

	private void updateRecentOpenMenus()
	{				
		// Old items are disposed first so repeated calls do not add the same entries twice.
		for (MenuItem mi : menuRecents.getItems()) {
			mi.dispose();
		}
		// Up to five recent files are read from RECENT_FILE_0 to RECENT_FILE_4; a missing or blank
		// key yields no menu item.
		for (int x = 0; x < 5; x++) {

			String str = "RECENT_FILE_" + x;
			String f_name = "";
			try {
				f_name = Globals.pref.getStringPreference(str).trim();
			}catch (EUserException e1) {
			}
			if (!f_name.isEmpty()) {
				MenuItem mitem = new MenuItem(menuRecents, SWT.PUSH);
				mitem.setText(f_name);
				mitem.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent iEvent) {
						openRecentMIA(iEvent);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent iEvent) {
						// Default selection behaves like a normal click, so both open the file.
						widgetSelected(iEvent);
					}

				});
			}
		}
	}
	
	private void openRecentMIA(SelectionEvent aIEvent) {
		MenuItem menu = (MenuItem) aIEvent.getSource();
		// The menu item's text is the full file path, so opening uses it directly with no dialog.
		String send_txt = menu.getText();
		String file_name = send_txt;
		openProject(file_name, false);
	}
	
	
	/**
	 * Builds the shell title from the product name, the project file name and any licence
	 * restriction.
	 */
	public void updateTitleName() {
		String base_name = "Dentherm";
		Project project = Globals.coreWorker.getActiveProject();		
		String pname = " - Sem nome";
		if ( project != null && (project.getFileName() != null)) {
			pname = project.getFileName();
			if ( pname.equals("") == false) {
				pname = " - " + pname;
				// The " - " prefix is counted in the length, so only the last 40 characters are
				// kept and "..." is put in front. A 50-character name keeps its last 38
				// characters, shown as " - ..." followed by those 40 characters.
				if ( pname.length() > 40 ) {
					pname = pname.substring(pname.length()-40);
					pname = " - ..." + pname;
				}
			}
		}
		
		String limit_name = "";
		if ( Globals.coreWorker.maySave == false) {
			limit_name = " (restrição: gravar)";
		}
		// This check runs after the save check, so when both flags are false the longer export
		// text replaces the save text instead of being added to it.
		if ( Globals.coreWorker.mayExport == false) {
			limit_name = " (restrição: gravar; xml; imprimir; pdf)";
		}
		
		
		String final_name = base_name + pname + limit_name;
		setText(final_name);
	}
	
	/**
	 * Esta função é chamada para definir uma fracção activa, que será aquela que
	 * é mostrada por omissão na janela principal.
	 */
	private void setProjectActive() {
		// Seleccionar fracção por omissão:
		Project project = Globals.coreWorker.getActiveProject();		
		// With no project, or a project with no units, no unit is active and the unit fields are
		// cleared. Otherwise the first unit of getUnitLst(true) becomes the active one.
		if ( project != null) {
			List<Unit> frac_lst = project.getUnitLst(true);
			if ( frac_lst.size() > 0) {
				Unit sel_frac = frac_lst.get(0);
				setFractionActive(sel_frac.getName());
			} else {
				setFractionActive(null);
				cleanFractionData();
			}
		} else {
			setFractionActive(null);
			cleanFractionData();
		}
		
		// gui
		updateFractions();
		populateProjectComponents();
		updateTitleName();
	}
		
	/**
	 * actualiza as caixas de texto referentes à geometria
	 */
	private void updateFractionGeometry() {
		// The geometry labels need a current unit. Without one a warning is shown and the labels
		// keep their old values.
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if ( unit == null) {
			GUIAux.showWarningMessage(this, "Erro", "Nenhuma fracção seleccionada");
			return;
		}
		
		UnitSize fz = unit.getUnitSize();
		double mfh = fz.getMeanFloorHeight();
		lblFloor.setText(Integer.toString(unit.getUnitSize().getFloorNumber()));
		// Height to floor is the height from ground plus mean floor height times number of floors,
		// rounded to 2 places. Example: 3.0 + 2.7 × 2 = 8.4 m.
		lblHeightToFloor.setText(Double.toString(DMath.roundf(unit.getHeightFromGround()+mfh*unit.getNumberFloors(), 2))+" m");
		
		// ESSC units have no room count, and their area, ceiling and volume come from the
		// principal area and the type A size values. Other units show "T" plus the room count.
		if ( unit.getUnitType() == UnitTypeEn.ESSC) {
			lblNRooms.setText("-");
			lblArea.setText(Double.toString(unit.getPrincipalArea())+" m²");
			lblCeiling.setText(Double.toString(unit.getUnitSize().getTypeACeiling(true))+" m");	
			lblVolume.setText(Double.toString(unit.getUnitSize().getTypeAVolume(true))+" m³");
		}else{
			lblNRooms.setText("T"+unit.getNumberRooms());
			lblArea.setText(Double.toString(unit.getArea())+" m²");
			lblCeiling.setText(Double.toString(unit.getUnitSize().getCeiling(true))+" m");		
			lblVolume.setText(Double.toString(unit.getVolume(true))+" m³");
		}
	}
	
	
	/**
	 * An EXISTENT process only offers CERT, and that context is also written back into the
	 * project. Other process types offer PRECERT at index 0 and CERT at index 1. The active
	 * project must not be null here.
	 */
	private void updateContextCombo() {
		Project project = Globals.coreWorker.getActiveProject();
		contextCombo.removeAll();						
		if ( project.getProcessType() == ProcessTypeEn.EXISTENT) {
			contextCombo.add(REHContextTypeEn.CERT.toName());
			project.setRehContextType(REHContextTypeEn.CERT);
			contextCombo.select(0);
		} else {
			contextCombo.add(REHContextTypeEn.PRECERT.toName());
			contextCombo.add(REHContextTypeEn.CERT.toName());	
			int ind_sel = 0;
			if ( project.getRehContextType() == REHContextTypeEn.CERT) {
				ind_sel = 1;
			}
			contextCombo.select(ind_sel);			
		}
		
		updateEmissionContext();				
	}
	
	/**
	 * Fills every project widget from the active project. Returns at once when there is no
	 * project. The call order matters because some helpers read combos or project values that
	 * earlier steps set.
	 */
	private void populateProjectComponents() {
		Project project = Globals.coreWorker.getActiveProject();
		if ( project == null) {
			return;	// nenhum projecto seleccionado			
		}
		
		regulationCombo.removeAll();
		int selected = -1;
		int cnt = 0;
		for (RegulationEn reg : RegulationEn.values()) {
			regulationCombo.add(reg.toName());
		}
		// The regulation combo always selects its first entry. The project value is not looked at.
		regulationCombo.select(0);
		
		int ind_sel = -1;
		int cur_ind = 0;		
		proccTypeCombo.removeAll();
		for ( ProcessTypeEn proc : ProcessTypeEn.values()) {
			proccTypeCombo.add(proc.toName());
			if ( project.getProcessType() == proc) {
				ind_sel = cur_ind;
			}
			
			cur_ind++;
		}
		if ( ind_sel != -1) {
			proccTypeCombo.select(ind_sel);
		}
		
		
		// ////////////////////////
		// TIPO DE EDIFÍCIO
		
		ind_sel = -1;		
		isMixedUsage.setEnabled(true);
		if ( project.getBuildingUsageType() == BuildingUsageTypeEn.MIXED) {
			isMixedUsage.setSelection(true);
		} else {
			isMixedUsage.setSelection(false);
		}
				
		// final building usage types
		buildTypeCombo.setEnabled(true);		
		buildTypeCombo.removeAll();
		cnt = 0;
		for ( BuildingUnitsTypeEn bft : BuildingUnitsTypeEn.values() ) {
			buildTypeCombo.add(bft.toName());
			if ( project.getBuildingFractionsType() == bft) {
				ind_sel = cnt;
			}
			cnt++;
		}
		
		// When the project's fraction type matches no entry, the first entry is selected and the
		// change handler runs so the project takes the default type.
		if ( ind_sel != -1) {
			buildTypeCombo.select(ind_sel);
		} else {
			buildTypeCombo.select(0);
			buildTypeComboChanged();
		}
		
		
		// enable REH context after defining the REH type
		contextCombo.setEnabled(true);
		blbBuildType.setEnabled(true);
		
		
		// contexto de reabilitação
		updateContextCombo();
		
		//Process date
		if (project.getProcessType() != ProcessTypeEn.EXISTENT) {
			processDateEdit.setEnabled(true);
			lblprocessDate.setEnabled(true);			
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			processDateEdit.setText(sdf.format(project.getProcessDate()));
		} else {
			processDateEdit.setEnabled(false);
			processDateEdit.setText("-");
			lblprocessDate.setEnabled(false);
		}
		
		//NUTS combo
		nutsCombo.setEnabled(true);
		lblNUTS.setEnabled(true);
		
		
		// Construction year
		if ( project.getProcessType() == ProcessTypeEn.BIG_REMODELIG ||
				 project.getProcessType() == ProcessTypeEn.EXISTENT || 
				 (project.getRehContextType() == 
							 REHContextTypeEn.CERT)  ) 
		{
			consYearEdit.setEnabled(true);
			lblConstYear.setEnabled(true);
			// The construction year items are added only once. Later calls keep the existing list
			// and only change the text.
			if ( consYearEdit.getItemCount() < 1) {
				for (ConstructionYearEn cyear : ConstructionYearEn.values()) {
					consYearEdit.add(cyear.toName());
				}
			}
						
			// Values 1 to 10 are read as ConstructionYearEn codes and shown by name. Any other
			// value is shown as the plain year from getConstYear(true).
			if ( project.getConstYear(false) < 11 && 
					project.getConstYear(false) > 0) 
			{
				ConstructionYearEn cyear = 
						ConstructionYearEn.fromValue(project.getConstYear(false));
				consYearEdit.setText(cyear.toName());
			} else {
				consYearEdit.setText(Integer.toString(project.getConstYear(true)));
			}
			
		} else {
			consYearEdit.setEnabled(false);
			lblConstYear.setEnabled(false);			
		}		
		
		checkActivateCertOptions();
		
		
		// Populate concelho combo
		try {
			// The county list is reloaded from the climate database each time. setFreguesiaCombo
			// below searches this list.
			mConcelhoLst = ClimaDBase.getConcelhoLst(null);
			
			// Concelho combo
			ind_sel = -1;
			cur_ind = 0;	
			concelhoCombo.removeAll();
			for ( Concelho concelho : mConcelhoLst) {							

				concelhoCombo.add(concelho.getName());	
				// A county is selected only when the project marks it as defined, so a default
				// county leaves the combo with no selection.
				if( project.getConcelho() != null && 
						project.getConcelho().getName().equals(concelho.getName()) &&
							project.mWasConcelhoDefined ) 
				{
					ind_sel = cur_ind;
				}
				cur_ind++;
			}
			
			if ( ind_sel != -1) {
				concelhoCombo.select(ind_sel);
			}
			
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(this, "Erro", mess);
		}
		
		// nuts correspondentes ao concelho definido
		nutsCombo.removeAll();
		// project.getConcelho() is dereferenced here with no null check. Only the county's own
		// NUTS is offered.
		Nuts nuts = project.getConcelho().getNuts();
		if ( nuts != null) {
			nutsCombo.add(nuts.getName());
			nutsCombo.setText(nuts.getName());
		}
			
		
		// Freguesia combo
		setFreguesiaCombo(concelhoCombo.getText());
		
		Freguesia freguesia = project.getFreguesia();
		if ( freguesia != null) {
			freguesiaNumberEdit.setText(freguesia.getNumber());
		}
		
			
		// Populate Associações combos
		ind_sel = -1;
		int ind_sel2 = -1;
		int ind_sel3 = -1;
		cur_ind = 0;
		projProfAssCombo.removeAll();
		constProfAssCombo.removeAll();
		supervisorAssCombo.removeAll();
		// The three professional-order combos share one list and one index counter. Each keeps its
		// own selected index, taken from the designer, technician or supervisor.
		for ( ProfessionalOrderEn p_order: ProfessionalOrderEn.values()) {
			projProfAssCombo.add(p_order.toName());
			constProfAssCombo.add(p_order.toName());
			supervisorAssCombo.add(p_order.toName());
			if ( project.getDesigner() != null &&
					project.getDesigner().getProfOrder() == p_order) {
				ind_sel = cur_ind;
			}
			
			if ( project.getTechnician() != null &&
				project.getTechnician().getProfOrder() == p_order) {
				ind_sel2 = cur_ind;
			}

			if ( project.getSupervisor() != null &&
				project.getSupervisor().getProfOrder() == p_order) {
			ind_sel3 = cur_ind;
			}
			cur_ind++;
		}
		
		if ( ind_sel != -1) {
			projProfAssCombo.select(ind_sel);
		}
		
		if ( ind_sel2 != -1) {
			constProfAssCombo.select(ind_sel2);
		}
		
		if ( ind_sel3 != -1) {
			supervisorAssCombo.select(ind_sel3);
		}
		
		// Populate Regiões combo
		ind_sel = -1;
		cur_ind = 0;
		regiaoCombo.removeAll();
		for ( RegionsEn region: RegionsEn.values()) {
			regiaoCombo.add(region.toName());
			if ( project.getRegion() == region) {
				ind_sel = cur_ind;
			}
			cur_ind++;
		}
		
		if ( ind_sel != -1) {
			regiaoCombo.select(ind_sel);
		}	
		
		
		// populate Local combo
		localCombo.removeAll();
		ind_sel = -1;
		cur_ind = 0;
		for ( ExposureEn exposure : ExposureEn.values() ) {
			localCombo.add(exposure.toName());
			if ( project.getExposure() == exposure) {
				ind_sel = cur_ind;
			}
			cur_ind++;
		}
		
		if ( ind_sel != -1) {
			localCombo.select(ind_sel);
		}	
		
		
		// Desenho e concepção
		desigProjEdit.setText(project.getProjectDesignation());		
		
		consAdrssEdit.setText(project.getConstructionAddress());
		
		consAdrss2Edit.setText(project.getBusinessVenture());
		
		postCodeOneEdit.setText(project.getMajorPostalCode());
		postalCodeTwoEdit.setText(project.getMinorPostalCode());
		placeEdit.setText(project.getPlace());
		
		// Conservatória
		noInscriptionCheck.setSelection(project.isConservatoriaInscriptionMissing());
		nconsEdit.setEnabled(!project.isConservatoriaInscriptionMissing());
		nameEdit.setEnabled(!project.isConservatoriaInscriptionMissing());
		inscEdit.setEnabled(!project.isConservatoriaInscriptionMissing());
		// When the registry inscription is missing, its three fields are disabled and emptied.
		// Otherwise the number is shown as an integer.
		if ( project.isConservatoriaInscriptionMissing()) {
			nconsEdit.setText("");
			nameEdit.setText("");
			inscEdit.setText("");
		} else {
			nconsEdit.setText(Integer.toString(project.getConservatoriaNumber()));
			nameEdit.setText(project.getConservatoriaName());
			inscEdit.setText(project.getConservatoriaInsc());
		}
		
		matrizEdit.setText(project.getMatrizNumber());
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
		dateEdit.setText(sdf2.format(project.getDate()));
		
		// Número de pisos
		buildingFloorNumberEdit.setText(Integer.toString(project.getNumberFloors()));
		
		undergroundFloorNumberEdit.setText(Integer.toString(project.getUndergroundFloors()));
		
		// Requerente data
		if ( project.getOwner() != null ) {
			reqNameEdit.setText( project.getOwner().getName());
			reqAdressEdit.setText(project.getOwner().getAddress());
			ownerDoorEdit.setText(project.getOwner().getDoor());
			ownerFloorEdit.setText(project.getOwner().getFloor());
			nifEdit.setText(project.getOwner().getNif());
			phoneEdit.setText(project.getOwner().getPhone());
			reqProfEdit.setText(project.getOwner().getProfessionalNumber());
			reqMailEdit.setText(project.getOwner().getEmail());
			ownerMajorPCode.setText(project.getOwner().getMajorpcode());
			ownerMinorPCode.setText(project.getOwner().getMinorpcode());
		} else {
			reqNameEdit.setText("");
			reqAdressEdit.setText("");
			ownerDoorEdit.setText("");
			ownerFloorEdit.setText("");
			nifEdit.setText("");
			phoneEdit.setText("");
			reqProfEdit.setText("");
			reqMailEdit.setText("");
			ownerMajorPCode.setText("");
			ownerMinorPCode.setText("");
		}
		
		// Projectistas data
		if ( project.getDesigner() != null) {			
			projNameEdit.setText(project.getDesigner().getName());
			projEntEdit.setText(project.getDesigner().getCompany());
			projInscNEdit.setText(project.getDesigner().getProfessionalNumber());
		} else {
			projNameEdit.setText("");
			projEntEdit.setText("");
			projInscNEdit.setText("");
		}

		if ( project.getTechnician() != null) {	
			respConstName.setText(project.getTechnician().getName());
			respConsInsEdit.setText(project.getTechnician().getProfessionalNumber());
			constEnterEdit.setText(project.getTechnician().getCompany());
		} else {
			respConstName.setText("");
			respConsInsEdit.setText("");
			constEnterEdit.setText("");			
		}
		
		if ( project.getSupervisor() != null) {
			supervisorName.setText(project.getSupervisor().getName());
			supervisorInsEdit.setText(project.getSupervisor().getProfessionalNumber());
			supervisorCompany.setText(project.getSupervisor().getCompany());
		} else {			
			supervisorName.setText("");
			supervisorInsEdit.setText("");
			supervisorCompany.setText("");
		}
		
		// perito qualificado (certificação energética)
		expertNameEdit.setText(project.getStringVar("perito", ""));
		expertNumberEdit.setText(project.getStringVar("numperito", ""));
		
		// Miscelaneous data
		altConsEdit.setText(Integer.toString(project.getConstAltitude()));
		distWaterEdit.setText(Double.toString(project.getConstDistanceShore()));
		
		checkZones();
		
		// contexto de emissão
		updateEmissionContext();
		
		boolean b = project.getBoolVar("ADENE_OWNER_FOREIGN", false);
		isForeignCheck.setSelection(b);
		
		b = project.getBoolVar("ADENE_BUILDING_LIFT", false);
		hasElevatorCheck.setSelection(b);

		contextUpdated();
	
		// Actualizar aspecto da label com opções de cálculo
		updateRoadmapLabel();
		
		updateCalcModelCombo();
		
		// motivo de emissão
		motiveCombo.removeAll();
		ind_sel = -1;
		cur_ind = 0;		
		
		// The flag is true when a motive is already set, even though its name suggests the
		// opposite. In that case the NAO_DEFINIDO entry is left out of the combo.
		boolean mot_not_defined = false;
		if ( project.getCertificateMotive() != CertEmissionMotiveEn.NAO_DEFINIDO) {
			mot_not_defined = true;
		}
		
		for ( CertEmissionMotiveEn motive : CertEmissionMotiveEn.values()) {
			// cur_ind counts only the entries that are added, so the selected index stays in line
			// with the combo even when an entry is skipped.
			if ( (mot_not_defined & motive == CertEmissionMotiveEn.NAO_DEFINIDO) == false)
			{
				motiveCombo.add(motive.toName());
				if ( project.getCertificateMotive() == motive ) {
					ind_sel = cur_ind;
				}
				cur_ind++;
			}
		}
		
		if ( ind_sel != -1) {
			motiveCombo.select(ind_sel);
		}
		
		updateTypeOfRehabVisibilityAndData();
		
		updateLockIconVisibility();
	}
	
	
	/**
	 * Rebuilds the emission context combo from the project's context, its process type, and
	 * whether the current unit is ESSC. The active project must not be null.
	 */
	private void updateEmissionContext() {
		Project proj = Globals.coreWorker.getActiveProject();
		Unit unit = Globals.coreWorker.getCurrentUnit();
			
		// definir certificação limitada à fração ou ao edifício
		boolean isRecs = false;
		if ( unit != null && unit.getUnitType() == UnitTypeEn.ESSC) {
			isRecs = true;
		}
					
		// opções do contexto de reabilitação
		certEnquadCombo.setEnabled(true);
		
		// obter contexto de emissão
		REHContextTypeEn ctype = proj.getRehContextType();
		int sel = -1;
		int cnt = 0;
		certEnquadCombo.removeAll();
		
		for ( CertEmissionContextEn cm : CertEmissionContextEn.getValues(
							ctype, proj.getProcessType(), isRecs) ) 
		{
			certEnquadCombo.add(cm.toName());
			if ( proj.getCertificateContext() == cm ) {
				sel = cnt;
			}
			cnt++;
		}
		
		if ( sel != -1) {
			certEnquadCombo.select(sel);
		} else {
			// When the saved context is not allowed under the current options, the first allowed
			// one is selected and the change handler runs so the project follows.
			certEnquadCombo.select(0);
			certMotiveContextChanged();
		}
	}
	
	
	/**
	 * The winter and summer zone labels show "--" while no county is set. With no project they are
	 * left as they are.
	 */
	private void checkZones() {
		Project project = Globals.coreWorker.getActiveProject();
		if ( project != null) {			
			Concelho concelho = project.getConcelho();
			if ( concelho != null) {
				// Zona de Inverno
				String wz = "--";
				wz = ProjectData.getWinterZone(project);
				lInv.setText(wz);			
				
				// Zona de Verão
				String sz = "--";
				sz = ProjectData.getSummerZone(project);
				lVer.setText(sz);
				
			} else {
				lInv.setText("--");
				lVer.setText("--");
			}
			
		}
	}

	
	
	/**
	 * Populate freguesia combo and set freguesia number according to the given
	 * concelho name. 
	 * @param aConcelhoName Nome do concelho donde ir buscar a lista de freguesias
	 */
	private void setFreguesiaCombo(String aConcelhoName) {
		freguesiaCombo.removeAll();
		Project project = Globals.coreWorker.getActiveProject();
		for ( Concelho concelho : mConcelhoLst) {
			String name = concelho.getName();
			if ( name.equals(aConcelhoName) == false) {
				continue;
			}
			
			int ind_sel = -1;
			int cur_ind = 0;					
			for ( Freguesia freguesia : concelho.getFreguesiasLst() ) {
				freguesiaCombo.add(freguesia.getName());
				if ( project != null && project.getFreguesia() != null && 
						project.getFreguesia().getName().equals(freguesia.getName())) {
					ind_sel = cur_ind;
				}
				cur_ind++;
			}
			
			if ( ind_sel != -1) {
				freguesiaCombo.select(ind_sel);
				// The number is taken from the project's own parish, whose name matched this
				// entry.
				freguesiaNumberEdit.setText(project.getFreguesia().getNumber());				
			} else {
				// With no matching parish, the first entry is selected and its number is looked up
				// by name. On an empty parish list the text is empty, so the number field is not
				// changed.
				freguesiaCombo.select(0);
				String txt = freguesiaCombo.getText();
				for ( Freguesia freguesia : concelho.getFreguesiasLst() ) {
					if ( txt.equals(freguesia.getName()) ) {
						freguesiaNumberEdit.setText(freguesia.getNumber());
					}
				}
			}
			
			break;
		}
	}

	private void concelhoComboChanged()
	{
		Project project=Globals.coreWorker.getActiveProject();
		if (project == null){
			return;
		}
		String conc_name = concelhoCombo.getText();
		// The condition groups as (concelho set and name differs) or never defined. So a first
		// selection is always applied, even when the project has no concelho yet.
		if ((project.getConcelho()!=null) && !project.getConcelho().getName().equals(conc_name) || !project.mWasConcelhoDefined){

			for (Concelho concelho: mConcelhoLst)
			{
				if (concelho.getName().equals(conc_name)){
					project.setConcelho(concelho);
					// The first freguesia becomes the default for a newly chosen concelho. This
					// needs a non-empty freguesia list; an empty one throws here.
					Freguesia freguesia=concelho.getFreguesiasLst().get(0);
					project.setFreguesia(freguesia);
					// The loop does not break after a match. A duplicate concelho name ends up
					// with the last match winning.
					project.mWasConcelhoDefined = true;
				}
			}

			// This is reached when no list entry matched the combo text and the project had no
			// concelho before. The region, freguesia and NUTS widgets are left untouched.
			if ((project.getConcelho() == null)){
				return;
			}

			// S and N share index 0, M maps to 1, and every other sub-region falls to 2. This
			// relies on the item order already in regiaoCombo.
			SubRegionsEn concelho_region = project.getConcelho().getSubRegion();
			if (concelho_region == SubRegionsEn.S || concelho_region == SubRegionsEn.N) {
				regiaoCombo.select(0) ;
			} else {
				if (concelho_region == SubRegionsEn.M) {
					regiaoCombo.select(1);
				} else {
					regiaoCombo.select(2);
				}
			}

			freguesiaCombo.removeAll();
			for (Freguesia freguesia : project.getConcelho().getFreguesiasLst()) {
				freguesiaCombo.add(freguesia.getName());
			}
			// Index 0 matches the freguesia set above, so the combo and the project agree without
			// another lookup.
			freguesiaCombo.select(0);

			freguesiaNumberEdit.setText(project.getFreguesia().getNumber());

			// The NUTS combo only ever holds the concelho's single NUTS entry. It stays empty when
			// the concelho has none.
			nutsCombo.removeAll();
			if (project.getConcelho()!=null) {
				Nuts nuts = project.getConcelho().getNuts();
				if (nuts != null)  {
					nutsCombo.add(nuts.getName());
					nutsCombo.setText(nuts.getName());
				}
			}

			checkZones();

		}
	}

	/**
	 * Selecting a freguesia only updates the project when its name is found in the current
	 * concelho's list. Unknown text is ignored.
	 */
	private void freguesiaComboChanged() {
		Project project=Globals.coreWorker.getActiveProject();
		if (project==null) {
			return;
		}
		Concelho concelho=project.getConcelho();

		if (concelho==null) {
			return;
		}

		String freguesia_name=freguesiaCombo.getText();
		for (Freguesia freguesia : concelho.getFreguesiasLst()) {
			if (freguesia.getName().equals(freguesia_name)) {
				project.setFreguesia(freguesia);
				freguesiaNumberEdit.setText(freguesia.getNumber());
				return;
			}
		}
	}

	/**
	 * Construction year only applies to existing buildings, big remodelling or certification
	 * contexts. In every other case the field is disabled but keeps its value.
	 */
	private void checkActivateCertOptions() {
		Project project=Globals.coreWorker.getActiveProject();

		if (project != null) {

			if ((project.getProcessType() == ProcessTypeEn.EXISTENT) || (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG) ||
				(project.getRehContextType()==REHContextTypeEn.CERT)) {
				consYearEdit.setEnabled(true);
				lblConstYear.setEnabled(true);

				// Items are filled only once, on first enable, so that repeated calls do not
				// duplicate the enum names.
				if (consYearEdit.getItemCount()<1) {
					for (ConstructionYearEn cyear : ConstructionYearEn.values()) {
						consYearEdit.add(cyear.toName());
					}
				}

				// Stored years 1..10 map directly to a ConstructionYearEn entry. A value of 0
				// means unset and defaults to the first item, then runs consYearEditDone so the
				// project records it. Other values leave the text as it is.
				if (project.getConstYear(false)<11 && (project.getConstYear(false)>0)) {
					ConstructionYearEn cyear=ConstructionYearEn.fromValue(project.getConstYear(false));
					consYearEdit.setText(cyear.toName());
				} else {
					if (project.getConstYear(false)==0) {
						consYearEdit.select(0);
						consYearEditDone();
					}
				}

			} else {
				consYearEdit.setEnabled(false);
				lblConstYear.setEnabled(false);
			}
		}
	}

		/**
		 * Rebuilds the project/fraction tree. Each call recreates every project root from scratch,
		 * then reconciles the active project's children by name.
		 */
		private void updateFractions() {
		List<Unit> unitLst;
		fractionView.removeAll();
		// getActiveProject() is dereferenced below, so a non-empty project list is assumed to have
		// an active project. proj_sel stays -1 otherwise, and getItem(-1) throws.
		if (Globals.coreWorker.projectLst.size()==0) {
			return;
		}
		// A current unit no longer in the project (removed, or replaced by its global improvement
		// measure) gives way to the fraction now under its name, or else to the first fraction.
		Unit current=Globals.coreWorker.getCurrentUnit();
		if (current!=null && !Globals.coreWorker.getActiveProject().getUnitLst().contains(current)) {
			Unit next=Globals.coreWorker.getActiveProject().getFractionByName(current.getName());
			setFractionActive((next!=null ? next : Globals.coreWorker.getActiveProject().getUnitLst(false).get(0)).getName());
		}
		Display d=Display.getDefault();
		int proj_curr=0;
		int proj_sel=-1;
		for (Project proj:Globals.coreWorker.projectLst) {
			// Automatic global result measures are cleared on every project each time the tree is
			// refreshed.
			proj.clearAutomaticGlobalResultsMeasures();

			String proj_name=proj.getProjectCode();
			// Style 2049 is passed as a raw int.
			TreeItem ti=new TreeItem(fractionView,2049);

			ti.setText(proj_name);
			ti.setFont(fontBold);
			ti.setImage(SWTResourceManager.getImage(ThermMainWindow.class,"/building_24.png"));
			if (proj.equals(Globals.coreWorker.getActiveProject())) {
				proj_sel=proj_curr;
				ti.setBackground(d.getSystemColor(15));
			}
			proj_curr++;
		}
		// Check  fractions of actual project
		unitLst=Globals.coreWorker.getActiveProject().getUnitLst(true);
		TreeItem rlevel=fractionView.getItem(proj_sel);
		int c_count=rlevel.getItemCount();
		boolean not_exit=true;
		int xcnt=0;
		Unit factive=Globals.coreWorker.getCurrentUnit();
		// Children whose name no longer matches any unit are cleared. xcnt advances only on a kept
		// node and c_count is re-read after clearing, so the loop ends when xcnt reaches the
		// count.
		while (not_exit){
			if (xcnt==c_count) {
				not_exit=false;
			} else {
				TreeItem node=rlevel.getItem(xcnt);
				if (node!=null){
					boolean found=false;
					// check if exist
					for (Unit unit:unitLst){
						if (node.getText().equals(unit.getName())){
							found=true;
						}
						if (factive!=null) {
							if (node.getText().equals(factive.getName())) {
								fractionView.select(node);
								rlevel.setExpanded(true);
							}
						}
					}
					if (!found) {
						// clear() resets the item rather than disposing it, so the item count may
						// not drop. Only a later found match advances xcnt.
						rlevel.clear(xcnt, true); // clears the fraction item
						c_count=rlevel.getItemCount();
					} else {
						xcnt++;
					}
				}
			}
		}

		// check if unit already exist
		for (Unit unit:unitLst) {
			if (unit.isImprovementMeasure()) {
				continue;
			}
			boolean found=false;
			TreeItem node=null;
			// A unit whose name already has a child node is not added again. Two units with the
			// same name therefore share one node.
			for (xcnt=0;xcnt<rlevel.getItemCount();xcnt++){
				node=rlevel.getItem(xcnt);
				if (node.getText().equals(unit.getName())) {
					found=true;
					break;
				}
			}

			if (!found) {
				String f_name=unit.getName();
				TreeItem item = new TreeItem(rlevel, 1);
				item.setText(0,f_name);
				if (unit.getUnitType() == UnitTypeEn.EHSC) {
					item.setImage(SWTResourceManager.getImage(ThermMainWindow.class,"/door_24.png"));
				} else {
					item.setImage(SWTResourceManager.getImage(ThermMainWindow.class,"/glass_door.png"));
				}
				if (factive!=null) {
					if (f_name.equals(factive.getName())) {
						fractionView.select(item);
						rlevel.setExpanded(true);
					}
				}
			}
		}

		// Virtual fractions are shown only when the checkbox is on. Each matching parent's
		// children are removed and rebuilt, linked via getImprovementAssociatedToFId() ==
		// getUnitId().
		if (improvMeasuresCheck.getSelection()) {
			// Add virtual fractions to their parents
			for (Unit unit : unitLst) {
				if (unit.isImprovementMeasure()) {
					continue;
				}
				TreeItem node=null;
				for (xcnt=0;xcnt<rlevel.getItemCount();xcnt++){
					node=rlevel.getItem(xcnt);
					if (node.getText(0).equals(unit.getName())) {
						node.removeAll();
						for (Unit vir_unit : unitLst) {
							if (vir_unit.isImprovementMeasure() && (vir_unit.getImprovementAssociatedToFId()==unit.getUnitId())) {
								// A new Font is created for every virtual item and is not disposed
								// here.
								Font itFont = new Font(getDisplay(), "Arial", 9, SWT.ITALIC);
								String f_name=vir_unit.getName();
								TreeItem item = new TreeItem(node, SWT.NONE);
								item.setText(0, f_name);
								item.setFont(itFont);
								item.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/bulb_24.png"));
								if (factive!=null) {
									if (f_name.equals(factive.getName())) {
										fractionView.select(item);
										node.setExpanded(true);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only selected items whose text equals the unit name get their icon refreshed. EHSC uses the
	 * door icon and all other types use the glass door.
	 */
	private void updateFractionIcon(Unit aUnit) {
		TreeItem[] selection=fractionView.getSelection();
		if (selection.length>0) {
			for (TreeItem ti:selection){
				if (aUnit.getName().equals(ti.getText(0))) {
					if (aUnit.getUnitType() == UnitTypeEn.EHSC) {
						ti.setImage(SWTResourceManager.getImage(ThermMainWindow.class,"/door_24.png"));
					} else {
						ti.setImage(SWTResourceManager.getImage(ThermMainWindow.class,"/glass_door.png"));
					}
				}
			}
		}
	}

	/**
	 * Resets fraction-level widgets to empty. The fraction combo and description type list are
	 * refilled from the active project and TextTypeEn.
	 */
	private void cleanFractionData() {
		showFractionImage("");

		updateUnitResults();

		lblFloor.setText("");
		lblNRooms.setText("");
		lblHeightToFloor.setText("");
		lblArea.setText("");
		lblCeiling.setText("");
		lblVolume.setText("");
		latEdit.setText("");
		longEdit.setText("");
		descriptionMemo.setText("");
		utilTypeEdit.setText("");
		fractionCombo.removeAll();
		if (Globals.coreWorker.getActiveProject()!=null) {
			List<Unit> unitLst = Globals.coreWorker.getActiveProject().getUnitLst(false);

			for (Unit fracTemp : unitLst) {
				fractionCombo.add(fracTemp.getName());
			}
		}
		TextTypeEn[] type_txt_lst=TextTypeEn.getFractionTextTypeList();

		descriptionCombo.removeAll();
		for (TextTypeEn typ:type_txt_lst) {
			descriptionCombo.add(typ.toName());
		}
		// Index 0 assumes getFractionTextTypeList() is non-empty.
		descriptionCombo.select(0);
		inertiaLabel.setText(InertiaEn.STRONG.toName());


		updateProjectDescription();

		// Only the component categories named here lose their children. The match is by exact
		// label text, so any category renamed elsewhere is skipped.
		for (TreeItem ti: compPanel.getItems()) {
			if (ti.getText().equals("Espa\u00e7os N\u00e3o \u00dateis")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("V\u00e3os Envidra\u00e7ados")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Envolventes Exteriores")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Envolventes Interiores")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Envolventes em Contacto com o Solo")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Pontes T\u00e9rmicas Lineares")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Sistemas t\u00e9cnicos")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Sistemas t\u00e9cnicos e equipamentos")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Perfis de utiliza\u00e7\u00e3o")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Sistemas de AQS")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Sistemas de Energia Solar")) {
				ti.clearAll(true);
			}  else if (ti.getText().equals("Sistemas de Climatiza\u00e7\u00e3o")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Outros Sistemas de Energ. Renov\u00e1veis")) {
				ti.clearAll(true);
			}
		}

		Project project=Globals.coreWorker.getActiveProject();
		// Descript fields
		if (project != null) {
			desigProjEdit.setText("");
			consAdrssEdit.setText("");
			postCodeOneEdit.setText("");
			postalCodeTwoEdit.setText("");
			placeEdit.setText("");
			noInscriptionCheck.setSelection(false);
			nconsEdit.setText("");
			nameEdit.setText("");
			inscEdit.setText("");
			matrizEdit.setText("");
			dateEdit.setText("");
			processDateEdit.setText("");
			reqNameEdit.setText("");
			reqAdressEdit.setText("");
			ownerDoorEdit.setText("");
			ownerFloorEdit.setText("");
			nifEdit.setText("");
			phoneEdit.setText("");
			reqProfEdit.setText("");
			reqMailEdit.setText("");
			ownerMajorPCode.setText("");
			ownerMinorPCode.setText("");
			projNameEdit.setText("");
			projEntEdit.setText("");
			projInscNEdit.setText("");
			respConstName.setText("");
			respConsInsEdit.setText("");
			constEnterEdit.setText("");
			supervisorName.setText("");
			supervisorInsEdit.setText("");
			supervisorCompany.setText("");
			consYearEdit.setText("");
			altConsEdit.setText("");
			distWaterEdit.setText("");
			checkZones();
		}
	}


  /**
   * Every result label is reset to "--" and default colour first, so that with no current unit, or
   * when switching unit types, no stale value or colour from the previous unit remains.
   */
  private void updateUnitResults() {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    nicIEErefLabel.setText("--");
    
    niILabel.setText("--");
    nvcIEEtrefLabel.setText("--");
    nvIEErenLabel.setText("--");
    nacLabel.setText("--");
    naIEESLabel.setText("--");
    ntcIEELabel.setText("--");
    ntIEErefLabel.setText("--");
    ntcNtRLbl.setText("--");
    classLabel.setText("--");
    classLimitLabel.setText("--");
    nicLimitLabel.setText("--");
    nvcLimitLabel.setText("--");
    ntcIEELimitLabel.setText("--");
    
    nicNiLimitLabel.setText("--");
    nicNiLabel.setText("--");
    nvcNvLabel.setText("--");
    nvcNvLimitLabel.setText("--");
    ntcNtRLimitLbl.setText("--");
    
    int color = SWT.COLOR_WIDGET_FOREGROUND;
    Display display = Display.getCurrent();
    nicIEErefLabel.setForeground(display.getSystemColor(color));
    nvcIEEtrefLabel.setForeground(display.getSystemColor(color));
    nacLabel.setForeground(display.getSystemColor(color));
    ntcIEELabel.setForeground(display.getSystemColor(color));
    classLabel.setForeground(display.getSystemColor(color));
    ntcNtRLbl.setForeground(display.getSystemColor(color));
    
    nicNiLabel.setForeground(display.getSystemColor(color));
    nvcNvLabel.setForeground(display.getSystemColor(color));
    
    int gColor = SWT.COLOR_DARK_GREEN;
    int rColor = SWT.COLOR_DARK_RED;
    int bColor = SWT.COLOR_WIDGET_FOREGROUND;
    
    if (unit != null) {
      CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(unit);
      
      if (unit.getUnitType() == UnitTypeEn.EHSC) {
        lblNvcnv.setVisible(true);
        lblNvcnv.setText("Nvc/Nv");
        nvcNvLabel.setVisible(true);
        nvcNvLimitLabel.setVisible(true);
        
        nicLimitLabel.setVisible(true);
        nvcLimitLabel.setVisible(true);
        nicNiLimitLabel.setVisible(true);
        
        labelNa.setText("Na");
        label_38.setText("Nic");
        label_40.setText("Ni");
        label_43.setText("Nvc");
        label_45.setText("Nv");
        label_51.setText("Ntc");
        label_53.setText("Nt");
        lblNicni.setText("Nic/Ni");
        lblNewLabel_2.setText("Ntc/Nt");
        mIeesLimitLbl.setVisible(false);
        mIeesRelLimitLbl.setVisible(false);
        
        labelNac.setVisible(true);
        labelNac.setText("Eren,v");
        nacLabel.setVisible(true);
        labelNa.setVisible(true);
        labelNa.setText("Eren,v,min");
        naIEESLabel.setVisible(true);
        naIEESLabel.setText("--");
        label_3.setVisible(true);
        label_3.setText("--");
        
        // Calculation models from eJUL_2021 on relabel the renewable row from "Eren,v" to
        // "Ren,hab"; the comparison relies on toValue() growing with newer models.
        if (calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
          labelNac.setText("Ren,hab");
          labelNa.setText("Ren,hab,min");
          
        }
        
        
        // A limit of zero or below means no limit applies: the limit label keeps "--" and the
        // value is never coloured red.
        DL118Limits.RehIndicatorLimits limits = DL118Limits.getRehIndicators(unit);
        if (limits.mNicLimit > 0.0) {
          nicLimitLabel.setText(getIndicatorValueWithSeparator(limits.mNicLimit, "\u2264"));
        }
        if (limits.mNvcLimit > 0.0) {
          nvcLimitLabel.setText(getIndicatorValueWithSeparator(limits.mNvcLimit, "\u2264"));
        }
        if (limits.mNtcLimit > 0.0) {
          ntcIEELimitLabel.setText(getIndicatorValueWithSeparator(limits.mNtcLimit, "\u2264"));
        }
        
        
        if (limits.mNicNiRelLimit > 0.0) {
          nicNiLimitLabel.setText(getIndicatorValueWithSeparator(limits.mNicNiRelLimit, "\u2264"));
        }
        if (limits.mNvcNvRelLimit > 0.0) {
          nvcNvLimitLabel.setText(getIndicatorValueWithSeparator(limits.mNvcNvRelLimit, "\u2264"));
        }
        if (limits.mNtcNtRelLimit > 0.0) {
          ntcNtRLimitLbl.setText(getIndicatorValueWithSeparator(limits.mNtcNtRelLimit, "\u2264"));
        }
        
        // Class "F" is treated as having no class limit, so the label stays "--"; mClasseLimit
        // must not be null or equals throws.
        if (!limits.mClasseLimit.equals("F")) {
          classLimitLabel.setText("\u2264 " + limits.mClasseLimit);
        }
        
        
        
        // Each indicator starts green and turns red only when it exceeds a positive limit, e.g.
        // Nic 120 against limit 100 is red, and against limit 0 it stays green.
        color = gColor;
        if (limits.mNic > limits.mNicLimit && limits.mNicLimit > 0.0) {
          color = rColor;
        }
        nicIEErefLabel.setText(Double.toString(limits.mNic));
        
        niILabel.setText(Double.toString(limits.mNi));
        nicIEErefLabel.setForeground(display.getSystemColor(color));
        
        
        color = gColor;
        if (limits.mNicNiRel > limits.mNicNiRelLimit && limits.mNicNiRelLimit > 0.0) {
          color = rColor;
        }
        nicNiLabel.setText(Double.toString(limits.mNicNiRel));
        nicNiLabel.setForeground(display.getSystemColor(color));
        
        
        color = gColor;
        if (limits.mNvc > limits.mNvcLimit && limits.mNvcLimit > 0.0) {
          color = rColor;
        }
        nvcIEEtrefLabel.setText(Double.toString(limits.mNvc));
        nvIEErenLabel.setText(Double.toString(limits.mNv));
        nvcIEEtrefLabel.setForeground(display.getSystemColor(color));
        
        
        color = gColor;
        if (limits.mNvcNvRel > limits.mNvcNvRelLimit && limits.mNvcNvRelLimit > 0.0) {
          color = rColor;
        }
        nvcNvLabel.setText(Double.toString(limits.mNvcNvRel));
        nvcNvLabel.setForeground(display.getSystemColor(color));
        
        
        color = gColor;
        if (limits.mNtc > limits.mNtcLimit && limits.mNtcLimit > 0.0) {
          color = rColor;
        }
        ntcIEELabel.setText(Double.toString(limits.mNtc));
        ntcIEELabel.setForeground(display.getSystemColor(color));
        
        ntIEErefLabel.setText(Double.toString(limits.mNt));
        
        color = gColor;
        if (limits.mNtcNtRel > limits.mNtcNtRelLimit && limits.mNtcNtRelLimit > 0.0) {
          color = rColor;
        }
        ntcNtRLbl.setText(Double.toString(limits.mNtcNtRel));
        ntcNtRLbl.setForeground(display.getSystemColor(color));
        
        
        // The class label reuses the colour left by the Ntc/Nt check above, so reordering these
        // blocks changes the class colour.
        classLabel.setText(limits.mClasse);
        classLabel.setForeground(display.getSystemColor(color));
        
        
        // The renewable share is inverted, being a minimum: it starts red and turns green only
        // when strictly above a positive minimum, so a value equal to the minimum stays red.
        color = rColor;
        if (limits.mErenAffected > limits.mErenAffectedMin && limits.mErenAffectedMin > 0.0) {
          color = gColor;
        }
        
        nacLabel.setText(Double.toString(limits.mErenAffected));
        // Without a positive minimum, the renewable value keeps the default foreground set at the
        // top, and its minimum labels keep "--".
        if (limits.mErenAffectedMin > 0.0) {
          nacLabel.setForeground(display.getSystemColor(color));
          naIEESLabel.setText(Double.toString(limits.mErenAffectedMin));
          
          label_3.setText(getIndicatorValueWithSeparator(limits.mErenAffectedMin, "\u2265"));
        }
        
      }
      else {
        // Non-EHSC units reuse the same labels for the IEE indicators, so the visibility and
        // captions set here must undo those set by the EHSC branch.
        nvcNvLabel.setVisible(false);
        nvcNvLimitLabel.setVisible(false);
        label_3.setVisible(false);
        nicLimitLabel.setVisible(false);
        mIeesLimitLbl.setVisible(true);
        nicNiLimitLabel.setVisible(false);
        nvcLimitLabel.setVisible(false);
        
        labelNac.setVisible(true);
        labelNac.setText("IEEs,calc");
        nacLabel.setVisible(true);
        labelNa.setVisible(true);
        naIEESLabel.setVisible(true);
        
        mIeesRelLimitLbl.setVisible(true);
        
        labelNa.setText("IEEs");
        label_38.setText("IEEs,ref");
        label_40.setText("IEEs/ref");
        lblNicni.setText("IEEt");
        label_43.setText("IEEt,ref");
        label_45.setText("IEEren");
        label_51.setText("IEE");
        label_53.setText("IEE,ref");
        lblNewLabel_2.setText("R");
        
        
        mIeesLimitLbl.setText("--");
        mIeesRelLimitLbl.setText("--");
        ntcNtRLimitLbl.setText("--");
        // An empty text, rather than "--", hides the Ntc limit, which has no counterpart among the
        // IEE indicators.
        ntcIEELimitLabel.setText("");
        
        if (calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
          lblNvcnv.setVisible(true);
          nvcNvLabel.setVisible(true);
          labelNac.setText("IEEs");
          labelNa.setText("IEEfossil,s");
          lblNvcnv.setText("Ren,cs");
          label_40.setText("IEEfos/ref");
        }
        else {
          lblNvcnv.setVisible(false);
        }
        
        DL118Limits.RecsIndicatorLimits limits = DL118Limits.getRecsIndicators(unit);
        nacLabel.setText(Double.toString(limits.mIeesCalc));
        
        if (calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
          naIEESLabel.setText(Double.toString(limits.mIeesVer));
          
          color = bColor;
          // A negative Ren,cs value is shown as "--" in the default colour; a non-negative value
          // is only coloured when a positive minimum exists, and reaching the minimum exactly
          // counts as green.
          if (limits.mRencs >= 0.0) {
            if (limits.mRencsMin > 0.0) {
              color = rColor;
              if (limits.mRencs >= limits.mRencsMin) {
                color = gColor;
              }
            }
            nvcNvLabel.setText(Double.toString(limits.mRencs));
          }
          else {
            nvcNvLabel.setText("--");
          }
          nvcNvLabel.setForeground(display.getSystemColor(color));
          
          if (limits.mRencsMin > 0.0) {
            nvcNvLimitLabel.setVisible(true);
            nvcNvLimitLabel.setText(getIndicatorValueWithSeparator(limits.mRencsMin, "\u2265"));
          }
          else {
            nvcNvLimitLabel.setVisible(false);
            nvcNvLimitLabel.setText("--");
          }
        }
        else {
          naIEESLabel.setText(Double.toString(limits.mIeesFossil));
        }
        
        
        // Before eJUL_2021 the IEEs value is always shown in the default colour; afterwards it is
        // red only when mIeesVer exceeds a positive limit.
        color = gColor;
        if (calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
          if (limits.mIeesVer > limits.mIeesLimit && limits.mIeesLimit > 0.0) {
            color = rColor;
          }
        }
        else {
          color = bColor;
        }
        
        
        // A negative IEEs limit overrides any colour chosen above with the default colour.
        if (limits.mIeesLimit < 0.0) {
          color = bColor;
        }
        
        naIEESLabel.setForeground(display.getSystemColor(color));
        
        if (limits.mIeesLimit > 0.0) {
          mIeesLimitLbl.setText(getIndicatorValueWithSeparator(limits.mIeesLimit, "\u2264"));
        }
        
        nicIEErefLabel.setText(Double.toString(limits.mIeesRef));
        
        
        niILabel.setText(Double.toString(limits.mIeesIeesRefRel));
        
        
        // The relative limit is shown only when the absolute IEEs limit is positive, whatever
        // mIeesIeesRefRelLimit itself holds.
        if (limits.mIeesLimit > 0.0) {
          mIeesRelLimitLbl.setText(getIndicatorValueWithSeparator(limits.mIeesIeesRefRelLimit, "\u2264"));
        }
        
        nicNiLabel.setText(Double.toString(limits.mIeet));
        nvcIEEtrefLabel.setText(Double.toString(limits.mIeetRef));
        nvIEErenLabel.setText(Double.toString(limits.mIeeRen));
        ntcIEELabel.setText(Double.toString(limits.mIee));
        ntIEErefLabel.setText(Double.toString(limits.mIeeRef));
        
        color = gColor;
        if (limits.mR > limits.mRLimit && limits.mRLimit > 0.0) {
          color = rColor;
        }
        ntcNtRLbl.setText(Double.toString(limits.mR));
        ntcNtRLbl.setForeground(display.getSystemColor(color));
        
        
        if (limits.mRLimit > 0.0) {
          ntcNtRLimitLbl.setText(getIndicatorValueWithSeparator(limits.mRLimit, "\u2264"));
        }
        
        // As in the EHSC branch, the class colour follows the R check just above.
        classLabel.setText(limits.mClasse);
        classLabel.setForeground(display.getSystemColor(color));
        
        if (!limits.mClasseLimit.equals("F")) {
          classLimitLabel.setText("\u2264 " + limits.mClasseLimit);
        }
      }
      
    }
    
  }


  /**
   * A null or blank name clears the image, but a path that is missing or is not a regular file
   * leaves the current image unchanged.
   */
  private void showFractionImage(String aFileName) {
    if (aFileName == null) {
      certImageLabel.setImage(null);
    }
    else if (aFileName.trim().isEmpty()) {
      certImageLabel.setImage(null);
    }
    else {
      File file = new File(aFileName);
      if (!file.exists() || !file.isFile()) {
        return;
      }
      try {
        Display display = Display.getDefault();
        Image img = new Image(display, aFileName);

        // Fit the image into the label, keeping its aspect ratio and centering it
        double scalex = 1.0;
        double scaley = 1.0;
        double fscale = 1.0;
        
        int cellWidth = certImageLabel.getBounds().width;
        int cellHeight = certImageLabel.getBounds().height;
        
        // The larger of the two ratios is used so that the whole image fits in the label, e.g. a
        // 400x200 image in a 100x100 cell gives ratios 4 and 2, scale 4, a drawn size of 100x50
        // and a vertical offset of 25.
        scalex = (double) img.getBounds().width / (double) cellWidth;
        scaley = (double) img.getBounds().height / (double) cellHeight;
        fscale = scalex;
        if (scaley > fscale) {
          fscale = scaley;
        }
        int wsize = (int) (img.getBounds().width / fscale);
        int hsize = (int) (img.getBounds().height / fscale);
        
        int xpos = (cellWidth - wsize) / 2;
        int ypos = (cellHeight - hsize) / 2;
        
        // The canvas matches the label size, so the margins around the centred image stay as the
        // new image's initial content. The GC and source image are disposed here because SWT
        // resources are not garbage collected. The previous label image is not disposed.
        Image scaled = new Image(Display.getDefault(), cellWidth, cellHeight);
        GC gc = new GC(scaled);

        gc.setAntialias(SWT.ON);
        gc.setInterpolation(SWT.HIGH);

        gc.drawImage(img, 0, 0, img.getBounds().width, img.getBounds().height, xpos, ypos, wsize, hsize);
        gc.dispose();
        img.dispose();

        certImageLabel.setImage(scaled);

      }
      catch (SWTException e) {
        String mesg = "A imagem escolhida não é suportada.";

        GUIAux.showWarningMessage(this, "Erro", mesg);
      }
    }
  }

  
  private void updateProjectDescription() {
    Project pactive = Globals.coreWorker.getActiveProject();
    if (pactive != null) {
      String text_des = pactive.getDescription();
      // The stored description passes through coreWorker.getText with the project before it is
      // shown.
      String text = Globals.coreWorker.getText(text_des, pactive);
      projDescriptionMemo.setText(text);
    }
    else {
      projDescriptionMemo.setText("");
    }
  }
  
  private void setFractionActive(String aFracName) {
    Project project = Globals.coreWorker.getActiveProject();
    if (project == null) {
      return;
    }
    
    // An unknown fraction name clears the status bar and returns before the active unit changes,
    // so the previous unit stays selected.
    Unit frac = project.getFractionByName(aFracName);
    if (frac == null) {
      imageLabel.setImage(null);
      statusLabel.setText("");
      imageLabel.setEnabled(false);
      statusLabel.setEnabled(false);
      return;
    }
    
    // For an improvement measure, its measure is looked up on the master fraction by this
    // fraction's id. If the master is missing, the status text has no designation. If the master
    // exists but has no matching measure, a warning is shown and selection still continues.
    if (frac.isImprovementMeasure()) {
      int master_id = frac.getImprovementAssociatedToFId();
      Unit master_frac = project.getFraction(master_id);
      
      String sbar_mssg = "Fração virtual - medida de melhoria - ";

      if (master_frac != null) {
        ImprovementMeasure ass_measure = master_frac.getImprovementMeasureAssociatedWithFId(frac.getUnitId());
        if (ass_measure == null) {
          String mssg = "Seleccionou uma fração virtual que não está associada a nenhuma medida de melhoria";
          
          GUIAux.showWarningMessage(this, "Aviso", mssg);
        }
        else {
          sbar_mssg += ass_measure.getDesignation();
        }
      }
      
      statusLabel.setText(sbar_mssg);
      imageLabel.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/bulb_16.png"));
      statusLabel.setFont(fontBold);
      imageLabel.setEnabled(true);
      statusLabel.setEnabled(true);
    }
    else {
      imageLabel.setImage(null);
      statusLabel.setText("");
      imageLabel.setEnabled(false);
      statusLabel.setEnabled(false);
    }
    
    
    // Menus and property panels are rebuilt only when setting the active unit actually yields a
    // current unit.
    Globals.coreWorker.setActiveUnit(aFracName);
    if (Globals.coreWorker.getCurrentUnit() != null) {
      createPopupMenus();
      populateFractionProperties();
      populateFractionComponents();
      
      updateLockIconsTypes();
    }
  }

	/**
	 * Refreshes the component tree for the current unit. It does nothing unless both a project and
	 * a unit exist. Each root node is matched by its visible label text, so renaming a root label
	 * silently stops that branch from being refreshed.
	 */
	private void populateFractionComponents()
	{
		//Get the project and the current unit

		Project project = Globals.coreWorker.getActiveProject();
		Unit unit = Globals.coreWorker.getCurrentUnit();

		if (project != null)
		{
			if (unit != null)
			{
				//Find the color

				Display d = Display.getDefault();
				Color color = d.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
				Color colorEquip = d.getSystemColor(SWT.COLOR_DARK_MAGENTA);

				//Ventilation

				Ventilation vent = unit.getVentilation();
				// Ventilation results are recalculated before the tree and the consumption resume
				// are written for this unit.
				vent.updateResults();

				//Changes status of Usage and Reports button according to some parameters

				if (unit.getUnitType() == UnitTypeEn.ESSC)
					usageProfilesBtn.setEnabled(true);
				else
					usageProfilesBtn.setEnabled(false);

				if (project.getRehContextType() == REHContextTypeEn.CERT)
					reportBtn.setEnabled(true);
				else
					reportBtn.setEnabled(false);

				//Chage the color if this is the improvement model

				if (unit.isImprovementMeasure())
					color = d.getSystemColor(SWT.COLOR_DARK_YELLOW);

				//Populate a tree branch in the component panel

				for (TreeItem rootNode : this.compPanel.getItems())
				{
					String nhpace_name;
					String win_name;
					String str_name;
					String str_item;

					//Not heated places

					if (rootNode.getText(0).equals("Espaços Não Úteis"))
					{
						rootNode.setForeground(color);
						// Children are cleared before re-adding so repeated calls never duplicate
						// entries.
						rootNode.removeAll();
						for (NHPlace place : unit.getNotHeatedPlaceLst())
						{
							nhpace_name = ProjectAux.getNotHeatedPlaceName(place);
							TreeItem ch_item = new TreeItem(rootNode, 0);
							ch_item.setText(nhpace_name);
							ch_item.setForeground(0, color);
						}
					}

					//Windows

					else if (rootNode.getText(0).equals("Vãos Envidraçados"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();
						for (Window window : unit.getWindows())
						{
							win_name = ProjectAux.getWindowName(window);
							TreeItem ch_item = new TreeItem(rootNode, 0);
							ch_item.setText(win_name);
							ch_item.setForeground(0, color);
						}
					}

					//Exterior surroundings

					else if (rootNode.getText(0).equals("Envolventes Exteriores"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();
						for (Surrounding surr : unit.getSurroundingLst())
						{
							// Only external surroundings without a soil element are listed here.
							// Soil surroundings go only to the soil branch, whatever their
							// position.
							if (surr.getPosition() == SurroundingPlacePosEn.EXTERNAL)
								if (!surr.isWithSoilElement())
								{
									str_name = ProjectAux.getSurrName(surr);
									TreeItem ch_item = new TreeItem(rootNode, 0);
									ch_item.setText(str_name);
									ch_item.setForeground(0, color);
								}
						}
					}

					//Interior surroundings

					else if (rootNode.getText(0).equals("Envolventes Interiores"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();
						for (Surrounding surr : unit.getSurroundingLst())
						{
							if (surr.getPosition() == SurroundingPlacePosEn.INTERNAL)
								if (!surr.isWithSoilElement())
								{
									str_name = ProjectAux.getSurrName(surr);
									TreeItem ch_item = new TreeItem(rootNode, 0);
									ch_item.setText(str_name);
									ch_item.setForeground(0, color);
								}
						}
					}

					//Soil surroundings

					else if (rootNode.getText(0).equals("Envolventes em Contacto com o Solo"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();
						for (Surrounding surr : unit.getSurroundingLst())
						{
							if (surr.isWithSoilElement())
							{
								str_name = ProjectAux.getSurrName(surr);
								TreeItem ch_item = new TreeItem(rootNode, 0);
								ch_item.setText(str_name);
								ch_item.setForeground(0, color);
							}
						}
					}

					//Thermal bridges

					else if (rootNode.getText(0).equals("Pontes Térmicas Lineares"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();

						// Bridges are grouped under one sub-node per type name. A sub-node is
						// created when the first bridge of that type appears, so group order
						// follows first occurrence in the list.
						for (LinearThermalBridge tb : unit.getTLBridgeLst())
						{
							String type_name = tb.getType().toName();
							TreeItem node_parent = null;

							for (TreeItem node : rootNode.getItems())
							{
								String node_name = node.getText(0);
								if (node_name.equals(type_name))
								{
									node_parent = node;
									break;
								}
							}

							if (node_parent == null)
							{
								node_parent = new TreeItem(rootNode, 0);
								node_parent.setText(type_name);
								node_parent.setForeground(0, color);
							}

							str_item = ProjectAux.getThermalBridgeName(tb);
							TreeItem ch_item = new TreeItem(node_parent, 0);
							ch_item.setText(str_item);
							ch_item.setForeground(0, color);
						}
					}

					//Technical systems

					else if (rootNode.getText(0).equals("Sistemas técnicos") || rootNode.getText(0).equals("Sistemas técnicos e equipamentos"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();
						for (TechnicalSystem ts : unit.getTechnicalSystemLst())
						{
							String sys_name = ts.getName();
							TreeItem ch_item = new TreeItem(rootNode, 0);
							ch_item.setText(sys_name);
							ch_item.setForeground(0, color);
						}

						//Get the equipments

						if (unit.getUnitType() == UnitTypeEn.ESSC)
							for (Equipment equipment : unit.getRecsData().mEquipmentLst)
							{
								String ename = equipment.name;
								// This reserved equipment name is shown to the user as a readable
								// label.
								if (ename.equals("$VENTILAÇÃO$"))
									ename = "Ventilação";

								String sys_name = "Equipamento: " + ename;
								TreeItem ch_item = new TreeItem(rootNode, 0);
								ch_item.setText(sys_name);
								ch_item.setForeground(0, colorEquip);
							}
					}
					else if (rootNode.getText(0).equals("Perfis de utilização"))
					{
						rootNode.setForeground(color);
						rootNode.removeAll();

						// Profiles are added only when recs data exists. Otherwise the branch
						// stays empty.
						if (unit.getRecsData() != null)
							for (UsageProfile profile : unit.getRecsData().mUsageProfiles)
							{
								TreeItem ch_item = new TreeItem(rootNode, 0);
								ch_item.setText(profile.profileName);
								ch_item.setForeground(0, colorEquip);
							}
					}
					else if (rootNode.getText(0).equals("Medidas de melhoria"))
					{
						// Only the colour changes here. Existing children of this node are kept.
						rootNode.setForeground(0, color);
					}
				}

				//Update the ventilation item text in the tree

				String vname = ProjectAux.getVentilationName(unit);
				ventItem.setText(vname);
				ventItem.setForeground(color);

				// Collects the names of surroundings without a solution, joined by "; ". For
				// example, A and B give "A; B". An empty string means all have a solution.
				String nsollst = "";
				for (Surrounding surr : unit.getSurroundingLst())
				{
					if (surr.getSolution() == null)
					{
						if (!nsollst.isEmpty())
							nsollst = nsollst + "; ";

						nsollst = nsollst + surr.getName();

					}
				}

				if (!nsollst.isEmpty())
				{
					String mesg = "Existem envolventes opacas sem solução definida. Deve editar essas envolventes e atribuir uma solução válida.\n"
							+ "Envolventes afectadas : " + nsollst + "\nCaso tenha alguma dificuldade deve contactar o apoio técnico através de support@vendor-pt.example";

					GUIAux.showWarningMessage(this, "Envolventes", mesg);
					// Besides the dialog, the list is also reported through sendCrashMessage.
					Globals.coreWorker.sendCrashMessage("Envolventes nulas -> " + nsollst);
				}

				//Window solutions

				nsollst = "";
				for (Window win : unit.getWindows())
				{
					if (win.getSolution() == null)
					{
						if (!nsollst.isEmpty())
							nsollst = nsollst + "; ";

						nsollst = nsollst + win.getName();

					}
				}

				if (!nsollst.isEmpty())
				{
					String mesg = "Existem janelas opacas sem solução definida. Deve editar essas janelas e atribuir uma solução válida.\n"
							+ "Janelas afectadas : " + nsollst + "\nCaso tenha alguma dificuldade deve contactar o apoio técnico através de support@vendor-pt.example";

					GUIAux.showWarningMessage(this, "Janelas", mesg);
					Globals.coreWorker.sendCrashMessage("Janelas nulas -> " + nsollst);
				}

				//Check the window elements and solutions

				for (WindowSolution winsol : project.getSolutions().getWindowSolutions())
				{
					// nvao is the 1-based position of the element inside its solution and is the
					// number shown in the messages.
					int nvao = 1;
					for (Iterator<WindowSolution.WindowSolutionElement> it = winsol.getWindowElements().iterator(); it.hasNext();)
					{
						WindowSolution.WindowSolutionElement element = it.next();
						if (element.solution != null)
						{
							// Frame and glass are checked separately, so one element can raise two
							// dialogs in a row.
							if (element.solution.getFrame() == null)
							{
								String mesg = "O caixilho do vão " + nvao + " da solução de vão envidraçado '" + winsol.getId() + "' não está definido.\n" +
										"Deverá aceder às soluções de vãos envidraçados e especificar correctamente o caixilho.\n" +
										"Caso tenha alguma dificuldade deve contactar o apoio técnico através de support@vendor-net.example";
								GUIAux.showWarningMessage(this, "Erro", mesg);
							}

							if (element.solution.getGlass() == null)
							{
								String mesg = "O vidro do vão " + nvao + " da solução de vão envidraçado '" + winsol.getId() + "' não está definido.\n" +
										"Deverá aceder às soluções de vãos envidraçados e especificar correctamente o vidro.\n" +
										"Caso tenha alguma dificuldade deve contactar o apoio técnico através de support@vendor-net.example";
								GUIAux.showWarningMessage(this, "Erro", mesg);
							}
						}
						else
						{
							String mesg = "A solução do vão " + nvao + " da solução de vão envidraçado '" + winsol.getId() + "' não está definido.\n" +
									"Deverá aceder às soluções de vãos envidraçados e especificar correctamente a solução do vão.\n" +
									"Caso tenha alguma dificuldade deve contactar o apoio técnico através de support@vendor-net.example";
							GUIAux.showWarningMessage(this, "Erro", mesg);
						}

						nvao++;
					}
				}

				//Write the consumption resume

				writeHWConsumptionResume();
			}
		}
	}

	/**
	 * Loads every property control from the current unit. With no unit it warns and returns early.
	 * With no project it skips loading, but contextUpdated and the consumption resume still run.
	 */
	private void populateFractionProperties()
	{
		//Get the units and the parent unit

		Project project = Globals.coreWorker.getActiveProject();

		if (project != null)
		{
			Unit unit = Globals.coreWorker.getCurrentUnit();
			// The real unit supplies the DPCE id, which may differ from the current unit being
			// edited.
			Unit parentUnit = Globals.coreWorker.getRealUnit();

			if (unit == null)
			{
				GUIAux.showWarningMessage(this, "Erro", "Nenhuma fracção seleccionada");
				return;
			}

			//Show the image

			showFractionImage(unit.getImagePath());

			//Updates the results

			updateUnitResults();

			//Confirm publical entity occupation

			publicEntityOccupationCheck.setSelection(unit.mUnitOccupiedByPublicEntity);

			//Social house

			this.btnSocialHouse.setSelection(project.mSocialHouse);

			//Geometry

			this.latEdit.setText(unit.getLatitude());
			this.longEdit.setText(unit.getLongitude());
			this.updateFractionGeometry();

			//Fraction description

			String fdesc = Globals.coreWorker.getDescription(unit, true);
			this.descriptionMemo.setText(fdesc);

			//Handle the addresses

			this.policeNumberEdit.setText(unit.getPoliceNumber());
			this.doorNumberEdit.setText(unit.getDoorNumber());

			//Populate the fraction main orientation (only for wall surroundings)

			int id_sel = 0;
			int cnt = 0;

			// The static combos are filled only while empty, so their items are added once per
			// window. The description, situation, type and usage combos are cleared and rebuilt on
			// every call instead.
			if (this.fractOrientCombo.getItemCount() < 1)
				for (OrientationEn orient : OrientationEn.getWallOrientations())
					this.fractOrientCombo.add(orient.toName());

			//Populate the building usage

			this.utilTypeEdit.setText(unit.getUnitUsage());

			//Populate the fraction names

			this.updateFractionNamesCombo();

			//Populate the commercial identification

			this.updateCommercialDesignationFields();

			//Updates the status of certificate all building button

			this.updateCertificateAllBuildingGroupCheck();

			//Electric car charge

			if (this.electricCarChargerCombo.getItemCount() < 1)
				for (ElectricCarChargerTypeEn ec : ElectricCarChargerTypeEn.values())
					this.electricCarChargerCombo.add(ec.toName());

			// The enum value is used directly as a combo index. This relies on toValue matching
			// the position in values(), which is the order the items were added.
			this.electricCarChargerCombo.select(unit.mElectricCarChargerType.toValue());

			//Add the fraction descriptions

			this.descriptionCombo.removeAll();

			for (TextTypeEn typ : TextTypeEn.getFractionTextTypeList())
				this.descriptionCombo.add(typ.toName());

			// The first text type is selected, then descriptionComboChanged loads the matching
			// text.
			this.descriptionCombo.select(0);

			//Get the fraction principal orientation

			OrientationEn orient = unit.getPrincipalOrientation();

			// The orientation is matched by display name. If nothing matches, the previous
			// selection stays.
			for (int x = 0; x < this.fractOrientCombo.getItemCount(); x++)
			{
				String comboTxt = this.fractOrientCombo.getItem(x);
				if (orient.toName().equals(comboTxt))
				{
					this.fractOrientCombo.select(x);
					break;
				}
			}

			//Get the inertia

			Inertia inert = unit.getInertia();
			this.inertiaLabel.setText(inert.getInertia().toName());

			//Updates the description things

			this.descriptionComboChanged();
			this.updateProjectDescription();

			//Populate the controls related to the gas status

			hasGasCheck.setEnabled(true);
			hasGasCheck.setSelection(unit.hasGasSupply());

			//Populate the fraction situation

			this.fractionSituationCombo.setEnabled(true);
			this.lblFractioSituation.setEnabled(true);
			this.fractionSituationCombo.removeAll();
			int ind_sel = -1;
			int cur_ind = 0;
			for (UnitSituationEn fs : UnitSituationEn.values())
			{
				this.fractionSituationCombo.add(fs.toName());

				if (unit.getUnitSituation() == fs)
					ind_sel = cur_ind;

				cur_ind++;
			}

			// When the unit's situation is not found, the first entry is selected and the change
			// handler is run so dependent controls follow that default.
			if (ind_sel != -1)
				this.fractionSituationCombo.select(ind_sel);
			else
			{
				this.fractionSituationCombo.select(0);
				this.fractionSituationComboChanged();
			}

			//Gas type

			if (this.gasTypeCombo.getItemCount() < 1)
				for (NetworkGasTypeEn ngt : NetworkGasTypeEn.values())
					this.gasTypeCombo.add(ngt.toName());

			// The gas type is enabled and selected only when the unit has a gas supply. Matching
			// goes through fromName on each item.
			if (unit.hasGasSupply())
			{
				this.gasTypeCombo.setEnabled(true);
				for (int x = 0; x < this.gasTypeCombo.getItemCount(); x++)
					if (NetworkGasTypeEn.fromName(gasTypeCombo.getItem(x)) == unit.getGasType())
					{
						gasTypeCombo.select(x);
						break;
					}
			}
			else
				this.gasTypeCombo.setEnabled(false);

			//Certificado anterior

			this.anteriorCertifEdit.setText(unit.getStringVar("ADENE_PREVIOUS_CERTIFICATE"));

			//Preenche os proprietários

			this.propTypeCombo.setEnabled(true);

			if (this.propTypeCombo.getItemCount() == 0)
				for (OwnerTypeEn ot : OwnerTypeEn.values())
					this.propTypeCombo.add(ot.toName());

			//Estado da preparação dos dados

			boolean wasAccomp = unit.getBoolVar("PQ_WAS_ACCOMPAINED", false);
			this.wasAcompCheck.setSelection(wasAccomp);
			// Owner type defaults to 1 when the variable is absent. Items whose name does not map
			// back to an OwnerTypeEn are skipped.
			int st = unit.getIntVar("ADENE_OWNER_TYPE", 1);

			for (int x = 0; x < this.propTypeCombo.getItemCount(); x++)
			{
				OwnerTypeEn ots = OwnerTypeEn.fromName(this.propTypeCombo.getItem(x));
				if (ots != null)
					if (st == ots.toValue())
					{
						this.propTypeCombo.select(x);
						break;
					}
			}

			this.idDpceText.setText(parentUnit.mDpceID);

			//Populate the documentation edits

			String txtfile = unit.getPathVar("PQ_VISIT_DECLARATION", "");
			this.visitDecEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.visitDecDelBtn.setEnabled(true);
			else
				this.visitDecDelBtn.setEnabled(false);

			txtfile = unit.getPathVar("VENT_CALC_REPORT", "");
			this.ventCEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.ventCDelBtn.setEnabled(true);
			else
				this.ventCDelBtn.setEnabled(false);

			txtfile = unit.getPathVar("FC_REPORT", "");
			this.fcEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.fcDelBtn.setEnabled(true);
			else
				this.fcDelBtn.setEnabled(false);

			txtfile = unit.getPathVar("PQ_REPORT", "");
			this.perRepEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.perRepDelBtn.setEnabled(true);
			else
				this.perRepDelBtn.setEnabled(false);

			txtfile = unit.getPathVar("PQ_SURVEY", "");
			this.levEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.levDelBtn.setEnabled(true);
			else
				this.levDelBtn.setEnabled(false);

			txtfile = unit.getPathVar("SOLTERM_FILE", "");
			this.soltEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.soltDelBtn.setEnabled(true);
			else
				this.soltDelBtn.setEnabled(false);

			txtfile = unit.getPathVar("RESPT_FILE", "");
			this.respTermEdit.setText(txtfile);

			if (!txtfile.isEmpty())
				this.respTermDelBtn.setEnabled(true);
			else
				this.respTermDelBtn.setEnabled(false);

			//Populate the certification buildings

			this.fractionTypeCombo.removeAll();
			for (UnitTypeEn certB : UnitTypeEn.values())
			{
				this.fractionTypeCombo.add(certB.toSimpleName());
				if (unit.getUnitType() == certB)
					id_sel = cnt;

				cnt++;
			}

			fractionTypeCombo.select(id_sel);

			//Spesifici the type usage according to the building type

			if (unit.getUnitType() == UnitTypeEn.EHSC)
				lblEdfType.setText("Tipo de edificação");
			else
				lblEdfType.setText("Tipo de uso");

			// The usage list depends on both the unit type and the project's building fraction
			// type, so it is rebuilt after the type is chosen.
			List<UnitUsageTypeEn> fulst = UnitUsageTypeEn.getList(unit.getUnitType(), project.getBuildingFractionsType());
			this.fractionUsageType.removeAll();
			// id_sel is reset to -1 so an unmatched usage leaves the combo without a selection
			// rather than picking the first entry.
			id_sel = -1;
			cnt = 0;
			for (UnitUsageTypeEn fusage : fulst)
			{
				this.fractionUsageType.add(fusage.toName());

				if (unit.getUnitUsageType() == fusage)
					id_sel = cnt;

				cnt++;
			}

			if (id_sel != -1)
				this.fractionUsageType.select(id_sel);

			//Update also the documents table

			this.updateDocsTable();
			this.updatePage2Data();
		}

		this.contextUpdated();
		this.writeHWConsumptionResume();

	}

private void updatePage2Data() {
	Project project = Globals.coreWorker.getActiveProject();

	boolean enable = false;
	if(project.getRehContextType() == REHContextTypeEn.CERT) {
		enable = true;
	}

	// Children are toggled one by one so they also look disabled. The loop runs only when the
	// panel's state differs from the one the project's context requires.
	if(page2Panel.isEnabled() != enable) {
		for(Control ctr : page2Panel.getChildren()) {
			ctr.setEnabled(enable);
		}
		page2Panel.setEnabled(enable);
	}

	// The three checks act as radio buttons: exactly one is selected. Any other page-2 type,
	// including null, falls through to "Yes".
	if(project.getPage2Type() == Page2TypeEn.NOT_APPLY) {
		page2NotApplyCheck.setSelection(true);
		page2ChangesCheck.setSelection(false);
		page2YesCheck.setSelection(false);
	}
	else if(project.getPage2Type() == Page2TypeEn.YES_WITH_CHANGES) {
		page2NotApplyCheck.setSelection(false);
		page2ChangesCheck.setSelection(true);
		page2YesCheck.setSelection(false);
	}
	else {
		page2NotApplyCheck.setSelection(false);
		page2ChangesCheck.setSelection(false);
		page2YesCheck.setSelection(true);
	}
}

private void updateFractionNamesCombo() {
	fractionCombo.removeAll();

    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Nenhuma fracção seleccionada");
        return;
    }

    int item_sel = -1;
    int cnt = 0;
    List<Unit> unitLst = Globals.coreWorker.getActiveProject().getUnitLst(false);

    // An improvement-measure unit's own name goes first in the combo, at index 0, ahead of the
    // project's units.
    if(unit.isImprovementMeasure()) {
    	fractionCombo.add(unit.getName());
    }

    for(Unit fracTemp : unitLst) {
    	fractionCombo.add(fracTemp.getName());

    	if(unit.getName().equals(fracTemp.getName())) {
    		item_sel = cnt;
    	}
    	cnt++;
    }

    // A found name is selected directly. If the name is missing, a normal unit triggers the change
    // handler, while an improvement measure selects its own entry at index 0.
    if(item_sel != -1) {
    	fractionCombo.select(item_sel);
    }
    else {
    	if(!unit.isImprovementMeasure()) {
    		this.fractionComboChange();
    	}
    	else {
    		fractionCombo.select(0);
    	}
    }
}

private void fileCloseProjectMIA() {
	Project proj_act = Globals.coreWorker.getActiveProject();

	if(proj_act != null) {
		if(!this.checkChangedProjects(proj_act)) {
			return;
		}
		Globals.coreWorker.removeProject(proj_act);

		// Removing the last project creates a new one, so there is still a project to activate.
		if(Globals.coreWorker.projectLst.size() == 0) {
			this.newProjectMIA();
		}
		this.setProjectActive();
	}
}

/** Asks about the first changed project; returns false if saving failed or the user cancelled. */
private boolean checkChangedProjects(Project aProject) {

	boolean exit = true;
	List<Project> project_lst = new ArrayList<Project>();

	if(aProject == null) {
		project_lst = Globals.coreWorker.getProjectLst();
	}
	else {
		project_lst.add(aProject);
	}

	// Only the first changed project is asked about; the method returns right after that answer.
	// Answering NO keeps the result true.
	for(Project proj : project_lst) {
		if(proj.isChanged()) {
			String proj_name = proj.getProjectDesignation();
			// Display name falls back from designation to file name, then to a fixed placeholder.
			if(proj_name.isEmpty()) {
	    		proj_name = proj.getFileName();
	        	if(proj_name.isEmpty()) {
	        		proj_name = "'sem nome'";
	        	}
	    	}
			String mssg = "O processo " + proj_name + " foi alterado. Deseja gravar?";
			
			int resp = GUIAux.showQuestionMessage(this, "Gravar processo", mssg, SWT.YES | SWT.NO | SWT.CANCEL);

			if(resp == SWT.YES) {
				boolean success = this.fileSaveMIA(aProject);
				if(!success) {
					exit = false;
					return exit;
				}
				else {
					exit = true;
				}
			}
			else if(resp == SWT.CANCEL) {
				exit = false;
			}
			return exit;
		}

	}

	return exit;
}

private void projFracAddNHPMIA() {
	this.addNewNotHeatedPlace();
}

private void addNewNotHeatedPlace() {

    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Nenhuma fracção seleccionada");
        return;
    }

    // The kernel takes the unit's state before the dialog opens, and update() runs after it
    // closes. Both calls must bracket the dialog.
    UnitsDiffkernel kernel = new UnitsDiffkernel();
    kernel.setBaseUnit(unit, this);

    BaseDialogInterface win = GUIAux.getNotHeatedDivDialog(this);
    win.open();

    this.populateFractionComponents();

    kernel.update();
}

private void projFracAddLTBMIA() {
	Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
        return;
    }

    UnitsDiffkernel kernel = new UnitsDiffkernel();
    kernel.setBaseUnit(unit, this);

    LinearBridgeREHWindow win = new LinearBridgeREHWindow(this);
    win.open(null);
    
    kernel.update();
    this.populateFractionComponents();
}

private void projFracAddEnvelopeMIA() {
	Unit frac = Globals.coreWorker.getCurrentUnit();
	if (frac == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
    	return;
    }

    UnitsDiffkernel kernel = new UnitsDiffkernel();
    kernel.setBaseUnit(frac, this);

    if(Globals.pref.getBooleanPreference("USE_NEW_WINDOWS", true)) {
    	SurroundingTableWindowCore win = new SurroundingTableWindowCore(this);
    	win.open();
    }
    else {
    	SurroundingWindow win = new SurroundingWindow(this);
    	win.open(null);
    }
    
    // The project is flagged as changed whether or not the envelope dialog altered anything.
    Globals.coreWorker.setProjectChanged();

    kernel.update();
    this.populateFractionComponents();
}

private void projFracAddVentMIA() {
	this.ventBtnClick();
}

private void compDBEnvelopeSolutionsMIA() {
	EnvelopeSolutionWindowCore score = new EnvelopeSolutionWindowCore(this);
    score.open();
}

private void compDBWindowSolutionsMIA() {
	WinSolutionWindow win = new WinSolutionWindow(this);
    win.open();
}

private void compProjEnvelopeSolutionsMIA() {
	EnvelopeSolutionWindowCore score = new EnvelopeSolutionWindowCore(this);
    score.open();
}

private void compProjWindowSolutionsMIA() {
	WinSolutionWindow win = new WinSolutionWindow(this);
    win.open();
}

private void calculRegVerificationMIA() {

	Project project = Globals.coreWorker.getActiveProject();
	if(project != null) {
		// Stray technical functions are cleared from every unit before verification, so the check
		// sees only current ones.
		for(Unit unit : project.getUnitLst()) {
			TechnicalSystemsKernel.clearRogueTechnicalFunctions(unit);
		}
	}

    this.projectVerification();
}

private void calculOptionsMIA() {
	this.programPreferences();
}

private void programPreferences() {
	ProgramPreferencesWindow win = new ProgramPreferencesWindow(this);
	win.open();
	Globals.coreWorker.setRecurrentSave();
}

boolean exitProgram() {
	try {
		// A failed preferences save is reported but does not stop the exit.
		Globals.pref.savePreferences();
	} catch (EUserException e) {
		Globals.coreWorker.sendCrashError(e, true);
		String mess = "Erro ao gravar as preferências.\n\n" + e.getMessage();
		
		GUIAux.showWarningMessage(this, "Erro", mess);
	}

	// Returns false when the user cancels or a save fails; the window then stays open and nothing
	// below runs.
	boolean resp = this.checkChangedProjects(null);
	if(resp) {
		this.setVisible(false);
		Globals.coreWorker.logOut();
		
		/* Apagar os ficheiros inúteis .dtz~ antes de terminar o programa */
		String path = Globals.pref.getStringPreference("LOCAL_PATH", "");
		File folder = new File(path);
		if(folder.exists() && folder.isDirectory()) {
			
			File[] file_lst = folder.listFiles();

			for(File tfile : file_lst) {
				// Only regular files directly in the local folder with the ".dtz~" suffix are
				// removed. Subfolders are left alone and a failed delete is ignored.
				if(tfile.isFile() && tfile.getName().endsWith(".dtz~")) {
					tfile.delete();
				}
			}
		}
		
		// The connection is closed last, after logout and file cleanup.
		GrpcKernel.closeConnection();
	}
	
	return resp;
}

private void descriptionComboChanged() {
	Unit frac_active = Globals.coreWorker.getCurrentUnit();
	if(frac_active == null) {
		GUIAux.showWarningMessage(this, "Erro", "Nenhuma fracção seleccionada");
		return;
	}

	String ctext = descriptionCombo.getText();

	// Combo text is matched against the display names of the text types. Text matching none of
	// them leaves the memo unchanged.
	if(ctext.equals(TextTypeEn.FRACTION_GENERAL.toName())) {
		descriptionMemo.setText(Globals.coreWorker.getDescription(frac_active, false));
	}
	else if(ctext.equals(TextTypeEn.FRACTION_ADDITIONAL_NOTES.toName())) {
		descriptionMemo.setText(Globals.coreWorker.getText(frac_active.getNotes(), frac_active, false));
	}
	else if(ctext.equals(TextTypeEn.FRACTION_NOTES.toName())) {
		descriptionMemo.setText(Globals.coreWorker.getText(frac_active.getConclusion(), frac_active, false));
	}
	else if(ctext.equals(TextTypeEn.SOLUTIONS_RESUME.toName())) {
		descriptionMemo.setText(Globals.coreWorker.getText(frac_active.getSolutionsResume(), frac_active, false));
	}
}

private void inertiaCalcBtnClicked() {
	Unit unit = Globals.coreWorker.getCurrentUnit();
    if(unit == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
        return;
    }

    UnitsDiffkernel kernel = new UnitsDiffkernel();
    kernel.setBaseUnit(unit, this);

    InertiaWindow win = new InertiaWindow(this);
    win.open();

    kernel.update();
    this.populateFractionProperties();
}

private void addTechnicalSystem() {
	Unit unit = Globals.coreWorker.getCurrentUnit();
    if(unit == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
        return;
    }

    UnitsDiffkernel kernel = new UnitsDiffkernel();
    kernel.setBaseUnit(unit, this);

    TechnicalSystemWindow win = new TechnicalSystemWindow(this);
    win.open(null);

    kernel.update();
    this.populateFractionComponents();
}

private void projCopyUnitMIA() {
	Unit unit = Globals.coreWorker.getCurrentUnit();

    if(unit == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Nenhuma fracção seleccionada");
        return;
    }

	Project project = unit.getProject();

    if(unit.isImprovementMeasure()) {
    	String mssg = "Não é possível copiar uma fracção associada a uma medida de melhoria";
    	
		GUIAux.showWarningMessage(this, "Erro", mssg);
    	return;
    }

    FractionNameWindow win = new FractionNameWindow(this);
    boolean success = false;
    String newName = "";

    // Keeps asking until the name is not used by any unit, counted with getUnitLst(true), or until
    // the dialog returns null. Matching is exact and case-sensitive.
    while(!success) {
    	newName = win.open("");
    	if(newName == null) {
    		return;
    	}

    	List<Unit> unit_lst = project.getUnitLst(true);
    	boolean name_exists = false;

    	for(Unit cunit : unit_lst) {
    		if(newName.equals(cunit.getName())) {
    			name_exists = true;
    			break;
    		}
    	}

    	if(name_exists) {
    		String mssg = "O nome " + newName + " já existe.\nEscolha outro por favor.";
    		GUIAux.showWarningMessage(this, "Erro", mssg);
    	}
    	else {
    		success = true;
    	}
    }

    Unit nfraction = null;
    
    // An empty name clones nothing, but the lock icon and unit list are still refreshed and the
    // project is still flagged changed.
    if(!newName.isEmpty()){
    	nfraction = ProjectAux.cloneUnit(unit, newName);
    	Globals.coreWorker.setActiveUnit(newName);
    }

    this.updateLockIconVisibility();
    this.updateFractions();

    if(nfraction != null) {
    	this.setFractionActive(nfraction.getName());
    }

    Globals.coreWorker.setProjectChanged();
}

private void projectDataChanged() {
	Project project = Globals.coreWorker.getActiveProject();
	if(project == null) {
		return;
	}

	String name = localCombo.getText().trim();
	// Exposure is taken from the trimmed combo text.
	project.setExposure(ExposureEn.fromName(name));

	String bfn = buildingFloorNumberEdit.getText().trim();
	// A blank floor count is stored as 0.
	if(bfn.isEmpty()) {
		bfn = "0";
	}

	try {
		project.setNumberFloors(Integer.parseInt(bfn));
	} catch (NumberFormatException nfe) {
		String mess = "O número de pisos do edifício não é válido";
		
		GUIAux.showWarningMessage(this, "Erro", mess);
	}

	String ubfn = undergroundFloorNumberEdit.getText().trim();
	if(ubfn.isEmpty()) {
		ubfn = "0";
	}

	try {
		project.setUndergroundFloors(Integer.parseInt(ubfn));
	} catch (NumberFormatException nfe) {
		String mess = "O número de pisos abaixo do solo do edifício não é válido";
		
		GUIAux.showWarningMessage(this, "Erro", mess);
	}

	Unit unit = Globals.coreWorker.getCurrentUnit();
	if(unit != null) {
		Ventilation vent = unit.getVentilation();
		// Rates are read before and after updateResults(). The unit's components are repopulated
		// only if either rate changed, compared exactly.
		double rphSum = vent.getSummerRph();
		double rphWin = vent.getWinterRph();

		vent.updateResults();
		double nrphSum = vent.getSummerRph();
		double nrphWin = vent.getWinterRph();

		if(nrphSum != rphSum || nrphWin != rphWin){
			this.populateFractionComponents();
		}
	}
	
	// These refreshes run on every change, even after a parse warning.
	this.updateProjectDescription();
	this.updatePage2Data();
	this.updateCalcModelCombo();
}

private void defineAreaBtnClicked() {
	Unit unit = Globals.coreWorker.getCurrentUnit();
	Project proj = Globals.coreWorker.getActiveProject();

	if(unit == null) {
		GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fração selecionada");
        return;
	}

	UnitsDiffkernel kernel = new UnitsDiffkernel();
    kernel.setBaseUnit(unit, this);

    UnitGeometryWindow win = new UnitGeometryWindow(this);
    int type = UnitGeometryWindow.REH;
    // EHSC units open the geometry dialog in mode 2; all others use mode 3.
    if(unit.getUnitType() == UnitTypeEn.EHSC) {
    	type = UnitGeometryWindow.REH;
    }
    else {
    	type = UnitGeometryWindow.RECS;
    }
    win.open(type);

    this.populateFractionProperties();
    // The geometry dialog can change the building's floor count, so the edit is rewritten from the
    // project.
    buildingFloorNumberEdit.setText(Integer.toString(proj.getNumberFloors()));

    kernel.update();
}

private void projFracImprovementMeasuresMIA() {
	Unit frac = Globals.coreWorker.getCurrentUnit();
    if (frac == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
    	return;
    }

    ImprovMeasureWindow win = new ImprovMeasureWindow(this);
    win.open();

    // The improvement-measure dialog can add or remove units, so the unit list is rebuilt.
    this.updateFractions();
}



	void calculationsExportProject() {
		// Export is blocked entirely when the core worker does not allow it; nothing else in the
		// method runs.
		if (!Globals.coreWorker.mayExport) {
		    String mesg = "Está a trabalhar em demonstração.\n\nNesta situação "
		    		+"apenas pode exportar ficheiros xml e pdf ou imprimir nos primeiros "+
		            "15 minutos de utilização.";
		    GUIAux.showWarningMessage(this, "Exportar pdf",mesg);
		    return;
		}
		// The HTML edit flag is switched off for the whole export and put back from inEdition at
		// the end; the early returns below leave it off, so any new exit after this point must
		// restore it too.
		boolean inEdition = Globals.coreWorker.isEditHtmlPage();
		Globals.coreWorker.setEditHtmlPage(false);

		Project project = Globals.coreWorker.getActiveProject();
		if (project == null) {
		    String mesg = "Não possui nenhum processo seleccionado.";
		    GUIAux.showWarningMessage(this, "Erro", mesg);
		    return;
		}

		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
		    String mesg = "Não possui nenhuma fracção seleccionada.";
		    GUIAux.showWarningMessage(this, "Erro", mesg);
		    return;
		}
		// Exporting a unit that is an improvement measure needs an explicit yes from the user.
		if (unit.isImprovementMeasure()) {
		    String mesg = "A fracção seleccionada a exportar corresponde a uma medida de melhoria\n" +
		            "Quer continuar ?";
		    int res = GUIAux.showQuestionMessage(this,
		            "Aviso",
		            mesg, SWT.YES | SWT.NO);
		    if (res == SWT.NO) return;
		}
		
		boolean allUnits = false;
		// The choice dialog only appears when there is more than one unit; with one unit allUnits
		// stays false and only that unit is exported.
		if (project.getNumberOfUnits()>1) {
		   ExportAllUnitsSelect dialog = new ExportAllUnitsSelect(this);
		   int res = dialog.open();
		   if (res == ExportAllUnitsSelect.CANCELED) return;
		   if (res == ExportAllUnitsSelect.ALL_UNITS) allUnits = true;
		}

		// Se existe mais do que uma fração
		if (project.getNumberOfUnits() > 1 && !allUnits) {
		    if (project.getRehContextType() == REHContextTypeEn.PRECERT) {
		        String mesg = "Para exportar o caderno completo da memória descritiva "
		                + "é necessário escolher exportar todas as fracções.";
		        GUIAux.showWarningMessage(this, "Aviso", mesg);
		    }
		} else {
		    project.setVar("CREATE_PDF_INDEX", true);
		}

		// With more than 10 units exported together the user decides on the index, and the answer
		// overrides the value set above.
		if (allUnits && project.getNumberOfUnits() > 10) {
		    String mesg = "Deseja exportar o índice nos cadernos pdf (não aconselhável em processos com muitas frações)?\n";
		    int res = GUIAux.showQuestionMessage(this, "Criar índice", mesg, SWT.YES | SWT.NO);
		    if (res == SWT.NO) {
		        project.setVar("CREATE_PDF_INDEX", false);
		    } else {
		        project.setVar("CREATE_PDF_INDEX", true);
		    }
		}
		
		String ppath = Globals.pref.getStringPreference("PROGRAM_PATH", "");
	    File exportCode = new File(ppath + "/base/exportBook.js");

	    StringBuilder contents = new StringBuilder();
	    try {
            // The export script is read line by line and every line gets a trailing newline, so a
            // file whose last line has no newline still ends with one.
            BufferedReader input = new BufferedReader(new FileReader(exportCode));
            try {
                String line = null; // not declared within while loop
                while ((line = input.readLine()) != null) {
                    contents.append(line + "\n");
                }
            } finally {
                input.close();
            }
        } catch (IOException ex) {
            String mess = "Não foi possível abrir o ficheiro de exportação para pdf";
            GUIAux.showWarningMessage(this, "Erro", mess);
            return;
        }

        // Now update all descriptions
        Globals.coreWorker.resetFastDescriptions();
        // Fast descriptions stay on only while the export page is built and are turned off again
        // at the end, so the rest of the program goes back to the normal descriptions.
        Globals.coreWorker.m_useFastDescriptions = true;

        // The script text is wrapped in "(% ... %)" before it is handed to LTextPage; the page
        // takes the whole file as one code block.
        String code = "(% " + contents.toString() + " %)";

        LTextPage textPage = new LTextPage();
        textPage.m_exportAllUnits = allUnits;
        textPage.createPage(code,null);
        textPage.result();
        
	    // Check the size of the peritagem report file
	    String path = perRepEdit.getText();
	    if (!path.isEmpty()) {
	        File rfile = new File(path);
	        long fsize = rfile.length();
	        int kb_size = (int) (fsize / 1024);
	        // The limit is in kilobytes: 1024 * 3 = 3072 KB, so a 3,200,000-byte file (3125 KB) is
	        // rejected while a 3,000,000-byte file (2929 KB) passes; integer division drops the
	        // remainder below 1 KB.
	        if (kb_size > (1024 * 3)) {
	            String str_msg = String.format("O ficheiro do relatório de peritagem possui mais do que %d Mb\n" +
	                    "Deve remover ou alterar a dimensão das fotografias.", 2);
	            GUIAux.showWarningMessage(this, "Tamanho do ficheiro", str_msg);
	            perRepEdit.setText("");
	            unit.setPathVar("PQ_REPORT", "");
	        }
	    }
	    
	    // For a single-unit export the shared report paths of the current unit are copied onto the
	    // first REH or RECS unit when the project marks those documents as equal for all units, so
	    // the shared copy matches what was just exported.
	    if (!allUnits) {
	        Unit firstUnit = null;
	        // take into account possible common documents
	        if (unit.getUnitType() == UnitTypeEn.EHSC) {
	            firstUnit = ProjectAux.getFirstRehUnit(project);
	            if (project.m_allREHRPDocumentsAreEqual)
	                firstUnit.setPathVar("PQ_REPORT", unit.getPathVar("PQ_REPORT"));

	            if (project.m_allREHFCDocumentsAreEqual)
	                firstUnit.setPathVar("FC_REPORT", unit.getPathVar("FC_REPORT"));

	            if (project.m_allREHRVDocumentsAreEqual)
	                firstUnit.setPathVar("VENT_CALC_REPORT", unit.getPathVar("VENT_CALC_REPORT"));
	        } else {
	            firstUnit = ProjectAux.getFirstRecsUnit(project);
	            if (project.m_allRECSRPDocumentsAreEqual)
	                firstUnit.setPathVar("PQ_REPORT", unit.getPathVar("PQ_REPORT"));

	            if (project.m_allRECSFCDocumentsAreEqual)
	                firstUnit.setPathVar("FC_REPORT", unit.getPathVar("FC_REPORT"));

	            if (project.m_allRECSRVDocumentsAreEqual)
	                firstUnit.setPathVar("VENT_CALC_REPORT", unit.getPathVar("VENT_CALC_REPORT"));
	        }
	    }
	    // Locked documents are refreshed after the shared paths change and before the properties
	    // view is repopulated, so the view shows the updated paths.
	    ProjectAux.updateProjectLockedDocuments(project);
	    populateFractionProperties();
	    Globals.coreWorker.setProjectChanged();

	    Globals.coreWorker.setEditHtmlPage(inEdition);
	    Globals.coreWorker.m_useFastDescriptions = false;
	}
	
	/**
	 * Copies the owner, designer, construction technician and supervisor fields into the project;
	 * every text is trimmed before it is stored.
	 */
	private void projTecEditDone() {
	    Project project = Globals.coreWorker.getActiveProject();
	    if (project == null) return;

	    People owner = project.getOwner();
	    People designer = project.getDesigner();
	    People consTech = project.getTechnician();
	    People supervisor = project.getSupervisor();

	    String ownernif = nifEdit.getText().trim();
	    // Spaces anywhere in the NIF are removed, not only at the ends, and the cleaned value is
	    // written back to the field before it is stored.
	    if (ownernif.contains(" ")) {
	        ownernif = ownernif.replace(" ", "");
	        nifEdit.setText(ownernif);
	        String mess = "O NIF do proprietário não pode possuir espaços\n"
	                + "Estes foram removidos.";
	        GUIAux.showWarningMessage(this, "NIF", mess);
	    }

	    // Data
	    owner.setName(reqNameEdit.getText().trim());
	    owner.setNif(ownernif);
	    owner.setEmail(reqMailEdit.getText().trim());
	    owner.setProfessionalNumber(reqProfEdit.getText().trim());
	    owner.setMajorpcode(ownerMajorPCode.getText().trim());
	    owner.setMinorpcode(ownerMinorPCode.getText().trim());
	    owner.setDoor(ownerDoorEdit.getText().trim());
	    owner.setFloor(ownerFloorEdit.getText().trim());

	    designer.setName(projNameEdit.getText().trim());
	    designer.setProfessionalNumber(projInscNEdit.getText().trim());
	    designer.setCompany(projEntEdit.getText().trim());

	    consTech.setName(respConstName.getText().trim());
	    consTech.setProfessionalNumber(respConsInsEdit.getText().trim());
	    consTech.setCompany(constEnterEdit.getText().trim());

	    supervisor.setName(supervisorName.getText().trim());
	    supervisor.setProfessionalNumber(supervisorInsEdit.getText().trim());
	    supervisor.setCompany(supervisorCompany.getText().trim());

	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    try {
	        // An unparsable date keeps the previous project date and resets the field to it in
	        // dd/MM/yyyy form.
	        project.setDate(sdf.parse(dateEdit.getText()));
	    } catch (ParseException e) {
	        GUIAux.showWarningMessage(this,"Erro", "A data deve ser no formato DD/MM/AAAA");
	        dateEdit.setText(sdf.format(project.getDate()));
	    }

	    Globals.coreWorker.setProjectChanged();
	}

	/**
	 * Rogue technical functions are cleared on every unit of the project before the results are
	 * recomputed and the data checks run.
	 */
	private void updateBtnClicked() {
	    Project project = Globals.coreWorker.getActiveProject();
	    if (project != null) {
	        for (Unit unit : project.getUnitLst()) {
	            TechnicalSystemsKernel.clearRogueTechnicalFunctions(unit);
	        }
	    }
	    updateUnitResults();
	    checkDataDefined();
	    checkDefaultUwdnByISO10077();
	}

	private void editBuildingDescriptionBtnClicked() {
	    ProjectDescriptionWindow win = new ProjectDescriptionWindow(this);
	    win.open();
	    updateProjectDescription();
	}
	
	private void imagemBtnClicked() {
	    Unit frac = Globals.coreWorker.getCurrentUnit();
	    Project project = Globals.coreWorker.getActiveProject();
	    if (frac != null && project != null) {

	        // The dialog starts in the user home, then the last used location if it still exists,
	        // and the unit's own image path wins over both.
	        String base_dir = System.getProperty("user.home");
	        String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED", "");
	        if (lused_path != null) {
	            File nfile = new File(lused_path);
	            if (nfile.exists()) {
	                base_dir = lused_path;
	            }
	        }
	            
	        if (frac.getImagePath() != null && !frac.getImagePath().isEmpty()) {
	            base_dir = frac.getImagePath();
	        }
	        
	        FileDialog fileDialog;
	        fileDialog = new FileDialog(this);
	        fileDialog.setText("Abrir imagem");
	        fileDialog.setFilterExtensions(new String[] { "*.jpg;*.jpeg;*.JPG;*.JPEG",
	        "*.*" });                

	        fileDialog.setFilterNames(new String[] { "Ficheiros Jpeg (*.jpg)", "Todos os ficheiros (*.*)" });

	        fileDialog.setFilterPath(base_dir);
	        String fileName = fileDialog.open();
	        if (fileName != null) {
	            // The whole chosen file name is stored as the last used location, not only its
	            // folder.
	            Globals.pref.setPreference("LAST_DIR_USED", fileName);
	            
	            // Verifica tamanho
	            File cFile = new File(fileName);
	            if (!cFile.isFile()) {
	                GUIAux.showWarningMessage(this, "Erro", "O ficheiro escolhido não é válido");
	                return;
	            }
	            
	            long fsize = cFile.length();
	            int kb_size = (int) (fsize / 1024);
	            // The image limit comes from the MAX_IMAGE_SIZE preference in KB, 250 when unset;
	            // a 256,000-byte file is exactly 250 KB and is accepted.
	            int max_size = Globals.pref.getIntegerPreference("MAX_IMAGE_SIZE", 250);

	            if (kb_size > max_size) {
	                String str_msg = String.format("A imagem possui mais do que %d KB\n"+
	                        "Por favor escolha outra.", max_size);
	                GUIAux.showWarningMessage(this, "Tamanho do ficheiro", str_msg);
	                return;
	            }

	            Unit unit = null;
	            // verifica se medida de melhoria
	            if (frac.isImprovementMeasure()) {
	                int mainId = frac.getImprovementAssociatedToFId();
	                unit = project.getFraction(mainId);
	            }
	            
	            if (unit == null) unit = frac;
	            boolean isToUpdateVirtualUnits = true;
	            // Use image reference documents
	            if (unit.getUnitType() == UnitTypeEn.EHSC &&
	                    project.m_allREHProcessImagesAreEqual) {
	                unit = ProjectAux.getFirstRehUnit(project);
	                isToUpdateVirtualUnits = false;
	            } else if (unit.getUnitType() == UnitTypeEn.ESSC &&
	                    project.m_allRECSProcessImagesAreEqual) {
	                unit = ProjectAux.getFirstRecsUnit(project);
	                isToUpdateVirtualUnits = false;
	            } 

	            unit.setImagePath(fileName);
	            ProjectAux.updateProjectLockedDocuments(project);
	            
	            if (isToUpdateVirtualUnits) {
	                // Update also measures
	                for (Unit ftemp : project.getUnitLst()) {
	                    if (ftemp.isImprovementMeasure()) {
	                        if (ftemp.getImprovementAssociatedToFId() == unit.getUnitId()) {
	                            ftemp.setImagePath(fileName);
	                        }
	                    }
	                }
	            }
	            
	            showFractionImage(fileName);
	            Globals.coreWorker.setProjectChanged();

	        }
	    } else {
	        GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
	    }
	}
	
	private void removeImageBtnClicked() {
	    Unit frac = Globals.coreWorker.getCurrentUnit();
	    if (frac == null) {
	        GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
	        return;
	    }

	    String str_msg = "Tem a certeza que quer remover a imagem da fracção?";
	    int reply = GUIAux.showQuestionMessage(this, "Remover imagem", str_msg, SWT.YES | SWT.NO);

	    if (reply == SWT.YES) {
	        Project project = frac.getProject();
	        // The image is cleared on the unit that actually holds it: the shared first unit when
	        // images are equal, otherwise the selected unit.
	        Unit firstUnit = frac;
	        if (frac.getUnitType() == UnitTypeEn.EHSC &&
	                project.m_allREHProcessImagesAreEqual) {
	            firstUnit = ProjectAux.getFirstRehUnit(project);
	        } else if (frac.getUnitType() == UnitTypeEn.ESSC &&
	                project.m_allRECSProcessImagesAreEqual) {
	            firstUnit = ProjectAux.getFirstRecsUnit(project);
	        }

	        firstUnit.setImagePath("");
	        ProjectAux.updateProjectLockedDocuments(project);
	        // The view is refreshed from the selected unit's path, which may still hold a value
	        // when the image was removed from a shared unit.
	        showFractionImage(frac.getImagePath());
	        Globals.coreWorker.setProjectChanged();
	    }
	}
	
	private void certOptionsBtnClicked(boolean ctrClicked) {
	    OptionsWindow win = new OptionsWindow(this);
	    win.open(ctrClicked);
	}
	
	private void projDataEditDone() {
	    Project project = Globals.coreWorker.getActiveProject();
	    if (project == null) return;

	    Freguesia freguesia = project.getFreguesia();
	    if (freguesia != null) {
	        // A freguesia number typed differently from the stored one marks the freguesia as
	        // hardcoded and keeps the typed number.
	        if (!freguesia.getNumber().equals(freguesiaNumberEdit.getText().trim())) {
	            freguesia.setHardcoded(true);
	            freguesia.setHardcodedNumber(freguesiaNumberEdit.getText().trim());
	        }
	    } else {
	        Globals.coreWorker.sendCrashMessage("ThermMainWindow (projDataEditDone) freguesia was null");
	        projectDataChanged();
	    }

	    project.setProjectDesignation(desigProjEdit.getText().trim());
	    // The designation text is stored both as the project designation and as the project code.
	    project.setProjectCode(desigProjEdit.getText().trim());
	    // Technical data
	    project.setConstructionAddress(consAdrssEdit.getText().trim());
	    project.setBusinessVenture(consAdrss2Edit.getText().trim());
	    project.setMajorPostalCode(postCodeOneEdit.getText().trim());
	    project.setMinorPostalCode(postalCodeTwoEdit.getText().trim());
	    project.setPlace(placeEdit.getText().trim());

	    try {
	        // An empty conservatória number is turned into 0 before parsing, so an empty field
	        // never shows the error.
	        if (nconsEdit.getText().trim().isEmpty()) {
	            nconsEdit.setText("0");
	        }
	        project.setConservatoriaNumber(Integer.parseInt(nconsEdit.getText().trim()));
	    } catch (NumberFormatException nfe) {
	        GUIAux.showWarningMessage(this, "Erro", "O número da conservatória não é válido");
	        nconsEdit.setText(Integer.toString(project.getConservatoriaNumber()));
	    }

	    project.setConservatoriaName(nameEdit.getText().trim());
	    project.setConservatoriaInsc(inscEdit.getText().trim());
	    project.setMatrizNumber(matrizEdit.getText().trim());

	    // An empty or non-integer altitude shows an error and puts the previous altitude back in
	    // the field.
	    try {
	        project.setConstAltitude(Integer.parseInt(altConsEdit.getText().trim()));
	    } catch (NumberFormatException nfe) {
	        GUIAux.showWarningMessage(this, "Erro", "A altitude da construção não é válido");
	        altConsEdit.setText(Integer.toString(project.getConstAltitude()));
	    }

	    try {
	        project.setConstDistanceShore(DMath.toDouble(distWaterEdit.getText().trim()));
	    } catch (NumberFormatException nfe) {
	        GUIAux.showWarningMessage(this, "Erro", "A distância à costa não é válido");
	        distWaterEdit.setText(Double.toString(project.getConstDistanceShore()));
	    }

	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	    try {
	        project.setDate(sdf.parse(dateEdit.getText()));
	    } catch (ParseException e) {
	        GUIAux.showWarningMessage(this, "Erro", "A data do processo deve ser no formato DD/MM/AAAA");
	        dateEdit.setText(sdf.format(project.getDate()));
	    }

	    // The process date is only read for process types other than EXISTENT; for existing
	    // buildings the field is ignored.
	    if (project.getProcessType() != ProcessTypeEn.EXISTENT) {
	        try {
	            project.setProcessDate(sdf.parse(processDateEdit.getText()));
	        } catch (ParseException e) {
	            GUIAux.showWarningMessage(this, "Erro", "A data do processo deve ser no formato DD/MM/AAAA");
	            processDateEdit.setText(sdf.format(project.getProcessDate()));
	        }
	    }

	    // Zones are checked and results updated after all fields are stored, so they see the new
	    // location data.
	    checkZones();
	    Globals.coreWorker.setProjectChanged();
	    updateRoadmapLabel();
	    updateCalcModelCombo();
	    updateUnitResults();
	}
	
	private void reqAdressEditChanged() {
	    Project project = Globals.coreWorker.getActiveProject();
	    if (project != null) {
	        People owner = project.getOwner();
	        owner.setAddress(reqAdressEdit.getText().trim());
	        Globals.coreWorker.setProjectChanged();
	    }
	}
	
	
	/**
	 * Each professional order is taken from its combo text; a missing person is skipped, and the
	 * project is still marked changed.
	 */
	private void projTecComboChanged() {
	    Project project = Globals.coreWorker.getActiveProject();
	    if (project != null) {
	        People designer = project.getDesigner();
	        People tech = project.getTechnician();
	        People supervisor = project.getSupervisor();
	        if (designer != null)
	            designer.setProfOrder(ProfessionalOrderEn.fromName(projProfAssCombo.getText()));
	        if (tech != null) 
	            tech.setProfOrder(ProfessionalOrderEn.fromName(constProfAssCombo.getText()));
	        if (supervisor != null) 
	            supervisor.setProfOrder(ProfessionalOrderEn.fromName(supervisorAssCombo.getText()));
	        
	        Globals.coreWorker.setProjectChanged();
	    }
	}
	
	private void fractionLatitudChanged() {
	    Unit frac = Globals.coreWorker.getCurrentUnit();
	    if (frac == null) {
	        GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
	        return;
	    }

	    // The diff kernel takes the unit before the latitude changes, so update can spread the
	    // change to the other units.
	    UnitsDiffkernel kernel = new UnitsDiffkernel();
	    kernel.setBaseUnit(frac, this);

	    String latText = latEdit.getText().trim();
	    try {
	        // Only a new, non-empty latitude is checked as a number; an empty value is stored as
	        // is.
	        if (!latText.equals(frac.getLatitude()) &&
	                !latText.trim().isEmpty()) {
	            DMath.toDouble(latText);
	        }
	    }
	    catch (NumberFormatException e) {
	        String mesg = "O campo da latitude possui um valor não válido.\n" 
	                + "Os valores devem ser em formato decimal do tipo "
	                + "XX.XXXXXX\n"
	                + "Para longitudes Oeste deve ser utilizado o tipo "
	                + "-X.XXXXXX";
	        GUIAux.showWarningMessage(this, "Erro", mesg);
	        return;
	    }
	    frac.setLatitude(latText);
	    kernel.update();
	}
	 

	private void fractionLogitudeChanged() {
	    Unit frac = Globals.coreWorker.getCurrentUnit();
	    if (frac == null) {
	        GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
	        return;
	    }

	    String longText = longEdit.getText().trim();
	    try {
	        // Only a new, non-empty longitude is checked as a number; unlike latitude, no diff
	        // kernel is run after storing it.
	        if (!longText.equals(frac.getLongitude()) &&
	                !longText.isEmpty()) {
	            DMath.toDouble(longText);
	        }
	    }
	    catch (NumberFormatException e) {
	        String mesg = "O campo da longitude possui um valor não válido.\n"
	                + "Os valores devem ser em formato decimal do tipo "
	                + "XX.XXXXXX\n"
	                + "Para longitudes Oeste deve ser utilizado o tipo "
	                + "-X.XXXXXX";
	        GUIAux.showWarningMessage(this, "Erro", mesg);
	        return;
	    }
	    frac.setLongitude(longText);

	}


	private void projectVerification(){
		ProjectCheckWindow win = 
				new ProjectCheckWindow(this);
		win.open();

	}
	
	
	/***************************************************************************
	 * 
	 *              PARTE RELATIVA À TOOLBAR E À SUA ACTUAÇÃO
	 */
	
	
	private void compDBShadingSolutionsMIA(){
		ShadingWindow win = new ShadingWindow(this);	
		win.open(null, null, true, false, NOcclusionISO10077En.NONE);
	}
	
	/************************************************************************** 
	 * SOMBREAMENTOS
	 *************************************************************************/
	
	
	private void compProjShadingSolutionsMIA(){
		ShadingWindow win = new ShadingWindow(this);	
		win.open(null, null, true, true, NOcclusionISO10077En.NONE);
	}
	


	/*************************************************************************
	 * 
	 *       PARTE RELATIVA AO SOBRE E LICENCIAMENTO
	 */
	
	
	private void helpAboutMIA(){
		AboutWindow win = new AboutWindow(this);
		win.open();
	}

	private void helpOnlineMIA(){
		String url = "http://www.thermsoft.example/?go=manual";
		WebUtils.openWebPage(url);
	}
	
	private void helpSendBugMIA(){
		String url = "http://www.thermsoft.example/?go=sbug";
		WebUtils.openWebPage(url);
	}
	
	private void helpSendSupportMIA(){
		String url = "http://www.thermsoft.example/?go=ssup";
		WebUtils.openWebPage(url);
	}
	

	private void doorNumberEditDone(){
		Unit unit = Globals.coreWorker.getCurrentUnit();
		// Without a current unit, both address fields are cleared so they do not show values that
		// belong to no unit.
		if(unit == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			this.policeNumberEdit.setText("");
			this.doorNumberEdit.setText("");
			return;
		}
		// Values are trimmed before storing, so surrounding spaces never reach the unit.
		unit.setPoliceNumber(this.policeNumberEdit.getText().trim());
		unit.setDoorNumber(this.doorNumberEdit.getText().trim());
		Globals.coreWorker.setProjectChanged();
	}

	private void licenceDataMIA(){
		LicenseWindow win = new LicenseWindow(this);
		if(win.open(true)){
			// Logs out only when a session exists, then rechecks the licence so the new data takes
			// effect.
			if(Globals.coreWorker.getSessionCode().isEmpty() == false)
			{
				Globals.coreWorker.logOut();
				
			}
			// vê de novo a licença
			Globals.coreWorker.checkStart();
		}
	}
	
	
	/**
	 * Reage ao clique no botão de importar as coordenadas geográficas
	 * de um ficheiro kmz (google earth)
	 */
	private void importKmzBtnClicked(){
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if(unit == null) {
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
		
		// Abre um gerador de janelas de diálogo de ficheiro; 
		String use_dir = System.getProperty("user.home");
		String lused_path = Globals.pref.getStringPreference(
				"LAST_DIR_USED", "");
		// Falls back to the home folder when the stored path no longer exists, so the dialog never
		// opens on a missing location.
		if(lused_path != null){
			File nfile = new File(lused_path);
			if(nfile.exists())
					use_dir = lused_path;
		}
		
		FileDialog fileDialog = new FileDialog(this);
		fileDialog.setText("Abrir ficheiro Kmz/Kml");
		fileDialog.setFilterExtensions(new String [] {"*.kmz", "*.kml", "*.*"});
	    fileDialog.setFilterNames(new String [] {"Ficheiros Kmz (*.kmz)",
	    		"Ficheiros Kml (*.kml)" , "Todos os ficheiros (*.*)"});
		fileDialog.setFilterPath(use_dir); 
		
		// obtém nome do ficheiro kmz a ler
		String file_name = fileDialog.open();
		
		// verifica se escolheu ficheiro
		if(file_name != null) {
			// The full file path is stored, not its folder; the existence check above accepts it
			// because a file path also exists.
			Globals.pref.setPreference("LAST_DIR_USED",
					file_name);
			// lê e verifica se é um ficheiro kmz e obtém as coordenadas
			String[] pos_data = GoogleData.readDataFromKmz(file_name);
			// obtém latitude e longitude
			String longitude = pos_data[1];
			String latitude = pos_data[2];
			// obtém estado
			String status = pos_data[0];
			// Se tudo correu bem  coloca localização, senão mostra erro
			if(status.equals("OK"))
			{
				this.latEdit.setText(latitude);
				this.longEdit.setText(longitude);
				unit.setLatitude(latitude);
				unit.setLongitude(longitude);
				// importar altitude também
				importAltitudeBtnClicked(true);
			}
			else if(status.equals("ERROR_LOAD_FILE"))
				GUIAux.showWarningMessage(this, "Erro", "Erro ao tentar ler o ficheiro");
			else if(status.equals("NOT_VALID_FILE"))
				GUIAux.showWarningMessage(this, "Erro", "O ficheiro não aparenta ser válido");
			
		}

	}
	

	// pergunta confirmação
	private void importAltitudeBtnClicked(boolean isFromCoord){
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if(unit == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
		
		String latitude = unit.getLatitude();
		String longitude = unit.getLongitude();
		// a latitude e a longitude têm que estar definidas
		if((latitude.trim().isEmpty() == true) || (longitude.trim().isEmpty() == true))
		{
			String mess = "A latitude e longitude ainda não estão definidas.\n" +
					"Por favor introduza os valores nos dados da fracção antes de importar a altitude.";
			GUIAux.showWarningMessage(this, "Erro", mess);
			return;
		}
		// pede para confirmação
		String mssg = "Deseja importar a altitude a partir das coordenadas geográficas definidas " +
				"para o local?";
		// Only the question text differs; the coordinates used are always the ones stored on the
		// unit.
		if(isFromCoord)
			mssg = "Deseja importar a altitude a partir das coordenadas geográficas inseridas?";
		int resp = GUIAux.showQuestionMessage(this, "Importar altitude", 
					mssg, SWT.YES | SWT.NO);
		if(resp == SWT.YES)
		{
			// obtém altitude a partir do google data
			double altRes = GoogleData.importAltitudeGoogle(latitude, longitude);
			// Rounds to whole metres before any check, so a service result of -999.6 also becomes
			// -1000 and is reported as a service error.
			int altitude = (int)DMath.roundf(altRes, 0);
			// verifica se existiu erro, e retorna o erro acontecido
			if(altitude == -1000)
			{
				mssg = "Ocorreu um erro ao tentar obter a altitude a " +
						"partir do servidor do Google";
				GUIAux.showWarningMessage(this, "Erro", mssg);
			}
			// verifica se a altitude devolvida tem consistência
			if(altitude < 0)
			{
				GUIAux.showWarningMessage(this, "Erro", "A altitude retornou um " +
						"valor negativo (" + altitude + ")\nConfirme as coordenadas");
				return;
			}
			
			
			// coloca o valor da altitude em projecto;
			Project project = Globals.coreWorker.getActiveProject();
			project.setConstAltitude(altitude);
			this.altConsEdit.setText(Integer.toString(altitude));

		}
	}

	
	private void improvMeasuresChecked(){
		// Only unchecking needs work: if the current unit is an improvement measure, its
		// associated unit is activated before the list is rebuilt.
		if(!improvMeasuresCheck.getSelection())
		{
			Unit unit = Globals.coreWorker.getCurrentUnit();
			if(unit == null)
			{
				GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
				return;
			}
			
			if(unit.isImprovementMeasure())
			{
				Project project = Globals.coreWorker.getActiveProject();
				Unit fmaster = project.getFraction(unit.getImprovementAssociatedToFId());
				// If the associated unit no longer exists, the current selection is kept.
				if(fmaster != null)
					setFractionActive(fmaster.getName());
			}
		}
		// Runs on both check and uncheck so the fraction list always reflects the new checkbox
		// state.
		updateFractions();
	}

	

	private void fuelCostMIA(){
		FuelCostWindow win = new FuelCostWindow(this);
		win.open();
	}

	/**
	 * Reage ao pressionar no botão de definição da disponibilidade
	 * de gás na instalação.
	 */
	private void hasGasChecked()
	{
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if(unit == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
	
		// recebe actualização
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		kernel.setBaseUnit(unit, this);
		
		// coloca valor seleccionado
		unit.setHasGasSupply(hasGasCheck.getSelection());
		// actualiza a activação de tipo de gás
		gasTypeCombo.setEnabled(hasGasCheck.getSelection());
		// coloca a mesma selecção
		for(int x= 0; x < gasTypeCombo.getItemCount(); x++)
			if(NetworkGasTypeEn.fromName(gasTypeCombo.getItem(x)) == unit.getGasType())
			{
				gasTypeCombo.select(x);
				break;
			}
		
		// actualiza a interface para que as conversões apareçam
		kernel.update();
	}
	
	private void hwsBtnClick(){
		Unit frac = Globals.coreWorker.getCurrentUnit();
		if(frac == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
	
		// recebe actualização
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		kernel.setBaseUnit(frac, this);

		int type = TSystemsEquipmentsWindow.RCCTE;
		type = TSystemsEquipmentsWindow.REH;
		// Type 3 is used only for units of type ESSC, every other unit opens the window with type
		// 2.
		if(frac.getUnitType() == UnitTypeEn.ESSC)
			type = TSystemsEquipmentsWindow.RECS;

		
		
		TSystemsEquipmentsWindow win = 
				new TSystemsEquipmentsWindow(this);

		
		win.open(type, null);
		// actualiza a lista de coisas
		kernel.update();
		
		populateFractionComponents();
	}

	private void hwsNotesMIA(){
		Unit frac = Globals.coreWorker.getCurrentUnit();
		if(frac == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
	
		// recebe actualização
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		kernel.setBaseUnit(frac, this);
		
		SimpleTextDefinitionWindow win = 
				new SimpleTextDefinitionWindow(this);
		// A null result means the dialog was cancelled, so the stored notes stay unchanged; the
		// same applies to the other notes editors.
		String notes = win.open(TextTypeEn.HWS_NOTES, frac.getHotWaterSystemNotes());
		if(notes != null)
			frac.setHotWaterSystemNotes(notes);
		// actualiza a lista de coisas
		kernel.update();
	}

	private void hvacNotesMIA(){
		Unit frac = Globals.coreWorker.getCurrentUnit();
		if(frac == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
	
		// recebe actualização
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		kernel.setBaseUnit(frac, this);
		
		SimpleTextDefinitionWindow win = 
				new SimpleTextDefinitionWindow(this);
		String notes = win.open(TextTypeEn.HVAC_NOTES, frac.getAcNotes());
		if(notes != null)
			frac.setAirConditioningNotes(notes);
		// actualiza a lista de coisas
		kernel.update();
	}

	private void solarNotesMIA(){
		Unit frac = Globals.coreWorker.getCurrentUnit();
		if(frac == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
	
		// recebe actualização
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		kernel.setBaseUnit(frac, this);
		
		SimpleTextDefinitionWindow win = 
				new SimpleTextDefinitionWindow(this);
		String notes = win.open(TextTypeEn.SOLAR_NOTES, frac.getSolarSystemNotes());
		if(notes != null)
			frac.setSolarSystemNotes(notes);
		// actualiza a lista de coisas
		kernel.update();
	}

	private void electricityNotesMIA(){
		Unit frac = Globals.coreWorker.getCurrentUnit();		
		if(frac == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
	
		// recebe actualização
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		kernel.setBaseUnit(frac, this);
		
		SimpleTextDefinitionWindow win = 
				new SimpleTextDefinitionWindow(this);
		// Opens with the SOLAR_NOTES text type, though the value edited is the electricity
		// production notes.
		String notes = win.open(TextTypeEn.SOLAR_NOTES, frac.getElectricityProductionNotes());
		if(notes != null)
			frac.setElectricityProductionNotes(notes);
		// actualiza a lista de coisas
		kernel.update();
	}

	private void copyBtnClicked(){
		int tab_index = 1;
		if(tab_index == 1)
		{
			// Only the first selected tree node is used; with nothing selected the node stays null
			// and the warning below is shown.
			TreeItem[] nodes = compPanel.getSelection();
			TreeItem node = null;
			if(nodes.length > 0)
				node = nodes[0];
	
			TreeItem parent_n = null;
			Unit unit = Globals.coreWorker.getCurrentUnit();
			Project project = Globals.coreWorker.getActiveProject();
			
			// Não copia nada se não houver fracção seleccionada
			if(unit != null)
			{
				if(node != null)
					parent_n = node.getParentItem();
				
				// gera conjunto de nomes de pontes térmicas
				List<String> ltb_strs = new ArrayList<String>();
		
				// Thermal bridge groups are recognised by the display names of all bridge types,
				// compared against the parent node text.
				for(TBridgeTypeEn tbt: TBridgeTypeEn.values())
					ltb_strs.add(tbt.toName());
				
				
				// A top-level node has no parent, so selecting a group header gives the same
				// warning as selecting nothing.
				if(parent_n != null)
				{
					ComponentCopyWindow cwin = new ComponentCopyWindow(this);
					
					// confirma o tipo de componente a copiar
					if(parent_n.getText(0).equals("Espaços Não Úteis"))
					{
						List<NHPlace> nhplace_lst = 
								unit.getNotHeatedPlaceLst();
						
						String item_name = node.getText(0);
						NHPlace notHSpace = null;
						NHPlace nhplace = null;
						for(Iterator<NHPlace> i = nhplace_lst.iterator(); i.hasNext(); )
						{
							nhplace = i.next();
							String nhplace_name = 
									ProjectAux.getNotHeatedPlaceName(nhplace);
							if(item_name.equals(nhplace_name))
							{
								notHSpace = nhplace;
								break;
							}
						}
						// verifica se tem um espaço não útil seleccionado
						if(notHSpace != null)
						{
							List<String> ret_lst = cwin.open();
							// A null list means the copy dialog was cancelled; returning here also
							// skips the tree refresh at the end.
							if(ret_lst == null)
								return;
							
							project.copyNHPlaceToFractions(notHSpace, ret_lst);
						}
						
					}
					else if(parent_n.getText(0).equals("Vãos Envidraçados"))
					{
						// obtém a lista de janelas da fracção
						List<Window> window_lst = 
								unit.getWindows();
						
						// obtém o nome do elemento seleccionado na árvore
						String nname = node.getText(0).trim();
						
						Window sel_window = null;
						// percorre até obter a janela com o nome procurado
						for(Iterator<Window> i = window_lst.iterator(); i.hasNext(); )
						{
							Window win = i.next();
							if(ProjectAux.getWindowName(win).equals(nname))
							{
								// a janela foi encontrada
								sel_window = win;
								break;
							}
						}
						
						if(sel_window != null)
						{
							List<String> ret_lst = cwin.open();
							if(ret_lst == null)
								return;
							
							project.copyWindowToFractions(sel_window, ret_lst);
						}
					}
					else if(parent_n.getText(0).equals("Envolventes Exteriores") ||
							parent_n.getText(0).equals("Envolventes Interiores") ||
							parent_n.getText(0).equals("Envolventes em Contacto com o Solo"))
					{
						// obtém a lista de elementos da fracção
						List<Surrounding> surr_lst = 
								unit.getSurroundingLst();
						// obtém o nome do elemento seleccionado na árvore
						String nname = node.getText(0).trim();
						
						Surrounding sel_surr = null;
						// percorre até obter o elemento com o nome procurado
						for(Iterator<Surrounding> i = surr_lst.iterator(); i.hasNext(); )
						{
							Surrounding surr = i.next();
							if(ProjectAux.getSurrName(surr).equals(nname))
							{
								// o elemento foi encontrado
								sel_surr = surr;
								break;
							}
						}
						
						if(sel_surr != null)
						{
							List<String> ret_lst = cwin.open();
							if(ret_lst == null)
								return;
							project.copySurroundingToFractions(sel_surr, ret_lst);
						}
						
					}
					// ponte térmica
					else if(ltb_strs.contains(parent_n.getText(0)))
					{
						// obtém o nome do elemento seleccionado na árvore
						String nname = node.getText(0).trim();
						
						Object sel_tb = null;
						// percorre até obter a ponte térmica com o nome procurado
						for(Iterator<LinearThermalBridge> i = unit.getTLBridgeLst().iterator(); i.hasNext(); )
						{
							LinearThermalBridge tb = i.next();
							if(ProjectAux.getThermalBridgeName(tb).equals(nname))
							{
								// o elemento foi encontrado
								sel_tb = tb;
								break;
							}
						}
						
						if(sel_tb != null)
						{
							List<String> ret_lst = cwin.open();
							if(ret_lst == null)
								return;
							
							project.copyThermalBridgeToFractions((LinearThermalBridge) sel_tb, ret_lst);
						}
					}
					// sistema técnicos e equipamentos
					else if(parent_n.getText(0).equals("Sistemas técnicos") ||
							parent_n.getText(0).equals("Sistemas técnicos e equipamentos"))				
					{
						// obtém o nome do elemento seleccionado na árvore
						String name_ed = node.getText(0).trim();
						
						// A node under the systems group whose name is not a technical system is
						// taken to be equipment, which cannot be copied.
						TechnicalSystem ts = unit.getTechnicalSystemByName(name_ed);
						if(ts != null)
						{
							List<String> ret_lst = cwin.open();
							if(ret_lst == null)
								return;
							
							project.copyTechnicSystemToFractions(ts, ret_lst);
						}
						else
						{
							// se chegou a este ponto, os equipamentos foram 
							// seleccionados
							// envia mensagem a informar que não é possível 
							// ainda copiar equipamentos
							String mesg = "De momento não é possível copiar equipamentos";
							GUIAux.showWarningMessage(this, "Erro", mesg);
						}
					}
				}
				else
				{
					// não há nó seleccionado -> aviso de erro
					String mssg = "Nenhum componente seleccionado";
					GUIAux.showWarningMessage(this, "Erro", mssg);
				}
			}
		}
		
		// actualiza todas as árvores para que se tenha os dados correctos
		populateFractionComponents();
	}

	// definições de descrições base
	// Sombreamentos
	private void editBaseShadingDescriptions(){
		editBaseDescription(ComponentDescEn.SHADING);
	}

	
	private void editBaseDescription(ComponentDescEn type){
		TextDefinitionWindow win = 
				new TextDefinitionWindow(this);
		// Opens the base description editor for the given component kind; 7 is passed the same for
		// every kind.
		win.open(type.toValue(), TextDefinitionWindow.BASE_DESCRIPTION_EN, null);
	}
	
	// envidraçados
	private void editBaseWindowDescriptions(){
		editBaseDescription(ComponentDescEn.WINDOW);
	}
	
	private void editBaseWindowSolutionDescriptions(){
		editBaseDescription(ComponentDescEn.WINDOW_SOLUTION);
	}
	
	
	private void editBaseSurroundingSolutionDescriptions(){
		editBaseDescription(ComponentDescEn.SURROUNDING_SOLUTION);
	}
	
	private void editBaseSurroundingMaterialDescriptions(){
		editBaseDescription(ComponentDescEn.SURROUNDING_MATERIAL);
	}
	
	private void editBaseSurroundingDescriptions(){
		editBaseDescription(ComponentDescEn.SURROUNDING);
	}

	public void setUp(String open_file){
		// coloca um ficheiro a ser aberto caso seja necessário
		startOpenProject = open_file;
	}


	/**
	 * Runs the final project checks, showing one warning per problem found. Returns true if any
	 * blocking problem exists, or when there is no current unit or active project. Warnings about
	 * process date and solar protections are shown but do not count as errors.
	 */
	private boolean checkDataDefined() {
		boolean error = false;
		Unit frac = Globals.coreWorker.getCurrentUnit();
		Project project = Globals.coreWorker.getActiveProject();
		
		if(frac != null && project != null){
			//**************************** VERIFICAÇÃO FINAL DO PROJECTO ****************
			//**** Verificar se existe definido um conselho *******
			if(project.mWasConcelhoDefined == false){
				String mesg = "O processo não possui um Concelho definido.\nDeve corrigir a situação.";
				
				GUIAux.showWarningMessage(this, "Concelho", mesg);
				error = true;
			}		
			//**** Verificar se a altitude está a zero *******
			if(project.getConstAltitude() == 0){
				String mesg = "A altitude é igual a 0. A Adene não assume que esta situação possa acontecer.";
				GUIAux.showWarningMessage(this, "Altitude", mesg);
				error = true;
			}
			//**** Verificar se possui espaços definidos *******
			if(frac.getUnitSize().getAreaElements().isEmpty()){
				String mesg = "A fracção não possui divisões definidas.\nDeve corrigir a situação.";
				GUIAux.showWarningMessage(this, "Área da fracção", mesg);
				error = true;
			}			
			//**** Verificar se os solários/marquises possuem janela para o exterior *******
			for(NHPlace nhplace : frac.getNotHeatedPlaceLst()){
				NHPlace space = nhplace;
				if(space.getBtrSpaceType() == NHDSpaceTypeEn.PORCH){
					Window window = space.getWindow();
					if(window == null){
						String mesg = "O espaço não útil '" + space.getName() + 
									  "' está definido como um solário/marquise mas não possui nenhuma solução de janela para o exterior definida.";
						GUIAux.showWarningMessage(this, "Erro", mesg);
						error = true;
					}
				}
			}
			//**** Verificar pontes térmicas lineares sem tipo definido *****
			boolean existsGeneric = false;
			for(LinearThermalBridge ltb : frac.getTLBridgeLst()){
				if(ltb.getType() == TBridgeTypeEn.OUTRA_LIGACAO){
					existsGeneric = true;
					break;
				}
			}
			if(existsGeneric){
				String mesg = "Existem pontes térmicas lineares sem tipo definido.\n" +
							  "Deverá alterar o tipo das mesmas para um dos tipos previstos no regulamento.";
				GUIAux.showWarningMessage(this, "Erro", mesg);
				error = true;
			}
			//**** Verificar protecções com gtotal negativo *****
			for(Window window : frac.getWindows()){
				double gt = window.getGt();
				if(gt < 0){
					String mesg = "Foram detectados problemas em alguma das protecções solares.\n" +
								  "Este problema poderá indicar uma base de dados corrompida.\n" +
								  "Deverá contactar a SoftTerm (geral@softterm.example) para pedir auxilio sobre o assunto.";
					GUIAux.showWarningMessage(this, "Erro em protecções solares", mesg);
					// Stops after the first window with a negative gt so the warning appears once.
					// This check does not set error, so it never fails the overall result.
					break;
				}
			}
			
			//**** Verificar se a data de processo corresponde a um processo existente *****
			Date processDate = project.getProcessDate();
			int year = 0, month = 0;
			if(processDate != null){
				Calendar cal = Calendar.getInstance();
				cal.setTime(processDate);
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
			}
			if(project.getProcessType() != ProcessTypeEn.EXISTENT &&
				(year < 2013 || (year == 2013 && month < 11))){
				String mesg = "Os processos de edifícios novos ou grandes renovações anteriores a Dezembro de 2013 " +
							  "devem de ser tratados como edifícios existentes.";
				GUIAux.showWarningMessage(this, "Tipo de processo", mesg);
			}
			//**** Verifica as perdas através de elementos em contacto com o solo *****
			boolean simplified = false;
			// Soil perimeter checks are skipped only when the building is existing and the soil
			// simplification option is on; in every other case each soil element is checked.
			if(project.isExistingBuilding() && project.isUseElementsWithSoilSimplification()){
				simplified = true;
			}
			
			boolean soilPerimeterError = false;
			String soilErrorLst = "";
			if(!simplified){
				for(Surrounding surr : frac.getSurroundingLst()){
					if(surr.isWithSoilElement()){
						ISO13370Object soildata = surr.getWithSoilData();
						// A soil element with no ISO13370 data is passed over here and does not
						// raise the perimeter error.
						if(soildata != null){
							double perimeter = soildata.getOuterPerimeter();
							if(perimeter == 0.0){
								soilPerimeterError = true;
								// Builds a "; "-separated list of element names, e.g. "A; B" for
								// two elements with a zero perimeter.
								if(!soilErrorLst.isEmpty()) soilErrorLst = soilErrorLst + "; ";
								
								soilErrorLst = soilErrorLst + surr.getName();
							}
						}
					}
				}
			}
						
			if(soilPerimeterError){
				String mesg = "Os elementos em contacto com o solo (" + soilErrorLst + ") sem o perímetro " +
						  	  "ou área de contacto do pavimento definida\n" +
						  	  "Deverá corrigir a situação pois o resultado do Uf/Uw está incorreto nesta situação.";
				GUIAux.showWarningMessage(this, "Erro", mesg);
				error = true;
			}
			
			// The ventilation profile check applies only to ESSC units.
			if(frac.getUnitType() == UnitTypeEn.ESSC){
				Ventilation vent = frac.getVentilation();
				if(vent.hasMechanicalVentilation()){
					String profile = vent.mechanicalVentilationProfile;
					// An empty profile name and a name with no matching profile in the RECS data
					// are treated the same way.
					if(profile.isEmpty() || frac.getRecsData().getProfile(profile) == null){
						String mesg = "A fração possui ventilação mecânica mas o perfil de uso da mesma não foi definido. " +
									  "Deve corrigir o problema.";
						GUIAux.showWarningMessage(this, "Erro", mesg);
						error = true;
					}
				}
			}
		}
		else{
			error = true;
		}
		
		return error;
	}
	
	/*
	 * Para modelos de cálculo a partir de julho de 2021, avisa se existem soluções de vãos envidraçados
	 * com o Uwdn por defeito calculado pelo ITE 50 em vez da EN ISO 10077.
	 */
	private boolean checkDefaultUwdnByISO10077() {
		boolean error = false;
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Project project = Globals.coreWorker.getActiveProject();
		if(unit == null || project == null){
			return error;
		}
		CalculationModelEn model = AddonsKernel.getCalculationMethod(unit);
		
		// Applies only to calculation models from eJUL_2021 onward, compared by their numeric
		// values, and only while the project-wide ISO 10077 default option is off.
		if(model.toValue() >= CalculationModelEn.eJUL_2021.toValue() && !project.m_defaultUwdnByISO10077){
			for(WindowSolution solution : project.getWindowSolutions()){
				// One solution that uses neither ISO 10077 nor the ISO 10077 default is enough to
				// raise the warning. The loop keeps going, but the warning is shown only once.
				if(!solution.isCalculationByIso10077() && !solution.defaultCalculationByIso10077){
					error = true;
				}
			}
			
			if(error){
				String mesg = "Existem soluções de vãos envidraçados, por defeito, com o cálculo do Uwdn pelo ITE50, deverá selecionar a opção de " +
							  "'Cálculo do Uwdn de acordo com a EN ISO 10077 para valores por defeito do Uw' nas opções do programa ou das soluções dos vãos envidraçados.";
				GUIAux.showWarningMessage(this, "Aviso", mesg);
			}
		}
		
		return error;
	}
	

	//**************************** EXPORTAR XML *********************************
	private void exportXmlBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Project project = Globals.coreWorker.getActiveProject();
		
		// Runs before the null check; it returns false on its own if the unit or project is
		// missing. Its result is ignored, so the export continues either way.
		checkDefaultUwdnByISO10077();
		
		if(unit != null && project != null){	
			// Rogue technical functions are cleared on every unit before any check runs, not only
			// on the current unit.
			for(Unit un : project.getUnitLst()){
				TechnicalSystemsKernel.clearRogueTechnicalFunctions(un);
			}
				
			String msg = "A exportação da atual versão do xml para REH/RECS não está\n" +
						 "concluída sendo possível a existência de avisos no portal\n" +
						 "e a necessidade de colocar valores manualmente.\n\n" +
						 "Caso seja necessário algum valor manualmente e não saiba como\n" +	
						 "o obter agradecemos que envie o processo para geral@softterm.example\n" +
						 "com a descrição do valor que pretende saber.";
			GUIAux.showWarningMessage(this, "Aviso", msg);
			
				// Type X operations stop the export after the general warning is shown.
				if(project.mOperationType == Portaria2972019.OperationTypeEn.Type_X){
					String mesg = "Não está prevista a emissão de xml para operações do tipo X.";
					GUIAux.showWarningMessage(this, "Erro", mesg);
					return;
				}	
				
				// The result is ignored: data problems are only reported and never stop the
				// export.
				checkDataDefined();
				
				if(project.getCertificateMotive() == CertEmissionMotiveEn.NAO_DEFINIDO){
					String mesg = "Não está definido o motivo de elaboração e emissão do certificado.";
					GUIAux.showWarningMessage(this, "Erro", mesg);
					return;
				}
				
				if(unit.getUnitType() == UnitTypeEn.ESSC && !unit.certificateAllBuildingDefined()){
					String mesg = "Não está definido se o certificado é sobre a totalidade do edifício ou não.";
					GUIAux.showWarningMessage(this, "Erro", mesg);
					return;
				}
		
				 //Açores - avisar que o xml exportado não pode ser importado pelo portal
				 if(project.getConcelho().getNuts().getName().equals("R.A. Açores")){
					 String mesg = "Não existe xml definido para a Região Autónoma dos Açores.\n" +
							 	   "O xml vai ser exportado mas não pode ser importado pelo portal.";
					 GUIAux.showWarningMessage(this, "Erro", mesg);
				 }	
				 
				 // In demo mode the export stops here, after all the preceding warnings have been
				 // shown.
				 if(!Globals.coreWorker.mayExport){
					 String mesg = "Está a trabalhar em demonstração.\n\n" +
							 	   "Nesta situação apenas pode exportar ficheiros xml e pdf nos primeiros 15 minutos de utilização.";
					 GUIAux.showWarningMessage(this, "Exportar xml", mesg);
					 return;
				 }

				 if(unit.isImprovementMeasure()){
					 String mesg = "Está a exportar o xml relativo a uma fracção virtual associada a uma medida de melhoria\n\n" +
							 	   "Caso queira exportar o xml da fracção principal deve-a seleccionar antes de premir exportar.\n\n" +
							 	   "Deseja continuar a exportação?";
					 int res = GUIAux.showQuestionMessage(this, "Aviso", mesg,  
                    			                         SWT.YES | SWT.NO);
					 if(res != SWT.YES){
						 return;
					 }
				 }

			boolean allUnits = false;
			// The all-units choice is offered only for a non-virtual unit in a project with more
			// than one unit. Canceling the dialog ends the export.
			if(!unit.isImprovementMeasure() && project.getNumberOfUnits() > 1){
				ExportAllUnitsSelect dialog = new ExportAllUnitsSelect(this);
				int res = dialog.open();
				if(res == ExportAllUnitsSelect.CANCELED) return;
				
				if(res == ExportAllUnitsSelect.ALL_UNITS){
					allUnits = true;
				}
			}
			
			XmlExporterBase xmlexp = null; 
			if(unit.getUnitType() == UnitTypeEn.EHSC) xmlexp = new XmlExporterReh();
			else xmlexp = new XmlExporterRecs();

			// An automatic global results measure may be created here. Every later exit after
			// checkPrevErrors or an export failure calls clearAutomaticGlobalResultsMeasures to
			// remove it. The RECS confirmation exits do not clear it.
			if(unit.mIsGlobalResultsMeasureAutomatic && unit.isPossibleToChangeImprovements(false)){
				ImprovementMeasureData.createGlobalResultsMeasure(unit, null);
			}
			
			if(allUnits){
				for(Unit fracTemp : project.getUnitLst(false)){
					// The exporter is chosen per unit: EHSC uses REH and everything else uses
					// RECS.
					if(fracTemp.getUnitType() == UnitTypeEn.EHSC) xmlexp = new XmlExporterReh();
					else xmlexp = new XmlExporterRecs();
					
					if(fracTemp.getUnitType() == UnitTypeEn.ESSC){
						List<ProjectVerificator.PVerificationResult> errors = ProjectVerificator.isRECSEnergyNeedsNull(fracTemp);
						if(errors.size() > 0){
							ProjectVerificator.PVerificationResult error = errors.get(0);
							
							String mesg = error.mMesssage + "\n\nDeseja continuar a exportação?";
							int res = GUIAux.showQuestionMessage(this, "Aviso", mesg,  
		                    			                         SWT.YES | SWT.NO);
							if(res != SWT.YES) return;				
						}
						
						errors = ProjectVerificator.isRECSVentilationNull(fracTemp);
						if(errors.size() > 0){
							ProjectVerificator.PVerificationResult error = errors.get(0);
							
							String mesg = error.mMesssage + "\n\nDeseja continuar a exportação?";
							int res = GUIAux.showQuestionMessage(this, "Aviso", mesg,  
		                    			                         SWT.YES | SWT.NO);
							if(res != SWT.YES) return;	
						}
					}
					
					if(fracTemp.mIsGlobalResultsMeasureAutomatic && fracTemp.isPossibleToChangeImprovements(false)){
						ImprovementMeasureData.createGlobalResultsMeasure(fracTemp, null);
					}
					
					// Every unit must pass the pre-export checks before any file is written; the
					// first failure cancels the whole batch.
					if(xmlexp.checkPrevErrors(fracTemp, this)){
						project.clearAutomaticGlobalResultsMeasures();
						return;
					}
				}
			}
			else{
				if(xmlexp.checkPrevErrors(unit, this)){
					project.clearAutomaticGlobalResultsMeasures();
					return;
				}
				
				if(unit.getUnitType() == UnitTypeEn.ESSC){
					List<ProjectVerificator.PVerificationResult> errors = ProjectVerificator.isRECSEnergyNeedsNull(unit);
					if(errors.size() > 0){
						ProjectVerificator.PVerificationResult error = errors.get(0);
						
						String mesg = error.mMesssage + "\n\nDeseja continuar a exportação?";
						int res = GUIAux.showQuestionMessage(this, "Aviso", mesg,  
	                    			                         SWT.YES | SWT.NO);
						if(res != SWT.YES) return;				
					}
					
					errors = ProjectVerificator.isRECSVentilationNull(unit);
					if(errors.size() > 0){
						ProjectVerificator.PVerificationResult error = errors.get(0);
						
						String mesg = error.mMesssage + "\n\nDeseja continuar a exportação?";
						int res = GUIAux.showQuestionMessage(this, "Aviso", mesg,  
	                    			                         SWT.YES | SWT.NO);
						if(res != SWT.YES) return;	
					}
				}
			}
				
			String use_dir = System.getProperty("user.home");
			String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED", "");
			// Falls back to the home directory when no last-used path is stored or the stored path
			// no longer exists.
			if(!lused_path.equals("")){
				File f = new File(lused_path);
				if(f.exists()){
					use_dir = lused_path;
				}
			}
									
			FileDialog fileDialog = new FileDialog(this, SWT.SAVE);
			fileDialog.setText("Exportar xml");
			fileDialog.setOverwrite(true);               
		    fileDialog.setFilterExtensions(new String[]{"*.xml", "*.*"});
		    fileDialog.setFilterNames(new String[]{"Ficheiros de Xml (*.xml)", "Todos os ficheiros (*.*)"});
		    fileDialog.setFilterPath(use_dir);
		    
		    String selected = fileDialog.open();
		    if(selected != null){		
		    	// The full selected path is stored, not just its folder; File.exists above accepts
		    	// it as long as that file still exists.
		    	Globals.pref.setPreference("LAST_DIR_USED", selected);
				if(allUnits){
					String globalMessage = "";
					String baseName = selected;
					boolean continueOnError = false;
					boolean messageStringTooBig = false;
					boolean canceled = false;
					// Strips ".xml" so each unit's file is named base_unitName.xml, e.g.
					// "proc.xml" becomes "proc_U1.xml".
					if(baseName.endsWith(".xml")){
						baseName = baseName.substring(0, baseName.length() - 4);
					}
					Unit current = unit;
					for(Unit ftemp : project.getUnitLst(false)){
						if(ftemp.getUnitType() == UnitTypeEn.EHSC) xmlexp = new XmlExporterReh();
						else xmlexp = new XmlExporterRecs();
						
						// The active unit is switched for each export and restored afterwards to
						// the unit the user was on. Returning early leaves the last exported unit
						// active.
						Globals.coreWorker.setActiveUnit(ftemp.getName());
						String name = baseName + "_" + ftemp.getName() + ".xml";
						
						// exportToFile is called before the progress dialog runs the exporter; the
						// dialog is what executes the export.
						xmlexp.exportToFile(ftemp, name, this);
						try {
							new ProgressMonitorDialog (this).run(true, true, xmlexp);
						} catch (InvocationTargetException | InterruptedException e) {
							Globals.coreWorker.sendCrashError(e, true);
							e.printStackTrace();
							canceled = true;
						}

						if(canceled){
							project.clearAutomaticGlobalResultsMeasures();
							return;
						}
						
						if(xmlexp.m_hasErrors){
							// Once the collected message passes 1000 characters, later unit errors
							// are dropped and a single "more errors" note is added.
							if(globalMessage.length() > 1000){
								if(!messageStringTooBig){
									globalMessage = globalMessage.concat("\n\nPoderão existir mais erros...");
									messageStringTooBig = true;
								}
							}
							else{
								if(!globalMessage.isEmpty())globalMessage = globalMessage.concat("\n\n");
								globalMessage = globalMessage.concat("Fração : " + ftemp.getName() + "\n");
								globalMessage = globalMessage.concat(xmlexp.m_exportMessage);
							}
						}
						
						// The question is asked at the first unit with errors. Answering yes
						// suppresses it for the remaining units, and answering no shows the errors
						// collected so far and stops.
						if(xmlexp.m_hasErrors && !continueOnError){
							String mesg = "Foram encontrados erros ao exportar o xml, quer continuar?";
							int res = GUIAux.showQuestionMessage(this, "Erro ao exportar xml", mesg,  
					                    					   SWT.YES | SWT.NO);
							if(res == SWT.NO){
								GUIAux.showWarningMessage(this, "Exportar xml", globalMessage);
								project.clearAutomaticGlobalResultsMeasures();
								return;
							}
							else{
								continueOnError = true;
							}
						}
					}

					Globals.coreWorker.setActiveUnit(current.getName());
					if(!globalMessage.isEmpty()){
						GUIAux.showWarningMessage(this, "Exportar xml", globalMessage);
					}
				}
				else{
					// Only the single-unit path adds a missing ".xml" extension.
					if(!selected.endsWith(".xml")){
						selected = selected.concat(".xml");
					}
						
					xmlexp.exportToFile(unit, selected, this);
					// A failed or interrupted single export is reported but not treated as a
					// cancel; any export message is still shown.
					try {
						new ProgressMonitorDialog (this).run(true, true, xmlexp);
					} catch (InvocationTargetException | InterruptedException e) {
						Globals.coreWorker.sendCrashError(e, true);
						e.printStackTrace();
					}
					String mess = null;
					mess = xmlexp.m_exportMessage;
					if(mess != null){
						GUIAux.showWarningMessage(this, "Exportar xml", mess);
					}
				}
				project.clearAutomaticGlobalResultsMeasures();
		    }
		}
	}
	

	private void certMotiveContextChanged() {
		Project proj = Globals.coreWorker.getActiveProject();
		if(proj != null){
			String sel = certEnquadCombo.getText();
			proj.setCertificateContext(CertEmissionContextEn.fromName(sel));
			
			descriptionComboChanged();
			updateProjectDescription();
			Globals.coreWorker.setProjectChanged();
		}
	}
	
	protected void motiveComboChanged() {
		Project proj = Globals.coreWorker.getActiveProject();
		if(proj != null){
			String sel = motiveCombo.getText();
			proj.setCertificateMotive(CertEmissionMotiveEn.fromName(sel));
			Globals.coreWorker.setProjectChanged();
		}
	}

	private void anteriorCertifEdited() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if(unit != null){
			unit.setVar("ADENE_PREVIOUS_CERTIFICATE", anteriorCertifEdit.getText());
			Globals.coreWorker.setProjectChanged();
		}
		else{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
		}
	}

	private void propTypeComboChanged() {
		String tsel = propTypeCombo.getText();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if(unit != null){
			unit.setVar("ADENE_OWNER_TYPE", OwnerTypeEn.fromName(tsel).toValue());
			Globals.coreWorker.setProjectChanged();
		}
		else{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
		}	
	}

	/**
	 * No null check on the project, unlike the other handlers.
	 */
	private void isForeignChecked() {
		Project proj = Globals.coreWorker.getActiveProject();
		
		proj.setVar("ADENE_OWNER_FOREIGN", isForeignCheck.getSelection());
		Globals.coreWorker.setProjectChanged();
	}



	private void gasTypeComboChanged() {
		String gasname = gasTypeCombo.getText();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		// The kernel is given the base unit before the null check, so it is built even when no
		// unit is selected; update() runs only after the gas type is set, so it sees the new
		// value.
		kernel.setBaseUnit(unit, this);
		if(unit == null){
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}
		unit.setGasType(NetworkGasTypeEn.fromName(gasname));
		kernel.update();
	}

	private void hasElevatorChecked() {

		Project proj = Globals.coreWorker.getActiveProject();
		proj.setVar("ADENE_BUILDING_LIFT", hasElevatorCheck.getSelection());
		Globals.coreWorker.setProjectChanged();

	}

	private void exportNotesChecked() {
		Project proj = Globals.coreWorker.getActiveProject();
		proj.setVar("ADENE_EXPORT_NOTES", exportNotesCheck.getSelection());
		Globals.coreWorker.setProjectChanged();
	}

	private void exportConclusionChecked() {
		Project proj = Globals.coreWorker.getActiveProject();
		proj.setVar("ADENE_EXPORT_CONCLUSION", exportConclusionCheck.getSelection());
		Globals.coreWorker.setProjectChanged();

	}

	private void expertReport() {
		TextWindow win = new TextWindow(this);
		win.open(mDescriptiveMenus,"Relatório de peritagem");
		contextUpdated();
	}

	private void consYearEditDone() {
		Project project = Globals.coreWorker.getActiveProject();
		if (project == null)
			return;

		// The construction year is only written for big remodelling, existing buildings or the REH
		// certification context; in other cases the edit is ignored.
		if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG ||
				project.getProcessType() == ProcessTypeEn.EXISTENT ||
				project.getRehContextType() == REHContextTypeEn.CERT)
		{
			try {
				String year = consYearEdit.getText().trim();
				if (year.isEmpty())
					year = "0";
				// An empty field becomes "0" before lookup. A name known to ConstructionYearEn is
				// stored as its value; anything else must parse as an integer or the catch
				// restores the stored year into the field.
				ConstructionYearEn cyear = ConstructionYearEn.fromName(year);
				if (cyear != null)
					project.setConstYear(cyear.toValue());
				else
					project.setConstYear(Integer.parseInt(year));
			} catch(NumberFormatException nfe) {
				GUIAux.showWarningMessage(this, "Erro","O ano de construção não é válido");
				consYearEdit.setText(Integer.toString(project.getConstYear(true)));
			}
		}

	}

	private void wasAcompChecked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}
		unit.setVar("PQ_WAS_ACCOMPAINED", wasAcompCheck.getSelection());
		Globals.coreWorker.setProjectChanged();

	}

	private void setOnHold() {
		OnHoldWindow win = new OnHoldWindow(this);
		Globals.coreWorker.onHoldWin = win;
		win.open(OnHoldWindow.ONHOLD);
	}

	private void setToExit() {
		OnHoldWindow win = new OnHoldWindow(this);
		Globals.coreWorker.onHoldWin = win;
		win.open(OnHoldWindow.LOGOUT);
		// If exitProgram reports failure the method calls itself and reopens the logout window, so
		// this repeats until exit succeeds; each round adds a stack frame.
		boolean succ = ((ThermMainWindow)Globals.coreWorker.mainWindow).exitProgram();
		if (succ)
			close();
		else
			setToExit();
	}

	private void licExpired() {
		OnHoldWindow win = new OnHoldWindow(this);
		Globals.coreWorker.onHoldWin = win;
		win.open(OnHoldWindow.LICENCE_EXP);
		// Same retry as setToExit: the licence-expired window reopens until exitProgram succeeds.
		boolean succ = ((ThermMainWindow)Globals.coreWorker.mainWindow).exitProgram();
		if (succ)
			close();
		else
			licExpired();
	}

	private void visitDecBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fração selecionada");
			return;
		}

		String base = visitDecEdit.getText().trim();
		String res = getFilePath(base, 1, CoreWorker.VISIT_MAX_SIZE);
		if (res != null) {
			visitDecEdit.setText(res);
			unit.setPathVar("PQ_VISIT_DECLARATION", res);
			visitDecDelBtn.setEnabled(true);
			String workString = res;
			// Looks for the last "DPCE", then the last lowercase "dpce"; if neither is present the
			// whole path is tested from the start.
			int dIndex = workString.lastIndexOf("DPCE");
			if (dIndex == -1)
				dIndex = workString.lastIndexOf("dpce");
			if (dIndex < 0) dIndex = 0; /*se o dpce não estiver presente, testa todas as letras*/
			workString = workString.substring(dIndex);
			// The candidate code is cut to at most 18 characters, e.g. a path ending "DPCE..." of
			// 30 characters yields its first 18 from the marker; shorter tails are kept whole.
			if(workString.length() >= 18)
				workString = workString.substring(0, 18);
			List<ProjectVerificator.PVerificationResult> result = ProjectVerificator.isIdDpceValid(workString);
			if (!ProjectVerificator.hasError(result))
			{
				String mesg = "O nome do ficheiro possui um código DPCE válido.\n Deseja utilizar esse código?";
				int reply = GUIAux.showQuestionMessage(this, "Código DPCE",mesg,SWT.YES|SWT.NO);
				// Any reply other than NO, including closing the dialog, adopts the code found in
				// the file name.
				if (reply != SWT.NO){
					unit.mDpceID = workString;
					idDpceText.setText(workString);
				}
			}
		}
	}

	private void visitDecDelBtnClicked() {
		deletePathItem("PQ_VISIT_DECLARATION", visitDecEdit, visitDecDelBtn);
	}

	private void ventCBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		String base = ventCEdit.getText().trim();
		String res = getFilePath(base, 1, CoreWorker.VENT_MAX_SIZE);
		if (res != null) {
			Project project = unit.getProject();
			Unit funit = unit;
			// When all EHSC (or ESSC) units share the same document, the path is stored on the
			// first unit of that type instead of the current one.
			if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHRVDocumentsAreEqual)
				funit = ProjectAux.getFirstRehUnit(project);
			else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSRVDocumentsAreEqual)
				funit = ProjectAux.getFirstRecsUnit(project);

			funit.setPathVar("VENT_CALC_REPORT", res);

			ProjectAux.updateProjectLockedDocuments(project);
			// The field is refilled from the current unit, not from funit, so with shared
			// documents it shows what the current unit resolves after
			// updateProjectLockedDocuments, which may be empty; the delete button is enabled only
			// if it is not.
			ventCEdit.setText(unit.getPathVar("VENT_CALC_REPORT"));

			if (!ventCEdit.getText().isEmpty())
				ventCDelBtn.setEnabled(true);


		}
	}

	private void ventCDelBtnClicked() {
		deletePathItem("VENT_CALC_REPORT", ventCEdit, ventCDelBtn);
	}

	private void fcBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		String base = fcEdit.getText().trim();
		String res = getFilePath(base, 1, CoreWorker.FC_MAX_SIZE);
		if (res != null) {

			Project project = unit.getProject();
			Unit funit = unit;
			if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHFCDocumentsAreEqual)
				funit = ProjectAux.getFirstRehUnit(project);
			else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSFCDocumentsAreEqual)
				funit = ProjectAux.getFirstRecsUnit(project);

			funit.setPathVar("FC_REPORT", res);

			ProjectAux.updateProjectLockedDocuments(project);
			fcEdit.setText(unit.getPathVar("FC_REPORT"));

			if(!fcEdit.getText().isEmpty())
				fcDelBtn.setEnabled(true);

		}
	}

	private void fcDelBtnClicked() {
		deletePathItem("FC_REPORT", fcEdit, fcDelBtn);
	}

	private void perRepBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		String base = perRepEdit.getText().trim();
		String res = getFilePath(base, 1, CoreWorker.RP_MAX_SIZE);
		if (res != null) {

			Project project = unit.getProject();
			Unit funit = unit;
			if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHRPDocumentsAreEqual)
				funit = ProjectAux.getFirstRehUnit(project);
			else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSRPDocumentsAreEqual)
				funit = ProjectAux.getFirstRecsUnit(project);

			funit.setPathVar("PQ_REPORT", res);

			ProjectAux.updateProjectLockedDocuments(project);
			perRepEdit.setText(unit.getPathVar("PQ_REPORT"));
			if (!perRepEdit.getText().isEmpty())
				perRepDelBtn.setEnabled(true);


		}
	}

	private void perRepDelBtnClicked() {
		deletePathItem("PQ_REPORT", perRepEdit, perRepDelBtn);
	}

	private void levBtnClicked() {

		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		String base = levEdit.getText().trim();
		// The second argument differs per document kind (1 for most reports, 4 here, 3 for solar
		// and responsibility files); its meaning lies in getFilePath.
		String res = getFilePath(base, 4, CoreWorker.LEV_MAX_SIZE);
		if (res != null) {

			Project project = unit.getProject();
			Unit funit = unit;
			if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHLevDocumentsAreEqual)
				funit = ProjectAux.getFirstRehUnit(project);
			else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSLevDocumentsAreEqual)
				funit = ProjectAux.getFirstRecsUnit(project);

			funit.setPathVar("PQ_SURVEY", res);

			ProjectAux.updateProjectLockedDocuments(project);
			levEdit.setText(unit.getPathVar("PQ_SURVEY"));
			if (!levEdit.getText().isEmpty())
				levDelBtn.setEnabled(true);


		}
	}

	private void levDelBtnClicked() {
		deletePathItem("PQ_SURVEY", levEdit, levDelBtn);
	}

	private void soltBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		String base = soltEdit.getText().trim();
		String res = getFilePath(base, 3, CoreWorker.SOLAR_MAX_SIZE);
		if (res != null) {
			Project project = unit.getProject();
			Unit funit = unit;
			if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHRSolDocumentsAreEqual)
				funit = ProjectAux.getFirstRehUnit(project);
			else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSRSolDocumentsAreEqual)
				funit = ProjectAux.getFirstRecsUnit(project);

			funit.setPathVar("SOLTERM_FILE", res);

			ProjectAux.updateProjectLockedDocuments(project);
			soltEdit.setText(unit.getPathVar("SOLTERM_FILE"));

			if (!soltEdit.getText().isEmpty())
				soltDelBtn.setEnabled(true);


		}
	}

	private void soltDelBtnClicked() {
		deletePathItem("SOLTERM_FILE", soltEdit, soltDelBtn);
	}

	private void respTermBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		String base = respTermEdit.getText().trim();
		String res = getFilePath(base, 3, CoreWorker.RESPONS_MAX_SIZE);
		if (res != null) {

			respTermEdit.setText(res);
			
			// The responsibility file is always stored on the current unit and never shared across
			// units, unlike the other reports.
			unit.setPathVar("RESPT_FILE", res);

			respTermDelBtn.setEnabled(true);


		}
	}

	private void respTermDelBtnClicked() {
		deletePathItem("RESPT_FILE", respTermEdit, respTermDelBtn);
	}

	private void docsAddBtnClicked() {
		DiverseAdeneFileWindow win = new DiverseAdeneFileWindow(this);
		// The dialog returns path, subtitle and an image flag at indexes 0, 1 and 2 in that order,
		// or null when nothing is chosen.
		List<Object> res = win.open("","",false);

		// The dialog is shown before the unit check, so with no unit selected the chosen file is
		// discarded after the warning.
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		if (res != null) {
			Project project = unit.getProject();
			Unit funit = unit;
			if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHOtherDocumentsAreEqual)
				funit = ProjectAux.getFirstRehUnit(project);
			else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSOtherDocumentsAreEqual)
				funit = ProjectAux.getFirstRecsUnit(project);

			String path = (String)res.get(0);
			String subtitle = (String)res.get(1);
			boolean isImage = (Boolean)res.get(2);
			if(isImage){
				String sdoc_str = "PHOTO_";
				String edoc_str = "_FILE";
				int num = 1;
				String txtfile = funit.getPathVar(sdoc_str+num+edoc_str,"");
				// Photo slots are numbered from 1 and the first empty PHOTO_n_FILE is used, e.g.
				// with slots 1 and 2 filled the new one goes to 3; a gap ends the search, so later
				// slots are not seen.
				while(!txtfile.isEmpty()){
					num++;
					txtfile = funit.getPathVar(sdoc_str+num+edoc_str,"");
				}
				funit.setPathVar("PHOTO_"+num+"_FILE", path);
				funit.setVar("PHOTO_"+num+"_SUBTITLE", subtitle);

			}else{
				String sdoc_str = "DOCS_";
				String edoc_str = "_FILE";
				int num = 1;
				String txtfile = funit.getPathVar(sdoc_str+num+edoc_str,"");
				// Documents use their own DOCS_n numbering, found the same way as photos.
				while(!txtfile.isEmpty()){
					num++;
					txtfile = funit.getPathVar(sdoc_str+num+edoc_str,"");
				}
				funit.setPathVar("DOCS_"+num+"_FILE", path);
				funit.setVar("DOCS_"+num+"_SUBTITLE", subtitle);
			}
			ProjectAux.updateProjectLockedDocuments(project);

			updateDocsTable();

		}
	}

	private void updateDocsTable(){

		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		docsTable.removeAll();
		Project project = unit.getProject();
		Unit funit = unit;
		// Must pick the same unit as docsAddBtnClicked so the table lists the slots that were
		// written.
		if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHOtherDocumentsAreEqual)
			funit = ProjectAux.getFirstRehUnit(project);
		else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSOtherDocumentsAreEqual)
			funit = ProjectAux.getFirstRecsUnit(project);

		int n=1;
		String path = funit.getPathVar("PHOTO_"+n+"_FILE", "");
		// Listing stops at the first empty PHOTO_n_FILE, so n ends one past the last filled slot.
		while(!path.isEmpty()){

			TableItem ti = new TableItem(docsTable, SWT.NONE);
			ti.setText(0, "Foto");
			ti.setText(1, funit.getStringVar("PHOTO_"+n+"_SUBTITLE", ""));
			ti.setText(2,path);
			n++;
			path = funit.getPathVar("PHOTO_"+n+"_FILE", "");
		}

		// n greater than 4 means at least four photos; the last one is cleared and the table
		// rebuilt, and the recursion repeats until only three remain before the warning is shown.
		if(n>4){
			funit.setPathVar("PHOTO_"+(n-1)+"_FILE", "");
			funit.setVar("PHOTO_"+(n-1)+"_SUBTITLE", "");
			ProjectAux.updateProjectLockedDocuments(project);
			docDeletedFromLst(true);
			updateDocsTable();


			String mesg = "Só podem ser definidas até 3 fotografias para o site da Adene.\n";
			GUIAux.showWarningMessage(this, "Erro",mesg);
		}

		int num = 1;

		String sdoc_str = "DOCS_";
		String edoc_str = "_FILE";

		String txtfile = funit.getPathVar(sdoc_str+num+edoc_str,"");
		while(!txtfile.isEmpty()){

			TableItem ti = new TableItem(docsTable, SWT.NONE);
			ti.setText(0, "Documento");
			ti.setText(1, funit.getStringVar("DOCS_"+num+"_SUBTITLE", ""));
			ti.setText(2,txtfile);

			num++;
			txtfile = funit.getPathVar(sdoc_str+num+edoc_str,"");

		}
		
		// num greater than 6 means six or more documents; the last is cleared and the rebuild
		// repeats until five remain. The recursive call also re-lists photos, so the table is
		// rebuilt from scratch each time.
		if(num>6){
			funit.setPathVar("DOCS_"+(num-1)+"_FILE", "");
			funit.setVar("DOCS_"+(num-1)+"_SUBTITLE", "");
			ProjectAux.updateProjectLockedDocuments(project);
			docDeletedFromLst(false);
			updateDocsTable();

			String mesg = "Só podem ser definidas até 5 documentos para o site da Adene.\n";
			GUIAux.showWarningMessage(this, "Erro",mesg);
		}
	}
		
		/**
		 * Edits the selected photo or document. The window may change its kind, moving the entry
		 * between the PHOTO_n and DOCS_n numbered variable lists of the owning unit.
		 */
		private void docsEditBtnClicked() {

			Unit unit = Globals.coreWorker.getCurrentUnit();
	 	    if( unit == null  ) {
		 	    	GUIAux.showWarningMessage(
		 	    			this, "Erro",
							"Não está nenhuma fracção seleccionada");
	 	    		return;
	 	    }
	 	   Project project = unit.getProject();
	 	   // When all units of this type share the same other documents, they are read from and
	 	   // written to the first unit of that type, not the current one.
	 	   Unit funit = unit;
	 	   if( unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHOtherDocumentsAreEqual) {
	 		   funit = ProjectAux.getFirstRehUnit(project);
	 	   }
	 	   else if( unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSOtherDocumentsAreEqual) {
	 		  funit = ProjectAux.getFirstRecsUnit(project);
	 	   }
	 	      
	 	   List<Object> res = null;
	 		
	 		TableItem[] itemLst = this.docsTable.getSelection();
	 		
	 		if( itemLst.length < 1) {
	 			String mesg = "Não possui nenhum documento seleccionado.";
	 			GUIAux.showWarningMessage(this, "Erro", mesg);
	 			return;
	 		}
	 		else {
	 			
		 		TableItem ti = itemLst[0];
		 		boolean originDocs = false;
		 		int originNumber = -1;
		 		
		 		if( ti.getText(0).equals("Foto") ) {
		 			String tsub = ti.getText(1);
		 			String tpath =ti.getText(2);

		 			
		 			// Finds the slot whose path and subtitle both match the selected row. Two rows
		 			// with the same path and subtitle resolve to the first one. If no slot
		 			// matches, the loop ends on an empty path and the method stops.
		 			int num = 1;
		 			String path = funit.getPathVar("PHOTO_"+num+"_FILE", "");
		 			String subtitle = funit.getStringVar("PHOTO_"+num+"_SUBTITLE", "");
		 			while( !path.isEmpty() ) {
		 				
			 			if( path.equals(tpath) && subtitle.equals(tsub) )
			 				break;
			 			
			 			num++;
	 					path =  funit.getPathVar("PHOTO_"+num+"_FILE", "");
	 					subtitle = funit.getStringVar("PHOTO_"+num+"_SUBTITLE", "");
		 			}
		 			// originNumber keeps the slot found here so the later write can reuse it or
		 			// clear it.
		 			originNumber = num;
		 			if( path.isEmpty() ) {
		 				String mesg = "Erro ao procurar o indice da imagem.";
			 			GUIAux.showWarningMessage(this, "Erro", mesg);
			 			return;
		 			}
		 			
		 			DiverseAdeneFileWindow win = new DiverseAdeneFileWindow(this);

		 			res = win.open(path, subtitle, true);
		 		}
		 		else {
		 			originDocs = true;
		 			String tsub = ti.getText(1);
		 			String tpath =ti.getText(2);
		 			
		 			int num = 1;
		 			String path = funit.getPathVar("DOCS_"+num+"_FILE", "");
		 			String subtitle = funit.getStringVar("DOCS_"+num+"_SUBTITLE", "");
		 			while( !path.isEmpty() ) {
		 				
			 			if( path.equals(tpath) && subtitle.equals(tsub) )
			 				break;
			 			
			 			num++;
	 					path =  funit.getPathVar("DOCS_"+num+"_FILE", "");
	 					subtitle = funit.getStringVar("DOCS_"+num+"_SUBTITLE", "");
		 			}
		 			originNumber = num;
		 			if( path.isEmpty() ) {
		 				String mesg = "Erro ao procurar o indice do documento.";
			 			GUIAux.showWarningMessage(this, "Erro", mesg);
			 			return;
		 			}
		 			
		 			DiverseAdeneFileWindow win = new DiverseAdeneFileWindow(this);

		 			res = win.open(path, subtitle, false);
		 		}
		 		
		 		// A null result means the dialog was closed without a change. Otherwise the code
		 		// reads index 0 as the path, index 1 as the subtitle and index 2 as the image
		 		// flag.
		 		if( res != null ) {
		 			String path = (String)res.get(0);
		 			String subtitle = (String)res.get(1);
		 			boolean isImage = (Boolean)res.get(2);
		 			
		 			
		 			if( isImage ) {
		 			
		 				
		 				String sdoc_str = "PHOTO_";
		 				String edoc_str = "_FILE";
		 				int num = 1;
		 				
		 				
		 				if( originDocs ) {
		 					
		 					String txtfile =funit.getPathVar(sdoc_str+num+edoc_str, "");
		 					// The read happens before the increment, so num ends one past the
		 					// first empty PHOTO slot (two past when PHOTO_1 is already empty). The
		 					// new photo therefore lands one slot beyond the gap and stays hidden
		 					// from scans until docDeletedFromLst(true) shifts it down.
		 					while( !txtfile.isEmpty() ) {
		 						txtfile =funit.getPathVar(sdoc_str+num+edoc_str, "");
			 					num++;
			 				}
		 					
		 					// The document is moving to the photo list, so its old DOCS slot is
		 					// cleared here and the hole is closed later by
		 					// docDeletedFromLst(false).
		 					funit.setPathVar("DOCS_"+originNumber+"_FILE", "");
		 					funit.setVar("DOCS_"+originNumber+"_SUBTITLE", "");
		 				}
		 				else {
		 					// The photo stays a photo, so it is rewritten in place at the slot
		 					// where it was found.
		 					num = originNumber;
		 				}
		 				 
		 				funit.setPathVar(sdoc_str+num+edoc_str,path);
				 		funit.setVar(sdoc_str+num+"_SUBTITLE",subtitle);
		 			}
		 			else {
		 				
		 				String sdoc_str = "DOCS_";
		 				String edoc_str = "_FILE";
		 				int num = 1;
		 				
		 				
		 				if( originDocs ) {
		 					num = originNumber;
		 				}
		 				else {
		 					// A photo that became a document is appended at the first empty DOCS
		 					// slot, and its old PHOTO slot is cleared.
		 					num = 1;
		 					String txtfile =  funit.getPathVar(sdoc_str+num+edoc_str, "");
		 					while( !txtfile.isEmpty() ) {
			 					num++;
			 					txtfile = funit.getPathVar(sdoc_str+num+edoc_str, "");
			 				}
		 					funit.setPathVar("PHOTO_"+originNumber+"_FILE", "");
		 					funit.setVar("PHOTO_"+originNumber+"_SUBTITLE", "");
		 				}
		 				
		 				funit.setPathVar(sdoc_str+num+edoc_str,path);
				 		funit.setVar(sdoc_str+num+"_SUBTITLE",subtitle);
		 			}
		 			
	 				// Both lists are compacted because either one may have lost a slot in the move
	 				// above.
	 				docDeletedFromLst(true);
	 				docDeletedFromLst(false);
	 				
	 				ProjectAux.updateProjectLockedDocuments(project);
	 				
					updateDocsTable();

		 		}
	 		}
		}
		
		/**
		 * Closes the gap that a cleared DOCS_n or PHOTO_n slot leaves in the numbered list of the
		 * unit that holds the documents. It is called for both prefixes after every edit or
		 * delete, because a move from one list to the other clears a slot in the list not being
		 * written.
		 */
		private void docDeletedFromLst(boolean isImage) {

			Unit unit = Globals.coreWorker.getCurrentUnit();

	 	    if( unit == null  ) {
		 	    	GUIAux.showWarningMessage(
		 	    			this, "Erro",
							"Não está nenhuma fracção seleccionada");
	 	    		return;
	 	    }

			Project project = unit.getProject();
	 	   Unit funit = unit;
	 	   if( unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHOtherDocumentsAreEqual) {
	 		   funit = ProjectAux.getFirstRehUnit(project);
	 	   }
	 	   else if( unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSOtherDocumentsAreEqual) {
	 		  funit = ProjectAux.getFirstRecsUnit(project);
	 	   }
			
			String sdoc_str = "DOCS_";
			if( isImage )
				sdoc_str = "PHOTO_";
			String edoc_str = "_FILE";
			
			// Finds the first empty slot. Every loop that reads numbered slots stops at the first
			// empty path, so an entry after a gap would be invisible until this compaction runs.
			int n=1;
			String path = funit.getPathVar(sdoc_str+n+edoc_str, "");
			while( !path.isEmpty() ) {
				n++;
				path = funit.getPathVar(sdoc_str+n+edoc_str, "");
			}
			
			// Slots after the first gap are shifted down one by one, so a single cleared slot
			// closes up. Example: PHOTO_1, PHOTO_3 and PHOTO_4 set with PHOTO_2 empty gives n=2,
			// and 3 and 4 move to 2 and 3. Only the first gap is closed; a second gap further on
			// stops the shift.
			int nn = n+1;
			path = funit.getPathVar(sdoc_str+nn+edoc_str, "");
			while( !path.isEmpty() ) {
				String label = funit.getStringVar(sdoc_str+nn+"_SUBTITLE", "");
				funit.setPathVar(sdoc_str+(nn-1)+edoc_str, path);
				funit.setVar(sdoc_str+(nn-1)+"_SUBTITLE",label);
				funit.setPathVar(sdoc_str+nn+edoc_str, "");
				funit.setVar(sdoc_str+nn+"_SUBTITLE", "");
				nn++;
				path =  funit.getPathVar(sdoc_str+nn+edoc_str, "");
			}
			
			ProjectAux.updateProjectLockedDocuments(project);

		}
		
		/**
		 * Asks for confirmation, clears the matching numbered slot, then compacts both lists and
		 * refreshes the table.
		 */
		private void docsDelBtnClicked() {
	
			Unit unit = Globals.coreWorker.getCurrentUnit();
	 	    if( unit == null  ) {
		 	    	GUIAux.showWarningMessage(
		 	    			this, "Erro",
							"Não está nenhuma fracção seleccionada");
	 	    		return;
	 	    }
	 	  Project project = unit.getProject();
	 	   Unit funit = unit;
	 	   if( unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHOtherDocumentsAreEqual) {
	 		   funit = ProjectAux.getFirstRehUnit(project);
	 	   }
	 	   else if( unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSOtherDocumentsAreEqual) {
	 		  funit = ProjectAux.getFirstRecsUnit(project);
	 	   }
	 		
	 		TableItem[] itemLst = this.docsTable.getSelection();
	 		
	 		if( itemLst.length < 1) {
	 			String mesg = "Não possui nenhum documento seleccionado.";
	 			GUIAux.showWarningMessage(this, "Erro", mesg);
	 			return;
	 		}
	 		else {
	 			
		 		TableItem ti = itemLst[0];
		 		
		 		if( ti.getText(0).equals("Foto") ) {
		 			
		 			String mesg = "Tem a certeza que quer eliminar a imagem seleccionada?";
		 			int res = GUIAux.showQuestionMessage(this, "Eliminar imagem", mesg, SWT.NO|SWT.YES);
		 			if( res != SWT.YES )
		 				return;
		 			
		 			String tsub = ti.getText(1);
		 			String tpath =ti.getText(2);
		 			
		 			int num = 1;
		 			String path = funit.getPathVar("PHOTO_"+num+"_FILE", "");
		 			String subtitle = funit.getStringVar("PHOTO_"+num+"_SUBTITLE", "");
		 			while( !path.isEmpty() ) {
		 				
			 			if( path.equals(tpath) && subtitle.equals(tsub) )
			 				break;
			 			
			 			num++;
	 					path =  funit.getPathVar("PHOTO_"+num+"_FILE", "");
	 					subtitle = funit.getStringVar("PHOTO_"+num+"_SUBTITLE", "");
		 			}
		 			
		 			if( path.isEmpty() ) {
		 				mesg = "Erro ao procurar o indice da imagem.";
			 			GUIAux.showWarningMessage(this, "Erro", mesg);
			 			return;
		 			}	
		 			
		 			funit.setPathVar("PHOTO_"+num+"_FILE", "");
			 		funit.setVar("PHOTO_"+num+"_SUBTITLE", "");
		 			
		 		}
		 		else {
		 			String mesg = "Tem a certeza que quer eliminar o documento seleccionado?";
		 			int res = GUIAux.showQuestionMessage(this, "Eliminar documento", mesg, SWT.NO|SWT.YES);
		 			if( res != SWT.YES )
		 				return;

		 			String tsub = ti.getText(1);
		 			String tpath =ti.getText(2);
		 			
		 			int num = 1;
		 			String path = funit.getPathVar("DOCS_"+num+"_FILE", "");
		 			String subtitle = funit.getStringVar("DOCS_"+num+"_SUBTITLE", "");
		 			while( !path.isEmpty() ) {
		 				
			 			if( path.equals(tpath) && subtitle.equals(tsub) )
			 				break;
			 			
			 			num++;
	 					path =  funit.getPathVar("DOCS_"+num+"_FILE", "");
	 					subtitle = funit.getStringVar("DOCS_"+num+"_SUBTITLE", "");
		 			}
		 			
		 			if( path.isEmpty() ) {
		 				mesg = "Erro ao procurar o indice do documento.";
			 			GUIAux.showWarningMessage(this, "Erro", mesg);
			 			return;
		 			}	
		 			
		 			funit.setPathVar("DOCS_"+num+"_FILE", "");
			 		funit.setVar("DOCS_"+num+"_SUBTITLE", "");
		 			
		 			
		 		}
		 		
		 		docDeletedFromLst(false);
		 		docDeletedFromLst(true);
		 		
		 		ProjectAux.updateProjectLockedDocuments(project);
		 		
		 		 updateDocsTable();
	 		}
		}

		/**
		 * Clears a single-file path variable. For the keys listed below, when the project marks
		 * that document as shared by all units of the type, the value is cleared on the first unit
		 * of that type.
		 */
		private void deletePathItem(String key, Text editField, Label btnDel) {
	
			Unit unit = Globals.coreWorker.getCurrentUnit();

	 	    if( unit == null  ) {
		 	    	GUIAux.showWarningMessage(
		 	    			this, "Erro",
							"Não está nenhuma fracção seleccionada");
	 	    		return;
	 	    }
	 	    
	 	    String msg = "Tem a certeza que quer eliminar o ficheiro da lista?";
	 	    int res = GUIAux.showQuestionMessage(this, "Eliminar ficheiro", msg, SWT.NO|SWT.YES);
	 	    if( res != SWT.YES )
	 	    	return;
		    
	 	   Project project = unit.getProject();
	 	   Unit firstUnit = unit;
	 	   
	 	  if( unit.getUnitType() == UnitTypeEn.EHSC) {
		    	boolean isAll = false;
		    	if( key.equals("PQ_REPORT") && project.m_allREHRPDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("FC_REPORT") && project.m_allREHFCDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("PQ_SURVEY") && project.m_allREHLevDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("SOLTERM_FILE") && project.m_allREHRSolDocumentsAreEqual)
		    		isAll = true;
		    	if( key.equals("VENT_CALC_REPORT") && project.m_allREHRVDocumentsAreEqual)
		    		isAll = true;
		    	
		    	if( isAll )
		    		firstUnit = ProjectAux.getFirstRehUnit(project);
		    }
		    else if( unit.getUnitType() == UnitTypeEn.ESSC) {
		    	boolean isAll = false;
		    	if( key.equals("PQ_REPORT") && project.m_allRECSRPDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("FC_REPORT") && project.m_allRECSFCDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("PQ_SURVEY") && project.m_allRECSLevDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("SOLTERM_FILE") && project.m_allRECSRSolDocumentsAreEqual )
		    		isAll = true;
		    	if( key.equals("VENT_CALC_REPORT") && project.m_allRECSRVDocumentsAreEqual )
		    		isAll = true;
		    	
		    	if( isAll )
		    		firstUnit = ProjectAux.getFirstRecsUnit(project);
		    }
	 	    
			firstUnit.setPathVar(key, "");
			ProjectAux.updateProjectLockedDocuments(project);
			
			// The field is refilled from the current unit, so when the clear went to a different
			// first unit, the field shows the current unit's value.
			editField.setText(unit.getPathVar(key));
			if (editField.getText().isEmpty())
				btnDel.setEnabled(false);

			Globals.coreWorker.setProjectChanged();

		}
		
		/**
		 * Shows a file chooser and returns the chosen path, or null on cancel, on a non-file or on
		 * a file over maxsize KB. The start folder is the last used folder if it still exists,
		 * overridden by base when base is non-empty. Any type other than 1, 3 or 4 offers the Jpeg
		 * filter.
		 */
		String getFilePath(String base, int type, int maxsize) {
			
			try {
				 String base_dir = System.getProperty("user.home");

					String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED");
					if( lused_path != null ) {
						File nfile = new File(lused_path);
						if(nfile.exists()) {
							base_dir = lused_path;
						}
					}
				 
				 if( base != null ) {
					 if( !base.isEmpty() )
						 base_dir = base;
				 }
				 try {
					File bdir = new File(base_dir);
					// A file path, such as the stored last selection, is reduced to its parent
					// folder so the dialog opens a directory.
					if(bdir.isFile()) {
		
						if(bdir.getParentFile() != null)
							base_dir = bdir.getParentFile().getCanonicalPath();
						else
							base_dir = bdir.getCanonicalPath();
					}
				} catch (IOException e1) {
										
					Globals.coreWorker.sendCrashError(e1, true);
				}
				 
				FileDialog fileDialog = new FileDialog(this);
		
				fileDialog.setText("Abrir ficheiro");
				String[] extensions = new String[] {
						"*.jpg;*.jpeg;*.JPG;*.JPEG",
						"*.*" };
				String[] ext_names = new String[] {
						"Ficheiros Jpeg (*.jpg; *.jpeg)",
						"Todos os ficheiros (*.*)"};
				
				// type 1: pdf only, 3: pdf and txt, 4: pdf and jpeg
				if( type == 1) {
					extensions = new String[] {
							"*.pdf; *.PDF",
							"*.*" };
					ext_names = new String[] {
							"Ficheiros Pdf (*.pdf)",
							"Todos os ficheiros (*.*)"
							};
				}
				else if( type == 3) {
					extensions = new String[] {
							"*.pdf;*.PDF",
							"*.txt;*.TXT",
							"*.*" };
					ext_names = new String[] {
							"Ficheiros Pdf (*.pdf)",
							"Ficheiros Txt (*.txt)",
							"Todos os ficheiros (*.*)"
							};
				}
				else if( type == 4) {
					extensions = new String[] {
							"*.pdf;*.PDF",
							"*.jpg;*.jpeg;*.JPG;*.JPEG",
							"*.*" };
					ext_names = new String[] {
							"Ficheiros Pdf (*.pdf)",
							"Ficheiros Jpeg (*.jpg; *.jpeg)",
							"Todos os ficheiros (*.*)"
							};
				}

				fileDialog.setFilterExtensions(extensions);
				fileDialog.setFilterNames(ext_names);
				fileDialog.setFilterPath(base_dir);
				String fileName = fileDialog.open();
				if (fileName == null)
					return null;
				// The full file name, not its folder, is stored, which is why the file check above
				// takes the parent.
				Globals.pref.setPreference("LAST_DIR_USED", fileName);
				
				File cFile = new File(fileName);
				if (!cFile.isFile()) {
					GUIAux.showWarningMessage(this, "Erro", "O ficheiro escolhido não é válido");
					return null;
				}
				long fsize = cFile.length();
				// Integer division rounds down, so a file of 1,500 bytes counts as 1 KB and passes
				// a maxsize of 1.
				int kb_size = (int) (fsize / 1024);
				if (kb_size > maxsize) {
					
					String str_msg = String.format("O ficheiro possui mais do que %d KB\n"
							+ "Por favor escolha outro.",maxsize);

					GUIAux.showWarningMessage(this, "Tamanho do ficheiro", str_msg);
					return null;
				}
				
				Globals.coreWorker.setProjectChanged();
				return fileName;

			} catch (EUserException e) {
				
				 Globals.coreWorker.sendCrashError(e, true);
				
				String mess = "Erro ao trabalhar na base de dados.\n\n"
						+ e.getMessage();
				GUIAux.showWarningMessage(this, "Erro", mess);
			}
			return null;
		}
		
		private void contextUpdated() {
			
			Project proj = Globals.coreWorker.getActiveProject();
			Unit frac = Globals.coreWorker.getCurrentUnit();
			
			if( proj == null || frac == null )
				return;
			
			boolean isCert = false;
			if( proj.getRehContextType() == REHContextTypeEn.CERT )
				isCert = true;

			boolean rpexists = false;
			
			TreeItem []items = this.compPanel.getItems();
			TreeItem rpitem = null;
			for( TreeItem item : items ) {
				if( item.getText(0).contains("Relatório de peritagem")) {
					rpexists = true;
					rpitem = item;
					break;
				}
			}
			
			// The expert report entry is shown only for certification contexts that are not
			// improvement measures. Otherwise it is removed when present, added when missing, and
			// only renamed when kept.
			if( (rpexists && !isCert) || (rpexists && frac.isImprovementMeasure()) ) {
				rpitem.dispose();
				return;
			}
					
			if( !rpexists && isCert && !frac.isImprovementMeasure()) {
				TreeItem ti = new TreeItem(this.compPanel, SWT.BORDER);
				ti.setText( ProjectAux.getReportName() );
				return;
			}

			if( rpitem != null) {
					rpitem.setText(ProjectAux.getReportName());
			}
			
		}
		
		/**
		 * Adds or updates the hot water summary items under the technical systems node. The shower
		 * and insulation rows are written only under the "Sistemas técnicos" label and only for
		 * EHSC units. Positions 0, 1 and 2 are used only when an item is first created.
		 */
		private void writeHWConsumptionResume(){
			
			TreeItem tsystemParent = null;
			boolean writeShowerInsul = true;
			for( TreeItem titem : this.compPanel.getItems() ) {
				if( titem.getText().equals("Sistemas técnicos") ){
					tsystemParent = titem;
					break;
				}
				else if( titem.getText().equals("Sistemas técnicos e equipamentos") ){
					tsystemParent = titem;
					writeShowerInsul = false;
					break;
				}
			}
			
			Unit unit = Globals.coreWorker.getCurrentUnit();
	 	    if( unit == null  ) {
		 	    	GUIAux.showWarningMessage(
		 	    			this, "Erro",
							"Não está nenhuma fracção seleccionada");
	 	    		return;
	 	    }
		
		Display d = Display.getDefault();
		int colorc = SWT.COLOR_DARK_GRAY;
		if( unit.isImprovementMeasure())
			colorc = SWT.COLOR_DARK_YELLOW;
		Color color = d.getSystemColor(colorc);
		
			
		if( unit != null && tsystemParent != null ) {
			
			//consumption per day
			TreeItem hwcons = null;
			for( TreeItem titem : tsystemParent.getItems() ) {
				if( titem.getText().startsWith("Consumo de AQS : ")){
					hwcons = titem;
					break;
				}
			}
			if( hwcons == null ) {
				hwcons = new TreeItem(tsystemParent, SWT.BORDER, 0);
				hwcons.setFont(this.italicFont);
				hwcons.setForeground(color);
			}
			hwcons.setText("Consumo de AQS : "+unit.getDailyHotWaterVolumeNecc(false, true)+" l/dia");
			
			//items: showers use system; pipe insul

			Unit frac = unit;
			
				
			if( frac.getUnitType() == UnitTypeEn.EHSC && writeShowerInsul) {
	
			TreeItem hwssys = null;
			for( TreeItem titem : tsystemParent.getItems() ) {
				if( titem.getText().startsWith("Sistemas de duche certificação A : ")){
					hwssys = titem;
					break;
				}
			}
			if( hwssys == null ) {
				hwssys = new TreeItem(tsystemParent, SWT.BORDER, 1);
				hwssys.setFont(this.italicFont);
				hwssys.setForeground(color);
			}
				
			    String str = "Não";
			    if( frac.isHydricCertification() ) 
			    		str = "Sim";
			    hwssys.setText("Sistemas de duche certificação A : "+str);
			    
				TreeItem itssys = null;
				for( TreeItem titem : tsystemParent.getItems() ) {
					if( titem.getText().startsWith("Rede de AQS por defeito possui esp. isolamento ≥ 10mm ou Rt ≥ 0.25 m².ºC/W : ")){
						itssys = titem;
						break;
					}
				}
				if( itssys == null ) {
					itssys = new TreeItem(tsystemParent, SWT.BORDER, 2);
					itssys.setFont(this.italicFont);
					itssys.setForeground(color);
				}
				
				 str = "Não";
				 if( frac.isHwInsulationRt025() ) 
				    		str = "Sim";
				 itssys.setText("Rede de AQS por defeito possui esp. isolamento ≥ 10mm ou Rt ≥ 0.25 m².ºC/W : "+str);

			}
			}
			
		}
		
	private void replaceSolutionInSurroundings() {	
			
			Unit unit = Globals.coreWorker.getCurrentUnit();
	 	    if( unit == null  ) {
	 	    	return;
	 	    }
	 	   // The kernel takes the unit state before the replacement window runs and is updated
	 	   // after the components are repopulated, so it can compare the two states.
	 	   UnitsDiffkernel kernel = new UnitsDiffkernel();
	 	   kernel.setBaseUnit(unit, this);
		
			SolutionReplaceWindow win = new SolutionReplaceWindow(this);
			win.open(false);
			
			populateFractionComponents();
			
			kernel.update();
		}

    private void replaceSolutionInWindows() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();

        if (unit == null) {
            return;
        }

        // The diff kernel records the unit before the dialog and update() afterwards applies or
        // reports differences; the same bracket pattern is used in the other dialog-driven actions
        // below.
        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        SolutionReplaceWindow win = new SolutionReplaceWindow(this);
        win.open(true);

        // Components are refreshed before kernel.update(), unlike equipmentsMIA, which updates the
        // kernel first.
        populateFractionComponents();
        kernel.update();
    }

    private void usageProfilesMIA() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();

        if (unit == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        ProfileUsageWindow win = new ProfileUsageWindow(this);
        win.open();

        populateFractionComponents();
        kernel.update();
    }

    private void equipmentsMIA() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();

        if (unit == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        TSystemsEquipmentsWindow win = new TSystemsEquipmentsWindow(this);

        // Housing units (EHSC) open the equipment window in mode 2, all other unit types in mode
        // 3.
        int type = TSystemsEquipmentsWindow.REH;
        if (unit.getUnitType() == UnitTypeEn.EHSC) {
            type = TSystemsEquipmentsWindow.REH;
        }
        else {
            type = TSystemsEquipmentsWindow.RECS;
        }

        win.open(type, null);

        kernel.update();
        populateFractionComponents();
    }

    private void rotateFraction() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();

        if (unit == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        FractionRotateWindow win = new FractionRotateWindow(this);
        // The component list is redrawn only when the rotate dialog reports a change, but the
        // kernel is updated either way.
        boolean res = win.open();
        if (res) {
            populateFractionComponents();
        }

        kernel.update();
    }

    private void isMixedUsageChanged() 
    {
        boolean selected = isMixedUsage.getSelection();
        Project proj = Globals.coreWorker.getActiveProject();

        if (proj == null) {
            String mesg = "Não possui nenhum processo seleccionada.";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            return;
        }

        boolean hasHouse = false;
        boolean hasServices = false;
        for (Unit unit : proj.getUnitLst(false)) {
            if (unit.getUnitType() == UnitTypeEn.EHSC) {
                hasHouse = true;
            }
            else {
                hasServices = true;
            }
        }

        // Clearing "mixed" is refused while the project has both housing and service fractions,
        // and the checkbox is re-ticked.
        if (!selected && hasHouse && hasServices) {
            String mesg = "O edifício possui fracções de serviços e de habitação. O seu tipo é misto.";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            isMixedUsage.setSelection(true);
            return;
        }

        if (selected) { 
            proj.setBuildingUsageType(BuildingUsageTypeEn.MIXED);
        }
        else {
            if (hasServices) {
                proj.setBuildingUsageType(BuildingUsageTypeEn.SERVICES);
            }
            else {
                proj.setBuildingUsageType(BuildingUsageTypeEn.HABITATION);
            }
        }
        updateProjectDescription();
        Globals.coreWorker.setProjectChanged();
    }

    private void fractionTypeComboChanged() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        Project project = Globals.coreWorker.getActiveProject();

        if (unit == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        UnitTypeEn seltype = null;
        seltype = UnitTypeEn.fromSimpleName(fractionTypeCombo.getText());
        // Selecting the current type again returns before any change, so nothing is marked as
        // modified.
        if (seltype == unit.getUnitType()) {
            return;
        }

        unit.setUnitType(seltype);
        if (seltype == UnitTypeEn.EHSC) 
            lblEdfType.setText("Tipo de edificação");
        else
            lblEdfType.setText("Tipo de uso");

        // Changing the unit type can make existing improvement measures incompatible; the helper
        // reports whether it converted any.
        boolean changed = ProjectAux.updateImprovementsType(unit);
        if (changed) {
            String mesg = "A fracção possui medidas de melhoria cujo tipo foi alterado\n" +
                "devido a incompatibilidades com o tipo de fração.\n" +
                "Deverá aceder às medidas de melhoria e rever as alterações.";
            GUIAux.showWarningMessage(this, "Aviso", mesg);
        }

        utilTypeEdit.setText(unit.getUnitUsage());
        createPopupMenus();        
        populateFractionComponents();
        updateUnitResults();

        boolean existsHome = false;
        boolean existsServices = false;
        // This loop dereferences the active project, which is assumed present whenever a current
        // unit exists.
        for (Unit frac : project.getUnitLst(false)) {
            if (frac.getUnitType() == UnitTypeEn.EHSC) {
                existsHome = true;
            }
            else {
                existsServices = true;
            }
        }

        BuildingUsageTypeEn type = project.getBuildingUsageType();
        // A building already marked MIXED is never downgraded here; otherwise its type is derived
        // from the types of its fractions.
        if (type != BuildingUsageTypeEn.MIXED) { // derive building usage type from fractions types
            if (existsHome && existsServices) {
                String mesg = "O tipo de utilização do edifício foi alterado para misto por " +
                    "possuir fracções de serviços e habitação.";
                GUIAux.showWarningMessage(this, "Aviso", mesg);
                project.setBuildingUsageType(BuildingUsageTypeEn.MIXED);
                isMixedUsage.setSelection(true);
            }
            else if (existsHome) {
                project.setBuildingUsageType(BuildingUsageTypeEn.HABITATION);
            }
            else if (existsServices) {
                project.setBuildingUsageType(BuildingUsageTypeEn.SERVICES);
            }
        }

        updateFractionUsageType();
        updateProjectDescription();
        updateFractionIcon(unit);
        updateCommercialDesignationFields();
        updateCertificateAllBuildingGroupCheck();
        Globals.coreWorker.setProjectChanged();
        kernel.update();
    }

    private void buildTypeComboChanged() 
    {
        Unit frac = Globals.coreWorker.getCurrentUnit();
        if (frac == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        Project proj = Globals.coreWorker.getActiveProject();

        BuildingUnitsTypeEn new_type = BuildingUnitsTypeEn.fromName(buildTypeCombo.getText());
        // Returns early when the type is unchanged, so the project is not flagged as changed.
        if (new_type == proj.getBuildingFractionsType()) {
            return;
        }

        proj.setBuildingFractionsType(new_type);
        Globals.coreWorker.setProjectChanged();

        // The usage list depends on the building fractions type only for housing units, so only
        // they are rebuilt.
        if (frac.getUnitType() == UnitTypeEn.EHSC) {
            updateFractionUsageType();
        }

        updateProjectDescription();
    }

    private void updateFractionUsageType() 
    {
        Project proj = Globals.coreWorker.getActiveProject();
        Unit frac = Globals.coreWorker.getCurrentUnit();

        if (frac == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        List<UnitUsageTypeEn> fulst = UnitUsageTypeEn.getList(frac.getUnitType(), proj.getBuildingFractionsType());

        fractionUsageType.removeAll();
        for (UnitUsageTypeEn fusage : fulst) {
            fractionUsageType.add(fusage.toName());
        }

        // The usage combo is reset to its first entry, and that choice is applied to the fraction
        // at once.
        fractionUsageType.select(0);
        fractionUsageTypeChanged();
    }

    private void fractionUsageTypeChanged() 
    {
        Unit frac = Globals.coreWorker.getCurrentUnit();
        if (frac == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        String selTxt = fractionUsageType.getText();

        UnitUsageTypeEn utype = UnitUsageTypeEn.fromName(selTxt);
        if (utype != null) {
            UnitUsageTypeEn typeBefore = frac.getUnitUsageType();
            frac.setUnitUsageType(utype);

            String usageBefore = frac.getUnitUsage();
            boolean changeDesc = false;
            // The description is replaced only when it is blank or still equals the previous
            // type's default text, so a user-written description survives a type change.
            if (usageBefore.trim().isEmpty()) {
                changeDesc = true;
            }
            else if (typeBefore == null || usageBefore.equals(typeBefore.toDescription())) {
                changeDesc = true;
            }
            if (changeDesc) {
                String description = utype.toDescription();
                utilTypeEdit.setText(description);
                frac.setUnitUsage(description);
                descriptionComboChanged();
            }
        }

        updateProjectDescription();
        Globals.coreWorker.setProjectChanged();
    }

    private void utilTypeEdited() 
    {
        Unit frac = Globals.coreWorker.getCurrentUnit();
        if (frac == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        String text = utilTypeEdit.getText().trim();
        // An empty edit falls back to the usage type's default description; if there is no type,
        // the empty text is stored.
        if (text.isEmpty()) {
            if (frac.getUnitUsageType() != null) {
                text = frac.getUnitUsageType().toDescription();
                utilTypeEdit.setText(text);
            }
        }
        frac.setUnitUsage(text);
        descriptionComboChanged();
    }

    private void noInscriptionChecked() 
    {
        boolean selection = noInscriptionCheck.getSelection();
        Project project = Globals.coreWorker.getActiveProject();

        if (project == null) {
            return;
        }

        project.setConservatoriaInscriptionMissing(selection);
        // Registry fields are enabled only while the inscription is not marked missing;
        // re-enabling them reloads the stored values.
        nconsEdit.setEnabled(!project.isConservatoriaInscriptionMissing());
        nameEdit.setEnabled(!project.isConservatoriaInscriptionMissing());
        inscEdit.setEnabled(!project.isConservatoriaInscriptionMissing());

        if (project.isConservatoriaInscriptionMissing()) {
            nconsEdit.setText("");
            nameEdit.setText("");
            inscEdit.setText("");
        } 
        else {
            // The registry number is stored as an int and shown as its decimal text.
            nconsEdit.setText(Integer.toString(project.getConservatoriaNumber()));
            nameEdit.setText(project.getConservatoriaName());
            inscEdit.setText(project.getConservatoriaInsc());
        }
    }

    private void page2CheckChanged() 
    {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) {
            return;
        }

        // The page-2 checks are tested in priority order; if none is selected the stored value is
        // left unchanged.
        if (page2YesCheck.getSelection()) {
            project.setPage2Type(Page2TypeEn.YES);
        } 
        else if (page2ChangesCheck.getSelection()) {
            project.setPage2Type(Page2TypeEn.YES_WITH_CHANGES);
        } 
        else if (page2NotApplyCheck.getSelection()) {
            project.setPage2Type(Page2TypeEn.NOT_APPLY);
        }
    }

    private void selectDBasePath() 
    {
        ChooseDBasePathWindow win = new ChooseDBasePathWindow(this);
        win.open();
    }

    private void updateRoadmapLabel() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        // Without a current unit the label shows "-".
        String label = "-"; 
        if (unit != null) {
            label = AddonsKernel.getCalculationMethod(unit).toLabel();
        }
        roadmapLabel.setText(label);
    }

    private void updateCalcModelCombo() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();

        if (unit != null) {
            calcModelCombo.setText(AddonsKernel.getCalculationMethod(unit).toName());
            // The combo is display-only; the items are filled once on first use, and the text is
            // set again afterwards because setting text on an empty read-only combo may not take
            // effect.
            calcModelCombo.setEnabled(false);

            if (calcModelCombo.getItemCount() == 0) {
                for (CalculationModelEn value : CalculationModelEn.values()) {
                    calcModelCombo.add(value.toName());
                }
            }
            calcModelCombo.setText(AddonsKernel.getCalculationMethod(unit).toName());
        }
    }

    private void proccTypeComboChanged() 
    {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) {
            return;
        }

        ProcessTypeEn lastProcc = project.getProcessType();
        ProcessTypeEn newProcc = ProcessTypeEn.fromName(proccTypeCombo.getText());

        project.setProcessType(newProcc);
        // The context is read from its combo before updateContextCombo rebuilds it.
        project.setRehContextType(REHContextTypeEn.fromName(contextCombo.getText()));
        // A pre-certification context always forces page 2 to NOT_APPLY, overriding any earlier
        // choice.
        if (project.getRehContextType() == REHContextTypeEn.PRECERT) {
            project.setPage2Type(Page2TypeEn.NOT_APPLY);
        }

        updateContextCombo();

        // Date handling runs only when the process type really changed; re-selecting the same type
        // keeps the stored date.
        if (newProcc != lastProcc) {

            if (project.getProcessType() == ProcessTypeEn.EXISTENT) {

                lblprocessDate.setEnabled(false);
                // For an existing process the date field shows "-" and the stored date is fixed to
                // 1 Aug 2021, since GregorianCalendar months are zero-based (7 is August).
                processDateEdit.setText("-");
                processDateEdit.setEnabled(false);

                // assumir processo em 01 ago 2021
                GregorianCalendar calendar = new GregorianCalendar(2021, 7, 1);
                project.setProcessDate(calendar.getTime());
            } 
            else {
                lblprocessDate.setEnabled(true);
                processDateEdit.setEnabled(true);
                // A fresh date is set only when leaving EXISTENT, so switching between other
                // process types keeps the date the user entered.
                if (lastProcc == ProcessTypeEn.EXISTENT) {
                    project.setProcessDate(new Date());
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    processDateEdit.setText(sdf.format(project.getProcessDate()));
                }
            }
        }

        updateRoadmapLabel();
        updateCalcModelCombo();

        // For new or major-remodel processes, offer once to mark every fraction's hot-water
        // insulation as meeting the 0.25 threshold; the question is asked only if at least one
        // fraction lacks it.
        if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG || project.getProcessType() == ProcessTypeEn.NEW) {

            boolean lessRt025Exists = false;
            for (Unit frac : project.getUnitLst()) {
                if (frac.isHwInsulationRt025() == false) {
                    lessRt025Exists = true;
                    break;
                }
            }

            if (lessRt025Exists) {
                String mesg = "Deseja especificar que a rede de AQS das fracções possui uma espessura de isolamento ≥ 10 mm ou uma resistência térmica ≥ 0.25 m².ºC/W";
                int res = GUIAux.showQuestionMessage(this, "Espessura isolamento AQS", mesg, SWT.NO | SWT.YES);
                // Answering yes sets the flag on all fractions, not just those missing it, and
                // then refreshes the hot-water summary.
                if (res == SWT.YES) {
                    for (Unit frac : project.getUnitLst()) {
                        frac.setHwInsulationRt025(true);
                    }
                    writeHWConsumptionResume();
                }
            }
        }

        updateTypeOfRehabVisibilityAndData();
        checkActivateCertOptions();
        contextUpdated();
        descriptionComboChanged();
        updateProjectDescription();
        Globals.coreWorker.setProjectChanged();
    }

    private void phoneNumberEdited() 
    {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) {
            return;
        }

        People owner = project.getOwner();

        String ownerphone = phoneEdit.getText().trim();

        // Spaces are removed before parsing, so "912 345 678" is stored as "912345678" after the
        // warning.
        if (ownerphone.indexOf(" ") != -1) {
            ownerphone = ownerphone.replace(" ", "");
            phoneEdit.setText(ownerphone);
            String mess = "O nº de telefone do proprietário não pode possuir espaços\nEstes foram removidos.";
            GUIAux.showWarningMessage(this, "Contacto", mess);
        }

        if (ownerphone.isEmpty() == false) {
            try {
                int vnumber = Integer.parseInt(ownerphone);
                // An int can never exceed Integer.MAX_VALUE, so this warning is never shown;
                // numbers beyond that range instead throw NumberFormatException and reach the
                // catch below.
                if (vnumber > Integer.MAX_VALUE) {
                    String mess = "O nº de telefone do proprietário não pode ser um valor superior a 2147483647.\nNúmeros com indicativo de país não são aceites.";
                    GUIAux.showWarningMessage(this, "Contacto", mess);
                }
            } catch (NumberFormatException e) {
                String mess = "O nº de telefone do proprietário não é válido.\nDeve ser introduzido um número sem o indicativo de país.";
                GUIAux.showWarningMessage(this, "Contacto", mess);
            }
        }

        // The phone text is stored even when the number check above warned, so invalid input is
        // still saved.
        owner.setPhone(ownerphone);
        Globals.coreWorker.setProjectChanged();
    }
  
    private void dendrawMeasurementsImport() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        Project project = Globals.coreWorker.getActiveProject();

        if (unit == null || project == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        String base_dir = System.getProperty("user.home");
        String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED", "");

        if (lused_path != null) {
            File nfile = new File(lused_path);
            if (nfile.exists()) {
                base_dir = lused_path;
            }
        }

        FileDialog fileDialog = new FileDialog(this);

        fileDialog.setText("Abrir medições");
        fileDialog.setFilterExtensions(new String [] {"*.ddef"});
        fileDialog.setFilterNames(new String [] {"Ficheiros de medições (*.ddef)"});
        fileDialog.setFilterPath(base_dir);
        String fileName = fileDialog.open();

        if (fileName != null) {
            // The preference key is named for a directory but receives the full file path; the
            // exists() check above still accepts it next time because the file exists.
            Globals.pref.setPreference("LAST_DIR_USED", fileName);
        }
        else {
            return;
        }

        File cFile = new File(fileName);
        if (!cFile.isFile()) {
            GUIAux.showWarningMessage(this, "Erro", "O ficheiro escolhido não é válido");
            return;
        }

        if( cFile.exists() && cFile.canRead() )
        {
            try {
                ZipFile zipFile = new ZipFile(cFile);
                final Enumeration<? extends ZipEntry> entries = zipFile.entries();
                // Only the entry named "data.json" is read; every entry's stream is opened and
                // closed, but other entries are ignored. If no such entry exists the parser
                // receives an empty string and fails into the catch below.
                String jsonData = new String();
                while (entries.hasMoreElements()) {

                    final ZipEntry entry = entries.nextElement();
                    InputStream stream = zipFile.getInputStream(entry);

                    if (entry.getName().equals("data.json")) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                        String line;
                        StringBuilder sbuild = new StringBuilder(jsonData); 
                        // Lines are joined without separators, so line breaks inside JSON strings
                        // are lost; JSON structure itself does not depend on them.
                        while ((line = br.readLine()) != null) {
                            sbuild.append(line);
                        }
                        jsonData = sbuild.toString();
                    }
                    stream.close();
                }
                zipFile.close();

                JSONParser parser = new JSONParser();
                try {
                    Object obj = parser.parse(jsonData);
                    JSONObject jsonObject = (JSONObject) obj;

                    UnitsDiffkernel kernel = new UnitsDiffkernel();
                    kernel.setBaseUnit(unit, this);

                    DendrawImporterWin win = new DendrawImporterWin(this);
                    win.setJsonData(jsonObject);
                    win.open();

                    kernel.update();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // These refreshes run on every path past the file checks, including when reading or
        // parsing failed.
        populateFractionComponents();
        populateFractionProperties();
        Globals.coreWorker.setProjectChanged();
    }

    private void csvMeasurementsImport() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        Project project = Globals.coreWorker.getActiveProject();

        if (unit == null || project == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        CSVImporter importer = new CSVImporter();
        importer.setProject(project);
        importer.setFraction(unit);

        CSVImportWindow impwin = new CSVImportWindow(this);
        impwin.open(importer);

        populateFractionComponents();
        populateFractionProperties();
        populateProjectComponents();
        
        kernel.update();

        Globals.coreWorker.setProjectChanged();
    }


    /**
     * Put or remove the commercial designation string into the edit box
     */
    void updateCommercialDesignationFields() {

        Unit frac = Globals.coreWorker.getCurrentUnit();

        if (frac == null) return;

        if (frac.getUnitType() == UnitTypeEn.EHSC) {

            // If the unit is EHSC, disable the commercial designation field
            commercialDesignationLbl.setEnabled(false);
            commercialDesignationEdit.setText("");
            commercialDesignationEdit.setEnabled(false);

        } else {

            // If it is not, enable the commercial designation field
            commercialDesignationLbl.setEnabled(true);
            commercialDesignationEdit.setEnabled(true);
            commercialDesignationEdit.setText(frac.commercialDesignation());
        }
    }

    /**
     * Called by GUI. Changes the commercial designation of the current fraction
     */
    void commercialDesignationChanged() {
        // Get the current fraction
        Unit frac = Globals.coreWorker.getCurrentUnit();

        if (frac == null) return;

        // set internal data
        UnitsDiffkernel kernel = new UnitsDiffkernel();
        // The kernel takes the unit's state before the edit so that update() afterwards can
        // compare and propagate only what changed; the edit must stay between these two calls.
        kernel.setBaseUnit(frac, this);

        // The project is marked changed only when the setter reports an actual change, so a
        // repeated identical text does not dirty the project.
        if (frac.setCommercialDesignation(commercialDesignationEdit.getText()))
            Globals.coreWorker.setProjectChanged();

        kernel.update();

    }

    /**
     * Set the certification type as whole building or not
     */
    void updateCertificateAllBuildingGroupCheck() {
        Unit frac = Globals.coreWorker.getCurrentUnit();
        if (frac == null) return;

        if (frac.getUnitType() == UnitTypeEn.EHSC) {
            // If unit is EHSC, disable the certificate type panel
            certAllBuildingYesRadio.setSelection(false);
            certAllBuildingNoRadio.setSelection(false);
            allBuildingCertPanel.setEnabled(false);
            for (Control ctr : allBuildingCertPanel.getChildren()) ctr.setEnabled(false);
            // An EHSC unit has neither answer selected, and the value 2 is stored as its
            // certificate-all-building setting instead of a yes or no.
            frac.setCertificateAllBuildingValue(2);
            // Clearing and emptying the combo leaves no building situation to pick for an EHSC
            // unit; the else branch refills it from the enum each time.
            buildingSituationCombo.clearSelection();
            buildingSituationCombo.removeAll();

        } else {
            // Stays -1 when the unit's situation matches no enum value, and then nothing is
            // selected.
            int sel = -1;
            int index = 0;
            buildingSituationCombo.removeAll();
            for (BuildingSituationTypeEn val : BuildingSituationTypeEn.values()) {
                buildingSituationCombo.add(val.toName());
                if (frac.buildingSituation() == val)
                    sel = index;
                index++;
            }
            if (sel != -1) buildingSituationCombo.select(sel);

            allBuildingCertPanel.setEnabled(true);
            for (Control ctr : allBuildingCertPanel.getChildren()) ctr.setEnabled(true);

            // The radios are set only when a value is defined; otherwise they keep whatever
            // selection they already had.
            if (frac.certificateAllBuildingDefined()) {
                if (frac.certificateAllBuilding()) certAllBuildingYesRadio.setSelection(true);
                else certAllBuildingNoRadio.setSelection(true);
            }
        }
    }

    /**
     * Called by GUI. Change the certification flag.
     */
    void certificateAllBuildingCheckChanged() {

        Unit frac = Globals.coreWorker.getCurrentUnit();
        Unit master = null;
        if (frac == null) return;

        // An improvement measure points to its source fraction by id, and that fraction is kept in
        // step with the measure's flag below.
        if (frac.isImprovementMeasure()) {
            int masterf = frac.getImprovementAssociatedToFId();
            master = frac.getProject().getFraction(masterf);
        }
        // Only ESSC units take the radio choice; for any other unit type the click changes
        // nothing.
        if (frac.getUnitType() == UnitTypeEn.ESSC) {

            if (certAllBuildingYesRadio.getSelection()) frac.setCertificateAllBuilding(true);
            else frac.setCertificateAllBuilding(false);

            // The value is read back from the unit rather than from the radio, so the master gets
            // exactly what the unit stored.
            if (master != null) master.setCertificateAllBuilding(frac.certificateAllBuilding());
        }
    }


    /**
     * Called by GUI when the user clicks on the label of the client
     */
    void dbClientLblClicked() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) return;

        ClientDatabaseWin win = new ClientDatabaseWin(this);
        People selection = win.open(ClientDatabaseWin.IS_CLIENT);

        // Fetched before the dialog opens; the fields are written below only when a selection was
        // made.
        People owner = project.getOwner();

        if (selection != null) {
            reqNameEdit.setText(selection.getName());
            reqAdressEdit.setText(selection.getAddress());
            ownerDoorEdit.setText(selection.getDoor());
            ownerFloorEdit.setText(selection.getFloor());
            nifEdit.setText(selection.getNif());
            phoneEdit.setText(selection.getPhone());
            reqMailEdit.setText(selection.getEmail());
            ownerMajorPCode.setText(selection.getMajorpcode());
            ownerMinorPCode.setText(selection.getMinorpcode());
            reqProfEdit.setText(selection.m_registryNumber);
            isForeignCheck.setSelection(selection.m_isForeign);
            // Stored owner type is one-based while combo indices are zero-based, so value 1
            // selects the first entry; this assumes the combo lists owner types in value order.
            propTypeCombo.select(selection.m_ownerType - 1);

            // The owner's foreign flag and owner type are not copied here; they reach the project
            // only through the two handler calls below.
            owner.setName(selection.getName());
            owner.setAddress(selection.getAddress());
            owner.setDoor(selection.getDoor());
            owner.setFloor(selection.getFloor());
            owner.setNif(selection.getNif());
            owner.setPhone(selection.getPhone());
            owner.setEmail(selection.getEmail());
            owner.setMajorpcode(selection.getMajorpcode());
            owner.setMinorpcode(selection.getMinorpcode());
            owner.setProfessionalNumber(selection.m_registryNumber);

            // Updating the widgets does not by itself run the change handlers, so they are called
            // here to push the foreign flag and owner type into the project.
            isForeignChecked();
            propTypeComboChanged();

            Globals.coreWorker.setProjectChanged();
        }
    }

    /**
     * Called by GUI when the user clicks on the label of the expert
     */
    void dbExpertLblClicked() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) return;

        ClientDatabaseWin win = new ClientDatabaseWin(this);
        People selection = win.open(ClientDatabaseWin.IS_EXPERT);

        if (selection != null) {
            expertNameEdit.setText(selection.getName());
            expertNumberEdit.setText(selection.m_expertNumber);
            // The edit fields are saved through the same path as manual typing, which also marks
            // the project changed.
            expertDataEdited();
        }
    }

    /**
     * Called by GUI when the user clicks to change the designer entity
     */
    void dbDesignerLblClicked() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) return;

        ClientDatabaseWin win = new ClientDatabaseWin(this);
        People selection = win.open(ClientDatabaseWin.IS_DESIGNER);

        People designer = project.getDesigner();

        if (selection != null) {
            projNameEdit.setText(selection.getName());
            projInscNEdit.setText(selection.getProfessionalNumber());
            projEntEdit.setText(selection.getCompany());
            // Professional order values are one-based; subtracting one maps value 1 to combo index
            // 0, which assumes the combo lists orders in value order.
            projProfAssCombo.select(selection.getProfOrder().toValue() - 1);

            designer.setName(selection.getName());
            designer.setProfessionalNumber(selection.getProfessionalNumber());
            designer.setCompany(selection.getCompany());
            designer.setProfOrder(selection.getProfOrder());

            Globals.coreWorker.setProjectChanged();
        }
    }

    /**
     * Called by GUI when the user clicks to change the fiscal entity
     */
    void dbFiscalLblClicked() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) return;

        ClientDatabaseWin win = new ClientDatabaseWin(this);
        // This uses the technician category, the same as the responsible technician dialog, so
        // both lists show the same people.
        People selection = win.open(ClientDatabaseWin.IS_TECHNICIAN);

        People supervisor = project.getSupervisor();

        if (selection != null) {
            supervisorName.setText(selection.getName());
            supervisorInsEdit.setText(selection.getProfessionalNumber());
            supervisorCompany.setText(selection.getCompany());
            supervisorAssCombo.select(selection.getProfOrder().toValue() - 1);

            supervisor.setName(selection.getName());
            supervisor.setProfessionalNumber(selection.getProfessionalNumber());
            supervisor.setCompany(selection.getCompany());
            supervisor.setProfOrder(selection.getProfOrder());

            Globals.coreWorker.setProjectChanged();
        }
    }

    /**
     * Called by GUI when the user clicks to change the technician entity
     */
    void dbRespLblClicked() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) return;

        ClientDatabaseWin win = new ClientDatabaseWin(this);
        People selection = win.open(ClientDatabaseWin.IS_TECHNICIAN);

        People technician = project.getTechnician();

        if (selection != null) {
            respConstName.setText(selection.getName());
            respConsInsEdit.setText(selection.getProfessionalNumber());
            constEnterEdit.setText(selection.getCompany());
            constProfAssCombo.select(selection.getProfOrder().toValue() - 1);

            technician.setName(selection.getName());
            technician.setProfessionalNumber(selection.getProfessionalNumber());
            technician.setCompany(selection.getCompany());
            technician.setProfOrder(selection.getProfOrder());

            Globals.coreWorker.setProjectChanged();
        }
    }

    /**
     * Called by GUI. Expert data has been changed
     */
    void expertDataEdited() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) return;

        // Values are trimmed before being stored so surrounding spaces never reach the project
        // variables.
        project.setVar("perito", expertNameEdit.getText().trim());
        project.setVar("numperito", expertNumberEdit.getText().trim());

        Globals.coreWorker.setProjectChanged();
    }

    /**
     * Called by GUI when the user clicks to save the client entity
     */
    void dbSaveClientLblClicked() {
        String name = reqNameEdit.getText().trim();
        if (name.isEmpty()) {
            String mesg = "É necessário definir o nome do cliente para poder gravar na base de dados";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            return;
        }

        String mesg = "Quer gravar os dados do cliente na base de dados?";
        int res = GUIAux.showQuestionMessage(this, "Gravar na base de dados", mesg, SWT.YES | SWT.NO);
        if (res == SWT.YES) {
            // Looking up by name means saving under an existing name updates that record and keeps
            // its other role flags; only a new name creates a fresh entry.
            People people = BuildingDBase.getClientAndTechnicianByName(name, null);
            if (people == null) people = new People();

            people.setName(name);
            people.m_isClient = true;
            people.setAddress(reqAdressEdit.getText().trim());
            people.setDoor(ownerDoorEdit.getText().trim());
            people.setFloor(ownerFloorEdit.getText().trim());
            people.setNif(nifEdit.getText().trim());
            people.setPhone(phoneEdit.getText().trim());
            people.setEmail(reqMailEdit.getText().trim());
            people.setMajorpcode(ownerMajorPCode.getText().trim());
            people.setMinorpcode(ownerMinorPCode.getText().trim());
            people.m_registryNumber = reqProfEdit.getText().trim();
            people.m_isForeign = isForeignCheck.getSelection();
            String tsel = propTypeCombo.getText();
            OwnerTypeEn otype = OwnerTypeEn.fromName(tsel);
            // When the combo text matches no owner type, the record is saved as PRIVATE.
            if (otype == null) otype = OwnerTypeEn.PRIVATE;
            people.m_ownerType = otype.toValue();
            BuildingDBase.addClientAndTechniciansToDB(people, null);
        }
    }

    /**
     * Called by GUI when the user clicks to save the expert entity
     */
    void dbSaveExpertLblClicked() {
        String name = expertNameEdit.getText().trim();
        if (name.isEmpty()) {
            String mesg = "É necessário definir o nome do perito para poder gravar na base de dados";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            return;
        }

        String mesg = "Quer gravar os dados do perito na base de dados?";
        int res = GUIAux.showQuestionMessage(this, "Gravar na base de dados", mesg, SWT.YES | SWT.NO);
        if (res == SWT.YES) {
            People people = BuildingDBase.getClientAndTechnicianByName(name, null);
            if (people == null) people = new People();

            people.setName(name);
            people.m_isExpert = true;
            people.m_expertNumber = expertNumberEdit.getText().trim();
            BuildingDBase.addClientAndTechniciansToDB(people, null);
        }
    }

    /**
     * Called by GUI when the user clicks to save the designer entity
     */
    void dbSaveDesignerLblClicked() {
        String name = projNameEdit.getText().trim();
        if (name.isEmpty()) {
            String mesg = "É necessário definir o nome do projectista para poder gravar na base de dados";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            return;
        }

        String mesg = "Quer gravar os dados do projectista na base de dados?";
        int res = GUIAux.showQuestionMessage(this, "Gravar na base de dados", mesg, SWT.YES | SWT.NO);
        if (res == SWT.YES) {
            People people = BuildingDBase.getClientAndTechnicianByName(name, null);
            if (people == null) people = new People();

            people.setName(name);
            people.m_isDesigner = true;
            people.setProfessionalNumber(projInscNEdit.getText().trim());
            people.setCompany(projEntEdit.getText().trim());
            String tsel = projProfAssCombo.getText();
            ProfessionalOrderEn otype = ProfessionalOrderEn.fromName(tsel);
            // When the combo text matches no order, OE is used as the fallback.
            if (otype == null) otype = ProfessionalOrderEn.OE;
            people.setProfOrder(otype);
            BuildingDBase.addClientAndTechniciansToDB(people, null);
        }
    }

    /**
     * Called by GUI when a new building situation is selected
     */
    void buildingSituationComboChanged() {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        if (unit != null) {
            String text = buildingSituationCombo.getText();
            BuildingSituationTypeEn type = BuildingSituationTypeEn.fromName(text);
            // Text that matches no situation, including an empty combo, leaves the unit unchanged.
            if (type != null) {
                unit.setBuildingSituation(type);
                Globals.coreWorker.setProjectChanged();
            }
        }
    }

    /**
     * Called by GUI when the user clicks to save the supervisor entity
     */
    void dbSaveFiscalLblClicked() {
        String name = supervisorName.getText().trim();
        if (name.isEmpty()) {
            String mesg = "É necessário definir o nome do técnico para poder gravar na base de dados";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            return;
        }

        String mesg = "Quer gravar os dados do técnico na base de dados?";
        int res = GUIAux.showQuestionMessage(this, "Gravar na base de dados", mesg, SWT.YES | SWT.NO);
        if (res == SWT.YES) {
            People people = BuildingDBase.getClientAndTechnicianByName(name, null);
            if (people == null) people = new People();

            people.setName(name);
            people.m_isTechnician = true;
            people.setProfessionalNumber(supervisorInsEdit.getText().trim());
            people.setCompany(supervisorCompany.getText().trim());
            String tsel = supervisorAssCombo.getText();
            ProfessionalOrderEn otype = ProfessionalOrderEn.fromName(tsel);
            if (otype == null) otype = ProfessionalOrderEn.OE;
            people.setProfOrder(otype);
            BuildingDBase.addClientAndTechniciansToDB(people, null);
        }
    }

    /**
     * Called by GUI when the user clicks to save the technician entity
     */
    void dbSaveRespLblClicked() {
        String name = respConstName.getText().trim();
        if (name.isEmpty()) {
            String mesg = "É necessário definir o nome do técnico para poder gravar na base de dados";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            return;
        }

        String mesg = "Quer gravar os dados do técnico na base de dados?";
        int res = GUIAux.showQuestionMessage(this, "Gravar na base de dados", mesg, SWT.YES | SWT.NO);
        if (res == SWT.YES) {
            People people = BuildingDBase.getClientAndTechnicianByName(name, null);
            if (people == null) people = new People();

            people.setName(name);
            people.m_isTechnician = true;
            people.setProfessionalNumber(respConsInsEdit.getText().trim());
            people.setCompany(constEnterEdit.getText().trim());
            String tsel = constProfAssCombo.getText();
            ProfessionalOrderEn otype = ProfessionalOrderEn.fromName(tsel);
            if (otype == null) otype = ProfessionalOrderEn.OE;
            people.setProfOrder(otype);
            BuildingDBase.addClientAndTechniciansToDB(people, null);
        }
    }

    /**
     * Move the fraction one place up in the list
     */
    void fractionMoveUp() {
        Project proj = Globals.coreWorker.getActiveProject();
        Unit frac = Globals.coreWorker.getCurrentUnit();

        if (proj == null || frac == null) return;

        boolean moved = proj.moveFractionUp(frac);
        // The list is rebuilt only when the project reports a real move, so a click at the top or
        // bottom edge changes nothing.
        if (moved) updateFractions();
    }

    /**
     * Move the fraction one place down in the list
     */
    void fractionMoveDown() {
        Project proj = Globals.coreWorker.getActiveProject();
        Unit frac = Globals.coreWorker.getCurrentUnit();

        if (proj == null || frac == null) return;

        boolean moved = proj.moveFractionDown(frac);
        if (moved) updateFractions();
    }

    /**
     * Called by GUI when occupation of the building by a public entity is changed
     */
    void publicEntityOccupationChecked() {
        Unit frac = Globals.coreWorker.getCurrentUnit();
        // This does not mark the project changed, unlike most other handlers here.
        if (frac != null) frac.mUnitOccupiedByPublicEntity = publicEntityOccupationCheck.getSelection();
    }

    /**
     * Called by GUI when the social house checker is clicked
     */
    void btnSocialHouseChecked() {
        Project project = Globals.coreWorker.getActiveProject();
        // This does not mark the project changed either.
        if (project != null) project.mSocialHouse = btnSocialHouse.getSelection();
    }

    /**
     * Called by GUI when the id for the DPCE is changed
     */
    void idDpceTextChanged() {
        // Uses the real unit rather than the current one, so the id is stored on that unit.
        Unit unit = Globals.coreWorker.getRealUnit();
        if (unit != null) {
            String txt = idDpceText.getText().trim();
            List<ProjectVerificator.PVerificationResult> result = ProjectVerificator.isIdDpceValid(txt);
            // The id is stored even when verification fails; the user only gets a warning carrying
            // the first result's message.
            unit.mDpceID = txt;
            if (ProjectVerificator.hasError(result)) GUIAux.showWarningMessage(this, "Erro", result.get(0).mMesssage);
        }
    }

    /**
     * Called by GUI when the combo for type of operation is changed
     */
    void typeOfRehabOperationComboChanged() {
        Project proj = Globals.coreWorker.getActiveProject();

        // Text that matches no entry may give null, and that null is then stored as the operation
        // type.
        Portaria2972019.OperationTypeEn nval = Portaria2972019.OperationTypeEn.fromName(m_typeOfRehabOperationCombo.getText());

        // Choosing the same value again returns early, so the warning and the change mark happen
        // only on an actual change.
        if (nval == proj.mOperationType) return;

        proj.mOperationType = nval;

        // The warning tells the user that type X operations check only maximum U values and
        // maximum solar factors.
        if (proj.mOperationType == Portaria2972019.OperationTypeEn.Type_X) {
            String msg =
                    "Na operação do tipo X apenas é necessário verificar os U's máximos e fatores solares máximos.";
            GUIAux.showWarningMessage(this, "Aviso", msg);
        }

        Globals.coreWorker.setProjectChanged();
    }

    /**
     * Called by GUI when the help text of the type of operation is clicked
     */
    void typeOfRehabOperationHlpCliked() {
        String url = "http://www.vendor.example/help/p297_2019/";
        WebUtils.openWebPage(url);
    }

    /**
     * Hide or show combo for type of Rehab and update data
     */
    void updateTypeOfRehabVisibilityAndData() {
        // There is no null check here, so an active project must exist before this is called.
        Project project = Globals.coreWorker.getActiveProject();

        boolean enabled = false;

        // This only makes sense if this is a major remodeling project
        if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG) enabled = true;

        m_typeOfRehabOperationCombo.setEnabled(enabled);
        m_typeOfRehabOperationHlp.setEnabled(enabled);
        m_typeOfRehabOperationLbl.setEnabled(enabled);

        // The combo is emptied in both branches so it never keeps options from an earlier project
        // state.
        m_typeOfRehabOperationCombo.removeAll();
        if (enabled) {
            int ind_sel = -1;
            int cur_ind = 0;
            for (Portaria2972019.OperationTypeEn opc : Portaria2972019.OperationTypeEn.values()) {
                m_typeOfRehabOperationCombo.add(opc.toName());
                if (project.mOperationType == opc) ind_sel = cur_ind;
                cur_ind++;
            }
            if (ind_sel != -1) m_typeOfRehabOperationCombo.select(ind_sel);
        } else {
            // Leaving the major-remodel process type resets the stored operation type to Type_NA
            // without marking the project changed.
            project.mOperationType = Portaria2972019.OperationTypeEn.Type_NA;
        }
    }

    /**
     * Called by GUI when the type of electric car charging is changed
     */
    void electricCarChargerComboChanged() {
        // The selection index is passed as the enum value, so combo order must match the charger
        // type values; index -1 is passed as it is when nothing is selected.
        ElectricCarChargerTypeEn ectype = ElectricCarChargerTypeEn.fromValue(electricCarChargerCombo.getSelectionIndex());

        Unit unit = Globals.coreWorker.getRealUnit();
        if (unit == null) return;

        // Reselecting the same type does not mark the project changed.
        if (unit.mElectricCarChargerType == ectype) return;

        unit.mElectricCarChargerType = ectype;
        Globals.coreWorker.setProjectChanged();
    }

  /**
   * Shows a warning only when an active project exists and its blind box linear thermal bridges
   * report an error. The automatic correction runs only on an explicit YES. Any other answer
   * leaves the project untouched.
   */
  void checkBlindBoxesVersionAreCorrect()
  {
    Project project = Globals.coreWorker.getActiveProject();

    boolean showWarning = false;
    // With no active project, showWarning stays false and nothing is shown, so project is never
    // null when it reaches the correction call.
    if (project != null)
      showWarning = LinearThermalBridgeData.blindBoxLTBHasError(project);

    if (showWarning)
    {
      String mesg = "Este processo poderá possuir uma incorrecção na medição do comprimento das pontes térmicas lineares das caixas de estore.\n" +
              "Para corrigir a situação manualmente deverá editar a PTL de caixa de estore e voltar a calcular o comprimento da mesma.\n" +
              "\nPode optar por corrigir o problema automaticamente na próxima janela.";
      GUIAux.showWarningMessage(this, "", mesg);

      mesg = "Quer corrigir problema automaticamente (aconselhável para processos em curso)?";
      int resp = GUIAux.showQuestionMessage(this, "Corrigir problema com caixas de estore", mesg, SWT.YES | SWT.NO);

      if (resp == SWT.YES)
        LinearThermalBridgeData.correctBlindBoxError(project);
    }
  }

  /**
   * Prefixes aValue with aFirstChar. A single space is inserted only when numberLessThanXChars
   * reports the number as shorter than 6 characters, so longer values are written flush against
   * the prefix.
   */
  private String getIndicatorValueWithSeparator(double aValue, String aFirstChar)
  {
    boolean hasSpace = false;

    if (StringUtils.numberLessThanXChars(aValue, 6))
      hasSpace = true;

    String separator = "";
    if (hasSpace)
      separator = " ";

    // The double is concatenated with Java's default formatting, so 12.5 with "A" gives "A 12.5",
    // and a whole value such as 3.0 keeps its ".0".
    return aFirstChar + separator + aValue;
  }

  /**
   * Returns the unit named by the first selected tree item, or null after a warning when nothing
   * usable is selected or no unit matches the item text. Callers must handle null.
   */
  private Unit getSelectedUnit()
  {
    TreeItem[] selectedLst = fractionView.getSelection();

    boolean noneSelected = false;
    if (selectedLst.length == 0)
      noneSelected = true;
    else if (selectedLst[0].getParent() == null)
      noneSelected = true;

    if (noneSelected)
    {
      String mssg = "Nenhuma fracção seleccionada";
      GUIAux.showWarningMessage(this, "Remover fracção", mssg);

      return null;
    }

    Project project = Globals.coreWorker.getActiveProject();
    // Units are looked up by the item's display text, so two units with the same name resolve to
    // whichever one getFractionByName returns.
    Unit unit = project.getFractionByName(selectedLst[0].getText());
    if (unit == null)
    {
      String mssg = "Não foi possível obter a fracção seleccionada";
      GUIAux.showWarningMessage(this, "Remover fracção", mssg);

      return null;
    }

    return unit;
  }

  /*
    Documents lock buttons clicked
  */
  protected void lockRPBtnClicked()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      // EHSC units use the m_allREH* flags and pass true to firstProjectLockedUnitDocuments. Every
      // other unit type shares the m_allRECS* flags and passes false.
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHRPDocumentsAreEqual)
        {
          String mssg = "Quer utilizar o mesmo relatório de peritagem para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar relatório de peritagem", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHRPDocumentsAreEqual = true;
          // The flag is set before propagation. The key string "PQ_REPORT" must match the one read
          // back by getPathVar below.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "PQ_REPORT");
        }
        else
          project.m_allREHRPDocumentsAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSRPDocumentsAreEqual)
        {
          String mssg = "Quer utilizar o mesmo relatório de peritagem para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar relatório de peritagem", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSRPDocumentsAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "PQ_REPORT");
        }
        else
          project.m_allRECSRPDocumentsAreEqual = false;
      }

      // Icons are refreshed before the field so the lock image matches the new flag even if
      // reading the path fails.
      updateLockIconsTypes();

      perRepEdit.setText(unit.getPathVar("PQ_REPORT"));
      // The delete button is only ever enabled here, never disabled. An empty path leaves it in
      // whatever state it already had.
      if (!perRepEdit.getText().isEmpty())
        perRepDelBtn.setEnabled(true);
    }
  }

  protected void lockFCBtnClicked()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHFCDocumentsAreEqual)
        {
          String mssg = "Quer utilizar a mesma folha de cálculo para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar folha de cálculo", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHFCDocumentsAreEqual = true;
          // "FC_REPORT" must match the key read by getPathVar further down.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "FC_REPORT");
        }
        else
          project.m_allREHFCDocumentsAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSFCDocumentsAreEqual)
        {
          String mssg = "Quer utilizar a mesma folha de cálculo para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar folha de cálculo", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSFCDocumentsAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "FC_REPORT");
        }
        else
          project.m_allRECSFCDocumentsAreEqual = false;
      }

      updateLockIconsTypes();

      fcEdit.setText(unit.getPathVar("FC_REPORT"));
      if (!fcEdit.getText().isEmpty())
        fcDelBtn.setEnabled(true);
    }
  }

  protected void lockVentBtnClicked()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHRVDocumentsAreEqual)
        {
          String mssg = "Quer utilizar a mesma folha de cálculo da ventilação para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar folha de ventilação", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHRVDocumentsAreEqual = true;
          // "VENT_CALC_REPORT" must match the key read by getPathVar further down.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "VENT_CALC_REPORT");
        }
        else
          project.m_allREHRVDocumentsAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSRVDocumentsAreEqual)
        {
          String mssg = "Quer utilizar a mesma folha de cálculo da ventilação para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar folha de ventilação", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSRVDocumentsAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "VENT_CALC_REPORT");
        }
        else
          project.m_allRECSRVDocumentsAreEqual = false;
      }

      updateLockIconsTypes();

      ventCEdit.setText(unit.getPathVar("VENT_CALC_REPORT"));
      if (!ventCEdit.getText().isEmpty())
        ventCDelBtn.setEnabled(true);
    }
  }

  protected void lockLevBtnClicked()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHLevDocumentsAreEqual)
        {
          String mssg = "Quer utilizar o mesmo levantamento para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar levantamento", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHLevDocumentsAreEqual = true;
          // "PQ_SURVEY" must match the key read by getPathVar further down.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "PQ_SURVEY");
        }
        else
          project.m_allREHLevDocumentsAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSLevDocumentsAreEqual)
        {
          String mssg = "Quer utilizar o mesmo levantamento para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar levantamento", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSLevDocumentsAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "PQ_SURVEY");
        }
        else
          project.m_allRECSLevDocumentsAreEqual = false;
      }

      updateLockIconsTypes();

      levEdit.setText(unit.getPathVar("PQ_SURVEY"));
      if (!levEdit.getText().isEmpty())
        levDelBtn.setEnabled(true);
    }
  }

  protected void lockSCEERBtnClicked()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHRSolDocumentsAreEqual)
        {
          String mssg = "Quer utilizar o mesmo cálculo do sistema solar para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar relatório solar", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHRSolDocumentsAreEqual = true;
          // "SOLTERM_FILE" must match the key read by getPathVar further down.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "SOLTERM_FILE");
        }
        else
          project.m_allREHRSolDocumentsAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSRSolDocumentsAreEqual)
        {
          String mssg = "Quer utilizar o mesmo cálculo do sistema solar para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar relatório solar", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSRSolDocumentsAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "SOLTERM_FILE");
        }
        else
          project.m_allRECSRSolDocumentsAreEqual = false;
      }

      updateLockIconsTypes();

      soltEdit.setText(unit.getPathVar("SOLTERM_FILE"));
      if (!soltEdit.getText().isEmpty())
        soltDelBtn.setEnabled(true);
    }
  }

  protected void lockDocsBtnClicked()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHOtherDocumentsAreEqual)
        {
          String mssg = "Quer utilizar os mesmos documentos para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar documentos", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHOtherDocumentsAreEqual = true;
          // The key here is "OTHER DOCS" with a space. Unlike the single-path handlers, the result
          // is shown by rebuilding the documents table rather than by filling a text field.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "OTHER DOCS");
        }
        else
          project.m_allREHOtherDocumentsAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSOtherDocumentsAreEqual)
        {
          String mssg = "Quer utilizar os mesmos documentos para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar documentos", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSOtherDocumentsAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "OTHER DOCS");
        }
        else
          project.m_allRECSOtherDocumentsAreEqual = false;
      }

      updateLockIconsTypes();
      updateDocsTable();
    }
  }

  protected void lockImageBtnClick()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (!project.m_allREHProcessImagesAreEqual)
        {
          String mssg = "Quer utilizar a mesma imagem para todas as frações de habitação?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar imagens", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allREHProcessImagesAreEqual = true;
          // After propagation, the current unit's image path is redisplayed, so a newly shared
          // image shows immediately.
          ProjectAux.firstProjectLockedUnitDocuments(project, true, "IMAGE");
        }
        else
          project.m_allREHProcessImagesAreEqual = false;
      }
      else
      {
        if (!project.m_allRECSProcessImagesAreEqual)
        {
          String mssg = "Quer utilizar a mesma imagem para todas as frações de serviços?";
          int resp = GUIAux.showQuestionMessage(this, "Igualar imagens", mssg, SWT.YES | SWT.NO | SWT.CANCEL);
          if (resp != SWT.YES)
            return;

          project.m_allRECSProcessImagesAreEqual = true;
          ProjectAux.firstProjectLockedUnitDocuments(project, false, "IMAGE");
        }
        else
          project.m_allRECSProcessImagesAreEqual = false;
      }

      updateLockIconsTypes();

      showFractionImage(unit.getImagePath());
    }
  }

  /**
   * Lock buttons are enabled only when getUnitLst(false) has more than one unit, since sharing
   * needs at least two. This assumes an active project exists; a null project would throw here.
   */
  protected void updateLockIconVisibility()
  {
    Project project = Globals.coreWorker.getActiveProject();
    List<Unit> units = project.getUnitLst(false);

    boolean enabled = false;
    if (units.size() > 1)
      enabled = true;

    lockImageBtn.setEnabled(enabled);
    lockRPBtn.setEnabled(enabled);
    lockFCBtn.setEnabled(enabled);
    lockVentBtn.setEnabled(enabled);
    lockLevBtn.setEnabled(enabled);
    lockSCEERBtn.setEnabled(enabled);
    lockDocsBtn.setEnabled(enabled);

    // Icons are refreshed after enabling, so they reflect the current flags even when the buttons
    // are disabled.
    updateLockIconsTypes();
  }

  /**
   * Sets each lock icon from the project flags of the current unit's type. With no current unit,
   * the icons keep their previous images.
   */
  protected void updateLockIconsTypes()
  {
    // Both images are fetched on every call; SWTResourceManager caches them by class and path.
    Image unlockedImage = SWTResourceManager.getImage(ThermMainWindow.class, "/unlock-16.png");
    Image lockedImage = SWTResourceManager.getImage(ThermMainWindow.class, "/lock-16.png");

    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit != null)
    {
      Project project = unit.getProject();
      if (unit.getUnitType() == UnitTypeEn.EHSC)
      {
        if (project.m_allREHProcessImagesAreEqual)
          lockImageBtn.setImage(lockedImage);
        else
          lockImageBtn.setImage(unlockedImage);

        if (project.m_allREHRPDocumentsAreEqual)
          lockRPBtn.setImage(lockedImage);
        else
          lockRPBtn.setImage(unlockedImage);

        if (project.m_allREHFCDocumentsAreEqual)
          lockFCBtn.setImage(lockedImage);
        else
          lockFCBtn.setImage(unlockedImage);

        if (project.m_allREHRVDocumentsAreEqual)
          lockVentBtn.setImage(lockedImage);
        else
          lockVentBtn.setImage(unlockedImage);

        if (project.m_allREHLevDocumentsAreEqual)
          lockLevBtn.setImage(lockedImage);
        else
          lockLevBtn.setImage(unlockedImage);

        if (project.m_allREHRSolDocumentsAreEqual)
          lockSCEERBtn.setImage(lockedImage);
        else
          lockSCEERBtn.setImage(unlockedImage);

        if (project.m_allREHOtherDocumentsAreEqual)
          lockDocsBtn.setImage(lockedImage);
        else
          lockDocsBtn.setImage(unlockedImage);
      }
      else
      {
        if (project.m_allRECSProcessImagesAreEqual)
          lockImageBtn.setImage(lockedImage);
        else
          lockImageBtn.setImage(unlockedImage);

        if (project.m_allRECSRPDocumentsAreEqual)
          lockRPBtn.setImage(lockedImage);
        else
          lockRPBtn.setImage(unlockedImage);

        if (project.m_allRECSFCDocumentsAreEqual)
          lockFCBtn.setImage(lockedImage);
        else
          lockFCBtn.setImage(unlockedImage);

        if (project.m_allRECSRVDocumentsAreEqual)
          lockVentBtn.setImage(lockedImage);
        else
          lockVentBtn.setImage(unlockedImage);

        if (project.m_allRECSLevDocumentsAreEqual)
          lockLevBtn.setImage(lockedImage);
        else
          lockLevBtn.setImage(unlockedImage);

        if (project.m_allRECSRSolDocumentsAreEqual)
          lockSCEERBtn.setImage(lockedImage);
        else
          lockSCEERBtn.setImage(unlockedImage);

        if (project.m_allRECSOtherDocumentsAreEqual)
          lockDocsBtn.setImage(lockedImage);
        else
          lockDocsBtn.setImage(unlockedImage);
      }
    }
  }

  //Unite processes
  private void uniteProcesses()
  {
    // Fewer than two open projects cannot be merged, so the user is warned and nothing changes.
    if (Globals.coreWorker.projectLst.size() < 2)
    {
      String mesg = "Não existem processos suficientes para unir";
      GUIAux.showWarningMessage(this, "Unir processos", mesg);

      return;
    }

    Project base = Globals.coreWorker.getActiveProject();
    if (base == null)
      return;

    // The active project is named as the base so the user knows which project the others are
    // merged into.
    String mesg = "Quer unir todos os processo abertos?\n" +
            "O projeto base é o " + base.getName() + ".";
    int resp = GUIAux.showQuestionMessage(this, "Unir processos", mesg, SWT.YES | SWT.NO);

    if (resp != SWT.YES)
      return;

    Globals.coreWorker.uniteAllOpenProcesses();

    // The fraction tree is rebuilt after the merge because the unit set may have changed.
    updateFractions();
  }

  /**
   * Replaces the main unit with its global-results improvement measure, either for the current
   * unit only or, if the user chooses, for all units. Asks twice, and the second confirmation is
   * always required before the data is changed.
   */
  private void convertGlobalMeasureToPrincipal()
  {
    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit == null)
      return;

    boolean convertAll = false;
    Project project = unit.getProject();
    // The "all units" question is asked only when there is more than one principal unit. Otherwise
    // convertAll stays false.
    if (ProjectData.hasMoreThanOnePrincipalUnit(project))
    {
      String mesg = "O projeto possui mais do que uma fração.\n" +
              "Quer converter as medidas de melhoria globais de todas as frações?";
      int resp = GUIAux.showQuestionMessage(this, "Converter medidas", mesg, SWT.YES | SWT.NO);

      if (resp == SWT.YES)
        convertAll = true;
    }

    boolean hasGlobalMeasure = ImprovementMeasureData.HasGlobalResultsMeasure(unit);

    //Check others
    if (convertAll && !hasGlobalMeasure)
    {
      for (Unit u : project.getUnitLst(false))
      {
        if (ImprovementMeasureData.HasGlobalResultsMeasure(u))
          hasGlobalMeasure = true;
      }
    }

    if (hasGlobalMeasure)
    {
      String mesg = "A conversão da medida de melhoria global para principal irá substituir a fração principal. " +
              "Por segurança deverá utilizar uma cópia do ficheiro para efetuar esta ação.\n" +
              "Quer continuar?";
      int resp = GUIAux.showQuestionMessage(this, "Converter medidas", mesg, SWT.YES | SWT.NO);

      if (resp != SWT.YES)
        return;

      // Passing convertAll makes the replacement apply to every unit rather than just this one.
      // The dialog warns that this overwrites the main fraction.
      ImprovementMeasureData.ReplaceMainUnitWithGlobalImprovement(unit, convertAll);
    }
    else
    {
      String mesg = "A fração não possui uma medida de melhoria que represente os resultados globais da implementação de todas as medidas.\n" +
              "Não é possível continuar";
      GUIAux.showWarningMessage(this, "Converter medidas", mesg);
    }

    // updateFractions also runs after the "nothing to convert" warning and when the user has only
    // declined the first question.
    updateFractions();
  }
}
