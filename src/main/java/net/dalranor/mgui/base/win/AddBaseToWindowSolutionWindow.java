/*
 * Modal SWT dialog that asks how a solution, frame or glass is inserted into the project, and
 * returns one of the int codes below. open builds the shell, fills the read-only combo with the
 * actions its two flags allow, and runs the event loop until the shell is disposed, then returns
 * result. addFrame and addGlass only retitle the dialog and reword the replace option before
 * delegating to open. The choice is mapped back to a code by comparing the combo text with the
 * same string fields, so those fields must not change between setUp and acceptBtnClicked.
 */
package net.dalranor.mgui.base.win;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;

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
 * Window to ask user how solution should be added to project 
 * */
class AddBaseToWindowSolutionWindow extends Dialog {
	
	/**
	 * Return codes of open; CANCEL is also what a window closed without a button returns.
	 */
	static int NEW     = 1;
	static int ADD     = 2;
	private static int REPLACE = 3;
	static int CANCEL  = 0;
	
	private String ADD_NEW = "Adicionar ao projecto como nova solução";
	private String ADD_TO_SELECTED = "Adicionar como novo vão à solução do projecto seleccionada";
	private String REPLACE_SELECTED = "Substituir o vão seleccionado na solução do projecto";
	
	/**
	 * Copied from open's arguments and read by setUp to decide which extra options appear.
	 */
	private boolean may_add = false;
	private boolean may_replace = false;
	
	/**
	 * Reset to CANCEL in setUp, then overwritten only by the buttons.
	 */
	private int result;

	private Shell shell;
	private Combo actionCombo;

	/**
	 * Create the dialog
	 */
	AddBaseToWindowSolutionWindow(Shell parent) {
		super(parent);
		setText("Inserir solução no projecto");
	}
	
	int addFrame(boolean mayAdd, boolean mayReplace){
		setText("Inserir caixilho no projecto");
		// Must be changed before open, because setUp adds this text to the combo and
		// acceptBtnClicked compares against it.
		REPLACE_SELECTED = "Substituir o caixilho do vão seleccionado na solução do projecto";
		
		return open(mayAdd, mayReplace);
	}
	
	int addGlass(boolean mayAdd, boolean mayReplace){
		setText("Inserir vidro no projecto");
		REPLACE_SELECTED = "Substituir o vidro do vão seleccionado na solução do projecto";
		
		return open(mayAdd, mayReplace);
	}
	
	int open(boolean mayAdd, boolean mayReplace) {
		may_add = mayAdd;
		may_replace = mayReplace;
		
		// Order matters: createContents creates the shell and combo that setUp fills, and setUp
		// ends by packing the shell to fit.
		createContents();
		shell.open();
		shell.layout();
		setUp();
		Display display = getParent().getDisplay();
		
		// Blocks the caller until the shell is disposed by either button or by closing the window.
		while (!shell.isDisposed()){
			try{
				if(!display.readAndDispatch()) display.sleep();
			}catch(Exception e){
				// Exceptions from event handling are reported and the loop keeps running, so the
				// dialog stays open.
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		
		return result;
	}

	/**
	 * Create contents of the dialog
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setText(getText());
		Font font = Globals.coreWorker.normalFont;
		
		final GridLayout gl_shell = new GridLayout(2, false);
		gl_shell.marginBottom = 5;
		gl_shell.marginRight = 5;
		gl_shell.marginTop = 5;
		gl_shell.marginLeft = 5;
		shell.setLayout(gl_shell);
		
		final Label lblNewLabel = new Label(shell, SWT.NONE);
		final GridData gd_lblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblNewLabel.widthHint = 80;
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		lblNewLabel.setText("Acção");
		lblNewLabel.setFont(font);
		
		actionCombo = new Combo(shell, SWT.READ_ONLY);
		actionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		actionCombo.setFont(font);
		
		new Label(shell, SWT.NONE);
		
		final Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		final GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		
		
		final Button cancelBtn = new Button(composite, SWT.NONE);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) { 
				result = CANCEL;
				shell.close();
			}
		});
		final GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.setBounds(0, 0, 90, 30);
		cancelBtn.setText("Cancelar");
		cancelBtn.setFont(font);
		
		final Button acceptBtn = new Button(composite, SWT.NONE);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				acceptBtnClicked();
			}
		});
		final GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.setBounds(0, 0, 90, 30);
		acceptBtn.setText("Aceitar");
		acceptBtn.setFont(font);
	}
	
	private void setUp(){
		
		// ADD_NEW is always present and selected first, so accepting without a change returns NEW.
		actionCombo.add(ADD_NEW);
		
		if(may_add) actionCombo.add(ADD_TO_SELECTED);
		if(may_replace) actionCombo.add(REPLACE_SELECTED);
		
		actionCombo.select(0);
		
		result = CANCEL;
		GUIAux.packWindow(shell);
	}
	
	private void acceptBtnClicked(){
		shell.forceFocus();
		String sel = actionCombo.getText();
		
		// The combo is read-only, so its text is always one of the added options; if none matched,
		// result would stay CANCEL.
		if(sel.equals(ADD_NEW)){
			result = NEW;
		} else if(sel.equals(ADD_TO_SELECTED)){
			result = ADD;
		} else if(sel.equals(REPLACE_SELECTED)){
			result = REPLACE;
		}
		
		shell.close();
	}
}
