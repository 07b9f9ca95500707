package net.dalranor.mgui.base;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mcore.GrpcKernel;
import net.dalranor.mgui.base.surr.EnvelopeSolutionWindowCore;
import net.dalranor.mgui.base.surr.SurroundingTableWindowCore;
import net.dalranor.mgui.base.surr.SurroundingWindow;
import net.dalranor.mgui.base.win.WinSolutionWindow;
import net.dalranor.mproj.TechnicalSystemsKernel;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitsDiffkernel;
import net.dalranor.mproj.project.den.ExposureEn;
import net.dalranor.mproj.project.den.Page2TypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.utils.EUserException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ThermMainWindow extends Shell {

	private Combo localCombo;
	private Combo fractionCombo;
	private Text descriptionMemo;
	private Combo descriptionCombo;

	private Text buildingFloorNumberEdit;
	private Text undergroundFloorNumberEdit;
	
	private Composite page2Panel;
	private	Button page2YesCheck;
	private Button page2ChangesCheck;
	private Button page2NotApplyCheck;

private void updatePage2Data() {
	Project project = Globals.coreWorker.getActiveProject();

	boolean enable = false;
	if(project.getRehContextType() == REHContextTypeEn.CERT) {
		enable = true;
	}

	// Children are toggled one by one so they also look disabled. The loop runs only when the
	// panel's state differs from the one the project's context requires.
	if(page2Panel.isEnabled() != enable) {
		for(Control ctr : page2Panel.getChildren()) {
			ctr.setEnabled(enable);
		}
		page2Panel.setEnabled(enable);
	}

	// The three checks act as radio buttons: exactly one is selected. Any other page-2 type,
	// including null, falls through to "Yes".
	if(project.getPage2Type() == Page2TypeEn.NOT_APPLY) {
		page2NotApplyCheck.setSelection(true);
		page2ChangesCheck.setSelection(false);
		page2YesCheck.setSelection(false);
	}
	else if(project.getPage2Type() == Page2TypeEn.YES_WITH_CHANGES) {
		page2NotApplyCheck.setSelection(false);
		page2ChangesCheck.setSelection(true);
		page2YesCheck.setSelection(false);
	}
	else {
		page2NotApplyCheck.setSelection(false);
		page2ChangesCheck.setSelection(false);
		page2YesCheck.setSelection(true);
	}
}

private void updateFractionNamesCombo() {
	fractionCombo.removeAll();

    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Nenhuma fracção seleccionada");
        return;
    }

    int item_sel = -1;
    int cnt = 0;
    List<Unit> unitLst = Globals.coreWorker.getActiveProject().getUnitLst(false);

    // An improvement-measure unit's own name goes first in the combo, at index 0, ahead of the
    // project's units.
    if(unit.isImprovementMeasure()) {
    	fractionCombo.add(unit.getName());
    }

    for(Unit fracTemp : unitLst) {
    	fractionCombo.add(fracTemp.getName());

    	if(unit.getName().equals(fracTemp.getName())) {
    		item_sel = cnt;
    	}
    	cnt++;
    }

    // A found name is selected directly. If the name is missing, a normal unit triggers the change
    // handler, while an improvement measure selects its own entry at index 0.
    if(item_sel != -1) {
    	fractionCombo.select(item_sel);
    }
    else {
    	if(!unit.isImprovementMeasure()) {
    		this.fractionComboChange();
    	}
    	else {
    		fractionCombo.select(0);
    	}
    }
}

private void fileCloseProjectMIA() {
	Project proj_act = Globals.coreWorker.getActiveProject();

	if(proj_act != null) {
		if(!this.checkChangedProjects(proj_act)) {
			return;
		}
		Globals.coreWorker.removeProject(proj_act);

		// Removing the last project creates a new one, so there is still a project to activate.
		if(Globals.coreWorker.projectLst.size() == 0) {
			this.newProjectMIA();
		}
		this.setProjectActive();
	}
}

/** Asks about the first changed project; returns false if saving failed or the user cancelled. */
private boolean checkChangedProjects(Project aProject) {

	boolean exit = true;
	List<Project> project_lst = new ArrayList<Project>();

	if(aProject == null) {
		project_lst = Globals.coreWorker.getProjectLst();
	}
	else {
		project_lst.add(aProject);
	}

	// Only the first changed project is asked about; the method returns right after that answer.
	// Answering NO keeps the result true.
	for(Project proj : project_lst) {
		if(proj.isChanged()) {
			String proj_name = proj.getProjectDesignation();
			// Display name falls back from designation to file name, then to a fixed placeholder.
			if(proj_name.isEmpty()) {
	    		proj_name = proj.getFileName();
	        	if(proj_name.isEmpty()) {
	        		proj_name = "'sem nome'";
	        	}
	    	}
			String mssg = "O processo " + proj_name + " foi alterado. Deseja gravar?";
			
			int resp = GUIAux.showQuestionMessage(this, "Gravar processo", mssg, SWT.YES | SWT.NO | SWT.CANCEL);

			if(resp == SWT.YES) {
				boolean success = this.fileSaveMIA(aProject);
				if(!success) {
					exit = false;
					return exit;
				}
				else {
					exit = true;
				}
			}
			else if(resp == SWT.CANCEL) {
				exit = false;
			}
			return exit;
		}

	}

	return exit;
}

private void projFracAddNHPMIA() {
	this.addNewNotHeatedPlace();
}

private void addNewNotHeatedPlace() {

    Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Nenhuma fracção seleccionada");
        return;
    }

    // The kernel takes the unit's state before the dialog opens, and update() runs after it
    // closes. Both calls must bracket the dialog.
    UnitsDiffkernel kernel = new UnitsDiffkernel();
    kernel.setBaseUnit(unit, this);

    BaseDialogInterface win = GUIAux.getNotHeatedDivDialog(this);
    win.open();

    this.populateFractionComponents();

    kernel.update();
}

private void projFracAddLTBMIA() {
	Unit unit = Globals.coreWorker.getCurrentUnit();
    if (unit == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
        return;
    }

    UnitsDiffkernel kernel = new UnitsDiffkernel();
    kernel.setBaseUnit(unit, this);

    LinearBridgeREHWindow win = new LinearBridgeREHWindow(this);
    win.open(null);
    
    kernel.update();
    this.populateFractionComponents();
}

private void projFracAddEnvelopeMIA() {
	Unit frac = Globals.coreWorker.getCurrentUnit();
	if (frac == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
    	return;
    }

    UnitsDiffkernel kernel = new UnitsDiffkernel();
    kernel.setBaseUnit(frac, this);

    if(Globals.pref.getBooleanPreference("USE_NEW_WINDOWS", true)) {
    	SurroundingTableWindowCore win = new SurroundingTableWindowCore(this);
    	win.open();
    }
    else {
    	SurroundingWindow win = new SurroundingWindow(this);
    	win.open(null);
    }
    
    // The project is flagged as changed whether or not the envelope dialog altered anything.
    Globals.coreWorker.setProjectChanged();

    kernel.update();
    this.populateFractionComponents();
}

private void projFracAddVentMIA() {
	this.ventBtnClick();
}

private void compDBEnvelopeSolutionsMIA() {
	EnvelopeSolutionWindowCore score = new EnvelopeSolutionWindowCore(this);
    score.open();
}

private void compDBWindowSolutionsMIA() {
	WinSolutionWindow win = new WinSolutionWindow(this);
    win.open();
}

private void compProjEnvelopeSolutionsMIA() {
	EnvelopeSolutionWindowCore score = new EnvelopeSolutionWindowCore(this);
    score.open();
}

private void compProjWindowSolutionsMIA() {
	WinSolutionWindow win = new WinSolutionWindow(this);
    win.open();
}

private void calculRegVerificationMIA() {

	Project project = Globals.coreWorker.getActiveProject();
	if(project != null) {
		// Stray technical functions are cleared from every unit before verification, so the check
		// sees only current ones.
		for(Unit unit : project.getUnitLst()) {
			TechnicalSystemsKernel.clearRogueTechnicalFunctions(unit);
		}
	}

    this.projectVerification();
}

private void calculOptionsMIA() {
	this.programPreferences();
}

private void programPreferences() {
	ProgramPreferencesWindow win = new ProgramPreferencesWindow(this);
	win.open();
	Globals.coreWorker.setRecurrentSave();
}

boolean exitProgram() {
	try {
		// A failed preferences save is reported but does not stop the exit.
		Globals.pref.savePreferences();
	} catch (EUserException e) {
		Globals.coreWorker.sendCrashError(e, true);
		String mess = "Erro ao gravar as preferências.\n\n" + e.getMessage();
		
		GUIAux.showWarningMessage(this, "Erro", mess);
	}

	// Returns false when the user cancels or a save fails; the window then stays open and nothing
	// below runs.
	boolean resp = this.checkChangedProjects(null);
	if(resp) {
		this.setVisible(false);
		Globals.coreWorker.logOut();
		
		/* Apagar os ficheiros inúteis .dtz~ antes de terminar o programa */
		String path = Globals.pref.getStringPreference("LOCAL_PATH", "");
		File folder = new File(path);
		if(folder.exists() && folder.isDirectory()) {
			
			File[] file_lst = folder.listFiles();

			for(File tfile : file_lst) {
				// Only regular files directly in the local folder with the ".dtz~" suffix are
				// removed. Subfolders are left alone and a failed delete is ignored.
				if(tfile.isFile() && tfile.getName().endsWith(".dtz~")) {
					tfile.delete();
				}
			}
		}
		
		// The connection is closed last, after logout and file cleanup.
		GrpcKernel.closeConnection();
	}
	
	return resp;
}

private void descriptionComboChanged() {
	Unit frac_active = Globals.coreWorker.getCurrentUnit();
	if(frac_active == null) {
		GUIAux.showWarningMessage(this, "Erro", "Nenhuma fracção seleccionada");
		return;
	}

	String ctext = descriptionCombo.getText();

	// Combo text is matched against the display names of the text types. Text matching none of
	// them leaves the memo unchanged.
	if(ctext.equals(TextTypeEn.FRACTION_GENERAL.toName())) {
		descriptionMemo.setText(Globals.coreWorker.getDescription(frac_active, false));
	}
	else if(ctext.equals(TextTypeEn.FRACTION_ADDITIONAL_NOTES.toName())) {
		descriptionMemo.setText(Globals.coreWorker.getText(frac_active.getNotes(), frac_active, false));
	}
	else if(ctext.equals(TextTypeEn.FRACTION_NOTES.toName())) {
		descriptionMemo.setText(Globals.coreWorker.getText(frac_active.getConclusion(), frac_active, false));
	}
	else if(ctext.equals(TextTypeEn.SOLUTIONS_RESUME.toName())) {
		descriptionMemo.setText(Globals.coreWorker.getText(frac_active.getSolutionsResume(), frac_active, false));
	}
}

private void inertiaCalcBtnClicked() {
	Unit unit = Globals.coreWorker.getCurrentUnit();
    if(unit == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
        return;
    }

    UnitsDiffkernel kernel = new UnitsDiffkernel();
    kernel.setBaseUnit(unit, this);

    InertiaWindow win = new InertiaWindow(this);
    win.open();

    kernel.update();
    this.populateFractionProperties();
}

private void addTechnicalSystem() {
	Unit unit = Globals.coreWorker.getCurrentUnit();
    if(unit == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
        return;
    }

    UnitsDiffkernel kernel = new UnitsDiffkernel();
    kernel.setBaseUnit(unit, this);

    TechnicalSystemWindow win = new TechnicalSystemWindow(this);
    win.open(null);

    kernel.update();
    this.populateFractionComponents();
}

private void projCopyUnitMIA() {
	Unit unit = Globals.coreWorker.getCurrentUnit();

    if(unit == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Nenhuma fracção seleccionada");
        return;
    }

	Project project = unit.getProject();

    if(unit.isImprovementMeasure()) {
    	String mssg = "Não é possível copiar uma fracção associada a uma medida de melhoria";
    	
		GUIAux.showWarningMessage(this, "Erro", mssg);
    	return;
    }

    FractionNameWindow win = new FractionNameWindow(this);
    boolean success = false;
    String newName = "";

    // Keeps asking until the name is not used by any unit, counted with getUnitLst(true), or until
    // the dialog returns null. Matching is exact and case-sensitive.
    while(!success) {
    	newName = win.open("");
    	if(newName == null) {
    		return;
    	}

    	List<Unit> unit_lst = project.getUnitLst(true);
    	boolean name_exists = false;

    	for(Unit cunit : unit_lst) {
    		if(newName.equals(cunit.getName())) {
    			name_exists = true;
    			break;
    		}
    	}

    	if(name_exists) {
    		String mssg = "O nome " + newName + " já existe.\nEscolha outro por favor.";
    		GUIAux.showWarningMessage(this, "Erro", mssg);
    	}
    	else {
    		success = true;
    	}
    }

    Unit nfraction = null;
    
    // An empty name clones nothing, but the lock icon and unit list are still refreshed and the
    // project is still flagged changed.
    if(!newName.isEmpty()){
    	nfraction = ProjectAux.cloneUnit(unit, newName);
    	Globals.coreWorker.setActiveUnit(newName);
    }

    this.updateLockIconVisibility();
    this.updateFractions();

    if(nfraction != null) {
    	this.setFractionActive(nfraction.getName());
    }

    Globals.coreWorker.setProjectChanged();
}

private void projectDataChanged() {
	Project project = Globals.coreWorker.getActiveProject();
	if(project == null) {
		return;
	}

	String name = localCombo.getText().trim();
	// Exposure is taken from the trimmed combo text.
	project.setExposure(ExposureEn.fromName(name));

	String bfn = buildingFloorNumberEdit.getText().trim();
	// A blank floor count is stored as 0.
	if(bfn.isEmpty()) {
		bfn = "0";
	}

	try {
		project.setNumberFloors(Integer.parseInt(bfn));
	} catch (NumberFormatException nfe) {
		String mess = "O número de pisos do edifício não é válido";
		
		GUIAux.showWarningMessage(this, "Erro", mess);
	}

	String ubfn = undergroundFloorNumberEdit.getText().trim();
	if(ubfn.isEmpty()) {
		ubfn = "0";
	}

	try {
		project.setUndergroundFloors(Integer.parseInt(ubfn));
	} catch (NumberFormatException nfe) {
		String mess = "O número de pisos abaixo do solo do edifício não é válido";
		
		GUIAux.showWarningMessage(this, "Erro", mess);
	}

	Unit unit = Globals.coreWorker.getCurrentUnit();
	if(unit != null) {
		Ventilation vent = unit.getVentilation();
		// Rates are read before and after updateResults(). The unit's components are repopulated
		// only if either rate changed, compared exactly.
		double rphSum = vent.getSummerRph();
		double rphWin = vent.getWinterRph();

		vent.updateResults();
		double nrphSum = vent.getSummerRph();
		double nrphWin = vent.getWinterRph();

		if(nrphSum != rphSum || nrphWin != rphWin){
			this.populateFractionComponents();
		}
	}
	
	// These refreshes run on every change, even after a parse warning.
	this.updateProjectDescription();
	this.updatePage2Data();
	this.updateCalcModelCombo();
}

private void defineAreaBtnClicked() {
	Unit unit = Globals.coreWorker.getCurrentUnit();
	Project proj = Globals.coreWorker.getActiveProject();

	if(unit == null) {
		GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fração selecionada");
        return;
	}

	UnitsDiffkernel kernel = new UnitsDiffkernel();
    kernel.setBaseUnit(unit, this);

    UnitGeometryWindow win = new UnitGeometryWindow(this);
    int type = 2;
    // EHSC units open the geometry dialog in mode 2; all others use mode 3.
    if(unit.getUnitType() == UnitTypeEn.EHSC) {
    	type = 2;
    }
    else {
    	type = 3;
    }
    win.open(type);

    this.populateFractionProperties();
    // The geometry dialog can change the building's floor count, so the edit is rewritten from the
    // project.
    buildingFloorNumberEdit.setText(Integer.toString(proj.getNumberFloors()));

    kernel.update();
}

private void projFracImprovementMeasuresMIA() {
	Unit frac = Globals.coreWorker.getCurrentUnit();
    if (frac == null) {
    	GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
    	return;
    }

    ImprovMeasureWindow win = new ImprovMeasureWindow(this);
    win.open();

    // The improvement-measure dialog can add or remove units, so the unit list is rebuilt.
    this.updateFractions();
}

}
