package net.dalranor.mproj.project.calc.recs;
import java.util.List;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.utils.DMath;

public class BaseCalculations {

	private DayData				mDayBefore	= null;
	private List<DayData>		mCalculations	= null;
	private UnitRecsData	mRecsData	= null;
	public SheetFC				mFc	= null;
	
	/**
	 * Builds the hourly reference-building results for the whole year into each day's hdata_ref.
	 * It reads the hdata values already computed for the same hours. mCalculations must hold at
	 * least 365 days, each with 24 hdata and 24 hdata_ref entries, and mDayBefore must hold
	 * 24-slot hdata_ref and hdata arrays. The for-each loops walk every day in the list while n
	 * indexes 8760-slot arrays, so a list longer than 365 days overruns them.
	 */
	private void createRefCalculationData() {
		
		double gww = 9.1; // glass/wall weight multiplier defining where the thermal mass is

		double ApVentilation = mRecsData.getAp(false);
		double flow_ref = mRecsData.getRefMaterialsFlow();
		double flow_ref_eff = mRecsData.getRefVentEfficiency();
		double flow_ref_occ = mRecsData.getOccupationRefFlow();
		
		int jday = 0;

		double[] iluHLLst_Ref = new double[8760];
		double[] ventiLst_Ref = new double[8760];

		double am = mRecsData.getAm();
		double at = mRecsData.getAt();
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
		// The array is filled before interpolating so that each hour can read up to three hours
		// ahead, including hours on the next day.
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
		
		int length = iluHLLst_Ref.length;
		for (DayData ddata:mCalculations) {
			for (hh = 0;hh<24;hh++) {
				DayData.HourData hdata = ddata.hdata[hh];
				DayData.HourData hdata_ref = ddata.hdata_ref[hh];
				
				// This is a shift by |Dh| hours along the year series, blending the two
				// neighbouring hours. For example, |Dh| = 1.5 gives 0.5*ilu_hl_2 + 0.5*ilu_hl_1.
				// Hours past the end of the year read as 0.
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
				double abs_dh = Math.abs( hdata.Dh );
				 if (abs_dh<1.0) {
					hdata_ref.iluHS = ilu_hl_1 * (abs_dh) + ilu_hl_0 * (1 - abs_dh);
				} else if (abs_dh<2.0) {
					hdata_ref.iluHS = ilu_hl_2 * (abs_dh - 1) + ilu_hl_1 * (2 - abs_dh);
				} else {
					// For |Dh| of 3 or more this same formula is still used, with weights outside
					// 0..1.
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

		// This is the floor for hourly reference ventilation. For example, with flow_ref = 0.5,
		// ApVentilation = 100 and flow_ref_eff = 0.8, the floor is 62.5.
		double vent_min_flow = flow_ref * ApVentilation / flow_ref_eff;
		
		for (jday = 0;jday<365;jday++) {
			DayData ddata = mCalculations.get( jday );
			for (hh = 0;hh<24;hh++) {

				// The reference copies the HL occupancy and equipment values, plus the HS variants
				// used for loads. The HS fields feed Qint below.
				ddata.hdata_ref[hh].ocup         = ddata.hdata[hh].ocupHL;

				
				ddata.hdata_ref[hh].ocupHS        = ddata.hdata[hh].ocupHS;
				ddata.hdata_ref[hh].hour          = ddata.hdata[hh].hour;
				ddata.hdata_ref[hh].equi          = ddata.hdata[hh].equiHL;
				ddata.hdata_ref[hh].equiHS        = ddata.hdata[hh].equiHS;
				
				// For example, with flow_ref_occ = 1, ApVentilation = 100, ocupPerc = 40 and
				// flow_ref_eff = 0.8, the flow is 40/0.8 = 50. The floor then raises it to 62.5.
				vc = flow_ref_occ * ApVentilation * ddata.hdata[hh].ocupPerc / 100 ;// by occupation percentage
				vc /= flow_ref_eff; // Calculate ventilation contribution according of given occupation and occupation percentage

				if (vc < vent_min_flow) {
					vc = vent_min_flow;
				}
				ddata.hdata_ref[hh].venti = vc;

				// The unshifted flow is stored here so that the interpolation pass can read hours
				// ahead of the one being written.
				ventiLst_Ref[n] = ddata.hdata_ref[hh].venti;

				// A zero HL heating setpoint turns reference heating off for this hour, because a
				// setpoint of 0 leaves Tset at 0 below. Any other value uses the fixed reference
				// heating setpoint.
				if ( ddata.hdata[hh].Tsetp_aqHL == 0. ) {
					ddata.hdata_ref[hh].Tsetp_aq = 0.;
					ddata.hdata_ref[hh].Tsetp_aqHS = 0.;
				} else {
					ddata.hdata_ref[hh].Tsetp_aq = spoint_heating_ref;
					ddata.hdata_ref[hh].Tsetp_aqHS = spoint_heating_ref;
				}
				if ( ddata.hdata[hh].setp_arr == 0. ) {
					// 100 is used as a cooling setpoint that the clamped Ti1 never exceeds, so no
					// cooling load is computed for this hour.
					ddata.hdata_ref[hh].Tsetp_arr = 100.;
				} else {
					// setp_arr acts as a multiplier on the reference cooling setpoint here, not as
					// a temperature.
					ddata.hdata_ref[hh].Tsetp_arr = ddata.hdata[hh].setp_arr * spoint_cooling_ref;
				}
				if ( ddata.hdata[hh].Tsetp_arrHL == 0. ) {
					ddata.hdata_ref[hh].Tsetp_arrHS = 100.;
				} else {
					ddata.hdata_ref[hh].Tsetp_arrHS = spoint_cooling_ref;
				}
				
				// iluHS must already be set by the lighting pass above, which is why that pass
				// runs first.
				ddata.hdata_ref[hh].Qint_equi =  ddata.hdata_ref[hh].equiHS;
				ddata.hdata_ref[hh].Qint_ilum =  ddata.hdata_ref[hh].iluHS;
				ddata.hdata_ref[hh].Qint_ocu  =  ddata.hdata_ref[hh].ocupHS;
				
				ddata.hdata_ref[hh].Qint = ddata.hdata_ref[hh].Qint_equi + ddata.hdata_ref[hh].Qint_ilum + ddata.hdata_ref[hh].Qint_ocu;
				// Only half of the summed internal gains enters the node balance as Qi.
				ddata.hdata_ref[hh].Qi = 0.5 * ddata.hdata_ref[hh].Qint;

				ddata.hdata_ref[hh].Qsol_h  = fcs_h;
				// Above 300 of radiation on a face the Gt window factor is used, otherwise the Gtp
				// factor. The chosen factor is added to the surroundings factor and then
				// multiplied by the radiation.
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

				// The gains Qi plus Qsol are split between the mass node and the surface node. For
				// example, with amref = 50, atref = 100 and htrwref = 91, Qm gets 0.5 of them. Qs
				// gets 1 - 0.5 - 91/(9.1*100) = 0.4, and the remaining 0.1 goes to neither node.
				ddata.hdata_ref[hh].Qm = (amref / atref) * (ddata.hdata_ref[hh]      .Qi + ddata.hdata_ref[hh].Qsol);
				ddata.hdata_ref[hh].Qs = (1 - (amref / atref) - htrwref / (gww * atref)) * (ddata.hdata_ref[hh].Qi + ddata.hdata_ref[hh].Qsol);

				n++;
			}
		}		

		// Interpolate the ventilation by the hour shift Dh
		n = 0;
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
				// Past the year end, a missing next value would be 0 and pull the result down. It
				// is replaced by the previous value when the shift reaches beyond it. At exactly
				// 1.0 or 2.0 no replacement is made.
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

		// The mass temperature is carried from hour to hour and day to day in this single
		// variable, so the warm-up pass and then the year must run strictly in order. Reordering
		// the loops changes every later hour.
		double last_Tm_t3 = 0;

		double tmtiref = mRecsData.getTmtiref();
		last_Tm_t3 = tmtiref;
		
		// Warm-up pass over a copy of the first day to settle the thermal mass temperature
		DayData ddata = mCalculations.get( 0 );
		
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

			// Hve is the ventilation conductance, using the shifted flow, the air density-like and
			// heat-capacity-like factors ra and ca, and a 3600 s hour. A ventiHS of 0 makes Hve 0,
			// and 1/Hve then becomes infinite in Htr1.
			mDayBefore.hdata_ref[hh].Hve  = (raref * caref * mDayBefore.hdata_ref[hh].ventiHS) / 3600.0 ;

			// Htr1 is ventilation and internal-surface conductance in series. Htr2 adds the window
			// conductance in parallel, and Htr3 puts the result in series with the mass-to-surface
			// conductance.
			mDayBefore.hdata_ref[hh].Htr1  = 1.0 / ((1.0 / mDayBefore.hdata_ref[hh].Hve) + (1.0 / htrisref));
			mDayBefore.hdata_ref[hh].Htr2  = mDayBefore.hdata_ref[hh].Htr1 + htrwref;
			mDayBefore.hdata_ref[hh].Htr3  = 1.0 / ((1.0 / mDayBefore.hdata_ref[hh].Htr2       ) + (1.0 / htrmsref));

			mDayBefore.hdata_ref[hh].Qm_tot1  = mDayBefore.hdata_ref[hh].Qm + ((htremref) * mDayBefore.hdata_ref[hh].Temp) + (mDayBefore.hdata_ref[hh].Htr3 / mDayBefore.hdata_ref[hh].Htr2) * (mDayBefore.hdata_ref[hh].Qs + htrwref * mDayBefore.hdata_ref[hh].Temp + mDayBefore.hdata_ref[hh].Htr1 * ((mDayBefore.hdata_ref[hh].Qi + qhcndref) / mDayBefore.hdata_ref[hh].Hve + mDayBefore.hdata_ref[hh].Tsup));
			// This is a centred hourly step for the mass node, with cm divided by 3600 for a
			// one-hour step. For example, with cmref/3600 = 10, Htr3 + htremref = 4, last = 20 and
			// Qm_tot1 = 96, the result is (20*8 + 96)/12 = 21.33. Tm1 is then the mean of the old
			// and new values, 20.67.
			mDayBefore.hdata_ref[hh].Tm_t1  = ((last_Tm_t3) * (cmref / 3600.0 - 0.5 * (mDayBefore.hdata_ref[hh].Htr3 + htremref)) + mDayBefore.hdata_ref[hh].Qm_tot1) / (cmref / 3600.0 + 0.5 * (mDayBefore.hdata_ref[hh].Htr3 + htremref));//estimativa de Tm_t1 - sem carga de AC
			mDayBefore.hdata_ref[hh].Tm1 = (mDayBefore.hdata_ref[hh].Tm_t1 + last_Tm_t3) / 2.0;

			mDayBefore.hdata_ref[hh].Ts1=(htrmsref*mDayBefore.hdata_ref[hh].Tm1+mDayBefore.hdata_ref[hh].Qs+htrwref*mDayBefore.hdata_ref[hh].Temp+mDayBefore.hdata_ref[hh].Htr1*(mDayBefore.hdata_ref[hh].Tsup+(mDayBefore.hdata_ref[hh].Qi+qhcndref)/mDayBefore.hdata_ref[hh].Hve))/(htrmsref+htrwref+mDayBefore.hdata_ref[hh].Htr1);
			mDayBefore.hdata_ref[hh].Ti1=(htrisref*mDayBefore.hdata_ref[hh].Ts1+mDayBefore.hdata_ref[hh].Hve*mDayBefore.hdata_ref[hh].Tsup+mDayBefore.hdata_ref[hh].Qi+qhcndref)/(htrisref+mDayBefore.hdata_ref[hh].Hve);

			// The operative temperature is weighted 0.3 toward air and 0.7 toward surface.
			mDayBefore.hdata_ref[hh].Top1 = 0.3 * mDayBefore.hdata_ref[hh].Ti1 + 0.7 * mDayBefore.hdata_ref[hh].Ts1;


			// This is a second trial with qhc10ndref instead of qhcndref. The two trials give two
			// points of a straight line from which the load that reaches the setpoint is solved.
			mDayBefore.hdata_ref[hh].Qm_tot2  = mDayBefore.hdata_ref[hh].Qm + ((htremref) * mDayBefore.hdata_ref[hh].Temp) + (mDayBefore.hdata_ref[hh].Htr3 / mDayBefore.hdata_ref[hh].Htr2) * (mDayBefore.hdata_ref[hh].Qs + htrwref * mDayBefore.hdata_ref[hh].Temp + mDayBefore.hdata_ref[hh].Htr1 * ((mDayBefore.hdata_ref[hh].Qi + qhc10ndref) / mDayBefore.hdata_ref[hh].Hve + mDayBefore.hdata_ref[hh].Tsup));
			mDayBefore.hdata_ref[hh].Tm_t2  = ((last_Tm_t3) * (cmref / 3600.0 - 0.5 * (mDayBefore.hdata_ref[hh].Htr3 + htremref)) + mDayBefore.hdata_ref[hh].Qm_tot2) / (cmref / 3600.0 + 0.5 * (mDayBefore.hdata_ref[hh].Htr3 + htremref));
			mDayBefore.hdata_ref[hh].Tm2 = (mDayBefore.hdata_ref[hh].Tm_t2 + last_Tm_t3) / 2.0;

			mDayBefore.hdata_ref[hh].Ts2=(htrmsref*mDayBefore.hdata_ref[hh].Tm2+mDayBefore.hdata_ref[hh].Qs+htrwref*mDayBefore.hdata_ref[hh].Temp+mDayBefore.hdata_ref[hh].Htr1*(mDayBefore.hdata_ref[hh].Tsup+(mDayBefore.hdata_ref[hh].Qi+qhc10ndref)/mDayBefore.hdata_ref[hh].Hve))/(htrmsref+htrwref+mDayBefore.hdata_ref[hh].Htr1);
			mDayBefore.hdata_ref[hh].Ti2=(htrisref*mDayBefore.hdata_ref[hh].Ts2+mDayBefore.hdata_ref[hh].Hve*mDayBefore.hdata_ref[hh].Tsup+mDayBefore.hdata_ref[hh].Qi+qhc10ndref)/(htrisref+mDayBefore.hdata_ref[hh].Hve);

			mDayBefore.hdata_ref[hh].Top2 = 0.3 * mDayBefore.hdata_ref[hh].Ti2 + 0.7 * mDayBefore.hdata_ref[hh].Ts2;

			// A Tset of 0 means no load is needed this hour, so a real setpoint of exactly 0 would
			// also read as none.
			mDayBefore.hdata_ref[hh].Tset = 0.;
			if (  mDayBefore.hdata_ref[hh].Ti1 < mDayBefore.hdata_ref[hh].Tsetp_aqHS ) {
				mDayBefore.hdata_ref[hh].Tset = mDayBefore.hdata_ref[hh].Tsetp_aqHS;
			} else if (  mDayBefore.hdata_ref[hh].Ti1 > mDayBefore.hdata_ref[hh].Tsetp_arrHS ) {
				mDayBefore.hdata_ref[hh].Tset = mDayBefore.hdata_ref[hh].Tsetp_arrHS;
			}

			mDayBefore.hdata_ref[hh].QHC_nd_un = 0.;
			if ( mDayBefore.hdata_ref[hh].Tset != 0. ) {
				// This is linear interpolation between the two trials. For example, with
				// qhc10ndref = 10, Ti1 = 18, Ti2 = 19 and Tset = 20, the load is
				// 10*(20-18)/(19-18) = 20. A positive value means heating and a negative value
				// means cooling.
				mDayBefore.hdata_ref[hh].QHC_nd_un = qhc10ndref * (mDayBefore.hdata_ref[hh].Tset - mDayBefore.hdata_ref[hh].Ti1) / (mDayBefore.hdata_ref[hh].Ti2 - mDayBefore.hdata_ref[hh].Ti1);
			}
			// The needed load is scaled by the HL heating factor. If the load is negative, the HL
			// cooling factor replaces it, so a factor of 0 removes that load from the reference.
			mDayBefore.hdata_ref[hh].QHC_cor = mDayBefore.hdata_ref[hh].QHC_nd_un * mDayBefore.hdata[hh].Tsetp_aqHL;// this shows real capacity of equipment that we have
			if ( mDayBefore.hdata_ref[hh].QHC_nd_un < 0. ) {
				mDayBefore.hdata_ref[hh].QHC_cor = mDayBefore.hdata_ref[hh].QHC_nd_un * mDayBefore.hdata[hh].Tsetp_arrHL;
			}

			mDayBefore.hdata_ref[hh].Qm_tot3 = mDayBefore.hdata_ref[hh].Qm + ((htremref) * mDayBefore.hdata_ref[hh].Temp) + (mDayBefore.hdata_ref[hh].Htr3 / mDayBefore.hdata_ref[hh].Htr2) * (mDayBefore.hdata_ref[hh].Qs + htrwref * mDayBefore.hdata_ref[hh].Temp + mDayBefore.hdata_ref[hh].Htr1 * ((mDayBefore.hdata_ref[hh].Qi  + mDayBefore.hdata_ref[hh].QHC_cor) / mDayBefore.hdata_ref[hh].Hve + mDayBefore.hdata_ref[hh].Tsup));
			mDayBefore.hdata_ref[hh].Tm_t3  = ((last_Tm_t3) * (cmref / 3600.0 - 0.5 * (mDayBefore.hdata_ref[hh].Htr3 + htremref)) + mDayBefore.hdata_ref[hh].Qm_tot3) / (cmref / 3600.0 + 0.5 * (mDayBefore.hdata_ref[hh].Htr3 + htremref));
			mDayBefore.hdata_ref[hh].Tm3 = (mDayBefore.hdata_ref[hh].Tm_t3 + last_Tm_t3) / 2.0;

			// Only the third, load-corrected trial advances the mass temperature. Trials 1 and 2
			// always start from the same previous value.
			last_Tm_t3 = mDayBefore.hdata_ref[hh].Tm_t3;

			mDayBefore.hdata_ref[hh].Ts3  = (htrmsref*mDayBefore.hdata_ref[hh].Tm3+mDayBefore.hdata_ref[hh].Qs+htrwref*mDayBefore.hdata_ref[hh].Temp+mDayBefore.hdata_ref[hh].Htr1*(mDayBefore.hdata_ref[hh].Tsup+(mDayBefore.hdata_ref[hh].Qi+mDayBefore.hdata_ref[hh].QHC_cor)/mDayBefore.hdata_ref[hh].Hve))/(htrmsref+htrwref+mDayBefore.hdata_ref[hh].Htr1);
			mDayBefore.hdata_ref[hh].Ti3  = (htrisref*mDayBefore.hdata_ref[hh].Ts3+mDayBefore.hdata_ref[hh].Hve*mDayBefore.hdata_ref[hh].Tsup+mDayBefore.hdata_ref[hh].Qi + mDayBefore.hdata_ref[hh].QHC_cor)/(htrisref+mDayBefore.hdata_ref[hh].Hve);

			mDayBefore.hdata_ref[hh].Top3 = 0.3 * mDayBefore.hdata_ref[hh].Ti3 + 0.7 * mDayBefore.hdata_ref[hh].Ts3;

			////////////////////////////////
			// ANNUAL ANALYSYS
			////////////////////////////////
			
			mDayBefore.hdata_ref[hh].QH_nd_un = 0.;
			// The positive part of the unscaled load is heating need.
			if ( mDayBefore.hdata_ref[hh].QHC_nd_un > 0. ) {
				mDayBefore.hdata_ref[hh].QH_nd_un = mDayBefore.hdata_ref[hh].QHC_nd_un;
			}
					
			mDayBefore.hdata_ref[hh].QC_nd_un = 0.;
			if ( mDayBefore.hdata_ref[hh].QHC_cor < 0. ) {
				mDayBefore.hdata_ref[hh].QC_nd_un = mDayBefore.hdata_ref[hh].QHC_nd_un;
			}

			mDayBefore.hdata_ref[hh].H_QH = 0.;
			if ( mDayBefore.hdata_ref[hh].QH_nd_un != 0. ) {
				// This is an hour counter: 1 when there is any heating need, so summing it over
				// the year gives the hours with heating.
				mDayBefore.hdata_ref[hh].H_QH = 1.;
			}

			mDayBefore.hdata_ref[hh].H_QC = 0.;
			if ( mDayBefore.hdata_ref[hh].QC_nd_un != 0. ) {
				mDayBefore.hdata_ref[hh].H_QC = 1.;
			}

			mDayBefore.hdata_ref[hh].H_venti = 0.;
			// The ventilation hour flag follows the HL ventiPerc, not the reference flow.
			if ( mDayBefore.hdata[hh].ventiPerc != 0. ) {
				mDayBefore.hdata_ref[hh].H_venti = 1.;
			}

		}

		for (DayData ddata0:mCalculations) {
			for (hh = 0;hh<24;hh++) {
				DayData.HourData hdata = ddata0.hdata[hh];
				DayData.HourData hdata_ref = ddata0.hdata_ref[hh]; 

				
				hdata_ref.Hve  = (raref * caref * hdata_ref.ventiHS) / 3600.0 ;

				hdata_ref.Htr1  = 1.0 / ((1.0 / hdata_ref.Hve) + (1.0 / htrisref));
				hdata_ref.Htr2  = hdata_ref.Htr1 + htrwref;
				hdata_ref.Htr3  = 1.0 / ((1.0 / hdata_ref.Htr2      ) + (1.0 / htrmsref));

				// Outdoor and supply temperatures are taken here from hdata_ref in some terms and
				// from hdata in others, so both must hold the same hour's weather.
				hdata_ref.Qm_tot1  = hdata_ref.Qm + ((htremref) * hdata.Temp) + (hdata_ref.Htr3 / hdata_ref.Htr2) * (hdata_ref.Qs + htrwref * hdata_ref.Temp + hdata_ref.Htr1 * ((hdata_ref.Qi + qhcndref) / hdata_ref.Hve + hdata_ref.Tsup));
				hdata_ref.Tm_t1  = ((last_Tm_t3) * (cmref / 3600.0 - 0.5 * (hdata_ref.Htr3 + htremref)) + hdata_ref.Qm_tot1) / (cmref / 3600.0 + 0.5 * (hdata_ref.Htr3 + htremref));//estimativa de Tm_t1 - sem carga de AC
				hdata_ref.Tm1 = (hdata_ref.Tm_t1 + last_Tm_t3) / 2.0;

				hdata_ref.Ts1  =(htrmsref*hdata_ref.Tm1+hdata_ref.Qs+htrwref*hdata.Temp+hdata_ref.Htr1*(hdata.Tsup+(hdata_ref.Qi+qhcndref)/hdata_ref.Hve))/(htrmsref+htrwref+hdata_ref.Htr1);
				hdata_ref.Ti1  =(htrisref*hdata_ref.Ts1+hdata_ref.Hve*hdata_ref.Tsup+hdata_ref.Qi+qhcndref)/(htrisref+hdata_ref.Hve);

				// This clamps Ti1 to between -100 and 100. Together with the cooling setpoint of
				// 100 used for hours with no cooling, it means "Ti1 > 100" can never fire for
				// those hours.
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
				// Ti1 is rounded to 4 decimals before the setpoint test, so values that differ
				// from the setpoint only by rounding noise do not start a tiny load.
				if (  DMath.roundf( hdata_ref.Ti1,4 ) < hdata_ref.Tsetp_aqHS ) {
					hdata_ref.Tset = hdata_ref.Tsetp_aqHS;
				} else if (  DMath.roundf( hdata_ref.Ti1,4 ) > hdata_ref.Tsetp_arrHS ) {
					hdata_ref.Tset = hdata_ref.Tsetp_arrHS;
				}

				hdata_ref.QHC_nd_un = 0.;
				if ( hdata_ref.Tset != 0. ) {
					// This is the same two-point interpolation as in the warm-up pass. Ti1 and Ti2
					// must differ for the division.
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
				if ( hdata_ref.QHC_nd_un > 0. ) {
					hdata_ref.QH_nd_un = hdata_ref.QHC_nd_un;
				}
						
				hdata_ref.QC_nd_un = 0.;
				// The negative part of the unscaled load is cooling need, so cooling values stay
				// negative.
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

	
}
