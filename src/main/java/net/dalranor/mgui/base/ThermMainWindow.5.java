package net.dalranor.mgui.base;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import net.dalranor.mbdata.ClimaDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mfile.ProjectFileLoad;
import net.dalranor.mfile.ProjectFileSave;
import net.dalranor.mgui.base.win.WindowDeleteWindow;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.project.Concelho;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Nuts;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitsDiffkernel;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.utils.EUserException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ThermMainWindow extends Shell {
	private Menu menuRecents;
	private Tree fractionView;
	private Combo fractionCombo;
	private Combo fractOrientCombo;
	private Text descriptionMemo;
	private Combo descriptionCombo;
	private Tree compPanel;

	/**
	 * Dispatches on the text of the selected node's parent; a top-level or empty selection leaves
	 * parent_n null and removes nothing.
	 */
	private void removeComponent(boolean fromAllUnits) {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit != null) {
			UnitsDiffkernel kernel = new UnitsDiffkernel();
			// The kernel takes the unit before any change and update() runs after, so every
			// branch, including a cancelled one, ends with the same refresh.
			kernel.setBaseUnit(unit, this);
			TreeItem[] nodes = compPanel.getSelection();
			TreeItem node = null;
			if (nodes.length > 0) {
				node = nodes[0];
			}
			TreeItem parent_n = null;
			if (node != null) {
				parent_n = node.getParentItem();
			}
			List<String> ltb_strs = new ArrayList<>();
			for (TBridgeTypeEn tbt : TBridgeTypeEn.values()) {
				ltb_strs.add(tbt.toName());
			}

			if (parent_n != null) {
				// Removal across all fractions is allowed only under a technical systems node; any
				// other group warns and returns before any confirmation is asked.
				if (fromAllUnits
						&& (!parent_n.getText(0)
								.equals("Sistemas técnicos")
								&& !parent_n.getText(0).equals(
										"Sistemas técnicos e equipamentos"))) {
					/*
					 * restrict delete only to technical systems
					 */
					String mesg = "Apenas é possível remover sistemas técnicos a todas as frações";
					GUIAux.showWarningMessage(this, "Remover Componente", mesg);
					return;
				}
				if (parent_n.getText(0).equals("Espaços Não Úteis")) {
					int reply = GUIAux.showQuestionMessage(this, "Remover LNA",
							"Tem a certeza?", SWT.YES | SWT.NO);
					if (reply == SWT.YES) {
						List<NHPlace> nhplace_lst = unit.getNotHeatedPlaceLst();
						String nname = node.getText(0).trim();
						NHPlace notHSpace = null;
						for (NHPlace nhplace : nhplace_lst) {
							String nhplace_name = ProjectAux
									.getNotHeatedPlaceName(nhplace);
							if (nname.equals(nhplace_name)) {
								notHSpace = nhplace;
								break;
							}

						}
						if (notHSpace != null) {
							/*
							 * check if windows or surroundings or tlbridges are
							 * referencing notHSpace
							 */
							List<String> win_referred = new ArrayList<>();
							List<String> surr_referred = new ArrayList<>();
							List<String> ltb_referred = new ArrayList<>();
							List<Window> win_lst = unit.getWindows();
							for (Window win : win_lst) {
								// Matching is by reference identity, so only windows holding this
								// exact NHPlace object block the deletion, not ones with an equal
								// name.
								if (win.getNotHeatedPlace() != null
										&& win.getNotHeatedPlace() == notHSpace) {
									win_referred.add(win.getName());
								}
							}
							List<Surrounding> surr_lst = unit
									.getSurroundingLst();
							for (Surrounding surr : surr_lst) {
								if (surr.getNotHeatedPlace() != null
										&& surr.getNotHeatedPlace() == notHSpace) {
									surr_referred.add(surr.getName());
								}
							}
							/*
							 * @TODO add reference checking for LTBridges also
							 */

							if (win_referred.isEmpty() && surr_referred.isEmpty() && ltb_referred.isEmpty()) {
								unit.removeNotHeatedPlace(notHSpace);
							} else {
								String mssg = "O local não aquecido não pode ser eliminado porque é referenciado pelos seguintes elementos:";
								if (!win_referred.isEmpty()) {
									mssg += "\nJanelas - ";
									for (String elm : win_referred) {
										mssg += elm + "; ";
									}
								}
								if (!surr_referred.isEmpty()) {
									mssg += "\nEnvolventes - ";
									for (String elm : surr_referred) {
										mssg += elm + "; ";
									}
								}
								if (!ltb_referred.isEmpty()) {
									mssg += "\nPTL - ";
									for (String elm : ltb_referred) {
										mssg += elm + "; ";
									}
								}
								mssg += "\n\nNecessita de eliminar ou alterar os referidos elementos para poder eliminar o local não aquecido";
								GUIAux.showWarningMessage(this, "Erro", mssg);
							}
						}
					}
				} else if (parent_n.getText(0).equals("Vãos Envidraçados")) {
					int reply = GUIAux.showQuestionMessage(this, "Remover Vão envidraçado",
							"Tem a certeza?", SWT.YES | SWT.NO);
					if (reply == SWT.YES) {
						List<Window> window_lst = unit.getWindows();
						String nname = node.getText(0).trim();
						Window window = null;
						for (Window win : window_lst) {
							if (ProjectAux.getWindowName(win).equals(nname)) {
								window = win;
								break;
							}
						}
						if (window != null) {
							// With more than one equal window the user picks how many to remove;
							// an answer of 0 or less leaves the unit unchanged.
							if (window.getNumberOfEquals() > 1) {
								WindowDeleteWindow nWinDelete = new WindowDeleteWindow(this);
								int n_delete = nWinDelete.open(window.getNumberOfEquals());
								if (n_delete > 0) {
									unit.removeWindowByName(window.getName(), n_delete);
								}
							} else {
								unit.removeWindowByName(window.getName());
							}
						}
					}
				} else if (parent_n.getText(0).equals("Envolventes Exteriores")
						|| parent_n.getText(0).equals("Envolventes Interiores")
						|| parent_n.getText(0)
								.equals("Envolventes em Contacto com o Solo")) {
					int reply = GUIAux
							.showQuestionMessage(this, "Remover Envolvente",
									"Tem a certeza?",
									SWT.YES | SWT.NO);
					if (reply == SWT.YES) {
						List<Surrounding> surr_lst = unit.getSurroundingLst();
						String nname = node.getText(0).trim();
						Surrounding sel_surr = null;
						for (Surrounding surr : surr_lst) {
							if (ProjectAux.getSurrName(surr).equals(nname)) {
								sel_surr = surr;
								break;
							}
						}
						// sel_surr stays null when no surrounding's display name matches the node
						// text, so this call needs a matching tree label.
						unit.removeSurroundingByName(sel_surr.getName());
					}
				} else if (ltb_strs.contains(parent_n.getText(0))) {
					int reply = GUIAux.showQuestionMessage(this,
							"Remover Ponte Térmica Linear", "Tem a certeza?",
							SWT.YES | SWT.NO);
					if (reply == SWT.YES) {
						List<LinearThermalBridge> tb_lst = unit.getTLBridgeLst();
						String nname = node.getText(0).trim();
						LinearThermalBridge sel_tb = null;
						for (LinearThermalBridge tb : tb_lst) {
							if (ProjectAux.getThermalBridgeName(tb).equals(nname)) {
								sel_tb = tb;
								break;
							}
						}
						if (sel_tb != null) {
							unit.removeTLBridge(sel_tb);
						}
					}
				} else if (parent_n.getText(0).equals(
						"Sistemas técnicos")
						|| parent_n.getText(0).equals(
								"Sistemas técnicos e equipamentos")) {
					String message = "Deseja remover o sistema técnico a todas as frações?";
					if (fromAllUnits) {
						message = "Deseja remover o sistema técnico a todas as frações?";
					} else {
						message = "Tem a certeza?";
					}
					int reply = GUIAux.showQuestionMessage(this,
							"Remover Sistema técnico", message, SWT.YES
									| SWT.NO);
					if (reply == SWT.YES) {
						if (fromAllUnits) {
							boolean fromImprovementsAlso = false;
							message = "Deseja remover igualmente das medidas de melhoria?";
							reply = GUIAux.showQuestionMessage(this,
									"Remover Sistema técnico", message,
									SWT.YES | SWT.NO);
							if (reply == SWT.YES) {
								fromImprovementsAlso = true;
							}
							/*
							 * get technical system from this unit and in the
							 * same project remove all tech systems names equal
							 */
							String sysName = node.getText(0).trim();
							Project project = unit.getProject();
							// The flag from the second question is passed to getUnitLst, so the
							// improvement-measure units are included only when the user said yes.
							for (Unit workUnit : project
									.getUnitLst(fromImprovementsAlso)) {
								TechnicalSystem ts = workUnit
										.getTechnicalSystemByName(sysName);
								if (ts != null) {
									workUnit.removeTechnicalSystem(ts);
								}
							}
						} else {
							String name_ed = node.getText(0).trim();
							TechnicalSystem ts = unit.getTechnicalSystemByName(name_ed);
							if (ts != null) {
								unit.removeTechnicalSystem(ts);
							}
						}
					}
				}
			}
			/*
			 * update components view
			 */
			populateFractionComponents();
			Globals.coreWorker.setProjectChanged();
			kernel.update();
		}
	}

	private void removeFractionMIA() {
		removeFraction();
	}

	private void editDescriptionBtnClick() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit != null) {
			UnitsDiffkernel kernel = new UnitsDiffkernel();
			kernel.setBaseUnit(unit, this);
			TextDefinitionWindow win = new TextDefinitionWindow(this);
			String ctxt = descriptionCombo.getText();
			// Each description type opens the editor on its own unit text and then reloads the
			// memo from the core worker, so the memo shows the stored value.
			if (ctxt.equals(TextTypeEn.FRACTION_GENERAL.toName())) {
				win.open(TextTypeEn.FRACTION_GENERAL.toValue(), 1,
						unit.getDescription(), unit);
				// update text
				descriptionMemo.setText(Globals.coreWorker.getDescription(
						unit, false));
			} else if (ctxt.equals(TextTypeEn.FRACTION_NOTES.toName())) {
				win.open(TextTypeEn.FRACTION_NOTES.toValue(), 1,
						unit.getConclusion(), unit);
				// update text
				descriptionMemo.setText(Globals.coreWorker.getText(
						unit.getConclusion(), unit, false));
			} else if (ctxt.equals(TextTypeEn.FRACTION_ADDITIONAL_NOTES
					.toName())) {
				win.open(TextTypeEn.FRACTION_ADDITIONAL_NOTES.toValue(), 1,
						unit.getNotes(), unit);
				// update text
				descriptionMemo.setText(Globals.coreWorker.getText(
						unit.getNotes(), unit, false));
			} else if (ctxt.equals(TextTypeEn.SOLUTIONS_RESUME.toName())) {
				win.open(TextTypeEn.SOLUTIONS_RESUME.toValue(), 1,
						unit.getSolutionsResume(), unit);
				// update text
				descriptionMemo.setText(Globals.coreWorker.getText(
						unit.getSolutionsResume(), unit, false));
			}
			kernel.update();
		} else {
			GUIAux.showWarningMessage(this, "Erro",
					"Nenhuma fracção activa");
		}
	}
        
        private void fractOrientComboChange() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro",
					"Nenhuma fracção seleccionada");
			return;
		}
		unit.setPrincipalOrientation(OrientationEn
				.fromName(fractOrientCombo.getText()));
                Globals.coreWorker.setProjectChanged();
	}

	private void fractionComboChange() {
		String nf_name = fractionCombo.getText();
		TreeItem rootNode = fractionView.getTopItem();
		if (rootNode != null) {
			// Only the children of the top visible item are searched; if no name matches, the
			// previous selection stays and is handled as before.
			for (TreeItem fnode : rootNode.getItems()) {
				if (fnode.getText(0).equals(nf_name)) {
					fractionView.setSelection(fnode);
					break;
				}
			}
		}
		fractionViewSelectionChanged();
	}

	private void fractionViewSelectionChanged() {
		TreeItem[] selection = fractionView.getSelection();
		if (selection.length > 0) {
			TreeItem nodeSelected = selection[0];
			// Items with a parent are fractions; top-level items are projects, whose position
			// among the roots is used as the project index.
			if (nodeSelected.getParentItem() != null) //its a fraction
			{
				String fname = nodeSelected.getText(0);
				Project project = Globals.coreWorker.getActiveProject();
				project.getFractionByName(fname);
				setFractionActive(fname);
			} else //projectActive
			{
				int proj_sel_index = fractionView.indexOf(nodeSelected);
				Globals.coreWorker.setProjectActiveByIndex(proj_sel_index);
				setProjectActive();
			}
		}
	}

	private void fracNameBtnClick() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null) {
			GUIAux.showWarningMessage(this, "Erro",
					"Nenhuma fracção seleccionada");
			return;
		}
		FractionNameWindow nfw = new FractionNameWindow(this);
		String name = nfw.open(unit.getName());
		// A null name means the dialog was cancelled, and nothing changes.
		if (name != null) {
			unit.setName(name);
			// update fractionsView Panel
			updateFractions();
			updateFractionNamesCombo();
			Globals.coreWorker.setProjectChanged();
		}

	}

	private void itemDoubleClick() {
		editComponent();
	}

	protected boolean fileSaveAsMIA(Project aPact) {
		Project pact = aPact;
		// With no project given, the active one is used; with neither, nothing is saved and false
		// is returned.
		if (pact == null) {
			pact = Globals.coreWorker.getActiveProject();
		}
		if (pact == null) {
			return false; // not saved
		}

		String use_dir = System.getProperty("user.home");
		String lused_path = Globals.pref.getStringPreference(
				"LAST_DIR_USED", "");
		if (!lused_path.equals("")) {
			File f = new File(lused_path);
			if (f.exists()) {
				use_dir = lused_path;
			}
		}
		FileDialog fileDialog = new FileDialog(this, SWT.SAVE);
		fileDialog.setText("Gravar processo");
		fileDialog.setOverwrite(true);
		fileDialog.setFilterExtensions(new String[] { "*.dtz", "*.*" });
		fileDialog.setFilterNames(new String[] {
				"Ficheiros de Dentherm (*.dtz)", "Todos os ficheiros (*.*)" });
		fileDialog.setFilterPath(use_dir);
		String selected = fileDialog.open();
		if (selected != null) {
			// The extension is added whenever missing, so "calc" becomes "calc.dtz", while
			// "calc.txt" becomes "calc.txt.dtz".
			if (!selected.endsWith(".dtz")) {
				selected += ".dtz";
			}
			/*
			 * set project filename
			 */
			pact.setFileName(selected);
			// The file name is already set on the project, so the save below finds it non-empty
			// and does not come back here.
			return fileSaveMIA(null);
		}
		return false; // not saved
	}

	private boolean fileSaveMIA(Project aProject) {
		boolean success = true;
		Project pact = aProject;
		if (pact == null) {
			pact = Globals.coreWorker.getActiveProject();
		}
		if (pact != null) {
			String file_name = pact.getFileName();
			// An empty file name sends the save through the Save As dialog, which calls this
			// method again once a name is chosen.
			if (file_name.isEmpty()) {
				/*
				 * thus has no filename associated; open filedialog to retrieve
				 * filename
				 */
				return fileSaveAsMIA(pact);
			}
			/*
			 * save LAST DIR USED
			 */
			Globals.pref.setPreference("LAST_DIR_USED", pact.getFileName());

			ProjectFileSave pfile = new ProjectFileSave();
			pfile.setParams(pact, pact.getFileName(),false);
			try {
				// The save runs forked and cancelable inside a progress dialog; failures of the
				// runner are reported, then the error code below is checked.
				new ProgressMonitorDialog(this).run(true, true, pfile);
			} catch (InvocationTargetException e) {
				Globals.coreWorker.sendCrashError(e, true);
				 e.printStackTrace();
			} catch (InterruptedException e) {
				 Globals.coreWorker.sendCrashError(e, true);
				 e.printStackTrace();
			}
			// An error code other than 1 counts as failure, including when the runner threw before
			// setting it.
			if (pfile.mErrorCode != 1) {
				String messg = "Erro ao gravar o processo\n"
						+ pfile.getErrorMessage();
				GUIAux.showWarningMessage(this, "Erro", messg);
				success = false;
			}
		}
		updateTitleName();
		/*
		 * update Recent Open Menus
		 */
		updateRecentOpenMenus();
		return success;
	}

	private void fileOpenMIA() {
		openProject("", false);
	}

	public void openProject(String aFilename, boolean aIsBackup) {
		/*
		 * get folder to open
		 */
		String file_name = aFilename;
		if (aFilename.equals("")) {
			String use_dir = System.getProperty("user.home");
			String lused_path = Globals.pref.getStringPreference(
					"LAST_DIR_USED", "");
			if (!lused_path.equals("")) {
				File f = new File(lused_path);
				if (f.exists()) {
					use_dir = lused_path;
				}
			}
			FileDialog fileDialog = new FileDialog(this);

			fileDialog.setText("Abrir processo");
			fileDialog
					.setFilterExtensions(new String[] { "*.dtz", "*.*" });
			fileDialog.setFilterNames(new String[] {
					"Ficheiros de Dentherm (*.dtz)",
					"Todos os ficheiros (*.*)" });
			fileDialog.setFilterPath(use_dir);
			String selected = fileDialog.open();
			file_name = selected;
		}
		if (file_name != null) {
			List<Project> open_projects = Globals.coreWorker.projectLst;
			// A file already open in the list of projects is refused by exact file name
			// comparison, so it is never loaded twice.
			for (Project project : open_projects) {
				if (project.getFileName().equals(file_name)) {
					String mesg = "O processo já se encontra aberto.\nImpossível continuar a leitura";
					GUIAux.showWarningMessage(this, "Erro", mesg);
					return;
				}
			}
			ProjectFileLoad pfile = new ProjectFileLoad();
			boolean repeat = true, force = false;
			// The loop only repeats for error code 3 after the user agrees, and reloads the same
			// file with force set; other codes end it.
			while (repeat) {
				Globals.pref.setPreference("LAST_DIR_USED", file_name);
				pfile.setParams(file_name, aIsBackup, force);
				pfile.loadProject(file_name, aIsBackup);
				Project proj = pfile.loadedProject();
				if (pfile.errorCode == 1 && proj != null) {
					/*
					 * add project to be loaded to corecontroller
					 */
					int pid = Globals.coreWorker.addProject(proj);
					/*
					 * make active this project
					 */
					Globals.coreWorker.setProjectActive(pid);
					/*
					 * check loaded climate and replace if necessary
					 */
					Concelho concelho = proj.getConcelho();
					if (concelho != null) {
						Nuts nuts = concelho.getNuts();
						if (nuts != null) {
							// Only climate codes "30" and "29" are checked, and the user is asked
							// only when getM_a() is not 3.
							if ((nuts.getFile_clima_code().equals("30") && nuts.getM_a() != 3)
								||(nuts.getFile_clima_code().equals("29") && nuts.getM_a() != 3)) {
								String mesg = "O processo carregado possui uma climatologia desatualizada.\n"
										+ "Quer utilizar a nova climatologia no cálculo?";
								int res = GUIAux.showQuestionMessage(this, "Climatologia", mesg, SWT.YES | SWT.NO);
								if (res == SWT.YES) {
									try {
										List<Concelho> concelhos = ClimaDBase.getConcelhoLst(null);
										for (Concelho conc : concelhos) {
											// The new concelho is found by equal name; if none
											// matches, the loaded one is kept.
											if (conc.getName().equals(concelho.getName())) {
												proj.setConcelho(conc);
												break;
											}
										}
									} catch (Exception e) {
										Globals.coreWorker.sendCrashError(e,true);
									}
								}
							}
						}
					}
					setProjectActive();
					repeat = false;
				} else if (pfile.errorCode == 2) {
					String mesg = pfile.errorMsg;
					if (mesg.isEmpty()) {
						mesg = "O ficheiro " + file_name
								+ " não é válido ou está corrompido.\n"
								+ "Impossível continuar a leitura";
					}
					GUIAux.showWarningMessage(this, "Erro", mesg);
					repeat = false;
				} else if (pfile.errorCode == 4) {
					String mesg = "O ficheiro " + file_name
							+ " não foi encontrado.\n"
							+ "Impossível continuar a leitura";
					GUIAux.showWarningMessage(this, "Erro", mesg);
					repeat = false;
				} else if (pfile.errorCode == 3) {
					String mssg = "A versão do ficheiro é superior à suportada pelo programa.\n";
					mssg += "Deseja continuar a tentar ler o processo?\n";
					mssg += "Poderão existir componentes e propriedades que não serão lidas.";
					int res = GUIAux.showQuestionMessage(this,
							"Continuar a ler?", mssg, SWT.YES
									| SWT.NO);
					if (res == SWT.YES) {
						force = true;
					} else {
						repeat = false;
					}
				}
			} // repeat
			updateTitleName();
			/*
			 * update Recent Open Menus
			 */
			updateRecentOpenMenus();
		} // fi file_name != null
		/*
		 * create a new project if empty
		 */
		if (Globals.coreWorker.getProjectLst().isEmpty()) {
			newProjectMIA();
			populateProjectComponents();
		}
		updateCalcModelCombo();
		checkBlindBoxesVersionAreCorrect();
	}

	private void updateRecentOpenMenus()
	{				
		// Old items are disposed first so repeated calls do not add the same entries twice.
		for (MenuItem mi : menuRecents.getItems()) {
			mi.dispose();
		}
		// Up to five recent files are read from RECENT_FILE_0 to RECENT_FILE_4; a missing or blank
		// key yields no menu item.
		for (int x = 0; x < 5; x++) {

			String str = "RECENT_FILE_" + x;
			String f_name = "";
			try {
				f_name = Globals.pref.getStringPreference(str).trim();
			}catch (EUserException e1) {
			}
			if (!f_name.isEmpty()) {
				MenuItem mitem = new MenuItem(menuRecents, SWT.PUSH);
				mitem.setText(f_name);
				mitem.addSelectionListener(new SelectionListener() {

					@Override
					public void widgetSelected(SelectionEvent iEvent) {
						openRecentMIA(iEvent);
					}

					@Override
					public void widgetDefaultSelected(SelectionEvent iEvent) {
						// Default selection behaves like a normal click, so both open the file.
						widgetSelected(iEvent);
					}

				});
			}
		}
	}
	
	private void openRecentMIA(SelectionEvent aIEvent) {
		MenuItem menu = (MenuItem) aIEvent.getSource();
		// The menu item's text is the full file path, so opening uses it directly with no dialog.
		String send_txt = menu.getText();
		String file_name = send_txt;
		openProject(file_name, false);
	}

}
