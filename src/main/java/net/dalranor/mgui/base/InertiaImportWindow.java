/*
 * A modal dialog that lists every surrounding solution of the active project and turns the rows
 * the user picks into InertiaMassElement objects. open() builds the widgets, fills data from the
 * current unit and binds it as the table input, then runs the event loop until the shell is
 * disposed. The user can rename a row or change its placement class; both edits write into the
 * shared InertiaItem and refresh the table. On import, each selected row is converted using its
 * name, area list, mass, R and class. open() then returns that list, or null if the dialog was
 * cancelled.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.SurroundingKernel.SolutionMass;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.inertia.InertiaMassElement;
import net.dalranor.mproj.inertia.den.InertiaElementTypeEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.utils.DMath;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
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

class InertiaImportWindow extends Dialog {

	/**
	 * One table row. It keeps the computed SolutionMass, the editable import name and placement
	 * class, and the element label and area list that the import step reads.
	 */
	private class InertiaItem {
		public SolutionMass result = null;
		public String importAs = "";
		public String element = "";
		public String id= "";
		public List<Double> areaLst = null;
		/**
		 * Holds one of SURROUNDING, INTERNAL or WITH_SOIL. Combo index 0, 1 or 2 maps to these in
		 * that order.
		 */
		public int type = SURROUNDING;
	}
	
	/**
	 * Placement codes for a row. They decide how mass and R are derived and which
	 * InertiaElementTypeEn is chosen.
	 */
	private static final int SURROUNDING = 1;
	private static final int INTERNAL = 2;
	private static final int WITH_SOIL = 3;
	
	/**
	 * Row models, filled once by createPanelData and used directly as the viewer input, so a table
	 * row index is also an index into this list.
	 */
	private final List<InertiaItem> data = new ArrayList<InertiaItem>();
	/**
	 * Stays null until an import finishes, which is how a cancel or a window close is reported to
	 * the caller.
	 */
	private List<InertiaMassElement> result;
	private Shell shell;
	private Label label;
	private TableViewer inertiaTable;
	private Button importBtn;
	private Button cancelBtn;
	private TableViewerColumn tblclmnNewColumn;
	private TableViewerColumn tblclmnNewColumn_1;
	private TableViewerColumn tblclmnNewColumn_2;
	private TableViewerColumn tblclmnMsireal;
	private TableViewerColumn tblclmnream;
	private TableViewerColumn tblclmnSoluo;
	private TableViewerColumn tblclmnElemento;
	private TableViewerColumn tblclmnImportarComo;
	private Composite composite;

	/**
	 * Create the dialog.
	 */
	InertiaImportWindow(Shell parent) {
		// The text stored here becomes the shell title in createContents.
		super(parent);
		setText("Inercia");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public List<InertiaMassElement> open() {
		// Widgets must exist before setUp fills and binds the table, and the shell is opened first
		// so the viewer is realized.
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		
		// Blocks until the shell is disposed, which happens through either button or the window
		// close.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			} catch (NullPointerException e) {
				// A NullPointerException from an event handler is reported and the loop keeps
				// running, so the dialog stays usable.
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks the rest of the application while open() spins its own loop.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		shell.setFont(font);
		shell.setText(getText());
		shell.setSize(650, 270);
		
		GridLayout gl_shell = new GridLayout(1, false);
		gl_shell.marginHeight = 0;
		gl_shell.marginWidth = 0;
		shell.setLayout(gl_shell);
		
		label = new Label(shell, SWT.NONE);
		label.setFont(fontBold);
		label.setText("Soluções de envolventes existentes no projecto");
		
		inertiaTable = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		Table tab = inertiaTable.getTable();
		GridData gd_tab = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd_tab.heightHint = 140;
		tab.setLayoutData(gd_tab);
		tab.setFont(font);
		tab.setLinesVisible(true);
		tab.setHeaderVisible(true);
		
		tblclmnImportarComo = new TableViewerColumn(inertiaTable, SWT.CENTER);
		tblclmnImportarComo.getColumn().setWidth(100);
		tblclmnImportarComo.getColumn().setText("Importar como");
		
		tblclmnElemento = new TableViewerColumn(inertiaTable, SWT.CENTER);
		tblclmnElemento.getColumn().setWidth(100);
		tblclmnElemento.getColumn().setText("Elemento");
		
		tblclmnSoluo = new TableViewerColumn(inertiaTable, SWT.CENTER);
		tblclmnSoluo.getColumn().setWidth(100);
		tblclmnSoluo.getColumn().setText("Solução");
		
		tblclmnream = new TableViewerColumn(inertiaTable, SWT.CENTER);
		tblclmnream.getColumn().setWidth(100);
		tblclmnream.getColumn().setText("Área (m²)");
		
		tblclmnMsireal = new TableViewerColumn(inertiaTable, SWT.CENTER);
		tblclmnMsireal.getColumn().setWidth(100);
		tblclmnMsireal.getColumn().setText("Msi (real)");
		
		String colname = "C\\ isolamento ?";
		
		tblclmnNewColumn_2 = new TableViewerColumn(inertiaTable, SWT.CENTER);
		tblclmnNewColumn_2.getColumn().setWidth(100);
		tblclmnNewColumn_2.getColumn().setText(colname);
		
		tblclmnNewColumn_1 = new TableViewerColumn(inertiaTable, SWT.CENTER);
		tblclmnNewColumn_1.getColumn().setWidth(100);
		tblclmnNewColumn_1.getColumn().setText("Tipo");
		
		tblclmnNewColumn = new TableViewerColumn(inertiaTable, SWT.CENTER);
		tblclmnNewColumn.getColumn().setWidth(100);
		tblclmnNewColumn.getColumn().setText("Factor R");
		
		// The input is always the data list, so getElements turns it into an array of InertiaItem
		// in list order.
		inertiaTable.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

			@Override
			public Object[] getElements(Object input) {
				return ((List<Object>) input).toArray();
			}
		});
		
		inertiaTable.setLabelProvider(new ITableLabelProvider() {

			@Override
			public void removeListener(ILabelProviderListener listener) {}

			@Override
			public boolean isLabelProperty(Object element, String property) {return false;}

			@Override
			public void dispose() {}

			@Override
			public void addListener(ILabelProviderListener listener) {}

			@Override
			public String getColumnText(Object element, int index) {
				// Column indices follow the creation order above: 0 name, 1 element, 2 id, 3 area,
				// 4 mass, 5 insulation, 6 class, 7 R.
				InertiaItem row = (InertiaItem) element;
				final SolutionMass res_sol = row.result;
				boolean is_internal = false;
				final int type = row.type;
				if (type == INTERNAL) {
					is_internal = true;
				}
				switch (index) {
				case 0:
					return row.importAs;
				case 1:
					return row.element;
				case 2:
					return row.id;
				case 3:
					// The area column sums the per-element areas, for example 12.5 and 3.0 give
					// 15.5, rounded to two decimals.
					double area_tot = 0;
					for (double d : row.areaLst) {
						double area_elm = d;
						area_tot += area_elm;
					}
					return Double.toString(DMath.roundf(area_tot, 2));
				case 4:
					// Displayed mass comes from getMassForResult, so it follows the row's current
					// class.
					double wmass = getMassForResult(row);
					return Double.toString(DMath.roundf(wmass, 2));
				case 5:
					String str = "Sim";
					if (!res_sol.hasInsulation) {
						str = "Não";
					}
					return str;
				case 6:
					if (row.type == SURROUNDING) {
						return "Envolvente";
					} else if (row.type == INTERNAL) {
						return "Interna";
					} else {
						return "Com solo";
					}
				case 7:
					// For INTERNAL rows R is the mean of both sides, for example 0.13 and 0.04
					// give 0.085 before rounding. Other classes use the internal R only.
					double r = res_sol.internalR;
					if (is_internal) {
						r = (r + res_sol.externalR) / 2.0;
					}
					return Double.toString(DMath.roundf(r, 2));
				default: return null;
				}
			}

			@Override
			public Image getColumnImage(Object element, int index) {
				return null;
			}
		});
		
		// Column properties must be set before the editors, because the cell modifier identifies
		// columns by these property strings.
		attachCellEditors(inertiaTable, tab);
		// Only column 0, a free-text name, and column 6, the placement class, get editors. The
		// combo items follow the same order as the 0, 1, 2 codes used by the modifier.
		inertiaTable.setCellEditors(new CellEditor[] {new TextCellEditor(tab), null, null, null,
				  null, null, new ComboBoxCellEditor(tab,new String[] { "Envolvente", "Interna", "Com solo" }, 8), null});
		
		composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		
		cancelBtn = new Button(composite, SWT.PUSH);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnCliked();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Cancelar");
		
		importBtn = new Button(composite, SWT.PUSH);
		importBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				importBtnCliked();
			}
		});
		importBtn.setFont(font);
		importBtn.setText("Importar seleccionados");
		
		GUIAux.packWindow(shell);
	}
	
	private void attachCellEditors(final TableViewer inertiaTable, Table tab) {
		// Each property string equals its column index, so "0" is the name column and "6" the
		// class column.
		inertiaTable.setColumnProperties(new String[] { "0", "1", "2",
                  "3", "4", "5", "6", "7" });
		
		inertiaTable.setCellModifier(new ICellModifier() {
			// JFace passes modify() the TableItem rather than the model. The row captured in
			// getValue, which runs when editing starts, is therefore the one that modify()
			// updates.
			private InertiaItem inEditing = null;
            public boolean canModify(Object element, String property) {
                return true;
            }

            public Object getValue(Object element, String property) {
                InertiaItem iit = (InertiaItem) element;
                inEditing = iit;
                
                // The text editor needs a String. Any other column gets the combo index of the
                // row's class.
                if (property.equals("0")) {
                    return iit.importAs;
                } else {
                	if (iit.type == SURROUNDING) {
                		return 0;
                	} else if (iit.type == INTERNAL) {
                		return 1;
                	} else {
                		return 2;
                	}
                }
            }

            public void modify(Object tableItem, String property, Object nText) {
                if (property.equals("0")) {
                	inEditing.importAs = (String) nText;
                } else if (property.equals("6")) {
                	// ComboBoxCellEditor reports the chosen item's index as an Integer. Any index
                	// other than 0 or 1 becomes WITH_SOIL.
                	int sel = (Integer) nText;
                	switch (sel) {
					case 0:
						inEditing.type = SURROUNDING;
						break;
					case 1:
						inEditing.type = INTERNAL;
						break;
					default:
						inEditing.type = WITH_SOIL;
						break;
					}
                }
                // Refreshing recomputes every label, so mass and R follow the new class at once.
                internalSurrChanged();
            }
        });
	}
	
	/**
	 * Builds one InertiaMassElement per selected row, in selection order. The selection indices
	 * line up with positions in data only because the table input is data itself and no sorter or
	 * filter is set. An empty or blank import name aborts the whole import and leaves the dialog
	 * open; the partly built list is discarded, so open() returns null if the dialog is closed.
	 */
	private void importBtnCliked() {
		// Selection indices refer to table rows, which match positions in data.
		int [] selIndices = inertiaTable.getTable().getSelectionIndices();
		result = new ArrayList<InertiaMassElement>();
		
		for (int indice : selIndices) {
			InertiaItem data_el = data.get(indice);
			
			if (data_el.importAs.trim().isEmpty()) {
				GUIAux.showWarningMessage(shell, "Erro","Existem items para importar com nomes inválidos");
				result = null;
				return;
			}
			
			InertiaMassElement ielement = new InertiaMassElement();
			String name = data_el.importAs.trim();
			ielement.setName(name);
			
			String area_str = "";
			double area_total = 0;
			// The formula lists each area joined by "+", for example 12.5 and 3.0 give "12.5+3.0"
			// with a total of 15.5.
			for (double d : data_el.areaLst) {
				double area_elm = d;
				area_total += area_elm;
				
				if (area_str.isEmpty()) {
					area_str = Double.toString(area_elm);
				} else {
					area_str += "+" + area_elm;
				}
			}
			
			ielement.setAreaFormula(area_str);
			ielement.setArea(area_total);
			
			SolutionMass res_sol = data_el.result;
			double mass1 = res_sol.internalMass;
			double mass2 = res_sol.externalMass;
			double total_mass = 0;
			// Mass and R depend on the class. INTERNAL rows add both sides, and when insulated
			// each side is first capped at 150, so 200 and 80 give 150 + 80 = 230.
			double r = 1;
			
			if (data_el.type == INTERNAL) {
				r = (res_sol.internalR + res_sol.externalR) / 2.0;
				if (res_sol.hasInsulation) {
					if (mass1 > 150) {
						mass1 = 150;
					}
					
					if (mass2 > 150) {
						mass2 = 150;
					}
					
					total_mass = mass1 + mass2;
				} else {
					total_mass = mass1 + mass2;
				}
			} else {
				// Non-internal rows start from the internal mass only. An uninsulated SURROUNDING
				// row halves it, so 180 becomes 90, and an uninsulated WITH_SOIL row is set to 150
				// whatever the mass.
				r = res_sol.internalR;
				total_mass = mass1;
	
				if (data_el.type == SURROUNDING) {
					if (!res_sol.hasInsulation) {
						total_mass = total_mass / 2.0;
					}
				} else if (data_el.type == WITH_SOIL) {
					if (!res_sol.hasInsulation) {
						total_mass = 150;
					}
				}
			}
			
			String mass_str = Double.toString(total_mass);
			ielement.setMassFormula(mass_str);
			ielement.setMass(total_mass);
			ielement.setCoeff(r);
			
			// The element type starts from the class and is then refined by the element label set
			// in createPanelData.
			InertiaElementTypeEn type = InertiaElementTypeEn.PAREDE_ENVOLVENTE;
			if (data_el.type == INTERNAL) {
				type = InertiaElementTypeEn.PAREDE_INTERIOR;
			}
			
			// For example, "Cobertura" with INTERNAL maps to PAVIMENTO_INTERIOR, "Pavimento" with
			// WITH_SOIL to PAVIMENTO_ENTERRADO, and "Cobertura" with WITH_SOIL stays LAJE_TECTO.
			if (data_el.element.equals("Parede")) {
				if (data_el.type == WITH_SOIL) {
					type = InertiaElementTypeEn.PAREDE_ENTERRADA;
				}
			} else if (data_el.element.equals("Cobertura")) {
				type = InertiaElementTypeEn.LAJE_TECTO;
				if (data_el.type == INTERNAL) {
					type = InertiaElementTypeEn.PAVIMENTO_INTERIOR;
				}
			} else if (data_el.element.equals("Pavimento")) {
				type = InertiaElementTypeEn.LAJE_PAVIMENTO;
				if (data_el.type == INTERNAL) {
					type = InertiaElementTypeEn.PAVIMENTO_INTERIOR;
				} else if (data_el.type == WITH_SOIL) {
					type = InertiaElementTypeEn.PAVIMENTO_ENTERRADO;
				}
			}
			ielement.setElementType(type);
			
			result.add(ielement);
		}
		
		// Closing disposes the shell, which ends the loop in open() with the filled result.
		shell.close();
	}
	
	private void cancelBtnCliked() {
		// result is left null, so open() returns null.
		shell.close();
	}
	
	/**
	 * Rows must be built before updateDataInPanel binds data as the viewer input.
	 */
	private void setUp() {
		createPanelData();
		updateDataInPanel();
	}
	
	private void updateDataInPanel() {
		// With no current unit the table is left empty; createPanelData adds nothing in that case
		// either.
		Unit factive = Globals.coreWorker.getCurrentUnit();
		
		if (factive != null) {
		
			try {
				// setInput(data) rebuilds the rows from the list, and any exception is reported
				// rather than passed to the caller.
				inertiaTable.getTable().removeAll();
				inertiaTable.setInput(data);
				
				for (TableColumn tc : inertiaTable.getTable().getColumns()) {
					try {
						tc.pack();
					} catch (Exception e) {
						Globals.coreWorker.sendCrashError(e, true);
					}
				}
				
				// Packing sizes columns to their content, then the class and R columns get fixed
				// widths of 120 and 50.
				TableColumn tc6 = inertiaTable.getTable().getColumn(6);
				tc6.setWidth(120);
				TableColumn tc7 = inertiaTable.getTable().getColumn(7);
				tc7.setWidth(50);
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
	}
	
	/**
	 * Re-reads every row's labels after an edit.
	 */
	private void internalSurrChanged() {
		inertiaTable.refresh();
	}
	
	/**
	 * Mass shown in the table: INTERNAL rows add both sides, uninsulated SURROUNDING rows halve
	 * the internal mass, and uninsulated WITH_SOIL rows use 150. Insulated non-internal rows keep
	 * the internal mass. The 150 cap on each side used by the import step is not applied here.
	 */
	private double getMassForResult(final InertiaItem row) {
	   	final SolutionMass res_sol = row.result;
	   	double int_mass = res_sol.internalMass;
		double ext_mass = res_sol.externalMass;

		double wmass = int_mass;
		if (row.type == INTERNAL) {
			wmass += ext_mass;
		} else if (row.type == SURROUNDING) {
			if (!res_sol.hasInsulation) {
				wmass = wmass / 2.0;
			}
		} else if (row.type == WITH_SOIL) {
			if (!res_sol.hasInsulation) {
				wmass = 150;
			}
		}
		
		return wmass;
	}
	
	/**
	 * Adds one SURROUNDING row per project solution, but only when a current unit exists, since
	 * areas come from that unit.
	 */
	private void createPanelData() {
		Project project = Globals.coreWorker.getActiveProject();
		Unit factive = Globals.coreWorker.getCurrentUnit();
		
		if (factive != null) {
			ProjectSolutions proj_sols = project.getSolutions();
			List<SurroundingSolution> sol_lst = proj_sols.getSurroundingSolutions();
			for (SurroundingSolution sol : sol_lst) {
				// The import name and the id both start as the solution id. Only the name can be
				// edited.
				String as_imp = sol.getId();
				String sol_id = sol.getId();
				List<Double> area_lst = factive.getFinalAreaForSolutionInLst(sol.getId(), true);
				// This label decides the element type at import: LOWER_HORIZONTAL gives
				// "Pavimento", UPPER_HORIZONTAL gives "Cobertura", and all others give "Parede".
				String element = "Parede";
				if (sol.getType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
					element = "Pavimento";
				} else if (sol.getType() == SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
					element = "Cobertura";
				}
				// The mass and R values are computed once here and reused by both the labels and
				// the import.
				SolutionMass sol_res = SurroundingKernel.getSolutionMass(sol);
				
				InertiaItem item = new InertiaItem();
				item.result = sol_res;
				item.importAs = as_imp;
				item.element = element;
				item.id = sol_id;
				item.areaLst = area_lst;
				item.type = SURROUNDING;
				data.add(item);
			}
		}
	}
}
