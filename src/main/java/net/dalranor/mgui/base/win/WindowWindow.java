/*
 * A modal SWT dialog for creating, editing, browsing and removing the glazed openings (Window
 * objects) of the current Unit. The dialog never edits the unit's instance (oldWindow) directly.
 * It edits a clone (window) through focus-lost and selection handlers, and the clone is committed
 * only by Add or Apply. The windowChanged flag records unsaved edits, and cancel and previous/next
 * ask for confirmation before discarding them. Display refresh runs in layers: setDataInEdits
 * loads the input fields, writeOrientations rebuilds the orientation list, and updateData rebuilds
 * the combos and then calls updateAngles, updateDescription and updateCalculations. setUp runs
 * that sequence once after the shell opens, and navigation and removal repeat it.
 */
package net.dalranor.mgui.base.win;

import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mcore.CoreWorker;
import net.dalranor.mgui.base.ElementShadingWindow;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.SolarProtectionPanel;
import net.dalranor.mgui.base.TextDefinitionWindow;
import net.dalranor.mproj.envelope.BaseWindowData;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.DL118Limits;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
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

/**
 * A Dialog subclass whose open call blocks in its own event loop until the shell is disposed; the
 * parent shell supplies the display and the title set in the constructor.
 */
public class WindowWindow extends Dialog {
	
	/**
	 * The instance held by the unit that the dialog is editing, or null while a new window is
	 * being defined; it is the key for replace, previous/next navigation and removal.
	 */
	private Window oldWindow = null;
	/**
	 * The working copy that every handler writes to; a clone of oldWindow or a fresh Window(unit).
	 * After Add or Apply the committed object becomes oldWindow and a new clone takes this place,
	 * so later edits cannot reach the stored window.
	 */
	private Window window = null;
	/**
	 * The dialog's own dirty flag, separate from the Window's intervention flag; it is set by the
	 * handlers, cleared after commit, navigation or removal, and read by cancel, previous and next
	 * before they discard edits.
	 */
	private boolean windowChanged = false;
	
	private Object result;
	private Shell shell;
	private Label label;
	private Text windowDesignationEdit;
	private Label orientationLabel;
	private Combo orientationCombo;
	private Group groupBox;
	private Text numberWindowsEdit;
	private Label equalWindowsLabel;
	/**
	 * A check box: when it is ticked, the area is typed directly and the width and height fields
	 * are disabled; when it is cleared, the area is reset to -1.0.
	 */
	private Button setAreaRadio;
	private Text areaEdit;
	private Label areaLabel;
	private Label widthLabel;
	private Text widthEdit;
	private Label heightLabel;
	private Text heightEdit;
	private Label lblCompartment;
	/**
	 * This field is hidden at the end of createContents so the compartment combo can take its row,
	 * but setDataFromWindow still reads it and writes it back on every Add or Apply.
	 */
	private Text roomAreaEdit;
	private Text solutionTextEdit;
	private Combo solutionCombo;
	private Label frameLabel;
	private Label solutionBtn;
	private Label nightOcclusionLabel;
	private Combo nigthOcclusionCombo;
	private Button addBtn;
	private Button applyBtn;
	private Button cancelBtn;
	private Label lblUw;
	private Label uwLbl;
	private Label gviLbl;
	private Label lblGvi;
	private Label lblGi;
	private Label giLbl;
	private Label gvLbl;
	private Label lblG;
	private Label gtLbl;
	private Label lblGv;
	/**
	 * This field is declared as a Group but holds a SolarProtectionPanel, so every use casts it to
	 * reach setUp and setWindowWindow.
	 */
	private Group solarProtection;
	private Text windowDescriptionTextEdit;
	private Label windowDescriptionLabel;
	private Label openingTypeLabel;
	private Combo openningTypeCombo;
	private Label nextBtn;
	private Label prevBtn;
	private Label removeBtn;
	private Button isInternalWindowCheck;
	private Combo nhplaceCombo;
	private Button isSimulateNorthCheck;
	private Button isConvertUValueCheck;
	private Label depthLabel;
	private Text windowDepthEdit;
	private Label cmLabel;
	private Label anglesLabel;
	private Label alpha0Symbol;
	private Label zeroSubLabel;
	private Label betaSymbol1;
	private Label eSubLabel;
	private Label betaSymbol2;
	private Label dSubLabel;
	private Label betadWinFrameLabel;
	private Label alpha0WinFrameLabel;
	private Label betaeWinFrameLabel;
	private Label airPermeabilityLabel;
	private Combo permeabilityCombo;
	private Label editDescriptionBtn;
	private Label fwLabel;
	private Text fwEdit;
	/**
	 * The first item "---" means no area element; the remaining items are the current unit's area
	 * element names, added once in createContents.
	 */
	private Combo compartmentCombo;
	private Label lblGp;
	private Label lblFg;
	private Label fgLbl;
	private Label gtpLbl;
	private Group group;
	private Label winterLabel;
	private Label summerLabel;
	private Label alphaHSymbol;
	private Label hSubLabel;
	private Label betaDSumLbl;
	private Label betaESumLbl;
	private Label alphaOSumLbl;
	private Label alphaHSumLbl;
	private Label alphaHWinLbl;
	private Label alphaOWinLbl;
	private Label betaEWinLbl;
	private Label betaDWinLbl;
	private Label alphaOSymbol;
	private Label oSubLabel;
	private Label betaESymbol;
	private Label eSubLabel2;
	private Label betaDSymbol;
	private Label dSubLabel2;
	private Label shadingAnglesBtn;
	private Button northQuadCheck;
	/**
	 * Holds the rounded limit for g┬.Fo.Ff, or "--" when no limit applies; updateCalculations
	 * fills it.
	 */
	private Label gtLimLbl;
	private Label lessEqualLabel;
	private Label lblGfoff;
	/**
	 * Holds the rounded g┬.Fo.Ff value; its colour turns dark red only when it exceeds the limit
	 * shown in gtLimLbl.
	 */
	private Label gtFoFfLbl;
	private Button intervWindowCheck;
	private Composite composite;

	/**
	 * Create the dialog.
	 * @param parent
	 */
	public WindowWindow(Shell parent) {
		// The title set here is copied into the shell by createContents through getText, so it
		// must be set before open is called.
		super(parent);
		setText("Vão envidraçado");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open(Window window) {
		// The caller's reference is kept as the committed object; a null argument starts the
		// dialog on a new window.
		this.oldWindow = window;
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (this.oldWindow != null) {
			try {
				// Edits go to a clone so that the unit keeps the original until Add or Apply
				// commits.
				this.window = oldWindow.clone();
			}
			catch (CloneNotSupportedException cne) { }
		}
		else {
			// A new window is created for the current unit but not added to it; only Add stores
			// it.
			this.window = new Window(unit);
		}
		
		// The widgets must exist before setUp fills and selects them, which is why setUp runs only
		// after the shell is created and opened.
		createContents();
		shell.open();
		shell.layout();
		
		Display display = getParent().getDisplay();
		// setUp fills the combos and may fire orientationComboChanged or solutionComboChanged, and
		// those handlers read and write widgets that exist only from this point on.
		setUp();
		
		// The dialog's own event loop runs until the shell is closed. An exception thrown by any
		// handler is passed to sendCrashError, and the loop then continues, so a failing handler
		// does not close the dialog.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())	{
					display.sleep();
				}
			}
			catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to the other windows of the application while this dialog
		// is open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Font font = org.eclipse.wb.swt.SWTResourceManager.getFont("Lucida Grande", 11, SWT.NORMAL);
		Font fontBold = org.eclipse.wb.swt.SWTResourceManager.getFont("Lucida Grande", 11, SWT.BOLD);
		// On platforms other than macos, both fonts are replaced by another family at size 9;
		// every widget below is given one of these two fonts explicitly.
		if (!CoreWorker.OS.equals("macos")) {
			font = new Font(shell.getDisplay(), "Arial", 9, SWT.NORMAL);
			fontBold = new Font(shell.getDisplay(), "Arial", 9, SWT.BOLD);
		}
		shell.setFont(font);
		// This is only a starting size; GUIAux.packWindow at the end of createContents sets the
		// final one.
		shell.setSize(996, 486);
		shell.setText(getText());
		shell.setLayout(new FormLayout());
		
		label = new Label(shell, SWT.NONE);
		FormData fd_label = new FormData();
		fd_label.bottom = new FormAttachment(0, 30);
		fd_label.right = new FormAttachment(0, 131);
		fd_label.top = new FormAttachment(0, 12);
		fd_label.left = new FormAttachment(0, 10);
		label.setLayoutData(fd_label);
		label.setFont(font);
		label.setText("Designação do vão");
		
		windowDesignationEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		FormData fd_windowDesignationEdit = new FormData();
		fd_windowDesignationEdit.bottom = new FormAttachment(0, 34);
		fd_windowDesignationEdit.right = new FormAttachment(0, 221);
		fd_windowDesignationEdit.top = new FormAttachment(0, 10);
		fd_windowDesignationEdit.left = new FormAttachment(0, 140);
		windowDesignationEdit.setLayoutData(fd_windowDesignationEdit);
		// The designation reaches the working copy only when the field loses focus; applyBtnCliked
		// separately checks the raw field text for emptiness.
		windowDesignationEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				windowDesignationEdited();
			}
		});
		windowDesignationEdit.setFont(font);
		
		orientationLabel = new Label(shell, SWT.NONE);
		FormData fd_orientationLabel = new FormData();
		fd_orientationLabel.bottom = new FormAttachment(0, 56);
		fd_orientationLabel.right = new FormAttachment(0, 81);
		fd_orientationLabel.top = new FormAttachment(0, 40);
		fd_orientationLabel.left = new FormAttachment(0, 10);
		orientationLabel.setLayoutData(fd_orientationLabel);
		orientationLabel.setFont(font);
		orientationLabel.setText("Orientação");
		
		// The combo is read-only and its items are solution ids, rebuilt by updateData on every
		// refresh and resolved back through getWindowSolutionByCode.
		solutionCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_solutionCombo = new FormData();
		fd_solutionCombo.bottom = new FormAttachment(0, 33);
		fd_solutionCombo.right = new FormAttachment(0, 624);
		fd_solutionCombo.top = new FormAttachment(0, 10);
		fd_solutionCombo.left = new FormAttachment(0, 406);
		solutionCombo.setLayoutData(fd_solutionCombo);
		solutionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				solutionComboChanged();
			}
		});
		solutionCombo.setFont(font);
		
		orientationCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_orientationCombo = new FormData();
		fd_orientationCombo.bottom = new FormAttachment(0, 85);
		fd_orientationCombo.right = new FormAttachment(0, 94);
		fd_orientationCombo.top = new FormAttachment(0, 60);
		fd_orientationCombo.left = new FormAttachment(0, 10);
		orientationCombo.setLayoutData(fd_orientationCombo);
		orientationCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				orientationComboChanged();
			}
		});
		orientationCombo.setFont(font);
		
		nigthOcclusionCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_nigthOcclusionCombo = new FormData();
		fd_nigthOcclusionCombo.bottom = new FormAttachment(0, 83);
		fd_nigthOcclusionCombo.right = new FormAttachment(0, 281);
		fd_nigthOcclusionCombo.top = new FormAttachment(0, 60);
		fd_nigthOcclusionCombo.left = new FormAttachment(0, 100);
		nigthOcclusionCombo.setLayoutData(fd_nigthOcclusionCombo);
		// The night occlusion combo starts disabled; updateData fills it and selects the window's
		// value for display only.
		nigthOcclusionCombo.setEnabled(false);
		nigthOcclusionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		nigthOcclusionCombo.setFont(font);
		
		// This check is enabled only when the orientation is NE or NW; orientationComboChanged and
		// setDataInEdits both apply that rule.
		northQuadCheck = new Button(shell, SWT.CHECK);
		FormData fd_northQuadCheck = new FormData();
		fd_northQuadCheck.bottom = new FormAttachment(0, 111);
		fd_northQuadCheck.right = new FormAttachment(0, 280);
		fd_northQuadCheck.top = new FormAttachment(0, 91);
		fd_northQuadCheck.left = new FormAttachment(0, 10);
		northQuadCheck.setLayoutData(fd_northQuadCheck);
		northQuadCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				northQuadChecked();
			}
		});
		northQuadCheck.setText("Situa-se no quadrante Norte");
		northQuadCheck.setFont(font);
		
		openningTypeCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_openningTypeCombo = new FormData();
		fd_openningTypeCombo.bottom = new FormAttachment(0, 138);
		fd_openningTypeCombo.right = new FormAttachment(0, 311);
		fd_openningTypeCombo.top = new FormAttachment(0, 115);
		fd_openningTypeCombo.left = new FormAttachment(0, 170);
		openningTypeCombo.setLayoutData(fd_openningTypeCombo);
		openningTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openningTypeComboChanged();
			}
		});
		openningTypeCombo.setFont(font);
		
		permeabilityCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_permeabilityCombo = new FormData();
		fd_permeabilityCombo.bottom = new FormAttachment(0, 168);
		fd_permeabilityCombo.right = new FormAttachment(0, 311);
		fd_permeabilityCombo.top = new FormAttachment(0, 145);
		fd_permeabilityCombo.left = new FormAttachment(0, 170);
		permeabilityCombo.setLayoutData(fd_permeabilityCombo);
		permeabilityCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				permeabilityComboChanged();
			}
		});
		permeabilityCombo.setFont(font);
		
		// Ticking this check attaches the window to an unheated place chosen in nhplaceCombo;
		// clearing it detaches the place and empties the combo.
		isInternalWindowCheck = new Button(shell, SWT.CHECK);
		FormData fd_isInternalWindowCheck = new FormData();
		fd_isInternalWindowCheck.bottom = new FormAttachment(0, 197);
		fd_isInternalWindowCheck.right = new FormAttachment(0, 161);
		fd_isInternalWindowCheck.top = new FormAttachment(0, 177);
		fd_isInternalWindowCheck.left = new FormAttachment(0, 10);
		isInternalWindowCheck.setLayoutData(fd_isInternalWindowCheck);
		isInternalWindowCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				isInternalWindowRadioChecked();
			}
		});
		isInternalWindowCheck.setFont(font);
		isInternalWindowCheck.setText("É envolvente interior");
		
		nhplaceCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_nhplaceCombo = new FormData();
		fd_nhplaceCombo.bottom = new FormAttachment(0, 198);
		fd_nhplaceCombo.right = new FormAttachment(0, 311);
		fd_nhplaceCombo.top = new FormAttachment(0, 175);
		fd_nhplaceCombo.left = new FormAttachment(0, 170);
		nhplaceCombo.setLayoutData(fd_nhplaceCombo);
		nhplaceCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				nhplaceComboChanged();
			}
		});
		nhplaceCombo.setFont(font);
		
		// Only the group itself is placed by the FormLayout; its children use absolute setBounds
		// coordinates relative to the group.
		groupBox = new Group(shell, SWT.NONE);
		FormData fd_groupBox = new FormData();
		fd_groupBox.bottom = new FormAttachment(0, 333);
		fd_groupBox.top = new FormAttachment(0, 203);
		fd_groupBox.left = new FormAttachment(0, 10);
		groupBox.setLayoutData(fd_groupBox);
		groupBox.setText("Dimensões (m)");
		groupBox.setFont(font);
		
		widthEdit = new Text(groupBox, SWT.BORDER | SWT.SINGLE);
		// A click selects the whole text so typing replaces the value; focusGained does the same
		// when the field is reached by keyboard.
		widthEdit.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				widthEdit.setFocus();
				widthEdit.setSelection(0, widthEdit.getText().length());
			}
		});
		widthEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The selection is cleared before windowSizeChanged runs, and that method reads
				// both the width and height fields whenever either one loses focus.
				widthEdit.setSelection(0, 0);
				windowSizeChanged();
			}
			@Override
			public void focusGained(FocusEvent e) {
				widthEdit.setSelection(0, widthEdit.getText().length());
			}
		});
		widthEdit.setBounds(80, 20, 61, 22);
		widthEdit.setFont(font);
		
		heightEdit = new Text(groupBox, SWT.BORDER | SWT.SINGLE);
		heightEdit.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				heightEdit.setFocus();
				heightEdit.setSelection(0, heightEdit.getText().length());
			}
		});
		heightEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				heightEdit.setSelection(0, 0);
				windowSizeChanged();
			}
			@Override
			public void focusGained(FocusEvent e) {
				heightEdit.setSelection(0, heightEdit.getText().length());
			}
		});
		heightEdit.setBounds(220, 20, 71, 22);
		heightEdit.setFont(font);
		
		setAreaRadio = new Button(groupBox, SWT.CHECK);
		setAreaRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setAreaRadioChecked();
			}
		});
		setAreaRadio.setBounds(20, 49, 140, 18);
		setAreaRadio.setFont(font);
		setAreaRadio.setText("Especificar a área");
		
		// The area field starts disabled; setAreaRadioChecked or setDataInEdits enables it when
		// the area is typed directly.
		areaEdit = new Text(groupBox, SWT.BORDER | SWT.SINGLE);
		areaEdit.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				areaEdit.setFocus();
				areaEdit.setSelection(0, areaEdit.getText().length());
			}
		});
		areaEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent arg0) {
				areaEdit.setSelection(0, areaEdit.getText().length());
			}
			@Override
			public void focusLost(FocusEvent arg0) {
				areaEditChanged();
			}
		});
		areaEdit.setEnabled(false);
		areaEdit.setBounds(220, 48, 71, 22);
		areaEdit.setFont(font);
		
		// The count of equal windows has no listener; its text is parsed only when
		// setDataFromWindow runs at Add or Apply.
		numberWindowsEdit = new Text(groupBox, SWT.BORDER | SWT.SINGLE);
		numberWindowsEdit.setBounds(220, 74, 71, 22);
		numberWindowsEdit.setFont(font);
		
		equalWindowsLabel = new Label(groupBox, SWT.NONE);
		equalWindowsLabel.setBounds(20, 76, 161, 17);
		equalWindowsLabel.setFont(font);
		equalWindowsLabel.setText("Número de vãos iguais");
		
		areaLabel = new Label(groupBox, SWT.NONE);
		areaLabel.setBounds(180, 48, 31, 20);
		areaLabel.setFont(font);
		areaLabel.setText("Área");
		
		widthLabel = new Label(groupBox, SWT.NONE);
		widthLabel.setBounds(20, 22, 51, 17);
		widthLabel.setFont(font);
		widthLabel.setText("Largura");
		
		heightLabel = new Label(groupBox, SWT.NONE);
		heightLabel.setBounds(170, 22, 45, 17);
		heightLabel.setFont(font);
		heightLabel.setText("Altura");
		
		lblCompartment = new Label(groupBox, SWT.NONE);
		lblCompartment.setBounds(20, 102, 190, 17);
		lblCompartment.setFont(font);
		lblCompartment.setText("Área do compart. que serve  ");
		
		roomAreaEdit = new Text(groupBox, SWT.BORDER | SWT.SINGLE);
		roomAreaEdit.setBounds(220, 100, 71, 20);
		roomAreaEdit.setFont(font);
		
		// This combo sits over the same row as roomAreaEdit, which is hidden later so that only
		// the combo shows.
		compartmentCombo = new Combo(groupBox, SWT.READ_ONLY);
		compartmentCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				compartmentComboChanged();
			}
		});
		compartmentCombo.setBounds(139, 98, 151, 25);
		compartmentCombo.setFont(font);
		
		// A read-only description of the selected solution; it is written by updateSolutionText
		// and by updateData.
		solutionTextEdit = new Text(shell, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		FormData fd_solutionTextEdit = new FormData();
		fd_solutionTextEdit.bottom = new FormAttachment(0, 101);
		fd_solutionTextEdit.right = new FormAttachment(0, 657);
		fd_solutionTextEdit.top = new FormAttachment(0, 40);
		fd_solutionTextEdit.left = new FormAttachment(0, 290);
		solutionTextEdit.setLayoutData(fd_solutionTextEdit);
		solutionTextEdit.setEnabled(true);
		solutionTextEdit.setFont(font);
		
		// This check is enabled only when the project's process type is BIG_REMODELIG; updateData
		// enforces that rule.
		intervWindowCheck = new Button(shell, SWT.CHECK);
		FormData fd_intervWindowCheck = new FormData();
		fd_intervWindowCheck.bottom = new FormAttachment(0, 127);
		fd_intervWindowCheck.right = new FormAttachment(0, 618);
		fd_intervWindowCheck.top = new FormAttachment(0, 107);
		fd_intervWindowCheck.left = new FormAttachment(0, 317);
		intervWindowCheck.setLayoutData(fd_intervWindowCheck);
		intervWindowCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				intervWindowChecked();
			}
		});
		intervWindowCheck.setText("A janela foi sujeita a intervenção ?");
		intervWindowCheck.setFont(font);
		
		isConvertUValueCheck = new Button(shell, SWT.CHECK);
		FormData fd_isConvertUValueCheck = new FormData();
		fd_isConvertUValueCheck.bottom = new FormAttachment(0, 150);
		fd_isConvertUValueCheck.right = new FormAttachment(0, 618);
		fd_isConvertUValueCheck.top = new FormAttachment(0, 130);
		fd_isConvertUValueCheck.left = new FormAttachment(0, 317);
		isConvertUValueCheck.setLayoutData(fd_isConvertUValueCheck);
		isConvertUValueCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				isConvertUValueChecked();
			}
		});
		isConvertUValueCheck.setFont(font);
		isConvertUValueCheck.setText("Converte valor de U a partir do valor original");
		
		isSimulateNorthCheck = new Button(shell, SWT.CHECK);
		FormData fd_isSimulateNorthCheck = new FormData();
		fd_isSimulateNorthCheck.bottom = new FormAttachment(0, 170);
		fd_isSimulateNorthCheck.right = new FormAttachment(0, 628);
		fd_isSimulateNorthCheck.top = new FormAttachment(0, 150);
		fd_isSimulateNorthCheck.left = new FormAttachment(0, 317);
		isSimulateNorthCheck.setLayoutData(fd_isSimulateNorthCheck);
		isSimulateNorthCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				isSimulateNorthChecked();
			}
		});
		isSimulateNorthCheck.setFont(font);
		isSimulateNorthCheck.setText("Janela sem ganhos solares directos");
		
		Group grpSombreamentos = new Group(shell, SWT.NONE);
		FormData fd_grpSombreamentos = new FormData();
		fd_grpSombreamentos.bottom = new FormAttachment(0, 355);
		fd_grpSombreamentos.right = new FormAttachment(0, 657);
		fd_grpSombreamentos.top = new FormAttachment(0, 178);
		fd_grpSombreamentos.left = new FormAttachment(0, 319);
		grpSombreamentos.setLayoutData(fd_grpSombreamentos);
		grpSombreamentos.setFont(font);
		grpSombreamentos.setText("Sombreamentos");
		
		depthLabel = new Label(grpSombreamentos, SWT.NONE);
		depthLabel.setBounds(10, 20, 248, 16);
		depthLabel.setFont(font);
		depthLabel.setText("Distância do vidro à face da parede ext.");
		
		// The distance is typed in centimetres and stored in metres; windowDepthSizeEdited divides
		// by 100 and setDataInEdits multiplies back.
		windowDepthEdit = new Text(grpSombreamentos, SWT.BORDER | SWT.SINGLE);
		windowDepthEdit.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				windowDepthEdit.setFocus();
				windowDepthEdit.setSelection(0, windowDepthEdit.getText().length());
			}
		});
		windowDepthEdit.setBounds(260, 18, 41, 22);
		windowDepthEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				windowDepthSizeEdited();
			}
			@Override
			public void focusGained(FocusEvent e) {
				windowDepthEdit.setSelection(0, windowDepthEdit.getText().length());
			}
		});
		windowDepthEdit.setFont(font);
		
		cmLabel = new Label(grpSombreamentos, SWT.NONE);
		cmLabel.setBounds(310, 20, 22, 16);
		cmLabel.setFont(font);
		cmLabel.setText("cm");
		
		anglesLabel = new Label(grpSombreamentos, SWT.NONE);
		anglesLabel.setBounds(10, 45, 181, 16);
		anglesLabel.setFont(font);
		anglesLabel.setText("Ângulos do contorno do vão");
		
		alpha0Symbol = new Label(grpSombreamentos, SWT.NONE);
		alpha0Symbol.setBounds(90, 68, 10, 16);
		alpha0Symbol.setFont(font);
		alpha0Symbol.setText("α");
		
		zeroSubLabel = new Label(grpSombreamentos, SWT.NONE);
		zeroSubLabel.setBounds(100, 75, 10, 16);
		zeroSubLabel.setFont(font);
		zeroSubLabel.setText("0");
		
		// The placeholder "00.0" is overwritten with the computed frame angle by
		// updateBoundaryAngles.
		alpha0WinFrameLabel = new Label(grpSombreamentos, SWT.NONE);
		alpha0WinFrameLabel.setBounds(125, 68, 41, 16);
		alpha0WinFrameLabel.setFont(font);
		alpha0WinFrameLabel.setText("00.0");
		
		betaSymbol1 = new Label(grpSombreamentos, SWT.NONE);
		betaSymbol1.setBounds(170, 68, 10, 16);
		betaSymbol1.setFont(font);
		betaSymbol1.setText("β");
		
		eSubLabel = new Label(grpSombreamentos, SWT.NONE);
		eSubLabel.setBounds(180, 73, 10, 20);
		eSubLabel.setFont(font);
		eSubLabel.setText("e");
		
		betaeWinFrameLabel = new Label(grpSombreamentos, SWT.NONE);
		betaeWinFrameLabel.setBounds(200, 68, 41, 16);
		betaeWinFrameLabel.setFont(font);
		betaeWinFrameLabel.setText("00.0");
		
		betaSymbol2 = new Label(grpSombreamentos, SWT.NONE);
		betaSymbol2.setBounds(250, 68, 10, 16);
		betaSymbol2.setFont(font);
		betaSymbol2.setText("β");
		
		dSubLabel = new Label(grpSombreamentos, SWT.NONE);
		dSubLabel.setBounds(260, 75, 10, 16);
		dSubLabel.setFont(font);
		dSubLabel.setText("d");
		
		betadWinFrameLabel = new Label(grpSombreamentos, SWT.NONE);
		betadWinFrameLabel.setBounds(280, 68, 31, 16);
		betadWinFrameLabel.setFont(font);
		betadWinFrameLabel.setText("00.0");
		
		// The inner group shows the winter row and the summer row of shading angles; the "0.25"
		// texts are placeholders that updateAngles replaces.
		group = new Group(grpSombreamentos, SWT.NONE);
		group.setBounds(7, 90, 325, 80);
		group.setText("Ângulos de sombreamento");
		group.setEnabled(true);
		group.setFont(fontBold);
		
		winterLabel = new Label(group, SWT.NONE);
		winterLabel.setText("Inverno");
		winterLabel.setFont(fontBold);
		winterLabel.setBounds(10, 35, 51, 18);
		
		summerLabel = new Label(group, SWT.NONE);
		summerLabel.setText("Verão");
		summerLabel.setFont(fontBold);
		summerLabel.setBounds(10, 55, 51, 18);
		
		alphaHSymbol = new Label(group, SWT.NONE);
		alphaHSymbol.setText("α");
		alphaHSymbol.setFont(font);
		alphaHSymbol.setBounds(77, 15, 10, 16);
		
		hSubLabel = new Label(group, SWT.NONE);
		hSubLabel.setText("h");
		hSubLabel.setFont(font);
		hSubLabel.setBounds(87, 20, 10, 16);
		
		betaDSumLbl = new Label(group, SWT.NONE);
		betaDSumLbl.setText("0.25");
		betaDSumLbl.setFont(font);
		betaDSumLbl.setBounds(265, 56, 40, 16);
		
		betaESumLbl = new Label(group, SWT.NONE);
		betaESumLbl.setText("0.25");
		betaESumLbl.setFont(font);
		betaESumLbl.setBounds(207, 56, 40, 16);
		
		alphaOSumLbl = new Label(group, SWT.NONE);
		alphaOSumLbl.setText("0.25");
		alphaOSumLbl.setFont(font);
		alphaOSumLbl.setBounds(144, 56, 40, 16);
		
		alphaHSumLbl = new Label(group, SWT.NONE);
		alphaHSumLbl.setText("0.25");
		alphaHSumLbl.setFont(font);
		alphaHSumLbl.setBounds(77, 56, 40, 16);
		
		alphaHWinLbl = new Label(group, SWT.NONE);
		alphaHWinLbl.setText("0.25");
		alphaHWinLbl.setFont(font);
		alphaHWinLbl.setBounds(77, 36, 40, 16);
		
		alphaOWinLbl = new Label(group, SWT.NONE);
		alphaOWinLbl.setText("0.25");
		alphaOWinLbl.setFont(font);
		alphaOWinLbl.setBounds(144, 36, 40, 16);
		
		betaEWinLbl = new Label(group, SWT.NONE);
		betaEWinLbl.setText("0.25");
		betaEWinLbl.setFont(font);
		betaEWinLbl.setBounds(207, 36, 40, 16);
		
		betaDWinLbl = new Label(group, SWT.NONE);
		betaDWinLbl.setText("0.25");
		betaDWinLbl.setFont(font);
		betaDWinLbl.setBounds(265, 36, 40, 16);
		
		alphaOSymbol = new Label(group, SWT.NONE);
		alphaOSymbol.setText("α");
		alphaOSymbol.setFont(font);
		alphaOSymbol.setBounds(149, 15, 10, 16);
		
		oSubLabel = new Label(group, SWT.NONE);
		oSubLabel.setText("o");
		oSubLabel.setFont(font);
		oSubLabel.setBounds(159, 20, 10, 16);
		
		betaESymbol = new Label(group, SWT.NONE);
		betaESymbol.setText("β");
		betaESymbol.setFont(font);
		betaESymbol.setBounds(210, 15, 10, 16);
		
		eSubLabel2 = new Label(group, SWT.NONE);
		eSubLabel2.setText("e");
		eSubLabel2.setFont(font);
		eSubLabel2.setBounds(220, 20, 10, 16);
		
		betaDSymbol = new Label(group, SWT.NONE);
		betaDSymbol.setText("β");
		betaDSymbol.setFont(font);
		betaDSymbol.setBounds(270, 15, 10, 16);
		
		dSubLabel2 = new Label(group, SWT.NONE);
		dSubLabel2.setText("d");
		dSubLabel2.setFont(font);
		dSubLabel2.setBounds(280, 20, 10, 16);
		
		// A label used as a button: a mouse press opens the shading angle editor on the working
		// copy.
		shadingAnglesBtn = new Label(group, SWT.NONE);
		shadingAnglesBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				editShadingAngles();
			}
		});
		shadingAnglesBtn.setBounds(296, 15, 20, 20);
		shadingAnglesBtn.setImage(SWTResourceManager.getImage(WindowWindow.class, "/64_16.png"));
		shadingAnglesBtn.setFont(font);
		shadingAnglesBtn.setAlignment(SWT.CENTER);
		
		frameLabel = new Label(shell, SWT.NONE);
		FormData fd_frameLabel = new FormData();
		fd_frameLabel.bottom = new FormAttachment(0, 30);
		fd_frameLabel.right = new FormAttachment(0, 400);
		fd_frameLabel.top = new FormAttachment(0, 14);
		fd_frameLabel.left = new FormAttachment(0, 332);
		frameLabel.setLayoutData(fd_frameLabel);
		frameLabel.setFont(font);
		frameLabel.setText("Caixilharia");
		
		// Image labels used as buttons react to mouseDown, not to a selection event.
		solutionBtn = new Label(shell, SWT.SHADOW_OUT);
		FormData fd_solutionBtn = new FormData();
		fd_solutionBtn.bottom = new FormAttachment(0, 32);
		fd_solutionBtn.right = new FormAttachment(0, 657);
		fd_solutionBtn.top = new FormAttachment(0, 12);
		fd_solutionBtn.left = new FormAttachment(0, 637);
		solutionBtn.setLayoutData(fd_solutionBtn);
		solutionBtn.setImage(SWTResourceManager.getImage(WindowWindow.class, "/64_16.png"));
		solutionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				solutionsBtnClick();
			}
		});
		solutionBtn.setFont(font);
		
		nightOcclusionLabel = new Label(shell, SWT.NONE);
		FormData fd_nightOcclusionLabel = new FormData();
		fd_nightOcclusionLabel.bottom = new FormAttachment(0, 56);
		fd_nightOcclusionLabel.right = new FormAttachment(0, 261);
		fd_nightOcclusionLabel.top = new FormAttachment(0, 40);
		fd_nightOcclusionLabel.left = new FormAttachment(0, 100);
		nightOcclusionLabel.setLayoutData(fd_nightOcclusionLabel);
		nightOcclusionLabel.setFont(font);
		nightOcclusionLabel.setText("Tipo de oclusão nocturna");
		
		// The calculated values start as "n.a." and are replaced by updateCalculations on each
		// refresh.
		lblUw = new Label(shell, SWT.NONE);
		FormData fd_lblUw = new FormData();
		fd_lblUw.bottom = new FormAttachment(0, 330);
		fd_lblUw.right = new FormAttachment(0, 862);
		fd_lblUw.top = new FormAttachment(0, 313);
		fd_lblUw.left = new FormAttachment(0, 818);
		lblUw.setLayoutData(fd_lblUw);
		lblUw.setAlignment(SWT.RIGHT);
		lblUw.setFont(font);
		lblUw.setText("Uwdn=");
		
		uwLbl = new Label(shell, SWT.NONE);
		FormData fd_uwLbl = new FormData();
		fd_uwLbl.bottom = new FormAttachment(0, 330);
		fd_uwLbl.right = new FormAttachment(0, 968);
		fd_uwLbl.top = new FormAttachment(0, 313);
		fd_uwLbl.left = new FormAttachment(0, 868);
		uwLbl.setLayoutData(fd_uwLbl);
		uwLbl.setFont(font);
		uwLbl.setText("n.a.");
		
		gviLbl = new Label(shell, SWT.NONE);
		FormData fd_gviLbl = new FormData();
		fd_gviLbl.bottom = new FormAttachment(0, 366);
		fd_gviLbl.right = new FormAttachment(0, 886);
		fd_gviLbl.top = new FormAttachment(0, 350);
		fd_gviLbl.left = new FormAttachment(0, 845);
		gviLbl.setLayoutData(fd_gviLbl);
		gviLbl.setFont(font);
		gviLbl.setText("n.a.");
		
		lblGvi = new Label(shell, SWT.NONE);
		FormData fd_lblGvi = new FormData();
		fd_lblGvi.bottom = new FormAttachment(0, 366);
		fd_lblGvi.right = new FormAttachment(0, 839);
		fd_lblGvi.top = new FormAttachment(0, 350);
		fd_lblGvi.left = new FormAttachment(0, 809);
		lblGvi.setLayoutData(fd_lblGvi);
		lblGvi.setAlignment(SWT.RIGHT);
		lblGvi.setFont(font);
		lblGvi.setText("gvi=");
		
		lblGi = new Label(shell, SWT.NONE);
		FormData fd_lblGi = new FormData();
		fd_lblGi.bottom = new FormAttachment(0, 398);
		fd_lblGi.right = new FormAttachment(0, 738);
		fd_lblGi.top = new FormAttachment(0, 382);
		fd_lblGi.left = new FormAttachment(0, 708);
		lblGi.setLayoutData(fd_lblGi);
		lblGi.setAlignment(SWT.RIGHT);
		lblGi.setFont(font);
		lblGi.setText("gi=");
		
		giLbl = new Label(shell, SWT.NONE);
		FormData fd_giLbl = new FormData();
		fd_giLbl.bottom = new FormAttachment(0, 398);
		fd_giLbl.right = new FormAttachment(0, 784);
		fd_giLbl.top = new FormAttachment(0, 382);
		fd_giLbl.left = new FormAttachment(0, 743);
		giLbl.setLayoutData(fd_giLbl);
		giLbl.setFont(font);
		giLbl.setText("n.a.");
		
		gvLbl = new Label(shell, SWT.NONE);
		FormData fd_gvLbl = new FormData();
		fd_gvLbl.bottom = new FormAttachment(0, 398);
		fd_gvLbl.right = new FormAttachment(0, 881);
		fd_gvLbl.top = new FormAttachment(0, 382);
		fd_gvLbl.left = new FormAttachment(0, 843);
		gvLbl.setLayoutData(fd_gvLbl);
		gvLbl.setFont(font);
		gvLbl.setText("n.a.");
		
		lblG = new Label(shell, SWT.NONE);
		FormData fd_lblG = new FormData();
		fd_lblG.bottom = new FormAttachment(0, 366);
		fd_lblG.right = new FormAttachment(0, 922);
		fd_lblG.top = new FormAttachment(0, 350);
		fd_lblG.left = new FormAttachment(0, 892);
		lblG.setLayoutData(fd_lblG);
		lblG.setAlignment(SWT.RIGHT);
		lblG.setFont(font);
		lblG.setText("g┬=");
		
		gtLbl = new Label(shell, SWT.NONE);
		FormData fd_gtLbl = new FormData();
		fd_gtLbl.bottom = new FormAttachment(0, 366);
		fd_gtLbl.right = new FormAttachment(0, 968);
		fd_gtLbl.top = new FormAttachment(0, 350);
		fd_gtLbl.left = new FormAttachment(0, 927);
		gtLbl.setLayoutData(fd_gtLbl);
		gtLbl.setFont(font);
		gtLbl.setText("n.a.");
		
		lblGv = new Label(shell, SWT.NONE);
		FormData fd_lblGv = new FormData();
		fd_lblGv.bottom = new FormAttachment(0, 398);
		fd_lblGv.right = new FormAttachment(0, 837);
		fd_lblGv.top = new FormAttachment(0, 382);
		fd_lblGv.left = new FormAttachment(0, 807);
		lblGv.setLayoutData(fd_lblGv);
		lblGv.setAlignment(SWT.RIGHT);
		lblGv.setFont(font);
		lblGv.setText("gv=");
		
		windowDescriptionTextEdit = new Text(shell, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		FormData fd_windowDescriptionTextEdit = new FormData();
		fd_windowDescriptionTextEdit.bottom = new FormAttachment(0, 440);
		fd_windowDescriptionTextEdit.right = new FormAttachment(0, 671);
		fd_windowDescriptionTextEdit.top = new FormAttachment(0, 361);
		fd_windowDescriptionTextEdit.left = new FormAttachment(0, 10);
		windowDescriptionTextEdit.setLayoutData(fd_windowDescriptionTextEdit);
		windowDescriptionTextEdit.setEnabled(true);
		windowDescriptionTextEdit.setFont(font);
		
		windowDescriptionLabel = new Label(shell, SWT.NONE);
		FormData fd_windowDescriptionLabel = new FormData();
		fd_windowDescriptionLabel.bottom = new FormAttachment(0, 359);
		fd_windowDescriptionLabel.right = new FormAttachment(0, 121);
		fd_windowDescriptionLabel.top = new FormAttachment(0, 343);
		fd_windowDescriptionLabel.left = new FormAttachment(0, 10);
		windowDescriptionLabel.setLayoutData(fd_windowDescriptionLabel);
		windowDescriptionLabel.setFont(font);
		windowDescriptionLabel.setText("Descrição do vão");
		
		openingTypeLabel = new Label(shell, SWT.NONE);
		FormData fd_openingTypeLabel = new FormData();
		fd_openingTypeLabel.bottom = new FormAttachment(0, 136);
		fd_openingTypeLabel.right = new FormAttachment(0, 121);
		fd_openingTypeLabel.top = new FormAttachment(0, 118);
		fd_openingTypeLabel.left = new FormAttachment(0, 10);
		openingTypeLabel.setLayoutData(fd_openingTypeLabel);
		openingTypeLabel.setFont(font);
		openingTypeLabel.setText("Tipo de abertura");
		
		nextBtn = new Label(shell, SWT.SHADOW_OUT);
		FormData fd_nextBtn = new FormData();
		fd_nextBtn.bottom = new FormAttachment(0, 35);
		fd_nextBtn.right = new FormAttachment(0, 285);
		fd_nextBtn.top = new FormAttachment(0, 10);
		fd_nextBtn.left = new FormAttachment(0, 260);
		nextBtn.setLayoutData(fd_nextBtn);
		nextBtn.setImage(SWTResourceManager.getImage(WindowWindow.class, "/arrow_right.png"));
		nextBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				nextBtnClick();
			}
		});
		nextBtn.setFont(font);
		
		prevBtn = new Label(shell, SWT.SHADOW_OUT);
		FormData fd_prevBtn = new FormData();
		fd_prevBtn.bottom = new FormAttachment(0, 35);
		fd_prevBtn.right = new FormAttachment(0, 255);
		fd_prevBtn.top = new FormAttachment(0, 10);
		fd_prevBtn.left = new FormAttachment(0, 230);
		prevBtn.setLayoutData(fd_prevBtn);
		prevBtn.setImage(SWTResourceManager.getImage(WindowWindow.class, "/arrow_left.png"));
		prevBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				prevBtnClick();
			}
		});
		prevBtn.setFont(font);
		
		removeBtn = new Label(shell, SWT.NONE);
		FormData fd_removeBtn = new FormData();
		fd_removeBtn.bottom = new FormAttachment(0, 35);
		fd_removeBtn.right = new FormAttachment(0, 315);
		fd_removeBtn.top = new FormAttachment(0, 10);
		fd_removeBtn.left = new FormAttachment(0, 290);
		removeBtn.setLayoutData(fd_removeBtn);
		removeBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				removeBtnClick();
			}
		});
		removeBtn.setAlignment(SWT.CENTER);
		removeBtn.setFont(font);
		removeBtn.setImage(SWTResourceManager.getImage(WindowWindow.class, "/delete_16.png"));
		
		airPermeabilityLabel = new Label(shell, SWT.NONE);
		FormData fd_airPermeabilityLabel = new FormData();
		fd_airPermeabilityLabel.bottom = new FormAttachment(0, 166);
		fd_airPermeabilityLabel.right = new FormAttachment(0, 161);
		fd_airPermeabilityLabel.top = new FormAttachment(0, 148);
		fd_airPermeabilityLabel.left = new FormAttachment(0, 10);
		airPermeabilityLabel.setLayoutData(fd_airPermeabilityLabel);
		airPermeabilityLabel.setFont(font);
		airPermeabilityLabel.setText("Permeabilidade ao ar");
		
		editDescriptionBtn = new Label(shell, SWT.SHADOW_OUT);
		FormData fd_editDescriptionBtn = new FormData();
		fd_editDescriptionBtn.bottom = new FormAttachment(0, 359);
		fd_editDescriptionBtn.right = new FormAttachment(0, 150);
		fd_editDescriptionBtn.top = new FormAttachment(0, 339);
		fd_editDescriptionBtn.left = new FormAttachment(0, 130);
		editDescriptionBtn.setLayoutData(fd_editDescriptionBtn);
		editDescriptionBtn.setImage(SWTResourceManager.getImage(WindowWindow.class, "/64_16.png"));
		editDescriptionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				editDescriptionBtnClicked();
			}
		});
		editDescriptionBtn.setFont(font);
		
		fwLabel = new Label(shell, SWT.NONE);
		FormData fd_fwLabel = new FormData();
		fd_fwLabel.bottom = new FormAttachment(0, 330);
		fd_fwLabel.right = new FormAttachment(0, 760);
		fd_fwLabel.top = new FormAttachment(0, 313);
		fd_fwLabel.left = new FormAttachment(0, 679);
		fwLabel.setLayoutData(fd_fwLabel);
		fwLabel.setFont(font);
		fwLabel.setText("Fw (inverno)");
		
		// The winter Fw value is committed only when the field loses focus; fwEdited validates it.
		fwEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		FormData fd_fwEdit = new FormData();
		fd_fwEdit.bottom = new FormAttachment(0, 333);
		fd_fwEdit.right = new FormAttachment(0, 807);
		fd_fwEdit.top = new FormAttachment(0, 311);
		fd_fwEdit.left = new FormAttachment(0, 766);
		fwEdit.setLayoutData(fd_fwEdit);
		fwEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				fwEdited();
			}
		});
		fwEdit.setFont(font);
		
		lblGp = new Label(shell, SWT.NONE);
		FormData fd_lblGp = new FormData();
		fd_lblGp.bottom = new FormAttachment(0, 398);
		fd_lblGp.right = new FormAttachment(0, 920);
		fd_lblGp.top = new FormAttachment(0, 382);
		fd_lblGp.left = new FormAttachment(0, 880);
		lblGp.setLayoutData(fd_lblGp);
		lblGp.setAlignment(SWT.RIGHT);
		lblGp.setText("g┬p=");
		lblGp.setFont(font);
		
		lblFg = new Label(shell, SWT.NONE);
		FormData fd_lblFg = new FormData();
		fd_lblFg.bottom = new FormAttachment(0, 366);
		fd_lblFg.right = new FormAttachment(0, 740);
		fd_lblFg.top = new FormAttachment(0, 350);
		fd_lblFg.left = new FormAttachment(0, 710);
		lblFg.setLayoutData(fd_lblFg);
		lblFg.setAlignment(SWT.RIGHT);
		lblFg.setText("Fg=");
		lblFg.setFont(font);
		
		fgLbl = new Label(shell, SWT.NONE);
		FormData fd_fgLbl = new FormData();
		fd_fgLbl.bottom = new FormAttachment(0, 366);
		fd_fgLbl.right = new FormAttachment(0, 786);
		fd_fgLbl.top = new FormAttachment(0, 350);
		fd_fgLbl.left = new FormAttachment(0, 745);
		fgLbl.setLayoutData(fd_fgLbl);
		fgLbl.setText("n.a.");
		fgLbl.setFont(font);
		
		gtpLbl = new Label(shell, SWT.NONE);
		FormData fd_gtpLbl = new FormData();
		fd_gtpLbl.bottom = new FormAttachment(0, 398);
		fd_gtpLbl.right = new FormAttachment(0, 966);
		fd_gtpLbl.top = new FormAttachment(0, 382);
		fd_gtpLbl.left = new FormAttachment(0, 925);
		gtpLbl.setLayoutData(fd_gtpLbl);
		gtpLbl.setText("n.a.");
		gtpLbl.setFont(font);
		
		gtLimLbl = new Label(shell, SWT.NONE);
		FormData fd_gtLimLbl = new FormData();
		fd_gtLimLbl.bottom = new FormAttachment(0, 291);
		fd_gtLimLbl.right = new FormAttachment(0, 899);
		fd_gtLimLbl.top = new FormAttachment(0, 275);
		fd_gtLimLbl.left = new FormAttachment(0, 855);
		gtLimLbl.setLayoutData(fd_gtLimLbl);
		gtLimLbl.setAlignment(SWT.CENTER);
		gtLimLbl.setText("n.a.");
		gtLimLbl.setFont(fontBold);
		
		lessEqualLabel = new Label(shell, SWT.NONE);
		FormData fd_lessEqualLabel = new FormData();
		fd_lessEqualLabel.bottom = new FormAttachment(0, 291);
		fd_lessEqualLabel.right = new FormAttachment(0, 848);
		fd_lessEqualLabel.top = new FormAttachment(0, 275);
		fd_lessEqualLabel.left = new FormAttachment(0, 818);
		lessEqualLabel.setLayoutData(fd_lessEqualLabel);
		lessEqualLabel.setText("≤");
		lessEqualLabel.setFont(font);
		lessEqualLabel.setAlignment(SWT.CENTER);
		
		lblGfoff = new Label(shell, SWT.NONE);
		FormData fd_lblGfoff = new FormData();
		fd_lblGfoff.bottom = new FormAttachment(0, 291);
		fd_lblGfoff.right = new FormAttachment(0, 765);
		fd_lblGfoff.top = new FormAttachment(0, 275);
		fd_lblGfoff.left = new FormAttachment(0, 679);
		lblGfoff.setLayoutData(fd_lblGfoff);
		lblGfoff.setText("g┬.Fo.Ff=");
		lblGfoff.setFont(font);
		lblGfoff.setAlignment(SWT.RIGHT);
		
		gtFoFfLbl = new Label(shell, SWT.NONE);
		FormData fd_gtFoFfLbl = new FormData();
		fd_gtFoFfLbl.bottom = new FormAttachment(0, 291);
		fd_gtFoFfLbl.right = new FormAttachment(0, 815);
		fd_gtFoFfLbl.top = new FormAttachment(0, 275);
		fd_gtFoFfLbl.left = new FormAttachment(0, 771);
		gtFoFfLbl.setLayoutData(fd_gtFoFfLbl);
		gtFoFfLbl.setAlignment(SWT.CENTER);
		gtFoFfLbl.setText("n.a.");
		gtFoFfLbl.setFont(fontBold);
		
		// Add stores the working copy as a new window of the unit; Apply replaces the window being
		// edited; the button labelled "Sair" closes the dialog after confirmation.
		addBtn = new Button(shell, SWT.PUSH);
		FormData fd_addBtn = new FormData();
		fd_addBtn.bottom = new FormAttachment(0, 440);
		fd_addBtn.right = new FormAttachment(0, 968);
		fd_addBtn.top = new FormAttachment(0, 415);
		fd_addBtn.left = new FormAttachment(0, 888);
		addBtn.setLayoutData(fd_addBtn);
		addBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addBtnCliked();
			}
		});
		addBtn.setFont(font);
		addBtn.setText("Adicionar");
		
		applyBtn = new Button(shell, SWT.PUSH);
		FormData fd_applyBtn = new FormData();
		fd_applyBtn.bottom = new FormAttachment(0, 440);
		fd_applyBtn.right = new FormAttachment(0, 878);
		fd_applyBtn.top = new FormAttachment(0, 415);
		fd_applyBtn.left = new FormAttachment(0, 798);
		applyBtn.setLayoutData(fd_applyBtn);
		applyBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				applyBtnCliked();
			}
		});
		applyBtn.setFont(font);
		applyBtn.setText("Aplicar");
		
		cancelBtn = new Button(shell, SWT.PUSH);
		FormData fd_cancelBtn = new FormData();
		fd_cancelBtn.bottom = new FormAttachment(0, 440);
		fd_cancelBtn.right = new FormAttachment(0, 788);
		fd_cancelBtn.top = new FormAttachment(0, 415);
		fd_cancelBtn.left = new FormAttachment(0, 708);
		cancelBtn.setLayoutData(fd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnCliked();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Sair");
		
		// The composite's grid layout has zero margins and holds the solar protection panel; the
		// panel receives a back-reference so it can call solarProtectionChanged.
		composite = new Composite(shell, SWT.NONE);
		FormData fd_composite = new FormData();
		fd_composite.top = new FormAttachment(0, 12);
		fd_composite.left = new FormAttachment(0, 663);
		composite.setLayoutData(fd_composite);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		solarProtection = new SolarProtectionPanel(composite);
		((SolarProtectionPanel)solarProtection).setWindowWindow(this);
		// The compartment row is relabelled and shrunk, and the room area field is hidden, so the
		// combo replaces the numeric area input.
		lblCompartment.setText("Compartimento");
		lblCompartment.setSize(110, 17);
		roomAreaEdit.setVisible(false);
		
		// The compartment list is built once per dialog from the current unit; "---" at index 0 is
		// the "none" choice that compartmentComboChanged maps to null and that setDataInEdits
		// selects by default.
		Unit unit = Globals.coreWorker.getCurrentUnit();
		List<AreaElement> areaLst = unit.getUnitSize().getAreaElements();
		compartmentCombo.add("---");
		for (AreaElement aelm : areaLst) {
			compartmentCombo.add(aelm.getName());
		}
		
		// Sizes the shell to its contents after all widgets exist.
		GUIAux.packWindow(shell);
	}
	
	/**
	 * This sets only the dialog's dirty flag; the Window's own flag with the same name is changed
	 * only by intervWindowChecked.
	 */
	private void setWindowChanged(boolean flag) {
		this.windowChanged = flag;
	}
	
	/**
	 * Matches the displayed text against each OpeningTypeEn name and returns early when the window
	 * already has that value, so neither the refresh nor the dirty flag runs.
	 */
	private void openningTypeComboChanged() {
		String value = openningTypeCombo.getText();
		for (OpeningTypeEn esh : OpeningTypeEn.values()) {
			if (value.equals(esh.toName())) {
				if (esh == this.window.getOpening()) {
					return;
				}
				this.window.setOpening(esh);
				break;
			}
		}
		// Rebuilds every combo and the calculated values after the opening type changes.
		updateData();
		setWindowChanged(true);
	}
	
	/**
	 * Stores the orientation chosen in the combo and sets the north-quadrant check to match it.
	 */
	private void orientationComboChanged() {
		String value = orientationCombo.getText();
		
		// The list of choices depends on the position: an internal window whose unheated place has
		// a window gets getWindowOrientations(false), other internal windows get (true), and the
		// rest get the default list. writeOrientations uses the same rule, so both lists contain
		// the same entries.
		List<OrientationEn> orient_lst = OrientationEn.getWindowOrientations();
		if (this.window.getPosition() == SurroundingPlacePosEn.INTERNAL) {
			NHPlace nhplace = this.window.getNotHeatedPlace();
			if ((nhplace != null) && (nhplace.getWindow() != null)) {
				orient_lst = OrientationEn.getWindowOrientations(false);
			}
			else {
				orient_lst = OrientationEn.getWindowOrientations(true);
			}
		}
		
		// The loop scans the whole list without breaking; only a name that matches and differs
		// from the stored orientation sets the changed flag.
		boolean changed = false;
		for (OrientationEn orient : orient_lst) {
			if (orient.toName().equals(value)) {
				if (orient != this.window.getOrientation(false)) {
					this.window.setOrientation(orient);
					changed = true;
				}
			}
		}
		
		// For orientations other than NE and NW, the check is cleared and disabled in the UI only;
		// the window's own north-quadrant value is left as it is.
		if ((this.window.getOrientation(false) == OrientationEn.NE) || 
				(this.window.getOrientation(false) == OrientationEn.NW)) {
			northQuadCheck.setEnabled(true);
			northQuadCheck.setSelection(this.window.isNorthQuadrant());
		}
		else {
			northQuadCheck.setEnabled(false);
			northQuadCheck.setSelection(false);
		}
		
		// The refresh runs even when the orientation did not change, because enabling the U
		// conversion check depends on whether the orientation is HOR.
		updateData();
		
		if (changed) {
			setWindowChanged(true);
		}
	}
	
	/**
	 * Looks up the solution by the selected code. It is stored when the window has none yet, or
	 * when both exist and differ. For example, with the window holding solution A and the combo
	 * showing B, B is stored and the window is marked changed.
	 */
	private void solutionComboChanged() {
		String sol_txt = solutionCombo.getText();
		WindowSolution solution = Globals.coreWorker.getActiveProject().getWindowSolutionByCode(sol_txt);
		WindowSolution win_solution = this.window.getSolution();
		if ((solution != null) && (win_solution != null) && (!win_solution.equals(solution)) || (win_solution == null)) {
			this.window.setSolution(solution);
			setWindowChanged(true);
		}
		updateSolutionText();
		// When the window's solution is not in the project list, updateData selects the first
		// entry and calls this method again; the next refresh then finds that solution selected
		// and stops.
		updateData();
	}
	
	/**
	 * When the window has no solution, the text box keeps whatever it showed before.
	 */
	private void updateSolutionText() {
		WindowSolution solution = this.window.getSolution();
		if (solution != null) {
			String sdes = Globals.coreWorker.getDescription(solution, false);
			solutionTextEdit.setText(sdes);
		}
	}
	
	/**
	 * Commits the working copy as a new window. setDataFromWindow must succeed first, which
	 * requires a solution. The area must then be above zero, the count at least 1, and the trimmed
	 * name non-empty and unused by every window of the unit.
	 */
	private void addBtnCliked() {
		if (setDataFromWindow()) {
			if (!checkAreaOfWindow()) {
				String mesg = "Verifique se:\nA área da janela é válida\n" +
			            "O número de janelas é maior ou igual a 1";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			
			String wname = this.window.getName().trim();
			
			boolean isValid = true;
			if (wname.isEmpty()) {
				isValid = false;
			}
			
			Unit unit = Globals.coreWorker.getCurrentUnit();
			// The scan covers every window without breaking and compares the stored names exactly
			// with the trimmed working name.
			for (Window bwin : unit.getWindows()) {
				if (bwin.getName().equals(wname)) {
					isValid = false;
				}
			}
			
			if (!isValid) {
				String mesg = "O código do vão já existe ou não é válido";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			
			// The unit now owns this instance, so it becomes oldWindow and a clone becomes the
			// working copy; editing the added object afterwards would change the stored window.
			unit.addWindow(this.window);
			this.oldWindow = this.window;
			try {
				this.window = this.window.clone();
			}
			catch (CloneNotSupportedException cne) {}
			// The clone's name is cleared so that the next Add passes the uniqueness check only
			// after a new designation is typed; the other values stay as a template.
			this.window.setName("");
			
			setDataInEdits();
			((SolarProtectionPanel)this.solarProtection).setUp(this.window);
			
			Globals.coreWorker.setProjectChanged();
			setWindowChanged(false);
		}
	}
	
	/**
	 * Returns false for a null window, an area at or below zero, or fewer than one equal window;
	 * for example, an area of 1.5 with a count of 0 gives false.
	 */
	private boolean checkAreaOfWindow() {
		if (this.window != null) {
			if (this.window.getArea() <= 0) {
				return false;
			}
			else {
				return (this.window.getNumberOfEquals() >= 1);
			}
		}
		return false;
	}
	
	/**
	 * Copies the count and compartment area fields into the working copy and requires a solution.
	 * A parse failure in either field shows a warning and returns false, leaving any earlier field
	 * already stored.
	 */
	private boolean setDataFromWindow() {
		try {
			String txt = numberWindowsEdit.getText();
			if (txt.isEmpty()) {
				txt = "0.0";
			}
			// The count is parsed as a whole number, so text such as "2.5" throws and is reported
			// through the NumberFormatException branch.
			int ivalue = Integer.parseInt(txt);
			if (ivalue != this.window.getNumberOfEquals()) {
				this.window.setNumberOfEquals(ivalue);
				setWindowChanged(true);
			}
			
			txt = roomAreaEdit.getText();
			if (txt.isEmpty()) {
				txt = "0.0";
			}
			double value = DMath.toDouble(txt);
			if (value != this.window.getCompartmentArea()) {
				this.window.setCompartmentArea(DMath.toDouble(txt));
				setWindowChanged(true);
			}
			// The stored value is written back in Double form, so "12" is displayed as "12.0".
			roomAreaEdit.setText(Double.toString(this.window.getCompartmentArea()));
			
			if (this.window.getSolution() != null) {
				return true;
			}
			else {
				String mesg = "A solução do vão envidraçado não está corretamente definida.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return false;
			}
		}
		catch (NumberFormatException nfe) {
			String mesg = "Existem valores não válidos nos campos";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return false;
		}
	}
	
	/**
	 * Replaces the window being edited with the working copy. It needs a successful
	 * setDataFromWindow, a non-empty designation field, an existing oldWindow and a Yes answer,
	 * and then the same area and name checks as Add.
	 */
	private void applyBtnCliked() {
		if (setDataFromWindow()) {
			String txt = windowDesignationEdit.getText().trim();
			if (txt.isEmpty()) {
				String mesg = "A designação do vão não pode estar vazia";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			// With no committed window there is nothing to replace, so only a warning is shown and
			// Add is the path for new windows.
			if (this.oldWindow == null) {
				String mesg = "Não se encontra a editar um vão existente\n" +
						"Para adicionar um novo prima \"Adicionar\"";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
			}
			else {
				String mess = "Tem a certeza que quer substituir a Janela '" +
						this.oldWindow.getName() + "' por esta em edição ?";
				int resi = GUIAux.showQuestionMessage(shell, "Substituir Janela", mess, SWT.YES | SWT.NO);
				if (resi != SWT.YES) {
					return;
				}
				
				if (!checkAreaOfWindow()) {
					String mesg = "Verifique se:\nA área da janela é válida\n" +
				            "O número de janelas é maior ou igual a 1";
					GUIAux.showWarningMessage(shell, "Erro", mesg);
					return;
				}
				
				String wname = this.window.getName().trim();
				boolean isValid = true;
				if (wname.isEmpty()) {
					isValid = false;
				}
				
				Unit unit = Globals.coreWorker.getCurrentUnit();
				for (Window bwin : unit.getWindows()) {
					if (bwin.getName().equals(wname)) {
						// A name already used by oldWindow itself is allowed, so a window keeps
						// its own designation through Apply.
						if (!bwin.equals(this.oldWindow)) {
							isValid = false;
						}
					}
				}
				
				if (!isValid) {
					String mesg = "O código do vão já existe ou não é válido";
					GUIAux.showWarningMessage(shell, "Erro", mesg);
					return;
				}
				
				// The unit swaps its old instance for the working copy; the copy becomes the new
				// oldWindow and a fresh clone is edited from then on.
				unit.replaceWindow(this.oldWindow, this.window);
				this.oldWindow = this.window;
				try {
					this.window = this.window.clone();
				}
				catch (CloneNotSupportedException cine) {}
				
				Globals.coreWorker.setProjectChanged();
				
				((SolarProtectionPanel)this.solarProtection).setUp(this.window);
				setWindowChanged(false);
			}
		}
	}
	
	/**
	 * Closing the shell ends the event loop in open; unsaved edits are lost only after the user
	 * answers Yes.
	 */
	private void cancelBtnCliked() {
		if (this.windowChanged) {
			String mssg = "A janela foi modificada. Deseja perder as alterações?";
			int res = GUIAux.showQuestionMessage(shell, "Vão modificado", mssg, SWT.YES | SWT.NO);
			if (res != SWT.YES) {
				return;
			}
		}
		shell.close();
	}
	
	/**
	 * Opens the solution manager. The returned solution is matched by id against the project list,
	 * so the window references the project's own instance. The window is changed only when that
	 * instance differs from its current solution, and the refresh runs even when nothing is
	 * returned.
	 */
	private void solutionsBtnClick() {
		WinSolutionWindow win = new WinSolutionWindow(shell);
		WindowSolution res = win.open();
		if (res != null) {
			String sol_sel_id = res.getId();
			List<WindowSolution> sol_lst = Globals.coreWorker.getActiveProject().getWindowSolutions();
			for (WindowSolution sol : sol_lst) {
				if ((sol.getId().equals(sol_sel_id)) && (!sol.equals(this.window.getSolution()))) {
					this.window.setSolution(sol);
					setWindowChanged(true);
					break;
				}
			}
		}
		updateData();
		updateSolutionText();
		updateDescription();
	}
	
	/**
	 * Switches between typing the area and typing width and height. Clearing the check stores an
	 * area of -1.0, the same value windowSizeChanged writes when the dimensions change. The window
	 * is marked changed in both directions.
	 */
	private void setAreaRadioChecked() {
		boolean area_rad_checked = setAreaRadio.getSelection();
		if (area_rad_checked) {
			areaEdit.setEnabled(true);
			heightEdit.setEnabled(false);
			widthEdit.setEnabled(false);
		}
		else {
			areaEdit.setEnabled(false);
			heightEdit.setEnabled(true);
			widthEdit.setEnabled(true);
			this.window.setArea(-1.0);
		}
		setWindowChanged(true);
	}
	
	/**
	 * Discards the working copy, after confirmation when it is dirty, and loads a clone of the
	 * unit's window before oldWindow. When there is no previous window, nothing changes.
	 */
	private void prevBtnClick() {
		if (this.windowChanged) {
			String mssg = "A janela foi modificada. Deseja perder as alterações?";
			int res = GUIAux.showQuestionMessage(shell, "Vão modificado", mssg, SWT.YES | SWT.NO);
			if (res != SWT.YES) {
				return;
			}
		}
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Window prev_win = unit.getPreviousWindow(this.oldWindow);
		if (prev_win != null) {
			this.oldWindow = prev_win;
			try {
				this.window = prev_win.clone();
			}
			catch (CloneNotSupportedException cne) { }
			setDataInEdits();
			updateData();
			// The orientation list is rebuilt after updateData because the allowed entries depend
			// on the position and unheated place of the newly loaded window.
			writeOrientations();
			// The flag is cleared last because the refresh calls above can call
			// orientationComboChanged or solutionComboChanged, which set it.
			this.windowChanged = false;
		}
	}
	
	/**
	 * Mirrors prevBtnClick but walks forward; the local named prev_win holds the window that
	 * follows oldWindow.
	 */
	private void nextBtnClick() {
		if (this.windowChanged) {
			String mssg = "A janela foi modificada. Deseja perder as alterações?";
			int res = GUIAux.showQuestionMessage(shell, "Vão modificado", mssg, SWT.YES | SWT.NO);
			if (res != SWT.YES) {
				return;
			}
		}
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Window prev_win = unit.getNextWindow(this.oldWindow);
		if (prev_win != null) {
			this.oldWindow = prev_win;
			
			try {
				this.window = prev_win.clone();
			}
			catch (CloneNotSupportedException cne) { }
			
			setDataInEdits();
			updateData();
			writeOrientations();
			this.windowChanged = false;
		}
	}
	
	/**
	 * The neighbours are taken before removing, because once the window is gone the unit can no
	 * longer give its position. After removal the dialog loads the previous window, else the next
	 * one, else a fresh Window. The removal matches by the name of the unit's own instance, so a
	 * name edited but not applied does not change which window is removed.
	 */
	private void removeBtnClick() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Window pwin = unit.getPreviousWindow(this.oldWindow);
		Window nwin = unit.getNextWindow(this.oldWindow);
		
		String mssg = "Tem a certeza que quer remover o vão?";
		int res = GUIAux.showQuestionMessage(shell, "Remover Vão envidraçado", mssg, SWT.YES | SWT.NO);
		if (res == SWT.YES) {
			Window wind = (this.oldWindow != null) ? unit.getWindowByName(this.oldWindow.getName()) : null;
			if (wind != null) {
				unit.removeWindowByName(wind.getName());
			}
			
			Window newwin = null;
			if (pwin != null) {
				newwin = pwin;
			}
			if ((newwin == null) && (nwin != null)) {
				newwin = nwin;
			}
			// The fresh window used when the unit has no other windows is not added to the unit;
			// Add must be used to store it.
			if (newwin == null) {
				newwin = new Window(unit);
			}
			
			this.oldWindow = newwin;
			try {
				this.window = newwin.clone();
			}
			catch (CloneNotSupportedException cne) { }
			
			setDataInEdits();
			updateData();
			writeOrientations();
			setWindowChanged(false);
		}
	}
	
	/**
	 * Ticking the check requires at least one unheated place in the unit; otherwise a warning is
	 * shown and the method returns before changing the window. When places exist, the combo is
	 * filled and nhplaceComboChanged attaches the selected place; clearing the check detaches it.
	 */
	private void isInternalWindowRadioChecked() {
		boolean status = isInternalWindowCheck.getSelection();
		if (status) {
			Unit unit = Globals.coreWorker.getCurrentUnit();
			List<NHPlace> nhplace_lst = unit.getNotHeatedPlaceLst();
			if (nhplace_lst.isEmpty()) {
				String mesg = "Não existem locais não aquecidos definidos";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			nhplaceCombo.setEnabled(true);
			setDataInNHPlaceCombo();
			nhplaceComboChanged();
		}
		else {
			nhplaceCombo.setEnabled(false);
			nhplaceCombo.removeAll();
			this.window.setNotHeatedPlace(null);
		}
		
		// The orientation list is rebuilt because the allowed orientations depend on the window's
		// position and its unheated place.
		writeOrientations();
		updateData();
		setWindowChanged(true);
	}
	
	/**
	 * Resolves the selected name to an unheated place of the unit and stores it only when it is
	 * found and differs; the orientation list is then rebuilt because it depends on that place.
	 */
	private void nhplaceComboChanged() {
		String ctxt = nhplaceCombo.getText();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		NHPlace nhplace = unit.getNotHeatedPlaceByName(ctxt);
		if ((nhplace != null) && (!nhplace.equals(this.window.getNotHeatedPlace()))) {
			this.window.setNotHeatedPlace(nhplace);
			setWindowChanged(true);
		}
		writeOrientations();
		updateDescription();
	}
	
	/**
	 * Copies the check into the window's north emulation flag and recalculates, because the
	 * calculated values shown depend on that flag.
	 */
	private void isSimulateNorthChecked() {
		boolean status = isSimulateNorthCheck.getSelection();
		this.window.setEmulateNorthOrientation(status);
		updateCalculations();
		updateDescription();
		setWindowChanged(true);
	}
	
	/**
	 * Copies the check into the window's U conversion flag; updateData enables this check only for
	 * horizontal or internal windows.
	 */
	private void isConvertUValueChecked() {
		boolean status = isConvertUValueCheck.getSelection();
		this.window.setConvertExternalU(status);
		updateCalculations();
		updateDescription();
		setWindowChanged(true);
	}
	
	/**
	 * Converts the depth from centimetres to metres, e.g. "12.5" is stored as 0.125. A negative
	 * value shows a warning and stores nothing. Unparsable text restores the field from the stored
	 * depth as 0.125 × 100 = 12.5. The frame angles are then recomputed, since they depend on
	 * depth.
	 */
	private void windowDepthSizeEdited() {
		String depth = windowDepthEdit.getText().trim();
		if (depth.isEmpty()) {
			depth = "0.0";
		}
		try {
			double fvalue = DMath.toDouble(depth);
			if (fvalue < 0.0) {
				String mesg = "A distância do vidro à face da parede não pode ser negativa";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
			}
			else {
				fvalue = fvalue / 100.0;
				if (fvalue != this.window.getWindowDepth()) {
					this.window.setWindowDepth(fvalue);
					setWindowChanged(true);
				}
			}
		}
		catch (NumberFormatException nfe) {
			String mesg = "A distância do vidro à face da parede não possui um valor válido";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			windowDepthEdit.setText(Double.toString(DMath.roundf(this.window.getWindowDepth() * 100.0, 1)));
		}
		updateBoundaryAngles();
		updateCalculations();
		updateDescription();
	}
	
	/**
	 * Stores the permeability class whose name matches the combo text; when it is unchanged, the
	 * method returns before refreshing the description.
	 */
	private void permeabilityComboChanged() {
		String text = permeabilityCombo.getText();
		if (this.window != null) {
			FrameAirPermeabilityEn nper = FrameAirPermeabilityEn.fromName(text);
			if (nper == this.window.getFrameAirPermeability()) {
				return;
			}
			this.window.setFrameAirPermeability(nper);
			setWindowChanged(true);
		}
		updateDescription();
	}
	
	/**
	 * Opens the text editor on the current description; a null result is treated as cancel, and an
	 * identical text leaves the window and the flag untouched.
	 */
	private void editDescriptionBtnClicked() {
		TextDefinitionWindow win = new TextDefinitionWindow(shell);
		String result = win.open(ComponentDescEn.WINDOW.toValue(), TextDefinitionWindow.BASE_DESCRIPTION_EN, this.window.getDescription(), this.window);
		if (result != null) {
			if (result.equals(this.window.getDescription())) {
				return;
			}
			this.window.setDescription(result);
			updateData();
			setWindowChanged(true);
		}
	}
	
	/**
	 * Validates the winter Fw field to the range 0 to 1, inclusive. An empty field is reset to the
	 * stored value, but still marks the window changed. A valid new value is stored in the window
	 * and marks it changed.
	 */
	private void fwEdited() {
		String fwVal = fwEdit.getText();
		double fwValue = -1.0;
		try {
			if (fwVal.trim().isEmpty()) {
				setWindowChanged(true);
				fwEdit.setText(Double.toString(this.window.getWinterFw()));
				return;
			}
			
			fwValue = DMath.toDouble(fwVal);
			if (fwValue < 0.0 || fwValue > 1.0) {
				String mesg = "O valor fo Fw deverá estar entre 0 e 1.0";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				fwEdit.setText(Double.toString(this.window.getWinterFw()));
			}
			else {
				if (fwValue != this.window.getWinterFw()) {
					this.window.setWinterFw(fwValue);
					setWindowChanged(true);
				}
			}
		}
		catch (NumberFormatException nfe) {
			String mesg = "O valor fo Fw não é válido";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			fwEdit.setText(Double.toString(this.window.getWinterFw()));
		}
		
		updateDescription();
	}
	
	/**
	 * Runs once after the shell opens. The permeability items must be added before setDataInEdits,
	 * because that method only selects an existing item by name. writeOrientations runs last so
	 * its list reflects the loaded window's position.
	 */
	private void setUp() {
		String isSNMess = "Janela cuja localização não lhe permite ter ganhos solares compatíveis com\n" +
				"a sua orientação. No cálculo é considerada a Norte.";
		GUIAux.createToolTip(isSimulateNorthCheck, isSNMess);

		for (FrameAirPermeabilityEn item : FrameAirPermeabilityEn.values()) {
			permeabilityCombo.add(item.toName());
		}
		setDataInEdits();
		updateData();
		writeOrientations();
	}
	
	/**
	 * Rebuilds the orientation list for the window's position, using the same rule as
	 * orientationComboChanged, and selects the stored orientation. When that orientation is not in
	 * the list, the first entry is selected and orientationComboChanged stores it, which marks the
	 * window changed.
	 */
	private void writeOrientations() {
		orientationCombo.removeAll();
		
		List<OrientationEn> orient_lst = OrientationEn.getWindowOrientations();
		int cur_ind = 0;
		int ind_sel = -1;
		if (this.window.getPosition() == SurroundingPlacePosEn.INTERNAL) {
			NHPlace nhplace = this.window.getNotHeatedPlace();
			if ((nhplace != null) && (nhplace.getWindow() != null)) {
				orient_lst = OrientationEn.getWindowOrientations(false);
			}
			else {
				orient_lst = OrientationEn.getWindowOrientations(true);
			}
		}
		
		OrientationEn win_orient = this.window.getOrientation(false); 
		for (OrientationEn orient : orient_lst) {
			orientationCombo.add(orient.toName());
			if (win_orient == orient) {
				ind_sel = cur_ind;
			}
			cur_ind++;
		}
		
		if (ind_sel != -1) {
			orientationCombo.select(ind_sel);
		}
		else {
			orientationCombo.select(0);
			orientationComboChanged();
		}
	}
	
	/**
	 * Refreshes everything derived from the working copy: the U conversion check, the solution,
	 * opening and occlusion combos, the solar protection panel and the intervention check, then
	 * the angles, description and calculated values, in that order.
	 */
	private void updateData() {
		// The U conversion check is enabled only for horizontal or internal windows; when
		// disabled, its previous selection is left as it is.
		if ((this.window.getOrientation(false) == OrientationEn.HOR) || (this.window.getPosition() == SurroundingPlacePosEn.INTERNAL)) {
			isConvertUValueCheck.setEnabled(true);
			isConvertUValueCheck.setSelection(this.window.isConvertExternalU());
		}
		else {
			isConvertUValueCheck.setEnabled(false);
		}

		solutionCombo.removeAll();
		List<WindowSolution> sol_lst = Globals.coreWorker.getActiveProject().getWindowSolutions();
		
		int ind_sel = -1;
		int cur_ind = 0;
		WindowSolution solution = this.window.getSolution();
		for (WindowSolution sol : sol_lst) {
			solutionCombo.add(sol.getId());
			if ((solution != null) && (solution.getId().equals(sol.getId()))) {
				ind_sel = cur_ind;
			}
			cur_ind++;
		}
		if (ind_sel != -1) {
			solutionCombo.select(ind_sel);
			
			String sdes = Globals.coreWorker.getDescription(solution, false);
			solutionTextEdit.setText(sdes);
		}
		else {
			// When the window's solution is not among the project's solutions, the first one is
			// selected and applied through solutionComboChanged; with an empty list the combo
			// stays empty and the window is untouched.
			if (!sol_lst.isEmpty()) {
				solutionCombo.select(0);
				solutionComboChanged();
			}
		}
		
		// Opening Type
		openningTypeCombo.removeAll();
		
		ind_sel = -1;
		cur_ind = 0;
		for (OpeningTypeEn open : OpeningTypeEn.values()) {
			openningTypeCombo.add(open.toName());
			if (this.window.getOpening() == open) {
				ind_sel = cur_ind;
			}
			cur_ind++;
		}
		// When the window's opening type matches no constant, the rebuilt combo is left with no
		// selection.
		if (ind_sel != -1) {
			openningTypeCombo.select(ind_sel);
		}
		
		// Night Occlusion
		nigthOcclusionCombo.removeAll();
		
		ind_sel = -1;
		cur_ind = 0;
		for (NOcclusionISO10077En open : NOcclusionISO10077En.values()) {
			nigthOcclusionCombo.add(open.toName());
			if (this.window.getnOcclusion() == open) {
				ind_sel = cur_ind;
			}
			cur_ind++;
		}
		if (ind_sel != -1) {
			nigthOcclusionCombo.select(ind_sel);
		}
		
		Project project = Globals.coreWorker.getActiveProject();
		((SolarProtectionPanel)this.solarProtection).setUp(this.window);
		
		if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG) {
			this.intervWindowCheck.setEnabled(true);
			this.intervWindowCheck.setSelection(this.window.isWindowChanged());
		}
		else {
			this.intervWindowCheck.setEnabled(false);
		}
		
		// The angles and the description come before the calculations, but all three read only the
		// working copy, so they only have to run after the window is updated.
		updateAngles();
		updateDescription();
		updateCalculations();
	}
	
	/**
	 * For an existing building with simplified shadings, only the alpha-h column stays visible,
	 * widened to 230 pixels, to show the named winter and summer shading categories. Otherwise all
	 * four angle columns show numbers, and the alpha-h labels return to 40 pixels.
	 */
	private void updateAngles() {
		Project project = Globals.coreWorker.getActiveProject();
		if (this.window.isSimplifiedShadings() && project.isExistingBuilding()) {
			alphaOWinLbl.setVisible(false);
			alphaOSumLbl.setVisible(false);
			betaEWinLbl.setVisible(false);
			betaDWinLbl.setVisible(false);
			betaESumLbl.setVisible(false);
			betaDSumLbl.setVisible(false);
			alphaHWinLbl.setSize(230, 16);
			alphaHSumLbl.setSize(230, 16);
			alphaHWinLbl.setText(this.window.getExBuildWinShading().toName());
			alphaHSumLbl.setText(this.window.getExBuildSumShading().toName());
		}
		else { 
			alphaOWinLbl.setVisible(true);
			alphaOSumLbl.setVisible(true);
			betaEWinLbl.setVisible(true);
			betaDWinLbl.setVisible(true);
			betaESumLbl.setVisible(true);
			betaDSumLbl.setVisible(true);
			alphaHWinLbl.setSize(40, 16);
			alphaHSumLbl.setSize(40, 16);
			alphaHWinLbl.setText(Double.toString(this.window.getWinterAlphaH()));
			alphaHSumLbl.setText(Double.toString(this.window.getSummerAlphaH()));
			alphaOWinLbl.setText(Double.toString(this.window.getWinterAlpha0(false)));
			alphaOSumLbl.setText(Double.toString(this.window.getSummerAlpha0(false)));
			betaEWinLbl.setText(Double.toString(this.window.getWinterBetaE(false)));
			betaDWinLbl.setText(Double.toString(this.window.getWinterBetaD(false)));
			betaESumLbl.setText(Double.toString(this.window.getSummerBetaE(false)));
			betaDSumLbl.setText(Double.toString(this.window.getSummerBetaD(false)));
		}
	}
	
	private void updateDescription() {
		String desc_win = Globals.coreWorker.getDescription(this.window, false);
		windowDescriptionTextEdit.setText(desc_win);
	}
	
	/**
	 * Writes the calculated values to their labels; gvi and Fg are rounded to two places and the
	 * others are shown as returned. The product g┬.Fo.Ff is fsv × gt(false), rounded to the
	 * RESULT_DECPLACE preference (default 2).
	 */
	private void updateCalculations() {
		double uval = this.window.getUwdn(true);
		uwLbl.setText(Double.toString(uval) + " W/m\u00B2.\u00B0C");
		
		double gvi = this.window.getGvi();
		gviLbl.setText(Double.toString(DMath.roundf(gvi, 2)));
		
		double gt = this.window.getGt(true);
		gtLbl.setText(Double.toString(gt));
		
		double gi = this.window.getGi(true);
		giLbl.setText(Double.toString(gi));
		
		double gv = this.window.getGv(true);
		gvLbl.setText(Double.toString(gv));
		
		double fg = this.window.getFg();
		fgLbl.setText(Double.toString(DMath.roundf(fg, 2)));
		
		double gtp = this.window.getGtp(true);
		gtpLbl.setText(Double.toString(gtp));
		
		// Controlo do valor de g┬.Fo.Ff face ao limite máximo
		int decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);
		double fsv = this.window.getFsv(false);
		double gtFoFf = fsv * this.window.getGt(false);
		gtFoFf = DMath.roundf(gtFoFf, decPlaces);
		gtFoFfLbl.setText(Double.toString(gtFoFf));
		
		// The value stays green unless a limit exists and is exceeded. For example, fsv 0.6 × gt
		// 0.5 gives 0.30; a rounded limit of 0.25 turns it red, and a limit of 0.35 leaves it
		// green.
		int gColor = SWT.COLOR_DARK_GREEN;
		int rColor = SWT.COLOR_DARK_RED;
		
		Display display = Display.getCurrent();
		
		int color = gColor;
		String spaceName = this.window.getAreaElementName();
		// No limit is shown when the window has no area element, when the unit's ratio for that
		// space is at or below 0.05, or when getMaxWindowGtFoFf returns -1.0.
		if (spaceName == null) {
			// Não pertence a nenhum compartimento
			gtLimLbl.setText("--");
		}
		else {
			Unit unit = Globals.coreWorker.getCurrentUnit();
			double ae_ap = unit.getAenvOverApav(spaceName, this.window);
			if (ae_ap <= 0.05) {
				gtLimLbl.setText("--");
			}
			else {
				double vmax = DL118Limits.getMaxWindowGtFoFf(this.window);
				if (vmax != -1.0) {
					vmax = DMath.roundf(vmax, decPlaces);
					if (gtFoFf > vmax) {
						color = rColor;
					}
					gtLimLbl.setText(Double.toString(vmax));
				}
				else {
					gtLimLbl.setText("--");
				}
			}
		}
		gtFoFfLbl.setForeground(display.getSystemColor(color));
	}
	
	/**
	 * Loads every input field from the working copy. Depth is shown in centimetres rounded to one
	 * place. The area field and the width/height fields are enabled according to whether the area
	 * is typed directly. The north-quadrant check follows the same NE/NW rule as
	 * orientationComboChanged.
	 */
	private void setDataInEdits() {
		windowDesignationEdit.setText(this.window.getName());
		heightEdit.setText(Double.toString(this.window.getHeight()));
		widthEdit.setText(Double.toString(this.window.getWidth()));
		windowDepthEdit.setText(Double.toString(DMath.roundf(this.window.getWindowDepth() * 100.0, 1)));
		
		areaEdit.setText(Double.toString(this.window.getSingleArea()));
		numberWindowsEdit.setText(Integer.toString(this.window.getNumberOfEquals()));
		roomAreaEdit.setText(Double.toString(this.window.getCompartmentArea()));
		if (this.window.isHardcodedArea()) {
			setAreaRadio.setSelection(true);
			areaEdit.setEnabled(true);
			heightEdit.setEnabled(false);
			widthEdit.setEnabled(false);
		}
		else {
			setAreaRadio.setSelection(false);
			areaEdit.setEnabled(false);
			heightEdit.setEnabled(true);
			widthEdit.setEnabled(true);
		}
		
		fwEdit.setText(Double.toString(this.window.getWinterFw()));
		
		// An internal window gets its unheated place list filled, and that fill may attach the
		// first place when none matches; otherwise the combo is emptied and disabled.
		if (this.window.getPosition() == SurroundingPlacePosEn.INTERNAL) {
			isInternalWindowCheck.setSelection(true);
			nhplaceCombo.setEnabled(true);
			setDataInNHPlaceCombo();
		}
		else {
			isInternalWindowCheck.setSelection(false);
			nhplaceCombo.removeAll();
			nhplaceCombo.setEnabled(false);
		}
		
		// The permeability item is selected by name; when no item matches, the previous selection
		// stays.
		int index_cnt = permeabilityCombo.getItemCount();
		for (int x = 0; x < index_cnt; x++) {
			String name = permeabilityCombo.getItem(x);
			if (this.window.getFrameAirPermeability().toName().equals(name)) {
				permeabilityCombo.select(x);
				break;
			}
		}
		isSimulateNorthCheck.setSelection(this.window.isEmulateNorthOrientation());
		
		updateBoundaryAngles();
		
		// The compartment is selected by name; a null or unknown name leaves index 0, the "---"
		// entry.
		String text = this.window.getAreaElementName();
		int id_sel = 0;
		int cnt = 0;
		for (String item : compartmentCombo.getItems()) {
			if (item.equals(text)) {
				id_sel = cnt;
				break;
			}
			cnt++;
		}
		compartmentCombo.select(id_sel);
		
		if ((this.window.getOrientation(false) == OrientationEn.NE) ||
				(this.window.getOrientation(false) == OrientationEn.NW)) {
			northQuadCheck.setEnabled(true);
			northQuadCheck.setSelection(this.window.isNorthQuadrant());
		}
		else {
			northQuadCheck.setSelection(false);
			northQuadCheck.setEnabled(false);
		}
	}
	
	/**
	 * Computes the frame angles from the depth: alpha-0 from the height and one beta from the
	 * width. The same beta value is shown for both the e and d sides.
	 */
	private void updateBoundaryAngles() {
		double alpha0 = BaseWindowData.getBoundaryAngle(
				this.window.getHeight(), 
				this.window.getWindowDepth());
		double betas = BaseWindowData.getBoundaryAngle(
				this.window.getWidth(), 
				this.window.getWindowDepth());
		
		alpha0WinFrameLabel.setText(Double.toString(alpha0));
		betadWinFrameLabel.setText(Double.toString(betas));
		betaeWinFrameLabel.setText(Double.toString(betas));
	}
	
	/**
	 * Refills the unheated place combo and selects the window's place by name. When no name
	 * matches, the first place is selected and nhplaceComboChanged attaches it to the window.
	 */
	private void setDataInNHPlaceCombo() {
		nhplaceCombo.removeAll();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		List<NHPlace> nhplace_lst = unit.getNotHeatedPlaceLst();
		NHPlace curr_nhplace = this.window.getNotHeatedPlace();
		int item_sel = -1;
		
		for (int x = 0; x < nhplace_lst.size(); x++) {
			NHPlace nhplace = nhplace_lst.get(x);
			nhplaceCombo.add(nhplace.getName());
			if (curr_nhplace != null) {
				if (curr_nhplace.getName().equals(nhplace.getName())) {
					item_sel = x;
				}
			}
		}
		
		if (item_sel != -1) {
			nhplaceCombo.select(item_sel);
		}
		else {
			nhplaceCombo.select(0);
			nhplaceComboChanged();
		}
	}

	/**
	 * Public callback used by SolarProtectionPanel after it edits the working copy; it
	 * recalculates and marks the window changed.
	 */
	public void solarProtectionChanged() {
		updateCalculations();
		setWindowChanged(true);
		updateDescription();
	}

	/**
	 * Maps "---" to no area element and stores any other name when it differs. Recalculation
	 * follows because the g┬.Fo.Ff limit depends on the area element.
	 */
	private void compartmentComboChanged() {
		String txt = compartmentCombo.getText().trim();
		
		if (txt.equals("---")) {
			if (this.window.getAreaElementName() != null) {
				this.window.setAreaElementName(null);
				setWindowChanged(true);
			}
		}
		else {
			if ((this.window.getAreaElementName() == null) || (!this.window.getAreaElementName().equals(txt))) {
				this.window.setAreaElementName(txt);
				setWindowChanged(true);
			}
		}
		
		updateCalculations();
		updateDescription();
	}
	
	/**
	 * The shading editor edits the working copy directly; the window is marked changed after it
	 * closes whether or not anything was edited.
	 */
	private void editShadingAngles() {
		ElementShadingWindow win = new ElementShadingWindow(this.shell);
		win.open(this.window);
		
		updateAngles();
		updateCalculations();
		setWindowChanged(true);
		updateDescription();
	}
	
	/**
	 * Stores the check on the window; the check is enabled only for NE and NW orientations.
	 */
	private void northQuadChecked() {
		boolean checked = northQuadCheck.getSelection();
		this.window.setNorthQuadrant(checked);
		
		updateCalculations();
		setWindowChanged(true);
		updateDescription();
	}
	
	/**
	 * Sets the Window's own intervention flag, which is distinct from the dialog's dirty flag set
	 * on the next line.
	 */
	private void intervWindowChecked() {
		this.window.setWindowChanged(intervWindowCheck.getSelection());
		setWindowChanged(true);
		updateDescription();
	}
	
	/**
	 * The designation is trimmed before it is compared and stored, so adding or removing spaces
	 * only does not mark the window changed.
	 */
	private void windowDesignationEdited() {
		String des = windowDesignationEdit.getText().trim();
		if (des.equals(this.window.getName())) {
			return;
		}
		this.window.setName(des);
		setWindowChanged(true);
		
		updateDescription();
	}
	
	/**
	 * Reads width and height independently, treating empty text as 0. A negative or unparsable
	 * value shows a warning and leaves that dimension stored as before. A changed dimension resets
	 * the area to -1.0 and refreshes the area field from getSingleArea(true). The frame angles and
	 * calculations are then recomputed.
	 */
	protected void windowSizeChanged() {
		if (this.window == null) {
			return;
		}
		
		String widthTxt = widthEdit.getText().trim();
		if (widthTxt.isEmpty()) {
			widthTxt = "0";
		}
		
		String heigthTxt = heightEdit.getText().trim();
		if (heigthTxt.isEmpty()) {
			heigthTxt = "0";
		}
		
		try {
			double width = Double.parseDouble(widthTxt);
			if (width < 0.0) {
				String mesg = "A largura da janela não pode possuir valores negativos";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
			}
			else {
				if (width != this.window.getWidth()) {
					this.window.setWidth(width);
					this.window.setArea(-1.0);
					areaEdit.setText(Double.toString(this.window.getSingleArea(true)));
				}
			}
		}
		catch (NumberFormatException e) {
			String mesg = "A largura da janela não possui um valor válido";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
		
		try {
			double height = Double.parseDouble(heigthTxt);
			if (height < 0.0) {
				String mesg = "A altura da janela não pode possuir valores negativos";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
			}
			else {
				if (height != this.window.getHeight()) {
					this.window.setHeight(height);
					this.window.setArea(-1.0);
					areaEdit.setText(Double.toString(this.window.getSingleArea(true)));
				}
			}
		}
		catch (NumberFormatException e) {
			String mesg = "A altura da janela não possui um valor válido";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
		
		updateBoundaryAngles();
		updateCalculations();
		updateDescription();
	}
	
	/**
	 * Stores a directly typed area, treating empty text as 0. A new value sets width and height to
	 * 0.0, and those fields show it, so typing 2.4 leaves both dimension fields at "0.0". A
	 * negative or unparsable value shows a warning and stores nothing.
	 */
	protected void areaEditChanged() {
		if (this.window == null) {
			return;
		}
		
		String areaTxt = areaEdit.getText().trim();
		if (areaTxt.isEmpty()) {
			areaTxt = "0";
		}
		
		try {
			double area = Double.parseDouble(areaTxt);
			if (area < 0.0) {
				String mesg = "A área da janela não pode possuir valores negativos";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
			}
			else {
				if (area != this.window.getSingleArea()) {
					this.window.setArea(area);
					this.window.setWidth(0.0);
					this.window.setHeight(0.0);
					
					heightEdit.setText(Double.toString(this.window.getHeight()));
					widthEdit.setText(Double.toString(this.window.getWidth()));
				}
			}
		}
		catch (NumberFormatException e) {
			String mesg = "A área da janela não possui um valor válido";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
		
		updateBoundaryAngles();
		updateCalculations();
		updateDescription();
	}
}
