/*
 * Keeps a tree of wrapper nodes in step with the area elements of the current unit, and turns
 * edits made in a tree panel into changes on that model. updateSpaceElements rebuilds the tree
 * from the unit. It reuses each wrapper node whose model object is the same instance, so expansion
 * flags survive a rebuild. Handlers that add, remove, split, merge or rename items call that
 * rebuild, while plain value edits only call refreshPanel. setPanel must run before any handler,
 * because every handler path that shows a message or refreshes uses spacesPanel. An optional
 * second editor and an optional ventilation panel are refreshed after each change, so several
 * views of the same project stay in step.
 */
package net.dalranor.mgui.base.fspaces;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.RecsVentilationPanel;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.IluminationComponent;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.den.BallastTypeEn;
import net.dalranor.mproj.project.den.LigthControlSystemEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.mproj.project.recs.den.ActivityTypeEn;
import net.dalranor.mproj.project.recs.den.AgeTypeEn;
import net.dalranor.mproj.project.recs.den.BulbTypeEn;
import net.dalranor.mproj.project.recs.den.PolutionTypeEn;
import net.dalranor.mproj.project.recs.den.SpaceUsageTypeEn;
import net.dalranor.mproj.project.recs.den.VentilationPosTypeEn;
import net.dalranor.mproj.ventilation.VentilationComponent;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.utils.DMath;

public class FractionSpacesEditorCore {
	
	//
	// elementos
	//
	
	public class FractionSpaceElement{
		/**
		 * One tree row. Which model field it holds depends on type: areaelm for BASE_COMPONENT and
		 * ILUM_GENERAL, subAreaElm for SUB_BASE_COMPONENT, ilmElm for DETAIL_ILUM and ventElm for
		 * VENTILATION. name is copied from the model on every rebuild and is only display text.
		 */
		public String name = "";
		
		//area base
		public AreaElement areaelm = null;
			
		//subelemento da area
		public AreaElement.SubAreaElement subAreaElm = null;
			
		//elemento iluminacao
		public IluminationComponent ilmElm = null;
		
		//elemento ventilacao
		public VentilationComponent ventElm = null;
		
		//tipo
		public FSpaceElmEn type = FSpaceElmEn.BASE_COMPONENT;
		
		/**
		 * Expansion state kept on the node, not the model; it survives rebuilds only because
		 * updateSpaceElements reuses nodes by identity. New base nodes and split spaces start with
		 * spacesOpen set to true.
		 */
		public boolean spacesOpen = false;
		public boolean ilumOpen = false;
		
		//filhos
		List<FractionSpaceElement> spaceDetailElms = new ArrayList<FractionSpaceElement>();
		/**
		 * Children are rebuilt as fresh lists on each update, but the node objects inside them are
		 * reused when their model object is unchanged.
		 */
		List<FractionSpaceElement> illuminationDetailElms = new ArrayList<FractionSpaceElement>();
		/**
		 * The general illumination and ventilation nodes are created once per base node and then
		 * only re-pointed at the current model objects.
		 */
		FractionSpaceElement illumination = null;
		FractionSpaceElement ventilation = null;
		/**
		 * Back reference to the owning base node; the sub-space, general illumination and
		 * luminaire handlers go through parent.areaelm to reach the AreaElement they change.
		 */
		FractionSpaceElement parent = null;
	}

	//
	// atributos
	//
	
	private FractionSpacesTreePanel spacesPanel = null;
	/**
	 * Captured once at construction from Globals; several handlers fetch the current unit again
	 * instead of using this field.
	 */
	public Unit unit = null;
	
	//elemento selecionado pelo utilizador
	private FractionSpaceElement currentSelected = null;
	
	//lista de todos os elementos
	private List<FractionSpaceElement> spacesLst = new ArrayList<FractionSpaceElement>();
	
	
	//outro editor desta classe que partilhe o projecto
	private FractionSpacesEditorCore otherEditor = null;
	
	//referencia ao painel de ventilacao (so para actualizar a refPolution)
	private RecsVentilationPanel ventilationPanel = null;
	
	
	//
	// metodos
	//
	
	public void setOtherEditor(FractionSpacesEditorCore other){
		// The link is one way; two editors that should update each other must each be given the
		// other.
		otherEditor = other;
	}
	
	public void setPanel(FractionSpacesTreePanel panel){
		spacesPanel = panel;
		// Gives the panel a back reference so its widgets can call the package-private handlers
		// below.
		panel.setCore(this);
	}
	
	public FractionSpacesEditorCore(){
		// Only the unit is read here; the panel and any linked editors are set afterwards by their
		// setters.
		unit = Globals.coreWorker.getCurrentUnit();
	}
	
	/**
	 * Refreshes one base node and its children from its AreaElement, creating child nodes only for
	 * model objects that have no node yet. The lists built here replace the old ones, so nodes for
	 * removed sub-areas or luminaires disappear, and child order follows the model.
	 */
	private void updateSpaceElement(FractionSpaceElement element){
	
		AreaElement aelm = element.areaelm;
		element.name = aelm.getName();
		
		//Elemento iluminacao
		if(element.illumination == null){
			// Created lazily so the same illumination node, with its flags, is kept across
			// rebuilds.
			element.illumination = new FractionSpaceElement();
			element.illumination.parent = element;
		}
		
		element.illumination.name = "Iluminação";
		// The general illumination node shares its parent's AreaElement, so illumination handlers
		// can act on element.areaelm directly.
		element.illumination.areaelm = aelm;
		element.illumination.type = FSpaceElmEn.ILUM_GENERAL;
		
		//Elemento ventilacao
		if(element.ventilation == null){
			element.ventilation = new FractionSpaceElement();
			element.ventilation.parent = element;
		}
		
		element.ventilation.name = "Ventilação";
		// Read again on every rebuild, so a ventilation component that the area element replaced
		// is picked up here.
		element.ventilation.ventElm = aelm.getVentilationComponent();
		element.ventilation.type = FSpaceElmEn.VENTILATION;
		
		
		//Elementos filhos
		List<FractionSpaceElement> subElements = new ArrayList<FractionSpaceElement>();
		
		// Matching uses reference equality (==), so a sub-area is recognised only if it is the
		// very same object as before; a cloned or reloaded sub-area gets a new node.
		for(AreaElement.SubAreaElement subarea: aelm.getSubElements()){
		
			//ja tem elemento associado
			FractionSpaceElement sspaceelm = null;
			for(FractionSpaceElement sbelm: element.spaceDetailElms){
				if(sbelm.subAreaElm == subarea){
					sspaceelm = sbelm;
					break;
				}
			}
			
			if(sspaceelm == null){
					// New sub-space node; its name is set below with that of reused nodes.
					sspaceelm =  new FractionSpaceElement();
					sspaceelm.type = FSpaceElmEn.SUB_BASE_COMPONENT;
					sspaceelm.subAreaElm = subarea;
					sspaceelm.parent = element;
			}
			
			// The name is refreshed for reused nodes too, so renames done in the model show after
			// a rebuild.
			sspaceelm.name = (
				subarea.name);
			
			subElements.add(sspaceelm);
		}
		
		//Iluminacao detalhada
		List<FractionSpaceElement> ilSubElements = new ArrayList<FractionSpaceElement>();
		// Same reuse-by-identity scheme as for the sub-areas, keyed on the IluminationComponent
		// instance.
		for(IluminationComponent ilcomp: aelm.getIluminationElements()){
			
			//ja tem elemento associado
			FractionSpaceElement ilelm = null;
			for(FractionSpaceElement eilm: element.illuminationDetailElms){
				if(eilm.ilmElm == ilcomp){
					ilelm = eilm;
					break;
				}
			}
			
			if(ilelm == null){
				ilelm =  new FractionSpaceElement();
				ilelm.type = FSpaceElmEn.DETAIL_ILUM;
				ilelm.ilmElm = ilcomp;
				ilelm.parent = element;
			}
			
			ilelm.name = (
				ilcomp.name);
			
			ilSubElements.add(ilelm);			
		}
		
		// Swapping in the new lists is what drops nodes whose sub-area or luminaire no longer
		// exists in the model.
		element.spaceDetailElms = subElements;
		element.illuminationDetailElms = ilSubElements;
	}
	
	/**
	 * Full rebuild: maps every area element of the unit to a node, replaces the root list, resets
	 * the panel headers and content, then rebuilds and refreshes the linked editor. Structural
	 * changes (add, remove, split, merge, rename) call this; value edits call only refreshPanel.
	 */
	public void updateSpaceElements(){
		

		List<FractionSpaceElement> newSpacesList = new ArrayList<FractionSpaceElement>();
		
		//Actualizar os elementos existentes em funcao dos espacos da fracao
		for(AreaElement felm: unit.getUnitSize().getAreaElements()){
		
			//ja tem elemento associado
			FractionSpaceElement element = null;
			// Linear search per area element, so a rebuild costs about n×n reference comparisons
			// for n spaces.
			for(FractionSpaceElement oldElement: spacesLst){
				if(oldElement.areaelm == felm){
					element = oldElement;
					break;
				}
			}
			
			if(element == null){
				// A space added to the unit gets a new node that starts expanded.
				element =  new FractionSpaceElement();
				element.type = FSpaceElmEn.BASE_COMPONENT;
				element.areaelm = felm;
				element.spacesOpen = true;
			}
			
			//actualizar elementos
			updateSpaceElement(element);
			
			// Root order follows unit.getUnitSize().getAreaElements().
			newSpacesList.add(element);
		}
	
		// Nodes of spaces no longer in the unit are dropped with the old list.
		spacesLst = newSpacesList;
		
		//Definir cabeçalhos no painel em funcao do tipo de editor
		if(spacesPanel.type == 0 || spacesPanel.type == 1 ||
				spacesPanel.type == 2){
			// Panel types 0, 1 and 2 share header set 0; type 3 uses set 2; type 4 uses set 4 and
			// hides the action buttons; any other type leaves the headers as they were.
			spacesPanel.createHeaders(0);
		}
		else if(spacesPanel.type == 3){
			spacesPanel.createHeaders(2);
		}
		else if(spacesPanel.type == 4){
			spacesPanel.createHeaders(4);
			spacesPanel.hideActionBtns();
		}
		

		//Definir conteudos no painel
		spacesPanel.setContent(spacesLst);
		
		//actualizar outro editor
		if(otherEditor != null){
			// The linked editor rebuilds its own node tree from the same unit and then repaints.
			otherEditor.updateSpaceElements();
			otherEditor.refreshPanel();
		}
	}
	
	void itemSelected(FractionSpaceElement element){
		// Set by the panel when a row is chosen; split, merge, new and remove all act on this
		// node.
		this.currentSelected = element;
	}
	
	/**
	 * The action depends on the selected node type and the panel type. In panel types other than
	 * 3, a base space is split into zones. A general illumination node, or a base space in panel
	 * type 3, has its illumination split into luminaires. Any other case gets a warning.
	 */
	void splitPressed(){
		//
		// Verificar se o utilizado pressinou o botao de detalhar espacos ou iluminacao
		//
		
		boolean isWindowTypeIllumination = false;
		//tipo 3: editor de iluminacao
		if(spacesPanel.type == 3){
			// In the illumination editor, selecting a space means detailing its illumination, not
			// splitting the space.
			isWindowTypeIllumination = true;
		}
		
		//
		// Verificar a seleccao actual
		//
		
		if(currentSelected == null){
			//nao possui nenhum elemento seleccionado
			String mesg = "Não possui nenhum elemento seleccionado.";
			// Every refusal here only shows a warning and leaves the model unchanged.
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
		// --- DETALHAR UM ESPACO ---
		else if(currentSelected.type == FSpaceElmEn.BASE_COMPONENT && !isWindowTypeIllumination){
			
			//verificar se o espaco nao esta ja separado
			if(currentSelected.areaelm.definedBySubElements()){
				// Splitting twice is refused; the check uses the area element, so it holds even if
				// the node's flags differ.
				String mesg = "O espaço seleccionado já está separado por zonas.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				//dividir o elemento em sub elementos
				currentSelected.areaelm.convertToSubElements();
				
				//ao actualizar a lista de elementos o elemento actual ira exibir os filhos
				currentSelected.spacesOpen = true;
				
				//actualizar elementos para exibir os dados dos sub elementos
				updateSpaceElements();
			}
		}
		// --- DETALHAR A ILUMINACAO DE UM ESPACO ---
		else if(currentSelected.type == FSpaceElmEn.ILUM_GENERAL || (currentSelected.type == FSpaceElmEn.BASE_COMPONENT && isWindowTypeIllumination)){
			
			//determinar a referencia ao espaco
			AreaElement aelm  = null;
			// A general illumination node carries its parent's AreaElement, but the reference is
			// taken through parent here.
			if(currentSelected.type == FSpaceElmEn.ILUM_GENERAL){
				aelm = currentSelected.parent.areaelm;
			}
			else{
				aelm = currentSelected.areaelm;
			}
			
			// Only an area element whose illumination is not yet detailed is converted.
			if(aelm.detailedIlumination()){
				String mesg = "A iluminação já está detalhada.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				//dividir elementos
				aelm.convertToDetailedIlumination();
				
				//actualizar elementos para exibir os dados dos elementos da iluminacao
				updateSpaceElements();
			}
		}
		else{
			String mesg = "Não é possível detalhar o elemento seleccionado";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Mirror of splitPressed. Spaces or sub-spaces are merged back into one zone, and illumination
	 * or luminaires are merged into general illumination. Each merge asks for confirmation first.
	 */
	void mergePressed(){
		
		//
		// Verificar se o utilizado pressinou o botao de simplificar espacos ou iluminacao
		//
		
		boolean isWindowTypeIlumination = false;
		//tipo 3: editor de iluminacao
		if(spacesPanel.type == 3){
			isWindowTypeIlumination = true;
		}
		
		//
		// Verificar a seleccao actual
		//
		
		if(currentSelected == null){
			//nao possui nenhum elemento seleccionado
			String mesg = "Não possui nenhum elemento seleccionado.";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
		// --- SIMPLIFICAR FRACAO ---
		else if((currentSelected.type == FSpaceElmEn.BASE_COMPONENT || currentSelected.type == FSpaceElmEn.SUB_BASE_COMPONENT) && !isWindowTypeIlumination){
			
			//verificar se o espaco esta ja simplificado
			
			AreaElement aelm = currentSelected.areaelm;
			// A sub-space row merges its parent space, so any zone of a split space can trigger
			// the merge.
			if(currentSelected.type == FSpaceElmEn.SUB_BASE_COMPONENT){
				aelm = currentSelected.parent.areaelm;
			}
			
			if(aelm.definedBySubElements()){
				
				String mesg = "Tem a certeza que quer fundir todos os subsespaços do local num único?";
				int res = GUIAux.showQuestionMessage(spacesPanel.shell, "Fundir espaços", mesg, SWT.YES | SWT.NO);
				// Any answer other than YES, including closing the dialog, leaves the model
				// untouched.
				if(res != SWT.YES) return;
				
				//simplificar fracao
				aelm.joinSubElements();
				
				//actualizar elementos
				updateSpaceElements();
			}
			else{
				//o elemento nao esta detalhado
				String mesg = "O espaço seleccionado não está separado por zonas.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
		}
		// --- SIMPLIFICAR ILUMINACAO FRACAO ---
		else if(currentSelected.type == FSpaceElmEn.ILUM_GENERAL || currentSelected.type == FSpaceElmEn.DETAIL_ILUM || 
				(currentSelected.type == FSpaceElmEn.BASE_COMPONENT && isWindowTypeIlumination)){
		
			//verificar se a iluminacao esta ja simplificada
			
			AreaElement aelm = null;
			if(currentSelected.type == FSpaceElmEn.BASE_COMPONENT){
				aelm = currentSelected.areaelm;
			}
			else{
				// General illumination and luminaire nodes both hang directly under the base node,
				// so parent.areaelm is the space in either case.
				aelm = currentSelected.parent.areaelm;
			}
			
			if(aelm.detailedIlumination()){
				
				String mesg = "Tem a certeza que quer simplificar a iluminação?";
				int res = GUIAux.showQuestionMessage(spacesPanel.shell, "Simplificar iluminação", mesg, SWT.YES | SWT.NO);
				if(res != SWT.YES) return;
				
				//simplificar fracao
				boolean succ = aelm.joinDetailedIlumination();
				
				// A false result is reported as the luminaires not all sharing one profile, and no
				// rebuild is done.
				if(!succ){
					//nem todos os perfis sao iguais
					mesg = "Para simplificar a iluminação é necessário que todas as luminárias possuam o mesmo perfil";
					GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
				}
				else{
					//actualizar elementos
					updateSpaceElements();
				}
			}
			else{
				//a iluminacao nao e detalhada
				String mesg = "A iluminação não é detalhada.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
		}
		else{
			String mesg = "Não é possível fundir o elemento seleccionado";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	/**
	 * The result depends on the selection. With a base space, a new space is cloned from it; with
	 * a sub-space or a luminaire, a numbered clone is added to the same parent space. With nothing
	 * selected, a blank space is added unless the panel type is 3 or 4. Any other node type does
	 * nothing.
	 */
	void newElementAction() {
		boolean createNewSpace = false;
		if (currentSelected != null) {
			if (currentSelected.type == FSpaceElmEn.BASE_COMPONENT) {
				//adicionar novo elemento base
				createNewSpace = true;
			} else if (currentSelected.type == FSpaceElmEn.SUB_BASE_COMPONENT) {
				// If cloning fails the exception is swallowed and nothing is added or rebuilt.
				try {
					AreaElement.SubAreaElement newelm = currentSelected.subAreaElm
							.clone();
					newelm.incrementElementNumber();
					currentSelected.parent.areaelm.addSubElement(newelm);
					updateSpaceElements();
				} catch (CloneNotSupportedException e) {
				}
			} else if (currentSelected.type == FSpaceElmEn.DETAIL_ILUM) {
				try {
					IluminationComponent newelm = currentSelected.ilmElm.clone();
					newelm.incrementElementNumber();
					currentSelected.parent.areaelm.addIluminationElement(newelm);
					updateSpaceElements();
				} catch (CloneNotSupportedException e) {
				}
			}
		} else {
			// With no selection, panel types 3 and 4 never create a space.
			if ((spacesPanel.type == 3 || spacesPanel.type == 4) == false) {
				createNewSpace = true;
			}
		}

		if (createNewSpace) {
			AreaElement newelm = null;
			if (currentSelected != null) {
				try {
					// Here currentSelected can only be a base node, so areaelm is set; if cloning
					// fails, newelm stays null and a fresh element is used below.
					newelm = currentSelected.areaelm.clone();
					newelm.incrementElementNumber();
				} catch (CloneNotSupportedException e) {
				}
			}

			if (newelm == null) {
				newelm = new AreaElement();
			}
			
			// Fetched again from Globals and shadows the field for the rest of this block.
			Unit unit = Globals.coreWorker.getCurrentUnit();
			newelm.mUnit = unit;
			
			//definir nome do elemento
			String name = "Espaço ";
			int n = 0;
			// Tries "Espaço 1", "Espaço 2" and so on until a name unused in the unit is found.
			// Example: with "Espaço 1" and "Espaço 3" taken, n=1 is found, n=2 is free, so the new
			// space is "Espaço 2". Any name copied by the clone is overwritten.
			for (boolean exists = true; exists;) {
				n++;
				String nname = name + n;
				boolean found = false;
				for (AreaElement elm : unit.getUnitSize().getAreaElements()) {
					if (elm.getName().equals(nname)) {
						found = true;
						break;
					}
				}
				exists = found;
			}
			newelm.setName(name + n);
						
			//definir perfis de ocupacao e de iluminacao com um valor valido
			if(unit.getRecsData() != null){
				List<UsageProfile> uprofiles = unit.getRecsData().mUsageProfiles;
				String currentOccProfileUsage = "";
				String currentIlmProfileUsage = "";
				// Default is the first profile; with an empty list both names stay "".
				if(uprofiles.size() > 0){
					//escolher primeiro perfil, enquanto nao existe outra hipotese
					currentOccProfileUsage = uprofiles.get(0).profileName;
					currentIlmProfileUsage = uprofiles.get(0).profileName;
				}
				
				//pesquisar por valor valido com base no elemento ja seleccionado
				boolean occByCurrentSelected = false;
				boolean ilmByCurrentSelected = false;
				if(currentSelected != null){
					// The selected space's profiles are kept only if they still name an existing
					// usage profile.
					String occProfileName = currentSelected.areaelm.getOccProfile();
					String ilmProfileName = currentSelected.areaelm.getIlumProfile();
					
					for(UsageProfile prof: uprofiles){
						if(occProfileName.equals(prof.profileName)){
							occByCurrentSelected = true;
							currentOccProfileUsage = occProfileName;
							break;
						}
					}
					
					// The labelled break ends the same loop a plain break would.
					search: for(UsageProfile prof: uprofiles){
						if(ilmProfileName.equals(prof.profileName)){
							ilmByCurrentSelected = true;
							currentIlmProfileUsage = ilmProfileName;
							break search;
						}
					}
				}
				
				// Fallback: copy the profile of the last space in the unit. The new element is not
				// added until later, so this is always an existing space.
				if(!occByCurrentSelected){
					//tentar preencher com base na lista de espacos
					if(unit.getUnitSize().getAreaElements().size() > 0){
						AreaElement elm = unit.getUnitSize().getAreaElements().get(unit.getUnitSize().getAreaElements().size() - 1);
						String profileName = elm.getOccProfile();

						for(UsageProfile prof: uprofiles){
							if(profileName.equals(prof.profileName)){
								currentOccProfileUsage = profileName;
								break;
							}
						}
					}
				}
				
				if(!ilmByCurrentSelected){
					//tentar preencher com base na lista de espacos
					if(unit.getUnitSize().getAreaElements().size() > 0){
						AreaElement elm = unit.getUnitSize().getAreaElements().get(unit.getUnitSize().getAreaElements().size() - 1);
						String profileName = elm.getIlumProfile();
						
						//se tem iluminacao detalhada, tentar basear pela ultima luminaria
						if(elm.getIluminationElements().size() > 0){
							IluminationComponent element = elm.getIluminationElements().get(elm.getIluminationElements().size() - 1);
							profileName = element.profile;
						}
						
						// The chosen name is used only if it matches an existing profile;
						// otherwise the default from above stays.
						for(UsageProfile prof: uprofiles){
							if(profileName.equals(prof.profileName)){
								currentIlmProfileUsage = profileName;
								break;
							}
						}
					}					
				}		
				
				//definir perfis
				newelm.setOccProfile(currentOccProfileUsage);
				newelm.setIlumProfile(currentIlmProfileUsage);
			}
			
			// Added only after the profile search, so the lookups above never see the new element.
			unit.getUnitSize().addAreaElement(newelm);

			updateSpaceElements();
		}
	}
	
	/**
	 * With nothing selected this does nothing and shows no message. A base space is removed whole;
	 * a sub-space or luminaire is removed from its parent space, and the selection moves to that
	 * parent.
	 */
	void removeElementAction(){
		if(currentSelected != null){
			
			//verificar que o elemento é eliminável
			if(currentSelected.type == FSpaceElmEn.BASE_COMPONENT){
				
				//verificar se o elemento não é utilizado nos espacos das AVAC ou por vaos
				boolean usedInWindows = false;
				boolean usedInSpaces = false;
				
				// Confirmation comes before the usage checks, so a space in use asks twice.
				String mesg = "Tem a certeza que quer remover o espaço '" + currentSelected.name + "' completamente?";
				int res = GUIAux.showQuestionMessage(spacesPanel.shell, "Eliminar espaço", mesg, SWT.YES | SWT.NO);
				if(res != SWT.YES) return;
				
				// Both checks look the space up by its display name in the unit.
				usedInWindows = ProjectData.isSpaceUsedInWindowEnvelope(currentSelected.name, unit);
				usedInSpaces =  ProjectData.isSpaceUsedInAVAC(currentSelected.name, unit);
				
				if(usedInSpaces || usedInWindows){
					
					// Builds the part of the message saying where the space is used. Example: used
					// in both places gives "nos vãos envidraçados e nos espaços atribuidos para
					// sistemas de climatização ".
					String usage = "";
					if(usedInWindows){
						usage = "nos vãos envidraçados ";
					}
					if(usedInSpaces){
						if(!usage.isEmpty()){
							usage = usage.concat("e ");
						}
						usage = usage.concat("nos espaços atribuidos para sistemas de climatização ");
					}
					
					mesg = "O espaço está a ser utilizado " + usage + "da fração, se remover o espaço poderá ser necessário corrigir a referida atribuição.\n\nQuer continuar?";
					res = GUIAux.showQuestionMessage(spacesPanel.shell, "Eliminar espaço", mesg, SWT.YES | SWT.NO);
					if(res != SWT.YES) return;
				}				
				
				//remover elemento da fracao
				unit.getUnitSize().removeAreaElement(currentSelected.areaelm);
				// Cleared because the node of the removed space is dropped by the rebuild below.
				currentSelected = null;
				updateSpaceElements();
			}
			else if(currentSelected.type == FSpaceElmEn.SUB_BASE_COMPONENT){
				
				// After removal the selection moves to the parent space node, which survives the
				// rebuild because its AreaElement is unchanged.
				String mesg = "Tem a certeza que quer remover o elemento selecionado?";
				int res = GUIAux.showQuestionMessage(spacesPanel.shell, "Eliminar sub espaço", mesg, SWT.YES | SWT.NO);
				if(res != SWT.YES) return;
				
				//remover subelemento
				currentSelected.parent.areaelm.removeSubElement(currentSelected.subAreaElm);
				
				//mudar a seleccao actual
				currentSelected = currentSelected.parent;
				
				//actualizar lista de elementos
				updateSpaceElements();
			}
			else if(currentSelected.type == FSpaceElmEn.DETAIL_ILUM){
				
				String mesg = "Tem a certeza que quer remover a luminária selecionada?";
				int res = GUIAux.showQuestionMessage(spacesPanel.shell, "Eliminar luminária", mesg, SWT.YES | SWT.NO);
				if(res != SWT.YES) return;
				
				// The luminaire is removed from the parent's area element, and the parent node
				// becomes the selection.
				currentSelected.parent.areaelm.removeIluminationElement(currentSelected.ilmElm);
				
				//mudar a seleccao actual
				currentSelected = currentSelected.parent;
				
				//actualizar lista de elementos
				updateSpaceElements();
			}
			else{
				String mesg = "Não é possível eliminar o elemento seleccionado.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
		}
	}
	
	/**
	 * Trims the input. An unchanged name is a no-op, an empty name is refused, and a name already
	 * used by another space in the unit is refused. A valid name triggers a full rebuild so node
	 * names are copied again.
	 */
	void spaceElementNameChanged(FractionSpaceElement element, String value){
		
		value = value.trim();
		if(value.equals(element.areaelm.getName())) return;
		
		if(value.isEmpty()){
			String mesg = "O nome do espaço não pode ser vazio.";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			return;
		}		
		
		//verificar se esta a repetir algum nome
		boolean valid = true;
		for(AreaElement felm: unit.getUnitSize().getAreaElements()){
			if(felm.getName().equals(value) && felm != element.areaelm){
				valid = false;
				break;
			}
		}
		
		if(valid){
			//actualizar nome do elemento e a lista de elementos
			element.areaelm.setName(value);
			updateSpaceElements();
		}
		else{
			String mesg = "O nome do espaço já existe.";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}

	/**
	 * A comma is turned into a dot and the text is evaluated as an exp4j expression, so "3,5*4"
	 * becomes "3.5*4" = 14. The result is stored with the formula text, and any parse or
	 * evaluation exception shows "Erro de fórmula".
	 */
	void spaceElementAreaChanged(FractionSpaceElement element, String value){
		
		value = value.replace(",", ".");
		try{
			Calculable calc = new ExpressionBuilder(value).build();
			double res = calc.calculate();
        	
			// An equal result returns before the formula is saved, so typing "2*7" over an area of
			// 14 keeps the old formula text.
			if(res == element.areaelm.getArea()) return;
			
			if(res < 0){
				String mesg = "O valor da área não pode ser inferior a 0";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				//actualizar area do elemento
				element.areaelm.setArea(res);
				element.areaelm.setAreaFormula(value);
				refreshPanel();
			}
        }
        catch(Exception ue){
        	GUIAux.showWarningMessage(spacesPanel.shell, "Erro", "Erro de fórmula");
        }
	}

	/**
	 * Index -1 means no choice; index 0 sets night occupation and any other index clears it.
	 */
	void nightOccupationChanged(FractionSpaceElement aElement, int aIndex){

		if(aIndex == -1) return;
		
		if(aIndex == 0){
			aElement.areaelm.mNightOccupation = true;
		}
		else{
			aElement.areaelm.mNightOccupation = false;
		}
		
		refreshPanel();
	}
	
	/**
	 * Same evaluation and formula storage as the area handler, applied to the ceiling height.
	 */
	void spaceElementCeilingChanged(FractionSpaceElement element, String value){
		
		value = value.replace(",", ".");
		try{
			Calculable calc = new ExpressionBuilder(value).build();
			double res = calc.calculate();
        	
			if(res == element.areaelm.getCeiling()) return;
			
			if(res < 0){
				String mesg = "O valor do pé-direito não pode ser inferior a 0";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				//actualizar pe-direito do elemento
				element.areaelm.setCeiling(res);
				element.areaelm.setCeilingFormula(value);
				refreshPanel();
			}
        }
        catch(Exception ue){
        	GUIAux.showWarningMessage(spacesPanel.shell, "Erro", "Erro de fórmula");
        }
	}
	
	/**
	 * The index is taken as a position in the unit's usage profile list, so the combo must list
	 * profiles in that order. An out-of-range index is ignored. The recs data is used without a
	 * null check.
	 */
	void spaceElementProfileChanged(FractionSpaceElement element, int index){
		if(index == -1) return;
		
		Unit unit = Globals.coreWorker.getCurrentUnit();
		UnitRecsData recsdata = unit.getRecsData();
		if(index < recsdata.mUsageProfiles.size()){
			
			String pname = recsdata.mUsageProfiles.get(index).profileName;
			if(pname.equals(element.areaelm.getOccProfile())) return;
			
			element.areaelm.setOccProfile(pname);
			//actualizar elementos
			refreshPanel();
		}
	}
	
	/**
	 * The index selects from the list built from the unit type and the project's building
	 * fractions type; the combo must have been filled from that same list in the same order.
	 */
	void spaceElementUsageChanged(FractionSpaceElement element, int index){
		if(index == -1) return;
		
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Project project = Globals.coreWorker.getActiveProject();
		List<UnitUsageTypeEn> usages = UnitUsageTypeEn.getList(unit.getUnitType(), project.getBuildingFractionsType());
		
		if(index < usages.size()){
			UnitUsageTypeEn usage = usages.get(index);
			if(usage != null){
				if(usage == element.areaelm.getUsageType()) return;
				
				element.areaelm.setUsageType(usage);
				refreshPanel();
			}
		}
	}
	
	/**
	 * Index 0 sets WEAK inertia; any other index sets MEAN.
	 */
	void spaceElementInertiaChanged(FractionSpaceElement aElement, int aIndex){

		if(aIndex == -1) return;
		
		if(aIndex == 0){
			aElement.areaelm.mDefinedSpaceInertia = InertiaEn.WEAK;
		}
		else{
			aElement.areaelm.mDefinedSpaceInertia = InertiaEn.MEAN;
		}
		
		refreshPanel();
	}
	
	/**
	 * Index 0 means principal space. Leaving the principal zone clears the occupation profile, and
	 * entering it sets the first usage profile if any exists.
	 */
	void spaceElementZoneChanged(FractionSpaceElement element, int index){
		if(index == -1) return;
		
		//zona principal
		boolean principal = false;
		if(index == 0){
			principal = true;
		}
		
		if(element.areaelm.isPrincipalSpace() == principal) return;
		
		//definir zona principal
		element.areaelm.setPrincipalSpace(principal);
		
		//definir perfil de utilizacao
		if(!principal){
			//definir o perfil de utilizacao a vazio
			element.areaelm.setOccProfile("");
		}
		else{
			//definir o perfil de utilizacao um valor valido
			UnitRecsData recsdata = unit.getRecsData();
			if(recsdata != null && recsdata.mUsageProfiles.size() > 0){
				element.areaelm.setOccProfile(recsdata.mUsageProfiles.get(0).profileName);
			}
		}
		
		refreshPanel();
	}
	
	/**
	 * Negative values are refused before the equality check, so the early return applies only to
	 * valid values.
	 */
	void spaceElementOccDensityChanged(FractionSpaceElement element, String value){
		
		try{
			Double val = DMath.toDouble(value);
			
			if(val< 0){
				String mesg = "O valor da densidade de ocupação não pode ser inferior a 0.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == element.areaelm.getOccupDensity()) return;
				
				element.areaelm.setOccupDensity(val);
				refreshPanel();
			}
		}
		catch(NumberFormatException e){
			String mesg = "O valor da densidade de ocupação não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}		
	}
	
	/**
	 * Integer.parseInt is used directly, with no trimming or comma handling, so "5 " or "5.0" are
	 * reported as invalid.
	 */
	void spaceElementOccChanged(FractionSpaceElement element, String value){
		
		try{
			Integer val = Integer.parseInt(value);
			
			if(val < 0){
				String mesg = "O valor da ocupação não pode ser inferior a 0.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == element.areaelm.getOccupants()) return;
				
				element.areaelm.setOccupants(val);
				refreshPanel();
			}
		}
		catch(NumberFormatException e){
			String mesg = "O valor da ocupação não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}		
	}
	
	
	/**
	 * Like the space rename, but uniqueness is checked only among sub-spaces of the same parent
	 * space.
	 */
	void subSpaceElementNameChanged(FractionSpaceElement element, String value){
		value = value.trim();
		if(value.equals(element.subAreaElm.name)) return;
		
		if(value.isEmpty()){
			String mesg = "O nome do espaço não pode ser vazio.";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			return;
		}

		//verificar se esta a repetir algum nome
		boolean valid = true;
		for(AreaElement.SubAreaElement felm: element.parent.areaelm.getSubElements()){
			if(felm.name.equals(value) && felm != element.subAreaElm){
				valid = false;
				break;
			}
		}
		
		if(valid){
			//actualizar nome do elemento e a lista de elementos
			element.subAreaElm.name = (value);
			updateSpaceElements();
		}
		else{
			String mesg = "O nome do espaço já existe.";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Same expression evaluation as spaceElementAreaChanged, stored on the sub-area's area and
	 * areaFormula fields.
	 */
	void subSpaceElementAreaChanged(FractionSpaceElement element, String value){
		value = value.replace(",", ".");
		try{
			Calculable calc = new ExpressionBuilder(value).build();
			double res = calc.calculate();
        	
			if(res == element.subAreaElm.area) return;
			
			if(res < 0){
				String mesg = "O valor da área não pode ser inferior a 0";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				//actualizar area do subelemento
				element.subAreaElm.area = res;
				element.subAreaElm.areaFormula = value;
				refreshPanel();
			}
        }
        catch(Exception ue){
        	GUIAux.showWarningMessage(spacesPanel.shell, "Erro", "Erro de fórmula");
        }
	}
	
	/**
	 * Same expression evaluation, stored on the sub-area's ceiling and ceilingFormula fields.
	 */
	void subSpaceElementCeilingChanged(FractionSpaceElement element, String value){
		value = value.replace(",", ".");
		try{
			Calculable calc = new ExpressionBuilder(value).build();
			double res = calc.calculate();
        	
			if(res == element.subAreaElm.ceiling) return;
			
			if(res < 0){
				String mesg = "O valor do pé-direito não pode ser inferior a 0";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				//actualizar pe-direito do subelemento
				element.subAreaElm.ceiling = res;
				element.subAreaElm.ceilingFormula = value;
				refreshPanel();
			}
        }
        catch(Exception ue){
        	GUIAux.showWarningMessage(spacesPanel.shell, "Erro", "Erro de fórmula");
        }
	}
	
	/**
	 * Written to the area element of the node, which for a general illumination node is its
	 * parent's space.
	 */
	void ilumIlumChanged(FractionSpaceElement element, String value){
		
		try{			
			double val = DMath.toDouble(value);
			
			if(val < 0){
				String mesg = "O valor da iluminância não pode ser inferior a 0.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == element.areaelm.getIlluminance()) return;
				
				element.areaelm.setIlluminance(val);
				refreshPanel();
			}			
		}
		catch(NumberFormatException e){
			String mesg = "O valor da iluminância não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	/**
	 * The early return compares against getAbsorbedPower(false) and skips the formula update when
	 * the value is unchanged.
	 */
	void ilumAbsPowerChanged(FractionSpaceElement element, String value){
		value = value.replace(",", ".");
		try{
			Calculable calc = new ExpressionBuilder(value).build();
			double res = calc.calculate();
        	
			if(res == element.areaelm.getAbsorbedPower(false)) return;
			
			if(res < 0){
				String mesg = "O valor da potência absorvida não pode ser inferior a 0";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				element.areaelm.setAbsorbedPower(res);
				element.areaelm.setAbsorbedPowerFormula(value);
				refreshPanel();
			}
        }
        catch(Exception ue){
        	GUIAux.showWarningMessage(spacesPanel.shell, "Erro", "Erro de fórmula");
        }
	}
	
	/**
	 * Only 0 to 1 inclusive is accepted. Example: 0.3 is stored; 1.2 or -0.1 are refused.
	 */
	void ilumPowerRedChanged(FractionSpaceElement element, String value){
		try{
			double val = DMath.toDouble(value);
			
			if(val < 0 || val > 1.0){
				String mesg = "O valor da redução de potência térmica não pode ser inferior a 0 ou superior a 1.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == element.areaelm.getHeatLoadReduction()) return;
				
				element.areaelm.setHeatLoadReduction(val);
				refreshPanel();
			}			
		}
		catch(NumberFormatException e){
			String mesg = "O valor da redução de potência térmica não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Same index-to-profile mapping as spaceElementProfileChanged, applied to the illumination
	 * profile.
	 */
	void ilumProfileChanged(FractionSpaceElement element, int index){
		if(index == -1) return;
		
		Unit unit = Globals.coreWorker.getCurrentUnit();
		UnitRecsData recsdata = unit.getRecsData();
		
		if(index < recsdata.mUsageProfiles.size()){
			
			String pname = recsdata.mUsageProfiles.get(index).profileName;
			if(pname.equals(element.areaelm.getIlumProfile())) return;
			
			element.areaelm.setIlumProfile(pname);
			//actualizar elementos
			refreshPanel();
		}
	}
	
	/**
	 * Defines illumination use as a number of hours. Principal spaces refuse this, a negative
	 * value is refused, and the panel is refreshed even after that warning so the table shows the
	 * stored value again.
	 */
	void ilumProfileChanged(FractionSpaceElement element, String value){
		
		if(element.areaelm.isPrincipalSpace()){
			String msg = "O perfil de utilização de um espaço em zona térmica não pode ser definido por número de horas";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", msg);
			return;
		}
		
		try{			
			double val = DMath.toDouble(value);
			
			if(val < 0){
				String msg = "O número de horas não pode ser inferior a 0";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", msg);
			}
			else{
				//definir perfil em numero de horas
				element.areaelm.setIlumNumberHours(val);
			}
			
			//actualizar elementos
			refreshPanel();			
		}
		catch(NumberFormatException e){
			String msg = "O número de horas não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", msg);
		}
	}
	
	/**
	 * The index is a position in SpaceUsageTypeEn.values(), so the combo must follow the enum's
	 * declaration order.
	 */
	void ilumSpaceTypeChanged(FractionSpaceElement element, int index){
		if(index == -1) return;
		
		if(index < SpaceUsageTypeEn.values().length){
			SpaceUsageTypeEn space = SpaceUsageTypeEn.values()[index];
			if(space != null){
				if(space == element.areaelm.getSpaceType()) return;
				
				element.areaelm.setSpaceType(space);
				refreshPanel();
			}
		}
	}
	
	void ilumDpiChanged(FractionSpaceElement element, String value){
		
		try{
			double val = DMath.toDouble(value);
			
			if(val < 0){
				String mesg = "O valor dos DPI não pode ser inferior a 0";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == element.areaelm.getDpi()) return;
				
				element.areaelm.setDpi(val);
				refreshPanel();
			}
		}
		catch(NumberFormatException e){
			String mesg = "O valor dos DPI não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Unlike the space rename, the text is not trimmed and neither empty nor duplicate names are
	 * refused; only a refresh follows.
	 */
	void ilumDetNameChanged(FractionSpaceElement element, String value){
		if(value.equals(element.ilmElm.name)) return;
			
		element.ilmElm.name = (value);
		refreshPanel();
	}
	
	/**
	 * The index is a position in BallastTypeEn.values(); values out of range are ignored.
	 */
	void ilumDetBallastTypeChanged(FractionSpaceElement element, int index){
		if(index == -1) return;
		
		if(index < BallastTypeEn.values().length){
			BallastTypeEn bals = BallastTypeEn.values()[index];
			if(bals != null){
				if(bals == element.ilmElm.ballast) return;
				
				element.ilmElm.ballast = bals;
				refreshPanel();
			}
		}
	}
	
	/**
	 * An index past the end of BulbTypeEn falls back to INCANDESCENTE. The type goes to the
	 * luminaire when the node has one, else to the area element (the general illumination case).
	 * If neither is set, only a refresh happens.
	 */
	void bulbTypeChanged(FractionSpaceElement element, int index){
		if(index == -1) return;
		
		BulbTypeEn btype = BulbTypeEn.INCANDESCENTE;
		if(index < BulbTypeEn.values().length){
			BulbTypeEn bt = BulbTypeEn.values()[index];
			if(bt != null){
				btype = bt;
			}
		}
		
		if(element.ilmElm != null){
			if(element.ilmElm.m_bulbType == btype) return;
			
			element.ilmElm.m_bulbType = btype;
		}
		else if(element.areaelm != null){
			if(element.areaelm.bulbType() == btype) return;
			
			element.areaelm.setBulbType(btype);
		}
		
		refreshPanel();
	}
	
	/**
	 * Sets the luminaire's current intensity; same parse, sign check and early return as the other
	 * numeric handlers.
	 */
	void ilumDetIaChanged(FractionSpaceElement element, String value){
		
		try{
			double val = DMath.toDouble(value);
			
			if(val < 0){
				String mesg = "O valor da intensidade de corrente não pode ser inferior a 0.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == element.ilmElm.intensityCurrent) return;
				
				element.ilmElm.intensityCurrent = (val);
				refreshPanel();
			}			
		}
		catch(NumberFormatException e){
			String mesg = "O valor da intensidade de corrente não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Power factor is only checked for sign here; values above 1 are accepted.
	 */
	void ilumDetLambdaChanged(FractionSpaceElement element, String value){
		
		try{
			double val = DMath.toDouble(value);
			
			if(val < 0){
				String mesg = "O valor do factor de potência não pode ser inferior a 0.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == element.ilmElm.powerFactor) return;
				
				element.ilmElm.powerFactor = (val);
				refreshPanel();
			}			
		}
		catch(NumberFormatException e){
			String mesg = "O valor do factor de potência não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Quantity uses Integer.parseInt, so decimals or surrounding spaces are refused.
	 */
	void ilumDetUnitsChanged(FractionSpaceElement element, String value){
		
		try{			
			int val = Integer.parseInt(value);
			
			if(val < 0){
				String mesg = "O número de unidades não pode ser inferior a 0.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == element.ilmElm.quantity) return;
				
				element.ilmElm.quantity = (val);
				refreshPanel();
			}			
		}
		catch(NumberFormatException e){
			String mesg = "O número de unidades não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Absorbed power per luminaire, taken as a plain number and not as a formula, unlike the
	 * space-level absorbed power.
	 */
	void ilumDetPowerChanged(FractionSpaceElement element, String value){
		
		try{
			double val = DMath.toDouble(value);
			
			if(val < 0){
				String mesg = "O valor da potência absorvida não pode ser inferior a 0.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == element.ilmElm.power) return;
				
				element.ilmElm.power = (val);
				refreshPanel();
			}			
		}
		catch(NumberFormatException e){
			String mesg = "O valor da potência absorvida não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Unlike the space-level heat load reduction, no upper bound of 1 is enforced here.
	 */
	void ilumDetPowerRedChanged(FractionSpaceElement element, String value){
		try{
			double val = DMath.toDouble(value);
			
			if(val < 0){
				String mesg = "O valor da redução de potência térmica não pode ser inferior a 0.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == element.ilmElm.heatReduction) return;
				
				element.ilmElm.heatReduction = (val);
				refreshPanel();
			}			
		}
		catch(NumberFormatException e){
			String mesg = "O valor da redução de potência térmica não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Choosing a profile sets numberHours to -1, which marks the hour-based definition as unused.
	 * There is no equality check, so this always refreshes.
	 */
	void ilumDetProfileChanged(FractionSpaceElement element, int index){
		if(index == -1) return;
		
		Unit unit = Globals.coreWorker.getCurrentUnit();
		UnitRecsData recsdata = unit.getRecsData();
		
		if(index < recsdata.mUsageProfiles.size()){
			
			String pname = recsdata.mUsageProfiles.get(index).profileName;
			element.ilmElm.profile = pname;
			element.ilmElm.numberHours = -1;
			
			//actualizar elementos
			refreshPanel();
		}
	}
	
	/**
	 * Hours and profile exclude each other: storing hours clears the profile name. The
	 * principal-space check uses the parent space, since the luminaire node has no areaelm.
	 */
	void ilumDetProfileChanged(FractionSpaceElement element, String value){
		
		if(element.parent.areaelm.isPrincipalSpace()){
			String msg = "O perfil de utilização de um espaço em zona térmica não pode ser definido por número de horas";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", msg);
			return;
		}
		
		try{			
			double val = DMath.toDouble(value);
			
			if(val < 0){
				String msg = "O número de horas não pode ser inferior a 0";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", msg);
			}
			else{				
				//definir perfil em numero de horas
				element.ilmElm.numberHours = val;
				element.ilmElm.profile = "";
			}
			
			//actualizar elementos
			refreshPanel();
		}
		catch(NumberFormatException e){
			String msg = "O número de horas não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", msg);
		}
	}
	
	/**
	 * Occupancy control type; the index is a position in LigthControlSystemEn.values().
	 */
	void ilumDetFoTypeChanged(FractionSpaceElement element, int index){
		if(index == -1) return;
		
		if(index < LigthControlSystemEn.values().length){
			LigthControlSystemEn ftype = LigthControlSystemEn.values()[index];
			if(ftype != null){
				if(ftype == element.ilmElm.foType) return;
				
				element.ilmElm.foType = ftype;
				refreshPanel();
			}
		}
	}
	
	/**
	 * Only the sign is checked; the stored factor may exceed 1.
	 */
	void ilumDetFoChanged(FractionSpaceElement element, String value){
		
		try{
			double val = DMath.toDouble(value);
			
			if(val < 0){
				String mesg = "O valor do factor de controlo de ocupação (FO) não pode ser inferior a 0.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == element.ilmElm.foValue) return;
				
				element.ilmElm.foValue = (val);
				refreshPanel();
			}			
		}
		catch(NumberFormatException e){
			String mesg = "O valor do factor de controlo de ocupação não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Daylight control type uses the same enum and index mapping as the occupancy control type.
	 */
	void ilumDetFdTypeChanged(FractionSpaceElement element, int index){
		if(index == -1) return;
		
		if(index < LigthControlSystemEn.values().length){
			LigthControlSystemEn ftype = LigthControlSystemEn.values()[index];
			if(ftype != null){
				if(ftype == element.ilmElm.fdType) return;
				
				element.ilmElm.fdType = ftype;
				refreshPanel();
			}
		}
	}
	
	/**
	 * Only the sign is checked, as for the occupancy factor.
	 */
	void ilumDetFdChanged(FractionSpaceElement element, String value){
		
		try{
			double val = DMath.toDouble(value);
			
			if(val < 0){
				String mesg = "O valor do factor de controlo de disponibilidade de luz natural (FD) não pode ser inferior a 0.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == element.ilmElm.fdValue) return;
				
				element.ilmElm.fdValue = (val);
				refreshPanel();
			}			
		}
		catch(NumberFormatException e){
			String mesg = "O valor do factor de controlo de disponibilidade de luz natural não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	/**
	 * Control system consumption of the luminaire; zero is accepted.
	 */
	void ilumDetControlPowerChanged(FractionSpaceElement element, String value){
		
		try{
			double val = DMath.toDouble(value);
			
			if(val < 0){
				String mesg = "O consumo do sistema de controlo não pode ser inferior a 0.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == element.ilmElm.controlSystemPower) return;
				
				element.ilmElm.controlSystemPower = (val);
				refreshPanel();
			}			
		}
		catch(NumberFormatException e){
			String mesg = "O consumo do sistema de controlo não é válido";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	//
	// Ventilation
	//
	
	void ventAgeChanged(FractionSpaceElement element, int index){
		// The index is a position in AgeTypeEn.values(); values out of range are ignored.
		if(index == -1) return;
		
		if(index < AgeTypeEn.values().length){
			AgeTypeEn age = AgeTypeEn.values()[index];
			if(age != null){
				if(age == element.ventElm.ageType) return;
				
				element.ventElm.ageType = age;
				refreshPanel();
			}
		}
	}
	
	/**
	 * Index 0 sets normalLimiar and any other index clears it. The early return covers only 0 and
	 * 1 matching the current state, so index 2 with normalLimiar set still clears it and
	 * refreshes.
	 */
	void ventCo2Changed(FractionSpaceElement element, int index) {
		if (index == -1)
			return;

		if ((element.ventElm.normalLimiar && index == 0)
				|| (!element.ventElm.normalLimiar && index == 1))
			return;

		element.ventElm.normalLimiar = (index == 0);
		refreshPanel();
	}
	
	/**
	 * After a real change, the static EN15242 kernel is reset whenever the unit's ventilation
	 * holds an EN15242 object.
	 */
	void ventTypeChanged(FractionSpaceElement element, int index){
		if(index == -1) return;
		
		if(index < VentilationPosTypeEn.values().length){
			VentilationPosTypeEn vtype = VentilationPosTypeEn.values()[index];
			if(vtype != null){
				if(vtype == element.ventElm.ventilationType) return;
				
				element.ventElm.ventilationType = vtype;
				
				if(unit.mVentilation.getVen15242() != null){
					unit.mVentilation.getVen15242();
					VentilationEN15242.kernel.reset();
				}
				
				refreshPanel();
			}
		}
	}
	
	/**
	 * Only indices 0 and 1 change the flag; any other non-negative index leaves it and still
	 * refreshes.
	 */
	void ventConsiderChanged(FractionSpaceElement aElement, int aIndex) {

		if (aIndex == -1)
			return;

		if (aIndex == 0) {
			aElement.ventElm.m_considerInVentilation = true;
		} else if (aIndex == 1) {
			aElement.ventElm.m_considerInVentilation = false;
		}

		refreshPanel();
	}
	
	/**
	 * The activity type is stored on the ventilation component's parent object, not on the
	 * component itself.
	 */
	void ventActivityChanged(FractionSpaceElement aElement, int aIndex){

		if(aIndex == -1) return;
		
		if(aIndex < ActivityTypeEn.values().length){
			ActivityTypeEn actype = ActivityTypeEn.values()[aIndex];
			if(actype != null){
				if(actype == aElement.ventElm.parent.activityType) return;
				
				aElement.ventElm.parent.activityType = actype;
				refreshPanel();
			}
		}		
	}
	
	/**
	 * The index is a position in PolutionTypeEn.values(); values out of range are ignored.
	 */
	void ventPollutionTypeChanged(FractionSpaceElement aElement, int aIndex){
		
		if(aIndex == -1) return;
		
		if(aIndex < PolutionTypeEn.values().length){
			PolutionTypeEn stype = PolutionTypeEn.values()[aIndex];
			if(stype != null){
				if(stype == aElement.ventElm.polutionType) return;
				
				aElement.ventElm.polutionType = stype;
				refreshPanel();
			}
		}
	}
	
	void ventPoolAreaChanged(FractionSpaceElement aElement, String aValue){
		
		try{
			double val = DMath.toDouble(aValue);
			
			if(val < 0){
				String mesg = "A área da piscina não pode ser inferior a 0.";
				GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
			}
			else{
				if(val == aElement.ventElm.poolArea) return;
				
				aElement.ventElm.poolArea = (val);
				refreshPanel();
			}			
		}
		catch(NumberFormatException e){
			String mesg = "A área da piscina não é válida";
			GUIAux.showWarningMessage(spacesPanel.shell, "Erro", mesg);
		}
	}
	
	
	/**
	 * Repaints without rebuilding nodes. The linked editor's refreshPanel in turn refreshes its
	 * own linked editor and ventilation panel.
	 */
	private void refreshPanel(){
		//actualizar elementos
		spacesPanel.refresh();
		
		//refrescar outro editor
		if(otherEditor != null){
			otherEditor.refreshPanel();
		}
		
		//actualizar poluicao dos espacos caso exista o painel de ventilacao
		if(ventilationPanel != null){
			// Lets the ventilation panel recompute its pollution reference from the values just
			// edited.
			ventilationPanel.updateRefPolutionFromTable();
		}
	}
	
	/**
	 * Optional; while it is null, refreshPanel skips the pollution update.
	 */
	public void setVentilationPanel(RecsVentilationPanel panel){
		ventilationPanel = panel;
	}
}
