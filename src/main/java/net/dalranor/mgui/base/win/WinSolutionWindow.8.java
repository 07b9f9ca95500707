package net.dalranor.mgui.base.win;

import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.envelope.den.NOcclusionEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.mproj.envelope.den.ShutterTypeISO10077En;
import net.dalranor.utils.DMath;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for window solution settings: width, height, glass count, shutter
 * protection, occlusion and U-value input handling.
 */
public class WinSolutionWindow extends Dialog {

 	private Shell shell;
	
    /** Single U value field */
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
    
    /** Global checkbox */
    private Button globalWindowData;
	
	/** Calcula U através da ISO button */
	private Button uwFromISOCheck;
	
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
	
	/** width */
	private Text widthWinEdit;
	
	/** lenght */
	private Text lenghtWinEdit;
	
	/** n glass */
	private Text nGlassWinEdit;
	
	/** rsh of protection */
	private Text rshProtEdit;
    
	/** n occlusion combo */
	private Combo nOccCombo;
	
	/** protection combo */
	private Combo protectionCombo;
	
    
    /*
     *  ISO Data
     */
    private WindowSolutionItem m_selectedDBSol = null;
	private WindowSolution m_selectedProjSol = null;
	private WindowSolutionItem m_singleProjectSolutionSelected = null;
	private int m_windowNumberSelected = -1;
    
    private double m_isoWLenght = 1f;
    private double m_isoHLenght = 1f;
    private int m_isoNGlass = 1;
    private double m_isoRsh = 0f;
    private ShutterTypeISO10077En m_isoShutter = ShutterTypeISO10077En.SYSTEM1;
    private NOcclusionISO10077En  m_isoNocc = NOcclusionISO10077En.AVERAGE;
        
    /** ISO 10077 data shown? */
    private boolean m_iso10077DataShown = true;
	
	private boolean m_changed = false;
    
    
    
    
    /**
     * Empty text or a lone "." counts as 1. Negative values warn and keep the old width. Zero is
     * ignored without a warning. The ISO results are recomputed only when a positive value differs
     * from the stored one.
     */
    private void widthWinEdited() {
		try {
			String vstr = widthWinEdit.getText().trim();
			if (vstr.isEmpty() == true || vstr.equals(".") == true)
				vstr = "1";
			double val = DMath.toDouble(vstr);
			if (val < 0f) {
				String mesg = "O valor da largura da janela não pode ser igual ou inferior a 0";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			// The val > 0 guard is what makes zero a silent no-op, since the check above rejects
			// only negatives.
			if (val != m_isoWLenght && val > 0f) {
				m_isoWLenght = val;
				//change it
				updateIsoResults();
				
			}
        } catch (NumberFormatException e) {
            String mesg = "O valor da largura da janela não é válido";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

    /**
     * Height follows the same rules as width. Empty or "." becomes 1, negatives warn, zero is
     * ignored, and results are recomputed only on a real change.
     */
    private void lenghtWinEdited() {
		try {
			String vstr = lenghtWinEdit.getText().trim();
			if (vstr.isEmpty() == true || vstr.equals(".") == true)
				vstr = "1";
			double val = DMath.toDouble(vstr);
			if (val < 0f) {
				String mesg = "O valor da altura da janela não pode ser igual ou inferior a 0";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			if (val != m_isoHLenght && val > 0f) {
				m_isoHLenght = val;
				//change it
				updateIsoResults();
				
			}
        } catch (NumberFormatException e) {
            String mesg = "O valor da altura da janela não é válido";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

    /**
     * Whole numbers only, so "2.5" takes the NumberFormatException path. Empty text counts as 1.
     * Zero and negatives are rejected with a warning.
     */
    private void nGlassWinEdited() {
		try {
			String vstr = nGlassWinEdit.getText().trim();
			if (vstr.isEmpty() == true)
				vstr = "1";
			int val = Integer.parseInt(vstr);
			if (val <= 0) {
				String mesg = "O valor do número de vidros da janela não poder ser igual ou inferior a 0";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			if (val != m_isoNGlass) {
				m_isoNGlass = val;
				//change it
				updateIsoResults();
			}
        } catch (NumberFormatException e) {
            String mesg = "O valor do número de vidros da janela não é válido";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

    /**
     * A name that fromName does not recognise returns null and is ignored. Reselecting the current
     * type exits before the Rsh field is touched.
     */
    private void protectionComboChanged() {
		String text = protectionCombo.getText();
		// convert the text to the new value
		ShutterTypeISO10077En stype = ShutterTypeISO10077En.fromName(text);
		if (stype != null) {
			if (m_isoShutter == stype)
				return;
			m_isoShutter = stype;
			// Only OTHER lets the user type Rsh; it shows the stored m_isoRsh, which starts at 0.
			// Preset types show their own toRsh() read-only and leave m_isoRsh as it is. Switching
			// back to OTHER therefore restores the last typed value.
			if (m_isoShutter == ShutterTypeISO10077En.OTHER) {
				rshProtEdit.setText(Double.toString(m_isoRsh));
				rshProtEdit.setEditable(true);
			} else {
				rshProtEdit.setText(Double.toString(
						m_isoShutter.toRsh()));
				rshProtEdit.setEditable(false);
			}
			// change it
			updateIsoResults();
		}
	}

    private void rshProtEdited() {
		String text = rshProtEdit.getText().trim();
		try {
			double val = DMath.toDouble(text);
			if (val < 0) {
				String mesg = "O valor do Rsh não pode ser inferior a 0";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			if (m_isoRsh == val) {
				return;
			}
			m_isoRsh = val;
			//change it
			updateIsoResults();
        } catch (NumberFormatException e) {
            String mesg = "O valor do Rsh não é válido";
            GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

    /**
     * The occlusion layout is refreshed before the results are recomputed, so the results come
     * from the updated layout.
     */
    private void nOccComboChanged() {
		String text = nOccCombo.getText();
		// convert the text to the new value
		NOcclusionISO10077En nocc = NOcclusionISO10077En.fromName(text);
		if (nocc != null) {
			if (m_isoNocc == nocc)
				return;
			m_isoNocc = nocc;
			//change layout
			updateISONoccValues();
			// change it
			updateIsoResults();
		}
	}

	/**
     * Set U radiobutton data
     */
    private void setURadioChecked() {
		// A project solution takes priority over a database solution, and the database branch runs
		// only when no project solution is set. Checking the radio sets a single U of 5.
		// Unchecking it writes -1.
		boolean selected = setURadio.getSelection();
		if (m_selectedProjSol != null) {
			// In global mode only the U value is written, and onlyOneU is left as it is. The
			// per-window and database branches set both.
			if ( globalWindowData.getSelection() ) {
				//update the global solution
				if( selected ) {
					m_selectedProjSol.setUwAll(5f);
				}else {
					m_selectedProjSol.setUwAll(-1f);
				}
			}
			else {
				//a window of the solution must be selected
				if( m_windowNumberSelected == -1 ) {
					// With no window chosen the radio is flipped back to its previous state. The
					// method returns before updateSolutionUEdits, so the fields are not refreshed.
					String mesg = "Necessita de seleccionar um vão da solução primeiro.";
					GUIAux.showWarningMessage(shell, "Erro", mesg);
					setURadio.setSelection(!selected);
					return;
				}
				WindowSolutionItem sol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
				if( sol != null ) {
					if( selected ) {
						sol.setUwAll(5f);
						sol.setOnlyOneU(true);
					}
					else {
						sol.setUwAll(-1f);
						sol.setOnlyOneU(false);
					}
				}
			}
		}
		else if (m_selectedDBSol != null) {
			if( selected ) {
				m_selectedDBSol.setUwAll(5f);
				m_selectedDBSol.setOnlyOneU(true);
			}else {
				m_selectedDBSol.setUwAll(-1f);
				m_selectedDBSol.setOnlyOneU(false);
			}
		}
		//update the fields
		updateSolutionUEdits();
	}

	/**
	 * Labels and the twelve U fields are toggled together. When clearing is asked for, the text is
	 * emptied before the fields are enabled or disabled. The single U field is not handled here.
	 */
	private void enableUFields(boolean _enable, boolean _clearAlso) {
		lblO1.setEnabled(_enable);
		lblO2.setEnabled(_enable);
		lblO3.setEnabled(_enable);
		lblO4.setEnabled(_enable);
		lblO5.setEnabled(_enable);
		lblO6.setEnabled(_enable);
		lblO7.setEnabled(_enable);
		lblO8.setEnabled(_enable);
		lblO9.setEnabled(_enable);
		lblO10.setEnabled(_enable);
		lblO11.setEnabled(_enable);
		lblO12.setEnabled(_enable);
		lblO13.setEnabled(_enable);
		lblO14.setEnabled(_enable);
		lblO15.setEnabled(_enable);
		lblO16.setEnabled(_enable);
		lblO17.setEnabled(_enable);
		if( _clearAlso ) {
			u11Edit.setText("");
			u12Edit.setText("");
			u13Edit.setText("");
			u21Edit.setText("");
			u22Edit.setText("");
			u23Edit.setText("");
			u31Edit.setText("");
			u32Edit.setText("");
			u33Edit.setText("");
			u41Edit.setText("");
			u42Edit.setText("");
			u43Edit.setText("");
		}
		u11Edit.setEnabled(_enable);
		u12Edit.setEnabled(_enable);
		u13Edit.setEnabled(_enable);
		u21Edit.setEnabled(_enable);
		u22Edit.setEnabled(_enable);
		u23Edit.setEnabled(_enable);
		u31Edit.setEnabled(_enable);
		u32Edit.setEnabled(_enable);
		u33Edit.setEnabled(_enable);
		u41Edit.setEnabled(_enable);
		u42Edit.setEnabled(_enable);
		u43Edit.setEnabled(_enable);
	}
	/**
     * Update the solution U edit data
     */
    private void updateSolutionUEdits() {
		
		//data to fill if there are values to be displayed
		boolean onlyOneU = false;
		// Fallback shown in the single U field when no solution supplies a value.
		double uwdnAll = 5f;
		//reset
		m_singleProjectSolutionSelected = null;
		
		//hide interpolation fields
		hideInterpolationFields();
		
		//is the uw user defined?
		boolean uwDefinedByUser = false;
		// A user-defined Uw on the project solution locks every U control and clears its text. It
		// also marks the ISO data as hidden, so the filling branch below is skipped.
		if( m_selectedProjSol != null && m_selectedProjSol.mUserDefinedUw == true ) {
			uwDefinedByUser = true;
		}
		
		//disable
		if( uwDefinedByUser == true ) {
			enableUFields(false, true);
			//disable the check box
			m_iso10077DataShown = false;
			uwFromISOCheck.setSelection(false);
			uwFromISOCheck.setEnabled(false);
			//uncheck the u radio
			setURadio.setSelection(false);
			setURadio.setEnabled(false);
			//field and check
			uEdit.setText("");
			uEdit.setEnabled(false);
		}
		else {
			//enable by default all fields
			uwFromISOCheck.setEnabled(true);
			//only if not null
			if( setURadio != null && setURadio.isDisposed() == false ) {
				setURadio.setEnabled(true);
			}
			if( uEdit != null && uEdit.isDisposed() == false ) {
				uEdit.setEnabled(true);
			}
			//
			//fetch the necessary info
			//
			if (m_selectedProjSol != null) {
				if( globalWindowData.getSelection() ) {
					//all data
					onlyOneU = m_selectedProjSol.isOnlyOneU();
					uwdnAll = m_selectedProjSol.getUwdnAll();
				}
				else {
					//if single window selected then within a project
					WindowSolutionItem sol = m_selectedProjSol.getWindowSolution( m_windowNumberSelected );
					if( sol != null ) {
						onlyOneU = sol.isOnlyOneU();
						uwdnAll = sol.getUwAll();
					}
				}
			}else if (m_selectedDBSol != null) {
				onlyOneU = m_selectedDBSol.isOnlyOneU();
				uwdnAll = m_selectedDBSol.getUwAll();
			}
			//set the values to the fields only if it isn't shown the iso standard data
			if( (m_selectedProjSol != null || m_selectedDBSol != null) ) {
				// Values are written only while the ISO 10077 data is hidden. Otherwise the U
				// fields are left as they are.
				if( m_iso10077DataShown == false ) {
					//configure part
					if( 
							(m_selectedProjSol != null && globalWindowData.getSelection() && m_selectedProjSol.isCalculatedComplexSolution()) 
							|| 
							(m_windowNumberSelected == -1 && globalWindowData.getSelection() == false ) 
							) {
						//an advanced user defined solution disable all this options
						//disable also the u edit
						enableUFields(false,true);
						uEdit.setEnabled(false);
						//disable the u set radio
						setURadio.setEnabled(false);
					}
					else {
						setURadio.setEnabled(true);
					}
					//
					if( onlyOneU ) {
						setURadio.setSelection(true);
						if( (globalWindowData.getSelection() == false || m_selectedProjSol.isCalculatedComplexSolution() == false) ) {
							uEdit.setEnabled(true);
							enableUFields(false,true);
						}
						uEdit.setText( Double.toString( uwdnAll ) );
					}
					else {
						setURadio.setSelection(false);
						uEdit.setText("");
						if( (globalWindowData.getSelection() == false || (m_selectedProjSol != null && m_selectedProjSol.isCalculatedComplexSolution() == false) )) {
							uEdit.setEnabled(false);
							enableUFields(true,false);
						}
						//place the values
						double u11Edit_v = 0f;
						double u12Edit_v = 0f;
						double u13Edit_v = 0f;
						double u21Edit_v = 0f;
						double u22Edit_v = 0f;
						double u23Edit_v = 0f;
						double u31Edit_v = 0f;
						double u32Edit_v = 0f;
						double u33Edit_v = 0f;
						double u41Edit_v = 0f;
						double u42Edit_v = 0f;
						double u43Edit_v = 0f;
						if (m_selectedProjSol != null) {
							if( globalWindowData.getSelection() == false && m_windowNumberSelected != -1 ) {
								//load the data individually from the currently selected solution
								WindowSolutionItem single_sol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
								if( single_sol != null ) {
									u11Edit_v = single_sol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.NONE);
									u12Edit_v = single_sol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.NONE);
									u13Edit_v = single_sol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.NONE);
									u21Edit_v = single_sol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.OPAQUE_COURTAIN);
									u22Edit_v = single_sol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.OPAQUE_COURTAIN);
									u23Edit_v = single_sol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.OPAQUE_COURTAIN);
									u31Edit_v = single_sol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.HIGH_PERMEABILITY);
									u32Edit_v = single_sol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.HIGH_PERMEABILITY);
									u33Edit_v = single_sol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.HIGH_PERMEABILITY);
									u41Edit_v = single_sol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.LOW_PERMEABILITY);
									u42Edit_v = single_sol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.LOW_PERMEABILITY);
									u43Edit_v = single_sol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.LOW_PERMEABILITY);
									//set it here
									m_singleProjectSolutionSelected = single_sol;
									//check the interpolation data
									interpolationAllowedCheck( single_sol );
								}
							}
							else {
								//load the data of the whole solution
								u11Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.NONE);
								u12Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.NONE);
								u13Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.NONE);
								u21Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.OPAQUE_COURTAIN);
								u22Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.OPAQUE_COURTAIN);
								u23Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.OPAQUE_COURTAIN);
								u31Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.HIGH_PERMEABILITY);
								u32Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.HIGH_PERMEABILITY);
								u33Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.HIGH_PERMEABILITY);
								u41Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.LOW_PERMEABILITY);
								u42Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.LOW_PERMEABILITY);
								u43Edit_v = m_selectedProjSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.LOW_PERMEABILITY);
							}
						}
						else if( m_selectedDBSol != null ) {
							u11Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.NONE);
							u12Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.NONE);
							u13Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.NONE);
							u21Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.OPAQUE_COURTAIN);
							u22Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.OPAQUE_COURTAIN);
							u23Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.OPAQUE_COURTAIN);
							u31Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.HIGH_PERMEABILITY);
							u32Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.HIGH_PERMEABILITY);
							u33Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.HIGH_PERMEABILITY);
							u41Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.LOW_PERMEABILITY);
							u42Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.LOW_PERMEABILITY);
							u43Edit_v = m_selectedDBSol.getUValue(OpeningTypeEn.RUN, NOcclusionEn.LOW_PERMEABILITY);
						} //m_selectedDBSol != null
						//change the values
						u11Edit.setText(Double.toString( DMath.roundf( u11Edit_v , 2) ) );
						u12Edit.setText(Double.toString( DMath.roundf( u12Edit_v , 2) ) );
						u13Edit.setText(Double.toString( DMath.roundf( u13Edit_v , 2) ) );
						u21Edit.setText(Double.toString( DMath.roundf( u21Edit_v , 2) ) );
						u22Edit.setText(Double.toString( DMath.roundf( u22Edit_v , 2) ) );
						u23Edit.setText(Double.toString( DMath.roundf( u23Edit_v , 2) ) );
						u31Edit.setText(Double.toString( DMath.roundf( u31Edit_v , 2) ) );
						u32Edit.setText(Double.toString( DMath.roundf( u32Edit_v , 2) ) );
						u33Edit.setText(Double.toString( DMath.roundf( u33Edit_v , 2) ) );
						u41Edit.setText(Double.toString( DMath.roundf( u41Edit_v , 2) ) );
						u42Edit.setText(Double.toString( DMath.roundf( u42Edit_v , 2) ) );
						u43Edit.setText(Double.toString( DMath.roundf( u43Edit_v , 2) ) );
						
					}
				}
			}
		}
		
		
	}

    
    /**
     * Fires when a change is done to the UWDN field
     */
    private void uwdnEdited() {
    	// This acts only in single-U mode, with ISO data hidden and a solution selected.
    	if( m_iso10077DataShown == false ) {
    		if( m_selectedProjSol != null || m_selectedDBSol != null ) {
    			if( setURadio.getSelection() ) {
    				String valTxt = uEdit.getText();
    				// Empty text becomes 0, which is then rejected by the check below, so clearing
    				// the field warns rather than saving.
    				if( valTxt.isEmpty() )
    					valTxt = "0";
    				double val = DMath.toDouble(valTxt);
    				if( val <= 0f ) {
    					String mesg = "O valor do U da solução não pode ser inferior a 0";
    					GUIAux.showWarningMessage(shell, "Erro", mesg);
    					return;
    				}
    				
    				// In global mode and for database solutions an unchanged value returns early,
    				// leaving m_changed untouched. The per-window path has no such check.
    				if (m_selectedProjSol != null) {
    					if( globalWindowData.getSelection() ) {
	    					if (m_selectedProjSol.getUwdnAll() == val) {
								return;
	    					}
	    					//value changed
	    					m_selectedProjSol.setUwAll(val);
						}
						else {
							//update the selected window of the solution
							WindowSolutionItem sol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);
							if( sol != null ) {
	    						sol.setUwAll(val);
							}
						}
					} else if (m_selectedDBSol != null) {
						if ( m_selectedDBSol.getUwAll() == val) {
							return;
    					}
    					//value changed
    					m_selectedDBSol.setUwAll(val);
					}
					
    				// This is reached after any write, and also when the window lookup returned
    				// null and nothing was written.
    				m_changed = true;
    			}
    		}
    	}
	}

}
