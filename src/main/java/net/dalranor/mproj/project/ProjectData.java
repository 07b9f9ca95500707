package net.dalranor.mproj.project;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.improvements.ImprovementMeasureData;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.calc.ProjectCalculator;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.mproj.project.den.TerrainTypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.mproj.technicsystems.reh.PoolHeatingTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicSystemData;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TecSystemEn;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.DMath;

/**
 * This class can be imported to files that need data related to project
 * 
 */
public class ProjectData {


	/**
	 * Get the table of efficiency limits for a system type
	 * 
	 * @param aStype
	 * @param aHeating
	 * @return limits, or null if the type has none
	 */
	private static double[] getSystemLimits(int aStype, boolean aHeating) {

		// Types without a table return null, including the boiler-like heaters and HEATER. Callers
		// must handle null.
		TecSystemEn tsys = TecSystemEn.fromValue(aStype);
		if (tsys==null) return null;

		switch (tsys) {
		case BOILER: {
			// This table has seven entries, while the heat-pump style tables have six. Index 4 is
			// valid for all of them.
			double[] res = {0.77 ,0.80 ,0.83 ,0.86 ,0.89 ,0.92 ,0.96};
			return res;
		}


		case SPLIT_AIR: case MULTISPLIT_AIR: case VRF_AIR: {

			if (aHeating) {
				double[] res = {2.40 ,2.60 ,2.80 ,3.20 ,3.40 ,3.60};
				return res;
			}
			else {
				double[] res = {2.20 ,2.40 ,2.60 ,2.80 ,3.00 ,3.20};
				return res;
			}
		}


		case COMPACT_AIR: {

			if (aHeating) {
				double[] res = {2.20 ,2.40 ,2.60 ,3.00 ,3.20 ,3.40};
				return res;
			}
			else {
				double[] res = {2.00 ,2.20 ,2.40 ,2.60 ,2.80 ,3.00};
				return res;
			}
		}


		case SPLIT_WATER: case MULTISPLIT_WATER: case VRF_WATER: {

			if (aHeating) {
				double[] res = {2.50 ,2.80 ,3.10 ,3.40 ,3.70 ,4.00};
				return res;
			}
			else {
				double[] res = {2.20 ,2.50 ,2.80 ,3.10 ,3.30 ,3.60};
				return res;
			}
		}


		case COMPACT_WATER: {

			if (aHeating) {
				double[] res = {3.20 ,3.50 ,3.80 ,4.10 ,4.40 ,4.70};
				return res;
			}
			else {
				double[] res = {2.90 ,3.20 ,3.50 ,3.80 ,4.10 ,4.40};
				return res;
			}
		}


		case ROOFTOP_AIR: {

			if (aHeating) {
				double[] res = {2.20 ,2.40 ,2.60 ,3.00 ,3.20 ,3.40};
				return res;
			}
			else {
				double[] res = {2.00 ,2.20 ,2.40 ,2.60 ,2.80 ,3.00};
				return res;
			}
		}	


		case ROOFTOP_WATER: {

			if (aHeating) {
				double[] res = {3.20 ,3.50 ,3.80 ,4.10 ,4.40 ,4.70};
				return res;
			}
			else {
				double[] res = {2.90 ,3.20 ,3.50 ,3.80 ,4.10 ,4.40};
				return res;
			}
		}	


		case CHILLER_AIR: case HEATPUMP: {

			if (aHeating) {
				double[] res = {2.20 ,2.40 ,2.60 ,2.80 ,3.00 ,3.20};
				return res;
			}
			else {
				double[] res = {2.10 ,2.30 ,2.50 ,2.70, 2.90 ,3.10};
				return res;
			}
		}


		case CHILLER_WATER: {

			if (aHeating) {
				double[] res = {2.95 ,3.25 ,3.55 ,3.85 ,4.15 ,4.45};
				return res;
			}
			else {
				double[] res = {3.05 ,3.45 ,3.85, 4.25, 4.65, 5.05};
				return res;
			}
		}


		default:

			return null;

		}



	}


	/**
	 * Get the yield by default for a system that does not have it defined
	 * 
	 * @param aStype
	 * @return
	 */
	public static double getBaseDefaultSystemYieldFromData(int aStype) {

		TecSystemEn tsys = TecSystemEn.fromValue(aStype);

		// fromValue can return null, and a switch on null would throw, so an unknown type returns
		// the same 0 as the default case.
		if (tsys==null) return 0.0;
		switch (tsys) {

		case BOILER: case WALLHEATER: case SSTOVE: case WOODSTOVE: 
			return 0.75;

		case SPLIT_AIR: case MULTISPLIT_AIR: case VRF_AIR: case COMPACT_AIR: case SPLIT_WATER: case MULTISPLIT_WATER:
		case VRF_WATER: case COMPACT_WATER: case ROOFTOP_AIR: case ROOFTOP_WATER: case CHILLER_AIR: case HEATPUMP:
		case CHILLER_WATER:

			return 2.5;


		case ERESISTANCE: 

			return 1.0;

		case HEATER: 
			return 0.9;


		default:

			return 0.0;

		}

	}


	/**
	 * Get the default yield for an air conditioning system if it is set to be calculated automatically
	 * 
	 * @param aSystem
	 * @param aEffBase
	 * @return
	 */
	public static double getDefaultACYieldWithEff(AirConditioningTSystem aSystem, double aEffBase) {

		CalculationModelEn calculationModelEn = CalculationModelEn.eJUL_2021;
		Unit unit = aSystem.getGlobalSys().getUnit();
		if (unit!=null) {
			calculationModelEn = AddonsKernel.getCalculationMethod(unit);
		}
		
		//Check if efficiency is by default or was chosen by user
		if (aSystem.isDefaultYield() ||
			calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {

			double age = aSystem.getGlobalSys().getAge();
			int type = aSystem.getGlobalSys().getSystemType();
			Fuel fuel = aSystem.getGlobalSys().getFuel();
			
			// The install year is taken from the install date when one exists, otherwise from the
			// current date.
			Calendar cal = Calendar.getInstance();
			if (aSystem.getGlobalSys().getInstallDate(true)!=null) //installation date
				cal.setTime(aSystem.getGlobalSys().getInstallDate(true));
			else
				cal.setTime(new Date());
			int year = cal.get(Calendar.YEAR);
			
			double coorYield = ProjectData.getDefaultSystemYieldFromData(type, age, year, fuel, aEffBase, 0, calculationModelEn);

			// A result of 0 means the type has no default, so the base efficiency is kept.
			if (coorYield==0) {
				coorYield = aEffBase;
			}
			return coorYield;

		}
		//Efficiency was defined by user, so keeps the old value
		else {
			return aEffBase;
		}
	}
	

	/**
	 * Get the default yield for a system if it is set to be determined automatically 
	 * 
	 * @param aStype
	 * @return
	 */
	public static double getDefaultSystemYieldFromData(int aStype, double aAge, int aInstallYear, Fuel aFuel,
													   double aEffBase, double aQpr, CalculationModelEn aCalculationModel) {

		double base = aEffBase;
		TecSystemEn tsys = TecSystemEn.fromValue(aStype);
		if (tsys==null) return 0.0;

		switch (tsys) {

		case BOILER: 	case WALLHEATER: case SSTOVE: case WOODSTOVE: 

			if (base==0) base = 0.75;

			// Fuels 7–9 and 14 are derated by age. All other fuels use the install year, with 1995
			// or earlier derated to 0.8.
			if ((aFuel.id>=7 && aFuel.id<=9) || aFuel.id==14) {

				if (aAge<=1) return base; //one year old boiler
				if (aAge<=10) return base * 0.95; //less than 10 years old boiler
				if (aAge<=20) return base * 0.9; //less than 20 years old boiler
				// Systems over 20 years old are derated by 0.85 under JUL 2021 and later models,
				// and by 0.8 under older ones.
				if (aCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
					return base * 0.85; //20 years or more old boiler
				}
				else {
					return base * 0.8; //20 years or more old boiler
				}
			}
			else {

				if (aAge<=1) return base; //one year old boiler
				if (aInstallYear>1995 ) return base * 0.95; //installed after 1995
				else return base * 0.8; //installed in 1995 or before

			}

		case SPLIT_AIR:	case MULTISPLIT_AIR: case VRF_AIR: case COMPACT_AIR: case SPLIT_WATER: case MULTISPLIT_WATER:
		case VRF_WATER: case COMPACT_WATER: case ROOFTOP_AIR: case ROOFTOP_WATER: case CHILLER_AIR: case HEATPUMP:
		case CHILLER_WATER:

			// For example, with a base of 2.5, a system aged 15 returns 2.25 and one aged 25
			// returns 2.125 under the newer models.
			if (base==0) base = 2.5;
			if (aAge<=1) return base;
			if (aAge<=10) return base * 0.95; 
			if (aAge<=20) return base * 0.9; 
			
			if (aCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
				return base * 0.85; //20 years or more old system
			}
			else {
				return base * 0.8; //20 years or more old system
			}

		case ERESISTANCE: 

			if (base==0) base = 1.0;
			return base; //Keep 1 by default always for electric resistance

		case HEATER: 

			if (base==0) base = 0.9;
			if (aAge<=1) return base;
			if (aAge<=10) return base * 0.95; //less than 10 years old system
			if (aAge<=20) return base * 0.9; //less than 20 years old system
			
			if (aCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue()) {
				return base * 0.85; //20 years or more old system
			}
			else {
				return base * 0.8; //20 years or more old system
			}

		default:

			return 0.0; 

		}

	}


	/**
	 * Get the reference of temperature differential for DHW systems
	 * 
	 * @return
	 */
	public static double getWaterDeltaT() {
		return 35.0;
	}


	/**
	 * Get the minimum efficiency of an air conditioning system for RECS
	 * 
	 * @param stype
	 * @param heating
	 * @param fuel
	 * @param power
	 * @return
	 */
	public static double getRecsAirCondMinEffSystem(int stype, boolean heating, Fuel fuel, double power) {

		TecSystemEn type = TecSystemEn.fromValue(stype);
		// An unknown type is treated as SPLIT_AIR. Burning fuels used for heating are treated as
		// BOILER.
		if (type == null) type=TecSystemEn.SPLIT_AIR;
		if (Fuel.isBurningFuel(fuel) && heating) {
			type = TecSystemEn.BOILER;
		}
		if ((type==TecSystemEn.BOILER || type==TecSystemEn.WALLHEATER) && (fuel.id==Fuel.ELECTRICITY || fuel.id==Fuel.ELECTRICITY_EMPTY)) {
			return 1.0; //electric heater of boiler
		}


		//Choose index of map depending of energy model
		int index = 3;
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (AddonsKernel.getCalculationMethod(unit) != CalculationModelEn.eDEC_2013) {
			index = 4;
		}

		double[] limits = getSystemLimits(type.toValue(), heating);
		if (limits!=null && limits.length>index) {
			return limits[index];
		}


		if (heating) return 1.0; //always 1 for heating
		//Get from air system
		limits = getSystemLimits(TecSystemEn.SPLIT_AIR.toValue() , heating);
		// If the type has no table, the SPLIT_AIR cooling table is used.
		return limits[index];

	}


	/**
	 * Get the minimum yield for a hot water system
	 * 
	 * @param stype
	 * @param fuel
	 * @param power
	 * @return
	 */
	public static double getHWMinYield(int stype, Fuel fuel, double power) {

		TecSystemEn type = TecSystemEn.fromValue(stype);
		if (Fuel.isBurningFuel(fuel)) {
			type = TecSystemEn.BOILER;
		}
		else if (type == null) {
			type = TecSystemEn.HEATER; //Electric heater
		}

		//Choose index of map depending of energy model
		int index = 3;
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (AddonsKernel.getCalculationMethod(unit) != CalculationModelEn.eDEC_2013) {
			index = 4;
		}

		double[] limits = getSystemLimits(type.toValue(), true);
		if (limits!=null && limits.length>index) {
			return limits[index];
		}

		// This value is reached only when the type has no limits table, which includes HEATER.
		return 0.95;

	}


	/**
	 * Get the minimum yield for the system
	 * 
	 * @return yield defined by law
	 */
	public static double getAirCondRefYield(int stype, boolean heating, Fuel fuel, boolean isRecs) {

		TecSystemEn type = TecSystemEn.fromValue(stype);
		if (type == null) type=TecSystemEn.SPLIT_AIR;
		if (Fuel.isBurningFuel(fuel) && heating) {
			type = TecSystemEn.BOILER;
		}
		if (type==TecSystemEn.BOILER && (fuel.id==Fuel.ELECTRICITY || fuel.id==Fuel.ELECTRICITY_EMPTY)) {
			return 1.0; //electric heater of boiler 
		}

		Globals.coreWorker.getActiveProject();

		//Choose index of map depending of energy model
		int index = 3;
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (AddonsKernel.getCalculationMethod(unit) != CalculationModelEn.eDEC_2013) {
			index = 4;
		}

		// Limits are fetched before the switch. The air-conditioning group may replace them with
		// the CHILLER_AIR table when isRecs is set.
		double[] limits = getSystemLimits(type.toValue(), heating);

		switch (type) {

		case BOILER: case WALLHEATER: case SSTOVE: case WOODSTOVE:

			if (limits!=null) {
				return limits[index];
			}
			break;


		case SPLIT_AIR: case MULTISPLIT_AIR: case VRF_AIR: case COMPACT_AIR: case SPLIT_WATER: case MULTISPLIT_WATER:
		case VRF_WATER: case COMPACT_WATER: case ROOFTOP_AIR: case ROOFTOP_WATER: case CHILLER_AIR: case HEATPUMP:
		case CHILLER_WATER:

			if (isRecs) { 
				//RECS uses the air chiller limits
				limits = getSystemLimits(TecSystemEn.CHILLER_AIR.toValue() , heating);
			}
			if (limits!=null) {
				return limits[index];
			}
			break;


		case CLIMAESPACO_COOL:	case CLIMAESPACO_HEAT:	case CLIMAESPACO_HW:

			return 1.0;  //Always 1 for Climaespaco systems


		default:
			break;

		}

		// Heating types with no table fall back to 1, and cooling types with no table fall back to
		// the SPLIT_AIR limits.
		if (heating) return 1; //always 1 for heating
		//Get from air system
		limits = getSystemLimits(TecSystemEn.SPLIT_AIR.toValue(), heating);
		return limits[index];

	}


	/**
	 * Get the minimum yield for the hot water system defined by law
	 * 
	 * @param stype
	 * @return
	 */
	public static double getHWRefYield(int stype, Fuel fuel) {

		TecSystemEn type = TecSystemEn.fromValue(stype);
		if (Fuel.isBurningFuel(fuel)) {
			type = TecSystemEn.BOILER;
		}
		else if (type == null) {
			type = TecSystemEn.HEATER; //Electric heater
		}

		Globals.coreWorker.getActiveProject();

		//Choose index of map depending of energy model
		int index = 3;
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if (AddonsKernel.getCalculationMethod(unit) != CalculationModelEn.eDEC_2013) {
			index = 4;
		}

		double[] limits = getSystemLimits(type.toValue(), true);

		// This check runs before the switch, so an electric WALLHEATER is assigned 1 instead of
		// the 0.95 default.
		if (type == TecSystemEn.WALLHEATER && (fuel.id==Fuel.ELECTRICITY || fuel.id==Fuel.ELECTRICITY_EMPTY)) {
			return 1.0;
		}


		switch (type) {

		case BOILER: 

			// Only burning fuels reach this case, and it relies on the BOILER table always being
			// present.
			return limits[index];

		case SPLIT_AIR: case MULTISPLIT_AIR: case VRF_AIR: case COMPACT_AIR: case SPLIT_WATER: case MULTISPLIT_WATER:
		case VRF_WATER: case COMPACT_WATER: case ROOFTOP_AIR: case ROOFTOP_WATER: case CHILLER_AIR: case HEATPUMP:
		case CHILLER_WATER:

			return 2.8;

		case CLIMAESPACO_COOL:	case CLIMAESPACO_HEAT:	case CLIMAESPACO_HW:

			return 1.0;  //Always 1 for Climaespaco systems


		default:

			return 0.95;

		}


	}


	/**
	 * Get the characteristic energy of the climate in winter and summer
	 * 
	 * @param aProject
	 * @return
	 */
	public static double getGsulEnergy(Project aProject) {

		Concelho concelho = aProject.getConcelho();
		Nuts nuts = concelho.getNuts();
		return nuts.getGsul();
	}

	/**
	 * Get the characteristic duration of heating season
	 * 
	 * @param aProject
	 * @return
	 */
	public static double getHeatingSeason(Project aProject) {

		
		Concelho concelho = aProject.getConcelho();
		Nuts nuts = concelho.getNuts();
		double altitudeFactor = nuts.getM_a();
		altitudeFactor /= 1000;
		double Mref = nuts.getM_ref();
		double zref = nuts.getZv_ref();
		double z = aProject.getConstAltitude();
		// The reference value is corrected linearly by altitude, using a per-1000 m slope. For
		// example, Mref 6, slope 1 per 1000, z 500 and zref 100 give 6.4.
		return Mref + (altitudeFactor*(z-zref));
	}


	/**
	 * Get the characteristic duration of cooling season
	 * 
	 * @param aProject
	 * @return hours
	 */
	public static double getHoursCoolingSeason(Project aProject) {

		return 2928;

	}


	/**
	 * Get the average global solar intensity in the reference unit for a year
	 * 
	 * @param aProject
	 * @return W/m2
	 */
	public static double getRefSolarIntensity(Project aProject) {
		
		Concelho concelho = aProject.getConcelho();
		Nuts nuts = concelho.getNuts();
		return nuts.getIsol_W() ;

	}

	/**
	 * Get the reference G-value calculated
	 * 
	 * @param aProject
	 * @return solar factor dimensionless
	 */
	public static double getRefGv(Project aProject) {
		
		return 0.43;

	}


	/**
	 * Get the graus dia for winter
	 * 
	 * @param aProject
	 * @return 
	 */
	public static double getGrDia(Project aProject) {
		
		Concelho concelho = aProject.getConcelho();
		Nuts nuts = concelho.getNuts();
		double altitudeFactor = nuts.getGD_a();
		altitudeFactor /= 1000;
		double GDref = nuts.getGD_ref();
		double zref = nuts.getZv_ref();
		double z = aProject.getConstAltitude();
		return GDref + (altitudeFactor*(z-zref));

	}


	/**
	 * Get the average exterior temperature in summer months
	 * 
	 * @param aProject
	 * @return
	 */
	public static double getTextv(Project aProject) {
		
		Concelho concelho = aProject.getConcelho();
		Nuts nuts = concelho.getNuts();
		double altitudeFactor = nuts.getText_v_a();
		altitudeFactor /= 1000;
		double Text_v_ref = nuts.getText_v_ref();
		double zref = nuts.getZv_ref();
		double z = aProject.getConstAltitude();
		return Text_v_ref + (altitudeFactor*(z-zref));

	}


	/**
	 * Get the reference temperature for the summer season
	 * 
	 * @param aProject
	 * @return
	 */
	public static double getRefTextv(Project aProject) {

		return 25.0;
	}


	/**
	 * Get the average exterior temperature in winter months
	 * 
	 * @param aProject
	 * @return
	 */
	public static double getTexti(Project aProject) {
		
		Concelho concelho = aProject.getConcelho();
		Nuts nuts = concelho.getNuts();
		double altitudeFactor = nuts.getText_i_a();
		altitudeFactor /= 1000;
		double Text_i_ref = nuts.getText_i_ref();
		double zref = nuts.getZv_ref();
		double z = aProject.getConstAltitude();
		double value = Text_i_ref + (altitudeFactor*(z-zref));
		return value;

	}


	/**
	 * Gets the parameter a of the solar gains utilization factor, by the unit inertia
	 * 
	 * @param unit
	 * @return
	 */
	public static double getAValue(Unit unit) {

		InertiaEn inertia = unit.getInertia().getInertia();
		if (inertia==InertiaEn.WEAK) return 1.8; //weak
		if (inertia==InertiaEn.MEAN) return 2.6; //mean

		return 4.2; //strong

	}


	/**
	 * Get the utilization factor for the solar gains
	 * 
	 * @param unit
	 * @return
	 */
	public static double getSolarFactorUsage(Unit unit, double gamma) {

		double eta = 0.0;

		double value = getAValue(unit);

		// With gamma == 1 the general formula would give 0/0, so the limit a/(a+1) is used
		// instead. For a = 2.6 this gives about 0.722.
		if (gamma==1) {
			eta = value/(value+1);
		}
		else if (gamma>=0){
			double p1 = (1- Math.pow(gamma, value));
			double p2 = (1- Math.pow(gamma, (value+1) ) );
			eta = p1 / p2;
		}
		else {
			// For a negative gamma, the reciprocal 1/gamma is returned, which is itself negative.
			eta = 1 / gamma;
		}

		return eta;

	} 


	/**
	 * Get the usage factor for winter in the reference
	 * 
	 * @param unit
	 * @return
	 */
	public static double getIRefSolarFactorUsage(Unit unit) {

		return 0.6;

	} 


	/**
	 * Get the winter class for the project
	 * 
	 * @param aProject
	 * @return
	 */
	public static String getWinterZone(Project aProject) {

		double grdia = ProjectData.getGrDia(aProject);

		// A limit value belongs to the lower zone: exactly 1300 is I1 and exactly 1800 is I2.
		if (grdia <=1300 ) {
			return "I1";
		}
		else if (grdia <=1800 ) {
			return "I2";
		}
		else {
			return "I3";
		}

	}


	/**
	 * Get the summer class for the project
	 * 
	 * @param aProject
	 * @return
	 */
	public static String getSummerZone(Project aProject) {

		double extV = ProjectData.getTextv(aProject);

		// The bounds are inclusive: exactly 20 is V1 and exactly 22 is V2.
		if (extV<=20) {
			return "V1";
		}
		else if (extV<=22) {
			return "V2";
		}
		else {
			return "V3";
		}

	}


	/**
	 * Get the usage factor for summer in the reference
	 * 
	 * @param aProject
	 * @return
	 */
	public static double getVRefSolarFactorUsage(Project aProject) {

		double diffT = ProjectData.getRefTextv(aProject) - ProjectData.getTextv(aProject);

		// Above a 1-degree difference, the factor grows logarithmically. For diffT = e (about
		// 2.718), it is 0.52 + 0.22 = 0.74.
		if (diffT<=0) return 0.30;
		else if (diffT<=1) return 0.45;
		else {

			return 0.52 + (0.22 * Math.log(diffT));

		}

	} 


	/**
	 * Get the daily energy needed for DHW produce in a fraction
	 * 
	 * @param aUnit
	 * @param aIsResult
	 * @return
	 */
	static double getDailyHotWaterEnergyNecc(Unit aUnit, boolean aIsResult) {

		//If is RECS the calculation are done with a different method
		if (aUnit.getUnitType() == UnitTypeEn.ESSC) {

			UnitRecsData recsdata = aUnit.getRecsData();

			if (recsdata!=null) {

				double maqs = recsdata.mHotWaterConsumption; ///Daily consumption in kg
				double dt = recsdata.mHotWaterTemp;

				// Energy in kWh is consumption × 4187 J/(kg·K) × ΔT / 3.6e6 J per kWh. For
				// example, 100 kg at ΔT 35 gives about 4.07 kWh.
				double res = (maqs*4187.0*dt) / 3.6E06; //Daily kWh

				return res;

			}
			else {
				return 0.0;
			}

		}

		double volume = aUnit.getDailyHotWaterVolumeNecc(false, false);

		//Cp * deltaT * volume / Joule/kWh
		double specificHeat = 4187.0;
		double deltaT = ProjectData.getWaterDeltaT();
		double joulesPerKWh = 3.6E06;
		double res = (volume*specificHeat*deltaT)/joulesPerKWh;

		return DMath.roundResult(res, aIsResult);

	}


	/**
	 * Get the yearly energy needed for DHW produce in a fraction
	 * 
	 * @param aUnit
	 * @param aIsResult
	 * @return
	 */
	static double getYearlyHotWaterEnergyNecc(Unit aUnit, boolean aIsResult) {

		//If is RECS the calculation are done with a different method
		int ndays = aUnit.getNumberDaysOpen();

		UnitRecsData recsdata = aUnit.getRecsData();

		if (aUnit.getUnitType() == UnitTypeEn.ESSC) {
			// For ESSC units, hot water counts all 365 days unless it is used only during
			// occupation. In that case the days the unit is open are used.
			if (recsdata!=null && !recsdata.mHotWaterOnlyWithOccupation) { //Hot water not only with occupation
				ndays = 365;
			}
		}

		double dailyEnergyNecc = aUnit.getDailyHotWaterEnergyNecc(false);
		return DMath.roundResult((ndays*dailyEnergyNecc), aIsResult);

	}


	/**
	 * Get the energy cost for all systems
	 * 
	 * @param aMeasure
	 * @param aUnit
	 * @param aIsResult
	 * @param aConsiderDefaultCoolingSystem
	 * 
	 * @return
	 */
	public static double getEnergyCostForFraction(ImprovementMeasure aMeasure, Unit aUnit, boolean aIsResult, boolean aConsiderDefaultCoolingSystem) {
		
		if (aUnit.getUnitType()==UnitTypeEn.EHSC) {
			return getEnergyCostForFraction(aUnit, -1, -1, -1, aIsResult, aConsiderDefaultCoolingSystem);
		}
		else {
			return getRecsEnergyCostForMeasure(aMeasure, aUnit, aIsResult);
		}

	}
	
	
	/**
	 * Get the energy cost for all systems
	 * 
	 * @param unit
	 * @param nic
	 * @param nvc
	 * @param qa
	 * @param isResult
	 * @param considerDefaultCoolingSystem
	 * 
	 * @return
	 */
	private static double getEnergyCostForFraction(Unit unit, double nic, double nvc, double qa, boolean isResult, boolean considerDefaultCoolingSystem) {

		double total = 0;
		double total_export_electricity_kW = 0;
		Project project = unit.getProject();
		Unit mainUnit = project.getFraction(unit.getImprovementAssociatedToFId());
		if (mainUnit==null) mainUnit = unit;

		// This check comes after unit has already been dereferenced above, so a null unit fails
		// before reaching it.
		if (unit != null) {

			// createREHSheets replaces the calculator's sheets with those of this unit. The
			// current unit's sheets are rebuilt afterwards so the shared calculator returns to its
			// previous state.
			Unit current_act_unit = Globals.coreWorker.getCurrentUnit(); //save current unit to recover it after this
			ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
			calculator.createREHSheets(unit); //recreate sheets to unit

			// -1 means "not supplied". The value is then read from the sheets just rebuilt for
			// this unit.
			if (nic==-1) {
				nic = calculator.getSheetE().getNic();
			}

			if (nvc==-1) {
				nvc = calculator.getSheetF().getNvc();
			}

			if (qa==-1) {
				qa = calculator.getSheetG().getQa();
			}

			if (current_act_unit!=null && current_act_unit.getUnitType() == UnitTypeEn.ESSC) {
				calculator.createRECSSheets(current_act_unit);
			}
			else if (current_act_unit!=null && current_act_unit.getUnitType() == UnitTypeEn.EHSC) {
				calculator.createREHSheets(current_act_unit);
			}


			boolean model_2016 = false;
			//Check the energy model
			if (AddonsKernel.getCalculationMethod(unit) != CalculationModelEn.eDEC_2013) {
				model_2016 = true;
			}

			double heating_cost = 0;
			double cooling_cost = 0;
			double aqs_cost = 0;
			double pool_cost = 0;

			double heat_necc = nic * unit.getArea();
			double cool_necc = nvc * unit.getArea();
			double aqs_necc = qa;

			double acc_heat_necc = 0;
			double acc_cool_necc = 0;
			double acc_aqs_energy = 0;

			List<TechnicalSystem> tsystems = unit.getTechnicalSystemLst();

			//Sum all solar supply
			double heating_sfactor = 1.0;
			double total_hwater_eren = 0;
			double total_heating_eren = 0;
			for (TechnicalSystem tsys: tsystems) {
				for (TechnicalSystemInt stsys: tsys.getSystemLst()) {
					if (stsys.getSystemType() == TechnicalSystemTypeEn.eSOLAR) {
						SolarTSystem solar = (SolarTSystem)stsys;
						if (solar.isMakesHotWater()) {
							total_hwater_eren += solar.gethWEsolar();
						}
						if (solar.isMakesHeating()) {
							total_heating_eren += solar.getHeatingEsolar();
						}
					}
				}
			}


			//Verify if it exceeds direct use of solar factor
			double totalEnerHW = unit.getYearlyHotWaterEnergyNecc(false);
			// Solar contributions are capped at the yearly needs so that heating_sfactor never
			// drops below 0 and hot water solar never exceeds the need.
			if (total_hwater_eren > totalEnerHW) {
				total_hwater_eren = totalEnerHW;
			}
			double totalEnerHeating = nic * unit.getArea();
			if (total_heating_eren > totalEnerHeating) {
				total_heating_eren = totalEnerHeating;
			}

			//Adjust heating with solar systems
			heating_sfactor = 1.0 - (total_heating_eren/totalEnerHeating);


			//------- Heating and Cooling with excess of needs

			double heating_excess_factor = TechnicSystemData.heatingSupplyFactor(unit, null, null);
			// The supply factors are capped at 1 so that oversized systems cannot count for more
			// than the full need.
			if (heating_excess_factor>1) { //limit
				heating_excess_factor = 1.0;
			}
			double cooling_excess_factor = TechnicSystemData.coolingSupplyFactor(unit, null, null);
			if (cooling_excess_factor>1) { //limit
				cooling_excess_factor = 1.0;
			}


			for (TechnicalSystem tsys: tsystems) {
				for (TechnicalSystemInt system: tsys.getSystemLst()) {

					if (system.getSystemType() == TechnicalSystemTypeEn.eHEATING || system.getSystemType() == TechnicalSystemTypeEn.eCOOLING) {
						AirConditioningTSystem sys = (AirConditioningTSystem)system;

						double area_percent = 0; //portion of area assign to system

						if (sys.isMakesHeating()) {

							// Percentages are stored on a 0–100 scale. The system's share is then
							// reduced by the excess factor and by the part already covered by
							// solar.
							area_percent = sys.getHeatingPercentage() / 100;
							area_percent *= heating_excess_factor;
							area_percent *= heating_sfactor;
							acc_heat_necc += area_percent;
							// A heating efficiency of 0 or below is replaced by 0.01 to avoid
							// dividing by zero. Efficiencies are on a 0–100 scale, so the cost is
							// divided by seff/100.
							double seff = 0.01;
							if (sys.getHeatingEfficiency()>0) {
								seff = sys.getHeatingEfficiency();
							}

							Fuel fuel = tsys.getFuel();
							double cost_of_system = ( area_percent * heat_necc) * fuel.cost;
							cost_of_system /= (seff / 100);

							heating_cost += cost_of_system;

						}

						if (sys.isMakesCooling()) {

							area_percent = sys.getCoolingPercentage() / 100;
							area_percent *= cooling_excess_factor;
							acc_cool_necc += area_percent;

							Fuel fuel = tsys.getFuel();
							double cost_of_system = ( area_percent * cool_necc) * fuel.cost;
							// As for heating, a cooling efficiency of 0 or below is replaced by
							// 0.01 to avoid dividing by zero.
							double ceff = 0.01;
							if (sys.getCoolingEfficiency()>0) {
								ceff = sys.getCoolingEfficiency();
							}
							cost_of_system /= ceff / 100;

							cooling_cost += cost_of_system;
						}


					}

					else if (system.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER) {

						CHotWaterTSystem sys = (CHotWaterTSystem)system;

						double meet = TechnicSystemData.getHotWaterFractionForSystem(system, unit, false, true); //Fraction of necessity supplied
						double sys_hws_energy = aqs_necc * meet;
						acc_aqs_energy += sys_hws_energy;

						Fuel fuel = tsys.getFuel();
						double cost_of_system =  sys_hws_energy * fuel.cost;
						cost_of_system /= (sys.getCorrectedEfficiencyWithPipeInsulation() / 100);

						aqs_cost += cost_of_system;

					}
					else if (system.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING) {

						PoolHeatingTSystem sys = (PoolHeatingTSystem)system;

						Fuel fuel = tsys.getFuel();
						double cost_of_system =  sys.getEnergyConsumption() * fuel.cost;
						pool_cost += cost_of_system;

					}

				}
			}



			//Verify if has enough systems for Cooling
			if (considerDefaultCoolingSystem) {

				double def_cool_eff = 2.8;
				if (model_2016) {
					def_cool_eff = 3.0;
				}

				// Cooling share not assigned to any system is priced as electricity at a default
				// efficiency: 2.8 under the DEC 2013 model and 3.0 otherwise.
				if (acc_cool_necc < 1.0) {

					Fuel electr = project.getFuel(1);
					double cost_of_system = (1.0 - acc_cool_necc) / def_cool_eff * cool_necc * electr.cost;
					cooling_cost += cost_of_system;

				}

			}


			//Verify if has enough systems for Heating
			if (acc_heat_necc < (1.0 * heating_sfactor) ) { // Fill with electric heater

				Fuel electr = project.getFuel(1); //electric
				double cost_of_system = (heating_sfactor - acc_heat_necc)  * heat_necc * electr.cost;
				heating_cost += cost_of_system;
			}


			//Verify if already has enough fraction of systems for hot water production with 1 unit of tolerance
			if ( (acc_aqs_energy + total_hwater_eren) + 1 < aqs_necc ) {

				//If the systems do not supply all the need, the missing part is costed with a reference
				//producer (electric, or gas if the unit has gas supply) and its reference efficiency

				Fuel electr = project.getFuel(1); //electric
				Fuel fuel = electr; //electric
				int sref = -1;

				if (unit.hasGasSupply()) {

					if (unit.getGasType()==NetworkGasTypeEn.GPL_NETWORK) fuel=project.getFuel(6);
					else if (unit.getGasType()==NetworkGasTypeEn.GPL_BOTTLE) fuel=project.getFuel(5);
					else fuel=project.getFuel(3);
					sref = 3;

				}

				// With no gas supply, sref stays -1, so the electric fuel is used and the
				// reference yield comes from the non-burning branch of getHWRefYield.
				double effref = ProjectData.getHWRefYield(sref, fuel);
				if (!unit.isHwInsulationRt025()) { effref *= 0.9;}

				// The uncovered hot water energy is divided by the reference efficiency and priced
				// with the chosen fuel. For example, (100 - 60 - 20) / 0.95 × cost gives about
				// 21.05 × cost.
				double cost_of_system = ( ( ( aqs_necc - acc_aqs_energy  ) - total_hwater_eren) / effref ) * fuel.cost;

				if (cost_of_system<0) cost_of_system=0; //never negative

				aqs_cost += cost_of_system;
			}


			//Calculate eren discount on electricity bill
			double discountEren = 0;

			for (TechnicalSystem tsys: tsystems) {
				for (TechnicalSystemInt system: tsys.getSystemLst()) {

					if (system.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY) {
						ElectricProductionTSystem esystem = (ElectricProductionTSystem)system;

						//Get electricity fuel
						Fuel electr = project.getFuel(Fuel.ELECTRICITY);
						discountEren += (esystem.mHwsEren + esystem.mCoolingEren + esystem.mHeatingEren + esystem.mVentilationEren)*electr.cost;

						total_export_electricity_kW += esystem.getExportEren();
					}

				}
			}

			// Each cost is rounded to two decimals before summing, so the total is the sum of the
			// rounded parts.
			heating_cost = DMath.roundf(heating_cost, 2);
			cooling_cost = DMath.roundf(cooling_cost, 2);
			aqs_cost = DMath.roundf(aqs_cost, 2);
			pool_cost = DMath.roundf(pool_cost, 2);
			total = heating_cost + cooling_cost + aqs_cost + pool_cost;
			total -= discountEren;
			
			
			// The flag is read from the main unit, so an improvement unit follows the setting of
			// the unit it is associated with.
			boolean considerExportElectricity = mainUnit.getBoolVar("CONSIDER_EXPORT_ELECTRICITY", true);
			
			//Sum export Electricity on bill
			if (considerExportElectricity) {
				Fuel exportElectricityFuel = project.getFuel(Fuel.ELECTRICITY_EXPORT);
				total -= (total_export_electricity_kW*exportElectricityFuel.cost);
			}

		}

		return total;
	}


	/**
	 * Get the energy cost for Eficiência energética
	 * 
	 * @param aMeasure
	 * @param aUnit
	 * @param aIsResult
	 * 
	 * @return
	 */
	private static double getRecsEnergyCostForMeasure(ImprovementMeasure aMeasure, Unit aUnit, boolean aIsResult) {
		double total = 0;
		Project project = aUnit.getProject();
		Unit mainUnit = project.getFraction(aUnit.getImprovementAssociatedToFId());
		if (mainUnit==null) mainUnit = aUnit;
		
		//Create recs sheets for unit if they are not the current ones
		if (Globals.coreWorker.projectCalculator.mUnit!=aUnit) {
			Globals.coreWorker.projectCalculator.createRECSSheets(aUnit);
		}

		BaseCalculations calc = Globals.coreWorker.projectCalculator.getRecsResults();
		// As a side effect, the measure's class is updated from the current RECS results.
		aMeasure.setClasse(BaseCalculations.getClasse(calc.getR()));


		//Get the cost of fuel for the consumption of fuel
		for (Fuel fuel: project.getFuelLst()) {
			//Sum energy consumption and multiply times fuel value
			double energy_kWh = calc.getSystemsEnergyConsumptionForFuel(fuel.id);
			total += energy_kWh * fuel.cost;

		}


		//Define energy production
		double electrical_int_prod = calc.getSolarElectricSConsumption() + calc.getSolarElectricTConsumption();

		double fcost = 0;

		Fuel electricityFuel = project.getFuel(Fuel.ELECTRICITY);
		double energy_value = electrical_int_prod * electricityFuel.cost;


		boolean considerExportElectricity = mainUnit.getBoolVar("CONSIDER_EXPORT_ELECTRICITY", true);
		
		//Sum export Electricity on bill
		if (considerExportElectricity) {

			double electrical_ext_prod = calc.getExternalUseElectricalProduction();
			Fuel exportElectricityFuel = project.getFuel(Fuel.ELECTRICITY_EXPORT);
			total -= electrical_ext_prod * exportElectricityFuel.cost;
		}
	
		// The result may go negative: own-use solar electricity and exported electricity are
		// subtracted after all fuel costs have been summed.
		total -= energy_value; //Permmited to be negative.

		return DMath.roundResult(total, aIsResult);
	}


	/** 
	 * Get the energetic classification for a fraction considering the improvement measures and solar production 
	 * 
	 * @param unit
	 * @return
	 */
	public static String getFractionClassAfterImprovements(Unit unit) {

		// A unit with no improvement list gets "-" instead of a class letter.
		if (unit.getImprovementMeasureLst()==null) return "-";

		ProjectCalculator pcalc = Globals.coreWorker.projectCalculator;

		if (unit.getUnitType() == UnitTypeEn.EHSC) {

			pcalc.createREHSheets(unit);
			double nt = pcalc.getSheetG().getNt(); //EPnom
			double ntc = pcalc.getSheetG().getNtc(); //EPn
			
			//Create the automatic global results measure
			if (unit.mIsGlobalResultsMeasureAutomatic && unit.isPossibleToChangeImprovements(false)) {
				ImprovementMeasure resMes = ImprovementMeasureData.createGlobalResultsMeasure(unit,null);
				if (resMes!=null) resMes.createResults(); //force create results
			}
			

			//Get results considering all measures defined (that always include results)
			List<ImprovementMeasure> improvements_lst = unit.getImprovementMeasureLst();
			for (ImprovementMeasure measure: improvements_lst) {
				if (measure.isGlobalResultsMeasure()) {
					ntc = measure.getNtc();
					nt = measure.getNt();
					break;
				}
			}
			
			// Erase again all automatic global results measures
			unit.mProject.clearAutomaticGlobalResultsMeasures();
			// Each REH call may first create an automatic global results measure, read Ntc/Nt from
			// the first global results measure found, and then clear all automatic ones from the
			// project.
			return getFractionClass(ntc/nt);

		}
		else {

			// The RECS branch rebuilds the sheets for this unit before reading the results. The
			// sheets are recreated for this unit again at the end.
			pcalc.createRECSSheets(unit);
			BaseCalculations calc = pcalc.getRecsResults();
			String classe = BaseCalculations.getClasse(calc.getR());

			//Get results considering all measures defined (that always include results)
			List<ImprovementMeasure> improvements_lst = unit.getImprovementMeasureLst();
			for (ImprovementMeasure measure: improvements_lst) {
				if (measure.isGlobalResultsMeasure()) {
					measure.createResults(); //force create results
					classe = measure.getClasse();
					break;
				}
			}

			//Recreate original sheets for unit
			pcalc.createRECSSheets(unit);
			return classe;

		}

	}


	/**
	 * Get the number of occupants for a number of rooms
	 * 
	 * @param nRooms
	 * @return
	 */
	static int getOccupantNumberByRooms(int nRooms) {

		//occupants by rooms
		if (nRooms<2) return 2;
		// From 2 to 7 rooms, the number of occupants is rooms + 1. From 8 rooms up, it equals the
		// number of rooms, so both 7 and 8 rooms give 8 occupants.
		if (nRooms<8) return 1+nRooms;
		return nRooms;

	}


	/**
	 * Get the daily hot water volume by person
	 * 
	 * @return
	 */
	static double getHotWaterVolumeByPerson() {
		return 40.0;
	}


	/**
	 * Get the letter of the class by the Ntc/Nt ratio
	 * 
	 * @param aNtcNt
	 * @return
	 */
	public static String getFractionClass(double aNtcNt) {

		String clss = "";

		// A negative ratio is always class F. Other values are rounded to two decimals first, so
		// 0.254 becomes 0.25, which is A+.
		if (aNtcNt < 0) return "F";

		aNtcNt = DMath.roundf(aNtcNt, 2);

		if (aNtcNt<=0.25) clss = "A+";
		else if (aNtcNt<=0.5)  clss = "A";
		else if (aNtcNt<=0.75) clss = "B";
		else if (aNtcNt<=1.0) clss = "B-";
		else if (aNtcNt<=1.50) clss = "C";
		else if (aNtcNt<=2.00) clss = "D";
		else if (aNtcNt<=2.50) clss = "E";
		else clss = "F";

		return clss;
	}


	/**
	 * Verify if the Energy needs must be calculated with NZEB limits
	 * 
	 * @param aZoneConf
	 * @return
	 */
	public static boolean isNZEBLimit(SurroundingKernel.ZoneConfig aZoneConf) {

		if (aZoneConf.mProcessType == ProcessTypeEn.NEW) {
			return isNZEBLimit(aZoneConf.mIsPublicBuilding, aZoneConf.mProcessYear);
		}
		return false;

	}


	/**
	 * Verify if the NZEB limits apply for the building type and year
	 * 
	 * @param aIsPublicBuilding
	 * @param aYear
	 * @return
	 */
	public static boolean isNZEBLimit(boolean aIsPublicBuilding, int aYear) {

		// Public buildings fall under the NZEB limits from 2019 and all others from 2021.
		if (aIsPublicBuilding && aYear>=2019) {
			return true;
		}
		else if (aYear>=2021) { //Private
			return true;
		}
		return false;
	}


	/**
	 * Get the solar absorption coefficient for a color
	 * 
	 * @param aColor
	 * @return
	 */
	public static double getAbsorptionCoeff(ColorEn aColor) {

		if (aColor==ColorEn.CLEAR) return 0.4;
		else if	(aColor==ColorEn.AVERAGE) return 0.5;
		else if	(aColor==ColorEn.DARK) return 0.8;
		return 0;

	}


	/**
	 * Get the project terrain region
	 * @return
	 */
	public static TerrainTypeEn getTerrainRegion(Project aProject) {

		TerrainTypeEn region = TerrainTypeEn.REGION_A;
		if (aProject.getRegion()==RegionsEn.A || aProject.getRegion()==RegionsEn.M) {
			region = TerrainTypeEn.REGION_B;
		}
		else if (aProject.getConstDistanceShore()<=5 || aProject.getConstAltitude()>600) { //Check distance to sea and altitude
			region = TerrainTypeEn.REGION_B;
		}

		return region;
	}


	/**
	 * Check if a space is used by any window of the unit
	 * 
	 * @param aName
	 * @param aUnit
	 * @return
	 */
	public static boolean isSpaceUsedInWindowEnvelope(String aName, Unit aUnit) {

		boolean res = false;
		for (Window window : aUnit.getWindows()) {

			if (window.areaElementName!=null && window.areaElementName.equals(aName)) {
				res = true;
				break;
			}

		}

		return res;
	}


	/**
	 * Check if a space is used by any AVAC system of the unit
	 * 
	 * @param aName
	 * @param aUnit
	 * @return
	 */
	public static boolean isSpaceUsedInAVAC(String aName, Unit aUnit) {

		boolean res = false;
		
		for (TechnicalSystem tsys : aUnit.getTechnicalSystemLst()) {
			for (TechnicalSystemInt tsysInt : tsys.getSystemLst()) {

				if (tsysInt.getSystemType() == TechnicalSystemTypeEn.eHEATING || tsysInt.getSystemType() == TechnicalSystemTypeEn.eCOOLING) {

					AirConditioningTSystem avacSystem = (AirConditioningTSystem) tsysInt;

					for (String space : avacSystem.m_influenceSpaces) {

						if (space!=null && space.equals(aName)) {
							res = true;
							break;
						}

					}

				}

			}
		}

		return res;
	}


	/**
	 * Prepare removing area elements from all possible contexts
	 * 
	 * @param aName
	 * @param aUnit
	 */
	public static void prepareToRemoveSpace(String aName, Unit aUnit) {

		//1.Check windows
		for (Window window : aUnit.getWindows()) {
			if (window.areaElementName!=null && window.areaElementName.equals(aName)) {
				window.areaElementName = null; //remove the reference from the window
			}

		}

		//2.Check AVAC systems
		for (TechnicalSystem tsys : aUnit.getTechnicalSystemLst()) {
			for (TechnicalSystemInt tsysInt : tsys.getSystemLst()) {

				if (tsysInt.getSystemType() == TechnicalSystemTypeEn.eHEATING || tsysInt.getSystemType() == TechnicalSystemTypeEn.eCOOLING) {

					AirConditioningTSystem avacSystem = (AirConditioningTSystem) tsysInt;

					boolean existsInSystem = false;
					for (String space : avacSystem.m_influenceSpaces) {
						if (space.equals(aName)) {
							existsInSystem = true;
							break;
						}

					}

					if (existsInSystem) { //remove the space and subtract its area
						avacSystem.m_influenceSpaces.remove(aName);

						AreaElement areaElm = aUnit.getUnitSize().getAreaElement(aName);
						if (areaElm!=null) {
							double area = areaElm.getArea();
							avacSystem.m_influenceArea -= area;
						}


					}


				}

			}
		}


	}
	
	
	/**
	 * Check if the project has more than one unit that is not an improvement measure
	 * 
	 * @param aProject
	 * @return
	 */
	public static boolean hasMoreThanOnePrincipalUnit(Project aProject) {
		
		int count = 0;
		for (Unit unit: aProject.getUnitLst()) {
			
			if (!unit.isImprovementMeasure()) {
				count++;
			}
			
			if (count>1) {
				return true;
			}
			
		}
		
		return false;
	}
	

}
