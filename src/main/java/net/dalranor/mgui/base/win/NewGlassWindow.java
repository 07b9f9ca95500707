/*
 * Modal SWT dialog for editing or creating one Glass record. The dialog holds a tree of group
 * paths, fields for name, U, G, mass and type, and a computed full description. open stores the
 * original glass and builds the widgets. setUp then loads the program database's glass list,
 * clones the original (or makes a new Glass), fills the type combo and fields, and draws the tree.
 * The event loop runs until the shell is disposed. Edits and tree selections go into the working
 * copy. Aplicar writes that copy over the original in the program database and/or the active
 * project; Adicionar inserts it as a new database record. Both set result before closing, so open
 * returns null when the user leaves any other way.
 */
package net.dalranor.mgui.base.win;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.NameEditWindow;
import net.dalranor.mproj.envelope.Glass;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.utils.DMath;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

class NewGlassWindow extends Dialog {

	/**
	 * Glasses read from the program database in setUp; used only to build the group tree.
	 */
	private List<Glass> dbglassLst = null;
	/**
	 * Glass passed to open. Null means a new glass is being created, and Aplicar then refuses and
	 * points the user to Adicionar.
	 */
	private Glass originalGlass=null;
	/**
	 * Working copy that every field and tree edit writes into. The original is only touched when
	 * Aplicar replaces it or a group rename matches its path.
	 */
	private Glass glass=null;
	/**
	 * True when the original comes from the program database, false when it comes from the active
	 * project. Decides which store Aplicar writes first and which one it offers as a follow-up.
	 */
	private boolean isProgramDb=true;
	/**
	 * Only read in the program-database branch of Aplicar. There, true inserts the glass as a new
	 * record and skips the project check.
	 */
	private boolean isImport=false;
	/**
	 * Stays null unless Aplicar or Adicionar succeeds; open returns it.
	 */
	private Glass result;
	private Shell shell;
	private Tree groupsTree;
	private Label addBtn;
	private Label editBtn;
	private Label subBtn;
	private Label label;
	private Text nameEdit;
	private Label label_2;
	private Text uEdit;
	private Text fsEdit;
	private Label label_3;
	private Text massEdit;
	private Label label_4;
	private Label label_5;
	private Combo glassTypeCombo;
	private Label lblDescrioCompleta;
	private Text designationEdit;
	private Button acceptBtn;
	private Button cancelBtn;
	private Label lblBaseDaDescrio;
	private Text designationTextEdit;
	private Button userEditable;
	private Button addGlassBtn;
	private Composite composite;
	/**
	 * Recomputed by every setGlassData call; false makes Aplicar and Adicionar stop before
	 * touching any store.
	 */
	private boolean glassDataValid=true;

	/**
	 * Create the dialog.
	 */
	NewGlassWindow(Shell parent) {
		super(parent);
		setText("Vidro");
	}
	
	/**
	 * Open the dialog.
	 * @return the result
	 */
    Glass open(Glass glass, boolean programDB) {
    	// Passes isImport as false, so a dialog opened here always takes the replace path of
    	// Aplicar.
    	return open(glass, programDB, false);
    }
    
    private Glass open(Glass glass, boolean isProgramDB, boolean isImport) {
		this.originalGlass=glass;
		this.isProgramDb=isProgramDB;
		this.isImport=isImport;
		
		

		// Must run before setUp, which fills the combo, fields and tree that this creates.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		
		// Runs after the shell is open, so a database error in setUp shows its warning over a
		// visible dialog.
		setUp();
		
		
		// Exceptions thrown by event handlers are reported through sendCrashError and the loop
		// goes on, so one failing handler does not close the dialog.
		while (!shell.isDisposed()) {
			try {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
			} catch(Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}
    

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		
		shell.setMinimumSize(new Point(560, 370));
		Font font = Globals.coreWorker.normalFont;
		
		shell.setFont(font);
		shell.setText("Vidro");
		shell.setSize(559, 369);
		// Nine columns. The tree spans eight columns and three rows, so the three icon labels
		// stack in the ninth column beside it. Every later row's spans add up to nine, e.g. label
		// 1 + name field 8, base label 2 + base text 7.
		shell.setLayout(new GridLayout(9, false));
		
		groupsTree = new Tree(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		groupsTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 3));
		groupsTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				treeGroupsSelected();
			}
		});
		groupsTree.setFont(font);
		
		// The group buttons are image Labels driven by mouseDown, not Buttons with selection
		// events.
		addBtn = new Label(shell, SWT.PUSH);
		addBtn.setToolTipText("Criar um novo grupo");
		addBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				addGroupBtnClicked();
			}
		});
		GridData gd_addBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_addBtn.heightHint = 24;
		gd_addBtn.widthHint = 24;
		addBtn.setLayoutData(gd_addBtn);
		addBtn.setImage(SWTResourceManager.getImage(NewGlassWindow.class, "/112_16.png"));
		addBtn.setFont(font);
		
		subBtn = new Label(shell, SWT.PUSH);
		subBtn.setToolTipText("Criar um sub-grupo no grupo selecionado");
		subBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				addSubGroupBtnClicked();
			}
		});
		GridData gd_subBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_subBtn.heightHint = 24;
		gd_subBtn.widthHint = 24;
		subBtn.setLayoutData(gd_subBtn);
		subBtn.setImage(SWTResourceManager.getImage(NewGlassWindow.class, "/newdoc.png"));
		subBtn.setFont(font);
		
		editBtn = new Label(shell, SWT.PUSH);
		editBtn.setToolTipText("Editar o grupo ou sub-grupo selecionado");
		editBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				editGroupBtnCliked();
			}
		});
		GridData gd_editBtn = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		gd_editBtn.heightHint = 24;
		gd_editBtn.widthHint = 24;
		editBtn.setLayoutData(gd_editBtn);
		editBtn.setImage(SWTResourceManager.getImage(NewGlassWindow.class, "/64_16.png"));
		editBtn.setFont(font);
		
		label = new Label(shell, SWT.NONE);
		label.setFont(font);
		label.setText("Nome");
		
		nameEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		nameEdit.setToolTipText("Designa\u00E7\u00E3o do vidro");
		nameEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1));
		// The name only reaches the glass when the field loses focus, or when Aplicar or Adicionar
		// reads it directly.
		nameEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				nameChanged();
			}
		});
		nameEdit.setFont(font);
		
		lblBaseDaDescrio = new Label(shell, SWT.NONE);
		lblBaseDaDescrio.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 2, 1));
		lblBaseDaDescrio.setFont(font);
		lblBaseDaDescrio.setText("Base da descri\u00E7\u00E3o");
		
		designationTextEdit = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		designationTextEdit.setToolTipText("Texto base da descri\u00E7\u00E3o do vidro");
		GridData gd_designationTextEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1);
		gd_designationTextEdit.heightHint = 50;
		designationTextEdit.setLayoutData(gd_designationTextEdit);
		// The base text has no other path into the glass. Aplicar and Adicionar get it committed
		// by forcing focus onto the shell, which fires this handler.
		designationTextEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				designationBaseChanged();
			}
		});
		designationTextEdit.setEnabled(true);
		designationTextEdit.setFont(font);
		
		label_2 = new Label(shell, SWT.NONE);
		label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_2.setFont(font);
		label_2.setText("U vidro");
		
		// U, G and mass have no listeners. They are parsed only by setGlassData when Aplicar or
		// Adicionar is pressed.
		uEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		uEdit.setToolTipText("Coeficiente de transmiss\u00E3o t\u00E9rmica do vidro");
		GridData gd_uEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_uEdit.widthHint = 45;
		uEdit.setLayoutData(gd_uEdit);
		uEdit.setFont(font);
		
		label_3 = new Label(shell, SWT.NONE);
		label_3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_3.setFont(font);
		label_3.setText("G");
		
		fsEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		fsEdit.setToolTipText("Fator solar do vidro");
		GridData gd_fsEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_fsEdit.widthHint = 45;
		fsEdit.setLayoutData(gd_fsEdit);
		fsEdit.setFont(font);
		
		label_4 = new Label(shell, SWT.NONE);
		label_4.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_4.setFont(font);
		label_4.setText("Massa (kg/m\u00B2)");
		
		massEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		massEdit.setToolTipText("Massa do vidro");
		GridData gd_massEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_massEdit.widthHint = 45;
		massEdit.setLayoutData(gd_massEdit);
		massEdit.setFont(font);
		
		label_5 = new Label(shell, SWT.NONE);
		label_5.setFont(font);
		label_5.setText("Tipo");
		
		// Read-only, so the text is always one of the enum names added in setUp, which
		// GlassTypeEn.fromName later parses back.
		glassTypeCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		glassTypeCombo.setToolTipText("Tipo de vidro");
		glassTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		glassTypeCombo.setFont(font);
		
		lblDescrioCompleta = new Label(shell, SWT.NONE);
		lblDescrioCompleta.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 9, 1));
		lblDescrioCompleta.setFont(font);
		lblDescrioCompleta.setText("Descri\u00E7\u00E3o completa");
		
		designationEdit = new Text(shell, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		designationEdit.setToolTipText("Texto final da descri\u00E7\u00E3o do vidro");
		GridData gd_designationEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 9, 1);
		gd_designationEdit.heightHint = 50;
		designationEdit.setLayoutData(gd_designationEdit);
		// Output only: shows the description computed by getDescription from the whole glass.
		designationEdit.setEditable(false);
		designationEdit.setEnabled(false);
		designationEdit.setFont(font);
		
		userEditable = new Button(shell, SWT.CHECK);
		userEditable.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 3, 1));
		userEditable.setFont(font);
		userEditable.setText("Edit\u00E1vel pelo utilizador");
		
		composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(3, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 6, 1));
		
		cancelBtn = new Button(composite, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnCliked();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Sair");
		
		acceptBtn = new Button(composite, SWT.PUSH);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acceptBtnCliked();
			}
		});
		acceptBtn.setFont(font);
		acceptBtn.setText("Aplicar");
		
		addGlassBtn = new Button(composite, SWT.NONE);
		GridData gd_addGlassBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_addGlassBtn.widthHint = 80;
		addGlassBtn.setLayoutData(gd_addGlassBtn);
		addGlassBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addGlassBtnClicked();
			}
		});
		addGlassBtn.setText("Adicionar");
		addGlassBtn.setFont(font);
		GUIAux.packWindow(shell);
	}
	

	private void treeGroupsSelected() {
		List<String> groups=getSelectedGroups();
		// Tree selection immediately becomes the working glass's group path, root first.
		glass.setGroups(groups);
	}

	/**
	 * Climbs from the selected item to the root, then reverses. For example, selecting B under A
	 * collects [B, A] and returns [A, B]. With nothing selected it returns an empty list. Only the
	 * first selected item counts, matching the tree's SINGLE style.
	 */
	private List<String> getSelectedGroups() {
		TreeItem[] itemsSel = groupsTree.getSelection();
		TreeItem itemSel = null;
		if (itemsSel.length > 0)
			itemSel = itemsSel[0];
		List<String> groups = new ArrayList<String>();
		if (itemSel != null) {	// um grupo selecionado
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
	
	/**
	 * Adiciona um novo grupo na mesma hierarquia da árvore
	 */
	private void addGroupBtnClicked() {
		NameEditWindow win=new NameEditWindow(this.shell);
		List<String> gr=null;
		// Passes the current path only when it has at least two levels, e.g. [A] gives null and
		// [A, B] gives [A, B]. The returned path then becomes the working glass's groups.
		if (this.glass.getGroups().size()>1)
			gr=this.glass.getGroups();
		List<String> new_group=win.open(gr);
		if (new_group.size()>0) {
			this.glass.setGroups(new_group);
			// The new group exists only as the working glass's path until a glass is saved.
			// Redrawing adds it to the tree through that path.
			drawGroupsList();
		}
	}
	
	/**
	 * Edita o nome do sub-grupo, atualizando a base de dados
	 */
	private void editGroupBtnCliked() {
    	try {
	        List<String> sel_group=getSelectedGroups();
	        if (sel_group.isEmpty())
	        	return;
	    	String last_g=sel_group.get(sel_group.size()-1);
	    	// Called with true, this is the same full path as sel_group. It is kept as the old
	    	// path for the matching checks and the database rename below.
	    	List<String> before_group=getGroupWhereToInsert(true);
	    	String mesg="Todos os vidros não editáveis pelo utilizador no grupo não serão movidos para o novo grupo";
	    	GUIAux.showWarningMessage(this.shell, "Vidros", mesg);
	        NameEditWindow win=new NameEditWindow(this.shell);
	        // The editor gets the parent path and the current last name. Its result is the full
	        // new path, whose last element is the new name.
	        List<String> new_name_group=win.open(sel_group.subList(0, sel_group.size()-1), last_g);
	        if (new_name_group==null || new_name_group.isEmpty())
	        	return;
	        String mssg="Tem a certeza que deseja renomear o grupo?\nEsta acção não pode ser desfeita.";
	        int res=GUIAux.showQuestionMessage(shell, "Renomear grupo", mssg, SWT.YES|SWT.NO);
	        if (res!=SWT.YES)
	        	return;
	    	TreeItem[] selected_items=groupsTree.getSelection();
	    	TreeItem selected_item=null;
	        if (selected_items.length>0)
	        	selected_item=selected_items[0];
	        String rep_g=new_name_group.get(new_name_group.size()-1);
	        if (selected_item!=null)
	        	selected_item.setText(rep_g);
	        // Only glasses whose group path equals the renamed path exactly are moved. A glass in
	        // a sub-group of it keeps its old path here.
	        if (this.originalGlass!=null && before_group.equals(this.originalGlass.getGroups()))
	        	this.originalGlass.setGroups(new_name_group);
	        if (this.glass!=null && before_group.equals(this.glass.getGroups()))
	        	this.glass.setGroups(new_name_group);
	    	// The database rename comes last, after the tree and any glass copy in the renamed group
	    	// already hold the new path; if it throws, those changes are not undone.
	    	WindowsDBase.replaceGlassSolutionGroups(before_group, new_name_group, null);
    	} catch(EUserException e) {
    		Globals.coreWorker.sendCrashError(e, true);
			String mess="Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(this.shell, "Erro", mess);
    	}
	}
	
	/**
	 * Adiciona um grupo dentro do que se encontra selecionado
	 */
	private void addSubGroupBtnClicked() {
		// Passing true includes the selected item, so the new group is created beneath it. With no
		// selection the path is empty and the group starts at the root.
		List<String> gr=getGroupWhereToInsert(true);
		NameEditWindow win=new NameEditWindow(this.shell);
		List<String> new_group=win.open(gr);
		if (new_group.size()>0) {
			this.glass.setGroups(new_group);
			drawGroupsList();
		}
	}
	
	/**
	 * Obtém o caminho de grupos do item selecionado na árvore.
	 * @param inSubgroup passar <i>true</i> para incluir o próprio
	 * grupo selecionado
	 * @return List<String> - lista de o grupo e subgrupo selecionados, 
	 * o que se encontra selecionado está no fim da lista.   
	 */
	private List<String> getGroupWhereToInsert(boolean inSubgroup) {
		// Returns the selected item's path, root first. For C under B under A, true collects [C,
		// B, A] and reverses it to [A, B, C]. False leaves out the selected item and gives [A, B].
		List<String> gr=new ArrayList<String>();
    	TreeItem[] selected_items=groupsTree.getSelection();
    	TreeItem selected_item=null;
        if (selected_items.length>0)
        	selected_item=selected_items[0];
    	if (selected_item!=null) {
        	if (inSubgroup)
        		gr.add(selected_item.getText(0));
        	 
        	TreeItem parent_item=selected_item.getParentItem();
        	while (parent_item!=null) {
        		gr.add(parent_item.getText(0));
        		parent_item=parent_item.getParentItem(); 
        	}
    	}
    	Collections.reverse(gr);  
    	return gr;
	}


	private void nameChanged() {
		if (this.glass==null)
			return;
		// The full description depends on the name, so it is recomputed after each name change.
		setGlassName();
		getDescription();
		
	}
	
	private void setGlassName() {
		String name=this.nameEdit.getText().trim();
		glass.setName(name);
	}
	
	private void designationBaseChanged() {
		// Stores the raw text without trimming, then refreshes the computed description.
		this.glass.setDescription(designationTextEdit.getText());
		getDescription();
	}
	
	private void acceptBtnCliked() {
		// Taking focus fires focusLost on the name and base-description fields, so text still
		// being typed is committed before the glass is read.
		this.shell.forceFocus();
		
		try {

		setGlassName();
		// On bad numbers setGlassData warns and the save below is not done.
		setGlassData();
		if (!glassDataValid)
			return;
		// Tracks database failures. EUserException from the store calls is caught locally so the
		// user sees one generic message rather than the outer handler's.
		boolean result=true;
		this.glass.setUserDefined(true);
		// Groups come from the tree selection at this moment and replace whatever path the glass
		// held. With nothing selected the glass ends with an empty path. This happens before the
		// null-original check, so even a refused Aplicar changes the working copy's groups.
		List<String> groups=getGroupWhereToInsert(true);
		this.glass.setGroups(groups);
		Project proj_active=Globals.coreWorker.getActiveProject();
	   	ProjectSolutions solutions=proj_active.getSolutions();
		if (this.originalGlass==null) {
			String mesg="Não se encontra a editar um vidro.\nDeve utilizar o botão 'Adicionar'";
			GUIAux.showWarningMessage(shell, "Aplicar", mesg);
			return;
		} else {
			String mesg="Tem a certeza que quer alterar o vidro '"+
					this.originalGlass.getName()+"' por este em edição?";
			int res=GUIAux.showQuestionMessage(shell, "Substituir vidro", mesg, SWT.YES|SWT.NO);
			if (res!=SWT.YES)
				return;
			if (this.isProgramDb) {
				if (!this.isImport) {
					try {
						WindowsDBase.replaceGlassInDB(this.originalGlass, this.glass, null);
					} catch(EUserException eue) {
						result=false;
					}
				} else {
					try {
						// In import mode the glass is stored as a new record, and the id the
						// database returns is kept on the working copy.
						String ins_glass_id=WindowsDBase.addGlassToDB(this.glass, null, false, true);
						this.glass.setId(ins_glass_id);
					} catch(EUserException eue) {
						result=false;
					}
				}
				// The project is offered the same replacement only when it already holds a glass
				// with the original's group path and name.
				if (!this.isImport && solutions.checkExistingGlass(originalGlass.getGroups(), originalGlass.getName())) {
					String mssg="O vidro também existe no projecto.\nPretende efectuar a alteração aí também ?";
					res=GUIAux.showQuestionMessage(shell, "Alterar no projecto", mssg, SWT.YES|SWT.NO);
					if (res==SWT.YES)
						solutions.replaceGlass(this.originalGlass, this.glass);
				}
			} else {	// alterar no projecto
				// From the project, the replacement is applied right after the first confirmation.
				// The program database is asked about only when it knows the original glass.
				solutions.replaceGlass(this.originalGlass, this.glass);
				if (WindowsDBase.glassIdInDB(originalGlass, true, null)!=null) {
					String mssg="O vidro também existe na base de dados do programa.\nPretende efectuar a alteração aí também ?";
					res=GUIAux.showQuestionMessage(shell, "Alterar no programa", mssg, SWT.YES|SWT.NO);
					if (res==SWT.YES) {
						try {
							WindowsDBase.replaceGlassInDB(originalGlass, glass, null);
						} catch(EUserException eue) {
							result=false;
						}
					}
				}
			}
		}
		// A database failure keeps the dialog open with result unset. A project replacement
		// already made in the project branch stays in place.
		if (!result) {
			String mesg1="Erro ao adicionar/alterar o vidro à base de dados";
			GUIAux.showWarningMessage(this.shell, "Vidro", mesg1);
		} else {
			// Success flags the project as changed and hands the working copy back through open.
			Globals.coreWorker.setProjectChanged();
			this.result=this.glass;
			this.shell.close();
		}
		} catch(EUserException e) {
			Globals.coreWorker.sendCrashError(e,true);
			String mess="Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(this.shell, "Erro", mess);
		}
		
	}
	
	/**
	 * Adiciona o vidro à base de dados do programa
	 */
	private void addGlassBtnClicked() {
		// Same preparation as Aplicar: commit focus, read the name, parse the numbers, mark as
		// user defined and take the path from the tree. There is no confirmation or original-glass
		// check, and the id returned by addGlassToDB is not kept.
		this.shell.forceFocus();
		setGlassName();
		setGlassData();
		if (!glassDataValid)
			return;
		boolean result=true;
		this.glass.setUserDefined(true);
		List<String> groups=getGroupWhereToInsert(true);
		this.glass.setGroups(groups);
		try {
			WindowsDBase.addGlassToDB(this.glass, null,false, true);
		} catch(EUserException eue) {
			result=false;
		}
		if (!result) {
			String mesg1="Erro ao adicionar/alterar o vidro à base de dados";
			GUIAux.showWarningMessage(this.shell, "Vidro", mesg1);
		} else {
			String mesg="O vidro foi adicionado com sucesso";
			// Success is reported through the warning dialog. This path does not call
			// setProjectChanged.
			GUIAux.showWarningMessage(this.shell, "Vidro", mesg);
			this.result=this.glass;
			this.shell.close();
		}
		
	}
	
	private void setGlassData() {
		// Reset on every call, so a previous failure does not block a corrected retry.
		glassDataValid=true;
		String uStr=this.uEdit.getText();
		String fsStr=this.fsEdit.getText();
		String massStr=this.massEdit.getText();
		String typeStr=this.glassTypeCombo.getText();
		try {
		// Values are set in order U, G, mass, type. The first NumberFormatException stops the
		// rest, and values already set stay on the glass. For example, a bad mass leaves the new U
		// and G applied and the type unchanged.
		glass.setU(DMath.toDouble(uStr));
		glass.setG(DMath.toDouble(fsStr));
		glass.setMass(DMath.toDouble(massStr));
		glass.setGlassType(GlassTypeEn.fromName(typeStr));
		} catch(NumberFormatException nfe) {
			glassDataValid=false;
			String mesg="Existem erros nos campos de dados";
			GUIAux.showWarningMessage(this.shell, "Vidro", mesg);
		}
	}

	private void cancelBtnCliked() {
		this.shell.close();
	}
	
	private void setUp() {
		try {
			// Loaded first because drawGroupsList reads this list.
			this.dbglassLst=WindowsDBase.getGlassLst(null, false);
			if (this.originalGlass!=null)
				try {
					// Edits go to a clone, so the original is unchanged until Aplicar. If cloning
					// throws, the exception is swallowed and the working glass stays null.
					this.glass=this.originalGlass.clone();
				} catch (CloneNotSupportedException e1) {
				}
			else
				this.glass=new Glass();
			// Items are added in enum order, using the same toName strings that writeGlassData
			// matches against.
			for(GlassTypeEn gt:GlassTypeEn.values())
				this.glassTypeCombo.add(gt.toName());
			this.userEditable.setVisible(false);	// sempre editáveis, retirar a opção
			// Needs both dbglassLst and the working glass set first; writeGlassData then fills the
			// fields from the working glass.
			drawGroupsList();
			writeGlassData();
		} catch(EUserException e) {
			Globals.coreWorker.sendCrashError(e,true);
			String mess="Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(this.shell, "Erro", mess);
		}
	}

	private void writeGlassData() {
		if (this.glass!=null) {
			this.nameEdit.setText(this.glass.getName());
			// Numbers are shown in Double.toString form, e.g. a U of 1 appears as "1.0", which
			// setGlassData parses back on Aplicar.
			this.uEdit.setText(Double.toString(this.glass.getU()));
			this.fsEdit.setText(Double.toString(this.glass.getG()));
			this.massEdit.setText(Double.toString(this.glass.getMass()));
			this.designationTextEdit.setText(this.glass.getDescription());
			getDescription();
			// Selects the combo item whose text equals the glass type's name. With no match, the
			// combo keeps no selection.
			for (int x=0; x<this.glassTypeCombo.getItemCount(); x++) {
				String str=this.glassTypeCombo.getItem(x);
				if (this.glass.getGlassType().toName().equals(str)) {
					this.glassTypeCombo.select(x);
					break;
				}
			}
		}
		this.userEditable.setSelection(this.glass.getUserDefined());

	}
	
	private void getDescription() {
		if (this.glass!=null) {
			// Clears the field before the coreWorker computes the description from the whole
			// current glass, name and base text included.
			this.designationEdit.setText("");
			String desc=Globals.coreWorker.getDescription(this.glass,false);
			this.designationEdit.setText(desc);
		}
		
	}
	
	/**
	 * Desenha a árvore com os grupos dos vidros da base de dados
	 * e do vidro em edição.
	 */
	private void drawGroupsList() {
		// Rebuilds the tree from scratch each time: first every stored glass's path, then the
		// working glass's path with the last argument set to true. A path only the working glass
		// holds is drawn too.
		this.groupsTree.removeAll();
		for (Glass glass:this.dbglassLst)
			GUIAux.setGroupsInTree(this.groupsTree, glass.getGroups(),false);
		if (this.glass!=null)
			GUIAux.setGroupsInTree(this.groupsTree, this.glass.getGroups(),true);
	}
	

}
