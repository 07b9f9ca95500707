/*
 * Modal SWT dialog that edits a unit's hot-water needs and technical systems and, for the RECS
 * fraction type, its list of energy-consuming equipment and its heating and cooling profiles. open
 * builds the widgets for the given fraction type. setUp then runs the project calculator to get
 * nic, nvc and ap, snapshots the unit's technical systems, turns them into summary rows and fills
 * both tables. Technical systems are edited on the unit itself through TechnicalSystemWindow, and
 * the summary is rebuilt after each edit. Equipment edits work on cloned copies that replace the
 * unit's list only on accept, while cancel hands back the snapshot and the saved RECS hot-water
 * fields.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.Config;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.calc.reh.SheetE;
import net.dalranor.mproj.project.calc.reh.SheetF;
import net.dalranor.mproj.project.calc.reh.SheetG;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.project.recs.den.EquipmentTypeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.mproj.technicsystems.reh.PoolHeatingTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicSystemData;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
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
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

class TSystemsEquipmentsWindow extends Dialog {

	
	/**
	 * Fraction-type codes passed to open and kept in m_unitType. They decide which widgets
	 * createContents builds and which calculation path setUp takes. Only REH and RECS are compared
	 * against, so any branch written as the else of an REH test treats every other value the way
	 * it treats RECS.
	 */
	static final int RCCTE	= 1;
	static final int REH		= 2;
	static final int RECS	= 3;
	
	/**
	 * Combo cell editor whose value may be either an item index or free text. It is used for the
	 * usage-profile column, so equipment outside a thermal zone can show a typed number of hours
	 * in place of a profile name.
	 */
	private class StringComboBoxCellEditor extends ComboBoxCellEditor {

		private StringComboBoxCellEditor(Composite parent, String[] items) {
			super(parent, items);
		}

		/**
		 * An Integer is handled as a normal index selection. A String is written straight into the
		 * CCombo text, which lets the cell modifier's getValue return an hours string such as
		 * "2.5" and have it displayed. Values of any other type are ignored and leave the combo as
		 * it was.
		 */
		@Override
		protected void doSetValue(Object value) {
			if (value instanceof Integer) {
				super.doSetValue(value);
			}
			else if (value instanceof String) {
				((CCombo) getControl()).setText((String) value);
			}
		}
		
		@Override
		public void setItems(String[] newItems) {
			// Returns early once the control is gone, because replacing items on a disposed CCombo
			// would throw.
			if (getControl() == null || getControl().isDisposed()) {
				return;
			}

			// The current value is read before super.setItems replaces the items. The loop below
			// reapplies that value when an equal entry is present in the new item array.
			Object previousSelectedValue = this.getValue();
			super.setItems(newItems);

			if (previousSelectedValue != null) {
				if (this.getControl() instanceof CCombo) {

		
					for (int i = 0; i < newItems.length; i++) {
						if (newItems[i].equals(previousSelectedValue)) {
							this.setValue(previousSelectedValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Fraction type chosen by the caller of open; it stays REH until open overwrites it. It must
	 * be set before createContents runs, because widget creation branches on it, and it is read
	 * throughout to choose between REH and RECS behaviour.
	 */
	private int m_unitType = REH;
	/**
	 * Equipment row last picked in equipTable, kept current by equipTableSelected. The cell
	 * modifier changes this object rather than the element it is handed, and it does nothing while
	 * this is null.
	 */
	private Equipment selectedEquipment = null;
	
	/**
	 * Profile names from the unit's RECS data, in profile order. A position in this list is the
	 * index the profile combo editor works with, so getValue and modify translate between names
	 * and indexes through it.
	 */
	private List<String> profileNames       = new ArrayList<String>();
	/**
	 * Working copy of the RECS equipment, filled with clones in setUp. On accept this very list
	 * object becomes the unit's mEquipmentLst, and usageProfilesBtnClicked checks that identity to
	 * tell whether accept succeeded.
	 */
	private List<Equipment> equipmentLst 		= new ArrayList<>();
	/**
	 * Technical systems as they were when setUp last ran, held so that cancel can hand them back
	 * to the unit.
	 */
	private List<TechnicalSystem> tsysLst	= new ArrayList<>();
	/**
	 * Rows shown in tSysTable. createTechSystems builds a new list each time: one row per function
	 * of each system, then a separator and the three total rows.
	 */
	private List<TSysItem> tsystems		= new ArrayList<TSysItem>();
	/**
	 * Energy-system catalogue from DataTypesDBase. It turns a system's type id into the text of
	 * the Equipamento column and stays empty if loading fails.
	 */
	private List<DataTypesDBase.SimpleDataType> systemsLst = new ArrayList<>();
	/**
	 * System to open for editing straight after setup. It is given to open and cleared by setUp
	 * once used, so a later setUp does not reopen it.
	 */
	private TechnicalSystem systemSelected = null;
	private PoolWaterPanel poolComposite = null;
	/**
	 * Values captured in setUp so that cancelBtnClicked can put back the RECS hot-water
	 * consumption, temperature difference, occupation-only flag and
	 * air-conditioning-with-occupation flag.
	 */
	private double hwsConsBack		= 0;
	private double hwsTempBack		= 0;
	private boolean hwsOccBack		= false;
	private boolean useOccBack		= false;
	/**
	 * Set just before the dialog closes itself. While it is false, the shell's close listener
	 * vetoes a close from the window frame and runs the cancel path instead.
	 */
	private boolean closeHandled	= false;
	/**
	 * Heating need nic, cooling need nvc and area ap, all set in setUp. For RECS, nic and nvc are
	 * divided by ap, and createTechSystems multiplies them back by ap. ap starts at 1 so those
	 * products are neutral before setUp runs.
	 */
	private double nic						= 0;
	private double nvc						= 0;
	private double ap							= 1;
	/**
	 * Electricity used for heating and for cooling, read from sheet G on the REH path only. Their
	 * ratio splits the pooled heating and cooling Eren of electricity-producing systems between
	 * the two totals.
	 */
	private double m_heatingElectricityNeeds = 0;
	private double m_coolingElectricityNeeds = 0;
	private Object result;
	private Shell shlSistemasTcnicos;
	private Text hwsConsEdit;
	private Text hwsTempEdit;
	private TableViewer equipTable;
	/**
	 * Set when '+' is pressed and checked when it is released, so a single equipment is added for
	 * each press and release pair in the equipment table.
	 */
	private boolean addOnRelease = false;
	private Combo heatingProfileCombo;
	private Combo coolingProfileCombo;
	private TableViewer tSysTable;
	private Button hotWaterOccCheck;
	private Text justTextEdit;
	private Button rccteNeccRadio;
	private Button otherNeccRadio;
	private Button btnShowerClass;
	private Button btnInsulationResist;
	private Button useOccProfileCheck;
	private Display display;

	/**
	 * Row model for tSysTable. type controls how the label provider formats a row: efficiency is
	 * shown only for SYSTEM, POOL and ELECTRICITY, fulfilment is hidden for ELECTRICITY, and a
	 * SEPARATOR row is left blank.
	 */
	private class TSysItem {
		
		public static final int HWS_TOTAL				= 1;
		public static final int HEATING_TOTAL		= 2;
		public static final int COOLING_TOTAL		= 3;
		public static final int SYSTEM						= 4;
		public static final int POOL							= 5;
		public static final int ELECTRICITY			= 6;
		public static final int SEPARATOR				= 10; 
		
		
		public String name 		= "";
		public String equipment	= "-";
		public String function	= "";
		public String fuel			= "-";
		/**
		 * Efficiency as a fraction, meaning the system's percentage divided by 100 in
		 * createTechSystems. It is 1 for solar and electricity rows.
		 */
		public double eff				= 1;
		/**
		 * Share of the need that this row covers. Each total row holds the sum of these shares for
		 * its function.
		 */
		public double fullfil		= 0;
		public double eren			= 0;
		public double consumption	= 0;
		/**
		 * Rows stay SYSTEM unless createTechSystems sets another kind. The total rows are never
		 * SYSTEM, so their efficiency column shows "-".
		 */
		public int type	= SYSTEM;
	}
	

	/**
	 * Only sets the Dialog title here; the shell and its widgets are built later by open.
	 */
	TSystemsEquipmentsWindow(Shell parent) {
		super(parent);
		setText("Systemas técnicos");
	}


	/**
	 * Shows the dialog and blocks until its shell is disposed, then returns result. The order
	 * matters: widgets are built first, the shell is opened and laid out, and only then does setUp
	 * fill the widgets with data. An exception thrown while an event is dispatched goes to the
	 * crash handler and the loop keeps running, so one failing handler does not end the dialog.
	 */
	Object open(int _fractionType, TechnicalSystem tsys)
	{
		m_unitType = _fractionType;
		systemSelected = tsys;
		
		createContents();
		shlSistemasTcnicos.open();
		shlSistemasTcnicos.layout();
		
		setUp();
		
		// For RECS the Dialog text is replaced after setUp and then copied onto the shell title.
		if (m_unitType == RECS) {
			setText("Systemas técnicos e equipamentos");
			shlSistemasTcnicos.setText(getText());
		
		}
		
		// The equipment label provider also uses display. Because it is assigned only here, after
		// setUp has already filled the tables, the provider falls back to Display.getCurrent while
		// it is still null.
		display = getParent().getDisplay();
		while (!shlSistemasTcnicos.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			}
			catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
				
			}
		}
		
		return result;
	}

	private void createContents() {
		
		// APPLICATION_MODAL blocks input to the application's other shells while this one is open.
		shlSistemasTcnicos = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shlSistemasTcnicos.addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// The first close request is vetoed with doit set to false and turned into a
				// cancel. cancelBtnClicked sets closeHandled and closes again, and that second
				// close is let through.
				if (!closeHandled) {
					event.doit = false;
					cancelBtnClicked();
				}
			}
		});
		shlSistemasTcnicos.setSize(1002, 525);
		final Font font = Globals.coreWorker.normalFont;
		shlSistemasTcnicos.setFont(font);
		shlSistemasTcnicos.setText("Sistemas técnicos");
		// Three-column grid: the two tables span two columns, and the third column holds the icon
		// labels used as add, edit and remove buttons.
		shlSistemasTcnicos.setLayout(new GridLayout(3, false));
		
		Group grpConsumos = new Group(shlSistemasTcnicos, SWT.NONE);
		grpConsumos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		grpConsumos.setText("Necessidades de água quente da fracção");
		grpConsumos.setLayout(new GridLayout(6, false));
		grpConsumos.setFont(font);
		
		Composite composite_1 = new Composite(grpConsumos, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(2, false);
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		
		// REH only: radios choosing between regulation-based and user-entered hot-water needs,
		// plus a justification text. These fields stay null for other types, so the code that uses
		// them (setUp, neccRadiosChecked, hotWaterDataChanged) runs only on the REH path.
		if (m_unitType == REH) {
			rccteNeccRadio = new Button(composite_1, SWT.RADIO);
			rccteNeccRadio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
				
					neccRadiosChecked();
				}
			});
			rccteNeccRadio.setText("Necessidades segundo o regulamento");
			rccteNeccRadio.setFont(font);
			
			otherNeccRadio = new Button(composite_1, SWT.RADIO);
			otherNeccRadio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
				
					neccRadiosChecked();
				}
			});
			otherNeccRadio.setText("Outras necessidades");
			otherNeccRadio.setFont(font);
			
			Label lblNewLabel_9 = new Label(composite_1, SWT.NONE);
			lblNewLabel_9.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblNewLabel_9.setText("Justificação de outras necessidades");
			lblNewLabel_9.setFont(font);
			
			justTextEdit = new Text(composite_1, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
			GridData gd_justTextEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			gd_justTextEdit.heightHint = 40;
			justTextEdit.setLayoutData(gd_justTextEdit);
			justTextEdit.setFont(font);
		}
		
		
		
		
		Label lblNewLabel = new Label(grpConsumos, SWT.NONE);
		lblNewLabel.setText("Consumo diário de água quente sanitária (Δt = 35ºC)");
		if (m_unitType == RECS)
			lblNewLabel.setText("Consumo diário de água quente sanitária");
		
		lblNewLabel.setFont(font);
		
		hwsConsEdit = new Text(grpConsumos, SWT.BORDER);
		// Committing on focus loss means the unit is updated and the summary rows are recomputed
		// each time the user leaves the field.
		hwsConsEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				
				hotWaterDataChanged();
			}
		});
		hwsConsEdit.setToolTipText("Consumo médio diário de AQS");
		hwsConsEdit.setFont(font);
		GridData gd_hwsConsEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_hwsConsEdit.widthHint = 40;
		hwsConsEdit.setLayoutData(gd_hwsConsEdit);
		
		Label lblNewLabel_1 = new Label(grpConsumos, SWT.NONE);
		GridData gd_lblNewLabel_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_1.widthHint = 50;
		lblNewLabel_1.setLayoutData(gd_lblNewLabel_1);
		lblNewLabel_1.setText("l/dia");
		lblNewLabel_1.setFont(font);

		
		// Empty labels fill the rest of the grid row, so the checkboxes below start on a new line.
		new Label(grpConsumos, SWT.NONE);
		new Label(grpConsumos, SWT.NONE);
		new Label(grpConsumos, SWT.NONE);
		
		// REH only. The hydric-certification box is applied at once through
		// hidricEficienceChecked, while the insulation box is read when hotWaterDataChanged runs.
		if (m_unitType == REH) {
			btnShowerClass = new Button(grpConsumos, SWT.CHECK);
			btnShowerClass.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					
					hidricEficienceChecked();
				}
			});
			btnShowerClass.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 7, 1));
			btnShowerClass.setText("Sistemas de duche com certificação hídrica A ou superior");
			btnShowerClass.setFont(font);
			
			btnInsulationResist = new Button(grpConsumos, SWT.CHECK);
			btnInsulationResist.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 7, 1));
			btnInsulationResist.setText("Isolamento por defeito da tubagem de AQS com Rt ≥ 0.25 m².ºC/W");
			btnInsulationResist.setFont(font);
			GUIAux.createToolTip(btnInsulationResist, "Pode-se considerar verdade se a espessura do isolamento da tubagem ≥ 10mm\nEste valor pode ser posteriormente alterado para cada um dos sistemas de AQS.");
		}
		
		
		// RECS only: temperature-difference field and occupation-only checkbox. Both route through
		// hotWaterDataChanged, which writes them to the unit's RECS data.
		if (m_unitType == RECS) {
			Label lblNewLabel_2 = new Label(grpConsumos, SWT.NONE);
			lblNewLabel_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_2.setText("Δt");
			lblNewLabel_2.setFont(font);
			
			hwsTempEdit = new Text(grpConsumos, SWT.BORDER);
			hwsTempEdit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					hotWaterDataChanged();
				}
			});
			GridData gd_hwsTempEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_hwsTempEdit.widthHint = 40;
			hwsTempEdit.setLayoutData(gd_hwsTempEdit);
			hwsTempEdit.setFont(font);
			
			Label lblNewLabel_3 = new Label(grpConsumos, SWT.NONE);
			lblNewLabel_3.setText("°C");
			lblNewLabel_3.setFont(font);
			
			hotWaterOccCheck = new Button(grpConsumos, SWT.CHECK);
			hotWaterOccCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
			hotWaterOccCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
				
					hotWaterDataChanged();
				}
			});
			hotWaterOccCheck.setText("Apenas existe consumo nos dias com ocupação");
			hotWaterOccCheck.setFont(font);
		}
		
		
		// Pool panel with its own life cycle: setUp(unit) at the end of this class's setUp,
		// isValid on accept, and then accepted or canceled when the dialog closes.
		poolComposite = new PoolWaterPanel(shlSistemasTcnicos, SWT.NONE);
		poolComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		Label lblNewLabel_10 = new Label(shlSistemasTcnicos, SWT.NONE);
		// Help icon; a click opens the help page for this window's key.
		lblNewLabel_10.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				
				Globals.coreWorker.helpWindowCalled("tsystems_equipments_window");
			}
		});
		lblNewLabel_10.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		lblNewLabel_10.setImage(SWTResourceManager.getImage(TSystemsEquipmentsWindow.class, "/help.png"));
		
		Label lblSistemasTcnicos = new Label(shlSistemasTcnicos, SWT.NONE);
		lblSistemasTcnicos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblSistemasTcnicos.setText("Sistemas técnicos - Produção de AQS, Electricidade e Climatização (Não inclui sistemas por defeito)");
		lblSistemasTcnicos.setFont(font);
		new Label(shlSistemasTcnicos, SWT.NONE);
		
		// The order of the columns below must match cases 0 to 7 of the tSysTable label provider.
		tSysTable = new TableViewer(shlSistemasTcnicos, SWT.BORDER | SWT.FULL_SELECTION);
		tSysTable.getTable().setLinesVisible(true);
		tSysTable.getTable().setHeaderVisible(true);
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3);
		gd_table.heightHint = 120;
		tSysTable.getTable().setLayoutData(gd_table);
		tSysTable.getTable().setFont(font);
		
		TableViewerColumn tableViewerColumn_9 = new TableViewerColumn(tSysTable, SWT.NONE);
		TableColumn tblclmnNome = tableViewerColumn_9.getColumn();
		tblclmnNome.setWidth(100);
		tblclmnNome.setText("Nome");
		
		TableViewerColumn tableViewerColumn_17 = new TableViewerColumn(tSysTable, SWT.NONE);
		TableColumn tblclmnEquipamento = tableViewerColumn_17.getColumn();
		tblclmnEquipamento.setWidth(100);
		tblclmnEquipamento.setText("Equipamento");
		
		TableViewerColumn tableViewerColumn_14 = new TableViewerColumn(tSysTable, SWT.NONE);
		TableColumn tblclmnFuno = tableViewerColumn_14.getColumn();
		tblclmnFuno.setAlignment(SWT.CENTER);
		tblclmnFuno.setWidth(100);
		tblclmnFuno.setText("Função");
		
		TableViewerColumn tableViewerColumn_10 = new TableViewerColumn(tSysTable, SWT.NONE);
		TableColumn tblclmnEficincia = tableViewerColumn_10.getColumn();
		tblclmnEficincia.setAlignment(SWT.CENTER);
		tblclmnEficincia.setWidth(100);
		tblclmnEficincia.setText("Eficiência");
		
		TableViewerColumn tableViewerColumn_11 = new TableViewerColumn(tSysTable, SWT.NONE);
		TableColumn tblclmnParcelaNecessidades = tableViewerColumn_11.getColumn();
		tblclmnParcelaNecessidades.setAlignment(SWT.CENTER);
		tblclmnParcelaNecessidades.setWidth(100);
		tblclmnParcelaNecessidades.setText("Parcela Necessidades");
		
		TableViewerColumn tableViewerColumn_12 = new TableViewerColumn(tSysTable, SWT.NONE);
		TableColumn tblclmnEren = tableViewerColumn_12.getColumn();
		tblclmnEren.setAlignment(SWT.CENTER);
		tblclmnEren.setWidth(100);
		tblclmnEren.setText("Eren");
		
		TableViewerColumn tableViewerColumn_15 = new TableViewerColumn(tSysTable, SWT.NONE);
		TableColumn tblclmnCombustvel = tableViewerColumn_15.getColumn();
		tblclmnCombustvel.setAlignment(SWT.CENTER);
		tblclmnCombustvel.setWidth(100);
		tblclmnCombustvel.setText("Combustível");
		
		TableViewerColumn tableViewerColumn_13 = new TableViewerColumn(tSysTable, SWT.NONE);
		TableColumn tblclmnConsumoFinal = tableViewerColumn_13.getColumn();
		tblclmnConsumoFinal.setAlignment(SWT.CENTER);
		tblclmnConsumoFinal.setWidth(100);
		tblclmnConsumoFinal.setText("Consumo final");
		
		Label addTSysBtn = new Label(shlSistemasTcnicos, SWT.NONE);
		// Icon labels act as buttons through mouseDown, since they are Labels and not Buttons.
		addTSysBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				
				addTSysBtnClicked();
			}
		});
		addTSysBtn.setImage(SWTResourceManager.getImage(TSystemsEquipmentsWindow.class, "/112_16.png"));
		
		Label editTSysBtn = new Label(shlSistemasTcnicos, SWT.NONE);
		// Passing null makes editTSysBtnClicked use the row selected in tSysTable.
		editTSysBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				
				editTSysBtnClicked(null);
			}
		});
		editTSysBtn.setImage(SWTResourceManager.getImage(TSystemsEquipmentsWindow.class, "/64_16.png"));
		
		Label removeTSysBtn = new Label(shlSistemasTcnicos, SWT.NONE);
		removeTSysBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				
				removeTSysBtnClicked();
			}
		});
		removeTSysBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		removeTSysBtn.setImage(SWTResourceManager.getImage(TSystemsEquipmentsWindow.class, "/delete_16.png"));
	
	
	
		// RECS only: equipment table, its buttons and the profile combos. For other types
		// equipTable and the combos stay null, which is why autoSizeTable and the label-provider
		// setup check m_unitType first.
		if (m_unitType == RECS) {
			Label lblOutrosEquipamentosCom = new Label(shlSistemasTcnicos, SWT.NONE);
			lblOutrosEquipamentosCom.setText("Outros equipamentos com consumo de energia");
			lblOutrosEquipamentosCom.setFont(font);
			new Label(shlSistemasTcnicos, SWT.NONE);
			new Label(shlSistemasTcnicos, SWT.NONE);
			
			equipTable = new TableViewer(shlSistemasTcnicos, SWT.BORDER | SWT.FULL_SELECTION);
			equipTable.getTable().setLinesVisible(true);
			equipTable.getTable().setHeaderVisible(true);
			GridData gd_equipTable = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3);
			gd_equipTable.heightHint = 120;
			equipTable.getTable().setLayoutData(gd_equipTable);
			equipTable.getTable().setFont(font);
			
			// Column order maps to cases 0 to 10 of the equipment label provider and to column
			// properties "1" to "11" in attachCellEditors; any of these must change together.
			TableViewerColumn tableViewerColumn = new TableViewerColumn(equipTable, SWT.NONE);
			TableColumn tblclmnNewColumn = tableViewerColumn.getColumn();
			tblclmnNewColumn.setToolTipText("Designação do equipamento");
			tblclmnNewColumn.setWidth(100);
			tblclmnNewColumn.setText("Nome");
			
			TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(equipTable, SWT.NONE);
			TableColumn tblclmnNewColumn_3 = tableViewerColumn_3.getColumn();
			tblclmnNewColumn_3.setToolTipText("Tipo de equipamento");
			tblclmnNewColumn_3.setWidth(100);
			tblclmnNewColumn_3.setText("Tipo");
			
			TableViewerColumn tableViewerColumn_8 = new TableViewerColumn(equipTable, SWT.NONE);
			TableColumn tblclmnNewColumn_9 = tableViewerColumn_8.getColumn();
			tblclmnNewColumn_9.setAlignment(SWT.CENTER);
			tblclmnNewColumn_9.setToolTipText("Quantidade de equipamentos iguais");
			tblclmnNewColumn_9.setWidth(100);
			tblclmnNewColumn_9.setText("Quant.");
			
			TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(equipTable, SWT.NONE);
			TableColumn tblclmnCombustivel = tableViewerColumn_6.getColumn();
			tblclmnCombustivel.setAlignment(SWT.CENTER);
			tblclmnCombustivel.setToolTipText("Combustível do aparelho");
			tblclmnCombustivel.setWidth(100);
			tblclmnCombustivel.setText("Combustível");
			
			TableViewerColumn tableViewerColumn_16 = new TableViewerColumn(equipTable, SWT.NONE);
			TableColumn tblclmnPorDensidade = tableViewerColumn_16.getColumn();
			tblclmnPorDensidade.setAlignment(SWT.CENTER);
			tblclmnPorDensidade.setWidth(100);
			tblclmnPorDensidade.setText("Por densidade");
			
			TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(equipTable, SWT.NONE);
			TableColumn tblclmnNewColumn_1 = tableViewerColumn_1.getColumn();
			tblclmnNewColumn_1.setAlignment(SWT.CENTER);
			tblclmnNewColumn_1.setToolTipText("Consumo do equipamento (W)\r\nEste consumo é independente do tipo de combustível");
			tblclmnNewColumn_1.setWidth(100);
			tblclmnNewColumn_1.setText("Consumo");
			
			TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(equipTable, SWT.NONE);
			TableColumn tblclmnNewColumn_8 = tableViewerColumn_7.getColumn();
			tblclmnNewColumn_8.setAlignment(SWT.CENTER);
			tblclmnNewColumn_8.setToolTipText("Consumo considerado mesmo nos períodos em que o perfil assume o equipamento desligado");
			tblclmnNewColumn_8.setWidth(100);
			tblclmnNewColumn_8.setText("Consumo em Standby");
			
			TableViewerColumn tblclmnNewColumn_5 = new TableViewerColumn(equipTable, SWT.NONE);
			TableColumn tableColumn = tblclmnNewColumn_5.getColumn();
			tableColumn.setAlignment(SWT.CENTER);
			tblclmnNewColumn_5.getColumn().setToolTipText("Se o equipamento está instalado num espaço climatizadp.\nSe estiver contribui para o aquecimento do mesmo.");
			tblclmnNewColumn_5.getColumn().setWidth(100);
			tblclmnNewColumn_5.getColumn().setText("Instalado em Espaço A");
			
			TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(equipTable, SWT.NONE);
			TableColumn tblclmnNewColumn_6 = tableViewerColumn_5.getColumn();
			tblclmnNewColumn_6.setAlignment(SWT.CENTER);
			tblclmnNewColumn_6.setToolTipText("A redução da potência absorvida para aquecimento ambiente por efeito de joule.\nTem a ver com a eficiência do equipamento.\nConsiderar 1.0 se não houver redução da carga (toda a energia absorvida\né convertida em calor)");
			tblclmnNewColumn_6.setWidth(100);
			tblclmnNewColumn_6.setText("Redução de carga");
			
			TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(equipTable, SWT.NONE);
			TableColumn tblclmnNewColumn_2 = tableViewerColumn_2.getColumn();
			tblclmnNewColumn_2.setToolTipText("Perfil de utilização do equipamento");
			tblclmnNewColumn_2.setWidth(100);
			tblclmnNewColumn_2.setText("Perfil de utilização");
			
			TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(equipTable, SWT.NONE);
			TableColumn tblclmnNewColumn_4 = tableViewerColumn_4.getColumn();
			tblclmnNewColumn_4.setToolTipText("Se o consumo é considerado para o cálculo da classifiação energética\ndo edifício IEE(S) ou não IEE(T)");
			tblclmnNewColumn_4.setAlignment(SWT.CENTER);
			tblclmnNewColumn_4.setWidth(100);
			tblclmnNewColumn_4.setText("IEE(S/T)");
			
			Label addEquipBtn = new Label(shlSistemasTcnicos, SWT.NONE);
			addEquipBtn.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent event) {
				
					addEquipBtnClicked();
				
				}
			});
			addEquipBtn.setImage(SWTResourceManager.getImage(TSystemsEquipmentsWindow.class, "/112_16.png"));
			
			Label removeEquipBtn = new Label(shlSistemasTcnicos, SWT.NONE);
			removeEquipBtn.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
			removeEquipBtn.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					
					removeEquipBtnClicked();
				
				}
			});
			removeEquipBtn.setImage(SWTResourceManager.getImage(TSystemsEquipmentsWindow.class, "/delete_16.png"));
			
			Group grpPerfisDeAquecimento = new Group(shlSistemasTcnicos, SWT.NONE);
			grpPerfisDeAquecimento.setToolTipText("O sistema deverá ter um horário de funcionamento igual ao período de ocupação do edifício,\r\npodendo o horário de arranque e paragem do sistema ser diferente do horário de ocupação\r\ndesde que tal permita otimizar a eficiência da instalação.");
			grpPerfisDeAquecimento.setLayout(new GridLayout(2, false));
			grpPerfisDeAquecimento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			grpPerfisDeAquecimento.setText("Perfis de aquecimento / arrefecimento ambiente");
			grpPerfisDeAquecimento.setFont(font);
			
			// Ticking this box disables both profile combos (see useOccProfileChecked), because
			// the climate systems then follow occupation rather than a chosen profile.
			useOccProfileCheck = new Button(grpPerfisDeAquecimento, SWT.CHECK);
			useOccProfileCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					
					useOccProfileChecked();
				}
			});
			useOccProfileCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			useOccProfileCheck.setText("Considerar que os sistemas de climatização, padrão ou reais, apenas funcionam quando existe ocupação dos espaços (recomendado)");
			useOccProfileCheck.setFont(font);

			Label lblNewLabel_7 = new Label(grpPerfisDeAquecimento, SWT.NONE);
			lblNewLabel_7.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_7.setText("Perfil de aquecimento");
			lblNewLabel_7.setFont(font);
			
			// Read-only combos; setUp fills them from the unit's usage profiles, and accept stores
			// their text as the heating and cooling profile names.
			heatingProfileCombo = new Combo(grpPerfisDeAquecimento, SWT.READ_ONLY);
			heatingProfileCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			heatingProfileCombo.setFont(font);
			
			Label lblNewLabel_8 = new Label(grpPerfisDeAquecimento, SWT.NONE);
			lblNewLabel_8.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_8.setText("Perfil de arrefecimento");
			lblNewLabel_8.setFont(font);
			
			coolingProfileCombo = new Combo(grpPerfisDeAquecimento, SWT.READ_ONLY);
			coolingProfileCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			coolingProfileCombo.setFont(font);
		}
	
		
		
		
		// Bottom button row, right-aligned across all three grid columns.
		Composite composite = new Composite(shlSistemasTcnicos, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
		GridLayout gl_composite = new GridLayout(4, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		
		if (m_unitType == RECS) {
			Button usageProfilesBtn = new Button(composite, SWT.NONE);
			GridData gd_usageProfilesBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_usageProfilesBtn.widthHint = 140;
			usageProfilesBtn.setLayoutData(gd_usageProfilesBtn);
			usageProfilesBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
				
					usageProfilesBtnClicked();
				}
			});
			usageProfilesBtn.setText("Perfis de utilização");
			usageProfilesBtn.setFont(font);
		}
		
		Label lblNewLabel_6 = new Label(composite, SWT.NONE);
		GridData gd_lblNewLabel_6 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_6.widthHint = 100;
		lblNewLabel_6.setLayoutData(gd_lblNewLabel_6);
		
		
	
		
		Button cancelBtn = new Button(composite, SWT.NONE);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 100;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				
				cancelBtnClicked();
				
			}
		});
		cancelBtn.setText("Cancelar");
		cancelBtn.setFont(font);
		
	
		Button acceptBtn = new Button(composite, SWT.NONE);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				
				acceptBtnClicked(true);
				
			}
		});
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 100;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.setText("Aceitar");
		acceptBtn.setFont(font);
	
		
		
		new Label(composite, SWT.NONE);
		

		// Packs the shell before the label and content providers are set, so its size comes from
		// the widgets alone and not from table data.
		GUIAux.packWindow(shlSistemasTcnicos);
		
		
		if (m_unitType == RECS) {
		// Label provider for equipment rows. Cells default to the editable colour, and cells that
		// cannot be edited are turned to the non-editable system colour.
		equipTable.setLabelProvider(new StyledCellLabelProvider() 
		{
			@Override
			public void update(ViewerCell cell) {
				
				// The unit and its calculation model are looked up on every cell update; only
				// column 10 uses the model.
				Unit unit = Globals.coreWorker.getCurrentUnit();
				CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(unit);
				if (display == null) {								
					display = Display.getCurrent();
				}
				final Color nonEditableColor = display.getSystemColor(Config.nonEditableColor);
				final Color editableColor		 = display.getSystemColor(Config.editableColor);	
				cell.setForeground(editableColor);
			
				Equipment equip = (Equipment) cell.getElement();
				int index = cell.getColumnIndex();
				boolean isTechSystem = false;
				
				// AVAC and HWS equipment rows return before the switch, so every cell of those
				// rows is left without text.
				if (equip.equipType == EquipmentTypeEn.AVAC || equip.equipType == EquipmentTypeEn.HWS) {
					isTechSystem = true;
					return;
				}
				
				switch (index) {
					case 0: {
						String name = equip.name;
						// The ventilation equipment is stored under a marker name. It is shown as
						// "Ventilação" in grey, in line with canModify refusing to rename it and
						// removeEquipBtnClicked refusing to delete it.
						if (equip.name.equals("$VENTILAÇÃO$")) {
							name = "Ventilação";
							cell.setForeground(nonEditableColor);
						}
						cell.setText(name);
					}break;
					
					case 1: {
						cell.setText(equip.equipType.toName());
					}break;
					
					case 2: {
						cell.setText(Integer.toString(equip.nparts));
					}break;
						
					case 3: {
						String str = equip.fuel.name;
						cell.setText(str);
					}break;
					
					case 4: {
						String str = "Não";
						if (equip.byDensity)
							str = "Sim";
						cell.setText(str);
					}break;
					
					case 5: {
						// Power is the stored value followed by a unit; for example absorbedPower
						// 150.0 with byDensity set shows "150.0 W/m²".
						String str = equip.absorbedPower + " W";
						if (equip.byDensity)
							str += "/m²";
						if (isTechSystem) {
							str = "---";
							cell.setForeground(nonEditableColor);
						}
						cell.setText(str);
					}break;
					
					case 6: {	
						String str = equip.standbyAbsorbedPower + " W";
						if (equip.byDensity)
							str += "/m²";
						if (isTechSystem) {
							str = "---";
							cell.setForeground(nonEditableColor);
						}
						cell.setText(str);
						
					}break;
				
					case 7: {
						String str = "Sim";
						if (!equip.inThermalZone)				
							str = "Não";
						if (isTechSystem) {
							str = "---";
							cell.setForeground(nonEditableColor);
						}
						cell.setText(str);
						
					}break;
					
					// Load reduction only applies inside a thermal zone, so for other equipment
					// the cell shows "---" whatever value is stored.
					case 8: {
						String str = "---";
						if (equip.inThermalZone)	
							str = Double.toString(equip.powerReduction);
						
						if (isTechSystem) {
							str = "---";
							cell.setForeground(nonEditableColor);
						}
						
						cell.setText(str);
					
					}break;
					
					case 9: {
						// Outside a thermal zone with hours set (anything other than -1), the
						// hours replace the profile name; for example 8.0 shows "8.0 h".
						String str = equip.usageProfile;
						if (!equip.inThermalZone && equip.usageProfileHours != -1)
							str = Double.toString(equip.usageProfileHours) + " h";
						if (isTechSystem) {
							str = "---";
							cell.setForeground(nonEditableColor);
						}
						cell.setText(str);
					
					}break;
					
					// Whether consumption counts as IEE(S) or IEE(T) comes from the equipment type
					// under the current calculation model. The cell is always grey, and canModify
					// refuses the matching property "11".
					case 10: {
						String str = "IEE(T)";
						if (equip.equipType.toRegulated(calculationModelEn))
							str = "IEE(S)";
						cell.setText(str);
						cell.setForeground(nonEditableColor);
					
					}break;
					
					
				}
			}

	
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
			
			
		});
		
		
			
		// Input must be a List<Equipment>. setUp passes equipmentLst itself, so adding and
		// removing on that list followed by refresh in dataChanged is enough to update the table.
		equipTable.setContentProvider(new IStructuredContentProvider() 
		{
			public Object[] getElements(Object input) 
			{
				return ((List<Equipment>)input).toArray();

			}
			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});		
		
		}
		
		
		// Label provider for the technical-system summary rows built by createTechSystems.
		tSysTable.setLabelProvider(new StyledCellLabelProvider() 
		{
			@Override
			public void update(ViewerCell cell) {
			
				TSysItem tsys = (TSysItem) cell.getElement();
				int index = cell.getColumnIndex();
				// Separator rows get no text in any column, which leaves a blank line between the
				// systems and the totals.
				if (tsys.type == TSysItem.SEPARATOR) {
					return;
				}
				
				switch (index) {
					case 0: {
						cell.setText(tsys.name);
					}break;
					
					case 1: {
						cell.setText(tsys.equipment);
					}break;
					
					case 2: {
						cell.setText(tsys.function);
					}break;
						
					case 3: {
						// Numeric cells are rounded to two places with DMath.roundf; total rows
						// show "-" for efficiency because their eff is never computed.
						if (tsys.type == TSysItem.SYSTEM || tsys.type == TSysItem.POOL || tsys.type == TSysItem.ELECTRICITY) {
							cell.setText(Double.toString(DMath.roundf(tsys.eff, 2)));
						}
						else {
							cell.setText("-");
						}
					}break;
					
					case 4: {
						// Electricity rows cover no share of a need, so "-" replaces their 0
						// fulfilment.
						if (tsys.type == TSysItem.ELECTRICITY) {
							cell.setText("-");
						}
						else {
							cell.setText(Double.toString(DMath.roundf(tsys.fullfil, 2)));
						}
					}break;
					
					case 5: {
						// Eren and final consumption are shown as yearly energy, for example
						// 1234.567 shows as "1234.57 kWh.ano".
						cell.setText(Double.toString(DMath.roundf(tsys.eren, 2)) + " kWh.ano");	
					}break;
					
					case 6: {
						cell.setText(tsys.fuel);	
					}break;
					
					case 7: { 
						cell.setText(Double.toString(DMath.roundf(tsys.consumption, 2)) + " kWh.ano");	
					}break;
				
				
				
				
				}
			}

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
		});
		
		
		// Input must be a List<TSysItem>. Since createTechSystems builds a new list,
		// updateTSystemLst has to call setInput again and not only refresh.
		tSysTable.setContentProvider(new IStructuredContentProvider()  {
			@Override
			public Object[] getElements(Object input) 
			{
				return ((List<TSysItem>)input).toArray();
			}
			
			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});		
		
	}
	
	
	/**
	 * Collects a clone of each of the unit's technical systems. A system whose clone throws
	 * CloneNotSupportedException is left out of the list, so it would not be among the systems
	 * handed back on cancel.
	 */
	private void backupTSystems()
	{
		Unit unit = Globals.coreWorker.getCurrentUnit();
		// A fresh list on each call makes cancel return to the state of the most recent setUp,
		// which also runs again after the usage-profile window.
		tsysLst = new ArrayList<>();
		for (TechnicalSystem sys : unit.getTechnicalSystemLst()) {
			
			try {
				tsysLst.add(sys.clone());
			}
			catch (CloneNotSupportedException e) {}
		}
		
	}
	
	
	/**
	 * Swaps the unit's list for the snapshot, so systems added or removed since the last setUp no
	 * longer appear after cancel.
	 */
	private void restoreBackTSystems()
	{
		Unit unit = Globals.coreWorker.getCurrentUnit();
		unit.setTechnicalSystemLst(tsysLst);
		
	}

	
	/**
	 * Rebuilds the summary rows from the unit's current technical systems, using nic, nvc, ap and
	 * the sheet-G electricity needs set by setUp, which must run first. Each function of each
	 * system gives one row, with efficiency, share of the need, Eren, fuel and yearly consumption.
	 * Hot-water, heating and cooling rows are added into running totals, while pool and
	 * electricity rows are not summed, apart from the REH electricity Eren parts. The rows end
	 * with a separator and three total rows.
	 */
	private void createTechSystems()
	{
		Unit unit = Globals.coreWorker.getCurrentUnit();
		tsystems = new ArrayList<TSysItem>();
	
		double total_hws = 0;
		double total_hws_eren = 0;
		double total_hws_cons = 0;
		
		double total_heating 			= 0;
		double total_heating_eren 	= 0;
		double total_heating_cons 	= 0;
		
		double total_cooling 			= 0;
		double total_cooling_eren 	= 0;
		double total_cooling_cons 	= 0;
		double totalHeatingAndCoolingEren = 0;
		TSysItem ts = null;
		
		// One system can give several rows, one per function it provides, and every row carries
		// the system's name in column 0.
		for (TechnicalSystem sys : unit.getTechnicalSystemLst()) {
			
			String equipName = "-";
			// Linear lookup of the system type in the catalogue; "-" stays when no entry matches
			// or the catalogue failed to load.
			for (DataTypesDBase.SimpleDataType sdata : systemsLst) {
				if (sdata.id == sys.getSystemType()) {
					equipName = sdata.name;
					break;
				}

			}
			
			
			for (TechnicalSystemInt stype : sys.getSystemLst()) {
				
				if (stype.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER) {
					
					CHotWaterTSystem chs = (CHotWaterTSystem) stype;
					ts = new TSysItem();
					ts.name		= sys.getName();
					ts.function = "AQS";
					ts.equipment = equipName;
					// Efficiency is held in percent, so 90 becomes 0.9. The consumption below
					// divides by the pipe-insulation variant of the efficiency rather than this
					// one.
					ts.eff = chs.getCorrectedEfficiency() / 100.0;
					double fullfil = TechnicSystemData.getHotWaterFractionForSystem(chs, unit, false, true);
					
					// The fulfilment is rounded before it is added to the hot-water total, so the
					// total sums rounded shares while the consumption uses the unrounded fraction.
					ts.fullfil = DMath.roundf(fullfil, 2);
					total_hws += ts.fullfil;
					
					// Consumption is the share of the yearly hot-water energy divided by the
					// efficiency as a fraction. For example, fullfil 0.6, hwTotal 3000 and
					// efficiency 90 give 0.6·3000/90·100 = 2000. An efficiency of 0 or less leaves
					// it at 0, which avoids a division by zero.
					double hwTotal = unit.getYearlyHotWaterEnergyNecc(false);
					double enerTotal = 0;
					if (chs.getCorrectedEfficiencyWithPipeInsulation() > 0)
						enerTotal = (fullfil * hwTotal) / chs.getCorrectedEfficiencyWithPipeInsulation() * 100;
					
					ts.consumption = enerTotal;
					
					// The row's Eren and fuel come from the function and its owning system; a
					// system without a fuel keeps the default "-".
					ts.eren = chs.getEren();
					if (sys.getFuel() != null)
						ts.fuel = sys.getFuel().name;
					
					total_hws_eren += ts.eren;
					total_hws_cons += ts.consumption;
					
					
					tsystems.add(ts);
					
				}
				else if (stype.getSystemType() == TechnicalSystemTypeEn.eHEATING || stype.getSystemType() == TechnicalSystemTypeEn.eCOOLING) {
					
					// A single air-conditioning function may produce a heating row, a cooling row
					// or both, depending on its flags.
					AirConditioningTSystem system = (AirConditioningTSystem) stype;
					
					if (system.isMakesHeating()) {
						
						ts = new TSysItem();
						ts.name		= sys.getName();
						ts.function = "Aquecimento";
						ts.equipment = equipName;
						
						// Heating consumption is fheat·nic·ap divided by the efficiency as a
						// fraction. For example, fheat 1.0, nic 50, ap 100 and efficiency 300 give
						// 5000/300·100 ≈ 1666.67. For RECS nic was divided by ap in setUp, so this
						// product gives back the total need.
						double fheat = TechnicSystemData.getHeatingFractionForSystem(system, unit, nic, false, null, null);
						
						
						double enerTotal = 0;
						if (system.getCorrectedHeatingEfficiency() > 0) { 
							enerTotal = (fheat * nic) * ap;
							enerTotal = enerTotal / system.getCorrectedHeatingEfficiency() * 100;
						}
						ts.eff = system.getCorrectedHeatingEfficiency() / 100.0;
						ts.fullfil = fheat;
						ts.consumption = enerTotal;
						
						ts.eren = system.getHeatingEren(nic);
						
						total_heating += ts.fullfil;
						if (sys.getFuel() != null)
							ts.fuel = sys.getFuel().name;
						
						total_heating_eren += ts.eren;
						total_heating_cons += ts.consumption;
						
						tsystems.add(ts);
					}
					
					if (system.isMakesCooling()) {
						
						ts = new TSysItem();
						ts.name		= sys.getName();
						ts.function = "Arrefecimento";
						ts.equipment = equipName;
						
						// Same formula for cooling using nvc: for example, fcool 0.5, nvc 40, ap
						// 100 and efficiency 250 give 2000/250·100 = 800.
						double fcool = TechnicSystemData.getCoolingFractionForSystem(system, unit, nvc, false, null, null);
						
						double enerTotal = 0;
						if (system.getCorrectedCoolingEfficiency() > 0) {
							enerTotal = (fcool * nvc) * ap;
							enerTotal = enerTotal / system.getCorrectedCoolingEfficiency() * 100;
						}
						ts.eff = system.getCorrectedCoolingEfficiency() / 100.0;
						ts.fullfil = fcool;
						ts.consumption = enerTotal;
						ts.eren = system.getCoolingEren(nvc);
						total_cooling += ts.fullfil;
						if (sys.getFuel() != null)
							ts.fuel = sys.getFuel().name;
						
						total_cooling_eren += ts.eren;
						total_cooling_cons += ts.consumption;
						
						tsystems.add(ts);
					}
					
				
					
				}
				else if (stype.getSystemType() == TechnicalSystemTypeEn.eSOLAR) 
				{
					// Solar rows have efficiency 1 and no consumption, and their Eren is the solar
					// energy the function reports. A solar system can add a hot-water row, a
					// heating row and a pool row.
					SolarTSystem system = (SolarTSystem) stype;
					
					if (system.isMakesHotWater()) {
					
						double faqs = TechnicSystemData.getHotWaterFractionForSystem(system, unit, false, true);
						ts = new TSysItem();

						ts.name = sys.getName();
						ts.function = "AQS";
						ts.eff = 1.0;
						ts.fullfil = faqs;
						total_hws += faqs;
						ts.equipment = equipName;
						ts.consumption = 0;
						ts.eren = system.gethWEsolar();
						if (sys.getFuel() != null)
							ts.fuel = sys.getFuel().name;
						
						total_hws_eren += ts.eren;
						total_hws_cons += ts.consumption;
						
						tsystems.add(ts);	
					}
					
					if (system.isMakesHeating()) {
						
						double fheat = TechnicSystemData.getHeatingFractionForSystem(system, unit, nic, false, null, null);
						ts = new TSysItem();
						
						ts.name		= sys.getName();
						ts.function = "Aquecimento";
						ts.equipment = equipName;
						
						ts.eff = 1.0;
						ts.fullfil = fheat;
						ts.consumption = 0;
						
						ts.eren = system.getHeatingEsolar();
						
						total_heating += ts.fullfil;
						if (sys.getFuel() != null)
							ts.fuel = sys.getFuel().name;
						
						total_heating_eren += ts.eren;
						total_heating_cons += ts.consumption;
						
						tsystems.add(ts);;
					}
					
					// Pool rows are typed POOL and are not added to any total.
					if (system.isMakesPool()) {
						
						ts = new TSysItem();
						
						ts.name		= sys.getName();
						ts.function = "Piscina";
						ts.equipment = equipName;
						
						ts.eff = 1.0;
						ts.fullfil = TechnicSystemData.getPoolSolarFulfill(unit, system);
						ts.consumption = 0.0;
						
						ts.eren = system.getPoolEsolar(); 
						ts.type = TSysItem.POOL;
						
						if (sys.getFuel() != null)
							ts.fuel = sys.getFuel().name;
						
						tsystems.add(ts);
					}
					
					
					
				}
				else if (stype.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY) {
					
					// On the REH path, the row shows the sum of the Eren used for hot water,
					// heating, cooling and ventilation. The hot-water part goes straight into the
					// hot-water total, while heating and cooling are pooled to be split after the
					// loop. For other types only the type-S Eren is shown and nothing is added to
					// the totals.
					ElectricProductionTSystem system = (ElectricProductionTSystem) stype;
					double erenUsefull = 0.0;
					if (m_unitType == REH) {
						erenUsefull = system.mHwsEren + system.mHeatingEren + system.mCoolingEren + system.mVentilationEren;
						totalHeatingAndCoolingEren += (system.mCoolingEren + system.mHeatingEren);
						total_hws_eren += system.mHwsEren;
						
					
					}
					else {
						erenUsefull = system.mTypeSEren;
					}
					
					ts = new TSysItem();
					ts.name = sys.getName();
					ts.function = "Electricidade";
					ts.equipment = equipName;
					
					ts.eff = 1.0;
					ts.fullfil = 0.0;
					ts.consumption = 0;
					
					ts.eren = erenUsefull;
					ts.type = TSysItem.ELECTRICITY;
					
					if (sys.getFuel() != null)
						ts.fuel = sys.getFuel().name;
					
					tsystems.add(ts);
				}
				else if (stype.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING) {
					
					// Pool-heating rows take efficiency, fulfilment, consumption and Eren as
					// computed by the system itself, and like the solar pool rows they stay out of
					// the totals.
					PoolHeatingTSystem system = (PoolHeatingTSystem) stype;
					
					ts = new TSysItem();
					
					ts.name		= sys.getName();
					ts.function = "Piscina";
					ts.equipment = equipName;
					
					ts.eff = system.getCorrectedEfficiency() / 100.0;
					ts.fullfil = system.getCorrectedFulfillNecc();
					
					ts.consumption = system.getEnergyConsumption();
					ts.eren = system.getEren();
					ts.type = TSysItem.POOL;
					
					if (sys.getFuel() != null)
						ts.fuel = sys.getFuel().name;
					
					tsystems.add(ts);
				}
			}
		}
		
		
		// Blank row that separates the per-system rows from the totals; the label provider skips
		// it.
		ts = new TSysItem();
		ts.type = TSysItem.SEPARATOR;
		tsystems.add(ts);
		
		if (totalHeatingAndCoolingEren > 0 && m_unitType == REH)  {
		
			// The pooled Eren is split in proportion to sheet-G electricity use. For example,
			// heating 300 and cooling 100 give a heatingFraction of 0.75, so a pooled 400 adds 300
			// to heating and 100 to cooling.
			double heatingFraction = m_heatingElectricityNeeds / (m_heatingElectricityNeeds + m_coolingElectricityNeeds);
			total_heating_eren += heatingFraction * totalHeatingAndCoolingEren;
			total_cooling_eren += (1.0 - heatingFraction) * totalHeatingAndCoolingEren;
			
			
		}
		
		
		
		// Total rows keep the default eff, and their type makes the label provider show "-" for
		// efficiency.
		ts = new TSysItem();
		ts.name = "TOTAL PARA AQS";
		ts.function = "AQS";
		
		ts.type = TSysItem.HWS_TOTAL;
		ts.fullfil 		= total_hws;
		ts.eren 		= total_hws_eren;
		ts.consumption 	= total_hws_cons;
		tsystems.add(ts);
		
		ts = new TSysItem();
		ts.name = "TOTAL PARA AQUECIMENTO";
		ts.function = "Aquecimento";
		
		ts.type = TSysItem.HEATING_TOTAL;
		ts.fullfil 		= total_heating;
		ts.eren 		= total_heating_eren;
		ts.consumption 	= total_heating_cons;
		tsystems.add(ts);
		
		ts = new TSysItem();
		ts.name = "TOTAL PARA ARREFECIMENTO";
		ts.function = "Arrefecimento";
		
		ts.type = TSysItem.COOLING_TOTAL;
		ts.fullfil 		= total_cooling;
		ts.eren 		= total_cooling_eren;
		ts.consumption 	= total_cooling_cons;
		tsystems.add(ts);
		
	}
	
	
	
	/**
	 * Loads the unit's data into the widgets and computes the values the summary needs. It runs
	 * once after the shell opens and again after the usage-profile window closes, so every step
	 * rebuilds from the unit rather than adding to earlier state. It does nothing when there is no
	 * current unit.
	 */
	private void setUp()
	{
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (unit == null)
			return;
		
		try {
			// If loading the catalogue fails, the error goes to the crash handler and the previous
			// (at first empty) catalogue stays in use.
			systemsLst = DataTypesDBase.getAllEnergySystemLst(null);
		}
		catch(EUserException e) {
			
			Globals.coreWorker.sendCrashError(e, true);
		}
		
		ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
		
		if (m_unitType == REH)
		{
			// Sheets E, F and G are read right after this call, so it must come first.
			calculator.createREHSheets(unit);
		
			SheetF sheetf = calculator.getSheetF();
			SheetE sheete = calculator.getSheetE();
			SheetG sheetg = calculator.getSheetG();
			
			nvc = sheetf.getNvc(true);
			nic = sheete.getNic(true);
			ap  = unit.getArea();
	
			btnShowerClass.setSelection(unit.isHydricCertification());
			btnInsulationResist.setSelection(unit.isHwInsulationRt025());
			
			// The radios mirror the unit's flag. The consumption and justification fields are
			// editable only for user-entered needs, and the stored justification is shown only in
			// that case.
			if (unit.isHotWaterNeccByPeople()) {
				rccteNeccRadio.setSelection(true);
				otherNeccRadio.setSelection(false);
				hwsConsEdit.setEditable(false);
				justTextEdit.setEditable(false);
			}
			else {
				rccteNeccRadio.setSelection(false);
				otherNeccRadio.setSelection(true);
				hwsConsEdit.setEditable(true);
				justTextEdit.setEditable(true);
				justTextEdit.setText(unit.getHotWaterVolumeJustification());
			}
			
			
			// Needed only to split the pooled electricity Eren in createTechSystems.
			m_coolingElectricityNeeds = sheetg.getElectricalConsumptionCoolingAirConditioningUse();
			m_heatingElectricityNeeds = sheetg.getElectricalConsumptionHeatingAirConditioningUse();
		}
		else 
		{
			calculator.createRECSSheets(unit);
			ap = unit.getRecsData().getAp(true);
			BaseCalculations bcalc = calculator.getRecsResults();
			// RECS needs become per-area values; createTechSystems multiplies them by ap again to
			// get totals.
			nic = bcalc.getHeatingNecc() / ap;
			nvc = bcalc.getCoolingNecc() / ap;
		}
		
		//Keep a copy of the technical systems so cancel can restore them
		backupTSystems();
		
		// Runs after nic, nvc, ap and the snapshot are ready, because the rows depend on them.
		createTechSystems();
		
		
		
		// This block uses widgets that exist only for RECS, so it relies on an ESSC unit being
		// opened with the RECS fraction type.
		if (unit.getUnitType() == UnitTypeEn.ESSC) 
		{
			// New lists on each setUp drop any equipment edits made since the last accept, and
			// reload profile names that may have changed in the usage-profile window.
			profileNames = new ArrayList<String>();
			equipmentLst = new ArrayList<Equipment>();
		
			
			for (UsageProfile up : unit.getRecsData().mUsageProfiles) {
				profileNames.add(up.profileName);
			}
			// Equipment is cloned so that table edits leave the unit's list untouched until accept
			// hands equipmentLst over.
			for (Equipment equi : unit.getRecsData().mEquipmentLst) {
				
				try {
					equipmentLst.add(equi.clone());
				}
				catch (CloneNotSupportedException e) {}
				
			}
		}
		
		// Saved for cancel, which writes it back as the RECS hot-water consumption.
		hwsConsBack = unit.getDailyHotWaterVolumeNecc(false, true);
		
		setHWVolume(); 
		
		if (unit.getUnitType() == UnitTypeEn.ESSC) 
		{			
			hwsTempEdit.setText(Double.toString(unit.getRecsData().mHotWaterTemp));
			hwsTempBack = unit.getRecsData().mHotWaterTemp;
			hotWaterOccCheck.setSelection(unit.getRecsData().mHotWaterOnlyWithOccupation);
			hwsOccBack = unit.getRecsData().mHotWaterOnlyWithOccupation;
			useOccBack = unit.getRecsData().considerAirConditioningWithOccupation();
			
			
			// Finds the combo index of each stored profile name. When no profile matches, index 0,
			// the first profile, is selected.
			int ci = 0;
			int heating_prof = 0;
			int cooling_prof = 0;
			
			heatingProfileCombo.removeAll();
			coolingProfileCombo.removeAll();
			for (UsageProfile profile : unit.getRecsData().mUsageProfiles) {
				
				heatingProfileCombo.add(profile.profileName);
				coolingProfileCombo.add(profile.profileName);
				
				if (unit.getRecsData().mHeatingProfileName.equals(profile.profileName))
					heating_prof = ci;
				
				if (unit.getRecsData().mCoolingProfileName.equals(profile.profileName))
					cooling_prof = ci;
					
				ci++;
			}
			
			heatingProfileCombo.select(heating_prof);
			coolingProfileCombo.select(cooling_prof);
			
			// With occupation-based operation, the chosen profiles do not apply, so both combos
			// are greyed out.
			if (unit.getRecsData().considerAirConditioningWithOccupation()) {
				
				heatingProfileCombo.setEnabled(false);
				coolingProfileCombo.setEnabled(false);
			}
			useOccProfileCheck.setSelection(unit.getRecsData().considerAirConditioningWithOccupation());
			
			
			
			
			equipTable.setInput(equipmentLst);
			
			// Editors use profileNames, so they are attached after that list is filled above.
			attachCellEditors(equipTable);
		}
	
	
		// The summary table gets its rows only now, after the row list has been built.
		tSysTable.setInput(tsystems);
		autoSizeTable();
		// Opening with a preselected system jumps straight into its editor.
		if (systemSelected != null)
			editTSysBtnClicked(systemSelected.getName());
		systemSelected = null;
		
		
		poolComposite.setUp(unit);
	}
	
	
	
	
	
	
	
	/**
	 * Makes the equipment table editable: the selection tracks selectedEquipment, '+' and '-' add
	 * or remove rows, and each column gets an editor and property. The modifier converts model
	 * values to and from combo indexes, checks the input, warns on bad input and leaves the field
	 * unchanged.
	 */
	private void attachCellEditors(TableViewer areaTable)
	{
		final Table tab = areaTable.getTable();
		
		tab.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
		
				// The selection index is used as an index into equipmentLst, which relies on the
				// viewer showing rows in list order; no sorter or filter is set.
				TableItem selectionLst[] = tab.getSelection();
				if (selectionLst.length > 0) {
					equipTableSelected(tab.getSelectionIndex());
				}
			}
		});
		
		
		// Keys act only while the equipment table has focus.
		tab.addKeyListener(new KeyAdapter() {
		
			public void keyPressed(KeyEvent event) {
				if (event.character == '+')
					addOnRelease = true;
			}
			
			
			public void keyReleased(KeyEvent event) {
				
				if (event.character == '+') {
					if (addOnRelease)
						addEquipBtnClicked();
					addOnRelease  = false;
				}
				else if (event.character == '-') {
					removeEquipBtnClicked();
				}
				
			}
		});
		
		
		
		// Shared by the by-density and thermal-zone columns; index 0 means "Sim" and 1 means
		// "Não".
		ComboBoxCellEditor yesNoCombo = new ComboBoxCellEditor(tab, new String[] {"Sim", "Não"}, SWT.READ_ONLY);
		

		String[] profileArray = profileNames.toArray(new String[0]);
		final StringComboBoxCellEditor profileArrayCeditor = new StringComboBoxCellEditor(tab, profileArray);
		
		
		// getValue and modify take index i to mean the type with value i+3, so they assume
		// toChooseList returns types in value order starting at 3.
		List<String> eqTypeList = new ArrayList<>();
		for (EquipmentTypeEn su : EquipmentTypeEn.toChooseList()) {
			eqTypeList.add(su.toName());
		}
		
		String[] equipTypesArray = eqTypeList.toArray(new String[0]);
		
		ComboBoxCellEditor equipTypesCellEditor = new ComboBoxCellEditor(tab, equipTypesArray, SWT.READ_ONLY);

		
		// Fuel indexes map to fuel.id - 1, which assumes the project's fuels are listed in id
		// order starting at 1.
		List<String> strFuelLst = new ArrayList<String>();
		List<Fuel> fuelLst = Globals.coreWorker.getActiveProject().getFuelLst();
		for (Fuel fuel : fuelLst) {
		
			 strFuelLst.add(fuel.name);
		}
		String[] fuelTypesArray = strFuelLst.toArray(new String[0]);
		ComboBoxCellEditor fuelTypesCellEditor = new ComboBoxCellEditor(tab, fuelTypesArray, SWT.READ_ONLY);

		// Editors are added in column order 0 to 9; column 10 gets none.
		List<CellEditor> ceditorLst = new ArrayList<>();
		
		ceditorLst.add(new TextCellEditor(tab));
		ceditorLst.add(equipTypesCellEditor);
		ceditorLst.add(new TextCellEditor(tab));
		ceditorLst.add(fuelTypesCellEditor);
		
		ceditorLst.add(yesNoCombo);
		ceditorLst.add(new TextCellEditor(tab));
		ceditorLst.add(new TextCellEditor(tab));
		
		ceditorLst.add(yesNoCombo);
		ceditorLst.add(new TextCellEditor(tab));
		ceditorLst.add(profileArrayCeditor);
		
		
		
		areaTable.setCellEditors(ceditorLst.toArray(new CellEditor[0]));
		// Property n stands for column n-1, so "1" is the name column and "11" the IEE column.
		areaTable.setColumnProperties(new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"});

		
		areaTable.setCellModifier(new ICellModifier() {

			@Override
			public boolean canModify(Object element, String property) 
			{
				// For the ventilation entry, name, quantity, by-density, power and profile stay
				// locked.
				Equipment equip = (Equipment) element;
				if (equip.name.equals("$VENTILAÇÃO$")) {
				
					if (property.equals("1") || property.equals("3") || property.equals("5") || property.equals("6") || property.equals("10")) {
						return false;
					}
				}
				// Load reduction can only be edited for equipment inside a thermal zone, matching
				// the "---" the label provider shows otherwise.
				if (property.equals("9")) {
					if (!equip.inThermalZone) {
						return false;
					}
				}
				
				if (property.equals("11") || property.equals("12")) {
					return false;
				}
				
				return true;
			}

			@Override
			public Object getValue(Object element, String property) 
			{
				
				// Text editors receive strings and combo editors receive item indexes.
				Equipment equi = (Equipment) element;
				
				if (property.equals("1")) {
					return equi.name;
				}
				if (property.equals("2")) {
					// Turns a type value into a combo index, for example value 5 into index 2.
					return equi.equipType.toValue() - 3;
				}
				if (property.equals("3")) {
					return Integer.toString(equi.nparts);
				}
				if (property.equals("4")) {
					return equi.fuel.id - 1;
				}
				// byDensity true selects index 0, "Sim".
				if (property.equals("5")) {
					if (equi.byDensity) {
						return 0;
					}
					return 1;
				}
				if (property.equals("6")) {
					return Double.toString(equi.absorbedPower);
				}
				if (property.equals("7")) {
					return Double.toString(equi.standbyAbsorbedPower);
				}
				if (property.equals("8")) {
					int val = 0;
					if (!equi.inThermalZone)
						val = 1;
					return val;
				}
				if (property.equals("9")) {
					return Double.toString(equi.powerReduction); 
				}
				// Outside a thermal zone with hours set, a string is returned, which
				// StringComboBoxCellEditor writes as text. Otherwise the profile's index is
				// returned, or 0 when the name is not found.
				if (property.equals("10")) {
					if (equi.usageProfileHours != -1 && !equi.inThermalZone) {
						return Double.toString(equi.usageProfileHours);
					}
					int ret = 0;
					ret = profileNames.indexOf(equi.usageProfile);
					if (ret != -1) {
						return ret;
					}
					return 0;
				}
				return "-";
			
			}

			
			@Override
			public void modify(Object tableItem, String property, Object newValue) 
			{
				
				
				// The edit is applied to selectedEquipment and not to tableItem, so it depends on
				// the selection listener having run for the row being edited.
				if (selectedEquipment == null)
					return;
				
				if (property.equals("1")) {
					 
					String name = ((String) newValue).trim();
					
					// The new name may not match any other equipment. The row being edited is
					// skipped by identity, so keeping its own name is allowed, and on a clash the
					// old name stays.
					boolean exists = false;
					for (Equipment equip : equipmentLst) {
					
						if (equip != selectedEquipment) {
							if (equip.name.equals(name)) {
								exists = true;
								break;
							}
						}
					}
					
					if (exists) {
						String mesg = "O nome do equipamento já existe.";
						GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
						
					}
					else {
						selectedEquipment.name = name;
					}
					
				}
				else if (property.equals("2")) {
					
					// Combo index back to type value by adding 3; an unknown value returns null
					// and the type is left unchanged.
					EquipmentTypeEn et = EquipmentTypeEn.fromValue((Integer) newValue + 3);
					if (et != null)
						selectedEquipment.equipType = et; 
				}
				else if (property.equals("3")) {
					
					try {
						
						// Quantity must be an integer of at least 1; for example "0" or "abc" both
						// give a warning and keep the old count.
						int val = Integer.parseInt((String) newValue);
						if (val < 1) {
							String mesg = "O número de partes necessita de ser superior a 0.";
							GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
							
						}
						else {
							selectedEquipment.nparts = val;
						}
						
					}
					catch(NumberFormatException e) {
						
						String mesg = "O número de partes iguais não é válido";
						GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
					}
					
				}
				else if (property.equals("4")) {
					
					List<Fuel> fuelLst = Globals.coreWorker.getActiveProject().getFuelLst();
					// Index back to fuel id by adding 1. An index of -1 (nothing chosen) gives 0,
					// and the fuel is not changed.
					int val = (Integer) newValue + 1;
					if (val > 0) {
						for (Fuel fuel : fuelLst) {
							
							if (fuel.id == val) {
								selectedEquipment.fuel = fuel;
								break;
							}
						}
					}
				}
				else if (property.equals("5")) {
					
					// Index 0 ("Sim") sets by-density.
					selectedEquipment.byDensity = (((Integer) newValue) == 0);		
				}
				else if (property.equals("6")) {
					//Absorbed power changed
					try {
						
						double val = DMath.toDouble((String) newValue);
						if (val < 0) {
							String mesg = "A potência absorvida não pode ser inferior a 0.";
							GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
							
						}
						else {
							selectedEquipment.absorbedPower = val;
						}
					}
					catch(NumberFormatException e) 
					{
						String mesg = "O valor da potência absorvida não é válido";
						GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
					}
					
				}
				else if (property.equals("7")) {
					//Standby absorbed power
					
					try {
						
						double val = DMath.toDouble((String) newValue);
						if (val < 0) {
							
							String mesg = "A potência absorvida em Standby não pode ser inferior a 0";
							GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
							
						}
						else {
							selectedEquipment.standbyAbsorbedPower = val;
						}
					}
					catch(NumberFormatException e) {
						
						String mesg = "O valor da potência absorvida em Standby não é válido";
						GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
					}
					
				
				}
				else if (property.equals("8")) {
					
					// Moving into a thermal zone clears the hours, because equipment in a zone
					// must use a profile.
					if (((Integer) newValue) == 0) {
						selectedEquipment.inThermalZone = true;
						selectedEquipment.usageProfileHours = -1;
					}
					else {
						selectedEquipment.inThermalZone = false;
					}
					
				}
				else if (property.equals("9")) {
					
					try {
						double val = DMath.toDouble((String) newValue);
						// Accepted range is 0 to 1 inclusive; for example 1.2 is rejected.
						if (val < 0 || val > 1) {
							String mesg = "O valor a redução da carga térmica necessita de estar entre 0 e 1";
							GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
						}
						else {
							selectedEquipment.powerReduction = DMath.toDouble((String) newValue);
						}
					}
					catch (NumberFormatException e)
					{
						String mesg = "O valor da redução da carga térmica não é válido";
						GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
					}
				}
				else if (property.equals("10")) {
					
					// -1 means the typed text matches no profile. Equipment in a thermal zone is
					// refused, and for other equipment the text is read as hours and the profile
					// cleared, so typing "6" stores 6.0 and shows "6.0 h".
					int nsel = (Integer) newValue;
					if (nsel != -1) {
						selectedEquipment.usageProfile = profileNames.get(nsel);
						selectedEquipment.usageProfileHours = -1;
					}
					else {
						if (selectedEquipment.inThermalZone) {
							String mesg = "Para os equipamentos instalados em espaços do tipo A é necessário atribuir um perfil.";
							GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
						}
						else {
							String text = ((CCombo) profileArrayCeditor.getControl()).getText();
							try {
							
								selectedEquipment.usageProfileHours = DMath.toDouble(text);
								selectedEquipment.usageProfile = "";
							}		
							catch (NumberFormatException e)
							{
								String mesg = "O número inserido não é válido";
								GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
							}
						}
					}
				}
				
				// The refresh runs even after a rejected edit, so the cell goes back to showing
				// the model value.
				dataChanged();
			}
		
			
		});
		
	}
	
	
	
	/**
	 * Only the equipment table is refreshed, because equipment does not feed the technical-system
	 * rows.
	 */
	private void dataChanged()
	{
		equipTable.refresh();
		autoSizeTable();
		
	}
	
	
	/**
	 * Packs every column to its content with a 70-pixel minimum, and turns drawing off during the
	 * resize. Errors, including one from a single column, go to the crash handler instead of
	 * aborting.
	 */
	private void autoSizeTable()
	{
		try {
			
			if (m_unitType == RECS) {
				equipTable.getTable().setRedraw(false);
				for (TableColumn column : equipTable.getTable().getColumns()) {
				
					try { 
						column.pack(); 
					}
					catch (Exception e) { 
						Globals.coreWorker.sendCrashError(e, true);
					}
					if (column.getWidth() < 70) {
						column.setWidth(70);
					}
				}
				equipTable.getTable().setRedraw(true);
			}
		
			tSysTable.getTable().setRedraw(false);
			for (TableColumn column : tSysTable.getTable().getColumns()) {
				
				try { 
					column.pack(); 
				}
				catch (Exception e) { 
					Globals.coreWorker.sendCrashError(e, true);
				}
				if (column.getWidth() < 70) {
					column.setWidth(70);
				}
			}
			
			tSysTable.getTable().setRedraw(true); 
		}
		catch (Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
		}
	
	}
	
	
	/**
	 * Row index -1 (no selection) clears the selection, so cell edits and removal are ignored
	 * until a row is picked.
	 */
	private void equipTableSelected(int selIndex)
	{
		if (selIndex == -1) 
		{
			selectedEquipment = null;
		}
		else {
			selectedEquipment =  equipmentLst.get(selIndex);
		}
		
	}
	
	
	/**
	 * Appends new equipment that uses the project's first fuel, so the fuel list must not be
	 * empty. The profile is chosen in this order: the selected equipment's profile if it still
	 * exists, otherwise the last equipment's profile if it exists, otherwise the first profile,
	 * otherwise an empty name.
	 */
	private void addEquipBtnClicked()
	{
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Equipment equipment = new Equipment(unit);
		
		List<Fuel> fuelLst = Globals.coreWorker.getActiveProject().getFuelLst();
		equipment.fuel = fuelLst.get(0);
		
		List<UsageProfile> uprofiles = unit.getRecsData().mUsageProfiles;
		String currentProfile = "";
		
		if (uprofiles.size() > 0) {
			currentProfile = uprofiles.get(0).profileName;
		}
		
		boolean byCurrentSelected = false;
		if (selectedEquipment != null) {
			
			String profileName = selectedEquipment.usageProfile;
			for (UsageProfile prof : uprofiles) {
				if (profileName.equals(prof.profileName)) {
					currentProfile = profileName;
					byCurrentSelected = true;
					break;
				}
			}
		}
		
		// The last row serves as a fallback only when the selected equipment gave no valid
		// profile.
		if (!byCurrentSelected && equipmentLst.size() > 0) {
			
			Equipment eqp = equipmentLst.get(equipmentLst.size() - 1);
			String profileName = eqp.usageProfile;
			for (UsageProfile prof : uprofiles) {
				if (profileName.equals(prof.profileName)) {
					currentProfile = profileName;
					break;
				}
			}
		}
		
		
		equipment.usageProfile = currentProfile;
		equipmentLst.add(equipment);
		
		dataChanged();
		
	}
	
	
	private void removeEquipBtnClicked()
	{
		if (selectedEquipment != null) {
			
			// The ventilation entry is managed in its own window, so it cannot be deleted here.
			if (selectedEquipment.name.equals("$VENTILAÇÃO$")) {
				
				String mesg = "Não é possível eliminar o equipamento de ventilação através deste quadro.\nPara eliminar o sistema deverá utilizar a janela da ventilação.";
				GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
				return;
			}
			
			String mesg = "Tem a certeza que quer eliminar o equipamento '" + selectedEquipment.name + "' da lista ?";
			int res = GUIAux.showQuestionMessage(shlSistemasTcnicos, "Eliminar equipamento", mesg, SWT.NO | SWT.YES);
			if (res != SWT.YES)
				return;

			// The selection is cleared after removal so that later edits and deletes do not act on
			// the removed object.
			equipmentLst.remove(selectedEquipment);
			selectedEquipment = null;
			dataChanged();
			
		}
		else {
			
			
			String mesg = "Não possui nenhum equipamento seleccionado";
			GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
			
		}
		
	}
	
	
	/**
	 * Cancel restores the technical-system snapshot and notifies the pool panel, then closes
	 * through the path that the close listener lets through.
	 */
	private void cancelBtnClicked()
	{
		Unit unit = Globals.coreWorker.getCurrentUnit();
	
		if (m_unitType == RECS) {
			// Only the RECS hot-water and occupation fields are restored here. REH settings written
			// directly by the radios and checkboxes stay changed.
			unit.getRecsData().mHotWaterConsumption = hwsConsBack;
			unit.getRecsData().mHotWaterTemp = hwsTempBack;
			unit.getRecsData().mHotWaterOnlyWithOccupation = hwsOccBack;
			unit.getRecsData().setConsiderAirConditioningWithOccupation(useOccBack);
			
		}
		
		restoreBackTSystems();
		poolComposite.canceled();
		closeHandled = true;
		shlSistemasTcnicos.close();
		
	}
	
	
	
	/**
	 * Writes the hot-water fields from the widgets into the unit and rebuilds the summary. It
	 * returns false when input is invalid, which stops accept, and rebuilds the rows either way.
	 */
	private boolean hotWaterDataChanged()
	{
		boolean ok = true;
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (m_unitType == RECS) {
			
			try {
				double hwval = 0;
				double hwTem = 0;
				
				String strV = hwsConsEdit.getText().trim();
				// An empty field is taken as 0.
				if (strV.isEmpty()) {
					strV = "0";
				}
				
				hwval = DMath.toDouble(strV);
				
				strV = hwsTempEdit.getText().trim();
				if (strV.isEmpty()) {
					strV = "0";
				}
			
				hwTem = DMath.toDouble(strV);
				// Both values are written only after both have parsed, so a bad temperature also
				// leaves the consumption unchanged.
				unit.getRecsData().mHotWaterConsumption = hwval;
				unit.getRecsData().mHotWaterTemp = hwTem;
				unit.getRecsData().mHotWaterOnlyWithOccupation = hotWaterOccCheck.getSelection();
			
				
			}
			catch(NumberFormatException ex) {
				
				
				String mesg = "Existem erros nos dados relativos ao consumo de água para aqs.\nPor favor verifique os valores.";
				GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
				
				ok = false;
			}
			
			
		
		}
		else {

			// For REH the insulation flag is always written, while consumption and justification
			// are written only in user-entered mode.
			unit.setHwInsulationRt025(btnInsulationResist.getSelection());
			if (!unit.isHotWaterNeccByPeople()) {
				
				unit.setHotWaterVolumeJustification(justTextEdit.getText().trim());
				try 
				{
					String valTxt = hwsConsEdit.getText();
					// An empty field is stored as a volume of 0.
					if (valTxt.isEmpty()) {
						valTxt = "0";
					}		
					double hwvol = DMath.toDouble(valTxt);
					unit.setHotWaterNecc(hwvol);
					if (hwvol < 0) {
						
						String mesg = "O consumo de AQS não pode ser inferior a 0.";
						GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
						
						ok = false;
					}
					
					
				}
				catch(NumberFormatException ex) {
					
					
					String mesg = "O valor do consumo de AQS não é válido";
					GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
					
					ok = false;
				}
			}
		}
		// Rows are rebuilt even after an input error, so the table reflects whatever reached the
		// unit.
		createTechSystems();
		updateTSystemLst();
		
		return ok;
	}
	
	
	/**
	 * Validates and writes back the dialog's data. toExit false applies the data but keeps the
	 * dialog open and does not tell the pool panel it was accepted, which is how
	 * usageProfilesBtnClicked uses it.
	 */
	private void acceptBtnClicked(boolean toExit)
	{
		// Moving focus off any text field first lets a pending focus-lost handler write typed
		// values to the unit before validation.
		shlSistemasTcnicos.forceFocus();
		
		Unit unit = Globals.coreWorker.getCurrentUnit();
		
		if (!hotWaterDataChanged())
			return;
		
		if (!poolComposite.isValid()) {
			return;
		}
		
		if (m_unitType == RECS) {
		
			// AVAC and HWS entries are not checked. Every other entry needs a name and either a
			// profile or, outside a thermal zone, a number of hours.
			for (Equipment equip : equipmentLst) {
				
				if (equip.equipType == EquipmentTypeEn.HWS || equip.equipType == EquipmentTypeEn.AVAC)
					continue;
				
				if (equip.name.isEmpty()) {
					
					String mesg = "Existem equipamentos com o nome vazio. Deve corrigir a situação.";
					GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
					return;
				}
				
			
				// Fails when the profile is empty and either no hours are set or the equipment is
				// in a zone; for example equipment outside a zone with 4 h and no profile passes.
				if (equip.usageProfile.isEmpty() && (equip.usageProfileHours == -1 || equip.inThermalZone)) {
					
				
					String mesg = "O equipamento '" + equip.name + "' não possui nenhum perfil de utilização atribuido. Por favor corrija a situação.";
					GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
					return;
				}
			}
			
			// The list object itself becomes the unit's, and the profile names are taken from the
			// combo texts.
			unit.getRecsData().mEquipmentLst 					= equipmentLst;			
			unit.getRecsData().mHeatingProfileName = heatingProfileCombo.getText();
			unit.getRecsData().mCoolingProfileName = coolingProfileCombo.getText();
			
		}
	
		if (toExit) {
			
			poolComposite.accepted();
			closeHandled = true;
			shlSistemasTcnicos.close();
		}
		
	
	}
	
	
	/**
	 * Does nothing once the table control is disposed; otherwise it sets tsystems as the input
	 * again, since createTechSystems replaces that list object.
	 */
	private void updateTSystemLst()
	{
		if (!tSysTable.getControl().isDisposed()) {
			
			tSysTable.setInput(tsystems);
			tSysTable.refresh();
			autoSizeTable();
		}
	}
	

/**
 * Opens the system editor with no system, for a new one; the rows are rebuilt after open returns.
 */
private void addTSysBtnClicked()
{
	TechnicalSystemWindow win = new TechnicalSystemWindow(shlSistemasTcnicos);
	win.open(null);
			
	createTechSystems();
	updateTSystemLst();
}


/**
 * Edits the system named bname or, when that is null, the one named in column 0 of the first
 * selected row. Separator and total rows name no system, so selecting them shows the same warning
 * as having nothing selected.
 */
private void editTSysBtnClicked(String bname)
{
	Unit unit = Globals.coreWorker.getCurrentUnit();
	TableItem selection[] = tSysTable.getTable().getSelection();
	
	boolean showError = false;
	String tsysname = bname;
	if (tsysname == null) {
		if (selection.length > 0) {
			
			TableItem titem = selection[0];
			tsysname = titem.getText(0);
		}
	}
	// Lookup is by name, so every function row of a system opens the same system.
	if (tsysname != null)
	{
		TechnicalSystem tsystem = unit.getTechnicalSystemByName(tsysname); 
		if (tsystem != null) {
			
			TechnicalSystemWindow win = new TechnicalSystemWindow(shlSistemasTcnicos);
			win.open(tsystem);
	
			createTechSystems();
			updateTSystemLst();
		}
		else {
			
			showError = true;
		}
	}
	else {
		
		showError = true;
	}
	
	if (showError) {
		String mesg = "Não possui nenhum sistema técnico seleccionado";
		GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
	}
}



private void removeTSysBtnClicked()
{
	Unit unit = Globals.coreWorker.getCurrentUnit();
	TableItem selection[] = tSysTable.getTable().getSelection();
	
	boolean showError = false;
	if (selection.length > 0) {
	
		TableItem titem = selection[0];
		String name = titem.getText(0);
		// Removal deletes the whole system with all its functions, not just the function shown in
		// the selected row.
		TechnicalSystem tsystem = unit.getTechnicalSystemByName(name); 
		if (tsystem != null) {
			
			String mesg = "Tem a certeza que quer eliminar o sistema técnico '" + name + "' e todas as suas funções ?\nPara eliminar apenas uma função deverá editar o sistema e eliminar a função pretendida.";
			int res = GUIAux.showQuestionMessage(shlSistemasTcnicos, "Eliminar sistema", mesg, SWT.NO | SWT.YES);
			if (res != SWT.YES)
				return;
			
			unit.removeTechnicalSystem(tsystem);
			createTechSystems();
			updateTSystemLst();
			
		}
		else {
			
			showError = true;
		}
	}
	else {
		
		showError = true;
	}
	
	if (showError) {
		String mesg = "Não possui nenhum sistema técnico seleccionado";
		GUIAux.showWarningMessage(shlSistemasTcnicos, "Erro", mesg);
	}
	
	
}


/**
 * Opens the usage-profile window only after accepting the current data without closing the dialog.
 */
private void usageProfilesBtnClicked()
{
	String mesg = "Para ver a janela de dados dos perfis de utilização necessita de aceitar todas as alterações que tenha efectuado na janela dos equipamentos.\nDeseja aceitar as alterações e abrir a janela dos perfis de utilização ?"; 
	int res = GUIAux.showQuestionMessage(shlSistemasTcnicos, "Aviso", mesg, SWT.NO | SWT.YES);
	if (res != SWT.YES)
		return;
	
	// Called with false so the unit is updated without closing the dialog. If validation fails the
	// profiles window is not opened.
	acceptBtnClicked(false);
	// acceptBtnClicked returns before handing equipmentLst to the unit when validation fails, so
	// an identity mismatch here means it failed.
	if (Globals.coreWorker.getCurrentUnit().getRecsData().mEquipmentLst != equipmentLst)
		return;
	
	ProfileUsageWindow win = new ProfileUsageWindow(shlSistemasTcnicos);
	win.open();
	// setUp runs again so that the combos, profile names, equipment and snapshot reflect the
	// profiles as edited; a later cancel then returns to this accepted state.
	setUp();
}




/**
 * Called by both radios. Writes the choice to the unit; in regulation mode it locks the fields and
 * clears the justification in both the widget and the unit, and then shows the volume that applies
 * to the new mode.
 */
private void neccRadiosChecked()
{	
	Unit unit = Globals.coreWorker.getCurrentUnit();
	boolean byPeople = rccteNeccRadio.getSelection();
	unit.setHotWaterNeccByPeople(byPeople);
	
	if (byPeople) {
		hwsConsEdit.setEditable(false);
		justTextEdit.setEditable(false);
		justTextEdit.setText("");
		unit.setHotWaterVolumeJustification("");
	}
	else {
		hwsConsEdit.setEditable(true);
		justTextEdit.setEditable(true);
	}
	setHWVolume();
}




/**
 * Shows the unit's computed daily hot-water volume, which depends on the radio mode and hydric
 * certification, so it is called after each of these changes.
 */
private void setHWVolume()
{
	Unit unit = Globals.coreWorker.getCurrentUnit();
	hwsConsEdit.setText(Double.toString(unit.getDailyHotWaterVolumeNecc(false, false)));	
}


/**
 * Hydric certification changes the hot-water volume, so both the shown volume and the summary rows
 * are recomputed.
 */
private void hidricEficienceChecked()
{
	boolean checked = btnShowerClass.getSelection();
	Unit unit = Globals.coreWorker.getCurrentUnit();
	unit.setHydricCertification(checked);	
	setHWVolume();
	
	createTechSystems();
	updateTSystemLst();
}



/**
 * Applied to the unit at once; cancel restores it from useOccBack.
 */
private void useOccProfileChecked()
{
	boolean checked = useOccProfileCheck.getSelection();
	Unit unit = Globals.coreWorker.getCurrentUnit();
	unit.getRecsData().setConsiderAirConditioningWithOccupation(checked);
	
	heatingProfileCombo.setEnabled(!checked);
	coolingProfileCombo.setEnabled(!checked);
	
	
}





}
