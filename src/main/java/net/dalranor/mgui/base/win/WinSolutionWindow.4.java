package net.dalranor.mgui.base.win;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.Frame;
import net.dalranor.mproj.envelope.FrameMaterial;
import net.dalranor.mproj.envelope.Glass;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.envelope.den.FrameNumberEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class WinSolutionWindow extends Dialog {
	private class WindowSolElement {
		public WindowSolutionItem m_solution = null;
		public double m_airSpace = 0.0;
		public int m_number = -1;
		public WindowSolution.WindowSolutionElement m_element = null;
	}

	private List<WindowSolutionItem> m_dbSolutionLst = null;
	private List<FrameMaterial> m_materialLst = null;
	private final List<Frame> m_frameLst = new ArrayList<Frame>();
	private List<Glass> m_glassLst = null;

	private Glass m_glass = null;
	private Frame m_frame = null;

	private WindowSolutionItem m_selectedDBSol = null;
	private WindowSolution m_selectedProjSol = null;
	private boolean m_iso10077DataShown = true;
	private boolean m_changed = false;
	private TreeItem dbItemSelected = null;

	private Shell shell;

	private TableViewer projSolutionTable;
	private TableViewer solutionWindows;
	private Tree dbSolutionsTree;
	private Tree frameTree;
	private Tree glassTree;
	private Combo materialCombo;
	private Text descriptionElementEdit;
	private void attachCellEditors(final TableViewer windowsTable) {
		final Table tab = windowsTable.getTable();
		final ComboBoxCellEditor emissEditor = new ComboBoxCellEditor(tab, new String[] { "Normal", "Baixa" }, SWT.READ_ONLY);
		windowsTable.setCellEditors(new CellEditor[] { null, new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), null, new TextCellEditor(tab), new TextCellEditor(tab), emissEditor });
		windowsTable.setColumnProperties(new String[] { "Vão", "Caixilho", "Uf", "Fg", "Vidro", "Ug", "gvi", "Emiss" });
		windowsTable.setCellModifier(new ICellModifier() {
			// getValue stores the element being edited here, and modify reads it, because modify
			// is given the table item instead of the row element.
			WindowSolElement solElm = null;

			@Override
			public boolean canModify(Object element, String property) {
				// Rows with a solution allow every column except the opening, frame and glass
				// names; air-space rows allow only the Caixilho column, which holds their gap.
				final WindowSolElement solElmTemp = (WindowSolElement) element;
				if(solElmTemp.m_solution != null) {
					return !property.equals("Vão") && !property.equals("Caixilho") && !property.equals("Vidro");
				} else {
					return property.equals("Caixilho");
				}
			}

			@Override
			public Object getValue(Object element, String property) {
				solElm = (WindowSolElement) element;
				if(solElm.m_solution != null) {
					if(property.equals("Uf")) {
						if(solElm.m_solution.getFrame() != null) {
							// Uf, Ug and gvi are shown rounded to two decimals; Fg is shown
							// unrounded. A missing frame or glass shows 0 for U and 1 for the
							// factors.
							return Double.toString(DMath.roundf(solElm.m_solution.getFrame().getFrameU(), 2));
						} else {
							return "0";
						}
					} else {
						if(property.equals("Fg")) {
							if(solElm.m_solution.getFrame() != null) {
								return Double.toString(solElm.m_solution.getFrame().getFg());
							} else {
								return "1";
							}
						} else {
							if(property.equals("Ug")) {
								if(solElm.m_solution.getGlass() != null) {
									return Double.toString(DMath.roundf(solElm.m_solution.getGlass().getU(), 2));
								} else {
									return "0";
								}
							} else {
								if(property.equals("gvi")) {
									if(solElm.m_solution.getGlass() != null) {
										return Double.toString(DMath.roundf(solElm.m_solution.getGlass().getG(), 2));
									} else {
										return "1";
									}
								} else {
									if(property.equals("Emiss")) {
										if(solElm.m_solution.getGlass() != null) {
											if(solElm.m_solution.getGlass().isLowEmissivity()) {
												// The Emiss column returns a combo index, not text:
												// 1 selects "Baixa" and 0 selects "Normal".
												return 1;
											} else {
												return 0;
											}
										} else {
											return 0;
										}
									}
								}
							}
						}
					}
				} else {
					if(property.equals("Caixilho")) {
						return Double.toString(solElm.m_airSpace);
					}
				}
				return "";
			}

			@Override
			public void modify(Object tableItem, String property, Object nText) {
				// The editor instance set by getValue is reused here; a null solution marks an
				// air-space row, whose only editable column is Caixilho.
				if(solElm.m_solution == null) {
					try {
						final double aspace = DMath.toDouble((String) nText);
						// Zero and negative gaps are rejected before anything is stored, so the
						// row keeps its previous value.
						if(aspace <= 0.0) {
							final String mesg = "A caixa de ar deverá possuir um valor superior a 0 cm";
							GUIAux.showWarningMessage(shell, "Erro", mesg);
							return;
						}
						solElm.m_airSpace = aspace;
						// The value is entered in centimetres and stored in metres: an entry of 12
						// gives a distance of 0.12.
						solElm.m_element.distanceToPrevWindow = aspace / 100;
						m_changed = true;
					} catch(final NumberFormatException e) {
						final String mesg = "O valor introduzido não é válido.";
						GUIAux.showWarningMessage(shell, "Erro", mesg);
						return;
					}
				} else {
					if(property.equals("Uf")) {
						if(solElm.m_solution.getFrame() == null) {
							final String mesg = "O caixilho ainda não está definido.\nDeverá especificar um caixilho da lista à esquerda.";
							GUIAux.showWarningMessage(shell, "Erro", mesg);
							return;
						}
						try {
							final double val = DMath.toDouble((String) nText);
							if(val < 0) {
								final String mesg = "O valor não pode ser negativo";
								GUIAux.showWarningMessage(shell, "Erro", mesg);
								return;
							}
							solElm.m_solution.getFrame().setFrameU(val);
							m_changed = true;
						} catch(final NumberFormatException e) {
							final String mesg = "O valor não é válido";
							GUIAux.showWarningMessage(shell, "Erro", mesg);
							return;
						}
					} else {
						if(property.equals("Fg")) {
							if(solElm.m_solution.getFrame() == null) {
								final String mesg = "O caixilho ainda não está definido.\nDeverá especificar um caixilho da lista à esquerda.";
								GUIAux.showWarningMessage(shell, "Erro", mesg);
								return;
							}
							try {
								final double val = DMath.toDouble((String) nText);
								// Fg and gvi are fractions, so only values from 0 to 1 inclusive
								// are accepted; Uf and Ug only need to be non-negative.
								if(val < 0 || val > 1) {
									final String mesg = "O valor necessita de estar entre 0 e 1";
									GUIAux.showWarningMessage(shell, "Erro", mesg);
									return;
								}
								solElm.m_solution.getFrame().setFg(val);
								m_changed = true;
							} catch(final NumberFormatException e) {
								final String mesg = "O valor não é válido";
								GUIAux.showWarningMessage(shell, "Erro", mesg);
								return;
							}
						} else {
							if(property.equals("Ug")) {
								if(solElm.m_solution.getGlass() == null) {
									final String mesg = "O vidro ainda não está definido.\nDeverá especificar um vidro da lista à esquerda.";
									GUIAux.showWarningMessage(shell, "Erro", mesg);
									return;
								}
								try {
									final double val = DMath.toDouble((String) nText);
									if(val < 0) {
										final String mesg = "O valor não pode ser negativo";
										GUIAux.showWarningMessage(shell, "Erro", mesg);
										return;
									}
									solElm.m_solution.getGlass().setU(val);
									m_changed = true;
								} catch(final NumberFormatException e) {
									final String mesg = "O valor não é válido";
									GUIAux.showWarningMessage(shell, "Erro", mesg);
									return;
								}
							} else {
								if(property.equals("gvi")) {
									if(solElm.m_solution.getGlass() == null) {
										final String mesg = "O vidro ainda não está definido.\nDeverá especificar um caixilho da lista à esquerda.";
										GUIAux.showWarningMessage(shell, "Erro", mesg);
										return;
									}
									try {
										final double val = DMath.toDouble((String) nText);
										if(val < 0 || val > 1) {
											final String mesg = "O valor necessita de estar entre 0 e 1";
											GUIAux.showWarningMessage(shell, "Erro", mesg);
											return;
										}
										solElm.m_solution.getGlass().setG(val);
										m_changed = true;
									} catch(final NumberFormatException e) {
										final String mesg = "O valor não é válido";
										GUIAux.showWarningMessage(shell, "Erro", mesg);
										return;
									}
								} else {
									if(property.equals("Emiss")) {
										if(solElm.m_solution.getGlass() == null) {
											final String mesg = "O vidro ainda não está definido.\nDeverá especificar um caixilho da lista à esquerda.";
											GUIAux.showWarningMessage(shell, "Erro", mesg);
											return;
										}
										// The combo editor hands over the selected index as an
										// Integer: 0 is "Normal" and any other index means low
										// emissivity.
										final int sel = ((Integer) nText);
										if(sel == 0) {
											solElm.m_solution.getGlass().setLowEmissivity(false);
										} else {
											solElm.m_solution.getGlass().setLowEmissivity(true);
										}
										m_changed = true;
									}
								}
							}
						}
					}
				}
				// The table and the edit panel are refreshed on every exit that reaches here,
				// including when the property matched no branch.
				windowsTable.refresh();
				updateEditSolData();
			}
		});
	}

	private void setUp() {
		// The ISO 10077 fields start hidden, and the panel is built and packed before the cell
		// editors attach to its table.
		m_iso10077DataShown = false;
		setUpanel(true);
		GUIAux.packWindow(shell);
		attachCellEditors(solutionWindows);
		try {
			final List<Frame> flst = WindowsDBase.getFrameLst(null, false);
			for(final Frame frm : flst) {
				// Only frames of type SIMPLE are offered in the frame tree.
				if(frm.getTypeOfFrame() == FrameNumberEn.SIMPLE) {
					m_frameLst.add(frm);
				}
			}
			m_materialLst = WindowsDBase.getFrameMaterialsLst(null);
			int ind_sel = -1;
			for(final FrameMaterial material : m_materialLst) {
				materialCombo.add(material.getName());
			}
			if(ind_sel != -1) {
				materialCombo.select(ind_sel);
			} else {
				// With no preset index the first material is selected, so the frame tree is filled
				// for it right away.
				materialCombo.select(0);
				updateFramesByMaterial();
			}
			updateGlassDataTree();
		} catch(final EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			final String mess = "Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
		// These steps run even when a database read failed above, so they must cope with lists
		// left null or empty.
		updateSolutionsList(null, null);
		updateFramesByMaterial();
		updateProjectSolutionTable();
		updateIsoFieldsVisibility();
	}

	private void attachProjectCellEditors(final TableViewer projSolutionsTable) {
		projSolutionsTable.setCellEditors(new CellEditor[] { new TextCellEditor(projSolutionsTable.getTable()) });
		projSolutionsTable.setColumnProperties(new String[] { "0" });
		projSolutionsTable.setCellModifier(new ICellModifier() {
			WindowSolution solEd = null;

			@Override
			public boolean canModify(Object element, String property) {
				return true;
			}

			@Override
			public Object getValue(Object element, String property) {
				solEd = (WindowSolution) element;
				if(property.equals("0")) {
					return solEd.getId();
				}
				return "";
			}

			@Override
			public void modify(Object tableItem, String property, Object nText) {
				// The id change is applied with this row set as the current solution; if the row
				// being edited is the selected one, the selection gets the new id too.
				boolean same = false;
				if(m_selectedProjSol != null) {
					if(solEd.getId().equals(m_selectedProjSol.getId())) {
						same = true;
					}
				}
				final String changedValue = (String) nText;
				// The current selection is saved and restored because changeCurrentProjSolId acts
				// on m_selectedProjSol.
				final WindowSolution bsol = m_selectedProjSol;
				m_selectedProjSol = solEd;
				changeCurrentProjSolId(changedValue.trim());
				m_selectedProjSol = bsol;
				if(same) {
					m_selectedProjSol.setId(solEd.getId());
				}
				projSolutionsTable.refresh();
				updateEditInfoText();
			}
		});
	}

	private void updateSolutionsList(List<String> toSelectGroup, String toSelectName) {
		try {
			m_dbSolutionLst = WindowsDBase.getWindowSolutionsLst(null);
			List<String> selectedGroup = toSelectGroup;
			if(selectedGroup == null) {
				selectedGroup = getSolutionSelectedGroups();
			}
			String name = toSelectName;
			if(name == null) {
				name = getSolutionSelectedName();
			}
			dbSolutionsTree.removeAll();
			boolean itemFound = false;
			for(final WindowSolutionItem sol : m_dbSolutionLst) {
				boolean selected = false;
				// Within the previously selected group, the first entry is marked selected and
				// entries keep being marked until the entry with the remembered name is found.
				if(sol.getGroups().equals(selectedGroup)) {
					if(!itemFound) {
						selected = true;
					}
					if(sol.getName().equals(name)) {
						itemFound = true;
					}
				}
				GUIAux.setDataInTree(dbSolutionsTree, sol.getGroups(), sol.getName(), selected);
			}
		} catch(final EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			final String mess = "Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	private void updateFramesByMaterial() {
		final String mat_name = materialCombo.getText();
		FrameMaterial my_material = null;
		// If no material name matches, the frame tree is left as it was.
		for(final FrameMaterial material : m_materialLst) {
			if(material.getName().equals(mat_name)) {
				my_material = material;
			}
		}
		if(my_material != null) {
			frameTree.removeAll();
			TreeItem sel_item = null;
			for(final Frame fGlass : m_frameLst) {
				final FrameMaterial mat = fGlass.getFrameMaterial();
				// A frame that matches m_frame by id is reselected after the tree is rebuilt.
				if(mat.getId().equals(my_material.getId())) {
					final TreeItem in_item = GUIAux.setDataInTree(frameTree, fGlass.getGroups(), fGlass.getName());
					if(m_frame != null) {
						if(m_frame.getId().equals(fGlass.getId())) {
							sel_item = in_item;
						}
					}
				}
			}
			if(sel_item != null) {
				frameTree.select(sel_item);
			}
			getDescription();
		}
	}

	private void materialComboChanged() {
		updateFramesByMaterial();
	}

	private void updateGlassDataTree() {
		try {
			// The current selection is read before the tree is cleared, because clearing it also
			// clears the selection.
			final List<String> groupSelected = getGlassSelectedGroups();
			final String name = getGlassSelectedName();
			m_glassLst = WindowsDBase.getGlassLst(null, false);
			glassTree.removeAll();
			boolean itemFound = false;
			for(final Glass tglass : m_glassLst) {
				boolean select = false;
				if(tglass.getGroups().equals(groupSelected)) {
					if(!itemFound) {
						select = true;
					}
					if(tglass.getName().equals(name)) {
						itemFound = true;
					}
				}
				GUIAux.setDataInTree(glassTree, tglass.getGroups(), tglass.getName(), select);
			}
		} catch(final EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			final String mess = "Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	private void glassTreeSelected() {
		final List<String> groups = getGlassSelectedGroups();
		final String name = getGlassSelectedName();

		// Glass, frame and database solution are mutually exclusive selections; picking one clears
		// the others so the description refers to it alone.
		m_glass = null;
		m_selectedDBSol = null;
		m_frame = null;
		for(final Glass glass : m_glassLst) {
			if(glass.getGroups().equals(groups)) {
				if(glass.getName().equals(name)) {
					m_glass = glass;
					break;
				}
			}
		}
		getDescription();
	}

	private List<String> getGlassSelectedGroups() {
		final TreeItem[] itemsSel = glassTree.getSelection();
		TreeItem itemSel = null;
		if(itemsSel.length > 0) {
			itemSel = itemsSel[0];
		}

		final List<String> groups = new ArrayList<String>();
		if(itemSel != null) {
			TreeItem node = itemSel;
			while(node.getParentItem() != null) {
				node = node.getParentItem();
				groups.add(node.getText(0));
			}
		}
		Collections.reverse(groups);
		return groups;
	}

	private String getGlassSelectedName() {
		final TreeItem[] itemsSel = glassTree.getSelection();
		TreeItem itemSel = null;
		if(itemsSel.length > 0) {
			itemSel = itemsSel[0];
		}
		if(itemSel != null) {
			return itemSel.getText(0);
		}
		return null;
	}
	private void getDescription() {
		String desc = "";
		// When more than one item is set, the later checks take precedence: a database solution
		// over a frame, and a frame over a glass.
		if(m_glass != null) {
			desc = Globals.coreWorker.getDescription(m_glass, false);
		}
		if(m_frame != null) {
			desc = Globals.coreWorker.getDescription(m_frame, false);
		}
		if(m_selectedDBSol != null) {
			desc = Globals.coreWorker.getDescription(m_selectedDBSol, false);
		}
		descriptionElementEdit.setText(desc);
	}

	private void frameTreeSelected() {
		final List<String> groups = getFrameSelectedGroups();
		final String name = getFrameSelectedName();
		m_glass = null;
		m_selectedDBSol = null;
		m_frame = null;
		// Without a break, the last frame that matches the groups and name wins.
		for(final Frame frame : m_frameLst) {
			if(frame.getGroups().equals(groups)) {
				if(frame.getName().equals(name)) {
					m_frame = frame;
				}
			}
		}
		getDescription();
	}

	private List<String> getFrameSelectedGroups() {
		final TreeItem[] itemsSel = frameTree.getSelection();
		TreeItem itemSel = null;
		if(itemsSel.length > 0) {
			itemSel = itemsSel[0];
		}

		final List<String> groups = new ArrayList<String>();
		if(itemSel != null) {
			TreeItem node = itemSel;
			while(node.getParentItem() != null) {
				node = node.getParentItem();
				groups.add(node.getText(0));
			}
		}
		Collections.reverse(groups);
		return groups;
	}

	private String getFrameSelectedName() {
		final TreeItem[] itemsSel = frameTree.getSelection();
		TreeItem itemSel = null;
		if(itemsSel.length > 0) {
			itemSel = itemsSel[0];
		}
		if(itemSel != null) {
			return itemSel.getText(0);
		}
		return null;
	}

	private void dbSolutionSelected() {
		// When the user declines to discard edits, the previous tree item is selected again so the
		// tree matches the solution still being edited.
		if(m_changed) {
			final String mesg = "A solução em edição foi alterada. Quer perder as alterações ?";
			final int res = GUIAux.showQuestionMessage(shell, "Alterações", mesg, SWT.YES | SWT.NO);
			if(res != SWT.YES) {
				if(dbItemSelected != null) {
					if(m_selectedDBSol != null) {
						dbItemSelected.setExpanded(true);
						dbSolutionsTree.select(dbItemSelected);
					}
				}
				return;
			}
		}
		m_changed = false;
		final List<String> groups = getSolutionSelectedGroups();
		m_glass = null;
		m_frame = null;
		final String name = getSolutionSelectedName();
		for(final WindowSolutionItem sol : m_dbSolutionLst) {
			if(sol.getGroups().equals(groups)) {
				if(sol.getName().equals(name)) {
					try {
						// A clone is edited, so changes never reach the database list entry until
						// saved; if the clone fails, the previous selection stays.
						m_selectedDBSol = sol.clone();
					} catch(final CloneNotSupportedException e) {
					}
				}
			}
		}
		if(m_selectedDBSol != null) {
			// Choosing a database solution clears the project solution selection so only one
			// source is being edited.
			m_selectedProjSol = null;
			updateEditSolData();
			updateEditInfoText();
			getDescription();
		}
	}

	private List<String> getSolutionSelectedGroups() {
		final TreeItem[] itemsSel = dbSolutionsTree.getSelection();

		// This also records the selected item, which dbSolutionSelected uses to restore the
		// selection when the user cancels.
		dbItemSelected = null;
		if(itemsSel.length > 0) {
			dbItemSelected = itemsSel[0];
		}

		final List<String> groups = new ArrayList<String>();
		if(dbItemSelected != null) {
			// The groups are collected from the parent upwards and then reversed, giving the path
			// from the root; a top-level item gives an empty list.
			TreeItem node = dbItemSelected.getParentItem();
			while(node != null) {
				groups.add(node.getText(0));
				node = node.getParentItem();
			}
		}
		Collections.reverse(groups);
		return groups;
	}

	private String getSolutionSelectedName() {
		final TreeItem[] itemsSel = dbSolutionsTree.getSelection();
		TreeItem itemSel = null;
		if(itemsSel.length > 0) {
			itemSel = itemsSel[0];
		}
		if(itemSel != null) {
			return itemSel.getText(0);
		}
		return null;
	}

	private void updateProjectSolutionTable() {
		final Project project = Globals.coreWorker.getActiveProject();
		final List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
		projSolutionTable.setInput(psolLst);

		// Redraw is off while columns are packed; each column is at least 80 pixels wide even when
		// its content is narrower.
		projSolutionTable.getTable().setRedraw(false);
		try {
			for(final TableColumn column : projSolutionTable.getTable().getColumns()) {
				try {
					column.pack();
				} catch(final Exception e) {
					Globals.coreWorker.sendCrashError(e, true);
				}
				if(column.getWidth() < 80) {
					column.setWidth(80);
				}
			}
		} catch(final Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
		}
		projSolutionTable.getTable().setRedraw(true);
		if(m_selectedProjSol != null) {
			for(final TableItem item : projSolutionTable.getTable().getItems()) {
				// The project selection is matched by id against the text in column 0.
				if(item.getText(0).equals(m_selectedProjSol.getId())) {
					projSolutionTable.getTable().setSelection(item);
					break;
				}
			}
		}
	}
}
