/*
 * Asks how many windows of a multi-window opening to delete and returns that count from open. open
 * stores the total as max, builds the widgets, writes the total into the top label and runs a
 * modal event loop until the shell closes. Choosing "Eliminar todas" yields max, choosing the
 * count option yields a typed integer from 0 to max, and Cancel yields 0. The count box is enabled
 * only while its radio button is selected.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Janela para eliminar todas, ou um sub-conjunto, de janelas de um vão.
 * */
public class WindowDeleteWindow
extends Dialog
{
	/**
	 * Total number of windows in the opening, set by each open call and used both as the "all"
	 * answer and as the upper bound for a typed count.
	 */
	private int max = 0;
	/**
	 * Set only by the Cancel and Continue handlers, so a title-bar close returns whatever it
	 * already held, which is 0 on a new instance.
	 */
	private int result;
	
	private Shell shell;
	private Label numberWindowsLabel;
	private Button checkAll;
	private Button checkNumber;
	private Text nWindowsEdit;
	private Label label;
	private Button continueBtn;
	private Button cancelBtn;
	private Composite composite;
	public WindowDeleteWindow( Shell parent )
	{
		super( parent );
		this.setText( "Eliminar vão envidraçado" );
	}
	
	public int open( int number )
	{
		max = number;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		setUp();
		while( !shell.isDisposed() )
		{
			// Exceptions from event handling are reported, and the loop continues until the shell
			// is disposed.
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
		return result;
	}

	private void createContents()
	{
		shell = new Shell( getParent(),
						   SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL );
		Font font = Globals.coreWorker.normalFont;
		shell.setFont( font );
		shell.setText( getText() );
		shell.setSize( 335, 111 );
		shell.setLayout( new GridLayout( 4, false ) );
		numberWindowsLabel = new Label( shell, SWT.NONE );
		numberWindowsLabel.setLayoutData( new GridData( SWT.FILL,
                                                         SWT.CENTER,
                                                         true,
                                                         false,
                                                         4,
                                                         1 ) );
		numberWindowsLabel.setFont( font );
		numberWindowsLabel.setText( "O vão é constituido por mais do que uma janela" );
		checkAll = new Button( shell, SWT.RADIO );
		checkAll.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				selectionChecked();
			}
		});
		checkAll.setFont( font );
		checkAll.setText( "Eliminar todas" );
		checkNumber = new Button( shell, SWT.RADIO );
		GridData gd_checkNumber =
		new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
		gd_checkNumber.horizontalIndent = 20;
		checkNumber.setLayoutData( gd_checkNumber );
		checkNumber.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				selectionChecked();
			}
		});
		checkNumber.setFont( font );
		checkNumber.setText( "Eliminar" );
		nWindowsEdit = new Text( shell, SWT.BORDER | SWT.SINGLE );
		// Starts disabled because the count option is not chosen yet; selectionChecked enables it
		// once that radio is selected.
		nWindowsEdit.setEnabled( false );
		nWindowsEdit.setFont( font );
		label = new Label( shell, SWT.NONE );
		label.setFont( font );
		label.setText( "janelas" );
		composite = new Composite( shell, SWT.NONE );
		GridLayout gl_composite = new GridLayout( 2, false );
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout( gl_composite );
		composite.setLayoutData( new GridData( SWT.RIGHT, SWT.CENTER, false, false, 4, 1 ) );
		cancelBtn = new Button( composite, SWT.PUSH );
		GridData gd_cancelBtn =
		new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData( gd_cancelBtn );
		cancelBtn.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				cancelBtnClick();
			}
		});
		cancelBtn.setFont( font );
		cancelBtn.setText( "Cancelar" );
		continueBtn = new Button( composite, SWT.PUSH );
		GridData gd_continueBtn = 
		new GridData( SWT.LEFT, SWT.CENTER, false, false, 1, 1 );
		gd_continueBtn.widthHint = 80;
		continueBtn.setLayoutData( gd_continueBtn );
		continueBtn.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				continueBtnClick();
			}
		});
		continueBtn.setFont( font );
		continueBtn.setText( "Continuar" );
		// Packing happens after the button row is added, so the shell size takes that row
		// into account.
		GUIAux.packWindow( shell );
	}

	private void cancelBtnClick()
	{
		// A typed count of 0 also returns 0, so the caller gets the same value for Cancel and for
		// deleting none.
		result = 0;
		shell.close();
	}

	private void continueBtnClick()
	{
		shell.forceFocus();
		boolean all_checked = checkAll.getSelection();
		// Any state other than "all" selected, including no radio selected at all, goes to parsing
		// the box; with an empty box parseInt throws and the warning shows.
		if( all_checked )
		{
			result = max;
		}
		else
		{
			try
			{
				// Only integers from 0 to max are accepted here.
				// Text that is not an integer keeps the dialog open after the warning.
				int val = Integer.parseInt( nWindowsEdit.getText() );
				if( val < 0 || val > max )
				{
					GUIAux.showWarningMessage( shell, "Erro",
					 "O valor inserido não é válido" );
					return;
				}
				// Example: with max 3, typing "2" gives 2, while "4" or "-1" warn and leave the
				// dialog open for another try.
				result = val;
			}
			catch( NumberFormatException nfe )
			{
				GUIAux.showWarningMessage( shell, "Erro",
				 "O valor inserido não é válido" );
				return;
			}
		}
		// Reached only once result is set; every rejected entry has already returned above.
		shell.close();
	}

	private void selectionChecked()
	{
		// Both radios share this handler, and the box follows the count option's state, so
		// selecting "Eliminar todas" disables it again.
		boolean number_checked = checkNumber.getSelection();
		if( number_checked )
			nWindowsEdit.setEnabled ( true );
		else
			nWindowsEdit.setEnabled ( false );
	}

	private void setUp()
	{
		// Example: with max 3 the label ends in "janela ( 3 )", replacing the text given in
		// createContents.
		String label_txt =
		"O vão é constituido por mais do que uma janela ( " + max + " )";
		numberWindowsLabel.setText( label_txt );
	}
}
