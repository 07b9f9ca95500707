/*
 * Hosts a JavaFX form loaded from FXML inside a modal SWT dialog through an FXCanvas, and returns
 * a People value. The FXML controller receives this dialog and the requested type. The public
 * setResult and shell accessors let a holder of the dialog store the chosen person and reach the
 * window. open returns whatever was last passed to setResult, or null if nothing was.
 */
package net.dalranor.mgui.base;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javafx.application.Platform;
import javafx.embed.swt.FXCanvas;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.GridPane;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.CoreWorker;
import net.dalranor.mgui.base.fxml.ClientDatabaseController;
import net.dalranor.mproj.project.People;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ClientDatabaseWin extends Dialog {

	/**
	 * Type codes passed to open and forwarded to the controller through setDefaultType.
	 */
	public static int IS_CLIENT = 1;
	public static int IS_EXPERT = 2;
	public static int IS_DESIGNER = 3;
	public static int IS_TECHNICIAN = 4;
	private int selType = IS_CLIENT;
	
	private People result;
	private Shell shell;
	FXCanvas canvas = null;
	
	ClientDatabaseWin(Shell parent) {
		super(parent);
		setText("Clientes e técnicos");
	}

	public People open(int stype) {
		selType = stype;
		createContents();
		shell.open();
		shell.layout();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			} catch (NullPointerException e) {
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		return result;
	}

	public Shell shell() {
		return shell;
	}

	public void setResult(People people) {
		result = people;
	}

	private void createContents() {
		Platform.setImplicitExit(false);
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setSize(500, 200);
		FillLayout fillLayout = new FillLayout();
		shell.setLayout(fillLayout);
		try {
			canvas = new FXCanvas(shell, SWT.NONE);
			FXMLLoader fxmlLoader = new FXMLLoader();
			// The FXML path is resolved relative to this class's package. A missing resource is
			// turned into an IOException so it follows the same handling as a failed load.
			URL fxmlLocation = getClass().getResource("fxml/ClientDatabase.fxml");
			if (fxmlLocation == null) {
				throw new IOException("FXML file not found");
			}
			fxmlLoader.setLocation(fxmlLocation);
			GridPane gpane = (GridPane) fxmlLoader.load();
			((ClientDatabaseController) fxmlLoader.getController()).setShell(this);
			((ClientDatabaseController) fxmlLoader.getController()).setDefaultType(selType);
			String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH", "");
			Scene scene = new Scene(gpane);
			if (CoreWorker.OS.equals("macos")) {
				scene.getStylesheets().add("file://" + base_dir + "/base/buttonsox.css");
			} else {
				File f2 = new File(base_dir, "base/buttonsw.css");
				scene.getStylesheets().add(f2.toURI().toURL().toExternalForm());
			}
			canvas.setScene(scene);
			GUIAux.packWindow(shell);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
