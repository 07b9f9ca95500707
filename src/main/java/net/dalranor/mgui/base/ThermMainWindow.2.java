package net.dalranor.mgui.base;
import net.dalranor.mbdata.Globals;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Main application window. It is an SWT Shell, so it owns every widget built here, and disposing
 * it disposes them all.
 */
public class ThermMainWindow extends Shell {

	/**
	 * True once desigProjEdit's text has been modified since the last commit. The focus-lost
	 * handler uses it so the process code is committed only when it really changed.
	 */
	private boolean desigProjEditChanged = false;
	private Font font = null;
	private Font italicFont = null;
	private Font fontBold = null;
	private TreeItem ventItem = null;
	
	private Menu menubar;
	private Menu menuFicheiro;
	private Menu menuProjecto;
	private Menu menuFrac_o;
	private Menu menuComponentes;
	private Menu menuBase_de_dados;
	private Menu menuProjecto_comp;
	private Menu menuC_lculo;
	private Menu menuAjuda;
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
	private Composite centralwidget;
	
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
}
