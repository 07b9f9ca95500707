package net.dalranor.mfile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.XMLTools;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.LTBMethodTypeEn;
import net.dalranor.mproj.thermalbridges.den.SlabInsulationPosEn;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.mproj.thermalbridges.den.WallInsulationPosEn;
import nu.xom.Element;
import nu.xom.Elements;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ProjectFileLoad implements IRunnableWithProgress
{
	private Project mProject = null;

	/**
	 * Builds one linear thermal bridge from its XML node and adds it to the given unit; each
	 * missing child node takes the default passed to XMLTools.
	 */
	private void createFromXml_RehThermalBridge(Unit aFrac, Element aElement)
{
	LinearThermalBridge tbridge = new LinearThermalBridge();

	int _id = XMLTools.getChildrenIntValueInNode(aElement, "_ID_", -1);
	// -1 marks a missing id, in which case the bridge keeps the id it was created with.
	if (_id != -1)
		tbridge.setObjectNumberId(_id);

	String string_txt = XMLTools.getChildrenStringValueInNode(aElement, "name", "-");
	tbridge.setName(string_txt);

	int int_txt = XMLTools.getChildrenIntValueInNode(aElement, "type", 8);
	tbridge.setType(TBridgeTypeEn.fromValue(int_txt));

	int_txt = XMLTools.getChildrenIntValueInNode(aElement, "wall_insulation_pos", 1);
	tbridge.setWallInsulationPos(WallInsulationPosEn.fromValue(int_txt));

	int_txt = XMLTools.getChildrenIntValueInNode(aElement, "slab_insulation_pos", 1);
	tbridge.setSlabInsulationPos(SlabInsulationPosEn.fromValue(int_txt));

	int_txt = XMLTools.getChildrenIntValueInNode(aElement, "method_type", 1);
	tbridge.setMethodType(LTBMethodTypeEn.fromValue(int_txt));

	boolean bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "has_false_ceiling", false);
	tbridge.setHasFalseCeiling(bool_txt);

	double float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "psi_value", 0.0);
	tbridge.setPsiValue(float_txt);

	bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "is_the_psi_harcoded", false);
	tbridge.setThePsiHarcoded(bool_txt);

	float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "tbridge_length", 0.0);
	tbridge.settBridgeLength(float_txt);

	string_txt = XMLTools.getChildrenStringValueInNode(aElement, "tbridge_len_formula", "NONE");
	// "NONE" is the file's marker for no formula and is turned back into null here.
	if (string_txt.equals("NONE"))
	{
		tbridge.settBridgeLenFormula(null);
	}
	else
	{
		tbridge.settBridgeLenFormula(string_txt);
	}

	string_txt = XMLTools.getChildrenStringValueInNode(aElement, "not_hplace", "NONE");
	if (string_txt.equals("NONE"))
	{
		tbridge.setNotHPlace(null);
	}
	else
	{
		// The unheated place is resolved by name against this unit, so its places must already be
		// loaded; an unknown name passes whatever getNotHeatedPlaceByName returns for it.
		NHPlace nhplace = aFrac.getNotHeatedPlaceByName(string_txt);
		tbridge.setNotHPlace(nhplace);
	}

	bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "insulation_touches_window", false);
	tbridge.setInsulationTouchesWindow(bool_txt);

	// A missing "simplified_calculation" node falls back to the ordinal of eBY_PROJECT, so the
	// stored value is an enum ordinal and reordering SimplifiedMethodEn changes how saved files
	// load.
	tbridge.mSimplifiedCalculation = LinearThermalBridge.SimplifiedMethodEn.fromOrdinal(XMLTools.getChildrenIntValueInNode(aElement,"simplified_calculation", LinearThermalBridge.SimplifiedMethodEn.eBY_PROJECT.ordinal()));

	Elements obj_node = aElement.getChildElements("cont_data");
	if (obj_node.size() > 0)
	{
		// WindowContourData is an inner class bound to this bridge and also takes the unit, so it
		// is built only when a "cont_data" node exists; only its first occurrence is read.
		LinearThermalBridge.WindowContourData contData = tbridge.new WindowContourData(aFrac);
		Element node = obj_node.get(0);

		Elements win_c_nodes = node.getChildElements("win_cont");
		for (int x = 0; x < win_c_nodes.size(); x++)
		{
			Element elm = win_c_nodes.get(x);
			String key = XMLTools.getChildrenStringValueInNode(elm, "key", null);
			String type = XMLTools.getChildrenStringValueInNode(elm, "type", null);
			// Entries without a key or type, or with type "NONE", are skipped, so "NONE" never
			// ends up as a stored contour type.
			if (key != null && type != null&& !type.equals("NONE"))
			{
				contData.mWinContours.put(key, type);
			}
		}

		Elements door_c_nodes = node.getChildElements("door_cont");
		for (int x = 0; x < door_c_nodes.size(); x++)
		{
			Element elm = door_c_nodes.get(x);
			String key = XMLTools.getChildrenStringValueInNode(elm, "key", null);
			String type = XMLTools.getChildrenStringValueInNode(elm, "type", null);
			if (key != null && type != null&& !type.equals("NONE"))
			{
				contData.mDoorContours.put(key, type);
			}
		}

		float_txt = XMLTools.getChildrenDoubleValueInNode(node, "plus_lenght", 0.0);
		contData.mPlusLenght = float_txt;

		int_txt = XMLTools.getChildrenIntValueInNode(node, "version", 0);
		contData.mVersion = int_txt;

		string_txt = XMLTools.getChildrenStringValueInNode(node, "plus_lenght_formula", "NONE");
		if (string_txt.equals("NONE"))
		{
			contData.mPlusLengthFormula = null;
		}
		else
		{
			contData.mPlusLengthFormula = string_txt;
		}

		float_txt = XMLTools.getChildrenDoubleValueInNode(node, "bb_extend_lenght", 0.0);
		contData.mBbExtendLength = float_txt;

		tbridge.setContourData(contData);
	}

	// The bridge is added to the unit only after every field and the contour data are set.
	aFrac.addTLBridge(tbridge);

}

	/**
	 * Builds one technical system from its XML node, including its sub-elements, and adds it to
	 * the given unit.
	 */
	private void createFromXml_TechnicSystem(Unit aFrac, Element aElement)
	{
		TechnicalSystem tsys = new TechnicalSystem(aFrac);

		int _id = XMLTools.getChildrenIntValueInNode(aElement, "_ID_", -1);
		if (_id != -1)
			tsys.setObjectNumberId(_id);

		int int_txt = XMLTools.getChildrenIntValueInNode(aElement, "system_type", 1);
		tsys.setSystemType(int_txt);

		String str_txt = XMLTools.getChildrenStringValueInNode(aElement, "name", "-");
		tsys.setName(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "str", "");
		tsys.setDescription(str_txt);

		int_txt = XMLTools.getChildrenIntValueInNode(aElement, "nequal_parts", 1);
		tsys.setNumberEqualParts(int_txt);

		List<Fuel> fuelLst = mProject.getFuelLst();

		// The fuel is matched by id against the project's fuel list, so that list must be loaded
		// first; if no fuel matches, setFuel is never called and the system keeps its own fuel.
		int_txt = XMLTools.getChildrenIntValueInNode(aElement, "fuel_id", 1);
		for (Fuel fuel : fuelLst)
		{
			if (fuel.id == int_txt)
			{
				tsys.setFuel(fuel);
				break;
			}
		}

		double float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "fpu", 0.0);
		tsys.setFpu(float_txt);

		float_txt = XMLTools.getChildrenDoubleValueInNode(aElement, "fco2", 0.0);
		tsys.setFco2(float_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "brand", "");
		tsys.setBrand(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "model", "");
		tsys.setModel(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "range", "");
		tsys.setRange(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "places", "");
		tsys.setPlaces(str_txt);

		// Get the absolute path to the technical system photo
		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "photo_path", "NONE");
		if (str_txt.equals("NONE"))
		{
			tsys.setPhotoPath(null);
		}
		else
		{
			String real_path = this.createAbsolutePath(str_txt);
			tsys.setPhotoPath(real_path);
		}

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "install_date", "NONE");
		if (!str_txt.equals("NONE"))
		{
			try
			{
				// A new SimpleDateFormat is made for each parse; a malformed date is reported
				// through sendCrashError and the install date is then left unset instead of
				// stopping the load.
				Date date = new SimpleDateFormat("yyyy-MM-dd").parse(str_txt);
				tsys.setInstallDate(date);
			}
			catch (ParseException e)
			{
				Globals.coreWorker.sendCrashError(e, true);
			}
		}
		else
			tsys.setInstallDate(null);

		boolean bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "new_instalation", false);
		tsys.setNew(bool_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "install_company", "");
		tsys.setInstallCompany(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement,"install_phone", "");
		tsys.setInstallPhone(str_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "install_email", "");
		tsys.setInstallEmail(str_txt);

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "maintenance_registry", false);
		tsys.setMaintenanceRegistry(bool_txt);

		str_txt = XMLTools.getChildrenStringValueInNode(aElement, "maintenance_date", "NONE");
		// Unlike the install date, a "NONE" maintenance date leaves the field untouched rather
		// than setting it to null.
		if (!str_txt.equals("NONE"))
		{
			try
			{
				Date date = new SimpleDateFormat("yyyy-MM-dd").parse(str_txt);
				tsys.setMaintenanceDate(date);
			}
			catch (ParseException e)
			{
				Globals.coreWorker.sendCrashError(e, true);
			}
		}

		bool_txt = XMLTools.getChildrenBoolValueInNode(aElement, "apply_simplification_rules", false);
		tsys.setApplySimplificationRules(bool_txt);

		// Read: system elements
		Elements el_lst = aElement.getChildElements("technic_system_int");
		for (int x = 0; x < el_lst.size(); x++)
		{
			Element elm = el_lst.get(x);
			// The unit is set again before each sub-element is read, so
			// createFromXml_TechnicSystemInt sees it attached to aFrac.
			tsys.setUnit(aFrac);
			this.createFromXml_TechnicSystemInt(tsys, elm);
		}

		// Add the technical system to the unit
		aFrac.addTechnicalSystem(tsys);
	}

}
