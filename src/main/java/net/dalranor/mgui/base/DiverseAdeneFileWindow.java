/*
 * Shows a modal dialog in which the user picks a document or image file, gives it a caption and
 * marks whether it is an image. open copies its arguments into fields, builds the widgets, fills
 * them in setUp and then runs the display loop until the shell is disposed, so the call blocks.
 * The path box is read-only, so the path changes only through the browse icon, and it is checked
 * for existence and size only on accept. The returned list holds the path, the trimmed caption and
 * a Boolean image flag, in that order, or is null after cancel or a close from the title bar.
 */
package net.dalranor.mgui.base;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

class DiverseAdeneFileWindow extends Dialog{
	private String path = "";
	private String subtitle = "";
	private boolean isImage = false;

	/**
	 * Filled only by acceptBtnClicked; cancel sets it to null, and a title-bar close leaves it
	 * unset, so open then returns null.
	 */
	private List<Object> result;						//Resultado
	private Shell shell;
	private Text pathEdit;
	private Text subtitleEdit;
	private Button imageCheck;

	/**
	 * The constructor casts the owning shell to ThermMainWindow, so any other shell fails with
	 * ClassCastException; this window supplies the file chooser used by pathBtnClicked.
	 */
	private ThermMainWindow parent = null;
	
	DiverseAdeneFileWindow (Shell parent) {
		super (parent);
		setText("Inserir documento ou imagem");
		this.parent = (ThermMainWindow)parent;
	}

	List<Object> open(String path, String subtitle, boolean isImage) {
		this.path = path;
		this.subtitle = subtitle;
		this.isImage = isImage;
		createContents();
		setUp();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		// Nested event loop: a NullPointerException thrown by a handler is sent to the crash
		// service and the loop keeps running, so the dialog stays open.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) display.sleep();
			} catch (NullPointerException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	/**
	 * Criar área de trabalho.
	 */
	private void createContents() {
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setMinimumSize(new Point(485, 120));

		Font font = Globals.coreWorker.normalFont;
		shell.setFont(font);

		shell.setText(getText());
		shell.setSize(484, 121);
		shell.setLayout(new GridLayout(3, false));

		Label lblNewLabel = new Label(shell, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel.setText("Localização");
		lblNewLabel.setFont(font);

		pathEdit = new Text(shell, SWT.BORDER);
		pathEdit.setEditable(false);
		pathEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		pathEdit.setFont(font);

		// A plain label with an icon serves as the browse button, so it reacts to mouse-down
		// rather than to a selection event.
		Label pathBtn = new Label(shell, SWT.NONE);
		pathBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				pathBtnClicked();
			}
		});
		pathBtn.setImage(SWTResourceManager.getImage(DiverseAdeneFileWindow.class, "/open_16.png"));

		Label lblNewLabel_2 = new Label(shell, SWT.NONE);
		lblNewLabel_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNewLabel_2.setText("Legenda");
		lblNewLabel_2.setFont(font);

		subtitleEdit = new Text(shell, SWT.BORDER);
		subtitleEdit.setText("");
		subtitleEdit.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		subtitleEdit.setFont(font);

		imageCheck = new Button(shell, SWT.CHECK);
		imageCheck.setText("É imagem");
		imageCheck.setFont(font);
		// Empty filler for the first of the three grid columns, so the button row starts under the
		// edit fields and ends at the right edge.
		new Label(shell, SWT.NONE);

		Composite composite = new Composite(shell, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));

		Button cancelBtn = new Button(composite, SWT.NONE);
		cancelBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancelBtnClicked();
			}
		});
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.setText("Cancelar");
		cancelBtn.setFont(font);

		Button acceptBtn = new Button(composite, SWT.NONE);
		acceptBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acceptBtnClicked();
			}
		});
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.setText("Aceitar");
		acceptBtn.setFont(font);

		GUIAux.packWindow(shell);
	}

	/**
	 * Procura a localização do ficheiro.
	 */
	private void pathBtnClicked() {
		// The size limit in KB passed to the chooser follows the current image check: 250 for
		// images, 1048 for other files.
		int msize = 250;
		if (! imageCheck.getSelection())
			msize = 1048;
		// On a null return the current path is kept.
		String res = parent.getFilePath(pathEdit.getText().trim(), 4, msize);
		if (res != null) {
			pathEdit.setText(res);
			path = res;
		}
	}

	/**
	 * Cancela a janela.
	 */
	private void cancelBtnClicked() {
		result = null;
		shell.close();
	}

	/**
	 * Fecha a janela guardando toda a informação.
	 */
	private void acceptBtnClicked() {
		shell.forceFocus();
		File file = new File(path);
		// A missing path or a directory fails this test, and the dialog stays open with a warning.
		if (file.exists() && file.isFile()) {
			int msize = 250;		//Tamanho em KB para imagens
			if (! imageCheck.getSelection())
				msize = 1048;
			long fsize = file.length();
			// Integer division truncates, so a 256,999-byte image gives 250 KB and passes, while
			// 257,024 bytes gives exactly 251 KB and is refused.
			int kb_size = (int)(fsize/1024);
			if (kb_size > msize) {
				String str_msg = String.format("O ficheiro possui mais do que %d KB\nPor favor escolha outro.", msize);
				GUIAux.showWarningMessage(shell, "Tamanho do ficheiro", str_msg);
				return;
			}
			result = new ArrayList<Object>();
			result.add(path);
			result.add(subtitleEdit.getText().trim());
			result.add(Boolean.valueOf(imageCheck.getSelection()));
			shell.close();
		} else {
			String mesg = "O ficheiro '" + path + "' não é válido.";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

	/**Mostra as variáveis iniciais do formulário.*/
	private void setUp() {
		pathEdit.setText(path);
		subtitleEdit.setText(subtitle);
		imageCheck.setSelection(isImage);
	}
}
