package net.dalranor.mgui.base.surr;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.BlindBoxPermEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingSolutionTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;

import org.eclipse.swt.SWT;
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

/**This class creates a window that allows the user to automatically create blind box surroundings for the unit based on the already defined window characteristics.
 * 
 *
 */
class CreateAutoBlindBoxesWindow extends Dialog {

	/**Nominal blind box height
	 */
	double defHeight = 30.0;
	
	/**Default nominal extra width of the blind box.  The extra width represents the extra width (in cm len/2 len/2) that the blind box has in respect to the window.
	 */
	double defExtraWidth = 20.0; 
	
	/**
	 * Contains the results of this dialog window.
	 */
	private int result;
	
	/**
	 * SWT shell.
	 */
	private Shell shell;
	
	/**Combo which specifies the solution for the blind box solutions.
	 */
	private Combo solutionCombo;

	/**
	 * Blind box height.
	 */
	private Text height;
	
	/**
	 * Extra blind box width.
	 */
	private Text extraWidth;
	
	/**Button that indicates if the existing blind boxes in the surroundings list should be cleared
	 * 
	 * @wbp.nls.exclude
	 */
	private Button clearExistingBlindBoxes;
	
	/**Button that indicates if the blind boxes should be present as resistances that discount the surroundings where the windows are discounted. 
	 * @wbp.nls.exclude
	 */
	private Button discountBlindBoxes;
	
	/**
	 * Surroundings list
	 */
	List<Surrounding> surrLst = new ArrayList<>();
	
	/**
	 * Creates the window.
	 */
	CreateAutoBlindBoxesWindow(Shell parent){
		super(parent);
		
		setText("Criar caixas de estore");
	}//constructor
	
	/**
	 * The given list is kept and edited in place, so the caller sees every removal and addition
	 * made on accept.
	 */
	int open(List<Surrounding> _surrLst){
		surrLst = _surrLst;
		
		createContents();
		
		shell.open();
		shell.layout();
		setUp();
		final Display display = getParent().getDisplay();
		while(!shell.isDisposed()){
			try{
				// Exceptions thrown while handling events are reported and the loop keeps running,
				// so one failing handler does not close the dialog.
				if(!display.readAndDispatch())display.sleep();
			}catch(Exception e){
				Globals.coreWorker.sendCrashError(e,true);
			}
		}
		
		return result;
	}//open()
	
	private void createContents() {
		
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(490, 243);
		shell.setText(getText());
		
		final Font font = Globals.coreWorker.normalFont;
		final Font fontItalic = Globals.coreWorker.italicFont;

		GridLayout gl_shell = new GridLayout(3, false);
		gl_shell.marginBottom = 5;
		gl_shell.marginRight = 5;
		gl_shell.marginTop=5;
		gl_shell.marginLeft=5;
		
		shell.setLayout(gl_shell);
		
		clearExistingBlindBoxes = new Button(shell,SWT.CHECK);
		clearExistingBlindBoxes.setFont(font);
		clearExistingBlindBoxes.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3,1));
		clearExistingBlindBoxes.setText("Eliminar as caixas de estores existentes");
		
		discountBlindBoxes = new Button(shell,SWT.CHECK);
		discountBlindBoxes.setFont(font);
		discountBlindBoxes.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3,1));
		discountBlindBoxes.setText("Descontar as caixas de estore às envolventes onde as janelas são descontadas");
		
		Label lblAlturaDasCaixas = new Label(shell, SWT.NONE);
		lblAlturaDasCaixas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblAlturaDasCaixas.setText("Altura das caixas de estore");
		lblAlturaDasCaixas.setFont(font);
		
		height = new Text(shell, SWT.BORDER);
		height.setToolTipText("Altura das caixas de estore. Normalmente 30 cm");
		GridData gd_height = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		height.setFont(font);
		gd_height.widthHint = 50;
		height.setLayoutData(gd_height);
		
		Label lblCm = new Label(shell, SWT.NONE);
		lblCm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblCm.setText("cm");
		lblCm.setFont(font);
		
		Label lblLarguraDasCaixas = new Label(shell, SWT.NONE);
		lblLarguraDasCaixas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLarguraDasCaixas.setText("Largura extra das caixas de estore");
		lblLarguraDasCaixas.setFont(font);
		
		extraWidth = new Text(shell, SWT.BORDER);
		extraWidth.setToolTipText("Dimensão extra que a caixa de estore possui em relação à largura da janela. Esta dimensão deve considerar ambos os lados da caixa de estore em relação à janela.");
		extraWidth.setFont(font);
		GridData gd_extraWidth = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
		gd_extraWidth.widthHint = 50;
		extraWidth.setLayoutData(gd_extraWidth);
	
	
		Label label = new Label(shell, SWT.NONE);
		label.setFont(font);
		label.setText("cm");
		
		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Solução das caixas de estore");
		lblNewLabel.setFont(font);
		
		solutionCombo = new Combo(shell, SWT.READ_ONLY);
		solutionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		solutionCombo.setFont(font);
		
		Label lblNewLabel_1 = new Label(shell, SWT.NONE);
		lblNewLabel_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblNewLabel_1.setText("Nota: Qualquer alteração posterior aos vãos envidraçados não é automaticamente");
		lblNewLabel_1.setFont(fontItalic);
		
		Label lblAtu = new Label(shell, SWT.NONE);
		lblAtu.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblAtu.setText("refletida nas caixas de estore aqui criadas.");
		lblAtu.setFont(fontItalic);
		
		new Label(shell, SWT.NONE);
		
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		composite.setLayout(new GridLayout(2, false));
		
		Button cancelBtn = new Button(composite, SWT.NONE);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// A value of -1 tells the caller the dialog was cancelled.
				result = -1;
				shell.close();
			}
		});
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.setBounds(0,0,90,30);
		cancelBtn.setText("Cancelar");
		cancelBtn.setFont(font);
		
		Button acceptBtn = new Button(composite, SWT.NONE);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				acceptBtnClicked();
			}
		});
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.setBounds(0,0,90,30);
		acceptBtn.setText("Aceitar");
		acceptBtn.setFont(font);
		
		GUIAux.packWindow(shell);
	}//createContents

	private void setUp(){
		clearExistingBlindBoxes.setSelection(true);
		discountBlindBoxes.setSelection(true);
		height.setText(String.valueOf(defHeight));
		extraWidth.setText(String.valueOf(defExtraWidth));
		
		Project proj = Globals.coreWorker.getActiveProject();
		ProjectSolutions solutions = proj.getSolutions();
		List<SurroundingSolution> vertSols = solutions.getSurroundingSolutionByType(SurroundingPlaceTypeEn.VERTICAL);
		boolean exitsBBoxSolutions = false;
		for(SurroundingSolution sol : vertSols){
			// Only vertical solutions of type T36 are offered as blind box solutions.
			if(sol.getSoltype() == SurroundingSolutionTypeEn.T36){
				solutionCombo.add(sol.getId());
				exitsBBoxSolutions = true;
			}//if
		}//for
		// With no matching solutions the combo is empty, so nothing is selected and the warning
		// below closes the dialog.
		solutionCombo.select(0);
		
		if(!exitsBBoxSolutions){
			String message = "Não existem soluções de caixa de estore definidas.\nDeverá definir uma solução antes de continuar.";
			GUIAux.showWarningMessage(shell, "Solução de caixas de estore", message);
			
			// Closing here disposes the shell, so the event loop in open() exits at once and
			// returns the current result.
			shell.close();
		}//if
	}//setUp()
	
	/**
	 * Pairs a new blind box with the name of the wall that already discounts its window; an empty
	 * name means no such wall was found.
	 */
	private class BlindBoxAssociation{
		Surrounding m_bboxsurr;
		String m_wallToDiscount;
		
		BlindBoxAssociation(){
			m_bboxsurr = null;
			m_wallToDiscount = "";
		}//constructor
	}//inner class
	
	private void acceptBtnClicked(){
			
		double _height=0;
		double _extraWidth = 0;
		
		boolean heigthError = false;
		
		try{
			_height = Double.parseDouble(height.getText());
			if(_height < 0)heigthError = true;
		}catch (NumberFormatException e){
			heigthError = true;
		}
		
		boolean widthError = false;
		try{
			_extraWidth = Double.parseDouble(extraWidth.getText());
			if(_extraWidth < 0)heigthError = true;
		}catch (NumberFormatException e){
			widthError = true;
		}
		
		// When either field fails to parse, nothing in the list is changed and the dialog stays
		// open.
		if(!heigthError && !widthError){
			
			if(clearExistingBlindBoxes.getSelection()){
				for(int i=0;i<surrLst.size();i++){
					Surrounding surr = surrLst.get(i);
					if(surr.getType() == SurroundingTypeEn.BLIND_BOX){
						
						// Before a blind box is removed, its name is taken out of every
						// surrounding's thermal bridge discount list, so no surrounding keeps
						// discounting a box that no longer exists.
						for(Surrounding msurr : surrLst){
							for(int x=0;x<msurr.getDiscountThermalBridgesLst().size();x++){
								String tbname = msurr.getDiscountThermalBridgesLst().get(x);
								if(tbname.equals(surr.getName())){
									// Stepping x back after the removal makes the next entry,
									// which has shifted into slot x, get checked too.
									msurr.getDiscountThermalBridgesLst().remove(x);
									x--;
								}//if
							}//for
						}//for
						
						// Stepping i back does the same for the outer list, so two blind boxes in
						// a row are both removed.
						surrLst.remove(i);
						i--;
					}//if
				}//for
			}//if
			
			Project project = Globals.coreWorker.getActiveProject();
			Unit unit = Globals.coreWorker.getCurrentUnit();
			List<Window> windows = unit.getWindows();
			
			List<BlindBoxAssociation> bbsurrlst = new ArrayList<>();
			
			//Loop all existing windows but only the ones that have blind boxes
			for(Window window : windows){
				// A blind box is created only for windows whose blind box setting is not eNONE.
				if(window.getBlindBoxPerm() != BlindBoxPermEn.eNONE){
					BlindBoxAssociation bboxass = new BlindBoxAssociation();
					bboxass.m_bboxsurr = new Surrounding(unit);
					
					bboxass.m_bboxsurr.setOrientation(window.getOrientation(false));
					
					// The name is checked only against surroundings already in the list. New boxes
					// are added to the list after this loop finishes, so they are not part of the
					// check.
					String nname = getCorrectBBoxName("Cext:"+window.getName());
					bboxass.m_bboxsurr.setName(nname);
					bboxass.m_bboxsurr.setType(SurroundingTypeEn.BLIND_BOX);
					bboxass.m_bboxsurr.setPlaceType(SurroundingPlaceTypeEn.VERTICAL);
					
					bboxass.m_bboxsurr.setEqualParts(window.getNumberOfEquals());
					bboxass.m_bboxsurr.setArea(0);
					if(window.getWidth() > 0){
						// Extra width and height are entered in cm and divided by 100 here.
						// Example: width 1.2, extra width 20, height 30 gives (1.2 + 0.2) * 0.3 =
						// 0.42. A window with width 0 or less keeps area 0.
						bboxass.m_bboxsurr.setArea((window.getWidth()+(_extraWidth/100))*(_height/100));
					}
					
					// The solution is looked up by the code shown in the combo. If no solution has
					// that code, the box is left without a solution.
					SurroundingSolution sol = project.getSolutions().getSurroundingSolutionByCode(solutionCombo.getText());
					if(sol != null){
						bboxass.m_bboxsurr.setSolution(sol);
					}//if
					
					//Find out the surrounding where this window is in
					for(Surrounding msurr : surrLst){
						boolean found = false;
						for(int x=0;x<msurr.getDiscountWindowLst().size();x++){
							String winname = msurr.getDiscountWindowLst().get(x);
							if(winname.equals(window.getName())){
								bboxass.m_wallToDiscount = msurr.getName();
								found = true;
								break;
							}//if
						}//for
						
						if(found)break;
					}//for
					
					bbsurrlst.add(bboxass);
				}//if
			}//for
			
			for(BlindBoxAssociation bboxass : bbsurrlst){
				
				if(discountBlindBoxes.getSelection()){
					// A box whose window is in no surrounding's discount list is still added, but
					// it is not discounted from any wall.
					if(!bboxass.m_wallToDiscount.isEmpty()){
						for(Surrounding msurr : surrLst){
							if(msurr.getName().equals(bboxass.m_wallToDiscount)){
								// The box takes the wall's colour type and real colour, so both
								// faces of the same wall share the same colour settings.
								msurr.setToDiscountThermalBridges(true);
								msurr.getDiscountThermalBridgesLst().add(bboxass.m_bboxsurr.getName());
								bboxass.m_bboxsurr.setColorType(msurr.getColorType());
								bboxass.m_bboxsurr.setRealColor(msurr.getRealColor());
								break;
							}//if
						}//for
					}//if
				}//if
				
				//Add the surrounding to the list
				surrLst.add(bboxass.m_bboxsurr);
			}//for
			
			//Success. Close the window
			shell.forceFocus();
			shell.close();
		}else{
			String mesg = "Existem valores errados nos campos. Por favor corrija.";
			GUIAux.showWarningMessage(shell, "Valores", mesg);
		}
	}//acceptBtnClicked()
	
	/**This method finds a correct name for a new blind box.  The name is a default based on the name of the related window prefaced by "Cext:".
	 * 
	 * @param defaultName Default name for this new blind box.
	 * @return The correct blind box name.
	 */
	String getCorrectBBoxName(String defaultName){
		String current_name = defaultName;
		int num = 2;
		while(doesNameExistsInList(current_name)){
			// The suffix starts at 2 and counts up until a free name is found, for example
			// "Cext:J1", then "Cext:J1_2", then "Cext:J1_3".
			current_name = defaultName + "_" + Integer.toString(num++);
		}
		
		return current_name;
	}//getCorrectBBoxName
	
	/**Determines if the surrounding's name already exists in the list of surroundings.
	 * <b>Developer note:</b> This method may not be too efficient.  Every time this method is called, it loops the list.
	 * 
	 * @param sname Surrounding name to look for.
	 * @return True if the surrounding name exists in the list or false otherwise.
	 */
	boolean doesNameExistsInList(String sname){
		boolean existsAlready = false;
		// Names are compared exactly with equals, so the check is case-sensitive, and each call
		// scans the whole list.
		for(Surrounding msurr : surrLst){
			if(msurr.getName().equals(sname)){
				existsAlready = true;
				break;
			}//if
		}//for
		
		return existsAlready;
	}//doesNameExistsInList
}//class
