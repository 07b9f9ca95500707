/*
 * Modal dialog that lets the user pick the active project's structure type and general description
 * from database lists, changing the project while the dialog is open. open saves the two project
 * values, builds the widgets, fills the combos through setData and then runs its own event loop
 * until the shell is disposed. Every combo selection goes through comboChanged, which writes the
 * chosen description texts straight into the project and refreshes both memos. Accept sets the
 * accepted flag before closing. Any other close, cancel included, makes the shell listener write
 * the saved values back, so choices made while browsing are undone.
 */
package net.dalranor.mgui.base;

import java.util.List;

import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.utils.EUserException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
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
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Window to choose the general project description and the structure type
 *
 */
class ProjectDescriptionWindow extends Dialog {

	/**
	 * Project description and structure type as they were when open ran; written back to the
	 * project on every close that is not an accept.
	 */
	private String descriptionBack = null;
	private String structBack = null;
	
	/**
	 * Set by accept so that closing the shell keeps the chosen values instead of restoring the
	 * snapshot.
	 */
	private boolean accepted = false;
	
	/**
	 * Lists behind the two combos, in combo order: combo item i is the name of element i. setData
	 * may append a "--" entry that holds a project value not found in the database.
	 */
	private List<DescriptionString> structureLst = null;
	private List<DescriptionString> descLst = null;
	
	/**
	 * Default constructor
	 */
	ProjectDescriptionWindow(Shell parent) {
		
		super(parent);
		setText("Descrição geral do projecto");
	}

	/**
	 * Opens dialog and sets up data
	 * @return dialog result
	 */
	public Object open() {
		
		// The saved values must be read before setData runs, because setData ends by calling
		// comboChanged, which overwrites both project values.
		Project project = Globals.coreWorker.getActiveProject();
		descriptionBack = project.getDescription();
		structBack = project.getStructureType();
		// Reset so that a second open on the same instance does not keep an earlier accept.
		accepted = false;
		
		createContents();
		
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		
		// setData needs the combos that createContents built, so it runs only after the shell
		// exists.
		setData();
		
		while (!shell.isDisposed()) {
			
			// An exception from any handler is reported and the loop keeps going, so a failing
			// action leaves the dialog open.
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Creates contents
	 */
	private void createContents() {
		
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Any close other than accept restores the values captured in open.
				if (!accepted) {
					Project project = Globals.coreWorker.getActiveProject();
					project.setDescription(descriptionBack);
					project.setStructureType(structBack);
				}
			}
		});
		shell.setMinimumSize(new Point(460, 325));
		
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		
		shell.setSize(462, 325);
		// Four columns: each combo row is a label, a combo spanning two columns and an icon label;
		// the memos span all four columns.
		shell.setLayout(new GridLayout(4, false));
		label_4 = new Label(shell, SWT.NONE);
		label_4.setFont(font);
		label_4.setText("Tipo de estrutura");
		
		structureTypeCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		structureTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		structureTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				comboChanged();
			}
		});
		structureTypeCombo.setFont(font);
		
		// A label with an image serves as the edit button, so it reacts to mouse down rather than
		// to a selection event.
		editStructureTypeBtn = new Label(shell, SWT.PUSH);
		editStructureTypeBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				editStructureTypeBtnClicked();
			}
		});
		editStructureTypeBtn.setImage(SWTResourceManager.getImage(ProjectDescriptionWindow.class, "/64_16.png"));
		editStructureTypeBtn.setFont(font);
		
		structureMemo = new Text(shell, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gd_structureMemo = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		gd_structureMemo.heightHint = 40;
		structureMemo.setLayoutData(gd_structureMemo);
		structureMemo.setFont(font);
		
		label = new Label(shell, SWT.NONE);
		label.setFont(font);
		label.setText("Descrição");
		
		projectDescriptionCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		projectDescriptionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		projectDescriptionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				comboChanged();
			}
		});
		projectDescriptionCombo.setFont(font);
		
		editDescriptionBtn = new Label(shell, SWT.PUSH);
		editDescriptionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				editDescriptionBtnClicked();
			}
		});
		editDescriptionBtn.setImage(SWTResourceManager.getImage(ProjectDescriptionWindow.class, "/64_16.png"));
		editDescriptionBtn.setFont(font);
		
		bDescMemo = new Text(shell, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		bDescMemo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		bDescMemo.setFont(font);
		
		// Two empty labels fill the first two columns so that the button composite takes the last
		// two, aligned right.
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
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
		cancelBtn.setText("Cancelar");
		
		acceptBtn = new Button(composite, SWT.PUSH);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acceptBtnClicked();
			}
		});
		acceptBtn.setFont(font);
		acceptBtn.setText("Aceitar");
		
		GUIAux.packWindow(shell);
	}
	
	/**
	 * Sets up data
	 */
	private void setData() {
		
		try {

			Project project = Globals.coreWorker.getActiveProject();
			
			String curr_it_proj = project.getProjectType();
			int it = 0;
			int it_sel = -1;
			
			// The project stores description text, not names, so the match is made on
			// getDescription; when several entries match, the last one is selected.
			structureLst = BuildingDBase.getBuildingDescriptionLst(TextTypeEn.BUILDING_STRUCTURE);
			it = 0;
			it_sel = -1;
			curr_it_proj = project.getStructureType();
			structureTypeCombo.removeAll();
			for (DescriptionString ds : structureLst) {
				structureTypeCombo.add(ds.getName());
				if (ds.getDescription().equals(curr_it_proj)) { it_sel = it; }
				it++;
			}
			if (it_sel != -1) { structureTypeCombo.select(it_sel); }
			else {
				DescriptionString ds = new DescriptionString();
				ds.setName("--");
				ds.setDescription(curr_it_proj);
				structureLst.add(ds);
				structureTypeCombo.add("--");
				structureTypeCombo.select(it);
				structureMemo.setText(curr_it_proj);
			}
			
			descLst = BuildingDBase.getBuildingDescriptionLst(TextTypeEn.GENERAL);
			it = 0;
			it_sel = -1;
			curr_it_proj = project.getDescription();
			projectDescriptionCombo.removeAll();
			for (DescriptionString ds : descLst) {
				projectDescriptionCombo.add(ds.getName());
				if (ds.getDescription().equals(curr_it_proj)) { it_sel = it; }
				it++;
			}
			if (it_sel != -1) { projectDescriptionCombo.select(it_sel); }
			else {
				DescriptionString ds = new DescriptionString();
				ds.setName("--");
				ds.setDescription(curr_it_proj);
				descLst.add(ds);
				projectDescriptionCombo.add("--");
				projectDescriptionCombo.select(it);
			}
			
			// Writes the selected values back into the project and fills both memos.
			comboChanged();		
			
		} catch (EUserException e1) {
			
			Globals.coreWorker.sendCrashError(e1, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e1.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	/**
	 * User button accept pressed
	 */
	private void acceptBtnClicked() {
		
		shell.forceFocus();
		Globals.coreWorker.setProjectChanged();
		// accepted must be true before close, because close fires the shell listener, which would
		// otherwise restore the saved values.
		accepted = true;
		shell.close();		
	}
	
	/**
	 * User button cancel pressed
	 */
	private void cancelBtnClicked() {
		
		// Restores at once; the close below also fires the shell listener, which writes the same
		// saved values again because accepted is still false.
		Project project = Globals.coreWorker.getActiveProject();
		project.setDescription(descriptionBack);
		project.setStructureType(structBack);
		shell.close();
	}
		
	/**
	 * Combo description changed, update
	 */
	private void comboChanged() {
		
		// Each combo's text is looked up by name in its list, and the first match wins. If nothing
		// matches, the empty string goes to the project and structureMemo keeps its previous text.
		String stype = structureTypeCombo.getText();
		String desc = projectDescriptionCombo.getText();
		
		String structure_text = "";
		for (DescriptionString st : structureLst) {
			if (st.getName().equals(stype)) {
				structure_text = st.getDescription();
				structureMemo.setText(structure_text);
				break;
			}
		}

		String desc_text = "";
		for (DescriptionString dt : descLst) {
			if (dt.getName().equals(desc)) {
				desc_text = dt.getDescription();
				break;
			}
		}
		
		// The project changes on every selection, not only on accept; the close listener undoes
		// the change unless accept was pressed.
		Project project = Globals.coreWorker.getActiveProject();
		project.setDescription(desc_text);
		project.setStructureType(structure_text);

		updateText();
	}
	
	/**
	 * Update Text descriptions
	 */
	private void updateText() {

		Project project = Globals.coreWorker.getActiveProject();
		String text_des = project.getDescription();
		// The memo shows what coreWorker.getText returns for the stored description and this
		// project, not the raw database string.
		String text = Globals.coreWorker.getText(text_des, project);

		bDescMemo.setText(text);
	}

	/**
	 * Edit/add description button clicked
	 */
	private void editDescriptionBtnClicked() {
		
		Project project = Globals.coreWorker.getActiveProject();
		// Once the editor closes, setData reloads both lists from the database and reselects by
		// the project's current values, so new or edited entries appear.
		TextDefinitionWindow win = new TextDefinitionWindow(shell);
		win.open(TextTypeEn.GENERAL.toValue(), TextDefinitionWindow.TEXT_TYPE_EN, "", project);
		setData();
	}
	
	/**
	 * Edit/add type of structure description clicked
	 */
	private void editStructureTypeBtnClicked() {
		
		TextDefinitionWindow win = new TextDefinitionWindow(shell);
		// Unlike the description editor, this call passes no project.
		win.open(TextTypeEn.BUILDING_STRUCTURE.toValue(), TextDefinitionWindow.TEXT_TYPE_EN, "");
		setData();
	}
	
	private Object result;
	private Shell shell;
	private Label label;
	private Label label_4;
	private Text structureMemo;
	private Text bDescMemo;
	private Button acceptBtn;
	private Button cancelBtn;
	private Combo structureTypeCombo;
	private Combo projectDescriptionCombo;
	private Label editDescriptionBtn;
	private Label editStructureTypeBtn;
	private Composite composite;
}
