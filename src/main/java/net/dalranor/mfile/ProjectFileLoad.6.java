package net.dalranor.mfile;

import java.util.ArrayList;
import java.util.List;
import net.dalranor.mbdata.XMLTools;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.improvements.den.ImprovementAssociationMeasureEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureResumeEn;
import net.dalranor.mproj.inertia.Inertia;
import net.dalranor.mproj.inertia.InertiaMassElement;
import net.dalranor.mproj.inertia.den.InertiaElementTypeEn;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.reh.den.EmissivityEn;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.mproj.thermalbridges.den.PavementInsulationPosEn;
import net.dalranor.mproj.thermalbridges.den.SoilTypeEn;
import nu.xom.Element;
import nu.xom.Elements;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ProjectFileLoad implements IRunnableWithProgress {

	private Project mProject = null;

	/**
	 * Builds one improvement measure from its XML node and adds it to the given unit. A missing
	 * child takes the default passed to its reader, so older files with fewer fields still load.
	 */
	private void createFromXml_ImprovementMeasure(Unit aUnit, Element aElement) {
		ImprovementMeasure measure = new ImprovementMeasure();

		// Set Description
		String str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"description_resume", "");
		measure.setDescriptionResume(str_txt);

		// Set Notes
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "notes",
				"");
		measure.setNotes(str_txt);

		int int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"associated_with", 1);
		measure.setAssociatedWith(ImprovementAssociationMeasureEn
				.fromValue(int_txt));
		int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"associated_with_sub", 1);
		measure
				.setAssociatedWithSub(ImprovementMeasureResumeEn.fromValue(int_txt));

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"designation", "");
		measure.setDesignation(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"description", "");
		measure.setDescription(str_txt);

		double float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"quantity", 1);
		measure.setQuant(float_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "unit",
				"");
		measure.setUnit(str_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"unit_price", 1);
		measure.setUnitPrice(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"measure_cost", -1);
		measure.setMeasureCost(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"anual_man_cost", 0);
		measure.setAnnualManCost(float_txt);

		// This is the only read here with no default argument, so a missing child gets whatever
		// the two-argument reader returns.
		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_measure_to_consider_in_final");
		measure.setMeasureToConsiderInFinal(bool_txt);

		int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"virtual_fraction_id", -1);
		measure.setVirtualFractionId(int_txt);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_global_results_measure", false);
		measure.setGlobalResultsMeasure(bool_txt);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_measure_cost_automatic", false);
		// These two flags are set straight on the fields because there are no setters for them in
		// this code.
		measure.mIsMeasureCostAutomatic = bool_txt;
		
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_measure_maintenance_cost_automatic", false);
		measure.mIsMeasureMaintenanceCostAutomatic = bool_txt;
		
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "enr", false);
		measure.setEnrBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "ter", false);
		measure.setTerBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "acu", false);
		measure.setAcuBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "pat", false);
		measure.setPatBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "qai", false);
		measure.setQaiBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "seg", false);
		measure.setSegBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "fim", false);
		measure.setFimBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "ren", false);
		measure.setRenBen(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "vis", false);
		measure.setVisBen(bool_txt);

		// and assign to unit
		measure.setUnitAssociated(aUnit);
		aUnit.addImprovementMeasure(measure);
	}

	/**
	 * Builds the unit's inertia from its XML node. Mass elements are loaded first, then the flags,
	 * and only then is the finished object set on the unit.
	 */
	private void createFromXml_Inertia(Unit unit, Element element) {
		Inertia inertia = new Inertia(unit);
		Elements el_lst = element.getChildElements(
				"inertia_elements");
		// Only the first inertia_elements child is used; any later ones are ignored.
		if (el_lst.size() > 0) {
			createFromXml_InertiaElement(inertia, el_lst.get(0));
		}

		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"is_hardcoded", true);
		inertia.setHarcoded(bool_txt);

		// The value is read as a double and truncated to an int before the enum lookup, so a
		// stored value of 2.0 or 2.7 both give 2.
		int int_txt = (int) XMLTools.getChildrenDoubleValueInNode(element,
				"hardcoded_inertia", 2);
		inertia.setHardInertia(InertiaEn.fromValue(int_txt));
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "user_defined",
				true);
		inertia.m_userDefined = bool_txt;

		bool_txt = XMLTools
				.getChildrenBoolValueInNode(element, "weak_roof", false);
		inertia.m_weakRoof = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "weak_floor",
				false);
		inertia.m_weakFloor = bool_txt;

		bool_txt = XMLTools
				.getChildrenBoolValueInNode(element, "weak_wall", false);
		inertia.m_weakWall = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"strong_floor_roof", false);
		inertia.m_strongFloorRoof = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"strong_roof_surface", false);
		inertia.m_strongRoofSurface = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"strong_floor_surface", false);
		inertia.m_strongFloorSurface = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"strong_interior_wall", false);
		inertia.m_strongInteriorWall = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"strong_external_wall", false);
		inertia.m_strongExternalWall = bool_txt;

		bool_txt = XMLTools.getChildrenBoolValueInNode(element,
				"strong_internal_wall", false);
		inertia.m_strongInternalWall = bool_txt;
		unit.setInertia(inertia);
	}

	/**
	 * Adds one mass element for each "element" child, in document order. No children means no
	 * elements are added.
	 */
	private void createFromXml_InertiaElement(Inertia inertia, Element element) {
		Elements el_lst = element
				.getChildElements("element");
		for (int x = 0; x < el_lst.size(); x++) {
			Element elm = el_lst.get(x);
			InertiaMassElement inertiaElement = new InertiaMassElement();
			int _id = XMLTools.getChildrenIntValueInNode(elm,
					"_ID_", -1);
			// -1 means the child was missing, and the new element keeps its own id. Any other
			// value overwrites it, so stored references to this id stay valid.
			if (_id != -1) {
				inertiaElement.m_objectNumberId = _id;
			}
			String str_txt = XMLTools.getChildrenStringValueInNode(elm, "name",
					"-");
			inertiaElement.setName(str_txt);
			double float_txt = XMLTools
					.getChildrenDoubleValueInNode(elm, "area", 0);
			inertiaElement.setArea(float_txt);
			str_txt = XMLTools.getChildrenStringValueInNode(elm,
					"area_formula", "");
			inertiaElement.setAreaFormula(str_txt);

			int int_txt = XMLTools.getChildrenIntValueInNode(elm,
					"element_type", 3);
			inertiaElement.setElementType(InertiaElementTypeEn
					.fromValue(int_txt));

			float_txt = XMLTools.getChildrenDoubleValueInNode(elm, "mass", 50);
			inertiaElement.setMass(float_txt);
			str_txt = XMLTools.getChildrenStringValueInNode(elm,
					"mass_formula", "");
			inertiaElement.setMassFormula(str_txt);

			float_txt = XMLTools.getChildrenDoubleValueInNode(elm, "coeff", 1);
			inertiaElement.setCoeff(float_txt);

			inertia.addMassElement(inertiaElement);
		}
	}

	/**
	 * Builds one surrounding and adds it to the unit. mProject must already hold its solutions
	 * before this runs, or the solution lookup cannot find a match.
	 */
	private void createFromXml_Surrounding(Unit aUnit, Element aElement) {
		Surrounding surrounding = new Surrounding(aUnit);

		int _id = XMLTools.getChildrenIntValueInNode(aElement,
				"_ID_", -1);
		// Same rule as for inertia elements: the stored id replaces the generated one only when it
		// is present.
		if (_id != -1) {
			surrounding.setObjectNumberId(_id);
		}

		String str_txt = XMLTools.getChildrenStringValueInNode(aElement, "name",
				"-");
		surrounding.setName(str_txt);

		int int_txt = XMLTools.getChildrenIntValueInNode(aElement, "type", 1);
		surrounding.setType(SurroundingTypeEn.fromValue(int_txt));

		int_txt = XMLTools.getChildrenIntValueInNode(aElement, "place_type", 1);
		surrounding.setPlaceType(SurroundingPlaceTypeEn.fromValue(int_txt));

		double float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"area", 0);
		surrounding.setArea(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "width", 1);
		surrounding.setWidth(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "height", 1);

		surrounding.setHeight(float_txt);

		// If is_hardcoded_area exists, clear the values that are not used:
		// the area when not hardcoded, otherwise width and height
		String result = XMLTools.getChildrenStringValueInNode(aElement,
				"is_hardcoded_area");
		// Only files that carry an is_hardcoded_area child get the clean-up below; without it,
		// area, width and height all stay as read.
		if (result != null) {
			boolean bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
					"is_hardcoded_area");

			if (!bool_txt) {
				// Area value must be calculated
				surrounding.setArea(-1);
			} else {
				// A hardcoded area makes width and height unused, so both are zeroed and cannot be
				// mistaken for real dimensions.
				surrounding.setWidth(0);
				surrounding.setHeight(0);
			}
		}

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"area_formula", "");
		surrounding.setAreaFormula(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"orientation", "N");
		surrounding.setOrientation(OrientationEn.fromString(str_txt));
		int_txt = XMLTools.getChildrenIntValueInNode(aElement, "color_type", 1);
		surrounding.setColorType(ColorEn.fromValue(int_txt));
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"description", "");
		surrounding.setDescription(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"solution_code", "-");
		// The reader is given a default, so the null check only matters if the reader can still
		// return null.
		if (str_txt != null) {
			str_txt = str_txt.trim();
		}
		// The solution is looked up by its trimmed code. A missing child gives "-", so the lookup
		// result depends on how the solution list treats that code.
		SurroundingSolution sol = mProject.getSolutions()
				.getSurroundingSolutionByCode(str_txt);
		surrounding.setSolution(sol);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"real_color", "");
		surrounding.setRealColor(str_txt);

		int_txt = XMLTools.getChildrenIntValueInNode(aElement, "equal_parts", 1);
		surrounding.setEqualParts(int_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"tb_surrounding_associated", "-");
		surrounding.setThermalBridgeAssociatedSurr(str_txt);

		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_discount_windows", false);
		surrounding.setToDiscountWindows(bool_txt);

		List<String> w_lst = new ArrayList<String>();
		Elements it_lst = aElement
				.getChildElements("discount_window");
		for (int x = 0; x < it_lst.size(); x++) {
			Element elm = it_lst.get(x);
			// Each entry is trimmed so that whitespace or line breaks around the name do not
			// change the stored value.
			w_lst.add(elm.getValue().trim());
		}
		surrounding.setDiscountWindowLst(w_lst);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_discount_thermal_bridges", false);
		surrounding.setToDiscountThermalBridges(bool_txt);

		List<String> tb_lst = new ArrayList<String>();
		it_lst = aElement
				.getChildElements("discount_thermal_bridge");
		for (int x = 0; x < it_lst.size(); x++) {
			Element elm = it_lst.get(x);
			tb_lst.add(elm.getValue().trim());
		}
		surrounding.setDiscountThermalBridgesLst(tb_lst);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_discount_external_surroundings", false);
		surrounding.setToDiscountExternalSurroundings(bool_txt);

		List<String> es_lst = new ArrayList<String>();
		it_lst = aElement
				.getChildElements("discount_external_surr");
		for (int x = 0; x < it_lst.size(); x++) {
			Element elm = it_lst.get(x);
			es_lst.add(elm.getValue().trim());
		}
		surrounding.setDiscountExternalSurrLst(es_lst);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_discount_internal_surroundings", false);
		surrounding.setToDiscountInternalSurroundings(bool_txt);

		List<String> is_lst = new ArrayList<String>();
		// Internal surroundings are read from the same "discount_external_surr" children as the
		// external list above, so both lists come out with the same contents.
		it_lst = aElement
				.getChildElements("discount_external_surr");
		for (int x = 0; x < it_lst.size(); x++) {
			Element elm = it_lst.get(x);
			is_lst.add(elm.getValue().trim());
		}
		surrounding.setDiscountInternalSurrLst(is_lst);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"aggravate_u", false);
		surrounding.setAggravateUForATB(bool_txt);
		
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"aggravate_ultb", false);
		surrounding.m_aggravateUForLTB = bool_txt;
		
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"has_no_solar_gain", false);
		surrounding.setHasNoSolarGain(bool_txt);

		// NH Place Code; an unknown name falls back to the unit's first
		// not heated place
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"not_heated_place_code", "NONE");
		NHPlace lnhplace = null;
		// "NONE" is the default and the marker for no place, so no lookup is done for it.
		if (!str_txt.equals("NONE")) {
			lnhplace = aUnit.getNotHeatedPlaceByName(str_txt);
		}
		// A name that matches no not heated place falls back to the first one in the unit. If the
		// unit has none, the surrounding gets null. "NONE", or a missing child, always gives null.
		if (lnhplace == null && !str_txt.equals("NONE")) {
			List<NHPlace> nhplace_lst = aUnit.getNotHeatedPlaceLst();
			if (nhplace_lst.size() > 0) {
				lnhplace = nhplace_lst.get(0);
			}
		}
		surrounding.setNotHeatedPlace(lnhplace);

		// Alpha and BetaValues
		Surrounding surr = surrounding;

		float_txt = XMLTools
				.getChildrenDoubleValueInNode(aElement, "win_alpha_h", 0);
		surr.setWinterAlphaH(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"win_alpha_0", 0);
		surr.setWinterAlpha0(float_txt);
		float_txt = XMLTools
				.getChildrenDoubleValueInNode(aElement, "win_beta_e", 0);
		surr.setWinterBetaE(float_txt);
		float_txt = XMLTools
				.getChildrenDoubleValueInNode(aElement, "win_beta_d", 0);
		surr.setWinterBetaD(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"sum_alpha_h", 0);
		surr.setSummerAlphaH(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"sum_alpha_0", 0);
		surr.setSummerAlpha0(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"sum_beta_e", 0);
		surr.setSummerBetaE(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
				"sum_beta_d", 0);
		surr.setSummerBetaD(float_txt);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"sum_shading_equal_winter", true);
		surr.setSummerShadingEqualWinter(bool_txt);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"simplified_method", false);
		// The simplified_method value is stored as the existing building flag.
		surr.setExistingBuilding(bool_txt);

		int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"simplified_sum_shading", 1);
		surr.setExBuildSumShading(ExistingShadingEn.fromValue(int_txt));

		int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"simplified_win_shading", 1);
		surr.setExBuildWinShading(ExistingShadingEn.fromValue(int_txt));

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"ventilated_facade", false);
		surr.setVentilatedElement(bool_txt);

		// "strong_ventiladed" is the key as it is spelled in files; renaming it here would stop
		// old files from loading it.
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"strong_ventiladed", true);
		surr.setStrongVentilated(bool_txt);

		int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"emissivity", 1);
		surr.setEmissivity(EmissivityEn.fromValue(int_txt));
		
		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"is_with_soil_elment", false);
		surr.setWithSoilElement(bool_txt);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
				"surr_changed", true);
		surr.setSurrChanged(bool_txt);
		
		//Frame Air Permeability
		int_txt = XMLTools.getChildrenIntValueInNode(aElement,
				"frame_air_permeability", 1);
		surr.setFrameAirPermeability(FrameAirPermeabilityEn.fromValue(int_txt));
		
		// ISO13370 Data
		
		String string_txt = XMLTools.getChildrenStringValueInNode(aElement,
				"iso13370Obj", "NONE");
		
		// A missing iso13370Obj child, or the literal text "NONE", leaves the surrounding with no
		// soil data. Any other value builds a soil object from the sibling fields below, each with
		// its own default.
		if (string_txt.equals("NONE")) {
			surr.setWithSoilData(null);
		} else {
			ISO13370Object isoObj = new ISO13370Object(surr);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"gross_pavement_area", 0);
			isoObj.setGrossPavementArea(float_txt);
			
			string_txt = XMLTools.getChildrenStringValueInNode(aElement,
					"gross_pavement_area_formula", "NONE");
			// "NONE" is the stored marker for no formula and is turned back into null rather than
			// kept as text.
			if (string_txt.equals("NONE")) {
				isoObj.setGrossPavementAreaFormula(null);
			} else {
				isoObj.setGrossPavementAreaFormula(string_txt);
			}
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"outer_perimeter", 0);
			isoObj.setOuterPerimeter(float_txt);
			
			string_txt = XMLTools.getChildrenStringValueInNode(aElement,
					"outer_perimeter_formula", "NONE");
			if (string_txt.equals("NONE")) {
				isoObj.setOuterPerimeterFormula(null);
			} else {
				isoObj.setOuterPerimeterFormula(string_txt);
			}
			
			int_txt = XMLTools.getChildrenIntValueInNode(aElement,
					"soil_type", 4);
			isoObj.setSoilType(SoilTypeEn.fromValue(int_txt));
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"external_wall_thickness", 0.3);
			isoObj.setExternalWallThickness(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"floor_uf", 0.5);
			isoObj.setFloorUf(float_txt);
			
			int_txt = XMLTools.getChildrenIntValueInNode(aElement,
					"floor_insulation_pos", 1);
			isoObj.setFloorInsulationPos(PavementInsulationPosEn.fromValue(int_txt));
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"vertical_isulation_depth", 0.5);
			isoObj.setVerticalIsulationDepth(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"vertical_insulation_thickness", 0.03);
			isoObj.setVerticalInsulationThickness(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"vertical_insulation_lambda", 0.037);
			isoObj.setVerticalInsulationLambda(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"horizontal_isulation_width", 0.5);
			// The value read from horizontal_isulation_width is passed to the depth setter.
			isoObj.setHorizontalIsulationDepth(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"horizontal_insulation_thickness", 0.03);
			isoObj.setHorizontalInsulationThickness(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"horizontal_insulation_lambda", 0.037);
			isoObj.setHorizontalInsulationLambda(float_txt);
			
			bool_txt = XMLTools.getChildrenBoolValueInNode(aElement,
					"cave_pavement", false);
			isoObj.setCavePavement(bool_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"pavement_med_depth", 2.8);
			isoObj.setPavementMedDepth(float_txt);
			
			float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,
					"cave_ext_wall_uw", 0.5);
			isoObj.setCaveExtWallUw(float_txt);

			surr.setWithSoilData(isoObj);
		}
		
		
		
		// The surrounding is added only after all its fields, including soil data, are set.
		aUnit.addSurrounding(surrounding);
	}

}
