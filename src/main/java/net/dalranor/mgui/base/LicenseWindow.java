/*
 * Shows a modal dialog where the user enters a license code and password, checks them through
 * Globals.coreWorker and reports the outcome. open builds the widgets, fills them from the license
 * data coreWorker holds at that moment while remembering those values, then runs the event loop
 * until the shell is disposed and returns result. Accepting pushes the typed values into
 * coreWorker, runs checkStart, may offer demonstration mode and then offers to write the data to
 * disk. Cancelling restores the remembered values. createContents must run before setUp, because
 * setUp writes into the text fields it creates.
 */
package net.dalranor.mgui.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.dalranor.mbdata.Globals;

import org.apache.commons.codec.binary.Base64;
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

public class LicenseWindow extends Dialog {

	/**
	 * Values coreWorker held when the dialog opened. cancelBtnClicked writes them back, because
	 * accepting overwrites coreWorker's license data before the check is run.
	 */
	private String prevLogin = "";
	private String prevPassword = "";
	
	/**
	 * Returned by open. It stays false on cancel or when the shell is closed from its title bar,
	 * and the accept handler sets it to true.
	 */
	private boolean result = false;
	private Shell shell;
	private Label label;
	private Button acceptBtn;
	private Button cancelBtn;
	private Label lblNmeroDaLicena;
	private Text codeEdit;
	private Label label_5;
	private Text passEdit;
	private Composite composite;
	
	public LicenseWindow(Shell parent) {
		super(parent);
		setText("Licença");
	}
	
	/**
	 * Blocks the caller in an SWT event loop until the shell is disposed. A NullPointerException
	 * thrown while dispatching is reported to coreWorker and the loop keeps running; any other
	 * exception leaves this method.
	 */
	public boolean open(boolean isToConnect) {
		createContents();
		shell.open();
		shell.layout();
		Display display = (Display)getParent().getDisplay();
		setUp();
		while(!shell.isDisposed()) {
			try {
				if(!display.readAndDispatch()) display.sleep();
			}
			catch(NullPointerException e) {Globals.coreWorker.sendCrashError(e, true);}
		}
		return result;
	}
	
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		shell.setFont(font);
		shell.setText(getText());		
		shell.setSize(307, 173);
		shell.setLayout(new GridLayout(1, false));
		
		label = new Label(shell, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		label.setFont(fontBold);
		label.setText("Configuração da sua licença");
		
		lblNmeroDaLicena = new Label(shell, SWT.NONE);
		lblNmeroDaLicena.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblNmeroDaLicena.setFont(fontBold);
		lblNmeroDaLicena.setText("Número da licença XXXX-XXXX-XXXX-XXXX");
		
		codeEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		codeEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		codeEdit.setFont(font);
		codeEdit.setText("");
		
		label_5 = new Label(shell, SWT.NONE);
		label_5.setFont(fontBold);
		label_5.setText("Password");
		
		passEdit = new Text(shell, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		passEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		passEdit.setFont(font);
		passEdit.setText("");
		
		composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		
		cancelBtn = new Button(composite, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnClicked();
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
				acceptBtnClicked();
			}
		});
		acceptBtn.setFont(font);
		acceptBtn.setText("Aceitar");
		
		GUIAux.packWindow(shell);
	}
	
	/**
	 * Closes the dialog only when the check helper returns true, which means a valid license or a
	 * Yes to demonstration mode; otherwise the dialog stays open for another attempt.
	 */
	private void acceptBtnClicked() {
		shell.forceFocus();
		if(acceptBtnClicked(true)) shell.close();
		result = true;
	}
	
	/**
	 * Returns toExit when the license is accepted, or when it fails and the user answers Yes to
	 * continuing in demonstration mode. It returns false when that answer is not Yes, or when
	 * toExit is false and the check fails. In every case the user is then asked whether to save
	 * the data.
	 */
	private boolean acceptBtnClicked(boolean toExit) {
		boolean to_exit = toExit;
		int result;
		String message;
		// Both values are trimmed and stored in coreWorker before checkStart is called;
		// cancelBtnClicked later undoes this with the remembered values.
		Globals.coreWorker.setLicenseCode(codeEdit.getText().trim());
		Globals.coreWorker.setLicensePassword(passEdit.getText().trim());
		result =  Globals.coreWorker.checkStart(true, false);
		boolean success = true;
		message = "";
		// 18, 2 and 6 are the result codes accepted as a valid license
		if(result==18 || result==2 || result==6) {
			message = "Verificação válida da licença";	
			GUIAux.showWarningMessage(shell, "Ligação ao servidor", message);
		}
		else if(result==3) {
			message = "A licença é válida mas não possui instâncias activas.\n"+
					"Para trabalhar em pleno com esta licença necessita de regularizar a sua situação no nosso servidor.";
			success = false;
		}
		else if(result==8) {
			message = "Erro ao contactar o servidor";
			success = false;
		}
		else {
			message = "Verificação não válida da licença";
			success = false;
		}

		if(!success) {
			if(!to_exit) GUIAux.showWarningMessage(shell, "Ligação ao servidor", message);
			else {
				String messg = message;
				messg += "\n\nQuer continuar em modo de demonstração ?\n(Não poderá gravar alterações aos projectos)";
				// Any answer other than Yes keeps the dialog open.
				int reply = GUIAux.showQuestionMessage(shell, "Continuar", messg, SWT.YES | SWT.NO);
				if(reply != SWT.YES) to_exit = false;
			}
		}
		String mesg = "Deseja gravar os dados da licença no disco ?";
		int res = GUIAux.showQuestionMessage(shell, "Gravar dados", mesg, SWT.YES | SWT.NO);
		if(res == SWT.YES) saveBtnClicked();
		return to_exit;
	}
	
	private void cancelBtnClicked() {
		Globals.coreWorker.setLicenseCode(prevLogin);
		Globals.coreWorker.setLicensePassword(prevPassword);
		result = false;
		shell.close();
	}
	
	/**
	 * Writes two lines to LOCAL_PATH/lic~. The first is the Base64 of the trimmed code, then a
	 * newline, then the Base64 of the password exactly as typed, with no trimming. The bytes come
	 * from the platform default charset. An existing file is overwritten, and an IOException is
	 * only shown as a warning.
	 */
	private void saveBtnClicked() {
		String lpath = Globals.pref.getStringPreference("LOCAL_PATH", "");
		String fname = lpath+"/lic~";
		try {
			File file = new File(fname);
			if(!file.exists()) file.createNewFile();
			String code_str = codeEdit.getText().trim();
			String code_pass = passEdit.getText();
			String code_data = Base64.encodeBase64String(code_str.getBytes());
			String pass_data = Base64.encodeBase64String(code_pass.getBytes());
			
			FileOutputStream out = new FileOutputStream(file);
			out.write(code_data.getBytes());
			out.write("\n".getBytes());
			out.write(pass_data.getBytes());
			out.close();
		} catch (IOException fne) {
			String messg = String.format("Erro ao gravar os dados da licença\n%s", fne.getMessage());
			GUIAux.showWarningMessage(shell, "Gravar dados", messg);
		}

	}
	
	/**
	 * Runs after the widgets exist. The remembered values are the ones cancelBtnClicked restores.
	 */
	private void setUp() {
		prevLogin = Globals.coreWorker.getLicenceCode();
		prevPassword = Globals.coreWorker.getLicensePassword();
		codeEdit.setText(prevLogin);
		passEdit.setText(prevPassword);
	}

}
