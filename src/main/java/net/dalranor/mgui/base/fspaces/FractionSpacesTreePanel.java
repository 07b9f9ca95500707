/*
 * Shows one building unit's spaces as a flat, editable JFace table that stands in for a tree, with
 * one of four column layouts: spaces, lighting per space, individual luminaires, or ventilation.
 * The panel type fixed in the constructor decides which rows updateItemVisibility copies from the
 * element tree into the visible list. The current header layout decides which columns
 * createHeaders builds and which editors and label rules apply to them. Selecting a row of another
 * kind switches that layout. Every user change is routed to the FractionSpacesEditorCore given
 * through setCore, so setCore must be called before any header is built or any button is pressed.
 */
package net.dalranor.mgui.base.fspaces;

import de.congrace.exp4j.ExpressionBuilder;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.Config;
import net.dalranor.mcore.CoreWorker;
import net.dalranor.mgui.base.FormulaWindow;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.RecsVentilationOccProfileWindow;
import net.dalranor.mgui.base.fspaces.FractionSpacesEditorCore.FractionSpaceElement;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;
import net.dalranor.mproj.project.den.BallastTypeEn;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.LigthControlSystemEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.mproj.project.recs.den.ActivityTypeEn;
import net.dalranor.mproj.project.recs.den.AgeTypeEn;
import net.dalranor.mproj.project.recs.den.BulbTypeEn;
import net.dalranor.mproj.project.recs.den.PolutionTypeEn;
import net.dalranor.mproj.project.recs.den.SpaceUsageTypeEn;
import net.dalranor.mproj.project.recs.den.VentilationPosTypeEn;
import net.dalranor.utils.DMath;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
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
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class FractionSpacesTreePanel extends Composite {
	/**
	 * Panel kinds passed to the constructor. The same numbers, together with ALL below, also serve
	 * as header layout codes in currentHeaderType, so SPACES both names a panel and names the
	 * space column layout.
	 */
	public static final int SPACES = 1;
	public static final int REH_SPACES = 2;
	public static final int ILUMINATION = 3;
	public static final int VENTILATION = 4;
	/**
	 * The profile combo is kept in a field because modify reads the typed text from its control
	 * when the combo returns no selected index.
	 */
	private ComboBoxCellEditor profileCombo = null;
	/**
	 * The full element tree handed over by setContent. Only BASE_COMPONENT entries are walked at
	 * the top level, and their sub-space, lighting and ventilation rows hang off them.
	 */
	private List<FractionSpaceElement> elements = new ArrayList<FractionSpaceElement>();
	/**
	 * The rows currently shown, in table order. Table selection indices are used directly as
	 * indices into this list, so it must be rebuilt whenever the visible rows change.
	 */
	private List<FractionSpaceElement> elementsShow = new ArrayList<FractionSpaceElement>();
	private FractionSpacesEditorCore core = null;
	/**
	 * Set by a click in the marker column. openItem and closeItem act only when the clicked row is
	 * already this element, so expanding or collapsing takes a second click on the same row.
	 */
	private FractionSpaceElement prevSelected = null;
	/**
	 * False only for REH_SPACES panels, which swap the profile, usage, zone and occupancy columns
	 * for the principal and inertia columns.
	 */
	private boolean showDetailedSpace = true;
	Shell shell = null;
	/**
	 * Header text of the column under the mouse pointer, set on hover and read by the label
	 * provider's tooltip switch; it is empty when the pointer is over no cell.
	 */
	private String currColHeader = "";
	/**
	 * The row and column of the edit in progress, both set by the cell modifier's getValue. modify
	 * ignores its own element argument and writes to currentSpace, which is why the formula editor
	 * can call modify with a null element.
	 */
	private FractionSpaceElement currentSpace = null;
	private String currentHeader = null;
	/**
	 * The column layout now built (ALL, SPACES, REH_SPACES, ILUMINATION or VENTILATION). It can
	 * differ from type, because selecting a row switches the layout to suit that row's kind.
	 */
	private int currentHeaderType = 0;
	/**
	 * Set when '+' is pressed inside the table, so that its release adds an element only if the
	 * press also happened there.
	 */
	private boolean addOnRelease = false;
	/**
	 * Created once, so repeated header rebuilds do not register a second copy of the key handler
	 * on the table.
	 */
	private KeyAdapter tableKeyListener = null;
	/**
	 * The panel kind. It is overwritten by the constructor, and from then on it decides which rows
	 * are shown and which controls exist.
	 */
	int type = ALL;
	/**
	 * Row icons. They are loaded in setCore and are null until then, while the label provider
	 * reads them for the marker column.
	 */
	private Image ventilator = null;
	private Image space = null;
	private Image subSpace = null;
	private Image lamp = null;
//Col Headers
	private final String nameHd = "Local";
	private final String areaHd = "Área";
	private final String ceilingHd = "Pé-direito";
	private final String locTypeHd = "Local tipo";
	private final String profileHd = "Perfil";
	private final String usageTypeHd = "Tipo de Uso";
	private final String zoneHd = "Tipo Espaço";
	private final String occDensHd = "Densidade Ocupantes";
	private final String occHd = "Nº Ocupantes";
	private final String principalHd = "Principal";
	private final String spaceInertiaHd = "Inercia";
	/**
	 * Header layout that shows the space columns for a whole space row. It differs from SPACES
	 * only in which rows canModify accepts.
	 */
	static final int ALL = 0;
	private final String nightOccupationHd = "Ocupação noturna";
	private final String ilumHd = "Iluminância";
	private final String absPowerHd = "Pot. Ilum. Abs.";
	private final String powerRedHd = "Redução carga";
	/**
	 * Has the same text as zoneHd, so the two constants can never appear in the same switch. They
	 * are only told apart by the row type branch they sit in.
	 */
	private final String spaceTypeHd = "Tipo Espaço";
	private final String dpiHd = "DPI máx";
	private final String refIlumHd = "Dens. Ilum. Ref";
	private final String heatingDensHd = "Den. Ilum. Real";
	private final String bulbType = "Lâmpada";
	private final String ilNameHd = "Luminária";
	private final String unitsHd = "Quant.";
	private final String IAHd = "I (A)";
	private final String lambdaHd = "λ";
	private final String powerHd = "Pw";
	private final String balastHd = "Balastro";
	private final String FoTypeHd = "Fo (ocupação)";
	private final String FoHd = "Fo";
	private final String FdTypeHd = "Fd (luz natural)";
	private final String FdHd = "Fd";
	private final String controlPowerHd = "Pw,c";
	private final String lampPowerHd = "Pw,l";
	private final String conjPowerHd = "Pw,t";
	private final String volHd = "Volume";
	private final String m_considerSpaceHd = "Considerar";
	private final String ageHd = "Faixa etária";
	private final String co2Hd = "Limiar CO2";
	private final String poolAreaHd = "Área da piscina";
	private final String ventTypeHd = "Método de ventilação";
	private final String ventEffHd = "Eficácia εv";
	private final String activityHd = "Tipo de actividade";
	private final String polutionTypeHd = "Tipo Poluentes";
	private final String flowAnalEffHd = "Qanf (Analítico)";
	private final String flowAnalHd = "Qan (Analítico)";
	private final String flowPresHd = "Qan (Prescritivo)";
	/**
	 * Headers of the current layout, in column order. Index i here must match column i of the
	 * table and editor i in attachCellEditors.
	 */
	private List<String> headerLst = new ArrayList<String>();
	private TableViewer spacesTable;
	private Label resLbl;
	private Label addBtn;
	private Label deleteBtn;
	private Label splitBtn;
	private Label mergeBtn;
	private Button occProfilesBtn;
	private Label lblNewLabel;

//Cell editors	
	private class FormulaDialogCellEditor extends DialogCellEditor {
		/**
		 * A cell editor with a text field and a button that opens the formula dialog. It checks
		 * typed or dialog formulas with exp4j before storing them, so area, ceiling and power
		 * cells can hold expressions as well as numbers.
		 */
		private Text textField;

		private FormulaDialogCellEditor(Composite parent) {
			super(parent);
		}

		/**
		 * Opens the formula window with the current cell text. Returning null tells JFace the
		 * dialog gave no new value, which happens on cancel and on an invalid formula.
		 */
		@Override
		protected Object openDialogBox(Control control) {
			FormulaWindow win = new FormulaWindow(shell);
			String new_form = win.open(doGetValue().toString());

			if (new_form != null) {
				// Decimal commas become dots so the text can be parsed as an expression; for
				// example "2,5*4" is checked as "2.5*4".
				new_form = new_form.replace(",", ".");

				try {
					// Building the expression is used only as a syntax check. The checked text,
					// not a computed number, is what is stored, and the core receives it later as
					// a String.
					new ExpressionBuilder(new_form).build();
					doSetValue(new_form);
					return new_form;
				} catch (Exception ex) {
					GUIAux.showWarningMessage(shell, "Erro", "Erro de fórmula");
					return null;
				}
			}
			return null;
		}

		/**
		 * Builds the inline text field. A loss of focus commits the typed text, so leaving the
		 * cell without pressing a key still saves it.
		 */
		@Override
		protected Control createContents(Composite cell) {
			textField = new Text(cell, SWT.NONE);
			textField.setFont(cell.getFont());
			textField.setBackground(cell.getBackground());
			textField.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent event) {
					// On macOS the value is pushed straight through the viewer's cell modifier
					// under currentHeader. Elsewhere it is stored in the editor and JFace applies
					// it.
					if (CoreWorker.OS.equals("macos")) {
						ICellModifier modif = spacesTable.getCellModifier();

						if (modif != null)
							modif.modify(null, currentHeader, textField.getText());
					} else {
						setValueToModel();
					}
				}

				@Override
				public void focusGained(FocusEvent arg0) {
				}
			});
			// Key presses are forwarded to keyReleaseOccured, so the commit keys act when pressed
			// rather than when released.
			textField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent event) {
					keyReleaseOccured(event);
				}
			});

			return textField;
		}

		/**
		 * Either of the two listed key codes stores the typed text before the base class handles
		 * the key, so the value is set before the editor is applied or closed.
		 */
		@Override
		protected void keyReleaseOccured(KeyEvent keyEvent) {
			if (keyEvent.keyCode == 13 || keyEvent.keyCode == 16777296)
				setValueToModel();

			super.keyReleaseOccured(keyEvent);
		}

		/**
		 * Stores the field text as the editor value only when it passes the editor's validity
		 * check, marking the editor dirty. Otherwise it sets an error message built from the
		 * current message pattern and the rejected text.
		 */
		private void setValueToModel() {
			String newValue = textField.getText();
			boolean newValidState = isCorrect(newValue);

			if (newValidState) {
				markDirty();
				doSetValue(newValue);
			} else {
				setErrorMessage(MessageFormat.format(getErrorMessage(), newValue));
			}
		}

		/**
		 * May run before createContents has built the field, hence the guard. A null value shows
		 * as an empty field.
		 */
		@Override
		protected void updateContents(Object value) {
			if (textField == null)
				return;

			String text = "";

			if (value != null)
				text = value.toString();

			textField.setText(text);
		}

		/**
		 * Selects all the text, so typing replaces the old value instead of adding to it.
		 */
		@Override
		protected void doSetFocus() {
			textField.setFocus();
			textField.selectAll();
		}
	}

//Construtor

	public FractionSpacesTreePanel(Composite parent, int panelType) {
		// Builds the fixed controls: the table across the top and the action icons and summary
		// label below it. Columns, label provider and editors are not set here; they come later
		// from createHeaders.
		super(parent, SWT.NONE);

		shell = parent.getShell();

		// Seven grid columns. The table spans all seven. The second row holds four icon labels,
		// the padding label and a two-cell spacer (7 cells); the third row holds a five-cell
		// button or spacer and the summary label.
		GridLayout gridLayout = new GridLayout(7, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;

		setFont(font);
		type = panelType;

		// Panels built as REH_SPACES use the reduced space columns (principal and inertia) instead
		// of the occupancy and profile ones.
		if (type==REH_SPACES)
			showDetailedSpace = false;

		spacesTable = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = spacesTable.getTable();	
		// Finds the column under the pointer by testing the hovered item's cell bounds one column
		// at a time. It records that column's header text for the per-cell tooltips and clears it
		// when the pointer is over no cell.
		table.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseHover(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				TableItem titem = spacesTable.getTable().getItem(pt);

				if (titem != null) {
					int columns = spacesTable.getTable().getColumnCount();

					for (int i = 0; i < columns; i++) {
						Rectangle rect = titem.getBounds(i);
						if ((pt.x >= rect.x) && (pt.x < (rect.x + rect.width))) {
							TableColumn column = spacesTable.getTable().getColumn(i);
							if (column != null) {
								currColHeader = column.getText();
								return;
							}
						}
					}
				}

				currColHeader = "";
			}
		});
		spacesTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		spacesTable.getTable().setFont(font);

// Events
		table.addSelectionListener(new SelectionAdapter() {
			// Selection drives the header layout switch and tells the core about the selected row.
			public void widgetSelected(SelectionEvent arg0) {
				itemSelected(spacesTable.getTable().getSelectionIndex());
			}
		});
		// On mouse up in the first column, the marker text of the clicked item decides between
		// expanding and collapsing. The action uses the table's selection index, not a position
		// computed from the click point.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent event) {
				Point pt = new Point(event.x, event.y);
				TableItem vcell = spacesTable.getTable().getItem(pt);

				if (vcell != null) {
					for (int col = 0; col < spacesTable.getTable().getColumnCount(); col++) {
						Rectangle rect = vcell.getBounds(col);
						
						if (rect.contains(pt)) {
						    // Only the marker column reacts. Any other column is left to the
						    // selection listener and the cell editors.
						    if (col == 0) {
						    	int index = spacesTable.getTable().getSelectionIndex();
						    	if (vcell.getText(col).equals("\u25BA"))
						    		openItem(index);
						    	else if (vcell.getText(col).equals("\u25BC"))
						    		closeItem(index);
						    	
						        // Recording the row after the open or close call means the first
						        // click only marks it, and a later click on the same marker
						        // toggles it.
						        if (index != -1) {
						        	FractionSpaceElement elm = elementsShow.get(index);
						        	prevSelected = elm;
						        }
						    }
						}
					}
				}
			}
		});
		// The four icon labels act on mouse down and delegate to the core, which decides what to
		// add, remove, split or merge based on its own state.
		addBtn = new Label(this, SWT.NONE);
		addBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				core.newElementAction();
			}
		});
		addBtn.setImage(SWTResourceManager.getImage(FractionSpacesTreePanel.class, "/112_16.png"));
		deleteBtn = new Label(this, SWT.NONE);
		deleteBtn.setToolTipText("Remover o elemento selecionado");
		deleteBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				core.removeElementAction();
			}
		});
		deleteBtn.setImage(SWTResourceManager.getImage(FractionSpacesTreePanel.class, "/delete_16.png"));
		splitBtn = new Label(this, SWT.NONE);
		splitBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				core.splitPressed();
			}
		});
		splitBtn.setImage(SWTResourceManager.getImage(FractionSpacesTreePanel.class, "/split.png"));
		mergeBtn = new Label(this, SWT.NONE);
		mergeBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				core.mergePressed();
			}
		});
		mergeBtn.setImage(SWTResourceManager.getImage(FractionSpacesTreePanel.class, "/converge.png"));
		// A fixed-width padding label that takes one grid cell after the four icons.
		lblNewLabel = new Label(this, SWT.NONE);
		lblNewLabel.setText("    ");
		
		Label leftSpacer = new Label(this, SWT.NONE);
		leftSpacer.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		leftSpacer.setText("");
		
		// Only ventilation panels get the occupancy profile button; other panels use a spacer of
		// the same five-cell span so the summary label stays in the same place.
		if (type==VENTILATION) {
			occProfilesBtn = new Button(this, SWT.NONE);
			occProfilesBtn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
			occProfilesBtn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					occProfilesBtnClicked();
				}
			});
			occProfilesBtn.setText("Perfis de ocupação de cálculo da ventilação");
			occProfilesBtn.setFont(font);
		} else {
			//If not occ profile button put a spacer again	
			Label rightSpacer = new Label(this, SWT.NONE);
			rightSpacer.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
			rightSpacer.setText("");
		}

		// Summary line. The placeholder text is replaced by updateResultsData on setContent and
		// refresh.
		resLbl = new Label(this, SWT.NONE);
		resLbl.setText("resLabel");
		resLbl.setAlignment(SWT.LEFT);
		resLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		resLbl.setFont(fontBold);
	}

	/**
	 * Links the panel to its editor core and loads the row icons. Tooltips for add, split and
	 * merge differ between luminaire editing (ILUMINATION panels) and space editing (every other
	 * panel).
	 */
	public void setCore(FractionSpacesEditorCore editorCore) {
		core = editorCore;

		ventilator = SWTResourceManager.getImage(FractionSpacesTreePanel.class, "/vent.png");
		space = SWTResourceManager.getImage(FractionSpacesTreePanel.class, "/spaces.png");
		subSpace = SWTResourceManager.getImage(FractionSpacesTreePanel.class, "/sub_space.png");
		lamp = SWTResourceManager.getImage(FractionSpacesTreePanel.class, "/lamps5.png");

		if (type==ILUMINATION) {
			addBtn.setToolTipText("Adicionar uma nova luminária ou conjunto");
			splitBtn.setToolTipText("Detalhar os dados da iluminação por luminárias");
			mergeBtn.setToolTipText("Simplificar os dados da iluminação de um espaço removendo as luminárias individuais");
		} else {
			addBtn.setToolTipText("Adicionar um novo espaço");
			splitBtn.setToolTipText("Dividir um espaço em subespaços");
			mergeBtn.setToolTipText("Juntar todos os subsespaços de um espaço");
		}
	}

	@Override
	protected void checkSubclass() {
	}

// Funcs	
	public void setContent(List<FractionSpaceElement> elmLst) {
		// Keeps the given list itself as the tree, then rebuilds the visible rows and the summary.
		// Later changes to that list show up only after another visibility rebuild.
		elements = elmLst;
		updateItemVisibility();
		updateResultsData();
	}

	/**
	 * Installs a new label provider and content provider on the viewer. It runs on every
	 * createHeaders call, because the cell text depends on the layout just built.
	 */
	private void setLabelProviders() {
		Display display = this.getDisplay();
		// Enables JFace per-cell tooltips, which lets getToolTipText below supply text for each
		// cell.
		ColumnViewerToolTipSupport.enableFor(spacesTable);
		spacesTable.setLabelProvider(new StyledCellLabelProvider() {
			// Picks a tooltip from the row type and the column now under the pointer
			// (currColHeader), not from the cell asked about. Returning null lets the native
			// tooltip show instead.
			@Override
			public String getToolTipText(Object obj) {
				FractionSpaceElement element = (FractionSpaceElement) obj;
				Unit unit = element.areaelm.mUnit;
				CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(unit);

				if (element.type == FSpaceElmEn.BASE_COMPONENT) {
					switch (currColHeader) {
						case profileHd:
							return element.areaelm.getOccProfile();
							
						case usageTypeHd:
							return element.areaelm.getUsageType().toName();
							
						case zoneHd:
							if (element.areaelm.isPrincipalSpace())
								return "Espaço útil";
							return "Espaço não útil";
						
						case spaceInertiaHd:
							return "- Inércia fraca se possuir, cumulativamente:\n" + 
				"i) Cobertura com isolamento pelo interior ou em esteira leve ou com elemento de revestimento com\n" + 
				"eventual caixa de ar associada com resistência térmica igual ou superior a 0,14 (m2.C)/W\n" + 
				"ii) Pavimento com isolamento pelo interior ou com revestimento de piso do tipo flutuante ou madeira\n" + 
				"ou com elemento de revestimento com eventual caixa de ar associada com resistência térmica igual ou\n" + 
				"superior a 0,14 (m2.C)/W\n" + 
				"iii) Paredes com isolamento pelo interior ou de construção leve ou em tabique ou com elementos de\n" + 
				"revestimento com eventual caixa de ar associada com resistência térmica igual ou superior\n" + 
				"a 0,14 (m2.C)/W\n" + 
				"- Inércia Média ou Forte nas restantes condições.";
							
						case nightOccupationHd:
							return "Se o espaço possui ocupação noturna ou não.";
					}
				} else if (element.type == FSpaceElmEn.ILUM_GENERAL) {
					switch (currColHeader) {
						case profileHd:
							if (element.areaelm.detailedIlumination())
								return null;
							return element.areaelm.getIlumProfile();
							
						case spaceTypeHd:
							return element.areaelm.getSpaceType().toName(calculationModelEn);
					}
				} else if (element.type == FSpaceElmEn.DETAIL_ILUM) {
					switch (currColHeader) {
						case profileHd:
							// A number of hours equal to -1 means the luminaire uses a named
							// profile. Any other value is shown as a count of operating hours,
							// e.g. "8.0 horas de funcionamento".
							if (element.ilmElm.numberHours == -1)
								return element.ilmElm.profile;
							return element.ilmElm.numberHours + " horas de funcionamento";

						case balastHd:
							return element.ilmElm.ballast.toName();
					}
				} else if (element.type == FSpaceElmEn.VENTILATION) {
					switch (currColHeader) {
						case nameHd:
							return "Dados do espaço para cálculo da ventilação pelo método Analítico e Prescritivo";
							
						case ventTypeHd:
							return element.ventElm.ventilationType.toName();

						case m_considerSpaceHd:
							return "Considerar o espaço no cálculo da ventilação.";

						case polutionTypeHd:
							return element.ventElm.polutionType.toName();

						case poolAreaHd:
							return "Apenas disponível se o tipo de emissão de poluentes for 'Piscinas'.\n Representa a área do pano de água da piscina.";
							
						case ageHd:
							return element.ventElm.ageType.toName();

						case co2Hd:
							return "Utilizar 1625 ppm para espaços apenas com ventilação natural ou espaços\nde edifícios sujeitos a grande intervenção para os quais seja demonstrada\nfalta de viabilidade para satisfazer os caudais de ar novo que são exigidos\naos edifícios novos.\nUtilizar 1250 ppm nos restantes casos.";
							
						case activityHd:
							return element.parent.areaelm.activityType.toName();
					}
				}

				return null;
			}

			@Override
			public Image getToolTipImage(Object object) {
				return null;
			}

			// Uses the native tooltip only when there is no custom text for the hovered column.
			public boolean useNativeToolTip(Object obj) {
				return getToolTipText(obj) == null;
			}

			// Fills one cell, choosing the content from the row type and the header text of the
			// cell's column. Columns not handled for a row type stay blank, so one provider serves
			// every layout.
			public void update(ViewerCell cell) {
				FractionSpaceElement element = (FractionSpaceElement) cell.getElement();
				
				int index = cell.getColumnIndex();
				Color nonEditable = display.getSystemColor(Config.nonEditableColor);
				Color editableColor = display.getSystemColor(Config.editableColor);
				TableColumn tcol = spacesTable.getTable().getColumn(index);
				String header = tcol.getText();
				String icoc = "\u25BA";
				String icoo = "\u25BC";

				// Text and colour are reset first because the same cell object is reused for other
				// rows. A case that sets neither leaves an empty, editable-coloured cell.
				cell.setText("");
				cell.setForeground(editableColor);

				if (element.type == FSpaceElmEn.BASE_COMPONENT) {
					switch (header) {
						case "":
							String ico = icoc;

							if (element.spacesOpen)
								ico = icoo;

							// Space rows show the expand marker only when their area is built from
							// sub-elements; on SPACES and REH_SPACES panels a plain space shows no
							// marker at all.
							if (!element.areaelm.definedBySubElements()) {
								if (type==SPACES || type==REH_SPACES)
									ico = "";
							}

							cell.setText(ico);
							cell.setImage(space);
							break;

						case nameHd:
							cell.setText(element.name);
							break;

						case areaHd:
							// Area and ceiling derived from sub-spaces are greyed, matching
							// canModify, which refuses these cells.
							if (element.areaelm.definedBySubElements())
								cell.setForeground(nonEditable);

							cell.setText(Double.toString(element.areaelm.getArea(true)) + " m\u00B2");
							break;

						case ceilingHd:
							if (element.areaelm.definedBySubElements())
								cell.setForeground(nonEditable);

							cell.setText(Double.toString(element.areaelm.getCeiling(true)) + " m");
							break;

						case locTypeHd:
							cell.setText(element.areaelm.getPlaceType());
							break;

						case profileHd:
							// Only useful (principal) spaces show an occupancy profile; the others
							// show "---". The profile column is blank under any layout other than
							// ALL or SPACES.
							if ((currentHeaderType==ALL || currentHeaderType==SPACES)) {
								if (element.areaelm.isPrincipalSpace())
									cell.setText(element.areaelm.getOccProfile());
								else
									cell.setText("---");
							} else
								cell.setText("");
							break;
							
						case usageTypeHd:
							if ((currentHeaderType==ALL || currentHeaderType==SPACES)) 
								cell.setText(element.areaelm.getUsageType().toName());
							else 
								cell.setText("");
							break;

						case zoneHd:
							String res = "Espaço não útil";

							if (element.areaelm.isPrincipalSpace())
								res = "Espaço útil";

							cell.setText(res);

							break;

						case principalHd:
							res = "Não";

							if (element.areaelm.isPrincipalSpace())
								res = "Sim";

							cell.setText(res);
							break;

						case spaceInertiaHd:
							res = "Fraca";

							if (element.areaelm.mDefinedSpaceInertia != InertiaEn.WEAK)
								res = "Média/Forte";

							cell.setText(res);
							break;

						case occDensHd:
							if (!element.areaelm.isPrincipalSpace()) {
								cell.setText("---");
								break;
							}

							// Density is shown rounded to 2 decimals but handed to the editor with
							// 3 decimals in getValue, so editing may reveal one more digit than
							// the cell showed.
							double occDenst = DMath.roundf(element.areaelm.getOccupDensity(), 2);
							cell.setText(Double.toString(occDenst) + " oc/m\u00B2");
							break;

						case occHd:
							if (!element.areaelm.isPrincipalSpace()) {
								cell.setText("---");
								break;
							}

							cell.setText(Integer.toString(element.areaelm.getOccupants()));
							break;
					}
				} else if (element.type == FSpaceElmEn.SUB_BASE_COMPONENT) {

					switch (header) {
						case "":

							cell.setText("\u2514");
							cell.setImage(subSpace);
							break;

						case nameHd:
							cell.setText(element.name);
							break;

						case areaHd:
							cell.setText(Double.toString(DMath.roundf(element.subAreaElm.area, 2)) + " m\u00B2");
							break;

						case ceilingHd:
							cell.setText(Double.toString(DMath.roundf(element.subAreaElm.ceiling, 2)) + " m");
							break;
					}
				} else if (element.type == FSpaceElmEn.ILUM_GENERAL) {
					switch (header) {
						case "":
							String ico = icoc;

							if (element.ilumOpen)
								ico = icoo;

							// A lighting row shows the expand marker only when its space has
							// luminaire detail rows to reveal.
							if (!element.parent.illuminationDetailElms.isEmpty())
								cell.setText(ico);

							cell.setImage(space);
							break;

						case nameHd:
						case ilNameHd:
							cell.setText(element.parent.areaelm.getName());
							cell.setForeground(nonEditable);
							break;

						case ilumHd:
							if (currentHeaderType==REH_SPACES)
								cell.setText(Double.toString(DMath.roundf(element.areaelm.getIlluminance(), 2)) + " lux");
							break;
							
						case bulbType:
							if (currentHeaderType==REH_SPACES) {	
								String text = "---";
								if (!element.areaelm.detailedIlumination())
									text=element.areaelm.bulbType().toName();
								
								cell.setText(text);
							}
							break;

						case absPowerHd:
							if (currentHeaderType==REH_SPACES) {
								// Absorbed power is greyed when the space is detailed by
								// luminaires, because it then comes from them and canModify
								// refuses it.
								cell.setText(Double.toString(DMath.roundf(element.areaelm.getAbsorbedPower(false), 2)) + " W");

								if (element.areaelm.detailedIlumination())
									cell.setForeground(nonEditable);
							}
							break;

						case powerRedHd:
							if (currentHeaderType==REH_SPACES) {
								if (element.areaelm.isPrincipalSpace()) {
									cell.setText(Double.toString(DMath.roundf(element.areaelm.getHeatLoadReduction(), 2)));
									
									if (element.areaelm.detailedIlumination())
										cell.setForeground(nonEditable);
								} else {
									cell.setText("---");
									cell.setForeground(nonEditable);
								}
								
							}
							break;

						case profileHd:
							if (currentHeaderType==REH_SPACES) {
								if (!element.areaelm.detailedIlumination()) {
									if (element.areaelm.ilumProfileDefinedByNumberHours())
										cell.setText(Double.toString(element.areaelm.getIlumNumberHours()));
									else
										cell.setText(element.areaelm.getIlumProfile());
								} else {
									 cell.setText("---");
									 cell.setForeground(nonEditable);
								}
							}
							break;

						case spaceTypeHd:
							Unit unit = element.areaelm.mUnit;
							CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(unit);

							if (currentHeaderType==REH_SPACES)
								cell.setText(element.areaelm.getSpaceType().toName(calculationModelEn));
							else {
								cell.setText("");
								cell.setForeground(nonEditable);
							}
							break;
							
						case dpiHd:
							if (currentHeaderType==REH_SPACES) {
								double dpi = element.areaelm.getDpi();
								cell.setText(Double.toString(DMath.roundf(dpi, 2)) + " (W/m²)/100lux");
								cell.setForeground(nonEditable);
							}
							break;

						case refIlumHd:
							if (currentHeaderType==REH_SPACES) {
								double refIlum = RECSAuxCalc.getRefLigthningHeatDensity(element.areaelm);
								refIlum = DMath.roundf(refIlum, 2);
								cell.setText(Double.toString(refIlum) + " W/m\u00B2");
								cell.setForeground(nonEditable);
							}
							break;

						case heatingDensHd:
							if (currentHeaderType==REH_SPACES) {
								double dens = RECSAuxCalc.getInternalLightningDensity(element.areaelm);
								dens = DMath.roundf(dens, 2);
								cell.setText(Double.toString(dens) + " W/m\u00B2");
								cell.setForeground(nonEditable);
							}
							break;
					}
				} else if (element.type == FSpaceElmEn.DETAIL_ILUM) {
					switch (header) {
						case "":
							cell.setImage(lamp);
							break;

						case ilNameHd:
						case nameHd:
							cell.setText(element.ilmElm.name);
							break;

						case balastHd:
							if (currentHeaderType==ILUMINATION)
								cell.setText(element.ilmElm.ballast.toName());
							break;
							
						case bulbType:
							if (currentHeaderType==ILUMINATION)
								cell.setText(element.ilmElm.m_bulbType.toName());
							break;

						case IAHd:
							if (currentHeaderType==ILUMINATION) {
								// Current and power factor apply only to ballasts with data; for
								// other ballast types the cell shows "---" and is greyed, and the
								// power cell becomes the editable one instead.
								if (element.ilmElm.ballast == BallastTypeEn.WITH_DATA)
									cell.setText(Double.toString(DMath.roundf(element.ilmElm.intensityCurrent, 2)) + " A");
								else {
									cell.setText("---");
									cell.setForeground(nonEditable);
								}
							}
							break;

						case lambdaHd:
							if (currentHeaderType==ILUMINATION) {
								if (element.ilmElm.ballast == BallastTypeEn.WITH_DATA)
									cell.setText(Double.toString(DMath.roundf(element.ilmElm.powerFactor, 2)));
								else {
									cell.setText("---");
									cell.setForeground(nonEditable);
								}
							}
							break;

						case unitsHd:
							if (currentHeaderType==ILUMINATION) {
								// The unit suffix follows the ballast kind: counts are of ballasts
								// when the ballast has data and of lamps otherwise, e.g. 4 with
								// data shows "4 baltrs".
								String units = " lamp";
								if (element.ilmElm.ballast == BallastTypeEn.WITH_DATA)
									units = " baltrs";

								cell.setText(Integer.toString(element.ilmElm.quantity) + units);
							}
							break;

						case ilumHd:
							cell.setText("--");
							cell.setForeground(nonEditable);
							break;

						case powerHd:
							if (currentHeaderType==ILUMINATION) {
								cell.setText(Double.toString(DMath.roundf(element.ilmElm.getSingleIluminationPower(), 2)) + " W");

								if (element.ilmElm.ballast == BallastTypeEn.WITH_DATA)
									cell.setForeground(nonEditable);
							}
							break;

						case powerRedHd:
							if (currentHeaderType==ILUMINATION) {
								if (element.parent.areaelm.isPrincipalSpace()) {
									cell.setText(Double.toString(DMath.roundf(element.ilmElm.heatReduction, 2)));
								} else {
									cell.setText("---");
									cell.setForeground(nonEditable);
								}
							}
							break;

						case profileHd:
							if (currentHeaderType==ILUMINATION) {
								// A number of hours other than -1 replaces the profile name with
								// that count.
								if (element.ilmElm.numberHours != -1)
									cell.setText(Double.toString(element.ilmElm.numberHours));
								else
									cell.setText(element.ilmElm.profile);
							}
							break;

						case FoTypeHd:
							if (currentHeaderType==ILUMINATION)
								cell.setText(element.ilmElm.foType.toName());
							break;

						case FoHd:
							if (currentHeaderType==ILUMINATION) {
								cell.setText(Double.toString(DMath.roundf(element.ilmElm.getFo(), 2)));

								// Fo (and Fd below) can be typed only when the control type is
								// OTHER; any other type makes the value derived, so it is greyed.
								if (element.ilmElm.foType != LigthControlSystemEn.OTHER)
									cell.setForeground(nonEditable);
							}
							break;

						case FdTypeHd:
							if (currentHeaderType==ILUMINATION)
								cell.setText(element.ilmElm.fdType.toName());

							break;

						case FdHd:
							if (currentHeaderType==ILUMINATION) {
								cell.setText(Double.toString(DMath.roundf(element.ilmElm.getFd(), 2)));

								if (element.ilmElm.fdType != LigthControlSystemEn.OTHER)
									cell.setForeground(nonEditable);
							}
							break;

						case controlPowerHd:
							cell.setText(Double.toString(DMath.roundf(element.ilmElm.controlSystemPower, 2)) + " W");
							break;

						case lampPowerHd:
							if (currentHeaderType==ILUMINATION)
								cell.setText(Double.toString(DMath.roundf(element.ilmElm.getIluminationPower(), 2)) + " W");
							break;

						case conjPowerHd:
						case absPowerHd:
							cell.setText(Double.toString(DMath.roundf(element.ilmElm.getTotalPower(), 2)) + " W");
							break;
					}
				} else if (element.type == FSpaceElmEn.VENTILATION) {
					switch (header) {
						case "":
							cell.setImage(ventilator);
							break;

						case nameHd:
							cell.setText(element.ventElm.parent.getName());
							break;

						case m_considerSpaceHd:
							if (element.ventElm.m_considerInVentilation)
								cell.setText("Sim");
							else
								cell.setText("Não");
							break;

						case volHd:
							cell.setText(Double.toString(element.ventElm.parent.getVolume(true)) + " m\u00B3");
							break;

						case ageHd:
							cell.setText(element.ventElm.ageType.toName());
							break;

						case co2Hd:
							cell.setText(Double.toString(element.ventElm.getCo2Limiar()) + " ppm");
							break;

						case ventTypeHd:
							String text = element.ventElm.ventilationType.toName();
							cell.setText(text);
							break;

						case ventEffHd:
							double eff = element.ventElm.ventilationType.toEff();
							cell.setText(Double.toString(eff));
							break;

						case activityHd:
							text = element.ventElm.parent.activityType.toName();
							cell.setText(text);
							break;

						case polutionTypeHd:
							text = element.ventElm.polutionType.toName();
							cell.setText(text);
							break;
							
						case poolAreaHd:
							// A negative pool area marks a space with no pool area; it shows
							// "---", greyed, while a value such as 12.345 shows as "12.35 m²".
							double area = element.ventElm.getPoolArea();
							boolean editable = true; 
							String result = DMath.roundf(area, 2) + " m\u00B2";
							
							if (area < 0) {
								result = "---";
								editable = false;
							}
							
							cell.setText(result);
							
							if (!editable)
								cell.setForeground(nonEditable);
							
							break;

						case flowAnalEffHd:
							cell.setText(Double.toString(DMath.roundf(element.ventElm.getEffectiveAnaliticFlow(), 2)) + " m³/h");
							break;

						case flowAnalHd:
							cell.setText(Double.toString(DMath.roundf(element.ventElm.getAnaliticFlow(), 2)) + " m³/h");
							break;

						case flowPresHd:
							cell.setText(Double.toString(DMath.roundf(element.ventElm.getPrescFlow(true), 2)) + " m³/h");
							break;
					}
				}
			}

			@Override
			public void addListener(ILabelProviderListener arg0) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isLabelProperty(Object arg0, String arg1) {
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener arg0) {

			}
		});

		// The viewer input is expected to be a List (elementsShow), and its elements become the
		// rows in list order.
		spacesTable.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object input) {	
				return ((List<?>) input).toArray();
			}

			@Override
			public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
			}

			@Override
			public void dispose() {
			}
		});
	}

	//Cell editors
	private void attachCellEditors(final TableViewer areaTable) {
		// Builds the editors, column properties and cell modifier for the current layout. It reads
		// core.unit, so the core must be set first, and the combo label lists built here are the
		// same lists getValue and modify use to map values to indices.
		final Table tab = areaTable.getTable();

		// Selection Listener
		tab.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				TableItem[] selectionLst = tab.getSelection();

				if (selectionLst.length > 0) {
					
				}
			}
		});

		// Key Listener
		if (tableKeyListener == null) {
		// Handles '+' and '-' on the whole table. '+' adds on release only after a press seen
		// here, while '-' removes on release alone.
		tableKeyListener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent event) {
				if (event.character == '+') {
					if (addOnRelease)
						core.newElementAction();

					addOnRelease = false;
				} else if (event.character == '-')
					core.removeElementAction();
			}

			@Override
			public void keyPressed(KeyEvent event) {
				if (event.character == '+')
					addOnRelease = true;
			}
		};
		tab.addKeyListener(tableKeyListener);
		}

		/* Prepare el data for the combo's
		 * Area usage
		 */
		Unit unit = core.unit;
		// Profile names come from the unit's RECS data. With no RECS data the list is empty, and
		// any profile lookup falls back to index 0.
		Project project = unit.getProject();
		UnitRecsData recsdata = unit.getRecsData();
		List<String> profileNames = new ArrayList<String>();
		
		if (recsdata != null) {
			for (UsageProfile profile : recsdata.mUsageProfiles)
				profileNames.add(profile.profileName);
		}
		
		String[] profileArray = profileNames.toArray(new String[0]);

		// Lighting layouts get an editable profile combo so a value not in the list can be typed;
		// the space layouts only allow choosing an existing profile.
		if (currentHeaderType==REH_SPACES || currentHeaderType==ILUMINATION)
			profileCombo = new ComboBoxCellEditor(tab, profileArray);
		else
			profileCombo = new ComboBoxCellEditor(tab, profileArray, SWT.READ_ONLY);

		// Usage types are limited to those valid for this unit type and the project's fraction
		// type, so a stored usage outside that list shows as the first entry.
		List<UnitUsageTypeEn> usages = UnitUsageTypeEn.getList(unit.getUnitType(), project.getBuildingFractionsType());
		List<String> usageNames = new ArrayList<String>();

		for (UnitUsageTypeEn fusage : usages)
			usageNames.add(fusage.toName());

		// Espaços
		List<String> susageLst = new ArrayList<String>();
		CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(unit);

		for (SpaceUsageTypeEn susage : SpaceUsageTypeEn.values())
			susageLst.add(susage.toName(calculationModelEn));

		// Tipo de lampadas 
		List<String> bulbTypesLst = new ArrayList<String>();

		for (BulbTypeEn btype : BulbTypeEn.values())
			bulbTypesLst.add(btype.toName());

		// Tipo de Balastro
		List<String> ballastNames = new ArrayList<String>();

		for (BallastTypeEn bal : BallastTypeEn.values())
			ballastNames.add(bal.toName());

		// Controle
		List<String> strControlLst = new ArrayList<String>();

		for (LigthControlSystemEn lsys : LigthControlSystemEn.values())
			strControlLst.add(lsys.toName());
		
		// Ages
		List<String> ageLst = new ArrayList<String>();

		for (AgeTypeEn item : AgeTypeEn.values())
			ageLst.add(item.toName());
		
		// Posicao ventilacao		
		List<String> vposLst = new ArrayList<String>();

		for (VentilationPosTypeEn item : VentilationPosTypeEn.values())
			vposLst.add(item.toName());
		
		// Activity		
		List<String> activityLst = new ArrayList<String>();

		for (ActivityTypeEn item : ActivityTypeEn.values())
			activityLst.add(item.toName());
		
		// Poluição
		List<String> polLst = new ArrayList<String>();

		for (PolutionTypeEn item : PolutionTypeEn.values())
			polLst.add(item.toName());		
		
		/*
		 * Prepare the editors
		 */
		List<CellEditor> ceditorLst = new ArrayList<CellEditor>();

		// Editors are added in exactly the order createHeaders adds headers for the same layout,
		// one per column, with null for read-only columns. Adding or moving a header needs the
		// same change here.
		if (currentHeaderType==ALL || currentHeaderType==SPACES) {
			// Fusage combo
			String[] fusageArray = usageNames.toArray(new String[0]);
			ComboBoxCellEditor fusageCombo = new ComboBoxCellEditor(tab, fusageArray, SWT.READ_ONLY);

			// Space type
			ComboBoxCellEditor spaceType = new ComboBoxCellEditor(tab, new String[] { "Espaço útil", "Espaço não útil" },
					SWT.READ_ONLY);
			// Espaço útil combo
			ComboBoxCellEditor principalZone = new ComboBoxCellEditor(tab, new String[] { "Sim", "Não" }, SWT.READ_ONLY);
			// Inercia combo
			ComboBoxCellEditor inertiaChooser = new ComboBoxCellEditor(tab, new String[] { "Fraca", "Média/Forte" }, SWT.READ_ONLY);

			// Marker, name, area and ceiling come first; area and ceiling use the formula editor.
			// The remaining editors follow the detailed or reduced column set, just as the headers
			// do.
			ceditorLst.add(null);
			ceditorLst.add(new TextCellEditor(tab));
			ceditorLst.add(new FormulaDialogCellEditor(tab));
			ceditorLst.add(new FormulaDialogCellEditor(tab));

			if (showDetailedSpace) {
				ceditorLst.add(profileCombo);
				ceditorLst.add(fusageCombo);
				ceditorLst.add(spaceType);
				ceditorLst.add(new TextCellEditor(tab));
				ceditorLst.add(new TextCellEditor(tab));
			} else {
				ceditorLst.add(principalZone);
				ceditorLst.add(inertiaChooser);
			}

		} else if (currentHeaderType==REH_SPACES) {
			// Space type
			ComboBoxCellEditor stypeCombo = new ComboBoxCellEditor(tab, susageLst.toArray(new String[0]), SWT.READ_ONLY);
			// Lampadas
			ComboBoxCellEditor btypeCombo = new ComboBoxCellEditor(tab, bulbTypesLst.toArray(new String[0]), SWT.READ_ONLY);

			// Matches marker, name, illuminance, lamp type, absorbed power (formula), load
			// reduction, profile, space type, DPI, then the two read-only density columns.
			ceditorLst.add(null);
			ceditorLst.add(null);
			ceditorLst.add(new TextCellEditor(tab));
			ceditorLst.add(btypeCombo);
			ceditorLst.add(new FormulaDialogCellEditor(tab));
			ceditorLst.add(new TextCellEditor(tab));
			ceditorLst.add(profileCombo);
			ceditorLst.add(stypeCombo);
			ceditorLst.add(new TextCellEditor(tab));
			ceditorLst.add(null);
			ceditorLst.add(null);
		} else if (currentHeaderType==ILUMINATION) {
			// Controlo de preseinca
			ComboBoxCellEditor fcontrol = new ComboBoxCellEditor(tab, strControlLst.toArray(new String[0]), SWT.READ_ONLY);
			// Balastro
			ComboBoxCellEditor ballastCombo = new ComboBoxCellEditor(tab, ballastNames.toArray(new String[0]), SWT.READ_ONLY);
			// Lampadas
			ComboBoxCellEditor btypeCombo = new ComboBoxCellEditor(tab, bulbTypesLst.toArray(new String[0]), SWT.READ_ONLY);
			
			// Matches marker, name, ballast, lamp, current, power factor, units, power (formula),
			// load reduction, profile, Fo type, Fo, Fd type, Fd, control power, then the two
			// read-only power totals.
			ceditorLst.add(null);
			ceditorLst.add(new TextCellEditor(tab));
			ceditorLst.add(ballastCombo);
			ceditorLst.add(btypeCombo);
			ceditorLst.add(new TextCellEditor(tab));
			ceditorLst.add(new TextCellEditor(tab));
			ceditorLst.add(new TextCellEditor(tab));
			ceditorLst.add(new FormulaDialogCellEditor(tab));
			ceditorLst.add(new TextCellEditor(tab));
			ceditorLst.add(profileCombo);
			ceditorLst.add(fcontrol);
			ceditorLst.add(new TextCellEditor(tab));
			// One control-type combo is reused for both the Fo type and Fd type columns, since
			// both pick from the same list of light control systems.
			ceditorLst.add(fcontrol);
			ceditorLst.add(new TextCellEditor(tab));
			ceditorLst.add(new TextCellEditor(tab));
			ceditorLst.add(null);
			ceditorLst.add(null);
		} else if (currentHeaderType==VENTILATION) {
			// Faixa etária
			ComboBoxCellEditor ageCombo = new ComboBoxCellEditor(tab, ageLst.toArray(new String[0]), SWT.READ_ONLY);
			// Limiar CO2
			ComboBoxCellEditor co2control = new ComboBoxCellEditor(tab, new String[]{"1250 ppm", "1625 ppm"}, SWT.READ_ONLY);
			// Considerar no cálculo
			ComboBoxCellEditor considerControl = new ComboBoxCellEditor(tab, new String[]{"Sim", "Não"}, SWT.READ_ONLY);
			// Tipo ventilação
			ComboBoxCellEditor vposCombo = new ComboBoxCellEditor(tab, vposLst.toArray(new String[0]), SWT.READ_ONLY);
			// Tipo actividade
			ComboBoxCellEditor actCombo = new ComboBoxCellEditor(tab, activityLst.toArray(new String[0]), SWT.READ_ONLY);
			// Tipo poluentes
			ComboBoxCellEditor polCombo = new ComboBoxCellEditor(tab, polLst.toArray(new String[0]), SWT.READ_ONLY);
		
			// Matches marker, name, consider, volume, age, CO2 threshold, ventilation method,
			// efficacy, activity, pollutants, pool area and the three read-only flow columns.
			ceditorLst.add(null);
			ceditorLst.add(null);
			ceditorLst.add(considerControl);
			ceditorLst.add(null); //Volume
			ceditorLst.add(ageCombo);
			ceditorLst.add(co2control);
			ceditorLst.add(vposCombo);
			ceditorLst.add(null); //Eficacia
			ceditorLst.add(actCombo);
			ceditorLst.add(polCombo);
			ceditorLst.add(new TextCellEditor(tab));
			ceditorLst.add(null);
			ceditorLst.add(null);
			ceditorLst.add(null);
		}

		// Editors are matched to columns by position, so the list length must equal the column
		// count built for this layout.
		areaTable.setCellEditors(ceditorLst.toArray(new CellEditor[0]));

		// Column properties are the header names
		String[] headerArr = headerLst.toArray(new String[0]);
		// With the header texts as column properties, the modifier below receives the header text
		// and can switch on the same constants as the label provider.
		areaTable.setColumnProperties(headerArr);

		// Set the cell modifier.
		areaTable.setCellModifier(new ICellModifier() {
			// Allows editing only when the row type matches the current layout: space rows under
			// ALL, sub-space rows under SPACES, lighting rows under REH_SPACES, luminaire rows
			// under ILUMINATION and ventilation rows under VENTILATION. Any other pairing is
			// refused.
			@Override
			public boolean canModify(Object element, String property) {
				FractionSpaceElement baelm = (FractionSpaceElement) element;

				// Inside this branch, columns not listed default to editable. Read-only columns
				// are still protected because their editor slot is null.
				if (baelm.type == FSpaceElmEn.BASE_COMPONENT && currentHeaderType==ALL) {
					switch (property) {
						case areaHd:
							return !baelm.areaelm.definedBySubElements();

						case zoneHd:
							return true;

						case principalHd:
							return true;

						case spaceInertiaHd:
							return true;

						case ceilingHd:
							return !baelm.areaelm.definedBySubElements();

						case occDensHd:
							return baelm.areaelm.isPrincipalSpace();

						case occHd:
							return baelm.areaelm.isPrincipalSpace();

						case profileHd:
							return baelm.areaelm.isPrincipalSpace();

						default:
							return true;
					}
				} else if (baelm.type == FSpaceElmEn.SUB_BASE_COMPONENT && currentHeaderType==SPACES) {
					// Sub-spaces can only change name, area and ceiling. These are also the only
					// columns the label provider fills for them.
					switch (property) {
						case nameHd:
						case areaHd:
						case ceilingHd:
							return true;

						default:
							return false;
					}
				} else if (baelm.type == FSpaceElmEn.ILUM_GENERAL && currentHeaderType==REH_SPACES) {
					switch (property) {
						case powerHd:
							return !baelm.areaelm.detailedIlumination();
	
						case bulbType:
							return !baelm.areaelm.detailedIlumination();
							
						case powerRedHd:
							return !baelm.areaelm.detailedIlumination() && baelm.areaelm.isPrincipalSpace(); 
	
						case absPowerHd:
						case profileHd:
							return !baelm.areaelm.detailedIlumination();

						case dpiHd:
							// The DPI cell is editable only for the T101 space type; for other
							// types it stays derived.
							return baelm.areaelm.getSpaceType() == SpaceUsageTypeEn.T101;

						default:
							return true;
					}
				} else if (baelm.type == FSpaceElmEn.DETAIL_ILUM && currentHeaderType==ILUMINATION) {
					switch (property) {
						case IAHd:
						case lambdaHd:
							return baelm.ilmElm.ballast == BallastTypeEn.WITH_DATA;
	
						case powerHd:
							return baelm.ilmElm.ballast != BallastTypeEn.WITH_DATA;
	
						case powerRedHd:
							return baelm.parent.areaelm.isPrincipalSpace(); 
	
						case FoHd:
							return baelm.ilmElm.foType == LigthControlSystemEn.OTHER;
	
						case FdHd:
							return baelm.ilmElm.fdType == LigthControlSystemEn.OTHER;
	
						case controlPowerHd:
							// Control device power is editable when at least one of Fo or Fd has a
							// control type other than NONE.
							return baelm.ilmElm.foType != LigthControlSystemEn.NONE || baelm.ilmElm.fdType != LigthControlSystemEn.NONE;
	
						default:
							return true;
					}
				} else if (baelm.type == FSpaceElmEn.VENTILATION && currentHeaderType==VENTILATION) {
					switch (property) {
						case ageHd:
						case m_considerSpaceHd:
						case co2Hd:
						case ventTypeHd:
						case activityHd:
						case polutionTypeHd:
							return true;
						case poolAreaHd:
							// Pool area is editable only when the pollutant type is POOLS, the
							// same case in which the label shows a value.
							return baelm.ventElm.polutionType==PolutionTypeEn.POOLS;
					}
				}

				// Reached for rows whose type does not match the layout and for ventilation
				// columns not listed, such as volume or the flows.
				return false;
			}

			// Returns the value the editor starts from: a String for text and formula editors, or
			// an Integer list index for combo editors. It also records currentSpace and
			// currentHeader for the later modify call.
			@Override
			public Object getValue(Object element, String property) {
				FractionSpaceElement felement = (FractionSpaceElement) element;
				currentSpace = felement;
				currentHeader = property;
				
				if (felement.type == FSpaceElmEn.BASE_COMPONENT) {
					AreaElement areaelm = felement.areaelm;

					switch (property) {
						case nameHd:
							return areaelm.getName();

						case areaHd:
							// A stored formula takes priority over the number, so the formula
							// editor opens on the expression; e.g. "4*5" is shown instead of 20.0.
							if (areaelm.getAreaFormula() != null && !areaelm.getAreaFormula().isEmpty())
								return areaelm.getAreaFormula();

							return Double.toString(areaelm.getArea());

						case ceilingHd:
							if (areaelm.getCeilingFormula() != null && !areaelm.getCeilingFormula().isEmpty())
								return areaelm.getCeilingFormula();

							return Double.toString(areaelm.getCeiling());

						case profileHd:
							// The index comes from the profileNames list the combo was built from.
							// A name not in it, including an empty list, falls back to index 0.
							int index = profileNames.indexOf(areaelm.getOccProfile());
							
							if (index < 0)
								index = 0;

							return index;

						case usageTypeHd:
							index = usages.indexOf(areaelm.getUsageType());

							if (index < 0)
								index = 0;

							return index;

						// Index 0 is the first combo entry ("Espaço útil" or "Sim") for a
						// principal space, and index 1 is the other entry.
						case zoneHd:
						case principalHd:
							if (areaelm.isPrincipalSpace())
								return 0;

							return 1;

						case spaceInertiaHd:
							if (areaelm.mDefinedSpaceInertia == InertiaEn.WEAK)
								return 0;

							return 1;

						case occDensHd:
							double occDenst = DMath.roundf(areaelm.getOccupDensity(), 3);
							return Double.toString(occDenst);

						case occHd:
							return Integer.toString(areaelm.getOccupants());
					}
				} else if (felement.type == FSpaceElmEn.SUB_BASE_COMPONENT) {
					AreaElement.SubAreaElement areaelm = felement.subAreaElm;

					switch (property) {
						case nameHd:
							return areaelm.name;

						case areaHd:
							if (areaelm.areaFormula != null && !areaelm.areaFormula.isEmpty())
								return areaelm.areaFormula;

							return Double.toString(areaelm.area);

						case ceilingHd:
							if (areaelm.ceilingFormula != null && !areaelm.ceilingFormula.isEmpty())
								return areaelm.ceilingFormula;

							return Double.toString(areaelm.ceiling);
					}
				} else if (felement.type == FSpaceElmEn.ILUM_GENERAL) {
					AreaElement areaelm = felement.areaelm;

					switch (property) {
						case ilumHd:
							return Double.toString(areaelm.getIlluminance());

						case bulbType:
							int index = bulbTypesLst.indexOf(felement.areaelm.bulbType().toName());

							if (index < 0)
								index = 0;

							return index;
							
						case absPowerHd:
							if (areaelm.getAbsorbedPowerFormula() != null && !areaelm.getAbsorbedPowerFormula().isEmpty())
								return areaelm.getAbsorbedPowerFormula();

							return Double.toString(areaelm.getAbsorbedPower(false));

						case powerRedHd:
							return Double.toString(areaelm.getHeatLoadReduction());

						case profileHd:
							// A profile given as a number of hours has no matching name, so the
							// combo opens on index 0.
							if (areaelm.ilumProfileDefinedByNumberHours()) 
								return 0;
								
							index = profileNames.indexOf(areaelm.getIlumProfile());
							
							if (index < 0)
								index = 0;

							return index;

						case spaceTypeHd:
							Unit unit = areaelm.mUnit;
							CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(unit);
							index = susageLst.indexOf(areaelm.getSpaceType().toName(calculationModelEn));

							if (index < 0)
								index = 0;

							return index;
							
						case dpiHd:
							double dpi = areaelm.getDpi();
							return Double.toString(dpi);
					}
				} else if (felement.type == FSpaceElmEn.DETAIL_ILUM) {
					switch (property) {
						case ilNameHd:
							return felement.ilmElm.name;

						case balastHd:
							int index = ballastNames.indexOf(felement.ilmElm.ballast.toName());

							if (index < 0)
								index = 0;

							return index;
							
						case bulbType:
							index = bulbTypesLst.indexOf(felement.ilmElm.m_bulbType.toName());

							if (index < 0)
								index = 0;

							return index;
							
						case IAHd:
							return Double.toString(felement.ilmElm.intensityCurrent);

						case lambdaHd:
							return Double.toString(felement.ilmElm.powerFactor);

						case unitsHd:
							return Integer.toString(felement.ilmElm.quantity);

						case powerHd:
							return Double.toString(felement.ilmElm.getSingleIluminationPower());

						case powerRedHd:
							return Double.toString(felement.ilmElm.heatReduction);

						case profileHd:
							if (felement.ilmElm.numberHours != -1)
								return 0;

							index = profileNames.indexOf(felement.ilmElm.profile);

							if (index < 0)
								index = 0;

							return index;

						case FoTypeHd:
							index = strControlLst.indexOf(felement.ilmElm.foType.toName());

							if (index < 0)
								index = 0;

							return index;

						case FoHd:
							return Double.toString(felement.ilmElm.foValue);

						case FdTypeHd:
							index = strControlLst.indexOf(felement.ilmElm.fdType.toName());

							if (index < 0)
								index = 0;

							return index;

						case FdHd:
							return Double.toString(felement.ilmElm.fdValue);

						case controlPowerHd:
							return Double.toString(felement.ilmElm.controlSystemPower);
					}
				} else if (felement.type == FSpaceElmEn.VENTILATION) {
					switch (property) {
						case ageHd:
							int index = ageLst.indexOf(felement.ventElm.ageType.toName());

							if (index < 0)
								index = 0;

							return index;

						case co2Hd:
							// Index 0 is the "1250 ppm" entry, used when the threshold is the
							// normal one; otherwise index 1 picks "1625 ppm".
							if (felement.ventElm.normalLimiar)
								return 0;

							return 1;
							
						case m_considerSpaceHd:
							if (felement.ventElm.m_considerInVentilation)
								return 0;

							return 1;

						case ventTypeHd:
							index = vposLst.indexOf(felement.ventElm.ventilationType.toName());

							if (index < 0)
								index = 0;

							return index;

						case activityHd:
							index = activityLst.indexOf(felement.ventElm.parent.activityType.toName());

							if (index < 0)
								index = 0;

							return index;

						case polutionTypeHd:
							index = polLst.indexOf(felement.ventElm.polutionType.toName());

							if (index < 0)
								index = 0;

							return index;

						case poolAreaHd:
							return Double.toString(felement.ventElm.poolArea);
					}
				}

				// Returned for columns no branch handles. The text is only seen if such a column
				// also has an editor.
				return "-";
			}

			// Sends the edited value to the matching core method. The cast follows the editor
			// kind: Integer index for combos, String for text and formula editors. The core
			// updates the model and is expected to refresh the panel.
			@Override
			public void modify(Object tableItem, String property, Object newText) {
				String lproperty = property;
				
				// Without a prior getValue there is no target row, so the edit is dropped.
				if (currentSpace==null)
					return;

				//--------------- Base Component
				if (currentSpace.type == FSpaceElmEn.BASE_COMPONENT) {
					switch (lproperty) {
						case nameHd:
							core.spaceElementNameChanged(currentSpace, (String) newText);
							break;

						case areaHd:
							core.spaceElementAreaChanged(currentSpace, (String) newText);
							break;

						case ceilingHd:
							core.spaceElementCeilingChanged(currentSpace, (String) newText);
							break;

						case profileHd:
							core.spaceElementProfileChanged(currentSpace, (int) newText);
							break;
							
						case usageTypeHd:
							core.spaceElementUsageChanged(currentSpace, (int) newText);
							break;

						case zoneHd:
						case principalHd:
							core.spaceElementZoneChanged(currentSpace, (int) newText);
							break;

						case spaceInertiaHd:
							core.spaceElementInertiaChanged(currentSpace, (int) newText);
							break;

						case occDensHd:
							core.spaceElementOccDensityChanged(currentSpace, (String) newText);
							break;

						case occHd:
							core.spaceElementOccChanged(currentSpace, (String) newText);
							break;
					}
				//--------------- Sub-Base Component
				} else if (currentSpace.type == FSpaceElmEn.SUB_BASE_COMPONENT) {
					switch (lproperty) {
						case nameHd:
							core.subSpaceElementNameChanged(currentSpace, (String) newText);
							break;

						case areaHd:
							core.subSpaceElementAreaChanged(currentSpace, (String) newText);
							break;

						case ceilingHd:
							core.subSpaceElementCeilingChanged(currentSpace, (String) newText);
							break;
					}
				//--------------- General Ilumination
				} else if (currentSpace.type == FSpaceElmEn.ILUM_GENERAL) {
					switch (lproperty) {
						case ilumHd:
							core.ilumIlumChanged(currentSpace, (String) newText);
							break;

						case absPowerHd:
							core.ilumAbsPowerChanged(currentSpace, (String) newText);
							break;

						case powerRedHd:
							core.ilumPowerRedChanged(currentSpace, (String) newText);
							break;

						case bulbType:
							core.bulbTypeChanged(currentSpace, (int) newText);
							break;
							
						case profileHd:
							// An index of -1 means no list entry is selected in the editable
							// profile combo, so the typed text is read from the combo control and
							// passed as a profile name.
							int sel = (int) newText;

							if (sel == -1) {
								String text = ((CCombo) profileCombo.getControl()).getText();
								core.ilumProfileChanged(currentSpace, text);
							} else
								core.ilumProfileChanged(currentSpace, sel);
							break;

						case spaceTypeHd:
							core.ilumSpaceTypeChanged(currentSpace, (int) newText);
							break;

						case dpiHd:
							core.ilumDpiChanged(currentSpace, (String) newText);
							break;
					}
				//--------------- Detail Ilumination
				} else if (currentSpace.type == FSpaceElmEn.DETAIL_ILUM) {
					switch (lproperty) {
						case ilNameHd:
							core.ilumDetNameChanged(currentSpace, (String) newText);
							break;

						case balastHd:
							core.ilumDetBallastTypeChanged(currentSpace, (int) newText);
							break;

						case bulbType:
							core.bulbTypeChanged(currentSpace, (int) newText);
							break;
							
						case IAHd:
							core.ilumDetIaChanged(currentSpace, (String) newText);
							break;

						case lambdaHd:
							core.ilumDetLambdaChanged(currentSpace, (String) newText);
							break;

						case unitsHd:
							core.ilumDetUnitsChanged(currentSpace, (String) newText);
							break;

						case powerHd:
							core.ilumDetPowerChanged(currentSpace, (String) newText);
							break;

						case powerRedHd:
							core.ilumDetPowerRedChanged(currentSpace, (String) newText);
							break;

						case profileHd:
							int sel = (int) newText;

							if (sel == -1) {
								String text = ((CCombo) profileCombo.getControl()).getText();
								core.ilumDetProfileChanged(currentSpace, text);
							} else
								core.ilumDetProfileChanged(currentSpace, sel);
							break;

						case FoTypeHd:
							core.ilumDetFoTypeChanged(currentSpace, (int) newText);
							break;

						case FoHd:
							core.ilumDetFoChanged(currentSpace, (String) newText);
							break;

						case FdTypeHd:
							core.ilumDetFdTypeChanged(currentSpace, (int) newText);
							break;

						case FdHd:
							core.ilumDetFdChanged(currentSpace, (String) newText);
							break;

						case controlPowerHd:
							core.ilumDetControlPowerChanged(currentSpace, (String) newText);
							break;
					}
				//--------------- Ventilation
				} else if (currentSpace.type == FSpaceElmEn.VENTILATION) {
					switch (lproperty) {
						case ageHd:
							core.ventAgeChanged(currentSpace, (int) newText);
							break;

						case m_considerSpaceHd:
							core.ventConsiderChanged(currentSpace, (int) newText);
							break;
							
						case co2Hd:
							core.ventCo2Changed(currentSpace, (int) newText);
							break;

						case ventTypeHd:
							core.ventTypeChanged(currentSpace, (int) newText);
							break;

						case activityHd:
							core.ventActivityChanged(currentSpace, (int) newText);
							break;

						case polutionTypeHd:
							core.ventPollutionTypeChanged(currentSpace, (int) newText);
							break;

						case poolAreaHd:
							core.ventPoolAreaChanged(currentSpace, (String) newText);
							break;
					}
				}
			}
		});
	}

	/**
	 * Sets a column tooltip per header for the current layout. Each column is cleared first, so a
	 * column reused from a previous layout does not keep the old text.
	 */
	private void createColTooltips() {
		for (TableColumn column : spacesTable.getTable().getColumns()) {
			String cname = column.getText();
			column.setToolTipText(null);

			if (currentHeaderType==ALL || currentHeaderType==SPACES) {
				switch (cname) {
					case nameHd:
						column.setToolTipText("O nome ou designação do espaço da fracção");
						break;

					case areaHd:
						column.setToolTipText("Área do espaço (pode ser uma fórmula)");
						break;

					case ceilingHd:
						column.setToolTipText("Pé-direito médio do espaço (pode ser uma fórmula)");
						break;

					case locTypeHd:
						column.setToolTipText("Tipo de local pré-definido pelo utilizador");
						break;

					case profileHd:
						column.setToolTipText("Perfil de ocupação do espaço");
						break;
						
					case usageTypeHd:
						column.setToolTipText("Tipo de utilização do espaço para efeitos de descrição para a Adene");
						break;

					case zoneHd:
						column.setToolTipText("Se é um espaço é útil ou não útil");
						break;

					case occDensHd:
						column.setToolTipText("Densidade de ocupação do espaço\nPode ser especificado diretamente ou através do número total de ocupantes do espaço");
						break;

					case occHd:
						column.setToolTipText("Número de ocupantes do espaço\nPode ser especificado diretamente ou através da densidade de ocupação");
						break;
				}
			} else if (currentHeaderType==REH_SPACES) {
				switch (cname) {
					case nameHd:
						column.setToolTipText("O nome ou designação do espaço da fracção ou da luminária");
						break;

					case ilumHd:
						column.setToolTipText("Iluminância do espaço da fracção");
						break;
						
					case bulbType:
						column.setToolTipText("Tipo de lâmpadas do espaço");
						break;

					case absPowerHd:
						column.setToolTipText("Potência de iluminação absorvida no espaço");
						break;

					case powerRedHd:
						column.setToolTipText("Redução de carga térmica\nO valor de 1 significa que toda a potência absorvida é transformada em energia para aquecimento do espaço");
						break;

					case profileHd:
						column.setToolTipText("Perfil de iluminação do espaço");
						break;

					case spaceTypeHd:
						column.setToolTipText("Tipo de espaço");
						break;

					case dpiHd:
						column.setToolTipText("Valor de DPI máximo do espaço");
						break;

					case refIlumHd:
						column.setToolTipText("Densidade de iluminação para o edifício de referência");
						break;
						
					case heatingDensHd:
						column.setToolTipText("Densidade de iluminação para o edifício real");
						break;
						
					default:
						break;
				}
			} else if (currentHeaderType==ILUMINATION) {
				switch (cname) {
					case profileHd:
						column.setToolTipText("Perfil de iluminação da luminária");
						break;

					case ilNameHd:
						column.setToolTipText("O nome ou designação do espaço da fracção ou da luminária");
						break;

					case bulbType:
						column.setToolTipText("Tipo de lâmpadas");
						break;
						
					case unitsHd:
						column.setToolTipText("Número de unidades iguais (lâmpadas ou balastros)");
						break;

					case IAHd:
						column.setToolTipText("Intensidade de corrente (A) para balastros com informação");
						break;

					case lambdaHd:
						column.setToolTipText("Factor de potência (λ ou cos φ) para balastros com informação");
						break;

					case powerHd:
						column.setToolTipText("Potência absorvida pela lâmpada ou balastro");
						break;

					case balastHd:
						column.setToolTipText("Tipo de balastro das lâmpadas");
						break;

					case FoTypeHd:
						column.setToolTipText("Tipo de fator de controle de ocupação");
						break;

					case FoHd:
						column.setToolTipText("Valor do fator de controle de ocupação");
						break;

					case FdTypeHd:
						column.setToolTipText("Tipo de fator de controle de iluminação");
						break;

					case FdHd:
						column.setToolTipText("Valor do fator de controle de iluminação");
						break;

					case controlPowerHd:
						column.setToolTipText("Potência absorvida dos dispositivos associados aos fatores de controle");
						break;

					case lampPowerHd:
						column.setToolTipText("Potência absorvidas pelas luminárias");
						break;

					case conjPowerHd:
						column.setToolTipText("Potência total absorvida incluindo os dados e equipamentos de fatores de controle");
						break;
						
					case powerRedHd:
						column.setToolTipText("Redução de carga térmica\nO valor de 1 significa que toda a potência absorvida é transformada em energia para aquecimento do espaço");
						break;
					}
				} else if (currentHeaderType==VENTILATION) {	
				switch (cname) {
					case nameHd:
						column.setToolTipText("O nome ou designação do espaço da fracção");
						break;

					case volHd:
						column.setToolTipText("O volume do espaço da fracção");
						break;
					
					case ageHd:
						column.setToolTipText("A faixa etária predominante dos ocupantes");
						break;

					case co2Hd:
						column.setToolTipText("O limiar de protecção de CO2\nUtilizar 1625 ppm para espaços apenas com ventilação natural ou espaços\nde edifícios sujeitos a grande intervenção para os quais seja demonstrada\nfalta de viabilidade para satisfazer os caudais de ar novo que são exigidos\naos edifícios novos.\nUtilizar 1250 ppm nos restantes casos.");
						break;

					case poolAreaHd:
						column.setToolTipText("A área da piscina caso o espaço possua uma");
						break;

					case ventTypeHd:
						column.setToolTipText("O método de ventilação do espaço");
						break;

					case ventEffHd:
						column.setToolTipText("A eficácia do método de ventilação do espaço");
						break;

					case activityHd:
						column.setToolTipText("O tipo de actividade exercida no espaço");
						break;

					case polutionTypeHd:
						column.setToolTipText("O tipo de poluentes (por materiais ou actividades) produzidos no espaço");
						break;

					case flowAnalEffHd:
						column.setToolTipText("O caudal do método analítico afetado da eficácia do tipo de ventilação do espaço");
						break;

					case flowAnalHd:
						column.setToolTipText("O caudal do método analítico");
						break;

					case flowPresHd:
						column.setToolTipText("O caudal do método prescritivo");
						break;

					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Redraws every row and recomputes the summary line, but does not rebuild the visible row
	 * list.
	 */
	void refresh() {
		spacesTable.refresh();
		updateResultsData();
	}

	/**
	 * Rebuilds the table for a header layout: the header list, the number of columns, their titles
	 * and widths, then the label provider, editors and tooltips. Drawing is suspended during the
	 * rebuild and turned back on at the end.
	 */
	void createHeaders(int hedtype) {
		currentHeaderType = hedtype;
		spacesTable.getTable().setRedraw(false);

		// Build the headers
		headerLst.clear();
		// Column 0 is always the unnamed marker column that holds the expand arrow and row icon,
		// and every layout's switches use an empty-string case for it.
		headerLst.add("");
		
		if (hedtype == FractionSpacesTreePanel.ALL || hedtype == FractionSpacesTreePanel.SPACES) {
			headerLst.add(nameHd);
			headerLst.add(areaHd);
			headerLst.add(ceilingHd);
			if (showDetailedSpace) {
				headerLst.add(profileHd);
				headerLst.add(usageTypeHd);
				headerLst.add(zoneHd);
				headerLst.add(occDensHd);
				headerLst.add(occHd);
			} else {
				headerLst.add(principalHd);
				headerLst.add(spaceInertiaHd);
			}
		} else if (hedtype == FractionSpacesTreePanel.REH_SPACES) {
			headerLst.add(nameHd);
			headerLst.add(ilumHd);
			headerLst.add(bulbType);
			headerLst.add(absPowerHd);
			headerLst.add(powerRedHd);
			headerLst.add(profileHd);
			headerLst.add(spaceTypeHd);
			headerLst.add(dpiHd);
			headerLst.add(refIlumHd);
			headerLst.add(heatingDensHd);
		} else if (hedtype == FractionSpacesTreePanel.ILUMINATION) {
			headerLst.add(ilNameHd);
			headerLst.add(balastHd);
			headerLst.add(bulbType);
			headerLst.add(IAHd);
			headerLst.add(lambdaHd);
			headerLst.add(unitsHd);
			headerLst.add(powerHd);
			headerLst.add(powerRedHd);
			headerLst.add(profileHd);
			headerLst.add(FoTypeHd);
			headerLst.add(FoHd);
			headerLst.add(FdTypeHd);
			headerLst.add(FdHd);
			headerLst.add(controlPowerHd);
			headerLst.add(lampPowerHd);
			headerLst.add(conjPowerHd);
		} else if (hedtype == FractionSpacesTreePanel.VENTILATION) {
			headerLst.add(nameHd);
			headerLst.add(m_considerSpaceHd);
			headerLst.add(volHd);
			headerLst.add(ageHd);
			headerLst.add(co2Hd);
			headerLst.add(ventTypeHd);
			headerLst.add(ventEffHd);
			headerLst.add(activityHd);
			headerLst.add(polutionTypeHd);
			headerLst.add(poolAreaHd);
			headerLst.add(flowAnalEffHd);
			headerLst.add(flowAnalHd);
			headerLst.add(flowPresHd);
		}

		// Create the columns
		spacesTable.getTable().setLinesVisible(true);
		spacesTable.getTable().setHeaderVisible(true);

		// Positive means columns must be added, negative means trailing columns must be disposed.
		// For example, going from 17 luminaire columns to 14 ventilation columns disposes the last
		// three.
		int dif = headerLst.size() - spacesTable.getTable().getColumnCount();

		if (dif > 0) {
			for (; dif > 0; dif--) {
				TableViewerColumn tv = new TableViewerColumn(spacesTable, SWT.CENTER);
				TableColumn tcol = tv.getColumn();
				tcol.setWidth(80);
			}
		} else if (dif < 0) {
			for (; dif < 0; dif++) {
				Table table = spacesTable.getTable();
				TableColumn tcol = table.getColumn(table.getColumnCount() - 1);

				if (tcol != null)
					tcol.dispose();
			}
		}

		// Put the data
		for (int cnt = 0; cnt < headerLst.size(); cnt++) {
			String str = headerLst.get(cnt);

			TableColumn column = spacesTable.getTable().getColumn(cnt);

			// The marker column gets a fixed narrow width; named columns start at 80 px and
			// updateHeaderSize adjusts them later. Only the name column is left aligned.
			if (str.isEmpty()) {
				column.setAlignment(SWT.RIGHT);
				column.setWidth(20);
				column.setText("");
			} else {
				int align = SWT.CENTER;

				if (str.equals(nameHd))
					align = SWT.LEFT;

				column.setAlignment(align);
				column.setWidth(80);
				column.setText(str);
			}
		}
		
		// Put the editors and label providers
		setLabelProviders();
		// These run after the columns carry their new titles, because the label provider and
		// column properties are both keyed on header text.
		attachCellEditors(spacesTable);
		spacesTable.refresh();
		
		// Update columns
		createColTooltips();
		updateHeaderSize();
		spacesTable.getTable().setRedraw(true);
	}

	/**
	 * Packs each column to its content, then clamps the width. The marker column gets at least 20
	 * px (30 on Linux); named columns get between 40 and 150 px, and those cut to 150 are left
	 * aligned.
	 */
	private void updateHeaderSize() {
		try {
			spacesTable.getTable().setRedraw(false);
				
			for (TableColumn tc : spacesTable.getTable().getColumns()) {
				int val = 20;
				
				if (CoreWorker.OS.equals("linux"))
					val = 30;
				
				try {
					// A failure while packing one column is reported to the core worker and the
					// clamping still runs for it.
					tc.pack();
				} catch (Exception e) {
					Globals.coreWorker.sendCrashError(e, true);
				}
	
				if (tc.getText().isEmpty()) {
					if (tc.getWidth() < val)
						tc.setWidth(val);
				} else {
					if (tc.getWidth() < 40)
						tc.setWidth(40);
	
					if (tc.getWidth() > 150) {
						tc.setWidth(150);
						tc.setAlignment(SWT.LEFT);
					}
				}
			}
			
			spacesTable.getTable().setRedraw(true);
		} catch (Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
		}
	}

	/**
	 * Flattens the tree into elementsShow in display order. Each space is followed by its open
	 * sub-spaces, then its lighting row and open luminaires, then its ventilation row, as the
	 * panel type allows. For example, an ALL panel with one space, two open sub-spaces, closed
	 * lighting and ventilation shows five rows.
	 */
	private void updateItemVisibility() {
		elementsShow.clear();

		for (FractionSpaceElement elm : elements) {
			if (elm.type == FSpaceElmEn.BASE_COMPONENT) {
				// Ventilation panels skip non-principal spaces entirely, including their lighting
				// and ventilation rows.
				if (type==VENTILATION && !elm.areaelm.isPrincipalSpace())//If it's a ventilation space and non principal don't show it
					continue;
				
				if (type==ALL || type==SPACES || type==REH_SPACES)
					elementsShow.add(elm);

				if ((type==ALL || type==SPACES || type==REH_SPACES) &&  elm.spacesOpen) {
					for (FractionSpaceElement detElm : elm.spaceDetailElms)
						elementsShow.add(detElm);
				}

				if (type==ALL || type==ILUMINATION) {
					if (elm.illumination != null) {
						elementsShow.add(elm.illumination);

						if ((type==ALL || type==ILUMINATION) && elm.illumination.ilumOpen) {
							for (FractionSpaceElement ielm : elm.illuminationDetailElms)
								elementsShow.add(ielm);
						}
					}
				}

				if (type==ALL || type==VENTILATION) {
					if (elm.ventilation != null) {
						elementsShow.add(elm.ventilation);
					}
				}
			}
		}

		// Resets the viewer input to the rebuilt list, then refits column widths to the new rows.
		spacesTable.setInput(elementsShow);
		updateHeaderSize();
	}

	/**
	 * Expands both the sub-space and luminaire levels of the row, but only when it is the row
	 * already recorded by a previous marker click; in all cases the visible list is rebuilt.
	 */
	private void openItem(int index) {
		FractionSpaceElement elm = elementsShow.get(index);

		if (elm != null) {
			if (elm==prevSelected) {
				elm.spacesOpen = true;
				elm.ilumOpen = true;
			}
		}

		updateItemVisibility();
	}

	private void closeItem(int index) {
		FractionSpaceElement elm = elementsShow.get(index);

		if (elm != null) {
			if (elm==prevSelected) {
				elm.spacesOpen = false;
				elm.ilumOpen = false;
			}
		}

		updateItemVisibility();
	}

	/**
	 * Switches the header layout to the kind of row selected, then passes the row to the core. ALL
	 * and SPACES build identical columns, so switching between them only changes the flag, which
	 * decides whether space or sub-space rows can be edited.
	 */
	private void itemSelected(int index) {		
		if (index == -1)
			return;

		FractionSpaceElement elm = elementsShow.get(index);

		// Synchronize the headers
		if (elm != null) {
			if (elm.type == FSpaceElmEn.BASE_COMPONENT && (type==ALL || type==SPACES || type==REH_SPACES)) {
				// From a space row under SPACES only the flag changes. From any other layout the
				// columns are rebuilt as ALL.
				if (currentHeaderType != FractionSpacesTreePanel.ALL) {
					if (currentHeaderType == FractionSpacesTreePanel.SPACES)
						currentHeaderType = FractionSpacesTreePanel.ALL;
					else
						createHeaders(FractionSpacesTreePanel.ALL);
				}
			} else if (elm.type == FSpaceElmEn.SUB_BASE_COMPONENT && (type==ALL || type==SPACES || type==REH_SPACES)) {
				if (currentHeaderType != FractionSpacesTreePanel.SPACES) {
					if (currentHeaderType == FractionSpacesTreePanel.ALL)
						currentHeaderType = FractionSpacesTreePanel.SPACES;
					else
						createHeaders(FractionSpacesTreePanel.SPACES);
				}
				
			} else if (elm.type == FSpaceElmEn.ILUM_GENERAL && (type==ALL || type==ILUMINATION)) {
				// Lighting rows need the REH_SPACES columns, and luminaire rows (below) need the
				// ILUMINATION columns. A rebuild happens only when the layout actually changes.
				if (currentHeaderType != FractionSpacesTreePanel.REH_SPACES) {
					createHeaders(FractionSpacesTreePanel.REH_SPACES);
				}
			} else if (elm.type == FSpaceElmEn.DETAIL_ILUM && (type==ALL || type==ILUMINATION)) {
				if (currentHeaderType != FractionSpacesTreePanel.ILUMINATION) {
					createHeaders(FractionSpacesTreePanel.ILUMINATION);
				}
			} else if (elm.type == FSpaceElmEn.VENTILATION && (type==ALL || type==VENTILATION)) {
				if (currentHeaderType != FractionSpacesTreePanel.VENTILATION) {
					createHeaders(FractionSpacesTreePanel.VENTILATION);
				}
			}
		}

		// Called even when elm is null, so the core must handle a row with no element.
		core.itemSelected(elm);
	}

	/**
	 * Writes the summary for the current unit, taken from the core worker: area, volume and mean
	 * ceiling for space layouts, or the three unit flows for the ventilation layout. Other layouts
	 * get an empty line.
	 */
	private void updateResultsData() {
		String resstr = "";
		Unit unit = Globals.coreWorker.getCurrentUnit();

		if (currentHeaderType==ALL || currentHeaderType==SPACES) {
			if (unit.getUnitType()==UnitTypeEn.ESSC) {
				double tzarea = 0;
				double tzvolume = 0;
				double czarea = 0;
				double tzceiling = 0;
				
				// Gross occupation
				int occupants = unit.getUnitSize().getGrossOccupation();
				
				// Maximum simultaneous occupation, rounded up
				double nocc_max_d = unit.getUnitSize().maxOccupation(true);
				// Rounds the maximum simultaneous occupation up: 12.3 becomes 13, while 12.0 stays
				// 12.
				int nocc_max_i = (int)nocc_max_d;
				
				if (nocc_max_d>nocc_max_i)
					nocc_max_i++;
				
				for (AreaElement element : unit.getUnitSize().getAreaElements()) {
					if (element.isPrincipalSpace()) {
						tzarea += element.getArea();
						tzvolume += (element.getArea()*element.getCeiling());
					} else
						czarea += element.getArea();
				}
				
				// The mean ceiling is volume over area, e.g. spaces of 20 m² × 3 m and 10 m² × 2.5
				// m give 85 / 30 = 2.83 m. It stays 0 when there is no area, avoiding a division
				// by zero.
				if (tzarea!=0)
					tzceiling = DMath.roundf((tzvolume/tzarea), 2);
				
				resstr += "    Espaços úteis [ Área: " + DMath.roundf(tzarea, 2 ) + " m\u00B2";
				resstr += "    Volume: " + DMath.roundf(tzvolume, 2 ) + " m³";
				resstr += "    Pd: " + tzceiling + " m ]";
				resstr += "    Espaços não úteis [ Área: " + DMath.roundf(czarea, 2 ) + " m\u00B2 ]";
				resstr += "    Ocupantes: " + occupants;
				resstr += "    (em simultâneo): " + nocc_max_i;
			} else {
				// For other unit types all spaces are summed together, with no split into useful
				// and non-useful spaces.
				double area = 0;
				double volume = 0;
				double ceiling = 0;
				
				for (AreaElement element : unit.getUnitSize().getAreaElements()) {
					area += element.getArea();
					volume += (element.getArea()*element.getCeiling());
				}
				
				resstr += "    Área total: " + DMath.roundf(area, 2) + " m\u00B2";
				resstr += "    Volume: " + DMath.roundf(volume, 2) + " m³";
				
				if (area!=0)
					ceiling = DMath.roundf((volume/area), 2);
				
				resstr += "    Pé-direito médio: " + ceiling + " m";
			}
		} else if (currentHeaderType==VENTILATION) {
			// These read the unit's RECS data directly, so this layout assumes the unit has RECS
			// data.
			double analiticFlow = unit.getRecsData().getMaxAnalyticalFlow();
			double verificationFlow = unit.getRecsData().getVentilationVerificationFlow();
			double max_pres_flow = unit.getRecsData().getMaxPrescriptiveFlow(); 
			
			resstr += "    Qanf (método analítico): " + DMath.roundf(verificationFlow, 2) + " m³/h";
			resstr += "    Qan (método analítico): " + DMath.roundf(analiticFlow, 2) + " m³/h";
			resstr += "    Qan (método prescritivo): " + DMath.roundf(max_pres_flow, 2) + " m³/h";
		}

		resLbl.setText(resstr);
	}

	/**
	 * Disposes the four action icons for read-only use. Their listeners go with them, but the '+'
	 * and '-' keys still call the core.
	 */
	void hideActionBtns() {
		addBtn.dispose();
		deleteBtn.dispose();
		splitBtn.dispose();
		mergeBtn.dispose();
	}
	
	public FractionSpacesEditorCore getCore() {
		return core;
	}
	
	/**
	 * Opens the ventilation occupancy profile window; the panel does not read a result from it.
	 */
	private void occProfilesBtnClicked() {
		RecsVentilationOccProfileWindow win = new RecsVentilationOccProfileWindow(shell);
		win.open();
	}
}
