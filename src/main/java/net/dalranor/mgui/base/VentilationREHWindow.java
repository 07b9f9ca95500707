/*
 * A modal SWT dialog that edits the current unit's ventilation settings in place. open first
 * builds the widgets in createContents, then setUp binds them to the unit's Ventilation, keeps a
 * cloned backup and fills the method combo, and finally runs the event loop until the shell is
 * disposed. Each field handler writes its parsed value straight into the live Ventilation, and
 * most then call updateVisibilityAndValues, which re-derives enablement, selections and displayed
 * numbers from the model. Accept commits through UnitsDiffkernel.update; cancel puts the clone
 * back on the unit. When the dialog is opened in Recs mode, a RecsVentilationPanel replaces the
 * rates, fan and heat-recovery groups, and those widget fields stay null.
 */
package net.dalranor.mgui.base;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.CoreWorker;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitsDiffkernel;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.mproj.ventilation.den.VentilationCalcMethodEn;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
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

class VentilationREHWindow extends Dialog {

	/**
	 * The unit's own Ventilation object, not a copy. Every handler mutates it directly, so changes
	 * are live on the unit before Accept is pressed.
	 */
	private Ventilation 	mVentilation=null;
	/**
	 * Clone taken in setUp before any edit. cancelBtnClicked installs it back on the unit,
	 * discarding the live edits.
	 */
	private Ventilation 	mOldVentilation = null;
	/**
	 * Minimum air changes per hour used to colour lblRphMin. setUp overwrites this initial value
	 * with 0.5 or 0.4, depending on the unit's calculation model.
	 */
	private double mMinRphREHValue = 0.5;
	/**
	 * Chooses the layout in createContents. It is set from open's argument before the widgets are
	 * built, and setUp may set it again for ESSC units after they exist.
	 */
	private boolean mIsRecs = false;
	/**
	 * Non-null only when the Recs layout was built. acceptBtnClicked and setUp test it, not
	 * mIsRecs, to tell which layout is live.
	 */
	private RecsVentilationPanel mGrp = null;
	/**
	 * Created in setUp with the current unit as its base. acceptBtnClicked calls its update before
	 * closing.
	 */
	private UnitsDiffkernel mKernel;
	
	private Object result;
	private Shell shell;
	private Label lblMtodoDeClculo;
	private Combo ventilationCombo;
	private Text hardSumVentRphEdit;
	private Button cancelBtn;
	private Button acceptBtn;
	private Label label_13;
	private Text descriptionEdit;
	private Label descriptionEditBtn;
	private Text hardWinVentRphEdit;
	private Label lblVero;
	private Label lblInverno;
	private Button systemDataBtn;
	private Label lblEstimado;
	private Text calculatedRphEdit;
	private Label lblRenovaesPorHora;
	private Label lblConsumoDosVentiladores;
	private Text ventilatorsConsumptionEdit;
	private Label lblKwhano;
	private Label winterYieldLbl;
	private Text winterYieldEdit;
	private Label winterYieldPercLbl;
	private Label summerYieldLbl;
	private Text summerYieldEdit;
	private Label summerYieldPerLbl;
	private Label inflatedFlowLbl;
	private Text inflatedFlowEdit;
	private Label lblMh;
	private Button heatRecoveryCheck;
	private Group ventilationDataGroup;
	private Label lblCheckDesc;
	private Label lblRphMin;
	private Composite composite;
	private Group grpD;
	private Composite dataPanel;
	private Label lblNewLabel;
	private Button naturalVentCheck;
	private Button mecVentCheck;
	private Composite composite_1;
	private Button autoEnergyAndYieldCheck;
	private Button btnNigthVentilation;

	VentilationREHWindow(Shell aParent) {
		super(aParent);
		setText("Ventilação");
	}

 	/**
 	 * Blocks until the shell is disposed. createContents must run before setUp, because setUp
 	 * fills and reads the widgets it creates. An exception thrown while dispatching an event is
 	 * reported to the crash handler and the loop continues, so one failing handler does not close
 	 * the dialog.
 	 */
 	public Object open (boolean aIsrecs) {
		
 		mIsRecs = aIsrecs;
 		
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			}
			catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	private void createContents() {
		// Application modal, so the parent window is blocked while the loop in open runs.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setMinimumSize(new Point(480, 480));
		
		final Font font = Globals.coreWorker.normalFont;
		final Font fontBold = Globals.coreWorker.boldFont;
		shell.setFont(font);
		
		shell.setText(getText());
		shell.setSize(818, 684);
		// Four-column grid. Every row below is sized so its spans add up to four, or it is padded
		// with empty labels.
		shell.setLayout(new GridLayout(4, false));
		
		lblMtodoDeClculo = new Label(shell, SWT.NONE);
		lblMtodoDeClculo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblMtodoDeClculo.setFont(font);
		lblMtodoDeClculo.setText("Método de cálculo");
		
		// Read-only combo. Its entries are added in setUp from VentilationCalcMethodEn, and
		// updateVisibilityAndValues selects them by index.
		ventilationCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		ventilationCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		ventilationCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ventilationTypeComboChanged();
			}
		});
		ventilationCombo.setFont(font);
		
		label_13 = new Label(shell, SWT.NONE);
		label_13.setFont(font);
		label_13.setText("Descrição");
		
		// A Label with a mouse listener serves as the edit button, because descriptionEdit is
		// read-only and the text is changed only through TextDefinitionWindow.
		descriptionEditBtn = new Label(shell, SWT.SHADOW_OUT);
		descriptionEditBtn.setImage(SWTResourceManager.getImage(VentilationREHWindow.class, "/64_16.png"));
		descriptionEditBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				descriptionEditBtnClicked();
			}
		});
		descriptionEditBtn.setFont(font);
		
		// The SCE data button exists only in the normal layout. updateVisibilityAndValues enables
		// it, so that method must not run in Recs mode.
		if (!mIsRecs) {
			systemDataBtn = new Button(shell, SWT.NONE);
			systemDataBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			systemDataBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					systemDataBtnClicked();
				}
			});
			systemDataBtn.setText("Dados para cálculo segundo o Manual SCE");
			systemDataBtn.setFont(font);
		}
		
		// Filler cells in the shell grid, so that descriptionEdit, which spans all four columns,
		// starts on its own row.
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		descriptionEdit = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		GridData gd_descriptionEdit = null;
		// In Recs mode the description must not grab extra height, so the vertical space goes to
		// the Recs panel, which grabs it at the else branch below.
		if (mIsRecs) gd_descriptionEdit = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		else gd_descriptionEdit = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gd_descriptionEdit.heightHint = 45;
		descriptionEdit.setLayoutData(gd_descriptionEdit);
		descriptionEdit.setFont(font);
		
		if (!mIsRecs) {
			btnNigthVentilation = new Button(shell, SWT.CHECK);
			btnNigthVentilation.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
			btnNigthVentilation.setText("A disposição das janelas permite o arrefecimento noturno");
			btnNigthVentilation.setFont(font);
		}
		
		// Single-column holder. It takes either the two normal groups, stacked, or the
		// RecsVentilationPanel.
		dataPanel = new Composite(shell, SWT.NONE);
		GridLayout gl_dataPanel = new GridLayout(1, false);
		gl_dataPanel.marginHeight = 0;
		gl_dataPanel.marginWidth = 0;
		dataPanel.setLayout(gl_dataPanel);
		dataPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		if (!mIsRecs) {
			grpD = new Group(dataPanel, SWT.NONE);
			grpD.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			// Six-column grid. Each following row fills six cells, with empty labels added where
			// the widgets fall short.
			GridLayout gl_grpD = new GridLayout(6, false);
			gl_grpD.marginHeight = 0;
			gl_grpD.marginWidth = 0;
			grpD.setLayout(gl_grpD);
			grpD.setText("Dados da ventilação");
			grpD.setFont(fontBold);
			
			lblRenovaesPorHora = new Label(grpD, SWT.NONE);
			lblRenovaesPorHora.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
			lblRenovaesPorHora.setText("Renovações por hora\n");
			lblRenovaesPorHora.setFont(fontBold);
			
			composite_1 = new Composite(grpD, SWT.NONE);
			GridLayout gl_composite_1 = new GridLayout(6, false);
			gl_composite_1.marginHeight = 0;
			gl_composite_1.marginWidth = 0;
			composite_1.setLayout(gl_composite_1);
			composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
			
			lblEstimado = new Label(composite_1, SWT.NONE);
			lblEstimado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
			lblEstimado.setText("Estimado :");
			lblEstimado.setFont(font);
			
			calculatedRphEdit = new Text(composite_1, SWT.CENTER | SWT.BORDER);
			GridData gd_calculatedRphEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_calculatedRphEdit.widthHint = 50;
			calculatedRphEdit.setLayoutData(gd_calculatedRphEdit);
			// All three rate fields share harVentRPHEdited. Leaving any one of them re-parses and
			// stores all three values.
			calculatedRphEdit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					harVentRPHEdited();
				}
			});
			calculatedRphEdit.setText("0.0");
			calculatedRphEdit.setFont(fontBold);
			
			lblVero = new Label(composite_1, SWT.NONE);
			lblVero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
			lblVero.setAlignment(SWT.CENTER);
			lblVero.setText("Verão :");
			lblVero.setFont(font);
			
			hardSumVentRphEdit = new Text(composite_1, SWT.CENTER | SWT.BORDER);
			GridData gd_hardSumVentRphEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_hardSumVentRphEdit.widthHint = 50;
			hardSumVentRphEdit.setLayoutData(gd_hardSumVentRphEdit);
			hardSumVentRphEdit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					harVentRPHEdited();
				}
			});
			hardSumVentRphEdit.setFont(fontBold);
			
			lblInverno = new Label(composite_1, SWT.NONE);
			lblInverno.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
			lblInverno.setAlignment(SWT.CENTER);
			lblInverno.setText("Inverno :");
			lblInverno.setFont(font);
			
			hardWinVentRphEdit = new Text(composite_1, SWT.CENTER | SWT.BORDER);
			GridData gd_hardWinVentRphEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_hardWinVentRphEdit.widthHint = 50;
			hardWinVentRphEdit.setLayoutData(gd_hardWinVentRphEdit);
			hardWinVentRphEdit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					harVentRPHEdited();
				}
			});
			hardWinVentRphEdit.setText("0.0");
			hardWinVentRphEdit.setFont(fontBold);
			
			lblCheckDesc = new Label(grpD, SWT.NONE);
			lblCheckDesc.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
			lblCheckDesc.setText("Caudal para verificação dos requisitos mínimos de ventilação :");
			lblCheckDesc.setFont(font);
			
			lblRphMin = new Label(grpD, SWT.NONE);
			GridData gd_lblRphMin = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
			gd_lblRphMin.widthHint = 50;
			lblRphMin.setLayoutData(gd_lblRphMin);
			lblRphMin.setText("h⁻¹");
			lblRphMin.setFont(fontBold);
			
			// Its state is read back by updateVisibilityAndValues when it decides whether the fan
			// consumption and heat-recovery values come from the EN15242 data.
			autoEnergyAndYieldCheck = new Button(grpD, SWT.CHECK);
			autoEnergyAndYieldCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					autoEnergyAndYieldChecked();
				}
			});
			autoEnergyAndYieldCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
			autoEnergyAndYieldCheck.setText("Consumo e recuperação de calor de acordo com os ventiladores");
			autoEnergyAndYieldCheck.setFont(font);
			
			lblNewLabel = new Label(grpD, SWT.NONE);
			lblNewLabel.setText("Tipo de ventilação:");
			lblNewLabel.setFont(font);
			
			// Only the Natural radio has a listener. SWT sends a selection event to both radios of
			// a group when the choice changes, so selecting Mecânica also reaches ventTypeChanged
			// through this button.
			naturalVentCheck = new Button(grpD, SWT.RADIO);
			naturalVentCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ventTypeChanged();
				}
			});
			naturalVentCheck.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
			naturalVentCheck.setText("Natural");
			naturalVentCheck.setFont(font);
			
			mecVentCheck = new Button(grpD, SWT.RADIO);
			mecVentCheck.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
			mecVentCheck.setText("Mecânica");
			mecVentCheck.setFont(font);
			// Sixth cell of the ventilation-type row: label (1) + Natural (2) + Mecânica (2).
			new Label(grpD, SWT.NONE);
			
			lblConsumoDosVentiladores = new Label(grpD, SWT.NONE);
			lblConsumoDosVentiladores.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			lblConsumoDosVentiladores.setText("Consumo dos ventiladores Wvm");
			lblConsumoDosVentiladores.setFont(font);
			
			ventilatorsConsumptionEdit = new Text(grpD, SWT.BORDER);
			GridData gd_ventilatorsConsumptionEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_ventilatorsConsumptionEdit.widthHint = 40;
			ventilatorsConsumptionEdit.setLayoutData(gd_ventilatorsConsumptionEdit);
			ventilatorsConsumptionEdit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					ventilatorsConsumptionEdited();
				}
			});
			ventilatorsConsumptionEdit.setText("0.0");
			ventilatorsConsumptionEdit.setFont(font);
			
			lblKwhano = new Label(grpD, SWT.NONE);
			lblKwhano.setText("kWh/ano");
			lblKwhano.setFont(font);
			new Label(grpD, SWT.NONE);
		}
		else {
			// Recs layout: the panel replaces both groups, and dataPanel is switched to fill and
			// grab vertically so the panel can expand.
			mGrp = new RecsVentilationPanel(dataPanel);
			dataPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
			mGrp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			mGrp.setUp();
		}
		
		if (!mIsRecs) {
			ventilationDataGroup = new Group(dataPanel, SWT.NONE);
			ventilationDataGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			// Three columns per row: a caption, an input and a unit label. The checkbox row is
			// padded with two empty labels.
			GridLayout gl_ventilationDataGroup = new GridLayout(3, false);
			gl_ventilationDataGroup.marginHeight = 0;
			gl_ventilationDataGroup.marginWidth = 0;
			ventilationDataGroup.setLayout(gl_ventilationDataGroup);
			ventilationDataGroup.setText("Outros dados");
			ventilationDataGroup.setFont(fontBold);
			
			heatRecoveryCheck = new Button(ventilationDataGroup, SWT.CHECK);
			heatRecoveryCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					heatRecoveryChecked();
				}
			});
			heatRecoveryCheck.setText("Existem dispositivos de recuperação de calor");
			heatRecoveryCheck.setFont(font);
			new Label(ventilationDataGroup, SWT.NONE);
			new Label(ventilationDataGroup, SWT.NONE);
			
			winterYieldLbl = new Label(ventilationDataGroup, SWT.NONE);
			winterYieldLbl.setText("Rendimento do sistema na estação de aquecimento");
			winterYieldLbl.setFont(font);
			
			winterYieldEdit = new Text(ventilationDataGroup, SWT.BORDER);
			GridData gd_winterYieldEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_winterYieldEdit.widthHint = 40;
			winterYieldEdit.setLayoutData(gd_winterYieldEdit);
			winterYieldEdit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					yieldEdited();
				}
			});
			winterYieldEdit.setText("0.0");
			winterYieldEdit.setFont(font);
			
			winterYieldPercLbl = new Label(ventilationDataGroup, SWT.NONE);
			winterYieldPercLbl.setText("%");
			winterYieldPercLbl.setFont(font);
			
			summerYieldLbl = new Label(ventilationDataGroup, SWT.NONE);
			summerYieldLbl.setText("Rendimento do sistema na estação de arrefecimento");
			summerYieldLbl.setFont(font);
			
			summerYieldEdit = new Text(ventilationDataGroup, SWT.BORDER);
			GridData gd_summerYieldEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_summerYieldEdit.widthHint = 40;
			summerYieldEdit.setLayoutData(gd_summerYieldEdit);
			summerYieldEdit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					yieldEdited();
				}
			});
			summerYieldEdit.setText("0.0");
			summerYieldEdit.setFont(font);
			
			summerYieldPerLbl = new Label(ventilationDataGroup, SWT.NONE);
			summerYieldPerLbl.setText("%");
			summerYieldPerLbl.setFont(font);
			
			inflatedFlowLbl = new Label(ventilationDataGroup, SWT.NONE);
			inflatedFlowLbl.setText("Caudal médio diário insuflado");
			inflatedFlowLbl.setFont(font);
			
			inflatedFlowEdit = new Text(ventilationDataGroup, SWT.BORDER);
			GridData gd_inflatedFlowEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_inflatedFlowEdit.widthHint = 40;
			inflatedFlowEdit.setLayoutData(gd_inflatedFlowEdit);
			inflatedFlowEdit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					inflatedFlowEdited();
				}
			});
			inflatedFlowEdit.setText("0.0");
			inflatedFlowEdit.setFont(font);
			
			lblMh = new Label(ventilationDataGroup, SWT.NONE);
			lblMh.setText("m³/h");
			lblMh.setFont(font);
			new Label(shell, SWT.NONE);
		}
			
		composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 4, 1));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);
		
		cancelBtn = new Button(composite, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnClicked();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Cancelar");
		
		acceptBtn = new Button(composite, SWT.PUSH);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acceptBtnClicked();
			}
		});
		acceptBtn.setFont(font);
		acceptBtn.setText("Aceitar");
		// Sizes the shell to the built contents. setUp may resize it again for ESSC units.
		GUIAux.packWindow(shell);
	}

	/**
	 * Any combo text other than the EN15242 name is treated as OTHER. When switching to EN15242,
	 * an empty VentilationEN15242 is created first, because updateVisibilityAndValues dereferences
	 * getVen15242() without a null check in that mode.
	 */
	private void ventilationTypeComboChanged() {
		final String txt_sel = ventilationCombo.getText();
		
		if (txt_sel.equals(VentilationCalcMethodEn.EN15242.toName())) {
			mVentilation.setVcalcMethod(VentilationCalcMethodEn.EN15242);
			if (mVentilation.getVen15242() == null) {
				mVentilation.setVen15242(new VentilationEN15242(mVentilation.getUnit()));
			}
		}
		else {
			mVentilation.setVcalcMethod(VentilationCalcMethodEn.OTHER);
		}
		updateVisibilityAndValues();
		Globals.coreWorker.setProjectChanged();
	}

	/**
	 * Forcing focus onto the shell makes the Text that holds focus fire its focusLost handler, so
	 * a value typed but not yet left is written into mVentilation before the commit.
	 */
	private void acceptBtnClicked() {
		
		shell.forceFocus();
		shell.forceFocus();
		
		if (mGrp != null) {
			// In Recs mode the panel may refuse the accept. The dialog then stays open and nothing
			// is committed.
			if (!mGrp.acceptAction()) {
				return;
			}
		}
		
		// The night-cooling checkbox has no listener. Its state is copied to the unit only here,
		// so cancelling leaves the unit's flag untouched.
		if (mGrp == null) {
			Unit unit = Globals.coreWorker.getCurrentUnit();
			unit.mWindowsAllowNocturneCooling = btnNigthVentilation.getSelection();
		}
		mKernel.update();
		shell.close();
	}

	/**
	 * Since edits were applied live, cancelling swaps the whole Ventilation object for the clone
	 * taken in setUp instead of undoing individual fields.
	 */
	private void cancelBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		unit.setVentilation(mOldVentilation);
		shell.close();
		
	}

	private void descriptionEditBtnClicked() {
		TextDefinitionWindow win = new TextDefinitionWindow(shell);
		// A null result means the text dialog was dismissed. The description and the
		// project-changed flag are then left as they were.
		final String res = win.open(TextTypeEn.VENTILATION.toValue(), TextDefinitionWindow.VENTILATION_TYPE_EN, 
									mVentilation.getDescription(), mVentilation);
		if (res != null) {
			mVentilation.setDescription(res);
			updateDescription();
			Globals.coreWorker.setProjectChanged();
		}
	}

	/**
	 * Binds the dialog to the unit returned by getCurrentUnit and must run after createContents.
	 * Example: a unit whose calculation model value is at least eJUL_2021 gets a 0.5 threshold, so
	 * a minimum rate of 0.45 is shown in red; under an older model the threshold is 0.4 and the
	 * same rate is green.
	 */
	private void setUp() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		
		if (AddonsKernel.getCalculationMethod(unit).toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
			 mMinRphREHValue = 0.5;
		}
		else {
			mMinRphREHValue = 0.4;
		}
		
		mKernel = new UnitsDiffkernel();
		mKernel.setBaseUnit(unit, shell);
		mVentilation = unit.getVentilation();
		
		try {
			// The backup is taken before any handler can run, so cancel restores the state from
			// when the dialog opened.
			mOldVentilation = mVentilation.clone();
		} catch (CloneNotSupportedException e) {
			Globals.coreWorker.sendCrashError(e, true);
		}
		
		// ESSC units get a larger window with the method combo disabled, and mIsRecs is set, but
		// the layout chosen in createContents is not rebuilt here.
		if (unit.getUnitType() == UnitTypeEn.ESSC) {
			if (CoreWorker.OS.equals("macos")) GUIAux.packWindow(shell, 1000, 800);
			else GUIAux.packWindow(shell, 1200, 800);
			mIsRecs = true;
			lblMtodoDeClculo.setEnabled(false);
			ventilationCombo.setEnabled(false);
		}
		
		// Entries are added in enum order. updateVisibilityAndValues selects index 1 for OTHER and
		// 0 otherwise, so that order and those indices must agree.
		if (mGrp == null) {
			for (VentilationCalcMethodEn vc : VentilationCalcMethodEn.values()) {
				ventilationCombo.add(vc.toName());
			}
			updateVisibilityAndValues();
		}
		
		final Project project = unit.getProject();
		// For existing buildings the minimum-flow caption is blanked. updateVisibilityAndValues
		// likewise blanks the value label in that case. The null check covers the Recs layout,
		// where the label is never created.
		if (project.getProcessType() == ProcessTypeEn.EXISTENT) {
			if (lblCheckDesc != null) lblCheckDesc.setText("");
		}
		
		if (mGrp == null)
			btnNigthVentilation.setSelection(unit.mWindowsAllowNocturneCooling);
		updateDescription();
	}

	/**
	 * Stores the checkbox state as the model's heat-recovery usage, then refreshes so the yield
	 * and flow fields follow it.
	 */
	private void heatRecoveryChecked() {
		mVentilation.setHeatStoveUsage(heatRecoveryCheck.getSelection());
		updateVisibilityAndValues();
	}

	private void updateDescription() {
		descriptionEdit.setText(Globals.coreWorker.getDescription(mVentilation, false));
	}

	private void harVentRPHEdited() {
		
		try {
			String text = hardSumVentRphEdit.getText().trim();
			if (text.isEmpty()) text = "0.0";
			double val = DMath.toDouble(text);
			mVentilation.setSummerHardcodedRph(val);
			
			text = hardWinVentRphEdit.getText().trim();
			if (text.isEmpty()) text = "0.0";
			val = DMath.toDouble(text);
			mVentilation.setWinterHardcodedRph(val);
			
			text = calculatedRphEdit.getText().trim();
			if (text.isEmpty()) text = "0.0";
			val = DMath.toDouble(text);
			mVentilation.setEstimateRph(val);
		}
		catch (NumberFormatException nfe) {
			final String mess = "Existem erros nos valores dos campos dos Rph's";
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	/**
	 * The EN15242 window edits the object obtained from getVen15242, which is created first if
	 * missing. A null result keeps that object. The results are recomputed and the view refreshed
	 * for either method.
	 */
	private void systemDataBtnClicked() {
		
		if (mVentilation.getVcalcMethod() == VentilationCalcMethodEn.EN15242) {
			final VentilationEN15242Window win = new VentilationEN15242Window(shell);
			
			if (mVentilation.getVen15242() == null) {
				final VentilationEN15242 ven15242 = new VentilationEN15242(mVentilation.getUnit());
				mVentilation.setVen15242(ven15242);
			}
			final VentilationEN15242 res = win.open(mVentilation.getVen15242());
			if (res != null) {
				mVentilation.setVen15242(res);
			}
		}
		mVentilation.updateResults();
		updateVisibilityAndValues();
	}

	/**
	 * A blank field stores 0.0. On a parse error only the warning is shown and the model keeps its
	 * previous consumption.
	 */
	private void ventilatorsConsumptionEdited() {
		
		try {
			String text = ventilatorsConsumptionEdit.getText().trim();
			if (text.isEmpty()) text = "0.0";
			double val = DMath.toDouble(text);
			mVentilation.setFanElectricalConsumption(val);
		}
		catch (NumberFormatException nfe) {
			final String mess = "O valor do consumo da ventilação não é válido";
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	/**
	 * Winter is stored before summer, so a bad summer value still leaves the new winter yield in
	 * the model.
	 */
	private void yieldEdited() {
		
		try {
			String text = winterYieldEdit.getText().trim();
			if (text.isEmpty()) text = "0.0";
			double val = DMath.toDouble(text);
			mVentilation.setWinterHeatStoveIncome(val);
			
			text = summerYieldEdit.getText().trim();
			if (text.isEmpty()) text = "0.0";
			val = DMath.toDouble(text);
			mVentilation.setSummerHeatStoveIncome(val);
		}
		catch (NumberFormatException nfe) {
			final String mess = "O valor do rendimento do sistema não é válido";
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	/**
	 * A blank field stores 0.0. An unparsable value leaves the stored flow unchanged and shows a
	 * warning.
	 */
	private void inflatedFlowEdited() {
		
		try {
			String text = inflatedFlowEdit.getText().trim();
			if (text.isEmpty()) text = "0.0";
			double val = DMath.toDouble(text);
			mVentilation.setInflatedFlow(val);
		}
		catch (NumberFormatException nfe) {
			final String mess = "O valor do caudal médio diário insuflado não é válido";
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	/**
	 * Mechanical ventilation is taken as the opposite of the Natural radio. This covers both
	 * radios, because Natural's listener also fires when it is deselected.
	 */
	private void ventTypeChanged() {
		mVentilation.setMechanicalVentilation(!naturalVentCheck.getSelection());
		updateVisibilityAndValues();
	}

	/**
	 * Copies the checkbox into the model flag. The refresh then switches the fan and yield fields
	 * between EN15242-derived read-only values and editable model values.
	 */
	private void autoEnergyAndYieldChecked() {
		mVentilation.hasAutoEnergyAndHeatRecoveryCons = autoEnergyAndYieldCheck.getSelection();
		updateVisibilityAndValues();
	}

	/**
	 * Rebuilds the whole normal-layout view from mVentilation and dereferences widgets that exist
	 * only when mIsRecs was false. In EN15242 mode it requires getVen15242() to be non-null. The
	 * order of the blocks matters: the auto checkbox and the type radios are set first, because
	 * the fan, heat-recovery and yield blocks read their selections rather than the model.
	 */
	private void updateVisibilityAndValues() {
		
		if (mVentilation.getVcalcMethod() == VentilationCalcMethodEn.OTHER) {
			// Index-based selection that relies on the enum order used to fill the combo in setUp.
			ventilationCombo.select(1);
		}
		else {
			ventilationCombo.select(0);
		}
		updateDescription();
		
		/* ==== System Data Group ================= */
		if (mVentilation.getVcalcMethod() == VentilationCalcMethodEn.EN15242) {
			systemDataBtn.setEnabled(true);
		}
		else {
			systemDataBtn.setEnabled(false);
		}
		
		/* ==== Rph Group ================= */
		boolean enableRphFields = true;
		// Under EN15242 the rates come from that calculation, so the three fields are disabled and
		// shown read-only.
		if (mVentilation.getVcalcMethod() == VentilationCalcMethodEn.EN15242) {
			enableRphFields = false;
		}
		
		calculatedRphEdit.setEnabled(enableRphFields);
		hardWinVentRphEdit.setEnabled(enableRphFields);
		hardSumVentRphEdit.setEnabled(enableRphFields);
		
		calculatedRphEdit.setEditable(enableRphFields);
		hardWinVentRphEdit.setEditable(enableRphFields);
		hardSumVentRphEdit.setEditable(enableRphFields);
		
		// The estimated field displays getRealRPH, not the value that harVentRPHEdited stores from
		// it. All three are rounded to 2 decimals for display.
		calculatedRphEdit.setText(Double.toString(DMath.roundf(mVentilation.getRealRPH(), 2)));
		hardWinVentRphEdit.setText(Double.toString(DMath.roundf(mVentilation.getWinterRph(), 2)));
		hardSumVentRphEdit.setText(Double.toString(DMath.roundf(mVentilation.getSummerRph(), 2)));
		
		/* ==== Ventilation rph min ================= */
		final int gColor = SWT.COLOR_DARK_GREEN;
		final int rColor = SWT.COLOR_DARK_RED;
		final Display display = Display.getCurrent();
		int color = gColor;
		final Project project = mVentilation.getUnit().getProject();
		
		if (mVentilation.getVcalcMethod() == VentilationCalcMethodEn.EN15242) {
			if (project.getProcessType() != ProcessTypeEn.EXISTENT) {
				// The comparison uses the value after DMath.roundf to 2 places, not the raw rate,
				// so the colour always matches the number printed in the label.
				final double rphMinVer = DMath.roundf(mVentilation.getVen15242().getRph(true), 2);
				if (rphMinVer < mMinRphREHValue) color = rColor;
				lblRphMin.setText(Double.toString(rphMinVer) + " h⁻¹");
				lblRphMin.setForeground(display.getSystemColor(color));
			}
			else {
				lblRphMin.setText("");
			}
		}
		else {
			// Under OTHER no minimum is computed: a placeholder is shown in green.
			lblRphMin.setText("-- h⁻¹");
			lblRphMin.setForeground(display.getSystemColor(gColor));
		}
		
		/* ==== autoEnergyAndYieldCheck ================= */
		if (mVentilation.getVcalcMethod() == VentilationCalcMethodEn.EN15242) {
			// Enabled only for EN15242 with mechanical ventilation in its data. The checkbox is
			// ticked when the model flag is set, and otherwise keeps its current state.
			if (mVentilation.getVen15242().mHasMechanicalVentilation) {
				autoEnergyAndYieldCheck.setEnabled(true);
				if (mVentilation.hasAutoEnergyAndHeatRecoveryCons) {
					autoEnergyAndYieldCheck.setSelection(true);
				}
			}
			else {
				autoEnergyAndYieldCheck.setEnabled(false);
				autoEnergyAndYieldCheck.setSelection(false);
			}
		}
		else {
			// Outside EN15242 the checkbox is forced off on screen, but the model flag
			// hasAutoEnergyAndHeatRecoveryCons is not cleared.
			autoEnergyAndYieldCheck.setEnabled(false);
			autoEnergyAndYieldCheck.setSelection(false);
		}
		
		// Under EN15242 the ventilation type follows the EN15242 data and the radios are
		// read-only. Under OTHER they are editable and mirror hasMechanicalVentilation.
		if (mVentilation.getVcalcMethod() == VentilationCalcMethodEn.EN15242) {
			naturalVentCheck.setEnabled(false);
			mecVentCheck.setEnabled(false);
			
			if (mVentilation.getVen15242().mHasMechanicalVentilation) {
				naturalVentCheck.setSelection(false);
				mecVentCheck.setSelection(true);
			}
			else {
				naturalVentCheck.setSelection(true);
				mecVentCheck.setSelection(false);
			}
		}
		else {
			
			naturalVentCheck.setEnabled(true);
			mecVentCheck.setEnabled(true);
			
			if (mVentilation.hasMechanicalVentilation()) {
				naturalVentCheck.setSelection(false);
				mecVentCheck.setSelection(true);
			}
			else {
				naturalVentCheck.setSelection(true);
				mecVentCheck.setSelection(false);
			}
		}
		
		// Mechanical with auto: read-only value taken from the EN15242 fan energy, rounded to 1
		// decimal. Mechanical without auto: the editable stored consumption. Natural: disabled and
		// shown as "0", while the stored consumption is left unchanged.
		if (mecVentCheck.getSelection()) {
			ventilatorsConsumptionEdit.setEnabled(true);
			
			if (autoEnergyAndYieldCheck.getSelection()) {
				ventilatorsConsumptionEdit.setEditable(false);
				
				final double energy = DMath.roundf(mVentilation.getVen15242().getVentilatorsEnergyUse(), 1);
				ventilatorsConsumptionEdit.setText(Double.toString(energy));
			}
			else {
				ventilatorsConsumptionEdit.setEditable(true);
				final double energy = DMath.roundf(mVentilation.getFanElectricalConsumption(), 1);
				ventilatorsConsumptionEdit.setText(Double.toString(energy));
			}
		}
		else {
			ventilatorsConsumptionEdit.setEditable(false);
			ventilatorsConsumptionEdit.setEnabled(false);
			ventilatorsConsumptionEdit.setText("0");
		}
		
		// The heat-recovery box is user-editable only for manual mechanical ventilation. With auto
		// on it mirrors the EN15242 data, and for natural ventilation it is shown unticked. Only
		// the display changes here, not isHeatStoveUsage.
		if (mecVentCheck.getSelection() && !autoEnergyAndYieldCheck.getSelection()) {
			heatRecoveryCheck.setEnabled(true);
			
			if (mVentilation.isHeatStoveUsage()) {
				heatRecoveryCheck.setSelection(true);
			}
			else {
				heatRecoveryCheck.setSelection(false);
			}
		}
		else {
			heatRecoveryCheck.setEnabled(false);
			
			if (autoEnergyAndYieldCheck.getSelection()) {
				
				if (mVentilation.getVen15242().hasHeatRecovery()) {
					heatRecoveryCheck.setSelection(true);
				}
				else {
					heatRecoveryCheck.setSelection(false);
				}
			}
			else {
				heatRecoveryCheck.setSelection(false);
			}
		}
		
		// Driven by the heat-recovery box's on-screen state as just set above, not by the model.
		if (heatRecoveryCheck.getSelection()) {
			winterYieldEdit.setEnabled(true);
			summerYieldEdit.setEnabled(true);
			inflatedFlowEdit.setEnabled(true);
			
			if (autoEnergyAndYieldCheck.getSelection()) {
				winterYieldEdit.setEditable(false);
				summerYieldEdit.setEditable(false);
				inflatedFlowEdit.setEditable(false);
				
				// Example: a heat recovery of 0.756 is displayed as 75.6 %, since the fraction is
				// multiplied by 100 and rounded to 1 decimal. The summer yield repeats it unless
				// the summer bypass is set, in which case summer shows 0.
				final double v1 = DMath.roundf(mVentilation.getVen15242().getHeatRecovery()*100., 1);
				final boolean bypass_summer = mVentilation.getVen15242().mHasSummerHeatRecBypass;
				double v2 = 0.;
				if (!bypass_summer) v2 = v1;
				final double v3 = DMath.roundf(mVentilation.getVen15242().getInsufflationFlow(), 1);
				
				winterYieldEdit.setText(Double.toString(v1));
				summerYieldEdit.setText(Double.toString(v2));
				inflatedFlowEdit.setText(Double.toString(v3));
			}
			else {
				winterYieldEdit.setEditable(true);
				summerYieldEdit.setEditable(true);
				inflatedFlowEdit.setEditable(true);
				
				final double v1 = DMath.roundf(mVentilation.getWinterHeatStoveIncome(), 1);
				final double v2 = DMath.roundf(mVentilation.getSummerHeatStoveIncome(), 1);
				final double v3 = DMath.roundf(mVentilation.getInflatedFlow(), 1);
				
				winterYieldEdit.setText(Double.toString(v1));
				summerYieldEdit.setText(Double.toString(v2));
				inflatedFlowEdit.setText(Double.toString(v3));
			}
		}
		else {
			// With no heat recovery the three fields are disabled and show "0", but the stored
			// yields and flow keep their values.
			winterYieldEdit.setEnabled(false);
			summerYieldEdit.setEnabled(false);
			inflatedFlowEdit.setEnabled(false);
			winterYieldEdit.setText("0");
			summerYieldEdit.setText("0");
			inflatedFlowEdit.setText("0");
		}
	}
}
