/*
 * SWT dialog that hosts a JavaFX scene loaded from FXML inside an FXCanvas. Its controller
 * receives the shell and the JSON data given through setJsonData. createContents builds the
 * canvas, scene and platform-specific stylesheet, and open() runs the SWT event loop until the
 * shell is disposed. setJsonData has to be called before open, because the data reaches the
 * controller only while the contents are being created.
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
import net.dalranor.mgui.base.fxml.DendrawImportController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.json.simple.JSONObject;

/**
 * Window that holds a FXCanvas using DendrawImportController
 */
class DendrawImporterWin extends Dialog {

    private Object result;
    private Shell shell;
    FXCanvas canvas=null;
    /**
     * Read once, in createContents; a value set after open() has started is never passed to the
     * controller.
     */
    JSONObject m_jsonData=null;

    DendrawImporterWin(Shell parent) {
        super(parent);
        setText("Importar medições");
    }


    public Object open() {
        createContents();
        shell.open();
        shell.layout();

        Display display = getParent().getDisplay();

        // Pumps events until the shell is disposed. A NullPointerException thrown while
        // dispatching is reported through sendCrashError.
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

    private void createContents() {

        // Keeps the JavaFX runtime running after its last window closes, so closing this dialog
        // does not shut JavaFX down for FXCanvas instances created later.
        Platform.setImplicitExit(false);
        shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
        shell.setSize(500, 350);

        shell.setLayout(new FillLayout());

        try {
            canvas = new FXCanvas(shell, SWT.NONE);

            // The FXML path is resolved relative to this class's package on the classpath.
            FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/DendrawImport.fxml"));
            GridPane gpane = fxmlLoader.load();
            DendrawImportController controller = fxmlLoader.getController();
            controller.setShell(shell);

            String base_dir = Globals.pref.getStringPreference("PROGRAM_PATH", "");

            Scene scene = new Scene(gpane);

            if (CoreWorker.OS.equals("macos")) {
                scene.getStylesheets().add("file://" + base_dir + "/base/buttonsox.css");
            } else {
                File f2 = new File(base_dir, "base/buttonsw.css");
                scene.getStylesheets().add(f2.toURI().toURL().toExternalForm());
            }
            canvas.setScene(scene);
            GUIAux.packWindow(this.shell);

            ((DendrawImportController) fxmlLoader.getController()).setJsonObject(m_jsonData);

        }catch(IOException e){
            // If loading the FXML or building the stylesheet URL fails, the stack trace is printed
            // and the shell still opens with whatever had been built so far.
            e.printStackTrace();
        }
    }

    void setJsonData(JSONObject data) {
        m_jsonData=data;
    }
}
