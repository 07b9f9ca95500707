/*
 * Lets the user type or edit a formula in a modal dialog and returns it only once exp4j can build
 * and evaluate it. open fills the text field with the given formula, if any, and runs the event
 * loop until the shell is disposed. Continuar normalizes and tests the text: on success it stores
 * the text in result and closes, and on failure it shows a warning and stays open. Cancelar and
 * the window's close button leave result null.
 */
package net.dalranor.mgui.base;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class FormulaWindow extends Dialog {
	/**
	 * This stays null unless a formula passes the check in continueBtnClick, so null tells the
	 * caller that nothing was accepted.
	 */
	private String result = null;

	private Shell shell;
	private Text formulaField;
	private Button CancelBtn;
	private Button ContinueBtn;
	private Composite composite;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 *            the parent shell
	 */
	public FormulaWindow(Shell parent) {
		super(parent);
		setText("Formula");		
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result in a String element
	 */
	public String open(String formula) {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		
		// A null formula leaves the field empty.
		if (formula != null)
			formulaField.setText(formula);
		
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();		
			} catch (NullPointerException e) {
				Globals.coreWorker.sendCrashError(e,true);
			}	
		}
		
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM
				| SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setText(getText());
		shell.setSize(394, 153);
		shell.setLayout(new GridLayout(1, false));

		formulaField = new Text(shell, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL
				| SWT.MULTI);
		GridData gd_formulaField = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd_formulaField.heightHint = 80;
		gd_formulaField.widthHint = 380;
		formulaField.setLayoutData(gd_formulaField);
		formulaField.setFont(font);

		composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false,
				1, 1));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);

		CancelBtn = new Button(composite, SWT.PUSH);
		GridData gd_CancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_CancelBtn.widthHint = 80;
		CancelBtn.setLayoutData(gd_CancelBtn);
		CancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnClick();
			}
		});
		CancelBtn.setFont(font);
		CancelBtn.setText("Cancelar");

		ContinueBtn = new Button(composite, SWT.PUSH);
		GridData gd_ContinueBtn = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_ContinueBtn.widthHint = 80;
		ContinueBtn.setLayoutData(gd_ContinueBtn);
		ContinueBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				continueBtnClick();
			}
		});
		ContinueBtn.setFont(font);
		ContinueBtn.setText("Continuar");

		GUIAux.packWindow(shell);
	}

	private void cancelBtnClick() {
		shell.close();
	}

	private void continueBtnClick() {
		String formula = formulaField.getText().trim();
		// Every comma becomes a dot, so "2,5*4" is tested and returned as "2.5*4". The caller gets
		// this normalized text, not what was typed.
		formula = formula.replace(",", ".");
		
		try {
			Calculable calc = new ExpressionBuilder(formula).build();
			// The computed value is discarded, because evaluating only proves that the formula
			// works. Any exception from building or calculating counts as invalid.
			calc.calculate();
			result = formula;
			shell.close();
		} catch (Exception ue) {
			GUIAux.showWarningMessage(shell, "Fórmula", "A fórmula não é válida");
		}		
	}
}
