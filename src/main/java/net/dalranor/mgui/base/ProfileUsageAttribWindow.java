/*
 * Shows a modal dialog where the user assigns a usage profile, or for some rows a number of hours,
 * to each usage row of the current unit. open() stores the profile list and the row list, builds
 * the widgets, fills the table in setUp() and runs its own event loop until the shell is disposed.
 * Edits go through a combo cell editor in the second column, and the cell modifier writes them
 * straight into the ProfileAttribution objects of the list that was passed in. open() returns that
 * same list after Aceitar, or null after Cancelar, closing the window or a missing unit.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.Config;
import net.dalranor.mgui.base.ProfileUsageWindow.ProfileAttribution;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.utils.DMath;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * A caixa de dialogo para a atribuição dos perfis de utilização
 *  
 */

class ProfileUsageAttribWindow extends Dialog {
	/**
	 * Rows shown in the table. They are the caller's own objects and are edited in place, so the
	 * caller's list already holds every edit when open() returns.
	 */
	private List<ProfileAttribution> profileUsage = null;
	/**
	 * Profiles offered in the combo. A profile's position here is the Integer value the combo
	 * reports, so the order must not change while the dialog is open.
	 */
	private List<UsageProfile> profileLst = new ArrayList<>();
	/**
	 * Stays null unless acceptBtnClicked() sets it, so every other way of closing the dialog
	 * returns null.
	 */
	private List<ProfileAttribution> result = null;

	private Shell shell;
	private Table table;
	private TableViewer usageProfiles;

	/** Editor de combo que aceita também texto livre */
	private class StringComboBoxCellEditor extends ComboBoxCellEditor {
		private StringComboBoxCellEditor(Composite parent, String[] items) {
			super(parent, items);
		}

		/**
		 * An Integer selects the combo item at that index. A String, as getValue() returns for an
		 * hours-based row, is put in the combo's text field because it matches no item.
		 */
		@Override
		protected void doSetValue(Object value) {
			if (value instanceof Integer)
				super.doSetValue(value);
			else if (value instanceof String)
				((CCombo) getControl()).setText((String) value);
		}

		@Override
		public void setItems(String[] newItems) {
			if (getControl() == null || getControl().isDisposed())
				return;
			Object previousSelectedValue = this.getValue();
			super.setItems(newItems);
			if (previousSelectedValue != null && getControl() instanceof CCombo) {
				// Selection might have been lost because some values disappeared...
				for (int i = 0; i < newItems.length; i++) {
					if (newItems[i].equals(previousSelectedValue)) {
						setValue(previousSelectedValue);
					}
				}
			}
		}
	}

	/**
	 * Create the dialog.
	 * 
	 * @param parent
	 *            the parent shell
	 */
	ProfileUsageAttribWindow(Shell parent) {
		super(parent);
		setText("Atribuição dos perfis");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	List<ProfileAttribution> open(List<UsageProfile> profLst, List<ProfileAttribution> prevAttr) {
		// The lists must be set before createContents(), because attachCellEditors() builds the
		// combo items from profileLst.
		profileLst = profLst;
		profileUsage = prevAttr;

		createContents();
		shell.open();
		shell.layout();

		setUp();
		
		Display display = getParent().getDisplay();
		// Blocks until the shell is disposed by Cancelar, Aceitar, the window's close button or
		// setUp() finding no unit.
		while (!shell.isDisposed())
			try {
				if (!display.readAndDispatch())
					display.sleep();
			} catch (Exception e) {
				// The exception is reported and the loop goes on, so a failing handler does not
				// end the dialog.
				Globals.coreWorker.sendCrashError(e, true);
			}
		return result;
	}

	private void createContents() {
		// APPLICATION_MODAL keeps input away from the parent shell while this loop runs.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE);
		shell.setMinimumSize(new Point(400, 200));
		shell.setSize(650, 252);
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		Font fontSmall = Globals.coreWorker.smallItalicFont;
		Font italicFont = Globals.coreWorker.italicFont;
		shell.setFont(font);

		shell.setLayout(new GridLayout(2, false));

		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblNewLabel.setFont(fontBold);
		lblNewLabel.setText("Atribuição dos perfis de utilização");

		Label helpBtn = new Label(shell, SWT.NONE);

		helpBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				Globals.coreWorker.helpWindowCalled("profile_usage_attrib_window");
			}
		});
		helpBtn.setImage(SWTResourceManager.getImage(ProfileUsageAttribWindow.class, "/help.png"));

		Label lblNewLabel_2 = new Label(shell, SWT.NONE);
		lblNewLabel_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNewLabel_2.setText("Os perfis de ocupação e iluminação normal devem de ser consultados");
		lblNewLabel_2.setFont(italicFont);

		Label lblNewLabel_3 = new Label(shell, SWT.NONE);
		lblNewLabel_3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNewLabel_3.setText("directamente na definição dos respectivos espaços.");
		lblNewLabel_3.setFont(italicFont);

		Composite composite = new Composite(shell, SWT.NONE);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_composite.heightHint = 200;
		gd_composite.widthHint = 600;
		composite.setLayoutData(gd_composite);
		TableColumnLayout tcl_composite = new TableColumnLayout();
		composite.setLayout(tcl_composite);

		usageProfiles = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		table = usageProfiles.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setFont(font);

		TableViewerColumn tableViewerColumn = new TableViewerColumn(usageProfiles, SWT.NONE);
		TableColumn tblclmnNewColumn = tableViewerColumn.getColumn();
		tblclmnNewColumn.setAlignment(SWT.CENTER);
		tcl_composite.setColumnData(tblclmnNewColumn, new ColumnPixelData(150, true, true));
		tblclmnNewColumn.setText("Utilização");

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(usageProfiles, SWT.NONE);
		TableColumn tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
		tcl_composite.setColumnData(tblclmnNewColumn_1, new ColumnPixelData(150, true, true));
		tblclmnNewColumn_1.setText("Perfil atribuído");

		Label lblNewLabel_1 = new Label(shell, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNewLabel_1.setText(
				"Nota: Todos estes perfis podem ser atribuidos nos locais de definição dos espaços, iluminação,\n "
						+ "equipamentos e ventilação.");
		lblNewLabel_1.setFont(fontSmall);

		Composite composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);

		Button cancelBtn = new Button(composite_1, SWT.NONE);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				cancelBtnClicked();
			}
		});

		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 100;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.setFont(font);
		cancelBtn.setText("Cancelar");

		Button acceptBtn = new Button(composite_1, SWT.NONE);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				acceptBtnClicked();
			}
		});
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 100;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.setFont(font);
		acceptBtn.setText("Aceitar");

		// The viewer input must be a List. Here that is profileUsage, set in setUp().
		usageProfiles.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				return ((List<?>) input).toArray();
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});

		usageProfiles.setLabelProvider(new StyledCellLabelProvider() {

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public void update(ViewerCell cell) {
				// Column 0 shows the usage name, with the ventilation marker replaced by readable
				// text. Column 1 shows the assigned profile, the hours or fixed text, coloured by
				// whether the row can be edited.
				ProfileAttribution up = (ProfileAttribution) cell.getElement();
				int index = cell.getColumnIndex();

				String name = up.usageName;
				String str;
				Display display = Display.getCurrent();
				Color editableColor = display.getSystemColor(Config.editableColor);
				Color notEditableColor = display.getSystemColor(Config.nonEditableColor);

				switch (index) {
				case 0:
					if (name.equals("$VENTILAÇÃO$")) {
						name = "Ventilação (consumo do equipamento)";
					}
					cell.setText(name);
					break;
				case 1:
					str = up.profileName;
					boolean editable = true;
					// These four names must match the ones canModify() rejects, or a row would
					// look editable without being editable, or the other way round.
					if (name.equals("$VENTILAÇÃO$"))
						editable = false;
					else if (name.equals("Ocupação"))
						editable = false;
					else if (name.equals("Iluminação da zona térmica"))
						editable = false;
					else if (name.equals("Iluminação dos espaços complementares"))
						editable = false;

					// An hours value of -1 means no hours are set. For example, hoursProfile 8 on
					// a row that allows hours shows as "8.0 h" instead of the profile name.
					if (up.mayBeHours && up.hoursProfile != -1)
						str = Double.toString(up.hoursProfile) + " h";

					if (name.equals("$VENTILAÇÃO$"))
						str = "(De acordo com a ventilação)";

					cell.setText(str);

					if (editable)
						cell.setForeground(editableColor);
					else
						cell.setForeground(notEditableColor);
					break;
				}
				// Needed so StyledCellLabelProvider paints the text and colour set above.
				super.update(cell);
			}
		});

		attachCellEditors(usageProfiles, usageProfiles.getTable());
	}

	/**
	 * Attach the cell editors.
	 *
	 * @param table
	 *            The table viewer.
	 * @param tab
	 *            The table.
	 */
	private void attachCellEditors(final TableViewer table, Table tab) {
		final TableViewer tview = table;
		List<String> lbls = new ArrayList<>();
		for (UsageProfile p : profileLst)
			lbls.add(p.profileName);
		// The combo items are the profile names in profileLst order, so item index c stands for
		// profileLst.get(c).
		StringComboBoxCellEditor celledit = new StringComboBoxCellEditor(tab, lbls.toArray(new String[0]));
		// A null editor for column 0 means the usage name can never be edited.
		table.setCellEditors(new CellEditor[] { null, celledit });
		// These property strings are what canModify() receives. "0" is the name column and "1" the
		// profile column.
		table.setColumnProperties(new String[] { "0", "1" });

		table.setCellModifier(new ICellModifier() {
			// Holds the row last passed to getValue(), because modify() uses this field and
			// ignores its tableItem argument. It relies on the viewer calling getValue() for a row
			// before modify().
			private ProfileAttribution inEditing = null;

			@Override
			public boolean canModify(Object element, String property) {
				ProfileAttribution up = (ProfileAttribution) element;
				String name = up.usageName;

				if (property.equals("0"))
					return false;

				if (name.equals("$VENTILAÇÃO$"))
					return false;
				else if (name.equals("Ocupação"))
					return false;
				else if (name.equals("Iluminação da zona térmica"))
					return false;
				else if (name.equals("Iluminação dos espaços complementares"))
					return false;
				return true;
			}

			@Override
			public Object getValue(Object element, String property) {
				ProfileAttribution iit = (ProfileAttribution) element;
				inEditing = iit;
				// For a row that uses hours, the hours go back as a String and doSetValue() shows
				// them as typed text. For example, 6.5 becomes "6.5".
				if (iit.mayBeHours && (iit.hoursProfile != -1)) {
					return Double.toString(iit.hoursProfile);
				} else
					for (int c = 0; c < profileLst.size(); c++) {
						UsageProfile profile = profileLst.get(c);
						if (profile.profileName.equals(inEditing.profileName))
							return c;
					}
				// With no match, the combo opens on the first profile.
				return 0;
			}

			@Override
			public void modify(Object tableItem, String property, Object nText) {
				// The combo reports -1 when its text matches no item, which is taken here as typed
				// free text.
				int usageProf = (Integer) nText;
				if (usageProf != -1) {
					// An out-of-range index leaves the profile name as it was, but hoursProfile is
					// still reset to -1.
					if (usageProf >= 0 && usageProf < profileLst.size())
						inEditing.profileName = profileLst.get(usageProf).profileName;
					inEditing.hoursProfile = -1;
				} else if (!inEditing.mayBeHours) {
					String mesg = "Para a utilização escolhida é necessário atribuir um perfil e não apenas o nº de horas de utilização.";
					GUIAux.showWarningMessage(shell, "Erro", mesg);
				} else {
					// The free text is read straight from the combo. For example, typing "6"
					// stores hoursProfile 6.0 and clears profileName, and the label then shows
					// "6.0 h".
					String text = ((CCombo) celledit.getControl()).getText();
					try {
						double f = DMath.toDouble(text);
						inEditing.hoursProfile = f;
						inEditing.profileName = "";
					} catch (NumberFormatException e) {
						String mesg = "O número inserido não é válido";
						GUIAux.showWarningMessage(shell, "Erro", mesg);
					}
				}
				// Redraws the rows so the label provider shows the new value or the unchanged one
				// after a warning.
				tview.refresh();
			}
		});
	}

	private void setUp() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		// With no current unit or no records data, the shell is closed at once. The event loop in
		// open() then ends and null is returned.
		if (unit == null || unit.getRecsData() == null) {
			shell.close();
			return;
		}

		// Rows appear only after this call, which is why setUp() runs after the shell is opened
		// and laid out.
		usageProfiles.setInput(profileUsage);
		// pack columns in table
		autoSizeTable();

		// Resize the popup to the correct size
		GUIAux.packWindow(shell);
	}

	private void autoSizeTable() {
		// Redraw is turned off while every column is packed, then turned back on once.
		usageProfiles.getTable().setRedraw(false);
		for (TableColumn column : usageProfiles.getTable().getColumns())
			try {
				column.pack();
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		usageProfiles.getTable().setRedraw(true);
	}

	private void cancelBtnClicked() {
		result = null;
		shell.close();
	}

	private void acceptBtnClicked() {
		// Moving focus to the shell makes an open cell editor lose focus and commit its value
		// before the list is handed back.
		shell.forceFocus();
		// The same list that was passed in is returned, with the edits already in its objects.
		result = profileUsage;
		shell.close();
	}
}
