/*
 * Edits, in a modal dialog, a Window describing the enclosure's windows to the exterior: its frame
 * solution, frame air permeability, opening area and solar protection. open takes an existing
 * Window and works on a clone of it, or on a new Window for the current unit when given null. It
 * returns the edited copy when Apply is pressed and null otherwise. setUp fills the controls from
 * the copy, and each handler writes its value straight back to it: the solution combo and the
 * Solutions button set the solution, the permeability combo sets the air permeability, and leaving
 * the area field sets the area. updateData rebuilds the solution list from the active project and
 * keeps the combo, the description box and the copy's solution in step.
 */
package net.dalranor.mgui.base;

import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.win.WinSolutionWindow;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.project.Unit;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class NHDWindowDefWindow extends Dialog {

	/**
	 * The Window passed to open; it is only read, to make the working copy.
	 */
	private Window backWindow = null;	
	/**
	 * Working copy that every handler edits and that applyBtnClicked hands back.
	 */
	private Window currWindow = null;
	
	/**
	 * Stays null unless Apply is pressed, so cancelling or closing the shell makes open return
	 * null.
	 */
	private Window result;
	
	private Shell shell;
	private Text solutionTextEdit;
	private Combo solutionCombo;
	private SolarProtectionPanel solarProtection;
	private Button solutionBtn;
	private Button applyBtn;
	private Button cancelBtn;
	private Composite composite_1;
	private Label lblNewLabel;
	private Combo permeabilityCombo;
	private Label lblNewLabel_1;
	private Text areaTextEdit;
	private Label lblNewLabel_2;
	
	NHDWindowDefWindow(Shell parent) {
		super(parent);
		setText("Janela da marquise");
	}
	
	/**
	 * Blocks in the SWT event loop until the shell is disposed. Any Exception thrown while
	 * dispatching is reported to coreWorker, and the loop continues.
	 */
	Window open(Window window) {
		backWindow = window;	
		
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();

		setUp();
		while(!shell.isDisposed()) {
			try {
				if(!display.readAndDispatch()) display.sleep();
			}
			catch (Exception e) {Globals.coreWorker.sendCrashError(e, true);}
		}
		return result;
	}
	
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		Font fontItalic = Globals.coreWorker.italicFont;
		shell.setFont(font);
		shell.setSize(487, 295);
		shell.setText(getText());
		shell.setLayout(new GridLayout(5, false));
		
		Label lblDefinioDasJanelas = new Label(shell, SWT.NONE);
		lblDefinioDasJanelas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		lblDefinioDasJanelas.setText("Definição das janelas da marquise para o exterior");
		lblDefinioDasJanelas.setFont(fontItalic);
		
		// Empty filler that takes the fifth grid column, because the title label spans only four.
		new Label(shell, SWT.NONE);
		
		Label lblCaixilho = new Label(shell, SWT.NONE);
		lblCaixilho.setText("Caixilho");
		lblCaixilho.setFont(font);
		
		solutionCombo = new Combo(shell, SWT.READ_ONLY);
		solutionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		solutionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				solutionComboChanged();
			}
		});
		solutionCombo.setFont(font);
		solutionBtn = new Button(shell, SWT.NONE);
		GridData gd_solutionBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_solutionBtn.widthHint = 80;
		solutionBtn.setLayoutData(gd_solutionBtn);
		solutionBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				solutionBtnClicked();
			}
		});
		solutionBtn.setText("Soluções");
		solutionBtn.setFont(font);
		
		// Read-only description of the chosen solution, filled from coreWorker.getDescription.
		solutionTextEdit = new Text(shell, SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.WRAP);
		GridData gd_solutionTextEdit = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		gd_solutionTextEdit.heightHint = 60;
		solutionTextEdit.setLayoutData(gd_solutionTextEdit);
		solutionTextEdit.setFont(font);
		solutionTextEdit.setEnabled(true);
		
		lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Permeabilidade");
		
		permeabilityCombo = new Combo(shell, SWT.READ_ONLY);
		permeabilityCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				permeabilityComboChanged();
			}
		});
		permeabilityCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		lblNewLabel_1 = new Label(shell, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_1.setText("Área dos vãos");
		
		areaTextEdit = new Text(shell, SWT.BORDER);
		// The area is committed only when the field loses focus, not on each keystroke.
		areaTextEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				areaTextEdited();
			}
		});
		GridData gd_areaTextEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_areaTextEdit.minimumWidth = 50;
		areaTextEdit.setLayoutData(gd_areaTextEdit);
		
		lblNewLabel_2 = new Label(shell, SWT.NONE);
		lblNewLabel_2.setText("m²");
		
		solarProtection = new SolarProtectionPanel(shell);
		solarProtection.enableBlindBlox(false);
		solarProtection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		
		composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 5, 1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		
		cancelBtn = new Button(composite_1, SWT.NONE);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnClicked();
			}
		});
		cancelBtn.setText("Cancelar");
		cancelBtn.setFont(font);
		
		applyBtn = new Button(composite_1, SWT.NONE);
		GridData gd_applyBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_applyBtn.widthHint = 80;
		applyBtn.setLayoutData(gd_applyBtn);
		applyBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				applyBtnClicked();
			}
		});
		applyBtn.setText("Aplicar");
		applyBtn.setFont(font);
		
		GUIAux.packWindow(shell);
	}

	/**
	 * Must run after createContents, since it fills the combos and text fields that method
	 * creates.
	 */
	private void setUp() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if(backWindow != null) {
			try {currWindow = backWindow.clone();}
			catch (CloneNotSupportedException e) {}
		}
		else currWindow = new Window(unit);
		
		// NOT_APPLY is not offered in the combo, so a copy carrying it is switched to WITHOUT;
		// this keeps the combo text one of the listed choices.
		for(FrameAirPermeabilityEn perm : FrameAirPermeabilityEn.values()) {
			if(perm != FrameAirPermeabilityEn.NOT_APPLY) permeabilityCombo.add(perm.toName());
		}
		if(currWindow.getFrameAirPermeability()==FrameAirPermeabilityEn.NOT_APPLY)
			currWindow.setFrameAirPermeability(FrameAirPermeabilityEn.WITHOUT);
		permeabilityCombo.setText(currWindow.getFrameAirPermeability().toName());
		areaTextEdit.setText(Double.toString(currWindow.getArea(true)));
		
		solarProtection.setUp(currWindow);
		
		// When the copy has no solution, or one missing from the project, updateData assigns it
		// the project's first solution through solutionComboChanged.
		updateData();
		if(currWindow.getSolution() != null) {
			String sdes = Globals.coreWorker.getDescription(currWindow.getSolution(), false);
			solutionTextEdit.setText(sdes);
		}

	}

	/**
	 * The result of the solution window is matched by id against the active project's list, so the
	 * copy refers to the project's own instance. If no id matches, the solution stays unchanged.
	 * updateData then rebuilds the combo from the project's current list.
	 */
	private void solutionBtnClicked() {
		WinSolutionWindow win = new WinSolutionWindow(shell);
		WindowSolution res = win.open();
		if(res != null) {
			String sol_sel_id = res.getId();
			List<WindowSolution> sol_lst = Globals.coreWorker.getActiveProject().getWindowSolutions();
			for(WindowSolution sol : sol_lst) {
				if(sol.getId().equals(sol_sel_id)) {
					currWindow.setSolution(sol);
					break;
				}
			}
		}
		updateData();
	}

	/**
	 * Looks the solution up by the combo text, which updateData fills with solution ids. When the
	 * lookup returns null, the copy and the description stay as they were.
	 */
	private void solutionComboChanged() {
		String sol_txt = solutionCombo.getText();
		WindowSolution solution = Globals.coreWorker.getActiveProject().getWindowSolutionByCode(sol_txt);
		if(solution != null) {
			currWindow.setSolution(solution);
			String sdes = Globals.coreWorker.getDescription(solution, false);
			solutionTextEdit.setText(sdes);
		}
	}

	private void cancelBtnClicked() {
		shell.close();
	}
	
	private void applyBtnClicked() {
		// Taking focus away from the area field fires its focusLost handler, so a value typed but
		// not yet committed is stored before the copy is returned.
		shell.forceFocus();
		result = currWindow;
		shell.close();
	}
	
	/**
	 * Refills the combo in the project's list order. For example, with solutions A, B and C and
	 * the copy holding B, ind_sel becomes 1, so B is selected and described. If the copy holds no
	 * solution or an unlisted id, A is selected and solutionComboChanged sets A on the copy. An
	 * empty list leaves the combo empty and the solution untouched.
	 */
	private void updateData() {
		solutionCombo.removeAll();
		List<WindowSolution> sol_lst = Globals.coreWorker.getActiveProject().getWindowSolutions();
		int ind_sel = -1; int cur_ind = 0;
		WindowSolution solution = currWindow.getSolution();
		for(WindowSolution sol : sol_lst) {
			solutionCombo.add(sol.getId());
			if(solution != null) {
				if(solution.getId().equals(sol.getId())) ind_sel = cur_ind;
			}
			cur_ind++;
		}
		if(ind_sel != -1) {
			solutionCombo.select(ind_sel);
			String sdes = Globals.coreWorker.getDescription(solution, false);
			solutionTextEdit.setText(sdes);
		}
		else if(!sol_lst.isEmpty()) {
			solutionCombo.select(0);
			solutionComboChanged();
		}
	}

	/**
	 * When fromName returns null, the permeability stays unchanged.
	 */
	protected void permeabilityComboChanged() {
		FrameAirPermeabilityEn ap = FrameAirPermeabilityEn.fromName(permeabilityCombo.getText());
		if(ap != null) currWindow.setFrameAirPermeability(ap);
	}

	/**
	 * A negative value such as -2 shows a warning and keeps the previous area, while 0 and above
	 * are stored. Unparseable text raises a NumberFormatException and shows a similar warning. In
	 * both error cases the field keeps the text as typed.
	 */
	protected void areaTextEdited() {
		try {
			String value = areaTextEdit.getText();
			double val = DMath.toDouble(value);
			if(val<0) {
				String mesg = "A área de janelas não pode ser inferior a 0";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
			}
			else currWindow.setArea(val);
		}
		catch(NumberFormatException e) {
			String mesg = "A área de janelas não é válida";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

}
