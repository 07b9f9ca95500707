/*
 * Modal SWT editor for glazing solutions. The left pane lists database window solutions, frames
 * filtered by the material combo, and glasses, all read through WindowsDBase; the right pane lists
 * the active project's WindowSolution objects, with a composition table and a U-value panel below.
 * Selecting a project or database solution stores a clone in m_selectedProjSol or m_selectedDBSol,
 * and the edit handlers change that clone and set m_changed; applyBtnClicked or
 * applyChangesBtnClicked writes it back. updateEditSolData is the central refresh: it rebuilds
 * uValDataPanel through setUpanel, which swaps between the ISO 10077-1 example layout and the
 * twelve-value U table, then repopulates the rows and fields. open() builds the widgets before
 * setUp loads data, and returns the project solution that closeBtnClicked picked.
 */
package net.dalranor.mgui.base.win;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.envelope.Frame;
import net.dalranor.mproj.envelope.FrameMaterial;
import net.dalranor.mproj.envelope.Glass;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.ShutterTypeISO10077En;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import net.dalranor.utils.DMath;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Control;
import java.util.Collections;
import net.dalranor.mbdata.WindowsDBase;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.den.FrameNumberEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.utils.EUserException;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TextCellEditor;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mgui.base.TextDefinitionWindow;
import net.dalranor.mgui.base.surr.GroupChooseWindow;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mgui.base.surr.SetProjectSolutionWindow;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowData;
import net.dalranor.mproj.envelope.den.GlassJunctionEn;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.envelope.den.NOcclusionEn;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;

/**
 * Modal dialog that lists a project's window solutions and builds each one from database frames,
 * glasses and air spaces.
 *
 * Dialog for window solution settings: width, height, glass count, shutter
 * protection, occlusion and U-value input handling.
 *
 * SWT dialog editing one window solution; m_changed records whether any edit reached the selected
 * solution so callers can tell if anything needs saving.
 */
public class WinSolutionWindow extends Dialog {

    /**
     * One row of the composition table. A window row has m_solution set and m_number counting
     * windows from 1. An air-space row has m_solution null and m_airSpace in centimetres. Rows
     * built from a project solution keep m_element pointing at the WindowSolutionElement they came
     * from, so cell edits can write back to it. The single row built for a database solution
     * leaves m_element null.
     */
    private class WindowSolElement {
        public WindowSolutionItem m_solution = null;
        public double m_airSpace = 0.0;
        public int m_number = -1;
        public WindowSolution.WindowSolutionElement m_element = null;
    }

    // init-ionic values
    private List<WindowSolutionItem> m_dbSolutionLst = null;
    /**
     * Filled once in setUp. updateFramesByMaterial looks a material up by the text shown in
     * materialCombo.
     */
    private List<FrameMaterial> m_materialLst = null;
    /**
     * Holds only the database frames whose type is FrameNumberEn.SIMPLE. setUp fills it once, and
     * the frame tree is rebuilt from it per material.
     */
    private final List<Frame> m_frameLst = new ArrayList<>();
    /**
     * Reloaded by updateGlassDataTree each time a glass is added, edited or removed.
     */
    private List<Glass> m_glassLst = null;

    /**
     * Replaced by a new list on each call to createCurrentSolutionElements and set as the input of
     * the solutionWindows viewer. Cell editors modify its elements in place.
     */
    private List<WindowSolElement> m_currentSolutionElements = new ArrayList<>();

    // params for calculation
    private Glass m_glass = null;
    /**
     * m_glass and m_frame hold the item last picked in the glass or frame tree. Each tree handler
     * clears the other two selections (together with m_selectedDBSol), so getDescription shows
     * whichever was picked last.
     */
    private Frame m_frame = null;
    /*
     *  ISO Data
     */
    private WindowSolutionItem m_selectedDBSol = null;	//the database solution selected
    /**
     * Selecting a row stores a clone of the project's solution here, so edits stay off the project
     * until they are applied. The selection handlers clear m_selectedDBSol when this is set, and
     * dbSolutionSelected clears this when a database solution is loaded.
     */
    private WindowSolution m_selectedProjSol = null;	//the window solution selected (contains all windows in a certain project data)
    /**
     * Set only by updateSolutionUEdits when it loads the values of one window of a project
     * solution. Reset to null at the start of each such refresh. The interpolation handlers read
     * and change this item.
     */
    private WindowSolutionItem m_singleProjectSolutionSelected = null;	//the window solution selected as project data, i.e. belonging to a single window
    /**
     * Zero-based index of the window row chosen in the composition table; -1 means no single
     * window, which several handlers treat as the whole solution. selectSolutionIndividualWindow
     * derives it from the row label, for example "Vão 3" gives 2.
     */
    private int m_windowNumberSelected = -1;

    //[---ISO 10077-1
    private double m_isoWLenght = 1.0;
    /**
     * Width and height in metres of the example window used only by updateIsoResults. Both start
     * at 1.0, so the example area starts at 1 m².
     */
    private double m_isoHLenght = 1.0;
    /**
     * Count of independent glasses passed to the ISO Uw calculation. nGlassWinEdited keeps it at 1
     * or more.
     */
    private int m_isoNGlass = 1;
    /**
     * Rsh typed by the user. updateIsoResults uses it only when the shutter type is OTHER;
     * otherwise the shutter's own toRsh() value is used.
     */
    private double m_isoRsh = 0.0;
    /**
     * Chosen in protectionCombo. WITHOUT disables the night-protection labels and makes Uwdn equal
     * Uw in the example.
     */
    private ShutterTypeISO10077En m_isoShutter = ShutterTypeISO10077En.SYSTEM1;
    /**
     * Chosen in nOccCombo. updateISONoccValues reads its A and B coefficients for the ΔR label.
     */
    private NOcclusionISO10077En m_isoNocc = NOcclusionISO10077En.AVERAGE;
    /**
     * Starts true, so the ISO 10077-1 data are shown when the dialog opens.
     */
    // Whether uValDataPanel currently holds the ISO 10077 layout
    /** ISO 10077 data shown? */
    private boolean m_iso10077DataShown = true;		//Is ISO data shown? If not, data does not have to be updated.
    //---ISO 10077-1]

    //When ISO data is shown all U-value edit is forbidden, thus the method
													// uLstEdited() should not do anything. This variable records this condition.
    private boolean m_changed = false; //false: nothing was changed, true: somehting has changed
    /**
     * Updated as a side effect of getSolutionSelectedGroups. dbSolutionSelected reselects it when
     * the user refuses to lose pending changes.
     */
    private TreeItem dbItemSelected = null;
    /**
     * Last project-table row whose solution was loaded. projSolutionTableSelected reselects it
     * when the user refuses to discard changes.
     */
    private TableItem projItemSelected = null;
    /**
     * Returned by open(). Only closeBtnClicked assigns it, using the project solution whose id
     * matches the edited clone, so it stays null when no project solution was being edited.
     */
    private WindowSolution result;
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
    /** Single U value field */
    private Text uEdit;
    //The U-value edits
    private Text u11Edit;
    /**
     * u<r><c>Edit fields form a 4 by 3 grid. Row r is night occlusion (1 none, 2 opaque curtain, 3
     * high permeability, 4 low permeability) and column c is opening type (1 fixed, 2 swivel, 3
     * run). These widgets exist only while the non-ISO layout is built.
     */
    private Text u21Edit;
    private Text u31Edit;
    private Text u41Edit;
    private Text u12Edit;
    private Text u13Edit;
    private Text u22Edit;
    private Text u23Edit;
    private Text u32Edit;
    private Text u42Edit;
    private Text u33Edit;
    private Text u43Edit;
    /** Global checkbox */
    private Button globalWindowData;
    /**
     * Radio paired with globalWindowData in composite_12. When selected, descriptions and U fields
     * refer to the window at m_windowNumberSelected rather than to the whole solution.
     */
    private Button selectedWindowData;
    /** Calcula U através da ISO button */
    private Button uwFromISOCheck;
    /**
     * Mirrors the project solution's defaultCalculationByIso10077. It is cleared and disabled
     * while uwFromISOCheck is selected, and forced on and disabled when the project's
     * m_defaultUwdnByISO10077 flag is set.
     */
    private Button uwdnFromISOCheck;
    private Combo glassSpacerCombo;
    /**
     * Created as a check box in the non-ISO layout. When selected, one Uwdn value in uEdit
     * replaces the twelve-value table.
     */
    private Button setURadio;
    private Label lblO1;
    private Label lblO2;
    private Label lblO3;
    private Label lblO7;
    private Label lblO4;
    private Label lblO8;
    private Label lblO5;
    private Label lblO9;
    private Label lblO6;
    private Label lblO10;
    private Label lblO11;
    private Label lblO12;
    private Label lblO13;
    private Label lblO14;
    private Label lblO15;
    private Label lblO16;
    private Label lblO17;
    /**
     * Empty container that setUpanel fills. Its children are disposed and recreated each time the
     * layout switches between ISO data and the U table.
     */
    private Composite uValDataPanel;
    private Label lblNewLabel_1;
    private Text psiGEdit;
    private Label lblNewLabel_6;
    /** width */
    private Text widthWinEdit;
    /** lenght */
    private Text lenghtWinEdit;
    /** n glass */
    private Text nGlassWinEdit;
    /** rsh of protection */
    private Text rshProtEdit;
    /**
     * uwdnLbl, drLbl, abLbl and uwResLbl exist only in the ISO layout and show the results of the
     * calculation example.
     */
    private Label uwdnLbl;
    private Label drLbl;
    private Label abLbl;
    private Label uwResLbl;
    /** n occlusion combo */
    private Combo nOccCombo;
    /** protection combo */
    private Combo protectionCombo;
    private Label lblP1;
    private Label lblP2;
    private Label lblP3;
    private Label lblP4;
    private Label lblP5;
    private Label lblP6;
    private Label lblNewLabel_15;
    private Label lblListaDeVos;
    private Button fromIndividualCheck;
    private Group calcExampleGroup;
    private Button showISOCalcExampleCheck;
    // interpolation Uwdn
    private Text interpolationUwdnEdit;
    /**
     * The interpolation widgets exist only in the non-ISO layout. interpolationAllowedCheck shows
     * them only for window items that WindowData allows to be interpolated.
     */
    private Button interpolationUwdnCheck;
    private Label interpolationUwdnUnitLbl;
    private Composite interpolationUwdnPanel;
    private Composite composite_12;
	/**
	 * When checked for a project solution, each window using it takes a user-entered Uw. This
	 * disables the ISO and U-table inputs in updateSolutionUEdits.
	 */
	private Button setUwValuesInWindowsCheck;

    /**
     * Create the dialog.
     *
     * @param parent
     */
    public WinSolutionWindow(Shell parent) {
        super(parent);
        // Sets the Dialog title, which createContents copies onto the shell.
        setText("Soluções de vãos envidraçados");
    }

    /**
     * Open the dialog.
     *
     * @return the result
     */
    public WindowSolution open() {
        // Widgets are built first; setUp then fills the trees and tables, and it needs the shell
        // open and laid out to pack the window.
        createContents();
        shell.open();
        shell.layout();
        setUp();

        Display display = getParent().getDisplay();
        // Standard SWT modal loop: it runs until the shell is disposed, which happens when
        // closeBtnClicked or the window close passes the Close listener.
        while (!shell.isDisposed()) {
            try {
                if (!display.readAndDispatch())
                    display.sleep();
            } catch (Exception e) {
                // An exception thrown by any dispatched event is reported here and the loop keeps
                // running, so one failing handler does not leave the dialog dead.
                Globals.coreWorker.sendCrashError(e, true);
            }
        }
        // Null unless closeBtnClicked found the edited project solution in the project's list.
        return result;
    }


    private void createContents() {
    	
		// APPLICATION_MODAL blocks input to the rest of the program while the loop in open() runs.
		shell = new Shell(getParent(),SWT.CLOSE | SWT.RESIZE | SWT.MAX | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		
		Font font = Globals.coreWorker.normalFont;
		
		Font fontBold = Globals.coreWorker.boldFont;
		
		Font fontSmall = Globals.coreWorker.smallItalicFont;
		
		shell.setFont(font);
		
		shell.setText(getText());
		
		shell.setSize(1152, 773);
		
		shell.setLayout(new GridLayout(1, false));
		
		// Horizontal split: the left composite holds the database trees, the right one the project
		// solutions and the editor. The weights set near the end give the right side about twice
		// the width.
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
		
		// Vertical split of the left side into four panes: database solutions, frames, glasses and
		// the description of the selected element.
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
		
		// The action "buttons" are image Labels that react on mouseDown, not Button widgets, so
		// they have no keyboard focus or default-button behaviour.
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
				
				// false copies from the database solution currently edited; the back-arrow label
				// below passes true to copy from the selected project solution.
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
		
		// READ_ONLY combo filled with material names in setUp. Changing it rebuilds the frame
		// tree.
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
		
		// Read-only text that getDescription fills for the glass, frame or database solution last
		// selected.
		descriptionElementEdit = new Text(composite_11, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		
		GridData gd_descriptionElementEdit = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		
		gd_descriptionElementEdit.heightHint = 45;
		
		descriptionElementEdit.setLayoutData(gd_descriptionElementEdit);
		
		descriptionElementEdit.setFont(font);
		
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
		
		// Single-column table of project solution ids. attachProjectCellEditors makes the id
		// editable in place.
		this.projSolutionTable = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		
		Table table = this.projSolutionTable.getTable();
		
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				projSolutionTableSelected();
			}
		});
		
		this.projSolutionTable.getTable().setHeaderVisible(true);
		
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
				
				// Null arguments create an empty solution with the default base name;
				// copySolBtnClicked passes a clone and its id instead.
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
		
		// The column order here (Vão, Caixilho, Uf, Fg, Vidro, Ug, gvi, Emissividade) must match
		// the cell-editor and property arrays in attachCellEditors and the index switch in the
		// label provider.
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
		
		// Per-window and global radios share composite_12, so SWT keeps exactly one selected when
		// the user clicks either one.
		selectedWindowData = new Button(composite_12, SWT.RADIO);
		
		selectedWindowData.setText("Dados do vão seleccionado");
		
		selectedWindowData.setFont(font);
		
		globalWindowData = new Button(composite_12, SWT.RADIO);
		
		globalWindowData.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				
				// Only the global radio has a listener. SWT also sends a selection event to the
				// radio that is being deselected, so switching either way reaches
				// globalWindowDataChanged.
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
		
		// Layout and children come from setUpanel, which setUp calls right after the shell opens.
		uValDataPanel = new Composite(composite_12, SWT.NONE);
		
		// Filler cell that keeps the two-column grid of composite_12 aligned.
		new Label(composite_12, SWT.NONE);
		
		Composite composite_9 = new Composite(composite, SWT.NONE);
		
		composite_9.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		GridLayout gl_composite_9 = new GridLayout(8, false);
		
		gl_composite_9.marginHeight = 0;
		
		gl_composite_9.marginWidth = 0;
		
		composite_9.setLayout(gl_composite_9);
		
		new Label(composite_9, SWT.NONE);
		
		Label lblNewLabel_5 = new Label(composite_9, SWT.NONE);
		
		lblNewLabel_5.setText("Dados da solução");
		
		lblNewLabel_5.setFont(font);
		
		Label lblNewLabel_7 = new Label(composite_9, SWT.NONE);
		
		lblNewLabel_7.setText("gvi=");
		
		lblNewLabel_7.setFont(fontBold);
		
		// gSolLbl and fgSolLbl show "n.a." until updateSolutionResults writes "--" or the rounded
		// values of a project solution.
		gSolLbl = new Label(composite_9, SWT.NONE);
		
		GridData gd_gSolLbl = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		
		gd_gSolLbl.widthHint = 30;
		
		gSolLbl.setLayoutData(gd_gSolLbl);
		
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
		
		// Weights 312:655 split the width of the left and right panes roughly 1:2.
		sashForm.setWeights(new int[] {312, 655});
		
		// Closing is vetoed while the project solutions are not valid
		shell.addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event arg0) {
				
				// Setting doit to false cancels the close, so both the window close box and the
				// shell.close() in closeBtnClicked are blocked while any project solution has no
				// elements.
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
    		
    			// The input is the project's own List<WindowSolution> set by
    			// updateProjectSolutionTable, so the table shows the live project objects, not
    			// clones.
    			return ((List<WindowSolution>)element).toArray();
    		}

    	});
		
		projSolutionTable.setLabelProvider(new StyledCellLabelProvider() {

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
            	
            	WindowSolution solution =  (WindowSolution) cell.getElement();
            	
                int index = cell.getColumnIndex();

                switch (index) {
                    // Only column 0 exists; the solution id is the row key that selection handlers
                    // compare with.
                    case 0: cell.setText(solution.getId());    
                    	break;
                }
          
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
	    			
	    			// Input is m_currentSolutionElements as set by createCurrentSolutionElements.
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
	                
	                // Window number shown as "Vão n". selectSolutionIndividualWindow parses it
	                // back, so the label format and that parser must change together.
	                int nvao = solution.m_number;

	                // Elements without a solution item are air spaces between windows
	                switch (index) {

	                	case 0: if(solution.m_solution != null) {cell.setText("Vão " + nvao);}else {cell.setText("Caixa de ar");}
	                    	break;
	                    // Window rows show frame and material names. Air-space rows reuse this
	                    // column for the gap in centimetres, which is also the only cell
	                    // attachCellEditors lets them edit.
	                    case 1: if(solution.m_solution != null) {
	                    	
	                    		Frame frame = solution.m_solution.getFrame();
	                    		
		                    	if(frame != null) {cell.setText(frame.getName() + "(" 
		                    			+ frame.getFrameMaterial().getName() + ")");}else {cell.setText("NÃO DEFINIDO");}
	                    	}else {cell.setText(solution.m_airSpace + " cm");}
	                    	break;
	                    case 2: if(solution.m_solution != null) {
	                    	// U values are rounded to 2 decimals for display, for example 1.456
	                    	// becomes 1.46 (assuming DMath.roundf rounds half up).
	                    	if(solution.m_solution.getFrame() != null) {cell.setText(DMath.roundf(solution.m_solution.getFrame().getFrameU(),2) + " W/m².°C");} else {cell.setText("-");}}
	                    	break;
	                    case 3: if(solution.m_solution != null) {
		                    	// Fg is read from the solution item (getFrameFg) rather than from
		                    	// the frame, although the cell editor writes through the frame's
		                    	// setFg.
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
	                    // The emissivity cell stays empty for air spaces and windows without
	                    // glass.
	                    case 7: if(solution.m_solution != null
	                    		&& solution.m_solution.getGlass() != null) {if(solution.m_solution.getGlass().isLowEmissivity()){cell.setText("Baixa");}else {cell.setText("Normal");}}
	                    	break;
	                }
	          
	                super.update(cell);

	            }

	        });
		
		// Attached here because the project table exists now. The composition table's editors are
		// attached later in setUp.
		attachProjectCellEditors(this.projSolutionTable);
    }

	/**
	 * Rebuilds uValDataPanel only when the requested layout differs from the one shown, tracked by
	 * m_iso10077DataShown. Repeated calls with the same value only repack the panel, so widget
	 * fields from the current layout stay valid between calls.
	 */
	private void setUpanel(
			boolean isIso
			){
		Font normalFont = Globals.coreWorker.normalFont;
		Font boldFont = Globals.coreWorker.boldFont;

		// ISO branch: dispose the U-table widgets and build the calculation-example layout.
		if ( isIso == true && m_iso10077DataShown == false ){
			// remover layout atual!
			for (Control ctr : uValDataPanel.getChildren() ){
				ctr.dispose();
			}
			// Set before the widgets are built because disableIsoProtectionData and
			// fromIsoUpdateData, called at the end of this branch, do nothing unless the flag is
			// true.
			m_iso10077DataShown = true;
			uValDataPanel.setLayout(new GridLayout(5, false));
			uValDataPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

			// Glass spacer material
			lblNewLabel_1 = new Label(uValDataPanel, SWT.NONE);
			lblNewLabel_1.setText("Tipo de distanciador entre vidros");
			lblNewLabel_1.setFont(normalFont);

			glassSpacerCombo = new Combo(uValDataPanel, SWT.READ_ONLY);
			glassSpacerCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					glassSpacerComboChanged();
				}
			});
			glassSpacerCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			glassSpacerCombo.setFont(normalFont);

			lblNewLabel_6 = new Label(uValDataPanel, SWT.RIGHT);
			GridData gd_lblNewLabel_6 = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
			gd_lblNewLabel_6.widthHint = 45;
			lblNewLabel_6.setLayoutData(gd_lblNewLabel_6);
			lblNewLabel_6.setText("Ψg =");
			lblNewLabel_6.setFont(normalFont);

			psiGEdit = new Text(uValDataPanel, SWT.BORDER);
			// SWT ModifyListeners also fire on programmatic setText, so setGlassSpacerData filling
			// this field reaches psiGEdited. That method skips junctions other than OTHER and
			// unchanged values.
			psiGEdit.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent arg0) {
					psiGEdited();
				}
			});
			GridData gd_psiGEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_psiGEdit.widthHint = 40;
			psiGEdit.setLayoutData(gd_psiGEdit);
			psiGEdit.setFont(normalFont);

			lblNewLabel_15 = new Label(uValDataPanel, SWT.NONE);
			lblNewLabel_15.setText("W/m.°C");

			showISOCalcExampleCheck = new Button(uValDataPanel, SWT.CHECK);
			showISOCalcExampleCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					showISOCalculationExample();
				}
			});
			showISOCalcExampleCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
			showISOCalcExampleCheck.setText("Mostrar exemplo de cálculo da solução para uma janela pela EN ISO 10077-1");
			showISOCalcExampleCheck.setFont(normalFont);

			// Calculation Example
			calcExampleGroup = new Group(uValDataPanel, SWT.NONE);
			calcExampleGroup.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
			calcExampleGroup.setText("Exemplo de cálculo de Uw e Uwdn");
			calcExampleGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
			calcExampleGroup.setLayout(new GridLayout(5, false));
			calcExampleGroup.setFont(boldFont);

			Label lblNewLabel_10 = new Label(calcExampleGroup, SWT.NONE);
			lblNewLabel_10.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
			lblNewLabel_10.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_10.setText("Estes dados servem unicamente para verificar os resultados de cálculo do Uw e Uwdn para diversas situações");
			lblNewLabel_10.setFont(boldFont);

			Label lblOsResultadosFinais = new Label(calcExampleGroup, SWT.NONE);
			lblOsResultadosFinais.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
			lblOsResultadosFinais.setText("Não são utilizados no processo. Os resultados finais vão depender de cada vão independentemente.");
			lblOsResultadosFinais.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblOsResultadosFinais.setFont(boldFont);

			Composite composite_13 = new Composite(calcExampleGroup, SWT.NONE);
			composite_13.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
			GridLayout gl_composite_13 = new GridLayout(7, false);
			gl_composite_13.marginHeight = 0;
			gl_composite_13.marginWidth = 0;
			composite_13.setLayout(gl_composite_13);

			Label lblNewLabel_11 = new Label(composite_13, SWT.NONE);
			lblNewLabel_11.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_11.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			lblNewLabel_11.setText("Dimensão do vão:");
			lblNewLabel_11.setFont(normalFont);

			Label lblNewLabel_18 = new Label(composite_13, SWT.NONE);
			lblNewLabel_18.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_18.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_18.setText("Largura (m)");
			lblNewLabel_18.setFont(normalFont);

			widthWinEdit = new Text(composite_13, SWT.BORDER);
			// Fires on every keystroke and on the setText in fromIsoUpdateData. widthWinEdited
			// ignores values equal to the stored one, so refills do not recompute needlessly.
			widthWinEdit.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent arg0) {
					widthWinEdited();
				}
			});
			widthWinEdit.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			GridData gd_widthWinEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_widthWinEdit.widthHint = 35;
			widthWinEdit.setLayoutData(gd_widthWinEdit);
			widthWinEdit.setFont(normalFont);

			Label lblNewLabel_19 = new Label(composite_13, SWT.NONE);
			lblNewLabel_19.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_19.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_19.setText("Altura (m)");
			lblNewLabel_19.setFont(normalFont);

			lenghtWinEdit = new Text(composite_13, SWT.BORDER);
			lenghtWinEdit.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent arg0) {
					lenghtWinEdited();
				}
			});
			lenghtWinEdit.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			GridData gd_lenghtWinEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_lenghtWinEdit.widthHint = 35;
			lenghtWinEdit.setLayoutData(gd_lenghtWinEdit);
			lenghtWinEdit.setFont(normalFont);

			Label lblNewLabel_20 = new Label(composite_13, SWT.NONE);
			lblNewLabel_20.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_20.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_20.setText("Número de vidros independentes no vão");
			lblNewLabel_20.setFont(normalFont);

			nGlassWinEdit = new Text(composite_13, SWT.BORDER);
			nGlassWinEdit.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent arg0) {
					nGlassWinEdited();
				}
			});
			nGlassWinEdit.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			GridData gd_nGlassWinEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_nGlassWinEdit.widthHint = 35;
			nGlassWinEdit.setLayoutData(gd_nGlassWinEdit);
			nGlassWinEdit.setFont(normalFont);

			Label lblNewLabel_12 = new Label(calcExampleGroup, SWT.NONE );
			lblNewLabel_12.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1));
			// setSize calls on widgets in a GridLayout are replaced by the layout on the next
			// pack; the GridData objects decide the real sizes.
			lblNewLabel_12.setSize(357, 17);
			lblNewLabel_12.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_12.setAlignment(SWT.RIGHT);
			lblNewLabel_12.setText("Resultado considerando apenas Vidro + Caixilho Uw = ");
			lblNewLabel_12.setFont(normalFont);

			uwResLbl = new Label(calcExampleGroup, SWT.NONE );
			uwResLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			uwResLbl.setSize(54, 18);
			uwResLbl.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			uwResLbl.setText("0.00");
			uwResLbl.setFont(boldFont);

			Label label = new Label(calcExampleGroup, SWT.NONE );
			label.setSize(58, 17);
			label.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			label.setText("W/m².°C");
			label.setFont(normalFont);

			Label lblNewLabel_13 = new Label(calcExampleGroup, SWT.NONE);
			lblNewLabel_13.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
			lblNewLabel_13.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_13.setText("Consideração de eventuais dispositivos de oclusão noturna (ΔR = A.Rsh + B)");
			lblNewLabel_13.setFont(boldFont);

			Label lblNewLabel_14 = new Label(calcExampleGroup, SWT.NONE);
			lblNewLabel_14.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNewLabel_14.setSize(116, 17);
			lblNewLabel_14.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_14.setText("Tipo de protecção");
			lblNewLabel_14.setFont(normalFont);

			protectionCombo = new Combo(calcExampleGroup, SWT.READ_ONLY);
			protectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			protectionCombo.setSize(33, 25);
			protectionCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					protectionComboChanged();
				}
			});
			protectionCombo.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			protectionCombo.setFont(normalFont);

			Label lblRsh = new Label(calcExampleGroup, SWT.RIGHT);
			lblRsh.setSize(40, 17);
			lblRsh.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblRsh.setText("Rsh =");
			lblRsh.setFont(normalFont);

			rshProtEdit = new Text(calcExampleGroup, SWT.BORDER);
			rshProtEdit.setSize(54, 23);
			rshProtEdit.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent arg0) {
					rshProtEdited();
				}
			});
			rshProtEdit.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			rshProtEdit.setFont(normalFont);

			Label lblNewLabel_22 = new Label(calcExampleGroup, SWT.NONE);
			lblNewLabel_22.setSize(58, 17);
			lblNewLabel_22.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblNewLabel_22.setText("m².°C/W");
			lblNewLabel_22.setFont(normalFont);

			lblP1 = new Label(calcExampleGroup, SWT.NONE);
			lblP1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblP1.setSize(155, 17);
			lblP1.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblP1.setText("Tipo de oclusão noturna");
			lblP1.setFont(normalFont);

			nOccCombo = new Combo(calcExampleGroup, SWT.READ_ONLY);
			nOccCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			nOccCombo.setSize(33, 25);
			nOccCombo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					nOccComboChanged();
				}
			});
			nOccCombo.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			nOccCombo.setFont(normalFont);

			abLbl = new Label(calcExampleGroup, SWT.NONE);
			abLbl.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			abLbl.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			abLbl.setText("A = 0.00 ;  B = 0.00");
			abLbl.setFont(normalFont);

			Composite composite_15 = new Composite(calcExampleGroup, SWT.NONE);
			composite_15.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 5, 1));
			GridLayout gl_composite_15 = new GridLayout(7, false);
			gl_composite_15.marginHeight = 0;
			gl_composite_15.marginWidth = 0;
			composite_15.setLayout(gl_composite_15);

			lblP2 = new Label(composite_15, SWT.NONE);
			lblP2.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblP2.setText("Resultado considerando a protecção noturna :  ");
			lblP2.setFont(normalFont);

			lblP3 = new Label(composite_15, SWT.NONE);
			lblP3.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblP3.setAlignment(SWT.RIGHT);
			lblP3.setText("ΔR = ");
			lblP3.setFont(normalFont);

			drLbl = new Label(composite_15, SWT.NONE);
			drLbl.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			GridData gd_drLbl = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_drLbl.widthHint = 40;
			drLbl.setLayoutData(gd_drLbl);
			drLbl.setText("0.00");
			drLbl.setFont(normalFont);

			lblP4 = new Label(composite_15, SWT.NONE);
			lblP4.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblP4.setText("m².°C/W");
			lblP4.setFont(normalFont);

			lblP5 = new Label(composite_15, SWT.NONE);
			lblP5.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblP5.setAlignment(SWT.RIGHT);
			GridData gd_lblP5 = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
			gd_lblP5.widthHint = 60;
			lblP5.setLayoutData(gd_lblP5);
			lblP5.setText("Uwdn = ");
			lblP5.setFont(normalFont);

			uwdnLbl = new Label(composite_15, SWT.NONE);
			uwdnLbl.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			GridData gd_uwdnLbl = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gd_uwdnLbl.widthHint = 40;
			uwdnLbl.setLayoutData(gd_uwdnLbl);
			uwdnLbl.setText("0.00");
			uwdnLbl.setFont(boldFont);

			lblP6 = new Label(composite_15, SWT.NONE);
			lblP6.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE));
			lblP6.setText("W/m².°C");
			lblP6.setFont(normalFont);

			// SET_DR is left out of protectionCombo, so cnt counts only the entries actually
			// added. That keeps sel equal to the combo index even after the skip.
			int cnt=0, sel=-1;
			for ( ShutterTypeISO10077En st : ShutterTypeISO10077En.values() ){
				if ( st == ShutterTypeISO10077En.SET_DR ) continue;
				protectionCombo.add(st.toName());
				if ( m_isoShutter == st ){ 
					sel = cnt; 
				}
				cnt++;
			}
			// If m_isoShutter were SET_DR, no entry matches and the combo is left without a
			// selection.
			if ( sel != -1 ) protectionCombo.select(sel);
			// Only OTHER lets the user type Rsh; other shutter types show their fixed toRsh()
			// value.
			if ( m_isoShutter == ShutterTypeISO10077En.OTHER ){
				rshProtEdit.setEditable(true);
			}else{
				rshProtEdit.setEditable(false);
			}

			// Every occlusion value is listed, so sel maps straight to the enum order.
			cnt=0; sel=-1;
			for ( NOcclusionISO10077En st : NOcclusionISO10077En.values() ){
				nOccCombo.add(st.toName());
				if ( m_isoNocc == st ){ 
					sel = cnt; 
				}
				cnt++;
			}
			if ( sel != -1 ) nOccCombo.select(sel);
			// With no shutter, the ΔR and Uwdn labels are greyed out. disableIsoProtectionData
			// also refreshes the A/B text and the results.
			if ( m_isoShutter == ShutterTypeISO10077En.WITHOUT ){
				disableIsoProtectionData(true);
			}else{
				disableIsoProtectionData(false);
			}
			// The example starts hidden and appears only when showISOCalcExampleCheck is ticked.
			calcExampleGroup.setVisible(false);
			// Fills the spacer combo, example dimensions and Rsh for the solution being edited,
			// then computes the example results.
			fromIsoUpdateData();
		}else if( isIso == false && m_iso10077DataShown == true ){
			// remover layout atual!
			for (Control ctr : uValDataPanel.getChildren() ){
				ctr.dispose();
			}
			// Non-ISO branch: the ISO widgets are disposed and the flag cleared before the U-table
			// layout is built in their place.
			m_iso10077DataShown = false;
			uValDataPanel.setLayout(new GridLayout(6, false));
			uValDataPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

			// Global result from the individual solutions
			fromIndividualCheck = new Button(uValDataPanel, SWT.CHECK);
			// Writes the solution's calculated-complex flag. updateEditSolData enables this box
			// only for solutions with more than one element.
			fromIndividualCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					fromIndividualChecked();
				}
			});
			fromIndividualCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
			fromIndividualCheck.setText("Resultado da solução global a partir dos dados das soluções individuais");
			fromIndividualCheck.setFont(normalFont);

			// SetUwdn
			setURadio = new Button(uValDataPanel, SWT.CHECK);
			// Spans three of the six grid columns so uEdit and its unit label fit on the same row.
			setURadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			setURadio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					setURadioChecked();
				}
			});
			setURadio.setText("Definir um único valor de Uwdn");
			setURadio.setFont(normalFont);
			setURadio.setVisible(true);

			uEdit = new Text(uValDataPanel, SWT.BORDER);
			GridData gd_uEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_uEdit.widthHint = 40;
			uEdit.setLayoutData(gd_uEdit);
			// Committed on focus loss rather than on each keystroke. applyBtnClicked and
			// closeBtnClicked move focus first so a pending value is stored.
			uEdit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uwdnEdited();
				}
			});
			uEdit.setFont(normalFont);

			Label lblNewLabel_8 = new Label(uValDataPanel, SWT.NONE);
			lblNewLabel_8.setText("W/m².°C");
			lblNewLabel_8.setFont(normalFont);
			new Label(uValDataPanel, SWT.NONE);

			// Hidden by hideInterpolationFields at each U refresh; interpolationAllowedCheck shows
			// it again when the selected window allows interpolation.
			interpolationUwdnPanel = new Composite(uValDataPanel, SWT.NONE);
			interpolationUwdnPanel.setLayout(new GridLayout(3, false));
			interpolationUwdnPanel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));

			interpolationUwdnCheck = new Button(interpolationUwdnPanel, SWT.CHECK);
			interpolationUwdnCheck.setText("Resultados do Uwdn através de interpolação do valor da caixa de ar de 6mm a 16mm");
			interpolationUwdnCheck.setFont(normalFont);
			interpolationUwdnCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					interpolationUwdnChecked();
				}
			});

			interpolationUwdnEdit = new Text(interpolationUwdnPanel, SWT.BORDER);
			interpolationUwdnEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			interpolationUwdnEdit.setFont(normalFont);
			interpolationUwdnEdit.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent arg0) {
					interpolationUwdnEdited();
				}
			});


			interpolationUwdnUnitLbl = new Label(interpolationUwdnPanel, SWT.NONE);
			interpolationUwdnUnitLbl.setText("mm");
			interpolationUwdnUnitLbl.setFont(normalFont);

			// Six-column header block: "Abertura" spans three rows on the left, followed by the
			// occlusion headings, and then one row of edits per opening type (Fixa, Giratória,
			// Correr) with a unit label.
			lblO1 = new Label(uValDataPanel, SWT.NONE);
			lblO1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
			lblO1.setText("Coeficientes de transmissão térmica para diversas situações");
			lblO1.setFont(normalFont);
			lblO11 = new Label(uValDataPanel, SWT.NONE);
			lblO11.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 3));
			lblO11.setText("Abertura");
			lblO11.setFont(normalFont);

			lblO2 = new Label(uValDataPanel, SWT.NONE);
			lblO2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblO2.setText("Oclusão noturna");
			lblO2.setFont(normalFont);
			lblO3 = new Label(uValDataPanel, SWT.NONE);
			lblO3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblO3.setText("Outros dispositivos");
			lblO3.setFont(normalFont);
			new Label(uValDataPanel, SWT.NONE);
			lblO7 = new Label(uValDataPanel, SWT.NONE);
			lblO7.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
			lblO7.setText("Nenhum");
			lblO7.setFont(normalFont);
			lblO4 = new Label(uValDataPanel, SWT.NONE);
			lblO4.setText("Cortina int.");
			lblO4.setFont(normalFont);
			lblO5 = new Label(uValDataPanel, SWT.NONE);
			lblO5.setText("Permeabilidade");
			lblO5.setFont(normalFont);
			lblO6 = new Label(uValDataPanel, SWT.NONE);
			lblO6.setText("Permeabilidade");
			lblO6.setFont(normalFont);
			new Label(uValDataPanel, SWT.NONE);
			lblO8 = new Label(uValDataPanel, SWT.NONE);
			lblO8.setText("opaca");
			lblO8.setFont(normalFont);
			lblO9 = new Label(uValDataPanel, SWT.NONE);
			lblO9.setText("elevada");
			lblO9.setFont(normalFont);
			lblO10 = new Label(uValDataPanel, SWT.NONE);
			lblO10.setText("baixa");
			lblO10.setFont(normalFont);
			new Label(uValDataPanel, SWT.NONE);
			lblO12 = new Label(uValDataPanel, SWT.NONE);
			lblO12.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblO12.setText("Fixa");
			lblO12.setFont(normalFont);

			// Each of the twelve U edits calls uLstEdited on focus loss; that method rereads all
			// twelve, not just the one that changed.
			u11Edit = new Text(uValDataPanel, SWT.BORDER);
			u11Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u11Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u11Edit.widthHint = 65;
			u11Edit.setLayoutData(gd_u11Edit);
			u11Edit.setFont(normalFont);

			u21Edit = new Text(uValDataPanel, SWT.BORDER);
			u21Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u21Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u21Edit.widthHint = 65;
			u21Edit.setLayoutData(gd_u21Edit);
			u21Edit.setFont(normalFont);

			u31Edit = new Text(uValDataPanel, SWT.BORDER);
			u31Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u31Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u31Edit.widthHint = 65;
			u31Edit.setLayoutData(gd_u31Edit);
			u31Edit.setFont(normalFont);

			u41Edit = new Text(uValDataPanel, SWT.BORDER);
			u41Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u41Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u41Edit.widthHint = 65;
			u41Edit.setLayoutData(gd_u41Edit);
			u41Edit.setFont(normalFont);
			lblO15 = new Label(uValDataPanel, SWT.NONE);
			lblO15.setText("W/m².°C");
			lblO15.setFont(normalFont);

			lblO13 = new Label(uValDataPanel, SWT.NONE);
			lblO13.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblO13.setAlignment(SWT.RIGHT);
			lblO13.setText("Giratória");
			lblO13.setFont(normalFont);

			u12Edit = new Text(uValDataPanel, SWT.BORDER);
			u12Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u12Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u12Edit.widthHint = 65;
			u12Edit.setLayoutData(gd_u12Edit);
			u12Edit.setFont(normalFont);

			u22Edit = new Text(uValDataPanel, SWT.BORDER);
			u22Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u22Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u22Edit.widthHint = 65;
			u22Edit.setLayoutData(gd_u22Edit);
			u22Edit.setFont(normalFont);

			u32Edit = new Text(uValDataPanel, SWT.BORDER);
			u32Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u32Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u32Edit.widthHint = 65;
			u32Edit.setLayoutData(gd_u32Edit);
			u32Edit.setFont(normalFont);

			u42Edit = new Text(uValDataPanel, SWT.BORDER);
			u42Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u42Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u42Edit.widthHint = 65;
			u42Edit.setLayoutData(gd_u42Edit);
			u42Edit.setFont(normalFont);
			lblO16 = new Label(uValDataPanel, SWT.NONE);
			lblO16.setText("W/m².°C");
			lblO16.setFont(SWTResourceManager.getFont("Lucida Grande", 11, SWT.NORMAL));
			lblO16.setFont(normalFont);
			lblO14 = new Label(uValDataPanel, SWT.NONE);
			lblO14.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblO14.setText("Correr");
			lblO14.setFont(normalFont);

			u13Edit = new Text(uValDataPanel, SWT.BORDER);
			u13Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u13Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u13Edit.widthHint = 65;
			u13Edit.setLayoutData(gd_u13Edit);
			u13Edit.setFont(normalFont);

			u23Edit = new Text(uValDataPanel, SWT.BORDER);
			u23Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u23Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u23Edit.widthHint = 65;
			u23Edit.setLayoutData(gd_u23Edit);
			u23Edit.setFont(normalFont);

			u33Edit = new Text(uValDataPanel, SWT.BORDER);
			u33Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u33Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u33Edit.widthHint = 65;
			u33Edit.setLayoutData(gd_u33Edit);
			u33Edit.setFont(normalFont);

			u43Edit = new Text(uValDataPanel, SWT.BORDER);
			u43Edit.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					uLstEdited();
				}
			});
			GridData gd_u43Edit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
			gd_u43Edit.widthHint = 65;
			u43Edit.setLayoutData(gd_u43Edit);
			u43Edit.setFont(normalFont);
			lblO17 = new Label(uValDataPanel, SWT.NONE);
			lblO17.setText("W/m².°C");
			lblO17.setFont(normalFont);
			new Label(composite_12, SWT.NONE);
			// Fills the freshly created fields from the current solution, because the new widgets
			// start empty.
			updateSolutionUEdits();
		}
		// Packs for both layouts and for the no-change case. A failure during pack is reported
		// instead of propagating out of the caller.
		try{
			uValDataPanel.pack();
		}catch(Exception e){
			Globals.coreWorker.sendCrashError(e, true);
		}
	}
	/**
	 * Makes the composition table editable through the older JFace ICellModifier API. Cells are
	 * identified by the property names in setColumnProperties, which must line up with the column
	 * order.
	 */
	private void attachCellEditors(final TableViewer windowsTable) {
		final Table tab = windowsTable.getTable();
		// Item index 0 is "Normal" and 1 is "Baixa", matching the Integer values returned by
		// getValue and parsed in modify for "Emiss".
		final ComboBoxCellEditor emissEditor = new ComboBoxCellEditor(tab, new String[] { "Normal", "Baixa" }, SWT.READ_ONLY);
		// Null editors make the Vão and Vidro columns read-only regardless of canModify.
		windowsTable.setCellEditors(new CellEditor[] { null, new TextCellEditor(tab), new TextCellEditor(tab), new TextCellEditor(tab), null, new TextCellEditor(tab), new TextCellEditor(tab), emissEditor });
		windowsTable.setColumnProperties(new String[] { "Vão", "Caixilho", "Uf", "Fg", "Vidro", "Ug", "gvi", "Emiss" });
		windowsTable.setCellModifier(new ICellModifier() {
			// The element last passed to getValue. JFace calls getValue when an edit starts, so
			// modify writes to the same row it was opened on.
			WindowSolElement solElm = null;

			@Override
			public boolean canModify(Object element, String property) {
				final WindowSolElement solElmTemp = (WindowSolElement) element;
				if(solElmTemp.m_solution != null) {
					// Window rows allow Uf, Fg, Ug, gvi and Emiss. Air-space rows allow only
					// Caixilho, which holds the gap in cm.
					return !property.equals("Vão") && !property.equals("Caixilho") && !property.equals("Vidro");
				} else {
					return property.equals("Caixilho");
				}
			}

			@Override
			public Object getValue(Object element, String property) {
				solElm = (WindowSolElement) element;
				if(solElm.m_solution != null) {
					if(property.equals("Uf")) {
						if(solElm.m_solution.getFrame() != null) {
							return Double.toString(DMath.roundf(solElm.m_solution.getFrame().getFrameU(), 2));
						} else {
							return "0";
						}
					} else {
						if(property.equals("Fg")) {
							if(solElm.m_solution.getFrame() != null) {
								// Unlike Uf, Ug and gvi, Fg is returned unrounded, so the editor
								// shows the stored value exactly.
								return Double.toString(solElm.m_solution.getFrame().getFg());
							} else {
								return "1";
							}
						} else {
							if(property.equals("Ug")) {
								if(solElm.m_solution.getGlass() != null) {
									return Double.toString(DMath.roundf(solElm.m_solution.getGlass().getU(), 2));
								} else {
									return "0";
								}
							} else {
								if(property.equals("gvi")) {
									if(solElm.m_solution.getGlass() != null) {
										return Double.toString(DMath.roundf(solElm.m_solution.getGlass().getG(), 2));
									} else {
										return "1";
									}
								} else {
									if(property.equals("Emiss")) {
										if(solElm.m_solution.getGlass() != null) {
											if(solElm.m_solution.getGlass().isLowEmissivity()) {
												return 1;
											} else {
												return 0;
											}
										} else {
											return 0;
										}
									}
								}
							}
						}
					}
				} else {
					if(property.equals("Caixilho")) {
						// For an air-space row the Caixilho cell edits m_airSpace, shown in
						// centimetres.
						return Double.toString(solElm.m_airSpace);
					}
				}
				// Fallback for properties with no editable value.
				return "";
			}

			@Override
			public void modify(Object tableItem, String property, Object nText) {
				if(solElm.m_solution == null) {
					try {
						final double aspace = DMath.toDouble((String) nText);
						// Zero or negative gaps are refused with a message and the row keeps its
						// old value.
						if(aspace <= 0.0) {
							final String mesg = "A caixa de ar deverá possuir um valor superior a 0 cm";
							GUIAux.showWarningMessage(shell, "Erro", mesg);
							return;
						}
						solElm.m_airSpace = aspace;
						// The element stores metres, the table centimetres. A user entry of 5 is
						// kept as m_airSpace 5.0 and distanceToPrevWindow 0.05;
						// createCurrentSolutionElements multiplies by 100 to rebuild the row.
						solElm.m_element.distanceToPrevWindow = aspace / 100;
						m_changed = true;
					} catch(final NumberFormatException e) {
						final String mesg = "O valor introduzido não é válido.";
						GUIAux.showWarningMessage(shell, "Erro", mesg);
						return;
					}
				} else {
					if(property.equals("Uf")) {
						if(solElm.m_solution.getFrame() == null) {
							final String mesg = "O caixilho ainda não está definido.\nDeverá especificar um caixilho da lista à esquerda.";
							GUIAux.showWarningMessage(shell, "Erro", mesg);
							return;
						}
						try {
							final double val = DMath.toDouble((String) nText);
							if(val < 0) {
								final String mesg = "O valor não pode ser negativo";
								GUIAux.showWarningMessage(shell, "Erro", mesg);
								return;
							}
							// Changes the Frame held by the solution item. Frames come from the
							// database list through clone() in frameToSolutionBtnClicked, and
							// project solutions are cloned on selection.
							solElm.m_solution.getFrame().setFrameU(val);
							m_changed = true;
						} catch(final NumberFormatException e) {
							final String mesg = "O valor não é válido";
							GUIAux.showWarningMessage(shell, "Erro", mesg);
							return;
						}
					} else {
						if(property.equals("Fg")) {
							if(solElm.m_solution.getFrame() == null) {
								final String mesg = "O caixilho ainda não está definido.\nDeverá especificar um caixilho da lista à esquerda.";
								GUIAux.showWarningMessage(shell, "Erro", mesg);
								return;
							}
							try {
								final double val = DMath.toDouble((String) nText);
								// Fg is a fraction, so values outside 0..1 (for example 1.2) are
								// refused.
								if(val < 0 || val > 1) {
									final String mesg = "O valor necessita de estar entre 0 e 1";
									GUIAux.showWarningMessage(shell, "Erro", mesg);
									return;
								}
								solElm.m_solution.getFrame().setFg(val);
								m_changed = true;
							} catch(final NumberFormatException e) {
								final String mesg = "O valor não é válido";
								GUIAux.showWarningMessage(shell, "Erro", mesg);
								return;
							}
						} else {
							if(property.equals("Ug")) {
								if(solElm.m_solution.getGlass() == null) {
									final String mesg = "O vidro ainda não está definido.\nDeverá especificar um vidro da lista à esquerda.";
									GUIAux.showWarningMessage(shell, "Erro", mesg);
									return;
								}
								try {
									final double val = DMath.toDouble((String) nText);
									if(val < 0) {
										final String mesg = "O valor não pode ser negativo";
										GUIAux.showWarningMessage(shell, "Erro", mesg);
										return;
									}
									solElm.m_solution.getGlass().setU(val);
									m_changed = true;
								} catch(final NumberFormatException e) {
									final String mesg = "O valor não é válido";
									GUIAux.showWarningMessage(shell, "Erro", mesg);
									return;
								}
							} else {
								if(property.equals("gvi")) {
									if(solElm.m_solution.getGlass() == null) {
										final String mesg = "O vidro ainda não está definido.\nDeverá especificar um caixilho da lista à esquerda.";
										GUIAux.showWarningMessage(shell, "Erro", mesg);
										return;
									}
									try {
										final double val = DMath.toDouble((String) nText);
										if(val < 0 || val > 1) {
											final String mesg = "O valor necessita de estar entre 0 e 1";
											GUIAux.showWarningMessage(shell, "Erro", mesg);
											return;
										}
										solElm.m_solution.getGlass().setG(val);
										m_changed = true;
									} catch(final NumberFormatException e) {
										final String mesg = "O valor não é válido";
										GUIAux.showWarningMessage(shell, "Erro", mesg);
										return;
									}
								} else {
									if(property.equals("Emiss")) {
										if(solElm.m_solution.getGlass() == null) {
											final String mesg = "O vidro ainda não está definido.\nDeverá especificar um caixilho da lista à esquerda.";
											GUIAux.showWarningMessage(shell, "Erro", mesg);
											return;
										}
										// The ComboBoxCellEditor yields the item index as an
										// Integer: 0 clears low emissivity, any other index sets
										// it.
										final int sel = ((Integer) nText);
										if(sel == 0) {
											solElm.m_solution.getGlass().setLowEmissivity(false);
										} else {
											solElm.m_solution.getGlass().setLowEmissivity(true);
										}
										m_changed = true;
									}
								}
							}
						}
					}
				}
				// Every path that does not return early refreshes the rows and rebuilds the editor
				// state through updateEditSolData, so derived labels follow the edit.
				windowsTable.refresh();
				updateEditSolData();
			}
		});
	}

	private void setUp() {
		// The field starts true, so it is forced false here to make the setUpanel(true) call below
		// take its rebuild branch and create the ISO widgets.
		m_iso10077DataShown = false;
		setUpanel(true);
		// Sizes the shell after the ISO layout exists.
		GUIAux.packWindow(shell);
		attachCellEditors(solutionWindows);
		try {
			// A null connection argument to WindowsDBase appears to let it open its own. The
			// second argument is passed false in both frame and glass loads.
			final List<Frame> flst = WindowsDBase.getFrameLst(null, false);
			for(final Frame frm : flst) {
				if(frm.getTypeOfFrame() == FrameNumberEn.SIMPLE) {
					m_frameLst.add(frm);
				}
			}
			m_materialLst = WindowsDBase.getFrameMaterialsLst(null);
			int ind_sel = -1;
			for(final FrameMaterial material : m_materialLst) {
				materialCombo.add(material.getName());
			}
			// ind_sel stays -1 in this method, so the else branch selects the first material and
			// fills its frames.
			if(ind_sel != -1) {
				materialCombo.select(ind_sel);
			} else {
				materialCombo.select(0);
				updateFramesByMaterial();
			}
			updateGlassDataTree();
		} catch(final EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			final String mess = "Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
		// Null arguments make updateSolutionsList take the group and name from the current tree
		// selection; at start-up there is none.
		updateSolutionsList(null, null);
		updateFramesByMaterial();
		updateProjectSolutionTable();
		updateIsoFieldsVisibility();
	}

	/**
	 * Makes the project solution id editable in place. changeCurrentProjSolId does the validation
	 * and renaming.
	 */
	private void attachProjectCellEditors(final TableViewer projSolutionsTable) {
		projSolutionsTable.setCellEditors(new CellEditor[] { new TextCellEditor(projSolutionsTable.getTable()) });
		projSolutionsTable.setColumnProperties(new String[] { "0" });
		projSolutionsTable.setCellModifier(new ICellModifier() {
			// Captured in getValue and used by modify. It is the project's own list element,
			// because the table input is the live list.
			WindowSolution solEd = null;

			@Override
			public boolean canModify(Object element, String property) {
				return true;
			}

			@Override
			public Object getValue(Object element, String property) {
				solEd = (WindowSolution) element;
				if(property.equals("0")) {
					return solEd.getId();
				}
				return "";
			}

			@Override
			public void modify(Object tableItem, String property, Object nText) {
				// Records whether the renamed row is the solution currently loaded for editing,
				// before its id changes.
				boolean same = false;
				if(m_selectedProjSol != null) {
					if(solEd.getId().equals(m_selectedProjSol.getId())) {
						same = true;
					}
				}
				final String changedValue = (String) nText;
				// changeCurrentProjSolId works on m_selectedProjSol, so the edited row is swapped
				// in for the call and the previous value restored afterwards.
				final WindowSolution bsol = m_selectedProjSol;
				m_selectedProjSol = solEd;
				changeCurrentProjSolId(changedValue.trim());
				m_selectedProjSol = bsol;
				if(same) {
					// The clone being edited is a different object from the list element, so it
					// gets the row's id copied here. If the rename was refused, the old id is
					// copied back, which changes nothing.
					m_selectedProjSol.setId(solEd.getId());
				}
				projSolutionsTable.refresh();
				updateEditInfoText();
			}
		});
	}

	/**
	 * Reloads the database solutions and rebuilds dbSolutionsTree. Group path and name default to
	 * the current selection, read before removeAll clears the tree.
	 */
	private void updateSolutionsList(List<String> toSelectGroup, String toSelectName) {
		try {
			m_dbSolutionLst = WindowsDBase.getWindowSolutionsLst(null);
			List<String> selectedGroup = toSelectGroup;
			if(selectedGroup == null) {
				selectedGroup = getSolutionSelectedGroups();
			}
			String name = toSelectName;
			if(name == null) {
				name = getSolutionSelectedName();
			}
			dbSolutionsTree.removeAll();
			boolean itemFound = false;
			for(final WindowSolutionItem sol : m_dbSolutionLst) {
				boolean selected = false;
				// Within the chosen group, items are passed selected=true up to and including the
				// one whose name matches, and later ones false. With items A, B, C and name B,
				// that gives A true, B true, C false.
				if(sol.getGroups().equals(selectedGroup)) {
					if(!itemFound) {
						selected = true;
					}
					if(sol.getName().equals(name)) {
						itemFound = true;
					}
				}
				// Items outside the chosen group are passed selected=false.
				GUIAux.setDataInTree(dbSolutionsTree, sol.getGroups(), sol.getName(), selected);
			}
		} catch(final EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			final String mess = "Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	/**
	 * Rebuilds frameTree with the frames of the material named in the combo and reselects m_frame
	 * by id if it is among them. When no material has that name, the tree is left as it was.
	 */
	private void updateFramesByMaterial() {
		final String mat_name = materialCombo.getText();
		FrameMaterial my_material = null;
		for(final FrameMaterial material : m_materialLst) {
			if(material.getName().equals(mat_name)) {
				// No break, so if two materials shared a name the last one would be used.
				my_material = material;
			}
		}
		if(my_material != null) {
			frameTree.removeAll();
			TreeItem sel_item = null;
			for(final Frame fGlass : m_frameLst) {
				final FrameMaterial mat = fGlass.getFrameMaterial();
				// Compared by material id rather than by object, so frames loaded separately from
				// the material list still match.
				if(mat.getId().equals(my_material.getId())) {
					final TreeItem in_item = GUIAux.setDataInTree(frameTree, fGlass.getGroups(), fGlass.getName());
					if(m_frame != null) {
						if(m_frame.getId().equals(fGlass.getId())) {
							sel_item = in_item;
						}
					}
				}
			}
			if(sel_item != null) {
				frameTree.select(sel_item);
			}
			getDescription();
		}
	}

	private void materialComboChanged() {
		updateFramesByMaterial();
	}

	/**
	 * Rebuilds glassTree from a fresh database read, keeping the selection the same way
	 * updateSolutionsList does. The previous group and name are read before removeAll.
	 */
	private void updateGlassDataTree() {
		try {
			final List<String> groupSelected = getGlassSelectedGroups();
			final String name = getGlassSelectedName();
			m_glassLst = WindowsDBase.getGlassLst(null, false);
			glassTree.removeAll();
			boolean itemFound = false;
			for(final Glass tglass : m_glassLst) {
				boolean select = false;
				if(tglass.getGroups().equals(groupSelected)) {
					if(!itemFound) {
						select = true;
					}
					if(tglass.getName().equals(name)) {
						itemFound = true;
					}
				}
				GUIAux.setDataInTree(glassTree, tglass.getGroups(), tglass.getName(), select);
			}
		} catch(final EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			final String mess = "Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}

	private void glassTreeSelected() {
		final List<String> groups = getGlassSelectedGroups();
		final String name = getGlassSelectedName();

		// Clearing the frame and database selections makes getDescription show the glass.
		m_glass = null;
		m_selectedDBSol = null;
		m_frame = null;
		for(final Glass glass : m_glassLst) {
			if(glass.getGroups().equals(groups)) {
				if(glass.getName().equals(name)) {
					m_glass = glass;
					break;
				}
			}
		}
		getDescription();
	}

	/**
	 * Builds the group path of the selected glass by walking up parents and reversing. For Root >
	 * Sub > Item it returns [Root, Sub]. With no selection it returns an empty list, which matches
	 * only glasses with no groups.
	 */
	private List<String> getGlassSelectedGroups() {
		final TreeItem[] itemsSel = glassTree.getSelection();
		TreeItem itemSel = null;
		if(itemsSel.length > 0) {
			itemSel = itemsSel[0];
		}

		final List<String> groups = new ArrayList<String>();
		if(itemSel != null) {
			TreeItem node = itemSel;
			while(node.getParentItem() != null) {
				node = node.getParentItem();
				groups.add(node.getText(0));
			}
		}
		Collections.reverse(groups);
		return groups;
	}

	private String getGlassSelectedName() {
		final TreeItem[] itemsSel = glassTree.getSelection();
		TreeItem itemSel = null;
		if(itemsSel.length > 0) {
			itemSel = itemsSel[0];
		}
		// Null when nothing is selected; callers compare it with equals on the item name, so null
		// matches nothing.
		if(itemSel != null) {
			return itemSel.getText(0);
		}
		return null;
	}
	/**
	 * Later checks overwrite earlier ones, so a database solution wins over a frame, and a frame
	 * over a glass. With nothing selected the text becomes empty.
	 */
	private void getDescription() {
		String desc = "";
		if(m_glass != null) {
			desc = Globals.coreWorker.getDescription(m_glass, false);
		}
		if(m_frame != null) {
			desc = Globals.coreWorker.getDescription(m_frame, false);
		}
		if(m_selectedDBSol != null) {
			desc = Globals.coreWorker.getDescription(m_selectedDBSol, false);
		}
		descriptionElementEdit.setText(desc);
	}

	/**
	 * Same pattern as glassTreeSelected, except that the loop does not break, so the last frame
	 * with equal groups and name is kept.
	 */
	private void frameTreeSelected() {
		final List<String> groups = getFrameSelectedGroups();
		final String name = getFrameSelectedName();
		m_glass = null;
		m_selectedDBSol = null;
		m_frame = null;
		for(final Frame frame : m_frameLst) {
			if(frame.getGroups().equals(groups)) {
				if(frame.getName().equals(name)) {
					m_frame = frame;
				}
			}
		}
		getDescription();
	}

	/**
	 * Same root-first group path as getGlassSelectedGroups, read from frameTree.
	 */
	private List<String> getFrameSelectedGroups() {
		final TreeItem[] itemsSel = frameTree.getSelection();
		TreeItem itemSel = null;
		if(itemsSel.length > 0) {
			itemSel = itemsSel[0];
		}

		final List<String> groups = new ArrayList<String>();
		if(itemSel != null) {
			TreeItem node = itemSel;
			while(node.getParentItem() != null) {
				node = node.getParentItem();
				groups.add(node.getText(0));
			}
		}
		Collections.reverse(groups);
		return groups;
	}

	private String getFrameSelectedName() {
		final TreeItem[] itemsSel = frameTree.getSelection();
		TreeItem itemSel = null;
		if(itemsSel.length > 0) {
			itemSel = itemsSel[0];
		}
		if(itemSel != null) {
			return itemSel.getText(0);
		}
		return null;
	}

	/**
	 * Loads a clone of the clicked database solution for editing. This replaces any project
	 * solution in the editor, after confirmation if there are unsaved changes.
	 */
	private void dbSolutionSelected() {
		if(m_changed) {
			final String mesg = "A solução em edição foi alterada. Quer perder as alterações ?";
			final int res = GUIAux.showQuestionMessage(shell, "Alterações", mesg, SWT.YES | SWT.NO);
			if(res != SWT.YES) {
				// dbItemSelected still holds the item recorded at the previous selection, because
				// getSolutionSelectedGroups has not run yet in this call.
				if(dbItemSelected != null) {
					if(m_selectedDBSol != null) {
						dbItemSelected.setExpanded(true);
						dbSolutionsTree.select(dbItemSelected);
					}
				}
				return;
			}
		}
		m_changed = false;
		final List<String> groups = getSolutionSelectedGroups();
		m_glass = null;
		m_frame = null;
		final String name = getSolutionSelectedName();
		for(final WindowSolutionItem sol : m_dbSolutionLst) {
			if(sol.getGroups().equals(groups)) {
				if(sol.getName().equals(name)) {
					try {
						// A clone keeps edits off m_dbSolutionLst until applyBtnClicked writes
						// them to the database.
						m_selectedDBSol = sol.clone();
					} catch(final CloneNotSupportedException e) {
					}
				}
			}
		}
		// If no leaf matched, for example when a group node was clicked, m_selectedDBSol keeps its
		// previous value and the editor is not reloaded.
		if(m_selectedDBSol != null) {
			m_selectedProjSol = null;
			updateEditSolData();
			updateEditInfoText();
			getDescription();
		}
	}

	/**
	 * Same path logic as the other tree helpers, written from the parent upwards. It also records
	 * the selected item in dbItemSelected for later restoring.
	 */
	private List<String> getSolutionSelectedGroups() {
		final TreeItem[] itemsSel = dbSolutionsTree.getSelection();

		dbItemSelected = null;
		if(itemsSel.length > 0) {
			dbItemSelected = itemsSel[0];
		}

		final List<String> groups = new ArrayList<String>();
		if(dbItemSelected != null) {
			TreeItem node = dbItemSelected.getParentItem();
			while(node != null) {
				groups.add(node.getText(0));
				node = node.getParentItem();
			}
		}
		Collections.reverse(groups);
		return groups;
	}

	private String getSolutionSelectedName() {
		final TreeItem[] itemsSel = dbSolutionsTree.getSelection();
		TreeItem itemSel = null;
		if(itemsSel.length > 0) {
			itemSel = itemsSel[0];
		}
		if(itemSel != null) {
			return itemSel.getText(0);
		}
		return null;
	}

	/**
	 * Sets the live project list as input, packs columns to at least 80 pixels and reselects the
	 * row whose id equals m_selectedProjSol. Callers set m_selectedProjSol first to choose which
	 * row ends up selected.
	 */
	private void updateProjectSolutionTable() {
		final Project project = Globals.coreWorker.getActiveProject();
		final List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
		projSolutionTable.setInput(psolLst);

		// Redraw is switched off while columns are packed to avoid flicker, and switched back on
		// even if packing failed.
		projSolutionTable.getTable().setRedraw(false);
		try {
			for(final TableColumn column : projSolutionTable.getTable().getColumns()) {
				try {
					column.pack();
				} catch(final Exception e) {
					Globals.coreWorker.sendCrashError(e, true);
				}
				if(column.getWidth() < 80) {
					column.setWidth(80);
				}
			}
		} catch(final Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
		}
		projSolutionTable.getTable().setRedraw(true);
		if(m_selectedProjSol != null) {
			for(final TableItem item : projSolutionTable.getTable().getItems()) {
				if(item.getText(0).equals(m_selectedProjSol.getId())) {
					projSolutionTable.getTable().setSelection(item);
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds the composition rows. For a project solution, each element gives an optional
	 * air-space row (when distanceToPrevWindow > 0) followed by its window row. A database
	 * solution gives one window row.
	 */
	private void createCurrentSolutionElements() {
		m_currentSolutionElements = new ArrayList<WindowSolElement>();
		int number = 1;
		if (m_selectedProjSol != null) {
			for (WindowSolution.WindowSolutionElement sol : m_selectedProjSol.getWindowElements()) {
				// An element with distanceToPrevWindow 0.05 and a solution yields "Caixa de ar 5.0
				// cm" and then "Vão 1". With distance 0 only the window row appears.
				if (sol.distanceToPrevWindow > 0) {
					WindowSolElement welm = new WindowSolElement();
					welm.m_airSpace = sol.distanceToPrevWindow * 100;
					welm.m_element = sol;
					m_currentSolutionElements.add(welm);
				}
				if (sol.solution != null) {
					WindowSolElement welm = new WindowSolElement();
					welm.m_solution = sol.solution;
					m_currentSolutionElements.add(welm);
					welm.m_number = number;
					welm.m_element = sol;
					// Numbers count window rows only, so air-space rows do not shift the "Vão n"
					// labels that selectSolutionIndividualWindow parses.
					number++;
				}
			}
		} else if (m_selectedDBSol != null) {
			WindowSolElement welm = new WindowSolElement();
			welm.m_solution = m_selectedDBSol;
			m_currentSolutionElements.add(welm);
			welm.m_number = number;
			number++;
		}
		// Sets the input, then packs the columns to at least 50 pixels, and finally refreshes the
		// description and the Fg/gvi labels.
		solutionWindows.setInput(m_currentSolutionElements);
		solutionWindows.refresh();
		solutionWindows.getTable().setRedraw(false);
		try {
			for (TableColumn column : solutionWindows.getTable().getColumns()) {
				try {
					column.pack();
				} catch (Exception e) {
					Globals.coreWorker.sendCrashError(e, true);
				}
				if (column.getWidth() < 50) {
					column.setWidth(50);
				}
			}
		} catch (Exception e) {
			Globals.coreWorker.sendCrashError(e, true);
		}
		solutionWindows.getTable().setRedraw(true);
		updateSolutionDescription();
		updateSolutionResults();
	}

	/**
	 * clearAll blanks the existing rows before createCurrentSolutionElements sets a new input.
	 * Nothing happens when no solution is loaded.
	 */
	private void projectSolutionSelected() {
		solutionWindows.getTable().clearAll();
		if (m_selectedProjSol != null || m_selectedDBSol != null) {
			updateGlobalWindowDataVisibility();
			updateSolutionUEdits();
			createCurrentSolutionElements();
		}
	}

	/**
	 * Decides which of the per-window and global radios apply, then refreshes the ISO data that
	 * depends on them.
	 */
	private void updateGlobalWindowDataVisibility() {
		if (m_selectedProjSol != null || m_selectedDBSol != null) {
			if (m_selectedProjSol != null) {
				setUwValuesInWindowsCheck.setSelection(m_selectedProjSol.mUserDefinedUw);
				setUwValuesInWindowsCheck.setEnabled(true);
			} else {
				setUwValuesInWindowsCheck.setSelection(false);
				setUwValuesInWindowsCheck.setEnabled(false);
			}
			// A user-defined Uw forces the per-window radio and disables both radios.
			if (setUwValuesInWindowsCheck.getSelection()) {
				globalWindowData.setEnabled(false);
				selectedWindowData.setEnabled(false);
				selectedWindowData.setSelection(true);
				globalWindowData.setSelection(false);
			} else if (m_selectedProjSol == null || m_selectedProjSol.getWindowElements().size() <= 1) {
				// Database solutions and project solutions with at most one element also have no
				// global view, so the per-window radio is forced.
				globalWindowData.setEnabled(false);
				selectedWindowData.setEnabled(false);
				selectedWindowData.setSelection(true);
				globalWindowData.setSelection(false);
			} else {
				globalWindowData.setEnabled(true);
				selectedWindowData.setEnabled(true);
				// With several elements and a window chosen, global is selected only when neither
				// radio is selected; an existing choice is kept.
				if (m_windowNumberSelected != -1 && !globalWindowData.getSelection() && !selectedWindowData.getSelection()) {
					globalWindowData.setSelection(true);
					selectedWindowData.setSelection(false);
				}
			}
			// Called even when the ISO layout is not shown, because it also sets the enabled state
			// of uwdnFromISOCheck.
			fromIsoUpdateData();
		}
	}

	/**
	 * For a one-element project solution the description always comes from index 0, whatever
	 * m_windowNumberSelected holds.
	 */
	private void updateSolutionDescription() {
		descriptionEdit.setText("");
		if (m_selectedProjSol != null) {
			if (globalWindowData.getSelection()) {
				String desc = Globals.coreWorker.getDescription(m_selectedProjSol, false);
				descriptionEdit.setText(desc);
			} else {
				WindowSolutionItem solution = null;
				if (m_selectedProjSol.getWindowElements().size() > 1) {
					solution = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
				} else {
					solution = m_selectedProjSol.getWindowSolution(0);
				}
				if (solution != null) {
					String desc = Globals.coreWorker.getDescription(solution, false);
					descriptionEdit.setText(desc);
				}
			}
		}
		else if (m_selectedDBSol != null) {
			String desc = Globals.coreWorker.getDescription(m_selectedDBSol, false);
			descriptionEdit.setText(desc);
		}
	}

	/**
	 * Only project solutions report combined Fg and gvi; a database solution leaves "--".
	 */
	private void updateSolutionResults() {
		gSolLbl.setText("--");
		fgSolLbl.setText("--");

		if (m_selectedProjSol != null) {
			fgSolLbl.setText(Double.toString( DMath.roundf(m_selectedProjSol.getFrameFg(), 2) ));
			gSolLbl.setText(Double.toString( DMath.roundf(m_selectedProjSol.getGlassG(), 2) ));
		}
	}

	/**
	 * Loads a clone of the clicked project solution and chooses the global or per-window view from
	 * its element count.
	 */
	private void projSolutionTableSelected() {
		TableItem[] selection = projSolutionTable.getTable().getSelection();
		// Clicking the row already being edited returns here, so a redundant click does not prompt
		// about or discard changes.
		if (m_selectedProjSol != null && selection.length > 0) {
			String name = selection[0].getText();
			if (name.equals(m_selectedProjSol.getId())) {
				return;
			}
		}

		if (m_changed) {
			String mesg = "A solução em edição foi alterada. Quer perder as alterações ?";
			int res = GUIAux.showQuestionMessage(shell, "Alterações", mesg, SWT.YES | SWT.NO);
			if (res != SWT.YES) {
				if (projItemSelected != null)
					projSolutionTable.getTable().setSelection(projItemSelected);
				return;
			}
		}

		m_changed = false;

		Project project = Globals.coreWorker.getActiveProject();

		m_selectedProjSol = null;

		if (selection.length > 0) {
			projItemSelected = selection[0];
			String name = projItemSelected.getText();

			List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
			for (WindowSolution psol : psolLst) {
				if (psol.getId().equals(name)) {
					try {
						// A clone is edited so that closing without applying leaves the project
						// unchanged.
						m_selectedProjSol = psol.clone();
					} catch (CloneNotSupportedException e) {
					}
					break;
				}
			}
		}

		m_windowNumberSelected = -1;
		if (m_selectedProjSol != null) {
			m_selectedDBSol = null;
			// Multi-window solutions open in the global view with no window chosen. Single-window
			// ones open on window 0.
			if (m_selectedProjSol.getWindowElements().size() > 1) {
				globalWindowData.setSelection(true);
				selectedWindowData.setSelection(false);
			} else {
				globalWindowData.setSelection(false);
				selectedWindowData.setSelection(true);
				m_windowNumberSelected = 0;
			}
		}
		updateEditSolData();
	}

	/**
	 * Central refresh after a solution is loaded or structurally changed. It picks the panel
	 * layout from the solution's ISO flag before projectSolutionSelected fills the fields, because
	 * those fields belong to the layout that setUpanel builds.
	 */
	private void updateEditSolData() {
		if (m_selectedProjSol != null) {

			setUpanel(m_selectedProjSol.isCalculationByIso10077());
			
			uwFromISOCheck.setSelection(m_selectedProjSol.isCalculationByIso10077());
			
			// Full ISO calculation and ISO default Uwdn exclude each other, so the Uwdn check is
			// cleared and disabled while Uw comes from ISO.
			if (uwFromISOCheck.getSelection()) {
				uwdnFromISOCheck.setSelection(false);
				uwdnFromISOCheck.setEnabled(false);
			} else {
				enableUwdnFromISOCheckIfPossible();
				uwdnFromISOCheck.setSelection(m_selectedProjSol.defaultCalculationByIso10077);
			}

			projectSolutionSelected();
			
			// fromIndividualCheck exists only in the non-ISO layout, hence the guard.
			if (!m_iso10077DataShown) {
				if (m_selectedProjSol.getWindowElements().size() > 1) {
					m_windowNumberSelected = -1;
					fromIndividualCheck.setEnabled(true);
					fromIndividualCheck.setSelection(m_selectedProjSol.isCalculatedComplexSolution());
				} else if (m_selectedProjSol.getWindowElements().size() == 1) {
					m_windowNumberSelected = 0;
					solutionWindows.getTable().select(0);
					fromIndividualCheck.setEnabled(false);
					fromIndividualCheck.setSelection(false);
				}
			}
		} else if (m_selectedDBSol != null) {
			// Database solutions have one window, so window 0 is selected after the rows are
			// rebuilt.
			setUpanel(m_selectedDBSol.isCalculationByIso10077());
			
			uwFromISOCheck.setSelection(m_selectedDBSol.isCalculationByIso10077());
			
			projectSolutionSelected();
			m_windowNumberSelected = 0;
			solutionWindows.getTable().select(0);
		}
		
		updateEditInfoText();
		
		updateIsoFieldsVisibility();
	}

	private void updateEditInfoText() {
		if (m_selectedProjSol != null) {
			lblListaDeVos.setText("A editar solução do projecto (" + m_selectedProjSol.getId() + ") - Lista de vãos da solução - (Para vãos duplos o superior é o exterior)");
		} else if (m_selectedDBSol != null) {
			lblListaDeVos.setText("A editar solução da base de dados (" + m_selectedDBSol.getName() + ") - Lista de vãos da solução");
		}
	}

	/**
	 * Only project solutions can hold several windows. The new window is created with index -1
	 * after the selection is cleared, and the editor is rebuilt before m_changed is set.
	 */
	private void addWindowBtnClicked() {
		if (m_selectedDBSol != null) {
			String mesg = "Apenas é possível adicionar janelas às soluções do projecto.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}

		if (m_selectedProjSol == null) {
			String mesg = "Não possui nenhuma solução do projecto seleccionada.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}

		m_windowNumberSelected = -1;
		m_selectedProjSol.createNewSingleWindow(m_windowNumberSelected);		
		updateEditSolData();

		m_changed = true;
	}

	/**
	 * Derives m_windowNumberSelected from the clicked row's label. Air-space rows and empty
	 * selections leave -1, which the other handlers treat as the whole solution.
	 */
	private void selectSolutionIndividualWindow() {
		m_windowNumberSelected = -1;
		
		TableItem[] itens = solutionWindows.getTable().getSelection();

		if (itens.length > 0) {
			TableItem itemSel = itens[0];
			String designation = itemSel.getText(0);
			// Window rows are labelled "Vão <n>", numbered from 1
			if (designation.startsWith("Vão")) {
				// "Vão 2" becomes " 2" and then, after trim and parsing, index 1.
				designation = designation.replace("Vão", "");
				try {
					int winIndex = Integer.parseInt(designation.trim());
					winIndex--;
					m_windowNumberSelected = winIndex;
				} catch (NumberFormatException e) {
					Globals.coreWorker.sendCrashError(e, true);
				}				
			} 
		}

		updateGlobalWindowDataVisibility();
		updateSolutionDescription();
		updateSolutionUEdits();
	}

	/**
	 * Only the ISO layout depends on the radio for its spacer and example values; the description
	 * and U fields are refreshed in both layouts.
	 */
	private void globalWindowDataChanged() {
		if (m_selectedProjSol != null && m_selectedProjSol.isCalculationByIso10077() && m_iso10077DataShown)
			fromIsoUpdateData();

		updateSolutionDescription();
		updateSolutionUEdits();
	}

	private void applyBtnClicked() {
		// Moving focus away fires focusLost on uEdit or a U-table field, so a value still being
		// typed is stored before validation.
		shell.setFocus();

		if (m_selectedProjSol != null) {
			boolean nullSolutions = false;
			boolean nullFrames = false;
			boolean nullGlasses = false;
			// Each element must have a solution with both a frame and a glass. Missing solutions
			// are reported before missing frames, and missing frames before missing glasses.
			for (WindowSolution.WindowSolutionElement winElm : m_selectedProjSol.getWindowElements()) {
				if (winElm.solution == null)
					nullSolutions = true;
				else {
					if (winElm.solution.getFrame() == null)
						nullFrames = true;
					if (winElm.solution.getGlass() == null)
						nullGlasses = true;
				}
			}
			if (nullSolutions) {
				String mesg = "Existem soluções individuais de vãos não definidas.\nDeve corrigir a situação antes de aplicar as alterações.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			if (nullFrames) {
				String mesg = "Existem soluções individuais de vãos com caixilhos não definidos.\nDeve corrigir a situação antes de aplicar as alterações.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			if (nullGlasses) {
				String mesg = "Existem soluções individuais de vãos com vidros não definidos.\nDeve corrigir a situação antes de aplicar as alterações.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}

			String baseName = m_selectedProjSol.getId();
			String msg = "Tem a certeza que quer actualizar a solução do projecto '" + baseName + "'?";
			int res = GUIAux.showQuestionMessage(shell, "Actualizar solução", msg, SWT.YES | SWT.NO);
			if (res != SWT.YES)
				return;

			Project project = Globals.coreWorker.getActiveProject();
			// The project stores the edited clone itself. A fresh clone is then taken, so further
			// edits in the dialog do not reach the project's object until the next apply.
			project.replaceWindowSolution(m_selectedProjSol.getId(), m_selectedProjSol);
			try {
				m_selectedProjSol = m_selectedProjSol.clone();
			} catch (CloneNotSupportedException e) {
			}
			m_changed = false;
			String mesg = "Solução actualizada no projecto.";
			GUIAux.showWarningMessage(shell, "Solução", mesg);

			Globals.coreWorker.setProjectChanged();
		} else if (m_selectedDBSol != null) {
			String baseName = m_selectedDBSol.getName();
			String msg = "Tem a certeza que quer actualizar a solução na base de dados '" + baseName + "'?";
			int res = GUIAux.showQuestionMessage(shell, "Actualizar solução", msg, SWT.YES | SWT.NO);
			if (res != SWT.YES)
				return;

			WindowSolutionItem prevSol = null;
			for (WindowSolutionItem sol : m_dbSolutionLst) {
				// The stored entry is located by name and group path. If none matches, prevSol
				// stays null and is passed as such to replaceWindowSolutionInDB.
				if (sol.getName().equals(m_selectedDBSol.getName()) && sol.getGroups().equals(m_selectedDBSol.getGroups())) {
					prevSol = sol;
					break;
				}
			}

			try {
				WindowsDBase.replaceWindowSolutionInDB(prevSol, m_selectedDBSol, null);
				String mesg = "Solução actualizada na base de dados do programa.";
				GUIAux.showWarningMessage(shell, "Solução", mesg);
				// Reloads the tree and reselects the updated solution by its groups and name.
				updateSolutionsList(m_selectedDBSol.getGroups(), m_selectedDBSol.getName());
				m_changed = false;
			} catch (EUserException e) {
				Globals.coreWorker.sendCrashError(e, true);
				GUIAux.showWarningMessage(shell, "Erro", "Erro:\n" + e.getMessage());
			}
		} else {
			String msg = "Não está a editar nenhuma solução";
			GUIAux.showWarningMessage(shell, "Erro", msg);
		}
	}

	/**
	 * Used by the shell Close listener: returns false and warns when any project solution has no
	 * window elements, which vetoes the close.
	 */
	private boolean checkSolutionsVality() {
		Project proj = Globals.coreWorker.getActiveProject();
		List<WindowSolution> solutionLst = proj.getSolutions().getWindowSolutions();
		
		for (WindowSolution sol : solutionLst) {
			if (sol.getWindowElements().size() == 0) {
				String mesg = "A solução '" + sol.getId() + "' não possui nenhum vão definido.\nDeve de atribuir um conjunto caixilho + vidro dos quadros à esquerda.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return false;
			}
		}

		return true;
	}

	private void closeBtnClicked() {
		// forceFocus moves focus off the edit fields so their focusLost handlers store pending
		// values before m_changed is checked.
		shell.forceFocus();

		if (m_changed) {
			String mesg = "A solução em edição foi alterada. Quer sair e perder as alterações?";
			int res = GUIAux.showQuestionMessage(shell, "Alterações", mesg, SWT.YES | SWT.NO);
			if (res != SWT.YES)
				return;
		}

		Project proj = Globals.coreWorker.getActiveProject();
		List<WindowSolution> solutionLst = proj.getSolutions().getWindowSolutions();

		List<WindowSolution> removeLst = new ArrayList<WindowSolution>();

		// Every element of every project solution is checked. Answering No to any prompt aborts
		// the close, and Yes marks the solution for removal while the remaining elements are still
		// checked.
		for (WindowSolution sol : solutionLst) {
			int nvao = 1;
			for (WindowSolution.WindowSolutionElement element : sol.getWindowElements()) {
				if (element.solution == null) {
					String mesg = "O vão " + nvao + " da solução '" + sol.getId() + "' não possui nenhum vão definido.\nQuer continuar e eliminar esta solução?";
					int res = GUIAux.showQuestionMessage(shell, "Solução", mesg, SWT.YES | SWT.NO);
					if (res != SWT.YES)
						return;
					removeLst.add(sol);
				} else if (element.solution.getFrame() == null) {
					String mesg = "O vão " + nvao + " da solução '" + sol.getId() + "' não possui nenhum caixilho definido.\nQuer continuar e eliminar esta solução?";
					int res = GUIAux.showQuestionMessage(shell, "Solução", mesg, SWT.YES | SWT.NO);
					if (res != SWT.YES)
						return;
					removeLst.add(sol);
				} else if (element.solution.getGlass() == null) {
					String mesg = "O vão " + nvao + " da solução '" + sol.getId() + "' não possui nenhum vidro definido.\nQuer continuar e eliminar esta solução?";
					int res = GUIAux.showQuestionMessage(shell, "Solução", mesg, SWT.YES | SWT.NO);
					if (res != SWT.YES)
						return;
					removeLst.add(sol);
				}
				nvao++;
			}			
		}

		// Removal happens only after all prompts have been answered, so the loop above never
		// iterates a list it is changing.
		for (WindowSolution sol : removeLst) {
			solutionLst.remove(sol);
		}

		if (m_selectedProjSol != null) {
			for (WindowSolution sol : solutionLst) {
				// result is the project's stored object with the edited id. Unapplied edits in the
				// clone are not part of it.
				if (sol.getId().equals(m_selectedProjSol.getId()))
					result = sol;
			}
		}

		// close() still raises the Close event, so checkSolutionsVality can veto it after removals
		// leave an empty solution.
		shell.close();
	}

	/**
	 * The description edited depends on the view. In per-window mode it is the window item (or the
	 * database solution); a database solution otherwise; and in global mode the project solution
	 * with the WINDOW_GLOBAL_SOLUTION kind.
	 */
	private void descriptionEditBtnClicked() {
		if (m_selectedProjSol == null && m_selectedDBSol == null) {
			String mesg = "Nenhuma solução seleccionada.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		} else if (selectedWindowData.getSelection()) {
			WindowSolutionItem wsol = m_selectedDBSol;
			if (m_selectedProjSol != null)
				wsol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
			// In per-window mode a window must be chosen. For a database solution
			// m_windowNumberSelected is set to 0 on load, so this passes.
			if (m_windowNumberSelected == -1 || wsol == null) {
				String mesg = "Não possui nenhum vão seleccionado.\nCaso a solução possua diversos vãos, para editar a descrição do conjunto, deverá seleccionar \"Dados globais da solução\"";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}

			TextDefinitionWindow win = new TextDefinitionWindow(shell);
			String result = win.open(ComponentDescEn.WINDOW_SOLUTION.toValue(), TextDefinitionWindow.BASE_DESCRIPTION_EN, wsol.getDescription(), wsol);

			// A null result or an unchanged text leaves m_changed untouched.
			if (result != null) {
				if (result.equals(wsol.getDescription()))
					return;

				wsol.setDescription(result);

				String sdes = Globals.coreWorker.getDescription(wsol, false);
				descriptionEdit.setText(sdes);

				m_changed = true;
			}
		} else if (m_selectedDBSol != null) {
			TextDefinitionWindow win = new TextDefinitionWindow(shell);
			String result = win.open(ComponentDescEn.WINDOW_SOLUTION.toValue(), TextDefinitionWindow.BASE_DESCRIPTION_EN, m_selectedDBSol.getDescription(), m_selectedDBSol);

			if (result != null) {
				if (result.equals(m_selectedDBSol.getDescription()))
					return;

				m_selectedDBSol.setDescription(result);

				String sdes = Globals.coreWorker.getDescription(m_selectedDBSol, false);
				descriptionEdit.setText(sdes);

				m_changed = true;
			}
		} else {
			TextDefinitionWindow win = new TextDefinitionWindow(shell);
			String result = win.open(ComponentDescEn.WINDOW_GLOBAL_SOLUTION.toValue(), TextDefinitionWindow.BASE_DESCRIPTION_EN, m_selectedProjSol.getDescription(), m_selectedProjSol);

			if (result != null) {
				if (result.equals(m_selectedProjSol.getDescription()))
					return;

				m_selectedProjSol.setDescription(result);

				String sdes = Globals.coreWorker.getDescription(m_selectedProjSol, false);
				descriptionEdit.setText(sdes);

				m_changed = true;
			}
		}
	}

	/**
	 * Apply the change made in the project solution id text edit
	 */
	private void changeCurrentProjSolId(String newId) {
		Project project = Globals.coreWorker.getActiveProject();

		List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
		if (m_selectedProjSol != null) {
			String mesg = "";
			WindowSolution projBaseSolution = null;
			// Rules checked in order: not empty, no-op when unchanged, at most 30 characters, and
			// not the id of another project solution. A 31-character id is refused.
			if (newId.isEmpty()) {
				mesg = "A designação da solução não pode ser vazia.";
			}
			else {
				if (newId.equals(m_selectedProjSol.getId()))
					return;
				if (newId.length() <= 30) {		// id limit of 30 chars
					// The same pass finds the stored solution with the old id and stops early at a
					// duplicate, since the message already decides the outcome.
					for (WindowSolution sol : psolLst) {
						if (sol.getId().equals(m_selectedProjSol.getId()))
							projBaseSolution = sol;
						else if (sol.getId().equals(newId)) {
							mesg = "Já existe uma solução com essa designação.";
							break;
						}
					}
				}
				else
					mesg = "A designação não pode ter mais de 30 caracteres.";
			}
			if (!mesg.isEmpty()) {
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			// Both the project's stored object and m_selectedProjSol are renamed. When
			// attachProjectCellEditors calls this, both point to the same list element.
			projBaseSolution.setId(newId);
			m_selectedProjSol.setId(newId);
			updateEditInfoText();
			projSolutionTable.refresh();
		}
	}

	/**
	 * Call when the user presses the "to BaseSol" button. Adds the solution currently selected in the
	 * Base Solution tree or on the Project Solution to the Base Solution list in the program database.
	 * Asks for a group of copied solutions before inserting in the database.
	 * @param fromProject - indicates if is for copying from project solution to database (true) or from
	 * 						database to database (false).
	 */
	private void toDBSolBtnClicked(boolean fromProject) {
		// Name, groups and id come from the current database tree selection and the solution being
		// edited, and they override those of the copied item further down.
		Project project = Globals.coreWorker.getActiveProject();
		String name = this.getSolutionSelectedName();
		List<String> group = this.getSolutionSelectedGroups();
		String id = null;
		if (m_selectedDBSol != null)
			id = m_selectedDBSol.getId();
		else if (m_selectedProjSol != null)
			id = m_selectedProjSol.getId();
		WindowSolutionItem solutionToCopy = null;

		if (m_selectedProjSol != null) {
			// A multi-window project solution can be copied only one window at a time, so a window
			// has to be chosen first.
			if (m_selectedProjSol.getWindowElements().size() > 1 && m_windowNumberSelected == -1) {
				String mesg = "A solução de seleccionada possui vãos múltiplos.\n"
						+ "Apenas pode ser copiado um dos vãos.\n"
						+ "Deve escolher o vão a copiar antes de premir o botão.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			// if the proj solution has only one window copy that window
			if (m_selectedProjSol.getWindowElements().size() == 1)
				solutionToCopy = m_selectedProjSol.getWindowSolution(0);
			else // Only copies the window solution if only one box was selected
				solutionToCopy = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
		}

		// The labelled block lets each branch jump out with "break outer" once it has chosen an
		// item, reaching the null check below.
		outer:
		if (solutionToCopy == null) {
			if (fromProject) {
				TableItem[] itemSel = this.projSolutionTable.getTable().getSelection();
				if (itemSel.length == 0) {
					String mesg = "Não possui nenhuma solução do projecto seleccionada";
					GUIAux.showWarningMessage(shell, "Erro", mesg);
					return;
				}
				TableItem projItemSelected = itemSel[0];
				String namePsol = projItemSelected.getText();
				List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
				for (WindowSolution psol : psolLst) {
					if (psol.getId().equals(namePsol)) {
						// Copying from a project row needs a single window. For a multi-window row
						// a chosen window is required as well, but this branch sets solutionToCopy
						// only for one-window rows.
						if (psol.getWindowElements().size() > 1 &&
								(m_selectedProjSol == null || m_windowNumberSelected == -1)) {
							String mesg = "A solução de projecto seleccionada possui vãos múltiplos.\n"
									+ "Apenas pode ser copiado um dos vãos.\n"
									+ "Deve escolher o vão a copiar antes de premir o botão.";
							GUIAux.showWarningMessage(shell, "Erro", mesg);
							return;
						}
						// Only copies the window solution if only one box was selected
						if (psol.getWindowElements().size() == 1)
							solutionToCopy = psol.getWindowSolution(0);
						break outer;
					}
				}
			}
			else if (m_selectedDBSol != null) {
				solutionToCopy = this.m_selectedDBSol;
				break outer;
			}
		}
		if (solutionToCopy == null) {
			String mesg = "Não existe nenhuma solução seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}
		else {
			try {
				// The copy is cloned so that renaming it does not change the project or database
				// original.
				solutionToCopy = solutionToCopy.clone();
			} catch (CloneNotSupportedException e) {}
			// The database accepts only items with both a frame and a glass.
			if (solutionToCopy.getFrame() == null || solutionToCopy.getGlass() == null) {
				String mesg = "O vão escolhido não possui um caixilho ou vidro válido.\n"
						+ "Deve corrigir o problema antes de copiar para a base de dados.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			if (name != null)
				solutionToCopy.setName(name);
			if (!group.isEmpty())
				solutionToCopy.setGroups(group);
			if (id != null)
				solutionToCopy.setId(id);
		}
		GroupChooseWindow cWin = new GroupChooseWindow(shell);
		// GroupChooseWindow gets the clone and the current group path. A non-null return is taken
		// as the stored item, and the tree is reloaded to select it.
		WindowSolutionItem sol = cWin.open(solutionToCopy, group);
		if (sol != null) {
			updateSolutionsList(sol.getGroups(), sol.getName());
			// Copying the edited database solution counts as saving it, so m_changed is cleared
			// only in that case.
			if (m_selectedDBSol != null)
				this.m_changed = false;
		}
	}

	/**
	 * Call when the user presses the "to ProjSol" button. Adds the solution currently selected in the
	 * Base Solution tree to the project, as a new solution or into the selected project solution.
	 */
	private void toProjSolBtnClicked() {
		// A clone of the matching database item is used, so later edits in the project do not
		// change m_dbSolutionLst.
		List<String> groups = getSolutionSelectedGroups();
		WindowSolutionItem selDbSolution = null;
		String name = getSolutionSelectedName();
		for (WindowSolutionItem sol : m_dbSolutionLst) {
			if (sol.getGroups().equals(groups) && sol.getName().equals(name)) {
				try {
					selDbSolution = sol.clone();
				} catch (CloneNotSupportedException e) {}
			}
		}
		boolean may_add = false;
		boolean may_replace = false;
		if (selDbSolution != null) {
			if (m_selectedProjSol != null) {
				// Adding requires a loaded project solution; replacing also requires a chosen
				// window. When neither holds, the action stays NEW without asking.
				may_add = true;
				if (this.m_windowNumberSelected != -1)
					may_replace = true;
			}
			int action = AddBaseToWindowSolutionWindow.NEW;
			if (may_add || may_replace) {
				AddBaseToWindowSolutionWindow acwin = new AddBaseToWindowSolutionWindow(this.shell);
				action = acwin.open(may_add, may_replace);
				if (action == AddBaseToWindowSolutionWindow.CANCEL)
					return;
			}
			if (action == AddBaseToWindowSolutionWindow.NEW){
				if (this.m_changed) {
					String mesg = "A solução em edição foi alterada. Quer perder as alterações?";
					int res = GUIAux.showQuestionMessage(this.shell, "Alterações", mesg , SWT.YES | SWT.NO);
					if (res != SWT.YES)
						return;
				}
				Project project = Globals.coreWorker.getActiveProject();
				ProjectSolutions projSols = project.getSolutions();
				WindowSolution windowSolution = new WindowSolution();
				windowSolution.addWindowSolution(selDbSolution);
				windowSolution.setCalculationByIso10077(selDbSolution.isCalculationByIso10077());
				name = selDbSolution.getId();
				// New ids start from the database item's id, and then a suffix is tried. If "S"
				// and "S_1" exist, the loop settles on "S_2".
				int num = 1;
				while (true) {
					boolean exists = false;
					for (WindowSolution sol : projSols.getWindowSolutions()) {
						if (sol.getId().equals(name)) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						windowSolution.setId(name);
						projSols.addWindowSolution(windowSolution);
						Globals.coreWorker.setProjectChanged();
						updateProjectSolutionTable();
						projSolutionTable.refresh();
						String mesg = "Foi adicionada a solução \"" + name + "\" ao projecto.";
						GUIAux.showWarningMessage(this.shell, "Aviso", mesg);
						TableItem[] itemLst = this.projSolutionTable.getTable().getItems();
						for (TableItem item : itemLst) {
							if (item.getText(0).equals(name)) {
								this.projSolutionTable.getTable().setSelection(item);
								break;
							}
						}
						// Selecting the new row and calling the table handler loads a clone of the
						// new solution into the editor.
						projSolutionTableSelected();
						break;
					}
					name = selDbSolution.getId() + "_" + num;
					++num;
				}
			}
			else if (action == AddBaseToWindowSolutionWindow.ADD) {
				// The database item is appended as another window 0.05 m from the previous one,
				// which the composition table shows as a 5.0 cm air space.
				this.m_selectedProjSol.addWindowSolution(selDbSolution, 0.05);
				this.m_changed = true;
			}
			else {	// It is a "REPLACE"
				String mesg = "Tem a certeza que quer substituir a solução do vão "
							+ (this.m_windowNumberSelected + 1);
				int res = GUIAux.showQuestionMessage(shell, "Substituir vão", mesg, SWT.YES | SWT.NO);
				if (res != SWT.YES)
					return;
				// Replaces the chosen window's item in the clone being edited; nothing reaches the
				// project until apply.
				this.m_selectedProjSol.replaceWindowSolution(this.m_windowNumberSelected, selDbSolution);
				this.m_changed = true;
			}
			// The editor is refreshed after every branch, including NEW, which has already loaded
			// the new solution.
			updateEditSolData();
			createCurrentSolutionElements();
		}
		else {
			String mesg = "Não possui nenhuma solução da base de dados seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

	/**
	 * Call when the user presses the "remove" button. Remove the Base Solution currently selected
	 * in the Base Solution tree.
	 */
	private void removeDbSolutionBtnClicked() {
		try {
			// The database solution being edited takes priority; otherwise the solution selected
			// in the tree is looked up in the database by name and groups.
			WindowSolutionItem solToDelete = this.m_selectedDBSol;
			if (solToDelete == null) {
				String name = getSolutionSelectedName();
				List<String> groups = getSolutionSelectedGroups();
				solToDelete = WindowsDBase.getWindowSolutionByGroupName(name, groups, null);
			}
			if (solToDelete == null) {
				String mesg = "Não possui nenhuma solução da base de dados seleccionada.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			// Items that are not user-defined belong to the program base and cannot be deleted.
			if (!solToDelete.getUserDefined()) {
				String mssg = "A solução é de base do programa.\n"
						+ "Não é possivel eliminar.";
				GUIAux.showWarningMessage(shell, "Erro", mssg);
				return;
			}
			String str_out = "Tem a certeza que quer eliminar a solução \""
					+ solToDelete.getName() + "\" da base de dados do programa?";
			int reply = GUIAux.showQuestionMessage(shell, "Aviso", str_out, SWT.YES | SWT.NO);
			if (reply != SWT.YES)
				return ;
			WindowsDBase.removeWindowSolutionFromDB(solToDelete, null);
			// Null arguments reselect whatever is selected in the tree after the reload.
			updateSolutionsList(null, null);
			String mesg = "A solução foi removida da base de dados";
			GUIAux.showWarningMessage(this.shell, "Aviso", mesg);
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(this.shell, "Erro", mess);
		}
	}

	/**
	 * Call when the user presses the "frameToSolution" button. Adds the frame currently selected
	 * in the frame tree to the project, as a new solution or into the selected project solution.
	 */
	private void frameToSolutionBtnClicked() {
		List<String> groups = getFrameSelectedGroups();
		String name = getFrameSelectedName();
		Frame frameSelected = null;
		for (Frame frame : this.m_frameLst) {
			if (frame.getGroups().equals(groups) && frame.getName().equals(name)) {
				// Clones the frame so the changes to the solution are not made to the database frame
				try {
					frameSelected = frame.clone();
				} catch (CloneNotSupportedException e) {}
				break;
			}
		}
		if (frameSelected == null) {
			String mesg = "Não possui nenhum caixilho seleccionado.";
			GUIAux.showWarningMessage(this.shell, "Erro", mesg);
			return;
		}
		boolean may_add = false;
		boolean may_replace = false;
		// Same add/replace rules as toProjSolBtnClicked, with the frame-specific dialog.
		if (m_selectedProjSol != null) {
			may_add = true;
			if (this.m_windowNumberSelected != -1)
				may_replace = true;
		}
		int action = AddBaseToWindowSolutionWindow.NEW;
		if (may_add || may_replace) {
			AddBaseToWindowSolutionWindow acwin = new AddBaseToWindowSolutionWindow(this.shell);
			action = acwin.addFrame(may_add, may_replace);
			if (action == AddBaseToWindowSolutionWindow.CANCEL)
				return;
		}
		if (action == AddBaseToWindowSolutionWindow.NEW) {
			if (this.m_changed) {
				String mesg = "A solução em edição foi alterada. Quer perder as alterações?";
				int res = GUIAux.showQuestionMessage(this.shell, "Alterações", mesg , SWT.YES | SWT.NO);
				if (res != SWT.YES)
					return;
			}
			Project project = Globals.coreWorker.getActiveProject();
			ProjectSolutions projSols = project.getSolutions();
			WindowSolution windowSolution = new WindowSolution();
			// Creates a single-window solution holding only the frame. Its glass stays unset until
			// a glass is assigned, so apply and close still flag it.
			WindowSolutionItem newSolution = windowSolution.createNewSingleWindow(-1);
			newSolution.setFrame(frameSelected);
			// Ids start at "Solução" and continue "Solução_1", "Solução_2", and so on until one is
			// free.
			name = "Solução";
			int num = 1;
			while (true) {
				boolean exists = false;
				for (WindowSolution sol : projSols.getWindowSolutions()) {
					if (sol.getId().equals(name)) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					windowSolution.setId(name);
					projSols.addWindowSolution(windowSolution);
					Globals.coreWorker.setProjectChanged();
					updateProjectSolutionTable();
					projSolutionTable.refresh();
					String mesg = "Foi adicionada a solução \"" + name + "\" ao projecto.";
					GUIAux.showWarningMessage(this.shell, "Aviso", mesg);
					TableItem[] itemLst = this.projSolutionTable.getTable().getItems();
					for (TableItem item : itemLst) {
						if (item.getText(0).equals(name)) {
							this.projSolutionTable.getTable().setSelection(item);
							break;
						}
					}
					projSolutionTableSelected();
					break;
				}
				name = "Solução" + "_" + num;
				++num;
			}
		}
		else if (action == AddBaseToWindowSolutionWindow.ADD) {
			// Adds a window that has the frame but no glass to the clone being edited.
			WindowSolutionItem newSolution = this.m_selectedProjSol.createNewSingleWindow(-1);
			newSolution.setFrame(frameSelected);
			createCurrentSolutionElements();
			this.m_changed = true;
		}
		else {	// It is a "REPLACE"
			String mesg = "Tem a certeza que quer substituir o caixilho da solução do vão "
						+ (this.m_windowNumberSelected + 1);
			int res = GUIAux.showQuestionMessage(shell, "Substituir caixilho", mesg, SWT.YES | SWT.NO);
			if (res != SWT.YES)
				return;
			// getWindowSolution may return null for the index, and then the replacement is skipped
			// but m_changed is still set.
			WindowSolutionItem sol = this.m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
			if (sol != null)
				sol.setFrame(frameSelected);
			createCurrentSolutionElements();
			this.m_changed = true;
		}
	}

	/**
	 * Call when the user presses the "glassToSolution" button. Adds the glass currently selected
	 * in the glass tree to the project, as a new solution or into the selected project solution.
	 */
	private void glassToSolutionBtnClicked() {
		List<String> groups = getGlassSelectedGroups();
		String name = getGlassSelectedName();
		Glass glassSelected = null;
		for (Glass glass : this.m_glassLst) {
			if (glass.getGroups().equals(groups) && glass.getName().equals(name)) {
				// Clones the glass so the changes to the solution are not made to the database glass
				try {
					glassSelected = glass.clone();
				} catch (CloneNotSupportedException e) {}
				break;
			}
		}
		if (glassSelected == null) {
			String mesg = "Não possui nenhum vidro seleccionado.";
			GUIAux.showWarningMessage(this.shell, "Erro", mesg);
			return;
		}
		boolean may_add = false;
		boolean may_replace = false;
		if (m_selectedProjSol != null) {
			may_add = true;
			if (this.m_windowNumberSelected != -1)
				may_replace = true;
		}
		int action = AddBaseToWindowSolutionWindow.NEW;
		if (may_add || may_replace) {
			AddBaseToWindowSolutionWindow acwin = new AddBaseToWindowSolutionWindow(this.shell);
			action = acwin.addGlass(may_add, may_replace);
			if (action == AddBaseToWindowSolutionWindow.CANCEL)
				return;
		}
		if (action == AddBaseToWindowSolutionWindow.NEW) {
			if (this.m_changed) {
				String mesg = "A solução em edição foi alterada. Quer perder as alterações?";
				int res = GUIAux.showQuestionMessage(this.shell, "Alterações", mesg , SWT.YES | SWT.NO);
				if (res != SWT.YES)
					return;
			}
			Project project = Globals.coreWorker.getActiveProject();
			ProjectSolutions projSols = project.getSolutions();
			WindowSolution windowSolution = new WindowSolution();
			// Mirrors the frame case: a new single window holds only the glass, and its frame
			// stays unset.
			WindowSolutionItem newSolution = windowSolution.createNewSingleWindow(-1);
			newSolution.setGlass(glassSelected);
			name = "Solução";
			int num = 1;
			while (true) {
				boolean exists = false;
				for (WindowSolution sol : projSols.getWindowSolutions()) {
					if (sol.getId().equals(name)) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					windowSolution.setId(name);
					projSols.addWindowSolution(windowSolution);
					Globals.coreWorker.setProjectChanged();
					updateProjectSolutionTable();
					projSolutionTable.refresh();
					String mesg = "Foi adicionada a solução \"" + name + "\" ao projecto.";
					GUIAux.showWarningMessage(this.shell, "Aviso", mesg);
					TableItem[] itemLst = this.projSolutionTable.getTable().getItems();
					for (TableItem item : itemLst) {
						if (item.getText(0).equals(name)) {
							this.projSolutionTable.getTable().setSelection(item);
							break;
						}
					}
					projSolutionTableSelected();
					break;
				}
				name = "Solução" + "_" + num;
				++num;
			}
		}
		else if (action == AddBaseToWindowSolutionWindow.ADD) {
			// Adds a window with the glass and no frame to the clone being edited.
			WindowSolutionItem newSolution = this.m_selectedProjSol.createNewSingleWindow(-1);
			newSolution.setGlass(glassSelected);
			createCurrentSolutionElements();
			this.m_changed = true;
		}
		else {	// It is a "REPLACE"
			String mesg = "Tem a certeza que quer substituir o vidro da solução do vão "
						+ (this.m_windowNumberSelected + 1);
			int res = GUIAux.showQuestionMessage(shell, "Substituir vidro", mesg, SWT.YES | SWT.NO);
			if (res != SWT.YES)
				return;
			WindowSolutionItem sol = this.m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
			if (sol != null)
				sol.setGlass(glassSelected);
			createCurrentSolutionElements();
			this.m_changed = true;
		}
	}

	/**
	 * Remove user defined Glass from the base
	 */
	private void glassDelBtnClicked() {
		// Deletion needs a user-defined glass that no database solution uses. Project solutions
		// keep their own cloned glasses, so they are not checked.
		String name = getGlassSelectedName();
		List<String> groups = getGlassSelectedGroups();

		Glass selGlass = null;
		for (Glass bglass : m_glassLst) {
			if (bglass.getGroups().equals(groups) && bglass.getName().equals(name)) {
				selGlass = bglass;
			}
		}
		if (selGlass == null) {
			String mesg = "Não possui nenhum vidro seleccionado";
			GUIAux.showWarningMessage(this.shell, "Erro", mesg);
			return;
		}
		try {
			if (selGlass.getUserDefined()) {
				if (WindowsDBase.glassExistsInSolutionsDB(selGlass, true, null)) {
					String mesg = "O vidro faz parte de uma solução na base de dados.\n"+
							"É necessário remover esta primeiro.";
					GUIAux.showWarningMessage(this.shell, "Erro", mesg);
					return;
				}
				String mssg= "Tem a certeza que quer remover o vidro seleccionado?";
				int res = GUIAux.showQuestionMessage(this.shell, "Remover vidro", mssg, SWT.YES | SWT.NO);
				if (res != SWT.YES)
					return;
				WindowsDBase.removeGlassFromDB(selGlass, null);
				// The cleared selection and the reloaded tree keep the deleted glass out of
				// descriptions and later actions.
				m_glass = null;
				updateGlassDataTree();
			}
			else {
				String mesg = "Não é possível remover um vidro de base do programa.";
				GUIAux.showWarningMessage(this.shell, "Erro", mesg);
			}
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(this.shell, "Erro", mess);
		}
	}

	/**
	 * Add a new glass
	 */
	private void glassAddBtnClicked() {
		NewGlassWindow win = new NewGlassWindow(this.shell);
		// A null glass asks NewGlassWindow for a new entry. The tree is reloaded only when it
		// returns one.
		Glass res = win.open(null, true);
		if (res != null) {
			updateGlassDataTree();
		}
	}

	/*
	 * Delegate: glass edit
	 */
	private void glassEditBtnClicked() {

		String name = getGlassSelectedName();
		List<String> groups = getGlassSelectedGroups();

		Glass selGlass = null;
		for (Glass bglass: m_glassLst) {
			if (bglass.getGroups().equals(groups))
				if (bglass.getName().equals(name))
					selGlass = bglass;
		}

		if (selGlass == null) {
			String mesg = "Não possui nenhum vidro seleccionado.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}

		// open glass dialog
		if (selGlass.getUserDefined()) {
			NewGlassWindow win = new NewGlassWindow(shell);
			win.open(selGlass, true);
			this.updateGlassDataTree();
		}
		else {
			String mesg = "Não é possível editar um vidro de base do programa";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}
	}

	/*
	 * Delegate: remove solution
	 */
	private void removeSolBtnClicked() {
		Project project = Globals.coreWorker.getActiveProject();
		TableItem[] selection = projSolutionTable.getTable().getSelection();
		WindowSolution remSolution = null;
		List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
		if (selection.length > 0) {
			String name = selection[0].getText();
			for (WindowSolution winSol : psolLst) {
				if (name.equals(winSol.getId())) {
					remSolution = winSol;
					break;
				}
			}
		}

		if (remSolution != null) {
			// check if it can be removed
			Boolean solution_in_window = false;
			// Any window of any unit whose solution equals the selected one blocks removal. The
			// outer loop checks the found flag before each unit.
			List<Unit> units = project.getUnitLst();
			for (Unit unit : units) {
				if (solution_in_window ==  true)
					break;
				List<Window> windows = unit.getWindows();
				for (Window wind : windows) {
					if (wind.getSolution() != null) {
						if (wind.getSolution().equals(remSolution))
							solution_in_window = true;
					}
				}
			}

			if (solution_in_window == true) {
				String mssg = "Já existem janelas com esta solução.\n" +
						"Necessita de as eliminar primeiro.";
				GUIAux.showWarningMessage(shell, "Erro", mssg);
				return;
			}

			// all ok, remove solution
			String mesg = "Tem a certeza que quer eliminar a solução '" +
					remSolution.getId() + "' to projecto?";
			int res = GUIAux.showQuestionMessage(shell, "Eliminar solução", mesg, SWT.NO | SWT.YES);
			if (res != SWT.YES)
				return;
			// Removes the stored object from the project list. An editor clone with the same id
			// stays loaded.
			ProjectSolutions psols = Globals.coreWorker.getActiveProject().getSolutions();
			psols.removeWindowSolution(remSolution);
			updateProjectSolutionTable();
		}
		else {
			String mssg = "Não possui nenhuma solução do projecto seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mssg);
		}
	}

	/**
	 * Adds a new or copied solution to the project under a free id and loads it for editing. bsol
	 * and bname are null for a blank solution.
	 */
	private void newSolBtnClicked(WindowSolution bsol, String bname) {

		if (m_changed) {
			String mesg = "A solução em edição foi alterada. " +
						  "Quer perder as alterações?";
			int res = GUIAux.showQuestionMessage(shell, "Alterações", mesg, SWT.NO | SWT.YES);
			if (res != SWT.YES)
				return;
		}

		Project project = Globals.coreWorker.getActiveProject();
		if (project != null) {
			WindowSolution sol = new WindowSolution();
			if(bsol != null) {
				try {
					sol = bsol.clone();
				} catch (CloneNotSupportedException e) {
				}
			}
			List<WindowSolution> solLst = project.getSolutions().getWindowSolutions();

			String baseName = "Nova solução";
			if (bname != null)
				baseName = bname;
			// Suffixes are appended without a separator: "Nova solução" becomes "Nova solução1",
			// then "Nova solução2". A copy of "A" becomes "A1".
			String name = baseName;
			boolean nameOk = false;
			int cnt = 0;
			while (!nameOk) {
				boolean exists = false;
				for (WindowSolution solution : solLst) {
					if (solution.getId().equals(name)) {
						exists = true;
						break;
					}
				}
				if (!exists)
					nameOk = true;
				else {
					cnt++;
					name = baseName + cnt;
				}
			}
			sol.setId(name);

			project.getSolutions().addWindowSolution(sol);

			m_selectedDBSol = null;
			// The new solution is put in m_selectedProjSol so updateProjectSolutionTable selects
			// its row. It is set back to null so projSolutionTableSelected does not stop early and
			// loads a clone of it.
			m_selectedProjSol = sol;
			m_changed = false;

			updateProjectSolutionTable();
			m_selectedProjSol = null;
			projSolutionTableSelected();
			// An empty solution gets its first window at once, which also sets m_changed.
			if (m_selectedProjSol != null && m_selectedProjSol.getWindowElements().size() == 0)
				addWindowBtnClicked();
			String mesg = "Nova solução adicionada ao projecto como '" + name + "'";
			GUIAux.showWarningMessage(shell, "Nova solução", mesg);
		}
	}

	/*
	 * Delegate: copy solution
	 */
	private void copySolBtnClicked() {
		Project project = Globals.coreWorker.getActiveProject();
		TableItem[] selection = projSolutionTable.getTable().getSelection();
		WindowSolution copySolution = null;
		List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
		if (selection.length > 0) {
			String name = selection[0].getText();
			for (WindowSolution winSol : psolLst) {
				if (name.equals(winSol.getId())) {
					try {
						// The clone becomes the base of the new solution, so the original keeps
						// its id and windows.
						copySolution = winSol.clone();
						break;
					} catch (CloneNotSupportedException e) {
					}
				}
			}
		}

		if (copySolution != null) {
			newSolBtnClicked(copySolution, copySolution.getId());
		}
		else {
			String msg = "Não possui nenhuma solução seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", msg);
		}
	}

	/*
	 * Delegate: apply changes (plus adition)
	 */
	private void applyChangesBtnClicked() {
		// A database solution is wrapped in a new WindowSolution. A project solution is passed as
		// the clone currently edited.
		WindowSolution solution = m_selectedProjSol;
		if (m_selectedDBSol != null) {
			solution = new WindowSolution();
			solution.addWindowSolution(m_selectedDBSol);
		}
		Project project = Globals.coreWorker.getActiveProject();
		List<WindowSolution> psolLst = project.getSolutions().getWindowSolutions();
		if (solution != null) {
			SetProjectSolutionWindow pwin = new SetProjectSolutionWindow(shell);
			String baseName = solution.getId();
			// SetProjectSolutionWindow receives the project list, a base name and the solution. A
			// non-null return is the solution to store.
			WindowSolution ssol = pwin.open(psolLst, baseName, solution);
			if (ssol !=  null) {
				ProjectSolutions psols = project.getSolutions();
				String mesg = "";
				// An existing id leads to a confirmed replacement; otherwise the solution is
				// added.
				if (psols.getWindowSolutionByCode(ssol.getId()) != null) {
					mesg = "Tem a certeza que quer substituir a solução do projecto '" +
									ssol.getId() + "' por esta em edição?";
					int res = GUIAux.showQuestionMessage(shell, "Substituir solução", mesg, SWT.NO | SWT.YES);
					if (res != SWT.YES)
						return;
					project.replaceWindowSolution(ssol.getId(), ssol);
					mesg = "Solução substituída no projecto";
				}
				else {
					project.getSolutions().addWindowSolution(ssol);
					mesg = "Solução adicionada ao projecto";
				}
				// The stored object itself becomes the one edited; m_selectedProjSol is not a
				// clone after this until another row is loaded.
				m_selectedProjSol = ssol;
				m_selectedDBSol = null;
				m_changed = false;

				updateProjectSolutionTable();
				selectSolutionIndividualWindow();
				updateEditInfoText();
				projSolutionTable.getTable().setFocus();
				GUIAux.showWarningMessage(shell, "Solução", mesg);
			}
		}
		else {
			String mesg = "Não está a editar nenhuma solução";
			GUIAux.showWarningMessage(shell, "Erro", mesg);

		}
	}

	/*
	 * Delegate: move window up
	 */
	private void moveWindowUpBtnClicked() {

		// Moving needs a project solution and a chosen window. The selection is reset because the
		// chosen index no longer points at the moved window.
		if (m_selectedProjSol != null && m_windowNumberSelected != -1) {
			m_selectedProjSol.moveSolutionUp(m_windowNumberSelected);
			m_windowNumberSelected = -1;
			updateEditSolData();
			m_changed = true;
		}
	}

	private void moveWindowDownBtnClicked() {
		if (m_selectedProjSol != null && m_windowNumberSelected != -1) {
			m_selectedProjSol.moveSolutionDown(m_windowNumberSelected);
			m_windowNumberSelected = -1;
			updateEditSolData();
			m_changed = true;
		}
	}

	private void removeWindowBtnClicked() {

		// Removal is limited to windows of project solutions; each failing condition gets its own
		// message.
		if (m_selectedProjSol != null && m_windowNumberSelected != -1) {
			String mesg = "Tem a certeza que quer eliminar o vão " +
								(m_windowNumberSelected+1);
			int res = GUIAux.showQuestionMessage(shell, "Remover vão", mesg, SWT.NO | SWT.YES);
			if (res != SWT.YES)
				return;
			// The index is cleared after removal because it would now name a different window.
			m_selectedProjSol.removeWindowSolution(m_windowNumberSelected);
			m_windowNumberSelected = -1;
			updateEditSolData();
			m_changed = true;
		}
		else if (m_selectedDBSol != null) {
			String mesg = "Apenas é possível remover vãos das soluções do projecto.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
		else if (m_windowNumberSelected == -1) {
			String mesg = "É necessário escolher o vão a remover.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

	/**
	 * Refreshes the ISO layout from the solution being edited. The first step, the enabled state
	 * of uwdnFromISOCheck, runs whatever the layout.
	 */
	private void fromIsoUpdateData() {
		if (setUwValuesInWindowsCheck.getSelection())
			uwdnFromISOCheck.setEnabled(false);
		else
			enableUwdnFromISOCheckIfPossible();

		if (((m_selectedProjSol != null && m_selectedProjSol.isCalculationByIso10077())
			||(m_selectedDBSol != null && m_selectedDBSol.isCalculationByIso10077()))
			&& m_iso10077DataShown) {

			glassSpacerCombo.removeAll();

			// enable/disable spacer option
			boolean	isSingle = globalWindowData.getSelection();
			// The spacer setting belongs to a single window. It is disabled in the global view and
			// when a multi-window solution has no window chosen.
			if (isSingle || (m_selectedProjSol != null && m_windowNumberSelected == -1 && m_selectedProjSol.getWindowElements().size() > 1)) {
				glassSpacerCombo.setEnabled(false);
				psiGEdit.setEnabled(false);
				psiGEdit.setText("");
				lblNewLabel_1.setEnabled(false);
				lblNewLabel_6.setEnabled(false);
				lblNewLabel_15.setEnabled(false);
			}
			else {
				// Single glazing has no spacer, so the combo is filled but disabled. For
				// one-window project solutions the glass type comes from getGlassType(0).
				boolean singleGlass = false;
				if (m_selectedProjSol != null) {
					if (m_windowNumberSelected == -1 && m_selectedProjSol.getWindowElements().size() == 1) {
						if (m_selectedProjSol.getGlassType(0) == GlassTypeEn.SIMPLE)
							singleGlass = true;
					}
					else if (m_windowNumberSelected != -1) {
						WindowSolutionItem sol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
						if (sol != null && sol.getGlass() != null)
							if (sol.getGlass().getGlassType() == GlassTypeEn.SIMPLE)
								singleGlass = true;
					}
				}
				else if (m_selectedDBSol != null)
					if (m_selectedDBSol.getGlass() != null)
						if (m_selectedDBSol.getGlass().getGlassType() == GlassTypeEn.SIMPLE)
							singleGlass = true;

				glassSpacerCombo.setEnabled(true);
				psiGEdit.setEnabled(true);
				lblNewLabel_1.setEnabled(true);
				lblNewLabel_6.setEnabled(true);
				lblNewLabel_15.setEnabled(true);
				// The combo lists all GlassJunctionEn values in enum order, so sel is the position
				// of the junction stored in the edited solution.
				int cnt = 0, sel = -1;
				for (GlassJunctionEn gjunc : GlassJunctionEn.values()) {
					glassSpacerCombo.add(gjunc.toName());
					if (m_selectedProjSol != null && m_selectedProjSol.getGlassJunction(m_windowNumberSelected) == gjunc)
						sel = cnt;
					if (m_selectedDBSol != null && m_selectedDBSol.getGlassJunction() == gjunc)
						sel = cnt;
					cnt++;
				}
				if (sel != -1)
					glassSpacerCombo.select(sel);

				if (singleGlass)
					glassSpacerCombo.setEnabled(false);
			}

			// set window data
			widthWinEdit.setText(Double.toString(DMath.roundf(m_isoWLenght, 2)));
			// The example fields are refilled from the stored values. Their ModifyListeners see
			// values equal to those stored and do not recompute.
			lenghtWinEdit.setText(Double.toString(DMath.roundf(m_isoHLenght, 2)));
			nGlassWinEdit.setText(Integer.toString(m_isoNGlass));

			// set shutter data
			if (m_isoShutter != ShutterTypeISO10077En.OTHER)
				m_isoRsh = m_isoShutter.toRsh();
			// Except for OTHER, Rsh is reset from the shutter type, so a typed value is kept only
			// while OTHER is chosen.
			double rsh = m_isoRsh;
			rshProtEdit.setText(Double.toString(rsh));

			setGlassSpacerData();
			updateIsoResults();
		}
	}

	/**
	 * Shows the spacer's Ψg. Without a loaded solution it shows the METAL default 0.06. Editing is
	 * allowed only for OTHER, where the value is user-defined.
	 */
	private void setGlassSpacerData() {
		if (m_iso10077DataShown) {
			GlassJunctionEn glassj = GlassJunctionEn.METAL;
			double gpsi = 0.06;
			if (m_selectedProjSol != null) {
				glassj = m_selectedProjSol.getGlassJunction(m_windowNumberSelected);
				gpsi = m_selectedProjSol.getGlassJunctionPsi(m_windowNumberSelected);
			}
			else if (m_selectedDBSol != null) {
				glassj = m_selectedDBSol.getGlassJunction();
				gpsi = m_selectedDBSol.getGlassJunctionPsi();
			}
			psiGEdit.setText(Double.toString(gpsi));
			if (glassj == GlassJunctionEn.OTHER)
				psiGEdit.setEditable(true);
			else
				psiGEdit.setEditable(false);
		}
	}

	/**
	 * Stores the ISO flag on the solution being edited. updateEditSolData then swaps uValDataPanel
	 * to the matching layout.
	 */
	private void uwFromISOChecked() {
		boolean sel = uwFromISOCheck.getSelection();

		if (m_selectedProjSol != null) {
			m_selectedProjSol.setCalculationByIso10077(sel);
			m_changed = true;
		}
		else if (m_selectedDBSol != null) {
			m_selectedDBSol.setCalculationByIso10077(sel);
			m_changed = true;
		}
		else {
			String mesg = "Não possui nenhuma solução seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}
		updateEditSolData();
	}

	private void glassSpacerComboChanged() {
		if (m_selectedProjSol == null && m_selectedDBSol == null) {
			String mesg = "Não possui nenhuma solução seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}

		if (m_iso10077DataShown) {
			String text = glassSpacerCombo.getText();
			// fromName returns null for unknown text, and then nothing is stored but the fields
			// are still refreshed.
			GlassJunctionEn gtype = GlassJunctionEn.fromName(text);
			if (gtype != null) {
				if (m_selectedProjSol != null)
					m_selectedProjSol.setGlassJunction(m_windowNumberSelected, gtype);
				else if (m_selectedDBSol != null)
					m_selectedDBSol.setGlassJunction(gtype);
			}
			setGlassSpacerData();
			updateIsoResults();
		}
	}

	private void psiGEdited() {
		if (m_selectedProjSol == null && m_selectedDBSol == null) {
			String mesg = "Não possui nenhuma solução seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
			return;
		}
		if (m_iso10077DataShown) {
			if (m_selectedProjSol != null) {
				// Only junction OTHER takes a typed Ψg, so refills by setGlassSpacerData for other
				// junctions stop here.
				if (m_selectedProjSol.getGlassJunction(m_windowNumberSelected) != GlassJunctionEn.OTHER)
					return;
			}
			else if (m_selectedDBSol != null && m_selectedDBSol.getGlassJunction() != GlassJunctionEn.OTHER)
				return;

			String val = psiGEdit.getText();
			if (val.isEmpty())
				return;
			double dval = DMath.toDouble(val);

			if (m_selectedProjSol != null) {
				// Skipping an unchanged value avoids recomputing each time the field is refilled
				// by code.
				if (dval == m_selectedProjSol.getGlassJunctionPsi(m_windowNumberSelected, true))
					return;
				m_selectedProjSol.setGlassJunctionPsi(m_windowNumberSelected, dval);
			}
			else if (m_selectedDBSol != null) {
				if (dval == m_selectedDBSol.getGlassJunctionPsi(true))
					return;
				m_selectedDBSol.setGlassJunctionPsi(dval);
			}

			updateIsoResults();
		}
	}

	/**
	 * Greys out or restores the ΔR and Uwdn example labels. The A/B text and results are
	 * recomputed in both cases.
	 */
	private void disableIsoProtectionData(boolean disable) {
		if (m_iso10077DataShown) {
			lblP1.setEnabled(!disable);
			lblP2.setEnabled(!disable);
			lblP3.setEnabled(!disable);
			lblP4.setEnabled(!disable);
			lblP5.setEnabled(!disable);
			lblP6.setEnabled(!disable);
			abLbl.setEnabled(!disable);
			drLbl.setEnabled(!disable);
			uwdnLbl.setEnabled(!disable);
			updateISONoccValues();
			updateIsoResults();
		}
	}

	private void updateISONoccValues() {
		if (m_iso10077DataShown) {
			// Without a shutter, A and B are shown as zero, matching the ΔR of 0.00 set by
			// updateIsoResults.
			if (m_isoShutter == ShutterTypeISO10077En.WITHOUT)
				abLbl.setText("A = 0.00 ;  B = 0.00");
			else
				abLbl.setText("A = " + Double.toString(m_isoNocc.toAValue()) +
						" ;  B = " + Double.toString(m_isoNocc.toBValue()));
		}
	}

	private void updateIsoResults() {
		if (m_iso10077DataShown && (m_selectedProjSol != null || m_selectedDBSol != null)) {
			// Example area in m²: 1.2 m by 1.5 m gives 1.8.
			double warea = m_isoWLenght * m_isoHLenght;
			double uw = 0.0;
			if (m_selectedProjSol != null) {
				// The whole solution's Uw is used in the global view or with no window chosen;
				// otherwise that window's item is used. A missing item leaves the labels
				// unchanged.
				if (globalWindowData.getSelection() || m_windowNumberSelected == -1)
					uw = WindowData.getIsoUwValue(m_selectedProjSol, m_isoWLenght, m_isoHLenght, warea, m_isoNGlass);
				else {
					WindowSolutionItem sol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
					if (sol == null)
						return;
					uw = WindowData.getIsoUwValue(sol, m_isoWLenght, m_isoHLenght, warea, m_isoNGlass);
				}
			}
			else if (m_selectedDBSol != null)
				uw = WindowData.getIsoUwValue(m_selectedDBSol, m_isoWLenght, m_isoHLenght, warea, m_isoNGlass);

			uw = DMath.roundf(uw, 2);
			uwResLbl.setText(Double.toString(uw));

			// With no shutter, Uwdn equals the rounded Uw and ΔR is 0.
			if (m_isoShutter == ShutterTypeISO10077En.WITHOUT) {
				drLbl.setText("0.00");
				uwdnLbl.setText(Double.toString(uw));
			}
			else {
				double rsh = m_isoRsh;
				if (m_isoShutter != ShutterTypeISO10077En.OTHER)
					rsh = m_isoShutter.toRsh();

			    // ΔR = A·Rsh + B, using the occlusion type's coefficients and the shutter's Rsh
			    // (typed only for OTHER). Each result is rounded to 2 decimals before the next
			    // step uses it.
			    double dr = WindowData.getIso10077DrValue(m_isoNocc, rsh);
			    dr = DMath.roundf(dr, 2);
			    drLbl.setText(Double.toString(dr));

			    double uwdn = WindowData.getIsoUwdnValue(uw, dr);
			    uwdn = DMath.roundf(uwdn, 2);
			    uwdnLbl.setText(Double.toString(uwdn));
			}
		}
	}
    
    
    
    
    private void widthWinEdited() {
		try {
			String vstr = widthWinEdit.getText().trim();
			// Empty text or a lone "." counts as 1 so that editing does not trigger an error on
			// each keystroke.
			if (vstr.isEmpty() == true || vstr.equals(".") == true)
				vstr = "1";
			double val = DMath.toDouble(vstr);
			if (val < 0f) {
				String mesg = "O valor da largura da janela não pode ser igual ou inferior a 0";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			// Zero passes the negative check but is ignored here, so the stored width is kept as
			// long as the field reads 0.
			if (val != m_isoWLenght && val > 0f) {
				m_isoWLenght = val;
				//change it
				updateIsoResults();
				
			}
        } catch (NumberFormatException e) {
            String mesg = "O valor da largura da janela não é válido";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

    private void lenghtWinEdited() {
		try {
			String vstr = lenghtWinEdit.getText().trim();
			if (vstr.isEmpty() == true || vstr.equals(".") == true)
				vstr = "1";
			double val = DMath.toDouble(vstr);
			if (val < 0f) {
				String mesg = "O valor da altura da janela não pode ser igual ou inferior a 0";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			// Same rules as the width: negatives are refused, and zero or unchanged values are
			// ignored.
			if (val != m_isoHLenght && val > 0f) {
				m_isoHLenght = val;
				//change it
				updateIsoResults();
				
			}
        } catch (NumberFormatException e) {
            String mesg = "O valor da altura da janela não é válido";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

    private void nGlassWinEdited() {
		try {
			String vstr = nGlassWinEdit.getText().trim();
			if (vstr.isEmpty() == true)
				vstr = "1";
			// Integer.parseInt refuses decimals, for example "1.5", which lands in the catch.
			int val = Integer.parseInt(vstr);
			if (val <= 0) {
				String mesg = "O valor do número de vidros da janela não poder ser igual ou inferior a 0";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			if (val != m_isoNGlass) {
				m_isoNGlass = val;
				//change it
				updateIsoResults();
			}
        } catch (NumberFormatException e) {
            String mesg = "O valor do número de vidros da janela não é válido";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

    private void protectionComboChanged() {
		String text = protectionCombo.getText();
		// convert the text to the new value
		ShutterTypeISO10077En stype = ShutterTypeISO10077En.fromName(text);
		if (stype != null) {
			// Choosing the shutter already stored does nothing, so refills do not reset a typed
			// Rsh.
			if (m_isoShutter == stype)
				return;
			m_isoShutter = stype;
			// OTHER shows the last typed Rsh and makes it editable. Other types show their fixed
			// Rsh read-only.
			if (m_isoShutter == ShutterTypeISO10077En.OTHER) {
				rshProtEdit.setText(Double.toString(m_isoRsh));
				rshProtEdit.setEditable(true);
			} else {
				rshProtEdit.setText(Double.toString(
						m_isoShutter.toRsh()));
				rshProtEdit.setEditable(false);
			}
			// change it
			updateIsoResults();
		}
	}

    private void rshProtEdited() {
		String text = rshProtEdit.getText().trim();
		try {
			double val = DMath.toDouble(text);
			if (val < 0) {
				String mesg = "O valor do Rsh não pode ser inferior a 0";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			// An unchanged value skips recomputing, which also covers the setText calls made by
			// fromIsoUpdateData.
			if (m_isoRsh == val) {
				return;
			}
			m_isoRsh = val;
			//change it
			updateIsoResults();
        } catch (NumberFormatException e) {
            String mesg = "O valor do Rsh não é válido";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

    private void nOccComboChanged() {
		String text = nOccCombo.getText();
		// convert the text to the new value
		NOcclusionISO10077En nocc = NOcclusionISO10077En.fromName(text);
		if (nocc != null) {
			if (m_isoNocc == nocc)
				return;
			// A and B depend on the occlusion type, so the label is rebuilt before the results.
			m_isoNocc = nocc;
			//change layout
			updateISONoccValues();
			// change it
			updateIsoResults();
		}
	}

	/**
     * Set U radiobutton data
     */
    private void setURadioChecked() {
		boolean selected = setURadio.getSelection();
		// Checking the box seeds the single Uwdn with 5, and unchecking stores -1. Per-window and
		// database items also get their onlyOneU flag set.
		if (m_selectedProjSol != null) {
			if ( globalWindowData.getSelection() ) {
				//update the global solution
				if( selected ) {
					m_selectedProjSol.setUwAll(5f);
				}else {
					m_selectedProjSol.setUwAll(-1f);
				}
			}
			else {
				//a window of the solution must be selected
				if( m_windowNumberSelected == -1 ) {
					String mesg = "Necessita de seleccionar um vão da solução primeiro.";
					GUIAux.showWarningMessage(shell, "Erro", mesg);
					// Without a chosen window the box reverts and nothing is stored.
					setURadio.setSelection(!selected);
					return;
				}
				WindowSolutionItem sol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
				if( sol != null ) {
					if( selected ) {
						sol.setUwAll(5f);
						sol.setOnlyOneU(true);
					}
					else {
						sol.setUwAll(-1f);
						sol.setOnlyOneU(false);
					}
				}
			}
		}
		else if (m_selectedDBSol != null) {
			if( selected ) {
				m_selectedDBSol.setUwAll(5f);
				m_selectedDBSol.setOnlyOneU(true);
			}else {
				m_selectedDBSol.setUwAll(-1f);
				m_selectedDBSol.setOnlyOneU(false);
			}
		}
		//update the fields
		updateSolutionUEdits();
	}

	/**
	 * Enables or disables the labels and edits of the twelve-value U table together. Clearing is
	 * optional so values can stay visible while locked.
	 */
	private void enableUFields(boolean _enable, boolean _clearAlso) {
		lblO1.setEnabled(_enable);
		lblO2.setEnabled(_enable);
		lblO3.setEnabled(_enable);
		lblO4.setEnabled(_enable);
		lblO5.setEnabled(_enable);
		lblO6.setEnabled(_enable);
		lblO7.setEnabled(_enable);
		lblO8.setEnabled(_enable);
		lblO9.setEnabled(_enable);
		lblO10.setEnabled(_enable);
		lblO11.setEnabled(_enable);
		lblO12.setEnabled(_enable);
		lblO13.setEnabled(_enable);
		lblO14.setEnabled(_enable);
		lblO15.setEnabled(_enable);
		lblO16.setEnabled(_enable);
		lblO17.setEnabled(_enable);
		if( _clearAlso ) {
			u11Edit.setText("");
			u12Edit.setText("");
			u13Edit.setText("");
			u21Edit.setText("");
			u22Edit.setText("");
			u23Edit.setText("");
			u31Edit.setText("");
			u32Edit.setText("");
			u33Edit.setText("");
			u41Edit.setText("");
			u42Edit.setText("");
			u43Edit.setText("");
		}
		u11Edit.setEnabled(_enable);
		u12Edit.setEnabled(_enable);
		u13Edit.setEnabled(_enable);
		u21Edit.setEnabled(_enable);
		u22Edit.setEnabled(_enable);
		u23Edit.setEnabled(_enable);
		u31Edit.setEnabled(_enable);
		u32Edit.setEnabled(_enable);
		u33Edit.setEnabled(_enable);
		u41Edit.setEnabled(_enable);
		u42Edit.setEnabled(_enable);
		u43Edit.setEnabled(_enable);
	}
	/**
     * Update the solution U edit data
     */
    private void updateSolutionUEdits() {
		
		//data to fill if there are values to be displayed
		boolean onlyOneU = false;
		// Defaults used when no solution supplies a value; 5 matches the seed set by
		// setURadioChecked.
		double uwdnAll = 5f;
		//reset
		m_singleProjectSolutionSelected = null;
		
		//hide interpolation fields
		hideInterpolationFields();
		
		//is the uw user defined?
		boolean uwDefinedByUser = false;
		// A user-defined Uw disables the U table, the ISO check, setURadio and uEdit, and clears
		// their text. In this state m_iso10077DataShown is cleared without rebuilding the panel.
		if( m_selectedProjSol != null && m_selectedProjSol.mUserDefinedUw == true ) {
			uwDefinedByUser = true;
		}
		
		//disable
		if( uwDefinedByUser == true ) {
			enableUFields(false, true);
			//disable the check box
			m_iso10077DataShown = false;
			uwFromISOCheck.setSelection(false);
			uwFromISOCheck.setEnabled(false);
			//uncheck the u radio
			setURadio.setSelection(false);
			setURadio.setEnabled(false);
			//field and check
			uEdit.setText("");
			uEdit.setEnabled(false);
		}
		else {
			//enable by default all fields
			uwFromISOCheck.setEnabled(true);
			//only if not null
			if( setURadio != null && setURadio.isDisposed() == false ) {
				// These widgets are disposed while the ISO layout is shown, hence the checks
				// before enabling them.
				setURadio.setEnabled(true);
			}
			if( uEdit != null && uEdit.isDisposed() == false ) {
				uEdit.setEnabled(true);
			}
			//
			//fetch the necessary info
			//
			if (m_selectedProjSol != null) {
				// The global view reads the solution-level values. Otherwise the chosen window's
				// item is read, and a missing item keeps the defaults.
				if( globalWindowData.getSelection() ) {
					//all data
					onlyOneU = m_selectedProjSol.isOnlyOneU();
					uwdnAll = m_selectedProjSol.getUwdnAll();
				}
				else {
					//if single window selected then within a project
					WindowSolutionItem sol = m_selectedProjSol.getWindowSolution( m_windowNumberSelected );
					if( sol != null ) {
						onlyOneU = sol.isOnlyOneU();
						uwdnAll = sol.getUwAll();
					}
				}
			}else if (m_selectedDBSol != null) {
				onlyOneU = m_selectedDBSol.isOnlyOneU();
				uwdnAll = m_selectedDBSol.getUwAll();
			}
			//set the values to the fields only if it isn't shown the iso standard data
			if( (m_selectedProjSol != null || m_selectedDBSol != null) ) {
				// The ISO layout has none of these widgets, so this part runs only for the U-table
				// layout.
				if( m_iso10077DataShown == false ) {
					//configure part
					if( 
							(m_selectedProjSol != null && globalWindowData.getSelection() && m_selectedProjSol.isCalculatedComplexSolution()) 
							|| 
							(m_windowNumberSelected == -1 && globalWindowData.getSelection() == false ) 
							) {
						//an advanced user defined solution disable all this options
						//disable also the u edit
						enableUFields(false,true);
						// Complex solutions in the global view, and the per-window view with no
						// window chosen, lock the table, uEdit and setURadio.
						uEdit.setEnabled(false);
						//disable the u set radio
						setURadio.setEnabled(false);
					}
					else {
						setURadio.setEnabled(true);
					}
					//
					if( onlyOneU ) {
						// A single value replaces the table: uEdit shows it and the twelve fields
						// are cleared and locked, unless the global view of a complex solution is
						// shown.
						setURadio.setSelection(true);
						if( (globalWindowData.getSelection() == false || m_selectedProjSol.isCalculatedComplexSolution() == false) ) {
							uEdit.setEnabled(true);
							enableUFields(false,true);
						}
						uEdit.setText( Double.toString( uwdnAll ) );
					}
					else {
						// With the table in use, uEdit is cleared. The fields are unlocked except
						// in the global view of a complex solution.
						setURadio.setSelection(false);
						uEdit.setText("");
						if( (globalWindowData.getSelection() == false || (m_selectedProjSol != null && m_selectedProjSol.isCalculatedComplexSolution() == false) )) {
							uEdit.setEnabled(false);
							enableUFields(true,false);
						}
						//place the values
						double u11Edit_v = 0f;
						double u12Edit_v = 0f;
						double u13Edit_v = 0f;
						double u21Edit_v = 0f;
						double u22Edit_v = 0f;
						double u23Edit_v = 0f;
						double u31Edit_v = 0f;
						double u32Edit_v = 0f;
						double u33Edit_v = 0f;
						double u41Edit_v = 0f;
						double u42Edit_v = 0f;
						double u43Edit_v = 0f;
						if (m_selectedProjSol != null) {
							// Per-window view with a chosen window: its item fills the table and
							// becomes m_singleProjectSolutionSelected for the interpolation
							// handlers.
							if( globalWindowData.getSelection() == false && m_windowNumberSelected != -1 ) {
								//load the data individually from the currently selected solution
								WindowSolutionItem single_sol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
								if( single_sol != null ) {
									// getUValue(opening, occlusion) gives each cell: FIXED/NONE
									// feeds u11Edit, SWIVEL/NONE u12Edit, and
									// FIXED/OPAQUE_COURTAIN u21Edit, following the grid mapping.
									u11Edit_v = single_sol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.NONE);
									u12Edit_v = single_sol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.NONE);
									u13Edit_v = single_sol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.NONE);
									u21Edit_v = single_sol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.OPAQUE_COURTAIN);
									u22Edit_v = single_sol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.OPAQUE_COURTAIN);
									u23Edit_v = single_sol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.OPAQUE_COURTAIN);
									u31Edit_v = single_sol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.HIGH_PERMEABILITY);
									u32Edit_v = single_sol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.HIGH_PERMEABILITY);
									u33Edit_v = single_sol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.HIGH_PERMEABILITY);
									u41Edit_v = single_sol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.LOW_PERMEABILITY);
									u42Edit_v = single_sol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.LOW_PERMEABILITY);
									u43Edit_v = single_sol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.LOW_PERMEABILITY);
									//set it here
									m_singleProjectSolutionSelected = single_sol;
									//check the interpolation data
									interpolationAllowedCheck( single_sol );
								}
							}
							else {
								//load the data of the whole solution
								u11Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.NONE);
								u12Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.NONE);
								u13Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.NONE);
								u21Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.OPAQUE_COURTAIN);
								u22Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.OPAQUE_COURTAIN);
								u23Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.OPAQUE_COURTAIN);
								u31Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.HIGH_PERMEABILITY);
								u32Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.HIGH_PERMEABILITY);
								u33Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.HIGH_PERMEABILITY);
								u41Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.LOW_PERMEABILITY);
								u42Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.LOW_PERMEABILITY);
								u43Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.LOW_PERMEABILITY);
							}
						}
						else if( m_selectedDBSol != null ) {
							u11Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.NONE);
							u12Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.NONE);
							u13Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.NONE);
							u21Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.OPAQUE_COURTAIN);
							u22Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.OPAQUE_COURTAIN);
							u23Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.OPAQUE_COURTAIN);
							u31Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.HIGH_PERMEABILITY);
							u32Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.HIGH_PERMEABILITY);
							u33Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.HIGH_PERMEABILITY);
							u41Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.LOW_PERMEABILITY);
							u42Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.LOW_PERMEABILITY);
							u43Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.LOW_PERMEABILITY);
						} //m_selectedDBSol != null
						//change the values
						u11Edit.setText(Double.toString( DMath.roundf( u11Edit_v , 2) ) );
						// All twelve are rounded to 2 decimals, so reading a field back in
						// uLstEdited can store the rounded value.
						u12Edit.setText(Double.toString( DMath.roundf( u12Edit_v , 2) ) );
						u13Edit.setText(Double.toString( DMath.roundf( u13Edit_v , 2) ) );
						u21Edit.setText(Double.toString( DMath.roundf( u21Edit_v , 2) ) );
						u22Edit.setText(Double.toString( DMath.roundf( u22Edit_v , 2) ) );
						u23Edit.setText(Double.toString( DMath.roundf( u23Edit_v , 2) ) );
						u31Edit.setText(Double.toString( DMath.roundf( u31Edit_v , 2) ) );
						u32Edit.setText(Double.toString( DMath.roundf( u32Edit_v , 2) ) );
						u33Edit.setText(Double.toString( DMath.roundf( u33Edit_v , 2) ) );
						u41Edit.setText(Double.toString( DMath.roundf( u41Edit_v , 2) ) );
						u42Edit.setText(Double.toString( DMath.roundf( u42Edit_v , 2) ) );
						u43Edit.setText(Double.toString( DMath.roundf( u43Edit_v , 2) ) );
						
					}
				}
			}
		}
		
		
	}

    
    /**
     * Fires when a change is done to the UWDN field
     */
    private void uwdnEdited() {
    	// Handles uEdit's focus loss only in the U-table layout with setURadio checked. An empty
    	// field counts as 0 and is refused by the positive check below.
    	if( m_iso10077DataShown == false ) {
    		if( m_selectedProjSol != null || m_selectedDBSol != null ) {
    			if( setURadio.getSelection() ) {
    				String valTxt = uEdit.getText();
    				if( valTxt.isEmpty() )
    					valTxt = "0";
    				double val = DMath.toDouble(valTxt);
    				// Zero is refused along with negatives, so the single Uwdn must be above 0.
    				if( val <= 0f ) {
    					String mesg = "O valor do U da solução não pode ser inferior a 0";
    					GUIAux.showWarningMessage(shell, "Erro", mesg);
    					return;
    				}
    				
    				if (m_selectedProjSol != null) {
    					if( globalWindowData.getSelection() ) {
	    					// The global view compares with getUwdnAll but stores through
	    					// setUwAll; per-window items store without a comparison.
	    					if (m_selectedProjSol.getUwdnAll() == val) {
								return;
	    					}
	    					//value changed
	    					m_selectedProjSol.setUwAll(val);
						}
						else {
							//update the selected window of the solution
							WindowSolutionItem sol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
							if( sol != null ) {
	    						sol.setUwAll(val);
							}
						}
					} else if (m_selectedDBSol != null) {
						if ( m_selectedDBSol.getUwAll() == val) {
							return;
    					}
    					//value changed
    					m_selectedDBSol.setUwAll(val);
					}
					
    				// Set whenever a value is stored on the per-window or database path, even when
    				// it equals the old one.
    				m_changed = true;
    			}
    		}
    	}
	}

	/* [begin] event handling */
	//U-value edits changed: store the values in the selected solution
	private void uLstEdited()
	{
		// Stores all twelve table values in the solution being edited. It does nothing in the ISO
		// layout or while the single-value mode is on.
		if ( !m_iso10077DataShown )
			if ( m_selectedProjSol == null && m_selectedDBSol == null )
				return;
			else
			{
				if ( setURadio.getSelection() )
					return;
				// Empty fields count as 0, so clearing a field stores zero rather than keeping the
				// old value.
				String valTxt=u11Edit.getText();
				if ( valTxt.isEmpty() )
					valTxt = "0";
				double val;
				WindowSolutionItem winSol = null;
				try
				{
					val = DMath.toDouble(valTxt);
					if ( m_selectedProjSol != null )
					{
						// The global view, or no chosen window, writes the solution-level arrays;
						// otherwise the chosen window's arrays.
						if ( globalWindowData.getSelection() || m_windowNumberSelected == -1 )
						{
							// Each value is written only when it differs and is not negative.
							// checkUError shows a warning for each negative field but does not
							// stop the others.
							if (m_selectedProjSol.getUwFixedOpn()[0] != val && checkUError(val))
							{
								// getUwFixedOpn returns the array that is changed in place. Index
								// 0 to 3 follow the occlusion rows: none, opaque curtain, high and
								// low permeability.
								m_selectedProjSol.getUwFixedOpn()[0] = val;
								m_changed = true;
							}
							valTxt=u21Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwFixedOpn()[1] != val && checkUError(val))
							{
								m_selectedProjSol.getUwFixedOpn()[1] = val;
								m_changed = true;
							}
							valTxt=u31Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwFixedOpn()[2] != val && checkUError(val))
							{
								m_selectedProjSol.getUwFixedOpn()[2] = val;
								m_changed = true;
							}
							valTxt=u41Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwFixedOpn()[3] != val && checkUError(val))
							{
								m_selectedProjSol.getUwFixedOpn()[3] = val;
								m_changed = true;
							}
									
							valTxt=u12Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwSwivelOpn()[0] != val && checkUError(val))
							{
								m_selectedProjSol.getUwSwivelOpn()[0] = val;
								m_changed = true;
							}
							valTxt=u22Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwSwivelOpn()[1] != val && checkUError(val))
							{
								m_selectedProjSol.getUwSwivelOpn()[1] = val;
								m_changed = true;
							}
							valTxt=u32Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwSwivelOpn()[2] != val && checkUError(val))
							{
								m_selectedProjSol.getUwSwivelOpn()[2] = val;
								m_changed = true;
							}
							valTxt=u42Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwSwivelOpn()[3] != val && checkUError(val))
							{
								m_selectedProjSol.getUwSwivelOpn()[3] = val;
								m_changed = true;
							}
									
							valTxt=u13Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwRunOpn()[0] != val && checkUError(val))
							{
								m_selectedProjSol.getUwRunOpn()[0] = val;
								m_changed = true;
							}
							valTxt=u23Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwRunOpn()[1] != val && checkUError(val))
							{
								m_selectedProjSol.getUwRunOpn()[1] = val;
								m_changed = true;
							}
							valTxt=u33Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwRunOpn()[2] != val && checkUError(val))
							{
								m_selectedProjSol.getUwRunOpn()[2] = val;
								m_changed = true;
							}
							valTxt=u43Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwRunOpn()[3] != val && checkUError(val))
							{
								m_selectedProjSol.getUwRunOpn()[3] = val;	
								m_changed = true;
							}
						} else
						{
							// The per-window path writes into the chosen item's own arrays.
							winSol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);

							// val still holds the u11Edit value parsed at the start of the try.
							if (winSol.getUwFixedOpn()[0] != val && checkUError(val))
							{
								winSol.getUwFixedOpn()[0] = val;
								m_changed = true;
							}
							valTxt=u21Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwFixedOpn()[1] != val && checkUError(val))
							{
								winSol.getUwFixedOpn()[1] = val;
								m_changed = true;
							}
							valTxt=u31Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwFixedOpn()[2] != val && checkUError(val))
							{
								winSol.getUwFixedOpn()[2] = val;
								m_changed = true;
							}
							valTxt=u41Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwFixedOpn()[3] != val && checkUError(val))
							{
								winSol.getUwFixedOpn()[3] = val;
								m_changed = true;
							}
									
							valTxt=u12Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwSwivelOpn()[0] != val && checkUError(val))
							{
								winSol.getUwSwivelOpn()[0] = val;
								m_changed = true;
							}
							valTxt=u22Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwSwivelOpn()[1] != val && checkUError(val))
							{
								winSol.getUwSwivelOpn()[1] = val;
								m_changed = true;
							}
							valTxt=u32Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwSwivelOpn()[2] != val && checkUError(val))
							{
								winSol.getUwSwivelOpn()[2] = val;
								m_changed = true;
							}
							valTxt=u42Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwSwivelOpn()[3] != val && checkUError(val))
							{
								winSol.getUwSwivelOpn()[3] = val;
								m_changed = true;
							}
									
							valTxt=u13Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwRunOpn()[0] != val && checkUError(val))
							{
								winSol.getUwRunOpn()[0] = val;
								m_changed = true;
							}
							valTxt=u23Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwRunOpn()[1] != val && checkUError(val))
							{
								winSol.getUwRunOpn()[1] = val;
								m_changed = true;
							}
							valTxt=u33Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwRunOpn()[2] != val && checkUError(val))
							{
								winSol.getUwRunOpn()[2] = val;
								m_changed = true;
							}
							valTxt=u43Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwRunOpn()[3] != val && checkUError(val))
							{
								winSol.getUwRunOpn()[3] = val;	
								m_changed = true;
							}
						}
					} else if ( m_selectedDBSol != null )
					{
						// A database solution takes the same twelve values into its own arrays.
						if (m_selectedDBSol.getUwFixedOpn()[0] != val && checkUError(val))
						{
							m_selectedDBSol.getUwFixedOpn()[0] = val;
							m_changed = true;
						}
						valTxt=u21Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwFixedOpn()[1] != val && checkUError(val))
						{
							m_selectedDBSol.getUwFixedOpn()[1] = val;
							m_changed = true;
						}
						valTxt=u31Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwFixedOpn()[2] != val && checkUError(val))
						{
							m_selectedDBSol.getUwFixedOpn()[2] = val;
							m_changed = true;
						}
						valTxt=u41Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwFixedOpn()[3] != val && checkUError(val))
						{
							m_selectedDBSol.getUwFixedOpn()[3] = val;
							m_changed = true;
						}
								
						valTxt=u12Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwSwivelOpn()[0] != val && checkUError(val))
						{
							m_selectedDBSol.getUwSwivelOpn()[0] = val;
							m_changed = true;
						}
						valTxt=u22Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwSwivelOpn()[1] != val && checkUError(val))
						{
							m_selectedDBSol.getUwSwivelOpn()[1] = val;
							m_changed = true;
						}
						valTxt=u32Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwSwivelOpn()[2] != val && checkUError(val))
						{
							m_selectedDBSol.getUwSwivelOpn()[2] = val;
							m_changed = true;
						}
						valTxt=u42Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwSwivelOpn()[3] != val && checkUError(val))
						{
							m_selectedDBSol.getUwSwivelOpn()[3] = val;
							m_changed = true;
						}
								
						valTxt=u13Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwRunOpn()[0] != val && checkUError(val))
						{
							m_selectedDBSol.getUwRunOpn()[0] = val;
							m_changed = true;
						}
						valTxt=u23Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwRunOpn()[1] != val && checkUError(val))
						{
							m_selectedDBSol.getUwRunOpn()[1] = val;
							m_changed = true;
						}
						valTxt=u33Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwRunOpn()[2] != val && checkUError(val))
						{
							m_selectedDBSol.getUwRunOpn()[2] = val;
							m_changed = true;
						}
						valTxt=u43Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwRunOpn()[3] != val && checkUError(val))
						{
							m_selectedDBSol.getUwRunOpn()[3] = val;	
							m_changed = true;
						}
					}
				}catch (NumberFormatException e)
				{
					// A field that does not parse ends the update, and fields after it in the
					// sequence keep their old values.
					String mesg="O valor inserido não é válido";
					GUIAux.showWarningMessage(shell, "Erro",mesg);
				}
			}
	}
	
	private boolean checkUError(double val)
	{
		// Negatives are refused with a warning; zero is allowed here, unlike in uwdnEdited.
		if ( val < 0 )
		{
			String mesg="O valor não pode ser inferior a 0";
			GUIAux.showWarningMessage(shell, "Erro",mesg);
			return false;
		}
		return true;
	}
	
	private void fromIndividualChecked()
	{
		if ( m_selectedProjSol != null )
		{
			// Switching between global values and values derived from the individual windows drops
			// any single Uwdn by storing -1, then refreshes the table.
			m_selectedProjSol.setCalculatedComplexSolution( fromIndividualCheck.getSelection() );
			m_selectedProjSol.setUwAll(-1.0);
			updateSolutionUEdits();
			m_changed=true;
		}
	}
	
	private void showISOCalculationExample()
	{
		// The example group is only shown or hidden; its values are kept up to date in both
		// states.
		calcExampleGroup.setVisible(showISOCalcExampleCheck.getSelection());
	}
	
	private void interpolationUwdnChecked()
	{
		if ( m_singleProjectSolutionSelected != null )
		{
			// Toggles table interpolation for the window item loaded in per-window mode. The U
			// table is locked while interpolated values are in use.
			m_singleProjectSolutionSelected.setInterpolationITE50TableValues(interpolationUwdnCheck.getSelection());
			updateInterpolationFieldsData(m_singleProjectSolutionSelected);
			enableUFields( !m_singleProjectSolutionSelected.isInterpolationITE50TableValues(),false);
			
			if ( !m_singleProjectSolutionSelected.isInterpolationITE50TableValues() )
			{
				// Turning interpolation off reverts the interpolated results. Calling
				// interpolationUwdnEdited with the box unchecked then redraws the table from the
				// reverted values.
				WindowData.revertITE50WSInterpolationResults(m_singleProjectSolutionSelected);
				interpolationUwdnEdited();
			}
			
			m_changed=true;
		}
	}
	
	private void interpolationUwdnEdited()
	{
		boolean updateValues=false;
		if ( m_singleProjectSolutionSelected != null )
		{
			// The thickness is used only while interpolation is on; with it off, the table is just
			// redrawn.
			if ( interpolationUwdnCheck.getSelection() )
			{
				try
				{
					String vtext = interpolationUwdnEdit.getText().trim();
					if ( vtext.isEmpty() )
						vtext="6";	//default value
					// The thickness is in mm and must be an integer of at least 1. An empty field
					// counts as 6, the lower end of the 6 to 16 mm range named in the checkbox
					// text.
					int value = Integer.parseInt( vtext );
					if ( value < 1 )
						GUIAux.showWarningMessage(shell, "Erro", "O valor é muito baixo" );
					else
					{
						m_singleProjectSolutionSelected.setInterpolationITE50TableAirLayerThickness(value);
						// Recomputes the item's U values from the thickness, after which the table
						// below is refilled.
						WindowData.createITE50WSInterpolationResults(m_singleProjectSolutionSelected);
						updateValues = true;
					}
						
				} catch (NumberFormatException e)
				{
					GUIAux.showWarningMessage(shell, "Erro", "O valor não é um número inteiro válido" );
				}
			} else
			{
				updateValues = true;
			}
					
			if (updateValues)
			{
				//update the values shown
				double u11Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.NONE);
				// The table is refilled from the item using the same opening/occlusion grid
				// mapping as updateSolutionUEdits.
				double u12Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.NONE);
				double u13Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.RUN, NOcclusionEn.NONE);

				double u21Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.OPAQUE_COURTAIN);
				double u22Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.OPAQUE_COURTAIN);
				double u23Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.RUN, NOcclusionEn.OPAQUE_COURTAIN);

				double u31Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.HIGH_PERMEABILITY);
				double u32Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.HIGH_PERMEABILITY);
				double u33Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.RUN, NOcclusionEn.HIGH_PERMEABILITY);

				double u41Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.LOW_PERMEABILITY);
				double u42Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.LOW_PERMEABILITY);
				double u43Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.RUN, NOcclusionEn.LOW_PERMEABILITY);
				
				u11Edit.setText( Double.toString( DMath.roundf(u11Edit_v, 2) ) );
				u12Edit.setText( Double.toString( DMath.roundf(u12Edit_v, 2) ) );
				u13Edit.setText( Double.toString( DMath.roundf(u13Edit_v, 2) ) );

				u21Edit.setText( Double.toString( DMath.roundf(u21Edit_v, 2) ) );
				u22Edit.setText( Double.toString( DMath.roundf(u22Edit_v, 2) ) );
				u23Edit.setText( Double.toString( DMath.roundf(u23Edit_v, 2) ) );

				u31Edit.setText( Double.toString( DMath.roundf(u31Edit_v, 2) ) );
				u32Edit.setText( Double.toString( DMath.roundf(u32Edit_v, 2) ) );
				u33Edit.setText( Double.toString( DMath.roundf(u33Edit_v, 2) ) );

				u41Edit.setText( Double.toString( DMath.roundf(u41Edit_v, 2) ) );
				u42Edit.setText( Double.toString( DMath.roundf(u42Edit_v, 2) ) );
				u43Edit.setText( Double.toString( DMath.roundf(u43Edit_v, 2) ) );
			}
		}
	}
	
	private void interpolationAllowedCheck(WindowSolutionItem aWindowItem)
	{
		// The panel and each child are shown or hidden explicitly, because hideInterpolationFields
		// hides the children one by one at every U refresh.
		if ( WindowData.allowITE50WindowSolutionItemInterpolation(aWindowItem) )
		{
			interpolationUwdnPanel.setVisible(true);
			for ( Control ctr : interpolationUwdnPanel.getChildren() )
			{
				ctr.setVisible(true);
			}
			// The check is set from the item before the edit and unit label follow its state.
			interpolationUwdnCheck.setSelection( aWindowItem.isInterpolationITE50TableValues() );
			updateInterpolationFieldsData(aWindowItem);
		} else
		{
			interpolationUwdnPanel.setVisible(false);
			for ( Control ctr : interpolationUwdnPanel.getChildren() )
			{
				ctr.setVisible(false);
			}
		}
		
		// Fields stay locked while the item uses interpolated values.
		if (m_singleProjectSolutionSelected != null)
			enableUFields( !m_singleProjectSolutionSelected.isInterpolationITE50TableValues(), false);
	}
	
	private void hideInterpolationFields()
	{
		// The widgets are missing before the first non-ISO layout and disposed in the ISO layout,
		// so both cases are skipped.
		if (interpolationUwdnPanel != null && !interpolationUwdnPanel.isDisposed())
		{
			for ( Control ctr : interpolationUwdnPanel.getChildren() )
			{
				ctr.setVisible(false);
			}
			interpolationUwdnPanel.setVisible(false);
		}
	}
	
	/* [end] event handling */



  /**
   * Called to update the interpolation fields from the given window solution item.
   * @param aWindowItem the window solution item whose interpolation data is shown
   */
  private void updateInterpolationFieldsData(WindowSolutionItem aWindowItem) {
    
    //If allowed and done via ITE table
    if (WindowData.allowITE50WindowSolutionItemInterpolation(aWindowItem)) {
      // With interpolation on, the stored thickness is shown and editable. With it off, the field
      // is cleared and disabled.
      if (aWindowItem.isInterpolationITE50TableValues()) {
        interpolationUwdnEdit.setEnabled(true);
        interpolationUwdnEdit.setText(String.valueOf(aWindowItem.getInterpolationITE50TableAirLayerThickness()));
        interpolationUwdnUnitLbl.setEnabled(true);
        interpolationUwdnCheck.setSelection(aWindowItem.isInterpolationITE50TableValues());
      }
      else {
        interpolationUwdnEdit.setEnabled(false);
        interpolationUwdnUnitLbl.setEnabled(false);
        interpolationUwdnEdit.setText("");
        interpolationUwdnCheck.setSelection(false);
      }
    }
    
    // Also locks or unlocks the U table for the loaded window item, whether or not interpolation
    // is allowed.
    if (m_singleProjectSolutionSelected != null) 
      enableUFields(!m_singleProjectSolutionSelected.isInterpolationITE50TableValues(), false);
    
  }
  
	/**
   * Event when the set Uw values in windows check box is checked.
   */
  private void setUwValuesInWindowsChecked() {
    // The per-window Uw option exists only on project solutions.
    if (m_selectedProjSol == null) {
      String mesg = "Apenas é possível selecionar a opção para soluções do projeto.";
      GUIAux.showWarningMessage(shell, "Solução", mesg);
      return;
    }
      
    // Skipping an unchanged state keeps programmatic setSelection calls from marking the solution
    // as changed.
    if (m_selectedProjSol.mUserDefinedUw == setUwValuesInWindowsCheck.getSelection())
      return;
    
		
		// Stored before the ISO check is cleared, because uwFromISOChecked calls
		// updateEditSolData, which reads this flag.
		m_selectedProjSol.mUserDefinedUw = setUwValuesInWindowsCheck.getSelection();

		//If selected this MUST force disabling the U from ISO10077 check box
		if (uwFromISOCheck.getSelection()) {
			// Per-window Uw and ISO calculation exclude each other, so the ISO flag is cleared on
			// the solution too.
			uwFromISOCheck.setSelection(false);
			uwFromISOChecked();
		}

		// The radios and U fields are refreshed for the new state, and the solution is marked
		// changed.
		updateGlobalWindowDataVisibility();
    updateSolutionUEdits();
    m_changed = true;
  }
    
  /**
   * Event when the uwdn from ISO 10077 check box is checked.
   */
  private void uwdnFromISOChecked() {
    // Stores the check on the project solution only. Database solutions have no such flag here.
    if (m_selectedProjSol != null && m_selectedProjSol.defaultCalculationByIso10077 != uwdnFromISOCheck.getSelection()) {
      m_selectedProjSol.defaultCalculationByIso10077 = uwdnFromISOCheck.getSelection();
      m_changed = true;
      updateIsoFieldsVisibility();
    }
  }

	/**
	 * Handles the update of this dialog fields.
	 * Uses the {@link #uwdnFromISOCheck} check box state for this.
	 */
	private void updateIsoFieldsVisibility() {
		// The eight table cells for occlusion devices and u41Edit are hidden while the ISO default
		// Uwdn is selected. The u?1Edit to u?3Edit of the first row stay visible.
		boolean visible = true;
	    
	    if (uwdnFromISOCheck.getSelection())
	      visible = false;
    
	    // The U edits may not have been created yet, or may have been disposed; all nine are
	    // assumed to exist together, so only u21Edit is checked.
	    if (u21Edit != null && !u21Edit.isDisposed()) {
	      u21Edit.setVisible(visible);
	      u31Edit.setVisible(visible);
	      u41Edit.setVisible(visible);
	      u22Edit.setVisible(visible);
	      u32Edit.setVisible(visible);
	      u42Edit.setVisible(visible);
	      u23Edit.setVisible(visible);
	      u33Edit.setVisible(visible);
	      u43Edit.setVisible(visible);
	    }
	}
	
	/**
	 * Enables/disables the {@link #uwdnFromISOCheck} based on the {@link Project#m_defaultUwdnByISO10077}
	 */
  private void enableUwdnFromISOCheckIfPossible() {
    // When the project requires ISO default Uwdn, the check is forced on and locked; otherwise it
    // becomes editable and keeps its selection.
    Project project = Globals.coreWorker.getActiveProject();
    if (project.m_defaultUwdnByISO10077) {
      uwdnFromISOCheck.setEnabled(false);
      uwdnFromISOCheck.setSelection(true);
    }
    else {
      uwdnFromISOCheck.setEnabled(true);
    }
  }
}
