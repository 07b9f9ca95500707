/*
 * Shows a modal about dialog with a logo, a title, a version line, three text lines and a close
 * button on a white background. open() builds the widgets, shows the shell, fills in the version
 * text, then pumps the display's event loop until the shell is disposed, so the call blocks its
 * caller until the dialog closes.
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
import org.eclipse.wb.swt.SWTResourceManager;

class AboutWindow extends Dialog {

	private Object result;
	private Shell shell;
	private Label label;
	private Label versionLabel;
	private Label textLabel1;
	private Label textLabel2;
	private Label textLabel3;
	private Button exitBtn;

	AboutWindow(Shell aParent) {

		super (aParent);
		this.setText("Dentherm");
		
		
	}
	
	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public Object open() {
		
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		
		// Runs after the shell is open and overwrites the version text set in createContents.
		setUp();
		
		// Any NullPointerException raised while dispatching is reported through sendCrashError and
		// the loop keeps running instead of leaving the dialog.
		while (!shell.isDisposed()) {	
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				} 
			} catch (java.lang.NullPointerException e) {
				Globals.coreWorker.sendCrashError(e,true);
			}
		}

		return result;
	}

	/**
	 * Create contents of the dialog.
	 */

	private void createContents() {
		// DIALOG_TRIM with APPLICATION_MODAL blocks input to the rest of the application while
		// this shell is open.
		shell = new Shell(this.getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.medBoldFont;
		Font fontBoldBig = Globals.coreWorker.bigBoldFont;
		
		
		shell.setFont(font);
		
		shell.setSize(500, 230);
		// Two columns: the logo label spans one column and five rows, so the title, version and
		// three text labels stack in the second column, and the close button then spans both
		// columns on the last row.
		shell.setLayout(new GridLayout(2, false));
		
		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 5));
		lblNewLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblNewLabel.setAlignment(SWT.CENTER);
		lblNewLabel.setImage(SWTResourceManager.getImage(AboutWindow.class, "/logo_solo.png"));
		
		label = new Label(shell, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setFont(fontBoldBig);
		label.setText("dentherm");
		
		versionLabel = new Label(shell, SWT.NONE);
		versionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		versionLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		versionLabel.setFont(fontBold);
		versionLabel.setText("Versão - ver");

		textLabel1 = new Label(shell, SWT.NONE);
		textLabel1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		textLabel1.setFont(font);
		textLabel1.setText("Dentherm é um programa para verificação");

		textLabel2 = new Label(shell, SWT.NONE);
		textLabel2.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		textLabel2.setFont(font);
		textLabel2.setText("regulamentar de projectos pelo REH e RECS");
				
		textLabel3 = new Label(shell, SWT.NONE);
		textLabel3.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		textLabel3.setFont(font);
		textLabel3.setText("Copyright (c) 2014, 2025 Exemplar Sistemas");
		
		
		exitBtn = new Button(shell, SWT.PUSH);
		// TRAIL puts the button at the trailing end of its two-column cell, with an 80 pixel width
		// hint.
		GridData gd_exitBtn = new GridData(SWT.TRAIL, SWT.CENTER, false, false, 2, 1);
		gd_exitBtn.widthHint = 80;
		exitBtn.setLayoutData(gd_exitBtn);
		exitBtn.addSelectionListener( new SelectionAdapter() {
			@Override 
			public void widgetSelected(SelectionEvent e) {
				exitBtnClicked();
			}
		});
		exitBtn.setFont(font);
		exitBtn.setText("Fechar");
		
		GUIAux.packWindow(shell);
		
	}
	
	
	private void exitBtnClicked() {
		
		// close() disposes the shell, which ends the event loop in open().
		shell.setFocus();
		shell.close();
	}
	
	
	
	private void setUp() {
		String text = String.format("Versão - %s", "2025.1.0");
		versionLabel.setText(text);
	}
}
