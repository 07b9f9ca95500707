/*
 * Shows a modal dialog with one text field for editing a value and returns the edited string. open
 * keeps the previous value, builds the widgets, shows the shell, copies the previous value into
 * the field in setUp and loops on events until the shell is disposed. Aceitar returns the trimmed
 * field text, Cancelar returns the previous value unchanged, and closing through the title bar
 * leaves result null.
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

/**
 * Janela utilizada para inserir o valor de uma determinada grandeza.
 *
 * 
 */
class ValueEditWindow extends Dialog {

	/**
	 * Kept both to prefill the field and to be returned on cancel.
	 */
	private String prevValue = null;
	/**
	 * Null unless one of the two buttons ran; a title-bar close makes open return null.
	 */
	private String result;

	private Shell shell;
	private Label label;
	private Text nameEdit;
	private Button acceptBtn;
	private Button cancelBtn;
	private Composite composite;

	/**
	 * Cria uma janela ValueEditWindow.
	 *
	 */
	ValueEditWindow(Shell parent) {
		super(parent);
		setText("Valor");
	}

	/**
	 * Abre a janela.
	 *
	 */
	public String open(String value) {
		prevValue = value;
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
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Cria o interface.
	 * 
	 */
	private void createContents() {
		this.shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setText(getText());
		shell.setSize(450, 88);
		GridLayout gl_shell = new GridLayout(2, false);

		shell.setLayout(gl_shell);

		label = new Label(shell, SWT.NONE);
		label.setFont(font);
		label.setText("Valor");

		nameEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		nameEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		nameEdit.setFont(font);

		composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));

		cancelBtn = new Button(composite, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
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
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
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

	private void setUp() {
		// SWT's Text.setText rejects null with an IllegalArgumentException, so open needs a
		// non-null value.
		nameEdit.setText(prevValue);
	}

	private void acceptBtnClick() {
		shell.forceFocus();
		// Leading and trailing spaces are dropped, so "  12.5 " comes back as "12.5" and an
		// all-space entry as an empty string.
		result = nameEdit.getText().trim();
		shell.close();
	}

	private void cancelBtnClick() {
		// Returns the original value, so a cancel looks like no change to the caller.
		result = prevValue;
		shell.close();
	}
}
