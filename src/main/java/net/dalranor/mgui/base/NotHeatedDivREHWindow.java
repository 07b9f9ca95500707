/*
 * Modal SWT dialog that creates or edits a not-heated space (NHPlace) of the current unit and
 * shows its reduction coefficient Bztu as the user fills it in. setUp sets editSpace to a clone of
 * the place passed to open, or to a new NHPlace. Every widget handler then writes one property
 * into editSpace, re-enables the dependent controls through the enable* helpers, and calls
 * checkBtr to show editSpace.getBtr again. Which controls are enabled depends on the space type,
 * the ventilation level and whether the project is an existing building using the not-heated-place
 * simplification. Add appends editSpace to the unit, Apply replaces the original with it, and both
 * first force focus so pending text edits are committed.
 */
package net.dalranor.mgui.base;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.reh.den.EmissivityEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceTypeEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceVentEn;
import net.dalranor.mproj.project.reh.den.VenuSizeEn;
import net.dalranor.mproj.ventilation.den.VentilationInfluenceEn;
import net.dalranor.utils.DMath;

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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Espaço não útil será uma divisão de um edifício
 * Cálculo do Btr de acordo com a tabela 16 do Manual SCE
 */
class NotHeatedDivREHWindow extends Dialog implements BaseDialogInterface {
	
	private NHPlace editSpace = null; // Objecto em edição
	private NHPlace originalSpace = null; // Objecto original
	/**
	 * Set by setUp when the project is an existing building using the simplification. In that mode
	 * direct Bztu entry is locked, the volume fields stay disabled, and spaceTypeComboChange uses
	 * its reduced enablement table.
	 */
	private boolean isSimplified = false; 
	private NHPlace result;
	
	private Shell shell;
	private Button CancelBtn;
	private Button addBtn;
	private Label label;
	private Text designEdit;
	private Label lblTipoDeEspao;
	private Combo spaceTypeCombo;
	private Label labelAi;
	private Text editAi;
	private Label fxAiBtn;
	private Label labelAu;
	private Text editAu;
	private Label fxAuBtn;
	private Label lblB;
	private Label btrResult;
	private Button setBtrCheck;
	private Text setBtrEdit;
	private Button acceptBtn;
	private Label lblClculoDoBtr;
	private Label lblV;
	private Combo venuCombo;
	private Label fxVenuBtn;
	private Button goodAirtightCheck;
	private Button badAirtightCheck;
	/**
	 * Tooltip texts for the header label, the Bztu, Venu, Ai and Au labels and the airtightness
	 * radios; createContents attaches them through GUIAux.createToolTip.
	 */
	private final String winTip = "A calcular na impossibilidade de conhecer com precisão\n" +
			"o valor da temperatura do local não útil";
	private final String btr = "Coeficiente de redução de perdas (traduz a redução da transmissão de calor)";
	private final String venu = "Volume do espaço não útil";
	private final String ai = "Somatório das áreas dos elementos que separam o espaço interior útil do espaço não útil";
	private final String au = "Somatório das áreas dos elementos que separam o espaço não útil do ambiente exterior";
	private final String gAirtight = "Espaço não útil que tem todas as ligações entre elementos bem vedadas,\n sem aberturas de ventilação permenentemente abertas";
	private final String bAirtight = "Espaço não útil permeável ao ar devido à presença de ligações e aberturas\n de ventilação permanentemente abertas";
	private Button strongVentilatedSpace;
	private Button emissivityCheck;
	private Combo emissivityCombo;
	private Button defineWindowBtn;
	private Label lblFactorSolar;
	private Label lblGtp;
	private Label removeBtn;
	private Composite composite;
	private Composite composite_1;
	private Composite composite_2;
	private Group grpInflunciaNoClculo;
	private Label lblNewLabel;
	private Combo ventInfCombo;
	private Label lblNewLabel_1;
	private Label lblM;
	private Label helpBtn;

	/**
	 * Create the dialog.
	 */
	NotHeatedDivREHWindow(final Shell parent) {
		// The title set here is copied onto the shell in createContents through getText.
		super(parent);
		setText("Espaço não útil");
	}
	
	/**
	 * A null place means setUp starts from a new NHPlace; such a place can only be stored with
	 * Add, because Apply needs an original.
	 */
	@Override
	public NHPlace open() {
		return open(null);
	}
	
	/**
	 * Null passes through as a request for a new place; any non-NHPlace object makes the cast
	 * throw ClassCastException.
	 */
	@Override
	public NHPlace open(final Object obj) {
		return open((NHPlace)obj);
	}

	/**
	 * Open the dialog.
	 */
	private NHPlace open(final NHPlace eSpace) {
		
		// Kept so setUp can clone it into editSpace and so Apply can later hand it to
		// replaceNHSpace as the place to swap out.
		originalSpace = eSpace;
		
		// The widgets must exist before setUp, which fills the combos and reads values into them;
		// the shell is already visible while setUp runs.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		
		// setUp closes the shell when no project or unit is active; the loop below then ends at
		// once because the shell is disposed.
		setUp();
		
		// Local modal event loop that blocks until the shell is disposed by Cancel, a successful
		// Add or Apply, or the window close box. An exception from any handler is passed to the
		// core crash reporter, and the loop keeps dispatching instead of unwinding out of open.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (final Exception e) {				
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		final Font font = Globals.coreWorker.normalFont;
		final Font fontBold = Globals.coreWorker.boldFont;
		final Font fontItalic = Globals.coreWorker.italicFont;
		
		shell.setFont(font);
		shell.setSize(364, 533);
		shell.setText(getText());
		// Four-column grid: most rows span all four cells, while each separator spans three and
		// the empty label created after it fills the fourth.
		shell.setLayout(new GridLayout(4, false));
		
		lblClculoDoBtr = new Label(shell, SWT.WRAP);
		lblClculoDoBtr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		GUIAux.createToolTip(lblClculoDoBtr, winTip);
		// setUp replaces this header text and its tooltip in simplified mode.
		lblClculoDoBtr.setText("Cálculo do bztu de acordo com a tabela 16 do\nManual SCE");
		lblClculoDoBtr.setFont(fontItalic);
		
		helpBtn = new Label(shell, SWT.NONE);
		helpBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent arg0) {
				Globals.coreWorker.helpWindowCalled("not_heated_div_window");
			}
		});
		helpBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		helpBtn.setImage(SWTResourceManager.getImage(NotHeatedDivREHWindow.class, "/help.png"));
		
		label = new Label(shell, SWT.NONE);
		label.setFont(font);
		label.setText("Designação");
		
		designEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		designEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		designEdit.setFont(font);
		
		lblTipoDeEspao = new Label(shell, SWT.NONE);
		lblTipoDeEspao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblTipoDeEspao.setFont(font);
		lblTipoDeEspao.setText("Tipo de espaço");
		
		new Label(shell, SWT.NONE);
		// Read-only, so the text is always one of the NHDSpaceTypeEn names added in setUp, which
		// spaceTypeComboChange maps back with fromName.
		spaceTypeCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		spaceTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		spaceTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				spaceTypeComboChange();
			}
		});
		spaceTypeCombo.setFont(font);
		
		// The three radios share the shell as parent, so SWT makes them mutually exclusive when
		// clicked; each one routes to airtightCheckChanged, which maps the selected radio to HIGH,
		// MEDIUM or LOW ventilation.
		strongVentilatedSpace = new Button(shell, SWT.RADIO);
		strongVentilatedSpace.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		strongVentilatedSpace.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				airtightCheckChanged();
			}
		});
		strongVentilatedSpace.setText("Espaço fortemente ventilado");
		strongVentilatedSpace.setFont(font);
		
		badAirtightCheck = new Button(shell, SWT.RADIO);
		badAirtightCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		badAirtightCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				airtightCheckChanged();
			}
		});
		badAirtightCheck.setText("Espaço não útil com aberturas");
		GUIAux.createToolTip(badAirtightCheck, bAirtight);
		badAirtightCheck.setFont(font);
		
		goodAirtightCheck = new Button(shell, SWT.RADIO);
		goodAirtightCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		goodAirtightCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				airtightCheckChanged();
			}
		});
		goodAirtightCheck.setText("Espaço não útil com ligações bem vedados");
		GUIAux.createToolTip(goodAirtightCheck, gAirtight);
		goodAirtightCheck.setFont(font);
		
		final Label lblEmissividadeDoEspao = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblEmissividadeDoEspao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		
		new Label(shell, SWT.NONE);
		emissivityCheck = new Button(shell, SWT.CHECK);
		emissivityCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		emissivityCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				emissivityChecked();
			}
		});
		emissivityCheck.setFont(font);
		emissivityCheck.setText("Possui emissividade");
		
		// setUp adds LOW at index 0 and NORMAL at index 1; enableEmissivity selects by those
		// indexes.
		emissivityCombo = new Combo(shell, SWT.READ_ONLY);
		emissivityCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		emissivityCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				emissivityComboChanged();
			}
		});
		emissivityCombo.setFont(font);
		
		final Label lblJanela = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblJanela.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		
		new Label(shell, SWT.NONE);
		
		// Zero-margin composite that keeps the window row aligned with the shell grid; the
		// 20-pixel indent below sets the button apart.
		composite = new Composite(shell, SWT.NONE);
		final GridLayout gl_composite = new GridLayout(4, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		defineWindowBtn = new Button(composite, SWT.NONE);
		final GridData gd_defineWindowBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_defineWindowBtn.horizontalIndent = 20;
		defineWindowBtn.setLayoutData(gd_defineWindowBtn);
		defineWindowBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				defineWindowBtnClicked();
			}
		});
		defineWindowBtn.setText("Definir janela");
		defineWindowBtn.setFont(font);
		
		removeBtn = new Label(composite, SWT.NONE);
		final GridData gd_removeBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_removeBtn.heightHint = 24;
		gd_removeBtn.widthHint = 24;
		removeBtn.setLayoutData(gd_removeBtn);
		removeBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent arg0) {
				removeBtnClicked();
			}
		});
		removeBtn.setImage(SWTResourceManager.getImage(NotHeatedDivREHWindow.class, "/delete_16.png"));
		removeBtn.setFont(font);
		removeBtn.setAlignment(SWT.CENTER);
		
		lblFactorSolar = new Label(composite, SWT.NONE);
		lblFactorSolar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		lblFactorSolar.setText("g\u252Cp=");
		lblFactorSolar.setFont(font);
		
		lblGtp = new Label(composite, SWT.NONE);
		final GridData gd_lblGtp = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_lblGtp.widthHint = 90;
		lblGtp.setLayoutData(gd_lblGtp);
		// Shows the defined window's getGtp(true), or n.d. when the space has no window or the
		// window controls are disabled.
		lblGtp.setText("n.d.");
		(lblGtp).setFont( fontBold); 
		
		final Label lblVentu = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL);
		lblVentu.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		
		new Label(shell, SWT.NONE);
		
		// Eight columns in three rows: Venu label, combo spanning six and calculator; then Ai and
		// Au each with field, unit and calculator; then four fillers and the Bztu label and result
		// spanning three.
		composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayout(new GridLayout(8, false));
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		lblV = new Label(composite_1, SWT.NONE);
		lblV.setAlignment(SWT.RIGHT);
		lblV.setText("Venu");
		GUIAux.createToolTip(lblV, venu);
		lblV.setFont(fontBold);
		
		venuCombo = new Combo(composite_1, SWT.READ_ONLY);
		venuCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		venuCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				venuComboChange();
			}
		});
		venuCombo.setFont(font);
		
		fxVenuBtn = new Label(composite_1, SWT.CENTER);
		final GridData gd_fxVenuBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_fxVenuBtn.heightHint = 24;
		gd_fxVenuBtn.widthHint = 24;
		fxVenuBtn.setLayoutData(gd_fxVenuBtn);
		fxVenuBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				fxVenuBtnClicked();
			}
		});
		fxVenuBtn.setImage(SWTResourceManager.getImage(NotHeatedDivREHWindow.class, "/calculator_icon_16.png"));
		fxVenuBtn.setFont(font);
		
		labelAi = new Label(composite_1, SWT.NONE);
		labelAi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		GUIAux.createToolTip(labelAi, ai);
		labelAi.setFont(fontBold);
		labelAi.setText("Ai");
		
		editAi = new Text(composite_1, SWT.BORDER | SWT.SINGLE);
		final GridData gd_editAi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_editAi.widthHint = 70;
		editAi.setLayoutData(gd_editAi);
		// Ai is committed when focus leaves the field, not per keystroke; the disposed check skips
		// the handler when focus is lost because the shell is closing.
		editAi.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				if (!shell.isDisposed()) {
					editAiEditingDone();
				}
			}
		});
		editAi.setFont(font);
		
		lblNewLabel_1 = new Label(composite_1, SWT.NONE);
		lblNewLabel_1.setText("m\u00B2");
		lblNewLabel_1.setFont(font);
		
		fxAiBtn = new Label(composite_1, SWT.NONE);
		final GridData gd_fxAiBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_fxAiBtn.heightHint = 24;
		gd_fxAiBtn.widthHint = 24;
		fxAiBtn.setLayoutData(gd_fxAiBtn);
		fxAiBtn.setAlignment(SWT.CENTER);
		fxAiBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				fxAiBtnClick();
			}
		});
		fxAiBtn.setFont(font);
		fxAiBtn.setImage(SWTResourceManager.getImage(NotHeatedDivREHWindow.class, "/calculator_icon_16.png"));
		
		labelAu = new Label(composite_1, SWT.NONE);
		labelAu.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		labelAu.setFont( fontBold);
		GUIAux.createToolTip(labelAu, au);
		labelAu.setText("Au");
		
		editAu = new Text(composite_1, SWT.BORDER | SWT.SINGLE);
		final GridData gd_editAu = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_editAu.widthHint = 70;
		editAu.setLayoutData(gd_editAu);
		// Same commit-on-focus-loss rule as Ai, handled by editAuEditingDone.
		editAu.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				if (!shell.isDisposed()) {
					editAuEditingDone();
				}
			}
		});
		editAu.setFont(font);
		
		lblM = new Label(composite_1, SWT.NONE);
		lblM.setText("m\u00B2");
		lblM.setFont(font);
		
		fxAuBtn = new Label(composite_1, SWT.CENTER);
		final GridData gd_fxAuBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_fxAuBtn.heightHint = 24;
		gd_fxAuBtn.widthHint = 24;
		fxAuBtn.setLayoutData(gd_fxAuBtn);
		fxAuBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(final MouseEvent e) {
				fxAuBtnClick();
			}
		});
		fxAuBtn.setFont(font);
		fxAuBtn.setImage(SWTResourceManager.getImage(NotHeatedDivREHWindow.class, "/calculator_icon_16.png"));
		// Four empty labels push the Bztu label and result into the last four columns of the third
		// row.
		new Label(composite_1, SWT.NONE);
		new Label(composite_1, SWT.NONE);
		new Label(composite_1, SWT.NONE);
		new Label(composite_1, SWT.NONE);
		
		lblB = new Label(composite_1, SWT.NONE);
		lblB.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		GUIAux.createToolTip(lblB, btr);
		lblB.setAlignment(SWT.RIGHT);
		lblB.setFont(fontBold);
		lblB.setText("Bztu =");
		
		btrResult = new Label(composite_1, SWT.NONE);
		btrResult.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		btrResult.setFont(fontBold);
		btrResult.setText("n.d.");
		GUIAux.createToolTip(btrResult, btr);
		
		// Toggles direct Bztu entry; setUp disables it in simplified mode.
		setBtrCheck = new Button(shell, SWT.CHECK);
		setBtrCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		setBtrCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				setBtrCheckChange();
			}
		});
		setBtrCheck.setFont(font);
		setBtrCheck.setText("Especificar o Bztu directamente");
		
		// Enabled only while setBtrCheck is selected; its text is parsed into editSpace only by
		// readDataFromWindow when Add or Apply is pressed.
		setBtrEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		final GridData gd_setBtrEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1);
		gd_setBtrEdit.widthHint = 60;
		setBtrEdit.setLayoutData(gd_setBtrEdit);
		setBtrEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				if (!shell.isDisposed()) {
					setBtrEditChange();
				}
			}
		});
		setBtrEdit.setEnabled(false);
		setBtrEdit.setFont(font);
		
		// updateInfluenceCombo disables or enables this group and each of its children together.
		grpInflunciaNoClculo = new Group(shell, SWT.NONE);
		grpInflunciaNoClculo.setToolTipText("Este tipo de ventilação vai influenciar a consideração dos vãos que estão \r\nem contacto com este espaço para efeitos de aplicação da norma 15242 (ventilação da fracção)");
		grpInflunciaNoClculo.setText("Influência no cálculo da ventilação");
		final GridLayout gl_grpInflunciaNoClculo = new GridLayout(1, false);
		gl_grpInflunciaNoClculo.marginHeight = 1;
		gl_grpInflunciaNoClculo.marginWidth = 1;
		grpInflunciaNoClculo.setLayout(gl_grpInflunciaNoClculo);
		grpInflunciaNoClculo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		grpInflunciaNoClculo.setFont(font);
		
		lblNewLabel = new Label(grpInflunciaNoClculo, SWT.NONE);
		lblNewLabel.setText("O tipo de ventilação do espaço é:");
		lblNewLabel.setFont(font);
		
		ventInfCombo = new Combo(grpInflunciaNoClculo, SWT.READ_ONLY);
		ventInfCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent arg0) {
				ventInfComboChanged();
			}
		});
		ventInfCombo.setToolTipText("Este tipo de ventilação vai influenciar a consideração dos vãos que estão em \r\ncontacto com este espaço para efeitos de aplicação da norma 15242 (ventilação da fracção)");
		ventInfCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		ventInfCombo.setFont(font);
		
		// Right-aligned row holding the three action buttons in a three-column grid.
		composite_2 = new Composite(shell, SWT.NONE);
		final GridLayout gl_composite_2 = new GridLayout(3, false);
		gl_composite_2.marginHeight = 0;
		gl_composite_2.marginWidth = 0;
		composite_2.setLayout(gl_composite_2);
		composite_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 4, 1));
		
		CancelBtn = new Button(composite_2, SWT.PUSH);
		final GridData gd_CancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_CancelBtn.widthHint = 80;
		CancelBtn.setLayoutData(gd_CancelBtn);
		CancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				cancelBtnClick();
			}
		});
		CancelBtn.setFont(font);
		CancelBtn.setText("Cancelar");
		
		acceptBtn = new Button(composite_2, SWT.PUSH);
		final GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				applyBtnClicked();
			}
		});
		acceptBtn.setFont(font);
		acceptBtn.setText("Aplicar");
		
		addBtn = new Button(composite_2, SWT.PUSH);
		final GridData gd_addBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_addBtn.widthHint = 80;
		addBtn.setLayoutData(gd_addBtn);
		addBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				addBtnClick();
			}
		});
		addBtn.setFont(font);
		addBtn.setText("Adicionar");
		
		GUIAux.packWindow(shell);

	}
	
	/**
	 * Closing without reading the fields leaves the unit untouched; the working copy is simply
	 * dropped.
	 */
	private void cancelBtnClick() {
		shell.close();
	}

	/**
	 * Sync o tipo de combo da influência com os dados do ENU 
	 */
	private void updateVentInfluence() {
		// Selects the ventInfCombo item whose text equals the name of editSpace's ventilation
		// influence. Nothing changes when the influence is null or no item matches, and before
		// setUp fills the combo there are no items to match.
		if( editSpace != null)
		{
			int cnt = 0;
			for( final String txt : ventInfCombo.getItems())
			{
				if( editSpace.getVentilationInfluence() != null &&
						editSpace.getVentilationInfluence().toName().equals(txt))
				{
					ventInfCombo.select(cnt);
					return;
				}
				cnt++;
			}
		}
	}
	
	/**
	 * Reads all three radios instead of the event source, because SWT also fires a selection event
	 * on the radio being deselected. Whichever event arrives, the stored level follows the radio
	 * that is now selected. When none is selected, the level falls to LOW.
	 */
	private void airtightCheckChanged() {
		
		if (strongVentilatedSpace.getSelection()) {
			editSpace.setSpaceAirtight( NHDSpaceVentEn.HIGH_VENTILATED);
			updateVentInfluence();
		} else if (badAirtightCheck.getSelection()) {
			editSpace.setSpaceAirtight( NHDSpaceVentEn.MEDIUM_VENTILATED);
			updateVentInfluence();
		} else {
			editSpace.setSpaceAirtight( NHDSpaceVentEn.LOW_VENTILATED);
			updateVentInfluence();
		}
		
		// Must follow the new level: high ventilation turns the volume fields off, and the other
		// levels may turn them back on.
		enableFieldsByVentilation();
		checkBtr();
	}

	/**
	 * The formula window is seeded with the stored Venu formula; a null result leaves everything
	 * unchanged.
	 */
	private void fxVenuBtnClicked() {
		
		final FormulaWindow fw = new FormulaWindow(shell);

		String fvVenu = fw.open( editSpace.getVsizeFormula());
		
		if( fvVenu == null)
			return;
		
		// An empty formula is stored as 0.0, which later evaluates into the smallest size class.
		if( fvVenu.isEmpty())
			fvVenu = "0.0";
		
		// The formula is stored before it is evaluated, so if evaluation throws, it stays stored
		// while the size class and combo keep their old values.
		editSpace.setVsizeFormula( fvVenu);
		
		try {
			
			// Only the size class is kept, not the number: up to and including 50 gives LESS_50 at
			// index 0, above 50 up to and including 200 gives FROM_50_TO_200 at index 1, and
			// anything larger gives MORE_200 at index 2. For example, 120 selects index 1 and
			// exactly 50 selects index 0. enableVolumes uses the same index mapping.
			final Calculable calc = new ExpressionBuilder( fvVenu).build();
			final double res = calc.calculate();
			
			int sel=0;
			if( res <= 50.0) {
				editSpace.setVsize( VenuSizeEn.LESS_50);
			}
			else if( res > 50.0 && res <= 200.0) {
				editSpace.setVsize( VenuSizeEn.FROM_50_TO_200);
				sel=1;
			}
			else {
				editSpace.setVsize( VenuSizeEn.MORE_200);
				sel=2;
			}
			
			venuCombo.select(sel);
			createVenuComboToolTip();
			
		} catch (Exception e1) {
		}
		
		checkBtr();
		
	}

	/**
	 * Evaluates the stored Venu formula again on every call to show the volume, rounded to two
	 * decimals, in the combo tooltip. An empty formula clears the tooltip, and any exception while
	 * building or evaluating shows an error text instead.
	 */
	private void createVenuComboToolTip() {
		if( editSpace.getVsizeFormula().isEmpty())
			GUIAux.createToolTip(venuCombo, "");
		else {
			try {
				
				final Calculable calc = new ExpressionBuilder( editSpace.getVsizeFormula()).build();
				final double res = calc.calculate();
				
				GUIAux.createToolTip(venuCombo, "Venu = " + DMath.roundf(res, 2) + " m\u00b3");
				
			} catch (Exception ue) {
				GUIAux.createToolTip(venuCombo, "Erro na fórmula");
				
			} 
		}
	}
	
	/**
	 * A class chosen by hand replaces a formula-defined volume only after the user confirms.
	 * Confirming clears the formula so the chosen class becomes the stored one. Declining selects
	 * the stored class again by looking up its name.
	 */
	private void venuComboChange() {
		
		boolean change = false;
		
		if( editSpace.getVsizeFormula().isEmpty())
			change = true;
		else {
			final String mess = "O valor de Venu é definido através de uma fórmula\n" + 							
								"Deseja eliminar essa fórmula ?";
			
			final int res = GUIAux.showQuestionMessage( shell, "Fórmula existente", mess, SWT.YES | SWT.NO);
			if( res == SWT.YES)
				change = true;
		}
		
		if( change) {
			final String sel = venuCombo.getText();
			final VenuSizeEn selvs = VenuSizeEn.fromName(sel);
			editSpace.setVsize( selvs);
			editSpace.setVsizeFormula("");
			createVenuComboToolTip();
			checkBtr();
		}
		else {
			// indexOf gives -1 when the stored class name is not an item; the user's selection is
			// then left on screen.
			final int selInd = venuCombo.indexOf( editSpace.getVsize().toName());
			if( selInd != -1)
				venuCombo.select(selInd);
		}
		
	}

	/**
	 * Only a porch without a window asks for confirmation, and only a No answer returns false;
	 * every other case passes.
	 */
	private boolean checkWindowInPorch() {
		
		if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.PORCH &&
				editSpace.getWindow() == null) {
			
			String mesg = "Especificou uma marquise ou equiparado mas não lhe atribuiu nenhuma janela.\n" +
					"Tem a certeza que quer continuar ?";
			
			final int res = GUIAux.showQuestionMessage(shell, "Marquise ou equiparado", mesg, SWT.YES | SWT.NO);
			if( res == SWT.YES)
				return true;
			else
				return false;
		}
	
		return true;
	}
	
	/**
	 * Adds the working copy to the unit as a new place after the fields are read, the name is
	 * checked for duplicates and a porch without a window is confirmed.
	 */
	private void addBtnClick() {
		
		// Moving focus to the shell makes any text field still being edited lose focus, so its
		// focusLost handler commits Ai, Au or the Bztu field before the values are read below.
		shell.forceFocus();
		
		final boolean success = readDataFromWindow( true);
		
		final Unit unit = Globals.coreWorker.getCurrentUnit();
		
		if( success) {
			
			// Names must be unique within the unit; if any place already has this name, nothing is
			// added.
			final NHPlace space = unit.getNotHeatedPlaceByName(editSpace.getName());
			
			if( space != null) {
				GUIAux.showWarningMessage( shell, "Erro", "A designação do espaço já existe");
				return;
			}
			
			if( !checkWindowInPorch())
				return;
			 
			// The working copy itself is stored in the unit, and the dialog closes right after so
			// it is not edited further.
			unit.addNotHeatedPlace(editSpace);
			Globals.coreWorker.setProjectChanged();
			shell.close();
			
		}
		else
			GUIAux.showWarningMessage( shell, "Erro", "Existem campos com erros \n" +
														"Corrija antes de continuar");
	}

	private boolean readDataFromWindow( final boolean errorOnName) {
		
		boolean success = true;
		
		final String name = designEdit.getText().trim();
		if( name.isEmpty() && errorOnName)
			success = false;
		else
			editSpace.setName(name);
			
		
		editSpace.setHardBtr(setBtrCheck.getSelection());
		
		if( setBtrCheck.getSelection())
			try {
				
				String tval = setBtrEdit.getText().trim();
				
				if( tval.isEmpty())
					tval = "0.0";
				editSpace.setHardBtr(DMath.toDouble(tval));
				
			} catch (final NumberFormatException nfe) {
				success = false;
			}	
		
		return success;
	}
	
	/**
	 * A new value is stored only when it differs both from the exact stored area and from its
	 * two-decimal form, because the field displays the rounded value. For example, a stored
	 * 12.3456 is shown as 12.35, so leaving the field untouched keeps 12.3456 and any formula. An
	 * empty field counts as 0.0.
	 */
	private void editAiEditingDone() {
		
		String aitxt = editAi.getText().trim();
		
		if (aitxt.isEmpty())
			aitxt = "0.0";
		
		try {
			
			final double val = DMath.toDouble(aitxt);
			if (val != editSpace.getAi() && val != DMath.toDouble(Double.toString(DMath.roundf(editSpace.getAi(), 2)))) {
				
				// Replacing a formula-defined area needs confirmation: No puts the rounded stored
				// value back and returns without refreshing Bztu, while Yes clears the formula so
				// the typed number becomes the stored one.
				if (!editSpace.getAiFormula().isEmpty()) {
					String str_msg = "O campo Ai é definido por uma fórmula.\n" + "Deseja substituir a fórmula ?";
					int resp = GUIAux.showQuestionMessage(shell, "Fórmula", str_msg, SWT.YES | SWT.NO);
					if (resp != SWT.YES) {
						editAi.setText(Double.toString(DMath.roundf(editSpace.getAi(), 2)));
						return;
					}
					editSpace.setAiFormula("");
				}
				editSpace.setAi(val);
			}
			
		} catch (NumberFormatException e) {
			// Unparsable text only warns; the stored Ai is kept, and Bztu is still refreshed
			// below.
			String str_msg = "O valor do Ai não é válido\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Valor", str_msg);
		}
		checkBtr();
		return;
	}

	/**
	 * Shows getBtr when it is zero or positive; any negative value is treated as not available and
	 * shown as n.d.
	 */
	private void checkBtr() {
		
		final double btr = editSpace.getBtr();
		if (btr >= 0.0)
			btrResult.setText(Double.toString(btr));
		else
			btrResult.setText("n.d.");
	}

	/**
	 * Same rules as editAiEditingDone, applied to Au and its formula.
	 */
	private void editAuEditingDone() {
		
		String autxt = editAu.getText().trim();
		
		if (autxt.isEmpty())
			autxt = "0.0";
		
		try {
			
			final double val = DMath.toDouble(autxt);
			if (val != editSpace.getAu() && val != DMath.toDouble(Double.toString(DMath.roundf(editSpace.getAu(), 2)))) {
				
				if (!editSpace.getAuFormula().isEmpty()) {
					final String str_msg = "O campo Au é definido por uma fórmula.\n" + "Deseja substituir a fórmula ?";
					
					final int resp = GUIAux.showQuestionMessage(shell, "Fórmula", str_msg, SWT.YES | SWT.NO);
					if (resp != SWT.YES) {
						editAu.setText(Double.toString(DMath.roundf(editSpace.getAu(), 2)));
						return;
					}
					
					editSpace.setAuFormula("");
				}
				
				editSpace.setAu(val);
			}
			
		} catch (final NumberFormatException e) {
			final String str_msg = "O valor do Au não é válido\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Valor", str_msg);
		}
		
		checkBtr();
		
		return;
		
	}

	/**
	 * A null result from the formula window changes nothing, and an empty formula becomes 0.0. The
	 * formula is stored before evaluation, so if evaluation throws, Ai keeps its previous value.
	 * Either way the field is rewritten with Ai rounded to two decimals.
	 */
	private void fxAiBtnClick() {
		
		final FormulaWindow fw = new FormulaWindow(shell);
		
		String fvAi = fw.open(editSpace.getAiFormula());
		
		if( fvAi == null)
			return;
		
		if( fvAi.isEmpty())
			fvAi = "0.0";
		
		editSpace.setAiFormula( fvAi);
		
		try {
			
			final Calculable calc = new ExpressionBuilder( fvAi).build();
			editSpace.setAi(calc.calculate());
			
		} catch (Exception e) {
		}
		
		editAi.setText(Double.toString(DMath.roundf(editSpace.getAi(), 2)));
		checkBtr();
	}

	/**
	 * Same flow as fxAiBtnClick, applied to the Au formula and value.
	 */
	private void fxAuBtnClick() {
		
		final FormulaWindow fw = new FormulaWindow(shell);
		
		String fvAu = fw.open( editSpace.getAuFormula());
		
		if( fvAu == null)
			return;
		
		if( fvAu.isEmpty())
			fvAu = "0.0";
		
		editSpace.setAuFormula( fvAu);
		
		try {
			
			final Calculable calc = new ExpressionBuilder( fvAu).build();
			editSpace.setAu( calc.calculate());
			
		} catch (Exception e) {
		}
		
		editAu.setText(Double.toString(DMath.roundf(editSpace.getAu(), 2)));
		checkBtr();
	}

	/**
	 * Checking enables the field and fills it with the stored direct value rounded to two
	 * decimals, while unchecking only disables it and keeps the stored value. The typed text
	 * reaches editSpace only in readDataFromWindow.
	 */
	private void setBtrCheckChange() {
		
		if (setBtrCheck.getSelection()) {
			editSpace.setHardBtr( true);
			setBtrEdit.setEnabled(true);
			setBtrEdit.setText(Double.toString(DMath.roundf( editSpace.getHardBtr(), 2)));
		} else {
			editSpace.setHardBtr( false);
			setBtrEdit.setEnabled(false);
		}
		checkBtr();
	}
	
	/**
	 * Stores the chosen type and decides which groups of controls apply to it; any window,
	 * emissivity flag or influence it resets is written into editSpace, not just into the widgets.
	 */
	private void spaceTypeComboChange() {
		
		final String selected = spaceTypeCombo.getText();
		final NHDSpaceTypeEn selSpace = NHDSpaceTypeEn.fromName(selected);
		editSpace.setBtrSpaceType(selSpace);
		
		// An adjacent building switches off ventilation, emissivity, window and volumes, drops any
		// window, and forces the influence to AIRTIGHT with the combo synced to it.
		if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.ADJACENT_BUILDING) {
			enableVentilation(false);
			enableEmissivity(false);
			enableWindow(false);
			enableVolumes(false);
			
			editSpace.setWindow(null);
			editSpace.setVentilationInfluence(VentilationInfluenceEn.AIRTIGHT);
			updateVentInfluence();
		}
		else {
			
			// Simplified mode never enables the volume fields. An attic gets emissivity (set on)
			// and no window, a porch gets a window but no ventilation and no emissivity (set off),
			// and other gets ventilation, emissivity and window.
			if( isSimplified) {
				if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.ATTIC) {
					enableVentilation(true);
					editSpace.setHasEmissivity( true);
					enableEmissivity( true);
					enableWindow( false);
					enableVolumes(false);
					editSpace.setWindow(null);
				} else if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.PORCH) {
					enableVentilation(false);
					editSpace.setHasEmissivity( false);
					enableEmissivity( false);
					enableWindow( true);
					enableVolumes(false);
				} else if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.OTHER) {
					enableVentilation(true);
					enableEmissivity( true);
					enableWindow( true);
					enableVolumes(false);
				}				
			}
			else
			{
				// Full mode: an attic gets everything except a window, which is also removed from
				// the data. A porch or other gets every group, but its emissivity flag is cleared,
				// so the check shows unchecked and the combo stays disabled.
				if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.ATTIC) {
					enableVentilation(true);
					editSpace.setHasEmissivity( true);
					enableEmissivity( true);
					enableWindow( false);
					enableVolumes(true);
					editSpace.setWindow(null);
				} else if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.PORCH ||
						editSpace.getBtrSpaceType() == NHDSpaceTypeEn.OTHER) {
					enableVentilation(true);
					editSpace.setHasEmissivity( false);
					enableEmissivity( true);
					enableWindow( true);
					enableVolumes(true);
				}
			}
		}
		
		// The porch rule in updateInfluenceCombo depends on the new type;
		// enableFieldsByVentilation runs after the per-type enablement so high ventilation can
		// switch the volume fields back off.
		updateInfluenceCombo();
		
		enableFieldsByVentilation();
		
		checkBtr();
	}
	

	/**
	 * Only refreshes the Bztu display; the typed value is parsed and stored later by
	 * readDataFromWindow.
	 */
	private void setBtrEditChange() {
		checkBtr();
	}

	/**
	 * Apply needs an existing original and only warns otherwise. After confirmation and a
	 * successful read, it checks the name, confirms a porch without a window, and asks the unit to
	 * replace the original with the working copy.
	 */
	private void applyBtnClicked() {
		
		shell.forceFocus();
		
		if (originalSpace == null) {
			String str_msg = "Não se encontra a editar um espaço.\n" + "Prima Adicionar para criar um novo";
			GUIAux.showWarningMessage(shell, "Erro", str_msg);
			
		} else {
			final String mess = "Tem a certeza que quer substituir o ENU '" + originalSpace.getName() +
					"' por este em edição ?";
			final int resi = GUIAux.showQuestionMessage(shell, "Substituir ENU", mess, SWT.YES | SWT.NO);
			if( resi != SWT.YES)
				return;
			
			final boolean success = readDataFromWindow( true);
			
			if (success) {
				
				final Unit unit = Globals.coreWorker.getCurrentUnit();
				
				// Verificar se o nome é único
				if( !originalSpace.getName().equals(editSpace.getName()))
				{
					for( final NHPlace place : unit.getNotHeatedPlaceLst())
						if( place.getName().equals( editSpace.getName())) {
							GUIAux.showWarningMessage( shell, "Erro", "A designação do espaço já existe");
							return;
						}					
				}
				
				if( !checkWindowInPorch())
					return;
				 
				unit.replaceNHSpace(originalSpace, editSpace);
				Globals.coreWorker.setProjectChanged();
				shell.close();
				
			} else {
				GUIAux.showWarningMessage(shell, "Erro", "Existem campos com erros \n" + "Corrija antes de continuar\n");
			}
		}
		
		return;
	}

	private void setUp() {
		
		final Project project = Globals.coreWorker.getActiveProject();
		final Unit unit = Globals.coreWorker.getCurrentUnit();
		
		// Without an active project and unit the dialog closes before editSpace is set, so no
		// handler can run against it.
		if( project == null || unit == null) {
			shell.close();
			return;
		}
		
		if( originalSpace != null) {
			try {
				editSpace = originalSpace.clone();
			} catch (CloneNotSupportedException e) {
			}
		}
		else {
			editSpace = new NHPlace();
		}
		
		// The combos are still empty here, so selections made by the enable helpers have no effect
		// (SWT ignores out-of-range indexes); the loops below set them.
		if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.ADJACENT_BUILDING) {
			enableVentilation(false);
			enableEmissivity(false);
			enableWindow(false);
			enableVolumes(false);
		} 
		
		// Simplification applies only to existing buildings whose project enables it.
		if( project.isExistingBuilding() && project.isUseNhpSimplification()) {
			
			isSimplified = true;
			
			lblClculoDoBtr.setText("A calcular de acordo com as simplificações do Manual SCE");
			GUIAux.createToolTip(lblClculoDoBtr, "Aplica-se a simplificação a todos os locais não úteis prevista no referido despacho");
			// Simplification forces a calculated Bztu: the direct flag is cleared in the data and
			// its controls are locked.
			editSpace.setHardBtr( false);
			setBtrCheck.setSelection( false);
			setBtrCheck.setEnabled(false);
			setBtrEdit.setEnabled(false);
			
			// Ventilation and volumes are off for every type in this mode, and only emissivity and
			// window vary with the space type.
			enableVentilation( false);
			enableVolumes(false);
			
			if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.ATTIC) {
				enableEmissivity(true);
				enableWindow(false);
			}
			else if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.PORCH) {
				enableEmissivity(false);
				enableWindow(true);
			}
			else if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.OTHER) {
				enableEmissivity(true);
				enableWindow(true);
			}
			
		} else {
			// Full mode: attic, porch and other enable their groups here, while an adjacent
			// building keeps the groups disabled above.
			if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.ATTIC) {
				enableVentilation( true);
				enableEmissivity( true);
				enableWindow(false);
				enableVolumes(true);
			} else if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.PORCH 
					|| editSpace.getBtrSpaceType() == NHDSpaceTypeEn.OTHER) {
				enableVentilation(true);
				enableEmissivity(true);
				enableWindow(true);
				enableVolumes(true);
			}
		}
		
		// Runs after the per-type enablement so that a highly ventilated space has its volume
		// fields switched off again.
		enableFieldsByVentilation();
		
		int ind_sel = -1;
		
		int cur_ind = 0;
		// Items follow NHDSpaceTypeEn declaration order, and the loop remembers the index whose
		// constant equals the stored type.
		for( final NHDSpaceTypeEn space : NHDSpaceTypeEn.values()) {
			
			spaceTypeCombo.add(space.toName());
			if( editSpace != null && editSpace.getBtrSpaceType() == space)
				ind_sel = cur_ind;
			cur_ind++;
		}
		
		// When no constant matches, the first item is selected and spaceTypeComboChange writes it
		// into editSpace and applies its enablement.
		if( ind_sel != -1)
			spaceTypeCombo.select(ind_sel);
		else {
			spaceTypeCombo.select(0);
			spaceTypeComboChange();
		}
		
		//
		//
		// Combo da Venu
		//
		//
		
		ind_sel = -1;
		cur_ind = 0;
		// Same pattern for the volume class: the match is selected, or index 0 is selected and
		// venuComboChange stores it.
		for( final VenuSizeEn ven : VenuSizeEn.values()) {
			
			venuCombo.add(ven.toName());
			if( editSpace.getVsize() == ven)
				ind_sel = cur_ind;
			cur_ind++;
		}
		
		if( ind_sel != -1)
			venuCombo.select(ind_sel);
		else {
			venuCombo.select(0);
			venuComboChange();
		}
		
		//
		//
		// Combo da emissividade
		//
		//
		
		emissivityCombo.add( EmissivityEn.LOW.toName());
		emissivityCombo.add( EmissivityEn.NORMAL.toName());
		
		// Index 0 is LOW and index 1 is NORMAL, so any stored emissivity other than NORMAL shows
		// as LOW.
		emissivityCombo.select(0);
		if( editSpace.getSpaceEmissivity() == EmissivityEn.NORMAL)
			emissivityCombo.select(1);
		

		//
		//
		// Combo da influência da ventilação
		//
		//
		ind_sel = -1;
		cur_ind = 0;
		// Same pattern for the ventilation influence; when nothing matches, ventInfComboChanged
		// stores the first item.
		for( final VentilationInfluenceEn vinf : VentilationInfluenceEn.values()) {
			
			ventInfCombo.add(vinf.toName());
			if( editSpace.getVentilationInfluence() == vinf)
				ind_sel = cur_ind;
			cur_ind++;
		}
		
		if( ind_sel != -1)
			ventInfCombo.select(ind_sel);
		else {
			ventInfCombo.select(0);
			ventInfComboChanged();
		}
		
		// Runs after the type is settled, because the porch rule decides whether the influence
		// group can be edited.
		updateInfluenceCombo();
		
		//
		// Preencher o resto
		//
		populateFields();
		
		// Runs after the fields are filled, so the tooltip and the Bztu label reflect the final
		// state of editSpace.
		createVenuComboToolTip();
		checkBtr();
	}
	
	/**
	 * High ventilation always disables the volume fields. Otherwise they are enabled again only in
	 * full mode and for a type other than adjacent building; in simplified mode they are left as
	 * they were.
	 */
	private void enableFieldsByVentilation() {
		
		if( editSpace.getSpaceAirtight() == NHDSpaceVentEn.HIGH_VENTILATED) {
			enableVolumes(false);
		} else {
			if( !isSimplified &&
					editSpace.getBtrSpaceType() != NHDSpaceTypeEn.ADJACENT_BUILDING) {
				enableVolumes(true);
			}
		}
	}
	
	/**
	 * Disabling clears all three radios but keeps the stored airtightness. Enabling shows the
	 * stored level, and any level other than HIGH or MEDIUM shows as well sealed.
	 */
	private void enableVentilation( final boolean enable) {
		
		strongVentilatedSpace.setEnabled( enable);
		badAirtightCheck.setEnabled(enable);
		goodAirtightCheck.setEnabled( enable);
		
		if( !enable) {
			strongVentilatedSpace.setSelection(false);
			badAirtightCheck.setSelection(false);
			goodAirtightCheck.setSelection(false);
			
		} else {
			if (editSpace.getSpaceAirtight() == NHDSpaceVentEn.HIGH_VENTILATED) {
				strongVentilatedSpace.setSelection( true);
			} else if(editSpace.getSpaceAirtight() == NHDSpaceVentEn.MEDIUM_VENTILATED) {
				badAirtightCheck.setSelection(true);
			} else {
				goodAirtightCheck.setSelection(true);
			}
		}
			
	}
	
	/**
	 * When enabled, the check and combo mirror the stored flag and emissivity, with the combo
	 * usable only if the flag is set. When disabled, both are greyed out and the check keeps
	 * whatever state it had.
	 */
	private void enableEmissivity( final boolean enable) {
		emissivityCheck.setEnabled(enable);
		
		if( enable) {
			if( editSpace.isHasEmissivity()) {
				
				emissivityCheck.setSelection( true);
				emissivityCombo.setEnabled(true);
				
				if( editSpace.getSpaceEmissivity() == EmissivityEn.LOW)
					emissivityCombo.select(0);
				else
					emissivityCombo.select(1);
				
			} else {
				emissivityCheck.setSelection( false);
				emissivityCombo.setEnabled( false);
			}
		} else {
			emissivityCombo.setEnabled(false);
		}
	}
	
	/**
	 * The four window controls are toggled together, and the g value label shows n.d. whenever
	 * they are disabled or no window is defined.
	 */
	private void enableWindow( final boolean enable) {
		
		defineWindowBtn.setEnabled(enable);
		lblFactorSolar.setEnabled(enable);
		removeBtn.setEnabled(enable);
		lblGtp.setEnabled(enable);
		
		if( enable) {
			if( editSpace.getWindow() != null)
				lblGtp.setText(Double.toString(editSpace.getWindow().getGtp( true)));
			else
				lblGtp.setText("n.d.");
		}
		else
			lblGtp.setText("n.d.");
	}
	
	/**
	 * Disabling blanks the Ai and Au fields without touching editSpace; enabling writes them back
	 * rounded to two decimals. Any size other than the two lower classes selects index 2 in the
	 * combo.
	 */
	private void enableVolumes(final boolean enable) {
		
		lblV.setEnabled(enable);
		venuCombo.setEnabled(enable);
		fxVenuBtn.setEnabled( enable);
		
		labelAi.setEnabled(enable);
		editAi.setEnabled(enable);
		fxAiBtn.setEnabled(enable);
		labelAu.setEnabled(enable);
		editAu.setEnabled(enable);
		fxAuBtn.setEnabled(enable);
		
		if( enable) {
			if( editSpace.getVsize() == VenuSizeEn.LESS_50)
				venuCombo.select(0);
			else if (editSpace.getVsize() == VenuSizeEn.FROM_50_TO_200)
				venuCombo.select(1);
			else
				venuCombo.select(2);
			
			editAi.setText(Double.toString(DMath.roundf(editSpace.getAi(), 2)));
			editAu.setText(Double.toString(DMath.roundf(editSpace.getAu(), 2)));
		}
		else {
			editAi.setText("");
			editAu.setText("");
		}
		
	}
	
	/**
	 * Preenche todos os campos da janela
	 * 
	 */
	private void populateFields() {
		
		// Text.setText throws IllegalArgumentException for null, so the stored name must not be
		// null.
		designEdit.setText(editSpace.getName());
		
		final int ind = spaceTypeCombo.indexOf( editSpace.getBtrSpaceType().toName());
		if( ind != -1)
			spaceTypeCombo.select(ind);
		
		// The direct value is shown unrounded here, while setBtrCheckChange shows it rounded to
		// two decimals.
		if( editSpace.isHardBtr()) {
			this.setBtrEdit.setText(Double.toString( editSpace.getHardBtr()));
			setBtrEdit.setEnabled(true);
		}
		else
			setBtrEdit.setEnabled( false);
		
		// Only the exact -1.0 result is skipped here; checkBtr, which setUp calls next, shows n.d.
		// for any negative value.
		if( editSpace.getBtr() != -1.0)
			this.btrResult.setText( Double.toString(editSpace.getBtr()));
			
		setBtrCheck.setSelection(editSpace.isHardBtr());
		
		return;
		
	}
	
	/**
	 * Refreshes the g value label after the window is defined, using the same getGtp(true) call as
	 * enableWindow.
	 */
	private void updateWindowData() {
		
		final Window swin = editSpace.getWindow();
		
		if( swin != null) {
			lblGtp.setText(Double.toString( editSpace.getWindow().getGtp( true)));
		}
		else {
			lblGtp.setText("n.d.");
		}
			
		
	}
	
	/**
	 * Checking also stores the combo's current text as the emissivity, so the data matches what is
	 * shown; unchecking keeps the stored emissivity value.
	 */
	private void emissivityChecked() {
		
		final boolean checked = emissivityCheck.getSelection();
		editSpace.setHasEmissivity( checked);
		emissivityCombo.setEnabled(checked);
		
		if( checked)
			emissivityComboChanged();
	}
	
	/**
	 * The read-only combo guarantees the text is one of the EmissivityEn names added in setUp.
	 */
	private void emissivityComboChanged() {
		
		final String text = emissivityCombo.getText();
		editSpace.setSpaceEmissivity( EmissivityEn.fromName(text));
	}
	
	/**
	 * The window editor is seeded with the current window; only a non-null result replaces it.
	 */
	private void defineWindowBtnClicked() {
		
		final NHDWindowDefWindow win = new NHDWindowDefWindow(shell);
		final Window res = win.open(editSpace.getWindow());
		
		if( res != null) {
			editSpace.setWindow(res);
			updateWindowData();
		}
	}
	
	/**
	 * Warns when there is nothing to remove; otherwise it drops the window only after a Yes answer
	 * and resets the g value label.
	 */
	private void removeBtnClicked() {
		
		if( editSpace != null) {
			
			if( editSpace.getWindow() == null) {
				final String mesg = "O ENU não possui nenhuma janela.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
			}
			else {
				final String mesg = "Quer remover a janela do ENU ?";
				final int res = GUIAux.showQuestionMessage(shell, "Eliminar janela", mesg, SWT.YES | SWT.NO);
				if( res == SWT.YES) {
					editSpace.setWindow(null);
					lblGtp.setText("n.d.");
				}
			}
		}
	}
	
	/**
	 * Stores the influence named by the selection and ignores a name that fromName does not
	 * resolve; the null check covers the call made from setUp.
	 */
	private void ventInfComboChanged() {
		
		if( editSpace != null) {
			
			final String sel = ventInfCombo.getText();
			final VentilationInfluenceEn vinf = VentilationInfluenceEn.fromName(sel);
			if( vinf != null)
				editSpace.setVentilationInfluence(vinf);
		}
	}
	
	/**
	 * A porch under calculation model eJUL_2021 or later, compared by toValue, locks the influence
	 * group; every other case unlocks it. Each child is toggled along with the group so that the
	 * label and combo carry the same enabled state.
	 */
	private void updateInfluenceCombo() {
		
		final Unit unit = Globals.coreWorker.getCurrentUnit();
		final CalculationModelEn cmodel = AddonsKernel.getCalculationMethod(unit);
		
		if( editSpace.getBtrSpaceType() == NHDSpaceTypeEn.PORCH && 
				cmodel.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
			grpInflunciaNoClculo.setEnabled(false);
			for( final Control ctr : grpInflunciaNoClculo.getChildren()) {
				ctr.setEnabled(false);
			}
		}
		else
		{
			grpInflunciaNoClculo.setEnabled(true);
			for( final Control ctr : grpInflunciaNoClculo.getChildren()) {
				ctr.setEnabled(true);
			}
		}
	}
}
