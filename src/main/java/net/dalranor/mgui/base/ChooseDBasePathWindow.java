/*
 * Modal dialog that lets the user choose between the default database and a database file at a
 * chosen location, storing the choice in the USE_DEFAULT_DATABASE and DATABASE_PATH preferences
 * and asking the core worker to update its path. setUp snapshots both preferences when the dialog
 * opens, and the close listener writes that snapshot back unless Accept completed, so closing by
 * the window frame restores the earlier values. When the chosen location holds no database, both
 * the folder picker and Accept offer to copy the default one there, and a refusal or failed copy
 * switches back to the default option.
 */
package net.dalranor.mgui.base;

import java.io.File;

import net.dalranor.mbdata.BaseDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.CoreWorker;
import net.dalranor.utils.EUserException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

class ChooseDBasePathWindow extends Dialog {
	
	/**
	 * Preference values read in setUp and written back on close when the dialog was not accepted.
	 */
	boolean back_usedef = false;
	String back_dbpath = "";
	/**
	 * Set at the start of Accept and cleared again on each early return, so only a completed
	 * Accept keeps the new preferences when the shell closes.
	 */
	boolean isFromAccept = false;
	
	private Object result;
	private Shell shell;
	private Button exitBtn;
	private Button defaultDBCheck;
	private Button pathChooseCheck;
	private Text pathField;
	private Label pathLabel;
	private Label choosePathBtn;
	private Label lblNewLabel;


	ChooseDBasePathWindow(Shell aParent) {
		super (aParent);
		this.setText("Escolher local da base de dados");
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
		
		setUp();
	    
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
		shell = new Shell(this.getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent arg0) {
				
				// Runs on every close, including the one from Accept; only a close without a
				// completed Accept restores the snapshot.
				if (!isFromAccept) {
					
					Globals.pref.setPreference("USE_DEFAULT_DATABASE",back_usedef);
					Globals.pref.setPreference("DATABASE_PATH",back_dbpath);
				}
			}
		});
		shell.setMinimumSize(new Point(550, 28));
		
		Font font = Globals.coreWorker.normalFont;
		Font fontitalic = Globals.coreWorker.italicFont;
		
		shell.setFont(font);	
		shell.setSize(591, 170);
		// Three-column grid filled row by row: empty labels pad the cells around the two radio
		// buttons, the path row holds label, text field and folder icon, the note spans two
		// columns and the Accept button spans all three.
		shell.setLayout(new GridLayout(3, false));
		
		new Label(shell, SWT.NONE);
		
		defaultDBCheck = new Button(shell, SWT.RADIO);
		defaultDBCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkBtnsChanged();
			}
		});
		defaultDBCheck.setText("Utilizar a base de dados por defeito");
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		pathChooseCheck = new Button(shell, SWT.RADIO);
		pathChooseCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkBtnsChanged();
			}
		});
		pathChooseCheck.setText("Definir um ficheiro para a base de dados");
		new Label(shell, SWT.NONE);
		
		pathLabel = new Label(shell, SWT.NONE);
		pathLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		pathLabel.setText("Local:");
		
		pathField = new Text(shell, SWT.BORDER);
		pathField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// A Label with a mouse listener serves as the folder-picker button.
		choosePathBtn = new Label(shell, SWT.NONE);
		choosePathBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				choosePathBtnChanged();
			}
		});
		choosePathBtn.setImage(SWTResourceManager.getImage(ChooseDBasePathWindow.class, "/open_16.png"));
		
		lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNewLabel.setText("Nota: Caso não exista nenhuma base de dados no local escolhido irá ser copiada uma.");
		lblNewLabel.setFont(fontitalic);
		new Label(shell, SWT.NONE);
		
		exitBtn = new Button(shell, SWT.PUSH);
		GridData gd_exitBtn = new GridData(SWT.TRAIL, SWT.CENTER, false, false, 3, 1);
		gd_exitBtn.widthHint = 80;
		exitBtn.setLayoutData(gd_exitBtn);
		exitBtn.addSelectionListener( new SelectionAdapter() {
			@Override 
			public void widgetSelected(SelectionEvent e) {
				exitBtnClicked();
			}
		});
		exitBtn.setFont(font);
		exitBtn.setText("Aceitar");
		
		GUIAux.packWindow(shell);
		
	}
	
    private void updateFieldsVisibility() {
		
		boolean enable = false;
		// Enables the path row only while the custom-location radio is selected.
		if (pathChooseCheck.getSelection()) {
			enable = true;
		}
		
		pathLabel.setEnabled(enable);
		pathField.setEnabled(enable);
		choosePathBtn.setEnabled(enable);
	}
	
	private void checkBtnsChanged() {
		updateFieldsVisibility();
	}
	
	
	private void exitBtnClicked() {
		
		isFromAccept = true;
		
		// Save new choices
		boolean defdb = defaultDBCheck.getSelection();
		String dbname = pathField.getText();
		
		// The flag is saved first; when the default database is chosen the stored path is left
		// untouched and only updateDatabasePath runs before the dialog closes.
		Globals.pref.setPreference("USE_DEFAULT_DATABASE",defdb);
		if (defdb==false) {
			
			// Kept so it can be written back if the new location is rejected.
			String last_path = Globals.pref.getStringPreference("DATABASE_PATH", "");
			Globals.pref.setPreference("DATABASE_PATH",dbname);
			Globals.coreWorker.updateDatabasePath();
			
			// The check runs only after the new path has been stored and applied through
			// updateDatabasePath.
			if (!BaseDBase.dbasePathExists()) {
							
				String mesg = "Não foi encontrada a base de dados no local:\n" + dbname + "\n" +
								"Quer efectuar uma cópia da base de dados por defeito "
							  + "para esta localização?";
				int res = GUIAux.showQuestionMessage(shell, "Base de dados",mesg, SWT.YES | SWT.NO);
				
				// Yes copies the default database to dbname; a failed copy or a No both restore
				// last_path, clear isFromAccept and return with the dialog still open.
				if (res==SWT.YES) {
					boolean result = CoreWorker.copyDatabaseToLocation(dbname);
					
					if (!result) {
						GUIAux.showWarningMessage(shell,"Erro","Não foi possível copiar a base de dados para "
								+ "a localização");
						
						// Setting an SWT radio in code does not clear its siblings, so both radios
						// are set explicitly.
						defaultDBCheck.setSelection(true);
						pathChooseCheck.setSelection(false);
						updateFieldsVisibility();
						
						Globals.pref.setPreference("DATABASE_PATH",last_path);
						Globals.coreWorker.updateDatabasePath();
						isFromAccept = false;
						return;
					} 
				} else {
					
					defaultDBCheck.setSelection(true);
					pathChooseCheck.setSelection(false);
					updateFieldsVisibility();
					
					Globals.pref.setPreference("DATABASE_PATH",last_path);
					Globals.coreWorker.updateDatabasePath();
					isFromAccept = false;
					return;
				}
				
			}
		}
		
		Globals.coreWorker.updateDatabasePath();
		
		shell.setFocus();
		shell.close();
	}
	
	
	
	private void setUp() {
		
		// When the flag was never stored, the default database is assumed and the path field
		// starts empty.
		back_usedef = Globals.pref.getBooleanPreference("USE_DEFAULT_DATABASE",true);
		back_dbpath = Globals.pref.getStringPreference("DATABASE_PATH","");
		
		if (back_usedef) {
			defaultDBCheck.setSelection(true);
		} else {
			pathChooseCheck.setSelection(true);
		}
		pathField.setText(back_dbpath);
		
		updateFieldsVisibility();
	}
	
	
	private void choosePathBtnChanged() {
		
		try {			
			String currPath =  Globals.pref.getStringPreference("DATABASE_PATH","");
			Globals.coreWorker.updateDatabasePath();
			
			// Start folder order: user home, replaced by LAST_DIR_USED when it exists on disk,
			// then by the stored database path when that is not empty.
			String base_dir = System.getProperty("user.home");
			
			// Check the last path used
			String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED");
			if (lused_path!=null) {
				
				File nfile = new File(lused_path);
				if (nfile.exists()) {
					base_dir = lused_path;
				}
			}
			
			if (!currPath.isEmpty()) {
				base_dir = currPath;
			}
			DirectoryDialog dialog = new DirectoryDialog (shell);
			dialog.setText("Escolhar a directoria da bd");
			dialog.setFilterPath (base_dir);
			
			String dirName = dialog.open();
			// open() returns null on cancel, leaving everything unchanged.
			if (dirName!=null) {
				
				if (BaseDBase.checkDirHasDbase(dirName) == true) {
					
					// Only the text field changes here; preferences are written when Accept is
					// pressed.
					pathField.setText(dirName + "/dtherm.db");
				} else {
					
					String mesg = "Não foi encontrada nenhuma base de dados (dtherm.db) na directoria "
							+ "seleccionada.\n"
							  + "Quer efectuar uma cópia da base de dados por defeito "
							  + "para esta localização?";
					int res = GUIAux.showQuestionMessage(shell, "Base de dados",mesg, SWT.YES | SWT.NO);
					
					if (res == SWT.YES) {
						
						String dest = dirName + "/dtherm.db";
						boolean result = CoreWorker.copyDatabaseToLocation(dest);
						
						if (result) {
							pathField.setText(dest);
							
						} else {
							GUIAux.showWarningMessage(shell,"Erro","Não foi possível copiar a"
									+ " base de dados para a localização");
							// A failed copy or a refusal falls back to the default-database radio
							// and refreshes the core worker's path.
							defaultDBCheck.setSelection(true);
							pathChooseCheck.setSelection(false);
							Globals.coreWorker.useDefaultDatabase = false;
							Globals.coreWorker.updateDatabasePath();
							updateFieldsVisibility();
						}
						
					} else {
						defaultDBCheck.setSelection(true);
						pathChooseCheck.setSelection(false);
						Globals.coreWorker.useDefaultDatabase = false;
						Globals.coreWorker.updateDatabasePath();
						updateFieldsVisibility();
						
					}
				}
			
			}
		} catch (EUserException e) {
			
			// Errors from the database checks or path update are reported as a crash and shown to
			// the user; the dialog stays open.
			Globals.coreWorker.sendCrashError(e,true);
			
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell,"Erro", mess);
			
		}
		
		
	}
}
