/*
 * Edits the pool water heating settings of a Unit and shows the heating energy that the unit
 * reports. setUp must run first: it binds the unit, copies its values so canceled can restore
 * them, and loads the colors and fields. After that, every checkbox or text change writes straight
 * into the unit, then re-runs the enable and visibility rules and refreshes the energy label. Text
 * input is checked by checkField, which marks a field with BAD_COLOR when its input is rejected,
 * and isValid reads those colors back as the panel's validation state.
 */
package net.dalranor.mgui.base;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PoolWaterPanel extends Composite {
	private Unit m_unit = null; 
	/**
	 * Values copied from the unit in setUp; canceled writes them back because edits reach the unit
	 * immediately.
	 */
	private boolean m_hasPoolHeatingBack = false;
	private boolean m_daysOpenEqualOccBack = false;
	private double m_poolWaterConsumptionBack = 0.0; 
	private double m_poolWaterRecBack = 0.0;
	private double m_poolWaterTempBack = 0.0; 
	private double m_poolWaterRecTempBack = 0.0; 
	private int m_poolNumberDaysOpenBack = 0; 
	/**
	 * Both colors are set in setUp. A text field's foreground color is the only record of whether
	 * its last input was accepted.
	 */
	private Color OK_COLOR = null; 
	private Color BAD_COLOR = null; 
	private Text newWaterField;
	private Text recWaterField;
	private Text newWaterTempField;
	private Text recWaterTempField;
	private Text numberDaysWaterField;
	private Label lblLdia;
	private Label lblguaNova;
	private Button hasPoolWaterCheck;
	private Label lblNewLabel_1;
	private Label lblNewLabel_3;
	private Label lblRecirculao;
	private Label lblLdia_1;
	private Label lblNewLabel_2;
	private Label label;
	private Button daysEqualToOccCheck;
	private Label lblNewLabel;
	private Label lblNewLabel_5;
	private Label energyLabel;
	
	/**
	 * Create the composite.
	 */
	public PoolWaterPanel(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Font font = Globals.coreWorker.normalFont;
		
		Group grpAquecimentoDegua = new Group(this, SWT.NONE);
		grpAquecimentoDegua.setText("Aquecimento de água de piscina");
		grpAquecimentoDegua.setFont(font);
		// Six columns. Each water row is label, amount, "l/dia", "Δt", temperature and "ºC". The
		// checkboxes span all six columns; the day and energy rows split them 4+1+1 and 4+2.
		grpAquecimentoDegua.setLayout(new GridLayout(6, false));
		
		hasPoolWaterCheck = new Button(grpAquecimentoDegua, SWT.CHECK);
		hasPoolWaterCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				hasPoolWaterCheckChanged();
			}
		});
		hasPoolWaterCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		hasPoolWaterCheck.setText("Possui aquecimento de águas de piscina");
		hasPoolWaterCheck.setFont(font);
		
		lblguaNova = new Label(grpAquecimentoDegua, SWT.NONE);
		lblguaNova.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblguaNova.setText("Água nova");
		lblguaNova.setFont(font);
		
		newWaterField = new Text(grpAquecimentoDegua, SWT.BORDER);
		newWaterField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				newWaterFieldChanged();
			}
		});
		newWaterField.setFont(font);
		GridData gd_newWaterField = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_newWaterField.widthHint = 80;
		newWaterField.setLayoutData(gd_newWaterField);
		
		lblLdia = new Label(grpAquecimentoDegua, SWT.NONE);
		lblLdia.setText("l/dia");
		lblLdia.setFont(font);
		
		lblNewLabel_1 = new Label(grpAquecimentoDegua, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_1.setText("Δt");
		lblNewLabel_1.setFont(font);
		
		newWaterTempField = new Text(grpAquecimentoDegua, SWT.BORDER);
		newWaterTempField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				newWaterTempFieldChanged();
			}
		});
		newWaterTempField.setFont(font);
		GridData gd_newWaterTempField = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_newWaterTempField.widthHint = 50;
		newWaterTempField.setLayoutData(gd_newWaterTempField);
		
		lblNewLabel_3 = new Label(grpAquecimentoDegua, SWT.NONE);
		lblNewLabel_3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblNewLabel_3.setText("ºC");
		lblNewLabel_3.setFont(font);
		
		lblRecirculao = new Label(grpAquecimentoDegua, SWT.NONE);
		lblRecirculao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRecirculao.setText("Recirculação");
		lblRecirculao.setFont(font);
		
		recWaterField = new Text(grpAquecimentoDegua, SWT.BORDER);
		recWaterField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				recWaterFieldChanged();
			}
		});
		recWaterField.setFont(font);
		GridData gd_recWaterField = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_recWaterField.widthHint = 80;
		recWaterField.setLayoutData(gd_recWaterField);
		
		lblLdia_1 = new Label(grpAquecimentoDegua, SWT.NONE);
		lblLdia_1.setText("l/dia");
		lblLdia_1.setFont(font);
		
		lblNewLabel_2 = new Label(grpAquecimentoDegua, SWT.NONE);
		lblNewLabel_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_2.setText("Δt");
		lblNewLabel_2.setFont(font);
		
		recWaterTempField = new Text(grpAquecimentoDegua, SWT.BORDER);
		recWaterTempField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				recWaterTempFieldChanged();
			}
		});
		recWaterTempField.setFont(font);
		GridData gd_recWaterTempField = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_recWaterTempField.widthHint = 50;
		recWaterTempField.setLayoutData(gd_recWaterTempField);
		
		label = new Label(grpAquecimentoDegua, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label.setText("ºC");
		label.setFont(font);
		
		daysEqualToOccCheck = new Button(grpAquecimentoDegua, SWT.CHECK);
		daysEqualToOccCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				daysEqualToOccCheckChanged();
			}
		});
		daysEqualToOccCheck.setFont(font);
		daysEqualToOccCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		daysEqualToOccCheck.setText("O número de dias de aquecimento de águas é igual ao de ocupação");
		
		
		lblNewLabel = new Label(grpAquecimentoDegua, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		lblNewLabel.setText("Número de dias com aquecimento de água da piscina");
		lblNewLabel.setFont(font);
		

		numberDaysWaterField = new Text(grpAquecimentoDegua, SWT.BORDER);
		numberDaysWaterField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				numberDaysWaterFieldChanged();
			}
		});
		numberDaysWaterField.setFont(font);
		GridData gd_numberDaysWaterField = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_numberDaysWaterField.widthHint = 50;
		numberDaysWaterField.setLayoutData(gd_numberDaysWaterField);
		
		// Empty filler that takes the sixth column of the day-count row, so the energy row starts
		// on a new line.
		Label lblNewLabel_4 = new Label(grpAquecimentoDegua, SWT.NONE);
		lblNewLabel_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		
		
		lblNewLabel_5 = new Label(grpAquecimentoDegua, SWT.NONE);
		lblNewLabel_5.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		lblNewLabel_5.setText("Energia necessária para aquecimento de águas da piscina:");
		lblNewLabel_5.setFont(font);
		
		energyLabel = new Label(grpAquecimentoDegua, SWT.NONE);
		energyLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		// Placeholder text, replaced by updateEnergyResult when setUp loads the fields.
		energyLabel.setText("0");
		energyLabel.setFont(font);
		

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Must be called on the UI thread before the user can touch any widget, since every handler
	 * dereferences m_unit and uses the colors.
	 */
	public void setUp(Unit unit) {
		m_unit = unit;
		m_hasPoolHeatingBack = m_unit.getHasPoolHeating();
		m_daysOpenEqualOccBack = m_unit.getPoolDaysOpenByOccupationProfile();
		m_poolWaterConsumptionBack = m_unit.getPoolWaterConsumption(); 
		m_poolWaterRecBack = m_unit.getPoolWaterRec();
		m_poolWaterTempBack = m_unit.getPoolWaterTemp(); 
		m_poolWaterRecTempBack = m_unit.getPoolWaterRecTemp(); 
		m_poolNumberDaysOpenBack = m_unit.getPoolNumberDaysOpen();
		
		// Display.getCurrent returns null off the UI thread, which would make the next line throw.
		Display display = Display.getCurrent();
		OK_COLOR = display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		BAD_COLOR = display.getSystemColor(SWT.COLOR_RED);
		
		// update the fields
		hasPoolWaterCheck.setSelection(m_unit.getHasPoolHeating());
		// Each setText inside updateFields fires that field's modify handler, which reads m_unit
		// and the colors. That is why both are assigned above.
		updateFields();
		updateFieldsVisibility();
		
	}

	/**
	 * With heating off every field counts as valid. Otherwise one field still red from its last
	 * check fails the panel, including a field that has since been disabled, because disabled
	 * fields are not rechecked.
	 */
	public boolean isValid() {
		if (hasPoolWaterCheck.getSelection() == false)
			return true;
		if (newWaterField.getForeground().equals(BAD_COLOR))
			return false;
		if (recWaterField.getForeground().equals(BAD_COLOR))
			return false;
		if (newWaterTempField.getForeground().equals(BAD_COLOR))
			return false;
		if (recWaterTempField.getForeground().equals(BAD_COLOR))
			return false;
		if (numberDaysWaterField.getForeground().equals(BAD_COLOR))
			return false;
		return true;
	}

	public void accepted() {
	}

	/**
	 * Restores only the unit. The widgets keep showing the edited values.
	 */
	public void canceled() {
		// back to first val
		m_unit.setHasPoolHeating(m_hasPoolHeatingBack);
		m_unit.setPoolDaysOpenByOccupationProfile(m_daysOpenEqualOccBack);
		m_unit.setPoolWaterConsumption(m_poolWaterConsumptionBack);
		m_unit.setPoolWaterRec(m_poolWaterRecBack);
		m_unit.setPoolWaterTemp(m_poolWaterTempBack);
		m_unit.setPoolWaterRecTemp(m_poolWaterRecTempBack);
		m_unit.setPoolNumberDaysOpen(m_poolNumberDaysOpenBack);
	}

	/**
	 * Enables the water fields, their labels and the occupation checkbox only when heating is on.
	 */
	private void updateFieldsVisibility() {
		boolean genEnable = false; 
		if (hasPoolWaterCheck.getSelection())
			genEnable = true; 
		
		newWaterField.setEnabled(genEnable);
		recWaterField.setEnabled(genEnable);
		newWaterTempField.setEnabled(genEnable);
		recWaterTempField.setEnabled(genEnable);
		newWaterField.setEditable(genEnable);
		recWaterField.setEditable(genEnable);
		newWaterTempField.setEditable(genEnable);
		recWaterTempField.setEditable(genEnable);
		lblLdia.setEnabled(genEnable);
		lblguaNova.setEnabled(genEnable);
		lblNewLabel_1.setEnabled(genEnable);
		lblNewLabel_3.setEnabled(genEnable);
		lblRecirculao.setEnabled(genEnable);
		lblLdia_1.setEnabled(genEnable);
		lblNewLabel_2.setEnabled(genEnable);
		label.setEnabled(genEnable);
		daysEqualToOccCheck.setEnabled(genEnable);
		
		// For EHSC units the occupation option is cleared and hidden. After the first pass it is
		// both invisible and unselected, so later calls skip this block. The unit's own flag is
		// left unchanged.
		if (m_unit.getUnitType() == UnitTypeEn.EHSC) { // hide the occupation check for these units
			if (daysEqualToOccCheck.getVisible() || daysEqualToOccCheck.getSelection()) {
				daysEqualToOccCheck.setSelection(false);
				daysEqualToOccCheck.setVisible(false);
			}
		}
		else {
			// For other units the checkbox always mirrors the unit's flag. Setting it in code
			// fires no event, so this cannot loop back into daysEqualToOccCheckChanged.
			daysEqualToOccCheck.setSelection(m_unit.getPoolDaysOpenByOccupationProfile());
		}
		updateNumberDaysEnabled();
	}
	
	/**
	 * The day count is editable only when heating is on and either the unit is EHSC or the
	 * occupation box is unchecked. Example: heating on, a non-EHSC unit with the box checked
	 * leaves the field disabled.
	 */
	private void updateNumberDaysEnabled() {
		boolean enabled = false;
		if (hasPoolWaterCheck.getSelection()) {
			if (m_unit.getUnitType() == UnitTypeEn.EHSC) {
				enabled = true; 
			}
			else {
				if (daysEqualToOccCheck.getSelection() == false) {
					enabled = true; 
				}
				
			}
		}
		lblNewLabel.setEnabled(enabled);
		numberDaysWaterField.setEnabled(enabled);
		numberDaysWaterField.setEditable(enabled);
	}

	private void updateFields() {
		// Double.toString gives text such as "2.0", which checkField parses back without error.
		newWaterField.setText(Double.toString(m_unit.getPoolWaterConsumption()));
		recWaterField.setText(Double.toString(m_unit.getPoolWaterRec()));
		newWaterTempField.setText(Double.toString(m_unit.getPoolWaterTemp()));
		recWaterTempField.setText(Double.toString(m_unit.getPoolWaterRecTemp()));
		numberDaysWaterField.setText(Integer.toString(m_unit.getPoolNumberDaysOpen()));

		updateEnergyResult();
	}

	protected void hasPoolWaterCheckChanged() {
		m_unit.setHasPoolHeating(hasPoolWaterCheck.getSelection());
		updateFieldsVisibility();
	}

	protected void daysEqualToOccCheckChanged() {
		// only if pool is enabled and visible
		if (hasPoolWaterCheck.getSelection() && daysEqualToOccCheck.isVisible()) {
			m_unit.setPoolDaysOpenByOccupationProfile(daysEqualToOccCheck.getSelection());
			// Reloads the day count from the unit after the flag changes. This setText fires
			// numberDaysWaterFieldChanged while the field's enabled state is still the old one,
			// because updateFieldsVisibility only runs afterwards.
			numberDaysWaterField.setText(Integer.toString(m_unit.getPoolNumberDaysOpen()));
			updateFieldsVisibility();
		}
	}

	protected void newWaterFieldChanged() {
		// With heating off the text is not parsed, so any earlier red mark is cleared and the unit
		// keeps its value.
		if (hasPoolWaterCheck.getSelection() == false) {
			// draw it as normal; don't affect the value
			newWaterField.setForeground(OK_COLOR);
		} // hasPoolWater
		else { // active
			if (newWaterField.isEnabled()) {
				double value; 
				// A minimum of 0 and a NaN maximum mean any non-negative amount is accepted.
				value = checkField(newWaterField, 0.0, Double.NaN);
				// A rejected entry returns NaN. The unit then keeps its previous value while the
				// field stays red.
				if (Double.isNaN(value) == false) {
					m_unit.setPoolWaterConsumption(value);
				}
			} // enabled
		} // active
		// Runs in every case, even when the field was not parsed, so the enable state and energy
		// always follow the latest unit values.
		updateFieldsVisibility();
		updateEnergyResult();
	}
	
	protected void recWaterFieldChanged() {
		if (hasPoolWaterCheck.getSelection() == false) {
			// draw it as normal; don't affect the value
			recWaterField.setForeground(OK_COLOR);
		} // hasPoolWater
		else { // active
			if (recWaterField.isEnabled()) {
				double value; 
				value = checkField(recWaterField, 0.0, Double.NaN);
				if (Double.isNaN(value) == false) {
					m_unit.setPoolWaterRec(value);
				}
			} // enabled
		} // active
		updateFieldsVisibility();
		updateEnergyResult();
	}
	
	protected void newWaterTempFieldChanged() {
		if (hasPoolWaterCheck.getSelection() == false) {
			// draw it as normal; don't affect the value
			newWaterTempField.setForeground(OK_COLOR);
		} // hasPoolWater
		else { // active
			if (newWaterTempField.isEnabled()) {
				double value; 
				// The temperature difference for new water is limited to 0–40; for example "45"
				// turns the field red and is not stored.
				value = checkField(newWaterTempField, 0.0, 40.0);
				if (Double.isNaN(value) == false) {
					m_unit.setPoolWaterTemp(value);
				}
			} // enabled
		} // active
		updateFieldsVisibility();
		updateEnergyResult();
	}
	
	protected void recWaterTempFieldChanged() {
		if (hasPoolWaterCheck.getSelection() == false) {
			// draw it as normal; don't affect the value
			recWaterTempField.setForeground(OK_COLOR);
		} // hasPoolWater
		else { // active
			if (recWaterTempField.isEnabled()) {
				double value; 
				// The recirculation temperature difference has a narrower range, 0–20.
				value = checkField(recWaterTempField, 0.0, 20.0);
				if (Double.isNaN(value) == false) {
					m_unit.setPoolWaterRecTemp(value);
				}
			} // enabled
		} // active
		updateFieldsVisibility();
		updateEnergyResult();
	}
	
	protected void numberDaysWaterFieldChanged() {
		if (hasPoolWaterCheck.getSelection() == false) {
			// draw it as normal; don't affect the value
			numberDaysWaterField.setForeground(OK_COLOR);
		} // hasPoolWater
		else { // active
			if (numberDaysWaterField.isEnabled()) {
				double value; 
				// A day count of 0–365 is accepted.
				value = checkField(numberDaysWaterField, 0.0, 365.0);
				if (Double.isNaN(value) == false) {
					// The cast drops any fraction, so "12.7" is stored as 12 while the field still
					// shows 12.7.
					m_unit.setPoolNumberDaysOpen((int) value);
				}
			} // enabled
		} // active
		updateFieldsVisibility();
		updateEnergyResult();
	}

	/**
	 * Parses a field's text and checks it against inclusive bounds, where NaN disables a bound. It
	 * colors the field and returns the value, or NaN when the input is rejected.
	 */
	private double checkField(Text textField, double minValue, double maxValue) {
		String txt = textField.getText().trim();
		
		double value = Double.NaN; 
		boolean error = false;
		
		try {
			// Blank input counts as zero, so clearing a field with a 0 minimum stores 0 rather
			// than turning it red.
			if (txt.isEmpty())
				txt = "0";
			
			double val = DMath.toDouble(txt);
			if (Double.isNaN(minValue) == false) {
				if (val < minValue) error = true;
			}
			// Both bounds are inclusive: for the 0–365 day field, 365 passes and 365.5 fails.
			if (Double.isNaN(maxValue) == false) {
				if (val > maxValue) error = true;
			}
			if (error == false) {
				value = val; 
			}
		} // try
		catch (NumberFormatException e) {
			error = true;
		}
		if (error) {
			textField.setForeground(BAD_COLOR); 
		} // error
		else {
			textField.setForeground(OK_COLOR);
		}
		return value; 
	}

	private void updateEnergyResult() {
		// The energy comes from the unit, which already holds any value just accepted. The label
		// is built from DMath.roundf(value, 1) followed by " kWh.ano".
		double value = m_unit.getPoolHotWaterEnergy();
		energyLabel.setText(Double.toString(DMath.roundf(value, 1)) + " kWh.ano");
	}
}
