/*
 * Modal dialog that gives a solution a code before it goes into the project, either by taking over
 * the code of an existing solution or by entering a new one. Each of the two open overloads fills
 * either the window-solution or the surrounding-solution fields, and the shared private open
 * builds the widgets, fills the combo in setUp and runs the event loop until the shell closes.
 * acceptBtnClicked checks the chosen mode, sets the code on the passed solution and stores it in
 * result, which open returns; cancelling leaves result null. Replacing a surrounding solution with
 * one of another place type is refused while the project still uses the old one.
 */
package net.dalranor.mgui.base.surr;

import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.project.Project;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SetProjectSolutionWindow extends Dialog {
	
	/**
	 * Construtor 
	 * 
	 * @param parent
	 */
	public SetProjectSolutionWindow(Shell parent) {
		super(parent);
		setText ("Inserir solução no projecto");
	}
			
	/**
	 * Abre a janela de edição de uma solução de vãos passando para a mesma 
	 * as soluções existentes e a solução atualmente selecionada.
	 *
	 * @param solLst
	 * @param solSel
	 * @param currSol
	 */
	public WindowSolution open(List<WindowSolution> solLst, String solSel, WindowSolution currSol) {
		// Only the window-solution fields are filled, so the surrounding list stays null; setUp
		// and acceptBtnClicked test the surrounding list first, and that null is what sends them
		// to the window-solution branches.
		this.projWindowSols = solLst;
		this.solSel = solSel;
		this.currentWindowSolution = currSol;
		return (WindowSolution)open();
	}
	
	/**
	 * Abre a janela de edição de uma solução de envolventes passando para a mesma 
	 * as soluções existentes e a solução atualmente selecionada.
	 * 
	 * @param solLst
	 * @param solSel
	 * @param currSol
	 */
	SurroundingSolution open(List<SurroundingSolution> solLst, String solSel, SurroundingSolution currSol) {
		// Filling the surrounding list makes every later branch treat the dialog as a
		// surrounding-solution editor, since those checks come before the window ones.
		this.projSurroundingSols = solLst;
		this.solSel = solSel;
		this.currentSurroundingSolution = currSol;
		return (SurroundingSolution)open();
	}
	
	/**
	 * Abre a janela de dialogo e trata dos eventos
	 */
	private Object open() {
		// The order matters: setUp fills the combo and sets the radio state only after the widgets
		// exist and the shell is shown. The loop then blocks until a button closes the shell or
		// the user closes the window, so the caller gets the result only once the dialog has
		// ended.
		createContents();
		shell.open();
		shell.layout();
		setUp();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			} catch(Exception e) {
				// An exception from any handler is reported and the loop keeps running, so the
				// dialog stays open instead of unwinding out of open.
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		// Stays null unless Accept stored a solution, so Cancel or closing the window returns null
		// to the caller.
		return result;
	}
	
	/**
	 * Cria os controlos da janela  
	 */
	private void createContents() {
		// Two-column grid: each radio sits beside its input, and the button row below spans both
		// columns.
		shell = new Shell(getParent(), SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setText("Adicionar solução ao projecto");
		shell.setLayout(new GridLayout(2, false));
		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);
		replaceSolutionCheck = new Button(shell, SWT.RADIO);
		// SWT also notifies a radio button when it loses selection, so this one listener also sees
		// clicks on the add option and reaches the else branch of replaceSolutionComboChanged.
		replaceSolutionCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				replaceSolutionComboChanged();
			}
		});
		replaceSolutionCheck.setText("Substituir solução existente");
		replaceSolutionCheck.setFont(font);
		solutionCombo = new Combo(shell, SWT.READ_ONLY);
		solutionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		solutionCombo.setFont(font);
		addSolutionCheck = new Button(shell, SWT.RADIO);
		addSolutionCheck.setText("Adicionar com o código");
		addSolutionCheck.setFont(font);
		solutionEdit = new Text(shell, SWT.BORDER);
		solutionEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		solutionEdit.setFont(font);
		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1));
		Button cancelBtn = new Button(composite, SWT.NONE);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				cancelBtnClicked();
			}
		});
		GridData gd_cancelBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.setText("Cancelar");
		cancelBtn.setFont(font);
		Button acceptBtn = new Button(composite, SWT.NONE);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				acceptBtnClicked();
			}
		});
		GridData gd_acceptBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.setText("Aceitar");
		acceptBtn.setFont(font);
		GUIAux.packWindow(shell);
		// The width is fixed after packing, while the packed height is kept.
		shell.setSize(376, shell.getSize().y);
	}
	
	/**
	 * Muda o estado dos controlos de acordo com a seleção da opção de substituir 
	 */
	private void replaceSolutionComboChanged() {
		// Keeps the two radios mutually exclusive and enables only the input that belongs to the
		// chosen mode.
		if(replaceSolutionCheck.getSelection() == true) {
			solutionCombo.setEnabled(true);
			replaceSolutionCheck.setSelection(true);
			addSolutionCheck.setSelection(false);
			solutionEdit.setEnabled(false);
		} else {
			solutionCombo.setEnabled(false);
			replaceSolutionCheck.setSelection(false);
			addSolutionCheck.setSelection(true);
			solutionEdit.setEnabled(true);
		}
	}

	/**
	 * Aborta a operação
	 */
	private void cancelBtnClicked() {
		shell.close();
	}

	/**
	 * Aceita as alterações
	 */
	private void acceptBtnClicked() {
		shell.forceFocus();
		// Replace mode: the code chosen in the combo is copied onto the edited solution, which is
		// handed back. If the combo text is empty, nothing happens and the dialog stays open.
		if(replaceSolutionCheck.getSelection() == true) {
			String toRep = solutionCombo.getText();
			if(toRep.isEmpty() == false) {
				//Se é uma janela de edição de uma solução de envolventes
				if(projSurroundingSols != null) {
					SurroundingSolution exSol = null;
					for(SurroundingSolution sol : projSurroundingSols) {
						if(sol.getId().equals(toRep) == true) {
							exSol = sol;
							break;
						}
					}
					if(exSol != null) {
						//Se a solução que está a ser substituida é de um tipo
						//diferente da que está a ser colocada, e já existe 
						//alguma relação envolvente associada a essa solução, 
						//não deixa porque há relações de outro tipo
						SurroundingPlaceTypeEn originalPT = exSol.getSoltype().toPlaceType();
						SurroundingPlaceTypeEn newPT = currentSurroundingSolution.getSoltype().toPlaceType();
						if(originalPT != newPT) {
							Project project = Globals.coreWorker.getActiveProject();	
							if(project.solutionExistsInSorroundings(exSol) == true) {
								// Any place type other than lower or upper horizontal is reported
								// as a wall.
								String orgName = "Parede";
								if(originalPT == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
									orgName = "Pavimento";
								} else if(originalPT == SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
									orgName = "Cobertura";
								}
								String mssg = "Não é possível substituir a solução (" + exSol.getId() + ") porque não é do mesmo tipo que esta e já existem envolventes associadas à mesma.\n";
								mssg += "Tipo da solução original : " + orgName + "\n";
								mssg += "Tipo da noval solução : " + newPT + "\n\n";
								mssg += "Considere antes adicionar como uma nova solução.";
								GUIAux.showWarningMessage(shell, "Erro", mssg);
								return;
							}
						}
					}
					// Also reached when no list entry matches the code, in which case the type
					// check is skipped.
					currentSurroundingSolution.setId(toRep);
					result = currentSurroundingSolution;
	  				shell.close();
				} else if(projWindowSols != null) {
					WindowSolution exSol = null;
					for(WindowSolution sol : projWindowSols) {
						if(sol.getId().equals(toRep) == true) {
							exSol = sol;
							break;
						}
					}
					// Window solutions get no type check; the chosen code is applied directly.
					currentWindowSolution.setId(toRep);
					result = currentWindowSolution;
	  				shell.close();
				}
			}
		} else {
			//Verifica se a solução já existe
			String sid = solutionEdit.getText();
			String mesg;
			// Example: an empty code, or one of 31 characters, shows the warning and keeps the
			// dialog open; codes of 1 to 30 characters pass.
			if(sid.isEmpty() || sid.length() > 30) {
				mesg = "A designação da solução deverá ter entre 1 e 30 caracteres.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			// Exact, case-sensitive match against the codes of the list in use. A clash is
			// refused, so this path never gives a new solution the code of an existing one.
			boolean exists = false;
			if(projSurroundingSols != null) {
				for(SurroundingSolution sol : projSurroundingSols) {
					if(sol.getId().equals(sid) == true) {
						exists = true;
						break;
					}
				}
			} else if(projWindowSols != null) {
				for(WindowSolution sol : projWindowSols) {
					if(sol.getId().equals(sid) == true) {
						exists = true;
						break;
					}
				}
			}
			if(exists == true) {
				mesg = "A designação da solução já existe no projecto. Para substituir uma solução existente deve escolher a mesma através da lista.";
				GUIAux.showWarningMessage(shell, "Erro", mesg);
				return;
			}
			// The surrounding solution wins if both are set; if neither is, the shell closes with
			// result still null.
			if(currentSurroundingSolution != null) {
				currentSurroundingSolution.setId(sid);
				result = currentSurroundingSolution;
			} else if(currentWindowSolution != null) {
				currentWindowSolution.setId(sid);
				result = currentWindowSolution;
			}
			shell.close();
		}
	}
	
	/**
	 * Inicializa valores dependendo da solução existente 
	 */
	private void setUp() {
		// Builds the combo in list order while tracking the position of solSel. For example, the
		// list S1, S2, S3 with solSel S2 gives index 1, so replace mode opens with S2 chosen.
		int cnt = 0;
		int indSel = -1;
		if(projSurroundingSols != null) {
			for(SurroundingSolution sol : projSurroundingSols) {
				solutionCombo.add(sol.getId());
				if(solSel != null && solSel.equals(sol.getId()) == true) {
					indSel = cnt;
				}
				cnt ++;
			}
		} else {
			// This branch needs projWindowSols to be non-null whenever projSurroundingSols is
			// null.
			for(WindowSolution sol : projWindowSols) {
				solutionCombo.add(sol.getId());
				if(solSel != null && solSel.equals(sol.getId()) == true) {
					indSel = cnt;
				}
				cnt ++;
			}
		}
		if(indSel != -1) {
			solutionCombo.setEnabled(true);
			replaceSolutionCheck.setSelection(true);
			addSolutionCheck.setSelection(false);
			solutionEdit.setEnabled(false);
			solutionCombo.select(indSel);
		} else {
			solutionCombo.setEnabled(false);
			replaceSolutionCheck.setSelection(false);
			addSolutionCheck.setSelection(true);
			solutionEdit.setEnabled(true);
			// Pre-selects the first entry so the combo already has a value if the user switches to
			// replace mode.
			solutionCombo.select(0);
		}
		// With an empty list both radios are locked. Add mode is already selected because no index
		// was found, so only a new code can be typed.
		if(projSurroundingSols != null && projSurroundingSols.size() == 0) {
			replaceSolutionCheck.setEnabled(false);
			addSolutionCheck.setEnabled(false);
		}
		if(projWindowSols != null && projWindowSols.size() == 0) {
			replaceSolutionCheck.setEnabled(false);
			addSolutionCheck.setEnabled(false);
		}
		GUIAux.packWindow(shell);
	}
	
	//Variáveis de dados gerais
	//-> Lista de soluções do projecto
	private List<SurroundingSolution> projSurroundingSols = null;
	private SurroundingSolution currentSurroundingSolution = null;
	private List<WindowSolution> projWindowSols = null;
	private WindowSolution currentWindowSolution = null;
	//-> Solução inicialmente selecionada
	private String solSel = null;
	/**
	 * Holds the solution that open returns; only acceptBtnClicked sets it.
	 */
	private Object result = null;	
	
	//Variáveis dos controlos
	private Shell shell;
	private Combo solutionCombo;
	private Text solutionEdit;
	private Button replaceSolutionCheck;
	private Button addSolutionCheck;
}
