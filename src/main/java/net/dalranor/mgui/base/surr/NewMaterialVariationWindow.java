/*
 * Modal SWT dialog that edits a working copy of a SurroundingMaterial and hands it back only when
 * the user accepts. open stores the given material and builds the widgets. setUp then makes the
 * copy (a new material when none was given, otherwise a clone) and fills the fields, and the event
 * loop runs until the shell is disposed. The checkbox writes the fixed-width flag into the copy
 * and relabels the headers. Accept parses the text fields into the copy and, if every check
 * passes, marks the project changed and sets result. Cancel or closing the window returns null.
 */
package net.dalranor.mgui.base.surr;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.utils.DMath;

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
import org.eclipse.swt.widgets.Text;

class NewMaterialVariationWindow extends Dialog {
	
	/**
	 * Working copy created in setUp; every edit is written here, and result points to it only
	 * after a successful accept.
	 */
	private SurroundingMaterial baseVariation = null;
	/**
	 * Material passed to open, read only in setUp to choose between building a new material and
	 * cloning this one.
	 */
	private SurroundingMaterial oldVariation = null;
	
	/**
	 * Stays null unless acceptBtnClicked succeeds, so a null return tells the caller the dialog
	 * was cancelled or closed.
	 */
	private SurroundingMaterial result;
	private Shell shell;
	
	private Label titleLabel;
	private Label intervalLabel;
	private Text variationNameEdit;
	private Button fixedWidthCheck;
	private Label codeLabel;
	private Label lambdaLabel;
	private Text cThermValueEdit;
	private Label thicknessLabel;
	private Text thicknessEdit;
	private Button cancelBtn;
	private Button acceptBtn;
	private Text massEdit;
	private Label massLabel;
	private Composite composite;
	

	NewMaterialVariationWindow(Shell parent) {
		super(parent);
		setText("Dados Material");
	}
	
	/**
	 * Blocks until the shell is disposed. setUp has to run after createContents because it writes
	 * into the widgets. Exceptions thrown by handlers are reported and the loop keeps running, so
	 * the dialog stays usable after an error.
	 */
	SurroundingMaterial open(SurroundingMaterial baseMaterial) {
		oldVariation = baseMaterial;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
		          display.sleep();
		        }
			}
			catch (Exception e) {
				Globals.coreWorker.sendCrashError (e, true);
			}
	      }
		return result;
	}
	
	private void createContents() {
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setText(getText());
		shell.setSize(483, 219);
		// Rows fill five columns: name row 1+3+1, header row 2+1+2 and field row 2+1+2, so each
		// field sits under its header; changing one span shifts every cell after it.
		shell.setLayout(new GridLayout(5, false));
		
		titleLabel = new Label(shell, SWT.NONE);
		titleLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		titleLabel.setFont(font);
		titleLabel.setText("Variação do material");
		
		intervalLabel = new Label(shell, SWT.NONE);
		intervalLabel.setFont(font);
		intervalLabel.setText("Intervalo");
		variationNameEdit = new Text(shell, SWT.SINGLE | SWT.BORDER);
		variationNameEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		variationNameEdit.setFont(font);
		
		codeLabel = new Label(shell, SWT.NONE);
		GridData gd_codeLabel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_codeLabel.widthHint = 50;
		codeLabel.setLayoutData(gd_codeLabel);
		codeLabel.setFont(font);
		codeLabel.setText("CDG");
		
		lambdaLabel = new Label(shell, SWT.NONE);
		GridData gd_lambdaLabel = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_lambdaLabel.horizontalIndent = 10;
		lambdaLabel.setLayoutData(gd_lambdaLabel);
		lambdaLabel.setFont(font);
		// Placeholder only; updateLabels replaces it during setUp with the unit that matches the
		// fixed-width flag.
		lambdaLabel.setText("λ  ()");
		
		thicknessLabel = new Label(shell, SWT.NONE);
		thicknessLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		thicknessLabel.setFont(font);
		thicknessLabel.setText("Espessura (m)");
		
		massLabel = new Label(shell, SWT.NONE);
		massLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		massLabel.setFont(font);
		massLabel.setText("Massa (kg/m3)");
		
		cThermValueEdit = new Text(shell, SWT.SINGLE | SWT.BORDER);
		GridData gd_cThermValueEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_cThermValueEdit.horizontalIndent = 10;
		gd_cThermValueEdit.widthHint = 90;
		cThermValueEdit.setLayoutData(gd_cThermValueEdit);
		cThermValueEdit.setFont(font);
		
		thicknessEdit = new Text(shell, SWT.SINGLE | SWT.BORDER);
		GridData gd_thicknessEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_thicknessEdit.widthHint = 90;
		thicknessEdit.setLayoutData(gd_thicknessEdit);
		thicknessEdit.setFont(font);
		
		massEdit = new Text(shell, SWT.SINGLE | SWT.BORDER);
		GridData gd_massEdit = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_massEdit.widthHint = 90;
		massEdit.setLayoutData(gd_massEdit);
		massEdit.setFont(font);
		
		fixedWidthCheck = new Button(shell, SWT.CHECK);
		fixedWidthCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		fixedWidthCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fixedWidthCheked();
			}
		});
		fixedWidthCheck.setFont(font);
		fixedWidthCheck.setText("Material com espessura fixa");
		
		composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 5, 1));
		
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
		cancelBtn.setText("Cancelar");
		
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
		GUIAux.packWindow(shell);
	}
	
	/**
	 * The flag goes into the copy at once, not on accept; toggling and then cancelling discards it
	 * along with the copy.
	 */
	private void fixedWidthCheked() {
		baseVariation.setIsFixedWidth(fixedWidthCheck.getSelection());
		updateLabels();
	}
	
	/**
	 * On failure the warning has already been shown and the dialog stays open with result still
	 * null.
	 */
	private void acceptBtnClicked() {
		shell.forceFocus();
		boolean success = updateDataFromFields();
		if (success) {
			Globals.coreWorker.setProjectChanged();
			result = baseVariation;
			shell.close();
		}
	}
	
	/**
	 * An empty name stops before anything is written. Otherwise each number is checked on its own:
	 * a negative value warns and skips only its setter, while later values are still stored. For
	 * example, lambda "0.04" with thickness "-0.5" stores cTherm 0.04, keeps the old thickness and
	 * returns false. Zero passes because the test is < 0.
	 */
	private boolean updateDataFromFields() {
		boolean success = true;
		
		String varName = variationNameEdit.getText().trim();
		String thicknessValue = thicknessEdit.getText().trim();
		String cThermValue = cThermValueEdit.getText().trim();
		String massValue = massEdit.getText().trim();
		
		if (varName.isEmpty()) {
			GUIAux.showWarningMessage(shell, "Erro", "O nome da variação não pode ser vazio");
			success = false;
		}
		
		if (success) {
			try {
				// The name is stored before any number is parsed, so a later parse failure still
				// leaves the new name in the copy.
				baseVariation.setUnitValue(varName);
				
				double cTherm = DMath.toDouble(cThermValue);
				if (cTherm < 0) {
					String mess = "O valor não pode ser inferior a 0";
					GUIAux.showWarningMessage(shell, "Erro", mess);
					success = false;
				}
				else
					baseVariation.setCTherm(cTherm);
				
				double thickness = DMath.toDouble(thicknessValue);
				if (thickness < 0) {
					String mess = "O valor não pode ser inferior a 0";
					GUIAux.showWarningMessage(shell, "Erro", mess);
					success = false;
				}
				else
					baseVariation.setThickness(thickness);
				
				double mass = DMath.toDouble(massValue);
				if (mass < 0) {
					String mess = "O valor não pode ser inferior a 0";
					GUIAux.showWarningMessage(shell, "Erro", mess);
					success = false;
				}
				else
					baseVariation.setMass(mass);
			}
			catch (NumberFormatException nfe) {
				GUIAux.showWarningMessage(shell, "Erro", "Erro ao atribuir os valores");
				success = false;
			}
		}
		return success;
	}
	
	private void cancelBtnClicked() {
		shell.close();
	}
	
	/**
	 * Works on a copy so that edits never go into the material the caller passed in.
	 */
	private void setUp() {
		if (oldVariation == null)
			baseVariation = new SurroundingMaterial();
		else {
			try {
				baseVariation = oldVariation.clone();
			} catch (CloneNotSupportedException e) {}
		}
		// The unit code is only displayed; no field lets the user change it.
		codeLabel.setText(baseVariation.getUnitCode());
		updateDataInFields();
	}
	
	/**
	 * Keeps the checkbox and headers in step with the flag. Fixed-width materials show Rt and mass
	 * per m². Others show λ and mass per m³.
	 */
	private void updateLabels() {
		if (baseVariation.getIsFixedWidth()) {
			fixedWidthCheck.setSelection(true);
			lambdaLabel.setText("Rt  (m².°C/W)");
			massLabel.setText("Massa (kg/m²)");
		}
		else {
			fixedWidthCheck.setSelection(false);
			lambdaLabel.setText("λ  (W/m.°C)");
			massLabel.setText("Massa (kg/m³)");
		}
	}
	
	/**
	 * Double.toString turns a stored 0.2 into "0.2", which updateDataFromFields can parse back on
	 * accept.
	 */
	private void updateDataInFields() {
		thicknessEdit.setText(Double.toString(baseVariation.getThickness()));
		variationNameEdit.setText(baseVariation.getUnitValue());
		cThermValueEdit.setText(Double.toString(baseVariation.getCTherm()));
		massEdit.setText(Double.toString(baseVariation.getMass()));
		updateLabels();
	}
}
