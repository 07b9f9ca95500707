/*
 * Modal dialog that edits one text and returns it trimmed when the user accepts; result is
 * assigned only by accept. open stores the text type and initial text and builds the widgets.
 * setUp then loads the predefined texts for the three notes types and fills the combo and the
 * editor. Choosing a combo entry copies its text into the editor, while save and delete change
 * user-defined entries of that type in the database and then call setUp to reload. For any other
 * text type, setUp disables the combo, save and delete, and the dialog works as a plain editor.
 */
package net.dalranor.mgui.base;

import java.util.List;

import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.utils.EUserException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Simple text definition window
 */
class SimpleTextDefinitionWindow extends Dialog {

	/**
	 * Type under which predefined texts are read, saved and removed; open replaces it.
	 */
	private TextTypeEn textType = TextTypeEn.HVAC_NOTES;
	/**
	 * Predefined texts in combo order, shifted by one: combo item 0 is "---" and item i+1 is
	 * element i. Stays null for types without lists.
	 */
	private List<DescriptionString> list = null;
	
	/**
	 * Text that each setUp puts into the editor, and the value matched against descriptions to
	 * choose the combo item.
	 */
	private String initialText = null;
	/**
	 * Set by setUp for any type other than the three notes types; nothing clears it afterwards.
	 */
	private boolean noSave = false;
	
	/**
	 * Default constructor
	 */
	SimpleTextDefinitionWindow(Shell parent) {
		
		super(parent);
		setText("Texto do campo");
	}

	/**
	 * Opens the dialog window
	 * @param type -text edition type
	 * @param initial_text -text shown when opening
	 * @return text result
	 */
	public String open(TextTypeEn type, String initial_text) {
		
		textType = type;
		initialText = initial_text;
		
		createContents();
		
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		
		// setUp runs only after the shell is open, because it needs the widgets built by
		// createContents.
		setUp();
		
		while (!shell.isDisposed()) {
			
			try {
				
				if (!display.readAndDispatch()) {
					display.sleep();
				}
				
			} catch (Exception e) {
				
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		
		// Null unless accept was pressed.
		return result;
	}

	/**
	 * Create contents
	 */
	private void createContents() {
		
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setMinimumSize(new Point(750, 390));
		
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		
		shell.setSize(752, 395);
		// Six columns: a label, a right-aligned label spanning four, and the combo. The editor
		// spans all six, and five empty labels plus the button composite fill the last row.
		shell.setLayout(new GridLayout(6, false));
		
		label = new Label(shell, SWT.NONE);
		label.setFont(font);
		label.setText("Texto base");
		
		label_2 = new Label(shell, SWT.NONE);
		label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 4, 1));
		label_2.setFont(font);
		label_2.setText("Textos pré-definidos");
		
		preDefNameCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		preDefNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		preDefNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				preDefComboChanged();
			}
		});
		preDefNameCombo.setFont(font);
		
		baseTextEdit = new Text(shell, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		baseTextEdit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		baseTextEdit.setFont(font);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		
		GUIAux.packWindow(shell);
		
		new Label(shell, SWT.NONE);
		
		composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_composite = new GridLayout(4, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		
		delBtn = new Button(composite, SWT.PUSH);
		GridData gd_delBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_delBtn.widthHint = 80;
		delBtn.setLayoutData(gd_delBtn);
		delBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deleteBtnClicked();
			}
		});
		delBtn.setFont(font);
		delBtn.setText("Eliminar");
		
		saveBtn = new Button(composite, SWT.PUSH);
		GridData gd_saveBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_saveBtn.widthHint = 80;
		saveBtn.setLayoutData(gd_saveBtn);
		saveBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				saveBtnClicked();
			}
		});
		saveBtn.setFont(font);
		saveBtn.setText("Gravar");
		
		cancelBtn = new Button(composite, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnCliked();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Sair");
		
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

	}
	
	/**
	 * The pre-definitions combo changed
	 */
	private void preDefComboChanged() {
		
		// Every entry with the selected name is applied in turn, so the last one wins; "---"
		// matches no entry unless one has that name, and then the editor is left unchanged.
		String itemTxt = preDefNameCombo.getText();
		for (DescriptionString element : list) {
			
			if ( element.getName().equals( itemTxt )) {
				
				baseTextEdit.setText( element.getDescription() );
			}
		}
	}
	
	/**
	 * User accepted modifications
	 */
	private void acceptBtnClicked() {
		
		shell.forceFocus();
		// Only accept sets result; Sair and the window close leave it as it was.
		result = baseTextEdit.getText().trim();
		shell.close();
	}

	/**
	 * User canceled edition
	 */
	private void cancelBtnCliked() {
		
		shell.close();
	}

	/**
	 * Save to data base
	 */
	private void saveBtnClicked() {
		
		shell.forceFocus();
		
		try {
			
			//get name for saving
			NameEditWindow window = new NameEditWindow(shell);
			// The "---" placeholder is not offered as a default name.
			String c_text = preDefNameCombo.getText();
			if ( c_text.equals("---")) { c_text = ""; }
			String name = "";
					
			boolean cont = false;
			boolean is_replacement = false;
			
			// The name prompt repeats until the name is new or the user confirms replacing a
			// user-defined entry. A base-program name, or a refusal to replace, asks again, and
			// cancelling the prompt returns without saving.
			while ( !cont ) {
				
				name = window.open(c_text);
				//cancel operation
				if ( name == null ) { return; }
				
				boolean name_exts = false;
				boolean is_changeable = false;
				
				name_exts = BuildingDBase.checkDescriptionNameExistsInDB(name, textType);
				is_changeable = BuildingDBase.checkDescriptionNameIsUserDefined(name, textType);

				//avoid name replacement if base program
				if ( name_exts && !is_changeable) {
					
					String mssg = "O nome existe como base do programa\nNão é possível alterar.";
					GUIAux.showWarningMessage(shell, "Nome existente", mssg);
					continue;
				}
				
				//replace, user confirmed
				if ( name_exts ) {
					
					String mssg = "Deseja substituir a descrição base ?";
					int reply = GUIAux.showQuestionMessage(shell, "Nome existente",	mssg, SWT.YES | SWT.NO);
					if ( reply == SWT.YES ) {
						
						cont = true;
						is_replacement = true;
					}
					continue;
				}
				else { cont = true; }
			}
			
			//insert the new value
			DescriptionString descriptionStr = new DescriptionString();
			descriptionStr.setName( name );
			// The stored text is trimmed, while initialText keeps the untrimmed editor text, so
			// setUp shows exactly what was typed. The combo reselects the saved entry only when
			// the two strings are equal, for example when the text has no leading or trailing
			// spaces.
			descriptionStr.setDescription( baseTextEdit.getText().trim() );
			descriptionStr.setUserDefined( true );
			
			initialText = baseTextEdit.getText();
			//if replacement
			if ( is_replacement ) {
				
				BuildingDBase.replaceDescriptionInDB(descriptionStr, textType);
				
				// The loop must stop right after remove, since going on with a for-each over a
				// list that has changed would throw ConcurrentModificationException.
				for (DescriptionString elm : list) {
					
					if ( elm.getName().equals(name)) {
						
						list.remove( elm );
						list.add( descriptionStr );
						break;
					}
				}
				//update view
				setUp();
			}
			//otherwise simple addition
			else {
				
				// Save is enabled only for the notes types, so the setUp that follows reassigns
				// list from the database.
				BuildingDBase.addDescriptionToDB(descriptionStr, textType);
				list.add( descriptionStr );
				setUp();
			}			
		}
		catch (EUserException e1) {
			
			Globals.coreWorker.sendCrashError(e1, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e1.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	/**
	 * Remove data base entry
	 */
	private void deleteBtnClicked() {
		
		try {
			
			// Checks run in order: the name must exist under textType, then it must be
			// user-defined, then the user must confirm. Base-program entries are never removed
			// here.
			String c_text = preDefNameCombo.getText();
			
			boolean not_exists = false;
			boolean is_program_base = false;
			
			if ( !BuildingDBase.checkDescriptionNameExistsInDB(c_text, textType) ) {
				
				not_exists = true;
			}

			//not existent on DB
			if ( not_exists ) {
				
				String mssg = "O nome da descrição não existe na base de dados.\nImpossível de remover";
				GUIAux.showWarningMessage(shell, "Descrição não existente", mssg);
				return;
			}
			
			//program base definition
			if ( !BuildingDBase.checkDescriptionNameIsUserDefined(c_text, textType) ) {
				
				is_program_base = true;
			}

			//cannot remove program base
			if ( is_program_base ) {
				
				String mssg = "O nome existe como base do programa\nImpossível de remover";
				GUIAux.showWarningMessage(shell, "Descrição de base", mssg);
				return;
			}
			
			int reply = GUIAux.showQuestionMessage(shell, "Remover descrição", "Deseja remover a descrição?", SWT.YES | SWT.NO);
			if ( reply == SWT.YES ) {
				
				BuildingDBase.removeDescriptionInDB(c_text, textType);
				// Keeps the current editor text through the reload, so deleting an entry does not
				// wipe what is typed.
				initialText = baseTextEdit.getText();
				for (DescriptionString elm : list) {
					
					if ( elm.getName().equals(c_text)) {
						
						list.remove( elm );
						break;
					}
				}
				setUp();
			}			
		}
		catch (EUserException e1) {
		
			Globals.coreWorker.sendCrashError(e1, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e1.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	/**
	 * Set up data
	 */
	private void setUp() {
		
		// Runs on open and after each save or delete; for the notes types it reloads list from the
		// database every time.
		try {
			
			//initialize depending on the type
			if ( textType == TextTypeEn.SOLAR_NOTES || textType == TextTypeEn.HVAC_NOTES || textType == TextTypeEn.HWS_NOTES ) {
				
				list = BuildingDBase.getBuildingDescriptionLst(textType);
			}
			else { noSave = true; }
			
			if ( !noSave ) {
				
				//populate description lists
				preDefNameCombo.removeAll();
				preDefNameCombo.add("---");
				// item_sel stays 0 when no description equals initialText, and then nothing is
				// selected. Otherwise it is the last matching entry, shifted by one for "---":
				// with list A, B and only B matching, item_sel is 2.
				int item_sel = 0;
				int elm_number = 1;
				for (DescriptionString element : list) {
					
					preDefNameCombo.add(element.getName());
					if (element.getDescription().equals(initialText)) { item_sel = elm_number; }
					elm_number++;
				}
				
				if ( item_sel > 0 ) {
					preDefNameCombo.select( item_sel );
				}
			}
			//otherwise, no lists
			else {
				
				// list stays null for these types, but the disabled combo cannot be used, so
				// preDefComboChanged does not read it.
				preDefNameCombo.setEnabled(false);
				label_2.setEnabled(false);
				saveBtn.setEnabled(false);
				delBtn.setEnabled(false);
			}
			
			// The text box is set to initialText each time setUp runs; save and delete first
			// update initialText to the current text.
			baseTextEdit.setText(initialText);
			
		} catch (EUserException e1) {
			
			Globals.coreWorker.sendCrashError(e1, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e1.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);			
		}
	}
	
	private String result;
	private Shell shell;
	private Label label;
	private Text baseTextEdit;
	private Combo preDefNameCombo;
	private Label label_2;
	private Button acceptBtn;
	private Button cancelBtn;
	private Button saveBtn;
	private Button delBtn;
	private Composite composite;
}
