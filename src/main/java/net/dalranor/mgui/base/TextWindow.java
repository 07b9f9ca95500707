/*
 * A modal SWT dialog that loads HTML templates from the program folder, expands each through the
 * core worker's getText, and shows the joined result in one of two viewers: an embedded JavaFX web
 * view or a TextBrowserPanel, chosen by the USE_INTERNAL_BROWSER preference. open builds the
 * widgets, then setUp fills the page combo and calls writeData. writeData reads the chosen menu
 * item's pages, or a single path, records the raw and expanded text, and hands the text to
 * setHtmlFontSizeValue. That method scales font-size placeholders by the HTML_FONT_SIZE preference
 * before pushing the text to the viewer. The edit-mode, photo, export and combo actions all go
 * back through writeData or reloadPage, so the viewer and mTextFinalPages are rebuilt from the
 * same pages.
 */
package net.dalranor.mgui.base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.embed.swt.FXCanvas;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.HBox;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mgui.base.textWinBrowser.TextBrowserPanel;
import net.dalranor.mgui.base.textWinBrowser.TextWebViewPanelController;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class TextWindow extends Dialog {
	/**
	 * Amount added to or taken from HTML_FONT_SIZE per click on a font label, so 1.0 becomes 1.1
	 * or 0.9.
	 */
	private static double mStep = 0.1;

	/**
	 * Selects the viewer. true builds the FXCanvas with mWebViewController, false builds textPane,
	 * and every display call branches on this flag because only one of the two exists. open
	 * overwrites it from the preference.
	 */
	private boolean mUseInternalBrowser = true;

	private FXCanvas mCanvas = null;

	/**
	 * Menu items whose names fill the combo. When null, the dialog shows the single file in
	 * mPathToOpen instead.
	 */
	private List<ThermMainWindow.VirtualMenuItem> mDesLst = null;

	private String mPathToOpen = null;
	private String mItemChoosed = null;

	private List<String> mPagesToShow = null;
	/**
	 * Raw template text, one entry per page in read order. mBaseDoc is their concatenation, used
	 * only for the edit-marker test. mTextFinalPages holds the same pages after getText expansion
	 * and is what the pdf export receives.
	 */
	private List<String> mHtmlPagesLst = null;
	private String mBaseDoc = null;
	private List<String> mTextFinalPages = null;

	/**
	 * Set by reloadPage so pageCompleted scrolls to the bottom once. writeData clears it so a
	 * normal render stays at the top.
	 */
	private boolean mToFinal = false;

	/**
	 * Joined expanded text with the font placeholders still unscaled. setHtmlFontSizeValue always
	 * scales from this copy, so repeated font changes do not compound.
	 */
	private String mTextShowing = "";

	private Object result;
	private Shell shell;

	private TextBrowserPanel textPane;

	private TextWebViewPanelController mWebViewController = null;

	/**
	 * Create the dialog.
	 * 
	 * @param aParent
	 */
	TextWindow(Shell aParent) {
		super(aParent);
		setText("Texto");
	}

	/**
	 * Open the dialog.
	 * 
	 * @return the result
	 */
	Object open(List<ThermMainWindow.VirtualMenuItem> aDesLst, String aItemChoose) {
		// Read again on every open with a default of false, so the TextBrowserPanel is used unless
		// the preference is set.
		mUseInternalBrowser = Globals.pref.getBooleanPreference("USE_INTERNAL_BROWSER", false);
		mDesLst = aDesLst;
		mItemChoosed = aItemChoose;
		// With no menu list, aItemChoose is taken as a file path relative to PROGRAM_PATH rather
		// than as a menu name.
		if (aDesLst == null)
			mPathToOpen = aItemChoose;

		createContents();

		shell.open();
		shell.layout();
		// setUp relies on the combo, labels and viewer that createContents has just built.
		setUp();

		Display display = getParent().getDisplay();
		// Blocks open until the shell is disposed. An exception thrown while dispatching is
		// reported through sendCrashError, and the loop keeps running, so one failing handler does
		// not end the dialog.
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
	 * Create contents of the dialog.
	 */
	private void createContents() {

		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.MAX | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setMinimumSize(new Point(800, 600));

		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		Font fontBoldMed = Globals.coreWorker.medBoldFont;
		Font fontBoldBig = Globals.coreWorker.bigBoldFont;

		shell.setFont(font);
		shell.setSize(792, 567);
		// Six columns per row. Top row: descLabel, a spacer, the two font labels (span 2) and the
		// combo (span 2). Then the viewer (span 6). Bottom row: edit check, photos, books, a
		// spacer and the button group (span 2).
		shell.setLayout(new GridLayout(6, false));

		descLabel = new Label(shell, SWT.NONE);
		descLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		descLabel.setFont(fontBold);

		new Label(shell, SWT.NONE);

		composite_1 = new Composite(shell, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(2, false);
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		// The smaller "A" decreases the HTML font scale and the larger one below increases it.
		// Hovering recolours each label to act as a link.
		lblNewLabel = new Label(composite_1, SWT.NONE);
		lblNewLabel.setToolTipText("Diminuir o tamanho da fonte");
		lblNewLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				decreaseFont();
			}
		});
		lblNewLabel.setText("A");
		lblNewLabel.setFont(fontBoldMed);

		lblNewLabel.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent arg0) {
				lblNewLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND));
			}

			@Override
			public void mouseExit(MouseEvent arg0) {
				lblNewLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND));
			}
		});

		lblNewLabel_1 = new Label(composite_1, SWT.NONE);
		lblNewLabel_1.setToolTipText("Aumentar o tamanho da fonte");
		lblNewLabel_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent arg0) {
				increaseFont();
			}
		});

		lblNewLabel_1.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent arg0) {
				lblNewLabel_1.setForeground(SWTResourceManager.getColor(SWT.COLOR_TITLE_BACKGROUND));
			}

			@Override
			public void mouseExit(MouseEvent arg0) {
				lblNewLabel_1.setForeground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_FOREGROUND));
			}
		});
		lblNewLabel_1.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, false, 1, 1));
		lblNewLabel_1.setText("A");
		lblNewLabel_1.setFont(fontBoldBig);

		sheetCombo = new Combo(shell, SWT.READ_ONLY | SWT.BORDER);
		sheetCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		sheetCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sheetComboChanged();
			}
		});
		sheetCombo.setFont(font);

		composite_2 = new Composite(shell, SWT.NONE);
		composite_2.setLayout(new FillLayout(SWT.HORIZONTAL));
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));

		// Only one viewer is created, so the other reference stays null for the dialog's lifetime.
		if (mUseInternalBrowser)
			createFxmlPanel(composite_2);
		else
			textPane = new TextBrowserPanel(composite_2, this);

		editCheck = new Button(shell, SWT.CHECK);
		editCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				editChecked();
			}
		});
		editCheck.setText("Modo de edição");
		editCheck.setFont(font);

		reportPhotosBtn = new Button(shell, SWT.NONE);
		reportPhotosBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				reportPhotosBtnClicked();
			}
		});
		reportPhotosBtn.setText("Editar fotografias");
		reportPhotosBtn.setFont(font);

		bookExportBtn = new Button(shell, SWT.NONE);
		bookExportBtn.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		bookExportBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				bookExportBtnClicked();
			}
		});
		bookExportBtn.setText("Exportar cadernos");
		bookExportBtn.setFont(font);

		new Label(shell, SWT.NONE);

		composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 2, 1));
		GridLayout gl_composite = new GridLayout(3, false);
		gl_composite.horizontalSpacing = 10;
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);

		printBtn = new Button(composite, SWT.PUSH);
		GridData gd_printBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_printBtn.widthHint = 80;
		printBtn.setLayoutData(gd_printBtn);
		printBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				printBtnClicked();
			}
		});
		printBtn.setFont(font);
		printBtn.setText("Imprimir");

		exportBtn = new Button(composite, SWT.PUSH);
		GridData gd_exportBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_exportBtn.widthHint = 80;
		exportBtn.setLayoutData(gd_exportBtn);
		exportBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				exportBtnClicked();
			}
		});
		exportBtn.setFont(font);
		exportBtn.setText("Exportar");

		closeBtn = new Button(composite, SWT.PUSH);
		GridData gd_closeBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_closeBtn.widthHint = 80;
		closeBtn.setLayoutData(gd_closeBtn);
		closeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				closeBtnClicked();
			}
		});
		closeBtn.setFont(font);
		closeBtn.setText("Fechar");

		// Event type 21 is SWT.Close, so closing from the title bar also clears the core worker's
		// edit flag, the same as the Fechar button.
		shell.addListener(21, new Listener() {
			@Override
			public void handleEvent(Event event) {
				Globals.coreWorker.setEditHtmlPage(false);
			}
		});

		GUIAux.packWindow(shell);
	}

	public void createFxmlPanel(Composite aComponent) {
		// Keeps the JavaFX runtime alive after its last window closes, so the dialog can be opened
		// again with a new FXCanvas.
		Platform.setImplicitExit(false);
		try {
			mCanvas = new FXCanvas(aComponent, SWT.NONE);
			// The FXML path is resolved relative to this class's package.
			FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("textWinBrowser/TextWebViewPanel.fxml"));
			HBox hbox = (HBox) fxmlLoader.load();
			mWebViewController = (TextWebViewPanelController) fxmlLoader.getController();
			// Gives the controller a reference back to this window before the scene is attached.
			mWebViewController.setTextWindow(this);

			Scene scene = new Scene(hbox);
			mCanvas.setScene(scene);
		} catch (IOException e) {
			// If loading fails, mWebViewController stays null while mUseInternalBrowser is still
			// true.
			e.printStackTrace();
		}
	}

	public Shell getShell() {
		return shell;
	}

	private void closeBtnClicked() {
		// The edit flag lives in the shared core worker, so it is cleared before closing.
		Globals.coreWorker.setEditHtmlPage(false);
		shell.close();
	}

	private void editChecked() {
		Globals.coreWorker.setEditHtmlPage(editCheck.getSelection());
		// Sets the flag first and then re-renders, so the regenerated page reflects the new mode.
		sheetComboChanged();
	}

	private void exportBtnClicked() {
		// In demonstration mode the export is refused before any state is changed.
		if (!Globals.coreWorker.mayExport)
		{
			String mesg = "Está a trabalhar em demonstração.\n\nNesta situação apenas pode exportar ficheiros xml e pdf ou imprimir nos primeiros 15 minutos de utilização.";

			GUIAux.showWarningMessage(shell, "Exportar pdf", mesg);
			
			return;
		}
		
		// Edit mode is forced off and export mode on before writeData, so mTextFinalPages is
		// rebuilt in export form for the pdf. Both flags are restored and the page re-rendered
		// afterwards, even when the save dialog is cancelled.
		editCheck.setSelection(false);
		editChecked();
		
		Globals.coreWorker.setExportHtmlPage(true);
		
		writeData();
		
		
		Unit bf = Globals.coreWorker.getCurrentUnit();
		if (bf != null && bf.isImprovementMeasure()) {
			String mesg = "Os dados que está a exportar pertencem a uma medida de melhoria";
			GUIAux.showWarningMessage(shell, "Aviso", mesg);
		}
		
		// Start folder: the home directory, replaced by LAST_DIR_USED if that path exists. If it
		// names a file, its parent folder is used, so "/docs/a.pdf" yields "/docs".
		String use_dir = System.getProperty("user.home");
		String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED", "");
		if (!lused_path.equals("")) {
			File f = new File(lused_path);
			if (f.exists())
				use_dir = lused_path;
		}
		try {
			File bdir = new File(use_dir);
			if (bdir.isFile())
				use_dir = bdir.getParentFile().getCanonicalPath();
		} catch (IOException e) {
			Globals.coreWorker.sendCrashError(e, true);
		}

		FileDialog fileDialog = new FileDialog(shell, SWT.SAVE);

		fileDialog.setText("Exportar pdf");
		fileDialog.setOverwrite(true);

		fileDialog.setFilterExtensions(new String[] { "*.pdf", "*.*" });
		fileDialog.setFilterNames(new String[] { "Ficheiros pdf (*.pdf)", "Todos os ficheiros (*.*)" });
		fileDialog.setFilterPath(use_dir);

		String selected = fileDialog.open();

		if (selected != null) {
			// Adds the extension when missing, so "relatorio" is saved as "relatorio.pdf".
			if (!selected.endsWith(".pdf"))
				selected = selected + ".pdf";

			Globals.coreWorker.pdfExporter.exportProjectPdf(mTextFinalPages, selected, false);
		}
		
		Globals.coreWorker.setExportHtmlPage(false);
		
		writeData();
	}

	private void printBtnClicked() {
		if (!Globals.coreWorker.mayExport)
		{
			String mesg = "Está a trabalhar em demonstração.\n\nNesta situação apenas pode exportar ficheiros xml e pdf ou imprimir nos primeiros 15 minutos de utilização.";

			GUIAux.showWarningMessage(shell, "Exportar pdf", mesg);
			
			return;
		}
		
		// Printing runs window.print inside whichever viewer is active.
		if (mUseInternalBrowser)
			mWebViewController.execute("javascript:window.print();");
		else
			textPane.execute("javascript:window.print();");
	}

	private Label descLabel;
	private Combo sheetCombo;
	private Button closeBtn;
	private Button printBtn;
	private Button exportBtn;
	private Button editCheck;
	private Button bookExportBtn;
	private Composite composite;
	private Composite composite_1;
	private Label lblNewLabel;
	private Label lblNewLabel_1;
	private Composite composite_2;
	private Button reportPhotosBtn;

	private void sheetComboChanged() {
		// The trimmed combo text becomes the chosen name, which writeData matches exactly against
		// the menu names.
		String curr_text = sheetCombo.getText().trim();
		
		mItemChoosed = curr_text;
		writeData();
	}

	private void setUp() {
		// With the internal browser the print button is hidden.
		if (mUseInternalBrowser)
			printBtn.setVisible(false);

		Unit factive = Globals.coreWorker.getCurrentUnit();
		// With no current unit the combo stays empty and nothing is rendered.
		if (factive == null) {
			String mesg = "Nenhuma fracção foi seleccionada.";
			GUIAux.showWarningMessage(shell, "Aviso", mesg);
			return;
		}

		// if a flat is under improvement simulation mode show message
		if (factive.isImprovementMeasure()) {
			String mesg = "Os documentos que irão ser mostrados correspondem a uma fracção virtual associada a uma medida de melhoria.";
			GUIAux.showWarningMessage(shell, "Aviso", mesg);
		}

		if (mDesLst != null) {
			for (ThermMainWindow.VirtualMenuItem item : mDesLst) {
				sheetCombo.add(item.mMenuName);
			}
		}

		writeData();
	}

	/**
	 * Re-expands the already loaded mHtmlPagesLst without rereading files, so changed unit
	 * variables such as photos show up. It sets mToFinal so the view scrolls to the end after
	 * loading.
	 */
	public void reloadPage() {
		mToFinal = true;

		Project proj = Globals.coreWorker.getActiveProject();
		Unit frac = Globals.coreWorker.getCurrentUnit();

		String html_txt = "";

		if (proj != null && frac != null) {
			for (String html_page : mHtmlPagesLst) {
				String txt = Globals.coreWorker.getText(html_page, null, false);
				mTextFinalPages.add(txt);

				final String div = "<br/><hr><br/><br/>";

				if (html_txt.length() == 0) {
					html_txt += txt;
				} else {
					html_txt += div + txt;
				}
			}

			mTextShowing = html_txt;
			// The unscaled text is pushed first, then setHtmlFontSizeValue pushes the scaled
			// version.
			if (mUseInternalBrowser)
				mWebViewController.setTextShowing(mTextShowing);
			else
				textPane.setTextShowing(mTextShowing);
			setHtmlFontSizeValue();

		} else {
			String mesg = "Nenhuma fracção seleccionada";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

	private void writeData() {
		mToFinal = false;

		String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH", "");

		ThermMainWindow.VirtualMenuItem item = null;
		// If two items share the chosen name, the last one in the list wins.
		if (mDesLst != null) {
			for (ThermMainWindow.VirtualMenuItem titem : mDesLst)
				if (titem.mMenuName.equals(mItemChoosed))
					item = titem;
		}

		// Neither a matching item nor a direct path means nothing to load, so the current view and
		// lists are left as they are.
		if (!(item != null || mPathToOpen != null))
			return;

		String html_base_txt = "";
		String html_txt = "";

		if (item != null) {
			descLabel.setText(item.mMenuName);

			for (int it = 0; it < sheetCombo.getItemCount(); it++) {
				String it_text = sheetCombo.getItem(it);
				if (it_text.equals(mItemChoosed)) {
					sheetCombo.select(it);
					break;
				}
			}
		}

		// Both lists are recreated on every call, so each render reflects only the current
		// selection.
		mPagesToShow = new ArrayList<String>();
		mHtmlPagesLst = new ArrayList<String>();

		if (item != null) {
			for (String page : item.mPages) {
				// This placeholder page is replaced by a real template chosen by calculation
				// method: methods at or after eJUL_2021 get the newer report, older ones the base
				// report.
				if (page.equals("$RELATORIO_PERITAGEM$")) {
					Unit unit = Globals.coreWorker.getCurrentUnit();
					// escolher o relatório conforme o método de cálculo
					if (AddonsKernel.getCalculationMethod(unit).toValue() >= CalculationModelEn.eJUL_2021.toValue())
						page = "base/relatorio_peritagem_101-D_2020.html";
					else
						page = "base/relatorio_peritagem.html";
				}
				File fhtml = new File(base_dir + "/" + page);

				mPagesToShow.add(base_dir + page);

				StringBuilder contents = new StringBuilder();

				try {
					// Read as UTF-8 line by line, ending each line with "\n". On failure a warning
					// is shown and whatever was read, possibly nothing, is still added, keeping
					// one entry per page.
					BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(fhtml), "UTF8"));
					try {
						String line = null;
						while ((line = input.readLine()) != null) {
							contents.append(line + "\n");
						}
					} finally {
						input.close();
					}
				} catch (IOException ex) {
					String mess = "Não foi possível encontrar o ficheiro\n" + base_dir + "/" + page;
					GUIAux.showWarningMessage(shell, "Erro", mess);
				}

				String html_page = contents.toString();
				html_base_txt += html_page;
				mHtmlPagesLst.add(html_page);
			}
		} else if (mPathToOpen != null) {
			File fhtml = new File(base_dir + "/" + mPathToOpen);

			mPagesToShow.add(base_dir + mPathToOpen);

			StringBuilder contents = new StringBuilder();

			try {
				// The single-path branch reads with FileReader, so it uses the platform default
				// charset rather than UTF-8.
				BufferedReader input = new BufferedReader(new FileReader(fhtml));
				try {
					String line = null;
					while ((line = input.readLine()) != null) {
						contents.append(line + "\n");
					}
				} finally {
					input.close();
				}
			} catch (IOException ex) {
				String mess = "Não foi possível encontrar o ficheiro\n" + base_dir + mPathToOpen;
				GUIAux.showWarningMessage(shell, "Erro", mess);
			}

			String html_page = contents.toString();
			html_base_txt += html_page;
			mHtmlPagesLst.add(html_page);
		}

		mBaseDoc = html_base_txt;

		mTextFinalPages = new ArrayList<String>();

		// The edit and photo controls are enabled only when some loaded page contains the edit
		// marker.
		if (mBaseDoc.contains("$$EDITPAGE$$")) {
			editCheck.setEnabled(true);
			reportPhotosBtn.setEnabled(true);
		} else {
			editCheck.setEnabled(false);
			reportPhotosBtn.setEnabled(false);
		}

		Project proj = Globals.coreWorker.getActiveProject();
		Unit frac = Globals.coreWorker.getCurrentUnit();

		// Pages are expanded in order and joined with the divider, so three pages A, B, C become A
		// + div + B + div + C. The divider is added only when the text so far is non-empty.
		if (proj != null && frac != null) {
			for (String html_page : mHtmlPagesLst) {
				String txt = Globals.coreWorker.getText(html_page, null, false);
				mTextFinalPages.add(txt);

				final String div = "<br/><hr><br/><br/>";

				if (html_txt.length() == 0) {
					html_txt += txt;
				} else {
					html_txt += div + txt;
				}
			}

			mTextShowing = html_txt;
			setHtmlFontSizeValue();

			// Define o diretório local do programa
	        String localPath = Globals.pref.getStringPreference("LOCAL_PATH", "");
	        
	        // Cria o caminho completo do ficheiro
	        Path path = Path.of(localPath, "data.html");
	        
	        // Escreve os dados no ficheiro
	        try {
	            // Each render overwrites data.html in the program's local folder with the joined
	            // text, before the font-size placeholders are substituted.
	            Files.writeString(path, mTextShowing, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
	            System.out.println("Texto gravado com sucesso em: " + path.toString());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		} else {
			String mesg = "Nenhuma fração selecionada";
			GUIAux.showWarningMessage(shell, "Erro", mesg);
		}
	}

	private void bookExportBtnClicked() {
		((ThermMainWindow) Globals.coreWorker.mainWindow).calculationsExportProject();
	}

	public void pageCompleted() {
		if (mToFinal) {
			if (mUseInternalBrowser)
				mWebViewController.execute("window.scrollTo(0, document.body.scrollHeight);");
			else
				textPane.execute("window.scrollTo(0, document.body.scrollHeight);");
			mToFinal = false;
		}
	}

	/**
	 * A stored 0 is reset to 1.0 and saved. Other values are clamped to 0.5 to 4.0 for display
	 * only, without being saved. The result multiplies each base size, so 1.5 turns 8 into 12, 12
	 * into 18 and 36 into 54.
	 */
	private void setHtmlFontSizeValue() {
		double fontSize = Globals.pref.getDoublePreference("HTML_FONT_SIZE", 1.0);

		if (fontSize == 0.0) {
			fontSize = 1.0;
			Globals.pref.setPreference("HTML_FONT_SIZE", fontSize);
		}

		if (fontSize > 4.0)
			fontSize = 4.0;

		if (fontSize < 0.5)
			fontSize = 0.5;

		int val8 = finalFontSize(8, fontSize);
		int val10 = finalFontSize(10, fontSize);
		int val12 = finalFontSize(12, fontSize);
		int val14 = finalFontSize(14, fontSize);
		int val16 = finalFontSize(16, fontSize);
		int val28 = finalFontSize(28, fontSize);
		int val36 = finalFontSize(36, fontSize);

		String ntext = mTextShowing;

		// replaceAll takes a regex, but these tokens contain no metacharacters. None is a
		// substring of another (for example, "#&8px" does not occur inside "#&28px"), so the order
		// of replacement does not matter.
		ntext = ntext.replaceAll("#&8px", val8 + "px");
		ntext = ntext.replaceAll("#&10px", val10 + "px");
		ntext = ntext.replaceAll("#&12px", val12 + "px");
		ntext = ntext.replaceAll("#&14px", val14 + "px");
		ntext = ntext.replaceAll("#&16px", val16 + "px");
		ntext = ntext.replaceAll("#&28px", val28 + "px");
		ntext = ntext.replaceAll("#&36px", val36 + "px");

		if (mUseInternalBrowser)
			mWebViewController.setTextShowing(ntext);
		else
			textPane.setTextShowing(ntext);
	}

	/**
	 * Scales the base size by the multiplier, rounds it with DMath.roundf to 0 digits, and
	 * truncates the result to int.
	 */
	private int finalFontSize(int aInitialFontSize, double aMultiplier) {
		int nfsize = (int) DMath.roundf(aInitialFontSize * aMultiplier, 0);

		return nfsize;
	}

	private void increaseFont() {
		double fontSize = Globals.pref.getDoublePreference("HTML_FONT_SIZE", 1.0);

		// The step is applied only while below 4.0, so 3.95 is stored as 4.05 and then shown at
		// the clamped 4.0.
		if (fontSize < 4.0) {
			fontSize += mStep;
			Globals.pref.setPreference("HTML_FONT_SIZE", fontSize);
			setHtmlFontSizeValue();
		}
	}

	private void decreaseFont() {
		double fontSize = Globals.pref.getDoublePreference("HTML_FONT_SIZE", 1.0);

		// Mirror of increaseFont: 0.55 is stored as 0.45 and shown at the clamped 0.5.
		if (fontSize > 0.5) {
			fontSize -= mStep;
			Globals.pref.setPreference("HTML_FONT_SIZE", fontSize);
			setHtmlFontSizeValue();
		}
	}

	private void reportPhotosBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		// Without a current unit there is nowhere to store image variables.
		if (unit == null)
			return;
		ImagePropertiesWindow win = new ImagePropertiesWindow(shell);
		// A null response means the photo dialog was cancelled, and the unit is left unchanged.
		List<ImagePropertiesWindow.ImagePropertiesWindowElm> resp = win.open(-1);
		if (resp == null)
			return;

		// Entries are stored at indexes 0 to n-1 as path, caption and size triples, replacing
		// whatever was at those indexes.
		int ind = 0;
		for (ImagePropertiesWindow.ImagePropertiesWindowElm ielm : resp) {
			unit.setPathVar("IMAGE_PATH_" + ind, ielm.path);
			unit.setVar("IMAGE_CAP_" + ind, ielm.captation);
			unit.setVar("IMAGE_SZ_" + ind, (double) ielm.perc);
			ind++;
		}

		// remove leftover images beyond the new list
		String imgpath = unit.getPathVar("IMAGE_PATH_" + ind, null);
		// Indexes from n upward are removed until the first missing IMAGE_PATH, so a unit that had
		// 5 images and now has 3 loses indexes 3 and 4.
		while (imgpath != null) {
			unit.removeVar("IMAGE_PATH_" + ind);
			unit.removeVar("IMAGE_CAP_" + ind);
			unit.removeVar("IMAGE_SZ_" + ind);

			ind++;
			imgpath = unit.getPathVar("IMAGE_PATH_" + ind, null);
		}

		// Re-renders so the report shows the new photo set.
		reloadPage();
	}

}
