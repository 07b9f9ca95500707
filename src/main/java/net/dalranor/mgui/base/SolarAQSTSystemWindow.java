/*
 * Runs a modal SWT dialog that edits a solar hot-water system model (SolarTSystem). open builds
 * the widgets, clones the system it is given into currSystem, fills the widgets from that clone
 * and runs an event loop until the shell is disposed. Each edit goes straight back into
 * currSystem: text fields through fieldChanged, the type combos through combosChanged and
 * heatExchangerComboChanged, and the check boxes through handlers that also enable, fill or clear
 * the widgets that depend on them. The accept button parses everything again, checks the totals
 * and clamps the hot-water and heating Esolar to the unit's needs. Only when every check passes
 * does it store currSystem as the value open returns.
 */
package net.dalranor.mgui.base;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.solarsystem.BaseSolarSystemData;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.solarsystem.den.HeatExchangerTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarCollectorTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarPipeTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarSystemTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarTankPositionEn;
import net.dalranor.mproj.solarsystem.den.SolarTankTypeEn;
import net.dalranor.mproj.technicsystems.reh.TechnicSystemData;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Uses the SWT Dialog base only for its parent shell and title text; the dialog builds and owns
 * its own Shell in createContents.
 */
class SolarAQSTSystemWindow extends Dialog
{
    //Execution parameters
    private SolarTSystem prevSystem = null;
    /**
     * Working copy assigned in setUp from prevSystem.clone(). Every handler writes into this
     * object, so the reference passed to open is never the one being edited.
     */
    private SolarTSystem currSystem = null;
    /**
     * Stays null unless acceptBtnClicked passes all its checks, so open returns null after Sair or
     * after the window is closed any other way.
     */
    private SolarTSystem result;

    //GUI
    private Shell shell;
    /**
     * Widget references are assigned once in createContents. Handlers and setUp read them, so none
     * may be used before open has built the shell.
     */
    private Text heatExchangPerformEdit;
    private Label heatExchangPerformLabel;
    private Button hasStorageCheck;
    private Button acceptBtn;
    private Button cancelBtn;
    private Label systemTypeLabel;
    private Combo systemTypeCombo;
    private Group tankGroupBox;
    private Combo tankTypeComboBox;
    private Label tankNumberLabel;
    private Text tankNumberEdit;
    private Label tankVolumeLabel;
    private Text tankTotalVolumeEdit;
    private Text tankInsulEdit;
    private Label tankInsulLabel;
    private Text tankPlaceEdit;
    private Label tankPlaceLabel;
    private Label tankTypeLabel;
    private Label tankPosLabel;
    private Combo tankPosComboBox;
    private Group collectorGroupBox;
    private Combo collectorTypeComboBox;
    private Label collectorAreaLabel;
    private Text collectorAreaEdit;
    private Text collectorPipeInsEdit;
    private Label collectorPipeInsLabel;
    private Label collectorTypeLabel;
    private Label collectorOrientLabel;
    private Text collectorOrientEdit;
    private Label collectorInclinLabel;
    private Text collectorInclinEdit;
    private Text collectorPipeDiamEdit;
    private Label collectorPipeDiamLabel;
    private Combo collectorPipeTypeComboBox;
    private Label collectorPipeTypeLabel;
    private Text collectorGlicolEdit;
    private Label collectorGlicolLabel;
    private Text collectorShadingEdit;
    private Label collectorShadingLabel;
    private Button hasHeatExchangerCheck;
    private Label heatExangTypeLabel;
    private Combo heatExchangTypeComboBox;
    private Label lblEsolartotal;
    private Label eSolarLabel;
    private Button suppliedEnergyNTSCEBtn;
    private Button makesHWCheck;
    private Text hwEsolarEdit;
    private Label lblKwhanoHW;
    private Button makesHeatingCheck;
    private Button makesPoolCheck;
    private Text heatingEsolarEdit;
    private Label lblKwhanoHeating;
    private Text poolEsolarEdit;
    private Label lblKwhanoPool;
    /**
     * Has no listener of its own. Its text reaches currSystem only when fieldChanged runs, either
     * from another field's event or from the accept button.
     */
    private Text standardEsolarEdit;

    /**
     * The title set here is copied onto the shell in createContents through getText().
     */
    SolarAQSTSystemWindow(Shell parent)
    {
        super(parent);
        this.setText("Sistema Solar de AQS");
    }

    /**
     * Blocks the caller until the shell is disposed. Widgets must exist before setUp fills them,
     * and setUp is what assigns currSystem. User events are dispatched only in the loop below,
     * which starts after setUp returns, so no handler can see currSystem unset.
     */
    SolarTSystem open(SolarTSystem psys)
    {
        prevSystem = psys;

        createContents();
        shell.open();
        shell.layout();

        Display display = getParent().getDisplay();

        setUp();

        // Standard SWT loop: readAndDispatch returns false when the queue is empty and the thread
        // then sleeps until the next event. An exception thrown by any handler is passed to
        // sendCrashError and the loop keeps running, so the dialog stays open after a handler
        // failure.
        while (!shell.isDisposed()) {
            try {
                if (display.readAndDispatch());
                else display.sleep();
            }
            catch(Exception e) {
                Globals.coreWorker.sendCrashError(e, true);
            }
        }

        // Either the accepted clone or null, depending on whether acceptBtnClicked reached its
        // success branch.
        return result;
    }

    /**
     * Lays every widget out on an 11-column GridLayout. Cells fill left to right, so the
     * horizontal spans in each row must add up to 11; the blank Labels further down are padding
     * cells that push the next widgets onto a new row. Numeric text fields call fieldChanged on
     * each key release, the Esolar fields on focus loss, and combos and check boxes on selection.
     */
    private void createContents()
    {
        // APPLICATION_MODAL blocks input to the application's other windows while this shell is
        // open.
        this.shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

        Font font = Globals.coreWorker.normalFont;
        Font fontBold = Globals.coreWorker.boldFont;

        this.shell.setFont(font);
        this.shell.setSize(555, 497);
        this.shell.setText(getText());
        this.shell.setLayout(new GridLayout(11, false));

        //First row
        systemTypeLabel = new Label(shell, SWT.NONE);
        systemTypeLabel.setFont(font);
        systemTypeLabel.setText("Tipo de sistema");

        // READ_ONLY restricts the text to the listed enum names, which combosChanged maps back to
        // enum values with fromName.
        systemTypeCombo = new Combo(shell, SWT.READ_ONLY);
        systemTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 10, 1));
        systemTypeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                combosChanged();
            }
        });
        systemTypeCombo.setFont(font);

        //Tanks group box
        tankGroupBox = new Group(shell, SWT.NONE);
        // Six inner columns: number, volume and insulation form three label/field pairs; location
        // takes 1 + 5; type and position take 1 + 2 + 1 + 2.
        tankGroupBox.setLayout(new GridLayout(6, false));
        tankGroupBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 11, 1));
        // Starts disabled. setDataInFields enables it through setSolarTankData only when
        // currSystem has a storage tank, and disabling a Group also disables all the tank widgets
        // inside it.
        tankGroupBox.setEnabled(false);
        tankGroupBox.setText("Depósitos");
        tankGroupBox.setFont(font);

        //First row
        tankNumberLabel = new Label(tankGroupBox, SWT.NONE);
        tankNumberLabel.setFont(font);
        tankNumberLabel.setText("Número");
        tankNumberEdit = new Text(tankGroupBox, SWT.BORDER | SWT.SINGLE);
        GridData gd_tankNumberEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_tankNumberEdit.widthHint = 20;
        tankNumberEdit.setLayoutData(gd_tankNumberEdit);
        // Fires on every key release, so an entry that does not yet parse as a number shows
        // fieldChanged's error warning at once.
        tankNumberEdit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                fieldChanged();
            }
        });
        tankNumberEdit.setFont(font);
        tankNumberEdit.setText("");

        tankVolumeLabel = new Label(tankGroupBox, SWT.NONE);
        tankVolumeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        tankVolumeLabel.setFont(font);
        tankVolumeLabel.setText("Volume total (L)");

        tankTotalVolumeEdit = new Text(tankGroupBox, SWT.BORDER | SWT.SINGLE);
        GridData gd_tankTotalVolumeEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_tankTotalVolumeEdit.widthHint = 30;
        tankTotalVolumeEdit.setLayoutData(gd_tankTotalVolumeEdit);
        tankTotalVolumeEdit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                fieldChanged();
            }
        });
        tankTotalVolumeEdit.setFont(font);
        tankTotalVolumeEdit.setText("");

        tankInsulLabel = new Label(tankGroupBox, SWT.NONE);
        tankInsulLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        tankInsulLabel.setFont(font);
        tankInsulLabel.setText("Espessura isolamento (mm)");

        tankInsulEdit = new Text(tankGroupBox, SWT.BORDER | SWT.SINGLE);
        GridData gd_tankInsulEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_tankInsulEdit.widthHint = 20;
        tankInsulEdit.setLayoutData(gd_tankInsulEdit);
        tankInsulEdit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                fieldChanged();
            }
        });
        tankInsulEdit.setFont(font);
        tankInsulEdit.setText("");

        //Second row
        tankPlaceLabel = new Label(tankGroupBox, SWT.NONE);
        tankPlaceLabel.setFont(font);
        tankPlaceLabel.setText("Localização");
        tankPlaceEdit = new Text(tankGroupBox, SWT.BORDER | SWT.SINGLE);
        tankPlaceEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
        tankPlaceEdit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                fieldChanged();
            }
        });
        tankPlaceEdit.setFont(font);
        tankPlaceEdit.setText("");

        //Third row
        tankTypeLabel = new Label(tankGroupBox, SWT.NONE);
        tankTypeLabel.setFont(font);
        tankTypeLabel.setText("Tipo ");

        tankTypeComboBox = new Combo(tankGroupBox, SWT.BORDER | SWT.READ_ONLY);
        tankTypeComboBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        // All five type combos share combosChanged, which re-reads every combo rather than only
        // the one that changed.
        tankTypeComboBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                combosChanged();
            }
        });
        tankTypeComboBox.setFont(font);

        tankPosLabel = new Label(tankGroupBox, SWT.NONE);
        tankPosLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        tankPosLabel.setFont(font);
        tankPosLabel.setText("Posição ");

        tankPosComboBox = new Combo(tankGroupBox, SWT.BORDER | SWT.READ_ONLY);
        tankPosComboBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        tankPosComboBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                combosChanged();
            }
        });
        tankPosComboBox.setFont(font);

        //Collector group box
        collectorGroupBox = new Group(shell, SWT.NONE);
        // Eight inner columns. The area row is 1 + 1 + 1 + 5. Orientation, inclination and pipe
        // diameter use six cells, and the antifreeze label and field complete that same row.
        // Insulation (label span 2) + field + pipe type label + combo (span 4) fill the next row,
        // and shading takes 1 + 7.
        collectorGroupBox.setLayout(new GridLayout(8, false));
        collectorGroupBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 11, 1));
        collectorGroupBox.setText("Colectores / Sistema primário");
        collectorGroupBox.setFont(font);

        //First row
        collectorAreaLabel = new Label(collectorGroupBox, SWT.NONE);
        collectorAreaLabel.setFont(font);
        collectorAreaLabel.setText("Área dos colectores (m\u00B2)");
        collectorAreaEdit = new Text(collectorGroupBox, SWT.BORDER | SWT.SINGLE);
        GridData gd_collectorAreaEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_collectorAreaEdit.widthHint = 30;
        collectorAreaEdit.setLayoutData(gd_collectorAreaEdit);
        collectorAreaEdit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                fieldChanged();
            }
        });
        collectorAreaEdit.setFont(font);
        collectorAreaEdit.setText("");

        collectorTypeLabel = new Label(collectorGroupBox, SWT.NONE);
        collectorTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        collectorTypeLabel.setFont(font);
        collectorTypeLabel.setText("Tipo ");

        collectorTypeComboBox = new Combo(collectorGroupBox, SWT.BORDER | SWT.READ_ONLY);
        collectorTypeComboBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
        collectorTypeComboBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                combosChanged();
            }
        });
        collectorTypeComboBox.setFont(font);

        //Second row
        collectorOrientLabel = new Label(collectorGroupBox, SWT.NONE);
        collectorOrientLabel.setFont(font);
        collectorOrientLabel.setText("Orientação (Sul = 0\u00B0)");

        collectorOrientEdit = new Text(collectorGroupBox, SWT.BORDER | SWT.SINGLE);
        GridData gd_collectorOrientEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_collectorOrientEdit.widthHint = 30;
        collectorOrientEdit.setLayoutData(gd_collectorOrientEdit);
        collectorOrientEdit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                fieldChanged();
            }
        });
        collectorOrientEdit.setFont(font);
        collectorOrientEdit.setText("");

        collectorInclinLabel = new Label(collectorGroupBox, SWT.NONE);
        collectorInclinLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
        collectorInclinLabel.setFont(font);
        collectorInclinLabel.setText("Inclinação (\u00B0)");

        collectorInclinEdit = new Text(collectorGroupBox, SWT.BORDER | SWT.SINGLE);
        GridData gd_collectorInclinEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_collectorInclinEdit.widthHint = 30;
        collectorInclinEdit.setLayoutData(gd_collectorInclinEdit);
        collectorInclinEdit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                fieldChanged();
            }
        });
        collectorInclinEdit.setFont(font);
        collectorInclinEdit.setText("");

        collectorPipeDiamLabel = new Label(collectorGroupBox, SWT.NONE);
        collectorPipeDiamLabel.setFont(font);
        collectorPipeDiamLabel.setText("\u00F8 tubo");

        collectorPipeDiamEdit = new Text(collectorGroupBox, SWT.BORDER | SWT.SINGLE);
        GridData gd_collectorPipeDiamEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_collectorPipeDiamEdit.widthHint = 30;
        collectorPipeDiamEdit.setLayoutData(gd_collectorPipeDiamEdit);
        collectorPipeDiamEdit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                fieldChanged();
            }
        });
        collectorPipeDiamEdit.setFont(font);
        collectorPipeDiamEdit.setText("");

        //Third row
        collectorGlicolLabel = new Label(collectorGroupBox, SWT.NONE);
        collectorGlicolLabel.setFont(font);
        collectorGlicolLabel.setText("% anticong.");

        collectorGlicolEdit = new Text(collectorGroupBox, SWT.BORDER | SWT.SINGLE);
        GridData gd_collectorGlicolEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_collectorGlicolEdit.widthHint = 30;
        collectorGlicolEdit.setLayoutData(gd_collectorGlicolEdit);
        collectorGlicolEdit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                fieldChanged();
            }
        });
        collectorGlicolEdit.setFont(font);
        collectorGlicolEdit.setText("");

        collectorPipeInsLabel = new Label(collectorGroupBox, SWT.NONE);
        collectorPipeInsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        collectorPipeInsLabel.setFont(font);
        collectorPipeInsLabel.setText("Espessura isolamento (mm)");

        collectorPipeInsEdit = new Text(collectorGroupBox, SWT.BORDER | SWT.SINGLE);
        GridData gd_collectorPipeInsEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_collectorPipeInsEdit.widthHint = 30;
        collectorPipeInsEdit.setLayoutData(gd_collectorPipeInsEdit);
        collectorPipeInsEdit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                fieldChanged();
            }
        });
        collectorPipeInsEdit.setFont(font);
        collectorPipeInsEdit.setText("");

        collectorPipeTypeLabel = new Label(collectorGroupBox, SWT.NONE);
        collectorPipeTypeLabel.setFont(font);
        collectorPipeTypeLabel.setText("Tipo do tubo ");

        collectorPipeTypeComboBox = new Combo(collectorGroupBox, SWT.BORDER | SWT.READ_ONLY);
        collectorPipeTypeComboBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
        collectorPipeTypeComboBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                combosChanged();
            }
        });
        collectorPipeTypeComboBox.setFont(font);

        collectorShadingLabel = new Label(collectorGroupBox, SWT.NONE);
        collectorShadingLabel.setFont(font);
        collectorShadingLabel.setText("Sombreamentos");

        // Free text. fieldChanged stores it trimmed, with no numeric parsing and no default for
        // blanks.
        collectorShadingEdit = new Text(collectorGroupBox, SWT.BORDER | SWT.SINGLE);
        collectorShadingEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
        collectorShadingEdit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                fieldChanged();
            }
        });
        collectorShadingEdit.setFont(font);
        collectorShadingEdit.setText("");

        //Has heat exchanger
        hasHeatExchangerCheck = new Button(shell, SWT.CHECK);
        // Heat exchanger row: check 2 + label 2 + combo 4 + efficiency label 2 + field 1 = 11
        // cells.
        hasHeatExchangerCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        hasHeatExchangerCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                hasHeatExchChecked();
            }
        });
        hasHeatExchangerCheck.setFont(font);
        hasHeatExchangerCheck.setText("Possui permutador ?");

        heatExangTypeLabel = new Label(shell, SWT.NONE);
        heatExangTypeLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        // The label, type combo, efficiency label and field all start disabled;
        // setHeatExchangerData enables or disables the four together.
        heatExangTypeLabel.setEnabled(false);
        heatExangTypeLabel.setFont(font);
        heatExangTypeLabel.setText("Tipo");

        heatExchangTypeComboBox = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
        heatExchangTypeComboBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
        // Uses its own handler because choosing a type also resets the efficiency to the typical
        // value for that type.
        heatExchangTypeComboBox.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                heatExchangerComboChanged();
            }
        });
        heatExchangTypeComboBox.setEnabled(false);
        heatExchangTypeComboBox.setFont(font);

        heatExchangPerformLabel = new Label(shell, SWT.NONE);
        heatExchangPerformLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        heatExchangPerformLabel.setEnabled(false);
        heatExchangPerformLabel.setFont(font);
        heatExchangPerformLabel.setText("Eficiencia (%)");

        heatExchangPerformEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
        heatExchangPerformEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        heatExchangPerformEdit.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                fieldChanged();
            }
        });
        heatExchangPerformEdit.setEnabled(false);
        heatExchangPerformEdit.setFont(font);

        //Has tank
        hasStorageCheck = new Button(shell, SWT.CHECK);
        // Row: storage check 5 + total caption 2 + value label 4 = 11 cells.
        hasStorageCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        hasStorageCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                hasTankChecked();
            }
        });
        hasStorageCheck.setFont(font);
        hasStorageCheck.setText("Possui depósito de acumulação ?");

        lblEsolartotal = new Label(shell, SWT.NONE);
        lblEsolartotal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        lblEsolartotal.setAlignment(SWT.RIGHT);
        lblEsolartotal.setFont(font);
        lblEsolartotal.setText("Esolar (total)= ");

        eSolarLabel = new Label(shell, SWT.LEFT);
        eSolarLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
        eSolarLabel.setFont(fontBold);
        // Overwritten during setUp by writeEsolar with the total taken from currSystem.
        eSolarLabel.setText("XXX kWh/ano");

        makesHWCheck = new Button(shell, SWT.CHECK);
        // Row: check 2 + blank cell 1 + field 2 + unit label 1 + button 5 = 11 cells.
        makesHWCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        makesHWCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                makesHWChecked();
            }
        });
        makesHWCheck.setText("Eren AQS");
        makesHWCheck.setFont(font);

        new Label(shell, SWT.NONE);

        hwEsolarEdit = new Text(shell, SWT.BORDER);
        hwEsolarEdit.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        // The Esolar fields update on focus loss rather than on each key. acceptBtnClicked forces
        // focus to the shell, so an edit still pending in one of them is committed before
        // validation.
        hwEsolarEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                fieldChanged();
            }
        });
        hwEsolarEdit.setText("");
        hwEsolarEdit.setFont(font);

        lblKwhanoHW = new Label(shell, SWT.NONE);
        lblKwhanoHW.setText("kWh/ano");
        lblKwhanoHW.setFont(font);

        suppliedEnergyNTSCEBtn = new Button(shell, SWT.PUSH);
        // setUp enables this button only for an existing building and then hides it.
        suppliedEnergyNTSCEBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        suppliedEnergyNTSCEBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                suppliedEnergyNTSCEClicked();
            }
        });
        suppliedEnergyNTSCEBtn.setFont(font);
        suppliedEnergyNTSCEBtn.setText("Calcular Esolar segundo Despacho");

        makesHeatingCheck = new Button(shell, SWT.CHECK);
        // Row: check 3 + field 2 + unit label 1 + five blank cells = 11.
        makesHeatingCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
        makesHeatingCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                makesHeatingChecked();
            }
        });
        makesHeatingCheck.setText("Eren Aquecimento");
        makesHeatingCheck.setFont(font);

        heatingEsolarEdit = new Text(shell, SWT.BORDER);
        heatingEsolarEdit.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        heatingEsolarEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                fieldChanged();
            }
        });
        heatingEsolarEdit.setText("");
        heatingEsolarEdit.setFont(font);

        lblKwhanoHeating = new Label(shell, SWT.NONE);
        lblKwhanoHeating.setText("kWh/ano");
        lblKwhanoHeating.setFont(font);

        // Five empty padding cells complete the heating row, so the pool check box starts a new
        // row.
        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);

        makesPoolCheck = new Button(shell, SWT.CHECK);
        // Row: check 2 + blank 1 + field 2 + unit label 1 + five blanks = 11.
        makesPoolCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        makesPoolCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                makesPoolChecked();
            }
        });
        makesPoolCheck.setText("Eren Piscina");
        makesPoolCheck.setFont(font);

        new Label(shell, SWT.NONE);

        poolEsolarEdit = new Text(shell, SWT.BORDER);
        poolEsolarEdit.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        poolEsolarEdit.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                fieldChanged();
            }
        });
        poolEsolarEdit.setText("");
        poolEsolarEdit.setFont(font);

        lblKwhanoPool = new Label(shell, SWT.NONE);
        lblKwhanoPool.setText("kWh/ano");
        lblKwhanoPool.setFont(font);

        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);
        new Label(shell, SWT.NONE);

        Label lblEsolarPadro = new Label(shell, SWT.NONE);
        // Row: label 2 + blank 1 + field 2 + unit label 1 + button composite 5 = 11.
        lblEsolarPadro.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        lblEsolarPadro.setText("Esolar sistema padrão");
        lblEsolarPadro.setFont(font);

        new Label(shell, SWT.NONE);

        // No listener is attached, so typing here changes nothing until the next fieldChanged
        // pass.
        standardEsolarEdit = new Text(shell, SWT.BORDER);
        standardEsolarEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
        standardEsolarEdit.setFont(font);

        Label lblKwhano = new Label(shell, SWT.NONE);
        lblKwhano.setText("kWh/ano");
        lblKwhano.setFont(font);

        // Holds Sair and Aceitar side by side in its own two-column grid with zero margins, so the
        // pair sits flush right within its five-cell span.
        Composite composite = new Composite(shell, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 5, 1));
        GridLayout gl_composite = new GridLayout(2, false);
        gl_composite.marginWidth = 0;
        gl_composite.marginHeight = 0;
        composite.setLayout(gl_composite);

        cancelBtn = new Button(composite, SWT.PUSH);
        GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_cancelBtn.widthHint = 80;
        cancelBtn.setLayoutData(gd_cancelBtn);
        cancelBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                cancelBtnCliked();
            }
        });
        cancelBtn.setFont(font);
        cancelBtn.setText("Sair");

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

        GUIAux.packWindow(this.shell);
    }

    /**
     * Called from setUp after the fields exist. The tip explains that the standard Esolar value is
     * the Eren of the same solar system fitted with the standard collector.
     */
    private void setToolTips()
    {
        String meren = "Este valor corresponde ao Eren de um sistema solar igual com o colector padrão";
        GUIAux.createToolTip(standardEsolarEdit, meren);
    }

    /**
     * Writes the flag to currSystem and enables the field and its unit label to match. When
     * checked, the field is refilled from the stored hot-water Esolar. When unchecked, its text is
     * left as it is, and fieldChanged still reads and stores it on its next pass.
     */
    private void makesHWChecked()
    {
        boolean checked = this.makesHWCheck.getSelection();

        this.currSystem.setMakesHotWater(checked);
        this.hwEsolarEdit.setEnabled(checked);
        this.lblKwhanoHW.setEnabled(checked);

        if(checked)
            this.hwEsolarEdit.setText(Double.toString(this.currSystem.gethWEsolar()));
    }

    /**
     * Same pattern as makesHWChecked, for the heating flag, its Esolar field and its unit label.
     */
    private void makesHeatingChecked()
    {
        boolean checked = this.makesHeatingCheck.getSelection();

        this.currSystem.setMakesHeating(checked);
        this.heatingEsolarEdit.setEnabled(checked);
        this.lblKwhanoHeating.setEnabled(checked);

        if(checked)
            this.heatingEsolarEdit.setText(Double.toString(this.currSystem.getHeatingEsolar()));
    }

    /**
     * Same pattern as makesHWChecked, for the pool flag, its Esolar field and its unit label.
     */
    private void makesPoolChecked()
    {
        boolean checked = this.makesPoolCheck.getSelection();

        this.currSystem.setMakesPool(checked);
        this.poolEsolarEdit.setEnabled(checked);
        this.lblKwhanoPool.setEnabled(checked);

        if(checked)
            this.poolEsolarEdit.setText(Double.toString(this.currSystem.getPoolEsolar()));
    }

    /**
     * Each failed check shows its own warning and keeps the dialog open, so the user can see up to
     * four messages in a row: field errors, non-positive total, hot water over need, heating over
     * need. Clamped values are written to both currSystem and the field, and the total label is
     * redrawn after each clamp.
     */
    private void acceptBtnClicked()
    {
        // Takes focus away from any Esolar field, so its focus-lost handler commits the last edit
        // before the checks run.
        shell.forceFocus();

        // Parses every field again. A parse error leaves success false, but the range checks below
        // still run on whatever currSystem now holds.
        boolean success = fieldChanged();

        //Check if is 0
        if(currSystem.getTotalSuppliedEnergy() <= 0) {
            String mess = "O valor do Esolar total não pode ser igual ou inferior a 0";
            GUIAux.showWarningMessage(shell, "Erro", mess);

            success = false;
        }

        //Check that values for fractions are not higher
        Unit unit = Globals.coreWorker.getCurrentUnit();

        //Check AQS fractions
        double faqs = TechnicSystemData.getHotWaterFractionForSystem(currSystem, unit, true, true);

        if(faqs > 1.0) {
            String mess = "O valor do Esolar para AQS é superior às necessides.\nO valor foi corrigido para o máximo.";

            double totalEnerHW  = unit.getYearlyHotWaterEnergyNecc(true);
            currSystem.sethWEsolar(totalEnerHW);

            hwEsolarEdit.setText(Double.toString(totalEnerHW));

            GUIAux.showWarningMessage(shell, "Erro", mess);

            success = false;

            writeEsolar();
        }

        //Check Heating fractions
        double heating_necc = TechnicSystemData.getHeatingNeccForFraction(unit, -1.0);

        if(DMath.roundf(heating_necc, 2) < DMath.roundf(currSystem.getHeatingEsolar(), 2)) {
            String mess = "O valor do Esolar para Aquecimento é superior às necessides.\nO valor foi corrigido para o máximo.";
            currSystem.setHeatingEsolar(DMath.roundf(heating_necc, 2));
            heatingEsolarEdit.setText(Double.toString(DMath.roundf(heating_necc, 2)));

            GUIAux.showWarningMessage(shell, "Erro", mess);

            success = false;

            writeEsolar();
        }

        // Only a run with no failure publishes currSystem as the result. close then disposes the
        // shell, which ends the loop in open.
        if(success) {
            this.result = currSystem;
            this.shell.close();
        }
    }

    /**
     * Closes without setting result, so open returns null and no edits reach the caller through
     * the return value.
     */
    private void cancelBtnCliked()
    {
        this.shell.close();
    }

    private void suppliedEnergyNTSCEClicked()
    {
    }

    /**
     * Sets the flag before updating the widgets, because setSolarTankData's callers, fieldChanged
     * and combosChanged all branch on isHasStorageTank.
     */
    private void hasTankChecked()
    {
        boolean status = hasStorageCheck.getSelection();

        this.currSystem.setHasStorageTank(status);

        this.setSolarTankData(status);
    }

    /**
     * Sets the flag first for the same reason as hasTankChecked: fieldChanged and
     * heatExchangerComboChanged read only the exchanger widgets while isHasHeatExchanger is true.
     */
    private void hasHeatExchChecked()
    {
        boolean status = hasHeatExchangerCheck.getSelection();

        this.currSystem.setHasHeatExchanger(status);

        this.setHeatExchangerData(status);
    }

    /**
     * Copies every text field into currSystem and returns false if any number fails to parse,
     * after showing one combined warning. Blank numeric fields become 0 rather than errors. Tank
     * and exchanger fields are read only while their flags are set in currSystem. The total label
     * is redrawn even when parsing fails.
     */
    private boolean fieldChanged()
    {
        //Get collectors data
        String col_area =  this.collectorAreaEdit.getText().trim();
        String col_orient = this.collectorOrientEdit.getText().trim();
        String col_incl = this.collectorInclinEdit.getText().trim();
        String col_pipe_d = this.collectorPipeDiamEdit.getText().trim();
        String col_glicol_ed = this.collectorGlicolEdit.getText().trim();
        String col_pipe_ins = this.collectorPipeInsEdit.getText().trim();
        String col_shading = this.collectorShadingEdit.getText().trim();

        // Blank means zero: for example, clearing the inclination field stores 0.0 rather than
        // reporting an error.
        if(col_area.isEmpty())
            col_area = "0";

        if(col_orient.isEmpty())
            col_orient = "0";

        if(col_incl.isEmpty())
            col_incl = "0";

        if(col_pipe_d.isEmpty())
            col_pipe_d = "0";

        if(col_glicol_ed.isEmpty())
            col_glicol_ed = "0";

        if(col_pipe_ins.isEmpty())
            col_pipe_ins = "0";

        // The Esolar values are read whether or not their check boxes are on. A disabled field
        // still holding its initial empty text therefore stores 0.
        String heatVal = this.heatingEsolarEdit.getText().trim();
        String hwVal = this.hwEsolarEdit.getText().trim();
        String poolVal = this.poolEsolarEdit.getText().trim();
        String stdVal = this.standardEsolarEdit.getText().trim();

        if(heatVal.isEmpty())
            heatVal="0";

        if(hwVal.isEmpty())
            hwVal="0";

        if(poolVal.isEmpty())
            poolVal="0";

        if(stdVal.isEmpty())
            stdVal="0";

        boolean success = true;

        // A single try covers all collector and Esolar setters, so the first bad value stops the
        // rest. With orientation "abc", the area is stored but inclination through standard Esolar
        // keep their previous values.
        try {
            currSystem.setSolarCollectorArea(DMath.toDouble(col_area));
            currSystem.setSolarCollectorOrientation(DMath.toDouble(col_orient));
            currSystem.setSolarCollectorInclination(DMath.toDouble(col_incl));
            currSystem.setPipeDiameter(DMath.toDouble(col_pipe_d));
            currSystem.setAntifreezePercent(DMath.toDouble(col_glicol_ed));
            currSystem.setSolarPipeInsulation(DMath.toDouble(col_pipe_ins));
            currSystem.setHorizonShading(col_shading);

            currSystem.setHeatingEsolar(DMath.toDouble(heatVal));
            currSystem.sethWEsolar(DMath.toDouble(hwVal));
            currSystem.setPoolEsolar(DMath.toDouble(poolVal));
            currSystem.setStandardEsolar(DMath.toDouble(stdVal));
        }
        catch(NumberFormatException nfe) {
            success = false;
        }

        //Get tank data
        if(currSystem.isHasStorageTank()) {
            String n_tank = this.tankNumberEdit.getText().trim();
            String tank_vol = this.tankTotalVolumeEdit.getText().trim();
            String tank_ins = this.tankInsulEdit.getText().trim();
            // Location is free text and, unlike the other fields, is not trimmed.
            String tank_place = this.tankPlaceEdit.getText();

            if(n_tank.isEmpty())
                n_tank = "0";

            if(tank_vol.isEmpty())
                tank_vol = "0";

            if(tank_ins.isEmpty())
                tank_ins = "0";

            try {
                currSystem.setTankNumber(Integer.parseInt(n_tank));
                currSystem.setTankTotalVolume(DMath.toDouble(tank_vol));
                currSystem.setTankInsulation(Integer.parseInt(tank_ins));
                currSystem.setTankInstallationSite(tank_place);
            }
            catch(NumberFormatException nfe) {
                success = false;
            }
        }

        //Get exchanger data
        if(currSystem.isHasHeatExchanger()) {
            String heat_ex = this.heatExchangPerformEdit.getText().trim();

            if(heat_ex.isEmpty())
                heat_ex = "0";

            try {
                // Only the efficiency is read here. The exchanger type is set from the combo in
                // heatExchangerComboChanged.
                currSystem.setHeatExchangerPerformance(DMath.toDouble(heat_ex));
            }
            catch(NumberFormatException nfe) {
                success = false;
            }
        }

        // One warning, whichever section failed, and only one per call.
        if(!success) {
            String mesg = "Existem campos com erros.\nPor favor verifique os valores";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
        }

        // Redraws the total from the model, including any values stored before a parse failure.
        writeEsolar();

        return success;
    }

    /**
     * Acts only while the exchanger flag is set. Picking a type stores it and replaces both the
     * efficiency field and the stored performance with BaseSolarSystemData's typical value for
     * that type, discarding any efficiency the user typed.
     */
    private void heatExchangerComboChanged()
    {
        if(currSystem.isHasHeatExchanger()) {
            String heat_exc_t_n = heatExchangTypeComboBox.getText();
            HeatExchangerTypeEn heat_exc_t = HeatExchangerTypeEn.fromName(heat_exc_t_n);

            currSystem.setHeatExchangerType(heat_exc_t);

            double typical_perf = BaseSolarSystemData.getTypicalPerformanceForExchanger(heat_exc_t);
            heatExchangPerformEdit.setText(Double.toString(typical_perf));
            currSystem.setHeatExchangerPerformance(typical_perf);
        }
    }

    /**
     * Any selection in the five type combos re-reads the system, collector and pipe combos and
     * writes all three, so one change also rewrites the unchanged types from their displayed
     * names. Tank type and position are written only while storage is on, because their combos are
     * emptied when it is off.
     */
    private void combosChanged()
    {
        //First get the system type
        String sys_type_n = this.systemTypeCombo.getText();
        SolarSystemTypeEn sys_type = SolarSystemTypeEn.fromName(sys_type_n);

        //Get solar collector type
        String col_type_n = this.collectorTypeComboBox.getText();
        SolarCollectorTypeEn col_type = SolarCollectorTypeEn.fromName(col_type_n);

        //Get pipe type
        String col_pipe_t_n = this.collectorPipeTypeComboBox.getText();
        SolarPipeTypeEn col_pipe_t = SolarPipeTypeEn.fromName(col_pipe_t_n);

        this.currSystem.setSolarSystemType(sys_type);
        this.currSystem.setSolarCollectorType(col_type);
        this.currSystem.setSolarPipeType(col_pipe_t);

        if(currSystem.isHasStorageTank()) {
            String tank_t_n = this.tankTypeComboBox.getText();
            SolarTankTypeEn tank_t = SolarTankTypeEn.fromName(tank_t_n);

            String tank_pos_n = this.tankPosComboBox.getText();
            SolarTankPositionEn tank_pos = SolarTankPositionEn.fromName(tank_pos_n);

            this.currSystem.setTankType(tank_t);
            this.currSystem.setTankPosition(tank_pos);
        }
    }

    /**
     * Runs after the widgets exist and before any event is dispatched. currSystem is assigned only
     * here, from prevSystem.clone(), so every handler below relies on open having received a
     * system that can be cloned.
     */
    private void setUp()
    {
        Project project = Globals.coreWorker.getActiveProject();

        // Enabled only for an existing building; a few lines below, the button is hidden in either
        // case.
        if(project.isExistingBuilding())
            this.suppliedEnergyNTSCEBtn.setEnabled(true);
        else this.suppliedEnergyNTSCEBtn.setEnabled(false);

        if(prevSystem != null) {
            try {
                this.currSystem = prevSystem.clone();
            }
            catch(CloneNotSupportedException cnse) {}
        }

        this.suppliedEnergyNTSCEBtn.setVisible(false);

        // Fields first, then the total label from the same state, then tool tips on the finished
        // widgets.
        this.setDataInFields();
        this.writeEsolar();

        this.setToolTips();
    }

    /**
     * Numbers are shown with Double.toString, so an area of 12 appears as 12.0, and very small or
     * very large values appear in exponent form. Each type combo is rebuilt from the enum's
     * values() in declaration order, and the entry equal to currSystem's value is selected. With
     * no match the combo stays unselected and its text is empty.
     */
    private void setDataInFields()
    {
        double antifreeze = this.currSystem.getAntifreezePercent();

        this.collectorAreaEdit.setText(Double.toString(this.currSystem.getSolarCollectorArea()));
        this.collectorOrientEdit.setText(Double.toString(this.currSystem.getSolarCollectorOrientation()));
        this.collectorInclinEdit.setText(Double.toString(this.currSystem.getSolarCollectorInclination()));
        this.collectorPipeDiamEdit.setText(Double.toString(this.currSystem.getPipeDiameter()));
        this.collectorGlicolEdit.setText(Double.toString(antifreeze));
        this.collectorPipeInsEdit.setText(Double.toString(this.currSystem.getSolarPipeInsulation()));
        this.collectorShadingEdit.setText(this.currSystem.getHorizonShading());

        // removeAll first, so calling this again does not append the names a second time.
        this.systemTypeCombo.removeAll();
        int c_item = 0;
        // -1 marks that no enum constant matched, so select is skipped.
        int item_sel = -1;
        for(SolarSystemTypeEn stype : SolarSystemTypeEn.values()) {
            this.systemTypeCombo.add(stype.toName());
            if(currSystem.getSolarSystemType() == stype)
                item_sel = c_item;

            c_item++;
        }

        if(item_sel != -1)
            this.systemTypeCombo.select(item_sel);

        this.collectorTypeComboBox.removeAll();
        c_item = 0;
        item_sel = -1;
        for(SolarCollectorTypeEn colType : SolarCollectorTypeEn.values()) {
            this.collectorTypeComboBox.add(colType.toName());
            if(currSystem.getSolarCollectorType() == colType)
                item_sel = c_item;

            c_item++;
        }

        if(item_sel != -1)
            this.collectorTypeComboBox.select(item_sel);

        this.collectorPipeTypeComboBox.removeAll();
        c_item = 0;
        item_sel = -1;
        for(SolarPipeTypeEn colPipeT : SolarPipeTypeEn.values()) {
            this.collectorPipeTypeComboBox.add(colPipeT.toName());
            if(currSystem.getSolarPipeType() == colPipeT)
                item_sel = c_item;

            c_item++;
        }

        if(item_sel != -1)
            this.collectorPipeTypeComboBox.select(item_sel);

        // The helper enables and fills, or clears, the tank widgets; the check box is then set to
        // agree with the model.
        if(currSystem.isHasStorageTank()) {
            this.setSolarTankData(true);
            this.hasStorageCheck.setSelection(true);
        }
        else {
            this.setSolarTankData(false);
            this.hasStorageCheck.setSelection(false);
        }

        // Same handling as the tank block, using the exchanger flag and setHeatExchangerData.
        if(currSystem.isHasHeatExchanger()) {
            this.setHeatExchangerData(true);
            this.hasHeatExchangerCheck.setSelection(true);
        }
        else {
            this.setHeatExchangerData(false);
            this.hasHeatExchangerCheck.setSelection(false);
        }

        // Each Esolar field is enabled together with its check box. Its text is filled only when
        // enabled, so a disabled field keeps the empty initial text, which fieldChanged reads as
        // 0.
        this.makesHeatingCheck.setSelection(this.currSystem.isMakesHeating());
        this.heatingEsolarEdit.setEnabled(this.currSystem.isMakesHeating());
        this.lblKwhanoHeating.setEnabled(this.currSystem.isMakesHeating());

        if(currSystem.isMakesHeating())
            this.heatingEsolarEdit.setText(Double.toString(currSystem.getHeatingEsolar()));

        this.makesHWCheck.setSelection(this.currSystem.isMakesHotWater());
        this.hwEsolarEdit.setEnabled(this.currSystem.isMakesHotWater());
        this.lblKwhanoHW.setEnabled(this.currSystem.isMakesHotWater());

        if(currSystem.isMakesHotWater())
            this.hwEsolarEdit.setText(Double.toString(currSystem.gethWEsolar()));

        this.makesPoolCheck.setSelection(this.currSystem.isMakesPool());
        this.poolEsolarEdit.setEnabled(this.currSystem.isMakesPool());
        this.lblKwhanoPool.setEnabled(this.currSystem.isMakesPool());

        if(currSystem.isMakesPool())
            this.poolEsolarEdit.setText(Double.toString(currSystem.getPoolEsolar()));

        // The standard Esolar has no check box, so it is always shown.
        this.standardEsolarEdit.setText(Double.toString(currSystem.getStandardEsolar()));
    }

    /**
     * Shows the model's total by plain string concatenation, for example 1500.0 becomes "1500.0
     * kWh/ano". Callers must update currSystem first, or the label shows the older total.
     */
    private void writeEsolar()
    {
        double esol = this.currSystem.getTotalSuppliedEnergy();
        this.eSolarLabel.setText(esol + " kWh/ano");
    }

    /**
     * Enabling the group box enables or disables all tank widgets at once. When enabling, texts
     * come from currSystem and each combo is filled only if it is empty, which keeps the current
     * selection on a repeat call. Disabling blanks the texts and empties both combos, so the next
     * enable rebuilds them and reselects the types stored in currSystem.
     */
    private void setSolarTankData(boolean enable)
    {
        this.tankGroupBox.setEnabled(enable);

        if(enable) {
            this.tankNumberEdit.setText(Integer.toString(currSystem.getTankNumber()));
            this.tankTotalVolumeEdit.setText(Double.toString(currSystem.getTankTotalVolume()));
            this.tankInsulEdit.setText(Integer.toString(currSystem.getTankInsulation()));
            this.tankPlaceEdit.setText(currSystem.getTankInstallationSite());

            // An item count of 0 marks a combo that has never been filled, or was emptied when
            // storage was switched off.
            if(this.tankTypeComboBox.getItemCount() == 0) {
                int c_item = 0;
                int item_sel = -1;
                for (SolarTankTypeEn ttype : SolarTankTypeEn.values()) {
                    this.tankTypeComboBox.add(ttype.toName());
                    if (currSystem.getTankType() == ttype)
                        item_sel = c_item;

                    c_item++;
                }

                if (item_sel != -1)
                    this.tankTypeComboBox.select(item_sel);
            }

            if(this.tankPosComboBox.getItemCount() == 0) {
                int item_sel = -1;
                int c_item = 0;
                for (SolarTankPositionEn tpos : SolarTankPositionEn.values()) {
                    this.tankPosComboBox.add(tpos.toName());
                    if (currSystem.getTankPosition() == tpos)
                        item_sel = c_item;

                    c_item++;
                }

                if (item_sel != -1)
                    this.tankPosComboBox.select(item_sel);
            }
        }
        else {
            // Clearing is only visual: currSystem keeps its last tank values, because fieldChanged
            // and combosChanged skip the tank section while the flag is off, and a later enable
            // shows those values again.
            this.tankNumberEdit.setText("");
            this.tankTotalVolumeEdit.setText("");
            this.tankInsulEdit.setText("");
            this.tankPlaceEdit.setText("");
            this.tankTypeComboBox.removeAll();
            this.tankPosComboBox.removeAll();
        }
    }

    /**
     * Same pattern as setSolarTankData, applied to the four exchanger widgets one by one. Enabling
     * shows the stored performance and fills the type combo only if it is empty. Disabling blanks
     * the efficiency field and empties the combo, leaving currSystem's exchanger values unchanged.
     */
    public void setHeatExchangerData(boolean enable)
    {
        this.heatExangTypeLabel.setEnabled(enable);
        this.heatExchangPerformLabel.setEnabled(enable);
        this.heatExchangPerformEdit.setEnabled(enable);
        this.heatExchangTypeComboBox.setEnabled(enable);

        if(enable) {
            double  exchan_perf = currSystem.getHeatExchangerPerformance();
            this.heatExchangPerformEdit.setText(Double.toString(exchan_perf));

            // Filled only once per enable cycle, so a type already chosen stays selected when this
            // runs again while enabled.
            if(this.heatExchangTypeComboBox.getItemCount() == 0) {
                int c_item = 0;
                int item_sel = -1;
                for (HeatExchangerTypeEn type : HeatExchangerTypeEn.values()) {
                    this.heatExchangTypeComboBox.add(type.toName());
                    if (currSystem.getHeatExchangerType() == type)
                        item_sel = c_item;

                    c_item++;
                }

                if (item_sel != -1)
                    this.heatExchangTypeComboBox.select(item_sel);
            }
        }
        else {
            this.heatExchangPerformEdit.setText("");
            this.heatExchangTypeComboBox.removeAll();
        }
    }
}
