/*
 * Asks the user, in a modal dialog, whether to export data for only the selected fraction or for
 * all of them, and returns the choice as an int. open builds the widgets, shows the shell,
 * preselects the first radio button, then spins the display event loop until the shell is
 * disposed. The two button handlers write m_result and close the shell, which ends that loop, so
 * open returns whatever the last handler stored.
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
import org.eclipse.swt.widgets.Shell;

class ExportAllUnitsSelect extends Dialog {
	/**
	 * These are the possible return values of open. Closing the window from its title bar runs
	 * neither handler, so open then returns 0, the int default of m_result, which matches none of
	 * these constants.
	 */
	static int CANCELED = -1;
	static int ONLY_CURRENT_UNIT = 1;
	static int ALL_UNITS = 2;
	
	private int m_result;

	private Shell shlExportarDados;
	private Button acceptBtn;
	private Button cancelBtn;
	private Composite composite;
	private Button exportOnlySelectedUnit;
	private Button exportAllUnits;

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 */
	ExportAllUnitsSelect(Shell parent) {
		super(parent);
		setText("Valor");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	public int open() {
		createContents();
		shlExportarDados.open();
		shlExportarDados.layout();
		Display display = getParent().getDisplay();

		// This runs after createContents because it touches a button built there.
		setUp();

		// Exceptions thrown while dispatching an event are reported through sendCrashError and the
		// loop keeps running, so the dialog stays open.
		while (!shlExportarDados.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e,true);
			}
		}
		return m_result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shlExportarDados = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		shlExportarDados.setFont(font);
		shlExportarDados.setText("Exportar dados");
		shlExportarDados.setSize(298, 107);
		GridLayout gl_shlExportarDados = new GridLayout(2, false);
		shlExportarDados.setLayout(gl_shlExportarDados);
		
		exportOnlySelectedUnit = new Button(shlExportarDados, SWT.RADIO);
		exportOnlySelectedUnit.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		exportOnlySelectedUnit.setText("Exportar apenas os dados da fração selecionada.");
		exportOnlySelectedUnit.setFont(font);
		
		exportAllUnits = new Button(shlExportarDados, SWT.RADIO);
		exportAllUnits.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		exportAllUnits.setText("Exportar os dados de todas as frações.");
		exportAllUnits.setFont(font);
		
		composite = new Composite(shlExportarDados, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));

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
		
		GUIAux.packWindow(shlExportarDados);
	}
	
	private void setUp(){
		exportOnlySelectedUnit.setSelection(true);
	}

	private void acceptBtnClick() {
		shlExportarDados.forceFocus();
		
		// Both radio buttons have the shell as parent, so SWT keeps them mutually exclusive. setUp
		// selects one and a click can't clear both, so any state other than the first being
		// selected means ALL_UNITS.
		if (exportOnlySelectedUnit.getSelection())
			m_result = ONLY_CURRENT_UNIT;
		else 
			m_result = ALL_UNITS;
		
		// Closing disposes the shell, which lets the loop in open finish and return m_result.
		shlExportarDados.close();
	}

	private void cancelBtnClick() {
		m_result = CANCELED;
		shlExportarDados.close();
	}

}
