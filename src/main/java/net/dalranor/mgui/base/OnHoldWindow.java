/*
 * Modal SWT dialog that blocks the program while the core worker reports a hold, a restart order
 * or an expired licence. open records the kind and builds a default message with Exit, Save
 * projects and Retry buttons. setUp then rewrites the texts and hides controls to suit the kind,
 * and the display loop runs until the shell is disposed. Save asks the main window to save every
 * open project, Exit asks it to end the program, and Retry closes the dialog only once the worker
 * is no longer on hold. Other code can dismiss the dialog through close.
 */
package net.dalranor.mgui.base;

import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Project;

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

public class OnHoldWindow extends Dialog {
	private Object result;

	private Shell shell;
	/**
	 * Kind codes passed to open. ONHOLD keeps the default texts built in createContents; setUp
	 * rewrites the texts for the other two.
	 */
	static int ONHOLD = 1;
	static int LOGOUT = 2;
	static int LICENCE_EXP = 3;
	private Label label;
	private Button exitBtn;
	private Button saveBtn;
	private Label label_2;
	private Label label_3;
	private Button tryBtn;
	private int type;
	private Composite composite;

	OnHoldWindow(Shell parent) {
		super(parent);
		setText("Instâncias ocupadas");
	}

	/**
	 * Blocking: returns only after the shell is disposed by a button handler or by close().
	 */
	Object open(int type) {
		this.type = type;

		createContents();
		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();
		setUp();

		// Handler exceptions are reported and the loop continues, so a failed save or exit does
		// not lift the block.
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
		shell.setText(getText());
		shell.setSize(369, 124);
		shell.setLayout(new GridLayout(1, true));
		{
			label = new Label(shell, SWT.NONE);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false, 3, 1));
			label.setFont(font);
			label.setText("Todas as instâncias da licença estão ocupadas");
		}
		{
			label_2 = new Label(shell, SWT.NONE);
			label_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
					false, 3, 1));
			label_2.setFont(font);
			label_2.setText("Para continuar desligue uma das instâncias em execução");
		}
		{
			label_3 = new Label(shell, SWT.NONE);
			label_3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
					false, 3, 1));
			label_3.setFont(font);
			label_3.setText("ou aguarde 10 minutos com uma instância inactiva");
		}
		{
			composite = new Composite(shell, SWT.NONE);
			composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false,
					false, 1, 1));
			GridLayout gl_composite = new GridLayout(3, false);
			gl_composite.marginHeight = 0;
			gl_composite.marginWidth = 0;
			composite.setLayout(gl_composite);
			{
				exitBtn = new Button(composite, SWT.PUSH);
				GridData gd_exitBtn = new GridData(SWT.LEFT, SWT.CENTER, false,
						false, 1, 1);
				gd_exitBtn.widthHint = 90;
				exitBtn.setLayoutData(gd_exitBtn);
				exitBtn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Closes the dialog only when the main window confirms the exit; if it
						// declines, the dialog stays and the user remains blocked.
						boolean succ = ((ThermMainWindow) 
								Globals.coreWorker.mainWindow).exitProgram();

						if(succ && shell != null) {
							shell.close();
						}
					}
				});
				exitBtn.setFont(font);
				exitBtn.setText("Sair");
			}
			{
				saveBtn = new Button(composite, SWT.PUSH);
				GridData gd_saveBtn = new GridData(SWT.LEFT, SWT.CENTER, false,
						false, 1, 1);
				gd_saveBtn.widthHint = 130;
				saveBtn.setLayoutData(gd_saveBtn);
				saveBtn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						saveBtnCliked();
					}
				});
				saveBtn.setFont(font);
				saveBtn.setText("Gravar projectos");
			}
			{
				tryBtn = new Button(composite, SWT.PUSH);
				GridData gd_tryBtn = new GridData(SWT.LEFT, SWT.CENTER, false,
						false, 1, 1);
				gd_tryBtn.widthHint = 90;
				tryBtn.setLayoutData(gd_tryBtn);
				tryBtn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						tryBtnClicked();
					}
				});
				tryBtn.setFont(font);
				tryBtn.setText("Tentar");
			}
		}
		
		GUIAux.packWindow(shell);
	}

	private void saveBtnCliked() {
		List<Project> plist = Globals.coreWorker.getProjectLst();

		boolean error = false;

		// Every project is attempted even after a failure, and a single summary message reports
		// whether any save failed.
		for(Project proj : plist) {
			boolean succ = ((ThermMainWindow) Globals.coreWorker.mainWindow)
					.fileSaveAsMIA(proj);

			if(!succ) {
				error = true;
			}
		}

		String mess = null;

		if(!error) {
			mess = "Os projectos foram guardados com sucesso.";
		} else {
			mess = "Existiram erros ao gravar os projectos";
		}

		GUIAux.showWarningMessage(shell, "Gravar projectos", mess);
	}

	private void tryBtnClicked() {
		// Retry does nothing while the worker still reports the hold, so the dialog stays up.
		if(!Globals.coreWorker.isOnHold()) {
			shell.close();
		}
	}

	private void setUp() {
		if(type == LOGOUT) {
			setText("Sair do programa");
			shell.setText(getText());
			label.setText("Foi recebida ordem para reiniciar o software.");
			label_2.setText("Deverá gravar o trabalho em curso e fechar o "
					+ "programa.");
			// A restart order has nothing to wait for, so the third line and the Retry button are
			// hidden, leaving Exit and Save.
			label_3.setVisible(false);
			tryBtn.setVisible(false);
		} else if(type == LICENCE_EXP) {
			setText("Licença expirada");
			shell.setText(getText());
			label.setText("A sua licença expirou.");
			label_2.setText("Aceda à sua conta para regularizar a sua situação.");
			label_3.setText("Deverá gravar o trabalho em curso e fechar o "
					+ "programa.");
			// An expired licence cannot be waited out, so Retry is hidden while all three labels
			// stay visible.
			tryBtn.setVisible(false);
		}

		// Applies to every kind, including the plain hold, whenever the core worker does not allow
		// saving.
		if(!Globals.coreWorker.maySave) {
			saveBtn.setEnabled(false);
		}
	}

	/**
	 * Lets outside code dismiss the dialog. The disposal check matters because calling close on a
	 * disposed SWT shell throws.
	 */
	public void close() {
		if(!shell.isDisposed()) {
			shell.close();
		}
	}
}
