package net.dalranor.mgui.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.People;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitsDiffkernel;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.Page2TypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUnitsTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUsageTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.utils.importer.CSVImporter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ThermMainWindow extends Shell
{
    private Combo proccTypeCombo;
    private Text nconsEdit;
    private Text nameEdit;
    private Text inscEdit;
    private Text phoneEdit;
    private Label lblEdfType;
    private Text utilTypeEdit;
    private Text processDateEdit;
    private Label lblprocessDate;
    private Combo contextCombo;
    private Combo buildTypeCombo;
    private Button isMixedUsage;
    private Combo fractionTypeCombo;
    private Combo fractionUsageType;
    private Button noInscriptionCheck;
    private Button page2YesCheck;
    private Button page2ChangesCheck;
    private Button page2NotApplyCheck;
    private Label roadmapLabel;
    private Combo calcModelCombo;

    private void replaceSolutionInWindows() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();

        if (unit == null) {
            return;
        }

        // The diff kernel records the unit before the dialog and update() afterwards applies or
        // reports differences; the same bracket pattern is used in the other dialog-driven actions
        // below.
        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        SolutionReplaceWindow win = new SolutionReplaceWindow(this);
        win.open(true);

        // Components are refreshed before kernel.update(), unlike equipmentsMIA, which updates the
        // kernel first.
        populateFractionComponents();
        kernel.update();
    }

    private void usageProfilesMIA() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();

        if (unit == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        ProfileUsageWindow win = new ProfileUsageWindow(this);
        win.open();

        populateFractionComponents();
        kernel.update();
    }

    private void equipmentsMIA() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();

        if (unit == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        TSystemsEquipmentsWindow win = new TSystemsEquipmentsWindow(this);

        // Housing units (EHSC) open the equipment window in mode 2, all other unit types in mode
        // 3.
        int type = 2;
        if (unit.getUnitType() == UnitTypeEn.EHSC) {
            type = 2;
        }
        else {
            type = 3;
        }

        win.open(type, null);

        kernel.update();
        populateFractionComponents();
    }

    private void rotateFraction() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();

        if (unit == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        FractionRotateWindow win = new FractionRotateWindow(this);
        // The component list is redrawn only when the rotate dialog reports a change, but the
        // kernel is updated either way.
        boolean res = win.open();
        if (res) {
            populateFractionComponents();
        }

        kernel.update();
    }

    private void isMixedUsageChanged() 
    {
        boolean selected = isMixedUsage.getSelection();
        Project proj = Globals.coreWorker.getActiveProject();

        if (proj == null) {
            String mesg = "Não possui nenhum processo seleccionada.";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            return;
        }

        boolean hasHouse = false;
        boolean hasServices = false;
        for (Unit unit : proj.getUnitLst(false)) {
            if (unit.getUnitType() == UnitTypeEn.EHSC) {
                hasHouse = true;
            }
            else {
                hasServices = true;
            }
        }

        // Clearing "mixed" is refused while the project has both housing and service fractions,
        // and the checkbox is re-ticked.
        if (!selected && hasHouse && hasServices) {
            String mesg = "O edifício possui fracções de serviços e de habitação. O seu tipo é misto.";
            GUIAux.showWarningMessage(this, "Erro", mesg);
            isMixedUsage.setSelection(true);
            return;
        }

        if (selected) { 
            proj.setBuildingUsageType(BuildingUsageTypeEn.MIXED);
        }
        else {
            if (hasServices) {
                proj.setBuildingUsageType(BuildingUsageTypeEn.SERVICES);
            }
            else {
                proj.setBuildingUsageType(BuildingUsageTypeEn.HABITATION);
            }
        }
        updateProjectDescription();
        Globals.coreWorker.setProjectChanged();
    }

    private void fractionTypeComboChanged() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        Project project = Globals.coreWorker.getActiveProject();

        if (unit == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        UnitTypeEn seltype = null;
        seltype = UnitTypeEn.fromSimpleName(fractionTypeCombo.getText());
        // Selecting the current type again returns before any change, so nothing is marked as
        // modified.
        if (seltype == unit.getUnitType()) {
            return;
        }

        unit.setUnitType(seltype);
        if (seltype == UnitTypeEn.EHSC) 
            lblEdfType.setText("Tipo de edificação");
        else
            lblEdfType.setText("Tipo de uso");

        // Changing the unit type can make existing improvement measures incompatible; the helper
        // reports whether it converted any.
        boolean changed = ProjectAux.updateImprovementsType(unit);
        if (changed) {
            String mesg = "A fracção possui medidas de melhoria cujo tipo foi alterado\n" +
                "devido a incompatibilidades com o tipo de fração.\n" +
                "Deverá aceder às medidas de melhoria e rever as alterações.";
            GUIAux.showWarningMessage(this, "Aviso", mesg);
        }

        utilTypeEdit.setText(unit.getUnitUsage());
        createPopupMenus();        
        populateFractionComponents();
        updateUnitResults();

        boolean existsHome = false;
        boolean existsServices = false;
        // This loop dereferences the active project, which is assumed present whenever a current
        // unit exists.
        for (Unit frac : project.getUnitLst(false)) {
            if (frac.getUnitType() == UnitTypeEn.EHSC) {
                existsHome = true;
            }
            else {
                existsServices = true;
            }
        }

        BuildingUsageTypeEn type = project.getBuildingUsageType();
        // A building already marked MIXED is never downgraded here; otherwise its type is derived
        // from the types of its fractions.
        if (type != BuildingUsageTypeEn.MIXED) { // derive building usage type from fractions types
            if (existsHome && existsServices) {
                String mesg = "O tipo de utilização do edifício foi alterado para misto por " +
                    "possuir fracções de serviços e habitação.";
                GUIAux.showWarningMessage(this, "Aviso", mesg);
                project.setBuildingUsageType(BuildingUsageTypeEn.MIXED);
                isMixedUsage.setSelection(true);
            }
            else if (existsHome) {
                project.setBuildingUsageType(BuildingUsageTypeEn.HABITATION);
            }
            else if (existsServices) {
                project.setBuildingUsageType(BuildingUsageTypeEn.SERVICES);
            }
        }

        updateFractionUsageType();
        updateProjectDescription();
        updateFractionIcon(unit);
        updateCommercialDesignationFields();
        updateCertificateAllBuildingGroupCheck();
        Globals.coreWorker.setProjectChanged();
        kernel.update();
    }

    private void buildTypeComboChanged() 
    {
        Unit frac = Globals.coreWorker.getCurrentUnit();
        if (frac == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        Project proj = Globals.coreWorker.getActiveProject();

        BuildingUnitsTypeEn new_type = BuildingUnitsTypeEn.fromName(buildTypeCombo.getText());
        // Returns early when the type is unchanged, so the project is not flagged as changed.
        if (new_type == proj.getBuildingFractionsType()) {
            return;
        }

        proj.setBuildingFractionsType(new_type);
        Globals.coreWorker.setProjectChanged();

        // The usage list depends on the building fractions type only for housing units, so only
        // they are rebuilt.
        if (frac.getUnitType() == UnitTypeEn.EHSC) {
            updateFractionUsageType();
        }

        updateProjectDescription();
    }

    private void updateFractionUsageType() 
    {
        Project proj = Globals.coreWorker.getActiveProject();
        Unit frac = Globals.coreWorker.getCurrentUnit();

        if (frac == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        List<UnitUsageTypeEn> fulst = UnitUsageTypeEn.getList(frac.getUnitType(), proj.getBuildingFractionsType());

        fractionUsageType.removeAll();
        for (UnitUsageTypeEn fusage : fulst) {
            fractionUsageType.add(fusage.toName());
        }

        // The usage combo is reset to its first entry, and that choice is applied to the fraction
        // at once.
        fractionUsageType.select(0);
        fractionUsageTypeChanged();
    }

    private void fractionUsageTypeChanged() 
    {
        Unit frac = Globals.coreWorker.getCurrentUnit();
        if (frac == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        String selTxt = fractionUsageType.getText();

        UnitUsageTypeEn utype = UnitUsageTypeEn.fromName(selTxt);
        if (utype != null) {
            UnitUsageTypeEn typeBefore = frac.getUnitUsageType();
            frac.setUnitUsageType(utype);

            String usageBefore = frac.getUnitUsage();
            boolean changeDesc = false;
            // The description is replaced only when it is blank or still equals the previous
            // type's default text, so a user-written description survives a type change.
            if (usageBefore.trim().isEmpty()) {
                changeDesc = true;
            }
            else if (typeBefore == null || usageBefore.equals(typeBefore.toDescription())) {
                changeDesc = true;
            }
            if (changeDesc) {
                String description = utype.toDescription();
                utilTypeEdit.setText(description);
                frac.setUnitUsage(description);
                descriptionComboChanged();
            }
        }

        updateProjectDescription();
        Globals.coreWorker.setProjectChanged();
    }

    private void utilTypeEdited() 
    {
        Unit frac = Globals.coreWorker.getCurrentUnit();
        if (frac == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        String text = utilTypeEdit.getText().trim();
        // An empty edit falls back to the usage type's default description; if there is no type,
        // the empty text is stored.
        if (text.isEmpty()) {
            if (frac.getUnitUsageType() != null) {
                text = frac.getUnitUsageType().toDescription();
                utilTypeEdit.setText(text);
            }
        }
        frac.setUnitUsage(text);
        descriptionComboChanged();
    }

    private void noInscriptionChecked() 
    {
        boolean selection = noInscriptionCheck.getSelection();
        Project project = Globals.coreWorker.getActiveProject();

        if (project == null) {
            return;
        }

        project.setConservatoriaInscriptionMissing(selection);
        // Registry fields are enabled only while the inscription is not marked missing;
        // re-enabling them reloads the stored values.
        nconsEdit.setEnabled(!project.isConservatoriaInscriptionMissing());
        nameEdit.setEnabled(!project.isConservatoriaInscriptionMissing());
        inscEdit.setEnabled(!project.isConservatoriaInscriptionMissing());

        if (project.isConservatoriaInscriptionMissing()) {
            nconsEdit.setText("");
            nameEdit.setText("");
            inscEdit.setText("");
        } 
        else {
            // The registry number is stored as an int and shown as its decimal text.
            nconsEdit.setText(Integer.toString(project.getConservatoriaNumber()));
            nameEdit.setText(project.getConservatoriaName());
            inscEdit.setText(project.getConservatoriaInsc());
        }
    }

    private void page2CheckChanged() 
    {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) {
            return;
        }

        // The page-2 checks are tested in priority order; if none is selected the stored value is
        // left unchanged.
        if (page2YesCheck.getSelection()) {
            project.setPage2Type(Page2TypeEn.YES);
        } 
        else if (page2ChangesCheck.getSelection()) {
            project.setPage2Type(Page2TypeEn.YES_WITH_CHANGES);
        } 
        else if (page2NotApplyCheck.getSelection()) {
            project.setPage2Type(Page2TypeEn.NOT_APPLY);
        }
    }

    private void selectDBasePath() 
    {
        ChooseDBasePathWindow win = new ChooseDBasePathWindow(this);
        win.open();
    }

    private void updateRoadmapLabel() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        // Without a current unit the label shows "-".
        String label = "-"; 
        if (unit != null) {
            label = AddonsKernel.getCalculationMethod(unit).toLabel();
        }
        roadmapLabel.setText(label);
    }

    private void updateCalcModelCombo() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();

        if (unit != null) {
            calcModelCombo.setText(AddonsKernel.getCalculationMethod(unit).toName());
            // The combo is display-only; the items are filled once on first use, and the text is
            // set again afterwards because setting text on an empty read-only combo may not take
            // effect.
            calcModelCombo.setEnabled(false);

            if (calcModelCombo.getItemCount() == 0) {
                for (CalculationModelEn value : CalculationModelEn.values()) {
                    calcModelCombo.add(value.toName());
                }
            }
            calcModelCombo.setText(AddonsKernel.getCalculationMethod(unit).toName());
        }
    }

    private void proccTypeComboChanged() 
    {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) {
            return;
        }

        ProcessTypeEn lastProcc = project.getProcessType();
        ProcessTypeEn newProcc = ProcessTypeEn.fromName(proccTypeCombo.getText());

        project.setProcessType(newProcc);
        // The context is read from its combo before updateContextCombo rebuilds it.
        project.setRehContextType(REHContextTypeEn.fromName(contextCombo.getText()));
        // A pre-certification context always forces page 2 to NOT_APPLY, overriding any earlier
        // choice.
        if (project.getRehContextType() == REHContextTypeEn.PRECERT) {
            project.setPage2Type(Page2TypeEn.NOT_APPLY);
        }

        updateContextCombo();

        // Date handling runs only when the process type really changed; re-selecting the same type
        // keeps the stored date.
        if (newProcc != lastProcc) {

            if (project.getProcessType() == ProcessTypeEn.EXISTENT) {

                lblprocessDate.setEnabled(false);
                // For an existing process the date field shows "-" and the stored date is fixed to
                // 1 Aug 2021, since GregorianCalendar months are zero-based (7 is August).
                processDateEdit.setText("-");
                processDateEdit.setEnabled(false);

                // assumir processo em 01 ago 2021
                GregorianCalendar calendar = new GregorianCalendar(2021, 7, 1);
                project.setProcessDate(calendar.getTime());
            } 
            else {
                lblprocessDate.setEnabled(true);
                processDateEdit.setEnabled(true);
                // A fresh date is set only when leaving EXISTENT, so switching between other
                // process types keeps the date the user entered.
                if (lastProcc == ProcessTypeEn.EXISTENT) {
                    project.setProcessDate(new Date());
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    processDateEdit.setText(sdf.format(project.getProcessDate()));
                }
            }
        }

        updateRoadmapLabel();
        updateCalcModelCombo();

        // For new or major-remodel processes, offer once to mark every fraction's hot-water
        // insulation as meeting the 0.25 threshold; the question is asked only if at least one
        // fraction lacks it.
        if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG || project.getProcessType() == ProcessTypeEn.NEW) {

            boolean lessRt025Exists = false;
            for (Unit frac : project.getUnitLst()) {
                if (frac.isHwInsulationRt025() == false) {
                    lessRt025Exists = true;
                    break;
                }
            }

            if (lessRt025Exists) {
                String mesg = "Deseja especificar que a rede de AQS das fracções possui uma espessura de isolamento ≥ 10 mm ou uma resistência térmica ≥ 0.25 m².ºC/W";
                int res = GUIAux.showQuestionMessage(this, "Espessura isolamento AQS", mesg, SWT.NO | SWT.YES);
                // Answering yes sets the flag on all fractions, not just those missing it, and
                // then refreshes the hot-water summary.
                if (res == SWT.YES) {
                    for (Unit frac : project.getUnitLst()) {
                        frac.setHwInsulationRt025(true);
                    }
                    writeHWConsumptionResume();
                }
            }
        }

        updateTypeOfRehabVisibilityAndData();
        checkActivateCertOptions();
        contextUpdated();
        descriptionComboChanged();
        updateProjectDescription();
        Globals.coreWorker.setProjectChanged();
    }

    private void phoneNumberEdited() 
    {
        Project project = Globals.coreWorker.getActiveProject();
        if (project == null) {
            return;
        }

        People owner = project.getOwner();

        String ownerphone = phoneEdit.getText().trim();

        // Spaces are removed before parsing, so "912 345 678" is stored as "912345678" after the
        // warning.
        if (ownerphone.indexOf(" ") != -1) {
            ownerphone = ownerphone.replace(" ", "");
            phoneEdit.setText(ownerphone);
            String mess = "O nº de telefone do proprietário não pode possuir espaços\nEstes foram removidos.";
            GUIAux.showWarningMessage(this, "Contacto", mess);
        }

        if (ownerphone.isEmpty() == false) {
            try {
                int vnumber = Integer.parseInt(ownerphone);
                // An int can never exceed Integer.MAX_VALUE, so this warning is never shown;
                // numbers beyond that range instead throw NumberFormatException and reach the
                // catch below.
                if (vnumber > Integer.MAX_VALUE) {
                    String mess = "O nº de telefone do proprietário não pode ser um valor superior a 2147483647.\nNúmeros com indicativo de país não são aceites.";
                    GUIAux.showWarningMessage(this, "Contacto", mess);
                }
            } catch (NumberFormatException e) {
                String mess = "O nº de telefone do proprietário não é válido.\nDeve ser introduzido um número sem o indicativo de país.";
                GUIAux.showWarningMessage(this, "Contacto", mess);
            }
        }

        // The phone text is stored even when the number check above warned, so invalid input is
        // still saved.
        owner.setPhone(ownerphone);
        Globals.coreWorker.setProjectChanged();
    }
  
    private void dendrawMeasurementsImport() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        Project project = Globals.coreWorker.getActiveProject();

        if (unit == null || project == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        String base_dir = System.getProperty("user.home");
        String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED", "");

        if (lused_path != null) {
            File nfile = new File(lused_path);
            if (nfile.exists()) {
                base_dir = lused_path;
            }
        }

        FileDialog fileDialog = new FileDialog(this);

        fileDialog.setText("Abrir medições");
        fileDialog.setFilterExtensions(new String [] {"*.ddef"});
        fileDialog.setFilterNames(new String [] {"Ficheiros de medições (*.ddef)"});
        fileDialog.setFilterPath(base_dir);
        String fileName = fileDialog.open();

        if (fileName != null) {
            // The preference key is named for a directory but receives the full file path; the
            // exists() check above still accepts it next time because the file exists.
            Globals.pref.setPreference("LAST_DIR_USED", fileName);
        }
        else {
            return;
        }

        File cFile = new File(fileName);
        if (!cFile.isFile()) {
            GUIAux.showWarningMessage(this, "Erro", "O ficheiro escolhido não é válido");
            return;
        }

        if( cFile.exists() && cFile.canRead() )
        {
            try {
                ZipFile zipFile = new ZipFile(cFile);
                final Enumeration<? extends ZipEntry> entries = zipFile.entries();
                // Only the entry named "data.json" is read; every entry's stream is opened and
                // closed, but other entries are ignored. If no such entry exists the parser
                // receives an empty string and fails into the catch below.
                String jsonData = new String();
                while (entries.hasMoreElements()) {

                    final ZipEntry entry = entries.nextElement();
                    InputStream stream = zipFile.getInputStream(entry);

                    if (entry.getName().equals("data.json")) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                        String line;
                        StringBuilder sbuild = new StringBuilder(jsonData); 
                        // Lines are joined without separators, so line breaks inside JSON strings
                        // are lost; JSON structure itself does not depend on them.
                        while ((line = br.readLine()) != null) {
                            sbuild.append(line);
                        }
                        jsonData = sbuild.toString();
                    }
                    stream.close();
                }
                zipFile.close();

                JSONParser parser = new JSONParser();
                try {
                    Object obj = parser.parse(jsonData);
                    JSONObject jsonObject = (JSONObject) obj;

                    UnitsDiffkernel kernel = new UnitsDiffkernel();
                    kernel.setBaseUnit(unit, this);

                    DendrawImporterWin win = new DendrawImporterWin(this);
                    win.setJsonData(jsonObject);
                    win.open();

                    kernel.update();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (ZipException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // These refreshes run on every path past the file checks, including when reading or
        // parsing failed.
        populateFractionComponents();
        populateFractionProperties();
        Globals.coreWorker.setProjectChanged();
    }

    private void csvMeasurementsImport() 
    {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        Project project = Globals.coreWorker.getActiveProject();

        if (unit == null || project == null) {
            GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada" );
            return;
        }

        UnitsDiffkernel kernel = new UnitsDiffkernel();
        kernel.setBaseUnit(unit, this);

        CSVImporter importer = new CSVImporter();
        importer.setProject(project);
        importer.setFraction(unit);

        CSVImportWindow impwin = new CSVImportWindow(this);
        impwin.open(importer);

        populateFractionComponents();
        populateFractionProperties();
        populateProjectComponents();
        
        kernel.update();

        Globals.coreWorker.setProjectChanged();
    }
}
