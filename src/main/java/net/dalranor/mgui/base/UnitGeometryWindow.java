/*
 * Shows a modal SWT dialog that edits the geometry of the current unit: floor, mean floor height,
 * floor and body counts, rooms, optional directly typed heights and the spaces tree, plus
 * illumination panels when the type is RECS. open builds the widgets for the chosen type, then
 * setUp snapshots the unit's UnitSize and floor counts, fills the fields, builds a UnitSpacesModel
 * and binds it, and the event loop runs until the shell is disposed. Height fields write straight
 * into the live UnitSize on focus loss and refresh the small building diagram. Accept validates
 * and copies the model back with toFraction; cancel puts the snapshot back.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mgui.base.fspaces.FractionSpacesEditorCore;
import net.dalranor.mgui.base.fspaces.FractionSpacesTreePanel;
import net.dalranor.mgui.base.fspaces.SpotIluminationPanel;
import net.dalranor.mgui.base.models.DefaultRealm;
import net.dalranor.mgui.base.models.UnitSpacesModel;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.IluminationComponent;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitSize;
import net.dalranor.utils.DMath;

import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.core.databinding.beans.typed.BeanProperties;
import org.eclipse.core.databinding.conversion.IConverter;
import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.jface.databinding.fieldassist.ControlDecorationSupport;
import org.eclipse.jface.databinding.swt.typed.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

import swing2swt.layout.FlowLayout;

/**
 * Widgets are not created in the constructor but in createContents on each open call, so every
 * field holding a widget is null until open runs.
 */
class UnitGeometryWindow extends Dialog {
	/**
	 * Type codes passed to open. Any value other than RECS is laid out like REH: there is no
	 * illumination section, the rooms check is disabled and the hot-water room fields are bound
	 * instead.
	 */
	static final int REH = 2;
	static final int RECS = 3;
	
	/**
	 * Pairs an area element with the name it had when setUp ran, so accept can tell the unit which
	 * spaces were renamed or removed.
	 */
	private class NameTrack {
		private AreaElement mElement = null;
		private String mOriginalName = null;
		private boolean mDeleted = false;
	}
	
	/**
	 * Built from the current unit in createModels and bound to widgets; it reaches the unit only
	 * through toFraction on accept.
	 */
	private UnitSpacesModel mUnitModel = null;
	/**
	 * Rebuilt on every setUp; for RECS it is linked to a second core that drives the illumination
	 * tree.
	 */
	FractionSpacesEditorCore mSpacesCore = null;
	/**
	 * Same list the unit's UnitSize returns at setUp; accept checks names for emptiness and
	 * duplicates over it.
	 */
	private List<AreaElement> mAreaElements = null;
	/**
	 * Clone of the UnitSize taken in setUp; cancel hands it back to the unit, discarding height
	 * edits already written into the live object.
	 */
	private UnitSize mOriginalData = null;
	private int mOriginalNumberFloors = 1;
	/**
	 * Starts at -1, the same value numberFloorsDistinctChecked writes to the unit when the
	 * distinct-floors option is cleared.
	 */
	private int mOriginalNumberFloorsBody = -1;
	/**
	 * setUp appends one entry per area element; accept replays the list to report renames and
	 * removals.
	 */
	private final List<NameTrack> mElementsChanged = new ArrayList<>();
	/**
	 * Current binding of hwsRoomEdit, kept so setHotWaterBedroomBindings can dispose it before
	 * binding the field again.
	 */
	private Binding mDefaultRoomToHwaterEdit = null;
	/**
	 * Must hold the final value before createContents runs, because the layout branches on it;
	 * open sets it first.
	 */
	private int mUnitType = REH;
	/**
	 * Current unit read in setUp; the height handlers write into its UnitSize directly.
	 */
	Unit mUnit = null;
	private FractionSpacesTreePanel fpanel;
	private FractionSpacesTreePanel ipanel;
	private SpotIluminationPanel spanel;
	private Object result;
	private Shell shlAlturaDaFraco;
	private Label lblDefinioDeLocais;
	private Button acceptBtn;
	private Button cancelBtn;
	private Text floorEdit;
	private Label lblAlturaMdiaDe;
	private Text floorMeanCeilingEdit;
	private Text fractionNFloorsEdit;
	private Label label_5;
	private Label label_6;
	private Text fractionNBodiesEdit;
	private Text nRoomsEdit;
	private Label lblNDeQuartos;
	private Label lblPisoEmQue;
	private Text nFloorsBodyEdit;
	private Label lblNFloorsBody;
	private Label lblLocalizaoDaFraco;
	private Composite composite_1;
	private Button hasRoomsCheck;
	private Button numberFloorsDistinctCheck;
	private Button usageProfilesBtn;
	private Label lblNewLabel;
	private Label lblNewLabel_7;
	private Composite composite_3;
	private Label topHLbl;
	private Label midHLbl;
	private Label lowHLbl;
	private Label totHLbl;
	private Label lblNewLabel_9;
	private Composite composite_2;
	private Composite composite_4;
	private Text ilumDescription;
	private Label lblNewLabel_1;
	private Label lblNewLabel_2;
	private Composite composite_5;
	private Button hwsRoomCheck;
	private Text hwsRoomEdit;
	private Label lblAlturaDaFraco;
	private Text unitHeightEdit;
	private Label lblAlturaDoEdifcio;
	private Text buildingHeightEdit;
	private Button directDefineHeightCheck;
	private Composite composite_b;
	
	/**
	 * Sets the Dialog's own title; the shell created later sets its own text separately.
	 */
	UnitGeometryWindow(Shell aParent) {
		super(aParent);
		setText("Definição geométrica");
	}

	/**
	 * Call order matters: the type is stored before createContents reads it, and setUp runs after
	 * the shell is shown so packWindow can resize an open shell. The method blocks in the loop
	 * below until accept or cancel closes the shell.
	 */
	Object open(int aType) {
		mUnitType = aType;
		createContents();
		shlAlturaDaFraco.open();
		shlAlturaDaFraco.layout();
		Display display = getParent().getDisplay();
		setUp(true);
		// Standard SWT modal loop: dispatch pending events, sleep when there are none, and stop
		// once the shell is disposed.
		while (!shlAlturaDaFraco.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Exception e) {
				// An exception thrown from any handler during dispatch is reported as a crash and
				// the loop keeps running, so the dialog stays open.
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	private void createContents() {
		// APPLICATION_MODAL blocks input to the other windows while the loop in open runs.
		shlAlturaDaFraco = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		shlAlturaDaFraco.setFont(font);
		shlAlturaDaFraco.setText("Espaços da fração");
		shlAlturaDaFraco.setSize(1080, 768);
		GridLayout gl_shlAlturaDaFraco = new GridLayout(1, false);
		gl_shlAlturaDaFraco.horizontalSpacing = 0;
		gl_shlAlturaDaFraco.verticalSpacing = 0;
		shlAlturaDaFraco.setLayout(gl_shlAlturaDaFraco);
		
		//-- Scrollable composite
		ScrolledComposite scrolledComposite = new ScrolledComposite(shlAlturaDaFraco, SWT.V_SCROLL);
		scrolledComposite.setLayout(new GridLayout());
		GridData gd_scrolledComposite = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_scrolledComposite.horizontalSpan = 1;
		scrolledComposite.setLayoutData(gd_scrolledComposite);
		// Expanding both ways makes composite_b fill the viewport; the resize listener at the end
		// supplies the minimum height at which the vertical bar starts scrolling.
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setAlwaysShowScrollBars(true);
		composite_b = new Composite(scrolledComposite, SWT.NONE);
		// Six-column grid filled row by row; every row must add up to six cells or the widgets
		// after it shift into the wrong columns.
		composite_b.setLayout(new GridLayout(6, false));
		GridData gd_composite_2 = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		composite_b.setLayoutData(gd_composite_2);
		scrolledComposite.setContent(composite_b);
		
		//-- The escape key doesn't close the window
		shlAlturaDaFraco.addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event e) {
				// Clearing doit stops the Escape traversal, so the shell is not closed without
				// going through cancelBtnClicked's restore.
				if(e.detail == SWT.TRAVERSE_ESCAPE)
					e.doit = false;
				}
		});
		
		lblLocalizaoDaFraco = new Label(composite_b, SWT.NONE);
		lblLocalizaoDaFraco.setText("Localização da fracção no edifício");
		lblLocalizaoDaFraco.setFont(fontBold);
		
		// Toggles between heights computed from floor numbers and heights typed directly into
		// unitHeightEdit and buildingHeightEdit.
		directDefineHeightCheck = new Button(composite_b, SWT.CHECK);
		directDefineHeightCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				directDefineHeightChecked();
			}
		});
		directDefineHeightCheck.setToolTipText("Serve para o utilizador definir manualmente a altura da fração e do edifício. Utilizar quando o número de pisos x altura média de cada piso não é o ideal.");
		directDefineHeightCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		directDefineHeightCheck.setText("Definir directamente a altura da fracção e do edifício");
		directDefineHeightCheck.setFont(font);
		
		lblNewLabel_7 = new Label(composite_b, SWT.NONE);
		// The help label acts as a button; a mouse press opens the help page for this window.
		lblNewLabel_7.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				Globals.coreWorker.helpWindowCalled("fraction_geom_window");
			}
		});
		lblNewLabel_7.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_7.setImage(SWTResourceManager.getImage(UnitGeometryWindow.class, "/help.png"));
		
		lblAlturaDaFraco = new Label(composite_b, SWT.NONE);
		GridData gd_lblAlturaDaFraco = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblAlturaDaFraco.horizontalIndent = 5;
		lblAlturaDaFraco.setLayoutData(gd_lblAlturaDaFraco);
		lblAlturaDaFraco.setText("Altura da fracção (m)");
		lblAlturaDaFraco.setFont(font);
		
		unitHeightEdit = new Text(composite_b, SWT.BORDER);
		// Commits the typed unit height into the UnitSize when focus leaves; the field is enabled
		// only in direct mode, see updateHeightEdits.
		unitHeightEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				unitHeightEdited();
			}
		});
		unitHeightEdit.setText("0");
		unitHeightEdit.setFont(font);
		GridData gd_unitHeightEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_unitHeightEdit.widthHint = 40;
		unitHeightEdit.setLayoutData(gd_unitHeightEdit);
		
		lblAlturaDoEdifcio = new Label(composite_b, SWT.NONE);
		GridData gd_lblAlturaDoEdifcio = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblAlturaDoEdifcio.horizontalIndent = 20;
		lblAlturaDoEdifcio.setLayoutData(gd_lblAlturaDoEdifcio);
		lblAlturaDoEdifcio.setText("Altura do edifício (m)");
		lblAlturaDoEdifcio.setFont(font);
		
		buildingHeightEdit = new Text(composite_b, SWT.BORDER);
		// Same as unitHeightEdit, committing into mDefinedBuildingHeight when focus leaves.
		buildingHeightEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				buildingHeightEdited();
			}
		});
		GridData gd_buildingHeightEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_buildingHeightEdit.widthHint = 40;
		buildingHeightEdit.setLayoutData(gd_buildingHeightEdit);
		buildingHeightEdit.setText("0.0");
		buildingHeightEdit.setFont(font);
		
		// Spans seven grid rows in the fifth column. It has no layout, so the picture and the four
		// height labels are placed with fixed setBounds coordinates and updateHeightData fills the
		// labels.
		composite_3 = new Composite(composite_b, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 7));
		
		Label lblNewLabel_8 = new Label(composite_3, SWT.NONE);
		lblNewLabel_8.setImage(SWTResourceManager.getImage(UnitGeometryWindow.class, "/edificio.png"));
		lblNewLabel_8.setBounds(60, 10, 60, 120);
		
		// Total building height, shown to the right of the picture.
		totHLbl = new Label(composite_3, SWT.NONE);
		totHLbl.setBounds(120, 65, 55, 17);
		totHLbl.setText("0 m");
		totHLbl.setFont(font);
		
		// Space above the unit (building height minus unit height), turned red when negative.
		topHLbl = new Label(composite_3, SWT.NONE);
		topHLbl.setAlignment(SWT.RIGHT);
		topHLbl.setBounds(5, 35, 50, 17);
		topHLbl.setText("0 m");
		topHLbl.setFont(font);
		
		// Unit height minus the height from ground.
		midHLbl = new Label(composite_3, SWT.NONE);
		midHLbl.setFont(font);
		midHLbl.setAlignment(SWT.RIGHT);
		midHLbl.setBounds(5, 65, 50, 17);
		midHLbl.setText("0 m");
		
		// Height from ground to the base of the unit.
		lowHLbl = new Label(composite_3, SWT.NONE);
		lowHLbl.setAlignment(SWT.RIGHT);
		lowHLbl.setBounds(5, 97, 50, 17);
		lowHLbl.setText("0 m");
		lowHLbl.setFont(font);
		
		// Empty filler for the sixth column. composite_3 holds the fifth column for seven rows, so
		// each of those rows ends with one filler like this to reach six cells.
		Label label_10 = new Label(composite_b, SWT.NONE);
		
		lblPisoEmQue = new Label(composite_b, SWT.NONE);
		GridData gd_lblPisoEmQue = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblPisoEmQue.horizontalIndent = 5;
		lblPisoEmQue.setLayoutData(gd_lblPisoEmQue);
		lblPisoEmQue.setText("Piso em que se situa a fracção ( 0 = r/c )");
		lblPisoEmQue.setFont(font);
		
		floorEdit = new Text(composite_b, SWT.BORDER);
		// Floor, mean height, fraction floors and body floors all call unitHeightChanged on focus
		// loss, and that method re-reads all four fields each time.
		floorEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				unitHeightChanged();
			}
		});
		GridData gd_floorEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_floorEdit.widthHint = 40;
		floorEdit.setLayoutData(gd_floorEdit);
		floorEdit.setFont(font);
		
		lblAlturaMdiaDe = new Label(composite_b, SWT.NONE);
		GridData gd_lblAlturaMdiaDe = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblAlturaMdiaDe.horizontalIndent = 20;
		lblAlturaMdiaDe.setLayoutData(gd_lblAlturaMdiaDe);
		lblAlturaMdiaDe.setText("Altura média de cada piso");
		lblAlturaMdiaDe.setFont(font);
		
		floorMeanCeilingEdit = new Text(composite_b, SWT.BORDER);
		floorMeanCeilingEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				unitHeightChanged();
			}
		});
		GridData gd_floorMeanCeilingEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_floorMeanCeilingEdit.widthHint = 40;
		floorMeanCeilingEdit.setLayoutData(gd_floorMeanCeilingEdit);
		floorMeanCeilingEdit.setFont(font);
		
		Label label_4 = new Label(composite_b, SWT.NONE);
		
		label_6 = new Label(composite_b, SWT.NONE);
		GridData gd_label_6 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_6.horizontalIndent = 5;
		label_6.setLayoutData(gd_label_6);
		label_6.setText("Nº de corpos da fracção");
		label_6.setFont(font);
		
		// Has no listener; its value is read only in acceptBtnClicked.
		fractionNBodiesEdit = new Text(composite_b, SWT.BORDER);
		GridData gd_fractionNBodiesEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_fractionNBodiesEdit.widthHint = 40;
		fractionNBodiesEdit.setLayoutData(gd_fractionNBodiesEdit);
		fractionNBodiesEdit.setFont(font);
		
		label_5 = new Label(composite_b, SWT.NONE);
		GridData gd_label_5 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label_5.horizontalIndent = 20;
		label_5.setLayoutData(gd_label_5);
		label_5.setText("Nº de pisos da fracção");
		label_5.setFont(font);
		
		fractionNFloorsEdit = new Text(composite_b, SWT.BORDER);
		fractionNFloorsEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				unitHeightChanged();
			}
		});
		GridData gd_fractionNFloorsEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_fractionNFloorsEdit.widthHint = 40;
		fractionNFloorsEdit.setLayoutData(gd_fractionNFloorsEdit);
		fractionNFloorsEdit.setFont(font);
		
		Label label_7 = new Label(composite_b, SWT.NONE);
		
		hasRoomsCheck = new Button(composite_b, SWT.CHECK);
		hasRoomsCheck.setText("A fracção possui quartos");
		hasRoomsCheck.setFont(font);
		
		Label label_2 = new Label(composite_b, SWT.NONE);
		
		// Outside RECS the rooms check is never bound and stays disabled; in RECS bindData ties it
		// to hasRooms.
		if(mUnitType != RECS) {
			hasRoomsCheck.setEnabled(false);
		}
		
		lblNDeQuartos = new Label(composite_b, SWT.NONE);
		GridData gd_lblNDeQuartos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNDeQuartos.horizontalIndent = 20;
		lblNDeQuartos.setLayoutData(gd_lblNDeQuartos);
		lblNDeQuartos.setText("Nº de quartos da fracção");
		lblNDeQuartos.setFont(font);
		
		nRoomsEdit = new Text(composite_b, SWT.BORDER);
		GridData gd_nRoomsEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_nRoomsEdit.widthHint = 40;
		nRoomsEdit.setLayoutData(gd_nRoomsEdit);
		nRoomsEdit.setFont(font);
		
		Label label_8 = new Label(composite_b, SWT.NONE);
		
		hwsRoomCheck = new Button(composite_b, SWT.CHECK);
		hwsRoomCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		hwsRoomCheck.setText("Nº de quartos para cálculo das necessidades de AQS diferente do por defeito");
		hwsRoomCheck.setFont(font);
		
		hwsRoomEdit = new Text(composite_b, SWT.BORDER);
		// Starts disabled; outside RECS its enabled state is then bound to hotWaterRoomDifferent.
		hwsRoomEdit.setEnabled(false);
		GridData gd_hwsRoomEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_hwsRoomEdit.widthHint = 40;
		hwsRoomEdit.setLayoutData(gd_hwsRoomEdit);
		hwsRoomEdit.setText("0");
		hwsRoomEdit.setFont(font);
		
		Label label_3 = new Label(composite_b, SWT.NONE);
		
		numberFloorsDistinctCheck = new Button(composite_b, SWT.CHECK);
		// Controls whether nFloorsBodyEdit is used; see numberFloorsDistinctChecked.
		numberFloorsDistinctCheck.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				numberFloorsDistinctChecked();
			}
		});
		numberFloorsDistinctCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		numberFloorsDistinctCheck.setText("Nº de pisos para o cálculo da ventilação diferente do total do edifício");
		numberFloorsDistinctCheck.setFont(font);
		
		lblNFloorsBody = new Label(composite_b, SWT.NONE);
		GridData gd_lblNFloorsBody = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNFloorsBody.horizontalIndent = 20;
		lblNFloorsBody.setLayoutData(gd_lblNFloorsBody);
		lblNFloorsBody.setText("Nº de pisos onde se situa");
		lblNFloorsBody.setFont(font);
		
		nFloorsBodyEdit = new Text(composite_b, SWT.BORDER);
		nFloorsBodyEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				unitHeightChanged();
			}
		});
		GridData gd_nFloorsBodyEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_nFloorsBodyEdit.widthHint = 40;
		nFloorsBodyEdit.setLayoutData(gd_nFloorsBodyEdit);
		nFloorsBodyEdit.setFont(font);
		
		Label label_9 = new Label(composite_b, SWT.NONE);
		
		lblDefinioDeLocais = new Label(composite_b, SWT.NONE);
		lblDefinioDeLocais.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		lblDefinioDeLocais.setFont(fontBold);
		lblDefinioDeLocais.setText("Definição de locais e espaços da fracção");
		
		Label label = new Label(composite_b, SWT.NONE);
		
		Composite composite = new Composite(composite_b, SWT.NONE);
		GridLayout gl_composite1 = new GridLayout(1, false);
		gl_composite1.marginHeight = 0;
		gl_composite1.marginWidth = 0;
		composite.setLayout(gl_composite1);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 2));
		
		// The tree panel type follows the unit type: REH_SPACES by default, SPACES for RECS.
		int type = FractionSpacesTreePanel.REH_SPACES;
		if(mUnitType == RECS) {
			type = FractionSpacesTreePanel.SPACES;
		}
		this.fpanel = new FractionSpacesTreePanel(composite, type);
		GridData gd_fpanel = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_fpanel.minimumHeight = 80;
		fpanel.setLayoutData(gd_fpanel);
		
		// Widgets created only for RECS. Otherwise ilumDescription, ipanel, spanel and
		// usageProfilesBtn stay null, and every method shown that touches them checks mUnitType ==
		// RECS first.
		if(mUnitType == RECS) {
			/*
			 * Internal iluminattion description
			 */
			lblNewLabel_9 = new Label(composite_b, SWT.NONE);
			lblNewLabel_9.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
			lblNewLabel_9.setText("Iluminação dos locais da fracção");
			lblNewLabel_9.setFont(fontBold);
			
			composite_5 = new Composite(composite_b, SWT.NONE);
			composite_5.setLayout(new FlowLayout(1, 5, 5));
			composite_5.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
			
			lblNewLabel_1 = new Label(composite_5, SWT.NONE);
			lblNewLabel_1.setText("Descrição da iluminação interior");
			lblNewLabel_1.setFont(font);
			
			lblNewLabel_2 = new Label(composite_5, SWT.NONE);
			lblNewLabel_2.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent arg0) {
					// Clicking the icon next to the caption opens the text editor for the
					// illumination description.
					editDescriptionClicked();
				}
			});
			lblNewLabel_2.setImage(SWTResourceManager.getImage(UnitGeometryWindow.class, "/64_16.png"));
			
			ilumDescription = new Text(composite_b, SWT.BORDER | SWT.MULTI);
			// Read-only; its text changes when editDescriptionClicked sets the model property and
			// the binding pushes it into the widget.
			ilumDescription.setEditable(false);
			ilumDescription.setToolTipText("Descrição do sistema de iluminação interior.\r\nDeverá descrever de forma detalhada o sistema de iluminação interior instalado no edifício,\nidentificando o(s) tipo(s) de lâmpadas instaladas, tipo de luminária, sistema de controle\ne informação adicional necessário à caracterização do sistema em causa,\ncomo por exemplo: perfil de utilização.");
			GridData gd_ilumDescription = new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1);
			gd_ilumDescription.heightHint = 40;
			gd_ilumDescription.minimumHeight = 40;
			ilumDescription.setLayoutData(gd_ilumDescription);
			ilumDescription.setFont(font);
			
			composite_2 = new Composite(composite_b, SWT.NONE);
			composite_2.setLayout(new GridLayout(1, false));
			composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
			// Second tree, of ILUMINATION type; setUp gives it its own editor core linked to the
			// spaces core.
			this.ipanel = new FractionSpacesTreePanel(composite_2, FractionSpacesTreePanel.ILUMINATION);
			GridData gd_ipanel = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			gd_ipanel.minimumHeight = 80;
			ipanel.setLayoutData(gd_ipanel);
			
			composite_4 = new Composite(composite_b, SWT.NONE);
			GridLayout gl_composite_4 = new GridLayout(1, false);
			gl_composite_4.marginHeight = 0;
			gl_composite_4.marginWidth = 0;
			composite_4.setLayout(gl_composite_4);
			composite_4.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 6, 1));
			
			spanel = new SpotIluminationPanel(composite_4);
			spanel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		}
		
		// Button row right-aligned under the content; lblNewLabel is a 100-pixel spacer before the
		// cancel and accept buttons.
		composite_1 = new Composite(composite_b, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(6, false);
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 6, 1));
		
		if(mUnitType == RECS) {
			usageProfilesBtn = new Button(composite_1, SWT.NONE);
			usageProfilesBtn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
			usageProfilesBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					// Accepts without closing and then opens the profiles window; see
					// usageProfilesBtnClicked.
					usageProfilesBtnClicked();
				}
			});
			
			usageProfilesBtn.setText("Perfis de utilização");
			usageProfilesBtn.setFont(font);
		}
		
		lblNewLabel = new Label(composite_1, SWT.NONE);
		GridData gd_lblNewLabel = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel.widthHint = 100;
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		
		cancelBtn = new Button(composite_1, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 100;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Restores the snapshot and closes; see cancelBtnClicked.
				cancelBtnClicked();
			}
		});
			
		cancelBtn.setFont(font);
		cancelBtn.setText("Cancelar");
		
		acceptBtn = new Button(composite_1, SWT.PUSH);
		GridData gd_acceptBtn = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 100;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// true makes a successful accept also close the shell.
				acceptBtnClicked(true);
			}
		});
			
		acceptBtn.setFont(font);
		acceptBtn.setText("Aceitar");
		
		Label label_1 = new Label(composite_1, SWT.NONE);
		
		Label label_11 = new Label(composite_1, SWT.NONE);
		
		Label label_12 = new Label(composite_1, SWT.NONE);
		
		scrolledComposite.setExpandVertical(true);
		// Recomputes the content's preferred height from the current client area and sets it as
		// the scroll minimum, so the vertical bar scrolls only when the widgets do not fit.
		scrolledComposite.addListener(11, event -> {
			//-- Recompute the content height on resize
			int height = scrolledComposite.getClientArea().height;
			scrolledComposite.setMinHeight(composite_b.computeSize(height, SWT.DEFAULT).y);
			composite_b.layout();
		});
	}

	//-- User interaction
	
	/**
	 * Accept button clicked
	 */
	private boolean acceptBtnClicked(boolean aToExit) {
		// Forcing focus onto the shell makes the focused text field fire focusLost first, so its
		// handler commits the value before validation reads the unit. Checks then run in order
		// (numbers, empty names, duplicate names, then for RECS illumination and profiles), and
		// the first failure shows a warning and returns false with the dialog left open. On
		// success the model is copied into the unit and true is returned.
		shlAlturaDaFraco.forceFocus();
		
		Unit unit = Globals.coreWorker.getCurrentUnit();
		
		//-- Test if there are errors
		boolean error = false;
		
		try {
			// unitHeightChanged returns true when a field fails to parse and has already shown its
			// own warning.
			error = unitHeightChanged();
			
			String txt = fractionNBodiesEdit.getText();
			// An empty body count is read as 1; a parsed value below 1, e.g. "0", is ignored and
			// the unit keeps its previous number of bodies.
			if(txt.isEmpty()) {
				txt = "1";
			}
			
			int ivalue = Integer.parseInt(txt);
			if(ivalue >= 1) {
				unit.setNumberBodies(ivalue);
			}
		}
		catch(NumberFormatException nfe) {
			error = true;
		}
		
		if(error) {
			GUIAux.showWarningMessage(shlAlturaDaFraco, "Erro", "Existem campos com erros.\nPor favor corrija os mesmos.");
			return false;
		}
		
		//-- Check element names
		for(AreaElement belm : mAreaElements) {
			// Each element is checked for an empty name before its duplicates. The inner loop
			// skips the element itself by identity and reports the first name that matches, e.g.
			// two spaces both named "Sala" give a message naming "Sala".
			if(belm.getName().isEmpty()) {
				String mesg = "Existem campos com o nome vazio. Por favor corrija.";
				GUIAux.showWarningMessage(shlAlturaDaFraco, "Erro", mesg);
				return false;
			}
			
			//-- Double name test
			for(AreaElement oelm : mAreaElements) {
				if(oelm != belm && oelm.getName().equals(belm.getName())) {
					String mesg = "O nome do espaço '" + belm.getName() + "' está duplicado. Por favor corrija."; 
					GUIAux.showWarningMessage(shlAlturaDaFraco, "Erro", mesg);
					return false;
				}
			}	
		}
		
		//-- Element changed names
		for(NameTrack nt : mElementsChanged) {
			// Replays the tracked elements: a deleted entry reports its original name as removed;
			// otherwise the element's current name is compared with the one recorded in setUp and
			// a rename is reported as old to new. Unchanged names cause no call.
			if(nt.mDeleted) {
				unit.areaElementRemoved(nt.mOriginalName);
			}
			else if(!nt.mElement.getName().equals(nt.mOriginalName)) {
				unit.areaElementReplaced(nt.mOriginalName, nt.mElement.getName());
			}
		}
		
		// RECS only: the spot illumination panel must report no error, then each space of the unit
		// is checked for its profiles.
		if(mUnitType == RECS) {
			//-- Internal ilumination
			if(!getDataFromToRecs()) {
				return false;
			}
			
			//-- Occupation and lighting profiles
			for(AreaElement aelm : unit.getUnitSize().getAreaElements()) {
				// For a principal space an empty occupation profile is reported first. With
				// detailed illumination every luminaire needs its own profile; otherwise the space
				// needs one illumination profile. Non-principal spaces pass these checks.
				if(aelm.isPrincipalSpace() && aelm.getOccProfile().isEmpty()) {
					String mesg = "O espaço '" + aelm.getName() + "' é uma zona térmica mas não possui nenhum perfil de ocupação atríbuido. Por favor corrija."; 
					GUIAux.showWarningMessage(shlAlturaDaFraco, "Erro", mesg);
					return false;
				}
				else if(aelm.detailedIlumination()) {
					for(IluminationComponent icomp : aelm.getIluminationElements()) {
						if(aelm.isPrincipalSpace() && icomp.profile.isEmpty()) {
							String mesg = "O espaço '" + aelm.getName() + "' é uma zona térmica mas possui luminárias sem perfil de iluminação. Por favor corrija."; 
							GUIAux.showWarningMessage(shlAlturaDaFraco, "Erro", mesg);
							return false;
						}	
					}
				}
				else if(aelm.isPrincipalSpace() && aelm.getIlumProfile().isEmpty()) {
					String mesg = "O espaço '" + aelm.getName() + "' é uma zona térmica mas não possui um perfil de iluminação. Por favor corrija."; 
					GUIAux.showWarningMessage(shlAlturaDaFraco, "Erro", mesg);
					return false;						
				}
			}
		}
		

		//-- Everything ok
		mUnitModel.toFraction(unit);
		// The model has just been written into the unit with toFraction; the project is then
		// marked as changed so the change is saved.
		Globals.coreWorker.setProjectChanged();
		
		if(aToExit) {
			// The calculation refresh is flagged only on the closing path; accept without exit,
			// used before opening the profiles window, leaves it.
			mUnit.setNeedCalculationUpdate();
			shlAlturaDaFraco.close();
		}
		
		return true;
	}

	/**
	 * Tells the spot panel to push its field values, then reads its error flag; spanel exists only
	 * for RECS, and the only caller is in the RECS branch.
	 */
	private boolean getDataFromToRecs() {
		spanel.dataChanged();
		return !spanel.error;
	}
	
	/**
	 * Cancel button clicked
	 */
	private void cancelBtnClicked() {
		// Replaces the whole UnitSize with the clone from setUp and resets both floor counts,
		// which undoes values written by the height handlers. The model is never written back, so
		// bound edits are dropped too; the number of bodies needs no restore since only accept
		// writes it.
		Unit unit = Globals.coreWorker.getCurrentUnit();
		
		//-- Restaure original unit size
		unit.setUnitSize(mOriginalData);
		unit.setNumberFloors(mOriginalNumberFloors);
		unit.setNumberFloorsBody(mOriginalNumberFloorsBody);
		
		//-- Exit
		shlAlturaDaFraco.close();
	}

	//-- GUI data loading and data binding
	
	/**
	 * Create models
	 */
	private void createModels() {
		// A fresh model is built from the unit on every setUp, so after the profiles window it
		// reflects the data accepted just before.
		Unit unit = Globals.coreWorker.getCurrentUnit();
		mUnitModel = new UnitSpacesModel();
		mUnitModel.fromFraction(unit);
	}
	
	/**
	 * Bind objects
	 */
	private void bindData() {
		
		// Each call creates its own realm and context. Every binding pairs a widget observable
		// (target) with a UnitSpacesModel bean property (model).
		Realm realm = new DefaultRealm();
		DataBindingContext ctx = new DataBindingContext(realm);
		
		IObservableValue t, m;
		
		//-- Internal ilumination information
		if(mUnitType == RECS) {
			// Default strategies in both directions, so the description text and the model
			// property mirror each other.
			t = WidgetProperties.text(SWT.Modify).observe(ilumDescription);
			m = BeanProperties.value(UnitSpacesModel.class, "internalIluminationDescription").observe(mUnitModel);
			
			ctx.bindValue(t, m);
		}
		
		//-- Rooms
		
		t = WidgetProperties.text(SWT.Modify).observe(nRoomsEdit);
		// Two-way binding of nRoomsEdit to defaultBedRoomNumber. The validator runs on the raw
		// text before conversion: "3" reaches the model as 3, while "-2" or "abc" produces an
		// error decoration and leaves the model as it was. Should conversion ever see bad text, it
		// falls back to the current model value.
		m = BeanProperties.value(UnitSpacesModel.class, "defaultBedRoomNumber").observe(mUnitModel);		
		
		IConverter convertToInt = IConverter.create(String.class, Integer.class,
				(o1) -> convertStringToInt((String)o1, mUnitModel.getDefaultBedRoomNumber()));
		
		IConverter convertToString = IConverter.create(Integer.class, String.class,
				(o1) -> convertIntToString(o1));
				
		UpdateValueStrategy updateStrategy = UpdateValueStrategy.create(convertToInt);
		updateStrategy.setAfterGetValidator((o1) -> {
			String s = (String)o1;
			try { 
				int i = Integer.parseInt(s);
				if(i < 0) {
					return ValidationStatus.error("O valor não é válido");
				}	
			}
			catch(NumberFormatException e) {
				return ValidationStatus.error("O valor não é válido");
			}
			return ValidationStatus.ok();
		});
		
		Binding b = ctx.bindValue(t, m, updateStrategy, UpdateValueStrategy.create(convertToString));
		// Shows the binding's validation status as a decoration at the top-left of nRoomsEdit.
		ControlDecorationSupport.create(b, SWT.LEFT | SWT.TOP);
		
		/*
		 * AQS rooms
		 */
		
		IChangeListener listener = new IChangeListener() {
			// Runs when hotWaterRoomDifferent changes and rebinds hwsRoomEdit to match the new
			// value.
			public void handleChange(ChangeEvent event) {
				setHotWaterBedroomBindings(ctx);
			}
		};
		
		if(mUnitType == RECS) {
			// One hasRooms observable drives the check selection and the enabled and editable
			// state of nRoomsEdit and its label, so clearing the check also locks the room count.
			t = WidgetProperties.buttonSelection().observe(hasRoomsCheck);
			m = BeanProperties.value(UnitSpacesModel.class, "hasRooms").observe(mUnitModel);
			ctx.bindValue(t, m);
			
			t = WidgetProperties.enabled().observe(nRoomsEdit);
			ctx.bindValue(t, m);
			
			t = WidgetProperties.editable().observe(nRoomsEdit);
			ctx.bindValue(t, m);
			
			t = WidgetProperties.enabled().observe(lblNDeQuartos);
			ctx.bindValue(t, m);
			
			//-- Enable/disable controls
			hwsRoomCheck.setEnabled(false);
			// In RECS the hot-water room fields are not bound and stay disabled.
			hwsRoomEdit.setEnabled(false);			
		}
		else {
			// Outside RECS the check is bound to hotWaterRoomDifferent, and the listener on the
			// model observable rebinds hwsRoomEdit each time that value changes.
			t = WidgetProperties.buttonSelection().observe(hwsRoomCheck);
			m = BeanProperties.value(UnitSpacesModel.class, "hotWaterRoomDifferent").observe(mUnitModel);
			m.addChangeListener(listener);
			b = ctx.bindValue(t, m);

			t = WidgetProperties.enabled().observe(hwsRoomEdit);
			// A second observable of the same property drives the enabled state of hwsRoomEdit.
			m = BeanProperties.value(UnitSpacesModel.class, "hotWaterRoomDifferent").observe(mUnitModel);
			ctx.bindValue(t, m);
		
			// Creates the first binding for hwsRoomEdit according to the current flag.
			setHotWaterBedroomBindings(ctx);			
		}
	}
	
	/**
	 * Disposes and removes the previous binding first, so at most one binding targets hwsRoomEdit.
	 * When the flag is set, the field edits hotWaterBedRoomNumber with the same validation as the
	 * rooms field; otherwise it is bound to defaultBedRoomNumber with only a model-to-target
	 * converter, and it is disabled, so it displays the default count.
	 */
	private void setHotWaterBedroomBindings(DataBindingContext aCtx) {
		if(mDefaultRoomToHwaterEdit != null) {
			mDefaultRoomToHwaterEdit.dispose();
			aCtx.removeBinding(mDefaultRoomToHwaterEdit);
		}
		
		IObservableValue t = WidgetProperties.text(SWT.Modify).observe(hwsRoomEdit);
		IObservableValue m = BeanProperties.value(UnitSpacesModel.class, "defaultBedRoomNumber").observe(mUnitModel);		
		
		IConverter convertToInt = IConverter.create(String.class, Integer.class,
				(o1) -> convertStringToInt((String)o1, mUnitModel.getHotWaterBedRoomNumber()));
		
		IConverter convertToString = IConverter.create(Integer.class, String.class,
				(o1) -> convertIntToString(o1));
				
		UpdateValueStrategy updateStrategy = UpdateValueStrategy.create(convertToInt);
		updateStrategy.setAfterGetValidator((o1) -> {
			String s = (String)o1;
			try { 
				int i = Integer.parseInt(s);
				if(i < 0) {
					return ValidationStatus.error("O valor não é válido");
				}	
			}
			catch(NumberFormatException e) {
				return ValidationStatus.error("O valor não é válido");
			}
			return ValidationStatus.ok();
		});
		
		if(mUnitModel.getHotWaterRoomDifferent()) {	
			m = BeanProperties.value(UnitSpacesModel.class, "hotWaterBedRoomNumber").observe(mUnitModel);
			
			mDefaultRoomToHwaterEdit = aCtx.bindValue(t, m, updateStrategy, UpdateValueStrategy.create(convertToString));
			ControlDecorationSupport.create(mDefaultRoomToHwaterEdit, SWT.LEFT | SWT.TOP);
		}
		else {
			mDefaultRoomToHwaterEdit = aCtx.bindValue(t, m, null, UpdateValueStrategy.create(convertToString));
		}
	}

	// Convert function
	
	private int convertStringToInt(String aStr, int aDefValue) {
		// Returns the parsed integer or, on a NumberFormatException, prints the trace and returns
		// the given default, e.g. ("", 2) gives 2.
		try {
			return Integer.parseInt(aStr);
		}
		catch(NumberFormatException e) {
			e.printStackTrace();
		}
		return aDefValue;
	}

	// Convert function
	
	private String convertIntToString(Object aObject) {
		// A null model value clears the field; any other value is unboxed as an Integer.
		if(aObject == null) {
			return "";
		}
		return Integer.toString((int)aObject);
	}

	
	/**
	 * Loads everything from the current unit: editor cores, snapshot, name tracking, field values,
	 * model and bindings, then window size and the height diagram. open calls it first, and
	 * usageProfilesBtnClicked calls it again after the profiles window, so the snapshot taken then
	 * is what a later cancel restores.
	 */
	private void setUp(boolean aFirst) {
		mUnit = Globals.coreWorker.getCurrentUnit();
		
		//-- The trees
		mSpacesCore = new FractionSpacesEditorCore();
		// The panel must be set before updateSpaceElements fills it.
		mSpacesCore.setPanel(fpanel);
		mSpacesCore.updateSpaceElements();
		
		if(mUnitType == RECS) {
			FractionSpacesEditorCore ilumCore = new FractionSpacesEditorCore();
			ilumCore.setPanel(ipanel);
			ilumCore.updateSpaceElements();
			// Links the illumination core to the spaces core, so the two trees can follow each
			// other's edits.
			mSpacesCore.setOtherEditor(ilumCore);
			
			spanel.setUp();
		}
		
		//-- Unit size clone
		try {
			// If cloning throws, mOriginalData keeps its previous value.
			mOriginalData = mUnit.getUnitSize().clone();
		} catch (CloneNotSupportedException e) {}
		mOriginalNumberFloors = mUnit.getNumberFloors();
		mOriginalNumberFloorsBody = mUnit.mNumberFloorsBody;
		
		//-- Original elements
		mAreaElements = mUnit.getUnitSize().getAreaElements();
		
		// Records each element together with its current name; accept compares against these
		// names.
		for(AreaElement aelm : mAreaElements) {
			NameTrack nt = new NameTrack();
			nt.mElement = aelm;
			nt.mOriginalName = aelm.getName();
			nt.mDeleted = false;
			mElementsChanged.add(nt);
		}
		
		//-- Acquire data from unit
		floorEdit.setText(Integer.toString(mUnit.getUnitSize().getFloorNumber()));
		floorMeanCeilingEdit.setText(Double.toString(mUnit.getUnitSize().getMeanFloorHeight()));
		fractionNFloorsEdit.setText(Integer.toString(mUnit.getNumberFloors()));
		fractionNBodiesEdit.setText(Integer.toString(mUnit.getNumberBodies()));
		
		// The check is the inverse of the floor-number mode: checked means heights are typed
		// directly. updateHeightEdits then enables or disables the two height fields to match.
		directDefineHeightCheck.setSelection(!mUnit.getUnitSize().mIsHeightByFloorNumber);
		updateHeightEdits();
		
		// Both heights are shown rounded to two decimals.
		unitHeightEdit.setText(Double.toString(DMath.roundf(mUnit.getUnitSize().getUnitHeight(),2)));
		buildingHeightEdit.setText(Double.toString(DMath.roundf(mUnit.getUnitSize().getBuildingHeight(),2)));
			
		nFloorsBodyEdit.setText(Integer.toString(mUnit.getNumberFloorsBody()));
		
		// When the body height equals the building's, the distinct-floors option starts cleared
		// and its field disabled; otherwise both are active.
		if(mUnit.isBodyHeightEqualsBuilding()){
			numberFloorsDistinctCheck.setSelection(false);
			lblNFloorsBody.setEnabled(false);
			nFloorsBodyEdit.setEnabled(false);
		}
		else {
			numberFloorsDistinctCheck.setSelection(true);
			lblNFloorsBody.setEnabled(true);
			nFloorsBodyEdit.setEnabled(true);			
		}
		
		//-- Models and data binding
		createModels();
		// Must follow createModels because every binding observes mUnitModel.
		bindData();
		
		if(mUnitType == RECS) {
			// The spot panel binds to the same model; the window size depends on the type, larger
			// for RECS.
			spanel.setModelAndBind(mUnitModel);
			GUIAux.packWindow(shlAlturaDaFraco, 1080, 768);
		}
		else {
			GUIAux.packWindow(shlAlturaDaFraco, 700, 400);
		}
		
		// Fills the diagram labels from the values just loaded.
		updateHeightData();
	}

	private void numberFloorsDistinctChecked() {
		// Clearing the option writes -1 to the unit right away and empties the field; setting it
		// shows the unit's current body-floor count. Either way the label and field enabled states
		// follow the check and the diagram is refreshed.
		boolean checked  = numberFloorsDistinctCheck.getSelection();
		
		Unit unit = Globals.coreWorker.getCurrentUnit();
		
		if(!checked) {
			unit.setNumberFloorsBody(-1);
			nFloorsBodyEdit.setText("");
		}
		else {
			nFloorsBodyEdit.setText(Integer.toString(unit.getNumberFloorsBody()));
		}
		
		lblNFloorsBody.setEnabled(checked);
		nFloorsBodyEdit.setEnabled(checked);
		
		updateHeightData();
	}

	/**
	 * Open profile usage window
	 */
	private void usageProfilesBtnClicked() {
		// Asks the user first, because the profiles window needs the accepted data: any answer
		// other than YES, or a failed accept, leaves everything as it was.
		String mesg = "Para ver a janela de dados dos perfis de utilização "
				+ "necessita de aceitar todas as alterações que tenha efetuado na "
				+ "janela de definição geométrica.\n"
				+ "Deseja aceitar as alterações e abrir a janela dos perfis de utilização?"; 
		
		int res = GUIAux.showQuestionMessage(shlAlturaDaFraco, "Aviso", mesg, SWT.YES | SWT.NO);
		if(res!= SWT.YES) {
			return;
		}
		
		//-- Accept and open
		if(!acceptBtnClicked(false)) {
			return;
		}
		
		ProfileUsageWindow win = new ProfileUsageWindow(shlAlturaDaFraco);
		win.open();
		
		// Reloads the dialog from the unit, since the profiles window may have changed it.
		setUp(false);
	}

	/**
	 * Reads the building height, unit height and height from ground from the UnitSize and shows
	 * four values rounded to one decimal. Example: building 12.0, unit 6.0, ground 3.0 gives total
	 * 12.0, top 6.0, middle 3.0 and low 3.0.
	 */
	private void updateHeightData() {
		double buildHeight = mUnit.getUnitSize().getBuildingHeight();
		double unitHeight = mUnit.getUnitSize().getUnitHeight();
		double getLowHeight = mUnit.getUnitSize().getHeightFromGround();
		
		totHLbl.setText( Double.toString(DMath.roundf(buildHeight,1))+" m");
		topHLbl.setText( Double.toString(DMath.roundf(buildHeight - unitHeight,1))+" m");
		midHLbl.setText( Double.toString(DMath.roundf(unitHeight - getLowHeight,1))+" m");
		lowHLbl.setText( Double.toString(DMath.roundf(getLowHeight,1))+" m");
		
		int bColor = SWT.COLOR_WIDGET_FOREGROUND;
		int rColor = SWT.COLOR_RED;
		
		Display display = Display.getCurrent();
				
		// A unit taller than the building, e.g. building 5 and unit 6, shows "-1.0 m" in red;
		// otherwise the default foreground is set back.
		if(buildHeight - unitHeight < 0.0) {
			topHLbl.setForeground(display.getSystemColor(rColor));
		}
		else {
			topHLbl.setForeground(display.getSystemColor(bColor));
		}
		
		// In floor-number mode the edits show the computed heights to two decimals; in direct mode
		// they keep what the user typed.
		if(mUnit.getUnitSize().isHeightByFloorNumber()) {
			unitHeightEdit.setText(Double.toString(DMath.roundf(unitHeight,2)));
			buildingHeightEdit.setText(Double.toString(DMath.roundf(buildHeight,2)));
		}
	}
	
	private boolean unitHeightChanged() {
		// Parses the four floor-related fields into the unit in order, reading empty text as floor
		// 0, mean height 0.0, 1 floor and 0 body floors. Values out of range are skipped without a
		// message: a negative mean height, a floor count below 1 or a negative body-floor count.
		// The floor number has no range check. A parse failure warns and returns true, and fields
		// handled before the bad one stay written.
		try {
			String input = floorEdit.getText();
			
			if(input.isEmpty()) {
				input = "0";
			}
			
			mUnit.getUnitSize().setFloorNumber(Integer.parseInt(input)); 
		
			input = floorMeanCeilingEdit.getText();
			
			if(input.isEmpty()) {
				input = "0.0";
			}
			
			double floatInput = DMath.toDouble(input);
			if(floatInput >= 0.0) {
				mUnit.getUnitSize().setMeanFloorHeight(floatInput);
			}
				
			input = fractionNFloorsEdit.getText();
			if(input.isEmpty()) {
				input = "1";
			}
			
			int intInput = Integer.parseInt(input);
			if(intInput >= 1) {
				mUnit.setNumberFloors(intInput);
			}
			
			//-- Fraction number of floors
			if(numberFloorsDistinctCheck.getSelection()) {
				// The body-floor field is read only while the distinct-floors option is set;
				// otherwise the unit keeps the value written by numberFloorsDistinctChecked.
				input = nFloorsBodyEdit.getText();
				if(input.isEmpty()) {
					input = "0";
				}
				
				intInput = Integer.parseInt(input);
				if(intInput >= 0) {
					mUnit.setNumberFloorsBody(intInput);
				}
			}
			
			//-- Data updated so update panel
			updateHeightData();
		}
		catch(NumberFormatException e) {
			String mesg = "O valor inserido não está correto";
			GUIAux.showWarningMessage(shlAlturaDaFraco, "Erro", mesg);
			return true;
		}
		
		return false;
	}

	/**
	 * Opens the text editor with the current description; a null result means the editor was
	 * cancelled and the model is unchanged. Setting the model property updates ilumDescription
	 * through its binding.
	 */
	protected void editDescriptionClicked() {
		TextDefinitionWindow win = new TextDefinitionWindow(shlAlturaDaFraco);
		String ctxt = mUnitModel.getInternalIluminationDescription();
		
		String ot = win.open(TextTypeEn.LIGHTING_DESCRIPTION.toValue(), TextDefinitionWindow.TEXT_TYPE_EN, ctxt);
		if (ot != null)
			mUnitModel.setInternalIluminationDescription(ot);
	}

	/**
	 * Switching to direct mode first copies the currently computed unit and building heights into
	 * the defined values, so the displayed heights stay the same at the switch. Switching back
	 * keeps the defined values and returns to computed heights. The mode flag, field enablement
	 * and diagram are then updated in that order.
	 */
	protected void directDefineHeightChecked() {
		UnitSize usize = mUnit.getUnitSize();
		
		if(directDefineHeightCheck.getSelection()) {
			usize.mDefinedUnitHeight = usize.getUnitHeight();
			usize.mDefinedBuildingHeight = usize.getBuildingHeight();
		}
		
		usize.setHeightByFloorNumber(!directDefineHeightCheck.getSelection());
		updateHeightEdits();
		updateHeightData();
	}
	
	protected void unitHeightEdited() {
		// Whitespace is trimmed and empty text is read as 0. Text that does not parse shows a
		// warning and keeps the previous defined height, and the diagram is refreshed in both
		// cases.
		try {
			String text = unitHeightEdit.getText().trim();
			if(text.isEmpty()) {
				text = "0";
			}
			double value = Double.parseDouble(text);
			mUnit.getUnitSize().mDefinedUnitHeight = value;
		}
		catch(NumberFormatException e) {
			GUIAux.showWarningMessage(shlAlturaDaFraco, "Erro", "O valor não é válido");
		}
		
		updateHeightData();
	}
	
	protected void buildingHeightEdited() {
		// Same handling as unitHeightEdited, applied to the defined building height.
		try {
			String text = buildingHeightEdit.getText().trim();
			if(text.isEmpty()) {
				text = "0";
			}
			double value = Double.parseDouble(text);
			mUnit.getUnitSize().mDefinedBuildingHeight = value;
		}
		catch(NumberFormatException e) {
			GUIAux.showWarningMessage(shlAlturaDaFraco, "Erro", "O valor não é válido");
		}
		
		updateHeightData();
	}
	
	protected void updateHeightEdits() {
		// The two height edits are enabled only in direct mode, i.e. when the heights are not
		// derived from floor numbers.
		if(mUnit.getUnitSize().mIsHeightByFloorNumber) {
			unitHeightEdit.setEnabled(false);
			buildingHeightEdit.setEnabled(false);
		}
		else {
			unitHeightEdit.setEnabled(true);
			buildingHeightEdit.setEnabled(true);
		}
	}
}
