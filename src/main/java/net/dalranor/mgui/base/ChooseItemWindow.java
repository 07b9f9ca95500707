/*
 * Shows a modal checklist of one kind of element from the current unit and returns the names the
 * user checks. The kinds are windows, non-normal surroundings, ordinary surroundings, or principal
 * area elements, filtered by position, place type and orientation. Each open overload stores its
 * filters in fields, builds the widgets, and calls setUp to fill the table. setUp also pre-checks
 * the rows whose element name is in the passed list. On accept, the text of each checked row is
 * matched against freshly built display strings to recover the element names, which are written
 * back into that same list. open blocks in a modal event loop until the shell closes, then returns
 * result.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitSize;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.TableItem;

public class ChooseItemWindow extends Dialog {
	
	/**
	 * Mode codes passed as itemType; each selects one branch in setUp and in acceptBtnClick. Any
	 * mode that is not WINDOWS or FRACTION_SPACES is handled as surroundings on accept.
	 */
	public static int WINDOWS = 1;
	public static int FLAT_THERMAL_BRIDGES = 2;
	public static int SURROUNDINGS = 3;
	/**
	 * Private mode reached only through getFractionSpaces, which passes null for type, position
	 * and orientation because that branch never reads them.
	 */
	private static int FRACTION_SPACES = 4;
	private int itemType = WINDOWS;
	
	/**
	 * Aliases the caller's selection list: setUp reads it to pre-check rows, and acceptBtnClick
	 * clears and refills it in place.
	 */
	private List<String> list = new ArrayList<String>();
	private String surrName = "";
	private String solCode = "";
	private OrientationEn orientation = OrientationEn.N;
	private SurroundingPlacePosEn position = SurroundingPlacePosEn.EXTERNAL;
	private SurroundingPlaceTypeEn type = SurroundingPlaceTypeEn.VERTICAL;
	/**
	 * When non-null, replaces the unit's own surrounding list both when filling the table and when
	 * mapping checked rows back to names, so both sides see the same elements.
	 */
	private List<Surrounding> chooseFromLst = null;
	/**
	 * Stays null unless Aceitar is pressed, so leaving through Sair or the title bar returns null.
	 */
	private List<String> result = null;
	private Shell shell;
	private Table listWidget;
	private Label str1;
	private Label str2;
	private Button acceptBtn;
	private Button cancelBtn;
	private Composite composite;
	
	public ChooseItemWindow(Shell parent) {
		super(parent);
		setText("Seleccionar Vãos");
	}
	
	/**
	 * Same as the full form with null surrName and solCode, so no element is hidden and no
	 * thermal-bridge association is matched.
	 */
	public List<String> open(int itemType, SurroundingPlaceTypeEn type, SurroundingPlacePosEn position,
			OrientationEn orientation, List<String> selList, List<Surrounding> surrEdLst) {
		return open(itemType,type,position,orientation,selList,null,null,surrEdLst);
	}
	
	public List<String> open(int itemType, SurroundingPlaceTypeEn type, SurroundingPlacePosEn position,
			OrientationEn orientation, List<String> selList) {
		return open(itemType,type,position,orientation,selList,null,null,null);
	}

	/**
	 * Lists the unit's principal area elements; the result holds the checked area element names,
	 * or is null if the dialog is cancelled.
	 */
	List<String> getFractionSpaces(List<String> selList) {
		return open(FRACTION_SPACES,null,null,null,selList,null,null,null);
	}
	
	public List<String> open(int itemType, SurroundingPlaceTypeEn type, SurroundingPlacePosEn position,
			OrientationEn orientation, List<String> selList, String surrName, String solCode, List<Surrounding> surrEdLst) {
		list = selList;
		this.itemType = itemType;
		this.surrName = surrName;
		this.solCode = solCode;
		this.orientation = orientation;
		this.type = type;
		this.position = position;
		this.chooseFromLst = surrEdLst;
		// The widgets must exist before setUp, which writes into the labels and the table.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		// Blocks the caller until the shell is disposed. A NullPointerException raised while
		// dispatching is reported and the loop keeps running instead of unwinding.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			catch (NullPointerException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Builds the shell, two text labels, the checkbox table and a two-column button row. The
	 * labels get their real text later in setUp.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		final Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setSize(352, 339);
		shell.setLayout(new GridLayout(1, false));
		
		str1 = new Label(shell, SWT.NONE);
		str1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		str1.setFont(font);
		str1.setText("str1");
		
		str2 = new Label(shell, SWT.NONE);
		str2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		str2.setFont(font);
		str2.setText("str2");
		
		listWidget = new Table(shell, SWT.BORDER | SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_listWidget = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_listWidget.heightHint = 300;
		gd_listWidget.widthHint = 350;
		listWidget.setLayoutData(gd_listWidget);
		listWidget.setFont(font);
		
		composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		
		// Sair is added before Aceitar, so Aceitar sits in the right-hand cell of the two-column
		// composite.
		cancelBtn = new Button(composite, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnClick();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Sair");
		
		acceptBtn = new Button(composite, SWT.PUSH);
		GridData gd_acceptBtn = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acceptBtnClick();
			}
		});
		acceptBtn.setFont(font);
		acceptBtn.setText("Aceitar");
		GUIAux.packWindow(shell);
	}

	/**
	 * Clearing first means unchecked rows drop out and only the checked ones are written back.
	 * Names are recovered by rebuilding each element's display string and comparing it with the
	 * row text, so every element whose string equals a checked row gets its name added.
	 */
	private void acceptBtnClick() {
		list.clear();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		TableItem[] allItems = listWidget.getItems();
		for (TableItem item : allItems) {
			if (item.getChecked()) {
				// All the unit's windows are compared here, not just those setUp showed. Only an
				// element rendering the exact same text as a shown row can match.
				if (itemType == WINDOWS) {
					for (Window comp : unit.getWindows()) {
						String name = createWindowString(comp);
						if (name.equals(item.getText())) {
							list.add(comp.getName());
						}
					}
				} else if (itemType == FRACTION_SPACES) {
					// Walks every area element, not only principal ones; non-principal ones match
					// only if their display text equals a shown row.
					UnitSize fsize = unit.getUnitSize();
					List<AreaElement> areaElmsLst = fsize.getAreaElements();
					for (AreaElement areaElm : areaElmsLst) {
						String name = createFractionSpaceString(areaElm);
						if (name.equals(item.getText())) {
							list.add(areaElm.getName());
						}
					}
				} else {
					List<Surrounding> slst = unit.getSurroundingLst();
					if (chooseFromLst != null) {
						slst = chooseFromLst;
					}
					for (Surrounding comp : slst) {
						String name = createSurrString(comp);
						if (name.equals(item.getText())) {
							list.add(comp.getName());
						}
					}
				}
			}
		}
		// The project is marked changed on every accept, even when the checked set equals the one
		// passed in.
		Globals.coreWorker.setProjectChanged();
		// result becomes the same list object the caller passed in, now refilled.
		result = list;
		shell.close();
	}
	
	private void cancelBtnClick() {
		shell.close();		
	}
	
	/**
	 * Sets the two header labels and adds one row per element that passes the mode's filters.
	 * currItem counts only the rows actually added, so indexes stored in selectedItens address
	 * table rows. Rows are checked after the loop. Example: if windows A, B and C pass and list
	 * holds "C", C becomes row 2 and row 2 is checked.
	 */
	private void setUp() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (itemType == WINDOWS) {
			String str_str1 = "Lista de janelas ";
			String str_str2 = "";
			
			// External windows are described with the orientation, so orientation must be non-null
			// here; internal windows ignore it.
			if (position == SurroundingPlacePosEn.EXTERNAL) {
				str_str1 += "exteriores ";
				str_str2 = "com orientação "+orientation.toName();
			} else
				str_str1 += "interiores ";
			
			str1.setText(str_str1);
			str2.setText(str_str2);
			
			List<Integer> selectedItens = new ArrayList<Integer>();
			int currItem = 0;
			
			for (Window win : unit.getWindows()) {
				if (win.getPosition() != position)
					continue;
				// Orientation is compared only for external positions; internal elements pass
				// whatever orientation they have.
				boolean check_orient = true;
				if (position == SurroundingPlacePosEn.INTERNAL)
					check_orient = false;
				if (check_orient && (win.getOrientation(false) != orientation))
					continue;
				String str_win = createWindowString(win);
				
				TableItem l_item = new TableItem(listWidget, SWT.NULL);
				l_item.setText(str_win);
				
				// A name appearing twice in list adds the same index twice; checking a row twice
				// has no further effect.
				for (String val : list) {
					if (val.equals(win.getName()))
						selectedItens.add(currItem);
				}
				currItem++;
			}
			
			for (int elm : selectedItens) {
				TableItem ti = listWidget.getItem(elm);
				ti.setChecked(true);
			}
			
		} else if (itemType == FLAT_THERMAL_BRIDGES) {
			// Lists surroundings whose type is not NORMAL, with the label describing place type
			// and, for external walls, the orientation.
			String str_str1 = "Lista de PTP's e portas ";
			String str_str2 = "";
			
			if (position == SurroundingPlacePosEn.EXTERNAL) {
				str_str1 += "exteriores ";
				str_str2 = "em ";
				if (type == SurroundingPlaceTypeEn.VERTICAL)
					str_str2 += "paredes com orientação "+orientation.toName();
				else if (type == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
					str_str2 += "pavimento";
				else
					str_str2 += "cobertura";
			} else {
				str_str1 += "interiores ";
				if (type == SurroundingPlaceTypeEn.VERTICAL)
					str_str2 += "paredes";
				else if (type == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
					str_str2 += "pavimento";
				else
					str_str2 += "cobertura";
			}
			
			str1.setText(str_str1);
			str2.setText(str_str2);
			
			List<Integer> selectedItens = new ArrayList<Integer>();
			int currItem = 0;
			
			List<Surrounding> surr_lst = unit.getSurroundingLst();
			if (chooseFromLst != null) {
				surr_lst = chooseFromLst;
			}
			
			for (Surrounding surr : surr_lst) {
				if (surr.getType() == SurroundingTypeEn.NORMAL)
					continue;
				if (position != surr.getPosition())
					continue;
				// internal elements tied to the given solution skip the place and orientation checks
				boolean pass_checks = false;
				// solCode is null from the shorter overloads, so this association match can only
				// take effect through the eight-argument open. Even then it needs a non-empty code
				// equal to the element's getThermalBridgeAssociatedSurr value.
				if (solCode != null && !solCode.isEmpty() && surr.getPosition() == SurroundingPlacePosEn.INTERNAL) {
					if (surr.getThermalBridgeAssociatedSurr() != null) {
						if (surr.getThermalBridgeAssociatedSurr().equals(solCode)) {
							pass_checks = true;
						}
					}
				}
				if (surr.getPlaceType() != type && !pass_checks)
					continue;
				if (surr.getPosition() != position && !pass_checks)
					continue;
				boolean check_orient = true;
				if (position == SurroundingPlacePosEn.INTERNAL)
					check_orient = false;
				if (check_orient && !pass_checks && (surr.getOrientation() != orientation))
					continue;
				
				String str_surr = createSurrString(surr);
				
				TableItem l_item = new TableItem(listWidget, SWT.NULL);
				l_item.setText(str_surr);
				
				for (String val : list) {
					if (val.equals(surr.getName()))
						selectedItens.add(currItem);
				}
				currItem++;
			}
			
			for (Integer elm : selectedItens) {
				TableItem ti = listWidget.getItem(elm);
				ti.setChecked(true);
			}
			
		} else if (itemType == SURROUNDINGS) {
			// Lists ordinary surroundings only. Doors, thermal bridges, beams, columns and blind
			// boxes are excluded, and the remaining ones must match place type, position and, if
			// external, orientation.
			String str_str1 = "Lista de envolventes  ";
			String str_str2 = "";
			
			if (position == SurroundingPlacePosEn.EXTERNAL) {
				str_str1 += "exteriores ";
				str_str2 = "em ";
				if (type == SurroundingPlaceTypeEn.VERTICAL)
					str_str2 += "paredes com orientação "+orientation.toName();
				else if (type == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
					str_str2 += "pavimento";
				else
					str_str2 += "cobertura";
			} else {
				str_str1 += "interiores ";
				if (type == SurroundingPlaceTypeEn.VERTICAL)
					str_str2 += "paredes";
				else if (type == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
					str_str2 += "pavimento";
				else
					str_str2 += "cobertura";
			}
			
			str1.setText(str_str1);
			str2.setText(str_str2);
			
			List<Integer> selectedItens = new ArrayList<Integer>();
			int currItem = 0;
			
			List<Surrounding> surr_lst = unit.getSurroundingLst();
			if (chooseFromLst != null) {
				surr_lst = chooseFromLst;
			}
			
			for (Surrounding surr : surr_lst) {
				if (surr.getType() == SurroundingTypeEn.DOOR || surr.getType() == SurroundingTypeEn.THERMAL_BRIDGE ||
					surr.getType() == SurroundingTypeEn.BEAM || surr.getType() == SurroundingTypeEn.COLUMN ||
					surr.getType() == SurroundingTypeEn.BLIND_BOX)
					continue;
				if (surr.getPlaceType() != type)
					continue;
				if (surr.getPosition() != position)
					continue;
				boolean check_orient = true;
				if (position == SurroundingPlacePosEn.INTERNAL)
					check_orient = false;
				if (check_orient && (surr.getOrientation() != orientation))
					continue;
				
				String str_surr = createSurrString(surr);
				
				// The element named surrName is omitted entirely. currItem is not advanced for it,
				// so later row indexes stay aligned with the table.
				boolean to_disable = false;
				if (surrName != null && surrName.equals(surr.getName()))
					to_disable = true;
				if (to_disable)
					continue;
				
				TableItem l_item = new TableItem(listWidget, SWT.NULL);
				l_item.setText(str_surr);
				
				for (String val : list) {
					if (val.equals(surr.getName()))
						selectedItens.add(currItem);
				}
				currItem++;
			}
			
			for (Integer elm : selectedItens) {
				TableItem ti = listWidget.getItem(elm);
				ti.setChecked(true);
			}
		} else if (itemType == FRACTION_SPACES) {
			// Only principal area elements are offered in this mode; there is no second header
			// line.
			String str_str1 = "Lista de locais da fração";
			String str_str2 = "";
			
			str1.setText(str_str1);
			str2.setText(str_str2);
			
			UnitSize fsize = unit.getUnitSize();
			List<AreaElement> areaElmsLst = new ArrayList<AreaElement>();
			
			for (AreaElement elm : fsize.getAreaElements()) {
				if (elm.isPrincipalSpace()) {
					areaElmsLst.add(elm);
				}
			}
			
			List<Integer> selectedItens = new ArrayList<Integer>();
			int currItem = 0;
			
			for (AreaElement areaElm : areaElmsLst) {
				String name = createFractionSpaceString(areaElm);
			
				TableItem l_item = new TableItem(listWidget, SWT.NULL);
				l_item.setText(name);
				
				for (String val : list) {
					if (val.equals(areaElm.getName()))
						selectedItens.add(currItem);
				}
				currItem++;
			}
			
			for (Integer elm : selectedItens) {
				TableItem ti = listWidget.getItem(elm);
				ti.setChecked(true);
			}
		}
	}

	/**
	 * Example: an element named "Sala" with area 20.5 renders as "Sala - 20.5 m²". acceptBtnClick
	 * relies on this exact text to map rows back to names.
	 */
	private String createFractionSpaceString(AreaElement areaElm) {
		return areaElm.getName()+" - "+areaElm.getArea()+" m\u00B2";
	}

	/**
	 * Example: a DOOR named "P1" with 3 equal parts, width 1.0, height 2.0 and area 2.0 renders as
	 * "P1 -  POR - 3 x 1.0x2.0 m - 6.0 m² - " followed by its solution id. Thermal bridges, beams,
	 * columns and blind boxes get " PTP - " instead. Other types get no tag.
	 */
	private String createSurrString(Surrounding surr) {
		String str_surr = surr.getName()+" - ";
		
		if (surr.getType() == SurroundingTypeEn.THERMAL_BRIDGE || surr.getType() == SurroundingTypeEn.BEAM ||
				surr.getType() == SurroundingTypeEn.COLUMN || surr.getType() == SurroundingTypeEn.BLIND_BOX)
			str_surr += " PTP - ";
		else if (surr.getType() == SurroundingTypeEn.DOOR)
			str_surr += " POR - ";
		str_surr += surr.getEqualParts()+" x ";
		
		// Hardcoded areas have no meaningful width and height, so a placeholder is shown instead.
		if (surr.isHardcodedArea())
			str_surr+=" _x_ ";
		else
			str_surr += surr.getWidth()+"x"+surr.getHeight()+" m";
		
		// Total area is the single-element area times the number of equal parts.
		str_surr += " - "+ surr.getArea()*surr.getEqualParts()+" m\u00B2"+" - ";
		
		if (surr.getSolution() != null)
			str_surr+= surr.getSolution().getId();
		return str_surr;
	}

	/**
	 * Unlike createSurrString, the area shown is getArea() without multiplying by the count. Any
	 * change here must keep the text identical between setUp and acceptBtnClick, because rows are
	 * matched by it.
	 */
	private String createWindowString(Window window) {
		String str_win = window.getName()+" - "+window.getNumberOfEquals()+" x ";
		
		if (window.isHardcodedArea())
			str_win+=" _x_ ";
		else
			str_win += window.getWidth()+"x"+window.getHeight()+" m";
		
		str_win += " - "+ window.getArea()+" m\u00B2"+" - ";
		
		if (window.getSolution() != null)
			str_win+= window.getSolution().getId();
		
		return str_win;
	}

}
