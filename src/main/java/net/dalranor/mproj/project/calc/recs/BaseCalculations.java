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

public class BaseCalculations {
	private DayData mDayBefore = null;
	public final List<Map<String,Object>> mHwSystems = new ArrayList<Map<String,Object>>();
	public final List<Map<String,Object>> mHeatingSystems = new ArrayList<Map<String,Object>>();
	public final List<Map<String,Object>> mCoolingSystems = new ArrayList<Map<String,Object>>();
	public final List<Map<String,Object>> mErenSystems = new ArrayList<Map<String,Object>>();
	public final List<Map<String,Object>> mPoolSystems = new ArrayList<Map<String,Object>>();
	
	private double mAditionalIEEs = 0;
	
	private List<DayData> mCalculations = null;
	private ClimaDBase.NutsClimateHourData[] mNutsHourData = null;
	private Unit mUnit = null;
	private UnitRecsData mRecsData = null;
	
	public SheetFC mFc = null;
	
	/**
	 * Builds the unit's calculation state in a fixed order: sheet, climate data, day calculations,
	 * reference calculations, then systems. The sheet is created and attached to the unit's RECS
	 * data before any calculation runs. Calling this again replaces the sheet and the climate
	 * data.
	 */
	public void initRECSData(Unit aUnit) throws EUserException {
		mUnit = aUnit;
		mRecsData = aUnit.getRecsData();
		Project proj = aUnit.getProject();
		mFc = new SheetFC(aUnit);
		mFc.createSheet();
		mRecsData.setSheetFc(mFc);
		
		long init = 0, end = 0;
		
		init = System.currentTimeMillis(); {
			// A NUTS entry with an empty climate file code is swapped for the first entry in the
			// full list with an equal name, and the project's concelho is updated to point at it.
			// If no name matches, the original entry is kept and passed on with its empty code.
			Nuts nuts = proj.getConcelho().getNuts();
			
			// Without a climate file code, look up the NUTS entry with the same name
			if(nuts.getFile_clima_code().isEmpty()) {
				String nuts_name = nuts.getName();
				// Name matching is exact and case-sensitive, and the first match wins if names
				// repeat.
				List<Nuts> nutsLst = ClimaDBase.getNutsLst(null);
				for(Nuts nts:nutsLst) {
					if(nts.getName().equals(nuts_name)) {
						proj.getConcelho().setNuts(nts);
						nuts = nts;
						break;
					}
				}
			}
			// The climate hour data is loaded before the calculation steps below run.
			mNutsHourData = ClimaDBase.getNutsClimateHourData(nuts);
		} end = System.currentTimeMillis();
		// Each numbered line prints the elapsed milliseconds of one block to standard output.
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
		// The CSV dump runs only for audit units, after systems are created, so it sees the final
		// hour values.
		if(aUnit.isAudit()) writeStuff();
	}
	
	public Unit getUnit() {
		return mUnit;
	}
	
	public SheetFC getFc() {
		return mFc;
	}
	
	/**
	 * Produces one semicolon-separated row for the reference CSV. The field order must match the
	 * header in writeRefStuff column for column, or the columns shift.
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
	 * Produces one semicolon-separated row for the audit CSV. The field order must match the
	 * header in writeStuff. Numbers use Java's default string conversion, so doubles always show a
	 * '.' decimal point whatever the locale.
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
		List<String> lines = new ArrayList<String>();
		/*
		 * Create header of file
		 */
		String header = "DSemana;Mes;Dia;Hora;j;Ta_REF(C);ET [h];DST [h];Dh;Ocup. %;Ocup HL;Ocup.HS;Ilu. %;Ilu. HL;Ilu. HS;Equi. %;Equi. HL;Equi. HS;Venti. %;Vent %HS;Caudal HL;Caudal HS;Setp_aq.;TSetp_aq. HL;TSetp_aq. Hs;Setp_arrf;TSetp_arrf. HL;TSetp_arrf. HS;Temp (C);Tsup (C);Hum (%);Rad glo;"
				+ "Rad glo N;Rad glo NW;Rad glo W;Rad glo SW;Rad glo S;Rad glo SE;Rad glo E;Rad glo NE;Qint.equi;Qint.ilum;Qint.ocu;Qint;Qi;"
				+ "Qsol.h;Qsol.N;Qsol.NW;Qsol.W;Qsol.SW;Qsol.S;Qsol.SE;Qsol.E;Qsol.NE;Qsol;Qm;Qs;Hve;Htr.1;Htr.2;Htr.3;"
				+ "Qm.tot1 [W];Tm.t1 [C];Tm1 [C];Ts1 [C];Ti1 [C];Top1 [C];Qm.tot2 [W];Tm.t2 [C];Tm2 [C];Ts2 [C];Ti2 [C];Top2 [C];Qm.tot3 [W];Tm.t3 [C];Tm3 [C];Ts3 [C];Ti3 [C];Top3 [C];Tset;QHC_cor;"
				+ "QHC.nd.un [W];QH.nd.un [W];QC.nd.un [W];H_QH;H_QC;H_venti";
		// The header has one name per value written by writeStrData. If a field is added or
		// removed in one place, change the other to match.
		lines.add(header);
		
		/*
		 * Write the day before data
		 */
		for(int hh = 0; hh < 24; hh++) {
			DayData.HourData hdata = mDayBefore.hdata[hh];
			String line = writeStrData(mDayBefore, hdata);
			lines.add(line);			
		}
		
		/*
		 * Write all days data
		 */
		for(DayData ddata:mCalculations) {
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
			File file = new File("C:\\Users\\Jane Doe\\dentherm.csv");
			
			// PrintWriter(File) truncates an existing file, so each run replaces the previous
			// contents.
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
	 * Same layout as writeStuff, but it reads the reference hour data in hdata_ref and writes rows
	 * through writeRefStrData. It is not called from initRECSData, and it has the same
	 * preconditions on mDayBefore and mCalculations.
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
			// The day before is written first so the rows run in time order into the first
			// calculated day.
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
			File file = new File("D:\\dentherm_ref.csv");
			
			if(!file.exists())
				file.createNewFile();
			
			// Existing contents are truncated here as well. An IOException is printed and then
			// swallowed.
			PrintWriter out = new PrintWriter(file);
			
			for(String line:lines) {
				out.println(line);
			}
			
			out.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
