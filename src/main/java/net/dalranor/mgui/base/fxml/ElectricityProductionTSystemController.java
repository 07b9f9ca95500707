/*
 * JavaFX controller for a dialog, hosted in an SWT Shell, that edits the Eren values of an
 * ElectricProductionTSystem through an ElectricityProductionTSystemModel. setShell and setUp must
 * both run before any handler fires, since the handlers use mShell and validate uses mModel. setUp
 * fills the model from the system, binds the text fields and labels to the model's properties, and
 * hides the ventilation and cooling rows for RECS systems. validate runs at setup, on each key
 * event in a bound field and on accept, marking each invalid field with a red glow and an error
 * tooltip. Accept calls toElectricProductionTSystem on the model only when every field is valid,
 * while cancel just sets the flags and closes the shell.
 */
package net.dalranor.mgui.base.fxml;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.fxml.models.DoubleStringProperty;
import net.dalranor.mgui.base.fxml.models.ElectricityProductionTSystemModel;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;

import org.eclipse.swt.widgets.Shell;

public class ElectricityProductionTSystemController {

    /**
     * Both flags start false and are set only by the button handlers, just before mShell.close();
     * mWasCanceled becomes true only through cancel.
     */
    Shell mShell = null;
    ElectricityProductionTSystemModel mModel = null;
    public boolean mWasCanceled = false;
    public boolean mCloseWindowFromBtn = false;

    @FXML // fx:id="gridPane"
    private GridPane gridPane; // Value injected by FXMLLoader

    @FXML // fx:id="ventilationTlbl"
    private RowConstraints ventilationTlbl; // Value injected by FXMLLoader

    @FXML // fx:id="rowCooling"
    private RowConstraints rowCooling; // Value injected by FXMLLoader

    @FXML // fx:id="rowVent"
    private RowConstraints rowVent; // Value injected by FXMLLoader

    @FXML // fx:id="hwsSLbl"
    private Label hwsSLbl; // Value injected by FXMLLoader

    @FXML // fx:id="otherLbl"
    private Label otherLbl; // Value injected by FXMLLoader

    @FXML // fx:id="hwsSEdit"
    private TextField hwsSEdit; // Value injected by FXMLLoader

    @FXML // fx:id="otherEdit"
    private TextField otherEdit; // Value injected by FXMLLoader

    @FXML // fx:id="totalLbl"
    private Label totalLbl; // Value injected by FXMLLoader

    @FXML // fx:id="hwsSMaxLbl"
    private Label hwsSMaxLbl; // Value injected by FXMLLoader

    @FXML // fx:id="airConditioningTLbl"
    private Label airConditioningTLbl; // Value injected by FXMLLoader

    @FXML // fx:id="airConditioningTEdit"
    private TextField airConditioningTEdit; // Value injected by FXMLLoader

    @FXML // fx:id="airConditioningTMaxLbl"
    private Label airConditioningTMaxLbl; // Value injected by FXMLLoader

    @FXML // fx:id="ventilationLbl"
    private Label ventilationLbl; // Value injected by FXMLLoader

    @FXML // fx:id="ventilationUnitLbl"
    private Label ventilationUnitLbl;

    @FXML // fx:id="ventilationMaxLbl"
    private Label ventilationMaxLbl; // Value injected by FXMLLoader

    @FXML // fx:id="ventilationEdit"
    private TextField ventilationEdit; // Value injected by FXMLLoader

    @FXML // fx:id="areaEdit"
    private TextField areaEdit; // Value injected by FXMLLoader

    @FXML // fx:id="productivityEdit"
    private TextField productivityEdit; // Value injected by FXMLLoader

    @FXML // fx:id="hasBatteryCheck"
    private CheckBox hasBatteryCheck; // Value injected by FXMLLoader

    @FXML // fx:id="coolingLbl"
    private Label coolingLbl; // Value injected by FXMLLoader

    @FXML // fx:id="coolingEdit"
    private TextField coolingEdit; // Value injected by FXMLLoader

    @FXML // fx:id="coolingUnitLbl"
    private Label coolingUnitLbl; // Value injected by FXMLLoader

    @FXML // fx:id="coolingMaxLbl"
    private Label coolingMaxLbl; // Value injected by FXMLLoader

    @FXML
    void btnAccept(ActionEvent event) {
        // The model is converted only when every field is valid; otherwise a warning is shown and
        // the shell stays open so the user can correct the highlighted fields.
        if(validate()) {
            mModel.toElectricProductionTSystem();
            mCloseWindowFromBtn = true;
            mShell.close();
        } else {
            GUIAux.showWarningMessage(this.mShell, "Erro", "Existem erros. Por favor corrija antes de continuar.");
        }
    }

    @FXML
    public void btnCancel(ActionEvent event) {
        mCloseWindowFromBtn = true;
        mWasCanceled = true;
        mShell.close();
    }

    @FXML
    void edt_action(KeyEvent event) {
        // The result is ignored, because the call is made only to refresh the red highlights and
        // tooltips while the user types.
        validate();
    }

    public void setShell(Shell aShell) {
        this.mShell = aShell;
    }

    /**
     * A new model is built on every call, so setUp must run after FXMLLoader has injected the
     * fields and before the window is shown.
     */
    public void setUp(ElectricProductionTSystem aSystem) {
        mModel = new ElectricityProductionTSystemModel();
        mModel.fromElectricProductionTSystem(aSystem);

        // If it's RECS then there is no ventilation and cooling
        if (mModel.mIsRECS) {
            gridPane.getChildren().remove(ventilationLbl);
            gridPane.getChildren().remove(ventilationUnitLbl);
            gridPane.getChildren().remove(ventilationMaxLbl);
            gridPane.getChildren().remove(ventilationEdit);
            rowVent.setMinHeight(0.0);

            gridPane.getChildren().remove(coolingLbl);
            gridPane.getChildren().remove(coolingEdit);
            gridPane.getChildren().remove(coolingUnitLbl);
            gridPane.getChildren().remove(coolingMaxLbl);
            rowCooling.setMinHeight(0.0);


            // In the RECS case the hws and air-conditioning fields carry the type S and type T
            // values, and their labels keep the text set in the FXML.
            hwsSEdit.textProperty().bindBidirectional(mModel.mTypeSEren);
            airConditioningTEdit.textProperty().bindBidirectional(mModel.mTypeTEren);

            // Bindings.format keeps the label in step with the property; a maximum of 1234.5 shows
            // as "(Máx: 1234.50 kWh.ano)", with the decimal separator of the default locale.
            hwsSMaxLbl.textProperty().bind(Bindings.format("(Máx: %.2f kWh.ano)",mModel.mMaxTypeSEren));
            airConditioningTMaxLbl.textProperty().bind(Bindings.format("(Máx: %.2f kWh.ano)",mModel.mMaxTypeTEren));
        } else {

            // Outside RECS the same two fields are relabelled and rebound to hot water and
            // heating, and cooling and ventilation get their own bindings.
            hwsSLbl.setText("Consumo para AQS");
            airConditioningTLbl.setText("Consumo para Aquecimento");

            hwsSEdit.textProperty().bindBidirectional(mModel.mHwsEren);
            airConditioningTEdit.textProperty().bindBidirectional(mModel.mHeatingEren);
            coolingEdit.textProperty().bindBidirectional(mModel.mCoolingEren);
            ventilationEdit.textProperty().bindBidirectional(mModel.mVentilationEren);

            hwsSMaxLbl.textProperty().bind(Bindings.format("(Máx: %.2f kWh.ano)",mModel.mMaxHwsEren));
            airConditioningTMaxLbl.textProperty().bind(Bindings.format("(Máx: %.2f kWh.ano)",mModel.mMaxHeatingEren));
            coolingMaxLbl.textProperty().bind(Bindings.format("(Máx: %.2f kWh.ano)",mModel.mMaxCoolingEren));
            ventilationMaxLbl.textProperty().bind(Bindings.format("(Máx: %.2f kWh.ano)",mModel.mMaxVentilationEren));
        }

        otherEdit.textProperty().bindBidirectional(mModel.mExportEren);

        areaEdit.textProperty().bindBidirectional(mModel.mCollectorArea);
        productivityEdit.textProperty().bindBidirectional(mModel.mProductivity);
        hasBatteryCheck.selectedProperty().bindBidirectional(mModel.mHasBatteries);

        // The total label is bound rather than set, so it follows mTotalEren as the model changes.
        totalLbl.textProperty().bind(Bindings.format("Total: %.2f kWh.ano", mModel.mTotalEren));

        // Validating once at setup highlights values that are already invalid when the dialog
        // opens.
        validate();
    }

    private boolean validate() {

        // validateControl is called before the && so that it runs for every control, even after an
        // earlier one fails; each invalid field is highlighted, and the result is false if any
        // field is invalid.
        boolean isOk = true;

        // The default tooltip texts are rebuilt on every call and passed in for the case where a
        // field is valid; tt1 and tt2 apply only to RECS systems.
        String tt1 = "Valor do Eren para consumos do tipo S (kWh.ano)" + "\n" + "Este valor será atribuído proporcionalmente de acordo com as necessidades.";
        String tt2 = "Valor do Eren para consumos do tipo S (kWh.ano)";
        String tt3 = "Valor do Eren para AQS (kWh.ano)";
        String tt4_1 = "Valor do Eren para Aquecimento (kWh.ano)";
        String tt4_2 = "Valor do Eren para Arrefecimento (kWh.ano)";
        String tt5 = "Valor do Eren para Ventilação (kWh.ano)";
        String tt6 = "Valor do Eren para fornecimento à rede ou fora do âmbito anterior (kWh.ano)";
        String tt7 = "Área total dos coletores";
        String tt8 = "Relação Watt-hora / Watt-pico";

        if(mModel.mIsRECS) {
            isOk = validateControl(hwsSEdit, mModel.mTypeSEren, tt1) && isOk;
            isOk = validateControl(airConditioningTEdit, mModel.mTypeTEren, tt2) && isOk;
        } else {
            isOk = validateControl(hwsSEdit, mModel.mHwsEren, tt3) && isOk;
            isOk = validateControl(airConditioningTEdit, mModel.mHeatingEren, tt4_1) && isOk;
            isOk = validateControl(coolingEdit, mModel.mCoolingEren, tt4_2) && isOk;
            isOk = validateControl(ventilationEdit, mModel.mVentilationEren, tt5) && isOk;
        }

        isOk = validateControl(otherEdit, mModel.mExportEren, tt6) && isOk;
        isOk = validateControl(areaEdit, mModel.mCollectorArea, tt7) && isOk;
        isOk = validateControl(productivityEdit, mModel.mProductivity, tt8) && isOk;

        return isOk;
    }

    /**
     * Styles aControl by the validity flag that aProperty already holds, without parsing the text.
     * An invalid control gets a red drop shadow of radius 7 and a tooltip with the property's
     * error message, whose id "tooltip_error" can be targeted from CSS. A valid control has its
     * effect cleared and gets a fresh tooltip only when a non-empty default text is given. With a
     * null or empty default, whatever tooltip the control already had is left in place.
     */
    public boolean validateControl(Control aControl, DoubleStringProperty aProperty, String aDefaultTooltipText) {
        if(aProperty.m_invalid){
            aControl.setStyle("-fx-effect: dropshadow(three-pass-box, #ff0000, 7, 0, 0, 0);");
            Tooltip tp = new Tooltip(aProperty.m_errorMessage);
            tp.setId("tooltip_error");
            aControl.setTooltip(tp);
        } else {
            aControl.setStyle("-fx-effect: null;");
            if (aDefaultTooltipText != null && !aDefaultTooltipText.isEmpty()) {
                Tooltip tpDef = new Tooltip(aDefaultTooltipText);
                aControl.setTooltip(tpDef);
            }
        }
        // m_invalid is read a second time here, so the returned value matches the style just
        // applied unless the flag changed in between.
        return !aProperty.m_invalid;
    }

}
