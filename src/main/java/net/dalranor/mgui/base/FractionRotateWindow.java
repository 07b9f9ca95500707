/*
 * Modal dialog that rotates or mirrors fractions of the active project. open builds the widgets,
 * applies defaults in setUp and runs an event loop until the shell is disposed, then returns
 * result, which only acceptBtnClicked sets to true. While it is open, the radio and combo
 * listeners switch which input is enabled and fill rotateExampleLbl with the eight compass
 * orientations passed through OrientationEn.rotate or OrientationEn.mirror. On accept, the chosen
 * action, octant count or axis, and scope are read from the widgets and applied through the active
 * Project.
 */
package net.dalranor.mgui.base;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class FractionRotateWindow extends Dialog 
{
	/**
	 * Stays false unless acceptBtnClicked completes its action, so closing by Cancel or the title
	 * bar returns false.
	 */
	private boolean result = false;
	private Shell shell;
	private Text quadEdit;
	private Label rotateExampleLbl;
	private Button opt1Radio;
	private Button opt2Radio;
	private Button opt3Radio;
	private Group grpAcoAEfectuar;
	private Button optRotateRadio;
	private Button optMirrorRadio;
	private Group grpAplicarOnde;
	private Composite composite_1;
	private Label lblNewLabel;
	private Label lblNewLabel_1;
	private Combo axisCombo;

	FractionRotateWindow(Shell parent) 
	{
		super(parent);
		setText("Rodar uma fracção");
	}

	boolean open() 
	{
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		// Exceptions thrown by event handlers are reported through sendCrashError and the loop
		// keeps running, so a failing handler does not close the dialog.
		while (!shell.isDisposed()) 
		{
			try
			{
				if (!display.readAndDispatch()) 
				{
					display.sleep();
				}
			}
			catch (Exception e)
			{
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}
	
	private void createContents()
	{
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		shell.setMinimumSize(new Point(646, 260));
		shell.setSize(646, 266);
		shell.setText("Rodar ou efectuar espelho a uma fracção");
		// Two columns: the action group and the scope group share the first row, and composite_1
		// and rotateExampleLbl each span both columns below them.
		shell.setLayout(new GridLayout(2, false));
		this.grpAcoAEfectuar = new Group(shell, SWT.NONE);
		grpAcoAEfectuar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		grpAcoAEfectuar.setText("Acção a efectuar");
		grpAcoAEfectuar.setLayout(new GridLayout(1, false));
		grpAcoAEfectuar.setFont(font);
		this.optRotateRadio = new Button(grpAcoAEfectuar, SWT.RADIO);
		// Only this radio has a listener. SWT sends selection events to both radios of a group
		// when the choice changes, so picking the mirror option also runs optRotateRadioChanged,
		// with getSelection false.
		optRotateRadio.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				optRotateRadioChanged();
			}
		});
		optRotateRadio.setText("Rodar");
		optRotateRadio.setFont(font);
		this.optMirrorRadio = new Button(grpAcoAEfectuar, SWT.RADIO);
		optMirrorRadio.setText("Efectuar espelho");
		optMirrorRadio.setFont(font);
		this.grpAplicarOnde = new Group(shell, SWT.NONE);
		grpAplicarOnde.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		grpAplicarOnde.setText("Aplicar onde");
		grpAplicarOnde.setFont(font);
		grpAplicarOnde.setLayout(new GridLayout(1, false));

		composite_1 = new Composite(shell, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.LEAD, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		gl_composite_1.marginWidth = 0;
		gl_composite_1.marginHeight = 0;
		composite_1.setLayout(gl_composite_1);
		lblNewLabel = new Label(composite_1, SWT.NONE);
		lblNewLabel.setText("Rodar quantos octantes (- esquerda, + direita)");
		lblNewLabel.setFont(font);
		quadEdit = new Text(composite_1, SWT.BORDER);
		quadEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		quadEdit.setFont(font);

		lblNewLabel_1 = new Label(composite_1, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_1.setBounds(0, 0, 70, 20);
		lblNewLabel_1.setText("Espelho sobre o eixo");
		lblNewLabel_1.setFont(font);
		axisCombo = new Combo(composite_1, SWT.READ_ONLY);
		axisCombo.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent arg0) 
			{
				axisComboChanged();
			}
		});
		axisCombo.setFont(font);
		GridData gd_axisCombo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_axisCombo.widthHint = 120;
		axisCombo.setLayoutData(gd_axisCombo);
		
		quadEdit.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent arg0)
			{
				quadEditTextChanged();
			}
		});
		this.rotateExampleLbl = new Label(shell, SWT.NONE);
		rotateExampleLbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		rotateExampleLbl.setText("-");
		rotateExampleLbl.setFont(font);
		// These radios are created after the example label, but their parent is grpAplicarOnde, so
		// they take no cells in the shell's grid.
		this.opt1Radio = new Button(grpAplicarOnde, SWT.RADIO);
		opt1Radio.setText("À fracção actual e as suas fracções virtuais (medidas de melhoria)");
		opt1Radio.setFont(font);
		this.opt2Radio = new Button(grpAplicarOnde, SWT.RADIO);
		opt2Radio.setText("À fracção actual sem rodar as suas fracções virtuais");
		opt2Radio.setFont(font);
		this.opt3Radio = new Button(grpAplicarOnde, SWT.RADIO);
		opt3Radio.setText("A todas as fracções no projecto");
		opt3Radio.setFont(font);

		// empty cell to keep the grid aligned
		new Label(shell, SWT.NONE);
		// With the blank label filling column one, this button row lands in column two and is
		// pushed to the right edge.
		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		Button cancelBtn = new Button(composite, SWT.NONE);
		cancelBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				cancelBtnClicked();
			}
		});
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 100;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.setText("Cancelar");
		cancelBtn.setFont(font);
		Button acceptBtn = new Button(composite, SWT.NONE);
		acceptBtn.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent arg0)
			{
				acceptBtnClicked();
			}
		});
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 100;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.setText("Aceitar");
		acceptBtn.setFont(font);
		
		GUIAux.packWindow(shell);
	} // end of createContents() method
	
	/**
	 * Defaults are rotation applied under option 1, with the mirror axis widgets disabled. The
	 * combo items must match the exact strings compared in acceptBtnClicked and axisComboChanged.
	 * A select made in code fires no selection event, so rotateExampleLbl keeps its "-" until the
	 * user changes something.
	 */
	private void setUp()
	{
		this.optRotateRadio.setSelection(true);
		this.opt1Radio.setSelection(true);
		this.lblNewLabel_1.setEnabled(false);
		this.axisCombo.setEnabled(false);
		
		this.axisCombo.add("N-S");
		this.axisCombo.add("NE-SW");
		this.axisCombo.add("E-W");
		this.axisCombo.add("SE-NW");
		this.axisCombo.select(0);
	}
	
	/**
	 * Runs on every text modification. Each of the eight orientations is passed to
	 * OrientationEn.rotate with the typed count, and the results are listed in rotateExampleLbl.
	 * Text that Integer.parseInt rejects, such as an empty field or "2.5", clears the label and
	 * shows no error; only acceptBtnClicked warns.
	 */
	private void quadEditTextChanged()
	{
		try
		{
			int noct = Integer.parseInt(this.quadEdit.getText().trim());
			OrientationEn orN = OrientationEn.rotate(OrientationEn.N, noct);
			OrientationEn orNE = OrientationEn.rotate(OrientationEn.NE, noct);
			OrientationEn orE = OrientationEn.rotate(OrientationEn.E, noct);
			OrientationEn orSE = OrientationEn.rotate(OrientationEn.SE, noct);
			OrientationEn orS = OrientationEn.rotate(OrientationEn.S, noct);
			OrientationEn orSW = OrientationEn.rotate(OrientationEn.SW, noct);
			OrientationEn orW = OrientationEn.rotate(OrientationEn.W, noct);
			OrientationEn orNW = OrientationEn.rotate(OrientationEn.NW, noct);			
			String text = "Orientações finais: N->" + orN.toString() + "; NE->" + orNE.toString() + "; E->" + orE.toString() + "; SE->" +
					orSE.toString() + "; S->" + orS.toString() + "; SW->" + orSW.toString() + "; W->" + orW.toString() + "; NW->" + orNW.toString();
			this.rotateExampleLbl.setText(text);
		}
		catch (NumberFormatException nfe)
		{
			this.rotateExampleLbl.setText("");
		}
	}
	
	private void cancelBtnClicked()
	{
		this.shell.close();
	}
	
	/**
	 * An invalid octant number shows a warning and keeps the dialog open. Otherwise the action
	 * goes to one of three pairs of Project calls, chosen by the selected scope radio.
	 */
	private void acceptBtnClicked()
	{
		this.shell.forceFocus();
		try
		{
			String octTxt = this.quadEdit.getText().trim();
			// Unlike the preview, a blank field is accepted here, so accepting with nothing typed
			// rotates by 0 octants.
			if (octTxt.isEmpty()) octTxt = "0";
			int noct = Integer.parseInt(octTxt);
			// The axis is read even when rotating, but only the mirror calls use it. Any text
			// other than the first three items maps to SE, which covers "SE-NW".
			OrientationEn axis = OrientationEn.N;
			String text = this.axisCombo.getText();
			if (text.equals("N-S")) axis = OrientationEn.N;
			else if (text.equals("NE-SW")) axis = OrientationEn.NE;
			else if (text.equals("E-W")) axis = OrientationEn.E;
			else axis = OrientationEn.SE;
			Unit unit = Globals.coreWorker.getCurrentUnit();
			Project proj = Globals.coreWorker.getActiveProject();
			boolean isRotate = true;
			// setUp selects one action radio, so anything other than the mirror option means
			// rotate.
			if (this.optMirrorRadio.getSelection()) isRotate = false;
			if (this.opt1Radio.getSelection())
			{
				// For a virtual fraction, option 1 acts on the fraction it is associated with,
				// found by id in the project. If that lookup returns null, a warning is shown and
				// the dialog stays open with result still false.
				if (unit.isImprovementMeasure())
				{
					unit = proj.getFraction(unit.getImprovementAssociatedToFId());
					if (unit == null)
					{
						String mesg = "Não foi possível obter a fracção principal a que esta fracção virtual está associada";
						GUIAux.showWarningMessage(this.shell, "Erro", mesg);
						return;
					}			
				}
				// The third argument is true here and false under option 2; once the unit is
				// chosen, that is the only difference between the two scopes.
				if (isRotate) proj.rotateFraction(unit, noct, true);
				else proj.mirrorFraction(unit, axis, true);
			}
			else if (this.opt2Radio.getSelection())
			{
				if (isRotate) proj.rotateFraction(unit, noct, false);
				else proj.mirrorFraction(unit, axis, false);
			}
			else
			{
				// Option 3 acts on the whole project and does not use unit.
				if (isRotate) proj.rotateBuilding(noct);
				else proj.mirrorBuilding(axis);
			}
			this.result = true;
			this.shell.close();
		}
		catch (NumberFormatException nfe)
		{
			String mesg = "O número de octantes não é um inteiro válido.";
			GUIAux.showWarningMessage(this.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Swaps which input is enabled, then refreshes the example label from the newly enabled input
	 * so the preview matches the selected action.
	 */
	private void optRotateRadioChanged()
	{
		if (this.optRotateRadio.getSelection())
		{
			this.lblNewLabel_1.setEnabled(false);
			this.axisCombo.setEnabled(false);
			this.lblNewLabel.setEnabled(true);
			this.quadEdit.setEnabled(true);
			this.quadEditTextChanged();
		}
		else
		{
			this.lblNewLabel_1.setEnabled(true);
			this.axisCombo.setEnabled(true);
			this.lblNewLabel.setEnabled(false);
			this.quadEdit.setEnabled(false);
			this.axisComboChanged();
		}
	}
	
	/**
	 * Uses the same text-to-axis mapping as acceptBtnClicked. For example, "E-W" gives axis E, and
	 * each of the eight orientations is passed through OrientationEn.mirror with it to build the
	 * label. Unlike the rotate preview, there is no parse step, so this path never clears the
	 * label.
	 */
	private void axisComboChanged()
	{
		String text = this.axisCombo.getText();
		OrientationEn axis = OrientationEn.N;
		if (text.equals("N-S")) axis = OrientationEn.N;
		else if (text.equals("NE-SW")) axis = OrientationEn.NE;
		else if (text.equals("E-W")) axis = OrientationEn.E;
		else axis = OrientationEn.SE;
		OrientationEn orN = OrientationEn.mirror(OrientationEn.N, axis);
		OrientationEn orNE = OrientationEn.mirror(OrientationEn.NE, axis);
		OrientationEn orE = OrientationEn.mirror(OrientationEn.E, axis);
		OrientationEn orSE = OrientationEn.mirror(OrientationEn.SE, axis);
		OrientationEn orS = OrientationEn.mirror(OrientationEn.S, axis);
		OrientationEn orSW = OrientationEn.mirror(OrientationEn.SW, axis);
		OrientationEn orW = OrientationEn.mirror(OrientationEn.W, axis);
		OrientationEn orNW = OrientationEn.mirror(OrientationEn.NW, axis);			
		text = "Orientações finais: N->" + orN.toString() + "; NE->" + orNE.toString() + "; E->" + orE.toString() + "; SE->" +
				orSE.toString() + "; S->" + orS.toString() + "; SW->" + orSW.toString() + "; W->" + orW.toString() + "; NW->" + orNW.toString();
		this.rotateExampleLbl.setText(text);
	}
}
