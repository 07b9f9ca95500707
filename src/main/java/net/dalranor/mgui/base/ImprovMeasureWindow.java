/*
 * Modal dialog for editing the improvement measures of one unit of the active project, where each
 * measure is paired with a virtual fraction that is a clone of the unit. setUp picks the unit,
 * using the main unit when the current one is itself a virtual fraction, and snapshots its virtual
 * fractions and measures. It then fills mMeasures with a computed current-situation row followed
 * by clones of the stored measures, and the table shows mMeasures row for row. Each edit goes into
 * mMeasures or straight into the project's fractions, after which updateMeasureList rebuilds any
 * automatic global measure, keeps the global results row last and redraws the table and the final
 * class. Accept stores the proposed measures on the unit and deletes unreferenced virtual
 * fractions, while cancel removes fractions added during the session and puts back the snapshot.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.DBImprovementMeasure;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mcore.Config;
import net.dalranor.mproj.improvements.ImprovementKernel;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.improvements.ImprovementMeasureData;
import net.dalranor.mproj.improvements.den.ImprovementAssociationMeasureEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureJustificationEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureResumeEn;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.utils.DMath;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.json.simple.JSONObject;

/**
 * Possui a janela da medida de melhoria.
 */

class ImprovMeasureWindow extends Dialog {

    /**
     * Kind of the selected row, set by measureSelected. writeMeasureToFields and
     * updateCurrentDataVisibility use it to decide which fields of the measure group are filled
     * and enabled. A global results measure counts as eGLOBAL_AND_UNIQUE only when the list holds
     * nothing but it and the current situation.
     */
    private enum MeasureTypeEn
    {
        eNORMAL,
        eCURRENT_SITUATION,
        eGLOBAL_AND_UNIQUE,
        eGLOBAL_GENERAL
    };

    /**
     * Starts as the current situation and is recomputed on each row selection, so it describes
     * mSelectedMeasure only after measureSelected has run.
     */
    private MeasureTypeEn     mMeasureType        = MeasureTypeEn.eCURRENT_SITUATION;
    /**
     * Unit whose measures are edited. setUp assigns the main unit here even when the application's
     * current unit is one of its virtual fractions, and most handlers assume it is not null.
     */
    private Unit               mCurrentUnit       = null;
    /**
     * Working list shown by the table. Index 0 holds mCurrentSituation, the proposed measures
     * follow, and updateMeasureList moves any global results measure to the end. Table row i is
     * mMeasures.get(i), and measureSelected depends on that.
     */
    private final List<ImprovementMeasure> mMeasures = new ArrayList<>();
    /**
     * Row picked in the table, or null; handlers that edit a measure write into this object.
     */
    private ImprovementMeasure mSelectedMeasure  = null;
    /**
     * Computed row describing the unit before any measure. It is never stored on the unit, because
     * accept removes it from the list first.
     */
    private ImprovementMeasure mCurrentSituation = null;
    /**
     * Cached result of checkFinalMeasure: true when some row in mMeasures is a global results
     * measure.
     */
    private boolean            mExistsFinalMeasure = false;
    /**
     * Annual maintenance cost of the unit when the list was last loaded. Cancel writes it back
     * because editing the maintenance cell of the current situation changes the unit directly.
     */
    private double             mInitialFractionManCost = 0;
    /**
     * Virtual fractions of the unit when the dialog opened. Cancel removes any other virtual
     * fraction of the unit and adds these back.
     */
    private List<Unit>         mInitialFractions = null;
    /**
     * Copy of the unit's measure list taken in setUp and restored by cancel.
     */
    private List<ImprovementMeasure> mInitialMeasures = null;

	private Shell shell;
	private Label label;
	private Label justLbl;
	private Text generalTextEdit;
	private Label addSolBtn;
	private Label remSolBtn;
	private Group groupBox;
	private Label lblMedidaAssociadaA;
	private Combo associateCombo;
	private Label designationBtn;
	private Label label_5;
	private Text descriptionTextEdit;
	private Button considerateMeasureCheck;
	private Label labelNic;
	private Text nicEdit;
	private Text nvcEdit;
	private Label labelNvc;
	private Text ntcEdit;
	private Label labelNtc;
	private Button globalDataCheck;
	private Combo associateCombo2;
	private Button observBtn;
	private Label label_7;
	private Label associateMVCheck;
	private Text virtualFractionEdit;
	private Label label_6;
	private Label label_class;
	private Button acceptBtn;
	private Button cancelBtn;
	/**
	 * Viewer over mMeasures. Its ten columns are matched by index in the label provider switch, in
	 * the cell editor arrays and in the property strings "0" to "9".
	 */
	private TableViewer improvementsTable;
	private Label improvementsBaseBtn;
	private Label moveDownBtn;
	private Label moveUpBtn;
	private Label copyBtn;
	private TableColumn tblclmnN;
	private TableViewerColumn tableViewerColumn;
	private TableColumn tblclmnDesignao;
	private TableViewerColumn tableViewerColumn_1;
	private TableColumn tblclmnNewColumn;
	private TableViewerColumn tableViewerColumn_2;
	private TableColumn tblclmnUn;
	private TableViewerColumn tableViewerColumn_3;
	private TableColumn tblclmnPreoUnitrio;
	private TableViewerColumn tableViewerColumn_4;
	private TableColumn tblclmnNewColumn_1;
	private TableViewerColumn tableViewerColumn_5;
	private TableColumn tblclmnCustoManAno;
	private TableViewerColumn tableViewerColumn_6;
	private TableColumn tblclmnFactEnergticaAno;
	private TableViewerColumn tableViewerColumn_7;
	private TableColumn tblclmnReduoNaFactura;
	private TableViewerColumn tableViewerColumn_8;
	private TableColumn tblclmnRetornoInvestimentoanos;
	private TableViewerColumn tableViewerColumn_9;
	private Label measureJustfLbl;
	private Combo justCombo;
	private Composite composite;
	private Composite composite_1;
	private Composite composite_2;
	private Label lblNewLabel;
	private Button defCoolCheck;
	private Label helpBtn;
	private Composite composite_3;
	private Button enrCheck;
	private Button terCheck;
	private Button acuCheck;
	private Button patCheck;
	private Button qaiCheck;
	private Button segCheck;
	private Button fimCheck;
	private Button renCheck;
	private Button visCheck;
	private Label labelQa;
	private Label labelNt;
	private Text qaEdit;
	private Text ntEdit;
	private Label lblNewLabel_1;
	private Group grpPotencialParaImplementar;
	private Label lblEquipImprovements;
	private Label lblVentImprovements;
	private Label lblPotencialParaImplementar;
	private Label label_4;
	private Composite composite_4;
	private Button defConsiderElectricityExport;
	private Label defCEEPriceLbl;
	private Text defCEEPriceEdit;
	private Label defCEEPriceUnits;
	private Button totalMeasureAutoCheck;
	private Composite composite_5;
	private Label totalMeasureHelp;
	private Group grpPotencialDeImplementao;
	private Button potentialCalculateBtn;
	private Button potentialAutoCalculateCheck;
	private Label potentialResultInfo;
	private Button seePotentialResultBtn;
	/**
	 * Display used for system colours in the label provider; assigned in open before setUp
	 * installs the providers.
	 */
	private Display display;

	/**
	 * @wbp.parser.constructor
	 * @wbp.eval.method.parameter aParent PA "new Shell()"
	 */
	ImprovMeasureWindow(Shell aParent) {
		super(aParent);
		setText("Medidas de melhoria");
	}

	/**
	 * Builds the widgets, shows the shell, loads the data in setUp and then runs a local event
	 * loop. The call returns only once the shell is disposed by accept, cancel or the window
	 * close.
	 */
	void open() {
		createContents();
        shell.open();
        shell.layout();
        // The display must be known before setUp, because the label provider installed there asks
        // it for cell colours on every repaint.
        display = getParent().getDisplay();
        setUp();
       
        while (!shell.isDisposed()) {
        	try{
	            if (!display.readAndDispatch()) {
	                display.sleep();	            	
	            }
        	}
        	catch(NullPointerException e)
        	{
        		// A NullPointerException from any handler is reported through the crash channel
        		// and the loop carries on, so the dialog stays open.
        		e.printStackTrace();
        		Globals.coreWorker.sendCrashError( e  , true );
        	}
        }
    }

	/**
	 * Creates every widget. With GridLayout the order of creation decides which cell each widget
	 * lands in, and the bare new Label calls only fill cells so the next widget starts in the
	 * intended column. Changing the order or a span moves everything created after it.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL);
		shell.setMinimumSize(new Point(950, 650));		
		Font  font = Globals.coreWorker.normalFont;
		Font boldFont = Globals.coreWorker.boldFont;
		shell.setFont(font);
		shell.setSize(1080, 660);
		// Four columns: the table takes three and the image buttons sit in the fourth, while the
		// lower rows span these columns in other ways.
		shell.setLayout(new GridLayout(4, false));
		
		label = new Label(shell, SWT.NONE);
		label.setFont(font);
		label.setText("Medidas propostas");
		
		composite_4 = new Composite(shell, SWT.NONE);
		composite_4.setLayout(new GridLayout(4, false));
		// Spans two columns and two rows of the shell, holding the cooling option and the
		// electricity export option with its price.
		composite_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 2));
		
		defCoolCheck = new Button(composite_4, SWT.CHECK);
		defCoolCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				defCoolChecked();
			}
		});
		defCoolCheck.setText("Considerar o sistema de arrefecimento padrão para o cálculo da factura energética");
		defCoolCheck.setFont(font);
		// Three fillers complete the four-column row after the cooling checkbox. The export
		// checkbox therefore begins the second row, with its price label, field and unit beside
		// it.
		new Label(composite_4, SWT.NONE);
		new Label(composite_4, SWT.NONE);
		new Label(composite_4, SWT.NONE);
		
		defConsiderElectricityExport = new Button(composite_4, SWT.CHECK);
		defConsiderElectricityExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				defConsiderElectricityExportChecked();
			}
		});
		defConsiderElectricityExport.setText("Considerar o valor da venda da electricidade à rede (exportação)");
		defConsiderElectricityExport.setFont(font);
		
		defCEEPriceLbl = new Label(composite_4, SWT.NONE);
		defCEEPriceLbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		defCEEPriceLbl.setText("Preço");
		defCEEPriceLbl.setFont(font);
		
		defCEEPriceEdit = new Text(composite_4, SWT.BORDER);
		// The price is applied when the field loses focus, not on each keystroke. acceptBtnClicked
		// forces focus to the shell, so a pending edit is taken before anything is stored.
		defCEEPriceEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				defCEEPriceEdited();
			}
		});
		GridData gd_defCEEPriceEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_defCEEPriceEdit.widthHint = 40;
		defCEEPriceEdit.setLayoutData(gd_defCEEPriceEdit);
		defCEEPriceEdit.setFont(font);
		
		defCEEPriceUnits = new Label(composite_4, SWT.NONE);
		defCEEPriceUnits.setText("€ / kW.h");
		defCEEPriceUnits.setFont(font);
		
		// Help icon in the fourth column of the first shell row, after the label and the
		// two-column composite.
		helpBtn = new Label(shell, SWT.NONE);
		helpBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				Globals.coreWorker.helpWindowCalled("improv_measure_window");
			}
		});
		helpBtn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		helpBtn.setAlignment(SWT.CENTER);
		helpBtn.setImage(SWTResourceManager.getImage(ImprovMeasureWindow.class, "/help.png"));
		// Fillers for the free first and last cells of the second row, beside the two-row
		// composite.
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		// Spans three columns and six rows, so the six cells to its right take the add, remove and
		// copy icons, a vertical filler and the two move icons.
		improvementsTable = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);	
		Table table = improvementsTable.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 6));
		table.setHeaderVisible(true);
		improvementsTable.getTable().setFont(font);
		
		// Columns created in this order get indices 0 to 9, which the label provider and the cell
		// editors use. Inserting a column shifts every index after it.
		tableViewerColumn = new TableViewerColumn(improvementsTable, SWT.NONE);
		tblclmnN = tableViewerColumn.getColumn();
		tblclmnN.setAlignment(SWT.CENTER);
		tblclmnN.setWidth(30);
		tblclmnN.setText("Nº");
		
		tableViewerColumn_1 = new TableViewerColumn(improvementsTable, SWT.NONE);
		tblclmnDesignao = tableViewerColumn_1.getColumn();
		tblclmnDesignao.setAlignment(SWT.CENTER);
		tblclmnDesignao.setWidth(100);
		tblclmnDesignao.setText("Designação");
		
		tableViewerColumn_2 = new TableViewerColumn(improvementsTable, SWT.NONE);
		tblclmnNewColumn = tableViewerColumn_2.getColumn();
		tblclmnNewColumn.setAlignment(SWT.CENTER);
		tblclmnNewColumn.setWidth(40);
		tblclmnNewColumn.setText("Quant.");
		
		tableViewerColumn_3 = new TableViewerColumn(improvementsTable, SWT.NONE);
		tblclmnUn = tableViewerColumn_3.getColumn();
		tblclmnUn.setAlignment(SWT.CENTER);
		tblclmnUn.setWidth(40);
		tblclmnUn.setText("Un.");
		
		tableViewerColumn_4 = new TableViewerColumn(improvementsTable, SWT.NONE);
		tblclmnPreoUnitrio = tableViewerColumn_4.getColumn();
		tblclmnPreoUnitrio.setAlignment(SWT.CENTER);
		tblclmnPreoUnitrio.setWidth(80);
		tblclmnPreoUnitrio.setText("Preço unitário");
		
		tableViewerColumn_5 = new TableViewerColumn(improvementsTable, SWT.NONE);
		tblclmnNewColumn_1 = tableViewerColumn_5.getColumn();
		tblclmnNewColumn_1.setAlignment(SWT.CENTER);
		tblclmnNewColumn_1.setWidth(100);
		tblclmnNewColumn_1.setText("Custo total");
		
		tableViewerColumn_6 = new TableViewerColumn(improvementsTable, SWT.NONE);
		tblclmnCustoManAno = tableViewerColumn_6.getColumn();
		tblclmnCustoManAno.setAlignment(SWT.CENTER);
		tblclmnCustoManAno.setWidth(80);
		tblclmnCustoManAno.setText("Custo man. ano");
		
		tableViewerColumn_7 = new TableViewerColumn(improvementsTable, SWT.NONE);
		tblclmnFactEnergticaAno = tableViewerColumn_7.getColumn();
		tblclmnFactEnergticaAno.setAlignment(SWT.CENTER);
		tblclmnFactEnergticaAno.setWidth(100);
		tblclmnFactEnergticaAno.setText("Fact. Energética ano");
		
		tableViewerColumn_8 = new TableViewerColumn(improvementsTable, SWT.NONE);
		tblclmnReduoNaFactura = tableViewerColumn_8.getColumn();
		tblclmnReduoNaFactura.setAlignment(SWT.CENTER);
		tblclmnReduoNaFactura.setWidth(100);
		tblclmnReduoNaFactura.setText("Redução na factura");
		
		tableViewerColumn_9 = new TableViewerColumn(improvementsTable, SWT.NONE);
		tblclmnRetornoInvestimentoanos = tableViewerColumn_9.getColumn();
		tblclmnRetornoInvestimentoanos.setAlignment(SWT.CENTER);
		tblclmnRetornoInvestimentoanos.setWidth(100);
		tblclmnRetornoInvestimentoanos.setText("Retorno investimento (anos)");
		// Any change of the selected row reloads the measure group through measureSelected.
		improvementsTable.getTable().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				measureSelected();
			}
		});
		
		// The image buttons here are plain labels with a mouseDown listener rather than Button
		// widgets.
		addSolBtn = new Label(shell, SWT.CENTER);
		addSolBtn.setToolTipText("Criar uma nova medida de melhoria");
		GridData gd_addSolBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_addSolBtn.heightHint = 25;
		gd_addSolBtn.widthHint = 25;
		addSolBtn.setLayoutData(gd_addSolBtn);
		addSolBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				addMeasureBtnClicked();
			}
		});
		addSolBtn.setImage(SWTResourceManager.getImage(ImprovMeasureWindow.class, "/112_16.png"));
		addSolBtn.setFont(font);
		
		remSolBtn = new Label(shell, SWT.NONE);
		remSolBtn.setToolTipText("Eliminar a medida de melhoria seleccionada");
		GridData gd_remSolBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_remSolBtn.heightHint = 25;
		gd_remSolBtn.widthHint = 25;
		remSolBtn.setLayoutData(gd_remSolBtn);
		remSolBtn.setAlignment(SWT.CENTER);
		remSolBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				removeMeasureBtnClicked();
			}
		});
		remSolBtn.setImage(SWTResourceManager.getImage(ImprovMeasureWindow.class, "/delete_16.png"));
		remSolBtn.setFont(font);
		
		copyBtn = new Label(shell, SWT.NONE);
		copyBtn.setToolTipText("Duplicar uma medida de melhoria");
		GridData gd_copyBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_copyBtn.heightHint = 25;
		gd_copyBtn.widthHint = 25;
		copyBtn.setLayoutData(gd_copyBtn);
		copyBtn.setAlignment(SWT.CENTER);
		copyBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				copyBtnClicked();
			}
		});
		copyBtn.setFont(font);
		copyBtn.setImage(SWTResourceManager.getImage(ImprovMeasureWindow.class, "/copy.png"));
		
		// Filler that takes the spare vertical space in the button column, pushing the move icons
		// below the add, remove and copy icons.
		lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		
		moveUpBtn = new Label(shell, SWT.NONE);
		moveUpBtn.setToolTipText("Mover a medida para cima na lista");
		GridData gd_moveUpBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_moveUpBtn.heightHint = 25;
		gd_moveUpBtn.widthHint = 25;
		moveUpBtn.setLayoutData(gd_moveUpBtn);
		moveUpBtn.setAlignment(SWT.CENTER);
		moveUpBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				moveUpBtnClicked();
			}
		});
		moveUpBtn.setFont(font);
		moveUpBtn.setImage(SWTResourceManager.getImage(ImprovMeasureWindow.class, "/navigate_up_icon_24.png"));
		
		moveDownBtn = new Label(shell, SWT.NONE);
		moveDownBtn.setToolTipText("Mover a medida para baixo na lista");
		GridData gd_moveDownBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_moveDownBtn.heightHint = 25;
		gd_moveDownBtn.widthHint = 25;
		moveDownBtn.setLayoutData(gd_moveDownBtn);
		moveDownBtn.setAlignment(SWT.CENTER);
		moveDownBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				moveDownBtnClicked();
			}
		});
		moveDownBtn.setFont(font);
		moveDownBtn.setImage(SWTResourceManager.getImage(ImprovMeasureWindow.class, "/navigate_down_icon_24.png"));
		
		composite_5 = new Composite(shell, SWT.NONE);
		composite_5.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		composite_5.setLayout(new GridLayout(2, false));
		
		// Turns the automatically computed global measure on or off.
		// updatePossibleToChangeImprovements disables it when the unit does not allow its measures
		// to be rebuilt.
		totalMeasureAutoCheck = new Button(composite_5, SWT.CHECK);
		totalMeasureAutoCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				totalMeasureAutoCheckChanged();
			}
		});
		totalMeasureAutoCheck.setText("Calcular o total da implementação de todas as medidas de melhoria automaticamente");
		totalMeasureAutoCheck.setFont(font);
		
		totalMeasureHelp = new Label(composite_5, SWT.NONE);
		// Help icon that updatePossibleToChangeImprovements shows only while the checkbox above is
		// disabled.
		totalMeasureHelp.setToolTipText("Para permitir o cálculo da medida de melhoria representativa de todas as outras de modo automático deverá eliminar ou efectuar o reset a todas as medidas de melhoria existentes.");
		totalMeasureHelp.setImage(SWTResourceManager.getImage(ImprovMeasureWindow.class, "/help.png"));
		totalMeasureHelp.setAlignment(SWT.CENTER);
		new Label(shell, SWT.NONE);
		
		measureJustfLbl = new Label(shell, SWT.NONE);
		measureJustfLbl.setText("Justificação para a não inclusão de medidas");
		measureJustfLbl.setFont(font);
		
		// Read-only list of justifications for proposing no measure.
		// checkImprovMeasureJustification fills it once and enables it only while no proposed
		// measure exists.
		justCombo = new Combo(shell, SWT.READ_ONLY);
		justCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		justCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				justComboChanged();
			}
		});
		justCombo.setFont(font);
		
		grpPotencialDeImplementao = new Group(shell, SWT.NONE);
		grpPotencialDeImplementao.setLayout(new GridLayout(4, false));
		grpPotencialDeImplementao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		grpPotencialDeImplementao.setText("Potencial de implementação de medidas de melhoria");
		
		// Runs the potential report and stores it on the unit. The view button works only after a
		// calculation made since accept or cancel last cleared the stored report.
		potentialCalculateBtn = new Button(grpPotencialDeImplementao, SWT.NONE);
		potentialCalculateBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				potentialCalculateBtnClicked();
			}
		});
		GridData gd_potentialCalculateBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_potentialCalculateBtn.minimumWidth = 50;
		gd_potentialCalculateBtn.widthHint = 100;
		potentialCalculateBtn.setLayoutData(gd_potentialCalculateBtn);
		potentialCalculateBtn.setText("Calcular");
		potentialCalculateBtn.setFont(font);
		seePotentialResultBtn = new Button(grpPotencialDeImplementao, SWT.NONE);
		seePotentialResultBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				seePotentialResultBtnClicked();
			}
		});
		GridData gd_seePotencialResultBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_seePotencialResultBtn.minimumWidth = 50;
		gd_seePotencialResultBtn.widthHint = 100;
		seePotentialResultBtn.setLayoutData(gd_seePotencialResultBtn);
		seePotentialResultBtn.setText("Ver resultado");
		seePotentialResultBtn.setFont(font);
		
		// Stored on the unit and read by setUp the next time the dialog opens; setUp disables it
		// for REC-S units.
		potentialAutoCalculateCheck = new Button(grpPotencialDeImplementao, SWT.CHECK);
		potentialAutoCalculateCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				potentialAutoCalculateChecked();
			}
		});
		potentialAutoCalculateCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		potentialAutoCalculateCheck.setText("Calcular automaticamente (não possível para RECS)");
		potentialAutoCalculateCheck.setFont(font);
		new Label(grpPotencialDeImplementao, SWT.NONE);
		
		potentialResultInfo = new Label(grpPotencialDeImplementao, SWT.NONE);
		potentialResultInfo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		potentialResultInfo.setFont(boldFont);
		potentialResultInfo.setText("Resultado: Não calculado");
		
		// enableFields enables or disables every direct child of this group together.
		// updateCurrentDataVisibility then enables single controls again according to the row
		// kind.
		groupBox = new Group(shell, SWT.NONE);
		groupBox.setLayout(new GridLayout(4, false));
		GridData gd_groupBox = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 4);
		// The minimum width keeps the group from collapsing when the shell is made smaller.
		gd_groupBox.minimumWidth = 560;
		groupBox.setLayoutData(gd_groupBox);
		groupBox.setText("Medida de melhoria");
		groupBox.setFont(font);
		
		lblMedidaAssociadaA = new Label(groupBox, SWT.NONE);
		lblMedidaAssociadaA.setFont(font);
		lblMedidaAssociadaA.setText("Medida associada a:");
		
		// Main association type. Its items are added in setUp from the REH or REC-S list, and
		// picking one stores it and rebuilds the second combo.
		associateCombo = new Combo(groupBox, SWT.BORDER | SWT.READ_ONLY);

		associateCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		associateCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				associateComboChanged();
			}
		});
		associateCombo.setFont(font);
		
		label_7 = new Label(groupBox, SWT.NONE);
		label_7.setFont(font);
		label_7.setText("Descrição sucinta ");
		
		// Sub-type combo whose items depend on the text of associateCombo; updateCombo2List
		// rebuilds it whenever that text changes.
		associateCombo2 = new Combo(groupBox, SWT.BORDER | SWT.READ_ONLY);

		associateCombo2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		associateCombo2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				associateCombo2Changed();
			}
		});
		associateCombo2.setFont(font);
		
		composite_3 = new Composite(groupBox, SWT.NONE);
		// Nine equal columns, one for each benefit checkbox, so the checkboxes spread evenly
		// across the group.
		GridLayout gl_composite_3 = new GridLayout(9, true);
		gl_composite_3.marginHeight = 0;
		gl_composite_3.marginWidth = 0;
		composite_3.setLayout(gl_composite_3);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		
		// All nine benefit checkboxes call benefitsChanged, which copies the state of every
		// checkbox, not only the one clicked.
		enrCheck = new Button(composite_3, SWT.CHECK);
		enrCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				benefitsChanged();
			}
		});
		enrCheck.setToolTipText("Redução de necessidades de energia");
		enrCheck.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		enrCheck.setText("ENR");
		enrCheck.setFont(font);
		
		terCheck = new Button(composite_3, SWT.CHECK);
		terCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				benefitsChanged();
			}
		});
		terCheck.setToolTipText("Melhoria das condições de conforto térmico");
		terCheck.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		terCheck.setText("TER");
		terCheck.setFont(font);
		
		acuCheck = new Button(composite_3, SWT.CHECK);
		acuCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				benefitsChanged();
			}
		});
		acuCheck.setToolTipText("Melhoria das condições de conforto acústico");
		acuCheck.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		acuCheck.setText("ACU");
		acuCheck.setFont(font);
		
		patCheck = new Button(composite_3, SWT.CHECK);
		patCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				benefitsChanged();
			}
		});
		patCheck.setToolTipText("Prevenção ou redução de patologias");
		patCheck.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		patCheck.setText("PAT");
		patCheck.setFont(font);
		
		qaiCheck = new Button(composite_3, SWT.CHECK);
		qaiCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				benefitsChanged();
			}
		});
		qaiCheck.setToolTipText("Melhoria da qualidade do ar interior");
		qaiCheck.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		qaiCheck.setText("QAI");
		qaiCheck.setFont(font);
		
		segCheck = new Button(composite_3, SWT.CHECK);
		segCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				benefitsChanged();
			}
		});
		segCheck.setToolTipText("Melhoria das condições de segurança");
		segCheck.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		segCheck.setText("SEG");
		segCheck.setFont(font);
		
		fimCheck = new Button(composite_3, SWT.CHECK);
		fimCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				benefitsChanged();
			}
		});
		fimCheck.setToolTipText("Facilidade de implementação");
		fimCheck.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		fimCheck.setText("FIM");
		fimCheck.setFont(font);
		
		renCheck = new Button(composite_3, SWT.CHECK);
		renCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				benefitsChanged();
			}
		});
		renCheck.setToolTipText("Promoção de energia preveniente de fontes renováveis");
		renCheck.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		renCheck.setText("REN");
		renCheck.setFont(font);
		
		visCheck = new Button(composite_3, SWT.CHECK);
		visCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				benefitsChanged();
			}
		});
		visCheck.setToolTipText("Qualidade visual e prestígio");
		visCheck.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		visCheck.setText("VIS");
		visCheck.setFont(font);
		
		composite_1 = new Composite(groupBox, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(2, false);
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		
		label_5 = new Label(composite_1, SWT.HORIZONTAL);
		label_5.setFont(font);
		label_5.setText("Descrição detalhada da medida");
		
		designationBtn = new Label(composite_1, SWT.SHADOW_OUT);
		designationBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				designationBtnClicked();
			}
		});
		GridData gd_designationBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_designationBtn.widthHint = 25;
		designationBtn.setLayoutData(gd_designationBtn);
		designationBtn.setImage(SWTResourceManager.getImage(ImprovMeasureWindow.class, "/64_16.png"));
		designationBtn.setFont(font);
		
		// Read-only, because the detailed text is set through the designation window. The focus
		// listener still copies it back into the selected measure.
		descriptionTextEdit = new Text(groupBox, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.READ_ONLY);
		GridData gd_descriptionTextEdit = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gd_descriptionTextEdit.heightHint = 60;
		descriptionTextEdit.setLayoutData(gd_descriptionTextEdit);
		descriptionTextEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Focus can be lost while the shell is closing, and this check avoids reading
				// widgets of a disposed shell.
				if( !shell.isDisposed() )
					fieldsChanged();
			}
		});
		descriptionTextEdit.setFont(font);
		
		considerateMeasureCheck = new Button(groupBox, SWT.CHECK);
		considerateMeasureCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		considerateMeasureCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				consMeasureInFinalCheck();
			}
		});
		considerateMeasureCheck.setFont(font);
		considerateMeasureCheck.setText("Considerar medida para recálculo da classe energética");
		
		observBtn = new Button(groupBox, SWT.PUSH);
		GridData gd_observBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1);
		gd_observBtn.widthHint = 130;
		observBtn.setLayoutData(gd_observBtn);
		observBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				observBtnClicked();
			}
		});
		observBtn.setFont(font);
		observBtn.setText("Observações");
		
		// Marks the selected measure as the global results measure; globalDataChecked allows at
		// most one such row.
		globalDataCheck = new Button(groupBox, SWT.CHECK);
		globalDataCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		globalDataCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				globalDataChecked();
			}
		});
		globalDataCheck.setFont(font);
		globalDataCheck.setText("Os dados representam o global da implementação das medidas");
		
		associateMVCheck = new Label(groupBox, SWT.SHADOW_NONE);
		associateMVCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		associateMVCheck.setFont(boldFont);
		associateMVCheck.setText("Fracção virtual associada a esta medida de melhoria");
		
		// Shows the name of the selected measure's virtual fraction. It is only set by code, never
		// typed into.
		virtualFractionEdit = new Text(groupBox, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		virtualFractionEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		virtualFractionEdit.setEnabled(false);
		virtualFractionEdit.setFont(font);
		
		lblNewLabel_1 = new Label(groupBox, SWT.NONE);
		GridData gd_lblNewLabel_1 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_1.heightHint = 25;
		gd_lblNewLabel_1.widthHint = 25;
		lblNewLabel_1.setLayoutData(gd_lblNewLabel_1);
		// Refresh icon that replaces the selected measure's virtual fraction with a fresh clone of
		// the unit.
		lblNewLabel_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				virtualFractionReset();
			}
		});
		lblNewLabel_1.setToolTipText("Restabelecer nova fracção virtual");
		lblNewLabel_1.setImage(SWTResourceManager.getImage(ImprovMeasureWindow.class, "/refresh_24.png"));
		
		composite_2 = new Composite(groupBox, SWT.NONE);
		composite_2.setLayout(new GridLayout(5, false));
		composite_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		
		// The result labels read Nic, Nvc, Qa, Ntc and Nt for REH units. setUp relabels the first
		// four for REC-S units and hides the fifth along with its field.
		labelNic = new Label(composite_2, SWT.NONE);
		labelNic.setAlignment(SWT.CENTER);
		labelNic.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		labelNic.setFont(boldFont);
		labelNic.setText("Nic");
		
		labelNvc = new Label(composite_2, SWT.NONE);
		labelNvc.setAlignment(SWT.CENTER);
		labelNvc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		labelNvc.setFont(boldFont);
		labelNvc.setText("Nvc");
		
		labelQa = new Label(composite_2, SWT.NONE);
		labelQa.setAlignment(SWT.CENTER);
		labelQa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		labelQa.setText("Qa");
	    labelQa.setFont(boldFont);
		
		labelNtc = new Label(composite_2, SWT.NONE);
		labelNtc.setAlignment(SWT.CENTER);
		labelNtc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		labelNtc.setFont(boldFont);
		labelNtc.setText("Ntc");
		
		labelNt = new Label(composite_2, SWT.NONE);
		labelNt.setAlignment(SWT.CENTER);
		labelNt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
	    labelNt.setText("Nt");
	    labelNt.setFont(boldFont);
		
		nicEdit = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY | SWT.CENTER);
		GridData gd_nicEdit = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_nicEdit.widthHint = 60;
		nicEdit.setLayoutData(gd_nicEdit);
		nicEdit.setFont(font);
		
		nvcEdit = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY | SWT.CENTER);
		GridData gd_nvcEdit = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_nvcEdit.widthHint = 60;
		nvcEdit.setLayoutData(gd_nvcEdit);
		nvcEdit.setFont(font);
		
		qaEdit = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY | SWT.CENTER);
		qaEdit.setFont(font);
		GridData gd_qaEdit = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_qaEdit.widthHint = 60;
		qaEdit.setLayoutData(gd_qaEdit);
		
		ntcEdit = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY | SWT.CENTER);
		GridData gd_ntcEdit = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_ntcEdit.widthHint = 60;
		ntcEdit.setLayoutData(gd_ntcEdit);
		ntcEdit.setFont(font);
		
		ntEdit = new Text(composite_2, SWT.BORDER | SWT.READ_ONLY | SWT.CENTER);
		ntEdit.setFont(font);
		GridData gd_ntEdit = new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1);
		gd_ntEdit.widthHint = 60;
		ntEdit.setLayoutData(gd_ntEdit);
	
		new Label(groupBox, SWT.NONE);
		
		// Heading of the general text area; it switches to a justification heading when
		// justification J3 is chosen.
		justLbl = new Label(shell, SWT.NONE);
		justLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		justLbl.setFont(font);
		justLbl.setText("Pressupostos das medidas de melhoria");
		
		improvementsBaseBtn = new Label(shell, SWT.SHADOW_OUT);
		improvementsBaseBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				improvementsBaseBtnClicked();
			}
		});
		GridData gd_improvementsBaseBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_improvementsBaseBtn.widthHint = 25;
		improvementsBaseBtn.setLayoutData(gd_improvementsBaseBtn);
		improvementsBaseBtn.setImage(SWTResourceManager.getImage(ImprovMeasureWindow.class, "/64_16.png"));
		improvementsBaseBtn.setFont(font);
		
		// General notes of the unit, read-only here and edited through the text window; the text
		// is written to the unit only on accept.
		generalTextEdit = new Text(shell, SWT.V_SCROLL | SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.READ_ONLY);

		generalTextEdit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		generalTextEdit.setFont(font);
		
		label_6 = new Label(shell, SWT.NONE);
		label_6.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label_6.setFont(font);
		label_6.setText("Classe energética após implementação das medidas");

		composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(3, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		// Energy class after the measures, set by setFinalClass from the global results measure,
		// or "--" until then.
		label_class = new Label(composite, SWT.NONE);
		label_class.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label_class.setFont(boldFont);
		label_class.setText("--");
		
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
	    
		// Sizes the shell to its packed contents once every widget exists.
		GUIAux.packWindow(shell);

	}
	
	//==========================================================================================================================================================
	
	private void virtualFractionReset() {
		// Needs a selected row. Without one, it warns and does nothing.
		if( mSelectedMeasure == null ) {
			final String mesg = "Necessita de seleccionar uma medida de melhoria";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}	
		
		Project project = Globals.coreWorker.getActiveProject();
		// When no fraction has the measure's id, the question is skipped and a new fraction is
		// simply created.
		Unit frac = project.getFraction(mSelectedMeasure.getVirtualFractionId());
		if( frac != null ) {
			final String mesg = "Já existe uma fracção virtual associada a esta medida de melhoria.\n" +
								"Tem a certeza que quer perder todos os dados dessa fracção?\n" +
								"Esta acção não pode ser cancelada posteriormente.";
			// Asks first because the old fraction's data is lost.
			int res = GUIAux.showQuestionMessage(shell, "Eliminar fracção virtual", mesg, SWT.NO | SWT.YES);
			if( res != SWT.YES )
				return;							
			// The removal happens in the project at once. Cancel puts the fraction back only when
			// it existed when the dialog opened.
			project.removeFraction(frac);
			mSelectedMeasure.setVirtualFractionId(-1);
		}
		// Creates and registers a new clone of the unit and stores its id on the measure. The name
		// shown in the field is then read back from the project.
		addNewVirtualFractionToMeasure(mSelectedMeasure);
		frac = project.getFraction(mSelectedMeasure.getVirtualFractionId());
		if( frac != null )
			virtualFractionEdit.setText(frac.getName());
		
		// Redraws the table and the automatic global option, then recomputes this measure's
		// results against the current situation.
		updateMeasureList();
		updatePossibleToChangeImprovements();
		updateMeasureResults(mSelectedMeasure);
	}
	
	//==========================================================================================================================================================
	
	private void addNewVirtualFractionToMeasure(ImprovementMeasure measure) {
		// Creates the virtual fraction of a measure. It is a clone of mCurrentUnit with a new id,
		// marked as an improvement measure linked to the unit, with empty notes and no measures of
		// its own, and it is added to the project at once.
		Project project = Globals.coreWorker.getActiveProject();
		// The base name is the designation, or "M" when the designation is empty.
		String bname = "M";
		if( !measure.getDesignation().isEmpty() )
			bname = measure.getDesignation();
		
		int id = -1;
		boolean found = false;
		String name;
		// With base "M" the candidates are M1, M2 and so on. With a designation such as Roof, the
		// first candidate is Roof itself, then Roof1, Roof2. The loop stops at the first candidate
		// that passes the check over mMeasures and that no unit of the project already carries.
		do {
			if( bname.equals("M") && id == -1 )
				id++;
			
			id++;
			name = bname + id;
			if( !bname.equals("M") && id == 0 ) {
				name = bname;
			}
			
			for(ImprovementMeasure im: mMeasures)
				if( !im.getDesignation().equals(name) ) {
					found = true;
					break;
				}
			if( found ) {
				for(Unit frac: project.getUnitLst(true))
					if( frac.getName().equals(name) ) {
						found = false;
						break;
					}
			}
		}while( !found );
		
		// A measure with no designation takes the generated name, so a new measure and its
		// fraction share a name such as M1.
		if( measure.getDesignation().isEmpty() ) {
			measure.setDesignation(name);
		}
		
		// The fraction is always cloned from the edited unit, never from another virtual fraction.
		Unit unit = mCurrentUnit;
		try {
			Unit vfraction = unit.clone();
			vfraction.setName(name);
			vfraction.setIsImprovementMeasure(true);
			vfraction.setImprovementAssociatedToFId(unit.getUnitId());
			// A new id from the project keeps the clone apart from the unit. acceptBtnClicked and
			// getFraction match fractions by this id.
			vfraction.setUnitID(project.getNewFractionId());
			vfraction.setGeneralImprovementNotes("");
			// Clearing the clone's measure list keeps the virtual fraction from carrying the
			// unit's own measures.
			vfraction.clearImprovementMeasureLst();
			// The fraction is registered before the user confirms anything. If the dialog is
			// cancelled, cancelBtnClicked removes it because it is not in mInitialFractions.
			project.addFraction(vfraction);

			// The measure reaches its fraction only through this id.
			measure.setVirtualFractionId(vfraction.getUnitId());
		} catch (CloneNotSupportedException e) {
		}
	}
	
	//==========================================================================================================================================================
	
	private void addMeasureBtnClicked() {
		// Clears the selection, then builds the measure with its virtual fraction, appends it to
		// the list and computes its results.
		mSelectedMeasure = null;
		justLbl.setText("Pressupostos das medidas de melhoria");
		ImprovementMeasure measure = new ImprovementMeasure();
		measure.setUnitAssociated(mCurrentUnit);
		addNewVirtualFractionToMeasure(measure);
		mMeasures.add(measure);
		// With a proposed measure now present, the justification combo becomes disabled.
		checkImprovMeasureJustification();
		updateMeasureResults(measure);
		updateMeasureList();
		int maxImprovMeasures = 20;
		if( mCurrentUnit.getUnitType() == UnitTypeEn.ESSC ) 
			maxImprovMeasures = 20;
		// The limit counts proposed measures, so one row is allowed for the current situation and
		// one more when a global results measure exists. With the limit of 20, the warning appears
		// once the list holds 22 rows, or 23 with a global measure; the measure is added either
		// way.
		if(( mMeasures.size() > maxImprovMeasures+1 && !mExistsFinalMeasure ) || 
		   ( mMeasures.size() > maxImprovMeasures+2 && mExistsFinalMeasure )) {
			String mesg = "Possui mais do que "+maxImprovMeasures+" medidas de melhoria.\n" +
						  "De momento o site da Adene não aceita mais do que este número.";
			mesg+= "\nCaso a medida a introduzir seja a representante dos resultados finais (e ainda não exista) deve ignorar esta mensagem.";
			GUIAux.showWarningMessage(shell, "Aviso", mesg);
		}
		// Reloads the measure group from whatever row the table selects after the refresh.
		measureSelected();
	}
	
	//==========================================================================================================================================================
	
	private void removeMeasureBtnClicked() {
		// The current situation is not a measure and stays the first row.
		if( mSelectedMeasure != null && mSelectedMeasure != mCurrentSituation ) {
			// Only the measure leaves the list, and its virtual fraction stays in the project. On
			// accept, any fraction linked to this unit that no measure refers to is deleted after
			// asking.
			int reply = GUIAux.showQuestionMessage(shell, "Remover melhoria", "Tem a certeza que quer eliminar a medida de melhoria '"+mSelectedMeasure.getDesignation()+"'?", SWT.NO | SWT.YES);
			if( reply == SWT.YES ) {
				mMeasures.remove(mSelectedMeasure);
				mSelectedMeasure = null;
				// Alterou o número de medidas. Isto deve alterar a combo de justificação.
				updateMeasureList();
				checkImprovMeasureJustification();
			}
		}
		else {
			final String err_nxc = "Não existe nenhuma medida de melhoria seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", err_nxc);
		}
	}
	
	//==========================================================================================================================================================
	
	private void fieldsChanged() {
		// Copies the description text into the selected measure; called when the description field
		// loses focus.
		if( mSelectedMeasure != null ) {
			mSelectedMeasure.setDescription(descriptionTextEdit.getText());
		}
	}
	
	//==========================================================================================================================================================
	
	private void designationBtnClicked() {
		// Opens the text window seeded with the measure's type, sub-type, description and notes. A
		// null result means the window was cancelled, and nothing changes.
		if( mSelectedMeasure != null ) {
			DBImprovementMeasure cmeasure = new DBImprovementMeasure();
			// Colhe dados iniciais
			cmeasure.setType(mSelectedMeasure.getAssociatedWith());
			cmeasure.setStype(mSelectedMeasure.getAssociatedWithSub());
			cmeasure.setDescription(descriptionTextEdit.getText().trim());
			cmeasure.setNotes(mSelectedMeasure.getNotes());
			ImprovMeasureTextWindow win = new ImprovMeasureTextWindow(shell);
			DBImprovementMeasure measure = win.open(cmeasure);
			
			if (measure != null) {
				// Coloca texto seleccionado
				mSelectedMeasure.setAssociatedWith(measure.getType());
				// Type and sub-type are stored before updateMeasureUnits runs, so the default unit
				// follows the new sub-type.
				mSelectedMeasure.setAssociatedWithSub(measure.getStype());
				updateMeasureUnits(mSelectedMeasure);
				mSelectedMeasure.setDescription(measure.getDescription());
				mSelectedMeasure.setDescriptionResume(measure.getResume());
				mSelectedMeasure.setNotes(measure.getNotes());

				// Reloads the fields so the combos and the description show what the window
				// returned.
				writeMeasureToFields();
			}	
		}	
	}
	
	//==========================================================================================================================================================
	
	private void consMeasureInFinalCheck() {
		// The order matters. The automatic global measure is rebuilt first because it depends on
		// which measures count. Next, the automatic costs of a manual global measure are summed
		// again, and only then are the table and the class redrawn.
		boolean status = considerateMeasureCheck.getSelection();
		if( mSelectedMeasure != null ) {
			mSelectedMeasure.setMeasureToConsiderInFinal(status);
			updateAutomaticGlobalMeasure();
			improvementMeasureCostChanged();
			updateMeasureList();
			setFinalClass();
		}		
	}
	
	//==========================================================================================================================================================
	
	private void acceptBtnClicked() {
		// Taking focus first makes fields with a focus-lost handler, such as the description or
		// the export price, store their value before the data is collected.
		shell.forceFocus();			
		
		// Fracções para serem eliminadas
		Project project = Globals.coreWorker.getActiveProject();
		List<Unit> vfracDeleteLst = new ArrayList<>();
		// Collects the virtual fractions linked to this unit whose id no measure in the list
		// holds, such as those of removed measures or of replaced fractions.
		for(Unit bf: project.getUnitLst(true)) {
			if( bf.isImprovementMeasure() &&
				bf.getImprovementAssociatedToFId() == mCurrentUnit.getUnitId() ) {
				boolean associated = false;
				for(ImprovementMeasure impm: mMeasures) {
					if( impm.getVirtualFractionId() == bf.getUnitId() ) {
						associated = true;
						break;
					}
				}
				if( !associated ) {// Fracção não associada a medida ===> Adiciona fracção para ser eliminada
					vfracDeleteLst.add(bf);
				}
			}
		}
		// Answering no leaves the dialog open with nothing stored.
		if( vfracDeleteLst.size() > 0 ) { // Existe fracções para serem eliminadas
			final String mesg = "Existem algumas fracções virtuais que vão ser eliminadas " +
								"devido a terem sido eliminadas as medidas de melhoria associadas.\n" +
								"Quer continuar?";
			int res = GUIAux.showQuestionMessage(shell, "Aviso", mesg, SWT.NO | SWT.YES);
			if( res != SWT.YES )
				return;
		}
		for(Unit bf: vfracDeleteLst) // Elimina as fracções das medidas de melhoria inexistentes
			project.removeFraction(bf);
		// Retonar as medidas de melhoria
		mMeasures.remove(mCurrentSituation);
		// The current situation was removed just before this, so only proposed measures are stored
		// on the unit, including any global results measure.
		mCurrentUnit.setImprovementMeasureLst(mMeasures);
		mCurrentUnit.setGeneralImprovementNotes(generalTextEdit.getText());
		
		// A zero cost only brings a warning; the data is still stored and the dialog closes.
		boolean existszero = false;
		for( ImprovementMeasure imp: mCurrentUnit.getImprovementMeasureLst() )
			if( imp.getMeasureCost() == 0 )
				existszero = true;
		
		if( existszero ) {
			String mesg = "Existem medidas de melhoria com custo igual a 0.\n" +
			  "O portal da Adene não assume que esta situação seja possível.\n"+
			  "Deverá alterar o custo de implementação da medida antes de exportar os dados para xml.";
			GUIAux.showWarningMessage(shell, "Aviso", mesg);
		}
		
		Globals.coreWorker.setProjectChanged();
		// Clears the stored potential report, so it must be calculated again now that the measures
		// have changed.
		mCurrentUnit.mImprovementPotentialInfo = null;
		shell.close();
	}
	
	//==========================================================================================================================================================
	
	private void cancelBtnClicked() {
		// Puts back the maintenance cost, which the current situation's cell writes straight to
		// the unit.
		mCurrentUnit.setCurrentAnnualMaintenance(mInitialFractionManCost);
		// Virtual fractions added here (new, copied, reset or global measures) are removed and
		// those removed here are put back, with the unit's measures as they were.
		Project project = Globals.coreWorker.getActiveProject();
		// Measure edits were made on the clones in mMeasures, so restoring the fractions and the
		// original list is enough to drop them.
		for(Unit bf: project.getImprovementMeasuresForUnit(mCurrentUnit))
			if( !mInitialFractions.contains(bf) )
				project.removeFraction(bf);
		for(Unit bf: mInitialFractions)
			project.addFraction(bf);
		mCurrentUnit.setImprovementMeasureLst(mInitialMeasures);
		// The potential report is cleared on cancel as well.
		mCurrentUnit.mImprovementPotentialInfo = null;
		shell.close();
	}

	//==========================================================================================================================================================
	
	private void globalDataChecked() {
		// Without a selected row the tick is undone. Ticking is refused when another row is
		// already the global results measure, while unticking always goes through.
		boolean checked = globalDataCheck.getSelection();
		
		if( mSelectedMeasure == null ) {
			GUIAux.showWarningMessage(shell, "Erro", "Necessita criar uma medida de melhoria primeiro");
			globalDataCheck.setSelection(false);
		}
		else {//TEM UMA MEDIDA DE MELHORIA SELECCIONADA
			if( checked ) {
				boolean has_one = false;
				for(ImprovementMeasure measure: mMeasures)
					if( measure != mSelectedMeasure && measure.isGlobalResultsMeasure() ) {
						has_one = true;
						break;
					}				
				if( has_one ) {
					final String mssg = "Já existe uma medida de melhoria definida como\nresultado global. Não pode definir outra.";
					GUIAux.showWarningMessage(shell, "Erro", mssg);
					globalDataCheck.setSelection(false);
					return;
				}			
				
				// Mudar o custo total da medida para o total de todas as existentes
				if( mMeasures.size() > 2 ) {
					// Asked only when the list holds more than the current situation and this
					// measure. On yes, the measure becomes one lump item: quantity 1, unit "vg"
					// and a unit price equal to the summed cost of the other measures marked for
					// recalculation. With two such measures costing 1000 and 2500, the unit price
					// becomes 3500.
					String mesg = "Deseja que o custo total da implementação desta medida seja igual ao somatório de todas as medidas consideradas para o recálculo da classe energética ?";
					int res = GUIAux.showQuestionMessage(shell, "Custo total das medidas", mesg, SWT.NO | SWT.YES);
					if( res == SWT.YES ) {
						double punit = 0;
						for(ImprovementMeasure im: mMeasures) {
							if( im != null && im != mCurrentSituation && im != mSelectedMeasure && im.isMeasureToConsiderInFinal() ) {
								punit += im.getMeasureCost();
							}
						}
						
						mSelectedMeasure.setQuant(1);
						mSelectedMeasure.setUnit("vg");
						mSelectedMeasure.setUnitPrice(punit);
					}
				}
			}
			// The flag is stored both when ticking and when unticking; the refusals above return
			// before reaching this point.
			mSelectedMeasure.setGlobalResultsMeasure(checked);
		}
		// updateMeasureList moves a new global measure to the last row, and measureSelected then
		// reloads the fields from the row the table now selects.
		checkFinalMeasure();
		setFinalClass();
		updateMeasureList();
		measureSelected();
	}
	
	//==========================================================================================================================================================
	
	private void measureSelected() {
		// Table rows map one to one onto mMeasures, so the selection index picks the measure
		// directly, and -1 means no row.
		if( mMeasures.size() > 0 ) {
			int row_selected = improvementsTable.getTable().getSelectionIndex();
			if( row_selected == -1 ) {
				mSelectedMeasure = null;
			}
			else if( row_selected >= 0 ) {
				mSelectedMeasure = mMeasures.get(row_selected);
				
				// verificar tipo de seleccção				
				mMeasureType = MeasureTypeEn.eNORMAL;
				// The current situation gets its own kind. A global measure is general when other
				// proposed measures exist (more than two rows) and unique otherwise; any other row
				// is normal. With rows current, A, global, the global row is eGLOBAL_GENERAL, and
				// with only current and global it is eGLOBAL_AND_UNIQUE.
				if( mSelectedMeasure == mCurrentSituation ) {
					mMeasureType = MeasureTypeEn.eCURRENT_SITUATION;
				}
				else if( mSelectedMeasure.isGlobalResultsMeasure() ) {
					if(mMeasures.size() > 2)
						mMeasureType = MeasureTypeEn.eGLOBAL_GENERAL;
					else // nesse caso vai ser a única
						mMeasureType = MeasureTypeEn.eGLOBAL_AND_UNIQUE;
				}
			}
		}
		else
			mSelectedMeasure = null;
		// Fields, enabled state and results are refreshed in that order for the new selection.
		writeMeasureToFields();
		updateCurrentDataVisibility();
		writeMeasureResultsToFields();
	}
	
	//==========================================================================================================================================================
	
	private void associateCombo2Changed() {
		// Turns the sub-type text into its enum value for the chosen main type, using the REC-S
		// list for ESSC units. It then sets that sub-type's default unit on the measure.
		if( mSelectedMeasure != null ) {
			String name = associateCombo.getText().trim();
			ImprovementAssociationMeasureEn id = ImprovementAssociationMeasureEn.fromName(name);
			
			boolean isRecs = false;
			if( mCurrentUnit != null && mCurrentUnit.getUnitType() == UnitTypeEn.ESSC )
				isRecs = true;
			
			String text = associateCombo2.getText().trim();
			ImprovementMeasureResumeEn id2 = ImprovementMeasureResumeEn.fromName(text, id, isRecs);
			
			mSelectedMeasure.setAssociatedWithSub(id2);
			
			updateMeasureUnits(mSelectedMeasure);
		}
	}
	
	//==========================================================================================================================================================
	
	private void observBtnClicked() {
		if( mSelectedMeasure != null ) {
			SimpleTextDefinitionWindow win = new SimpleTextDefinitionWindow(shell);
			String in_text = mSelectedMeasure.getNotes();
			String text = win.open(TextTypeEn.NONE, in_text);
			// A null text means the window was cancelled, so the notes stay as they were.
			if( text != null )
				mSelectedMeasure.setNotes(text);
		}
		else
			GUIAux.showWarningMessage(shell, "Erro", "Nenhuma medida seleccionada");		
	}
	
	//==========================================================================================================================================================
	
	//Pressupostos das medidas de melhoria
	private void improvementsBaseBtnClicked() {
		TextDefinitionWindow win = new TextDefinitionWindow(shell); 
		String initial_text = generalTextEdit.getText().trim();
		String final_text = win.open( TextTypeEn.NONE.toValue(), TextDefinitionWindow.IMPROVEMENT_BASE_TYPE_EN, initial_text);
		
		// Only the text field changes here; the notes reach the unit on accept.
		if( final_text != null )
		{
			final_text = final_text.trim();
			generalTextEdit.setText(final_text);
		}			
	}
	
	//==========================================================================================================================================================
	
	private void moveDownBtnClicked() {
		if( mSelectedMeasure != null ) {
			// The current situation stays the first row and the global measure the last.
			if( mSelectedMeasure.isGlobalResultsMeasure() || mSelectedMeasure == mCurrentSituation )
				return;
			
			// Swaps the row with the next one by removing it and reinserting it. For rows current,
			// A, B, global with A selected, the list becomes current, B, A, global, while B can
			// never go below the global row.
			int curr_item = mMeasures.indexOf(mSelectedMeasure);
			// The last row has no next row, so nothing moves.
			if( mMeasures.size() > curr_item+1 ) {
				ImprovementMeasure next_item = mMeasures.get(curr_item+1);
				if( next_item.isGlobalResultsMeasure() )
					return;
					
				ImprovementMeasure mi = mMeasures.get(curr_item);
				mMeasures.remove(curr_item);
				mMeasures.add(curr_item+1, mi);
				
				updateMeasureList();
			}
		}
	}
	
	//==========================================================================================================================================================
	
	private void moveUpBtnClicked() {
		if( mSelectedMeasure != null ) {
			int curr_item = mMeasures.indexOf(mSelectedMeasure);
			// Moving up requires a proposed measure above, as the current situation stays the
			// first row. The global measure never moves, so it stays last.
			if( curr_item > 1 ) {
				
				if( mSelectedMeasure.isGlobalResultsMeasure() )
					return;
				
				// A row at index 2 or more moves up one place; for current, A, B with B selected,
				// the list becomes current, B, A.
				ImprovementMeasure mi = mMeasures.get(curr_item);				
				mMeasures.remove(curr_item);
				mMeasures.add(curr_item-1, mi);
				updateMeasureList();
			}
		}	
	}
		
	//==========================================================================================================================================================
	
	private void copyBtnClicked() {
		// Needs a selected row.
		if( mSelectedMeasure == null ) {
			GUIAux.showWarningMessage(shell, "Erro", "Nenhuma medida seleccionada");
		}
		else {
			// A global results measure cannot be copied, which keeps at most one in the list.
			if( mSelectedMeasure.isGlobalResultsMeasure() ) {
				GUIAux.showWarningMessage(shell, "Erro", "Não é possível copiar a medida de resultados globais");
			}
			else {
				try {
					// The copy gets its own designation with a suffix. When the source has a
					// virtual fraction, the copy also gets its own clone of that fraction rather
					// than of the unit, so it starts from the source's fraction data.
					ImprovementMeasure measure = mSelectedMeasure.clone();
					measure.setDesignation(measure.getDesignation() + "_cópia");				
					
					// Adiciona fracção associada à nova medida
					Project pactive = Globals.coreWorker.getActiveProject();
					Unit vfrac = pactive.getFraction(mSelectedMeasure.getVirtualFractionId());
					if( vfrac != null ) {
						Unit vfraction = vfrac.clone();
						// For example, a measure M1 whose fraction is M1 gives a copy named
						// M1_cópia and a fraction named M1_M1_cópia.
						vfraction.setName(vfrac.getName()+"_"+measure.getDesignation());
						vfraction.setIsImprovementMeasure(true);
						vfraction.setImprovementAssociatedToFId(mCurrentUnit.getUnitId());
						// New id, link to this unit, empty notes and no measures, the same as for
						// fractions built in addNewVirtualFractionToMeasure.
						vfraction.setUnitID(pactive.getNewFractionId());
						vfraction.setGeneralImprovementNotes("");
						measure.setVirtualFractionId(vfraction.getUnitId());
						vfraction.clearImprovementMeasureLst();
						pactive.addFraction(vfraction);						
					}
					
					mMeasures.add(measure);
					// The copy becomes mSelectedMeasure and is appended after every other row;
					// updateMeasureList still moves a global row to the end.
					mSelectedMeasure = measure;
					updateMeasureList();
					if(( mMeasures.size() > 6 && !mExistsFinalMeasure ) || 
					   ( mMeasures.size() > 7 && mExistsFinalMeasure  ) ) {
						String mesg = "Possui mais do que cinco medidas de melhoria.\nDe momento o site da Adene não aceita mais do que cinco.";
						GUIAux.showWarningMessage(shell, "Aviso", mesg);
					}
				} catch (CloneNotSupportedException e) {
				}
			}
		}		
	}
	
	//==========================================================================================================================================================
	
	private void associateComboChanged() {
		// Stores the main type and rebuilds the sub-type list with no preselection. That picks the
		// first sub-type and stores it through associateCombo2Changed.
		if( mSelectedMeasure != null ) {
			String name = associateCombo.getText().trim();
			ImprovementAssociationMeasureEn id = ImprovementAssociationMeasureEn.fromName(name);
			mSelectedMeasure.setAssociatedWith(id);
			updateCombo2List();
		}
	}
	
	//==========================================================================================================================================================
		
    private void setProviders()
	{
		improvementsTable.setContentProvider(new IStructuredContentProvider()
		{
			@Override
			public Object[] getElements( Object input )
			{
				// The content provider expects a List as input, and updateMeasureList always
				// passes mMeasures.
				return ((List<?>) input).toArray();
			}

			@Override
			public void dispose() {}
			@Override
			public void inputChanged( Viewer viewer, Object oldInput, Object newInput )	{}

		});

        improvementsTable.setLabelProvider(new StyledCellLabelProvider()
		{
			@Override
			public void addListener( ILabelProviderListener listener )
			{}

			@Override
			public void dispose()
			{}

			@Override
			public boolean isLabelProperty( Object element, String property )
			{
				return false;
			}

			@Override
			public void removeListener( ILabelProviderListener listener )
			{}

			@Override
			public void update( ViewerCell cell )
			{
				// REH units (EHSC) edit the total cost but not the unit, and other units do the
				// opposite. The colours below follow the cell editors set in attachCellEditors.
				boolean isReh = false;
				if( mCurrentUnit.getUnitType() == UnitTypeEn.EHSC )
					isReh = true;

				int index = cell.getColumnIndex();
				ImprovementMeasure ielement = (ImprovementMeasure) cell.getElement();

				boolean isCurrentSit = false;
				boolean isAutoGlobal = false;
				if( ielement.equals(mCurrentSituation) )
					isCurrentSit = true;
				else if( ielement.isAutomaticGlobalResultsMeasure() )
					isAutoGlobal = true;
				// The displayed number is the list index minus one, so the first proposed measure
				// shows 1 because the current situation takes index 0.
				int oind = mMeasures.indexOf(ielement)-1;
								
				Color editableColor = display.getSystemColor(Config.editableColor);
				Color nonEditableColor = display.getSystemColor(Config.nonEditableColor);

				// Every cell starts in the non-editable colour, and only cells the cell modifier
				// can accept switch to the editable colour.
				cell.setForeground(nonEditableColor);

				switch( index )
				{
					case 0:// Nº
						if( isCurrentSit )
							cell.setText("-");
						else
							cell.setText(Integer.toString(oind));
						break;
					// The current situation shows its short description in the designation column.
					case 1:// Designação
						if( isCurrentSit )
							cell.setText(ielement.getDescriptionResume());
						else {
							cell.setText(ielement.getDesignation());
							if( !isAutoGlobal )
								cell.setForeground(editableColor);
						}
						break;
					case 2:// Quantidade
						if( isCurrentSit )
							cell.setText("-");
						else {
							if( ielement.getQuant() > 0 )
								cell.setText(Double.toString(ielement.getQuant()));
							else
								cell.setText("-");
							if( !isAutoGlobal )
								cell.setForeground(editableColor);
						}
						break;
					case 3:// Unidade
						if( isCurrentSit )
							cell.setText("-");
						else {
							if( !ielement.getUnit().isEmpty() )
								cell.setText(ielement.getUnit());
							else
								cell.setText("-");
							if( !isReh && !isAutoGlobal )
								cell.setForeground(editableColor);
						}
						break;
					// Unit price is shown rounded to one decimal, while the editor offers it with
					// two.
					case 4:// Preço unitário
						if( isCurrentSit )
							cell.setText("-");
						else {
							if( ielement.getUnitPrice() > 0 )
								cell.setText(Double.toString(DMath.roundf(ielement.getUnitPrice(),1)));
							else
								cell.setText("-");
							if( !isAutoGlobal )
								cell.setForeground(editableColor);
						}
						break;
					case 5:// Custo total
						if( isCurrentSit )
							cell.setText("-");
						else {
							if( ielement.getMeasureCost() > 0 )
								cell.setText(Double.toString(ielement.getMeasureCost()));
							else
								cell.setText("-");
							if( isReh && !isCurrentSit && !isAutoGlobal )
								cell.setForeground(editableColor);
						}
						break;
					// Maintenance is editable on every row except the automatic global measure,
					// including the current situation.
					case 6:// Custo man. ano
						if( !isAutoGlobal )
							cell.setForeground(editableColor);
						if( ielement.getAnnualMaintenanceCost() > 0 )
							cell.setText(Double.toString(ielement.getAnnualMaintenanceCost()));
						else
							cell.setText("-");
						break;
					// Annual energy bill rounded to whole units; a value of zero or less shows
					// "-". The current situation shows it too.
					case 7:// Fact. Energética ano
					{
						double aecost = ielement.getAnnualEnergyCost();
						String cost = "-";
						if( aecost > 0 )
							cost = Double.toString(DMath.roundf(aecost,0));
						cell.setText(cost);
					}
					break;
					// The reduction is shown as computed, including zero, on every row except the
					// current situation.
					case 8:// Redução na factura
					{
						if( isCurrentSit )
							cell.setText("-");
						else {
							double cred = ielement.getAnnualEnergyCostRed();
							cell.setText(Double.toString(cred));
						}
					}
					break;
					case 9:// Retorno investimento (anos)
					{
						double investmentReturn = ielement.getInvestmentReturn();
						if( isCurrentSit )
							cell.setText("-");
						else {
							// Paybacks of 100 years or more show as "> 100".
							if( investmentReturn < 100 )
								cell.setText(Double.toString(ielement.getInvestmentReturn()));
							else
								cell.setText("> 100");
						}
					}
					break;
					default:
						break;
				}
				// The base class applies the text and colours set above to the cell.
				super.update(cell);
			}
		});
	}
	
   //==========================================================================================================================================================
	
   // Editores das células da tabela, conforme o tipo de fracção
	private void attachCellEditors(TableViewer aInfoTable)
	{
		// Editors differ by unit type. REH units (EHSC) edit the total cost directly but not the
		// unit, while other units edit the unit and have no editor for total cost. canModify
		// decides which of the installed editors are actually used.
		if( mCurrentUnit.getUnitType() == UnitTypeEn.EHSC ) {
		aInfoTable.setCellEditors(new CellEditor[] { null , // Nº
		           new TextCellEditor(aInfoTable.getTable()),    // Designação
		           new TextCellEditor(aInfoTable.getTable()),    // Quantidade
		           null,                                         // Unidade
		           new TextCellEditor(aInfoTable.getTable()),    // Preço unitário
		           new TextCellEditor(aInfoTable.getTable()),    // Custo total
		           new TextCellEditor(aInfoTable.getTable()),    // Custo man. ano
		           new TextCellEditor(aInfoTable.getTable()),    // Fact. Energética ano
		           null,                                         // Redução na factura
		           null });                                      // Retorno investimento (anos)
		// Property names are the column indices as strings, which canModify, getValue and modify
		// compare against.
		aInfoTable.setColumnProperties(new String[] { "0","1","2","3","4","5","6","7","8","9" });
		
		aInfoTable.setCellModifier(new ICellModifier() {
				// modify receives the table item rather than the measure. canModify and getValue,
				// which the viewer calls before modify, therefore remember the measure here.
				private ImprovementMeasure    inEditing = null;
				@Override
				public boolean canModify(Object element, String property) {
					inEditing = ((ImprovementMeasure) element);					
					// The automatic global measure is read-only, and the current situation accepts
					// only its maintenance cost.
					if( inEditing.isAutomaticGlobalResultsMeasure() )
						return false;
					
					if( inEditing.equals(mCurrentSituation) ) {
						return property.equals("6");
					}
					else
						return property.equals("1") || property.equals("2") ||
								property.equals("4") || property.equals("5") ||
								property.equals("6");
				}

				@Override
				public Object getValue(Object element, String property) {
					inEditing = ((ImprovementMeasure) element);
					if( inEditing.equals(mCurrentSituation) ) {
						if( property.equals("6") ) {
							// A zero value is offered as "0" for the current situation and as "-"
							// for a proposed measure.
							if( inEditing.getAnnualMaintenanceCost() > 0 )
								return Double.toString(inEditing.getAnnualMaintenanceCost());
							return "0";
						}
					}
					else if( property.equals("1") )
						return inEditing.getDesignation();
					else if( property.equals("2") ) {
						if( inEditing.getQuant() > 0 )
							return  Double.toString(inEditing.getQuant());
						return "-";
					}
					else if( property.equals("4") ) {
						if(inEditing.getUnitPrice() > 0 )
							return Double.toString(DMath.roundf(inEditing.getUnitPrice(),2));
						return "-";
					}
					else if( property.equals("5") ) {
						if(inEditing.getMeasureCost() > 0 )
							return Double.toString(DMath.roundf(inEditing.getMeasureCost(),2));
						return "-";
					}
					else if( property.equals("6") ) {
						if( inEditing.getAnnualMaintenanceCost() > 0 )
							return Double.toString(inEditing.getAnnualMaintenanceCost());
						return "-";
					}
					return "";
				}

				@Override
				public void modify(Object tableItem, String property, Object nText) {
					String changedValue = (String)nText;
					// In this branch an empty input becomes "0". Clearing a field therefore sets
					// zero and never returns a global measure to automatic mode; only a typed "-"
					// does that.
					if( changedValue.trim().isEmpty() )
						changedValue = "0";
					
					try {
						if( inEditing.equals(mCurrentSituation) ) {
							if( property.equals("6") ) {
								double cval = DMath.toDouble(changedValue);
								// Maintenance of the current situation is written to both the unit
								// and the row; cancel restores the unit value from
								// mInitialFractionManCost.
								mCurrentUnit.setCurrentAnnualMaintenance(cval);
								mCurrentSituation.setAnnualManCost(cval);
							}
						}					
						else if( property.equals("1") ) {
							inEditing.setDesignation( changedValue );
							// Nome da fracção virtual deve definir-se de acordo com o nome da medida de melhoria
							updateVirtualFractionDesignation();
						}
						else if( property.equals("2") ) {
							// A "-", as offered by getValue for zero, is read as zero.
							if( changedValue.equals("-") )
								changedValue = "0";
							inEditing.setQuant(DMath.toDouble(changedValue));
							 //tem que actualizar dados automáticos. Embora a unidade não tem está em modo de edição
							improvementMeasureCostChanged();
						}
						else if( property.equals("4") ) {
							boolean autoValue = false;
							if(  changedValue.equals("-") ) {
								changedValue = "0";
								autoValue = true;
							}
							// On a global results measure, "-" returns the value to automatic
							// mode, and improvementMeasureCostChanged then fills it with the sum
							// of the other considered measures. Any typed number makes it manual.
							if( inEditing.isGlobalResultsMeasure() && autoValue ) {
								inEditing.mIsMeasureCostAutomatic = true;
							}
							else {
								inEditing.setUnitPrice(DMath.toDouble(changedValue));
								inEditing.mIsMeasureCostAutomatic = false;
							}
							improvementMeasureCostChanged();
						}
						else if( property.equals("5") ) {
							boolean autoValue = false;
							if( changedValue.equals("-") ) {
								changedValue = "0";
								autoValue = true;
							}
							if( inEditing.isGlobalResultsMeasure() && autoValue ) {
								inEditing.mIsMeasureCostAutomatic = true;
							}
							else {
								// The typed total is truncated to a whole number before it is
								// stored, so 1234.7 is stored as 1234.
								inEditing.setMeasureCost((int)DMath.toDouble(changedValue));
								inEditing.mIsMeasureCostAutomatic = false;
							}
							improvementMeasureCostChanged();
						}
						else if( property.equals("6") ) {
							boolean autoValue = false;
							if(  changedValue.equals("-") ) {
								changedValue = "0";
								autoValue = true;
							}
							if( inEditing.isGlobalResultsMeasure() && autoValue ) {
								inEditing.mIsMeasureMaintenanceCostAutomatic = true;
							}
							else {
								inEditing.setAnnualManCost(DMath.toDouble(changedValue));
								inEditing.mIsMeasureMaintenanceCostAutomatic = false;
							}
							improvementMeasureCostChanged();
						}
					}
					catch(NumberFormatException nfe) {
						// A value the parser rejects leaves the measure unchanged and shows a
						// warning. The list is redrawn either way.
						GUIAux.showWarningMessage(shell, "Erro", "O valor introduzido não é válido.");
					}

					updateMeasureList();
				}
			});
		}
		else {
			// For other unit types, designation, quantity, unit, unit price and maintenance are
			// editable, and total cost is not.
			aInfoTable.setCellEditors(new CellEditor[] { 	null , // Nº
			           								new TextCellEditor(aInfoTable.getTable()), // Designação
			           								new TextCellEditor(aInfoTable.getTable()), // Quantidade
			           								new TextCellEditor(aInfoTable.getTable()), // Unidade
			           								new TextCellEditor(aInfoTable.getTable()), // Preço unitário
			           								null, // Custo total
			           								new TextCellEditor(aInfoTable.getTable()), // Custo man. ano
			           								new TextCellEditor(aInfoTable.getTable()), // Fact. Energética ano
			           								null, // Redução na factura
			           								null });// Retorno investimentoanos
			aInfoTable.setColumnProperties(new String[] { "0","1","2","3","4","5","6","7","8","9" });
			
			aInfoTable.setCellModifier(new ICellModifier() {
				private ImprovementMeasure    inEditing = null;
				@Override
				public boolean canModify(Object element, String property) {
					inEditing = (ImprovementMeasure) element;
					
					if( inEditing.equals(mCurrentSituation) ) {
						return property.equals("6");
					}
					else return property.equals("1") || property.equals("2") || property.equals("3") ||
								property.equals("4") || property.equals("6");
				}

				@Override
				public Object getValue(Object element, String property) {
					inEditing = (ImprovementMeasure) element;
					if( inEditing.equals(mCurrentSituation) ) {
						if( property.equals("6") ) {
							if( inEditing.getAnnualMaintenanceCost() > 0 )
								return Double.toString(inEditing.getAnnualMaintenanceCost());
							return "0";
						}
					}
					else if( property.equals("1") )
						return inEditing.getDesignation();
					else if( property.equals("2") ) {
						if( inEditing.getQuant() > 0 )
							return  Double.toString(inEditing.getQuant());
						return "-";
					}
					else if( property.equals("3") ) {
						if( !inEditing.getUnit().isEmpty() )
							return inEditing.getUnit();
						return "-";
					}
					else if( property.equals("4") ) {
						if(inEditing.getUnitPrice() > 0 )
							return Double.toString(DMath.roundf(inEditing.getUnitPrice(),2));
						return "-";
					}
					else if( property.equals("6") ) {
						if( inEditing.getAnnualMaintenanceCost() > 0 )
							return Double.toString(inEditing.getAnnualMaintenanceCost());
						return "-";
					}
					return "";
				}

				@Override
				public void modify(Object tableItem, String property, Object nText) {
					String changedValue = (String) nText;
					// Here an empty input becomes "-". Clearing the maintenance of a global
					// measure returns it to automatic mode, and clearing quantity or unit price
					// stores zero.
					if( changedValue.trim().isEmpty() )
						changedValue = "-";
					
					try {
						if( inEditing.equals(mCurrentSituation) ) {
							if( property.equals("6") ) {
								double cval = DMath.toDouble(changedValue);
								mCurrentUnit.setCurrentAnnualMaintenance(cval);
								mCurrentSituation.setAnnualManCost(cval);
							}
						}					
						else if( property.equals("1") ) {
							inEditing.setDesignation( changedValue );
							// Nome da fracção virtual deve definir-se de acordo com o nome da medida de melhoria
							updateVirtualFractionDesignation();
						}
						else if( property.equals("2") ) {
							if( changedValue.equals("-") )
								changedValue = "0";
							inEditing.setQuant(DMath.toDouble(changedValue));
							 //tem que actualizar dados automáticos. Embora a unidade não tem está em modo de edição
							improvementMeasureCostChanged();
						}
						else if( property.equals("3") ) {
							if( changedValue.equals("-") )
								changedValue = "0";
							inEditing.setUnit(changedValue);
						}
						else if( property.equals("4") ) {
							// Unit price has no automatic mode in this branch; "-" or an empty
							// input stores zero.
							if( changedValue.equals("-") )
								changedValue = "0";
							inEditing.setUnitPrice(DMath.toDouble(changedValue));
							improvementMeasureCostChanged();
						}
						else if( property.equals("6") ) {
							boolean autoValue = false;
							if(  changedValue.equals("-") ) {
								changedValue = "0";
								autoValue = true;
							}
							if( inEditing.isGlobalResultsMeasure() && autoValue ) {
								inEditing.mIsMeasureMaintenanceCostAutomatic = true;
							}
							else {
								inEditing.setAnnualManCost(DMath.toDouble(changedValue));
								inEditing.mIsMeasureMaintenanceCostAutomatic = false;
							}
							improvementMeasureCostChanged();
						}
					}
					catch(NumberFormatException nfe) {
						GUIAux.showWarningMessage(shell, "Erro", "O valor introduzido não é válido.");
					}
	
					updateMeasureList();
				}
			});
		}
	}
	
	//==========================================================================================================================================================
	
	private void updateVirtualFractionDesignation() {
		// Renames the selected measure's virtual fraction after its designation. When another
		// fraction already has that name, suffixes _1, _2 and so on are tried until one is free,
		// so with Roof taken the fraction becomes Roof_1. A fraction that already bears the
		// designation is left alone.
		if( mSelectedMeasure != null ) {
			Project projectActive = Globals.coreWorker.getActiveProject();
			final String imdes = mSelectedMeasure.getDesignation();
	
			int vfid = mSelectedMeasure.getVirtualFractionId();
			Unit unit = projectActive.getFraction(vfid);
			if( unit != null ) {
				if( !imdes.equals(unit.getName()) ) {
					String nname = imdes;
					boolean found;
					int i=0;
					do {
						found = false;
						if( i>0 )
							nname = imdes+"_"+i;
						if( projectActive.getFractionByName(nname) == null )
							found = true;
						i++;						
					}while( found == false );
					unit.setName(nname);
				}
				// The field shows the final name, which may carry a suffix.
				virtualFractionEdit.setText(unit.getName());
			}
		}
	}
	
	//==========================================================================================================================================================
	
	private void setUp() 	{
		// When the application's current unit is itself a virtual fraction, the dialog edits its
		// main unit. cmname keeps the designation of the measure owning that fraction so that
		// measure is preselected.
		String cmname = "";
		Project projectActive = Globals.coreWorker.getActiveProject();
		if( projectActive != null ) {
			// A missing Concelho or a unit with no area elements only brings warnings; loading
			// continues.
			if( !projectActive.mWasConcelhoDefined ) {
				String mesg = "O processo não possui um Concelho definido.\n"+
						"Deve corrigir a situação.";
				GUIAux.showWarningMessage(shell, "Concelho", mesg);
			}

			Unit selectedUnit = Globals.coreWorker.getCurrentUnit();
			if( selectedUnit != null ) {
				if( selectedUnit.getUnitSize().getAreaElements().size() == 0 ) {
					String mesg = "A fracção não possui divisões definidas.\n"+
										  "Deve corrigir a situação.";
					GUIAux.showWarningMessage(shell, "Área da fracção", mesg);
				}
				
				if( selectedUnit.isImprovementMeasure() ) {// Fracção é uma medida de melhoria
					Unit mainUnit = projectActive.getFraction( selectedUnit.getImprovementAssociatedToFId() );
					if( mainUnit != null ) {
						ImprovementMeasure measure = mainUnit.getImprovementMeasureAssociatedWithFId(selectedUnit.getUnitId());
						cmname = "";
						if( measure != null )
							cmname = measure.getDesignation();
					}
					
					mCurrentUnit = mainUnit;
				}
				else			
					mCurrentUnit = selectedUnit;
			}
		}
	
		// Without a unit, the dialog stays open with empty widgets and no table providers.
		if( mCurrentUnit == null )
			return;
		// What cancel puts back: the unit's virtual fractions and its measures as they are now.
		mInitialFractions = projectActive.getImprovementMeasuresForUnit(mCurrentUnit);
		// Taken before anything below can change the unit's list.
		mInitialMeasures = new ArrayList<>(mCurrentUnit.getImprovementMeasureLst());
		
		// Providers and editors are installed first, because updateMeasureList later sets the
		// table input.
		setProviders();
		attachCellEditors(improvementsTable);
		updatePossibleToChangeImprovements();
		
		updateMeasureListToShow(cmname);
		//==========================================================================================================

	    List<ImprovementAssociationMeasureEn> impLst = null;
	    // Results are computed before the first table fill so the cost and payback columns have
	    // values.
	    updateAllMeasuresResults();
		
		// REC-S units (ESSC) always use the default cooling system, list the REC-S association
		// types and show the REC-S indicators in the first four result fields, with the fifth
		// hidden.
		if( mCurrentUnit != null && mCurrentUnit.getUnitType() == UnitTypeEn.ESSC ) { // REC-S
			defCoolCheck.setSelection(true);
			defCoolCheck.setEnabled(false);
			impLst = ImprovementAssociationMeasureEn.recsValues();
			
			labelNic.setText("IEEpr,S");
			labelNvc.setText("IEEren");
			labelQa.setText("IEEref,S");
			labelNtc.setText("RIEE");
			labelNt.setVisible(false);
			ntEdit.setVisible(false);
		}
		else { // REH
			impLst = ImprovementAssociationMeasureEn.rehValues();			
			// REH units take the cooling option from the unit's stored variable, which is false
			// when it was never set.
			boolean consDefCooling = mCurrentUnit.getBoolVar("CONSIDER_DEF_SYSTEM_COOLING", false);
			defCoolCheck.setSelection(consDefCooling);
		}
		for(ImprovementAssociationMeasureEn elm: impLst)
			associateCombo.add(elm.toName());

		//==============================================================================================
		
		updateMeasureList();
		
		// The measure group starts disabled until a row is clicked, even when a measure was
		// preselected by name.
		enableFields(false);		
		if( mSelectedMeasure != null)
			writeMeasureToFields();

		generalTextEdit.setText(mCurrentUnit.getGeneralImprovementNotes());
		//==============================================================================================		

		checkImprovMeasureJustification();
		
		// The export options are usable only when the current situation or some measure exports
		// electricity. In that case the price comes from the project's export fuel, rounded to
		// three decimals, and the option from the unit, defaulting to true.
		boolean exists_electricity_export = false;
		Fuel exportElectricityFuel = projectActive.getFuel(Fuel.ELECTRICITY_EXPORT); 
		if( mCurrentSituation.m_existsExportElectricity )
			exists_electricity_export = true;
		else
			for( ImprovementMeasure measure : mMeasures ) // Verifica se alguma das medidas possui exportação de electricidade
				if( measure.m_existsExportElectricity ) {
					exists_electricity_export = true;
					break;
				}
		
		defConsiderElectricityExport.setEnabled( exists_electricity_export );
		defCEEPriceLbl.setEnabled( exists_electricity_export );
		defCEEPriceEdit.setEnabled( exists_electricity_export );
		defCEEPriceUnits.setEnabled( exists_electricity_export );
		
		if( exists_electricity_export ) {
			defCEEPriceEdit.setText(Double.toString(DMath.roundf(exportElectricityFuel.cost,3)));
			boolean toConsider = mCurrentUnit.getBoolVar("CONSIDER_EXPORT_ELECTRICITY", true);
			defConsiderElectricityExport.setSelection( toConsider );
			defCEEPriceLbl.setEnabled( toConsider );
			defCEEPriceEdit.setEnabled( toConsider );
			defCEEPriceUnits.setEnabled( toConsider );
		} else {
			defCEEPriceEdit.setText("");
			defConsiderElectricityExport.setSelection( false );
		}
		
		
		if( mCurrentUnit.getUnitType() == UnitTypeEn.ESSC ) {
			potentialAutoCalculateCheck.setSelection(false);
			potentialAutoCalculateCheck.setEnabled(false);
		}
		else {
			potentialAutoCalculateCheck.setEnabled(true);
			potentialAutoCalculateCheck.setSelection(mCurrentUnit.mPotentialAutoCalculation);
		}
		
		// With automatic calculation on, the potential report runs at once so the result line is
		// filled when the dialog opens.
		if( potentialAutoCalculateCheck.getSelection() )
			potentialCalculateBtnClicked();
	}
		
	//==========================================================================================================================================================
	
	private void updateMeasureListToShow(String aPreSelectedMeasureName)
	{
		// Rebuilds mMeasures from the unit: a freshly computed current situation first, then
		// clones of the stored measures. Edits therefore never touch the unit's own measure
		// objects until accept stores the list.
		mMeasures.clear();

		mCurrentSituation = ImprovementMeasureData.getCurrentSituationForFraction(mCurrentUnit);
		// Also taken when the list is rebuilt later, so cancel restores the value read at the most
		// recent rebuild.
		mInitialFractionManCost = mCurrentUnit.getCurrentAnnualMaintenance();
		mMeasures.add(mCurrentSituation);
		
		List<ImprovementMeasure> fraction_measures = mCurrentUnit.getImprovementMeasureLst();
		for(ImprovementMeasure measure : fraction_measures) {
			try {
				ImprovementMeasure new_measure = measure.clone();
				mMeasures.add(new_measure);
				// A clone whose designation equals the given name becomes the selected measure.
				if( new_measure.getDesignation().equals(aPreSelectedMeasureName) )
					mSelectedMeasure = new_measure;
			} catch (CloneNotSupportedException e) {
			}
		}		
	}
	
	//==========================================================================================================================================================
	
	private void updatePossibleToChangeImprovements() {
		// Só pode ser criada automaticamente as medidas de melhoria se
		// não existir nenhuma medida de melhoria definida nesta fracção
		if( mCurrentUnit.isPossibleToChangeImprovements(false) ) {	
			// The automatic global option is offered only when the unit allows its measures to be
			// rebuilt. When the option was on, createGlobalResultsMeasure is called again for the
			// unit and the current list.
			totalMeasureAutoCheck.setEnabled(true);
			totalMeasureHelp.setVisible(false);
			
			totalMeasureAutoCheck.setSelection(mCurrentUnit.mIsGlobalResultsMeasureAutomatic);
			if( mCurrentUnit.mIsGlobalResultsMeasureAutomatic )
				ImprovementMeasureData.createGlobalResultsMeasure(mCurrentUnit, mMeasures);
		}
		else {
			// Otherwise the option is forced off, and the help icon explains how to enable it.
			totalMeasureAutoCheck.setEnabled(false);
			totalMeasureAutoCheck.setSelection(false);			
			totalMeasureHelp.setVisible(true);
		}
	}
	
	//==========================================================================================================================================================
	
	private void updateAllMeasuresResults() {
		// Recomputes the current situation only when it reports stale data, then recomputes every
		// row, index 0 included. Each row gets the current situation's maintenance and energy cost
		// as the base for its reduction and payback.
		if( mCurrentSituation.needCalculationUpdate()) // Recalcular se necessário
			mCurrentSituation.createResults();
		
		for(ImprovementMeasure measure : mMeasures) {
			measure.createResults();
			measure.setMainFractionAnnualManCost(mCurrentSituation.getAnnualMaintenanceCost());
			measure.setMainFractionEnergyCost(mCurrentSituation.getAnnualEnergyCost());
		}
	}
	
	//==========================================================================================================================================================
	
	private void updateMeasureResults(ImprovementMeasure measure) {
		// Same as updateAllMeasuresResults for a single measure, used after one measure or its
		// fraction changed.
		if( mCurrentSituation.needCalculationUpdate()) //Recalcular se necessário
			mCurrentSituation.createResults();
		
		measure.createResults();
		measure.setMainFractionAnnualManCost(mCurrentSituation.getAnnualMaintenanceCost());
		measure.setMainFractionEnergyCost(mCurrentSituation.getAnnualEnergyCost());
	}
	
	//==========================================================================================================================================================
	
	// A justificação só pode ser escolhida quando não existem medidas além da situação actual
	private void checkImprovMeasureJustification() {
		// Items are added only on the first call, so later calls keep the list.
		if( justCombo.getItemCount() < 1 ) {
			for(ImprovementMeasureJustificationEn imp: ImprovementMeasureJustificationEn.values())
				justCombo.add(imp.toName());
		}
		
		// A size of one means only the current situation is present. The unit's stored
		// justification is then selected and the combo enabled. With any proposed measure, the
		// combo is disabled but the stored value stays on the unit.
		if( mMeasures.size() <= 1 ) {
			justCombo.setEnabled(true);
			measureJustfLbl.setEnabled(true);
			
			for(int x=0; x < justCombo.getItemCount(); x++) {
				String text = justCombo.getItem(x);
				if( mCurrentUnit.getNonExistingMeasureJustification() == ImprovementMeasureJustificationEn.fromName(text) ) {
					justCombo.select(x);
					break;
				}
			}
			// J3 asks for the justification to be written in the general text area, so that area's
			// heading changes.
			if( mCurrentUnit.getNonExistingMeasureJustification() == ImprovementMeasureJustificationEn.J3 ) {
				justLbl.setText("Justificação:");
			}
			else
				justLbl.setText("Pressupostos das medidas de melhoria");
		}
		else {
			justCombo.setEnabled(false);
			measureJustfLbl.setEnabled(false);
		}
	}
	
	//==========================================================================================================================================================
	
	private void clearInsertDataFields() {
		// Empties the combos, the description and the checkboxes without touching any measure.
		associateCombo.setText("");
		associateCombo2.setText("");
		descriptionTextEdit.setText("");
		
		considerateMeasureCheck.setSelection(false);
		enrCheck.setSelection(false);
		terCheck.setSelection(false);
		acuCheck.setSelection(false);
		patCheck.setSelection(false);
		qaiCheck.setSelection(false);
		segCheck.setSelection(false);	
		fimCheck.setSelection(false);
		renCheck.setSelection(false);
		visCheck.setSelection(false);
	}
	
	//==========================================================================================================================================================
	
	private void writeMeasureResultsToFields() {
		if( mSelectedMeasure != null ) {

			// For REC-S units the four fields show IEEpr,S, IEEren, IEEref,S and RIEE = (IEEpr −
			// IEEren) / IEEref, all rounded to two decimals. With IEEpr 200, IEEren 50 and IEEref
			// 150, RIEE is 1.0, and a zero reference gives 0 instead of dividing.
			if( mCurrentUnit != null && mCurrentUnit.getUnitType() == UnitTypeEn.ESSC ) {
				double ieepr = mSelectedMeasure.getIEEprS();
				double ieeren = mSelectedMeasure.getIEEren();
				double ieeref = mSelectedMeasure.getIEErefS();
				
				nicEdit.setText(Double.toString(DMath.roundf(ieepr,2)));
				nvcEdit.setText(Double.toString(DMath.roundf(ieeren, 2)));
				qaEdit.setText(Double.toString(DMath.roundf(ieeref, 2)));
				
				double newRIEE = 0;
				if( ieeref != 0 )
					newRIEE = (ieepr - ieeren) / ieeref;
				ntcEdit.setText(Double.toString(DMath.roundf(newRIEE, 2)));
			}
			else {
				// For other units, the measure's Nic, Nvc, Ntc, Qa and Nt are shown rounded to two
				// decimals.
				nicEdit.setText(Double.toString(DMath.roundf(mSelectedMeasure.getNic(),2)));
				nvcEdit.setText(Double.toString(DMath.roundf(mSelectedMeasure.getNvc(),2)));
				ntcEdit.setText(Double.toString(DMath.roundf(mSelectedMeasure.getNtc(),2)));
				
				qaEdit.setText(Double.toString(DMath.roundf(mSelectedMeasure.getQa(),2)));
				ntEdit.setText(Double.toString(DMath.roundf(mSelectedMeasure.getNt(),2)));
			}
		}
	}
	
	//==========================================================================================================================================================
	
	private void writeMeasureToFields() {
		if( mSelectedMeasure != null ) {
			// Normal rows and a unique global row fill the association combos, description,
			// recalculation tick, global tick and benefit ticks from the measure.
			if( mMeasureType != MeasureTypeEn.eCURRENT_SITUATION && mMeasureType != MeasureTypeEn.eGLOBAL_GENERAL ) { // não é a medida actual, nem a global
				for(int x=0; x<associateCombo.getItemCount(); x++) {
					String elm_name = associateCombo.getItem(x);
					if( elm_name.equals(mSelectedMeasure.getAssociatedWith().toName()) ) {
						associateCombo.select(x);
						break;
					}
				}
				// Rebuilding the sub-type list with the stored sub-type selects it. If that
				// sub-type is not in the list for the main type, the first entry is selected and
				// stored on the measure.
				updateCombo2List(mSelectedMeasure.getAssociatedWithSub());
				
				descriptionTextEdit.setText(mSelectedMeasure.getDescription());			
				considerateMeasureCheck.setSelection(mSelectedMeasure.isMeasureToConsiderInFinal());
				globalDataCheck.setSelection(mSelectedMeasure.isGlobalResultsMeasure());	
				enrCheck.setSelection(mSelectedMeasure.isEnrBen());
				terCheck.setSelection(mSelectedMeasure.isTerBen());
				acuCheck.setSelection(mSelectedMeasure.isAcuBen());
				patCheck.setSelection(mSelectedMeasure.isPatBen());
				qaiCheck.setSelection(mSelectedMeasure.isQaiBen());
				segCheck.setSelection(mSelectedMeasure.isSegBen());	
				fimCheck.setSelection(mSelectedMeasure.isFimBen());
				renCheck.setSelection(mSelectedMeasure.isRenBen());
				visCheck.setSelection(mSelectedMeasure.isVisBen());
			}
			else {
				// The current situation and a general global row show no entry data, though a
				// general global row still shows its global tick.
				clearInsertDataFields();
				if(mMeasureType == MeasureTypeEn.eGLOBAL_GENERAL) // Global general only
					globalDataCheck.setSelection(mSelectedMeasure.isGlobalResultsMeasure());				
			}
		}
		else {
			enableFields(false);
			clearInsertDataFields();
		}
	}
	
	//==========================================================================================================================================================

	private void updateCombo2List() {
		updateCombo2List( null );
	}

	//==========================================================================================================================================================
	
	private void updateCombo2List(ImprovementMeasureResumeEn aImr) {
		// Builds the item list for the main type shown in associateCombo, using the REC-S variant
		// for ESSC units.
		String name = associateCombo.getText().trim();
		boolean isRecs = false;
		if( mCurrentUnit != null && mCurrentUnit.getUnitType() == UnitTypeEn.ESSC )
			isRecs = true;
		
		List<ImprovementMeasureResumeEn> list = ImprovementMeasureResumeEn.getList( ImprovementAssociationMeasureEn.fromName(name), isRecs );
		associateCombo2.removeAll();
		String item_sel_name = "";
		if( aImr != null )
			item_sel_name = aImr.toName();
		int sel_item_index = -1;
		int curr = 0;
		for(ImprovementMeasureResumeEn item: list) {
			associateCombo2.add(item.toName());
			if( item.toName().equals(item_sel_name) )
				sel_item_index = curr;
			curr++;
		}
		// Without a match, the first item is picked, and associateCombo2Changed stores it on the
		// selected measure and updates its unit.
		if( sel_item_index != -1 )
			associateCombo2.select(sel_item_index);
		else {
			associateCombo2.select(0);
			associateCombo2Changed();
		}
	}
	
	//==========================================================================================================================================================
	
	private void updateCurrentDataVisibility() {
		if( mSelectedMeasure != null ) {
			// Enables the whole group for normal and unique global rows and disables it otherwise;
			// single controls are then adjusted by row kind.
			if( mMeasureType != MeasureTypeEn.eCURRENT_SITUATION && mMeasureType != MeasureTypeEn.eGLOBAL_GENERAL ) // não é a medida actual, nem a global
				enableFields(true);
			else
				enableFields(false);	
			
			virtualFractionEdit.setEnabled(true);		
			Project pactive = Globals.coreWorker.getActiveProject();
			Unit ass_unit = pactive.getFraction(mSelectedMeasure.getVirtualFractionId());
			// A row without a virtual fraction stops here, so none of the adjustments below are
			// applied to it.
			if( ass_unit == null )
				return;
			
			String fname = ass_unit.getName();
			virtualFractionEdit.setText(fname);

			if( mMeasureType == MeasureTypeEn.eGLOBAL_AND_UNIQUE || mMeasureType == MeasureTypeEn.eGLOBAL_GENERAL ) {
				// When the fraction is flagged as belonging to a global results measure and the
				// automatic option is on, the global tick cannot be changed and no fraction name
				// is shown. Both global kinds keep the recalculation tick disabled.
				if( ass_unit.mIsAssociatedWithGlobalResultsMeasure && totalMeasureAutoCheck.getSelection() ) { 
					globalDataCheck.setEnabled(false);
					virtualFractionEdit.setText("");
				}
				else
					globalDataCheck.setEnabled(true);

				considerateMeasureCheck.setEnabled(false);
			}
			else if( mMeasureType != MeasureTypeEn.eCURRENT_SITUATION ) {
				associateCombo.setEnabled(true);
				associateCombo2.setEnabled(true);
				designationBtn.setEnabled(true);
				descriptionTextEdit.setEnabled(true);
				considerateMeasureCheck.setEnabled(true);
				observBtn.setEnabled(true);
				
				// A normal row cannot be made global while another global row exists.
				if( mExistsFinalMeasure ) // Já existe mas não a acual
					globalDataCheck.setEnabled(false);
			}
			// Every row except the current situation can show and reset its virtual fraction.
			if( mMeasureType != MeasureTypeEn.eCURRENT_SITUATION ) {
				associateMVCheck.setEnabled(true);
				virtualFractionEdit.setEnabled(true);	
				lblNewLabel_1.setEnabled(true);
			}
		}
		else {
			enableFields(false);
			clearInsertDataFields();
		}
	}
	
	//==========================================================================================================================================================
	
	private void enableFields(boolean aStatus) {
		// Only direct children of the group are set; each nested composite counts as one child.
		for(Control item: groupBox.getChildren())
			item.setEnabled(aStatus);
	}
	
	//==========================================================================================================================================================
	
	private void updateMeasureList() {	
		// The automatic global measure is rebuilt first, because the move below and the final
		// class depend on it.
		updateAutomaticGlobalMeasure();
		
		// Verificar na lista se existe a medida global de resultados
		int global_index = -1;
		for(ImprovementMeasure measure: mMeasures)
			if( measure.isGlobalResultsMeasure() ) {
				global_index = mMeasures.indexOf(measure);
				break;
			}
		// Moves the first global row to the end by appending it and then removing its old index.
		// The index is still valid because the append happens behind it. For current, G, A the
		// list becomes current, G, A, G and then current, A, G.
		if( global_index != -1 && global_index != mMeasures.size()-1 ) {
			mMeasures.add(mMeasures.get(global_index));
			mMeasures.remove(global_index);
		}
		
		checkFinalMeasure();
		
		// Setting the input each time keeps the table bound to mMeasures after rows were added or
		// moved.
		improvementsTable.setInput(mMeasures);
		improvementsTable.refresh();		
		// Column widths are fitted to the new contents after the class label is set.
		setFinalClass();
		autoSizeTable();
	}
	
	//==========================================================================================================================================================
	
	private void setFinalClass() {
		// Without a global results measure the label shows "-".
		String f_class = "-";

		ImprovementMeasure final_measure = null;
		for(ImprovementMeasure measure: mMeasures)
			if( measure.isGlobalResultsMeasure() ) {
				final_measure = measure;
				break;
			}
		
		if( final_measure != null ) {
			f_class = final_measure.getClasse();
			// With no stored class, the class comes from the ratio Ntc / Nt; with Ntc 50 and Nt
			// 100, 0.5 is passed to getFractionClass.
			if( f_class.isEmpty() ) {
				double nt = final_measure.getNt();
				// An Nt of zero is replaced by 0.01 to avoid dividing by zero.
				if( nt == 0 )
					nt = 0.01;
				f_class = ProjectData.getFractionClass(final_measure.getNtc() / nt);
			}
		}
		
		label_class.setText(f_class);
	}
	
	//==========================================================================================================================================================
	
	private void checkFinalMeasure() {
		// Recomputed from the list on every call, rather than kept up to date by the handlers.
		mExistsFinalMeasure = false;
		for(ImprovementMeasure meas: mMeasures)
			if( meas.isGlobalResultsMeasure() ) {
				mExistsFinalMeasure = true;
				break;
			}
	}
	
	//==========================================================================================================================================================
	
	private void justComboChanged() {
		String text = justCombo.getText();
		// The choice is stored on the unit at once, not on accept.
		mCurrentUnit.setNonExistingMeasureJustification(ImprovementMeasureJustificationEn.fromName(text));
		// J3 asks for the justification to be written in the general text area, so the heading
		// changes and a reminder appears.
		if( mCurrentUnit.getNonExistingMeasureJustification() == ImprovementMeasureJustificationEn.J3 ) {
			justLbl.setText("Justificação:");
			String mesg = "Deve descriminar a justificação no quadro por baixo do lado direito.";
			GUIAux.showWarningMessage(shell, "Justificação", mesg);
		}
		else
			justLbl.setText("Pressupostos das medidas de melhoria");		
	}
	
	//==========================================================================================================================================================
	
	private void defCoolChecked() {
		boolean checked = defCoolCheck.getSelection();
		// Stored on the unit at once; answering yes below also saves it as a preference.
		mCurrentUnit.setVar("CONSIDER_DEF_SYSTEM_COOLING", checked);
		String mesg = "Deseja que a opção escolhida passe a ser por defeito ?";
		int res = GUIAux.showQuestionMessage(shell, "Opção por defeito", mesg, SWT.NO | SWT.YES);
		if( res == SWT.YES )
			Globals.pref.setPreference("CONSIDER_DEF_SYSTEM_COOLING", checked);
		// The option changes the energy bill, so all results are recomputed. Only a table refresh
		// follows, since no rows change.
		updateAllMeasuresResults();
		improvementsTable.refresh();
	}
	
	//==========================================================================================================================================================
	
	private void benefitsChanged() {
		// Each call writes all nine benefit flags from the checkboxes into the selected measure.
		if( mSelectedMeasure == null ) {
			final String mesg = "Não possui nenhuma medida de melhoria seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}
	
		mSelectedMeasure.setEnrBen(enrCheck.getSelection());
		mSelectedMeasure.setTerBen(terCheck.getSelection());
		mSelectedMeasure.setAcuBen(acuCheck.getSelection());
		mSelectedMeasure.setPatBen(patCheck.getSelection());
	    mSelectedMeasure.setQaiBen(qaiCheck.getSelection());
	    mSelectedMeasure.setSegBen(segCheck.getSelection());
	    mSelectedMeasure.setFimBen(fimCheck.getSelection());
	    mSelectedMeasure.setRenBen(renCheck.getSelection());
	    mSelectedMeasure.setVisBen(visCheck.getSelection());
	}
	
	//==========================================================================================================================================================
	
	private void autoSizeTable() {
	   // Redraw is turned off while the columns are packed. A failure on one column is reported
	   // and the remaining columns are still packed.
	   improvementsTable.getTable().setRedraw(false);
	   for( TableColumn column : improvementsTable.getTable().getColumns() ) {
		   try
		   {
			   column.pack();
		   }
		   catch( Exception e )
		   {
			   Globals.coreWorker.sendCrashError( e , true );
		   }
	   }
	   improvementsTable.getTable().setRedraw(true);
   }

   //==========================================================================================================================================================
   
   // método atualiza as medidas de melhoria ao modificar as combobox de modo a colocar a unidade correcta
   
   void updateMeasureUnits(ImprovementMeasure aMeasure) {
		// Without a sub-type nothing changes, and a sub-type whose default unit is empty keeps the
		// measure's current unit.
		if( aMeasure.getAssociatedWithSub() != null )
		{
			String unit = aMeasure.getAssociatedWithSub().toUnit();
			if( !unit.isEmpty() )
			{
				aMeasure.setUnit(unit); // considera um valor pré-definido
			}
			improvementsTable.refresh(); // forçar actualização da tabela
		}
	}

	protected void defConsiderElectricityExportChecked() {
		// Enables the price field together with the option, stores the option on the unit and
		// shows the project's export price unrounded. All results are then recomputed and the list
		// redrawn.
		boolean selected = defConsiderElectricityExport.getSelection();
		defCEEPriceLbl.setEnabled(selected);
		defCEEPriceEdit.setEnabled(selected);
		defCEEPriceUnits.setEnabled(selected);
		mCurrentUnit.setVar("CONSIDER_EXPORT_ELECTRICITY", selected );
		
		Fuel exportElectricityFuel = mCurrentUnit.getProject().getFuel(Fuel.ELECTRICITY_EXPORT);
		
		if(selected)
			defCEEPriceEdit.setText(Double.toString(exportElectricityFuel.cost));
		else
			defCEEPriceEdit.setText( "" );
		
		String mesg = "Deseja que a opção escolhida passe a ser por defeito ?";
		// Yes also saves the option as a preference.
		int res = GUIAux.showQuestionMessage(shell, "Opção por defeito", mesg, SWT.NO | SWT.YES);
		if( res == SWT.YES )
			Globals.pref.setPreference("CONSIDER_EXPORT_ELECTRICITY", selected );
		updateAllMeasuresResults();
		updateMeasureList();
	}
	
	//==========================================================================================================================================================
	
	protected void defCEEPriceEdited()
	{
		// Ignored unless the current situation exports electricity.
		if( !mCurrentSituation.m_existsExportElectricity )
			return;
		
		String cost = defCEEPriceEdit.getText();
		Fuel exportElectricityFuel = mCurrentUnit.getProject().getFuel(Fuel.ELECTRICITY_EXPORT);		
		try {
			double val = Double.parseDouble(cost);
			// A negative price is rejected and the field reset to the stored price rounded to
			// three decimals. A parse failure resets it to the unrounded price.
			if( val < 0 ) {
				GUIAux.showWarningMessage(shell, "Preço da energia", "O preço por kWh de electricidade exportada não pode ser inferior a 0.");
				defCEEPriceEdit.setText(Double.toString(DMath.roundf(exportElectricityFuel.cost, 3)));
			} else	{
				// The price is written into the project's export fuel, which is shared by the
				// whole project, and every row is then recomputed.
				exportElectricityFuel.cost = val;
				updateAllMeasuresResults();
				updateMeasureList();
			}
		}
		catch( NumberFormatException e ) {
			GUIAux.showWarningMessage(shell, "Preço da energia", "O valor introduzido não é válido.");
			defCEEPriceEdit.setText(Double.toString(exportElectricityFuel.cost));
		}
	}
	
	//==========================================================================================================================================================
	
	/// DESIGNAÇÃO: "CALCULAR O TOTAL DA IMPLEMENTAÇÃO DE TODAS AS MEDIDAS DE MELHORIA AUTOMATICAMENTE"
	protected void totalMeasureAutoCheckChanged() {
		// The option is stored on the unit at once.
		mCurrentUnit.mIsGlobalResultsMeasureAutomatic = totalMeasureAutoCheck.getSelection();
		
		if( !mCurrentUnit.mIsGlobalResultsMeasureAutomatic ) {
			// passa a medida global a manual ou retira-a
			ImprovementMeasure globalMeasure = null;
			for(ImprovementMeasure measure: mMeasures)
				if( measure.isGlobalResultsMeasure() ) {
					globalMeasure = measure;
					break;
				}
			
			// When switched off, an existing global measure is either kept as a manual one, with
			// its fraction unflagged and its results recomputed, or removed from the list.
			if( globalMeasure != null ) {
				String mesg = "Deseja utilizar a medida de melhoria global automática existente como manual?"; 
				int res = GUIAux.showQuestionMessage(shell, "Medida de melhoria global", mesg, SWT.NO | SWT.YES);
				if( res == SWT.YES ) {
					globalMeasure.setAutomaticGlobalResultsMeasure(false);
					// Marcar a fracção associada a não ser de uma medida global automática
					int vfid = globalMeasure.getVirtualFractionId();
					Unit associatedUnit = mCurrentUnit.mProject.getFraction(vfid);
					if( associatedUnit != null )
						associatedUnit.mIsAssociatedWithGlobalResultsMeasure = false;
					
					updateMeasureResults(globalMeasure);
				}
				else {
					mMeasures.remove(globalMeasure);
					if( mSelectedMeasure == globalMeasure )
						mSelectedMeasure = null;
					// Removing that row can bring the justification combo back when no other
					// proposed measure remains.
					checkImprovMeasureJustification();
				}
			}
		}
		else {
			// When switched on, createGlobalResultsMeasure is called for the unit, and the list is
			// then reloaded from the unit's stored measures.
			ImprovementMeasureData.createGlobalResultsMeasure(mCurrentUnit, mMeasures);
			
			// Ir buscar novamente a lista de medidas baseando-se na fracção
			updateMeasureListToShow("");
			// The reloaded clones carry no fresh results, so every row is recomputed.
			updateAllMeasuresResults();
		}
		// updateMeasureList rebuilds the automatic global measure again while the option is on.
		updateMeasureList();
	}
	
    //==========================================================================================================================================================
	
	// Caso haja o parâmetro global resultado este passa a ser a soma de todos (não globais)
	protected void improvementMeasureCostChanged() {
		// Sums cost and maintenance of every measure marked for recalculation except the current
		// situation and the global one. With A at 1000 and 50 a year, B at 2000 and 0, and C
		// unmarked, a global measure gets 3000 and 50, each only if that value is in automatic
		// mode. The global measure is found only when it is itself marked for recalculation.
		ImprovementMeasure globalMeasure = null;
		double totalCost = 0;
		double totalMaintenanceCost = 0;
		for( ImprovementMeasure measure : mMeasures )
			if( measure != mCurrentSituation && measure.isMeasureToConsiderInFinal() ) {
				if( measure.isGlobalResultsMeasure() )
					globalMeasure = measure;
				else {
					totalCost += measure.getMeasureCost();
					totalMaintenanceCost += measure.getAnnualMaintenanceCost();
				}
			}
		
		if(globalMeasure!=null ) {
			if( globalMeasure.mIsMeasureCostAutomatic )
				globalMeasure.setMeasureCost(totalCost);
			if( globalMeasure.mIsMeasureMaintenanceCostAutomatic )
				globalMeasure.setAnnualManCost(totalMaintenanceCost);
		}
	}
	
	//==========================================================================================================================================================

	// Actualizar a medida global automática derivada dos valores todos todas as medidas
	protected void updateAutomaticGlobalMeasure() {
		// An existing automatic global measure is always replaced. It is removed from the list,
		// clearAutomaticGlobalResultsMeasures is called on the project, and a new one is built
		// from the current list. When none exists but the option is on, one is created, and a null
		// result from the builder adds nothing.
		ImprovementMeasure globalAutomatic = null;
		for(ImprovementMeasure measure: mMeasures)
			if( measure.isAutomaticGlobalResultsMeasure() ) {
				globalAutomatic = measure;
				break;
			}
		
		if( globalAutomatic != null ) {
			mMeasures.remove(globalAutomatic);
			
			mCurrentUnit.mProject.clearAutomaticGlobalResultsMeasures();
			ImprovementMeasure measure = ImprovementMeasureData.createGlobalResultsMeasure(mCurrentUnit, mMeasures);
			if( measure != null ) {
				mMeasures.add(measure);
				updateMeasureResults(measure);
			}
		}
		else if( totalMeasureAutoCheck.getSelection() ) {
			ImprovementMeasure measure = ImprovementMeasureData.createGlobalResultsMeasure(mCurrentUnit, mMeasures);
			if( measure != null ) {
				mMeasures.add(measure);
				updateMeasureResults(measure);
			}
		}
	}
	
   //==========================================================================================================================================================
	
	private void potentialCalculateBtnClicked() {
		// Runs the REH report for EHSC units and the REC-S report otherwise, and writes it into
		// the unit's JSON holder, created if missing. The result line turns red when unfulfilled
		// potential was found and blue when none was.
		Display d = Display.getDefault();
		String message = "Resultado: Calculado";
		int color = SWT.COLOR_BLUE;
		
		if( mCurrentUnit.mImprovementPotentialInfo == null )
			mCurrentUnit.mImprovementPotentialInfo = new JSONObject();
			

		if( mCurrentUnit.getUnitType() == UnitTypeEn.EHSC ) {
			ImprovementKernel.UnitREHEnergyReductionPotentialReport report = ImprovementKernel.getUnitREHSurroundingsReductionReport(mCurrentUnit);
			ImprovementKernel.reportToJson( mCurrentUnit.mImprovementPotentialInfo , report );
			if( ImprovementKernel.existsAnyPotentialToFulfill(report) ) {
				message+= " : Foram encontrados potenciais de medidas de melhoria por implementar (ver resultados)";
				color = SWT.COLOR_RED;
			}
			else
				message+= " : Não foram encontrados potenciais de medidas de melhoria por implementar";
		}
		else {
			ImprovementKernel.UnitRECSEnergyReductionPotentialReport report = ImprovementKernel.getUnitRECSSurroundingsReductionReport(mCurrentUnit);
			ImprovementKernel.reportToJson(mCurrentUnit.mImprovementPotentialInfo, report);
			if( ImprovementKernel.existsAnyPotentialToFulfill(report) ) {
				message+= " : Foram encontrados potenciais de medidas de melhoria por implementar (ver resultados)";
				color = SWT.COLOR_RED;
			}
			else
				message+= " : Não foram encontrados potenciais de medidas de melhoria por implementar";
		}
		potentialResultInfo.setForeground(d.getSystemColor(color));
		potentialResultInfo.setText(message);		
	}
   
   //==========================================================================================================================================================
	
	private void seePotentialResultBtnClicked() {
		// The report view needs a calculation made since accept or cancel last cleared the stored
		// report.
		if( mCurrentUnit.mImprovementPotentialInfo == null ) {
			GUIAux.showWarningMessage(shell, "Potencial de medidas de melhoria", "Necessita de calcular o potencial de medidas de melhoria primeiro.");
			return;
		}
		
		TextWindow win = new TextWindow(shell);
		win.open( null , "base/potential_report.html" );
	}
   
   //==========================================================================================================================================================

	private void potentialAutoCalculateChecked() {
		// Only stores the flag; the calculation runs from setUp the next time the dialog opens.
		mCurrentUnit.mPotentialAutoCalculation = potentialAutoCalculateCheck.getSelection();
	}
}
