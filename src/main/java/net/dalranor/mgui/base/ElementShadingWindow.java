/*
 * A modal SWT dialog that edits the shading angles and simplified-shading choices of either a
 * Surrounding or a Window, writing each change straight to that object and showing the shading
 * factors it computes. The public open overloads record the target. The private open then builds
 * the widgets, runs setUp and pumps events until the shell is disposed. setUp snapshots the
 * target's values and sets which controls are enabled. Angle fields, checkboxes and combos push
 * their values to the target at once, and each of these pushes ends in updateResults, which
 * re-reads Fh/Fo/Ff or Fs from it. Cancel writes the snapshot back before closing, while Accept
 * only closes and keeps the live edits. Every branch tests surrounding before window.
 */
package net.dalranor.mgui.base;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ElementShadingWindow extends Dialog {
	/**
	 * The object being edited; each public open overload sets one of these two before the dialog
	 * is built.
	 */
	private Surrounding surrounding = null;
	private Window window = null;
	/**
	 * Snapshot of the target's state, taken by setUp before any widget writes to it and written
	 * back by cancelBtnClicked; the defaults only matter if neither target is set.
	 */
	private double winterAlphaH = 0.0;
	private double winterAlpha0 = 0.0;
	private double winterBetaE = 0.0;
	private double winterBetaD = 0.0;
	private double summerAlphaH = 0.0;
	private double summerAlpha0 = 0.0;
	private double summerBetaE = 0.0;
	private double summerBetaD = 0.0;
	private boolean isSummerShadingEqualWinter = true;
	/**
	 * For a Surrounding this holds isExistingBuilding; for a Window it holds isSimplifiedShadings,
	 * and cancel restores it through the matching setter.
	 */
	private boolean isExistingBuilding = false;
	private ExistingShadingEn exBuildSumShading = ExistingShadingEn.WITHOUT_SHADING;
	private ExistingShadingEn exBuildWinShading = ExistingShadingEn.WITHOUT_SHADING;

	private Object result;
	private Shell shell;
	private Text alphaHWinEdit;
	private Text alpha0WinEdit;
	private Text betaEWinEdit;
	private Text betaDWinEdit;
	private Text alphaHSumEdit;
	private Text alpha0SumEdit;
	private Text betaESumEdit;
	private Text betaDSumEdit;
	private Group groupWin;
	private Group groupSum;
	private Group groupSimple;
	private Button useSimplificationCheck;
	private Combo winterShadingCombo;
	private Label labelSumShad;
	private Label labelWinShad;
	private Combo summerShadingCombo;
	private Button equalShadingCheck;
	private Label winfhLbl;
	private Label winfoLbl;
	private Label winffLbl;
	private Label sumfoLbl;
	private Label sumffLbl;
	private Label lblFh;
	private Label lblFo;
	private Label lblFf;
	private Label label_32;
	private Label lblFf_1;
	private Label lblFo_1;
	private Button acceptBtn;
	private Button cancelBtn;
	private Label lblNewLabel;
	private Label lblNewLabel_1;

	public ElementShadingWindow(Shell parent) {
		super(parent);
		setText("Sombreamentos");
	}

	/**
	 * Blocks until the dialog closes; edits reach the window while the dialog is still open.
	 */
	public Object open(Window window) {
		this.window = window;
		return open();
	}

	public Object open(Surrounding surrounding) {
		this.surrounding = surrounding;
		return open();
	}

	/**
	 * createContents must run before setUp, because setUp fills the combos and enables or blanks
	 * widgets that only exist afterwards.
	 */
	private Object open() {
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		// A NullPointerException thrown while dispatching an event is reported through
		// sendCrashError, and the loop keeps running, so the dialog stays open.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (NullPointerException ne) {
				Globals.coreWorker.sendCrashError(ne, true);
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while the nested loop
		// in open runs.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(378, 450);

		Font font = Globals.coreWorker.normalFont;
		Font fontSmallItalic = Globals.coreWorker.smallItalicFont;
		shell.setFont(font);
		shell.setLayout(new GridLayout(1, false));
		
		// Toggling this box copies its state to the target and either blanks or reloads the summer
		// angle fields through equalShadingChecked.
		equalShadingCheck = new Button(shell, SWT.CHECK);
		equalShadingCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		equalShadingCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				equalShadingChecked();
			}
		});
		equalShadingCheck.setText("Sombreamentos de Verão iguais ao Inverno");
		equalShadingCheck.setFont(font);
		
		lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setForeground(SWTResourceManager.getColor(3));
		lblNewLabel.setText("Nota: Para edifícios de serviços (RECS) os sombreamentos de verão ");
		lblNewLabel.setFont(fontSmallItalic);
		lblNewLabel_1 = new Label(shell, SWT.NONE);
		lblNewLabel_1.setForeground(SWTResourceManager.getColor(3));
		lblNewLabel_1.setText("deverão ser iguais aos de inverno");
		lblNewLabel_1.setFont(fontSmallItalic);

		groupWin = new Group(shell, SWT.NONE);
		groupWin.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		groupWin.setText("Ângulos dos Sombreamentos (inverno)");
		groupWin.setFont(font);
		// Eight columns fit both rows: "Horizonte" spans 2, an empty label fills 1 and "Palas"
		// spans 5 (2+1+5=8); the next row holds four label/field pairs (4×2=8).
		groupWin.setLayout(new GridLayout(8, false));

		Label label_2 = new Label(groupWin, SWT.NONE);
		label_2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label_2.setText("Horizonte");
		label_2.setFont(font);
		new Label(groupWin, SWT.NONE);
		Label label_3 = new Label(groupWin, SWT.NONE);
		label_3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		label_3.setText("Palas");
		label_3.setFont(font);

		Label lblh = new Label(groupWin, SWT.NONE);
		lblh.setAlignment(SWT.RIGHT);
		GridData gd_lblh = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblh.widthHint = 30;
		lblh.setLayoutData(gd_lblh);
		lblh.setText("αh");
		lblh.setFont(font);

		alphaHWinEdit = new Text(groupWin, SWT.BORDER);
		GridData gd_alphaHWinEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_alphaHWinEdit.widthHint = 40;
		alphaHWinEdit.setLayoutData(gd_alphaHWinEdit);
		// Clicking selects the whole text so typing replaces the value instead of inserting into
		// it; focusGained does the same when the field is reached by keyboard.
		alphaHWinEdit.addMouseListener( new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				alphaHWinEdit.setFocus();
				alphaHWinEdit.setSelection(0, alphaHWinEdit.getText().length());
			}
		});
		alphaHWinEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent focusEvent) {
				// Losing focus re-reads all eight angle fields, not just this one, and writes them
				// all to the target.
				editFieldsChanged();
			}
			@Override
			public void focusGained(FocusEvent focusEvent) {
				alphaHWinEdit.setSelection(0, alphaHWinEdit.getText().length());
			}
		});
		// Placeholder text; setUp replaces it through enableWinterAngles, either with the target's
		// stored value or with an empty string.
		alphaHWinEdit.setText("0.0");
		alphaHWinEdit.setFont(font);

		Label label = new Label(groupWin, SWT.NONE);
		label.setText("α0");
		label.setFont(font);

		alpha0WinEdit = new Text(groupWin, SWT.BORDER);
		GridData gd_alpha0WinEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_alpha0WinEdit.widthHint = 40;
		alpha0WinEdit.setLayoutData(gd_alpha0WinEdit);
		alpha0WinEdit.addMouseListener( new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				alpha0WinEdit.setFocus();
				alpha0WinEdit.setSelection(0, alpha0WinEdit.getText().length());
			}
		});
		alpha0WinEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent focusEvent) {
				editFieldsChanged();
			}
			@Override
			public void focusGained(FocusEvent focusEvent) {
				alpha0WinEdit.setSelection(0, alpha0WinEdit.getText().length());
			}
		});
		alpha0WinEdit.setText("0.0");
		alpha0WinEdit.setFont(font);

		Label lble = new Label(groupWin, SWT.NONE);
		lble.setAlignment(SWT.RIGHT);
		lble.setText("βe");
		lble.setFont(font);

		betaEWinEdit = new Text(groupWin, SWT.BORDER);
		GridData gd_betaEWinEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_betaEWinEdit.widthHint = 40;
		betaEWinEdit.setLayoutData(gd_betaEWinEdit);
		betaEWinEdit.addMouseListener( new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				betaEWinEdit.setFocus();
				betaEWinEdit.setSelection(0, betaEWinEdit.getText().length());
			}
		});
		betaEWinEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent focusEvent) {
				editFieldsChanged();
			}
			@Override
			public void focusGained(FocusEvent focusEvent) {
				betaEWinEdit.setSelection(0, betaEWinEdit.getText().length());
			}
		});
		betaEWinEdit.setText("0.0");
		betaEWinEdit.setFont(font);

		Label lbld = new Label(groupWin, SWT.NONE);
		lbld.setAlignment(SWT.RIGHT);
		lbld.setText("βd");
		lbld.setFont(font);

		betaDWinEdit = new Text(groupWin, SWT.BORDER);
		GridData gd_betaDWinEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_betaDWinEdit.widthHint = 40;
		betaDWinEdit.setLayoutData(gd_betaDWinEdit);
		betaDWinEdit.addMouseListener( new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				betaDWinEdit.setFocus();
				betaDWinEdit.setSelection(0, betaDWinEdit.getText().length());
			}
		});
		betaDWinEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent focusEvent) {
				editFieldsChanged();
			}
			@Override
			public void focusGained(FocusEvent focusEvent) {
				betaDWinEdit.setSelection(0, betaDWinEdit.getText().length());
			}
		});
		betaDWinEdit.setText("0.0");
		betaDWinEdit.setFont(font);

		groupSum = new Group(shell, SWT.NONE);
		// Same 8-column grid as the winter group: "Horizonte" spans 3, "Palas" spans 3 and two
		// empty labels complete the first row (3+3+1+1=8).
		groupSum.setLayout(new GridLayout(8, false));
		groupSum.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		groupSum.setText("Ângulos dos Sombreamentos (verão)");
		groupSum.setFont(font);

		Label label_18 = new Label(groupSum, SWT.NONE);
		label_18.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		label_18.setText("Horizonte");
		label_18.setFont(font);
		Label label_19 = new Label(groupSum, SWT.NONE);
		label_19.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		label_19.setText("Palas");
		label_19.setFont(font);
		new Label(groupSum, SWT.NONE);
		new Label(groupSum, SWT.NONE);

		Label lblh_1 = new Label(groupSum, SWT.NONE);
		lblh_1.setAlignment(SWT.RIGHT);
		GridData gd_lblh_1 = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblh_1.widthHint = 30;
		lblh_1.setLayoutData(gd_lblh_1);
		lblh_1.setText("αh");
		lblh_1.setFont(font);

		// Summer fields behave like the winter ones, but editFieldsChanged reads them only while
		// the equal-shading box is unchecked.
		alphaHSumEdit = new Text(groupSum, SWT.BORDER);
		GridData gd_alphaHSumEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_alphaHSumEdit.widthHint = 40;
		alphaHSumEdit.setLayoutData(gd_alphaHSumEdit);
		alphaHSumEdit.addMouseListener( new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				alphaHSumEdit.setFocus();
				alphaHSumEdit.setSelection(0, alphaHSumEdit.getText().length());
			}
		});
		alphaHSumEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent focusEvent) {
				editFieldsChanged();
			}
			@Override
			public void focusGained(FocusEvent focusEvent) {
				alphaHSumEdit.setSelection(0, alphaHSumEdit.getText().length());
			}
		});
		alphaHSumEdit.setText("0.0");
		alphaHSumEdit.setFont(font);

		Label label_10 = new Label(groupSum, SWT.NONE);
		label_10.setText("α0");
		label_10.setFont(font);

		alpha0SumEdit = new Text(groupSum, SWT.BORDER);
		GridData gd_alpha0SumEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_alpha0SumEdit.widthHint = 40;
		alpha0SumEdit.setLayoutData(gd_alpha0SumEdit);
		alpha0SumEdit.addMouseListener( new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				alpha0SumEdit.setFocus();
				alpha0SumEdit.setSelection(0, alpha0SumEdit.getText().length());
			}
		});
		alpha0SumEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent focusEvent) {
				editFieldsChanged();
			}
			@Override
			public void focusGained(FocusEvent focusEvent) {
				alpha0SumEdit.setSelection(0, alpha0SumEdit.getText().length());
			}
		});
		alpha0SumEdit.setText("0.0");
		alpha0SumEdit.setFont(font);

		Label lble_1 = new Label(groupSum, SWT.NONE);
		lble_1.setText("βe");
		lble_1.setFont(font);

		betaESumEdit = new Text(groupSum, SWT.BORDER);
		GridData gd_betaESumEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_betaESumEdit.widthHint = 40;
		betaESumEdit.setLayoutData(gd_betaESumEdit);
		betaESumEdit.addMouseListener( new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				betaESumEdit.setFocus();
				betaESumEdit.setSelection(0, betaESumEdit.getText().length());
			}
		});
		betaESumEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent focusEvent) {
				editFieldsChanged();
			}
			@Override
			public void focusGained(FocusEvent focusEvent) {
				betaESumEdit.setSelection(0, betaESumEdit.getText().length());
			}
		});
		betaESumEdit.setText("0.0");
		betaESumEdit.setFont(font);

		Label lble_2 = new Label(groupSum, SWT.NONE);
		lble_2.setText("βd");
		lble_2.setFont(font);

		betaDSumEdit = new Text(groupSum, SWT.BORDER);
		GridData gd_betaDSumEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_betaDSumEdit.widthHint = 40;
		betaDSumEdit.setLayoutData(gd_betaDSumEdit);
		betaDSumEdit.addMouseListener( new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				betaDSumEdit.setFocus();
				betaDSumEdit.setSelection(0, betaDSumEdit.getText().length());
			}
		});
		betaDSumEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent focusEvent) {
				editFieldsChanged();
			}
			@Override
			public void focusGained(FocusEvent focusEvent) {
				betaDSumEdit.setSelection(0, betaDSumEdit.getText().length());
			}
		});
		betaDSumEdit.setText("0.0");
		betaDSumEdit.setFont(font);

		groupSimple = new Group(shell, SWT.NONE);
		// Two columns: the simplification checkbox spans both, then each row pairs a season label
		// with its combo.
		groupSimple.setLayout(new GridLayout(2, false));
		groupSimple.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		groupSimple.setText("Outros");
		groupSimple.setFont(font);
		groupSimple.setEnabled(true);
		
		// Switches between angle input and the combo-based simplified shadings through
		// useSimplificationChecked.
		useSimplificationCheck = new Button(groupSimple, SWT.CHECK);
		useSimplificationCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		useSimplificationCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				useSimplificationChecked();
			}
		});
		useSimplificationCheck.setText("Aplicar simplificações para sombreamentos");
		useSimplificationCheck.setFont(font);
		
		labelWinShad = new Label(groupSimple, SWT.NONE);
		labelWinShad.setText("Inverno");
		labelWinShad.setFont(font);
		
		// READ_ONLY, so getText always returns one of the names added in setUp, which
		// ExistingShadingEn.fromName maps back to a constant.
		winterShadingCombo = new Combo(groupSimple, SWT.READ_ONLY);
		winterShadingCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		winterShadingCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				winterShadingComboChanged();
			}
		});
		winterShadingCombo.setFont(font);
		// Stays disabled until simplified mode is turned on by the checkbox or by setUp.
		winterShadingCombo.setEnabled(false);
		
		labelSumShad = new Label(groupSimple, SWT.NONE);
		labelSumShad.setText("Verão");
		labelSumShad.setFont(font);
		
		summerShadingCombo = new Combo(groupSimple, SWT.READ_ONLY);
		summerShadingCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		summerShadingCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				summerShadingComboChanged();
			}
		});
		summerShadingCombo.setFont(font);
		summerShadingCombo.setEnabled(false);

		Group group_3 = new Group(shell, SWT.NONE);
		// Seven columns per row: winter has its label plus three name/value pairs (1+3×2=7);
		// summer has its label, two empty cells in place of Fh, and two pairs (1+2+2×2=7).
		group_3.setLayout(new GridLayout(7, false));
		group_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		group_3.setText("Resultados");
		group_3.setFont(font);
		group_3.setEnabled(true);

		Label label_22 = new Label(group_3, SWT.NONE);
		label_22.setText("Inverno");
		label_22.setFont(font);

		lblFh = new Label(group_3, SWT.NONE);
		lblFh.setAlignment(SWT.RIGHT);
		GridData gd_lblFh = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblFh.widthHint = 40;
		lblFh.setLayoutData(gd_lblFh);
		lblFh.setText("Fh");
		lblFh.setFont(font);

		winfhLbl = new Label(group_3, SWT.NONE);
		GridData gd_winfhLbl = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_winfhLbl.widthHint = 40;
		winfhLbl.setLayoutData(gd_winfhLbl);
		// "---" is shown only until updateResults, which setUp always calls, fills the value
		// labels.
		winfhLbl.setText("---");
		winfhLbl.setFont(font);

		lblFo = new Label(group_3, SWT.NONE);
		lblFo.setAlignment(SWT.RIGHT);
		GridData gd_lblFo = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblFo.widthHint = 30;
		lblFo.setLayoutData(gd_lblFo);
		lblFo.setText("Fo");
		lblFo.setFont(font);

		winfoLbl = new Label(group_3, SWT.NONE);
		GridData gd_winfoLbl = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_winfoLbl.widthHint = 40;
		winfoLbl.setLayoutData(gd_winfoLbl);
		winfoLbl.setText("---");
		winfoLbl.setFont(font);

		lblFf = new Label(group_3, SWT.NONE);
		GridData gd_lblFf = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_lblFf.widthHint = 30;
		lblFf.setLayoutData(gd_lblFf);
		lblFf.setAlignment(SWT.RIGHT);
		lblFf.setText("Ff");
		lblFf.setFont(font);

		winffLbl = new Label(group_3, SWT.NONE);
		GridData gd_winffLbl = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_winffLbl.widthHint = 40;
		winffLbl.setLayoutData(gd_winffLbl);
		winffLbl.setText("---");
		winffLbl.setFont(font);

		label_32 = new Label(group_3, SWT.NONE);
		label_32.setText("Verão");
		label_32.setFont(font);
		new Label(group_3, SWT.NONE);
		new Label(group_3, SWT.NONE);

		lblFo_1 = new Label(group_3, SWT.NONE);
		GridData gd_lblFo_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblFo_1.widthHint = 30;
		lblFo_1.setLayoutData(gd_lblFo_1);
		lblFo_1.setAlignment(SWT.RIGHT);
		lblFo_1.setText("Fo");
		lblFo_1.setFont(font);

		sumfoLbl = new Label(group_3, SWT.NONE);
		GridData gd_sumfoLbl = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_sumfoLbl.widthHint = 40;
		sumfoLbl.setLayoutData(gd_sumfoLbl);
		sumfoLbl.setText("---");
		sumfoLbl.setFont(font);

		lblFf_1 = new Label(group_3, SWT.NONE);
		lblFf_1.setAlignment(SWT.RIGHT);
		GridData gd_lblFf_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblFf_1.widthHint = 30;
		lblFf_1.setLayoutData(gd_lblFf_1);
		lblFf_1.setText("Ff");
		lblFf_1.setFont(font);

		sumffLbl = new Label(group_3, SWT.NONE);
		GridData gd_sumffLbl = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_sumffLbl.widthHint = 40;
		sumffLbl.setLayoutData(gd_sumffLbl);
		sumffLbl.setText("---");
		sumffLbl.setFont(font);

		GUIAux.packWindow(shell);

		// Right-aligned strip with zero margins that holds Cancel and Accept side by side.
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);

		cancelBtn = new Button(composite, SWT.NONE);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				cancelBtnClicked();
			}
		});
		cancelBtn.setText("Cancelar");
		cancelBtn.setFont(font);

		acceptBtn = new Button(composite, SWT.NONE);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent selectionEvent) {
				acceptBtnClicked();
			}
		});
		acceptBtn.setText("Aceitar");
		acceptBtn.setFont(font);
		
		GUIAux.packWindow(shell);

	}

	/**
	 * Parses the eight angle fields and, only if every one parses, writes all eight to the target
	 * and refreshes the results.
	 */
	private void editFieldsChanged(){
		// focusLost can fire while the shell is closing; reading text from disposed widgets would
		// fail, so the method returns early.
		if (shell.isDisposed()) return;
		
		boolean errors = false;
		double winah = 0.0;
		double wina0 = 0.0;
		double winbe = 0.0;
		double winbd = 0.0;
		double sumah = 0.0;
		double suma0 = 0.0;
		double sumbe = 0.0;
		double sumbd = 0.0;

		try {
			// Get winter angle data
			String vtxt = alphaHWinEdit.getText();
			// An empty field counts as zero, and fields blanked by a disabled group also read as
			// 0.0; for example "" becomes "0.0" and then 0.0.
			if (vtxt.isEmpty()) vtxt = "0.0";
			// Any NumberFormatException thrown while parsing jumps to the catch block, so later
			// fields are not read.
			winah = DMath.toDouble(vtxt);
			
			vtxt = alpha0WinEdit.getText();
			if (vtxt.isEmpty()) vtxt = "0.0";
			wina0 = DMath.toDouble(vtxt);
			
			vtxt = betaDWinEdit.getText();
			if (vtxt.isEmpty()) vtxt = "0.0";
			winbd = DMath.toDouble(vtxt);
			
			vtxt = betaEWinEdit.getText();
			if (vtxt.isEmpty()) vtxt = "0.0";
			winbe = DMath.toDouble(vtxt);

			// Get summer angle data, if needed
			if (!equalShadingCheck.getSelection()) {
				vtxt = alphaHSumEdit.getText();
				if (vtxt.isEmpty()) vtxt = "0.0";
				sumah = DMath.toDouble(vtxt);
				
				vtxt = alpha0SumEdit.getText();
				if (vtxt.isEmpty()) vtxt = "0.0";
				suma0 = DMath.toDouble(vtxt);
				
				vtxt = betaDSumEdit.getText();
				if (vtxt.isEmpty()) vtxt = "0.0";
				sumbd = DMath.toDouble(vtxt);
				
				vtxt = betaESumEdit.getText();
				if (vtxt.isEmpty()) vtxt = "0.0";
				sumbe = DMath.toDouble(vtxt);
			} else {
				sumah = winah;
				suma0 = wina0;
				sumbe = winbe;
				sumbd = winbd;
			}

		} catch (NumberFormatException nfe) {
			// A single bad field rejects the whole set: the user is warned, nothing is written to
			// the target and the typed text stays in place for correction.
			errors = true;
		}
		
		if (errors) {
			String mess = "Existem erros nos valores\nPor favor corrija os mesmos";
			GUIAux.showWarningMessage(shell, "Erro", mess);
			return;
		}

		// Update Envelope
		if (surrounding != null) {
			surrounding.setWinterAlphaH(winah);
			surrounding.setWinterAlpha0(wina0);
			surrounding.setWinterBetaD(winbd);
			surrounding.setWinterBetaE(winbe);
			surrounding.setSummerAlphaH(sumah);
			surrounding.setSummerAlpha0(suma0);
			surrounding.setSummerBetaD(sumbd);
			surrounding.setSummerBetaE(sumbe);
		} else if (window != null) {
			window.setWinterAlphaH(winah);
			window.setWinterAlpha0(wina0);
			window.setWinterBetaD(winbd);
			window.setWinterBetaE(winbe);
			window.setSummerAlphaH(sumah);
			window.setSummerAlpha0(suma0);
			window.setSummerBetaD(sumbd);
			window.setSummerBetaE(sumbe);
		}
		
		// Update results
		updateResults();
		
	}
	
	/**
	 * Edits are already on the target, so accepting only closes the dialog; the snapshot from
	 * setUp is not restored.
	 */
	private void acceptBtnClicked(){
		// Taking focus to the shell makes a focused text field fire focusLost, which commits its
		// typed value before close.
		shell.forceFocus();
		shell.close();
	}
	/**
	 * Stores the flag on the target, then enableSummerAngles either blanks the summer fields or
	 * reloads them from the target's stored summer values; those stored values change only on the
	 * next editFieldsChanged.
	 */
	private void equalShadingChecked() {
		boolean equal = equalShadingCheck.getSelection();

		if (surrounding != null) {
			surrounding.setSummerShadingEqualWinter(equal);
		} else if (window != null) {
			window.setSummerShadingEqualWinter(equal);
		}
		// Results are refreshed from the target at once, since the flag may change which summer
		// values the target uses.
		enableSummerAngles(!equal);
		updateResults();

	}
	/**
	 * In simplified mode both angle groups are disabled and blanked and the combos take over;
	 * leaving it restores the angle input from the target's stored state.
	 */
	private void useSimplificationChecked() {
		boolean isSimplified = useSimplificationCheck.getSelection();

		if (isSimplified) {
			// Disable normal input UI
			equalShadingCheck.setSelection(false);
			equalShadingCheck.setEnabled(false);
			enableSummerAngles(false);
			enableWinterAngles(false);
			enableSimpleShadingCombos(true);
			
			if (surrounding != null) {
				// A Surrounding records simplified mode through setExistingBuilding, while a
				// Window uses setSimplifiedShadings.
				surrounding.setExistingBuilding(true);
			} else if (window != null) {
				window.setSimplifiedShadings(true); 
			}
		} else {
			// Activate normal input UI
			boolean equal = surrounding != null ? surrounding.isSummerShadingEqualWinter()
					: window != null && window.isSummerShadingEqualWinter();
			// The equality checkbox is restored from the target's stored flag; its summer fields
			// are re-enabled only if that flag is false.
			equalShadingCheck.setEnabled(true);
			equalShadingCheck.setSelection(equal);
			enableSummerAngles(!equal);
			enableWinterAngles(true);
			enableSimpleShadingCombos(false);
			
			if (surrounding != null) {
				surrounding.setExistingBuilding(false);
			} else if (window != null) {
				window.setSimplifiedShadings(false); 
			}
		}
		updateResults();
		
	}
	/**
	 * Converts the displayed name back to an ExistingShadingEn and stores it as the target's
	 * winter shading for an existing building.
	 */
	private void winterShadingComboChanged(){
		String txt = winterShadingCombo.getText();
		if (surrounding != null) {
			surrounding.setExBuildWinShading(ExistingShadingEn.fromName(txt));
		} else if (window != null) {
			window.setExBuildWinShading(ExistingShadingEn.fromName(txt));
		}
		updateResults();
	}
	/**
	 * Same mapping as the winter combo, written to the summer shading.
	 */
	private void summerShadingComboChanged(){
		String txt = summerShadingCombo.getText();
		if (surrounding != null) {
			surrounding.setExBuildSumShading(ExistingShadingEn.fromName(txt));
		} else if (window != null) {
			window.setExBuildSumShading(ExistingShadingEn.fromName(txt));
		}
		updateResults();
	}
	/**
	 * Writes the twelve snapshot values (eight angles, the equal flag, the simplified flag and
	 * both shading kinds) back to the target, undoing every live edit, including setUp forcing
	 * simplification off.
	 */
	private void cancelBtnClicked() {
		// Reset values
		if (surrounding != null) {
			surrounding.setWinterAlphaH(winterAlphaH);
			surrounding.setWinterAlpha0(winterAlpha0);
			surrounding.setWinterBetaE(winterBetaE);
			surrounding.setWinterBetaD(winterBetaD);
			surrounding.setSummerAlphaH(summerAlphaH);
			surrounding.setSummerAlpha0(summerAlpha0);
			surrounding.setSummerBetaE(summerBetaE);
			surrounding.setSummerBetaD(summerBetaD);
			surrounding.setSummerShadingEqualWinter(isSummerShadingEqualWinter);
			surrounding.setExistingBuilding(isExistingBuilding);
			surrounding.setExBuildSumShading(exBuildSumShading);
			surrounding.setExBuildWinShading(exBuildWinShading);
		} else if (window != null) {
			window.setWinterAlphaH(winterAlphaH);
			window.setWinterAlpha0(winterAlpha0);
			window.setWinterBetaE(winterBetaE);
			window.setWinterBetaD(winterBetaD);
			window.setSummerAlphaH(summerAlphaH);
			window.setSummerAlpha0(summerAlpha0);
			window.setSummerBetaE(summerBetaE);
			window.setSummerBetaD(summerBetaD);
			window.setSummerShadingEqualWinter(isSummerShadingEqualWinter);
			window.setSimplifiedShadings(isExistingBuilding);
			window.setExBuildSumShading(exBuildSumShading);
			window.setExBuildWinShading(exBuildWinShading);
		}
		shell.close();
	}

	/**
	 * Runs once per open, after the widgets exist: snapshot first, then fill the combos, then
	 * apply the project rules and set widget states.
	 */
	private void setUp() {
		// Keep initial values, restored on cancel
		if (surrounding != null){
			winterAlphaH = surrounding.getWinterAlphaH();
			winterAlpha0 = surrounding.getWinterAlpha0();
			winterBetaE = surrounding.getWinterBetaE();
			winterBetaD = surrounding.getWinterBetaD();
			summerAlphaH = surrounding.getSummerAlphaH();
			summerAlpha0 = surrounding.getSummerAlpha0();
			summerBetaE = surrounding.getSummerBetaE();
			summerBetaD = surrounding.getSummerBetaD();
			isSummerShadingEqualWinter = surrounding.isSummerShadingEqualWinter();
			isExistingBuilding = surrounding.isExistingBuilding();
			exBuildSumShading = surrounding.getExBuildSumShading();
			exBuildWinShading = surrounding.getExBuildWinShading();
		} else if(window != null){
			winterAlphaH = window.getWinterAlphaH();
			// Window getters that take an argument are called with false, the same way
			// enableWinterAngles reads them, so the snapshot matches what the fields showed.
			winterAlpha0 = window.getWinterAlpha0(false);
			winterBetaE = window.getWinterBetaE(false);
			winterBetaD = window.getWinterBetaD(false);
			summerAlphaH = window.getSummerAlphaH();
			summerAlpha0 = window.getSummerAlpha0(false);
			summerBetaE = window.getSummerBetaE(false);
			summerBetaD = window.getSummerBetaD(false);
			isSummerShadingEqualWinter = window.isSummerShadingEqualWinter();
			 isExistingBuilding = window.isSimplifiedShadings();
			 exBuildSumShading = window.getExBuildSumShading();
			 exBuildWinShading = window.getExBuildWinShading();
		}
		
		// Set up the existing building shading combos
		for (ExistingShadingEn eshad : ExistingShadingEn.values()){
			winterShadingCombo.add(eshad.toName());
			summerShadingCombo.add(eshad.toName());
		}
		
		// The snapshot is already taken, so the forced changes below are undone by cancel.
		Project project = Globals.coreWorker.getActiveProject();
		boolean mayBeSimplified = false;
		
		// Set UI values
		if (surrounding != null){
			// A project that is not an existing building cannot use simplified shadings, so the
			// target's flag is cleared; otherwise the "Outros" group may be offered.
			if (!project.isExistingBuilding()){
				surrounding.setExistingBuilding(false);
			} else {
				mayBeSimplified = true;
			}
			// In simplified mode the angle inputs are disabled and the equality box is cleared;
			// otherwise the "Outros" group is enabled only when the project allows simplification.
			if (surrounding.isExistingBuilding()) {
				equalShadingCheck.setSelection(false);
				equalShadingCheck.setEnabled(false);
				enableSummerAngles(false);
				enableWinterAngles(false);
				enableSimpleShadings(true);
			} else {
				if (mayBeSimplified) {
					enableSimpleShadings(true);
				} else {
					enableSimpleShadings(false);
				}
				// Because the checkbox starts unselected, only the true case needs to set it; the
				// summer group is enabled only when seasons differ.
				if (surrounding.isSummerShadingEqualWinter()) {
					equalShadingCheck.setSelection(true);
					enableSummerAngles(false);
				} else {
					enableSummerAngles(true);
				}
				enableWinterAngles(true);
			}
		} else if(window != null){
			if (!project.isExistingBuilding()){
				window.setSimplifiedShadings(false);
			} else {
				mayBeSimplified = true;
			}
			if (window.isSimplifiedShadings()) {
				equalShadingCheck.setSelection(false);
				equalShadingCheck.setEnabled(false);
				enableSummerAngles(false);
				enableWinterAngles(false);
				enableSimpleShadings(true);
			} else {
				if (mayBeSimplified) {
					enableSimpleShadings(true);
				} else {
					enableSimpleShadings(false);
				}
				if (window.isSummerShadingEqualWinter()) {
					equalShadingCheck.setSelection(true);
					enableSummerAngles(false);
				} else {
					enableSummerAngles(true);
				}
				enableWinterAngles(true);
			}
		}
		// Fills the result labels, replacing the "---" placeholders.
		updateResults();
	}

	/**
	 * Disables the group and each child because disabling only the Group does not visibly grey its
	 * children on every platform; enabling reloads the fields from the target so they show stored
	 * values.
	 */
	private void enableWinterAngles(boolean enable) {
		groupWin.setEnabled(enable);
		for (Control item : groupWin.getChildren()) {
			item.setEnabled(enable);
		}
		if (enable) {
			if (surrounding != null) {
				// Double.toString formats the stored value, so 15.0 appears as "15.0", which
				// editFieldsChanged can parse again.
				alphaHWinEdit.setText(Double.toString(surrounding.getWinterAlphaH(  )));
				alpha0WinEdit.setText(Double.toString(surrounding.getWinterAlpha0(  )));
				betaEWinEdit.setText(Double.toString(surrounding.getWinterBetaE(  )));
				betaDWinEdit.setText(Double.toString(surrounding.getWinterBetaD(  )));
			} else if (window != null) {
				alphaHWinEdit.setText(Double.toString(window.getWinterAlphaH(  )));
				alpha0WinEdit.setText(Double.toString(window.getWinterAlpha0(  false)));
				betaEWinEdit.setText(Double.toString(window.getWinterBetaE(  false)));
				betaDWinEdit.setText(Double.toString(window.getWinterBetaD(  false)));
			}
		} else {
			// Blank fields read as 0.0 if editFieldsChanged runs, so disabled angles never carry
			// old text.
			alphaHWinEdit.setText("");
			alpha0WinEdit.setText("");
			betaEWinEdit.setText("");
			betaDWinEdit.setText("");
		}
	}

	private void enableSummerAngles(boolean enable) {
		groupSum.setEnabled(enable);
		for (Control item : groupSum.getChildren()) {
			item.setEnabled(enable);
		}
		if (enable) {
			if (surrounding != null) {
				alphaHSumEdit.setText(Double.toString(surrounding.getSummerAlphaH(  )));
				alpha0SumEdit.setText(Double.toString(surrounding.getSummerAlpha0(  )));
				betaESumEdit.setText(Double.toString(surrounding.getSummerBetaE(  )));
				betaDSumEdit.setText(Double.toString(surrounding.getSummerBetaD(  )));
			} else if (window != null) {
				alphaHSumEdit.setText(Double.toString(window.getSummerAlphaH(  )));
				alpha0SumEdit.setText(Double.toString(window.getSummerAlpha0(  false)));
				betaESumEdit.setText(Double.toString(window.getSummerBetaE(  false)));
				betaDSumEdit.setText(Double.toString(window.getSummerBetaD(  false)));
			}
		} else {
			alphaHSumEdit.setText("");
			alpha0SumEdit.setText("");
			betaESumEdit.setText("");
			betaDSumEdit.setText("");
		}
	}

	/**
	 * Enables or disables the whole "Outros" group; when enabled, the checkbox and combos reflect
	 * the target's simplified flag combined with the project's existing-building flag.
	 */
	private void enableSimpleShadings(boolean enable) {
		Project project = Globals.coreWorker.getActiveProject();
		
		groupSimple.setEnabled(enable);
		// Enabling every child also enables the combos; enableSimpleShadingCombos then turns them
		// off again when simplification is not active, so this loop must run first.
		for (Control item : groupSimple.getChildren()) {
			item.setEnabled(enable);
		}
		
		if (enable){
			// Set initial values
			if (surrounding != null){
				// The same two-flag test as updateResults, so the checkbox and the result panel
				// agree about the mode.
				if (surrounding.isExistingBuilding() && project.isExistingBuilding()) {
					useSimplificationCheck.setSelection(true);
					enableSimpleShadingCombos(true);
				} else {
					useSimplificationCheck.setSelection(false);
					enableSimpleShadingCombos(false);
				}
			} else if (window != null){
				if (window.isSimplifiedShadings() && project.isExistingBuilding()) {
					useSimplificationCheck.setSelection(true);
					enableSimpleShadingCombos(true);
				} else {
					useSimplificationCheck.setSelection(false);
					enableSimpleShadingCombos(false);
				}
			}
		} else {
			// Disabling only clears the checkbox; the target's simplified flag is left as it is.
			useSimplificationCheck.setSelection(false);
		}
		
	}

	/**
	 * Sets the enabled state of both combos and their labels; when enabling, it selects the item
	 * that matches the target's stored shading kind for each season.
	 */
	private void enableSimpleShadingCombos(boolean enable) {
		
		winterShadingCombo.setEnabled(enable);
		labelWinShad.setEnabled(enable);
		labelSumShad.setEnabled(enable);
		summerShadingCombo.setEnabled(enable);
		
		if (enable){
			// Set initial values
			if (surrounding != null){
				// Mapping by index: WITHOUT_SHADING selects item 0, NORMAL_SHADING item 1, and any
				// other constant item 2; for example a stored NORMAL_SHADING shows the second
				// name.
				if (surrounding.getExBuildWinShading() == ExistingShadingEn.WITHOUT_SHADING) {
					winterShadingCombo.select(0);
				} else if (surrounding.getExBuildWinShading() == ExistingShadingEn.NORMAL_SHADING) {
					winterShadingCombo.select(1);
				} else {
					winterShadingCombo.select(2);
				}
				if (surrounding.getExBuildSumShading() == ExistingShadingEn.WITHOUT_SHADING) {
					summerShadingCombo.select(0);
				} else if (surrounding.getExBuildSumShading() == ExistingShadingEn.NORMAL_SHADING) {
					summerShadingCombo.select(1);
				} else {
					summerShadingCombo.select(2);
				}
			} else if (window != null){
				if (window.getExBuildWinShading() == ExistingShadingEn.WITHOUT_SHADING) {
					winterShadingCombo.select(0);
				} else if (window.getExBuildWinShading() == ExistingShadingEn.NORMAL_SHADING) {
					winterShadingCombo.select(1);
				} else {
					winterShadingCombo.select(2);
				}
				if (window.getExBuildSumShading() == ExistingShadingEn.WITHOUT_SHADING) {
					summerShadingCombo.select(0);
				} else if (window.getExBuildSumShading() == ExistingShadingEn.NORMAL_SHADING) {
					summerShadingCombo.select(1);
				} else {
					summerShadingCombo.select(2);
				}
			}
		}
		
	}
	/**
	 * In simplified mode each season shows a single factor, labelled "Fs" in the Fo slot, and the
	 * Fh and Ff pairs are hidden; hidden labels still take their grid cells, so the layout does
	 * not shift.
	 */
	private void enableSimplifiedPanel(boolean enable){
		lblFh.setVisible(!enable);
		winfhLbl.setVisible(!enable);
		lblFf.setVisible(!enable);
		winffLbl.setVisible(!enable);
		lblFf_1.setVisible(!enable);
		sumffLbl.setVisible(!enable);
		if (enable){
			lblFo.setText("Fs");
			lblFo_1.setText("Fs");
		} else {
			lblFo.setText("Fo");
			lblFo_1.setText("Fo");
		}
		
	}
	
	/**
	 * Shows the factors the target computes from its current state; it is simplified only when
	 * both the target's flag and the project's existing-building flag are set.
	 */
	private void updateResults() {
		Project project = Globals.coreWorker.getActiveProject();
		
		if (surrounding != null) {
			if (surrounding.isExistingBuilding() && project.isExistingBuilding()) {
				enableSimplifiedPanel(true);
				// Only winfoLbl and sumfoLbl are written here; the hidden Fh and Ff labels keep
				// their last text until the mode is switched back.
				winfoLbl.setText(Double.toString(surrounding.getWinterFs(  true)));
				sumfoLbl.setText(Double.toString(surrounding.getSummerFs(  true)));
			} else {
				enableSimplifiedPanel(false);
				// No summer Fh is shown; the summer row has empty cells in that place.
				winfhLbl.setText(Double.toString(surrounding.getWinterFh(  true)));
				winfoLbl.setText(Double.toString(surrounding.getWinterFo(  true)));
				winffLbl.setText(Double.toString(surrounding.getWinterFf(  true)));
				sumfoLbl.setText(Double.toString(surrounding.getSummerFo(  true)));
				sumffLbl.setText(Double.toString(surrounding.getSummerFf(  true)));
			}
			
		} else if (window != null) {
			if (window.isSimplifiedShadings() && project.isExistingBuilding()) {
				enableSimplifiedPanel(true);
				winfoLbl.setText(Double.toString(window.getWinterFs(  true)));
				sumfoLbl.setText(Double.toString(window.getSummerFs(  true)));
			} else {
				enableSimplifiedPanel(false);
				// Window factor getters take two arguments, here false and true, while Surrounding
				// getters take only true; values are shown unrounded by Double.toString.
				winfhLbl.setText(Double.toString(window.getWinterFh(  false, true)));
				winfoLbl.setText(Double.toString(window.getWinterFo(  false, true)));
				winffLbl.setText(Double.toString(window.getWinterFf(  false, true)));
				sumfoLbl.setText(Double.toString(window.getSummerFo(  false, true)));
				sumffLbl.setText(Double.toString(window.getSummerFf(  false, true)));
			}
			
		}
	}
}
