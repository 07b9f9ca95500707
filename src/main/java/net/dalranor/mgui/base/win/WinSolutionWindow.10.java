package net.dalranor.mgui.base.win;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.WindowData;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.project.Project;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * SWT dialog editing one window solution; m_changed records whether any edit reached the selected
 * solution so callers can tell if anything needs saving.
 */
public class WinSolutionWindow extends Dialog {
	
  private WindowSolution m_selectedProjSol = null;
  private WindowSolutionItem m_singleProjectSolutionSelected = null;
  private boolean m_changed = false; //false: nothing was changed, true: somehting has changed
  
  private Shell shell;
  
  private Text u21Edit;
  private Text u31Edit;
  private Text u41Edit;
  private Text u22Edit;
  private Text u23Edit;
  private Text u32Edit;
  private Text u42Edit;
  private Text u33Edit;
  private Text u43Edit;
  private Button uwFromISOCheck;
  private Button uwdnFromISOCheck;
  private Text interpolationUwdnEdit;
  private Button interpolationUwdnCheck;
  private Label interpolationUwdnUnitLbl;
  private Button setUwValuesInWindowsCheck;


  /**
   * Called to update the interpolation fields from the given window solution item.
   * @param aWindowItem the window solution item whose interpolation data is shown
   */
  private void updateInterpolationFieldsData(WindowSolutionItem aWindowItem) {
    
    //If allowed and done via ITE table
    if (WindowData.allowITE50WindowSolutionItemInterpolation(aWindowItem)) {
      if (aWindowItem.isInterpolationITE50TableValues()) {
        interpolationUwdnEdit.setEnabled(true);
        interpolationUwdnEdit.setText(String.valueOf(aWindowItem.getInterpolationITE50TableAirLayerThickness()));
        interpolationUwdnUnitLbl.setEnabled(true);
        interpolationUwdnCheck.setSelection(aWindowItem.isInterpolationITE50TableValues());
      }
      else {
        interpolationUwdnEdit.setEnabled(false);
        interpolationUwdnUnitLbl.setEnabled(false);
        interpolationUwdnEdit.setText("");
        interpolationUwdnCheck.setSelection(false);
      }
    }
    
    // Runs even when interpolation is not allowed, so the U fields always reflect the selected
    // item's table flag.
    if (m_singleProjectSolutionSelected != null) 
      enableUFields(!m_singleProjectSolutionSelected.isInterpolationITE50TableValues(), false);
    
  }
  
	/**
   * Event when the set Uw values in windows check box is checked.
   */
  private void setUwValuesInWindowsChecked() {
    if (m_selectedProjSol == null) {
      String mesg = "Apenas é possível selecionar a opção para soluções do projeto.";
      GUIAux.showWarningMessage(shell, "Solução", mesg);
      return;
    }
      
    // Returning when the flag already matches keeps a programmatic setSelection from marking the
    // dialog changed or re-running the refresh chain.
    if (m_selectedProjSol.mUserDefinedUw == setUwValuesInWindowsCheck.getSelection())
      return;
    
		
		m_selectedProjSol.mUserDefinedUw = setUwValuesInWindowsCheck.getSelection();

		//If selected this MUST force disabling the U from ISO10077 check box
		if (uwFromISOCheck.getSelection()) {
			// Clearing the check and then calling its handler by hand is needed because
			// setSelection does not fire a selection event in SWT, so the solution state would
			// otherwise not follow the box.
			uwFromISOCheck.setSelection(false);
			uwFromISOChecked();
		}

		updateGlobalWindowDataVisibility();
    updateSolutionUEdits();
    m_changed = true;
  }
    
  /**
   * Event when the uwdn from ISO 10077 check box is checked.
   */
  private void uwdnFromISOChecked() {
    // Only a real difference updates the solution, sets m_changed and refreshes the U fields;
    // repeated events with the same state do nothing.
    if (m_selectedProjSol.defaultCalculationByIso10077 != uwdnFromISOCheck.getSelection()) {
      m_selectedProjSol.defaultCalculationByIso10077 = uwdnFromISOCheck.getSelection();
      m_changed = true;
      updateIsoFieldsVisibility();
    }
  }

	/**
	 * Handles the update of this dialog fields.
	 * Uses the {@link #uwdnFromISOCheck} check box state for this.
	 */
	private void updateIsoFieldsVisibility() {
		boolean visible = true;
	    
	    if (uwdnFromISOCheck.getSelection())
	      visible = false;
    
	    // The U edits may not have been created yet; all nine are assumed to exist together, so
	    // only u21Edit is checked.
	    if (u21Edit != null) {
	      u21Edit.setVisible(visible);
	      u31Edit.setVisible(visible);
	      u41Edit.setVisible(visible);
	      u22Edit.setVisible(visible);
	      u32Edit.setVisible(visible);
	      u42Edit.setVisible(visible);
	      u23Edit.setVisible(visible);
	      u33Edit.setVisible(visible);
	      u43Edit.setVisible(visible);
	    }
	}
	
	/**
	 * Enables/disables the {@link #uwdnFromISOCheck} based on the {@link Project#m_defaultUwdnByISO10077}
	 */
  private void enableUwdnFromISOCheckIfPossible() {
    Project project = Globals.coreWorker.getActiveProject();
    // When the project forces the ISO 10077 default, the box is checked and locked so the user
    // cannot turn it off; otherwise its current selection is kept.
    if (project.m_defaultUwdnByISO10077) {
      uwdnFromISOCheck.setEnabled(false);
      uwdnFromISOCheck.setSelection(true);
    }
    else {
      uwdnFromISOCheck.setEnabled(true);
    }
  }

}
