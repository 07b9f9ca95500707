/*
 * Runs a modal SWT dialog that edits one opaque envelope element (a Surrounding) of the current
 * unit. `open` keeps the stored element in `oldSurrounding`, builds the widgets, and then `setUp`
 * puts a clone or a fresh element into `surrounding` as the working copy. Each widget handler
 * writes its value into that working copy, sets the `changed` flag, and refreshes the dependent
 * views through `updateItemVisibility`, `updateCombos`, `setDataInEdits`, `updateDesignation` and
 * `updateUvalues`. The unit receives the working copy only through `replaceSurrounding` on Apply
 * or `addSurrounding` on Add. Previous, next and close ask before they discard a pending edit, and
 * delete always asks for confirmation.
 */
package net.dalranor.mgui.base.surr;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mcore.CoreWorker;
import net.dalranor.mgui.base.ChooseItemWindow;
import net.dalranor.mgui.base.ElementShadingWindow;
import net.dalranor.mgui.base.FormulaWindow;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.TextDefinitionWindow;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.DL118Limits;
import net.dalranor.mproj.project.calc.reh.DL118RefereceValues;
import net.dalranor.mproj.project.reh.den.EmissivityEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class SurroundingWindow extends Dialog {
	/**
	 * The element as it is stored in the unit. It is the key for previous/next navigation, replace
	 * and delete. It is null while the dialog edits an element that was never added.
	 */
	private Surrounding oldSurrounding = null;
	/**
	 * The working copy that every handler edits. It is a clone of `oldSurrounding`, or a new
	 * `Surrounding` of the current unit when there is nothing to clone.
	 */
	private Surrounding surrounding = null;
	/**
	 * Dirty flag, written only through `setSurrChanged` or by direct assignment. Previous, next
	 * and cancel read it to decide whether to ask before discarding. Apply, add, delete and
	 * navigation clear it once they finish refreshing.
	 */
	private boolean changed = false;
	/**
	 * True when the active project is an existing building. It is set once in `setUp`, and
	 * `updateItemVisibility` reads it only to decide whether the aggravate-U box may be enabled.
	 */
	private boolean isExisting = false;
	
	private Object result;
	private Shell shell;
	private Text surrDesignationEdit;
	private Combo solutionCombo;
	private Label lblNome;
	/**
	 * Like the arrows, formula and list chooser controls below, this is a `Label` with an image
	 * that works as a button through a `mouseDown` listener, not a `Button` widget.
	 */
	private Label removeBtn;
	private Text designationTextEdit;
	private Label label_12;
	private Combo orientationCombo;
	private Label label_6;
	private Label label_42;
	private Combo surrPositionCombo;
	private Group groupBox;
	private Text numberEqualsEdit;
	private Label label_5;
	private Button setAreaRadio;
	private Text areaEdit;
	private Label label_3;
	private Text widthEdit;
	private Label label_2;
	private Text heightEdit;
	private Label areaFormulaBtn;
	private Button discWindowRadio;
	private Text windowsListEdit;
	private Label windowsListBtn;
	private Button discThermalBridRadio;
	private Label thermalBridBtn;
	private Text thermalBridListEdit;
	private Label externalSurrBtn;
	private Button discExternalSurrRadio;
	private Text externalSurrListEdit;
	private Button discInternalSurrRadio;
	private Text internalSurrListEdit;
	private Label internalSurrBtn;
	private Label label_7;
	private Combo colorCombo;
	private Label label_8;
	private Text colorRealEdit;
	private Button applyBtn;
	private Button cancelBtn;
	private Button addBtn;
	private Label labelTBAssSolution;
	private Combo tbSolutionAssCombo;
	private Button isInternalSurrRadio;
	private Combo notHeatedPlaceCombo;
	private Label label_9;
	private Button aggravateUCheck;
	private Label editSolutionsBtn;
	private Label leftBtn;
	private Label rigthBtn;
	private Label editDescriptionBtn;
	private Combo surrTypeCombo;
	private Label lblPosioDoVo;
	private Button considerateShadingsCheck;
	private Group grpShadings;
	private Label lblInverno;
	private Label lblVero;
	private Label editShadingsBtn;
	private Button isVentilatedCheck;
	private Label lblGrauDeVentilao;
	private Combo ventilationDegreeCombo;
	private Label lblEmissividade;
	private Combo emissivityCombo;
	private Group grpVentiladedFacade;
	private Label lblU;
	private Label uLabel;
	private Button withSoilCheck;
	private Button soilDataBtn;
	private Label lblUmax;
	private Label lblUref;
	private Label uMaxLbl;
	private Label uRefLbl;
	private Label label;
	private Label label_1;
	private Label betaDSumLbl;
	private Label betaESumLbl;
	private Label alpha0SumLbl;
	private Label alphaHSumLbl;
	private Label alphaHWinLbl;
	private Label alpha0WinLbl;
	private Label betaEWinLbl;
	private Label betaDWinLbl;
	private Label label_15;
	private Label lblO;
	private Label label_20;
	private Label lblE;
	private Label label_22;
	private Label lblD;
	private Button intervSurrCheck;

	/**
	 * Only sets the dialog title. All widgets are built later, in `open`.
	 */
	public SurroundingWindow(Shell parent) {
		super (parent);
		setText ("Envolvente");
	}

	/**
	 * The order matters here. `createContents` builds the widgets, the shell opens and lays out,
	 * and only then does `setUp` fill the combos and load the working copy. After that, the loop
	 * pumps events until the shell is disposed by `cancelBtnClicked` or by closing the window.
	 */
	public Object open (Surrounding surrounding) {
		this.oldSurrounding = surrounding;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		while (!shell.isDisposed()) {
			// An exception thrown by any handler during dispatch is caught here and reported
			// through `sendCrashError`. The loop then keeps running, so a failing handler does not
			// close the dialog.
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}

		}
		return result;
	}

	/**
	 * Builds every widget with absolute bounds and a null layout, and wires each one to a private
	 * handler. No model data is read here; `setUp` loads it afterwards.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Font font = SWTResourceManager.getFont ("Lucida Grande", 11, 0);
		Font fontBold = SWTResourceManager.getFont ("Lucida Grande", 11, 1);
		// Lucida Grande at size 11 is the default. On any OS other than "macos", Arial at size 9
		// replaces both the plain and the bold font before any widget uses them.
		if (!CoreWorker.OS.equals ("macos")) {
			font = new Font(shell.getDisplay(), "Arial", 9, 0);
			fontBold = new Font(shell.getDisplay(), "Arial", 9, 1);
		}
		shell.setFont(font);
		// With a null layout, each `setBounds` call below is an absolute pixel position inside the
		// shell or its group, so moving a control means editing its bounds by hand.
		shell.setLayout(null);
		shell.setSize(669, 601);

		// The name is written into the working copy on focus loss only. For that reason, Apply and
		// Add read the text field again themselves instead of trusting the stored name.
		surrDesignationEdit = new Text(shell, SWT.SINGLE | SWT.BORDER);
		surrDesignationEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				surrDesignationEditChanged();
			}
		});
		surrDesignationEdit.setBounds(60, 10, 161, 24);
		surrDesignationEdit.setFont(font);

		// Lists the solution ids that match the element's place type. `updateSolutionsCombo` fills
		// it, and choosing an entry stores that solution and recomputes U.
		solutionCombo = new Combo(shell, SWT.READ_ONLY|SWT.BORDER);
		solutionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				solutionComboChanged();
			}
		});
		solutionCombo.setBounds(410, 10, 191, 27);
		solutionCombo.setFont(font);

		lblNome = new Label(shell, SWT.NONE);
		lblNome.setBounds(10, 14, 44, 17);
		lblNome.setFont(fontBold);
		lblNome.setText("Nome");

		removeBtn = new Label(shell, SWT.NONE);
		removeBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				deleteBtnClicked();
			}
		});
		removeBtn.setAlignment(SWT.CENTER);
		removeBtn.setBounds(290, 10, 25, 25);
		removeBtn.setFont(font);
		removeBtn.setImage(SWTResourceManager.getImage(SurroundingWindow.class, "/delete_16.png"));

		// Read-only text that `updateDesignation` fills with the description that `getDescription`
		// produces for the working copy.
		designationTextEdit = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		designationTextEdit.setEnabled(true);
		designationTextEdit.setFont(font);
		designationTextEdit.setBounds(10, 294, 628, 61);

		label_12 = new Label(shell, SWT.NONE);
		label_12.setBounds(340, 14, 51, 18);
		label_12.setFont(font);
		label_12.setText("Solução");

		orientationCombo = new Combo(shell, SWT.READ_ONLY|SWT.BORDER);
		orientationCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				orientationComboChanged();
			}
		});
		orientationCombo.setBounds(90, 101, 111, 27);
		orientationCombo.setFont(font);

		label_6 = new Label(shell, SWT.NONE);
		label_6.setBounds(10, 105, 71, 18);
		label_6.setFont(font);
		label_6.setText("Orientação");

		label_42 = new Label(shell, SWT.NONE);
		label_42.setBounds(10, 44, 78, 18);
		label_42.setFont(font);
		label_42.setText("Tipo de vão");

		// Chooses the place type: vertical, lower horizontal or upper horizontal, in the order
		// `setUp` adds them. Its handler is `surroundingTypeComboChanged`.
		surrPositionCombo = new Combo(shell, SWT.READ_ONLY|SWT.BORDER);
		surrPositionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				surroundingTypeComboChanged();
			}
		});
		surrPositionCombo.setBounds(410, 40, 228, 27);
		surrPositionCombo.setFont(font);

		groupBox = new Group(shell, SWT.NONE);
		groupBox.setBounds(10, 361, 628, 161);
		groupBox.setText("Dimensões");
		groupBox.setFont(font);

		numberEqualsEdit = new Text(groupBox, SWT.SINGLE | SWT.BORDER);
		numberEqualsEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				numberEqualsChanged();
			}
		});
		numberEqualsEdit.setBounds(150, 42, 81, 20);
		numberEqualsEdit.setFont(font);

		label_5 = new Label(groupBox, SWT.NONE);
		label_5.setBounds(10, 44, 121, 18);
		label_5.setFont(font);
		label_5.setText("Número de partes");

		// Despite its name, this is a check box. Ticking it switches the dimensions from width and
		// height to an explicit area.
		setAreaRadio = new Button(groupBox, SWT.CHECK);
		setAreaRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setAreaChecked();
			}
		});
		setAreaRadio.setBounds(320, 20, 191, 20);
		setAreaRadio.setFont(font);
		setAreaRadio.setText("Especificar a área do vão");

		// Starts disabled. `setDataInEdits` and `setAreaChecked` enable it only while the
		// explicit-area mode is on.
		areaEdit = new Text(groupBox, SWT.SINGLE | SWT.BORDER);
		areaEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				areaEditChanged();
			}
		});
		areaEdit.setEnabled(false);
		areaEdit.setBounds(513, 18, 71, 24);
		areaEdit.setFont(font);

		label_3 = new Label(groupBox, SWT.NONE);
		label_3.setBounds(10, 22, 78, 18);
		label_3.setFont(font);
		label_3.setText("Largura (m)");

		widthEdit = new Text(groupBox, SWT.SINGLE | SWT.BORDER);
		widthEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				surrWidthChanged();
			}
		});
		widthEdit.setBounds(90, 20, 61, 20);
		widthEdit.setFont(font);

		label_2 = new Label(groupBox, SWT.NONE);
		label_2.setBounds(170, 22, 65, 18);
		label_2.setFont(font);
		label_2.setText("Altura (m)");

		heightEdit = new Text(groupBox, SWT.SINGLE | SWT.BORDER);
		heightEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				surrHeightChanged();
			}
		});
		heightEdit.setBounds(240, 20, 61, 20);
		heightEdit.setFont(font);

		areaFormulaBtn = new Label(groupBox, SWT.NONE);
		areaFormulaBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				areaFormulaBtnClicked();
			}
		});
		areaFormulaBtn.setAlignment(SWT.CENTER);
		areaFormulaBtn.setBounds(590, 18, 28, 24);
		areaFormulaBtn.setFont(font);
		areaFormulaBtn.setImage(SWTResourceManager.getImage(SurroundingWindow.class, "/calculator_icon_16.png"));
		
		// Each of the four discount check boxes is paired with a semicolon-separated list field
		// and a chooser label. The list field and chooser are enabled only while the box is
		// ticked, which `setDataInEdits` enforces.
		discWindowRadio = new Button(groupBox, SWT.CHECK);
		discWindowRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				discountWindowsChecked();
			}
		});
		discWindowRadio.setBounds(10, 70, 235, 20);
		discWindowRadio.setFont(font);
		discWindowRadio.setText("Descontar vãos envidraçados");

		windowsListEdit = new Text(groupBox, SWT.SINGLE | SWT.BORDER);
		windowsListEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				discountWindowsListEditChanged();
			}
		});
		windowsListEdit.setEnabled(false);
		windowsListEdit.setBounds(250, 70, 334, 20);
		windowsListEdit.setFont(font);

		windowsListBtn = new Label(groupBox, SWT.NONE);
		windowsListBtn.setAlignment(SWT.CENTER);
		windowsListBtn.setImage(SWTResourceManager.getImage(SurroundingWindow.class, "/64_16.png"));
		windowsListBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				windowsListBtnClicked();
			}
		});
		windowsListBtn.setBounds(598, 70, 20, 20);
		windowsListBtn.setFont(font);

		discThermalBridRadio = new Button(groupBox, SWT.CHECK);
		discThermalBridRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				discountThermalBridgesChecked();
			}
		});
		discThermalBridRadio.setBounds(10, 90, 238, 20);
		discThermalBridRadio.setFont(font);
		discThermalBridRadio.setText("Descontar pontes térmicas / portas");

		thermalBridBtn = new Label(groupBox, SWT.CENTER);
		thermalBridBtn.setImage(SWTResourceManager.getImage(SurroundingWindow.class, "/64_16.png"));
		thermalBridBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				thermalBridgesListBtnClicked();
			}
		});
		thermalBridBtn.setBounds(598, 90, 20, 20);
		thermalBridBtn.setFont(font);

		thermalBridListEdit = new Text(groupBox, SWT.SINGLE | SWT.BORDER);
		thermalBridListEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				discountThermalBridgesListEditChanged();
			}
		});
		thermalBridListEdit.setEnabled(false);
		thermalBridListEdit.setBounds(250, 90, 334, 20);
		thermalBridListEdit.setFont(font);
		
		externalSurrBtn = new Label(groupBox, SWT.CENTER);
		externalSurrBtn.setImage(SWTResourceManager.getImage(SurroundingWindow.class, "/64_16.png"));
		externalSurrBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				externalSurrBtnClicked();
			}
		});
		externalSurrBtn.setBounds(598, 110, 20, 20);
		externalSurrBtn.setFont(font);

		discExternalSurrRadio = new Button(groupBox, SWT.CHECK);
		discExternalSurrRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				discountExternalSurrChecked();
			}
		});
		discExternalSurrRadio.setBounds(10, 110, 235, 20);
		discExternalSurrRadio.setFont(font);
		discExternalSurrRadio.setText("Descontar envolventes exteriores");

		externalSurrListEdit = new Text(groupBox, SWT.SINGLE | SWT.BORDER);
		externalSurrListEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				discountExternalSurrEditChanged();
			}
		});
		externalSurrListEdit.setEnabled(false);
		externalSurrListEdit.setBounds(250, 110, 334, 20);
		externalSurrListEdit.setFont(font);

		discInternalSurrRadio = new Button(groupBox, SWT.CHECK);
		discInternalSurrRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				discountInternalSurrChecked();
			}
		});
		discInternalSurrRadio.setBounds(10, 130, 235, 20);
		discInternalSurrRadio.setFont(font);
		discInternalSurrRadio.setText("Descontar envolventes interiores");

		internalSurrListEdit = new Text(groupBox, SWT.SINGLE | SWT.BORDER);
		internalSurrListEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				discountInternalSurrEditChanged();
			}
		});
		internalSurrListEdit.setEnabled(false);
		internalSurrListEdit.setBounds(250, 130, 334, 20);
		internalSurrListEdit.setFont(font);

		internalSurrBtn = new Label(groupBox, SWT.CENTER);
		internalSurrBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				internalSurrBtnClicked();
			}
		});
		internalSurrBtn.setImage(SWTResourceManager.getImage(SurroundingWindow.class, "/64_16.png"));
		internalSurrBtn.setBounds(598, 130, 20, 20);
		internalSurrBtn.setFont(font);

		label_7 = new Label(shell, SWT.NONE);
		label_7.setBounds(227, 105, 71, 18);
		label_7.setFont(font);
		label_7.setText("Tonalidade");

		colorCombo = new Combo(shell, SWT.READ_ONLY|SWT.BORDER);
		colorCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				surroundingColorComboChanged();
			}
		});
		colorCombo.setBounds(310, 101, 111, 24);
		colorCombo.setFont(font);

		label_8 = new Label(shell, SWT.NONE);
		label_8.setBounds(447, 105, 31, 18);
		label_8.setFont(font);
		label_8.setText("Cor");

		colorRealEdit = new Text(shell, SWT.SINGLE | SWT.BORDER);
		colorRealEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				surroundingRealColorEditChanged();
			}
		});
		colorRealEdit.setBounds(488, 102, 150, 24);
		colorRealEdit.setFont(font);

		applyBtn = new Button(shell, SWT.PUSH);
		applyBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				applyBtnClicked();
			}
		});
		applyBtn.setBounds(468, 539, 80, 25);
		applyBtn.setFont(font);
		applyBtn.setText("Aplicar");

		cancelBtn = new Button(shell, SWT.PUSH);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnClicked();
			}
		});
		cancelBtn.setBounds(378, 539, 80, 25);
		cancelBtn.setFont(font);
		cancelBtn.setText("Sair");

		addBtn = new Button(shell, SWT.PUSH);
		addBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addBtnClicked();
			}
		});
		addBtn.setBounds(558, 539, 80, 25);
		addBtn.setFont(font);
		addBtn.setText("Adicionar");

		labelTBAssSolution = new Label(shell, SWT.NONE);
		labelTBAssSolution.setBounds(10, 75, 130, 16);
		labelTBAssSolution.setFont(font);
		labelTBAssSolution.setText("Associada à solução");

		// Has two meanings. For doors it lists frame air permeability classes
		// (`setDoorAssociation`). For other types it lists solution ids for thermal-bridge
		// association (`updateTBSolutionCombo`). `tbAssComboChanged` interprets the chosen text by
		// type.
		tbSolutionAssCombo = new Combo(shell, SWT.READ_ONLY|SWT.BORDER);
		tbSolutionAssCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tbAssComboChanged();
			}
		});
		tbSolutionAssCombo.setBounds(148, 70, 138, 27);
		tbSolutionAssCombo.setFont(font);

		// A check box: ticking it attaches the first not-heated place of the unit.
		// `notHeatedPlaceCombo` is enabled and filled only while the element's position is
		// internal.
		isInternalSurrRadio = new Button(shell, SWT.CHECK);
		isInternalSurrRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				nhplaceChecked();
			}
		});
		isInternalSurrRadio.setBounds(310, 71, 159, 24);
		isInternalSurrRadio.setFont(font);
		isInternalSurrRadio.setText("É envolvente interior");

		notHeatedPlaceCombo = new Combo(shell, SWT.READ_ONLY|SWT.BORDER);
		notHeatedPlaceCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				nhplaceComboChanged();
			}
		});
		notHeatedPlaceCombo.setBounds(488, 70, 150, 27);
		notHeatedPlaceCombo.setFont(font);

		label_9 = new Label(shell, SWT.NONE);
		label_9.setBounds(10, 270, 71, 18);
		label_9.setFont(font);
		label_9.setText("Descrição");

		aggravateUCheck = new Button(shell, SWT.CHECK);
		aggravateUCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				aggravateUChecked();
			}
		});
		aggravateUCheck.setBounds(10, 138, 294, 16);
		aggravateUCheck.setFont(font);
		aggravateUCheck.setText("Agravar U em 35% para contabilizar PTP's");

		editSolutionsBtn = new Label(shell, SWT.NONE);
		editSolutionsBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				solutionBtnClicked();
			}
		});
		editSolutionsBtn.setImage(SWTResourceManager.getImage(SurroundingWindow.class, "/64_16.png"));
		editSolutionsBtn.setFont(font);
		editSolutionsBtn.setAlignment(SWT.CENTER);
		editSolutionsBtn.setBounds(618, 14, 20, 20);

		leftBtn = new Label(shell, SWT.NONE);
		leftBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				prevBtnClicked();
			}
		});
		leftBtn.setAlignment(SWT.CENTER);
		leftBtn.setFont(font);
		leftBtn.setBounds(227, 10, 25, 25);
		leftBtn.setImage(SWTResourceManager.getImage(SurroundingWindow.class, "/arrow_left.png"));

		rigthBtn = new Label(shell, SWT.NONE);
		rigthBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				nextBtnClicked();
			}
		});
		rigthBtn.setImage(SWTResourceManager.getImage(SurroundingWindow.class, "/arrow_right.png"));
		rigthBtn.setFont(font);
		rigthBtn.setAlignment(SWT.CENTER);
		rigthBtn.setBounds(260, 10, 25, 25);

		editDescriptionBtn = new Label(shell, SWT.NONE);
		editDescriptionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				editDescriptionClicked();
			}
		});
		editDescriptionBtn.setImage(SWTResourceManager.getImage(SurroundingWindow.class, "/64_16.png"));
		editDescriptionBtn.setFont(font);
		editDescriptionBtn.setAlignment(SWT.CENTER);
		editDescriptionBtn.setBounds(97, 268, 20, 20);

		// Lists only the values from `SurroundingTypeEn.rehValues`. Changing it can switch the
		// meaning of `tbSolutionAssCombo` and the enabled panels.
		surrTypeCombo = new Combo(shell, SWT.READ_ONLY);
		surrTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				surrTypeComboChanged();
			}
		});
		surrTypeCombo.setFont(font);
		surrTypeCombo.setBounds(90, 40, 196, 27);

		lblPosioDoVo = new Label(shell, SWT.NONE);
		lblPosioDoVo.setText("Posição do vão");
		lblPosioDoVo.setFont(font);
		lblPosioDoVo.setBounds(310, 44, 100, 18);

		considerateShadingsCheck = new Button(shell, SWT.CHECK);
		considerateShadingsCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				considerateShadingsChecked();
			}
		});
		considerateShadingsCheck.setText("Considerar sombreamentos do vão");
		considerateShadingsCheck.setFont(font);
		considerateShadingsCheck.setBounds(10, 160, 247, 16);
		
		// Shows the winter (upper row) and summer (lower row) shading values. The initial label
		// texts are always overwritten by `enableShadings`, either with the element's values or
		// with "-".
		grpShadings = new Group(shell, SWT.NONE);
		grpShadings.setText("Ângulos de sombreamento");
		grpShadings.setFont(font);
		grpShadings.setEnabled(true);
		grpShadings.setBounds(10, 182, 311, 80);
		
		lblInverno = new Label(grpShadings, SWT.NONE);
		lblInverno.setText("Inverno");
		lblInverno.setFont(font);
		lblInverno.setBounds(10, 35, 51, 18);
		
		lblVero = new Label(grpShadings, SWT.NONE);
		lblVero.setText("Verão");
		lblVero.setFont(font);
		lblVero.setBounds(10, 55, 51, 18);
		
		label = new Label(grpShadings, SWT.NONE);
		label.setText("α");
		label.setFont(font);
		label.setBounds(77, 15, 10, 16);
		
		label_1 = new Label(grpShadings, SWT.NONE);
		label_1.setText("h");
		label_1.setFont(font);
		label_1.setBounds(87, 20, 10, 16);
		
		betaDSumLbl = new Label(grpShadings, SWT.NONE);
		betaDSumLbl.setText("0.25");
		betaDSumLbl.setFont(font);
		betaDSumLbl.setBounds(265, 56, 40, 16);
		
		betaESumLbl = new Label(grpShadings, SWT.NONE);
		betaESumLbl.setText("0.25");
		betaESumLbl.setFont(font);
		betaESumLbl.setBounds(207, 56, 40, 16);
		
		alpha0SumLbl = new Label(grpShadings, SWT.NONE);
		alpha0SumLbl.setText("0.25");
		alpha0SumLbl.setFont(font);
		alpha0SumLbl.setBounds(144, 56, 40, 16);
		
		alphaHSumLbl = new Label(grpShadings, SWT.NONE);
		alphaHSumLbl.setText("0.25");
		alphaHSumLbl.setFont(font);
		alphaHSumLbl.setBounds(77, 56, 40, 16);
		
		alphaHWinLbl = new Label(grpShadings, SWT.NONE);
		alphaHWinLbl.setText("0.25");
		alphaHWinLbl.setFont(font);
		alphaHWinLbl.setBounds(77, 36, 40, 16);
		
		alpha0WinLbl = new Label(grpShadings, SWT.NONE);
		alpha0WinLbl.setText("0.25");
		alpha0WinLbl.setFont(font);
		alpha0WinLbl.setBounds(144, 36, 40, 16);
		
		betaEWinLbl = new Label(grpShadings, SWT.NONE);
		betaEWinLbl.setText("0.25");
		betaEWinLbl.setFont(font);
		betaEWinLbl.setBounds(207, 36, 40, 16);
		
		betaDWinLbl = new Label(grpShadings, SWT.NONE);
		betaDWinLbl.setText("0.25");
		betaDWinLbl.setFont(font);
		betaDWinLbl.setBounds(265, 36, 40, 16);
		
		label_15 = new Label(grpShadings, SWT.NONE);
		label_15.setText("α");
		label_15.setFont(font);
		label_15.setBounds(149, 15, 10, 16);
		
		lblO = new Label(grpShadings, SWT.NONE);
		lblO.setText("o");
		lblO.setFont(font);
		lblO.setBounds(159, 20, 10, 16);
		
		label_20 = new Label(grpShadings, SWT.NONE);
		label_20.setText("β");
		label_20.setFont(font);
		label_20.setBounds(210, 15, 10, 16);
		
		lblE = new Label(grpShadings, SWT.NONE);
		lblE.setText("e");
		lblE.setFont(font);
		lblE.setBounds(220, 20, 10, 16);
		
		label_22 = new Label(grpShadings, SWT.NONE);
		label_22.setText("β");
		label_22.setFont(font);
		label_22.setBounds(270, 15, 10, 16);
		
		lblD = new Label(grpShadings, SWT.NONE);
		lblD.setText("d");
		lblD.setFont(font);
		lblD.setBounds(280, 20, 10, 16);

		editShadingsBtn = new Label(shell, SWT.NONE);
		editShadingsBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				editShadingsBtnClicked();
			}
		});
		editShadingsBtn.setImage(SWTResourceManager.getImage(SurroundingWindow.class, "/64_16.png"));
		editShadingsBtn.setFont(font);
		editShadingsBtn.setAlignment(SWT.CENTER);
		editShadingsBtn.setBounds(260, 158, 20, 20);
		
		// Its children are enabled together by `enableVentilatedWallPanel`. The two combos inside
		// are enabled only when the ventilated box is also set.
		grpVentiladedFacade = new Group(shell, SWT.NONE);
		grpVentiladedFacade.setText("Fachada ventilada");
		grpVentiladedFacade.setFont(font);
		grpVentiladedFacade.setEnabled(true);
		grpVentiladedFacade.setBounds(327, 158, 311, 104);
		
		isVentilatedCheck = new Button(grpVentiladedFacade, SWT.CHECK);
		isVentilatedCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				isVentilatedChecked();
			}
		});
		isVentilatedCheck.setBounds(10, 16, 211, 20);
		isVentilatedCheck.setText("Possui fachada ventilada");
		isVentilatedCheck.setFont(font);
		
		emissivityCombo = new Combo(grpVentiladedFacade, SWT.READ_ONLY);
		emissivityCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				emissivityComboChanged();
			}
		});
		emissivityCombo.setBounds(140, 70, 161, 27);
		emissivityCombo.setFont(font);
		
		ventilationDegreeCombo = new Combo(grpVentiladedFacade, SWT.READ_ONLY);
		ventilationDegreeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ventilationDegreeComboChanged();
			}
		});
		ventilationDegreeCombo.setBounds(140, 38, 161, 27);
		ventilationDegreeCombo.setFont(font);
		
		lblGrauDeVentilao = new Label(grpVentiladedFacade, SWT.NONE);
		lblGrauDeVentilao.setBounds(10, 42, 124, 18);
		lblGrauDeVentilao.setText("Grau de ventilação");
		lblGrauDeVentilao.setFont(font);
		
		lblEmissividade = new Label(grpVentiladedFacade, SWT.NONE);
		lblEmissividade.setBounds(10, 74, 124, 18);
		lblEmissividade.setText("Emissividade");
		lblEmissividade.setFont(font);
		
		lblU = new Label(shell, SWT.NONE);
		lblU.setText("U = ");
		lblU.setFont(font);
		lblU.setBounds(10, 535, 31, 18);
		
		// Colored by `updateUvalues` according to how the computed U compares with the reference
		// and maximum values.
		uLabel = new Label(shell, SWT.NONE);
		uLabel.setText("- W/m².°C");
		uLabel.setFont(fontBold);
		uLabel.setBounds(45, 535, 165, 18);
		
		withSoilCheck = new Button(shell, SWT.CHECK);
		withSoilCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				withSoilChecked();
			}
		});
		withSoilCheck.setText("Está em contacto com o solo");
		withSoilCheck.setFont(font);
		withSoilCheck.setBounds(337, 263, 211, 24);
		
		// Starts disabled and is enabled only by `enableWithSoil`, when the element is marked as
		// in contact with the soil.
		soilDataBtn = new Button(shell, SWT.NONE);
		soilDataBtn.setEnabled(false);
		soilDataBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				soilDataBtnClicked();
			}
		});
		soilDataBtn.setText("Dados");
		soilDataBtn.setFont(font);
		soilDataBtn.setBounds(558, 263, 80, 25);
		
		lblUmax = new Label(shell, SWT.NONE);
		lblUmax.setText("Umax = ");
		lblUmax.setFont(font);
		lblUmax.setBounds(220, 528, 52, 18);
		
		lblUref = new Label(shell, SWT.NONE);
		lblUref.setText("Uref = ");
		lblUref.setFont(font);
		lblUref.setBounds(220, 546, 52, 18);
		
		uMaxLbl = new Label(shell, SWT.NONE);
		uMaxLbl.setText("-");
		uMaxLbl.setFont(font);
		uMaxLbl.setBounds(275, 528, 85, 18);
		
		uRefLbl = new Label(shell, SWT.NONE);
		uRefLbl.setText("-");
		uRefLbl.setFont(font);
		uRefLbl.setBounds(275, 546, 85, 18);
		
		// `setUp` enables this box only for the big-remodeling process type. While it is disabled,
		// `setDataInEdits` does not touch its selection.
		intervSurrCheck = new Button(shell, SWT.CHECK);
		intervSurrCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				intervSurrChecked();
			}
		});
		intervSurrCheck.setText("A envolvente foi sujeita a intervenção ?");
		intervSurrCheck.setFont(font);
		intervSurrCheck.setBounds(327, 135, 294, 16);

		GUIAux.packWindow(shell);
	}
	
	/**
	 * Creates the soil data object on first use so the soil window always receives a non-null
	 * object. A null return from the window keeps the stored data and leaves the dirty flag alone.
	 * U is recomputed in both cases.
	 */
	private void soilDataBtnClicked() {
		Surrounding surr = this.surrounding;
		ISO13370Window win = new ISO13370Window(this.shell);
		if (surr.getWithSoilData() == null) {
			ISO13370Object soilObj = new ISO13370Object (this.surrounding);
			surr.setWithSoilData(soilObj);
		}
		ISO13370Object ret = win.open(surr.getWithSoilData(), null);
		if (ret != null) {
			surr.setWithSoilData(ret);
			updateDesignation();
			setSurrChanged(true);
		}
		updateUvalues();
	}
	
	/**
	 * Writes the flag first. `updateItemVisibility` then runs `enableWithSoil`, which enables the
	 * data button to match, and the same pass can disable orientation, aggravate U and the
	 * ventilated facade panel for soil elements.
	 */
	private void withSoilChecked() {
		Surrounding surr = this.surrounding;
		boolean checked = this.withSoilCheck.getSelection();
		surr.setWithSoilElement(checked);
		updateItemVisibility();
		updateDesignation();
		setSurrChanged(true);
		updateUvalues();
	}
	
	/**
	 * The dirty flag is set before the text window opens, so it stays set even when the user
	 * cancels or returns the same text.
	 */
	private void editDescriptionClicked() {	
		setSurrChanged(true);
		TextDefinitionWindow win = new TextDefinitionWindow(shell);
		String res = win.open(ComponentDescEn.SURROUNDING.toValue(), TextDefinitionWindow.BASE_DESCRIPTION_EN, this.surrounding.getDescription(), this.surrounding);
		if (res != null) {
			if (res.equals(this.surrounding.getDescription()) == true) {
				return;
			}
			this.surrounding.setDescription(res);
			updateDesignation();
			setSurrChanged(true);
		}
		
	}
	
	/**
	 * Maps the combo text back to the enum with `EmissivityEn.fromName`. The combo holds exactly
	 * the two names added in `setUp`.
	 */
	private void emissivityComboChanged() {
		Surrounding surr = this.surrounding;
		String txt = this.emissivityCombo.getText();
		surr.setEmissivity(EmissivityEn.fromName(txt));
		updateDesignation();
		setSurrChanged(true);
	}
	
	/**
	 * Only "Fortemente" sets strong ventilation. Any other text, including the second item or an
	 * empty combo, stores false.
	 */
	private void ventilationDegreeComboChanged() {
		Surrounding surr = this.surrounding;
		
		String txt = this.ventilationDegreeCombo.getText();
		if (txt.equals("Fortemente")) {
			surr.setStrongVentilated(true);
		}
		else {
			surr.setStrongVentilated(false);
		}
		updateDesignation();
		setSurrChanged(true);
	}

	/**
	 * After the flag is stored, `updateItemVisibility` re-runs `enableVentilatedWallPanel`, which
	 * enables the degree and emissivity combos and selects the element's current values when the
	 * flag is true.
	 */
	private void isVentilatedChecked() {
		Surrounding surr = this.surrounding;
		
		boolean checked = this.isVentilatedCheck.getSelection();
		surr.setVentilatedElement(checked);
		updateItemVisibility();
		updateDesignation();
		setSurrChanged(true);
	}
	
	/**
	 * The shading window edits the working copy directly. Afterwards the dialog is marked changed
	 * whatever the user did there, and `enableShadings(true)` redraws the angle labels from the
	 * element.
	 */
	private void editShadingsBtnClicked() {
		ElementShadingWindow win = new ElementShadingWindow(this.shell);
		win.open(this.surrounding);
		updateDesignation();
		setSurrChanged(true);
		enableShadings(true);
	}
	
	/**
	 * Enables the shading editor button to match the box, then lets `updateItemVisibility` rebuild
	 * the whole shading panel from the element's own shading flag.
	 */
	private void considerateShadingsChecked() {
		boolean checked = this.considerateShadingsCheck.getSelection();
		this.editShadingsBtn.setEnabled(checked);
		updateItemVisibility();
		updateDesignation();
		setSurrChanged(true);
	}
	
	/**
	 * Returns early when the type is unchanged, so reselecting the same item does not set the
	 * dirty flag. For doors, the association combo is rebuilt with permeability classes by
	 * `updateItemVisibility`, so the solution-id rebuild is skipped.
	 */
	private void surrTypeComboChanged() {
		String txt = this.surrTypeCombo.getText();
		SurroundingTypeEn ntype = SurroundingTypeEn.fromName(txt);
		
		if (ntype == this.surrounding.getType()) {
			return;
		}
		
		this.surrounding.setType(ntype);
		updateItemVisibility();
		if (this.surrounding.getType() != SurroundingTypeEn.DOOR) {
			updateTBSolutionCombo();
		}
		updateDesignation();
		setSurrChanged(true);
		updateUvalues();
	}

	/**
	 * Moves to the unit's next element after an optional discard prompt. When there is no next
	 * element, nothing changes. The flag is cleared last because the refresh calls can themselves
	 * set it: `setDataInEdits` may auto-select a solution and fire `solutionComboChanged`.
	 */
	private void nextBtnClicked() {
		if (this.changed == true) {
			String mssg = "A envolvente foi modificada. Deseja perder as alterações?";
			int reply = GUIAux.showQuestionMessage(this.shell, "Envolvente modificada", mssg,
					SWT.YES|SWT.NO);
			if (reply != SWT.YES) {
				return;
			}
		}
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Surrounding next_surr = unit.getNextSurrounding(this.oldSurrounding);
		if (next_surr != null) {
			this.oldSurrounding = next_surr;
			try {
				this.surrounding = this.oldSurrounding.clone () ;
			} catch (CloneNotSupportedException e) { }
			
			// The refresh order matters. Visibility syncs the enable state and selections from the
			// new element first. `updateCombos` then sets the type and position combos, and
			// `setDataInEdits` fills the text fields and solution combos.
			updateItemVisibility();
			updateCombos();
			setDataInEdits();
			updateDesignation();
			this.changed = false;
		}
	}
	
	/**
	 * Mirror of `nextBtnClicked` that uses the unit's previous element. When the current element
	 * is the first one, it does nothing.
	 */
	private void prevBtnClicked() {
		if (this.changed == true) {
			String mssg = "A envolvente foi modificada. Deseja perder as alterações?";
			int reply = GUIAux.showQuestionMessage(this.shell, "Envolvente modificada", mssg,
					SWT.YES|SWT.NO);
			if (reply != SWT.YES) {
				return;
			}
		}
		
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Surrounding prev_surr = unit.getPreviousSurrounding(this.oldSurrounding);
		if (prev_surr != null) {
			this.oldSurrounding = prev_surr;
			try {
				this.surrounding = this.oldSurrounding.clone () ;
			} catch (CloneNotSupportedException e) { }
			updateItemVisibility();
			updateCombos();
			setDataInEdits();
			updateDesignation();
			this.changed = false;
		}
	}
	
	/**
	 * Enables or disables each optional panel according to element type, position and place type.
	 * Each `enable*` helper also copies the element's values into its widgets. Some helpers write
	 * back into the element when they disable (ventilated flag, aggravate-U flag), so calling this
	 * can change the working copy. Types other than NORMAL, DOOR, BEAM, COLUMN and BLIND_BOX
	 * change nothing.
	 */
	private void updateItemVisibility() {
		Surrounding surr = this.surrounding;
		SurroundingTypeEn type = surr.getType();
		SurroundingPlacePosEn pos = surr.getPosition();
		SurroundingPlaceTypeEn ptype = surr.getPlaceType();
		
		// For a normal element, the association combo is disabled.
		// `enableSolutionAssociation(false)` also restores its non-door label through
		// `setDoorAssociation(false)`.
		if (surr.getType() == SurroundingTypeEn.NORMAL) {
			enableSolutionAssociation(false);
			// Orientation applies only to an external vertical element that is not in contact with
			// the soil. For example, a vertical wall toward a not-heated place gets its
			// orientation combo disabled.
			if (surr.isWithSoilElement() == false && pos != SurroundingPlacePosEn.INTERNAL && 
					ptype == SurroundingPlaceTypeEn.VERTICAL) {
				enableOrientation(true);
			}
			else {
				enableOrientation(false);
			}
			// Color is off for every lower horizontal element and for internal elements other than
			// upper horizontal. An internal ceiling keeps the color controls enabled.
			if ((pos == SurroundingPlacePosEn.INTERNAL && ptype != SurroundingPlaceTypeEn.UPPER_HORIZONTAL) 
					|| ptype == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
				enableColor(false);
			}
			else {
				enableColor(true);
			}
			// The 35% U aggravation is offered only for existing buildings and only when the
			// element is not in contact with the soil. Disabling it also clears the element's
			// flag.
			if (this.isExisting == true && surr.isWithSoilElement() == false) {
				enableAgravateU(true);
			}
			else {
				enableAgravateU(false);
			}
			if (ptype == SurroundingPlaceTypeEn.VERTICAL && pos != SurroundingPlacePosEn.INTERNAL) {
				enableShadingSelection(true);
			}
			else {
				enableShadingSelection(false);
			}
			if (pos != SurroundingPlacePosEn.INTERNAL && ptype == SurroundingPlaceTypeEn.VERTICAL
					&& surr.isWithSoilElement() == false) {
				
				enableVentilatedWallPanel(true);
			}
			else {
				enableVentilatedWallPanel(false);
			}
			// Soil contact is offered for any external element that is not upper horizontal, so
			// both walls and floors qualify.
			if (ptype != SurroundingPlaceTypeEn.UPPER_HORIZONTAL && pos != SurroundingPlacePosEn.INTERNAL) {
				enableWithSoil(true);
			}
			else {
				enableWithSoil(false);
			}
		}
		else if (surr.getType() == SurroundingTypeEn.DOOR) {
			setDoorAssociation(true);
			if (pos == SurroundingPlacePosEn.INTERNAL) {
				enableOrientation(false);
			}
			else {
				enableOrientation(true);
			}
			if (pos == SurroundingPlacePosEn.INTERNAL && ptype != SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
				enableColor(false);
			}
			else {
				enableColor(true);
			}
			enableAgravateU(false);
			if (ptype == SurroundingPlaceTypeEn.VERTICAL && pos != SurroundingPlacePosEn.INTERNAL) {
				enableShadingSelection(true);
			}
			else {
				enableShadingSelection(false);
			}
			enableVentilatedWallPanel(false);
			enableWithSoil(false);
		}
		else if (type == SurroundingTypeEn.BEAM || type == SurroundingTypeEn.COLUMN 
				|| type == SurroundingTypeEn.BLIND_BOX) {
			enableSolutionAssociation(true);
			if (pos == SurroundingPlacePosEn.INTERNAL) {
				enableOrientation(false);
			}
			else {
				enableOrientation(true);
			}
			if (pos == SurroundingPlacePosEn.INTERNAL && ptype != SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
				enableColor(false);
			}
			else {
				enableColor(true);
			}
			enableAgravateU(false);
			if (ptype == SurroundingPlaceTypeEn.VERTICAL && pos != SurroundingPlacePosEn.INTERNAL) {
				enableShadingSelection(true);
			}
			else {
				enableShadingSelection(false);
			}
			if (pos == SurroundingPlacePosEn.INTERNAL) {
				enableVentilatedWallPanel(false);
			}
			else {
				enableVentilatedWallPanel(true);
			}
			enableWithSoil(false);
		}
	}
	
	/**
	 * Enabling mirrors the element's soil flag into the box and the data button. Disabling unticks
	 * the box and disables the button, but leaves the element's soil flag as it is.
	 */
	private void enableWithSoil (boolean enable) {
		Surrounding surr = this.surrounding;
		this.withSoilCheck.setEnabled(enable);
		if (enable) {
			if (surr.isWithSoilElement()) {
				this.withSoilCheck.setSelection(true);
				this.soilDataBtn.setEnabled(true);
			}
			else {
				this.withSoilCheck.setSelection(false);
				this.soilDataBtn.setEnabled(false);
			}
		}
		else {
			this.withSoilCheck.setSelection(false);
			this.soilDataBtn.setEnabled(false);
		}
	}
	
	/**
	 * Every child of the facade group gets the same enable state first. Disabling also writes
	 * false into the element's ventilated flag, so a move to an internal or horizontal position
	 * drops a previously set ventilated facade.
	 */
	private void enableVentilatedWallPanel(boolean enable) {
		Surrounding surr = this.surrounding;
		
		for (Control item : this.grpVentiladedFacade.getChildren()) {
			item.setEnabled(enable);
		}
		if (enable) {
			if (surr.isVentilatedElement() == true) {
				enableVentilatedWall(true);
				this.isVentilatedCheck.setSelection(true);
			}
			else {
				enableVentilatedWall(false);
				this.isVentilatedCheck.setSelection(false);
			}
		}
		else {
			surr.setVentilatedElement(false);
			this.isVentilatedCheck.setSelection(false);
		}
		
	}
	
	/**
	 * The selection indices depend on the item order in `setUp`: "Fortemente" is index 0, and
	 * `EmissivityEn.LOW` comes before NORMAL. Changing either add order requires changing these
	 * indices.
	 */
	private void enableVentilatedWall(boolean enable) {
		Surrounding surr = this.surrounding;
		
		this.lblGrauDeVentilao.setEnabled(enable);
		this.ventilationDegreeCombo.setEnabled(enable);
		this.lblEmissividade.setEnabled(enable);
		this.emissivityCombo.setEnabled(enable);
		
		if (enable && surr.isVentilatedElement() == true) {
			if (surr.isStrongVentilated()) {
				this.ventilationDegreeCombo.select(0);
			}
			else {
				this.ventilationDegreeCombo.select(1);
			}
			if (surr.getEmissivity() == EmissivityEn.LOW) {
				this.emissivityCombo.select(0);
			}
			else {
				this.emissivityCombo.select(1);
			}
		}
	}
	
	/**
	 * The editor button is first set to the panel state, then narrowed to the element's shading
	 * flag when enabled. When disabled, the box is unticked, but the element's shading flag is not
	 * changed.
	 */
	private void enableShadingSelection(boolean enable) {
		Surrounding surr = this.surrounding;
		this.considerateShadingsCheck.setEnabled(enable);
		this.editShadingsBtn.setEnabled(enable);
		enableShadings(enable);
		if (enable) {
			if (surr.isConsiderShadings()) {
				this.considerateShadingsCheck.setSelection(true);
				this.editShadingsBtn.setEnabled(true);
			}
			else {
				this.editShadingsBtn.setEnabled(false);
			}
		}
		else {
			this.considerateShadingsCheck.setSelection(false);
		}
		
	}
	
	/**
	 * Has two display modes. Existing-building elements show only two labels, holding the names of
	 * the winter and summer shading classes. Other elements show four numeric angles per season.
	 * When the panel is disabled or the element does not consider shadings, only the second block
	 * runs and every value reads "-".
	 */
	private void enableShadings (boolean enable) {
		Surrounding surr = this.surrounding;
		this.grpShadings.setEnabled(enable);
		if (enable && surr.isConsiderShadings()) {
			for (Control comp : this.grpShadings.getChildren()) {
				comp.setEnabled(true);
			}
			
			if (surr.isExistingBuilding()) {
				this.alpha0WinLbl.setVisible(false);
				this.alpha0SumLbl.setVisible(false);
				this.betaDSumLbl.setVisible(false);
				this.betaDWinLbl.setVisible(false);
				this.betaESumLbl.setVisible(false);
				this.betaEWinLbl.setVisible(false);
				
				// The enum names need more room than the 40-pixel numeric cell, so the two
				// remaining labels are widened. The other branch shrinks them back to 40 pixels.
				this.alphaHSumLbl.setSize(230, 16);
				this.alphaHWinLbl.setSize(230, 16);
				this.alphaHSumLbl.setText(surr.getExBuildSumShading().toName());
				this.alphaHWinLbl.setText(surr.getExBuildWinShading().toName());
			}
			else {
				this.alpha0WinLbl.setVisible(true);
				this.alpha0SumLbl.setVisible(true);
				this.betaDSumLbl.setVisible(true);
				this.betaDWinLbl.setVisible(true);
				this.betaESumLbl.setVisible(true);
				this.betaEWinLbl.setVisible(true);
				
				this.alphaHSumLbl.setSize(40, 16);
				this.alphaHWinLbl.setSize(40, 16);
				this.alpha0SumLbl.setText(Double.toString(surr.getSummerAlpha0()));
				this.alphaHSumLbl.setText(Double.toString(surr.getSummerAlphaH()));
				this.alpha0WinLbl.setText(Double.toString(surr.getWinterAlpha0()));
				this.alphaHWinLbl.setText(Double.toString(surr.getWinterAlphaH()));			
				this.betaDSumLbl.setText(Double.toString(surr.getSummerBetaD()));
				this.betaDWinLbl.setText(Double.toString(surr.getWinterBetaD()));
				this.betaESumLbl.setText(Double.toString(surr.getSummerBetaE()));
				this.betaEWinLbl.setText(Double.toString(surr.getWinterBetaE()));
			}
		}
		if (!enable || !surr.isConsiderShadings()) {
			for (Control comp : this.grpShadings.getChildren()) {
				comp.setEnabled(false);
			}
			this.alpha0SumLbl.setText("-");
			this.alphaHSumLbl.setText("-");
			this.alpha0WinLbl.setText("-");
			this.alphaHWinLbl.setText("-");
			this.betaDSumLbl.setText("-");
			this.betaDWinLbl.setText("-");
			this.betaESumLbl.setText("-");
			this.betaEWinLbl.setText("-");	
		}		
	}
	
	/**
	 * Disabling clears the element's aggravation flag as well as the box, so the U calculation
	 * stops using it.
	 */
	private void enableAgravateU(boolean enable) {
		this.aggravateUCheck.setEnabled(enable);
		if (enable) {
			if (this.surrounding.isAggravateUForATB()) {
				this.aggravateUCheck.setSelection(true);
			}
			else {
				this.aggravateUCheck.setSelection(false);
			}
		}
		else {
			this.surrounding.setAggravateUForATB(false);
			this.aggravateUCheck.setSelection(false);
		}
	}
	
	/**
	 * Selects the color item whose text equals the element's color name. If nothing matches, the
	 * previous selection stays. Disabling blanks only the real-color text field, not the element's
	 * stored real color.
	 */
	private void enableColor(boolean enable) {
		this.label_7.setEnabled(enable);
		this.colorCombo.setEnabled(enable);
		this.label_8.setEnabled(enable);
		this.colorRealEdit.setEnabled(enable);		
		if (enable) {
			int curr = 0;
			for (String str : this.colorCombo.getItems()) { 
				if (str.equals(this.surrounding.getColorType().toName()) == true) {
					this.colorCombo.select(curr);
					break;
				}
				++curr;
			}
			this.colorRealEdit.setText(this.surrounding.getRealColor());
		}
		else {
			this.colorRealEdit.setText("");
		}
	}
	
	/**
	 * Selects by matching enum names. Disabling leaves the current selection in the combo.
	 */
	private void enableOrientation(boolean enable) {
		this.label_6.setEnabled(enable);
		this.orientationCombo.setEnabled(enable);
		if (enable) {
			int curr = 0;
			for (String str : this.orientationCombo.getItems()) { 
				if (str.equals(this.surrounding.getOrientation().toName()) == true) {
					this.orientationCombo.select(curr);
					break;
				}
				++curr;
			}
		}
	}	
	
	/**
	 * Always restores the non-door label first. When enabled and the element has no associated
	 * solution yet, it selects the first entry and calls `tbAssComboChanged` so the element stores
	 * it. It finishes with a U and designation refresh, so each visibility pass for these types
	 * recomputes U.
	 */
	private void enableSolutionAssociation(boolean enable) {
		this.labelTBAssSolution.setEnabled(enable);
		this.tbSolutionAssCombo.setEnabled(enable);
		this.setDoorAssociation(false);
		if (enable) {
			if (this.surrounding.getThermalBridgeAssociatedSurr() != null) {
				int curr = 0;
				for (String str : this.tbSolutionAssCombo.getItems()) { 
					if (this.surrounding.getThermalBridgeAssociatedSurr().equals(str) == true) {
						this.tbSolutionAssCombo.select(curr);
						break;
					}
					++curr;
				}
			}
			else {
				if (this.tbSolutionAssCombo.getItemCount() > 0) {
					this.tbSolutionAssCombo.select(0);
					tbAssComboChanged();
				}
			}
		}
		updateUvalues();	
		updateDesignation();
	}
	
	/**
	 * Builds the U line from the element's solution. Upper horizontal elements show both the
	 * ascending U and the descending U for the element's ventilation type; lower horizontal and
	 * vertical elements show one value. The color compares U with Uref, then Umax. For example,
	 * with Uref 0.5, Umax 0.8 and U 0.6, the label turns dark yellow.
	 */
	private void updateUvalues() {
		String res = "";
		String umax = "";
		String uref = "";
		int okColor = SWT.COLOR_WIDGET_FOREGROUND;
		int warColor = SWT.COLOR_DARK_YELLOW;
		int badColor = SWT.COLOR_DARK_RED;
		int color = okColor;
		Display display = Display.getCurrent();
		
		if (this.surrounding != null && this.surrounding.getSolution() != null) {
			SurroundingSolution solution = this.surrounding.getSolution();
			
			double uvalue = this.surrounding.getCalculationU(true);
			SurroundingPlaceTypeEn type = this.surrounding.getPlaceType();
			
			if (type == SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
				int vtype = SurroundingKernel.getSurroundingVentilationType(this.surrounding);
				double descendU = solution.getUDescending(vtype, true);
				res = "▲ " + Double.toString(uvalue) + " - ▼ " + Double.toString(descendU);
			}
			else if (type == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
				res = "▼ " + Double.toString(uvalue);
			}
			else {
				res = "◄ ► " + Double.toString(uvalue);
			}
			
			Unit unit = Globals.coreWorker.getCurrentUnit();
			double um = DL118Limits.getSurroundingMaxU(unit, this.surrounding);
			umax = Double.toString(um);
			double urf = DL118RefereceValues.getElementRehBaseReferenceValue (this.surrounding);
			uref = Double.toString(urf);
			
			if (uvalue <= urf) {
				color = okColor;
			}
			else if (uvalue <= um) {
				color = warColor;
			}
			else {
				color = badColor;
			}
		}
		// Without an element or solution, only the U label gets "-". The Umax and Uref labels then
		// show just the unit suffix.
		if (res.isEmpty() == true) {
			res = "-";
		}
		this.uLabel.setText (res + " W/m².°C");
		this.uMaxLbl.setText (umax + " W/m².°C");
		this.uRefLbl.setText (uref + " W/m².°C");
		this.uLabel.setForeground(display.getSystemColor(color));
	}
	
	/**
	 * Works only on an element already stored in the unit. The neighbor is looked up before
	 * removal, preferring the previous element over the next, because the lookups take the element
	 * that is about to be removed. In both outcomes, the working copy becomes a blank
	 * `Surrounding`, and `oldSurrounding` becomes the neighbor or null.
	 */
	private void deleteBtnClicked() {
		if (this.surrounding != null) {
			if (this.oldSurrounding == null) {
				GUIAux.showWarningMessage(this.shell, "Erro", "Não está a editar nenhum vão");
				return;
			}
			
			String str_out = "Tem a certeza que quer eliminar o vão ?";
			int reply = GUIAux.showQuestionMessage(this.shell, "Aviso", str_out,
					SWT.YES|SWT.NO);
			if (reply == SWT.YES) {
				this.changed = false;
				Unit unit = Globals.coreWorker.getCurrentUnit();
				
				Surrounding new_selected = unit.getPreviousSurrounding(this.oldSurrounding);
				if (new_selected == null) {
					new_selected = unit.getNextSurrounding(this.oldSurrounding);
				}
				
				unit.removeSurroundingByName(this.oldSurrounding.getName());
				if (new_selected == null) {
					this.surrounding = new Surrounding(unit);
					this.oldSurrounding = null;
				}
				else {
					this.surrounding = new Surrounding(unit);
					this.oldSurrounding = new_selected;
				}
				
								
				updateCombos();
				setDataInEdits();
				updateDesignation();
				this.changed = false;
			}
		}
	}
	
	/**
	 * Looks the code up among the project solutions. Picking the solution that is already stored
	 * returns early. A lookup that gives null stores null and still marks the dialog changed.
	 */
	private void solutionComboChanged() {
		if (this.surrounding != null) {
			String sol_code = this.solutionCombo.getText();
			ProjectSolutions solutions = Globals.coreWorker.getActiveProject().getSolutions();
			SurroundingSolution solution = solutions.getSurroundingSolutionByCode(sol_code);
			
			if (solution != null && solution.equals(this.surrounding.getSolution())) {
				return;
			}
			
			this.surrounding.setSolution(solution);
			
			updateDesignation();
			setSurrChanged(true);
			updateUvalues();
		}
	}
	
	private void setSurrChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * Converts the combo text to a place type, with any unmatched text treated as vertical. A
	 * stored solution whose type differs from the element's current place type is dropped first.
	 * The handler returns only when the place type is unchanged and no solution was dropped.
	 */
	private void surroundingTypeComboChanged() {
		if (this.surrounding != null) {
			String curr_code = this.surrPositionCombo.getText();
			SurroundingPlaceTypeEn npos = null;
			if (curr_code.equals(SurroundingPlaceTypeEn.UPPER_HORIZONTAL.toName())) {
				npos = SurroundingPlaceTypeEn.UPPER_HORIZONTAL;
			}
			else if (curr_code.equals(SurroundingPlaceTypeEn.LOWER_HORIZONTAL.toName())) {
				npos = SurroundingPlaceTypeEn.LOWER_HORIZONTAL;
			}
			else {
				npos = SurroundingPlaceTypeEn.VERTICAL;
			}
			
			boolean changed = false;
			SurroundingSolution sol = this.surrounding.getSolution();
			if (sol != null && sol.getType() != this.surrounding.getPlaceType()) {
				this.surrounding.setSolution(null);
				changed = true;
			}
			
			if (npos == this.surrounding.getPlaceType() && changed == false) {
				return;
			}
			
			this.surrounding.setPlaceType(npos);
			
			// The exact-class test limits the soil reset to plain `Surrounding` objects.
			// Subclasses moved to upper horizontal keep their soil flag.
			if (this.surrounding.getClass() == Surrounding.class && npos == SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
				this.surrounding.setWithSoilElement(false);
			}
			
			// `updateSolutionsCombo` lists the solutions for the new place type and auto-selects
			// the first entry when the old solution is not among them. The explicit
			// `solutionComboChanged` then stores whatever the combo shows.
			updateItemVisibility();
			updateCombos();
			updateSolutionsCombo();
			solutionComboChanged();
			updateTBSolutionCombo();			
			updateDesignation();
			setSurrChanged(true);
		}
	}
	
	/**
	 * Only wall orientations are searched. If the text matches none of them, the element keeps its
	 * orientation, but the dialog is still marked changed.
	 */
	private void orientationComboChanged() {
		if (this.surrounding != null) {
			String curr_code = this.orientationCombo.getText();
			
			// Verify if changed
			for (OrientationEn orient : OrientationEn.getWallOrientations()) {
				if (orient.toName().equals(curr_code)) {
					if (orient == this.surrounding.getOrientation()) {
						return;
					}
					this.surrounding.setOrientation(orient);
				}
			}

			updateDesignation();
			setSurrChanged(true);
		}
	}
	
	/**
	 * Maps the text to CLEAR or AVERAGE by name, and any other text, including an empty combo, to
	 * DARK.
	 */
	private void surroundingColorComboChanged() {
		if (this.surrounding != null) {
			String curr_code = this.colorCombo.getText();
			ColorEn sel = null;
			if (curr_code.equals(ColorEn.CLEAR.toName())) {
				sel = ColorEn.CLEAR;
			}
			else if (curr_code.equals(ColorEn.AVERAGE.toName())) {
				sel = ColorEn.AVERAGE;
			}
			else {
				sel = ColorEn.DARK;
			}
			
			if (sel == this.surrounding.getColorType()) {
				return;
			}
			
			this.surrounding.setColorType(sel);
			updateDesignation();
			setSurrChanged(true);
		}
	}
	
	/**
	 * Stores the trimmed text. An edit that differs only in surrounding spaces is treated as
	 * unchanged.
	 */
	private void surroundingRealColorEditChanged() {
		if (this.surrounding != null) {
			String cname = this.colorRealEdit.getText().trim();
			if (cname.equals(this.surrounding.getRealColor())) {
				return;
			}
			this.surrounding.setRealColor(cname);
			updateDesignation();
			setSurrChanged(true);
		}
	}
	
	/**
	 * An empty field counts as 0.0. An unchanged value returns before the dirty flag is set. A
	 * negative or unparsable value shows a warning and puts the element's height back in the
	 * field. An accepted height also stores -1.0 as the area, the same value `setAreaChecked`
	 * stores when the explicit-area mode is turned off.
	 */
	private void surrHeightChanged() {
		if (this.surrounding != null) {
			try {
				String heightTxt = this.heightEdit.getText();
				if (heightTxt.isEmpty()) {
					heightTxt = "0.0";
				}
				
				double value = DMath.toDouble(heightTxt);
				if (value == this.surrounding.getHeight()) {
					return;
				}
				if (value < 0.0) {
					GUIAux.showWarningMessage(this.shell, "Erro", "A altura possui um valor não válido");
					this.heightEdit.setText(Double.toString(this.surrounding.getHeight()));
				}
				else {
					this.surrounding.setHeight(value);
					this.surrounding.setArea(-1.0);
				}
			} catch (NumberFormatException e) {
				GUIAux.showWarningMessage(this.shell, "Erro", "A altura possui um valor não válido\n\n" + e.getMessage());
				this.heightEdit.setText(Double.toString(this.surrounding.getHeight()));
			}
			// Reached after a rejected value too, so a warning still leaves the dialog marked
			// changed.
			setSurrChanged(true);
		}
	}

	/**
	 * Same rules as `surrHeightChanged`, applied to the width. For example, typing "-2" restores
	 * the previous width and shows a warning.
	 */
	private void surrWidthChanged() {
		if (this.surrounding != null) {
			try {
				String width = this.widthEdit.getText();
				if (width.isEmpty()) {
					width = "0.0";
				}
				double value = DMath.toDouble(width);
				if (value == this.surrounding.getWidth()) {
					return;
				}
				if (value < 0.0) {
					GUIAux.showWarningMessage(this.shell, "Erro", "A largura possui um valor não válido");
					this.widthEdit.setText(Double.toString(this.surrounding.getWidth()));
				}
				else {
					this.surrounding.setWidth(value);
					this.surrounding.setArea(-1.0);
				}
			} catch (NumberFormatException e) {
				GUIAux.showWarningMessage(this.shell, "Erro", "A largura possui um valor não válido\n\n" + e.getMessage());
				this.widthEdit.setText(Double.toString(this.surrounding.getWidth()));
			}
			setSurrChanged(true);
		}

	}
	
	/**
	 * Entering explicit-area mode zeroes width and height in the element. Leaving it stores -1.0
	 * as the area and shows the element's width and height again. If the mode was entered earlier
	 * in the same edit, those show 0.0 because they were zeroed on entry.
	 */
	private void setAreaChecked() {
		boolean status = this.setAreaRadio.getSelection();
		if (status) {
			this.areaEdit.setEnabled(true);
			this.areaFormulaBtn.setEnabled(true);
			this.areaEdit.setText(Double.toString(this.surrounding.getArea()));
			this.heightEdit.setEnabled(false);
			this.heightEdit.setText("");
			this.widthEdit.setEnabled(false);
			this.widthEdit.setText("");
			this.surrounding.setWidth(0.0);
			this.surrounding.setHeight(0.0);
		}
		else {
			this.surrounding.setArea(-1.0);
			this.areaEdit.setEnabled(false);
			this.areaFormulaBtn.setEnabled(false);
			this.areaEdit.setText("");
			this.heightEdit.setEnabled(true);
			this.heightEdit.setText(Double.toString(this.surrounding.getHeight()));
			this.widthEdit.setEnabled(true);
			this.widthEdit.setText(Double.toString(this.surrounding.getWidth()));
		}
		setSurrChanged(true);
	}
	
	/**
	 * No range check happens here. A value of 0 or less is stored and only rejected later by
	 * `checkAreaOfSurrounding` on Apply or Add. Text that is not an integer shows a warning but
	 * stays in the field.
	 */
	private void numberEqualsChanged() {
		if (this.surrounding != null) {
			try {
				int value = Integer.parseInt(this.numberEqualsEdit.getText());
				if (value == this.surrounding.getEqualParts()) {
					return;
				}
				this.surrounding.setEqualParts(value);
			} catch (NumberFormatException e) {
				GUIAux.showWarningMessage(this.shell, "Erro", "O campo não possui um valor inteiro\n\n" + e.getMessage());
			}
			setSurrChanged(true);
		}
	}
	
	/**
	 * A different area typed over a formula-defined area asks first. Confirming discards the
	 * formula, so the typed number becomes the only source of the area. Text that does not parse
	 * restores the stored area.
	 */
	private void areaEditChanged() {
		if (this.surrounding != null) {
			try {
				double area = DMath.toDouble(this.areaEdit.getText());
				if (area != this.surrounding.getArea()) {
					if (this.surrounding.getAreaFormula() != null && !this.surrounding.getAreaFormula().isEmpty()) {
						String str_out = "A área está definida por uma fórmula.\nTem a certeza que pretende alterar ?";
						int reply = GUIAux.showQuestionMessage(this.shell, "Aviso", str_out,
								SWT.YES|SWT.NO);
						if (reply != SWT.YES) {
							return;
						}
					}
					
					this.surrounding.setAreaFormula(null);
					this.surrounding.setArea(area);
					setSurrChanged(true);
				}
			} catch (NumberFormatException e) {
				GUIAux.showWarningMessage(this.shell, "Erro", "A área não possui um valor válido\n\n" + e.getMessage());
				this.areaEdit.setText(Double.toString(this.surrounding.getArea()));			
			}
		}
	}
	
	/**
	 * Evaluates the returned formula with exp4j without declaring variables, so only numbers,
	 * operators and the library's built-in functions can appear. For example, "2.5*3+1" stores
	 * that formula and the area 8.5. On any failure, the formula and area stay unchanged, but the
	 * fields are refreshed and the dialog is still marked changed.
	 */
	private void areaFormulaBtnClicked() {
		if (this.surrounding != null) {
			FormulaWindow win = new FormulaWindow(shell);
			String new_form = win.open(this.surrounding.getAreaFormula());
			if (new_form != null) {
				try {
					Calculable calc = new ExpressionBuilder(new_form).build();
					double res = calc.calculate();
					this.surrounding.setAreaFormula(new_form);
					this.surrounding.setArea(res);
				} catch (Exception ue) {
					GUIAux.showWarningMessage(this.shell, "Erro", "Erro de fórmula");
				}
				setDataInEdits();
				setSurrChanged(true);
			}
		}
	}

	/**
	 * Only the flag changes here. `setDataInEdits` then enables the list field and chooser, or
	 * clears and disables them.
	 */
	private void discountWindowsChecked() {
		if (this.surrounding != null) {
			boolean status = this.discWindowRadio.getSelection();
			if (status) {
				this.surrounding.setToDiscountWindows(true);
			}
			else {
				this.surrounding.setToDiscountWindows(false);
			}
			setDataInEdits();
			setSurrChanged(true);
		}
	}

	private void discountThermalBridgesChecked() {
		if (this.surrounding != null) {
			boolean status = this.discThermalBridRadio.getSelection();
			if (status) {
				this.surrounding.setToDiscountThermalBridges(true);
			}
			else {
				this.surrounding.setToDiscountThermalBridges(false);
			}
			setDataInEdits();
			setSurrChanged(true);
		}
	}
	
	/**
	 * Splits on ';', trims each piece and drops empty ones. For example, " W1; ;W2 " is stored as
	 * [W1, W2], and `setDataInEdits` then writes the field back as "W1;W2".
	 */
	private void discountWindowsListEditChanged() {
		if (this.surrounding != null) {
			String win_txt = this.windowsListEdit.getText().trim();
			String[] win_lst = win_txt.split(";");
			List<String> curr_lst = new ArrayList<String>();
			for (String val : win_lst) {
				val = val.trim();
				if (!val.isEmpty()) {
					curr_lst.add(val);
				}
			}

			this.surrounding.setDiscountWindowLst(curr_lst);
			setDataInEdits();
			setSurrChanged(true);
		}
	}
	
	private void discountThermalBridgesListEditChanged() {
		if (this.surrounding != null) {
			String the_txt = this.thermalBridListEdit.getText().trim();
			String[] the_lst = the_txt.split(";");
			List<String> curr_lst = new ArrayList<String>();
			for (String val : the_lst) {
				val = val.trim();
				if (!val.isEmpty()) {
					curr_lst.add(val);
				}
			}
			this.surrounding.setDiscountThermalBridgesLst(curr_lst);
			setDataInEdits();
			setSurrChanged(true);
		}
	}

	/**
	 * Windows are offered by place type, position and orientation, with every non-vertical element
	 * using the horizontal orientation. A null result from the chooser leaves the list untouched.
	 */
	private void windowsListBtnClicked() {
		ChooseItemWindow win = new ChooseItemWindow(this.shell);
		SurroundingPlaceTypeEn typePlace = this.surrounding.getPlaceType();
		SurroundingPlacePosEn pos = this.surrounding.getPosition();
		OrientationEn orient = this.surrounding.getOrientation();
		if (typePlace != SurroundingPlaceTypeEn.VERTICAL) {
			orient = OrientationEn.HOR;
		}
		List<String> sel_list = this.surrounding.getDiscountWindowLst();
		List<String> res = win.open(ChooseItemWindow.WINDOWS, typePlace, pos, orient, sel_list);
		if (res != null) { 
			this.surrounding.setDiscountWindowLst(res);
			setDataInEdits();
			setSurrChanged(true);
		}
	}
	
	/**
	 * The element's solution id is passed so the chooser can narrow the offered thermal bridges.
	 * An empty id is passed when no solution is set.
	 */
	private void thermalBridgesListBtnClicked() {
		ChooseItemWindow win = new ChooseItemWindow(this.shell);
		SurroundingPlaceTypeEn typePlace = this.surrounding.getPlaceType();
		SurroundingPlacePosEn pos = this.surrounding.getPosition();
		OrientationEn orient = this.surrounding.getOrientation();
		String sol_code = "";
		SurroundingSolution solution = this.surrounding.getSolution();
		if (solution != null) {
			sol_code = solution.getId();
		}
		List<String> sel_list = this.surrounding.getDiscountThermalBridgesLst();
		List<String> res = win.open(ChooseItemWindow.FLAT_THERMAL_BRIDGES, typePlace, pos, orient, sel_list, null, sol_code, null);
		if (res != null) { 
			this.surrounding.setDiscountThermalBridgesLst(res);
			setDataInEdits();
			setSurrChanged(true);
		}
	}
	
	/**
	 * Valid means an area above 0 and at least one equal part. For example, area 12.0 with 0 parts
	 * fails. The dirty flag is set even when the check succeeds.
	 */
	private boolean checkAreaOfSurrounding() {
		setSurrChanged(true);
		if (this.surrounding != null) {
			if (this.surrounding.getArea() <= 0) {
				return false;
			}
			if (this.surrounding.getEqualParts() < 1) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Checks run in this order: an existing element, confirmation, a non-empty name, a solution,
	 * area and parts, and name uniqueness only when the name changed. The name is written into the
	 * working copy before the area check, so a failed check keeps the new name.
	 */
	private void applyBtnClicked() {
		if (this.surrounding != null) {
			// Copies the not-heated place currently shown in the combo into the element before the
			// checks and the replace.
			nhplaceComboChanged();
			
			if (this.oldSurrounding == null) {
				String str_msg = "Não está a editar um vão existente\nPara adicionar prima Adicionar";
				GUIAux.showWarningMessage(this.shell, "Erro", str_msg);
				return;
			}
			
			String mess = "Tem a certeza que quer substituir a Envolvente Opaca '" + this.oldSurrounding.getName() + "' por esta em edição?";
			int resi = GUIAux.showQuestionMessage(this.shell, "Substituir Envolvente Opaca", mess, SWT.YES | SWT.NO);
			if (resi != SWT.YES) {
				return;
			}
			
			String code = this.surrDesignationEdit.getText().trim();
			if (code.isEmpty()) {
				GUIAux.showWarningMessage(this.shell, "Erro", "A designação do vão não pode ser nula");
				return;
			}

			if (this.surrounding.getSolution() == null) {
				GUIAux.showWarningMessage(this.shell, "Erro", "Não é permitido atribuir uma envolvente sem solução definida");
				return;
			}

			this.surrounding.setName(code);

			if (checkAreaOfSurrounding() == false) {
				String str_msg = "Verifique se:\nA área da envolvente é válida\nO número de partes iguais é maior ou igual a 1";
				GUIAux.showWarningMessage(this.shell, "Erro", str_msg);
				return;
			}
			
			Unit unit = Globals.coreWorker.getCurrentUnit();
			
			if (this.surrounding.getName().equals(this.oldSurrounding.getName()) == false) {
				Surrounding exist = unit.getSurroundingByName(this.surrounding.getName());
				if (exist != null) {
					GUIAux.showWarningMessage(this.shell, "Erro", "A designação do vão já existe");
					return;
				}
			}

			// The working object itself goes into the unit under the old name. Editing then
			// continues on a new clone of it, and the dirty flag is cleared.
			unit.replaceSurrounding(this.surrounding, this.oldSurrounding.getName());
			this.oldSurrounding = this.surrounding;
			try {
				this.surrounding = this.surrounding.clone () ;
			} catch (CloneNotSupportedException e) { }
			setSurrChanged(false);
		}
	}
	
	/**
	 * Adds the working copy as a new element after the same name, solution, area and uniqueness
	 * checks. The clone kept for the next entry reuses every other property, but its name,
	 * discount lists and discount flags are cleared, so repeated Adds create similar elements
	 * under new names.
	 */
	private void addBtnClicked() {
		if (this.surrounding != null) {
			String code = this.surrDesignationEdit.getText().trim();
			if (code.isEmpty()) {
				GUIAux.showWarningMessage(this.shell, "Erro", "A designação do vão não pode ser nula");
				return;
			}
			
			if (this.surrounding.getSolution() == null) {
				GUIAux.showWarningMessage(this.shell, "Erro", "Não é permitido adicionar uma envolvente sem solução definida");
				return;
			}
			
			this.surrounding.setName(code);
			nhplaceComboChanged();

			if (checkAreaOfSurrounding() == false) {
				String str_msg = "Verifique se:\nA área da envolvente é válida\nO número de partes iguais é maior ou igual a 1";
				GUIAux.showWarningMessage(this.shell, "Erro", str_msg);
				return;
			}

			Unit unit = Globals.coreWorker.getCurrentUnit();
			Surrounding exist_surr = unit.getSurroundingByName(this.surrounding.getName());

			if (exist_surr != null) {
				GUIAux.showWarningMessage(this.shell, "Erro", "A designação do vão já existe");
				return;
			}

			unit.addSurrounding(this.surrounding);
			this.oldSurrounding = this.surrounding;
			try {
				this.surrounding = this.oldSurrounding.clone () ;
			} catch (CloneNotSupportedException e) { }

			this.surrounding.setDiscountThermalBridgesLst(new ArrayList<String>());
			this.surrounding.setDiscountWindowLst(new ArrayList<String>());
			this.surrounding.setToDiscountThermalBridges(false);
			this.surrounding.setToDiscountWindows(false);
			this.surrounding.setName("");
			this.surrDesignationEdit.setText("");
			setSurrChanged(false);
			setDataInEdits();
			updateCombos();
		}
	}
	
	/**
	 * Closing the shell ends the event loop in `open`. A pending edit is discarded only after the
	 * user confirms.
	 */
	private void cancelBtnClicked() {
		if (this.changed == true) {
			String mssg = "A envolvente foi modificada. Deseja perder as alterações?";
			int reply = GUIAux.showQuestionMessage(this.shell, "Envolvente modificada", mssg,
					SWT.YES|SWT.NO);
			if (reply != SWT.YES) {
				return;
			}
		}

		this.shell.close();
	}
	
	/**
	 * Looks the place up by the trimmed combo text and stores the result, which may be null when
	 * no place has that name.
	 */
	private void nhplaceComboChanged() {
		String ctxt = this.notHeatedPlaceCombo.getText().trim();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		NHPlace nhplace = unit.getNotHeatedPlaceByName(ctxt);
		this.surrounding.setNotHeatedPlace(nhplace);
		setSurrChanged(true);
		updateDesignation();
	}	
	
	/**
	 * Ticking attaches the first not-heated place and clears soil contact. If the unit has no such
	 * places, it warns, unticks the box and detaches. Unticking detaches the place. The refresh
	 * then lets `updateCombos` fill the place combo, and `nhplaceComboChanged` stores the place
	 * the combo shows.
	 */
	private void nhplaceChecked() {
		boolean is_internal = this.isInternalSurrRadio.getSelection();
		setSurrChanged(true);

		if (is_internal) {
			Unit unit = Globals.coreWorker.getCurrentUnit();
			if (unit == null) {
				return;
			}
			List<NHPlace> nhplace_lst = unit.getNotHeatedPlaceLst();
			if (nhplace_lst.size() == 0) {
				String str = "Não existem locais não aquecidos definidos.";
				GUIAux.showWarningMessage(this.shell, "Erro", str);
				this.isInternalSurrRadio.setSelection(false);
				this.surrounding.setNotHeatedPlace(null);
				return;
			}
			List<NHPlace> nhplace_lst1 = unit.getNotHeatedPlaceLst();
			this.surrounding.setNotHeatedPlace(nhplace_lst1.get(0));
			this.surrounding.setWithSoilElement(false);
		}
		else {
			this.surrounding.setNotHeatedPlace(null);
		}
		updateItemVisibility();
		setDataInEdits();
		updateCombos();
		if (is_internal) {
			nhplaceComboChanged();		
		}
		updateDesignation();
		updateUvalues();
		setSurrChanged(true);
	}
	
	/**
	 * For doors, the text is a frame air permeability name. For other types, it is an associated
	 * solution id. Either way, an unchanged value returns early so that auto-selection does not
	 * mark the dialog changed.
	 */
	private void tbAssComboChanged() {
		String ctxt = this.tbSolutionAssCombo.getText().trim();
		
		if (this.surrounding.getType() == SurroundingTypeEn.DOOR) {
			Surrounding surr = this.surrounding;
			FrameAirPermeabilityEn fap = FrameAirPermeabilityEn.fromName(ctxt);
			if (fap == surr.getFrameAirPermeability()) {
				return;
			}
			surr.setFrameAirPermeability(fap);
		}
		else {
			if (ctxt.equals(this.surrounding.getThermalBridgeAssociatedSurr()) == true) {
				return;
			}
			this.surrounding.setThermalBridgeAssociatedSurr(ctxt);
		}
		setSurrChanged(true);	
		updateUvalues();	
	}

	/**
	 * Only the flag changes. `setDataInEdits` enables or clears the external list field and its
	 * chooser.
	 */
	private void discountExternalSurrChecked() {
		if (this.surrounding != null) {
			boolean status = this.discExternalSurrRadio.getSelection();
			if (status) {
				this.surrounding.setToDiscountExternalSurroundings(true);
			}
			else {
				this.surrounding.setToDiscountExternalSurroundings(false);
			}
			setDataInEdits();
			setSurrChanged(true);
		}
	}
	
	/**
	 * Only the flag changes. `setDataInEdits` enables or clears the internal list field and its
	 * chooser.
	 */
	private void discountInternalSurrChecked() {
		if (this.surrounding != null) {
			boolean status = this.discInternalSurrRadio.getSelection();
			if (status) {
				this.surrounding.setToDiscountInternalSurroundings(true);
			}
			else {
				this.surrounding.setToDiscountInternalSurroundings(false);
			}
			setDataInEdits();
			setSurrChanged(true);
		}
	}
	
	/**
	 * Always asks the chooser for external elements, whatever this element's own position. The
	 * element's name is passed along with the current list.
	 */
	private void externalSurrBtnClicked() {
		ChooseItemWindow win = new ChooseItemWindow(this.shell);
		SurroundingPlaceTypeEn typePlace = this.surrounding.getPlaceType();
		SurroundingPlacePosEn pos = SurroundingPlacePosEn.EXTERNAL;
		OrientationEn orient = this.surrounding.getOrientation();
		String name = this.surrounding.getName();
		List<String> sel_list = this.surrounding.getDiscountExternalSurrLst();
		List<String> res = win.open(ChooseItemWindow.SURROUNDINGS, typePlace, pos, orient, sel_list, name, null, null);
		if (res != null) { 
			this.surrounding.setDiscountExternalSurrLst(res);
			setDataInEdits();
			setSurrChanged(true);
		}
	}
	
	/**
	 * Same as `externalSurrBtnClicked`, but for internal elements and the internal discount list.
	 */
	private void internalSurrBtnClicked() {
		ChooseItemWindow win = new ChooseItemWindow(this.shell);
		SurroundingPlaceTypeEn typePlace = this.surrounding.getPlaceType();
		SurroundingPlacePosEn pos = SurroundingPlacePosEn.INTERNAL;
		OrientationEn orient = this.surrounding.getOrientation();
		String name = this.surrounding.getName();
		List<String> sel_list = this.surrounding.getDiscountInternalSurrLst();
		List<String> res = win.open(ChooseItemWindow.SURROUNDINGS, typePlace, pos, orient, sel_list, name, null, null);
		if (res != null) { 
			this.surrounding.setDiscountInternalSurrLst(res);
			setDataInEdits();
			setSurrChanged(true);
		}
	}

	/**
	 * Uses the same split and trim as the other list fields. The whole text is not trimmed first,
	 * but trimming each piece gives the same list.
	 */
	private void discountInternalSurrEditChanged() {
		if (this.surrounding != null) {
			String win_txt = this.internalSurrListEdit.getText();
			String[] win_lst = win_txt.split(";");
			List<String> curr_lst = new ArrayList<String>();
			for (String val : win_lst) {
				val = val.trim();
				if (!val.isEmpty()) {
					curr_lst.add(val);
				}
			}

			this.surrounding.setDiscountInternalSurrLst(curr_lst);
			setDataInEdits();
			setSurrChanged(true);
		}
	}
	
	private void discountExternalSurrEditChanged() {
		if (this.surrounding != null) {
			String win_txt = this.externalSurrListEdit.getText().trim();
			String[] win_lst = win_txt.split(";");
			List<String> curr_lst = new ArrayList<String>();
			for (String val : win_lst) {
				val = val.trim();
				if (!val.isEmpty()) {
					curr_lst.add(val);
				}
			}

			this.surrounding.setDiscountExternalSurrLst(curr_lst);
			setDataInEdits();
			setSurrChanged(true);
		}
	}

	/**
	 * The box state is stored directly, and U is recomputed at once.
	 */
	private void aggravateUChecked() {
		if (this.surrounding != null) {
			boolean status = this.aggravateUCheck.getSelection();
			this.surrounding.setAggravateUForATB(status);
			setSurrChanged(true);
			updateUvalues();
		}
	}
	
	/**
	 * An unchanged trimmed name returns before the dirty flag is set.
	 */
	private void surrDesignationEditChanged() {
		if (this.surrounding != null) {
			String name = this.surrDesignationEdit.getText().trim();
			if (name.equals(this.surrounding.getName()) == true) {
				return;
			}

			this.surrounding.setName(name);
			setSurrChanged(true);
		}
	}

	/**
	 * Sets the keyboard tab order for the shell and its two groups. It then loads the working
	 * copy, fills the fixed combos, and syncs everything. The fixed combos must be filled before
	 * `updateItemVisibility` because the `enable*` helpers select items by text or index. The
	 * final flag reset discards the changes that auto-selection made during loading.
	 */
	private void setUp() {
		Control[] ctr1 = new Control[] { this.surrDesignationEdit, this.solutionCombo, this.surrTypeCombo,
				this.surrPositionCombo, this.tbSolutionAssCombo, this.isInternalSurrRadio, this.notHeatedPlaceCombo, 
				this.orientationCombo, this.colorCombo, this.colorRealEdit, this.aggravateUCheck, this.intervSurrCheck,
				this.considerateShadingsCheck, this.grpVentiladedFacade, this.withSoilCheck, this.soilDataBtn,
				this.groupBox, this.addBtn, this.applyBtn, this.cancelBtn
		};
		
		Control[] ctr2 = new Control[] { this.isVentilatedCheck, this.ventilationDegreeCombo, this.emissivityCombo
		};
		
		Control[] ctr3 = new Control[] { this.widthEdit, this.heightEdit, this.setAreaRadio, this.areaEdit,
				this.numberEqualsEdit, this.discWindowRadio, this.windowsListEdit, this.discThermalBridRadio, 
				this.thermalBridListEdit, this.discExternalSurrRadio, this.externalSurrListEdit,
				this.discInternalSurrRadio, this.internalSurrListEdit
		};
		
		this.shell.setTabList(ctr1);
		this.grpVentiladedFacade.setTabList(ctr2);
		this.groupBox.setTabList(ctr3);
		
		Project project = Globals.coreWorker.getActiveProject();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (project.isExistingBuilding() == true) {
			this.isExisting = true;
		}
		
		if (this.oldSurrounding != null) {
			try {
				this.surrounding = this.oldSurrounding.clone () ;
			} catch (CloneNotSupportedException e) { }
		}
		else {
			this.surrounding = new Surrounding(unit);
		}

		// This runs before the orientation, position and color combos are filled. It only fills
		// text fields and the solution combos, which rebuild their own items.
		setDataInEdits();
		
		for (OrientationEn orient : OrientationEn.getWallOrientations()) {
			this.orientationCombo.add(orient.toName());
		}

		this.surrPositionCombo.add(SurroundingPlaceTypeEn.VERTICAL.toName());
		this.surrPositionCombo.add(SurroundingPlaceTypeEn.LOWER_HORIZONTAL.toName());
		this.surrPositionCombo.add(SurroundingPlaceTypeEn.UPPER_HORIZONTAL.toName());

		this.colorCombo.add(ColorEn.CLEAR.toName());
		this.colorCombo.add(ColorEn.AVERAGE.toName());
		this.colorCombo.add(ColorEn.DARK.toName());

		int cnt = 0;
		// Selects the element's type while the items are added. `updateCombos` repeats the
		// selection by name later.
		for (SurroundingTypeEn item : SurroundingTypeEn.rehValues()) {
			this.surrTypeCombo.add(item.toName());
			if (item == this.surrounding.getType()) {
				this.surrTypeCombo.select(cnt);
			}
			++cnt;
		}
		
		this.ventilationDegreeCombo.add("Fortemente");
		this.ventilationDegreeCombo.add("Fracamente");
		this.emissivityCombo.add(EmissivityEn.LOW.toName());
		this.emissivityCombo.add(EmissivityEn.NORMAL.toName());
		
		updateItemVisibility();
		updateCombos();
		updateDesignation();
		this.surrDesignationEdit.setText(this.surrounding.getName());
		if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG) {
			this.intervSurrCheck.setEnabled(true);
		}
		else {
			this.intervSurrCheck.setEnabled(false);
		}
		this.changed = false;
	}
	
	/**
	 * The designation view is rebuilt from scratch after every edit so that it reflects the
	 * working copy, not the stored element.
	 */
	private void updateDesignation() {
		if (this.surrounding != null) {
			String sdes = Globals.coreWorker.getDescription(this.surrounding, false);
			this.designationTextEdit.setText(sdes);
		}
		else {
			this.designationTextEdit.setText("");
		}
	}

	/**
	 * Position indices 0, 1 and 2 follow the vertical, lower and upper order used in `setUp`.
	 * Internal elements get the not-heated place combo filled and enabled; external ones get it
	 * emptied and disabled.
	 */
	private void updateCombos() {
		if (this.surrounding != null) {
			// Type
			int cnt = 0;
			for (String item : this.surrTypeCombo.getItems()) {
				if (item.equals(this.surrounding.getType().toName())) {
					this.surrTypeCombo.select(cnt);
					break;
				}
				++cnt;
			}

			// Position
			int selected = 0;
			if (this.surrounding.getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
				selected = 1;
			}
			else if (this.surrounding.getPlaceType() == SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
				selected = 2;
			}
			this.surrPositionCombo.select(selected);

			if (this.surrounding.getPosition() == SurroundingPlacePosEn.INTERNAL) {
				this.isInternalSurrRadio.setSelection(true);
				this.notHeatedPlaceCombo.setEnabled(true);
				updateNHPlaceCombo();
			}
			else {
				this.isInternalSurrRadio.setSelection(false);
				this.notHeatedPlaceCombo.setEnabled(false);
				this.notHeatedPlaceCombo.removeAll();
			}

		}
	}

	/**
	 * Selects the place whose name matches the element's place. Otherwise it selects index 0,
	 * which SWT ignores when the unit has no places.
	 */
	private void updateNHPlaceCombo() {
		this.notHeatedPlaceCombo.removeAll();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		List<NHPlace> nhplace_lst = unit.getNotHeatedPlaceLst();
		int item_sel = -1;
		NHPlace curr_nhplace = this.surrounding.getNotHeatedPlace();
		for (int x = 0; x < nhplace_lst.size(); x++) {
			NHPlace nhplace = nhplace_lst.get(x);
			this.notHeatedPlaceCombo.add(nhplace.getName());
			if (curr_nhplace != null && curr_nhplace.getName().equals(nhplace.getName())) {
				item_sel = x;
			}
		}
		if (item_sel != -1) {
			this.notHeatedPlaceCombo.select(item_sel);
		}
		else {
			this.notHeatedPlaceCombo.select(0);
		}
	}
	
	/**
	 * Copies the element into the text fields and check boxes. Both solution combo rebuilds can
	 * auto-select and fire their handlers, which can store a solution and set the dirty flag. Each
	 * discount list is shown joined with ';', for example [A, B] becomes "A;B".
	 */
	private void setDataInEdits() {
		if (this.surrounding != null) {
			this.surrDesignationEdit.setText(this.surrounding.getName());

			if (this.surrounding.getType() != SurroundingTypeEn.DOOR) {
				updateTBSolutionCombo();
			}

			updateSolutionsCombo();

			if (this.surrounding.isHardcodedArea()) {
				this.heightEdit.setEnabled(false);
				this.widthEdit.setEnabled(false);
				this.heightEdit.setText("");
				this.widthEdit.setText("");
				this.setAreaRadio.setSelection(true);
				this.areaEdit.setEnabled(true);
				this.areaFormulaBtn.setEnabled(true);
				this.areaEdit.setText(Double.toString(this.surrounding.getArea()));
			} 
			else {
				this.heightEdit.setEnabled(true);
				this.widthEdit.setEnabled(true);
				this.heightEdit.setText(Double.toString(this.surrounding.getHeight()));
				this.widthEdit.setText(Double.toString(this.surrounding.getWidth()));
				this.setAreaRadio.setSelection(false);
				this.areaEdit.setEnabled(false);
				this.areaFormulaBtn.setEnabled(false);
				this.areaEdit.setText("");
			}

			this.numberEqualsEdit.setText(Integer.toString(this.surrounding.getEqualParts()));

			if (this.surrounding.isToDiscountWindows()) {
				this.discWindowRadio.setSelection(true);
				List<String> winLst = this.surrounding.getDiscountWindowLst();
				String str_win = "";
				for (String item : winLst) {
					if (str_win.isEmpty()) {
						str_win = item;
					}
					else {
						str_win += ";" + item;
					}
				}
				this.windowsListEdit.setText(str_win);
				this.windowsListEdit.setEnabled(true);
				this.windowsListBtn.setEnabled(true);
			}
			else {
				this.discWindowRadio.setSelection(false);
				this.windowsListEdit.setText("");
				this.windowsListEdit.setEnabled(false);
				this.windowsListBtn.setEnabled(false);
			}
			if (this.surrounding.isToDiscountThermalBridges()) {
				this.discThermalBridRadio.setSelection(true);
				List<String> surrLst = this.surrounding.getDiscountThermalBridgesLst();
				String str_surr = "";
				for (String item : surrLst) {
					if (str_surr.isEmpty()) {
						str_surr = item;
					}
					else {
						str_surr += ";" + item;
					}
				}
				this.thermalBridListEdit.setText(str_surr);
				this.thermalBridListEdit.setEnabled(true);
				this.thermalBridBtn.setEnabled(true);
			}
			else {
				this.discThermalBridRadio.setSelection(false);
				this.thermalBridListEdit.setText("");
				this.thermalBridListEdit.setEnabled(false);
				this.thermalBridBtn.setEnabled(false);
			}
			if (this.surrounding.isToDiscountExternalSurroundings()) {
				this.discExternalSurrRadio.setSelection(true);
				List<String> surrLst = this.surrounding.getDiscountExternalSurrLst();
				String str_surr = "";
				for (String item : surrLst) {
					if (str_surr.isEmpty()) {
						str_surr = item;
					}
					else {
						str_surr += ";" + item;
					}
				}
				this.externalSurrListEdit.setText(str_surr);
				this.externalSurrListEdit.setEnabled(true);
				this.externalSurrBtn.setEnabled(true);
			}
			else {
				this.discExternalSurrRadio.setSelection(false);
				this.externalSurrListEdit.setText("");
				this.externalSurrListEdit.setEnabled(false);
				this.externalSurrBtn.setEnabled(false);
			}
			if (this.surrounding.isToDiscountInternalSurroundings()) {
				this.discInternalSurrRadio.setSelection(true);
				List<String> surrLst = this.surrounding.getDiscountInternalSurrLst();
				String str_surr = "";
				for (String item : surrLst) {
					if (str_surr.isEmpty()) {
						str_surr = item;
					}
					else {
						str_surr += ";" + item;
					}
				}
				this.internalSurrListEdit.setText(str_surr);
				this.internalSurrListEdit.setEnabled(true);
				this.internalSurrBtn.setEnabled(true);
			}
			else {
				this.discInternalSurrRadio.setSelection(false);
				this.internalSurrListEdit.setText("");
				this.internalSurrListEdit.setEnabled(false);
				this.internalSurrBtn.setEnabled(false);
			}
		}
		
		// Runs outside the null check. It is reached only while the intervention box is enabled,
		// which `setUp` allows only for big remodeling.
		if (this.intervSurrCheck.isEnabled()) {
			this.intervSurrCheck.setSelection(this.surrounding.isSurrChanged());
		}
	}
	
	/**
	 * Offers the external solutions first, then the internal ones, for the element's place type.
	 * An id present in both lists appears twice, and the later match wins the selection. With no
	 * matching association, the first entry is selected and `tbAssComboChanged` stores it.
	 */
	private void updateTBSolutionCombo () {		
		this.tbSolutionAssCombo.removeAll();
		
		ProjectSolutions solutions = Globals.coreWorker.getActiveProject().getSolutions();
		List<SurroundingSolution> ext_surr_lst = solutions.getSurroundingSolutionByTypePlace
				(this.surrounding.getPlaceType(), SurroundingPlacePosEn.EXTERNAL);
		List<SurroundingSolution> int_surr_lst = solutions.getSurroundingSolutionByTypePlace
				(this.surrounding.getPlaceType(), SurroundingPlacePosEn.INTERNAL);

		List<String> surr_lst = new ArrayList<> ();
		for (SurroundingSolution sur : ext_surr_lst) {
			surr_lst.add(sur.getId());
		}
		for (SurroundingSolution sur : int_surr_lst) {
			surr_lst.add(sur.getId());
		}
		int item_sel = -1;
		String str_exist;
		String tbridge_ass = this.surrounding.getThermalBridgeAssociatedSurr();
		int curr_item = 0;
		for (int x = 0; x < surr_lst.size(); x++) {
			String surr_sol_name = surr_lst.get(x);

			str_exist = surr_sol_name;
			this.tbSolutionAssCombo.add(str_exist);
			if (tbridge_ass != null && tbridge_ass.equals(surr_sol_name)) {
				item_sel = curr_item;
			}
			++curr_item;
		}
		if (item_sel != -1) {
			this.tbSolutionAssCombo.select(item_sel);
		}	
		else {
			this.tbSolutionAssCombo.select(0);
			tbAssComboChanged();
		}
	}
	
	/**
	 * Offers only the solutions for the element's place type. When the stored solution is absent
	 * from the list, the first entry is selected and `solutionComboChanged` stores it, which also
	 * marks the dialog changed.
	 */
	private void updateSolutionsCombo() {
		if (this.surrounding != null) {
			SurroundingSolution surr_sol = this.surrounding.getSolution();
			ProjectSolutions solutions = Globals.coreWorker.getActiveProject().getSolutions();
			List<SurroundingSolution> solutionLst = 
					solutions.getSurroundingSolutionByType(this.surrounding.getPlaceType());
			this.solutionCombo.removeAll();
			int selected = -1;
			for (int xl = 0; xl < solutionLst.size(); xl++) {
				String sol_code = solutionLst.get(xl).getId();
				this.solutionCombo.add(sol_code);
				if (surr_sol != null && surr_sol.getId().equals(sol_code)) {
					selected = xl;
				}
			}
			if (selected == -1) {
				this.solutionCombo.select(0);
				solutionComboChanged();
			}
			else {
				this.solutionCombo.select(selected);
			}
		}
	}

	
	/**
	 * The solution editor can add, rename or remove solutions, so both combos are rebuilt from the
	 * project before the current choice is stored again.
	 */
	private void solutionBtnClicked() {
		EnvelopeSolutionWindowCore score = new EnvelopeSolutionWindowCore (this.shell);
		score.open();
		updateSolutionsCombo();
		updateTBSolutionCombo();
		solutionComboChanged();
		updateDesignation();
	}
	
	/**
	 * Copies the intervention box into the element's own intervention flag, which is separate from
	 * this dialog's dirty flag.
	 */
	private void intervSurrChecked() {
		if (this.surrounding != null) {
			Surrounding surr = this.surrounding;
			surr.setSurrChanged(this.intervSurrCheck.getSelection());
			setSurrChanged(true);
		}
	}
	
	/**
	 * Enabling refills the shared combo with every permeability class. It selects the element's
	 * class, or else the first class, storing it through `tbAssComboChanged`. Disabling only
	 * restores the label text; the items are replaced the next time `updateTBSolutionCombo` runs.
	 */
	private void setDoorAssociation(boolean associate) {
		if (associate) {
			Surrounding surr = this.surrounding;
			this.labelTBAssSolution.setText("Permeabilidade do vão");
			this.tbSolutionAssCombo.removeAll();
			int cnt = 0;
			int sel = -1;
			for (FrameAirPermeabilityEn fap : FrameAirPermeabilityEn.values()) {
				this.tbSolutionAssCombo.add(fap.toName());
				if (surr.getFrameAirPermeability() == fap) {
					sel = cnt;
				}
				++cnt;
			}
			if (sel != -1) {
				this.tbSolutionAssCombo.select(sel);
			}	
			else {
				this.tbSolutionAssCombo.select(0);
				tbAssComboChanged();
			}
			this.labelTBAssSolution.setEnabled(true);
			this.tbSolutionAssCombo.setEnabled(true);
		}
		else {
			this.labelTBAssSolution.setText("Associada à solução");
		}
	}
	
}
