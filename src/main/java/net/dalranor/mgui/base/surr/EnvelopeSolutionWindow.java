/*
 * Builds and runs a modal SWT dialog for composing envelope solutions as ordered layers of
 * materials, and hands nearly every user action to the EnvelopeSolutionWindowCore passed to the
 * constructor. The core fills the database trees through the insert and clear methods. It fills
 * m_solutionMaterialLst and m_projectSolutions directly, then asks for a redraw through
 * updateTableMaterial or updateProjectSolutionTable, and pushes computed results back through the
 * set... methods. Tree selections become TreeElementItem paths (ancestor group names plus a leaf
 * name) before they reach the core. The constructor builds every widget, so the core can configure
 * the window before open(), which blocks in an event loop until the shell is disposed.
 */
package net.dalranor.mgui.base.surr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.Config;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.surr.EnvelopeSolutionWindowCore.TreeElementItem;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingSolutionTypeEn;
import net.dalranor.utils.DMath;

import org.eclipse.jface.viewers.CellEditor;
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
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Dialog subclass that builds its own Shell in createContents; the SWT Dialog base only supplies
 * the parent shell and holds the title text that createContents copies onto that shell.
 */
class EnvelopeSolutionWindow extends Dialog {
		
	/**
	 * Receives every widget event. The window and core also share state directly: the close button
	 * reads m_core.m_solutionChanged, and the core writes the two package-visible lists below.
	 */
	private EnvelopeSolutionWindowCore m_core = null;
		
	//constantes
	static int COLOR_FOREGROUND = 21;
	static int COLOR_DARK_CYAN = 14;

	/**
	 * Tree paths of the materials last selected in materialTree. materialTreeSelected sets it and
	 * the drop handler reads it and then resets it to null, so a drop without a fresh tree
	 * selection inserts nothing.
	 */
	private List<TreeElementItem> m_materialSelectionLst = null;
	/**
	 * Layers of the solution in edition, interior first; the table shows this list only once
	 * open() or updateTableMaterial sets it as input. Column 0 numbers each row from its position
	 * in this list.
	 */
	List<SurroundingMaterial> m_solutionMaterialLst = new ArrayList<SurroundingMaterial>();
	/**
	 * Rows of projectSolTable; they show only after updateProjectSolutionTable sets the list as
	 * input.
	 */
	List<SurroundingSolution> m_projectSolutions = new ArrayList<SurroundingSolution>();
	/**
	 * Material whose thickness cell is being edited. The cell modifier's getValue stores it
	 * because modify receives only the table item, not the material.
	 */
	private SurroundingMaterial m_currentMaterial = null;
	
	/**
	 * Value handed back by open() once the event loop ends.
	 */
	private Object result;
	protected Shell shell;
	private TableViewer projectSolTable;
	private TableViewer solutionMaterialTable;
	private Text solDescriptionField;
	private Tree materialTree;
	private Tree solutionsTree;
	private Label editDescriptionBtn;
	private Label thicknessLbl;
	private Label thermalTransmissionLbl;
	private Label totalMassLbl;
	private Label internalMassLbl;
	private Label externalMassLbl;
	private Group resultGroupPanel;
	private Combo solTypeCombo;
	private Label lblTipoDeSoluo;
	private Text uvalEdit;
	private Button setUCheck;
	private Label preVisLbl;
	private Composite previewMaterialsPanel;
	private Button closeBtn;
	private Label matDescLbl;
	private Label lblNewLabel_2;
	private Label label;
	public Button limitThicknessUValueCheck;
	private Display display;	

	/**
	 * Cria a dialog
	 * @param parent
	 * @param core
	 */
	EnvelopeSolutionWindow(Shell parent, EnvelopeSolutionWindowCore core) {
		super(parent);
		setText("Soluções de envolventes");
		m_core = core;
		display = parent.getDisplay();
		// All widgets exist once the constructor returns, so the core can fill trees, the combo
		// and tables before open() is called.
		createContents();
	}
	
	/**
	 * abre a dialog
	 * @return
	 */
	Object open() {
		
		// The same list object is given again by updateTableMaterial; changes the core makes to it
		// appear only after such a setInput call.
		solutionMaterialTable.setInput(m_solutionMaterialLst);
		
		shell.open();
		shell.layout();

		// display is already assigned in the constructor, so the label provider and
		// setBackMaterialPreviewColor can use it before open().
		display = getParent().getDisplay();
		//Pack the window
		GUIAux.packWindow(shell);

		//esconde os botões de edição de solução
		label.setVisible(false);
		// Both hidden actions still happen: selecting a database tree node and selecting a project
		// row call the same core methods as these two labels.
		lblNewLabel_2.setVisible(false);

		
		//LOOP
		while (!shell.isDisposed()) {
			// Any exception thrown by a listener during dispatch is reported to coreWorker and the
			// loop carries on, so one failing handler does not end the dialog; only disposal of
			// the shell ends the loop.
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
	 * Cria o conteúdo da dialog
	 */
	private void createContents() {
		// A resizable, maximizable dialog; this size is only the starting one, before open() calls
		// GUIAux.packWindow.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX);
		shell.setSize(1221, 766);
		shell.setText(getText());
		// Each direct child of the shell below spans all three columns, so the shell is in effect
		// stacked in four bands: option check, solution sash, results group, material sash.
		GridLayout gl_shell = new GridLayout(3, false);
		gl_shell.verticalSpacing = 3;
		gl_shell.horizontalSpacing = 3;
		gl_shell.marginHeight = 3;
		gl_shell.marginWidth = 3;
		shell.setLayout(gl_shell);

		final Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;

		shell.setFont(font);
		
		limitThicknessUValueCheck = new Button(shell, SWT.CHECK);
		limitThicknessUValueCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		limitThicknessUValueCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The new check state goes straight to the core; the window keeps no copy of it.
				m_core.limitThicknessUValueCheckChanged(limitThicknessUValueCheck.getSelection());
			}
		});
		limitThicknessUValueCheck.setToolTipText("Com a opção ativada os valores máximo e mínimo do coeficiente de transmissão térmica do elemento existente são os publicados nas tabelas do ITE54, mesmo que a espessura real do elemento seja inferior ou superior ao previsto nas mesmas. Caso contrário será criado um elemento com uma condutividade térmica equivalente aos elementos publicados nas tabelas e utilizado este valor para o cálculo do coeficiente de transmissão térmica quando a espessura é superior máxima ou inferior á mínima dos elementos publicados.");
		limitThicknessUValueCheck.setText("Limitar o valor do coeficiente de transmissão térmica para as soluções por defeito aos valores publicados nas tabelas do ITE54");
		limitThicknessUValueCheck.setFont(font);

		// Top band: a horizontal sash holding the database solution tree on the left and the
		// project solution table on the right.
		Composite composite_2 = new Composite(shell, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		composite_2.setLayout(new GridLayout(1, false));

		SashForm sashForm = new SashForm(composite_2, SWT.NONE);
		GridData gd_sashForm = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// Fixed preferred height of 250 with no vertical grab, so extra window height goes to the
		// lower material sash instead.
		gd_sashForm.heightHint = 250;
		sashForm.setLayoutData(gd_sashForm);

		Composite composite = new Composite(sashForm, SWT.NONE);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginWidth = 0;
		gl_composite.verticalSpacing = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);

		Label lblSoluesNoProjecto = new Label(composite, SWT.NONE);
		lblSoluesNoProjecto.setFont(fontBold);
		lblSoluesNoProjecto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblSoluesNoProjecto.setText("Soluções da base de dados");

		solutionsTree = new Tree(composite, SWT.BORDER);
		solutionsTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		solutionsTree.setFont(font);
		solutionsTree.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
			}
		});

		solutionsTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Any node, group or leaf, is turned into a TreeElementItem and opened for editing
				// at once.
				solutionsTreeSelected();	
			}
		});

		Composite composite2 = new Composite(composite, SWT.NONE);
		composite2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite2 = new GridLayout(6, false);
		gl_composite2.marginHeight = 0;
		gl_composite2.verticalSpacing = 0;
		composite2.setLayout(gl_composite2);

		// Icon labels act as buttons through mouseDown only; as Labels they take no keyboard focus
		// and fire no selection events.
		label = new Label(composite2, SWT.NONE);
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.editSolutionFromDbBtnClicked();
			}
		});
		label.setToolTipText("Editar solução da base de dados do programa");
		label.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/64_16.png"));

		// Empty label that fills one grid cell as a spacer between the edit and delete icons.
		new Label(composite2, SWT.NONE);

		Label deleteSolutionBtn = new Label(composite2, SWT.NONE);
		deleteSolutionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.removeDbSolutionBtnClicked();
			}
		});
		deleteSolutionBtn.setToolTipText("Remover solução da base de dados do programa");
		deleteSolutionBtn.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/delete_16.png"));

		Label label_7 = new Label(composite2, SWT.NONE);
		label_7.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.addSolutionToDbBtnClicked(null);
			}
		});
		label_7.setToolTipText("Inserir/actualizar solução em edição para a base de dados do programa");
		label_7.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/up.png"));

		// Blank 80-pixel label that separates the database actions from the copy-to-project icon.
		Label label_1 = new Label(composite2, SWT.NONE);
		GridData gd_label_1 = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_label_1.widthHint = 80;
		label_1.setLayoutData(gd_label_1);

		Label lblNewLabel_3 = new Label(composite2, SWT.NONE);
		lblNewLabel_3.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.copyDbSolToProject();
			}
		});
		lblNewLabel_3.setToolTipText("Copiar solução para o projecto");
		lblNewLabel_3.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/forward.png"));

		Composite composite_8 = new Composite(sashForm, SWT.NONE);
		GridLayout gl_composite_8 = new GridLayout(1, false);
		gl_composite_8.verticalSpacing = 0;
		gl_composite_8.marginHeight = 0;
		composite_8.setLayout(gl_composite_8);

		Label lblSoluesDoProjecto = new Label(composite_8, SWT.NONE);
		lblSoluesDoProjecto.setFont(fontBold);
		lblSoluesDoProjecto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblSoluesDoProjecto.setText("Soluções do projecto");

		projectSolTable = new TableViewer(composite_8, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = projectSolTable.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		projectSolTable.getTable().setFont(font);
		projectSolTable.getTable().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The edited solution is identified by the text of column 1, which the label
				// provider fills from getId, not by the row's element object.
				TableItem[] selectedLst = projectSolTable.getTable().getSelection();

				if (selectedLst.length > 0) {

					TableItem selected = selectedLst[0];
					m_core.editSolutionFromProject(selected.getText(1));
				}
			}
		});
		projectSolTable.getTable().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
			}
		});
		projectSolTable.getTable().setHeaderVisible(true);


		// Eight columns hold the eight labels below in order, including the 80-pixel gap and one
		// empty spacer.
		Composite composite3 = new Composite(composite_8, SWT.NONE);
		composite3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite3 = new GridLayout(8, false);
		gl_composite3.marginHeight = 0;
		gl_composite3.verticalSpacing = 0;
		composite3.setLayout(gl_composite3);

		Label lblNewLabel_5 = new Label(composite3, SWT.NONE);
		lblNewLabel_5.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.copyProjSolToDb();
			}
		});
		lblNewLabel_5.setToolTipText("Copiar solução para a base de dados do programa");
		lblNewLabel_5.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/back.png"));

		Label label_2 = new Label(composite3, SWT.NONE);
		GridData gd_label_2 = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_label_2.widthHint = 80;
		label_2.setLayoutData(gd_label_2);

		Label removeSolutionFromProjBtn = new Label(composite3, SWT.NONE);
		removeSolutionFromProjBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.removeSolutionFromProjectBtnClicked();
			}
		});
		removeSolutionFromProjBtn.setToolTipText("Remover solução do projecto");
		removeSolutionFromProjBtn.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/delete_16.png"));

		Label lblNewLabel_7 = new Label(composite3, SWT.NONE);
		lblNewLabel_7.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.newProjectSolutionBtnClicked(null, null);
			}
		});
		lblNewLabel_7.setToolTipText("Nova solução no projecto");
		lblNewLabel_7.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/newdoc.png"));

		Label lblNewLabel_12 = new Label(composite3, SWT.NONE);
		lblNewLabel_12.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.copyProjectSolutionBtnClicked();
			}
		});
		lblNewLabel_12.setToolTipText("Copiar solução do projecto");
		lblNewLabel_12.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/copy.png"));

		Label label_8 = new Label(composite3, SWT.NONE);
		label_8.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.setSolutionToProjectBtnClicked();
			}
		});
		label_8.setToolTipText("Inserir/actualizar solução em edição para o projecto");
		label_8.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/up.png"));

		// Empty spacer cell before the hidden edit icon.
		new Label(composite3, SWT.NONE);

		lblNewLabel_2 = new Label(composite3, SWT.NONE);
		lblNewLabel_2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				// Same lookup as the table selection listener, with a warning when no project row
				// is selected.
				TableItem[] selectedLst = projectSolTable.getTable().getSelection();

				if (selectedLst.length > 0) {

					TableItem selected = selectedLst[0];
					m_core.editSolutionFromProject(selected.getText(1));
				}else {
					String mesg = "Não possui nenhuma solução do projecto seleccionada.";
					GUIAux.showWarningMessage(shell, "Editar solução", mesg);
				}
			}
		});
		lblNewLabel_2.setToolTipText("Editar solução do projecto");
		lblNewLabel_2.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/64_16.png"));

		// Column order fixes the indexes used everywhere else: 0 is the place type, 1 is the code
		// read back by the listeners and selectProjectSolution.
		TableColumn tblclmnTipo = new TableColumn(projectSolTable.getTable(), SWT.CENTER);
		TableColumn tblclmnSoluesNoProjecto = new TableColumn(projectSolTable.getTable(), SWT.NONE);

		projectSolTable.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// Casts the viewer input back to the solution list set by
				// updateProjectSolutionTable and returns its current elements as an array.
				List<SurroundingSolution> projSol = (List<SurroundingSolution>)input; 
				return projSol.toArray();
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer arg0, Object arg1, Object arg2) {

			}
		});

		projectSolTable.setLabelProvider(new StyledCellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				SurroundingSolution solution = (SurroundingSolution) cell.getElement();
				int index = cell.getColumnIndex();
				// Three-letter place code derived from the solution type: COB for
				// UPPER_HORIZONTAL, PAV for LOWER_HORIZONTAL, and PAR for every other place type.
				String type = "PAR";
				
				if (solution.getSoltype().toPlaceType() == SurroundingPlaceTypeEn.UPPER_HORIZONTAL)
					type = "COB";
				else if (solution.getSoltype().toPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
					type = "PAV";

				switch (index) {
				case 0:
					cell.setText(type);
					break;
				case 1:
					cell.setText(solution.getId());
					break;

				}
				// Called after the cell text is set, so the base class applies it when the row is
				// painted.
				super.update(cell);
			}

			@Override
			public void addListener(ILabelProviderListener arg0) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isLabelProperty(Object arg0, String arg1) {
				// Returning false means no property change forces a relabel; rows are redrawn only
				// by setInput or refresh.
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener arg0) {
			}
		});

		// Sets the column properties and the modifier that renames solutions; the editor array
		// comes later, after the columns are configured.
		attachProjectCellEditors(projectSolTable);

		tblclmnTipo.setWidth(49);
		tblclmnTipo.setText("Tipo");
		tblclmnSoluesNoProjecto.setWidth(120);
		tblclmnSoluesNoProjecto.setText("Código");
		// Only column 1 gets a text editor, so only the code is editable even though the
		// modifier's canModify returns true for both columns.
		projectSolTable.setCellEditors(new CellEditor[] {null, new TextCellEditor(projectSolTable.getTable())});

		resultGroupPanel = new Group(shell, SWT.NONE);
		resultGroupPanel.setFont(fontBold);
		resultGroupPanel.setText("Resultados");
		// Fourteen columns: the first row holds the three masses, two spacers and the thickness;
		// the second row holds the U caption (3 cells) and its value (11 cells).
		resultGroupPanel.setLayout(new GridLayout(14, false));
		resultGroupPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));

		Label lblMassaTotalDa = new Label(resultGroupPanel, SWT.NONE);
		lblMassaTotalDa.setText("Massa total da solução : ");
		lblMassaTotalDa.setFont(font);

		totalMassLbl = new Label(resultGroupPanel, SWT.NONE);
		totalMassLbl.setAlignment(SWT.RIGHT);
		GridData gd_totalMassLbl = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_totalMassLbl.widthHint = 55;
		gd_totalMassLbl.minimumWidth = 40;
		totalMassLbl.setLayoutData(gd_totalMassLbl);
		totalMassLbl.setFont(font);

		Label lblNewLabel_4 = new Label(resultGroupPanel, SWT.NONE);
		lblNewLabel_4.setText("kg/m²");
		lblNewLabel_4.setFont(font);

		Label lblMassaInterior = new Label(resultGroupPanel, SWT.NONE);
		lblMassaInterior.setText("Massa interior : ");
		lblMassaInterior.setFont(font);

		internalMassLbl = new Label(resultGroupPanel, SWT.NONE);
		internalMassLbl.setAlignment(SWT.RIGHT);
		GridData gd_internalMassLbl = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_internalMassLbl.widthHint = 55;
		gd_internalMassLbl.minimumWidth = 40;
		internalMassLbl.setLayoutData(gd_internalMassLbl);
		internalMassLbl.setFont(font);

		Label lblNewLabel_6 = new Label(resultGroupPanel, SWT.NONE);
		lblNewLabel_6.setText("kg/m²");
		// Empty spacer cell between the interior and exterior mass groups.
		new Label(resultGroupPanel, SWT.NONE);
		lblNewLabel_6.setFont(font);

		Label lblMassaExterior = new Label(resultGroupPanel, SWT.NONE);
		lblMassaExterior.setText("Massa exterior : ");
		lblMassaExterior.setFont(font);

		externalMassLbl = new Label(resultGroupPanel, SWT.NONE);
		externalMassLbl.setAlignment(SWT.RIGHT);
		GridData gd_externalMassLbl = new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1);
		gd_externalMassLbl.widthHint = 55;
		gd_externalMassLbl.minimumWidth = 40;
		externalMassLbl.setLayoutData(gd_externalMassLbl);
		externalMassLbl.setFont(font);

		Label lblKgm = new Label(resultGroupPanel, SWT.NONE);
		lblKgm.setText("kg/m²");
		lblKgm.setFont(font);

		// Empty spacer cell before the thickness caption.
		new Label(resultGroupPanel, SWT.NONE);

		Label lblEspessuraTotalDa = new Label(resultGroupPanel, SWT.NONE);
		lblEspessuraTotalDa.setFont(fontBold);
		lblEspessuraTotalDa.setText("Espessura total da solução : ");
		lblEspessuraTotalDa.setFont(font);

		thicknessLbl = new Label(resultGroupPanel, SWT.NONE);
		thicknessLbl.setAlignment(SWT.RIGHT);
		GridData gd_thicknessLbl = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_thicknessLbl.widthHint = 40;
		gd_thicknessLbl.minimumWidth = 40;
		thicknessLbl.setLayoutData(gd_thicknessLbl);
		thicknessLbl.setFont(fontBold);

		Label lblNewLabel_10 = new Label(resultGroupPanel, SWT.NONE);
		lblNewLabel_10.setFont(fontBold);
		lblNewLabel_10.setText("cm");

		Label lblCoeficienteDeTransmisso = new Label(resultGroupPanel, SWT.NONE);
		lblCoeficienteDeTransmisso.setFont(fontBold);
		lblCoeficienteDeTransmisso.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblCoeficienteDeTransmisso.setText("Coeficiente de transmissão térmica da solução : ");

		thermalTransmissionLbl = new Label(resultGroupPanel, SWT.NONE);
		thermalTransmissionLbl.setFont(fontBold);
		// Spans 11 columns so that, with the 3-column caption, it fills all 14 cells of the second
		// row and leaves room for a long result string.
		thermalTransmissionLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 11, 1));


		matDescLbl = new Label(resultGroupPanel, SWT.NONE);
		// Spans all 14 columns, taking a row of its own below the U value.
		matDescLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 14, 1));
		// Equal weights, so each side of the top sash starts at half the width.
		sashForm.setWeights(new int[] {862, 862});

		SashForm sashForm_1 = new SashForm(shell, SWT.NONE);
		// Grabs extra space in both directions, so resizing the window mostly resizes the material
		// tree and the layer table.
		GridData gd_sashForm_1 = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 3);
		gd_sashForm_1.heightHint = 300;
		sashForm_1.setLayoutData(gd_sashForm_1);

		Composite composite_1 = new Composite(sashForm_1, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.marginWidth = 0;
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.marginHeight = 0;
		composite_1.setLayout(gl_composite_1);

		Label lblNewLabel = new Label(composite_1, SWT.NONE);
		lblNewLabel.setFont(fontBold);
		lblNewLabel.setText("Materiais da base de dados");

		// MULTI lets several materials be selected at once; materialTreeSelected converts every
		// selected item, and a drop inserts all of them.
		materialTree = new Tree(composite_1, SWT.BORDER | SWT.MULTI);
		materialTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		materialTree.setFont(font);

		materialTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				materialTreeSelected();
			}
		});

		DragSource ds = new DragSource(materialTree, DND.DROP_MOVE);
		ds.setTransfer(TextTransfer.getInstance());
		ds.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragSetData(DragSourceEvent event) {
				// Only the first selected item's text is sent; the drop handler never reads
				// event.data and uses m_materialSelectionLst instead, so every selected material
				// is inserted.
				event.data = materialTree.getSelection()[0].getText();
			}
		});

		Composite composite_9 = new Composite(composite_1, SWT.NONE);
		composite_9.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite_9 = new GridLayout(5, false);
		gl_composite_9.verticalSpacing = 0;
		gl_composite_9.marginHeight = 0;
		composite_9.setLayout(gl_composite_9);

		Label label_9 = new Label(composite_9, SWT.NONE);
		label_9.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.addMaterialBtnClicked();
			}
		});
		label_9.setToolTipText("Novo material na base de dados");
		label_9.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/112_16.png"));

		Label label_10 = new Label(composite_9, SWT.NONE);
		label_10.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.editDbMaterialBtnClicked();

			}
		});
		label_10.setToolTipText("Editar material da base de dados");
		label_10.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/64_16.png"));

		Label label_11 = new Label(composite_9, SWT.NONE);
		label_11.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.removeDbMaterialBtnClicked();
			}
		});
		label_11.setToolTipText("Eliminar material da base de dados");
		label_11.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/delete_16.png"));

		Label label_12 = new Label(composite_9, SWT.NONE);
		GridData gd_label_12 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_label_12.widthHint = 80;
		label_12.setLayoutData(gd_label_12);

		Label label_13 = new Label(composite_9, SWT.NONE);
		label_13.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.materialAddedToSolution(null, -1);
			}
		});
		label_13.setToolTipText("Inserir material na solução em edição");
		label_13.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/forward.png"));

		// Right-hand side of the lower sash: layer table, description, type combo and the action
		// row.
		previewMaterialsPanel = new Composite(sashForm_1, SWT.NONE);
		GridLayout gl_previewMaterialsPanel = new GridLayout(1, false);
		gl_previewMaterialsPanel.verticalSpacing = 2;
		gl_previewMaterialsPanel.marginHeight = 0;
		previewMaterialsPanel.setLayout(gl_previewMaterialsPanel);

		preVisLbl = new Label(previewMaterialsPanel, SWT.NONE);
		preVisLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		preVisLbl.setFont(fontBold);
		preVisLbl.setText("Lista dos materiais da solução (interior -> exterior)");

		solutionMaterialTable = new TableViewer(previewMaterialsPanel, SWT.BORDER | SWT.FULL_SELECTION);
		solutionMaterialTable.getTable().setFont(font);
		Table table_1 = solutionMaterialTable.getTable();
		table_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table_1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent arg0) {
				// Gaining focus on the layer table tells the core to switch to the solution in
				// edition.
				m_core.showEditSolution();
			}
		});
		table_1.setToolTipText("A lista dos materiais da solução é do interior para o exterior (cima para baixo)");
		table_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				solutionMaterialTableSelected();
			}
		});
		solutionMaterialTable.getTable().setHeaderVisible(true);

		// DROP_MOVE matches the operation offered by the tree's DragSource; a drop is only
		// accepted when both sides share an operation.
		DropTarget dt = new DropTarget(solutionMaterialTable.getTable(), DND.DROP_MOVE);
		dt.setTransfer(TextTransfer.getInstance());

		// The five columns below must stay in this order: the label provider switches on indexes 0
		// to 4 and the cell editor array puts the text editor at index 2.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(solutionMaterialTable, SWT.NONE);
		TableColumn tblclmnN = tableViewerColumn.getColumn();
		tblclmnN.setAlignment(SWT.CENTER);
		tblclmnN.setWidth(30);
		tblclmnN.setText("Nº");
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(solutionMaterialTable, SWT.NONE);
		TableColumn tblclmnNome = tableViewerColumn_1.getColumn();
		tblclmnNome.setToolTipText("A lista dos materiais da solução é do interior para o exterior (cima para baixo)");
		tblclmnNome.setWidth(377);
		tblclmnNome.setText("Material");

		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(solutionMaterialTable, SWT.NONE);
		TableColumn tblclmnEspcm = tableViewerColumn_2.getColumn();
		tblclmnEspcm.setToolTipText("As espessuras com fundo amarelo são editáveis");
		tblclmnEspcm.setAlignment(SWT.CENTER);
		tblclmnEspcm.setWidth(100);
		tblclmnEspcm.setText("Esp. (cm)");
		

		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(solutionMaterialTable, SWT.NONE);
		TableColumn tblclmnwmc = tableViewerColumn_3.getColumn();
		tblclmnwmc.setAlignment(SWT.CENTER);
		tblclmnwmc.setWidth(100);
		tblclmnwmc.setText("λ (W/m.°C)");
		
		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(solutionMaterialTable, SWT.NONE);
		TableColumn tblclmnNewColumn = tableViewerColumn_4.getColumn();
		tblclmnNewColumn.setAlignment(SWT.CENTER);
		tblclmnNewColumn.setWidth(100);
		tblclmnNewColumn.setText("Rj");



		dt.addDropListener(new DropTargetAdapter() {
			@Override
			public void drop(DropTargetEvent event) {

				// With no material selected since the last drop, nothing is inserted.
				if (m_materialSelectionLst != null) {

					Widget dropTarget = event.item;

					if (dropTarget != null) {

						// Only a drop on an existing row asks where to place the materials; a drop
						// on empty table space appends with -1.
						if (dropTarget.getClass() == TableItem.class) {

							int norder = 0;

							try {
								// Row numbers are 1-based (the label provider writes index + 1); a
								// row whose text is not a number leaves norder at 0.
								norder = Integer.parseInt(((TableItem)dropTarget).getText(0));
							}catch(NumberFormatException e){}

							ReplaceItemActionWindow acwin = new ReplaceItemActionWindow(shell);

							int action = acwin.open();

							if (action != -1) {

								// Worked case: dropping on row "3" gives norder 3, so BEFORE
								// inserts at index 2, AFTER at index 3 and REPLACE replaces index
								// 2; any other answer except -1 appends with -1, and -1 cancels.
								if (action == ReplaceItemActionWindow.BEFORE)
									m_core.materialAddedToSolution(m_materialSelectionLst, norder - 1);
								else if (action == ReplaceItemActionWindow.AFTER)
									m_core.materialAddedToSolution(m_materialSelectionLst, norder);
								else if (action == ReplaceItemActionWindow.REPLACE)
									m_core.materialReplacedInSolution(m_materialSelectionLst, norder - 1);
								else 
									m_core.materialAddedToSolution(m_materialSelectionLst, -1);
							}
						}
					}
					else {
						m_core.materialAddedToSolution(m_materialSelectionLst, -1);		
					}
				}

				// Cleared after every drop, whatever happened, so the next drop needs a new tree
				// selection.
				m_materialSelectionLst = null;
			}
		});

		solutionMaterialTable.setContentProvider(new IStructuredContentProvider() {
			@Override
			public Object[] getElements(Object input) {
				// Casts the input back to the layer list and returns its elements in list order,
				// which keeps table row indexes equal to list positions.
				List<SurroundingMaterial> materialLst = (List<SurroundingMaterial>) input; 
				return materialLst.toArray();
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer arg0, Object arg1, Object arg2) {

			}
		});

		solutionMaterialTable.setLabelProvider(new StyledCellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				SurroundingMaterial material = (SurroundingMaterial) cell.getElement();

				// Colours come from the Config constants through the dialog's display on every
				// cell update.
				Color editableColor = display.getSystemColor(Config.editableColor);
				Color nonEditableColor = display.getSystemColor(Config.nonEditableColor);
				int index = cell.getColumnIndex();

				String mat_name = material.getName();
				// Every cell starts in the non-editable colour; only the thickness of a material
				// whose width is not fixed switches to the editable one, matching canModify.
				cell.setForeground(nonEditableColor);

				switch (index) {
				case 0:
					// indexOf returns the first equal entry, so entries that are equal by equals
					// would all show the number of the first one.
					int ind = m_solutionMaterialLst.indexOf(material);
					cell.setText(Integer.toString(ind + 1));
					break;
				case 1:
					// The unit value is appended unless it is "_" or blank after trimming: a name
					// N with unit value "12" and unit code "mm" shows as "N com 12mm".
					if (!material.getUnitValue().trim().equals("_") && !material.getUnitValue().trim().isEmpty())
						mat_name = material.getName() + " com " + material.getUnitValue() + material.getUnitCode();
					cell.setText(mat_name);
					break;
				case 2:
					// Each call handles one column, so mat_name here is still the plain name; Rsi
					// and Rse rows get no thickness text.
					if (mat_name.equals("Rsi") || mat_name.equals("Rse")) 
						cell.setText("");
					else  {
						// Thickness is scaled by 100 into centimetres, the unit in the column
						// header, before DMath.roundf with 1; the edit path divides by 100 again.
						cell.setText(Double.toString(DMath.roundf(material.getThickness() * 100., 1)));
						if (material.getIsFixedWidth() == false) 
							cell.setForeground(editableColor);
					}
					break;
				case 3:
					if (material.showLambda())
						cell.setText(Double.toString(DMath.roundf(material.getLambda(), 2)));
					else
						cell.setText("");
					break;
				case 4:
					// Resistance uses the place type of the solution in edition; the -1 in rt1
					// marks that no second value was computed.
					SurroundingPlaceTypeEn type = m_core.getCurrentSolutionType();
					double rt = DMath.roundf(material.getRt(type), 3);
					double rt1 = -1;
					if (type == SurroundingPlaceTypeEn.UPPER_HORIZONTAL)
						rt1 = DMath.roundf(material.getRt(SurroundingPlaceTypeEn.LOWER_HORIZONTAL), 3);
					
					String rtf = Double.toString(rt);
					
					// Upper horizontal solutions also show the resistance for LOWER_HORIZONTAL
					// when the two rounded values differ, e.g. 0.1 and 0.17 give "0.1/0.17"; when
					// the rounded values are equal, only one value is shown.
					if (rt1 != -1 && rt != rt1)
						rtf += "/" + Double.toString(rt1);
					
					cell.setText(rtf);
					
					break;
				}
				super.update(cell);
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
		
		Composite composite_3 = new Composite(previewMaterialsPanel, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Five columns: caption, edit icon, spacer, type caption and the type combo.
		GridLayout gl_composite_3 = new GridLayout(5, false);
		gl_composite_3.marginHeight = 0;
		gl_composite_3.verticalSpacing = 0;
		composite_3.setLayout(gl_composite_3);

		Label lblDescrio = new Label(composite_3, SWT.NONE);
		lblDescrio.setText("Descrição : ");
		lblDescrio.setFont(font);

		editDescriptionBtn = new Label(composite_3, SWT.NONE);
		editDescriptionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.solutionDescriptionEdited();
			}
		});
		editDescriptionBtn.setToolTipText("Editar descrição da solução");
		editDescriptionBtn
				.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/64_16.png"));

		new Label(composite_3, SWT.NONE);

		lblTipoDeSoluo = new Label(composite_3, SWT.NONE);
		lblTipoDeSoluo.setText("Tipo de solução ");
		lblTipoDeSoluo.setFont(font);

		// Read-only, so only the names added by setUpTypeLst can be chosen; the chosen display
		// name, not an enum, is sent to the core.
		solTypeCombo = new Combo(composite_3, SWT.READ_ONLY);
		solTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				String selectedLst = solTypeCombo.getText();
				m_core.solutionTypeComboChanged(selectedLst);
			}
		});

		solTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		solTypeCombo.setFont(font);

		// Read-only: its text changes only through setDescription or setEditSolutionDescription,
		// and editing goes through the edit icon and the core.
		solDescriptionField = new Text(previewMaterialsPanel, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP);
		GridData gd_solDescriptionField = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_solDescriptionField.heightHint = 65;
		solDescriptionField.setLayoutData(gd_solDescriptionField);
		solDescriptionField.setFont(font);

		Composite composite_10 = new Composite(previewMaterialsPanel, SWT.NONE);
		composite_10.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Ten columns hold, in order, the four layer icons, a 40-pixel gap, the U check and field,
		// a filler and the two buttons.
		GridLayout gl_composite_10 = new GridLayout(10, false);
		gl_composite_10.verticalSpacing = 0;
		gl_composite_10.marginHeight = 0;
		composite_10.setLayout(gl_composite_10);

		Label label_14 = new Label(composite_10, SWT.NONE);
		label_14.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.moveMaterialUp();
			}
		});
		label_14.setToolTipText("Mover material para cima");
		label_14.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/navigate_up_icon_24.png"));
		
		Label label_15 = new Label(composite_10, SWT.NONE);
		label_15.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.moveMaterialDown();
			}
		});
		label_15.setToolTipText("Mover material para baixo");
		label_15.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/navigate_down_icon_24.png"));

		Label label_16 = new Label(composite_10, SWT.NONE);
		label_16.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.removeSelectedMaterialFromSolution();
			}
		});
		label_16.setToolTipText("Remover material da solução");
		label_16.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/delete_16.png"));
		
		Label lblNewLabel_8 = new Label(composite_10, SWT.NONE);
		lblNewLabel_8.setToolTipText("Inverter a posição das camadas");
		lblNewLabel_8.setImage(SWTResourceManager.getImage(EnvelopeSolutionWindow.class, "/refresh_24_rotated.png"));
		lblNewLabel_8.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				m_core.reverseSolution();
			}
		});

		Label lblNewLabel_1 = new Label(composite_10, SWT.NONE);
		GridData gd_lblNewLabel_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel_1.widthHint = 40;
		lblNewLabel_1.setLayoutData(gd_lblNewLabel_1);
		
		setUCheck = new Button(composite_10, SWT.CHECK);
		setUCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				m_core.setUIsHardcoded(setUCheck.getSelection());
			}
		});
		setUCheck.setText("Especificar U (W/m².°C)");
		setUCheck.setFont(font);

		uvalEdit = new Text(composite_10, SWT.BORDER);
		// The typed U value reaches the core only when the field loses focus, trimmed of
		// surrounding spaces.
		uvalEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				m_core.setHardcodedU(uvalEdit.getText().trim());
			}
		});
		uvalEdit.setFont(font);

		Label lblNewLabel_11 = new Label(composite_10, SWT.NONE);
		GridData gd_lblNewLabel_11 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_lblNewLabel_11.widthHint = 200;
		lblNewLabel_11.setLayoutData(gd_lblNewLabel_11);

		Button applyBtn = new Button(composite_10, SWT.NONE);
		applyBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Moving focus to the shell first makes a focused uvalEdit fire focusLost, so a
				// typed U value reaches the core before the apply.
				shell.setFocus();
				m_core.applyBtnClicked();
			}
		});
		GridData gd_closeBtn2 = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_closeBtn2.widthHint = 200;
		applyBtn.setLayoutData(gd_closeBtn2);
		applyBtn.setText("Aplicar");
		applyBtn.setFont(font);

		closeBtn = new Button(composite_10, SWT.NONE);
		GridData gd_closeBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_closeBtn.widthHint = 200;
		closeBtn.setLayoutData(gd_closeBtn);
		closeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Forcing focus away first hands any pending U value to the core before the
				// changed flag is read.
				shell.forceFocus();
				if (m_core.m_solutionChanged) {

					String mesg = "A solução em edição foi alterada. Quer sair e perder as alterações ?";

					int res = GUIAux.showQuestionMessage(shell, "Alterações", mesg, SWT.YES | SWT.NO);

					// Any answer other than YES, including dismissing the question, keeps the
					// dialog open.
					if (res != SWT.YES)
						return;
				}

				// Closing the shell disposes it, which ends the loop in open().
				shell.close();
			}
		});
		closeBtn.setText("Fechar");
		closeBtn.setFont(font);
		// Weights 388 and 806 start the material tree at about a third of the width (388 / 1194).
		sashForm_1.setWeights(new int[] {388, 806});

		// Runs last, after all five columns exist, because the editor array and column properties
		// are matched by column index.
		attachCellEditors(solutionMaterialTable);
	}

	/**
	 * insere um item na árvore de materiais
	 * @param item
	 * @param select indica se o item é seleccionado ou não depois de inserido
	 */
	void insertMaterialTreeItem(TreeElementItem item, boolean select) {	
		// The item's group path and leaf name are handed to GUIAux, which places it in the tree;
		// select decides whether it ends up selected.
		GUIAux.setDataInTree(materialTree, item.m_groups, item.m_name, select);
	}

	/**
	 * Limpa a árvore de materiais
	 */
	void clearMaterialTree() {
		materialTree.removeAll();
	}

	/**
	 * insere um item na árvore de soluções
	 * @param item
	 * @param select indica se o item é seleccionado ou não depois de inserido
	 */
	void insertSolutionTreeItem(TreeElementItem item, boolean select) {
		GUIAux.setDataInTree(solutionsTree, item.m_groups, item.m_name, select);
	}

	/**
	 * Limpa a árvore de soluções
	 */
	void clearSolutionTree() {
		solutionsTree.removeAll();
	}

	/**
	 * Define a descrição da solução
	 * @param description
	 */
	public void setDescription(String description) {
		// The isDisposed guards let the core call these setters after the shell has closed without
		// SWT raising a widget-disposed error.
		if (!solDescriptionField.isDisposed())
			solDescriptionField.setText(description);
	}

	/**
	 * DEscobre em que ramo da árvore foi realizado a clique
	 */
	private void solutionsTreeSelected() {

		// The solution tree is single-selection, so only the first selected item is used.
		TreeItem[] selection = solutionsTree.getSelection();

		if (selection.length > 0) {
			TreeItem titem = selection[0];

			List<String> groups = new ArrayList<String>();

			String itemname = null;

			// A node with children is a group, so m_name stays null for it.
			if (titem.getItemCount() == 0) {
				itemname = titem.getText();
			}

			TreeItem pitem = titem.getParentItem();

			// Parents are inserted at the front so the path reads root first; the selected node's
			// own text is not part of it. A leaf S under A then B gives groups [A, B] and name S;
			// selecting group B gives groups [A] and a null name.
			while (pitem != null) {
				groups.add(0, pitem.getText());
				pitem = pitem.getParentItem();
			}

			// TreeElementItem is an inner class of the core, so it is created through the core
			// instance.
			TreeElementItem telmItem = m_core.new TreeElementItem();
			telmItem.m_groups = groups;
			telmItem.m_name = itemname;

			// The selection is stored first because the following edit call works on the solution
			// the core already holds as selected.
			m_core.setDbSolutionSelected(telmItem);

			m_core.editSolutionFromDbBtnClicked();
		}
	}

	/**
	 * DEscobre em que ramo da árvore foi realizado a clique
	 */
	private void materialTreeSelected() {

		TreeItem[] selection = materialTree.getSelection();
		// Each selected material gets its own path, built exactly as in solutionsTreeSelected.
		List<TreeElementItem> selectionEItemLst = new ArrayList<EnvelopeSolutionWindowCore.TreeElementItem>();

		for(TreeItem titem: selection) {

			List<String> groups = new ArrayList<String>();

			String itemname = null;

			if (titem.getItemCount() == 0) {
				itemname = titem.getText();
			}

			TreeItem pitem = titem.getParentItem();

			while (pitem != null) {
				groups.add(0, pitem.getText());
				pitem = pitem.getParentItem();
			}

			TreeElementItem telmItem = m_core.new TreeElementItem();
			telmItem.m_groups = groups;
			telmItem.m_name = itemname;

			selectionEItemLst.add(telmItem);
		}

		// The same list object is handed to the core and kept here for the drop handler.
		m_core.setMaterialSeleccionLst(selectionEItemLst);
		m_materialSelectionLst = selectionEItemLst;
	}

	private void attachCellEditors(TableViewer materialsTable) {

		// Only column 2, the thickness, has an editor; null entries leave the other columns
		// read-only.
		materialsTable.setCellEditors(new CellEditor[] { 
				null, null, new TextCellEditor(materialsTable.getTable()),
				null, null});

		// These strings are the property names the modifier receives, hence the checks against
		// "2".
		materialsTable.setColumnProperties(new String[] {"0" , "1" , "2", "3", "4"});
		materialsTable.setCellModifier(new ICellModifier() {

			@Override
			public boolean canModify(Object element, String property) {

				SurroundingMaterial material = (SurroundingMaterial) element;

				// Editability depends only on the material; columns without an editor are never
				// edited whatever this returns.
				return (!material.getIsFixedWidth());
			}

			@Override
			public Object getValue(Object element, String property) {

				SurroundingMaterial material = (SurroundingMaterial) element;

				// getValue runs when the editor opens, before modify, so the material stored here
				// is the one modify changes.
				m_currentMaterial = material;

				if (property.equals("2"))
					return Double.toString(DMath.roundf(material.getThickness() * 100, 2));
				
				return "";
			}

			@Override
			public void modify(Object tableItem, String property, Object nText) {

				String changedValue = (String) nText;

				if (property.equals("2")) {
					try {
						double val = DMath.toDouble(changedValue);

						// These five material ids accept zero, and a negative value is raised to
						// 0; every other material needs a value above 0, so entering -2 for $MA465
						// stores 0 while entering 0 for any other material only shows a warning.
						if (m_currentMaterial.getId().equals("$MA460") || m_currentMaterial.getId().equals("$MA465") ||
								m_currentMaterial.getId().equals("$MA470") || m_currentMaterial.getId().equals("$MA475") 
								|| m_currentMaterial.getId().equals("$MA480")) {

							if (val < 0)
								val = 0;
						}
						else {

							if (val <= 0) {
								GUIAux.showWarningMessage(shell, "Erro", "O valor da espessura necessita de ser superior a 0 cm");
								return ;
							}
						}
						// The value is converted from centimetres back to metres: entering 12.5
						// stores 0.125.
						m_core.currentSolutionMaterialThickness(m_currentMaterial, val / 100.);
					}
					catch (NumberFormatException e) {
						// Text that does not parse shows a warning and leaves the thickness
						// unchanged.
						GUIAux.showWarningMessage(shell, "Erro", "O valor introduzido não é válido.\n\n" + e.getMessage());
						return ;
					}
				}
			}
		});
	}

	/**
	 * @param projSolutionsTable
	 */
	private void attachProjectCellEditors(TableViewer projSolutionsTable) {

		// Property "1" matches the code column, the only one given an editor.
		projSolutionsTable.setColumnProperties(new String[] {"0" , "1"});

		projSolutionsTable.setCellModifier(new ICellModifier() {

			SurroundingSolution solEd = null;

			@Override
			public boolean canModify(Object element, String property) {

				return true;
			}

			@Override
			public Object getValue(Object element, String property) {

				// Holds the solution whose id is shown in the editor when it opens.
				solEd = (SurroundingSolution) element;

				if (property.equals("1"))
					return solEd.getId();

				return "";
			}

			@Override
			public void modify(Object tableItem, String property, Object nText) {

				String changedValue = (String) nText;

				// The trimmed text goes to the core as the new id of its current project solution;
				// refresh then redraws the rows so column 1 shows ids from the model.
				m_core.changeCurrentProjSolId(changedValue.trim());
				projSolutionsTable.refresh();
			}
		});
	}

	/**
	 * actualiza a tabela de materiais de soluções
	 */
	void updateTableMaterial() {
		// setInput with the same list still makes the viewer read every row again.
		if (solutionMaterialTable.getContentProvider() != null)
			solutionMaterialTable.setInput(m_solutionMaterialLst);
	}

	/**
	 * Actualiza a tabela de solução do projecto
	 */
	void updateProjectSolutionTable() {
		projectSolTable.setInput(m_projectSolutions);
	}

	/**
	 * coloca em modo de edição o id da solução seleccionado
	 * @param sid
	 */
	void selectProjectSolution(String sid) {

		// Rows are matched by the code in column 1, exactly and first match first; with no match
		// the selection is left as it was.
		for(int x = 0; x < projectSolTable.getTable().getItemCount(); x++) {

			TableItem ti = projectSolTable.getTable().getItem(x);

			if (ti.getText(1).equals(sid)) {
				// A programmatic select fires no SelectionEvent, so this does not call
				// editSolutionFromProject.
				projectSolTable.getTable().select(x);
				projectSolTable.getTable().setFocus();
				return;
			}
		}
	}
	
	/**
	 * quando a tabela da solução é selecionada
	 */
	private void solutionMaterialTableSelected() {
		
		// -1 means no row is selected; otherwise the row index equals the material's position in
		// m_solutionMaterialLst.
		int sindex = solutionMaterialTable.getTable().getSelectionIndex();
		
		if (sindex != -1)
			m_core.setMaterialSelectedFromSolution(sindex);
	}

	/**
	 * Selects the combo entry whose text equals str; with no match the selection stays, and a
	 * programmatic select does not call solutionTypeComboChanged.
	 */
	public void setSolutionTypeResult(String str) {
		if (!solTypeCombo.isDisposed()) {
			int cnt = 0;
			for(String strCombo: solTypeCombo.getItems()) {
				if (str.equals(strCombo)) {
					solTypeCombo.select(cnt);
					return;
				}
				cnt++;
			}
		}
	}

	/**
	 * Define a massa total da solução
	 * @param str
	 */
	public void setTotalMassResult(String str) {
		if (!totalMassLbl.isDisposed())
			totalMassLbl.setText(str);
	}

	public void setInternalMassResult(String str) {
		if (!internalMassLbl.isDisposed())
			internalMassLbl.setText(str);
	}

	public void setExternalMassResult(String str) {
		if (!externalMassLbl.isDisposed())
			externalMassLbl.setText(str);
	}

	/**
	 * define os dados termicos da solução
	 * @param str
	 */
	public void setThermalDataResult(String str) {
		if (!thermalTransmissionLbl.isDisposed())
			thermalTransmissionLbl.setText(str);
	}

	/**
	 * define a espessura da solução
	 * @param str
	 */
	public void setThickness(String str) {
		if (!thicknessLbl.isDisposed())
			thicknessLbl.setText(str);
	}

	/**
	 * Muda a cor dos valores
	 * @param color
	 */
	public void setResultsTextColor(int color) {
		// color is an SWT system colour constant, applied to every direct child of the group,
		// captions included. Display.getCurrent returns null off the UI thread, so this must be
		// called from it.
		if (!resultGroupPanel.isDisposed()) {
			Display display = Display.getCurrent();
			for(Control ctr: resultGroupPanel.getChildren()) {
				ctr.setForeground(display.getSystemColor(color));
			}
		}
	}

	/**
	 * muda a cor de preview ou de edição dos materiais da solução
	 * @param value
	 */
	public void setBackMaterialPreviewColor(boolean value) {

		// Both colours are looked up before the disposal check; true picks the non-editable colour
		// for the whole table, false the editable one.
		Color editableColor = display.getSystemColor(Config.editableColor);
		Color nonEditableColor = display.getSystemColor(Config.nonEditableColor);

		if (!solutionMaterialTable.getTable().isDisposed()) {

			if (value) {

				solutionMaterialTable.getTable().setForeground(nonEditableColor);
			}
			else {
				solutionMaterialTable.getTable().setForeground(editableColor);

			}
		}
	}

	/**
	 * devolve a selecção de grupos na árvore de soluções
	 * @return
	 */
	public List<String> getSelectedDbSolutionGroup() {

		// Unlike solutionsTreeSelected, the selected node's own text is included. The walk goes
		// from the node up to the root and the reverse puts the root first: S under A then B gives
		// [A, B, S]. With no selection an empty list is returned.
		List<String> groups = new ArrayList<String>();

		TreeItem[] selection = solutionsTree.getSelection();

		if (selection.length > 0) {

			TreeItem ti = selection[0];

			groups.add(ti.getText(0));

			TreeItem parent = ti.getParentItem();

			while (parent != null) {

				groups.add(parent.getText(0));
				parent = parent.getParentItem();
			}
		}

		Collections.reverse(groups);

		return groups;
	}

	public void setEditSolutionDescription(String text) {
		if (!solDescriptionField.isDisposed())
			solDescriptionField.setText(text);
	}

	/**
	 * define a lista de tipo de solução
	 */
	void setUpTypeLst() {

		if (solTypeCombo.isDisposed())
			return;

		// Entries are appended, not replaced, so this is meant to run once; each call adds the
		// full type list again.
		for (SurroundingSolutionTypeEn stype : SurroundingSolutionTypeEn.getSurroundingTypes()) {
			solTypeCombo.add(stype.toName());
		}

		// The first type is preselected; a programmatic select does not notify the core.
		solTypeCombo.select(0);
	}

	/**
	 * selecciona o tipo de solução
	 * @param stype
	 */
	void selectSolType(SurroundingSolutionTypeEn stype) {

		if (solTypeCombo.isDisposed())
			return;

		int cnt = 0;

		// Entries are matched on toName, the same text setUpTypeLst added; with no match the
		// selection is left unchanged.
		for(String str: solTypeCombo.getItems()) {
			if (str.equals(stype.toName())) {
				solTypeCombo.select(cnt);
				break;
			}

			cnt++;
		}
	}

	/**
	 * muda o estilo da janela 
	 * @param enable se o preview é activo
	 */
	public void setPreviewStyle(boolean enable) {

		if (previewMaterialsPanel.isDisposed())
			return;

		// enable true is preview mode, so each direct child of the panel is disabled; false
		// enables them again.
		for(Control cntr: previewMaterialsPanel.getChildren()) {
			cntr.setEnabled(!enable);
		}

		closeBtn.setEnabled(true);
	}

	/*
	 * Label do preview
	 */
	public void setPreVisLabel(String str) {
		if (!preVisLbl.isDisposed()) {
			String base = "Lista dos materiais da solução (interior -> exterior)";
			// The base caption is rebuilt each time, so a new prefix replaces the old: "S1" gives
			// "S1 - Lista dos materiais da solução (interior -> exterior)".
			String strf =  str + " - " + base;

			preVisLbl.setText(strf);
		}
	}

	/**
	 * Activa ou desactiva os controlos relativos ao tipo de superfície
	 * @param enable
	 */
	void enableSoltypeCombo(boolean enable) {
		// The caption is enabled or disabled with the combo so the two always look alike.
		lblTipoDeSoluo.setEnabled(enable);
		solTypeCombo.setEnabled(enable);
	}

	void enableHarUEdit(boolean enable) {
		// Enables the U field alone; setUCheck has its own method.
		uvalEdit.setEnabled(enable);
	}

	public void setHarUValue(String val) {
		if (!uvalEdit.isDisposed())
			uvalEdit.setText(val);
	}

	void enableHarUCheck(boolean enable) {
		if (!setUCheck.isDisposed())
			setUCheck.setEnabled(enable);
	}

	void selectHarUCheck(boolean select) {
		if (!setUCheck.isDisposed())
			setUCheck.setSelection(select);
	}

	/**
	 * Mostra a descrição de materiais na edição de soluções
	 * @param des 
	 */
	public void setMaterialDescription(String des) {

		if (!matDescLbl.isDisposed()) {
			// The text always carries the "Material: " prefix, even for an empty description.
			String str = "Material: " + des;
			matDescLbl.setText(str);
		}
	}
}
