package net.dalranor.mgui.base;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.GoogleData;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mgui.base.win.ShadingWindow;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectAux;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitsDiffkernel;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.WebUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ThermMainWindow extends Shell {

	private String startOpenProject = null;

	private Text altConsEdit;
	private Text latEdit;
	private Text longEdit;
	private Text policeNumberEdit;
	private Text doorNumberEdit;
	private Tree compPanel;
	private Button improvMeasuresCheck;
	// parte de controlo da fonte de energia
	private Button hasGasCheck;
	private Combo gasTypeCombo;


	private void projectVerification(){
		ProjectCheckWindow win = 
				new ProjectCheckWindow(this);
		win.open();

	}
	
	
	/***************************************************************************
	 * 
	 *              PARTE RELATIVA À TOOLBAR E À SUA ACTUAÇÃO
	 */
	
	
	private void compDBShadingSolutionsMIA(){
		ShadingWindow win = new ShadingWindow(this);	
		win.open(null, null, true, false, NOcclusionISO10077En.NONE);
	}
	
	/************************************************************************** 
	 * SOMBREAMENTOS
	 *************************************************************************/
	
	
	private void compProjShadingSolutionsMIA(){
		ShadingWindow win = new ShadingWindow(this);	
		win.open(null, null, true, true, NOcclusionISO10077En.NONE);
	}
	


	/*************************************************************************
	 * 
	 *       PARTE RELATIVA AO SOBRE E LICENCIAMENTO
	 */
	
	
	private void helpAboutMIA(){
		AboutWindow win = new AboutWindow(this);
		win.open();
	}

	private void helpOnlineMIA(){
		String url = "http://www.thermsoft.example/?go=manual";
		WebUtils.openWebPage(url);
	}
	
	private void helpSendBugMIA(){
		String url = "http://www.thermsoft.example/?go=sbug";
		WebUtils.openWebPage(url);
	}
	
	private void helpSendSupportMIA(){
		String url = "http://www.thermsoft.example/?go=ssup";
		WebUtils.openWebPage(url);
	}
	

	private void doorNumberEditDone(){
		Unit unit = Globals.coreWorker.getCurrentUnit();
		// Without a current unit, both address fields are cleared so they do not show values that
		// belong to no unit.
		if(unit == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			this.policeNumberEdit.setText("");
			this.doorNumberEdit.setText("");
			return;
		}
		// Values are trimmed before storing, so surrounding spaces never reach the unit.
		unit.setPoliceNumber(this.policeNumberEdit.getText().trim());
		unit.setDoorNumber(this.doorNumberEdit.getText().trim());
		Globals.coreWorker.setProjectChanged();
	}

	private void licenceDataMIA(){
		LicenseWindow win = new LicenseWindow(this);
		if(win.open(true)){
			// Logs out only when a session exists, then rechecks the licence so the new data takes
			// effect.
			if(Globals.coreWorker.getSessionCode().isEmpty() == false)
			{
				Globals.coreWorker.logOut();
				
			}
			// vê de novo a licença
			Globals.coreWorker.checkStart();
		}
	}
	
	
	/**
	 * Reage ao clique no botão de importar as coordenadas geográficas
	 * de um ficheiro kmz (google earth)
	 */
	private void importKmzBtnClicked(){
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if(unit == null) {
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
		
		// Abre um gerador de janelas de diálogo de ficheiro; 
		String use_dir = System.getProperty("user.home");
		String lused_path = Globals.pref.getStringPreference(
				"LAST_DIR_USED", "");
		// Falls back to the home folder when the stored path no longer exists, so the dialog never
		// opens on a missing location.
		if(lused_path != null){
			File nfile = new File(lused_path);
			if(nfile.exists())
					use_dir = lused_path;
		}
		
		FileDialog fileDialog = new FileDialog(this);
		fileDialog.setText("Abrir ficheiro Kmz/Kml");
		fileDialog.setFilterExtensions(new String [] {"*.kmz", "*.kml", "*.*"});
	    fileDialog.setFilterNames(new String [] {"Ficheiros Kmz (*.kmz)",
	    		"Ficheiros Kml (*.kml)" , "Todos os ficheiros (*.*)"});
		fileDialog.setFilterPath(use_dir); 
		
		// obtém nome do ficheiro kmz a ler
		String file_name = fileDialog.open();
		
		// verifica se escolheu ficheiro
		if(file_name != null) {
			// The full file path is stored, not its folder; the existence check above accepts it
			// because a file path also exists.
			Globals.pref.setPreference("LAST_DIR_USED",
					file_name);
			// lê e verifica se é um ficheiro kmz e obtém as coordenadas
			String[] pos_data = GoogleData.readDataFromKmz(file_name);
			// obtém latitude e longitude
			String longitude = pos_data[1];
			String latitude = pos_data[2];
			// obtém estado
			String status = pos_data[0];
			// Se tudo correu bem  coloca localização, senão mostra erro
			if(status.equals("OK"))
			{
				this.latEdit.setText(latitude);
				this.longEdit.setText(longitude);
				unit.setLatitude(latitude);
				unit.setLongitude(longitude);
				// importar altitude também
				importAltitudeBtnClicked(true);
			}
			else if(status.equals("ERROR_LOAD_FILE"))
				GUIAux.showWarningMessage(this, "Erro", "Erro ao tentar ler o ficheiro");
			else if(status.equals("NOT_VALID_FILE"))
				GUIAux.showWarningMessage(this, "Erro", "O ficheiro não aparenta ser válido");
			
		}

	}
	

	// pergunta confirmação
	private void importAltitudeBtnClicked(boolean isFromCoord){
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if(unit == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
		
		String latitude = unit.getLatitude();
		String longitude = unit.getLongitude();
		// a latitude e a longitude têm que estar definidas
		if((latitude.trim().isEmpty() == true) || (longitude.trim().isEmpty() == true))
		{
			String mess = "A latitude e longitude ainda não estão definidas.\n" +
					"Por favor introduza os valores nos dados da fracção antes de importar a altitude.";
			GUIAux.showWarningMessage(this, "Erro", mess);
			return;
		}
		// pede para confirmação
		String mssg = "Deseja importar a altitude a partir das coordenadas geográficas definidas " +
				"para o local?";
		// Only the question text differs; the coordinates used are always the ones stored on the
		// unit.
		if(isFromCoord)
			mssg = "Deseja importar a altitude a partir das coordenadas geográficas inseridas?";
		int resp = GUIAux.showQuestionMessage(this, "Importar altitude", 
					mssg, SWT.YES | SWT.NO);
		if(resp == SWT.YES)
		{
			// obtém altitude a partir do google data
			double altRes = GoogleData.importAltitudeGoogle(latitude, longitude);
			// Rounds to whole metres before any check, so a service result of -999.6 also becomes
			// -1000 and is reported as a service error.
			int altitude = (int)DMath.roundf(altRes, 0);
			// verifica se existiu erro, e retorna o erro acontecido
			if(altitude == -1000)
			{
				mssg = "Ocorreu um erro ao tentar obter a altitude a " +
						"partir do servidor do Google";
				GUIAux.showWarningMessage(this, "Erro", mssg);
			}
			// verifica se a altitude devolvida tem consistência
			if(altitude < 0)
			{
				GUIAux.showWarningMessage(this, "Erro", "A altitude retornou um " +
						"valor negativo (" + altitude + ")\nConfirme as coordenadas");
				return;
			}
			
			
			// coloca o valor da altitude em projecto;
			Project project = Globals.coreWorker.getActiveProject();
			project.setConstAltitude(altitude);
			this.altConsEdit.setText(Integer.toString(altitude));

		}
	}

	
	private void improvMeasuresChecked(){
		// Only unchecking needs work: if the current unit is an improvement measure, its
		// associated unit is activated before the list is rebuilt.
		if(!improvMeasuresCheck.getSelection())
		{
			Unit unit = Globals.coreWorker.getCurrentUnit();
			if(unit == null)
			{
				GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
				return;
			}
			
			if(unit.isImprovementMeasure())
			{
				Project project = Globals.coreWorker.getActiveProject();
				Unit fmaster = project.getFraction(unit.getImprovementAssociatedToFId());
				// If the associated unit no longer exists, the current selection is kept.
				if(fmaster != null)
					setFractionActive(fmaster.getName());
			}
		}
		// Runs on both check and uncheck so the fraction list always reflects the new checkbox
		// state.
		updateFractions();
	}

	

	private void fuelCostMIA(){
		FuelCostWindow win = new FuelCostWindow(this);
		win.open();
	}

	/**
	 * Reage ao pressionar no botão de definição da disponibilidade
	 * de gás na instalação.
	 */
	private void hasGasChecked()
	{
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if(unit == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
	
		// recebe actualização
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		kernel.setBaseUnit(unit, this);
		
		// coloca valor seleccionado
		unit.setHasGasSupply(hasGasCheck.getSelection());
		// actualiza a activação de tipo de gás
		gasTypeCombo.setEnabled(hasGasCheck.getSelection());
		// coloca a mesma selecção
		for(int x= 0; x < gasTypeCombo.getItemCount(); x++)
			if(NetworkGasTypeEn.fromName(gasTypeCombo.getItem(x)) == unit.getGasType())
			{
				gasTypeCombo.select(x);
				break;
			}
		
		// actualiza a interface para que as conversões apareçam
		kernel.update();
	}
	
	private void hwsBtnClick(){
		Unit frac = Globals.coreWorker.getCurrentUnit();
		if(frac == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
	
		// recebe actualização
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		kernel.setBaseUnit(frac, this);

		int type = 1;
		type = 2;
		// Type 3 is used only for units of type ESSC, every other unit opens the window with type
		// 2.
		if(frac.getUnitType() == UnitTypeEn.ESSC)
			type = 3;

		
		
		TSystemsEquipmentsWindow win = 
				new TSystemsEquipmentsWindow(this);

		
		win.open(type, null);
		// actualiza a lista de coisas
		kernel.update();
		
		populateFractionComponents();
	}

	private void hwsNotesMIA(){
		Unit frac = Globals.coreWorker.getCurrentUnit();
		if(frac == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
	
		// recebe actualização
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		kernel.setBaseUnit(frac, this);
		
		SimpleTextDefinitionWindow win = 
				new SimpleTextDefinitionWindow(this);
		// A null result means the dialog was cancelled, so the stored notes stay unchanged; the
		// same applies to the other notes editors.
		String notes = win.open(TextTypeEn.HWS_NOTES, frac.getHotWaterSystemNotes());
		if(notes != null)
			frac.setHotWaterSystemNotes(notes);
		// actualiza a lista de coisas
		kernel.update();
	}

	private void hvacNotesMIA(){
		Unit frac = Globals.coreWorker.getCurrentUnit();
		if(frac == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
	
		// recebe actualização
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		kernel.setBaseUnit(frac, this);
		
		SimpleTextDefinitionWindow win = 
				new SimpleTextDefinitionWindow(this);
		String notes = win.open(TextTypeEn.HVAC_NOTES, frac.getAcNotes());
		if(notes != null)
			frac.setAirConditioningNotes(notes);
		// actualiza a lista de coisas
		kernel.update();
	}

	private void solarNotesMIA(){
		Unit frac = Globals.coreWorker.getCurrentUnit();
		if(frac == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
	
		// recebe actualização
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		kernel.setBaseUnit(frac, this);
		
		SimpleTextDefinitionWindow win = 
				new SimpleTextDefinitionWindow(this);
		String notes = win.open(TextTypeEn.SOLAR_NOTES, frac.getSolarSystemNotes());
		if(notes != null)
			frac.setSolarSystemNotes(notes);
		// actualiza a lista de coisas
		kernel.update();
	}

	private void electricityNotesMIA(){
		Unit frac = Globals.coreWorker.getCurrentUnit();		
		if(frac == null)
		{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
			return;
		}
	
		// recebe actualização
		UnitsDiffkernel kernel = new UnitsDiffkernel();
		kernel.setBaseUnit(frac, this);
		
		SimpleTextDefinitionWindow win = 
				new SimpleTextDefinitionWindow(this);
		// Opens with the SOLAR_NOTES text type, though the value edited is the electricity
		// production notes.
		String notes = win.open(TextTypeEn.SOLAR_NOTES, frac.getElectricityProductionNotes());
		if(notes != null)
			frac.setElectricityProductionNotes(notes);
		// actualiza a lista de coisas
		kernel.update();
	}

	private void copyBtnClicked(){
		int tab_index = 1;
		if(tab_index == 1)
		{
			// Only the first selected tree node is used; with nothing selected the node stays null
			// and the warning below is shown.
			TreeItem[] nodes = compPanel.getSelection();
			TreeItem node = null;
			if(nodes.length > 0)
				node = nodes[0];
	
			TreeItem parent_n = null;
			Unit unit = Globals.coreWorker.getCurrentUnit();
			Project project = Globals.coreWorker.getActiveProject();
			
			// Não copia nada se não houver fracção seleccionada
			if(unit != null)
			{
				if(node != null)
					parent_n = node.getParentItem();
				
				// gera conjunto de nomes de pontes térmicas
				List<String> ltb_strs = new ArrayList<String>();
		
				// Thermal bridge groups are recognised by the display names of all bridge types,
				// compared against the parent node text.
				for(TBridgeTypeEn tbt: TBridgeTypeEn.values())
					ltb_strs.add(tbt.toName());
				
				
				// A top-level node has no parent, so selecting a group header gives the same
				// warning as selecting nothing.
				if(parent_n != null)
				{
					ComponentCopyWindow cwin = new ComponentCopyWindow(this);
					
					// confirma o tipo de componente a copiar
					if(parent_n.getText(0).equals("Espaços Não Úteis"))
					{
						List<NHPlace> nhplace_lst = 
								unit.getNotHeatedPlaceLst();
						
						String item_name = node.getText(0);
						NHPlace notHSpace = null;
						NHPlace nhplace = null;
						for(Iterator<NHPlace> i = nhplace_lst.iterator(); i.hasNext(); )
						{
							nhplace = i.next();
							String nhplace_name = 
									ProjectAux.getNotHeatedPlaceName(nhplace);
							if(item_name.equals(nhplace_name))
							{
								notHSpace = nhplace;
								break;
							}
						}
						// verifica se tem um espaço não útil seleccionado
						if(notHSpace != null)
						{
							List<String> ret_lst = cwin.open();
							// A null list means the copy dialog was cancelled; returning here also
							// skips the tree refresh at the end.
							if(ret_lst == null)
								return;
							
							project.copyNHPlaceToFractions(notHSpace, ret_lst);
						}
						
					}
					else if(parent_n.getText(0).equals("Vãos Envidraçados"))
					{
						// obtém a lista de janelas da fracção
						List<Window> window_lst = 
								unit.getWindows();
						
						// obtém o nome do elemento seleccionado na árvore
						String nname = node.getText(0).trim();
						
						Window sel_window = null;
						// percorre até obter a janela com o nome procurado
						for(Iterator<Window> i = window_lst.iterator(); i.hasNext(); )
						{
							Window win = i.next();
							if(ProjectAux.getWindowName(win).equals(nname))
							{
								// a janela foi encontrada
								sel_window = win;
								break;
							}
						}
						
						if(sel_window != null)
						{
							List<String> ret_lst = cwin.open();
							if(ret_lst == null)
								return;
							
							project.copyWindowToFractions(sel_window, ret_lst);
						}
					}
					else if(parent_n.getText(0).equals("Envolventes Exteriores") ||
							parent_n.getText(0).equals("Envolventes Interiores") ||
							parent_n.getText(0).equals("Envolventes em Contacto com o Solo"))
					{
						// obtém a lista de elementos da fracção
						List<Surrounding> surr_lst = 
								unit.getSurroundingLst();
						// obtém o nome do elemento seleccionado na árvore
						String nname = node.getText(0).trim();
						
						Surrounding sel_surr = null;
						// percorre até obter o elemento com o nome procurado
						for(Iterator<Surrounding> i = surr_lst.iterator(); i.hasNext(); )
						{
							Surrounding surr = i.next();
							if(ProjectAux.getSurrName(surr).equals(nname))
							{
								// o elemento foi encontrado
								sel_surr = surr;
								break;
							}
						}
						
						if(sel_surr != null)
						{
							List<String> ret_lst = cwin.open();
							if(ret_lst == null)
								return;
							project.copySurroundingToFractions(sel_surr, ret_lst);
						}
						
					}
					// ponte térmica
					else if(ltb_strs.contains(parent_n.getText(0)))
					{
						// obtém o nome do elemento seleccionado na árvore
						String nname = node.getText(0).trim();
						
						Object sel_tb = null;
						// percorre até obter a ponte térmica com o nome procurado
						for(Iterator<LinearThermalBridge> i = unit.getTLBridgeLst().iterator(); i.hasNext(); )
						{
							LinearThermalBridge tb = i.next();
							if(ProjectAux.getThermalBridgeName(tb).equals(nname))
							{
								// o elemento foi encontrado
								sel_tb = tb;
								break;
							}
						}
						
						if(sel_tb != null)
						{
							List<String> ret_lst = cwin.open();
							if(ret_lst == null)
								return;
							
							project.copyThermalBridgeToFractions((LinearThermalBridge) sel_tb, ret_lst);
						}
					}
					// sistema técnicos e equipamentos
					else if(parent_n.getText(0).equals("Sistemas técnicos") ||
							parent_n.getText(0).equals("Sistemas técnicos e equipamentos"))				
					{
						// obtém o nome do elemento seleccionado na árvore
						String name_ed = node.getText(0).trim();
						
						// A node under the systems group whose name is not a technical system is
						// taken to be equipment, which cannot be copied.
						TechnicalSystem ts = unit.getTechnicalSystemByName(name_ed);
						if(ts != null)
						{
							List<String> ret_lst = cwin.open();
							if(ret_lst == null)
								return;
							
							project.copyTechnicSystemToFractions(ts, ret_lst);
						}
						else
						{
							// se chegou a este ponto, os equipamentos foram 
							// seleccionados
							// envia mensagem a informar que não é possível 
							// ainda copiar equipamentos
							String mesg = "De momento não é possível copiar equipamentos";
							GUIAux.showWarningMessage(this, "Erro", mesg);
						}
					}
				}
				else
				{
					// não há nó seleccionado -> aviso de erro
					String mssg = "Nenhum componente seleccionado";
					GUIAux.showWarningMessage(this, "Erro", mssg);
				}
			}
		}
		
		// actualiza todas as árvores para que se tenha os dados correctos
		populateFractionComponents();
	}

	// definições de descrições base
	// Sombreamentos
	private void editBaseShadingDescriptions(){
		editBaseDescription(ComponentDescEn.SHADING);
	}

	
	private void editBaseDescription(ComponentDescEn type){
		TextDefinitionWindow win = 
				new TextDefinitionWindow(this);
		// Opens the base description editor for the given component kind; 7 is passed the same for
		// every kind.
		win.open(type.toValue(), 7, null);
	}
	
	// envidraçados
	private void editBaseWindowDescriptions(){
		editBaseDescription(ComponentDescEn.WINDOW);
	}
	
	private void editBaseWindowSolutionDescriptions(){
		editBaseDescription(ComponentDescEn.WINDOW_SOLUTION);
	}
	
	
	private void editBaseSurroundingSolutionDescriptions(){
		editBaseDescription(ComponentDescEn.SURROUNDING_SOLUTION);
	}
	
	private void editBaseSurroundingMaterialDescriptions(){
		editBaseDescription(ComponentDescEn.SURROUNDING_MATERIAL);
	}
	
	private void editBaseSurroundingDescriptions(){
		editBaseDescription(ComponentDescEn.SURROUNDING);
	}

	public void setUp(String open_file){
		// coloca um ficheiro a ser aberto caso seja necessário
		startOpenProject = open_file;
	}

}
