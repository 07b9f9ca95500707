/*
 * Runs a modal dialog that edits an improvement measure's detailed description, notes, associated
 * type and short summary, and lets the user save, replace or delete named predefined texts in the
 * building database. open works on a clone of the given measure, builds the widgets, fills them
 * through setUp and then pumps events until the shell closes. Only the accept button sets the
 * value that open returns. The working copy improv is shared by every handler: its type decides
 * which summaries fill the second association combo and which predefined names are listed. setData
 * reloads the cached measure list from the database at setup, after type changes and after each
 * save or delete.
 */
package net.dalranor.mgui.base;

import java.util.List;

import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DBImprovementMeasure;
import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.improvements.den.ImprovementAssociationMeasureEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureResumeEn;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.utils.EUserException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Text;

/**
 * The list field caches every measure read by setData, across all types. The handlers filter it by
 * the working copy's type, and save and delete patch it before it is reloaded.
 */
class ImprovMeasureTextWindow extends Dialog {
	
	/**
	 * Window for editing description of improvement measure or use a already
	 * created set of descriptions from a list
	 */
	private List<DBImprovementMeasure> list = null;
	/**
	 * Working copy that all handlers read and write. setUp makes sure it is non-null before any
	 * handler can run.
	 */
	private DBImprovementMeasure improv = null;
	/**
	 * Stays null unless the accept button is pressed with a non-null working copy, so closing the
	 * window any other way returns null.
	 */
	private DBImprovementMeasure result;

	private Shell shell;
	private Label label;
	private Text baseTextEdit;
	private Combo preDefNameCombo; // Combo with the name of the predefined
									// texts
	private Label label_2;
	private Button acceptBtn;
	private Button cancelBtn;
	private Button saveBtn;
	private Button delBtn;
	private Combo associateCombo;	
	private Label label_3;
	private Combo associateCombo2;
	private Label label_7; 
	private Label label_4;
	private Text notesTextEdit;
	private Composite composite;
	private Label textSizeLbl;

	/**
	 * Create the dialog.
	 * 
	 * @param aParent
	 *            Parent
	 */
	ImprovMeasureTextWindow(Shell aParent) {
		super(aParent);
		setText("Texto do campo");
	}

	/**
	 * Open the dialog.
	 * 
	 * @param aImprovement Improvement to edit, may be null
	 * @return the edited improvement, or null if canceled
	 */
	DBImprovementMeasure open(DBImprovementMeasure aImprovement) {

		// Editing a clone leaves the caller's object unchanged unless it takes the returned
		// result. If cloning throws, improv stays null and setUp starts from a new empty measure.
		if (aImprovement != null) {
			try {
				improv = aImprovement.clone();
			} catch (CloneNotSupportedException e) {

			}
		}
		createContents();
		shell.open();
		shell.layout();
		
		// setUp runs after the shell is open, and its combo selection calls need every widget that
		// createContents built.
		Display display = getParent().getDisplay();
		this.setUp();
		// Local event loop that keeps open blocked until close() from accept or cancel, or the
		// window frame, disposes the shell. A NullPointerException raised while dispatching is
		// reported and the loop keeps running.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (NullPointerException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// Three grid columns. Each caption takes one cell with its combo spanning the other two,
		// the text areas and the button row span all three, and the size counter fills the cell
		// next to the description caption.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setSize(580, 401);
		shell.setLayout(new GridLayout(3, false));
		
		label_3 = new Label(shell, SWT.NONE);
		label_3.setFont(font);
		label_3.setText("Medida associada a...");
		
		associateCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		associateCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		associateCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				associateMeasureComboChanged();
			}
		});
		associateCombo.setFont(font);
		
		label_2 = new Label(shell, SWT.NONE);
		label_2.setFont(font);
		label_2.setText("Textos pr\u00E9-definidos");
		
		preDefNameCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		preDefNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		preDefNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				preDefComboChanged();
			}
		});
		preDefNameCombo.setFont(font);
		
		label_7 = new Label(shell, SWT.NONE);
		label_7.setFont(font);
		label_7.setText("Descri\u00E7\u00E3o sucinta ");
		
		associateCombo2 = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		associateCombo2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		associateCombo2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				associateSubMeasureComboChanged();
			}
		});
		associateCombo2.setFont(font);
		
		label = new Label(shell, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label.setFont(font);
		label.setText("Descri\u00E7\u00E3o detalhada da medida");
		
				// Shows the description's character count against the limit. setSizeString fills
				// it in.
				textSizeLbl = new Label(shell, SWT.NONE);
				GridData gd_textSizeLbl = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
				gd_textSizeLbl.horizontalIndent = 10;
				textSizeLbl.setLayoutData(gd_textSizeLbl);
				textSizeLbl.setText("");
				textSizeLbl.setFont(font);

		baseTextEdit = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		// The counter is refreshed on key release, so it reflects text the key has already
		// changed.
		baseTextEdit.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent arg0) {
				setSizeString();
			}
		});
		GridData gd_baseTextEdit = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd_baseTextEdit.heightHint = 100;
		baseTextEdit.setLayoutData(gd_baseTextEdit);
		baseTextEdit.setFont(font);

				label_4 = new Label(shell, SWT.NONE);
				label_4.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
				label_4.setFont(font);
				label_4.setText("Observa\u00E7\u00F5es");

				notesTextEdit = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
				GridData gd_notesTextEdit = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
				gd_notesTextEdit.heightHint = 100;
				notesTextEdit.setLayoutData(gd_notesTextEdit);
				notesTextEdit.setFont(font);

		// Four-column row, one column per button, aligned to the right edge of the dialog.
		composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(4, false);
		gl_composite.horizontalSpacing = 10;
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));

		delBtn = new Button(composite, SWT.PUSH);
		GridData gd_delBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_delBtn.widthHint = 90;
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
		gd_saveBtn.widthHint = 90;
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
		gd_cancelBtn.widthHint = 90;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnClicked();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Sair");

		acceptBtn = new Button(composite, SWT.PUSH);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 90;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acceptBtnClicked();
			}
		});
		acceptBtn.setFont(font);
		acceptBtn.setText("Aceitar");
		
		// packWindow sizes the shell to its computed content size plus 10 pixels and centres it on
		// the parent, so the fixed 580x401 size set above does not last.
		GUIAux.packWindow(shell);
	
		}

	/**
	 * Copies the chosen predefined text into the editors. Only entries whose name and type both
	 * match the working copy are used, so the "---" entry matches none and changes nothing but the
	 * counter.
	 */
	private void preDefComboChanged() {

		String itemTxt = preDefNameCombo.getText();
		for (DBImprovementMeasure element : list) {
			if (element.getName().equals(itemTxt)) {
				if (element.getType() == improv.getType()) {
					baseTextEdit.setText(element.getDescription());
					notesTextEdit.setText(element.getNotes());
					improv.setStype(element.getStype());
					// Finds the position of the entry's summary name in the second combo and
					// selects it. If the name is absent, the selection stays as it was, although
					// the summary has already been set on improv.
					int citem = 0;
					for (String name : associateCombo2.getItems()) {
						if (name.equals(element.getStype().toName())) {
							associateCombo2.select(citem);
							break;
						}
						citem++;
					}
				}
			}
		}
		this.setSizeString();
	}

	/**
	 * User clicked on the accept button. Use this to set result
	 */
	private void acceptBtnClicked() {
		// Takes focus off the text fields before their contents are read.
		shell.forceFocus();
		getDataFromWindow();
		if (improv != null) {
				result = improv;
		}
		shell.close();
	}
	
	/**
	 * Get data for this window
	 */
	private void getDataFromWindow() {

		// Text is trimmed before it is stored, so leading and trailing blank lines and spaces are
		// never saved.
		if (improv != null) {
			improv.setDescription(baseTextEdit.getText().trim());
			improv.setNotes(notesTextEdit.getText().trim());
		}
		
	}

	/**
	 * User cancelled operation
	 */
	private void cancelBtnClicked() {
		shell.close();
	}

	/**
	 * Save changes in database
	 */
	private void saveBtnClicked() {

		shell.forceFocus();

		try {
			getDataFromWindow();

			// The name prompt starts from the current predefined name. "---" is turned into an
			// empty start so the placeholder is not offered as a name.
			NameEditWindow window = new NameEditWindow(shell);

			String c_text = preDefNameCombo.getText();
			if (c_text.equals("---")) {
				c_text = "";
			}

			boolean cont = false;
			boolean is_replacement = false;
			String name = "";
			// Keeps prompting until the name is new for this type or the user agrees to replace
			// the existing entry. Answering No asks for another name, and a cancelled or empty
			// name leaves without saving.
			while (!cont) {
				name = window.open(c_text);
				if (name == null || name.isEmpty()) {
					return; // Name cancelled
				}

				boolean name_exts = BuildingDBase.checkImprovementMeasureNameExistsInDB(name, improv.getType(), null);

				if (!name_exts) {
					cont = true;
				} else {
					String mssg = "Deseja substituir a descri\u00E7\u00E3o base ?";
					int reply = GUIAux.showQuestionMessage(shell, "Nome existente", mssg, SWT.YES | SWT.NO);
					if (reply == SWT.YES) {
						cont = true;
						is_replacement = true;
					}
				}

			}

			// The name is set on the working copy, so the accepted result carries the saved name
			// as well.
			improv.setName(name);
			if (is_replacement) {

				BuildingDBase.replaceImprovementMeasureInDB(improv, null);
				// Replace the matching entry in the cached list
				for (DBImprovementMeasure elm : list) {
					if (elm.getName().equals(name) && (elm.getType() == improv.getType())) {
						// The loop breaks straight after changing the list, because continuing a
						// for-each over a list it just changed would throw
						// ConcurrentModificationException. The working copy object itself goes
						// into the cache.
						list.remove(elm);
						list.add(improv);
						break;
					}
				}
				
				
			}
			else {

				BuildingDBase.addImprovementMeasureToDB(improv, null);
				list.add(improv);
			
			}
			// Reloads the list from the database and rebuilds the name combo. This also resets
			// both editors to the working copy, which getDataFromWindow updated above.
			setData();
			
		} // try
		catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}

	}

	/**
	 * Delete selected entry from database.
	 */
	private void deleteBtnClicked() {

		try {
			// Deletion goes by the name shown in the combo, which is also written into the working
			// copy before the existence check.
			String c_text = preDefNameCombo.getText().trim();
			improv.setName(c_text);
			boolean not_exists = false;
			// The check is limited to the working copy's type, so a name that exists only under
			// another type is reported as missing.
			if (!BuildingDBase.checkImprovementMeasureNameExistsInDB(c_text, improv.getType(), null)) {
				not_exists = true;
			}
			if (not_exists) {
				String mssg = "O nome da medida n\u00E3o existe na base de dados.\nImposs\u00EDvel de remover";

				GUIAux.showWarningMessage(shell, "Medida n\u00E3o existente", mssg);
				return;
			}
			else {
				int reply = GUIAux.showQuestionMessage(shell, "Remover medida",
						"Deseja remover a medida de melhoria?", SWT.YES | SWT.NO);
				if (reply == SWT.YES) {
					BuildingDBase.removeImprovementMeasureInDB(c_text, null);
					// Removal is by name only, so the same-named measures of other types are put back.
					for (DBImprovementMeasure elm : list) {
						if (elm.getName().equals(c_text) && (elm.getType() != improv.getType()))
							BuildingDBase.addImprovementMeasureToDB(elm, null);
					}
					// Remove the matching entry from the cached list
					for (DBImprovementMeasure elm : list) {
						// Same break-after-remove pattern as in the save handler. Only the first
						// matching entry of this type is dropped from the cache.
						if (elm.getName().equals(c_text) && (elm.getType() == improv.getType())) {
							list.remove(elm);
							break;
						}
					}
					setData(); // Reset combo
				}
				else {
					return;
				}
			}
		} // try
		catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	/**
	 * User click in the combo associateCombo
	 */
	private void associateMeasureComboChanged() {
		// The combo shows display names, which fromName maps back to the type enum.
		String ntype = associateCombo.getText().trim();
		ImprovementAssociationMeasureEn impass = ImprovementAssociationMeasureEn.fromName(ntype);
		// Nothing happens when the same type is picked again. A real change rebuilds the summaries
		// and then the predefined names, and setData resets both editors to the working copy's
		// stored text.
		if (impass != improv.getType()) {
			improv.setType(impass);
			setSubTypes();	
			setData(); // Refresh predefined names for the new type
		}
	}
	
	
	/**
	 * User click in the combo associateCombo2
	 */
	private void associateSubMeasureComboChanged() {
		String ntype = associateCombo2.getText().trim();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		boolean isRecs = false;
		// Units of type ESSC use the alternative summary set. Without a current unit the default
		// set is used, matching setSubTypes.
		if ( unit != null) {
			if (unit.getUnitType() == UnitTypeEn.ESSC) {
				isRecs = true;
			}
		}
		ImprovementMeasureResumeEn index = ImprovementMeasureResumeEn.fromName(ntype, improv.getType(), isRecs);
		improv.setStype(index);
	
	}

	/**Prepares window to be displayed */
	private void setUp() {
		
		// Order matters here. Types are set first, because setSubTypes and setData filter by the
		// type. The size string comes last, so it counts the text setData placed in the editor.
		if (improv == null) {
			improv = new DBImprovementMeasure();
		}
		setTypes();
		setSubTypes();
		setData();
		setSizeString();
	
	}
	
	/**Sets data in the window */
	private void setData() {
		
		try {
			
			// The whole list is reloaded on every call, so entries changed elsewhere in the
			// database show up after any save, delete or type change.
			list = BuildingDBase.getImprovementMeasureLst(null);
			// Name control
			this.preDefNameCombo.removeAll();
			// Index 0 is the "---" placeholder, which is why elm_number starts at 1 and matches
			// combo indices. For example, with entries A (this type), B (other type) and C (this
			// type), the combo holds ---, A, C, and C gets index 2.
			this.preDefNameCombo.add("---");

			int item_sel = -1;
			int elm_number = 1;
			
			for (DBImprovementMeasure element : list) {
				if (element.getType() == improv.getType()) { //Associated measure
					this.preDefNameCombo.add(element.getName());
					// An entry is selected when its summary, description and notes all equal the
					// working copy's. If several match, the last one wins; if none match, no name
					// is selected.
					if (element.getResume().equals(improv.getResume())
							&& element.getDescription().equals(improv.getDescription())
							&& element.getNotes().equals(improv.getNotes())) {
						item_sel = elm_number;
					}
					elm_number++;
				}
			}
	
			if (item_sel > -1) {
				this.preDefNameCombo.select(item_sel);
			}
			// Both editors are overwritten with the working copy's stored text. Any unsaved typing
			// is replaced unless getDataFromWindow ran first.
			baseTextEdit.setText(improv.getDescription());
			notesTextEdit.setText(improv.getNotes());

		}
		catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	
	}
	
	/**
	 * fill associateCombo2 with correct elements depending on current improv type
	 */
	private void setSubTypes() {
		
		associateCombo2.removeAll();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		boolean isRecs = false;
		if ( unit != null) {
			if (unit.getUnitType() == UnitTypeEn.ESSC) {
				isRecs = true;
			}
		}		
		
		// The summaries offered depend on both the working copy's type and whether the unit is
		// ESSC.
		List <ImprovementMeasureResumeEn> nlst = ImprovementMeasureResumeEn.getList(improv.getType(), isRecs);
		int it_sel = -1;
		int cnt = 0;
		for (ImprovementMeasureResumeEn name : nlst ) {
			associateCombo2.add(name.toName());
			if ( improv.getStype() == name ) {
				it_sel = cnt;
			}
			cnt++;
		}
		
		if (it_sel != -1) {
			associateCombo2.select(it_sel);
		}
		else {
			// When the current summary is not offered for this type, the first one is selected and
			// applied to the working copy. This keeps improv's summary among the listed choices
			// whenever the list has entries.
			associateCombo2.select(0);
			this.associateSubMeasureComboChanged();	
		}
	}
	
	/**
	 * fill associateCombo with the measure types available for the current unit
	 */
	private void setTypes() {
		associateCombo.removeAll();
		int item_sel = -1;
		int cnt = 0;

		List<ImprovementAssociationMeasureEn> impLst = null;

		Unit unit = Globals.coreWorker.getCurrentUnit();
		// ESSC units get the alternative type list. Any other unit type, or no current unit, gets
		// the default list.
		if (unit !=  null) {
			if (unit.getUnitType() == UnitTypeEn.ESSC) {
				impLst = ImprovementAssociationMeasureEn.recsValues();
			}
			else {
				impLst = ImprovementAssociationMeasureEn.rehValues();
			}
		}	
		else {
			impLst = ImprovementAssociationMeasureEn.rehValues();
		}
		
		for (ImprovementAssociationMeasureEn item : impLst) {
			associateCombo.add(item.toName());
			if (improv.getType() == item) {
				item_sel = cnt;
			}
			cnt++;
		}
		
		if (item_sel != -1) {
			associateCombo.select(item_sel);
		}
		else {
			// No matching type selects the first one, which associateMeasureComboChanged then
			// applies to the measure.
			associateCombo.select(0);
			this.associateMeasureComboChanged();	
		}
	}
		
	private void setSizeString() {
		// Limit used only for display. For example, 1030 characters give "Caracteres: 1030:1024"
		// in dark red, while 1024 or fewer stay dark green.
		int msize = 1024;
		int csize = this.baseTextEdit.getText().length();
		
		int gColor = SWT.COLOR_DARK_GREEN;
		int rColor = SWT.COLOR_DARK_RED;
		int color = gColor;
		
		Display display = Display.getCurrent ();
		
		if (csize > msize) {
			color = rColor;
		}
		String str = "Caracteres: " + csize + ":"  + msize;
		textSizeLbl.setText(str);
		textSizeLbl.setForeground(display.getSystemColor(color));
		
	}
	
}
