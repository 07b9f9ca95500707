package net.dalranor.mproj.project.calc.recs;

import net.dalranor.mbdata.ClimaDBase;
import net.dalranor.mproj.project.calc.recs.den.WeekDayEn;

//Day data structure
class DayData{
	// WeekDay
	WeekDayEn weekDay = WeekDayEn.SEGUNDA;
	/**
	 * month and day are 1-based, as Esra.ESRA1_01 expects.
	 */
	public int month = 0;
	public int day = 0;
	// Daylight Saving Time (DST)
	public int DST = 0;
	
	// It is an array with the 24 h
	// from 0-1 to 23-24
	public HourData[] hdata = new HourData[24];
	
	/**
	 * The array slots start null; the caller must fill each HourData before use.
	 */
	HourData[] hdata_ref = new HourData[24];
	int yearDay = 0;
	public double Td_o = 0.0;

	// Hour data
	// Inner class
	public class HourData{
		int hour = 0;

		// Ta_REF
		double Ta_REF = 0.0;

		//ET, Eq Time
		double ET = 0.0;

		double Dh = 0.0;

		// hour occupation perc
		double ocupPerc = 0.0;
		// hour occupation
		public double ocup = 0.0;
		// heat loss heat gains (Q)
		public double ocupHL = 0.0;
		public double ocupHS = 0.0;
		
		// hour lighting perc
		double iluPerc = 0.0;
		// hour lighting
		public double ilu = 0.0;
		// ilu abs (Li)
		public double iluAbs = 0.0;
		// ilu heat and heat loss (Q)
		public double iluHL = 0.0;
		public double iluHS = 0.0;
		
		// equipment perc
		double equiPerc = 0.0;
		// hour equipment
		public double equi = 0.0;
		// equipment heat and heat loss (Q)
		public double equiHL = 0.0;
		public double equiHS = 0.0;
		
		// ventilation perc
		double ventiPerc = 0.0;
		// hour ventilation
		public double venti = 0.0;
		
		// Ventilation interface
		double ventiHS = 0.0;
		
		// Ventilation interface
		double caudalHL = 0.0;
		double caudalHS = 0.0;

		// Heating setpoint
		double setp_aq = 0.0;
		
		// Heating setpoint temperatures
		double Tsetp_aq = 0.0;
		double Tsetp_aqHL = 0.0;
		double Tsetp_aqHS = 0.0;

		// Cooling setpoint
		double setp_arr = 0.0;
		
		// Cooling setpoint temperatures
		double Tsetp_arr = 0.0;
		double Tsetp_arrHL = 0.0;
		double Tsetp_arrHS = 0.0;
		
		// Temperature
		public double Temp = 0.0;

		// Ventilation interface
		public double Tsup = 0.0;

		// Humidity
		public double Hum = 0.0;

		// Horizontal global radiation
		double Rad_glo = 0.0;

		// Windows and Doors Rad_glo
		double Rad_glo_N = 0.0;
		double Rad_glo_NW = 0.0;
		double Rad_glo_W = 0.0;
		double Rad_glo_SW = 0.0;
		double Rad_glo_S = 0.0;
		double Rad_glo_SE = 0.0;
		double Rad_glo_E = 0.0;
		double Rad_glo_NE = 0.0;

		// Internal gains from the machines (W)
		double Qint_equi = 0.0;

		// Internal gains from lighting (W)
		double Qint_ilum = 0.0;

		// Internal gains from occupation (W)
		double Qint_ocu = 0.0;

		// Total internal gains (W)
		public double Qint = 0.0;

		// QI
		public double Qi = 0.0;

		// Solar heat gain (W)
		public double Qsol_h = 0.0;
		/**
		 * One solar gain per orientation, matching the eight Rad_glo_* fields above; Qsol holds
		 * the total.
		 */
		public double Qsol_N = 0.0; 
		double Qsol_NW = 0.0; 
		public double Qsol_W = 0.0; 
		double Qsol_SW = 0.0; 
		public double Qsol_S = 0.0; 
		double Qsol_SE = 0.0; 
		public double Qsol_E = 0.0; 
		double Qsol_NE = 0.0; 
		public double Qsol = 0.0;

		// Storage heat gain (W)
		public double Qm = 0.0; 
		public double Qs = 0.0;
		public double Hve = 0.0; 
		/**
		 * The suffixes 1, 2 and 3 each mark a separate run of the Htr, Tm, Ts, Ti and Top values,
		 * kept side by side for comparison.
		 */
		public double Htr1 = 0.0;
		public double Htr2 = 0.0;
		public double Htr3 = 0.0;
		double Qm_tot1 = 0.0;
		public double Tm_t1 = 0.0;
		public double Tm1 = 0.0;
		public double Ts1 = 0.0;
		public double Ti1 = 0.0;
		public double Top1 = 0.0;
		double Qm_tot2 = 0.0;
		public double Tm_t2 = 0.0;
		public double Tm2 = 0.0;
		public double Ts2 = 0.0;
		public double Ti2 = 0.0;
		public double Top2 = 0.0;
		double Qm_tot3 = 0.0;
		public double Tm_t3 = 0.0;
		public double Tm3 = 0.0;
		public double Ts3 = 0.0;
		public double Ti3 = 0.0;
		public double Top3 = 0.0;
		public double Tset = 0.0;
		
		// Corrected QH
		double QHC_cor = 0.0;
		// QHC (Heating and Cooling load) - unlimited schedule
		double QHC_nd_un = 0.0;
		double QH_nd_un = 0.0;
		double QC_nd_un = 0.0;
		
		// Heat and cool
		public double H_QH = 0.0;
		public double H_QC = 0.0;
		
		// Ventilation heat gain
		double H_venti = 0.0;
		
		ClimaDBase.NutsClimateHourData nutsClimateHourData = null;
	}
}
