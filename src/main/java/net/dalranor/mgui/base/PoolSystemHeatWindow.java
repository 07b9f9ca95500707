/*
 * A modal SWT dialog that edits a pool heating system's efficiency, needed portion and power, and
 * for heat pumps its SCOP and EREN flags. open keeps the given system, builds the widgets, fills
 * them from the system in setUp, then runs the event loop until the shell is disposed. Continue
 * validates the three text fields and writes them back into the same object, which open returns.
 * Exit sets the result to null. Closing from the title bar returns the object with no changes.
 */
package net.dalranor.mgui.base;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.technicsystems.reh.PoolHeatingTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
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

public class PoolSystemHeatWindow extends Dialog 
{	
	private PoolHeatingTSystem m_system;
	/**
	 * Set in setUp from the global system type. It decides whether the SCOP and EREN boxes are
	 * shown and whether their state is written back.
	 */
	private boolean m_isHeatPump = false;
	
	protected Shell shlAquecimentoDePiscina;
	private Text effEdit;
	private Text parcEdit;
	private Text powerEdit;
	private Button btnScop;
	private Button btnEren;
	private Button defaultYieldCheck;

	public PoolSystemHeatWindow(Shell parent) 
	{
		super(parent);
		setText("SWT Dialog");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public PoolHeatingTSystem open(PoolHeatingTSystem csys) 
	{
		// The caller's object itself is edited, so changes made on Continue are also visible
		// through the caller's own reference.
		m_system = csys;
		
		createContents();
		shlAquecimentoDePiscina.open();
		shlAquecimentoDePiscina.layout();
		Display display = getParent().getDisplay();
		// Must come after createContents because it writes into the widgets created there.
		setUp();
		
		// Blocks here until a button handler or the title bar closes the shell, which disposes it.
		while (!shlAquecimentoDePiscina.isDisposed()) 
		{
			if (!display.readAndDispatch()) 
			{
				display.sleep();
			}
		}
		return m_system;
	}

	/**
	 * Create contents of the dialog.
	 */
	private void createContents() 
	{
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		
		// APPLICATION_MODAL blocks input to the application's other windows while this one is
		// open.
		shlAquecimentoDePiscina = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shlAquecimentoDePiscina.setSize(595, 103);
		shlAquecimentoDePiscina.setText("Aquecimento de piscina");
		// Widgets fill the five columns in creation order. The blank labels are spacers, so the
		// Rendimento, Parcela and Potência headings line up over effEdit, parcEdit and powerEdit
		// in the next row. Adding or moving any widget shifts every cell after it.
		shlAquecimentoDePiscina.setLayout(new GridLayout(5, false));
		new Label(shlAquecimentoDePiscina, SWT.NONE);
		
		Label lblRendimento = new Label(shlAquecimentoDePiscina, SWT.NONE);
		lblRendimento.setFont(fontBold);
		lblRendimento.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblRendimento.setAlignment(SWT.CENTER);
		lblRendimento.setText("Rendimento (%)");
		lblRendimento.setFont(font);
		new Label(shlAquecimentoDePiscina, SWT.NONE);
		
		Label lblParcelaNec = new Label(shlAquecimentoDePiscina, SWT.NONE);
		lblParcelaNec.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblParcelaNec.setAlignment(SWT.CENTER);
		lblParcelaNec.setText("Parcela nec. (0-1)");
		lblParcelaNec.setFont(font);
		
		Label lblPotnciakw = new Label(shlAquecimentoDePiscina, SWT.NONE);
		lblPotnciakw.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblPotnciakw.setText("Potência (kW)");
		lblPotnciakw.setFont(font);
		
		Label lblFunoAAdicionar = new Label(shlAquecimentoDePiscina, SWT.NONE);
		lblFunoAAdicionar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblFunoAAdicionar.setText("Aquecimento de piscina");
		lblFunoAAdicionar.setFont(fontBold);
		
		effEdit = new Text(shlAquecimentoDePiscina, SWT.BORDER);
		GridData gd_effEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_effEdit.minimumWidth = 80;
		effEdit.setLayoutData(gd_effEdit);
		effEdit.setFont(font);
		
		btnScop = new Button(shlAquecimentoDePiscina, SWT.CHECK);
		btnScop.setText("é SCOP");
		btnScop.setFont(font);
		
		parcEdit = new Text(shlAquecimentoDePiscina, SWT.BORDER);
		GridData gd_parcEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_parcEdit.minimumWidth = 80;
		parcEdit.setLayoutData(gd_parcEdit);
		parcEdit.setFont(font);
		
		powerEdit = new Text(shlAquecimentoDePiscina, SWT.BORDER);
		GridData gd_powerEdit = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_powerEdit.minimumWidth = 80;
		powerEdit.setLayoutData(gd_powerEdit);
		powerEdit.setFont(font);
		new Label(shlAquecimentoDePiscina, SWT.NONE);
		
		defaultYieldCheck = new Button(shlAquecimentoDePiscina, SWT.CHECK);
		defaultYieldCheck.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent event) 
			{
				defaultYieldChecked();
			}
		});
		defaultYieldCheck.setText("Rendimento por defeito");
		defaultYieldCheck.setFont(font);
		
		btnEren = new Button(shlAquecimentoDePiscina, SWT.CHECK);
		btnEren.setText("é EREN");
		btnEren.setFont(font);
		
		Composite composite = new Composite(shlAquecimentoDePiscina, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		// Spans the last two columns of the third row and grabs spare width, so the two buttons
		// sit at the right edge.
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1));
		
		Button exitBtn = new Button(composite, SWT.NONE);
		GridData gd_exitBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_exitBtn.widthHint = 80;
		exitBtn.setLayoutData(gd_exitBtn);
		exitBtn.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				exitBtnClicked();
			}
		});
		exitBtn.setText("Sair");
		exitBtn.setFont(font);
		
		Button continueBtn = new Button(composite, SWT.NONE);
		GridData gd_continueBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_continueBtn.widthHint = 80;
		continueBtn.setLayoutData(gd_continueBtn);
		continueBtn.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				continueBtnClicked();
			}
		});
		continueBtn.setText("Continuar");
		continueBtn.setFont(font);
		GUIAux.packWindow(shlAquecimentoDePiscina);
	}

	/*
	 * support functions
	 */
	public void setUp()
	{
		TechnicalSystem gsys = m_system.globalSystem();
		// A global system type of 13 or less marks a heat pump. Only then are the two checkboxes
		// shown and loaded from the system.
		if (gsys.getSystemType() <= 13) m_isHeatPump = true;
		btnScop.setVisible(m_isHeatPump);
		btnEren.setVisible(m_isHeatPump);
		
		if (m_isHeatPump)
		{
			btnScop.setSelection(m_system.m_isScop);
			btnEren.setSelection(m_system.m_useHeatPumpEren);
		}
		
		// Keeps the field locked while the default efficiency is in use, the same rule
		// defaultYieldChecked applies on toggle.
		if (m_system.m_isDefaultEfficiency) effEdit.setEnabled(false);
		else effEdit.setEnabled(true);
		
		defaultYieldCheck.setSelection(m_system.m_isDefaultEfficiency);
		effEdit.setText(Double.toString(m_system.m_efficiency));
		parcEdit.setText(Double.toString(m_system.m_neccPortion));
		powerEdit.setText(Double.toString(m_system.m_power));
	}
	
	/*
	 * event handlers
	 */
	protected void defaultYieldChecked()
	{
		if (defaultYieldCheck.getSelection())
		{
			// get base efficiency
			double defeff = ProjectData.getBaseDefaultSystemYieldFromData(m_system.globalSystem().getSystemType());
			// Scaled to percent for display, e.g. a yield of 0.5 shows as "50.0".
			effEdit.setText(Double.toString(defeff * 100));
			effEdit.setEnabled(false);
		}
		else
		{
			// Unchecking only unlocks the field and leaves the default value in place as a
			// starting point.
			effEdit.setEnabled(true);
		}
	}
	
	protected void exitBtnClicked()
	{
		// A null return tells the caller of open that the edit was cancelled. None of the system's
		// fields are touched.
		m_system = null;
		shlAquecimentoDePiscina.close();
	}
	
	protected void continueBtnClicked()
	{
		// check dialog data for erros
		String eff = effEdit.getText().trim();
		String parc = parcEdit.getText().trim();
		String power = powerEdit.getText().trim();
		
		// Zero defaults let the range check below run even after a parse failure, where the error
		// flag is already set.
		double effValue = 0, powerValue = 0, parcValue = 0;
		boolean error = false;
		
		try
		{
			// If any parse throws NumberFormatException, the remaining parses are skipped.
			effValue = DMath.toDouble(eff);
			powerValue = DMath.toDouble(power);
			parcValue = DMath.toDouble(parc);
		}
		catch(NumberFormatException e)
		{
			error = true;
		}
		
		// Efficiency and power only need to be non-negative. The portion must be within 0 to 1
		// inclusive, so 1 passes and 1.2 fails.
		if (effValue < 0 || powerValue < 0 || parcValue < 0 || parcValue > 1) error = true;
		
		if (error)
		{
			String mesg = "Existem campos com valores não válidos.\n";
			mesg += "Por favor corrija dos dados.";
			// The dialog stays open and nothing is written, so the user can correct the fields and
			// press Continue again.
			GUIAux.showWarningMessage(shlAquecimentoDePiscina, "Erro", mesg);
			return;
		}
		
		// collect the data
		if (m_isHeatPump)
		{
			m_system.m_isScop = btnScop.getSelection();
			m_system.m_useHeatPumpEren = btnEren.getSelection();
		}
		else
		{
			// Without a heat pump, both flags are cleared whatever state the hidden checkboxes
			// hold.
			m_system.m_isScop = false;;
			m_system.m_useHeatPumpEren = false;
		}
		
		m_system.m_isDefaultEfficiency = defaultYieldCheck.getSelection();
		// Stored exactly as typed or filled in, so with the default box ticked this is the percent
		// value shown in the field.
		m_system.m_efficiency = effValue;
		m_system.m_power = powerValue;
		m_system.m_neccPortion = parcValue;

		// Disposing the shell ends the loop in open, which then returns the updated system.
		shlAquecimentoDePiscina.close();
	}
}
