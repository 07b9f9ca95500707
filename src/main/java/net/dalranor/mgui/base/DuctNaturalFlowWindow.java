/*
 * Edits one natural-ventilation duct in a modal dialog and returns the edited copy, or null when
 * cancelled. open builds the widgets, shows the shell and only then calls setUp, which clones the
 * given duct and fills the combos and text boxes from that clone. Every later change goes to the
 * clone, so the caller's duct is untouched unless the caller takes the returned object. The flow
 * type is written as soon as its combo changes, the height when its box loses focus, and pressure
 * loss, roof type and duct count only in setDataToDuct on accept. The height box always shows
 * duct.getHeight(), so it displays the effective height rather than the raw input.
 */
package net.dalranor.mgui.base;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.mproj.ventilation.den.DuctPressureLossEn;
import net.dalranor.mproj.ventilation.den.RoofInclinationEn;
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

/**
 * Janela de edição de uma conduta de ventilação natural.
 */
class DuctNaturalFlowWindow extends Dialog {
	/**
	 * Working copy made in setUp; every handler edits this object, and accept hands it back as the
	 * result.
	 */
	private VentilationEN15242.PassiveDuct duct = null;
	/**
	 * Duct passed to open; it is only read, to be cloned.
	 */
	private VentilationEN15242.PassiveDuct pduct = null;
	/**
	 * Assigned only on a successful accept, so cancel and a title-bar close leave it null.
	 */
	private VentilationEN15242.PassiveDuct result;			//Resultado
	private Shell shell;

	private Text nductsEdit;
	private Combo ductTypeCombo;
	private Combo pressureLossCombo;
	private Combo roofTypeCombo;
	private Text ductHeightEdit;
	
	/**
	 * Create the dialog.
	 * @param parent
	 */
	DuctNaturalFlowWindow(Shell parent) {
		super(parent);
		setText("Conduta de ventilação");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	VentilationEN15242.PassiveDuct open(VentilationEN15242.PassiveDuct duct) {
		pduct = duct;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) display.sleep();
			} catch (NullPointerException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(310, 195);
		shell.setText(getText());
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setLayout(new GridLayout(2, false));

		Label lblTipoDeEscoamento = new Label(shell, SWT.NONE);
		lblTipoDeEscoamento.setText("Tipo de escoamento");
		lblTipoDeEscoamento.setFont(font);

		ductTypeCombo = new Combo(shell, SWT.READ_ONLY);
		ductTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		ductTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ductTypeComboChanged();
			}
		});
		ductTypeCombo.setFont(font);

		Label lblPerdaDeCarga = new Label(shell, SWT.NONE);
		lblPerdaDeCarga.setText("Perda de carga");
		lblPerdaDeCarga.setFont(font);

		pressureLossCombo = new Combo(shell, SWT.READ_ONLY);
		pressureLossCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		pressureLossCombo.setFont(font);

		Label lblAlturaDaConduta = new Label(shell, SWT.NONE);
		lblAlturaDaConduta.setText("Altura da conduta (m)");
		lblAlturaDaConduta.setFont(font);

		ductHeightEdit = new Text(shell, SWT.BORDER);
		ductHeightEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		ductHeightEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				// Focus can be lost while the shell is being disposed; editing then would touch
				// disposed widgets, so the handler checks first.
				if (! shell.isDisposed())
					ductHeightEdited();
			}
		});
		ductHeightEdit.setFont(font);

		Label lblTipoDeCobertura = new Label(shell, SWT.NONE);
		lblTipoDeCobertura.setText("Tipo de cobertura");
		lblTipoDeCobertura.setFont(font);

		roofTypeCombo = new Combo(shell, SWT.READ_ONLY);
		roofTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		roofTypeCombo.setFont(font);

		Label lblNDeCondutas = new Label(shell, SWT.NONE);
		lblNDeCondutas.setText("Nº de condutas iguais");
		lblNDeCondutas.setFont(font);

		nductsEdit = new Text(shell, SWT.BORDER);
		nductsEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Placeholder count, replaced by setUp with the duct's own value.
		nductsEdit.setText("1");
		nductsEdit.setFont(font);

		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1));

		Button cancelBtn = new Button(composite, SWT.NONE);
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

		Button acceptBtn = new Button(composite, SWT.NONE);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acceptBtnClicked();
			}
		});
		acceptBtn.setText("Aceitar");
		acceptBtn.setFont(font);
	}

	private void setToolTips() {
		// Tooltip text gives the rules for choosing low, medium or high pressure loss from opening
		// area, duct diameter and number of bends.
		String mss = "Baixa: Quando a área da abertura >= 0.7 x área da conduta, Ø conduta >= 200mm\ne a conduta possui menos de 3 curvas\n\nMédia: Quando a área da abertura >= 0.7 x área da conduta, Ø conduta >= 125mm\ne a conduta possui menos de 3 curvas\n\nAlta: Restantes casos\n\nNão considerar a conduta quando a área de abertura < 0.1 x área da conduta.\nNas situações em que não seja possível conhecer as secções das condutas de ventilação\ndeve ser considerada a relação entre a área livre da grelha e a área total da mesma.";
		GUIAux.createToolTip(pressureLossCombo, mss);
		mss = "Caso tenha alterado a altura da conduta e queira especificar de novo\no valor automático de cálculo especifique a altura -1.";
		GUIAux.createToolTip(ductHeightEdit, mss);
	}
	
	/**Define as variáveis iniciais do formulário.*/
	private void setUp() {
		if (pduct != null) {
			try {
				// Cloning keeps a cancelled edit from changing the caller's duct.
				duct = pduct.clone();
			} catch (CloneNotSupportedException e) {
				Globals.coreWorker.sendCrashError(e, true);
				e.printStackTrace();
			}
		}
		setToolTips();
		
		ductTypeCombo.add("Exaustão");
		ductTypeCombo.add("Admissão");
		// Admission ducts disable the roof combo, which also stops setDataToDuct from overwriting
		// their roof type.
		if (duct.mIsExtraction) {
			ductTypeCombo.select(0);
		} else {
			ductTypeCombo.select(1);
			roofTypeCombo.setEnabled(false);
		}
		
		for (DuctPressureLossEn pl : DuctPressureLossEn.values())
			pressureLossCombo.add(pl.toName());
		// The selection index comes from comparing the enum: LOW maps to 0, MEDIUM to 1 and
		// anything else to 2. This must agree with the order in which values() filled the combo
		// just above.
		if (duct.mPressureLoss == DuctPressureLossEn.LOW)
			pressureLossCombo.select(0);
		else if (duct.mPressureLoss == DuctPressureLossEn.MEDIUM)
			pressureLossCombo.select(1);
		else
			pressureLossCombo.select(2);
		
		for (RoofInclinationEn ri : RoofInclinationEn.values())
			roofTypeCombo.add(ri.toName());
		// Same index mapping as for pressure loss, matched against the order in which
		// RoofInclinationEn.values() added the names.
		if (duct.mRoofType == RoofInclinationEn.LOW)
			roofTypeCombo.select(0);
		else if (duct.mRoofType == RoofInclinationEn.MEDIUM)
			roofTypeCombo.select(1);
		else
			roofTypeCombo.select(2);
		
		nductsEdit.setText(Integer.toString(duct.mNumberEquals));
		ductHeightEdit.setText(Double.toString(duct.getHeight()));
		
		// Packing after the combos are filled sizes the shell to their entries rather than to the
		// fixed size set in createContents.
		GUIAux.packWindow(shell);
	}

	/**
	 * Copies the combo choices and the duct count into the working duct and reports whether
	 * everything parsed. Names are turned back into enums with fromName, so they must round-trip
	 * with the toName values shown in setUp. Only the integer format of the count is checked. Text
	 * such as "2.5" shows a warning and returns false, and by then pressure loss and roof type
	 * have already been written.
	 */
	private boolean setDataToDuct() {
		boolean success = true;
		String cres = pressureLossCombo.getText();
		duct.mPressureLoss = DuctPressureLossEn.fromName(cres);
		// A disabled roof combo means an admission duct, whose stored roof type is kept.
		if (roofTypeCombo.isEnabled()) {
			cres = roofTypeCombo.getText();
			duct.mRoofType = RoofInclinationEn.fromName(cres);
		}
		try {
			cres = nductsEdit.getText();
			duct.mNumberEquals = Integer.parseInt(cres);
		} catch (NumberFormatException nfe) {
			String mess = "O valor do número de condutas não é válido.";
			GUIAux.showWarningMessage(shell, "Erro", mess);
			success = false;
		}
		return success;
	}
	
	private void acceptBtnClicked() {
		// Taking focus moves it off the height box, so its focus-lost handler commits a pending
		// height before the duct is accepted.
		shell.forceFocus();
		if (setDataToDuct()) {
			result = duct;
			shell.close();
		}
	}
	
	private void cancelBtnClicked() {
		// Leaves result unassigned, so open returns null and the clone is discarded.
		shell.close();
	}
	
	private void ductTypeComboChanged() {
		String cres = ductTypeCombo.getText();
		// Compared with the literal added in setUp, so the two must stay in step; the flow type is
		// written to the duct at once, not on accept.
		if (cres.equals("Exaustão")) {
			roofTypeCombo.setEnabled(true);
			duct.mIsExtraction = true;
		} else {
			roofTypeCombo.setEnabled(false);
			duct.mIsExtraction = false;
		}
		// Refreshed after the type is written, so the box shows the height getHeight() now reports
		// for the new type.
		ductHeightEdit.setText(Double.toString(duct.getHeight()));
	}
	
	private void ductHeightEdited() {
		String text =ductHeightEdit.getText().trim();
		try {
			// Exactly -1 resets the height to automatic. Any other negative value is refused with
			// a warning and the old value is kept; for example, -2 leaves the previous height.
			// Zero or above is stored as given.
			double val = DMath.toDouble(text);
			// -1 repõe o cálculo automático da altura
			if (val == -1.0)
				duct.mDuctHeight = -1.0;
			else if (val < 0) {
				String mes = "O comprimento do ducto não pode ser inferior a 0.\nPara especificar o valor de cálculo automático deve inserir o valor -1";
				GUIAux.showWarningMessage(shell, "Erro", mes);
			} else
				duct.mDuctHeight = val;
		} catch (NumberFormatException e) {
			String mes = "O valor inserido não é válido";
			GUIAux.showWarningMessage(shell, "Erro", mes);
		}
		// Runs on every path, including errors, so invalid input is replaced by the duct's current
		// height instead of staying in the box.
		ductHeightEdit.setText(Double.toString(duct.getHeight()));
	}
}
