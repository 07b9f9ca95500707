/*
 * Asks which XML export version to use through two radio buttons and returns true for the later
 * version. The constructor's flag decides which radio starts selected. Continuar stores the choice
 * and closes. Closing the window any other way returns the initial flag unchanged.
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
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class ChooseXmlVersionWindow extends Dialog {

	/**
	 * Holds the preselection on entry and the user's choice on exit; open returns it.
	 */
	boolean m_after_3_5 = false;
	private Shell shell;
	private Label textLabel1;
	private Button continueBtn;
	private Button btnBefore3_5;
	private Button btnAfter3_5;
	
	ChooseXmlVersionWindow(Shell parent, boolean after_3_5) {
		super(parent);
		setText("Versão do xml");
		m_after_3_5 = after_3_5;
	}

	/**
	 * Blocks in a modal event loop until the shell is disposed. A NullPointerException during
	 * dispatch is reported and the loop continues.
	 */
	public boolean open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (NullPointerException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return m_after_3_5;
	}

	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		final Font font = Globals.coreWorker.normalFont;
		final Font fontBold = Globals.coreWorker.medBoldFont;
		shell.setFont(font);
		shell.setSize(500, 230);
		shell.setLayout(new GridLayout(1, false));
		
		textLabel1 = new Label(shell, SWT.NONE);
		textLabel1.setFont(fontBold);
		textLabel1.setText("Versão do xml a exportar");
		
		btnBefore3_5 = new Button(shell, SWT.RADIO);
		btnBefore3_5.setText("Versão 2.5 (REH) ou 4.0 (RECS) - Recomendado até 25/05/2018");
		
		btnAfter3_5 = new Button(shell, SWT.RADIO);
		btnAfter3_5.setText("Versão 3.0 (REH) ou 5.0 (RECS) - Recomendado após 25/05/2018");
		
		continueBtn = new Button(shell, SWT.PUSH);
		GridData gd_exitBtn = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		gd_exitBtn.widthHint = 80;
		continueBtn.setLayoutData(gd_exitBtn);
		continueBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				continueBtnClicked();
			}
		});
		continueBtn.setFont(font);
		continueBtn.setText("Continuar");
		GUIAux.packWindow(shell);

	}
	
	/**
	 * If the earlier-version radio is not selected, the later version is assumed. This also covers
	 * the case where neither radio is selected.
	 */
	private void continueBtnClicked() {
		if(btnBefore3_5.getSelection()) {
			m_after_3_5 = false;
		} else {
			m_after_3_5 = true;
		}
		shell.setFocus();
		shell.close();
	}

	/**
	 * Runs after the shell is open and copies the flag into the radio pair, so exactly one starts
	 * selected.
	 */
	private void setUp() {
		btnBefore3_5.setSelection(!m_after_3_5);
		btnAfter3_5.setSelection(m_after_3_5);
	}
		

}
