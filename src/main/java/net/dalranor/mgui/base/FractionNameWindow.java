/*
 * Asks for a fraction name in a modal dialog, prefilled with the current one, and returns the new
 * name only if it is usable in the active project. open records the starting name, builds and
 * shows the shell, copies that name into the text field, then runs the event loop until the shell
 * is disposed. Aceitar validates the name and closes; Cancelar or the window's close button leave
 * result null.
 */
package net.dalranor.mgui.base;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;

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

class FractionNameWindow extends Dialog {
	/**
	 * This is the name the fraction had when the dialog opened; a lookup hit on this same name is
	 * not treated as a clash.
	 */
	private String oldName = null;
	private String result;

	private Shell shell;
	private Text nameEdit;
	private Label label;
	private Button acceptBtn;
	private Button cancelBtn;
	private Composite composite;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	FractionNameWindow(Shell parent) {
		super(parent);
		setText("Nome da Fracção");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	String open(String name) {
		// This must be set before setUp copies it into the field. It must be non-null, since SWT's
		// Text.setText rejects null.
		oldName = name;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		
		setUp();
		
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e,true);
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setText(getText());
		shell.setSize(250, 94);
		shell.setLayout(new GridLayout(2, false));

		label = new Label(shell, SWT.NONE);
		label.setFont(font);
		label.setText("Nome da fracção");

		nameEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		nameEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));
		nameEdit.setFont(font);

		composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false,
				2, 1));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);

		cancelBtn = new Button(composite, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnClick();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Cancelar");

		acceptBtn = new Button(composite, SWT.PUSH);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acceptBtnClick();
			}
		});
		acceptBtn.setFont(font);
		acceptBtn.setText("Aceitar");

		GUIAux.packWindow(shell);
	}

	private void acceptBtnClick() {
		shell.forceFocus();
		boolean error = false;
		Project project = Globals.coreWorker.getActiveProject();
		
		// Surrounding spaces are dropped, so "  A1 " is checked and returned as "A1", and a blank
		// entry becomes empty.
		String for_txt = nameEdit.getText().trim();
		
		if (for_txt.isEmpty())
			error = true;
		
		// The lookup runs even for an empty name, and it needs an active project to exist.
		Unit frac = project.getFractionByName(for_txt);
		
		// With oldName "A", keeping "A" passes although that fraction exists, while renaming to an
		// existing "B" fails.
		if (frac != null && !for_txt.equals(oldName))
			error = true;
		
		if (!error) {
			result = for_txt;
			shell.close();
		} else {
			// On any error the shell stays open and result keeps its earlier value, so the user
			// can retry.
			GUIAux.showWarningMessage(shell, "Fração", "O nome não é válido ou já existe");
		}
	}

	private void cancelBtnClick() {
		shell.close();
	}
	
	private void setUp(){
		nameEdit.setText(oldName);
	}
}
