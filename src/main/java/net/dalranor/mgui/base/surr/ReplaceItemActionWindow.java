/*
 * Small dialog that asks where a material should go relative to the selected one: above it, in its
 * place, below it, or at the end of the list. open builds the shell, and setUp fills the read-only
 * combo and selects the first entry. The event loop then runs until the shell is disposed, and
 * open returns the chosen code. Accept maps the combo text to BEFORE, REPLACE, AFTER or END (1 to
 * 4); cancel sets -1.
 */
package net.dalranor.mgui.base.surr;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;

import org.eclipse.swt.SWT;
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

class ReplaceItemActionWindow extends Dialog {
	
	/**
	 * Codes returned by open. END is private, yet open can still return its value 4 when the user
	 * picks the end-of-list entry.
	 */
	static int BEFORE = 1;
	static int REPLACE = 2;
	static int AFTER = 3;
	private static int END = 4;
	
	/**
	 * These texts are both the combo entries and the keys that acceptBtnClicked compares against.
	 */
	private static String BEFORE_STR = "Inserir acima do material seleccionado";
	private static String REPLACE_STR = "Substituir o material seleccionado";
	private static String AFTER_STR = "Inserir abaixo do material seleccionado";
	private static String END_STR = "Inserir no final da lista de materiais";
	
	/**
	 * Set to -1 by cancel; closing from the title bar leaves it at its initial 0.
	 */
	private int result;
	
	private Shell shell;
	private Combo actionCombo;

	ReplaceItemActionWindow(Shell parent) {
		super(parent);
		setText("Introduzir um material");
	}
	
	/**
	 * setUp runs after the shell opens and packs the window once the combo has its entries.
	 * Handler exceptions are reported and the loop continues.
	 */
	int open() {
		createContents();
		shell.open();
		shell.layout();
		setUp();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
		          display.sleep();
		        }
			}
			catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
	      }
		return result;
	}
	
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setSize(349, 133);
		shell.setText(getText());
		
		Font font = Globals.coreWorker.normalFont;
		GridLayout gl_shell = new GridLayout(2, false);
		gl_shell.marginBottom = 5;
		gl_shell.marginRight = 5;
		gl_shell.marginTop = 5;
		gl_shell.marginLeft = 5;
		shell.setLayout(gl_shell);
		
		Label actionLabel = new Label(shell, SWT.NONE);
		GridData gd_actionLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_actionLabel.widthHint = 80;
		actionLabel.setLayoutData(gd_actionLabel);
		actionLabel.setText("Ação");
		actionLabel.setFont(font);
		
		actionCombo = new Combo(shell, SWT.READ_ONLY);
		actionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		actionCombo.setFont(font);

		// empty cell so the buttons sit in the second column
		new Label(shell, SWT.NONE);
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		composite.setLayout(new GridLayout(2, false));
		
		Button cancelBtn = new Button(composite, SWT.NONE);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				result = -1;
				shell.close();
			}
		});
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.setBounds(0, 0, 90, 30);
		cancelBtn.setText("Cancelar");
		cancelBtn.setFont(font);
		
		Button acceptBtn = new Button(composite, SWT.NONE);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acceptBtnClicked();
			}
		});
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.setBounds(0, 0, 90, 30);
		acceptBtn.setText("Aceitar");
		acceptBtn.setFont(font);
	}
	
	private void setUp() {
		actionCombo.add(BEFORE_STR);
		actionCombo.add(REPLACE_STR);
		actionCombo.add(AFTER_STR);
		actionCombo.add(END_STR);
		// With the first entry preselected, accepting without a change returns BEFORE (1).
		actionCombo.select(0);
		GUIAux.packWindow(shell);
	}
	
	/**
	 * Maps the visible text back to a code by string equality; for example, the "Inserir no
	 * final…" entry yields END (4).
	 */
	private void acceptBtnClicked() {
		shell.forceFocus();
		String sel = actionCombo.getText();
		if (sel.equals(BEFORE_STR))
			result = BEFORE;
		else if (sel.equals(REPLACE_STR))
			result = REPLACE;
		else if (sel.equals(AFTER_STR))
			result = AFTER;
		else if (sel.equals(END_STR))
			result = END;
		shell.close();
	}

}
