package net.dalranor.mgui.base;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.XmlExporterBase;
import net.dalranor.mcore.XmlExporterRecs;
import net.dalranor.mcore.XmlExporterReh;
import net.dalranor.mcore.legis.Portaria2972019;
import net.dalranor.mcore.xmlAdene.den.OwnerTypeEn;
import net.dalranor.mproj.TechnicalSystemsKernel;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.improvements.ImprovementMeasureData;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.ProjectVerificator;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.CertEmissionContextEn;
import net.dalranor.mproj.project.reh.den.CertEmissionMotiveEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ThermMainWindow extends Shell {

	//*** Panel propriedade
	private Combo propTypeCombo;
	
	private Button isForeignCheck;
	
	//*** Panel enquadramento
	private Combo	certEnquadCombo;
	private Combo   motiveCombo;
	
	private Text anteriorCertifEdit;


	/**
	 * Runs the final project checks, showing one warning per problem found. Returns true if any
	 * blocking problem exists, or when there is no current unit or active project. Warnings about
	 * process date and solar protections are shown but do not count as errors.
	 */
	private boolean checkDataDefined() {
		boolean error = false;
		Unit frac = Globals.coreWorker.getCurrentUnit();
		Project project = Globals.coreWorker.getActiveProject();
		
		if(frac != null && project != null){
			//**************************** VERIFICAÇÃO FINAL DO PROJECTO ****************
			//**** Verificar se existe definido um conselho *******
			if(project.mWasConcelhoDefined == false){
				String mesg = "O processo não possui um Concelho definido.\nDeve corrigir a situação.";
				
				GUIAux.showWarningMessage(this, "Concelho", mesg);
				error = true;
			}		
			//**** Verificar se a altitude está a zero *******
			if(project.getConstAltitude() == 0){
				String mesg = "A altitude é igual a 0. A Adene não assume que esta situação possa acontecer.";
				GUIAux.showWarningMessage(this, "Altitude", mesg);
				error = true;
			}
			//**** Verificar se possui espaços definidos *******
			if(frac.getUnitSize().getAreaElements().isEmpty()){
				String mesg = "A fracção não possui divisões definidas.\nDeve corrigir a situação.";
				GUIAux.showWarningMessage(this, "Área da fracção", mesg);
				error = true;
			}			
			//**** Verificar se os solários/marquises possuem janela para o exterior *******
			for(NHPlace nhplace : frac.getNotHeatedPlaceLst()){
				NHPlace space = nhplace;
				if(space.getBtrSpaceType() == NHDSpaceTypeEn.PORCH){
					Window window = space.getWindow();
					if(window == null){
						String mesg = "O espaço não útil '" + space.getName() + 
									  "' está definido como um solário/marquise mas não possui nenhuma solução de janela para o exterior definida.";
						GUIAux.showWarningMessage(this, "Erro", mesg);
						error = true;
					}
				}
			}
			//**** Verificar pontes térmicas lineares sem tipo definido *****
			boolean existsGeneric = false;
			for(LinearThermalBridge ltb : frac.getTLBridgeLst()){
				if(ltb.getType() == TBridgeTypeEn.OUTRA_LIGACAO){
					existsGeneric = true;
					break;
				}
			}
			if(existsGeneric){
				String mesg = "Existem pontes térmicas lineares sem tipo definido.\n" +
							  "Deverá alterar o tipo das mesmas para um dos tipos previstos no regulamento.";
				GUIAux.showWarningMessage(this, "Erro", mesg);
				error = true;
			}
			//**** Verificar protecções com gtotal negativo *****
			for(Window window : frac.getWindows()){
				double gt = window.getGt();
				if(gt < 0){
					String mesg = "Foram detectados problemas em alguma das protecções solares.\n" +
								  "Este problema poderá indicar uma base de dados corrompida.\n" +
								  "Deverá contactar a SoftTerm (geral@softterm.example) para pedir auxilio sobre o assunto.";
					GUIAux.showWarningMessage(this, "Erro em protecções solares", mesg);
					// Stops after the first window with a negative gt so the warning appears once.
					// This check does not set error, so it never fails the overall result.
					break;
				}
			}
			
			//**** Verificar se a data de processo corresponde a um processo existente *****
			Date processDate = project.getProcessDate();
			int year = 0, month = 0;
			if(processDate != null){
				Calendar cal = Calendar.getInstance();
				cal.setTime(processDate);
				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
			}
			if(project.getProcessType() != ProcessTypeEn.EXISTENT &&
				(year < 2013 || (year == 2013 && month < 11))){
				String mesg = "Os processos de edifícios novos ou grandes renovações anteriores a Dezembro de 2013 " +
							  "devem de ser tratados como edifícios existentes.";
				GUIAux.showWarningMessage(this, "Tipo de processo", mesg);
			}
			//**** Verifica as perdas através de elementos em contacto com o solo *****
			boolean simplified = false;
			// Soil perimeter checks are skipped only when the building is existing and the soil
			// simplification option is on; in every other case each soil element is checked.
			if(project.isExistingBuilding() && project.isUseElementsWithSoilSimplification()){
				simplified = true;
			}
			
			boolean soilPerimeterError = false;
			String soilErrorLst = "";
			if(!simplified){
				for(Surrounding surr : frac.getSurroundingLst()){
					if(surr.isWithSoilElement()){
						ISO13370Object soildata = surr.getWithSoilData();
						// A soil element with no ISO13370 data is passed over here and does not
						// raise the perimeter error.
						if(soildata != null){
							double perimeter = soildata.getOuterPerimeter();
							if(perimeter == 0.0){
								soilPerimeterError = true;
								// Builds a "; "-separated list of element names, e.g. "A; B" for
								// two elements with a zero perimeter.
								if(!soilErrorLst.isEmpty()) soilErrorLst = soilErrorLst + "; ";
								
								soilErrorLst = soilErrorLst + surr.getName();
							}
						}
					}
				}
			}
						
			if(soilPerimeterError){
				String mesg = "Os elementos em contacto com o solo (" + soilErrorLst + ") sem o perímetro " +
						  	  "ou área de contacto do pavimento definida\n" +
						  	  "Deverá corrigir a situação pois o resultado do Uf/Uw está incorreto nesta situação.";
				GUIAux.showWarningMessage(this, "Erro", mesg);
				error = true;
			}
			
			// The ventilation profile check applies only to ESSC units.
			if(frac.getUnitType() == UnitTypeEn.ESSC){
				Ventilation vent = frac.getVentilation();
				if(vent.hasMechanicalVentilation()){
					String profile = vent.mechanicalVentilationProfile;
					// An empty profile name and a name with no matching profile in the RECS data
					// are treated the same way.
					if(profile.isEmpty() || frac.getRecsData().getProfile(profile) == null){
						String mesg = "A fração possui ventilação mecânica mas o perfil de uso da mesma não foi definido. " +
									  "Deve corrigir o problema.";
						GUIAux.showWarningMessage(this, "Erro", mesg);
						error = true;
					}
				}
			}
		}
		else{
			error = true;
		}
		
		return error;
	}
	
	/*
	 * Para modelos de cálculo a partir de julho de 2021, avisa se existem soluções de vãos envidraçados
	 * com o Uwdn por defeito calculado pelo ITE 50 em vez da EN ISO 10077.
	 */
	private boolean checkDefaultUwdnByISO10077() {
		boolean error = false;
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Project project = Globals.coreWorker.getActiveProject();
		if(unit == null || project == null){
			return error;
		}
		CalculationModelEn model = AddonsKernel.getCalculationMethod(unit);
		
		// Applies only to calculation models from eJUL_2021 onward, compared by their numeric
		// values, and only while the project-wide ISO 10077 default option is off.
		if(model.toValue() >= CalculationModelEn.eJUL_2021.toValue() && !project.m_defaultUwdnByISO10077){
			for(WindowSolution solution : project.getWindowSolutions()){
				// One solution that uses neither ISO 10077 nor the ISO 10077 default is enough to
				// raise the warning. The loop keeps going, but the warning is shown only once.
				if(!solution.isCalculationByIso10077() && !solution.defaultCalculationByIso10077){
					error = true;
				}
			}
			
			if(error){
				String mesg = "Existem soluções de vãos envidraçados, por defeito, com o cálculo do Uwdn pelo ITE50, deverá selecionar a opção de " +
							  "'Cálculo do Uwdn de acordo com a EN ISO 10077 para valores por defeito do Uw' nas opções do programa ou das soluções dos vãos envidraçados.";
				GUIAux.showWarningMessage(this, "Aviso", mesg);
			}
		}
		
		return error;
	}	

	//**************************** EXPORTAR XML *********************************
	private void exportXmlBtnClicked() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		Project project = Globals.coreWorker.getActiveProject();
		
		// Runs before the null check; it returns false on its own if the unit or project is
		// missing. Its result is ignored, so the export continues either way.
		checkDefaultUwdnByISO10077();
		
		if(unit != null && project != null){	
			// Rogue technical functions are cleared on every unit before any check runs, not only
			// on the current unit.
			for(Unit un : project.getUnitLst()){
				TechnicalSystemsKernel.clearRogueTechnicalFunctions(un);
			}
				
			String msg = "A exportação da atual versão do xml para REH/RECS não está\n" +
						 "concluída sendo possível a existência de avisos no portal\n" +
						 "e a necessidade de colocar valores manualmente.\n\n" +
						 "Caso seja necessário algum valor manualmente e não saiba como\n" +	
						 "o obter agradecemos que envie o processo para geral@softterm.example\n" +
						 "com a descrição do valor que pretende saber.";
			GUIAux.showWarningMessage(this, "Aviso", msg);
			
				// Type X operations stop the export after the general warning is shown.
				if(project.mOperationType == Portaria2972019.OperationTypeEn.Type_X){
					String mesg = "Não está prevista a emissão de xml para operações do tipo X.";
					GUIAux.showWarningMessage(this, "Erro", mesg);
					return;
				}	
				
				// The result is ignored: data problems are only reported and never stop the
				// export.
				checkDataDefined();
				
				if(project.getCertificateMotive() == CertEmissionMotiveEn.NAO_DEFINIDO){
					String mesg = "Não está definido o motivo de elaboração e emissão do certificado.";
					GUIAux.showWarningMessage(this, "Erro", mesg);
					return;
				}
				
				if(unit.getUnitType() == UnitTypeEn.ESSC && !unit.certificateAllBuildingDefined()){
					String mesg = "Não está definido se o certificado é sobre a totalidade do edifício ou não.";
					GUIAux.showWarningMessage(this, "Erro", mesg);
					return;
				}
		
				 //Açores - avisar que o xml exportado não pode ser importado pelo portal
				 if(project.getConcelho().getNuts().getName().equals("R.A. Açores")){
					 String mesg = "Não existe xml definido para a Região Autónoma dos Açores.\n" +
							 	   "O xml vai ser exportado mas não pode ser importado pelo portal.";
					 GUIAux.showWarningMessage(this, "Erro", mesg);
				 }	
				 
				 // In demo mode the export stops here, after all the preceding warnings have been
				 // shown.
				 if(!Globals.coreWorker.mayExport){
					 String mesg = "Está a trabalhar em demonstração.\n\n" +
							 	   "Nesta situação apenas pode exportar ficheiros xml e pdf nos primeiros 15 minutos de utilização.";
					 GUIAux.showWarningMessage(this, "Exportar xml", mesg);
					 return;
				 }

				 if(unit.isImprovementMeasure()){
					 String mesg = "Está a exportar o xml relativo a uma fracção virtual associada a uma medida de melhoria\n\n" +
							 	   "Caso queira exportar o xml da fracção principal deve-a seleccionar antes de premir exportar.\n\n" +
							 	   "Deseja continuar a exportação?";
					 int res = GUIAux.showQuestionMessage(this, "Aviso", mesg,  
                    			                         SWT.YES | SWT.NO);
					 if(res != SWT.YES){
						 return;
					 }
				 }

			boolean allUnits = false;
			// The all-units choice is offered only for a non-virtual unit in a project with more
			// than one unit. Canceling the dialog ends the export.
			if(!unit.isImprovementMeasure() && project.getNumberOfUnits() > 1){
				ExportAllUnitsSelect dialog = new ExportAllUnitsSelect(this);
				int res = dialog.open();
				if(res == ExportAllUnitsSelect.CANCELED) return;
				
				if(res == ExportAllUnitsSelect.ALL_UNITS){
					allUnits = true;
				}
			}
			
			XmlExporterBase xmlexp = null; 
			if(unit.getUnitType() == UnitTypeEn.EHSC) xmlexp = new XmlExporterReh();
			else xmlexp = new XmlExporterRecs();

			// An automatic global results measure may be created here. Every later exit after
			// checkPrevErrors or an export failure calls clearAutomaticGlobalResultsMeasures to
			// remove it. The RECS confirmation exits do not clear it.
			if(unit.mIsGlobalResultsMeasureAutomatic && unit.isPossibleToChangeImprovements(false)){
				ImprovementMeasureData.createGlobalResultsMeasure(unit, null);
			}
			
			if(allUnits){
				for(Unit fracTemp : project.getUnitLst(false)){
					// The exporter is chosen per unit: EHSC uses REH and everything else uses
					// RECS.
					if(fracTemp.getUnitType() == UnitTypeEn.EHSC) xmlexp = new XmlExporterReh();
					else xmlexp = new XmlExporterRecs();
					
					if(fracTemp.getUnitType() == UnitTypeEn.ESSC){
						List<ProjectVerificator.PVerificationResult> errors = ProjectVerificator.isRECSEnergyNeedsNull(fracTemp);
						if(errors.size() > 0){
							ProjectVerificator.PVerificationResult error = errors.get(0);
							
							String mesg = error.mMesssage + "\n\nDeseja continuar a exportação?";
							int res = GUIAux.showQuestionMessage(this, "Aviso", mesg,  
		                    			                         SWT.YES | SWT.NO);
							if(res != SWT.YES) return;				
						}
						
						errors = ProjectVerificator.isRECSVentilationNull(fracTemp);
						if(errors.size() > 0){
							ProjectVerificator.PVerificationResult error = errors.get(0);
							
							String mesg = error.mMesssage + "\n\nDeseja continuar a exportação?";
							int res = GUIAux.showQuestionMessage(this, "Aviso", mesg,  
		                    			                         SWT.YES | SWT.NO);
							if(res != SWT.YES) return;	
						}
					}
					
					if(fracTemp.mIsGlobalResultsMeasureAutomatic && fracTemp.isPossibleToChangeImprovements(false)){
						ImprovementMeasureData.createGlobalResultsMeasure(fracTemp, null);
					}
					
					// Every unit must pass the pre-export checks before any file is written; the
					// first failure cancels the whole batch.
					if(xmlexp.checkPrevErrors(fracTemp, this)){
						project.clearAutomaticGlobalResultsMeasures();
						return;
					}
				}
			}
			else{
				if(xmlexp.checkPrevErrors(unit, this)){
					project.clearAutomaticGlobalResultsMeasures();
					return;
				}
				
				if(unit.getUnitType() == UnitTypeEn.ESSC){
					List<ProjectVerificator.PVerificationResult> errors = ProjectVerificator.isRECSEnergyNeedsNull(unit);
					if(errors.size() > 0){
						ProjectVerificator.PVerificationResult error = errors.get(0);
						
						String mesg = error.mMesssage + "\n\nDeseja continuar a exportação?";
						int res = GUIAux.showQuestionMessage(this, "Aviso", mesg,  
	                    			                         SWT.YES | SWT.NO);
						if(res != SWT.YES) return;				
					}
					
					errors = ProjectVerificator.isRECSVentilationNull(unit);
					if(errors.size() > 0){
						ProjectVerificator.PVerificationResult error = errors.get(0);
						
						String mesg = error.mMesssage + "\n\nDeseja continuar a exportação?";
						int res = GUIAux.showQuestionMessage(this, "Aviso", mesg,  
	                    			                         SWT.YES | SWT.NO);
						if(res != SWT.YES) return;	
					}
				}
			}
				
			String use_dir = System.getProperty("user.home");
			String lused_path = Globals.pref.getStringPreference("LAST_DIR_USED", "");
			// Falls back to the home directory when no last-used path is stored or the stored path
			// no longer exists.
			if(!lused_path.equals("")){
				File f = new File(lused_path);
				if(f.exists()){
					use_dir = lused_path;
				}
			}
									
			FileDialog fileDialog = new FileDialog(this, SWT.SAVE);
			fileDialog.setText("Exportar xml");
			fileDialog.setOverwrite(true);               
		    fileDialog.setFilterExtensions(new String[]{"*.xml", "*.*"});
		    fileDialog.setFilterNames(new String[]{"Ficheiros de Xml (*.xml)", "Todos os ficheiros (*.*)"});
		    fileDialog.setFilterPath(use_dir);
		    
		    String selected = fileDialog.open();
		    if(selected != null){		
		    	// The full selected path is stored, not just its folder; File.exists above accepts
		    	// it as long as that file still exists.
		    	Globals.pref.setPreference("LAST_DIR_USED", selected);
				if(allUnits){
					String globalMessage = "";
					String baseName = selected;
					boolean continueOnError = false;
					boolean messageStringTooBig = false;
					boolean canceled = false;
					// Strips ".xml" so each unit's file is named base_unitName.xml, e.g.
					// "proc.xml" becomes "proc_U1.xml".
					if(baseName.endsWith(".xml")){
						baseName = baseName.substring(0, baseName.length() - 4);
					}
					Unit current = unit;
					for(Unit ftemp : project.getUnitLst(false)){
						if(ftemp.getUnitType() == UnitTypeEn.EHSC) xmlexp = new XmlExporterReh();
						else xmlexp = new XmlExporterRecs();
						
						// The active unit is switched for each export and restored afterwards to
						// the unit the user was on. Returning early leaves the last exported unit
						// active.
						Globals.coreWorker.setActiveUnit(ftemp.getName());
						String name = baseName + "_" + ftemp.getName() + ".xml";
						
						// exportToFile is called before the progress dialog runs the exporter; the
						// dialog is what executes the export.
						xmlexp.exportToFile(ftemp, name, this);
						try {
							new ProgressMonitorDialog (this).run(true, true, xmlexp);
						} catch (InvocationTargetException | InterruptedException e) {
							Globals.coreWorker.sendCrashError(e, true);
							e.printStackTrace();
							canceled = true;
						}

						if(canceled){
							project.clearAutomaticGlobalResultsMeasures();
							return;
						}
						
						if(xmlexp.m_hasErrors){
							// Once the collected message passes 1000 characters, later unit errors
							// are dropped and a single "more errors" note is added.
							if(globalMessage.length() > 1000){
								if(!messageStringTooBig){
									globalMessage = globalMessage.concat("\n\nPoderão existir mais erros...");
									messageStringTooBig = true;
								}
							}
							else{
								if(!globalMessage.isEmpty())globalMessage = globalMessage.concat("\n\n");
								globalMessage = globalMessage.concat("Fração : " + ftemp.getName() + "\n");
								globalMessage = globalMessage.concat(xmlexp.m_exportMessage);
							}
						}
						
						// The question is asked at the first unit with errors. Answering yes
						// suppresses it for the remaining units, and answering no shows the errors
						// collected so far and stops.
						if(xmlexp.m_hasErrors && !continueOnError){
							String mesg = "Foram encontrados erros ao exportar o xml, quer continuar?";
							int res = GUIAux.showQuestionMessage(this, "Erro ao exportar xml", mesg,  
					                    					   SWT.YES | SWT.NO);
							if(res == SWT.NO){
								GUIAux.showWarningMessage(this, "Exportar xml", globalMessage);
								project.clearAutomaticGlobalResultsMeasures();
								return;
							}
							else{
								continueOnError = true;
							}
						}
					}

					Globals.coreWorker.setActiveUnit(current.getName());
					if(!globalMessage.isEmpty()){
						GUIAux.showWarningMessage(this, "Exportar xml", globalMessage);
					}
				}
				else{
					// Only the single-unit path adds a missing ".xml" extension.
					if(!selected.endsWith(".xml")){
						selected = selected.concat(".xml");
					}
						
					xmlexp.exportToFile(unit, selected, this);
					// A failed or interrupted single export is reported but not treated as a
					// cancel; any export message is still shown.
					try {
						new ProgressMonitorDialog (this).run(true, true, xmlexp);
					} catch (InvocationTargetException | InterruptedException e) {
						Globals.coreWorker.sendCrashError(e, true);
						e.printStackTrace();
					}
					String mess = null;
					mess = xmlexp.m_exportMessage;
					if(mess != null){
						GUIAux.showWarningMessage(this, "Exportar xml", mess);
					}
				}
				project.clearAutomaticGlobalResultsMeasures();
		    }
		}
	}
	

	private void certMotiveContextChanged() {
		Project proj = Globals.coreWorker.getActiveProject();
		if(proj != null){
			String sel = certEnquadCombo.getText();
			proj.setCertificateContext(CertEmissionContextEn.fromName(sel));
			
			descriptionComboChanged();
			updateProjectDescription();
			Globals.coreWorker.setProjectChanged();
		}
	}
	
	protected void motiveComboChanged() {
		Project proj = Globals.coreWorker.getActiveProject();
		if(proj != null){
			String sel = motiveCombo.getText();
			proj.setCertificateMotive(CertEmissionMotiveEn.fromName(sel));
			Globals.coreWorker.setProjectChanged();
		}
	}

	private void anteriorCertifEdited() {
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if(unit != null){
			unit.setVar("ADENE_PREVIOUS_CERTIFICATE", anteriorCertifEdit.getText());
			Globals.coreWorker.setProjectChanged();
		}
		else{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
		}
	}

	private void propTypeComboChanged() {
		String tsel = propTypeCombo.getText();
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if(unit != null){
			unit.setVar("ADENE_OWNER_TYPE", OwnerTypeEn.fromName(tsel).toValue());
			Globals.coreWorker.setProjectChanged();
		}
		else{
			GUIAux.showWarningMessage(this, "Erro", "Não está nenhuma fracção seleccionada");
		}	
	}

	/**
	 * No null check on the project, unlike the other handlers.
	 */
	private void isForeignChecked() {
		Project proj = Globals.coreWorker.getActiveProject();
		
		proj.setVar("ADENE_OWNER_FOREIGN", isForeignCheck.getSelection());
		Globals.coreWorker.setProjectChanged();
	}
}
