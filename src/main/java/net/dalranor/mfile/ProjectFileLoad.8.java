package net.dalranor.mfile;
import java.util.ArrayList;
import java.util.List;
import net.dalranor.mbdata.XMLTools;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.BlindBoxPermEn;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.mproj.project.Concelho;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.People;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.ProfessionalOrderEn;
import net.dalranor.mproj.project.den.SubRegionsEn;
import net.dalranor.mproj.project.reh.den.EmissivityEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceTypeEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceVentEn;
import net.dalranor.mproj.project.reh.den.VenuSizeEn;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.mproj.ventilation.den.DuctPressureLossEn;
import net.dalranor.mproj.ventilation.den.RoofInclinationEn;
import net.dalranor.mproj.ventilation.den.VentilationInfluenceEn;
import nu.xom.Element;
import nu.xom.Elements;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ProjectFileLoad  implements IRunnableWithProgress{

	private Project mProject = null;


	private List<Shading> shadingSolutions = new ArrayList<Shading>();

	/**
	 * Builds one passive duct of the given ventilation object from its XML element and registers
	 * it. A missing "duct_heigth" (spelled as in the file format) leaves height at -1; a missing
	 * count gives 1.
	 */
	private void createFromXml_PassiveDuct(VentilationEN15242 vobj, Element element) {
		VentilationEN15242.PassiveDuct pduct = vobj.new PassiveDuct(vobj.mUnit);
		int int_txt = XMLTools.getChildrenIntValueInNode(element, "pressure_loss", DuctPressureLossEn.LOW.toValue());
		pduct.mPressureLoss = DuctPressureLossEn.fromValue(int_txt);
		double float_txt = XMLTools.getChildrenDoubleValueInNode(element,"duct_heigth", -1);
		pduct.mDuctHeight = float_txt;
		int_txt = XMLTools.getChildrenIntValueInNode(element, "roof_type", RoofInclinationEn.LOW.toValue());
		pduct.mRoofType = RoofInclinationEn.fromValue(int_txt);
		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_extraction");
		pduct.mIsExtraction = bool_txt;
		int_txt = XMLTools.getChildrenIntValueInNode(element, "number_equals", 1);
		pduct.mNumberEquals = int_txt;
		vobj.addDuct(pduct);
	}

	/**
	 * Builds one ventilator with defaults for absent fields: extraction on, flow 100, pressure
	 * 250, yield 30, heat recovery off with a 50 recovery yield.
	 */
	private void createFromXml_En15242Ventilator(VentilationEN15242 vobj, Element element) {
		VentilationEN15242.Ventilator ventilator = vobj.new Ventilator();
		ventilator.mObjectNumberId = XMLTools.getChildrenIntValueInNode(element, "_ID_", -1);
		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_extraction", true);
		ventilator.mIsExtraction = bool_txt;
		double double_txt = XMLTools.getChildrenDoubleValueInNode(element, "flow", 100);
		ventilator.mFlow = double_txt;
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "know_pressure", false);
		ventilator.mKnowPressure = bool_txt;
		double_txt = XMLTools.getChildrenDoubleValueInNode(element, "pressure", 250);
		ventilator.mPressure = double_txt;
		double_txt = XMLTools.getChildrenDoubleValueInNode(element, "yield", 30);
		ventilator.mYield = double_txt;
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "has_heat_recovery", false);
		ventilator.mHasHeatRecovery = bool_txt;
		double_txt = XMLTools.getChildrenDoubleValueInNode(element, "heat_recovery_yield", 50);
		ventilator.mHeatRecoveryYield = double_txt;
		vobj.addVentilator(ventilator);
	}

	/**
	 * Builds a window from its XML element and attaches it to the unit, or to nhspace when that is
	 * not null. Shading ids are matched against shadingSolutions and the solution code against the
	 * project's solutions.
	 */
	private void createFromXml_Window(Unit unit, NHPlace nhspace, Element element) {
		Window window = new Window(unit);
		int _id = XMLTools.getChildrenIntValueInNode(element, "_ID_", -1);
		if (_id != -1) {
			window.setObjectNumberId(_id);
		}
		String str_txt = XMLTools.getChildrenStringValueInNode(element, "name");
		window.setName(str_txt);
		double float_txt = XMLTools.getChildrenDoubleValueInNode(element, "height");
		window.setHeight(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "width");
		window.setWidth(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "area");
		window.setArea(float_txt);
		// The hardcoded-area flag is checked for presence first, so files without it keep height,
		// width and area as read. When present and false, area is set to -1; when true, height and
		// width are zeroed and the stored area is used as given.
		String result = XMLTools.getChildrenStringValueInNode(element, "is_hardcoded_area");
		if (result!=null) {
			boolean bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_hardcoded_area");
			if (bool_txt==false) {
				window.setArea(-1);
			}
			else {
				window.setHeight(0);
				window.setWidth(0);
			}
		}
		// The count is parsed as a double and truncated, so a stored "2.0" or "2.7" both give 2.
		int int_txt = (int) XMLTools.getChildrenDoubleValueInNode(element, "number_of_equals");
		window.setNumberOfEquals(int_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(element, "description");
		window.setDescription(str_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "compartment_area");
		window.setCompartmentArea(float_txt);
		int_txt = XMLTools.getChildrenIntValueInNode(element, "n_occlusion_type", NOcclusionISO10077En.NONE.toValue());
		NOcclusionISO10077En wOccType = NOcclusionISO10077En.fromValue(int_txt);
		int_txt = XMLTools.getChildrenIntValueInNode(element, "opening", OpeningTypeEn.RUN.toValue());
		window.setOpening(OpeningTypeEn.fromValue(int_txt));
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "alpha_h_win");
		window.setWinterAlphaH(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "alpha_0_win");
		window.setWinterAlpha0(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "beta_e_win");
		window.setWinterBetaE(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "beta_d_win");
		window.setWinterBetaD(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "alpha_h_sum");
		window.setSummerAlphaH(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "alpha_0_sum");
		window.setSummerAlpha0(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "beta_e_sum");
		window.setSummerBetaE(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "beta_d_sum");
		window.setSummerBetaD(float_txt);
		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_summer_shading_equal_winter");
		window.setSummerShadingEqualWinter(bool_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "window_depth");
		window.setWindowDepth(float_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_hardcoded_f");
		window.setHardcodedF(bool_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "winter_fh");
		window.setWinterFh(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "winter_fo");
		window.setWinterFo(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "winter_ff");
		window.setWinterFf(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "summer_fo");
		window.setSummerFo(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element, "summer_ff");
		window.setSummerFf(float_txt);
		window.mUserDefinedUw = XMLTools.getChildrenDoubleValueInNode(element, "user_defined_uw", 5);
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_existing_building");
		window.setSimplifiedShadings(bool_txt);
		int_txt = XMLTools.getChildrenIntValueInNode(element, "ex_build_summer_shading", ExistingShadingEn.WITHOUT_SHADING.toValue());
		window.setExBuildSumShading(ExistingShadingEn.fromValue(int_txt));
		int_txt = XMLTools.getChildrenIntValueInNode(element, "ex_build_winter_shading", ExistingShadingEn.WITHOUT_SHADING.toValue());
		window.setExBuildWinShading(ExistingShadingEn.fromValue(int_txt));
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "summer_prot_mobile", true);
		window.setSummerProtMobile(bool_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(element, "summer_shading");
		// A window keeps the last shading whose id matches, so duplicate ids in shadingSolutions
		// resolve to the later entry. shadingSolutions must be filled before windows are read, or
		// no shading links.
		for (Shading shading : shadingSolutions) {
			if (shading.getId().equals(str_txt)) {
				window.setSummerShading(shading);
			}
		}
		str_txt = XMLTools.getChildrenStringValueInNode(element, "summer_shading_color");
		// The colour is applied only if a summer shading was linked and that shading offers the
		// colour; otherwise the window's default colour stays. Any string other than CLEAR,
		// AVERAGE or DARK is ignored.
		Shading sumShading = window.getSummerShading();
		if (sumShading!=null) {
			if (str_txt.equals("CLEAR")) {
				if (sumShading.hasColorClear()) {
					window.setSummerShadingColor(ColorEn.CLEAR);
				}
			}
			else if (str_txt.equals("AVERAGE")) {
				if (sumShading.hasColorAverage()) {
					window.setSummerShadingColor(ColorEn.AVERAGE);
				}
			}
			else if (str_txt.equals("DARK")) {
				if (sumShading.hasColorDark()) {
					window.setSummerShadingColor(ColorEn.DARK);
				}
			}
		}
		str_txt = XMLTools.getChildrenStringValueInNode(element, "winter_shading");
		for (Shading shading : shadingSolutions) {
			if (shading.getId().equals(str_txt)) {
				window.setWinterShading(shading);
			}
		}
		str_txt = XMLTools.getChildrenStringValueInNode(element, "winter_shading_color");
		// Same rule as the summer colour: it needs a linked winter shading that supports the
		// stored colour.
		Shading winShading = window.getWinterShading();
		if (winShading!=null) {
			if (str_txt.equals("CLEAR")) {
				if (winShading.hasColorClear()) {
					window.setWinterShadingColor(ColorEn.CLEAR);
				}
			}
			else if (str_txt.equals("AVERAGE")) {
				if (winShading.hasColorAverage()) {
					window.setWinterShadingColor(ColorEn.AVERAGE);
				}
			}
			else if (str_txt.equals("DARK")) {
				if (winShading.hasColorDark()) {
					window.setWinterShadingColor(ColorEn.DARK);
				}
			}
		}
		str_txt = XMLTools.getChildrenStringValueInNode(element, "solution");
		// mProject must be set before this runs, since getSolutions is called on it directly. With
		// no solutions the window's solution is left untouched.
		ProjectSolutions psolutions = mProject.getSolutions();
		if (psolutions!=null) {
			WindowSolution solution = psolutions.getWindowSolutionByCode(str_txt);
			window.setSolution(solution);	
		}
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "use_winter_protection_in_summer");
		window.setUseWinterProtectionInSummer(bool_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(element, "not_heated_place_code");
		// For a name other than "NONE" that matches no place, the window falls back to the unit's
		// first not-heated place. It stays unlinked only for "NONE" or when the unit has no such
		// places.
		NHPlace lnhplace = null;
		// A missing "not_heated_place_code" child would make str_txt null and throw here, if the
		// string getter returns null for absent children, as the null checks in
		// createFromXml_People imply.
		if (!str_txt.equals("NONE")) {
			lnhplace = unit.getNotHeatedPlaceByName(str_txt);
		}
		if (lnhplace == null && !str_txt.equals("NONE")) {
			List<NHPlace> nhplace_lst = unit.getNotHeatedPlaceLst();
			if (nhplace_lst.size() > 0) {
				lnhplace = nhplace_lst.get(0);
			}
		}
		window.setNotHeatedPlace(lnhplace);
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "emulate_north_orientation");
		window.setEmulateNorthOrientation(bool_txt);
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "convert_external_u");
		window.setConvertExternalU(bool_txt);
		int_txt = XMLTools.getChildrenIntValueInNode(element, "frame_air_permeability", 1);
		window.setFrameAirPermeability(FrameAirPermeabilityEn.fromValue(int_txt));
		str_txt = XMLTools.getChildrenStringValueInNode(element, "orientation_code");
		window.setOrientation(OrientationEn.fromString(str_txt));
		Element elm = XMLTools.findChildInNode(element, "shadings");
		if (elm!=null) {
			Elements elms = elm.getChildElements("shading");
			for (int x=0; x<elms.size(); x++) {
				Element shelm = elms.get(x);
				str_txt = XMLTools.getChildrenStringValueInNode(shelm, "sname");
				int_txt = XMLTools.getChildrenIntValueInNode(shelm, "color", ColorEn.CLEAR.toValue());
				bool_txt = XMLTools.getChildrenBoolValueInNode(shelm, "is_mobile",true); 
				int faint_txt = XMLTools.getChildrenIntValueInNode(shelm, "nocclusion", -1);
				// This reads "_ID_" from the window element, not from the shading element shelm,
				// so every shading of one window gets the window's own id.
				_id = XMLTools.getChildrenIntValueInNode(element, "_ID_", -1);
				ColorEn ce = ColorEn.fromValue(int_txt);
				// A shading without its own "nocclusion" value inherits the window-level occlusion
				// type read from "n_occlusion_type".
				NOcclusionISO10077En nocc = wOccType;  
				if (faint_txt!=-1) {
					nocc = NOcclusionISO10077En.fromValue(faint_txt);
				}
				// Only the first shading solution with a matching name is added, and entries
				// naming no known solution are silently dropped.
				for (Shading shading : shadingSolutions) {
					if (shading.getId().equals(str_txt)) {
						window.addShading(shading, ce, bool_txt,nocc,_id);
						break;
					}
				}
			}
			// These fields are read only when a "shadings" child exists; without it the window
			// keeps its constructor values for blind box, area element name, north quadrant,
			// changed flag and glass numbers.
			int_txt = XMLTools.getChildrenIntValueInNode(element, "blind_box_perm", BlindBoxPermEn.eNONE.toValue());
			window.setBlindBoxPerm(BlindBoxPermEn.fromValue(int_txt));
			str_txt = XMLTools.getChildrenStringValueInNode(element, "area_element_name");
			if (str_txt.equals("NONE")) {
				window.setAreaElementName(null);
			}
			else {
				window.setAreaElementName(str_txt);
			}
			bool_txt = XMLTools.getChildrenBoolValueInNode(element, "is_north_quadrant",false);
			window.setNorthQuadrant(bool_txt);
			bool_txt = XMLTools.getChildrenBoolValueInNode(element, "window_changed", true);
			window.setWindowChanged(bool_txt);
			int_txt = XMLTools.getChildrenIntValueInNode(element, "glass_number_1",1);
			window.setGlassNumber(int_txt, 1);
			int_txt = XMLTools.getChildrenIntValueInNode(element, "glass_number_2",1);
			window.setGlassNumber(int_txt, 2);
			int_txt = XMLTools.getChildrenIntValueInNode(element, "glass_number_3",1);
			window.setGlassNumber(int_txt, 3);
		}
		// A window belongs either to the unit directly or to the given not-heated place, never to
		// both.
		if (nhspace==null) {
			unit.addWindow(window);
		}
		if (nhspace!=null) {
			nhspace.setWindow(window);
		}
	}

	/**
	 * Builds a not-heated place and adds it to the unit. Its window, if any, is read before the
	 * place is added to the unit.
	 */
	private void createFromXml_NHPlace(Unit unit, Element element) {
		NHPlace nhplace = new NHPlace();
		int _id = XMLTools.getChildrenIntValueInNode(element, "_ID_", -1);
		if (_id != -1) {
			nhplace.setObjectNumberId(_id);
		}
		String str_txt = XMLTools.getChildrenStringValueInNode(element,"name");
		nhplace.setName(str_txt);
		double float_txt = XMLTools.getChildrenDoubleValueInNode(element,"au");
		nhplace.setAu(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(element,"ai");
		nhplace.setAi(float_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(element,"auf");
		nhplace.setAuFormula(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(element,"aif");
		nhplace.setAiFormula(str_txt);
		int int_txt = XMLTools.getChildrenIntValueInNode(element, "btr_space_type", NHDSpaceTypeEn.OTHER.toValue());
		nhplace.setBtrSpaceType(NHDSpaceTypeEn.fromValue(int_txt));
		int_txt = XMLTools.getChildrenIntValueInNode(element, "vsize", VenuSizeEn.LESS_50.toValue());
		nhplace.setVsize(VenuSizeEn.fromValue(int_txt));
		str_txt = XMLTools.getChildrenStringValueInNode(element,"vsize_formula");
		// "NONE" is the stored marker for no formula and maps back to null.
		if (str_txt.equals("NONE")) {
			nhplace.setVsizeFormula(null);
		}
		else {
			nhplace.setVsizeFormula(str_txt);
		}
		float_txt = XMLTools.getChildrenDoubleValueInNode(element,"hard_btr");
		nhplace.setHardBtr(float_txt);
		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(element,"is_hard_btr");
		nhplace.setHardBtr(bool_txt);
		int_txt = XMLTools.getChildrenIntValueInNode(element, "space_airtight", NHDSpaceVentEn.MEDIUM_VENTILATED.toValue());
		nhplace.setSpaceAirtight(NHDSpaceVentEn.fromValue(int_txt));
		Elements elm = XMLTools.findChildrenInNode(element, "window");
		// Only the first "window" child is used; a not-heated place holds at most one window here.
		if (elm.size()>0) {
			createFromXml_Window(unit, nhplace, elm.get(0));
		}
		bool_txt = XMLTools.getChildrenBoolValueInNode(element, "has_emissivity");
		nhplace.setHasEmissivity(bool_txt);
		int_txt = XMLTools.getChildrenIntValueInNode(element, "space_emissivity", EmissivityEn.NORMAL.toValue());
		nhplace.setSpaceEmissivity(EmissivityEn.fromValue(int_txt));
		int_txt = XMLTools.getChildrenIntValueInNode(element, "ventilation_influence", VentilationInfluenceEn.HIGH_PERMEABLE.toValue());
		nhplace.setVentilationInfluence(VentilationInfluenceEn.fromValue(int_txt));
		unit.addNotHeatedPlace(nhplace);
	}

	/**
	 * Builds a person record. Email is read from both "mail" and "email"; when both exist, "email"
	 * wins because it is applied last.
	 */
	private People createFromXml_People(Element aElement) {
		People people = new People();
		String str_txt = XMLTools.getChildrenStringValueInNode(aElement,"name");	
		people.setName(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "address");
		people.setAddress(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "door","");
		people.setDoor(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "floor", "");
		people.setFloor(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"fiscal_number");
		people.setNif(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"professional_number");
		people.setProfessionalNumber(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"company");
		people.setCompany(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"phone");
		people.setPhone(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"mail");
		if (str_txt!=null) {
			people.setEmail(str_txt);
		}
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"email");
		if (str_txt!=null) {
			people.setEmail(str_txt);
		}
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"major_pcode");
		if (str_txt!=null) {
			people.setMajorpcode(str_txt);
		}
		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"minor_pcode");
		if (str_txt!=null) {
			people.setMinorpcode(str_txt);
		}
		// Without "professional_order" the person defaults to ProfessionalOrderEn.OE.
		int int_txt = XMLTools.getChildrenIntValueInNode(aElement, "professional_order", ProfessionalOrderEn.OE.toValue());
		people.setProfOrder(ProfessionalOrderEn.fromValue(int_txt));
		return people;
	}

	/**
	 * Builds a municipality record. Degree days, external temperature and temperature range are
	 * parsed as doubles and truncated to int, so 1250.9 becomes 1250 and -1.5 becomes -1.
	 */
	private Concelho createFromXml_Concelho(Element aElement) {
		Concelho concelho = new Concelho();
		String str_txt = XMLTools.getChildrenStringValueInNode(aElement, "name");
		concelho.setName(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "code");
		concelho.setId(str_txt);
		double float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "graus_dia");
		concelho.setGrausDia((int)float_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "winter_zone");
		concelho.setWinterZone(str_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "summer_zone");
		concelho.setSummerZone(str_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "heating_season");
		concelho.setHeatingSeason(float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "external_temperature");
		concelho.setExternalTemperature((int)float_txt);
		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement,"temperature_range");
		concelho.setTemperatureRange((int)float_txt);
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "region");
		concelho.setSubRegion(SubRegionsEn.fromString(str_txt));
		return concelho;
	}
}
