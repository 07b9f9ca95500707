/*
 * Runs a modal SWT/JFace dialog that shows a list of Window objects in an editable table, with
 * side panels for the selected window's shading angles, checkboxes and description. Every user
 * edit is passed to WindowTableWindowCore, which changes the model; the dialog then refreshes, and
 * core pushes values back through the public setters and the shared package-visible lists. The
 * call order is open, then createContents, then setUp, and setUp calls updateHeaders,
 * createColumns and attachCellEditors. updateHeaders runs again whenever the shading flags change.
 * The set and order of columns depend on m_isSimplifiedShading, m_summerEqualWinter, isRecs,
 * showNumberGlass and showMaxU. The label provider and the cell modifier pick their behaviour by
 * column header text.
 */
package net.dalranor.mgui.base.win;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.Config;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.SolarProtectionPanel;
import net.dalranor.mproj.envelope.BaseWindowData;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.NOcclusionEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.DL118Limits;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.utils.DMath;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Holds only widgets and view state. Model changes always go through the core passed to the
 * constructor, and the core is expected to call back into the setters here (setWindowData,
 * setDescription, setResults and others) to update the side panels.
 */
class WindowTableWindow extends Dialog {

	// Arrays populated during interface initiation
	List<Window> winLst = new ArrayList<Window>();
	/**
	 * Must list places in the same order as the unit's place list, because getValue turns a match
	 * at position k here into combo index k + 1, and the ENU combo items are built from the unit's
	 * list with "---" at index 0.
	 */
	List<NHPlace> nhSpaces = new ArrayList<NHPlace>();
	/**
	 * Items of the orientation combo. getValue selects the entry equal to the window orientation's
	 * toString, or index 0 when none matches, and modify passes the chosen index on to core.
	 */
	List<String> orientLst = new ArrayList<String>();
	/**
	 * Solution ids shown in the solution combo. A window with no solution looks up null, and
	 * unless the list holds null that gives -1, which is mapped to index 0.
	 */
	List<String> windowSolutionLst = new ArrayList<String>();
	/**
	 * Names shown in the division combo, matched against Window.getAreaElementName in the same way
	 * as the solution list, with index 0 used when nothing matches.
	 */
	List<String> spacesLst = new ArrayList<String>();

	/**
	 * Rebuilt from scratch by updateHeaders and also installed as the column properties. Because
	 * of that, the property string that canModify, getValue and modify receive is exactly one of
	 * these header texts.
	 */
	private List<String> headerLst = new ArrayList<String>();

	/**
	 * Header used for the single winter shading column when isRecs is false. The label provider,
	 * getValue and modify all treat it the same as the other constant.
	 */
	private static final String winterRehShading = "Somb(Inv)";
	/**
	 * Header used instead of the previous one when isRecs is true. In that mode no summer shading
	 * column is ever added.
	 */
	private static final String winterRecsShading = "Sombreamento";

	/**
	 * Set only in setUp, for ESSC units. It forces a single shading column set and hides the
	 * summer-equals-winter checkbox.
	 */
	private boolean isRecs = false;

	/**
	 * When true, updateHeaders adds the Umáx column. setUp sets it when the calculation method is
	 * not eDEC_2013 and the process type is not EXISTENT.
	 */
	private boolean showMaxU = false;

	/**
	 * Set by the table selection listener: true while more than one row is selected, false
	 * otherwise.
	 */
	public boolean m_showCurrentWindowName = false;
	/**
	 * When true, shading appears as one combo column per season (Sem/Normal/Forte or "Por
	 * ângulos"). When false, it appears as one text column per angle. setUp loads it from the unit
	 * and shadingSimpChecked changes it.
	 */
	public boolean m_isSimplifiedShading = true;
	/**
	 * When true, the summer shading and summer angle columns are left out, and winter edits pass
	 * true to core so core can treat summer as following winter.
	 */
	public boolean m_summerEqualWinter = true;

	/**
	 * Adds the "Nº Vidros" column and selects the editor array variant that includes its text
	 * editor.
	 */
	boolean showNumberGlass = false;

	// WindowTableWindow window holding core
	private WindowTableWindowCore core = null;

	/**
	 * Row items selected at the previous selection event. They are compared by column 0 text, the
	 * Nº row number, to find which row was newly added to the selection.
	 */
	private TableItem[] m_oldSelectionLst = null;
	/**
	 * Row last reported to core.selectWindow. It is reused when a selection change adds no new row
	 * and this row is still selected.
	 */
	private TableItem m_oldWindowSelected = null;

	// Interface Definition

	private Object result;
	protected Shell shell;
	private TableViewer windowTable;
	/**
	 * When false, the Close listener lets the shell close without the unsaved-changes prompt and
	 * without calling core.cancelWindowAction.
	 */
	boolean isFromWClose = true;
	/**
	 * Combo editors are recreated on every attachCellEditors call. The fields keep the current
	 * instances so that modify can read typed text from their CCombo and the update methods can
	 * replace their items.
	 */
	private ComboBoxCellEditor enuCellEditor = null;
	private ComboBoxCellEditor orientCellEditor = null;
	private ComboBoxCellEditor shadEditor = null;
	private ComboBoxCellEditor solutionEditor = null;
	private ComboBoxCellEditor spacesEditor = null;
	private ComboBoxCellEditor openingEditor = null;
	private ComboBoxCellEditor classEditor = null;
	/**
	 * Built by updatePopUpMenu. The selection listener puts it on the table control only while two
	 * or more rows are selected, and removes it otherwise.
	 */
	private Menu m_popupMenu = null;
	/**
	 * Set on a '+' key press in the table and consumed on the matching release, so a new window is
	 * added once per press-and-release made in the table.
	 */
	private boolean addOnRelease = false;
	/**
	 * Kept so that attachCellEditors, which runs again on every header rebuild, can remove the
	 * previous key listener first. Without that, each rebuild would add another listener, and one
	 * '+' would add several windows.
	 */
	private KeyAdapter tableKeyListener = null;
	private Text windowDescriptionTextEdit;
	private Button shadingSimpCheck;
	private Button summerEqualWinterCheck;
	/**
	 * Layout data of the table, spanning all three shell columns with a 200-pixel height hint, so
	 * the table takes the extra space when the shell grows.
	 */
	private GridData gd_tab;
	private Label alphaHWinLbl;
	private Label alphaOWinLbl;
	private Label betaEWinLbl;
	private Label betaDWinLbl;
	private Label alphaHSumLbl;
	private Label alphaOSumLbl;
	private Label betaESumLbl;
	private Label betaDSumLbl;
	/**
	 * The three labels that follow show the angles derived from the window's own height, width and
	 * depth. setWindowData computes them with BaseWindowData.getBoundaryAngle.
	 */
	private Label alpha0WinFrameLabel;
	private Label betaeWinFrameLabel;
	private Label betadWinFrameLabel;
	private Combo nigthOcclusionCombo;
	private Button intervWindowCheck;
	private Button isSimulateNorthCheck;
	private Button northQuadCheck;
	private Button isConvertUValueCheck;
	private Label resultsLbl;
	private Composite solarProtectionPanel;
	private Text glassNumberEdit;
	private Label glassNumberLbl;
	private Button sameGlassNumberCheck;
	private Label currentWindowLabel;
	/**
	 * Assigned in open after the shell is opened. The label provider reads system colours from it,
	 * so no refresh may run before that assignment.
	 */
	private Display display;

	/**
	 * Create the dialog.
	 *
	 * @param aParent
	 * @param aCore
	 */
	WindowTableWindow(Shell aParent, WindowTableWindowCore aCore) {
		super(aParent);
		core = aCore;
		// The title stored here is read back by createContents through getText when the shell is
		// created.
		setText("Vãos envidraçados");
	}

	/**
	 * Open the dialog.
	 *
	 * @return the result
	 */
	Object open() {

		// Widgets must exist before the shell opens, and setUp runs only after display is
		// assigned. setUp triggers a table refresh, and the label provider calls
		// display.getSystemColor, which would fail on a null field.
		createContents();

		shell.open();
		shell.layout();

		display = getParent().getDisplay();

		GUIAux.packWindow(shell);

		setUp();

		// A NullPointerException thrown while dispatching an event is reported through
		// coreWorker.sendCrashError and the loop goes on, so the dialog stays usable. Any other
		// exception type ends the loop and propagates.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			} catch (java.lang.NullPointerException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}

		return result;
	}

	private void createContents() {

		// APPLICATION_MODAL blocks input to the application's other windows until this shell is
		// disposed. MAX and RESIZE allow enlarging the table.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);

		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		shell.setFont(font);
		shell.setSize(996, 714);
		shell.setText(getText());
		// Three-column shell grid. The table and the later composites all span 3 columns, so the
		// checkbox row above them sets the column widths.
		GridLayout gl_shell = new GridLayout(3, false);
		gl_shell.verticalSpacing = 3;
		shell.setLayout(gl_shell);

		Label lblQualquerCoisa = new Label(shell, SWT.NONE);
		lblQualquerCoisa.setText("Opções por defeito : ");
		lblQualquerCoisa.setFont(font);

		shadingSimpCheck = new Button(shell, SWT.CHECK);
		// Toggling rebuilds all columns and cell editors through shadingSimpChecked. Only the
		// dialog flag changes; nothing is written to the unit here.
		shadingSimpCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				shadingSimpChecked();
			}
		});
		shadingSimpCheck.setText("Ver simplificação dos sombreamentos  ");
		shadingSimpCheck.setFont(font);

		summerEqualWinterCheck = new Button(shell, SWT.CHECK);
		summerEqualWinterCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				summerEqualWinterChecked();
			}
		});
		summerEqualWinterCheck.setText("Sombreamentos de Verão iguais aos de Inverno");
		summerEqualWinterCheck.setFont(font);
		new Label(shell, SWT.NONE);

		Composite composite_11 = new Composite(shell, SWT.NONE);
		composite_11.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_composite_11 = new GridLayout(3, false);
		gl_composite_11.marginWidth = 0;
		gl_composite_11.marginHeight = 0;
		composite_11.setLayout(gl_composite_11);

		sameGlassNumberCheck = new Button(composite_11, SWT.CHECK);
		// Tells core on every toggle. The checkbox starts selected, and core can later change it
		// through setAllWindowGlassEqual or enableWindowGlassEqual.
		sameGlassNumberCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.isAllGlassEqualChecked(sameGlassNumberCheck.getSelection());
			}
		});
		sameGlassNumberCheck.setText("Considerar sempre o mesmo número de vidros por janela para o cálculo pela ISO 10077");
		sameGlassNumberCheck.setSelection(true);
		sameGlassNumberCheck.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
		// This second setFont replaces the Arial font set on the line above.
		sameGlassNumberCheck.setFont(font);

		glassNumberLbl = new Label(composite_11, SWT.NONE);
		GridData gd_glassNumberLbl = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_glassNumberLbl.horizontalIndent = 15;
		glassNumberLbl.setLayoutData(gd_glassNumberLbl);
		glassNumberLbl.setText("Nº de vidros por janela");
		glassNumberLbl.setFont(font);

		glassNumberEdit = new Text(composite_11, SWT.BORDER);
		// Runs on every change, including programmatic setText calls. Empty text is ignored, so
		// clearing the field raises no warning. "3" calls core.allGlassEqualNumberEdited(3), "0"
		// shows the "greater than 0" warning, and "a" fails parseInt and shows the invalid-value
		// warning.
		glassNumberEdit.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				String text = glassNumberEdit.getText().trim();
				if (!text.isEmpty()) {
					try {
						int nglass = Integer.parseInt(text);
						if (nglass < 1) {
							String mesg = "O valor do número de vidros por janela necessita de ser "
									+ "superior a 0.";
							GUIAux.showWarningMessage(shell, "Erro", mesg);
						} else
							core.allGlassEqualNumberEdited(nglass);
					} catch (NumberFormatException e) {
						String mesg = "O valor introduzido não é válido.";
						GUIAux.showWarningMessage(shell, "Erro", mesg);
					}
				}
			}
		});
		GridData gd_glassNumberEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_glassNumberEdit.widthHint = 30;
		glassNumberEdit.setLayoutData(gd_glassNumberEdit);
		glassNumberEdit.setFont(font);

		// MULTI is needed for the popup menu, which is attached only for multi-row selections.
		// FULL_SELECTION lets a click anywhere in a row select it.
		windowTable = new TableViewer(shell, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		windowTable.getTable().setFont(font);
		gd_tab = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd_tab.heightHint = 200;
		windowTable.getTable().setLayoutData(gd_tab);

		
		Composite composite_1 = new Composite(shell, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(5, false);
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.marginHeight = 0;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));	
		Label lblNewLabel = new Label(composite_1, SWT.NONE);
        // Labels with images act as toolbar buttons through mouseDown handlers. This one and the
        // next three remove, add and move windows, and all the work is done in core.
        lblNewLabel.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mouseDown(MouseEvent event) {
        		core.removeWindowAction();
        	}
        });
        lblNewLabel.setImage(SWTResourceManager.getImage(WindowTableWindow.class, "/delete_16.png"));
        
        Label lblNewLabel_1 = new Label(composite_1, SWT.NONE);
        lblNewLabel_1.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mouseDown(MouseEvent event) {
        		core.newWindowAction();
        	}
        });
        lblNewLabel_1.setImage(SWTResourceManager.getImage(WindowTableWindow.class, "/112_16.png"));
		
		Label navUpBtn = new Label(composite_1, SWT.NONE);
		navUpBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				core.moveWindowUp();
			}
		});
		navUpBtn.setImage(SWTResourceManager.getImage(WindowTableWindow.class, "/navigate_up_icon_24.png"));
		
		Label navDownBtn = new Label(composite_1, SWT.NONE);
		navDownBtn.addMouseListener(new MouseAdapter() {			
			@Override
			public void mouseDown(MouseEvent event) {
				core.moveWindowDown();
			}
		});
		navDownBtn.setImage(SWTResourceManager.getImage(WindowTableWindow.class, "/navigate_down_icon_24.png"));
		
		// Text is always "Resultados: " followed by whatever core passes to setResults.
		resultsLbl = new Label(composite_1, SWT.NONE);
		resultsLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		resultsLbl.setFont(fontBold);
		resultsLbl.setBounds(0, 0, 70, 20);
		resultsLbl.setText("Resultados: ");

		Composite composite_2 = new Composite(shell, SWT.NONE);
		GridLayout gl_composite_2 = new GridLayout(2, false);
		gl_composite_2.verticalSpacing = 0;
		gl_composite_2.marginHeight = 0;
		composite_2.setLayout(gl_composite_2);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

		// Panel for solar protection data. setUp gives it the core, and setWindowProtection tells
		// it which window to show.
		solarProtectionPanel = new SolarProtectionPanel(composite_2);

		Composite composite_3 = new Composite(composite_2, SWT.NONE);
		GridLayout gl_composite_3 = new GridLayout(4, false);
		gl_composite_3.verticalSpacing = 0;

		composite_3.setLayout(gl_composite_3);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		// Cleared in setUp and then set only through setCurrentWindowLabelName.
		currentWindowLabel = new Label(composite_3, SWT.NONE);
		currentWindowLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		currentWindowLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		currentWindowLabel.setText("");
		currentWindowLabel.setFont(fontBold);

		Label lblTipoDeOcluso = new Label(composite_3, SWT.NONE);
		lblTipoDeOcluso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoDeOcluso.setText("Tipo de oclusão noturna (ITE 50)");
		lblTipoDeOcluso.setFont(font);

		// Read-only, disabled and with an empty selection handler, so it only displays data. setUp
		// fills its items from NOcclusionEn, and setWindowData selects the entry for the current
		// window.
		nigthOcclusionCombo = new Combo(composite_3, SWT.READ_ONLY);
		nigthOcclusionCombo.setEnabled(false);
		nigthOcclusionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
			}
		});
		nigthOcclusionCombo.setFont(font);
		nigthOcclusionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		intervWindowCheck = new Button(composite_3, SWT.CHECK);
		// Enabled by setUp only for BIG_REMODELIG projects. setWindowData updates its state only
		// while it is enabled.
		intervWindowCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				core.intervWindowChecked(intervWindowCheck.getSelection());
			}
		});
		intervWindowCheck.setText("A janela foi sujeita a intervenção ?");
		intervWindowCheck.setFont(font);

		northQuadCheck = new Button(composite_3, SWT.CHECK);
		// setWindowData enables it only for NE or NW orientations and unchecks it for all other
		// orientations.
		northQuadCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				core.northQuadChecked(northQuadCheck.getSelection());
			}
		});
		northQuadCheck.setText("Situa-se no quadrante Norte");
		northQuadCheck.setFont(font);
		new Label(composite_3, SWT.NONE);
		new Label(composite_3, SWT.NONE);

		isSimulateNorthCheck = new Button(composite_3, SWT.CHECK);
		isSimulateNorthCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				core.isSimulateNorthChecked(isSimulateNorthCheck.getSelection());
			}
		});

		isSimulateNorthCheck.setText("Janela sem ganhos solares directos");
		isSimulateNorthCheck.setFont(font);

		isConvertUValueCheck = new Button(composite_3, SWT.CHECK);
		// setWindowData enables it only for horizontal windows or windows whose position is
		// INTERNAL.
		isConvertUValueCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.isConvertUValueChecked(isConvertUValueCheck.getSelection());
			}
		});
		isConvertUValueCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		isConvertUValueCheck.setText("Converte valor de U a partir do valor original");
		isConvertUValueCheck.setFont(font);

		Group grpngulosDeSombreamento = new Group(composite_3, SWT.NONE);
		grpngulosDeSombreamento.setFont(fontBold);
		grpngulosDeSombreamento.setText("Ângulos de sombreamento");
		// Twelve-column grid filled strictly in creation order, so every empty Label is a spacer
		// cell. Row 1 has 2 spacers, αo βe βd, 2 spacers, αh αo βe βd and the edit icon. Row 2 has
		// the window-frame caption, a spacer and the three frame values, then the winter caption,
		// a spacer, four winter values and a spacer. Row 3 has the description caption and icon,
		// three spacers, the summer caption, a spacer, four summer values and a spacer.
		GridLayout gl_grpngulosDeSombreamento = new GridLayout(12, false);
		gl_grpngulosDeSombreamento.horizontalSpacing = 0;
		gl_grpngulosDeSombreamento.verticalSpacing = 4;
		gl_grpngulosDeSombreamento.marginWidth = 0;
		gl_grpngulosDeSombreamento.marginHeight = 0;
		grpngulosDeSombreamento.setLayout(gl_grpngulosDeSombreamento);
		grpngulosDeSombreamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 3));

		new Label(grpngulosDeSombreamento, SWT.NONE);

		new Label(grpngulosDeSombreamento, SWT.NONE);

		// A null layout places the two labels at absolute bounds. The second letter sits about 10
		// pixels right and 13 pixels lower than the Greek symbol, which draws it as a subscript.
		Composite composite_5 = new Composite(grpngulosDeSombreamento, SWT.NONE);
		GridData gd_composite_5 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_composite_5.widthHint = 50;
		composite_5.setLayoutData(gd_composite_5);
		composite_5.setLayout(null);

		Label label_5 = new Label(composite_5, SWT.NONE);
		label_5.setText("α");
		label_5.setFont(font);
		label_5.setBounds(5, 2, 10, 16);

		Label lblO = new Label(composite_5, SWT.NONE);
		lblO.setText("o");
		lblO.setFont(font);
		lblO.setBounds(15, 15, 10, 16);

		Composite composite_6 = new Composite(grpngulosDeSombreamento, SWT.NONE);
		GridData gd_composite_6 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_composite_6.widthHint = 50;
		composite_6.setLayoutData(gd_composite_6);
		composite_6.setLayout(null);

		Label label_7 = new Label(composite_6, SWT.NONE);
		label_7.setText("β");
		label_7.setFont(font);
		label_7.setBounds(5, 2, 10, 16);

		Label lblE = new Label(composite_6, SWT.NONE);
		lblE.setText("e");
		lblE.setFont(font);
		lblE.setBounds(15, 15, 10, 16);

		Composite composite_7 = new Composite(grpngulosDeSombreamento, SWT.NONE);
		GridData gd_composite_7 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_composite_7.widthHint = 50;
		composite_7.setLayoutData(gd_composite_7);
		composite_7.setLayout(null);

		Label label_9 = new Label(composite_7, SWT.NONE);
		label_9.setText("β");
		label_9.setFont(font);
		label_9.setBounds(5, 2, 10, 16);

		Label lblD = new Label(composite_7, SWT.NONE);
		lblD.setText("d");
		lblD.setFont(font);
		lblD.setBounds(15, 15, 10, 16);

		new Label(grpngulosDeSombreamento, SWT.NONE);

		new Label(grpngulosDeSombreamento, SWT.NONE);

		Composite composite_4 = new Composite(grpngulosDeSombreamento, SWT.NONE);
		GridData gd_composite_4 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_composite_4.widthHint = 50;
		composite_4.setLayoutData(gd_composite_4);
		composite_4.setLayout(null);

		Label label = new Label(composite_4, SWT.NONE);
		label.setText("α");
		label.setFont(font);
		label.setBounds(5, 2, 10, 16);

		Label label_3 = new Label(composite_4, SWT.NONE);
		label_3.setText("h");
		label_3.setFont(font);
		label_3.setBounds(15, 15, 10, 16);

		Composite composite_8 = new Composite(grpngulosDeSombreamento, SWT.NONE);
		GridData gd_composite_8 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_composite_8.widthHint = 50;
		composite_8.setLayoutData(gd_composite_8);
		composite_8.setLayout(null);

		Label label_8 = new Label(composite_8, SWT.NONE);
		label_8.setText("α");
		label_8.setFont(font);
		label_8.setBounds(5, 2, 10, 16);

		Label label_10 = new Label(composite_8, SWT.NONE);
		label_10.setText("o");
		label_10.setFont(font);
		label_10.setBounds(15, 15, 10, 16);

		Composite composite_9 = new Composite(grpngulosDeSombreamento, SWT.NONE);
		GridData gd_composite_9 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_composite_9.widthHint = 50;
		composite_9.setLayoutData(gd_composite_9);
		composite_9.setLayout(null);

		Label label_11 = new Label(composite_9, SWT.NONE);
		label_11.setText("β");
		label_11.setFont(font);
		label_11.setBounds(5, 2, 10, 16);

		Label label_12 = new Label(composite_9, SWT.NONE);
		label_12.setText("e");
		label_12.setFont(font);
		label_12.setBounds(15, 15, 10, 16);

		Composite composite_10 = new Composite(grpngulosDeSombreamento, SWT.NONE);
		GridData gd_composite_10 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_composite_10.widthHint = 50;
		composite_10.setLayoutData(gd_composite_10);
		composite_10.setLayout(null);

		Label label_13 = new Label(composite_10, SWT.NONE);
		label_13.setText("β");
		label_13.setFont(font);
		label_13.setBounds(5, 2, 10, 16);

		Label label_14 = new Label(composite_10, SWT.NONE);
		label_14.setText("d");
		label_14.setFont(font);
		label_14.setBounds(15, 15, 10, 16);

		// Image label used as a button. A mouse press asks core to open shading editing for the
		// current window.
		Label shadingBtn = new Label(grpngulosDeSombreamento, SWT.NONE);
		GridData gd_shadingBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_shadingBtn.heightHint = 24;
		gd_shadingBtn.widthHint = 24;
		shadingBtn.setLayoutData(gd_shadingBtn);
		shadingBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				core.shadingBtnClicked();
			}
		});
		shadingBtn.setImage(SWTResourceManager.getImage(WindowTableWindow.class, "/64_16.png"));
		shadingBtn.setFont(font);
		shadingBtn.setAlignment(SWT.CENTER);

		Label lblContornoDoVo = new Label(grpngulosDeSombreamento, SWT.NONE);
		lblContornoDoVo.setText("Contorno do vão : ");
		lblContornoDoVo.setFont(fontBold);
		new Label(grpngulosDeSombreamento, SWT.NONE);

		alpha0WinFrameLabel = new Label(grpngulosDeSombreamento, SWT.NONE);
		alpha0WinFrameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		alpha0WinFrameLabel.setText("0.0");
		alpha0WinFrameLabel.setFont(font);

		betaeWinFrameLabel = new Label(grpngulosDeSombreamento, SWT.NONE);
		betaeWinFrameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		betaeWinFrameLabel.setText("0.0");
		betaeWinFrameLabel.setFont(font);

		betadWinFrameLabel = new Label(grpngulosDeSombreamento, SWT.NONE);
		betadWinFrameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		betadWinFrameLabel.setText("0.0");
		betadWinFrameLabel.setFont(font);

		Label lblInverno = new Label(grpngulosDeSombreamento, SWT.NONE);
		lblInverno.setFont(fontBold);
		lblInverno.setText("Inverno : ");
		new Label(grpngulosDeSombreamento, SWT.NONE);

		alphaHWinLbl = new Label(grpngulosDeSombreamento, SWT.NONE);
		alphaHWinLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		alphaHWinLbl.setText("0.0");
		alphaHWinLbl.setFont(font);

		alphaOWinLbl = new Label(grpngulosDeSombreamento, SWT.NONE);
		alphaOWinLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		alphaOWinLbl.setText("0.0");
		alphaOWinLbl.setFont(font);

		betaEWinLbl = new Label(grpngulosDeSombreamento, SWT.NONE);
		betaEWinLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		betaEWinLbl.setText("0.0");
		betaEWinLbl.setFont(font);

		betaDWinLbl = new Label(grpngulosDeSombreamento, SWT.NONE);
		betaDWinLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		betaDWinLbl.setText("0.0");
		betaDWinLbl.setFont(font);
		new Label(grpngulosDeSombreamento, SWT.NONE);

		Label label_2 = new Label(grpngulosDeSombreamento, SWT.NONE);
		label_2.setText("Descrição do vão");
		label_2.setFont(font);

		// Same clickable-image pattern. Core handles editing, and the result comes back through
		// setDescription.
		Label editDescriptionBtn = new Label(grpngulosDeSombreamento, SWT.NONE);
		editDescriptionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				core.editDescriptionBtnClicked();
			}
		});
		editDescriptionBtn.setImage(SWTResourceManager.getImage(WindowTableWindow.class, "/64_16.png"));
		editDescriptionBtn.setFont(font);
		new Label(grpngulosDeSombreamento, SWT.NONE);
		new Label(grpngulosDeSombreamento, SWT.NONE);
		new Label(grpngulosDeSombreamento, SWT.NONE);

		Label lblVero = new Label(grpngulosDeSombreamento, SWT.NONE);
		lblVero.setFont(fontBold);
		lblVero.setText("Verão :");
		new Label(grpngulosDeSombreamento, SWT.NONE);

		alphaHSumLbl = new Label(grpngulosDeSombreamento, SWT.NONE);
		alphaHSumLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		alphaHSumLbl.setText("0.0");
		alphaHSumLbl.setFont(font);

		alphaOSumLbl = new Label(grpngulosDeSombreamento, SWT.NONE);
		alphaOSumLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		alphaOSumLbl.setText("0.0");
		alphaOSumLbl.setFont(font);

		betaESumLbl = new Label(grpngulosDeSombreamento, SWT.NONE);
		betaESumLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		betaESumLbl.setText("0.0");
		betaESumLbl.setFont(font);

		betaDSumLbl = new Label(grpngulosDeSombreamento, SWT.NONE);
		betaDSumLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		betaDSumLbl.setText("0.0");
		betaDSumLbl.setFont(font);
		new Label(grpngulosDeSombreamento, SWT.NONE);

		// Read-only text that only setDescription fills. It stays enabled so the user can still
		// scroll and select text.
		windowDescriptionTextEdit = new Text(composite_3,
				SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		GridData gd_windowDescriptionTextEdit = new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1);
		gd_windowDescriptionTextEdit.heightHint = 70;
		windowDescriptionTextEdit.setLayoutData(gd_windowDescriptionTextEdit);
		windowDescriptionTextEdit.setText("");
		windowDescriptionTextEdit.setFont(font);
		windowDescriptionTextEdit.setEnabled(true);
		// Filler for the two-column composite_2 grid.
		new Label(composite_2, SWT.NONE);

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, true, false, 3, 1));
		GridLayout gl_composite = new GridLayout(3, false);
		gl_composite.verticalSpacing = 0;
		gl_composite.marginHeight = 1;
		composite.setLayout(gl_composite);

		Button viewSolsBtn = new Button(composite, SWT.NONE);
		viewSolsBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewSolsBtnClicked();
			}
		});
		viewSolsBtn.setText("Ver Soluções");
		viewSolsBtn.setFont(font);

		Button cancel = new Button(composite, SWT.NONE);
		// Asks for confirmation only when core.mChanged reports unsaved edits. Answering anything
		// but Yes keeps the dialog open and skips core.cancelWindowAction.
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (core.mChanged) {
					String mesg = "Foram efetuadas alterações às janelas.\n"
							+"Tem a certeza que quer perder todas as alterações efetuadas ?";
					int res = GUIAux.showQuestionMessage(shell, "Fechar janela", mesg,
							SWT.YES | SWT.NO);
					if (res != SWT.YES)
						return;
				}
				core.cancelWindowAction();
			}
		});
		GridData gd_cancel = new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1);
		gd_cancel.widthHint = 80;
		cancel.setLayoutData(gd_cancel);
		cancel.setText("Cancelar");
		cancel.setFont(font);

		Button accept = new Button(composite, SWT.NONE);
		accept.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Taking focus away from the table first makes any cell editor that is still open
				// go through its focus-loss handling before core closes the dialog.
				shell.forceFocus();
				core.closeWindowAction();
			}
		});
		GridData gd_accept = new GridData(SWT.RIGHT, SWT.BOTTOM, false, false, 1, 1);
		gd_accept.widthHint = 80;
		accept.setLayoutData(gd_accept);
		accept.setText("Aceitar");
		accept.setFont(font);

		// Escape does not close the window
		shell.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					// Setting doit to false cancels the traversal, so Escape never triggers the
					// Close event and the prompt below.
					e.doit = false;
				}
			}
		});

		// Catches closes made from the window frame. With unsaved changes, answering anything but
		// Yes vetoes the close through event.doit. Yes calls core.cancelWindowAction. With no
		// changes, the shell closes without calling core.
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {
				if (isFromWClose && core.mChanged) {
					String mesg = "Foram efectuadas alterações às janelas.\n"
							+"Tem a certeza que quer perder todas as alterações efectuadas ?";
					int res = GUIAux.showQuestionMessage(shell, "Fechar janela", mesg,
							SWT.YES | SWT.NO);
					if (res != SWT.YES)
						event.doit = false;
					else
						core.cancelWindowAction();
				}
			}
		});

		GUIAux.packWindow(shell);
	}

	/**
	 * Called only from updateHeaders, after all old columns are disposed. Each call installs a new
	 * focus manager, editor activation, columns, label provider and content provider, and then
	 * attachCellEditors.
	 */
	private void createColumns() {
		String[] headerArr = headerLst.toArray(new String[0]);

		TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(windowTable,
				new FocusCellOwnerDrawHighlighter(windowTable));

		// A double-click made with mouse button 3 never opens an editor. Every other event falls
		// through to the base strategy. Because && binds tighter than ||, the extra case is a
		// click-selection whose keyCode is CR.
		ColumnViewerEditorActivationStrategy activationSupport = new ColumnViewerEditorActivationStrategy(
				windowTable) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION) {
					EventObject source = event.sourceEvent;
					if (source instanceof MouseEvent && ((MouseEvent) source).button == 3)
						return false;
				}
				return super.isEditorActivationEvent(event)
						|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
								&& event.keyCode == SWT.CR;
			}
		};
		// Tab moves across cells, wraps within the row and can move to the next row. Keyboard
		// activation allows editing to start from the keyboard.
		TableViewerEditor.create(windowTable, focusCellManager, activationSupport,
				ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_CYCLE_IN_ROW
						| ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

		windowTable.getTable().setLinesVisible(true);
		windowTable.getTable().setHeaderVisible(true);

		for (String str : headerArr) {
			TableViewerColumn tv = new TableViewerColumn(windowTable, SWT.CENTER);
			// Starting widths are 40 for the row number and 80 for other columns.
			// packColumns(true) in updateHeaders resizes them to fit their content right away.
			if (str.equals("Nº"))
				tv.getColumn().setWidth(40);
			else
				tv.getColumn().setWidth(80);
			tv.getColumn().setText(str);
		}
		windowTable.setLabelProvider(new StyledCellLabelProvider() {

			@Override
			public void update(ViewerCell cell) {

				// Content is chosen by the column's header text rather than its index, because the
				// column set changes with the shading and glass flags.
				Window win = (Window) cell.getElement();

				int index = cell.getColumnIndex();
				TableColumn col = windowTable.getTable().getColumn(index);
				String colHeader = col.getText();

				// Defaults to "Sem". With simplified shading on, a simplified window shows Normal
				// or Forte for those enum values, and a non-simplified window shows "-". A window
				// linked to a place that has no window of its own always shows "-".
				String winSomb = "Sem";
				String sumSomb = "Sem";
				if (m_isSimplifiedShading) {
					if (win.isSimplifiedShadings()) {
						if (win.getExBuildWinShading() == ExistingShadingEn.NORMAL_SHADING)
							winSomb = "Normal";
						else if (win.getExBuildWinShading() == ExistingShadingEn.TIGHTLY_SHADING)
							winSomb = "Forte";
						if (win.getExBuildSumShading() == ExistingShadingEn.NORMAL_SHADING)
							sumSomb = "Normal";
						else if (win.getExBuildSumShading() == ExistingShadingEn.TIGHTLY_SHADING)
							sumSomb = "Forte";
					} else {
						winSomb = "-";
						sumSomb = "-";
					}
				}
				if (win.getNotHeatedPlace() != null && win.getNotHeatedPlace().getWindow() == null) {
					winSomb = "-";
					sumSomb = "-";
				}

				String div = "---";
				if (win.getAreaElementName() != null)
					div = win.getAreaElementName();

				String enu = "---";
				boolean interior = false;

				if (win.getNotHeatedPlace() != null) {
					enu = win.getNotHeatedPlace().getName();
					interior = true;
				}

				String solTxt = "---";
				if (win.getSolution() != null) {
					solTxt = win.getSolution().getId();
				}

				Color editableColor = display.getSystemColor(Config.editableColor);
				Color notEditableColor = display.getSystemColor(Config.nonEditableColor);
				Color darkYellow = display.getSystemColor(SWT.COLOR_DARK_YELLOW);
				Color errorColor = display.getSystemColor(SWT.COLOR_RED);
				Color grayColor = display.getSystemColor(SWT.COLOR_GRAY);
				Color winterColor = Config.winterColor;
				Color summerColor = Config.summerColor;

				// marcar a vermelho se ultrapassar o limite de g.Fo.Ff

				Color color = editableColor;
				// This local Display shadows the field. The Uw case takes its widget background
				// colour from it.
				Display display = Display.getCurrent();

				int decPlaces = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);

				// g┬.Fo.Ff is getFsv times getGt, rounded to the RESULT_DECPLACE preference
				// (default 2). The limit is rounded to 2. For example, fsv 0.5 and gt 0.7 give
				// 0.35. With a limit of 0.30 the cell turns red. A limit of 0 or below disables
				// the check and shows "---" in the Máx column.
				double fsv = win.getFsv(false);
				double gt = win.getGt(false);
				double gtFoFf = fsv * gt;
				gtFoFf = DMath.roundf(gtFoFf, decPlaces);
				String gtchanged = Double.toString(gtFoFf);
				double gtLimit = DMath.roundf(DL118Limits.getMaxWindowGtFoFf(win), 2);
				if (gtFoFf > gtLimit && gtLimit > 0)
					color = errorColor;

				// A value of 0 or below means no limit applies, and the Umáx column then shows
				// "-".
				double umax = DL118Limits.getWindowUMax(win);

				cell.setForeground(editableColor);

				switch (colHeader) {

					case "Nº":
						// Row number is the 1-based position in winLst. This text in column 0 is
						// also what the selection listener and getSelectedWindowElements use to
						// identify rows.
						cell.setText(Integer.toString(winLst.indexOf(win) + 1));
						cell.setForeground(notEditableColor);
						break;

					case "Vão":
						cell.setText(win.getName());
						break;

					case "ENU":
						cell.setText(enu);
						break;

					case "Orient":
						cell.setText(win.getOrientation(false).toString());
						break;

					case "Abertura":
						cell.setText(win.getOpening().toName());
						break;

					case "Perm.Ar":
						// Frame air permeability WITHOUT shows "S.Classe". Every other value,
						// including NOT_APPLY, shows the enum's toName.
						String str = "S.Classe";
						if (win.getFrameAirPermeability() != FrameAirPermeabilityEn.WITHOUT)
							str = win.getFrameAirPermeability().toName();
						cell.setText(str);
						break;

					case "NºVãos":
						cell.setText(Integer.toString(win.getNumberOfEquals()));
						break;

					case "Lar.(m)":
						double value = win.getWidth();
						// Widths and heights of 0 or less show "-" instead of a number.
						str = "-";
						if (value > 0)
							str = Double.toString(value);
						cell.setText(str);
						break;

					case "Alt.(m)":
						value = win.getHeight();
						str = "-";
						if (value > 0)
							str = Double.toString(value);
						cell.setText(str);
						break;

					case "Área(m²)":
						cell.setText(Double.toString(win.getSingleArea(true)));
						break;

					case "Nº Vidros":
						cell.setText(Integer.toString(win.getGlassNumber(1)));
						break;

					case "Prof(cm)":					
						// Depth is stored in metres and shown in centimetres with one decimal. For
						// example, 0.125 m shows as 12.5.
						cell.setText(Double.toString(DMath.roundf(win.getWindowDepth() * 100.0,1)));
						break;

					// Only one of the two winter headers exists at a time, chosen by isRecs, so
					// both share this case.
					case winterRehShading:
					case winterRecsShading:
						cell.setForeground(winterColor);
						cell.setText(winSomb);
						break;
					// Angle columns show the season's simplified shading letter (S, N or F) for
					// simplified windows, and the numeric angle otherwise. Winter columns use the
					// winter shading and colour, summer columns the summer ones.
					case "αh.I":
						String fieldStr = "-";
						cell.setForeground(winterColor);
						if (win.isSimplifiedShadings())
							fieldStr = getStrFromSimpleShading(win.getExBuildWinShading());
						else
							fieldStr = Double.toString(win.getWinterAlphaH());
						cell.setText(fieldStr);
						break;
					case "αo.I":
						fieldStr = "-";
						cell.setForeground(winterColor);
						if (win.isSimplifiedShadings())
							fieldStr = getStrFromSimpleShading(win.getExBuildWinShading());
						else
							fieldStr = Double.toString(win.getWinterAlpha0(false));
						cell.setText(fieldStr);
						break;
					case "βe.I":
						fieldStr = "-";
						cell.setForeground(winterColor);
						if (win.isSimplifiedShadings())
							fieldStr = getStrFromSimpleShading(win.getExBuildWinShading());
						else
							fieldStr = Double.toString(win.getWinterBetaE(false));
						cell.setText(fieldStr);
						break;
					case "βd.I":
						fieldStr = "-";
						cell.setForeground(winterColor);
						if (win.isSimplifiedShadings())
							fieldStr = getStrFromSimpleShading(win.getExBuildWinShading());
						else
							fieldStr = Double.toString(win.getWinterBetaD(false));
						cell.setText(fieldStr);
						break;
					case "Somb(Ver)":
						cell.setForeground(summerColor);
						cell.setText(sumSomb);
						break;
					case "αo.V":
						fieldStr = "-";
						cell.setForeground(summerColor);
						if (win.isSimplifiedShadings())
							fieldStr = getStrFromSimpleShading(win.getExBuildSumShading());
						else
							fieldStr = Double.toString(win.getSummerAlpha0(false));
						cell.setText(fieldStr);
						break;
					case "βe.V":
						fieldStr = "-";
						cell.setForeground(summerColor);
						if (win.isSimplifiedShadings())
							fieldStr = getStrFromSimpleShading(win.getExBuildSumShading());
						else
							fieldStr = Double.toString(win.getSummerBetaE(false));
						cell.setText(fieldStr);
						break;
					case "βd.V":
						fieldStr = "-";
						cell.setForeground(summerColor);
						if (win.isSimplifiedShadings())
							fieldStr = getStrFromSimpleShading(win.getExBuildSumShading());
						else
							fieldStr = Double.toString(win.getSummerBetaD(false));
						cell.setText(fieldStr);
						break;

					case "Solução":
						cell.setText(solTxt);
						break;

					case "Divisão":
						cell.setText(div);
						break;

					case "Uw":
						fieldStr = Double.toString(win.getUw(true));
						Color bcolor;
						// The normal widget background marks Uw as editable only when the solution
						// has a user-defined Uw, which is the same rule canModify uses. Otherwise
						// the cell is grey.
						if (win.getSolution() != null && win.getSolution().mUserDefinedUw == true) {
							bcolor = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
						} else
							bcolor = grayColor;
						cell.setBackground(bcolor);
						cell.setText(fieldStr);
						break;

					case "Uwdn":
						// Normal colour when no limit applies (umax negative) or when the limit
						// rounded to 2 places is at least Uwdn. For example, umax 2.8 with Uwdn
						// 2.5 stays normal, and with Uwdn 3.0 it turns red.
						if (umax < 0 || (umax > 0 && DMath.roundf(umax, 2) >= win.getUwdn(true))) {
							cell.setForeground(editableColor);
						} else
							cell.setForeground(errorColor);
						fieldStr = Double.toString(win.getUwdn(true));
						cell.setBackground(grayColor);
						cell.setText(fieldStr);
						break;

					case "g┬.Fo.Ff":
						cell.setForeground(color);
						cell.setBackground(grayColor);
						cell.setText(gtchanged);
						break;

					case "(g┬.Fo.Ff)Máx":
						cell.setBackground(grayColor);
						if (gtLimit > 0) {
							cell.setText(Double.toString(gtLimit));
						} else
							cell.setText("---");
						break;

					case "Umáx":
						cell.setBackground(grayColor);
						String fieldStr1 = "-";
						if (umax > 0) {
							fieldStr1 = Double.toString(umax);
						}
						cell.setText(fieldStr1);
						break;

				}
			}

			// Returning false means no property change alone triggers a relabel. Labels update
			// through the full refresh in dataChanged.
			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public void dispose() {
			}

		});

		// Provide the input to the ContentProvider
		windowTable.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}

			@Override
			public Object[] getElements(Object input) {
				// The input must be a List. setUp passes winLst itself, so each refresh reads that
				// list again, and changes core makes to it appear after dataChanged.
				return ((List<Object>) input).toArray();
			}
		});

		// Assign the cell editors
		attachCellEditors(windowTable);
	}

	/**
	 * The parameter shadows the field of the same name. It is always called with the same viewer.
	 */
	private void attachCellEditors(TableViewer windowTable) {

		final Table tab = windowTable.getTable();
		final Control ctr = windowTable.getControl();

		// Works out which row to report to core. It is the first selected row whose Nº text was
		// not in the previous selection. If there is none, it is the previously reported row if
		// that row is still selected, and otherwise the first selected row. For example, going
		// from {2,5} to {2,5,7} reports 7. If row 5 was reported and is then deselected, leaving
		// {2}, row 2 is reported.
		tab.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {

				TableItem[] selectionLst = tab.getSelection();

				if (selectionLst.length > 1) {
					ctr.setMenu(m_popupMenu);
					m_showCurrentWindowName = true;
				} else {
					ctr.setMenu(null);
					m_showCurrentWindowName = false;
				}

				TableItem newItem = null;

				boolean selectionListsEqual = true;
				for (TableItem sitem : selectionLst) {

					boolean isNew = true;

					if (m_oldSelectionLst != null) {
						for (TableItem oitem : m_oldSelectionLst) {

							// Items from the previous selection may be disposed by now, for
							// example after rows were removed, and reading text from a disposed
							// item would throw. Those items are skipped.
							if (!oitem.isDisposed() && oitem.getText(0).equals(sitem.getText(0))) {
								isNew = false;
								break;
							}

						}
					}

					// the new item = first item not in old selection
					if (isNew && newItem == null) {
						newItem = sitem;
						selectionListsEqual = false;
					}
				}

				if (selectionListsEqual && m_oldWindowSelected != null) {

					boolean oldItemInNewSelection = false;
					for (TableItem ti : selectionLst) {
						if (ti.getText(0).equals(m_oldWindowSelected.getText(0))) {
							oldItemInNewSelection = true;
							break;
						}
					}

					if (oldItemInNewSelection)
						newItem = m_oldWindowSelected;
				}

				// Clears the selection colour from every row, then paints the selected rows in the
				// summer colour. Only the columns accepted by isChangeColor are recoloured.
				if (selectionLst.length > 0) {

					// Reset foreground to default
					for (TableItem item : tab.getItems())
						changeForeground(item, null);

					// set summer color
					for (TableItem item : selectionLst)
						changeForeground(item, Config.summerColor);

					if (newItem == null)
						newItem = selectionLst[0];

					m_oldWindowSelected = newItem;
					// Core receives the Nº text, the 1-based row number, not the window name.
					core.selectWindow(newItem.getText(0));

				}

				// Stored even when the selection is empty, so the next event compares against it.
				m_oldSelectionLst = selectionLst;
			}
		});

		if (tableKeyListener != null)
			tab.removeKeyListener(tableKeyListener);
		tableKeyListener = new KeyAdapter() {

			public void keyReleased(KeyEvent event) {

				// A window is added on release only if the press was also seen in the table. '-'
				// removes a window on release with no such pairing.
				if (event.character == '+') {
					if (addOnRelease)
						core.newWindowAction();
					addOnRelease = false;
				} else if (event.character == '-')
					core.removeWindowAction();
			}

			public void keyPressed(KeyEvent event) {
				if (event.character == '+')
					addOnRelease = true;
			}
		};
		tab.addKeyListener(tableKeyListener);

		// Index 0 is "---" for no place, and index k is the unit's place k-1. getValue depends on
		// this offset.
		final List<String> enuNames = new ArrayList<String>();
		enuNames.add("---");
		Unit unit = Globals.coreWorker.getCurrentUnit();
		for (NHPlace nhplace : unit.getNotHeatedPlaceLst())
			enuNames.add(nhplace.getName());
		final String[] enuArray = enuNames.toArray(new String[0]);

		final String[] orientArray = orientLst.toArray(new String[0]);
		final String[] solsArray = windowSolutionLst.toArray(new String[0]);
		final String[] spacesArray = spacesLst.toArray(new String[0]);

		enuCellEditor = new ComboBoxCellEditor(tab, enuArray, SWT.READ_ONLY);
		orientCellEditor = new ComboBoxCellEditor(tab, orientArray, SWT.READ_ONLY);
		// Item order fixes the indices that getValue returns and modify decodes: 0 is by angles, 1
		// is Sem, 2 is Normal and 3 is Forte.
		shadEditor = new ComboBoxCellEditor(tab,  new String[] { "Por ângulos", "Sem", "Normal", "Forte" }, SWT.READ_ONLY);
		solutionEditor = new ComboBoxCellEditor(tab, solsArray, SWT.READ_ONLY);
		spacesEditor = new ComboBoxCellEditor(tab, spacesArray, SWT.READ_ONLY);
		openingEditor = new ComboBoxCellEditor(tab, new String[] { "Fixa", "Giratória", "Correr" }, SWT.READ_ONLY);
		// Six items. Index 5, the last, is the not-applicable class. getValue and modify map
		// indices to and from permeability values with that offset.
		classEditor = new ComboBoxCellEditor(tab, new String[] { "S.Classe", "Classe 1", "Classe 2", "Classe 3", "Classe 4",  "Não aplicável" }, SWT.READ_ONLY);

		// Editors are matched to columns by position, and a null entry leaves that column without
		// an editor. The four flag branches, each with a variant with and without the glass-count
		// editor, must follow the column order that updateHeaders builds. Any change to that order
		// needs the same change here.
		if (m_isSimplifiedShading && !m_summerEqualWinter) {

			// column editable :
			if (showNumberGlass)
				windowTable.setCellEditors(new CellEditor[] { null, new TextCellEditor(tab), enuCellEditor, orientCellEditor, openingEditor, classEditor, new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), shadEditor, shadEditor, solutionEditor, spacesEditor, new TextCellEditor(tab), null, null, null, null });
			else
				windowTable.setCellEditors(new CellEditor[] { null, new TextCellEditor(tab), enuCellEditor, orientCellEditor, openingEditor, classEditor, new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), shadEditor, shadEditor, solutionEditor, spacesEditor, new TextCellEditor(tab), null, null, null, null });
		} else if (m_isSimplifiedShading && m_summerEqualWinter) {
			if (showNumberGlass)
				windowTable.setCellEditors(new CellEditor[] { null, new TextCellEditor(tab), enuCellEditor, orientCellEditor, openingEditor, classEditor, new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), shadEditor, solutionEditor, spacesEditor, new TextCellEditor(tab), null, null, null, null });
			else
				windowTable.setCellEditors(new CellEditor[] { null, new TextCellEditor(tab), enuCellEditor, orientCellEditor, openingEditor, classEditor, new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), shadEditor, solutionEditor, spacesEditor, new TextCellEditor(tab), null, null, null, null });
		} else if (!m_isSimplifiedShading && m_summerEqualWinter) {
			if (showNumberGlass)
				windowTable.setCellEditors(new CellEditor[] { null, new TextCellEditor(tab), enuCellEditor, orientCellEditor, openingEditor, classEditor, new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), solutionEditor, spacesEditor, new TextCellEditor(tab), null, null, null, null });
			else
				windowTable.setCellEditors(new CellEditor[] { null, new TextCellEditor(tab), enuCellEditor, orientCellEditor, openingEditor, classEditor, new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), solutionEditor, spacesEditor, new TextCellEditor(tab), null, null, null, null });
		} else if (!m_isSimplifiedShading && !m_summerEqualWinter) {
			if (showNumberGlass)
				windowTable.setCellEditors(new CellEditor[] { null, new TextCellEditor(tab), enuCellEditor, orientCellEditor, openingEditor, classEditor, new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), solutionEditor, spacesEditor, new TextCellEditor(tab), null, null, null, null });
			else
				windowTable.setCellEditors(new CellEditor[] { null, new TextCellEditor(tab), enuCellEditor, orientCellEditor, openingEditor, classEditor, new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), solutionEditor, spacesEditor, new TextCellEditor(tab), null, null, null, null });
		}

		final String[] headerArr = headerLst.toArray(new String[0]);

		// Makes each column's header the property string passed to the cell modifier below.
		windowTable.setColumnProperties(headerArr);

		ICellModifier cellModifier = new ICellModifier() {

			@Override
			public boolean canModify(Object element, String property) {

				Window cwin = (Window) element;

				// Umáx is never editable. Uw is editable only when the solution has a user-defined
				// Uw. Shading and angle columns are editable only when the window has no linked
				// place or that place has a window of its own.
				if (property.equals("0") || property.equals("Umáx"))
					return false;

				// Simple or complex modifications
				else if (!property.equals("Somb(Inv)") && !property.equals("Somb(Ver)")
						&& !property.equals("Sombreamento") 
						&& !property.equals("αh.I") && !property.equals("αo.I") 
						&& !property.equals("βe.I") && !property.equals("βd.I")
						&& !property.equals("αo.V") && !property.equals("βe.V") 
						&& !property.equals("βd.V")) {

					if (property.equals("Uw") && cwin.getSolution() != null) {
						if (cwin.getSolution().mUserDefinedUw)
							return true;
						else
							return false;
					} else
						return true;
				}

				else
					return (cwin.getNotHeatedPlace() == null || cwin.getNotHeatedPlace().getWindow() != null);
			}

			@Override
			public Object getValue(Object element, String property) {

				Window cwin = (Window) element;

				// Marks this window as core's current window. modify ignores its row argument, so
				// each core call there acts on the window marked here when the editor opened.
				core.setCurrentWindow(cwin);

				if (property.equals("Vão")) {
					return cwin.getName();
				} else if (property.equals("ENU")) {
					// Combo index of the window's place. For example, a match at position 2 in
					// nhSpaces gives index 3. No place, or no match, gives 0, the "---" entry.
					int enuIndex = 0;
					if (cwin.getNotHeatedPlace() != null) {
						for (NHPlace nhspace : nhSpaces)
							if (cwin.getNotHeatedPlace().getName().equals(nhspace.getName())) {
								enuIndex = nhSpaces.indexOf(nhspace) + 1;
								break;
							}
					}
					return enuIndex;
				} else if (property.equals("Orient")) {
					int orIndex = orientLst.indexOf(cwin.getOrientation(false).toString());
					if (orIndex == -1)
						orIndex = 0; // first if not found
					return orIndex;
				} else if (property.equals("Abertura")) {
					// The combo index is the enum value minus one, so an opening value of 1
					// selects the first item.
					int openIndex = cwin.getOpening().toValue() - 1;
					return openIndex;
				} else if (property.equals("Perm.Ar")) {
					// NOT_APPLY selects the sixth combo item. Every other permeability selects
					// toValue minus one.
					if (cwin.getFrameAirPermeability() == FrameAirPermeabilityEn.NOT_APPLY) // Combo tem Não Aplicável
						return 5;	
					return cwin.getFrameAirPermeability().toValue() - 1;
				} else if (property.equals("NºVãos")) {
					// Text editors take and return strings, so numbers are converted here. core
					// parses the edited string in modify.
					return Integer.toString(cwin.getNumberOfEquals());
				} else if (property.equals("Lar.(m)")) {
					return Double.toString(cwin.getWidth());
				} else if (property.equals("Alt.(m)")) {
					return Double.toString(cwin.getHeight());
				} else if (property.equals("Área(m²)")) {
					return Double.toString(cwin.getSingleArea());
				} else if (property.equals("Nº Vidros")) {
					return Integer.toString(cwin.getGlassNumber(1));
				} else if (property.equals("Uw")) {
					return Double.toString(cwin.getUw(true));
				} else if (property.equals("Prof(cm)")) {
					return Double.toString(DMath.roundf(cwin.getWindowDepth()* 100,1));
				} else if (property.equals(winterRehShading) || property.equals(winterRecsShading)) {
					// Simplified windows map to indices 1 to 3 by shading value, and a
					// non-simplified window maps to 0, by angles, matching the shadEditor items.
					if (cwin.isSimplifiedShadings()) {
						if (cwin.getExBuildWinShading() == ExistingShadingEn.NORMAL_SHADING)
							return 2; // Normal
						else if (cwin.getExBuildWinShading() == ExistingShadingEn.TIGHTLY_SHADING)
							return 3; // Forte
						else
							return 1; // Sem
					} else
						return 0; // By Angles
				} else if (property.equals("Somb(Ver)")) {

					if (cwin.isSimplifiedShadings()) {
						if (cwin.getExBuildSumShading() == ExistingShadingEn.NORMAL_SHADING)
							return 2; // Normal
						else if (cwin.getExBuildSumShading() == ExistingShadingEn.TIGHTLY_SHADING)
							return 3; // Forte
						else
							return 1; // Sem
					} else
						return 0;

				} else if (property.equals("Solução")) {
					String cwinsol = null;
					if (cwin.getSolution() != null)
						cwinsol = cwin.getSolution().getId();

					int index = windowSolutionLst.indexOf(cwinsol);
					if (index == -1)
						index = 0; // none - first
					return index;

				} else if (property.equals("Divisão")) {
					String cwinspace = null;
					if (cwin.getAreaElementName() != null) {
						cwinspace = cwin.getAreaElementName();
					}
					int index = spacesLst.indexOf(cwinspace);
					if (index == -1)
						index = 0;

					return index;
				} else if (property.equals("αh.I")) {
					if (cwin.isSimplifiedShadings()) {
						return getStrFromSimpleShading(cwin.getExBuildWinShading());
					} else {
						return Double.toString(cwin.getWinterAlphaH());
					}
				} else if (property.equals("αo.I")) {
					if (cwin.isSimplifiedShadings()) {
						return getStrFromSimpleShading(cwin.getExBuildWinShading());
					} else {
						return Double.toString(cwin.getWinterAlpha0(false));
					}
				} else if (property.equals("βe.I")) {
					if (cwin.isSimplifiedShadings()) {
						return getStrFromSimpleShading(cwin.getExBuildWinShading());
					} else {
						return Double.toString(cwin.getWinterBetaE(false));
					}
				} else if (property.equals("βd.I")) {
					if (cwin.isSimplifiedShadings()) {
						return getStrFromSimpleShading(cwin.getExBuildWinShading());
					} else {
						return Double.toString(cwin.getWinterBetaD(false));
					}
				} else if (property.equals("αo.V")) {
					if (cwin.isSimplifiedShadings()) {
						return getStrFromSimpleShading(cwin.getExBuildSumShading());
					} else {
						return Double.toString(cwin.getSummerAlpha0(false));
					}
				} else if (property.equals("βe.V")) {
					if (cwin.isSimplifiedShadings()) {
						return getStrFromSimpleShading(cwin.getExBuildSumShading());
					} else {
						return Double.toString(cwin.getSummerBetaE(false));
					}
				} else if (property.equals("βd.V")) {
					if (cwin.isSimplifiedShadings()) {
						return getStrFromSimpleShading(cwin.getExBuildSumShading());
					} else {
						return Double.toString(cwin.getSummerBetaD(false));
					}
				}

				// Properties without their own branch, such as the derived result columns, get
				// "-".
				return "-";
			}

			@Override
			public void modify(Object tableItem, String property, Object nText) {

				if (property.equals("Vão"))
					core.windowNameChanged((String) nText);

				else if (property.equals("ENU"))
					core.windowNhpaceSelected((int) nText);

				else if (property.equals("Orient"))
					core.windowOrientationSelected((int) nText);

				else if (property.equals("Abertura")) {
					// An index of -1 means the combo text matched no item, so short typed codes
					// are decoded instead. "0", "-" or "f" give index 0, "1" or "g" give 1, and
					// "2" or "c" give 2. Any other text leaves -1, which is passed to core
					// unchanged.
					int sel = (int) nText;

					// combo changed text
					if (sel == -1) {
						// text or invalid word or blank
						String text = ((CCombo) openingEditor.getControl()).getText();
						if (text.equals("0") || text.equals("-") || text.toLowerCase().equals("f"))
							sel = 0; // fixa
						else if (text.equals("1") || text.toLowerCase().equals("g"))
							sel = 1; // giratória
						else if (text.equals("2") || text.toLowerCase().equals("c"))
							sel = 2; // correr
					}

					core.windowSetOpening(sel);

				} else if (property.equals("Perm.Ar")) {
					// Turns the combo index into the value core expects. Indices 0 to 4 become 1
					// to 5, and index 5 becomes 0. For example, the item at index 2 is sent as 3.
					// Typed "0" or "-" gives 1, "1" to "4" give 2 to 5, and other text gives 0.
					int sel = (int) nText;
					int nsel = 0;
					// combo changed text
					if (sel == -1) {
						// text or invalid word or blank
						String text = ((CCombo) classEditor.getControl()).getText();
						if (text.equals("0") || text.equals("-"))
							nsel = 1; // S.Classe
						else if (text.equals("1")) 
							nsel = 2; // classe 1
						 else if (text.equals("2"))
							nsel = 3; // classe 2	
						 else if (text.equals("3"))
							nsel = 4; // classe 3	
						 else if (text.equals("4"))
							nsel = 5; // classe 4	
					}else {
						// Na combo a lista começa no 0 = S. Classe
						if(sel == 5) // Não Aplicável
							nsel = 0;
						else
							nsel = sel +1;					
					}
					core.permeabilityComboChanged(nsel);

				} else if (property.equals("NºVãos")) {
					core.windowNumberChanged((String) nText);

				} else if (property.equals("Lar.(m)")) {
					core.windowWidthChanged((String) nText);

				} else if (property.equals("Alt.(m)")) {
					core.windowHeightChanged((String) nText);

				} else if (property.equals("Área(m²)")) {
					core.windowAreaChanged((String) nText);

				} else if (property.equals("Nº Vidros")) {
					core.windowGlassNumberChanged((String) nText);

				} else if (property.equals("Prof(cm)")) {
					core.windowDepthChanged((String) nText);

				} else if (property.equals("Uw")) {
					core.windowUwChanged((String) nText);

				} else if (property.equals(winterRehShading) || property.equals(winterRecsShading)) {

					// Typed codes: "-" means by angles (0), "0" or "s" means Sem (1), "1" or "n"
					// means Normal (2), and "2" or "f" means Forte (3). Unknown text stays -1. The
					// current summer-equals-winter flag goes to core along with the choice.
					int sel = (int) nText;

					// combo changed text
					if (sel == -1) {
						// text or invalid word or blank
						String text = ((CCombo) shadEditor.getControl()).getText();
						if (text.equals("-"))
							sel = 0; // Por ângulos
						else if (text.equals("0") || text.toLowerCase().equals("s"))
							sel = 1; // Sem
						else if (text.equals("1") || text.toLowerCase().equals("n"))
							sel = 2; // Normal
						else if (text.equals("2") || text.toLowerCase().equals("f"))
							sel = 3; // Forte
					}

					core.windowWinterShading(sel, m_summerEqualWinter);

				} else if (property.equals("Somb(Ver)")) {

					int sel = (int) nText;

					// combo changed text
					if (sel == -1) {
						// text or invalid word or blank
						String text = ((CCombo) shadEditor.getControl()).getText();
						if (text.equals("-"))
							sel = 0; // Por ângulos
						else if (text.equals("0") || text.toLowerCase().equals("s"))
							sel = 1; // Sem
						else if (text.equals("1") || text.toLowerCase().equals("n"))
							sel = 2; // Normal
						else if (text.equals("2") || text.toLowerCase().equals("f"))
							sel = 3; // Forte
					}

					core.windowSummerShading(sel);

				} else if (property.equals("Solução")) {
					core.windowSolutionChanged((int) nText);
				} else if (property.equals("Divisão")) {
					core.windowSpaceChanged((int) nText);
				} else if (property.equals("αh.I")) {
					core.windowWAlphaH((String) nText, m_summerEqualWinter);
				} else if (property.equals("αo.I")) {
					core.windowWAlphaO((String) nText, m_summerEqualWinter);
				} else if (property.equals("βe.I")) {
					core.windowWBetaE((String) nText, m_summerEqualWinter);
				} else if (property.equals("βd.I")) {
					core.windowWBetaD((String) nText, m_summerEqualWinter);
				} else if (property.equals("αo.V")) {
					core.windowSAlphaO((String) nText);
				} else if (property.equals("βe.V")) {
					core.windowSBetaE((String) nText);
				} else if (property.equals("βd.V")) {
					core.windowSBetaD((String) nText);
				}

				// Pass modify to the table layer to redraw the table
				dataChanged();

			}
		};

		windowTable.setCellModifier(cellModifier);

	}

	/**
	 * Requires attachCellEditors to have run. Callers update orientLst first, then call this to
	 * copy it into the existing combo.
	 */
	void updateOrientationCombo() {
		final String[] orientArray = orientLst.toArray(new String[0]);
		orientCellEditor.setItems(orientArray);
	}

	void updateSolutionsCombo() {
		final String[] solsArray = windowSolutionLst.toArray(new String[0]);
		solutionEditor.setItems(solsArray);
	}
	
	/**
	 * Runs once, after open has shown the shell. It loads the flags, builds the columns, sets the
	 * table input and finally calls core.windowShown.
	 */
	private void setUp() {

		Unit unit = Globals.coreWorker.getCurrentUnit();

		// ESSC units always write summer-equals-winter into the unit itself before the dialog flag
		// is read from it.
		if (unit.getUnitType() == UnitTypeEn.ESSC) {
			unit.mWindowShadingSummerEqualWinter = true;

		}
		m_summerEqualWinter = unit.mWindowShadingSummerEqualWinter;
		m_isSimplifiedShading = unit.mSimplifiedWindowShading;

		if (unit.getUnitType() == UnitTypeEn.ESSC) {
			summerEqualWinterCheck.setVisible(false);
			isRecs = true;
		}

		for (NOcclusionEn open : NOcclusionEn.values()) {
			nigthOcclusionCombo.add(open.toName());
		}

		Project project = Globals.coreWorker.getActiveProject();
		// For projects that are not existing buildings, simplified shading is turned off only in
		// the dialog flag. The unit's stored value is left as it is.
		if( !project.isExistingBuilding() ) {
			m_isSimplifiedShading = false;
		}
		
		if (AddonsKernel.getCalculationMethod(unit) != CalculationModelEn.eDEC_2013 && 
				project.getProcessType() != ProcessTypeEn.EXISTENT) {
			showMaxU = true;
		}
		
		

		if( project.getProcessType() == ProcessTypeEn.BIG_REMODELIG )
			intervWindowCheck.setEnabled(true);
		else
			intervWindowCheck.setEnabled(false);		

		
		((SolarProtectionPanel) solarProtectionPanel).setWindowTableWindowCore(core);

		shadingSimpCheck.setSelection(m_isSimplifiedShading);
		summerEqualWinterCheck.setSelection(m_summerEqualWinter);

		// Must run after the flags above are final and before setInput, because the columns, label
		// provider and content provider are created there.
		updateHeaders();

		// Set the table input
		windowTable.setInput(winLst);

		// size the window columns
		windowTable.getTable().setRedraw(false);
		// Each column is packed on its own, and a failure in one is reported without stopping the
		// others. setRedraw(false) avoids repainting after every pack.
		for (TableColumn tc : windowTable.getTable().getColumns()) {
			try {
				tc.pack();
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		windowTable.getTable().setRedraw(true);

		currentWindowLabel.setText("");
		
		// Called last, so core finds the columns, editors and input already in place when it
		// starts pushing data.
		core.windowShown();
	}

	void dataChanged() {
		windowTable.refresh();
	}

	/**
	 * Disposes columns from the front until none are left, then rebuilds the header list in a
	 * fixed order. For example, simplified shading with separate summer, no glass count and no
	 * Umáx gives 19 columns, from Nº through Área, then Prof, both Somb columns, Solução, Divisão,
	 * Uw, Uwdn and the two g┬.Fo.Ff columns.
	 */
	protected void updateHeaders() {

		windowTable.getTable().setRedraw(false);

		while (windowTable.getTable().getColumnCount() > 0)
			windowTable.getTable().getColumns()[0].dispose();

		headerLst = new ArrayList<String>();

		headerLst.add("Nº");
		headerLst.add("Vão");
		headerLst.add("ENU");
		headerLst.add("Orient");
		headerLst.add("Abertura");
		headerLst.add("Perm.Ar");
		headerLst.add("NºVãos");
		headerLst.add("Lar.(m)");
		headerLst.add("Alt.(m)");
		headerLst.add("Área(m²)");

		if (showNumberGlass)
			headerLst.add("Nº Vidros");

		headerLst.add("Prof(cm)");

		// Simplified mode adds one combo column per season. Angle mode adds four winter angles
		// and, only when summer is separate and isRecs is false, three summer angles.
		if (m_isSimplifiedShading) {
			if (!isRecs)
				headerLst.add(winterRehShading);
			else
				headerLst.add(winterRecsShading);
			if (!m_summerEqualWinter && !isRecs)
				headerLst.add("Somb(Ver)");
		} else {
			headerLst.add("αh.I");
			headerLst.add("αo.I");
			headerLst.add("βe.I");
			headerLst.add("βd.I");

			if (!m_summerEqualWinter && !isRecs) {
				headerLst.add("αo.V");
				headerLst.add("βe.V");
				headerLst.add("βd.V");

			}

		}

		headerLst.add("Solução");
		headerLst.add("Divisão");
		headerLst.add("Uw");
		headerLst.add("Uwdn");

		if (showMaxU)
			headerLst.add("Umáx");

		headerLst.add("g┬.Fo.Ff");
		headerLst.add("(g┬.Fo.Ff)Máx");

		createColumns();

		windowTable.getTable().setRedraw(true);

		packColumns(true);

		dataChanged();
	}

	/**
	 * With lessThanActual true, each column is packed to fit its content even if that makes it
	 * narrower. With false, a column never shrinks. For example, a column 80 wide whose content
	 * needs 50 becomes 50 with true and goes back to 80 with false.
	 */
	void packColumns(boolean lessThanActual) {
		windowTable.getTable().setRedraw(false);
		for (TableColumn tc : windowTable.getTable().getColumns()) {

			try {
				int width = tc.getWidth();
				tc.pack();

				if (!lessThanActual)
					if (tc.getWidth() < width)
						tc.setWidth(width);
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		windowTable.getTable().setRedraw(true);
	}

	private void shadingSimpChecked() {
		m_isSimplifiedShading = shadingSimpCheck.getSelection();
		updateHeaders();
	}

	/**
	 * Rebuilds the columns first. Only when the flag is being turned on and core reports that some
	 * summer shading differs does it ask whether to copy winter to summer for all windows.
	 */
	private void summerEqualWinterChecked() {

		m_summerEqualWinter = summerEqualWinterCheck.getSelection();

		updateHeaders();

		if (!core.allSummerShadingsEqualToWinter() && m_summerEqualWinter) {
			String mesg = "Quer que todos os sombreamentos de verão já introduzidos passem\n"
					+ "igualmente a ser iguais aos de inverno?";

			int resp = GUIAux.showQuestionMessage(shell,"Sombreamentos de Verão iguais aos de inverno", mesg,  SWT.YES | SWT.NO);

			if (resp == SWT.YES)
				core.setAllSummerShadingsEqualToWinter();
		}
	}

	public void setDescription(String str) {
		windowDescriptionTextEdit.setText(str);
	}

	public void setResults(String results) {
		resultsLbl.setText("Resultados: " + results);
	}

	/**
	 * Fills the side panel for one window, or resets it when the argument is null. Checkbox states
	 * are loaded only into checkboxes that are enabled, so a disabled checkbox keeps the state it
	 * had before.
	 */
	public void setWindowData(Window window) {

		Project project = Globals.coreWorker.getActiveProject();
		
		if (window != null) {

			// northquad check
			if (window.getOrientation(false) == OrientationEn.NE || window.getOrientation(false) == OrientationEn.NW)
				northQuadCheck.setEnabled(true);
			else {
				northQuadCheck.setSelection(false);
				northQuadCheck.setEnabled(false);
			}

			// U convert check
			if (window.getOrientation(false) == OrientationEn.HOR
					|| window.getPosition() == SurroundingPlacePosEn.INTERNAL)
				isConvertUValueCheck.setEnabled(true);
			else
				isConvertUValueCheck.setEnabled(false);

			// Letters are shown only when the window is simplified and the project is an existing
			// building. Otherwise the numeric winter and summer angles are shown, including the
			// summer αh that has no table column.
			if (window.isSimplifiedShadings() && project.isExistingBuilding() ) {

				String str = "S";

				if (window.getExBuildWinShading() == ExistingShadingEn.NORMAL_SHADING)
					str = "N";

				else if (window.getExBuildWinShading() == ExistingShadingEn.TIGHTLY_SHADING)
					str = "F";

				alphaHWinLbl.setText(str);
				alphaOWinLbl.setText(str);
				betaEWinLbl.setText(str);
				betaDWinLbl.setText(str);

				str = "S";
				if (window.getExBuildSumShading() == ExistingShadingEn.NORMAL_SHADING)
					str = "N";
				else if (window.getExBuildSumShading() == ExistingShadingEn.TIGHTLY_SHADING)
					str = "F";

				alphaOSumLbl.setText(str);
				betaESumLbl.setText(str);
				betaDSumLbl.setText(str);
				alphaHSumLbl.setText(str);

			} else {

				alphaHWinLbl.setText(Double.toString(window.getWinterAlphaH()));
				alphaHSumLbl.setText(Double.toString(window.getSummerAlphaH()));

				alphaOWinLbl.setText(Double.toString(window.getWinterAlpha0(false)));
				alphaOSumLbl.setText(Double.toString(window.getSummerAlpha0(false)));

				betaEWinLbl.setText(Double.toString(window.getWinterBetaE(false)));
				betaDWinLbl.setText(Double.toString(window.getWinterBetaD(false)));

				betaESumLbl.setText(Double.toString(window.getSummerBetaE(false)));
				betaDSumLbl.setText(Double.toString(window.getSummerBetaD(false)));

			}

			// Frame angles come from the window's height or width together with its depth. The
			// same width-based value fills both β labels.
			double alpha0 = BaseWindowData.getBoundaryAngle(window.getHeight(), window.getWindowDepth());
			double betas = BaseWindowData.getBoundaryAngle(window.getWidth(), window.getWindowDepth());

			alpha0WinFrameLabel.setText(Double.toString(alpha0));
			betadWinFrameLabel.setText(Double.toString(betas));
			betaeWinFrameLabel.setText(Double.toString(betas));

			if (intervWindowCheck.isEnabled())
				intervWindowCheck.setSelection(window.isWindowChanged());

			if (northQuadCheck.isEnabled())
				northQuadCheck.setSelection(window.isNorthQuadrant());

			isSimulateNorthCheck.setSelection(window.isEmulateNorthOrientation());

			if (isConvertUValueCheck.isEnabled())
				isConvertUValueCheck.setSelection(window.isConvertExternalU());

			int cnt = 0;
			for (String text : nigthOcclusionCombo.getItems()) {
				// Converts the stored occlusion to its ITE 50 type and selects the combo item with
				// the same name. If nothing matches, the previous selection stays.
				if (NOcclusionISO10077En.toITE50Type(window.getnOcclusion()).toName().equals(text)) {
					nigthOcclusionCombo.select(cnt);
					return;
				}
				cnt++;
			}

		} else {

			// Set all texts to "-"
			alphaHWinLbl.setText("-");
			alphaHSumLbl.setText("-");
			alphaOWinLbl.setText("-");
			alphaOSumLbl.setText("-");
			betaEWinLbl.setText("-");
			betaDWinLbl.setText("-");
			betaESumLbl.setText("-");
			betaDSumLbl.setText("-");
			alpha0WinFrameLabel.setText("-");
			betadWinFrameLabel.setText("-");
			betaeWinFrameLabel.setText("-");

			// Set all checkbox unchecked
			intervWindowCheck.setSelection(false);
			northQuadCheck.setSelection(false);
			isSimulateNorthCheck.setSelection(false);
			isConvertUValueCheck.setSelection(false);

			nigthOcclusionCombo.select(0);
		}
	}

	public void setWindowProtection(Window window) {
		((SolarProtectionPanel) solarProtectionPanel).setUp(window);
	}

	/**
	 * NORMAL_SHADING gives "N" and TIGHTLY_SHADING gives "F". Every other value, including null,
	 * gives "S".
	 */
	private String getStrFromSimpleShading(ExistingShadingEn shading) {
		String str = "S";

		if (shading == ExistingShadingEn.NORMAL_SHADING)
			str = "N";

		else if (shading == ExistingShadingEn.TIGHTLY_SHADING)
			str = "F";

		return str;
	}

	private void viewSolsBtnClicked() {
		core.windowSolutionDefOPen();
	}

	/**
	 * Clearing the text when equal is false fires the edit's modify listener, which ignores empty
	 * text, so core is not called.
	 */
	public void setAllWindowGlassEqual(boolean equal) {
		sameGlassNumberCheck.setSelection(equal);
		glassNumberLbl.setEnabled(equal);
		glassNumberEdit.setEnabled(equal);
		if (!equal)
			glassNumberEdit.setText("");
	}

	/**
	 * setText fires the modify listener, so core.allGlassEqualNumberEdited is called again with
	 * this value. A value below 1 would also pop up the warning dialog.
	 */
	public void setAllGlassEditValue(int value) {
		glassNumberEdit.setText(Integer.toString(value));
	}

	void enableWindowGlassEqual(boolean enable) {
		sameGlassNumberCheck.setEnabled(enable);
		glassNumberLbl.setEnabled(enable);
		glassNumberEdit.setEnabled(enable);
		if (!enable)
			glassNumberEdit.setText("");
	}

	/**
	 * Takes a zero-based row index, and indices at or beyond the item count are ignored.
	 * setSelection fires no event, so the selection listener is run by hand to update colours and
	 * report the row to core.
	 */
	void selectWindow(int number) {

		if (number < windowTable.getTable().getItemCount()) {
			TableItem ti = windowTable.getTable().getItem(number);

			windowTable.getTable().setSelection(ti);

			windowTable.getTable().notifyListeners(SWT.Selection, null);

		}

	}

	public void setCurrentWindowLabelName(String name) {
		currentWindowLabel.setText(name);
	}

	// Retorna lista dos nomes dos vãos seleccionados na tabela
	public List<String> getSelectedWindowElements() {

		Table tab = windowTable.getTable();
		TableItem[] selectionLst = tab.getSelection();

		List<String> elm_lst = new ArrayList<String>();

		for (TableItem ti : selectionLst)
			elm_lst.add(ti.getText(0));
		return elm_lst;

	}

	/**
	 * Builds a new menu each time. The table only picks it up at the next selection event that has
	 * two or more rows, because only the selection listener calls setMenu. Every action reads the
	 * selection at click time and passes the rows to core.
	 */
	public void updatePopUpMenu(String windowName) {

		m_popupMenu = new Menu(windowTable.getControl());

		MenuItem newItem = new MenuItem(m_popupMenu, SWT.CASCADE);
		newItem.setText("Igualar ao vão seleccionado " + windowName);

		Menu descMenu = new Menu(m_popupMenu);
		newItem.setMenu(descMenu);

		MenuItem nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("As protecções solares");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The trailing codes 1 to 4 tell core which data group to copy from the current
				// window: protections, shutter box type, opening type and air permeability.
				core.setWindowElementsDataEqualToCurrent(getSelectedWindowElements(), 1);
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("O tipo de caixa de estore");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.setWindowElementsDataEqualToCurrent(getSelectedWindowElements(), 2);
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("O tipo de abertura");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.setWindowElementsDataEqualToCurrent(getSelectedWindowElements(), 3);
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("O tipo de permeabilidade ao ar");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.setWindowElementsDataEqualToCurrent(getSelectedWindowElements(), 4);
			}
		});


		new MenuItem(m_popupMenu, SWT.SEPARATOR);

		// add the new menu item
		newItem = new MenuItem(m_popupMenu, SWT.CASCADE);
		newItem.setText("Atribuir abertura");

		descMenu = new Menu(m_popupMenu);
		newItem.setMenu(descMenu);

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Fixa");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.setWindowElementsOpeningType(getSelectedWindowElements(), OpeningTypeEn.FIXED);
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Giratória");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.setWindowElementsOpeningType(getSelectedWindowElements(), OpeningTypeEn.SWIVEL);
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Correr");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.setWindowElementsOpeningType(getSelectedWindowElements(), OpeningTypeEn.RUN);
			}
		});

		newItem = new MenuItem(m_popupMenu, SWT.CASCADE);
		newItem.setText("Atribuir Permeabilidade ao Ar");
		descMenu = new Menu(m_popupMenu);
		newItem.setMenu(descMenu);

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Sem classe");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.setWindowElementsFrameAirPermeabilityType(getSelectedWindowElements(),FrameAirPermeabilityEn.WITHOUT );
			}
		});

		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Classe 1");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.setWindowElementsFrameAirPermeabilityType(getSelectedWindowElements(), FrameAirPermeabilityEn.CLASS_1);
			}
		});
		
		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Classe 2");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.setWindowElementsFrameAirPermeabilityType(getSelectedWindowElements(), FrameAirPermeabilityEn.CLASS_2);
			}
		});
		
		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Classe 3");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.setWindowElementsFrameAirPermeabilityType(getSelectedWindowElements(), FrameAirPermeabilityEn.CLASS_3);
			}
		});
		
		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Classe 4");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.setWindowElementsFrameAirPermeabilityType(getSelectedWindowElements(), FrameAirPermeabilityEn.CLASS_4);
			}
		});
		
		nItem = new MenuItem(descMenu, SWT.NONE);
		nItem.setText("Não aplicável");
		nItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.setWindowElementsFrameAirPermeabilityType(getSelectedWindowElements(), FrameAirPermeabilityEn.NOT_APPLY);
			}
		});
		
		
	}

	/**
	 * A null colour resets the column to the default foreground. Columns are chosen by header
	 * text, because their indices change with the flags.
	 */
	private void changeForeground(TableItem ti, Color color) {

		Table tab = ti.getParent();

		TableColumn[] columns = tab.getColumns();
		// only the columns accepted by isChangeColor are recoloured

		for (int i = 0; i < Arrays.stream(columns).count(); i++) {

			if (isChangeColor(columns[i].getText())) {
				ti.setForeground(i, color);
			}
		}

	}

	/**
	 * Accepts only the basic input columns. Shading, angle and result columns keep the colours the
	 * label provider gives them, such as the seasonal and limit colours.
	 */
	private boolean isChangeColor(String header) {

		switch (header) {
			case "Nº":
			case "Vão":
			case "ENU":
			case "Orient":
			case "Abertura":
			case "Perm.Ar":
			case "NºVãos":
			case "Lar.(m)":
			case "Alt.(m)":
			case "Área(m²)":
			case "Nº Vidros":
			case "Prof(cm)":
			case "Solução":
			case "Divisão":
				return true;
			default:
				return false;
		}

	}

}
