/*
 * Runs a dialog that lists a fraction's improvement measures in a table and edits them. bindData
 * resolves the main fraction and fills the table through getInitialData: first a read-only
 * current-situation row, then one model per stored measure. Selecting a row through itemSelected
 * binds the detail panel to that model. Adding or copying a measure also clones the main fraction
 * into a new virtual fraction, which is registered in the active project at once. Edits stay on
 * the models until acceptBtnClicked calls applyChanges on each one, while closeWindow calls
 * cancelChanges. setShell and bindData must run before any button handler, because those handlers
 * use the shell, m_measureLst and m_currentFModel.
 */
package net.dalranor.mgui.base.fxml;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.fxml.models.ImprovMeasureModel;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.improvements.ImprovementMeasureData;
import net.dalranor.mproj.improvements.den.ImprovementAssociationMeasureEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureResumeEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.UnitTypeEn;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ImprovMeasureController {

    /**
     * Parent for every message box and the window that accept and cancel close.
     */
    public Shell shell;

    /**
     * The row bound to the detail panel; it is null when nothing is selected or when the
     * current-situation row is selected.
     */
    public ImprovMeasureModel model = null;
    /**
     * Set to true only by acceptBtnClicked, so callers can tell an accept from any other close.
     */
    public boolean normalClose = false;
    /**
     * Every measure model that accept or cancel must reach, including deleted ones, because
     * deleting only flags a model and removes it from m_measureLst. It never holds the
     * current-situation model.
     */
    private List<ImprovMeasureModel> m_allMeasureLst = new ArrayList<>();
    /**
     * Items of the table; its first element is always the current-situation row built by
     * getInitialData.
     */
    private ObservableList<ImprovMeasureModel> m_measureLst;

    /**
     * Current-situation row; new and copied models take their main-fraction energy cost from it.
     */
    private ImprovMeasureModel m_currentFModel = null,
            m_totalFModel = null;
    /**
     * The main fraction that measures belong to, never a virtual measure fraction, as bindData
     * resolves it.
     */
    Unit m_currentUnit = null;
    /**
     * True for ESSC units; it switches the indicator labels and which model properties the four
     * fields show.
     */
    private boolean isRecs = false;

    /**
     * True when the table has any row besides the current situation, which locks the justification
     * combo.
     */
    private BooleanProperty justificationDisable = new SimpleBooleanProperty(false);

    /**
     * Starts as true so the detail panel stays disabled until a measure row is selected.
     */
    private BooleanProperty improvPanelDisable = new SimpleBooleanProperty(true);
    private StringProperty improvJustification = new SimpleStringProperty("");

    @FXML
    private CheckBox check_useCooling;

    @FXML
    private TableView<ImprovMeasureModel> measureTable;

    @FXML
    private TableColumn<ImprovMeasureModel, String> designation;

    @FXML
    private TableColumn<ImprovMeasureModel, Number> quantity;

    @FXML
    private TableColumn<ImprovMeasureModel, String> units;

    @FXML
    private TableColumn<ImprovMeasureModel, Number> unitPrice;

    @FXML
    private TableColumn<ImprovMeasureModel, String> totalCost;

    @FXML
    private TableColumn<ImprovMeasureModel, Number> maintenanceCost;

    @FXML
    private TableColumn<ImprovMeasureModel, String> anualCost;

    @FXML
    private TableColumn<ImprovMeasureModel, String> valueReduction;

    @FXML
    private TableColumn<ImprovMeasureModel, String> investmentReturn;

    @FXML
    private Label lbl_justification;

    @FXML
    private ComboBox<String> combo_just;

    @FXML
    private TitledPane panel_improvement;

    @FXML
    private ComboBox<ImprovementAssociationMeasureEn> combo_associate;

    @FXML
    private ComboBox<ImprovementMeasureResumeEn> combo_associate2;

    @FXML
    private CheckBox check_enr;

    @FXML
    private CheckBox check_ter;

    @FXML
    private CheckBox check_acu;

    @FXML
    private CheckBox check_pat;

    @FXML
    private CheckBox check_qai;

    @FXML
    private CheckBox check_seg;

    @FXML
    private CheckBox check_fim;

    @FXML
    private CheckBox check_ren;

    @FXML
    private CheckBox check_vis;

    @FXML
    private TextArea tedit_description;

    @FXML
    private CheckBox check_isGlobal;

    @FXML
    private CheckBox check_considerMeasure;

    @FXML
    private TextField edit_virtualFraction;

    @FXML
    private ImageView resetVFractionBtn;

    @FXML
    private Label lbl_nic;

    @FXML
    private TextField edit_nic;

    @FXML
    private Label lbl_nvc;

    @FXML
    private Label lbl_qa;

    @FXML
    private Label lbl_ntc;

    @FXML
    private Label lbl_nt;

    @FXML
    private TextField edit_nvc;

    @FXML
    private TextField edit_qa;

    @FXML
    private TextField edit_ntc;

    @FXML
    private TextField edit_nt;

    /**
     * Undoes pending edits on every listed model, deleted ones included, and returns true whatever
     * the argument.
     */
    public boolean closeWindow(boolean fromCloseBnt) {
        //Undo changes in cloned measures
        for (ImprovMeasureModel cmodel : m_allMeasureLst) {
            cmodel.cancelChanges();
        }
        return true;
    }

    @FXML
    void btn_addMeasure(MouseEvent event) {
        // Unbinds the detail panel from the previous selection before the list grows.
        itemSelected(null);

        ImprovementMeasure measure = new ImprovementMeasure();
        // The new measure belongs to the main fraction and gets its own virtual fraction named
        // with the first free "M<n>".
        measure.setUnitAssociated(m_currentUnit);
        addNewVirtualFractionToMeasure(measure);

        //create measure results to calculate measure cost etc.
        measure.createResults();

        ImprovMeasureModel tmodel = new ImprovMeasureModel();
        tmodel.fromMeasure(measure);
        // Flagged as new and given the current-situation energy cost, so bindData must already
        // have run.
        tmodel.isNewMeasure = true;
        tmodel.setMainFractionEnergyCost(m_currentFModel.getAnualEnergyCost());

        // Added to both lists so the table shows it and accept or cancel reach it.
        m_measureLst.add(tmodel);
        m_allMeasureLst.add(tmodel);

        // The size counts the current-situation row, so the warning that more than five measures
        // exist appears from the sixth measure on (1 + 6 = 7 > 6).
        if (m_measureLst.size() > 6) {
            String mesg = "Possui mais do que cinco medidas de melhoria.\nDe momento o site da Adene não aceita mais do que cinco.";
            mesg += "\nCaso a medida a introduzir seja a representante dos resultados finais deve ignorar esta mensagem.";
            GUIAux.showWarningMessage(shell, "Aviso", mesg);
        }
    }

    @FXML
    void btn_copyMeasure(MouseEvent event) {
        if (model == null) {
            GUIAux.showWarningMessage(shell, "Erro", "Nenhuma medida seleccionada");
        } else {
            // The global results measure cannot be copied.
            if (model.isGlobalResultsMeasure.get()) {
                GUIAux.showWarningMessage(shell, "Erro", "Não é possível copiar a medida de resultados globais");
                return;
            }

            try {
                // If cloning throws, the catch below swallows the exception and nothing is added.
                ImprovementMeasure measure = model.m_associatedObject.clone();
                // Appends "_cópia", so a copy of "M1" is designated "M1_cópia".
                measure.setDesignation(measure.getDesignation() + "_cópia");

                Project pactive = Globals.coreWorker.getActiveProject();

                //clone fraction
                Unit vfrac = pactive.getFraction(model.m_associatedObject.getVirtualFractionId());
                // When the source's virtual fraction cannot be found, no model is added, but the
                // count warning below still runs.
                if (vfrac != null) {
                    Unit vfraction = vfrac.clone();
                    // A fraction named "M1" copied for designation "M1_cópia" becomes
                    // "M1_M1_cópia".
                    vfraction.setName(vfrac.getName() + "_" + measure.getDesignation());
                    vfraction.setIsImprovementMeasure(true);
                    // The copy hangs from the main fraction, not from the source measure's
                    // fraction, and gets a fresh project id that the cloned measure then points
                    // to.
                    vfraction.setImprovementAssociatedToFId(m_currentUnit.getUnitId());
                    vfraction.setUnitID(pactive.getNewFractionId());
                    vfraction.setGeneralImprovementNotes("");

                    measure.setVirtualFractionId(vfraction.getUnitId());

                    ImprovMeasureModel tmodel = new ImprovMeasureModel();
                    tmodel.fromMeasure(measure);
                    tmodel.isNewMeasure = true;
                    tmodel.setMainFractionEnergyCost(m_currentFModel.getAnualEnergyCost());

                    m_measureLst.add(tmodel);
                    m_allMeasureLst.add(tmodel);

                    // Clears the copied fraction's own measure list before registering it in the
                    // project.
                    vfraction.setImprovementMeasureLst(null);
                    pactive.addFraction(vfraction);
                }
                if (m_measureLst.size() > 6) {
                    String mesg = "Possui mais do que cinco medidas de melhoria.\nDe momento o site da Adene não aceita mais do que cinco.";
                    mesg += "\nCaso a medida a introduzir seja a representante dos resultados finais deve ignorar esta mensagem.";
                    GUIAux.showWarningMessage(shell, "Aviso", mesg);
                }

            } catch (CloneNotSupportedException e) {
                //no problem
            }
        }
    }

    @FXML
    void btn_deleteMeasure(MouseEvent event) {
        if (model != null) {
            // Removal is soft: the model is flagged isDeleted and leaves the table but stays in
            // m_allMeasureLst, so accept or cancel still reach it.
            int reply = GUIAux.showQuestionMessage(shell, "Remover melhoria", "Tem a certeza que quer eliminar a medida de melhoria '" + model.getDesignation() + "'?", SWT.YES | SWT.NO);
            if (reply == SWT.YES) {
                model.isDeleted = true;
                m_measureLst.remove(model);
                // The removed row was the selection, so the panel is unbound and disabled.
                itemSelected(null);
            }
        } else {
            String err_nxc = "Não existe nenhuma medida de melhoria seleccionada";
            GUIAux.showWarningMessage(shell, "Erro", err_nxc);
        }
    }

    @FXML
    void btn_measureDown(MouseEvent event) {

    }

    @FXML
    void btn_measureUp(MouseEvent event) {

    }

    @FXML
    void editDescriptionClicked(MouseEvent event) {

    }

    @FXML
    void useCoolingChecked(ActionEvent event) {

    }

    @FXML
    void acceptBtnClicked(ActionEvent event) {
        // Marks the close as an accept before the pending edits are applied to every listed model.
        normalClose = true;

        //apply changes in cloned measures
        for (ImprovMeasureModel cmodel : m_allMeasureLst) {
            cmodel.applyChanges();
        }
        shell.close();
    }

    @FXML
    void cancelBtnClicked(ActionEvent event) {
        // Leaves normalClose false.
        shell.close();
    }

    @FXML
    void helpBtnClicked(MouseEvent event) {

    }

    public void setShell(Shell shell) {
        this.shell = shell;
    }

    public void initialize() {

    }

    public void bindTable(){

    }

    /**
     * Needs an active project and a current unit from Globals.coreWorker. Both checks below only
     * warn and never stop the dialog.
     */
    public void bindData() {
        Project projectActive = Globals.coreWorker.getActiveProject();
        if (!projectActive.mWasConcelhoDefined) {
            String mesg = "O processo não possui um Concelho definido.\nDeve corrigir a situação.";
            GUIAux.showWarningMessage(shell, "Concelho", mesg);
        }
        Unit selectedUnit = Globals.coreWorker.getCurrentUnit();
        //Avisa quando a fracção não tem divisões definidas
        if (selectedUnit.getUnitSize().getAreaElements().size() == 0) {
            String mesg = "A fracção não possui divisões definidas.\nDeve corrigir a situação.";
            GUIAux.showWarningMessage(shell, "Área da fracção", mesg);
        }

        // When the dialog opens on a virtual measure fraction, the measures shown are those of the
        // fraction it belongs to.
        if (selectedUnit.isImprovementMeasure()) {
            Unit mainUnit = projectActive.getFraction(selectedUnit.getImprovementAssociatedToFId());
            m_currentUnit = mainUnit;
        } else {
            m_currentUnit = selectedUnit;
        }

        // ESSC units show the four IEE/RIEE indicators in the same fields and hide the fifth field
        // with its label.
        if (m_currentUnit != null && m_currentUnit.getUnitType() == UnitTypeEn.ESSC) {
            isRecs = true;
            lbl_nic.setText("IEEpr,S");
            lbl_nvc.setText("IEEren");
            lbl_qa.setText("IEEref,S");
            lbl_ntc.setText("RIEE");
            lbl_nt.setVisible(false);
            edit_nt.setVisible(false);
        }

        m_measureLst = getInitialData();

        // A justification for having no measures can only be chosen while the list holds just the
        // current-situation row (size 1).
        if (m_measureLst.size() > 1) {
            justificationDisable.set(true);
        } else {
            justificationDisable.set(false);
        }

        //Justificação
        improvJustification.set(m_currentUnit.getNonExistingMeasureJustification().toName());

        lbl_justification.disableProperty().bind(justificationDisable);
        combo_just.disableProperty().bind(justificationDisable);
        combo_just.valueProperty().bindBidirectional(improvJustification);

        //Medida
        panel_improvement.disableProperty().bind(improvPanelDisable);

        measureTable.setItems(m_measureLst);

        measureTable.setEditable(true);

        bindTable();
    }

    /**
     * Rebinds the detail controls to a new selection. Bidirectional bindings must be removed from
     * the old model by hand, or its properties would keep following the controls. A plain bind()
     * replaces any earlier binding by itself.
     */
    void itemSelected(ImprovMeasureModel selection) {
        //unbind properties first
        if (model != null) {
            combo_associate.valueProperty().unbindBidirectional(model.associatedWith);
            combo_associate2.valueProperty().unbindBidirectional(model.associatedWithSub);
            check_enr.selectedProperty().unbindBidirectional(model.enrBen);
            check_ter.selectedProperty().unbindBidirectional(model.terBen);
            check_acu.selectedProperty().unbindBidirectional(model.acuBen);
            check_pat.selectedProperty().unbindBidirectional(model.patBen);
            check_qai.selectedProperty().unbindBidirectional(model.qaiBen);
            check_seg.selectedProperty().unbindBidirectional(model.segBen);
            check_fim.selectedProperty().unbindBidirectional(model.fimBen);
            check_ren.selectedProperty().unbindBidirectional(model.renBen);
            check_vis.selectedProperty().unbindBidirectional(model.visBen);
            check_considerMeasure.selectedProperty().unbindBidirectional(model.isMeasureToConsiderInFinal);
            check_isGlobal.selectedProperty().unbindBidirectional(model.isGlobalResultsMeasure);
        }

        // The current-situation row counts as no selection, so it can never be edited through the
        // panel.
        if (selection == null || selection.currentSituation == true) {
            improvPanelDisable.set(true);
            model = null;
        } else {
            improvPanelDisable.set(false);
            model = selection;
        }

        if (model != null) {
            //bind model properties

            edit_virtualFraction.textProperty().bind(model.associatedFractionName);

            combo_associate.valueProperty().bindBidirectional(model.associatedWith);
            combo_associate2.valueProperty().bindBidirectional(model.associatedWithSub);
            tedit_description.textProperty().bind(model.description);

            // Every indicator is shown with two decimals in the default locale, so 12.345 becomes
            // "12.35" or "12,35". edit_nt is bound only when it is visible.
            if (isRecs) {
                edit_nic.textProperty().bind(Bindings.format("%.2f", model.iee_pr_s));
                edit_nvc.textProperty().bind(Bindings.format("%.2f", model.iee_ren));
                edit_qa.textProperty().bind(Bindings.format("%.2f", model.iee_ref_s));
                edit_ntc.textProperty().bind(Bindings.format("%.2f", model.riee));
            } else {
                edit_nic.textProperty().bind(Bindings.format("%.2f", model.nic));
                edit_nvc.textProperty().bind(Bindings.format("%.2f", model.nvc));
                edit_qa.textProperty().bind(Bindings.format("%.2f", model.qa));
                edit_ntc.textProperty().bind(Bindings.format("%.2f", model.ntc));
                edit_nt.textProperty().bind(Bindings.format("%.2f", model.nt));
            }

            check_enr.selectedProperty().bindBidirectional(model.enrBen);
            check_ter.selectedProperty().bindBidirectional(model.terBen);
            check_acu.selectedProperty().bindBidirectional(model.acuBen);
            check_pat.selectedProperty().bindBidirectional(model.patBen);
            check_qai.selectedProperty().bindBidirectional(model.qaiBen);
            check_seg.selectedProperty().bindBidirectional(model.segBen);
            check_fim.selectedProperty().bindBidirectional(model.fimBen);
            check_ren.selectedProperty().bindBidirectional(model.renBen);
            check_vis.selectedProperty().bindBidirectional(model.visBen);
            check_considerMeasure.selectedProperty().bindBidirectional(model.isMeasureToConsiderInFinal);

            check_isGlobal.selectedProperty().bindBidirectional(model.isGlobalResultsMeasure);

            model.associatedWith.addListener(new ChangeListener<ImprovementAssociationMeasureEn>() {
                @Override
                public void changed(ObservableValue<? extends ImprovementAssociationMeasureEn> observable, ImprovementAssociationMeasureEn oldValue, ImprovementAssociationMeasureEn newValue) {

                }
            });

        }
    }

    /**
     * Text cell that allows editing only on rows holding a model that is not the current
     * situation, and tints the cells it allows.
     */
    class TextEditingCell extends EditingTableCell<ImprovMeasureModel, String> {

        @Override
        public void startEdit() {
            if (!_isEditable()) {
                return;
            }
            super.startEdit();
        }

        @Override
        protected String getString() {
            // A cell can be asked for its text before it is attached to a row, so a missing row or
            // item yields "" or the default text.
            if (getTableRow() != null) {
                ImprovMeasureModel model = getTableRow().getItem();
                if (model == null) {
                    return "";
                }

                if (_isEditable()) {
                    setStyle("-fx-background-color: rgba(255, 204, 153, .7)");
                }
            }
            return super.getString();
        }

        boolean _isEditable() {
            if (getTableRow() != null && getTableRow().getItem() != null) {
                ImprovMeasureModel model = getTableRow().getItem();
                if (model != null && model.currentSituation) {
                    return false;
                } else {
                    return model != null;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Builds the payback text for a row. The first two branches are fixed strings chosen once, for
     * example "-" for the current situation or "> 100 anos" for NaN or values above 100. Only the
     * last branch follows later changes of the property, where 7.26 shows as "7.3 anos".
     */
    StringExpression investmentReturn(ImprovMeasureModel model) {
        if (model.currentSituation) {
            return Bindings.format("-");
        } else if (Double.isNaN(model.investmentReturn.get()) || model.investmentReturn.get() > 100.0) {
            return Bindings.format("> 100 anos");
        }

        return Bindings.format("%.1f anos", model.investmentReturn);
    }

    class NumberEditingCell extends NumericEditableTableCell<ImprovMeasureModel, Number> {

        /**
         * Uses the locale number format; isInt restricts parsing to whole numbers. Empty input
         * commits zero and the whole input must parse.
         */
        public NumberEditingCell(boolean isInt) {
            super(NumberFormat.getInstance(), true, isInt, true);
        }

        /**
         * One decimal place gives "#0.0" and any other value gives "#0.00", so 3.456 displays as
         * "3.5" or "3.46". The new DecimalFormat replaces the format the parent constructor
         * configured.
         */
        public NumberEditingCell(int decimalPlaces) {
            super(NumberFormat.getInstance(), true, false, true);
            String format = "#0.00";
            if (decimalPlaces == 1) {
                format = "#0.0";
            }
            DecimalFormat df = new DecimalFormat(format);
            // Format the current value by the formatter
            super.m_format = df;
        }

        @Override
        protected String getString() {
            // Tints cells that can be edited before the text is built.
            if (_isEditable()) {
                setStyle("-fx-background-color: rgba(255, 204, 153, .7)");
            }
            String columnId = getTableColumn().getId();
            ImprovMeasureModel model = getTableRow().getItem();
            if (model == null) {
                return "";
            }

            // Current-situation rows show "-" in every numeric column except maintenanceCost, the
            // only one they may edit.
            if (model.currentSituation && !columnId.equals("maintenanceCost")) {
                return "-";
            } else {
                String add = "";
                // The euro suffix is added only outside editing, so the editor text stays
                // parseable, for example "12.50 €" on display and "12.50" while typing.
                if (!isEditing() && (columnId.equals("unitPrice") || columnId.equals("maintenanceCost"))) {
                    add = " €";
                }
                return super.getString() + add;
            }
        }

        @Override
        public void startEdit() {
            if (!_isEditable()) {
                return;
            }
            super.startEdit();
        }

        /**
         * False on current-situation rows for any column except maintenanceCost, and always false
         * in the investmentReturn column.
         */
        boolean _isEditable() {
            String columnId = getTableColumn().getId();
            ImprovMeasureModel model = getTableRow().getItem();
            return !(model != null && model.currentSituation && !columnId.equals("maintenanceCost")) && !columnId.equals("investmentReturn");
        }
    }

    /**
     * Also sets m_currentFModel and appends one model per stored measure to m_allMeasureLst. The
     * current-situation model is left out of that list, so accept and cancel never touch it.
     */
    public ObservableList<ImprovMeasureModel> getInitialData() {
        List<ImprovMeasureModel> list = new ArrayList<>();

        ImprovementMeasure currentSituation = ImprovementMeasureData.getCurrentSituationForFraction(m_currentUnit);
        // Results must exist before fromMeasure copies them into a model; the same holds for each
        // measure in the loop.
        currentSituation.createResults();

        m_currentFModel = new ImprovMeasureModel();
        m_currentFModel.fromMeasure(currentSituation);
        m_currentFModel.currentSituation = true;

        int mainEnergyCost = m_currentFModel.getAnualEnergyCost();

        list.add(m_currentFModel);

        //create a model for each existing improvement
        for (ImprovementMeasure measure : m_currentUnit.getImprovementMeasureLst()) {
            measure.createResults();

            ImprovMeasureModel fmodel = new ImprovMeasureModel();
            fmodel.fromMeasure(measure);
            fmodel.setMainFractionEnergyCost(mainEnergyCost);
            list.add(fmodel);

            m_allMeasureLst.add(fmodel);
        }

        // The observable list wraps the list built here, so adding to m_measureLst later also
        // changes that list.
        ObservableList<ImprovMeasureModel> data
                = FXCollections.observableList(list);

        return data;
    }

    /**
     * Picks the smallest n for which "M<n>" is neither the designation nor the fraction name of
     * any row still in the table. With rows named M1 and M3 it picks M2. The main fraction is then
     * cloned into a virtual fraction and registered in the project.
     */
    private void addNewVirtualFractionToMeasure(ImprovementMeasure measure) {
        Project project = Globals.coreWorker.getActiveProject();
        String bname = "M",
                name = "";
        int id = 1;
        boolean exists = true;

        while (exists) {
            name = bname + id;
            boolean found = false;
            for (ImprovMeasureModel im : m_measureLst) {
                // Deleted models are skipped, so a deleted measure's name can be reused.
                if (im.isDeleted) {
                    continue;
                }
                if (im.getDesignation().equals(name)) {
                    found = true;
                    break;
                } else if (im.associatedFractionName.get().equals(name)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                id++;
            } else {
                exists = false;
            }
        }

        // Keeps any designation the measure already has.
        if (measure.getDesignation().isEmpty()) {
            measure.setDesignation(name);
        }

        //clone fraction
        Unit unit = m_currentUnit;
        try {
            // The clone is marked as an improvement fraction, linked to the main fraction and
            // given a fresh id, empty notes and an empty measure list.
            Unit vfraction = unit.clone();
            vfraction.setName(name);
            vfraction.setIsImprovementMeasure(true);
            vfraction.setImprovementAssociatedToFId(unit.getUnitId());
            vfraction.setUnitID(project.getNewFractionId());
            vfraction.setGeneralImprovementNotes("");
            vfraction.setImprovementMeasureLst(new ArrayList<>());

            // The fraction enters the project at once, before the dialog is accepted.
            project.addFraction(vfraction);

            measure.setVirtualFractionId(vfraction.getUnitId());

        } catch (CloneNotSupportedException e) {
            //no problem
        }
    }
}
