/*
 * Runs a yearly hourly energy simulation for one unit and turns its results into per-system
 * records, renewable-energy entries and energy indicators. initRECSData loads the hourly climate
 * data for the project's NUTS region. It then runs three steps in order: createCalculationData
 * fills 365 DayData records with site-corrected temperatures, usage profiles, gains and a
 * three-pass hourly heat balance for the actual building; createRefCalculationData repeats the
 * balance for the reference building in each day's hdata_ref array; createSystems converts the
 * annual needs into the five record lists. The public getters then sum those lists, the equipment
 * list and the lighting data into consumptions, primary energy, CO2, IEE parcels, the ratio R and
 * its class, so they all depend on initRECSData having run first.
 */
package net.dalranor.mproj.project.calc.recs;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.ClimaDBase;
import net.dalranor.mproj.project.Nuts;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.utils.EUserException;
import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.calc.recs.den.WeekDayEn;
import net.dalranor.utils.DMath;
import java.util.HashMap;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.mproj.technicsystems.reh.PoolHeatingTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicSystemData;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.UnitSize;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.project.recs.den.EquipmentTypeEn;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;

/**
 * Holds the simulation state of one unit at a time: initRECSData overwrites mUnit, mRecsData, mFc,
 * the day list and every record list, so a second call on the same instance replaces all earlier
 * results.
 */
public class BaseCalculations {
	// copy of the first day, used as the day before the year starts:
	private DayData mDayBefore = null;
	/**
	 * These lists are cleared at the start of createSystems, so each call rebuilds its records
	 * from scratch.
	 */
	public final List<Map<String,Object>> mHwSystems = new ArrayList<Map<String,Object>>();
	/**
	 * Heating records: one map per heating-capable air-conditioning system, one per solar system
	 * that makes heating, and an optional default system. Keys include fi, firef, eff, effref,
	 * fpu, consumption, consumptionref, result, resultref, co2 and fuelcode, all stored as boxed
	 * doubles or integers that the getters unbox with casts.
	 */
	public final List<Map<String,Object>> mHeatingSystems = new ArrayList<Map<String,Object>>();
	/**
	 * Cooling records use fv and fvref for the covered share instead of fi and firef; otherwise
	 * they have the same keys as the heating records, and a default electric system is added when
	 * the shares leave more than 0.5% uncovered.
	 */
	public final List<Map<String,Object>> mCoolingSystems = new ArrayList<Map<String,Object>>();
	/**
	 * Renewable-energy entries, each tagged with erentype: 1 hot water, 2 heating, 3 cooling, 5
	 * pool, 6 exported electricity, 7 type S self-consumption and 8 type T self-consumption. The
	 * isHeatPump flags let the consumption getters add heat-pump Eren back into the matching
	 * service total.
	 */
	public final List<Map<String,Object>> mErenSystems = new ArrayList<Map<String,Object>>();
	/**
	 * Pool records come from solar systems that make pool heating, from pool-heating systems and
	 * from an optional default system; they use the same keys as the hot-water records, and solar
	 * entries carry an extra eren value.
	 */
	public final List<Map<String,Object>> mPoolSystems = new ArrayList<Map<String,Object>>();
	
	/**
	 * Running sum of renewable energy from heat pumps that have the renewable option enabled;
	 * getIEEs adds it divided by the useful area. createSystems resets it to 0 so repeated runs do
	 * not add up.
	 */
	private double mAditionalIEEs = 0;
	
	/**
	 * One DayData per day of a 365-day year, indexed by yearDay 0 to 364; each day holds 24
	 * actual-building hours in hdata and 24 reference hours in hdata_ref.
	 */
	private List<DayData> mCalculations = null;
	/**
	 * Read sequentially at 24 entries per day, so it must hold at least 8760 entries; entry n is
	 * day n/24, hour n%24.
	 */
	private ClimaDBase.NutsClimateHourData[] mNutsHourData = null; // hourly climate data of the site
	private Unit mUnit = null;
	private UnitRecsData mRecsData = null;
	
	/**
	 * Built in initRECSData before any calculation, because the gain and balance steps read
	 * effective solar areas, Htrw and PTL losses from it.
	 */
	public SheetFC mFc = null;
	
	/**
	 * Steps run in a fixed order: the reference pass reads Temp, Tsup, Dh, profile values and
	 * mDayBefore left by the actual pass, and createSystems reads the needs summed from both
	 * passes. Each step's elapsed milliseconds is printed to standard output with the step number,
	 * and EUserException from any callee propagates to the caller.
	 */
	public void initRECSData(Unit aUnit) throws EUserException {
		mUnit = aUnit;
		mRecsData = aUnit.getRecsData();
		Project proj = aUnit.getProject();
		// The sheet is created and built first and handed to the RECS data, so that code reading
		// the sheet through the unit sees the same instance this class uses.
		mFc = new SheetFC(aUnit);
		mFc.createSheet();
		mRecsData.setSheetFc(mFc);
		
		long init = 0, end = 0;
		
		init = System.currentTimeMillis(); {
			Nuts nuts = proj.getConcelho().getNuts();
			
			// Without a climate file code, look up the NUTS entry with the same name
			if(nuts.getFile_clima_code().isEmpty()) {
				String nuts_name = nuts.getName();
				List<Nuts> nutsLst = ClimaDBase.getNutsLst(null);
				for(Nuts nts:nutsLst) {
					if(nts.getName().equals(nuts_name)) {
						proj.getConcelho().setNuts(nts);
						nuts = nts;
						break;
					}
				}
			}
			// Hourly climate values for the region; createCalculationData copies temperature,
			// humidity and the global and per-orientation radiation from this array into each
			// hour.
			mNutsHourData = ClimaDBase.getNutsClimateHourData(nuts);
		} end = System.currentTimeMillis();
		System.out.println("1 >" + (end - init));
		
		init = System.currentTimeMillis(); {
			createCalculationData();
		} end = System.currentTimeMillis();
		System.out.println("2 >" + (end - init));
		
		init = System.currentTimeMillis(); {
			createRefCalculationData();
		} end = System.currentTimeMillis();
		System.out.println("3 >" + (end - init));
		
		init = System.currentTimeMillis(); {
			createSystems();
		} end = System.currentTimeMillis();
		System.out.println("4 >" + (end - init));
		
		init = System.currentTimeMillis();
		// The semicolon-separated dump of the actual-building hours is written only for units
		// marked as audits; the start time taken just before it is not printed.
		if(aUnit.isAudit()) writeStuff();
	}
	
	public Unit getUnit() {
		return mUnit;
	}
	
	public SheetFC getFc() {
		return mFc;
	}
	
	/**
	 * Builds one CSV row for a reference-building hour; the column order must match the header in
	 * writeRefStuff exactly, so a new column needs a header entry at the same position. Day-level
	 * fields come from the DayData, everything else from the hour record passed in.
	 */
	private String writeRefStrData(DayData aDdata, DayData.HourData aHdata) {
		String line = "";
		line += aDdata.month;
		line += ";" + aDdata.day;
		line += ";" + aHdata.hour;
		line += ";" + aHdata.ocup;
		line += ";" + aHdata.ocupHS;
		line += ";" + aHdata.ilu;
		line += ";" + aHdata.iluHS;
		line += ";" + aHdata.equi;
		line += ";" + aHdata.equiHS;
		line += ";" + aHdata.venti;
		line += ";" + aHdata.ventiHS;
		line += ";" + aHdata.Tsetp_aq;
		line += ";" + aHdata.Tsetp_aqHS;
		line += ";" + aHdata.Tsetp_arr;
		line += ";" + aHdata.Tsetp_arrHS;
		line += ";" + aHdata.Temp;
		line += ";" + aHdata.Tsup;
		line += ";" + aHdata.Hum;
		line += ";" + aHdata.Rad_glo;
		line += ";" + aHdata.Rad_glo_N;
		line += ";" + aHdata.Rad_glo_NW;
		line += ";" + aHdata.Rad_glo_W;
		line += ";" + aHdata.Rad_glo_SW;
		line += ";" + aHdata.Rad_glo_S;
		line += ";" + aHdata.Rad_glo_SE;
		line += ";" + aHdata.Rad_glo_E;
		line += ";" + aHdata.Rad_glo_NE;
		line += ";" + aHdata.Qint_equi;
		line += ";" + aHdata.Qint_ilum;
		line += ";" + aHdata.Qint_ocu;
		line += ";" + aHdata.Qint;
		line += ";" + aHdata.Qi;
		line += ";" + aHdata.Qsol_h;
		line += ";" + aHdata.Qsol_N;
		line += ";" + aHdata.Qsol_NW;
		line += ";" + aHdata.Qsol_W;
		line += ";" + aHdata.Qsol_SW;
		line += ";" + aHdata.Qsol_S;
		line += ";" + aHdata.Qsol_SE;
		line += ";" + aHdata.Qsol_E;
		line += ";" + aHdata.Qsol_NE;
		line += ";" + aHdata.Qsol;
		line += ";" + aHdata.Qm;
		line += ";" + aHdata.Qs;
		line += ";" + aHdata.Hve;
		line += ";" + aHdata.Htr1;
		line += ";" + aHdata.Htr2;
		line += ";" + aHdata.Htr3;
		line += ";" + aHdata.Qm_tot1;
		line += ";" + aHdata.Tm_t1;
		line += ";" + aHdata.Tm1;
		line += ";" + aHdata.Ts1;
		line += ";" + aHdata.Ti1;
		line += ";" + aHdata.Top1;
		line += ";" + aHdata.Qm_tot2;
		line += ";" + aHdata.Tm_t2;
		line += ";" + aHdata.Tm2;
		line += ";" + aHdata.Ts2;
		line += ";" + aHdata.Ti2;
		line += ";" + aHdata.Top2;
		line += ";" + aHdata.Qm_tot3;
		line += ";" + aHdata.Tm_t3;
		line += ";" + aHdata.Tm3;
		line += ";" + aHdata.Ts3;
		line += ";" + aHdata.Ti3;
		line += ";" + aHdata.Top3;
		line += ";" + aHdata.Tset;
		line += ";" + aHdata.QHC_cor;
		line += ";" + aHdata.QHC_nd_un;
		line += ";" + aHdata.QH_nd_un;
		line += ";" + aHdata.QC_nd_un;
		line += ";" + aHdata.H_QH;
		line += ";" + aHdata.H_QC;
		line += ";" + aHdata.H_venti;
		return line;
	}
	/**
	 * Builds one CSV row for an actual-building hour: weekday name, month, day, year day and DST
	 * come from the DayData, the rest from the hour. The order mirrors the header built in
	 * writeStuff, so the two must change together.
	 */
	private String writeStrData(DayData aDdata, DayData.HourData aHdata) {
		String line = "";
		line += aDdata.weekDay.toName();
		line += ";" + aDdata.month;
		line += ";" + aDdata.day;
		line += ";" + aHdata.hour;
		line += ";" + aDdata.yearDay;
		line += ";" + aHdata.Ta_REF;
		line += ";" + aHdata.ET;
		line += ";" + aDdata.DST;
		line += ";" + aHdata.Dh;
		line += ";" + aHdata.ocupPerc;
		line += ";" + aHdata.ocupHL;
		line += ";" + aHdata.ocupHS;
		line += ";" + aHdata.iluPerc;
		line += ";" + aHdata.iluHL;
		line += ";" + aHdata.iluHS;
		line += ";" + aHdata.equiPerc;
		line += ";" + aHdata.equiHL;
		line += ";" + aHdata.equiHS;
		line += ";" + aHdata.ventiPerc;
		line += ";" + aHdata.ventiHS;
		line += ";" + aHdata.caudalHL;
		line += ";" + aHdata.caudalHS;
		line += ";" + aHdata.setp_aq;
		line += ";" + aHdata.Tsetp_aqHL;
		line += ";" + aHdata.Tsetp_aqHS;
		line += ";" + aHdata.setp_arr;
		line += ";" + aHdata.Tsetp_arrHL;
		line += ";" + aHdata.Tsetp_arrHS;
		line += ";" + aHdata.Temp;
		line += ";" + aHdata.Tsup;
		line += ";" + aHdata.Hum;
		line += ";" + aHdata.Rad_glo;
		line += ";" + aHdata.Rad_glo_N;
		line += ";" + aHdata.Rad_glo_NW;
		line += ";" + aHdata.Rad_glo_W;
		line += ";" + aHdata.Rad_glo_SW;
		line += ";" + aHdata.Rad_glo_S;
		line += ";" + aHdata.Rad_glo_SE;
		line += ";" + aHdata.Rad_glo_E;
		line += ";" + aHdata.Rad_glo_NE;
		line += ";" + aHdata.Qint_equi;
		line += ";" + aHdata.Qint_ilum;
		line += ";" + aHdata.Qint_ocu;
		line += ";" + aHdata.Qint;
		line += ";" + aHdata.Qi;
		line += ";" + aHdata.Qsol_h;
		line += ";" + aHdata.Qsol_N;
		line += ";" + aHdata.Qsol_NW;
		line += ";" + aHdata.Qsol_W;
		line += ";" + aHdata.Qsol_SW;
		line += ";" + aHdata.Qsol_S;
		line += ";" + aHdata.Qsol_SE;
		line += ";" + aHdata.Qsol_E;
		line += ";" + aHdata.Qsol_NE;
		line += ";" + aHdata.Qsol;
		line += ";" + aHdata.Qm;
		line += ";" + aHdata.Qs;
		line += ";" + aHdata.Hve;
		line += ";" + aHdata.Htr1;
		line += ";" + aHdata.Htr2;
		line += ";" + aHdata.Htr3;
		line += ";" + aHdata.Qm_tot1;
		line += ";" + aHdata.Tm_t1;
		line += ";" + aHdata.Tm1;
		line += ";" + aHdata.Ts1;
		line += ";" + aHdata.Ti1;
		line += ";" + aHdata.Top1;
		line += ";" + aHdata.Qm_tot2;
		line += ";" + aHdata.Tm_t2;
		line += ";" + aHdata.Tm2;
		line += ";" + aHdata.Ts2;
		line += ";" + aHdata.Ti2;
		line += ";" + aHdata.Top2;
		line += ";" + aHdata.Qm_tot3;
		line += ";" + aHdata.Tm_t3;
		line += ";" + aHdata.Tm3;
		line += ";" + aHdata.Ts3;
		line += ";" + aHdata.Ti3;
		line += ";" + aHdata.Top3;
		line += ";" + aHdata.Tset;
		line += ";" + aHdata.QHC_cor;
		line += ";" + aHdata.QHC_nd_un;
		line += ";" + aHdata.QH_nd_un;
		line += ";" + aHdata.QC_nd_un;
		line += ";" + aHdata.H_QH;
		line += ";" + aHdata.H_QC;
		line += ";" + aHdata.H_venti;
		return line;
	}
	
	/**
	 * Write all data to file
	 */
	private void writeStuff() {
		// Collects 1 header line, 24 rows for the warm-up day and 365 × 24 = 8760 rows for the
		// year, 8785 lines in all, before anything is written.
		List<String> lines = new ArrayList<String>();
		/*
		 * Create header of file
		 */
		String header = "DSemana;Mes;Dia;Hora;j;Ta_REF(C);ET [h];DST [h];Dh;Ocup. %;Ocup HL;Ocup.HS;Ilu. %;Ilu. HL;Ilu. HS;Equi. %;Equi. HL;Equi. HS;Venti. %;Vent %HS;Caudal HL;Caudal HS;Setp_aq.;TSetp_aq. HL;TSetp_aq. Hs;Setp_arrf;TSetp_arrf. HL;TSetp_arrf. HS;Temp (C);Tsup (C);Hum (%);Rad glo;"
				+ "Rad glo N;Rad glo NW;Rad glo W;Rad glo SW;Rad glo S;Rad glo SE;Rad glo E;Rad glo NE;Qint.equi;Qint.ilum;Qint.ocu;Qint;Qi;"
				+ "Qsol.h;Qsol.N;Qsol.NW;Qsol.W;Qsol.SW;Qsol.S;Qsol.SE;Qsol.E;Qsol.NE;Qsol;Qm;Qs;Hve;Htr.1;Htr.2;Htr.3;"
				+ "Qm.tot1 [W];Tm.t1 [C];Tm1 [C];Ts1 [C];Ti1 [C];Top1 [C];Qm.tot2 [W];Tm.t2 [C];Tm2 [C];Ts2 [C];Ti2 [C];Top2 [C];Qm.tot3 [W];Tm.t3 [C];Tm3 [C];Ts3 [C];Ti3 [C];Top3 [C];Tset;QHC_cor;"
				+ "QHC.nd.un [W];QH.nd.un [W];QC.nd.un [W];H_QH;H_QC;H_venti";
		lines.add(header);
		
		/*
		 * Write the day before data
		 */
		for(int hh = 0; hh < 24; hh++) {
			// mDayBefore is created in createCalculationData, so this method must not run before
			// that step.
			DayData.HourData hdata = mDayBefore.hdata[hh];
			String line = writeStrData(mDayBefore, hdata);
			lines.add(line);			
		}
		
		/*
		 * Write all days data
		 */
		for(DayData ddata:mCalculations) {
			// Days are written in list order, so row 25 (after the header and warm-up rows) is day
			// 0, hour 1.
			for(int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata[hh];
				String line = writeStrData(ddata, hdata);
				lines.add(line);			
			}
		}
		
		/*
		 * Write it to the file system
		 */
		try {
			// The file is created if absent, and PrintWriter then truncates and rewrites it. Any
			// IOException, including the one raised when the file cannot be opened, is only
			// printed, so a failed dump never interrupts initRECSData.
			File file = new File("C:\\Users\\Jane Doe\\dentherm.csv");
			
			if(!file.exists())
				file.createNewFile();
			
			PrintWriter out = new PrintWriter(file);
			
			for(String line:lines) {
				out.println(line);
			}
			
			out.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Same dump as writeStuff but from the hdata_ref arrays. It can only run after
	 * createRefCalculationData, because it reads mDayBefore.hdata_ref and the reference balance
	 * results; nothing in this class calls it.
	 */
	public void writeRefStuff() {
		List<String> lines = new ArrayList<String>();
		/*
		 * Create header of file
		 */
		String header = "Mes;Dia;Hora;Ocup.;Ocup.HS;Ilu.;Ilu. HS;Equi.;Equi. HS;Venti.;Venti. HS;TSetp_aq.;TSetp_aq. HS;TSetp_arrf.;TSetp_arrf. HS;Temp (C);Tsup (C);"
				+ "Hum (%);Rad glo;Rad glo N;Rad glo NW;Rad glo W;Rad glo SW;Rad glo S;Rad glo SE;Rad glo E;Rad glo NE;Qint.equi;Qint.ilum;Qint.ocu;Qint;Qi;"
				+ "Qsol.h;Qsol.N;Qsol.NW;Qsol.W;Qsol.SW;Qsol.S;Qsol.SE;Qsol.E;Qsol.NE;Qsol;Qm;Qs;Hve;Htr.1;Htr.2;Htr.3;Qm.tot1 [W];Tm.t1 [C];Tm1 [C];"
				+ "Ts1 [C];Ti1 [C];Top1 [C];Qm.tot2 [W];Tm.t2 [C];Tm2 [C];Ts2 [C];Ti2 [C];Top2 [C];Qm.tot3 [W];Tm.t3 [C];Tm3 [C];Ts3 [C];Ti3 [C];Top3 [C];"
				+ "Tset;QHC_cor;QHC.nd.un [W];QH.nd.un [W];QC.nd.un [W];H_QH;H_QC;H_venti";
		lines.add(header);
		
		/*
		 * Write the day before data
		 */
		for(int hh = 0; hh < 24; hh++) {
			// The warm-up reference hours were replaced by fresh copies of day 0 in
			// createRefCalculationData, so these rows show the warm-up balance rather than the
			// empty records allocated earlier.
			DayData.HourData hdata = mDayBefore.hdata_ref[hh];
			String line = writeRefStrData(mDayBefore, hdata);
			lines.add(line);			
		}
		
		/*
		 * Write all days data
		 */
		for(DayData ddata:mCalculations) {
			for(int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata_ref[hh];
				String line = writeRefStrData(ddata, hdata);
				lines.add(line);			
			}
		}
		
		/*
		 * Write it to the file system
		 */
		try {
			// As in writeStuff, an IOException is printed and otherwise ignored, and the lines are
			// all kept in memory until the write.
			File file = new File("D:\\dentherm_ref.csv");
			
			if(!file.exists())
				file.createNewFile();
			
			PrintWriter out = new PrintWriter(file);
			
			for(String line:lines) {
				out.println(line);
			}
			
			out.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Builds the yearly day/hour data: climate values adjusted to the site altitude,
     * usage profiles, supply temperature, internal and solar gains and the hourly
     * thermal balance, printing the time taken by each step.
     */
    private void createCalculationData() {
        // Timer for the debug printouts of the climate sub-step.
        long start = System.currentTimeMillis();
        mCalculations = new ArrayList<>();
        // NUTS constants and the altitude come from the globally active project, which
        // initRECSData may just have updated by name matching.
        Project project = Globals.coreWorker.getActiveProject();
        Nuts nuts = project.getConcelho().getNuts(); // get the climate constants from NUTS
        double lambda = 0.0;
        double lambdaREF = 0.0;
        double pi = Math.PI;
        double zone_meridian = 0.0;
        // Only the NUTS entry with id 29 uses a 15 degree reference meridian; every other entry
        // uses 0.
        if (nuts.getId() == 29) {
            zone_meridian = 15.0;
        }
        // Both longitudes are converted to radians and negated before being passed to the
        // hour-shift calculation.
        lambda = -(nuts.getLocal_longitude() * pi / 180.0);
        lambdaREF = -(zone_meridian * pi / 180.0);
        int n = 0;
        int hh;
        // Starting from DOMINGO makes day 0 the weekday that WeekDayEn.next returns for DOMINGO,
        // and each later day advances by one, so the weekday pattern is the same for every
        // project.
        WeekDayEn lastWday = WeekDayEn.DOMINGO;
        for (int jday = 0; jday < 365; jday++) {
            // The year is fixed to 2011 and the loop covers 365 days, so there is never a leap day
            // and jday maps to the same calendar date in every run.
            Esra.ESRA1_01bResult res = Esra.ESRA1_01b(2011, jday); // it produces day and month for a given 'jday'
            int ddd = res.DayOfTheMonth;
            int mmm = res.MonthNumber;
            double DayAngle = Esra.ESRA1_02(jday);
            // Equation-of-time value (hours, per the CSV header) from the day angle; it is the
            // same for all 24 hours of the day and is stored for the report only.
            double ET = -0.0128 * Math.sin(DayAngle - 0.04887) - 0.165 * Math.sin(2.0 * DayAngle + 0.34383);
            // The per-day hour shift Dh is stored in every hour of the day;
            // createRefCalculationData later uses its absolute value to interpolate the reference
            // lighting and ventilation between consecutive hours.
            double delta_h = Esra.ESRA1_10(2011, mmm, ddd, lambda, lambdaREF, 1, 3, 25, 10, 31);
            DayData ddata = new DayData();
            ddata.month = mmm;
            ddata.day = ddd;
            ddata.yearDay = jday;

            ddata.weekDay = WeekDayEn.next(lastWday);
            lastWday = ddata.weekDay;

            // DST is set to 1 only for year days 84 to 303 inclusive; for example day 84 gets 1
            // and day 304 keeps DayData's initial value.
            if ((ddata.yearDay >= 84) && (ddata.yearDay <= 303)) {
                ddata.DST = 1;
            }

            // Fresh HourData objects are created for both the actual and the reference arrays on
            // every run. n is the hour-of-year index into the climate data, so day 1 hour 0 reads
            // entry 24.
            for (hh = 0; hh < 24; hh++) {
                ddata.hdata[hh] = ddata.new HourData();
                ddata.hdata_ref[hh] = ddata.new HourData();
                ddata.hdata[hh].Ta_REF = mNutsHourData[n].T;
                ddata.hdata[hh].nutsClimateHourData = mNutsHourData[n]; // keep the source climate data
                // Hours are stored 1 to 24, while the array index hh runs from 0 to 23.
                ddata.hdata[hh].hour = hh + 1;
                ddata.hdata[hh].ET = ET;
                ddata.hdata[hh].Dh = delta_h;

                ddata.hdata[hh].Hum = mNutsHourData[n].U;

                ddata.hdata[hh].Rad_glo = mNutsHourData[n].G;

                ddata.hdata[hh].Rad_glo_N = mNutsHourData[n].Gv_N;
                ddata.hdata[hh].Rad_glo_NW = mNutsHourData[n].Gv_NW;
                ddata.hdata[hh].Rad_glo_W = mNutsHourData[n].Gv_W;
                ddata.hdata[hh].Rad_glo_SW = mNutsHourData[n].Gv_SW;
                ddata.hdata[hh].Rad_glo_S = mNutsHourData[n].Gv_S;
                ddata.hdata[hh].Rad_glo_SE = mNutsHourData[n].Gv_SE;
                ddata.hdata[hh].Rad_glo_E = mNutsHourData[n].Gv_E;
                ddata.hdata[hh].Rad_glo_NE = mNutsHourData[n].Gv_NE;
                // same data for the reference scenario:
                ddata.hdata_ref[hh].Ta_REF = ddata.hdata[hh].Ta_REF;
                ddata.hdata_ref[hh].nutsClimateHourData = ddata.hdata[hh].nutsClimateHourData;
                ddata.hdata_ref[hh].hour = ddata.hdata[hh].hour;
                ddata.hdata_ref[hh].ET = ddata.hdata[hh].ET;
                ddata.hdata_ref[hh].Dh = ddata.hdata[hh].Dh;
                ddata.hdata_ref[hh].Hum = ddata.hdata[hh].Hum;
                ddata.hdata_ref[hh].Rad_glo = ddata.hdata[hh].Rad_glo;
                ddata.hdata_ref[hh].Rad_glo_N = ddata.hdata[hh].Rad_glo_N;
                ddata.hdata_ref[hh].Rad_glo_NW = ddata.hdata[hh].Rad_glo_NW;
                ddata.hdata_ref[hh].Rad_glo_W = ddata.hdata[hh].Rad_glo_W;
                ddata.hdata_ref[hh].Rad_glo_SW = ddata.hdata[hh].Rad_glo_SW;
                ddata.hdata_ref[hh].Rad_glo_S = ddata.hdata[hh].Rad_glo_S;
                ddata.hdata_ref[hh].Rad_glo_SE = ddata.hdata[hh].Rad_glo_SE;
                ddata.hdata_ref[hh].Rad_glo_E = ddata.hdata[hh].Rad_glo_E;
                ddata.hdata_ref[hh].Rad_glo_NE = ddata.hdata[hh].Rad_glo_NE;
                n++;
            }
            mCalculations.add(ddata);
        }
        // Altitude difference in km between the site and the reference altitude of the region; for
        // example a site at 450 m with a reference of 250 m gives 0.2 km.
        double h_REF = nuts.getZi_ref();
        double h_site = project.getConstAltitude();
        double delta_h_km = (h_site - h_REF) / 1000.0;
        double DD18_slope = nuts.getGD_a();
        double T_JJAS_a = nuts.getText_v_a();
        double T_JJAS_REF = nuts.getText_v_ref();
        double T_JJAS;
        int jday, nd;
        double DD18_Ref, actualDD18, DDdiff;
        double del_T;
        double T_d;
        // summer mean temperature at the site altitude:
        T_JJAS = T_JJAS_REF + T_JJAS_a * delta_h_km;
        // daily mean temperature:
        for (jday = 0; jday < 365; jday++) {
            DayData ddata = mCalculations.get(jday);
            // Td_o is the daily mean of the uncorrected climate temperatures here; for summer days
            // it is overwritten further down with the mean of the corrected temperatures.
            ddata.Td_o = 0.0;
            for (hh = 0; hh < 24; hh++) {
                ddata.Td_o += ddata.hdata[hh].Ta_REF;
            }
            ddata.Td_o = ddata.Td_o / 24.0;
        }
        // heating degree-days over the winter months only:
        DD18_Ref = 0.0;
        for (jday = 0; jday < 120; jday++) {
            DayData ddata = mCalculations.get(jday);
            if (ddata.Td_o < 18.0) {
                DD18_Ref += (18.0 - ddata.Td_o);
            }
        }
        for (jday = 273; jday < 365; jday++) {
            DayData ddata = mCalculations.get(jday);
            if (ddata.Td_o < 18.0) {
                DD18_Ref += (18.0 - ddata.Td_o);
            }
        }
        // degree-days target corrected for the site altitude:
        actualDD18 = DD18_Ref + DD18_slope * delta_h_km;
        // Starting guess for the temperature shift: it spreads the altitude change in degree-days
        // over about 200 days. For example a slope of 1000 per km and 0.2 km ask for 200 extra
        // degree-days, which gives an initial shift of -1.0.
        del_T = -(DD18_slope * delta_h_km) / 200.0;
        // shift the daily temperatures until the degree-days reach the target:
        do {
            DDdiff = 0.0;
            for (jday = 0; jday < 120; jday++) {
                DayData ddata = mCalculations.get(jday);
                T_d = ddata.Td_o + del_T;
                if (T_d < 18.0) {
                    DDdiff = DDdiff + (18.0 - T_d);
                }
            }
            for (jday = 273; jday < 365; jday++) {
                DayData ddata = mCalculations.get(jday);
                T_d = ddata.Td_o + del_T;
                if (T_d < 18.0) {
                    DDdiff = DDdiff + (18.0 - T_d);
                }
            }
            DDdiff = actualDD18 - DDdiff;
            if (DDdiff > 0.0) {
                del_T = del_T - 0.020;
            } else if (DDdiff < 0.0) {
                del_T = del_T + 0.018;
            } else {
                del_T = 0.0;
            }
        } while (!(Math.abs(DDdiff) < 2.0));
        // apply the temperature shift to every hour:
        for (jday = 0; jday < 365; jday++) {
            DayData ddata = mCalculations.get(jday);
            for (hh = 0; hh < 24; hh++) {
                ddata.hdata[hh].Temp = ddata.hdata[hh].Ta_REF + del_T;
            }
        }
        // summer (June to September) mean temperature after the shift:
        T_JJAS_a = 0.0;
        nd = 0;
        // Days 151 to 272 are 122 days; their Td_o is replaced by the mean of the shifted hourly
        // temperatures, and nd ends at 122.
        for (jday = 151; jday < 273; jday++) {
            DayData ddata = mCalculations.get(jday);
            ddata.Td_o = 0.0;
            for (hh = 0; hh < 24; hh++) {
                ddata.Td_o += ddata.hdata[hh].Temp;
            }
            ddata.Td_o = ddata.Td_o / 24.0;
            T_JJAS_a += ddata.Td_o;
            nd = nd + 1;
        }
        T_JJAS_a = T_JJAS_a / ((double) nd);
        // correct the summer hours to the expected summer mean:
        del_T = T_JJAS_a - T_JJAS;
        for (jday = 151; jday < 273; jday++) {
            DayData ddata = mCalculations.get(jday);
            for (hh = 0; hh < 24; hh++) {
                ddata.hdata[hh].Temp = ddata.hdata[hh].Temp - del_T;
            }
        }

        // DEBUG:
        System.out.println("2.1 >" + (System.currentTimeMillis() - start));
        //=================================================================================
        // Energetic and other calculations:
        start = System.currentTimeMillis();

        //===== 2 ===========================================================================
        // 2.2.1
        // ocupacao pessoas
        RECSAuxCalc.createOcupData(mCalculations, mUnit);
        System.out.println("2.2.1 >" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();

        // 2.2.2
        // perfis iluminacao
        RECSAuxCalc.createIluData(mCalculations, this, mUnit);
        System.out.println("2.2.2 >" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();

        // 2.2.3
        // perfis equipamentos
        RECSAuxCalc.createEquiData(mCalculations, mUnit);
        System.out.println("2.2.3 >" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();

        // 2.2.4
        // perfis ventilacao
        RECSAuxCalc.createVentData(mCalculations, mUnit);
        System.out.println("2.2.4 >" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();

        // 2.2.5
        // perfis aquecimento
        RECSAuxCalc.createAquecData(mCalculations, mUnit);
        System.out.println("2.2.5 >" + (System.currentTimeMillis() - start));
        start = System.currentTimeMillis();

        // 2.2.6
        // perfis arrefecimento
        RECSAuxCalc.createArrData(mCalculations, mUnit);

        // DEBUG:
        System.out.println("2.2.6 >" + (System.currentTimeMillis() - start));
        //=================================================================================
        // Energetic and other calculations:
        start = System.currentTimeMillis();

        // 2.3
        // Temp. admissao
        double RecCalP = mRecsData.getRecCalP();  // heat recovery coefficient

        // The supply temperature below moves the outdoor temperature toward this value, weighted
        // by the heat recovery coefficient and the hourly ventilation share.
        double Tmti1 = mRecsData.getTmti1(); // temperatura de referencia
        for (DayData ddata : mCalculations) {
            for (hh = 0; hh < 24; hh++) {
                DayData.HourData hdata = ddata.hdata[hh];
                // supply air temperature
                hdata.Tsup = hdata.Temp + RecCalP * (Tmti1 - hdata.Temp) * hdata.ventiHS / 100.0;
            }
        }

        // day before:
        mDayBefore = new DayData();
        // The warm-up day copies day 0's profile, climate and temperature values; the reference
        // array is only allocated here and filled in createRefCalculationData. The gains and
        // balance fields are computed below, not copied.
        DayData ddata0 = mCalculations.get(0);
        for (hh = 0; hh < 24; hh++) {
            mDayBefore.hdata[hh] = ddata0.new HourData();
            mDayBefore.hdata_ref[hh] = ddata0.new HourData();
            mDayBefore.hdata[hh].hour = ddata0.hdata[hh].hour;
            mDayBefore.hdata[hh].Ta_REF = ddata0.hdata[hh].Ta_REF;
            mDayBefore.hdata[hh].ET = ddata0.hdata[hh].ET;
            mDayBefore.hdata[hh].Dh = ddata0.hdata[hh].Dh;
            mDayBefore.hdata[hh].ocupPerc = ddata0.hdata[hh].ocupPerc;
            mDayBefore.hdata[hh].ocup = ddata0.hdata[hh].ocup;
            mDayBefore.hdata[hh].ocupHL = ddata0.hdata[hh].ocupHL;
            mDayBefore.hdata[hh].ocupHS = ddata0.hdata[hh].ocupHS;
            mDayBefore.hdata[hh].iluPerc = ddata0.hdata[hh].iluPerc;
            mDayBefore.hdata[hh].ilu = ddata0.hdata[hh].ilu;
            mDayBefore.hdata[hh].iluHL = ddata0.hdata[hh].iluHL;
            mDayBefore.hdata[hh].iluHS = ddata0.hdata[hh].iluHS;
            mDayBefore.hdata[hh].equiPerc = ddata0.hdata[hh].equiPerc;
            mDayBefore.hdata[hh].equi = ddata0.hdata[hh].equi;
            mDayBefore.hdata[hh].equiHL = ddata0.hdata[hh].equiHL;
            mDayBefore.hdata[hh].equiHS = ddata0.hdata[hh].equiHS;
            mDayBefore.hdata[hh].ventiPerc = ddata0.hdata[hh].ventiPerc;
            mDayBefore.hdata[hh].venti = ddata0.hdata[hh].venti;
            mDayBefore.hdata[hh].ventiHS = ddata0.hdata[hh].ventiHS;
            mDayBefore.hdata[hh].caudalHL = ddata0.hdata[hh].caudalHL;
            mDayBefore.hdata[hh].caudalHS = ddata0.hdata[hh].caudalHS;
            mDayBefore.hdata[hh].setp_aq = ddata0.hdata[hh].setp_aq;
            mDayBefore.hdata[hh].Tsetp_aq = ddata0.hdata[hh].Tsetp_aq;
            mDayBefore.hdata[hh].Tsetp_aqHL = ddata0.hdata[hh].Tsetp_aqHL;
            mDayBefore.hdata[hh].Tsetp_aqHS = ddata0.hdata[hh].Tsetp_aqHS;
            mDayBefore.hdata[hh].setp_arr = ddata0.hdata[hh].setp_arr;
            mDayBefore.hdata[hh].Tsetp_arr = ddata0.hdata[hh].Tsetp_arr;
            mDayBefore.hdata[hh].Tsetp_arrHL = ddata0.hdata[hh].Tsetp_arrHL;
            mDayBefore.hdata[hh].Tsetp_arrHS = ddata0.hdata[hh].Tsetp_arrHS;
            mDayBefore.hdata[hh].Temp = ddata0.hdata[hh].Temp;
            mDayBefore.hdata[hh].Tsup = ddata0.hdata[hh].Tsup;
            mDayBefore.hdata[hh].Hum = ddata0.hdata[hh].Hum;
            mDayBefore.hdata[hh].Rad_glo = ddata0.hdata[hh].Rad_glo;
            mDayBefore.hdata[hh].Rad_glo_N = ddata0.hdata[hh].Rad_glo_N;
            mDayBefore.hdata[hh].Rad_glo_NW = ddata0.hdata[hh].Rad_glo_NW;
            mDayBefore.hdata[hh].Rad_glo_W = ddata0.hdata[hh].Rad_glo_W;
            mDayBefore.hdata[hh].Rad_glo_SW = ddata0.hdata[hh].Rad_glo_SW;
            mDayBefore.hdata[hh].Rad_glo_S = ddata0.hdata[hh].Rad_glo_S;
            mDayBefore.hdata[hh].Rad_glo_SE = ddata0.hdata[hh].Rad_glo_SE;
            mDayBefore.hdata[hh].Rad_glo_E = ddata0.hdata[hh].Rad_glo_E;
            mDayBefore.hdata[hh].Rad_glo_NE = ddata0.hdata[hh].Rad_glo_NE;
        }
        // internal gains:
        for (hh = 0; hh < 24; hh++) {
            DayData.HourData hdata = mDayBefore.hdata[hh];
            hdata.Qint_equi = hdata.equiHS;
            hdata.Qint_ilum = hdata.iluHS;
            hdata.Qint_ocu = hdata.ocupHS;
            hdata.Qint = hdata.Qint_equi + hdata.Qint_ilum + hdata.Qint_ocu;
            hdata.Qi = 0.5 * hdata.Qint;
        }
        // Besides the gains, this loop copies Temp and Tsup into the reference hours, so the
        // reference balance uses exactly the same outdoor and supply temperatures as the actual
        // building.
        for (DayData ddata : mCalculations) {
            for (hh = 0; hh < 24; hh++) {
                DayData.HourData hdata = ddata.hdata[hh];
                ddata.hdata_ref[hh].Temp = ddata.hdata[hh].Temp;
                ddata.hdata_ref[hh].Tsup = ddata.hdata[hh].Tsup;
                hdata.Qint_equi = hdata.equiHS;
                hdata.Qint_ilum = hdata.iluHS;
                hdata.Qint_ocu = hdata.ocupHS;
                hdata.Qint = hdata.Qint_equi + hdata.Qint_ilum + hdata.Qint_ocu;
                hdata.Qi = 0.5 * hdata.Qint;
            }
        }

        // Solar gains:
        double fcs_h = mFc.getSurrAeff("HOR");
        double fcs_N = mFc.getSurrAeff("N");
        double fcs_NE = mFc.getSurrAeff("NE");
        double fcs_E = mFc.getSurrAeff("E");
        double fcs_SE = mFc.getSurrAeff("SE");
        double fcs_S = mFc.getSurrAeff("S");
        double fcs_SW = mFc.getSurrAeff("SW");
        double fcs_W = mFc.getSurrAeff("W");
        double fcs_NW = mFc.getSurrAeff("NW");
        double fcwGtp_h = mFc.getWinAeffTp("HOR");
        double fcwGtp_N = mFc.getWinAeffTp("N");
        double fcwGtp_NE = mFc.getWinAeffTp("NE");
        double fcwGtp_E = mFc.getWinAeffTp("E");
        double fcwGtp_SE = mFc.getWinAeffTp("SE");
        double fcwGtp_S = mFc.getWinAeffTp("S");
        double fcwGtp_SW = mFc.getWinAeffTp("SW");
        double fcwGtp_W = mFc.getWinAeffTp("W");
        double fcwGtp_NW = mFc.getWinAeffTp("NW");
        double fcwGt_h = mFc.getWinAeffT("HOR");
        double fcwGt_N = mFc.getWinAeffT("N");
        double fcwGt_NE = mFc.getWinAeffT("NE");
        double fcwGt_E = mFc.getWinAeffT("E");
        double fcwGt_SE = mFc.getWinAeffT("SE");
        double fcwGt_S = mFc.getWinAeffT("S");
        double fcwGt_SW = mFc.getWinAeffT("SW");
        double fcwGt_W = mFc.getWinAeffT("W");
        double fcwGt_NW = mFc.getWinAeffT("NW");
        for (hh = 0; hh < 24; hh++) {
            DayData.HourData hdata = mDayBefore.hdata[hh];
            // effective area: surroundings plus the window factor chosen by the radiation level
            hdata.Qsol_h = fcs_h;
            if (hdata.Rad_glo > 300.0) {
                hdata.Qsol_h = hdata.Qsol_h + fcwGt_h;
            } else {
                hdata.Qsol_h = hdata.Qsol_h + fcwGtp_h;
            }
            hdata.Qsol_h = hdata.Qsol_h * hdata.Rad_glo;

            hdata.Qsol_N = fcs_N;
            if (hdata.Rad_glo_N > 300.0) {
                hdata.Qsol_N = hdata.Qsol_N + fcwGt_N;
            } else {
                hdata.Qsol_N = hdata.Qsol_N + fcwGtp_N;
            }
            hdata.Qsol_N = hdata.Qsol_N * hdata.Rad_glo_N;

            hdata.Qsol_NE = fcs_NE;
            if (hdata.Rad_glo_NE > 300.0) {
                hdata.Qsol_NE = hdata.Qsol_NE + fcwGt_NE;
            } else {
                hdata.Qsol_NE = hdata.Qsol_NE + fcwGtp_NE;
            }
            hdata.Qsol_NE = hdata.Qsol_NE * hdata.Rad_glo_NE;

            hdata.Qsol_E = fcs_E;
            if (hdata.Rad_glo_E > 300.0) {
                hdata.Qsol_E = hdata.Qsol_E + fcwGt_E;
            } else {
                hdata.Qsol_E = hdata.Qsol_E + fcwGtp_E;
            }
            hdata.Qsol_E = hdata.Qsol_E * hdata.Rad_glo_E;

            hdata.Qsol_SE = fcs_SE;
            if (hdata.Rad_glo_SE > 300.0) {
                hdata.Qsol_SE = hdata.Qsol_SE + fcwGt_SE;
            } else {
                hdata.Qsol_SE = hdata.Qsol_SE + fcwGtp_SE;
            }
            hdata.Qsol_SE = hdata.Qsol_SE * hdata.Rad_glo_SE;

            hdata.Qsol_S = fcs_S;
            if (hdata.Rad_glo_S > 300.0) {
                hdata.Qsol_S = hdata.Qsol_S + fcwGt_S;
            } else {
                hdata.Qsol_S = hdata.Qsol_S + fcwGtp_S;
            }
            hdata.Qsol_S = hdata.Qsol_S * hdata.Rad_glo_S;

            hdata.Qsol_SW = fcs_SW;
            if (hdata.Rad_glo_SW > 300.0) {
                hdata.Qsol_SW = hdata.Qsol_SW + fcwGt_SW;
            } else {
                hdata.Qsol_SW = hdata.Qsol_SW + fcwGtp_SW;
            }
            hdata.Qsol_SW = hdata.Qsol_SW * hdata.Rad_glo_SW;

            hdata.Qsol_W = fcs_W;
            if (hdata.Rad_glo_W > 300.0) {
                hdata.Qsol_W = hdata.Qsol_W + fcwGt_W;
            } else {
                hdata.Qsol_W = hdata.Qsol_W + fcwGtp_W;
            }
            hdata.Qsol_W = hdata.Qsol_W * hdata.Rad_glo_W;

            hdata.Qsol_NW = fcs_NW;
            if (hdata.Rad_glo_NW > 300.0) {
                hdata.Qsol_NW = hdata.Qsol_NW + fcwGt_NW;
            } else {
                hdata.Qsol_NW = hdata.Qsol_NW + fcwGtp_NW;
            }
            hdata.Qsol_NW = hdata.Qsol_NW * hdata.Rad_glo_NW;

            // Total solar gain is the sum of the horizontal and the eight vertical orientations;
            // each part has already been multiplied by its own radiation.
            hdata.Qsol = hdata.Qsol_h + hdata.Qsol_N + hdata.Qsol_NE + hdata.Qsol_E
                    + hdata.Qsol_SE + hdata.Qsol_S + hdata.Qsol_SW + hdata.Qsol_W + hdata.Qsol_NW;
        }
        // Same solar-gain rule for every hour of the year, using the same area values as the
        // warm-up day.
        for (DayData ddata : mCalculations) {
            for (hh = 0; hh < 24; hh++) {
                DayData.HourData hdata = ddata.hdata[hh];
                hdata.Qsol_h = fcs_h;
                if (hdata.Rad_glo > 300.0) {
                    hdata.Qsol_h = hdata.Qsol_h + fcwGt_h;
                } else {
                    hdata.Qsol_h = hdata.Qsol_h + fcwGtp_h;
                }
                hdata.Qsol_h = hdata.Qsol_h * hdata.Rad_glo;

                hdata.Qsol_N = fcs_N;
                if (hdata.Rad_glo_N > 300.0) {
                    hdata.Qsol_N = hdata.Qsol_N + fcwGt_N;
                } else {
                    hdata.Qsol_N = hdata.Qsol_N + fcwGtp_N;
                }
                hdata.Qsol_N = hdata.Qsol_N * hdata.Rad_glo_N;

                hdata.Qsol_NE = fcs_NE;
                if (hdata.Rad_glo_NE > 300.0) {
                    hdata.Qsol_NE = hdata.Qsol_NE + fcwGt_NE;
                } else {
                    hdata.Qsol_NE = hdata.Qsol_NE + fcwGtp_NE;
                }
                hdata.Qsol_NE = hdata.Qsol_NE * hdata.Rad_glo_NE;

                hdata.Qsol_E = fcs_E;
                if (hdata.Rad_glo_E > 300.0) {
                    hdata.Qsol_E = hdata.Qsol_E + fcwGt_E;
                } else {
                    hdata.Qsol_E = hdata.Qsol_E + fcwGtp_E;
                }
                hdata.Qsol_E = hdata.Qsol_E * hdata.Rad_glo_E;

                hdata.Qsol_SE = fcs_SE;
                if (hdata.Rad_glo_SE > 300.0) {
                    hdata.Qsol_SE = hdata.Qsol_SE + fcwGt_SE;
                } else {
                    hdata.Qsol_SE = hdata.Qsol_SE + fcwGtp_SE;
                }
                hdata.Qsol_SE = hdata.Qsol_SE * hdata.Rad_glo_SE;

                hdata.Qsol_S = fcs_S;
                if (hdata.Rad_glo_S > 300.0) {
                    hdata.Qsol_S = hdata.Qsol_S + fcwGt_S;
                } else {
                    hdata.Qsol_S = hdata.Qsol_S + fcwGtp_S;
                }
                hdata.Qsol_S = hdata.Qsol_S * hdata.Rad_glo_S;

                hdata.Qsol_SW = fcs_SW;
                if (hdata.Rad_glo_SW > 300.0) {
                    hdata.Qsol_SW = hdata.Qsol_SW + fcwGt_SW;
                } else {
                    hdata.Qsol_SW = hdata.Qsol_SW + fcwGtp_SW;
                }
                hdata.Qsol_SW = hdata.Qsol_SW * hdata.Rad_glo_SW;

                hdata.Qsol_W = fcs_W;
                if (hdata.Rad_glo_W > 300.0) {
                    hdata.Qsol_W = hdata.Qsol_W + fcwGt_W;
                } else {
                    hdata.Qsol_W = hdata.Qsol_W + fcwGtp_W;
                }
                hdata.Qsol_W = hdata.Qsol_W * hdata.Rad_glo_W;

                hdata.Qsol_NW = fcs_NW;
                if (hdata.Rad_glo_NW > 300.0) {
                    hdata.Qsol_NW = hdata.Qsol_NW + fcwGt_NW;
                } else {
                    hdata.Qsol_NW = hdata.Qsol_NW + fcwGtp_NW;
                }
                hdata.Qsol_NW = hdata.Qsol_NW * hdata.Rad_glo_NW;

                hdata.Qsol = hdata.Qsol_h + hdata.Qsol_N + hdata.Qsol_NE + hdata.Qsol_E
                        + hdata.Qsol_SE + hdata.Qsol_S + hdata.Qsol_SW + hdata.Qsol_W + hdata.Qsol_NW;
            }
        }

        // DEBUG:
        System.out.println("2.3 >" + (System.currentTimeMillis() - start));
        //=================================================================================
        // Energetic and other calculations:
        start = System.currentTimeMillis();

        // 2.4
        // Qm = Am / At * (Qi + Qsol): gains to the building mass
        // Qs = (1 - Am / At - Htr,w / (9.1 * At)) * (Qi + Qsol): gains to the surfaces
        // Hve = ra * ca * caudal: ventilation conductance
        double am = mRecsData.getAm();
        double at = mRecsData.getAt();
        double htrw = mFc.getHtrw();
        double ra = mRecsData.getRa();
        double ca = mRecsData.getCa();
        double htris = mRecsData.getHtris();
        double htrms = mRecsData.getHtrms();

        // per hour values
        for (hh = 0; hh < 24; hh++) {
            DayData.HourData hdata = mDayBefore.hdata[hh];
            // Gains are split by the mass share Am/At and the window share Htrw/(9.1·At). For
            // example Am/At 0.5, a window share of 0.1 and Qi+Qsol 1000 give Qm 500 and Qs 400;
            // the remaining 100 stays in neither.
            hdata.Qm = (am / at) * (hdata.Qi + hdata.Qsol);
            hdata.Qs = (1.0 - (am / at) - (htrw / (9.100000 * at))) * (hdata.Qi + hdata.Qsol);
            // The ventilation conductance uses the hourly flow caudalHS divided by 3600, so it
            // changes with the ventilation profile from hour to hour.
            hdata.Hve = ra * ca * hdata.caudalHS / 3600.0;
            // Htr1 is Hve and htris in series, Htr2 adds htrw in parallel, and Htr3 puts Htr2 in
            // series with htrms. For example Hve 50 and htris 200 give Htr1 40; htrw 30 gives Htr2
            // 70; htrms 700 gives Htr3 about 63.6.
            hdata.Htr1 = 1.0 / ((1.0 / hdata.Hve) + (1.0 / htris));
            hdata.Htr2 = hdata.Htr1 + htrw;
            hdata.Htr3 = 1.0 / ((1.0 / hdata.Htr2) + (1.0 / htrms));
        }
        for (DayData ddata : mCalculations) {
            for (hh = 0; hh < 24; hh++) {
                DayData.HourData hdata = ddata.hdata[hh];
                hdata.Qm = (am / at) * (hdata.Qi + hdata.Qsol);
                hdata.Qs = (1.0 - (am / at) - (htrw / (9.100000 * at))) * (hdata.Qi + hdata.Qsol);
                hdata.Hve = ra * ca * hdata.caudalHS / 3600.0;
                hdata.Htr1 = 1.0 / ((1.0 / hdata.Hve) + (1.0 / htris));
                hdata.Htr2 = hdata.Htr1 + htrw;
                hdata.Htr3 = 1.0 / ((1.0 / hdata.Htr2) + (1.0 / htrms));
            }
        }

        // 2.5
        // hourly balance run three times: with qhcnd, with qhc10nd and with the
        // heating/cooling power interpolated from the first two
        double htrem = mRecsData.getHtrem();
        double qhcnd = mRecsData.getQhcnd();
        double qhc10nd = mRecsData.getQhc10nd();
        // qhc10ndref is the power used in the second pass, and it scales the interpolated heating
        // or cooling power below.
        double qhc10ndref = qhc10nd;

        // The mass heat capacity is divided by 3600 in every step, which turns it into a
        // per-second figure for the one-hour step.
        double cm = mRecsData.getCm();

        // mass temperature at the end of the previous hour:
        double last_Tm_t3 = mRecsData.getTmti1();

        for (hh = 0; hh < 24; hh++) {
            DayData.HourData hdata = mDayBefore.hdata[hh];

            // 1: with qhcnd
            hdata.Qm_tot1 = hdata.Qm + (htrem * hdata.Temp) +
                    (hdata.Htr3 / hdata.Htr2) * (hdata.Qs +
                    htrw * hdata.Temp + hdata.Htr1 * (((hdata.Qi + qhcnd) / hdata.Hve) + hdata.Tsup));
            // New mass temperature after one hour: the old value is weighted by cm/3600 minus half
            // the conductances and the result is divided by cm/3600 plus half of them, so start
            // and end temperatures share the exchange equally. Tm1 is then the mean of the start
            // and end values.
            hdata.Tm_t1 = (last_Tm_t3 * (cm / 3600.0 - 0.5 * (hdata.Htr3 + htrem)) +
                    hdata.Qm_tot1) / (cm / 3600.0 + 0.5 * (hdata.Htr3 + htrem));
            hdata.Tm1 = (hdata.Tm_t1 + last_Tm_t3) / 2.0;
            // Surface temperature and then air temperature follow from the mass temperature; the
            // operative temperature is weighted 0.3 air to 0.7 surface.
            hdata.Ts1 = (htrms * hdata.Tm1 + hdata.Qs + htrw * hdata.Temp +
                    hdata.Htr1 * (hdata.Tsup + (hdata.Qi + qhcnd) / hdata.Hve)) /
                    (htrms + htrw + hdata.Htr1);
            hdata.Ti1 = (htris * hdata.Ts1 + hdata.Hve * hdata.Tsup + hdata.Qi + qhcnd) / (htris + hdata.Hve);
            hdata.Top1 = 0.3 * hdata.Ti1 + 0.7 * hdata.Ts1;

            // heating or cooling set point needed:
            hdata.Tset = 0.0;
            if (hdata.Ti1 < hdata.Tsetp_aqHS) {
                hdata.Tset = hdata.Tsetp_aqHS;
            } else if (hdata.Ti1 > hdata.Tsetp_arrHS) {
                hdata.Tset = hdata.Tsetp_arrHS;
            }

            // 2: with qhc10nd
            hdata.Qm_tot2 = hdata.Qm + (htrem * hdata.Temp) +
                    (hdata.Htr3 / hdata.Htr2) * (hdata.Qs +
                    htrw * hdata.Temp + hdata.Htr1 * ((hdata.Qi + qhc10nd) / hdata.Hve + hdata.Tsup));
            hdata.Tm_t2 = (last_Tm_t3 * (cm / 3600.0 - 0.5 * (hdata.Htr3 + htrem)) +
                    hdata.Qm_tot2) / (cm / 3600.0 + 0.5 * (hdata.Htr3 + htrem));
            hdata.Tm2 = (hdata.Tm_t2 + last_Tm_t3) / 2.0;
            hdata.Ts2 = (htrms * hdata.Tm2 + hdata.Qs + htrw * hdata.Temp +
                    hdata.Htr1 * (hdata.Tsup + (hdata.Qi + qhc10nd) / hdata.Hve)) /
                    (htrms + htrw + hdata.Htr1);
            hdata.Ti2 = (htris * hdata.Ts2 + hdata.Hve * hdata.Tsup + hdata.Qi + qhc10nd) / (htris + hdata.Hve);
            hdata.Top2 = 0.3 * hdata.Ti2 + 0.7 * hdata.Ts2;

            hdata.QHC_nd_un = 0.0;
            if (hdata.Tset != 0) {
                // Interpolates between the two passes to find the power that brings the air to
                // Tset. For example qhc10nd 1000, Ti1 18, Ti2 21 and Tset 20 give 1000 × 2/3 ≈
                // 667; with Ti1 28, Ti2 31 and Tset 25 the result is -1000, which is cooling.
                hdata.QHC_nd_un = qhc10ndref * (hdata.Tset - hdata.Ti1) / (hdata.Ti2 - hdata.Ti1);
            }

            // Positive power is multiplied by the hour's heating HL value and negative power by
            // the cooling HL value, so an HL of 0 removes the demand for that hour.
            hdata.QHC_cor = hdata.QHC_nd_un * hdata.Tsetp_aqHL;
            if (hdata.QHC_nd_un < 0.0) {
                hdata.QHC_cor = hdata.QHC_nd_un * hdata.Tsetp_arrHL;
            }

            // The corrected power is split into a positive heating part and a negative cooling
            // part; cooling stays negative, which is why the cooling totals are negated later.
            hdata.QH_nd_un = 0.0;
            if (hdata.QHC_cor > 0.0) {
                hdata.QH_nd_un = hdata.QHC_cor;
            }

            hdata.QC_nd_un = 0.0;
            if (hdata.QHC_cor < 0.0) {
                hdata.QC_nd_un = hdata.QHC_cor;
            }

            // Flags of 1 or 0 that count the hours with heating, cooling or ventilation when
            // summed.
            hdata.H_QH = 0.0;
            if (hdata.QH_nd_un != 0.0) {
                hdata.H_QH = 1.0;
            }

            hdata.H_QC = 0.0;
            if (hdata.QC_nd_un != 0.0) {
                hdata.H_QC = 1.0;
            }

            hdata.H_venti = 0.0;
            if (hdata.ventiPerc != 0.0) {
                hdata.H_venti = 1.0;
            }

            // 3: with the corrected heating/cooling power
            hdata.Qm_tot3 = hdata.Qm + (htrem * hdata.Temp) +
                    (hdata.Htr3 / hdata.Htr2) * (hdata.Qs +
                    htrw * hdata.Temp + hdata.Htr1 * ((hdata.Qi + hdata.QHC_cor) / hdata.Hve + hdata.Tsup));
            hdata.Tm_t3 = (last_Tm_t3 * (cm / 3600.0 - 0.5 * (hdata.Htr3 + htrem)) +
                    hdata.Qm_tot3) / (cm / 3600.0 + 0.5 * (hdata.Htr3 + htrem));
            hdata.Tm3 = (hdata.Tm_t3 + last_Tm_t3) / 2.0;
            // Updated right after Tm3 is computed; Ts3 and Ti3 only need Tm3, so they are not
            // affected by the new value.
            last_Tm_t3 = hdata.Tm_t3;
            hdata.Ts3 = (htrms * hdata.Tm3 + hdata.Qs + htrw * hdata.Temp +
                    hdata.Htr1 * (hdata.Tsup + (hdata.Qi + hdata.QHC_cor) / hdata.Hve)) /
                    (htrms + htrw + hdata.Htr1);
            hdata.Ti3 = (htris * hdata.Ts3 + hdata.Hve * hdata.Tsup + hdata.Qi + hdata.QHC_cor) / (htris + hdata.Hve);
            hdata.Top3 = 0.3 * hdata.Ti3 + 0.7 * hdata.Ts3;
        }

        // last_Tm_t3 carries over from the last warm-up hour, so day 0 starts from a mass
        // temperature that has already run through one day instead of the raw Tmti1.
        for (DayData ddata : mCalculations) {
            for (hh = 0; hh < 24; hh++) {
                DayData.HourData hdata = ddata.hdata[hh];

                hdata.Qm_tot1 = hdata.Qm + (htrem * hdata.Temp) +
                        (hdata.Htr3 / hdata.Htr2) * (hdata.Qs +
                        htrw * hdata.Temp + hdata.Htr1 * (((hdata.Qi + qhcnd) / hdata.Hve) + hdata.Tsup));

                hdata.Tm_t1 = (last_Tm_t3 * (cm / 3600.0 - 0.5 * (hdata.Htr3 + htrem)) +
                        hdata.Qm_tot1) / (cm / 3600.0 + 0.5 * (hdata.Htr3 + htrem));
                hdata.Tm1 = (hdata.Tm_t1 + last_Tm_t3) / 2.0;

                hdata.Ts1 = (htrms * hdata.Tm1 + hdata.Qs + htrw * hdata.Temp +
                        hdata.Htr1 * (hdata.Tsup + (hdata.Qi + qhcnd) / hdata.Hve)) /
                        (htrms + htrw + hdata.Htr1);
                hdata.Ti1 = (htris * hdata.Ts1 + hdata.Hve * hdata.Tsup + hdata.Qi + qhcnd) / (htris + hdata.Hve);

                hdata.Top1 = 0.3 * hdata.Ti1 + 0.7 * hdata.Ts1;

                hdata.Tset = 0.0;
                if (hdata.Ti1 < hdata.Tsetp_aqHS) {
                    hdata.Tset = hdata.Tsetp_aqHS;
                } else if (hdata.Ti1 > hdata.Tsetp_arrHS) {
                    hdata.Tset = hdata.Tsetp_arrHS;
                }

                hdata.Qm_tot2 = hdata.Qm + (htrem * hdata.Temp) +
                        (hdata.Htr3 / hdata.Htr2) * (hdata.Qs +
                        htrw * hdata.Temp + hdata.Htr1 * ((hdata.Qi + qhc10nd) / hdata.Hve + hdata.Tsup));

                hdata.Tm_t2 = (last_Tm_t3 * (cm / 3600.0 - 0.5 * (hdata.Htr3 + htrem)) +
                        hdata.Qm_tot2) / (cm / 3600.0 + 0.5 * (hdata.Htr3 + htrem));

                hdata.Tm2 = (hdata.Tm_t2 + last_Tm_t3) / 2.0;
                hdata.Ts2 = (htrms * hdata.Tm2 + hdata.Qs + htrw * hdata.Temp +
                        hdata.Htr1 * (hdata.Tsup + (hdata.Qi + qhc10nd) / hdata.Hve)) /
                        (htrms + htrw + hdata.Htr1);
                hdata.Ti2 = (htris * hdata.Ts2 + hdata.Hve * hdata.Tsup + hdata.Qi + qhc10nd) / (htris + hdata.Hve);

                hdata.Top2 = 0.3 * hdata.Ti2 + 0.7 * hdata.Ts2;

                hdata.QHC_nd_un = 0.0;
                if (hdata.Tset != 0) {
                    hdata.QHC_nd_un = qhc10ndref * (hdata.Tset - hdata.Ti1) / (hdata.Ti2 - hdata.Ti1);
                }

                hdata.QHC_cor = hdata.QHC_nd_un * hdata.Tsetp_aqHL;
                if (hdata.QHC_nd_un < 0.0) {
                    hdata.QHC_cor = hdata.QHC_nd_un * hdata.Tsetp_arrHL;
                }

                hdata.QH_nd_un = 0.0;
                if (hdata.QHC_cor > 0.0) {
                    hdata.QH_nd_un = hdata.QHC_cor;
                }

                hdata.QC_nd_un = 0.0;
                if (hdata.QHC_cor < 0.0) {
                    hdata.QC_nd_un = hdata.QHC_cor;
                }

                hdata.H_QH = 0.0;
                if (hdata.QH_nd_un != 0.0) {
                    hdata.H_QH = 1.0;
                }

                hdata.H_QC = 0.0;
                if (hdata.QC_nd_un != 0.0) {
                    hdata.H_QC = 1.0;
                }

                hdata.H_venti = 0.0;
                if (hdata.ventiPerc != 0.0) {
                    hdata.H_venti = 1.0;
                }

                hdata.Qm_tot3 = hdata.Qm + (htrem * hdata.Temp) +
                        (hdata.Htr3 / hdata.Htr2) * (hdata.Qs +
                        htrw * hdata.Temp + hdata.Htr1 * ((hdata.Qi + hdata.QHC_cor) / hdata.Hve + hdata.Tsup));
                hdata.Tm_t3 = (last_Tm_t3 * (cm / 3600.0 - 0.5 * (hdata.Htr3 + htrem)) +
                        hdata.Qm_tot3) / (cm / 3600.0 + 0.5 * (hdata.Htr3 + htrem));
                hdata.Tm3 = (hdata.Tm_t3 + last_Tm_t3) / 2.0;
                last_Tm_t3 = hdata.Tm_t3;
                hdata.Ts3 = (htrms * hdata.Tm3 + hdata.Qs + htrw * hdata.Temp +
                        hdata.Htr1 * (hdata.Tsup + (hdata.Qi + hdata.QHC_cor) / hdata.Hve)) /
                        (htrms + htrw + hdata.Htr1);
                hdata.Ti3 = (htris * hdata.Ts3 + hdata.Hve * hdata.Tsup + hdata.Qi + hdata.QHC_cor) / (htris + hdata.Hve);

                hdata.Top3 = 0.3 * hdata.Ti3 + 0.7 * hdata.Ts3;
            }
        }

        // DEBUG:
        System.out.println("2.4 >" + (System.currentTimeMillis() - start));
    }
	
	/**
	 * Fills hdata_ref for every hour: reference lighting and ventilation shifted by each day's
	 * |Dh|, reference set points, gains and solar gains with reference areas, and the same
	 * three-pass balance with reference conductances. It then runs a warm-up copy of day 0 before
	 * the year. It relies on createCalculationData for Temp, Tsup, Dh, the actual profile values
	 * and mDayBefore.
	 */
	private void createRefCalculationData() {
		
		double gww = 9.1; // glass/wall weight multiplier defining where the thermal mass is

		// Area used only in the ventilation flow formulas below.
		double ApVentilation = mRecsData.getAp(false);
		double flow_ref = mRecsData.getRefMaterialsFlow();
		double flow_ref_eff = mRecsData.getRefVentEfficiency();
		double flow_ref_occ = mRecsData.getOccupationRefFlow();
		
		int jday = 0;

		// One slot per hour of a 365-day year; both arrays are filled in day order so index n
		// matches day n/24, hour n%24.
		double[] iluHLLst_Ref = new double[8760];
		double[] ventiLst_Ref = new double[8760];

		double am = mRecsData.getAm();
		double at = mRecsData.getAt();
		// The reference building keeps the actual mass area, total area and heat capacity; only
		// the conductances, flows and set points differ.
		double amref = am;
		double atref = at;

		double htrwref = mRecsData.getHtrwref();
		double raref = mRecsData.getRa();

		double caref = mRecsData.getCa();
		double htrisref = mRecsData.getHtrisref();
		double htrmsref = mRecsData.getHtrmsref();
		
		double qhcndref = mRecsData.getQhcnd();

		double htremref = mRecsData.getHtremref();
		double cm = mRecsData.getCm();
		double cmref = cm;

		double qhc10ndref = mRecsData.getQhc10nd();

		double spoint_heating_ref = mRecsData.getRefHeatingSetPoint();
		double spoint_cooling_ref = mRecsData.getRefCoolingSetPoint();

		double fcs_h  = mFc.getSurrAeffRef( "HOR" );
		double fcs_N  = mFc.getSurrAeffRef( "N" );
		double fcs_NE = mFc.getSurrAeffRef( "NE" );
		double fcs_E  = mFc.getSurrAeffRef( "E" );
		double fcs_SE = mFc.getSurrAeffRef( "SE" );
		double fcs_S  = mFc.getSurrAeffRef( "S" );
		double fcs_SW = mFc.getSurrAeffRef( "SW" );
		double fcs_W  = mFc.getSurrAeffRef( "W" );
		double fcs_NW = mFc.getSurrAeffRef( "NW" );
		
		double fcwGtp_h  = mFc.getWinAeffTpRef( "HOR" );
		double fcwGtp_N  = mFc.getWinAeffTpRef( "N" );
		double fcwGtp_NE = mFc.getWinAeffTpRef( "NE" );
		double fcwGtp_E  = mFc.getWinAeffTpRef( "E" );
		double fcwGtp_SE = mFc.getWinAeffTpRef( "SE" );
		double fcwGtp_S  = mFc.getWinAeffTpRef( "S" );
		double fcwGtp_SW = mFc.getWinAeffTpRef( "SW" );
		double fcwGtp_W  = mFc.getWinAeffTpRef( "W" );
		double fcwGtp_NW = mFc.getWinAeffTpRef( "NW" );
		
		double fcwGt_h  = mFc.getWinAeffTRef( "HOR" );
		double fcwGt_N  = mFc.getWinAeffTRef( "N" );
		double fcwGt_NE = mFc.getWinAeffTRef( "NE" );
		double fcwGt_E  = mFc.getWinAeffTRef( "E" );
		double fcwGt_SE = mFc.getWinAeffTRef( "SE" );
		double fcwGt_S  = mFc.getWinAeffTRef( "S" );
		double fcwGt_SW = mFc.getWinAeffTRef( "SW" );
		double fcwGt_W  = mFc.getWinAeffTRef( "W" );
		double fcwGt_NW = mFc.getWinAeffTRef( "NW" );

		//01.
		// Collect the hourly lighting loads and interpolate them by the hour shift Dh
		int n = 0;
		// Reads each reference hour's ilu value in year order.
		for (jday = 0;jday<365;jday++) {
			DayData ddata = mCalculations.get( jday );
			for (int hh = 0;hh<24;hh++) {
				iluHLLst_Ref[n] = ddata.hdata_ref[hh].ilu;
				n++;
			}
		}
		
		double ilu_hl_0 = 0;
		double ilu_hl_1 = 0;
		double ilu_hl_2 = 0;
		double ilu_hl_3 = 0;
		n = 0;
		int hh = 0;
		
		// Interpolates between consecutive hours by |Dh|. Below 1 it blends hours n and n+1, below
		// 2 hours n+1 and n+2, and from 2 up hours n+2 and n+3. For example |Dh| 0.5 with 100 and
		// 0 gives 50, and |Dh| 1.25 gives 0.25 × ilu[n+2] + 0.75 × ilu[n+1]. Past the year end the
		// missing hours count as 0.
		int length = iluHLLst_Ref.length;
		for (DayData ddata:mCalculations) {
			for (hh = 0;hh<24;hh++) {
				DayData.HourData hdata = ddata.hdata[hh];
				DayData.HourData hdata_ref = ddata.hdata_ref[hh];
				
				ilu_hl_0 = iluHLLst_Ref[n];
				if (n + 1 < length) {
					ilu_hl_1 = iluHLLst_Ref[n + 1];
				} else {
					ilu_hl_1 = 0;
				}
				if (n + 2 < length) {
					ilu_hl_2 = iluHLLst_Ref[n + 2];
				} else {
					ilu_hl_2 = 0;
				}
				if (n + 3 < length) {
					ilu_hl_3 = iluHLLst_Ref[n + 3];
				} else {
					ilu_hl_3 = 0;
				}
				// The sign of Dh is dropped, so the blend always looks forward in time; the actual
				// and reference hours share the same Dh.
				double abs_dh = Math.abs( hdata.Dh );
				 if (abs_dh<1.0) {
					hdata_ref.iluHS = ilu_hl_1 * (abs_dh) + ilu_hl_0 * (1 - abs_dh);
				} else if (abs_dh<2.0) {
					hdata_ref.iluHS = ilu_hl_2 * (abs_dh - 1) + ilu_hl_1 * (2 - abs_dh);
				} else {
					hdata_ref.iluHS = ilu_hl_3 * (abs_dh - 2) + ilu_hl_2 * (3 - abs_dh);
				}			
				n++;
			}
		}// first 8760		
		
		//02.
		// Ventilation
		//

		double vent_hl_0 = 0;
		double vent_hl_1 = 0;
		double vent_hl_2 = 0;
		double vent_hl_3 = 0;

		n = 0;
		
		double vc;

		// Floor for the reference flow: the base flow per area times the area, divided by the
		// ventilation efficiency.
		double vent_min_flow = flow_ref * ApVentilation / flow_ref_eff;
		
		for (jday = 0;jday<365;jday++) {
			DayData ddata = mCalculations.get( jday );
			for (hh = 0;hh<24;hh++) {

				// Reference occupation and equipment come straight from the actual building's HL
				// and HS values; only the ventilation and the set points are replaced.
				ddata.hdata_ref[hh].ocup         = ddata.hdata[hh].ocupHL;

				
				ddata.hdata_ref[hh].ocupHS        = ddata.hdata[hh].ocupHS;
				ddata.hdata_ref[hh].hour          = ddata.hdata[hh].hour;
				ddata.hdata_ref[hh].equi          = ddata.hdata[hh].equiHL;
				ddata.hdata_ref[hh].equiHS        = ddata.hdata[hh].equiHS;
				
				// Occupation-driven flow, floored at the minimum. For example flow_ref_occ 2, area
				// 100 and 50% occupation give 100, or 125 after dividing by an efficiency of 0.8;
				// the floor replaces it only when it is larger.
				vc = flow_ref_occ * ApVentilation * ddata.hdata[hh].ocupPerc / 100 ;// by occupation percentage
				vc /= flow_ref_eff; // Calculate ventilation contribution according of given occupation and occupation percentage

				if (vc < vent_min_flow) {
					vc = vent_min_flow;
				}
				ddata.hdata_ref[hh].venti = vc;

				// The list keeps the un-shifted flow so that the later pass can interpolate each
				// hour from its successors.
				ventiLst_Ref[n] = ddata.hdata_ref[hh].venti;

				// The reference building heats only in the hours where the actual building's
				// heating HL is non-zero, and then always to the reference set point; a 0 set
				// point means the air would have to fall below 0 before heating starts.
				if ( ddata.hdata[hh].Tsetp_aqHL == 0. ) {
					ddata.hdata_ref[hh].Tsetp_aq = 0.;
					ddata.hdata_ref[hh].Tsetp_aqHS = 0.;
				} else {
					ddata.hdata_ref[hh].Tsetp_aq = spoint_heating_ref;
					ddata.hdata_ref[hh].Tsetp_aqHS = spoint_heating_ref;
				}
				// A cooling set point of 100 means cooling never starts; only the HS values drive
				// the balance, while Tsetp_aq and Tsetp_arr are kept for the CSV columns.
				if ( ddata.hdata[hh].setp_arr == 0. ) {
					ddata.hdata_ref[hh].Tsetp_arr = 100.;
				} else {
					ddata.hdata_ref[hh].Tsetp_arr = ddata.hdata[hh].setp_arr * spoint_cooling_ref;
				}
				if ( ddata.hdata[hh].Tsetp_arrHL == 0. ) {
					ddata.hdata_ref[hh].Tsetp_arrHS = 100.;
				} else {
					ddata.hdata_ref[hh].Tsetp_arrHS = spoint_cooling_ref;
				}
				
				// The lighting gain uses iluHS from step 01, so the interpolation above must run
				// before this loop.
				ddata.hdata_ref[hh].Qint_equi =  ddata.hdata_ref[hh].equiHS;
				ddata.hdata_ref[hh].Qint_ilum =  ddata.hdata_ref[hh].iluHS;
				ddata.hdata_ref[hh].Qint_ocu  =  ddata.hdata_ref[hh].ocupHS;
				
				ddata.hdata_ref[hh].Qint = ddata.hdata_ref[hh].Qint_equi + ddata.hdata_ref[hh].Qint_ilum + ddata.hdata_ref[hh].Qint_ocu;
				ddata.hdata_ref[hh].Qi = 0.5 * ddata.hdata_ref[hh].Qint;

				// Same solar rule as the actual building, but with the reference surroundings and
				// window areas; the radiation threshold of 300 is unchanged.
				ddata.hdata_ref[hh].Qsol_h  = fcs_h;
				if ( ddata.hdata_ref[hh].Rad_glo > 300. ) {
					ddata.hdata_ref[hh].Qsol_h  += fcwGt_h;
				} else {
					ddata.hdata_ref[hh].Qsol_h  += fcwGtp_h;
				}
				ddata.hdata_ref[hh].Qsol_h  *= ddata.hdata_ref[hh].Rad_glo ;
				
				ddata.hdata_ref[hh].Qsol_N  = fcs_N;
				if ( ddata.hdata_ref[hh].Rad_glo_N > 300. ) {
					ddata.hdata_ref[hh].Qsol_N  += fcwGt_N;
				} else {
					ddata.hdata_ref[hh].Qsol_N  += fcwGtp_N;
				}
				ddata.hdata_ref[hh].Qsol_N  *= ddata.hdata_ref[hh].Rad_glo_N ;
				
				ddata.hdata_ref[hh].Qsol_NE  = fcs_NE;
				if ( ddata.hdata_ref[hh].Rad_glo_NE > 300. ) {
					ddata.hdata_ref[hh].Qsol_NE  += fcwGt_NE;
				} else {
					ddata.hdata_ref[hh].Qsol_NE  += fcwGtp_NE;
				}
				ddata.hdata_ref[hh].Qsol_NE  *= ddata.hdata_ref[hh].Rad_glo_NE ;
				
				ddata.hdata_ref[hh].Qsol_E  = fcs_E;
				if ( ddata.hdata_ref[hh].Rad_glo_E > 300. ) {
					ddata.hdata_ref[hh].Qsol_E  += fcwGt_E;
				} else {
					ddata.hdata_ref[hh].Qsol_E  += fcwGtp_E;
				}
				ddata.hdata_ref[hh].Qsol_E  *= ddata.hdata_ref[hh].Rad_glo_E ;

				ddata.hdata_ref[hh].Qsol_SE  = fcs_SE;
				if ( ddata.hdata_ref[hh].Rad_glo_SE > 300. ) {
					ddata.hdata_ref[hh].Qsol_SE  += fcwGt_SE;
				} else {
					ddata.hdata_ref[hh].Qsol_SE  += fcwGtp_SE;
				}
				ddata.hdata_ref[hh].Qsol_SE  *= ddata.hdata_ref[hh].Rad_glo_SE ;
				
				ddata.hdata_ref[hh].Qsol_S  = fcs_S;
				if ( ddata.hdata_ref[hh].Rad_glo_S > 300. ) {
					ddata.hdata_ref[hh].Qsol_S  += fcwGt_S;
				} else {
					ddata.hdata_ref[hh].Qsol_S  += fcwGtp_S;
				}
				ddata.hdata_ref[hh].Qsol_S  *= ddata.hdata_ref[hh].Rad_glo_S ;
				
				ddata.hdata_ref[hh].Qsol_SW  = fcs_SW;
				if ( ddata.hdata_ref[hh].Rad_glo_SW > 300. ) {
					ddata.hdata_ref[hh].Qsol_SW  += fcwGt_SW;
				} else {
					ddata.hdata_ref[hh].Qsol_SW  += fcwGtp_SW;
				}
				ddata.hdata_ref[hh].Qsol_SW  *= ddata.hdata_ref[hh].Rad_glo_SW ;
				
				ddata.hdata_ref[hh].Qsol_W  = fcs_W;
				if ( ddata.hdata_ref[hh].Rad_glo_W > 300. ) {
					ddata.hdata_ref[hh].Qsol_W  += fcwGt_W;
				} else {
					ddata.hdata_ref[hh].Qsol_W  += fcwGtp_W;
				}
				ddata.hdata_ref[hh].Qsol_W  *= ddata.hdata_ref[hh].Rad_glo_W ;
				
				ddata.hdata_ref[hh].Qsol_NW  = fcs_NW;
				if ( ddata.hdata_ref[hh].Rad_glo_NW > 300. ) {
					ddata.hdata_ref[hh].Qsol_NW  += fcwGt_NW;
				} else {
					ddata.hdata_ref[hh].Qsol_NW  += fcwGtp_NW;
				}
				ddata.hdata_ref[hh].Qsol_NW  *= ddata.hdata_ref[hh].Rad_glo_NW ;
				
				ddata.hdata_ref[hh].Qsol  = ddata.hdata_ref[hh].Qsol_h + ddata.hdata_ref[hh].Qsol_N + ddata.hdata_ref[hh].Qsol_NE + ddata.hdata_ref[hh].Qsol_E
						+ ddata.hdata_ref[hh].Qsol_SE + ddata.hdata_ref[hh].Qsol_S + ddata.hdata_ref[hh].Qsol_SW + ddata.hdata_ref[hh].Qsol_W + ddata.hdata_ref[hh].Qsol_NW;

				// Same gain split as the actual building, with gww as the 9.1 divisor and the
				// reference window conductance.
				ddata.hdata_ref[hh].Qm = (amref / atref) * (ddata.hdata_ref[hh]      .Qi + ddata.hdata_ref[hh].Qsol);
				ddata.hdata_ref[hh].Qs = (1 - (amref / atref) - htrwref / (gww * atref)) * (ddata.hdata_ref[hh].Qi + ddata.hdata_ref[hh].Qsol);

				n++;
			}
		}		

		// Interpolate the ventilation by the hour shift Dh
		n = 0;
		// Second pass over the stored flows, because each hour needs up to three following hours
		// that were only just computed.
		length = ventiLst_Ref.length;
		for (DayData ddata:mCalculations) {
			for (hh = 0;hh<24;hh++) {
				DayData.HourData hdata = ddata.hdata[hh];
				DayData.HourData hdata_ref = ddata.hdata_ref[hh];
				
				vent_hl_0 = ventiLst_Ref[n];
				if (n + 1 < length) {
					vent_hl_1 = ventiLst_Ref[n + 1];
				} else {
					vent_hl_1 = 0;
				}
				if (n + 2 < length) {
					vent_hl_2 = ventiLst_Ref[n + 2];
				} else {
					vent_hl_2 = 0;
				}
				if (n + 3 < length) {
					vent_hl_3 = ventiLst_Ref[n + 3];
				} else {
					vent_hl_3 = 0;
				}
				double abs_dh = Math.abs( hdata.Dh );
				// A zero neighbour borrows the nearer value before blending. Since every flow is
				// at least the minimum flow, a zero normally appears only past the year end. For
				// example at |Dh| 1.5 with vent_hl_1 at 0, the result becomes 0.5 × vent_hl_2 +
				// 0.5 × vent_hl_0.
				if (abs_dh > 1.0 && vent_hl_1 == 0) {
					vent_hl_1 = vent_hl_0;
				}
				if (abs_dh > 2.0 && vent_hl_2 == 0) {
					vent_hl_2 = vent_hl_1;
				}
				if (abs_dh<1.0) {
					hdata_ref.ventiHS = vent_hl_1 * (abs_dh) + vent_hl_0 * (1 - abs_dh);
				} else if (abs_dh<2.0) {
					hdata_ref.ventiHS = vent_hl_2 * (abs_dh - 1) + vent_hl_1 * (2 - abs_dh);
				} else {
					hdata_ref.ventiHS = vent_hl_3 * (abs_dh - 2) + vent_hl_2 * (3 - abs_dh);
				}
				n++;
			}
		}

		// The reference mass starts from its own initial temperature, not from the actual
		// building's Tmti1.
		double last_Tm_t3 = 0;

		double tmtiref = mRecsData.getTmtiref();
		last_Tm_t3 = tmtiref;
		
		// Warm-up pass over a copy of the first day to settle the thermal mass temperature
		DayData ddata = mCalculations.get( 0 );
		
		// Replaces the reference warm-up records allocated in createCalculationData with copies of
		// day 0's reference inputs; only inputs and gains are copied, and the balance is
		// recomputed below.
		for (hh = 0;hh<24;hh++) {
			mDayBefore.hdata_ref[hh]     = ddata.new HourData();

			mDayBefore.hdata_ref[hh].hour          = ddata.hdata_ref[hh].hour;
			mDayBefore.hdata_ref[hh].ocup          = ddata.hdata_ref[hh].ocup;
			mDayBefore.hdata_ref[hh].ocupHS        = ddata.hdata_ref[hh].ocupHS;
			mDayBefore.hdata_ref[hh].ilu           = ddata.hdata_ref[hh].ilu;
			mDayBefore.hdata_ref[hh].iluHS         = ddata.hdata_ref[hh].iluHS;
			mDayBefore.hdata_ref[hh].equi          = ddata.hdata_ref[hh].equi;
			mDayBefore.hdata_ref[hh].equiHS        = ddata.hdata_ref[hh].equiHS;
			mDayBefore.hdata_ref[hh].venti         = ddata.hdata_ref[hh].venti;
			mDayBefore.hdata_ref[hh].ventiHS       = ddata.hdata_ref[hh].ventiHS;
			mDayBefore.hdata_ref[hh].Tsetp_aq      = ddata.hdata_ref[hh].Tsetp_aq;
			mDayBefore.hdata_ref[hh].Tsetp_aqHS    = ddata.hdata_ref[hh].Tsetp_aqHS;
			mDayBefore.hdata_ref[hh].Tsetp_arr     = ddata.hdata_ref[hh].Tsetp_arr;
			mDayBefore.hdata_ref[hh].Tsetp_arrHS   = ddata.hdata_ref[hh].Tsetp_arrHS;
			mDayBefore.hdata_ref[hh].Temp          = ddata.hdata_ref[hh].Temp;
			mDayBefore.hdata_ref[hh].Tsup          = ddata.hdata_ref[hh].Tsup;
			mDayBefore.hdata_ref[hh].Hum           = ddata.hdata_ref[hh].Hum;
			mDayBefore.hdata_ref[hh].Rad_glo       = ddata.hdata_ref[hh].Rad_glo;
			mDayBefore.hdata_ref[hh].Rad_glo_N     = ddata.hdata_ref[hh].Rad_glo_N;
			mDayBefore.hdata_ref[hh].Rad_glo_NW    = ddata.hdata_ref[hh].Rad_glo_NW;
			mDayBefore.hdata_ref[hh].Rad_glo_W     = ddata.hdata_ref[hh].Rad_glo_W;
			mDayBefore.hdata_ref[hh].Rad_glo_SW    = ddata.hdata_ref[hh].Rad_glo_SW;
			mDayBefore.hdata_ref[hh].Rad_glo_S     = ddata.hdata_ref[hh].Rad_glo_S;
			mDayBefore.hdata_ref[hh].Rad_glo_SE    = ddata.hdata_ref[hh].Rad_glo_SE;
			mDayBefore.hdata_ref[hh].Rad_glo_E     = ddata.hdata_ref[hh].Rad_glo_E;
			mDayBefore.hdata_ref[hh].Rad_glo_NE    = ddata.hdata_ref[hh].Rad_glo_NE;
			mDayBefore.hdata_ref[hh].Qint_equi     = ddata.hdata_ref[hh].Qint_equi;
			mDayBefore.hdata_ref[hh].Qint_ilum     = ddata.hdata_ref[hh].Qint_ilum;
			mDayBefore.hdata_ref[hh].Qint_ocu      = ddata.hdata_ref[hh].Qint_ocu;
			mDayBefore.hdata_ref[hh].Qint          = ddata.hdata_ref[hh].Qint;
			mDayBefore.hdata_ref[hh].Qi            = ddata.hdata_ref[hh].Qi;
			mDayBefore.hdata_ref[hh].Qsol_h        = ddata.hdata_ref[hh].Qsol_h;
			mDayBefore.hdata_ref[hh].Qsol_N        = ddata.hdata_ref[hh].Qsol_N;
			mDayBefore.hdata_ref[hh].Qsol_NW       = ddata.hdata_ref[hh].Qsol_NW;
			mDayBefore.hdata_ref[hh].Qsol_W        = ddata.hdata_ref[hh].Qsol_W;
			mDayBefore.hdata_ref[hh].Qsol_SW       = ddata.hdata_ref[hh].Qsol_SW;
			mDayBefore.hdata_ref[hh].Qsol_S        = ddata.hdata_ref[hh].Qsol_S;
			mDayBefore.hdata_ref[hh].Qsol_SE       = ddata.hdata_ref[hh].Qsol_SE;
			mDayBefore.hdata_ref[hh].Qsol_E        = ddata.hdata_ref[hh].Qsol_E;
			mDayBefore.hdata_ref[hh].Qsol_NE       = ddata.hdata_ref[hh].Qsol_NE;
			mDayBefore.hdata_ref[hh].Qsol          = ddata.hdata_ref[hh].Qsol;
			mDayBefore.hdata_ref[hh].Qm            = ddata.hdata_ref[hh].Qm;
			mDayBefore.hdata_ref[hh].Qs            = ddata.hdata_ref[hh].Qs;

			// The reference conductance uses the interpolated reference flow ventiHS, whereas the
			// actual building uses caudalHS.
			mDayBefore.hdata_ref[hh].Hve  = (raref * caref * mDayBefore.hdata_ref[hh].ventiHS) / 3600.0 ;

			mDayBefore.hdata_ref[hh].Htr1  = 1.0 / ((1.0 / mDayBefore.hdata_ref[hh].Hve) + (1.0 / htrisref));
			mDayBefore.hdata_ref[hh].Htr2  = mDayBefore.hdata_ref[hh].Htr1 + htrwref;
			mDayBefore.hdata_ref[hh].Htr3  = 1.0 / ((1.0 / mDayBefore.hdata_ref[hh].Htr2       ) + (1.0 / htrmsref));

			mDayBefore.hdata_ref[hh].Qm_tot1  = mDayBefore.hdata_ref[hh].Qm + ((htremref) * mDayBefore.hdata_ref[hh].Temp) + (mDayBefore.hdata_ref[hh].Htr3 / mDayBefore.hdata_ref[hh].Htr2) * (mDayBefore.hdata_ref[hh].Qs + htrwref * mDayBefore.hdata_ref[hh].Temp + mDayBefore.hdata_ref[hh].Htr1 * ((mDayBefore.hdata_ref[hh].Qi + qhcndref) / mDayBefore.hdata_ref[hh].Hve + mDayBefore.hdata_ref[hh].Tsup));
			mDayBefore.hdata_ref[hh].Tm_t1  = ((last_Tm_t3) * (cmref / 3600.0 - 0.5 * (mDayBefore.hdata_ref[hh].Htr3 + htremref)) + mDayBefore.hdata_ref[hh].Qm_tot1) / (cmref / 3600.0 + 0.5 * (mDayBefore.hdata_ref[hh].Htr3 + htremref));//estimativa de Tm_t1 - sem carga de AC
			mDayBefore.hdata_ref[hh].Tm1 = (mDayBefore.hdata_ref[hh].Tm_t1 + last_Tm_t3) / 2.0;

			mDayBefore.hdata_ref[hh].Ts1=(htrmsref*mDayBefore.hdata_ref[hh].Tm1+mDayBefore.hdata_ref[hh].Qs+htrwref*mDayBefore.hdata_ref[hh].Temp+mDayBefore.hdata_ref[hh].Htr1*(mDayBefore.hdata_ref[hh].Tsup+(mDayBefore.hdata_ref[hh].Qi+qhcndref)/mDayBefore.hdata_ref[hh].Hve))/(htrmsref+htrwref+mDayBefore.hdata_ref[hh].Htr1);
			mDayBefore.hdata_ref[hh].Ti1=(htrisref*mDayBefore.hdata_ref[hh].Ts1+mDayBefore.hdata_ref[hh].Hve*mDayBefore.hdata_ref[hh].Tsup+mDayBefore.hdata_ref[hh].Qi+qhcndref)/(htrisref+mDayBefore.hdata_ref[hh].Hve);

			mDayBefore.hdata_ref[hh].Top1 = 0.3 * mDayBefore.hdata_ref[hh].Ti1 + 0.7 * mDayBefore.hdata_ref[hh].Ts1;


			mDayBefore.hdata_ref[hh].Qm_tot2  = mDayBefore.hdata_ref[hh].Qm + ((htremref) * mDayBefore.hdata_ref[hh].Temp) + (mDayBefore.hdata_ref[hh].Htr3 / mDayBefore.hdata_ref[hh].Htr2) * (mDayBefore.hdata_ref[hh].Qs + htrwref * mDayBefore.hdata_ref[hh].Temp + mDayBefore.hdata_ref[hh].Htr1 * ((mDayBefore.hdata_ref[hh].Qi + qhc10ndref) / mDayBefore.hdata_ref[hh].Hve + mDayBefore.hdata_ref[hh].Tsup));
			mDayBefore.hdata_ref[hh].Tm_t2  = ((last_Tm_t3) * (cmref / 3600.0 - 0.5 * (mDayBefore.hdata_ref[hh].Htr3 + htremref)) + mDayBefore.hdata_ref[hh].Qm_tot2) / (cmref / 3600.0 + 0.5 * (mDayBefore.hdata_ref[hh].Htr3 + htremref));
			mDayBefore.hdata_ref[hh].Tm2 = (mDayBefore.hdata_ref[hh].Tm_t2 + last_Tm_t3) / 2.0;

			mDayBefore.hdata_ref[hh].Ts2=(htrmsref*mDayBefore.hdata_ref[hh].Tm2+mDayBefore.hdata_ref[hh].Qs+htrwref*mDayBefore.hdata_ref[hh].Temp+mDayBefore.hdata_ref[hh].Htr1*(mDayBefore.hdata_ref[hh].Tsup+(mDayBefore.hdata_ref[hh].Qi+qhc10ndref)/mDayBefore.hdata_ref[hh].Hve))/(htrmsref+htrwref+mDayBefore.hdata_ref[hh].Htr1);
			mDayBefore.hdata_ref[hh].Ti2=(htrisref*mDayBefore.hdata_ref[hh].Ts2+mDayBefore.hdata_ref[hh].Hve*mDayBefore.hdata_ref[hh].Tsup+mDayBefore.hdata_ref[hh].Qi+qhc10ndref)/(htrisref+mDayBefore.hdata_ref[hh].Hve);

			mDayBefore.hdata_ref[hh].Top2 = 0.3 * mDayBefore.hdata_ref[hh].Ti2 + 0.7 * mDayBefore.hdata_ref[hh].Ts2;

			mDayBefore.hdata_ref[hh].Tset = 0.;
			if (  mDayBefore.hdata_ref[hh].Ti1 < mDayBefore.hdata_ref[hh].Tsetp_aqHS ) {
				mDayBefore.hdata_ref[hh].Tset = mDayBefore.hdata_ref[hh].Tsetp_aqHS;
			} else if (  mDayBefore.hdata_ref[hh].Ti1 > mDayBefore.hdata_ref[hh].Tsetp_arrHS ) {
				mDayBefore.hdata_ref[hh].Tset = mDayBefore.hdata_ref[hh].Tsetp_arrHS;
			}

			mDayBefore.hdata_ref[hh].QHC_nd_un = 0.;
			if ( mDayBefore.hdata_ref[hh].Tset != 0. ) {
				mDayBefore.hdata_ref[hh].QHC_nd_un = qhc10ndref * (mDayBefore.hdata_ref[hh].Tset - mDayBefore.hdata_ref[hh].Ti1) / (mDayBefore.hdata_ref[hh].Ti2 - mDayBefore.hdata_ref[hh].Ti1);
			}
			// The reference power is limited by the actual building's heating and cooling HL
			// values for the same hour, so both buildings share one operating schedule.
			mDayBefore.hdata_ref[hh].QHC_cor = mDayBefore.hdata_ref[hh].QHC_nd_un * mDayBefore.hdata[hh].Tsetp_aqHL;// this shows real capacity of equipment that we have
			if ( mDayBefore.hdata_ref[hh].QHC_nd_un < 0. ) {
				mDayBefore.hdata_ref[hh].QHC_cor = mDayBefore.hdata_ref[hh].QHC_nd_un * mDayBefore.hdata[hh].Tsetp_arrHL;
			}

			mDayBefore.hdata_ref[hh].Qm_tot3 = mDayBefore.hdata_ref[hh].Qm + ((htremref) * mDayBefore.hdata_ref[hh].Temp) + (mDayBefore.hdata_ref[hh].Htr3 / mDayBefore.hdata_ref[hh].Htr2) * (mDayBefore.hdata_ref[hh].Qs + htrwref * mDayBefore.hdata_ref[hh].Temp + mDayBefore.hdata_ref[hh].Htr1 * ((mDayBefore.hdata_ref[hh].Qi  + mDayBefore.hdata_ref[hh].QHC_cor) / mDayBefore.hdata_ref[hh].Hve + mDayBefore.hdata_ref[hh].Tsup));
			mDayBefore.hdata_ref[hh].Tm_t3  = ((last_Tm_t3) * (cmref / 3600.0 - 0.5 * (mDayBefore.hdata_ref[hh].Htr3 + htremref)) + mDayBefore.hdata_ref[hh].Qm_tot3) / (cmref / 3600.0 + 0.5 * (mDayBefore.hdata_ref[hh].Htr3 + htremref));
			mDayBefore.hdata_ref[hh].Tm3 = (mDayBefore.hdata_ref[hh].Tm_t3 + last_Tm_t3) / 2.0;

			last_Tm_t3 = mDayBefore.hdata_ref[hh].Tm_t3;

			mDayBefore.hdata_ref[hh].Ts3  = (htrmsref*mDayBefore.hdata_ref[hh].Tm3+mDayBefore.hdata_ref[hh].Qs+htrwref*mDayBefore.hdata_ref[hh].Temp+mDayBefore.hdata_ref[hh].Htr1*(mDayBefore.hdata_ref[hh].Tsup+(mDayBefore.hdata_ref[hh].Qi+mDayBefore.hdata_ref[hh].QHC_cor)/mDayBefore.hdata_ref[hh].Hve))/(htrmsref+htrwref+mDayBefore.hdata_ref[hh].Htr1);
			mDayBefore.hdata_ref[hh].Ti3  = (htrisref*mDayBefore.hdata_ref[hh].Ts3+mDayBefore.hdata_ref[hh].Hve*mDayBefore.hdata_ref[hh].Tsup+mDayBefore.hdata_ref[hh].Qi + mDayBefore.hdata_ref[hh].QHC_cor)/(htrisref+mDayBefore.hdata_ref[hh].Hve);

			mDayBefore.hdata_ref[hh].Top3 = 0.3 * mDayBefore.hdata_ref[hh].Ti3 + 0.7 * mDayBefore.hdata_ref[hh].Ts3;

			////////////////////////////////
			// ANNUAL ANALYSYS
			////////////////////////////////
			
			mDayBefore.hdata_ref[hh].QH_nd_un = 0.;
			// The warm-up results are kept only for the CSV; the need getters iterate
			// mCalculations alone and never read mDayBefore.
			if ( mDayBefore.hdata_ref[hh].QHC_nd_un > 0. ) {
				mDayBefore.hdata_ref[hh].QH_nd_un = mDayBefore.hdata_ref[hh].QHC_nd_un;
			}
					
			mDayBefore.hdata_ref[hh].QC_nd_un = 0.;
			if ( mDayBefore.hdata_ref[hh].QHC_cor < 0. ) {
				mDayBefore.hdata_ref[hh].QC_nd_un = mDayBefore.hdata_ref[hh].QHC_nd_un;
			}

			mDayBefore.hdata_ref[hh].H_QH = 0.;
			if ( mDayBefore.hdata_ref[hh].QH_nd_un != 0. ) {
				mDayBefore.hdata_ref[hh].H_QH = 1.;
			}

			mDayBefore.hdata_ref[hh].H_QC = 0.;
			if ( mDayBefore.hdata_ref[hh].QC_nd_un != 0. ) {
				mDayBefore.hdata_ref[hh].H_QC = 1.;
			}

			mDayBefore.hdata_ref[hh].H_venti = 0.;
			if ( mDayBefore.hdata[hh].ventiPerc != 0. ) {
				mDayBefore.hdata_ref[hh].H_venti = 1.;
			}

		}

		// The year loop continues from the mass temperature left by the warm-up day.
		for (DayData ddata0:mCalculations) {
			for (hh = 0;hh<24;hh++) {
				DayData.HourData hdata = ddata0.hdata[hh];
				DayData.HourData hdata_ref = ddata0.hdata_ref[hh]; 

				
				hdata_ref.Hve  = (raref * caref * hdata_ref.ventiHS) / 3600.0 ;

				hdata_ref.Htr1  = 1.0 / ((1.0 / hdata_ref.Hve) + (1.0 / htrisref));
				hdata_ref.Htr2  = hdata_ref.Htr1 + htrwref;
				hdata_ref.Htr3  = 1.0 / ((1.0 / hdata_ref.Htr2      ) + (1.0 / htrmsref));

				// hdata.Temp and hdata_ref.Temp hold the same value because createCalculationData
				// copied it, as do the two Tsup fields, so mixing the two sources here gives the
				// same result.
				hdata_ref.Qm_tot1  = hdata_ref.Qm + ((htremref) * hdata.Temp) + (hdata_ref.Htr3 / hdata_ref.Htr2) * (hdata_ref.Qs + htrwref * hdata_ref.Temp + hdata_ref.Htr1 * ((hdata_ref.Qi + qhcndref) / hdata_ref.Hve + hdata_ref.Tsup));
				hdata_ref.Tm_t1  = ((last_Tm_t3) * (cmref / 3600.0 - 0.5 * (hdata_ref.Htr3 + htremref)) + hdata_ref.Qm_tot1) / (cmref / 3600.0 + 0.5 * (hdata_ref.Htr3 + htremref));//estimativa de Tm_t1 - sem carga de AC
				hdata_ref.Tm1 = (hdata_ref.Tm_t1 + last_Tm_t3) / 2.0;

				hdata_ref.Ts1  =(htrmsref*hdata_ref.Tm1+hdata_ref.Qs+htrwref*hdata.Temp+hdata_ref.Htr1*(hdata.Tsup+(hdata_ref.Qi+qhcndref)/hdata_ref.Hve))/(htrmsref+htrwref+hdata_ref.Htr1);
				hdata_ref.Ti1  =(htrisref*hdata_ref.Ts1+hdata_ref.Hve*hdata_ref.Tsup+hdata_ref.Qi+qhcndref)/(htrisref+hdata_ref.Hve);

				// Only the first-pass air temperature is clamped to ±100, which keeps the
				// set-point choice and the interpolation bounded for hours with a near-zero
				// conductance; for example 150 becomes 100.
				if ( hdata_ref.Ti1 > 100. ) {
					hdata_ref.Ti1 = 100.;
				} else if ( hdata_ref.Ti1 < -100. ) {
					hdata_ref.Ti1 = -100;
				}

				hdata_ref.Top1 = 0.3 * hdata_ref.Ti1 + 0.7 * hdata_ref.Ts1;

				hdata_ref.Qm_tot2  = hdata_ref.Qm + ((htremref) * hdata_ref.Temp) + (hdata_ref.Htr3 / hdata_ref.Htr2) * (hdata_ref.Qs + htrwref * hdata_ref.Temp + hdata_ref.Htr1 * ((hdata_ref.Qi + qhc10ndref) / hdata_ref.Hve + hdata_ref.Tsup));
				hdata_ref.Tm_t2  = ((last_Tm_t3) * (cmref / 3600.0 - 0.5 * (hdata_ref.Htr3 + htremref)) + hdata_ref.Qm_tot2) / (cmref / 3600.0 + 0.5 * (hdata_ref.Htr3 + htremref));
				hdata_ref.Tm2 = (hdata_ref.Tm_t2 + last_Tm_t3) / 2.0;

				hdata_ref.Ts2  =(htrmsref*hdata_ref.Tm2+hdata_ref.Qs+htrwref*hdata.Temp+hdata_ref.Htr1*(hdata.Tsup+(hdata_ref.Qi+qhc10ndref)/hdata_ref.Hve))/(htrmsref+htrwref+hdata_ref.Htr1);
				hdata_ref.Ti2  =(htrisref*hdata_ref.Ts2+hdata_ref.Hve*hdata.Tsup+hdata_ref.Qi+qhc10ndref)/(htrisref+hdata_ref.Hve);

				hdata_ref.Top2 = 0.3 * hdata_ref.Ti2 + 0.7 * hdata_ref.Ts2;

				hdata_ref.Tset = 0.;
				// Ti1 is rounded to four decimals before the comparison, so a value such as
				// 19.99999 against a set point of 20 does not count as demand.
				if (  DMath.roundf( hdata_ref.Ti1,4 ) < hdata_ref.Tsetp_aqHS ) {
					hdata_ref.Tset = hdata_ref.Tsetp_aqHS;
				} else if (  DMath.roundf( hdata_ref.Ti1,4 ) > hdata_ref.Tsetp_arrHS ) {
					hdata_ref.Tset = hdata_ref.Tsetp_arrHS;
				}

				hdata_ref.QHC_nd_un = 0.;
				if ( hdata_ref.Tset != 0. ) {
					hdata_ref.QHC_nd_un = qhc10ndref * (hdata_ref.Tset - hdata_ref.Ti1) / (hdata_ref.Ti2 - hdata_ref.Ti1);
				}
				hdata_ref.QHC_cor = hdata_ref.QHC_nd_un * hdata.Tsetp_aqHL;// this shows real capacity of equipment that we have
				if ( hdata_ref.QHC_nd_un < 0. ) {
					hdata_ref.QHC_cor = hdata_ref.QHC_nd_un * hdata.Tsetp_arrHL;
				}

				hdata_ref.Qm_tot3 = hdata_ref.Qm + ((htremref) * hdata.Temp) + (hdata_ref.Htr3 / hdata_ref.Htr2) * (hdata_ref.Qs + htrwref * hdata.Temp + hdata_ref.Htr1 * ((hdata_ref.Qi  + hdata_ref.QHC_cor) / hdata_ref.Hve + hdata.Tsup));
				hdata_ref.Tm_t3  = ((last_Tm_t3) * (cmref / 3600.0 - 0.5 * (hdata_ref.Htr3 + htremref)) + hdata_ref.Qm_tot3) / (cmref / 3600.0 + 0.5 * (hdata_ref.Htr3 + htremref));
				hdata_ref.Tm3 = (hdata_ref.Tm_t3 + last_Tm_t3) / 2.0;

				last_Tm_t3 = hdata_ref.Tm_t3;

				hdata_ref.Ts3  = (htrmsref*hdata_ref.Tm3+hdata_ref.Qs+htrwref*hdata.Temp+hdata_ref.Htr1*(hdata.Tsup+(hdata_ref.Qi+hdata_ref.QHC_cor)/hdata_ref.Hve))/(htrmsref+htrwref+hdata_ref.Htr1);
				hdata_ref.Ti3  = (htrisref*hdata_ref.Ts3+hdata_ref.Hve*hdata.Tsup+hdata_ref.Qi + hdata_ref.QHC_cor)/(htrisref+hdata_ref.Hve);

				hdata_ref.Top3 = 0.3 * hdata_ref.Ti3 + 0.7 * hdata_ref.Ts3;

				////////////////////////////////
				// ANNUAL ANALYSYS
				////////////////////////////////
				
				hdata_ref.QH_nd_un = 0.;
				// Reference needs are split from QHC_nd_un, before the HL multiplier, while the
				// actual building splits QHC_cor; in the reference the multiplier therefore shapes
				// only the mass trajectory, not the summed needs.
				if ( hdata_ref.QHC_nd_un > 0. ) {
					hdata_ref.QH_nd_un = hdata_ref.QHC_nd_un;
				}
						
				hdata_ref.QC_nd_un = 0.;
				if ( hdata_ref.QHC_nd_un < 0. ) {
					hdata_ref.QC_nd_un = hdata_ref.QHC_nd_un;
				}

				hdata_ref.H_QH = 0.;
				if ( hdata_ref.QH_nd_un != 0. ) {
					hdata_ref.H_QH = 1.;
				}

				hdata_ref.H_QC = 0.;
				if ( hdata_ref.QC_nd_un != 0. ) {
					hdata_ref.H_QC = 1.;
				}

				hdata_ref.H_venti = 0.;
				if ( hdata.ventiPerc != 0. ) {
					hdata_ref.H_venti = 1.;
				}

			}
		}
	}

	/*
	 * Totals heating, reference heating, hot water, cooling and lighting energy from the hourly day data.
	 */


    /**
     * Returns the energy needed for heating in kWh
     * @return The energy needed for heating in kWh
     */
    public double getHeatingNecc() {
        // Each hourly value is a power held for one hour, so the sum over 8760 hours is in Wh
        // before the final division by 1000.
        double res = 0;

        for (DayData ddata : mCalculations) {
            for ( int hh = 0; hh < 24; hh++ ) {
                DayData.HourData hdata = ddata.hdata[hh];
                res += hdata.QH_nd_un;
            }
        }

        //Check if we have to correct due to no PTL Losses
        double factor = 1;
        // With no PTL losses on the sheet the need is raised by 5%; for example 2,000,000 Wh
        // becomes 2100 kWh.
        if (mFc.getTotalPTLLosses() == 0) factor = 1.05;

        return res * factor / 1000;
    }

    /**
     * Returns the reference energy needed for heating in kWh
     * @return The reference energy needed for heating in kWh
     */
    public double getRefHeatingNecc() {
        // Same sum and PTL factor as getHeatingNecc, taken over the reference hours.
        double res = 0;

        for (DayData ddata : mCalculations) {
            for ( int hh = 0; hh < 24; hh++ ) {
                DayData.HourData hdata = ddata.hdata_ref[hh];
                res += hdata.QH_nd_un;
            }
        }

        //Check if we have to correct due to no PTL Losses
        double factor = 1;
        if (mFc.getTotalPTLLosses() == 0) factor = 1.05;

        return res * factor / 1000;
    }

    /**
     * Returns the energy required for Domestic Hot Water(DHW) in kWh
     * @return Energy required for HWS in kWh
     */
    public double getHWSNecc() {
        // Hot water needs do not depend on the hourly simulation; they come from the daily
        // consumption formula in getQa.
        return getQa();
    }

    /**
     * Returns the energy required for cooling in kWh
     * @return Energy required for cooling in kWh
     */
    public double getCoolingNecc() {
        double res = 0;

        //Calculations
        for (DayData ddata : mCalculations) {
            for ( int hh = 0; hh < 24; hh++ ) {
                DayData.HourData hdata = ddata.hdata[hh];
                res += hdata.QC_nd_un;
            }
        }

        // Cooling values are stored negative, so the sum is negated: -500,000 Wh becomes 500 kWh.
        // Unlike heating, no PTL factor is applied.
        return -res / 1000;
    }

    /**
     * Returns the reference energy required for cooling in kWh
     * @return Reference energy required for cooling in kWh
     */
    public double getRefCoolingNecc() {
        double res = 0;

        //Calculations to reference values
        for (DayData ddata : mCalculations) {
            for ( int hh = 0; hh < 24; hh++ ) {
                DayData.HourData hdata = ddata.hdata_ref[hh];
                res += hdata.QC_nd_un;
            }
        }

        // Negated like the actual cooling need, using the reference hours.
        return -res / 1000;
    }

    /**
     * Returns the absorbed illumination for TYPE A + TYPE B in kWh
     * @return The absorbed illumination for TYPE A + TYPE B in kWh
     */
    public double getAbsorbedLightning() {
        // Adds the hourly absorbed lighting, then the common-zone spot lighting unless its hours
        // are -1, then the type B yearly consumption; the result is not divided by 1000.
        double res = 0;

        //Iterate
        for (DayData ddata : mCalculations) {
            for ( int hh = 0; hh < 24; hh++ ) {
                DayData.HourData hdata = ddata.hdata[hh];
                res += hdata.iluAbs;
            }
        }

        //Add Spotlighting Common Section (-1 hours means none)
        double nhours = mRecsData.mSpotCZLightingHours;
        if (nhours != -1) {
            res += nhours * mRecsData.mSpotCZLighting;
        }

        //Add SpotLighting Type B
        res += mUnit.getUnitSize().getTypeBTotalYearIlluminationConsumption(false);

        //Done
        return res;
    }

    // ************************************** QA,Y CALCULATIONS *****

    /**
     * Returns the Hot Water Quantity, Qa attribute as a double(in kWh)
     * @return The Hot Water Quantity, Qa attribute as a double(in kWh)
     */
    public double getQa() {
        //Get variables
        double maqs = mUnit.getRecsData().mHotWaterConsumption;
        // Temperature rise used together with the water's specific heat of 4187.
        double dt = mUnit.getRecsData().mHotWaterTemp;

        //Check how to calculate days
        double ndays = 365;
        // Only when hot water is tied to occupation are the unit's open days used instead of 365.
        if(mUnit.getRecsData().mHotWaterOnlyWithOccupation)
            ndays = mUnit.getNumberDaysOpen();


        //The Result
        //Energy in J is (mq*Cp*dT)*ndays, converted to kWh
        double res = (maqs * 4187 * dt * ndays)/(3600*1000);

        // For example a daily consumption of 100, a rise of 35 and 365 days give 100 × 4187 × 35 ×
        // 365 / 3,600,000 ≈ 1485.8 kWh.
        return res;
    }


    // Builds the heating, cooling, hot water and pool system records and their renewable energy entries,
    // adding default systems for any uncovered share of the needs.
    private void createSystems() {
        // Reset so repeated runs do not carry heat-pump renewable energy or records over from an
        // earlier run.
        mAditionalIEEs = 0;
        mHwSystems.clear();
        mHeatingSystems.clear();
        mCoolingSystems.clear();
        mErenSystems.clear();
        mPoolSystems.clear();

        // A zero area is replaced by 1, so the per-area values below equal the totals and no
        // division by zero occurs.
        double Ap = mUnit.getRecsData().getAp(true); //without common areas

        if (Ap == 0)
            Ap = 1;

        // Heating:

        double heatingNecc = getHeatingNecc();
        // Zero needs are replaced by 1 kWh so that the fractions and per-area values stay finite;
        // a unit without heating need still gets records computed on that 1 kWh.
        if (heatingNecc == 0)
            heatingNecc = 1;

        double heatingNeccRef = getRefHeatingNecc();
        if (heatingNeccRef == 0)
            heatingNeccRef = 1;

        double coolingNecc = getCoolingNecc();
        if (coolingNecc == 0)
            coolingNecc = 1;
        double coolingNeccRef = getRefCoolingNecc();
        if (coolingNeccRef == 0)
            coolingNeccRef = 1;

        double poolHeatingNeccFrac = 0;
        double poolHeatingNeccFracRef = 0;

        // Per-area needs; the consumption formulas multiply them back by Ap, so each consumption
        // is share × total need / efficiency.
        double nic = heatingNecc / Ap;
        double ni = heatingNeccRef / Ap;
        double nvc = coolingNecc / Ap;
        double nv = coolingNeccRef / Ap;
        double qaap = getQa() / Ap;
        double qaapref = qaap;

        // Counters used as the number field of records; hot water increments its own counter, and
        // air-conditioning heating and cooling increment theirs.
        double last_ac_heating = 0;
        double last_ac_cooling = 0;
        double last_hw_system = 0;

        //control the total percent satisfied
        double total_perc_heating = 0;
        double total_perc_cooling = 0;
        double total_perc_hw = 0;

        double total_perc_heatingref = 0;
        double total_perc_coolingref = 0;
        double total_perc_hwref = 0;


        List<TechnicalSystem> tsystems = mUnit.getTechnicalSystemLst();

        double heating_sfactor = 1; //default
        // Both excess factors are capped at 1, so they can only reduce the shares of
        // air-conditioning systems, never enlarge them.
        double heating_exceess_factor = TechnicSystemData.heatingSupplyFactor(mUnit, null, null);

        if (heating_exceess_factor > 1)
            heating_exceess_factor = 1;

        double cooling_excess_factor = TechnicSystemData.coolingSupplyFactor(mUnit, null, null);

        if (cooling_excess_factor > 1)
            cooling_excess_factor = 1;


        // Calculate the sat through the solar contributions

        double total_heating_eren = 0;

        //we must find all solar system that makes heating
        for (TechnicalSystem tsys : tsystems) {
            for (TechnicalSystemInt stsys : tsys.getSystemLst()) {
                if (stsys.getSystemType() == TechnicalSystemTypeEn.eSOLAR) {

                    SolarTSystem solar = (SolarTSystem) stsys;

                    if (solar.isMakesHeating()) {
                        total_heating_eren += solar.getHeatingEsolar();
                    }

                }
            }


        }

        // Yearly hot water energy used as the denominator for the solar hot-water share.
        double totalEnerHW = mUnit.getYearlyHotWaterEnergyNecc(false);
        double totalEnerHeating = nic * Ap;

        // Part of the heating need left for the other systems; for example a need of 5000 with
        // 1000 solar gives 0.8, and every air-conditioning heating share is scaled by 0.8 so that
        // solar plus the other systems add up to 100%.
        heating_sfactor = 1 - (total_heating_eren / totalEnerHeating);


        // Calculate Heating and hot water systems


        for (TechnicalSystem tsys : tsystems) {

            for (TechnicalSystemInt stsys : tsys.getSystemLst()) {
                // Heating and cooling systems are handled in the else branch.
                if (stsys.getSystemType() != TechnicalSystemTypeEn.eHEATING &&
                        stsys.getSystemType() != TechnicalSystemTypeEn.eCOOLING) {
                    if (stsys.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER) {

                        CHotWaterTSystem system = (CHotWaterTSystem) stsys;

                        double fpu = tsys.getFpu();
                        // Separate actual and reference fractions; both are added to their own
                        // running totals, which drive the actual and reference default systems
                        // independently.
                        double meet = TechnicSystemData.getHotWaterFractionForSystem(system, mUnit, false, true);
                        double meetref = TechnicSystemData.getHotWaterFractionForSystem(system, mUnit, false, false);


                        // If the total is above 100% then limit in 100%
                        if (total_perc_hw > 1) {
                            meet = 1 - total_perc_hw; //can be negative
                            total_perc_hw = 1;
                        }

                        if (total_perc_hwref > 1) {
                            meetref = 1 - total_perc_hwref;
                            total_perc_hwref = 1;
                        }

                        total_perc_hw += meet;
                        total_perc_hwref += meetref;

                        last_hw_system++;

                        // Efficiency is stored as a percentage; values of 0 or below are replaced
                        // by 0.0001 so the division below stays finite.
                        double seff = system.getCorrectedEfficiency() / 100.0;

                        if (seff <= 0)
                            seff = 0.0001;

                        // Consumption is the covered share of the hot water energy divided by the
                        // efficiency. For example Qa 1500, share 0.6 and efficiency 0.9 give 1000,
                        // and the result is that consumption times the system's fpu.
                        double cons = meet * qaap * Ap / seff;
                        double result = cons * fpu;

                        boolean heatPumpWithEren = false;
                        boolean aerothermalHeatPump = false;
                        boolean geothermalHeatPump = false;


                        double eren = system.getEren();

                        //only the heat pumps save the values in the system for the geothermal energy, let's check if the user marked aerothermal energy in the system
                        if (system.m_globalSystem.getSystemType() <= 13)
                            if (system.getUseHeatPumpEren()) {
                                heatPumpWithEren = true;
                                aerothermalHeatPump = true;
                            } else
                                eren = 0;

                        // System Characteristics according to the system "type" (including fuel)
                        double effref = ProjectData.getHWRefYield(tsys.getSystemType(), tsys.getFuel());

                        // A zero reference yield is replaced by 0.0001 so the reference
                        // consumption stays finite.
                        if (effref == 0) //incompatibilities between fuels and systems
                            effref = 0.0001;

                        double consref = meetref * qaapref * Ap / effref;
                        double resultref = consref * fpu;

                        // System Characteristics according to the system power (including fuel)
                        double minEffSystem = ProjectData.getHWMinYield(tsys.getSystemType(), tsys.getFuel(), system.getPowerOutput());

                        // "name" is put twice with the same value, so the second put has no
                        // effect; the number field uses the hot-water counter.
                        Map<String, Object> ctsys = new HashMap<>();
                        ctsys.put("name", tsys.getName());
                        ctsys.put("useref", true);
                        ctsys.put("number", last_hw_system);
                        ctsys.put("isdefaultsys", false);
                        ctsys.put("name", tsys.getName());
                        ctsys.put("fuel", tsys.getFuel().name);
                        ctsys.put("fuelcode", tsys.getFuel().id);
                        ctsys.put("fa", meet);
                        ctsys.put("faref", meetref);
                        ctsys.put("eff", seff); //actual eff
                        ctsys.put("effref", effref); //minimum eff for the system type and fuel
                        ctsys.put("syseffref", minEffSystem); //minimum eff for the system type and nominal power
                        ctsys.put("fpu", fpu);
                        ctsys.put("consumption", cons);
                        ctsys.put("consumptionref", consref);
                        ctsys.put("result", result);
                        ctsys.put("resultref", resultref);
                        ctsys.put("co2", (result / 1000) * tsys.getFco2());


                        mHwSystems.add(ctsys);


                        //for the heat pumps we must add the aerothermal energy to the total energy production of the project to subtract from the final energy used sum.
                        if (heatPumpWithEren)
                            mAditionalIEEs += eren;

                        // also add to the List of Eren
                        if (eren > 0) {

                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;

                            //for the heat pumps the f.p.u is always = 1
                            if (heatPumpWithEren)
                                fpu = 1;

                            result = eren * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Térmica AQS");
                            rens.put("erentype", 1); // eren for hot water
                            rens.put("f", meet);
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("result", result);
                            rens.put("consumption", cons);
                            rens.put("co2", 0.0); // No CO2 Emissions cause is Eren
                            rens.put("isHeatPump", heatPumpWithEren);
                            rens.put("isAerothermalHeatPump", aerothermalHeatPump);
                            rens.put("isGeothermalHeatPump", geothermalHeatPump);

                            mErenSystems.add(rens);
                        }


                    } else if (stsys.getSystemType() == TechnicalSystemTypeEn.eSOLAR) { //solar
                        // One solar system can produce up to three record pairs (hot water,
                        // heating and pool), each paired with a renewable entry.
                        SolarTSystem system = (SolarTSystem) stsys;


                        //one solar system may serve hot water, heating and pool at the same time
                        if (system.isMakesHotWater()) {

                            double eren = system.gethWEsolar();
                            double meet = 0;

                            // Without any yearly hot water need the solar share stays 0. For
                            // example 800 of 2000 gives 0.4, which is added only to the actual
                            // total, so the reference default hot-water system still covers the
                            // full need.
                            if (totalEnerHW > 0)
                                meet = eren / totalEnerHW;


                            double seff = 1;
                            double effref = -1;
                            double fpu = 1;
                            double cons = 0;
                            double consref = 0;
                            double result = eren * fpu;
                            double resultref = 0;

                            total_perc_hw += meet;

                            Map<String, Object> ctsys = new HashMap<>();
                            ctsys.put("name", tsys.getName());
                            ctsys.put("useref", false);
                            ctsys.put("number", last_hw_system);
                            ctsys.put("isdefaultsys", false);
                            ctsys.put("name", tsys.getName());
                            ctsys.put("fuel", tsys.getFuel().name);
                            ctsys.put("fuelcode", tsys.getFuel().id);
                            ctsys.put("fa", meet);
                            ctsys.put("faref", -1);
                            ctsys.put("eff", seff); //actual eff
                            ctsys.put("effref", effref); //Doesn't have
                            ctsys.put("fpu", fpu);
                            ctsys.put("consumption", cons);
                            ctsys.put("consumptionref", consref);
                            ctsys.put("result", result);
                            ctsys.put("resultref", resultref);
                            ctsys.put("co2", (result / 1000) * tsys.getFco2());
                            ctsys.put("eren", eren);

                            mHwSystems.add(ctsys);


                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;

                            // Unlike the heat-pump entries, the solar renewable result is per area
                            // (eren/Ap × fpu), while consumption keeps the absolute eren.
                            result = eren_ap * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Térmica AQS");
                            rens.put("erentype", 1); // eren for hot water
                            rens.put("f", meet);
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("consumption", eren);
                            rens.put("result", result);
                            rens.put("co2", (result / 1000) * tsys.getFco2());
                            rens.put("isHeatPump", false);
                            rens.put("isAerothermalHeatPump", false);
                            rens.put("isGeothermalHeatPump", false);

                            mErenSystems.add(rens);

                        }

                        if (system.isMakesHeating()) {

                            double eren = system.getHeatingEsolar();
                            // The solar heating share joins the air-conditioning shares that were
                            // scaled by heating_sfactor; for example solar 0.2 plus one whole-area
                            // system at 1.0 × 0.8 gives exactly 1.0.
                            double meet = eren / totalEnerHeating;

                            double seff = 1;
                            double effref = -1;
                            double fpu = 1;
                            double consref = 0;
                            double resultref = 0;

                            total_perc_heating += meet;

                            // Solar records have zero consumption; the consumption totals
                            // substitute the stored eren whenever a record has an eren key and
                            // zero consumption.
                            double cons = 0;
                            double result = cons * fpu;

                            Map<String, Object> ctsys = new HashMap<>();
                            ctsys.put("name", tsys.getName());
                            ctsys.put("useref", false);
                            ctsys.put("number", last_ac_heating);
                            ctsys.put("isdefaultsys", false);
                            ctsys.put("name", tsys.getName());
                            ctsys.put("fuel", tsys.getFuel().name);
                            ctsys.put("fuelcode", tsys.getFuel().id);
                            ctsys.put("fi", meet);
                            ctsys.put("firef", -1);
                            ctsys.put("eff", seff);//always 1 cause of eren
                            ctsys.put("effref", effref);
                            ctsys.put("fpu", fpu);
                            ctsys.put("consumption", cons);
                            ctsys.put("consumptionref", consref);
                            ctsys.put("result", result);
                            ctsys.put("resultref", resultref);
                            ctsys.put("co2", (result / 1000) * tsys.getFco2());
                            ctsys.put("eren", eren);

                            mHeatingSystems.add(ctsys);

                            // Also add to the List of Eren
                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;

                            result = eren_ap * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Térmica Aquecimento");
                            rens.put("erentype", 2); // eren for heating
                            rens.put("f", meet);
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("consumption", eren);
                            rens.put("result", result);
                            rens.put("co2", (result / 1000) * tsys.getFco2());
                            rens.put("isHeatPump", false);
                            rens.put("isAerothermalHeatPump", false);
                            rens.put("isGeothermalHeatPump", false);

                            mErenSystems.add(rens);

                        }

                        //check for system that makes the pool
                        if (system.isMakesPool()) {

                            double eren = system.getPoolEsolar();
                            // The pool share counts only toward the actual pool total; the
                            // reference total is fed only by pool-heating systems.
                            double meet = TechnicSystemData.getPoolSolarFulfill(mUnit, system);

                            double seff = 1;
                            double effref = -1;
                            double fpu = 1;
                            double consref = 0;
                            double resultref = 0;

                            poolHeatingNeccFrac += meet;

                            double cons = 0;
                            double result = cons * fpu;

                            Map<String, Object> ctsys = new HashMap<>();
                            ctsys.put("name", tsys.getName());
                            ctsys.put("useref", false);
                            ctsys.put("number", last_ac_heating);
                            ctsys.put("isdefaultsys", false);
                            ctsys.put("name", tsys.getName());
                            ctsys.put("fuel", tsys.getFuel().name);
                            ctsys.put("fuelcode", tsys.getFuel().id);
                            ctsys.put("fi", meet);
                            ctsys.put("firef", -1);
                            ctsys.put("eff", seff);//always 1 cause of eren
                            ctsys.put("effref", effref);
                            ctsys.put("fpu", fpu);
                            ctsys.put("consumption", cons);
                            ctsys.put("consumptionref", consref);
                            ctsys.put("result", result);
                            ctsys.put("resultref", resultref);
                            ctsys.put("co2", (result / 1000) * tsys.getFco2());
                            ctsys.put("eren", eren);

                            mPoolSystems.add(ctsys);


                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;

                            result = eren_ap * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Piscina");
                            rens.put("erentype", 5); // eren for pool
                            rens.put("f", meet);
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("consumption", eren);
                            rens.put("result", result);
                            rens.put("co2", (result / 1000) * tsys.getFco2());
                            rens.put("isHeatPump", false);
                            rens.put("isAerothermalHeatPump", false);
                            rens.put("isGeothermalHeatPump", false);

                            mErenSystems.add(rens);

                        }

                    } else if (stsys.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY) { //ELECTRICITY

                        ElectricProductionTSystem system = (ElectricProductionTSystem) stsys;

                        // Electricity production uses the electricity fpu for every entry,
                        // whatever the system's own fuel.
                        double fpu_elect = getElectricityFpu();

                        // exported production
                        if (system.getExportEren() > 0) {
                            Map<String, Object> rens = new HashMap<>();

                            double eren = system.getExportEren();

                            // The exported entry's eren includes the type T production as well;
                            // consumption_export keeps the exported part alone for
                            // getExternalUseElectricalProduction.
                            eren = eren + system.getTypeTEren();

                            double eren_ap = eren / Ap;
                            double result = eren_ap * fpu_elect;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Electrica");
                            rens.put("erentype", 6); // eren of exported production

                            // "f" holds the string "-" for electricity entries, so any code that
                            // reads "f" must not cast it to a number for erentype 6, 7 or 8.
                            rens.put("f", "-");
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu_elect);
                            rens.put("consumption", eren);
                            rens.put("consumption_export", system.getExportEren());
                            rens.put("result", result);
                            rens.put("co2", 0.0d); // No CO2 Emissions because is Eren
                            rens.put("isHeatPump", false);
                            rens.put("isAerothermalHeatPump", false);
                            rens.put("isGeothermalHeatPump", false);

                            mErenSystems.add(rens);
                        }


                        // self consumption, type S

                        if (system.getTypeSEren() > 0) {
                            Map<String, Object> rens = new HashMap<>();

                            double eren = system.getTypeSEren();
                            double eren_ap = eren / Ap;
                            double result = eren_ap * fpu_elect;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Electrica");
                            rens.put("erentype", 7);

                            rens.put("f", "-");
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu_elect);
                            rens.put("consumption", eren);
                            rens.put("result", result);
                            rens.put("co2", 0.0); // No CO2 Emissions because is Eren
                            rens.put("isHeatPump", false);
                            rens.put("isAerothermalHeatPump", false);
                            rens.put("isGeothermalHeatPump", false);

                            mErenSystems.add(rens);
                        }


                        // self consumption, type T

                        if (system.getTypeTEren() > 0) {
                            Map<String, Object> rens = new HashMap<>();

                            double eren = system.getTypeTEren();
                            double eren_ap = eren / Ap;
                            double result = eren_ap * fpu_elect;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Electrica");
                            rens.put("erentype", 8);

                            rens.put("f", "-");
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu_elect);
                            rens.put("consumption", eren);
                            rens.put("result", result);
                            rens.put("co2", 0.0); // No CO2 Emissions because is Eren
                            rens.put("isHeatPump", false);
                            rens.put("isAerothermalHeatPump", false);
                            rens.put("isGeothermalHeatPump", false);

                            mErenSystems.add(rens);
                        }

                    } else if (stsys.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING) {

                        PoolHeatingTSystem system = (PoolHeatingTSystem) stsys;


                        // Pool Heating


                        double fpu = tsys.getFpu();

                        boolean heatPumpWithEren = false;
                        boolean aerothermalHeatPump = false;
                        boolean geothermalHeatPump = false;


                        double eren = system.getEren();

                        //only the heat pumps save the values in the system for the geothermal energy, let's check if the user marked aerothermal energy in the system
                        if (system.globalSystem().getSystemType() <= 13)
                            if (system.m_useHeatPumpEren) {
                                heatPumpWithEren = true;
                                aerothermalHeatPump = true;
                            } else
                                eren = 0;


                        double effref = ProjectData.getHWRefYield(tsys.getSystemType(), tsys.getFuel());

                        if (effref == 0) //incompatibilities between fuels and systems
                            effref = 0.0001;

                        // Pool consumption comes from the system itself, not from a share times a
                        // need, while the reference consumption below uses the pool energy times
                        // the reference fraction.
                        double cons = system.getEnergyConsumption();

                        poolHeatingNeccFrac += system.getCorrectedFulfillNecc();

                        double refFraction = system.getCorrectedReferenceFulfillNecc();

                        poolHeatingNeccFracRef += refFraction;


                        // For example pool energy 3000, reference fraction 0.5 and reference yield
                        // 0.9 give about 1667.
                        double consref = (mUnit.getPoolHotWaterEnergy() * refFraction) / effref;

                        double result = cons * fpu;
                        double resultref = consref * fpu;

                        Map<String, Object> htsys = new HashMap<>();
                        htsys.put("name", tsys.getName());
                        htsys.put("useref", true);
                        htsys.put("number", last_ac_heating);
                        htsys.put("isdefaultsys", false);
                        htsys.put("name", tsys.getName());
                        htsys.put("fuel", tsys.getFuel().name);
                        htsys.put("fuelcode", tsys.getFuel().id);
                        htsys.put("fi", system.m_neccPortion);
                        htsys.put("firef", system.m_neccPortion);
                        htsys.put("eff", (system.getCorrectedEfficiency() / 100.0));
                        htsys.put("effref", effref);
                        htsys.put("fpu", fpu);
                        htsys.put("consumption", cons);
                        htsys.put("consumptionref", consref);
                        htsys.put("result", result);
                        htsys.put("resultref", resultref);
                        htsys.put("co2", (result / 1000) * tsys.getFco2());

                        mPoolSystems.add(htsys);


                        //for the heat pumps we must add the aerothermal/geothermal energy to the total energy production of the system to subtract from the final energy used sum.
                        if (heatPumpWithEren)
                            mAditionalIEEs += eren;


                        // also add to the List of Eren
                        if (eren > 0) {

                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;

                            //for the heat pumps the f.p.u is always = 1
                            if (heatPumpWithEren)
                                fpu = 1;


                            result = eren * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Piscina");
                            rens.put("erentype", 5); // eren for pool_heating
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("f", system.m_neccPortion);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("consumption", cons);
                            rens.put("result", result);
                            rens.put("co2", 0.0); // No CO2 Emissions because is Eren
                            rens.put("isHeatPump", heatPumpWithEren);
                            rens.put("isAerothermalHeatPump", aerothermalHeatPump);
                            rens.put("isGeothermalHeatPump", geothermalHeatPump);

                            mErenSystems.add(rens);
                        }


                    }


                } else { //cooling or heating

                    AirConditioningTSystem system = (AirConditioningTSystem) stsys;

                    //area percentage of the global conditioned area (cooled or heated)
                    double area_percent = 0;

                    // Whole-area systems start with 0 here and get their share from the heating or
                    // cooling percentage below. Partial systems use influence area / Ap, rounded
                    // to three decimals and capped at 1; for example 45 over 120 gives 0.375.
                    if (!system.isAllAreaOfInfluence()) {
                        double inf_area = system.getInfluenceArea();
                        area_percent = inf_area / Ap;

                        area_percent = DMath.roundf(area_percent, 3);

                        if (area_percent > 1)
                            area_percent = 1;
                    }

                    // Keeps the influence share so that the cooling branch can restore it after
                    // the heating branch has scaled area_percent.
                    double inf_area_percent = area_percent;

                    if (system.isMakesHeating()) {

                        double fpu = tsys.getFpu();

                        last_ac_heating++;

                        // A whole-area system takes its heating percentage as the share, for
                        // example 60 gives 0.6.
                        if (system.isAllAreaOfInfluence())
                            area_percent = system.getHeatingPercentage() / 100;

                        // apply the excess factor if any
                        area_percent = area_percent * heating_exceess_factor;

                        // The reference total gets the share before the solar reduction and the
                        // actual total after it. For example a share of 1.0 with heating_sfactor
                        // 0.8 adds 1.0 to the reference total and 0.8 to the actual one.
                        total_perc_heatingref += area_percent;

                        // reduce the share by the part already covered by solar heating
                        area_percent = area_percent * heating_sfactor;

                        total_perc_heating += area_percent;

                        double seff = system.getCorrectedHeatingEfficiency() / 100.0;

                        // Only an exact 0 efficiency is replaced here, unlike hot water, which
                        // also replaces negative values.
                        if (seff == 0)
                            seff = 0.0001;


                        // System Characteristics according to the system "type" (including fuel)

                        double effref = ProjectData.getAirCondRefYield(tsys.getSystemType(), true, tsys.getFuel(), true);

                        // System Characteristics according to the system power (including fuel)
                        double minEffSystem = ProjectData.getRecsAirCondMinEffSystem(tsys.getSystemType(), true, tsys.getFuel(), system.getHeatingPowerOutput());


                        if (effref == 0)
                            effref = 0.0001;

                        // The actual consumption uses the actual need and the system efficiency;
                        // the reference consumption uses the reference need with the reference
                        // yield, but the same already-reduced share.
                        double cons = (area_percent * nic * Ap) / seff;
                        double consref = (area_percent * ni * Ap) / effref;

                        double result = cons * fpu;
                        double resultref = consref * fpu;

                        // The renewable energy is computed from the per-area need before the
                        // heat-pump check, which may set it back to 0.
                        double eren = system.getHeatingEren(nic);

                        boolean heatPumpWithEren = false;
                        boolean aerothermalHeatPump = false;
                        boolean geothermalHeatPump = false;

                        //only the heat pumps save the values in the system for the geothermal energy, let's check if the user marked aerothermal energy in the system
                        if (system.m_globalSystem.getSystemType() <= 13)
                            if (system.getUseHeatPumpHeatingEren()) {
                                heatPumpWithEren = true;
                                aerothermalHeatPump = true;
                            } else
                                eren = 0;


                        Map<String, Object> htsys = new HashMap<>();
                        htsys.put("name", tsys.getName());
                        htsys.put("useref", true);
                        htsys.put("number", last_ac_heating);
                        htsys.put("isdefaultsys", false);
                        htsys.put("name", tsys.getName());
                        htsys.put("fuel", tsys.getFuel().name);
                        htsys.put("fuelcode", tsys.getFuel().id);
                        htsys.put("fi", area_percent);
                        // Dividing by heating_sfactor recovers the share before the solar
                        // reduction, for display as the reference share.
                        htsys.put("firef", area_percent / heating_sfactor); //show the original percentage selected
                        htsys.put("eff", seff); //actual eff
                        htsys.put("effref", effref); //minimum eff for the system type and fuel
                        htsys.put("syseffref", minEffSystem); //minimum eff for the system type and nominal power
                        htsys.put("fpu", fpu);
                        htsys.put("consumption", cons);
                        htsys.put("consumptionref", consref);
                        htsys.put("result", result);
                        htsys.put("resultref", resultref);
                        htsys.put("co2", (result / 1000) * tsys.getFco2());

                        mHeatingSystems.add(htsys);


                        //for the heat pumps we must add the aerothermal energy to the total energy production of the project to subtract from the final energy used sum.
                        if (heatPumpWithEren)
                            mAditionalIEEs += eren;

                        // also add to the List of Eren
                        if (eren > 0) {

                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;


                            //for the heat pumps the f.p.u is always = 1
                            if (heatPumpWithEren)
                                fpu = 1;

                            result = eren * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Aquecimento");
                            rens.put("erentype", 2); // eren for heating
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("f", area_percent);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("consumption", cons);
                            rens.put("result", result);
                            rens.put("co2", 0.0); // No CO2 Emissions because is Eren
                            rens.put("isHeatPump", heatPumpWithEren);
                            rens.put("isAerothermalHeatPump", aerothermalHeatPump);
                            rens.put("isGeothermalHeatPump", geothermalHeatPump);

                            mErenSystems.add(rens);
                        }

                    }


                    if (system.isMakesCooling()) {

                        double fpu = tsys.getFpu();

                        last_ac_cooling++;

                        // area_percent may already have been changed by the heating branch.
                        // Whole-area systems overwrite it with the cooling percentage, others
                        // restore the influence area share.
                        if (system.isAllAreaOfInfluence())
                            area_percent = system.getCoolingPercentage() / 100;
                        else
                            area_percent = inf_area_percent;

                        // apply the excess factor if any
                        area_percent = area_percent * cooling_excess_factor;


                        // Cooling has no solar reduction, so the actual and reference totals grow
                        // by the same share.
                        total_perc_cooling += area_percent;
                        total_perc_coolingref += area_percent;

                        double seff = system.getCorrectedCoolingEfficiency() / 100.0;

                        if (seff == 0)
                            seff = 0.0001;


                        // System Characteristics according to the system "type" (including fuel)
                        double effref = ProjectData.getAirCondRefYield(tsys.getSystemType(), false, tsys.getFuel(), true);

                        // System Characteristics according to the system power (including fuel)
                        double minEffSystem = ProjectData.getRecsAirCondMinEffSystem(tsys.getSystemType(), false, tsys.getFuel(), system.getCoolingPowerOutput());


                        if (effref == 0)
                            effref = 0.0001;

                        // Same structure as heating, with the per-area cooling needs nvc and nv.
                        double cons = (area_percent * nvc * Ap) / seff;
                        double consref = (area_percent * nv * Ap) / effref;

                        double result = cons * fpu;
                        double resultref = consref * fpu;

                        double eren = system.getCoolingEren(nvc);


                        boolean heatPumpWithEren = false;
                        boolean aerothermalHeatPump = false;
                        boolean geothermalHeatPump = false;

                        //only the heat pumps save the values in the system for the geothermal energy, let's check if the user marked aerothermal energy in the system
                        if (system.m_globalSystem.getSystemType() <= 13)
                            if (system.getUseHeatPumpCoolingEren()) {
                                heatPumpWithEren = true;
                                aerothermalHeatPump = true;
                            } else
                                eren = 0.00d;


                        Map<String, Object> ctsys = new HashMap<>();
                        ctsys.put("name", tsys.getName());
                        ctsys.put("useref", true);
                        ctsys.put("number", last_ac_cooling);
                        ctsys.put("isdefaultsys", false);
                        ctsys.put("name", tsys.getName());
                        ctsys.put("fuel", tsys.getFuel().name);
                        ctsys.put("fuelcode", tsys.getFuel().id);
                        ctsys.put("fv", area_percent);
                        ctsys.put("fvref", area_percent);
                        ctsys.put("eff", seff); //actual eff
                        ctsys.put("effref", effref); //minimum eff for the system type and fuel
                        ctsys.put("syseffref", minEffSystem); //minimum eff for the system type and nominal power
                        ctsys.put("fpu", fpu);
                        ctsys.put("consumption", cons);
                        ctsys.put("consumptionref", consref);
                        ctsys.put("result", result);
                        ctsys.put("resultref", resultref);
                        ctsys.put("co2", (result / 1000) * tsys.getFco2());

                        mCoolingSystems.add(ctsys);


                        //for the heat pumps we must add the aerothermal energy to the total energy production of the project to subtract from the final energy used sum.
                        if (heatPumpWithEren)
                            mAditionalIEEs += eren;

                        // also add to the List of Eren
                        if (eren > 0) {

                            Map<String, Object> rens = new HashMap<>();
                            double eren_ap = eren / Ap;

                            //for the heat pumps the f.p.u is always = 1
                            if (heatPumpWithEren)
                                fpu = 1;


                            result = eren * fpu;

                            rens.put("name", tsys.getName());
                            rens.put("energyp", "Arrefecimento");
                            rens.put("erentype", 3); // eren for cooling
                            rens.put("f", area_percent);
                            rens.put("fuelcode", tsys.getFuel().id);
                            rens.put("Eren", eren);
                            rens.put("Eren/Ap", eren_ap);
                            rens.put("fpu", fpu);
                            rens.put("consumption", cons);
                            rens.put("result", result);
                            rens.put("co2", 0.0); // No CO2 Emissions because is Eren
                            rens.put("isHeatPump", heatPumpWithEren);
                            rens.put("isAerothermalHeatPump", aerothermalHeatPump);
                            rens.put("isGeothermalHeatPump", geothermalHeatPump);

                            mErenSystems.add(rens);
                        }

                    }

                }
            }

        }


        // verificar se falta energia para as necessidades de aquecimento e definir um sistema por defeito com o complemento
        if ((1 - total_perc_heating > 0.005) || (1 - total_perc_heatingref > 0.005)) {

            // For example an actual total of 0.7 leaves 0.3 for the default system; the default is
            // added only when at least one of the two totals leaves more than 0.005 uncovered.
            double dif = 1 - total_perc_heating; //missing percentage
            double difref = 1 - total_perc_heatingref;

            // The default heating efficiency is 2.8 under the eDEC_2013 calculation method and 3
            // under any other; it is used as both the actual and the reference efficiency.
            double effref = 2.8;

            if (AddonsKernel.getCalculationMethod(mUnit) != CalculationModelEn.eDEC_2013) {
                effref = 3;
            }


            // A default system always uses electricity; if the project has no fuel with id 1, fpu
            // and fco2 are 0 and the record's result and CO2 are 0.
            double fpu = getElectricityFpu();
            double fco2 = getElectricityFco2();

            double cons = (dif * nic * Ap) / effref;
            double consref = (difref * ni * Ap) / effref;


            double result = cons * fpu;
            double resultref = consref * fpu;


            // The second put of "name" replaces the first, so the stored name is the second label.
            Map<String, Object> htsys = new HashMap<>();
            htsys.put("name", "Sistema por defeito");
            htsys.put("useref", true);
            htsys.put("number", last_ac_heating);
            htsys.put("isdefaultsys", true);
            htsys.put("name", "Sistema de referência");
            htsys.put("fuel", "Electricidade");
            htsys.put("fuelcode", 1);
            htsys.put("fi", dif);
            htsys.put("firef", difref);
            htsys.put("eff", effref);
            htsys.put("effref", effref);
            htsys.put("fpu", fpu);
            htsys.put("consumption", cons);
            htsys.put("consumptionref", consref);
            htsys.put("result", result);
            htsys.put("resultref", resultref);
            htsys.put("co2", (result / 1000) * fco2);


            mHeatingSystems.add(htsys);

        }


        // verificar se falta energia para as necessidades de arrefecimento e definir um sistema por defeito com o complemento
        if ((1 - total_perc_cooling > 0.005) || (1 - total_perc_coolingref > 0.005)) {

            double dif = 1 - total_perc_cooling; //missing percentage
            double difref = 1 - total_perc_coolingref;


            // The default cooling efficiency is 2.7 under eDEC_2013 and 2.9 otherwise.
            double effref = 2.7;

            if (AddonsKernel.getCalculationMethod(mUnit) != CalculationModelEn.eDEC_2013) {
                effref = 2.9;
            }

            double fpu = getElectricityFpu();
            double fco2 = getElectricityFco2();

            double cons = (dif * nvc * Ap) / effref;
            double consref = (difref * nv * Ap) / effref;


            double result = cons * fpu;
            double resultref = consref * fpu;


            Map<String, Object> ctsys = new HashMap<>();
            ctsys.put("name", "Sistema por defeito");
            ctsys.put("useref", true);
            ctsys.put("number", last_ac_cooling);
            ctsys.put("isdefaultsys", true);
            ctsys.put("name", "Sistema de referência");
            ctsys.put("fuel", "Electricidade");
            ctsys.put("fuelcode", 1);
            ctsys.put("fv", dif);
            ctsys.put("fvref", difref);
            ctsys.put("eff", effref);
            ctsys.put("effref", effref);
            ctsys.put("fpu", fpu);
            ctsys.put("consumption", cons);
            ctsys.put("consumptionref", consref);
            ctsys.put("result", result);
            ctsys.put("resultref", resultref);
            ctsys.put("co2", (result / 1000) * fco2);


            mCoolingSystems.add(ctsys);

        }

        // verificar se falta energia para as necessidades de AQS e definir um sistema por defeito com o complemento
        if (qaap > 0.0 && (((1 - total_perc_hw) > 0.005) || ((1 - total_perc_hwref) > 0.005))) {

            double dif = 1 - total_perc_hw; //missing percentage
            double difref = 1 - total_perc_hwref;


            int sref = -1; //default electricity
            double fpu = getElectricityFpu();
            double fco2 = getElectricityFco2();
            String fuelname = "Electricidade";
            Fuel fuel = new Fuel();
            fuel.id = 1; // default electricity

            Project project = Globals.coreWorker.getActiveProject();


            //with gas supply the default system uses gas
            if (mUnit.hasGasSupply()) {
                if (mUnit.getGasType() == NetworkGasTypeEn.GPL_NETWORK) {

                    fuel = project.getFuel(6);
                    fpu = getGasFpu(NetworkGasTypeEn.GPL_NETWORK);
                    fco2 = getGasFco2(NetworkGasTypeEn.GPL_NETWORK);
                    fuelname = "Gás (GPL Rede)";
                    fuel.id = 6;

                } else if (mUnit.getGasType() == NetworkGasTypeEn.GPL_BOTTLE) {

                    fuel = project.getFuel(5);
                    fpu = getGasFpu(NetworkGasTypeEn.GPL_BOTTLE);
                    fco2 = getGasFco2(NetworkGasTypeEn.GPL_BOTTLE);
                    fuelname = "Gás (GPL Garrafa)";
                    fuel.id = 5;

                } else { // NATURAL

                    fuel = project.getFuel(3);
                    fpu = getGasFpu(NetworkGasTypeEn.NATURAL);
                    fco2 = getGasFco2(NetworkGasTypeEn.NATURAL);
                    fuelname = "Gás (NAT)";
                    fuel.id = 3;

                }

                // System Reference for the gas system
                sref = 14;
            }

            // System Characteristics according to the system "type" (including fuel)

            double effcalc = ProjectData.getHWRefYield(sref, fuel);
            double effref = effcalc;


            // The actual and reference defaults share the same yield and differ only in the
            // uncovered share.
            double cons = (dif * qaap * Ap) / effcalc;
            double consref = (difref * qaapref * Ap) / effref;


            double result = cons * fpu;
            double resultref = consref * fpu;


            Map<String, Object> ctsys = new HashMap<>();
            ctsys.put("name", "Sistema por defeito");
            ctsys.put("useref", true);
            ctsys.put("number", last_ac_cooling);
            ctsys.put("isdefaultsys", true);
            ctsys.put("name", "Sistema de referência");
            ctsys.put("fuel", fuelname);
            ctsys.put("fuelcode", fuel.id);
            ctsys.put("fa", dif);
            ctsys.put("faref", difref);
            ctsys.put("eff", effcalc);
            ctsys.put("effref", effref);
            ctsys.put("fpu", fpu);
            ctsys.put("consumption", cons);
            ctsys.put("consumptionref", consref);
            ctsys.put("result", result);
            ctsys.put("resultref", resultref);
            ctsys.put("co2", (result / 1000) * fco2);


            mHwSystems.add(ctsys);

        }

        // verificar se falta energia para as necessidades da piscina e definir um sistema por defeito com o complemento
        if (mUnit.getPoolHotWaterEnergy() > 0.0 && (((1 - poolHeatingNeccFrac) > 0.005) || ((1 - poolHeatingNeccFracRef) > 0.005))) {

            double dif = 1 - poolHeatingNeccFrac; //missing percentage
            double difref = 1 - poolHeatingNeccFracRef;

            int sref = -1; //default electricity
            double fpu = getElectricityFpu();
            double fco2 = getElectricityFco2();
            String fuelname = "Electricidade";
            Fuel fuel = new Fuel();
            fuel.id = 1; // default electricity

            Project project = Globals.coreWorker.getActiveProject();


            //with gas supply the default system uses gas
            if (mUnit.hasGasSupply()) {
                if (mUnit.getGasType() == NetworkGasTypeEn.GPL_NETWORK) {

                    fuel = project.getFuel(6);
                    fpu = getGasFpu(NetworkGasTypeEn.GPL_NETWORK);
                    fco2 = getGasFco2(NetworkGasTypeEn.GPL_NETWORK);
                    fuelname = "Gás (GPL Rede)";
                    fuel.id = 6;

                } else if (mUnit.getGasType() == NetworkGasTypeEn.GPL_BOTTLE) {

                    fuel = project.getFuel(5);
                    fpu = getGasFpu(NetworkGasTypeEn.GPL_BOTTLE);
                    fco2 = getGasFco2(NetworkGasTypeEn.GPL_BOTTLE);
                    fuelname = "Gás (GPL Garrafa)";
                    fuel.id = 5;

                } else { // NATURAL

                    fuel = project.getFuel(3);
                    fpu = getGasFpu(NetworkGasTypeEn.NATURAL);
                    fco2 = getGasFco2(NetworkGasTypeEn.NATURAL);
                    fuelname = "Gás (NAT)";
                    fuel.id = 3;

                }

                // System Reference
                sref = 14;
            }

            // System Characteristics according to the system "type" (including fuel)

            double effcalc = ProjectData.getHWRefYield(sref, fuel);
            double effref = effcalc;


            double cons = (dif * mUnit.getPoolHotWaterEnergy()) / effcalc;
            double consref = (difref * mUnit.getPoolHotWaterEnergy()) / effref;


            double result = cons * fpu;
            double resultref = consref * fpu;


            Map<String, Object> ctsys = new HashMap<>();
            ctsys.put("name", "Sistema por defeito");
            ctsys.put("useref", true);
            ctsys.put("number", last_ac_heating);
            ctsys.put("isdefaultsys", true);
            ctsys.put("name", "Sistema de referência");
            ctsys.put("fuel", fuelname);
            ctsys.put("fuelcode", fuel.id);
            ctsys.put("fa", dif);
            ctsys.put("faref", difref);
            ctsys.put("eff", effcalc);
            ctsys.put("effref", effref);
            ctsys.put("fpu", fpu);
            ctsys.put("consumption", cons);
            ctsys.put("consumptionref", consref);
            ctsys.put("result", result);
            ctsys.put("resultref", resultref);
            ctsys.put("co2", (result / 1000) * fco2);


            mPoolSystems.add(ctsys);

        }

    }

	// Energy, consumption and result totals for heating, hot water, cooling, pool, renewable
	// and equipment systems.

    private double getGasFpu(NetworkGasTypeEn aGtype) {
        // Scans the project fuels for the id that matches the gas type (3 natural, 6 network GPL,
        // 5 bottled GPL) and returns its fpu for the project region; it returns 0 when no such
        // fuel exists.
        var project = Globals.coreWorker.getActiveProject();
        var fuelLst = project.getFuelLst();
        for (var fuel : fuelLst) {
            if (fuel.id == 3 && aGtype == NetworkGasTypeEn.NATURAL) {
                return fuel.fpu(project.getRegion());
            } else if (fuel.id == 6 && aGtype == NetworkGasTypeEn.GPL_NETWORK) {
                return fuel.fpu(project.getRegion());
            } else if (fuel.id == 5 && aGtype == NetworkGasTypeEn.GPL_BOTTLE) {
                return fuel.fpu(project.getRegion());
            }
        }
        return 0.0d;
    }

    /**
     * Same lookup as getGasFpu but returns the fuel's CO2 factor, again 0 when no matching fuel is
     * found.
     */
    private double getGasFco2(NetworkGasTypeEn aGtype) {
        var project = Globals.coreWorker.getActiveProject();
        var fuelLst = project.getFuelLst();
        for (var fuel : fuelLst) {
            if (fuel.id == 3 && aGtype == NetworkGasTypeEn.NATURAL) {
                return fuel.fco2;
            } else if (fuel.id == 6 && aGtype == NetworkGasTypeEn.GPL_NETWORK) {
                return fuel.fco2;
            } else if (fuel.id == 5 && aGtype == NetworkGasTypeEn.GPL_BOTTLE) {
                return fuel.fco2;
            }
        }
        return 0.0d;
    }

    /**
     * Returns the fpu of the first fuel with id 1 for the project region, or 0 if the project has
     * none; many primary-energy and renewable figures are multiplied by it.
     */
    public double getElectricityFpu() {
        var project = Globals.coreWorker.getActiveProject();
        var fuelLst = project.getFuelLst();
        for (var fuel : fuelLst) {
            if (fuel.id == 1) {
                return fuel.fpu(project.getRegion());
            }
        }
        return 0.0d;
    }

    /**
     * Returns the CO2 factor of the first fuel with id 1, or 0 if the project has none.
     */
    public double getElectricityFco2() {
        var project = Globals.coreWorker.getActiveProject();
        var fuelLst = project.getFuelLst();
        for (var fuel : fuelLst) {
            if (fuel.id == 1) {
                return fuel.fco2;
            }
        }
        return 0.0d;
    }

    public double getTotalHeatingConsumption() {
        double vt = 0.0d;
        // Solar records have zero consumption and an eren key, so their renewable energy is
        // counted instead. For example an air-conditioning record of 1200 plus a solar record with
        // eren 800 gives 2000, before the heat-pump energy is added.
        for (var item : mHeatingSystems) {
            double cons = (double) item.get("consumption");
            if (item.containsKey("eren") && cons == 0.0d) {
                cons = (double) item.get("eren");
            }
            vt += cons;
        }

        // Add heat pump consumption due to renewable equipment
        for (var item : mErenSystems) {
            double eren = 0.0d;
            boolean isHeatPump = (boolean) item.get("isHeatPump");
            int type = (int) item.get("erentype");
            if (isHeatPump && type == 2) {
                eren = (double) item.get("Eren");
            }
            vt += eren;
        }
        return vt;
    }

    public double getTotalRefHeatingConsumption() {
        double vt = 0.0d;

        // Sums the reference consumption of every heating record, default system included.
        for (var item : mHeatingSystems) {
            vt += (double) item.get("consumptionref");
        }
        return vt;
    }

    /**
     * Same rules as getTotalHeatingConsumption, with heat-pump hot-water entries of erentype 1.
     */
    public double getTotalHWSConsumption() {
        var vt = 0.0d;
        for (var item : mHwSystems) {
            double cons = (double) item.get("consumption");
            if (item.containsKey("eren") && cons == 0.0d) {
                cons = (double) item.get("eren");
            }
            vt += cons;
        }

        // Add heat pump consumption due to renewable equipment
        for (var item : mErenSystems) {
            double eren = 0.0d;
            boolean isHeatPump = (boolean) item.get("isHeatPump");
            int type = (int) item.get("erentype");
            if (isHeatPump && type == 1) {
                eren = (double) item.get("Eren");
            }
            vt += eren;
        }
        return vt;
    }

    public double getTotalRefHWSConsumption() {
        var vt = 0.0d;

        for (var item : mHwSystems) {
            vt += (double) item.get("consumptionref");
        }
        return vt;
    }

    /**
     * Same rules for cooling, with heat-pump entries of erentype 3.
     */
    public double getTotalCoolingConsumption() {
        var vt = 0.0d;
        for (var item : mCoolingSystems) {
            double cons = (double) item.get("consumption");
            if (item.containsKey("eren") && cons == 0.0d) {
                cons = (double) item.get("eren");
            }
            vt += cons;
        }

        // Add heat pump consumption due to renewable equipment
        for (var item : mErenSystems) {
            double eren = 0.0d;
            boolean isHeatPump = (boolean) item.get("isHeatPump");
            int type = (int) item.get("erentype");
            if (isHeatPump && type == 3) {
                eren = (double) item.get("Eren");
            }
            vt += eren;
        }

        return vt;
    }

    public double getTotalRefCoolingConsumption() {
        double vt = 0.0d;

        for (var item : mCoolingSystems) {
            vt += (double) item.get("consumptionref");
        }
        return vt;
    }

    /**
     * Same rules for pool records, with heat-pump entries of erentype 5.
     */
    public double getTotalPoolConsumption() {
        var vt = 0.0d;
        for (var item : mPoolSystems) {
            double cons = (double) item.get("consumption");
            if (item.containsKey("eren") && cons == 0.0d) {
                cons = (double) item.get("eren");
            }
            vt += cons;
        }

        // Add heat pump consumption due to renewable equipment
        for (var item : mErenSystems) {
            double eren = 0.0d;
            boolean isHeatPump = (boolean) item.get("isHeatPump");
            int type = (int) item.get("erentype");
            if (isHeatPump && type == 5) {
                eren = (double) item.get("Eren");
            }
            vt += eren;
        }
        return vt;
    }

    public double getTotalRefPoolConsumption() {
        double vt = 0.0d;

        for (var item : mPoolSystems) {
            vt += (double) item.get("consumptionref");
        }
        return vt;
    }

    /**
     * Type S electricity: electric system consumption of the four services, regulated equipment,
     * internal lighting and the external lighting counted as S.
     */
    public double getElectricConsumptionTypeS() {
        double total = 0.0d;
        // === Heating, Cooling, Hot Water & Pool ===
        total += getElectricConsumptionHeating();
        total += getElectricConsumptionCooling();
        total += getElectricConsumptionHotWater();
        total += getElectricConsumptionPool();

        // === Regulated Equipments ===
        total += getElectricConsumptionRegulatedEquipments();

        // === Lighting ===
        total += getTotalInternalIllumConsumption();
        total += getExternalIlluminationInKW_S();

        return total;
    }

    /**
     * Counts only records with fuel code 1 or 13; the same pair of codes selects electric records
     * in the three methods that follow.
     */
    public double getElectricConsumptionHeating() {
        double total = 0.0d;
        for (var item : mHeatingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                total += (double) item.get("consumption");
            }
        }
        return total;
    }

    public double getElectricConsumptionCooling() {
        double total = 0.0d;
        for (var item : mCoolingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                total += (double) item.get("consumption");
            }
        }
        return total;
    }

    public double getElectricConsumptionHotWater() {
        double total = 0.0d;
        for (var item : mHwSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                total += (double) item.get("consumption");
            }
        }
        return total;
    }

    public double getElectricConsumptionPool() {
        double total = 0.0d;
        for (var item : mPoolSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                total += (double) item.get("consumption");
            }
        }
        return total;
    }

    /**
     * Only equipment whose type is regulated under the unit's calculation method and whose fuel id
     * is 1 or 13 is counted.
     */
    public double getElectricConsumptionRegulatedEquipments() {
        double total = 0.0d;
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);
        for (var equip : mRecsData.mEquipmentLst) {
            if (equip.equipType.toRegulated(calculationModelEn)) {
                var fuel = equip.fuel;
                if (fuel.id == 1 || fuel.id == 13) {
                    total += getEquipmentConsumption(equip, false);
                }
            }
        }
        return total;
    }

    /**
     * The complement of the regulated equipment: non-regulated electric equipment plus the type T
     * lighting base.
     */
    public double getElectricConsumptionTypeT() {
        double total = 0.0d;
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);
        for (var equipment : mRecsData.mEquipmentLst) {
            if (!equipment.equipType.toRegulated(calculationModelEn)) {
                var fuel = equipment.fuel;
                if (fuel.id == 1 || fuel.id == 13) {
                    total += getEquipmentConsumption(equipment, false);
                }
            }
        }
        total += getTotalTIllumBaseConsumption();
        return total;
    }

    /**
     * Total electric consumption of systems, all electric equipment and lighting, minus the
     * self-consumed production of erentype 7 and 8 entries.
     */
    public double getNetElectricConsumption() {
        double vt = 0.0d;
        for (var item : mHeatingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                vt += (double) item.get("consumption");
            }
        }

        for (var item : mCoolingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                vt += (double) item.get("consumption");
            }
        }

        for (var item : mHwSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                vt += (double) item.get("consumption");
            }
        }

        for (var item : mPoolSystems) {
            int fuelc = (int) item.get("fuelcode");
            if (fuelc == 1 || fuelc == 13) {
                vt += (double) item.get("consumption");
            }
        }

        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            if (equipment.fuel.id == 1 || equipment.fuel.id == 13) {
                vt += getEquipmentConsumption(equipment, false);
            }
        }

        vt += getTotalInternalIllumConsumption();

        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);
        // Adds external S lighting only for calculation methods strictly between eDEC_2013 and
        // eJUL_2021.
        if (calculationModelEn.toValue() > CalculationModelEn.eDEC_2013.toValue() &&
                calculationModelEn.toValue() < CalculationModelEn.eJUL_2021.toValue()) {
            vt += getExternalIlluminationInKW_S();
        }

        vt += getTotalTIllumBaseConsumption();

        for (var item : mErenSystems) {
            String type = (String) item.get("energyp");
            int etype = (int) item.get("erentype");
            if (type.equals("Electrica") && etype == 7) {
                vt -= (double) item.get("consumption");
            }
            if (type.equals("Electrica") && etype == 8) {
                vt -= (double) item.get("consumption");
            }
        }

        return vt;
    }

    /**
     * Fossil fuels are the codes 2 to 6 and 10 to 12 across all four system lists and the
     * equipment.
     */
    public double getFossilFuelConsumption() {
        var vt = 0.0d;
        for (var item : mHeatingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 2 && fuelc <= 6) || (fuelc >= 10 && fuelc <= 12)) {
                vt += (double) item.get("consumption");
            }
        }

        for (var item : mCoolingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 2 && fuelc <= 6) || (fuelc >= 10 && fuelc <= 12)) {
                vt += (double) item.get("consumption");
            }
        }

        for (var item : mHwSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 2 && fuelc <= 6) || (fuelc >= 10 && fuelc <= 12)) {
                vt += (double) item.get("consumption");
            }
        }

        for (var item : mPoolSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 2 && fuelc <= 6) || (fuelc >= 10 && fuelc <= 12)) {
                vt += (double) item.get("consumption");
            }
        }

        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            var fuelc = equipment.fuel.id;
            if ((fuelc >= 2 && fuelc <= 6) || (fuelc >= 10 && fuelc <= 12)) {
                vt += getEquipmentConsumption(equipment, false);
            }
        }
        return vt;
    }

    /**
     * Sums getSystemsEnergyConsumptionForFuel over each fuel in the project list, so consumption
     * under a fuel id that is not in that list is not included.
     */
    public double getTotalEnergyConsumptionIncludingDefault() {
        var project = mUnit.getProject();

        // Sumar el consumo de cada combustible del proyecto
        double total = 0d;
        for (var fuel : project.getFuelLst()) {
            total = total + getSystemsEnergyConsumptionForFuel(fuel.id);
        }
        return total;
    }

    /**
     * Solar-fuel entries except erentype 4, 6, 7 and 8, which leaves the thermal solar entries for
     * hot water, heating and pool.
     */
    public double getThermalSolarConsumption() {
        double vt = 0.0d;
        for (var item : mErenSystems) {
            int fuelc = (int) item.get("fuelcode");
            int enertype = (int) item.get("erentype");
            if (fuelc == 17 && enertype != 4 && enertype != 6 && enertype != 7 && enertype != 8) {
                vt += (double) item.get("consumption");
            }
        }
        return vt;
    }

    /**
     * Solar electricity: the exported, type S and type T entries plus every equipment item running
     * on fuel code 17.
     */
    public double getSolarElectricConsumption() {
        double vt = 0.0d;
        for (var item : mErenSystems) {
            int fuelc = (int) item.get("fuelcode");
            int enertype = (int) item.get("erentype");
            if (fuelc == 17 && (enertype == 6 || enertype == 7 || enertype == 8)) {
                vt += (double) item.get("consumption");
            }
        }
        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            var fuelc = equipment.fuel.id;
            if (fuelc == 17) {
                vt += getEquipmentConsumption(equipment, false);
            }
        }
        return vt;
    }

    /**
     * Reads consumption_export, a key written only on the erentype 6 entries.
     */
    public double getExternalUseElectricalProduction() {
        double res = 0.0;
        for (var item : mErenSystems) {
            int enertype = (int) item.get("erentype");
            String energyStr = (String) item.get("energyp");
            if (energyStr.equals("Electrica") && enertype == 6) {
                res += (double) item.get("consumption_export");
            }
        }
        return res;
    }

    /**
     * Type S solar electricity: erentype 7 entries plus regulated equipment on the solar fuel.
     */
    public double getSolarElectricSConsumption() {
        double vt = 0.0d;
        for (var item : mErenSystems) {
            var fuelc = (int) item.get("fuelcode");
            var enertype = (int) item.get("erentype");
            if (fuelc == Fuel.SOLAR && enertype == 7) {
                vt += (double) item.get("consumption");
            }
        }
        mUnit.getProject();
        var calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);
        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            if (equipment.equipType.toRegulated(calculationModelEn)) {
                var fuelc = equipment.fuel.id;
                if (fuelc == Fuel.SOLAR) {
                    vt += getEquipmentConsumption(equipment, false);
                }
            }
        }
        return vt;
    }

    /**
     * Type T solar electricity: erentype 8 entries plus non-regulated equipment on the solar fuel.
     */
    public double getSolarElectricTConsumption() {
        var vt = 0.0d;
        for (var item : mErenSystems) {
            var fuelc = (int) item.get("fuelcode");
            var enertype = (int) item.get("erentype");
            if (fuelc == Fuel.SOLAR && enertype == 8) {
                vt += (double) item.get("consumption");
            }
        }

        mUnit.getProject();
        var calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);
        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            if (!equipment.equipType.toRegulated(calculationModelEn)) {
                var fuelc = equipment.fuel.id;
                if (fuelc == Fuel.SOLAR) {
                    vt += getEquipmentConsumption(equipment, false);
                }
            }
        }
        return vt;
    }

    /**
     * Renewable fuel consumption other than solar across systems, entries of fuel 18 or 19, and
     * equipment, plus the aerothermal and geothermal heat-pump energy; heating records are
     * filtered with the Fuel constants, the other lists with literal code ranges.
     */
    public double getOtherRenEnerConsumption() {
        var vt = 0.0d;
        // Buscar en los otros sistemas de calefaccion
        for (var item : mHeatingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= Fuel.WOOD && fuelc <= Fuel.PELLETS)
                    || (fuelc >= Fuel.BIOMASS_SOLID && fuelc <= Fuel.HYDRIC && fuelc != Fuel.SOLAR)) {
                vt = vt + (double) item.get("consumption");
            }
        }

        // Buscar en los otros sistemas de refrigeracion
        for (var item : mCoolingSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("consumption");
                }
            }
        }

        // Buscar en los equipos de agua caliente
        for (var item : mHwSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("consumption");
                }
            }
        }

        // Buscar en los equipos de la piscina
        for (var item : mPoolSystems) {
            int fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("consumption");
                }
            }
        }

        // Buscar en sistemas de energias renovables
        for (var item : mErenSystems) {
            int fuelc = (int) item.get("fuelcode");

            if (fuelc == 18 || fuelc == 19) {
                vt = vt + (double) item.get("consumption");
            }
        }

        // Buscar en los equipos
        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            var fuelc = equipment.fuel.id;
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + getEquipmentConsumption(equipment, false);
                }
            }
        }

        // Agregar resultados de los cálculos de bomba de calor
        vt += getHeatPumpAerothermalTotalEnergyConsumption();
        vt += getHeatPumpGeothermalTotalEnergyConsumption();
        return vt;
    }

    /**
     * Renewable primary energy: results of renewable-fuel records and equipment, renewable entries
     * on fuel 1 or 13, thermal solar at factor 1 and solar electricity at the electricity fpu.
     */
    public double getTotalErenResult() {
        double vt = 0.0d;
        for (var item : mHeatingSystems) {
            var fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("result");
                }
            }
        }

        // Buscar en los sistemas de refrigeracion
        for (var item : mCoolingSystems) {
            var fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("result");
                }
            }
        }

        // Buscar en los equipos de agua caliente
        for (var item : mHwSystems) {
            var fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("result");
                }
            }
        }

        // Buscar en los equipos de la piscina
        for (var item : mPoolSystems) {
            var fuelc = (int) item.get("fuelcode");
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("result");
                }
            }
        }

        // Buscar en los sistemas de energia renovable
        for (var item : mErenSystems) {
            var fuelc = (int) item.get("fuelcode");

            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + (double) item.get("result");
                }
            }
            if (fuelc == 1 || fuelc == 13) {
                vt = vt + (double) item.get("result");
            }
        }

        // Buscar en los equipos
        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            var fuelc = equipment.fuel.id;
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    vt = vt + getEquipmentResult(equipment, false);
                }
            }
        }

        // Agregar la energia termosolar
        double fpu_elect = getElectricityFpu();
        vt = vt + (getThermalSolarConsumption() * 1d);

        // Agregar la energia fotovoltaica
        vt = vt + (getSolarElectricConsumption() * fpu_elect);
        return vt;
    }

    /**
     * Exported solar electricity, read from the consumption of erentype 6 entries, which also
     * includes the type T part added in createSystems.
     */
    public double getTotalErenExp() {
        double vt = 0.0d;

        for (var item : mErenSystems) {
            var fuelc = (int) item.get("fuelcode");
            var enertype = (int) item.get("erentype");
            if (fuelc == 17 && enertype == 6) {
                vt += (double) item.get("consumption");
            }
        }
        return vt;
    }

    /**
     * Same as getTotalErenResult but for the S share: the exported entries are skipped, only
     * regulated equipment counts, and only type S solar electricity is added.
     */
    public double getTotalErenSResult() {
        double vt = 0.0d;

        // Buscar en sistemas de energias renovables
        for (var item : mErenSystems) {
            var fuelc = (int) item.get("fuelcode");
            var enertype = (int) item.get("erentype");
            if (enertype == 6) {
                continue;
            }
            if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                if (fuelc != 17) {
                    var val = (double) item.get("result");
                    vt += val;
                }
            }
            if (fuelc == 1 || fuelc == 13) {
                var val = (double) item.get("result");
                vt += val;
            }
        }

        // Buscar en los equipos
        mUnit.getProject();
        var calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        for (var equipment : mUnit.getRecsData().mEquipmentLst) {
            if (equipment.equipType.toRegulated(calculationModelEn)) {
                var fuelc = equipment.fuel.id;
                if ((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19)) {
                    if (fuelc != 17) {
                        vt += getEquipmentResult(equipment, false);
                    }
                }
            }
        }

        // Agregar la energia termosolar
        double fpu_elect = getElectricityFpu();
        vt = vt + (getThermalSolarConsumption() * 1d);

        // Agregar la energia fotovoltaica
        vt = vt + (getSolarElectricSConsumption() * fpu_elect);
        return vt;
    }
           
    /**
     * Sums getEquipmentConsumption over every equipment item of one type, actual or reference.
     */
    private double getTotalEquipmentLstConsumption(EquipmentTypeEn aEtype, boolean aIsRef) {
        double vt = 0;
        
        for(Equipment equip:mUnit.getRecsData().mEquipmentLst) {                    
            if(equip.equipType == aEtype) {  
                vt += getEquipmentConsumption(equip, aIsRef);
            }                
        }
       
        return vt;
    }
    
    /**
     * Primary energy of one item: its consumption times its own fuel's fpu for the project region.
     */
    private double getEquipmentResult(Equipment aEquip, boolean aIsRef) {
        Project project = mUnit.getProject();
        double vt = getEquipmentConsumption(aEquip, aIsRef);
        vt *= aEquip.fuel.fpu(project.getRegion());
        return vt;
    }
    
    /**
     * Yearly consumption of one equipment item in kWh. Items outside the thermal zone use the unit
     * area minus the principal area; density-based powers are multiplied by that area.
     */
    public double getEquipmentConsumption(Equipment aEquip, boolean aIsRef) {
        double vt = 0;
        String profile = aEquip.usageProfile;
        double area = mUnit.getPrincipalArea();

        if(!aEquip.inThermalZone) {
            area = mUnit.getArea()-area;
        }

        double power = aEquip.absorbedPower,sbpower = aEquip.standbyAbsorbedPower;   
        
        if(aEquip.byDensity) {
            power *= area;
            sbpower *= area;
        }

        // In the reference, ventilation powers are capped at 750 each; for example 900 becomes 750
        // while 600 stays.
        if(aEquip.equipType == EquipmentTypeEn.VENTILATION_AVAC && aIsRef) {
            if(power > 750) {
                power = 750;
            }
                        
            if(sbpower > 750) {
                sbpower = 750;
            }
        }
        
        double nhours = aEquip.usageProfileHours;
        double onOffHours = aEquip.usageProfileHours;

        // The hour-by-hour loop is used only when the item has no stored hours (-1) and a non-zero
        // standby power; otherwise the simple formula below is used, even when the hours are -1.
        if(nhours == -1 && sbpower != 0) {                  
            // Starts with a zero profile, so without a usage profile every hour counts as standby.
            double occProf[] ={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};  
            UsageProfile eqpofile = mUnit.getRecsData().getProfile(aEquip.usageProfile);
                    
            for(DayData ddata:mCalculations){
                for(int hh = 0;hh < 24;hh ++) {                    
                    DayData.HourData hdata = ddata.hdata[hh];                    
                    // Side effect: every call that reaches this loop sets equiHL to 0 in every
                    // hour of mCalculations.
                    hdata.equiHL = 0;

                    if(eqpofile != null) {
                        UsageProfile.DayUsage dayUsage = RECSAuxCalc.getDayData(ddata.yearDay, eqpofile);
                        occProf = dayUsage.hourUsage;
                    }
                    
                    // Each hour adds the larger of the profile-scaled power and the standby power.
                    // For example power 1000, standby 50 and a profile of 30% give 300 per part;
                    // at 3% the scaled 30 is below 50, so 50 is used.
                    if(occProf[hh] > 0) {                       // Based on the ocupation                        
                        if((power*occProf[hh]/100.0) > sbpower) {
                            vt += (power*aEquip.nparts*occProf[hh]/100.0);
                         }else{
                            vt += (sbpower*aEquip.nparts);
                        }
                    }else{                                      // StandBy mode                        
                        vt += (sbpower*aEquip.nparts);               
                    }        
                }            
            }
        }else{
            // Stored hours of -1 mean the hours come from the profile: the first call gives the
            // operating hours, the second the on/off hours used for standby.
            if(nhours == -1) { 
                nhours = mUnit.getRecsData().getProfileHours(profile, false);
                onOffHours = mUnit.getRecsData().getProfileHours(profile, true);
            }
            // For example 2000 hours at 100, on/off hours 3000 and standby 5, with 2 parts, give
            // (200,000 + 5760 × 5) × 2 = 457,600 Wh, or 457.6 kWh.
            vt = ((nhours*power)+((8760-onOffHours)*sbpower))*aEquip.nparts;
        }
        
        if(aIsRef) {
            // The reference consumption is scaled by the item's power reduction factor before the
            // conversion to kWh.
            vt *= aEquip.powerReduction;
        }
        
        
        vt/=1000.0;  // Wh to kWh
        
        return vt;
    }
        
    public double getTotalVentilationConsumption() {
        return getTotalEquipmentLstConsumption(EquipmentTypeEn.VENTILATION_AVAC,false);
    }
    
    public double getTotalRefVentilationConsumption() {
        return getTotalEquipmentLstConsumption(EquipmentTypeEn.VENTILATION_AVAC,true);
    }
    
    public double getTotalPumpConsumption() {
        return getTotalEquipmentLstConsumption(EquipmentTypeEn.PUMP_AVAC,false);
    }
    
    public double getTotalRefPumpConsumption() {
        return getTotalEquipmentLstConsumption(EquipmentTypeEn.PUMP_AVAC,true);
    }

    public double getTotalDHumidificationConsumption() {
        return getTotalEquipmentLstConsumption(EquipmentTypeEn.D_HUMIFICATION,false);
    }

    public double getTotalRefDHumidificationConsumption() {
        return getTotalEquipmentLstConsumption(EquipmentTypeEn.D_HUMIFICATION,true);
    }
    
    /**
     * Iterates the equipment list and sums primary energy; the consumption variant below iterates
     * the equipment types instead.
     */
    public double getTotalTEquipmentResult() {
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        double res = 0;

        for (Equipment equipment : mRecsData.mEquipmentLst) {
            if (!equipment.equipType.toRegulated(calculationModelEn)) {
                res += getEquipmentResult(equipment,false);
            }
        }

        return res;
    }

    public double getTotalRefTEquipmentResult() {
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        double res = 0;

        for (Equipment equipment : mRecsData.mEquipmentLst) {
            if (!equipment.equipType.toRegulated(calculationModelEn)) {
                res += getEquipmentResult(equipment,true);
            }
        }

        return res;
    }

    public double getTotalTEquipmentConsumption() {
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        double res = 0;

        // Each non-regulated type is summed over the whole equipment list, so every item is
        // counted once under its own type.
        for (EquipmentTypeEn etype : EquipmentTypeEn.values()) {
            if (!etype.toRegulated(calculationModelEn)) {
                res += getTotalEquipmentLstConsumption(etype,false);
            }
        }

        return res;
    }
    
    /**
     * Pool renewable energy: consumption of pool records on renewable fuels other than 17, plus
     * the Eren of pool entries (erentype 5) on fuel 17, 1 or 13. The values are unboxed with
     * Integer and Double casts.
     */
    public double getErenPoolHeating(){
    	double vt = 0.0;
        int fuelc;
    	
        for(Map<String, Object> item : mPoolSystems) {
            fuelc = (Integer)item.get("fuelcode");
            if((fuelc >= 7 && fuelc <= 9) || (fuelc >= 14 && fuelc <= 19 && fuelc != 17)){
            	vt += (Double) item.get("consumption");
            }    
        }
        for(Map<String, Object> item : mErenSystems) {
        	fuelc = (Integer)item.get("fuelcode");
            if((fuelc == 17 || fuelc == 1 || fuelc == 13) && ((Integer)item.get("erentype") == 5)){
            	vt += (Double) item.get("Eren");
        	}
        }
        
    	return vt;
    }
    
    public double getTotalRefTEquipmentConsumption() {
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        double res = 0;

        for (EquipmentTypeEn etype : EquipmentTypeEn.values()) {
            if (!etype.toRegulated(calculationModelEn)) {
                res += getTotalEquipmentLstConsumption(etype,true);
            }
        }

        return res;
    }
    
    /**
     * Lighting power of principal spaces only. The reference uses illuminance/100 × DPI × area;
     * for example 500, a DPI of 2.5 and 20 give 250. The actual building uses the absorbed power
     * times the heat-load reduction, plus the thermal-zone spot lighting times its heat reduction.
     */
    private double getTotalInternalIlumWatts(boolean aIsRef) {
        double vt = 0;
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        for(AreaElement aelm:mUnit.getUnitSize().getAreaElements()) {
            double absPower = aelm.getAbsorbedPower(true);
            
            if(aelm.isPrincipalSpace()) {
                if(aIsRef) {
                    double ilumn = aelm.getIlluminance(); 
                     
                    absPower = ((ilumn/100)*aelm.getSpaceType().toDPI(calculationModelEn))*aelm.getArea();
                    vt += absPower;
                }else{
                    vt += absPower*aelm.getHeatLoadReduction();
                }
            }
        }

        if(!aIsRef) {
            vt += mUnit.getRecsData().mSpotTZLighting*mUnit.getRecsData().mSpotTZLightingHeatRed;
        }

        return vt;
    }

    // AUX function for the next ones
    public double getTotalInternalIllumBaseConsumption(boolean aIsRef) {
    	
        // Thermal-zone and type B yearly lighting, both read from the unit size, in Wh and
        // converted to kWh below.
        double vt = 0;
        UnitSize fsize = mUnit.getUnitSize();

        vt += fsize.getThermalZoneTotalYearIlluminationConsumption(aIsRef,false);
        vt += fsize.getTypeBTotalYearIlluminationConsumption(aIsRef);

        vt/=1000.0;  // Wh to kWh

        return vt;
    }
    
    public double getTotalInternalIllumConsumption() {
        return getTotalInternalIllumBaseConsumption(false);
    }
    
    public double getTotalRefInternalIllumConsumption() {
        return getTotalInternalIllumBaseConsumption(true);
    }
            
    /**
     * Returns 0 for calculation methods strictly between eDEC_2013 and eJUL_2021; for any other
     * method it returns the external lighting in kWh.
     */
    public double getExternalIlluminationInKW_S() {

        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        if (calculationModelEn.toValue() > CalculationModelEn.eDEC_2013.toValue() && calculationModelEn.toValue() < CalculationModelEn.eJUL_2021.toValue()) {
            return 0;
        }

        double vt = getExternalIllumConsumptionInWatt();
        vt/= 1000.0;  // Wh to kWh

        return vt;
    }
    
    
    /**
     * Thermal-zone spot hours always come from its profile; common-zone hours use the stored value
     * unless it is -1. For example 200 W for 1000 h plus 100 W for 500 h give 250 kWh.
     */
    public double getTotalSpotIlluminationConsumptionInKW() {
        double vt = 0;
        String diTzProfile = mUnit.getRecsData().mSpotTZLightingProfileName;
        String diCzProfile = mUnit.getRecsData().mSpotCZLightingProfileName;
        double diCznhours = mUnit.getRecsData().mSpotCZLightingHours;

        double diTznhours = mUnit.getRecsData().getProfileHours(diTzProfile, false);


        if(diCznhours == -1)
            diCznhours = mUnit.getRecsData().getProfileHours(diCzProfile, false);

        vt += mUnit.getRecsData().mSpotTZLighting*diTznhours;
        vt += mUnit.getRecsData().mSpotCZLighting*diCznhours;

        vt/=1000.0;  // Wh to kWh

        return vt;
    }
    
    /**
     * Returns the actual spot lighting, so the actual and reference values are always equal.
     */
    public double getTotalSpotIlluminationRefConsumptionInKW() {
        return getTotalSpotIlluminationConsumptionInKW();
    }
    
    /**
     * Spot lighting plus external lighting, the latter only when the method is eDEC_2013 or from
     * eJUL_2021 on.
     */
    public double getTotalTIllumBaseConsumption() {
        
        double vt = getTotalSpotIlluminationConsumptionInKW();
        CalculationModelEn calculationModelEn = AddonsKernel.getCalculationMethod(mUnit);

        if(calculationModelEn.toValue() == CalculationModelEn.eDEC_2013.toValue() || calculationModelEn.toValue() >= CalculationModelEn.eJUL_2021.toValue() ) 
            vt += getExternalIllumConsumptionInWatt()/1000.0; 
                
        return vt;
    }
    
    /**
     * Power times hours, so the result is the yearly energy in Wh; hours of -1 are replaced by the
     * profile's hours.
     */
    public double getExternalIllumConsumptionInWatt() {        
        String exProfile = mUnit.getRecsData().mExternalLightingProfileName;        
        double exnhours = mUnit.getRecsData().mExternalLightingHours;

        if(exnhours == -1)
            exnhours = mUnit.getRecsData().getProfileHours(exProfile, false);

        return mUnit.getRecsData().mExternalLighting*exnhours;        
    }    

    /**
     * Returns external lighting in kWh for every calculation method, unlike
     * getExternalIlluminationInKW_S.
     */
    public double getTotalExternalIllumConsumption() {
        return getExternalIllumConsumptionInWatt()/1000.0;
    }
    
    public double getTotalSpotExtIllumConsumption() {
        return getTotalTIllumBaseConsumption();
    }
    
    public double getTotalRefSpotIllumConsumption() {
        return getTotalTIllumBaseConsumption();
    }
    
    public double getTotalRefExtIllumConsumption() {
        return getTotalTIllumBaseConsumption();
    } 
            
    /**
     * Lighting power per unit of area, using the same area as createSystems before its zero check.
     */
    public double getQilu_u() {
        double totalInternal = getTotalInternalIlumWatts(false);
        return totalInternal/mRecsData.getAp(true);
    }
    
    public double getQilu_u_ref() {
        double totalInternal = getTotalInternalIlumWatts(true);
        return totalInternal/mRecsData.getAp(true);
    }
    
    /**
     * Sums absorbed power × power reduction × number of parts for equipment in the thermal zone,
     * divided by the area; density is not applied here.
     */
    public double getQequi_u() {
        double vt = 0;

        for(Equipment equipment : mRecsData.mEquipmentLst) {
            if(equipment.inThermalZone) {
                vt += equipment.absorbedPower*equipment.powerReduction*equipment.nparts;
            }
        }

        return vt/mRecsData.getAp(true);

    }
    
    /**
     * The stored "result" values are consumption times fpu, so these sums are primary energy.
     */
    public double getHeatingSystemsPrimaryEnergyConsumption() {
        double vt = 0;
        
        for(Map<String, Object> item:mHeatingSystems) {
            vt += (Double)item.get("result");
        }
        
        return vt;
    }

    public double getCoolingSystemsPrimaryEnergyConsumption() {
        double vt = 0;
        
        for(Map<String, Object> item:mCoolingSystems) {
            vt += (Double)item.get("result");
        }
        
        return vt;
    }
    
    public double getHotWaterSystemsPrimaryEnergyConsumption() {
        double vt = 0;
        
        for(Map<String, Object> item:mHwSystems) {
            vt += (Double)item.get("result");
        }
        
        return vt;
    }
    
    
    public double getPoolSystemsPrimaryEnergyConsumption() {
        double vt = 0;
        
        for(Map<String, Object> item:mPoolSystems) {
            vt += (Double)item.get("result");
        }
        
        return vt;
    }
    
    /**
     * Sum of the four service primary-energy totals, default systems included.
     */
    public double getSystemsPrimaryEnergyConsumption() {
        double vt = 0;
        
        vt += getHeatingSystemsPrimaryEnergyConsumption();
        vt += getCoolingSystemsPrimaryEnergyConsumption();
        vt += getHotWaterSystemsPrimaryEnergyConsumption();
        vt += getPoolSystemsPrimaryEnergyConsumption();

        return vt;
    }
    
    /**
     * Builds one row per fuel group with consumption, price and cost, skipping groups with no
     * consumption. Electricity uses the net electric consumption; fuel_id is an output numbering
     * that does not always equal the fuel code, for example the butane row reads fuel 4 and writes
     * 5.
     */
    public List<Map<String,Object>> getEnergyForms() {
        List<Map<String,Object>>energyForms = new ArrayList<>();      
        Project project = Globals.coreWorker.getActiveProject();
        double cons = getNetElectricConsumption();
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(1);
            enerForm.put("combustivel","Electricidade");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",1); // FUEL ID
            energyForms.add(enerForm);
        }
        
      cons = getSystemsEnergyConsumptionForFuel(3);
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(3);
            enerForm.put("combustivel","Gas Natural");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",3);
            energyForms.add(enerForm);
        }
        
        // Codes 5 and 6 are merged into one row priced at fuel 6.
        cons = getSystemsEnergyConsumptionForFuel(5); // Gas Prop
        cons += getSystemsEnergyConsumptionForFuel(6); // Gas Prop

        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(6);
            enerForm.put("combustivel","Gas Propano");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",4);
            energyForms.add(enerForm);
        }
        
        cons = getSystemsEnergyConsumptionForFuel(4);
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(4);
            enerForm.put("combustivel","Gas Butano");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",5);
            energyForms.add(enerForm);
        }
        
        cons = getSystemsEnergyConsumptionForFuel(2);
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(2);
            enerForm.put("combustivel","Gasóleo");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",6);
            energyForms.add(enerForm);
        }
        
        cons = getSystemsEnergyConsumptionForFuel(17);    //Solar
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(17);
            enerForm.put("combustivel","Solar");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",10);
            energyForms.add(enerForm);
        }
        
        cons = getSystemsEnergyConsumptionForFuel(18);    //Eolica
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(18);
            enerForm.put("combustivel","Eólica");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",11);
            energyForms.add(enerForm);
        }

        cons = getSystemsEnergyConsumptionForFuel(19);    //Hidrica
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(19);
            enerForm.put("combustivel","Hídrica");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",12);
            energyForms.add(enerForm);
        }
        
        // Codes 10, 11 and 12 are merged and priced at code 12.
        cons = getSystemsEnergyConsumptionForFuel(10);
        cons += getSystemsEnergyConsumptionForFuel(11);
        cons += getSystemsEnergyConsumptionForFuel(12);
         
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(12);
            enerForm.put("combustivel","Redes urbanas");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",14);
            energyForms.add(enerForm);
        }
        
        cons = getSystemsEnergyConsumptionForFuel(16);    //Biomassa gasosa
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(16);  //Biomassa gasosa
            enerForm.put("combustivel","Biomassa Gasosa");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",15);
            energyForms.add(enerForm);
        }
        
        cons = getSystemsEnergyConsumptionForFuel(15);    //Biomassa liquida
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(15);  //Biomassa liquida
            enerForm.put("combustivel","Biomassa Líquida");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",15);
            energyForms.add(enerForm);
        }

        // Code 14 is merged with codes 7 to 9 and priced at code 14.
        cons = getSystemsEnergyConsumptionForFuel(14);    //Biomassa solida
        cons += getSystemsEnergyConsumptionForFuel(7);
        cons += getSystemsEnergyConsumptionForFuel(8);
        cons += getSystemsEnergyConsumptionForFuel(9);
        
        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            double price = project.getFuelPrice(14);  //Biomassa solida
            enerForm.put("combustivel","Biomassa Sólida");            
            enerForm.put("custo", price);
            enerForm.put("consumo",cons);
            enerForm.put("total",price*cons);          
            enerForm.put("price_kwh", price);
            enerForm.put("fuel_id",15);
            energyForms.add(enerForm);
        }
        
        // Heat-pump rows report energy with zero price and cost.
        cons = getHeatPumpAerothermalTotalEnergyConsumption();

        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            project.getFuelPrice(14);

            enerForm.put("combustivel","Aerotermia (Bomba de calor)");            
            enerForm.put("custo",0.0);
            enerForm.put("consumo",cons);
            enerForm.put("total", 0.0);          
            enerForm.put("price_kwh", 0.0);
            enerForm.put("fuel_id",16);

            energyForms.add(enerForm);
        }

        cons = getHeatPumpGeothermalTotalEnergyConsumption();

        if(cons > 0.0) {
            Map<String,Object> enerForm = new HashMap<>();
            project.getFuelPrice(14);

            enerForm.put("combustivel","Geotermia (Bomba de calor)");
            enerForm.put("custo",0.0);
            enerForm.put("consumo",cons);
            enerForm.put("total", 0.0);
            enerForm.put("price_kwh", 0.0);
            enerForm.put("fuel_id",17);

            energyForms.add(enerForm);
        }
               
        return energyForms;
    }


    /**
     * Sums the Eren of heat-pump entries flagged aerothermal; createSystems sets that flag
     * together with isHeatPump.
     */
    public double getHeatPumpAerothermalTotalEnergyConsumption() {
        double vt = 0;

        for(Map<String, Object> item : mErenSystems) {
            if((Boolean) item.get("isHeatPump") && (Boolean) item.get("isAerothermalHeatPump")) {
                vt += (Double) item.get("Eren");
            }
        }

        return vt;
    }

	// Energy-consumption, primary-energy and renewable-share calculations, the
	// usage-type area helpers and the per-usage consumption distributions.

    public double getHeatPumpGeothermalTotalEnergyConsumption() {
        // Sums the Eren of entries flagged both as heat pumps and as geothermal; createSystems
        // never sets the geothermal flag to true, so the sum is 0 for records built here.
        double vt = 0.0D;

        for (Map<String, Object> item : mErenSystems) {
            if (!((Boolean) item.get("isHeatPump"))) continue;
            if (!((Boolean) item.get("isGeothermalHeatPump"))) continue;

            vt += (Double) item.get("Eren");
        }
        return vt;

    }

    /**
     * Consumption booked under one fuel code across all records and equipment. Solar is skipped
     * for heating, hot water and pool, whose solar records carry zero consumption anyway, and
     * heat-pump renewable entries are skipped.
     */
    public double getSystemsEnergyConsumptionForFuel(int aFuel) {
        double vt = 0.0D;

        for (Map<String, Object> item : mHeatingSystems) {
            if ((Integer) item.get("fuelcode") != aFuel) continue;
            if (aFuel == 17) continue;
            vt += (Double) item.get("consumption");
        }
        for (Map<String, Object> item : mCoolingSystems) {
            if ((Integer) item.get("fuelcode") != aFuel) continue;
            vt += (Double) item.get("consumption");
        }
        for (Map<String, Object> item : mHwSystems) {
            if ((Integer) item.get("fuelcode") != aFuel) continue;
            if (aFuel == Fuel.SOLAR) continue;

            vt += (Double) item.get("consumption");
        }
        for (Map<String, Object> item : mPoolSystems) {
            if ((Integer) item.get("fuelcode") != aFuel) continue;
            if (aFuel == Fuel.SOLAR) continue;

            vt += (Double) item.get("consumption");
        }
        for (Map<String, Object> item : mErenSystems) {

            int fuel = (Integer) item.get("fuelcode");
            boolean isHeatPump = (Boolean) item.get("isHeatPump");

            if (fuel != aFuel) continue;

            if (isHeatPump) continue;

            vt += (Double) item.get("consumption");
        }
        for (Equipment equip : mRecsData.mEquipmentLst) {
            if (equip.fuel.id != aFuel) continue;

            vt += getEquipmentConsumption(equip, false);
        }

        // Electricity also gets internal, external S and type T lighting.
        if (aFuel == Fuel.ELECTRICITY) {
            double ilm = getTotalInternalIllumConsumption();
            ilm += getExternalIlluminationInKW_S();
            ilm += getTotalTIllumBaseConsumption();
            vt += ilm;
        }

        return vt;
    }

    /**
     * Sums resultref, the reference primary energy, of every heating record.
     */
    public double getHeatingSystemsRefPrimaryEnergyConsumption() {
        double vt = 0.0D;

        for (Map<String, Object> item : mHeatingSystems) {
            vt += (Double) item.get("resultref");
        }

        return vt;

    }

    public double getCoolingSystemsRefPrimaryEnergyConsumption() {
        double vt = 0.0D;

        for (Map<String, Object> item : mCoolingSystems) {
            vt += (Double) item.get("resultref");
        }

        return vt;
    }

    public double getHotWaterSystemsRefPrimaryEnergyConsumption() {
        double vt = 0.0D;

        for (Map<String, Object> item : mHwSystems) {
            vt += (Double) item.get("resultref");
        }

        return vt;
    }

    public double getPoolSystemsRefPrimaryEnergyConsumption() {
        double vt = 0.0D;

        for (Map<String, Object> item : mPoolSystems) {
            vt += (Double) item.get("resultref");
        }

        return vt;
    }

    public double getSystemsRefPrimaryEnergyConsumption() {
        double vt = 0.0D;

        vt += this.getHeatingSystemsRefPrimaryEnergyConsumption();
        vt += this.getCoolingSystemsRefPrimaryEnergyConsumption();
        vt += this.getHotWaterSystemsRefPrimaryEnergyConsumption();
        vt += this.getPoolSystemsRefPrimaryEnergyConsumption();

        return vt;

    }

    /**
     * Primary energy of regulated equipment only; non-regulated items go to the IEEt parcels.
     */
    public double getEquipmentsSPrimaryEnergyConsumption() {
        CalculationModelEn calculationModelEn =  AddonsKernel.getCalculationMethod(mUnit);

        double vt = 0.0D;
        for (Equipment equip : mRecsData.mEquipmentLst) {

            if (equip.equipType.toRegulated(calculationModelEn)) {
                vt += this.getEquipmentResult(equip, false);
            }
        }
        return vt;

    }

    /**
     * Each parcel is primary energy divided by the area from getAtp; a zero area is not guarded
     * here.
     */
    public double getIEEsSystemsParcel() {
        double atp = mRecsData.getAtp();
        double tsys     = this.getSystemsPrimaryEnergyConsumption();
        return tsys / atp;
    }

    public double getIEEsEquipmentsParcel() {
        double atp = mRecsData.getAtp();
        double tequip   = this.getEquipmentsSPrimaryEnergyConsumption();
        return tequip / atp;
    }

    public double getIEEsInternalIlluminationParcel() {
        double atp = mRecsData.getAtp();
        double fpu_elect    = this.getElectricityFpu();
        double ilum         = this.getTotalInternalIllumConsumption();
        return ilum * fpu_elect / atp;
    }

    public double getIEEsExternalIlluminationParcel() {
        double atp = mRecsData.getAtp();
        double fpu_elect    = this.getElectricityFpu();
        double extSIlum     = this.getExternalIlluminationInKW_S();
        return extSIlum * fpu_elect / atp;
    }

    /**
     * When the zone is not under the NZEB limit, returns getIEEs, which includes the heat-pump
     * renewable energy; otherwise it returns the four parcels without it.
     */
    public double getVerificationIEEs() {
        SurroundingKernel.ZoneConfig zconf = SurroundingKernel.getZoneConfig(mUnit);
        if (!ProjectData.isNZEBLimit(zconf)) {
            return this.getIEEs();
        }

        double tsys     = this.getIEEsSystemsParcel();
        double tequip   = this.getIEEsEquipmentsParcel();
        double ilum     = this.getIEEsInternalIlluminationParcel();
        double ilumExt  = this.getIEEsExternalIlluminationParcel();

        return tsys + tequip + ilum + ilumExt;

    }

    /**
     * Same four parcels as the NZEB branch of getVerificationIEEs, without the heat-pump term.
     */
    public double getIEEsFossil() {
        double tsys     = this.getIEEsSystemsParcel();
        double ilum     = this.getIEEsInternalIlluminationParcel();
        double ilumExt  = this.getIEEsExternalIlluminationParcel();
        double tequip   = this.getIEEsEquipmentsParcel();

        return tsys + ilum + ilumExt + tequip;
    }

    public double getAtp()
    {
        return mRecsData.getAtp();
    }

    public double getIEEs() {
        double atp = mRecsData.getAtp();
        double tsys     = this.getIEEsSystemsParcel();
        double tequip   = this.getIEEsEquipmentsParcel();
        double ilum     = this.getIEEsInternalIlluminationParcel();
        double ilumExt  = this.getIEEsExternalIlluminationParcel();

        // For example parcels 40, 10, 8 and 2 with 1000 of heat-pump energy over an area of 100
        // give 70.
        return tsys + tequip + ilum + ilumExt + mAditionalIEEs / atp;
    }

    public double getIEEsRefSystemsParcel() {
        double atp = mRecsData.getAtp();
        double tsys = this.getSystemsRefPrimaryEnergyConsumption();
        return tsys / atp;
    }

    /**
     * Equipment and external lighting parcels are shared with the actual building; only the
     * systems and internal lighting differ in the reference.
     */
    public double getIEEsRefEquipmentsParcel() {
        return this.getIEEsEquipmentsParcel();
    }

    public double getIEEsRefInternalIlluminationParcel() {
        double atp = mRecsData.getAtp();
        double fpu_elect    = this.getElectricityFpu();
        double ilum         = this.getTotalRefInternalIllumConsumption();
        return ilum * fpu_elect / atp;
    }

    public double getIEEsRefExternalIlluminationParcel() {
        return this.getIEEsExternalIlluminationParcel();
    }

    public double getIEEsref() {

        double tsys     = this.getIEEsRefSystemsParcel();
        double tequip   = this.getIEEsRefEquipmentsParcel();
        double ilum     = this.getIEEsRefInternalIlluminationParcel();
        double extSIlum = this.getIEEsRefExternalIlluminationParcel();

        return tsys + tequip + ilum + extSIlum;

    }

    /**
     * Non-regulated equipment primary energy per unit of area.
     */
    public double getIEEtEquipmentParcel() {
        double atp = mRecsData.getAtp();
        double equipT = this.getTotalTEquipmentResult();
        return equipT / atp;
    }

    public double getIEEtIlluminationParcel() {
        double atp = mRecsData.getAtp();
        double fpu_elect    = this.getElectricityFpu();
        double extSIlum = this.getTotalTIllumBaseConsumption();
        return extSIlum * fpu_elect / atp;
    }

    public double getIEEt() {
        double tequip = this.getIEEtEquipmentParcel();
        double ilum = this.getIEEtIlluminationParcel();
        return tequip + ilum;
    }

    /**
     * Ratio of the renewable indicator to hot-water primary energy per area, rounded to two
     * decimals; -1 when there is no hot-water primary energy. For example 12 over 30 gives 0.4.
     * The two use different areas, getAtp and getAp(true).
     */
    public double getRencs() {
        double ap = mUnit.getRecsData().getAp(true);
        double hwPrimaryEnergy = getHotWaterSystemsPrimaryEnergyConsumption() / ap;

        double rencs = -1.0d;
        if (hwPrimaryEnergy > 0) {
            rencs =  DMath.roundf(getIEEren() / hwPrimaryEnergy, 2);
        }
        return rencs;
    }

    public double getIEEtRefEquipmentParcel() {
        double atp = mRecsData.getAtp();
        double equipT = this.getTotalRefTEquipmentResult();
        return equipT / atp;
    }

    public double getIEEtRefIlluminationParcel() {
        double atp = mRecsData.getAtp();
        double fpu_elect    = this.getElectricityFpu();
        double extSIlum = this.getTotalTIllumBaseConsumption();
        return extSIlum * fpu_elect / atp;
    }

    public double getIEEtref() {
        double tequip = this.getIEEtRefEquipmentParcel();
        double ilum = this.getIEEtRefIlluminationParcel();
        return tequip + ilum;
    }

    public double getIEEren() {
        double atp = mRecsData.getAtp();
        return this.getTotalErenSResult() / atp;
    }

    /**
     * Actual indicator: S parcels plus T parcels minus the renewable parcel.
     */
    public double getIEE() {
        return this.getIEEs() + this.getIEEt() - this.getIEEren();
    }

    public double getIEEref() {
        return this.getIEEsref() + this.getIEEtref();
    }

    /**
     * Solar-fuel Eren of the pool and exported entries only.
     */
    public double getErenOther() {
        double vt = 0.0D;

        for (Map<String, Object> item : mErenSystems) {

            int fuelc = (Integer) item.get("fuelcode");

            if (fuelc != 17) continue;
            int erenType =  (Integer) item.get("erentype");
            if ((erenType == 5) || (erenType == 6) ) {
                vt += (Double) item.get("Eren");
            }

        }
        return vt;
    }

    /**
     * Renewable heating: heating records on renewable fuels other than 17, the Eren of heating
     * entries on fuel 17, 1 or 13, and a share of the type S solar electricity.
     */
    public double getErenHeating() {
        double vt = 0.0D;


        for (Map<String, Object> item : mHeatingSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (((fuelc >= 7) && (fuelc <= 9))
                    || ((fuelc >= 14) && (fuelc <= 19))) {
                if (fuelc != 17) {
                    vt += (Double) item.get("consumption");
                }
            }
        }

        for (Map<String, Object> item : mErenSystems) {
            int fuelc = (Integer) item .get("fuelcode");
            if ((Integer) item .get("erentype") != 2) continue;
            if ((fuelc == 17) ||
                    (fuelc == 1) ||
                    (fuelc == 13)) {
                vt += (Double) item .get("Eren");
            }
        }

        double totalNeeds = this.getElectricConsumptionTypeS();
        double heatingNeeds = this.getElectricConsumptionHeating();
        // The type S production is shared in proportion to electric heating. For example 1000 out
        // of 4000 electric S consumption gets 25% of it.
        double fraction = heatingNeeds / totalNeeds;
        vt += fraction * this.getErenElectricityProductionTypeS();

        return vt;
    }

    /**
     * Same construction as getErenHeating for cooling entries (erentype 3) and electric cooling.
     */
    public double getErenCooling() {
        double vt = 0.0D;

        for (Map<String, Object> item : mCoolingSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (   ((fuelc >= 7)      && (fuelc <= 9))
                    || ((fuelc >= 14) && (fuelc <= 19))
                    ) {
                if (fuelc != 17) {
                    vt += (Double) item.get("consumption");
                }
            }
        }

        for (Map<String, Object> item : mErenSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (fuelc == 17
                    || (fuelc == 1)
                    || (fuelc == 13)) {
                if ((Integer) item.get("erentype") == 3) {
                    vt += (Double) item.get("Eren");
                }
            }
        }

        double totalNeeds = this.getElectricConsumptionTypeS();
        double coolingNeeds = this.getElectricConsumptionCooling();
        double fraction = coolingNeeds / totalNeeds;
        vt += fraction * this.getErenElectricityProductionTypeS();

        return vt;
    }

    /**
     * Same construction for hot water (erentype 1) and electric hot water.
     */
    public double getErenHws() {
        double vt = 0.0D;

        for (Map<String, Object> item : mHwSystems) {
            int fuelc =  (Integer) item.get("fuelcode");
            if (((fuelc >= 7)      && (fuelc <= 9))
                    || ((fuelc >= 14) && (fuelc <= 19))
                    ) {
                if (fuelc != 17) {
                    vt += (Double) item.get("consumption");
                }
            }
        }

        for (Map<String, Object> item : mErenSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (fuelc != 17
                    && (fuelc != 1)
                    && (fuelc != 13)) continue;
            if ((Integer) item.get("erentype") != 1) continue;
            vt += (Double) item.get("Eren");
        }

        double totalNeeds = this.getElectricConsumptionTypeS();
        double hwsNeeds = this.getElectricConsumptionHotWater();
        double fraction = hwsNeeds / totalNeeds;
        vt += fraction * this.getErenElectricityProductionTypeS();

        return vt;

    }

    /**
     * Lighting has no renewable records, so only its proportional share of type S solar
     * electricity is counted.
     */
    public double getErenIlumination() {
        double vt = 0.0D;

        double totalNeeds = this.getElectricConsumptionTypeS();
        double ilumnNeeds = this.getTotalInternalIllumConsumption()
                + this.getExternalIlluminationInKW_S();
        double fraction = ilumnNeeds / totalNeeds;
        vt += fraction * this.getErenElectricityProductionTypeS();

        return vt;

    }

    /**
     * Sums the Eren of solar entries of type 7; the next two methods do the same for types 8 and
     * 6.
     */
    public double getErenElectricityProductionTypeS() {
        double total = 0.0;
        for (Map<String, Object> item : mErenSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (fuelc == 17) {
                if ((Integer) item.get("erentype") == 7) {
                    total += (Double) item.get("Eren");
                }
            }
        }
        return total;
    }

    public double getErenElectricityProductionTypeT() {
        double total = 0.0;
        for (Map<String, Object> item : mErenSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (fuelc == 17) {
                if ((Integer) item.get("erentype") == 8) {
                    total += (Double) item.get("Eren");
                }
            }
        }
        return total;
    }

    public double getErenElectricityProductionExport() {
        double total = 0.0;
        for (Map<String, Object> item : mErenSystems) {
            int fuelc = (Integer) item.get("fuelcode");
            if (fuelc == 17) {
                if ((Integer) item.get("erentype") == 6) {
                    total += (Double) item.get("Eren");
                }
            }
        }
        return total;
    }

    /**
     * For example (80 - 20) / 100 = 0.6, which getClasse maps to B.
     */
    public double getR() {
        return (this.getIEEs() - this.getIEEren()) / this.getIEEsref();

    }

    /**
     * CO2 in the same units as the stored co2 values (result/1000 × factor). Equipment uses
     * consumption × fpu × its fuel's factor; lighting uses the electricity fpu with a fixed factor
     * of 0.144 instead of the project's electricity factor.
     */
    public double getTotalCO2() {

        Project project = mUnit.getProject();
        double vt = 0.0D;

        // Calor
        for (Map<String, Object> item : mHeatingSystems) {
            vt += (Double) item.get("co2");
        }
        // ErEn
        for (Map<String, Object> item : mErenSystems) {
            vt += (Double) item.get("co2");
        }
        // QAE
        for (Map<String, Object> item : mHwSystems) {
            vt += (Double) item.get("co2");
        }
        // CL
        for (Map<String, Object> item : mCoolingSystems) {
            vt += (Double) item.get("co2");
        }
        // Piscinas
        for (Map<String, Object> item : mPoolSystems) {
            vt += (Double) item.get("co2");
        }

        // Eqptos
        for (Equipment equip : mUnit.getRecsData().mEquipmentLst) {
            double fco2 = equip.fuel.fco2;
            double fpu = equip.fuel.fpu(project.getRegion());
            vt += this.getEquipmentConsumption(equip, false) * fpu * fco2 / 1000.0;
        }

        // Iluminacao
        double ilumInterCons = this.getTotalInternalIllumConsumption();
        double ilumExtCons = this.getTotalSpotExtIllumConsumption();
        double fpu_elect = getElectricityFpu();
        vt += (ilumExtCons + ilumInterCons) * fpu_elect * 0.144 / 1000.0;

        return vt;
    }

    /**
     * Rounds to two decimals before comparing, so 0.254 becomes 0.25 and is A+. Negative values
     * and anything above 2.5 are F; every upper bound is inclusive, as in the REH scale.
     */
    public static String getClasse(double aRvalue) {
        double r = DMath.roundf(aRvalue, 2);
        if (r < 0) {
            return "F";
        }
        if (r <= 0.25) {
            return "A+";
        }
        if (r <= 0.5) {
            return "A";
        }
        if (r <= 0.75) {
            return "B";
        }
        if (r <= 1.0) {
            return "B-";
        }
        if (r <= 1.5) {
            return "C";
        }
        if (r <= 2.0) {
            return "D";
        }
        if (r <= 2.5) {
            return "E";
        }
        return "F";
    }

    /**
     * Lists the unit's usage type first and then each distinct space type in the order it is first
     * met; duplicates are skipped by a linear search.
     */
    public List<UnitUsageTypeEn> AvailableUnitUsageTypes() {
        List<UnitUsageTypeEn> availableUsageTypes = new ArrayList<>();

        availableUsageTypes.add(mUnit.getUnitUsageType());

        for(AreaElement space : mUnit.getUnitSize().mAreaElements) {
            boolean exists = false;

            for(UnitUsageTypeEn usageType : availableUsageTypes) {
                if (usageType == space.usageType) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                availableUsageTypes.add(space.usageType);
            }

        }

        return availableUsageTypes;
    }

    public double getUnitUsageArea(UnitUsageTypeEn usageType) {
        double area = 0.0;

        for(AreaElement space : mUnit.getUnitSize().mAreaElements) {
            if (space.usageType == usageType) {
                area += space.getArea();
            }
        }

        return area;
    }

    /**
     * True as soon as one principal space of the usage type is found; the next method tests for
     * non-principal spaces in the same way.
     */
    public boolean hasClimatizedSpaces(UnitUsageTypeEn usageType) {
        for(AreaElement space : mUnit.getUnitSize().mAreaElements) {
            if (space.usageType != usageType) {
                continue;
            }
            if (space.isPrincipalSpace) return true;
        }
        return false;
    }

    public boolean hasNotClimatizedSpaces(UnitUsageTypeEn usageType) {
        for(AreaElement space : mUnit.getUnitSize().mAreaElements) {
            if (space.usageType != usageType) {
                continue;
            }
            if (!space.isPrincipalSpace) return true;
        }
        return false;
    }

    public double getClimatizedUnitUsageArea(UnitUsageTypeEn usageType) {
        double area = 0.0;

        for(AreaElement space : mUnit.getUnitSize().mAreaElements) {
            if (space.usageType != usageType) {
                continue;
            }
            if (space.isPrincipalSpace) {
                area += space.getArea();
            }
        }

        return area;
    }

    public double getNotClimatizedUnitUsageArea(UnitUsageTypeEn usageType) {
        double area = 0.0;

        for(AreaElement space : mUnit.getUnitSize().mAreaElements) {
            if (space.usageType != usageType) {
                continue;
            }
            if (!space.isPrincipalSpace) {
                area += space.getArea();
            }
        }

        return area;
    }

    /**
     * Hot water, pool, external and base lighting belong wholly to the unit's own usage type and
     * give 0 for any other type.
     */
    public double getHWSConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (mUnit.getUnitUsageType() == usageType) {
            return getTotalHWSConsumption();
        }
        return 0.0D;
    }

    public double getPoolConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (mUnit.getUnitUsageType() == usageType) {
            return getTotalPoolConsumption();
        }
        return 0.0D;
    }

    public double getExternalIlluminationConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (mUnit.getUnitUsageType() == usageType) {
            return getExternalIlluminationInKW_S();
        }
        return 0.0D;
    }

    public double getBaseIlluminationConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (mUnit.getUnitUsageType() == usageType) {
            return getTotalTIllumBaseConsumption();
        }
        return 0.0D;
    }


    /**
     * Spreads the total heating consumption by principal area. For example 3000 over a type A area
     * of 150 with 50 of this usage gives 1000; usages without principal spaces get 0.
     */
    public double getHeatingConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (!this.hasClimatizedSpaces(usageType)) return 0.0;

        double climatizedArea = mUnit.getUnitSize().getTypeAArea(false);
        double totalHeatingConsumption = getTotalHeatingConsumption();
        double heatingConsumptionDensity = totalHeatingConsumption / climatizedArea;

        double climatizedUnitArea = getClimatizedUnitUsageArea(usageType);

        return climatizedUnitArea * heatingConsumptionDensity;
    }

    public double getCoolingConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (!this.hasClimatizedSpaces(usageType)) return 0.0;

        double climatizedArea = mUnit.getUnitSize().getTypeAArea(false);
        double totalCoolingConsumption = getTotalCoolingConsumption();
        double coolingConsumptionDensity = totalCoolingConsumption / climatizedArea;

        double climatizedUnitArea = getClimatizedUnitUsageArea(usageType);

        return climatizedUnitArea * coolingConsumptionDensity;
    }

    public double getVentilationConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (!this.hasClimatizedSpaces(usageType)) return 0.0;

        double climatizedArea = mUnit.getUnitSize().getTypeAArea(false);
        double totalVentilationConsumption = getTotalVentilationConsumption();
        double ventilationConsumptionDensity = totalVentilationConsumption / climatizedArea;

        double climatizedUnitArea = getClimatizedUnitUsageArea(usageType);

        return climatizedUnitArea * ventilationConsumptionDensity;
    }

    /**
     * Spreads the ventilation consumption total by the same area ratio as the other ForUsage
     * methods.
     */
    public double getDehumidificationConsumptionForUsage(UnitUsageTypeEn usageType) {
        if (!this.hasClimatizedSpaces(usageType)) return 0.0;

        double climatizedArea = mUnit.getUnitSize().getTypeAArea(false);
        double totalVentilationConsumption = getTotalVentilationConsumption();
        double ventilationConsumptionDensity = totalVentilationConsumption / climatizedArea;

        double climatizedUnitArea = getClimatizedUnitUsageArea(usageType);

        return climatizedUnitArea * ventilationConsumptionDensity;
    }	
}
