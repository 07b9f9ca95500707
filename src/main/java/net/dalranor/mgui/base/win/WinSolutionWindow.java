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

public class WinSolutionWindow extends Dialog {

    /**
     * One element of the solution being edited, tying the chosen solution item to its air space,
     * number and window-solution element; -1 and null mean not yet assigned.
     */
    private class WindowSolElement {
        public WindowSolutionItem m_solution = null;
        public double m_airSpace = 0.0;
        public int m_number = -1;
        public WindowSolution.WindowSolutionElement m_element = null;
    }

    // init-ionic values
    private List<WindowSolutionItem> m_dbSolutionLst = null;
    private List<FrameMaterial> m_materialLst = null;
    /**
     * Final and created empty, unlike the other lists, which stay null until filled.
     */
    private final List<Frame> m_frameLst = new ArrayList<>();
    private List<Glass> m_glassLst = null;

    private List<WindowSolElement> m_currentSolutionElements = new ArrayList<>();

    // params for calculation
    private Glass m_glass = null;
    private Frame m_frame = null;
    private WindowSolutionItem m_selectedDBSol = null;
    private WindowSolution m_selectedProjSol = null;
    private WindowSolutionItem m_singleProjectSolutionSelected = null;
    /**
     * -1 means no window is selected.
     */
    private int m_windowNumberSelected = -1;

    //[---ISO 10077-1
    private double m_isoWLenght = 1.0;
    private double m_isoHLenght = 1.0;
    private int m_isoNGlass = 1;
    private double m_isoRsh = 0.0;
    private ShutterTypeISO10077En m_isoShutter = ShutterTypeISO10077En.SYSTEM1;
    private NOcclusionISO10077En m_isoNocc = NOcclusionISO10077En.AVERAGE;
    /**
     * Starts true, so the ISO 10077-1 data are shown when the dialog opens.
     */
    private boolean m_iso10077DataShown = true;
    //---ISO 10077-1]

    private boolean m_changed = false;
    private TreeItem dbItemSelected = null;
    private TableItem projItemSelected = null;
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
    private Text uEdit;
    private Text u11Edit;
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
    private Button globalWindowData;
    private Button selectedWindowData;
    private Button uwFromISOCheck;
    private Button uwdnFromISOCheck;
    private Combo glassSpacerCombo;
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
    private Composite uValDataPanel;
    private Label lblNewLabel_1;
    private Text psiGEdit;
    private Label lblNewLabel_6;
    private Text widthWinEdit;
    private Text lenghtWinEdit;
    private Text nGlassWinEdit;
    private Text rshProtEdit;
    private Label uwdnLbl;
    private Label drLbl;
    private Label abLbl;
    private Label uwResLbl;
    private Combo nOccCombo;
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
    private Text interpolationUwdnEdit;
    private Button interpolationUwdnCheck;
    private Label interpolationUwdnUnitLbl;
    private Composite interpolationUwdnPanel;
    private Composite composite_12;
	private Button setUwValuesInWindowsCheck;

    /**
     * Create the dialog.
     *
     * @param parent
     */
    public WinSolutionWindow(Shell parent) {
        super(parent);
        setText("Soluções de vãos envidraçados");
    }

    /**
     * Open the dialog.
     *
     * @return the result
     */
    public WindowSolution open() {
        // The widgets are built on every call to open(), so shell refers to a fresh shell each
        // time.
        createContents();
        shell.open();
        shell.layout();
        // setUp runs after the shell is opened and laid out, so it works on widgets that
        // createContents has already built.
        setUp();

        // The event loop runs on the parent's display, so it must be called from that display's UI
        // thread.
        Display display = getParent().getDisplay();
        // Modal loop: open() does not return until the shell is disposed, so result holds whatever
        // was set before the dialog closed, or null if nothing was.
        while (!shell.isDisposed()) {
            try {
                // Sleep only when no event was waiting, so pending events are drained before the
                // thread blocks.
                if (!display.readAndDispatch())
                    display.sleep();
            } catch (Exception e) {
                Globals.coreWorker.sendCrashError(e, true);
            }
        }
        return result;
    }

}
