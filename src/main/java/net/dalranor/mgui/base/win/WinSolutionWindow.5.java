package net.dalranor.mgui.base.win;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.TextDefinitionWindow;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.project.Project;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class WinSolutionWindow extends Dialog {
	private class WindowSolElement {
		public WindowSolutionItem m_solution = null;
		public double m_airSpace = 0;
		public int m_number = -1;
		public WindowSolution.WindowSolutionElement m_element = null;
	}

	private List<WindowSolutionItem> m_dbSolutionLst = null;
	private List<WindowSolElement> m_currentSolutionElements = new ArrayList<WindowSolElement>();
	private WindowSolutionItem m_selectedDBSol = null;
	private WindowSolution m_selectedProjSol = null;
	private int m_windowNumberSelected = -1;
	private boolean m_iso10077DataShown = true;
	private boolean m_changed = false;
	private TableItem projItemSelected = null;

	private WindowSolution result;
	private Shell shell;
	private TableViewer projSolutionTable;
	private TableViewer solutionWindows;
	private Text descriptionEdit;
	private Label fgSolLbl;
	private Label gSolLbl;
	private Button globalWindowData;
	private Button selectedWindowData;
	private Button uwFromISOCheck;
	private Button uwdnFromISOCheck;

	private Label lblListaDeVos;
	private Button fromIndividualCheck;
	private Button setUwValuesInWindowsCheck;

	/**
	 * Rebuilds the rows of the window table from the selection. Project solutions list each
	 * element's air space (when positive) before its window row. A database solution gives a
	 * single window row numbered 1.
	 */
	private void createCurrentSolutionElements() {
		m_currentSolutionElements = new ArrayList<WindowSolElement>();
		int number = 1;
		if (m_selectedProjSol != null) {
			for (WindowSolution.WindowSolutionElement sol : m_selectedProjSol.getWindowElements()) {
				if (sol.distanceToPrevWindow > 0) {
					WindowSolElement welm = new WindowSolElement();
					// Distance is scaled by 100 for display, so 0.12 becomes 12.
					welm.m_airSpace = sol.distanceToPrevWindow * 100;
					welm.m_element = sol;
					m_currentSolutionElements.add(welm);
				}
				if (sol.solution != null) {
					WindowSolElement welm = new WindowSolElement();
					welm.m_solution = sol.solution;
					m_currentSolutionElements.add(welm);
					// Only window rows are numbered, from 1, so air-space rows do not shift the
					// "Vão <n>" labels that selectSolutionIndividualWindow parses back.
					welm.m_number = number;
					welm.m_element = sol;
					number++;
				}
			}
		} else if (m_selectedDBSol != null) {
			WindowSolElement welm = new WindowSolElement();
			welm.m_solution = m_selectedDBSol;
			m_currentSolutionElements.add(welm);
			welm.m_number = number;
			number++;
		}
		solutionWindows.setInput(m_currentSolutionElements);
		solutionWindows.refresh();
		// Redraw stays off while columns are packed so the table repaints once, and it is switched
		// back on even if packing fails.
		solutionWindows.getTable().setRedraw(false);
		try {
			for (TableColumn column : solutionWindows.getTable().getColumns()) {
				try {
					// A failure packing one column is reported and the loop goes on, so the other
					// columns still get sized.
					column.pack();
				} catch (Exception e) {
					Globals.coreWorker.sendCrashError(e, true);
				}
				// Keeps a column at least 50 pixels wide after packing so it stays visible.
				if (column.getWidth() < 50) {
					column.setWidth(50);
				}
			}
		} catch (Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
		}
		solutionWindows.getTable().setRedraw(true);
		updateSolutionDescription();
		updateSolutionResults();
	}

	private void projectSolutionSelected() {
		solutionWindows.getTable().clearAll();
		if (m_selectedProjSol != null || m_selectedDBSol != null) {
			updateGlobalWindowDataVisibility();
			updateSolutionUEdits();
			createCurrentSolutionElements();
		}
	}

	/**
	 * Syncs the global/per-window radio buttons with the selection. When Uw values are
	 * user-defined per window, or there is at most one window, only per-window data can be shown.
	 */
	private void updateGlobalWindowDataVisibility() {
		if (m_selectedProjSol != null || m_selectedDBSol != null) {
			if (m_selectedProjSol != null) {
				setUwValuesInWindowsCheck.setSelection(m_selectedProjSol.mUserDefinedUw);
				setUwValuesInWindowsCheck.setEnabled(true);
			} else {
				setUwValuesInWindowsCheck.setSelection(false);
				setUwValuesInWindowsCheck.setEnabled(false);
			}
			if (setUwValuesInWindowsCheck.getSelection()) {
				globalWindowData.setEnabled(false);
				selectedWindowData.setEnabled(false);
				selectedWindowData.setSelection(true);
				globalWindowData.setSelection(false);
			} else if (m_selectedProjSol == null || m_selectedProjSol.getWindowElements().size() <= 1) {
				globalWindowData.setEnabled(false);
				selectedWindowData.setEnabled(false);
				selectedWindowData.setSelection(true);
				globalWindowData.setSelection(false);
			} else {
				globalWindowData.setEnabled(true);
				selectedWindowData.setEnabled(true);
				// Only picks a default when neither radio is selected, so the user's earlier
				// choice survives a refresh.
				if (m_windowNumberSelected != -1 && !globalWindowData.getSelection() && !selectedWindowData.getSelection()) {
					globalWindowData.setSelection(true);
					selectedWindowData.setSelection(false);
				}
			}
			fromIsoUpdateData();
		}
	}

	private void updateSolutionDescription() {
		descriptionEdit.setText("");
		if (m_selectedProjSol != null) {
			if (globalWindowData.getSelection()) {
				String desc = Globals.coreWorker.getDescription(m_selectedProjSol, false);
				descriptionEdit.setText(desc);
			} else {
				WindowSolutionItem solution = null;
				if (m_selectedProjSol.getWindowElements().size() > 1) {
					solution = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
				} else {
					solution = m_selectedProjSol.getWindowSolution(0);
				}
				if (solution != null) {
					String desc = Globals.coreWorker.getDescription(solution, false);
					descriptionEdit.setText(desc);
				}
			}
		}
		else if (m_selectedDBSol != null) {
			String desc = Globals.coreWorker.getDescription(m_selectedDBSol, false);
			descriptionEdit.setText(desc);
		}
	}

	private void updateSolutionResults() {
		gSolLbl.setText("--");
		fgSolLbl.setText("--");

		if (m_selectedProjSol != null) {
			fgSolLbl.setText(Double.toString( DMath.roundf(m_selectedProjSol.getFrameFg(), 2) ));
			gSolLbl.setText(Double.toString( DMath.roundf(m_selectedProjSol.getGlassG(), 2) ));
		}
	}

	/**
	 * Handles a click in the project solution list. Clicking the solution already being edited
	 * does nothing.
	 */
	private void projSolutionTableSelected() {
		TableItem[] selection = projSolutionTable.getTable().getSelection();
		if (m_selectedProjSol != null && selection.length > 0) {
			String name = selection[0].getText();
			if (name.equals(m_selectedProjSol.getId())) {
				return;
			}
		}

		if (m_changed) {
			String mesg = "A solução em edição foi alterada. Quer perder as alterações ?";
			int res = GUIAux.showQuestionMessage(shell, "Alterações", mesg, SWT.YES | SWT.NO);
			// If the user keeps the edits, the previous row is selected again so the list matches
			// the solution still being edited.
			if (res != SWT.YES) {
				if (projItemSelected != null)
					projSolutionTable.getTable().setSelection(projItemSelected);
				return;
			}
		}

		m_changed = false;

		Project project = Globals.coreWorker.getActiveProject();

		m_selectedProjSol = null;

		if (selection.length > 0) {
			projItemSelected = selection[0];
			String name = projItemSelected.getText();

			List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
			for (WindowSolution psol : psolLst) {
				if (psol.getId().equals(name)) {
					try {
						// Edits are made on a clone, so the project keeps its own copy until
						// applyBtnClicked replaces it. If cloning fails, nothing stays selected.
						m_selectedProjSol = psol.clone();
					} catch (CloneNotSupportedException e) {
					}
					break;
				}
			}
		}

		// A solution with several windows starts on global data with no window chosen. A
		// single-window solution goes straight to window 0.
		m_windowNumberSelected = -1;
		if (m_selectedProjSol != null) {
			m_selectedDBSol = null;
			if (m_selectedProjSol.getWindowElements().size() > 1) {
				globalWindowData.setSelection(true);
				selectedWindowData.setSelection(false);
			} else {
				globalWindowData.setSelection(false);
				selectedWindowData.setSelection(true);
				m_windowNumberSelected = 0;
			}
		}
		updateEditSolData();
	}

	/**
	 * The ISO check boxes are set before projectSolutionSelected runs, because that call reads
	 * them through fromIsoUpdateData.
	 */
	private void updateEditSolData() {
		if (m_selectedProjSol != null) {

			setUpanel(m_selectedProjSol.isCalculationByIso10077());
			
			uwFromISOCheck.setSelection(m_selectedProjSol.isCalculationByIso10077());
			
			if (uwFromISOCheck.getSelection()) {
				uwdnFromISOCheck.setSelection(false);
				uwdnFromISOCheck.setEnabled(false);
			} else {
				enableUwdnFromISOCheckIfPossible();
				uwdnFromISOCheck.setSelection(m_selectedProjSol.defaultCalculationByIso10077);
			}

			projectSolutionSelected();
			
			// This runs after projectSolutionSelected, so the window index set here is not reset
			// by the table rebuild.
			if (!m_iso10077DataShown) {
				if (m_selectedProjSol.getWindowElements().size() > 1) {
					m_windowNumberSelected = -1;
					fromIndividualCheck.setEnabled(true);
					fromIndividualCheck.setSelection(m_selectedProjSol.isCalculatedComplexSolution());
				} else if (m_selectedProjSol.getWindowElements().size() == 1) {
					m_windowNumberSelected = 0;
					solutionWindows.getTable().select(0);
					fromIndividualCheck.setEnabled(false);
					fromIndividualCheck.setSelection(false);
				}
			}
		} else if (m_selectedDBSol != null) {
			setUpanel(m_selectedDBSol.isCalculationByIso10077());
			
			uwFromISOCheck.setSelection(m_selectedDBSol.isCalculationByIso10077());
			
			projectSolutionSelected();
			m_windowNumberSelected = 0;
			solutionWindows.getTable().select(0);
		}
		
		updateEditInfoText();
		
		updateIsoFieldsVisibility();
	}

	private void updateEditInfoText() {
		if (m_selectedProjSol != null) {
			lblListaDeVos.setText("A editar solução do projecto (" + m_selectedProjSol.getId() + ") - Lista de vãos da solução - (Para vãos duplos o superior é o exterior)");
		} else if (m_selectedDBSol != null) {
			lblListaDeVos.setText("A editar solução da base de dados (" + m_selectedDBSol.getName() + ") - Lista de vãos da solução");
		}
	}

	private void addWindowBtnClicked() {
		if (m_selectedDBSol != null) {
			String mesg = "Apenas é possível adicionar janelas às soluções do projecto.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}

		if (m_selectedProjSol == null) {
			String mesg = "Não possui nenhuma solução do projecto seleccionada.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}

		m_windowNumberSelected = -1;
		// Adds the new window with index -1, then rebuilds the view and marks the edit as unsaved.
		m_selectedProjSol.createNewSingleWindow(m_windowNumberSelected);		
		updateEditSolData();

		m_changed = true;
	}

	/**
	 * Reads the chosen window index from the row label: "Vão 3" gives index 2. Air-space rows and
	 * unparsable labels leave the index at -1.
	 */
	private void selectSolutionIndividualWindow() {
		m_windowNumberSelected = -1;
		
		TableItem[] itens = solutionWindows.getTable().getSelection();

		if (itens.length > 0) {
			TableItem itemSel = itens[0];
			String designation = itemSel.getText(0);
			// Window rows are labelled "Vão <n>", numbered from 1
			if (designation.startsWith("Vão")) {
				designation = designation.replace("Vão", "");
				try {
					int winIndex = Integer.parseInt(designation.trim());
					winIndex--;
					m_windowNumberSelected = winIndex;
				} catch (NumberFormatException e) {
					Globals.coreWorker.sendCrashError(e, true);
				}				
			} 
		}

		updateGlobalWindowDataVisibility();
		updateSolutionDescription();
		updateSolutionUEdits();
	}

	private void globalWindowDataChanged() {
		if (m_selectedProjSol != null && m_selectedProjSol.isCalculationByIso10077() && m_iso10077DataShown)
			fromIsoUpdateData();

		updateSolutionDescription();
		updateSolutionUEdits();
	}

	/**
	 * Focus is moved to the shell first, so a field being edited commits its value before
	 * validation.
	 */
	private void applyBtnClicked() {
		shell.setFocus();

		if (m_selectedProjSol != null) {
			boolean nullSolutions = false;
			boolean nullFrames = false;
			boolean nullGlasses = false;
			// Every window must have a solution, a frame and a glass. Only the first kind of gap
			// found, in that order, is reported.
			for (WindowSolution.WindowSolutionElement winElm : m_selectedProjSol.getWindowElements()) {
				if (winElm.solution == null)
					nullSolutions = true;
				else {
					if (winElm.solution.getFrame() == null)
						nullFrames = true;
					if (winElm.solution.getGlass() == null)
						nullGlasses = true;
				}
			}
			if (nullSolutions) {
				String mesg = "Existem soluções individuais de vãos não definidas.\nDeve corrigir a situação antes de aplicar as alterações.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			if (nullFrames) {
				String mesg = "Existem soluções individuais de vãos com caixilhos não definidos.\nDeve corrigir a situação antes de aplicar as alterações.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			if (nullGlasses) {
				String mesg = "Existem soluções individuais de vãos com vidros não definidos.\nDeve corrigir a situação antes de aplicar as alterações.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}

			String baseName = m_selectedProjSol.getId();
			String msg = "Tem a certeza que quer actualizar a solução do projecto '" + baseName + "'?";
			int res = GUIAux.showQuestionMessage(shell, "Actualizar solução", msg, SWT.YES | SWT.NO);
			if (res != SWT.YES)
				return;

			Project project = Globals.coreWorker.getActiveProject();
			// The project takes the edited object itself, and editing continues on a new clone so
			// later changes do not reach the project until the next apply.
			project.replaceWindowSolution(m_selectedProjSol.getId(), m_selectedProjSol);
			try {
				m_selectedProjSol = m_selectedProjSol.clone();
			} catch (CloneNotSupportedException e) {
			}
			m_changed = false;
			String mesg = "Solução actualizada no projecto.";
			GUIAux.showWarningMessage(shell, "Solução", mesg);

			Globals.coreWorker.setProjectChanged();
		} else if (m_selectedDBSol != null) {
			String baseName = m_selectedDBSol.getName();
			String msg = "Tem a certeza que quer actualizar a solução na base de dados '" + baseName + "'?";
			int res = GUIAux.showQuestionMessage(shell, "Actualizar solução", msg, SWT.YES | SWT.NO);
			if (res != SWT.YES)
				return;

			WindowSolutionItem prevSol = null;
			// The stored entry is matched by both name and groups. If none matches, prevSol stays
			// null when passed to the database.
			for (WindowSolutionItem sol : m_dbSolutionLst) {
				if (sol.getName().equals(m_selectedDBSol.getName()) && sol.getGroups().equals(m_selectedDBSol.getGroups())) {
					prevSol = sol;
					break;
				}
			}

			try {
				// m_changed is cleared only when the database update succeeds. On failure the
				// edits stay marked as unsaved.
				WindowsDBase.replaceWindowSolutionInDB(prevSol, m_selectedDBSol, null);
				String mesg = "Solução actualizada na base de dados do programa.";
				GUIAux.showWarningMessage(shell, "Solução", mesg);
				updateSolutionsList(m_selectedDBSol.getGroups(), m_selectedDBSol.getName());
				m_changed = false;
			} catch (EUserException e) {
				Globals.coreWorker.sendCrashError(e, true);
				GUIAux.showWarningMessage(shell, "Erro", "Erro:\n" + e.getMessage());
			}
		} else {
			String msg = "Não está a editar nenhuma solução";
			GUIAux.showWarningMessage(shell, "Erro", msg);
		}
	}

	/**
	 * Returns false at the first project solution with no elements, after warning about it.
	 */
	private boolean checkSolutionsVality() {
		Project proj = Globals.coreWorker.getActiveProject();
		List<WindowSolution> solutionLst = proj.getSolutions().getWindowSolutions();
		
		for (WindowSolution sol : solutionLst) {
			if (sol.getWindowElements().size() == 0) {
				String mesg = "A solução '" + sol.getId() + "' não possui nenhum vão definido.\nDeve de atribuir um conjunto caixilho + vidro dos quadros à esquerda.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return false;
			}
		}

		return true;
	}

	/**
	 * Before closing, every project solution with an element lacking a solution, frame or glass is
	 * dropped. Each drop needs the user's consent, and any "no" cancels the close without removing
	 * anything.
	 */
	private void closeBtnClicked() {
		shell.forceFocus();

		if (m_changed) {
			String mesg = "A solução em edição foi alterada. Quer sair e perder as alterações?";
			int res = GUIAux.showQuestionMessage(shell, "Alterações", mesg, SWT.YES | SWT.NO);
			if (res != SWT.YES)
				return;
		}

		Project proj = Globals.coreWorker.getActiveProject();
		List<WindowSolution> solutionLst = proj.getSolutions().getWindowSolutions();

		List<WindowSolution> removeLst = new ArrayList<WindowSolution>();

		for (WindowSolution sol : solutionLst) {
			// nvao is the 1-based element position shown in the prompts.
			int nvao = 1;
			for (WindowSolution.WindowSolutionElement element : sol.getWindowElements()) {
				if (element.solution == null) {
					String mesg = "O vão " + nvao + " da solução '" + sol.getId() + "' não possui nenhum vão definido.\nQuer continuar e eliminar esta solução?";
					int res = GUIAux.showQuestionMessage(shell, "Solução", mesg, SWT.YES | SWT.NO);
					if (res != SWT.YES)
						return;
					removeLst.add(sol);
				} else if (element.solution.getFrame() == null) {
					String mesg = "O vão " + nvao + " da solução '" + sol.getId() + "' não possui nenhum caixilho definido.\nQuer continuar e eliminar esta solução?";
					int res = GUIAux.showQuestionMessage(shell, "Solução", mesg, SWT.YES | SWT.NO);
					if (res != SWT.YES)
						return;
					removeLst.add(sol);
				} else if (element.solution.getGlass() == null) {
					String mesg = "O vão " + nvao + " da solução '" + sol.getId() + "' não possui nenhum vidro definido.\nQuer continuar e eliminar esta solução?";
					int res = GUIAux.showQuestionMessage(shell, "Solução", mesg, SWT.YES | SWT.NO);
					if (res != SWT.YES)
						return;
					removeLst.add(sol);
				}
				nvao++;
			}			
		}

		// Removal is deferred until all prompts have been answered, so the list is not changed
		// while it is being iterated.
		for (WindowSolution sol : removeLst) {
			solutionLst.remove(sol);
		}

		// The dialog's result is the project's own instance with the edited id, not the working
		// clone. It stays null if that solution was removed.
		if (m_selectedProjSol != null) {
			for (WindowSolution sol : solutionLst) {
				if (sol.getId().equals(m_selectedProjSol.getId()))
					result = sol;
			}
		}

		shell.close();
	}

	/**
	 * Opens the description editor. With per-window data it edits the chosen window's item (or the
	 * database item). Otherwise it edits the database item, or the whole project solution's global
	 * description.
	 */
	private void descriptionEditBtnClicked() {
		if (m_selectedProjSol == null && m_selectedDBSol == null) {
			String mesg = "Nenhuma solução seleccionada.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		} else if (selectedWindowData.getSelection()) {
			WindowSolutionItem wsol = m_selectedDBSol;
			if (m_selectedProjSol != null)
				wsol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
			// A project solution with several windows needs a window chosen. Otherwise wsol would
			// be null or refer to no window.
			if (m_windowNumberSelected == -1 || wsol == null) {
				String mesg = "Não possui nenhum vão seleccionado.\nCaso a solução possua diversos vãos, para editar a descrição do conjunto, deverá seleccionar \"Dados globais da solução\"";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}

			TextDefinitionWindow win = new TextDefinitionWindow(shell);
			String result = win.open(ComponentDescEn.WINDOW_SOLUTION.toValue(), 7, wsol.getDescription(), wsol);

			if (result != null) {
				// An unchanged text returns early, so the solution is not marked as modified.
				if (result.equals(wsol.getDescription()))
					return;

				wsol.setDescription(result);

				String sdes = Globals.coreWorker.getDescription(wsol, false);
				descriptionEdit.setText(sdes);

				m_changed = true;
			}
		} else if (m_selectedDBSol != null) {
			TextDefinitionWindow win = new TextDefinitionWindow(shell);
			String result = win.open(ComponentDescEn.WINDOW_SOLUTION.toValue(), 7, m_selectedDBSol.getDescription(), m_selectedDBSol);

			if (result != null) {
				if (result.equals(m_selectedDBSol.getDescription()))
					return;

				m_selectedDBSol.setDescription(result);

				String sdes = Globals.coreWorker.getDescription(m_selectedDBSol, false);
				descriptionEdit.setText(sdes);

				m_changed = true;
			}
		} else {
			TextDefinitionWindow win = new TextDefinitionWindow(shell);
			String result = win.open(ComponentDescEn.WINDOW_GLOBAL_SOLUTION.toValue(), 7, m_selectedProjSol.getDescription(), m_selectedProjSol);

			if (result != null) {
				if (result.equals(m_selectedProjSol.getDescription()))
					return;

				m_selectedProjSol.setDescription(result);

				String sdes = Globals.coreWorker.getDescription(m_selectedProjSol, false);
				descriptionEdit.setText(sdes);

				m_changed = true;
			}
		}
	}
}
