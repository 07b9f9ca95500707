/*
 * Shows a modal SWT dialog for editing a heating and cooling system: which of the two services it
 * provides, its efficiencies and power, the share or area of the unit it serves and, for heat pump
 * types, the inputs of a Qusable and Eren estimate. open stores the edited system and the two
 * permission flags, builds the widgets, shows the shell and then runs setUp. setUp reads the
 * unit's heating and cooling needs from the project calculator, copies the system into an
 * AirCondicioningTSystemModel and binds every widget to that model through one DataBindingContext.
 * Change listeners on model properties recompute the Qusable and Eren labels and their enabled
 * state. Aceitar writes the model back into the same system object and returns it, while any other
 * way of closing makes open return null.
 */
package net.dalranor.mgui.base;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.models.AirCondicioningTSystemModel;
import net.dalranor.mgui.base.models.DefaultRealm;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.calc.reh.SheetE;
import net.dalranor.mproj.project.calc.reh.SheetF;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicSystemData;
import net.dalranor.mproj.technicsystems.reh.den.HeatPumpTransferTypeEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

class AirConditioningTSystemWindow extends Dialog {
	/**
	 * Created in setUp with a DefaultRealm just before bindData runs, so it is null while
	 * createContents builds the widgets, and no binding can be made before setUp.
	 */
	private DataBindingContext ctx;
	/**
	 * Working copy of the edited system, filled by fromAirConditioningSystem in setUp; the system
	 * itself only receives the values in acceptBtnClicked through toAirConditioningSystem.
	 */
	private AirCondicioningTSystemModel m_model = null;
	private AirConditioningTSystem m_airSystem = null;
	/**
	 * Taken from open's arguments and copied into the model before binding, where they become the
	 * enabled state of the heating and cooling checkboxes.
	 */
	private boolean m_mayDoCooling = false;
	private boolean m_mayDoHeating = false;
	/**
	 * Starts true and is cleared in setUp, before bindData runs, for system types above 13;
	 * bindData and updateScopSeerVisibility read it to leave alone the controls of the Eren group,
	 * which is disposed in that case.
	 */
	private boolean m_isHeatPumpType = true;
	/**
	 * Needs read once in setUp and passed as the need base to TechnicSystemData.getQusable by the
	 * Eren listener; for non-EHSC units they are the calculator totals divided by m_ap.
	 */
	private double m_heatingNecc = 0;
	private double m_coolingNecc = 0;
	/**
	 * Unit area from setUp; since the division in setUp is on doubles, an m_ap of zero there
	 * yields infinite or NaN needs rather than an exception.
	 */
	private double m_ap = 0;
	
	/**
	 * Assigned only in acceptBtnClicked, so open returns null when the dialog is left with Sair or
	 * the window's close box.
	 */
	private AirConditioningTSystem result;

	private Shell shell;
	private Text influenceAreaEdit;
	private Text heatingPercEdit;
	private Text heatingPowerEdit;
	private Text heatingYieldEdit;
	private Text coolingYieldEdit;
	private Text coolingPowerEdit;
	private Text coolingPercEdit;
	private Button coolingCheck;
	private Button heatingCheck;
	private Label lblInfluenceArea;
	private Label lblInfluenceUnits;
	private Label influenceAreaFormulaBtn;
	private Label lblHeatingPercLabel;
	private Label heatingPercFormulaBtn;
	private Label lblCoolingPercLabel;
	private Label coolingPercFormulaBtn;
	private Label lblCooling;
	private Label lblCoolingYield;
	private Label lblCoolingPower;
	private Combo energyClassCombo;
	private Label lblHeating;
	private Label lblHeatingYield;
	private Label lblHeatingPower;
	private Label lblHeatingPowerUnit;
	private Combo energyClassHCombo;
	private Button areaPercentageCheck;
	private Button defaultYieldCheck;
	private Text heatingCorrYieldEdit;
	private Label lblCorrigido;
	private Text coolingCoorYieldEdit;
	private Button placesBtn;
	private Button acceptBtn;
	private Button exitBtn;
	private Composite composite;
	private Group erenUseGroup;
	private Button erenHeatUseCheck;
	private Button hhpKnownCheck;
	private Label lblHhp;
	private Label lblSpf;
	private Label lblPumpType;
	private Combo pumpTypeCombo;
	private Text hhpHeatTextEdit;
	private Text spfHeatTextEdit;
	private Label qusableHeatLbl;
	private Button spfKnownCheck;
	private Label lblNewLabel;
	private Label erenHeatLbl;
	private Label lblNewLabel_1;
	private Button qusableEqualNeccCheck;
	private Button spfEqualCopCheck;
	private Button isSCOPCheck;
	private Button isSEERCheck;
	private Label lblAquecimento;
	private Label lblArrefecimento;
	private Text hhpCoolTextEdit;
	private Text spfCoolTextEdit;
	private Button erenCoolUseCheck;
	private Label qusableCoolLbl;
	private Label erenCoolLbl;

	/**
	 * Create the dialog.
	 * @param aParent the parent shell
	 */
	AirConditioningTSystemWindow(Shell aParent) {
		super(aParent);
		// The title is kept by the Dialog and copied onto the shell in createContents through
		// getText.
		setText("Aquecimento/Arrefecimento Ambiente");
	}

	/**
	 * Open the dialog.
	 * 
	 * @throws EUserException
	 * @return the result
	 */
	AirConditioningTSystem open(AirConditioningTSystem editSystem, boolean mayCool, boolean mayHeat) throws EUserException {
		// The fields must be set before createContents and setUp, which read them; setUp runs
		// after shell.open and layout, so it works on a visible shell and may dispose the Eren
		// group and repack it.
		m_airSystem = editSystem;
		m_mayDoCooling = mayCool;
		m_mayDoHeating = mayHeat;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		// The usual SWT modal loop: open blocks here until the shell is disposed by
		// exitBtnClicked, acceptBtnClicked or the window trim, and then returns whatever result
		// holds.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			catch (NullPointerException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Create contents of the window.
	 */
	private void createContents() {
		// The shell is a 10-column grid filled left to right, so each unnamed new Label(shell,
		// SWT.NONE) below is an empty cell that pushes the next widget into its column; adding or
		// removing one shifts every later widget.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(735, 515);
		shell.setText(getText());
		// The fonts are taken from coreWorker rather than created here, and the dialog does not
		// dispose them.
		Font font = Globals.coreWorker.normalFont;
		Font fontItalic = Globals.coreWorker.italicFont;
		Font fontItalicBold = Globals.coreWorker.italicBoldFont;
		Font fontBold = Globals.coreWorker.boldFont;

		shell.setFont(font);
		shell.setLayout(new GridLayout(10, false));
		// No listener is added to these two checkboxes; their selection and enabled state come
		// from the model bindings in bindData.
		this.heatingCheck = new Button(shell, SWT.CHECK);
		this.heatingCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		this.heatingCheck.setText("O sistema efetua aquecimento");
		this.heatingCheck.setFont(font);

		this.coolingCheck = new Button(shell, SWT.CHECK);
		this.coolingCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		this.coolingCheck.setText("O sistema efetua arrefecimento");
		this.coolingCheck.setFont(font);
		
		lblNewLabel_1 = new Label(shell, SWT.NONE);
		lblNewLabel_1.setAlignment(SWT.RIGHT);
		// A Label sends no selection events, so the help icon reacts to mouse-down and opens the
		// help topic "air_cond_system_window" through coreWorker.
		lblNewLabel_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				Globals.coreWorker.helpWindowCalled("air_cond_system_window");
			}
		});
		lblNewLabel_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_1.setImage(SWTResourceManager.getImage(AirConditioningTSystemWindow.class, "/help.png"));

		this.areaPercentageCheck = new Button(shell, SWT.CHECK);
		this.areaPercentageCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		this.areaPercentageCheck.setText("Influência por % da área");
		this.areaPercentageCheck.setFont(font);

		this.lblInfluenceArea = new Label(shell, SWT.NONE);
		this.lblInfluenceArea.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		this.lblInfluenceArea.setText("Área de influência");
		this.lblInfluenceArea.setFont(font);

		this.influenceAreaEdit = new Text(shell, SWT.BORDER);
		this.influenceAreaEdit.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		this.influenceAreaEdit.setFont(font);

		this.lblInfluenceUnits = new Label(shell, SWT.NONE);
		this.lblInfluenceUnits.setText("m²");
		this.lblInfluenceUnits.setFont(font);

		this.influenceAreaFormulaBtn = new Label(shell, SWT.NONE);
		// The calculator icon opens a formula editor for the influence area; the heating and
		// cooling percentage icons below follow the same mouse-down pattern.
		this.influenceAreaFormulaBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				influenceAreaFormulaBtnClicked();
			}
		});
		this.influenceAreaFormulaBtn.setImage(SWTResourceManager.getImage(AirConditioningTSystemWindow.class, "/calculator_icon_16.png"));
		this.influenceAreaFormulaBtn.setFont(font);
		this.influenceAreaFormulaBtn.setAlignment(SWT.CENTER);
		
		new Label(shell, SWT.NONE);

		lblHeatingYield = new Label(shell, SWT.NONE);
		lblHeatingYield.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
		lblHeatingYield.setText("Rendimento do sistema");
		lblHeatingYield.setFont(font);
		lblHeatingPower = new Label(shell, SWT.NONE);
		lblHeatingPower.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblHeatingPower.setText("Potência");
		lblHeatingPower.setFont(font);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		lblCoolingYield = new Label(shell, SWT.NONE);
		lblCoolingYield.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblCoolingYield.setAlignment(SWT.CENTER);
		lblCoolingYield.setText("base");
		lblCoolingYield.setFont(font);
		new Label(shell, SWT.NONE);

		lblCorrigido = new Label(shell, SWT.NONE);
		lblCorrigido.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblCorrigido.setText("corrigido");
		lblCorrigido.setFont(font);
		lblCorrigido.setAlignment(SWT.CENTER);

		lblHeatingPowerUnit = new Label(shell, SWT.NONE);
		lblHeatingPowerUnit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblHeatingPowerUnit.setText("kW");
		lblHeatingPowerUnit.setFont(font);
		new Label(shell, SWT.NONE);

		lblCoolingPower = new Label(shell, SWT.NONE);
		lblCoolingPower.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblCoolingPower.setText("Zona de influência");
		lblCoolingPower.setFont(font);
		new Label(shell, SWT.NONE);

		this.lblHeating = new Label(shell, SWT.NONE);
		this.lblHeating.setText("Aquecimento");
		this.lblHeating.setFont(fontBold);

		// Typed heating efficiency; its text, editable and enabled states are bound in bindData,
		// and the corrected value beside it is computed by the model.
		this.heatingYieldEdit = new Text(shell, SWT.BORDER);
		this.heatingYieldEdit.setToolTipText("Deverá especificar o rendimento do sistema para aquecimento.\r\nNo caso de bombas de calor deverá especificar o SCOP. Se não tiver acesso ao SCOP poderá especificar o COP.");
		GridData gd_heatingYieldEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_heatingYieldEdit.widthHint = 50;
		this.heatingYieldEdit.setLayoutData(gd_heatingYieldEdit);
		this.heatingYieldEdit.setFont(font);
		
		this.isSCOPCheck = new Button(shell, SWT.CHECK);
		this.isSCOPCheck.setText("é SCOP");
		this.isSCOPCheck.setFont(font);

		// Created read-only and disabled because the model's heatingCorrectedEff fills it;
		// setEditable(false) keeps it read-only even when the makesHeating binding later enables
		// it.
		this.heatingCorrYieldEdit = new Text(shell, SWT.BORDER);
		GridData gd_heatingCorrYieldEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_heatingCorrYieldEdit.widthHint = 50;
		this.heatingCorrYieldEdit.setLayoutData(gd_heatingCorrYieldEdit);
		this.heatingCorrYieldEdit.setEditable(false);
		this.heatingCorrYieldEdit.setFont(font);
		this.heatingCorrYieldEdit.setEnabled(false);

		this.heatingPowerEdit = new Text(shell, SWT.BORDER);
		GridData gd_heatingPowerEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_heatingPowerEdit.widthHint = 50;
		this.heatingPowerEdit.setLayoutData(gd_heatingPowerEdit);
		this.heatingPowerEdit.setFont(font);

		this.energyClassHCombo = new Combo(shell, SWT.READ_ONLY);
		this.energyClassHCombo.setEnabled(false);

		this.lblHeatingPercLabel = new Label(shell, SWT.NONE);
		this.lblHeatingPercLabel.setText("% da área");
		this.lblHeatingPercLabel.setFont(font);

		this.heatingPercEdit = new Text(shell, SWT.BORDER);
		this.heatingPercEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.heatingPercEdit.setFont(font);

		this.heatingPercFormulaBtn = new Label(shell, SWT.NONE);
		this.heatingPercFormulaBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				heatingPercFormulaBtnClicked();
			}
		});
		this.heatingPercFormulaBtn.setImage(SWTResourceManager.getImage(AirConditioningTSystemWindow.class, "/calculator_icon_16.png"));
		this.heatingPercFormulaBtn.setFont(font);
		this.heatingPercFormulaBtn.setAlignment(SWT.CENTER);

		this.lblCooling = new Label(shell, SWT.NONE);
		this.lblCooling.setText("Arrefecimento");
		this.lblCooling.setFont(fontBold);

		this.coolingYieldEdit = new Text(shell, SWT.BORDER);
		this.coolingYieldEdit.setToolTipText("Deverá especificar o rendimento do sistema para arrefecimento. \r\nNo caso de bombas de calor deverá especificar o SEER. Se não tiver acesso ao SEER poderá especificar o EER.");
		GridData gd_coolingYieldEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_coolingYieldEdit.widthHint = 50;
		this.coolingYieldEdit.setLayoutData(gd_coolingYieldEdit);
		this.coolingYieldEdit.setFont(font);

		this.isSEERCheck = new Button(shell, SWT.CHECK);
		this.isSEERCheck.setText("é SEER");
		this.isSEERCheck.setFont(font);
		
		// Same role as the corrected heating field: read-only, filled from the model's
		// coolingCorrectedEff.
		this.coolingCoorYieldEdit = new Text(shell, SWT.BORDER);
		GridData gd_coolingCoorYieldEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_coolingCoorYieldEdit.widthHint = 50;
		this.coolingCoorYieldEdit.setLayoutData(gd_coolingCoorYieldEdit);
		this.coolingCoorYieldEdit.setEditable(false);
		this.coolingCoorYieldEdit.setFont(font);
		this.coolingCoorYieldEdit.setEnabled(false);

		this.coolingPowerEdit = new Text(shell, SWT.BORDER);
		GridData gd_coolingPowerEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_coolingPowerEdit.widthHint = 50;
		this.coolingPowerEdit.setLayoutData(gd_coolingPowerEdit);
		this.coolingPowerEdit.setFont(font);

		this.energyClassCombo = new Combo(shell, SWT.READ_ONLY);
		this.energyClassCombo.setEnabled(false);

		this.lblCoolingPercLabel = new Label(shell, SWT.NONE);
		this.lblCoolingPercLabel.setText("% da área");
		this.lblCoolingPercLabel.setFont(font);

		this.coolingPercEdit = new Text(shell, SWT.BORDER);
		this.coolingPercEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.coolingPercEdit.setFont(font);

		this.coolingPercFormulaBtn = new Label(shell, SWT.NONE);
		this.coolingPercFormulaBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				coolingPercFormulaBtnClicked();
			}
		});
		this.coolingPercFormulaBtn.setImage(SWTResourceManager.getImage(AirConditioningTSystemWindow.class, "/calculator_icon_16.png"));
		this.coolingPercFormulaBtn.setFont(font);
		this.coolingPercFormulaBtn.setAlignment(SWT.CENTER);
		
		new Label(shell, SWT.NONE);

		// Bound to the model's isDefaultYield; setUp disables it for new systems and for projects
		// of NEW process type, while the binding still shows the model value.
		this.defaultYieldCheck = new Button(shell, SWT.CHECK);
		this.defaultYieldCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 9, 1));
		this.defaultYieldCheck.setText("Rendimento por defeito");
		this.defaultYieldCheck.setFont(font);
		
		// Every widget inside this group is for heat pumps only; setUp disposes the whole group
		// for other system types, after which none of its children may be used.
		this.erenUseGroup = new Group(shell, SWT.NONE);
		this.erenUseGroup.setText("Eren da bomba de calor para aquecimento (apenas se SPF  ≥ 2.5)");
		this.erenUseGroup.setLayout(new GridLayout(5, false));
		this.erenUseGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
		this.erenUseGroup.setFont(fontBold);
		
		this.qusableEqualNeccCheck = new Button(erenUseGroup, SWT.CHECK);
		this.qusableEqualNeccCheck.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 4, 1));
		this.qusableEqualNeccCheck.setText("Qusable da bomba de calor igual às necessidades da zona de influência");
		this.qusableEqualNeccCheck.setFont(font);
		
		this.lblNewLabel = new Label(erenUseGroup, SWT.NONE);
		this.lblNewLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				Globals.coreWorker.helpWindowCalled("calculo_do_eren_de_bombas_de_calor");
			}
		});
		this.lblNewLabel.setAlignment(SWT.RIGHT);
		this.lblNewLabel.setImage(SWTResourceManager.getImage(AirConditioningTSystemWindow.class, "/help.png"));
		GridData gd_lblNewLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel.widthHint = 60;
		this.lblNewLabel.setLayoutData(gd_lblNewLabel);
		
		this.spfEqualCopCheck = new Button(erenUseGroup, SWT.CHECK);
		this.spfEqualCopCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		this.spfEqualCopCheck.setText("SPF igual ao rendimento da bomba de calor");
		this.spfEqualCopCheck.setFont(font);
		
		this.lblPumpType = new Label(erenUseGroup, SWT.NONE);
		this.lblPumpType.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.lblPumpType.setText("Tipo de bomba");
		this.lblPumpType.setFont(font);
		
		// Filled by setUp in enum order, so an item's index equals the position of its value in
		// HeatPumpTransferTypeEn.values(); changes reach the model through pumpTypeComboChanged
		// instead of a data binding.
		this.pumpTypeCombo = new Combo(erenUseGroup, SWT.READ_ONLY);
		this.pumpTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				pumpTypeComboChanged();
			}
		});
		this.pumpTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		this.pumpTypeCombo.setFont(font);
		new Label(erenUseGroup, SWT.NONE);
		new Label(erenUseGroup, SWT.NONE);
		new Label(erenUseGroup, SWT.NONE);
		
		this.lblAquecimento = new Label(erenUseGroup, SWT.NONE);
		this.lblAquecimento.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		this.lblAquecimento.setText("Aquecimento");
		this.lblAquecimento.setFont(font);
		
		this.lblArrefecimento = new Label(erenUseGroup, SWT.NONE);
		this.lblArrefecimento.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		this.lblArrefecimento.setText("Arrefecimento");
		this.lblArrefecimento.setFont(font);
		
		new Label(erenUseGroup, SWT.NONE);
		
		this.hhpKnownCheck = new Button(erenUseGroup, SWT.CHECK);
		this.hhpKnownCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		this.hhpKnownCheck.setText("Hhp conhecido");
		this.hhpKnownCheck.setFont(font);
		
		this.lblHhp = new Label(erenUseGroup, SWT.NONE);
		this.lblHhp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.lblHhp.setText("Hhp (horas)");
		this.lblHhp.setFont(font);
		
		this.hhpHeatTextEdit = new Text(erenUseGroup, SWT.BORDER);
		GridData gd_hhpHeatTextEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_hhpHeatTextEdit.widthHint = 70;
		this.hhpHeatTextEdit.setLayoutData(gd_hhpHeatTextEdit);
		this.hhpHeatTextEdit.setFont(font);
		
		this.hhpCoolTextEdit = new Text(erenUseGroup, SWT.BORDER);
		this.hhpCoolTextEdit.setFont(font);
		GridData gd_hhpCoolTextEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_hhpCoolTextEdit.widthHint = 70;
		this.hhpCoolTextEdit.setLayoutData(gd_hhpCoolTextEdit);
		
		new Label(erenUseGroup, SWT.NONE);
		
		this.spfKnownCheck = new Button(erenUseGroup, SWT.CHECK);
		this.spfKnownCheck.setText("SPF conhecido");
		this.spfKnownCheck.setFont(font);
		
		this.lblSpf = new Label(erenUseGroup, SWT.NONE);
		this.lblSpf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.lblSpf.setText("SPF segundo EN 14825");
		this.lblSpf.setFont(font);
		
		this.spfHeatTextEdit = new Text(erenUseGroup, SWT.BORDER);
		GridData gd_spfHeatTextEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_spfHeatTextEdit.widthHint = 70;
		this.spfHeatTextEdit.setLayoutData(gd_spfHeatTextEdit);
		this.spfHeatTextEdit.setFont(font);
		
		this.spfCoolTextEdit = new Text(erenUseGroup, SWT.BORDER);
		this.spfCoolTextEdit.setFont(font);
		GridData gd_spfCoolTextEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_spfCoolTextEdit.widthHint = 70;
		this.spfCoolTextEdit.setLayoutData(gd_spfCoolTextEdit);
		
		this.qusableHeatLbl = new Label(erenUseGroup, SWT.NONE);
		this.qusableHeatLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// Placeholder text; for heat pumps the Eren listener overwrites it at once when bindData
		// runs it with a null event.
		this.qusableHeatLbl.setText("Qusable (Aquecimento) = 10 000 kWh.ano (máx. nec. de aquecimento)");
		this.qusableHeatLbl.setFont(fontItalic);
		
		this.erenHeatLbl = new Label(erenUseGroup, SWT.NONE);
		this.erenHeatLbl.setForeground(SWTResourceManager.getColor(0, 0, 255));
		GridData gd_erenHeatLbl = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_erenHeatLbl.minimumWidth = 150;
		this.erenHeatLbl.setLayoutData(gd_erenHeatLbl);
		this.erenHeatLbl.setText("Eren (Aquecimento) = 10 000 kWh.ano");
		this.erenHeatLbl.setFont(fontItalicBold);
		
		this.qusableCoolLbl = new Label(erenUseGroup, SWT.NONE);
		this.qusableCoolLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		this.qusableCoolLbl.setText("Qusable (Arrefecimento) = ...");
		this.qusableCoolLbl.setFont(font);
		
		this.erenCoolLbl = new Label(erenUseGroup, SWT.NONE);
		GridData gd_erenCoolLbl = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_erenCoolLbl.minimumWidth = 150;
		this.erenCoolLbl.setLayoutData(gd_erenCoolLbl);
		this.erenCoolLbl.setText("Eren (Arrefecimento) = ...");
		this.erenCoolLbl.setForeground(SWTResourceManager.getColor(0, 0, 255));
		this.erenCoolLbl.setFont(fontItalicBold);
		
		// The texts of these two checkboxes are rewritten by the Eren listener, which appends "
		// (poderá ser prejudicial)" only when its conditions hold.
		this.erenHeatUseCheck = new Button(erenUseGroup, SWT.CHECK);
		this.erenHeatUseCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		this.erenHeatUseCheck.setText("Utilizar o Eren da bomba de calor para Aquecimento no cálculo  (poderá ser prejudicial)");
		this.erenHeatUseCheck.setFont(font);
		
		this.erenCoolUseCheck = new Button(erenUseGroup, SWT.CHECK);
		this.erenCoolUseCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		this.erenCoolUseCheck.setText("Utilizar o Eren da bomba de calor para Arrefecimento no cálculo  (poderá ser prejudicial)");
		this.erenCoolUseCheck.setFont(font);

		// Opens the space chooser; its enabled state follows the model's influenceByArea.
		this.placesBtn = new Button(shell, SWT.NONE);
		GridData gd_placesBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_placesBtn.widthHint = 170;
		this.placesBtn.setLayoutData(gd_placesBtn);
		this.placesBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				placesBtnClicked();
			}
		});
		this.placesBtn.setText("Locais influência");
		this.placesBtn.setFont(font);

		new Label(shell, SWT.NONE);
		this.composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 7, 1));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);

		this.exitBtn = new Button(composite, SWT.NONE);
		GridData gd_exitBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_exitBtn.widthHint = 80;
		this.exitBtn.setLayoutData(gd_exitBtn);
		this.exitBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exitBtnClicked();
			}
		});
		this.exitBtn.setText("Sair");
		this.exitBtn.setFont(font);

		// Aceitar is the only control that leads to result being set.
		this.acceptBtn = new Button(composite, SWT.NONE);
		GridData gd_acceptBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		this.acceptBtn.setLayoutData(gd_acceptBtn);
		this.acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acceptBtnClicked();
			}
		});
		this.acceptBtn.setText("Aceitar");
		this.acceptBtn.setFont(font);
		
		// GUIAux.packWindow is called again in setUp after the Eren group is disposed.
		GUIAux.packWindow(shell);
	}
	
	/**
	 * Needs createContents to have run, because it fills the pump combo and may dispose the Eren
	 * group, and it must come before bindData because it creates ctx and m_model.
	 */
	private void setUp() {
		Unit unit = m_airSystem.getGlobalSys().getUnit();
		ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
		// EHSC units take their needs from sheets E and F after createREHSheets; other units take
		// them from the RECS results after createRECSSheets, and the getters are only called after
		// the matching create call on the same calculator.
		if (unit.getUnitType() == UnitTypeEn.EHSC) {
			calculator.createREHSheets(unit);
			SheetE sheete = calculator.getSheetE();
			SheetF sheetf = calculator.getSheetF();
			m_heatingNecc = sheete.getNic(true);
			m_coolingNecc = sheetf.getNvc(true);
			m_ap = unit.getArea();
		}
		else {
			calculator.createRECSSheets(unit);
			m_ap = unit.getRecsData().getAp(true);
			BaseCalculations bcalc = calculator.getRecsResults();
			// The totals are divided by the area, e.g. a heating need of 12000 with an Ap of 100
			// gives m_heatingNecc = 120.
			m_heatingNecc = bcalc.getHeatingNecc() / m_ap;
			m_coolingNecc = bcalc.getCoolingNecc() / m_ap;
		}
		
		// The mayDo flags are written to the model before bindData, so the model-to-widget sync
		// that bindValue does on creation already enables or disables the two service checkboxes
		// correctly.
		Realm realm = new DefaultRealm();
		this.ctx = new DataBindingContext(realm);
		this.m_model = new AirCondicioningTSystemModel();
		this.m_model.fromAirConditioningSystem(m_airSystem);
		this.m_model.setMayDoHeating(m_mayDoHeating);
		this.m_model.setMayDoCooling(m_mayDoCooling);
		
		// sindex stays -1 unless an enum value equals the model's type; if the model holds the
		// third value, the loop ends with sindex = 2.
		int index = 0;
		int sindex = -1;
		for(HeatPumpTransferTypeEn val: HeatPumpTransferTypeEn.values()) {
			this.pumpTypeCombo.add(val.toName());
			if(this.m_model.getHeatPumpType() == val) {
				sindex = index;
			}
			
			index++;
		}
		//not registered
		if(sindex == -1) {
			// When no value matched, for example a null type, the model is moved to the first enum
			// value and the first item is selected, so combo and model agree.
			this.m_model.setHeatPumpType(HeatPumpTransferTypeEn.values()[0]);
			sindex = 0;
		}
		
		this.pumpTypeCombo.select(sindex);
		
		// A default yield is refused for new global systems and for projects whose process type is
		// NEW.
		if(m_airSystem.m_globalSystem.isNew() || unit.getProject().getProcessType() == ProcessTypeEn.NEW) {
			this.defaultYieldCheck.setEnabled(false);
		}
		
		// Any system type above 13 is handled as a non-heat pump: the group is disposed, the flag
		// is cleared before bindData reads it, and the shell is repacked to drop the space the
		// group took.
		if(m_airSystem.m_globalSystem.getSystemType() > 13) {
			this.erenUseGroup.dispose();
			//not a heat pump type
			this.m_isHeatPumpType = false;
			GUIAux.packWindow(this.shell);
		}
		
		// Last step, since bindData needs ctx, m_model, the filled combo and m_isHeatPumpType.
		bindData();
	}
	
	private void bindData() {
		// The unit comes from getCurrentUnit when bindData runs; the validator and listener
		// lambdas below keep this reference for getPrincipalArea and getQusable.
		Unit unit = Globals.coreWorker.getCurrentUnit();
		IObservableValue modelValue, widgetValue;
		// Heating check 
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "mayDoHeating").observe(this.m_model);
		// A bindValue without strategies copies the model value into the widget at once and then
		// keeps both sides in sync; here a false mayDoHeating disables the heating checkbox.
		widgetValue = WidgetProperties.enabled().observe(this.heatingCheck);
		ctx.bindValue(widgetValue, modelValue);
		// Cooling check 
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "mayDoCooling").observe(this.m_model);
		widgetValue = WidgetProperties.enabled().observe(this.coolingCheck);
		ctx.bindValue(widgetValue, modelValue);
		
		// Heating check 
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "makesHeating").observe(this.m_model);
		// The two checkbox selections are two-way bound to makesHeating and makesCooling; every
		// heating or cooling dependent control below follows these two properties.
		widgetValue = WidgetProperties.buttonSelection().observe(this.heatingCheck);
		ctx.bindValue(widgetValue, modelValue);
		// Cooling check 
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "makesCooling").observe(this.m_model);
		widgetValue = WidgetProperties.buttonSelection().observe(this.coolingCheck);
		ctx.bindValue(widgetValue, modelValue);
		
		// Heating section enabler 
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "makesHeating").observe(this.m_model);
		// One model observable is reused for several enabled bindings, so a single change of
		// makesHeating greys out the label, the three fields and the percentage label together.
		widgetValue = WidgetProperties.enabled().observe(this.lblHeating);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.heatingYieldEdit);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.heatingCorrYieldEdit);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.heatingPowerEdit);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.lblHeatingPercLabel);
		ctx.bindValue(widgetValue, modelValue);
		
		// Cooling section enabler 
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "makesCooling").observe(this.m_model);
		widgetValue = WidgetProperties.enabled().observe(this.lblCooling);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.coolingYieldEdit);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.coolingCoorYieldEdit);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.coolingPowerEdit);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.lblCoolingPercLabel);
		ctx.bindValue(widgetValue, modelValue);
		
		//SCOP and SEER visibility
		IChangeListener scopSeerListener = new IChangeListener() {
			@Override
			public void handleChange(ChangeEvent event) {
				updateScopSeerVisibility();				
			}
		};
		
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "makesHeating").observe(this.m_model);
		modelValue.addChangeListener(scopSeerListener);
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "makesCooling").observe(this.m_model);
		modelValue.addChangeListener(scopSeerListener);
		// Change listeners fire only on later changes, so the listener is run once with a null
		// event to set the initial enabled state of the SCOP and SEER checks.
		scopSeerListener.handleChange(null);
		
		// Heat efficiency editor
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "heatingEffEditable").observe(this.m_model);
		// heatingEffEditable decides whether the typed efficiency can be edited; the enabled state
		// of the same field comes from makesHeating above.
		widgetValue = WidgetProperties.editable().observe(this.heatingYieldEdit);
		ctx.bindValue(widgetValue, modelValue);
		
		// Cooling efficiency editor
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "coolingEffEditable").observe(this.m_model);
		widgetValue = WidgetProperties.editable().observe(this.coolingYieldEdit);
		ctx.bindValue(widgetValue, modelValue);
		
		//Heating efficiency value
		widgetValue = WidgetProperties.text(SWT.Modify).observe(this.heatingYieldEdit);
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "heatingEff").observe(this.m_model);
		IConverter strToDouble = createConvertStringToDouble(this.m_model.getHeatingEff());
		IConverter doubleToStr = createConvertDoubleToString();
		UpdateValueStrategy updateStrategy = UpdateValueStrategy.create(strToDouble);
		// The after-get validator runs before the converter, and an error or cancel status stops
		// the value from reaching the model. For "12": not negative, above 10, perc = 1200, and
		// the question shows '12.0' (1200.0%); NO cancels and the model keeps its old value, YES
		// accepts.
		updateStrategy.setAfterGetValidator(input -> {
			String text = (String)input;
			try {
				double number = Double.parseDouble(text);
				if(number < 0.0) {
					return ValidationStatus.error("O valor do rendimento não pode ser inferior a 0");
				}
				//ask for confirmation 
				if(number > 10.0) {
					double perc = DMath.roundf(number * 100, 0);
					int resp = GUIAux.showQuestionMessage(this.shell, "Rendimento","Tem a certeza que o rendimento é de '"+number+"' ("+perc+"%)?", SWT.YES | SWT.NO);
					if(resp == SWT.NO) {
						return ValidationStatus.cancel("Cancelado");
					}
				}
				
			}
			catch (NumberFormatException e) {
				return ValidationStatus.error("O valor do rendimento não é válido");
			}
			
			return ValidationStatus.ok();
		});
		// The model-to-widget direction formats with doubleToStr, so the field always shows the
		// model value rounded to two decimals.
		Binding binding = ctx.bindValue(widgetValue, modelValue, updateStrategy, UpdateValueStrategy.create(doubleToStr));
		// ControlDecorationSupport shows the binding's validation status as a decoration at the
		// top left of the field.
		ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP);
		
		//Cooling efficiency value
		widgetValue = WidgetProperties.text(SWT.Modify).observe(this.coolingYieldEdit);
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "coolingEff").observe(this.m_model);
		strToDouble = createConvertStringToDouble(this.m_model.getCoolingEff());
		// The cooling efficiency binding gets the same updateStrategy object built for heating, so
		// the same validator, with its confirmation above 10, checks the cooling text.
		binding = ctx.bindValue(widgetValue, modelValue, updateStrategy, UpdateValueStrategy.create(doubleToStr));
		ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP);
		
		//Heating corrected efficiency value
		widgetValue = WidgetProperties.text(SWT.Modify).observe(this.heatingCorrYieldEdit);
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "heatingCorrectedEff").observe(this.m_model);
		// With no target-to-model strategy and a read-only field, the value only flows from the
		// model into the text through doubleToStr.
		ctx.bindValue(widgetValue, modelValue, null, UpdateValueStrategy.create(doubleToStr));
		
		// Corrected cooling efficiency value 
		widgetValue = WidgetProperties.text(SWT.Modify).observe(this.coolingCoorYieldEdit);
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "coolingCorrectedEff").observe(this.m_model);
		ctx.bindValue(widgetValue, modelValue, null, UpdateValueStrategy.create(doubleToStr));
		
		// Default efficiency checkbox 
		widgetValue = WidgetProperties.buttonSelection().observe(this.defaultYieldCheck);
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "isDefaultYield").observe(this.m_model);
		ctx.bindValue(widgetValue, modelValue);
		
		//Heating Power Value
		widgetValue = WidgetProperties.text(SWT.Modify).observe(this.heatingPowerEdit);
		// Heating power refuses only negative or unparsable text; any value of zero or more is
		// accepted, e.g. "0" passes and "-1" is flagged.
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "heatingPower").observe(this.m_model);
		strToDouble = createConvertStringToDouble(this.m_model.getHeatingPower());
		updateStrategy = UpdateValueStrategy.create(strToDouble);
		updateStrategy.setAfterGetValidator(input -> {
			String text = (String)input;
			try {
				double number = Double.parseDouble(text);
				if(number < 0.0) {
					return ValidationStatus.error("O valor da potência não pode ser inferior a 0");
				}
			}
			catch (NumberFormatException e) {
				return ValidationStatus.error("O valor da potência não é válido");
			}
			
			return ValidationStatus.ok();
		});
		binding = ctx.bindValue(widgetValue, modelValue, updateStrategy, UpdateValueStrategy.create(doubleToStr));
		ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP);
		
		//Cooling Power Value
		widgetValue = WidgetProperties.text(SWT.Modify).observe(this.coolingPowerEdit);
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "coolingPower").observe(this.m_model);
		strToDouble = createConvertStringToDouble(this.m_model.getCoolingPower());	
		// The cooling power binding gets the heating power strategy, so the same non-negative
		// check is applied to it.
		binding = ctx.bindValue(widgetValue, modelValue, updateStrategy, UpdateValueStrategy.create(doubleToStr));
		ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP);
		
		// Heating area percentage editor
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "heatingAreaPercentEditable").observe(this.m_model);
		// The percentage field and its formula icon are enabled together by
		// heatingAreaPercentEditable.
		widgetValue = WidgetProperties.enabled().observe(this.heatingPercEdit);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.heatingPercFormulaBtn);
		ctx.bindValue(widgetValue, modelValue);
		
		// Cooling area percentage editor
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "coolingAreaPercentEditable").observe(this.m_model);
		widgetValue = WidgetProperties.enabled().observe(this.coolingPercEdit);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.coolingPercFormulaBtn);
		ctx.bindValue(widgetValue, modelValue);
		
		//Area percentage checkbox
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "influenceByPercentage").observe(this.m_model);
		// The selection of the percentage checkbox is two-way bound to influenceByPercentage.
		widgetValue = WidgetProperties.buttonSelection().observe(this.areaPercentageCheck);
		ctx.bindValue(widgetValue, modelValue);
		
		// Influence areas
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "influenceByArea").observe(this.m_model);
		// influenceByArea enables the area label, field, unit label, formula icon and the space
		// chooser button as one group.
		widgetValue = WidgetProperties.enabled().observe(this.lblInfluenceArea);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.influenceAreaEdit);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.lblInfluenceUnits);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.influenceAreaFormulaBtn);
		ctx.bindValue(widgetValue, modelValue);
		widgetValue = WidgetProperties.enabled().observe(this.placesBtn);
		ctx.bindValue(widgetValue, modelValue);
		
		//heating percentage editor
		widgetValue = WidgetProperties.text(SWT.Modify).observe(this.heatingPercEdit);
		// The percentage must lie in 0 to 100, both ends included: "100" passes and "100.5" is
		// flagged.
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "heatingPercentage").observe(this.m_model);
		strToDouble = createConvertStringToDouble(this.m_model.getHeatingPercentage());
		updateStrategy = UpdateValueStrategy.create(strToDouble);
		updateStrategy.setAfterGetValidator(input -> {
			String text = (String)input;
			try {
				double number = Double.parseDouble(text);
				if(number < 0.0 || number > 100.0) {
					return ValidationStatus.error("O valor da percentagem deve estar entre 0 e 100");
				}
			}
			catch (NumberFormatException e) {
				return ValidationStatus.error("O valor da percentagem não é válido");
			}
			
			return ValidationStatus.ok();
		});
		binding = ctx.bindValue(widgetValue, modelValue, updateStrategy, UpdateValueStrategy.create(doubleToStr));
		ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP);
		
		//cooling percentage editor
		widgetValue = WidgetProperties.text(SWT.Modify).observe(this.coolingPercEdit);
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "coolingPercentage").observe(this.m_model);
		strToDouble = createConvertStringToDouble(this.m_model.getCoolingPercentage());
		// The cooling percentage binding gets the heating percentage strategy, so the same 0 to
		// 100 range check applies.
		binding = ctx.bindValue(widgetValue, modelValue, updateStrategy, UpdateValueStrategy.create(doubleToStr));
		ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP);
		
		//influence areas editor
		widgetValue = WidgetProperties.text(SWT.Modify).observe(this.influenceAreaEdit);
		modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "influenceArea").observe(this.m_model);
		strToDouble = createConvertStringToDouble(this.m_model.getInfluenceArea());
		updateStrategy = UpdateValueStrategy.create(strToDouble);
		// Besides the non-negative check, an area above the unit's principal area is replaced in
		// the model by that area; with a principal area of 80, typing 95 stores 80 and shows a
		// warning, while typing 80 passes.
		updateStrategy.setAfterGetValidator(input -> {
			String text = (String)input;
			try {
				double number = Double.parseDouble(text);
				if(number < 0.0) {
					return ValidationStatus.error("O valor da área não é válido");
				}
				
				// An area larger than the unit's principal area is replaced in the model by the
				// principal area, and a warning is shown. The typed value is then not written
				// to the model.
				if(unit.getPrincipalArea() < number) {
					//correct
					this.m_model.setInfluenceArea(unit.getPrincipalArea());
					GUIAux.showWarningMessage(this.shell, "Área","A área de influência é superior à dos espaços principais da fracção.\nO valor foi corrigido.");
					return ValidationStatus.cancel("Cancelado");
				}
			}
			catch (NumberFormatException e) {
				return ValidationStatus.error("O valor da área não é válido");
			}
			
			return ValidationStatus.ok();
		});
		binding = ctx.bindValue(widgetValue, modelValue, updateStrategy, UpdateValueStrategy.create(doubleToStr));
		ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP);
		
		//Eren fields and checks if the system has the heat pump capabilities
		if(m_isHeatPumpType) {
			// SCOP
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "scop").observe(this.m_model);
			widgetValue = WidgetProperties.buttonSelection().observe(this.isSCOPCheck);
			ctx.bindValue(widgetValue, modelValue);
			
			// SEER
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "seer").observe(this.m_model);
			widgetValue = WidgetProperties.buttonSelection().observe(this.isSEERCheck);
			ctx.bindValue(widgetValue, modelValue);
			
			// Eren group controls
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "erenPanelActivated").observe(this.m_model);
			// erenPanelActivated enables the two top checks of the group: Qusable equal to the
			// needs and SPF equal to the efficiency.
			widgetValue = WidgetProperties.enabled().observe(this.qusableEqualNeccCheck);
			ctx.bindValue(widgetValue, modelValue);
			widgetValue = WidgetProperties.enabled().observe(this.spfEqualCopCheck);
			ctx.bindValue(widgetValue, modelValue);
			
			//Qusable equal to necc. check
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "qusableEqualNecc").observe(this.m_model);
			widgetValue = WidgetProperties.buttonSelection().observe(this.qusableEqualNeccCheck);
			ctx.bindValue(widgetValue, modelValue);
			
			//Spf equal to cop check 
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "spfEqualSCOP").observe(this.m_model);
			widgetValue = WidgetProperties.buttonSelection().observe(this.spfEqualCopCheck);
			ctx.bindValue(widgetValue, modelValue);
			
			// Heat Pump Transfer Type controls
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "heatPumpTypeActivated").observe(this.m_model);
			// heatPumpTypeActivated enables both the label and the pump combo.
			widgetValue = WidgetProperties.enabled().observe(this.lblPumpType);
			ctx.bindValue(widgetValue, modelValue);
			widgetValue = WidgetProperties.enabled().observe(this.pumpTypeCombo);
			ctx.bindValue(widgetValue, modelValue);
			
			//Hhp Controls
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "hhpCheckActivated").observe(this.m_model);
			widgetValue = WidgetProperties.enabled().observe(this.hhpKnownCheck);
			ctx.bindValue(widgetValue, modelValue);
			
			// hhpKnown both selects the checkbox and, through a second observable, enables the Hhp
			// label and both hour fields.
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "hhpKnown").observe(this.m_model);
			widgetValue = WidgetProperties.buttonSelection().observe(this.hhpKnownCheck);
			ctx.bindValue(widgetValue, modelValue);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "hhpKnown").observe(this.m_model);
			widgetValue = WidgetProperties.enabled().observe(this.lblHhp);
			ctx.bindValue(widgetValue, modelValue);
			widgetValue = WidgetProperties.enabled().observe(this.hhpHeatTextEdit);
			ctx.bindValue(widgetValue, modelValue);
			widgetValue = WidgetProperties.enabled().observe(this.hhpCoolTextEdit);
			ctx.bindValue(widgetValue, modelValue);
			
			//Spf controls
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "spfCheckActivated").observe(this.m_model);
			widgetValue = WidgetProperties.enabled().observe(this.spfKnownCheck);
			ctx.bindValue(widgetValue, modelValue);
			
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "spfKnown").observe(this.m_model);
			widgetValue = WidgetProperties.buttonSelection().observe(this.spfKnownCheck);
			ctx.bindValue(widgetValue, modelValue);
			
			// The SPF label and both SPF fields follow spfEditorActivated, a property separate
			// from spfKnown, which only drives the checkbox.
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "spfEditorActivated").observe(this.m_model);
			widgetValue = WidgetProperties.enabled().observe(this.lblSpf);
			ctx.bindValue(widgetValue, modelValue);
			widgetValue = WidgetProperties.enabled().observe(this.spfHeatTextEdit);
			ctx.bindValue(widgetValue, modelValue);
			widgetValue = WidgetProperties.enabled().observe(this.spfCoolTextEdit);
			ctx.bindValue(widgetValue, modelValue);
			
			//heat Hhp conversion
			widgetValue = WidgetProperties.text(SWT.Modify).observe(this.hhpHeatTextEdit);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "hhpHeat").observe(this.m_model);
			strToDouble = createConvertStringToDouble(this.m_model.getHhpHeat());
			updateStrategy = UpdateValueStrategy.create(strToDouble);
			// Operating hours must be zero or more; an unparsable text gets the same message as a
			// negative one.
			updateStrategy.setAfterGetValidator(input -> {
				String text = (String)input;
				try {
					double number = Double.parseDouble(text);
					if(number < 0.0) {
						return ValidationStatus.error("O valor do número de horas de funcionamento do equipamento não é válido");
					}
				}
				catch (NumberFormatException e) {
					return ValidationStatus.error("O valor do número de horas de funcionamento do equipamento não é válido");
				}
				
				return ValidationStatus.ok();
			});
			binding = ctx.bindValue(widgetValue, modelValue, updateStrategy, UpdateValueStrategy.create(doubleToStr));
			ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP);
			
			// heat Spf conversion
			widgetValue = WidgetProperties.text(SWT.Modify).observe(this.spfHeatTextEdit);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "spfHeat").observe(this.m_model);
			strToDouble = createConvertStringToDouble(this.m_model.getSpfHeat());
			updateStrategy = UpdateValueStrategy.create(strToDouble);
			// SPF below 2.5 is rejected, the same limit as in the group's title: "2.4" is flagged,
			// "2.5" passes.
			updateStrategy.setAfterGetValidator(input -> {
				String text = (String)input;
				try {
					double number = Double.parseDouble(text);
					if(number < 2.5) {
						return ValidationStatus.error("O valor do Spf não pode ser inferior a 2.5");
					}
				}
				catch (NumberFormatException e) {
					return ValidationStatus.error("O valor do Spf não é válido");
				}
				
				return ValidationStatus.ok();
			});
			binding = ctx.bindValue(widgetValue, modelValue, updateStrategy, UpdateValueStrategy.create(doubleToStr));
			ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP);
			
			//cool Hhp conversion
			widgetValue = WidgetProperties.text(SWT.Modify).observe(this.hhpCoolTextEdit);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "hhpCool").observe(this.m_model);
			strToDouble = createConvertStringToDouble(this.m_model.getHhpCool());
			updateStrategy = UpdateValueStrategy.create(strToDouble);
			updateStrategy.setAfterGetValidator(input -> {
				String text = (String)input;
				try {
					double number = Double.parseDouble(text);
					if(number < 0.0) {
						return ValidationStatus.error("O valor do número de horas de funcionamento do equipamento não é válido");
					}
				}
				catch (NumberFormatException e) {
					return ValidationStatus.error("O valor do número de horas de funcionamento do equipamento não é válido");
				}
				
				return ValidationStatus.ok();
			});
			binding = ctx.bindValue(widgetValue, modelValue, updateStrategy, UpdateValueStrategy.create(doubleToStr));
			ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP);
			
			// cool Spf conversion
			widgetValue = WidgetProperties.text(SWT.Modify).observe(this.spfCoolTextEdit);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "spfCool").observe(this.m_model);
			strToDouble = createConvertStringToDouble(this.m_model.getSpfCool());
			updateStrategy = UpdateValueStrategy.create(strToDouble);
			updateStrategy.setAfterGetValidator(input -> {
				String text = (String)input;
				try {
					double number = Double.parseDouble(text);
					if(number < 2.5) {
						return ValidationStatus.error("O valor do Spf não pode ser inferior a 2.5");
					}
				}
				catch (NumberFormatException e) {
					return ValidationStatus.error("O valor do Spf não é válido");
				}
				
				return ValidationStatus.ok();
			});
			binding = ctx.bindValue(widgetValue, modelValue, updateStrategy, UpdateValueStrategy.create(doubleToStr));
			ControlDecorationSupport.create(binding, SWT.LEFT | SWT.TOP);
			
			//Listener for the necessary calculations
			IChangeListener listenerQusableEren = new IChangeListener() {
				@Override
				public void handleChange(ChangeEvent event) {
					//---------------HEATING---------------
					String str, erenStr;
					boolean may_be_prejudicial = false;
					// The percentage becomes a fraction, e.g. 50 gives 0.5, and is passed with the
					// heating need, the equal-to-needs flag, Hhp, heating power and the number of
					// equal parts to getQusable.
					double heatingParcel = m_model.getHeatingPercentage() / 100.0;
					boolean maxNecc = m_model.getQusableEqualNecc();
					// The number of equal parts is read from the global system on every change,
					// not cached.
					int nparts = m_airSystem.m_globalSystem.getNumberEqualParts();
					//QusableResult
					TechnicSystemData.QusableResult res = TechnicSystemData.getQusable(unit, m_heatingNecc,
							heatingParcel, maxNecc, m_model.getHhpHeat(), m_model.getHeatingPower(), nparts);
					//get EREN
					double eren = TechnicSystemData.getHeatPumpEren(res.m_qusable, m_model.getSpfHeat());
					str = "Qusable (Aquecimento) = ";
					// With an SPF below 2.5 both labels show "..."; otherwise Qusable and Eren are
					// rounded to one decimal and followed by " kWh.ano", and Qusable also gets the
					// note when getQusable reports that the need limit was reached.
					if(m_model.getSpfHeat() < 2.5) {
						str +="...";
					}
					else {
						str += DMath.roundf(res.m_qusable, 1);
						str += " kWh.ano";
						if(res.m_isMax) {
							str += " (máx. nec. aquecimento)";
						}
					}
					
					qusableHeatLbl.setText(str);
					erenStr = "Eren (Aquecimento) = ";
					if(m_model.getSpfHeat() < 2.5) {
						erenStr +="...";
					}
					else {
						erenStr += DMath.roundf(eren, 1);
						erenStr += " kWh.ano";
					}
					
					erenHeatLbl.setText(erenStr);
					
					// The warning suffix is set when Qusable is not at the need limit or when SPF
					// is below the corrected heating efficiency; for example SPF 3.0 with a
					// corrected efficiency of 3.5 marks it as possibly harmful.
					if(!res.m_isMax || m_model.getSpfHeat() < m_model.getHeatingCorrectedEff()) {
						may_be_prejudicial = true;
					}
					
					String checkStr = "Utilizar o Eren da bomba de calor para Aquecimento no cálculo";
					if(may_be_prejudicial) {
						checkStr += " (poderá ser prejudicial)";
					}
					
					erenHeatUseCheck.setText(checkStr);
					
					//---------------COOLING---------------
					may_be_prejudicial = false;
					double coolingParcel = m_model.getCoolingPercentage() / 100.0;
					maxNecc = m_model.getQusableEqualNecc();
					nparts = m_airSystem.m_globalSystem.getNumberEqualParts();
					res = TechnicSystemData.getQusable(unit, m_coolingNecc,
							coolingParcel, maxNecc, m_model.getHhpCool(), m_model.getCoolingPower(), nparts);
					//get EREN
					eren = TechnicSystemData.getHeatPumpEren(res.m_qusable, m_model.getSpfCool());
					str = "Qusable (Arrefecimento) = ";
					if(m_model.getSpfCool() < 2.5) {
						str +="...";
					}
					else {
						str += DMath.roundf(res.m_qusable, 1);
						str += " kWh.ano";
						if(res.m_isMax) {
							str += " (máx. nec. arrefecimento)";
						}
					}
					
					qusableCoolLbl.setText(str);
					erenStr = "Eren (Arrefecimento) = ";
					if(m_model.getSpfCool() < 2.5) {
						erenStr +="...";
					}
					else {
						erenStr += DMath.roundf(eren, 1);
						erenStr += " kWh.ano";
					}
					
					erenCoolLbl.setText(erenStr);
					
					if(!res.m_isMax || m_model.getSpfCool() < m_model.getCoolingCorrectedEff()) {
						may_be_prejudicial = true;
					}
					
					checkStr = "Utilizar o Eren da bomba de calor para Arrefecimento no cálculo";
					if(may_be_prejudicial) {
						checkStr += " (poderá ser prejudicial)";
					}
					
					erenCoolUseCheck.setText(checkStr);
				}
			};
			
			//listen for changes
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "erenPanelActivated").observe(this.m_model);
			// Each listed property re-runs the whole listener, so a change to any one of them
			// refreshes both the heating and the cooling labels.
			modelValue.addChangeListener(listenerQusableEren);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "makesHeating").observe(this.m_model);
			modelValue.addChangeListener(listenerQusableEren);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "makesCooling").observe(this.m_model);
			modelValue.addChangeListener(listenerQusableEren);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "heatingPercentage").observe(this.m_model);
			modelValue.addChangeListener(listenerQusableEren);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "coolingPercentage").observe(this.m_model);
			modelValue.addChangeListener(listenerQusableEren);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "hhpHeat").observe(this.m_model);
			modelValue.addChangeListener(listenerQusableEren);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "hhpCool").observe(this.m_model);
			modelValue.addChangeListener(listenerQusableEren);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "heatingPower").observe(this.m_model);
			modelValue.addChangeListener(listenerQusableEren);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "coolingPower").observe(this.m_model);
			modelValue.addChangeListener(listenerQusableEren);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "qusableEqualNecc").observe(this.m_model);
			modelValue.addChangeListener(listenerQusableEren);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "spfEqualSCOP").observe(this.m_model);
			modelValue.addChangeListener(listenerQusableEren);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "spfHeat").observe(this.m_model);
			modelValue.addChangeListener(listenerQusableEren);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "spfCool").observe(this.m_model);
			modelValue.addChangeListener(listenerQusableEren);
			//set up initial EREN values
			listenerQusableEren.handleChange(null);
			
			//Use Eren observablers
			IChangeListener useErenListener = new IChangeListener() {
				@Override
				public void handleChange(ChangeEvent event) {
					// Each half is enabled only when the Eren panel is active, the service is made
					// and its SPF is at least 2.5; the negated comparison also disables the half
					// when SPF is NaN.
					if(!m_model.getErenPanelActivated() || !m_model.getMakesHeating() || !(m_model.getSpfHeat() >= 2.5)) {
						erenHeatUseCheck.setEnabled(false);
						qusableHeatLbl.setEnabled(false);
						erenHeatLbl.setEnabled(false);
					}
					else {
						erenHeatUseCheck.setEnabled(true);
						qusableHeatLbl.setEnabled(true);
						erenHeatLbl.setEnabled(true);
					}
					
					//Cooling Spf
					if(!m_model.getErenPanelActivated() || !m_model.getMakesCooling() || !(m_model.getSpfCool() >= 2.5)) {
						erenCoolUseCheck.setEnabled(false);
						qusableCoolLbl.setEnabled(false);
						erenCoolLbl.setEnabled(false);
					}
					else {
						erenCoolUseCheck.setEnabled(true);
						qusableCoolLbl.setEnabled(true);
						erenCoolLbl.setEnabled(true);
					}
				}
			};
			
			//listen for changes
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "erenPanelActivated").observe(this.m_model);
			modelValue.addChangeListener(useErenListener);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "makesHeating").observe(this.m_model);
			modelValue.addChangeListener(useErenListener);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "makesCooling").observe(this.m_model);
			modelValue.addChangeListener(useErenListener);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "heatingEff").observe(this.m_model);
			modelValue.addChangeListener(useErenListener);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "coolingEff").observe(this.m_model);
			modelValue.addChangeListener(useErenListener);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "spfHeat").observe(this.m_model);
			modelValue.addChangeListener(useErenListener);
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "spfCool").observe(this.m_model);
			modelValue.addChangeListener(useErenListener);
			//set up initial EREN use state
			useErenListener.handleChange(null);
			
			//heat Eren Use
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "useHeatEren").observe(this.m_model);
			// The two use-Eren checkboxes are two-way bound to useHeatEren and useCoolEren; the
			// listener above only changes their enabled state and text.
			widgetValue = WidgetProperties.buttonSelection().observe(this.erenHeatUseCheck);
			ctx.bindValue(widgetValue, modelValue);
			
			//cool Eren Use
			modelValue = BeanProperties.value(AirCondicioningTSystemModel.class, "useCoolEren").observe(this.m_model);
			widgetValue = WidgetProperties.buttonSelection().observe(this.erenCoolUseCheck);
			ctx.bindValue(widgetValue, modelValue);
		}
	}
	
	/**
	 * SCOP or COP is to be presented?
	 */
	protected void updateScopSeerVisibility() {
		if(this.m_isHeatPumpType) {
			if(this.m_model.getMakesHeating()) {
				this.isSCOPCheck.setEnabled(true);
			}
			else {
				this.isSCOPCheck.setEnabled(false);
			}
			if(this.m_model.getMakesCooling()) {
				this.isSEERCheck.setEnabled(true);
			}
			else {
				this.isSEERCheck.setEnabled(false);
			}
		}
		else {
			this.isSCOPCheck.setEnabled(false);
			this.isSEERCheck.setEnabled(false);
		}
	}
	
	/**
	 * @param defaultValue value used when the text can't be parsed
	 * @return a converter from text to number
	 */
	IConverter createConvertStringToDouble(double defaultValue) {
		return IConverter.create(String.class, Double.class, input -> convertStringToDouble((String)input, defaultValue));
	}

	/**
	 * @param str the text to parse
	 * @param defValue value returned when the text can't be parsed
	 * @return the parsed number
	 */
	private double convertStringToDouble(String str, double defValue) {
		double ret = 0.0;
		try {
			ret = Double.parseDouble(str);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			ret = defValue;
		}
		
		return ret;
	}
	
	/**
	 * @return a converter from number to text rounded to 2 decimals
	 */
	IConverter createConvertDoubleToString() {
		// Turns a model number into field text by rounding to two decimals before Double.toString,
		// so 2.456 shows as 2.46 and 3 shows as 3.0.
		return IConverter.create(Double.class, String.class, input -> convertDoubleToString(input));
	}

	/**
	 * @param value the number to show, may be null
	 * @return the text, empty for null
	 */
	private String convertDoubleToString(Object value) {
		// A null model value gives an empty field instead of an exception.
		if(value == null) {
			return "";
		}
		return Double.toString(DMath.roundf(((Double)value).doubleValue(), 2));
	}
	
	private void exitBtnClicked() {
		// Closes without writing the model back, so the edited system keeps its old values and
		// open returns null.
		this.shell.close();
	}
	
	private void placesBtnClicked() {
		// getFractionSpaces starts from the model's current spaces; a null return leaves the model
		// untouched.
		ChooseItemWindow ci = new ChooseItemWindow(this.shell);
		List<String>ret = ci.getFractionSpaces(m_model.m_influenceSpaces);
		if(ret != null) {
			// The list is assigned to the model field directly, then influenceBySpaces is set and
			// influenceSpacesChanged is called on the model.
			m_model.m_influenceSpaces = ret;
			m_model.setInfluenceBySpaces(true);
			m_model.influenceSpacesChanged();
		}
	}
	
	private void acceptBtnClicked() {
		// The model is written into m_airSystem before result is set and the shell closed, so when
		// the loop in open ends it returns the updated object that was passed in.
		this.m_model.toAirConditioningSystem();
		this.result = this.m_airSystem;
		this.shell.close();
	}

	private void heatingPercFormulaBtnClicked() {
		FormulaWindow fw = new FormulaWindow(this.shell);
		// FormulaWindow.open starts from the stored formula; a null result returns at once and
		// nothing changes.
		String heatForm = fw.open(this.m_model.getHeatingPercentageFormula());
		if(heatForm == null) {
			return;
		}
		
		try {
			// An empty formula counts as "0", so clearing the formula sets the percentage to 0.
			if(heatForm.isEmpty()) {
				heatForm = "0";
			}
			Calculable calc = new ExpressionBuilder(heatForm).build();
			// The result is rounded to one decimal, e.g. "100/3" gives 33.3, which is stored with
			// its formula.
			double res = DMath.roundf(calc.calculate(), 1);
			// Above 100 the value is capped with a warning and the formula is cleared, e.g. "60*2"
			// gives 120, stores 100 and keeps no formula.
			if(res > 100.0) {
				String mess = "A valor não pode ser superior a 100%.";
				GUIAux.showWarningMessage(this.shell, "Erro", mess);
				res = 100.0;
				heatForm = "";
			}
			
			this.m_model.setHeatingPercentage(res);
			this.m_model.setHeatingPercentageFormula(heatForm);
		}
		catch (Exception ex) {
			//Do nothing
		}
	}
	
	private void coolingPercFormulaBtnClicked() {
		FormulaWindow fw = new FormulaWindow(this.shell);
		String coolForm = fw.open(this.m_model.getCoolingPercentageFormula());
		if(coolForm == null) {
			return;
		}
		
		// Any exception thrown while building or evaluating the expression, such as bad syntax, is
		// swallowed, leaving percentage and formula as they were and showing no message.
		try {
			// Same steps as for heating: empty means "0", one-decimal rounding, a cap at 100 that
			// clears the formula, and errors ignored.
			if(coolForm.isEmpty()) {
				coolForm = "0";
			}
			Calculable calc = new ExpressionBuilder(coolForm).build();
			double res = DMath.roundf(calc.calculate(), 1);
			if(res > 100.0) {
				String mess = "A valor não pode ser superior a 100%.";
				GUIAux.showWarningMessage(this.shell, "Erro", mess);
				res = 100.0;
				coolForm = "";
			}
			
			this.m_model.setCoolingPercentage(res);
			this.m_model.setCoolingPercentageFormula(coolForm);
		}
		catch (Exception ex) {
			//Do nothing
		}
	}
	
	private void influenceAreaFormulaBtnClicked() {
		// The area limit is the principal area of the current unit, the same limit the area
		// field's validator applies.
		Unit unit = Globals.coreWorker.getCurrentUnit();
		FormulaWindow fw = new FormulaWindow(this.shell);
		String areaForm = fw.open(this.m_model.getInfluenceAreaFormula());
		if(areaForm == null) {
			return;
		}
		
		try {
			if(areaForm.isEmpty()) {
				areaForm = "0";
			}
			Calculable calc = new ExpressionBuilder(areaForm).build();
			double res = DMath.roundf(calc.calculate(), 1);
			// With a principal area of 80, "50+40" gives 90, so 80 is stored with a warning and
			// the formula is cleared; "30*2" stores 60 with its formula.
			if(res > unit.getPrincipalArea()) {
				String mess = "A área é superior à área dos espaços principais da fracção.\nO valor foi corrigido para esta.";
				GUIAux.showWarningMessage(this.shell, "Erro", mess);
				res = unit.getPrincipalArea();
				areaForm = "";
			}
			
			this.m_model.setInfluenceArea(res);
			this.m_model.setInfluenceAreaFormula(areaForm);
		}
		catch (Exception ex) {
			//Do nothing
		}
	}
	
	protected void pumpTypeComboChanged() {
		// The combo text is mapped back to an enum value by its display name; a null from fromName
		// leaves the model's pump type unchanged.
		HeatPumpTransferTypeEn ntype = HeatPumpTransferTypeEn.fromName(this.pumpTypeCombo.getText());
		if(ntype!=null) {
			m_model.setHeatPumpType(ntype);
		}
	}
}
