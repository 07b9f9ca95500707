/*
 * Edits one technical system of the current unit in a modal SWT dialog. open stores the system
 * passed in, createContents builds the widgets, and setUp works on a clone of that system, or on a
 * new one when adding, and fills the controls. It also computes the unit's heating and cooling
 * needs used by the functions table. Control handlers write their values into that working copy
 * and refresh the description pane and the functions table; aTableAssociation maps each table row
 * back to its function object, so edit and remove only make sense after updateSystemsTable has
 * rebuilt it. The unit is left untouched until Apply or Add passes validation; then the copy
 * replaces or joins the unit's systems (or clones go to every unit when the button is
 * Ctrl-clicked), the project is marked changed and the shell closes.
 */
package net.dalranor.mgui.base;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.calc.reh.SheetE;
import net.dalranor.mproj.project.calc.reh.SheetF;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.mproj.technicsystems.reh.PoolHeatingTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicSystemData;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.InstalationDateEn;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/** 
 * Dialog to insert or change technical systems.
 */

class TechnicalSystemWindow extends Dialog {
	/**
	 * Stays null when the dialog is opened to add a system; applyBtnClicked refuses to run in that
	 * case, and the fraction and supply-factor helpers receive it together with mCurrentSystem.
	 */
	private TechnicalSystem mPrevSystem = null;								// previous system going to be edited
	/**
	 * Created in setUp as a clone of mPrevSystem or as a new TechnicalSystem for the current unit;
	 * every handler mutates this object, and setUp runs before the event loop starts so no handler
	 * can see it unset.
	 */
	private TechnicalSystem mCurrentSystem = null;							// system being edited
	/**
	 * Loaded in setUp to fill the equipment combo and reloaded in equipmentComboChanged, where the
	 * selected entry is matched by name, not by index.
	 */
	private List<DataTypesDBase.SimpleDataType> mSystemsLst = null;			// list of available systems
	
	/**
	 * Rebuilt from scratch by updateSystemsTable; an air-conditioning or solar object that
	 * provides several functions gets several row numbers, all pointing at the same object. Keys
	 * are row indices, so they are valid only until the next rebuild.
	 */
	private final Map<Integer,TechnicalSystemInt> aTableAssociation = new HashMap<Integer,TechnicalSystemInt>();					// row type of energy system -> system object (ex: heating->system)
	
	/**
	 * Cleared by setUp for NEW processes; while false, setUp does not fill the date fields and
	 * editsChanged does not read them, so the system's maintenance and install dates keep whatever
	 * they held.
	 */
	private boolean mCanHaveInstallationDate = true;
	/**
	 * Cleared by setUp only for NEW processes in the PRECERT context; while false, the installer
	 * company, phone and email are neither shown nor written back to the system.
	 */
	private boolean mCanHaveInstaller = true;
	
	/**
	 * Filled once in setUp before the first table build. For EHSC units they come from the REH
	 * sheets; otherwise the unit's total needs are divided by aAp, and updateSystemsTable
	 * multiplies them back by aAp. With aAp equal to 0 that division gives an infinite or NaN
	 * double.
	 */
	private double aNic = 0.0;			// heating needs
	private double aNvc = 0.0;			// cooling needs
	private double aAp = 0.0;			// useful area
	
	private Object result;
	private Shell shell;
	private Text descriptionTextPane;
	private Text nameEdit;
	private Text fpuEdit;
	private Text fco2Edit;
	private Text brandEdit;
	private Text placeEdit;
	private Text modelEdit;
	private Text rangeEdit;
	private Text equalsEdit;
	private Table systemsTable;
	private Text instalationDateEdit;
	private Text instalationCompanyEdit;
	private Text instalationPhoneEdit;
	private Text instalationEmailEdit;
	private Text maintenanceDateEdit;
	private Button existsMaintenanceCheck;
	private Label lblMaintenandeDate;
	private Label lblImage;
	private Label openImageBtn;
	private Label delImageBtn;
	private Group grpInstalador;
	private ComboViewer equipmentCombo;
	private Combo energyCombo;
	private Label newSystemBtn;
	private Label remSystemBtn;
	private Label editSystemBtn;
	private Label editDescBtn;
	private Button addBtn;
	private Button applyBtn;
	private Button exitBtn;
	private Composite composite_1;
	private Combo instalatationCombo;
	private Composite composite;
	private Label lblDataDeInstalao;
	private Label lblNewLabel;
	
	/**
	 * Shown only for improvement-measure units and kept in step with mCurrentSystem.isNew().
	 */
	private Button checkNewEquipment;
	
	/**
	 * Create the dialog.
	 * @param aParent
	 */
	TechnicalSystemWindow(Shell aParent) {
		// Only the title is set here; the shell and widgets are created later in open, so
		// constructing the dialog has no visible effect.
		super(aParent);
		setText("Sistema técnico");
	}

	/**
	 * Open the dialog in aBaseSystem already set.
	 */
	Object open(TechnicalSystem aBaseSystem) {
		// Must be stored before setUp runs, because setUp decides between cloning and creating a
		// new system from this field.
		mPrevSystem = aBaseSystem;
		
		createContents();
		
		// The shell is opened and laid out first; setUp then fills the controls before the
		// dispatch loop starts, so no listener fires on half-initialised state.
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();

		setUp();
		
		// Standard SWT modal loop that runs until Exit or a successful Apply or Add closes the
		// shell. An SWTException raised inside a handler is reported through sendCrashError and
		// the loop carries on, so the dialog stays open.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (SWTException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Builds the widget tree on an 8-column GridLayout. Controls take consecutive cells in
	 * creation order, so the blank Labels are placeholders that push later controls into the
	 * intended columns; removing or reordering any of them shifts everything after it. Text fields
	 * commit through focus-lost listeners that call editsChanged, combos and check boxes have
	 * their own handlers, and image Labels act as buttons through mouse-down listeners.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to the rest of the application while the loop in open
		// runs.
		shell = new Shell(getParent(),  SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setSize(826, 559);
		shell.setText(getText());
		
		Font font = Globals.coreWorker.normalFont;
		Font fontSmall = Globals.coreWorker.smallFont;
		shell.setFont(font);
		shell.setLayout(new GridLayout(8, false));
		
		Label label_1 = new Label(shell, SWT.NONE);
		label_1.setText("Nome");
		label_1.setFont(font);
		
		nameEdit = new Text(shell, SWT.BORDER);
		nameEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		nameEdit.setFont(font);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		lblImage = new Label(shell, SWT.BORDER);
		// Spans three rows on the right; the 200 by 155 hint is close to the box that
		// showSystemImage scales photos into.
		GridData gd_lblImage = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 3);
		gd_lblImage.minimumHeight = 155;
		gd_lblImage.minimumWidth = 200;
		gd_lblImage.heightHint = 155;
		gd_lblImage.widthHint = 200;
		lblImage.setLayoutData(gd_lblImage);
		lblImage.setAlignment(SWT.CENTER);
		new Label(shell, SWT.NONE);
		
		Label lblDescrio = new Label(shell, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		lblDescrio.setText("Descrição");
		lblDescrio.setFont(font);
		
		editDescBtn = new Label(shell, SWT.NONE);
		editDescBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				editDescBtnClicked();
			}
		});
		editDescBtn.setImage(SWTResourceManager.getImage(TechnicalSystemWindow.class, "/64_16.png"));
		GridData gd_editDescBtn = new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 2, 1);
		gd_editDescBtn.heightHint = 24;
		gd_editDescBtn.widthHint = 24;
		editDescBtn.setLayoutData(gd_editDescBtn);
		editDescBtn.setFont(font);
		
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		// Read-only because its text is always produced by writeDescription; a custom description
		// can only be entered through editDescBtn.
		descriptionTextPane = new Text(shell, SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.BORDER);
		GridData gd_descriptionTextPane = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gd_descriptionTextPane.heightHint = 100;
		descriptionTextPane.setLayoutData(gd_descriptionTextPane);
		descriptionTextPane.setText("");
		descriptionTextPane.setFont(font);
		
		composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, false, 1, 1));
		composite.setLayout(new GridLayout(1, false));
		
		delImageBtn = new Label(composite, SWT.NONE);
		delImageBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				delImageBtnClicked();
			}
		});
		delImageBtn.setImage(SWTResourceManager.getImage(TechnicalSystemWindow.class, "/delete_16.png"));
		delImageBtn.setFont(font);
		delImageBtn.setAlignment(SWT.CENTER);
		
		openImageBtn = new Label(composite, SWT.NONE);
		openImageBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				openImageBtnClicked();
			}
		});
		openImageBtn.setImage(SWTResourceManager.getImage(TechnicalSystemWindow.class, "/open_16.png"));
		openImageBtn.setFont(font);
		openImageBtn.setAlignment(SWT.CENTER);

		Label label_7 = new Label(shell, SWT.NONE);
		label_7.setText("Equipamento");
		label_7.setFont(font);
		
		// Holds only the equipment names; equipmentComboChanged maps the selected text back to a
		// system id by comparing names.
		equipmentCombo = new ComboViewer(shell);
		Combo combo = equipmentCombo.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		equipmentCombo.getCombo().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				equipmentComboChanged();
			}
		});
		equipmentCombo.getCombo().setFont(font);
		
		Label lblNDePartes = new Label(shell, SWT.NONE);
		lblNDePartes.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNDePartes.setAlignment(SWT.RIGHT);
		lblNDePartes.setText("Nº de partes");
		lblNDePartes.setFont(font);
		
		equalsEdit = new Text(shell, SWT.BORDER);
		GridData gd_equalsEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_equalsEdit.widthHint = 60;
		equalsEdit.setLayoutData(gd_equalsEdit);
		// The number of equal parts is committed when the field loses focus; editsChanged treats
		// an empty field as 1.
		equalsEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editsChanged();
			}
		});
		equalsEdit.setFont(font);
		
		grpInstalador = new Group(shell, SWT.NONE);
		grpInstalador.setLayout(new GridLayout(2, false));
		grpInstalador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 6));
		grpInstalador.setText("Instalação");
		grpInstalador.setFont(font);
		
		// READ_ONLY, so getText returns one of the listed names or an empty string, which is what
		// updateDateVisibility and installationComboDateChanged compare against.
		instalatationCombo = new Combo(grpInstalador, SWT.READ_ONLY);
		instalatationCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				installationComboDateChanged();
			}
		});
		instalatationCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		instalatationCombo.setFont(font);
		
		lblDataDeInstalao = new Label(grpInstalador, SWT.NONE);
		lblDataDeInstalao.setText("Data");
		lblDataDeInstalao.setFont(font);
		
		instalationDateEdit = new Text(grpInstalador, SWT.BORDER);
		instalationDateEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		instalationDateEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editsChanged();
			}
		});
		instalationDateEdit.setFont(font);
		
		Label lblEmpresa = new Label(grpInstalador, SWT.NONE);
		lblEmpresa.setText("Empresa");
		lblEmpresa.setFont(font);
		
		instalationCompanyEdit = new Text(grpInstalador, SWT.BORDER);
		instalationCompanyEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		instalationCompanyEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editsChanged();
			}
		});
		instalationCompanyEdit.setFont(font);
		
		Label lblTelefone = new Label(grpInstalador, SWT.NONE);
		lblTelefone.setText("Telefone");
		lblTelefone.setFont(font);
		
		instalationPhoneEdit = new Text(grpInstalador, SWT.BORDER);
		instalationPhoneEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		instalationPhoneEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editsChanged();
			}
		});
		instalationPhoneEdit.setFont(font);
		
		Label lblEmail = new Label(grpInstalador, SWT.NONE);
		lblEmail.setText("Email");
		lblEmail.setFont(font);
		
		instalationEmailEdit = new Text(grpInstalador, SWT.BORDER);
		instalationEmailEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		instalationEmailEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editsChanged();
			}
		});
		instalationEmailEdit.setFont(font);
		
		Label label_2 = new Label(shell, SWT.NONE);
		label_2.setText("Energia");
		label_2.setFont(font);
		
		// READ_ONLY, so energyComboChanged can find the fuel by comparing the combo text with the
		// fuel names.
		energyCombo = new Combo(shell, SWT.READ_ONLY);
		energyCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		energyCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				energyComboChanged();
			}
		});
		energyCombo.setFont(font);
		
		Label label_3 = new Label(shell, SWT.NONE);
		label_3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_3.setText("Fpu");
		label_3.setFont(font);
		
		fpuEdit = new Text(shell, SWT.BORDER);
		GridData gd_fpuEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_fpuEdit.widthHint = 60;
		fpuEdit.setLayoutData(gd_fpuEdit);
		fpuEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editsChanged();
			}
		});
		fpuEdit.setFont(font);
		
		Label lblKwhepkwh = new Label(shell, SWT.NONE);
		lblKwhepkwh.setText("kWhep/kWh");
		lblKwhepkwh.setFont(font);
		
		Label lblMarca = new Label(shell, SWT.NONE);
		lblMarca.setText("Marca");
		lblMarca.setFont(font);
		
		brandEdit = new Text(shell, SWT.BORDER);
		brandEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		brandEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editsChanged();
			}
		});
		brandEdit.setFont(font);
		
		Label label_6 = new Label(shell, SWT.NONE);
		label_6.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label_6.setText("Factor de conversão");
		label_6.setFont(font);
		
		fco2Edit = new Text(shell, SWT.BORDER);
		GridData gd_fco2Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_fco2Edit.widthHint = 60;
		fco2Edit.setLayoutData(gd_fco2Edit);
		fco2Edit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editsChanged();
			}
		});
		fco2Edit.setFont(font);
		
		Label lblKgcokwhep = new Label(shell, SWT.NONE);
		lblKgcokwhep.setText("kgCO2/kWhep");
		lblKgcokwhep.setFont(font);
		
		Label lblModelo = new Label(shell, SWT.NONE);
		lblModelo.setText("Modelo");
		lblModelo.setFont(font);
		
		modelEdit = new Text(shell, SWT.BORDER);
		modelEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		modelEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editsChanged();
			}
		});
		modelEdit.setFont(font);
		
		Label lblGama = new Label(shell, SWT.NONE);
		lblGama.setText("Gama");
		lblGama.setFont(font);
		
		rangeEdit = new Text(shell, SWT.BORDER);
		rangeEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		rangeEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editsChanged();
			}
		});
		rangeEdit.setFont(font);
		
		Label label_9 = new Label(shell, SWT.NONE);
		label_9.setText("Localização");
		label_9.setFont(font);
		
		placeEdit = new Text(shell, SWT.BORDER);
		placeEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		placeEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editsChanged();
			}
		});
		placeEdit.setFont(font);
		
		// Enables or disables the maintenance date field through existsMaintenanceChecked; setUp
		// disables it entirely for NEW processes.
		existsMaintenanceCheck = new Button(shell, SWT.CHECK);
		existsMaintenanceCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		existsMaintenanceCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				existsMaintenanceChecked();
			}
		});
		existsMaintenanceCheck.setFont(font);
		existsMaintenanceCheck.setText("Existência de registo de manutenção");
		
		lblMaintenandeDate = new Label(shell, SWT.NONE);
		lblMaintenandeDate.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		lblMaintenandeDate.setText("Data da manutenção");
		lblMaintenandeDate.setFont(font);
		lblMaintenandeDate.setAlignment(SWT.RIGHT);
		
		maintenanceDateEdit = new Text(shell, SWT.BORDER);
		maintenanceDateEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		maintenanceDateEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editsChanged();
			}
		});
		maintenanceDateEdit.setFont(font);
		
		// Spans all eight columns; setUp decides whether it is visible and initialises its state
		// from mCurrentSystem.isNew().
		checkNewEquipment = new Button(shell, SWT.CHECK);
		checkNewEquipment.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkNewEquipmentChecked();
			}
		});
		checkNewEquipment.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		checkNewEquipment.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
		checkNewEquipment.setText("O sistema é novo ou foi alvo de manutenção no último ano (equipamentos alterados ou novos em medidas de melhoria)");
		checkNewEquipment.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		
		lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 8, 1));
		lblNewLabel.setText("Nos edifícios existentes a data actual é a do campo \"Data\" do painel do processo na janela principal.");
		
		// FULL_SELECTION makes a click select a whole row; the selected row index is the key that
		// edit and remove look up in aTableAssociation. updateSystemsTable fills the eight columns
		// by index 0 to 7.
		systemsTable = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		GridData gd_systemsTable = new GridData(SWT.FILL, SWT.FILL, true, true, 7, 4);
		gd_systemsTable.heightHint = 90;
		systemsTable.setLayoutData(gd_systemsTable);
		systemsTable.setFont(fontSmall);
		systemsTable.setHeaderVisible(true);
		
		TableColumn tblclmnFuno = new TableColumn(systemsTable, SWT.CENTER);
		tblclmnFuno.setWidth(110);
		tblclmnFuno.setText("Função");
		
		TableColumn tblclmnPotnciakw = new TableColumn(systemsTable, SWT.CENTER);
		tblclmnPotnciakw.setWidth(75);
		
		TableColumn tblclmnEficinciaDoEquipamento = new TableColumn(systemsTable, SWT.CENTER);
		tblclmnEficinciaDoEquipamento.setWidth(85);
		
		TableColumn tblclmnEficincia = new TableColumn(systemsTable, SWT.CENTER);
		tblclmnEficincia.setWidth(80);
		
		TableColumn tblclmnParcelaNecessidades = new TableColumn(systemsTable, SWT.CENTER);
		tblclmnParcelaNecessidades.setWidth(90);
		
		TableColumn tblclmnErenkwhano = new TableColumn(systemsTable, SWT.CENTER);
		tblclmnErenkwhano.setWidth(75);
		
		TableColumn tblclmnErenExtkwhano = new TableColumn(systemsTable, SWT.CENTER);
		tblclmnErenExtkwhano.setWidth(75);
		
		TableColumn tblclmnConsu = new TableColumn(systemsTable, SWT.CENTER);
		tblclmnConsu.setWidth(85);
		
		newSystemBtn = new Label(shell, SWT.CENTER);
		GridData gd_newSystemBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_newSystemBtn.heightHint = 25;
		gd_newSystemBtn.widthHint = 25;
		newSystemBtn.setLayoutData(gd_newSystemBtn);
		newSystemBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				newSystemBtnClicked();
			}
		});
		newSystemBtn.setImage(SWTResourceManager.getImage(TechnicalSystemWindow.class, "/water_plus.png"));
		newSystemBtn.setFont(font);
		newSystemBtn.setAlignment(SWT.CENTER);
		
		remSystemBtn = new Label(shell, SWT.CENTER);
		GridData gd_remSystemBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_remSystemBtn.heightHint = 25;
		gd_remSystemBtn.widthHint = 25;
		remSystemBtn.setLayoutData(gd_remSystemBtn);
		remSystemBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				remSystemBtnClicked();
			}
		});
		remSystemBtn.setImage(SWTResourceManager.getImage(TechnicalSystemWindow.class, "/water_minus.png"));
		remSystemBtn.setFont(font);
		remSystemBtn.setAlignment(SWT.CENTER);
		
		editSystemBtn = new Label(shell, SWT.CENTER);
		GridData gd_editSystemBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_editSystemBtn.heightHint = 25;
		gd_editSystemBtn.widthHint = 25;
		editSystemBtn.setLayoutData(gd_editSystemBtn);
		editSystemBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				editSystemBtnClicked();
			}
		});
		editSystemBtn.setImage(SWTResourceManager.getImage(TechnicalSystemWindow.class, "/water_pencil.png"));
		editSystemBtn.setFont(font);
		editSystemBtn.setAlignment(SWT.CENTER);
		new Label(shell, SWT.NONE);
		
		composite_1 = new Composite(shell, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(3, false);
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 8, 1));
		
		exitBtn = new Button(composite_1, SWT.NONE);
		GridData gd_exitBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_exitBtn.widthHint = 100;
		exitBtn.setLayoutData(gd_exitBtn);
		exitBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exitBtnClicked();
			}
		});
		exitBtn.setText("Sair");
		exitBtn.setFont(font);
		
		applyBtn = new Button(composite_1, SWT.NONE);
		GridData gd_applyBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_applyBtn.widthHint = 100;
		applyBtn.setLayoutData(gd_applyBtn);
		applyBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Holding Ctrl while clicking sets allUnits, which makes applyBtnClicked replace
				// the system in every unit holding one with the previous name instead of only in
				// the current unit.
				boolean allUnits = false;
				if ( ( e.stateMask & SWT.CONTROL) != 0) allUnits = true;
				applyBtnClicked(allUnits);
			}
		});
		applyBtn.setText("Aplicar");
		applyBtn.setFont(font);
		
		addBtn = new Button(composite_1, SWT.NONE);
		GridData gd_addBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_addBtn.widthHint = 100;
		addBtn.setLayoutData(gd_addBtn);
		addBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same Ctrl rule as Apply: with Ctrl held, addBtnClicked puts a clone of the
				// system into every unit of the project instead of only the current one.
				boolean allUnits = false;
				if ( ( e.stateMask & SWT.CONTROL) != 0) allUnits = true;
				addBtnClicked(allUnits);
			}
		});
		addBtn.setText("Adicionar");
		addBtn.setFont(font);
		
		tblclmnPotnciakw.setText("Potência(KW)");
		tblclmnEficinciaDoEquipamento.setText("Eficiência(%)");
		tblclmnEficincia.setText("Eficiência Ref.(%)");
		tblclmnParcelaNecessidades.setText("Parcela Necessidades");
		tblclmnErenkwhano.setText("EREN (kWh/ano)");
		tblclmnErenExtkwhano.setText("EREN ext (kWh/ano)");
		tblclmnConsu.setText("Consumo Ener. Final(kWh/ano)");
		
		// Sizes the shell after all controls exist, so it comes after the last widget is created.
		GUIAux.packWindow(shell);
	}
	
	/**
	 * Create needed hint texts.
	 */
	private void createToolTips() {
		// The hint matches the dd/MM/yyyy pattern used by every SimpleDateFormat in this class.
		String mess = "Data no formato DD/MM/AAAA";
		GUIAux.createToolTip(instalationDateEdit, mess);
		GUIAux.createToolTip(maintenanceDateEdit, mess);
	}
	
	/**
	 * First setup.
	 */
	private void setUp() {
		// Order matters: permissions, working copy, needs, installation combo, equipment combo,
		// fuel combo, field values, and finally image, table, warnings and description, because
		// each later step reads mCurrentSystem or the needs set earlier.
		try {
			createToolTips();
			Project project = Globals.coreWorker.getActiveProject();
			Unit unit = Globals.coreWorker.getCurrentUnit();

			// The new-equipment option only applies to improvement-measure units, so it is hidden
			// for the others and its state is never read there.
			checkNewEquipment.setVisible(unit.isImprovementMeasure());
			
			// NEW with PRECERT allows neither installation date nor installer; NEW in any other
			// context allows the installer only; every other process type allows both.
			if (project.getProcessType() == ProcessTypeEn.NEW) {
				mCanHaveInstallationDate = false;
				if (project.getRehContextType() == REHContextTypeEn.PRECERT) {
					mCanHaveInstaller = false;
				} else
					mCanHaveInstaller = true;
			} else {
				mCanHaveInstallationDate = true;
				mCanHaveInstaller = true;
			}
			
			/* create objects */
			if (mPrevSystem != null) {
				// Edits go to a clone so that leaving with Exit keeps mPrevSystem and its unit
				// unchanged.
				try {
					mCurrentSystem = mPrevSystem.clone();
				} catch (CloneNotSupportedException e) {
					Globals.coreWorker.sendCrashError(e, true);
				}
			} else {
				mCurrentSystem = new TechnicalSystem(unit);
			}
			
			if (checkNewEquipment.isVisible())
				checkNewEquipment.setSelection(mCurrentSystem.isNew());
			
			// The calculator sheets are built for this unit before the needs are read. EHSC units
			// take Nvc and Nic from the REH sheets and the unit area; other units take the RECS
			// totals divided by Ap, for example a heating need of 5000 with Ap 100 gives aNic 50.
			ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
			if (unit.getUnitType() == UnitTypeEn.EHSC) {
				calculator.createREHSheets(unit);
				SheetF sheetf = calculator.getSheetF();
				SheetE sheete = calculator.getSheetE();
				aNvc = sheetf.getNvc(false);
				aNic = sheete.getNic(false);
				aAp = unit.getArea();
			}
			else {
				calculator.createRECSSheets(unit);
				aAp = unit.getRecsData().getAp(true);
				BaseCalculations bcalc = calculator.getRecsResults();
				aNic = bcalc.getHeatingNecc() / aAp;
				aNvc = bcalc.getCoolingNecc() / aAp;
			}
				
			/* setup installation combo */
			if (project.getProcessType() != ProcessTypeEn.NEW) {
				// EXISTENT processes get only two entries, so index 0 is NO_DATE and index 1 is
				// DATE_KNOWN, chosen by whether an install date is stored.
				if (project.getProcessType() == ProcessTypeEn.EXISTENT) {
					instalatationCombo.add(InstalationDateEn.NO_DATE.toName());
					instalatationCombo.add(InstalationDateEn.DATE_KNOWN.toName());
					if (mCurrentSystem.getInstallDate(false) == null)
						instalatationCombo.select(0);
					else
						instalatationCombo.select(1);
				} else {
					/* other process types: all installation date options */
					for (InstalationDateEn idate : InstalationDateEn.values())
						instalatationCombo.add(idate.toName());
					// The positions 0, 1 and 2 used here follow the declaration order of
					// InstalationDateEn.values(); reordering that enum changes which entry gets
					// selected.
					if (mCurrentSystem.getInstallDate(false) == null) {
						/* without date the system is new or unknown */
						if (mCurrentSystem.isNew())
							instalatationCombo.select(2);	/* is new */
						else
							instalatationCombo.select(0);	/* unknown case */
					} else {
						instalatationCombo.select(1);
					}
				}
				
			} else {
				// For NEW processes the combo stays empty and disabled, so updateDateVisibility
				// finds no DATE_KNOWN text and disables and clears the date field.
				instalatationCombo.setEnabled(false);
				existsMaintenanceCheck.setEnabled(false);
				lblMaintenandeDate.setEnabled(false);
				maintenanceDateEdit.setEnabled(false);
				
				// In PRECERT both the group and each of its children are disabled; the image
				// controls are disabled too.
				if (project.getRehContextType() == REHContextTypeEn.PRECERT) {
					lblImage.setEnabled(false);
					openImageBtn.setEnabled(false);
					delImageBtn.setEnabled(false);
					
					grpInstalador.setEnabled(false);
					for (Control cont : grpInstalador.getChildren())
						cont.setEnabled(false);
				} else {
					lblImage.setEnabled(true);
					openImageBtn.setEnabled(true);
					delImageBtn.setEnabled(true);
					
					grpInstalador.setEnabled(true);
				}
			}

			/* sync date controls */
			updateDateVisibility();
			
			/* init equipment combo-box */
			mSystemsLst = DataTypesDBase.getAllEnergySystemLst(null);
			// Selects the entry whose id equals the system's type; when none matches, index 0 is
			// shown while mCurrentSystem keeps its own type until the user changes the combo.
			int id_sel = 0, cnt = 0;
			for (DataTypesDBase.SimpleDataType sdt : mSystemsLst) {
				equipmentCombo.add(sdt.name);
				if (mCurrentSystem.getSystemType() == sdt.id)
					id_sel = cnt;
				cnt++;
			}
			equipmentCombo.getCombo().select(id_sel);
			
			/* update energy combo; an edited system keeps its own FPU and FCO2 for the same fuel */
			Fuel fuel = mCurrentSystem.getFuel();
			// updateFuelCombo calls energyComboChanged, which overwrites FPU and FCO2 with the
			// selected fuel's database values. The saved values are put back only when editing and
			// the fuel is the same, so a stored FPU of 2.4 on a fuel whose default is 2.5 stays
			// 2.4.
			double fpu = mCurrentSystem.getFpu(), fco2 = mCurrentSystem.getFco2();
			updateFuelCombo();
			if (mPrevSystem != null && fuel != null && mCurrentSystem.getFuel().id == fuel.id) {
				mCurrentSystem.setFpu(fpu);
				mCurrentSystem.setFco2(fco2);
			}
			
			/* fill the controls */
			nameEdit.setText(mCurrentSystem.getName());
			equalsEdit.setText(Integer.toString(mCurrentSystem.getNumberEqualParts()));
			// Values are shown rounded to three decimals; editsChanged reads the fields back on
			// focus loss, so for example 2.45678 becomes 2.457 in the system once the field has
			// had focus.
			fpuEdit.setText(	Double.toString( DMath.roundf(mCurrentSystem.getFpu(),3) ) );
			fco2Edit.setText(	Double.toString( DMath.roundf(mCurrentSystem.getFco2(),3) ) );
			brandEdit.setText( mCurrentSystem.getBrand() );
			rangeEdit.setText( mCurrentSystem.getRange() );
			modelEdit.setText( mCurrentSystem.getModel() );
			placeEdit.setText( mCurrentSystem.getPlaces() );
			
			// Null dates leave the fields empty; both use the same dd/MM/yyyy pattern that
			// editsChanged parses.
			if (mCanHaveInstallationDate) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	
				existsMaintenanceCheck.setSelection(mCurrentSystem.isMaintenanceRegistry());
				
				/* add maintenance date */
				if (mCurrentSystem.getMaintenanceDate() != null) 
					maintenanceDateEdit.setText( sdf.format(mCurrentSystem.getMaintenanceDate()) );
				
				/* add installation date */
				if (mCurrentSystem.getInstallDate(false) != null) 
					instalationDateEdit.setText( sdf.format(mCurrentSystem.getInstallDate(false)) );
			}

			if (mCanHaveInstaller) {
				instalationCompanyEdit.setText( mCurrentSystem.getInstallCompany() );
				instalationPhoneEdit.setText( mCurrentSystem.getInstallPhone() );
				instalationEmailEdit.setText( mCurrentSystem.getInstallEmail() );
			}
			
			// checkLimitFactors may pop up warning dialogs right after the dialog opens, before
			// the user has changed anything.
			showSystemImage();
			updateSystemsTable();
			checkLimitFactors();
			writeDescription();
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			// error accessing data base
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	/**
	 * Syncronizes the GUI controls regarding data from the GUI combo-box in the installation group.
	 */
	void updateDateVisibility() {
		// Clearing the text when inactive matters because editsChanged reads this field and turns
		// an empty field into a null install date.
		boolean active = false;
		if (instalatationCombo.getText().equals( InstalationDateEn.DATE_KNOWN.toName() )) active = true;
		
		lblDataDeInstalao.setEnabled(active);
		instalationDateEdit.setEnabled(active);
		if (!active) instalationDateEdit.setText("");
	}
	
	/**
	 * Show the current system image at lblImage control.
	 */
	private void showSystemImage() {
		// No photo path clears the label; a path that does not point to an existing file leaves
		// the previous image in place.
		if (mCurrentSystem.getPhotoPath() == null) {
			lblImage.setImage( null );
			return;
		}
		
		File file = new File(mCurrentSystem.getPhotoPath());
		if (file.exists() && file.isFile()) {
			Display display = Display.getDefault();
			Image img = new Image(display, mCurrentSystem.getPhotoPath());
			
			// The smaller of the two ratios is used so the whole picture is covered by the
			// drawing. Example: a 400 by 300 photo gives scalex 2.0 and scaley about 1.948, so
			// fscale 1.948 and a drawn size of 205 by 154; drawing starts at the top-left corner
			// and only the part inside the 180 by 140 canvas appears.
			double scalex = 1.0, scaley = 1.0, fscale = 1.0;
			scalex = img.getBounds().width / 200.0;
			scaley = img.getBounds().height / 154.0;
			
			fscale = scalex;
			if (scaley < fscale) fscale = scaley;
			
			int wsize = (int) (img.getBounds().width / fscale);
			int hsize = (int) (img.getBounds().height / fscale);
			
			// A new 180 by 140 image is made on each call and handed to the label; the full-size
			// source image is disposed right after drawing.
			Image scaled = new Image(Display.getDefault(), 180, 140);
			GC gc = new GC(scaled);
			gc.setAntialias(SWT.ON);
			gc.setInterpolation(SWT.HIGH);
			gc.drawImage(img, 0, 0, img.getBounds().width, img.getBounds().height, 0, 0, wsize, hsize);
			gc.dispose();
			img.dispose();

			lblImage.setImage( scaled );
		}
	}
	
	/**
	 * Updates the energy/fuel combo-box.
	 */
	private void updateFuelCombo() {
		// Lists the fuels allowed for the current system type, keeps the current fuel selected
		// when it is among them and otherwise selects the first. energyComboChanged then applies
		// the selection, which resets FPU and FCO2 to that fuel's defaults. With an empty list
		// nothing is selected, the name match finds nothing, and fuel and factors stay as they
		// were.
		try {
			List<Fuel> flst = DataTypesDBase.getFuelForSystemLst(null, mCurrentSystem.getSystemType());
			energyCombo.removeAll();
			
			int id_sel = -1, cnt = 0;
			for (Fuel fl : flst) {
				energyCombo.add(fl.name);
				if ( mCurrentSystem.getFuel() != null && mCurrentSystem.getFuel().id == fl.id )
					id_sel = cnt;
				cnt++;
			}
			
			if (id_sel != -1) energyCombo.select(id_sel); else
				energyCombo.select(0);
			
			/* it will update FPU and FCO2 values */
			energyComboChanged();
			
			writeDescription();
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			// error accessing data base
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	/**
	 * Checks the valued insert in the controls.
	 * @return False in case of error, true otherwise.
	 */
	private boolean editsChanged() {
		// Called by every text field's focus-lost listener; it does nothing and reports success
		// once the shell is disposed.
		if (shell.isDisposed()) return true;
		
		Globals.coreWorker.getActiveProject();
		boolean success = true;
		// Each flag starts true and is cleared after its own parse, so the first flag still true
		// in the catch names the field that failed. Example: parts "2" and FPU "abc" leave
		// equal_p_err false and fpu_err true, giving the FPU message; 2 is already stored and FCO2
		// is not read.
		boolean equal_p_err = true, fpu_err = true, fco2_err = true;
		try {
			String text = equalsEdit.getText().trim();
			// Empty fields fall back to defaults: 1 for the number of parts, 0.0 for FPU and FCO2.
			if (text.isEmpty()) text = "1";
			mCurrentSystem.setNumberEqualParts( Integer.parseInt(text) );
			equal_p_err = false;
		
			text = fpuEdit.getText().trim();
			if (text.isEmpty()) text = "0.0";
			mCurrentSystem.setFpu( DMath.toDouble(text) );
			fpu_err = false;
			
			text = fco2Edit.getText().trim();
			if (text.isEmpty()) text = "0.0";
			mCurrentSystem.setFco2( DMath.toDouble(text) );
			fco2_err = false;
		} catch (NumberFormatException nfe) {
			String mess = null;
			if (equal_p_err)
				mess = "Erro no número de sistemas iguais";
			else if (fpu_err)
				mess = "Erro no valor do FPU do combustível";
			else if (fco2_err)
				mess = "Erro no valor do factor de conversão";
			
			GUIAux.showWarningMessage(shell, "Erro", mess);
			success = false;
		}
		
		/* refresh other values */
		mCurrentSystem.setBrand( brandEdit.getText().trim() );
		mCurrentSystem.setRange( rangeEdit.getText().trim() );
		mCurrentSystem.setModel( modelEdit.getText().trim() );
		mCurrentSystem.setPlaces( placeEdit.getText().trim() );
		
		if (mCanHaveInstallationDate) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			// SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next
			// month instead of failing. On a parse error the field is cleared and the stored date
			// keeps its previous value; an empty field sets it to null.
			String text = maintenanceDateEdit.getText().trim();
			if (!text.isEmpty()) {
				try {
					mCurrentSystem.setMaintenanceDate( sdf.parse(text) );
				} catch (ParseException p) {
					GUIAux.showWarningMessage(shell, "Erro","A data da manutenção deve ser no formato DD/MM/AAAA");
					success = false;
					maintenanceDateEdit.setText("");
				}
			} else
				mCurrentSystem.setMaintenanceDate(null);
			
			text = instalationDateEdit.getText().trim();
			if (!text.isEmpty()) {
				try {
					mCurrentSystem.setInstallDate(sdf.parse(text));
				} catch (ParseException p) {
					GUIAux.showWarningMessage(shell, "Erro","A data da instalação deve ser no formato DD/MM/AAAA");
					success = false;
					instalationDateEdit.setText("");
				}
			} else
				mCurrentSystem.setInstallDate(null);
		}
		
		// Installer fields are stored as typed, without trimming.
		if (mCanHaveInstaller) {
			mCurrentSystem.setInstallCompany( instalationCompanyEdit.getText() );
			mCurrentSystem.setInstallPhone( instalationPhoneEdit.getText() );
			mCurrentSystem.setInstallEmail( instalationEmailEdit.getText() );
		}
			
		// Every commit refreshes the description and rebuilds the table, so row indices change
		// after any field loses focus.
		writeDescription();
		updateSystemsTable();
		return success;
	}
	
	/**
	 * Writes the automatic description to screen.
	 */
	private void writeDescription() {
		// The text comes from coreWorker.getDescription for the working copy, so it reflects edits
		// that are not yet applied.
		if (shell.isDisposed()) return;
		
		String sdes = Globals.coreWorker.getDescription(mCurrentSystem, false);
		descriptionTextPane.setText(sdes);
	}
	
	/**
	 * Rebuilds all rows from mCurrentSystem.getSystemLst in list order, one row per provided
	 * function, and records each row number in aTableAssociation. Columns hold function name,
	 * power, efficiency, reference efficiency times 100, needs fraction, EREN, exported EREN and
	 * final energy consumption. The table is cleared first, so every caller gets a full redraw.
	 */
	private void updateSystemsTable() {
		if (systemsTable.isDisposed()) return;
		
		Unit unit = Globals.coreWorker.getCurrentUnit();
		
		TableItem ti;
		
		systemsTable.removeAll();
		aTableAssociation.clear();
		int number = 0; 
		
		for (TechnicalSystemInt sys : mCurrentSystem.getSystemLst()) {
			
			if ( sys.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER ) {
				/* TODO: this must be an hotwater system! */
				CHotWaterTSystem system = (CHotWaterTSystem) sys;
				
				// Final energy is fraction times yearly hot-water need divided by the percentage
				// efficiency. Example: faqs 0.5, need 3000 and efficiency 90 give 0.5 * 3000 / 90
				// * 100 = 1666.67.
				double faqs = TechnicSystemData.getHotWaterFractionForSystem(system, unit, false, true);
				double hwTotal = unit.getYearlyHotWaterEnergyNecc(false);
				double enerTotal = 0;
				// A zero or negative efficiency leaves the consumption at 0 instead of dividing by
				// it.
				if ( system.getCorrectedEfficiencyWithPipeInsulation() > 0 ) 
					enerTotal = faqs * hwTotal / (system.getCorrectedEfficiencyWithPipeInsulation()) * 100.0;
				
				enerTotal = DMath.roundf(enerTotal, 2);
				
				TechnicalSystem msystem = system.getGlobalSys();
				double refEff = ProjectData.getHWRefYield(msystem.getSystemType(), msystem.getFuel());
				
				ti = new TableItem(systemsTable, SWT.NONE);
				ti.setText(0, sys.getSystemType().toName());
				ti.setText(1, Double.toString( DMath.roundf(system.getPowerOutput(),2) ) );
				ti.setText(2, Double.toString( DMath.roundf(system.getCorrectedEfficiency(),2) ) );
				ti.setText(3, Double.toString( DMath.roundf(refEff * 100.0, 2) ) );
				ti.setText(4, Double.toString( DMath.roundf(faqs, 2)) );
				ti.setText(5, Double.toString( DMath.roundf(system.getEren(),2)) );
				ti.setText(6, Double.toString( DMath.roundf(system.getErenExp(),2)) );
				ti.setText(7, Double.toString( enerTotal ) );
				
				aTableAssociation.put(number, sys);
				number++;
				
				// This warning shows on every rebuild while the fraction is above 1, so each focus
				// loss can raise it again; checkLimitFactors shows the same text.
				if (faqs > 1) {
					String mesg = "A fracção das necessidades de AQS fornecidas pelo sistema é superior a 100%.\n\n"
							+ "Verifique o consumo de AQS da fracção ou a energia fornecida pelo sistema.";
					GUIAux.showWarningMessage(shell, "Erro", mesg);
				}
				
			} else if (sys.getSystemType() == TechnicalSystemTypeEn.eHEATING || sys.getSystemType() == TechnicalSystemTypeEn.eCOOLING)  {
				/* TODO: this must be an air condition system! */
				AirConditioningTSystem system = (AirConditioningTSystem) sys;
				
				// ESSC units select the RECS variant of the reference yield below.
				boolean isRecs = false;
				if (unit.getUnitType() == UnitTypeEn.ESSC) isRecs = true;
				
				if (system.isMakesHeating()) {
					// Heating consumption is fraction times aNic times aAp over the percentage
					// efficiency. Example: fheat 1.0, aNic 50, aAp 100 and efficiency 250 give 1 *
					// 50 * 100 / 250 * 100 = 2000.
					double fheat = TechnicSystemData.getHeatingFractionForSystem(system, unit, aNic, false, mPrevSystem, mCurrentSystem);
					
					double enerTotal = 0;
					if ( system.getCorrectedHeatingEfficiency() > 0 ) 
						enerTotal = fheat * aNic * aAp / (system.getCorrectedHeatingEfficiency()) * 100.0;
					
					TechnicalSystem msystem = system.getGlobalSys();
					double refEff = ProjectData.getAirCondRefYield(msystem.getSystemType(), true, msystem.getFuel(), isRecs);
					
					ti = new TableItem(systemsTable, SWT.NONE);
					ti.setText(0, TechnicalSystemTypeEn.eHEATING.toName());
					ti.setText(1, Double.toString( DMath.roundf(system.getHeatingPowerOutput(),2) ) );
					ti.setText(2, Double.toString( DMath.roundf(system.getCorrectedHeatingEfficiency(),2) ) );
					ti.setText(3, Double.toString( DMath.roundf(refEff * 100.0, 2) ) );
					ti.setText(4, Double.toString( DMath.roundf( fheat, 2) ) );
					ti.setText(5, Double.toString( DMath.roundf( system.getHeatingEren(aNic), 2) ) );
					ti.setText(6, Double.toString( DMath.roundf(system.getErenExp(),2) ) );
					ti.setText(7, Double.toString( DMath.roundf( enerTotal, 2) ) );
					
					aTableAssociation.put(number, sys);
					number++;
				}
				
				if (system.isMakesCooling()) {
					// Same formula as heating but with aNvc and the cooling efficiency; the
					// exported EREN column is fixed at 0.0 for cooling rows.
					double fcool = TechnicSystemData.getCoolingFractionForSystem(system, unit, aNvc, false, mPrevSystem, mCurrentSystem);
					
					double enerTotal = 0;
					if ( system.getCorrectedCoolingEfficiency() > 0 ) 
						enerTotal = fcool * aNvc * aAp / (system.getCorrectedCoolingEfficiency()) * 100.0;
					
					enerTotal = DMath.roundf(enerTotal, 2);
					
					TechnicalSystem msystem = system.getGlobalSys();
					double refEff = ProjectData.getAirCondRefYield(msystem.getSystemType(), false, msystem.getFuel(), isRecs);
					
					ti = new TableItem(systemsTable, SWT.NONE);
					ti.setText(0, TechnicalSystemTypeEn.eCOOLING.toName());
					ti.setText(1, Double.toString( system.getCoolingPowerOutput() ) );
					ti.setText(2, Double.toString( DMath.roundf(system.getCorrectedCoolingEfficiency(),2)  ) );
					ti.setText(3, Double.toString( DMath.roundf(refEff * 100.0, 2) ) );
					ti.setText(4, Double.toString( DMath.roundf( fcool, 2) ) );
					ti.setText(5, Double.toString( DMath.roundf( system.getCoolingEren(aNvc), 2) ) );
					ti.setText(6, Double.toString( 0.0)) ;
					ti.setText(7, Double.toString( DMath.roundf( enerTotal , 2) ));
					
					aTableAssociation.put(number, sys);
					number++;
				}
				
			} else if ( sys.getSystemType() == TechnicalSystemTypeEn.eSOLAR ) {
				// Solar rows show a dash for power and 1.0 for both efficiencies, and carry no
				// final energy consumption.
				SolarTSystem system = (SolarTSystem) sys;
				
				if ( system.isMakesHotWater() ) {
					double faqs = TechnicSystemData.getHotWaterFractionForSystem(system, unit, false, true);
					
					ti = new TableItem(systemsTable, SWT.NONE);
					ti.setText(0, TechnicalSystemTypeEn.eHOT_WATER.toName());
					ti.setText(1, "-");
					ti.setText(2, "1.0");
					ti.setText(3, "1.0");
					
					ti.setText(4, Double.toString( DMath.roundf(faqs, 2) ) );
					ti.setText(5, Double.toString( DMath.roundf( system.gethWEsolar(), 2) ) );
					ti.setText(6, "0.0" );
					ti.setText(7, "0.0");
					
					aTableAssociation.put(number, sys);
					number++;
				}	
				
				if (system.isMakesHeating()) {
					double fheat = TechnicSystemData.getHeatingFractionForSystem(system, unit, aNic, false, mPrevSystem, mCurrentSystem);
					
					ti = new TableItem(systemsTable, SWT.NONE);
					ti.setText(0, TechnicalSystemTypeEn.eHEATING.toName());
					ti.setText(1, "-");
					ti.setText(2, "1.0");
					ti.setText(3, "1.0");
					ti.setText(4, Double.toString( DMath.roundf(fheat, 2) ) );
					ti.setText(5, Double.toString( DMath.roundf( system.getHeatingEsolar(), 2) ) );
					ti.setText(6, "0.0");
					ti.setText(7, "0.0");
					
					aTableAssociation.put(number, sys);
					number++;
				}		
				
				// The pool row of a solar system puts its solar energy in the exported column and
				// 0.0 in the EREN column.
				if (system.isMakesPool() ) {
					ti = new TableItem(systemsTable, SWT.NONE);
					ti.setText(0, TechnicalSystemTypeEn.ePOOL_HEATING.toName());
					ti.setText(1, "-");
					ti.setText(2, "1.0");
					ti.setText(3, "1.0");

					ti.setText(5, "0.0");
					ti.setText(4, "0.0");
					ti.setText(6, Double.toString( DMath.roundf(system.getPoolEsolar(), 2) ) );
					ti.setText(7, "0.0" );
					
					aTableAssociation.put(number, sys);
					number++;
				}
				
			} else if ( sys.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY ) {
				
				ElectricProductionTSystem system = (ElectricProductionTSystem) sys;
				// For units other than EHSC the total is the type S EREN and the exported value
				// sums export and type T EREN. EHSC units instead sum hot water, heating, cooling
				// and ventilation EREN and export only mExportEren. Example: 100, 200, 50 and 0
				// give a total of 350.
				double ErenTot = system.mTypeSEren;
				double ErenExp = system.mExportEren + system.mTypeTEren;
				
				if (unit.getUnitType() == UnitTypeEn.EHSC) {
					ErenTot = system.mHwsEren + system.mHeatingEren + system.mCoolingEren + system.mVentilationEren;
					ErenExp = system.mExportEren;
				}
				
				ti = new TableItem(systemsTable, SWT.NONE);
				ti.setText(0, TechnicalSystemTypeEn.eELECTRICITY.toName());
				
				ti.setText(1, "-");
				ti.setText(2, "-");
				ti.setText(3, "-");

				ti.setText(5, "-");
				ti.setText(4, "-");
				
				ti.setText(5, Double.toString( DMath.roundf( ErenTot , 2)) );
				ti.setText(6, Double.toString( DMath.roundf( ErenExp, 2)) );
				ti.setText(7, "-" );
				
				aTableAssociation.put(number, sys);
				number++;
				
			} else if ( sys.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING ) {
				// Uses the air-conditioning reference yield in heating mode, with the RECS variant
				// for ESSC units; the needs fraction is read directly from the pool system.
				boolean isRecs = false;
				if (unit.getUnitType() == UnitTypeEn.ESSC) isRecs = true;
				
				PoolHeatingTSystem system = (PoolHeatingTSystem) sys;
				
				TechnicalSystem msystem = system.globalSystem();
				double refEff = ProjectData.getAirCondRefYield( msystem.getSystemType(), true, msystem.getFuel(), isRecs );
				
				ti = new TableItem(systemsTable, SWT.NONE);
				ti.setText(0, TechnicalSystemTypeEn.ePOOL_HEATING.toName());
				ti.setText(1, Double.toString(system.m_power));
				ti.setText(2, Double.toString( DMath.roundf(system.getCorrectedEfficiency(), 2 )));
				ti.setText(3, Double.toString( DMath.roundf( refEff * 100.0, 2 ) ) );
				ti.setText(4, Double.toString( DMath.roundf(system.m_neccPortion, 2 )));
				
				ti.setText(5, "0" );
				ti.setText(6, Double.toString(DMath.roundf(system.getEren(), 2 )));
				ti.setText(7, Double.toString(DMath.roundf(system.getEnergyConsumption(), 2 )));
				
				aTableAssociation.put(number, sys);
				number++;
			} /* end of else if stype */
		}
	}
	
	/**
	 * Checks the hot water fractions and the heating and cooling supply factors of all defined systems,
	 * warning the user when the supply is above the requirements.
	 */
	private void checkLimitFactors() {
		// Hot-water fractions are checked per system; heating and cooling are checked once after
		// the loop, and only when some air-conditioning function actually provides that service.
		Unit unit = Globals.coreWorker.getCurrentUnit();
		boolean mayShowHeatingMessage = false;
		boolean mayShowCoolingMessage = false;
		
		for (TechnicalSystemInt sys : mCurrentSystem.getSystemLst()) {
			if ( sys.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER ) {

				CHotWaterTSystem system = (CHotWaterTSystem) sys;
				double faqs = TechnicSystemData.getHotWaterFractionForSystem(system, unit, false, true);
				
				if (faqs > 1) {
					String mesg = "A fracção das necessidades de AQS fornecidas pelo sistema é superior a 100%.\n\n"
							+ "Verifique o consumo de AQS da fracção ou a energia fornecida pelo sistema.";
					GUIAux.showWarningMessage(shell, "Erro", mesg);
				}
				
			} else if (sys.getSystemType() == TechnicalSystemTypeEn.eHEATING || sys.getSystemType() == TechnicalSystemTypeEn.eCOOLING)  {
				AirConditioningTSystem system = (AirConditioningTSystem) sys;
				
				if (system.isMakesHeating()) 
					mayShowHeatingMessage = true;
				if (system.isMakesCooling()) 
					mayShowCoolingMessage = true;
				
			}
		}

		// A factor below 1.0 is treated as the systems together supplying more than required, as
		// the message text states; the warning does not block Apply or Add.
		double heatSupplyFactor = TechnicSystemData.heatingSupplyFactor(unit, mPrevSystem, mCurrentSystem);
		if (heatSupplyFactor < 1.0 && mayShowHeatingMessage) {
			String mesg = "O fornecimento total de energia para Aquecimento de todos os sistemas convencionais " +
					"é superior ao requerido. Os valores apresentados estão ponderados em relação ao total requerido.";
			GUIAux.showWarningMessage(shell, "Sistemas de aquecimento", mesg);
		}

		double coolSupplyFactor = TechnicSystemData.coolingSupplyFactor(unit, mPrevSystem, mCurrentSystem);
		if (coolSupplyFactor < 1.0 && mayShowCoolingMessage) {
			String mesg = "O fornecimento total de energia para Arrefecimento de todos os sistemas convencionais " +
					"é superior ao requerido. Os valores apresentados estão ponderados em relação ao total requerido.";
			GUIAux.showWarningMessage(shell, "Sistemas de arrefecimento", mesg);
		}
	}
	
	/**
	 * The editDescBtn user button has been clicked. Open the text definition window.
	 */
	private void editDescBtnClicked() {
		// A null result means the text window was cancelled and the description is left unchanged.
		TextDefinitionWindow win = new TextDefinitionWindow(shell);
		String initial_text = mCurrentSystem.getDescription();
		String res_txt = win.open(ComponentDescEn.TECHNIC_SYSTEM.toValue(), TextDefinitionWindow.TECHNIC_SYSTEMS_EN, initial_text, mCurrentSystem);
		if (res_txt != null) {
			mCurrentSystem.setDescription(res_txt);
			
			writeDescription();
		}
	}
	
	/**
	 * The energy combo has changed.
	 * @wbp.parser.entryPoint
	 */
	private void energyComboChanged() {
		// Matches the combo text against the fuels allowed for the system type; on a match the
		// fuel, its region-dependent FPU and its FCO2 are stored and shown rounded to three
		// decimals. Several fuels with the same name would each be applied in turn, the last one
		// winning. The table is rebuilt because consumption and reference yields depend on the
		// fuel.
		try {
			List<Fuel> flst = DataTypesDBase.getFuelForSystemLst(null, mCurrentSystem.getSystemType());
			Project project = mCurrentSystem.getUnit().getProject();
			
			String ename = energyCombo.getText();
			for (Fuel fl : flst) {
				if (fl.name.equals(ename)) {
					mCurrentSystem.setFuel(fl);
					mCurrentSystem.setFpu( fl.fpu( project.getRegion() ) );
					mCurrentSystem.setFco2(fl.fco2);
					
					fpuEdit.setText(Double.toString(DMath.roundf(fl.fpu(project.getRegion()),3)));
					fco2Edit.setText(Double.toString(DMath.roundf(fl.fco2,3)));
				}
			}

			writeDescription();
			updateSystemsTable();
			
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	/**
	 * Exit without changing the system.
	 */
	private void exitBtnClicked() {
		// Closing disposes the shell, which ends the loop in open without touching the unit.
		shell.close();
	}
	
	/**
	 * User clicked the apply button.
	 */
	private void applyBtnClicked( boolean allUnits ) {
		// Moving focus to the shell triggers the focus-lost handler of the text field being typed
		// in; editsChanged is still called explicitly below.
		shell.forceFocus();
		// Apply replaces an existing system, so it needs the original; a new system must go
		// through Add.
		if (mPrevSystem == null) {
			GUIAux.showWarningMessage(shell, "Erro", "Não está a editar um sistema.\nUtilize adicionar." );
			return;
		}
		
		// Confirmation comes before validation, so the user may confirm and still be stopped by a
		// later error.
		if (!allUnits) {
			String mess = "Tem a certeza que quer substituir o Sistema Técnico '" + mPrevSystem.getName() + "' por este em edição ?";
			int resi = GUIAux.showQuestionMessage(shell, "Substituir Sistema Técnico", mess, SWT.YES | SWT.NO);
			if (resi != SWT.YES ) return;
		} else {
			// validate the operation for all the units having this component
			String tipo = " habitação ";
			if (mCurrentSystem.getUnit().getUnitType() == UnitTypeEn.ESSC ) 
				tipo = " serviços ";
				
			String mess = "Tem a certeza que quer substituir o Sistema Técnico '" + mPrevSystem.getName() 
					+ "' por este em edição para todas as frações de " + tipo + " do projeto?\n"
							+ "As frações que não possuem o sistema " + mPrevSystem.getName() + " não serão afetadas.";
			int resi = GUIAux.showQuestionMessage(shell, "Substituir Sistema Técnico (Todas as Frações)", mess, SWT.YES | SWT.NO);
			if (resi != SWT.YES ) return;
		}
		
		
		// A false result aborts silently because editsChanged has already shown its warning.
		if (editsChanged()) {
			String name = nameEdit.getText().trim();
			if (name.isEmpty()) {
				GUIAux.showWarningMessage(shell, "Erro", "O nome do sistema não é válido.");
				return;
			}
			
			// TODO: validate numeric inputs
			mCurrentSystem.setName(name);
			boolean checkName = true, mayInsert = true;
			
			/* check if name exists */
			if ( mPrevSystem.getName().equals(name) ) checkName = false;
			
			Unit unit = mCurrentSystem.getUnit();
			if ( checkName && unit.getTechnicalSystemByName(name) != null ) {
				mayInsert = false;
				GUIAux.showWarningMessage(shell, "Erro", "O nome do sistema já existe.");
			}
			
			/* check if the unit is in drastic situation */
			checkLimitFactors();
			
			/* check if system has functions */
			if (!systemHasFunctions()) mayInsert = false;
			
			// In an improvement-measure unit a system not marked as new needs explicit
			// confirmation; a No blocks the insert.
			if (unit.isImprovementMeasure() && !mCurrentSystem.isNew()) {
				String mesg = "Os sistemas técnicos alterados ou introduzidos nas medidas de melhoria deverão ser especificados como novos.\nTem a certeza que quer continuar sem esta opção?";
				int resp = GUIAux.showQuestionMessage(shell, "Equipamento novo/intervencionado", mesg,SWT.YES | SWT.NO);
				if (resp != SWT.YES ) 
					mayInsert = false;
			}
			
			// Name clash, missing functions or a refused confirmation all clear mayInsert; the
			// supply warnings from checkLimitFactors do not.
			if (mayInsert) {
				/* check all units */
				if (allUnits) {
					/* apply also to improvement measures ? */
					Project project = unit.getProject();
					boolean includeImprovements = false;
					String mesg = "Deseja aplicar às medidas de melhoria igualmente?";
					int resp = GUIAux.showQuestionMessage(shell, "Medidas de Melhoria", mesg,SWT.YES | SWT.NO);
					// includeImprovements becomes true only when the answer is YES.
					if (resp == SWT.YES ) 
						includeImprovements = true;
					
					// Each unit holding a system with the previous name gets its own clone of the
					// working copy, tied to that unit and keeping the previous object id; the old
					// system is removed by name, the copy added, and the unit's system influence
					// recalculated.
					try {
						for (Unit targetUnit : project.getUnitLst(includeImprovements)) {
							/* check if unit has match */
							if ( targetUnit.getTechnicalSystemByName( mPrevSystem.getName() ) != null ) {
								/* copy previous system data */
								TechnicalSystem copySystem = mCurrentSystem.clone();
								copySystem.setUnit(targetUnit);
								copySystem.setObjectNumberId( mPrevSystem.getObjectNumberId() );
								
								/* delete previous */
								targetUnit.removeTechnicalSystem( mPrevSystem.getName() );
								
								/* insert the new system */
								targetUnit.addTechnicalSystem(copySystem);
								ProjectAux.updateTecnichalSystemInfluenceInUnit(targetUnit);
							}
						}
					} catch (CloneNotSupportedException e) {}
				} else {	
					// Outside the all-units case the working object itself, not a clone, becomes
					// the unit's system.
					unit.replaceTechnicalSystem(mPrevSystem, mCurrentSystem);
					ProjectAux.updateTecnichalSystemInfluenceInUnit(unit);
				}
				
				Globals.coreWorker.setProjectChanged();
				
				shell.close();
			}
		}
	}
	
	/**
	 * User clicked the add button.
	 */
	private void addBtnClicked( boolean allUnits ) {
		// Same commit and validation sequence as Apply, but without needing mPrevSystem.
		shell.forceFocus();
		if ( editsChanged() ) {
			String name = nameEdit.getText().trim();
			if (name.isEmpty()) {
				GUIAux.showWarningMessage(shell, "Erro", "O nome do sistema não é válido.");
				return;
			}
			
			// TODO: validate numeric inputs
			mCurrentSystem.setName(name);
			boolean checkName = true, mayInsert = true;
			
			Unit unit = Globals.coreWorker.getCurrentUnit();
			// checkName is always true here, so any system of the current unit with the same name
			// blocks the add.
			if (checkName && unit.getTechnicalSystemByName(name) != null) {
				mayInsert = false;
				GUIAux.showWarningMessage(shell, "Erro", "O nome do sistema já existe.");
			}
			
			/* check if the unit is in drastic situation */
			checkLimitFactors();
			
			/* check if system has functions */
			if (!systemHasFunctions()) mayInsert = false;
			
			if (unit.isImprovementMeasure() && !mCurrentSystem.isNew()) {
				String mesg = "Os sistemas técnicos alterados ou introduzidos nas medidas de melhoria deverão ser especificados como novos.\nTem a certeza que quer continuar sem esta opção?";
				int resp = GUIAux.showQuestionMessage(shell, "Equipamento novo/intervencionado", mesg,SWT.YES | SWT.NO);
				if (resp != SWT.YES ) 
					mayInsert = false;
			}
			
			/* add to all units? */
			if (allUnits) {
				String tipo = " habitação ";
				if (mCurrentSystem.getUnit().getUnitType() == UnitTypeEn.ESSC ) 
					tipo = " serviços ";
					
				String mess = "Tem a certeza que quer adicionar este Sistema Técnico a todas as frações de " + tipo + " do projeto?\n"
								+"As frações que já possuam o sistema terão o mesmo substituído.";
				int resi = GUIAux.showQuestionMessage(shell, "Adicionar Sistema Técnico (Todas as Frações)", mess, SWT.YES | SWT.NO);
				if (resi != SWT.YES ) return;
			}
			
			if (mayInsert) {
				/* add to all units */
				if (allUnits) {
					/* apply also to improvement measures ? */
					Project project = unit.getProject();
					boolean includeImprovements = false;
					String mesg = "Deseja adicionar às medidas de melhoria igualmente?";
					int resp = GUIAux.showQuestionMessage(shell, "Medidas de Melhoria", mesg,SWT.YES | SWT.NO);
					// includeImprovements becomes true only when the answer is YES.
					if (resp == SWT.YES ) 
						includeImprovements = true;
					
					try {
						// Every unit in the list gets a clone with a fresh object id; a system
						// with the same name is removed first, so it ends up replaced.
						for (Unit targetUnit : project.getUnitLst(includeImprovements)) {
							/* copy the component */
							TechnicalSystem copySystem = mCurrentSystem.clone();
							copySystem.setUnit(targetUnit);
							copySystem.resetObjectNumberId();
							
							/* delete possible copy */
							targetUnit.removeTechnicalSystem( mCurrentSystem.getName() );
							
							/* insert the system */
							targetUnit.addTechnicalSystem(copySystem);
							ProjectAux.updateTecnichalSystemInfluenceInUnit(targetUnit);
						}
					} catch (CloneNotSupportedException e) {}
				} else {
					// Outside the all-units case the working object itself is added to the current
					// unit.
					unit.addTechnicalSystem(mCurrentSystem);
					ProjectAux.updateTecnichalSystemInfluenceInUnit(unit);
				}
				
				Globals.coreWorker.setProjectChanged();
				
				shell.close();
			}
		}
	}
	
	/**
	 * Check that the system has at least one function.
	 * @return true if the system has at least one function.
	 */
	private boolean systemHasFunctions() {
		// Shows its own warning, so callers only need to clear their insert flag on false.
		if ( mCurrentSystem.getSystemLst().size() > 0 ) return true;
		GUIAux.showWarningMessage(shell, "Erro", "É necessário atribuir pelo menos uma função ao sistema técnico.");
		return false;
	}

	/**
	 * The equipment combo has changed.
	 * @wbp.parser.entryPoint
	 */
	private void equipmentComboChanged() {
		// The id is found by comparing names, then updateFuelCombo resets the fuel and its FPU and
		// FCO2 to values valid for the new type. The functions already in the list are kept
		// unchanged.
		try {
			mSystemsLst = DataTypesDBase.getAllEnergySystemLst(null);
			
			String sname = equipmentCombo.getCombo().getText();
			for (DataTypesDBase.SimpleDataType sdf : mSystemsLst) {
				if (sdf.name.equals(sname) ) {
					mCurrentSystem.setSystemType(sdf.id);
					break;
				}
			}
			
			updateFuelCombo();
			writeDescription();
			updateSystemsTable();
			
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	/**
	 * Unchecking only disables the field; the stored maintenance date stays, and checking again
	 * shows it once more.
	 */
	private void existsMaintenanceChecked() {
		boolean selected = existsMaintenanceCheck.getSelection();
		mCurrentSystem.setMaintenanceRegistry(selected);
		maintenanceDateEdit.setEnabled(selected);
		lblMaintenandeDate.setEnabled(selected);
		
		if ( selected && mCurrentSystem.getMaintenanceDate() != null ) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			maintenanceDateEdit.setText(sdf.format( mCurrentSystem.getMaintenanceDate() ));
		}
		
		writeDescription();
		updateSystemsTable();
	}
	
	/**
	 * Only the path is cleared; showSystemImage then finds no path and empties the label.
	 */
	private void delImageBtnClicked() {
		mCurrentSystem.setPhotoPath(null);
		showSystemImage();
	}
	
	/**
	 * The starting folder is the user's home, replaced by the last used path if it still exists,
	 * and by the current photo path when there is one. The chosen full file path is saved as the
	 * last used path before the file is validated.
	 */
	private void openImageBtnClicked() {
		try {
			String base_dir = System.getProperty("user.home");
			String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED");
			if (lused_path != null) {
				File nfile = new File(lused_path);
				if ( nfile.exists() )
					base_dir = lused_path;
			}
			
			if (mCurrentSystem.getPhotoPath() != null)
				base_dir = mCurrentSystem.getPhotoPath();

			FileDialog fileDialog = new FileDialog(shell);
			fileDialog.setText("Abrir imagem");

			fileDialog.setFilterExtensions(new String[] { "*.jpg;*.jpeg;*.JPG;*.JPEG", "*.*" });
			fileDialog.setFilterNames(new String[] { "Ficheiros Jpeg (*.jpg)", "Todos os ficheiros (*.*)" });
			fileDialog.setFilterPath(base_dir);
			String fileName = fileDialog.open();

			if (fileName == null) return; 

			Globals.pref.setPreference("LAST_DIR_USED", fileName);
			
			File cFile = new File(fileName);
			if (!cFile.isFile()) {
				GUIAux.showWarningMessage(shell, "Erro", "O ficheiro escolhido não é válido");
				return;
			}
			
			// Size is compared in whole kilobytes by integer division, so 513,023 bytes count as
			// 500 KB and pass a limit of 500.
			long fsize = cFile.length();
			int kb_size = (int) (fsize / 1024);
			int max_size = Globals.pref.getIntegerPreference("MAX_SYSTEM_IMAGE_SIZE");
			if (kb_size <= max_size) {
				String prevPath = mCurrentSystem.getPhotoPath();
				mCurrentSystem.setPhotoPath(fileName);
				// If SWT cannot load the file, the previous path is restored; the label still
				// shows the old image because setImage is never reached.
				try {
					showSystemImage();
				} catch (SWTException se) {
					mCurrentSystem.setPhotoPath(prevPath);
					GUIAux.showWarningMessage(shell, "Erro", "O ficheiro escolhido não é válido");
				}
			} else {
				String str_msg = String.format("A imagem possui mais do que %d KB\nPor favor escolha outra.", max_size);
				GUIAux.showWarningMessage(shell, "Tamanho do ficheiro", str_msg);
			}
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	/**
	 * Offers only the functions the system type allows that are not already present, opens the
	 * matching editor for the chosen one, and adds or merges the result into mCurrentSystem.
	 * Heating and cooling count as present when any air-conditioning function in the list provides
	 * them, even under the other function type.
	 */
	private void newSystemBtnClicked() {
		try {
			List<TechnicalSystemTypeEn> mayBe = DataTypesDBase.getAllowedFunctionsForSystem( mCurrentSystem.getSystemType(), null );
			List<TechnicalSystemTypeEn> nonExistant = new ArrayList<TechnicalSystemTypeEn>();
			
			for (TechnicalSystemTypeEn maySys : mayBe ) {
				boolean exists = false;
				
				for (TechnicalSystemInt ti : mCurrentSystem.getSystemLst() ) {
					if ( ti.getSystemType() == maySys ) {
						exists = true;
						break;
					} else if ( ti.getSystemType() == TechnicalSystemTypeEn.eHEATING || ti.getSystemType() == TechnicalSystemTypeEn.eCOOLING ) {
						if (maySys == TechnicalSystemTypeEn.eHEATING ||  maySys == TechnicalSystemTypeEn.eCOOLING) {
							AirConditioningTSystem asystem = (AirConditioningTSystem) ti;
							if ( maySys == TechnicalSystemTypeEn.eHEATING && asystem.isMakesHeating() ) {
								exists = true;	break;
							} else if ( maySys == TechnicalSystemTypeEn.eCOOLING && asystem.isMakesCooling() ) {
								exists = true;	break;
							}
						}
					}
				}

				if (!exists)
					nonExistant.add(maySys);
			}
			
			/* special case, SolarAQS functions requires to edit previous created system */
			if ( mCurrentSystem.getSystemType() == 19 && mCurrentSystem.getSystemLst().size() > 0 ) {
				String mesg = "Para adicionar novas funções a um sistema solar térmico deve editar uma das existentes e na janela de edição definir as que pretende.";
				GUIAux.showWarningMessage(shell, "Aviso", mesg);
				return;
			}
			
			/* is there any options ? */
			if (nonExistant.size() == 0) {
				String mess = "Este tipo de sistema não pode possuir mais funções.";
				GUIAux.showWarningMessage(shell, "Erro", mess);
				return;
			}

			TechSystemTypeChooseWindow awin = new TechSystemTypeChooseWindow(shell);
			// A null choice means the chooser was cancelled; only the description and warnings are
			// refreshed then.
			TechnicalSystemTypeEn res = awin.open(nonExistant);

			/* TODO: what to do with selected functions ? */
			if (res != null)  {
				
				switch (res) {
				case eHOT_WATER:
					if (mCurrentSystem.getSystemType() != 19) {
						CHwTSystemWindow win = new CHwTSystemWindow(shell);
						CHotWaterTSystem nsys = new CHotWaterTSystem(mCurrentSystem);
						
						/* check if hw pipes have insulation */
						Unit unit = Globals.coreWorker.getCurrentUnit();
						// The initial pipe insulation is 10 when the unit reports
						// isHwInsulationRt025, otherwise 0.
						if ( unit.isHwInsulationRt025() )
							nsys.setPipeInsulation(10);
						else
							nsys.setPipeInsulation(0);
						
						CHotWaterTSystem resp = win.open(nsys);
						if (resp != null)
							mCurrentSystem.addSystem(resp);
					} else {
						SolarAQSTSystemWindow swin = new SolarAQSTSystemWindow(shell);
						SolarTSystem stsys = new SolarTSystem( mCurrentSystem );
						stsys.setMakesHotWater(true);
						
						/* set initial area based on occupants number */
						Unit frac = Globals.coreWorker.getCurrentUnit();
						// The initial collector area is 0.65 per occupant, rounded to two
						// decimals; 4 occupants give 2.6.
						stsys.setSolarCollectorArea( DMath.roundf( frac.getOccupantsNumber() * 0.65, 2) );
						
						SolarTSystem resps = swin.open(stsys);
						if (resps != null)
							mCurrentSystem.addSystem(resps);
					}
					break;
				
				case eCOOLING: 
					AirConditioningTSystemWindow winAC = new AirConditioningTSystemWindow(shell);
					// Cooling reuses an existing heating air-conditioning object, so one object
					// provides both services; only when none exists is a new one created with type
					// eCOOLING.
					AirConditioningTSystem acsys = null, edsys = null;
					
					/* check if cooling or heating already exist */
					for (TechnicalSystemInt ti : mCurrentSystem.getSystemLst())
						if ( ti.getSystemType() == TechnicalSystemTypeEn.eHEATING ) {
							acsys = (AirConditioningTSystem) ti;
							edsys = acsys;
						}
					
					if (acsys == null) {
						acsys = new AirConditioningTSystem(mCurrentSystem);
						acsys.setStype(TechnicalSystemTypeEn.eCOOLING);
					}
					
					acsys.setMakesCooling(true);
					// Cooling is always allowed since it was chosen; heating is offered in the
					// editor only if the system type allows it.
					boolean mayCool = true, mayHeat = false;
					for (TechnicalSystemTypeEn mays : mayBe )
						if (mays == TechnicalSystemTypeEn.eHEATING ) {
							mayHeat = true;
							break;
						}

					AirConditioningTSystem respAc = winAC.open(acsys, mayCool,  mayHeat);
					if (respAc != null) {
						// A merged object replaces the old one in the list; a new object is
						// appended.
						if (edsys == null)
							mCurrentSystem.addSystem(respAc);
						else
							mCurrentSystem.replaceSystem(edsys, respAc);
					}
					break;
					
				case eELECTRICITY: 
					ElectricityProductionTSystemWin ewindow = new ElectricityProductionTSystemWin(shell);
					ElectricProductionTSystem eps = new ElectricProductionTSystem(mCurrentSystem);
					ElectricProductionTSystem resp = ewindow.open(eps);
					if (resp != null)
						mCurrentSystem.addSystem(resp);
					break;
					
				case eHEATING: 
					// Mirror of the cooling case: an existing cooling object is reused and gains
					// heating. System type 19 instead gets a solar function that makes heating.
					if (mCurrentSystem.getSystemType() != 19) {
						AirConditioningTSystemWindow winACH = new AirConditioningTSystemWindow(shell);
						AirConditioningTSystem acsysh = null, edsysh = null;
						
						/* check if cooling or heating already exist */
						for (TechnicalSystemInt ti : mCurrentSystem.getSystemLst())
							if ( ti.getSystemType() == TechnicalSystemTypeEn.eCOOLING ) {
								acsysh = (AirConditioningTSystem) ti;
								edsysh = acsysh;
							}
						
						if (acsysh == null) {
							acsysh = new AirConditioningTSystem(mCurrentSystem);
							acsysh.setStype(TechnicalSystemTypeEn.eHEATING);
						}
						
						acsysh.setMakesHeating(true);
						boolean mayCoolh = false, mayHeath = true;
						for (TechnicalSystemTypeEn mays : mayBe )
							if (mays == TechnicalSystemTypeEn.eCOOLING ) {
								mayCoolh = true;
								break;
							}

						AirConditioningTSystem respAch = winACH.open(acsysh, mayCoolh, mayHeath);
						if (respAch != null) {
							if (edsysh == null)
								mCurrentSystem.addSystem(respAch);
							else
								mCurrentSystem.replaceSystem(edsysh, respAch);
						}
					
					} else {
						SolarAQSTSystemWindow swin = new SolarAQSTSystemWindow(shell);
						SolarTSystem stsys = new SolarTSystem( mCurrentSystem );
						stsys.setMakesHeating(true);
						
						/* set initial area based on occupants number */
						Unit frac = Globals.coreWorker.getCurrentUnit();
						stsys.setSolarCollectorArea( DMath.roundf( frac.getOccupantsNumber() * 0.65, 2) );
						
						SolarTSystem resps = swin.open(stsys);
						if (resps != null)
							mCurrentSystem.addSystem(resps);
					}
					break;
					
				case ePOOL_HEATING: 
					// System type 19 gets a solar function with pool heating; other types get a
					// dedicated pool heating system.
					if (mCurrentSystem.getSystemType() != 19) {
						PoolSystemHeatWindow swin = new PoolSystemHeatWindow(shell);
						PoolHeatingTSystem stsys = new PoolHeatingTSystem( mCurrentSystem );
						PoolHeatingTSystem resps = swin.open(stsys);
						if (resps != null)
							mCurrentSystem.addSystem(resps);
						
					} else {
						SolarAQSTSystemWindow swin = new SolarAQSTSystemWindow(shell);
						SolarTSystem stsys = new SolarTSystem( mCurrentSystem );
						stsys.setMakesPool(true);
						
						/* set initial area based on occupants number */
						Unit frac = Globals.coreWorker.getCurrentUnit();
						stsys.setSolarCollectorArea( DMath.roundf( frac.getOccupantsNumber() * 0.65, 2) );
						
						SolarTSystem resps = swin.open(stsys);
						if (resps != null)
							mCurrentSystem.addSystem(resps);
					}
					break;
				}

				// The table is rebuilt only when a function was chosen; description and warnings
				// are refreshed either way.
				updateSystemsTable();	
			}
			writeDescription();
			checkLimitFactors();
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	/**
	 * Removes one function of the selected row after confirmation. For air-conditioning and solar
	 * objects only the service named in the row's first column is switched off, and the object is
	 * removed from the list when it provides nothing else. Any other function object is removed
	 * outright.
	 */
	private void remSystemBtnClicked() {
		int selected = systemsTable.getSelectionIndex();
		if (selected != -1) {
			String mess = "De certeza de quer eliminar a função seleccionada ?";
			int res = GUIAux.showQuestionMessage(shell, "Eliminar função", mess, SWT.YES | SWT.NO);
			if (res != SWT.YES ) return;
			
			TechnicalSystemInt selItem = aTableAssociation.get(selected);
			if (selItem.getSystemType() == TechnicalSystemTypeEn.eCOOLING || selItem.getSystemType() == TechnicalSystemTypeEn.eHEATING)  {
				/* TODO: this must be an air condition system! */
				AirConditioningTSystem acsysh = (AirConditioningTSystem) selItem;
				
				// The first column tells which service of a multi-service object was selected.
				// Example: on an object that heats and cools, removing the cooling row clears only
				// the cooling flag and the heating row stays.
				String fname = systemsTable.getSelection() [0].getText(0);
				
				if (fname.equals( TechnicalSystemTypeEn.eCOOLING.toName() ) ) {
					acsysh.setMakesCooling(false);
					if (acsysh.isMakesHeating() == false)
						mCurrentSystem.removeSystem(selItem);
				}	
				
				if (fname.equals( TechnicalSystemTypeEn.eHEATING.toName() ) ) {
					acsysh.setMakesHeating(false);
					if (acsysh.isMakesCooling() == false)
						mCurrentSystem.removeSystem(acsysh);
				}

			} else if ( selItem.getSystemType() == TechnicalSystemTypeEn.eSOLAR ) {
				SolarTSystem stsys = (SolarTSystem) selItem;
				String fname = systemsTable.getSelection() [0].getText(0);
				
				if (fname.equals( TechnicalSystemTypeEn.eHOT_WATER.toName() ) ) {
					stsys.setMakesHotWater(false);
					if (stsys.isMakesHeating() == false && stsys.isMakesPool() == false)
						mCurrentSystem.removeSystem(selItem);
				}
				
				if (fname.equals( TechnicalSystemTypeEn.eHEATING.toName() ) ) {
					stsys.setMakesHeating(false);
					if (stsys.isMakesPool() == false && stsys.isMakesHotWater() == false)
						mCurrentSystem.removeSystem(stsys);
				}		
				
				if (fname.equals( TechnicalSystemTypeEn.ePOOL_HEATING.toName() ) ) {
					stsys.setMakesPool(false);
					if (stsys.isMakesHeating() == false && stsys.isMakesHotWater() == false)
						mCurrentSystem.removeSystem(stsys);
				}
				
			} else
				mCurrentSystem.removeSystem(selItem);
			
			updateSystemsTable();	
		} else {
			String mess = "Não possui nenhuma função seleccionada.";
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
		
		// Description and limit checks run even after the "nothing selected" warning.
		writeDescription();
		checkLimitFactors();
	}

	/**
	 * Opens the editor matching the selected row's function and puts the returned object in place
	 * of the old one. The allowed functions of the system type decide whether the air-conditioning
	 * editor offers cooling, heating or both.
	 */
	private void editSystemBtnClicked() {
		try {
			List<TechnicalSystemTypeEn> mayBe = DataTypesDBase.getAllowedFunctionsForSystem( mCurrentSystem.getSystemType(), null );
			
			int selected = systemsTable.getSelectionIndex();
			if (selected != -1) {
				TechnicalSystemInt selItem = aTableAssociation.get(selected);
				switch (selItem.getSystemType()) {
				case eHOT_WATER: 
					CHotWaterTSystem chws = (CHotWaterTSystem) selItem;
					CHwTSystemWindow win = new CHwTSystemWindow(shell);
					CHotWaterTSystem resp = win.open(chws);
					if (resp != null)
						mCurrentSystem.replaceSystem(selItem, resp);
					
					break;
					
				case eCOOLING:
				case eHEATING: 
					/* TODO: this must be an air condition system! */
					AirConditioningTSystem acsysh = (AirConditioningTSystem) selItem;
					AirConditioningTSystemWindow winACH = new AirConditioningTSystemWindow(shell);
					boolean mayCool = false, mayHeat = false;
					for (TechnicalSystemTypeEn mays : mayBe ) {
						if (mays == TechnicalSystemTypeEn.eCOOLING ) 
							mayCool = true;
						if (mays == TechnicalSystemTypeEn.eHEATING )
							mayHeat = true;
					}
					AirConditioningTSystem respAch = winACH.open(acsysh, mayCool, mayHeat);
					if (respAch != null)
						mCurrentSystem.replaceSystem(selItem, respAch);
					
					break;
				// For electricity and pool heating the editor's return value is not used; the
				// table is rebuilt afterwards from the objects in mCurrentSystem's list.
				case eELECTRICITY:
					ElectricProductionTSystem eps = (ElectricProductionTSystem) selItem;
					ElectricityProductionTSystemWin ewindow = new ElectricityProductionTSystemWin(shell);
					ewindow.open(eps);
					break;
					
				case ePOOL_HEATING: 
					PoolHeatingTSystem phsys = (PoolHeatingTSystem) selItem;
					PoolSystemHeatWindow pwinsol = new PoolSystemHeatWindow(shell);
					pwinsol.open(phsys);
					break;
					
				case eSOLAR:
					SolarTSystem stsys = (SolarTSystem) selItem;
					SolarAQSTSystemWindow winsol = new SolarAQSTSystemWindow(shell);
					SolarTSystem resps = winsol.open(stsys);
					if (resps != null)
						mCurrentSystem.replaceSystem(selItem, resps);
					break;
				}

				// Rebuilding refreshes both the rows and aTableAssociation, because the
				// replacement object differs from the one in the old mapping.
				updateSystemsTable();	
			}
			writeDescription();
			checkLimitFactors();
			
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	/**
	 * Called when the instalationDate combo date changes.
	 */
	protected void installationComboDateChanged() {
		// DATE_KNOWN marks the system as not new and, when no install date is stored, uses
		// getInstallDateWithoutMaintenance as the initial date. updateDateVisibility runs before
		// the text is set, so the field is enabled first and the formatted date is not cleared.
		if (instalatationCombo.getText().equals( InstalationDateEn.DATE_KNOWN.toName() )) {
			
			Date cdate = mCurrentSystem.getInstallDate(false);
			mCurrentSystem.setNew(false);
			
			if (cdate == null) {
				cdate = mCurrentSystem.getInstallDateWithoutMaintenance();
				mCurrentSystem.setInstallDate(cdate);
			}
			
			updateDateVisibility();
			
			if (cdate != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				instalationDateEdit.setText( sdf.format( mCurrentSystem.getInstallDate(false) ));
			}
			
		} else if (instalatationCombo.getText().equals( InstalationDateEn.NEW.toName() )) {
			mCurrentSystem.setInstallDate(null);
			mCurrentSystem.setNew(true);
			
			updateDateVisibility();
		} else if (instalatationCombo.getText().equals( InstalationDateEn.NO_DATE.toName() )) {
			mCurrentSystem.setInstallDate(null);
			mCurrentSystem.setNew(false);
			
			updateDateVisibility();
		}
		
		writeDescription();
		updateSystemsTable();
	}
	
	/**
	 * The new state of checkNewEquipment changed.
	 */
	protected void checkNewEquipmentChecked() {
		// Only the flag and the table are refreshed here; the description pane is not rewritten.
		mCurrentSystem.setNew( checkNewEquipment.getSelection() );
		updateSystemsTable();
	}
}
