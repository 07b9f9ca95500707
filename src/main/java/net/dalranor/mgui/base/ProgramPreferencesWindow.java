/*
 * Shows a fixed set of program preferences in a modal SWT dialog and writes them back when the
 * user accepts. open() builds the widgets and then setUp() runs: createPrefLst() reads each value
 * from Globals.pref into a PrefKey, grouped by name in prefLstItems, and the tree is built from
 * that map with one top-level item per group. Double-clicking an entry finds its PrefKey again by
 * matching tree labels, edits it through ComboEditWindow or ValueEditWindow, and refreshes the
 * value column. Edits change only the in-memory PrefKey objects. Globals.pref is updated and saved
 * only in acceptBtnClick, so closing with "Sair" discards them.
 */
package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.PreferenceEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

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
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Edição das propriedades globais do programa
 * 
 */
class ProgramPreferencesWindow extends Dialog {

	/**
	 * One preference entry. key names it in Globals.pref, str is the column-0 label that is also
	 * used to find the entry again, and type selects which of the four value fields is read or
	 * written. A non-empty optLst makes editItem offer a choice list instead of free text.
	 */
	private class PrefKey{
		private String key = "";
		private String stringProp = "";
		private int intProp = 0;
		private double floatProp = 0.0;
		private boolean booleanProp = false;
		/**
		 * The STRING default is replaced in createPrefLst by the type that Globals.pref reports
		 * for the key.
		 */
		private PreferenceEn type = PreferenceEn.STRING;
		private String str = "";
		private List<String> optLst = new ArrayList<String>();
	}
	/**
	 * Maps a group name, which is the top-level tree label, to its entries. Because this is a
	 * HashMap, the groups can appear in the tree in a different order than they were added.
	 */
	private final Map<String,List<PrefKey>> prefLstItems = new HashMap<String,List<PrefKey>>();
	
	private Object result;
	private Shell shell;	
	private Label str1;
	
	private Button acceptBtn;
	private Button cancelBtn;
	private Tree prefList;
	private TreeColumn trclmnNewColumn;
	private TreeColumn trclmnValor;
	private Composite composite;
	
	ProgramPreferencesWindow(Shell parent) {
		super(parent);
		setText("Preferências do programa");
	}

	/**
	 * Open the dialog.
	 * @return the result
	 */
	Object open() {
		createContents();
		shell.open();
		shell.layout();
		
		Display display = getParent().getDisplay();
		setUp();
		
		// Any exception thrown while dispatching events is reported through sendCrashError, and
		// the loop keeps running, so the dialog stays open until its shell is disposed.
		while (!shell.isDisposed()) {
			try {
				if (!display.readAndDispatch()){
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
		// APPLICATION_MODAL blocks input to the application's other windows while the preferences
		// are edited.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);		
		
		// The initial size set below is one pixel above this minimum in each direction.
		shell.setMinimumSize(new Point(600, 330));
		
		Font font = Globals.coreWorker.normalFont;
		Font fontBold = Globals.coreWorker.boldFont;
		shell.setFont(font);
		shell.setText(getText());		
		shell.setSize(601, 332);
	
		shell.setLayout(new GridLayout(1, false));
		
		str1 = new Label(shell, SWT.NONE);
		str1.setFont(fontBold);
		str1.setText("Preferências do programa");
		
		prefList = new Tree(shell, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.FULL_SELECTION);
		prefList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		prefList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				ProgramPreferencesWindow.this.itemDoubleCliked();
			}
		});
		prefList.setFont(font);
		prefList.setHeaderVisible(true);
		
		trclmnNewColumn = new TreeColumn(prefList, SWT.NONE);
		trclmnNewColumn.setWidth(250);
		trclmnNewColumn.setText("Preferência");
		
		trclmnValor = new TreeColumn(prefList, SWT.NONE);
		trclmnValor.setWidth(100);
		trclmnValor.setText("Valor");
		
		composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		
		cancelBtn = new Button(composite, SWT.PUSH);
		GridData gd_cancelBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_cancelBtn.widthHint = 80;
		cancelBtn.setLayoutData(gd_cancelBtn);
		cancelBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				ProgramPreferencesWindow.this.cancelBtnClick();
			}
		});
		cancelBtn.setFont(font);
		cancelBtn.setText("Sair");
		
		acceptBtn = new Button(composite, SWT.PUSH);
		GridData gd_acceptBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_acceptBtn.widthHint = 80;
		acceptBtn.setLayoutData(gd_acceptBtn);
		acceptBtn.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				ProgramPreferencesWindow.this.acceptBtnClick();
			}
		});
		acceptBtn.setFont(font);
		acceptBtn.setText("Aceitar");
		
		GUIAux.packWindow(shell);
	}
	
	// Actualiza a base de dados onde as preferências são guardadas 
	private void acceptBtnClick(){
		shell.forceFocus();
		try{
			// Every entry in every group is written, whether or not it was edited. The
			// setPreference overload is picked by the static type of the value field that matches
			// item.type.
			for(String key : prefLstItems.keySet()){
				List<PrefKey> item_lst = prefLstItems.get(key);
				for(PrefKey item : item_lst){
					if(item.type == PreferenceEn.STRING){
						Globals.pref.setPreference(item.key, item.stringProp);
					}
					else if(item.type == PreferenceEn.INTEGER){
						Globals.pref.setPreference(item.key, item.intProp);						
					}
					else if(item.type == PreferenceEn.DOUBLE){
						Globals.pref.setPreference(item.key, item.floatProp);											
					}
					else if(item.type == PreferenceEn.BOOLEAN){
						Globals.pref.setPreference(item.key, item.booleanProp);											
					}
				}
			}
			// The preferences are saved once, after all values are set. The shell closes only if
			// no EUserException was thrown, so on an error the warning appears and the user's
			// edits stay in the dialog.
			Globals.pref.savePreferences();
			shell.close();
		}
		catch(EUserException e){
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
	
	private void cancelBtnClick(){
		shell.close();
	}
	
	/**
	 * The entry is found by text: the parent label must equal a group key and the node label must
	 * equal PrefKey.str. A top-level group item has no parent, so double-clicking it does nothing.
	 */
	private void itemDoubleCliked(){
		TreeItem[] sitems = prefList.getSelection();		
		if(sitems.length > 0){
			TreeItem node = sitems[0];
			TreeItem parent_n = null;
			if(node!=null) 
				parent_n = node.getParentItem();			
			if(parent_n != null){				
				for(String key : prefLstItems.keySet()){
					if(parent_n.getText(0).equals(key)){
						List<PrefKey> prefDataLst = prefLstItems.get(key);
						for(PrefKey item : prefDataLst){							
							// If two entries in a group share the same label, break stops at the
							// first one, so only that one is edited.
							if(node.getText(0).equals(item.str)){
								editItem(item);
								updateItem(node, item);
								break;
							}
						}						
					}
				}
			}			
		}		
	}
	
	// Edita um objecto
	private void editItem(PrefKey item){
		// This is the choice-list path. For BOOLEAN entries the combo returns the boolean
		// directly. For other types a null reply means the user cancelled, and stringProp keeps
		// its old value.
		if(item.optLst.size() > 0){
			boolean isbool = false;
			if(item.type == PreferenceEn.BOOLEAN){isbool = true;}
			ComboEditWindow win = new ComboEditWindow(shell);
			
			if(isbool) 
				item.booleanProp = win.open(item.booleanProp, item.optLst);
			else{
				String resp = win.open(item.stringProp, item.optLst);
				if(resp == null) return;
				item.stringProp = resp;
			}
		}
		else{
			// This is the free-text path. The editor starts from the current value converted to
			// text, for example intProp 2 becomes "2".
			ValueEditWindow win = new ValueEditWindow(shell);
			boolean error = true;
			String value = "";
			if(item.type == PreferenceEn.STRING)
				value = item.stringProp;
			else if(item.type == PreferenceEn.INTEGER)								
				value = Integer.toString(item.intProp);
			else if(item.type == PreferenceEn.DOUBLE)						
				value = Double.toString(item.floatProp);
			
			// The editor reopens with the starting text until the input parses. For INTEGER, "2a"
			// throws NumberFormatException, a warning is shown and the editor opens again, while
			// "3" sets intProp to 3. STRING accepts any reply on the first pass.
			while(error){
				String res = win.open(value);
				if(item.type == PreferenceEn.STRING){
					item.stringProp = res;
					error = false;
					continue;
				}				
				try{
					if(item.type == PreferenceEn.INTEGER)								
						item.intProp = Integer.parseInt(res);
					else if(item.type == PreferenceEn.DOUBLE)						
						item.floatProp = DMath.toDouble(res);
					error = false;
				}
				catch(NumberFormatException nfe){
					GUIAux.showWarningMessage(shell, "Erro", "O valor não é válido");
				}
			}
		}
	}
	
	// Actualiza o tree item (so o label visible)
	private void updateItem(TreeItem titem, PrefKey item){
		// The value is formatted the same way as in setUp: booleans become "Sim" or "Não", and a
		// double uses Double.toString, so 0.5 becomes "0.5".
		String rValue = "";
		if(item.type == PreferenceEn.STRING){
			rValue = item.stringProp;
		}
		else if(item.type == PreferenceEn.INTEGER){
			rValue = Integer.toString(item.intProp);
		}
		else if(item.type == PreferenceEn.DOUBLE){
			rValue = Double.toString(item.floatProp);
		}
		else if(item.type == PreferenceEn.BOOLEAN){
			if(item.booleanProp)
				rValue = "Sim";
			else
				rValue = "Não";
		}
		// Only column 1 changes. The column-0 label stays equal to PrefKey.str, so a later
		// double-click still finds the entry.
		titem.setText(1,rValue);
	}

	private void setUp(){
		// createPrefLst puts new lists under the same group names, replacing any lists already
		// stored in the map.
		createPrefLst();
		prefList.removeAll();
		TreeColumn column = prefList.getColumn(0);
		column.setResizable(true);
		// This width replaces the 250 set for the column in createContents.
		column.setWidth(400);
		for(String key : prefLstItems.keySet()){			
			TreeItem ti = new TreeItem(prefList, SWT.NONE);
			ti.setText(key);					
			for(PrefKey pkey : prefLstItems.get(key)){
				TreeItem tti = new TreeItem(ti, SWT.NONE);
				tti.setText(0, pkey.str);
				String rValue = "";
				if(pkey.type == PreferenceEn.STRING){
					rValue = pkey.stringProp;
				}
				else if(pkey.type == PreferenceEn.INTEGER){
					rValue = Integer.toString(pkey.intProp);
				}
				else if(pkey.type == PreferenceEn.DOUBLE){
					rValue = Double.toString(pkey.floatProp);
				}
				else if(pkey.type == PreferenceEn.BOOLEAN){
					if(pkey.booleanProp)
						rValue = "Sim";
					else
						rValue = "Não";
				}
				tti.setText(1,rValue);
			}
		}
	}
	
	/**
	 * Each entry fills the value field of the getter it calls, but its type comes from
	 * getPreferenceType. The rest of the dialog reads the field selected by type, so the value
	 * loaded here is shown and saved only when those two agree.
	 */
	private void createPrefLst(){
		try{
			//--------------------------------------DESCRIÇÕES BASE---------------------
			String name = "Descrições base";
			List<PrefKey> llist = new ArrayList<PrefKey>();
			// The list is stored in the map before it is filled. If an EUserException interrupts
			// loading, the groups and entries added so far remain and are still shown.
			prefLstItems.put(name, llist);
			PrefKey pkey = new PrefKey();
			pkey.key = "WINDOW_BASE_DESC";
			pkey.stringProp = Globals.pref.getStringPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Descrição base das janelas";
			// The choices are the names of the base descriptions for windows. ComboEditWindow then
			// offers them, and the chosen name goes into stringProp.
			List<DescriptionString> ext_lst = BuildingDBase.getBaseComponentDescriptionLst(ComponentDescEn.WINDOW);
			for(DescriptionString it_ext : ext_lst){
				pkey.optLst.add(it_ext.getName());
			}
			llist.add(pkey);
			
			pkey = new PrefKey();
			pkey.key = "SURROUNDING_BASE_DESC";
			pkey.stringProp = Globals.pref.getStringPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Descrição base das envolventes";
			ext_lst = BuildingDBase.getBaseComponentDescriptionLst(ComponentDescEn.SURROUNDING);
			for(DescriptionString it_ext : ext_lst){
				pkey.optLst.add(it_ext.getName());
			}
			llist.add(pkey);
			
			pkey = new PrefKey();
			pkey.key = "SHADING_BASE_DESC";
			pkey.stringProp = Globals.pref.getStringPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Descrição base dos dispositivos de sombreamento";
			ext_lst = BuildingDBase.getBaseComponentDescriptionLst(ComponentDescEn.SHADING);
			for(DescriptionString it_ext : ext_lst){
				pkey.optLst.add(it_ext.getName());
			}
			llist.add(pkey);
			
			pkey = new PrefKey();
			pkey.key = "TSYSTEM_BASE_DESC";
			pkey.stringProp = Globals.pref.getStringPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Descrição base dos sistemas técnicos";
			ext_lst = BuildingDBase.getBaseComponentDescriptionLst(ComponentDescEn.TECHNIC_SYSTEM);
			for(DescriptionString it_ext : ext_lst){
				pkey.optLst.add(it_ext.getName());
			}
			llist.add(pkey);
			
			//--------------------GERAL---------------------------------//
			name = "Geral";
			llist = new ArrayList<PrefKey>();
			prefLstItems.put(name, llist);
			
			pkey = new PrefKey();
			pkey.key = "GENERAL_DECPLACE";
			pkey.intProp = Globals.pref.getIntegerPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Casas decimais para o dimensionamento";
			llist.add(pkey);
			
			pkey = new PrefKey();
			pkey.key = "RESULT_DECPLACE";
			pkey.intProp = Globals.pref.getIntegerPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Casas decimais para mostrar resultados";
			llist.add(pkey);
			
			pkey = new PrefKey();
			pkey.key = "USE_INTERNAL_BROWSER";
			pkey.booleanProp = Globals.pref.getBooleanPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Utilizar o browser interno para mostrar as folhas de cálculo e relatório de peritagem";
			// Giving a boolean "Sim"/"Não" options sends it through ComboEditWindow, which returns
			// a boolean, instead of the free-text editor. These labels match what updateItem
			// displays.
			pkey.optLst.add("Sim");
			pkey.optLst.add("Não");
			llist.add(pkey);
			
			pkey = new PrefKey();
			pkey.key = "IS_PROJECT_BACKUP";
			pkey.booleanProp = Globals.pref.getBooleanPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Gravar automáticamente cópias de segurança dos projectos em edição";
			pkey.optLst.add("Sim");
			pkey.optLst.add("Não");
			llist.add(pkey);
			
			pkey = new PrefKey();
			pkey.key = "BACKUP_INTERVAL";
			pkey.intProp = Globals.pref.getIntegerPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Intervalo de gravação das cópias de segurança (minutos)";
			llist.add(pkey);
			
			pkey = new PrefKey();
			pkey.key = "USE_PROXY";
			pkey.booleanProp = Globals.pref.getBooleanPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Utilizar proxy para comunicar com o servidor";
			pkey.optLst.add("Sim");
			pkey.optLst.add("Não");
			llist.add(pkey);
			
			pkey = new PrefKey();
			pkey.key = "PROXY_URL";
			pkey.stringProp = Globals.pref.getStringPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Endereço do proxy HTTP";
			llist.add(pkey);
			
			pkey = new PrefKey();
			pkey.key = "PROXY_PORT";
			// The port is read as a string. If its reported type is STRING, it is edited as plain
			// text with no number check.
			pkey.stringProp = Globals.pref.getStringPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Porta do proxy HTTP";
			llist.add(pkey);	
			
			pkey = new PrefKey();
			pkey.key = "PDF_SCALE";
			pkey.intProp = Globals.pref.getIntegerPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Escala de exportação para pdf";
			llist.add(pkey);
			
			pkey = new PrefKey();
			pkey.key = "CAN_USE_IPV6";
			pkey.booleanProp = Globals.pref.getBooleanPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Utilizar protocolo IPV6 se disponível (necessita reiniciar)";
			pkey.optLst.add("Sim");
			pkey.optLst.add("Não");
			llist.add(pkey);
			
			pkey = new PrefKey();
			pkey.key = "USE_NEW_WINDOWS";
			pkey.booleanProp = Globals.pref.getBooleanPreference(pkey.key);
			pkey.type = Globals.pref.getPreferenceType(pkey.key);
			pkey.str = "Utilizar novo esquema de janelas";
			pkey.optLst.add("Sim");
			pkey.optLst.add("Não");
			llist.add(pkey);
		}
		catch(EUserException e){
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n" + e.getMessage();
			GUIAux.showWarningMessage(shell, "Erro", mess);
		}
	}
}
