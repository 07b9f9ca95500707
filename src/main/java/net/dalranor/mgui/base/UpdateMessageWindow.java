/*
 * Shows a resizable modal window with the logo, the product name, the version and a scrollable
 * read-only text area holding an update message passed by the caller. open builds the widgets,
 * shows the shell, sets the version label in setUp, puts the message in the text area and then
 * loops on events until the shell is disposed. Nothing in the class assigns result, so open
 * returns null and the window only informs.
 */
package net.dalranor.mgui.base;

import net.dalranor.mbdata.Globals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Janela utilizada para apresentar uma mensagem de update.
 *
 */
class UpdateMessageWindow extends Dialog {
	/**
	 * Never assigned in this class, so it stays null.
	 */
	private Object result;
	private Shell shell;
	private Label label;
	private Label versionLabel;
	private Label textLabel3;
	private Button exitBtn;
	private Text textPane;

	/**
	 * Cria uma janela UpdateMessageWindow.
	 *
	 */
	UpdateMessageWindow(Shell parent) {
		super(parent);
		setText("Dentherm");
	}

	/**
	 * Abre a janela
	 *
	 */
	public Object open(String message) {
		createContents();

		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();

		setUp();

		setMessage(message);

		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Cria o interface.
	 *
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.medBoldFont;
		Font fontBoldBig = Globals.coreWorker.bigBoldFont;
		shell.setFont(font);

		shell.setSize(654, 365);
		// Three columns: the logo fills the first column over five rows, and the other widgets go
		// in the second and third columns.
		shell.setLayout(new GridLayout(3, false));

		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 5));
		lblNewLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblNewLabel.setAlignment(SWT.CENTER);
		lblNewLabel.setImage(SWTResourceManager.getImage(AboutWindow.class, "/logo_solo.png"));

		label = new Label(shell, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setFont(fontBoldBig);
		label.setText("dentherm");

		// Empty placeholder that takes the third cell of the first row, so the version label
		// starts on the next row.
		new Label(shell, SWT.NONE);

		versionLabel = new Label(shell, SWT.NONE);
		versionLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1));
		versionLabel.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		versionLabel.setFont(fontBold);
		versionLabel.setText("Versão - ver");

		textLabel3 = new Label(shell, SWT.CENTER);
		textLabel3.setAlignment(SWT.CENTER);
		textLabel3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		textLabel3.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		textLabel3.setFont(fontBold);
		textLabel3.setText("Update concluído");

		// Read-only and wrapping, so long messages scroll vertically instead of widening the
		// window; the minimum sizes ask the grid layout for at least 450 by 200 pixels for the
		// text.
		textPane = new Text(shell, SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		GridData gd_textPane = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3);
		gd_textPane.minimumHeight = 200;
		gd_textPane.minimumWidth = 450;
		gd_textPane.heightHint = 100;
		textPane.setLayoutData(gd_textPane);
		textPane.setFont(font);

		exitBtn = new Button(shell, SWT.PUSH);
		// Spans all three columns and aligns right, so the button sits below the text area at the
		// bottom right.
		GridData gd_exitBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 3, 1);
		gd_exitBtn.widthHint = 80;
		exitBtn.setLayoutData(gd_exitBtn);
		exitBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exitBtnClicked();
			}
		});
		exitBtn.setFont(font);
		exitBtn.setText("Fechar");

		GUIAux.packWindow(shell);
	}

	private void exitBtnClicked() {
		shell.setFocus();
		shell.close();
	}

	private void setUp() {
		String text;
		// Replaces the placeholder text set in createContents with the formatted version string.
		text = String.format("Versão - %s", "2025.1.0");
		versionLabel.setText(text);
	}

	/**
	 * Needs createContents to have run first, since textPane is only created there; open calls it
	 * after building the window.
	 */
	public void setMessage(String message) {
		textPane.setText(message);
	}
}
