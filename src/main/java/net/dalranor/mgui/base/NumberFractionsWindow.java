/*
 * Modal SWT dialog that asks for a whole number of fractions to create and returns it from open.
 * open builds the widgets, then runs the display loop until a button handler closes the shell.
 * Accept returns the parsed integer and Cancel returns -1. Text that Integer.parseInt rejects
 * shows a warning and keeps the dialog open.
 */
package net.dalranor.mgui.base;

import net.dalranor.mbdata.Globals;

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

class NumberFractionsWindow extends Dialog {
	/**
	 * -1 after Cancel, otherwise the value parsed on Accept.
	 */
	private int result;

	private Shell shell;
	private Text valueEdit;
	private Label label;
	private Composite composite;

	NumberFractionsWindow(Shell parent) {
		super(parent);
		setText("Criar fracções");
	}

	public int open() {
		createContents();
		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		// Handler exceptions are reported through the crash channel instead of ending the loop, so
		// the dialog stays open.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();

			} catch(Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}

		return result;
	}

	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setSize(211, 99);
		shell.setText(getText());
		// Three columns: the label spans two and the field one, then the button row spans all
		// three on its own line.
		shell.setLayout(new GridLayout(3, false));
		{
			label = new Label(shell, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
					false, 2, 1));
			label.setFont(font);
			label.setText("Número de fracções a criar");
		}
		{
			valueEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
			GridData gd_valueEdit = new GridData(SWT.LEFT, SWT.CENTER, false,
					false, 1, 1);
			gd_valueEdit.widthHint = 35;
			valueEdit.setLayoutData(gd_valueEdit);
			valueEdit.setFont(font);
		}
		{
			composite = new Composite(shell, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
					false, 3, 1));
			GridLayout gl_composite = new GridLayout(2, false);
			gl_composite.marginHeight = 0;
			gl_composite.marginWidth = 0;
			composite.setLayout(gl_composite);
			{
				Button btnCancel = new Button(composite, SWT.NONE);
				GridData gd_btnCancel = new GridData(SWT.LEFT, SWT.CENTER, false,
						false, 1, 1);
				gd_btnCancel.widthHint = 80;
				btnCancel.setLayoutData(gd_btnCancel);
				btnCancel.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						cancelBtnCliked();
					}
				});
				btnCancel.setFont(font);
				btnCancel.setText("Cancelar");
			}
			{
				Button btnAccept = new Button(composite, SWT.NONE);
				GridData gd_btnAccept = new GridData(SWT.LEFT, SWT.CENTER, false,
						false, 1, 1);
				gd_btnAccept.widthHint = 80;
				btnAccept.setLayoutData(gd_btnAccept);
				btnAccept.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						acceptBtnCliked();
					}
				});
				btnAccept.setFont(font);
				btnAccept.setText("Aceitar");
			}
		}
		
		GUIAux.packWindow(shell);
	}

	private void cancelBtnCliked() {
		result = -1;
		shell.close();
	}

	private void acceptBtnCliked() {
		shell.forceFocus();

		try {
			// Parsing is strict: "12" gives 12, while " 12", "1.5" or an empty field throw and
			// reach the warning. Negative values such as "-3" parse and are returned as they are.
			int value = Integer.parseInt(valueEdit.getText());

			// Closing first still works because the loop in open only checks disposal after this
			// handler returns, and by then result holds the value.
			shell.close();
			result = value;

		} catch(NumberFormatException nfe) {
			String message = "O número não é válido";
			GUIAux.showWarningMessage(shell, "Número", message);
		} 
	}
}
