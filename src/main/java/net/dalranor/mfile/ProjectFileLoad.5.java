package net.dalranor.mfile;
import net.dalranor.mbdata.XMLTools;
import net.dalranor.mproj.aircond.den.AirConditioningSubTypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.solarsystem.den.HeatExchangerTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarCollectorTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarPipeTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarSystemTypeEn;
import net.dalranor.mproj.solarsystem.den.SolarTankPositionEn;
import net.dalranor.mproj.solarsystem.den.SolarTankTypeEn;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.mproj.technicsystems.reh.PoolHeatingTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.den.HeatPumpHWSQusProfileEn;
import net.dalranor.mproj.technicsystems.reh.den.HeatPumpTransferTypeEn;
import net.dalranor.mproj.technicsystems.reh.den.SimpleHWSUsageProfileEn;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import nu.xom.Element;
import nu.xom.Elements;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Loads project data from XML and runs as an Eclipse JFace progress operation.
 */
public class ProjectFileLoad implements IRunnableWithProgress {

	// Reads the technical system settings from an XML element and adds the
	// matching system to the given technical system.
	private void createFromXml_TechnicSystemInt(TechnicalSystem aTsys, Element ts_node) {
		// A missing "stype" element is read as hot water, so a node without a type still loads as
		// a hot water system.
		int stype = XMLTools.getChildrenIntValueInNode(ts_node, "stype", TechnicalSystemTypeEn.eHOT_WATER.toValue());
		if (stype == TechnicalSystemTypeEn.eHOT_WATER.toValue()) {
			CHotWaterTSystem chotsys = new CHotWaterTSystem(aTsys);
			// Size and capacity
			double float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "power_output", 0.0);
			chotsys.setPowerOutput(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "tank_volume", 0.0);
			chotsys.setTankVolume(float_txt);

			boolean bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "has_tank", false);
			chotsys.setHasTank(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_supply_percent", true);
			chotsys.setSupplyPercent(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_default_yield", false);
			chotsys.setDefaultYield(bool_txt);

			int int_txt;
			// Percent and efficiency default to 100, while power, volume and energy default to 0.
			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "percent", 100);
			chotsys.setPercent(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "energy", 0.0);
			chotsys.setEnergy(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "efficiency", 100);
			chotsys.setEfficiency(float_txt);

			int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "pipe_insulation", 10);
			chotsys.setPipeInsulation(int_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "pipe_insulation_from_fraction", false);
			chotsys.setPipeInsulationFromFraction(bool_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "qprsol", 0.0);
			chotsys.setQprsol(float_txt);

			int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "simple_profile", SimpleHWSUsageProfileEn.ALL_YEAR.toValue());
			chotsys.setSimpleProfile(SimpleHWSUsageProfileEn.fromValue(int_txt));

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_efficiency_by_qpr", false);
			chotsys.setEfficiencyByQpr(bool_txt);

			// A missing heat pump profile maps to the _UNKNOWN value, not to a real profile.
			int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "hp_profile", HeatPumpHWSQusProfileEn._UNKNOWN.toValue());
			chotsys.setHeatPumpErenQusableProfile(HeatPumpHWSQusProfileEn.fromValue(int_txt));

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "hp_use_in_calc", false);
			chotsys.setUseHeatPumpEren(bool_txt);

			aTsys.addSystem(chotsys);
		}
		else if (stype != TechnicalSystemTypeEn.eHEATING.toValue() && stype != TechnicalSystemTypeEn.eCOOLING.toValue()) {
			if (stype == TechnicalSystemTypeEn.eSOLAR.toValue()) {
				SolarTSystem sstsys = new SolarTSystem(aTsys);
				double float_txt;
				int int_txt;
				String string_txt;
				boolean bool_txt;
				// General
				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "solar_system_type", 1);
				sstsys.setSolarSystemType(SolarSystemTypeEn.fromValue(int_txt));

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "tank_total_volume", 300.0);
				sstsys.setTankTotalVolume(float_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "tank_number", 1);
				sstsys.setTankNumber(int_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "tank_insulation_thickness", 50);
				sstsys.setTankInsulation(int_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "heat_exchanger_type", 3);
				sstsys.setHeatExchangerType(HeatExchangerTypeEn.fromValue(int_txt));

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "heat_exchanger_performance", 55.0);
				sstsys.setHeatExchangerPerformance(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "solar_pipe_diameter", 20.0);
				sstsys.setPipeDiameter(float_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "solar_pipe_type", 2);
				sstsys.setSolarPipeType(SolarPipeTypeEn.fromValue(int_txt));

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "solar_pipe_insulation_thick", 19.0);
				sstsys.setSolarPipeInsulation(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "antifreeze_percentage", 30.0);
				sstsys.setAntifreezePercent(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "solar_collector_area", 2.0);
				sstsys.setSolarCollectorArea(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "solar_collector_orientation", 0.0);
				sstsys.setSolarCollectorOrientation(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "solar_collector_inclination", 35.0);
				sstsys.setSolarCollectorInclination(float_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "solar_collector_type", 2);
				sstsys.setSolarCollectorType(SolarCollectorTypeEn.fromValue(int_txt));

				// Horizon shading and tank installation site are kept as text and default to
				// empty.
				string_txt = XMLTools.getChildrenStringValueInNode(ts_node, "horizon_shading", "");
				sstsys.setHorizonShading(string_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "tank_type", 3);
				sstsys.setTankType(SolarTankTypeEn.fromValue(int_txt));

				string_txt = XMLTools.getChildrenStringValueInNode(ts_node, "tank_installation_site", "");
				sstsys.setTankInstallationSite(string_txt);

				int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "tank_position", 2);
				sstsys.setTankPosition(SolarTankPositionEn.fromValue(int_txt));

				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "makes_heating", false);
				sstsys.setMakesHeating(bool_txt);

				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "makes_hotWater", false);
				sstsys.setMakesHotWater(bool_txt);

				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "makes_pool", false);
				sstsys.setMakesPool(bool_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "heating_esolar", 0.0);
				sstsys.setHeatingEsolar(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "hw_esolar", 0.0);
				sstsys.sethWEsolar(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "pool_esolar", 0.0);
				sstsys.setPoolEsolar(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "standard_esolar", 0.0);
				sstsys.setStandardEsolar(float_txt);

				// Storage tank and heat exchanger default to present when their elements are
				// missing.
				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "has_storage_tank", true);
				sstsys.setHasStorageTank(bool_txt);

				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "has_heat_exchanger", true);
				sstsys.setHasHeatExchanger(bool_txt);

				aTsys.addSystem(sstsys);
			}
			else if (stype == TechnicalSystemTypeEn.eELECTRICITY.toValue()) {
				ElectricProductionTSystem eps = new ElectricProductionTSystem(aTsys);
				double float_txt;
				// "net_eren" is stored as the type-S value, which the EHSC rule below may move to
				// hot water.
				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "net_eren", 0.0);
				eps.setTypeSEren(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "hws_eren", 0.0);
				eps.mHwsEren = float_txt;

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "heating_eren", 0.0);
				eps.mHeatingEren = float_txt;

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "cooling_eren", 0.0);
				eps.mCoolingEren = float_txt;

				// A combined air conditioning value is split evenly between heating and cooling
				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "air_conditioning_eren", 0.0);
				// Only a positive combined value applies, and it overwrites the separate heating
				// and cooling values read above. For example, 10.0 becomes 5.0 heating and 5.0
				// cooling, whatever the file gave for them. Zero or a missing element keeps the
				// separate values.
				if (float_txt > 0.0) {
					eps.mHeatingEren = float_txt / 2.0;
					eps.mCoolingEren = float_txt / 2.0;
				}

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "ventilation_eren", 0.0);
				eps.mVentilationEren = float_txt;

				// For EHSC units only, a type-S value with no hot-water value is moved to hot
				// water and type S is cleared, so the same energy is never counted in both. This
				// runs after the direct fields and the air conditioning split are read, but before
				// export and type T, which it leaves untouched.
				if (aTsys.getUnit().getUnitType() == UnitTypeEn.EHSC && eps.mTypeSEren > 0 && eps.mHwsEren == 0) {
					eps.mHwsEren = eps.mTypeSEren;
					eps.mTypeSEren = 0;
				}


				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "export_eren", 0.0);
				eps.setExportEren(float_txt);

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "type_T_eren", 0.0);
				eps.setTypeTEren(float_txt);


				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "collectors_area", 0.0);
				eps.mCollectorsArea = float_txt;

				float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "productivity", 0.0);
				eps.mProductivity = float_txt;

				// When "has_battery" is missing, the system is loaded with no battery.
				eps.mHasBattery = XMLTools.getChildrenBoolValueInNode(ts_node, "has_battery", false);
				aTsys.addSystem(eps);
			}
			else if (stype == TechnicalSystemTypeEn.ePOOL_HEATING.toValue()) {
				PoolHeatingTSystem psys = new PoolHeatingTSystem(aTsys);
				// Size and capacity
				double double_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "power", 0.0);
				psys.m_power = double_txt;

				double_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "efficiency", 0.0);
				psys.m_efficiency = double_txt;

				// For pool heating, the SCOP, heat pump and default efficiency flags all default
				// to true, unlike the air conditioning branch where "is_scop" defaults to false.
				boolean bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_scop", true);
				psys.m_isScop = bool_txt;

				double_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "portion", 0.0);
				psys.m_neccPortion = double_txt;

				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "use_eren_pump", true);
				psys.m_useHeatPumpEren = bool_txt;

				bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "default_efficiency", true);
				psys.m_isDefaultEfficiency = bool_txt;

				aTsys.addSystem(psys);
			}
		}
		else {
			AirConditioningTSystem actsys = new AirConditioningTSystem(aTsys);
			double float_txt;
			String str_txt;
			// The stored type tells heating from cooling, because both are loaded by this same
			// branch.
			TechnicalSystemTypeEn type = TechnicalSystemTypeEn.fromValue(stype);
			actsys.setStype(type);
			// Size and capacity
			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "heating_power_output", 0.0);
			actsys.setHeatingPowerOutput(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "cooling_power_output", 0.0);
			actsys.setCoolingPowerOutput(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "heating_efficiency", 100);
			actsys.setHeatingEfficiency(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "cooling_efficiency", 100);
			actsys.setCoolingEfficiency(float_txt);

			// A missing sub type defaults to the value 4.
			int int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "hc_system_sub_type", 4);
			actsys.setHcSystemSubType(AirConditioningSubTypeEn.fromValue(int_txt));

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "heating_percentage", 100);
			actsys.setHeatingPercentage(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "cooling_percentage", 100);
			actsys.setCoolingPercentage(float_txt);

			boolean bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_all_area_of_influence", false);
			actsys.setAllAreaOfInfluence(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_default_yield", false);
			actsys.setDefaultYield(bool_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "influence_area", 0.0);
			actsys.setInfluenceArea(float_txt);

			// "NONE" is the marker for no formula and is stored as null. Any other text, including
			// an empty string, is kept as a formula.
			str_txt = XMLTools.getChildrenStringValueInNode(ts_node, "influence_area_formula", "NONE");
			if (str_txt.equals("NONE"))
				actsys.setInfluenceAreaFormula(null);
			else
				actsys.setInfluenceAreaFormula(str_txt);

			// Every "influence_space" child is added in document order. When there are none, no
			// influence space is added.
			Elements infl_node = XMLTools.findChildrenInNode(ts_node, "influence_space");
			for (int x = 0; x < infl_node.size(); x++) {
				Element elm = infl_node.get(x);
				actsys.addInfluenceSpace(elm.getValue());
			}

			// The same "NONE" to null rule as the influence area formula applies here.
			str_txt = XMLTools.getChildrenStringValueInNode(ts_node, "cooling_percentage_formula", "NONE");
			if (str_txt.equals("NONE"))
				actsys.setCoolingPercentageFormula(null);
			else
				actsys.setCoolingPercentageFormula(str_txt);

			// The same "NONE" to null rule applies to the heating formula.
			str_txt = XMLTools.getChildrenStringValueInNode(ts_node, "heating_percentage_formula", "NONE");
			if (str_txt.equals("NONE"))
				actsys.setHeatingPercentageFormula(null);
			else
				actsys.setHeatingPercentageFormula(str_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "makes_heating", false);
			actsys.setMakesHeating(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "makes_cooling", false);
			actsys.setMakesCooling(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "known_hhp_data", false);
			actsys.setKnownHhpData(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "known_spf_data", false);
			actsys.setKnownSpfData(bool_txt);

			int_txt = XMLTools.getChildrenIntValueInNode(ts_node, "hp_transfer_type", 1);
			actsys.setTransferType(HeatPumpTransferTypeEn.fromValue(int_txt));

			// The same defaults of 120.0 and 2.7 apply to both the heating and cooling heat pump
			// figures.
			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "hp_hhp", 120.0);
			actsys.setHhpHeating(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "hp_spf", 2.7);
			actsys.setSpfHeating(float_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "use_heat_pump_eren", false);
			actsys.setUseHeatPumpHeatingEren(bool_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "hp_hhp_cooling", 120.0);
			actsys.setHhpCooling(float_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(ts_node, "hp_spf_cooling", 2.7);
			actsys.setSpfCooling(float_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "use_heat_pump_eren_cooling", false);
			actsys.setUseHeatPumpCoolingEren(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "hp_qusable_equal_necc", false);
			actsys.setQusableEqualNecc(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "hp_spf_equal_eff", false);
			actsys.setSpfEqualCop(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_scop", false);
			actsys.setIsSCOP(bool_txt);

			bool_txt = XMLTools.getChildrenBoolValueInNode(ts_node, "is_seer", false);
			actsys.setIsSEER(bool_txt);

			aTsys.addSystem(actsys);
		}
	} // end createFromXml_TechnicSystemInt()
}
