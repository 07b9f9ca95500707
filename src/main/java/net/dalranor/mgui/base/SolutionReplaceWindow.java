/*
 * Modal dialog that replaces one solution id with another in the windows or the envelope elements
 * of the current unit, chosen by the flag passed to open. open builds the widgets, setUp fills
 * both read-only combos with the same solution ids from the active project, and a local event loop
 * runs until the shell is disposed. The accept handler checks for an active unit, rejects empty or
 * identical ids, and for envelope solutions requires both to have the same type string. It then
 * asks for confirmation, calls the unit's replace method and closes, while Cancel only closes the
 * shell.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.project.Project;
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

/**
 * Dialog for replacing envelope or window solutions
 */
class SolutionReplaceWindow extends Dialog {

	// indicates if this is for replacing envelope solutions or window solutions
	private boolean isWindowSolution=false;
	
	private Object result;
	/**
	 * Created in createContents, which must run before setUp because setUp adds items to combos on
	 * this shell and packs it.
	 */
	private Shell shell;

	// combo with solution to be replaced
	private Combo originSolCombo;
	// combo indicating what is to replace the former solution
	private Combo targetSolCombo;

	/**
	 * Constructor
	 * @param parent : Parent shell
	 */
	SolutionReplaceWindow(Shell parent) {
		super(parent);
		setText("Substituir solução em vãos");

	}

	/**
	 * Open the window 
	 * @param isWindowSol : True if it is for replacing window solutions, false if it is replacing envelope solutions
	 * @return Result
	 */
	Object open(boolean isWindowSol) {
		
		// The flag is stored before the widgets are built because setUp and the accept handler
		// both read it.
		isWindowSolution=isWindowSol;
		
		createContents();
		setUp();
		shell.open();
		shell.layout();
		
		Display display = getParent().getDisplay();
		// Local event loop that keeps open from returning until the shell is disposed; an
		// exception from a dispatched event is reported through sendCrashError and the loop keeps
		// running, so the dialog stays open.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		
		return result;

	}

	/**
	 * Create contents of the window
	 */
	private void createContents() {
		
		// APPLICATION_MODAL blocks input to the application's other windows while this dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		
		Font font = Globals.coreWorker.normalFont;
		Font smallItalicFont = Globals.coreWorker.smallItalicFont;
		
		shell.setFont( font );
		
		shell.setSize( 669, 170 );
		shell.setText( "Substituir solução nos vãos" );
		shell.setLayout( new GridLayout(2, false) );
		
		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData( new GridData( SWT.FILL, SWT.TOP, true, false, 2,
				1 ) );
		lblNewLabel.setText("Substituir solução em todos os vãos que possuem determinada solução");
		lblNewLabel.setFont( font );
		
		Label lblSubstituirSoluo = new Label(shell, SWT.NONE);
		lblSubstituirSoluo.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1 ) );
		lblSubstituirSoluo.setText( "Substituir solução :" );
		lblSubstituirSoluo.setFont( font );
		
		originSolCombo = new Combo(shell, SWT.READ_ONLY );
		originSolCombo.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true,
				false, 1, 1 ) );
		originSolCombo.setFont( font );
		
		Label lblPorSoluo = new Label(shell, SWT.NONE);
		lblPorSoluo.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1 ) );
		lblPorSoluo.setText( "Por solução :" );
		lblPorSoluo.setFont( font );
		
		targetSolCombo =new Combo(shell, SWT.READ_ONLY );
		targetSolCombo.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true,
				false, 1, 1 ) );
		targetSolCombo.setFont( font );
		
		// area with accept and cancel buttons
		{
			Composite composite = new Composite(shell, SWT.NONE);
			composite.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false,
					false, 2, 1 ) );
			GridLayout gl_composite = new GridLayout( 3, false );
			gl_composite.verticalSpacing = 0;
			gl_composite.marginWidth = 0;
			gl_composite.marginHeight = 0;
			composite.setLayout( gl_composite );
			
			// label for help info
			{
				Label lblNewLabel_1 = new Label(composite, SWT.NONE);
				lblNewLabel_1.setFont( smallItalicFont );
				lblNewLabel_1.setText("Nota: Apenas os componentes da fracção seleccionada são afectados");	
			}
			
			// cancel button
			{
				Button cancelBtn = new Button(composite, SWT.NONE);
				cancelBtn.addSelectionListener( new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						
						shell.close();
						
					}
				} );
				cancelBtn.setFont( font );
				GridData gd_cancelBtn = new GridData( SWT.RIGHT, SWT.CENTER, false,
						false, 1, 1 );
				gd_cancelBtn.widthHint = 80;
				cancelBtn.setLayoutData( gd_cancelBtn );
				cancelBtn.setText("Cancelar");
			}
			
			// accept button
			{
				Button acceptBtn = new Button(composite, SWT.NONE);
				acceptBtn.addSelectionListener( new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent event) {
						
						// Names are trimmed before comparing; an empty combo yields an empty
						// string, which the check below rejects.
						String originalName = originSolCombo.getText().trim();
						String destName = targetSolCombo.getText().trim();
						
						// The unit is checked first, so no message about the names is shown while
						// no unit is active.
						Unit frac = Globals.coreWorker.getCurrentUnit();
						
						if (frac == null) {
							String mesg = "Nenhuma fracção activa.";
							GUIAux.showWarningMessage( shell, "Erro", mesg);
							return;
						}
						
						if ( originalName.isEmpty() || destName.isEmpty() ) {
							String mesg = "As soluções não são válidas.";
							GUIAux.showWarningMessage( shell, "Erro", mesg);
						} else {
							// Both combos start on the first entry, so accepting without changing
							// either one shows this message.
							if ( originalName.equals(destName) ) {
								String mesg = "A solução é a mesma.";
								GUIAux.showWarningMessage( shell, "Erro", mesg);
							} else {
								
								// check if they are compatible solutions
								if (!isWindowSolution) {
									Project proj = Globals.coreWorker.getActiveProject();
									
									// solution types
									String orgtype = "", destype = "";
									
									List<SurroundingSolution> surrsols = proj.getSolutions().getSurroundingSolutions();
									for (SurroundingSolution ssol : surrsols ) {
										if (ssol.getId().equals(originalName))
											orgtype=getSolutionTypeString(ssol);
										if (ssol.getId().equals(destName))
											destype=getSolutionTypeString(ssol);
									}
									
									if (!orgtype.equals(destype)) {
										String mesg = "As duas soluções não são compatíveis. A solução '"
												 + originalName + "' é um(a) " + orgtype + " e a solução '" +
												 destName + "' é um(a) " + destype;
										GUIAux.showWarningMessage( shell, "Erro", mesg);
										return;
									}
									
								}
								
								String word="envolventes";
								if (isWindowSolution) word="janelas";
								String mesf = "Tem a certeza que quer substituir a solução '"
										+ originalName + "' em todas as "+word+" da fracção seleccionada pela solução '" +
										destName +"' ?";
								
								int res = GUIAux.showQuestionMessage( shell,
										"Substituir solução", mesf, SWT.YES | SWT.NO );
								
								// Any answer other than Yes returns and leaves the dialog open for
								// another choice.
								if (res!=SWT.YES) return;
								
								// ok, replace them
								if (isWindowSolution) {
									// Both branches receive the same pair of ids; the flag given
									// to open alone decides which unit method runs.
									frac.replaceSolutionInWindows( originalName, destName );
								} else {
									frac.replaceSolutionInSurroundings( originalName, destName );
								}
								
								// The shell is closed only after a replacement, which ends the
								// event loop in open.
								shell.close();
							}
						}
						
					}
				} );
				GridData gd_acceptBtn = new GridData( SWT.RIGHT, SWT.CENTER, false,
						false, 1, 1 );
				gd_acceptBtn.widthHint = 80;
				acceptBtn.setLayoutData(gd_acceptBtn);
				acceptBtn.setText("Aceitar");
				acceptBtn.setFont( font );
			}
		}
		
		GUIAux.packWindow( shell );
	}
	
	/**
	 * Setup the window
	 */
	private void setUp() {
		
		// Ids are collected in project order and added to both combos in that same order, so both
		// lists match.
		List<String> solLst = new ArrayList<String>();

		Project proj = Globals.coreWorker.getActiveProject();
		
		if (proj!=null) {
			
			if (isWindowSolution) {
				
				// window solutions
				List<WindowSolution> winsols = proj.getWindowSolutions();
				for (WindowSolution wsol : winsols )
					solLst.add( wsol.getId() );
				
			} else {
			
				// envelope solutions
				List<SurroundingSolution> surrsols = proj.getSolutions().getSurroundingSolutions();
				for (SurroundingSolution ssol : surrsols )
					solLst.add( ssol.getId() );
			}
			
			for (String solName : solLst ) {
				originSolCombo.add( solName );
				targetSolCombo.add( solName );
			}
			
			// On an empty list select(0) is ignored and both combos stay blank, which the accept
			// handler reports as invalid.
			originSolCombo.select(0);
			targetSolCombo.select(0);
		}

		GUIAux.packWindow( shell );
	}
	
	/**
	 * Get the solution type string corresponding to a given solution
	 * @param solution : Solution
	 * @return String type
	 */
	private String getSolutionTypeString(SurroundingSolution solution) {

		// Builds a two-word label such as "parede exterior": any type other than VERTICAL or
		// UPPER_HORIZONTAL counts as "pavimento", and any position other than EXTERNAL as
		// "interior"; the trailing space after the first word separates the two.
		String type="";
		
		if (solution.getType()==SurroundingPlaceTypeEn.VERTICAL)
			type="parede ";
		else
			if (solution.getType()==SurroundingPlaceTypeEn.UPPER_HORIZONTAL)
				type="cobertura ";
			else
				type="pavimento ";
		
		if (solution.getPosition() == SurroundingPlacePosEn.EXTERNAL)
			type+="exterior";
		else
			type+="interior";
			
		return type;		
		
	}

}
