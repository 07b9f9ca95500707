package net.dalranor.mgui.base.win;

import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.surr.SetProjectSolutionWindow;
import net.dalranor.mproj.envelope.Glass;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowData;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.envelope.den.GlassJunctionEn;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.ShutterTypeISO10077En;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.utils.DMath;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class WinSolutionWindow extends Dialog {

	private Shell shell;
	private List<Glass> m_glassLst = null;
	private WindowSolutionItem m_selectedDBSol = null;
	private WindowSolution m_selectedProjSol = null;
	private int m_windowNumberSelected = -1;
	private TableViewer projSolutionTable;
	private Button globalWindowData;
	private double m_isoWLenght = 1.0;
	private double m_isoHLenght = 1.0;
	private int m_isoNGlass = 1;
	private double m_isoRsh = 0.0;
	private ShutterTypeISO10077En m_isoShutter = ShutterTypeISO10077En.SYSTEM1;
	private NOcclusionISO10077En m_isoNocc = NOcclusionISO10077En.AVERAGE;
	private boolean m_iso10077DataShown = true;
	private boolean m_changed = false;
	private Button uwFromISOCheck;
	private Button uwdnFromISOCheck;
	private Combo glassSpacerCombo;
	private Label lblNewLabel_1;
	private Text psiGEdit;
	private Label lblNewLabel_6;
	private Text widthWinEdit;
	private Text lenghtWinEdit;
	private Text nGlassWinEdit;
	private Text rshProtEdit;
	private Label uwdnLbl;
	private Label drLbl;
	private Label abLbl;
	private Label uwResLbl;
	private Label lblP1;
	private Label lblP2;
	private Label lblP3;
	private Label lblP4;
	private Label lblP5;
	private Label lblP6;
	private Label lblNewLabel_15;
	private Button setUwValuesInWindowsCheck;

	/*
	 * Delegate: glass edit
	 */
	private void glassEditBtnClicked() {

		String name = getGlassSelectedName();
		List<String> groups = getGlassSelectedGroups();

		Glass selGlass = null;
		// A glass matches only when both its group list and its name are equal. If several match,
		// the last one found wins.
		for (Glass bglass: m_glassLst) {
			if (bglass.getGroups().equals(groups))
				if (bglass.getName().equals(name))
					selGlass = bglass;
		}

		if (selGlass == null) {
			String mesg = "Não possui nenhum vidro seleccionado.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}

		// open glass dialog
		if (selGlass.getUserDefined()) {
			NewGlassWindow win = new NewGlassWindow(shell);
			win.open(selGlass, true);
			this.updateGlassDataTree();
		}
		else {
			String mesg = "Não é possível editar um vidro de base do programa";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}
	}

	/*
	 * Delegate: remove solution
	 */
	private void removeSolBtnClicked() {
		Project project = Globals.coreWorker.getActiveProject();
		TableItem[] selection = projSolutionTable.getTable().getSelection();
		WindowSolution remSolution = null;
		List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
		if (selection.length > 0) {
			String name = selection[0].getText();
			for (WindowSolution winSol : psolLst) {
				if (name.equals(winSol.getId())) {
					remSolution = winSol;
					break;
				}
			}
		}

		// A solution still referenced by any window of any unit is refused, so windows never point
		// to a solution that has been removed.
		if (remSolution != null) {
			// check if it can be removed
			Boolean solution_in_window = false;
			List<Unit> units = project.getUnitLst();
			for (Unit unit : units) {
				// Stops scanning further units once a use has been found. The inner window loop
				// still runs to its end.
				if (solution_in_window ==  true)
					break;
				List<Window> windows = unit.getWindows();
				for (Window wind : windows) {
					if (wind.getSolution() != null) {
						if (wind.getSolution().equals(remSolution))
							solution_in_window = true;
					}
				}
			}

			if (solution_in_window == true) {
				String mssg = "Já existem janelas com esta solução.\n" +
						"Necessita de as eliminar primeiro.";
				GUIAux.showWarningMessage(shell, "Erro", mssg);
				return;
			}

			// all ok, remove solution
			String mesg = "Tem a certeza que quer eliminar a solução '" +
					remSolution.getId() + "' to projecto?";
			int res = GUIAux.showQuestionMessage(shell, "Eliminar solução", mesg, SWT.NO | SWT.YES);
			if (res != SWT.YES)
				return;
			ProjectSolutions psols = Globals.coreWorker.getActiveProject().getSolutions();
			psols.removeWindowSolution(remSolution);
			updateProjectSolutionTable();
		}
		else {
			String mssg = "Não possui nenhuma solução do projecto seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mssg);
		}
	}

	private void newSolBtnClicked(WindowSolution bsol, String bname) {

		if (m_changed) {
			String mesg = "A solução em edição foi alterada. " +
						  "Quer perder as alterações?";
			int res = GUIAux.showQuestionMessage(shell, "Alterações", mesg, SWT.NO | SWT.YES);
			if (res != SWT.YES)
				return;
		}

		Project project = Globals.coreWorker.getActiveProject();
		if (project != null) {
			WindowSolution sol = new WindowSolution();
			// If cloning fails, the empty WindowSolution created above is kept, and only the new
			// id is applied to it.
			if(bsol != null) {
				try {
					sol = bsol.clone();
				} catch (CloneNotSupportedException e) {
				}
			}
			List<WindowSolution> solLst = project.getSolutions().getWindowSolutions();

			String baseName = "Nova solução";
			if (bname != null)
				baseName = bname;
			String name = baseName;
			boolean nameOk = false;
			int cnt = 0;
			// Finds the first free id by appending a counter to the base name. For example, if
			// "Nova solução" and "Nova solução1" exist, the result is "Nova solução2". Ids are
			// compared exactly, including case.
			while (!nameOk) {
				boolean exists = false;
				for (WindowSolution solution : solLst) {
					if (solution.getId().equals(name)) {
						exists = true;
						break;
					}
				}
				if (!exists)
					nameOk = true;
				else {
					cnt++;
					name = baseName + cnt;
				}
			}
			sol.setId(name);

			project.getSolutions().addWindowSolution(sol);

			m_selectedDBSol = null;
			m_selectedProjSol = sol;
			m_changed = false;

			// Must run before the selection is reset, so the table already contains the new
			// solution when projSolutionTableSelected reads it.
			updateProjectSolutionTable();
			// Clear the selection so projSolutionTableSelected re-derives it from the table row.
			// If it stays null afterwards, the automatic addWindowBtnClicked below is skipped.
			m_selectedProjSol = null;
			projSolutionTableSelected();
			if (m_selectedProjSol != null && m_selectedProjSol.getWindowElements().size() == 0)
				addWindowBtnClicked();
			String mesg = "Nova solução adicionada ao projecto como '" + name + "'";
			GUIAux.showWarningMessage(shell, "Nova solução", mesg);
		}
	}

	/*
	 * Delegate: copy solution
	 */
	private void copySolBtnClicked() {
		Project project = Globals.coreWorker.getActiveProject();
		TableItem[] selection = projSolutionTable.getTable().getSelection();
		WindowSolution copySolution = null;
		List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
		if (selection.length > 0) {
			String name = selection[0].getText();
			for (WindowSolution winSol : psolLst) {
				if (name.equals(winSol.getId())) {
					try {
						copySolution = winSol.clone();
						break;
					} catch (CloneNotSupportedException e) {
					}
				}
			}
		}

		if (copySolution != null) {
			// The copy's own id is passed as the base name, so the new solution is named like
			// "X1", "X2" after an existing "X".
			newSolBtnClicked(copySolution, copySolution.getId());
		}
		else {
			String msg = "Não possui nenhuma solução seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", msg);
		}
	}

	/*
	 * Delegate: apply changes (plus adition)
	 */
	private void applyChangesBtnClicked() {
		WindowSolution solution = m_selectedProjSol;
		// A database item is never edited in place. It is wrapped in a new project solution before
		// being offered to the project.
		if (m_selectedDBSol != null) {
			solution = new WindowSolution();
			solution.addWindowSolution(m_selectedDBSol);
		}
		Project project = Globals.coreWorker.getActiveProject();
		List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
		if (solution != null) {
			SetProjectSolutionWindow pwin = new SetProjectSolutionWindow(shell);
			String baseName = solution.getId();
			WindowSolution ssol = pwin.open(psolLst, baseName, solution);
			if (ssol !=  null) {
				ProjectSolutions psols = project.getSolutions();
				String mesg = "";
				// An existing id means replacement, which needs confirmation. Declining leaves the
				// project and the current selection untouched.
				if (psols.getWindowSolutionByCode(ssol.getId()) != null) {
					mesg = "Tem a certeza que quer substituir a solução do projecto '" +
									ssol.getId() + "' por esta em edição?";
					int res = GUIAux.showQuestionMessage(shell, "Substituir solução", mesg, SWT.NO | SWT.YES);
					if (res != SWT.YES)
						return;
					project.replaceWindowSolution(ssol.getId(), ssol);
					mesg = "Solução substituída no projecto";
				}
				else {
					project.getSolutions().addWindowSolution(ssol);
					mesg = "Solução adicionada ao projecto";
				}
				m_selectedProjSol = ssol;
				m_selectedDBSol = null;
				m_changed = false;

				updateProjectSolutionTable();
				selectSolutionIndividualWindow();
				updateEditInfoText();
				projSolutionTable.getTable().setFocus();
				GUIAux.showWarningMessage(shell, "Solução", mesg);
			}
		}
		else {
			String mesg = "Não está a editar nenhuma solução";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

		}
	}

	/*
	 * Delegate: move window up
	 */
	private void moveWindowUpBtnClicked() {

		// -1 means no window row is selected. The selection is reset after the move because the
		// index no longer refers to the same row.
		if (m_selectedProjSol != null && m_windowNumberSelected != -1) {
			m_selectedProjSol.moveSolutionUp(m_windowNumberSelected);
			m_windowNumberSelected = -1;
			updateEditSolData();
			m_changed = true;
		}
	}

	private void moveWindowDownBtnClicked() {
		if (m_selectedProjSol != null && m_windowNumberSelected != -1) {
			m_selectedProjSol.moveSolutionDown(m_windowNumberSelected);
			m_windowNumberSelected = -1;
			updateEditSolData();
			m_changed = true;
		}
	}

	private void removeWindowBtnClicked() {

		// The checks are ordered: removal needs a project solution and a row; a database item only
		// triggers a warning; otherwise the warning asks for a row. If a project solution is set
		// without a row, the third branch gives the warning.
		if (m_selectedProjSol != null && m_windowNumberSelected != -1) {
			// The message numbers windows from 1, while the stored index starts at 0.
			String mesg = "Tem a certeza que quer eliminar o vão " +
								(m_windowNumberSelected+1);
			int res = GUIAux.showQuestionMessage(shell, "Remover vão", mesg, SWT.NO | SWT.YES);
			if (res != SWT.YES)
				return;
			m_selectedProjSol.removeWindowSolution(m_windowNumberSelected);
			m_windowNumberSelected = -1;
			updateEditSolData();
			m_changed = true;
		}
		else if (m_selectedDBSol != null) {
			String mesg = "Apenas é possível remover vãos das soluções do projecto.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
		else if (m_windowNumberSelected == -1) {
			String mesg = "É necessário escolher o vão a remover.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

	private void fromIsoUpdateData() {
		// When Uw values are written into the windows, the Uwdn-from-ISO option cannot be used at
		// the same time.
		if (setUwValuesInWindowsCheck.getSelection())
			uwdnFromISOCheck.setEnabled(false);
		else
			enableUwdnFromISOCheckIfPossible();

		if (((m_selectedProjSol != null && m_selectedProjSol.isCalculationByIso10077())
			||(m_selectedDBSol != null && m_selectedDBSol.isCalculationByIso10077()))
			&& m_iso10077DataShown) {

			glassSpacerCombo.removeAll();

			// enable/disable spacer option
			boolean	isSingle = globalWindowData.getSelection();
			// The spacer only applies to one concrete window. It is disabled for global data, or
			// when no row is selected and the solution has more than one window.
			if (isSingle || (m_selectedProjSol != null && m_windowNumberSelected == -1 && m_selectedProjSol.getWindowElements().size() > 1)) {
				glassSpacerCombo.setEnabled(false);
				psiGEdit.setEnabled(false);
				psiGEdit.setText("");
				lblNewLabel_1.setEnabled(false);
				lblNewLabel_6.setEnabled(false);
				lblNewLabel_15.setEnabled(false);
			}
			else {
				boolean singleGlass = false;
				if (m_selectedProjSol != null) {
					// With no row selected and exactly one window, that single window (index 0)
					// decides whether the glass is simple.
					if (m_windowNumberSelected == -1 && m_selectedProjSol.getWindowElements().size() == 1) {
						if (m_selectedProjSol.getGlassType(0) == GlassTypeEn.SIMPLE)
							singleGlass = true;
					}
					else if (m_windowNumberSelected != -1) {
						WindowSolutionItem sol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
						if (sol != null && sol.getGlass() != null)
							if (sol.getGlass().getGlassType() == GlassTypeEn.SIMPLE)
								singleGlass = true;
					}
				}
				else if (m_selectedDBSol != null)
					if (m_selectedDBSol.getGlass() != null)
						if (m_selectedDBSol.getGlass().getGlassType() == GlassTypeEn.SIMPLE)
							singleGlass = true;

				glassSpacerCombo.setEnabled(true);
				psiGEdit.setEnabled(true);
				lblNewLabel_1.setEnabled(true);
				lblNewLabel_6.setEnabled(true);
				lblNewLabel_15.setEnabled(true);
				int cnt = 0, sel = -1;
				for (GlassJunctionEn gjunc : GlassJunctionEn.values()) {
					glassSpacerCombo.add(gjunc.toName());
					// Both the project and the database checks run for every value, so sel ends at
					// the index of the matching junction, or -1 if none matches.
					if (m_selectedProjSol != null && m_selectedProjSol.getGlassJunction(m_windowNumberSelected) == gjunc)
						sel = cnt;
					if (m_selectedDBSol != null && m_selectedDBSol.getGlassJunction() == gjunc)
						sel = cnt;
					cnt++;
				}
				if (sel != -1)
					glassSpacerCombo.select(sel);

				// Simple glazing has no spacer, so the combo stays filled for display but cannot
				// be changed.
				if (singleGlass)
					glassSpacerCombo.setEnabled(false);
			}

			// set window data
			widthWinEdit.setText(Double.toString(DMath.roundf(m_isoWLenght, 2)));
			lenghtWinEdit.setText(Double.toString(DMath.roundf(m_isoHLenght, 2)));
			nGlassWinEdit.setText(Integer.toString(m_isoNGlass));

			// set shutter data
			if (m_isoShutter != ShutterTypeISO10077En.OTHER)
				m_isoRsh = m_isoShutter.toRsh();
			double rsh = m_isoRsh;
			rshProtEdit.setText(Double.toString(rsh));

			setGlassSpacerData();
			updateIsoResults();
		}
	}

	private void setGlassSpacerData() {
		if (m_iso10077DataShown) {
			// These are the defaults used when no solution is selected: a metal spacer with psi
			// 0.06.
			GlassJunctionEn glassj = GlassJunctionEn.METAL;
			double gpsi = 0.06;
			if (m_selectedProjSol != null) {
				glassj = m_selectedProjSol.getGlassJunction(m_windowNumberSelected);
				gpsi = m_selectedProjSol.getGlassJunctionPsi(m_windowNumberSelected);
			}
			else if (m_selectedDBSol != null) {
				glassj = m_selectedDBSol.getGlassJunction();
				gpsi = m_selectedDBSol.getGlassJunctionPsi();
			}
			psiGEdit.setText(Double.toString(gpsi));
			// Psi can only be typed when the junction is OTHER. Other junctions carry their own
			// fixed value.
			if (glassj == GlassJunctionEn.OTHER)
				psiGEdit.setEditable(true);
			else
				psiGEdit.setEditable(false);
		}
	}

	private void uwFromISOChecked() {
		boolean sel = uwFromISOCheck.getSelection();

		if (m_selectedProjSol != null) {
			m_selectedProjSol.setCalculationByIso10077(sel);
			m_changed = true;
		}
		else if (m_selectedDBSol != null) {
			m_selectedDBSol.setCalculationByIso10077(sel);
			m_changed = true;
		}
		else {
			String mesg = "Não possui nenhuma solução seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}
		updateEditSolData();
	}

	private void glassSpacerComboChanged() {
		if (m_selectedProjSol == null && m_selectedDBSol == null) {
			String mesg = "Não possui nenhuma solução seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}

		if (m_iso10077DataShown) {
			String text = glassSpacerCombo.getText();
			GlassJunctionEn gtype = GlassJunctionEn.fromName(text);
			if (gtype != null) {
				if (m_selectedProjSol != null)
					m_selectedProjSol.setGlassJunction(m_windowNumberSelected, gtype);
				else if (m_selectedDBSol != null)
					m_selectedDBSol.setGlassJunction(gtype);
			}
			setGlassSpacerData();
			updateIsoResults();
		}
	}

	private void psiGEdited() {
		if (m_selectedProjSol == null && m_selectedDBSol == null) {
			String mesg = "Não possui nenhuma solução seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}
		if (m_iso10077DataShown) {
			if (m_selectedProjSol != null) {
				// Edits are ignored unless the current junction is OTHER, matching the editable
				// state set in setGlassSpacerData.
				if (m_selectedProjSol.getGlassJunction(m_windowNumberSelected) != GlassJunctionEn.OTHER)
					return;
			}
			else if (m_selectedDBSol != null && m_selectedDBSol.getGlassJunction() != GlassJunctionEn.OTHER)
				return;

			String val = psiGEdit.getText();
			// An empty field is ignored, so clearing the text does not store zero.
			if (val.isEmpty())
				return;
			double dval = DMath.toDouble(val);

			if (m_selectedProjSol != null) {
				// If the value is unchanged, nothing is recalculated. The `true` argument asks for
				// the stored value; its exact meaning is defined by the callee.
				if (dval == m_selectedProjSol.getGlassJunctionPsi(m_windowNumberSelected, true))
					return;
				m_selectedProjSol.setGlassJunctionPsi(m_windowNumberSelected, dval);
			}
			else if (m_selectedDBSol != null) {
				if (dval == m_selectedDBSol.getGlassJunctionPsi(true))
					return;
				m_selectedDBSol.setGlassJunctionPsi(dval);
			}

			updateIsoResults();
		}
	}

	/**
	 * The argument is inverted: passing true disables the labels. The A/B values and results are
	 * refreshed either way.
	 */
	private void disableIsoProtectionData(boolean disable) {
		if (m_iso10077DataShown) {
			lblP1.setEnabled(!disable);
			lblP2.setEnabled(!disable);
			lblP3.setEnabled(!disable);
			lblP4.setEnabled(!disable);
			lblP5.setEnabled(!disable);
			lblP6.setEnabled(!disable);
			abLbl.setEnabled(!disable);
			drLbl.setEnabled(!disable);
			uwdnLbl.setEnabled(!disable);
			updateISONoccValues();
			updateIsoResults();
		}
	}

	private void updateISONoccValues() {
		if (m_iso10077DataShown) {
			// Without a shutter, the occlusion coefficients A and B shown are both zero.
			if (m_isoShutter == ShutterTypeISO10077En.WITHOUT)
				abLbl.setText("A = 0.00 ;  B = 0.00");
			else
				abLbl.setText("A = " + Double.toString(m_isoNocc.toAValue()) +
						" ;  B = " + Double.toString(m_isoNocc.toBValue()));
		}
	}

	private void updateIsoResults() {
		if (m_iso10077DataShown && (m_selectedProjSol != null || m_selectedDBSol != null)) {
			// This is the window area in the same length units as the inputs. For example, 1.2 ×
			// 1.5 gives 1.8.
			double warea = m_isoWLenght * m_isoHLenght;
			double uw = 0.0;
			if (m_selectedProjSol != null) {
				// Global data, or no selected row, computes Uw over the whole solution. Otherwise
				// only the selected item is used, and a stale index simply returns without
				// updating the labels.
				if (globalWindowData.getSelection() || m_windowNumberSelected == -1)
					uw = WindowData.getIsoUwValue(m_selectedProjSol, m_isoWLenght, m_isoHLenght, warea, m_isoNGlass);
				else {
					WindowSolutionItem sol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
					if (sol == null)
						return;
					uw = WindowData.getIsoUwValue(sol, m_isoWLenght, m_isoHLenght, warea, m_isoNGlass);
				}
			}
			else if (m_selectedDBSol != null)
				uw = WindowData.getIsoUwValue(m_selectedDBSol, m_isoWLenght, m_isoHLenght, warea, m_isoNGlass);

			// Uw is rounded to 2 decimals before Dr and Uwdn are derived from it, so the later
			// values build on the displayed Uw.
			uw = DMath.roundf(uw, 2);
			uwResLbl.setText(Double.toString(uw));

			// Without a shutter there is no added resistance, so Uwdn equals Uw.
			if (m_isoShutter == ShutterTypeISO10077En.WITHOUT) {
				drLbl.setText("0.00");
				uwdnLbl.setText(Double.toString(uw));
			}
			else {
				double rsh = m_isoRsh;
				// The same resistance choice as in fromIsoUpdateData is repeated here, so the
				// result holds even if that method has not run.
				if (m_isoShutter != ShutterTypeISO10077En.OTHER)
					rsh = m_isoShutter.toRsh();

			    double dr = WindowData.getIso10077DrValue(m_isoNocc, rsh);
			    dr = DMath.roundf(dr, 2);
			    drLbl.setText(Double.toString(dr));

			    double uwdn = WindowData.getIsoUwdnValue(uw, dr);
			    uwdn = DMath.roundf(uwdn, 2);
			    uwdnLbl.setText(Double.toString(uwdn));
			}
		}
	}
}
