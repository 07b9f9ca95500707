/*
 * Modal SWT dialog that asks for one name and works in two modes. In group mode, open(List,
 * String) copies the given group path. On Accept it appends the trimmed name, but only if
 * WindowsDBase reports that the extended path does not already exist. The caller gets the extended
 * path, or an empty list if the dialog was cancelled or closed without acceptance. In name-only
 * mode, open(String) returns the raw typed text, or null on Cancel. Both modes build the widgets,
 * let setUp prefill the field, then spin the display loop until a button handler closes the shell.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.utils.EUserException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NameEditWindow extends Dialog {
	/**
	 * Working copy of the caller's group path. Accept appends to it, Cancel clears it, and
	 * open(List, String) returns it.
	 */
	private List<String> groupBase = new ArrayList<String>();
	private String name = "";
	/**
	 * Set by open(String); it switches both button handlers to name-only handling, which skips the
	 * database check.
	 */
	private boolean isOnlyName = false;
	/**
	 * Name-only result: the untrimmed field text on Accept, or null on Cancel.
	 */
	private String result;
	/**
	 * True only after a group name passed the existence check; open(List, String) empties the list
	 * when it stays false.
	 */
	private boolean accepted = false;

	private Shell shell;
	private Label label;
	private Text nameEdit;
	private Button acceptBtn;
	private Button cancelBtn;
	private Composite composite;

	public NameEditWindow(Shell parent) {
		super(parent);
		setText("Nome a criar");
	}

	public List<String> open(List<String> groupBase, String name) {
		accepted = false;
		
		// A null path is treated as an empty one, and copying keeps the caller's list unchanged by
		// this dialog.
		if(groupBase == null) {
			this.groupBase = new ArrayList<String>();
		} else {
			this.groupBase = new ArrayList<String>(groupBase);
		}
		
		this.name = name;
		
		createContents();
		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		setUp();
		
		// Blocks until the shell is disposed. Handler exceptions are reported and the loop keeps
		// running, so the dialog stays usable.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();

			} catch(Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}

		// Covers closing by the title bar as well as Cancel: for example, a path of [A, B] comes
		// back as an empty list.
		if(!accepted) {
			this.groupBase.clear();
		}
		return this.groupBase;
	}
	
	public List<String> open(List<String> groupBase) {
		return open(groupBase, "");
	}

	String open(String name) {
		isOnlyName = true;
		this.name = name;

		createContents();
		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		setUp();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return result;

	}

	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setSize(450, 91);
		shell.setText(getText());
		shell.setLayout(new GridLayout(2, false));

		{
			label = new Label(shell, SWT.NONE);
			label.setFont(font);
			label.setText("Nome");
		}
		{
			nameEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
			GridData gd_nameEdit = new GridData(SWT.FILL, SWT.CENTER, true,
					false, 1, 1);
			gd_nameEdit.widthHint = 200;
			nameEdit.setLayoutData(gd_nameEdit);
			nameEdit.setFont(font);
		}
		{
			composite = new Composite(shell, SWT.NONE);
			GridLayout gl_composite = new GridLayout(2, false);
			gl_composite.marginHeight = 0;
			gl_composite.marginWidth = 0;
			composite.setLayout(gl_composite);
			composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
					false, 2, 1));

			cancelBtn = new Button(composite, SWT.PUSH);
			GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false,
					false, 1, 1);
			gd_cancelBtn.widthHint = 80;
			cancelBtn.setLayoutData(gd_cancelBtn);
			cancelBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					cancelBtnClick();
				}
			});
			cancelBtn.setFont(font);
			cancelBtn.setText("Cancelar");
		}
		{
			acceptBtn = new Button(composite, SWT.PUSH);
			GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false,
					false, 1, 1);
			gd_acceptBtn.widthHint = 80;
			acceptBtn.setLayoutData(gd_acceptBtn);
			acceptBtn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					acceptBtnClick();
				}
			});
			acceptBtn.setFont(font);
			acceptBtn.setText("Aceitar");
		}
		
		GUIAux.packWindow(shell);
	}

	private void acceptBtnClick() {
		shell.forceFocus();

		try {
			result = nameEdit.getText();
			
			if(isOnlyName) {
				shell.close();
				return;
			}
			
			// Example: path [A, B] and text " C " checks [A, B, C]; if that group is absent, [A,
			// B, C] becomes the returned path.
			List<String> complete_g = new ArrayList<String>(groupBase);
			complete_g.add(nameEdit.getText().trim());

			if(WindowsDBase.checkGlassGroupExists(complete_g)) {
				String mesg = "O nome do grupo já existe";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
			} else {
				groupBase.add(nameEdit.getText().trim());
				accepted = true;
				shell.close();
			}

		} catch(EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados." +  "\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	private void cancelBtnClick() {
		if(isOnlyName) {
			result = null;
		} else {
			groupBase.clear();
		}
		shell.close();
	}
	
	private void setUp() {
		// An empty name means a new entry, so the field stays blank.
		if(!name.equals("")) {
			nameEdit.setText(name);
			setText("Nome a alterar");
		}
	}
}
