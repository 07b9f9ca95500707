/*
 * Shows a modal options dialog before contouring openings and returns the chosen exclusions, or
 * null when the user cancels or closes it. open builds the widgets, fills them from a fresh
 * WinContOptionsResult holding the defaults, then runs its own event loop until the shell is
 * disposed. The height box writes into m_result whenever it loses focus, while the four check
 * boxes are read into m_result only when Continue is pressed. Continue disposes the shell
 * directly, whereas Cancel and the title-bar close go through the close event, whose listener
 * clears m_result.
 */
package net.dalranor.mgui.base.win;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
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

/**
 * Janela "Opções" para contornear vãos, onde se define quais vãos não se
 * contornear.
 * */
class WindowContourOptionsWindow
extends Dialog
{
	/**
	 * Values handed back to the caller; the field initializers are the defaults shown when the
	 * dialog opens, e.g. a minimum balcony-window height of 1.8 with the first, third and fourth
	 * check boxes ticked and the second unticked.
	 */
	public class WinContOptionsResult {
		boolean m_excludeDoorstep = true;
		/**
		 * Held in metres, as the "m" label beside the box shows, and changed only by heightEdited
		 * and only to a value above 0.
		 */
		double m_windHeight = 1.8;
		boolean m_excludeBlindBlox = false;
		boolean m_excludeDoorWindows = true;
		boolean m_excludeOtherEnus = true;
	}
	/**
	 * Null before open, a fresh default instance once setUp runs, and null again after Cancel or a
	 * title-bar close; the caller gets whatever it holds when the event loop ends.
	 */
	private WinContOptionsResult m_result;
	
	private Shell m_shell;
	private Text m_heightEdit;
	private Button m_check1Btn;
	private Label m_heightLbl1;
	private Label m_heightLbl2;
	private Button m_check2Btn;
	private Button m_check3Btn;
	private Button m_otherENUCheck;
	private Composite m_composite;
	
	WindowContourOptionsWindow( Shell parent )
	{
		super( parent );
		this.setText( "Opções" );
	}
	
	/**
	 * Blocks until the shell is disposed and then returns m_result; setUp must come after
	 * createContents because it writes into the widgets created there.
	 */
	WinContOptionsResult open()
	{
		createContents();
		m_shell.open();
		m_shell.layout();
		setUp();
		Display display = getParent().getDisplay();
		while( !m_shell.isDisposed() )
		{
			// An exception thrown while dispatching an event is reported, and the loop keeps
			// running, so the dialog stays open and usable.
			try
			{
				if( !display.readAndDispatch() )
					display.sleep();
			}
			catch( Exception e )
			{
				Globals.coreWorker.sendCrashError( e, true );
			}
		}
		return m_result;
	}
	
	private void createContents()
	{
		m_shell = new Shell( getParent(),
							  SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
		m_shell.setSize( 312, 189 );
		m_shell.setText( getText() );
		Font font = Globals.coreWorker.normalFont;
		m_shell.setFont( font );
		m_shell.setLayout( new GridLayout( 3, false ) );
		// Runs on Cancel and on the title-bar close but not on dispose, so only the Continue path
		// keeps a non-null result.
		m_shell.addShellListener( new ShellAdapter() {
			@Override
			public void shellClosed( ShellEvent e )
			{
				m_result = null;
			}
		});
		m_check1Btn = new Button( m_shell, SWT.CHECK );
		m_check1Btn.setLayoutData( new GridData( SWT.LEFT,
		                                         SWT.CENTER,
		                                         false,
		                                         false,
		                                         3,
		                                         1 ) );
		// The first check box gates the height row below it; its handler only toggles that row's
		// enabled state.
		m_check1Btn.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				check1BtnClicked();
			}
		});
		m_check1Btn.setText( "Não importar soleira das janelas de sacada" );
		m_check1Btn.setFont( font );
		m_heightLbl1 = new Label( m_shell, SWT.NONE );
		GridData gd_heightLbl1 = new GridData( SWT.LEFT,
		                                       SWT.CENTER,
		                                       false,
		                                       false,
		                                       1,
		                                       1 );
		gd_heightLbl1.horizontalIndent = 20;
		m_heightLbl1.setLayoutData( gd_heightLbl1 );
		m_heightLbl1.setText( "Altura mínima das janelas de sacada" );
		m_heightLbl1.setFont( font );
		m_heightEdit = new Text( m_shell, SWT.BORDER );
		GridData gd_heightEdit = new GridData( SWT.LEFT,
		                                       SWT.CENTER,
		                                       false,
		                                       false,
		                                       1,
		                                       1 );
		gd_heightEdit.widthHint = 45;
		m_heightEdit.setLayoutData( gd_heightEdit );
		// The height is validated when the box loses focus, not on each keystroke, so a value
		// typed just before Continue is committed by the forceFocus call in continueBtnClicked.
		m_heightEdit.addFocusListener( new FocusAdapter() {
			@Override
			public void focusLost( FocusEvent e )
			{
				heightEdited();
			}
		});
		m_heightLbl2 = new Label( m_shell, SWT.NONE );
		m_heightLbl2.setText( "m" );
		m_heightLbl2.setFont( font );
		m_check2Btn = new Button( m_shell, SWT.CHECK );
		m_check2Btn.setLayoutData( new GridData( SWT.LEFT,
		                                         SWT.CENTER,
		                                         false,
		                                         false,
		                                         3,
		                                         1 ) );
		m_check2Btn.setText( "Não importar padieiras com caixa de estore" );
		m_check2Btn.setFont( font );
		m_check3Btn = new Button( m_shell, SWT.CHECK );
		m_check3Btn.setLayoutData( new GridData( SWT.LEFT,
		                                         SWT.CENTER,
		                                         false,
		                                         false,
		                                         3,
		                                         1 ) );
		m_check3Btn.setText( "Não importar janelas descontadas a portas" );
		m_check3Btn.setFont( font );
		m_otherENUCheck = new Button( m_shell, SWT.CHECK );
		m_otherENUCheck.setLayoutData( new GridData( SWT.LEFT,
		                                             SWT.CENTER,
		                                             false,
		                                             false,
		                                             3,
		                                             1 ) );
		m_otherENUCheck.setText( "Não importar elementos com outros ENU's" );
		m_otherENUCheck.setFont( font );
		m_composite = new Composite( m_shell, SWT.NONE );
		GridLayout gl_composite = new GridLayout( 2, false );
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		m_composite.setLayout( gl_composite );
		m_composite.setLayoutData( new GridData( SWT.RIGHT,
		                                         SWT.CENTER,
		                                         false,
		                                         false,
		                                         3,
		                                         1 ) );
		Button cancelBtn = new Button( m_composite, SWT.NONE );
		GridData gd_cancelBtn = new GridData( SWT.LEFT,
	                                          SWT.CENTER,
	                                          false,
	                                          false,
	                                          1,
	                                          1 );
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData( gd_cancelBtn );
		cancelBtn.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				cancelBtnClicked();
			}
		});
		cancelBtn.setText( "Cancelar" );
		cancelBtn.setFont( font );
		Button continueBtn = new Button( m_composite, SWT.NONE );
		GridData gd_continueBtn = new GridData( SWT.LEFT,
			    							    SWT.CENTER,
			    							    false,
			    							    false,
			    							    1,
			    							    1 );
		gd_continueBtn.widthHint = 80;
		continueBtn.setLayoutData( gd_continueBtn );
		continueBtn.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				continueBtnClicked();
			}
		});
		continueBtn.setText( "Continuar" );
		continueBtn.setFont( font );
		GUIAux.packWindow( m_shell );
	}

	private void setUp()
	{
		// Each open starts again from the defaults; nothing chosen in an earlier session is
		// carried over.
		m_result = new WinContOptionsResult();
		m_check1Btn.setSelection( m_result.m_excludeDoorstep );
		// setSelection does not fire a selection event, so the height row's enabled state is
		// brought in line by calling the handler directly.
		check1BtnClicked();
		// With the default height the box shows "1.8".
		m_heightEdit.setText( Double.toString( m_result.m_windHeight ) );
		m_check2Btn.setSelection( m_result.m_excludeBlindBlox );
		m_check3Btn.setSelection( m_result.m_excludeDoorWindows );
		m_otherENUCheck.setSelection( m_result.m_excludeOtherEnus );
	}

	private void check1BtnClicked()
	{
		// Only enables or disables the row; the stored height stays in m_result either way and is
		// still returned when the row is off.
		boolean sel = m_check1Btn.getSelection();
		m_heightLbl1.setEnabled( sel );
		m_heightLbl2.setEnabled( sel );
		m_heightEdit.setEnabled( sel );
	}
	
	private void heightEdited()
	{
		boolean error = false;
		try
		{
			String val = m_heightEdit.getText().trim();
			double height = DMath.toDouble( val );
			if( height > 0 )
				m_result.m_windHeight = height;
			else
				error = true;
		}
		catch( NumberFormatException nfe )
		{
			error = true;
		}
		if( error )
		{
			String mess = "O valor da altura do vão não é válido.";
			GUIAux.showWarningMessage( m_shell, "Erro", mess );
			// After a warning the box is reset to the last accepted height, so the box and
			// m_result always show the same number.
			m_heightEdit.setText( Double.toString( m_result.m_windHeight ) );
		}
	}
	
	private void continueBtnClicked()
	{
		// Moving focus to the shell fires focusLost on the height box if it had focus, so a
		// pending edit is validated and stored before the check boxes are read; an invalid entry
		// is reverted to the previous height and Continue still goes ahead.
		m_shell.forceFocus();
		m_result.m_excludeDoorstep = m_check1Btn.getSelection();
		m_result.m_excludeBlindBlox = m_check2Btn.getSelection();
		m_result.m_excludeDoorWindows = m_check3Btn.getSelection();
		m_result.m_excludeOtherEnus = m_otherENUCheck.getSelection();
		// dispose rather than close skips the shellClosed listener, so m_result survives to be
		// returned by open.
		m_shell.dispose();
	}

	private void cancelBtnClicked()
	{
		// Cleared here as well as in shellClosed, which the following close call also triggers.
		m_result = null;
		m_shell.close();
	}
}
