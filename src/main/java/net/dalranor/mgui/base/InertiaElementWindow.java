/*
 * Modal SWT dialog that edits a working copy of an inertia mass element: its name, element type,
 * Msi, area and correction factor r. It also shows the type's maximum Msi, the Msi actually used,
 * and the product Msi·r·area. open builds the widgets, and setUp makes the copy and fills the
 * fields before the event loop starts. The focus-lost handlers and the calculator labels write
 * into the copy and call updateResults. A typed area or Msi clears that field's formula, while an
 * applied formula stores both the value and the formula text. The result is set only when accept
 * passes validation, so closing or "Sair" returns null.
 */
package net.dalranor.mgui.base;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.inertia.InertiaData;
import net.dalranor.mproj.inertia.InertiaMassElement;
import net.dalranor.mproj.inertia.den.InertiaElementTypeEn;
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
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

class InertiaElementWindow extends Dialog {

	/**
	 * Names that accept rejects for the element. open replaces this list with the caller's list,
	 * which is matched against the trimmed name exactly.
	 */
	private List<String> nonAllowedNames=new ArrayList<>();
	/**
	 * Working copy that every handler reads and writes. It is null until setUp runs, which open
	 * calls before the event loop dispatches any widget event.
	 */
	private InertiaMassElement element=null;
	/**
	 * Element passed to open, used only as the source for the clone in setUp.
	 */
	private InertiaMassElement oldElement=null;
	/**
	 * Stays null unless acceptBtnClicked validates everything, and is what open returns.
	 */
	private InertiaMassElement result;

	private Shell shlElemento;
	private Label label;
	private Text nameEdit;
	private Label areaLabel;
	private Text areaEdit;
	private Label areaFormulaBtn;
	private Button acceptBtn;
	private Button cancelBtn;
	private Label spaceTypeLabel;
	private Combo spaceTypeCombo;
	private Text msiEdit;
	private Label msiFormulaBtn;
	private Label msiLabel;
	private Label msiMaxTextLabel;
	private Label msiMaxLabel;
	private Label msiCalcTextLabel;
	private Label msiCalcLabel;
	private Text rEdit;
	private Label rLabel;
	private Label massTextLabel;
	private Label massLabel;
	private Composite composite;

	/**
	 * Create the dialog.
	 */
	InertiaElementWindow(Shell parent) {
		super(parent);
		setText("Espaço");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public InertiaMassElement open(InertiaMassElement element, List<String> nonAllowedNames) {
		oldElement=element;
		this.nonAllowedNames=nonAllowedNames;
		// Widgets must exist before setUp writes into them. setUp must run before the loop so that
		// element is set when handlers fire.
		createContents();
		shlElemento.open();
		shlElemento.layout();
		Display display = getParent().getDisplay();
		setUp();
		// Runs until the shell is disposed, which happens through close() in accept or cancel or
		// through the window trim.
		while (!shlElemento.isDisposed()) {
			try{
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (NullPointerException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}


	private void createContents() {
		// APPLICATION_MODAL blocks the parent while the nested loop in open runs.
		shlElemento = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Font font=Globals.coreWorker.normalFont;
		Font fontBold=Globals.coreWorker.boldFont;
		shlElemento.setFont(font);
		shlElemento.setText("Elemento");
		shlElemento.setSize(343, 186);
		// Six columns; every row's horizontal spans below add up to 6. For example, label 2 plus
		// nameEdit 4, and spaceTypeLabel 1 plus the combo 5.
		shlElemento.setLayout(new GridLayout(6, false));

		label = new Label(shlElemento, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		label.setFont(font);
		label.setText("Designação do elemento");

		nameEdit = new Text(shlElemento, SWT.BORDER | SWT.SINGLE);
		nameEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		nameEdit.setFont(font);

		spaceTypeLabel = new Label(shlElemento, SWT.NONE);
		spaceTypeLabel.setFont(font);
		spaceTypeLabel.setText("Tipo de elemento");
		
		spaceTypeCombo = new Combo(shlElemento, SWT.BORDER |SWT.READ_ONLY);
		spaceTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1));
		spaceTypeCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				spaceTypeComboChanged();
			}
		});
		spaceTypeCombo.setFont(font);

		msiLabel = new Label(shlElemento, SWT.NONE);
		msiLabel.setFont(font);
		msiLabel.setText("Msi real (kg/m²)");

		msiEdit = new Text(shlElemento, SWT.BORDER | SWT.SINGLE);
		GridData gd_msiEdit = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_msiEdit.widthHint = 50;
		msiEdit.setLayoutData(gd_msiEdit);
		msiEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The shell may already be disposed when focus leaves during closing, so the
				// handler is skipped then.
				if (!shlElemento.isDisposed())
					msiEdited();
			}
		});
		msiEdit.setFont(font);

		// A plain Label acts as the calculator button through mouseDown rather than a selection
		// event.
		msiFormulaBtn = new Label(shlElemento, SWT.NONE);
		msiFormulaBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				msiFormBtnClicked();
			}
		});
		msiFormulaBtn.setAlignment(SWT.CENTER);
		msiFormulaBtn.setFont(font);
		msiFormulaBtn.setImage(SWTResourceManager.getImage(InertiaElementWindow.class, "/calculator_icon_16.png"));

		areaLabel = new Label(shlElemento, SWT.NONE);
		areaLabel.setFont(font);
		areaLabel.setText("Área (m²)");

		areaEdit = new Text(shlElemento, SWT.BORDER | SWT.SINGLE);
		GridData gd_areaEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_areaEdit.widthHint = 50;
		areaEdit.setLayoutData(gd_areaEdit);
		areaEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!shlElemento.isDisposed())
					areaEdited();
			}
		});
		areaEdit.setFont(font);

		areaFormulaBtn = new Label(shlElemento, SWT.NONE);
		areaFormulaBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				areaFormBtnClicked();
			}
		});
		areaFormulaBtn.setAlignment(SWT.CENTER);
		areaFormulaBtn.setFont(font);
		areaFormulaBtn.setImage(SWTResourceManager.getImage(InertiaElementWindow.class, "/calculator_icon_16.png"));

		msiMaxTextLabel = new Label(shlElemento, SWT.NONE);
		msiMaxTextLabel.setFont(font);
		msiMaxTextLabel.setText("Msi máximo ");

		msiMaxLabel = new Label(shlElemento, SWT.NONE);
		msiMaxLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		msiMaxLabel.setFont(font);
		// Placeholder text; updateResults replaces it during setUp.
		msiMaxLabel.setText("XX");

		msiCalcTextLabel = new Label(shlElemento, SWT.NONE);
		msiCalcTextLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		msiCalcTextLabel.setFont(font);
		msiCalcTextLabel.setText("Msi cálculo");

		msiCalcLabel = new Label(shlElemento, SWT.NONE);
		msiCalcLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		msiCalcLabel.setFont(font);
		msiCalcLabel.setText("XX");

		rLabel = new Label(shlElemento, SWT.NONE);
		rLabel.setFont(font);
		rLabel.setText("Factor correcção (r)");

		rEdit = new Text(shlElemento, SWT.BORDER | SWT.SINGLE);
		rEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		rEdit.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!shlElemento.isDisposed())
					rEdited();
			}
		});
		rEdit.setFont(font);

		massTextLabel = new Label(shlElemento, SWT.NONE);
		massTextLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		massTextLabel.setFont(fontBold);
		massTextLabel.setText("Msi . r . area");

		massLabel = new Label(shlElemento, SWT.NONE);
		massLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		massLabel.setFont(fontBold);
		massLabel.setText("XXX");

		composite = new Composite(shlElemento, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 6, 1));

		cancelBtn = new Button(composite, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnClicked();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Sair");

		acceptBtn = new Button(composite, SWT.PUSH);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acceptBtnClicked();
			}
		});
		acceptBtn.setFont(font);
		acceptBtn.setText("Aceitar");

		GUIAux.packWindow(shlElemento);
	}

	private void acceptBtnClicked() {
		// Taking focus off the text boxes lets their focus-lost handlers commit a pending edit
		// before the values are read below.
		shlElemento.forceFocus();
		boolean area_error=false;
		boolean mass_error=false;
		boolean name_error=false;
		boolean r_error=false;
		// Starts from the stored area. The box is parsed only when no formula defines the area, so
		// a formula's value is kept as is.
		double area=element.getArea();

		if (element.getAreaFormula().isEmpty()) {
			try {
				area=DMath.toDouble(areaEdit.getText().trim());
			} catch (NumberFormatException e) {
				area_error=true;
			}
		}

		// Same rule for Msi: with a formula present, the typed box is ignored.
		if (element.getMassFormula().isEmpty()) {
			try {
				double mass=DMath.toDouble(msiEdit.getText().trim());
				element.setMass(mass);
			} catch (NumberFormatException fe) {
				mass_error=true;
			}
		}

		String name=nameEdit.getText().trim();

		// Fields that parsed are already written into element even when another field fails. The
		// copy keeps them and the next accept reparses everything.
		if (nonAllowedNames.contains(name))
			name_error=true;
		else	//nome válido
			element.setName(name);


		// r has no formula, so its box is always parsed.
		double r_val=1.0;
		try {
			r_val= DMath.toDouble(rEdit.getText().trim());
		} catch (NumberFormatException fe) {
			r_error=true;
		}
		if (!r_error)	//r válido
			element.setCoeff(r_val);

		// When the area failed to parse, this writes back the unchanged stored value.
		element.setArea(area);

		String mssg="";

		if (name_error)
			mssg+="A designação de elemento já existe.\n";

		if (area_error)
			mssg+="O valor da área não é válido.\n";

		if (r_error)
			mssg+="O valor do factor de correcção não é válido.\n";

		if (mass_error)
			mssg+="O valor da massa não é válido.";

		// All messages are collected first, so one warning lists every invalid field.
		if (area_error || mass_error || name_error || r_error) {
			GUIAux.showWarningMessage(shlElemento, "Erro", mssg);
			return;
		}
		//dados válidos
		Globals.coreWorker.setProjectChanged();
		result=element;
		//fecha janela
		shlElemento.close();

	}

	private void cancelBtnClicked() {
		shlElemento.close();
	}

	private void areaFormBtnClicked() {
		// open returns null when the formula window is dismissed, and nothing changes in that
		// case.
		FormulaWindow fwin=new FormulaWindow(shlElemento);
		String fvArea=fwin.open(element.getAreaFormula());

		if (fvArea!=null) {

			try {
				Calculable calc =new ExpressionBuilder(fvArea).build();
				// The value is set before the formula text. If building or evaluating the
				// expression throws, neither is stored. For example, "2*3.5" stores area 7.0 and
				// the box shows "7.0".
				element.setArea(calc.calculate());
				element.setAreaFormula(fvArea);
				areaEdit.setText(Double.toString(DMath.roundf(element.getArea(),2)));
				updateResults();
			} catch (Exception ue) {
				GUIAux.showWarningMessage(shlElemento, "Erro", "Erro ao aplicar a fórmula");
			}
		}
	}

	private void areaEdited() {
		// Compares against the value as the box shows it, rounded to 2 decimals, so an untouched
		// box does not count as changed.
		String curr_area_text=Double.toString(DMath.roundf(element.getArea(),2));
		String changed_text=areaEdit.getText().trim();
		// An unchanged box does nothing, so tabbing through keeps an existing formula.
		if (!changed_text.equals(curr_area_text)) {
			if (!element.getAreaFormula().isEmpty()) {	//há fórmula
				String mssg="A área do espaço é definido por uma fórmula.\n"+
						"Deseja substituir a fórmula ?";

				int resp=GUIAux.showQuestionMessage(shlElemento, "Área", mssg, SWT.YES | SWT.NO);

				// Declining restores the displayed value and leaves the formula in place.
				if (resp!=SWT.YES) {
					areaEdit.setText(Double.toString(DMath.roundf(element.getArea(),2)));
					return;
				}
			}
			double value=0.0;
			try {
				value=DMath.toDouble(changed_text);
				element.setArea(value);
				// A typed value replaces any formula. If parsing fails, the formula stays, and
				// accept will then keep the stored area.
				element.setAreaFormula("");
				updateResults();
			} catch (NumberFormatException nfe) {
				GUIAux.showWarningMessage(shlElemento, "Erro", "O valor da área não é válido");
			}			
		}
	}

	private void updateResults() {
		// Maximum Msi depends only on the element type, so changing the combo can change msi_calc
		// and the product.
		double max_msi=InertiaData.getMaxInertiaMass(element.getElementType(), false);
		double msi_calc=element.getMass();
		// Example: Msi 600 with a maximum of 400 uses 400. With r 1.0 and area 10, the product
		// shows 4000.0.
		if (msi_calc>max_msi)
			msi_calc=max_msi;	//massa máxima atingida

		// This local shadows the dialog's result field and only feeds the labels.
		double result=msi_calc * element.getCoeff() * element.getArea();

		//label values
		msiMaxLabel.setText(Double.toString(DMath.roundf(max_msi,2)));
		msiCalcLabel.setText(Double.toString(DMath.roundf(msi_calc,2)));
		massLabel.setText(Double.toString(DMath.roundf(result,2)));

	}

	private void msiFormBtnClicked() {
		FormulaWindow fwin=new FormulaWindow(shlElemento);
		// Same flow as the area formula, applied to the mass value and the mass formula.
		String fvArea=fwin.open(element.getMassFormula());

		if (fvArea!=null) {

			try {
				Calculable calc =new ExpressionBuilder(fvArea).build();
				element.setMass(calc.calculate());
				element.setMassFormula(fvArea);
				msiEdit.setText(Double.toString(DMath.roundf(element.getMass(),2)));
				updateResults();
			} catch (Exception ue) {
				GUIAux.showWarningMessage(shlElemento, "Erro", "Erro ao aplicar a fórmula");
			}
		}
	}

	private void msiEdited() {
		// Like areaEdited, this compares and restores using the 2-decimal rounding shown in the box.
		String curr_mass_text=Double.toString(DMath.roundf(element.getMass(),2));
		String changed_text=msiEdit.getText().trim();
		if (!changed_text.equals(curr_mass_text)) {
			if (!element.getMassFormula().isEmpty()) {	//há fórmula
				String mssg="A massa do espaço é definido por uma fórmula.\n"+
						"Deseja substituir a fórmula ?";

				int resp=GUIAux.showQuestionMessage(shlElemento, "Massa", mssg, SWT.YES | SWT.NO);

				if (resp!=SWT.YES) {
					// Declining restores the rounded stored Msi and keeps the formula.
					msiEdit.setText(Double.toString(DMath.roundf(element.getMass(),2)));
					return;
				}
			}
			double value=0.0;
			try {
				value=DMath.toDouble(changed_text);
				element.setMass(value);
				// A typed Msi drops the formula. A parse failure leaves both the value and the
				// formula unchanged.
				element.setMassFormula("");
				updateResults();
			} catch (NumberFormatException nfe) {
				GUIAux.showWarningMessage(shlElemento, "Erro", "O valor da massa não é válido");
			}			
		}
	}

	private void spaceTypeComboChanged() {
		// The combo holds each type's toName text in values() order, and fromName maps the
		// selected text back to the type.
		String name=spaceTypeCombo.getText();
		element.setElementType(InertiaElementTypeEn.fromName(name));

		//actualiza resultados
		updateResults();
	}

	private void rEdited() {
		// No change check and no formula here: every focus loss reparses the box. Invalid text
		// leaves the stored coefficient unchanged.
		double value=0.0;
		try {
			value=DMath.toDouble(rEdit.getText().trim());
			element.setCoeff(value);
			updateResults();
		} catch (NumberFormatException nfe) {
			GUIAux.showWarningMessage(shlElemento, "Erro", "O valor do coeficiente r não é válido");
		}

	}

	private void setUp() {
		//clona elemento de inércia
		if (oldElement==null)
			element=new InertiaMassElement();
		else {
			try {
				element=oldElement.clone();
			} catch (CloneNotSupportedException e) {
			}
		}
		// Boxes show the values rounded to 2 decimals. areaEdited and msiEdited compare against
		// this same text, so an untouched box counts as unchanged. Because accept parses the r
		// box, an r with more decimals is saved rounded.
		nameEdit.setText(element.getName());
		areaEdit.setText(Double.toString(DMath.roundf(element.getArea(),2)));
		msiEdit.setText(Double.toString(DMath.roundf(element.getMass(),2)));
		rEdit.setText(Double.toString(DMath.roundf(element.getCoeff(),2)));

		//combo
		int ind_type=0;
		int selected=-1;
		// selected becomes the position of the element's type in values(). If none matches, it
		// stays -1 and no item is selected.
		for (InertiaElementTypeEn type_num:InertiaElementTypeEn.values()) {
			if (type_num == element.getElementType())
				selected=ind_type;

			ind_type+=1;
			spaceTypeCombo.add(type_num.toName());
		}
		if (selected!=-1)
			spaceTypeCombo.select(selected);

		//actualiza resultados
		updateResults();
	}
}
