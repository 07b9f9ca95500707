/*
 * Modal SWT dialog that creates or edits a surroundings material and its set of variations, then
 * writes them to SurroundingsDBase. open builds the widgets and runs setUp, which loads the
 * database list and the variations sharing the given material. It then spins the event loop until
 * the shell is disposed and returns result. Edits go to clones in twinMaterials, while
 * oldTwinMaterials keeps the loaded originals under the same keys. Add stores every clone as a new
 * material; Apply compares clone and original key by key and deletes or inserts only what changed.
 */
package net.dalranor.mgui.base.surr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.SurroundingsDBase;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.NameEditWindow;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.utils.EUserException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

class NewMaterialWindow extends Dialog{
	
	/**
	 * Variation currently selected. It is set by setUp, variationSelected and the add, edit and
	 * remove handlers, and becomes null when no table row matches. Add and Apply return it as
	 * result.
	 */
	private SurroundingMaterial material = null;
	/**
	 * Every material in the database, loaded once in setUp. It feeds the group tree and supplies
	 * default groups for new or imported materials.
	 */
	private List<SurroundingMaterial> materialDbase = null;
	/**
	 * Originals read from the database in setUp, keyed 0..n-1 in load order to match the keys of
	 * their clones in twinMaterials. It stays empty for a new material, which is how Add and Apply
	 * tell creating from editing.
	 */
	private final Map<Integer,SurroundingMaterial> oldTwinMaterials = new HashMap<>();
	/**
	 * Working copies being edited; keys are also used as insertion positions (one past the largest
	 * key is the next key), which stay gap-free only while no entry has been removed.
	 */
	private final Map<Integer,SurroundingMaterial> twinMaterials = new HashMap<>();
	/**
	 * When true, setUp appends a clone of the given material after the database twins, and Add
	 * asks a different confirmation.
	 */
	private boolean isImport = false;
	/**
	 * Group path for a brand-new material; when null, setUp uses the first database material's
	 * groups.
	 */
	private List<String> baseGroup = null;
	/**
	 * Returned by open; stays null unless Add or Apply finishes and sets it to the selected
	 * variation.
	 */
	private SurroundingMaterial result;
	private Shell shell;
	private Tree groupsTree;
	private Label editGroupBtn;
	private Label subGroupBtn;
	private Label addGroupBtn;
	private Text materialNameEdit;
	private Label nameLabel;
	private Label descriptionBaseLabel;
	private Text descriptionBaseTextEdit;
	private Text unitNameEdit;
	private Label unitNameLabel;
	private Label unitCodeLabel;
	private Text unitCodeEdit;
	private Table materialVariationTable;
	private Label variationsLabel;
	private Label addVariationBtn;
	private Label editVariationBtn;
	private Label removeVariationBtn;
	private Button applyBtn;
	private Button cancelBtn;
	private Button addBtn;
	private Text descriptionTextEdit;
	private Label variationDescriptionLabel;
	private Button userEditable;
	private TreeColumn trclmnGrupos;
	private TableColumn tblclmnVariao;
	private TableColumn tblclmnOuRj;
	private TableColumn tblclmnEspessura;
	private TableColumn tblclmnTipoEspess;
	private TableColumn tblclmnMassa;
	private Composite composite;
	
	/**
	 * Only sets the dialog title; the widgets are built later by open.
	 */
	NewMaterialWindow(Shell parent) {
		super(parent);
		
		setText("Material");
		
	}
	
	/**
	 * Blocks until the shell is disposed. createContents runs first because setUp fills widgets
	 * that must already exist. Any exception thrown while dispatching events is reported through
	 * the core worker instead of ending the loop, so the dialog stays usable.
	 */
	SurroundingMaterial open(SurroundingMaterial baseMaterial,boolean isImport, List<String>baseGroup) {
		material = baseMaterial;
		this.isImport = isImport;
		this.baseGroup = baseGroup;
	
			
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();

		setUp(); 

		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			} catch (Exception e){
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		
		return result;
	}

	/**
	 * Builds the widgets in a five-column grid. The group tree and the variation table each span
	 * four columns and three rows, which leaves the fifth column for their three icon labels. The
	 * icon labels act as buttons through mouseDown listeners.
	 */
	private void createContents() {

		
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setMinimumSize(new Point(535, 600));
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setText(getText());
		shell.setSize(536, 600);
		shell.setLayout(new GridLayout(5, false));
		
		groupsTree = new Tree(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		
		GridData gd_groupsTree = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 3);
		gd_groupsTree.heightHint = 60;
		groupsTree.setLayoutData(gd_groupsTree);
		groupsTree.setHeaderVisible(true);
		groupsTree.setFont(font);
		
		trclmnGrupos = new TreeColumn(groupsTree, SWT.NONE);
		trclmnGrupos.setWidth(491);
		trclmnGrupos.setText("Grupos");
				
		addGroupBtn = new Label(shell, SWT.SHADOW_OUT);
		addGroupBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				addGroupBtnClicked();
			}
		});
		GridData gd_addGroupBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_addGroupBtn.heightHint = 24;
		gd_addGroupBtn.widthHint = 24;
		addGroupBtn.setLayoutData(gd_addGroupBtn);
		addGroupBtn.setImage(SWTResourceManager.getImage(NewMaterialWindow.class, "/112_16.png"));
		addGroupBtn.setFont(font);
		
		subGroupBtn = new Label(shell, SWT.SHADOW_OUT);
		subGroupBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				addSubGroupBtnCliked();
			}
		});
		GridData gd_subGroupBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_subGroupBtn.heightHint = 24;
		gd_subGroupBtn.widthHint = 24;
		subGroupBtn.setLayoutData(gd_subGroupBtn);
		subGroupBtn.setImage(SWTResourceManager.getImage(NewMaterialWindow.class, "/newdoc.png"));
		subGroupBtn.setFont(font);
		
		editGroupBtn = new Label(shell, SWT.SHADOW_OUT);
		editGroupBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				editGroupBtnCliked();
			}
		});
		editGroupBtn.setImage(SWTResourceManager.getImage(NewMaterialWindow.class, "/64_16.png"));
		GridData gd_editGroupBtn = new GridData(SWT.CENTER, SWT.TOP, false, false, 1, 1);
		gd_editGroupBtn.heightHint = 24;
		gd_editGroupBtn.widthHint = 24;
		editGroupBtn.setLayoutData(gd_editGroupBtn);
		editGroupBtn.setFont(font);
		
		nameLabel = new Label(shell, SWT.NONE);
		nameLabel.setFont(font);
		nameLabel.setText("Nome do material");
		
		materialNameEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		materialNameEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		// Text reaches the twins only on focus loss, which is why Add and Apply force focus to the
		// shell before reading the twins.
		materialNameEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editFieldsChanged();
			}
		});
		materialNameEdit.setFont(font);
		
		unitNameLabel = new Label(shell, SWT.NONE);
		unitNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		unitNameLabel.setFont(font);
		unitNameLabel.setText("Unidade de defini\u00E7\u00E3o das op\u00E7\u00F5es");
		
		unitNameEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		unitNameEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		unitNameEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editFieldsChanged();
			}
		});
		unitNameEdit.setFont(font);
		
		descriptionBaseLabel = new Label(shell, SWT.NONE);
		descriptionBaseLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 2, 1));
		descriptionBaseLabel.setFont(font);
		descriptionBaseLabel.setText("Base da descri\u00E7\u00E3o");
		
		unitCodeLabel = new Label(shell, SWT.NONE);
		unitCodeLabel.setFont(font);
		unitCodeLabel.setText("C\u00F3digo da unidade");
		
		unitCodeEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		unitCodeEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		unitCodeEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editFieldsChanged();
			}
		});
		unitCodeEdit.setFont(font);
				
		descriptionBaseTextEdit = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI|SWT.WRAP);
		GridData gd_descriptionBaseTextEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gd_descriptionBaseTextEdit.heightHint = 50;
		descriptionBaseTextEdit.setLayoutData(gd_descriptionBaseTextEdit);
		descriptionBaseTextEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				editFieldsChanged();
			}
		});
		descriptionBaseTextEdit.setEnabled(true);
		descriptionBaseTextEdit.setFont(font);
		
		variationsLabel = new Label(shell, SWT.NONE);
		variationsLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		variationsLabel.setFont(font);
		variationsLabel.setText("Varia\u00E7\u00F5es do material");
		
		materialVariationTable = new Table(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		GridData gd_materialVariationTable = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 3);
		gd_materialVariationTable.heightHint = 50;
		materialVariationTable.setLayoutData(gd_materialVariationTable);
		materialVariationTable.setHeaderVisible(true);
		materialVariationTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				variationSelected();
			}
		});
		materialVariationTable.setFont(font);
		
		tblclmnVariao = new TableColumn(materialVariationTable, SWT.NONE);
		tblclmnVariao.setWidth(100);
		tblclmnVariao.setText("Varia\u00E7\u00E3o");
		
		tblclmnOuRj = new TableColumn(materialVariationTable, SWT.NONE);
		tblclmnOuRj.setWidth(100);
		tblclmnOuRj.setText("\u03BB ou Rj");
		
		tblclmnEspessura = new TableColumn(materialVariationTable, SWT.NONE);
		tblclmnEspessura.setWidth(100);
		tblclmnEspessura.setText("Espessura");
		
		tblclmnTipoEspess = new TableColumn(materialVariationTable, SWT.NONE);
		tblclmnTipoEspess.setWidth(100);
		tblclmnTipoEspess.setText("Tipo Espess.");
		
		tblclmnMassa = new TableColumn(materialVariationTable, SWT.NONE);
		tblclmnMassa.setWidth(100);
		tblclmnMassa.setText("Massa");
		
		addVariationBtn = new Label(shell, SWT.SHADOW_OUT);
		addVariationBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				newVariationBtnCliked();
			}
		});
		GridData gd_addVariationBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_addVariationBtn.heightHint = 24;
		gd_addVariationBtn.widthHint = 24;
		addVariationBtn.setLayoutData(gd_addVariationBtn);
		addVariationBtn.setImage(SWTResourceManager.getImage(NewMaterialWindow.class, "/112_16.png"));
		addVariationBtn.setFont(font);
		
		removeVariationBtn = new Label(shell, SWT.SHADOW_OUT);
		removeVariationBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				removeVariationBtnCliked();
			}
		});
		GridData gd_removeVariationBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_removeVariationBtn.heightHint = 24;
		gd_removeVariationBtn.widthHint = 24;
		removeVariationBtn.setLayoutData(gd_removeVariationBtn);
		removeVariationBtn.setImage(SWTResourceManager.getImage(NewMaterialWindow.class, "/delete_16.png"));
		removeVariationBtn.setFont(font);
		
		editVariationBtn = new Label(shell, SWT.SHADOW_OUT);
		editVariationBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				editVariationBtnCliked();
			}
		});
		editVariationBtn.setImage(SWTResourceManager.getImage(NewMaterialWindow.class, "/64_16.png"));
		GridData gd_editVariationBtn = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		gd_editVariationBtn.heightHint = 24;
		gd_editVariationBtn.widthHint = 24;
		editVariationBtn.setLayoutData(gd_editVariationBtn);
		editVariationBtn.setFont(font);
		
		variationDescriptionLabel = new Label(shell, SWT.NONE);
		variationDescriptionLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		variationDescriptionLabel.setFont(font);
		variationDescriptionLabel.setText("Descri\u00E7\u00E3o da varia\u00E7\u00E3o seleccionada");
		
		// Read-only; writeDescription fills it with the generated text of the selected variation.
		descriptionTextEdit = new Text(shell, SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI|SWT.WRAP);
		GridData gd_descriptionTextEdit = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		gd_descriptionTextEdit.heightHint = 40;
		descriptionTextEdit.setLayoutData(gd_descriptionTextEdit);
		descriptionTextEdit.setEnabled(true);
		descriptionTextEdit.setFont(font);
		
		// setUp hides this box, but Add and Apply still read its selection to set the user-defined
		// flag.
		userEditable = new Button(shell, SWT.CHECK);
		userEditable.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		userEditable.setFont(font);
		userEditable.setText("Edit\u00E1vel pelo utilizador");
		
		// Holds Sair, Aplicar and Adicionar in one row that spans the last three grid columns,
		// aligned to the trailing edge.
		composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(3, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 3, 1));
		
		cancelBtn = new Button(composite, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				cancelBtnCliked();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Sair");
		
		applyBtn = new Button(composite, SWT.PUSH);
		GridData gd_applyBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_applyBtn.widthHint = 80;
		applyBtn.setLayoutData(gd_applyBtn);
		applyBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				applyBtnCliked();
			}
		});
		applyBtn.setFont(font);
		applyBtn.setText("Aplicar");
		
		addBtn = new Button(composite, SWT.PUSH);
		GridData gd_addBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_addBtn.widthHint = 80;
		addBtn.setLayoutData(gd_addBtn);
		addBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addBtnCliked();
			}
		});
		addBtn.setFont(font);
		addBtn.setText("Adicionar");
		
		GUIAux.packWindow(shell);

	}

	
	
	
	
	
	/**
	 * Builds the group path from the root down to the selected tree item. Names are gathered
	 * upward and then reversed. With inSubgroup true the selected item is included; otherwise only
	 * its ancestors are. With B selected under A, true gives [A, B] and false gives [A]. With
	 * nothing selected the list is empty.
	 */
	private List<String> getGroupWhereToInsert(boolean inSubgroup) {
		List<String> gr = new ArrayList<>();
		TreeItem[] selected_items = groupsTree.getSelection();
		TreeItem selected_item = null;
		if(selected_items.length>0) {
			selected_item = selected_items[0];
		}
		if(selected_item!=null) {
			if(inSubgroup)
				gr.add(selected_item.getText(0));
			TreeItem parent_item = selected_item.getParentItem();
			while(parent_item!=null) {
				gr.add(parent_item.getText(0));
				parent_item = parent_item.getParentItem();
			}
		}
		Collections.reverse(gr);
		return gr;
	}
	
	
	/**
	 * Adds a group beside the selected one. The name dialog is seeded with the parent path, and a
	 * non-empty answer becomes the group path of every twin. Nothing is written to the database
	 * here; rebuilding the tree makes the new path appear through the twins.
	 */
	private void addGroupBtnClicked() {
		List<String> gr = getGroupWhereToInsert(false);
		
		
		
		
		NameEditWindow win = new NameEditWindow(shell);
		List<String> groups = win.open(gr);
		if(groups!=null && !groups.isEmpty()) {
			for(int key:twinMaterials.keySet()) {
				SurroundingMaterial sm = twinMaterials.get(key);
				sm.setGroups(groups);
			}
			setGroupsData();
		}
		
	}
	
	/**
	 * Returns the full path of the selected tree item, root first, or an empty list when nothing
	 * is selected. This is the same result as getGroupWhereToInsert(true).
	 */
	private List<String> getSelectedGroups(){
		TreeItem [] itemsSel = groupsTree.getSelection();
		TreeItem itemSel = null;
		if(itemsSel.length>0)
			itemSel = itemsSel[0];
		List<String> groups = new ArrayList<>();
		if(itemSel!=null) {
			groups.add(itemSel.getText(0));
			TreeItem node = itemSel;
			while(node.getParentItem()!=null) {
				node = node.getParentItem();
				groups.add(node.getText(0));
			}
		}
		Collections.reverse(groups);
		return groups;
		
	}
	
	
	/**
	 * Renames the selected group. Unlike the add buttons, the new path goes to the database at
	 * once through replaceMaterialGroups, and it is also set on every twin and on the tree item's
	 * text. If either dialog returns nothing, or the answer is anything but Yes, nothing is
	 * changed.
	 */
	private void editGroupBtnCliked() {
		try {
		
			
			
			List<String> sel_group = getSelectedGroups();
			String last_g = sel_group.get(sel_group.size()-1);
			List<String> before_group = getGroupWhereToInsert(true);
			String mesg = "Todos os materiais n\u00E3o edit\u00E1veis pelo utilizador no grupo n\u00E3o ser\u00E3o movidos para o novo grupo";
			GUIAux.showWarningMessage(shell, "Materiais de envolvente", mesg);
			NameEditWindow win = new NameEditWindow(shell);
			// The name dialog gets the parent path and the current last name, so only the last
			// segment is edited.
			List<String> new_name_group = win.open(sel_group.subList(0, sel_group.size()-1), last_g);
		
			if(new_name_group==null || new_name_group.isEmpty()) return;
			String mssg = "Tem a certeza que deseja renomear o grupo ?\nEsta ac\u00E7\u00E3o n\u00E3o pode ser desfeita.";
			int res = GUIAux.showQuestionMessage(shell, "Renomear material de envolvente", mssg, SWT.YES | SWT.NO);
			if(res!=SWT.YES) return;
			
			
			TreeItem[] selected_items = groupsTree.getSelection();
			TreeItem selected_item = null;
			if(selected_items.length>0) {
				selected_item = selected_items[0];
			}
			String rep_g = new_name_group.get(new_name_group.size()-1);
			if(selected_item!=null)
				selected_item.setText(rep_g);
			for(int key:twinMaterials.keySet()) {
				SurroundingMaterial sm = twinMaterials.get(key);
				sm.setGroups(new_name_group);
			}
			// before_group equals sel_group here, since both are built from the selected item and
			// its ancestors.
			SurroundingsDBase.replaceMaterialGroups(before_group, new_name_group, null);
			
			
		
		}catch(EUserException e) {
			Globals.coreWorker.sendCrashError(e,true);
			String mess = "Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
			return;
		}
		
	}
	
	

	
	/**
	 * Works like addGroupBtnClicked, but the name dialog starts from the selected item's full
	 * path, so the answer nests under it.
	 */
	private void addSubGroupBtnCliked() {
		
		List<String> gr = getGroupWhereToInsert(true);
		
		NameEditWindow win = new NameEditWindow(shell);
		List<String> new_group = win.open(gr);
		if(new_group!=null && !new_group.isEmpty()) {
			for(int key:twinMaterials.keySet()) {
				SurroundingMaterial sm = twinMaterials.get(key);
				sm.setGroups(new_group);
			}
			setGroupsData();
		}
	}
	
	/**
	 * Name, unit name, unit code and description base are shared by all variations. The trimmed
	 * text of each field is copied into every twin, so editing a field while one variation is
	 * selected changes them all. The description box is then regenerated.
	 */
	private void editFieldsChanged() {
		String mat_name = materialNameEdit.getText().trim();
		String unit_name = unitNameEdit.getText().trim();
		String unit_code = unitCodeEdit.getText().trim();
		String mat_description = descriptionBaseTextEdit.getText().trim();
		
		for(int key:twinMaterials.keySet()) {
			SurroundingMaterial mat = twinMaterials.get(key);
			mat.setUnitName(unit_name);
			mat.setUnitCode(unit_code);
			mat.setDescription(mat_description);
			mat.setName(mat_name);
		}
		writeDescription();
		
	}
	
	/**
	 * Starts the new variation from a clone of the selected one, so the dialog opens with its
	 * values. Without a selection it takes the twin at key size()-1; if that key is absent, a
	 * blank material is used and a crash message is sent. With no twins at all it starts blank.
	 */
	private void newVariationBtnCliked() {
		
		SurroundingMaterial n_mat = null;
		if(material!=null) {
			try {
				n_mat = material.clone();
			} catch (CloneNotSupportedException e) {}
		}else if(twinMaterials.size()>0){
			try {
				SurroundingMaterial lmat = twinMaterials.get(twinMaterials.size()-1);
				if(lmat==null) {
					n_mat = new SurroundingMaterial();
					Globals.coreWorker.sendCrashMessage("NewMaterialWindow->newVariationBtnCliked-> lmat is null");
				}else {
					n_mat = lmat.clone();
				}
			} catch (CloneNotSupportedException e) {}
		}else {
			n_mat  = new SurroundingMaterial();
		}
		
		NewMaterialVariationWindow win = new NewMaterialVariationWindow(shell);
		SurroundingMaterial mat = win.open(n_mat);
		if(mat!=null) {
			for(int key:twinMaterials.keySet()) {
				SurroundingMaterial exmaterial = twinMaterials.get(key);
				// A variation counts as a duplicate when its unit value is equal and its thermal
				// value compares == to an existing twin's; in that case nothing is added and the
				// method returns before refreshing the table.
				if(exmaterial.getUnitValue().equals(mat.getUnitValue()) && exmaterial.getCTherm() == mat.getCTherm()) {
					GUIAux.showWarningMessage(shell, "Erro", "A varia\u00E7\u00E3o de material j\u00E1 existe.\nPara alterar a existente escolha editar.");
					return;
				}
			}
			// The new entry takes the key one past the largest present key, so no entry is
			// overwritten even after removals.
			int nextKey = twinMaterials.isEmpty() ? 0 : Collections.max(twinMaterials.keySet()) + 1;
			twinMaterials.put(nextKey, mat);
			// The new variation becomes the selection, so updateVariations highlights its row.
			material = mat;
		}
		updateVariations();

		
	}
	
	/**
	 * Opens the selected variation in the variation dialog and puts the result under the same key
	 * as the entry equal to it. Apply later compares that entry with the original stored under the
	 * key. Cancelling leaves the map unchanged, but the table is refreshed either way.
	 */
	private void editVariationBtnCliked() {
		if(material!=null) {
			NewMaterialVariationWindow win = new NewMaterialVariationWindow(shell);
			SurroundingMaterial newmaterial = win.open(material);
			if(newmaterial!=null) {
				for(int key:twinMaterials.keySet()) {
					SurroundingMaterial smat = twinMaterials.get(key);
					if(smat.equals(material)) {
						twinMaterials.put(key, newmaterial);
						material = newmaterial;
						break;
					}
				}
			}
			updateVariations();
		} else {
			GUIAux.showWarningMessage(shell, "Erro", "N\u00E3o possui nenhuma varia\u00E7\u00E3o de material seleccionada");
		}
		
	}
	
	/**
	 * Removes the selected variation from the working map only; its database row is deleted when
	 * Apply finds the key missing. A variation already used by a solution is refused before the
	 * user is asked.
	 */
	private void removeVariationBtnCliked() {
		try {
		if(material==null) {
			GUIAux.showWarningMessage(shell, "Erro", "N\u00E3o possui nenhuma varia\u00E7\u00E3o de material seleccionada");
			return;
		}
		if(SurroundingsDBase.materialExistsInSolutions(material, null)) {
			String mssg = "N\u00E3o \u00E9 poss\u00EDvel eliminar a varia\u00E7\u00E3o de material seleccionado porque faz parte de uma"
					+ " solu\u00E7\u00E3o.";
			GUIAux.showWarningMessage(shell, "Erro", mssg);
			return;
		}
		String mssg = "Tem a certeza que quer eliminar a varia\u00E7\u00E3o de material seleccionada ?";
		int reply = GUIAux.showQuestionMessage(shell, "Aviso", mssg, SWT.YES | SWT.NO);
		if(reply!=SWT.YES) return;
		
		for(int key:twinMaterials.keySet()) {
			SurroundingMaterial smat = twinMaterials.get(key);
			if(smat.equals(material)) {
				// Breaking right after the removal keeps the for-each loop from touching the
				// changed key set, which would throw ConcurrentModificationException. The emptied
				// key stays vacant, and Apply reads that gap as a deletion.
				twinMaterials.remove(key);
				break;
			}
		}
		// The table is rebuilt while material still refers to the removed object, so no row gets
		// selected. Clearing material and calling variationSelected then empties the description.
		updateVariations();
		material = null;
		
		variationSelected();
		
		}catch (EUserException e){
			Globals.coreWorker.sendCrashError(e,true);
			String mess = "Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
			return;
		}
	}
	
	/**
	 * Saves every twin as a new database material. forceFocus first fires the text fields'
	 * focus-lost handlers, so their latest text is in the twins. When originals were loaded, the
	 * user must confirm saving them as a new material, with a different question for an import.
	 */
	private void addBtnCliked() {
		
		shell.forceFocus();
		
		boolean is_user_editable = userEditable.getSelection();
		
		if(oldTwinMaterials.size()!=0) {
			if(!isImport) {
				String mssg = "Est\u00E1 a editar um material.\nDe certeza que quer aplicar as altera\u00E7\u00F5es como um novo material ?";
				int reply = GUIAux.showQuestionMessage(shell, "Aviso", mssg, SWT.YES | SWT.NO);
				if(reply!=SWT.YES) return;
			}else {
				String mssg = "Est\u00E1 a importar um material que j\u00E1 possui varia\u00E7\u00F5es na base de dados.\n"
						+ "Para adicionar o material como uma varia\u00E7\u00E3o do existente deve utilizar aplicar.\n"+
						"Quer continuar e adicionar o material e varia\u00E7\u00F5es como um novo material ?";
				int reply = GUIAux.showQuestionMessage(shell, "Aviso", mssg, SWT.YES | SWT.NO);
				if(reply!=SWT.YES) return;
			}
		}
		// The groups come from the full path of the tree item selected at this moment, which
		// decides where the material is stored.
		List<String> groups = getGroupWhereToInsert(true);
		for(int key:twinMaterials.keySet()) {
			SurroundingMaterial mat = twinMaterials.get(key);
			mat.setGroups(groups);
		}
		for(int key:twinMaterials.keySet()) {
			SurroundingMaterial mat = twinMaterials.get(key);
			// Each twin gets the user-defined flag before insertion. The first failing insert
			// shows the error and returns, so earlier twins stay added and the dialog stays open.
			if(mat!=null)
				try {
					mat.setUserDefined(is_user_editable);
					SurroundingsDBase.addMaterialToDB(mat, null, true);
				} catch (EUserException e) {
					GUIAux.showWarningMessage(shell, "Erro", "Erro ao adicionar o material \u00E0 base de dados\n"+e.getMessage());
					return;
				}
		}
		// Only after all inserts succeed is the project flagged as changed and the selected
		// variation returned.
		Globals.coreWorker.setProjectChanged();
		GUIAux.showWarningMessage(shell, "Material", "Material adicionado com sucesso.");
		result = material;
		shell.close();
		
	}
	
	/**
	 * Replaces the loaded originals with the working copies, matching them by key. Pass one walks
	 * the originals: a key missing from the twins is deleted unless a solution uses it, in which
	 * case it is kept with a warning. A key whose twin differs according to areMaterialsEqual is
	 * deleted too. Pass two inserts each twin that has no equal original at its key. Example:
	 * originals {0:A, 1:B} and twins {0:A2, 1:B} delete A, add A2 and leave B untouched.
	 */
	private void applyBtnCliked() {
		
		shell.forceFocus();
		try {
			if(oldTwinMaterials.size()==0) {
				String mssg = "N\u00E3o se encontra a editar materiais. Utilize Adicionar.";
				GUIAux.showWarningMessage(shell, "Erro", mssg);
				return;
			}
			// Key 0 holds the first original loaded by setUp whenever the map is non-empty.
			String old_name = oldTwinMaterials.get(0).getName();
			String mess = "Tem a certeza que quer substituir na base de dados os Materiais de Envolventes '"
					+old_name+"' por estes em edi\u00E7\u00E3o ?";
			int resi = GUIAux.showQuestionMessage(shell, "Substituir Materiais de Envolventes", mess, SWT.YES | SWT.NO);
			if(resi!=SWT.YES) return;
			
			boolean is_user_editable = userEditable.getSelection();
			
			List<String> groups = getGroupWhereToInsert(true);
			for(int key:twinMaterials.keySet()) {
				SurroundingMaterial mat = twinMaterials.get(key);
				mat.setGroups(groups);
			}
			
			for(int key:oldTwinMaterials.keySet()) {
				SurroundingMaterial old_m = oldTwinMaterials.get(key);
				if(!twinMaterials.containsKey(key)) {
					if(SurroundingsDBase.materialExistsInSolutions(old_m, null)) {
						String mssg = "N\u00E3o foi poss\u00EDvel eliminar uma varia\u00E7\u00E3o de material porque faz parte de"
								+ " uma solu\u00E7\u00E3o.";
						GUIAux.showWarningMessage(shell, "Erro", mssg);
						continue;
					}
					SurroundingsDBase.removeMaterialFromDB(old_m, null); 
				}else {
					SurroundingMaterial new_mat = twinMaterials.get(key);
					if(!SurroundingKernel.areMaterialsEqual(old_m,new_mat, true)) {
						SurroundingsDBase.removeMaterialFromDB(old_m, null); 
					}
					
				}
				}
			
			// An imported variation sits at a key past the originals, so it has no counterpart and
			// is inserted.
			for(int key:twinMaterials.keySet()) {
				SurroundingMaterial new_m = twinMaterials.get(key);
				
				boolean mat_found = false;
				
				if(oldTwinMaterials.containsKey(key)){
					SurroundingMaterial old_m = oldTwinMaterials.get(key);
					if(SurroundingKernel.areMaterialsEqual(old_m,new_m, true)){
						mat_found = true;
					}
				}
				
				if(!mat_found) {
					new_m.setUserDefined(is_user_editable);
					try {
						new_m.setUserDefined(is_user_editable);
						SurroundingsDBase.addMaterialToDB(new_m, null, true);
					} catch (EUserException e) {
						GUIAux.showWarningMessage(shell, "Erro", "Erro ao adicionar o material \u00E0 base de dados\n"+e.getMessage());
						return;
					}	
				}
			
			}
			Globals.coreWorker.setProjectChanged();
			result = material;
			shell.close();
			
		}catch (EUserException e){
			Globals.coreWorker.sendCrashError(e,true);
			String mess = "Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
			return;
		}
	}
	
	/**
	 * Closes without writing anything, so result keeps its current value.
	 */
	private void cancelBtnCliked() {
		shell.close();
	}
	
	/**
	 * Maps the selected table row back to a twin by rebuilding the first-column label (unit value,
	 * a space, then unit code) exactly as updateVariations writes it. When two variations share a
	 * label, the first in key order wins. No selection, or no match, sets material to null.
	 */
	private void variationSelected() {
		boolean found = false;
		TableItem[] selected = materialVariationTable.getSelection();
		
		
		if(selected.length>0) {
			TableItem sitem = selected[0];
			if(sitem!=null) {
			String text = sitem.getText(0);
				for(int key:twinMaterials.keySet()) {
					SurroundingMaterial variation = twinMaterials.get(key);
					if(variation==null) continue;
					String code = variation.getUnitValue()+" "+variation.getUnitCode();
					if(code.equals(text)){
						material = variation;
						found = true;
						break;
					}
				}
			}
			
		}
		if(!found) {
			material = null;
		}
		writeDescription();
	}

	
	/**
	 * Loads the database list and the working set. For an existing material, each of its twins is
	 * stored both as an original and as a clone under keys 0, 1, 2 and so on. An import then
	 * appends a clone of the given material at the next key and selects it; otherwise the clone at
	 * key 0 is selected. A null material starts a single blank entry at key 0. A database error
	 * shows a warning and leaves the dialog with whatever was loaded.
	 */
	private void setUp() {
		try {
			materialDbase = SurroundingsDBase.getSurroundingMaterialsLst(null);
			
			
			boolean isNew = false;
			if(material==null) isNew = true;
			if(material!=null) {
				List<SurroundingMaterial> oldLst = SurroundingsDBase.getTwinMaterials(material, null);
				SurroundingMaterial msel = null;
				int currentKey = 0;
				for(SurroundingMaterial mat:oldLst) {
					try {
						// The original is stored before cloning. If a clone fails, the key is not
						// advanced, so the next material overwrites that key and both maps stay
						// aligned.
						oldTwinMaterials.put(currentKey,mat);
						twinMaterials.put(currentKey, mat.clone());
						currentKey++;
					} catch (CloneNotSupportedException e) {}
				}
				
				if(isImport) {
					try {
						SurroundingMaterial edit_mat = material.clone();
						msel = edit_mat;
						twinMaterials.put(currentKey, edit_mat);
						currentKey++;
					} catch (CloneNotSupportedException e) {
					}
				}
				if(msel==null) {
					if(twinMaterials.size()>0) {
						// The selection becomes the clone, not the object passed in, so edits do
						// not touch the loaded originals. If no twins were loaded, material stays
						// the passed object.
						material = twinMaterials.get(0);
					}
				}else {
					material = msel;
				}
				
			}else {
				material = new SurroundingMaterial();
				twinMaterials.put(0, material);
			}
			userEditable.setVisible(false);
			
			// Only a new material gets a default group: baseGroup if given, otherwise the first
			// database material's groups. An import with no groups also gets the latter.
			if(isNew) {
				if(baseGroup!=null) {
					material.setGroups(baseGroup);
				}else {
					if(materialDbase.size()>0) {
						material.setGroups(materialDbase.get(0).getGroups());
					}
				}
			}
			
			if(isImport && material.getGroups().size()==0 && materialDbase.size()>0) {
				material.setGroups(materialDbase.get(0).getGroups());
			}
			
			// material must be set before the tree and fields are filled. variationSelected runs
			// last so that material is resolved again from the row that updateVariations
			// highlighted.
			setGroupsData();
			updateDataInFields();
			updateVariations();
			variationSelected();
		
		}catch (EUserException e){
			Globals.coreWorker.sendCrashError(e,true);
			String mess = "Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
			return;
		}
		
	}
	
	/**
	 * Rebuilds the table from the non-null twins in key order, with columns for label, thermal
	 * value, thickness in metres, Fixa or Variável from getIsFixedWidth, and mass. It reselects
	 * the row holding the very object in material. Columns are sized to their content, then the
	 * label column is fixed at 220 pixels.
	 */
	private void updateVariations() {
		materialVariationTable.removeAll();
		int not_null_itens = 0;
		for(int key:twinMaterials.keySet()) {
			SurroundingMaterial mat = twinMaterials.get(key);
			if(mat!=null) not_null_itens ++;
		}
		
		for(int key:twinMaterials.keySet()) {
			SurroundingMaterial variation = twinMaterials.get(key);
			if(variation==null) continue;
			TableItem item = new TableItem(materialVariationTable, SWT.NONE);
			item.setText(0,variation.getUnitValue()+" "+variation.getUnitCode());
			item.setText(1, Double.toString(variation.getCTherm()));
			item.setText(2, Double.toString(variation.getThickness())+" m");
			String name = "Vari\u00E1vel";
			if(variation.getIsFixedWidth()) name = "Fixa";
			
			item.setText(3, name);
			item.setText(4, Double.toString(variation.getMass()));
			
			if(variation == material) {
				materialVariationTable.select(materialVariationTable.indexOf(item));
			}
			
		}
		
		for(TableColumn tc:materialVariationTable.getColumns()) {
			try {
				tc.pack();
				}catch(Exception e) {
					Globals.coreWorker.sendCrashError(e,true);
				}
		}
		TableColumn tc = materialVariationTable.getColumn(0);
		tc.setWidth(220);
		
		writeDescription();
	}
	
	
	
	
	/**
	 * Loads the shared fields from the selected variation; with nothing selected the fields keep
	 * their current text.
	 */
	private void updateDataInFields() {
		if(material!= null) {
			materialNameEdit.setText(material.getName());
			unitNameEdit.setText(material.getUnitName());
			unitCodeEdit.setText(material.getUnitCode());
			descriptionBaseTextEdit.setText(material.getDescription());
			setGroupsData();
			writeDescription();
		} 
	}
	
	/**
	 * Clears the box when nothing is selected; otherwise shows the core worker's generated
	 * description of the selected variation.
	 */
	private void writeDescription() {
		if(material == null) {
			descriptionTextEdit.setText("");
		}else {
			String sdes = Globals.coreWorker.getDescription(material, false);
			descriptionTextEdit.setText(sdes);
		}
	}
	
	/**
	 * Rebuilds the tree from the groups of every database material, then the selected variation's
	 * groups with the last argument true, then every twin's groups. This way, paths that exist
	 * only in the working copies still appear.
	 */
	private void setGroupsData() {
		groupsTree.removeAll();
		for(SurroundingMaterial mat:materialDbase) {
			GUIAux.setGroupsInTree(groupsTree, mat.getGroups(), false);
		}
		if(material != null) {
			GUIAux.setGroupsInTree(groupsTree, material.getGroups(), true);
		}
		for(int key:twinMaterials.keySet()) {
			SurroundingMaterial mat = twinMaterials.get(key);
			GUIAux.setGroupsInTree(groupsTree, mat.getGroups(), false);
		}
	}
}
