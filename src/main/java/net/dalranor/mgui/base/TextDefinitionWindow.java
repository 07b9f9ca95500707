/*
 * Runs a modal SWT dialog in which the user edits one text field, picks a stored predefined
 * description by name, saves or deletes user-defined descriptions, and sees a preview with a
 * character count against a limit. A public open stores the kind pair (textDefType picks the
 * description store, textType the category inside it) and the start text. The private open then
 * builds the widgets, calls doWork to load the field value and setData to fill the combo, and runs
 * the event loop until the shell is disposed. When textDefType is TEXT_TYPE_EN, each edit and
 * combo pick is written straight into the current Unit or active Project, and Cancel writes
 * initialText back. The list field mirrors the combo entries, and setData reads it again from the
 * database after each save or delete.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.VentilationDBase;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mcore.CoreWorker;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.utils.EUserException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Uses the SWT Dialog base only for its parent shell and title text; the dialog builds and owns
 * its own Shell in createContents.
 */
public class TextDefinitionWindow extends Dialog {

	/**
	 * Values for textDefType. Code further down compares textDefType with a literal 1, which is
	 * this constant.
	 */
	public static final int TEXT_TYPE_EN = 1;
	public static final int VENTILATION_TYPE_EN = 5;
	public static final int IMPROVEMENT_BASE_TYPE_EN = 6;
	public static final int BASE_DESCRIPTION_EN = 7;
	public static final int REN_ENERGY_SYSTEM_HWS = 8;
	public static final int TECHNIC_SYSTEMS_EN = 11;

	/**
	 * Holds a raw int whose meaning depends on textDefType; getMaxTextSize compares it with plain
	 * numbers.
	 */
	private int textType = TEXT_TYPE_EN;
	private int textDefType = TEXT_TYPE_EN;

	/**
	 * Text that Cancel restores and that setData puts into the edit box and matches against stored
	 * descriptions; doWork may replace the caller's value with the field's stored value.
	 */
	private String initialText = "";
	/**
	 * When not null, the result pane shows the text expanded by Globals.coreWorker.getText against
	 * this object; otherwise it shows a plain copy. Only the four-argument open sets it, and no
	 * call clears it.
	 */
	private DescriptionObject obj = null;

	/**
	 * Entry i of this list is combo item i+1, because setData adds "---" as item 0 before the
	 * names.
	 */
	private List<DescriptionString> list = new ArrayList<DescriptionString>();
	/**
	 * Becomes the edit box text on Accept and null on Cancel, and is what open returns.
	 */
	private String resultText = "";
	/**
	 * Lets the Close listener tell a close started by Accept or Cancel from one started by the
	 * window frame.
	 */
	private boolean finished = false;

	private Shell shell;
	private Label label;
	private Text baseTextEdit;
	private Combo preDefNameCombo;
	private Label label_2;
	private Text textResultEdit;
	private Label label_3;
	private Button acceptBtn;
	private Button cancelBtn;
	private Button saveBtn;
	private Button delBtn;

	private SashForm sashForm;
	private Composite composite;
	private Label textSizeLbl;

	public TextDefinitionWindow(Shell parent) {
		super(parent);
		setText("Texto do campo");
	}

	/**
	 * Blocks the caller until the shell is disposed. doWork has to run after createContents
	 * because it reads and hides widgets.
	 */
	private String open() {
		// Reset so that a second open on the same instance still sends a frame close through
		// Cancel.
		finished = false;
		createContents();
		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();

		this.doWork();

		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Exception e) {
				// The exception is reported but not rethrown, so the dialog keeps running after a
				// failing event handler.
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return resultText;
	}

	/**
	 * Lays widgets on a 6-column grid: label, label_2 and a combo spanning 4 fill row one (1+1+4);
	 * the sash spans all 6; textSizeLbl spans 2 and the four buttons take one each (2+4).
	 */
	private void createContents() {
		shell = new Shell(getParent(),
				SWT.TITLE | SWT.CLOSE | SWT.MAX | SWT.BORDER | SWT.RESIZE | SWT.APPLICATION_MODAL);
		// A close from the frame is vetoed with doit=false and sent to cancelBtnCliked. That
		// method sets finished and closes again, and this time the listener lets it through.
		shell.addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event e) {
				if (!finished) {
					e.doit = false;
					TextDefinitionWindow.this.cancelBtnCliked();
				}
			}
		});
		shell.setMinimumSize(new Point(800, 530));

		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setSize(796, 533);
		shell.setText(getText());
		shell.setLayout(new GridLayout(6, false));

		label = new Label(shell, SWT.NONE);
		label.setFont(font);
		label.setText("Texto base");

		label_2 = new Label(shell, SWT.NONE);
		label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		label_2.setFont(font);
		label_2.setText("Textos pr\u00E9-definidos");

		// Read-only, so getText returns one of the added items: "---" or a stored name.
		preDefNameCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);

		preDefNameCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		preDefNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TextDefinitionWindow.this.preDefComboChanged();
			}
		});
		preDefNameCombo.setFont(font);

		sashForm = new SashForm(shell, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));

		baseTextEdit = new Text(sashForm, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// Runs on every key release, so the model field and the preview follow each keystroke.
		baseTextEdit.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				TextDefinitionWindow.this.baseTextEdited();
			}
		});
		baseTextEdit.setFont(font);

		composite = new Composite(sashForm, SWT.NONE);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);

		label_3 = new Label(composite, SWT.NONE);
		label_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label_3.setSize(66, 17);
		label_3.setFont(font);
		label_3.setText("Resultado");

		textResultEdit = new Text(composite,
				SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);

		textResultEdit.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		textResultEdit.setSize(772, 352);
		textResultEdit.setFont(font);

		// Splits the sash evenly between the edit box and the result pane.
		sashForm.setWeights(new int[] { 1, 1 });

		// Text and colour are set by setSizeString.
		textSizeLbl = new Label(shell, SWT.NONE);
		textSizeLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		textSizeLbl.setText("--");

		delBtn = new Button(shell, SWT.PUSH);
		GridData gd_delBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_delBtn.widthHint = 80;
		delBtn.setLayoutData(gd_delBtn);
		delBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TextDefinitionWindow.this.deleteBtnClicked();
			}
		});
		delBtn.setFont(font);
		delBtn.setText("Eliminar");

		saveBtn = new Button(shell, SWT.PUSH);
		GridData gd_saveBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_saveBtn.widthHint = 80;
		saveBtn.setLayoutData(gd_saveBtn);
		saveBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TextDefinitionWindow.this.saveBtnClicked();
			}
		});
		saveBtn.setFont(font);
		saveBtn.setText("Gravar");

		cancelBtn = new Button(shell, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TextDefinitionWindow.this.cancelBtnCliked();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Cancelar");

		acceptBtn = new Button(shell, SWT.PUSH);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TextDefinitionWindow.this.acceptBtnClicked();
			}
		});
		acceptBtn.setFont(font);
		acceptBtn.setText("Aceitar");

		GUIAux.packWindow(shell);
	}

	/**
	 * Finds the first stored description whose name equals the combo text, loads it into the edit
	 * box, writes it to the model for TEXT_TYPE_EN, and refreshes the preview. Picking "---"
	 * matches nothing unless a description has that name, and then nothing changes.
	 */
	private void preDefComboChanged() {
		String itemTxt = preDefNameCombo.getText();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Project project = Globals.coreWorker.getActiveProject();

		for (DescriptionString element : list) {
			if (element.getName().equals(itemTxt)) {
				baseTextEdit.setText("");
				baseTextEdit.setText(element.getDescription());

				// The same six text types map to the same setters here, in baseTextEdited and in
				// cancelBtnCliked; a type added to one place needs adding to all three.
				if (textDefType == 1) {
					if (textType == TextTypeEn.FRACTION_GENERAL.toValue()) {
						unit.setDescription(baseTextEdit.getText());
					} else if (textType == TextTypeEn.FRACTION_ADDITIONAL_NOTES.toValue()) {
						unit.setNotes(baseTextEdit.getText());
					} else if (textType == TextTypeEn.FRACTION_NOTES.toValue()) {
						unit.setConclusion(baseTextEdit.getText());
					} else if (textType == TextTypeEn.GENERAL.toValue()) {
						project.setDescription(baseTextEdit.getText());
					} else if (textType == TextTypeEn.BUILDING_STRUCTURE.toValue()) {
						project.setStructureType(baseTextEdit.getText());
					} else if (textType == TextTypeEn.SOLUTIONS_RESUME.toValue()) {
						unit.setSolutionsResume(baseTextEdit.getText());
					}
				}

				updateResultText();
				// Stops at the first name match, so later entries with the same name are never
				// loaded.
				return;
			}

		}

	}

	/**
	 * Writes the edit box straight into the Unit or Project field, refreshes the preview and flags
	 * the project as changed. Edits therefore reach the model before Accept, and only Cancel
	 * undoes them.
	 */
	private void baseTextEdited() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Project project = Globals.coreWorker.getActiveProject();

		if (textDefType == 1) {
			if (textType == TextTypeEn.FRACTION_GENERAL.toValue()) {
				unit.setDescription(baseTextEdit.getText());
			} else if (textType == TextTypeEn.FRACTION_ADDITIONAL_NOTES.toValue()) {
				unit.setNotes(baseTextEdit.getText());
			} else if (textType == TextTypeEn.FRACTION_NOTES.toValue()) {
				unit.setConclusion(baseTextEdit.getText());
			} else if (textType == TextTypeEn.GENERAL.toValue()) {
				project.setDescription(baseTextEdit.getText());
			} else if (textType == TextTypeEn.BUILDING_STRUCTURE.toValue()) {
				project.setStructureType(baseTextEdit.getText());
			} else if (textType == TextTypeEn.SOLUTIONS_RESUME.toValue()) {
				unit.setSolutionsResume(baseTextEdit.getText());
			}
		}

		updateResultText();
		Globals.coreWorker.setProjectChanged();
	}

	/**
	 * The model already holds the text for TEXT_TYPE_EN; resultText lets the caller store it for
	 * the other kinds.
	 */
	private void acceptBtnClicked() {
		shell.forceFocus();

		resultText = baseTextEdit.getText();
		// Set before close so the Close listener does not turn this into a Cancel.
		finished = true;
		shell.close();
	}

	/**
	 * Writes initialText back into the same field the edits went to. For TEXT_TYPE_EN doWork
	 * loaded initialText from that field, so the field returns to its value at opening; other
	 * kinds only return null.
	 */
	private void cancelBtnCliked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Project project = Globals.coreWorker.getActiveProject();

		if (textDefType == 1) {
			if (textType == TextTypeEn.FRACTION_GENERAL.toValue()) {
				unit.setDescription(initialText);
			} else if (textType == TextTypeEn.FRACTION_ADDITIONAL_NOTES.toValue()) {
				unit.setNotes(initialText);
			} else if (textType == TextTypeEn.FRACTION_NOTES.toValue()) {
				unit.setConclusion(initialText);
			} else if (textType == TextTypeEn.GENERAL.toValue()) {
				project.setDescription(initialText);
			} else if (textType == TextTypeEn.BUILDING_STRUCTURE.toValue()) {
				project.setStructureType(initialText);
			} else if (textType == TextTypeEn.SOLUTIONS_RESUME.toValue()) {
				unit.setSolutionsResume(initialText);
			}
		}

		// null tells the caller the dialog was cancelled.
		resultText = null;
		finished = true;
		shell.close();
	}

	/**
	 * Asks for a name, prefilled with the combo text ("---" becomes empty), and repeats until the
	 * name is acceptable or the name window is cancelled. A new name is added; a user-defined one
	 * is replaced after a Yes; a name that exists but is not user-defined is refused. The new
	 * entry is marked user-defined, written to the store picked by textDefType, mirrored in list,
	 * and the combo is reloaded.
	 */
	private void saveBtnClicked() {
		shell.forceFocus();

		try {
			NameEditWindow window = new NameEditWindow(shell);
			String c_text = preDefNameCombo.getText();

			if (c_text.equals("---")) {
				c_text = "";
			}

			boolean cont = false;
			boolean is_replacement = false;
			String name = "";

			while (cont == false) {
				name = window.open(c_text);

				// Cancel
				if (name == null) {
					return;
				}

				boolean name_exts = false;
				boolean is_changeable = false;

				if (textDefType == 1) {
					name_exts = BuildingDBase.checkDescriptionNameExistsInDB(name, TextTypeEn.fromValue(textType));
					is_changeable = BuildingDBase.checkDescriptionNameIsUserDefined(name,
							TextTypeEn.fromValue(textType));
				} else if (textDefType == VENTILATION_TYPE_EN) {
					name_exts = VentilationDBase.checkVentilationDescriptionNameExistsInDB(name);
					is_changeable = VentilationDBase.checkVentilationDescriptionNameIsUserDefined(name);
				} else if (textDefType == REN_ENERGY_SYSTEM_HWS) {
					name_exts = BuildingDBase.checkDescriptionNameExistsInDB(name, TextTypeEn.fromValue(textType));
					is_changeable = BuildingDBase.checkDescriptionNameIsUserDefined(name,
							TextTypeEn.fromValue(textType));
				} else if (textDefType == IMPROVEMENT_BASE_TYPE_EN) {
					// Only existence is checked here, so is_changeable stays false and any
					// existing name is refused: improvement notes can be added but never replaced
					// from this dialog.
					name_exts = BuildingDBase.checkImprovementNotesNameExistsInDB(name);
				} else if (textDefType == BASE_DESCRIPTION_EN) {
					name_exts = BuildingDBase.checkBaseComponentDescriptionNameExistsInDB(name,
							ComponentDescEn.fromValue(textType));
					is_changeable = BuildingDBase.checkBaseComponentDescriptionNameIsUserDefined(name,
							ComponentDescEn.fromValue(textType));
				} else if (textDefType == TECHNIC_SYSTEMS_EN) {
					name_exts = BuildingDBase.checkBaseComponentDescriptionNameExistsInDB(name,
							ComponentDescEn.fromValue(textType));
					is_changeable = BuildingDBase.checkBaseComponentDescriptionNameIsUserDefined(name,
							ComponentDescEn.fromValue(textType));
				}

				// Example: an existing name that is not user-defined shows the warning and loops;
				// an existing user-defined name asks, and only Yes ends the loop as a replacement.
				if (name_exts == true && is_changeable == false) {
					String mesg = "O nome existe como base do programa\n" + "N\u00E3o \u00E9 poss\u00EDvel alterar";
					GUIAux.showWarningMessage(shell, "Nome existente", mesg);
					continue;
				} else if (name_exts == true) {
					String mesg = "Deseja substituir a descri\u00E7\u00E3o base ?";
					int res = GUIAux.showQuestionMessage(shell, "Nome existente", mesg, SWT.YES | SWT.NO);
					if (res == SWT.YES) {
						cont = true;
						is_replacement = true;
					}
					// After Yes, cont is true and the loop ends; after No the name window opens
					// again.
					continue;
				}
				cont = true;
			}

			DescriptionString descriptionStr = new DescriptionString();
			descriptionStr.setName(name);
			descriptionStr.setDescription(baseTextEdit.getText());
			descriptionStr.setUserDefined(true);

			if (is_replacement == true) {
				if (textDefType == 1) {

					BuildingDBase.replaceDescriptionInDB(descriptionStr, TextTypeEn.fromValue(textType));

				} else if (textDefType == VENTILATION_TYPE_EN) {
					VentilationDBase.replaceVentilationDescriptionInDB(descriptionStr);

				} else if (textDefType == REN_ENERGY_SYSTEM_HWS) {
					BuildingDBase.replaceDescriptionInDB(descriptionStr, TextTypeEn.fromValue(textType));
				} else if (textDefType == IMPROVEMENT_BASE_TYPE_EN) {
					BuildingDBase.replaceImprovementNotesInDB(descriptionStr);
				} else if (textDefType == BASE_DESCRIPTION_EN) {
					BuildingDBase.replaceBaseComponentDescriptionInDB(descriptionStr,
							ComponentDescEn.fromValue(textType));
				} else if (textDefType == TECHNIC_SYSTEMS_EN) {
					BuildingDBase.replaceBaseComponentDescriptionInDB(descriptionStr,
							ComponentDescEn.fromValue(textType));
				}

				// The old entry is removed and the new one appended, so a replaced entry moves to
				// the end. The break stops the for-each before its iterator can see the change.
				for (DescriptionString elm : list) {
					if (elm.getName().equals(name) == true) {
						list.remove(elm);
						list.add(descriptionStr);
						break;
					}
				}

			} else {
				if (textDefType == 1) {
					BuildingDBase.addDescriptionToDB(descriptionStr, TextTypeEn.fromValue(textType));

				} else if (textDefType == VENTILATION_TYPE_EN) {
					VentilationDBase.addVentilationDescriptionToDB(descriptionStr);

				} else if (textDefType == REN_ENERGY_SYSTEM_HWS) {
					BuildingDBase.addDescriptionToDB(descriptionStr, TextTypeEn.fromValue(textType));
				} else if (textDefType == IMPROVEMENT_BASE_TYPE_EN) {
					BuildingDBase.addImprovementNotesToDB(descriptionStr);
				} else if (textDefType == BASE_DESCRIPTION_EN) {
					BuildingDBase.addBaseComponentDescriptionToDB(descriptionStr,
							ComponentDescEn.fromValue(textType));
				} else if (textDefType == TECHNIC_SYSTEMS_EN) {
					BuildingDBase.addBaseComponentDescriptionToDB(descriptionStr,
							ComponentDescEn.fromValue(textType));
				}

				list.add(descriptionStr);
			}

			// setData sets the edit box to initialText, so the current text is kept and put back,
			// and the preview is rebuilt from it. The combo selection still follows initialText,
			// not the name just saved.
			String curText = baseTextEdit.getText();
			setData();
			baseTextEdit.setText(curText);
			updateResultText();

		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados." + "\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}

	}

	/**
	 * Deletes the stored description named in the combo after three gates: it must exist, must be
	 * user-defined, and the user must confirm.
	 */
	private void deleteBtnClicked() {
		try {
			String c_text = preDefNameCombo.getText();
			boolean not_exists = false;
			boolean is_program_base = false;

			if (textDefType == 1) {
				if (!BuildingDBase.checkDescriptionNameExistsInDB(c_text, TextTypeEn.fromValue(textType))) {
					not_exists = true;
				}
			} else if (textDefType == VENTILATION_TYPE_EN) {
				if (!VentilationDBase.checkVentilationDescriptionNameExistsInDB(c_text)) {
					not_exists = true;
				}
			} else if (textDefType == REN_ENERGY_SYSTEM_HWS) {
				if (!BuildingDBase.checkDescriptionNameExistsInDB(c_text, TextTypeEn.fromValue(textType))) {
					not_exists = true;
				}
			} else if (textDefType == IMPROVEMENT_BASE_TYPE_EN) {
				if (!BuildingDBase.checkImprovementNotesNameExistsInDB(c_text)) {
					not_exists = true;
				}
			} else if (textDefType == BASE_DESCRIPTION_EN) {
				if (!BuildingDBase.checkBaseComponentDescriptionNameExistsInDB(c_text,
						ComponentDescEn.fromValue(textType))) {
					not_exists = true;
				}
			} else if (textDefType == TECHNIC_SYSTEMS_EN) {
				if (!BuildingDBase.checkBaseComponentDescriptionNameExistsInDB(c_text,
						ComponentDescEn.fromValue(textType))) {
					not_exists = true;
				}
			}

			// Example: with nothing picked the combo text is "---", which fails this check unless
			// a stored description has that name.
			if (not_exists == true) {
				String mesg = "O nome da descri\u00E7\u00E3o n\u00E3o existe na base de dados.\n"
						+ "Imposs\u00EDvel de remover";
				GUIAux.showWarningMessage(shell, "Descri\u00E7\u00E3o n\u00E3o existente", mesg);
				return;
			}

			// No branch covers IMPROVEMENT_BASE_TYPE_EN, so is_program_base stays false and an
			// existing improvement note goes straight to the question.
			if (textDefType == 1) {
				if (BuildingDBase.checkDescriptionNameIsUserDefined(c_text, TextTypeEn.fromValue(textType)) == false) {
					is_program_base = true;
				}
			} else if (textDefType == VENTILATION_TYPE_EN) {
				if (VentilationDBase.checkVentilationDescriptionNameIsUserDefined(c_text) == false) {
					is_program_base = true;
				}
			} else if (textDefType == REN_ENERGY_SYSTEM_HWS) {
				if (BuildingDBase.checkDescriptionNameIsUserDefined(c_text, TextTypeEn.fromValue(textType)) == false) {
					is_program_base = true;
				}
			} else if (textDefType == BASE_DESCRIPTION_EN) {
				if (BuildingDBase.checkBaseComponentDescriptionNameIsUserDefined(c_text,
						ComponentDescEn.fromValue(textType)) == false) {
					is_program_base = true;
				}
			} else if (textDefType == TECHNIC_SYSTEMS_EN) {
				if (BuildingDBase.checkBaseComponentDescriptionNameIsUserDefined(c_text,
						ComponentDescEn.fromValue(textType)) == false) {
					is_program_base = true;
				}
			}

			if (is_program_base == true) {
				String mesg = "O nome existe como base do programa\n" + "Imposs\u00EDvel de remover";
				GUIAux.showWarningMessage(shell, "Descri\u00E7\u00E3o de base", mesg);
				return;
			}

			String mesg = "Deseja remover a descri\u00E7\u00E3o?";
			int res = GUIAux.showQuestionMessage(shell, "Remover descri\u00E7\u00E3o", mesg, SWT.YES | SWT.NO);

			if (res == SWT.YES) {
				if (textDefType == 1) {
					BuildingDBase.removeDescriptionInDB(c_text, TextTypeEn.fromValue(textType));
				} else if (textDefType == VENTILATION_TYPE_EN) {
					VentilationDBase.removeVentilationDescriptionInDB(c_text);
				} else if (textDefType == REN_ENERGY_SYSTEM_HWS) {
					BuildingDBase.removeDescriptionInDB(c_text, TextTypeEn.fromValue(textType));
				} else if (textDefType == IMPROVEMENT_BASE_TYPE_EN) {
					BuildingDBase.removeImprovementNotesInDB(c_text);
				} else if (textDefType == BASE_DESCRIPTION_EN) {
					BuildingDBase.removeBaseComponentDescriptionInDB(c_text, ComponentDescEn.fromValue(textType));
				} else if (textDefType == TECHNIC_SYSTEMS_EN) {
					BuildingDBase.removeBaseComponentDescriptionInDB(c_text, ComponentDescEn.fromValue(textType));
				}

				// Removes the first entry with that name; the break ends the loop before the
				// iterator sees the removal.
				for (DescriptionString elm : list) {
					if (elm.getName().equals(c_text)) {
						list.remove(elm);
						break;
					}
				}
			}

			// This runs even when the user answers No; the edit box keeps the current text.
			String curText = baseTextEdit.getText();
			// After the reload the combo selection again follows initialText, not the deleted
			// name.
			setData();
			baseTextEdit.setText(curText);
			updateResultText();

		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados." + "\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}

	}

	/**
	 * textType is read as a TextTypeEn value when textDefType is TEXT_TYPE_EN or
	 * REN_ENERGY_SYSTEM_HWS, and as a ComponentDescEn value when it is BASE_DESCRIPTION_EN or
	 * TECHNIC_SYSTEMS_EN. Returns the accepted text, or null on Cancel. Closing the window by other
	 * means counts as Cancel.
	 */
	public String open(int textType, int textDefType, String initialText) {
		// Both kind values are stored before the private open, because createContents, doWork and
		// setData all read them.
		this.textType = textType;
		this.textDefType = textDefType;
		
		this.initialText = initialText;
		// A null start text becomes empty, because setData compares descriptions to it with equals
		// and passes it to Text.setText, which rejects null.
		if (this.initialText == null) {
			this.initialText = "";
		}

		return this.open();
	}

	/**
	 * Keeps obj on the instance, so later three-argument opens on this object still expand the
	 * preview against it.
	 */
	public String open(int textType, int textDefType, String initialText, DescriptionObject obj) {
		this.obj = obj;

		return this.open(textType, textDefType, initialText);
	}

	/**
	 * For TEXT_TYPE_EN the caller's initialText is replaced by the value stored in the matching
	 * Unit or Project field; for other kinds the caller's value stays. For TextTypeEn.NONE the
	 * predefined controls and the save and delete buttons are hidden, since there is no list.
	 */
	private void doWork() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Project project = Globals.coreWorker.getActiveProject();

		if (textDefType == 1) {
			if (textType == TextTypeEn.FRACTION_GENERAL.toValue()) {
				initialText = unit.getDescription();
			} else if (textType == TextTypeEn.FRACTION_ADDITIONAL_NOTES.toValue()) {
				initialText = unit.getNotes();
			} else if (textType == TextTypeEn.FRACTION_NOTES.toValue()) {
				initialText = unit.getConclusion();
			} else if (textType == TextTypeEn.GENERAL.toValue()) {
				initialText = project.getDescription();
			} else if (textType == TextTypeEn.PROJECT_TYPE.toValue()) {
				// PROJECT_TYPE is read here, but the edit, combo and cancel paths have no branch
				// that writes it, so edits reach the caller only through the returned text.
				initialText = project.getProjectType();
			} else if (textType == TextTypeEn.BUILDING_STRUCTURE.toValue()) {
				initialText = project.getStructureType();
			} else if (textType == TextTypeEn.SOLUTIONS_RESUME.toValue()) {
				initialText = unit.getSolutionsResume();
			} else if (textType == TextTypeEn.NONE.toValue()) {
				label_2.setEnabled(false);
				label_2.setVisible(false);

				preDefNameCombo.setEnabled(false);
				preDefNameCombo.setVisible(false);

				delBtn.setEnabled(false);
				delBtn.setVisible(false);

				saveBtn.setEnabled(false);
				saveBtn.setVisible(false);
			}
		}

		this.setData();
	}

	/**
	 * Loads the description list for the current kind, fills the combo with "---" followed by each
	 * name, selects the entry whose text equals initialText, and resets the edit box and preview.
	 */
	private void setData() {
		try {

			// Prédefinições
			if (textDefType == 1) {
				// For NONE the list is not reloaded, so it keeps its previous content, empty on
				// first use.
				if (textType != TextTypeEn.NONE.toValue()) {
					list = BuildingDBase.getBuildingDescriptionLst(TextTypeEn.fromValue(textType));
				}
			} else if (textDefType == VENTILATION_TYPE_EN) {
				list = VentilationDBase.getVentilationDescriptionLst();

			} else if (textDefType == IMPROVEMENT_BASE_TYPE_EN) {
				list = BuildingDBase.getImprovementNotesLst();
			} else if (textDefType == BASE_DESCRIPTION_EN) {
				list = BuildingDBase.getBaseComponentDescriptionLst(ComponentDescEn.fromValue(textType));
			} else if (textDefType == REN_ENERGY_SYSTEM_HWS) {
				list = BuildingDBase.getBuildingDescriptionLst(TextTypeEn.fromValue(textType));
			} else if (textDefType == TECHNIC_SYSTEMS_EN) {
				list = BuildingDBase.getBaseComponentDescriptionLst(ComponentDescEn.fromValue(textType));
			}
			// Cleared first because save and delete call this again, and the items would otherwise
			// be added twice.
			preDefNameCombo.removeAll();
			preDefNameCombo.add("---");

			// Example: list A="x", B="y" with initialText "y" gives items "---","A","B"; B is item
			// 2, so select(2). With no match nothing is selected. When several match, the last one
			// wins, because the loop keeps overwriting item_sel.
			int item_sel = 0;
			int elm_number = 1;
			for (DescriptionString element : list) {
				preDefNameCombo.add(element.getName());
				if (element.getDescription().equals(initialText) == true) {
					item_sel = elm_number;
				}
				elm_number++;
			}

			if (item_sel > 0) {
				preDefNameCombo.select(item_sel);
			}

			// The edit box is set to the initial text here; save and delete put the current text
			// back after the reload.
			baseTextEdit.setText(initialText);

			this.updateResultText();

		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados." + "\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}

	}

	/**
	 * Shows the expanded text when obj is set and a plain copy otherwise, then updates the
	 * character count, which measures the result pane.
	 */
	private void updateResultText() {
		textResultEdit.setText("");
		String text_to_translate = baseTextEdit.getText();

		if (obj != null) {
			textResultEdit.setText(Globals.coreWorker.getText(text_to_translate, obj));
		} else {
			textResultEdit.setText(baseTextEdit.getText());
		}

		this.setSizeString();
	}

	/**
	 * Shows "Caracteres: used:limit", green when within the limit and red when over; a limit of 0
	 * blanks the label. Example: limit 2048 and a result of 2100 characters gives "Caracteres:
	 * 2100:2048" in red. With obj set, the count is of the expanded text, not the typed one.
	 */
	private void setSizeString() {
		int gColor = SWT.COLOR_DARK_GREEN;
		int rColor = SWT.COLOR_DARK_RED;

		// get max text size
		int msize = this.getMaxTextSize();

		if (msize > 0) {
			int csize = textResultEdit.getText().length();
			int color = gColor;

			// Display.getCurrent is used because this always runs on the UI thread from the
			// dialog's event handlers.
			Display display = Display.getCurrent();
			if (csize > msize) {
				color = rColor;
			}
			String str = "Caracteres: " + csize + ":" + msize;
			textSizeLbl.setText(str);
			textSizeLbl.setForeground(display.getSystemColor(color));
		} else {
			textSizeLbl.setText("");
		}
	}

	/**
	 * Returns the character limit for the current kind pair, or 0 when none applies. Example:
	 * textDefType 1 with textType 2 gives 2048; textDefType 8 or 11 gives 0, so no count is shown.
	 */
	public int getMaxTextSize() {
		int max = 0;
		if (textDefType == TEXT_TYPE_EN && (textType == 2 || textType == 3)) {
			max = 2048;
		} else if (textDefType == TEXT_TYPE_EN && textType == 1) {
			max = CoreWorker.DESCRIPTION_MAX_SIZE;
		} else if (textDefType == VENTILATION_TYPE_EN) {
			max = CoreWorker.VENTILATION_MAX_SIZE;
		} else if (textDefType == BASE_DESCRIPTION_EN && (textType == 3 || textType == 1)) {
			max = CoreWorker.ENVELOPE_MAX_SIZE;
		} else if (textDefType == BASE_DESCRIPTION_EN && textType == 7) {
			max = CoreWorker.TECHNIC_SYSTEM_MAX_SIZE;
		}
		return max;
	}
}
