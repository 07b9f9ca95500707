package net.dalranor.mgui.base.win;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.surr.GroupChooseWindow;
import net.dalranor.mproj.envelope.Frame;
import net.dalranor.mproj.envelope.Glass;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.utils.EUserException;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class WinSolutionWindow extends Dialog {
	private List<WindowSolutionItem>	m_dbSolutionLst = null;
	private final List<Frame>			m_frameLst = new ArrayList<Frame>();
	private List<Glass>					m_glassLst = null;
	private Glass						m_glass = null;
	private WindowSolutionItem			m_selectedDBSol = null;
	private WindowSolution				m_selectedProjSol = null;
	private int							m_windowNumberSelected = -1;
	private boolean						m_changed = false;
	private TableItem					projItemSelected = null;
	private Shell	shell;
	private TableViewer						projSolutionTable;

	/**
	 * Apply the change made in the project solution id text edit
	 */
	private void changeCurrentProjSolId(String newId) {
		Project project = Globals.coreWorker.getActiveProject();

		List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
		if (m_selectedProjSol != null) {
			String mesg = "";
			WindowSolution projBaseSolution = null;
			if (newId.isEmpty()) {
				mesg = "A designação da solução não pode ser vazia.";
			}
			else {
				// Renaming to the current id does nothing and shows no message.
				if (newId.equals(m_selectedProjSol.getId()))
					return;
				// Ids are limited to 30 characters. An empty id, an id longer than 30, or an id
				// already used by another solution each set a message and leave the solution
				// unchanged.
				if (newId.length() <= 30) {		// id limit of 30 chars
					for (WindowSolution sol : psolLst) {
						if (sol.getId().equals(m_selectedProjSol.getId()))
							projBaseSolution = sol;
						else if (sol.getId().equals(newId)) {
							mesg = "Já existe uma solução com essa designação.";
							break;
						}
					}
				}
				else
					mesg = "A designação não pode ter mais de 30 caracteres.";
			}
			if (!mesg.isEmpty()) {
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			// Reaching here means no error was recorded, so the loop found the entry whose id
			// matches the selected solution. Both that entry and the selected solution get the new
			// id, so the table and the edit panel show the same name.
			projBaseSolution.setId(newId);
			m_selectedProjSol.setId(newId);
			updateEditInfoText();
			projSolutionTable.refresh();
		}
	}

	/**
	 * Call when the user presses the "to BaseSol" button. Adds the solution currently selected in the
	 * Base Solution tree or on the Project Solution to the Base Solution list in the program database.
	 * Asks for a group of copied solutions before inserting in the database.
	 * @param fromProject - indicates if is for copying from project solution to database (true) or from
	 * 						database to database (false).
	 */
	private void toDBSolBtnClicked(boolean fromProject) {
		Project project = Globals.coreWorker.getActiveProject();
		String name = this.getSolutionSelectedName();
		List<String> group = this.getSolutionSelectedGroups();
		// The database selection's id wins over the project selection's id. Null means the copied
		// item keeps the id it already has.
		String id = null;
		if (m_selectedDBSol != null)
			id = m_selectedDBSol.getId();
		else if (m_selectedProjSol != null)
			id = m_selectedProjSol.getId();
		WindowSolutionItem solutionToCopy = null;

		if (m_selectedProjSol != null) {
			// A project solution with several windows can only be copied one window at a time, so
			// a window must be chosen first (m_windowNumberSelected is -1 when none is chosen).
			if (m_selectedProjSol.getWindowElements().size() > 1 && m_windowNumberSelected == -1) {
				String mesg = "A solução de seleccionada possui vãos múltiplos.\n"
						+ "Apenas pode ser copiado um dos vãos.\n"
						+ "Deve escolher o vão a copiar antes de premir o botão.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			// if the proj solution has only one window copy that window
			if (m_selectedProjSol.getWindowElements().size() == 1)
				solutionToCopy = m_selectedProjSol.getWindowSolution(0);
			else // Only copies the window solution if only one box was selected
				solutionToCopy = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
		}

		// The labelled block lets "break outer" skip the rest of the lookup once a source solution
		// is found; execution then continues with the null check below, not at the top of the
		// block.
		outer:
		if (solutionToCopy == null) {
			if (fromProject) {
				TableItem[] itemSel = this.projSolutionTable.getTable().getSelection();
				if (itemSel.length == 0) {
					String mesg = "Não possui nenhuma solução do projecto seleccionada";
					GUIAux.showWarningMessage(shell, "Erro", mesg);
					return;
				}
				TableItem projItemSelected = itemSel[0];
				String namePsol = projItemSelected.getText();
				List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
				for (WindowSolution psol : psolLst) {
					if (psol.getId().equals(namePsol)) {
						// Same rule as above, for a solution picked only in the project table.
						// With one window, that window is copied.
						if (psol.getWindowElements().size() > 1 &&
								(m_selectedProjSol == null || m_windowNumberSelected == -1)) {
							String mesg = "A solução de projecto seleccionada possui vãos múltiplos.\n"
									+ "Apenas pode ser copiado um dos vãos.\n"
									+ "Deve escolher o vão a copiar antes de premir o botão.";
							GUIAux.showWarningMessage(shell, "Erro", mesg);
							return;
						}
						// Only copies the window solution if only one box was selected
						if (psol.getWindowElements().size() == 1)
							solutionToCopy = psol.getWindowSolution(0);
						break outer;
					}
				}
			}
			else if (m_selectedDBSol != null) {
				solutionToCopy = this.m_selectedDBSol;
				break outer;
			}
		}
		if (solutionToCopy == null) {
			String mesg = "Não existe nenhuma solução seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}
		else {
			// Copy before changing name, groups and id, so the database or project item that was
			// selected keeps its own values. If clone fails the exception is dropped and the
			// original item is the one changed.
			try {
				solutionToCopy = solutionToCopy.clone();
			} catch (CloneNotSupportedException e) {}
			if (solutionToCopy.getFrame() == null || solutionToCopy.getGlass() == null) {
				String mesg = "O vão escolhido não possui um caixilho ou vidro válido.\n"
						+ "Deve corrigir o problema antes de copiar para a base de dados.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			if (name != null)
				solutionToCopy.setName(name);
			if (!group.isEmpty())
				solutionToCopy.setGroups(group);
			if (id != null)
				solutionToCopy.setId(id);
		}
		// The group dialog has the last word on name and groups. A null result means the user
		// cancelled and nothing is inserted.
		GroupChooseWindow cWin = new GroupChooseWindow(shell);
		WindowSolutionItem sol = cWin.open(solutionToCopy, group);
		if (sol != null) {
			updateSolutionsList(sol.getGroups(), sol.getName());
			// Once a database solution has been saved through the dialog, the edited solution no
			// longer counts as changed.
			if (m_selectedDBSol != null)
				this.m_changed = false;
		}
	}

	/**
	 * Call when the user presses the "to ProjSol" button. Adds the solution currently selected in the
	 * Base Solution tree to the project, as a new solution or into the selected project solution.
	 */
	private void toProjSolBtnClicked() {
		List<String> groups = getSolutionSelectedGroups();
		WindowSolutionItem selDbSolution = null;
		String name = getSolutionSelectedName();
		// The last database entry matching both the selected groups and the name wins. It is
		// cloned so that later edits to the project do not touch the database list.
		for (WindowSolutionItem sol : m_dbSolutionLst) {
			if (sol.getGroups().equals(groups) && sol.getName().equals(name)) {
				try {
					selDbSolution = sol.clone();
				} catch (CloneNotSupportedException e) {}
			}
		}
		boolean may_add = false;
		boolean may_replace = false;
		// Adding a window needs a project solution to be selected, and replacing one also needs a
		// chosen window. With neither, the only choice is a new solution and no dialog is shown.
		if (selDbSolution != null) {
			if (m_selectedProjSol != null) {
				may_add = true;
				if (this.m_windowNumberSelected != -1)
					may_replace = true;
			}
			int action = AddBaseToWindowSolutionWindow.NEW;
			if (may_add || may_replace) {
				AddBaseToWindowSolutionWindow acwin = new AddBaseToWindowSolutionWindow(this.shell);
				action = acwin.open(may_add, may_replace);
				if (action == AddBaseToWindowSolutionWindow.CANCEL)
					return;
			}
			// A new solution replaces what is being edited, so unsaved changes must be confirmed
			// first.
			if (action == AddBaseToWindowSolutionWindow.NEW){
				if (this.m_changed) {
					String mesg = "A solução em edição foi alterada. Quer perder as alterações?";
					int res = GUIAux.showQuestionMessage(this.shell, "Alterações", mesg , SWT.YES | SWT.NO);
					if (res != SWT.YES)
						return;
				}
				Project project = Globals.coreWorker.getActiveProject();
				ProjectSolutions projSols = project.getSolutions();
				WindowSolution windowSolution = new WindowSolution();
				windowSolution.addWindowSolution(selDbSolution);
				windowSolution.setCalculationByIso10077(selDbSolution.isCalculationByIso10077());
				name = selDbSolution.getId();
				int num = 1;
				// Find a free id by adding a suffix: for example, if "S" and "S_1" are taken, the
				// loop tries "S", then "S_1", then settles on "S_2". The loop ends because there
				// are only so many project solutions.
				while (true) {
					boolean exists = false;
					for (WindowSolution sol : projSols.getWindowSolutions()) {
						if (sol.getId().equals(name)) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						windowSolution.setId(name);
						projSols.addWindowSolution(windowSolution);
						Globals.coreWorker.setProjectChanged();
						updateProjectSolutionTable();
						projSolutionTable.refresh();
						String mesg = "Foi adicionada a solução \"" + name + "\" ao projecto.";
						GUIAux.showWarningMessage(this.shell, "Aviso", mesg);
						// Select the new row and run the selection handler so the edit panel shows
						// the added solution.
						TableItem[] itemLst = this.projSolutionTable.getTable().getItems();
						for (TableItem item : itemLst) {
							if (item.getText(0).equals(name)) {
								this.projSolutionTable.getTable().setSelection(item);
								break;
							}
						}
						projSolutionTableSelected();
						break;
					}
					name = selDbSolution.getId() + "_" + num;
					++num;
				}
			}
			else if (action == AddBaseToWindowSolutionWindow.ADD) {
				// The 0.05 is passed along with the added window. Its meaning depends on
				// addWindowSolution.
				this.m_selectedProjSol.addWindowSolution(selDbSolution, 0.05);
				this.m_changed = true;
			}
			else {	// It is a "REPLACE"
				// Windows are shown to the user numbered from 1, while m_windowNumberSelected
				// counts from 0.
				String mesg = "Tem a certeza que quer substituir a solução do vão "
							+ (this.m_windowNumberSelected + 1);
				int res = GUIAux.showQuestionMessage(shell, "Substituir vão", mesg, SWT.YES | SWT.NO);
				if (res != SWT.YES)
					return;
				this.m_selectedProjSol.replaceWindowSolution(this.m_windowNumberSelected, selDbSolution);
				this.m_changed = true;
			}
			// Refresh the edit data and the drawn elements after every successful NEW, ADD or
			// REPLACE.
			updateEditSolData();
			createCurrentSolutionElements();
		}
		else {
			String mesg = "Não possui nenhuma solução da base de dados seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

	/**
	 * Call when the user presses the "remove" button. Remove the Base Solution currently selected
	 * in the Base Solution tree.
	 */
	private void removeDbSolutionBtnClicked() {
		try {
			WindowSolutionItem solToDelete = this.m_selectedDBSol;
			// With no database item held, look it up by the selected name and groups.
			if (solToDelete == null) {
				String name = getSolutionSelectedName();
				List<String> groups = getSolutionSelectedGroups();
				solToDelete = WindowsDBase.getWindowSolutionByGroupName(name, groups, null);
			}
			if (solToDelete == null) {
				String mesg = "Não possui nenhuma solução da base de dados seleccionada.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			// Only solutions the user defined can be deleted. Solutions that ship with the program
			// are refused.
			if (!solToDelete.getUserDefined()) {
				String mssg = "A solução é de base do programa.\n"
						+ "Não é possivel eliminar.";
				GUIAux.showWarningMessage(shell, "Erro", mssg);
				return;
			}
			String str_out = "Tem a certeza que quer eliminar a solução \""
					+ solToDelete.getName() + "\" da base de dados do programa?";
			int reply = GUIAux.showQuestionMessage(shell, "Aviso", str_out, SWT.YES | SWT.NO);
			if (reply != SWT.YES)
				return ;
			WindowsDBase.removeWindowSolutionFromDB(solToDelete, null);
			// Reload the list with no group or name, because the removed item can no longer be
			// selected.
			updateSolutionsList(null, null);
			String mesg = "A solução foi removida da base de dados";
			GUIAux.showWarningMessage(this.shell, "Aviso", mesg);
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(this.shell, "Erro", mess);
		}
	}

	/**
	 * Call when the user presses the "frameToSolution" button. Adds the frame currently selected
	 * in the frame tree to the project, as a new solution or into the selected project solution.
	 */
	private void frameToSolutionBtnClicked() {
		List<String> groups = getFrameSelectedGroups();
		String name = getFrameSelectedName();
		Frame frameSelected = null;
		// Only the first frame matching the groups and name is used.
		for (Frame frame : this.m_frameLst) {
			if (frame.getGroups().equals(groups) && frame.getName().equals(name)) {
				// Clones the frame so the changes to the solution are not made to the database frame
				try {
					frameSelected = frame.clone();
				} catch (CloneNotSupportedException e) {}
				break;
			}
		}
		if (frameSelected == null) {
			String mesg = "Não possui nenhum caixilho seleccionado.";
			GUIAux.showWarningMessage(this.shell, "Erro", mesg);
			return;
		}
		boolean may_add = false;
		boolean may_replace = false;
		if (m_selectedProjSol != null) {
			may_add = true;
			if (this.m_windowNumberSelected != -1)
				may_replace = true;
		}
		int action = AddBaseToWindowSolutionWindow.NEW;
		if (may_add || may_replace) {
			AddBaseToWindowSolutionWindow acwin = new AddBaseToWindowSolutionWindow(this.shell);
			action = acwin.addFrame(may_add, may_replace);
			if (action == AddBaseToWindowSolutionWindow.CANCEL)
				return;
		}
		if (action == AddBaseToWindowSolutionWindow.NEW) {
			if (this.m_changed) {
				String mesg = "A solução em edição foi alterada. Quer perder as alterações?";
				int res = GUIAux.showQuestionMessage(this.shell, "Alterações", mesg , SWT.YES | SWT.NO);
				if (res != SWT.YES)
					return;
			}
			Project project = Globals.coreWorker.getActiveProject();
			ProjectSolutions projSols = project.getSolutions();
			WindowSolution windowSolution = new WindowSolution();
			// Index -1 is passed to createNewSingleWindow. The new window gets only the frame; its
			// glass stays as createNewSingleWindow leaves it.
			WindowSolutionItem newSolution = windowSolution.createNewSingleWindow(-1);
			newSolution.setFrame(frameSelected);
			// Solutions created from a frame or a glass are named "Solução", "Solução_1",
			// "Solução_2" and so on, taking the first name not already used.
			name = "Solução";
			int num = 1;
			while (true) {
				boolean exists = false;
				for (WindowSolution sol : projSols.getWindowSolutions()) {
					if (sol.getId().equals(name)) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					windowSolution.setId(name);
					projSols.addWindowSolution(windowSolution);
					Globals.coreWorker.setProjectChanged();
					updateProjectSolutionTable();
					projSolutionTable.refresh();
					String mesg = "Foi adicionada a solução \"" + name + "\" ao projecto.";
					GUIAux.showWarningMessage(this.shell, "Aviso", mesg);
					TableItem[] itemLst = this.projSolutionTable.getTable().getItems();
					for (TableItem item : itemLst) {
						if (item.getText(0).equals(name)) {
							this.projSolutionTable.getTable().setSelection(item);
							break;
						}
					}
					projSolutionTableSelected();
					break;
				}
				name = "Solução" + "_" + num;
				++num;
			}
		}
		else if (action == AddBaseToWindowSolutionWindow.ADD) {
			WindowSolutionItem newSolution = this.m_selectedProjSol.createNewSingleWindow(-1);
			newSolution.setFrame(frameSelected);
			createCurrentSolutionElements();
			this.m_changed = true;
		}
		else {	// It is a "REPLACE"
			String mesg = "Tem a certeza que quer substituir o caixilho da solução do vão "
						+ (this.m_windowNumberSelected + 1);
			int res = GUIAux.showQuestionMessage(shell, "Substituir caixilho", mesg, SWT.YES | SWT.NO);
			if (res != SWT.YES)
				return;
			WindowSolutionItem sol = this.m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
			// A null item at the chosen index is skipped silently, yet the panel is still redrawn
			// and the solution is still marked as changed.
			if (sol != null)
				sol.setFrame(frameSelected);
			createCurrentSolutionElements();
			this.m_changed = true;
		}
	}

	/**
	 * Call when the user presses the "glassToSolution" button. Adds the glass currently selected
	 * in the glass tree to the project, as a new solution or into the selected project solution.
	 */
	private void glassToSolutionBtnClicked() {
		List<String> groups = getGlassSelectedGroups();
		String name = getGlassSelectedName();
		Glass glassSelected = null;
		for (Glass glass : this.m_glassLst) {
			if (glass.getGroups().equals(groups) && glass.getName().equals(name)) {
				// Clones the glass so the changes to the solution are not made to the database glass
				try {
					glassSelected = glass.clone();
				} catch (CloneNotSupportedException e) {}
				break;
			}
		}
		if (glassSelected == null) {
			String mesg = "Não possui nenhum vidro seleccionado.";
			GUIAux.showWarningMessage(this.shell, "Erro", mesg);
			return;
		}
		boolean may_add = false;
		boolean may_replace = false;
		if (m_selectedProjSol != null) {
			may_add = true;
			if (this.m_windowNumberSelected != -1)
				may_replace = true;
		}
		int action = AddBaseToWindowSolutionWindow.NEW;
		if (may_add || may_replace) {
			AddBaseToWindowSolutionWindow acwin = new AddBaseToWindowSolutionWindow(this.shell);
			action = acwin.addGlass(may_add, may_replace);
			if (action == AddBaseToWindowSolutionWindow.CANCEL)
				return;
		}
		if (action == AddBaseToWindowSolutionWindow.NEW) {
			if (this.m_changed) {
				String mesg = "A solução em edição foi alterada. Quer perder as alterações?";
				int res = GUIAux.showQuestionMessage(this.shell, "Alterações", mesg , SWT.YES | SWT.NO);
				if (res != SWT.YES)
					return;
			}
			Project project = Globals.coreWorker.getActiveProject();
			ProjectSolutions projSols = project.getSolutions();
			WindowSolution windowSolution = new WindowSolution();
			// Same flow as frameToSolutionBtnClicked, with the glass set on the new window instead
			// of the frame.
			WindowSolutionItem newSolution = windowSolution.createNewSingleWindow(-1);
			newSolution.setGlass(glassSelected);
			name = "Solução";
			int num = 1;
			while (true) {
				boolean exists = false;
				for (WindowSolution sol : projSols.getWindowSolutions()) {
					if (sol.getId().equals(name)) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					windowSolution.setId(name);
					projSols.addWindowSolution(windowSolution);
					Globals.coreWorker.setProjectChanged();
					updateProjectSolutionTable();
					projSolutionTable.refresh();
					String mesg = "Foi adicionada a solução \"" + name + "\" ao projecto.";
					GUIAux.showWarningMessage(this.shell, "Aviso", mesg);
					TableItem[] itemLst = this.projSolutionTable.getTable().getItems();
					for (TableItem item : itemLst) {
						if (item.getText(0).equals(name)) {
							this.projSolutionTable.getTable().setSelection(item);
							break;
						}
					}
					projSolutionTableSelected();
					break;
				}
				name = "Solução" + "_" + num;
				++num;
			}
		}
		else if (action == AddBaseToWindowSolutionWindow.ADD) {
			WindowSolutionItem newSolution = this.m_selectedProjSol.createNewSingleWindow(-1);
			newSolution.setGlass(glassSelected);
			createCurrentSolutionElements();
			this.m_changed = true;
		}
		else {	// It is a "REPLACE"
			String mesg = "Tem a certeza que quer substituir o vidro da solução do vão "
						+ (this.m_windowNumberSelected + 1);
			int res = GUIAux.showQuestionMessage(shell, "Substituir vidro", mesg, SWT.YES | SWT.NO);
			if (res != SWT.YES)
				return;
			WindowSolutionItem sol = this.m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
			if (sol != null)
				sol.setGlass(glassSelected);
			createCurrentSolutionElements();
			this.m_changed = true;
		}
	}

	/**
	 * Remove user defined Glass from the base
	 */
	private void glassDelBtnClicked() {
		String name = getGlassSelectedName();
		List<String> groups = getGlassSelectedGroups();

		Glass selGlass = null;
		// Unlike the frame and glass copy loops, this one has no break, so the last match is the
		// one removed.
		for (Glass bglass : m_glassLst) {
			if (bglass.getGroups().equals(groups) && bglass.getName().equals(name)) {
				selGlass = bglass;
			}
		}
		if (selGlass == null) {
			String mesg = "Não possui nenhum vidro seleccionado";
			GUIAux.showWarningMessage(this.shell, "Erro", mesg);
			return;
		}
		try {
			if (selGlass.getUserDefined()) {
				// A user glass that any database solution still uses cannot be removed; that
				// solution has to be removed first.
				if (WindowsDBase.glassExistsInSolutionsDB(selGlass, true, null)) {
					String mesg = "O vidro faz parte de uma solução na base de dados.\n"+
							"É necessário remover esta primeiro.";
					GUIAux.showWarningMessage(this.shell, "Erro", mesg);
					return;
				}
				String mssg= "Tem a certeza que quer remover o vidro seleccionado?";
				int res = GUIAux.showQuestionMessage(this.shell, "Remover vidro", mssg, SWT.YES | SWT.NO);
				if (res != SWT.YES)
					return;
				WindowsDBase.removeGlassFromDB(selGlass, null);
				// Clear the held glass so nothing keeps pointing at the removed entry.
				m_glass = null;
				updateGlassDataTree();
			}
			else {
				String mesg = "Não é possível remover um vidro de base do programa.";
				GUIAux.showWarningMessage(this.shell, "Erro", mesg);
			}
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(this.shell, "Erro", mess);
		}
	}

	/**
	 * Add a new glass
	 */
	private void glassAddBtnClicked() {
		NewGlassWindow win = new NewGlassWindow(this.shell);
		Glass res = win.open(null, true);
		// A null result means the dialog was closed without adding anything, so the tree is left
		// as it is.
		if (res != null) {
			updateGlassDataTree();
		}
	}
}
