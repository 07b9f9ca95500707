/*
 * A modal SWT dialog where the user picks a group path from a tree and sets a name and code, then
 * stores either a surroundings solution or a window solution in the matching database. Each public
 * open overload records the solution and a base group path. The private open then builds the
 * widgets, loads every stored solution of the same kind, fills the tree from their group paths and
 * runs its own event loop. The group buttons change the solution's groups and the base group. The
 * add button writes to the database and sets the result that open returns.
 */
package net.dalranor.mgui.base.surr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.SurroundingsDBase;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.NameEditWindow;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.utils.EUserException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class GroupChooseWindow extends Dialog {

	/**
	 * Group path, root first, added to the tree with the true flag after all stored paths;
	 * replaced whenever a group or subgroup is created.
	 */
	private List<String> baseGroup = null;
	/**
	 * Whichever of these two is non-null decides which database, list and branch every handler
	 * uses.
	 */
	private SurroundingSolution surrSolution = null;
	private WindowSolutionItem winSolution = null;
	/**
	 * Filled once in setUp and read only by setGroupsData to rebuild the tree.
	 */
	private List<SurroundingSolution> surrSolutionLst = null;
	private List<WindowSolutionItem> winSolutionLst = null;

	/**
	 * Stays null unless addBtnClicked stores the solution, so open returns null when the dialog is
	 * left through Sair or the window close box.
	 */
	private Object result;
	private Shell shell;
	private Tree groupsTree;
	private Label subGroupBtn;
	private Label editGroupBtn;
	private Label addGroupBtn;
	private Text nameSolutionEdit;
	private Label label;
	private Button addBtn;
	private Button cancelBtn;
	private Label label_3;
	private Text codeEdit;
	private TreeColumn trclmnGrupos;
	private Composite composite;
	private Label lblNewLabel;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	public GroupChooseWindow(Shell parent) {
		super(parent);
		setText("Editar solução");
	}

	/**
	 * Returns the same solution instance once it is stored, or null otherwise; the instance may be
	 * changed even when null is returned, because addBtnClicked writes to it before validating.
	 */
	SurroundingSolution open(SurroundingSolution solution, List<String> baseGroup) {
		this.baseGroup = baseGroup;
		surrSolution = solution;
		return (SurroundingSolution) open();
	}

	public WindowSolutionItem open(WindowSolutionItem solution, List<String> baseGroup) {
		this.baseGroup = baseGroup;
		winSolution = solution;
		return (WindowSolutionItem) open();
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	private Object open() {
		// createContents must run before setUp, since setUp writes into the text fields and tree;
		// setUp runs after the shell is open, so loading happens with the dialog already visible.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		// An exception thrown by any handler is reported and the loop continues, so the dialog
		// stays open; only disposing the shell ends it.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setMinimumSize(new Point(-1, -1));
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setText("Inserir solução na base de dados");
		shell.setSize(719, 317);
		shell.setLayout(new GridLayout(4, false));

		lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		lblNewLabel.setText("Escolha o grupo e o nome da solução para inserir na base de dados");
		lblNewLabel.setFont(font);

		// SINGLE selection lets every helper read only index 0 of getSelection.
		groupsTree = new Tree(shell, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gd_groupsTree = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 4);
		gd_groupsTree.heightHint = 100;
		groupsTree.setLayoutData(gd_groupsTree);
		groupsTree.setHeaderVisible(true);
		groupsTree.setFont(font);

		trclmnGrupos = new TreeColumn(groupsTree, SWT.NONE);
		trclmnGrupos.setWidth(491);
		trclmnGrupos.setText("Grupos");

		// These labels act as image buttons and react on mouseDown, not on a selection event.
		addGroupBtn = new Label(shell, SWT.PUSH);
		addGroupBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				addGroupBtnClicked();
			}
		});
		addGroupBtn.setToolTipText("Adicionar um novo grupo");
		addGroupBtn.setImage(SWTResourceManager.getImage(GroupChooseWindow.class, "/112_16.png"));
		addGroupBtn.setFont(font);

		subGroupBtn = new Label(shell, SWT.PUSH);
		subGroupBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				addSubGroupBtnClicked();
			}
		});
		subGroupBtn.setToolTipText("Adicionar um novo subgrupo");
		subGroupBtn.setImage(SWTResourceManager.getImage(GroupChooseWindow.class, "/newdoc.png"));
		subGroupBtn.setFont(font);

		editGroupBtn = new Label(shell, SWT.PUSH);
		editGroupBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				editGroupBtnClicked();
			}
		});
		editGroupBtn.setToolTipText("Editar o nome de um grupo");
		editGroupBtn.setImage(SWTResourceManager.getImage(GroupChooseWindow.class, "/64_16.png"));
		editGroupBtn.setFont(font);
		// Empty labels fill the fourth grid column so the next widgets start a new row: the tree
		// spans three columns and four rows beside the three icon labels and this filler.
		new Label(shell, SWT.NONE);

		label = new Label(shell, SWT.NONE);
		label.setFont(font);
		label.setText("Nome");

		nameSolutionEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		nameSolutionEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		nameSolutionEdit.setFont(font);
		new Label(shell, SWT.NONE);

		label_3 = new Label(shell, SWT.NONE);
		label_3.setFont(font);
		label_3.setText("Código comum");

		codeEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		GridData gd_codeEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_codeEdit.widthHint = 150;
		codeEdit.setLayoutData(gd_codeEdit);
		codeEdit.setFont(font);

		composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginWidth = 0;
		gl_composite.verticalSpacing = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);

		cancelBtn = new Button(composite, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnClicked();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Sair");

		addBtn = new Button(composite, SWT.PUSH);
		GridData gd_addBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_addBtn.widthHint = 80;
		addBtn.setLayoutData(gd_addBtn);
		addBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addBtnClicked();
			}
		});
		addBtn.setFont(font);
		addBtn.setText("Adicionar");
		new Label(shell, SWT.NONE);
		GUIAux.packWindow(shell);
	}

	/**
	 * Passing false gives the path of the selected item's parent, so the new group becomes a
	 * sibling of the selection, or a root group when nothing is selected. The path returned by the
	 * name dialog becomes baseGroup, so the tree shows it even though no stored solution uses it
	 * yet.
	 */
	private void addGroupBtnClicked() {
		List<String> gr = getGroupWhereToInsert(false);
		NameEditWindow win = new NameEditWindow(shell);
		List<String> groups = win.open(gr);
		if (groups != null && !groups.isEmpty()) {
			if (surrSolution != null)
				surrSolution.setGroups(groups);
			if (winSolution != null)
				winSolution.setGroups(groups);
			baseGroup = groups;
			setGroupsData();
		}
	}

	/**
	 * Walks from the selected item up to the root, then reverses the list. Example: with C under B
	 * under A selected, true gives [A, B, C] and false gives [A, B]. With no selection the result
	 * is empty.
	 */
	private List<String> getGroupWhereToInsert(boolean inSubgroup) {
		List<String> gr = new ArrayList<>();
		TreeItem[] selected_items = groupsTree.getSelection();
		TreeItem selected_item = null;
		if (selected_items.length > 0)
			selected_item = selected_items[0];

		if (selected_item != null) {
			if (inSubgroup)
				gr.add(selected_item.getText(0));
			TreeItem parent_item = selected_item.getParentItem();
			while (parent_item != null) {
				gr.add(parent_item.getText(0));
				parent_item = parent_item.getParentItem();
			}
		}
		Collections.reverse(gr);
		return gr;
	}

	/**
	 * The path includes the selected item, so the created group becomes its child.
	 */
	private void addSubGroupBtnClicked() {
		List<String> gr = getGroupWhereToInsert(true);
		NameEditWindow win = new NameEditWindow(shell);
		List<String> new_group = win.open(gr);
		if (new_group != null && !new_group.isEmpty()) {
			if (surrSolution != null)
				surrSolution.setGroups(new_group);
			if (winSolution != null)
				winSolution.setGroups(new_group);
			baseGroup = new_group;
			setGroupsData();
		}
	}

	/**
	 * Renames the selected group after a warning, a name dialog and a confirmation; returning
	 * early at any step leaves the tree and database untouched.
	 */
	private void editGroupBtnClicked() {
		try {
			List<String> sel_group = getSelectedGroups();
			if (sel_group.isEmpty())
				return;
			// The last element is the selected group's own name; the preceding elements are handed
			// to the name dialog as its parent path.
			String last_g = sel_group.get(sel_group.size() - 1);
			// With true this yields the same full path as getSelectedGroups; it is kept as the old
			// path for the database replacement.
			List<String> before_group = getGroupWhereToInsert(true);

			String mesg = "Todas as soluções não editáveis pelo utilizador no grupo não serão movidos para o novo grupo";
			GUIAux.showWarningMessage(shell, "Soluções", mesg);
			NameEditWindow win = new NameEditWindow(shell);
			List<String> new_name_group = win.open(sel_group.subList(0, sel_group.size() - 1), last_g);
			if (new_name_group == null || new_name_group.isEmpty())
				return;

			String mssg = "Tem a certeza que deseja renomear o grupo?\nEsta acção não pode ser desfeita.";
			int res = GUIAux.showQuestionMessage(shell, "Soluções", mssg, SWT.YES | SWT.NO);
			if (res != SWT.YES)
				return;
			
			TreeItem[] selected_items = groupsTree.getSelection();
			TreeItem selected_item = null;
			if (selected_items.length > 0)
				selected_item = selected_items[0];
			// Only the last element of the new path is written to the tree item, and its children
			// stay in place.
			String rep_g = new_name_group.get(new_name_group.size() - 1);
			if (selected_item != null)
				selected_item.setText(rep_g);
			if (surrSolution != null) {
				// Only an exact path match is updated here; a solution sitting in a subgroup of
				// the renamed group keeps its old list in memory.
				if (before_group.equals(surrSolution.getGroups()))
					surrSolution.setGroups(new_name_group);
				SurroundingsDBase.replaceSolutionGroups(before_group, new_name_group,null);
			}
			if (winSolution != null) {
				if (before_group.equals(winSolution.getGroups()))
					winSolution.setGroups(new_name_group);
				WindowsDBase.replaceWindowSolutionGroups(before_group, new_name_group,null);
			}
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	/**
	 * Full path of the selected item, root first, or an empty list when nothing is selected.
	 */
	private List<String> getSelectedGroups() {
		TreeItem[] itemsSel = groupsTree.getSelection();
		TreeItem itemSel = null;
		if (itemsSel.length > 0)
			itemSel = itemsSel[0];
		List<String> groups = new ArrayList<>();
		if (itemSel != null) {
			groups.add(itemSel.getText(0));
			TreeItem node = itemSel;
			while (node.getParentItem() != null) {
				node = node.getParentItem();
				groups.add(node.getText(0));
			}
		}
		Collections.reverse(groups);
		return groups;
	}

	private void addBtnClicked() {
		shell.forceFocus();
		try {
			// Groups come from the current tree selection, not from baseGroup; with no selection
			// the solution gets an empty path.
			List<String> groups = getGroupWhereToInsert(true);
			if (surrSolution != null)
				surrSolution.setGroups(groups);
			if (winSolution != null)
				winSolution.setGroups(groups);
			String name = nameSolutionEdit.getText().trim();
			String code = codeEdit.getText().trim();

			// Name and code are written before validation, so a rejected code still leaves the
			// passed solution changed.
			if (surrSolution != null) {
				surrSolution.setName(name);
				surrSolution.setId(code);
			}
			if (winSolution != null) {
				winSolution.setName(name);
				winSolution.setId(code);
			}
			if (code.isEmpty()) {
				GUIAux.showWarningMessage(shell, "Erro", "O código da solução não pode ser vazio");
				return;
			}
			// The length is checked after trimming, so 30 characters pass and 31 are refused.
			if (code.length() > 30) {
				GUIAux.showWarningMessage(shell, "Erro", "O código da solução é demasiado extenso");
				return;
			}

			// Set when the user declines replacement or the matching entry is built in; either
			// case keeps the dialog open.
			boolean error = false;
			if (surrSolution != null) {
				// The match is by group path and name, not by code; the surroundings lookup takes
				// (groups, name) while the window lookup takes (name, groups).
				SurroundingSolution sol_existent = SurroundingsDBase.getSurroundingSolutionByGroupName(surrSolution.getGroups(),
						surrSolution.getName(), null);
				if (sol_existent != null) {
					// A user-defined entry may be replaced after a yes answer; one that is not
					// user-defined is never replaced here.
					if (sol_existent.getUserDefined()) {
						String mssg = "Já existe uma solução neste grupo e com este nome.\nDeseja substituir ?";
						int reply = GUIAux.showQuestionMessage(shell, "Aviso", mssg, SWT.YES | SWT.NO);
						if (reply != SWT.YES)
							error = true;
					}
					else {
						String mssg = "Já existe uma solução neste grupo e com este nome.\nA solução é base do programa e não pode ser alterada.";
						GUIAux.showWarningMessage(shell, "Erro", mssg);
						error = true;
					}
				}
				if (!error) {
					// The same add call is used whether or not a matching entry was found.
					SurroundingsDBase.addSurroundingSolutionToDB(surrSolution,(String)null);
					Globals.coreWorker.setProjectChanged();
					GUIAux.showWarningMessage(shell, "Solução", "Solução adicionada com sucesso.");
					// The result is set before close because closing disposes the shell, which
					// ends the loop in open.
					result = surrSolution;
					shell.close();
				}
			}
			if (winSolution != null) {
				WindowSolutionItem sol_existent = WindowsDBase.getWindowSolutionByGroupName(winSolution.getName(),
						winSolution.getGroups(),null);
				if (sol_existent != null) {
					if (sol_existent.getUserDefined()) {
						String mssg = "Já existe uma solução neste grupo e com este nome.\nDeseja substituir ?";
						int reply = GUIAux.showQuestionMessage(shell, "Aviso", mssg, SWT.YES | SWT.NO);
						if (reply != SWT.YES)
							error = true;
					}
					else {
						String mssg = "Já existe uma solução neste grupo e com este nome.\nA solução é base do programa e não pode ser alterada.";
						GUIAux.showWarningMessage(shell, "Erro", mssg);
						error = true;
					}
				}
				if (!error) {
					// A new entry is added, while a found user-defined one is replaced through the
					// old object.
					if (sol_existent == null)
						WindowsDBase.addWindowSolutionToDB(winSolution,null);
					else 
						WindowsDBase.replaceWindowSolutionInDB(sol_existent, winSolution,null);
					Globals.coreWorker.setProjectChanged();
					GUIAux.showWarningMessage(shell, "Solução", "Solução adicionada com sucesso.");
					result = winSolution;
					shell.close();
				}
			}
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	/**
	 * Closing without setting result makes open return null.
	 */
	private void cancelBtnClicked() {
		shell.close();
	}

	/**
	 * Loads only the list that matches the non-null solution. If loading throws, writeInitialData
	 * is skipped and the fields and tree stay empty.
	 */
	private void setUp() {
		try {
			if (surrSolution != null)
				surrSolutionLst = SurroundingsDBase.getSurroundingSolutionLst(null);
			if (winSolution != null)
				winSolutionLst = WindowsDBase.getWindowSolutionsLst(null);
			writeInitialData();

		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	/**
	 * If both solutions were set, the window solution's values overwrite the surroundings ones.
	 */
	private void writeInitialData() {
		if (surrSolution != null) {
			nameSolutionEdit.setText(surrSolution.getName());
			codeEdit.setText(surrSolution.getId());
		}
		if (winSolution != null) {
			nameSolutionEdit.setText(winSolution.getName());
			codeEdit.setText(winSolution.getId());
		}
		setGroupsData();
	}

	/**
	 * Rebuilds the tree from scratch: every stored path is added first and baseGroup last, so a
	 * newly created group appears even when it is still empty. The column is packed to fit its
	 * text but never made narrower than its initial 491 pixels. Any failure is reported without a
	 * message to the user.
	 */
	private void setGroupsData() {
		try {
			groupsTree.removeAll();
			if (surrSolution != null)
				for (SurroundingSolution solution : surrSolutionLst)
					GUIAux.setGroupsInTree(groupsTree, solution.getGroups(), false);
			if (winSolution != null)
				for (WindowSolutionItem solution : winSolutionLst)
					GUIAux.setGroupsInTree(groupsTree, solution.getGroups(), false);
			if (surrSolution != null || winSolution != null)
				GUIAux.setGroupsInTree(groupsTree, baseGroup, true);
			groupsTree.getColumn(0).pack();
			if (groupsTree.getColumn(0).getWidth() < 491)
				groupsTree.getColumn(0).setWidth(491);
		} catch (Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
		}
	}
}
