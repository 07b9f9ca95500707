/*
 * Bridges an HTML page shown in a JavaFX WebView with the application's project data. initialize
 * must run first: it takes the engine and installs alert and confirm handlers. Alerts starting
 * with "$%" are parsed as commands and sent to the setter and report-image methods below; any
 * other alert becomes an SWT warning dialog. setTextShowing loads HTML and exposes this controller
 * to the page script as "app", so the page can also call the public methods directly.
 * setTextWindow must be called before any alert, confirm or image change, because those use the
 * window's shell or reload its page.
 */
package net.dalranor.mgui.base.textWinBrowser;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker.State;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;
import javafx.util.Callback;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.ImagePropertiesWindow;
import net.dalranor.mgui.base.ImagePropertiesWindow.ImagePropertiesWindowElm;
import net.dalranor.mgui.base.TextWindow;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;

import netscape.javascript.JSObject;

public class TextWebViewPanelController {

    @FXML
    private WebView webview;
	
    /**
     * Taken from the injected WebView in initialize; null until then, so every other method
     * depends on initialize having run.
     */
    private WebEngine mWebEngine = null;
    
    /**
     * Owner whose shell parents the dialogs and whose page is reloaded after image edits; set via
     * setTextWindow.
     */
    private TextWindow mTextWindow = null;

    @FXML
    void onMouseClicked(MouseEvent aEvent) {
    	
    	if(aEvent.getButton().equals(MouseButton.PRIMARY)){
    		// Only a primary-button double click asks the page for text to copy.
    		if(aEvent.getClickCount() > 1){
    			// Calls the page's selectText only if the page defines it, so pages without it
    			// yield null and the clipboard is left untouched.
    			String res = (String) mWebEngine.executeScript("(typeof window.selectText == 'function') ? selectText() : null");
    			if(res != null){
    				StringSelection selection = new StringSelection(res);
    				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    				// The same StringSelection serves as content and as clipboard owner.
    				clipboard.setContents(selection, selection);
    			}
    		}
    	}
    }
    
    public void initialize() {
    	mWebEngine = webview.getEngine();
    	mWebEngine.setOnAlert(new EventHandler<WebEvent<String>>() {
			@Override
			public void handle(WebEvent<String> event) {
				String message = event.getData();
				
				// Messages prefixed with "$%" are commands from the page: name%&%arg1[%&%arg2]
				if(message.startsWith("$%")){
					// Every "$%" is removed, not only the prefix, and the rest is split on "%&%".
					// For example "$%setProjectVar%&%NAME%&%VALUE" gives three items and calls
					// setProjectVar("NAME", "VALUE"). Unknown names or other item counts are
					// ignored without any message.
					message = message.replace("$%", "");
					String[] items = message.split("%&%");
					if(items.length == 3){
						if(items[0].equals("setProjectVar")){
							setProjectVar(items[1], items[2]);
						}else if(items[0].equals("setFractionVar")){
							setFractionVar(items[1], items[2]);
						}else if(items[0].equals("setFractionBoolVar")){
							setFractionBoolVar(items[1], items[2]);
						}
					}else if(items.length == 2){
						if(items[0].equals("newReportImage")){
							newReportImage(items[1]);
						}else if(items[0].equals("deleteReportImage")){
							deleteReportImage(items[1]);
						}
					}
				}else{
					GUIAux.showWarningMessage(mTextWindow.getShell(), "Aviso", event.getData());
				}
			}
        });
    	
    	mWebEngine.setConfirmHandler(new Callback<String, Boolean>() {
			
			@Override
			public Boolean call(String msg) {
				// Backs the page's confirm(): the page gets true only when the dialog result
				// equals 64, and false otherwise.
				int res = GUIAux.showQuestionMessage(mTextWindow.getShell(), "Mensagem", msg,
	        			 SWT.YES | SWT.NO);
				
				return res == 64;
				
			}
		});
    }
    
    public void setTextWindow(TextWindow aTwin){
    	mTextWindow = aTwin;
    }

    public void setTextShowing(String aHtml) {
        mWebEngine.loadContent(aHtml);
        // Once loading succeeds, the page can reach this controller object as "app".
        mWebEngine.getLoadWorker().stateProperty().addListener(new ChangeListener<State>() {

            @Override
            public void changed(ObservableValue<? extends State> observableValue,
                                State oldState, State newState) {
                if(newState == State.SUCCEEDED) {
                    // The window object can only be reached once the load has succeeded, so "app"
                    // is set here rather than right after loadContent.
                    JSObject win = (JSObject) mWebEngine.executeScript("window");
                    win.setMember("app", TextWebViewPanelController.this);
                }
            }
        });
    }

    public void execute(String aCode){
    	mWebEngine.executeScript(aCode);
    }
    
    public void setFractionVar(String aArg1, String aArg2){
    	// Writes to whichever unit is current at call time; the value is stored as the raw string.
    	Unit unit = Globals.coreWorker.getCurrentUnit();
    	unit.setVar(aArg1, aArg2);
    }
    
    public void setFractionBoolVar(String aArg1, String aArg2){
    	Unit unit = Globals.coreWorker.getCurrentUnit();
    	// Boolean.parseBoolean yields true only for "true" in any case; anything else, including
    	// null, stores false.
    	boolean val = Boolean.parseBoolean(aArg2);
    	unit.setVar(aArg1, val);
    }
    
    public void setProjectVar(String aArg1, String aArg2){
    	Project project = Globals.coreWorker.getActiveProject();
    	project.setVar(aArg1, aArg2);
    }
    
    public void newReportImage(String aVal){
    	Unit unit = Globals.coreWorker.getCurrentUnit();
    	
    	int index = -1;
		try{
			// The index arrives as text and is truncated to int, e.g. "2.0" gives 2. If parsing
			// fails, a warning is shown and the window opens with index -1.
			index = (int) DMath.toDouble(aVal);
		}catch(NumberFormatException e){
			String msg = "Erro no indice da imagem.";
			GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Erro", msg);
		}
		
		ImagePropertiesWindow win = new ImagePropertiesWindow(Globals.coreWorker.mainWindow);
		List<ImagePropertiesWindowElm> resp = win.open(index);
		
		// A null reply leaves the unit untouched and skips the reload.
		if(resp == null) return;
		
		// Rewrites slots 0..n-1 in the order of the returned list, each slot being a path, caption
		// and size triple.
		int ind = 0;
		for(ImagePropertiesWindowElm ielm : resp){
			unit.setPathVar("IMAGE_PATH_" + ind, ielm.path);
			unit.setVar("IMAGE_CAP_" + ind, ielm.captation);
			unit.setVar("IMAGE_SZ_" + ind, (double)ielm.perc);
			++ind;
		}
		
		// Remove leftover image variables beyond the new list
		for(String imgpath = unit.getPathVar("IMAGE_PATH_" + ind, null);
				imgpath != null; imgpath = unit.getPathVar("IMAGE_PATH_" + ind, null)){
			
			unit.removeVar("IMAGE_PATH_" + ind);
			unit.removeVar("IMAGE_CAP_" + ind);
			unit.removeVar("IMAGE_SZ_" + ind);
			
			++ind;
		}
		
		// Reloads so the page rebuilds itself from the updated unit variables.
		mTextWindow.reloadPage();
    }
    
    public void deleteReportImage(String aVar){
    	Unit unit = Globals.coreWorker.getCurrentUnit();
    	
    	int index = -1;
		try{
			index = (int) DMath.toDouble(aVar);
		}catch(NumberFormatException e){
			String msg = "Erro no indice da imagem.";
			GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Erro", msg);
			// A bad index aborts before the confirmation is shown.
			return;
		}
    	
    	String msg = "Tem a certeza que quer eliminar a imagem ?";
    	int res = GUIAux.showQuestionMessage(Globals.coreWorker.mainWindow, "Eliminar imagem", msg, SWT.YES | SWT.NO);
    	
    	if(res != SWT.YES) return;
    	
    	// Shift the following images down by one, then drop the last slot
    	int cn = index+1;
    	// Compacts the list. For example, with slots 0 to 3, deleting index 1 copies 2 to 1 and 3
    	// to 2, stops when slot 4 has no path, then removes slot 3 below. A missing size defaults
    	// to 50.
    	for(String imgpath = unit.getStringVar("IMAGE_PATH_" + cn, null);
    			imgpath != null; imgpath = unit.getPathVar("IMAGE_PATH_" + cn, null)){
			unit.setPathVar("IMAGE_PATH_" + index, unit.getPathVar("IMAGE_PATH_" + cn, null));
			unit.setVar("IMAGE_CAP_" + index, unit.getStringVar("IMAGE_CAP_" + cn, null));
			unit.setVar("IMAGE_SZ_" + index, unit.getDoubleVar("IMAGE_SZ_" + cn, 50));
    		++cn;
    		++index;
		}
		
		// After the loop, index points at the last occupied slot, now a duplicate; when the
		// deleted slot was the last one, it is that slot itself.
		unit.removeVar("IMAGE_PATH_" + index);
		unit.removeVar("IMAGE_CAP_" + index);
		unit.removeVar("IMAGE_SZ_" + index);
		
		mTextWindow.reloadPage();
    }

}
