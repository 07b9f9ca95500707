/*
 * Shows the modal start dialog where the user picks a new project, opening an existing one, or one
 * of up to five recent files read from preferences. open builds the widgets, shows the shell,
 * fills the recent-file labels in setUp and loops on events until the shell is disposed. Each
 * click handler stores a result array whose first element is one of the option codes, then closes
 * the shell; for a recent file the second element is the full stored path. A dispose listener and
 * the fallback in open make a new project the answer whenever no other choice was stored.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Janela utulizada para permitir iniciar um projecto novo, abrir um projecto existente 
 * ou seleccionar um projecto recente.
 * 
 */
public class ThermStartWindow extends Dialog {
	/**
	 * Option codes placed, boxed as Integer, in the first slot of the array returned by open.
	 */
	private static final int NEW_PROJ = 1;
	public static final int OPEN_PROJ = 2;
	public static final int SEL_OPTION = 3;

	/**
	 * Full recent-file paths in slot order, filled by setUp; labelPressed returns these, not the
	 * shortened label text.
	 */
	private List<String> names = new ArrayList<String>();

	/**
	 * Null until a handler stores a choice; newProjectBtnClick only writes it while it is still
	 * null.
	 */
	private Object[] result;

	private Shell shell;
	private Group groupBox;
	private Label prec1;
	private Label prec2;
	private Label prec3;
	private Label prec4;
	private Label prec5;
	private Label NewProjectBtn;
	private Label OpenProjBtn;
	private Label lblCriarUmNovo;
	private Label lblAbrirUmProcesso;
	private Composite composite;

	/**
	 * Cria uma janela Dialog
	 * 
	 */
	public ThermStartWindow(Shell parent) {
		super(parent);
		setText("DenTherm");
	}

	/**
	 * Abre a janela.
	 * 
	 * @return A opção escolhida; por omissão, um projecto novo
	 */
	public Object[] open() {
		createContents();

		shell.open();
		shell.layout();

		Display display = getParent().getDisplay();

		shell.forceActive();

		setUp();

		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch())
					display.sleep();
			} catch (Exception e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}

		// Falls back to a new project if the loop ended with no stored result.
		if(result != null)
			return result;
		else
			return new Object[]{NEW_PROJ};
	}

	/**
	 * Cria o interface.
	 * 
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// Covers closing through the title bar: disposal runs newProjectBtnClick, whose null check
		// keeps any choice a click already stored.
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				newProjectBtnClick();
			}
		});
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		shell.setFont(font);
		shell.setText(getText());
		shell.setSize(275, 265);
		GridLayout gl_shell = new GridLayout(2, false);
		gl_shell.marginRight = 5;
		gl_shell.marginLeft = 5;
		shell.setLayout(gl_shell);

		composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_composite.horizontalIndent = 25;
		composite.setLayoutData(gd_composite);

		// Plain labels act as buttons here, so the choice is taken on mouseDown rather than on a
		// selection event.
		NewProjectBtn = new Label(composite, SWT.PUSH);
		NewProjectBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				newProjectBtnClick();
			}
		});
		NewProjectBtn.setAlignment(SWT.CENTER);
		NewProjectBtn.setFont(font);
		NewProjectBtn.setImage(SWTResourceManager.getImage(ThermStartWindow.class, "/new_file_32.png"));
		
		lblCriarUmNovo = new Label(composite, SWT.NONE);
		lblCriarUmNovo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblCriarUmNovo.setFont(fontBold);
		lblCriarUmNovo.setText("Criar um novo processo");
		
		OpenProjBtn = new Label(composite, SWT.PUSH);
		OpenProjBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				openProjBtnClick();
			}
		});
		OpenProjBtn.setAlignment(SWT.CENTER);
		OpenProjBtn.setFont(font);
		OpenProjBtn.setImage(SWTResourceManager.getImage(ThermStartWindow.class, "/open_file_32.png"));
		
		lblAbrirUmProcesso = new Label(composite, SWT.NONE);
		lblAbrirUmProcesso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblAbrirUmProcesso.setFont(fontBold);
		lblAbrirUmProcesso.setText("Abrir um processo");

		groupBox = new Group(shell, SWT.NONE);
		groupBox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		groupBox.setText("Processos recentes");
		groupBox.setFont(font);
		groupBox.setLayout(new GridLayout(1, false));
		
		// Each recent-file label passes its fixed slot index, 0 to 4, which matches the order in
		// which setUp fills names and the labels.
		prec1 = new Label(groupBox, SWT.NONE);
		prec1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		prec1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				labelPressed(0);
			}
		});
		prec1.setFont(font);
		prec1.setText("");

		prec2 = new Label(groupBox, SWT.NONE);
		prec2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		prec2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				labelPressed(1);
			}
		});
		prec2.setFont(font);
		prec2.setText("");

		prec3 = new Label(groupBox, SWT.NONE);
		prec3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		prec3.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				labelPressed(2);
			}
		});
		prec3.setFont(font);
		prec3.setText("");

		prec4 = new Label(groupBox, SWT.NONE);
		prec4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		prec4.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				labelPressed(3);
			}
		});
		prec4.setFont(font);
		prec4.setText("");

		prec5 = new Label(groupBox, SWT.NONE);
		prec5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		prec5.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				labelPressed(4);
			}
		});
		prec5.setFont(font);
		prec5.setText("");

		GUIAux.packWindow(shell);
	}

	private void newProjectBtnClick() {
		// Guards against replacing a stored choice, since this also runs from the dispose listener
		// after openProjBtnClick or labelPressed close the shell.
		if(result == null) {
			result = new Object[] {NEW_PROJ};
			shell.close();
		}
	}

	private void openProjBtnClick() {
		result = new Object[] {OPEN_PROJ};
		shell.close();
	}

	private void labelPressed(int number) {
		String name = null;
		// names gets one entry per slot, including empty strings for unset preferences, so after
		// setUp this check holds for every index 0 to 4 and an empty slot yields SEL_OPTION with
		// an empty name.
		if(names.size() > number) {
			name = names.get(number);
			result = new Object[] {SEL_OPTION, name};
			shell.close();
		}
	}

	private void setUp() {
		for(int x=0;x<5;x++) {
			// Reads keys RECENT_FILE_0 to RECENT_FILE_4, defaulting to an empty string; a null
			// result is also turned into an empty string so the length checks below cannot fail.
			String key = "RECENT_FILE_" + x;
			String f_name = Globals.pref.getStringPreference(key, "");
			String n_name = "";
			if(f_name == null)
				f_name = "";

			// Paths of 30 characters or more are shown as three dots plus their last 27
			// characters, so the label text is at most 30 characters; for example, a 40-character
			// path shows its characters 13 to 39.
			if(f_name.length() < 30) {
				n_name = f_name;
			} else 
				n_name = "..." + f_name.substring(f_name.length() - 27);
			if(f_name.length() < 30)
				n_name = f_name;

			// The untruncated path is kept so a click returns the real file name.
			names.add(f_name);

			switch(x) {
			case 0:
				prec1.setText(n_name);
				break;
			case 1:
				prec2.setText(n_name);
				break;
			case 2:
				prec3.setText(n_name);
				break;
			case 3:
				prec4.setText(n_name);
				break;
			case 4:
				prec5.setText(n_name);
				break;
			}
		}
	}
}
