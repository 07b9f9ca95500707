/*
 * Hosts a JavaFX form for a photovoltaic electricity production system inside a modal SWT dialog,
 * through an FXCanvas. createContents loads the FXML, gives the shell and the system to its
 * controller and applies a stylesheet; open then blocks in the display loop until the shell is
 * disposed. The controller's flags decide the outcome: if mWasCanceled is set, open returns null;
 * otherwise it returns the same object that was passed in, not a copy.
 */
package net.dalranor.mgui.base;

import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.embed.swt.FXCanvas;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.GridPane;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.CoreWorker;
import net.dalranor.mgui.base.fxml.ElectricityProductionTSystemController;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Descrição da janela do painel solar fotovoltaico.
 */

public class ElectricityProductionTSystemWin extends Dialog {
	private ElectricProductionTSystem mResult;
	private Shell mShell;

	/**
	 * Taken from the FXML loader; read by the close listener and by open after the loop ends.
	 */
	ElectricityProductionTSystemController mController;
	
	FXCanvas mCanvas = null;
		
	/**
	 * Construtor do objecto.
	 * @param aParent
	 */
	ElectricityProductionTSystemWin(Shell aParent) {
		super(aParent);
		setText("Painel solar fotovoltaico");
	}

	/**
	 * Inicialização da janela.
	 * @param aSystem
	 * @return o sistema editado, ou null se a janela foi cancelada
	 */
	public ElectricProductionTSystem open(ElectricProductionTSystem aSystem) {
		createContents(aSystem);
		mShell.open();
		mShell.layout();
		Display display = getParent().getDisplay();
		while (!mShell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) display.sleep();
			} catch (NullPointerException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		if (mController.mWasCanceled)
			mResult = null;
		else
			mResult = aSystem;
		return mResult;
	}


	/**
	 * Inicialização dos componentes da janela.
	 * @param aSystem
	 */
	private void createContents(ElectricProductionTSystem aSystem) {
		// Keeps the JavaFX runtime alive when its last window closes, so the canvas can be created
		// again for later dialogs.
		Platform.setImplicitExit(false);
		mShell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		mShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent aEvent) {
				// A close from the title bar goes through the controller's cancel handler; closes
				// started by the controller's own buttons set mCloseWindowFromBtn and skip it.
				if (! mController.mCloseWindowFromBtn)
					mController.btnCancel(null);
			}
		});
		mShell.setLayout(new FillLayout());
		//Carregar o ficheiro fxml.
		try {
			mCanvas = new FXCanvas(mShell, SWT.NONE);
			FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/ElectricityProductionTSystemWindow.fxml"));
			GridPane gpane = (GridPane)fxmlLoader.load();
			mController = (ElectricityProductionTSystemController)fxmlLoader.getController();
			mController.setShell(mShell);
			mController.setUp(aSystem);
			String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH", "");
			Scene scene = new Scene(gpane);
			// On macOS the stylesheet URL is built by string concatenation from the program path;
			// elsewhere it comes from File.toURI and a different stylesheet file.
			if (CoreWorker.OS.equals("macos"))
				scene.getStylesheets().add("file://" + base_dir +"/base/buttonsox.css");
			else {
				File cssFile = new File(base_dir, "base/buttonsw.css");
				scene.getStylesheets().add(cssFile.toURI().toURL().toExternalForm());
			}
			mCanvas.setScene(scene);
			GUIAux.packWindow(mShell);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
