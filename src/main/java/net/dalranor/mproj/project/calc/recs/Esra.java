/*
 * Date and solar-time helpers for the radiation calculations. ESRA1_01 turns a date into its
 * ordinal day of the year. ESRA1_01b inverts it using the same cumulative month ends. ESRA1_10
 * chains ESRA1_01 and ESRA1_02 into an equation-of-time term, adds a longitude offset and
 * subtracts the summer correction inside a day-number window. All leap-year decisions here use
 * only divisibility by 4.
 */
package net.dalranor.mproj.project.calc.recs;

//--------------------------------------
// Esra functions
// 1- Date module
class Esra{
	
	// 1.1- Day number of the year
	static int ESRA1_01(int YearNumber, int MonthNumber, int DayOfTheMonth){		
		// Stays 0 for a month outside 1 to 12. The day is not checked, so February 31 yields 62.
		int j = 0;
		
		// 1900 counts as a leap year under this test, and 2000 does too.
		if( (YearNumber % 4) == 0){
			switch(MonthNumber){
				case 1:
					j = DayOfTheMonth;
					break;
				case 2:
					j = 31 + DayOfTheMonth;
					break;
				case 3:
					// Leap years add one day from March on: March 1 gives 60 + 1 = 61, against 59
					// + 1 = 60 below.
					j = 60 + DayOfTheMonth;
					break;
				case 4:
					j = 91 + DayOfTheMonth;
					break;
				case 5:
					j = 121 + DayOfTheMonth;
					break;
				case 6:
					j = 152 + DayOfTheMonth;
					break;
				case 7:
					j = 182 + DayOfTheMonth;
					break;
				case 8:
					j = 213 + DayOfTheMonth;
					break;
				case 9:
					j = 244 + DayOfTheMonth;
					break;
				case 10:
					j = 274 + DayOfTheMonth;
					break;
				case 11:
					j = 305 + DayOfTheMonth;
					break;
				case 12:
					j = 335 + DayOfTheMonth;
					break;		
			}
		}else{
			switch (MonthNumber){
			case 1:
				j = DayOfTheMonth;
				break;
			case 2:
				j = 31 + DayOfTheMonth;
				break;
			case 3:
				j = 59 + DayOfTheMonth;
				break;
			case 4:
				j = 90 + DayOfTheMonth;
				break;
			case 5:
				j = 120 + DayOfTheMonth;
				break;
			case 6:
				j = 151 + DayOfTheMonth;
				break;
			case 7:
				j = 181 + DayOfTheMonth;
				break;
			case 8:
				j = 212 + DayOfTheMonth;
				break;
			case 9:
				j = 243 + DayOfTheMonth;
				break;
			case 10:
				j = 273 + DayOfTheMonth;
				break;
			case 11:
				j = 304 + DayOfTheMonth;
				break;
			case 12:
				j = 334 + DayOfTheMonth;
				break;		
			}	
		}
		return j;
	}

	// Encapsulate both outputs
	public static class ESRA1_01bResult{
		/**
		 * Package-private, so only code in this package reads them.
		 */
		int DayOfTheMonth = 0;
		int MonthNumber = 0;
	}
	
	// 1.1
	// Inverse function of [1.01]
	// Date from [1.01]
	static ESRA1_01bResult ESRA1_01b(int YearNumber, int IntDayNr){
		ESRA1_01bResult res = new ESRA1_01bResult();
		
		int DayOfTheMonth = 0;
		int MonthNumber = 0;
		
		// As in ESRA1_01, any year divisible by 4 is taken as a leap year here, so the two
		// functions invert each other.
		if( (YearNumber % 4) == 0){
			// Thresholds are the cumulative month ends from ESRA1_01, leap case. Day 61: it is not
			// <= 60 but is <= 91, so it gives March, 61 - 60 = 1. Days <= 0 fall into January with
			// a non-positive day, and days past 366 become December with a day above 31.
			if(IntDayNr <= 31){
				DayOfTheMonth = IntDayNr;
				MonthNumber = 1; //Jan in english
			}else{
				if(IntDayNr <= 60){
					DayOfTheMonth = IntDayNr - 31;
					MonthNumber = 2;
				}else{
					if(IntDayNr <= 91){
						DayOfTheMonth = IntDayNr - 60;
						MonthNumber = 3;
					}else{
						if(IntDayNr <= 121){
							DayOfTheMonth = IntDayNr - 91;
							MonthNumber = 4;
						}else{
							if(IntDayNr <= 152){
								DayOfTheMonth = IntDayNr - 121;
								MonthNumber = 5;
							}else{
								if(IntDayNr <= 182){
									DayOfTheMonth = IntDayNr - 152;
									MonthNumber = 6;
								}else{
									if(IntDayNr <= 213){
										DayOfTheMonth = IntDayNr - 182;
										MonthNumber = 7;
									}else{
										if(IntDayNr <= 244){
											DayOfTheMonth = IntDayNr - 213;
											MonthNumber = 8;								
										}else{
											if(IntDayNr <= 274){
												DayOfTheMonth = IntDayNr - 244;
												MonthNumber = 9;
											}else{
												if(IntDayNr <= 305){
													DayOfTheMonth = IntDayNr - 274;
													MonthNumber = 10;
												}else{
													if(IntDayNr <= 335){
														DayOfTheMonth = IntDayNr - 305;
														MonthNumber = 11;
													}else{
														DayOfTheMonth = IntDayNr - 335;
														MonthNumber = 12;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}else{
			// Non-leap thresholds. Day 60: it is not <= 59 but is <= 90, so it gives March, 60 -
			// 59 = 1.
			if(IntDayNr <= 31){
				DayOfTheMonth = IntDayNr;
				MonthNumber = 1; //Jan in english
			}else{
				if(IntDayNr <= 59){
					DayOfTheMonth = IntDayNr - 31;
					MonthNumber = 2;
				}else{
					if(IntDayNr <= 90){
						DayOfTheMonth = IntDayNr - 59;
						MonthNumber = 3;
					}else{
						if(IntDayNr <= 120){
							DayOfTheMonth = IntDayNr - 90;
							MonthNumber = 4;
						}else{
							if(IntDayNr <= 151){
								DayOfTheMonth = IntDayNr - 120;
								MonthNumber = 5;
							}else{
								if(IntDayNr <= 181){
									DayOfTheMonth = IntDayNr - 151;
									MonthNumber = 6;
								}else{
									if(IntDayNr <= 212){
										DayOfTheMonth = IntDayNr - 181;
										MonthNumber = 7;
									}else{
										if(IntDayNr <= 243){
											DayOfTheMonth = IntDayNr - 212;
											MonthNumber = 8;								
										}else{
											if(IntDayNr <= 273){
												DayOfTheMonth = IntDayNr - 243;
												MonthNumber = 9;
											}else{
												if(IntDayNr <= 304){
													DayOfTheMonth = IntDayNr - 273;
													MonthNumber = 10;
												}else{
													if(IntDayNr <= 334){
														DayOfTheMonth = IntDayNr - 304;
														MonthNumber = 11;
													}else{
														DayOfTheMonth = IntDayNr - 334;
														MonthNumber = 12;
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		res.MonthNumber = MonthNumber;
		res.DayOfTheMonth = DayOfTheMonth;
		
		return res;
	}
		
	// 1.2
	// Calcs the day angle
	static double ESRA1_02(int IntDayNr){
		double res = 0.0;
		// Radians over a 365.25-day cycle. Day 1 gives about 0.0172, and day 365 gives about
		// 6.279, just under 2π.
		res = (IntDayNr*2*Math.PI)/365.25;
		return res;
	}
	
	// 1.10
	// dt Time difference, equation of time plus longitude and DST corrections
	static double ESRA1_10(
			int YearNumber, int MonthNumber, int DayOfTheMonth, double lambda, double lambdaREF, 
			int SummerCorr, int MonthNumberSCbegin, int DayOfTheMonthSCbegin,
			int MonthNumberSCend, int DayOfTheMonthSCend){
		
		int IntDayNr = Esra.ESRA1_01(YearNumber, MonthNumber, DayOfTheMonth);
		// Sets the daylight saving time // DST
		int IntDayNrSCBegin = Esra.ESRA1_01(YearNumber, MonthNumberSCbegin, DayOfTheMonthSCbegin);
		// The window compares ordinal day numbers. If the begin day falls after the end day, the
		// condition below never holds and no correction is applied.
		int IntDayNrSCend = Esra.ESRA1_01(YearNumber, MonthNumberSCend, DayOfTheMonthSCend);
		double DayAngle = ESRA1_02(IntDayNr);
		// Two sine terms of the day angle. The result is added to the hour offset below, so it is
		// in hours.
		double ET = -0.128*Math.sin(DayAngle-0.04887)-0.165*Math.sin(2*DayAngle+0.34383);
		
		// The longitude difference is in radians, and π rad maps to 12 h. A difference of 0.1 rad
		// adds about 0.382 h.
		double dt = ET+(lambda-lambdaREF)*12/Math.PI;
		// Both ends are inclusive: the begin and end days themselves are corrected.
		if(IntDayNr >= IntDayNrSCBegin && IntDayNr <= IntDayNrSCend){
			// Correct by DST
			dt = dt - SummerCorr;
		}
		return dt;
	}	
}
