package net.dalranor.mgui.base;
import java.util.ArrayList;
import java.util.List;
import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.CoreWorker;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitsDiffkernel;
import net.dalranor.mproj.project.calc.ProjectVerificator;
import net.dalranor.mproj.project.den.ConstructionYearEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Main shell holding the per-project and per-unit document fields; handlers write straight into
 * the active Project or current Unit and mark the project as changed.
 */
public class ThermMainWindow extends Shell {
	
	private final List<VirtualMenuItem> mDescriptiveMenus = new ArrayList<VirtualMenuItem>();

	private Combo gasTypeCombo;
	private Button hasElevatorCheck;

	private Combo consYearEdit;

	private Button exportNotesCheck;

	private Button exportConclusionCheck;

	private Text visitDecEdit;

	private Label visitDecDelBtn;

	private Text ventCEdit;

	private Label ventCDelBtn;

	private Text perRepEdit;

	private Label perRepDelBtn;

	private Text fcEdit;

	private Label fcDelBtn;

	private Text levEdit;

	private Label levDelBtn;

	private Text soltEdit;

	private Label soltDelBtn;

	private Button wasAcompCheck;

	private Table docsTable;

	private Text respTermEdit;

	private Label respTermDelBtn;

	private Text idDpceText;



	private void gasTypeComboChanged() {
		String gasname = gasTypeCombo.getText();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		// The kernel is given the base unit before the null check, so it is built even when no
		// unit is selected; update() runs only after the gas type is set, so it sees the new
		// value.
		kernel.setBaseUnit(unit, this);
		if(unit == null){
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}
		unit.setGasType(NetworkGasTypeEn.fromName(gasname));
		kernel.update();
	}

	private void hasElevatorChecked() {

		Project proj = Globals.coreWorker.getActiveProject();
		proj.setVar("ADENE_BUILDING_LIFT", hasElevatorCheck.getSelection());
		Globals.coreWorker.setProjectChanged();

	}

	private void exportNotesChecked() {
		Project proj = Globals.coreWorker.getActiveProject();
		proj.setVar("ADENE_EXPORT_NOTES", exportNotesCheck.getSelection());
		Globals.coreWorker.setProjectChanged();
	}

	private void exportConclusionChecked() {
		Project proj = Globals.coreWorker.getActiveProject();
		proj.setVar("ADENE_EXPORT_CONCLUSION", exportConclusionCheck.getSelection());
		Globals.coreWorker.setProjectChanged();

	}

	private void expertReport() {
		TextWindow win = new TextWindow(this);
		win.open(mDescriptiveMenus,"Relatório de peritagem");
		contextUpdated();
	}

	private void consYearEditDone() {
		Project project = Globals.coreWorker.getActiveProject();
		if (project == null)
			return;

		// The construction year is only written for big remodelling, existing buildings or the REH
		// certification context; in other cases the edit is ignored.
		if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG ||
				project.getProcessType() == ProcessTypeEn.EXISTENT ||
				project.getRehContextType() == REHContextTypeEn.CERT)
		{
			try {
				String year = consYearEdit.getText().trim();
				if (year.isEmpty())
					year = "0";
				// An empty field becomes "0" before lookup. A name known to ConstructionYearEn is
				// stored as its value; anything else must parse as an integer or the catch
				// restores the stored year into the field.
				ConstructionYearEn cyear = ConstructionYearEn.fromName(year);
				if (cyear != null)
					project.setConstYear(cyear.toValue());
				else
					project.setConstYear(Integer.parseInt(year));
			} catch(NumberFormatException nfe) {
				GUIAux.showWarningMessage(this, "Erro","O ano de construção não é válido");
				consYearEdit.setText(Integer.toString(project.getConstYear(true)));
			}
		}

	}

	private void wasAcompChecked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}
		unit.setVar("PQ_WAS_ACCOMPAINED", wasAcompCheck.getSelection());
		Globals.coreWorker.setProjectChanged();

	}

	private void setOnHold() {
		OnHoldWindow win = new OnHoldWindow(this);
		Globals.coreWorker.onHoldWin = win;
		win.open(OnHoldWindow.ONHOLD);
	}

	private void setToExit() {
		OnHoldWindow win = new OnHoldWindow(this);
		Globals.coreWorker.onHoldWin = win;
		win.open(OnHoldWindow.LOGOUT);
		// If exitProgram reports failure the method calls itself and reopens the logout window, so
		// this repeats until exit succeeds; each round adds a stack frame.
		boolean succ = ((ThermMainWindow)Globals.coreWorker.mainWindow).exitProgram();
		if (succ)
			close();
		else
			setToExit();
	}

	private void licExpired() {
		OnHoldWindow win = new OnHoldWindow(this);
		Globals.coreWorker.onHoldWin = win;
		win.open(OnHoldWindow.LICENCE_EXP);
		// Same retry as setToExit: the licence-expired window reopens until exitProgram succeeds.
		boolean succ = ((ThermMainWindow)Globals.coreWorker.mainWindow).exitProgram();
		if (succ)
			close();
		else
			licExpired();
	}

	private void visitDecBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fração selecionada");
			return;
		}

		String base = visitDecEdit.getText().trim();
		String res = getFilePath(base, 1, CoreWorker.VISIT_MAX_SIZE);
		if (res != null) {
			visitDecEdit.setText(res);
			unit.setPathVar("PQ_VISIT_DECLARATION", res);
			visitDecDelBtn.setEnabled(true);
			String workString = res;
			// Looks for the last "DPCE", then the last lowercase "dpce"; if neither is present the
			// whole path is tested from the start.
			int dIndex = workString.lastIndexOf("DPCE");
			if (dIndex == -1)
				dIndex = workString.lastIndexOf("dpce");
			if (dIndex < 0) dIndex = 0; /*se o dpce não estiver presente, testa todas as letras*/
			workString = workString.substring(dIndex);
			// The candidate code is cut to at most 18 characters, e.g. a path ending "DPCE..." of
			// 30 characters yields its first 18 from the marker; shorter tails are kept whole.
			if(workString.length() >= 18)
				workString = workString.substring(0, 18);
			List<ProjectVerificator.PVerificationResult> result = ProjectVerificator.isIdDpceValid(workString);
			if (!ProjectVerificator.hasError(result))
			{
				String mesg = "O nome do ficheiro possui um código DPCE válido.\n Deseja utilizar esse código?";
				int reply = GUIAux.showQuestionMessage(this, "Código DPCE",mesg,SWT.YES|SWT.NO);
				// Any reply other than NO, including closing the dialog, adopts the code found in
				// the file name.
				if (reply != SWT.NO){
					unit.mDpceID = workString;
					idDpceText.setText(workString);
				}
			}
		}
	}

	private void visitDecDelBtnClicked() {
		deletePathItem("PQ_VISIT_DECLARATION", visitDecEdit, visitDecDelBtn);
	}

	private void ventCBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		String base = ventCEdit.getText().trim();
		String res = getFilePath(base, 1, CoreWorker.VENT_MAX_SIZE);
		if (res != null) {
			Project project = unit.getProject();
			Unit funit = unit;
			// When all EHSC (or ESSC) units share the same document, the path is stored on the
			// first unit of that type instead of the current one.
			if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHRVDocumentsAreEqual)
				funit = ProjectAux.getFirstRehUnit(project);
			else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSRVDocumentsAreEqual)
				funit = ProjectAux.getFirstRecsUnit(project);

			funit.setPathVar("VENT_CALC_REPORT", res);

			ProjectAux.updateProjectLockedDocuments(project);
			// The field is refilled from the current unit, not from funit, so with shared
			// documents it shows what the current unit resolves after
			// updateProjectLockedDocuments, which may be empty; the delete button is enabled only
			// if it is not.
			ventCEdit.setText(unit.getPathVar("VENT_CALC_REPORT"));

			if (!ventCEdit.getText().isEmpty())
				ventCDelBtn.setEnabled(true);


		}
	}

	private void ventCDelBtnClicked() {
		deletePathItem("VENT_CALC_REPORT", ventCEdit, ventCDelBtn);
	}

	private void fcBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		String base = fcEdit.getText().trim();
		String res = getFilePath(base, 1, CoreWorker.FC_MAX_SIZE);
		if (res != null) {

			Project project = unit.getProject();
			Unit funit = unit;
			if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHFCDocumentsAreEqual)
				funit = ProjectAux.getFirstRehUnit(project);
			else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSFCDocumentsAreEqual)
				funit = ProjectAux.getFirstRecsUnit(project);

			funit.setPathVar("FC_REPORT", res);

			ProjectAux.updateProjectLockedDocuments(project);
			fcEdit.setText(unit.getPathVar("FC_REPORT"));

			if(!fcEdit.getText().isEmpty())
				fcDelBtn.setEnabled(true);

		}
	}

	private void fcDelBtnClicked() {
		deletePathItem("FC_REPORT", fcEdit, fcDelBtn);
	}

	private void perRepBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		String base = perRepEdit.getText().trim();
		String res = getFilePath(base, 1, CoreWorker.RP_MAX_SIZE);
		if (res != null) {

			Project project = unit.getProject();
			Unit funit = unit;
			if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHRPDocumentsAreEqual)
				funit = ProjectAux.getFirstRehUnit(project);
			else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSRPDocumentsAreEqual)
				funit = ProjectAux.getFirstRecsUnit(project);

			funit.setPathVar("PQ_REPORT", res);

			ProjectAux.updateProjectLockedDocuments(project);
			perRepEdit.setText(unit.getPathVar("PQ_REPORT"));
			if (!perRepEdit.getText().isEmpty())
				perRepDelBtn.setEnabled(true);


		}
	}

	private void perRepDelBtnClicked() {
		deletePathItem("PQ_REPORT", perRepEdit, perRepDelBtn);
	}

	private void levBtnClicked() {

		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		String base = levEdit.getText().trim();
		// The second argument differs per document kind (1 for most reports, 4 here, 3 for solar
		// and responsibility files); its meaning lies in getFilePath.
		String res = getFilePath(base, 4, CoreWorker.LEV_MAX_SIZE);
		if (res != null) {

			Project project = unit.getProject();
			Unit funit = unit;
			if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHLevDocumentsAreEqual)
				funit = ProjectAux.getFirstRehUnit(project);
			else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSLevDocumentsAreEqual)
				funit = ProjectAux.getFirstRecsUnit(project);

			funit.setPathVar("PQ_SURVEY", res);

			ProjectAux.updateProjectLockedDocuments(project);
			levEdit.setText(unit.getPathVar("PQ_SURVEY"));
			if (!levEdit.getText().isEmpty())
				levDelBtn.setEnabled(true);


		}
	}

	private void levDelBtnClicked() {
		deletePathItem("PQ_SURVEY", levEdit, levDelBtn);
	}

	private void soltBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		String base = soltEdit.getText().trim();
		String res = getFilePath(base, 3, CoreWorker.SOLAR_MAX_SIZE);
		if (res != null) {
			Project project = unit.getProject();
			Unit funit = unit;
			if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHRSolDocumentsAreEqual)
				funit = ProjectAux.getFirstRehUnit(project);
			else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSRSolDocumentsAreEqual)
				funit = ProjectAux.getFirstRecsUnit(project);

			funit.setPathVar("SOLTERM_FILE", res);

			ProjectAux.updateProjectLockedDocuments(project);
			soltEdit.setText(unit.getPathVar("SOLTERM_FILE"));

			if (!soltEdit.getText().isEmpty())
				soltDelBtn.setEnabled(true);


		}
	}

	private void soltDelBtnClicked() {
		deletePathItem("SOLTERM_FILE", soltEdit, soltDelBtn);
	}

	private void respTermBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		String base = respTermEdit.getText().trim();
		String res = getFilePath(base, 3, CoreWorker.RESPONS_MAX_SIZE);
		if (res != null) {

			respTermEdit.setText(res);
			
			// The responsibility file is always stored on the current unit and never shared across
			// units, unlike the other reports.
			unit.setPathVar("RESPT_FILE", res);

			respTermDelBtn.setEnabled(true);


		}
	}

	private void respTermDelBtnClicked() {
		deletePathItem("RESPT_FILE", respTermEdit, respTermDelBtn);
	}

	private void docsAddBtnClicked() {
		DiverseAdeneFileWindow win = new DiverseAdeneFileWindow(this);
		// The dialog returns path, subtitle and an image flag at indexes 0, 1 and 2 in that order,
		// or null when nothing is chosen.
		List<Object> res = win.open("","",false);

		// The dialog is shown before the unit check, so with no unit selected the chosen file is
		// discarded after the warning.
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		if (res != null) {
			Project project = unit.getProject();
			Unit funit = unit;
			if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHOtherDocumentsAreEqual)
				funit = ProjectAux.getFirstRehUnit(project);
			else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSOtherDocumentsAreEqual)
				funit = ProjectAux.getFirstRecsUnit(project);

			String path = (String)res.get(0);
			String subtitle = (String)res.get(1);
			boolean isImage = (Boolean)res.get(2);
			if(isImage){
				String sdoc_str = "PHOTO_";
				String edoc_str = "_FILE";
				int num = 1;
				String txtfile = funit.getPathVar(sdoc_str+num+edoc_str,"");
				// Photo slots are numbered from 1 and the first empty PHOTO_n_FILE is used, e.g.
				// with slots 1 and 2 filled the new one goes to 3; a gap ends the search, so later
				// slots are not seen.
				while(!txtfile.isEmpty()){
					num++;
					txtfile = funit.getPathVar(sdoc_str+num+edoc_str,"");
				}
				funit.setPathVar("PHOTO_"+num+"_FILE", path);
				funit.setVar("PHOTO_"+num+"_SUBTITLE", subtitle);

			}else{
				String sdoc_str = "DOCS_";
				String edoc_str = "_FILE";
				int num = 1;
				String txtfile = funit.getPathVar(sdoc_str+num+edoc_str,"");
				// Documents use their own DOCS_n numbering, found the same way as photos.
				while(!txtfile.isEmpty()){
					num++;
					txtfile = funit.getPathVar(sdoc_str+num+edoc_str,"");
				}
				funit.setPathVar("DOCS_"+num+"_FILE", path);
				funit.setVar("DOCS_"+num+"_SUBTITLE", subtitle);
			}
			ProjectAux.updateProjectLockedDocuments(project);

			updateDocsTable();

		}
	}

	private void updateDocsTable(){

		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro","Não está nenhuma fracção seleccionada");
			return;
		}

		docsTable.removeAll();
		Project project = unit.getProject();
		Unit funit = unit;
		// Must pick the same unit as docsAddBtnClicked so the table lists the slots that were
		// written.
		if (unit.getUnitType() == UnitTypeEn.EHSC && project.m_allREHOtherDocumentsAreEqual)
			funit = ProjectAux.getFirstRehUnit(project);
		else if (unit.getUnitType() == UnitTypeEn.ESSC && project.m_allRECSOtherDocumentsAreEqual)
			funit = ProjectAux.getFirstRecsUnit(project);

		int n=1;
		String path = funit.getPathVar("PHOTO_"+n+"_FILE", "");
		// Listing stops at the first empty PHOTO_n_FILE, so n ends one past the last filled slot.
		while(!path.isEmpty()){

			TableItem ti = new TableItem(docsTable, SWT.NONE);
			ti.setText(0, "Foto");
			ti.setText(1, funit.getStringVar("PHOTO_"+n+"_SUBTITLE", ""));
			ti.setText(2,path);
			n++;
			path = funit.getPathVar("PHOTO_"+n+"_FILE", "");
		}

		// n greater than 4 means at least four photos; the last one is cleared and the table
		// rebuilt, and the recursion repeats until only three remain before the warning is shown.
		if(n>4){
			funit.setPathVar("PHOTO_"+(n-1)+"_FILE", "");
			funit.setVar("PHOTO_"+(n-1)+"_SUBTITLE", "");
			ProjectAux.updateProjectLockedDocuments(project);
			docDeletedFromLst(true);
			updateDocsTable();


			String mesg = "Só podem ser definidas até 3 fotografias para o site da Adene.\n";
			GUIAux.showWarningMessage(this, "Erro",mesg);
		}

		int num = 1;

		String sdoc_str = "DOCS_";
		String edoc_str = "_FILE";

		String txtfile = funit.getPathVar(sdoc_str+num+edoc_str,"");
		while(!txtfile.isEmpty()){

			TableItem ti = new TableItem(docsTable, SWT.NONE);
			ti.setText(0, "Documento");
			ti.setText(1, funit.getStringVar("DOCS_"+num+"_SUBTITLE", ""));
			ti.setText(2,txtfile);

			num++;
			txtfile = funit.getPathVar(sdoc_str+num+edoc_str,"");

		}
		
		// num greater than 6 means six or more documents; the last is cleared and the rebuild
		// repeats until five remain. The recursive call also re-lists photos, so the table is
		// rebuilt from scratch each time.
		if(num>6){
			funit.setPathVar("DOCS_"+(num-1)+"_FILE", "");
			funit.setVar("DOCS_"+(num-1)+"_SUBTITLE", "");
			ProjectAux.updateProjectLockedDocuments(project);
			docDeletedFromLst(false);
			updateDocsTable();

			String mesg = "Só podem ser definidas até 5 documentos para o site da Adene.\n";
			GUIAux.showWarningMessage(this, "Erro",mesg);
		}
	}
	
}
