/*
 * Lets the user edit a VentilationEN15242 calculation for the current unit in a modal SWT dialog,
 * and shows the resulting air-change rate, flow, fan energy and heat-recovery yield as values
 * change. open builds the widgets, and setUp clones the passed object, loads its state into the
 * controls and runs the first calculation. Each widget handler writes its value straight into the
 * cloned ventilation field and then usually calls updateRphValue, which reads the results back
 * from that object and rewrites the result labels. Pressing Aceitar hands the clone back from
 * open; Cancelar or closing the window makes open return null.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.Config;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.utils.DMath;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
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
import org.eclipse.swt.custom.ScrolledComposite;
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
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Callers construct it with a parent shell, may set verificationFlow, and then call open, which
 * blocks until the dialog closes. Every other method is a handler or refresh helper wired to
 * widgets in createContents. They all share the ventilation field as the one model they edit, and
 * the result labels are rebuilt from that model after each change.
 */
public class VentilationEN15242Window extends Dialog {
    
    /**
     * Working copy that every handler edits. setUp obtains it by cloning backVentilation, and
     * acceptBtnClicked returns it as result. It is null until setUp runs, so nothing that reads it
     * can run before then.
     */
    private VentilationEN15242 ventilation = null;
    /**
     * The object handed to open. The dialog only calls clone on it in setUp and never writes
     * through this field, so edits reach the caller only through the object that open returns.
     */
    private VentilationEN15242 backVentilation = null;
    /**
     * Ventilator whose cell is being edited. The cell modifier's getValue sets it when JFace opens
     * an editor, and modify reads it later, because modify is given the TableItem rather than the
     * model element. modify does nothing while it is null.
     */
    private VentilationEN15242.Ventilator currentVentilator = null;
    //Minimum flow to verify against (-1 when not applicable) -------------------
    public double verificationFlow = -1.0;
    //---------------------------------------------------------------------------    
    private boolean mIsRECS = false;
    /**
     * Set in setUp when the project's process type is EXISTENT. In updateRphValue it switches the
     * result row to show recommended minimums and the bathroom window area instead of a coloured
     * pass/fail check, and in setUp it is one of the conditions for enabling the bathroom-window
     * field.
     */
    private boolean mIsExistingBuilding = false;
    /**
     * Minimum rph for units that are not ESSC. setUp overwrites this initial 0.5 with 0.5 for
     * calculation models from eJUL_2021 onwards and with 0.4 for older models, so the initial
     * value only matters before setUp runs.
     */
    private double mMinRphREHValue = 0.5;
    /**
     * The result of the window
     */
    private VentilationEN15242 result;
    /**
     * This window object
     */
    private Shell shell;
    /**
     * The text fields commit on focus loss, not on each keystroke. Their FocusAdapter handlers
     * parse the text and store it in ventilation, which is why acceptBtnClicked forces focus onto
     * the shell before it takes the result.
     */
    private Text buildingHeightEdit;
    private Text buildingDistEdit;
    private Text winVelEdit;
    private Text n50ValueEdit;
    private Text fixedOpeningsEdit;
    private Text autoReg2PaEdit;
    private Text autoReg10PaEdit;
    private Text autoReg20PaEdit;
    private Table ductTable;
    private Combo nFacadesCombo;
    private Button otherBuildingsCheck;
    private Label lblBuildingHeight;
    private Label lblBuildingDist;
    private Label lblBuildingHeightUnit;
    private Label lblBuildingDistUnit;
    private Label lblVelocidadeMdiaDo;
    private Combo windVelCombo;
    private Label windVelUnit;
    private Button n50Check;
    private Label lbln50Unit;
    private Label lblreaDeAberturas;
    private Label lblCm;
    private Label lblCaudalNominalDe;
    private Label lblAutoregulvelApa;
    private Label lblMh;
    private Label lblAutoregulvelApa_1;
    private Label label_2;
    private Label lblAutoregulvelApa_2;
    private Label label_4;
    /**
     * These three duct controls, and the two ventilator controls further down, are Labels that
     * show an image and act as buttons through a mouseDown listener. They respond to the mouse
     * press rather than to a selection event.
     */
    private Label addDuctBtn;
    private Label editDuctBtn;
    private Label removeDuctBtn;
    private Label lblRphEstimadoEm;
    private Label lblRphFinal;
    private Label rphVerificationLbl;
    private Label rphMinLbl;
    private Button reportBtn;
    private Group grpEnquadramentoDoEdifcio;
    private Group grpPermeabilidadeAoAr;
    private Button acceptBtn;
    private Button cancelBtn;
    private Group grpVentilaoMecnica;
    private Table table;
    private TableViewer tableViewer;
    private Label deleteVentilatorBtn;
    private Label newVentilatorBtn;
    private Button hasMechanicalVentCheck;
    private Button isHybridVentCheck;
    private TableColumn tblclmnNewColumn;
    private TableViewerColumn tableViewerColumn;
    private TableColumn tblclmnNewColumn_1;
    private TableViewerColumn tableViewerColumn_1;
    private TableColumn tblclmnNewColumn_2;
    private TableViewerColumn tableViewerColumn_2;
    private TableColumn tblclmnNewColumn_3;
    private TableViewerColumn tableViewerColumn_3;
    private TableColumn tblclmnNewColumn_4;
    private TableViewerColumn tableViewerColumn_4;
    private TableColumn tblclmnNewColumn_5;
    private TableViewerColumn tableViewerColumn_5;
    private TableColumn tblclmnNewColumn_6;
    private TableViewerColumn tableViewerColumn_6;
    private Composite composite_1;
    private Label lblNewLabel_1;
    private Label energyLbl;
    private Label lblNewLabel_3;
    private Label yieldLbl;
    private Button sumBypassCheck;
    private Label descRphLbl;
    private Label lblNewLabel_4;
    private Label numberWindowsLbl;
    private Text numberWindowsEdit;
    private Label lblUn;
    private Label ventilatorsWorkDurationLbl;
    private Text ventilatorsWorkDurationEdit;
    private Label ventilatorsWorkDurationUnitLbl;
    private Label windowAreaCalculationResultLbl;
    private Group grpPermeabilidadeDePortas;
    private Label lblSemClasse;
    private Label lblClasse;
    private Label lblClasse_1;
    private Label lblClasse_2;
    private Label lblClasse_3;
    private Text noClassAreaText;
    private Label lblM;
    private Text class1AreaText;
    private Text class2AreaText;
    private Text class3AreaText;
    private Text class4AreaText;
    private Label label;
    private Label label_1;
    private Label label_3;
    private Label label_5;
    private Button noClassAutoCheck;
    private Button class1AutoCheck;
    private Button class2AutoCheck;
    private Button class3AutoCheck;
    private Button class4AutoCheck;
    private Label lblAdicionarValor;
    private Text addNoClassAreaText;
    private Text addClass1AreaText;
    private Text addClass2AreaText;
    private Text addClass3AreaText;
    private Text addClass4AreaText;
    private Label label_6;
    private Label label_7;
    private Label label_8;
    private Label label_9;
    private Label label_10;
    private Composite composite_2;
    private ScrolledComposite scrolledComposite;
    
    /**
     * Taken from the parent shell in open before setUp runs. updateRphValue and the table label
     * provider use it to look up system colours, so it must be assigned before either of them is
     * called.
     */
    private Display display;
    
    
    /**
     * @param aParent
     */
    VentilationEN15242Window(Shell aParent) {        
        super(aParent);
        // createContents copies this title into the shell through getText.
        setText("Ventilação segundo o Manual SCE");
    }
    
    
    /**
     * Open de window
     * @param aVent
     * @return the new ventilation (or null case cancelled)
     */
    public VentilationEN15242 open(VentilationEN15242 aVent) {
        
        // Kept only so that setUp can clone it after the widgets exist.
        backVentilation = aVent;
        
        // The widgets must exist before setUp fills them, so the shell is built and shown first
        // and then populated within the same call.
        createContents();
        shell.open();
        shell.layout();
        
        Shell parent = this.getParent();
        // Must be assigned before setUp, because the colour lookups in updateRphValue run during
        // setUp.
        display = parent.getDisplay();
        
        // Loads the model into the widgets, attaches the table providers and editors, and computes
        // the first results.
        setUp();

        // A standard SWT modal loop: the call blocks here and dispatches events until a button
        // handler or the window's close box disposes the shell. An exception thrown by any handler
        // is caught inside the loop and passed to Globals.coreWorker.sendCrashError, so the dialog
        // keeps running instead of leaving open.
        while (!shell.isDisposed()) {
            try {
                if (!display.readAndDispatch())
                    display.sleep();
            }
            catch (Exception e) {
                Globals.coreWorker.sendCrashError(e, true);
            }
        }
        
        // Holds the edited clone when Aceitar was pressed. It stays null after Cancelar or when
        // the window is closed, because nothing else assigns it.
        return result;
    }
    
    
    private void createContents() {
        
        // APPLICATION_MODAL blocks the rest of the application while the loop in open runs. RESIZE
        // and MAX let the user enlarge the dialog, and the scrolled area below takes up the extra
        // space.
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.MAX);
        shell.setSize(790, 950);
        shell.setText(getText());

        Font font = Globals.coreWorker.normalFont;
        Font fontBold = Globals.coreWorker.boldFont;
        Font fontSmall = Globals.coreWorker.smallFont;
        
        shell.setFont(font);
        shell.setLayout(new GridLayout(5, false));
        
        // All of the form sits in composite_2, inside a vertically scrolling ScrolledComposite
        // that spans the shell's five grid columns. This keeps the long form reachable when the
        // shell is shorter than its content.
        ScrolledComposite scrolledComposite = new ScrolledComposite(shell, SWT.V_SCROLL);
        scrolledComposite.setLayout(new GridLayout());
        GridData gd_scrolledComposite = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd_scrolledComposite.horizontalSpan = 5;
        gd_scrolledComposite.heightHint = 850;
        scrolledComposite.setLayoutData(gd_scrolledComposite);
        scrolledComposite.setExpandVertical(true);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setAlwaysShowScrollBars(true);

        
        // composite_2 uses the same five-column grid. Most rows below span all five columns so
        // that each group fills the width.
        composite_2 = new Composite(scrolledComposite, SWT.NONE);
        composite_2.setLayout(new GridLayout(5, false));
        
        GridData gd_composite_2 = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
        gd_composite_2.minimumHeight = 800;
        composite_2.setLayoutData(gd_composite_2);
        scrolledComposite.setContent(composite_2);
        
        
        lblNewLabel_4 = new Label(composite_2, SWT.NONE);
        lblNewLabel_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
        lblNewLabel_4.setSize(250, 15);
        lblNewLabel_4.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        lblNewLabel_4.setText("Cálculo da ventilação segundo o Manual SCE");
        lblNewLabel_4.setFont(font);
        //---------------------------------------------------------------------------
        grpEnquadramentoDoEdifcio = new Group(composite_2, SWT.NONE);
        grpEnquadramentoDoEdifcio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
        grpEnquadramentoDoEdifcio.setSize(750, 126);
        grpEnquadramentoDoEdifcio.setLayout(new GridLayout(8, false));
        grpEnquadramentoDoEdifcio.setFont(font);
        grpEnquadramentoDoEdifcio.setText("Enquadramento do edifício");
        
        // The group's eight-column grid is filled cell by cell. The unnamed empty Labels created
        // throughout this method only occupy cells so that the next widget starts in the intended
        // column. Adding or removing one shifts every later widget in the same container.
        Label lblNewLabel = new Label(grpEnquadramentoDoEdifcio, SWT.NONE);
        lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        lblNewLabel.setText("Nº de fachadas expostas ao exterior");
        lblNewLabel.setFont(font);
        
        nFacadesCombo = new Combo(grpEnquadramentoDoEdifcio, SWT.READ_ONLY);
        nFacadesCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        // The combo is READ_ONLY, so only the two items that setUp adds can be selected.
        // nFacadesComboChanged maps the selected index to a facade count.
        nFacadesCombo.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.nFacadesComboChanged();
            }
        });
        nFacadesCombo.setFont(font);
        new Label(grpEnquadramentoDoEdifcio, SWT.NONE);
        new Label(grpEnquadramentoDoEdifcio, SWT.NONE);
        new Label(grpEnquadramentoDoEdifcio, SWT.NONE);
        
        // Toggles the obstacle height and distance fields through otherBuildingsChecked, which
        // also stores the flag in the model.
        otherBuildingsCheck = new Button(grpEnquadramentoDoEdifcio, SWT.CHECK);
        otherBuildingsCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 7, 1));
        otherBuildingsCheck.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.otherBuildingsChecked();
            }
        });
        otherBuildingsCheck.setFont(font);
        otherBuildingsCheck.setText("Existem edifícios ou obstáculos à frente das fachadas com ventilação");

        new Label(grpEnquadramentoDoEdifcio, SWT.NONE);
        
        lblBuildingHeight = new Label(grpEnquadramentoDoEdifcio, SWT.NONE);
        lblBuildingHeight.setText("Altura do obstáculo");
        lblBuildingHeight.setFont(font);
        
        buildingHeightEdit = new Text(grpEnquadramentoDoEdifcio, SWT.BORDER);
        GridData gd_buildingHeightEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_buildingHeightEdit.widthHint = 40;
        buildingHeightEdit.setLayoutData(gd_buildingHeightEdit);
        // Both obstacle fields share obstacleDataChanged, which re-reads and stores both values
        // whichever field lost focus.
        buildingHeightEdit.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.obstacleDataChanged();
            }
        });
        buildingHeightEdit.setFont(font);
        
        lblBuildingHeightUnit = new Label(grpEnquadramentoDoEdifcio, SWT.NONE);
        lblBuildingHeightUnit.setText("m");
        lblBuildingHeightUnit.setFont(font);
        
        lblBuildingDist = new Label(grpEnquadramentoDoEdifcio, SWT.NONE);
        lblBuildingDist.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblBuildingDist.setText("Distância ao obstáculo");
        lblBuildingDist.setFont(font);
        
        buildingDistEdit = new Text(grpEnquadramentoDoEdifcio, SWT.BORDER);
        GridData gd_buildingDistEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_buildingDistEdit.widthHint = 40;
        buildingDistEdit.setLayoutData(gd_buildingDistEdit);
        buildingDistEdit.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.obstacleDataChanged();
            }
        });
        buildingDistEdit.setFont(font);
        
        lblBuildingDistUnit = new Label(grpEnquadramentoDoEdifcio, SWT.NONE);
        lblBuildingDistUnit.setText("m");
        lblBuildingDistUnit.setFont(font);
        new Label(grpEnquadramentoDoEdifcio, SWT.NONE);
        new Label(grpEnquadramentoDoEdifcio, SWT.NONE);
        
        lblVelocidadeMdiaDo = new Label(grpEnquadramentoDoEdifcio, SWT.NONE);
        lblVelocidadeMdiaDo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        lblVelocidadeMdiaDo.setText("Velocidade média do vento a 10 m de altura");
        lblVelocidadeMdiaDo.setFont(font);
        
        windVelCombo = new Combo(grpEnquadramentoDoEdifcio, SWT.READ_ONLY);
        windVelCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        // Index 0 means the default velocity and index 1 lets the user type a value in winVelEdit.
        // windVelComboChanged keeps the field's enabled state in step with the selection.
        windVelCombo.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.windVelComboChanged();
            }
        });
        windVelCombo.setFont(font);
        winVelEdit = new Text(grpEnquadramentoDoEdifcio, SWT.BORDER);
        winVelEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        winVelEdit.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.windSpeedEditChanged();
            }
        });
        winVelEdit.setFont(font);
        windVelUnit = new Label(grpEnquadramentoDoEdifcio, SWT.NONE);
        windVelUnit.setText("m/s");
        windVelUnit.setFont(font);

        grpPermeabilidadeAoAr = new Group(composite_2, SWT.NONE);
        grpPermeabilidadeAoAr.setLayout(new GridLayout(8, false));
        grpPermeabilidadeAoAr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
        grpPermeabilidadeAoAr.setText("Permeabilidade e aberturas de admissão de ar na fachada");
        grpPermeabilidadeAoAr.setFont(font);
        
        n50Check = new Button(grpPermeabilidadeAoAr, SWT.CHECK);
        n50Check.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        // Checking this enables n50ValueEdit and sets the model's measured-n50 flag through
        // n50Checked.
        n50Check.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.n50Checked();
            }
        });
        n50Check.setText("Foi medido o valor n50");
        n50Check.setFont(font);
        n50ValueEdit = new Text(grpPermeabilidadeAoAr, SWT.BORDER);
        n50ValueEdit.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.n50ValueEdited();
            }
        });
        n50ValueEdit.setFont(font);
        lbln50Unit = new Label(grpPermeabilidadeAoAr, SWT.NONE);
        lbln50Unit.setText("h⁻¹");
        lbln50Unit.setFont(font);
        new Label(grpPermeabilidadeAoAr, SWT.NONE);
        new Label(grpPermeabilidadeAoAr, SWT.NONE);
        new Label(grpPermeabilidadeAoAr, SWT.NONE);
        new Label(grpPermeabilidadeAoAr, SWT.NONE);
        
        lblreaDeAberturas = new Label(grpPermeabilidadeAoAr, SWT.NONE);
        lblreaDeAberturas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        lblreaDeAberturas.setText("Área de aberturas fixas ou reguláveis manualmente");
        lblreaDeAberturas.setFont(font);
        fixedOpeningsEdit = new Text(grpPermeabilidadeAoAr, SWT.BORDER);
        GridData gd_fixedOpeningsEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_fixedOpeningsEdit.widthHint = 35;
        fixedOpeningsEdit.setLayoutData(gd_fixedOpeningsEdit);
        // The fixed-openings field and the three self-regulating flow fields share
        // openingsAreaEdited, which re-parses and stores all four values whenever any one of them
        // loses focus.
        fixedOpeningsEdit.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.openingsAreaEdited();
            }
        });
        fixedOpeningsEdit.setFont(font);
        lblCm = new Label(grpPermeabilidadeAoAr, SWT.NONE);
        lblCm.setText("cm²");
        lblCm.setFont(font);
        new Label(grpPermeabilidadeAoAr, SWT.NONE);
        
        numberWindowsLbl = new Label(grpPermeabilidadeAoAr, SWT.NONE);
        numberWindowsLbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        numberWindowsLbl.setText("Número de janelas nas instalações sanitárias");
        numberWindowsLbl.setFont(font);
        numberWindowsEdit = new Text(grpPermeabilidadeAoAr, SWT.BORDER);
        numberWindowsEdit.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.numberWindowsEdited();
            }
        });
        // The initial "0" is replaced in setUp. It is cleared when bathroom windows do not apply
        // and set to the stored count when they do.
        numberWindowsEdit.setText("0");
        numberWindowsEdit.setFont(font);
        GridData gd_numberWindowsEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gd_numberWindowsEdit.widthHint = 35;
        numberWindowsEdit.setLayoutData(gd_numberWindowsEdit);
        
        lblUn = new Label(grpPermeabilidadeAoAr, SWT.NONE);
        lblUn.setText("un");
        lblUn.setFont(font);
        
        windowAreaCalculationResultLbl = new Label(grpPermeabilidadeAoAr, SWT.NONE);
        windowAreaCalculationResultLbl.setToolTipText("Área da abertura das janelas das I.S. considerada no cálculo.\nSe foram mostrados dois valores corresponde à área com os ventiladores ligados / desligados.");
        windowAreaCalculationResultLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Placeholder text that setUp clears. updateRphValue later writes the real area for
        // existing buildings; as the tooltip says, it shows two values separated by "/" when the
        // area differs with ventilators on and off.
        windowAreaCalculationResultLbl.setText("Área considerada no cálculo : 600 cm²");
        windowAreaCalculationResultLbl.setFont(font);
        
        lblCaudalNominalDe = new Label(grpPermeabilidadeAoAr, SWT.NONE);
        lblCaudalNominalDe.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
        lblCaudalNominalDe.setText("Caudal nominal de aberturas auto-reguláveis :");
        lblCaudalNominalDe.setFont(font);
        
        new Label(grpPermeabilidadeAoAr, SWT.NONE);
        new Label(grpPermeabilidadeAoAr, SWT.NONE);
        new Label(grpPermeabilidadeAoAr, SWT.NONE);
        new Label(grpPermeabilidadeAoAr, SWT.NONE);
        lblAutoregulvelApa = new Label(grpPermeabilidadeAoAr, SWT.NONE);
        lblAutoregulvelApa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        lblAutoregulvelApa.setAlignment(SWT.RIGHT);
        lblAutoregulvelApa.setText("Auto-regulável a 2Pa");
        lblAutoregulvelApa.setFont(font);
        
        lblAutoregulvelApa_1 = new Label(grpPermeabilidadeAoAr, SWT.NONE);
        lblAutoregulvelApa_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
        lblAutoregulvelApa_1.setText("Auto-regulável a 10Pa");
        lblAutoregulvelApa_1.setFont(font);
        lblAutoregulvelApa_1.setAlignment(SWT.RIGHT);
        new Label(grpPermeabilidadeAoAr, SWT.NONE);

        lblAutoregulvelApa_2 = new Label(grpPermeabilidadeAoAr, SWT.NONE);
        lblAutoregulvelApa_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
        lblAutoregulvelApa_2.setText("Auto-regulável a 20Pa");
        lblAutoregulvelApa_2.setFont(font);
        lblAutoregulvelApa_2.setAlignment(SWT.RIGHT);
        autoReg2PaEdit = new Text(grpPermeabilidadeAoAr, SWT.BORDER);
        GridData gd_autoReg2PaEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_autoReg2PaEdit.widthHint = 45;
        autoReg2PaEdit.setLayoutData(gd_autoReg2PaEdit);
        autoReg2PaEdit.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.openingsAreaEdited();
            }
        });
        autoReg2PaEdit.setFont(font);
        lblMh = new Label(grpPermeabilidadeAoAr, SWT.NONE);
        lblMh.setText("m³/h");
        lblMh.setFont(font);
        autoReg10PaEdit = new Text(grpPermeabilidadeAoAr, SWT.BORDER);
        GridData gd_autoReg10PaEdit = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        gd_autoReg10PaEdit.widthHint = 45;
        autoReg10PaEdit.setLayoutData(gd_autoReg10PaEdit);
        autoReg10PaEdit.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.openingsAreaEdited();
            }
        });
        autoReg10PaEdit.setFont(font);
        label_2 = new Label(grpPermeabilidadeAoAr, SWT.NONE);
        label_2.setText("m³/h");
        label_2.setFont(font);
        
        new Label(grpPermeabilidadeAoAr, SWT.NONE);
        new Label(grpPermeabilidadeAoAr, SWT.NONE);
        autoReg20PaEdit = new Text(grpPermeabilidadeAoAr, SWT.BORDER);
        GridData gd_autoReg20PaEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_autoReg20PaEdit.widthHint = 45;
        autoReg20PaEdit.setLayoutData(gd_autoReg20PaEdit);
        autoReg20PaEdit.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.openingsAreaEdited();
            }
        });
        autoReg20PaEdit.setFont(font);
        label_4 = new Label(grpPermeabilidadeAoAr, SWT.NONE);
        label_4.setText("m³/h");
        label_4.setFont(font);
        
        // Eleven columns hold a leading label column, then a value cell and a unit or spacer cell
        // for each permeability class (no class and classes 1 to 4). The rows are, in order: class
        // headers, "Automático" checkboxes, the area used in the calculation, and an extra area to
        // add.
        grpPermeabilidadeDePortas = new Group(composite_2, SWT.NONE);
        grpPermeabilidadeDePortas.setText("Áreas e permeabilidade ao ar de portas e janelas");
        grpPermeabilidadeDePortas.setLayout(new GridLayout(11, false));
        grpPermeabilidadeDePortas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
        
        new Label(grpPermeabilidadeDePortas, SWT.NONE);
        
        lblSemClasse = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        lblSemClasse.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        lblSemClasse.setText("Sem classe");
        lblSemClasse.setFont(font);
        lblSemClasse.setAlignment(SWT.RIGHT);
        
        new Label(grpPermeabilidadeDePortas, SWT.NONE);
        
        lblClasse = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        lblClasse.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        lblClasse.setText("Classe 1");
        lblClasse.setFont(font);
        lblClasse.setAlignment(SWT.RIGHT);
        
        new Label(grpPermeabilidadeDePortas, SWT.NONE);
        
        lblClasse_1 = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        lblClasse_1.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        lblClasse_1.setText("Classe 2");
        lblClasse_1.setFont(font);
        lblClasse_1.setAlignment(SWT.RIGHT);
        
        new Label(grpPermeabilidadeDePortas, SWT.NONE);
        
        lblClasse_2 = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        lblClasse_2.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        lblClasse_2.setText("Classe 3");
        lblClasse_2.setFont(font);
        lblClasse_2.setAlignment(SWT.RIGHT);
        
        new Label(grpPermeabilidadeDePortas, SWT.NONE);
        
        lblClasse_3 = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        lblClasse_3.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        lblClasse_3.setText("Classe 4");
        lblClasse_3.setFont(font);
        lblClasse_3.setAlignment(SWT.RIGHT);
        
        new Label(grpPermeabilidadeDePortas, SWT.NONE);
        new Label(grpPermeabilidadeDePortas, SWT.NONE);
        
        // Each "Automático" box stores its state in the matching model flag and redraws that
        // class's column through the matching UpdateInfo method, which also recalculates the
        // results.
        noClassAutoCheck = new Button(grpPermeabilidadeDePortas, SWT.CHECK);
        noClassAutoCheck.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.noClassAutoChecked();
            }
        });
        noClassAutoCheck.setText("Automático");
        noClassAutoCheck.setFont(font);
        
        new Label(grpPermeabilidadeDePortas, SWT.NONE);
        
        class1AutoCheck = new Button(grpPermeabilidadeDePortas, SWT.CHECK);
        class1AutoCheck.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.class1AutoChecked();
            }
        });
        class1AutoCheck.setText("Automático");
        class1AutoCheck.setFont(font);
        
        new Label(grpPermeabilidadeDePortas, SWT.NONE);
        
        class2AutoCheck = new Button(grpPermeabilidadeDePortas, SWT.CHECK);
        class2AutoCheck.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.class2AutoChecked();
            }
        });
        class2AutoCheck.setText("Automático");
        class2AutoCheck.setFont(font);
        
        new Label(grpPermeabilidadeDePortas, SWT.NONE);
        
        class3AutoCheck = new Button(grpPermeabilidadeDePortas, SWT.CHECK);
        class3AutoCheck.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.class3AutoChecked();
            }
        });
        class3AutoCheck.setText("Automático");
        class3AutoCheck.setFont(font);
        
        new Label(grpPermeabilidadeDePortas, SWT.NONE);
        
        class4AutoCheck = new Button(grpPermeabilidadeDePortas, SWT.CHECK);
        class4AutoCheck.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.class4AutoChecked();
            }
        });
        class4AutoCheck.setText("Automático");
        class4AutoCheck.setFont(font);
        
        new Label(grpPermeabilidadeDePortas, SWT.NONE);
        new Label(grpPermeabilidadeDePortas, SWT.NONE);
        
        // The area fields hold the manual value, stored in the model's ...Hardcoded fields. While
        // a class is automatic, its UpdateInfo disables the field and shows the computed area
        // instead.
        noClassAreaText = new Text(grpPermeabilidadeDePortas, SWT.BORDER);
        noClassAreaText.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.noClassAreaTextEdited();
            }
        });
        noClassAreaText.setText("0.0");
        noClassAreaText.setFont(font);
        noClassAreaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        lblM = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        lblM.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblM.setText("m²");
        lblM.setFont(font);
        
        class1AreaText = new Text(grpPermeabilidadeDePortas, SWT.BORDER);
        class1AreaText.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.class1AreaTextEdited();
            }
        });
        class1AreaText.setText("0.0");
        class1AreaText.setFont(font);
        class1AreaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        label = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        label.setText("m²");
        label.setFont(font);
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        
        class2AreaText = new Text(grpPermeabilidadeDePortas, SWT.BORDER);
        class2AreaText.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.class2AreaTextEdited();
            }
        });
        class2AreaText.setText("0.0");
        class2AreaText.setFont(font);
        class2AreaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        label_1 = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        label_1.setText("m²");
        label_1.setFont(font);
        label_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        
        class3AreaText = new Text(grpPermeabilidadeDePortas, SWT.BORDER);
        class3AreaText.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.class3AreaTextEdited();
            }
        });
        class3AreaText.setText("0.0");
        class3AreaText.setFont(font);
        class3AreaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        label_3 = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        label_3.setText("m²");
        label_3.setFont(font);
        label_3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        
        class4AreaText = new Text(grpPermeabilidadeDePortas, SWT.BORDER);
        class4AreaText.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.class4AreaTextEdited();
            }
        });
        class4AreaText.setText("0.0");
        class4AreaText.setFont(font);
        class4AreaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        label_5 = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        label_5.setText("m²");
        label_5.setFont(font);
        
        lblAdicionarValor = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        lblAdicionarValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblAdicionarValor.setText("Adicionar área");
        lblAdicionarValor.setFont(font);
        
        // The "Adicionar área" fields store an extra area in the model's ...ToAdd fields. They are
        // never disabled, so an extra area can be given whether or not the class is automatic.
        addNoClassAreaText = new Text(grpPermeabilidadeDePortas, SWT.BORDER);
        addNoClassAreaText.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.addNoClassAreaTextEdited();
            }
        });
        addNoClassAreaText.setText("0.0");
        addNoClassAreaText.setFont(font);
        addNoClassAreaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        label_6 = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        label_6.setText("m²");
        label_6.setFont(font);
        label_6.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        
        addClass1AreaText = new Text(grpPermeabilidadeDePortas, SWT.BORDER);
        addClass1AreaText.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.addClass1AreaTextEdited();
            }
        });
        addClass1AreaText.setText("0.0");
        addClass1AreaText.setFont(font);
        addClass1AreaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        label_7 = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        label_7.setText("m²");
        label_7.setFont(font);
        label_7.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        
        addClass2AreaText = new Text(grpPermeabilidadeDePortas, SWT.BORDER);
        addClass2AreaText.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.addClass2AreaTextEdited();
            }
        });
        addClass2AreaText.setText("0.0");
        addClass2AreaText.setFont(font);
        addClass2AreaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        label_8 = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        label_8.setText("m²");
        label_8.setFont(font);
        label_8.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        
        addClass3AreaText = new Text(grpPermeabilidadeDePortas, SWT.BORDER);
        addClass3AreaText.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.addClass3AreaTextEdited();
            }
        });
        addClass3AreaText.setText("0.0");
        addClass3AreaText.setFont(font);
        addClass3AreaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        label_9 = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        label_9.setText("m²");
        label_9.setFont(font);
        label_9.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        
        addClass4AreaText = new Text(grpPermeabilidadeDePortas, SWT.BORDER);
        addClass4AreaText.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.addClass4AreaTextEdited();
            }
        });
        addClass4AreaText.setText("0.0");
        addClass4AreaText.setFont(font);
        addClass4AreaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        label_10 = new Label(grpPermeabilidadeDePortas, SWT.NONE);
        label_10.setText("m²");
        label_10.setFont(font);
        //---------------------------------------------------------------------------
        Group grpCondutasDeVentilao = new Group(composite_2, SWT.NONE);
        grpCondutasDeVentilao.setLayout(new GridLayout(2, false));
        GridData gd_grpCondutasDeVentilao = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
        gd_grpCondutasDeVentilao.minimumHeight = 40;
        grpCondutasDeVentilao.setLayoutData(gd_grpCondutasDeVentilao);
        grpCondutasDeVentilao.setText("Condutas de ventilação natural");
        grpCondutasDeVentilao.setFont(font);

        // A plain Table that updateDuctData rebuilds completely. Row i is built from element i of
        // ventilation.getDuctLst(), and the edit and remove handlers map a selection index back to
        // a duct through that same position.
        ductTable = new Table(grpCondutasDeVentilao, SWT.BORDER | SWT.FULL_SELECTION);
        GridData gd_ductTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3);
        gd_ductTable.heightHint = 80;
        ductTable.setLayoutData(gd_ductTable);
        ductTable.setHeaderVisible(true);
        ductTable.setFont(fontSmall);
        
        TableColumn tblclmnTipo = new TableColumn(ductTable, SWT.CENTER);
        tblclmnTipo.setToolTipText("Tipo de conduta");
        tblclmnTipo.setWidth(100);
        tblclmnTipo.setText("Tipo");
        
        TableColumn tblclmnNDeCondutas = new TableColumn(ductTable, SWT.CENTER);
        tblclmnNDeCondutas.setToolTipText("Número de condutas iguais");
        tblclmnNDeCondutas.setWidth(100);
        tblclmnNDeCondutas.setText("Nº de condutas iguais");
        
        TableColumn tblclmnCaudalNominalmh = new TableColumn(ductTable, SWT.CENTER);
        tblclmnCaudalNominalmh.setToolTipText("Tipo de perda de carga na conduta");
        tblclmnCaudalNominalmh.setWidth(100);
        tblclmnCaudalNominalmh.setText("Perda de carga");
        
        TableColumn tblclmnAlturaDaConduta = new TableColumn(ductTable, SWT.CENTER);
        tblclmnAlturaDaConduta.setToolTipText("Altura da conduta");
        tblclmnAlturaDaConduta.setWidth(100);
        tblclmnAlturaDaConduta.setText("  Altura da conduta (m)");

        TableColumn tblclmnTipoDeCobertura = new TableColumn(ductTable, SWT.CENTER);
        tblclmnTipoDeCobertura.setToolTipText("Inclinação da cobertura (apenas para condutas de extracção)");
        tblclmnTipoDeCobertura.setWidth(100);
        tblclmnTipoDeCobertura.setText("Inclinação da cobertura");
        
        removeDuctBtn = new Label(grpCondutasDeVentilao, SWT.NONE);
        removeDuctBtn.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseDown(MouseEvent e) {
                VentilationEN15242Window.this.removeDuctBtnClicked();
            }
        });
        // SWTResourceManager loads the images as classpath resources relative to this class.
        removeDuctBtn.setImage(SWTResourceManager.getImage(VentilationEN15242Window.class, "/delete_16.png"));
        removeDuctBtn.setFont(font);
        
        editDuctBtn = new Label(grpCondutasDeVentilao, SWT.NONE);
        editDuctBtn.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseDown(MouseEvent e) {
                VentilationEN15242Window.this.editDuctBtnClicked();
            }
        });
        editDuctBtn.setImage(SWTResourceManager.getImage(VentilationEN15242Window.class, "/64_16.png"));
        editDuctBtn.setFont(font);
        
        addDuctBtn = new Label(grpCondutasDeVentilao, SWT.NONE);
        addDuctBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        addDuctBtn.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseDown(MouseEvent e) {
                VentilationEN15242Window.this.addDuctBtnClicked();
            }
        });
        addDuctBtn.setImage(SWTResourceManager.getImage(VentilationEN15242Window.class, "/112_16.png"));
        addDuctBtn.setFont(font);
        //---------------------------------------------------------------------------
        hasMechanicalVentCheck = new Button(composite_2, SWT.CHECK);
        hasMechanicalVentCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        hasMechanicalVentCheck.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.hasMechanicalVentChecked();
            }
        });
        hasMechanicalVentCheck.setText("Possui exaustão ou insuflação por meios mecânicos de funcionamento prolongado");
        hasMechanicalVentCheck.setFont(font);
        //---------------------------------------------------------------------------
        ventilatorsWorkDurationLbl = new Label(composite_2, SWT.NONE);
        ventilatorsWorkDurationLbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        ventilatorsWorkDurationLbl.setText("Número de horas diárias de funcionamento dos ventiladores");
        ventilatorsWorkDurationLbl.setFont(font);
        
        // Hours per day that the fans run. ventilatorsWorkDurationEdited checks it against the
        // range 0 to 24, and hasMechanicalVentChecked keeps it disabled for ESSC units.
        ventilatorsWorkDurationEdit = new Text(composite_2, SWT.BORDER);
        ventilatorsWorkDurationEdit.addFocusListener(new FocusAdapter() {
            
            @Override
            public void focusLost(FocusEvent e) {
                VentilationEN15242Window.this.ventilatorsWorkDurationEdited();
            }
        });
        ventilatorsWorkDurationEdit.setText("0.0");
        ventilatorsWorkDurationEdit.setFont(font);
        GridData gd_ventilatorsWorkDurationEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gd_ventilatorsWorkDurationEdit.widthHint = 35;
        ventilatorsWorkDurationEdit.setLayoutData(gd_ventilatorsWorkDurationEdit);
        
        ventilatorsWorkDurationUnitLbl = new Label(composite_2, SWT.NONE);
        ventilatorsWorkDurationUnitLbl.setText("h");
        ventilatorsWorkDurationUnitLbl.setFont(font);
        
        new Label(composite_2, SWT.NONE);
        
        // Checking this lowers any ventilator pressure above 20 Pa to 20 Pa in
        // isHybridVentChecked.
        isHybridVentCheck = new Button(composite_2, SWT.CHECK);
        isHybridVentCheck.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.isHybridVentChecked();
            }
        });
        isHybridVentCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        isHybridVentCheck.setText("Ventilação por meios híbridos de baixa pressão (< 20 Pa)");
        isHybridVentCheck.setFont(font);
        //---------------------------------------------------------------------------
        sumBypassCheck = new Button(composite_2, SWT.CHECK);
        sumBypassCheck.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.sumBypassChecked();
            }
        });
        sumBypassCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        sumBypassCheck.setText("Existe bypass ao recuperador de calor no Verão");
        sumBypassCheck.setFont(font);
        
        grpVentilaoMecnica = new Group(composite_2, SWT.NONE);
        grpVentilaoMecnica.setText("Ventilação mecânica");
        grpVentilaoMecnica.setLayout(new GridLayout(2, false));
        GridData gd_grpVentilaoMecnica = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
        gd_grpVentilaoMecnica.minimumHeight = 40;
        grpVentilaoMecnica.setLayoutData(gd_grpVentilaoMecnica);
        grpVentilaoMecnica.setFont(font);
        
        // The column header texts here act as keys. The label provider switches on each column's
        // header text, and the cell modifier switches on the column properties set in
        // attachCellEditors. The header strings, the property array and both sets of switch labels
        // must therefore stay identical, or cells render empty and edits are ignored.
        tableViewer = new TableViewer(grpVentilaoMecnica, SWT.BORDER | SWT.FULL_SELECTION);
        table = tableViewer.getTable();
        table.setHeaderVisible(true);
        GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3);
        gd_table.heightHint = 80;
        table.setLayoutData(gd_table);
        table.setFont(fontSmall);
        
        tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        tblclmnNewColumn = tableViewerColumn.getColumn();
        tblclmnNewColumn.setToolTipText("Tipo de ventilador");
        tblclmnNewColumn.setWidth(100);
        tblclmnNewColumn.setText("Tipo");
        
        tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
        tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
        tblclmnNewColumn_1.setAlignment(SWT.CENTER);
        tblclmnNewColumn_1.setToolTipText("Caudal nominal (m³/h)");
        tblclmnNewColumn_1.setWidth(100);
        tblclmnNewColumn_1.setText("Qn");
        
        tableViewerColumn_2 = new TableViewerColumn(tableViewer, SWT.NONE);
        tblclmnNewColumn_2 = tableViewerColumn_2.getColumn();
        tblclmnNewColumn_2.setAlignment(SWT.CENTER);
        tblclmnNewColumn_2.setToolTipText("É conhecida a pressão total do ventilador e rendimento");
        tblclmnNewColumn_2.setWidth(100);
        tblclmnNewColumn_2.setText("Pressão conhecida");
        
        tableViewerColumn_3 = new TableViewerColumn(tableViewer, SWT.NONE);
        tblclmnNewColumn_3 = tableViewerColumn_3.getColumn();
        tblclmnNewColumn_3.setAlignment(SWT.CENTER);
        tblclmnNewColumn_3.setToolTipText("Pressão total (Pa)");
        tblclmnNewColumn_3.setWidth(100);
        tblclmnNewColumn_3.setText("Pressão");
        
        tableViewerColumn_4 = new TableViewerColumn(tableViewer, SWT.NONE);
        tblclmnNewColumn_4 = tableViewerColumn_4.getColumn();
        tblclmnNewColumn_4.setAlignment(SWT.CENTER);
        tblclmnNewColumn_4.setToolTipText("Rendimento total do ventilador(%)");
        tblclmnNewColumn_4.setWidth(100);
        tblclmnNewColumn_4.setText("Rendimento");
        
        tableViewerColumn_5 = new TableViewerColumn(tableViewer, SWT.NONE);
        tblclmnNewColumn_5 = tableViewerColumn_5.getColumn();
        tblclmnNewColumn_5.setAlignment(SWT.CENTER);
        tblclmnNewColumn_5.setToolTipText("Tem sistema de recuperação de calor");
        tblclmnNewColumn_5.setWidth(100);
        tblclmnNewColumn_5.setText("Recuperador");
        
        tableViewerColumn_6 = new TableViewerColumn(tableViewer, SWT.NONE);
        tblclmnNewColumn_6 = tableViewerColumn_6.getColumn();
        tblclmnNewColumn_6.setAlignment(SWT.CENTER);
        tblclmnNewColumn_6.setToolTipText("Rendimento da recuperação de calor (%)");
        tblclmnNewColumn_6.setWidth(100);
        tblclmnNewColumn_6.setText("Rend. Recup.");
        
        // Both handlers return at once when mechanical ventilation is off. When it is on, they
        // change the ventilator list and call update.
        deleteVentilatorBtn = new Label(grpVentilaoMecnica, SWT.NONE);
        deleteVentilatorBtn.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseDown(MouseEvent e) {
                VentilationEN15242Window.this.deleteVentilatorBtnClicked();
            }
        });
        deleteVentilatorBtn.setImage(SWTResourceManager.getImage(VentilationEN15242Window.class, "/delete_16.png"));
        deleteVentilatorBtn.setFont(font);
        
        newVentilatorBtn = new Label(grpVentilaoMecnica, SWT.NONE);
        newVentilatorBtn.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseDown(MouseEvent e) {
                VentilationEN15242Window.this.newVentilatorBtnClicked();
            }
        });
        newVentilatorBtn.setImage(SWTResourceManager.getImage(VentilationEN15242Window.class, "/112_16.png"));
        newVentilatorBtn.setFont(font);
        //---------------------------------------------------------------------------
        new Label(grpVentilaoMecnica, SWT.NONE);
        //---------------------------------------------------------------------------
        lblRphEstimadoEm = new Label(composite_2, SWT.NONE);
        // The results row: the nominal rph and flow, followed by the minimum check or the
        // recommended minimum. setUp and updateRphValue rewrite both label texts, so these initial
        // texts are placeholders.
        lblRphEstimadoEm.setText("Rph estimado em condições nominais: ");
        lblRphEstimadoEm.setFont(font);

        lblRphFinal = new Label(composite_2, SWT.NONE);
        GridData gd_lblRphFinal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_lblRphFinal.widthHint = 180;
        lblRphFinal.setLayoutData(gd_lblRphFinal);
        lblRphFinal.setText("h⁻¹");
        lblRphFinal.setFont(fontBold);
        
        rphVerificationLbl = new Label(composite_2, SWT.NONE);
        rphVerificationLbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        rphVerificationLbl.setText("Verificação de caudal mínimo: ");
        rphVerificationLbl.setFont(font);

        rphMinLbl = new Label(composite_2, SWT.NONE);
        GridData gd_rphMinLbl = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_rphMinLbl.widthHint = 45;
        rphMinLbl.setLayoutData(gd_rphMinLbl);
        rphMinLbl.setText("h⁻¹");
        rphMinLbl.setFont(fontBold);
        //---------------------------------------------------------------------------
        
        Composite composite = new Composite(composite_2, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
        GridLayout gl_composite = new GridLayout(5, false);
        gl_composite.marginWidth = 0;
        gl_composite.marginHeight = 0;
        composite.setLayout(gl_composite);
        
        composite_1 = new Composite(composite, SWT.NONE);
        GridLayout gl_composite_1 = new GridLayout(4, false);
        gl_composite_1.marginHeight = 0;
        gl_composite_1.marginWidth = 0;
        composite_1.setLayout(gl_composite_1);
        composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        lblNewLabel_1 = new Label(composite_1, SWT.NONE);
        lblNewLabel_1.setText("Wvm :");
        lblNewLabel_1.setFont(font);
        
        energyLbl = new Label(composite_1, SWT.NONE);
        GridData gd_energyLbl = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_energyLbl.widthHint = 110;
        energyLbl.setLayoutData(gd_energyLbl);
        energyLbl.setText("0.0 kWh/ano");
        energyLbl.setFont(fontBold);
        
        lblNewLabel_3 = new Label(composite_1, SWT.NONE);
        lblNewLabel_3.setText("Rendimento recuperador:");
        lblNewLabel_3.setFont(font);
        
        yieldLbl = new Label(composite_1, SWT.NONE);
        GridData gd_yieldLbl = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_yieldLbl.widthHint = 60;
        yieldLbl.setLayoutData(gd_yieldLbl);
        yieldLbl.setText("0 %");
        yieldLbl.setFont(fontBold);
        
        // setUp hides this button right after the window is built.
        reportBtn = new Button(composite, SWT.NONE);
        GridData gd_reportBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_reportBtn.widthHint = 80;
        reportBtn.setLayoutData(gd_reportBtn);
        reportBtn.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.reportBtnClicked();
            }
        });
        reportBtn.setText("Relatório");
        reportBtn.setFont(font);
        
        cancelBtn = new Button(composite, SWT.NONE);
        GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_cancelBtn.widthHint = 80;
        cancelBtn.setLayoutData(gd_cancelBtn);
        cancelBtn.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.cancelBtnClicked();
            }
        });
        cancelBtn.setText("Cancelar");
        cancelBtn.setFont(font);
        //---------------------------------------------------------------------------
        acceptBtn = new Button(composite, SWT.NONE);
        GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_acceptBtn.widthHint = 80;
        acceptBtn.setLayoutData(gd_acceptBtn);
        acceptBtn.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {
                VentilationEN15242Window.this.acceptBtnClicked();
            }
        });
        acceptBtn.setText("Aceitar");
        acceptBtn.setFont(font);
        
        new Label(composite, SWT.NONE);

        
        // The minimum size comes from composite_2's preferred size, so the scrollbar appears once
        // the shell is smaller than the whole form.
        scrolledComposite.setMinSize(composite_2.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        scrolledComposite.setExpandVertical(true);
        
        // On every resize, the minimum height is recomputed from composite_2.computeSize and the
        // content is laid out again, so the scroll range follows the content.
        scrolledComposite.addListener(SWT.Resize, event -> {
            
            int height = scrolledComposite.getClientArea().height;
            scrolledComposite.setMinHeight(composite_2.computeSize(height, SWT.DEFAULT).y);
            
            composite_2.layout();
        });
    }




    /**
     * Attaches long Portuguese help texts through GUIAux.createToolTip to the facade combo and the
     * two obstacle fields.
     */
    private void setToolTips() {
        
        String mss = "Considera-se que a fração tem apenas 1 fachada exposta ao exterior, quando a área\n" +
                     "dessa fachada representa mais de 70% da área total de fachadas da fração e quando\n" +
                     "existem aberturas de ventilação apenas nessa fachada\n" +
                     "Nos restantes casos considera-se que existem duas ou mais fachadas.";
        GUIAux.createToolTip(nFacadesCombo, mss);
        
        mss = "Altura do obstáculo/edifício situado em frente à fachada. Corresponde à maior\n" +
              "distância entre o ponto mais alto da fachada (nível da cobertura) do obstáculo\n" +
              "e o nível do terreno do edifício em estudo (m)." +
              "\nNo caso do terreno ou fachada possuírem diferentes níveis, considera-se a maior\n" +
              "distância na vertical.";
        GUIAux.createToolTip(buildingHeightEdit, mss);
        
        mss = "Distância ao obstáculo, correspondente à maior distância entre a fachada do\n" +
              "edifício em estudo e a fachada do obstáculo/edifício situado em frente (m)" +
               "\nNos casos em que existam vários obstáculos às fachadas que se traduzam em\n" +
               "diversos valores de distâncias considerar a maior distância";
        GUIAux.createToolTip(buildingDistEdit, mss);
    }
    
    
    
    
    
    /**
     * Runs once from open, after the widgets and display exist. It clones the input, reads the
     * unit's calculation model, type and process type, fills every control from the clone, then
     * attaches the table providers and editors and computes the first results. Several steps
     * depend on order: the flags and mMinRphREHValue must be set before the first updateRphValue,
     * the content provider before setInput, and the checkbox selections before the handlers that
     * read them.
     */
    private void setUp() {
        
        reportBtn.setVisible(false);
        
        if (backVentilation != null) {
            
            try {
                // Every later handler works on this clone. If it were skipped, ventilation would
                // stay null and the first read below would throw.
                ventilation = backVentilation.clone();
            }
            catch (CloneNotSupportedException e) {
                Globals.coreWorker.sendCrashError(e, true);
            }
        }
          
        Unit unit = Globals.coreWorker.getCurrentUnit();
        // Compares the calculation model's toValue against eJUL_2021. Newer models label the field
        // "Área de aberturas fixas" and require at least 0.5 h⁻¹. Older models include manually
        // adjustable openings in the label and require 0.4 h⁻¹.
        if (AddonsKernel.getCalculationMethod(unit).toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
            lblreaDeAberturas.setText("Área de aberturas fixas");
            mMinRphREHValue = 0.5;
        }
        else {
            lblreaDeAberturas.setText("Área de aberturas fixas ou reguláveis manualmente");
            mMinRphREHValue = 0.4;
        }
        
        // ESSC units switch the check from rph to flow in m³/h compared with verificationFlow, and
        // keep the daily hours field disabled.
        if (unit.getUnitType() == UnitTypeEn.ESSC)
            mIsRECS = true;
        
        Project project = unit.getProject();
        if (project.getProcessType() == ProcessTypeEn.EXISTENT)
            mIsExistingBuilding = true;
        
        // A stored facade count of exactly 1 selects "Uma", and any other count selects "Duas ou
        // mais". For example, a stored 3 shows the second item and becomes 2 only if the user
        // changes the combo.
        nFacadesCombo.add("Uma");
        nFacadesCombo.add("Duas ou mais");
        if (ventilation.getNExposedFacades() == 1)
            nFacadesCombo.select(0);
        else
            nFacadesCombo.select(1);
        
        // Each enable... helper below also calls updateRphValue, so the result labels are already
        // computed while setUp runs.
        if (ventilation.existsOtherBuildings()) {
            enableOtherBuildingsData(true);
            otherBuildingsCheck.setSelection(true);
        } else {
            enableOtherBuildingsData(false);
        }

        windVelCombo.add("Por defeito do REH");
        windVelCombo.add("Especificar");
        if (ventilation.isDefaultWindVel()) {
            enableWindVelData(false);
            windVelCombo.select(0);
        } else {
            enableWindVelData(true);
            windVelCombo.select(1);
        }

        if (ventilation.wasMeasuredN50()) {
            enableN50Data(true);
            n50Check.setSelection(true);
        } else {
            enableN50Data(false);
        }
        
        // Existing buildings get a "recommended" label and new ones a "verification" label. ESSC
        // units refer to flow and the others to Rph; updateRphValue fills in the matching value.
        if (mIsExistingBuilding) {
            if (mIsRECS)
                rphVerificationLbl.setText("Caudal mínimo recomendado : ");
            else
                rphVerificationLbl.setText("Rph mínimo recomendado : ");
        }
        else {
            if (mIsRECS)
                rphVerificationLbl.setText("Verificação de caudal mínimo: ");
            else
                rphVerificationLbl.setText("Verificação de Rph mínimo: ");
        }
        
        //---------------------------------------
        fixedOpeningsEdit.setText(Double.toString(ventilation.getFixedOpeningsArea()));
        // Double.toString always shows a decimal point, so a stored 0 appears as "0.0".
        autoReg2PaEdit.setText(Double.toString(ventilation.getA2Flow()));
        autoReg10PaEdit.setText(Double.toString(ventilation.getA10Flow()));
        autoReg20PaEdit.setText(Double.toString(ventilation.getA20Flow()));
        //---------------------------------------
        
        hasMechanicalVentCheck.setSelection(ventilation.mHasMechanicalVentilation);

        // The bathroom-window field applies only to existing buildings that are not ESSC and use a
        // model older than eJUL_2021. For example, an existing residential unit on an older model
        // gets mNumberBathroomWindows shown; every other case gets the controls disabled and the
        // field emptied.
        boolean bathroomWindowsEnabled = false;
        if (mIsExistingBuilding && !mIsRECS && AddonsKernel.getCalculationMethod(unit).toValue() < CalculationModelEn.eJUL_2021.toValue())
            bathroomWindowsEnabled = true;
        
        numberWindowsLbl.setEnabled(bathroomWindowsEnabled);
        numberWindowsEdit.setEnabled(bathroomWindowsEnabled);
        lblUn.setEnabled(bathroomWindowsEnabled);
        windowAreaCalculationResultLbl.setEnabled(bathroomWindowsEnabled);
        windowAreaCalculationResultLbl.setText("");
        
        if (bathroomWindowsEnabled == false)
            numberWindowsEdit.setText("");
        else
            numberWindowsEdit.setText(Integer.toString(ventilation.mNumberBathroomWindows));
       
        
        // Refreshes the duct table and computes the first results, then sets the label and content
        // providers. JFace needs a content provider before setInput, which updateMechData calls.
        // The cell editors come next, and hasMechanicalVentChecked runs last so that it reads the
        // checkbox just restored from the model and enables the dependent widgets to match.
        updateDuctData();
        updateRphValue();
        setToolTips();
        setLabelProvider();
        updateMechData();
        attachCellEditors(tableViewer);
        updateSummerBypassCheck();
        hasMechanicalVentChecked();
        
        // The automatic flags are restored first, because each UpdateInfo call below reads them to
        // choose between the computed and the manual area.
        noClassAutoCheck.setSelection(ventilation.mNoClassWindowAreaAuto);
        class1AutoCheck.setSelection(ventilation.mClass1WindowAreaAuto);
        class2AutoCheck.setSelection(ventilation.mClass2WindowAreaAuto);
        class3AutoCheck.setSelection(ventilation.mClass3WindowAreaAuto);
        class4AutoCheck.setSelection(ventilation.mClass4WindowAreaAuto);
        
        noClassUpdateInfo();
        class1UpdateInfo();
        class2UpdateInfo();
        class3UpdateInfo();
        class4UpdateInfo(); 
        
        GUIAux.packWindow(shell);
        Point size = shell.getSize();
        int width = size.x;
        size.x = (int) ((double)width * 1.15);
    }

    
    
    /**
     * With heat recovery the box is enabled and shows the model's bypass flag. Without it the box
     * is disabled and unchecked on screen only, because only sumBypassChecked writes the model
     * flag.
     */
    private void updateSummerBypassCheck() {
        
        if (ventilation.hasHeatRecovery()) {
            sumBypassCheck.setEnabled(true);
            sumBypassCheck.setSelection(ventilation.mHasSummerHeatRecBypass);
        }
        else {
            sumBypassCheck.setEnabled(false);
            sumBypassCheck.setSelection(false);
        }
    }
    
    
    
    /**
     * Recomputes every result label from the model and is called after almost every edit. It first
     * shows the nominal rph and flow. Existing buildings then get the recommended minimum and the
     * bathroom window area. Other buildings get a pass or fail value coloured green or dark red.
     * It ends by refreshing energy and yield.
     */
    private void updateRphValue() {
        
        // Returns early once the shell is disposed, because the labels written below would no
        // longer exist.
        if (shell.isDisposed())
            return;
        
        Unit unit = Globals.coreWorker.getCurrentUnit();
        
        //Calculo para o REH -------------------------------------------------
        double baseRph = ventilation.getRph();
        // The flow in m³/h is the unrounded rph times the unit volume. For example, 0.6 h⁻¹ in a
        // 250 m³ unit shows "0.6 h⁻¹ (150.0 m³/h)".
        double rph = DMath.roundf(baseRph, 2);
        double flow = DMath.roundf(baseRph * unit.getVolume(), 1);

        //final value ---------------------------------------
        lblRphFinal.setText(Double.toString(rph) + " h⁻¹ (" + Double.toString(flow) + " m³/h)");
        

        // Existing buildings get no pass/fail colouring; the label only states the minimum to aim
        // for.
        if (mIsExistingBuilding) { 
        
            if (mIsRECS) {
                // The -1 sentinel means no flow requirement was given, so "N.A." is shown instead
                // of a value.
                if (verificationFlow != -1)
                    rphMinLbl.setText(Double.toString(verificationFlow) + " m³/h");
                else
                    rphMinLbl.setText("N.A.");
            }
            else {
                rphMinLbl.setText(" " + mMinRphREHValue + " h⁻¹");
            }
                
            // The int casts truncate the areas. For example, 612.7 cm² is shown as 612.
            int windowAreaWithVentilators = (int)ventilation.getBathroomWindowAreaUsedWithVentilators();
            int windowAreaWithoutVentilators = (int)ventilation.getBathroomWindowAreaUsedWithoutVentilators();

            boolean showOnlyOne = false;
            int oneToShow = windowAreaWithVentilators; 
                
            // Equal areas show one number, and different areas show "with/without". For example,
            // 600 and 400 give "600/400 cm²", while 300 and 300 give "300 cm²".
            if (windowAreaWithVentilators == windowAreaWithoutVentilators) {
                showOnlyOne = true;
                if (oneToShow == 0)
                    oneToShow = windowAreaWithoutVentilators;
            }

            String areaText = Integer.toString(oneToShow);
                
            if (showOnlyOne == false)
                areaText = areaText + "/" + windowAreaWithoutVentilators;

            String text = "Área considerada no cálculo : " + areaText + " cm²";
            windowAreaCalculationResultLbl.setText( text );
        }
        else {
            int rColor = SWT.COLOR_DARK_RED;
            int gColor = SWT.COLOR_DARK_GREEN;
            
            //Calculo para a verificacao do caudal -------------------------------
            rph = DMath.roundf(ventilation.getRph(true), 2);
            int color = gColor;
            
            // ESSC units compare the nominal flow with verificationFlow. For example, 150.0
            // against 180.0 turns the label dark red, and 200.0 leaves it dark green. Without a
            // requirement the label says "N.A." and keeps the green colour.
            if (mIsRECS) {
                if (verificationFlow != -1) {
                    if (flow < verificationFlow)
                        color = rColor;
                    rphMinLbl.setText(Double.toString(flow) + " m³/h > " + Double.toString(verificationFlow) + " m³/h");
                }
                else {
                    rphMinLbl.setText("N.A.");
                }
            }
            else {
                // For example, 0.38 h⁻¹ on an older model (minimum 0.4) turns the label dark red,
                // and 0.45 h⁻¹ leaves it dark green.
                if (rph < mMinRphREHValue)
                    color = rColor;
                rphMinLbl.setText(Double.toString(rph) + " h⁻¹");
            }
            rphMinLbl.setForeground(display.getSystemColor(color));
        }
        
        // Energy and yield depend on the same inputs, so they are refreshed on every
        // recalculation.
        updateEnergyAndYield();
    }
    
    
    
    private void updateEnergyAndYield() {
        
        double energy = DMath.roundf(ventilation.getVentilatorsEnergyUse(), 2);
        // The heat recovery value is multiplied by 100 for display as a percentage, so 0.753 shows
        // as "75.3 %".
        double yield = DMath.roundf(ventilation.getHeatRecovery() * 100, 2);
        
        energyLbl.setText(Double.toString(energy) + " kWh/ano");
        yieldLbl.setText(Double.toString(yield) + " %");
    }
    
    
    

    
    /**
     * Clears the duct table and adds one row per duct in list order, which keeps the selection
     * index equal to the list index.
     */
    private void updateDuctData() {
        
        ductTable.removeAll();
        
        for ( VentilationEN15242.PassiveDuct duct : ventilation.getDuctLst() ) {
            
            TableItem item = new TableItem(ductTable, SWT.NONE);
            
            String type = "Exaustão";
            // Any duct that is not extraction is shown as admission ("Admissão").
            if (duct.mIsExtraction == false)
                type = "Admissão";
            item.setText(0, type);
            
            item.setText(1, Integer.toString(duct.mNumberEquals));
            
            item.setText(2, duct.mPressureLoss.toName());
            
            item.setText(3, Double.toString(duct.getHeight()));
            
            // Roof slope applies only to extraction ducts; admission ducts show "--".
            String roofType = "--";
            if (duct.mIsExtraction)
                roofType = duct.mRoofType.toName();
            item.setText(4, roofType);
        }
            
    }
    
    
    
    
    
    /**
     * Enables the n50 field and its unit label. When enabled, the field shows the model's n50;
     * when disabled, it is emptied. The model's n50 value itself is left unchanged, and the
     * results are recalculated.
     */
    private void enableN50Data(boolean aEnable) {
        
        n50ValueEdit.setEnabled(aEnable);
        lbln50Unit.setEnabled(aEnable);
        
        if (aEnable == true)
            n50ValueEdit.setText(Double.toString(ventilation.getN50()));
        else
            n50ValueEdit.setText("");
        
        updateRphValue();
    }
    

    
    



    /**
     * Enables wind data according with param
     * @param aEnable
     */
    private void enableWindVelData(boolean aEnable) {
        
        // The text is always rewritten with getBaseWindVelocity, whether the field is enabled or
        // not. Switching modes therefore replaces whatever the user had typed with the velocity
        // the model reports.
        winVelEdit.setEnabled(aEnable);
        windVelUnit.setEnabled(aEnable);
        
        winVelEdit.setText(Double.toString(DMath.roundf(ventilation.getBaseWindVelocity(), 2)));
        
        updateRphValue();        
    }
    


    
    
    
    /**
     * Enables obstacle data according with param
     * @param aEnable
     */
    private void enableOtherBuildingsData(boolean aEnable) {
        
        lblBuildingHeight.setEnabled(aEnable);
        buildingHeightEdit.setEnabled(aEnable);
        lblBuildingHeightUnit.setEnabled(aEnable);
        
        lblBuildingDist.setEnabled(aEnable);
        buildingDistEdit.setEnabled(aEnable);
        lblBuildingDistUnit.setEnabled(aEnable);
        
        // When enabled, the fields show the model's height and distance; when disabled, they are
        // emptied. The model values are kept either way.
        if (aEnable == true) {
            buildingHeightEdit.setText(Double.toString(ventilation.getHobst()));
            buildingDistEdit.setText(Double.toString(ventilation.getDob()));
        } else {
            buildingHeightEdit.setText("");
            buildingDistEdit.setText("");
        }
        
        updateRphValue();
    }
    
    

    
    
    private void reportBtnClicked() {
        
        // Opens TextWindow on the "base/ventilacao_en15242.html" resource, with this shell as
        // parent.
        TextWindow win = new TextWindow(shell);
        win.open(null, "base/ventilacao_en15242.html");
    }
    
    
    
    private void cancelBtnClicked() {
        
        // Leaves result unchanged, so open returns null unless Aceitar was pressed earlier;
        // disposing the shell ends the loop in open.
        shell.close();
    }
    
    
    
    
    
    private void acceptBtnClicked() {
        
        // Taking focus away from the field being edited fires its focusLost handler, which stores
        // the value just typed in the model before result is captured.
        shell.forceFocus();
        shell.forceFocus();
        // The clone itself becomes the result, so every edit made in the dialog is returned to the
        // caller.
        result = ventilation;
        
        Unit unit = Globals.coreWorker.getCurrentUnit();
        // The null checks let this run when there is no current unit or when the unit has no RECS
        // data.
        if (unit != null) {
            UnitRecsData recsdata = unit.getRecsData();
            if (recsdata != null)
                recsdata.updateAutoVentilationEquipment();
        }
        
        shell.close();
    }
    
    
    
    
    /**
     * Asks for confirmation, then removes the selected duct from the model by object (the
     * selection index is used to look it up) and redraws the table and results. Without a
     * selection it only shows a warning.
     */
    private void removeDuctBtnClicked() {
        
        int sel = ductTable.getSelectionIndex();
        
        if (sel == -1) {
            
            GUIAux.showWarningMessage(shell, "Erro", "Nenhuma conduta selecionada.");
            return;
        }
        
        int res = GUIAux.showQuestionMessage(shell, "Eliminar conduta", "Tem a certeza que quer eliminar a conduta?", SWT.YES | SWT.NO);
        
        if (res != SWT.YES)
            return;
        
        List<VentilationEN15242.PassiveDuct> ducts = ventilation.getDuctLst();
        ventilation.removeDuct( ducts.get(sel) );
        updateDuctData();
        updateRphValue();
    }
    
    
    
    private void editDuctBtnClicked() {
        
        int sel = ductTable.getSelectionIndex();
        
        if (sel == -1) {
            
            GUIAux.showWarningMessage(shell, "Erro", "Nenhuma conduta selecionada.");
            return;
        }
        
        // DuctNaturalFlowWindow returns an edited duct, or null when cancelled. Only a non-null
        // result replaces the original, and the original is passed to replaceDuct so it can be
        // found by reference.
        DuctNaturalFlowWindow win = new DuctNaturalFlowWindow(shell);
        List<VentilationEN15242.PassiveDuct> ducts = ventilation.getDuctLst();
        VentilationEN15242.PassiveDuct res = win.open( ducts.get(sel) );
        
        if (res != null) {
            ventilation.replaceDuct( ducts.get(sel), res );
            updateDuctData();
            updateRphValue();
        }
    }
    

    
    private void addDuctBtnClicked() {
        
        // The new duct is passed to addDuct only if the editor returns non-null, so cancelling
        // leaves the list as it was.
        VentilationEN15242.PassiveDuct duct = ventilation.createDuct();
        DuctNaturalFlowWindow win = new DuctNaturalFlowWindow(shell);
        VentilationEN15242.PassiveDuct res = win.open(duct);
        
        if (res != null) {
            ventilation.addDuct(res);
            updateDuctData();
            updateRphValue();
        }
    }
    

    
    /**
     * Parses the fixed-opening area and the three self-regulating flows in order, treating an
     * empty field as 0.0. On the first value that fails to parse, it shows one warning and skips
     * the recalculation. Earlier values are already stored by then and later ones are not: with
     * "120" and "abc" in the first two fields, only the fixed area becomes 120.
     */
    private void openingsAreaEdited() {
        
        try {
            String valueTxt = fixedOpeningsEdit.getText();
            if (valueTxt.isEmpty())
                valueTxt = "0.0";
            ventilation.setFixedOpeningsArea(DMath.toDouble(valueTxt));
            
            valueTxt = autoReg2PaEdit.getText();
            if (valueTxt.isEmpty())
                valueTxt = "0.0";
            ventilation.setA2Flow(DMath.toDouble(valueTxt));
            
            valueTxt = autoReg10PaEdit.getText();
            if (valueTxt.isEmpty())
                valueTxt = "0.0";
            ventilation.setA10Flow(DMath.toDouble(valueTxt));
            
            valueTxt = autoReg20PaEdit.getText();
            if (valueTxt.isEmpty())
                valueTxt = "0.0";
            ventilation.setA20Flow(DMath.toDouble(valueTxt));
            
            updateRphValue();
        }
        catch (NumberFormatException nfe) {
            
            String mess = "Existem valores nos campos das aberturas que não são válidos\n" +
                          "Por favor verifique os valores.";
            GUIAux.showWarningMessage(shell, "Erro", mess);
        }
    }
    
    
    
    /**
     * An empty field counts as 0.0. If parsing fails, the stored n50 stays as it was after the
     * warning, but the results are still recalculated.
     */
    private void n50ValueEdited() {
        
        try {
            String valueTxt = n50ValueEdit.getText();
            if (valueTxt.isEmpty())
                valueTxt = "0.0";
            ventilation.setN50(DMath.toDouble(valueTxt));
        }
        catch (NumberFormatException nfe) {
            
            String mess = "O valor do n50 não é válido.";
            GUIAux.showWarningMessage(shell, "Erro", mess);
        }
        
        updateRphValue();
    }
    
    
    
    /**
     * enableN50Data recalculates before the model's flag changes. The final updateRphValue is
     * therefore the one that reflects the new measured/not-measured state.
     */
    private void n50Checked() {
        
        boolean selected = n50Check.getSelection();
        enableN50Data(selected);
        
        ventilation.setWasMeasuredN50(selected);
        updateRphValue();
    }
    

    
    
    /**
     * The selected wind velocity type of REH changed
     */
    private void windVelComboChanged() {
        
        // The flag is set before enableWindVelData so that the velocity it writes into the field,
        // and the recalculation it runs, already use the new mode.
        if (windVelCombo.getSelectionIndex() == 0) {
            ventilation.setDefaultWindVel(true);
            enableWindVelData(false);
        } else {
            ventilation.setDefaultWindVel(false);
            enableWindVelData(true);
        }

        updateRphValue();
    }

    
    
    
    /**
     * An empty field counts as 0.0. Invalid text leaves the model velocity unchanged after the
     * warning, and the results are recalculated either way.
     */
    private void windSpeedEditChanged() {
        
        try {
            String valueTxt = winVelEdit.getText();
            if (valueTxt.isEmpty())
                valueTxt = "0.0";
            ventilation.setWindVelocity10m(DMath.toDouble(valueTxt));
        }
        catch (NumberFormatException nfe) {
            
            String mess = "O valor da velocidade do vento não é válido.";
            GUIAux.showWarningMessage(shell, "Erro", mess);
        }
        
        updateRphValue();
    }

    
    
    
    
    
    /**
     * The distance is parsed and stored before the height. If the height fails to parse, a new
     * distance is still stored. Empty fields count as 0.0.
     */
    private void obstacleDataChanged() {
        
        try {
            String valueTxt = buildingDistEdit.getText();
            if (valueTxt.isEmpty())
                valueTxt = "0.0";
            ventilation.setDob(DMath.toDouble(valueTxt));
            
            valueTxt = buildingHeightEdit.getText();
            if (valueTxt.isEmpty())
                valueTxt = "0.0";
            ventilation.setHobst(DMath.toDouble(valueTxt));
        }
        catch (NumberFormatException nfe) {
            
            String mess = "O valor da distância ou altura do obstáculo não é válido.";
            GUIAux.showWarningMessage(shell, "Erro", mess);
        }
        
        updateRphValue();
    }

    
    
    

    /**
     * The flag is stored first so that the recalculation inside enableOtherBuildingsData already
     * uses it.
     */
    private void otherBuildingsChecked() {
        
        ventilation.setExistsOtherBuildings(otherBuildingsCheck.getSelection());
        enableOtherBuildingsData(otherBuildingsCheck.getSelection());
    }
    
    
    
    /**
     * Index 0 ("Uma") maps to 1 facade and any other index to 2.
     */
    private void nFacadesComboChanged() {
        
        if (nFacadesCombo.getSelectionIndex() == 0)
            ventilation.setNExposedFacades(1);
        else
            ventilation.setNExposedFacades(2);
        
        updateRphValue();
    }
    
    
    
    
    
    /**
     * With mechanical ventilation off, the hybrid box and the table are disabled, the table's rows
     * are cleared and the box is unchecked. The model's hybrid flag and ventilator list are left
     * unchanged. With it on, the box shows the model's flag and the viewer's input is set to
     * getVentilatorLst().
     */
    private void updateMechData() {
        
        boolean enable = ventilation.mHasMechanicalVentilation;
        isHybridVentCheck.setEnabled(enable);
        tableViewer.getTable().setEnabled(enable);
        
        if (enable == false) {
            tableViewer.getTable().clearAll();
            isHybridVentCheck.setSelection(false);
        }
        else {
            isHybridVentCheck.setSelection(ventilation.mHasHybridVentilation);
            tableViewer.setInput( ventilation.getVentilatorLst() );
        }
            
    }
    
    
    
    
    /**
     * Copies the checkbox into the model, then enables the daily-hours row when mechanical
     * ventilation is on and the unit is not ESSC. When the row is enabled it is filled from the
     * model; otherwise it is emptied. It then refreshes the ventilator controls and the results.
     * setUp also calls it to apply the restored state.
     */
    private void hasMechanicalVentChecked() {
        
        boolean sel = hasMechanicalVentCheck.getSelection();
        ventilation.mHasMechanicalVentilation = sel;
        
        boolean ventilatorsWorkEnable = sel;
        
        if (mIsRECS)
            ventilatorsWorkEnable = false;
            
        ventilatorsWorkDurationLbl.setEnabled(ventilatorsWorkEnable);
        ventilatorsWorkDurationEdit.setEnabled(ventilatorsWorkEnable);
        ventilatorsWorkDurationUnitLbl.setEnabled(ventilatorsWorkEnable);
        
        if (ventilatorsWorkEnable)
            ventilatorsWorkDurationEdit.setText(Double.toString(ventilation.mDailyHoursMechanicalVentilation));
        else
            ventilatorsWorkDurationEdit.setText("");
        
        updateMechData();
        updateRphValue();
    }
    
    
    
    private void isHybridVentChecked() {
        
        boolean sel = isHybridVentCheck.getSelection();
        ventilation.mHasHybridVentilation = sel;
        
        // Hybrid low-pressure ventilation caps each ventilator's pressure at 20 Pa. For example,
        // 35 Pa becomes 20 Pa and 15 Pa is kept. Unchecking the box does not restore the old
        // pressures.
        if (ventilation.mHasHybridVentilation) {
           
            boolean changed = false;
            
            //Verify if the pressure its correct (<= 20 Pa) ---------------------------------
            for (VentilationEN15242.Ventilator vent : ventilation.getVentilatorLst()) {
                
                if (vent.mPressure > 20.0) {
                    vent.mPressure = 20.0;
                    changed = true;
                }
            }
            
            // Redraws only when a pressure was actually lowered, and only refreshes energy and
            // yield, not the rph labels.
            if (changed) {
                
                tableViewer.refresh();
                updateEnergyAndYield();
            }
        }
    }
    
    
    
    /**
     * Does nothing while mechanical ventilation is off. A missing selection shows a warning, and
     * the size check stops an index beyond the list from being used. A confirmed delete removes
     * the ventilator by object and calls update.
     */
    private void deleteVentilatorBtnClicked() {
       
        if (ventilation.mHasMechanicalVentilation == false)
            return;
        
        int sel = tableViewer.getTable().getSelectionIndex();
        if (sel == -1) {
            
            String str = "Não possui nenhum ventilador seleccionado";
            GUIAux.showWarningMessage(shell, "Erro", str);
        }
        else if (ventilation.getVentilatorLst().size() > sel) {
            
            VentilationEN15242.Ventilator vent = ventilation.getVentilatorLst().get(sel);
            
            String str = "Tem a certeza que quer eliminar o ventilador selecionado?";
            int res = GUIAux.showQuestionMessage(shell, "Eliminar ventilador", str, SWT.YES | SWT.NO);
            if (res != SWT.YES)
                return;
                
            ventilation.removeVentilator(vent);
            update();
        }
    }
    
    
    
    private void newVentilatorBtnClicked() {
        
        if (ventilation.mHasMechanicalVentilation == false)
            return;
        
        // Ventilator is an inner class, so it is created through this model instance and then
        // appended with default field values.
        VentilationEN15242.Ventilator ventilator = ventilation.new Ventilator();
        
        ventilation.addVentilator(ventilator);
        update();
    }
    
    
    
    private void sumBypassChecked() {
        
        // Only stores the flag, without recalculating; updateSummerBypassCheck shows it only while
        // heat recovery exists.
        ventilation.mHasSummerHeatRecBypass = sumBypassCheck.getSelection();
    }
    
    
    
    /**
     * An empty field counts as 0. Text that is not a whole number, such as "2.5", shows a warning
     * and keeps the old count. A negative count is stored as 0, and the field is rewritten to 0.
     */
    private void numberWindowsEdited() {
        
        try {
            String valueTxt = numberWindowsEdit.getText();
            if (valueTxt.isEmpty())
                valueTxt = "0";
            
            int val = Integer.parseInt(valueTxt);
            
            if (val < 0) {
                
                val = 0;
                String mess = "O valor do número de janelas necessita de ser igual ou superior a 0.";
                GUIAux.showWarningMessage(shell, "Erro", mess);
                numberWindowsEdit.setText(Integer.toString(val));
            }
            
            ventilation.mNumberBathroomWindows = val;
            
            updateRphValue();
        }
        catch (NumberFormatException nfe) {
            
            String mess = "O valor do número de janelas não é válido.\n" +
                          "Por favor verifique os valores.";
            GUIAux.showWarningMessage(shell, "Erro", mess);
        }
    }
    
    
    
    private void ventilatorsWorkDurationEdited() {
        
        try {
            String valueTxt = ventilatorsWorkDurationEdit.getText();
            if (valueTxt.isEmpty())
                valueTxt = "0";
            
            // An empty field counts as 0, and a value from 0 to 24 is stored as typed. Any value
            // below 0 or above 24 is stored as 24, with a warning, and the field is rewritten to
            // "24.0".
            double val = Double.parseDouble(valueTxt);
            
            if (val < 0 || val > 24.0) {
                
                val = 24.0;
                String mess = "O valor do número de horas de funcionamento deve estar entre 0 e 24.";
                GUIAux.showWarningMessage(shell, "Erro", mess);
                ventilatorsWorkDurationEdit.setText(Double.toString(val));
            }
            
            ventilation.mDailyHoursMechanicalVentilation = val;
            
            updateRphValue();
        }
        catch (NumberFormatException nfe) {
            
            String mess = "O valor do número de horas de funcionamento não é válido.\n" +
                          "Por favor verifique os valores.";
            GUIAux.showWarningMessage(shell, "Erro", mess);
        }
    }
    

    
    /**
     * Sets the viewer's label provider and content provider. The label provider draws each
     * ventilator cell according to its column header text; the content provider turns the input
     * list into the viewer's rows.
     */
    private void setLabelProvider() {
        
        tableViewer.setLabelProvider(new StyledCellLabelProvider() {
            
            @Override
            public void addListener(ILabelProviderListener listener) {
            }
            
            
            @Override
            public void dispose() {
            }
            
            
            @Override
            public boolean isLabelProperty(Object element, String property) {
                // Returning false means a property change never relabels a cell on its own; cells
                // are redrawn through tableViewer.refresh in update.
                return false;
            }
            
            
            @Override
            public void removeListener(ILabelProviderListener listener) {
            }
            
            
            // Called for each visible cell. It looks up the column's header text and fills the
            // cell to match that column. Cells whose values do not apply are drawn in
            // Config.nonEditableColor, mirroring the cases where canModify refuses an edit.
            @Override
            public void update(ViewerCell cell) {
                
                VentilationEN15242.Ventilator ventilator = (VentilationEN15242.Ventilator)cell.getElement();
                int index = cell.getColumnIndex();
                
                Color nonEditableColor = display.getSystemColor(Config.nonEditableColor);
                Color editableColor = display.getSystemColor(Config.editableColor);
                
                TableColumn tcol = tableViewer.getTable().getColumn(index);
                String header = tcol.getText();
                // Every cell is reset to the editable colour and empty text first, so values from
                // an earlier draw of the same cell cannot remain.
                cell.setForeground(editableColor);
                cell.setText("");
                
                switch (header) {
                    
                    case "Tipo":
                        String str = "Exaustão";
                        if (ventilator.mIsExtraction == false)
                            str = "Admissão";
                        cell.setText(str);
                        break;
                         
                    case "Qn":
                        cell.setText(Double.toString(DMath.roundf(ventilator.mFlow, 2)) + " m³/h");
                        break;
                         
                    case "Pressão conhecida":
                        str = "Não";
                        if (ventilator.mKnowPressure)
                            str = "Sim";
                        cell.setText(str);
                        break;
                         
                    case "Pressão":
                        // Pressure and fan yield are shown only when the pressure is known;
                        // otherwise the cell shows "---" in the non-editable colour.
                        str = "---";
                        if (ventilator.mKnowPressure)
                            str = Double.toString(DMath.roundf(ventilator.mPressure, 2)) + " Pa";
                        else
                            cell.setForeground(nonEditableColor);
                            
                        cell.setText(str);
                        break;
                         
                    case "Rendimento":
                        str = "---";
                        if (ventilator.mKnowPressure)
                            str = Double.toString(DMath.roundf(ventilator.mYield, 2)) + " %";
                        else
                            cell.setForeground(nonEditableColor);
                            
                        cell.setText(str);
                        break;
                         
                    case "Recuperador":
                        // Heat recovery applies only to admission fans. Extraction rows show "---"
                        // here and in the next column.
                        str = "---";
                        if (ventilator.mIsExtraction == false) {
                            str = "Não";
                            if (ventilator.mHasHeatRecovery)
                                str = "Sim";
                        }
                        else
                            cell.setForeground(nonEditableColor);
                        
                        cell.setText(str);
                        break;
                         
                    case "Rend. Recup.":
                        str = "---";
                        // The recovery yield is shown only for an admission fan that has heat
                        // recovery.
                        if (ventilator.mHasHeatRecovery && ventilator.mIsExtraction == false)
                            str = Double.toString(DMath.roundf(ventilator.mHeatRecoveryYield, 2)) + " %";
                        else
                            cell.setForeground(nonEditableColor);
                            
                        cell.setText(str);
                        break;
                         
                    default:
                        break;
                }
            }
        });

        
        // getElements converts the List passed to setInput into an array. Any other input type
        // would fail this cast.
        tableViewer.setContentProvider(new IStructuredContentProvider() {
            
            @Override
            public void dispose() {
            }
            
            
            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
            
            
            @SuppressWarnings("unchecked")
            @Override
            public Object[] getElements(Object input) {
                return ((List<VentilationEN15242.Ventilator>)input).toArray();
            }
        });
    }
    
    
    
    
    
    /**
     * Shared refresh after a ventilator change: it redraws the table, re-evaluates the summer
     * bypass box (heat recovery may have changed) and recalculates the results.
     */
    private void update() {
        
        tableViewer.refresh();
        updateSummerBypassCheck();
        updateRphValue();
    }
    
    
    
    
    
    /**
     * Attaches one cell editor per column and the cell modifier that applies edits to the
     * ventilator. The editor array and the property array must follow the same column order as the
     * viewer's columns.
     */
    @SuppressWarnings("unchecked")
    private void attachCellEditors( TableViewer aTable ) {
        
        final Table tab = aTable.getTable();
        
        tab.addSelectionListener(new SelectionAdapter() {
            
            @Override
            public void widgetSelected(SelectionEvent e) {

                TableItem[] selectionLst = tab.getSelection();
                
                // The selection listener has an empty body.
                if (selectionLst.length > 0) {
                }
            }
        });
        
        List<CellEditor> ceditorLst = new ArrayList<CellEditor>();
        // ComboBoxCellEditor works with Integer indices. For vtype, 0 is "Exaustão" and 1 is
        // "Admissão"; for yesno, 0 is "Sim" and 1 is "Não". getValue and modify use the same
        // mapping.
        ComboBoxCellEditor vtype = new ComboBoxCellEditor(tab, new String[] {"Exaustão", "Admissão"}, SWT.READ_ONLY);
        ComboBoxCellEditor yesno = new ComboBoxCellEditor(tab, new String[] {"Sim", "Não"}, SWT.READ_ONLY);
        
                        //vtype                 Qn                  Pressão conhecida            Pressão            Rendimento          Recuperador      Rend. Recup.
        ceditorLst.add( vtype );    ceditorLst.add(new TextCellEditor(tab));    ceditorLst.add( yesno ); ceditorLst.add(new TextCellEditor(tab));    ceditorLst.add(new TextCellEditor(tab)); ceditorLst.add( yesno );    ceditorLst.add(new TextCellEditor(tab));
        
        // The editors are listed in the same order as the columns: type, Qn, known pressure,
        // pressure, fan yield, recovery and recovery yield.
        aTable.setCellEditors(ceditorLst.toArray(new CellEditor[0]));
       
        String[] headerArr = new String[] {"Tipo","Qn","Pressão conhecida","Pressão","Rendimento","Recuperador","Rend. Recup."};
        // These property strings are the keys used by canModify, getValue and modify, and they
        // equal the column header texts that the label provider switches on.
        aTable.setColumnProperties(headerArr);
        
        aTable.setCellModifier(new ICellModifier() {
            
            // Blocks editing where the label provider shows "---". Pressure and fan yield need a
            // known pressure, the recovery flag needs an admission fan, and the recovery yield
            // needs heat recovery. Every other column is always editable.
            @Override
            public boolean canModify(Object element, String property) {
                
                VentilationEN15242.Ventilator ventilator = (VentilationEN15242.Ventilator)element;
                
                switch (property) {
                    
                    case "Pressão":
                    case "Rendimento":
                        if (ventilator.mKnowPressure == false)
                            return false;
                        break;
                        
                    case "Recuperador":    
                        return !ventilator.mIsExtraction;
                        
                    case "Rend. Recup.":
                        if (ventilator.mHasHeatRecovery == false)
                            return false;
                        break;
                        
                    default:
                        break;
                }
                
                return true;
            }
            
            
            @Override
            public Object getValue(Object element, String property) {
                
                VentilationEN15242.Ventilator ventilator = (VentilationEN15242.Ventilator)element;
                // Stored for modify, which JFace calls after this method once the edit is
                // finished.
                currentVentilator = ventilator;
                
                switch (property) {
                    
                    // Combo properties return an index, and text properties return the value as a
                    // String for TextCellEditor.
                    case "Tipo":
                        if (ventilator.mIsExtraction)
                             return 0;
                        else
                            return 1;
                        
                    case "Qn":
                        return Double.toString(ventilator.mFlow);
                        
                    case "Pressão conhecida":
                        if (ventilator.mKnowPressure)
                            return 0;
                        else
                            return 1;
                        
                    case "Pressão":
                        return Double.toString(ventilator.mPressure);
                        
                    case "Rendimento":
                        return Double.toString(ventilator.mYield);
                        
                    case "Recuperador": 
                        if (ventilator.mHasHeatRecovery)
                            return 0;
                        else
                            return 1;
                        
                    case "Rend. Recup.":
                        return Double.toString(ventilator.mHeatRecoveryYield);
                        
                    default:
                        return "";
                }
            }
            
            
            @Override
            public void modify(Object tableItem, String property, Object nText) {
                
                // modify does nothing if getValue has not yet stored a ventilator.
                if (currentVentilator == null)
                    return;

                switch (property) {
                    
                    case "Tipo":
                        int choise = (int)nText;
                        // Switching to extraction also clears heat recovery and its yield, because
                        // recovery applies only to admission. Switching to admission leaves those
                        // fields as they were.
                        if (choise == 0) {
                            currentVentilator.mIsExtraction = true;
                            currentVentilator.mHasHeatRecovery = false;
                            currentVentilator.mHeatRecoveryYield = 0.0;
                        }
                        else 
                            currentVentilator.mIsExtraction = false;
                        
                        update();
                        break;
                        
                    case "Qn":
                        // A negative or unparseable flow only shows a warning and keeps the old
                        // value. update runs in every case, so the cell redraws from the model.
                        // For example, "-5" leaves the flow unchanged.
                        String value = (String)nText;
                        try {
                            double val = DMath.toDouble(value);
                            if (val < 0) {
                                String mesg = "O caudal do ventilador não pode ser inferior a 0";
                                GUIAux.showWarningMessage(shell, "Erro", mesg);
                            }
                            else
                                currentVentilator.mFlow = val;
                        }
                        catch (NumberFormatException e) {
                            String mesg = "O caudal do ventilador não é válido";
                            GUIAux.showWarningMessage(shell, "Erro", mesg);
                        }
                        update();
                        break;
                        
                    case "Pressão conhecida":
                        choise = (int)nText;
                        // Index 0 ("Sim") marks the pressure as known, which unlocks the pressure
                        // and fan-yield cells.
                        currentVentilator.mKnowPressure = (choise == 0);
                        update();
                        break;
                        
                    case "Pressão":
                        // Pressure, fan yield and recovery yield follow the same rule as Qn:
                        // negatives and parse failures are rejected with a warning, and the table
                        // is refreshed either way.
                        value = (String)nText;
                        try {
                            double val = DMath.toDouble(value);
                            if (val < 0) {
                                String mesg = "A pressão do ventilador não pode ser inferior a 0";
                                GUIAux.showWarningMessage(shell, "Erro", mesg);
                            }
                            else
                                currentVentilator.mPressure = val;
                        }
                        catch (NumberFormatException e) {
                            String mesg = "A pressão do ventilador não é válido";
                            GUIAux.showWarningMessage(shell, "Erro", mesg);
                        }
                        update();
                        break;
                        
                    case "Rendimento":
                        value = (String)nText;
                        try {
                            double val = DMath.toDouble(value);
                            if (val < 0) {
                                String mesg = "O rendimento do ventilador não pode ser inferior a 0";
                                GUIAux.showWarningMessage(shell, "Erro", mesg);
                            }
                            else
                                currentVentilator.mYield = val;
                        }
                        catch (NumberFormatException e) {
                            String mesg = "O rendimento do ventilador não é válido";
                            GUIAux.showWarningMessage(shell, "Erro", mesg);
                        }
                        update();
                        break;
                        
                    case "Recuperador":
                        choise = (int)nText;
                        Unit unit = Globals.coreWorker.getCurrentUnit();
                        // Index 0 ("Sim") turns heat recovery on. update then re-enables the
                        // summer bypass box when the model reports recovery.
                        currentVentilator.mHasHeatRecovery = (choise == 0);
                        update();
                        break;
                        
                    case "Rend. Recup.":
                        value = (String)nText;
                        try {
                            double val = DMath.toDouble(value);
                            if (val < 0) {
                                String mesg = "O rendimento do recuperador de calor não pode ser inferior a 0";
                                GUIAux.showWarningMessage(shell, "Erro", mesg);
                            }
                            else
                                currentVentilator.mHeatRecoveryYield = val;
                        }
                        catch (NumberFormatException e) {
                            String mesg = "O rendimento do recuperador de calor não é válido";
                            GUIAux.showWarningMessage(shell, "Erro", mesg);
                        }
                        update();
                        break;
                        
                    default:
                        break;
                }
            }
        });
    }



    
    
    /**
     * These five handlers store their "Automático" box in the model and redraw that class's column
     * through the matching UpdateInfo, which also recalculates.
     */
    protected void noClassAutoChecked() {
        
        ventilation.mNoClassWindowAreaAuto = noClassAutoCheck.getSelection();
        noClassUpdateInfo();
    }
    
    
    
    protected void class1AutoChecked() {
        
        ventilation.mClass1WindowAreaAuto = class1AutoCheck.getSelection();
        class1UpdateInfo();
    }
    
    
    
    protected void class2AutoChecked() {
        
        ventilation.mClass2WindowAreaAuto = class2AutoCheck.getSelection();
        class2UpdateInfo();
    }
    

    
    protected void class3AutoChecked() {
        
        ventilation.mClass3WindowAreaAuto = class3AutoCheck.getSelection();
        class3UpdateInfo();
    }
    

    
    protected void class4AutoChecked() {
        
        ventilation.mClass4WindowAreaAuto = class4AutoCheck.getSelection();
        class4UpdateInfo();
    }
    


    
    
    
    
    protected void noClassAreaTextEdited() {
       
        try {
            String value = noClassAreaText.getText();
            double val = DMath.toDouble(value);
            if (val < 0) {
                String mesg = "A área de janelas sem classe de permeabilidade não pode ser inferior a 0";
                GUIAux.showWarningMessage(shell, "Erro", mesg);
            }
            else {
                ventilation.mNoClassWindowAreaHardcoded = val;
                updateRphValue();
            }
        }
        catch (NumberFormatException e) {
            String mesg = "A área de janelas sem classe de permeabilidade não é válida";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
        }
    }

    
    
    
    /**
     * Same rules as the no-class area, applied to class 1. The value is stored only when parsing
     * succeeds and it is not negative.
     */
    protected void class1AreaTextEdited() {
        
        try {
            String value = class1AreaText.getText();
            double val = DMath.toDouble(value);
            if (val < 0) {
                String mesg = "A área de janelas de classe 1 de permeabilidade não pode ser inferior a 0";
                GUIAux.showWarningMessage(shell, "Erro", mesg);
            }
            else {
                ventilation.mClass1WindowAreaHardcoded = val;
                updateRphValue();
            }
        }
        catch (NumberFormatException e) {
            String mesg = "A área de janelas de classe 1 de permeabilidade não é válida";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
        }
    }

    
    
    
    /**
     * Same rules as the no-class area, applied to class 2.
     */
    protected void class2AreaTextEdited() {
        
        try {
            String value = class2AreaText.getText();
            double val = DMath.toDouble(value);
            if (val < 0) {
                String mesg = "A área de janelas de classe 2 de permeabilidade não pode ser inferior a 0";
                GUIAux.showWarningMessage(shell, "Erro", mesg);
            }
            else {
                ventilation.mClass2WindowAreaHardcoded = val;
                updateRphValue();
            }
        }
        catch (NumberFormatException e) {
            String mesg = "A área de janelas de classe 2 de permeabilidade não é válida";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
        }
    }

    
    
    
    /**
     * Same rules as the no-class area, applied to class 3.
     */
    protected void class3AreaTextEdited() {
        
        try {
            String value = class3AreaText.getText();
            double val = DMath.toDouble(value);
            if (val < 0) {
                String mesg = "A área de janelas de classe 3 de permeabilidade não pode ser inferior a 0";
                GUIAux.showWarningMessage(shell, "Erro", mesg);
            }
            else {
                ventilation.mClass3WindowAreaHardcoded = val;
                updateRphValue();
            }
        }
        catch (NumberFormatException e) {
            String mesg = "A área de janelas de classe 3 de permeabilidade não é válida";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
        }
    }

    
    
    
    /**
     * Same rules as the no-class area, applied to class 4.
     */
    protected void class4AreaTextEdited() {
        
        try {
            String value = class4AreaText.getText();
            double val = DMath.toDouble(value);
            if (val < 0) {
                String mesg = "A área de janelas de classe 4 de permeabilidade não pode ser inferior a 0";
                GUIAux.showWarningMessage(shell, "Erro", mesg);
            }
            else {
                ventilation.mClass4WindowAreaHardcoded = val;
                updateRphValue();
            }
        }
        catch (NumberFormatException e) {
            String mesg = "A área de janelas de classe 4 de permeabilidade não é válida";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
        }
    }

            
    
    
    
    
    
    /**
     * The extra no-class area goes to mNoClassWindowAreaToAdd, which is separate from the manual
     * area. It follows the same rules: it is stored only when parsing succeeds and it is not
     * negative, and only then are the results recalculated.
     */
    protected void addNoClassAreaTextEdited() {
        
        try {
            String value = addNoClassAreaText.getText();
            double val = DMath.toDouble(value);
            if (val < 0) {
                String mesg = "A área adicional de janelas sem classe de permeabilidade não pode ser inferior a 0";
                GUIAux.showWarningMessage(shell, "Erro", mesg);
            }
            else {
                ventilation.mNoClassWindowAreaToAdd = val;
                updateRphValue();
            }
        }
        catch (NumberFormatException e) {
            String mesg = "A área adicional de janelas sem classe de permeabilidade não é válida";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
        }
    }

    
    
    /**
     * Extra class-1 area; same rules as the extra no-class area.
     */
    protected void addClass1AreaTextEdited() {
        
        try {
            String value = addClass1AreaText.getText();
            double val = DMath.toDouble(value);
            if (val < 0) {
                String mesg = "A área adicional de janelas de classe 1 de permeabilidade não pode ser inferior a 0";
                GUIAux.showWarningMessage(shell, "Erro", mesg);
            }
            else {
                ventilation.mClass1WindowAreaToAdd = val;
                updateRphValue();
            }
        }
        catch (NumberFormatException e) {
            String mesg = "A área adicional de janelas de classe 1 de permeabilidade não é válida";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
        }
    }

    
    
    
    /**
     * Extra class-2 area; same rules as the extra no-class area.
     */
    protected void addClass2AreaTextEdited() {
        
        try {
            String value = addClass2AreaText.getText();
            double val = DMath.toDouble(value);
            if (val < 0) {
                String mesg = "A área adicional de janelas de classe 2 de permeabilidade não pode ser inferior a 0";
                GUIAux.showWarningMessage(shell, "Erro", mesg);
            }
            else {
                ventilation.mClass2WindowAreaToAdd = val;
                updateRphValue();
            }
        }
        catch (NumberFormatException e) {
            String mesg = "A área adicional de janelas de classe 2 de permeabilidade não é válida";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
        }
    }

    
    
    
    /**
     * Extra class-3 area; same rules as the extra no-class area.
     */
    protected void addClass3AreaTextEdited() {
        
        try {
            String value = addClass3AreaText.getText();
            double val = DMath.toDouble(value);
            if (val < 0) {
                String mesg = "A área adicional de janelas de classe 3 de permeabilidade não pode ser inferior a 0";
                GUIAux.showWarningMessage(shell, "Erro", mesg);
            }
            else {
                ventilation.mClass3WindowAreaToAdd = val;
                updateRphValue();
            }
        }
        catch (NumberFormatException e) {
            String mesg = "A área adicional de janelas de classe 3 de permeabilidade não é válida";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
        }
    }

    
    
    
    /**
     * Extra class-4 area; same rules as the extra no-class area.
     */
    protected void addClass4AreaTextEdited() {
        
        try {
            String value = addClass4AreaText.getText();
            double val = DMath.toDouble(value);
            if (val < 0) {
                String mesg = "A área adicional de janelas de classe 4 de permeabilidade não pode ser inferior a 0";
                GUIAux.showWarningMessage(shell, "Erro", mesg);
            }
            else {
                ventilation.mClass4WindowAreaToAdd = val;
                updateRphValue();
            }
        }
        catch (NumberFormatException e) {
            String mesg = "A área adicional de janelas de classe 4 de permeabilidade não é válida";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
        }
    }

    
    
    
    
    
    
    
    
    
    
    
    /**
     * When the no-class column is automatic, the area field is disabled and shows the no-class
     * area from getPartialWindowData. When it is manual, the field is enabled and shows the stored
     * manual area. The extra-area field is rewritten from the model in both cases, and the results
     * are recalculated.
     */
    protected void noClassUpdateInfo() {
        
        if ( ventilation.mNoClassWindowAreaAuto == true ) {
            
            noClassAreaText.setEnabled(false);
            // getPartialWindowData is called afresh on each refresh, so the automatic value shown
            // follows the current model.
            VentilationEN15242.WindowAreasConfig config = ventilation.getPartialWindowData();
            noClassAreaText.setText(Double.toString(config.mNoClassArea));
        }
        else {
            
            noClassAreaText.setEnabled(true);
            noClassAreaText.setText(Double.toString(ventilation.mNoClassWindowAreaHardcoded));
        }
        
        addNoClassAreaText.setText(Double.toString(ventilation.mNoClassWindowAreaToAdd));
        //-----------------------------------------------------------------------------------
        updateRphValue();
    }

    
    
    
    
    
    /**
     * Same flow as the no-class column, applied to class 1. The automatic area is shown unrounded.
     */
    protected void class1UpdateInfo() {
        
        if ( ventilation.mClass1WindowAreaAuto == true ) {
            
            class1AreaText.setEnabled(false);
            VentilationEN15242.WindowAreasConfig config = ventilation.getPartialWindowData();
            class1AreaText.setText(Double.toString(config.mClass1Area));
        }
        else {
            
            class1AreaText.setEnabled(true);
            class1AreaText.setText(Double.toString(ventilation.mClass1WindowAreaHardcoded));
        }
        
        addClass1AreaText.setText(Double.toString(ventilation.mClass1WindowAreaToAdd));
        //-----------------------------------------------------------------------------------
        updateRphValue();
    }
    
    
    
    
    
    
    /**
     * Same flow as the no-class column, applied to class 2. The automatic area is rounded with
     * DMath.roundf to 2 before display, and the manual value is shown as stored.
     */
    protected void class2UpdateInfo() {
        
        if ( ventilation.mClass2WindowAreaAuto == true ) {
            
            class2AreaText.setEnabled(false);
            VentilationEN15242.WindowAreasConfig config = ventilation.getPartialWindowData();
            class2AreaText.setText( Double.toString(DMath.roundf(config.mClass2Area, 2)) );
        }
        else {
            
            class2AreaText.setEnabled(true);
            class2AreaText.setText(Double.toString(ventilation.mClass2WindowAreaHardcoded));
        }
        
        addClass2AreaText.setText(Double.toString(ventilation.mClass2WindowAreaToAdd));
        //-----------------------------------------------------------------------------------
        updateRphValue();
    }
    
    
    
    
    
    
    /**
     * Same flow as the class 2 column, applied to class 3, including rounding of the automatic
     * area to 2.
     */
    protected void class3UpdateInfo() {
        
        if ( ventilation.mClass3WindowAreaAuto == true ) {
            
            class3AreaText.setEnabled(false);
            VentilationEN15242.WindowAreasConfig config = ventilation.getPartialWindowData();
            class3AreaText.setText( Double.toString(DMath.roundf(config.mClass3Area, 2)) );
        }
        else {
            
            class3AreaText.setEnabled(true);
            class3AreaText.setText(Double.toString(ventilation.mClass3WindowAreaHardcoded));
        }
        
        addClass3AreaText.setText(Double.toString(ventilation.mClass3WindowAreaToAdd));
        //-----------------------------------------------------------------------------------
        updateRphValue();
    }
    
    
    
    
    
    
    /**
     * Same flow as the class 2 column, applied to class 4, including rounding of the automatic
     * area to 2.
     */
    protected void class4UpdateInfo() {
        
        if ( ventilation.mClass4WindowAreaAuto == true ) {
            
            class4AreaText.setEnabled(false);
            VentilationEN15242.WindowAreasConfig config = ventilation.getPartialWindowData();
            class4AreaText.setText( Double.toString(DMath.roundf(config.mClass4Area, 2)) );
        }
        else {
            
            class4AreaText.setEnabled(true);
            class4AreaText.setText(Double.toString(ventilation.mClass4WindowAreaHardcoded));
        }
        
        addClass4AreaText.setText(Double.toString(ventilation.mClass4WindowAreaToAdd));
        //-----------------------------------------------------------------------------------
        updateRphValue();
    }
}
