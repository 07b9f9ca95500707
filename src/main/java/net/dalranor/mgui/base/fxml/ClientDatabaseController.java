/*
 * Fills a table with the people of the building database whose flag for the chosen role is set,
 * and lets the user hand one back to ClientDatabaseWin or delete one after a yes/no question. FXML
 * injects the columns and runs initialize; setShell must come before any button is used, because
 * each handler reaches the window through m_win; setDefaultType loads the rows. Each row is a
 * ClientTechnicianModel copy of a person, and the person is found again by name alone when chosen
 * or removed.
 */
package net.dalranor.mgui.base.fxml;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.input.MouseEvent;

import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mgui.base.ClientDatabaseWin;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.fxml.models.ClientTechnicianModel;
import net.dalranor.mproj.project.People;

import org.eclipse.swt.SWT;

/**
 * Lists the clients and technicians of the database that have the role asked for; the one chosen
 * is handed to the window, or removed from the database.
 */
public class ClientDatabaseController {

    @FXML
    private TableView<ClientTechnicianModel> m_table;
    @FXML
    private TableColumn<ClientTechnicianModel, String> m_nameCol;
    @FXML
    private TableColumn<ClientTechnicianModel, Boolean> m_clientCol;
    @FXML
    private TableColumn<ClientTechnicianModel, Boolean> m_expertCol;
    @FXML
    private TableColumn<ClientTechnicianModel, Boolean> m_designerCol;
    @FXML
    private TableColumn<ClientTechnicianModel, Boolean> m_technicianCol;

    private ClientDatabaseWin m_win = null;
    private int m_type = ClientDatabaseWin.IS_CLIENT;

    /**
     * Binds each column to its property in the row model; the four role columns draw their flags
     * as check boxes.
     */
    @FXML
    void initialize() {
        m_nameCol.setCellValueFactory(c -> c.getValue().m_name);
        m_clientCol.setCellValueFactory(c -> c.getValue().m_isClient);
        m_expertCol.setCellValueFactory(c -> c.getValue().m_isExpert);
        m_designerCol.setCellValueFactory(c -> c.getValue().m_isDesigner);
        m_technicianCol.setCellValueFactory(c -> c.getValue().m_isTechnician);
        m_clientCol.setCellFactory(CheckBoxTableCell.forTableColumn(m_clientCol));
        m_expertCol.setCellFactory(CheckBoxTableCell.forTableColumn(m_expertCol));
        m_designerCol.setCellFactory(CheckBoxTableCell.forTableColumn(m_designerCol));
        m_technicianCol.setCellFactory(CheckBoxTableCell.forTableColumn(m_technicianCol));
    }

    public void setShell(ClientDatabaseWin aWin) {
        m_win = aWin;
    }

    /**
     * Setting the type reloads the table at once; until this is called the table stays empty, even
     * though m_type starts as IS_CLIENT.
     */
    public void setDefaultType(int aType) {
        m_type = aType;
        updateList();
    }

    private void updateList() {
        ObservableList<ClientTechnicianModel> items = FXCollections.observableArrayList();
        // Reads the whole list again on every reload and keeps a person when the flag of the
        // current type is set; someone with several roles shows up under each of them, and a type
        // equal to none of the four constants leaves the table empty.
        for (People people : BuildingDBase.getClientAndTechnicians(null)) {
            if ((m_type == ClientDatabaseWin.IS_CLIENT && people.m_isClient)
                    || (m_type == ClientDatabaseWin.IS_EXPERT && people.m_isExpert)
                    || (m_type == ClientDatabaseWin.IS_DESIGNER && people.m_isDesigner)
                    || (m_type == ClientDatabaseWin.IS_TECHNICIAN && people.m_isTechnician)) {
                ClientTechnicianModel model = new ClientTechnicianModel();
                model.m_name.set(people.getName());
                model.m_isClient.set(people.m_isClient);
                model.m_isExpert.set(people.m_isExpert);
                model.m_isDesigner.set(people.m_isDesigner);
                model.m_isTechnician.set(people.m_isTechnician);
                items.add(model);
            }
        }
        m_table.setItems(items);
    }

    @FXML
    void btnChoose(ActionEvent event) {
        // Nothing happens when no row is selected; otherwise the window gets whatever the database
        // lookup returns for the row's name, and then closes.
        ClientTechnicianModel sel = m_table.getSelectionModel().getSelectedItem();
        if (sel == null) return;
        m_win.setResult(BuildingDBase.getClientAndTechnicianByName(sel.m_name.get(), null));
        m_win.shell().close();
    }

    @FXML
    void tableClicked(MouseEvent event) {
        // A double click acts like the Choose button; the null event is never read by btnChoose.
        if (event.getClickCount() > 1) btnChoose(null);
    }

    @FXML
    void btnRemove(ActionEvent event) {
        ClientTechnicianModel sel = m_table.getSelectionModel().getSelectedItem();
        if (sel == null) return;
        // Any answer but YES leaves the database untouched; after a removal the list is reloaded
        // so the deleted row disappears.
        int res = GUIAux.showQuestionMessage(m_win.shell(), "Apagar",
                "Tem a certeza que quer apagar " + sel.m_name.get() + " da base de dados?", SWT.YES | SWT.NO);
        if (res != SWT.YES) return;
        BuildingDBase.removeClientAndTechniciansInDB(sel.m_name.get(), null);
        updateList();
    }

    @FXML
    void btnCancel(ActionEvent event) {
        m_win.shell().close();
    }
}
