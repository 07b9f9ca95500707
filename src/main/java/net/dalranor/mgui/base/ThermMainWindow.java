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
	private String startOpenProject = null;
	/**
	 * Becomes the dirty flag for desigProjEdit; it starts false so a fresh window reports no
	 * pending change to the project designation.
	 */
	private boolean desigProjEditChanged = false;
	
	private Menu menubar;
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
	private Button hasGasCheck;
	private TabItem tFracAdene;
	private Composite tabFractionAdene;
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
}
