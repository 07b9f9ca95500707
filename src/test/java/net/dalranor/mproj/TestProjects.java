/*
 * Builds input for calculation tests without a GUI. init sets the program and local paths, points
 * the databases at them, picks a free port for the calculation server and starts it, once per run.
 * newProject calls init and then makes a new REH project with its concelho, fuels, process type
 * and a fixed process date. The small builders create one element each and register it with its
 * project or unit. dwelling and services put a whole unit together: project, unit, floor area,
 * envelope, systems, and finally make that unit active. The object that each builder returns is
 * already attached, so callers use it only to refine it.
 */
package net.dalranor.mproj;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import net.dalranor.mbdata.ClimaDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mcore.GrpcKernel;
import net.dalranor.mproj.envelope.Frame;
import net.dalranor.mproj.envelope.FrameMaterial;
import net.dalranor.mproj.envelope.Glass;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.inertia.InertiaMassElement;
import net.dalranor.mproj.inertia.den.InertiaElementTypeEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.Concelho;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;
import net.dalranor.mproj.project.den.RegulationEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.mproj.thermalbridges.den.WallInsulationPosEn;

/**
 * Test input: the program set up as MainStarter does (PROGRAM_PATH target/, with the dbase/ the
 * build puts there; LOCAL_PATH a temporary folder), and projects with one dwelling or one
 * services unit: envelope, windows, thermal bridges, a floor on the ground and systems.
 */
public class TestProjects {

	/**
	 * Set only at the end of init, so an init that throws runs again on the next call;
	 * synchronized keeps two threads from running it at once.
	 */
	private static boolean sReady = false;

	public static synchronized void init() throws Exception {
		if (sReady)
			return;
		String ppath = System.getProperty("dentherm.program.path", new File("target").getAbsolutePath());
		Globals.pref.setPreference("PROGRAM_PATH", ppath);
		// A new temporary folder for each run, so local files never mix with those of an earlier
		// run.
		Globals.pref.setPreference("LOCAL_PATH", Files.createTempDirectory("dentherm").toString());
		Globals.pref.checkBasePreferences();
		Globals.coreWorker.updateDatabasePath();
		// the calculation server (stand-in) on a free port of this machine
		try (ServerSocket socket = new ServerSocket(0)) {
			Globals.pref.setPreference("CALC_SERVER_PORT", socket.getLocalPort());
		}
		// Started only after the port is stored, so the server is set up with that port.
		GrpcKernel.startRemoteServer();
		sReady = true;
	}

	/** A new active project in the concelho of that name, with the database's fuels. */
	public static Project newProject(String aConcelho) throws Exception {
		init();
		Project project = Globals.coreWorker.newProject(RegulationEn.REH);
		// The whole list is scanned, so when several concelhos share the name the last one wins;
		// when none matches, concelho and freguesia stay unset. The first freguesia is taken, and
		// an empty list makes get(0) throw.
		for (Concelho conc : ClimaDBase.getConcelhoLst(null)) {
			if (conc.getName().equals(aConcelho)) {
				project.setConcelho(conc);
				project.setFreguesia(conc.getFreguesiasLst().get(0));
			}
		}
		// The fuel list comes from the database, and fuel(p, id) later looks fuels up in it.
		project.setFuelLst(DataTypesDBase.getFuelDataLst(null));
		project.setProcessType(ProcessTypeEn.NEW);
		// A fixed date keeps results independent of the clock; GregorianCalendar months are
		// zero-based, so month 0 is January.
		project.setProcessDate(new GregorianCalendar(2024, 0, 15).getTime());
		return project;
	}

	/**
	 * The U value is marked as fixed at aU, and the id also serves as the name; the solution is
	 * registered with the project before it is returned.
	 */
	public static SurroundingSolution surrSolution(Project aProject, String aId, SurroundingPlaceTypeEn aType, double aU) {
		SurroundingSolution sol = new SurroundingSolution();
		sol.setId(aId);
		sol.setName(aId);
		sol.setType(aType);
		sol.setIsUHardcoded(true);
		sol.setHardcodedUValue(aU);
		aProject.getSolutions().addSurroundingSolution(sol);
		return sol;
	}

	/**
	 * Every solution made here has the same glass, frame and frame material; only the id and the
	 * opening Uw array differ, which is what separates VE1 from VE2.
	 */
	static WindowSolution windowSolution(Project aProject, String aId, double[] aSwivelUw) {
		Glass glass = new Glass();
		glass.setGlassType(GlassTypeEn.DOUBLE);
		glass.setG(0.75);
		glass.setU(2.8);
		glass.setName("Vidro duplo");
		FrameMaterial material = new FrameMaterial();
		material.setId("M3");
		material.setName("Metálico com corte térmico");
		Frame frame = new Frame();
		frame.setName("Caixilho");
		frame.setFg(0.7);
		frame.setFrameMaterial(material);
		WindowSolutionItem item = new WindowSolutionItem();
		item.setName(aId);
		item.setGlass(glass);
		item.setFrame(frame);
		item.setUwSwivelOpn(aSwivelUw);
		WindowSolution sol = new WindowSolution();
		sol.setId(aId);
		sol.setName(aId);
		sol.addWindowSolution(item);
		aProject.getSolutions().addWindowSolution(sol);
		return sol;
	}

	/**
	 * The place type is given apart from the solution's own type; envelope passes matching pairs.
	 */
	static Surrounding surrounding(Unit aUnit, String aName, SurroundingSolution aSol, SurroundingPlaceTypeEn aType,
			OrientationEn aOr, double aArea) {
		Surrounding surr = new Surrounding(aUnit);
		surr.setName(aName);
		surr.setType(SurroundingTypeEn.NORMAL);
		surr.setPlaceType(aType);
		surr.setOrientation(aOr);
		surr.setArea(aArea);
		surr.setSolution(aSol);
		aUnit.addSurrounding(surr);
		return surr;
	}

	static Window window(Unit aUnit, String aName, WindowSolution aSol, OrientationEn aOr, double aW, double aH) {
		Window win = new Window(aUnit);
		win.setName(aName);
		win.setSolution(aSol);
		win.setOrientation(aOr);
		win.setWidth(aW);
		win.setHeight(aH);
		aUnit.addWindow(win);
		return win;
	}

	/**
	 * The bridge is named after its type, and every bridge made here has exterior wall insulation.
	 */
	static LinearThermalBridge bridge(Unit aUnit, TBridgeTypeEn aType, double aLength) {
		LinearThermalBridge tb = new LinearThermalBridge();
		tb.setName(aType.toName());
		tb.setType(aType);
		tb.setWallInsulationPos(WallInsulationPosEn.EXTERIOR);
		tb.settBridgeLength(aLength);
		aUnit.addTLBridge(tb);
		return tb;
	}

	static Fuel fuel(Project aProject, int aId) {
		return aProject.getFuel(aId);
	}

	/** The envelope shared by both units: 100 m2 floor plan, walls to the four sides. */
	static void envelope(Unit aUnit) throws Exception {
		Project p = aUnit.getProject();
		SurroundingSolution wall = surrSolution(p, "PE1", SurroundingPlaceTypeEn.VERTICAL, 0.45);
		SurroundingSolution roof = surrSolution(p, "CB1", SurroundingPlaceTypeEn.UPPER_HORIZONTAL, 0.35);
		SurroundingSolution floor = surrSolution(p, "PV1", SurroundingPlaceTypeEn.LOWER_HORIZONTAL, 0.5);
		WindowSolution ws = windowSolution(p, "VE1", new double[] {2.9, 2.6, 2.5, 2.4});
		WindowSolution ws2 = windowSolution(p, "VE2", new double[] {1.9, 1.8, 1.7, 1.6});

		// Each wall is 27: a 10 m side, from the 40 m perimeter of a 100 m2 plan, times the 2.7 m
		// floor height of the dwelling gives 27.
		surrounding(aUnit, "Parede S", wall, SurroundingPlaceTypeEn.VERTICAL, OrientationEn.S, 27);
		surrounding(aUnit, "Parede N", wall, SurroundingPlaceTypeEn.VERTICAL, OrientationEn.N, 27);
		surrounding(aUnit, "Parede E", wall, SurroundingPlaceTypeEn.VERTICAL, OrientationEn.E, 27);
		surrounding(aUnit, "Parede W", wall, SurroundingPlaceTypeEn.VERTICAL, OrientationEn.W, 27);
		surrounding(aUnit, "Cobertura", roof, SurroundingPlaceTypeEn.UPPER_HORIZONTAL, OrientationEn.HOR, 100);
		Surrounding ground = surrounding(aUnit, "Pavimento", floor, SurroundingPlaceTypeEn.LOWER_HORIZONTAL,
				OrientationEn.HOR, 100);
		// Soil data match the plan: gross area 100, outer perimeter 40, and floor Uf 0.5, the same
		// as the PV1 solution.
		ground.setWithSoilElement(true);
		ISO13370Object soil = new ISO13370Object(ground);
		soil.setGrossPavementArea(100);
		soil.setOuterPerimeter(40);
		soil.setExternalWallThickness(0.3);
		soil.setFloorUf(0.5);
		ground.setWithSoilData(soil);

		// Only the south window gets a depth; its area is 3 × 2 = 6 against 1.5 × 1.2 = 1.8 for
		// the north one.
		Window ws1 = window(aUnit, "Janela S", ws, OrientationEn.S, 3, 2);
		ws1.setWindowDepth(0.2);
		window(aUnit, "Janela N", ws2, OrientationEn.N, 1.5, 1.2);

		// The two 40 m bridges equal the outer perimeter of the plan; 15.4 is the perimeter of
		// both windows, 2 × (3 + 2) + 2 × (1.5 + 1.2) = 10 + 5.4.
		bridge(aUnit, TBridgeTypeEn.FACHADA_COM_COB_OU_TERRACO, 40);
		bridge(aUnit, TBridgeTypeEn.FACHADA_COM_PAV_TERREO, 40);
		bridge(aUnit, TBridgeTypeEn.DUAS_PAR_VERTICAIS, 11);
		bridge(aUnit, TBridgeTypeEn.LIGACAO_PADIEIRA_PEITORIL, 15.4);

		// With the fixed value turned off, inertia is taken from the mass elements; there is a
		// single one, of area 100 and mass 150.
		aUnit.getInertia().setHarcoded(false);
		InertiaMassElement mass = new InertiaMassElement();
		mass.setElementType(InertiaElementTypeEn.LAJE_TECTO);
		mass.setArea(100);
		mass.setMass(150);
		aUnit.getInertia().addMassElement(mass);
	}

	/** A heat pump for heating and cooling and an electric water heater. */
	static void systems(Unit aUnit) {
		Project p = aUnit.getProject();
		// One heat pump entry serves both heating and cooling through a single
		// AirConditioningTSystem over the whole unit area, and both systems use fuel id 1 from the
		// project list.
		TechnicalSystem hp = new TechnicalSystem(aUnit);
		hp.setName("Bomba de calor");
		hp.setSystemType(13);
		hp.setFuel(fuel(p, 1));
		AirConditioningTSystem heat = new AirConditioningTSystem(hp);
		heat.setStype(TechnicalSystemTypeEn.eHEATING);
		heat.setMakesHeating(true);
		heat.setMakesCooling(true);
		heat.setHeatingEfficiency(380);
		heat.setCoolingEfficiency(320);
		heat.setHeatingPowerOutput(8);
		heat.setCoolingPowerOutput(7);
		heat.setAllAreaOfInfluence(true);
		hp.addSystem(heat);
		aUnit.addTechnicalSystem(hp);

		TechnicalSystem wh = new TechnicalSystem(aUnit);
		wh.setName("Termoacumulador");
		wh.setSystemType(16);
		wh.setFuel(fuel(p, 1));
		// The water heater has a 150 tank and power output 2, with efficiency 95.
		CHotWaterTSystem hw = new CHotWaterTSystem(wh);
		hw.setEfficiency(95);
		hw.setHasTank(true);
		hw.setTankVolume(150);
		hw.setPowerOutput(2);
		wh.addSystem(hw);
		aUnit.addTechnicalSystem(wh);
	}

	/** A T2 dwelling in Porto, 100 m2, 2.7 m floors. */
	public static Unit dwelling() throws Exception {
		Project project = newProject("PORTO");
		// The unit is added to the project before envelope and systems, because those builders
		// reach the project through aUnit.getProject().
		Unit unit = new Unit(project);
		unit.setName("Fracção 1");
		unit.setUnitID(1);
		unit.setUnitType(UnitTypeEn.EHSC);
		unit.setNumberRooms(2);
		project.addFraction(unit);
		AreaElement space = new AreaElement();
		space.setName("Habitação");
		space.setArea(100);
		space.setCeiling(2.7);
		unit.getUnitSize().addAreaElement(space);
		envelope(unit);
		systems(unit);
		// Selected by name as the last step, so the active unit is the complete one.
		Globals.coreWorker.setActiveUnit(unit.getName());
		return unit;
	}

	/** A small shop in Lisboa, 100 m2, with the default RECS profiles. */
	public static Unit services() throws Exception {
		Project project = newProject("LISBOA");
		Unit unit = new Unit(project);
		unit.setName("Loja 1");
		unit.setUnitID(1);
		unit.setUnitType(UnitTypeEn.ESSC);
		project.addFraction(unit);
		// Creates the RECS data that mEquipmentLst belongs to, so it runs before the equipment is
		// added.
		RECSAuxCalc.createBaseRecsData(unit);
		AreaElement space = new AreaElement();
		space.setName("Loja");
		space.setArea(100);
		space.setCeiling(3);
		space.setUsageType(UnitUsageTypeEn.FS_39);
		// Profiles are linked by their names, so these strings must match the names that the base
		// RECS data provide.
		space.setOccProfile("Loja Ocupação (por defeito - RECS)");
		space.setIlumProfile("Loja Iluminação (por defeito - RECS)");
		space.setDpi(8);
		unit.getUnitSize().addAreaElement(space);
		// The unit's usage type is the same as that of its only space.
		unit.setUnitUsageType(UnitUsageTypeEn.FS_39);
		// The equipment's fields are public and set directly; it uses fuel id 1, like the systems.
		Equipment equip = new Equipment(unit);
		equip.name = "Equipamento";
		equip.absorbedPower = 500;
		equip.usageProfile = "Loja Equipamento (por defeito - RECS)";
		equip.fuel = fuel(project, 1);
		unit.getRecsData().mEquipmentLst.add(equip);
		envelope(unit);
		systems(unit);
		Globals.coreWorker.setActiveUnit(unit.getName());
		return unit;
	}

}
