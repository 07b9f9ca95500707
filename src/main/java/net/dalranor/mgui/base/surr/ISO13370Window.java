/*
 * Modal SWT dialog that edits the soil-contact heat-loss data held in an ISO13370Object and shows
 * the resulting U value for its surrounding. open() clones the given object, builds the widgets,
 * calls setUp to load the clone into them, then runs its own event loop until the shell is
 * disposed. Each numeric field writes into the clone when it loses focus, and every change ends in
 * updateUValues, which refreshes the read-only U, Rf and Rw labels. Accept validates all fields
 * before handing the clone back, while Cancel or closing the window returns null. A project flag
 * can switch the dialog to a simplified mode that disables most inputs.
 */
package net.dalranor.mgui.base.surr;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.FormulaWindow;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.mproj.thermalbridges.den.PavementInsulationPosEn;
import net.dalranor.mproj.thermalbridges.den.SoilTypeEn;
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

class ISO13370Window extends Dialog{
    /**
     * The object handed to open. It is read only to produce the clone in currObject, so edits made
     * in the dialog go to that copy.
     */
    private ISO13370Object oldObject = null;
    /**
     * Working copy that every handler reads and writes. open returns it as the result when Accept
     * succeeds.
     */
    private ISO13370Object currObject = null;
    /**
     * With-soil surroundings that can serve as a copy source. setUp rebuilds this list on every
     * call and loads their names into combo after the "---" entry at index 0.
     */
    private final List<Surrounding> otherElements = new ArrayList<>();
    /**
     * List supplied by the caller. When it is null, setUp falls back to the current unit's
     * surroundings.
     */
    private List<Surrounding> surrLst = null;
    /**
     * Set to true in setUp only for an existing building whose project enables the soil
     * simplification. Nothing in this class sets it back to false, so once true it stays true for
     * the life of the dialog.
     */
    private boolean isSimplified = false; //if calculation mode is simplified
    
    /**
     * Stays null unless acceptBtnClicked validates the fields, so open returns null after Cancel
     * or after the window is closed.
     */
    private ISO13370Object result;
    private Shell shell;
    /**
     * The Text fields below hold numbers. Each one writes its value into currObject only from its
     * focusLost handler, not on every keystroke.
     */
    private Text AEdit;
    private Text PEdit;
    private Text wEdit;
    private Text UfEdit;
    private Text DHEdit;
    private Text dnHEdit;
    private Text lambdanHEdit;
    private Text zEdit;
    private Text UwEdit;
    private Button pavCaveCheck;
    private Combo soilTypeCombo;
    private Combo pavInsulationCombo;
    private Label ubfSoilPav;
    private Label useUbfCheck;
    private Label lblUbf;
    private Label lblUw;
    private Label lblreaBrutaDo;
    private Label lblA;
    private Label lblm;
    private Label grossAreaFormulaBtn;
    private Label lblPerimetroExteriorDo;
    private Label lblP;
    private Label lblPerdasTrmicasPor;
    private Label outerPerimeterFormulaBtn;
    private Label lblm_1;
    private Label lblTipoDeSolo;
    private Label lblEspessuraTotalDa;
    private Label lblW;
    private Label lblm_2;
    private Label lblTransmissoTrmicaDo;
    private Label lblUf;
    private Label lblwmk;
    private Label label_1;
    private Label lblLocalizaoDoIsolamento;
    private Label lblAlturaDoIsolamento;
    private Label lblD;
    private Label label_7;
    private Label lblEspessuraDoIsolamento;
    private Label lblDn;
    private Label label_10;
    private Label lblCoeficienteDeCondutividade;
    private Label lbln;
    private Label lblwmk_1;
    private Label lblTransmissoTrmicaDa;
    private Label lblProfundidadeMximaDo;
    private Label lblZ;
    private Label label_11;
    private Label label_12;
    private Label label;
    /**
     * Vertical-insulation column of the perimeter insulation group. It sits beside the horizontal
     * DH/dnH/lambdanH fields in the same rows.
     */
    private Text DVEdit;
    private Text dnVEdit;
    private Text lambdanVEdit;
    private Label lblHorizontal;
    private Label lblVertical;
    /**
     * Selector for copying data from another with-soil surrounding. Index 0 is always the "---"
     * no-op entry.
     */
    private Combo combo;
    private Label lblCopiarDadosDa;
    private Group grpVertical;
    private Button acceptBtn;
    private Button cancelBtn;
    private Label lblResistnciaTrmicaDo;
    private Label lblRf;
    /**
     * Read-only display of currObject.getRf(), refreshed by updateUValues.
     */
    private Label rfValue;
    private Label lblmkw;
    private Label lblResistnciaTrmicaDa;
    private Label lblRw;
    /**
     * Read-only display of currObject.getRw(). updateUValues writes the computed value only while
     * this label is enabled, which happens while the cave rows are active.
     */
    private Label rwLabel;
    private Label label_3;
    
    
    /**
     * The title set here is copied onto the shell in createContents through getText().
     */
    ISO13370Window(Shell parent) {
        super(parent);
        setText("Cálculo segundo a ISO 13370");
    }
    
    /**
     * Blocks until the dialog shell is disposed and returns the edited copy, or null. editObject
     * must not be null, and its associated surrounding must not be null either, because setUp
     * reads it on every call. setUp runs only after createContents, because it fills widgets that
     * createContents creates; it also comes after shell.open, so the warning it may show has a
     * visible parent.
     */
    ISO13370Object open(ISO13370Object editObject, List<Surrounding> surrLst){
        this.oldObject = editObject;
        this.surrLst = surrLst;
        try {
            // Handlers change this clone rather than editObject, so a cancelled dialog does not
            // write its field edits into the object the caller passed in.
            this.currObject = oldObject.clone();
        } catch (CloneNotSupportedException ex) {}
        
        createContents();
        shell.open();
        shell.layout();

        Display display = getParent().getDisplay();

        setUp();

        // Private event loop for the modal dialog. An exception thrown from any handler is
        // reported through sendCrashError and the loop keeps running, so a failing handler does
        // not close the dialog.
        while (!shell.isDisposed()) {
            try {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }catch(Exception e){
                Globals.coreWorker.sendCrashError(e,true);
            }
        }
        
        // Holds currObject only when Accept passed validation; otherwise null.
        return result;
    }
    
    /**
     * Builds every widget in creation order, because GridLayout places children in the order they
     * are added. Each main row fills the five columns of the shell grid: a description, a symbol
     * label, the value, a unit, and a formula button or an empty span. Values shown here are
     * placeholders that setUp overwrites.
     */
    private void createContents(){
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        
        Font font = Globals.coreWorker.normalFont;
        Font fontBold = Globals.coreWorker.boldFont;
        Font fontItalic = Globals.coreWorker.italicFont;
        
        shell.setFont(font);
        shell.setText(getText());
        shell.setSize(470, 570);
	// Five columns: the unit labels that span 2 columns take the place of the missing
	// formula-button cell, so those rows still add up to five cells.
	GridLayout gl_shell = new GridLayout(5, false);
        shell.setLayout(gl_shell);
        
        lblPerdasTrmicasPor = new Label(shell, SWT.NONE);
        lblPerdasTrmicasPor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 8, 1));
        lblPerdasTrmicasPor.setText("Perdas térmicas por elementos em contacto com o solo (ISO 13370-2007)");
        lblPerdasTrmicasPor.setFont(fontItalic);
        
        lblCopiarDadosDa = new Label(shell, SWT.NONE);
        lblCopiarDadosDa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
        lblCopiarDadosDa.setText("Copiar dados da envolvente :");
        lblCopiarDadosDa.setFont(font);
        
        // Read-only combo, so the user can pick only the entries that setUp adds.
        combo = new Combo(shell, SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
        // SWT raises widgetSelected only for user selections, not for programmatic select() calls,
        // so setUp can reset this combo to "---" without starting a copy.
        combo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                equalToOtherComboChanged();
            }
        });
        combo.setFont(font);
        
        lblreaBrutaDo = new Label(shell, SWT.NONE);
        lblreaBrutaDo.setToolTipText("Área interior útil do pavimento, medida pelo interior.");
        lblreaBrutaDo.setText("Área interior útil do pavimento");
        lblreaBrutaDo.setFont(font);
        
        lblA = new Label(shell, SWT.NONE);
        lblA.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblA.setAlignment(SWT.RIGHT);
        lblA.setText("Ap = ");
        lblA.setFont(font);
        
        AEdit = new Text(shell, SWT.BORDER);
        GridData gd_AEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_AEdit.widthHint = 65;
        AEdit.setLayoutData(gd_AEdit);
        // Committing on focus loss means a value is stored only once the user leaves the field.
        // acceptBtnClicked forces the focus away so that the last field being edited is stored
        // too.
        AEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                AEdited();
            }
        });
        AEdit.setText("0.0");
        AEdit.setFont(font);
        
        lblm = new Label(shell, SWT.NONE);
        lblm.setText("(m²)");
        lblm.setFont(font);
        
        // A Label used as a clickable button. It reacts to mouseDown, not to a selection event.
        grossAreaFormulaBtn = new Label(shell, SWT.NONE | SWT.CENTER);
        GridData gd_grossAreaFormulaBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gd_grossAreaFormulaBtn.widthHint = 25;
        grossAreaFormulaBtn.setLayoutData(gd_grossAreaFormulaBtn);
        grossAreaFormulaBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                grossAreaFormulaBtnClicked();
            }
        });
	// Image comes from the root of the classpath through SWTResourceManager.
	grossAreaFormulaBtn.setImage(SWTResourceManager.getImage(ISO13370Window.class, "/calculator_icon_16.png"));
        grossAreaFormulaBtn.setFont(font);
        
        lblPerimetroExteriorDo = new Label(shell, SWT.NONE);
        lblPerimetroExteriorDo.setToolTipText("Perímetro exposto, caracterizado pelo desenvolvimento total de parede que separa\no espaço aquecido do exterior, de um espaço não aquecido ou de um edifício adjacente,\nou do solo, medido pelo interior.");
        lblPerimetroExteriorDo.setText("Perimetro exposto medido pelo interior");
        lblPerimetroExteriorDo.setFont(font);
        
        lblP = new Label(shell, SWT.NONE);
        lblP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblP.setText("P = ");
        lblP.setFont(font);
        lblP.setAlignment(SWT.RIGHT);
        
        PEdit = new Text(shell, SWT.BORDER);
        GridData gd_PEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_PEdit.widthHint = 65;
        PEdit.setLayoutData(gd_PEdit);
        PEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                PEdited();
            }
        });
        PEdit.setText("0.0");
        PEdit.setFont(font);
        
        lblm_1 = new Label(shell, SWT.NONE);
        lblm_1.setText("(m)");
        lblm_1.setFont(font);
        
        outerPerimeterFormulaBtn = new Label(shell, SWT.NONE | SWT.CENTER);
        GridData gd_outerPerimeterFormulaBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        gd_outerPerimeterFormulaBtn.widthHint = 25;
        outerPerimeterFormulaBtn.setLayoutData(gd_outerPerimeterFormulaBtn);
        outerPerimeterFormulaBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                outerPerimeterFormulaBtnClicked();
            }
        });
	outerPerimeterFormulaBtn.setImage(SWTResourceManager.getImage(ISO13370Window.class, "/calculator_icon_16.png"));
        outerPerimeterFormulaBtn.setFont(font);
        
        // Horizontal separator spanning all five columns, closing the area/perimeter block.
        label = new Label(shell, SWT.NONE | SWT.SEPARATOR | SWT.HORIZONTAL);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
        
        lblTipoDeSolo = new Label(shell, SWT.NONE);
        lblTipoDeSolo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblTipoDeSolo.setText("Tipo de solo :");
        lblTipoDeSolo.setFont(font);
        
        // Filled in setUp with the SoilTypeEn names in enum order.
        soilTypeCombo = new Combo(shell, SWT.READ_ONLY);
        soilTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
        soilTypeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                soilTypeComboChanged();
            }
        });
        soilTypeCombo.setFont(font);
        
        lblEspessuraTotalDa = new Label(shell, SWT.NONE);
        lblEspessuraTotalDa.setText("Espessura total da parede exterior");
        lblEspessuraTotalDa.setFont(font);
        
        lblW = new Label(shell, SWT.NONE);
        lblW.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblW.setText("w = ");
        lblW.setFont(font);
        lblW.setAlignment(SWT.RIGHT);
        
        wEdit = new Text(shell, SWT.BORDER);
        GridData gd_wEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_wEdit.widthHint = 65;
        wEdit.setLayoutData(gd_wEdit);
        wEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                wEdited();
            }
        });
        wEdit.setText("0.0");
        wEdit.setFont(font);
        
        lblm_2 = new Label(shell, SWT.NONE);
        lblm_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        lblm_2.setText("(m)");
        lblm_2.setFont(font);
        
        lblTransmissoTrmicaDo = new Label(shell, SWT.NONE);
        lblTransmissoTrmicaDo.setText("Transmissão térmica do pavimento");
        lblTransmissoTrmicaDo.setFont(font);
        
        lblUf = new Label(shell, SWT.NONE);
        lblUf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblUf.setText("Uf =");
        lblUf.setFont(font);
        lblUf.setAlignment(SWT.RIGHT);
        
        // Uf can be typed here, but setUp makes it read-only for LOWER_HORIZONTAL surroundings,
        // where the floor U value is calculated.
        UfEdit = new Text(shell, SWT.BORDER);
        GridData gd_UfEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_UfEdit.widthHint = 65;
        UfEdit.setLayoutData(gd_UfEdit);
        UfEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                UfEdited();
            }
        });
        UfEdit.setText("0.0");
        UfEdit.setFont(font);
        
        lblwmk = new Label(shell, SWT.NONE);
        lblwmk.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        lblwmk.setText("(W/m².K)");
        lblwmk.setFont(font);
        
        lblResistnciaTrmicaDo = new Label(shell, SWT.NONE);
        lblResistnciaTrmicaDo.setText("Resistência térmica da camada de pavimento");
        lblResistnciaTrmicaDo.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
        
        lblRf = new Label(shell, SWT.NONE);
        lblRf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblRf.setText("Rf =");
        lblRf.setFont(font);
        lblRf.setAlignment(SWT.RIGHT);
        
        // Not editable. updateUValues replaces the "0.0" placeholder with the rounded Rf.
        rfValue = new Label(shell, SWT.NONE);
        GridData gd_rfValue = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_rfValue.horizontalIndent = 5;
        rfValue.setLayoutData(gd_rfValue);
        rfValue.setText("0.0");
        rfValue.setFont(font);
        
        lblmkw = new Label(shell, SWT.NONE);
        lblmkw.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        lblmkw.setText("(m².K/W)");
        lblmkw.setFont(font);
        
        label_1 = new Label(shell, SWT.NONE | SWT.SEPARATOR | SWT.HORIZONTAL);
        label_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
        
        lblLocalizaoDoIsolamento = new Label(shell, SWT.NONE);
        lblLocalizaoDoIsolamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblLocalizaoDoIsolamento.setText("Localização do isolamento no pavimento :");
        lblLocalizaoDoIsolamento.setFont(font);
        
        // Filled in setUp from PavementInsulationPosEn, and only outside simplified mode. Its
        // selection decides which columns of grpVertical are enabled.
        pavInsulationCombo = new Combo(shell, SWT.READ_ONLY);
        pavInsulationCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
        pavInsulationCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                pavInsulationComboChanged();
            }
        });
        pavInsulationCombo.setFont(font);
        
        // Nested five-column grid: description, symbol, horizontal value, vertical value, unit.
        // Its header row is blank, blank, "Horizontal", "Vertical", blank, which is exactly five
        // cells.
        grpVertical = new Group(shell, SWT.NONE);
        grpVertical.setLayout(new GridLayout(5, false));
        grpVertical.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
        grpVertical.setText("Dados do isolamento perimetral");
        grpVertical.setFont(font);
        
        // Empty labels act as filler cells, so the column headings line up over the horizontal and
        // vertical value columns.
        new Label(grpVertical, SWT.NONE);
        
        new Label(grpVertical, SWT.NONE);
        
        lblHorizontal = new Label(grpVertical, SWT.NONE);
        lblHorizontal.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        lblHorizontal.setAlignment(SWT.CENTER);
        lblHorizontal.setText("Horizontal");
        lblHorizontal.setFont(font);
        
        lblVertical = new Label(grpVertical, SWT.NONE);
        lblVertical.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        lblVertical.setAlignment(SWT.CENTER);
        lblVertical.setText("Vertical");
        lblVertical.setFont(font);
        
        new Label(grpVertical, SWT.NONE);
        
        lblAlturaDoIsolamento = new Label(grpVertical, SWT.NONE);
        lblAlturaDoIsolamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblAlturaDoIsolamento.setText("Largura / Altura");
        lblAlturaDoIsolamento.setFont(font);
        
        lblD = new Label(grpVertical, SWT.NONE);
        lblD.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblD.setText("D = ");
        lblD.setFont(font);
        lblD.setAlignment(SWT.RIGHT);
        
        // Horizontal column of the D row. DVEdit, created next, is the vertical column of the same
        // row.
        DHEdit = new Text(grpVertical, SWT.BORDER);
        GridData gd_DHEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_DHEdit.widthHint = 65;
        DHEdit.setLayoutData(gd_DHEdit);
        DHEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                DHEdited();
            }
        });
        DHEdit.setText("0.0");
        DHEdit.setFont(font);
        
        DVEdit = new Text(grpVertical, SWT.BORDER);
        GridData gd_DVEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_DVEdit.widthHint = 65;
        DVEdit.setLayoutData(gd_DVEdit);
        DVEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                DVEdited();
            }
        });
        DVEdit.setText("0.0");
        DVEdit.setFont(font);
        
        label_7 = new Label(grpVertical, SWT.NONE);
        label_7.setText("(m)");
        label_7.setFont(font);
        
        lblEspessuraDoIsolamento = new Label(grpVertical, SWT.NONE);
        lblEspessuraDoIsolamento.setText("Espessura");
        lblEspessuraDoIsolamento.setFont(font);
        
        lblDn = new Label(grpVertical, SWT.NONE);
        lblDn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblDn.setText("dn = ");
        lblDn.setFont(font);
        lblDn.setAlignment(SWT.RIGHT);
        
        dnHEdit = new Text(grpVertical, SWT.BORDER);
        GridData gd_dnHEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_dnHEdit.widthHint = 65;
        dnHEdit.setLayoutData(gd_dnHEdit);
        dnHEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                dnHEdited();
            }
        });
        dnHEdit.setText("0.0");
        dnHEdit.setFont(font);
        
        dnVEdit = new Text(grpVertical, SWT.BORDER);
        GridData gd_dnVEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_dnVEdit.widthHint = 65;
        dnVEdit.setLayoutData(gd_dnVEdit);
        dnVEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                dnVEdited();
            }
        });
        dnVEdit.setText("0.0");
        dnVEdit.setFont(font);
        
        label_10 = new Label(grpVertical, SWT.NONE);
        label_10.setText("(m)");
        label_10.setFont(font);
        
        lblCoeficienteDeCondutividade = new Label(grpVertical, SWT.NONE);
        lblCoeficienteDeCondutividade.setText("Coef. de cond. térmica");
        lblCoeficienteDeCondutividade.setFont(font);
        
        lbln = new Label(grpVertical, SWT.NONE);
        lbln.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lbln.setText("\u03BBn = ");
        lbln.setFont(font);
        lbln.setAlignment(SWT.RIGHT);
        
        lambdanHEdit = new Text(grpVertical, SWT.BORDER);
        GridData gd_lambdanHEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lambdanHEdit.widthHint = 65;
        lambdanHEdit.setLayoutData(gd_lambdanHEdit);
        lambdanHEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                lambdanHEdited();
            }
        });
        lambdanHEdit.setText("0.0");
        lambdanHEdit.setFont(font);
        
        lambdanVEdit = new Text(grpVertical, SWT.BORDER);
        GridData gd_lambdanVEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_lambdanVEdit.widthHint = 65;
        lambdanVEdit.setLayoutData(gd_lambdanVEdit);
        lambdanVEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                lambdanVEdited();
            }
        });
        lambdanVEdit.setText("0.0");
        lambdanVEdit.setFont(font);
        
        lblwmk_1 = new Label(grpVertical, SWT.NONE);
        lblwmk_1.setText("(W/m.K)");
        lblwmk_1.setFont(font);
        
        // Toggles the cave rows (z, Uw, Rw) through pavCaveChecked. setUp forces it on and
        // disables it for vertical surroundings.
        pavCaveCheck = new Button(shell, SWT.CHECK);
        pavCaveCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        pavCaveCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                pavCaveChecked();
            }
        });
        pavCaveCheck.setText("Pavimento em cave");
        pavCaveCheck.setFont(font);
        
        // The z, Uw and Rw rows are switched together by enableCave according to
        // currObject.isCavePavement().
        lblProfundidadeMximaDo = new Label(shell, SWT.NONE);
        lblProfundidadeMximaDo.setText("Profundidade média do pavimento");
        lblProfundidadeMximaDo.setFont(font);
        
        lblZ = new Label(shell, SWT.NONE);
        lblZ.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblZ.setText("z = ");
        lblZ.setFont(font);
        lblZ.setAlignment(SWT.RIGHT);
        
        zEdit = new Text(shell, SWT.BORDER);
        GridData gd_zEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_zEdit.widthHint = 65;
        zEdit.setLayoutData(gd_zEdit);
        zEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                zEdited();
            }
        });
        zEdit.setText("0.0");
        zEdit.setFont(font);
        
        label_11 = new Label(shell, SWT.NONE);
        label_11.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        label_11.setText("(m)");
        label_11.setFont(font);
               
        lblTransmissoTrmicaDa = new Label(shell, SWT.NONE);
        lblTransmissoTrmicaDa.setText("Transmissão térmica da parede da cave");
        lblTransmissoTrmicaDa.setFont(font);
        
        lblUw = new Label(shell, SWT.NONE);
        lblUw.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblUw.setText("Uw =");
        lblUw.setFont(font);
        lblUw.setAlignment(SWT.RIGHT);
        
        UwEdit = new Text(shell, SWT.BORDER);
        GridData gd_UwEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_UwEdit.widthHint = 65;
        UwEdit.setLayoutData(gd_UwEdit);
        UwEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                UwEdited();
            }
        });
        UwEdit.setText("0.0");
        UwEdit.setFont(font);
        
        label_12 = new Label(shell, SWT.NONE);
        label_12.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        label_12.setText("(W/m².K)");
        label_12.setFont(font);
        
        // The Rw row starts disabled and only enableCave turns it on. rwLabel's enabled state also
        // decides whether updateUValues shows the computed Rw or "0.0".
        lblResistnciaTrmicaDa = new Label(shell, SWT.NONE);
        lblResistnciaTrmicaDa.setText("Resistência térmica da parede da cave");
        lblResistnciaTrmicaDa.setFont(font);
        lblResistnciaTrmicaDa.setEnabled(false);
        
        lblRw = new Label(shell, SWT.NONE);
        lblRw.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblRw.setText("Rw =");
        lblRw.setFont(font);
        lblRw.setEnabled(false);
        lblRw.setAlignment(SWT.RIGHT);
        
        rwLabel = new Label(shell, SWT.NONE);
        GridData gd_rwLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_rwLabel.horizontalIndent = 5;
        rwLabel.setLayoutData(gd_rwLabel);
        rwLabel.setEnabled(false);
        rwLabel.setText("0.0");
        rwLabel.setFont(font);
        
        label_3 = new Label(shell, SWT.NONE);
        label_3.setEnabled(false);
        label_3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        label_3.setText("(m².K/W)");
        label_3.setFont(font);
        
        // Five empty labels fill one whole row of the five-column grid, leaving a blank gap above
        // the result row.
        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);
        
        // Caption of the bold result row. setUp swaps its text, and lblUbf's symbol, for vertical
        // surroundings.
        useUbfCheck = new Label(shell, SWT.CHECK);
        useUbfCheck.setText("Pavimento em contacto com o solo");
        useUbfCheck.setFont(fontBold);
        
        lblUbf = new Label(shell, SWT.NONE);
        lblUbf.setAlignment(SWT.RIGHT);
        lblUbf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblUbf.setText("Uf = ");
        lblUbf.setFont(fontBold);
        
        // The "XXX" placeholder is always replaced, because setUp ends by calling updateUValues.
        ubfSoilPav = new Label(shell, SWT.NONE);
        ubfSoilPav.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
        ubfSoilPav.setText("XXX");
        ubfSoilPav.setFont(fontBold);
        
        // Button bar spanning all five columns and aligned right. Zero margins keep the buttons
        // flush with the main grid's edge.
        Composite composite = new Composite(shell, SWT.NONE);
        GridLayout gl_composite = new GridLayout(2, false);
        gl_composite.marginHeight = 0;
        gl_composite.marginWidth = 0;
        composite.setLayout(gl_composite);
        composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 5, 1));
        
        cancelBtn = new Button(composite, SWT.NONE);
        GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_cancelBtn.minimumWidth = 80;
        cancelBtn.setLayoutData(gd_cancelBtn);
        cancelBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                cancelBtnClicked();
            }
        });
        cancelBtn.setText("Cancelar");
        cancelBtn.setFont(font);
        
        acceptBtn = new Button(composite, SWT.NONE);
        GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_acceptBtn.widthHint = 80;
        acceptBtn.setLayoutData(gd_acceptBtn);
        acceptBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                acceptBtnClicked();
            }
        });
        acceptBtn.setText("Aceitar");
        acceptBtn.setFont(font);

        GUIAux.packWindow(shell);
    }
    
    /**
     * Loads currObject into every widget and applies the mode and placement rules. It runs once
     * from open and again after data is copied from another surrounding, so it clears and refills
     * both combos and otherElements instead of appending. It ends with enableCave and
     * updateUValues, so both the enable states and the displayed results match the object.
     */
    private void setUp(){
        Project project = Globals.coreWorker.getActiveProject();
        // Simplified mode needs both an active project that is an existing building and the
        // project's soil-simplification flag.
        if(project != null && project.isExistingBuilding()){
            if(project.isUseElementsWithSoilSimplification()){
                isSimplified = true;
            }
        }
        
        Unit unit = Globals.coreWorker.getCurrentUnit();
        if(surrLst == null){
            surrLst = unit.getSurroundingLst();
        }
        
        otherElements.clear();
        // A surrounding is a copy source when it is a with-soil element whose name differs from
        // the name of currObject's associated surrounding. Matching is by name, so any surrounding
        // sharing that name is also left out.
        for(Surrounding surrounding : surrLst){
            if(surrounding.isWithSoilElement()){
                if(!surrounding.getName().equals(currObject.getAssociatedSurrounding().getName())){
                    otherElements.add(surrounding);
                }
            }
        }
        
        //Copy from other element
        combo.removeAll();
        // With names added in list order, combo index i greater than 0 shows otherElements.get(i -
        // 1). equalToOtherComboChanged still looks sources up by name.
        combo.add("---");
        for(Surrounding oelm : otherElements){
            combo.add(oelm.getName());
        }
        combo.select(0);
        
        //Element place
        if(currObject.getAssociatedSurrounding().getPlaceType() == SurroundingPlaceTypeEn.VERTICAL){
            UwEdit.setEditable(false); //No need to edit this
            wEdit.setEditable(false); //No need to edit this
            currObject.setCavePavement(true);
            pavCaveCheck.setSelection(true);
            pavCaveCheck.setEnabled(false);
            useUbfCheck.setText("Parede em contacto com o solo");
            lblUbf.setText("Uw =");
        }
        else if(currObject.getAssociatedSurrounding().getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL){
            UfEdit.setEditable(false); //needs to be calculated
            AEdit.setEditable(false); //No need to edit this
            grossAreaFormulaBtn.setEnabled(false);
            // The warning is shown only when the area is exactly 0.0 and simplified mode is off.
            // In simplified mode the area row is disabled anyway.
            if((currObject.getGrossPavementArea() == 0.0) && (!isSimplified)){
                String mesg = "Para obter o valor do Uf deverá especificar a área do pavimento na janela das envolventes.";
                GUIAux.showWarningMessage(shell,"Área do pavimento", mesg);
            }
        }
        
        // Disabling a group blanks its text fields. Enabling a group reloads them from currObject,
        // which is how the area, perimeter and wall-thickness fields get their values.
        if(isSimplified){
            //Calculation is simplified
            enableAreaData(false);
            enablePerimeterData(false);
            enableSoilType(false);
            enableWallThickness(false);            
            enableInsulationPosition(false);
            enableInsulationDataGroup(false);
        }
        else{
            enableAreaData(true);
            enablePerimeterData(true);
            enableSoilType(true);
            enableWallThickness(true);            
            enableInsulationPosition(true);
            enableInsulationDataGroup(true);
        }
        
        //Set the values
        UfEdit.setText(Double.toString(currObject.getFloorUf(true))); //show the user edited Uf
        // Mirrors the stored cave flag. For vertical surroundings it was forced to true above, so
        // the check ends up selected.
        if(currObject.isCavePavement()){
            pavCaveCheck.setSelection(true);
        }
        else{
            pavCaveCheck.setSelection(false);
        }
        
        //Soil type
        soilTypeCombo.removeAll();
        // Looks for currObject's soil type by position in enum order. For example, if it is the
        // third value, id_sel ends as 2.
        int id_sel = -1;
        int curr = 0;
        for(SoilTypeEn stype : SoilTypeEn.values()){
            soilTypeCombo.add(stype.toName());
            if(currObject.getSoilType() == stype){
                id_sel = curr;
            }
            curr++;
        }
        if(id_sel != -1){
            soilTypeCombo.select(id_sel);
        }
        else{
            // When nothing matched, the first soil type is selected. soilTypeComboChanged is
            // called explicitly because select() raises no event, and that call writes the type
            // into currObject.
            soilTypeCombo.select(0);
            soilTypeComboChanged();
        }
        
        //Insulation position
        if(!isSimplified){
            id_sel = -1;
            curr = 0;
            pavInsulationCombo.removeAll();
            for(PavementInsulationPosEn pins : PavementInsulationPosEn.values()){
                pavInsulationCombo.add(pins.toName());
                if(currObject.getFloorInsulationPos() == pins){
                    id_sel = curr;
                }
                curr++;
            }
            if(id_sel != -1){
                pavInsulationCombo.select(id_sel);
            }
            else{
                pavInsulationCombo.select(0);
            }
            // Called even when the stored position matched. It writes the selected position back
            // into currObject and sets which insulation columns are enabled, because select()
            // above raised no event.
            pavInsulationComboChanged();
        }
        
        // Must come after the insulation setup. With cave on, enableCave resets the insulation
        // combo to index 0 and disables it, which overrides the selection made just above.
        enableCave(currObject.isCavePavement());
        updateUValues();
    }
        
    /**
     * Blanking the text when disabled leaves no stale number on screen. A disabled field is
     * skipped by the parsing handlers that check isEnabled.
     */
    private void enableAreaData(boolean enable){
        lblreaBrutaDo.setEnabled(enable);
        lblA.setEnabled(enable);
        AEdit.setEnabled(enable);
        lblm.setEnabled(enable);
        grossAreaFormulaBtn.setEnabled(enable);
        if(enable){
            AEdit.setText(Double.toString(currObject.getGrossPavementArea()));
        }
        else{
            AEdit.setText("");
        }
    }
    
    private void enablePerimeterData(boolean enable){
        lblPerimetroExteriorDo.setEnabled(enable);
        lblP.setEnabled(enable);
        PEdit.setEnabled(enable);
        lblm_1.setEnabled(enable);
        outerPerimeterFormulaBtn.setEnabled(enable);
        if(enable){
            PEdit.setText(Double.toString(currObject.getOuterPerimeter()));
        }
        else{
            PEdit.setText("");
        }
    }
    
    /**
     * Disabling leaves the selection as it is. Enabling reselects the combo entry whose text
     * equals the name of currObject's soil type, and makes no selection when none does.
     */
    private void enableSoilType(boolean enable){
        lblTipoDeSolo.setEnabled(enable);
        soilTypeCombo.setEnabled(enable);
        if(enable){
            int curr = 0;
            for(String stype : soilTypeCombo.getItems()){
                if(currObject.getSoilType().toName().equals(stype)){
                    soilTypeCombo.select(curr);
                    break;
                }
                curr++;
            }
        }
    }
    
    private void enableWallThickness(boolean enable){
        lblEspessuraTotalDa.setEnabled(enable);
        lblW.setEnabled(enable);
        wEdit.setEnabled(enable);
        lblm_2.setEnabled(enable);
        if(enable){
            wEdit.setText(Double.toString(currObject.getExternalWallThickness(true)));
        }
        else{
            wEdit.setText("");
        }
    }
    
    /**
     * Enabling reselects the entry whose text matches currObject's insulation position. Disabling
     * changes only the enabled state.
     */
    private void enableInsulationPosition(boolean enable){
        lblLocalizaoDoIsolamento.setEnabled(enable);
        pavInsulationCombo.setEnabled(enable);
        int curr = 0;
        if(enable){
            for(String str : pavInsulationCombo.getItems()){
                if(str.equals(currObject.getFloorInsulationPos().toName())){
                    pavInsulationCombo.select(curr);
                    break;
                }
                curr++;
            }
        }
    }
    
    /**
     * Switches every child of the group, headings and unit labels included, but does not touch
     * field texts. The horizontal and vertical helpers are needed afterwards to reload or blank
     * the values.
     */
    private void enableInsulationDataGroup(boolean enable){
        for(Control ctr : grpVertical.getChildren()){
            ctr.setEnabled(enable);
        }
    }
    
    /**
     * Enabling reloads all three horizontal fields from currObject, which replaces anything typed
     * but not yet committed. Disabling blanks them, so their handlers skip them.
     */
    private void enableHorizontalInsData(boolean enable){
        DHEdit.setEnabled(enable);
        dnHEdit.setEnabled(enable);
        lambdanHEdit.setEnabled(enable);
        if(enable){
            DHEdit.setText(Double.toString(currObject.getHorizontalIsulationDepth()));
            dnHEdit.setText(Double.toString(currObject.getHorizontalInsulationThickness()));
            lambdanHEdit.setText(Double.toString(currObject.getHorizontalInsulationLambda()));
        }
        else{
            DHEdit.setText("");
            dnHEdit.setText("");
            lambdanHEdit.setText("");
        }
    }
    
    private void enableVerticalInsData(boolean enable){
        DVEdit.setEnabled(enable);
        dnVEdit.setEnabled(enable);
        lambdanVEdit.setEnabled(enable);
        if(enable){
            DVEdit.setText(Double.toString(currObject.getVerticalIsulationDepth()));
            dnVEdit.setText(Double.toString(currObject.getVerticalInsulationThickness()));
            lambdanVEdit.setText(Double.toString(currObject.getVerticalInsulationLambda()));
        }
        else{
            DVEdit.setText("");
            dnVEdit.setText("");
            lambdanVEdit.setText("");
        }
    }
    
    /**
     * The visible entry text is converted back to the enum with SoilTypeEn.fromName and stored
     * before the U values are refreshed.
     */
    private void soilTypeComboChanged(){
        String name = soilTypeCombo.getText().trim();
        currObject.setSoilType(SoilTypeEn.fromName(name));
        updateUValues();
    }
    
    /**
     * NONE disables the whole insulation group. The other three named positions enable the group
     * first and then keep only the needed columns. Any position outside these four branches leaves
     * the enable states unchanged but is still stored.
     */
    private void pavInsulationComboChanged(){
        String name = pavInsulationCombo.getText().trim();
        currObject.setFloorInsulationPos(PavementInsulationPosEn.fromName(name));
        if(PavementInsulationPosEn.fromName(name) == PavementInsulationPosEn.NONE){
            enableInsulationDataGroup(false);
        }
        else{
            // Order matters: enabling the group turns on both columns, then the column helpers
            // disable the unused one and reload the used one.
            if(PavementInsulationPosEn.fromName(name) == PavementInsulationPosEn.VERTICAL_HORIZONTAL_EDGE){
                enableInsulationDataGroup(true);
                enableVerticalInsData(true);
                enableHorizontalInsData(true);
            }
            else if(PavementInsulationPosEn.fromName(name) == PavementInsulationPosEn.HORIZONTAL_EDGE){
                enableInsulationDataGroup(true);
                enableVerticalInsData(false);
                enableHorizontalInsData(true);
            }
            else if(PavementInsulationPosEn.fromName(name) == PavementInsulationPosEn.VERTICAL_EDGE){
                enableInsulationDataGroup(true);
                enableVerticalInsData(true);
                enableHorizontalInsData(false);
            }
        }
        updateUValues();
    }
    
    /**
     * Stores the typed area. If the value differs from the stored area and a formula defines it,
     * the user must confirm; declining returns at once, leaving currObject unchanged and skipping
     * the refresh.
     */
    private void AEdited(){
        String text = AEdit.getText().trim();
        try{
            double val = DMath.toDouble(text);
            if((val != currObject.getGrossPavementArea()) && (currObject.getGrossPavementAreaFormula() != null)){
                String mess = "A área bruta do pavimento é definida por uma fórmula.\nAo continuar vai eliminar essa fórmula.\nQuer continuar ?";
                int res = GUIAux.showQuestionMessage(shell, "Fórmula", mess, SWT.YES | SWT.NO);
                if(res != SWT.YES) return;
            }
            
            // The formula is dropped only when the value actually changed. For example, an area of
            // 12.5 from formula "2.5*5" keeps the formula if the field still reads 12.5, while
            // typing 13 first asks for confirmation and then clears it.
            if(val != currObject.getGrossPavementArea()) currObject.setGrossPavementAreaFormula(null);
            currObject.setGrossPavementArea(val);
        }
        catch(NumberFormatException nfe){
            GUIAux.showWarningMessage(shell,"Erro", "O valor da área bruta do pavimento está errado.");
        }
        updateUValues();
    }
    
    /**
     * Same flow as AEdited, applied to the outer perimeter and its formula.
     */
    private void PEdited(){
        String text = PEdit.getText().trim();
        try{
            double val = DMath.toDouble(text);
            if((val != currObject.getOuterPerimeter()) && (currObject.getOuterPerimeterFormula() != null)){
                String mess = "O perímetro do pavimento é definido por uma fórmula.\nAo continuar vai eliminar essa fórmula.\nQuer continuar ?";
                int res = GUIAux.showQuestionMessage(shell, "Fórmula", mess, SWT.YES | SWT.NO);
                if(res != SWT.YES) return;
            }
            
            if(val != currObject.getOuterPerimeter()) currObject.setOuterPerimeterFormula(null);
            currObject.setOuterPerimeter(val);
        }
        catch(NumberFormatException nfe){
            GUIAux.showWarningMessage(shell,"Erro", "O valor do perímetro do pavimento está errado.");
        }
        updateUValues();
    }
    
    /**
     * Returns whether parsing succeeded, so fieldsChanged can combine every field's result. A
     * disabled field is skipped, and an empty field counts as 0.0. For example, a blank w stores
     * 0.0 instead of raising an error.
     */
    private boolean wEdited(){
        boolean success = true;
        try{
            if(wEdit.isEnabled()){
                String text = wEdit.getText().trim();
                if(text.isEmpty()) text = "0.0";
                double val = DMath.toDouble(text);
                currObject.setExternalWallThickness(val);
            }
        }
        catch(NumberFormatException nfe){
            String mess = "Existem campos com error.\nPor favor confirme os dados.";
            GUIAux.showWarningMessage(shell,"Erro", mess);
            success = false;
        }
        updateUValues();
        return success;
    }
    
    /**
     * Because UfEdit can be read-only yet enabled, this handler can still parse its displayed text
     * and store it with setFloorUf, both on focus loss and on Accept.
     */
    private boolean UfEdited(){
        boolean success = true;
        try{
            if(UfEdit.isEnabled()){
                String text = UfEdit.getText().trim();
                if(text.isEmpty()) text = "0.0";
                double val = DMath.toDouble(text);
                currObject.setFloorUf(val);
            }
        }
        catch(NumberFormatException nfe){
            String mess = "Existem campos com error.\nPor favor confirme os dados.";
            GUIAux.showWarningMessage(shell,"Erro", mess);
            success = false;
        }
        updateUValues();
        return success;
    }
    
    /**
     * z is stored only while the cave rows are enabled. Otherwise the blank field is ignored.
     */
    private boolean zEdited(){
        boolean success = true;
        try{            
            if(zEdit.isEnabled()){
                String text = zEdit.getText().trim();
                if(text.isEmpty()) text = "0.0";
                double val = DMath.toDouble(text);
                currObject.setPavementMedDepth(val);
            }
        }
        catch(NumberFormatException nfe){
            String mess = "Existem campos com error.\nPor favor confirme os dados.";
            GUIAux.showWarningMessage(shell,"Erro", mess);
            success = false;
        }
        updateUValues();
        return success;
    }
    
    /**
     * Uw is stored only while the cave rows are enabled, even when setUp has made the field
     * read-only for a vertical surrounding.
     */
    private boolean UwEdited(){
        boolean success = true;
        try{            
            if(UwEdit.isEnabled()){
                String text = UwEdit.getText().trim();
                if(text.isEmpty()) text = "0.0";
                double val = DMath.toDouble(text);
                currObject.setCaveExtWallUw(val);
            }
        }
        catch(NumberFormatException nfe){
            String mess = "Existem campos com error.\nPor favor confirme os dados.";
            GUIAux.showWarningMessage(shell,"Erro", mess);
            success = false;
        }
        updateUValues();
        return success;
    }
    
    /**
     * The D, dn and lambda handlers store values only for the insulation columns that
     * pavInsulationComboChanged left enabled.
     */
    private boolean DHEdited(){
        boolean success = true;
        try{            
            if(DHEdit.isEnabled()){
                String text = DHEdit.getText().trim();
                if(text.isEmpty()) text = "0.0";
                double val = DMath.toDouble(text);
                currObject.setHorizontalIsulationDepth(val);
            }
        }
        catch(NumberFormatException nfe){
            String mess = "Existem campos com error.\nPor favor confirme os dados.";
            GUIAux.showWarningMessage(shell,"Erro", mess);
            success = false;
        }
        updateUValues();
        return success;
    }
    
    private boolean dnHEdited(){
        boolean success = true;
        try{            
            if(dnHEdit.isEnabled()){
                String text = dnHEdit.getText().trim();
                if(text.isEmpty()) text = "0.0";
                double val = DMath.toDouble(text);
                currObject.setHorizontalInsulationThickness(val);
            }
        }
        catch(NumberFormatException nfe){
            String mess = "Existem campos com error.\nPor favor confirme os dados.";
            GUIAux.showWarningMessage(shell,"Erro", mess);
            success = false;
        }
        updateUValues();
        return success;
    }
    
    private boolean lambdanHEdited(){
        boolean success = true;
        try{            
            if(lambdanHEdit.isEnabled()){
                String text = lambdanHEdit.getText().trim();
                if(text.isEmpty()) text = "0.0";
                double val = DMath.toDouble(text);
                currObject.setHorizontalInsulationLambda(val);
            }
        }
        catch(NumberFormatException nfe){
            String mess = "Existem campos com error.\nPor favor confirme os dados.";
            GUIAux.showWarningMessage(shell,"Erro", mess);
            success = false;
        }
        updateUValues();
        return success;
    }
    
    private boolean DVEdited(){
        boolean success = true;
        try{            
            if(DVEdit.isEnabled()){
                String text = DVEdit.getText().trim();
                if(text.isEmpty()) text = "0.0";
                double val = DMath.toDouble(text);
                currObject.setVerticalIsulationDepth(val);
            }
        }
        catch(NumberFormatException nfe){
            String mess = "Existem campos com error.\nPor favor confirme os dados.";
            GUIAux.showWarningMessage(shell,"Erro", mess);
            success = false;
        }
        updateUValues();
        return success;
    }
    
    private boolean dnVEdited(){
        boolean success = true;
        try{            
            if(dnVEdit.isEnabled()){
                String text = dnVEdit.getText().trim();
                if(text.isEmpty()) text = "0.0";
                double val = DMath.toDouble(text);
                currObject.setVerticalInsulationThickness(val);
            }
        }
        catch(NumberFormatException nfe){
            String mess = "Existem campos com error.\nPor favor confirme os dados.";
            GUIAux.showWarningMessage(shell,"Erro", mess);
            success = false;
        }
        updateUValues();
        return success;
    }
    
    private boolean lambdanVEdited(){
        boolean success = true;
        try{            
            if(lambdanVEdit.isEnabled()){
                String text = lambdanVEdit.getText().trim();
                if(text.isEmpty()) text = "0.0";
                double val = DMath.toDouble(text);
                currObject.setVerticalInsulationLambda(val);
            }
        }
        catch(NumberFormatException nfe){
            String mess = "Existem campos com error.\nPor favor confirme os dados.";
            GUIAux.showWarningMessage(shell,"Erro", mess);
            success = false;
        }
        updateUValues();
        return success;
    }
    
    /**
     * Validation run by Accept. It first checks the stored perimeter, but only when the perimeter
     * row is enabled. It then re-parses ten numeric fields through their handlers without stopping
     * early, so every failing field shows its own warning. A single failure makes the result false
     * and keeps the dialog open.
     */
    private boolean fieldsChanged(){
        boolean success = true;
        // Checks the committed value, not the text, so it relies on PEdited having run. For
        // example, P = 0.0 with the row enabled shows a warning, but the remaining fields are
        // still parsed.
        if(PEdit.isEnabled() && (currObject.getOuterPerimeter() <= 0.0)){
            String mesg = "O perímetro exterior necessita de ser superior a 0";
            GUIAux.showWarningMessage(shell,"Erro", mesg);
            success = false;
        }
        if(!wEdited()) success = false;
        if(!UfEdited()) success = false;
        if(!zEdited()) success = false;
        if(!UwEdited()) success = false;
        
        if(!DHEdited()) success = false;
        if(!dnHEdited()) success = false;
        if(!lambdanHEdited()) success = false;
        
        if(!DVEdited()) success = false;
        if(!dnVEdited()) success = false;
        if(!lambdanVEdited()) success = false;
        
        return success;
    }
    
    /**
     * Stores the check state, then switches the cave rows to match.
     */
    private void pavCaveChecked(){
        boolean checked = pavCaveCheck.getSelection();
        currObject.setCavePavement(checked);
        enableCave(checked);
        updateUValues();
    }
    
    /**
     * Switches the z, Uw and Rw rows together. Enabling reloads z and Uw from currObject;
     * disabling blanks them, so their handlers skip them.
     */
    private void enableCave(boolean enable){
        lblProfundidadeMximaDo.setEnabled(enable);
        lblZ.setEnabled(enable);
        zEdit.setEnabled(enable);
        label_11.setEnabled(enable);

        lblTransmissoTrmicaDa.setEnabled(enable);
        lblUw.setEnabled(enable);
        UwEdit.setEnabled(enable);
        label_12.setEnabled(enable);
        
        lblResistnciaTrmicaDa.setEnabled(enable);
        lblRw.setEnabled(enable);
        rwLabel.setEnabled(enable);
        label_3.setEnabled(enable);

        if(enable){
            zEdit.setText(Double.toString(currObject.getPavementMedDepth()));
            UwEdit.setText(Double.toString(currObject.getCaveExtWallUw(true)));
        }
        else{
            zEdit.setText("");
            UwEdit.setText("");
        }
        
        // A cave floor resets the insulation position to combo index 0 and locks the combo;
        // pavInsulationComboChanged stores that position and updates the group. Turning the cave
        // off re-enables the combo only outside simplified mode and does not restore the previous
        // position.
        if(enable){
            pavInsulationCombo.setEnabled(false);
            pavInsulationCombo.select(0);
            pavInsulationComboChanged();
            updateUValues();
        }
        else{
            if(!isSimplified){
                pavInsulationCombo.setEnabled(true);
            }
        }
    }
    
    /**
     * Shows getUbw for vertical surroundings and getUbf for lower-horizontal ones. Any other
     * placement shows 0.0. The U value goes through DMath.roundf with 3, and Rf and Rw with 2. Rw
     * is written only while its label is enabled, which means while the cave rows are active.
     */
    private void updateUValues(){ 
        double uval = 0.0;
        if(currObject.getAssociatedSurrounding().getPlaceType() == SurroundingPlaceTypeEn.VERTICAL){
            uval = DMath.roundf(currObject.getUbw(),3);
        }
        else if(currObject.getAssociatedSurrounding().getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL){
            uval = DMath.roundf(currObject.getUbf(),3);
        }
        
        rfValue.setText(Double.toString(DMath.roundf(currObject.getRf(),2)));
        if(rwLabel.isEnabled()){
            rwLabel.setText(Double.toString(DMath.roundf(currObject.getRw(),2)));
        }
        else{
            rwLabel.setText("0.0");
        }
        ubfSoilPav.setText(Double.toString(uval) + " W/m².°C");
    }
    
    /**
     * Closing without setting result makes open return null.
     */
    private void cancelBtnClicked(){
        shell.close();
    }
    
    /**
     * Moving focus to the shell makes the field being edited lose focus, so its handler commits
     * the last value before validation. When validation fails the dialog stays open with result
     * unset.
     */
    private void acceptBtnClicked(){
        shell.forceFocus();
        if(fieldsChanged()){
            result = currObject;
            shell.close();
        }
    }
    
    /**
     * A formula returned by FormulaWindow is built and evaluated with exp4j without declaring any
     * variables. Only when both steps succeed are the area and its formula text stored. If
     * building or evaluation throws, a warning is shown and neither value is stored.
     */
    private void grossAreaFormulaBtnClicked(){
        FormulaWindow win = new FormulaWindow(shell);
        String exist_for = currObject.getGrossPavementAreaFormula();
        String n_formula = win.open(exist_for);
        if(n_formula != null){
            try {
                Calculable calc = new ExpressionBuilder(n_formula).build();
                currObject.setGrossPavementArea(calc.calculate()); 
                currObject.setGrossPavementAreaFormula(n_formula);
                AEdit.setText(Double.toString(currObject.getGrossPavementArea()));
            }
            catch(Exception ue){
                GUIAux.showWarningMessage(shell,"Erro","Erro ao aplicar a fórmula");
            }
        }
        updateUValues();
    }
    
    /**
     * Same flow as the area formula, applied to the outer perimeter.
     */
    private void outerPerimeterFormulaBtnClicked(){
        FormulaWindow win = new FormulaWindow(shell);
        String exist_for = currObject.getOuterPerimeterFormula();
        String n_formula = win.open(exist_for);
        if(n_formula != null){
            try {
                Calculable calc = new ExpressionBuilder(n_formula).build();
                currObject.setOuterPerimeter(calc.calculate());
                currObject.setOuterPerimeterFormula(n_formula);
                PEdit.setText(Double.toString(currObject.getOuterPerimeter()));
            }
            catch(Exception ue){
                GUIAux.showWarningMessage(shell,"Erro","Erro ao aplicar a fórmula");
            }
        }
        updateUValues();
    }
    
    /**
     * Copies the ISO 13370 data of the surrounding named in the combo into currObject after the
     * user confirms. Picking "---" does nothing. A second question can also copy this dialog's
     * data back into the source surrounding's object. That write happens immediately, not on
     * Accept. setUp then rebuilds every widget from the copied data and resets the combo to "---".
     */
    private void equalToOtherComboChanged(){
        String currTxt = combo.getText();
        if(currTxt.equals("---")) return;
        
        String mess = "Tem a certeza que quer actualizar estes dados com os da envolvente '" + currTxt + "'?";
        int res = GUIAux.showQuestionMessage(shell, "Aviso", mess, SWT.YES | SWT.NO);
        if(res != SWT.YES){
            return;
        }

        for(Surrounding oelm : otherElements){
            if(oelm.getName().equals(currTxt)){
                ISO13370Object nobject = oelm.getWithSoilData();

                // This replaces the working copy's contents, so any values committed earlier in
                // this dialog are overwritten before setUp shows the copied values.
                currObject.copyFrom(nobject);

                mess = "Quer igualmente actualizar os dados da envolvente de origem '" + currTxt + "' com os dados desta?";
                res = GUIAux.showQuestionMessage(shell, "Aviso", mess, SWT.YES | SWT.NO);
                if(res == SWT.YES){
                    nobject.copyFrom(currObject);
                }
                setUp();
                break;
            }
        }
    }
}
