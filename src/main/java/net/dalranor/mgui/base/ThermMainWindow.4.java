package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.PreferencesKey;
import net.dalranor.mgui.base.surr.SurroundingTableWindowCore;
import net.dalranor.mgui.base.surr.SurroundingWindow;
import net.dalranor.mgui.base.win.WindowTableWindowCore;
import net.dalranor.mgui.base.win.WindowWindow;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitsDiffkernel;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;
import net.dalranor.mproj.project.den.RegulationEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.UnitSituationEn;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Janela PRINCIPAL da aplicação
 */
public class ThermMainWindow extends Shell {

    public String mUpdateMessage = null;
    public String mStartMessage = null;

    private boolean mShowImportFromDendrawOption = false;

    /**
     * ficheiro de projeto a abrir no arranque ("-" para nenhum)
     */
    private String startOpenProject = null;

    /**
     * Menu for opening recent projects
     */
    private Menu menuRecents;

    /**
     * Main project structure tree
     */
    private Tree fractionView;

    private Tree compPanel;

    private Button improvMeasuresCheck;

    /**
     * unit situation
     */
    private Combo fractionSituationCombo;

    private Button namesBtn;

    /**
     * Menu ficheiro
     */
    private Menu menuFicheiro;

    /**
     * Initial setup of the main window
     */
    public void startUp(List<String> args) {
        // configurte some buttons
        namesBtn.setVisible(false);

        // recent open menu
        addRecentOpenMenus();

        // selected the improvement measures button
        improvMeasuresCheck.setSelection(true);

        // opens the project
        if (this.startOpenProject != null && !this.startOpenProject.equals("-")) {
            openProject(this.startOpenProject, false);
        } else {
            // The else branch runs when startOpenProject is null or "-". This test therefore
            // passes only for null. "-" means start with no project and no fraction selected.
            if (this.startOpenProject == null || !this.startOpenProject.equals("-")) {
                this.newProjectMIA();
                populateProjectComponents();
                // getItem(0) needs at least one tree item. newProjectMIA always adds one fraction,
                // so the tree is not empty here.
                TreeItem titem = this.fractionView.getItem(0);
                this.fractionView.select(titem);
                fractionViewSelectionChanged();
            }
        }

        // check or start license
        int res = Globals.coreWorker.checkStart();
        // Any result other than 18 or 2 shows the license error. Result 2 skips the warning and
        // puts the window on hold instead.
        if (res != 18 && res != 2) {
            String mess = Globals.coreWorker.licenseError;
            // Appends the demonstration-mode note only when saving is not allowed.
            if (!Globals.coreWorker.maySave()) {
                mess += "\n\nEstá a trabalhar em modo de demonstração";
            }
            GUIAux.showWarningMessage(this, "Erro de licença", mess);
        }
        if (res == 2) {
            this.setOnHold();
        }

        // check for updates
        Globals.coreWorker.checkUpdates();

        // Recurrent saving is set after the project is opened or created and after the license
        // check.
        Globals.coreWorker.setRecurrentSave();

        if (this.mUpdateMessage != null) {
            UpdateMessageWindow mwin = new UpdateMessageWindow(this);
            mwin.open(this.mUpdateMessage);
        }

        if (this.mStartMessage != null) {
            GUIAux.showWarningMessage(this, "Informação", this.mStartMessage);
        }

        // add listener for popup changes (Ctrl shows the import option)
        this.compPanel.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Releasing any key drops the Ctrl-only option and rebuilds the menus. The flag
                // skips the rebuild when the option was not shown.
                if (ThermMainWindow.this.mShowImportFromDendrawOption) {
                    ThermMainWindow.this.mShowImportFromDendrawOption = false;
                    createPopupMenus();
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // A key held down repeats keyPressed. The flag makes the popup menus rebuild only
                // once per Ctrl press.
                if ((e.stateMask & SWT.CTRL) != 0) {
                    if (!ThermMainWindow.this.mShowImportFromDendrawOption) {
                        ThermMainWindow.this.mShowImportFromDendrawOption = true;
                        createPopupMenus();
                    }
                }
            }
        });
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

    /**
     * Adiciona menus de projetos abertos recentemente
     */
    private void addRecentOpenMenus() {
        this.menuRecents = new Menu(this, SWT.DROP_DOWN);
        // Inserted at index 2 of the file menu, so the file menu must already hold at least two
        // items.
        MenuItem menuItem = new MenuItem(this.menuFicheiro, SWT.CASCADE, 2);
        menuItem.setText("Recentes");
        menuItem.setMenu(this.menuRecents);
        updateRecentOpenMenus();
    }

    private void addFracBtnClick() {
        addNewFraction(true);
    }

    private void addNewFraction(boolean askNumber) {

        // With no active project, newProjectMIA already creates one fraction. When askNumber is
        // true, the requested count is then added on top of it.
        if (Globals.coreWorker.getActiveProject() == null) {
            newProjectMIA();
        }
        Project project = Globals.coreWorker.getActiveProject();

        int nfcreate = 1;
        if (askNumber) {
            // ask the number of fractions
            NumberFractionsWindow nfw = new NumberFractionsWindow(this);
            nfcreate = nfw.open();
            // -1 means the dialog was cancelled. Nothing is added, but a project created just
            // above stays.
            if (nfcreate == -1) {
                return;
            }
        }

        boolean existsServices = false;
        boolean existsHome = false;
        // New ids continue from the highest existing id, so ids of removed fractions are not
        // reused. Example: existing ids 1 and 3 with two requested gives ids 4 and 5.
        int lid = 0;
        for (Unit frac : project.getUnitLst()) {
            if (frac.getUnitId() > lid) {
                lid = frac.getUnitId();
            }
            if (frac.getUnitType() == UnitTypeEn.EHSC) {
                existsHome = true;
            } else {
                existsServices = true;
            }
        }
        lid++;

        for (int x = 0; x < nfcreate; x++) {
            Unit nfrac = null;
            nfrac = new Unit(project);
            // The new unit is ESSC only when every existing unit is of a type other than EHSC. An
            // empty project gives EHSC.
            if (!existsHome && existsServices) {
                nfrac.setUnitType(UnitTypeEn.ESSC);
            } else {
                nfrac.setUnitType(UnitTypeEn.EHSC);
            }
            if (nfrac != null) {

                String pre_name = "Fracção ";
                nfrac.setName(pre_name + lid);
                nfrac.setUnitID(lid);
                lid++;
                // Clears per-unit report, survey and file variables so the new unit starts without
                // them.
                nfrac.removeVar("PQ_REPORT");
                nfrac.removeVar("VENT_CALC_REPORT");
                nfrac.removeVar("FC_REPORT");
                nfrac.removeVar("PQ_SURVEY");
                nfrac.removeVar("SOLTERM_FILE");
                nfrac.setImagePath(null);
                //remove photos and docs
                List<String> keysToRemove = new ArrayList<>();
                for (final PreferencesKey pkey : nfrac.getUserVars()) {
                    if (pkey.FKey.startsWith("PHOTO_") ||
                            pkey.FKey.startsWith("DOCS_")) {
                        keysToRemove.add(pkey.FKey);
                    }
                }
                for (String key : keysToRemove) {
                    nfrac.removeVar(key);
                }

                // add and create environment for the recs unit
                project.addFraction(nfrac);
                if (nfrac.getUnitType() == UnitTypeEn.ESSC) {
                    RECSAuxCalc.createBaseRecsData(nfrac); // check recs variables
                }
            }
        }
        ProjectAux.updateProjectLockedDocuments(project);
        this.updateFractions();
        this.updateLockIconVisibility();
        Globals.coreWorker.setProjectChanged();
        // Properties and components are refreshed only when a unit is current, since both read
        // from it.
        if (Globals.coreWorker.getCurrentUnit() != null) {
            this.populateFractionProperties();
            this.populateFractionComponents();
        }
    }

    private void removeFracBtnClick() {
        this.removeFraction();
    }

    private void removeAllExceptUnit() {
        Unit unit = getSelectedUnit();
        if (unit != null) {
            Project project = unit.getProject();
            //  check number of fractions
            int nfractions = project.getUnitLst(false).size();
            if (nfractions == 1) {
                String mssg = "Apenas possui uma fração, não é possível eliminar as outras.";
                GUIAux.showWarningMessage(this, "Remover fracção", mssg);
                return;
            }

            // check for improvement measures
            Unit ass_unit = null;
            // A selected improvement-measure unit is replaced by the unit it is associated with,
            // when that unit exists. That unit is the one kept.
            if (unit.isImprovementMeasure()) {
                int ass_fraction_id = unit.getImprovementAssociatedToFId();
                ass_unit = project.getFraction(ass_fraction_id);
                if (ass_unit != null) {
                    unit = ass_unit;
                }
            }

            String msg = "Tem a certeza que quer eliminar todas as frações exceto a selecionada?";
            int res = GUIAux.showQuestionMessage(this, "Remover fracção", msg, SWT.YES | SWT.NO);
            if (res != SWT.YES) {
                return;
            }
            ProjectAux.removeAllUnitsExceptThis(unit);
            updateFractions();
            Globals.coreWorker.setProjectChanged();
            populateFractionComponents();
        }
    }

    private void removeFraction() {
        Unit unit = getSelectedUnit();
        if (unit == null) {
            return;
        }
        Project project = Globals.coreWorker.getActiveProject();
        String mssg = "Tem a certeza que deseja remover a fração selecionada?";
        ImprovementMeasure ass_measure = null;
        Unit ass_unit = null;
        // For a unit tied to an improvement measure, the question names the measure. The measure
        // and its owner are remembered for the step after removal.
        if (unit.isImprovementMeasure()) {
            int ass_fraction_id = unit.getImprovementAssociatedToFId();
            ass_unit = project.getFraction(ass_fraction_id);
            if (ass_unit != null) {
                ass_measure = ass_unit.getImprovementMeasureAssociatedWithFId(unit.getUnitId());
                if (ass_measure != null) {
                    mssg = "A fracção seleccionada é uma fracção virtual associada à medida de melhoria - ";
                    mssg += ass_measure.getDesignation() + " - Tem a certeza que a quer eliminar?";
                }
            }
        }
        int res = GUIAux.showQuestionMessage(this, "Remover fracção", mssg, SWT.YES | SWT.NO);
        if (res != SWT.YES) {
            return;
        }
        // The unit is removed and phantom fractions are cleared before the measure is handled.
        project.removeFraction(unit);
        project.clearPhantomFractions();

        // remove associated measure
        if (ass_measure != null && ass_unit != null) {
            mssg = "Deseja eliminar também a medida de melhoria associada - ";
            mssg += ass_measure.getDesignation() + " -?";
            res = GUIAux.showQuestionMessage(this, "Remover fracção", mssg, SWT.YES | SWT.NO);
            if (res == SWT.YES) {
                ass_unit.removeImprovementMeasure(ass_measure);
            } else {
                // -1 detaches the measure from the removed virtual fraction but keeps the measure.
                ass_measure.setVirtualFractionId(-1); // desactive the association
            }
        }
        // The project is never left without units. A single fraction is added without asking for a
        // count.
        if (project.getUnitLst().size() == 0) {
            this.addNewFraction(false);
        }

        this.updateLockIconVisibility(); // Update the icon
        this.updateFractions();
        Globals.coreWorker.setProjectChanged();
        populateFractionComponents();
    }

    private void fractionSituationComboChanged() {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        if (unit == null) {
            return;
        }
        // The situation is looked up by the combo's displayed text, so the combo entries must
        // match the names fromName accepts.
        unit.setUnitSituation(UnitSituationEn.fromName(this.fractionSituationCombo.getText()));
        this.descriptionComboChanged();
        Globals.coreWorker.setProjectChanged();
    }

    private void newProjectMIA() {
        // A new project is always of regulation REH and gets one fraction before it is made
        // active.
        Globals.coreWorker.newProject(RegulationEn.REH);
        addNewFraction(false);
        setProjectActive();
    }

    private void newWindowMIA() {
        this.addNewWindow();
    }

    private void addNewWindow() {
        Unit frac_active = Globals.coreWorker.getCurrentUnit();
        if (frac_active != null) {
            // The kernel takes the unit as its base before the dialog edits it. kernel.update()
            // runs after the edits and the repopulate, so it compares against the pre-dialog
            // state.
            UnitsDiffkernel kernel = new UnitsDiffkernel();
            kernel.setBaseUnit(frac_active, this);

            // The table window is the default when the preference is absent. It opens without a
            // specific window, while the older dialog gets null for a new one.
            if (Globals.pref.getBooleanPreference("USE_NEW_WINDOWS", true)) {
                WindowTableWindowCore wintable = new WindowTableWindowCore(this);
                wintable.open();
            } else {
                WindowWindow win = new WindowWindow(this);
                win.open(null);
            }

            Globals.coreWorker.setProjectChanged();
            this.populateFractionComponents();

            kernel.update();
        } else {
            String mssg = "Nenhuma fracção seleccionada";
            GUIAux.showWarningMessage(this, "Adicionar janela", mssg);
        }
    }

    private void editCompMIA() {
        this.editComponent();
    }

    private void editComponent() {
        final Unit unit = Globals.coreWorker.getCurrentUnit();
        if (unit == null) {
            String mssg = "Nenhuma fracção seleccionada";
            GUIAux.showWarningMessage(this, "Erro", mssg);
            return;
        }

        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        // tab_index is fixed at 1, so the components branch always runs.
        int tab_index = 1; // Always Components
        // component windows
        if (tab_index == 1) {
            TreeItem[] nodes = this.compPanel.getSelection();
            TreeItem node = null;
            if (nodes.length > 0) {
                node = nodes[0];
            }
            TreeItem parent_n = null;
            if (node == null) {
                // With nothing selected, the method returns early and skips the repopulate and
                // kernel update.
                return;
            }
            // test parent
            parent_n = node.getParentItem();

            // prepare thermal bridges names list strings
            List<String> ltb_strs = new ArrayList<>();
            for (final TBridgeTypeEn tbt : TBridgeTypeEn.values()) {
                ltb_strs.add(tbt.toName());
            }

            // Dispatch is on the parent node's display text. These literals must match the labels
            // used when the components tree is built.
            if (parent_n != null) { // parent is a subtree, check which it is
                if (parent_n.getText(0).equals("Espaços Não Úteis")) {
                    List<NHPlace> nhplace_lst = unit.getNotHeatedPlaceLst();
                    String item_name = node.getText(0);
                    NHPlace notHSpace = null;
                    for (final NHPlace nhplace : nhplace_lst) {
                        String nhplace_name = ProjectAux.getNotHeatedPlaceName(nhplace);
                        // The first place whose generated name equals the item text is taken.
                        // Duplicate names resolve to the earlier one.
                        if (item_name.equals(nhplace_name)) {
                            notHSpace = nhplace;
                            break;
                        }
                    }
                    if (notHSpace != null) {
                        BaseDialogInterface win = GUIAux.getNotHeatedDivDialog(this);
                        win.open(notHSpace);
                    }
                } else if (parent_n.getText(0).equals("Vãos Envidraçados")) {
                    List<Window> window_lst = unit.getWindows();
                    // Item text is trimmed before comparing with the generated window name.
                    String nname = node.getText(0).trim();
                    Window sel_window = null;
                    for (final Window win : window_lst) {
                        if (ProjectAux.getWindowName(win).equals(nname)) {
                            sel_window = win;
                            break;
                        }
                    }
                    if (sel_window != null) {
                        // The table window opens for the whole unit, whichever window was
                        // selected. Only the older dialog uses sel_window.
                        if (Globals.pref.getBooleanPreference("USE_NEW_WINDOWS", true)) {
                            WindowTableWindowCore wintable = new WindowTableWindowCore(this);
                            wintable.open();
                        } else {
                            WindowWindow win = new WindowWindow(this);
                            win.open(sel_window);
                        }
                        Globals.coreWorker.setProjectChanged();
                    }
                } else if (parent_n.getText(0).equals("Envolventes Exteriores")
                        || parent_n.getText(0).equals("Envolventes Interiores")
                        || parent_n.getText(0).equals("Envolventes em Contacto com o Solo")) {
                    List<Surrounding> surr_lst = unit.getSurroundingLst();
                    String nname = node.getText(0).trim();
                    Surrounding sel_surr = null;
                    for (final Surrounding surr : surr_lst) {
                        if (ProjectAux.getSurrName(surr).equals(nname)) {
                            sel_surr = surr;
                            break;
                        }
                    }

                    // The surrounding window opens even when no name matched. The older dialog
                    // then gets null for sel_surr.
                    if (Globals.pref.getBooleanPreference("USE_NEW_WINDOWS", true)) {
                        SurroundingTableWindowCore win = new SurroundingTableWindowCore(this);
                        win.open();
                    } else {
                        SurroundingWindow win = new SurroundingWindow(this);
                        win.open(sel_surr);
                    }

                    Globals.coreWorker.setProjectChanged();
                } else if (ltb_strs.contains(parent_n.getText(0))) {
                    String nname = node.getText(0).trim();
                    Object sel_tb = null;
                    for (final LinearThermalBridge tb : unit.getTLBridgeLst()) {
                        if (ProjectAux.getThermalBridgeName(tb).equals(nname)) {
                            sel_tb = tb;
                            break;
                        }
                    }
                    // sel_tb may be null when no bridge name matches.
                    BaseDialogInterface win = GUIAux.getLinearThermalBridgeDialog(this);
                    win.open(sel_tb);
                } else if (parent_n.getText(0).equals("Sistemas técnicos")
                        || parent_n.getText(0).equals("Sistemas técnicos e equipamentos")) {
                    String name_ed = node.getText(0).trim();
                    // These AQS summary rows open the hot water dialog. The early return skips the
                    // repopulate and kernel update below.
                    if (name_ed.startsWith("Consumo de AQS : ")
                            || name_ed.startsWith("Sistemas de duche certificação A : ")
                            || name_ed.startsWith("Rede de AQS por defeito possui esp. isolamento ≥ 10mm ou Rt ≥ 0.25 m².ºC/W : ")) {
                        this.hwsBtnClick();
                        return;
                    }

                    TechnicalSystem ts = unit.getTechnicalSystemByName(name_ed);
                    // 2 is passed for REH units and 3 for ESSC (RECS) units. A null system is
                    // passed when no system has this name.
                    int type = 2; // REH
                    if (unit.getUnitType() == UnitTypeEn.ESSC) {
                        type = 3; // RECS
                    }
                    if (ts != null) {
                        TSystemsEquipmentsWindow win = new TSystemsEquipmentsWindow(this);
                        win.open(type, ts);
                    } else {
                        TSystemsEquipmentsWindow win = new TSystemsEquipmentsWindow(this);
                        win.open(type, null);
                    }
                } else if (parent_n.getText(0).equals("Perfis de utilização")) {
                    ProfileUsageWindow win = new ProfileUsageWindow(this);
                    win.open();
                }
            } else { // No parents - top components
                // Top-level items are matched on trimmed text. The expert report item only needs
                // to contain its label.
                String vname = ProjectAux.getVentilationName(unit);
                if (node.getText(0).trim().equals(vname)) {
                    this.ventBtnClick();
                } else if (node.getText(0).trim().equals("Medidas de melhoria")) {
                    this.projFracImprovementMeasuresMIA();
                } else if (node.getText(0).trim().indexOf("Relatório de peritagem") != -1) {
                    this.expertReport();
                }
            }
        }

        // Runs after any component dialog so the tree shows the edits before the kernel compares.
        this.populateFractionComponents();
        kernel.update();
    }

    private void ventBtnClick() {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        if (unit == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
            return;
        }

        // Set unit reference to update functions
        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);
        // The ventilation window is opened in RECS mode for ESSC units only.
        boolean isRecs = false;
        if (unit.getUnitType() == UnitTypeEn.ESSC) {
            isRecs = true;
        }

        VentilationREHWindow win = new VentilationREHWindow(this);
        win.open(isRecs);

        populateFractionComponents();
        kernel.update();
    }

    private void newFractionMIA() {
        this.addNewFraction(true);
    }

    private void remCompMIA() {
        this.removeComponent(false);
    }

}
