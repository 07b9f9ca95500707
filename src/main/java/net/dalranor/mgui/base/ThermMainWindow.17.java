package net.dalranor.mgui.base;
import java.util.List;

import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.legis.Portaria2972019;
import net.dalranor.mcore.xmlAdene.den.OwnerTypeEn;
import net.dalranor.mproj.project.People;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitsDiffkernel;
import net.dalranor.mproj.project.calc.ProjectVerificator;
import net.dalranor.mproj.project.den.BuildingSituationTypeEn;
import net.dalranor.mproj.project.den.ElectricCarChargerTypeEn;
import net.dalranor.mproj.project.den.ProfessionalOrderEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.utils.WebUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ThermMainWindow extends Shell {

    private Text reqNameEdit;
    private Text reqAdressEdit;
    private Text nifEdit;
    private Text phoneEdit;
    private Text reqProfEdit;
    private Text reqMailEdit;
    private Text respConstName;
    private Combo constProfAssCombo;
    private Text respConsInsEdit;
    private Text constEnterEdit;
    private Text projNameEdit;
    private Combo projProfAssCombo;
    private Text projInscNEdit;
    private Text projEntEdit;
    private Text ownerMajorPCode;
    private Text ownerMinorPCode;
    private Combo propTypeCombo;
    private Button isForeignCheck;
    private Text ownerDoorEdit;
    private Text ownerFloorEdit;
    private Text supervisorName;
    private Combo supervisorAssCombo;
    private Text supervisorInsEdit;
    private Text supervisorCompany;

    private Label commercialDesignationLbl;
    private Text commercialDesignationEdit;

    private Composite allBuildingCertPanel;
    private Button certAllBuildingYesRadio;
    private Button certAllBuildingNoRadio;

    private Text expertNameEdit;
    private Text expertNumberEdit;
    private Combo buildingSituationCombo;
    private Button publicEntityOccupationCheck;
    private Text idDpceText;
    private Label m_typeOfRehabOperationLbl;
    private Combo m_typeOfRehabOperationCombo;
    private Label m_typeOfRehabOperationHlp;
    private Combo electricCarChargerCombo;
    private Button btnSocialHouse;


    /**
     * Put or remove the commercial designation string into the edit box
     */
    void updateCommercialDesignationFields() {

        Unit frac = Globals.coreWorker.getCurrentUnit();

        if (frac == null) return;

        if (frac.getUnitType() == UnitTypeEn.EHSC) {

            // If the unit is EHSC, disable the commercial designation field
            commercialDesignationLbl.setEnabled(false);
            commercialDesignationEdit.setText("");
            commercialDesignationEdit.setEnabled(false);

        } else {

            // If it is not, enable the commercial designation field
            commercialDesignationLbl.setEnabled(true);
            commercialDesignationEdit.setEnabled(true);
            commercialDesignationEdit.setText(frac.commercialDesignation());
        }
    }

    /**
     * Called by GUI. Changes the commercial designation of the current fraction
     */
    void commercialDesignationChanged() {
        // Get the current fraction
        Unit frac = Globals.coreWorker.getCurrentUnit();

        if (frac == null) return;

        // set internal data
        UnitsDiffkernel kernel = new UnitsDiffkernel();
        // The kernel takes the unit's state before the edit so that update() afterwards can
        // compare and propagate only what changed; the edit must stay between these two calls.
        kernel.setBaseUnit(frac, this);

        // The project is marked changed only when the setter reports an actual change, so a
        // repeated identical text does not dirty the project.
        if (frac.setCommercialDesignation(commercialDesignationEdit.getText()))
            Globals.coreWorker.setProjectChanged();

        kernel.update();

    }

    /**
     * Set the certification type as whole building or not
     */
    void updateCertificateAllBuildingGroupCheck() {
        Unit frac = Globals.coreWorker.getCurrentUnit();
        if (frac == null) return;

        if (frac.getUnitType() == UnitTypeEn.EHSC) {
            // If unit is EHSC, disable the certificate type panel
            certAllBuildingYesRadio.setSelection(false);
            certAllBuildingNoRadio.setSelection(false);
            allBuildingCertPanel.setEnabled(false);
            for (Control ctr : allBuildingCertPanel.getChildren()) ctr.setEnabled(false);
            // An EHSC unit has neither answer selected, and the value 2 is stored as its
            // certificate-all-building setting instead of a yes or no.
            frac.setCertificateAllBuildingValue(2);
            // Clearing and emptying the combo leaves no building situation to pick for an EHSC
            // unit; the else branch refills it from the enum each time.
            buildingSituationCombo.clearSelection();
            buildingSituationCombo.removeAll();

        } else {
            // Stays -1 when the unit's situation matches no enum value, and then nothing is
            // selected.
            int sel = -1;
            int index = 0;
            buildingSituationCombo.removeAll();
            for (BuildingSituationTypeEn val : BuildingSituationTypeEn.values()) {
                buildingSituationCombo.add(val.toName());
                if (frac.buildingSituation() == val)
                    sel = index;
                index++;
            }
            if (sel != -1) buildingSituationCombo.select(sel);

            allBuildingCertPanel.setEnabled(true);
            for (Control ctr : allBuildingCertPanel.getChildren()) ctr.setEnabled(true);

            // The radios are set only when a value is defined; otherwise they keep whatever
            // selection they already had.
            if (frac.certificateAllBuildingDefined()) {
                if (frac.certificateAllBuilding()) certAllBuildingYesRadio.setSelection(true);
                else certAllBuildingNoRadio.setSelection(true);
            }
        }
    }

    /**
     * Called by GUI. Change the certification flag.
     */
    void certificateAllBuildingCheckChanged() {

        Unit frac = Globals.coreWorker.getCurrentUnit();
        Unit master = null;
        if (frac == null) return;

        // An improvement measure points to its source fraction by id, and that fraction is kept in
        // step with the measure's flag below.
        if (frac.isImprovementMeasure()) {
            int masterf = frac.getImprovementAssociatedToFId();
            master = frac.getProject().getFraction(masterf);
        }
        // Only ESSC units take the radio choice; for any other unit type the click changes
        // nothing.
        if (frac.getUnitType() == UnitTypeEn.ESSC) {

            if (certAllBuildingYesRadio.getSelection()) frac.setCertificateAllBuilding(true);
            else frac.setCertificateAllBuilding(false);

            // The value is read back from the unit rather than from the radio, so the master gets
            // exactly what the unit stored.
            if (master != null) master.setCertificateAllBuilding(frac.certificateAllBuilding());
        }
    }


    /**
     * Called by GUI when the user clicks on the label of the client
     */
    void dbClientLblClicked() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) return;

        ClientDatabaseWin win = new ClientDatabaseWin(this);
        People selection = win.open(ClientDatabaseWin.IS_CLIENT);

        // Fetched before the dialog opens; the fields are written below only when a selection was
        // made.
        People owner = project.getOwner();

        if (selection != null) {
            reqNameEdit.setText(selection.getName());
            reqAdressEdit.setText(selection.getAddress());
            ownerDoorEdit.setText(selection.getDoor());
            ownerFloorEdit.setText(selection.getFloor());
            nifEdit.setText(selection.getNif());
            phoneEdit.setText(selection.getPhone());
            reqMailEdit.setText(selection.getEmail());
            ownerMajorPCode.setText(selection.getMajorpcode());
            ownerMinorPCode.setText(selection.getMinorpcode());
            reqProfEdit.setText(selection.m_registryNumber);
            isForeignCheck.setSelection(selection.m_isForeign);
            // Stored owner type is one-based while combo indices are zero-based, so value 1
            // selects the first entry; this assumes the combo lists owner types in value order.
            propTypeCombo.select(selection.m_ownerType - 1);

            // The owner's foreign flag and owner type are not copied here; they reach the project
            // only through the two handler calls below.
            owner.setName(selection.getName());
            owner.setAddress(selection.getAddress());
            owner.setDoor(selection.getDoor());
            owner.setFloor(selection.getFloor());
            owner.setNif(selection.getNif());
            owner.setPhone(selection.getPhone());
            owner.setEmail(selection.getEmail());
            owner.setMajorpcode(selection.getMajorpcode());
            owner.setMinorpcode(selection.getMinorpcode());
            owner.setProfessionalNumber(selection.m_registryNumber);

            // Updating the widgets does not by itself run the change handlers, so they are called
            // here to push the foreign flag and owner type into the project.
            isForeignChecked();
            propTypeComboChanged();

            Globals.coreWorker.setProjectChanged();
        }
    }

    /**
     * Called by GUI when the user clicks on the label of the expert
     */
    void dbExpertLblClicked() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) return;

        ClientDatabaseWin win = new ClientDatabaseWin(this);
        People selection = win.open(ClientDatabaseWin.IS_EXPERT);

        if (selection != null) {
            expertNameEdit.setText(selection.getName());
            expertNumberEdit.setText(selection.m_expertNumber);
            // The edit fields are saved through the same path as manual typing, which also marks
            // the project changed.
            expertDataEdited();
        }
    }

    /**
     * Called by GUI when the user clicks to change the designer entity
     */
    void dbDesignerLblClicked() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) return;

        ClientDatabaseWin win = new ClientDatabaseWin(this);
        People selection = win.open(ClientDatabaseWin.IS_DESIGNER);

        People designer = project.getDesigner();

        if (selection != null) {
            projNameEdit.setText(selection.getName());
            projInscNEdit.setText(selection.getProfessionalNumber());
            projEntEdit.setText(selection.getCompany());
            // Professional order values are one-based; subtracting one maps value 1 to combo index
            // 0, which assumes the combo lists orders in value order.
            projProfAssCombo.select(selection.getProfOrder().toValue() - 1);

            designer.setName(selection.getName());
            designer.setProfessionalNumber(selection.getProfessionalNumber());
            designer.setCompany(selection.getCompany());
            designer.setProfOrder(selection.getProfOrder());

            Globals.coreWorker.setProjectChanged();
        }
    }

    /**
     * Called by GUI when the user clicks to change the fiscal entity
     */
    void dbFiscalLblClicked() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) return;

        ClientDatabaseWin win = new ClientDatabaseWin(this);
        // This uses the technician category, the same as the responsible technician dialog, so
        // both lists show the same people.
        People selection = win.open(ClientDatabaseWin.IS_TECHNICIAN);

        People supervisor = project.getSupervisor();

        if (selection != null) {
            supervisorName.setText(selection.getName());
            supervisorInsEdit.setText(selection.getProfessionalNumber());
            supervisorCompany.setText(selection.getCompany());
            supervisorAssCombo.select(selection.getProfOrder().toValue() - 1);

            supervisor.setName(selection.getName());
            supervisor.setProfessionalNumber(selection.getProfessionalNumber());
            supervisor.setCompany(selection.getCompany());
            supervisor.setProfOrder(selection.getProfOrder());

            Globals.coreWorker.setProjectChanged();
        }
    }

    /**
     * Called by GUI when the user clicks to change the technician entity
     */
    void dbRespLblClicked() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) return;

        ClientDatabaseWin win = new ClientDatabaseWin(this);
        People selection = win.open(ClientDatabaseWin.IS_TECHNICIAN);

        People technician = project.getTechnician();

        if (selection != null) {
            respConstName.setText(selection.getName());
            respConsInsEdit.setText(selection.getProfessionalNumber());
            constEnterEdit.setText(selection.getCompany());
            constProfAssCombo.select(selection.getProfOrder().toValue() - 1);

            technician.setName(selection.getName());
            technician.setProfessionalNumber(selection.getProfessionalNumber());
            technician.setCompany(selection.getCompany());
            technician.setProfOrder(selection.getProfOrder());

            Globals.coreWorker.setProjectChanged();
        }
    }

    /**
     * Called by GUI. Expert data has been changed
     */
    void expertDataEdited() {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) return;

        // Values are trimmed before being stored so surrounding spaces never reach the project
        // variables.
        project.setVar("perito", expertNameEdit.getText().trim());
        project.setVar("numperito", expertNumberEdit.getText().trim());

        Globals.coreWorker.setProjectChanged();
    }

    /**
     * Called by GUI when the user clicks to save the client entity
     */
    void dbSaveClientLblClicked() {
        String name = reqNameEdit.getText().trim();
        if (name.isEmpty()) {
            String mesg = "É necessário definir o nome do cliente para poder gravar na base de dados";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            return;
        }

        String mesg = "Quer gravar os dados do cliente na base de dados?";
        int res = GUIAux.showQuestionMessage(this, "Gravar na base de dados", mesg, SWT.YES | SWT.NO);
        if (res == SWT.YES) {
            // Looking up by name means saving under an existing name updates that record and keeps
            // its other role flags; only a new name creates a fresh entry.
            People people = BuildingDBase.getClientAndTechnicianByName(name, null);
            if (people == null) people = new People();

            people.setName(name);
            people.m_isClient = true;
            people.setAddress(reqAdressEdit.getText().trim());
            people.setDoor(ownerDoorEdit.getText().trim());
            people.setFloor(ownerFloorEdit.getText().trim());
            people.setNif(nifEdit.getText().trim());
            people.setPhone(phoneEdit.getText().trim());
            people.setEmail(reqMailEdit.getText().trim());
            people.setMajorpcode(ownerMajorPCode.getText().trim());
            people.setMinorpcode(ownerMinorPCode.getText().trim());
            people.m_registryNumber = reqProfEdit.getText().trim();
            people.m_isForeign = isForeignCheck.getSelection();
            String tsel = propTypeCombo.getText();
            OwnerTypeEn otype = OwnerTypeEn.fromName(tsel);
            // When the combo text matches no owner type, the record is saved as PRIVATE.
            if (otype == null) otype = OwnerTypeEn.PRIVATE;
            people.m_ownerType = otype.toValue();
            BuildingDBase.addClientAndTechniciansToDB(people, null);
        }
    }

    /**
     * Called by GUI when the user clicks to save the expert entity
     */
    void dbSaveExpertLblClicked() {
        String name = expertNameEdit.getText().trim();
        if (name.isEmpty()) {
            String mesg = "É necessário definir o nome do perito para poder gravar na base de dados";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            return;
        }

        String mesg = "Quer gravar os dados do perito na base de dados?";
        int res = GUIAux.showQuestionMessage(this, "Gravar na base de dados", mesg, SWT.YES | SWT.NO);
        if (res == SWT.YES) {
            People people = BuildingDBase.getClientAndTechnicianByName(name, null);
            if (people == null) people = new People();

            people.setName(name);
            people.m_isExpert = true;
            people.m_expertNumber = expertNumberEdit.getText().trim();
            BuildingDBase.addClientAndTechniciansToDB(people, null);
        }
    }

    /**
     * Called by GUI when the user clicks to save the designer entity
     */
    void dbSaveDesignerLblClicked() {
        String name = projNameEdit.getText().trim();
        if (name.isEmpty()) {
            String mesg = "É necessário definir o nome do projectista para poder gravar na base de dados";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            return;
        }

        String mesg = "Quer gravar os dados do projectista na base de dados?";
        int res = GUIAux.showQuestionMessage(this, "Gravar na base de dados", mesg, SWT.YES | SWT.NO);
        if (res == SWT.YES) {
            People people = BuildingDBase.getClientAndTechnicianByName(name, null);
            if (people == null) people = new People();

            people.setName(name);
            people.m_isDesigner = true;
            people.setProfessionalNumber(projInscNEdit.getText().trim());
            people.setCompany(projEntEdit.getText().trim());
            String tsel = projProfAssCombo.getText();
            ProfessionalOrderEn otype = ProfessionalOrderEn.fromName(tsel);
            // When the combo text matches no order, OE is used as the fallback.
            if (otype == null) otype = ProfessionalOrderEn.OE;
            people.setProfOrder(otype);
            BuildingDBase.addClientAndTechniciansToDB(people, null);
        }
    }

    /**
     * Called by GUI when a new building situation is selected
     */
    void buildingSituationComboChanged() {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        if (unit != null) {
            String text = buildingSituationCombo.getText();
            BuildingSituationTypeEn type = BuildingSituationTypeEn.fromName(text);
            // Text that matches no situation, including an empty combo, leaves the unit unchanged.
            if (type != null) {
                unit.setBuildingSituation(type);
                Globals.coreWorker.setProjectChanged();
            }
        }
    }

    /**
     * Called by GUI when the user clicks to save the supervisor entity
     */
    void dbSaveFiscalLblClicked() {
        String name = supervisorName.getText().trim();
        if (name.isEmpty()) {
            String mesg = "É necessário definir o nome do técnico para poder gravar na base de dados";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            return;
        }

        String mesg = "Quer gravar os dados do técnico na base de dados?";
        int res = GUIAux.showQuestionMessage(this, "Gravar na base de dados", mesg, SWT.YES | SWT.NO);
        if (res == SWT.YES) {
            People people = BuildingDBase.getClientAndTechnicianByName(name, null);
            if (people == null) people = new People();

            people.setName(name);
            people.m_isTechnician = true;
            people.setProfessionalNumber(supervisorInsEdit.getText().trim());
            people.setCompany(supervisorCompany.getText().trim());
            String tsel = supervisorAssCombo.getText();
            ProfessionalOrderEn otype = ProfessionalOrderEn.fromName(tsel);
            if (otype == null) otype = ProfessionalOrderEn.OE;
            people.setProfOrder(otype);
            BuildingDBase.addClientAndTechniciansToDB(people, null);
        }
    }

    /**
     * Called by GUI when the user clicks to save the technician entity
     */
    void dbSaveRespLblClicked() {
        String name = respConstName.getText().trim();
        if (name.isEmpty()) {
            String mesg = "É necessário definir o nome do técnico para poder gravar na base de dados";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            return;
        }

        String mesg = "Quer gravar os dados do técnico na base de dados?";
        int res = GUIAux.showQuestionMessage(this, "Gravar na base de dados", mesg, SWT.YES | SWT.NO);
        if (res == SWT.YES) {
            People people = BuildingDBase.getClientAndTechnicianByName(name, null);
            if (people == null) people = new People();

            people.setName(name);
            people.m_isTechnician = true;
            people.setProfessionalNumber(respConsInsEdit.getText().trim());
            people.setCompany(constEnterEdit.getText().trim());
            String tsel = constProfAssCombo.getText();
            ProfessionalOrderEn otype = ProfessionalOrderEn.fromName(tsel);
            if (otype == null) otype = ProfessionalOrderEn.OE;
            people.setProfOrder(otype);
            BuildingDBase.addClientAndTechniciansToDB(people, null);
        }
    }

    /**
     * Move the fraction one place up in the list
     */
    void fractionMoveUp() {
        Project proj = Globals.coreWorker.getActiveProject();
        Unit frac = Globals.coreWorker.getCurrentUnit();

        if (proj == null || frac == null) return;

        boolean moved = proj.moveFractionUp(frac);
        // The list is rebuilt only when the project reports a real move, so a click at the top or
        // bottom edge changes nothing.
        if (moved) updateFractions();
    }

    /**
     * Move the fraction one place down in the list
     */
    void fractionMoveDown() {
        Project proj = Globals.coreWorker.getActiveProject();
        Unit frac = Globals.coreWorker.getCurrentUnit();

        if (proj == null || frac == null) return;

        boolean moved = proj.moveFractionDown(frac);
        if (moved) updateFractions();
    }

    /**
     * Called by GUI when occupation of the building by a public entity is changed
     */
    void publicEntityOccupationChecked() {
        Unit frac = Globals.coreWorker.getCurrentUnit();
        // This does not mark the project changed, unlike most other handlers here.
        if (frac != null) frac.mUnitOccupiedByPublicEntity = publicEntityOccupationCheck.getSelection();
    }

    /**
     * Called by GUI when the social house checker is clicked
     */
    void btnSocialHouseChecked() {
        Project project = Globals.coreWorker.getActiveProject();
        // This does not mark the project changed either.
        if (project != null) project.mSocialHouse = btnSocialHouse.getSelection();
    }

    /**
     * Called by GUI when the id for the DPCE is changed
     */
    void idDpceTextChanged() {
        // Uses the real unit rather than the current one, so the id is stored on that unit.
        Unit unit = Globals.coreWorker.getRealUnit();
        if (unit != null) {
            String txt = idDpceText.getText().trim();
            List<ProjectVerificator.PVerificationResult> result = ProjectVerificator.isIdDpceValid(txt);
            // The id is stored even when verification fails; the user only gets a warning carrying
            // the first result's message.
            unit.mDpceID = txt;
            if (ProjectVerificator.hasError(result)) GUIAux.showWarningMessage(this, "Erro", result.get(0).mMesssage);
        }
    }

    /**
     * Called by GUI when the combo for type of operation is changed
     */
    void typeOfRehabOperationComboChanged() {
        Project proj = Globals.coreWorker.getActiveProject();

        // Text that matches no entry may give null, and that null is then stored as the operation
        // type.
        Portaria2972019.OperationTypeEn nval = Portaria2972019.OperationTypeEn.fromName(m_typeOfRehabOperationCombo.getText());

        // Choosing the same value again returns early, so the warning and the change mark happen
        // only on an actual change.
        if (nval == proj.mOperationType) return;

        proj.mOperationType = nval;

        // The warning tells the user that type X operations check only maximum U values and
        // maximum solar factors.
        if (proj.mOperationType == Portaria2972019.OperationTypeEn.Type_X) {
            String msg =
                    "Na operação do tipo X apenas é necessário verificar os U's máximos e fatores solares máximos.";
            GUIAux.showWarningMessage(this, "Aviso", msg);
        }

        Globals.coreWorker.setProjectChanged();
    }

    /**
     * Called by GUI when the help text of the type of operation is clicked
     */
    void typeOfRehabOperationHlpCliked() {
        String url = "http://www.vendor.example/help/p297_2019/";
        WebUtils.openWebPage(url);
    }

    /**
     * Hide or show combo for type of Rehab and update data
     */
    void updateTypeOfRehabVisibilityAndData() {
        // There is no null check here, so an active project must exist before this is called.
        Project project = Globals.coreWorker.getActiveProject();

        boolean enabled = false;

        // This only makes sense if this is a major remodeling project
        if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG) enabled = true;

        m_typeOfRehabOperationCombo.setEnabled(enabled);
        m_typeOfRehabOperationHlp.setEnabled(enabled);
        m_typeOfRehabOperationLbl.setEnabled(enabled);

        // The combo is emptied in both branches so it never keeps options from an earlier project
        // state.
        m_typeOfRehabOperationCombo.removeAll();
        if (enabled) {
            int ind_sel = -1;
            int cur_ind = 0;
            for (Portaria2972019.OperationTypeEn opc : Portaria2972019.OperationTypeEn.values()) {
                m_typeOfRehabOperationCombo.add(opc.toName());
                if (project.mOperationType == opc) ind_sel = cur_ind;
                cur_ind++;
            }
            if (ind_sel != -1) m_typeOfRehabOperationCombo.select(ind_sel);
        } else {
            // Leaving the major-remodel process type resets the stored operation type to Type_NA
            // without marking the project changed.
            project.mOperationType = Portaria2972019.OperationTypeEn.Type_NA;
        }
    }

    /**
     * Called by GUI when the type of electric car charging is changed
     */
    void electricCarChargerComboChanged() {
        // The selection index is passed as the enum value, so combo order must match the charger
        // type values; index -1 is passed as it is when nothing is selected.
        ElectricCarChargerTypeEn ectype = ElectricCarChargerTypeEn.fromValue(electricCarChargerCombo.getSelectionIndex());

        Unit unit = Globals.coreWorker.getRealUnit();
        if (unit == null) return;

        // Reselecting the same type does not mark the project changed.
        if (unit.mElectricCarChargerType == ectype) return;

        unit.mElectricCarChargerType = ectype;
        Globals.coreWorker.setProjectChanged();
    }

}
