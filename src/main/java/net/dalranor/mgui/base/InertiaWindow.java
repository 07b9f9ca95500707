/*
 * A dialog for editing the thermal inertia of the current unit on a working copy of its Inertia
 * object. open builds the widgets, shows the shell, lets setUp copy the unit's inertia into the
 * inertia field, then runs the event loop until the shell is disposed. Each button handler changes
 * only that copy, through child windows for one element, for import or for a hand-set value, and
 * then calls updateDataInPanel to rebuild the table and totals. The two check boxes are kept
 * exclusive by enableCalculations, which stores the choice on the copy as its hardcoded flag. Only
 * the accept button writes the copy back to the unit.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.inertia.Inertia;
import net.dalranor.mproj.inertia.InertiaData;
import net.dalranor.mproj.inertia.InertiaMassElement;
import net.dalranor.mproj.inertia.den.InertiaElementTypeEn;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.Unit;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

class InertiaWindow extends Dialog {

	/**
	 * The unit's inertia as read in setUp, kept apart from the copy that the dialog edits.
	 */
	private Inertia prevInertia = null;
	/**
	 * Working copy that all handlers change. It stays null until setUp runs, so no handler may
	 * touch it before open has reached setUp.
	 */
	private Inertia inertia = null;
	private Object result;

    private Shell shell;

	private Label label;

	private Table inertiaTable;

	private Button acceptBtn;

	private Button cancelBtn;

	private Label label_2;

	private Label areaValueLabel;

	private Label addBtn;

	private Label remBtn;

	private Label editBtn;

	private Label label_3;

	private Label massValueLabel;

	private Button experienceCheckBox;

	private Button calculateCheckBox;

	private Label inertiaValueLabel;

	private Label label_4;

	private Button importBtn;

	private TableColumn tblclmnDdd;

	private TableColumn tblclmnream;

	private TableColumn tblclmnMsirearkg;

	private Composite composite;

	private Composite composite_1;

	private Button inertiaDataBtn;

	/**
	 * Create the dialog.
	 *
	 * @param parent
	 */
	InertiaWindow(Shell parent) {
		super(parent);
		// The title is stored on the Dialog and read back in createContents through getText.
		setText("Inercia");
	}



    /**
     * Open the dialog.
     * @return the result
     */
	Object open() {

		// The widgets must exist before setUp, because setUp fills them through updateDataInPanel.
		createContents();

		shell.open();
		shell.layout();

	    Display display = getParent().getDisplay();

	    setUp();

	    // Blocks the caller until the shell is disposed by accept, cancel or the window close. A
	    // NullPointerException raised while dispatching is reported through sendCrashError and the
	    // loop keeps running.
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

		// The style is passed as a raw int rather than built from SWT constants.
		shell = new Shell(getParent(), 67696);

		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;

		shell.setFont(font);
		shell.setText(getText());
		shell.setSize(580, 324);
		// Five-column grid. The empty labels below only fill cells, so that each later widget
		// lands in the intended column.
		shell.setLayout(new GridLayout(5, false));

		label = new Label(shell, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		label.setFont(fontBold);
		label.setText("Determinação da inércia da fracção");

		experienceCheckBox = new Button(shell, SWT.CHECK);
		experienceCheckBox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		experienceCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				experienceBoxChecked();
			}
		});
		experienceCheckBox.setFont(font);
		experienceCheckBox.setText("Determinação com base da experiência");

		inertiaDataBtn = new Button(shell, SWT.NONE);
		inertiaDataBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				inertiaUserDefinitionClicked();
			}
		});
		GridData gd_inertiaDataBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_inertiaDataBtn.widthHint = 120;
		inertiaDataBtn.setLayoutData(gd_inertiaDataBtn);
		inertiaDataBtn.setText("Definir dados");
		inertiaDataBtn.setFont(font);

		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		calculateCheckBox  = new Button(shell, SWT.CHECK);
		calculateCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				calculateBoxChecked();
			}
		});
		calculateCheckBox.setFont(font);
		calculateCheckBox.setText("Dimensionamento");

		importBtn = new Button(shell, SWT.PUSH);
		GridData gd_importBtn = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		importBtn.setLayoutData(gd_importBtn);
		importBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				importBtnClicked();
			}
		});
		importBtn.setFont(font);
		importBtn.setText("Importar");

		// Fill
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		// Spans four columns and three rows, so the add, remove and edit labels take the fifth
		// cell of each of those three rows.
		inertiaTable = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		GridData gd_inertiaTable = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 3);
		gd_inertiaTable.heightHint = 140;
		inertiaTable.setLayoutData(gd_inertiaTable);
		inertiaTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		inertiaTable.setFont(font);

		// The one field is reused for five columns and ends up holding the last of them. The
		// column order must match the setText indices in updateDataInPanel: 0 name, 1 type, 2
		// stored mass, 3 capped mass, 4 coefficient, 5 area, 6 product.
		tblclmnDdd = new TableColumn(inertiaTable, SWT.CENTER);
		tblclmnDdd.setWidth(114);
		tblclmnDdd.setText("Designação");

		tblclmnDdd = new TableColumn(inertiaTable, SWT.CENTER);
		tblclmnDdd.setWidth(114);
		tblclmnDdd.setText("Tipo Elemento");

		tblclmnDdd = new TableColumn(inertiaTable, SWT.CENTER);
		tblclmnDdd.setWidth(114);
		tblclmnDdd.setText("Msi (real)");

		tblclmnDdd = new TableColumn(inertiaTable, SWT.CENTER);
		tblclmnDdd.setWidth(114);
		tblclmnDdd.setText("Msi (calc)");

		tblclmnDdd = new TableColumn(inertiaTable, SWT.CENTER);
		tblclmnDdd.setWidth(114);
		tblclmnDdd.setText("r");

		tblclmnMsirearkg = new TableColumn(inertiaTable, SWT.CENTER);
		tblclmnMsirearkg.setWidth(100);
		tblclmnMsirearkg.setText("Área (m²)");

		tblclmnream = new TableColumn(inertiaTable, SWT.CENTER);
		tblclmnream.setWidth(100);
		tblclmnream.setText("Msi.Área.r (kg)");
		inertiaTable.setHeaderVisible(true);


		// Add, remove and edit are Labels with images that react to mouseDown rather than to
		// selection events.
		addBtn = new Label(shell, SWT.PUSH);
		addBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				addBtnCliked();
			}
		});
		GridData gd_addBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_addBtn.heightHint = 25;
		gd_addBtn.widthHint = 25;
		addBtn.setLayoutData(gd_addBtn);
		addBtn.setImage(SWTResourceManager.getImage(InertiaWindow.class, "/112_16.png"));
		addBtn.setFont(font);

		remBtn = new Label(shell, SWT.PUSH);
		remBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				deleteBtnCliked();
			}
		});
		GridData gd_remBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_remBtn.heightHint = 25;
		gd_remBtn.widthHint = 25;
		remBtn.setLayoutData(gd_remBtn);
		remBtn.setImage(SWTResourceManager.getImage(InertiaWindow.class, "/delete_16.png"));
		remBtn.setFont(font);

		editBtn = new Label(shell, SWT.PUSH);
		editBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				editBtnCliked();
			}
		});
		GridData gd_editBtn = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		gd_editBtn.heightHint = 25;
		gd_editBtn.widthHint = 25;
		editBtn.setLayoutData(gd_editBtn);
		editBtn.setImage(SWTResourceManager.getImage(InertiaWindow.class, "/64_16.png"));
		editBtn.setFont(font);

		// - - - - -

		composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new GridLayout(4, false));
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));

		label_2 = new Label(composite, SWT.NONE);
		label_2.setFont(fontBold);
		label_2.setText("Área total");

		areaValueLabel = new Label(composite, SWT.NONE);
		GridData gd_areaValueLabel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_areaValueLabel.widthHint = 100;
		areaValueLabel.setLayoutData(gd_areaValueLabel);
		areaValueLabel.setFont(fontBold);
		areaValueLabel.setText("XX");

		label_3 = new Label(composite, SWT.NONE);
		label_3.setFont(fontBold);
		label_3.setText("Massa sup.");

		massValueLabel = new Label(composite, SWT.NONE);
		GridData gd_massValueLabel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_massValueLabel.widthHint = 100;
		massValueLabel.setLayoutData(gd_massValueLabel);
		massValueLabel.setFont(fontBold);
		massValueLabel.setText("-");

		// Fill
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		label_4 = new Label(composite, SWT.NONE);
		label_4.setFont(fontBold);
		label_4.setText("Inércia térmica");

		inertiaValueLabel = new  Label(composite, SWT.NONE);
		inertiaValueLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		inertiaValueLabel.setFont(fontBold);
		inertiaValueLabel.setText("XX");

		// - - - - -

		composite_1 = new Composite(shell, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(2, false);
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 2, 1));

		cancelBtn = new Button(composite_1, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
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

		acceptBtn = new Button(composite_1, SWT.PUSH);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acceptBtnCliked();
			}
		});
		acceptBtn.setFont(font);
		acceptBtn.setText("Aceitar");

		GUIAux.packWindow(shell);

	}

    /**
     * Replaces the unit's inertia with the working copy, marks the project as changed, then closes
     * the dialog.
     */
    private void acceptBtnCliked() {

		shell.forceFocus();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		unit.setInertia(inertia);
		Globals.coreWorker.setProjectChanged();
		shell.close();
	}

	/**
	 * Closes without handing the working copy to the unit.
	 */
	private void cancelBtnCliked() {
		shell.close();
	}

	/**
	 * Collects the names already in use so the element window can refuse duplicates. Passing null
	 * asks for a new element. A null return means nothing was entered, and nothing changes.
	 */
	private void addBtnCliked() {

		List<String> non_allowed_names = new ArrayList<>();
		for (InertiaMassElement element : inertia.getElementLst()) {
			non_allowed_names.add(element.getName());
		}

		InertiaElementWindow win = new InertiaElementWindow(shell);
		InertiaMassElement aelm = win.open(null, non_allowed_names);
		if (aelm != null) {
			inertia.addMassElement(aelm);
			updateDataInPanel();
			// The project is marked as changed as soon as the copy changes, before accept is
			// pressed.
			Globals.coreWorker.setProjectChanged();
		}
	}

	/**
	 * Removes the selected element after a yes/no confirmation. Any answer other than yes leaves
	 * the list unchanged.
	 */
	private void deleteBtnCliked() {

		int row_selected = inertiaTable.getSelectionIndex();
		if (row_selected == -1) {
            GUIAux.showWarningMessage(shell, "Erro", "Nenhum elemento seleccionado.");
			return ;
		}

		String mssg = "Tem a certeza que quer eliminar o elemento seleccionado ?";
        int reply = GUIAux.showQuestionMessage(shell, "Aviso", mssg, SWT.YES | SWT.NO);
		if (reply != SWT.YES) {
			return; 
		}

		List<InertiaMassElement> inertia_elements = inertia.getElementLst();
		// Table row i is element i, because updateDataInPanel adds one row per element in list
		// order. An index of -1 means no row is selected and was handled above.
		InertiaMassElement element = inertia_elements.get(row_selected);

		inertia.removeMassElement(element);
		updateDataInPanel();
		Globals.coreWorker.setProjectChanged();
	}

	/**
	 * Opens the element window on the selected element and swaps in the result in its place.
	 */
	private void editBtnCliked() {

		int row_selected = inertiaTable.getSelectionIndex();
		if (row_selected == -1) {
            GUIAux.showWarningMessage(shell, "Erro", "Nenhum espaço seleccionado.");
			return ;
		}

		List<InertiaMassElement> inertia_elements = inertia.getElementLst();
		InertiaMassElement element_sel = inertia_elements.get(row_selected);

		List<String> non_allowed_names = new ArrayList<>();
		for (InertiaMassElement element : inertia.getElementLst()) {
			// Compared by identity, so the element being edited can keep its own name.
			if(element != element_sel) {
				non_allowed_names.add(element.getName());
			}
		}

		InertiaElementWindow win = new InertiaElementWindow(shell);
		InertiaMassElement aelm = win.open(element_sel, non_allowed_names);
		if (aelm != null) {
			inertia.replaceMassElement(element_sel, aelm);
			updateDataInPanel();
			Globals.coreWorker.setProjectChanged();
		}
	}

	/**
	 * Checking this box selects calculated mode. enableCalculations also sets the other box to the
	 * opposite state.
	 */
	private void calculateBoxChecked() {
		if (calculateCheckBox.getSelection()) {
			enableCalculations(true);
		}
		else {
			enableCalculations(false);
		}
		updateDataInPanel();
    }

    /**
     * Mirrors calculateBoxChecked: checking this box selects hand-set mode.
     */
    private void experienceBoxChecked() {
    	if (experienceCheckBox.getSelection()) {
    		enableCalculations(false);
    	}
    	else {
    		enableCalculations(true);
    	}
    	updateDataInPanel();
    }

    /**
     * Adds every element returned by the import window. A null list means the import was
     * cancelled.
     */
    private void importBtnClicked() {

		InertiaImportWindow win = new InertiaImportWindow(shell);
		List<InertiaMassElement> ret_lst = win.open();
		if (ret_lst != null) {
			for (InertiaMassElement item_to_add : ret_lst) {

				String it_name = item_to_add.getName();
				boolean exists = nameExists(it_name);
				int count = 1;
				String nname = it_name;
				// Appends the first free suffix. If "Wall" and "Wall_1" exist, the loop tries
				// "Wall_1" and then settles on "Wall_2". Each item is added before the next is
				// checked, so names inside one import also stay unique.
				while (exists) {
					nname = it_name + "_"+ count;
					exists = nameExists(nname);
					count++;
				}
				item_to_add.setName(nname);
				inertia.addMassElement(item_to_add);
			}
			updateDataInPanel();
			Globals.coreWorker.setProjectChanged();
		}
	}

	/**
	 * Linear scan with exact, case-sensitive String.equals over the working copy's elements.
	 */
	private boolean nameExists(String aString) {
		boolean exists = false;
		List<InertiaMassElement> inertia_elements = inertia.getElementLst();
		for (InertiaMassElement item : inertia_elements) {
			if (item.getName().equals(aString)) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	private void setUp() {

		Unit unit = Globals.coreWorker.getCurrentUnit();
		prevInertia = unit.getInertia();
		try {
			// The dialog edits a clone, so the unit's own inertia is only replaced when the copy
			// is handed over on accept.
			inertia = prevInertia.clone();
		} catch (CloneNotSupportedException e) {
		}

		updateDataInPanel();
    }

	/**
	 * Rebuilds the whole panel from the working copy. It first restores the check boxes and
	 * enabled widgets from the hardcoded flag, then refills the table and labels.
	 */
	private void updateDataInPanel() {
		List<InertiaMassElement> inertia_elements = inertia.getElementLst();

		if (inertia.isHarcoded()) {
			enableCalculations(false);
		}
		else {
			enableCalculations(true);
		}

		inertiaTable.removeAll();

		double total_mass = 0;
		for (InertiaMassElement inertia_el : inertia_elements) {

			InertiaElementTypeEn elm_type = inertia_el.getElementType();

			// Cap the mass at the maximum allowed for the element type
			double max_mass = InertiaData.getMaxInertiaMass(elm_type, true);
			double mass = inertia_el.getMass();
			if (mass > max_mass) {
				mass = max_mass;
			}

			// Material relation
			double element_mass = mass * inertia_el.getArea() * inertia_el.getCoeff();
			total_mass += element_mass;
			TableItem item = new TableItem(inertiaTable, SWT.NULL);
			item.setText(0, inertia_el.getName());
			item.setText(1, elm_type.toName());
			item.setText(2, Double.toString(inertia_el.getMass()));
			item.setText(3, Double.toString(mass));
			item.setText(4, Double.toString(inertia_el.getCoeff()));
			item.setText(5, Double.toString(DMath.roundf(inertia_el.getArea(),2)));
			item.setText(6, Double.toString(DMath.roundf(element_mass,2)));
		}
		// Each column is sized to its content. A failure on one column is reported and the loop
		// goes on with the rest.
		for (TableColumn tc : inertiaTable.getColumns()) {
			try {
				tc.pack();
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		try {
			// Column 4 holds the coefficient and is then set to a fixed width of 45 in place of
			// its packed width.
			TableColumn tc6 = inertiaTable.getColumn(4);
			tc6.setWidth(45);
		} catch (Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
		}

		double area = DMath.roundf(inertia.getFractionArea(),2);
		// The surface mass shown in the summary comes from InertiaData, not from the per-row
		// products summed above.
		double area_mass = InertiaData.getInertiaLt(inertia, true);

		areaValueLabel.setText(Double.toString(area) + " m\u00B2");
		massValueLabel.setText(area_mass + " kg/m\u00B2");

		updateInertiaLabel();
		inertiaTable.redraw();
	}

	/**
	 * In hardcoded mode the label shows the class stored on the copy. Otherwise InertiaData
	 * computes the class from the elements.
	 */
	private void updateInertiaLabel() {
		if (inertia.isHarcoded()) {
			inertiaValueLabel.setText(inertia.getHardInertia().toName());
		}
		else {
			InertiaEn iner_type = InertiaData.calculateInertia(inertia);
			inertiaValueLabel.setText(iner_type.toName());
		}
	}

    /**
     * true selects calculated mode: the element table, add, edit, remove, import and the summary
     * labels are enabled, and the data button is disabled. false reverses each of these. The
     * choice is stored on the copy through setHarcoded.
     */
    private void enableCalculations(boolean enable) {
    	experienceCheckBox.setSelection(!enable);
    	calculateCheckBox.setSelection(enable);
    	inertia.setHarcoded(!enable);
    	inertiaTable.setEnabled(enable);
    	inertiaDataBtn.setEnabled(!enable);
    	addBtn.setEnabled(enable);
    	editBtn.setEnabled(enable);
    	remBtn.setEnabled(enable);

    	areaValueLabel.setEnabled(enable);
    	inertiaValueLabel.setEnabled(enable);
    	massValueLabel.setEnabled(enable);
    	importBtn.setEnabled(enable);

    }


	/**
	 * The decision window works directly on the working copy. Afterwards only the inertia label is
	 * refreshed.
	 */
	protected void inertiaUserDefinitionClicked() {
		InertiaDecisionWindow win = new InertiaDecisionWindow(shell);
		win.open(inertia);
		updateInertiaLabel();
	}
}
