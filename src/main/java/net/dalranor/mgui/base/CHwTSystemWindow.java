/*
 * Runs a modal SWT dialog for editing one conventional hot-water production system. open takes the
 * caller's CHotWaterTSystem, builds the widgets in createContents, then setUp clones the system
 * into currSystem and loads the controls from it, and an event loop runs until the shell is
 * disposed. Focus-lost and selection handlers write into currSystem as the user works and refresh
 * the corrected-efficiency field and, for heat-pump types, the Qusable/Eren labels. Continue
 * re-reads every text field, validates, and only then stores currSystem in result, so open returns
 * null when the dialog is left any other way. Efficiency is shown as a fraction (0.95) while the
 * model holds a percentage (95).
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicSystemData;
import net.dalranor.mproj.technicsystems.reh.den.HeatPumpHWSQusProfileEn;
import net.dalranor.mproj.technicsystems.reh.den.SimpleHWSUsageProfileEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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

class CHwTSystemWindow extends Dialog {
	
	/**
	 * Object passed to open; edits go to currSystem, its clone, so this one is only read.
	 */
	private CHotWaterTSystem prevSystem = null;
	private CHotWaterTSystem currSystem = null;
	/**
	 * True when the global system type is 13 or lower; only then does the Eren group survive
	 * setUp, so every access to its child widgets is guarded by this flag.
	 */
	private boolean heatPumpType = false;

	/**
	 * Stays null unless continueBtnClicked passes validation, which is how the caller tells
	 * Continue from Exit or closing the window.
	 */
	private CHotWaterTSystem result;
	private Shell shell;

	private Text effEdit,isulationThicEdit,powerEdit,volumeEdit,qprEdit,energyValueEdit,energyPercentEdit,effCorrEdit;
	private Button hasStorageCheck;
	private Label lblVolume,qprLbl2,qprLbl3,qprLimitLbl,lblEnergiaFornecida,lblKwhano,labelPerc,usageLbl,lblBase,lblCorridido,lblValorQpr,lblEspDoIsolamento;
	private Button energyValueRadio;
	private Button energyPercentRadio;
	private Button defaultYieldCheck;
	private Combo classCombo;
	private Button continueBtn;
	private Button exitBtn;
	private Composite composite;
	private Button yieldByQpr;
	private Button insulationByFraction;
	private Label lblNewLabel;
	private Group erenHeatPump;
	private Button useErenCheck;
	private Combo profileHeatPumpCombo;
	private Label qusableLbl;
	private Label erenLbl;
	private Label label;
	private Label lblProfile;
	private Label lblCopDef;

	
	CHwTSystemWindow(Shell parent) {
		super(parent);
		setText("Produção de AQS convencional");
	}

	/**
	 * createContents must run before setUp because setUp fills and disables widgets it creates; a
	 * null editSystem makes setUp throw after the shell is already open.
	 */
	CHotWaterTSystem open(CHotWaterTSystem editSystem) throws EUserException {
		prevSystem = editSystem;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		while (!shell.isDisposed()) {
			try {
				// Dispatches events until the shell is disposed by Continue, Exit or the window
				// close button.
				if (!display.readAndDispatch()) display.sleep();
			}
			catch (NullPointerException e) {
				Globals.coreWorker.sendCrashError(e,true);
			}
		}
		return result;
	}

	/**
	 * Builds a six-column grid; the many empty Labels are placeholders that keep each row's cells
	 * lined up, so changing a span or removing a filler shifts every widget after it.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		final Font font = Globals.coreWorker.normalFont;
		final Font fontBold = Globals.coreWorker.boldFont;
		final Font fontItalic = Globals.coreWorker.italicFont;
		final Font fontItalicBold = Globals.coreWorker.italicBoldFont;
		shell.setFont(font);
		shell.setSize(456,531);
		shell.setText(getText());
		shell.setLayout(new GridLayout(6,false));
		
		insulationByFraction = new Button(shell,SWT.CHECK);
		insulationByFraction.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				insulationByFractionChecked();
			}
		});
		// Spans five columns so the help icon that follows completes the six-column row.
		insulationByFraction.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,5,1));
		insulationByFraction.setText("Isolamento da tubagem de acordo com os dados da fração");
		insulationByFraction.setFont(font);
		
		lblNewLabel = new Label(shell,SWT.NONE);
		lblNewLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				Globals.coreWorker.helpWindowCalled("chw_system_window");
			}
		});
		
		lblNewLabel.setImage(SWTResourceManager.getImage(CHwTSystemWindow.class, "/help.png"));
		lblEspDoIsolamento = new Label(shell,SWT.NONE);
		lblEspDoIsolamento.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,4,1));
		lblEspDoIsolamento.setText("Esp. do isolamento da tubagem de AQS (mm)");
		lblEspDoIsolamento.setFont(font);
		
		isulationThicEdit = new Text(shell, SWT.BORDER);
		GridData gd_isulationThicEdit = new GridData(SWT.LEFT,SWT.CENTER,false,false,1,1);
		gd_isulationThicEdit.widthHint = 55;
		isulationThicEdit.setLayoutData(gd_isulationThicEdit);
		isulationThicEdit.setText("0");
		isulationThicEdit.setFont(font);
		new Label(shell,SWT.NONE);
		hasStorageCheck = new Button(shell,SWT.CHECK);
		hasStorageCheck.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,3,1));
		hasStorageCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				hasStorageChecked();
			}
		});
		hasStorageCheck.setText("Possui depósito de acumulação ?");
		hasStorageCheck.setFont(font);
		lblVolume = new Label(shell,SWT.NONE);
		lblVolume.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,false,false,1,1));
		lblVolume.setText("Volume (l)");
		lblVolume.setFont(font); 
		lblVolume.setEnabled(false);
		volumeEdit = new Text(shell, SWT.BORDER);
		GridData gd_volumeEdit = new GridData(SWT.LEFT,SWT.CENTER,false,false,1,1);
		gd_volumeEdit.widthHint = 55;
		volumeEdit.setLayoutData(gd_volumeEdit);
		// Committing on focus loss keeps currSystem current while the dialog is open; the disposed
		// check skips the work once the shell has gone.
		volumeEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!shell.isDisposed()) {
					volumeEdited();
				}
			}
		});
		volumeEdit.setFont(font);
		volumeEdit.setEnabled(false);
		new Label(shell,SWT.NONE);
		new Label(shell,SWT.NONE);
		lblBase = new Label(shell,SWT.NONE);
		lblBase.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false,1,1));
		lblBase.setAlignment(SWT.CENTER);
		lblBase.setText("base");
		lblBase.setFont(font);
		lblCorridido = new Label(shell,SWT.NONE);
		lblCorridido.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false,1,1));
		lblCorridido.setAlignment(SWT.CENTER);
		lblCorridido.setText("corrigido");
		lblCorridido.setFont(font);
		new Label(shell,SWT.NONE);
		Label lblPower = new Label(shell,SWT.NONE);
		lblPower.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false,1,1));
		lblPower.setAlignment(SWT.CENTER);
		lblPower.setText("Potência (kW)");
		lblPower.setFont(font);
		new Label(shell,SWT.NONE);
		Label lblRendimento = new Label(shell,SWT.NONE);
		lblRendimento.setText("Rendimento");
		lblRendimento.setFont(font);
		effEdit = new Text(shell,SWT.BORDER);
		GridData gd_effEdit = new GridData(SWT.CENTER,SWT.CENTER,false,false,1,1);
		gd_effEdit.widthHint = 45;
		effEdit.setLayoutData(gd_effEdit);
		effEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!shell.isDisposed()) {
					effEdited();
				}
			}
		});
		// Holds efficiency as a fraction; effEdited multiplies by 100 before storing.
		effEdit.setText("0.0");
		effEdit.setFont(font);
		effCorrEdit = new Text(shell,SWT.BORDER);
		GridData gd_effCorrEdit = new GridData(SWT.CENTER,SWT.CENTER,false,false,1,1);
		gd_effCorrEdit.widthHint = 45;
		effCorrEdit.setLayoutData(gd_effCorrEdit);
		// Read-only; updateResults writes the model's corrected efficiency here.
		effCorrEdit.setEditable(false);
		effCorrEdit.setText("0.0");
		effCorrEdit.setFont(font);
		classCombo = new Combo(shell,SWT.READ_ONLY);
		GridData gd_classCombo = new GridData(SWT.CENTER,SWT.CENTER,false,false,1,1);
		gd_classCombo.widthHint = 35;
		classCombo.setLayoutData(gd_classCombo);
		classCombo.setFont(font);
		// Has no listener; its value reaches the model only in continueBtnClicked.
		powerEdit = new Text(shell,SWT.BORDER);
		GridData gd_powerEdit = new GridData(SWT.CENTER,SWT.CENTER,false,false,1,1);
		gd_powerEdit.widthHint = 45;
		powerEdit.setLayoutData(gd_powerEdit);
		powerEdit.setText("0.0");
		powerEdit.setFont(font);
		new Label(shell,SWT.NONE);
		defaultYieldCheck = new Button(shell,SWT.CHECK);
		defaultYieldCheck.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,4,1));
		defaultYieldCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				defaultYieldChecked();
			}
		});
		defaultYieldCheck.setText("Rendimento por defeito");
		defaultYieldCheck.setFont(font);
		new Label(shell,SWT.NONE);
		new Label(shell,SWT.NONE);
		lblEnergiaFornecida = new Label(shell,SWT.NONE);
		lblEnergiaFornecida.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,5,1));
		lblEnergiaFornecida.setText("Capacidade máxima de fornecimento energético");
		lblEnergiaFornecida.setFont(font);
		new Label(shell,SWT.NONE);
		new Label(shell,SWT.NONE);
		// In SWT, choosing either radio of this pair also fires a selection event on this one as
		// it changes state, so this single listener covers both radios.
		energyPercentRadio = new Button(shell,SWT.RADIO);
		energyPercentRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				energyRadioChanged();
			}
		});
		energyPercentRadio.setText("Por %");
		energyPercentRadio.setFont(font);
		energyPercentEdit = new Text(shell,SWT.BORDER);
		GridData gd_energyPercentEdit = new GridData(SWT.LEFT,SWT.CENTER,false,false,1,1);
		gd_energyPercentEdit.widthHint = 55;
		energyPercentEdit.setLayoutData(gd_energyPercentEdit);
		energyPercentEdit.setText("0.0");
		energyPercentEdit.setFont(font);
		labelPerc = new Label(shell,SWT.NONE);
		labelPerc.setText("%");
		labelPerc.setFont(font);
		new Label(shell,SWT.NONE);
		new Label(shell,SWT.NONE);
		new Label(shell,SWT.NONE);
		energyValueRadio = new Button(shell,SWT.RADIO);
		energyValueRadio.setText("Por valor");
		energyValueRadio.setFont(font);
		energyValueEdit = new Text(shell,SWT.BORDER);
		GridData gd_energyValueEdit = new GridData(SWT.LEFT,SWT.CENTER,false,false,1,1);
		gd_energyValueEdit.widthHint = 55;
		energyValueEdit.setLayoutData(gd_energyValueEdit);
		energyValueEdit.setText("0.0");
		energyValueEdit.setFont(font);
		lblKwhano = new Label(shell,SWT.NONE);
		lblKwhano.setText("kWh.ano");
		lblKwhano.setFont(font);
		new Label(shell,SWT.NONE);
		new Label(shell,SWT.NONE);
		Label usageProfileBtn = new Label(shell,SWT.NONE);
		usageProfileBtn.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false,1,1));
		usageProfileBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				usageProfileBtnClicked();
			}
		});
		usageProfileBtn.setToolTipText("Perfil de consumo do equipamento");
		usageProfileBtn.setImage(SWTResourceManager.getImage(CHwTSystemWindow.class, "/calendar.png"));
		usageLbl = new Label(shell,SWT.NONE);
		usageLbl.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,4,1));
		usageLbl.setFont(fontItalic);
		new Label(shell,SWT.NONE);
		lblValorQpr = new Label(shell,SWT.NONE);
		lblValorQpr.setText("Valor Qpr");
		lblValorQpr.setFont(font); 
		qprEdit = new Text(shell,SWT.BORDER);
		GridData gd_qprEdit = new GridData(SWT.CENTER,SWT.CENTER,false,false,1,1);
		gd_qprEdit.widthHint = 55;
		qprEdit.setLayoutData(gd_qprEdit);
		// Qpr edits are committed on focus loss because they can change the efficiency shown in
		// effEdit.
		qprEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!shell.isDisposed()) {
					qprEdited();
				}
			}
		});
		qprEdit.setText("0.0");
		qprEdit.setFont(font); 
		qprLbl2 = new Label(shell,SWT.NONE);
		qprLbl2.setText("kWh/24h");
		qprLbl2.setFont(font); 
		qprLbl3 = new Label(shell,SWT.NONE);
		qprLbl3.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false,1,1));
		qprLbl3.setAlignment(SWT.CENTER);
		qprLbl3.setText("\u2264");
		qprLbl3.setFont(font); 
		qprLimitLbl = new Label(shell,SWT.NONE);
		qprLimitLbl.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
		qprLimitLbl.setText("--");
		qprLimitLbl.setFont(font); 
		qprLimitLbl.setAlignment(SWT.LEFT);
		new Label(shell,SWT.NONE);
		yieldByQpr = new Button(shell,SWT.CHECK);
		yieldByQpr.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				yieldByQprChecked();
			}
		});
		yieldByQpr.setToolTipText("Sendo conhecido o valor do Qpr de um termoacumulador, o seu rendimento pode ser obtido a partir desse valor de acordo com o subcapítulo 8.2.4 da Portaria n.º 349-D");
		yieldByQpr.setFont(font);
		yieldByQpr.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,5,1));
		yieldByQpr.setText("Rendimento por valor Qpr");
		new Label(shell,SWT.NONE);
		
		// Whole group is disposed in setUp for system types above 13.
		erenHeatPump = new Group(shell, SWT.NONE);
		erenHeatPump.setText("Eren da bomba de calor (apenas se COP \u2265 2.5)");
		erenHeatPump.setFont(fontBold);
		erenHeatPump.setLayout(new GridLayout(3, false));
		erenHeatPump.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,6, 1));
		
		lblCopDef = new Label(erenHeatPump,SWT.NONE);
		lblCopDef.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,2,1));
		lblCopDef.setText("COP conforme morma EN 16147 ou EN 14825");
		lblCopDef.setFont(fontItalic);
		
		label = new Label(erenHeatPump, SWT.NONE);
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				Globals.coreWorker.helpWindowCalled("calculo_do_eren_de_bombas_de_calor");
			}
		});
		label.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,false,false,1,1));
		label.setImage(SWTResourceManager.getImage(CHwTSystemWindow.class, "/help.png"));
		
		lblProfile = new Label(erenHeatPump,SWT.NONE);
		lblProfile.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,false,false,1,1));
		lblProfile.setFont(font);
		lblProfile.setText("Perfil de carga declarado");
		
		// Filled in setUp with the display name of each HeatPumpHWSQusProfileEn value, in enum
		// order.
		profileHeatPumpCombo = new Combo(erenHeatPump,SWT.READ_ONLY);
		profileHeatPumpCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				profileHeatPumpComboChanged();
			}
		});
		GridData gd_profileHeatPumpCombo = new GridData(SWT.FILL,SWT.CENTER,true,false,2,1);
		gd_profileHeatPumpCombo.widthHint = 258;
		profileHeatPumpCombo.setLayoutData(gd_profileHeatPumpCombo);
		profileHeatPumpCombo.setFont(font);
		
		qusableLbl = new Label(erenHeatPump, SWT.NONE);
		qusableLbl.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,3,1));
		qusableLbl.setText("Qusable = ...");
		qusableLbl.setFont(fontItalic);
		
		erenLbl = new Label(erenHeatPump, SWT.NONE);
		erenLbl.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		erenLbl.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,3,1));
		erenLbl.setText("Eren = ...");
		erenLbl.setFont(fontItalicBold);
		
		useErenCheck = new Button(erenHeatPump, SWT.CHECK);
		useErenCheck.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false,2,1));
		useErenCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				useErenChecked();
			}
		});
		useErenCheck.setFont(font);
		useErenCheck.setText("Utilizar o Eren da bomba de calor no cálculo");
		new Label(erenHeatPump, SWT.NONE);
		
		// Holds Exit and Continue, right-aligned across five of the six columns.
		composite = new Composite(shell,SWT.NONE);
		GridLayout gl_composite = new GridLayout(2,false);
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,true,false,5,1));
		exitBtn = new Button(composite,SWT.NONE);
		GridData gd_exitBtn = new GridData(SWT.LEFT,SWT.CENTER,false,false,1,1);
		gd_exitBtn.widthHint = 95;
		exitBtn.setLayoutData(gd_exitBtn);
		exitBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exitBtnCliked();
			}
		});
		exitBtn.setText("Sair");
		exitBtn.setFont(font);
		continueBtn = new Button(composite,SWT.NONE);
		GridData gd_continueBtn = new GridData(SWT.RIGHT,SWT.CENTER,false,false,1,1);
		gd_continueBtn.widthHint = 95;
		continueBtn.setLayoutData(gd_continueBtn);
		continueBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				continueBtnClicked();
			}
		});
		continueBtn.setText("Continuar");
		continueBtn.setFont(font);
		new Label(shell,SWT.NONE);
	}

	/**
	 * Requires a non-null prevSystem; otherwise it throws EUserException without touching the
	 * model.
	 */
	private void setUp() throws EUserException {
		GUIAux.createToolTip(isulationThicEdit, "Considerar 10 mm ou superior se a rede possuir resistência \ntérmica ≥ 0.25 m².ºC/W");
		// classCombo stays disabled for the whole life of the dialog.
		classCombo.setEnabled(false);
		if (prevSystem != null) {
			try {
				currSystem = prevSystem.clone();
			}
			catch (CloneNotSupportedException e) {}
			Project project = Globals.coreWorker.getActiveProject();
			// Types above 13 have no Eren section, so the group is removed and packWindow below
			// shrinks the shell to fit what remains.
			if (currSystem.m_globalSystem.getSystemType() > 13) {
				erenHeatPump.dispose();
			} else {
				heatPumpType = true;
			}
			GUIAux.packWindow(shell);
			double defv = ProjectData.getBaseDefaultSystemYieldFromData(currSystem.getGlobalSys().getSystemType());
			// Same rule as defaultYieldAllowed: new-process projects, or types with no default
			// yield (0.0), cannot use the default, and the flag is cleared in the model as well.
			if (project.getProcessType() == ProcessTypeEn.NEW || defv == 0.0) {
				defaultYieldCheck.setEnabled(false);
				currSystem.setDefaultYield(false);
				effCorrEdit.setEnabled(false);
			}
			hasStorageCheck.setSelection(currSystem.hasTank());
			if (currSystem.hasTank()) {
				lblVolume.setEnabled(true);
				volumeEdit.setEnabled(true);
				volumeEdit.setText(Double.toString(currSystem.getTankVolume()));
			}
			// Model keeps a percentage; for example 95.0 is shown as "0.95".
			effEdit.setText(Double.toString(currSystem.getEfficiency()/100.0));
			powerEdit.setText(Double.toString(currSystem.getPowerOutput()));
			if (currSystem.isSupplyPercent()) {
				energyPercentRadio.setSelection(true);
				energyPercentEdit.setEnabled(true);
				labelPerc.setEnabled(true);
				energyValueEdit.setEnabled(false);
				lblKwhano.setEnabled(false);
				energyPercentEdit.setText(Double.toString(currSystem.getPercent(true)));
			} else {
				energyValueRadio.setSelection(true);
				energyPercentEdit.setEnabled(false);
				labelPerc.setEnabled(false);
				energyValueEdit.setEnabled(true);
				lblKwhano.setEnabled(true);
				energyValueEdit.setText(Double.toString(currSystem.getEnergy(true)));
			}
			// Qpr fields apply only to system type 16; for other types they are disabled and
			// efficiency-by-Qpr is unticked.
			if (currSystem.getGlobalSys().getSystemType() != 16) {
				qprEdit.setEnabled(false);
				lblValorQpr.setEnabled(false);
				qprLbl2.setEnabled(false);
				qprLbl3.setEnabled(false);
				qprLimitLbl.setEnabled(false);
				yieldByQpr.setSelection(false);
				yieldByQpr.setEnabled(false);
			} else {
				qprEdit.setText(Double.toString(currSystem.getQprsol()));
				double slm = TechnicSystemData.getQprLimit(currSystem);
				// getQprLimit returns -1.0 when there is no limit to show, so the label falls back
				// to "--".
				if (slm == -1.0) {
					qprLimitLbl.setText("--");
				} else {
					qprLimitLbl.setText(Double.toString(slm));
				}
				yieldByQpr.setEnabled(true);
				yieldByQpr.setSelection(currSystem.isEfficiencyByQpr());
				effEdit.setEnabled(!currSystem.isEfficiencyByQpr());
				// Default yield is offered only when allowed and when efficiency is not being
				// derived from Qpr.
				defaultYieldCheck.setEnabled(defaultYieldAllowed() && !currSystem.isEfficiencyByQpr());
			}
			// With default yield on, the efficiency field becomes read-only but stays enabled so
			// the value can still be seen.
			if (currSystem.isDefaultYield()) {
				effEdit.setEditable(false);
				defaultYieldCheck.setSelection(true);
			}
			updateResults();
			usageLbl.setText("Utilização: " + currSystem.getSimpleProfile().toName());
			Unit frac = Globals.coreWorker.getCurrentUnit();
			if (frac != null) {
				double necc = frac.getDailyHotWaterVolumeNecc(false,true);
				// Zero daily hot-water volume for the current unit only triggers a warning; the
				// dialog continues normally.
				if (necc == 0.0) {
					String mesg = "Está a introduzir um sistema de AQS mas o consumo de água quente definido é 0. Deverá corrigir o consumo posteriormente.";
					GUIAux.showWarningMessage(shell,"Aviso",mesg); 
				}
			}
			if (currSystem.isPipeInsulationFromFraction()) {
				insulationByFraction.setSelection(true);
			} else {
				insulationByFraction.setSelection(false);
			}
			// Must follow the checkbox update because updatePipeInsulationData reads the checkbox,
			// not the model.
			updatePipeInsulationData();
			if (heatPumpType) {
				useErenCheck.setSelection(currSystem.getUseHeatPumpEren());
				// Finds the combo index of the stored profile; when none matches, the first enum
				// value is written back into the model so combo and model agree.
				int index=0, sindex=-1;
				for (HeatPumpHWSQusProfileEn val : HeatPumpHWSQusProfileEn.values()) {
					profileHeatPumpCombo.add(val.toName());
					if (currSystem.getHeatPumpErenQusableProfile() == val) {
						sindex = index;
					}
					++index;
				}
				if (sindex == -1) {
					currSystem.setHeatPumpErenQusableProfile(HeatPumpHWSQusProfileEn.values()[0]);
					sindex = 0;
				}
				profileHeatPumpCombo.select(sindex);
				// Passing false keeps the stored use-Eren choice rather than forcing it on.
				updateUseErenCheckStatus(false);
				updateQusableErenLabel();
			}
		} else {
			throw new EUserException("An object must be passed allways. Window does not creates system.");
		}
	}
	
	/**
	 * When insulation comes from the fraction, the thickness field is blanked and disabled;
	 * continueBtnClicked then parses the blank as 0.
	 */
	private void updatePipeInsulationData() {
		if (insulationByFraction.getSelection()) {
			lblEspDoIsolamento.setEnabled(false);
			isulationThicEdit.setEnabled(false);
			isulationThicEdit.setText("");
		} else {
			lblEspDoIsolamento.setEnabled(true);
			isulationThicEdit.setEnabled(true);
			// Model stores thickness as an int in millimetres, so the field shows no decimals.
			isulationThicEdit.setText(Integer.toString(currSystem.getPipeInsulation()));
		}
	}

	/**
	 * Converts the typed fraction to a percentage, for example "0.9" becomes 90.0 before it is
	 * stored.
	 */
	private void effEdited() {
		String effTxt = effEdit.getText().trim();
		try {
			double eff = DMath.toDouble(effTxt);
			eff *= 100.0;
			// Values above 800% (a typed fraction above 8, for example "9" giving 900.0) need
			// confirmation; answering No restores the model value and returns before any refresh.
			if (eff > 800.0) {
				String mess = "Tem a certeza do valor do rendimento do sistema ?\n\n(" + effTxt + " = " + Double.toString(eff) + "%)";
				int res = GUIAux.showQuestionMessage(shell,"Rendimento",mess,SWT.YES | SWT.NO);
				if (res  != SWT.YES) {
					effEdit.setText(Double.toString(currSystem.getEfficiency()/100.0));
					return;
				}
			}	
			currSystem.setEfficiency(eff);
		}
		catch (NumberFormatException nfe) {
			String mess = "O valor da eficiência não é válido";
			GUIAux.showWarningMessage(shell,"Erro",mess);
		}
		updateResults();
		// True marks this as a user change of the COP source, so the Eren option is switched on
		// automatically when the corrected COP reaches 2.5.
		updateUseErenCheckStatus(true);
	}

	/**
	 * Unticking only disables the volume field; its text is kept, and continueBtnClicked reads
	 * volume only while the field is enabled.
	 */
	private void hasStorageChecked() {
		boolean checked = hasStorageCheck.getSelection();
		currSystem.setHasTank(checked);
		lblVolume.setEnabled(checked);
		volumeEdit.setEnabled(checked);
		if (checked) {
			volumeEdit.setText(Double.toString(currSystem.getTankVolume()));
		}
	}

	private void continueBtnClicked() {
		// Taking focus from the text fields fires their focus-lost handlers first, so pending
		// edits are committed before the fields are read again below.
		shell.forceFocus();
		boolean error = false;
		try {
			// Every field treats blank text as 0; insulation uses Integer.parseInt, so a decimal
			// such as "12.5" raises the error path.
			String text = isulationThicEdit.getText().trim();
			if (text.isEmpty()) text = "0";
			currSystem.setPipeInsulation(Integer.parseInt(text));
			if (volumeEdit.isEnabled()) {
				text = volumeEdit.getText().trim();
				if (text.isEmpty()) text = "0";
				currSystem.setTankVolume(DMath.toDouble(text));
			}
			text = effEdit.getText().trim();
			if (text.isEmpty()) text = "0";
			// Efficiency is re-read from its text, so the value shown (for example a default yield
			// rounded to 0.88) is the one stored, as 88.0.
			currSystem.setEfficiency(DMath.toDouble(text)*100.0);
			text = powerEdit.getText().trim();
			if (text.isEmpty()) text = "0";
			currSystem.setPowerOutput(DMath.toDouble(text));
			if (currSystem.isSupplyPercent()) {
				text = energyPercentEdit.getText().trim();
				if (text.isEmpty()) text = "0";
				double val = DMath.toDouble(text);
				// Percentages above 100 are clamped, for example 120 is stored as 100 and the
				// field rewritten, with a warning but no error flag.
				if (val > 100.0) {
					String mesg = "A percentagem das necessidades que o sistema fornece não pode ser superior a 100%. O valor foi corrigido.";
					GUIAux.showWarningMessage(shell,"Erro",mesg);
					val = 100.0;
					energyPercentEdit.setText("100");
				}
				currSystem.setPercent(val);
			} else {
				text = energyValueEdit.getText().trim();
				if (text.isEmpty()) text = "0";
				currSystem.setEnergy(DMath.toDouble(text));
			}
		}
		catch (NumberFormatException nfe) {
			error = true;
			String mess = "Existem campos com erros.\nPor favor corrija os valores antes de continuar.";
			GUIAux.showWarningMessage(shell,"Erro",mess);
		}
		// Type 16 additionally needs a non-zero Qpr and a storage tank.
		if (currSystem.getGlobalSys().getSystemType() == 16) {
			if (currSystem.getQprsol() == 0.0) {
				String mesg = "O valor do Qpr não pode ser igual a 0 pois é necessário para o portal da Adene";
				GUIAux.showWarningMessage(shell,"Erro",mesg);
				error = true;
			}
			if (currSystem.hasTank() == false) {
				String mesg = "O sistema é um termoacumulador pelo que deverá definir um volume de acumulação para o depósito.";
				GUIAux.showWarningMessage(shell,"Erro",mesg);
				error = true;
			}
		}
		if (currSystem.getPowerOutput() <= 0.0) {
			String mess = "O valor da potência do sistema necessita de ser superior a 0";
			GUIAux.showWarningMessage(shell,"Erro",mess);
			error  = true;
		}
		// Any failed check keeps the dialog open with result unchanged.
		if (!error) {
			result = currSystem;
			Globals.coreWorker.setProjectChanged();
			shell.close();
		}
	}

	/**
	 * Leaves result null so open reports that nothing was accepted.
	 */
	private void exitBtnCliked() {
		shell.close();
	}

	/**
	 * Blank text is stored as 0; the Qpr limit depends on the system's stored values, so for type
	 * 16 it is recomputed after the volume changes.
	 */
	private void volumeEdited() {
		String vt = volumeEdit.getText().trim();
		if (vt.isEmpty()) vt = "0";
		try {
			currSystem.setTankVolume(DMath.toDouble(vt));
		}
		catch (NumberFormatException nfe) {
			String mess = "O volume do depósito de acumulação não é válido";
			GUIAux.showWarningMessage(shell,"Erro",mess);
		}
		if (currSystem.getGlobalSys().getSystemType() == 16) {
			double slm = TechnicSystemData.getQprLimit(currSystem);
			if (slm == -1.0) {
				qprLimitLbl.setText("--");
			} else {
				qprLimitLbl.setText(Double.toString(slm));
			}
		}
		updateResults();
	}

	private void energyRadioChanged() {
		boolean percentSel = energyPercentRadio.getSelection();
		// Mode is written first so the field refilled below comes from the model for the newly
		// chosen mode.
		currSystem.setSupplyPercent(percentSel);
		if (currSystem.isSupplyPercent()) {
			/**** Use percent radio ****/
			energyPercentEdit.setEnabled(true);
			labelPerc.setEnabled(true);
			energyValueEdit.setEnabled(false);
			lblKwhano.setEnabled(false);
			energyPercentEdit.setText(Double.toString(currSystem.getPercent(true)));
		} else {
			/**** use energy radio ****/
			energyPercentEdit.setEnabled(false);
			labelPerc.setEnabled(false);
			energyValueEdit.setEnabled(true);
			lblKwhano.setEnabled(true);
			energyValueEdit.setText(Double.toString(currSystem.getEnergy(true)));
		}
	}

	/**
	 * Ticking replaces the efficiency with the default from data, for example 0.9 becomes 90.0 in
	 * the model and "0.9" in the field; unticking keeps the current value and only makes the field
	 * editable again.
	 */
	private void defaultYieldChecked() {
		boolean checked = defaultYieldCheck.getSelection();
		if (checked) {
			currSystem.setDefaultYield(true);
			double defv = ProjectData.getBaseDefaultSystemYieldFromData(currSystem.getGlobalSys().getSystemType());
			currSystem.setEfficiency(defv*100.0);
			effEdit.setText(Double.toString(DMath.roundf(currSystem.getEfficiency()/100.0,2)));
			effEdit.setEditable(false);
		} else {
			currSystem.setDefaultYield(false);
			effEdit.setEditable(true);
		}
		updateResults();
		updateUseErenCheckStatus(true);
	}

	/**
	 * Shows the model's corrected efficiency as a fraction rounded to two places, for example
	 * 87.456 becomes 0.87.
	 */
	private void updateResults() {
		double coorYield = currSystem.getCorrectedEfficiency()/100.0;
		effCorrEdit.setText(Double.toString(DMath.roundf(coorYield,2)));
	}

	/**
	 * After storing Qpr the efficiency field is refilled from the model, so any efficiency the
	 * model derives from Qpr becomes visible and is what continueBtnClicked later re-reads.
	 */
	private void qprEdited() {
		try {
			String text = qprEdit.getText().trim();
			if (text.isEmpty()) text = "0";
			currSystem.setQprsol(DMath.toDouble(text));
		}
		catch (NumberFormatException e) {
			String mess = "O valor do Qpr não é válido";
			GUIAux.showWarningMessage(shell,"Erro",mess);
		}
		effEdit.setText(Double.toString(currSystem.getEfficiency()/100.0));
		updateResults();
	}

	/**
	 * ComboEditWindow returns null on cancel and fromName gives null for an unknown name; in both
	 * cases the profile is unchanged, and the label is refreshed regardless.
	 */
	private void usageProfileBtnClicked() {		
		List<String> types = new ArrayList<String>();
		for (SimpleHWSUsageProfileEn value : SimpleHWSUsageProfileEn.values()) {
			types.add(value.toName());
		}
		ComboEditWindow cwindow = new ComboEditWindow(shell);
		String res = cwindow.open(currSystem.getSimpleProfile().toName(),types,"Perfil de consumo","Funcionamento");
		if (res != null) {
			SimpleHWSUsageProfileEn resp = SimpleHWSUsageProfileEn.fromName(res);
			if (resp != null) {
				currSystem.setSimpleProfile(resp);
			}
		}
		usageLbl.setText("Utilização: " + currSystem.getSimpleProfile().toName());
	}

	private void yieldByQprChecked() {
		currSystem.setEfficiencyByQpr(yieldByQpr.getSelection());
		// Checkbox is set back from the model, so it reflects whatever the setter actually kept.
		yieldByQpr.setSelection(currSystem.isEfficiencyByQpr());
		effEdit.setEnabled(!currSystem.isEfficiencyByQpr());
		defaultYieldCheck.setEnabled(defaultYieldAllowed() && !currSystem.isEfficiencyByQpr());
		effEdit.setText(Double.toString(currSystem.getEfficiency()/100.0));
		updateResults();
	}

	/**
	 * Default yield is disallowed for new-process projects and for system types whose data default
	 * is 0.0.
	 */
	private boolean defaultYieldAllowed() {
		Project project = Globals.coreWorker.getActiveProject();
		double defv = ProjectData.getBaseDefaultSystemYieldFromData(currSystem.getGlobalSys().getSystemType());
		return !(project.getProcessType() == ProcessTypeEn.NEW || defv == 0.0);
	}
	
	protected void insulationByFractionChecked() {
		boolean selection = insulationByFraction.getSelection();
		currSystem.setPipeInsulationFromFraction(selection);
		updatePipeInsulationData();
	}
	
	/**
	 * Eren applies only when corrected efficiency divided by 100, the COP, is at least 2.5, for
	 * example 300.0 gives 3.0; below that both labels show zero.
	 */
	private void updateQusableErenLabel() {
		if (heatPumpType) {
			if (currSystem.getCorrectedEfficiency()/100.0 >= 2.5) {
				double qusable = currSystem.getQusable();
				String str = "Qusable = " + DMath.roundf(qusable, 1) + " kWh.ano (";
				if (currSystem.qusableByQa()) {
					str += "igual ao Qa da fração)";
				}
				else {
					// Otherwise the label spells out the profile's reference value times 365 days,
					// times the number of equal parts when there is more than one.
					int nparts = currSystem.getGlobalSys().getNumberEqualParts();
					str += currSystem.getHeatPumpErenQusableProfile().toQref() + " kWh x 365 dias";
					if (nparts > 1) str += " x " + nparts;
					str += ")";
				}
				qusableLbl.setText(str);
				double eren = currSystem.getEren();
				str = "Eren = " + DMath.roundf(eren,1) + " kWh.ano";
				erenLbl.setText(str);
			} else {
				qusableLbl.setText("Qusable = 0.0 kWh.ano");
				erenLbl.setText("Eren = 0.0 kWh.ano");
			}
		}
	}

	/**
	 * Enables the Eren controls only when the corrected COP is at least 2.5; below that use-Eren
	 * is forced off in model and checkbox. At or above it, true forces use-Eren on, while false
	 * (from setUp and useErenChecked) keeps the stored choice.
	 */
	private void updateUseErenCheckStatus(boolean _userChangedCop) {
		if (heatPumpType) {
			boolean enable=false;
			if (currSystem.getCorrectedEfficiency()/100.0 >= 2.5) {
				enable = true;
			}
			lblProfile.setEnabled(enable);
			profileHeatPumpCombo.setEnabled(enable);
			lblCopDef.setEnabled(enable);
			qusableLbl.setEnabled(enable);
			erenLbl.setEnabled(enable);
			useErenCheck.setEnabled(enable);
			updateQusableErenLabel();
			if (!enable) {
				currSystem.setUseHeatPumpEren(false);
				useErenCheck.setSelection(false);
			} else {
				if (_userChangedCop) {
					currSystem.setUseHeatPumpEren(true);
					useErenCheck.setSelection(true);
					// Labels are rebuilt again after switching use-Eren on, since the first
					// rebuild ran before the change.
					updateQusableErenLabel();
				}
			}
		}
	}

	/**
	 * Writes the user's choice, then re-runs the status check with false so a COP below 2.5 still
	 * forces the option off.
	 */
	protected void useErenChecked() {
		if (heatPumpType) {
			currSystem.setUseHeatPumpEren(useErenCheck.getSelection());
			updateUseErenCheckStatus(false);
			updateQusableErenLabel();
		}
	}
	
	protected void profileHeatPumpComboChanged() {
		if (heatPumpType) {
			// Combo text is a toName value added in setUp, so fromName maps it back to the
			// matching enum constant.
			String name = profileHeatPumpCombo.getText();
			HeatPumpHWSQusProfileEn val = HeatPumpHWSQusProfileEn.fromName(name);
			currSystem.setHeatPumpErenQusableProfile(val);
			updateQusableErenLabel();
		}
	}
}
