/*
 * Builds and runs a modal SWT dialog that lists opaque envelope elements (Surrounding objects) in
 * a JFace table and lets the user edit them cell by cell. Every edit, button and checkbox is
 * forwarded to a SurroundingTableWindowCore, which holds the data and the `changed` flag; this
 * class mostly turns view flags into columns and redraws. open() creates the widgets, then setUp()
 * reads the active project and current unit to set those flags, and updateHeaders() rebuilds
 * headerLst, the columns, the label provider and the cell editors from them. Header text is the
 * key throughout: the label provider switches on it and the cell modifier receives it as the
 * property name. The panels under the table show one element's details through setSurroundingData.
 */
package net.dalranor.mgui.base.surr;

import de.congrace.exp4j.ExpressionBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.Config;
import net.dalranor.mcore.legis.Portaria2972019;
import net.dalranor.mgui.base.FormulaWindow;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.BlindBoxPermEn;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitsDiffkernel;
import net.dalranor.mproj.project.calc.DL118Limits;
import net.dalranor.mproj.project.calc.recs.RecsReferenceValues;
import net.dalranor.mproj.project.calc.reh.DL118RefereceValues;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.EmissivityEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.utils.DMath;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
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
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The dialog's state lives in three places: the widget fields, the boolean view flags that decide
 * which columns exist, and the core, which holds the model and decides whether closing needs a
 * confirmation. Methods such as dataChanged, updateSolutionsCombo, selectSurrounding and
 * setSurroundingData are package or public entry points the core can call to push changes back
 * into the view.
 */
class SurroundingTableWindow extends Dialog {

	/**
	 * Cell editor for the area column. It opens FormulaWindow seeded with the cell's current value
	 * and keeps the returned text only if exp4j can build an expression from it. A cancelled
	 * dialog (null) or a formula that fails to build returns null, which DialogCellEditor treats
	 * as no change. A valid formula is stored with doSetValue and returned, so the cell modifier's
	 * modify receives it as a String for the "Área(m²)" property.
	 */
	private class FormulaDialogCellEditor extends DialogCellEditor {

		private FormulaDialogCellEditor(Composite parent) {
			super(parent);
		}
		
		@Override
		protected Object openDialogBox(Control cellEditorWindow) {
			FormulaWindow win = new FormulaWindow(shell);
			String new_form = win.open(doGetValue().toString());
			if (new_form!=null) {
				try {
					// build() serves only as a syntax check; the built expression is discarded,
					// and any exception it throws becomes a warning box instead of reaching the
					// table.
					new ExpressionBuilder(new_form).build();
					doSetValue(new_form);
					return new_form;
				} catch (Exception ue) {
					GUIAux.showWarningMessage(shell, "Erro", "Erro de fórmula");
					return null;
				}
			}
			return null;
		}
	}
	
	/**
	 * Receives every user action from the listeners below, so it must be set, which the
	 * constructor does, before open() is called.
	 */
	private SurroundingTableWindowCore core = null;
	
	//
	//	Internal Variables
	//
	List<Surrounding> surrLst = new ArrayList<Surrounding>();
	/**
	 * surrLst, declared just above, is the table input set in setUp; its order is the row order,
	 * and the Nº column shows each element's 1-based index in it. nhSpaces is searched by name in
	 * getValue to find the ENU combo index.
	 */
	List<NHPlace> nhSpaces = new ArrayList<NHPlace>();
	/**
	 * Items of the orientation combo editor; getValue looks up an element's orientation text here
	 * and falls back to index 0 when it is not found.
	 */
	List<String> orientLst = new ArrayList<String>();
	/**
	 * Filled in setUp from SurroundingTypeEn.rehValues(); the index arithmetic in getValue for
	 * "Tipo" assumes this order.
	 */
	private List<String> surrTypeLst = new ArrayList<String>();
	/**
	 * Created in setUp with the current unit as its base unit.
	 */
	public UnitsDiffkernel m_kernel;
	
	
	List<Surrounding> surroundingLst = new ArrayList<Surrounding>();
	public List<SurroundingSolution> surroundingSolutionLst = new ArrayList<SurroundingSolution>();
	/**
	 * These two header strings are also switch labels, canModify and getValue property names, and
	 * cases in isChangeColor, so renaming one changes behaviour in all of those places.
	 */
	private static final String WIN_REH_SHADING_STR = "Somb(Inv)";
	private static final String WIN_RECS_SHADING_STR = "Sombreamento";
	
	
	
	/**
	 * Set to true in setUp when the unit type is ESSC; it hides the summer-equals-winter checkbox,
	 * picks the "Sombreamento" header and suppresses every summer shading column.
	 */
	private boolean isRecs = false;
	/**
	 * Copied from the project in setUp; when false, non-vertical elements show "---" in "Agravar
	 * U(PTP)" and that cell cannot be edited.
	 */
	private boolean allowAggravateHorizontal = false;
	/**
	 * wallSolStrLst supplies the first items of the "Solução" editor; updateSolutionsCombo later
	 * replaces those items with another list.
	 */
	List<String>  wallSolStrLst = new ArrayList<String>();
	List<String>  floorSolStrLst = new ArrayList<String>();
	List<String>  roofSolStrLst = new ArrayList<String>();
	/**
	 * Items of the "Associado a" combo editor; getValue turns an element's associated name into an
	 * index in this list, so it must match what the editor shows.
	 */
	List<String>  allSolStrLst = new ArrayList<String>();
	List<String>  doorSolStrLst = new ArrayList<String>();
	/**
	 * Index base for the "Solução" value in getValue; updateSolutionsCombo keeps it equal to the
	 * solution editor's items.
	 */
	private List<String> currentSolStrLst = new ArrayList<String>();
	
	private List<String> colorToneStrLst = new ArrayList<String>();
	private List<String> headerLst = new ArrayList<String>();
	private ComboBoxCellEditor solutionEditor = null;
	private ComboBoxCellEditor orientCellEditor = null;
	private ComboBoxCellEditor allSolsEditor = null;
	/**
	 * True from getValue("Orient") until modify("Orient"), i.e. while the orientation combo is
	 * open; the windows list button uses it to close that editor first.
	 */
	private boolean inEditingOrientation = false;
	/**
	 * Stays true so that a title-bar close asks for confirmation; the Cancel button sets it false
	 * after asking itself, so the close listener does not ask twice.
	 */
	boolean isFromWClose = true;
	
	/**
	 * Whether any shading column exists; read from the unit's "CONSIDER_SURR_SHADINGS" variable in
	 * setUp and saved back by considerShadingsChecked.
	 */
	private boolean useShading = true;
	
	/**
	 * Selects one combo column per season instead of the four angle columns; forced to false
	 * whenever maySimplifyShadings is false.
	 */
	public boolean m_isSimplifiedShading = true;
	public boolean m_summerEqualWinter = true;
	
	/**
	 * Adds the "Agravar U(PTP)" and "Ucalc" columns; set in setUp from the process type and unit
	 * type.
	 */
	private boolean showAgravate = false;
	/**
	 * Enables the global LTB aggravation checkbox and the "UrefCalc" column; true only for
	 * BIG_REMODELIG projects whose operation type is Type_Y or Type_Z.
	 */
	private boolean m_showAgravateLTB = false;
	/**
	 * Adds the per-element "Agravar U(PTL)" column; it is true only when the LTB option is shown
	 * and the unit does not already aggravate all walls.
	 */
	private boolean m_showIndividualAgravateLTB = true;
	
	/**
	 * False for NEW processes; it disables the simplification checkbox in updateOptions.
	 */
	private boolean maySimplifyShadings = true;
	
	/**
	 * Set by a '+' key press and consumed by the matching release, so a new element is added once
	 * per completed press of '+'.
	 */
	private boolean addOnRelease = false;
	
	/**
	 * Guards the table selection and key listeners, which must be added once even though
	 * attachCellEditors runs on every column rebuild.
	 */
	private boolean tableListenersAdded = false;
	
	private Object result;
	protected Shell shell;
	private Table surroundingsTable;
	private Text designationTextEdit;
	private TableViewer tableViewer;
	private Text windowsListEdit;
	private Text thermalBridListEdit;
	private Text externalSurrListEdit;
	private Text internalSurrListEdit;
	private Combo permeabilityCombo;
	private Combo ventilationDegreeCombo;
	private Combo emissivityCombo;
	private Label permeabilityLbl;
	private Label lblGrauDeVentilao;
	private Label lblEmissividade;
	private Button intervSurrCheck;
	private Button withSoilCheck;
	private Button isVentilatedCheck;
	private Button soilDataBtn;
	private Label alphaHWinLbl;
	private Label alpha0WinLbl;
	private Label betaEWinLbl;
	private Label betaDWinLbl;
	private Label alphaHSumLbl;
	private Label alpha0SumLbl;
	private Label betaESumLbl;
	private Label betaDSumLbl;
	private Button discWindowRadio;
	private Button discExternalSurrRadio;
	private Button discThermalBridRadio;
	private Button discInternalSurrRadio;
	private Label windowsListBtn;
	private Label externalSurrBtn;
	private Label thermalBridBtn;
	private Label internalSurrBtn;
	private Group grpShadings;
	private Label label;
	private Button considerShadingsCheck;
	private Button shadingSimpCheck;
	private Button summerEqualWinterCheck;
	private Button viewSolsBtn;
	private Button blindBoxAuto;
	private Button ui_aggravateULTBCheck;
	
	/**
	 * Assigned in open(); the label provider reads system colours from it, so it must be set
	 * before the first table refresh.
	 */
	private Display display;
	
	/**
	 * Create the dialog.
	 * @param parent
	 * @param _core
	 */
	SurroundingTableWindow(Shell parent, SurroundingTableWindowCore _core) {
		super(parent);
		setText("Envolventes opacas");
		// Only stores the controller; no widget exists until open() calls createContents.
		core = _core;
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	Object open() {
		
		// Widgets are created and shown before setUp, because setUp sets checkbox states, fills
		// combos and builds columns on existing controls.
		createContents();
		
		shell.open();
		shell.layout();
		// This must come before setUp: setUp ends in updateHeaders → dataChanged → refresh, and
		// the label provider's update calls display.getSystemColor.
		display = getParent().getDisplay();
		GUIAux.packWindow(shell);
		
		//
		//	Setup
		//
		setUp();
		
		
		// Standard SWT modal loop: it returns only after the shell is disposed, by the Cancel
		// button or by a confirmed window close.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) { // If no more entries in event queue
					display.sleep();
				}
			} catch (NullPointerException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		// The result field is what the caller receives after the loop ends.
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks the other windows while this one runs its own loop; the fixed
		// size set next is replaced by GUIAux.packWindow in open().
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL);
		shell.setSize(1084, 518);
		shell.setText(getText());
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		shell.setFont(font);
		
		// Four columns: the three option checkboxes and their label form the first row, and every
		// later block spans all four.
		GridLayout gl_shell = new GridLayout(4, false);
		gl_shell.verticalSpacing = 0;
		shell.setLayout(gl_shell);
		
		label = new Label(shell, SWT.NONE);
		label.setText("Opções por defeito : ");
		label.setFont(font);
		
		considerShadingsCheck = new Button(shell, SWT.CHECK);
		considerShadingsCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggling this changes the unit variable, the option states and the columns, and
				// may offer to clear existing shadings; see considerShadingsChecked.
				considerShadingsChecked();
			}
		});
		considerShadingsCheck.setText("Ver sombreamentos do vão");
		considerShadingsCheck.setFont(font);
		
		shadingSimpCheck = new Button(shell, SWT.CHECK);
		shadingSimpCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the flag changes here; updateHeaders rebuilds the columns and cell editors,
				// because simplified and angle modes use different columns.
				m_isSimplifiedShading = shadingSimpCheck.getSelection();
				updateHeaders();
			}
		});
		shadingSimpCheck.setText("Ver simplificação dos sombreamentos");
		shadingSimpCheck.setFont(font);
		
		summerEqualWinterCheck = new Button(shell, SWT.CHECK);
		summerEqualWinterCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				summerEqualWinterChecked();
			}
		});
		summerEqualWinterCheck.setText("Sombreamentos de Verão iguais aos de Inverno");
		// Initial state only; setUp later overwrites it through updateOptions with the unit's
		// stored value.
		summerEqualWinterCheck.setSelection(true);
		summerEqualWinterCheck.setFont(font);
		tableViewer = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		
		surroundingsTable = tableViewer.getTable();
		surroundingsTable.setFont(font);
		GridData gd_surroundingsTable = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gd_surroundingsTable.heightHint = 200;
		surroundingsTable.setLayoutData(gd_surroundingsTable);

		// Runs on any close request, including the title-bar button. When the core reports unsaved
		// changes the user is asked; answering No vetoes the close through event.doit, answering
		// Yes discards the changes with cancelWindowAction before the shell closes.
		shell.addListener(SWT.Close, new Listener() {
			public void handleEvent(Event event) {	
				
				// if exist changes to windows data, question if user really want to quit, loosing the changes done.
				if (isFromWClose&&core.changed) {
						String mesg = "Foram efetuadas alterações às envolventes.\nTem a certeza que quer perder todas as alterações efetuadas?";
						int res = GUIAux.showQuestionMessage(shell, "Fechar janela", mesg, (SWT.YES | SWT.NO));
						if (res != SWT.YES) {
							event.doit = false;
						} else {
							core.cancelWindowAction();
						}
				}
			
			}
		});
				
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		// Ten columns: each discount row is a checkbox, an edit icon and a text field, and the
		// empty Labels below act as spacers that keep the rows aligned.
		GridLayout gl_composite = new GridLayout(10, false);
		gl_composite.verticalSpacing = 2;
		composite.setLayout(gl_composite);
		
		Label label_1 = new Label(composite, SWT.NONE);
		label_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Icon labels act as buttons through mouseDown; the delete, add and move actions
				// work on the core's current element, which the table selection listener sets.
				core.removeSurroundingAction();
			}
		});
		label_1
				.setImage(SWTResourceManager.getImage(SurroundingTableWindow.class, "/delete_16.png"));
		
		Label label_2 = new Label(composite, SWT.NONE);
		label_2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				core.newSurroundingAction();
			}
		});
		label_2
				.setImage(SWTResourceManager.getImage(SurroundingTableWindow.class, "/112_16.png"));
		
		Label moveUpBtn = new Label(composite, SWT.NONE);
		moveUpBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				core.moveSurroundingUp();
			}
		});
		moveUpBtn.setImage(SWTResourceManager.getImage(SurroundingTableWindow.class, "/navigate_up_icon_24.png"));
		
		Label moveDwnBtn = new Label(composite, SWT.NONE);
		moveDwnBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				core.moveSurroundingDown();
			}
		});
		moveDwnBtn.setImage(SWTResourceManager.getImage(SurroundingTableWindow.class, "/navigate_down_icon_24.png"));
		
		blindBoxAuto = new Button(composite, SWT.NONE);
		blindBoxAuto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				blindBoxAutoClicked();
			}
		});
		blindBoxAuto.setFont(font);
		GridData gd_blindBoxAuto = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gd_blindBoxAuto.widthHint = 200;
		blindBoxAuto.setLayoutData(gd_blindBoxAuto);
		blindBoxAuto.setText("Criar caixas de estore");
		
		// Hidden unless setUp finds m_showAgravateLTB; when ticked it aggravates every wall at
		// once and removes the per-element "Agravar U(PTL)" column.
		ui_aggravateULTBCheck = new Button(composite, SWT.CHECK);
		ui_aggravateULTBCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ui_aggravateULTBChecked();
				
			}
		});
		ui_aggravateULTBCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		ui_aggravateULTBCheck.setText("Agravar o U de todas as paredes exteriores (e btr > 0.7) para contabilizar as PTL's");
		ui_aggravateULTBCheck.setFont(font);
		
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		// Despite the name this is a check button. Its text field and icon start disabled and are
		// enabled by setSurroundingData when the selected element has the option set.
		discWindowRadio = new Button(composite, SWT.CHECK);
		discWindowRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		discWindowRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.discountWindowsChecked(discWindowRadio.getSelection());
			}
		});
		discWindowRadio.setText("Descontar vãos envidraçados");
		discWindowRadio.setFont(font);
		
		windowsListBtn = new Label(composite, SWT.NONE);
		windowsListBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// If the orientation combo is still open, deactivate it before the core opens its
				// window list, so the combo does not stay active behind the new window.
				if (inEditingOrientation) {
					
				orientCellEditor.deactivate();
									
				}
				core.windowsListBtnClicked();
			}
		});
		windowsListBtn.setImage(SWTResourceManager.getImage(SurroundingTableWindow.class, "/64_16.png"));
		windowsListBtn.setFont(font);
		windowsListBtn.setAlignment(SWT.CENTER);
		
		windowsListEdit = new Text(composite, SWT.BORDER);
		windowsListEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The whole field text is sent to the core only when the field loses focus, so
				// typing alone changes nothing until focus moves elsewhere.
				core.discountWindowsListEditChanged(windowsListEdit.getText());
			}
		});
		windowsListEdit.setFont(font);
		windowsListEdit.setEnabled(false);
		windowsListEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		discThermalBridRadio = new Button(composite, SWT.CHECK);
		discThermalBridRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.discountThermalBridgesChecked(discThermalBridRadio.getSelection());
			}
		});
		discThermalBridRadio.setText("Descontar pontes térmicas / portas");
		discThermalBridRadio.setFont(font);
		
		thermalBridBtn = new Label(composite, SWT.NONE);
		thermalBridBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				core.thermalBridgesListBtnClicked();
			}
		});
		thermalBridBtn.setImage(SWTResourceManager.getImage(SurroundingTableWindow.class, "/64_16.png"));
		thermalBridBtn.setFont(font);
		thermalBridBtn.setAlignment(SWT.CENTER);
		
		thermalBridListEdit = new Text(composite, SWT.BORDER);
		thermalBridListEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				core.discountThermalBridgesListEditChanged(thermalBridListEdit.getText());
			}
		});
		thermalBridListEdit.setFont(font);
		thermalBridListEdit.setEnabled(false);
		thermalBridListEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		discExternalSurrRadio = new Button(composite, SWT.CHECK);
		discExternalSurrRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		discExternalSurrRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.discountExternalSurrChecked(discExternalSurrRadio.getSelection());
			}
		});
		discExternalSurrRadio.setText("Descontar envolventes exteriores");
		discExternalSurrRadio.setFont(font);
		
		externalSurrBtn = new Label(composite, SWT.NONE);
		externalSurrBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				core.externalSurrBtnClicked();
			}
		});
		externalSurrBtn.setImage(SWTResourceManager.getImage(SurroundingTableWindow.class, "/64_16.png"));
		externalSurrBtn.setFont(font);
		externalSurrBtn.setAlignment(SWT.CENTER);
		
		externalSurrListEdit = new Text(composite, SWT.BORDER);
		externalSurrListEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				core.discountExternalSurrEditChanged(externalSurrListEdit.getText());
			}
		});
		externalSurrListEdit.setFont(font);
		externalSurrListEdit.setEnabled(false);
		externalSurrListEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		discInternalSurrRadio = new Button(composite, SWT.CHECK);
		discInternalSurrRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.discountInternalSurrChecked(discInternalSurrRadio.getSelection());
			}
		});
		discInternalSurrRadio.setText("Descontar envolventes interiores");
		discInternalSurrRadio.setFont(font);
		
		internalSurrBtn = new Label(composite, SWT.NONE);
		internalSurrBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				core.internalSurrBtnClicked();
			}
		});
		internalSurrBtn.setImage(SWTResourceManager.getImage(SurroundingTableWindow.class, "/64_16.png"));
		internalSurrBtn.setFont(font);
		internalSurrBtn.setAlignment(SWT.CENTER);
		
		internalSurrListEdit = new Text(composite, SWT.BORDER);
		internalSurrListEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				core.discountInternalSurrEditChanged(internalSurrListEdit.getText());
			}
		});
		internalSurrListEdit.setFont(font);
		internalSurrListEdit.setEnabled(false);
		internalSurrListEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Composite composite_1 = new Composite(shell, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(2, false);
		gl_composite_1.marginHeight = 0;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		// The group has no layout manager, so each child below is placed with setBounds in pixels;
		// moving one label means adjusting its coordinates by hand.
		grpShadings = new Group(composite_1, SWT.NONE);
		grpShadings.setText("Ângulos de sombreamento");
		grpShadings.setFont(font);
		grpShadings.setEnabled(true);
		
		Label label_4 = new Label(grpShadings, SWT.NONE);
		label_4.setText("Inverno");
		label_4.setFont(font);
		label_4.setBounds(10, 35, 51, 18);
		
		Label label_5 = new Label(grpShadings, SWT.NONE);
		label_5.setText("Verão");
		label_5.setFont(font);
		label_5.setBounds(10, 55, 51, 18);
		
		Label label_6 = new Label(grpShadings, SWT.NONE);
		label_6.setText("α");
		label_6.setFont(font);
		label_6.setBounds(77, 15, 10, 16);
		
		Label label_7 = new Label(grpShadings, SWT.NONE);
		label_7.setText("h");
		label_7.setFont(font);
		label_7.setBounds(87, 20, 10, 16);
		
		betaDSumLbl = new Label(grpShadings, SWT.NONE);
		// "0.0" is a placeholder; enableShadings overwrites all eight value labels with numbers,
		// S/N/F letters or "-".
		betaDSumLbl.setText("0.0");
		betaDSumLbl.setFont(font);
		betaDSumLbl.setBounds(265, 56, 40, 16);
		
		betaESumLbl = new Label(grpShadings, SWT.NONE);
		betaESumLbl.setText("0.0");
		betaESumLbl.setFont(font);
		betaESumLbl.setBounds(207, 56, 40, 16);
		
		alpha0SumLbl = new Label(grpShadings, SWT.NONE);
		alpha0SumLbl.setText("0.0");
		alpha0SumLbl.setFont(font);
		alpha0SumLbl.setBounds(144, 56, 40, 16);
		
		alphaHSumLbl = new Label(grpShadings, SWT.NONE);
		alphaHSumLbl.setText("0.0");
		alphaHSumLbl.setFont(font);
		alphaHSumLbl.setBounds(77, 56, 40, 16);
		
		alphaHWinLbl = new Label(grpShadings, SWT.NONE);
		alphaHWinLbl.setText("0.0");
		alphaHWinLbl.setFont(font);
		alphaHWinLbl.setBounds(77, 36, 40, 16);
		
		alpha0WinLbl = new Label(grpShadings, SWT.NONE);
		alpha0WinLbl.setText("0.0");
		alpha0WinLbl.setFont(font);
		alpha0WinLbl.setBounds(144, 36, 40, 16);
		
		betaEWinLbl = new Label(grpShadings, SWT.NONE);
		betaEWinLbl.setText("0.0");
		betaEWinLbl.setFont(font);
		betaEWinLbl.setBounds(207, 36, 40, 16);
		
		betaDWinLbl = new Label(grpShadings, SWT.NONE);
		betaDWinLbl.setText("0.0");
		betaDWinLbl.setFont(font);
		betaDWinLbl.setBounds(265, 36, 40, 16);
		
		Label label_16 = new Label(grpShadings, SWT.NONE);
		label_16.setText("α");
		label_16.setFont(font);
		label_16.setBounds(149, 15, 10, 16);
		
		Label label_17 = new Label(grpShadings, SWT.NONE);
		label_17.setText("o");
		label_17.setFont(font);
		label_17.setBounds(159, 20, 10, 16);
		
		Label label_18 = new Label(grpShadings, SWT.NONE);
		label_18.setText("β");
		label_18.setFont(font);
		label_18.setBounds(210, 15, 10, 16);
		
		Label label_19 = new Label(grpShadings, SWT.NONE);
		label_19.setText("e");
		label_19.setFont(font);
		label_19.setBounds(220, 20, 10, 16);
		
		Label label_20 = new Label(grpShadings, SWT.NONE);
		label_20.setText("β");
		label_20.setFont(font);
		label_20.setBounds(270, 15, 10, 16);
		
		Label label_21 = new Label(grpShadings, SWT.NONE);
		label_21.setText("d");
		label_21.setFont(font);
		label_21.setBounds(280, 20, 10, 16);
		
		Label shadingAnglesEditBtn = new Label(grpShadings, SWT.NONE);
		shadingAnglesEditBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// The core opens the shading-angle editor for the current element; the labels in
				// this group refresh only when setSurroundingData runs again.
				core.editShadingsBtnClicked();
			}
		});
		shadingAnglesEditBtn.setImage(SWTResourceManager.getImage(SurroundingTableWindow.class, "/64_16.png"));
		shadingAnglesEditBtn.setFont(font);
		shadingAnglesEditBtn.setAlignment(SWT.CENTER);
		shadingAnglesEditBtn.setBounds(10, 20, 16, 16);
		
		Composite composite_2 = new Composite(composite_1, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2));
		composite_2.setLayout(new GridLayout(4, false));
		
		intervSurrCheck = new Button(composite_2, SWT.CHECK);
		intervSurrCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.intervSurrChecked(intervSurrCheck.getSelection());
			}
		});
		intervSurrCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		intervSurrCheck.setText("A envolvente foi sujeita a intervenção?");
		intervSurrCheck.setFont(font);
		
		permeabilityLbl = new Label(composite_2, SWT.NONE);
		permeabilityLbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		permeabilityLbl.setText("Permeabilidade");
		permeabilityLbl.setFont(font);
		
		// Read-only, so only the item texts added in setUp (FrameAirPermeabilityEn names) can
		// reach permeabilityComboChanged.
		permeabilityCombo = new Combo(composite_2, SWT.READ_ONLY);
		permeabilityCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.permeabilityComboChanged(permeabilityCombo.getText());
			}
		});
		permeabilityCombo.setFont(font);
		permeabilityCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		withSoilCheck = new Button(composite_2, SWT.CHECK);
		withSoilCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.withSoilChecked(withSoilCheck.getSelection());
			}
		});
		withSoilCheck.setText("Está em contacto com o solo");
		withSoilCheck.setFont(font);
		
		// Starts disabled; enableWithSoil and enableWithSoilDataBtn enable it only when the
		// element touches the soil.
		soilDataBtn = new Button(composite_2, SWT.NONE);
		soilDataBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.soilDataBtnClicked();
			}
		});
		GridData gd_soilDataBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_soilDataBtn.widthHint = 80;
		soilDataBtn.setLayoutData(gd_soilDataBtn);
		soilDataBtn.setText("Dados");
		soilDataBtn.setFont(font);
		soilDataBtn.setEnabled(false);
		
		lblGrauDeVentilao = new Label(composite_2, SWT.NONE);
		lblGrauDeVentilao.setEnabled(false);
		lblGrauDeVentilao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblGrauDeVentilao.setText("Grau de ventilação");
		lblGrauDeVentilao.setFont(font);
		
		// Starts disabled together with its label; enableVentFacade enables it for external
		// elements and selects the entry from the element's data.
		ventilationDegreeCombo = new Combo(composite_2, SWT.READ_ONLY);
		ventilationDegreeCombo.setEnabled(false);
		ventilationDegreeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.ventilationDegreeComboChanged(ventilationDegreeCombo.getText());
			}
		});
		GridData gd_ventilationDegreeCombo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_ventilationDegreeCombo.widthHint = 80;
		ventilationDegreeCombo.setLayoutData(gd_ventilationDegreeCombo);
		ventilationDegreeCombo.setFont(font);
		
		isVentilatedCheck = new Button(composite_2, SWT.CHECK);
		isVentilatedCheck.setEnabled(false);
		isVentilatedCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.isVentilatedChecked(isVentilatedCheck.getSelection());
			}
		});
		isVentilatedCheck.setText("O elemento é ventilado");
		isVentilatedCheck.setFont(font);
		
		new Label(composite_2, SWT.NONE);
		
		lblEmissividade = new Label(composite_2, SWT.NONE);
		lblEmissividade.setEnabled(false);
		lblEmissividade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmissividade.setText("Emissividade");
		lblEmissividade.setFont(font);
		
		emissivityCombo = new Combo(composite_2, SWT.READ_ONLY);
		emissivityCombo.setEnabled(false);
		emissivityCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				core.emissivityComboChanged(emissivityCombo.getText());
			}
		});
		GridData gd_emissivityCombo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_emissivityCombo.widthHint = 80;
		emissivityCombo.setLayoutData(gd_emissivityCombo);
		emissivityCombo.setFont(font);
		
		Composite composite_3 = new Composite(composite_1, SWT.NONE);
		GridLayout gl_composite_3 = new GridLayout(2, false);
		gl_composite_3.marginWidth = 0;
		gl_composite_3.verticalSpacing = 0;
		gl_composite_3.marginHeight = 0;
		composite_3.setLayout(gl_composite_3);
		
		Label label_24 = new Label(composite_3, SWT.NONE);
		label_24.setText("Descrição");
		label_24.setFont(font);
		
		Label editDescriptionBtn = new Label(composite_3, SWT.NONE);
		editDescriptionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				core.editDescriptionClicked();
			}
		});
		editDescriptionBtn.setImage(SWTResourceManager.getImage(SurroundingTableWindow.class, "/64_16.png"));
		editDescriptionBtn.setFont(font);
		editDescriptionBtn.setAlignment(SWT.CENTER);
		
		// Read-only and multi-line; setSurroundingData fills it from the core worker's description
		// of the selected element and clears it when no element is given.
		designationTextEdit = new Text(shell, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		designationTextEdit.setFont(font);
		designationTextEdit.setEnabled(true);
		GridData gd_designationTextEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		gd_designationTextEdit.heightHint = 65;
		designationTextEdit.setLayoutData(gd_designationTextEdit);
		
		Composite composite_4 = new Composite(shell, SWT.NONE);
		composite_4.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 4, 1));
		GridLayout gl_composite_4 = new GridLayout(3, false);
		gl_composite_4.marginHeight = 0;
		gl_composite_4.marginWidth = 0;
		composite_4.setLayout(gl_composite_4);
		
		viewSolsBtn = new Button(composite_4, SWT.NONE);
		viewSolsBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The core may change solutions while its window is open, so the table is
				// refreshed right after it returns.
				core.viewSolutions();
				dataChanged();
			}
		});
		GridData gd_viewSolsBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_viewSolsBtn.widthHint = 100;
		viewSolsBtn.setLayoutData(gd_viewSolsBtn);
		viewSolsBtn.setText("Ver soluções");
		viewSolsBtn.setFont(font);
		
		Button cancelBtn = new Button(composite_4, SWT.NONE);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Asks only when the core has unsaved changes; answering No leaves the dialog open
				// and untouched.
				if (core.changed) {
					String mesg = "Foram efetuadas alterações às envolventes.\nTem a certeza que quer perder todas as alterações efetuadas?";
					int res = GUIAux.showQuestionMessage(shell, "Fechar janela", mesg, (SWT.YES | SWT.NO));
					if (res != SWT.YES) {				
						return;
					}
				}
				core.cancelWindowAction();
				// Clearing the flag before close() makes the SWT.Close listener skip its own
				// confirmation, since the question was already asked above.
				isFromWClose = false;
				shell.close();
			}
		});
		GridData gd_cancelBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.setText("Cancelar");
		cancelBtn.setFont(font);
		
		Button acceptBtn = new Button(composite_4, SWT.NONE);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Taking focus away from the current control first makes any pending focusLost
				// handler, such as a discount list field, send its text to the core before
				// closeWindowAction runs.
				shell.forceFocus();
				core.closeWindowAction();
			}
		});
		GridData gd_acceptBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.setText("Aceitar");
		acceptBtn.setFont(font);
		
		shell.addListener (SWT.Traverse, new Listener () {
			public void handleEvent (Event e) {
				// Escape would otherwise close the dialog without the unsaved-changes question;
				// cancelling the traverse event leaves Cancel and the title-bar close as the ways
				// out.
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					e.doit = false;
				}
			}
		});
	}
	
	/**
	 * Reads the active project and current unit once per open() and turns them into view flags,
	 * combo items and the initial columns. The order matters: flags first, then updateOptions,
	 * then the lists, and updateHeaders last, because it builds columns and editors from those
	 * flags and lists.
	 */
	private void setUp() {
		
		Project project = Globals.coreWorker.getActiveProject();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		
		//
		//	Kernel
		//
		m_kernel = new UnitsDiffkernel();
		
		// The kernel is bound to the current unit and to this shell, which is already open at this
		// point.
		m_kernel.setBaseUnit(unit, shell);
		
		allowAggravateHorizontal = project.allowAgravHorizontalElements();
		
		// The stored unit options are loaded first; the process-type rules below can still
		// override m_isSimplifiedShading.
		m_summerEqualWinter = unit.mSurroundingShadingSummerEqualWinter;
		m_isSimplifiedShading = unit.mSimplifiedSurroundingShading;
		
		// An ESSC unit has no separate summer shadings, so the checkbox is hidden and isRecs drops
		// the summer columns in updateHeaders and attachCellEditors.
		if ( unit.getUnitType() == UnitTypeEn.ESSC) {
			summerEqualWinterCheck.setVisible(false);
			isRecs = true;
		}
		// The "intervention" checkbox can be used only in BIG_REMODELIG projects; its ticked state
		// comes from setSurroundingData.
		if (project.getProcessType()==ProcessTypeEn.BIG_REMODELIG) {
			intervSurrCheck.setEnabled(true);
		} else {
			intervSurrCheck.setEnabled(false);
		}
		//
		//	Decide de identidade das paredes. Se o processo é novo então o valor de U inicialmente não deve ser validado agravando-o.
		//
		if (project.getProcessType()==ProcessTypeEn.NEW) {
			showAgravate = false;
			m_showAgravateLTB = false;
			m_isSimplifiedShading = false;
			
			// For NEW processes simplification is turned off and disallowed; U aggravation is
			// shown only for ESSC units. Every other process type shows aggravation and allows
			// simplification.
			maySimplifyShadings = false;
			if (unit.getUnitType() == UnitTypeEn.ESSC) {
				showAgravate = true;
			}
		} else {
			showAgravate = true;
			maySimplifyShadings = true;
			// Example: a BIG_REMODELIG project with operation type Type_Y shows the LTB option;
			// the same project with any other operation type, or a NEW project, does not.
			if ( project.getProcessType()==ProcessTypeEn.BIG_REMODELIG && (project.mOperationType == Portaria2972019.OperationTypeEn.Type_Y || project.mOperationType == Portaria2972019.OperationTypeEn.Type_Z)) {
				m_showAgravateLTB = true;
			} else {
				m_showAgravateLTB = false;
			}
		}
		// Defaults to true when the unit has no stored value for this variable.
		useShading = unit.getBoolVar("CONSIDER_SURR_SHADINGS", true);
		// updateOptions also applies maySimplifyShadings, so it must run after the process-type
		// block and before the headers are built.
		updateOptions();
		
		

		
		// These lists only grow; because setUp runs once per open() on a new window object, each
		// open starts from empty lists.
		for (SurroundingTypeEn st:SurroundingTypeEn.rehValues()) {
			surrTypeLst.add(st.toName());
		}
		for (ColorEn color :ColorEn.values()) {
			colorToneStrLst.add(color.toName());
		}
		for (FrameAirPermeabilityEn fap:FrameAirPermeabilityEn.values()) {
			permeabilityCombo.add(fap.toName());
		}
		
		
		
		// The item order is relied on by enableVentFacade, which selects index 1 for strong
		// ventilation and 0 otherwise, and by emissivity index 0 meaning LOW.
		ventilationDegreeCombo.add("Fracamente");
		ventilationDegreeCombo.add("Fortemente");
		emissivityCombo.add(EmissivityEn.LOW.toName());
		emissivityCombo.add(EmissivityEn.NORMAL.toName());
		
		// With the global LTB option shown, the per-element column appears only while the unit
		// does not aggravate all walls; without it the per-element column never appears.
		if (m_showAgravateLTB) {
			ui_aggravateULTBCheck.setVisible(true);
			if (unit.mAggravateAllWallsUForLTB) {
				ui_aggravateULTBCheck.setSelection(true);
				m_showIndividualAgravateLTB = false;
			} else {
				ui_aggravateULTBCheck.setSelection(false);
				m_showIndividualAgravateLTB = true;
			}
		} else {
			ui_aggravateULTBCheck.setVisible(false);
			m_showIndividualAgravateLTB = false;
		}
		
		// Columns and cell editors are built before the input is set; the refresh inside
		// updateHeaders runs while the viewer has no input yet.
		updateHeaders();
		
		// Set the table viewer's input.
		tableViewer.setInput(surrLst);
		// Pack the columns.
		surroundingsTable.setRedraw(false);
		// Packing adjusts each width to its header and contents; a failure on one column is
		// reported and the remaining columns are still packed.
		for (TableColumn tc : surroundingsTable.getColumns()) {
			try {
				tc.pack();
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		surroundingsTable.setRedraw(true);
		
		updateBlindBoxButtonVisibility();
	}
	
	
	
	/**
	 * Enables the "Criar caixas de estore" button only when at least one window of the current
	 * unit has a blind box permeability other than eNONE; the loop stops at the first such window.
	 */
	private void updateBlindBoxButtonVisibility() {
		Unit frac = Globals.coreWorker.getCurrentUnit();
		List<Window> windows = frac.getWindows();
		
		boolean hasBlidBox = false;
		
		for ( Window window : windows ) {
			if (window.getBlindBoxPerm()!=BlindBoxPermEn.eNONE) {
				hasBlidBox = true;
				break;
			}
		}
		
		blindBoxAuto.setEnabled(hasBlidBox);
	}
	
	/**
	 * Syncs the three option checkboxes with the flags. Without maySimplifyShadings the
	 * simplification box stays disabled and its flag is forced to false. With shading off, both
	 * dependent boxes are disabled, but their selection still shows the stored flags.
	 */
	private void updateOptions() {
		if (!maySimplifyShadings) {
			shadingSimpCheck.setEnabled(false);
			m_isSimplifiedShading = false;
		}
		
		shadingSimpCheck.setSelection(m_isSimplifiedShading);
		
		summerEqualWinterCheck.setSelection(m_summerEqualWinter);
		
		considerShadingsCheck.setSelection(useShading);
		
		//
		//	update simplified shading and summer equal winter status
		//
				
		if (!useShading) {
			shadingSimpCheck.setEnabled(false);
			summerEqualWinterCheck.setEnabled(false);
		} else {
			if ( maySimplifyShadings )
				shadingSimpCheck.setEnabled(true);
			summerEqualWinterCheck.setEnabled(true);
		}
	}
	
	/**
	 * Rebuilds every column from scratch on each option change. Redraw stays off while columns are
	 * disposed and recreated, and dataChanged at the end reloads all rows through the new label
	 * provider.
	 */
	private void updateHeaders() {
		
		surroundingsTable.setRedraw(false);
		// Always disposes index 0 until none remain, since the array shrinks after each dispose.
		while(surroundingsTable.getColumnCount() > 0)
			surroundingsTable.getColumns()[0].dispose();
		
		//
		//	Definir as cabeças do construtor da tabela
		//
		headerLst = new ArrayList<String>();

		// The order of headerLst is also the order in which attachCellEditors adds editors; both
		// must change together or editors end up on the wrong columns.
		headerLst.add("Nº");
		headerLst.add("Id.");
		headerLst.add("ENU");
		headerLst.add("Tipo");
		headerLst.add("Associado a");
		headerLst.add("Posição");
		headerLst.add("Orient");
		headerLst.add("Tonalidade");
		headerLst.add("Cor");
		
		//
		//	Agravamento de U
		//
		if ( showAgravate ) {
			headerLst.add("Agravar U(PTP)");
		}
		if ( m_showIndividualAgravateLTB ) {
			headerLst.add("Agravar U(PTL)");
		}
		
		headerLst.add("Solução");
		
		// Example: with shading on, simplification off and summer equal to winter, four winter
		// angle columns are added; if summer differs and the unit is not RECS, αo.V, βe.V and βd.V
		// follow, with no summer αh column.
		if (useShading) {
			if (m_isSimplifiedShading) {
				if (!isRecs) {
					headerLst.add(WIN_REH_SHADING_STR);
				} else {
					headerLst.add(WIN_RECS_SHADING_STR);
				}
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
		}
		
		headerLst.add("Quant.");
		headerLst.add("Comp.(m)");
		headerLst.add("Alt.(m)");
		headerLst.add("Área(m²)");
		headerLst.add("A.final (m²)");
		
		headerLst.add("U");
		
		// Ucalc appears when either kind of aggravation is shown, while UrefCalc below needs the
		// LTB option.
		if (showAgravate||m_showAgravateLTB) {
			headerLst.add("Ucalc");
		}
		
		headerLst.add("Umáx");
		headerLst.add("Uref");
		
		if (m_showAgravateLTB) {
			headerLst.add("UrefCalc");
		}
		
		
		// createColumns also reinstalls the label provider and calls attachCellEditors, so editors
		// always match the new header set.
		createColumns();
		
		// Pack the columns.
		for (TableColumn tc : tableViewer.getTable().getColumns()) {
			try {
				tc.pack();
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		
		surroundingsTable.setRedraw(true);
		
		dataChanged();
	}
	
	/**
	 * Creates one TableViewerColumn per header, installs the label provider and content provider,
	 * and then attaches the editors. Because updateHeaders calls it again after every option
	 * change, each call also creates a new focus manager and editor activation setup.
	 */
	private void createColumns() {
		
		String[] headerArr = headerLst.toArray(new String[0]);
		
		//
		//	Define an edition sistem for the Tab.
		//
		TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(tableViewer, new FocusCellOwnerDrawHighlighter(tableViewer));
		ColumnViewerEditorActivationStrategy activationSupport = new ColumnViewerEditorActivationStrategy(tableViewer) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				if ( event.eventType==ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION ) {
					EventObject source = event.sourceEvent;
					// A double click with mouse button 3 (right button) is refused, so right
					// double-clicks do not open an editor; every other event goes through the
					// default rule or the extra click-selection check.
					if (source instanceof MouseEvent && ((MouseEvent) source).button==3)
						return false;
				}
				return super.isEditorActivationEvent(event) || event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION && event.keyCode == SWT.CR;
			}
		};

		
		// Tab and arrow navigation move between cells horizontally and vertically and cycle within
		// a row, and the keyboard can activate the editors.
		TableViewerEditor.create(tableViewer, focusCellManager, activationSupport,
			ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_CYCLE_IN_ROW
					| ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

		surroundingsTable.setLinesVisible(true);
		surroundingsTable.setHeaderVisible(true);

		for (String str : headerArr) {
			TableViewerColumn tv = new TableViewerColumn(tableViewer, SWT.CENTER);
			// The number column starts narrower; updateHeaders packs every column right after this
			// anyway.
			if ( str.equals("Nº") )
				tv.getColumn().setWidth(40);
			else
				tv.getColumn().setWidth(80);
			tv.getColumn().setText(str);
		}

		// All text, colours and rules for displayed values come from update below; the listener
		// and property methods are empty because the viewer is refreshed as a whole through
		// dataChanged.
		tableViewer.setLabelProvider(new StyledCellLabelProvider() {
						
			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			// Runs for every cell on each refresh. It first works out every derived string for the
			// row, such as shading texts, orientation, aggravation flags, ENU, solution, U limits
			// and colours, and then the header switch picks what to show. Unknown headers are left
			// with text unset.
			@Override
			public void update(ViewerCell cell) {
				Surrounding surr = (Surrounding) cell.getElement();
				int index = cell.getColumnIndex();
				TableColumn col = tableViewer.getTable().getColumn(index);
				String colHeader = col.getText();
				String winSomb = "Sem";
				String sumSomb = "Sem";
				// In simplified mode a column shows "Sem" when the element counts shadings but has
				// no existing-building level, "Normal" or "Forte" for those levels, "âng." when
				// angles apply (not an existing building), and "-" when it does not count
				// shadings.
				if (m_isSimplifiedShading) {
					if (surr.isConsiderShadings()) {
						if (surr.isExistingBuilding()) {
							if (surr.getExBuildWinShading() == ExistingShadingEn.NORMAL_SHADING)
								winSomb = "Normal";
							else if (surr.getExBuildWinShading() == ExistingShadingEn.TIGHTLY_SHADING) 
								winSomb = "Forte";
							if (surr.getExBuildSumShading()== ExistingShadingEn.NORMAL_SHADING) 
								sumSomb = "Normal";
							else if (surr.getExBuildSumShading()==ExistingShadingEn.TIGHTLY_SHADING) 
								sumSomb = "Forte";
						} else {
							winSomb = "âng.";
							sumSomb = "âng.";
						}
					} else {
						winSomb = "-";
						sumSomb = "-";
					}
				}
				
				// Floors and roofs hide orientation, and so does a wall next to a non-heated
				// space; example: a VERTICAL element with a non-null NHPlace shows "-" instead of
				// its orientation.
				String orient = surr.getOrientation().toString();
				String pos = "Parede";
				if (surr.getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
					pos = "Pavimento";
					orient = "-";
				} else if ( surr.getPlaceType() == SurroundingPlaceTypeEn.UPPER_HORIZONTAL ) { 
					pos = "Cobertura";
					orient = "-";
				} else if ( surr.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL ) {
					if ( surr.getNotHeatedPlace()!=null ) 
						orient = "-";
				}
				
				
				String agravateATB = "Não";
				if ( surr.isAggravateUForATB() )
					agravateATB = "Sim";
				// "---" marks elements where PTP aggravation does not apply: non-vertical ones
				// when horizontal aggravation is not allowed, and every type other than NORMAL.
				// canModify uses the same condition.
				if ((!allowAggravateHorizontal&&surr.getPlaceType() != SurroundingPlaceTypeEn.VERTICAL) || surr.getType() != SurroundingTypeEn.NORMAL) {
					agravateATB = "---";
				}
				
				
				
				String agravateLTB = "Não";
				if ( surr.m_aggravateUForLTB )
					agravateLTB = "Sim";
				// PTL aggravation applies only to vertical NORMAL elements, whatever
				// allowAggravateHorizontal says.
				if (surr.getPlaceType() != SurroundingPlaceTypeEn.VERTICAL || surr.getType() != SurroundingTypeEn.NORMAL) {
					agravateLTB = "---";
				}
				
				
				// Elements in contact with the soil override the rules above: both aggravation
				// cells and the orientation become dashes.
				if (surr.isWithSoilElement()) {
					agravateATB = "---";
					agravateLTB = "---";
					orient = "-";
				}
				
				
				
				String enu = "---";
				if ( surr.getNotHeatedPlace()!=null ) {
					enu = surr.getNotHeatedPlace().getName();
				}
				
				String solTxt = "---";
				if ( surr.getSolution()!=null ) 
					solTxt = surr.getSolution().getId();
				
				Unit unit = Globals.coreWorker.getCurrentUnit();
				
				//
				// Umáx
				//
				double um = DMath.roundf(DL118Limits.getSurroundingMaxU(unit, surr), 2);
				String umax = "-";
				if (unit.getProject().getProcessType()==ProcessTypeEn.BIG_REMODELIG && !surr.isSurrChanged())
					um = -1;
				if (um!=-1.0)
					umax = Double.toString(um);
				
				//
				//Uref
				//
				double urf = 0;
				double urfcalc = 0;
				// EHSC units use both reference values; every other unit type uses the RECS value
				// and leaves urfcalc at 0, so "UrefCalc" would read "0.0".
				if (unit.getUnitType() == UnitTypeEn.EHSC) {
					urf = DL118RefereceValues.getElementRehBaseReferenceValue(surr);
					urfcalc = DL118RefereceValues.getElementRehCalcReferenceValue(surr);
				} else 
					urf = RecsReferenceValues.getElementReferenceValue(surr);
				String uref = Double.toString(DMath.roundf(urf, 2));
				String urefcalc = Double.toString(DMath.roundf(urfcalc, 2));
				
				//
				//	Colors
				//
				Color editableColor = display.getSystemColor(Config.editableColor);
				Color notEditableColor = display.getSystemColor(Config.nonEditableColor);
				Color warningColor = display.getSystemColor(SWT.COLOR_DARK_YELLOW);
				Color errorColor = display.getSystemColor(SWT.COLOR_RED);
				Color grayColor = display.getSystemColor(SWT.COLOR_GRAY);
				Color winterColor = Config.winterColor;
				Color summerColor = Config.summerColor;
				
				cell.setForeground(editableColor);
				
				//
				//	U colors
				//		
				Color color = editableColor;
				// U colour: normal when U ≤ Uref or when Umáx is -1, dark yellow when U ≤ Umáx,
				// red above it. Example: Uref 0.50, Umáx 0.70, U 0.60 → dark yellow; U 0.75 → red.
				double uvalue = surr.getBaseU(true);
				double ucalc = surr.getCalculationU(true);
				if (uvalue<=urf||um<0.0)
					color = editableColor;
				else if (uvalue<=um)
					color = warningColor;
				else color = errorColor;
				
				
				switch (colHeader) {
				case "Nº":
					// indexOf scans surrLst, so the number is the 1-based list position; it is
					// greyed because canModify refuses this column.
					cell.setText(Integer.toString(surrLst.indexOf(surr)+1));
					cell.setForeground(notEditableColor);
					break;
				case "Id.":
					cell.setText(surr.getName());
					break;
				case "ENU":
					cell.setText(enu);
					break;
				case "Tipo":
					cell.setText(surr.getType().toName());
					break;
				case "Associado a":
					String ass = "-";
					// Only BEAM, COLUMN and BLIND_BOX elements show an associated element; every
					// other type shows "-".
					if ( surr.getType()==SurroundingTypeEn.BEAM || surr.getType()==SurroundingTypeEn.COLUMN || surr.getType()==SurroundingTypeEn.BLIND_BOX ) {
						ass = surr.getThermalBridgeAssociatedSurr();
					}
					
					cell.setText(ass);
					break;
				case "Posição":
					cell.setText(pos);
					break;
				case "Orient":
					cell.setText(orient);
					break;
				case "Tonalidade":
					// Tone shows for walls that face neither a non-heated space nor the soil, for
					// roofs, and for elements next to a non-heated space that has emissivity when
					// not VERTICAL; floors always show "-".
					String str = "-";
					if (surr.getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
						str = "-";
					else {
						if ( surr.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL ) {
							if ( surr.getNotHeatedPlace()==null && !surr.isWithSoilElement() )
								str = surr.getColorType().toName();
						} else {
							if ( surr.getNotHeatedPlace()!=null ) {
								if ( surr.getNotHeatedPlace().isHasEmissivity() )
									str = surr.getColorType().toName();
							} else {
								if ( surr.getPlaceType() == SurroundingPlaceTypeEn.UPPER_HORIZONTAL )
									str = surr.getColorType().toName();
							}
						}
					}

					cell.setText(str);
					break;
				case "Cor":
					str = "-";
					if (surr.getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
						str = "-";
					else {
						if ( surr.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL ) {
							if ( surr.getNotHeatedPlace()==null && !surr.isWithSoilElement() )
								str = surr.getRealColor();
						} else {
							if ( surr.getNotHeatedPlace()!=null ) {
								if ( surr.getNotHeatedPlace().isHasEmissivity() )
									str = surr.getRealColor();
							} else {
								if ( surr.getPlaceType() == SurroundingPlaceTypeEn.UPPER_HORIZONTAL )
									str = surr.getRealColor();
							}
						}
					}

					cell.setText(str);
					break;
				case "Agravar U(PTP)":
					cell.setText(agravateATB);
					break;
				case "Agravar U(PTL)":
					cell.setText(agravateLTB);
					break;
				case "Solução":
					cell.setText(solTxt);
					break;
				case "Quant.":
					cell.setText(Integer.toString(surr.getEqualParts()));
					break;
				case "Comp.(m)":
					str = "-";
					// Zero or negative lengths and heights show "-".
					double value = surr.getWidth();
					if (value > 0)
						str = Double.toString(value);
					cell.setText(str);
					break;
				case "Alt.(m)":
					str = "-";
					value = surr.getHeight();
					if (value > 0)
						str = Double.toString(value);
					cell.setText(str);
					break;
				case "Área(m²)":
					cell.setText(Double.toString(surr.getArea()));
					break;
				case "A.final (m²)":
					// The final area comes from the unit by element name, rounded to two decimals,
					// and is painted red when negative.
					double val = unit.getSurroundingFinalArea(surr.getName());
					val = DMath.roundf(val, 2);
					cell.setForeground(notEditableColor);
					if (val<0)
						cell.setForeground(errorColor);
					cell.setText(Double.toString(val));
					break;
				case "U":
					cell.setText(Double.toString(uvalue));
					cell.setBackground(grayColor);
					cell.setForeground(color);
					break;
				case "Ucalc":
					cell.setText(Double.toString(ucalc));
					cell.setBackground(grayColor);
					break;
				case "Umáx":
					cell.setText(umax);
					cell.setBackground(grayColor);
					break;
				case "Uref":
					cell.setText(uref);
					cell.setBackground(grayColor);
					break;
				case "UrefCalc":
					cell.setText(urefcalc);
					cell.setBackground(grayColor);
					break;
				// Both simplified winter headers share one case, since only one of them exists for
				// a given unit type.
				case WIN_REH_SHADING_STR:
				case WIN_RECS_SHADING_STR:
					cell.setText(winSomb);
					cell.setForeground(winterColor);
					break;
				case "Somb(Ver)":
					cell.setText(sumSomb);
					cell.setForeground(summerColor);
					break;
				// Angle cells show the S/N/F letter from getStrFromSimpleShading for existing
				// buildings and the stored angle otherwise; when shadings are not counted they
				// show "-" in the non-editable colour.
				case "αh.I":
					String fieldStr = "-";
					cell.setForeground(winterColor);
					if (surr.isConsiderShadings()) {
						if (surr.isExistingBuilding()) {
							fieldStr = getStrFromSimpleShading(surr.getExBuildWinShading());
						} else {
							fieldStr = Double.toString(surr.getWinterAlphaH());
						}
					} else {
						cell.setForeground(notEditableColor);
					}
					cell.setText(fieldStr);
					break;
				case "αo.I":
					fieldStr = "-";
					cell.setForeground(winterColor);
					if (surr.isConsiderShadings()) {
						if (surr.isExistingBuilding()) {
							fieldStr = getStrFromSimpleShading(surr.getExBuildWinShading());
						} else {
							fieldStr = Double.toString(surr.getWinterAlpha0());
						}
					} else {
						cell.setForeground(notEditableColor);
					}
					cell.setText(fieldStr);
					break;
				case "βe.I":
					fieldStr = "-";
					cell.setForeground(winterColor);
					if (surr.isConsiderShadings()) {
						if (surr.isExistingBuilding()) {
							fieldStr = getStrFromSimpleShading(surr.getExBuildWinShading());
						} else {
							fieldStr = Double.toString(surr.getWinterBetaE());
						}
					} else {
						cell.setForeground(notEditableColor);
					}
					cell.setText(fieldStr);
					break;
				case "βd.I":
					fieldStr = "-";
					cell.setForeground(winterColor);
					if (surr.isConsiderShadings()) {
						if (surr.isExistingBuilding()) {
							fieldStr = getStrFromSimpleShading(surr.getExBuildWinShading());
						} else {
							fieldStr = Double.toString(surr.getWinterBetaD());
						}
					} else {
						cell.setForeground(notEditableColor);
					}
					cell.setText(fieldStr);
					break;
					
				case "αo.V":
					fieldStr = "-";
					cell.setForeground(summerColor);
					if (surr.isConsiderShadings()) {
						if (surr.isExistingBuilding()) {
							fieldStr = getStrFromSimpleShading(surr.getExBuildSumShading());
						} else {
							fieldStr = Double.toString(surr.getSummerAlpha0());
						}
					} else {
						cell.setForeground(notEditableColor);
					}
					cell.setText(fieldStr);
					break;
				case "βe.V":
					fieldStr = "-";
					cell.setForeground(summerColor);
					if (surr.isConsiderShadings()) {
						if (surr.isExistingBuilding()) {
							fieldStr = getStrFromSimpleShading(surr.getExBuildSumShading());
						} else {
							fieldStr = Double.toString(surr.getSummerBetaE());
						}
					} else {
						cell.setForeground(notEditableColor);
					}
					cell.setText(fieldStr);
					break;
				case "βd.V":
					fieldStr = "-";
					cell.setForeground(summerColor);
					if (surr.isConsiderShadings()) {
						if (surr.isExistingBuilding()) {
							fieldStr = getStrFromSimpleShading(surr.getExBuildSumShading());
						} else {
							fieldStr = Double.toString(surr.getSummerBetaD());
						}
					} else {
						cell.setForeground(notEditableColor);
					}
					cell.setText(fieldStr);
					break;
				}
			}
		});
		
		// The viewer input must be a List; getElements copies it to an array on each refresh, so
		// the rows follow surrLst's current order.
		tableViewer.setContentProvider(new IStructuredContentProvider() {
			@Override
			public void dispose() {
				// do nothing
			}
			
			@Override
			public Object[] getElements(Object input) {
				return ((List<?>) input).toArray();
			}
	
			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
				// do nothing
			}
		});
		
		attachCellEditors(tableViewer);
	}

	/**
	 * Builds one cell editor per column in the same order as headerLst and installs the
	 * ICellModifier that maps between element values and editor values. The table listeners inside
	 * the guard are added only on the first call, while the editors and modifier are replaced on
	 * every rebuild.
	 */
	private void attachCellEditors(TableViewer windowTable) {
		Table tab = windowTable.getTable();
		if (!tableListenersAdded) {
		tableListenersAdded = true;
		
		tab.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clears the highlight on all rows, then colours the editable columns of the
				// selected row with the summer colour.
				for (TableItem item : tab.getItems()) {
					changeForeground(item, null);
				}	
				
				int sindex = tab.getSelectionIndex();
				// -1 means nothing is selected, for example after a deselection; the loop above
				// has already cleared the colours.
				if(sindex == -1) {
					return;
				}
				TableItem selection = tab.getItem(sindex);
				// Column 0 is "Nº", so the core receives the 1-based row number as text.
				core.setCurrentSurrounding(selection.getText(0));
				changeForeground(selection, Config.summerColor);
				
			}
		});
		
		tab.addKeyListener(new KeyAdapter(){
			@Override
			public void keyReleased(KeyEvent e) {
				// '+' adds only if a press of '+' was seen in this table; '-' removes the current
				// element on release.
				if(e.character == '+'){
					if(addOnRelease) {
						core.newSurroundingAction();
					}
					addOnRelease=false;
				} else if(e.character == '-'){
					core.removeSurroundingAction();
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.character == '+') {
					addOnRelease = true;
				}
			}
		});		
		
		}
		//
		//	Definição dos editores das células
		//	
		List<String> enuNames = new ArrayList<String>();
		// "---" at index 0 means no non-heated space, so each real space sits one index higher;
		// getValue returns 0 or its position plus 1.
		enuNames.add("---");
		Unit unit = Globals.coreWorker.getCurrentUnit();
		for (NHPlace nhplace : unit.getNotHeatedPlaceLst())
			enuNames.add(nhplace.getName());
		
		String[] enuArray = enuNames.toArray(new String[0]);
		
		
		String[] orientArray = orientLst.toArray(new String[0]);
		String[] surrType = surrTypeLst.toArray(new String[0]);
		String[] solsArray = wallSolStrLst.toArray(new String[0]);
		
		ComboBoxCellEditor enuCellEditor = new ComboBoxCellEditor(tab, enuArray, SWT.READ_ONLY);	
		ComboBoxCellEditor spaceTypeEditor = new ComboBoxCellEditor(tab,surrType, SWT.READ_ONLY);
		orientCellEditor = new ComboBoxCellEditor(tab,
				orientArray, SWT.READ_ONLY);
		
		// This combo is not read-only, so text can be typed into it; modify turns the typed text
		// into an index when no item is selected. The same editor instance serves both winter and
		// summer columns.
		ComboBoxCellEditor shadEditor = new ComboBoxCellEditor(tab,new String[] { "Por ângulos", "Sem", "Normal", "Forte" });
		solutionEditor = new ComboBoxCellEditor(tab,
				solsArray, SWT.READ_ONLY);
		allSolsEditor = new ComboBoxCellEditor(tab, allSolStrLst.toArray(new String[0]), SWT.READ_ONLY);
		
		ComboBoxCellEditor positionEditor = new ComboBoxCellEditor(tab,new String[] { "Parede", "Cobertura", "Pavimento" }, SWT.READ_ONLY);
		ComboBoxCellEditor ceditor = new ComboBoxCellEditor(tab,colorToneStrLst.toArray(new String[0]),
				SWT.READ_ONLY);
		ComboBoxCellEditor agravateUCellEd = new ComboBoxCellEditor(tab, new String[] { "Sim", "Não" }, SWT.READ_ONLY);
		ComboBoxCellEditor agravatePTLCellEd = new ComboBoxCellEditor(tab, new String[] { "Sim", "Não" }, SWT.READ_ONLY);
		
		// Editors are matched to columns by position, so each add must happen under the same
		// condition as the header added in updateHeaders. A null entry means no editor for that
		// column.
		List<CellEditor> ceditorLst = new ArrayList<CellEditor>();
				
		// Nº is followed by Id., ENU, Tipo, Associado a, Posição, Orient, Tonalidade and Cor, in
		// header order.
		ceditorLst.add(null);
		ceditorLst.add(new TextCellEditor(tab));
		ceditorLst.add(enuCellEditor);
		ceditorLst.add(spaceTypeEditor);
		ceditorLst.add(allSolsEditor);
		ceditorLst.add(positionEditor);
		ceditorLst.add(orientCellEditor);
		ceditorLst.add(ceditor);
		ceditorLst.add(new TextCellEditor(tab));
		
		// Agrav. U
		if (showAgravate) {
			ceditorLst.add(agravateUCellEd);
		}
		if (m_showIndividualAgravateLTB) {
			ceditorLst.add(agravatePTLCellEd);
		}
		
		ceditorLst.add(solutionEditor);
		
		if (useShading) {
			if (m_isSimplifiedShading) {
				ceditorLst.add(shadEditor);
				if (!m_summerEqualWinter && !isRecs)
					ceditorLst.add(shadEditor);
			} else {
				ceditorLst.add(new TextCellEditor(tab));
				ceditorLst.add(new TextCellEditor(tab));
				ceditorLst.add(new TextCellEditor(tab));
				ceditorLst.add(new TextCellEditor(tab));
				if (!m_summerEqualWinter && !isRecs) {
					ceditorLst.add(new TextCellEditor(tab));
					ceditorLst.add(new TextCellEditor(tab));
					ceditorLst.add(new TextCellEditor(tab));
				}
			}
		}
		
		// Quant., Comp.(m) and Alt.(m) take text; the area takes a formula through
		// FormulaDialogCellEditor.
		ceditorLst.add(new TextCellEditor(tab));
		ceditorLst.add(new TextCellEditor(tab));
		ceditorLst.add(new TextCellEditor(tab));
		ceditorLst.add(new FormulaDialogCellEditor(tab));
		
		// A.final, U and Ucalc get no editor; any column after the end of this array, such as
		// Umáx, Uref or UrefCalc, gets no editor either.
		ceditorLst.add(null);
		ceditorLst.add(null);
		ceditorLst.add(null);

		tableViewer.setCellEditors(ceditorLst.toArray(new CellEditor[0]));

		String[] headerArr = headerLst.toArray(new String[0]);
		// Column properties are the header texts, so canModify, getValue and modify receive
		// exactly those strings as property.
		windowTable.setColumnProperties(headerArr);

		windowTable.setCellModifier(new ICellModifier() {
			// Editing permission per column; any property not listed, including the text columns,
			// returns true and is then limited only by whether a cell editor exists.
			@Override
			public boolean canModify(Object element, String property) {
				Surrounding surr = (Surrounding) element;
				
				if (property.equals("Nº")) {
					return false;
				} else if (property.equals("A.final (m²)")) {
					return false;
				} else if (property.equals("Associado a")) {
					// Association applies to every type except DOOR and NORMAL.
					return (surr.getType()==SurroundingTypeEn.DOOR||surr.getType()==SurroundingTypeEn.NORMAL)?false:true;
				} else if (property.equals("Orient")) {
					if (surr.isWithSoilElement() )
						return false;
					// Orientation is editable only for a vertical element with no non-heated space
					// and no soil contact, matching when the label shows it.
					return ( surr.getPlaceType()==SurroundingPlaceTypeEn.VERTICAL && surr.getNotHeatedPlace()==null );
				} else if (property.equals("Tonalidade")) {
					if (surr.getPlaceType()==SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
						return false;
					}
					
					if (surr.getNotHeatedPlace()!=null) {
						return ( surr.getPlaceType()==SurroundingPlaceTypeEn.UPPER_HORIZONTAL && surr.getNotHeatedPlace().isHasEmissivity() );
					} else {
						return ( !surr.isWithSoilElement() );
					}
				} else if (property.equals("Cor")) {
					if (surr.isWithSoilElement() )
						return false;
					
					if (surr.getPlaceType()==SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
						return false;
					}
					
					if (surr.getNotHeatedPlace()!=null) {
						return ( surr.getPlaceType()==SurroundingPlaceTypeEn.UPPER_HORIZONTAL && surr.getNotHeatedPlace().isHasEmissivity() );
					} else {
						return true;
					}
				} else if (  property.equals(WIN_REH_SHADING_STR) || property.equals(WIN_RECS_SHADING_STR) || property.equals("Somb(Ver)") || property.equals("αh.I") || property.equals("αo.I") || property.equals("βe.I") || property.equals("βd.I") || property.equals("αo.V") || property.equals("βe.V") || property.equals("βd.V") ) {
					
					// Every shading column, simplified or angle, is editable only while the
					// element counts shadings.
					return surr.isConsiderShadings();
					
				} else if (  property.equals("Agravar U(PTP)") ) {
					if ((!allowAggravateHorizontal&&surr.getPlaceType() != SurroundingPlaceTypeEn.VERTICAL) || surr.getType() != SurroundingTypeEn.NORMAL) 
						return false;
					return ( !surr.isWithSoilElement() );
				} else if (  property.equals("Agravar U(PTL)") ) {
					if (surr.getPlaceType() != SurroundingPlaceTypeEn.VERTICAL || surr.getType() != SurroundingTypeEn.NORMAL) 
						return false;
					return ( !surr.isWithSoilElement() );
				} else if (  property.equals("Possui PTL") ) {
					if (surr.getPlaceType() != SurroundingPlaceTypeEn.VERTICAL || surr.getType() != SurroundingTypeEn.NORMAL) 
						return false;
					return ( !surr.isWithSoilElement() );
				}
				
				return true;
			}

			@Override
			public Object getValue(Object element, String property) {
				Surrounding surr = (Surrounding) element;
				// getValue also makes this element the core's current one, so the following modify
				// call acts on the element being edited.
				core.setCurrentSurrounding(surr);
				
				if (property.equals("Id.")) {
					return surr.getName();
				} else if (property.equals("ENU")) {
					// Example: if the element's space is the second entry of nhSpaces, the combo
					// index is 2, because index 0 is "---".
					int enuIndex = 0;
					if ( surr.getNotHeatedPlace()!=null ) {
						for (NHPlace nhspace : nhSpaces) {
							if ( surr.getNotHeatedPlace().getName().equals(nhspace.getName()) ) {
								enuIndex = nhSpaces.indexOf(nhspace)+1;
								break;
							}
						}
					}
					return enuIndex;
				} else  if (property.equals("Orient")) {
					inEditingOrientation = true;
					
					
					int orIndex = orientLst.indexOf(surr.getOrientation().toString());
					if ( orIndex==-1 )
						orIndex = 0;
					return orIndex;
				} else if (property.equals("Tipo")) {
					// Maps the type value to a combo index: value 1 gives 0 and any other value v
					// gives v-2, e.g. 3 → 1.
					if (surr.getType().toValue()==1)
						return 0;
					return  surr.getType().toValue()-2;
				} else if (property.equals("Quant.")) {
					int pos = surr.getEqualParts();
					return Integer.toString(pos);
				} else if (property.equals("Posição")) {
					// Indices follow positionEditor's items: 0 "Parede", 1 "Cobertura", 2
					// "Pavimento".
					int pos = 0;
					if ( surr.getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL )
						pos = 2;
					else if ( surr.getPlaceType() == SurroundingPlaceTypeEn.UPPER_HORIZONTAL )
						pos = 1;
					
					
					
					return pos;
				} else if (property.equals("Associado a")) {
					// An association name missing from allSolStrLst gives -1 from indexOf and is
					// shown as index 0.
					int res = 0;
					if ( surr.getThermalBridgeAssociatedSurr() != null ) {
						res = allSolStrLst.indexOf(surr.getThermalBridgeAssociatedSurr());
					}
					if (res==-1) res = 0; 
					return res;
				} else if (property.equals("Comp.(m)")) {
					return Double.toString(surr.getWidth());
				} else if (property.equals("Alt.(m)")) {
					return Double.toString(surr.getHeight());
				} else if (property.equals("Área(m²)")) {
					String val = Double.toString(surr.getArea());
					// A non-empty stored formula is edited instead of the plain area number, so
					// reopening the cell shows the formula.
					if (surr.getAreaFormula()!=null&&!surr.getAreaFormula().isEmpty())
						val = surr.getAreaFormula();
					return val;
				} else if (property.equals("Tonalidade")) {
					
					// The colour value minus one indexes colorToneStrLst; e.g. value 1 → index 0.
					int res = surr.getColorType().toValue()-1;
					return res;
				} else if (property.equals("Cor")) {
					return surr.getRealColor();
				} else if ( property.equals("Agravar U(PTP)")) {
					// Index 0 is "Sim" and 1 is "Não", matching the editor items.
					if ( surr.isAggravateUForATB() )
						return 0;
					return 1;
				} else if ( property.equals("Agravar U(PTL)")) {
					if ( surr.m_aggravateUForLTB )
						return 0;
					return 1;
				} else if (property.equals(WIN_REH_SHADING_STR)||property.equals(WIN_RECS_SHADING_STR)) {
					// Indices follow shadEditor's items: not an existing building → 0 "Por
					// ângulos"; existing building with normal → 2, tight → 3, anything else → 1
					// "Sem".
					if (surr.isExistingBuilding()) {
						if (surr.getExBuildWinShading() == ExistingShadingEn.NORMAL_SHADING)
							return 2;
						else if (surr.getExBuildWinShading()==ExistingShadingEn.TIGHTLY_SHADING) 
							return 3;
						return 1;
					}
					else 
						return 0;
				} else if (property.equals("Somb(Ver)")) {
					if (surr.isExistingBuilding()) {
						if (surr.getExBuildSumShading()== ExistingShadingEn.NORMAL_SHADING) 
							return 2;
						else if (surr.getExBuildSumShading()==ExistingShadingEn.TIGHTLY_SHADING) 
							return 3;
						return 1;
					} else {
						return 0;
					}
				} else if (property.equals("Solução")) {
					// The solution id is looked up in currentSolStrLst; no solution or an unknown
					// id gives 0.
					int ind = 0;
					if ( surr.getSolution()!=null ) {
						ind = currentSolStrLst.indexOf(surr.getSolution().getId());
					}
					if (ind==-1) ind = 0; 					
					return ind;
				} else if (property.equals("αh.I")) {
					if (surr.isExistingBuilding()) {
						return getStrFromSimpleShading(surr.getExBuildWinShading());
					} else {
						return Double.toString(surr.getWinterAlphaH());
					}
				} else if (property.equals("αo.I")) {
					if (surr.isExistingBuilding()) {
						return getStrFromSimpleShading(surr.getExBuildWinShading());
					} else {
						return Double.toString(surr.getWinterAlpha0());
					}
				} else if (property.equals("βe.I")) {
					if (surr.isExistingBuilding()) {
						return getStrFromSimpleShading(surr.getExBuildWinShading());
					} else {
						return Double.toString(surr.getWinterBetaE());
					}
				} else if (property.equals("βd.I")) {
					if (surr.isExistingBuilding()) {
						return getStrFromSimpleShading(surr.getExBuildWinShading());
					} else {
						return Double.toString(surr.getWinterBetaD());
					}
					
				} else if (property.equals("αo.V")) {
					if (surr.isExistingBuilding()) {
						return getStrFromSimpleShading(surr.getExBuildSumShading());
					} else {
						return Double.toString(surr.getSummerAlpha0());
					}
				} else if (property.equals("βe.V")) {
					if (surr.isExistingBuilding()) {
						return getStrFromSimpleShading(surr.getExBuildSumShading());
					} else {
						return Double.toString(surr.getSummerBetaE());
					}
				} else if (property.equals("βd.V")) {
					if (surr.isExistingBuilding()) {
						return getStrFromSimpleShading(surr.getExBuildSumShading());
					} else {
						return Double.toString(surr.getSummerBetaD());
					}
				} 
				
				// Fallback for properties without a case above.
				return "-";
			}

			@Override
			public void modify(Object tableItem, String property, Object nText) {
				// Sends each edit to the matching core method; combo columns pass the selected
				// index as an int and text columns pass the String. dataChanged at the end
				// refreshes every row, since one edit can change derived cells such as areas or U
				// colours.
				if (property.equals("Id.")) {
					core.surroundingNameChanged((String) nText);
				} else if (property.equals("ENU")) {
					core.surroundingNhpaceSelected((int) nText);
				} else if (property.equals("Tipo")) {
					core.surroundingSetType((int) nText);
				} else if (property.equals("Associado a")) {
					core.surroundingSetTBAssociation((int)nText);
				} else if (property.equals("Posição")) {
					core.surroundingPosition((int) nText);
				} else if (property.equals("Orient")) {
					// Clears the flag set in getValue, marking the orientation combo as closed.
					inEditingOrientation = false;
					
					core.surroundingOrientation((int) nText);
					
				} else if (property.equals("Tonalidade")) {
					core.surroundingSetColorTone((int) nText);
				} else if (property.equals("Cor")) {
					core.surroundingSetRealColor((String) nText);
				} else if (property.equals("Agravar U(PTP)")) {
					core.surroundingSetAggravateU((int) nText);
				} else if (property.equals("Agravar U(PTL)")) {
					core.surroundingSetAggravateULTB((int) nText);
				} else if (property.equals("Quant.")) {
					core.surroundingSetNumberParts((String) nText);
				} else if (property.equals("Comp.(m)")) {
					core.surroundingSetLength((String) nText);
				} else if (property.equals("Alt.(m)")) {
					core.surroundingSetHeight((String) nText);
				} else if (property.equals("Área(m²)")) {
					core.surroundingSetAreaFormula((String) nText);
				} else if ( property.equals(WIN_REH_SHADING_STR)|| property.equals(WIN_RECS_SHADING_STR) ) {
					// -1 means the typed text matched no item. "-" maps to 0, "0"/"s" to 1,
					// "1"/"n" to 2 and "2"/"f" to 3, ignoring letter case; any other text keeps
					// -1.
					int sel = (int) nText;
					// no item selected: interpret the typed text
					if ( sel==-1 ) {
						CCombo comboBox = (CCombo)shadEditor.getControl();
						String text = comboBox.getText();
						if ( text.equals("-") )
							sel = 0;
						else if ( text.equals("0") || text.toLowerCase().equals("s") )
							sel = 1;
						else if ( text.equals("1") || text.toLowerCase().equals("n") )
							sel = 2;
						else if ( text.equals("2") || text.toLowerCase().equals("f") )
							sel = 3;
					}
					// The flag tells the core whether the winter value must also be copied to
					// summer.
					core.windowWinterShading(sel, m_summerEqualWinter);
				} else if (property.equals("Somb(Ver)")) {
					int sel = (int) nText;
					if ( sel==-1 ) {
						CCombo comboBox = (CCombo)shadEditor.getControl();
						String text = comboBox.getText();
						if ( text.equals("-") )
							sel = 0;
						else if ( text.equals("0") || text.toLowerCase().equals("s") )
							sel = 1;
						else if ( text.equals("1") || text.toLowerCase().equals("n") )
							sel = 2;
						else if ( text.equals("2") || text.toLowerCase().equals("f") )
							sel = 3;
					}
					core.windowSummerShading(sel);
				} else if (property.equals("Solução")) {
					core.surroundingSolutionChanged((int) nText);
				} else if (property.equals("αh.I")) {
					core.windowWAlphaH((String) nText, m_summerEqualWinter);
				} else if (property.equals("αo.I")) {
					core.windowWAlphaO((String) nText, m_summerEqualWinter);
				} else if (property.equals("βe.I")) {
					core.windowWBetaE((String) nText, m_summerEqualWinter);
				}  else if (property.equals("βd.I")) {
					core.windowWBetaD((String) nText, m_summerEqualWinter);
				} else if (property.equals("αo.V")) {
					core.windowSAlphaO((String) nText);
				} else if (property.equals("βe.V")) {
					core.windowSBetaE((String) nText);
				} else if (property.equals("βd.V")) {
					core.windowSBetaD((String) nText);
				}
				dataChanged();
			}
		});
	}
	
	/**
	 * Skips the refresh once the shell is disposed, so the core can call this after the dialog has
	 * closed.
	 */
	void dataChanged() {
		if(!shell.isDisposed())
			tableViewer.refresh();
	}
	
	/**
	 * First sets all ventilation controls to enable. When enabled with an element, the combos are
	 * refined: a ventilated element gets them enabled with its ventilation degree (1 strong, 0
	 * weak) and emissivity (0 LOW, 1 otherwise); a non-ventilated one gets them disabled and the
	 * box unticked.
	 */
	private void enableVentFacade(boolean enable, Surrounding surr) {
		lblGrauDeVentilao.setEnabled(enable);
		ventilationDegreeCombo.setEnabled(enable);
		lblEmissividade.setEnabled(enable);
		emissivityCombo.setEnabled(enable);
		isVentilatedCheck.setEnabled(enable);
		
		if ( enable && surr!=null ) {
			if ( surr.isVentilatedElement() ) {
				lblGrauDeVentilao.setEnabled(true);
				ventilationDegreeCombo.setEnabled(true);
				lblEmissividade.setEnabled(true);
				emissivityCombo.setEnabled(true);
				
				isVentilatedCheck.setSelection(true);
				
				if ( surr.isStrongVentilated() )
					ventilationDegreeCombo.select(1);
				else
					ventilationDegreeCombo.select(0);
				
				if ( surr.getEmissivity()==EmissivityEn.LOW ) {
					emissivityCombo.select(0);
				}else { 
					emissivityCombo.select(1);
				}
				
			} else {
				isVentilatedCheck.setSelection(false);
				lblGrauDeVentilao.setEnabled(false);
				ventilationDegreeCombo.setEnabled(false);
				lblEmissividade.setEnabled(false);
				emissivityCombo.setEnabled(false);
			}
		}
	}
	
	/**
	 * When enable is true the element must be non-null; the data button is enabled only for
	 * soil-contact elements, and a disabled checkbox is always unticked.
	 */
	private void enableWithSoil(boolean enable, Surrounding surrounding) {
		withSoilCheck.setEnabled(enable);
		if ( enable ) {
			if ( surrounding.isWithSoilElement() ) {
				withSoilCheck.setSelection(true);
				soilDataBtn.setEnabled(true);
			} else {
				withSoilCheck.setSelection(false);
				soilDataBtn.setEnabled(false);
			}
		} else {
			withSoilCheck.setSelection(false);	
			soilDataBtn.setEnabled(false);
		}
	}

	/**
	 * Fills the group labels for an element that counts shadings: S/N/F letters for existing
	 * buildings, stored angles otherwise. When disabled or not counting shadings, every child is
	 * disabled and all labels show "-". A non-null element is needed whenever enable is true.
	 */
	private void enableShadings(boolean enable, Surrounding surr) {
		grpShadings.setEnabled(enable);
		if (enable && surr.isConsiderShadings()) {
			for (Control comp: grpShadings.getChildren()) {
				comp.setEnabled(true);
			}
			if (surr.isExistingBuilding()) {
				String ws = "S";
				if (surr.getExBuildWinShading()==ExistingShadingEn.NORMAL_SHADING)
					ws = "N";
				else if (surr.getExBuildWinShading()==ExistingShadingEn.TIGHTLY_SHADING) 
					ws = "F";
				
				String ss = "S";
				if (surr.getExBuildSumShading()== ExistingShadingEn.NORMAL_SHADING) 
					ss = "N";
				else if (surr.getExBuildSumShading()==ExistingShadingEn.TIGHTLY_SHADING) 
					ss = "F";
				
				alpha0SumLbl.setText(ss);
				alphaHSumLbl.setText(ss);
				alpha0WinLbl.setText(ws);
				alphaHWinLbl.setText(ws);
				betaDSumLbl.setText(ss);
				betaDWinLbl.setText(ws);
				betaESumLbl.setText(ss);
				betaEWinLbl.setText(ws);
				
			} else {
				alpha0SumLbl.setText(Double.toString(surr.getSummerAlpha0()));
				alphaHSumLbl.setText(Double.toString(surr.getSummerAlphaH()));
				alpha0WinLbl.setText(Double.toString(surr.getWinterAlpha0()));
				alphaHWinLbl.setText(Double.toString(surr.getWinterAlphaH()));
				betaDSumLbl.setText(Double.toString(surr.getSummerBetaD()));
				betaDWinLbl.setText(Double.toString(surr.getWinterBetaD()));
				betaESumLbl.setText(Double.toString(surr.getSummerBetaE()));
				betaEWinLbl.setText(Double.toString(surr.getWinterBetaE()));
			}
		}
			
		if (!enable || !surr.isConsiderShadings()) {
			for (Control comp: grpShadings.getChildren()) {
				comp.setEnabled(false);
			}
			alpha0SumLbl.setText("-");
			alphaHSumLbl.setText("-");
			alpha0WinLbl.setText("-");
			alphaHWinLbl.setText("-");
			betaDSumLbl.setText("-");
			betaDWinLbl.setText("-");
			betaESumLbl.setText("-");
			betaEWinLbl.setText("-");
		}
	}
	
	/**
	 * Loads the selected element into the panels under the table; with null only the description
	 * is cleared and the other controls keep their previous state.
	 */
	public void setSurroundingData(Surrounding surr) {
		if (surr!=null) {
			if (surr.getType()==SurroundingTypeEn.DOOR) {
				permeabilityCombo.setEnabled(true);
				permeabilityLbl.setEnabled(true);
				// The combo is selected by matching the element's permeability name against the
				// item texts; if none matches, the previous selection stays.
				int cnt = 0;
				for (String str :permeabilityCombo.getItems()) {
					if (str.equals(surr.getFrameAirPermeability().toName())) {
						permeabilityCombo.select(cnt);
						break;
					}
					cnt++;
				}
			} else {
				permeabilityCombo.setEnabled(false);
				permeabilityLbl.setEnabled(false);
			}
			
			// Ventilation options apply to elements that are neither INTERNAL nor BURIED.
			if (surr.getPosition()!=SurroundingPlacePosEn.INTERNAL&&surr.getPosition()!=SurroundingPlacePosEn.BURIED)
				enableVentFacade(true, surr);
			else
				enableVentFacade(false, surr);
			
			
			if ( surr.isSurrChanged() )
				intervSurrCheck.setSelection(true);
			else
				intervSurrCheck.setSelection(false);
			
			// Soil contact can be set on any element except roofs and INTERNAL ones.
			if (surr.getPlaceType()!=SurroundingPlaceTypeEn.UPPER_HORIZONTAL
					&& surr.getPosition()!=SurroundingPlacePosEn.INTERNAL)
				enableWithSoil(true, surr);
			else
				enableWithSoil(false, surr);
			
		 	if (surr.isToDiscountWindows()) {
				discWindowRadio.setSelection(true);
				List<String> winLst = surr.getDiscountWindowLst();
				
				// The list is joined with ";", e.g. ["V1","V2"] → "V1;V2"; an empty list gives an
				// empty field.
				String str_win = "";
				
				//
				//  Criar a string dos vãos a descontar ligados a esta parede.
				//
				for (String item : winLst) {
					if ( str_win.isEmpty() ) 
						str_win = item;
					else
						str_win = str_win + ";" + item;
				}
				
				windowsListEdit.setText(str_win);
				windowsListEdit.setEnabled(true);
				windowsListBtn.setEnabled(true);
			} else {
				discWindowRadio.setSelection(false);
				windowsListEdit.setText("");
				windowsListEdit.setEnabled(false);
				windowsListBtn.setEnabled(false);
			}

			if (surr.isToDiscountThermalBridges()) {
				discThermalBridRadio.setSelection(true);
				List<String> surrLst = surr.getDiscountThermalBridgesLst();
				
				String str_surr = "";
				
				//
				//  Criar a string das pontes térmicas a descontar ligadas a esta parede.
				//
				for (String item: surrLst) {
					if ( str_surr.isEmpty() ) 
						str_surr = item;
					else
					str_surr = str_surr + ";" + item;
				}
				
				thermalBridListEdit.setText(str_surr);
				thermalBridListEdit.setEnabled(true);
				thermalBridBtn.setEnabled(true);
			} else {
				discThermalBridRadio.setSelection(false);
				thermalBridListEdit.setText("");
				thermalBridListEdit.setEnabled(false);
				thermalBridBtn.setEnabled(false);
			}

			if (surr.isToDiscountExternalSurroundings()) {
				discExternalSurrRadio.setSelection(true);
				List<String> surrLst = surr.getDiscountExternalSurrLst();
				
				String str_surr = "";
				
				//
				//  Criar a string das envolventes exteriores a descontar ligadas a esta parede.
				//
				for (String item:surrLst) {
					if ( str_surr.isEmpty() ) 
						str_surr = item;
					else
					str_surr = str_surr + ";" + item;
				}
				
				externalSurrListEdit.setText(str_surr);
				externalSurrListEdit.setEnabled(true);
				externalSurrBtn.setEnabled(true);
			} else {
				discExternalSurrRadio.setSelection(false);
				externalSurrListEdit.setText("");
				externalSurrListEdit.setEnabled(false);
				externalSurrBtn.setEnabled(false);
			}

			if (surr.isToDiscountInternalSurroundings()) {
				discInternalSurrRadio.setSelection(true);
				List<String> surrLst = surr.getDiscountInternalSurrLst();
				
				String str_surr = "";
				
				//
				//  Criar a string das envolventes interiores a descontar ligadas a esta parede.
				//
				for (String item:surrLst)
					if ( str_surr.isEmpty() ) 
						str_surr = item;
					else
					str_surr = str_surr + ";" + item;
				
				internalSurrListEdit.setText(str_surr);
				internalSurrListEdit.setEnabled(true);
				internalSurrBtn.setEnabled(true);
			} else {
				discInternalSurrRadio.setSelection(false);
				internalSurrListEdit.setText("");
				internalSurrListEdit.setEnabled(false);
				internalSurrBtn.setEnabled(false);
			}
			
			// Always called with enable true; enableShadings then decides from the element's own
			// flag.
			enableShadings(true, surr);
			
			String sdes = Globals.coreWorker.getDescription(surr, false);
			designationTextEdit.setText(sdes);
		} else {
			designationTextEdit.setText("");
		}
	}
	
	/**
	 * Replaces both the solution editor's items and currentSolStrLst, so getValue indexes the list
	 * the editor shows; solutionEditor exists only after attachCellEditors has run.
	 */
	void updateSolutionsCombo(List<String> lst) {
		currentSolStrLst = lst;
		String[] solsArray = lst.toArray(new String[0]);
		solutionEditor.setItems(solsArray);
	}
	
	/**
	 * Re-reads allSolStrLst into the "Associado a" editor; it does nothing before the editors
	 * exist or after the shell is disposed.
	 */
	void updateAllSolutionsCombo() {
		if (allSolsEditor!=null && !shell.isDisposed()) {
			String[] solsArray = allSolStrLst.toArray(new String[0]);
			allSolsEditor.setItems(solsArray);
		}
	}
	
	void enableWithSoilDataBtn(boolean enable) {
		soilDataBtn.setEnabled(enable);
	}
	
	/**
	 * Normal maps to "N", tight to "F", and any other value, including null, to "S".
	 */
	private String getStrFromSimpleShading(ExistingShadingEn shading) {
		String str = "S";
		if (shading == ExistingShadingEn.NORMAL_SHADING) 
			str = "N";
		else if ( shading==ExistingShadingEn.TIGHTLY_SHADING ) 
			str = "F";
		
		return str;
	}
	
	/**
	 * Only indexes below the item count are used; sending SWT.Selection by hand runs the table's
	 * selection listener, which sets the core's current element and the row highlight.
	 */
	void selectSurrounding(int number) {
		if (number < surroundingsTable.getItemCount()) {
			TableItem ti = surroundingsTable.getItem(number);
			surroundingsTable.setSelection(ti);			
			surroundingsTable.notifyListeners(SWT.Selection, null);
		}
	}
	
	/**
	 * The blind-box window receives the table's own list, so rows it adds appear after the refresh
	 * that follows.
	 */
	protected void blindBoxAutoClicked() {
		CreateAutoBlindBoxesWindow win = new CreateAutoBlindBoxesWindow(shell);
		win.open(surrLst);
		dataChanged();
	}
	
	/**
	 * Stores the choice on the unit and hides or shows the per-element PTL column, which needs a
	 * full header rebuild.
	 */
	protected void ui_aggravateULTBChecked() {
		Unit m_unit = Globals.coreWorker.getCurrentUnit();
		m_unit.mAggravateAllWallsUForLTB = ui_aggravateULTBCheck.getSelection();
		m_showIndividualAgravateLTB = !m_unit.mAggravateAllWallsUForLTB;
		updateHeaders();
		dataChanged();
	}
	
	/**
	 * Headers are rebuilt first; then, when switching to summer equals winter while some summer
	 * values still differ, the user can choose to copy every winter shading to summer.
	 */
	protected void summerEqualWinterChecked() {
		
		m_summerEqualWinter = summerEqualWinterCheck.getSelection();
		
		
		updateHeaders();
		if (!core.allSummerShadingsEqualToWinter() && m_summerEqualWinter ) {
			String mesg = "Quer que todos os sombreamentos de verão já introduzidos passem\nigualmente a ser iguais aos de inverno?";
			int resp = GUIAux.showQuestionMessage(shell, "Sombreamentos de Verão iguais aos de inverno", mesg, SWT.YES|SWT.NO);
			if (resp == SWT.YES)
				core.setAllSummerShadingsEqualToWinter();
			
		}
	}
	
	/**
	 * The choice is saved on the unit before updateOptions and updateHeaders so both see it; when
	 * shadings are turned off and some exist, the user may clear them all through the core.
	 */
	protected void considerShadingsChecked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		useShading = considerShadingsCheck.getSelection();
		if ( unit!=null )
			unit.setVar("CONSIDER_SURR_SHADINGS", useShading);
		updateOptions();
		updateHeaders();
		if (!considerShadingsCheck.getSelection() && core.existsSurroundingShadings()) {
			String mesg = "Quer que todos os sombreamentos das envolventes opacas sejam eliminados?";
			int resp = GUIAux.showQuestionMessage(shell, "Sombreamentos dos vãos", mesg, SWT.YES|SWT.NO);
			if (resp == SWT.YES)
				core.clearSurroundingShadings();
			
		}
	}
	
	/**
	 * Sets the colour only on columns that isChangeColor accepts; a null colour restores the
	 * default foreground.
	 */
	private void changeForeground(TableItem ti, Color color) {
		Table tab = ti.getParent();
		TableColumn[] columns = tab.getColumns();
		for (int i=0; i < Arrays.stream(columns).count(); i++) {
			if (isChangeColor(columns[i].getText())){
				ti.setForeground(i, color); 
			}
		}
	}
	
	/**
	 * Shading columns and any header not listed, including "Agravar U(PTL)" and the U columns, are
	 * never highlighted.
	 */
	private boolean isChangeColor(String header) {
		switch (header) {
			case "Nº":
			case "Id.":
			case "ENU":
			case "Orient":
			case "Tipo":
			case "Quant.":
			case "Posição":
			case "Associado a":
			case "Comp.(m)":
			case "Alt.(m)":
			case "Área(m²)":
			case "Tonalidade":
			case "Cor":
			case "Solução":
			case "Agravar U(PTP)":
				return true;
			case "Somb(Inv)":
			case "Sombreamento":
			case "Somb(Ver)":
			case "αh.I":
			case "αo.I":
			case "βe.I":
			case "βd.I":
			case "αo.V":
			case "βe.V":
			case "βd.V":
			default:
				return false;
		}
	}
}
