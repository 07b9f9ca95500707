/*
 * A modal SWT dialog for creating or editing one shading device (Shading) and storing it through
 * WindowsDBase. open() builds the widgets, then setUp loads every stored device for the group
 * tree, clones the passed device (or creates a new one), fills the combos and copies the device's
 * values into the widgets; a local event loop then runs until the shell is disposed. While the
 * dialog is open, widget handlers write straight into the working copy `shading`; the ISO 10077
 * fields (night occlusion, equivalent shutter type, Rsh and ΔR) refresh one another through
 * updateISORshData, updateISOdrData and the text modify listeners. The Add and Apply buttons read
 * the name, colour values and selected group path into the working copy, write it to the database
 * and set the value that open() returns.
 */
package net.dalranor.mgui.base.win;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.NameEditWindow;
import net.dalranor.mgui.base.TextDefinitionWindow;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.ShadingElement;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.envelope.den.NOcclusionEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.ProtectionPositionEn;
import net.dalranor.mproj.envelope.den.ShutterTypeISO10077En;
import net.dalranor.mproj.project.Project;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

class NewShadingWindow extends Dialog {
    /**
     * Every shading device loaded from the database in setUp; here it is only used to fill the
     * group tree with existing group paths.
     */
    private List<Shading> shadingLst = new ArrayList<>();
    /**
     * Device passed to open(), or null when creating a new one; left unmodified and used as the
     * key when Apply replaces it in the database and project.
     */
    private Shading originalShading = null;
    /**
     * Working device that every handler edits: a clone of originalShading, or a fresh Shading when
     * none was given.
     */
    private Shading shading = null;
    /**
     * When true, Apply adds the device as a new database entry instead of replacing the original,
     * and Add skips its "add as new" confirmation.
     */
    private boolean isImport = false;
    /**
     * When true, a confirmed Apply also offers to replace the device inside the active project.
     */
    private boolean isProjectDb = false;
    /**
     * Value returned by open(); set only after a successful Add or Apply, so closing the window
     * any other way returns null.
     */
    private Shading result;
    private Shell shell;
    private Tree groupsTree;
    private Label editGroupBtn;
    private Label subGroupBtn;
    private Label addGroupBtn;
    private Text shadingNameEdit;
    private Label lblNome;
    private Label descriptionLbl;
    private Text descriptionTextEdit;
    private Button applyBtn;
    private Button cancelBtn;
    private Button addBtn;
    private Button hasClearColorCheck;

    private Button hasAverageColorCheck;
    private Button hasDarkColorCheck;
    private Label simpleGlassLbl;
    private Text simpleClearEdit;
    private Text simpleAverageEdit;
    private Text simpleDarkEdit;
    private Text doubleDarkEdit;
    private Text doubleClearEdit;
    private Label doubleGlassLbl;
    private Text doubleAverageEdit;

    private Button simpleClearOpaqueCheck;
    private Button simpleAverageOpaqueCheck;
    private Button simpleDarkOpaqueCheck;
    private Button doubleDarkOpaqueCheck;
    private Button doubleClearOpaqueCheck;
    private Button doubleAverageOpaqueCheck;

    private Label simpleG100Lbl;
    private Label doubleG100Lbl;
    private Label editDescriptionBtn;
    private Label positionLbl;
    private Combo shadingPositionCombo;
    private Composite colorComposite;
    private Composite buttonComposite;
    private Label nocOccLbl;
    private Combo nocOccCombo;
    private Label ite50Lbl;
    private Label ite50ProtLbl;
    private Composite drComposite;
    private Label drDataLbl;
    private Button setdRCheck;
    private Text drEdit;
    private Label drUnitLbl;
    private Label sprotEquivComboLbl;
    private Combo sprotEquivCombo;
    private Label rshLbl;
    private Text rshValEdit;
    private Label rshUnitLbl;
    private Label abLbl;
    private Label drLbl;
    private Label drFinalLbl;
    /**
     * Set by setShadingData; false once a colour field failed to parse, which makes Add and Apply
     * stop before touching groups or the database.
     */
    private boolean shadingDataValid = true;

    /**
     * Create the dialog.
     */
    NewShadingWindow(Shell parent) {
        super(parent);
        // The Dialog title set here is copied to the shell in createContents.
        setText("Dispositivo sombreamento");
    }

    /**
     * Open the dialog.
     *
     * @return the result
     */
    Shading open(Shading shading, boolean isImport, boolean isProjectDb) {
        this.originalShading = shading;
        this.isImport = isImport;
        this.isProjectDb = isProjectDb;
        // Widgets must exist before setUp, because setUp fills the combos and writes the device
        // values into them.
        createContents();
        shell.open();
        shell.layout();
        //get my display
        Display display = getParent().getDisplay();

        // Runs after the shell is open, so any database warning it shows has a visible parent.
        setUp();

        // Event Loop
        while (!shell.isDisposed()) {
            // An exception thrown by a handler is reported through sendCrashError and the loop
            // continues, so one failing handler does not end the dialog.
            try {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (Exception e) {
                Globals.coreWorker.sendCrashError(e, true);
            }
        }
        // Null unless Add or Apply completed; the cancel button also resets it to null.
        return result;
    }

    /**
     * Create the contents of the dialog.
     */
    private void createContents() {
        // APPLICATION_MODAL blocks input to the application's other windows until this shell is
        // closed.
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        Font font = Globals.coreWorker.normalFont;
        Font fontItalic = Globals.coreWorker.italicFont;
        Font fontBold = Globals.coreWorker.boldFont;
        shell.setFont(font);
        shell.setText(getText());
        shell.setSize(527, 622);
        // Five columns: the tree spans four columns and three rows, which leaves the fifth column
        // for the three group icon labels stacked beside it.
        GridLayout gl_shell = new GridLayout(5, false);
        shell.setLayout(gl_shell);

        groupsTree = new Tree(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
        GridData gd_groupsTree = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 3);
        gd_groupsTree.heightHint = 60;
        groupsTree.setLayoutData(gd_groupsTree);
        groupsTree.setFont(font);

        // Plain labels with images act as icon buttons; they react on mouseDown, so the action
        // fires on press rather than on release.
        addGroupBtn = new Label(shell, SWT.SHADOW_OUT);
        addGroupBtn.setToolTipText("Adicionar grupo");
        addGroupBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent arg0) {
                addGroupBtnClicked();
            }
        });
        addGroupBtn.setAlignment(SWT.CENTER);
        GridData gd_addGroupBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_addGroupBtn.heightHint = 18;
        gd_addGroupBtn.widthHint = 18;
        addGroupBtn.setLayoutData(gd_addGroupBtn);
        addGroupBtn.setImage(SWTResourceManager.getImage(NewShadingWindow.class, "/112_16.png"));
        addGroupBtn.setFont(font);

        subGroupBtn = new Label(shell, SWT.SHADOW_OUT);
        subGroupBtn.setToolTipText("Adicionar subgrupo ao grupo seleccionado");
        subGroupBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent arg0) {
                addSubGroupBtnClicked();
            }
        });
        GridData gd_subGroupBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_subGroupBtn.heightHint = 18;
        gd_subGroupBtn.widthHint = 18;
        subGroupBtn.setLayoutData(gd_subGroupBtn);
        subGroupBtn.setImage(SWTResourceManager.getImage(NewShadingWindow.class, "/newdoc.png"));
        subGroupBtn.setFont(font);

        editGroupBtn = new Label(shell, SWT.SHADOW_OUT);
        editGroupBtn.setToolTipText("Editar grupo");
        editGroupBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent arg0) {
                editGroupBtnClicked();
            }
        });
        editGroupBtn.setImage(SWTResourceManager.getImage(NewShadingWindow.class, "/64_16.png"));
        GridData gd_editGroupBtn = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
        gd_editGroupBtn.heightHint = 18;
        gd_editGroupBtn.widthHint = 18;
        editGroupBtn.setLayoutData(gd_editGroupBtn);
        editGroupBtn.setFont(font);

        // The name label takes one column and the text field spans the remaining four, completing
        // the row.
        lblNome = new Label(shell, SWT.NONE);
        lblNome.setFont(font);
        lblNome.setText("Nome");

        shadingNameEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
        shadingNameEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
        shadingNameEdit.setFont(font);

        descriptionLbl = new Label(shell, SWT.NONE);
        descriptionLbl.setFont(font);
        descriptionLbl.setText("Descrição");

        // Icon label that opens the description editor; descriptionLbl, this label, positionLbl
        // and the two-column combo together fill one five-column row.
        editDescriptionBtn = new Label(shell, SWT.SHADOW_OUT);
        editDescriptionBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent arg0) {
                editDescriptionBtnClicked();
            }
        });
        GridData gd_editDescriptionBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_editDescriptionBtn.widthHint = 30;
        editDescriptionBtn.setLayoutData(gd_editDescriptionBtn);
        editDescriptionBtn.setImage(SWTResourceManager.getImage(NewShadingWindow.class, "/64_16.png"));
        editDescriptionBtn.setFont(font);

        positionLbl = new Label(shell, SWT.NONE);
        positionLbl.setFont(font);
        positionLbl.setText("Posição da protecção");

        // Item order is set in setUp (interior, exterior, middle), and writeShadingData selects by
        // index relying on that order.
        shadingPositionCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
        shadingPositionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        shadingPositionCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                positionComboChanged();
            }
        });
        shadingPositionCombo.setFont(font);

        // Read-only and full width; its text is produced only by updateDescription, never typed by
        // the user.
        descriptionTextEdit = new Text(shell,
                SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
        GridData gd_descriptionTextEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
        gd_descriptionTextEdit.heightHint = 60;
        descriptionTextEdit.setLayoutData(gd_descriptionTextEdit);
        descriptionTextEdit.setEnabled(true);
        descriptionTextEdit.setFont(font);

        // Spans three columns; the two empty labels after it fill columns four and five so that
        // the occlusion combo starts on its own row.
        nocOccLbl = new Label(shell, SWT.NONE);
        nocOccLbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        nocOccLbl.setText("Tipo de oclusão nocturna (ISO 10077-1 e EN 13125)");
        nocOccLbl.setFont(font);
        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);
        nocOccCombo = new Combo(shell, SWT.READ_ONLY);
        nocOccCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                nocOccComboChanged();
            }
        });
        nocOccCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
        nocOccCombo.setFont(font);

        ite50Lbl = new Label(shell, SWT.NONE);
        ite50Lbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        ite50Lbl.setText("Segundo ITE50 :");
        ite50Lbl.setFont(font);

        // Shows the ITE50 name converted from the chosen ISO 10077 occlusion type; "--" stays
        // until a type is matched in writeShadingData or picked by the user.
        ite50ProtLbl = new Label(shell, SWT.NONE);
        ite50ProtLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        ite50ProtLbl.setText("--");
        ite50ProtLbl.setFont(font);

        // Displays the A and B coefficients of the selected occlusion type, rewritten by
        // updateISOPermeabilityValues.
        abLbl = new Label(shell, SWT.NONE);
        abLbl.setForeground(SWTResourceManager.getColor(36));
        GridData gd_abLbl = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
        gd_abLbl.horizontalIndent = 5;
        abLbl.setLayoutData(gd_abLbl);
        abLbl.setText("(A= 0.00 ; B= 0.00 m\u00B2.\u00B0C/W)");
        abLbl.setFont(fontItalic);

        // Five columns per row: colour check box (or a blank), single-glass value, its opaque box,
        // double-glass value, its opaque box; the header and footer rows use blank labels to align
        // their captions over the value columns.
        colorComposite = new Composite(shell, SWT.NONE);
        GridLayout gl_colorComposite = new GridLayout(5, false);
        gl_colorComposite.marginHeight = 0;
        gl_colorComposite.marginWidth = 0;
        colorComposite.setLayout(gl_colorComposite);
        colorComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 5, 1));

        new Label(colorComposite, SWT.NONE);

        simpleGlassLbl = new Label(colorComposite, SWT.NONE);
        simpleGlassLbl.setFont(font);
        simpleGlassLbl.setText("Vidro simples");
        new Label(colorComposite, SWT.NONE);

        doubleGlassLbl = new Label(colorComposite, SWT.NONE);
        doubleGlassLbl.setFont(font);
        doubleGlassLbl.setText("Vidro duplo");
        new Label(colorComposite, SWT.NONE);

        hasClearColorCheck = new Button(colorComposite, SWT.CHECK);
        hasClearColorCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                colorChecked();
            }
        });
        hasClearColorCheck.setFont(font);
        hasClearColorCheck.setText("Possui cor clara");

        simpleClearEdit = new Text(colorComposite, SWT.BORDER | SWT.SINGLE);
        simpleClearEdit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        simpleClearEdit.setFont(font);

        simpleClearOpaqueCheck = new Button(colorComposite, SWT.CHECK);
        simpleClearOpaqueCheck.setFont(font);
        simpleClearOpaqueCheck.setText("Opaca");

        doubleClearEdit = new Text(colorComposite, SWT.BORDER | SWT.SINGLE);
        doubleClearEdit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        doubleClearEdit.setFont(font);

        doubleClearOpaqueCheck = new Button(colorComposite, SWT.CHECK);
        doubleClearOpaqueCheck.setFont(font);
        doubleClearOpaqueCheck.setText("Opaca");

        hasAverageColorCheck = new Button(colorComposite, SWT.CHECK);
        hasAverageColorCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                colorChecked();
            }
        });
        hasAverageColorCheck.setFont(font);
        hasAverageColorCheck.setText("Possui cor média");

        simpleAverageEdit = new Text(colorComposite, SWT.BORDER | SWT.SINGLE);
        simpleAverageEdit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        simpleAverageEdit.setFont(font);

        simpleAverageOpaqueCheck = new Button(colorComposite, SWT.CHECK);
        simpleAverageOpaqueCheck.setFont(font);
        simpleAverageOpaqueCheck.setText("Opaca");

        doubleAverageEdit = new Text(colorComposite, SWT.BORDER | SWT.SINGLE);
        doubleAverageEdit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        doubleAverageEdit.setFont(font);

        doubleAverageOpaqueCheck = new Button(colorComposite, SWT.CHECK);
        doubleAverageOpaqueCheck.setFont(font);
        doubleAverageOpaqueCheck.setText("Opaca");

        hasDarkColorCheck = new Button(colorComposite, SWT.CHECK);
        hasDarkColorCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                colorChecked();
            }
        });
        hasDarkColorCheck.setFont(font);
        hasDarkColorCheck.setText("Possui cor escura");

        simpleDarkEdit = new Text(colorComposite, SWT.BORDER | SWT.SINGLE);
        simpleDarkEdit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        simpleDarkEdit.setFont(font);

        simpleDarkOpaqueCheck = new Button(colorComposite, SWT.CHECK);
        simpleDarkOpaqueCheck.setFont(font);
        simpleDarkOpaqueCheck.setText("Opaca");

        doubleDarkEdit = new Text(colorComposite, SWT.BORDER | SWT.SINGLE);
        doubleDarkEdit.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        doubleDarkEdit.setFont(font);

        doubleDarkOpaqueCheck = new Button(colorComposite, SWT.CHECK);
        doubleDarkOpaqueCheck.setFont(font);
        doubleDarkOpaqueCheck.setText("Opaca");
        new Label(colorComposite, SWT.NONE);

        simpleG100Lbl = new Label(colorComposite, SWT.NONE);
        simpleG100Lbl.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        simpleG100Lbl.setFont(fontItalic);
        simpleG100Lbl.setText("G100%");
        new Label(colorComposite, SWT.NONE);

        doubleG100Lbl = new Label(colorComposite, SWT.NONE);
        doubleG100Lbl.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        doubleG100Lbl.setFont(fontItalic);
        doubleG100Lbl.setText("G100%");
        new Label(colorComposite, SWT.NONE);

        // Four-column block: a header spanning all columns, then ΔR check/label/field/unit, then
        // equivalent-type caption/Rsh label/field/unit, then the equivalent-type combo spanning
        // all four.
        drComposite = new Composite(shell, SWT.NONE);
        drComposite.setLayout(new GridLayout(4, false));
        drComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 5, 1));

        drDataLbl = new Label(drComposite, SWT.NONE);
        drDataLbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
        // The header states the relation used by this block: ΔR = A·Rsh + B, with A and B taken
        // from the night occlusion type.
        drDataLbl.setText("Dados para cálculo segundo a ISO 10077-1 e EN 13125 (\u0394R = A.Rsh + B)");
        drDataLbl.setFont(font);

        setdRCheck = new Button(drComposite, SWT.CHECK);
        setdRCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                setdRChecked();
            }
        });
        setdRCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        setdRCheck.setText("Especificar directamente \u0394R");
        setdRCheck.setFont(font);

        drLbl = new Label(drComposite, SWT.NONE);
        drLbl.setText("\u0394R =");
        drLbl.setFont(SWTResourceManager.getFont("Arial", 9, SWT.NORMAL));
        drLbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        // This setFont call replaces the Arial font applied just above, so the label ends up in
        // the dialog's normal font.
        drLbl.setFont(font);

        drEdit = new Text(drComposite, SWT.BORDER);
        // SWT fires modify events for programmatic setText too, so updateISOdrData writing this
        // field also runs drEdited.
        drEdit.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent arg0) {
                drEdited();
            }
        });
        GridData gd_drEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_drEdit.widthHint = 45;
        drEdit.setLayoutData(gd_drEdit);
        drEdit.setFont(font);

        drUnitLbl = new Label(drComposite, SWT.NONE);
        drUnitLbl.setText("m\u00B2.\u00B0C/W");
        drUnitLbl.setFont(font);

        sprotEquivComboLbl = new Label(drComposite, SWT.NONE);
        sprotEquivComboLbl.setText("Tipo de protecção solar equivalente");
        sprotEquivComboLbl.setFont(font);

        rshLbl = new Label(drComposite, SWT.NONE);
        rshLbl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        rshLbl.setText("Rsh =");
        rshLbl.setFont(font);

        rshValEdit = new Text(drComposite, SWT.BORDER);
        // Also fires on programmatic setText: updateISORshData and setdRChecked write here, which
        // is why rshValEdited ignores the "-" placeholder that setdRChecked writes.
        rshValEdit.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent arg0) {
                rshValEdited();
            }
        });
        GridData gd_rshValEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_rshValEdit.widthHint = 45;
        rshValEdit.setLayoutData(gd_rshValEdit);
        rshValEdit.setFont(font);

        rshUnitLbl = new Label(drComposite, SWT.NONE);
        rshUnitLbl.setText("m\u00B2.\u00B0C/W");
        rshUnitLbl.setFont(font);

        sprotEquivCombo = new Combo(drComposite, SWT.READ_ONLY);
        sprotEquivCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {
                sprotEquivComboChanged();
            }
        });
        sprotEquivCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
        sprotEquivCombo.setFont(font);

        // The final ΔR label grabs the spare width, which pushes the three push buttons to the
        // right-hand side.
        buttonComposite = new Composite(shell, SWT.NONE);
        buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
        GridLayout gl_buttonComposite = new GridLayout(4, false);
        buttonComposite.setLayout(gl_buttonComposite);

        drFinalLbl = new Label(buttonComposite, SWT.NONE);
        drFinalLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        drFinalLbl.setText("\u0394R = - m\u00B2.\u00B0C/W");
        drFinalLbl.setFont(fontBold);

        cancelBtn = new Button(buttonComposite, SWT.PUSH);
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
        cancelBtn.setText("Sair");

        applyBtn = new Button(buttonComposite, SWT.PUSH);
        GridData gd_applyBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_applyBtn.widthHint = 80;
        applyBtn.setLayoutData(gd_applyBtn);
        applyBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                applyBtnClicked();
            }
        });
        applyBtn.setFont(font);
        applyBtn.setText("Aplicar");

        addBtn = new Button(buttonComposite, SWT.PUSH);
        GridData gd_addBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_addBtn.widthHint = 80;
        addBtn.setLayoutData(gd_addBtn);
        addBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addBtnClicked();
            }
        });
        addBtn.setFont(font);
        addBtn.setText("Adicionar");

        GUIAux.packWindow(shell);
    }

    /**
     * Asks for a new group path and assigns it to the working device only; nothing reaches the
     * database until Add or Apply. The current path is offered as a starting point only when it
     * has more than one level, otherwise the dialog gets null.
     */
    private void addGroupBtnClicked() {
        //get Group names dialog
        NameEditWindow win = new NameEditWindow(shell);
        List<String> gr = null;
        if (shading.getGroups().size() > 1) {
            gr = shading.getGroups();
        }

        List<String> new_group = win.open(gr);
        // A null or empty answer means the dialog was cancelled, and the groups stay as they were.
        if (new_group != null && new_group.size() > 0) {
            shading.setGroups(new_group);
            drawGroupsList();
        }
    }

    /**
     * Renames the selected tree node and applies the rename to the database right away,
     * independent of Add or Apply. Example: selecting C under B under A gives sel_group [A, B, C],
     * so the name dialog receives parent path [A, B] and current name "C".
     */
    private void editGroupBtnClicked() {
        try {
            List<String> sel_group = getSelectedGroups();
            if (sel_group.size() == 0) {
                String mesg = "Não possui nenhum grupo seleccionado";
                GUIAux.showWarningMessage(shell, "Erro", mesg);
                return;
            }
            String last_g = sel_group.get(sel_group.size() - 1);
            // With true, this path equals sel_group (root first, including the selected node); it
            // is the old path handed to replaceShadingGroups.
            List<String> before_group = getGroupWhereToInsert(true);//include subgroup

            //show warning
            String mesg = "Todos os dispositivos de sombreamento não editáveis pelo utilizador no grupo não serão movidos "
                    + "para o novo grupo";
            GUIAux.showWarningMessage(shell, "Dispositivos sombreamento", mesg);

            NameEditWindow win = new NameEditWindow(shell);
            List<String> new_name_group = win.open(
                    sel_group.subList(0, sel_group.size() - 1), last_g);
            //check return
            if (new_name_group == null || new_name_group.isEmpty()) {
                return;
            }

            //ask for rename
            String mssg = "Tem a certeza que deseja renomear o grupo ?\n"
                    + "Esta acção não pode ser desfeita.";
            // The database rename runs only after an explicit YES; NO or closing the question
            // leaves the tree and database untouched.
            int res = GUIAux.showQuestionMessage(shell, "Renomear dispositivo de sombreament", mssg, SWT.YES | SWT.NO);
            if (res != SWT.YES) {
                return;
            }

            TreeItem[] selected_items = groupsTree.getSelection();
            TreeItem selected_item = null;
            if (selected_items.length > 0) {
                selected_item = selected_items[0];
            }
            // Only the last element of the returned path becomes the node's new text; the full
            // path goes to the working device and the database call.
            String rep_g = new_name_group.get(new_name_group.size() - 1);
            if (selected_item != null) {
                selected_item.setText(rep_g);
            }

            shading.setGroups(new_name_group);
            WindowsDBase.replaceShadingGroups(before_group, new_name_group, null);
        } catch (EUserException e) {
            Globals.coreWorker.sendCrashError(e, true);
            String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
            GUIAux.showWarningMessage(shell, "Erro", mess);
        }
    }

    /**
     * Builds the group path of the selected tree node, ordered from root to leaf; empty when
     * nothing is selected. Every caller in this class passes true, which includes the selected
     * node. Example: for C under B under A, collecting gives [C, B, A], reversed to [A, B, C];
     * with false it would be [B, A] reversed to [A, B].
     */
    private List<String> getGroupWhereToInsert(boolean inSubgroup) {
        List<String> gr = new ArrayList<>();
        TreeItem[] selected_items = groupsTree.getSelection();
        TreeItem selected_item = null;
        if (selected_items.length > 0) {
            selected_item = selected_items[0];
        }
        if (selected_item != null) {
            if (inSubgroup) {
                gr.add(selected_item.getText(0));
            }
            TreeItem parent_item = selected_item.getParentItem();
            while (parent_item != null) {
                gr.add(parent_item.getText(0));
                parent_item = parent_item.getParentItem();
            }
        }
        Collections.reverse(gr);
        return gr;
    }

    /**
     * Same walk as getGroupWhereToInsert(true): the selected node and then each ancestor, reversed
     * so the root comes first; an empty list means no selection.
     */
    private List<String> getSelectedGroups() {
        TreeItem[] itemsSel = groupsTree.getSelection();
        TreeItem itemSel = null;
        if (itemsSel.length > 0) {
            itemSel = itemsSel[0];
        }

        List<String> groups = new ArrayList<>();
        if (itemSel != null) {
            groups.add(itemSel.getText(0));
            TreeItem node = itemSel;
            while (node.getParentItem() != null) {
                node = node.getParentItem(); //up search until the root node
                groups.add(node.getText(0));
            }
        }
        Collections.reverse(groups);
        return groups;
    }

    /**
     * Adds a subgroup beneath the selected node by passing its full path to the name dialog; a
     * selection is required because the new level needs a parent.
     */
    private void addSubGroupBtnClicked() {
        List<String> gr = getGroupWhereToInsert(true);
        if (gr.size() == 0) {
            String mesg = "Não possui nenhum grupo seleccionado";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
            return;
        }

        //get Group names dialog
        NameEditWindow win = new NameEditWindow(shell);
        List<String> new_group = win.open(gr);
        if (new_group != null && new_group.size() > 0) {
            //add new group
            shading.setGroups(new_group);
            drawGroupsList();
        }
    }

    /**
     * Saves the edited device as a new database entry. The order matters: name and colour values
     * are read first, an invalid colour field stops here, and then the tree selection decides the
     * groups.
     */
    private void addBtnClicked() {
        shell.forceFocus();
        setShadingName();
        setShadingData();
        if (!shadingDataValid) {
            return;
        }

        // The group list is always taken from the current tree selection at this point, overriding
        // earlier group edits; with no selection the device gets an empty group list.
        List<String> gr = getGroupWhereToInsert(true);
        shading.setGroups(gr);

        //ask dialog
        if (!isImport && originalShading != null) {
            String mssg = "Está a editar um dispositivo existente\n"
                    + "De certeza que quer adicionar como um novo ?";
            int res = GUIAux.showQuestionMessage(shell, "Dispositivos sombreamento", mssg, SWT.YES | SWT.NO);
            if (res != SWT.YES) {
                return;
            }
        }

        //add to database
        try {
            // Marks the project changed, sets result and closes only if the insert succeeded; an
            // EUserException shows a warning and keeps the dialog open for correction.
            WindowsDBase.addShadingToDB(shading, null, true);
            Globals.coreWorker.setProjectChanged();
            result = shading;
            shell.close();
        } catch (EUserException eue) {
            String mesg = "Erro ao adicionar o dispositivo de sombreamento à base de dados\n" + eue.getMessage();
            GUIAux.showWarningMessage(shell, "Dispositivos sombreamento", mesg);
        }
    }

    /**
     * Rebuilds the three colour solution lists from the widgets. They are cleared first so that
     * repeated Add or Apply attempts do not pile up elements. For each checked colour, a non-empty
     * single or double field becomes one ShadingElement with that glass type, value and opaque
     * flag; an empty field adds nothing.
     */
    private void setShadingData() {
        shadingDataValid = true;
        shading.removeAverageSolutions();
        shading.removeClearSolutions();
        shading.removeDarkSolutions();
        try {
            //Check if the color values are to be set for each glass type
            if (hasAverageColorCheck.getSelection()) {
                String vsimple = simpleAverageEdit.getText().trim();
                if (!vsimple.isEmpty()) {
                    double vsimple_val = DMath.toDouble(vsimple);
                    ShadingElement selm = new ShadingElement();
                    selm.setGlassType(GlassTypeEn.SIMPLE);
                    selm.setValue(vsimple_val);
                    selm.setOpaque(simpleAverageOpaqueCheck.getSelection());
                    shading.addAverageSolution(selm);
                }
                String vdouble = doubleAverageEdit.getText().trim();
                if (!vdouble.isEmpty()) {
                    double vdouble_val = DMath.toDouble(vdouble);
                    ShadingElement selm = new ShadingElement();
                    selm.setGlassType(GlassTypeEn.DOUBLE);
                    selm.setValue(vdouble_val);
                    selm.setOpaque(doubleAverageOpaqueCheck.getSelection());
                    shading.addAverageSolution(selm);
                }
            }
            if (hasClearColorCheck.getSelection()) {
                String vsimple = simpleClearEdit.getText().trim();
                if (!vsimple.isEmpty()) {
                    double vsimple_val = DMath.toDouble(vsimple);
                    ShadingElement selm = new ShadingElement();
                    selm.setGlassType(GlassTypeEn.SIMPLE);
                    selm.setValue(vsimple_val);
                    selm.setOpaque(simpleClearOpaqueCheck.getSelection());
                    shading.addClearSolution(selm);
                }
                String vdouble = doubleClearEdit.getText().trim();
                if (!vdouble.isEmpty()) {
                    double vdouble_val = DMath.toDouble(vdouble);
                    ShadingElement selm = new ShadingElement();
                    selm.setGlassType(GlassTypeEn.DOUBLE);
                    selm.setValue(vdouble_val);
                    selm.setOpaque(doubleClearOpaqueCheck.getSelection());
                    shading.addClearSolution(selm);
                }
            }
            if (hasDarkColorCheck.getSelection()) {
                String vsimple = simpleDarkEdit.getText().trim();
                if (!vsimple.isEmpty()) {
                    double vsimple_val = DMath.toDouble(vsimple);
                    ShadingElement selm = new ShadingElement();
                    selm.setGlassType(GlassTypeEn.SIMPLE);
                    selm.setValue(vsimple_val);
                    selm.setOpaque(simpleDarkOpaqueCheck.getSelection());
                    shading.addDarkSolution(selm);
                }
                String vdouble = doubleDarkEdit.getText().trim();
                if (!vdouble.isEmpty()) {
                    double vdouble_val = DMath.toDouble(vdouble);
                    ShadingElement selm = new ShadingElement();
                    selm.setGlassType(GlassTypeEn.DOUBLE);
                    selm.setValue(vdouble_val);
                    selm.setOpaque(doubleDarkOpaqueCheck.getSelection());
                    shading.addDarkSolution(selm);
                }
            }
        } catch (NumberFormatException nfe) {
            shadingDataValid = false;
            String mesg = "Existem erros nos campos de dados";
            GUIAux.showWarningMessage(shell, "Dispositivos sombreamento", mesg);
        }
    }

    /**
     * The trimmed text is stored as typed; an empty name is not rejected here.
     */
    private void setShadingName() {
        String name = shadingNameEdit.getText().trim();
        shading.setName(name);
    }

    /**
     * Writes the edited device over the original. Name, colour data and groups are copied into the
     * working copy before the original is checked, so a refused Apply still leaves those edits in
     * the working copy.
     */
    private void applyBtnClicked() {
        shell.forceFocus();
        try {
            setShadingName();
            setShadingData();
            if (!shadingDataValid) {
                return;
            }
            List<String> gr = getGroupWhereToInsert(true);
            shading.setGroups(gr);
            // Apply needs a device that is being edited; a new device has to go through Add.
            if (originalShading == null) {
                String mesg = "Não está a editar um dispositivo existente\n"
                        + "Utilize adicionar";
                GUIAux.showWarningMessage(shell, "Dispositivos sombreamento", mesg);
                return;
            }
            // An imported device has no stored counterpart to replace, so it is inserted as a new
            // entry without any confirmation.
            if (isImport) {
                //add to database
                WindowsDBase.addShadingToDB(shading, null, true);
            } else {
                //ask dialog
                String mess = "Tem a certeza que quer substituir a Protecção Solar '"
                        + originalShading.getName() + "' por esta em edição ?";
                int resi = GUIAux.showQuestionMessage(shell, "Substituir Protecção Solar", mess, SWT.YES | SWT.NO);
                if (resi != SWT.YES) {
                    return;
                }
                //get current project
                Project project = Globals.coreWorker.getActiveProject();
                //do the replacement in the database
                WindowsDBase.replaceShadingInDB(originalShading, shading, null);

                // Replacing inside the project is a separate, optional step; answering NO keeps
                // the database change but leaves the project's existing uses untouched.
                if (isProjectDb) {//then replace all equals to selected
                    //ask
                    String mssg = "Deseja alterar a solução no projecto igualmente ?";
                    int reply = GUIAux.showQuestionMessage(shell, "Aviso", mssg, SWT.YES | SWT.NO);
                    if (reply == SWT.YES) {
                        //run substitutions in the project
                        project.replaceShading(originalShading, shading);
                    }
                }
            }
            // Reached by both the import and the replace paths; any EUserException jumps to the
            // catch instead, so result stays unset and the dialog stays open.
            Globals.coreWorker.setProjectChanged();
            result = shading;
            shell.close();

        } catch (EUserException e) {
            Globals.coreWorker.sendCrashError(e, true);
            String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
            GUIAux.showWarningMessage(shell, "Erro", mess);
        }
    }

    /**
     * Closing the shell ends the event loop in open(), which then returns the null set here.
     */
    private void cancelBtnClicked() {
        result = null;
        shell.close();
    }

    /**
     * Each colour check box enables or disables its four widgets. Text in a disabled field is
     * kept, but setShadingData ignores every colour whose check box is clear.
     */
    private void colorChecked() {
        if (hasClearColorCheck.getSelection()) {
            simpleClearEdit.setEnabled(true);
            simpleClearOpaqueCheck.setEnabled(true);
            doubleClearEdit.setEnabled(true);
            doubleClearOpaqueCheck.setEnabled(true);
        } else {
            simpleClearEdit.setEnabled(false);
            simpleClearOpaqueCheck.setEnabled(false);
            doubleClearEdit.setEnabled(false);
            doubleClearOpaqueCheck.setEnabled(false);
        }
        if (hasAverageColorCheck.getSelection()) {
            simpleAverageEdit.setEnabled(true);
            simpleAverageOpaqueCheck.setEnabled(true);
            doubleAverageEdit.setEnabled(true);
            doubleAverageOpaqueCheck.setEnabled(true);
        } else {
            simpleAverageEdit.setEnabled(false);
            simpleAverageOpaqueCheck.setEnabled(false);
            doubleAverageEdit.setEnabled(false);
            doubleAverageOpaqueCheck.setEnabled(false);
        }
        if (hasDarkColorCheck.getSelection()) {
            simpleDarkEdit.setEnabled(true);
            simpleDarkOpaqueCheck.setEnabled(true);
            doubleDarkEdit.setEnabled(true);
            doubleDarkOpaqueCheck.setEnabled(true);
        } else {
            simpleDarkEdit.setEnabled(false);
            simpleDarkOpaqueCheck.setEnabled(false);
            doubleDarkEdit.setEnabled(false);
            doubleDarkOpaqueCheck.setEnabled(false);
        }
    }

    /**
     * Passes the stored description and the working device to coreWorker.getText and shows the
     * text it returns; it is re-run whenever the description or the protection position changes.
     */
    private void updateDescription() {
        String text_des = shading.getDescription();
        String text = Globals.coreWorker.getText(text_des, shading);
        descriptionTextEdit.setText(text);
    }

    private void editDescriptionBtnClicked() {
        //get text dialog
        TextDefinitionWindow win = new TextDefinitionWindow(shell);
        String res = win.open(ComponentDescEn.SHADING.toValue(), TextDefinitionWindow.BASE_DESCRIPTION_EN,
                shading.getDescription(), shading);
        // Null means the editor was cancelled, and the stored description stays as it was.
        if (res != null) {
            shading.setDescription(res);
            updateDescription();
        }
    }

    private void positionComboChanged() {
        String curr_txt = shadingPositionCombo.getText();
        // The combo text is mapped back to the enum with fromName, so the combo items must be
        // exactly the toName() strings added in setUp.
        shading.setProtectionPosition(ProtectionPositionEn.fromName(curr_txt));
        updateDescription();
    }

    /**
     * Loads data and initialises widgets in an order the later steps depend on: combo items first,
     * then the tree, then the values (which select combo indexes), then the ISO Rsh and ΔR state.
     */
    private void setUp() {
        try {
            // All stored devices are loaded; they serve only to show the existing group paths in
            // the tree.
            shadingLst = WindowsDBase.getShadingLst(null);
            if (originalShading == null) {
                shading = new Shading();
            } else {
                try {
                    // The working device is a clone, so edits do not touch originalShading, which
                    // Apply still needs for replacement.
                    shading = originalShading.clone();
                } catch (CloneNotSupportedException ex) {

                }
            }
            //set structures
            shadingPositionCombo.add(ProtectionPositionEn.INTERIOR.toName());
            shadingPositionCombo.add(ProtectionPositionEn.EXTERIOR.toName());
            shadingPositionCombo.add(ProtectionPositionEn.MIDDLE.toName());
            // The occlusion combo lists every NOcclusionISO10077En value, so any type stored on a
            // device can be matched by name in writeShadingData.
            for (NOcclusionISO10077En noc : NOcclusionISO10077En.values()) {
                nocOccCombo.add(noc.toName());
            }
            for (ShutterTypeISO10077En shutter : ShutterTypeISO10077En.values()) {
                // SET_DR is represented by the ΔR check box instead of a combo entry, and WITHOUT
                // is not offered; a device with either type therefore gets no combo selection.
                if (shutter != ShutterTypeISO10077En.SET_DR
                        && shutter != ShutterTypeISO10077En.WITHOUT) {
                    sprotEquivCombo.add(shutter.toName());
                }
            }
            drawGroupsList();
            writeShadingData();
            // Rsh state first, then ΔR state, which sets the check box; setdRChecked then applies
            // that check box state to the fields and the device.
            updateISORshData();
            updateISOdrData();
            setdRChecked();

            // With no night occlusion, the Rsh and ΔR inputs are disabled after the steps above
            // may have enabled them.
            if (shading != null && shading.getNoccType() == NOcclusionISO10077En.NONE) {
                enabledRData(false);
            }

        } catch (EUserException e) {
            Globals.coreWorker.sendCrashError(e, true);
            String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
            GUIAux.showWarningMessage(shell, "Erro", mess);
        }
    }

    /**
     * Copies the working device into the widgets; it does nothing while shading is null.
     */
    private void writeShadingData() {
        if (shading != null) {
            shadingNameEdit.setText(shading.getName());
            //write description
            updateDescription();

            //select protection position
            ProtectionPositionEn spos = shading.getProtectionPosition();
            // Maps the position to the combo index set up in setUp: exterior is 1, middle is 2,
            // and interior or any other value falls back to 0.
            int it_sel = 0;
            if (spos == ProtectionPositionEn.EXTERIOR) {
                it_sel = 1;
            } else if (spos == ProtectionPositionEn.MIDDLE) {
                it_sel = 2;
            }
            shadingPositionCombo.select(it_sel);

            //set the double, simple enabling
            if (shading.hasColorClear()) {
                //set to enable
                hasClearColorCheck.setSelection(true);
                simpleClearEdit.setEnabled(true);
                doubleClearEdit.setEnabled(true);
                simpleClearOpaqueCheck.setEnabled(true);
                doubleClearOpaqueCheck.setEnabled(true);

                //set values
                List<ShadingElement> lst = shading.getClearColor();
                // If the list holds several elements with the same glass type, the last one wins;
                // Double.toString writes values such as "0.35".
                for (ShadingElement item : lst) {
                    if (item.getGlassType() == GlassTypeEn.SIMPLE) {
                        simpleClearEdit.setText(Double.toString(item.getValue()));
                        simpleClearOpaqueCheck.setSelection(item.isOpaque());
                    } else if (item.getGlassType() == GlassTypeEn.DOUBLE) {
                        doubleClearEdit.setText(Double.toString(item.getValue()));
                        doubleClearOpaqueCheck.setSelection(item.isOpaque());
                    }
                }
            } else {
                hasClearColorCheck.setSelection(false);
                simpleClearEdit.setText("");
                doubleClearEdit.setText("");
                simpleClearOpaqueCheck.setSelection(false);
                doubleClearOpaqueCheck.setSelection(false);
                simpleClearEdit.setEnabled(false);
                doubleClearEdit.setEnabled(false);
                simpleClearOpaqueCheck.setEnabled(false);
                doubleClearOpaqueCheck.setEnabled(false);
            }
            if (shading.hasColorAverage()) {
                //set to enable
                hasAverageColorCheck.setSelection(true);
                simpleAverageEdit.setEnabled(true);
                doubleAverageEdit.setEnabled(true);
                simpleAverageOpaqueCheck.setEnabled(true);
                doubleAverageOpaqueCheck.setEnabled(true);

                //set values
                List<ShadingElement> lst = shading.getAverageColor();
                for (ShadingElement item : lst) {
                    if (item.getGlassType() == GlassTypeEn.SIMPLE) {
                        simpleAverageEdit.setText(Double.toString(item.getValue()));
                        simpleAverageOpaqueCheck.setSelection(item.isOpaque());
                    } else if (item.getGlassType() == GlassTypeEn.DOUBLE) {
                        doubleAverageEdit.setText(Double.toString(item.getValue()));
                        doubleAverageOpaqueCheck.setSelection(item.isOpaque());
                    }
                }
            } else {
                hasAverageColorCheck.setSelection(false);
                simpleAverageEdit.setText("");
                doubleAverageEdit.setText("");
                simpleAverageOpaqueCheck.setSelection(false);
                doubleAverageOpaqueCheck.setSelection(false);
                simpleAverageEdit.setEnabled(false);
                doubleAverageEdit.setEnabled(false);
                simpleAverageOpaqueCheck.setEnabled(false);
                doubleAverageOpaqueCheck.setEnabled(false);
            }
            if (shading.hasColorDark()) {
                //set to enable
                hasDarkColorCheck.setSelection(true);
                simpleDarkEdit.setEnabled(true);
                doubleDarkEdit.setEnabled(true);
                simpleDarkOpaqueCheck.setEnabled(true);
                doubleDarkOpaqueCheck.setEnabled(true);

                //set values
                List<ShadingElement> lst = shading.getDarkColor();
                for (ShadingElement item : lst) {
                    if (item.getGlassType() == GlassTypeEn.SIMPLE) {
                        simpleDarkEdit.setText(Double.toString(item.getValue()));
                        simpleDarkOpaqueCheck.setSelection(item.isOpaque());
                    } else if (item.getGlassType() == GlassTypeEn.DOUBLE) {
                        doubleDarkEdit.setText(Double.toString(item.getValue()));
                        doubleDarkOpaqueCheck.setSelection(item.isOpaque());
                    }
                }
            } else {
                hasDarkColorCheck.setSelection(false);
                simpleDarkEdit.setText("");
                doubleDarkEdit.setText("");
                simpleDarkOpaqueCheck.setSelection(false);
                doubleDarkOpaqueCheck.setSelection(false);
                simpleDarkEdit.setEnabled(false);
                doubleDarkEdit.setEnabled(false);
                simpleDarkOpaqueCheck.setEnabled(false);
                doubleDarkOpaqueCheck.setEnabled(false);
            }
            int cnt = 0;
            // Selects the occlusion entry whose name matches the device's type; the ITE50 name and
            // the A/B label are refreshed only on a match, otherwise the combo stays unselected.
            for (String str : nocOccCombo.getItems()) {
                if (shading.getNoccType().toName().equals(str)) {
                    nocOccCombo.select(cnt);
                    updateITE50ProtectionName();
                    break;
                }
                cnt++;
            }
        }
    }

    /**
     * Rebuilds the tree from scratch: first the group paths of every stored device with the flag
     * false, then the working device's own path with the flag true.
     */
    private void drawGroupsList() {
        groupsTree.removeAll();
        for (Shading shade : shadingLst) {
            GUIAux.setGroupsInTree(groupsTree, shade.getGroups(), false);
        }
        if (shading != null) {
            GUIAux.setGroupsInTree(groupsTree, shading.getGroups(), true);
        }
    }

    /**
     * Stores the picked occlusion type and refreshes everything derived from it. If fromName
     * returns null the type is kept, but because null is not NONE the inputs are still enabled.
     */
    private void nocOccComboChanged() {
        if (shading != null) {
            String sel = nocOccCombo.getText();
            NOcclusionISO10077En en = NOcclusionISO10077En.fromName(sel);
            if (en != null) {
                shading.setNoccType(en);
                updateITE50ProtectionName();
            }
            //test if to enable values
            if (en == NOcclusionISO10077En.NONE) {
                enabledRData(false);
            } else {
                enabledRData(true);
            }
            //update labels and data
            updateISORshData();
            // Rsh is refreshed before ΔR, because the ΔR written by updateISOdrData is computed
            // for the current occlusion type.
            updateISOdrData();
        }
    }

    /**
     * Converts the ISO 10077 occlusion type to the ITE50 type with toITE50Type for display, then
     * refreshes the A/B label, which depends on the same type.
     */
    private void updateITE50ProtectionName() {
        if (shading != null) {
            NOcclusionEn occ = NOcclusionISO10077En.toITE50Type(shading.getNoccType());
            ite50ProtLbl.setText(occ.toName());
        } else {
            ite50ProtLbl.setText("---");
        }
        updateISOPermeabilityValues();
    }

    /**
     * Reads the A and B coefficients from the occlusion type, using 0 when shading or its type is
     * null, and shows both passed through DMath.roundf with 2 places. Example: A 0.55 and B 0.11
     * display as "(A= 0.55 ; B= 0.11 m²·°C/W)".
     */
    private void updateISOPermeabilityValues() {
        double va = 0, vb = 0;
        if (shading != null) {
            NOcclusionISO10077En noc = shading.getNoccType();
            if (noc != null) {
                va = noc.toAValue();
                vb = noc.toBValue();
            }
        }
        abLbl.setText("(A= " + Double.toString(DMath.roundf(va, 2)) + " ; B= "
                + Double.toString(DMath.roundf(vb, 2)) + " m\u00B2.\u00B0C/W)");
    }

    /**
     * Selects the device's equivalent shutter type in the combo and sets up the Rsh field. Because
     * SET_DR and WITHOUT are not listed, those types leave the selection unchanged.
     */
    private void updateISORshData() {
        if (shading != null) {
            int cnt = 0;
            for (String str : sprotEquivCombo.getItems()) {
                if (str.equals(shading.getShutterType().toName())) {
                    sprotEquivCombo.select(cnt);
                    break;
                }
                cnt++;
            }

            //disable or enable values
            if (shading.getShutterType() == ShutterTypeISO10077En.SET_DR) {
                rshValEdit.setEnabled(false);
            } else if (shading.getShutterType() == ShutterTypeISO10077En.OTHER) {
                rshValEdit.setEnabled(true);
                rshValEdit.setText(Double.toString(shading.getRsh()));
            } else {
                rshValEdit.setEnabled(false);
                // Other types show their fixed Rsh from toRsh. The setText fires rshValEdited,
                // which copies the shown value into the device when it differs from the stored
                // Rsh.
                rshValEdit.setText(Double.toString(shading.getShutterType().toRsh()));
            }
        }
    }

    /**
     * Handles each change of the ΔR field, including changes made by setText. Empty text counts as
     * 0. A negative value shows a warning and returns before the final label is updated.
     */
    private void drEdited() {
        if (shading != null) {
            try {
                String vstr = drEdit.getText().trim();
                if (vstr.isEmpty()) {
                    vstr = "0";
                }
                double val = DMath.toDouble(vstr);
                if (val < 0) {
                    String mesg = "O valor do \u0394R não pode ser inferior a 0";
                    GUIAux.showWarningMessage(shell, "Erro", mesg);
                    return;
                }
                // The typed value is stored, through setRsh, only in SET_DR mode and only when it
                // differs from the current ΔR; in any other mode the field is display-only.
                if (shading.getShutterType() == ShutterTypeISO10077En.SET_DR
                        && val != shading.getISO10077DRValue(shading.getNoccType())) {
                    shading.setRsh(val);
                }
            } catch (NumberFormatException e) {
                String mesg = "O valor do \u0394R não é válido";
                GUIAux.showWarningMessage(shell, "Erro", mesg);
            }
            //update dr final
            drFinalLbl.setText("\u0394R = "
                    + Double.toString(DMath.roundf(
                                    shading.getISO10077DRValue(shading.getNoccType()), 2))
                    + " m\u00B2.\u00B0C/W");
        }
    }

    /**
     * Sets the check box and field state from whether the shutter type is SET_DR, then writes the
     * current ΔR, passed through DMath.roundf with 2 places, into both the field and the final
     * label. The field write fires drEdited.
     */
    private void updateISOdrData() {
        if (shading != null) {
            //check to see type and decide if set dr is selected or not
            if (shading.getShutterType() == ShutterTypeISO10077En.SET_DR) {
                setdRCheck.setSelection(true);
                drEdit.setEnabled(true);
            } else {
                setdRCheck.setSelection(false);
                drEdit.setEnabled(false);
            }
            //write dr value
            double dr = shading.getISO10077DRValue(shading.getNoccType());
            drEdit.setText(Double.toString(DMath.roundf(dr, 2)));
            //update dr final
            drFinalLbl.setText("\u0394R = "
                    + Double.toString(DMath.roundf(dr, 2)) + " m\u00B2.\u00B0C/W");
        }
    }

    /**
     * Enables or disables the ISO inputs as a block. When enabling, each editable field is turned
     * back on only for its own mode (Rsh for OTHER, ΔR for SET_DR); the ΔR check box itself is
     * never touched here.
     */
    private void enabledRData(boolean enable) {
        drUnitLbl.setEnabled(enable);
        sprotEquivComboLbl.setEnabled(enable);
        rshLbl.setEnabled(enable);
        rshUnitLbl.setEnabled(enable);
        sprotEquivCombo.setEnabled(enable);
        drLbl.setEnabled(enable);
        if (enable) {
            if (shading != null) {
                if (shading.getShutterType() == ShutterTypeISO10077En.OTHER) {
                    rshValEdit.setEnabled(true);
                }
                if (shading.getShutterType() == ShutterTypeISO10077En.SET_DR) {
                    drEdit.setEnabled(true);
                }
            }
        } else {
            rshValEdit.setEnabled(false);
            drEdit.setEnabled(false);
        }
    }

    /**
     * Applies the ΔR check box to the fields and the device. dr is computed before the type
     * changes, so the ΔR of the current type is carried over as the directly set value.
     */
    private void setdRChecked() {
        if (shading != null) {
            boolean checked = setdRCheck.getSelection();
            //format fields
            drEdit.setEnabled(checked);
            drLbl.setEnabled(checked);
            drUnitLbl.setEnabled(checked);
            double dr = shading.getISO10077DRValue(shading.getNoccType());
            if (checked) {
                // The "-" placeholder fires rshValEdited, which skips it. In SET_DR mode this
                // class keeps the directly entered ΔR in the device through setRsh.
                rshValEdit.setText("-");
                rshValEdit.setEnabled(false);
                sprotEquivCombo.setEnabled(false);
                shading.setShutterType(ShutterTypeISO10077En.SET_DR);
                shading.setRsh(dr);
            } else {
                // Leaving direct ΔR mode falls back to SYSTEM1; other types are kept, and
                // updateISORshData then restores the Rsh field and combo.
                if (shading.getShutterType() == ShutterTypeISO10077En.SET_DR) {
                    shading.setShutterType(ShutterTypeISO10077En.SYSTEM1);
                }
                sprotEquivCombo.setEnabled(true);
                updateISORshData();
            }
        }
    }

    /**
     * Stores the chosen equivalent type, skipping null from fromName, then refreshes Rsh before ΔR
     * so the ΔR shown uses the new Rsh.
     */
    private void sprotEquivComboChanged() {
        if (shading != null) {
            String val = sprotEquivCombo.getText();
            ShutterTypeISO10077En st = ShutterTypeISO10077En.fromName(val);
            if (st != null) {
                shading.setShutterType(st);
            }
            //update fields wh disabling related
            updateISORshData();
            updateISOdrData();
        }
    }

    /**
     * Handles each change of the Rsh field, including changes made by setText. Empty text counts
     * as 0, and the "-" placeholder from setdRChecked is ignored.
     */
    private void rshValEdited() {
        if (shading != null) {
            try {
                String vstr = rshValEdit.getText().trim();
                if (vstr.isEmpty()) {
                    vstr = "0";
                }
                if (vstr.equals("-")) {
                    return;
                }
                double val = DMath.toDouble(vstr);
                if (val < 0) {
                    String mesg = "O valor do Rsh não pode ser inferior a 0";
                    GUIAux.showWarningMessage(shell, "Erro", mesg);
                    return;
                }
                // Only a changed value is stored and triggers a ΔR refresh, so rewriting the same
                // number from updateISORshData does not recompute ΔR again.
                if (val != shading.getRsh()) {
                    shading.setRsh(val);
                    //update dr
                    updateISOdrData();
                }
            } catch (NumberFormatException e) {
                String mesg = "O valor do Rsh não é válido";
                GUIAux.showWarningMessage(shell, "Erro", mesg);
            }
        }
    }

}
