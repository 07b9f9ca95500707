package net.dalranor.mgui.base.win;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.envelope.Frame;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.utils.DMath;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Modal dialog that lists a project's window solutions and builds each one from database frames,
 * glasses and air spaces.
 */
public class WinSolutionWindow extends Dialog {
	
	/**
	 * One row of the composition table: either a window item with its number, or an air space when
	 * m_solution is null.
	 */
	private class WindowSolElement {
		
		public WindowSolutionItem m_solution = null;
		
		public double m_airSpace = 0;
		
		/**
		 * Stays -1 until a number is assigned; it is shown only on rows that have a solution item.
		 */
		public int m_number = -1;
		
		public WindowSolution.WindowSolutionElement m_element = null;
		
	}

	private Shell shell;
	
	private TableViewer projSolutionTable;

	private TableViewer solutionWindows;
	
	private Text descriptionEdit;
	
	private Tree dbSolutionsTree;
	
	private Tree frameTree;
	
	private Tree glassTree;
	
	private Combo materialCombo;
	
	private Text descriptionElementEdit;
	
	private Label fgSolLbl;
	
	private Label gSolLbl;
	
	private Button globalWindowData;
	
	private Button selectedWindowData;
	
	private Button uwFromISOCheck;
	
	private Button uwdnFromISOCheck;
	
	private Composite uValDataPanel;
	
	private Label lblListaDeVos;
	
	private Composite composite_12;
	
	private Button setUwValuesInWindowsCheck;

    /**
     * Builds the widget tree, listeners and viewer providers. Widget creation order fixes the grid
     * cells each control takes, so reordering moves controls between columns and rows.
     */
    private void createContents() {
    	
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		shell = new Shell(getParent(),SWT.CLOSE | SWT.RESIZE | SWT.MAX | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		
		Font font = Globals.coreWorker.normalFont;
		
		Font fontBold = Globals.coreWorker.boldFont;
		
		Font fontSmall = Globals.coreWorker.smallItalicFont;
		
		shell.setFont(font);
		
		// The shell title comes from the text set on this Dialog, so setText must be called before
		// the contents are created.
		shell.setText(getText());
		
		shell.setSize(1152, 773);
		
		shell.setLayout(new GridLayout(1, false));
		
		final SashForm sashForm = new SashForm(shell, SWT.NONE);
		
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite composite_1 = new Composite(sashForm, SWT.NONE);
		
		composite_1.setBounds(0, 0, 64, 64);
		
		GridLayout gl_composite_1 = new GridLayout(1, false);
		
		gl_composite_1.verticalSpacing = 0;
		
		gl_composite_1.horizontalSpacing = 0;
		
		gl_composite_1.marginHeight = 0;
		
		gl_composite_1.marginWidth = 0;
		
		composite_1.setLayout(gl_composite_1);
		
		final SashForm sashForm_1 = new SashForm(composite_1, SWT.VERTICAL);
		
		sashForm_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite composite_2 = new Composite(sashForm_1, SWT.NONE);
		
		composite_2.setLayout(new GridLayout(1, false));
		
		Label lblSoluesDaBase = new Label(composite_2, SWT.NONE);
		
		lblSoluesDaBase.setText("Soluções da base de dados");
		
		lblSoluesDaBase.setFont(font);
		
		dbSolutionsTree = new Tree(composite_2, SWT.BORDER);
		
		dbSolutionsTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				dbSolutionSelected();
			}
		});
		
		dbSolutionsTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		dbSolutionsTree.setFont(font);
		
		Composite composite_6 = new Composite(composite_2, SWT.NONE);
		
		composite_6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		GridLayout gl_composite_6 = new GridLayout(4, false);
		
		gl_composite_6.marginHeight = 0;
		
		gl_composite_6.marginWidth = 0;
		
		composite_6.setLayout(gl_composite_6);
		
		// These labels act as buttons and respond on mouse down, not on release.
		Label dbSolDelBtn = new Label(composite_6, SWT.NONE);
		
		dbSolDelBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				removeDbSolutionBtnClicked();
			}
		});
		
		dbSolDelBtn.setToolTipText("Remover solução da base de dados do programa");
		
		dbSolDelBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/delete_16.png"));
		
		Label lblNewLabel_21 = new Label(composite_6, SWT.NONE);
		
		lblNewLabel_21.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				// This button and toDBSolBtn call the same handler, passing false here and true
				// there.
				toDBSolBtnClicked(false);
			}
		});
		
		lblNewLabel_21.setToolTipText("Inserir/actualizar solução em edição para a base de dados do programa");
		
		lblNewLabel_21.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/up.png"));
		
		lblNewLabel_21.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		
		Label toProjSolBtn = new Label(composite_6, SWT.NONE);
		
		toProjSolBtn.setToolTipText("Copiar solução para o projecto");
		
		toProjSolBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				toProjSolBtnClicked();
			}
		});
		
		toProjSolBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		toProjSolBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/forward.png"));
		
		Label toDBSolBtn = new Label(composite_6, SWT.NONE);
		
		toDBSolBtn.setToolTipText("Copiar solução para a base de dados do programa");
		
		toDBSolBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				toDBSolBtnClicked(true);
			}
		});
		
		toDBSolBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/back.png"));
		
		Composite composite_3 = new Composite(sashForm_1, SWT.NONE);
		
		GridLayout gl_composite_3 = new GridLayout(1, false);
		
		gl_composite_3.marginHeight = 0;
		
		gl_composite_3.marginWidth = 0;
		
		composite_3.setLayout(gl_composite_3);
		
		Composite composite_10 = new Composite(composite_3, SWT.NONE);
		
		composite_10.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		GridLayout gl_composite_10 = new GridLayout(3, false);
		
		gl_composite_10.marginHeight = 0;
		
		gl_composite_10.marginWidth = 0;
		
		composite_10.setLayout(gl_composite_10);
		
		Label lblCaixilhosDaBase = new Label(composite_10, SWT.NONE);
		
		lblCaixilhosDaBase.setText("Caixilhos da base de dados");
		
		lblCaixilhosDaBase.setFont(font);
		
		Label lblNewLabel = new Label(composite_10, SWT.NONE);
		
		GridData gd_lblNewLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		
		gd_lblNewLabel.horizontalIndent = 10;
		
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		
		lblNewLabel.setText("Material");
		
		lblNewLabel.setFont(font);
		
		materialCombo = new Combo(composite_10, SWT.READ_ONLY);
		
		materialCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				materialComboChanged();
			}
		});
		
		materialCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		materialCombo.setFont(font);
		
		frameTree = new Tree(composite_3, SWT.BORDER);
		
		frameTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				frameTreeSelected();
			}
		});
		
		frameTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		frameTree.setFont(font);
		
		Composite composite_7 = new Composite(composite_3, SWT.NONE);
		
		composite_7.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		composite_7.setLayout(new GridLayout(1, false));
		
		Label frameToSolutionBtn = new Label(composite_7, SWT.NONE);
		
		frameToSolutionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				frameToSolutionBtnClicked();
			}
		});
		
		frameToSolutionBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		
		frameToSolutionBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/forward.png"));
		
		Composite composite_4 = new Composite(sashForm_1, SWT.NONE);
		
		GridLayout gl_composite_4 = new GridLayout(1, false);
		
		gl_composite_4.marginHeight = 0;
		
		gl_composite_4.marginWidth = 0;
		
		composite_4.setLayout(gl_composite_4);
		
		Label lblVidrosDaBase = new Label(composite_4, SWT.NONE);
		
		lblVidrosDaBase.setText("Vidros da base de dados");
		
		lblVidrosDaBase.setFont(font);
		
		glassTree = new Tree(composite_4, SWT.BORDER);
		
		glassTree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				glassTreeSelected();
			}
		});
		
		glassTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		glassTree.setFont(font);
		
		Composite composite_8 = new Composite(composite_4, SWT.NONE);
		
		composite_8.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		composite_8.setLayout(new GridLayout(4, false));
		
		Label glassDelBtn = new Label(composite_8, SWT.NONE);
		
		glassDelBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				glassDelBtnClicked();
			}
		});
		
		glassDelBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/delete_16.png"));
		
		Label glassAddBtn = new Label(composite_8, SWT.NONE);
		
		glassAddBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				glassAddBtnClicked();
			}
		});
		
		glassAddBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/112_16.png"));
		
		Label glassEditBtn = new Label(composite_8, SWT.NONE);
		
		glassEditBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				glassEditBtnClicked();
			}
		});
		
		glassEditBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/64_16.png"));
		
		Label glassToSolutionBtn = new Label(composite_8, SWT.NONE);
		
		glassToSolutionBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				glassToSolutionBtnClicked();
			}
		});
		
		glassToSolutionBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		
		glassToSolutionBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/forward.png"));
		
		Composite composite_11 = new Composite(sashForm_1, SWT.NONE);
		
		GridLayout gl_composite_11 = new GridLayout(1, false);
		
		gl_composite_11.marginHeight = 0;
		
		gl_composite_11.marginWidth = 0;
		
		composite_11.setLayout(gl_composite_11);
		
		Label lblNewLabel_4 = new Label(composite_11, SWT.NONE);
		
		lblNewLabel_4.setText("Descrição do elemento / solução seleccionado");
		
		lblNewLabel_4.setFont(font);
		
		descriptionElementEdit = new Text(composite_11, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		
		GridData gd_descriptionElementEdit = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		
		gd_descriptionElementEdit.heightHint = 45;
		
		descriptionElementEdit.setLayoutData(gd_descriptionElementEdit);
		
		descriptionElementEdit.setFont(font);
		
		// One weight per child of sashForm_1, in creation order: database solutions, frames,
		// glasses and description. SashForm rejects an array whose length differs from the number
		// of children.
		sashForm_1.setWeights(new int[] {179, 132, 177, 93});
		
		Composite composite = new Composite(sashForm, SWT.NONE);
		
		GridLayout gl_composite = new GridLayout(2, false);
		
		gl_composite.marginHeight = 0;
		
		gl_composite.marginWidth = 0;
		
		composite.setLayout(gl_composite);
		
		Label lblSoluesDoProjecto = new Label(composite, SWT.NONE);
		
		lblSoluesDoProjecto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		lblSoluesDoProjecto.setText("Soluções do projecto");
		
		lblSoluesDoProjecto.setFont(font);
		
		Label lblNewLabel_17 = new Label(composite, SWT.NONE);
		
		lblNewLabel_17.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				Globals.coreWorker.helpWindowCalled("win_solution_window");
			}
		});
		
		lblNewLabel_17.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/help.png"));
		
		this.projSolutionTable = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		
		Table table = this.projSolutionTable.getTable();
		
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				projSolutionTableSelected();
			}
		});
		
		this.projSolutionTable.getTable().setHeaderVisible(true);
		
		// The table spans four rows so the remove, new, copy and apply labels stack beside it in
		// the second column.
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 4);
		
		gd_table.heightHint = 60;
		
		gd_table.minimumHeight = 60;
		
		this.projSolutionTable.getTable().setLayoutData(gd_table);
		
		this.projSolutionTable.getTable().setFont(font);
		
		TableViewerColumn tableViewerColumn = new TableViewerColumn(this.projSolutionTable, SWT.NONE);
		
		TableColumn tblclmnNewColumn = tableViewerColumn.getColumn();
		
		tblclmnNewColumn.setWidth(100);
		
		tblclmnNewColumn.setText("Código");
		
		Label removeSolBtn = new Label(composite, SWT.NONE);
		
		removeSolBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				removeSolBtnClicked();
			}
		});
		
		removeSolBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/delete_16.png"));
		
		Label newSolBtn = new Label(composite, SWT.NONE);
		
		newSolBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				// Both arguments are null when the user creates a new solution from this button.
				newSolBtnClicked(null,null);
			}
		});
		
		newSolBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/newdoc.png"));
		
		Label copySolBtn = new Label(composite, SWT.NONE);
		
		copySolBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				copySolBtnClicked();
			}
		});
		
		copySolBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/copy.png"));
		
		Label applyChangesBtn = new Label(composite, SWT.NONE);
		
		applyChangesBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				applyChangesBtnClicked();
			}
		});
		
		applyChangesBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/up.png"));
		
		applyChangesBtn.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		
		lblListaDeVos = new Label(composite, SWT.NONE);
		
		lblListaDeVos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		lblListaDeVos.setText("Composição da solução");
		
		lblListaDeVos.setFont(fontBold);
		
		Label lblNewLabel_16 = new Label(composite, SWT.NONE);
		
		lblNewLabel_16.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		lblNewLabel_16.setText("Nota: Os valores de Uf, Ug e Emissividade apenas são utilizados para cálculo dos resultados pela EN ISO 1007-1");
		
		lblNewLabel_16.setFont(fontSmall);
		
		solutionWindows = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		
		Table table_1 = solutionWindows.getTable();
		
		table_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				selectSolutionIndividualWindow();
			}
		});
		
		table_1.setLinesVisible(true);
		
		table_1.setHeaderVisible(true);
		
		GridData gd_table_1 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		
		gd_table_1.minimumHeight = 50;
		
		gd_table_1.heightHint = 50;
		
		solutionWindows.getTable().setLayoutData(gd_table_1);
		
		solutionWindows.getTable().setFont(font);
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(solutionWindows, SWT.NONE);
		
		TableColumn tblclmnVo = tableViewerColumn_1.getColumn();
		
		tblclmnVo.setWidth(100);
		
		tblclmnVo.setText("Vão");
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(solutionWindows, SWT.NONE);
		
		TableColumn tblclmnCaixilho = tableViewerColumn_2.getColumn();
		
		tblclmnCaixilho.setAlignment(SWT.CENTER);
		
		tblclmnCaixilho.setWidth(100);
		
		tblclmnCaixilho.setText("Caixilho");
		
		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(solutionWindows, SWT.NONE);
		
		TableColumn tblclmnNewColumn_2 = tableViewerColumn_4.getColumn();
		
		tblclmnNewColumn_2.setAlignment(SWT.CENTER);
		
		tblclmnNewColumn_2.setWidth(100);
		
		tblclmnNewColumn_2.setText("Uf");
		
		TableViewerColumn tableViewerColumn_6 = new TableViewerColumn(solutionWindows, SWT.NONE);
		
		TableColumn tblclmnFg = tableViewerColumn_6.getColumn();
		
		tblclmnFg.setAlignment(SWT.CENTER);
		
		tblclmnFg.setWidth(100);
		
		tblclmnFg.setText("Fg");
		
		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(solutionWindows, SWT.NONE);
		
		TableColumn tblclmnNewColumn_1 = tableViewerColumn_3.getColumn();
		
		tblclmnNewColumn_1.setAlignment(SWT.CENTER);
		
		tblclmnNewColumn_1.setWidth(100);
		
		tblclmnNewColumn_1.setText("Vidro");
		
		TableViewerColumn tableViewerColumn_5 = new TableViewerColumn(solutionWindows, SWT.NONE);
		
		TableColumn tblclmnNewColumn_3 = tableViewerColumn_5.getColumn();
		
		tblclmnNewColumn_3.setAlignment(SWT.CENTER);
		
		tblclmnNewColumn_3.setWidth(100);
		
		tblclmnNewColumn_3.setText("Ug");
		
		TableViewerColumn tableViewerColumn_8 = new TableViewerColumn(solutionWindows, SWT.NONE);
		
		TableColumn tblclmnGvi = tableViewerColumn_8.getColumn();
		
		tblclmnGvi.setAlignment(SWT.CENTER);
		
		tblclmnGvi.setWidth(100);
		
		tblclmnGvi.setText("gvi");
		
		TableViewerColumn tableViewerColumn_7 = new TableViewerColumn(solutionWindows, SWT.NONE);
		
		TableColumn tblclmnEmissividade = tableViewerColumn_7.getColumn();
		
		tblclmnEmissividade.setAlignment(SWT.CENTER);
		
		tblclmnEmissividade.setWidth(100);
		
		tblclmnEmissividade.setText("Emissividade");
		
		Composite composite_5 = new Composite(composite, SWT.NONE);
		
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		GridLayout gl_composite_5 = new GridLayout(6, false);
		
		gl_composite_5.marginHeight = 0;
		
		gl_composite_5.marginWidth = 0;
		
		composite_5.setLayout(gl_composite_5);
		
		Label lblDescrio = new Label(composite_5, SWT.NONE);
		
		lblDescrio.setText("Descrição :");
		
		lblDescrio.setFont(font);
		
		Label descriptionEditBtn = new Label(composite_5, SWT.NONE);
		
		descriptionEditBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				descriptionEditBtnClicked();
			}
		});
		
		descriptionEditBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/64_16.png"));
		
		Label addWindowBtn = new Label(composite_5, SWT.NONE);
		
		addWindowBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				addWindowBtnClicked();
			}
		});
		
		addWindowBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		
		addWindowBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/112_16.png"));
		
		Label moveWindowUpBtn = new Label(composite_5, SWT.NONE);
		
		moveWindowUpBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				moveWindowUpBtnClicked();
			}
		});
		
		moveWindowUpBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		moveWindowUpBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/navigate_up_icon_24.png"));
		
		Label moveWindowDownBtn = new Label(composite_5, SWT.NONE);
		
		moveWindowDownBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				moveWindowDownBtnClicked();
			}
		});
		
		moveWindowDownBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		moveWindowDownBtn.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/navigate_down_icon_24.png"));
		
		Label removeWindow = new Label(composite_5, SWT.NONE);
		
		removeWindow.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				
				removeWindowBtnClicked();
			}
		});
		
		removeWindow.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		removeWindow.setImage(SWTResourceManager.getImage(WinSolutionWindow.class, "/delete_16.png"));
		
		descriptionEdit = new Text(composite, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		
		GridData gd_descriptionEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		
		gd_descriptionEdit.heightHint = 50;
		
		descriptionEdit.setLayoutData(gd_descriptionEdit);
		
		descriptionEdit.setFont(font);
		
		composite_12 = new Composite(composite, SWT.NONE);
		
		composite_12.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		
		GridLayout gl_composite_12 = new GridLayout(2, false);
		
		gl_composite_12.marginHeight = 0;
		
		gl_composite_12.marginWidth = 0;
		
		composite_12.setLayout(gl_composite_12);
		
		// Only the global radio has a listener. SWT sends a selection event to a radio both when
		// it is selected and when it is deselected, so switching to either option reaches
		// globalWindowDataChanged.
		selectedWindowData = new Button(composite_12, SWT.RADIO);
		
		selectedWindowData.setText("Dados do vão seleccionado");
		
		selectedWindowData.setFont(font);
		
		globalWindowData = new Button(composite_12, SWT.RADIO);
		
		globalWindowData.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				globalWindowDataChanged();
			}
		});
		
		globalWindowData.setText("Dados globais da solução");
		
		globalWindowData.setFont(font);
		
		setUwValuesInWindowsCheck = new Button(composite_12, SWT.CHECK);
		
		setUwValuesInWindowsCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				setUwValuesInWindowsChecked();
			}
		});
		
		setUwValuesInWindowsCheck.setToolTipText("Nas janelas com esta solução o utilizador deverá especificar diretamente o valor do Uw para cada uma.\nO valor a especificar deverá ser para uma janela vertical e exterior.");
		
		setUwValuesInWindowsCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		
		setUwValuesInWindowsCheck.setText("Especificar diretamente o valor do Uw para cada janela");
		
		setUwValuesInWindowsCheck.setFont(font);
		
		uwFromISOCheck = new Button(composite_12, SWT.CHECK);
		
		uwFromISOCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		
		uwFromISOCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				uwFromISOChecked();
			}
		});
		
		uwFromISOCheck.setText("Cálculo do Uw e Uwdn de acordo com a EN ISO 10077-1 (Quando temos informação técnica sobre o vidro)");
		
		uwFromISOCheck.setFont(font);
		
		uwdnFromISOCheck = new Button(composite_12, SWT.CHECK);
		
		uwdnFromISOCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		
		uwdnFromISOCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				uwdnFromISOChecked();
			}
		});
		
		uwdnFromISOCheck.setText("Cálculo do Uwdn de acordo com a EN ISO 10077 para valores por defeito do Uw (recomendado)");
		
		uwdnFromISOCheck.setFont(font);
		
		uValDataPanel = new Composite(composite_12, SWT.NONE);
		
		// This empty label fills the second column beside uValDataPanel, keeping the rows of the
		// two-column grid aligned.
		new Label(composite_12, SWT.NONE);
		
		Composite composite_9 = new Composite(composite, SWT.NONE);
		
		composite_9.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		GridLayout gl_composite_9 = new GridLayout(8, false);
		
		gl_composite_9.marginHeight = 0;
		
		gl_composite_9.marginWidth = 0;
		
		composite_9.setLayout(gl_composite_9);
		
		// This empty label fills the first of the eight columns in this row, before the
		// solution-data caption.
		new Label(composite_9, SWT.NONE);
		
		Label lblNewLabel_5 = new Label(composite_9, SWT.NONE);
		
		lblNewLabel_5.setText("Dados da solução");
		
		lblNewLabel_5.setFont(font);
		
		Label lblNewLabel_7 = new Label(composite_9, SWT.NONE);
		
		lblNewLabel_7.setText("gvi=");
		
		lblNewLabel_7.setFont(fontBold);
		
		gSolLbl = new Label(composite_9, SWT.NONE);
		
		GridData gd_gSolLbl = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		gd_gSolLbl.widthHint = 30;
		
		gSolLbl.setLayoutData(gd_gSolLbl);
		
		// The label shows "n.a." until a value is set.
		gSolLbl.setText("n.a.");
		
		gSolLbl.setFont(fontBold);
		
		Label lblNewLabel_9 = new Label(composite_9, SWT.NONE);
		
		lblNewLabel_9.setText("Fg=");
		
		lblNewLabel_9.setFont(fontBold);
		
		fgSolLbl = new Label(composite_9, SWT.NONE);
		
		fgSolLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		fgSolLbl.setText("n.a.");
		
		fgSolLbl.setFont(fontBold);
		
		Button applyBtn = new Button(composite_9, SWT.NONE);
		
		applyBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				applyBtnClicked();
			}
		});
		
		GridData gd_applyBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		gd_applyBtn.widthHint = 100;
		
		applyBtn.setLayoutData(gd_applyBtn);
		
		applyBtn.setText("Aplicar");
		
		applyBtn.setFont(font);
		
		Button closeBtn = new Button(composite_9, SWT.NONE);
		
		closeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				closeBtnClicked();
			}
		});
		
		GridData gd_closeBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		gd_closeBtn.widthHint = 100;
		
		closeBtn.setLayoutData(gd_closeBtn);
		
		closeBtn.setText("Fechar");
		
		closeBtn.setFont(font);
		
		// Splits the left database panel from the right project panel, with the right one wider.
		sashForm.setWeights(new int[] {312, 655});
		
		// Closing is vetoed while the project solutions are not valid
		shell.addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				
				// Setting doit to false cancels the close, so the window stays open until the
				// solutions are valid.
				if(!WinSolutionWindow.this.checkSolutionsVality()) {arg0.doit = false;}
			}
		});
		
		projSolutionTable.setContentProvider(new IStructuredContentProvider() {

    		@Override
    		public void dispose() {
    			
    		}

    		@Override
    		public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
    			
    		}

    		@Override
    		@SuppressWarnings("unchecked")
    		public Object[] getElements(Object element) {
    		
    			// The viewer input must be a List of WindowSolution; any other input fails on this
    			// cast.
    			return ((List<WindowSolution>)element).toArray();
    		}

    	});
		
		projSolutionTable.setLabelProvider(new StyledCellLabelProvider() {

            public void addListener(ILabelProviderListener arg0) {
                
            }

            public void dispose() {
                
            }

            // Returning false means property changes never relabel a row; the viewer must be
            // refreshed after any change.
            public boolean isLabelProperty(Object arg0,String arg1){
                return false;   
            }

            public void removeListener(ILabelProviderListener arg0) {
                
            }

            public void update(ViewerCell cell) {
            	
            	WindowSolution solution =  (WindowSolution) cell.getElement();
            	
                int index = cell.getColumnIndex();

                switch (index) {
                    case 0: cell.setText(solution.getId());    
                    	break;
                }
          
                // super.update must run after the text is set, or the styled provider does not
                // paint the new text.
                super.update(cell);

            }

        });
		
		solutionWindows.setContentProvider(new IStructuredContentProvider() {

	    		public void dispose() {
	    			
	    		}

	    		public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
	    			
	    		}

	    		@SuppressWarnings("unchecked")
				public Object[] getElements(Object element) {
	    			
	    			// The input must be a List of WindowSolElement, mixing window items and air
	    			// spaces in display order.
	    			return ((List<WindowSolElement>)element).toArray();
	    		}

	    	});
			
			solutionWindows.setLabelProvider(new StyledCellLabelProvider() {

	            public void addListener(ILabelProviderListener arg0) {
	                
	            }

	            public void dispose() {
	                
	            }

	            public boolean isLabelProperty(Object arg0,String arg1){
	                return false;   
	            }

	            public void removeListener(ILabelProviderListener arg0) {
	                
	            }

	            public void update(ViewerCell cell) {
	            	
	            	WindowSolElement solution =  (WindowSolElement) cell.getElement();
	            	
	                int index = cell.getColumnIndex();
	                
	                // m_number is read for every row but used only in the window label of column
	                // 0.
	                int nvao = solution.m_number;

	                // Elements without a solution item are air spaces between windows
	                switch (index) {

	                	case 0: if(solution.m_solution != null) {cell.setText("Vão " + nvao);}else {cell.setText("Caixa de ar");}
	                    	break;
	                    case 1: if(solution.m_solution != null) {
	                    	
	                    		Frame frame = solution.m_solution.getFrame();
	                    		
		                    	if(frame != null) {cell.setText(frame.getName() + "(" 
		                    			+ frame.getFrameMaterial().getName() + ")");}else {cell.setText("NÃO DEFINIDO");}
	                    	}else {cell.setText(solution.m_airSpace + " cm");}
	                    	break;
	                    case 2: if(solution.m_solution != null) {
	                    	if(solution.m_solution.getFrame() != null) {cell.setText(DMath.roundf(solution.m_solution.getFrame().getFrameU(),2) + " W/m².°C");} else {cell.setText("-");}}
	                    	break;
	                    case 3: if(solution.m_solution != null) {
		                    	// Fg is shown only when a frame is set, although the value comes
		                    	// from the solution item.
		                    	if(solution.m_solution.getFrame() != null) {cell.setText(Double.toString(DMath.roundf(solution.m_solution.getFrameFg(),2)));} else {cell.setText("-");}}
	                    	break;
	                    case 4: if(solution.m_solution != null) {
		                    	if(solution.m_solution.getGlass() != null) {cell.setText(solution.m_solution.getGlass().getName());} else {cell.setText("NÃO DEFINIDO");}}
	                    	break;
	                    case 5: if(solution.m_solution != null) {
		                    	if(solution.m_solution.getGlass() != null) {cell.setText(DMath.roundf(solution.m_solution.getGlass().getU(),2) + " W/m².°C");} else {cell.setText("-");}}
	                    	break;
	                    case 6: if(solution.m_solution != null) {
		                    	if(solution.m_solution.getGlass() != null) {cell.setText(Double.toString(DMath.roundf(solution.m_solution.getGlass().getG(),2)));} else {cell.setText("-");}}
							break;
	                    // A row with no solution item or no glass gets no emissivity text.
	                    case 7: if(solution.m_solution != null
	                    		&& solution.m_solution.getGlass() != null) {if(solution.m_solution.getGlass().isLowEmissivity()){cell.setText("Baixa");}else {cell.setText("Normal");}}
	                    	break;
	                }
	          
	                super.update(cell);

	            }

	        });
		
		// The project table columns are made editable only after the content and label providers
		// are set.
		attachProjectCellEditors(this.projSolutionTable);
    }
}
