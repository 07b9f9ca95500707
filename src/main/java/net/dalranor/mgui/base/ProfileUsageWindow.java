/*
 * Edits the current unit's usage profiles. Each profile holds date-bounded usage periods, and each
 * period holds per-weekday day rows of 24 hourly percentages. The three tables are chained through
 * shared selection state: choosing a profile loads its periods, and choosing a period rebuilds the
 * hour grid's columns and rows. Edits act directly on the unit's live profile list. Before that,
 * setUp deep-copies the profiles and records who refers to which profile, so Cancel or a title-bar
 * close can put them back, while Accept keeps the edits and flags every unit for recalculation. A
 * combo also shows profiles from the profile database read-only, and these can be copied into or
 * out of the project.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.ProfileDBase;
import net.dalranor.mcore.Config;
import net.dalranor.mgui.base.ProfileUsageWindow.ProfileBackup.ProfileBackupTypeEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.IluminationComponent;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.UsageProfile.DayUsage;
import net.dalranor.mproj.project.UsageProfile.UsagePeriod;
import net.dalranor.mproj.project.calc.recs.den.WeekDayEn;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Holds the widgets and the selection state that all handlers share. Each handler changes the
 * model first and then calls dataChanged, or the week rebuild methods, to bring the three tables
 * back in step.
 */
class ProfileUsageWindow extends Dialog {

	private Object result;
	private Shell shell;

	private TableViewer usageProfiles;
	private TableViewer weekProfileTable;
	private TableViewer usagePeriodTable;
	private Label lblNewLabel;
	private Label newDayBtn;
	private Label deleteDayBtn;
	private Label newUsagePeriodBtn;
	private Label deleteUsagePeriodBtn;
	private Label newProfileBtn;
	private Label deleteProfileBtn;
	private Label copyProfileBtn;
	private Composite composite;
	private Button cancelBtn;
	private SashForm sashForm;
	private Composite composite_1;
	private Composite composite_2;
	private Label copyUsagePeriodBtn;
	private Label copyDayBtn;
	private Button acceptBtn;
	private Label editDayBtn;
	private TableColumn tblclmnNewColumn;
	private TableViewerColumn tableViewerColumn;
	private TableColumn designationColumn;
	private TableViewerColumn tableViewerColumn_1;
	private TableColumn tblclmnNewColumn_1;
	private TableViewerColumn tableViewerColumn_2;
	private TableColumn tblclmnNewColumn_2;
	private TableViewerColumn tableViewerColumn_3;
	/**
	 * Profile shown in the period table. It may come from the project list or from dbProfiles.
	 * currentProfileFromDb tells the two apart, and it makes the period and hour tables read-only
	 * for a database profile.
	 */
	private UsageProfile currentProfile = null;
	private boolean currentProfileFromDb = false;
	private UsagePeriod currentPeriod = null;
	private DayUsage currentDay = null;
	/**
	 * Row index into hourData of the hour being edited. getValue sets it and modify reads it; it
	 * is -1 when the edited row was not found in hourData.
	 */
	private int currentHour = 0;
	/**
	 * Day index of the selected column in the hour grid, equal to the grid column minus 1 because
	 * column 0 holds the hours. It is -1 when no column is selected, so the next click on a column
	 * only selects it.
	 */
	private int currHourColSel = -1;

	/**
	 * The Cancel and Accept paths set this before closing so the shell listener lets the close
	 * through. A title-bar close leaves it false and is turned into a cancel.
	 */
	private boolean closeActionFromBtn = false;

	/**
	 * After setUp this is the same list object as the unit's mUsageProfiles, so adding or removing
	 * here changes the project directly.
	 */
	private List<UsageProfile> profileLst = new ArrayList<UsageProfile>();
	/**
	 * Snapshot of the profile name, and hours where they apply, that each consumer referred to
	 * when the dialog opened. Cancel replays it.
	 */
	private List<ProfileBackup> m_profileAttrBackup = new ArrayList<ProfileBackup>();
	/**
	 * Header texts of the hour grid: "Horas" first, then one weekday name per day of the current
	 * period. Its size sets how many cell editors attachCellEditors3 installs.
	 */
	private List<String> headerLst = new ArrayList<String>();
	/**
	 * Rows of the hour grid: 24 lists, each holding the hour number first and then one value per
	 * day, in the current period's day order.
	 */
	private List<List<Double>> hourData = new ArrayList<List<Double>>();
	/**
	 * Clones of the unit's profiles made by backupData. On cancel this list object becomes the
	 * unit's profile list.
	 */
	private List<UsageProfile> profilebackupLst = null;
	/**
	 * Profiles read from the database, in combo order after the "---" entry at index 0, so combo
	 * index i+1 is dbProfiles element i.
	 */
	private List<UsageProfile> dbProfiles = new ArrayList<UsageProfile>();

	private Composite composite_3;
	private Label lblNewLabel_1;
	private Combo dbaseProfilesCombo;
	private Label helpBtn;
	private Label toFractionBtn;

	private Button profileUsageBtn;
	private Label deleteFromDbBtn;
	private Label toDbaseBtn;
	private Label profileHoursLbl;

	/**
	 * Editor for the period column that opens a DatePeriodWindow. It reads and writes the value as
	 * "day/month-day/month", the same form produced by the cell modifier's getValue and parsed by
	 * setPeriodDate.
	 */
	private class DatesDialogCellEditor extends DialogCellEditor {

		private DatesDialogCellEditor(Composite parent) {
			super(parent);
		}

		@Override
		protected Object openDialogBox(Control cellEditorWindow) {
			DatePeriodWindow win = new DatePeriodWindow(shell);

			// The value is split at "-" into start and end, and each part at "/" into day and
			// month; for example "1/6-30/9" gives 1, 6, 30 and 9.
			String datesTxt = doGetValue().toString();

			String[] dates2Txt = datesTxt.split("-");

			String[] sdate = dates2Txt[0].split("/");
			String[] edate = dates2Txt[1].split("/");

			// Defaults cover the whole year, 1/1 to 31/12. If a part fails to parse, parsing stops
			// there and every later part keeps its default.
			int sday = 1;
			int smonth = 1;
			int eday = 31;
			int emonth = 12;

			try{
				sday = Integer.parseInt(sdate[0]);
				smonth = Integer.parseInt(sdate[1]);
				eday = Integer.parseInt(edate[0]);
				emonth = Integer.parseInt(edate[1]);
			}catch(NumberFormatException e) {}

			int[] edDates = {sday, smonth, eday, emonth};

			// The date window returns null when it is dismissed, and the cell value then stays as
			// it was.
			int[] dates = win.open(edDates);

			if(dates != null) {
				doSetValue(dates[0] + "/" + dates[1] + "-" + dates[2] + "/" + dates[3]);
			}

			return null;
		}
	}

	/**
	 * One saved profile reference. type selects which unit field, or which referenced space,
	 * lighting component, ventilation or equipment object, gets profileName back, and hours where
	 * that type has hours.
	 */
	public static class ProfileBackup {

		enum ProfileBackupTypeEn {
			OCCUPATION_GENERAL,
			OCCUPATION_SPACE,
			ILUMINATION_GENERAL_TZONE,
			ILUMINATION_GENERAL_COMPZONE,
			ILUMINATION_GENERAL_SPOTTZONE,
			ILUMINATION_GENERAL_SPOTCOMPZONE,
			ILUMINATION_GENERAL_EXTERNAL,
			ILUMINATION_SPACE,
			ILUMINATION_COMPONENT,
			HEATING,
			COOLING,
			VENTILATION,
			EQUIPMENT
		}

		ProfileBackup(){
			type = ProfileBackupTypeEn.OCCUPATION_GENERAL;
			areaElement = null;
			iluminationComponent = null;
			ventilation = null;
			equipment = null;
			profileName = "";
		}

		ProfileBackupTypeEn type;
		AreaElement areaElement;
		IluminationComponent iluminationComponent;
		Ventilation ventilation;
		Equipment equipment;
		String profileName;
		/**
		 * -1 is the "no hours set" value, the same one that createAttributionProfLst checks
		 * against.
		 */
		double hours = -1;
	}

	/**
	 * Row passed to and from ProfileUsageAttribWindow. usageName names the consumer, profileName
	 * the profile assigned to it, and hoursProfile an optional fixed number of hours (-1 when
	 * unset). mayBeHours marks the rows that may take hours.
	 */
	public class ProfileAttribution {
		String usageName = "";
		String profileName = "";
		boolean mayBeHours = false;
		double hoursProfile = -1;

		/**
		 * Equipment rows are matched by equipment name in atributeUsageProfile rather than by the
		 * fixed usage names.
		 */
		private boolean isEquipment = false;

		ProfileAttribution() {

		}
	}

	/**
	 * Create the dialog.
	 */
	ProfileUsageWindow(Shell parent) {
		super(parent);
		setText("Definição de perfis de utilização");
	}

	/**
	 * Open the dialog.
	 *
	 * @return the result
	 */
	Object open() {
		// The widgets must exist before setUp attaches editors and loads the unit's profiles.
		// setUp may close the shell at once when the unit has no services data, and then the loop
		// below ends without waiting.
		createContents();

		shell.open();
		shell.layout();

		setUp();

		Display display = getParent().getDisplay();
		// Modal event loop that runs until the shell is disposed. An exception thrown by any
		// handler is reported and the loop goes on, so the dialog stays open.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		// A title-bar close is vetoed and sent to cancelBtnClicked. That method restores the
		// backup and closes again with closeActionFromBtn set, so the second close passes this
		// listener.
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent event) {
				if(!closeActionFromBtn) {
					event.doit = false;
					cancelBtnClicked();
				}
			}
		});
		shell.setMinimumSize(new Point(640, 625));
		shell.setSize(644, 625);
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		// Six grid columns: the hour grid spans five columns and four rows, and the four day
		// buttons stack in the sixth column beside it.
		shell.setLayout(new GridLayout(6, false));

		composite_3 = new Composite(shell, SWT.NONE);
		GridLayout gl_composite_3 = new GridLayout(4, false);
		gl_composite_3.marginHeight = 0;
		gl_composite_3.marginWidth = 0;
		composite_3.setLayout(gl_composite_3);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));

		lblNewLabel_1 = new Label(composite_3, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_1.setText("Perfis na base de dados");
		lblNewLabel_1.setFont(font);

		// Read-only list of database profiles. Choosing an entry shows that profile read-only as
		// the current profile.
		dbaseProfilesCombo = new Combo(composite_3, SWT.READ_ONLY);
		dbaseProfilesCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				dbaseProfilesComboChanged();
			}
		});
		dbaseProfilesCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		dbaseProfilesCombo.setFont(font);

		// Image labels act as buttons through a mouse-down listener.
		deleteFromDbBtn = new Label(composite_3, SWT.NONE);
		deleteFromDbBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				deleteFromDbBtnClicked();
			}
		});
		deleteFromDbBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/delete_16.png"));

		helpBtn = new Label(composite_3, SWT.NONE);
		helpBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				Globals.coreWorker.helpWindowCalled("profile_usage_window");
			}
		});
		helpBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/help.png"));

		// The left pane holds the project's profiles and their buttons, and the right pane the
		// periods of the chosen profile. The weights further down split the width about 325 to
		// 292.
		sashForm = new SashForm(shell, SWT.NONE);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));

		composite_1 = new Composite(sashForm, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(6, false);
		gl_composite_1.marginWidth = 0;
		gl_composite_1.marginHeight = 0;
		composite_1.setLayout(gl_composite_1);

		Label lblPerfisDeUtilizao = new Label(composite_1, SWT.NONE);
		lblPerfisDeUtilizao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		lblPerfisDeUtilizao.setSize(156, 15);
		lblPerfisDeUtilizao.setText("Perfis de utilização existentes na fracção");
		lblPerfisDeUtilizao.setFont(font);

		toFractionBtn = new Label(composite_1, SWT.NONE);
		toFractionBtn.setToolTipText("Inserir perfil da base de dados para a fracção");
		toFractionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				intoProjectBtnClicked();
			}
		});
		toFractionBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/down.png"));

		toDbaseBtn = new Label(composite_1, SWT.NONE);
		toDbaseBtn.setToolTipText("Guardar perfil da fracção para a base de dados");
		toDbaseBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				intoDbBtnClicked();
			}
		});
		toDbaseBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/up.png"));

		usageProfiles = new TableViewer(composite_1, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = usageProfiles.getTable();
		// The selection index is -1 when nothing is selected, and profileSelected treats -1 as
		// clearing the current profile.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				profileSelected(usageProfiles.getTable().getSelectionIndex());
			}
		});
		GridData gd_usageProfiles = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		gd_usageProfiles.heightHint = 100;
		usageProfiles.getTable().setLayoutData(gd_usageProfiles);
		usageProfiles.getTable().setSize(426, 101);
		usageProfiles.getTable().setFont(font);

		// Only column of the profile table. autoSizeTables widens it to the full table width.
		tableViewerColumn = new TableViewerColumn(usageProfiles, SWT.NONE);
		tblclmnNewColumn = tableViewerColumn.getColumn();
		tblclmnNewColumn.setWidth(100);
		tblclmnNewColumn.setText("New Column");

		newProfileBtn = new Label(composite_1, SWT.NONE);
		newProfileBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		newProfileBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				// false creates an empty profile; the copy button passes true to clone the chosen
				// one.
				newProfileBtnClicked(false);
			}
		});
		newProfileBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/newdoc.png"));

		copyProfileBtn = new Label(composite_1, SWT.NONE);
		copyProfileBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		copyProfileBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				copyProfileBtnClicked();
			}
		});
		copyProfileBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/copy.png"));

		deleteProfileBtn = new Label(composite_1, SWT.NONE);
		deleteProfileBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		deleteProfileBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				deleteProfileBtnClicked();
			}
		});
		deleteProfileBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/delete_16.png"));

		profileUsageBtn = new Button(composite_1, SWT.NONE);
		profileUsageBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				profileUsageBtnClicked();
			}
		});
		profileUsageBtn.setFont(font);
		profileUsageBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		profileUsageBtn.setText("Ver utilização dos perfis");

		composite_2 = new Composite(sashForm, SWT.NONE);
		GridLayout gl_composite_2 = new GridLayout(3, false);
		gl_composite_2.marginWidth = 0;
		gl_composite_2.marginHeight = 0;
		composite_2.setLayout(gl_composite_2);

		lblNewLabel = new Label(composite_2, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblNewLabel.setSize(175, 15);
		lblNewLabel.setText("Períodos de utilização (por datas)");
		lblNewLabel.setFont(font);

		usagePeriodTable = new TableViewer(composite_2, SWT.BORDER | SWT.FULL_SELECTION);
		Table table_1 = usagePeriodTable.getTable();
		table_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				periodSelected(usagePeriodTable.getTable().getSelectionIndex());
			}
		});
		GridData gd_usagePeriodTable = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd_usagePeriodTable.heightHint = 100;
		usagePeriodTable.getTable().setLayoutData(gd_usagePeriodTable);
		usagePeriodTable.getTable().setSize(590, 81);
		usagePeriodTable.getTable().setHeaderVisible(true);
		usagePeriodTable.getTable().setFont(font);

		tableViewerColumn_1 = new TableViewerColumn(usagePeriodTable, SWT.NONE);
		designationColumn = tableViewerColumn_1.getColumn();
		designationColumn.setWidth(100);
		designationColumn.setText("Designação");

		tableViewerColumn_2 = new TableViewerColumn(usagePeriodTable, SWT.NONE);
		tblclmnNewColumn_1 = tableViewerColumn_2.getColumn();
		tblclmnNewColumn_1.setWidth(100);
		tblclmnNewColumn_1.setText("Período");

		newUsagePeriodBtn = new Label(composite_2, SWT.NONE);
		newUsagePeriodBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				// true creates a period with one empty day; the copy button passes false to clone
				// the chosen period with its days.
				newUsagePeriodBtnClicked(true);
			}
		});
		newUsagePeriodBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/newdoc.png"));

		copyUsagePeriodBtn = new Label(composite_2, SWT.NONE);
		copyUsagePeriodBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				copyUsagePeriodBtnClicked();
			}
		});
		copyUsagePeriodBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/copy.png"));

		deleteUsagePeriodBtn = new Label(composite_2, SWT.NONE);
		deleteUsagePeriodBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				deleteUsagePeriodBtnClicked();
			}
		});
		deleteUsagePeriodBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/delete_16.png"));
		sashForm.setWeights(new int[] {325, 292});

		// This title spans four columns and the two empty labels fill the row to six, so the hour
		// grid starts on a new row.
		Label lblPerfilHorrio = new Label(shell, SWT.NONE);
		lblPerfilHorrio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		lblPerfilHorrio.setText("Perfil horário da semana (% do máximo)");
		lblPerfilHorrio.setFont(font);
		new Label(shell, SWT.NONE);
		new Label(shell, SWT.NONE);

		weekProfileTable = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
		weekProfileTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 4));
		weekProfileTable.getTable().setHeaderVisible(true);
		weekProfileTable.getTable().setFont(font);

		// Placeholder hours column. It stays until updateCurrentWeek disposes every column and
		// rebuilds them from headerLst.
		tableViewerColumn_3 = new TableViewerColumn(weekProfileTable, SWT.NONE);
		tblclmnNewColumn_2 = tableViewerColumn_3.getColumn();
		tblclmnNewColumn_2.setWidth(60);
		tblclmnNewColumn_2.setText("Horas");

		newDayBtn = new Label(shell, SWT.NONE);
		newDayBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				newDayBtnClicked(false);
			}
		});
		newDayBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/newdoc.png"));

		copyDayBtn = new Label(shell, SWT.NONE);
		copyDayBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				copyDayBtnClicked();
			}
		});
		copyDayBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/copy.png"));

		editDayBtn = new Label(shell, SWT.NONE);
		editDayBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				editDayBtnClicked();
			}
		});
		editDayBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/64_16.png"));

		deleteDayBtn = new Label(shell, SWT.NONE);
		deleteDayBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				deleteDayBtnClicked();
			}
		});
		deleteDayBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		deleteDayBtn.setImage(SWTResourceManager.getImage(ProfileUsageWindow.class, "/delete_16.png"));

		composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(4, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));

		// Shows the hour totals of the current profile, set by updateProfileHoursLbl.
		profileHoursLbl = new Label(composite, SWT.NONE);
		profileHoursLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		profileHoursLbl.setFont(font);

		cancelBtn = new Button(composite, SWT.NONE);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				cancelBtnClicked();
			}
		});
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 90;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.setText("Cancelar");
		cancelBtn.setFont(font);

		acceptBtn = new Button(composite, SWT.NONE);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				acceptBtnClicked();
			}
		});
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 90;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.setText("Aceitar");
		acceptBtn.setFont(font);

		// The input is always a List shown in list order, so a row index equals the list index
		// that profileSelected looks up.
		usageProfiles.setContentProvider(new IStructuredContentProvider() {
			@SuppressWarnings("rawtypes")
			@Override
			public Object[] getElements(Object input) {
				return ((List)input).toArray();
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
				// Only column 0 is filled, and it holds the profile name.
				UsageProfile profile = (UsageProfile)cell.getElement();
				int index = cell.getColumnIndex();

				switch (index) {
				case 0:
					cell.setText(profile.profileName);
					break;
				default:
					break;
				}

				super.update(cell);
			}
		});

		usagePeriodTable.setContentProvider(new IStructuredContentProvider() {
			@SuppressWarnings("rawtypes")
			@Override
			public Object[] getElements(Object input) {
				return ((List)input).toArray();
			}

			@Override
			public void dispose() {

			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

			}
		});
		usagePeriodTable.setLabelProvider(new StyledCellLabelProvider() {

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
				UsagePeriod usagePeriod = (UsagePeriod)cell.getElement();
				int index = cell.getColumnIndex();

				switch (index) {
				case 0:
					cell.setText(usagePeriod.usagePeriodName);
					break;
				// Each number is padded to two digits; for example start 1/6 and end 30/9 show as
				// "01/06 até 30/09".
				case 1:
					String date = "";
					if(usagePeriod.dayStart < 10)
						date += "0";
					date += (usagePeriod.dayStart + "/");
					if(usagePeriod.monthStart < 10)
						date += "0";
					date += (usagePeriod.monthStart +" até ");
					if(usagePeriod.dayEnd < 10)
						date += "0";
					date += (usagePeriod.dayEnd + "/");
					if(usagePeriod.monthEnd < 10)
						date += "0";
					date += usagePeriod.monthEnd;
					cell.setText(date);
					break;
				default:
					break;
				}

				super.update(cell);
			}
		});
		GUIAux.packWindow(shell);
	}

	/**
	 * Makes the profile name editable in place. The edited profile is found again by the name that
	 * getValue recorded.
	 */
	private void attachCellEditors1(final TableViewer profileTable) {
		Table tab = profileTable.getTable();

		List<CellEditor> ceditorLst = new ArrayList<CellEditor>();

		ceditorLst.add(new TextCellEditor(tab));

		profileTable.setCellEditors(ceditorLst.toArray(new CellEditor[0]));

		profileTable.setColumnProperties(new String[] { "1" });

		profileTable.setCellModifier(new ICellModifier() {

			// Name of the row being edited, recorded by getValue. modify uses it to find the
			// profile again, because modify gets the table item and not the profile.
			protected String current_edit_name = null;

			public boolean canModify(Object element, String property) {
				return true;
			}

			public Object getValue(Object element, String property) {
				UsageProfile uprof = (UsageProfile)element;

				if(property.equals("1")){
					current_edit_name = uprof.profileName;
					return uprof.profileName;
				}

				return "-";
			}

			public void modify(Object tableItem, String property, Object nText) {

				// When no profile has the recorded name, currentProfile keeps its previous value.
				for(UsageProfile profile:profileLst) {
					if(profile.profileName.equals(current_edit_name)) {
						currentProfile = profile;
						break;
					}
				}

				if(currentProfile == null) return;

				if (property.equals("1")){

					String name = ((String)nText).trim();

					boolean exists = false;

					// Only other profiles are compared, so keeping the same name passes. A name
					// used by another profile is rejected with a warning and the old name stays.
					for(UsageProfile profile:profileLst) {
						if(profile != currentProfile && profile.profileName.equals(name)) {
							exists = true;
							break;
						}
					}

					if(exists){
						String mesg = "O nome do perfil já existe.";
						GUIAux.showWarningMessage(shell, "Erro", mesg);
					}
					else{
						String name_before = currentProfile.profileName;
						currentProfile.profileName = name;

						// Profiles are referred to elsewhere by name, such as
						// equipment.usageProfile and the lighting profile names, so the unit is
						// given both the old and the new name.
						Unit unit = Globals.coreWorker.getCurrentUnit();
						unit.usageProfileReplaced(name_before, name);
					}
				}

				// This also runs after a rejected name, so the table shows the stored name again.
				dataChanged();
			}
		});
	}

	/**
	 * Column properties "1" and "2" tie the name column to a text editor and the period column to
	 * the date dialog editor.
	 */
	private void attachCellEditors2(final TableViewer usageTable) {

		Table tab = usageTable.getTable();

		List<CellEditor> ceditorLst = new ArrayList<CellEditor>();

		ceditorLst.add(new TextCellEditor(tab));
		ceditorLst.add(new DatesDialogCellEditor(tab));

		usageTable.setCellEditors(ceditorLst.toArray(new CellEditor[0]));

		usageTable.setColumnProperties(new String[] { "1", "2" });

		usageTable.setCellModifier(new ICellModifier() {

			protected String current_edit_name = null;

			public boolean canModify(Object element, String property) {
				// Nothing can be edited while a database profile is shown, and the default period
				// can never be edited.
				if(currentProfileFromDb)
					return false;

				UsagePeriod uprof = (UsagePeriod)element;
				return !uprof.isDefaultPeriod;
			}

			public Object getValue(Object element, String property) {
				UsagePeriod uprof = (UsagePeriod)element;

				if(property.equals("1")){
					current_edit_name = uprof.usagePeriodName;
					return uprof.usagePeriodName;
				}else if(property.equals("2")){
					// Same "day/month-day/month" form that DatesDialogCellEditor and setPeriodDate
					// parse, for example "1/6-30/9".
					return uprof.dayStart + "/" + uprof.monthStart + "-" + uprof.dayEnd + "/" + uprof.monthEnd;
				}

				return "-";
			}

			public void modify(Object tableItem, String property, Object nText) {

				if(currentProfile == null) return;

				// getValue records the name only for property "1". For a date edit the lookup
				// therefore often matches nothing, and currentPeriod stays the period chosen in
				// the table.
				for(UsagePeriod period:currentProfile.usagePeriodLst) {
					if(period.usagePeriodName.equals(current_edit_name)) {
						currentPeriod = period;
						break;
					}
				}

				if(currentPeriod == null) return;

				if (property.equals("1")){
					String name = ((String)nText).trim();

					boolean exists = false;

					for(UsagePeriod period:currentProfile.usagePeriodLst) {
						if(period != currentPeriod && period.usagePeriodName.equals(name)) {
							exists = true;
							break;
						}
					}

					if(exists){
						String mesg = "O nome do período já existe.";
						GUIAux.showWarningMessage(shell, "Erro", mesg);
					}
					else{
						currentPeriod.usagePeriodName = name;
					}
				}else if (property.equals("2")){
					// setPeriodDate writes into currentPeriod, so currentPeriod has to be resolved
					// above first.
					setPeriodDate((String)nText);
				}

				dataChanged();
			}
		});
	}

	/**
	 * Installs one text editor per header and the properties "1" to "n", so property k addresses
	 * grid column k-1: "1" is the hours column and "2" the first day.
	 */
	private void attachCellEditors3(final TableViewer dayTable) {
		Table tab = dayTable.getTable();
		tab.setLinesVisible(true);

		List<CellEditor> ceditorLst = new ArrayList<CellEditor>();

		// createColumns calls this again whenever the columns change, so the editor count follows
		// headerLst.
		for(int i=0;i<headerLst.size();i++) {
			ceditorLst.add(new TextCellEditor(tab));
		}

		dayTable.setCellEditors(ceditorLst.toArray(new CellEditor[0]));

		List<String> strCP = new ArrayList<String>();

		for(int i=1;i<=(headerLst.size());i++) {
			strCP.add(Integer.toString(i));
		}

		dayTable.setColumnProperties(strCP.toArray(new String[0]));

		dayTable.setCellModifier(new ICellModifier() {

			public boolean canModify(Object element, String property) {
				if(currentPeriod == null || currentProfileFromDb) return false;

				// 2 is used only if the property does not parse. Property "1", the hours column,
				// is refused below.
				int column = 2;

				try{
					column = Integer.parseInt(property);
				}catch(NumberFormatException e) {}

				if(column < 2)
					return false;

				// tnum is the day index: property "2" gives 0, the first DayUsage of the period.
				// The label provider uses the same index as grid column minus 1.
				int tnum = column - 2;

				// the first click on a day column only selects it; editing starts on the next one
				if(currHourColSel != tnum) {
					currHourColSel = tnum;

					// Choosing a column also makes that day the target of the edit, copy and
					// delete day buttons.
					currentDay = currentPeriod.dayUsageLst.get(column - 2);
					weekProfileTable.refresh();

					return false;
				}

				return true;
			}

			public Object getValue(Object element, String property) {
				@SuppressWarnings("unchecked")
				List<Double> fltLst = (List<Double>)element;

				int item = -1;

				// Rows are matched by value. Each row starts with its own hour number, so the
				// match is the edited hour and indexOf returns its position.
				for(List<Double> flst:hourData) {
					if(flst.equals(fltLst)) {
						item = hourData.indexOf(flst);
						break;
					}
				}

				currentHour = item;

				if(item > -1)
					return Double.toString(currentDay.hourUsage[item]);
				else
					return "0";
			}

			public void modify(Object element, String property, Object nText) {
				String valTxt = (String)nText;

				try{
					double val = DMath.toDouble(valTxt);

					// Values are percentages of the maximum, and both 0 and 100 are accepted; for
					// example an entry of 50 stores 50.0 for that hour.
					if(val < 0 || val > 100) {
						String mesg = "O valor necessita de estar entre 0% e 100%";
						GUIAux.showWarningMessage(shell, "Erro", mesg);

						return;
					}
					
					if(currentHour > -1)
						currentDay.hourUsage[currentHour] = val;

				}catch(NumberFormatException e){
					String mesg = "O valor introduzido não é válido";
					GUIAux.showWarningMessage(shell, "Erro", mesg);
				}

				// hourData holds copies of the values, so it is rebuilt to show the change.
				createWeekHourData();
				dataChanged();
			}
		});
	}

	/**
	 * Clones every profile and records every profile reference, so both the definitions and the
	 * assignments can be rolled back. A profile whose clone throws is left out of the backup, and
	 * nothing is recorded when the unit has no services data.
	 */
	private void backupData() {
		Unit unit = Globals.coreWorker.getCurrentUnit();

		if(unit == null || unit.getRecsData() == null)
			return;

		profilebackupLst = new ArrayList<UsageProfile>();

		for(UsageProfile prof:unit.getRecsData().mUsageProfiles) {

			try {
				profilebackupLst.add(prof.clone());
			} catch (CloneNotSupportedException e) {
			}
		}

		createProfilesAttributionBackup();
	}

	/**
	 * Installs the backup list object in place of the edited one rather than copying values back,
	 * then restores each recorded profile reference.
	 */
	private void restoreBackupData() {
		Unit unit = Globals.coreWorker.getCurrentUnit();

		if(unit.getRecsData() == null)
			return;

		unit.getRecsData().mUsageProfiles = profilebackupLst;

		restoreProfilesAttributionBackup();
	}

	/**
	 * Writes the rows returned by the attribution window back into the unit, matching rows by the
	 * usage names that createAttributionProfLst gave them. Rows with other names, such as
	 * occupation and thermal-zone lighting, change nothing.
	 */
	private void atributeUsageProfile(List<ProfileAttribution> attrLst) {
		Unit unit = Globals.coreWorker.getCurrentUnit();

		for(ProfileAttribution attr: attrLst) {

			// The first equipment with the row's name gets both the profile and the hours; the row
			// then skips the name checks below.
			if(attr.isEquipment) {
				for(Equipment equipment: unit.getRecsData().mEquipmentLst) {
					if(equipment.name.equals(attr.usageName)) {
						equipment.usageProfile = attr.profileName;
						equipment.usageProfileHours = attr.hoursProfile;
						break;
					}
				}
				continue;
			}

			// This row only shows a placeholder name, so the stored profile name is kept.
			if(attr.usageName.equals("Iluminação dos espaços complementares")) {
				unit.getRecsData().mCompLightingHours = attr.hoursProfile;
			}
			else if(attr.usageName.equals("Iluminação dedicada ou de utilização pontual na zona térmica")) {
				unit.getRecsData().mSpotTZLightingProfileName = attr.profileName;
			}
			else if(attr.usageName.equals("Iluminação dedicada ou de utilização pontual na zona complementar")) {
				unit.getRecsData().mSpotCZLightingProfileName = attr.profileName;
				unit.getRecsData().mSpotCZLightingHours = attr.hoursProfile;
			}
			else if(attr.usageName.equals("Iluminação exterior")) {
				unit.getRecsData().mExternalLightingProfileName = attr.profileName;
				unit.getRecsData().mExternalLightingHours = attr.hoursProfile;
			}
			else if(attr.usageName.equals("Aquecimento interior")) {
				unit.getRecsData().mHeatingProfileName = attr.profileName;
			}
			else if(attr.usageName.equals("Arrefecimento interior")) {
				unit.getRecsData().mCoolingProfileName = attr.profileName;
			}
			else if(attr.usageName.equals("Ventilação mecânica")) {
				unit.getVentilation().mechanicalVentilationProfile = attr.profileName;
			}
		}
	}

	private void setUp() {
		// The backup must be taken before any edit. backupData returns early without services
		// data, and the dialog then closes below.
		backupData();

		// headerLst is still empty, so this only installs the hour grid providers and editors.
		createColumns();

		attachCellEditors1(usageProfiles);
		attachCellEditors2(usagePeriodTable);
		attachCellEditors3(weekProfileTable);

		Unit unit = Globals.coreWorker.getCurrentUnit();

		if(unit.getRecsData() == null) {
			String mesg = "A fracção não é de serviços";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			// shell.close goes through the shell listener, which turns it into a cancel because
			// closeActionFromBtn is still false.
			shell.close();

			return;
		}

		// profileLst shares the unit's list, so adds and removes in this dialog act on the
		// project.
		profileLst = unit.getRecsData().mUsageProfiles;

		usageProfiles.setInput(profileLst);

		updateDbProfileLst();

		// In project mode only saving to the database is offered, until a database profile is
		// chosen.
		toFractionBtn.setEnabled(false);
		toDbaseBtn.setEnabled(true);

		autoSizeTables();
	}

	/**
	 * A new profile gets one default period holding one day of 24 zeros; a copy clones the current
	 * profile. Both get the name "perfil_" plus the smallest free number, are added last and
	 * become selected.
	 */
	private void newProfileBtnClicked(boolean copy) {
		UsageProfile profile = null;

		if(copy) {
			if(currentProfile == null) {
				String mesg = "Necessita de seleccionar primeiro um perfil";
				GUIAux.showWarningMessage(shell, "Erro", mesg);

				return;
			}

			try {
				profile = currentProfile.clone();
			} catch (CloneNotSupportedException e) {}
		}
		else {

			profile = new UsageProfile();

			UsagePeriod uper = profile. new UsagePeriod();
			uper.isDefaultPeriod = true;

			DayUsage defDay = profile. new DayUsage();
			defDay.hourUsage = new double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,
					0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0};

			uper.dayUsageLst.add(defDay);

			profile.usagePeriodLst.add(uper);
		}

		profile.profileName = "perfil_";

		int n = 1;

		boolean found = false;

		// For example, with perfil_1 and perfil_2 present, n rises to 3 and the name becomes
		// perfil_3. A copy also gets a new name this way.
		while(!found) {
			boolean exists = false;

			String name = profile.profileName + n;

			for(UsageProfile pft: profileLst) {
				if(pft.profileName.equals(name)) {
					exists = true;
					break;
				}
			}

			if(exists) {
				n++;
			}
			else {
				found = true;
				profile.profileName = name;
			}
		}

		profileLst.add(profile);

		currentProfile = profile;
		currentProfileFromDb = false;

		usageProfiles.refresh();

		// The new profile is last, so selecting the last row makes it current and loads its
		// periods.
		if(profileLst.size() > 0) {
			usageProfiles.getTable().select(profileLst.size()-1);
			profileSelected(profileLst.size()-1);
		}

		createWeekHourData();
		updateCurrentWeek();
		dataChanged();

		String msg = "Foi adicionado um novo perfil ao projecto com o nome '"+profile.profileName+"'";
		GUIAux.showWarningMessage(shell, "Novo perfil", msg);
	}

	private void copyProfileBtnClicked() {

		newProfileBtnClicked(true);
	}

	private void deleteProfileBtnClicked() {
		if(currentProfile == null) {
			String mesg = "Necessita de escolher um perfil primeiro";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		// The unit returns the list of uses for this name. A profile in use cannot be deleted, and
		// the warning lists each use on its own line.
		String name = currentProfile.profileName;

		Unit unit = Globals.coreWorker.getCurrentUnit();
		if(unit != null) {
			List<String> useLst = unit.profileUsage(name);

			if(useLst.size() > 0) {
				String str = "O perfil seleccionado não pode ser eliminado pois é utilizado para:";

				for(String strname: useLst) {
					str+="\n"+strname;
				}

				GUIAux.showWarningMessage(shell, "Erro", str);

				return;
			}
		}

		String mesg = "Tem a certeza que quer eliminar o perfil seleccionado? ('"+currentProfile.profileName+"')";
		int res = GUIAux.showQuestionMessage(shell, "Eliminar perfil", mesg,
				SWT.YES | SWT.NO);

		if(res != SWT.YES)
			return;

		profileLst.remove(currentProfile);

		currentProfile = null;
		currentPeriod = null;

		dataChanged();
	}

	/**
	 * empty=true builds a period with one day of 24 zeros; false clones the chosen period with its
	 * days. A new period is never the default one and is added last without being selected.
	 */
	private void newUsagePeriodBtnClicked(boolean empty) {

		if(currentProfile == null) {
			String mesg = "Necessita de escolher um perfil primeiro";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		UsagePeriod uper = null;

		if(!empty) {
			try {
				if(currentPeriod == null) {
					String mesg = "Necessita de escolher um período primeiro";
					GUIAux.showWarningMessage(shell, "Erro", mesg);

					return;
				}

				uper = currentPeriod.clone();
			} catch (CloneNotSupportedException e) {}
		}
		else {
			uper = currentProfile. new UsagePeriod();
		}

		uper.usagePeriodName = "período ";
		uper.isDefaultPeriod = false;

		if(empty) {

			DayUsage defDay = currentProfile. new DayUsage();
			defDay.hourUsage = new double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,
					0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0};

			uper.dayUsageLst.add(defDay);
		}

		// The name is "período " plus the smallest free number; for example, with "período 1"
		// present it becomes "período 2".
		int n = 1;
		boolean exists = true;

		while(exists) {
			boolean equal = false;
			String name = uper.usagePeriodName + n;

			for(UsagePeriod up: currentProfile.usagePeriodLst) {
				if(up.usagePeriodName.equals(name)) {
					equal = true;
					break;
				}
			}

			if(!equal) {
				uper.usagePeriodName = name;
				exists = false;
			}
			else {
				n++;
			}
		}

		currentProfile.usagePeriodLst.add(uper);

		// The new period is not selected, so the grid is rebuilt for the period that was already
		// current.
		createWeekHourData();
		updateCurrentWeek();
		dataChanged();
	}

	private void copyUsagePeriodBtnClicked() {

		newUsagePeriodBtnClicked(false);
	}

	private void deleteUsagePeriodBtnClicked() {
		if(currentProfile == null) {
			String mesg = "Necessita de escolher um perfil primeiro";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		if(currentPeriod == null) {
			String mesg = "Necessita de escolher um período primeiro";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		// The default period is the one a new profile is created with, and it cannot be deleted.
		if(currentPeriod.isDefaultPeriod) {
			String mesg = "Não é possível eliminar o período por defeito";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		String mesg = "Tem a certeza que quer eliminar o período seleccionado ?";
		int res = GUIAux.showQuestionMessage(shell, "Eliminar período", mesg,
				SWT.YES | SWT.NO);

		if(res != SWT.YES)
			return;

		currentProfile.usagePeriodLst.remove(currentPeriod);

		currentPeriod = null;

		dataChanged();
	}

	/**
	 * Returns the display names, in enum order, of the WeekDayEn values not yet used by a day of
	 * the current period, after applying the weekend rules. It returns an empty list when no
	 * period is chosen. With isEdit the rules ease around the day being changed; for example a
	 * lone Saturday may become the weekend entry.
	 */
	private List<String> getAllowedWeekDays(boolean isEdit){
		List<String> strChooseLst = new ArrayList<String>();

		if(currentPeriod != null) {
			boolean existsWeekend = false;
			boolean existsSaturday = false;
			boolean existsSunday = false;

			WeekDayEn currentWday = null;

			// The current day's own value is still filtered out below as already used;
			// editDayBtnClicked appends it afterwards.
			if(isEdit && currentDay != null)
				currentWday = currentDay.weekDay;

			for(DayUsage dayUsage: currentPeriod.dayUsageLst) {
				if(dayUsage.weekDay == WeekDayEn.WEEKEND)
					existsWeekend = true;
				else if(dayUsage.weekDay == WeekDayEn.DOMINGO)
					existsSunday = true;
				else if(dayUsage.weekDay == WeekDayEn.SABADO)
					existsSaturday = true;
			}

			// the weekend entry excludes separate saturday/sunday entries and vice versa
			for(WeekDayEn wday: WeekDayEn.values()) {
				if(!isEdit) {
					if((wday == WeekDayEn.DOMINGO || wday == WeekDayEn.SABADO) && existsWeekend)
						continue;

					if((wday == WeekDayEn.WEEKEND) && (existsSunday || existsSaturday))
						continue;
				}
				else {
					if(wday == WeekDayEn.WEEKEND && currentWday == WeekDayEn.SABADO && existsSunday)
						continue;
					if(wday == WeekDayEn.WEEKEND && currentWday == WeekDayEn.DOMINGO && existsSaturday)
						continue;
					if((wday== WeekDayEn.SABADO || wday == WeekDayEn.DOMINGO) && currentWday != WeekDayEn.WEEKEND && existsWeekend)
						continue;
				}

				boolean perExists = false;

				for(DayUsage dayUsage: currentPeriod.dayUsageLst) {
					if(dayUsage.weekDay == wday) {
						perExists = true;
						break;
					}
				}

				if(perExists)
					continue;

				strChooseLst.add(wday.toName());
			}
		}

		return strChooseLst;
	}

	/**
	 * Asks for a free weekday and adds a day row to the current period, either 24 zeros or a clone
	 * of the chosen day. It then reorders the days and rebuilds the grid. The first allowed
	 * weekday is offered as the default.
	 */
	private void newDayBtnClicked(boolean copy) {
		if(currentProfile == null) {
			String mesg = "Necessita de escolher um perfil primeiro";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		if(currentPeriod == null) {
			String mesg = "Necessita de escolher um período primeiro";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		if(copy && currentDay == null) {
			String mesg = "Não possui nenhum dia seleccionado";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		List<String> strChooseLst = getAllowedWeekDays(false);

		if(strChooseLst.size() == 0) {
			String str = "Não existem dias da semana disponíveis";
			GUIAux.showWarningMessage(shell, "Erro", str);

			return;
		}

		ComboEditWindow win = new ComboEditWindow(shell);

		String res = win.open(strChooseLst.get(0), strChooseLst, "Dia da semana", "Dia");

		// A null result means the chooser was dismissed.
		if(res == null)
			return;

		DayUsage dusage = null;

		if(copy) {

			try {
				dusage = currentDay.clone();
			} catch (CloneNotSupportedException e) {}
		}
		else {
			dusage = currentProfile. new DayUsage();
			dusage.hourUsage = new double[] {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,
					0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0};
		}

		// If the name maps to no WeekDayEn, the new day keeps the weekday it was built or cloned
		// with.
		WeekDayEn nwd = WeekDayEn.fromName(res);

		if(nwd != null)
			dusage.weekDay = WeekDayEn.fromName(res);

		currentPeriod.dayUsageLst.add(dusage);

		// The selection is cleared because orderDays may move columns, so the old column index
		// could point at another day.
		currentDay = null;
		currHourColSel = -1;

		orderDays();

		createWeekHourData();
		updateCurrentWeek();
		dataChanged();
	}

	private void copyDayBtnClicked() {

		newDayBtnClicked(true);
	}

	/**
	 * The default day keeps its type. Any other day may change to an allowed value or keep its
	 * own, which is appended last to the choices.
	 */
	private void editDayBtnClicked() {
		if(currentDay == null) {
			String mesg = "Não possui nenhum dia seleccionado";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		if(currentDay.weekDay == WeekDayEn.DEFAULT) {
			String mesg = "O tipo do dia por defeito não é possível de alterar";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		List<String> strChooseLst = getAllowedWeekDays(true);
		strChooseLst.add(currentDay.weekDay.toName());

		ComboEditWindow win = new ComboEditWindow(shell);

		String res = win.open(strChooseLst.get(0), strChooseLst, "Dia da semana", "Dia");

		if(res == null)
			return;

		currentDay.weekDay = WeekDayEn.fromName(res);

		// Reordered before the grid rebuild so the columns follow the fixed weekday order.
		orderDays();

		currentDay = null;
		currHourColSel = -1;

		createWeekHourData();
		updateCurrentWeek();
		dataChanged();
	}

	private void deleteDayBtnClicked() {

		if(currentDay == null) {
			String mesg = "Não possui nenhum dia seleccionado";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		// Only non-default days can be deleted, and the user must confirm.
		if(currentDay.weekDay == WeekDayEn.DEFAULT) {
			String mesg = "Não é possível eliminar o dia por defeito";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		String mesg = "Tem a certeza que quer eliminar os dados relativos ao dia seleccionado ?";
		int res = GUIAux.showQuestionMessage(shell, "Eliminar dia", mesg,
				SWT.YES | SWT.NO);

		if(res != SWT.YES)
			return ;

		currentPeriod.dayUsageLst.remove(currentDay);

		currentDay = null;
		currHourColSel = -1;

		createWeekHourData();
		updateCurrentWeek();
		dataChanged();

	}

	/**
	 * Rolls back profiles and references, then closes. The flag lets this close pass the shell
	 * listener.
	 */
	private void cancelBtnClicked() {

		restoreBackupData();

		closeActionFromBtn = true;

		shell.close();
	}

	private void acceptBtnClicked() {
		// Moving focus to the shell ends any open cell editor first; a text editor applies its
		// value when it loses focus.
		shell.forceFocus();

		Globals.coreWorker.setProjectChanged();

		closeActionFromBtn = true;

		Project project = Globals.coreWorker.getActiveProject();

		// Every unit of the project is flagged for recalculation, not only the current one.
		for(Unit unit: project.getUnitLst(true)) {
			unit.setNeedCalculationUpdate();
		}

		shell.close();
	}

	/**
	 * Greys the period and hour tables for a database profile, whose editing canModify already
	 * blocks. It then loads the profile's periods and selects the first one, so the grid shows
	 * that period's days.
	 */
	private void updateCurrentProfile() {
		if(currentProfileFromDb) {
			usagePeriodTable.getTable().setForeground(SWTResourceManager.getColor(Config.nonEditableColor));
			weekProfileTable.getTable().setForeground(SWTResourceManager.getColor(Config.nonEditableColor));
		}
		else{
			usagePeriodTable.getTable().setForeground(null);
			weekProfileTable.getTable().setForeground(null);
		}

		usagePeriodTable.setInput(currentProfile.usagePeriodLst);

		if(currentProfile.usagePeriodLst.size() > 0) {
			usagePeriodTable.getTable().select(0);
			periodSelected(0);
		}
	}

	/**
	 * Rebuilds the period's day list in a fixed order: DEFAULT, SEGUNDA to DOMINGO, then WEEKEND.
	 * Only the first day found for each weekday is kept. This order is the grid's column order.
	 */
	private void orderDays() {
		if(currentPeriod == null)
			return;

		List<DayUsage> newLst = new ArrayList<DayUsage>();

		DayUsage dayus1 = getDayForWeekday(currentPeriod,WeekDayEn.DEFAULT);
		DayUsage dayus2 = getDayForWeekday(currentPeriod,WeekDayEn.SEGUNDA);
		DayUsage dayus3 = getDayForWeekday(currentPeriod,WeekDayEn.TERCA);
		DayUsage dayus4 = getDayForWeekday(currentPeriod,WeekDayEn.QUARTA);
		DayUsage dayus5 = getDayForWeekday(currentPeriod,WeekDayEn.QUINTA);
		DayUsage dayus6 = getDayForWeekday(currentPeriod,WeekDayEn.SEXTA);
		DayUsage dayus7 = getDayForWeekday(currentPeriod,WeekDayEn.SABADO);
		DayUsage dayus8 = getDayForWeekday(currentPeriod,WeekDayEn.DOMINGO);
		DayUsage dayus9 = getDayForWeekday(currentPeriod,WeekDayEn.WEEKEND);

		if(dayus1 != null)
			newLst.add(dayus1);
		if(dayus2 != null)
			newLst.add(dayus2);
		if(dayus3 != null)
			newLst.add(dayus3);
		if(dayus4 != null)
			newLst.add(dayus4);
		if(dayus5 != null)
			newLst.add(dayus5);
		if(dayus6 != null)
			newLst.add(dayus6);
		if(dayus7 != null)
			newLst.add(dayus7);
		if(dayus8 != null)
			newLst.add(dayus8);
		if(dayus9 != null)
			newLst.add(dayus9);

		// The period gets a new list object; the callers rebuild hourData afterwards.
		currentPeriod.dayUsageLst = newLst;
	}

	/**
	 * First day of the period with the given weekday, or null when there is none.
	 */
	private DayUsage getDayForWeekday(UsagePeriod period, WeekDayEn wday) {
		DayUsage dus = null;

		for(DayUsage dayus: period.dayUsageLst) {
			if(dayus.weekDay == wday) {
				dus = dayus;
				break;
			}
		}

		return dus;
	}

	/**
	 * Turns the period's days into 24 rows, where row x is [x, day1.hourUsage[x],
	 * day2.hourUsage[x], ...]. For example, with a default day at 0 and a Monday at 80 for hour 9,
	 * row 9 is [9.0, 0.0, 80.0]. Without a period the grid gets an empty list.
	 */
	private void createWeekHourData() {
		hourData = new ArrayList<List<Double>>();

		if(currentPeriod != null) {
			for(int x=0;x<24;x++) {
				List<Double> hdt = new ArrayList<Double>();

				hdt.add((double)x);

				for(DayUsage dayUsage:currentPeriod.dayUsageLst) {
					// Each hourUsage array needs at least 24 entries; days made in this dialog
					// have exactly 24.
					hdt.add(dayUsage.hourUsage[x]);
				}

				hourData.add(hdt);
			}
		}

		weekProfileTable.setInput(hourData);
	}

	/**
	 * The grid columns are rebuilt from scratch because periods differ in how many days they hold.
	 * Redraw is turned off while columns are disposed and created again.
	 */
	private void updateCurrentWeek() {

		weekProfileTable.getTable().setRedraw(false);

		for(TableColumn column: weekProfileTable.getTable().getColumns()) {
			column.dispose();
		}

		headerLst = new ArrayList<String>();

		headerLst.add("Horas");

		if(currentPeriod != null) {

			for(DayUsage dayUsage:currentPeriod.dayUsageLst) {
				headerLst.add(dayUsage.weekDay.toName());
			}
		}

		// createColumns also installs the label and content providers again, along with cell
		// editors for the new column count.
		createColumns();

		for(TableColumn tc:weekProfileTable.getTable().getColumns()) {
			try{
				tc.pack();
			}catch(Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}

		weekProfileTable.getTable().setRedraw(true);

		createWeekHourData();
	}

	/**
	 * Index -1, meaning nothing selected, clears the period and leaves a grid with only the hours
	 * header and no rows.
	 */
	private void periodSelected(int psel) {
		if(currentProfile == null) {
			return;
		}

		weekProfileTable.getTable().clearAll();

		if(psel == -1)
			currentPeriod = null;
		else
			currentPeriod = currentProfile.usagePeriodLst.get(psel);

		currHourColSel = -1;

		currentDay = null;

		createWeekHourData();
		updateCurrentWeek();
	}

	/**
	 * Choosing a project row always leaves database mode and turns the save-to-database action
	 * back on.
	 */
	private void profileSelected(int nsel) {
		usagePeriodTable.getTable().clearAll();
		weekProfileTable.getTable().clearAll();

		// Index -1 clears the current profile.
		if(nsel == -1)
			currentProfile = null;
		else {

			currentProfileFromDb = false;
			toFractionBtn.setEnabled(false);
			toDbaseBtn.setEnabled(true);

			currentProfile = profileLst.get(nsel);

			updateCurrentProfile();
		}

		autoSizeTables();
		updateProfileHoursLbl();
	}

	/**
	 * Adds one centred column for each headerLst entry and removes none, so updateCurrentWeek
	 * disposes the old columns before calling this.
	 */
	private void createColumns() {

		String[] headerArr = headerLst.toArray(new String[0]);

		weekProfileTable.getTable().setHeaderVisible(true);

		for(String str:headerArr) {
			TableViewerColumn tv = new TableViewerColumn(weekProfileTable, SWT.CENTER);
			tv.getColumn().setWidth(60);
			tv.getColumn().setText(str);
		}

		weekProfileTable.setLabelProvider(new StyledCellLabelProvider() {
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
				@SuppressWarnings("unchecked")
				List<Double> lineData =  (List<Double>)cell.getElement();
				int index = cell.getColumnIndex();

				boolean sel = false;

				if(currHourColSel > -1 && ((index-1) == currHourColSel))
					sel = true;

				// The row label comes from the stored hour: hour 0 shows "00-01 h", hour 9 "09-10
				// h" and hour 23 "23-24 h".
				int hourN = lineData.get(0).intValue();
				hourN++;

				int hourBefore = hourN-1;

				String hourData = "";

				if(hourBefore<10)
					hourData += "0";

				hourData += hourBefore+"-";

				if(hourN<10)
					hourData += "0";

				hourData += hourN+" h";

				// A column with no value in this row is left untouched.
				if(index >= lineData.size())
					return;

				switch (index) {
				case 0:
					cell.setText(hourData);
					break;
				default:
					cell.setText(Double.toString(lineData.get(index)));
				}
			}
		});

		weekProfileTable.setContentProvider(new IStructuredContentProvider() {
			@SuppressWarnings("rawtypes")
			@Override
			public Object[] getElements(Object input) {
				return ((List)input).toArray();
			}
			@Override
			public void dispose() {
			}
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});

		attachCellEditors3(weekProfileTable);
	}

	/**
	 * Parses "day/month-day/month" into currentPeriod, with the same defaults as the dialog
	 * editor. For example "1/6-x/9" gives 1/6 to 31/12, because parsing stops at the bad end day.
	 */
	private void setPeriodDate(String period) {
		if(currentPeriod == null)
			return;

		String[] dates2Txt = period.split("-");

		String[] sdate = dates2Txt[0].split("/");
		String[] edate = dates2Txt[1].split("/");

		int sday = 1;
		int smonth = 1;
		int eday = 31;
		int emonth = 12;

		try{
			sday = Integer.parseInt(sdate[0]);
			smonth = Integer.parseInt(sdate[1]);
			eday = Integer.parseInt(edate[0]);
			emonth = Integer.parseInt(edate[1]);
		}catch(NumberFormatException e) {}

		currentPeriod.dayStart = sday;
		currentPeriod.monthStart = smonth;
		currentPeriod.dayEnd = eday;
		currentPeriod.monthEnd = emonth;
	}

	/**
	 * Shared refresh after a model edit: relabels all three tables, resizes their columns and
	 * recomputes the hours label.
	 */
	private void dataChanged() {
		usageProfiles.refresh();
		usagePeriodTable.refresh();
		weekProfileTable.refresh();

		autoSizeTables();
		updateProfileHoursLbl();
	}

	/**
	 * Packs each column to its content, then applies minimum widths: the profile column fills the
	 * table width, period columns are at least 100 px and hour grid columns at least 80 px.
	 */
	private void autoSizeTables() {
		usageProfiles.getTable().setRedraw(false);
		usagePeriodTable.getTable().setRedraw(false);
		weekProfileTable.getTable().setRedraw(false);

		for(TableColumn column: usageProfiles.getTable().getColumns()) {
			column.pack();
			if(column.getWidth() < usageProfiles.getTable().getSize().x)
				column.setWidth(usageProfiles.getTable().getSize().x);
		}

		for(TableColumn column: usagePeriodTable.getTable().getColumns()) {
			column.pack();
			if(column.getWidth() < 100)
				column.setWidth(100);
		}

		for(TableColumn column: weekProfileTable.getTable().getColumns()) {
			column.pack();
			if(column.getWidth() < 80)
				column.setWidth(80);
		}

		usageProfiles.getTable().setRedraw(true);
		usagePeriodTable.getTable().setRedraw(true);
		weekProfileTable.getTable().setRedraw(true);

	}

	/**
	 * Reloads dbProfiles and refills the combo with "---" first. If the database read fails, the
	 * error is reported and both dbProfiles and the combo keep their previous contents.
	 */
	private void updateDbProfileLst() {
		try {
			dbProfiles = ProfileDBase.getProfileLst(null,null);

			dbaseProfilesCombo.removeAll();

			dbaseProfilesCombo.add("---");

			for(UsageProfile profile:dbProfiles) {
				dbaseProfilesCombo.add(profile.profileName);
			}

			// A programmatic select fires no selection event, so the current profile does not
			// change here.
			dbaseProfilesCombo.select(0);

		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
		}
	}

	/**
	 * Saves the current profile to the database under a name asked for in a loop. An existing name
	 * is accepted only when the user agrees to replace it; otherwise the name window opens again,
	 * and dismissing it stops the save.
	 */
	private void intoDbBtnClicked() {
		if(currentProfile == null && !currentProfileFromDb) {
			String msg = "Não possui nenhum perfil do projecto seleccionado";

			GUIAux.showWarningMessage(shell, "Erro", msg);

			return;
		}

		NameEditWindow window = new NameEditWindow(shell);

		// The chosen database entry is offered as the default name; "---" gives an empty default.
		String c_text = dbaseProfilesCombo.getText();

		if(c_text.equals("---"))
			c_text = "";

		String name = "";

		boolean cont = false;

		boolean is_replace = false;

		while(!cont) {
			name = window.open(c_text);

			if(name == null)
				return;

			boolean name_exts = false;

			for(UsageProfile profile:dbProfiles) {
				if(profile.profileName.equals(name)) {
					name_exts = true;
					break;
				}
			}

			if(name_exts) {
				String mesg = "O nome do perfil já existe na base de dados.\nQuer substituir o perfil por este agora a introduzir?";

				int res = GUIAux.showQuestionMessage(shell, "Perfil existente", mesg,
						SWT.YES | SWT.NO);

				if(res == SWT.YES) {
					is_replace = true;
					cont = true;
				}
			}
			else {
				cont = true;
			}
		}

		// the profile is stored under the chosen name while the project keeps its own
		String prev_name = currentProfile.profileName;

		currentProfile.profileName = name;

		try {
			// On replace, the old database profile is removed first, then this one is added.
			if(is_replace)
				ProfileDBase.removeProfileInDB(name, null);

			ProfileDBase.addProfileToDB(currentProfile, null, null);
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
		}

		// The name is put back even when the database call fails, because the exception is caught
		// above.
		currentProfile.profileName = prev_name;

		updateDbProfileLst();
	}

	/**
	 * Shows a database profile in place of the project selection. The project table's selection is
	 * left as it was, and copying into the project becomes the only transfer action.
	 */
	private void dbaseProfilesComboChanged() {
		String profile_name = dbaseProfilesCombo.getText();

		if(profile_name.equals("---"))
			return;

		for(UsageProfile prof: dbProfiles) {
			if(prof.profileName.equals(profile_name)) {
				// The object from dbProfiles is used directly, not a copy; currentProfileFromDb is
				// what blocks editing it.
				currentProfile = prof;

				currentProfileFromDb = true;

				toFractionBtn.setEnabled(true);
				toDbaseBtn.setEnabled(false);
				updateCurrentProfile();
			}
		}
	}

	/**
	 * Copies the shown database profile into the project, adding "_1", "_2" and so on to its name
	 * until it is unique, then selects the copy as a project profile.
	 */
	private void intoProjectBtnClicked() {

		if(!currentProfileFromDb || currentProfile == null) {
			String mesg = "Não está com nenhum perfil seleccionado ou o mesmo não pertence à base de dados";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		String base_name = currentProfile.profileName;

		int index = 0;

		String name = base_name;

		boolean name_exists = true;

		// For example, "base" with "base" and "base_1" already in the project becomes "base_2".
		while(name_exists) {
			boolean name_found = false;

			for(UsageProfile profile: profileLst) {
				if(profile.profileName.equals(name)) {
					name_found = true;
					break;
				}
			}

			if(!name_found)
				name_exists = false;
			else {
				index++;
				name = base_name+"_"+index;
			}
		}

		UsageProfile profile = null;

		try {
			// Cloned so that the project copy and the dbProfiles entry stay separate objects.
			profile = currentProfile.clone();
		} catch (CloneNotSupportedException e) {}

		currentProfile = profile;

		currentProfile.profileName = name;

		profileLst.add(currentProfile);

		currentProfileFromDb = false;

		usageProfiles.refresh();

		if(profileLst.size() > 0) {
			usageProfiles.getTable().select(profileLst.size()-1);
			profileSelected(profileLst.size()-1);
		}

		String mesg = "Foi adicionado o perfil '"+name+"' ao projecto";
		GUIAux.showWarningMessage(shell, "Novo perfil", mesg);
	}

	/**
	 * Deletes by the combo's text after confirmation, then reloads the list; the project's
	 * profiles are not touched.
	 */
	private void deleteFromDbBtnClicked() {
		String name = dbaseProfilesCombo.getText();

		if(name.isEmpty() || name.equals("---")) {
			String mesg = "Não possui nenhum perfil da base de dados seleccionado";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

			return;
		}

		String mesg = "Tem a certeza que quer eliminar o perfil '"+name+"' ?";
		int res = GUIAux.showQuestionMessage(shell, "Eliminar perfil", mesg,
				SWT.YES | SWT.NO);

		if(res != SWT.YES)
			return;

		try {
			ProfileDBase.removeProfileInDB(name, null);
			updateDbProfileLst();
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			
			e.printStackTrace();
		}
	}

	/**
	 * Shows the unit's getProfileHours results for the current profile, with false and with true,
	 * rounded to 2 and 1 decimals. The label is blank without services data or a current profile.
	 */
	private void updateProfileHoursLbl() {
		Unit unit = Globals.coreWorker.getCurrentUnit();

		if(unit.getRecsData() == null || currentProfile == null) {
			profileHoursLbl.setText("");

			return;
		}

		double pHours = unit.getRecsData().getProfileHours(currentProfile, false);
		double pOnOffHours = unit.getRecsData().getProfileHours(currentProfile, true);

		pHours = DMath.roundf(pHours, 2);
		pOnOffHours = DMath.roundf(pOnOffHours, 1);

		String txt = "Nº de horas do perfil: "+pHours+" h; "+"Nº de horas On/Off: "+pOnOffHours+" h";

		profileHoursLbl.setText(txt);
	}

	/**
	 * Builds the attribution window's rows from the unit's current assignments: fixed consumer
	 * rows first, then one row per equipment. Hours are copied only where set, not -1; otherwise
	 * the -1 default stays.
	 */
	private List<ProfileAttribution> createAttributionProfLst(){
		Unit unit = Globals.coreWorker.getCurrentUnit();

		List<ProfileAttribution> attrLst = new ArrayList<ProfileAttribution>();

		// The occupation and thermal-zone lighting rows only point to the spaces window;
		// atributeUsageProfile has no branch for them.
		ProfileAttribution prof = new ProfileAttribution();
		prof.usageName = "Ocupação";
		prof.profileName = "(De acordo com a janela dos espaços)";
		attrLst.add(prof);

		prof = new ProfileAttribution();
		prof.usageName = "Iluminação da zona térmica";
		prof.profileName = "(De acordo com a janela dos espaços)";
		attrLst.add(prof);

		prof = new ProfileAttribution();
		prof.usageName = "Iluminação dos espaços complementares";
		prof.profileName = "(De acordo com a janela dos espaços)";
		if(unit.getRecsData().mCompLightingHours != -1)
			prof.hoursProfile = unit.getRecsData().mCompLightingHours;
		attrLst.add(prof);

		prof = new ProfileAttribution();
		prof.usageName = "Iluminação dedicada ou de utilização pontual na zona térmica";
		prof.profileName = unit.getRecsData().mSpotTZLightingProfileName;
		attrLst.add(prof);

		prof = new ProfileAttribution();prof.mayBeHours = true;
		prof.usageName = "Iluminação dedicada ou de utilização pontual na zona complementar";
		prof.profileName = unit.getRecsData().mSpotCZLightingProfileName;
		if(unit.getRecsData().mSpotCZLightingHours != -1)
			prof.hoursProfile = unit.getRecsData().mSpotCZLightingHours;
		attrLst.add(prof);

		prof = new ProfileAttribution();prof.mayBeHours = true;
		prof.usageName = "Iluminação exterior";
		prof.profileName = unit.getRecsData().mExternalLightingProfileName;
		if(unit.getRecsData().mExternalLightingHours != -1)
			prof.hoursProfile = unit.getRecsData().mExternalLightingHours;
		attrLst.add(prof);

		prof = new ProfileAttribution();
		prof.usageName = "Aquecimento interior";
		prof.profileName = unit.getRecsData().mHeatingProfileName;
		attrLst.add(prof);

		prof = new ProfileAttribution();
		prof.usageName = "Arrefecimento interior";
		prof.profileName = unit.getRecsData().mCoolingProfileName;
		attrLst.add(prof);

		prof = new ProfileAttribution();
		prof.usageName = "Ventilação mecânica";
		prof.profileName = unit.getVentilation().mechanicalVentilationProfile;
		attrLst.add(prof);

		for(Equipment equipment: unit.getRecsData().mEquipmentLst) {

			prof = new ProfileAttribution();
			prof.usageName = equipment.name;
			prof.profileName = equipment.usageProfile;
			prof.isEquipment = true;

			// Only equipment outside the thermal zone may use a fixed number of hours.
			if(!equipment.inThermalZone) {
				prof.mayBeHours = true;

				if(equipment.usageProfileHours != -1)
					prof.hoursProfile = equipment.usageProfileHours;
			}

			attrLst.add(prof);
		}

		return attrLst;
	}

	/**
	 * Records the profile references that this dialog can affect. These are the unit-level
	 * lighting, heating and cooling names, the ventilation object's profile, each space's
	 * occupation and lighting profiles, each lighting component, and each equipment's profile and
	 * hours. The objects themselves are kept so a restore writes back into them.
	 */
	private void createProfilesAttributionBackup(){

		m_profileAttrBackup.clear();

		Unit unit = Globals.coreWorker.getCurrentUnit();

		ProfileBackup back = new ProfileBackup();

		back = new ProfileBackup();
		back.type = ProfileBackupTypeEn.ILUMINATION_GENERAL_COMPZONE;
		back.profileName = unit.getRecsData().mCompLightingProfileName;
		back.hours = unit.getRecsData().mCompLightingHours;
		m_profileAttrBackup.add(back);

		back = new ProfileBackup();
		back.type = ProfileBackupTypeEn.ILUMINATION_GENERAL_SPOTTZONE;
		back.profileName = unit.getRecsData().mSpotTZLightingProfileName;
		m_profileAttrBackup.add(back);

		back = new ProfileBackup();
		back.type = ProfileBackupTypeEn.ILUMINATION_GENERAL_SPOTCOMPZONE;
		back.profileName = unit.getRecsData().mSpotCZLightingProfileName;
		back.hours = unit.getRecsData().mSpotCZLightingHours;
		m_profileAttrBackup.add(back);

		back = new ProfileBackup();
		back.type = ProfileBackupTypeEn.ILUMINATION_GENERAL_EXTERNAL;
		back.profileName = unit.getRecsData().mExternalLightingProfileName;
		back.hours = unit.getRecsData().mExternalLightingHours;
		m_profileAttrBackup.add(back);

		for(AreaElement aelm: unit.getUnitSize().getAreaElements()) {

			back = new ProfileBackup();
			back.type = ProfileBackupTypeEn.OCCUPATION_SPACE;
			back.profileName = aelm.getOccProfile();
			back.areaElement = aelm;
			m_profileAttrBackup.add(back);

			back = new ProfileBackup();
			back.type = ProfileBackupTypeEn.ILUMINATION_SPACE;
			back.profileName = aelm.getIlumProfile();
			back.areaElement = aelm;
			m_profileAttrBackup.add(back);

			for(IluminationComponent icomp:aelm.getIluminationElements()) {

				back = new ProfileBackup();
				back.type = ProfileBackupTypeEn.ILUMINATION_COMPONENT;
				back.profileName = icomp.profile;
				back.iluminationComponent = icomp;
				m_profileAttrBackup.add(back);
			}
		}

		back = new ProfileBackup();
		back.type = ProfileBackupTypeEn.HEATING;
		back.profileName = unit.getRecsData().mHeatingProfileName;
		m_profileAttrBackup.add(back);

		back = new ProfileBackup();
		back.type = ProfileBackupTypeEn.COOLING;
		back.profileName = unit.getRecsData().mCoolingProfileName;
		m_profileAttrBackup.add(back);

		back = new ProfileBackup();
		back.type = ProfileBackupTypeEn.VENTILATION;
		back.profileName = unit.getVentilation().mechanicalVentilationProfile;
		back.ventilation = unit.getVentilation();
		m_profileAttrBackup.add(back);

		for(Equipment equipment: unit.getRecsData().mEquipmentLst) {

			back = new ProfileBackup();
			back.type = ProfileBackupTypeEn.EQUIPMENT;
			back.profileName = equipment.usageProfile;
			back.hours = equipment.usageProfileHours;
			back.equipment = equipment;
			m_profileAttrBackup.add(back);
		}
	}

	public void restoreProfilesAttributionBackup(){

		Unit unit = Globals.coreWorker.getCurrentUnit();

		// Replays the records in order. Each type writes back only what it recorded; for example
		// EQUIPMENT restores both the profile and the hours on the same Equipment object.
		for(ProfileBackup backup: m_profileAttrBackup) {
			switch (backup.type) {
			case ILUMINATION_GENERAL_COMPZONE:
				unit.getRecsData().mCompLightingProfileName = backup.profileName;
				unit.getRecsData().mCompLightingHours = backup.hours;
				break;
			case ILUMINATION_GENERAL_SPOTTZONE:
				unit.getRecsData().mSpotTZLightingProfileName = backup.profileName;
				break;
			case ILUMINATION_GENERAL_SPOTCOMPZONE:
				unit.getRecsData().mSpotCZLightingProfileName = backup.profileName;
				unit.getRecsData().mSpotCZLightingHours = backup.hours;
				break;
			case ILUMINATION_GENERAL_EXTERNAL:
				unit.getRecsData().mExternalLightingProfileName = backup.profileName;
				unit.getRecsData().mExternalLightingHours = backup.hours;
				break;
			case OCCUPATION_SPACE:
				backup.areaElement.setOccProfile(backup.profileName);
				break;
			case ILUMINATION_SPACE:
				backup.areaElement.setIlumProfile(backup.profileName);
				break;
			case ILUMINATION_COMPONENT:
				backup.iluminationComponent.profile = backup.profileName;
				break;
			case HEATING:
				unit.getRecsData().mHeatingProfileName = backup.profileName;
				break;
			case COOLING:
				unit.getRecsData().mCoolingProfileName = backup.profileName;
				break;
			case VENTILATION:
				backup.ventilation.mechanicalVentilationProfile = backup.profileName;
				break;
			case EQUIPMENT:
				backup.equipment.usageProfile = backup.profileName;
				backup.equipment.usageProfileHours = backup.hours;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Opens the attribution window over the project's profiles and applies its rows only when it
	 * returns a list; null leaves the unit as it was.
	 */
	private void profileUsageBtnClicked() {

		ProfileUsageAttribWindow win = new ProfileUsageAttribWindow(shell);
		List<ProfileAttribution> attrLst = win.open(profileLst, createAttributionProfLst());

		if(attrLst != null) {

			atributeUsageProfile(attrLst);
		}
	}
}
