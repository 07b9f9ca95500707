/*
 * A modal SWT dialog where the user picks a shading device from the program database or from the
 * active project's list, then sets its colour, mobility and night-occlusion type. open stores the
 * caller's values, builds the widgets in createContents, fills them in setUp and runs the event
 * loop until the shell is disposed. The fields shading, colorSel, isMobile and nocc are shared by
 * every handler, and the two FromDb flags decide whether mobility and occlusion come from the
 * device or from the user's override. Selection, radio and add/edit/remove actions rebuild the
 * tree through updateShadingTree and then refresh the details through updateShadingData and
 * getDescription.
 */
package net.dalranor.mgui.base.win;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.envelope.den.NOcclusionEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.project.Project;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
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

/**
 * Shading devices window creator
 * <p>Creates the window for the shading devices selection, addition or edition
 */
public class ShadingWindow extends Dialog {
	/**
	 * Stays null until accept fills it, so cancelling or closing the window makes open return
	 * null.
	 */
	private List<Object> result;
	private Shell shell;
	/**
	 * The current device. Null means nothing is selected, and accept, edit, remove, mobility and
	 * occlusion changes then only show a warning.
	 */
	private Shading shading = null;
	/**
	 * The chosen colour. getDescription writes it into the current shading object.
	 */
	private ColorEn colorSel = null;
	/**
	 * The user's mobility choice, used only while isMobileFromDb is false.
	 */
	private boolean isMobile = false;
	/**
	 * The list behind the tree. shadingTreeSelected looks up the clicked item here by group path
	 * and name.
	 */
	private List<Shading> shadingList = new ArrayList<>();
	
	private Tree shadingTree;
	private Button acceptBtn;
	private Button cancelBtn;
	private Label label;
	private Text descriptionTextEdit;
	private Label lblCorDaProteco;
	private Combo colorCombo;
	private Label label_3;
	private Label label_4;
	private Label gSimpleGlassLabel;
	private Label label_6;
	private Label gDoubleGlassLabel;
	private Button opaceCheck;
	private Button bdShadingRadio;
	private Button projShadingRadio;
	/**
	 * True while the tree lists the project's shading solutions; false while it lists the program
	 * database.
	 */
	private boolean isProjectDbase = false;
	private Label removeBtn;
	private Label addBtn;
	private Label editBtn;
	private Button mobileCheck;
	/**
	 * When true, mobility is read from shading.isMobile(). It becomes false once the user toggles
	 * the mobile check and is never set back to true after that.
	 */
	private boolean isMobileFromDb = false;
	private Composite composite;
	private Label lblNewLabel;
	private Combo nOccCombo;
	private Composite composite_1;
	private Label lblNewLabel_1;
	private Label ite50Lbl;
	/**
	 * When true, the occlusion type is read from shading.getNoccType(). Every tree selection sets
	 * it back to true, which drops any earlier occlusion override.
	 */
	private boolean isNoccFromDb = false;
	private NOcclusionISO10077En nocc = null;
	private Composite composite_2;
	private Label drValLbl;

	/**
	 * Creates a new shading window
	 * @param parent parent object
	 */
	public ShadingWindow(Shell parent) {
		super(parent);
		setText("Protecção solar");
	}

	/**
	 * Opens the window
	 * @param shading Shading device
	 * @param color Color type
	 * @param isMobile Specifies if it is mobile
	 * @param isProjectDB Specifies if object is from project group
	 * @param nocc Night occlusion type
	 * @return An object where, at index 0, the selected shading device is located and at index 1
	 * is the color type (ColorEn) selected. At index 2 the mobility state is located and at 
	 * index 3 the night occlusion position is located
	 */
	public List<Object> open(Shading shading, ColorEn color, boolean isMobile,
			boolean isProjectDB, NOcclusionISO10077En nocc) {
		// The caller's values must be stored before createContents and setUp, because setUp and
		// the refresh methods read them.
		this.shading = shading;
		this.isMobile = isMobile;
		this.nocc = nocc;
		// With no starting device, mobility and occlusion follow whichever device is picked later.
		// With a starting device, the caller's isMobile and nocc act as overrides.
		if (shading == null) {
			isMobileFromDb = true;
			isNoccFromDb = true;
		}
		colorSel = color;
		isProjectDbase = isProjectDB;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		// Exceptions thrown by handlers are reported through sendCrashError and the loop keeps
		// running, so the dialog stays open after a handler fails.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			}
			catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}
	
	/**
	 * Creates the window contents
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to the other windows of the application while this dialog
		// is open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		Font fontItalic = Globals.coreWorker.italicFont;
		shell.setFont(font);
		shell.setSize(535, 550);
		shell.setText(getText());
		// Widgets fill the three-column grid in creation order, so the column spans and the filler
		// labels below decide which row each widget lands on.
		GridLayout gl_shell = new GridLayout(3, false);
		shell.setLayout(gl_shell);
		
		shadingTree = new Tree(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		GridData gd_shadingTree = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd_shadingTree.heightHint = 75;
		shadingTree.setLayoutData(gd_shadingTree);
		shadingTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shadingTreeSelected();
			}
		});
		shadingTree.setFont(font);
		
		lblCorDaProteco = new Label(shell, SWT.NONE);
		lblCorDaProteco.setFont(font);
		lblCorDaProteco.setText("Cor da protecção");
		
		colorCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		colorCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		colorCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				protectionColorCombo();
			}
		});
		colorCombo.setFont(font);
		
		// Disabled and display-only; getDescription sets it from shading.isOpaque.
		opaceCheck = new Button(shell, SWT.CHECK);
		opaceCheck.setEnabled(false);
		opaceCheck.setFont(font);
		opaceCheck.setText("é protecção opaca");
		
		bdShadingRadio = new Button(shell, SWT.RADIO);
		bdShadingRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		bdShadingRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dbRadioChecked();
			}
		});
		bdShadingRadio.setFont(font);
		bdShadingRadio.setText("Protecções da base de dados");
		
		
		projShadingRadio = new Button(shell, SWT.RADIO);
		projShadingRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				proRadioChecked();
			}
		});
		projShadingRadio.setFont(font);
		projShadingRadio.setText("Protecções do projecto");
		
		mobileCheck = new Button(shell, SWT.CHECK);
		mobileCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		mobileCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mobileChecked();
			}
		});
		mobileCheck.setText("A protecção é móvel");
		mobileCheck.setFont(font);
		
		composite_2 = new Composite(shell, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		GridLayout gl_composite_2 = new GridLayout(2, false);
		composite_2.setLayout(gl_composite_2);
		
		lblNewLabel = new Label(composite_2, SWT.NONE);
		lblNewLabel.setText("Tipo de oclusão nocturna (ISO 10077-1 e EN 13125)");
		lblNewLabel.setFont(font);
		
		drValLbl = new Label(composite_2, SWT.NONE);
		drValLbl.setForeground(SWTResourceManager.getColor(SWT.COLOR_LINK_FOREGROUND));
		drValLbl.setAlignment(SWT.TRAIL);
		GridData gd_drValLbl = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_drValLbl.horizontalIndent = 5;
		drValLbl.setLayoutData(gd_drValLbl);
		// Placeholder text until setDRValue replaces it in setUp.
		drValLbl.setText("( \u0394R = 0.00 m\u00B2.\u00B0C/W)");
		
		nOccCombo = new Combo(shell, SWT.READ_ONLY);
		nOccCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// This handles the night-occlusion combo.
				airPermComboChanged();
			}
		});
		nOccCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		nOccCombo.setFont(font);
		
		lblNewLabel_1 = new Label(shell, SWT.NONE);
		lblNewLabel_1.setText("Segundo ITE50 :");
		
		ite50Lbl = new Label(shell, SWT.NONE);
		ite50Lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		ite50Lbl.setText("--");
		ite50Lbl.setFont(fontItalic);
		
		label = new Label(shell, SWT.NONE);
		label.setFont(font);
		label.setText("Descrição");
		// Two empty labels fill the rest of the "Descrição" row, so the description text starts on
		// a row of its own.
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		descriptionTextEdit = new Text(shell, SWT.BORDER | SWT.V_SCROLL |
				SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
		GridData gd_descriptionTextEdit = new GridData(
				SWT.FILL, SWT.FILL, true, false, 3, 1);
		gd_descriptionTextEdit.heightHint = 60;
		descriptionTextEdit.setLayoutData(gd_descriptionTextEdit);
		descriptionTextEdit.setFont(font);
		
		label_3 = new Label(shell, SWT.NONE);
		label_3.setFont(fontItalic);
		label_3.setText("G100%");
		
		label_4 = new Label(shell, SWT.NONE);
		label_4.setFont(font);
		label_4.setText("Vidro Simples");
		
		gSimpleGlassLabel = new Label(shell, SWT.NONE);
		gSimpleGlassLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		gSimpleGlassLabel.setFont(fontItalic);
		gSimpleGlassLabel.setText("n.a.");
		// The empty label takes the first column under "G100%", so the double-glass caption and
		// value line up under the single-glass ones.
		new Label(shell, SWT.NONE);
		
		label_6 = new Label(shell, SWT.NONE);
		label_6.setFont(font);
		label_6.setText("Vidro Duplo");
		
		gDoubleGlassLabel = new Label(shell, SWT.NONE);
		gDoubleGlassLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		gDoubleGlassLabel.setFont(fontItalic);
		gDoubleGlassLabel.setText("n.a.");
		
		composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(3, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		
		// Icon labels act as buttons through a mouseDown listener, so they fire on press, not on
		// release.
		removeBtn = new Label(composite, SWT.SHADOW_OUT);
		removeBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				removeBtnClicked();
			}
		});
		GridData gd_removeBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_removeBtn.heightHint = 20;
		gd_removeBtn.widthHint = 20;
		removeBtn.setLayoutData(gd_removeBtn);
		removeBtn.setImage(SWTResourceManager.getImage(ShadingWindow.class, "/delete_16.png"));
		removeBtn.setFont(font);
		
		addBtn = new Label(composite, SWT.SHADOW_OUT);
		addBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				addBtnClicked();
			}
		});
		GridData gd_addBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_addBtn.heightHint = 20;
		gd_addBtn.widthHint = 20;
		addBtn.setLayoutData(gd_addBtn);
		addBtn.setImage(SWTResourceManager.getImage(ShadingWindow.class, "/112_16.png"));
		addBtn.setFont(font);
		
		editBtn = new Label(composite, SWT.SHADOW_OUT);
		editBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				editBtnClicked();
			}
		});
		GridData gd_editBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_editBtn.widthHint = 20;
		gd_editBtn.heightHint = 20;
		editBtn.setLayoutData(gd_editBtn);
		editBtn.setImage(SWTResourceManager.getImage(ShadingWindow.class, "/64_16.png"));
		editBtn.setFont(font);
		
		composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		gl_composite_1.marginWidth = 0;
		gl_composite_1.marginHeight = 0;
		composite_1.setLayout(gl_composite_1);
		
		cancelBtn = new Button(composite_1, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 100;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnClick();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Cancelar");
		
		acceptBtn = new Button(composite_1, SWT.PUSH);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 100;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acceptBtnClick();
			}
		});
		acceptBtn.setFont(font);
		acceptBtn.setText("Aceitar");
	}

	private void acceptBtnClick() {
		// With no device selected, the dialog warns and stays open, and result is left untouched.
		if (shading == null) {
			String mesg = "Não possui nenhum dispositivo de sombreamento seleccionado";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}
		Globals.coreWorker.setProjectChanged();
		// Element order is device, colour, mobility (Boolean), occlusion type. Callers rely on
		// this order as described in open's javadoc.
		result = new ArrayList<>();
		result.add(shading);
		result.add(colorSel);
		// Mobility and occlusion each come from the device unless the user overrode them in this
		// dialog.
		if (isMobileFromDb)
			result.add(shading.isMobile());
		else
			result.add(isMobile);
		if (isNoccFromDb)
			result.add(shading.getNoccType());
		else	
			result.add(nocc);
		shell.close();
	}
	
	private void cancelBtnClick() {
		result = null;
		shell.close();
	
	}
	
	/**
	 * Method associated with protection color combo box selection
	 */
	private void protectionColorCombo() {
		String color_txt = colorCombo.getText();
		// Re-reads the visible combo text so colorSel matches it, then getDescription pushes the
		// colour into the device.
		colorSel = ColorEn.fromName(color_txt);
		getDescription();
	}
	
	/**
	 * Action when the protection tree is selected
	 */
	private void shadingTreeSelected() {
		isNoccFromDb = true;
		String name = getSelectedName();
		List<String> groups = getSelectedGroups();
		// Matches on the full group path plus the name. Clicking a group node usually matches
		// nothing, so the previously selected device stays in this.shading. The loop variable
		// hides the field, which is why this.shading is written explicitly.
		for (Shading shading:shadingList) {
			if (shading.getGroups().equals(groups) && shading.getName().equals(name)) {
				this.shading = shading;
				break;
			}
		}
		colorCombo.removeAll();
		updateShadingData();
		// Runs after updateShadingData so colorSel takes the colour item that updateShadingData
		// left selected.
		protectionColorCombo();
	}
	
	/**
	 * Retrieves the selected protection groups
	 * @return List
	 */
	private List<String> getSelectedGroups() {
		TreeItem[] itemSelLst = shadingTree.getSelection();
		TreeItem itemSel = null;
		if (itemSelLst.length > 0) {
			itemSel = itemSelLst[0];
		}
		List<String> groups = new ArrayList<>();
		if (itemSel != null) {
			TreeItem node = itemSel;
			// Walks from the item up to the root collecting texts nearest-first. For an item under
			// "A" > "B" this gives ["B","A"], and the reverse turns it into ["A","B"]. The list is
			// empty when nothing is selected or the item is top-level.
			while(node.getParentItem() != null) {
				node = node.getParentItem();
				groups.add(node.getText(0));
			}
		}
		Collections.reverse(groups);
		return groups;
	}
	
	/**
	 * Retrieves the name of the selected shading device
	 * @return String
	 */
	private String getSelectedName() {
		TreeItem[] itemSelLst = shadingTree.getSelection();
		TreeItem itemSel = null;
		if (itemSelLst.length > 0) {
			itemSel = itemSelLst[0];
		}
		String name = "";
		if (itemSel != null)
			name = itemSel.getText(0);
		return name;
	}
	
	/**
	 * Method defined when the database option is checked
	 */
	private void dbRadioChecked() {
		// SWT fires selection on both the radio being deselected and the one being selected. The
		// else branch keeps the other radio and isProjectDbase consistent whichever event arrives.
		if (bdShadingRadio.getSelection()) {
			projShadingRadio.setSelection(false);
			isProjectDbase = false;
		}
		else { 
			projShadingRadio.setSelection(true);
			isProjectDbase = true;
		}
		// The old selection belongs to the other list, so it is cleared before the tree is
		// rebuilt.
		shading = null;
		updateShadingTree();
	}
	
	/**
	 * Method defined when the project option is checked
	 */
	private void proRadioChecked() {
		if (projShadingRadio.getSelection()) {
			bdShadingRadio.setSelection(false);
			isProjectDbase = true;
		}
		else {
			bdShadingRadio.setSelection(true);
			isProjectDbase = false;
		}
		shading = null;
		updateShadingTree();
	}
	
	/**
	 * Adds a new shading entry
	 */
	private void addBtnClicked() {
		NewShadingWindow win = new NewShadingWindow(shell);
		win.open(null, false, false);
		// The tree is rebuilt so entries added in the sub-dialog appear. The current device is
		// reselected if its id is still listed.
		updateShadingTree();
	}
	
	/**
	 * Edits a shading entry
	 */
	private void editBtnClicked() {
		try {
			if (shading != null) {
				// Only user-defined devices can be edited. For a device from the project list, a
				// null id from shadingIdInDB means it is absent from the program database, and
				// editing is refused.
				if (shading.getUserDefined()) {
					if (this.isProjectDbase) {
						String gid = WindowsDBase.shadingIdInDB(this.shading, false, null);
						if (gid == null) {
							String mesg = "Para editar o sombreamento é necessário" +
									" importá-lo para a base de dados do programa";
							GUIAux.showWarningMessage(shell, "Erro", mesg);
							return;
						}
					}
					NewShadingWindow win = new NewShadingWindow(shell);
					win.open(shading, false, isProjectDbase);
					// The flag switches to database mode, so the following updateShadingTree lists
					// program database entries.
					this.isProjectDbase = false;
				}
				else {
					String mesg = "Não é possível editar uma protecção de base do programa";
					GUIAux.showWarningMessage(shell, "Erro", mesg);
				}
			}
			else {
				String mesg = "Nenhum dispositivo seleccionado";
				GUIAux.showWarningMessage(shell, "Dispositivos sombreamento", mesg);
			}
			// Except on the early return, the tree and details are refreshed after every branch,
			// including the warning branches.
			updateShadingTree();
			updateShadingData();
		}
		catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" 
					+ e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	/**
	 * Removes a shading entry
	 */
	private void removeBtnClicked() {
		try {
			if (shading == null) {
				String mesg = "Nenhum dispositivo seleccionado";
				GUIAux.showWarningMessage(shell, "Dispositivos sombreamento", mesg);
				return;
			}
			// Removal is allowed only while browsing the program database, and only for
			// user-defined devices.
			if (isProjectDbase) {
				String mesg = "Não é possível remover um dispositivo de sombreamento que" +
						" está a ser utilizado";
				GUIAux.showWarningMessage(shell, "Dispositivos sombreamento", mesg);
				return;
			}
			if (!shading.getUserDefined()) {
				String mesg = "Não é possível remover um dispositivo de sombreamento de " +
						"base do programa";
				GUIAux.showWarningMessage(shell, "Dispositivos sombreamento", mesg);
				return;
			}
			
			String mssg = "Tem a certeza que quer remover o dispositivo de sombreamento " +
					"seleccionado da base de dados do programa?";
			int res = GUIAux.showQuestionMessage(shell, "Remover dispositivo de sombreamento",
					mssg, SWT.YES | SWT.NO);
			if (res == SWT.YES) {
				// Runs only after a YES answer. Clearing shading afterwards keeps the details from
				// showing the removed device.
				WindowsDBase.removeShadingFromDB(shading, null);
				shading = null;
				updateShadingTree();
				updateShadingData();
			}
		}
		catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" 
					+ e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	/**
	 * Sets up the initial shading data
	 */
	private void setUp() {
		Project project = Globals.coreWorker.getActiveProject();
		// An empty project list forces database mode, whatever the caller asked for.
		if (project.getShadingSolutions().size() == 0)
			isProjectDbase = false;
		if (isProjectDbase) {
			projShadingRadio.setSelection(true);
			bdShadingRadio.setSelection(false);
		}
		else { 
			projShadingRadio.setSelection(false);
			bdShadingRadio.setSelection(true);
		}
		// Adds every occlusion enum value in declaration order. This must happen before
		// updateShadingData, which selects one of these items by its name.
		for (NOcclusionISO10077En fap:NOcclusionISO10077En.values())
			nOccCombo.add(fap.toName());
		// The combo has no selection yet, so the ITE50 label shows "--" until a device is loaded.
		updateITE50ProtectionName();
		setDRValue();
		updateShadingTree();
		updateShadingData();
	}
	
	/**
	 * Updates the shading data associated with the shading window
	 */
	private void updateShadingData() {
		colorCombo.removeAll();
		if (shading != null) {
			// Lists only the colours the device supports, always in the order clear, average,
			// dark.
			if (shading.hasColorClear())
				colorCombo.add(ColorEn.CLEAR.toName());
			if (shading.hasColorAverage())
				colorCombo.add(ColorEn.AVERAGE.toName());
			if (shading.hasColorDark())
				colorCombo.add(ColorEn.DARK.toName());
			
			// Finds where colorSel sits in the list. For example, with average and dark listed and
			// colorSel DARK, id_sel becomes 1.
			int id_sel = -1;
			int cnt = 0;
			for (String txt:colorCombo.getItems()) {
				if (ColorEn.fromName(txt) == colorSel)
					id_sel = cnt;
				cnt++;
			}
			if (id_sel != -1)
				colorCombo.select(id_sel);
			else {
				// When the device lacks the current colour, the first listed colour is selected
				// and protectionColorCombo copies it into colorSel.
				colorCombo.select(0);
				protectionColorCombo();
			}
			
			cnt = 0;
			// Selects the item named by either the user's nocc or the device's type, depending on
			// isNoccFromDb. If no item matches, the previous combo selection stays.
			for (String str:nOccCombo.getItems()) {
				if (!isNoccFromDb) {
					if (str.equals(nocc.toName())) {
						nOccCombo.select(cnt);
						break;
					}
					cnt++;
				}
				else {
					if (str.equals(shading.getNoccType().toName())) {
						nOccCombo.select(cnt);
						break;
					}
					cnt++;
				}
			}
			
			updateITE50ProtectionName();
			setDRValue();
			
			if (!isMobileFromDb) 
				mobileCheck.setSelection(isMobile);
			else {
				if (shading != null)
					mobileCheck.setSelection(shading.isMobile());
			}
		}
		getDescription();
	}
	
	/**
	 * Gets the description of the selected protection
	 */
	private void getDescription() {
		if (shading != null) {
			descriptionTextEdit.setText("");
			// Colour and, if overridden, mobility are written into the device object itself before
			// its description is requested.
			shading.setColorType(colorSel);
			if (!isMobileFromDb) 
				shading.setMobile(isMobile);
			
			String sdes = Globals.coreWorker.getDescription(shading, false);
			descriptionTextEdit.setText(sdes);
			
			opaceCheck.setSelection(shading.isOpaque(colorSel));
			double value_simple = shading.getG100(GlassTypeEn.SIMPLE, colorSel);
			double value_double = shading.getG100(GlassTypeEn.DOUBLE, colorSel);
			
			String s_str = "n.a.";
			String d_str = "n.a.";
			// A G100 value of -1 is shown as "n.a.".
			if (value_simple != -1)
				s_str = Double.toString(value_simple);
			if (value_double != -1)
				d_str = Double.toString(value_double);
			
			gSimpleGlassLabel.setText(s_str);
			gDoubleGlassLabel.setText(d_str);
		}
	}
	
	/**
	 * Updates the shading devices tree associated with the current window
	 */
	private void updateShadingTree() {
		try {
			Project project = Globals.coreWorker.getActiveProject();
			if (isProjectDbase) {
				// In project mode the current device is added to the list when equals finds no
				// match, so it still appears in the tree.
				shadingList = project.getShadingSolutions();
				if (shading != null) {
					boolean isInList = false;
					for (Shading bshad:shadingList) {
						if (bshad.equals(shading)) {
							isInList = true;
							break;
						}
					}
					if (!isInList)
						shadingList.add(shading);
				}
			}
			else 
				shadingList = WindowsDBase.getShadingLst(null);
			
			// The tree is cleared and rebuilt, and the item whose id matches the current device is
			// reselected. If an EUserException is thrown, the tree may be left partly filled.
			shadingTree.removeAll();
			TreeItem sel_item = null;
			for (Shading shadingEl:shadingList) {
				TreeItem in_item = GUIAux.setDataInTree(
						shadingTree, shadingEl.getGroups(),
						shadingEl.getName());
				if (shading != null) {
					if (shading.getId().equals(shadingEl.getId()))
						sel_item = in_item;
				}
			}
			if (sel_item != null)
				shadingTree.setSelection(sel_item);
		}
		catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" 
					+ e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	/**
	 * Action when the mobile protection check is changed
	 */
	private void mobileChecked() {
		if (shading != null) {
			// From now on the checkbox value overrides the device's mobility, and the description
			// is refreshed with it.
			isMobile = mobileCheck.getSelection();
			isMobileFromDb = false;
			getDescription();
		}
		else {
			GUIAux.showWarningMessage(shell, "Erro", 
					"Nenhuma protecção seleccionada");
		}
	}
	
	
	/**
	 * Night occlusion combo changed
	 */
	private void airPermComboChanged() {
		if (shading != null) {
			// Stores an occlusion override and refreshes the ITE50 and ΔR labels. The description
			// is not refreshed here.
			nocc = NOcclusionISO10077En.fromName(nOccCombo.getText());
			isNoccFromDb = false;
			updateITE50ProtectionName();
			setDRValue();
		}
		else {
			GUIAux.showWarningMessage(shell, "Erro", 
					"Nenhuma protecção seleccionada");
		}
	}
	
	
	/**
	 * Update the ITE50 protection name
	 */
	private void updateITE50ProtectionName() {
		// Reads the combo text, not the nocc field. With no selection, noc is null and "--" is
		// shown.
		NOcclusionISO10077En noc = NOcclusionISO10077En.fromName(nOccCombo.getText());
		if (noc != null) {
			NOcclusionEn occ = NOcclusionISO10077En.toITE50Type(noc);
			ite50Lbl.setText(occ.toName());
		}
		else
			ite50Lbl.setText("--");
	}
	
	/**
	 * Updates the label with the additional thermal resistance of the night occlusion
	 */
	private void setDRValue() {
		double dr = 0;
		if (shading != null) {
			// Uses the device's occlusion type unless the user overrode it. With no device, ΔR
			// shows as zero.
			NOcclusionISO10077En noccal = shading.getNoccType();
			if (!isNoccFromDb)
				noccal = nocc;
			dr = shading.getISO10077DRValue(noccal);
		}
		// Formats dr through DMath.roundf with 2 as its precision argument, inside the same text
		// frame as the placeholder.
		drValLbl.setText("( \u0394R = " +Double.toString(DMath.roundf(dr, 2))+ " m\u00B2.\u00B0C/W)");
	}
}
