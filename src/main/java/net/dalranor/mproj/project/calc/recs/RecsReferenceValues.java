/*
 * Supplies reference values used in the calculation: U values for opaque elements and windows, an
 * area-weighted window frame factor and a summer-zone g value. Element values come from small
 * three-entry tables chosen by region and surface placement, then indexed by winter zone. Soil
 * elements skip the tables. The Surrounding and Unit overloads first copy model data into
 * SurroundingKernel config objects and then delegate to the config-based versions.
 */
package net.dalranor.mproj.project.calc.recs;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.RegionsEn;

public class RecsReferenceValues {

	public static double getElementReferenceValue(
			SurroundingKernel.ZoneConfig zconf, SurroundingKernel.SurroundingConfig sconf){

		double rval = 0.0;

		// Soil-contact elements return their own calculated U, so their reference equals the
		// computed value.
		if(sconf.m_withSoilElement){
			rval = sconf.m_calculationU;
		}else{
			// Zones 

			// 0-- I1
			// 1-- I2
			// 2-- I3
			int index = 0;

			// mWinterZone must be non-null. Any value other than "I1" or "I2" takes the I3 column.
			if(zconf.mWinterZone.equals("I1")){
				index = 0;
			}else{
				if(zconf.mWinterZone.equals("I2")){
					index = 1;
				}else{
					index = 2;
				}
			}

			// [W/m2ºC]
			double[] list;

			// Portugal Continente
			if(zconf.mRegion == RegionsEn.A){
				// Non-vertical placements use the second table. For example, region A, vertical,
				// zone I2 gives 0.9.
				if(sconf.m_placeType == SurroundingPlaceTypeEn.VERTICAL){
					list = new double[]{1.4, 0.9, 0.5};
				}else{
					list = new double[]{0.8, 0.6, 0.4};
				}		
			}else{
				// Regioes autonomas
				if(sconf.m_placeType == SurroundingPlaceTypeEn.VERTICAL){
					// Among non-A regions only PC has its own values; every other region reuses
					// A's tables.
					if(zconf.mRegion == RegionsEn.PC){
						list = new double[]{0.7, 0.6, 0.5};
					}else{
						list = new double[]{1.4, 0.9, 0.5};
					}
				}else{
					if(zconf.mRegion == RegionsEn.PC){
						list = new double[]{0.5, 0.45, 0.4};	
					}else{
						list = new double[]{0.8, 0.6, 0.4};		
					}
				}
			}		
			rval = list[index];
		}
		return rval;
	}
	public static double getElementReferenceValue(Surrounding aElement){
		Unit unit = aElement.getUnit();

		// -1.0 marks an element without a unit and is not a U value, so callers must test for it.
		if(unit == null)
			return -1.0;

		// Transfer to other class to make it easyer
		SurroundingKernel.SurroundingConfig sconf = new SurroundingKernel.SurroundingConfig();
		SurroundingKernel.toSurroundingConfig(aElement, sconf);

		SurroundingKernel.ZoneConfig zconf = new SurroundingKernel.ZoneConfig();
		SurroundingKernel.toZoneConfig(unit, zconf);

		return getElementReferenceValue(zconf, sconf);
	}

	public static double getWindowReferenceValue(SurroundingKernel.ZoneConfig zconf){
		// Zones 

		// 0-- I1
		// 1-- I2
		// 2-- I3
		int index = 0;

		if(zconf.mWinterZone.equals("I1")){
			index = 0;
		}else{
			if(zconf.mWinterZone.equals("I2")){
				index = 1;
			}else{
				index = 2;
			}
		}

		// [W/m2ºC]
		double[] list;

		// Portugal Continente
		if(zconf.mRegion == RegionsEn.A){		
			// All three branches hold the same table, so the result depends only on the winter
			// zone: 4.3 for I1 and 3.3 otherwise.
			list = new double[]{4.3, 3.3, 3.3};		
		}else{
			// Regioes autonomas
			if(zconf.mRegion == RegionsEn.PC){
				list = new double[]{4.3, 3.3, 3.3};
			}else{
				list = new double[]{4.3, 3.3, 3.3};		
			}
		}

		return list[index];
	}
	public static double getWindowReferenceValue(Unit aUnit){
		SurroundingKernel.ZoneConfig zconf = new SurroundingKernel.ZoneConfig();
		SurroundingKernel.toZoneConfig(aUnit, zconf);

		return getWindowReferenceValue(zconf);
	}

	// Get the windows reference fg, area weighted
	static double getWindowFgRef(Unit unit, OrientationEn oritn){
		double total_area = 0.0;
		double result = 0.0;

		// Fg values are weighted by area. Windows with fg 0.7 over 2 m² and fg 0.5 over 1 m² give
		// (1.4 + 0.5) / 3 ≈ 0.633.
		for(Window window: unit.getWindowsByOrientation(oritn)){
			result = result + (window.getFrameFg() * window.getArea());
			total_area = total_area+ window.getArea();
		}	

		// No windows, returns zero
		if(total_area == 0)
			return 0.0;

		return (result/total_area);
	}

	// Reference g value by summer zone
	static double getRefWindowGtp(){
		double rval = 0.0;
		// Reads the summer zone from the globally active project, not from any unit passed in.
		Project project = Globals.coreWorker.getActiveProject();
		// Zones 

		// 0-- V1
		// 1-- V2
		// 2-- V3
		int index = 0;

		double[] list = {0.25, 0.2, 0.15};

		// Any zone other than "V1" or "V2" falls to the V3 value, 0.15.
		if(project.getSummerZone().equals("V1")){
			index = 0;
		}else{
			if(project.getSummerZone().equals("V2")){
				index = 1;
			}else{
				index = 2;
			}
		}

		rval = list[index];

		return rval;
	}

	static double getRefWindowGt(){
		// Returns exactly the getRefWindowGtp value.
		return RecsReferenceValues.getRefWindowGtp();
	}
}
