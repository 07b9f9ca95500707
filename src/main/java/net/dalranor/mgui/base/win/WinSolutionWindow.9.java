package net.dalranor.mgui.base.win;

import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.WindowData;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.envelope.den.NOcclusionEn;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.utils.DMath;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class WinSolutionWindow extends Dialog
{
	/**
	 * Set when a database solution is being edited. It is used only if no project solution is
	 * selected.
	 */
	private WindowSolutionItem m_selectedDBSol=null;	//the database solution selected
	private WindowSolution m_selectedProjSol=null;	//the window solution selected (contains all windows in a certain project data)
	private WindowSolutionItem m_singleProjectSolutionSelected=null;	//the window solution selected as project data, i.e. belonging to a single window
	/**
	 * -1 means no single window is selected, and edits then go to the whole project solution.
	 */
	private int m_windowNumberSelected=-1;
	private boolean m_iso10077DataShown = true;		//Is ISO data shown? If not, data does not have to be updated.
													//When ISO data is shown all U-value edit is forbidden, thus the method
													// uLstEdited() should not do anything. This variable records this condition.
	private boolean m_changed = false;
	
	private Shell shell;
	//The U-value edits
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
	
	private Button globalWindowData;
	private Button setURadio;
	
	private Button fromIndividualCheck;
	private Group calcExampleGroup;
	private Button showISOCalcExampleCheck;
	
	private Text interpolationUwdnEdit;
	private Button interpolationUwdnCheck;
	private Composite interpolationUwdnPanel;

	/* [begin] event handling */
	//U-value edits changed: store the values in the selected solution
	private void uLstEdited()
	{
		// The outer if has no braces, so the else binds to the inner null test. Edits are stored
		// only while ISO data is hidden; otherwise this method does nothing.
		if ( !m_iso10077DataShown )
			if ( m_selectedProjSol == null && m_selectedDBSol == null )
				return;
			else
			{
				// While setURadio is selected, the edits are not copied into any solution.
				if ( setURadio.getSelection() )
					return;
				// The first field is read before choosing the target. Each branch then compares
				// this value, from u11Edit, with index 0 of the fixed array before reading the
				// next field.
				String valTxt=u11Edit.getText();
				// An empty field counts as 0, so clearing a field stores 0 rather than failing to
				// parse.
				if ( valTxt.isEmpty() )
					valTxt = "0";
				double val = DMath.toDouble(valTxt);
				WindowSolutionItem winSol = null;
				try
				{
					// A selected project solution takes precedence over a database solution. The
					// database solution is updated only when no project solution is selected.
					if ( m_selectedProjSol != null )
					{
						// Edits apply to the whole project solution when global data is chosen or
						// when no window is selected (-1). Otherwise they apply to the selected
						// window's own item.
						if ( globalWindowData.getSelection() || m_windowNumberSelected == -1 )
						{
							// The fields form a grid named u<row><column>. Row 1..4 maps to array
							// index 0..3 (none, opaque curtain, high permeability, low
							// permeability), and column 1/2/3 maps to the fixed, swivel and run
							// arrays. The same mapping is used when the edits are filled in
							// interpolationUwdnEdited.
							if (m_selectedProjSol.getUwFixedOpn()[0] != val && checkUError(val))
							{
								m_selectedProjSol.getUwFixedOpn()[0] = val;
								m_changed = true;
							}
							valTxt=u21Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwFixedOpn()[1] != val && checkUError(val))
							{
								m_selectedProjSol.getUwFixedOpn()[1] = val;
								m_changed = true;
							}
							valTxt=u31Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwFixedOpn()[2] != val && checkUError(val))
							{
								m_selectedProjSol.getUwFixedOpn()[2] = val;
								m_changed = true;
							}
							valTxt=u41Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwFixedOpn()[3] != val && checkUError(val))
							{
								m_selectedProjSol.getUwFixedOpn()[3] = val;
								m_changed = true;
							}
									
							valTxt=u12Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwSwivelOpn()[0] != val && checkUError(val))
							{
								m_selectedProjSol.getUwSwivelOpn()[0] = val;
								m_changed = true;
							}
							valTxt=u22Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwSwivelOpn()[1] != val && checkUError(val))
							{
								m_selectedProjSol.getUwSwivelOpn()[1] = val;
								m_changed = true;
							}
							valTxt=u32Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwSwivelOpn()[2] != val && checkUError(val))
							{
								m_selectedProjSol.getUwSwivelOpn()[2] = val;
								m_changed = true;
							}
							valTxt=u42Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwSwivelOpn()[3] != val && checkUError(val))
							{
								m_selectedProjSol.getUwSwivelOpn()[3] = val;
								m_changed = true;
							}
									
							valTxt=u13Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwRunOpn()[0] != val && checkUError(val))
							{
								m_selectedProjSol.getUwRunOpn()[0] = val;
								m_changed = true;
							}
							valTxt=u23Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwRunOpn()[1] != val && checkUError(val))
							{
								m_selectedProjSol.getUwRunOpn()[1] = val;
								m_changed = true;
							}
							valTxt=u33Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwRunOpn()[2] != val && checkUError(val))
							{
								m_selectedProjSol.getUwRunOpn()[2] = val;
								m_changed = true;
							}
							valTxt=u43Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (m_selectedProjSol.getUwRunOpn()[3] != val && checkUError(val))
							{
								m_selectedProjSol.getUwRunOpn()[3] = val;	
								m_changed = true;
							}
						} else
						{
							// m_windowNumberSelected is not -1 here, so it is passed on as the
							// window number.
							winSol = m_selectedProjSol.getWindowSolution(m_windowNumberSelected);

							// val still holds the u11Edit value parsed before the try.
							if (winSol.getUwFixedOpn()[0] != val && checkUError(val))
							{
								winSol.getUwFixedOpn()[0] = val;
								m_changed = true;
							}
							valTxt=u21Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwFixedOpn()[1] != val && checkUError(val))
							{
								winSol.getUwFixedOpn()[1] = val;
								m_changed = true;
							}
							valTxt=u31Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwFixedOpn()[2] != val && checkUError(val))
							{
								winSol.getUwFixedOpn()[2] = val;
								m_changed = true;
							}
							valTxt=u41Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwFixedOpn()[3] != val && checkUError(val))
							{
								winSol.getUwFixedOpn()[3] = val;
								m_changed = true;
							}
									
							valTxt=u12Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwSwivelOpn()[0] != val && checkUError(val))
							{
								winSol.getUwSwivelOpn()[0] = val;
								m_changed = true;
							}
							valTxt=u22Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwSwivelOpn()[1] != val && checkUError(val))
							{
								winSol.getUwSwivelOpn()[1] = val;
								m_changed = true;
							}
							valTxt=u32Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwSwivelOpn()[2] != val && checkUError(val))
							{
								winSol.getUwSwivelOpn()[2] = val;
								m_changed = true;
							}
							valTxt=u42Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwSwivelOpn()[3] != val && checkUError(val))
							{
								winSol.getUwSwivelOpn()[3] = val;
								m_changed = true;
							}
									
							valTxt=u13Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwRunOpn()[0] != val && checkUError(val))
							{
								winSol.getUwRunOpn()[0] = val;
								m_changed = true;
							}
							valTxt=u23Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwRunOpn()[1] != val && checkUError(val))
							{
								winSol.getUwRunOpn()[1] = val;
								m_changed = true;
							}
							valTxt=u33Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwRunOpn()[2] != val && checkUError(val))
							{
								winSol.getUwRunOpn()[2] = val;
								m_changed = true;
							}
							valTxt=u43Edit.getText();
							if ( valTxt.isEmpty() )
								valTxt = "0";
							val = DMath.toDouble(valTxt);
							if (winSol.getUwRunOpn()[3] != val && checkUError(val))
							{
								winSol.getUwRunOpn()[3] = val;	
								m_changed = true;
							}
						}
					} else if ( m_selectedDBSol != null )
					{
						// The same grid mapping as in the project branch, applied to the database
						// solution.
						if (m_selectedDBSol.getUwFixedOpn()[0] != val && checkUError(val))
						{
							m_selectedDBSol.getUwFixedOpn()[0] = val;
							m_changed = true;
						}
						valTxt=u21Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwFixedOpn()[1] != val && checkUError(val))
						{
							m_selectedDBSol.getUwFixedOpn()[1] = val;
							m_changed = true;
						}
						valTxt=u31Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwFixedOpn()[2] != val && checkUError(val))
						{
							m_selectedDBSol.getUwFixedOpn()[2] = val;
							m_changed = true;
						}
						valTxt=u41Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwFixedOpn()[3] != val && checkUError(val))
						{
							m_selectedDBSol.getUwFixedOpn()[3] = val;
							m_changed = true;
						}
								
						valTxt=u12Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwSwivelOpn()[0] != val && checkUError(val))
						{
							m_selectedDBSol.getUwSwivelOpn()[0] = val;
							m_changed = true;
						}
						valTxt=u22Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwSwivelOpn()[1] != val && checkUError(val))
						{
							m_selectedDBSol.getUwSwivelOpn()[1] = val;
							m_changed = true;
						}
						valTxt=u32Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwSwivelOpn()[2] != val && checkUError(val))
						{
							m_selectedDBSol.getUwSwivelOpn()[2] = val;
							m_changed = true;
						}
						valTxt=u42Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwSwivelOpn()[3] != val && checkUError(val))
						{
							m_selectedDBSol.getUwSwivelOpn()[3] = val;
							m_changed = true;
						}
								
						valTxt=u13Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwRunOpn()[0] != val && checkUError(val))
						{
							m_selectedDBSol.getUwRunOpn()[0] = val;
							m_changed = true;
						}
						valTxt=u23Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwRunOpn()[1] != val && checkUError(val))
						{
							m_selectedDBSol.getUwRunOpn()[1] = val;
							m_changed = true;
						}
						valTxt=u33Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwRunOpn()[2] != val && checkUError(val))
						{
							m_selectedDBSol.getUwRunOpn()[2] = val;
							m_changed = true;
						}
						valTxt=u43Edit.getText();
						if ( valTxt.isEmpty() )
							valTxt = "0";
						val = DMath.toDouble(valTxt);
						if (m_selectedDBSol.getUwRunOpn()[3] != val && checkUError(val))
						{
							m_selectedDBSol.getUwRunOpn()[3] = val;	
							m_changed = true;
						}
					}
				}catch (NumberFormatException e)
				{
					// Each value stored before the bad field keeps its new value. Fields after it
					// are not read on this call.
					String mesg="O valor inserido não é válido";
					GUIAux.showWarningMessage(shell, "Erro",mesg);
				}
			}
	}
	
	/**
	 * Only negative values are rejected, so zero is accepted. The warning is shown once for each
	 * offending field.
	 */
	private boolean checkUError(double val)
	{
		if ( val < 0 )
		{
			String mesg="O valor não pode ser inferior a 0";
			GUIAux.showWarningMessage(shell, "Erro",mesg);
			return false;
		}
		return true;
	}
	
	/**
	 * Has no effect unless a project solution is selected.
	 */
	private void fromIndividualChecked()
	{
		if ( m_selectedProjSol != null )
		{
			m_selectedProjSol.setCalculatedComplexSolution( fromIndividualCheck.getSelection() );
			// The U value is reset to -1.0 before the edits are refreshed, so the edits show the
			// state after the mode switch.
			m_selectedProjSol.setUwAll(-1.0);
			updateSolutionUEdits();
			m_changed=true;
		}
	}
	
	private void showISOCalculationExample()
	{
		// Only the visibility of the example group changes; no solution data is touched.
		calcExampleGroup.setVisible(showISOCalcExampleCheck.getSelection());
	}
	
	/**
	 * Order matters here. The flag is stored first, because both the field update and the enable
	 * state read it back from the item.
	 */
	private void interpolationUwdnChecked()
	{
		if ( m_singleProjectSolutionSelected != null )
		{
			m_singleProjectSolutionSelected.setInterpolationITE50TableValues(interpolationUwdnCheck.getSelection());
			updateInterpolationFieldsData(m_singleProjectSolutionSelected);
			// While interpolated table values are used, the U edits are disabled, because their
			// contents come from the interpolation.
			enableUFields( !m_singleProjectSolutionSelected.isInterpolationITE50TableValues(),false);
			
			// Turning interpolation off restores the item's values first. interpolationUwdnEdited
			// then runs with the check cleared, skips parsing, and refreshes the edits from the
			// restored values.
			if ( !m_singleProjectSolutionSelected.isInterpolationITE50TableValues() )
			{
				WindowData.revertITE50WSInterpolationResults(m_singleProjectSolutionSelected);
				interpolationUwdnEdited();
			}
			
			m_changed=true;
		}
	}
	
	private void interpolationUwdnEdited()
	{
		// The edits are refreshed only when the stored values may have changed, either through a
		// new interpolation or because the check is off.
		boolean updateValues=false;
		if ( m_singleProjectSolutionSelected != null )
		{
			if ( interpolationUwdnCheck.getSelection() )
			{
				try
				{
					String vtext = interpolationUwdnEdit.getText().trim();
					// A blank thickness field falls back to 6.
					if ( vtext.isEmpty() )
						vtext="6";	//default value
					int value = Integer.parseInt( vtext );
					// Values below 1 are refused with a warning. Nothing is stored and the edits
					// are left as they were.
					if ( value < 1 )
						GUIAux.showWarningMessage(shell, "Erro", "O valor é muito baixo" );
					else
					{
						m_singleProjectSolutionSelected.setInterpolationITE50TableAirLayerThickness(value);
						// The air layer thickness must be set before the interpolation results are
						// created, because they are built from the item.
						WindowData.createITE50WSInterpolationResults(m_singleProjectSolutionSelected);
						updateValues = true;
					}
						
				} catch (NumberFormatException e)
				{
					// Decimal input such as "6.5" also lands here, because Integer.parseInt
					// accepts only whole numbers.
					GUIAux.showWarningMessage(shell, "Erro", "O valor não é um número inteiro válido" );
				}
			} else
			{
				updateValues = true;
			}
					
			if (updateValues)
			{
				//update the values shown
				double u11Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.NONE);
				double u12Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.NONE);
				double u13Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.RUN, NOcclusionEn.NONE);

				double u21Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.OPAQUE_COURTAIN);
				double u22Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.OPAQUE_COURTAIN);
				double u23Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.RUN, NOcclusionEn.OPAQUE_COURTAIN);

				double u31Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.HIGH_PERMEABILITY);
				double u32Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.HIGH_PERMEABILITY);
				double u33Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.RUN, NOcclusionEn.HIGH_PERMEABILITY);

				double u41Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.FIXED, NOcclusionEn.LOW_PERMEABILITY);
				double u42Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.SWIVEL, NOcclusionEn.LOW_PERMEABILITY);
				double u43Edit_v = m_singleProjectSolutionSelected.getUValue(OpeningTypeEn.RUN, NOcclusionEn.LOW_PERMEABILITY);
				
				// Only the displayed text is rounded, with DMath.roundf to 2 places. The item
				// keeps its unrounded values.
				u11Edit.setText( Double.toString( DMath.roundf(u11Edit_v, 2) ) );
				u12Edit.setText( Double.toString( DMath.roundf(u12Edit_v, 2) ) );
				u13Edit.setText( Double.toString( DMath.roundf(u13Edit_v, 2) ) );

				u21Edit.setText( Double.toString( DMath.roundf(u21Edit_v, 2) ) );
				u22Edit.setText( Double.toString( DMath.roundf(u22Edit_v, 2) ) );
				u23Edit.setText( Double.toString( DMath.roundf(u23Edit_v, 2) ) );

				u31Edit.setText( Double.toString( DMath.roundf(u31Edit_v, 2) ) );
				u32Edit.setText( Double.toString( DMath.roundf(u32Edit_v, 2) ) );
				u33Edit.setText( Double.toString( DMath.roundf(u33Edit_v, 2) ) );

				u41Edit.setText( Double.toString( DMath.roundf(u41Edit_v, 2) ) );
				u42Edit.setText( Double.toString( DMath.roundf(u42Edit_v, 2) ) );
				u43Edit.setText( Double.toString( DMath.roundf(u43Edit_v, 2) ) );
			}
		}
	}
	
	/**
	 * Visibility is set on the panel and on every child, so both are always shown or hidden
	 * together.
	 */
	private void interpolationAllowedCheck(WindowSolutionItem aWindowItem)
	{
		if ( WindowData.allowITE50WindowSolutionItemInterpolation(aWindowItem) )
		{
			interpolationUwdnPanel.setVisible(true);
			for ( Control ctr : interpolationUwdnPanel.getChildren() )
			{
				ctr.setVisible(true);
			}
			// The check box mirrors the item's stored flag whenever interpolation is allowed for
			// it.
			interpolationUwdnCheck.setSelection( aWindowItem.isInterpolationITE50TableValues() );
			updateInterpolationFieldsData(aWindowItem);
		} else
		{
			interpolationUwdnPanel.setVisible(false);
			for ( Control ctr : interpolationUwdnPanel.getChildren() )
			{
				ctr.setVisible(false);
			}
		}
		
		// The enable state is updated only for a single project window item, whether or not
		// interpolation is allowed. In other cases the U edits keep their current enable state.
		if (m_singleProjectSolutionSelected != null)
			enableUFields( !m_singleProjectSolutionSelected.isInterpolationITE50TableValues(), false);
	}
	
	private void hideInterpolationFields()
	{
		// This may run before the panel is created or after it is disposed, so both cases are
		// skipped.
		if (interpolationUwdnPanel != null && !interpolationUwdnPanel.isDisposed())
		{
			for ( Control ctr : interpolationUwdnPanel.getChildren() )
			{
				ctr.setVisible(false);
			}
			interpolationUwdnPanel.setVisible(false);
		}
	}
	
	/* [end] event handling */
}
