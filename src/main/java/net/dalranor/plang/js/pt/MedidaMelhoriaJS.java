/*
 * Exposes an ImprovementMeasure to the scripting layer, mostly as one-to-one getters over its
 * costs, energy needs and IEE indicators. The one method that acts rather than reads is
 * actualizaIEE, which calls createResults on the measure; every other method only returns a value
 * from it.
 */
package net.dalranor.plang.js.pt;

import java.util.List;
import java.util.Map;

import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.project.DescriptionObject;

//LINTY: The fields are accessed from javascript
/**
 * Class of the improvement measure to export into javascript
 *
 */
public class MedidaMelhoriaJS extends DescriptionObject{

	private ImprovementMeasure imp = null;

	//--------------------------------------------------------------------------
	/**
	 * Constructor
	 * @param imp Class to export
	 */
	MedidaMelhoriaJS(ImprovementMeasure imp){

		this.imp = imp;
	}
	
	//--------------------------------------------------------------------------
	public String getAssociadaCom(){
		
		// Returns the enum code as text; getAssociadaComTxt returns the display name of the same
		// value through toName.
		return imp.getAssociatedWith().toString();
	}
	public String getAssociadaComTxt(){
		
		return imp.getAssociatedWith().toName();
	}
	public boolean getConsiderarNaClasseFinal(){
		
		return imp.isMeasureToConsiderInFinal();
	}
	public double getCustoEnergeticoAnual(){
		
		return imp.getAnnualEnergyCost();
	}
	public double getCustoManutencaoAnual(){
		
		return imp.getAnnualMaintenanceCost();
	}
	public double getCustoMedida(){
		
		return imp.getMeasureCost();
	}
	public String getDescricao(){
		
		return imp.getDescription();
	}
	public String getDesignacao(){
	
		return imp.getDesignation();
	}
	public double getQa(){
		
		return imp.getQa();
	}
	public double getNic(){
	
		return imp.getNic();
	}
	public double getNtc(){
		
		return imp.getNtc();
	}
	public double getNt(){
	
		return imp.getNt();
	}
	public double getNvc(){
		
		return imp.getNvc();
	}
	public double getPrecoUnitario(){
		
		return imp.getUnitPrice();
	}
	public double getQuantidade(){
	
		return imp.getQuant();
	}
	public double getReducaoCustoEnergeticoAnual(){
	
		return imp.getAnnualEnergyCostRed();
	}
	public boolean getResultadoGlobal(){
		
		return imp.isGlobalResultsMeasure();
	}
	public String getResumo(){
		
		// Unlike getAssociadaComTxt, the summary reads getAssociatedWithSub, the sub-association,
		// and returns its name.
		return imp.getAssociatedWithSub().toName();
	}
	public double getRetornoInvestimento(){
		
		return imp.getInvestmentReturn();
	}
	public String getUnidades(){
		
		return imp.getUnit();
	}
	public String getClasse(){

		return imp.getClasse();
	}
	
	/**
	 * Triggers createResults on the wrapped measure and returns nothing, so any results have to be
	 * read back through the other getters.
	 */
	public void actualizaIEE(){
		imp.createResults();
	}
	
	public List<Map<String, Object>> getFormasEnergia(){
		// Hands back the list returned by imp without wrapping it, so scripts work on its maps
		// directly.
		return imp.getEnergyForms();
	}

	/**
	 * Each IEE getter maps to one measure getter: the s suffix maps to S, t to T and _ref to the
	 * ref variants, so getIEEs_ref reads getIEErefS.
	 */
	public double getIEEs() {return imp.getIEEprS(); };
	public double getIEEt() {return imp.getIEEprT(); };
	public double getIEE() {return imp.getIEEpr(); };
	public double getIEE_ref() {return imp.getIEEref(); };
	public double getIEEs_ref() {return imp.getIEErefS(); };
	public double getIEEt_ref() {return imp.getIEErefT(); };
	public double getIEEren() {return imp.getIEEren(); };
	
	//--------------------------------------------------------------------------
}
