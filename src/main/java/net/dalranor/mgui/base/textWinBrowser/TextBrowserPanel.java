/*
 * Hosts a WebKit browser that renders report HTML and exposes Java callbacks to its JavaScript.
 * Page scripts can read and write variables on the active project or the current unit, and add,
 * edit or delete report images. Images are kept on the unit as numbered IMAGE_PATH_n, IMAGE_CAP_n
 * and IMAGE_SZ_n variables that start at 0 and are rewritten without gaps. After an image change
 * the panel asks its owning TextWindow to reload the page, and each finished load is reported back
 * to that window. A double-click copies the page's selected text to the system clipboard, and
 * setTextShowing loads HTML while caching it.
 */
package net.dalranor.mgui.base.textWinBrowser;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.ImagePropertiesWindow;
import net.dalranor.mgui.base.TextWindow;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class TextBrowserPanel extends Composite {
	
	/**
	 * WebKit-backed browser that shows the report HTML and hosts all the JavaScript functions this
	 * panel registers.
	 */
	private Browser textPane;
		
	/**
	 * Função para definir variável de projecto.
	 */
    private static class SetProjectVarFunction extends BrowserFunction {
    	
    	SetProjectVarFunction(Browser browser, String name) {
    		super(browser, name);
    	}

        @Override
        public Object function(Object[] arguments) {
        	Project project = Globals.coreWorker.getActiveProject();
        	
        	// arguments[1] is checked before the length test. A call with exactly two arguments
        	// sets the named project variable, and the runtime class of the value chooses the
        	// setVar overload: JavaScript strings arrive as String, numbers as Double and booleans
        	// as Boolean. Values of any other type are ignored.
        	if(arguments[1] == null)
        		return null;
        	if(arguments.length == 2) {
                String vname = arguments[0].toString();
                Object value = arguments[1];
                if(value.getClass() == String.class)
                	project.setVar(vname, value.toString());
                else if(value.getClass() == Double.class)
                	project.setVar(vname, ((Double)value).doubleValue());
                else if(value.getClass() == Boolean.class)
                	project.setVar(vname, ((Boolean)value).booleanValue());
        	}
            return null;
        }
    }

	/**
	 * Função para definir variável de fração.
	 */
    private static class SetFractionVarFunction extends BrowserFunction {
    	
    	SetFractionVarFunction(Browser browser, String name) {
    		super(browser, name);
    	}

        @Override
        public Object function(Object[] arguments) {
        	Unit unit =	Globals.coreWorker.getCurrentUnit();
        	
        	// Same contract as setProjectVar, but writes to the current unit instead of the active
        	// project.
        	if(arguments[1] == null)
        		return null;
        	if(arguments.length == 2) {
                String vname = arguments[0].toString();
                Object value = arguments[1];
                if(value.getClass() == String.class)
                	unit.setVar(vname, value.toString());
                else if(value.getClass() == Double.class)
                	unit.setVar(vname, ((Double)value).doubleValue());
                else if(value.getClass() == Boolean.class)
                	unit.setVar(vname, ((Boolean)value).booleanValue());
        	}
            return null;
        }
    }
    
	/**
	 * Função para obter variável de fração.
	 */
    private static class GetFractionVarFunction extends BrowserFunction {
    	
    	GetFractionVarFunction(Browser browser, String name) {
    		super(browser, name);
    	}

        @Override
        public Object function(Object[] arguments) {
        	Unit unit =	Globals.coreWorker.getCurrentUnit();
        	if(arguments[0] == null)
        		return null;
        	// Returns the variable as text, so the page receives a string whatever type was
        	// stored.
        	if(arguments.length > 0) {
                String vname = arguments[0].toString();
                return unit.getStringVar(vname);
        	}
            return null;
        }
    }
    
	/**
	 * Função para a inserção de uma imagem no relatório através 
	 * de uma janela com registos de inserção de imagens.
	 */
    private static class NewReportImage extends BrowserFunction {
    	
        private TextBrowserPanel mWindow = null;
        
        NewReportImage(Browser browser, String name, TextBrowserPanel aWindow) {
    		super(browser, name);
    		mWindow = aWindow;
    	}

        @Override
        public Object function(Object[] arguments) {
        	Unit unit =	Globals.coreWorker.getCurrentUnit();
        	//Abre a janela
        	int index = -1;
        	// The first argument may be a JavaScript number or string. It is read as a double and
        	// truncated, so 2.0 or "2" gives 2. If it cannot be parsed, a warning is shown but the
        	// image window still opens with -1.
        	if(arguments[0] != null) {
        		try {
        			index = (int)DMath.toDouble(arguments[0].toString());
        		} catch(java.lang.NumberFormatException e) {
        			String msg = "Erro no indice da imagem.";
        	  		GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Erro", msg);	
        		}
        	}
        	ImagePropertiesWindow win = new ImagePropertiesWindow(Globals.coreWorker.mainWindow);
        	List<ImagePropertiesWindow.ImagePropertiesWindowElm> resp = win.open(index);
        	// A null response means the window was cancelled, so the unit variables are left as
        	// they were.
        	if(resp == null) {
        		return null;
        	}
        	//Coloca a variáveis de imagens
        	int ind = 0;
        	// Rewrites the images as an unbroken run from index 0, each stored as a path, caption
        	// and size triple under the same suffix.
        	for(ImagePropertiesWindow.ImagePropertiesWindowElm ielm : resp) {
        		unit.setPathVar("IMAGE_PATH_"+ind, ielm.path);
        		unit.setVar("IMAGE_CAP_"+ind, ielm.captation);
        		unit.setVar("IMAGE_SZ_"+ind, (double)ielm.perc);
        		ind ++;
        	}
			//Verifica os próximos para poder apagá-los
        	String imgpath = unit.getPathVar("IMAGE_PATH_"+ind, null);
			while(imgpath != null) {
				unit.removeVar("IMAGE_PATH_"+ind);
				unit.removeVar("IMAGE_CAP_"+ind);
				unit.removeVar("IMAGE_SZ_"+ind);
				ind ++;
	        	imgpath = unit.getPathVar("IMAGE_PATH_"+ind, null);
			}
			//Recarrega a página do relatório
			mWindow.reloadPage();
        	
            // Returns an empty string, whereas the setter and delete functions return null.
            return "";
        }
    }
    
	/**
	 * Função para apagar uma imagem no relatório. Esta não deve ser chamada diretamente
	 * mas através dos eventos suportados provocados no Browser que mostra a página web.
	 */
    private static class DeleteReportImage extends BrowserFunction {
    	
        private TextBrowserPanel mWindow = null;
        
        DeleteReportImage(Browser browser, String name, TextBrowserPanel aWindow) {
    		super(browser, name);
    		mWindow = aWindow;
    	}

        @Override
        public Object function(Object[] arguments) {
        	Unit unit =	Globals.coreWorker.getCurrentUnit();
        	//Obtém o índice da imagem
        	int index = -1;
        	if(arguments[0] != null) {
        		try {
        			index = (int)DMath.toDouble(arguments[0].toString());
        		} catch(java.lang.NumberFormatException e) {
        			String msg = "Erro no indice da imagem.";
        	  		GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, "Erro", msg);
        	  		// Unlike newReportImage, a bad index stops here before anything is changed.
        	  		return null;
        		}
        	}
        	//Obtém a confirmação
        	String msg = "Tem a certeza que quer eliminar a imagem ?";
        	
       		int res = GUIAux.showQuestionMessage(Globals.coreWorker.mainWindow, "Eliminar imagem", msg, SWT.NO | SWT.YES);
       		if(res != SWT.YES) {
        		return null;
        	}

        	//Shifta as outras imagens (e apaga as usadas)
			int cn = index + 1;
        	String imgpath = unit.getStringVar("IMAGE_PATH_"+cn, null);
			while(imgpath != null) {
				unit.setPathVar("IMAGE_PATH_"+index, unit.getPathVar("IMAGE_PATH_"+cn, null));
				unit.setVar("IMAGE_CAP_"+index, unit.getStringVar("IMAGE_CAP_"+cn, null));
				unit.setVar("IMAGE_SZ_"+index, unit.getDoubleVar("IMAGE_SZ_"+cn, 50.0));
				cn ++;
				index ++;
	        	imgpath = unit.getPathVar("IMAGE_PATH_"+cn, null);
			}
			unit.removeVar("IMAGE_PATH_"+index);
			unit.removeVar("IMAGE_CAP_"+index);
			unit.removeVar("IMAGE_SZ_"+index);
			//Recarrega a página do relatório
			mWindow.reloadPage();
        	return null;
        }
    }
    
	/**
	 * Janela de texto que contém este painel
	 */
	private TextWindow m_parent = null;
	/**
	 * Last HTML passed to setTextShowing, kept so textShowing can return it without asking the
	 * browser.
	 */
	private String m_textShowing = "";
    
	/****************************
	 * 
	 * Eventos da classe 
	 * 
	 ****************************/
 
	/**
	 * Construtor da classe
	 * @param parent
	 */
	public TextBrowserPanel(Composite docker, TextWindow parent) {
		//Define o painel
		super(docker, SWT.NONE);
		// JavaScript must be on for the registered functions to work, and for evaluate in the
		// double-click handler.
		textPane = new Browser(this, SWT.WEBKIT);
		textPane.setJavascriptEnabled(true);
		m_parent = parent;
		Font font = Globals.coreWorker.normalFont;
		setLayout(new FillLayout(SWT.HORIZONTAL));
		//Inicializa
		initialize();
		textPane.setFont(font);
	}
	
	/**
	 * Permite a criação de subclasses deste componente
	 */
	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * Prepara a janela para ser utilizada logo após a sua criação.
	 */
	public void setUp() {
	}

	/****************************************
	 * 
	 * Inicializações
	 * 
	 ****************************************/

	/**
	 * Inicializa o editor para os dados da classe.
	 */
	public void initialize() {
        // Each finished load is reported to the owning TextWindow through pageCompleted.
        textPane.addProgressListener(new ProgressAdapter() {
            @Override
            public void completed(ProgressEvent event) {
                System.out.println("Page loaded");
                m_parent.pageCompleted();
            }
        });
        
        textPane.addStatusTextListener(new StatusTextListener() {
            @Override
            public void changed(StatusTextEvent event) {
                System.out.println("Status text changed: " + event.text);
            }
        });
        
        textPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDoubleClick(MouseEvent event) {
                // Calls the page's selectText only if the page defines it; otherwise the script
                // yields null and nothing is copied. Returned text goes to the system clipboard
                // through AWT.
                String res  = (String) textPane.evaluate("if(typeof window.selectText == 'function') { return selectText(); }");
                if(res != null) {
                    StringSelection selection = new StringSelection(res);
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(selection, selection);
                    System.out.println("Text selected: " + res);
                }
            }
        });
        
        createFunctionObjects();
        
        // Lets page scripts write to standard output; only the first argument is printed.
        new BrowserFunction(textPane, "logMessage") {
            @Override
            public Object function(Object[] arguments) {
                if (arguments.length > 0) {
                    System.out.println("JavaScript log: " + arguments[0]);
                }
                return null;
            }
        };
	}
	
	/**
	 * Executa o código Java-script no Browser
	 */
	public void executeJavaScript(String script) {
		textPane.execute(script);
	}
	
	/**
	 * Cria os objetos do Java script utilizados como funções 
	 */
	public void createFunctionObjects() {
        //Set of project variable
		new SetProjectVarFunction(textPane, "setProjectVar");
		//Set of Fração variable
        new SetFractionVarFunction(textPane, "setFractionVar");
		//Obtain Fração variable
        new GetFractionVarFunction(textPane, "getFractionVar");
        new NewReportImage(textPane, "newReportImage", this);
        new DeleteReportImage(textPane, "deleteReportImage", this);   
    	System.out.println("JavaScript functions set");    
	}

	/****************************************
	 * 
	 * Edição do Browser
	 * 
	 ****************************************/

	/**
	 * Executa o código do browser
	 */
	public void execute(String code) {
		textPane.execute(code);
	}
	
	/**
	 * Define o texto a mostrar no painel (html)
	 */
	public void setTextShowing(String text) {
		m_textShowing = text;
		// Loading the new HTML later fires the progress listener, which notifies the parent.
		textPane.setText(m_textShowing);
	}
	
	/**
	 * Obtém o texto da página
	 */
	public String textShowing() {
		return m_textShowing;
	}

	/**
	 * Recarrega a página actualmente mostrada
	 */
	public void reloadPage() {
		// The image functions refresh through this method, which leaves the actual reload to the
		// owning TextWindow.
		m_parent.reloadPage();
	}

}
