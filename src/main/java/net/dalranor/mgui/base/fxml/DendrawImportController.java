/*
 * Sets up the review of an import, described by a JSON object, before it is applied to the current
 * unit. There are five check boxes for the parts to leave out, and two tables that pair each
 * window or envelope solution named in the JSON with one of the active project's solutions.
 * setJsonObject loads the model and wires every control, so it must run after FXML injection and
 * before the dialog is used. setShell must also come first, because both buttons close m_shell;
 * Accept hands the model to accept for the current unit, and Cancel closes without applying
 * anything.
 */
package net.dalranor.mgui.base.fxml;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.ComboBoxTableCell;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.fxml.models.DendrawImportModel;
import net.dalranor.mgui.base.fxml.models.DendrawImportModel.SolutionImportModel;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.project.ProjectSolutions;

import org.eclipse.swt.widgets.Shell;
import org.json.simple.JSONObject;

/**
 * Import of a Dendraw measurement file into the current fraction: which parts to leave out, and
 * which project solution each of the file's window and envelope solutions becomes.
 */
public class DendrawImportController {

    @FXML
    private CheckBox m_notImpSpaces;
    @FXML
    private CheckBox m_notImpLTB;
    @FXML
    private CheckBox m_notImpSurr;
    @FXML
    private CheckBox m_notImpWind;
    @FXML
    private CheckBox m_notImpEnu;
    @FXML
    private TableView<SolutionImportModel> m_windowTable;
    @FXML
    private TableColumn<SolutionImportModel, String> m_winOriginCol;
    @FXML
    private TableColumn<SolutionImportModel, String> m_winAttribCol;
    @FXML
    private TableView<SolutionImportModel> m_surroundingTable;
    @FXML
    private TableColumn<SolutionImportModel, String> m_surrOriginCol;
    @FXML
    private TableColumn<SolutionImportModel, String> m_surrTypeCol;
    @FXML
    private TableColumn<SolutionImportModel, String> m_surrAttribCol;

    private Shell m_shell = null;
    /**
     * Holds the whole state of the dialog; the check boxes and both tables edit this one model,
     * and btnAccept reads it.
     */
    private DendrawImportModel m_model = new DendrawImportModel();

    public void setShell(Shell aShell) {
        m_shell = aShell;
    }

    public void setJsonObject(JSONObject aJson) {
        // The model is filled before binding, because bindBidirectional first copies the model's
        // value into each check box, so the boxes start from the JSON.
        m_model.fromJSon(aJson);

        m_notImpSpaces.selectedProperty().bindBidirectional(m_model.m_notImpSpaces);
        m_notImpLTB.selectedProperty().bindBidirectional(m_model.m_notImpLTB);
        m_notImpSurr.selectedProperty().bindBidirectional(m_model.m_notImpSurr);
        m_notImpWind.selectedProperty().bindBidirectional(m_model.m_notImpWind);
        m_notImpEnu.selectedProperty().bindBidirectional(m_model.m_notImpEnu);

        // the solutions of the project the file's solutions can be given
        ProjectSolutions solutions = Globals.coreWorker.getActiveProject().getSolutions();
        List<String> windowIds = new ArrayList<>();
        for (WindowSolution sol : solutions.getWindowSolutions()) windowIds.add(sol.getId());
        List<String> surrIds = new ArrayList<>();
        for (SurroundingSolution sol : solutions.getSurroundingSolutions()) surrIds.add(sol.getId());

        // The origin and type columns show what the JSON names; only the assigned column gets a
        // combo box, listing the project's ids of the matching kind.
        m_winOriginCol.setCellValueFactory(c -> c.getValue().originSolution);
        m_winAttribCol.setCellValueFactory(c -> c.getValue().attribSolution);
        m_winAttribCol.setCellFactory(ComboBoxTableCell.forTableColumn(FXCollections.observableList(windowIds)));
        m_surrOriginCol.setCellValueFactory(c -> c.getValue().originSolution);
        m_surrTypeCol.setCellValueFactory(c -> c.getValue().typeSolution);
        m_surrAttribCol.setCellValueFactory(c -> c.getValue().attribSolution);
        m_surrAttribCol.setCellFactory(ComboBoxTableCell.forTableColumn(FXCollections.observableList(surrIds)));

        // The tables show the model's own lists, so a change made in a row is a change to what
        // accept reads.
        m_windowTable.setItems(m_model.m_windowSolutionLst);
        m_surroundingTable.setItems(m_model.m_surroundingSolutionLst);
    }

    @FXML
    void btnAccept(ActionEvent event) {
        // The unit is the current one at the moment Accept is pressed.
        m_model.accept(Globals.coreWorker.getCurrentUnit());
        m_shell.close();
    }

    @FXML
    void btnCancel(ActionEvent event) {
        m_shell.close();
    }
}
