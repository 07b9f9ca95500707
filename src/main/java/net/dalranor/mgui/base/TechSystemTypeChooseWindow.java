/*
 * Shows a modal dialog where the user picks one technical system type from a list the caller
 * supplies, and returns it. open stores the list, builds the widgets in createContents, shows the
 * shell, fills the read-only combo in setUp and then runs a local event loop until the shell is
 * disposed. continueBtnClicked turns the combo text back into a type and stores it in result
 * before closing. The exit button and the title-bar close leave result null, so null means no
 * choice was made.
 */
package net.dalranor.mgui.base;

import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;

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

/**
 * Janela utilizada para escolher o tipo de função que um determinado sistema
 * tecnológico vai executar.
 *
 */
class TechSystemTypeChooseWindow extends Dialog {

	/**
	 * Set by open before setUp reads it; a null list makes the loop in setUp throw a
	 * NullPointerException out of open.
	 */
	private List<TechnicalSystemTypeEn> allowedSystems = null;
	/**
	 * Stays null unless Continuar is pressed, which is how callers tell a cancel from a choice.
	 */
	private TechnicalSystemTypeEn result;
	private Shell shell;

	private Combo functionCombo;

	/**
	 * Cria uma janela TechSystemTypeChooseWindow
	 *
	 */
	TechSystemTypeChooseWindow(Shell parent) {
		super(parent);
		setText("Tipo de sistema a adicionar");
	}

	/**
	 * Abre a janela.
	 *
	 */
	public TechnicalSystemTypeEn open(List<TechnicalSystemTypeEn> systems) {
		allowedSystems = systems;

		createContents();

		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();

		setUp();

		// Blocks the caller until the shell is disposed. An exception raised while dispatching an
		// event goes to the crash reporter and the loop keeps running, so one failing handler does
		// not end the dialog.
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
		shell.setSize(324, 91);
		shell.setText(getText());

		Font font = Globals.coreWorker.normalFont;

		shell.setFont(font);

		shell.setLayout(new GridLayout(2, false));

		Label lblFunoAAdicionar = new Label(shell, SWT.NONE);
		lblFunoAAdicionar.setText("Função a adicionar");
		lblFunoAAdicionar.setFont(font);

		functionCombo = new Combo(shell, SWT.READ_ONLY);
		GridData gd_functionCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_functionCombo.widthHint = 200;
		functionCombo.setLayoutData(gd_functionCombo);
		functionCombo.setFont(font);
		// The combo is still empty at this point; setUp adds the entries and selects the first one
		// after the shell is open.
		functionCombo.select(0);

		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));

		Button exitBtn = new Button(composite, SWT.NONE);
		GridData gd_exitBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_exitBtn.widthHint = 80;
		exitBtn.setLayoutData(gd_exitBtn);
		exitBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exitBtnClicked();
			}
		});
		exitBtn.setText("Sair");
		exitBtn.setFont(font);

		Button continueBtn = new Button(composite, SWT.NONE);
		GridData gd_continueBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_continueBtn.widthHint = 80;
		continueBtn.setLayoutData(gd_continueBtn);
		continueBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				continueBtnClicked();
			}
		});
		continueBtn.setText("Continuar");
		continueBtn.setFont(font);

		GUIAux.packWindow(shell);
	}

	private void setUp() {
		for (TechnicalSystemTypeEn ts : allowedSystems) {
			// Entries are stored by display name only, so the combo keeps no link to the type
			// objects; continueBtnClicked relies on fromName mapping each toName text back to its
			// type.
			functionCombo.add(ts.toName());
		}
		// Pre-selects the first type so Continuar returns a value without the user touching the
		// combo; with an empty list nothing is selected.
		functionCombo.select(0);
	}

	private void continueBtnClicked() {
		String selText = functionCombo.getText();
		TechnicalSystemTypeEn selectedSystem = TechnicalSystemTypeEn.fromName(selText);
		result = selectedSystem;
		shell.close();
	}

	private void exitBtnClicked() {
		shell.close();
	}
}
