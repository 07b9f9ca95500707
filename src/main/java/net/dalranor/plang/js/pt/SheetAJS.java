package net.dalranor.plang.js.pt;

import java.util.List;
import java.util.Map;

import net.dalranor.mproj.project.calc.reh.SheetA;

/**
 * Cálculo REH Folha A Javascript API
 */

public class SheetAJS
{
	/**
	 * The sheet is held by reference; every getter reads it at call time, so values follow later
	 * changes to the sheet.
	 */
	private SheetA sheet;
	
	/**
	 * Constructor
	 */
	SheetAJS( SheetA sheeta )
	{
		sheet = sheeta;
	}
	
	/**
	 * @return double
	 */
	public double getHext()
	{
		// Hext is passed through CoreJS.rnd, as are the three external loss totals below; the
		// remaining getters return SheetA values unrounded.
		return CoreJS.rnd( sheet.getHext() );
	}
	
	/**
	 * @return double
	 */
	public double getTotalPerdasElmOpacosExt()
	{
		// The name uses "Perdas", but the value is SheetA's external opaque UA total.
		return CoreJS.rnd( sheet.getExternalOpaqueElementsTotalUA() );
	}
	
	/**
	 * @return double
	 */
	public double getTotalPerdasVaosEnvidracadosExt()
	{
		return CoreJS.rnd( sheet.getExternalWindowElementsTotalUA() );
	}
	
	/**
	 * @return double
	 */
	public double getTotalPerdasPTLExt()
	{
		// For linear thermal bridges the total is the psi·B sum, not a U·A sum.
		return CoreJS.rnd( sheet.getExternalLTBElementsTotalPsiB() );
	}
	
	/**
	 * Parede externa
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosParedesExt()
	{
		// The list is returned as SheetA supplies it, with no copy made here, so whether script
		// changes reach the sheet depends on SheetA.
		return sheet.getExternalWalls();
	}
	
	/**
	 * Cobertura externa
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosCoberturasExt()
	{
		return sheet.getExternalRoofs();
	}
	
	/**
	 * Pavimento externo
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosPavimentosExt()
	{
		return sheet.getExternalFloors();
	}
	
	/**
	 * Vãos envidraçados externos
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosVaosEnvidracadosExt()
	{
		return sheet.getExternalWindows();
	}
	
	/**
	 * Pontes térmicas lineares externas
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosPTLsExt()
	{
		return sheet.getExternalLTBs();
	}
	
	/**
	 * Paredes internas
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosParedesInt()
	{
		return sheet.getInternalWalls();
	}
	
	/**
	 * Cobertura internas
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosCoberturasInt()
	{
		return sheet.getInternalRoofs();
	}
	
	/**
	 * Pavimento internos
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosPavimentosInt()
	{
		return sheet.getInternalFloors();
	}
	
	/**
	 * @return double
	 */
	public double getTotalPerdasElmOpacosInt()
	{
		// Covers only internal opaque elements; elements against adjacent buildings are reported
		// apart by getTotalPerdasEdfAdj.
		return sheet.getInternalOpaqueElementsTotalUA();
	}
	
	/**
	 * @return List
	 */
	public List<Map<String,Object>> getDadosJanelasInt()
	{
		return sheet.getInternalWindows();
	}
	
	/**
	 * @return double
	 */
	public double getTotalPerdasEnvidracadosInt()
	{
		return sheet.getInternalWindowElementsTotalUA();
	}
	
	/**
	 * Paredes edifícios adjacentes
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosParedesEdfAdj()
	{
		// The "EdfAdj" getters map onto SheetA's "WithNBuild" accessors.
		return sheet.getInternalWallsWithNBuild();
	}
	
	/**
	 * Cobertura edifícios adjacentes
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosCoberturasEdfAdj()
	{
		return sheet.getInternalRoofsWithNBuild();
	}
	
	/**
	 * Pavimento edifícios adjacentes
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosPavimentosEdfAdj()
	{
		return sheet.getInternalFloorsWithNBuild();
	}
	
	/**
	 * @return double
	 */
	public double getTotalPerdasEdfAdj()
	{
		return sheet.getInternalOpaqueElementsWNBuildTotalUA();
	}
	
	/**
	 * @return List
	 */
	public List<Map<String,Object>> getDadosPTLsInt()
	{
		return sheet.getInternalLTB();
	}

	/**
	 * @return double
	 */
	public double getTotalPerdasPTLInt()
	{
		return sheet.getInternalLTBElementsTotalPsiB();
	}
	
	/**
	 * @return double
	 */
	public double getHenu()
	{
		return sheet.getHenu();
	}
	
	/**
	 * @return double
	 */
	public double getHadj()
	{
		return sheet.getHadj();
	}
	
	/**
	 * Paredes enterradas
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosParedesEnterradas()
	{
		// The three "soil" lists are walls, floors below ground and floors on the ground, each
		// with its own total below.
		return sheet.getWithSoilWalls();
	}
	
	/**
	 * Pavimentos enterrados ao nível de caves
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosPavimentosEnterrados()
	{
		return sheet.getWithSoilUnderFloors();
	}
	
	/**
	 * Pavimentos soalho ao solo
	 * 
	 * @return List
	 */
	public List<Map<String,Object>> getDadosPavimentosSolo()
	{
		return sheet.getWithSoilUpperFloors();
	}
	
	/**
	 * @return double
	 */
	public double getTotalPerdasParedesEnt()
	{
		return sheet.getWithSoilWallsElementsTotal();
	}
	
	/**
	 * @return double
	 */
	public double getTotalPerdasPavimentosEnt()
	{
		return sheet.getWithSoilUnderFloorsElementsTotal();
	}
	
	/**
	 * @return double
	 */
	public double getTotalPerdasPavimentosSolo()
	{
		return sheet.getWithSoilUpperFloorsElementsTotal();
	}
	
	/**
	 * @return double
	 */
	public double getHecs()
	{
		return sheet.getHecs();
	}

	/**
	 * Perda de referencia de elementos opacos externos
	 * 
	 * @return double
	 */
	public double getTotalPerdasRefElmOpacosExt()
	{
		// The "Ref" getters mirror the ones above but read SheetA's reference-building values,
		// without rounding.
		return sheet.getExternalOpaqueElementsTotalUAref();
	}
	
	/**
	 * Perda de referencia de vãos envidraçados externos
	 * 
	 * @return double
	 */
	public double getTotalPerdasRefVaosEnvidracadosExt()
	{
		return sheet.getExternalWindowElementsTotalUAref();
	}	
	
	/**
	 * Perda de referencia de pontes lineares externas
	 * 
	 * @return double
	 */
	public double getTotalPerdasRefPTLExt()
	{
		return sheet.getExternalLTBElementsTotalPsiBref();
	}
	
	public double getHextref()
	{
		return sheet.getHextref();
	}

	/**
	 * @return double
	 */
	public double getTotalPerdasRefElmOpacosInt()
	{
		// Unlike the non-reference getter, this total includes elements against adjacent
		// buildings. Example: 12.5 from adjacent buildings plus 30.0 internal gives 42.5.
		double total = sheet.getInternalOpaqueElementsWNBuildTotalUAref();
		total += sheet.getInternalOpaqueElementsTotalUAref();
		
		return total;
	}

	/**
	 * @return double
	 */
	public double getTotalPerdasRefEnvidracadosInt()
	{
		return sheet.getInternalWindowElementsTotalUAref();
	}
	
	/**
	 * @return double
	 */
	public double getTotalPerdasRefPTLInt()
	{
		return sheet.getInternalLTBElementsTotalPsiBref();
	}
	
	/**
	 * @return double
	 */
	public double getHenuref()
	{
		return sheet.getHenuref();
	}

	/**
	 * @return double
	 */
	public double getTotalPerdasRefParedesEnt()
	{
		return sheet.getWithSoilWallsElementsTotalref();
	}

	/**
	 * @return double
	 */
	public double getTotalPerdasRefPavimentosEnt()
	{
		return sheet.getWithSoilUnderFloorsElementsTotalref();
	}

	/**
	 * @return double
	 */
	public double getTotalPerdasRefPavimentosSolo()
	{
		return sheet.getWithSoilUpperFloorsElementsTotalref();
	}

	/**
	 * @return double
	 */
	public double getHecsref()
	{
		return sheet.getHecsref();
	}
	
	/**
	 * @return double
	 */
	public double getHadjref()
	{
		return sheet.getHadjref();
	}

	/**
	 * @return double
	 */
	public double getHtrref()
	{
		return sheet.getHtrref();
	}

	/**
	 * @return double
	 */
	public double getHtri()
	{
		return sheet.getHtri();
	}

	/**
	 * @return double
	 */
	public double getHtrv()
	{
		return sheet.getHtrv();
	}
	
	/**
	 * @return double
	 */
	public double getHextCoberturas()
	{
		return sheet.getHextRoofs();
	}
	
	/**
	 * @return double
	 */
	public double getHextParedes()
	{
		return sheet.getHextWalls();
	}
	
	/**
	 * @return double
	 */
	public double getHextPavimentos()
	{
		return sheet.getHextFloors();
	}
		
	/**
	 * @return double
	 */
	public double getHextPortas()
	{
		return sheet.getHextDoors();
	}
	
	/**
	 * @return double
	 */
	public double getHextPTPs()
	{
		// "PTPs" maps onto SheetA's FTB accessors, for walls, floors, roofs, doors and FTB alike.
		return sheet.getHextFTB();
	}
	
	/**
	 * @return double
	 */
	public double getHenuParedes()
	{
		return sheet.getHenuWalls();
	}
	
	/**
	 * @return double
	 */
	public double getHenuPavimentos()
	{
		return sheet.getHenuFloors();
	}
	
	/**
	 * @return double
	 */
	public double getHenuCoberturas()
	{
		return sheet.getHenuRoofs();
	}
	
	/**
	 * @return double
	 */
	public double getHenuPortas()
	{
		return sheet.getHenuDoors();
	}
	
	/**
	 * @return double
	 */
	public double getHenuPTPs()
	{
		return sheet.getHenuFTBs();
	}
	
	/**
	 * Paredes enterradas
	 * 
	 * @return double
	 */
	public double getHecsParedes()
	{
		return sheet.getHecsWalls();
	}
	
	/**
	 * Pavimentos enterrados
	 * 
	 * @return double
	 */
	public double getHecsPavimentos()
	{
		return sheet.getHecsFloors();
	}
}
