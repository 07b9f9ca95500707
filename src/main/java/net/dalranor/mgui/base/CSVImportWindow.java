/*
 * A modal SWT dialog for importing data from a CSV file into the active project. open builds the
 * widgets, shows the shell, binds each widget's enabled and selection state to a shared
 * CSVImportModel, then runs the event loop until the shell is disposed. Choosing a file reads its
 * lines into the CSVImporter and fills the model's two solution lists. Those lists are shown in
 * tables whose last column is edited with a combo of the project's solution ids. Accept checks
 * that every CSV solution name has a project solution where that data is imported, then passes the
 * model to the importer. Calls must follow this order: setUp must create ctx before bindTables
 * uses it, and bindTables must create the column editors before the update*Lst methods fill them.
 */
package net.dalranor.mgui.base;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.models.CSVImportModel;
import net.dalranor.mgui.base.models.CSVImportModel.EnvelopeSolutionModel;
import net.dalranor.mgui.base.models.DefaultRealm;
import net.dalranor.mgui.base.surr.EnvelopeSolutionWindowCore;
import net.dalranor.mgui.base.win.WinSolutionWindow;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.project.Project;
import net.dalranor.utils.importer.CSVImporter;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.IBeanValueProperty;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.WritableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableValueEditingSupport;
import org.eclipse.jface.databinding.viewers.ViewerSupport;
import org.eclipse.jface.databinding.viewers.typed.ViewerProperties;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.SWTResourceManager;

@SuppressWarnings({"unused", "rawtypes"})
class CSVImportWindow extends Dialog {

	/**
	 * INNER CLASSES
	 */
	private static class InlineEditingSupport extends ObservableValueEditingSupport {

		/**
		 * Combo-box editor handed to the viewer for every cell of the column. setItems replaces
		 * it, so edits started later show the new choices.
		 */
		private CellEditor m_cellEditor;
		/**
		 * Starts empty, so the combo has no choices until setItems is called with the project's
		 * solution ids.
		 */
		private String[] m_itemArray = {};
		private ColumnViewer m_viewer;

		/**
		 * Binds edits through the given context. The editor is built on the viewer's control,
		 * which must be a Composite such as the table.
		 */
		public InlineEditingSupport(ColumnViewer viewer, DataBindingContext dbc) {
			super(viewer, dbc);

			m_viewer = viewer;
			m_cellEditor = new ComboBoxCellEditor((Composite)m_viewer.getControl(),
			    m_itemArray, SWT.READ_ONLY);
		}

		/**
		 * Builds a new read-only ComboBoxCellEditor instead of changing the old one's items.
		 * getCellEditor returns the field, so the next edit uses the new list. Example: ids
		 * ["A","B"] give a combo offering A and B.
		 */
		public void setItems(List<String> itemLst) {
			m_itemArray = itemLst.toArray(new String[0]);
			m_cellEditor = new ComboBoxCellEditor((Composite)m_viewer.getControl(),
			    m_itemArray, SWT.READ_ONLY);
		}

		/**
		 * Ignores the element, so every row shares one editor and one set of choices.
		 */
		@Override
		protected CellEditor getCellEditor(Object element) {
			return m_cellEditor;
		}

		/**
		 * Observes the selection of the combo's control. The base class binds this to the element
		 * observable below, so picking an item writes into the row.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected IObservableValue doCreateCellEditorObservable(CellEditor cellEditor) {
			return WidgetProperties.widgetSelection().observe(cellEditor.getControl());
		}

		/**
		 * Each edited row is bound through its attrSolutionName String bean property. This is the
		 * same property that the "Solução" column displays and that accept checks for emptiness.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected IObservableValue<String> doCreateElementObservable(
		    Object element, ViewerCell cell) {

			IBeanValueProperty<Object, String> property = BeanProperties
			    .value("attrSolutionName", String.class);
			return property.observe(element);
		}

	}

	/**
	 * MODELS AND VARIABLES
	 */

	/* Auxiliary variables and models */
	private CSVImporter m_csvImporter = null;

	// Shared state for the whole dialog. bindData ties widget flags to its properties, the
	// importer fills its solution lists, and accept reads both the flags and the lists before
	// handing it to importData.
	private CSVImportModel m_csvImporterModel = new CSVImportModel();
	// Observable wrappers around the model's window and surrounding lists. bindTables recreates
	// them each time a file is chosen.
	private WritableList m_windowSolutionInput;
	private WritableList m_surroundingSolutionInput;

	// Created only in bindTables. updateWindowSolutionsLst and updateSurroundingSolutionsLst write
	// their combo items into these.
	private InlineEditingSupport windowSolutionColumnEditor;
	private InlineEditingSupport surroundingSolutionColumnEditor;

	/* JFace */
	private DataBindingContext ctx;

	/* Local variables */
	private Object result;
	// Created in createContents. The event loop in open runs until this is disposed by cancel,
	// accept or the window frame.
	private Shell shell;

	private TableViewer tableSurroundings;
	private TableViewer tableWindows;

	// Quick-configuration radios in one Group, so at most one is selected. Each is bound to its
	// own model flag.
	private Button btn_newProcess;
	private Button btn_updateProcess;
	private Button btn_otherProcess;

	// Checkbox for general process data. Unlike the other five categories, it has no delete/update
	// radio pair.
	private Button chk_importGeneral;

	// Each category has a checkbox plus two radios in their own composite: _d deletes existing
	// items before import and _u updates or adds. Sharing a parent makes the pair mutually
	// exclusive.
	private Button chk_importRooms;
	private Button chk_importRooms_d;
	private Button chk_importRooms_u;

	private Button chk_importNHS;
	private Button chk_importNHS_d;
	private Button chk_importNHS_u;

	private Button btn_importWindows;
	private Button btn_importWindows_d;
	private Button btn_importWindows_u;

	private Button btn_importSurr;
	private Button btn_importSurr_d;
	private Button btn_importSurr_u;

	private Button btn_importLTB;
	private Button btn_importLTB_d;
	private Button btn_importLTB_u;

	private TableColumn colSurrOriginalCode;
	private TableViewerColumn tableViewerColumn;
	private TableColumn colSurrType;
	private TableViewerColumn tableViewerColumn_1;
	private TableColumn colSurrSolution;
	private TableViewerColumn tableViewerColumn_2;

	private TableColumn colWindowOriginalCode;
	private TableViewerColumn tableViewerColumn_3;
	private TableColumn colWindowSolution;
	private TableViewerColumn tableViewerColumn_4;

	private Composite composite_6;
	private Label lblNewLabel;
	private Label lblNewLabel_1;

	private Group grpConfiguraoRpida;
	private Button btn_selectCSVFile;
	private Button btn_accept;

	/**
	 * METHODS
	 */

	/**
	 * Constructor
	 */
	CSVImportWindow(Shell parent) {
		super(parent);
	}

	/**
	 * Initiates and opens the window
	 */
	public Object open(CSVImporter imp) {

		// Stores the importer before anything else runs, because the file and accept handlers call
		// it.
		m_csvImporter = imp;
		createContents();

		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		// Bindings are made after the shell is open. Their initial sync copies model values into
		// the widgets, so enabled states appear from the model's starting values.
		setUp();

		// Standard SWT loop. It sleeps when there are no events and ends once the shell is
		// disposed.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			catch (NullPointerException e) {
				// A NullPointerException raised while dispatching an event is sent to the crash
				// reporter. The loop then keeps running, so the dialog stays open.
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		// Returns the result field as it stands when the shell closes.
		return result;
	}

	/**
	 * Creates window structure and elements
	 */
	private void createContents() {

		// APPLICATION_MODAL blocks input to other windows of the application while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText("Importar medições de CSV");

		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;

		shell.setFont(font);
		shell.setSize(811, 716);
		// Two columns. Full-width rows span both, while the two tables and their buttons sit side
		// by side below.
		shell.setLayout(new GridLayout(2, false));

		// Header row: a bold title, the file chooser button and a help icon, in a three-column
		// grid.
		composite_6 = new Composite(shell, SWT.NONE);
		GridLayout gl_composite_6 = new GridLayout(3, false);
		composite_6.setLayout(gl_composite_6);
		composite_6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		lblNewLabel = new Label(composite_6, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Importação de dados e medições em CSV para a fracção seleccionada");
		lblNewLabel.setFont(fontBold);

		btn_selectCSVFile = new Button(composite_6, SWT.NONE);
		btn_selectCSVFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				btn_selectCSVFileClicked();
			}
		});
		btn_selectCSVFile.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btn_selectCSVFile.setText("Seleccionar ficheiro CSV");

		lblNewLabel_1 = new Label(composite_6, SWT.NONE);
		// Clicking the help icon opens the help page with the key "csv_import_window".
		lblNewLabel_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				Globals.coreWorker.helpWindowCalled("csv_import_window");
			}
		});
		lblNewLabel_1.setImage(SWTResourceManager.getImage(CSVImportWindow.class, "/help.png"));

		// Group holding the three quick-config radios. Their enabled state depends on
		// importFileDefined.
		grpConfiguraoRpida = new Group(shell, SWT.NONE);
		grpConfiguraoRpida.setLayout(new GridLayout(1, false));
		grpConfiguraoRpida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		grpConfiguraoRpida.setText("Configuração rápida");
		grpConfiguraoRpida.setFont(font);

		btn_newProcess = new Button(grpConfiguraoRpida, SWT.RADIO);
		btn_newProcess.setText("Os dados correspondem a um processo novo");
		btn_newProcess.setFont(font);

		btn_updateProcess = new Button(grpConfiguraoRpida, SWT.RADIO);
		btn_updateProcess.setText("Os dados correspondem a uma atualização de um processo (Nota: não atualiza o número de quartos)");
		btn_updateProcess.setFont(font);

		btn_otherProcess = new Button(grpConfiguraoRpida, SWT.RADIO);
		btn_otherProcess.setText("Outro (definir individualmente)");
		btn_otherProcess.setFont(font);

		// Category checkboxes span both columns. bindData enables them only while otherProcess is
		// true.
		chk_importGeneral = new Button(shell, SWT.CHECK);
		chk_importGeneral.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		chk_importGeneral.setText("Importar dados do processo e fracção");
		chk_importGeneral.setFont(font);

		chk_importRooms = new Button(shell, SWT.CHECK);
		chk_importRooms.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		chk_importRooms.setText("Importar dados das divisões");
		chk_importRooms.setFont(font);

		// Indented (marginLeft 10) holder for the room delete/update radios. The width hint keeps
		// the long option text on one line in the grid.
		Composite composite_2 = new Composite(shell, SWT.NONE);
		GridData gd_composite_2 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_composite_2.widthHint = 709;
		composite_2.setLayoutData(gd_composite_2);
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.marginLeft = 10;
		composite_2.setLayout(gl_composite_2);

		// Enabled only while importRoomsFieldsEnabled is true. Selection maps to importRoomDataNew
		// or importRoomDataUpdate.
		chk_importRooms_d = new Button(composite_2, SWT.RADIO);
		chk_importRooms_d.setText("Eliminar todas as divisões antes de importar os dados");
		chk_importRooms_d.setFont(font);

		chk_importRooms_u = new Button(composite_2, SWT.RADIO);
		chk_importRooms_u.setText("Não eliminar as divisões antes de importar os dados (atualiza divisões existentes e importa novas)");
		chk_importRooms_u.setFont(font);

		chk_importNHS = new Button(shell, SWT.CHECK);
		chk_importNHS.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		chk_importNHS.setText("Importar dados dos espaços não úteis");
		chk_importNHS.setFont(font);

		Composite composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.marginLeft = 10;
		composite_1.setLayout(gl_composite_1);

		chk_importNHS_d = new Button(composite_1, SWT.RADIO);
		chk_importNHS_d.setText("Eliminar todos os ENU's antes de importar os dados");
		chk_importNHS_d.setFont(font);

		chk_importNHS_u = new Button(composite_1, SWT.RADIO);
		chk_importNHS_u.setText("Não eliminar os espaços antes de importar os dados (atualiza ENU's existentes e importa novos - Não atualiza o número de quartos)");
		chk_importNHS_u.setFont(font);

		btn_importWindows = new Button(shell, SWT.CHECK);
		btn_importWindows.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btn_importWindows.setText("Importar dados dos vãos envidraçados");
		btn_importWindows.setFont(font);

		Composite composite_3 = new Composite(shell, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_composite_3 = new GridLayout(1, false);
		gl_composite_3.marginLeft = 10;
		composite_3.setLayout(gl_composite_3);

		btn_importWindows_d = new Button(composite_3, SWT.RADIO);
		btn_importWindows_d.setText("Eliminar todos os vãos envidraçados antes de importar os dados");
		btn_importWindows_d.setFont(font);

		btn_importWindows_u = new Button(composite_3, SWT.RADIO);
		btn_importWindows_u.setText("Não eliminar os vãos antes de importar os dados (atualiza vãos envidraçados existentes e importa novos)");
		btn_importWindows_u.setFont(font);

		btn_importSurr = new Button(shell, SWT.CHECK);
		btn_importSurr.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btn_importSurr.setText("Importar dados das envolventes");
		btn_importSurr.setFont(font);

		Composite composite_4 = new Composite(shell, SWT.NONE);
		composite_4.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_composite_4 = new GridLayout(1, false);
		gl_composite_4.marginLeft = 10;
		composite_4.setLayout(gl_composite_4);

		btn_importSurr_d = new Button(composite_4, SWT.RADIO);
		btn_importSurr_d.setText("Eliminar todas as envolventes antes de importar os dados");
		btn_importSurr_d.setFont(font);

		btn_importSurr_u = new Button(composite_4, SWT.RADIO);
		btn_importSurr_u.setText("Não eliminar as envolventes antes de importar os dados (atualiza envolventes existentes e importa novas)");
		btn_importSurr_u.setFont(font);

		btn_importLTB = new Button(shell, SWT.CHECK);
		btn_importLTB.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btn_importLTB.setText("Importar dados das pontes térmicas lineares");
		btn_importLTB.setFont(font);

		Composite composite_5 = new Composite(shell, SWT.NONE);
		composite_5.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_composite_5 = new GridLayout(1, false);
		gl_composite_5.marginLeft = 10;
		composite_5.setLayout(gl_composite_5);

		btn_importLTB_d = new Button(composite_5, SWT.RADIO);
		btn_importLTB_d.setText("Eliminar todas as PTL's antes de importar os dados");
		btn_importLTB_d.setFont(font);

		btn_importLTB_u = new Button(composite_5, SWT.RADIO);
		btn_importLTB_u.setText("Não eliminar as PTL's antes de importar os dados (atualiza PTL's existentes e importa novas)");
		btn_importLTB_u.setFont(font);

		Label lblSoluesDeVos = new Label(shell, SWT.NONE);
		lblSoluesDeVos.setText("Soluções de vãos opacos");
		lblSoluesDeVos.setFont(font);

		Label lblSoluesDeVos_1 = new Label(shell, SWT.NONE);
		lblSoluesDeVos_1.setText("Soluções de vãos envidraçados");
		lblSoluesDeVos_1.setFont(font);

		// Left table for opaque-surface (surrounding) solutions, with three columns: original CSV
		// code, type, and assigned solution.
		tableSurroundings = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
		tableSurroundings.getTable().setHeaderVisible(true);

		GridData gd_tableWindows = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_tableWindows.heightHint = 50;
		tableSurroundings.getTable().setLayoutData(gd_tableWindows);
		tableSurroundings.getTable().setFont(font);
		tableSurroundings.getTable().setFont(font);

		// The column order must match the property order passed to ViewerSupport.bind in
		// bindTables. Code, type and solution map to csvSolutionName, csvSolutionType and
		// attrSolutionName.
		tableViewerColumn = new TableViewerColumn(tableSurroundings, SWT.NONE);
		colSurrOriginalCode = tableViewerColumn.getColumn();
		colSurrOriginalCode.setWidth(100);
		colSurrOriginalCode.setText("Código Original");

		tableViewerColumn_1 = new TableViewerColumn(tableSurroundings, SWT.NONE);
		colSurrType = tableViewerColumn_1.getColumn();
		colSurrType.setWidth(100);
		colSurrType.setText("Tipo");

		tableViewerColumn_2 = new TableViewerColumn(tableSurroundings, SWT.NONE);
		colSurrSolution = tableViewerColumn_2.getColumn();
		colSurrSolution.setWidth(100);
		colSurrSolution.setText("Solução");

		// Right table for glazing (window) solutions, with two columns: csvSolutionName and
		// attrSolutionName.
		tableWindows = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
		tableWindows.getTable().setHeaderVisible(true);

		GridData gd_tableSurr = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_tableSurr.heightHint = 50;
		tableWindows.getTable().setLayoutData(gd_tableSurr);
		tableWindows.getTable().setFont(font);
		tableWindows.getTable().setFont(font);

		tableViewerColumn_3 = new TableViewerColumn(tableWindows, SWT.NONE);
		colWindowOriginalCode = tableViewerColumn_3.getColumn();
		colWindowOriginalCode.setWidth(100);
		colWindowOriginalCode.setText("Código Original");

		tableViewerColumn_4 = new TableViewerColumn(tableWindows, SWT.NONE);
		colWindowSolution = tableViewerColumn_4.getColumn();
		colWindowSolution.setWidth(100);
		colWindowSolution.setText("Solução");

		// Each "Definir soluções" button sits under its table. It opens the matching solution
		// editor, then refreshes that table's combo choices.
		Button btn_surroundingSolutions = new Button(shell, SWT.NONE);
		btn_surroundingSolutions.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				btn_surroundingSolutionsClicked();
			}
		});
		btn_surroundingSolutions.setText("Definir soluções");
		btn_surroundingSolutions.setFont(font);

		Button btn_windowSolutions = new Button(shell, SWT.NONE);
		btn_windowSolutions.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				btn_windowSolutionsClicked();
			}
		});
		btn_windowSolutions.setText("Definir soluções");
		btn_windowSolutions.setFont(font);
		// Empty label fills the left cell, so the Cancel/Accept row lands in the right column.
		new Label(shell, SWT.NONE);

		// FillLayout gives Cancel and Accept equal widths, 10 pixels apart.
		Composite composite = new Composite(shell, SWT.NONE);
		GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_composite.minimumWidth = 60;
		composite.setLayoutData(gd_composite);

		FillLayout fl_composite = new FillLayout(SWT.HORIZONTAL);
		fl_composite.spacing = 10;
		composite.setLayout(fl_composite);

		Button btn_cancel = new Button(composite, SWT.NONE);
		btn_cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				btn_cancelClicked();
			}
		});
		btn_cancel.setText("Cancelar");
		btn_cancel.setFont(font);

		btn_accept = new Button(composite, SWT.NONE);
		btn_accept.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				btn_acceptCliked();
			}
		});
		btn_accept.setText("Aceitar");
		btn_accept.setFont(font);

		GUIAux.packWindow(shell);

	}

	// Creates the context stored in the ctx field. bindTables later passes it to the inline
	// editing supports.
	private void setUp() {

		Realm realm = new DefaultRealm();
		ctx = new DataBindingContext(realm);
		bindData();

	}

	/**
	 * Creates and updates the window solution list
	 */
	private void updateWindowSolutionsLst() {

		// Collects the ids of the active project's window solutions, in project order, as the
		// combo choices for the windows table.
		List<String> windowSolutions = new ArrayList<>();
		Project project = Globals.coreWorker.getActiveProject();
		List<WindowSolution> winsolst = project.getSolutions().getWindowSolutions();
		for (WindowSolution item : winsolst) {
			windowSolutions.add(item.getId());
		}

		// Needs windowSolutionColumnEditor, which only exists after bindTables has run.
		windowSolutionColumnEditor.setItems(windowSolutions);

	}

	/**
	 * Updates the surrounding solution list
	 */
	private void updateSurroundingSolutionsLst() {

		// Same as the window variant, but for the project's surrounding solutions and the left
		// table's editor.
		List<String> surroundingSolutions = new ArrayList<>();
		Project project = Globals.coreWorker.getActiveProject();
		List<SurroundingSolution> surrsolst = project.getSolutions()
				.getSurroundingSolutions();

		for (SurroundingSolution item : surrsolst) {
			surroundingSolutions.add(item.getId());
		}

		surroundingSolutionColumnEditor.setItems(surroundingSolutions);

	}

	// Bindings made here live in a context local to this method, separate from the ctx field. Each
	// bindValue with default strategies syncs both ways: model to widget at first, widget to model
	// on user change.
	@SuppressWarnings({ "deprecation" })
	private void bindData() {

		Realm realm = new DefaultRealm();
		DataBindingContext ctx = new DataBindingContext(realm);

		// importFileDefined is true only after a file was read successfully. It enables the three
		// quick-config radios and Aceitar, so nothing can be accepted before a file is loaded.
		IObservableValue m = BeanProperties.value(CSVImportModel.class, "importFileDefined")
				.observe(m_csvImporterModel);

		IObservableValue t = WidgetProperties.enabled().observe(btn_newProcess);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(btn_updateProcess);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(btn_otherProcess);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(btn_accept);
		ctx.bindValue(t, m);

		// Each quick-config radio writes its own flag. The model decides how newProcess or
		// updateProcess affect the category flags.
		t = WidgetProperties.buttonSelection().observe(btn_newProcess);
		m = BeanProperties.value(CSVImportModel.class, "newProcess").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(btn_updateProcess);
		m = BeanProperties.value(CSVImportModel.class, "updateProcess").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(btn_otherProcess);
		m = BeanProperties.value(CSVImportModel.class, "otherProcess").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		// All six category checkboxes are enabled only when "Outro" sets otherProcess. With new or
		// update chosen, the user cannot toggle them.
		t = WidgetProperties.enabled().observe(chk_importGeneral);
		m = BeanProperties.value(CSVImportModel.class, "otherProcess").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(chk_importRooms);
		m = BeanProperties.value(CSVImportModel.class, "otherProcess").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(chk_importNHS);
		m = BeanProperties.value(CSVImportModel.class, "otherProcess").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(btn_importWindows);
		m = BeanProperties.value(CSVImportModel.class, "otherProcess").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(btn_importSurr);
		m = BeanProperties.value(CSVImportModel.class, "otherProcess").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(btn_importLTB);
		m = BeanProperties.value(CSVImportModel.class, "otherProcess").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		// Checkbox selection drives the import flag for each category. accept reads importSurrData
		// and importWindowData.
		t = WidgetProperties.buttonSelection().observe(chk_importGeneral);
		m = BeanProperties.value(CSVImportModel.class, "importProcessData").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(chk_importRooms);
		m = BeanProperties.value(CSVImportModel.class, "importRoomData").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		// The delete/update radios for rooms follow importRoomsFieldsEnabled, a model property
		// separate from the checkbox flag. The same pattern repeats below for non-habitable
		// spaces, windows, surroundings and linear thermal bridges.
		t = WidgetProperties.enabled().observe(chk_importRooms_d);
		m = BeanProperties.value(CSVImportModel.class, "importRoomsFieldsEnabled").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(chk_importRooms_u);
		m = BeanProperties.value(CSVImportModel.class, "importRoomsFieldsEnabled").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		// The _d radio maps to the ...New flag and the _u radio to the ...Update flag. The same
		// mapping holds for each category below.
		t = WidgetProperties.buttonSelection().observe(chk_importRooms_d);
		m = BeanProperties.value(CSVImportModel.class, "importRoomDataNew").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(chk_importRooms_u);
		m = BeanProperties.value(CSVImportModel.class, "importRoomDataUpdate").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(chk_importNHS);
		m = BeanProperties.value(CSVImportModel.class, "importNHSpacesData").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(chk_importNHS_d);
		m = BeanProperties.value(CSVImportModel.class, "importNHSFieldsEnabled").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(chk_importNHS_u);
		m = BeanProperties.value(CSVImportModel.class, "importNHSFieldsEnabled").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(chk_importNHS_d);
		m = BeanProperties.value(CSVImportModel.class, "importNHSpacesDataNew").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(chk_importNHS_u);
		m = BeanProperties.value(CSVImportModel.class, "importNHSpacesDataUpdate").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(btn_importWindows);
		m = BeanProperties.value(CSVImportModel.class, "importWindowData").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(btn_importWindows_d);
		m = BeanProperties.value(CSVImportModel.class, "importWindowFieldsEnabled").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(btn_importWindows_u);
		m = BeanProperties.value(CSVImportModel.class, "importWindowFieldsEnabled").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(btn_importWindows_d);
		m = BeanProperties.value(CSVImportModel.class, "importWindowDataNew").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(btn_importWindows_u);
		m = BeanProperties.value(CSVImportModel.class, "importWindowDataUpdate").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(btn_importSurr);
		m = BeanProperties.value(CSVImportModel.class, "importSurrData").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(btn_importSurr_d);
		m = BeanProperties.value(CSVImportModel.class, "importSurrFieldsEnabled").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(btn_importSurr_u);
		m = BeanProperties.value(CSVImportModel.class, "importSurrFieldsEnabled").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(btn_importSurr_d);
		m = BeanProperties.value(CSVImportModel.class, "importSurrDataNew").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(btn_importSurr_u);
		m = BeanProperties.value(CSVImportModel.class, "importSurrDataUpdate").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(btn_importLTB);
		m = BeanProperties.value(CSVImportModel.class, "importLTBData").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(btn_importLTB_d);
		m = BeanProperties.value(CSVImportModel.class, "importLTBFieldsEnabled").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.enabled().observe(btn_importLTB_u);
		m = BeanProperties.value(CSVImportModel.class, "importLTBFieldsEnabled").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(btn_importLTB_d);
		m = BeanProperties.value(CSVImportModel.class, "importLTBDataNew").observe(m_csvImporterModel);
		ctx.bindValue(t, m);

		t = WidgetProperties.buttonSelection().observe(btn_importLTB_u);
		m = BeanProperties.value(CSVImportModel.class, "importLTBDataUpdate").observe(m_csvImporterModel);
		ctx.bindValue(t, m);
	}

	// Runs after each file selection, once the importer has filled the model's lists. It rebuilds
	// the table inputs and creates new inline editors bound with the ctx field.
	@SuppressWarnings("deprecation")
	protected void bindTables() {

		// Wraps the model's window list with element type EnvelopeSolutionModel, so the table
		// shows the same entries accept later scans.
		m_windowSolutionInput = new WritableList<EnvelopeSolutionModel>(m_csvImporterModel.m_windowModel,
		    EnvelopeSolutionModel.class);
		// Two properties for two columns. attrSolutionName is both displayed and edited in the
		// second column.
		ViewerSupport.bind(tableWindows, m_windowSolutionInput, BeanProperties
		    .values(EnvelopeSolutionModel.class, "csvSolutionName", "attrSolutionName"));

		IObservableValue<EnvelopeSolutionModel> selection = ViewerProperties
		    .singleSelection(EnvelopeSolutionModel.class).observe(tableWindows);

		/* Set up inline editing */
		windowSolutionColumnEditor = new InlineEditingSupport(tableWindows, ctx);
		// Only the "Solução" column is editable. The original-code column stays read-only.
		tableViewerColumn_4.setEditingSupport(windowSolutionColumnEditor);

		// Surrounding solution list and table
		m_surroundingSolutionInput = new WritableList<EnvelopeSolutionModel>(m_csvImporterModel.m_surroundingModel,
		    EnvelopeSolutionModel.class);
		// Three properties, matching the left table's code, type and solution columns.
		ViewerSupport.bind(tableSurroundings, m_surroundingSolutionInput,
		    BeanProperties.values(EnvelopeSolutionModel.class, "csvSolutionName", "csvSolutionType",
		        "attrSolutionName"));

		selection = ViewerProperties.singleSelection(EnvelopeSolutionModel.class).observe(tableSurroundings);

		/* Set up inline editing */
		surroundingSolutionColumnEditor = new InlineEditingSupport(tableSurroundings, ctx);
		// Editing is attached to the third column, the one showing attrSolutionName.
		tableViewerColumn_2.setEditingSupport(surroundingSolutionColumnEditor);

	}

	/**
	 * Calls the surrounding solution window
	 */
	protected void btn_surroundingSolutionsClicked() {

		// After open returns, the combo choices are reloaded so solutions added in that window can
		// be picked.
		EnvelopeSolutionWindowCore win = new EnvelopeSolutionWindowCore(shell);
		win.open();
		updateSurroundingSolutionsLst();

	}

	/**
	 * Calls the windows solution window
	 */
	protected void btn_windowSolutionsClicked() {
		// Same refresh pattern for window solutions after the window-solution editor returns.
		WinSolutionWindow window = new WinSolutionWindow(shell);
		window.open();
		updateWindowSolutionsLst();

	}

	/**
	 * Exits the window
	 */
	protected void btn_cancelClicked() {

		// Closing the shell ends the loop in open without calling the importer.
		shell.close();

	}

	/**
	 * Checks if all fields are defined and imports the data
	 */
	protected void btn_acceptCliked() {

		// Moves focus to the shell so any open inline combo loses focus before the model lists are
		// read.
		shell.forceFocus();

		// Collect the CSV solutions that have no assigned solution

		List<String> surrNotExists = new ArrayList<String>();
		List<String> windNotExists = new ArrayList<String>();

		// Surrounding solutions
		for (EnvelopeSolutionModel item : m_csvImporterModel.m_surroundingModel) {
			// An empty attrSolutionName marks a CSV solution with no project solution assigned.
			// Its CSV name is collected.
			if (item.attrSolutionName.isEmpty()) {
				surrNotExists.add(item.csvSolutionName);
			}
		}

		// Window solutions
		for (EnvelopeSolutionModel item : m_csvImporterModel.m_windowModel) {
			if (item.attrSolutionName.isEmpty()) {
				windNotExists.add(item.csvSolutionName);
			}
		}

		/*
		 * Unassigned solutions only block the import if that data is being imported
		 */
		if ((surrNotExists.size() > 0 && m_csvImporterModel.getImportSurrData())
		    || (windNotExists.size() > 0 && m_csvImporterModel.getImportWindowData())) {

			// Blocks only when a category being imported has gaps. Example: one surrounding name
			// unassigned with importSurrData true shows this warning and keeps the dialog open;
			// with importSurrData false the import proceeds.
			String message = "Necessita de atribuir soluções no processo a todos os nomes de soluções definidas no ficheiro CSV";
			GUIAux.showWarningMessage(shell, "Erro", message);
			return;

		}

		// Hands the whole model, with flags and assignments, to the importer, then closes the
		// dialog.
		m_csvImporter.importData(m_csvImporterModel);
		shell.close();

	}

	/**
	 * Selects the file to import and sets it up for importing
	 */
	protected void btn_selectCSVFileClicked() {

		// Set on any failed path. At the end it clears importFileDefined, which disables Accept
		// and the quick-config radios.
		boolean error = false;

		// Open file dialog
		String base_dir = System.getProperty("user.home");
		// Starts the dialog in the last stored path when that path exists, otherwise in the user's
		// home directory.
		String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED", "");
		if (lused_path != null) {
			File nfile = new File(lused_path);
			if (nfile.exists()) {
				base_dir = lused_path;
			}
		}

		// Filters to *.csv. open returns null when the user cancels.
		FileDialog fileDialog = new FileDialog(shell);
		fileDialog.setText("Abrir medições");
		fileDialog.setFilterExtensions(new String[] { "*.csv", });
		fileDialog.setFilterNames(new String[] { "Ficheiros de dados (*.csv)" });
		fileDialog.setFilterPath(base_dir);

		String fileName = fileDialog.open();

		if (fileName != null) {

			// Stores the chosen path so the next dialog can start from it.
			Globals.pref.setPreference("LAST_DIR_USED", fileName);

			File cFile = new File(fileName);
			// A path that is not a regular file shows a warning and returns early. This path skips
			// the table rebuild at the end.
			if (!cFile.isFile()) {
				GUIAux.showWarningMessage(shell, "Erro", "O ficheiro escolhido não é válido");
				m_csvImporterModel.setImportFileDefined(false);
				return;
			}

			// Only an existing, readable file is read. Otherwise error is set.
			if (cFile.exists() && cFile.canRead()) {

				List<String> stream = null;
				try {
					// Reads every line as ISO-8859-1 first. If that throws, UTF-8 is tried. If
					// both throw, error is set and stream stays null.
					stream = Files.readAllLines(cFile.toPath(), StandardCharsets.ISO_8859_1);
				}
				catch (IOException e) {

					// Fall back to UTF-8
					e.printStackTrace();
					try {
						stream = Files.readAllLines(cFile.toPath(), StandardCharsets.UTF_8);
					}
					catch (IOException ee) {
						// File is really unreadable
						ee.printStackTrace();
						error = true;
					}
				}

				// A null stream means both reads failed, so error is set instead of preparing
				// data.
				if (stream != null) {

					/* If everything is good, read data to model */
					m_csvImporter.prepareData(stream);
					// Set only after prepareData has the lines. This enables the quick-config
					// radios and Aceitar through the binding.
					m_csvImporterModel.setImportFileDefined(true);
				}
				else {
					error = true;
				}

			}
			else {
				error = true;
			}
		}
		else {
			// Cancelling the file dialog also counts as an error. It clears importFileDefined even
			// when a file was loaded earlier.
			error = true;
		}

		// Clears the flag on every error path that reaches here, disabling the controls bound to
		// it.
		if (error) {

			m_csvImporterModel.setImportFileDefined(false);
		}

		// Runs on every path that reaches the end, success or error. The solution lists are
		// rebuilt from whatever the importer now holds.
		m_csvImporter.createWindowSolutionLst(m_csvImporterModel);
		m_csvImporter.createSurroundingSolutionLst(m_csvImporterModel);
		// The table bindings and editors must exist before the two update calls, which write combo
		// items into the editors created here.
		bindTables();
		updateWindowSolutionsLst();
		updateSurroundingSolutionsLst();
	}

}
