package net.dalranor.mproj.improvements;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitsDiffkernel;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;

import org.json.simple.JSONObject;

/**
 * Contexto global dos melhoramentos
 */
public class ImprovementMeasureData {
	
	/**
	 * Cria a situação atual de uma determinada fracção (Melhoramento artificial)
	 */
	public static ImprovementMeasure getCurrentSituationForFraction (Unit unit){
		// A null unit yields an empty measure rather than null, so callers can still call methods
		// on the result.
		ImprovementMeasure im = new ImprovementMeasure ();
		if (unit != null){
			im.setUnitAssociated (unit);
			im.setDescriptionResume ("Situação actual");
			//A situação actual é uma virtual fraction
			im.setVirtualFractionId (unit.getUnitId ());
			im.setAnnualManCost (unit.getCurrentAnnualMaintenance ());
		}
		
		return im;
	}

	/**
	 * Actualiza os resultados dos Melhoramentos 
	 */
	public static void updateImprovementMeasuresResults (Unit unit){
		//Obter a situação actual
		ImprovementMeasure currSit = getCurrentSituationForFraction (unit);
		//Criar todos os resultados
		for (ImprovementMeasure imp : unit.getImprovementMeasureLst ()){
			imp.createResults ();
		}
		// Results must exist for every measure and for the current situation before the loop below
		// reads the current situation's costs.
		currSit.createResults ();
		
		for (ImprovementMeasure imp : unit.getImprovementMeasureLst ()){
			//Actualizar o custo anual de energia & manutenção
			imp.setMainFractionAnnualManCost (currSit.getAnnualMaintenanceCost ());
			imp.setMainFractionEnergyCost (currSit.getAnnualEnergyCost ());
		}
		
		ProjectCalculator pcalc = Globals.coreWorker.projectCalculator;
		// ESSC units get RECS sheets; every other unit type gets REH sheets.
		if (unit.getUnitType () == UnitTypeEn.ESSC){
			pcalc.createRECSSheets (unit);
		} else {
			pcalc.createREHSheets (unit);
		}
		
		
	}
	
	/**
	 * Cria um Melhoramento com o nome $GLOBAL$ em que {@link ImprovementMeasure#isGlobalResultsMeasure()} = true. <br>
	 * Os valores desta medida são a soma dos valores de todos os melhoramentos considerados, excepto o global<br>
	 * Se _baseUnit tiver somente um melhoramento, este deixa de ser global<br>
	 */
	public static ImprovementMeasure createGlobalResultsMeasure (Unit _baseUnit, List<ImprovementMeasure> _measuresList){
		try {
			//Verificar se já existe um melhoramento global
			if (_baseUnit.getImprovementMeasureLst ().size () == 1){
				ImprovementMeasure measure = _baseUnit.getImprovementMeasureLst ().get (0);
				measure.setGlobalResultsMeasure (false);
			} else {
				// Only the first global measure found is removed, along with its fraction in the
				// project.
				for (ImprovementMeasure measure : _baseUnit.getImprovementMeasureLst ()){
					if (measure.isGlobalResultsMeasure ()){
						//Remover o global anterior
						int unitId = measure.getVirtualFractionId ();
						Unit unit = _baseUnit.mProject.getFraction (unitId);
						_baseUnit.mProject.removeFraction (unit);
						_baseUnit.removeImprovementMeasure (measure);
						break;
					}
				}
			}
			
			//Se só vai utilizar um melhoramento, então não é preciso melhoramento mais nenhum
			if (_measuresList != null){
				// A list with fewer than two measures gives nothing to sum, so no global measure
				// is created.
				if (_measuresList.size () < 2){
					return null;
				}
			} else if (_baseUnit.getImprovementMeasureLst ().isEmpty ()){
				return null;
			}
			
			int num = 0;
			String baseName = _baseUnit.getName () + "_$GLOBAL$";
			String name = baseName;
			//Arranjar um nome
			while (_baseUnit.mProject.getFractionByName (name) != null){
				name = baseName + "_" + ++num;
			}
			// The global fraction starts as a copy of the base unit and then receives the changes
			// of each measure.
			Unit global = _baseUnit.clone ();
			global.setName (name);
			global.setIsImprovementMeasure (true);
			global.setImprovementAssociatedToFId (_baseUnit.getUnitId ());
			global.setUnitID (_baseUnit.mProject.getNewFractionId ());
			global.setGeneralImprovementNotes ("");
			global.clearImprovementMeasureLst ();
			global.setIsImprovementMeasure (true);
			global.setIsAssociatedWithGlobalResultsMeasure (true);
			//Criar a medida global
			ImprovementMeasure globalMeasure = new ImprovementMeasure ();
			globalMeasure.setDesignation ("$GLOBAL$");
			globalMeasure.setUnitAssociated (_baseUnit);
			//Associar à variavel global
			globalMeasure.setVirtualFractionId (global.getUnitId ());
			globalMeasure.setGlobalResultsMeasure (true);
			globalMeasure.setAutomaticGlobalResultsMeasure (true);
			globalMeasure.setQuant (1);
			globalMeasure.setUnit ("vg");
			globalMeasure.mIsMeasureCostAutomatic = true;

			//Adicionar as unidades
			_baseUnit.mProject.addFraction (global);
			
			//então agora, somar os melhoramentos
			JSONObject baseStamp = new JSONObject ();
			//Estampa da unidade base
			_baseUnit.toJSon (baseStamp, JSonConvertTypeEn.TO_SAVE);
			//Compilar a lista de todos os melhoramentos
			List<JSONObject> improvementsChanges = new ArrayList<JSONObject> ();
			//Construtor da estampa
			UnitsDiffkernel kernel = new UnitsDiffkernel ();
			double totalCost = 0;
			double maintenanceCost = 0;
			//Percorrer os melhoramentos
			List<ImprovementMeasure> measuresList = _measuresList;
			if (measuresList == null){
				measuresList = _baseUnit.getImprovementMeasureLst ();
			}
			for (ImprovementMeasure improvement : measuresList){
				//Não é o global, e só se for considerado
				if (!improvement.isGlobalResultsMeasure () && improvement.isMeasureToConsiderInFinal ()){
					//Obter a unidade
					int unitId = improvement.getVirtualFractionId ();
					Unit associatedUnit = global.mProject.getFraction (unitId);
					//Verificar se não é a unidade associada
					if (associatedUnit == improvement.mUnitAssociated){
						//nem interessa
						continue;
					}
					// A measure with no fraction still adds its costs below, but contributes no
					// changes.
					if (associatedUnit != null){
						JSONObject improvementStamp = new JSONObject ();
						associatedUnit.toJSon (improvementStamp, JSonConvertTypeEn.TO_SAVE);
						//Obter a diferença
						JSONObject changes = kernel.diffStamp (baseStamp, improvementStamp);
						
						//Guardar para mais tarde
						improvementsChanges.add (changes);
					}
					//Somar os custos
					totalCost += improvement.getMeasureCost ();
					maintenanceCost += improvement.getAnnualMaintenanceCost ();
				} 
			}
			
			//Actualizar a medida global
			globalMeasure.setAnnualManCost (maintenanceCost);
			globalMeasure.setMeasureCost (totalCost);
			//Aplicar as alteracoes
			for (JSONObject changes : improvementsChanges){
				global.updateFromJSon (changes);
			}
			
			//Adicionar
			_baseUnit.addImprovementMeasure (globalMeasure);
			
			return globalMeasure;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Verifica se uma determinada fracção possui uma medida global $GLOBAL$
	 */
	public static boolean HasGlobalResultsMeasure (Unit _baseUnit) {
		if (_baseUnit == null){
			return false;
		}
		// The automatic flag alone counts as having a global, even when no measure is flagged.
		if (_baseUnit.mIsGlobalResultsMeasureAutomatic){
			
			return true;
		}
		for (ImprovementMeasure measure : _baseUnit.getImprovementMeasureLst ()){
			if (measure.isGlobalResultsMeasure ()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Verifica se uma unidade (ou todas) possui $GLOBAL$ e coloca a unidade $GLOBAL$ com o nome da unidade principal<br>
	 */
	public static void ReplaceMainUnitWithGlobalImprovement (Unit _baseUnit, boolean allUnits) {
		if (_baseUnit == null){
			return;
		}
		if (allUnits == false){
			ReplaceMainUnitWithGlobalImprovement (_baseUnit);
		} else {
			Project project = _baseUnit.mProject;
			// Iterates a copy, because replacing a unit removes fractions from the project list.
			List<Unit> units = new ArrayList<Unit> (project.getUnitLst (false));
			for (Unit unit : units){
				ReplaceMainUnitWithGlobalImprovement (unit);
			}
		}
	}

	/**
	 * Verifica se uma determinada unidade possui $GLOBAL$ e substitui essa unidade principal pela global<br>
	 */
	public static void ReplaceMainUnitWithGlobalImprovement (Unit _baseUnit) {
		if (_baseUnit == null){
			return;
		}
		//Antes, garantir que geramos o global
		createGlobalResultsMeasure (_baseUnit, null);
		Project project = _baseUnit.mProject;
		Unit globalMeasureUnit = null;
		for (ImprovementMeasure measure : _baseUnit.getImprovementMeasureLst ()){
			if (measure.isGlobalResultsMeasure ()){
				globalMeasureUnit = project.getFraction (measure.getVirtualFractionId ());
				break;
			}
		}
		if (globalMeasureUnit == null){
			return;
		}
		String name = _baseUnit.getName ();
		//Já não será
		globalMeasureUnit.mIsImprovementMeasure = false;
		globalMeasureUnit.mIsAssociatedWithGlobalResultsMeasure = false;
		globalMeasureUnit.mImprovementAssociatedToUId = -1;
		//Remover a principal
		project.removeFraction (_baseUnit);
		globalMeasureUnit.setName (name);
		//Actualizar
		project.clearPhantomFractions ();
		
	}
	
	
	
}
