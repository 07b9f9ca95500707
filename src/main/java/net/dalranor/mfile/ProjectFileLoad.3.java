package net.dalranor.mfile;
import java.util.ArrayList;
import java.util.List;
import net.dalranor.mbdata.ProfileDBase;
import net.dalranor.mbdata.XMLTools;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureJustificationEn;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;
import net.dalranor.mproj.project.den.BuildingSituationTypeEn;
import net.dalranor.mproj.project.den.ElectricCarChargerTypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.mproj.project.recs.den.ActivityTypeEn;
import net.dalranor.mproj.project.recs.den.EquipmentTypeEn;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;
import net.dalranor.mproj.project.reh.den.UnitSituationEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.utils.EUserException;
import nu.xom.Element;
import nu.xom.Elements;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ProjectFileLoad implements IRunnableWithProgress {

	private double fileVersion = 1.;
	private Project mProject = null;
	private String dbTmpPath = null;


	@SuppressWarnings("deprecation")
	private void createUnitData(Element aElement)
			throws EUserException {
		Unit unit = new Unit(mProject);
		this.mProject.addFraction(unit);

		//old project files
		if (this.fileVersion < 3.1) {
			unit.setVar("CONSIDER_EXPORT_ELECTRICITY", false);
		}

		String text = XMLTools.getChildrenStringValueInNode(
				aElement, "name", "-");
		unit.setName(text);

		int intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "fraction_id", 1);
		unit.setUnitID(intValue);

		intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "number_rooms", 1);
		unit.setNumberRooms(intValue);

		intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "number_rooms_hot_water", -1);
		unit.setNumberRoomsHw(intValue);

		text = XMLTools.getChildrenStringValueInNode(
				aElement, "description", "");
		unit.setDescription(text);

		text = XMLTools.getChildrenStringValueInNode(
				aElement, "solutions_resume", "");
		unit.setSolutionsResume(text);

		text = XMLTools.getChildrenStringValueInNode(
				aElement, "notes", "");
		unit.setNotes(text);

		text = XMLTools.getChildrenStringValueInNode(
				aElement, "conclusion", "");
		unit.setConclusion(text);

		text = XMLTools.getChildrenStringValueInNode(
				aElement, "commercial_designation", "");
		unit.setCommercialDesignation(text);

		intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "certificate_all_building", 2);
		unit.setCertificateAllBuildingValue(intValue);

		intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "building_situation", 1);
		unit.setBuildingSituation(BuildingSituationTypeEn.fromValue(intValue));

		boolean boolValue = XMLTools.getChildrenBoolValueInNode(aElement,
				"can_change_improvements", false);
		unit.m_mayAutoChangeImprovements = boolValue;

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "occupied_by_public_entity",
				false);
		unit.mUnitOccupiedByPublicEntity = boolValue;

		//public entities
		text = XMLTools.getChildrenStringValueInNode(aElement, "id_dpce", "");
		unit.mDpceID = text;

		//car charger type
		intValue = XMLTools.getChildrenIntValueInNode(aElement,
				"electric_car_charger_type", 0);
		unit.mElectricCarChargerType = ElectricCarChargerTypeEn.fromValue(intValue);

		Elements lElements = XMLTools.findChildrenInNode(aElement, "not_heated_place");
		for (int i=0; i<lElements.size(); i++) {
			Element lElementFrac = lElements.get(i);
			this.createFromXml_NHPlace(unit,lElementFrac);
		}

		//get the windows
		lElements = XMLTools.findChildrenInNode(aElement, "window");
		for (int i=0; i<lElements.size(); i++) {
			Element lElementFrac = lElements.get(i);
			this.createFromXml_Window(unit, null, lElementFrac);
		}

		// building type: stored as text in file version 1.0, as a number otherwise
		if (this.fileVersion == 1.) {
			text = XMLTools.getChildrenStringValueInNode(aElement, "building_type");
			unit.setUnitType(UnitTypeEn.fromString(text));
		} else {
			intValue = XMLTools.getChildrenIntValueInNode(aElement, "building_type", 1);
			unit.setUnitType(UnitTypeEn.fromValue(intValue));
		}

		text = XMLTools.getChildrenStringValueInNode(aElement, "building_usage", "");
		unit.setUnitUsage(text);

		intValue = XMLTools.getChildrenIntValueInNode(aElement, "number_floors", 1);
		unit.setNumberFloors(intValue);

		intValue = XMLTools.getChildrenIntValueInNode(aElement, "number_bodies", 1);
		unit.setNumberBodies(intValue);

		text = XMLTools.getChildrenStringValueInNode(aElement, "principal_orientation", "N");
		unit.setPrincipalOrientation(OrientationEn.fromString(text));

		Elements e_ventilations = aElement.getChildElements("ventilation");
		if (e_ventilations.size() > 0) {
			Element e_v = e_ventilations.get(0);
			this.createFromXml_Ventilation(unit, e_v);
		}

		double doubleValue = XMLTools.getChildrenDoubleValueInNode(
				aElement, "hot_water_necc", 0.0);
		unit.setHotWaterNecc(doubleValue);

		boolValue = XMLTools.getChildrenBoolValueInNode(
				aElement, "is_hot_water_vol_by_person", true);
		unit.setHotWaterNeccByPeople(boolValue);

		text = XMLTools.getChildrenStringValueInNode(aElement,
				"hot_water_volume_justification", "");
		unit.setHotWaterVolumeJustification(text);

		// fraction size
		e_ventilations = aElement.getChildElements("fraction_size");
		if (e_ventilations.size() > 0) {
			Element e_ventilation = e_ventilations.get(0);
			this.createFromXml_FractionSize(unit, e_ventilation);
		}


		e_ventilations = aElement.getChildElements("surrounding");
		for (int i=0; i<e_ventilations.size(); i++) {
			Element e_surrounding = e_ventilations.get(i);
			this.createFromXml_Surrounding(unit, e_surrounding);
		}

		text = XMLTools.getChildrenStringValueInNode(aElement, "hws_notes", "");
		unit.setHotWaterSystemNotes(text);

		text = XMLTools.getChildrenStringValueInNode(aElement, "ac_notes", "");
		unit.setAirConditioningNotes(text);

		text = XMLTools.getChildrenStringValueInNode(aElement, "image_path", "NONE");
		if (!text.equals("NONE")) {
			String realPath = this.createAbsolutePath(text);
			unit.setImagePath(realPath);
		}

		// inertia
		e_ventilations = aElement.getChildElements("inertia");
		if (e_ventilations.size() > 0) {
			Element e_inertia = e_ventilations.get(0);
			this.createFromXml_Inertia(unit, e_inertia);
		}

		boolValue = XMLTools.getChildrenBoolValueInNode(
				aElement, "is_improvement_measure", false);
		unit.setIsImprovementMeasure(boolValue);

		intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "improvement_associated_with_id", -1);
		unit.setImprovementAssociatedToFId(intValue);

		intValue = XMLTools.getChildrenIntValueInNode(
				aElement, "not_existing_measure_justf", 1);
		unit.setNonExistingMeasureJustification(ImprovementMeasureJustificationEn.fromValue(intValue));

		e_ventilations = aElement.getChildElements("improvement_measure");
		for (int i=0; i<e_ventilations.size(); i++) {
			Element e_imp = e_ventilations.get(i);
			this.createFromXml_ImprovementMeasure(unit, e_imp);
		}

		text = XMLTools.getChildrenStringValueInNode(
				aElement, "general_improvement_notes", "");
		unit.setGeneralImprovementNotes(text);

		text = XMLTools.getChildrenStringValueInNode(aElement,
				"latitud", "");
		unit.setLatitude(text);

		text = XMLTools.getChildrenStringValueInNode(aElement,
				"longitud", "");
		unit.setLongitude(text);

		text = XMLTools.getChildrenStringValueInNode(aElement,
				"police_number", "");
		unit.setPoliceNumber(text);

		text = XMLTools.getChildrenStringValueInNode(aElement,
				"door_number", "");
		unit.setDoorNumber(text);

		doubleValue = XMLTools.getChildrenDoubleValueInNode(aElement,
				"maintenance_cost", 0);
		unit.setCurrentAnnualMaintenance(doubleValue);

		unit.mWindowsAllowNocturneCooling =
				XMLTools.getChildrenBoolValueInNode(aElement,
						"windows_allow_nocturne_cooling", true);
		Elements lProfileVarsNode =
				XMLTools.findChildrenInNode(aElement, "user_vars");
		if (lProfileVarsNode.size() > 0) {
			Elements lProfileVarNodes = 
					XMLTools.findChildrenInNode(lProfileVarsNode.get(0), "user_var");
			for(int j=0; j<lProfileVarNodes.size(); j++){
				Element e_userVar = lProfileVarNodes.get(j);
				this.createFromXml_PreferenceKey(e_userVar, null, unit);
			}
		}

		// number floors body (-1 for old files where the body height equals the building)
		intValue = XMLTools.getChildrenIntValueInNode(aElement, "number_floors_body", 1);
		unit.setNumberFloorsBody(intValue);

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "body_height_equals_building", false);
		if (boolValue && this.fileVersion < 2) {
			unit.setNumberFloorsBody(-1);
		}

		intValue = XMLTools.getChildrenIntValueInNode(aElement, "fraction_situation", 1);
		unit.setUnitSituation(UnitSituationEn.fromValue(intValue));

		text = XMLTools.getChildrenStringValueInNode(aElement, "solar_notes", "");
		unit.setSolarSystemNotes(text);

		text = XMLTools.getChildrenStringValueInNode(aElement, "electricity_notes", "");
		unit.setElectricityProductionNotes(text);

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "hidric_certification", false);
		unit.setHydricCertification(boolValue);

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "insulation_rt_025", true);
		unit.setHwInsulationRt025(boolValue);

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "has_gas_supply", false);
		unit.setHasGasSupply(boolValue);

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "are_all_spaces_principal", true);
		unit.setAreAllSpacesPrincipal(boolValue);

		intValue = XMLTools.getChildrenIntValueInNode(aElement, "gas_type", 1);
		unit.setGasType(NetworkGasTypeEn.fromValue(intValue));

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "mayAutoChangeImprovements", true);
		unit.m_mayAutoChangeImprovements = boolValue;

		// units that are not improvement measures may always change improvements
		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "isPossibleToChangeImprovements", false);
		unit.mIsPossibleToChangeImprovements = boolValue;
		if (!unit.mIsImprovementMeasure) {
			unit.mIsPossibleToChangeImprovements = true;
		}

		//automatically change results for an improvement measure
		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "isGlobalResultsMeasureAutomatic", false);
		unit.mIsGlobalResultsMeasureAutomatic = boolValue;

		// thermal bridges data
		lElements = aElement.getChildElements("lt_bridge");
		for (int i=0; i<lElements.size(); i++) {
			Element lElementFrac = lElements.get(i);
			this.createFromXml_RehThermalBridge(unit, lElementFrac);
		}

		// unit types
		intValue = XMLTools.getChildrenIntValueInNode(aElement,
				"fraction_usage_type", 1);
		unit.setUnitUsageType(UnitUsageTypeEn.fromValue(intValue));

		//audit
		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "is_audit", false);
		unit.setAudit(boolValue);

		//windows all glass number
		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "is_all_window_glass_number_fixed", true);
		unit.setAllWindowGlassNumberFixed(boolValue);

		intValue = XMLTools.getChildrenIntValueInNode(aElement, "all_window_glass_number", 2);
		unit.setAllWindowGlassNumber(intValue);

		unit.mWindowShadingSummerEqualWinter = XMLTools.getChildrenBoolValueInNode(aElement,
				"window_shading_summer_equal_winter", true);

		unit.mSurroundingShadingSummerEqualWinter =
				XMLTools.getChildrenBoolValueInNode(aElement,
						"surrounding_shading_summer_equal_winter", true);

		unit.mSimplifiedWindowShading =
				XMLTools.getChildrenBoolValueInNode(aElement,
						"simplified_window_shading", true);

		unit.mSimplifiedSurroundingShading =
				XMLTools.getChildrenBoolValueInNode(aElement,
						"simplified_surrounding_shading", true);

		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "has_nocturne_occupation", true);
		unit.setNocturneOccupation(boolValue);

		// RECS data
		lElements = aElement.getChildElements("recs_data");
		if (lElements.size() > 0) {
			Element recsDataElements =  lElements.get(0);

			// create a base recs data object
			RECSAuxCalc.createBaseRecsData(unit);

			UnitRecsData lRecsData = unit.getRecsData();

			boolValue = XMLTools.getChildrenBoolValueInNode(recsDataElements, "specific_poluent_em", true);
			lRecsData.mSpecificPollutantEm = boolValue;

			intValue = XMLTools.getChildrenIntValueInNode(recsDataElements, "activity_type", 4);
			ActivityTypeEn activityType = ActivityTypeEn.fromValue(intValue);
			lRecsData.mActivityType = activityType;

			if (this.fileVersion < 2) {

				int occupants = XMLTools.getChildrenIntValueInNode(recsDataElements, "occupants", 3);
				String occProfile = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_occ_profile_name", "");

				setOccElementsProfile(unit, occProfile);
				setElementsActivity(unit, activityType);
				setOccNumber(unit, occupants);
				setElementsUsageType(unit, unit.getUnitUsageType());

				text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_tz_lighting_profile_name", "");
				setTZoneIluminationProfile(unit, text);

				text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_comp_lighting_profile_name", "");
				setCZoneIluminationProfile(unit, text);

				doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "prof_comp_lighting_hours", -1.);
				setCZoneIluminationHours(unit, doubleValue);
			}

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "prof_spot_cz_lighting_hours", -1.);
			lRecsData.mSpotCZLightingHours = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "prof_external_lighting_hours", -1.);
			lRecsData.mExternalLightingHours = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "prof_comp_lighting_hours", -1.);
			lRecsData.mCompLightingHours = doubleValue;

			text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_heating_profile_name", "");
			lRecsData.mHeatingProfileName = text;

			text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_cooling_profile_name", "");
			lRecsData.mCoolingProfileName = text;

			boolValue = XMLTools.getChildrenBoolValueInNode(recsDataElements, "consider_climatization_with_occupation", false);
			lRecsData.setConsiderAirConditioningWithOccupation(boolValue);

			text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_spot_tz_lighting_profile_name", "");
			lRecsData.mSpotTZLightingProfileName = text;

			text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_spot_cz_lighting_profile_name", "");
			lRecsData.mSpotCZLightingProfileName = text;

			text = XMLTools.getChildrenStringValueInNode(recsDataElements, "prof_external_lighting_profile_name", "");
			lRecsData.mExternalLightingProfileName = text;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "spot_tz_lighting", 0.);
			lRecsData.mSpotTZLighting = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "spot_tz_lighting_heat_red", 0.);
			lRecsData.mSpotTZLightingHeatRed = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "spot_cz_lighting", 0.);
			lRecsData.mSpotCZLighting = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "external_lighting", 0.);
			lRecsData.mExternalLighting = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "hot_water_consumption", 0.);
			lRecsData.mHotWaterConsumption = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "hot_water_temp", 0.);
			lRecsData.mHotWaterTemp = doubleValue;

			// older files keep the pool data inside the RECS data
			if (this.fileVersion < 3.4) {
				doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements,
						"pool_water_consumption", 0.);
				unit.setPoolWaterConsumption(doubleValue);

				doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements,
						"pool_water_temp", 0.);
				unit.setPoolWaterTemp(doubleValue);

				doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements,
						"pool_water_rec", 0.);
				unit.setPoolWaterRec(doubleValue);

				doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements,
						"pool_water_rec_temp", 0.);
				unit.setPoolWaterRecTemp(doubleValue);

				boolean hasPool = false;
				if (unit.getPoolHotWaterEnergy()>0) {
					hasPool = true;
				}
				unit.setHasPoolHeating(hasPool);

				unit.setPoolDaysOpenByOccupationProfile(true);
			}

			boolValue = XMLTools.getChildrenBoolValueInNode(recsDataElements, "ref_ventilation_data_auto", true);
			lRecsData.mRefVentilationDataAuto = boolValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "heating_set_point", 20.);
			lRecsData.mHeatingSetPoint = doubleValue;

			doubleValue = XMLTools.getChildrenDoubleValueInNode(recsDataElements, "cooling_set_point", 25.);
			lRecsData.mCoolingSetPoint = doubleValue;

			boolValue = XMLTools.getChildrenBoolValueInNode(recsDataElements, "auto_ventilation_equipment", false);
			lRecsData.mAutoVentilationEquipment = boolValue;

			boolValue = XMLTools.getChildrenBoolValueInNode(recsDataElements, "hot_water_only_with_occupation", false);
			lRecsData.mHotWaterOnlyWithOccupation = boolValue;

			//read project Equipment
			lElements = recsDataElements.getChildElements("equipments");
			if (lElements.size()>0) {
				Element equipmentsElements = lElements.get(0);

				// read equipments
				List<Equipment> equipmentLst = new ArrayList<>();

				Elements equipmentElements = equipmentsElements.getChildElements("equipment");
				for (int i=0; i<equipmentElements.size(); i++) {

					Element equipmentElement = equipmentElements.get(i);
					Equipment lEquipment = new Equipment(unit);

					intValue = XMLTools.getChildrenIntValueInNode(equipmentElement, "equip_type", 11);
					lEquipment.equipType = EquipmentTypeEn.fromValue(intValue);

					text = XMLTools.getChildrenStringValueInNode(
							equipmentElement, "name", "");
					lEquipment.name = text;

					intValue = XMLTools.getChildrenIntValueInNode(equipmentElement, "nparts", 1);
					lEquipment.nparts = intValue;

					doubleValue = XMLTools.getChildrenDoubleValueInNode(equipmentElement,
							"absorbed_power", 100.);
					lEquipment.absorbedPower = doubleValue;

					doubleValue = XMLTools.getChildrenDoubleValueInNode(equipmentElement,
							"standby_absorbed_power", 100.);
					lEquipment.standbyAbsorbedPower = doubleValue;

					intValue = XMLTools.getChildrenIntValueInNode(equipmentElement,
							"_ID_", 0);
					lEquipment.m_objectNumberId = intValue;

					boolValue = XMLTools.getChildrenBoolValueInNode(equipmentElement,
							"in_thermal_zone", true);
					lEquipment.inThermalZone = boolValue;

					doubleValue = XMLTools.getChildrenDoubleValueInNode(equipmentElement,
							"power_reduction", 1.);
					lEquipment.powerReduction = doubleValue;

					text = XMLTools.getChildrenStringValueInNode(equipmentElement,
							"usage_profile", "");
					lEquipment.usageProfile = text;

					doubleValue = XMLTools.getChildrenDoubleValueInNode(equipmentElement,
							"usage_profile_hours", -1.);
					lEquipment.usageProfileHours = doubleValue;

					//fuels
					List<Fuel> fuelLst = this.mProject.getFuelLst();
					intValue = XMLTools.getChildrenIntValueInNode(equipmentElement,
							"fuel_id", 1);
					for(Fuel fuel: fuelLst){
						if(fuel.id==intValue){
							lEquipment.fuel = fuel;
							break;
						}
					}

					boolValue = XMLTools.getChildrenBoolValueInNode(equipmentElement,
							"by_density", false);
					lEquipment.byDensity = boolValue;

					equipmentLst.add(lEquipment);
				}
				//set unit equipment
				unit.getRecsData().mEquipmentLst = equipmentLst;
			}

			List<UsageProfile> fprofLst = ProfileDBase.getProfileLst(unit.getName(), this.dbTmpPath);
			unit.getRecsData().mUsageProfiles = fprofLst;
		}

		// bridges option
		boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "aggravateAllWallsUForLTB", false);
		unit.mAggravateAllWallsUForLTB = boolValue;

		// pool data stored in the unit
		if (this.fileVersion > 3.3) {
			doubleValue = XMLTools.getChildrenDoubleValueInNode(aElement, "pool_water_consumption", 0.);
			unit.setPoolWaterConsumption(doubleValue);

			doubleValue = XMLTools.getChildrenDoubleValueInNode(aElement, "pool_water_temp", 0.);
			unit.setPoolWaterTemp(doubleValue);

			doubleValue = XMLTools.getChildrenDoubleValueInNode(aElement, "pool_water_rec", 0.);
			unit.setPoolWaterRec(doubleValue);

			doubleValue = XMLTools.getChildrenDoubleValueInNode(aElement, "pool_water_rec_temp", 0.);
			unit.setPoolWaterRecTemp(doubleValue);

			//pool extra data
			intValue = XMLTools.getChildrenIntValueInNode(aElement, "pool_number_days_open", 120);
			unit.setPoolNumberDaysOpen(intValue);
			boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "pool_days_open_by_occupation_profile", false);
			unit.setPoolDaysOpenByOccupationProfile(boolValue);
			boolValue = XMLTools.getChildrenBoolValueInNode(aElement, "has_pool_heating", false);
			unit.setHasPoolHeating(boolValue);

		}

		//Potential auto calc
		unit.mPotentialAutoCalculation = XMLTools.getChildrenBoolValueInNode(
				aElement, "potential_auto_calculation", false);

		if (unit.getUnitType()==UnitTypeEn.ESSC) {
			if( unit.getRecsData()==null) {
				// create a base recs data object
				RECSAuxCalc.createBaseRecsData(unit);
			}
		}

		Elements e_tSystems = aElement.getChildElements("technic_system");
		for (int i=0; i<e_tSystems.size(); i++) {
			Element e_t = e_tSystems.get(i);
			this.createFromXml_TechnicSystem(unit, e_t);
		}

		// files before 2.0: copy the minimum total EREN to the solar systems
		if (this.fileVersion < 2) {
			//set this value to all the technical systems
			double minTotalEren = unit.getDoubleVar("MIN_TOTAL_EREN", 0.0);
			for (TechnicalSystem tsy : unit.getTechnicalSystemLst()) {
				for (TechnicalSystemInt tsi : tsy.getSystemLst()) {
					if (tsi.getSystemType() == TechnicalSystemTypeEn.eSOLAR) {
						SolarTSystem stsi = (SolarTSystem) tsi;
						stsi.setStandardEsolar(minTotalEren);
					}
				}
			}
		}
		// files before 4.3: no public entity occupation from process year 2019 on
		if (this.fileVersion < 4.3 && unit.mUnitOccupiedByPublicEntity
				&& mProject.getProcessYear() >= 2019) {
			unit.mUnitOccupiedByPublicEntity = false;
		}
		// files before 4.5: allow nocturne cooling with several exposed facades or extraction ducts
		if (this.fileVersion < 4.5
				&& unit.getVentilation() != null
				&& unit.getVentilation().getVen15242() != null) {
			VentilationEN15242 ven = unit.getVentilation().getVen15242();
			boolean hasExtractions = false;
			for (VentilationEN15242.PassiveDuct duct : ven.getDuctLst()) {
				if (duct.mIsExtraction) {
					hasExtractions=true;
					break;
				}
			}
			if (ven.getNExposedFacades()>1 || hasExtractions) {
				unit.mWindowsAllowNocturneCooling=true;
			}
		}
	}

}
