/*
 * Modal dialog that edits the fuel costs of the active project on a working copy. setUp clones
 * each project fuel into mFuelLst; the combo picks a fuel by name and the text field edits that
 * copy's cost. Key release validates and stores the value as the user types, and focus loss
 * reports bad input. Accept copies each cost back to the project fuel with the same id, while
 * Cancel drops the copy. The two predefined buttons either replace the working copy from the fuel
 * database or write its prices to it.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Project;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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

class FuelCostWindow extends Dialog
{
	/**
	 * Working copy edited by the dialog. It stays null when there is no active project, and
	 * loadBtnClicked replaces it entirely.
	 */
	private List<Fuel> mFuelLst = null;
	private Object result;
	private Shell shell;
	private Label label;
	private Combo fuelCombo;
	private Label label_20;
	private Label label_23;
	private Text fuelCostEdit;
	private Button acceptBtn;
	private Button cancelBtn;
	private Button preDefSaveBtn;
	private Button preDefLoadBtn;
	private Composite composite;

	/**
	 * Create the dialog.
	 * @param aParent
	 */
	FuelCostWindow(Shell aParent)
	{
		super(aParent);
		setText("Custo combustivel");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	public Object open() 
	{
		createContents();
		shell.open();
		this.shell.layout();
		Display display = getParent().getDisplay();
		this.setUp();
		while (!this.shell.isDisposed()) 
		{
			try { if (!display.readAndDispatch()) display.sleep(); }
			catch (Exception e) { Globals.coreWorker.sendCrashError(e, true); }
		}
		return this.result;
	}
	
	/**
	 * Create contents of the dialog.
	 */
	private void createContents()
	{
		this.shell = new Shell(this.getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		shell.setFont(font);
		shell.setSize(230, 196);
		// Two columns: headings sit above the combo and the cost field, and each button row spans
		// both columns.
		GridLayout gl_shell = new GridLayout(2, false);
		this.shell.setLayout(gl_shell);

		this.label = new Label(shell, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		label.setFont(fontBold);
		label.setText("Definir os custos de combustível");

		this.label_20 = new Label(shell, SWT.NONE);
		label_20.setFont(font);
		label_20.setText("Combustivel");
		this.label_23 = new Label(shell, SWT.NONE);
		label_23.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		label_23.setFont(font);
		label_23.setText("\u20AC/kWh");
		this.fuelCombo = new Combo(shell, SWT.BORDER | SWT.READ_ONLY);
		fuelCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		fuelCombo.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				fuelComboChanged();
			}
		});
		fuelCombo.setFont(font);
		this.fuelCostEdit = new Text(shell, SWT.BORDER | SWT.SINGLE);
		// Validation runs on key release, so each keystroke recolours the field and stores a valid
		// value straight into the working copy.
		this.fuelCostEdit.addKeyListener(new KeyAdapter() 
		{
			@Override
			public void keyReleased(KeyEvent arg0) 
			{
				fuelCostChanging();
			}
		});
		GridData gd_fuelCostEdit = new GridData(SWT.LEAD, SWT.CENTER, false, false, 1, 1);
		gd_fuelCostEdit.widthHint = 50;
		fuelCostEdit.setLayoutData(gd_fuelCostEdit);
		// Focus loss is the point where bad input is reported; forceFocus in the accept and save
		// handlers relies on this listener to commit a pending edit.
		fuelCostEdit.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				fuelCostEdited();
			}
		});
		this.fuelCostEdit.setFont(font);
		
		this.preDefSaveBtn = new Button(shell, SWT.PUSH);
		GridData gd_preDefSaveBtn = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_preDefSaveBtn.widthHint = 200;
		this.preDefSaveBtn.setLayoutData(gd_preDefSaveBtn);
		this.preDefSaveBtn.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				saveBtnClicked();
			}
		});
		this.preDefSaveBtn.setFont(font);
		this.preDefSaveBtn.setText("Gravar como pré-definido");
		
		this.preDefLoadBtn = new Button(shell, SWT.PUSH);
		GridData gd_preDefLoadBtn = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_preDefLoadBtn.widthHint = 200;
		this.preDefLoadBtn.setLayoutData(gd_preDefLoadBtn);
		this.preDefLoadBtn.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				loadBtnClicked();
			}
		});
		this.preDefLoadBtn.setFont(font);
		this.preDefLoadBtn.setText("Ler dados pré-definidos");

		this.composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		this.composite.setLayout(gl_composite);
		this.composite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 2, 1));
		this.cancelBtn = new Button(composite, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 100;
		this.cancelBtn.setLayoutData(gd_cancelBtn);
		this.cancelBtn.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				cancelBtnClicked();
			}
		});
		this.cancelBtn.setFont(font);
		this.cancelBtn.setText("Cancelar");
		this.acceptBtn = new Button(composite, SWT.PUSH);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 100;
		this.acceptBtn.setLayoutData(gd_acceptBtn);
		this.acceptBtn.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				acceptBtnClicked();
			}
		});
		this.acceptBtn.setFont(font);
		this.acceptBtn.setText("Aceitar");
		
		GUIAux.packWindow(this.shell);
	}

	/**
	 * forceFocus takes focus from the cost field, which fires its focusLost listener and commits
	 * any pending text before the copy below. Each project fuel takes the cost of the first
	 * working fuel with an equal id. Project fuels with no match, such as ones skipped by a failed
	 * clone or missing from a loaded database list, keep their cost.
	 */
	private void acceptBtnClicked()
	{
		this.shell.forceFocus();
		Project currProj = Globals.coreWorker.getActiveProject();
		for (Fuel fuel : currProj.getFuelLst())
		{
			for(Fuel mfuel : this.mFuelLst)
			{
				if (mfuel.id == fuel.id)
				{
					fuel.cost = mfuel.cost;
					break;
				}
			}
		}
		this.shell.close();		
	}
	
	private void cancelBtnClicked()
	{
		this.shell.close();
	}
	
	/**
	 * Shows the cost of the first working fuel whose name equals the combo text and resets the
	 * colour that an invalid entry turned red. With no match, the field is left as it is.
	 */
	private void fuelComboChanged()
	{
		String curr_name = this.fuelCombo.getText().trim();
		for(Fuel fuel : this.mFuelLst)
		{
			if (fuel.name.equals(curr_name) == true)
			{
				this.fuelCostEdit.setText(Double.toString(DMath.roundf(fuel.cost, 4)));
				fuelCostEdit.setForeground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND));				
				break;
			}
		}
	}
	
	/**
	 * An empty field counts as 0.0. An invalid value only turns the text red and returns, so the
	 * stored cost keeps the last valid value. Every fuel sharing the selected name gets the new
	 * cost, since the loop does not stop at the first match.
	 */
	private void fuelCostChanging()
	{
		double price_val = 0.0d;
		try
		{
			String priceTxt = this.fuelCostEdit.getText().trim();
			if (priceTxt.isEmpty())
				priceTxt = "0.0";
			price_val = DMath.toDouble(priceTxt);
		}
		catch (NumberFormatException nfe)
		{
			this.fuelCostEdit.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			return;
		}
		this.fuelCostEdit.setForeground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND));
		String curr_name = this.fuelCombo.getText().trim();
		for(Fuel fuel : this.mFuelLst)
		{
			if (fuel.name.equals(curr_name) == true)
			{
				fuel.cost = price_val;
			}
		}
	}

	/**
	 * Uses the same parse as fuelCostChanging, but on failure it warns and then calls
	 * fuelComboChanged to put the stored cost back in the field. Example: typing "0.12" then "x"
	 * stores 0.12 on the earlier key releases and turns "0.12x" red. On leaving the field, the
	 * warning appears and the stored cost is shown again.
	 */
	private void fuelCostEdited()
	{
		double price_val = 0.0d;
		try
		{
			String priceTxt = this.fuelCostEdit.getText().trim();
			if (priceTxt.isEmpty())
				priceTxt = "0.0";
			price_val = DMath.toDouble(priceTxt);
		}
		catch (NumberFormatException nfe)
		{
			GUIAux.showWarningMessage(shell, "Erro", "O valor do preço do combustível não é válido");
			this.fuelComboChanged();
			return;
		}
		String curr_name = this.fuelCombo.getText().trim();
		for(Fuel fuel : this.mFuelLst)
		{
			if (fuel.name.equals(curr_name) == true)
			{
				fuel.cost = price_val;
			}
		}
	}
	
	/**
	 * Discards the current working copy, including unsaved edits, and refills the combo from the
	 * database list. If that list is empty, select(0) selects nothing and the cost field keeps its
	 * old text.
	 */
	private void loadBtnClicked()
	{
		try
		{
			this.fuelCombo.removeAll();
			this.mFuelLst = DataTypesDBase.getFuelDataLst(null);
			for(Fuel fuel : this.mFuelLst)
			{
				this.fuelCombo.add(fuel.name);
			}
			this.fuelCombo.select(0);
			this.fuelComboChanged();
		}
		catch (EUserException e)
		{
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	/**
	 * forceFocus first commits a pending edit through focusLost, so the prices written are the
	 * ones shown. Success is reported through the same message helper used for errors.
	 */
	private void saveBtnClicked()
	{
		this.shell.forceFocus();
		try
		{
			DataTypesDBase.addFuelPricesToDB(this.mFuelLst, null);
			GUIAux.showWarningMessage(shell, "Actualização", "Base de dados actualizada com sucesso.");
		}
		catch (EUserException e)
		{
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	/**
	 * Does nothing without an active project, leaving mFuelLst null and the combo empty. A fuel
	 * whose clone throws CloneNotSupportedException is skipped without notice, so it is absent
	 * from the combo and accept leaves it untouched. Selecting item 0 in code fires no selection
	 * event, so fuelComboChanged is called directly to fill the cost field.
	 */
	private void setUp()
	{
		Project curr_proj = Globals.coreWorker.getActiveProject();
		
		if (curr_proj == null)
			return;
		this.mFuelLst = new ArrayList<Fuel>();
		for(Fuel fuel : curr_proj.getFuelLst())
			try { this.mFuelLst.add(fuel.clone()); } 
			catch (CloneNotSupportedException e) {}
		for(Fuel fuel : this.mFuelLst) { this.fuelCombo.add(fuel.name); }
		this.fuelCombo.select(0);
		this.fuelComboChanged();

	}
}
