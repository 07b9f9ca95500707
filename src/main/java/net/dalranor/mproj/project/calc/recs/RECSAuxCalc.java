/*
 * Builds the hourly series for a year of DayData entries: occupancy, lighting, equipment,
 * ventilation flow and heating and cooling setpoints for one Unit. Each create*Data method makes
 * two passes. The first pass fills an hour's HL value from usage profiles and unit data and copies
 * it into a flat array of 8760 slots. The second pass derives the HS value by blending that array
 * at the hour's offset Dh. Profile lookup goes through getDayData, which picks a period and then a
 * weekday entry. The flat arrays are indexed in the same day-then-hour order as both loops, so
 * dayDataLst must hold at most 365 days with 24 hours each.
 */
package net.dalranor.mproj.project.calc.recs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalranor.mcore.Config;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.calc.recs.den.WeekDayEn;
import net.dalranor.mproj.project.recs.Equipment;
import net.dalranor.mproj.project.recs.UnitRecsData;
import net.dalranor.mproj.project.recs.den.SpaceUsageTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.utils.DMath;

public class RECSAuxCalc {

	/**
	 * Acts only when the unit has no recs data yet, so calling it again keeps existing data and
	 * profiles. The three default profiles are added only if the new UnitRecsData has no profile
	 * list of its own.
	 */
	public static void createBaseRecsData(Unit aUnit) {
		if (aUnit.getRecsData() == null) {
			UnitRecsData recsdata = new UnitRecsData(aUnit);
			if (recsdata.mUsageProfiles == null) {
				recsdata.mUsageProfiles = RECSAuxCalc.createDefaultProfiles();
			}
			aUnit.setRecsData(recsdata);
		}
	}

	/**
	 * Each profile gets a single UsagePeriod holding two DayUsage entries. The first entry leaves
	 * weekDay at its constructor value and holds 24 hourly percentages. The second entry is tagged
	 * DOMINGO and, in getDayData, overrides the first on that weekday.
	 */
	private static List<UsageProfile> createDefaultProfiles() {
		List<UsageProfile> usageProfiles = new ArrayList<>();

		UsageProfile uprof = new UsageProfile();
		uprof.profileName = "Loja Ocupação (por defeito - RECS)";
		UsageProfile.UsagePeriod defp = uprof.new UsagePeriod();
		uprof.usagePeriodLst.add(defp);
		UsageProfile.DayUsage nUsage = uprof.new DayUsage();
		nUsage.hourUsage = new double[]{0, 0, 0, 0, 0, 0, 0, 0, 30, 90, 90, 90, 40, 40, 90, 90, 90, 95, 100, 15, 0, 0,
				0, 0};
		defp.dayUsageLst.add(nUsage);
		nUsage = uprof.new DayUsage();
		nUsage.weekDay = WeekDayEn.DOMINGO;
		nUsage.hourUsage = new double[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		defp.dayUsageLst.add(nUsage);
		usageProfiles.add(uprof);

		uprof = new UsageProfile();
		uprof.profileName = "Loja Iluminação (por defeito - RECS)";
		defp = uprof.new UsagePeriod();
		uprof.usagePeriodLst.add(defp);
		nUsage = uprof.new DayUsage();
		nUsage.hourUsage = new double[]{5, 5, 5, 5, 5, 5, 5, 5, 25, 100, 100, 100, 50, 50, 95, 100, 100, 100, 100, 30,
				5, 5, 5, 5};
		defp.dayUsageLst.add(nUsage);
		nUsage = uprof.new DayUsage();
		nUsage.weekDay = WeekDayEn.DOMINGO;
		nUsage.hourUsage = new double[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
		defp.dayUsageLst.add(nUsage);
		usageProfiles.add(uprof);

		uprof = new UsageProfile();
		uprof.profileName = "Loja Equipamento (por defeito - RECS)";
		defp = uprof.new UsagePeriod();
		uprof.usagePeriodLst.add(defp);
		nUsage = uprof.new DayUsage();
		nUsage.hourUsage = new double[]{5, 5, 5, 5, 5, 5, 5, 5, 50, 100, 90, 90, 45, 45, 90, 90, 90, 90, 90, 5, 5, 5,
				5, 5};
		defp.dayUsageLst.add(nUsage);
		nUsage = uprof.new DayUsage();
		nUsage.weekDay = WeekDayEn.DOMINGO;
		nUsage.hourUsage = new double[]{5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
		defp.dayUsageLst.add(nUsage);
		usageProfiles.add(uprof);

		return usageProfiles;
	}

	/**
	 * The day's data is always resolved before the hour is checked. An hour outside 0..23 yields 0
	 * rather than an index error.
	 */
	public static double getHourUsage(int yearDay, int hour, UsageProfile profile) {
		UsageProfile.DayUsage usage = getDayData(yearDay, profile);
		if (hour < 0 || hour >= 24) {
			return 0;
		} else {
			return usage.hourUsage[hour];
		}
	}

	/**
	 * Scores every DayUsage in every period by its summed percentage over 100, and keeps the first
	 * highest because the comparison is strict. For the default shop occupancy day the hours add
	 * to 860, giving a score of 8.6. If every day scores 0, the fresh all-zero day is returned,
	 * and that day is not part of the profile.
	 */
	public static UsageProfile.DayUsage getMaxOccDay(UsageProfile profile) {
		UsageProfile.DayUsage dusage = profile.new DayUsage();
		dusage.hourUsage = new double[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		double max_prev = 0;

		for (UsageProfile.UsagePeriod period : profile.usagePeriodLst) {
			for (UsageProfile.DayUsage usage : period.dayUsageLst) {
				double cmax = RECSAuxCalc.occDataInDayUsage(usage);
				if (cmax > max_prev) {
					max_prev = cmax;
					dusage = usage;
				}
			}
		}
		return dusage;
	}

	/**
	 * Result is in equivalent full hours, for example two hours at 50 each add to 1.0. A null day
	 * counts as 0.
	 */
	private static double occDataInDayUsage(UsageProfile.DayUsage usage) {
		double res = 0;
		if (usage == null) {
			return res;
		}
		for (double val : usage.hourUsage) {
			res += val / 100;
		}
		return res;
	}

	/**
	 * Among non-default periods, the last one in the list that contains the day wins. A default
	 * period is used only when none of them matches. With no usable period or day entry, a fresh
	 * 24-hour all-zero day is returned. Otherwise the profile's own DayUsage is returned, not a
	 * copy, so callers that write to hourUsage change the profile.
	 */
	public static UsageProfile.DayUsage getDayData(int aYearDay, UsageProfile aProfile) {
		UsageProfile.DayUsage dusage = aProfile.new DayUsage();
		dusage.hourUsage = new double[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		UsageProfile.UsagePeriod cper = null;
		UsageProfile.UsagePeriod defPer = null;

		for (UsageProfile.UsagePeriod period : aProfile.usagePeriodLst) {
			if (!period.isDefaultPeriod) {
				if (RECSAuxCalc.dayInPeriod(aYearDay, period)) {
					cper = period;
				}
			} else {
				defPer = period;
			}
		}

		if (cper == null && defPer != null) {
			cper = defPer;
		}

		if (cper != null) {
			WeekDayEn weekDay = RECSAuxCalc.dayOfWeek(aYearDay);
			UsageProfile.DayUsage dsel = null;
			UsageProfile.DayUsage defDay = null;
			// Within the chosen period, an exact weekday match or a WEEKEND entry on SABADO or
			// DOMINGO both set dsel, and a later entry in the list overwrites an earlier one. A
			// DEFAULT entry is used only when nothing more specific matched.
			for (UsageProfile.DayUsage dayUs : cper.dayUsageLst) {
				if (dayUs.weekDay == WeekDayEn.DEFAULT) {
					defDay = dayUs;
				} else if (dayUs.weekDay == weekDay) {
					dsel = dayUs;
				} else if (dayUs.weekDay == WeekDayEn.WEEKEND && (weekDay == WeekDayEn.DOMINGO || weekDay == WeekDayEn.SABADO)) {
					dsel = dayUs;
				}
			}
			if (dsel == null && defDay != null) {
				dsel = defDay;
			}
			if (dsel != null) {
				dusage = dsel;
			}
		}

		return dusage;
	}

	/**
	 * Computes yearDay mod 7 through the fractional part of yearDay/7. Rounding absorbs floating
	 * error, for example 13/7 gives a fraction of 0.857 which times 7 is 6.0, so the result is
	 * DOMINGO. Remainder 0 maps to SEGUNDA. Any value outside 0..6, such as a negative remainder,
	 * falls back to SEGUNDA.
	 */
	public static WeekDayEn dayOfWeek(int aYearDay) {
		double x = (((double) aYearDay / 7.0) - (int) ((double) aYearDay / 7.0)) * 7;
		int y = (int) DMath.roundf(x, 0);
		WeekDayEn res = WeekDayEn.SEGUNDA;
		switch (y) {
			case 0:
				res = WeekDayEn.SEGUNDA;
				break;
			case 1:
				res = WeekDayEn.TERCA;
				break;
			case 2:
				res = WeekDayEn.QUARTA;
				break;
			case 3:
				res = WeekDayEn.QUINTA;
				break;
			case 4:
				res = WeekDayEn.SEXTA;
				break;
			case 5:
				res = WeekDayEn.SABADO;
				break;
			case 6:
				res = WeekDayEn.DOMINGO;
				break;
		}

		return res;
	}

	/**
	 * Converts the period's start and end month and day into day numbers that are compared with
	 * yearDay. When start is not below end the period wraps past the year's end, so start 335 and
	 * end 59 match day 10. With start equal to end, this branch matches every day.
	 */
	private static boolean dayInPeriod(int yearDay, UsageProfile.UsagePeriod usagePeriod) {
		int startDay = Esra.ESRA1_01(2011, usagePeriod.monthStart, usagePeriod.dayStart);
		int endDay = Esra.ESRA1_01(2011, usagePeriod.monthEnd, usagePeriod.dayEnd);
		if (startDay < endDay) {
			return yearDay >= startDay && yearDay <= endDay;
		} else {
			return yearDay >= startDay || yearDay <= endDay;
		}
	}

	/**
	 * Relies on each element's getOccupationForDayHour and the per-activity watts from the recs
	 * data. ocupPerc is relative to the gross occupation, so 12 of 40 persons gives 30.00.
	 */
	static void createOcupData(List<DayData> dayDataLst, Unit unit) {

		int gross_persons = unit.getUnitSize().getGrossOccupation();
		double[] ocupHLLst = new double[8760];
		int n;
		double hour_occupants;
		double w_person;


		// calculate hourly occupancy
		n = 0;
		for (DayData ddata : dayDataLst) {
			for (int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata[hh];
				double total_hour_occupants = 0;
				double total_wats = 0;
				for (AreaElement space : unit.getUnitSize().getAreaElements()) {
					hour_occupants = unit.getUnitSize().getOccupationForDayHour(space, ddata.yearDay, hh);
					w_person = unit.getRecsData().getPersonWatts(space.activityType);
					total_hour_occupants += hour_occupants;
					total_wats += w_person * hour_occupants;
				}

				// ocupPerc is rounded to 2 decimals. ocupHL stays unrounded as the total watts of
				// all spaces.
				hdata.ocupPerc = DMath.roundf(total_hour_occupants / (double) gross_persons * 100.0, 2);
				hdata.ocupHL = total_wats;
				ocupHLLst[n] = hdata.ocupHL;
				n++;
			}
		}

		double occ_hl_0=0;
		double occ_hl_1=0;
		double occ_hl_2=0;
		double occ_hl_3=0;
		n=0;
		int length=ocupHLLst.length;
		for (DayData ddata : dayDataLst) {
			for (int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata[hh];
				// Slots past the end of the year read as 0. Because the array is fixed at 8760, a
				// shorter day list leaves trailing zeros that the last filled hours blend with.
				occ_hl_0=ocupHLLst[n];
				if (n+1<length) {
					occ_hl_1=ocupHLLst[n+1];
				} else {
					occ_hl_1=0;
				}
				if (n+2<length) {
					occ_hl_2=ocupHLLst[n+2];
				} else {
					occ_hl_2=0;
				}
				if (n+3<length) {
					occ_hl_3=ocupHLLst[n+3];
				} else {
					occ_hl_3=0;
				}

				// calculate HS values
				double abs_dh = Math.abs(hdata.Dh);
				// Blends the HL series forward by |Dh| hours using linear weights between the two
				// bracketing hours. For |Dh| 0.25 the result is 0.75 of this hour plus 0.25 of the
				// next; for 1.5 it is the mean of the next two. At 3 or more the last branch
				// extrapolates with weights outside 0..1.
				if (abs_dh < 1) {
					hdata.ocupHS = occ_hl_1 * abs_dh + occ_hl_0 * (1d - abs_dh);
				} else if (abs_dh < 2) {
					hdata.ocupHS = occ_hl_2 * (abs_dh - 1d) + occ_hl_1 * (2d - abs_dh);
				} else {
					hdata.ocupHS = occ_hl_3 * (abs_dh - 2d) + occ_hl_2 * (3d - abs_dh);
				}
				n++;
			}
		}

	}

	/**
	 * Prints elapsed milliseconds after each stage to standard output. The compensation spot
	 * lighting profile is looked up only when mSpotCZLightingHours is -1. Otherwise its hourly
	 * factors stay zero and that term adds nothing.
	 */
	static void createIluData(List<DayData> dayDataLst, BaseCalculations calc, Unit unit) {
		long start=System.currentTimeMillis();


		// adicionar iluminação spot VS CZ
		UsageProfile profileTZSpot = unit.getRecsData().getProfile(unit.getRecsData().mSpotTZLightingProfileName);

		UsageProfile profileCompSpotIlum = null;
		if (unit.getRecsData().mSpotCZLightingHours == -1) {
			profileCompSpotIlum = unit.getRecsData().getProfile(unit.getRecsData().mSpotCZLightingProfileName);
		}
		double iluCZSpotValue = unit.getRecsData().mSpotCZLighting;

		double Ap = unit.getRecsData().getAp(true);
		if (Ap < 1) {
			Ap = 1;
		}

		// The spot lighting heat term uses the spot power scaled by its heat reduction factor.
		// iluAbs below instead uses the unscaled spot power.
		double iluTZSpotTotal = unit.getRecsData().mSpotTZLighting * unit.getRecsData().mSpotTZLightingHeatRed;


		double[] iluHLLst = new double[8760];
		int n;

		n=0;
		System.out.println("2.XX.1 >" + (System.currentTimeMillis()-start));
		start=System.currentTimeMillis();

		for (DayData ddata : dayDataLst) {
			// Zero-filled defaults keep the spot terms at 0 on days when the respective profile is
			// missing.
			double[] occProfSpot = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			double[] dayCompSpotIlum = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

			if (profileTZSpot != null) {
				UsageProfile.DayUsage dayUsage = RECSAuxCalc.getDayData(ddata.yearDay, profileTZSpot);
				occProfSpot = dayUsage.hourUsage;
			}

			if (profileCompSpotIlum != null) {
				UsageProfile.DayUsage dayUsage = RECSAuxCalc.getDayData(ddata.yearDay, profileCompSpotIlum);
				dayCompSpotIlum = dayUsage.hourUsage;
			}

			for (int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata[hh];
				DayData.HourData hdata_ref = ddata.hdata_ref[hh];

				// iluPerc is always reset to 0 here.
				hdata.iluPerc = 0;

				// calcular ilu abs watts
				double iluTZAbsValue=unit.getUnitSize().getTypeATotalAbsorbedPowerForDayHour(ddata.day, hh);
				double absIlum1=iluTZAbsValue;
				double absIlum2= unit.getRecsData().mSpotTZLighting * occProfSpot[hh] ;
				double absIlum4= iluCZSpotValue * dayCompSpotIlum[hh];
				// Profile values are percentages, so the spot terms are divided by 100 here. The
				// division also applies to the zone absorbed power value.
				hdata.iluAbs = (absIlum1+ absIlum2+absIlum4) / 100.0;

				// calcular iluHL referencia
				double iluRefTZone= unit.getUnitSize().getTypeATotalIlluminationWattsForDayHour(ddata.yearDay, hh, true);

				// The reference series only records the zone lighting watts from the reference
				// call (true flag). It gets no spot terms and no HS blending.
				hdata_ref.ilu = iluRefTZone;

				double iluTZoneDensity=unit.getUnitSize().getTypeATotalIlluminationWattsForDayHour(ddata.yearDay,hh, false);
				double ilu1=iluTZoneDensity;
				// Spot heat follows the same percentage profile as iluAbs. For example, a
				// heat-reduced total of 200 at 40 adds 80 W.
				double ilu2 =iluTZSpotTotal * occProfSpot[hh] / 100.0;
				hdata.iluHL = ilu1 + ilu2;

				iluHLLst[n] = hdata.iluHL;
				n++;
			}
		}

		System.out.println("2.XX.2 >" + (System.currentTimeMillis() - start));
		start = System.currentTimeMillis();


		// calcular HS
		double ilu_hl_0 = 0;
		double ilu_hl_1 = 0;
		double ilu_hl_2 = 0;
		double ilu_hl_3 = 0;
		n = 0;
		int length = iluHLLst.length;
		for (DayData ddata : dayDataLst) {
			for (int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata[hh];
				ilu_hl_0 = iluHLLst[n];
				if (n + 1 < length) {
					ilu_hl_1 = iluHLLst[n + 1];
				} else {
					ilu_hl_1 = 0;
				}
				if (n + 2 < length) {
					ilu_hl_2 = iluHLLst[n + 2];
				} else {
					ilu_hl_2 = 0;
				}
				if (n + 3 < length) {
					ilu_hl_3 = iluHLLst[n + 3];
				} else {
					ilu_hl_3 = 0;
				}

				// calculate HS values
				double abs_dh = Math.abs(hdata.Dh);
				// Same forward blend by |Dh| as for occupancy, with zeros past the end of the
				// array.
				if (abs_dh < 1) {
					hdata.iluHS = ilu_hl_1 * abs_dh + ilu_hl_0 * (1d - abs_dh);
				} else if (abs_dh < 2) {
					hdata.iluHS = ilu_hl_2 * (abs_dh - 1d) + ilu_hl_1 * (2d - abs_dh);
				} else {
					hdata.iluHS = ilu_hl_3 * (abs_dh - 2d) + ilu_hl_2 * (3d - abs_dh);
				}
				n++;
			}
		}

		System.out.println("2.XX.3 >" + (System.currentTimeMillis() - start));
	}

	/**
	 * Sums every equipment item flagged inThermalZone for each hour. Items set by density have
	 * their absorbed and standby powers multiplied by the unit's principal area before use.
	 */
	static void createEquiData(List<DayData> dayDataLst, Unit unit) {

		double[] equiHLLst = new double[8760];
		int n;
		n = 0;
		double ap = unit.getPrincipalArea();
		List<Equipment> eqlst = unit.getRecsData().mEquipmentLst;
		for (DayData ddata : dayDataLst) {
			for (int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata[hh];

				hdata.equiHL = 0;

				for (Equipment equipment : eqlst) {
					if (equipment.inThermalZone == false) {
						continue;
					}
					double[] occProf = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
					// An equipment item with no resolvable profile keeps all-zero hours, so it
					// contributes only standby power.
					UsageProfile eqpofile = unit.getRecsData().getProfile(equipment.usageProfile);
					if (eqpofile != null) {
						UsageProfile.DayUsage dayUsage = RECSAuxCalc.getDayData(ddata.yearDay, eqpofile);
						occProf = dayUsage.hourUsage;
					}

					double absPower = equipment.absorbedPower;
					double sbPower = equipment.standbyAbsorbedPower;
					if (equipment.byDensity) {
						absPower *= ap;
						sbPower *= ap;
					}

					// Running power is used only when it exceeds standby. With an absorbed power
					// of 200 and a standby power of 10, 50 gives 100 times powerReduction times
					// nparts, while 3 gives 6, so the standby 10 is used instead. Zero usage
					// always gives standby.
					if (occProf[hh] > 0) {
						if (absPower * occProf[hh] / 100 > sbPower) {
							hdata.equiHL += equipment.powerReduction * absPower * (double) equipment.nparts * occProf[hh] / 100.0;
						} else {
							hdata.equiHL += equipment.powerReduction * sbPower * (double) equipment.nparts;
						}
					} else {
						hdata.equiHL += sbPower * (double) equipment.nparts * equipment.powerReduction;
					}
				}

				equiHLLst[n] = hdata.equiHL;
				n++;
			}
		}

		double equi_hl_0 = 0;
		double equi_hl_1 = 0;
		double equi_hl_2 = 0;
		double equi_hl_3 = 0;
		n = 0;
		int length = equiHLLst.length;
		for (DayData ddata : dayDataLst) {
			for (int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata[hh];
				equi_hl_0 = equiHLLst[n];
				if (n + 1 < length) {
					equi_hl_1 = equiHLLst[n + 1];
				} else {
					equi_hl_1 = 0;
				}
				if (n + 2 < length) {
					equi_hl_2 = equiHLLst[n + 2];
				} else {
					equi_hl_2 = 0;
				}
				if (n + 3 < length) {
					equi_hl_3 = equiHLLst[n + 3];
				} else {
					equi_hl_3 = 0;
				}

				// calculate HS values
				double abs_dh = Math.abs(hdata.Dh);
				// Forward blend of the equipment HL series by |Dh|, padded with zeros past the
				// end.
				if (abs_dh < 1) {
					hdata.equiHS = equi_hl_1 * abs_dh + equi_hl_0 * (1d - abs_dh);
				} else if (abs_dh < 2) {
					hdata.equiHS = equi_hl_2 * (abs_dh - 1d) + equi_hl_1 * (2d - abs_dh);
				} else {
					hdata.equiHS = equi_hl_3 * (abs_dh - 2d) + equi_hl_2 * (3d - abs_dh);
				}
				n++;
			}
		}
	}

	/**
	 * Returns a clone of the mechanical ventilation profile whose hour values are rewritten from
	 * percentages into flows, or null if the profile is missing or cloning fails. The original
	 * profile is not changed.
	 */
	private static UsageProfile getRealFlowVentilationProfile(Ventilation aVentilation) {
		Unit unit = aVentilation.getUnit();
		Project project = unit.getProject();
		UnitRecsData recsData = unit.getRecsData();

		UsageProfile vprofile = recsData.getProfile(aVentilation.mechanicalVentilationProfile);

		if (vprofile == null) {
			return null;
		}

		boolean profileOnOff = aVentilation.isProfileOnOff;
		boolean simpleProfile = project.isVentilationProfileSimplePercentage();
		VentilationEN15242 en15242 = aVentilation.getVen15242();

		double InsON = recsData.getMechOnFLow();
		double InfON = recsData.getMechOnInflation();
		double InfOFF = recsData.getNaturalWithoutOcc();

		// When automatic calculation is off, the off-hour flow comes from the mechanical-off
		// inflation value instead of the natural flow without occupancy.
		if (!aVentilation.automaticRECSCalculations) {
			InfOFF = recsData.getMechOffInflation();
		}

		// Caches the EN 15242 flow per distinct percentage so each value is computed once per
		// call.
		Map<Double, Double> ventilators_percentage = new HashMap<>();

		UsageProfile flow_profile = null;
		try {
			flow_profile = vprofile.clone();

			for (UsageProfile.UsagePeriod usageper : flow_profile.usagePeriodLst) {
				for (UsageProfile.DayUsage dusage : usageper.dayUsageLst) {
					for (int i = 0; i < 24; i++) {
						// On/off mode maps any positive hour to full mechanical flow plus
						// inflation and maps zero to the off flow. Simple mode scales the full
						// flow by the percentage but still maps zero to the off flow.
						if (profileOnOff) {
							if (dusage.hourUsage[i] > 0) {
								dusage.hourUsage[i] = InsON + InfON;
							} else {
								dusage.hourUsage[i] = InfOFF;
							}
						} else if (simpleProfile) {
							if (dusage.hourUsage[i] > 0) {
								dusage.hourUsage[i] = (InsON + InfON) * dusage.hourUsage[i] / 100.0;
							} else {
								dusage.hourUsage[i] = InfOFF;
							}
						} else {
							// With automatic calculation and EN 15242 data, each percentage, zero
							// included, is converted through the ventilator curve.
							if (aVentilation.automaticRECSCalculations && en15242 != null) {
								// recalcular fluxo
								if (ventilators_percentage.containsKey(dusage.hourUsage[i])) {
									dusage.hourUsage[i] = ventilators_percentage.get(dusage.hourUsage[i]);
								} else {
									double flow = en15242.getMechanicalFlowAtPercentage(dusage.hourUsage[i] / 100.0);
									ventilators_percentage.put(dusage.hourUsage[i], flow);
									dusage.hourUsage[i] = flow;
								}
							} else {
								// Otherwise the flow is interpolated linearly between off and on.
								// For example, with InsON 100, InfON 20 and InfOFF 10, 50 gives
								// 110 times 0.5 plus 10, which is 65.
								dusage.hourUsage[i] =
										((InfON + InsON - InfOFF) * dusage.hourUsage[i] / 100.0) + InfOFF;
							}
						}
					}
				}
			}
		} catch (CloneNotSupportedException e) {

		}


		return flow_profile;
	}

	/**
	 * Uses the converted mechanical flow profile when one exists. Otherwise it uses the natural
	 * flow, chosen by whether the unit has any occupation that hour. If the unit has mechanical
	 * ventilation but no resolvable profile, it also falls back to the natural flows.
	 */
	static void createVentData(List<DayData> aDayDataLst, Unit aUnit) {
		UnitRecsData recsData = aUnit.getRecsData();
		boolean isMechVentilation = false;

		Ventilation ventilation = aUnit.getVentilation();


		// caudal de ventilacao mecanica
		UsageProfile flow_profile = null;

		if (ventilation.hasMechanicalVentilation()) {
			isMechVentilation = true;
			flow_profile = getRealFlowVentilationProfile(ventilation);
		}

		double natWithOcc = recsData.getNaturalWithOcc();
		double natWithoutOcc = recsData.getNaturalWithoutOcc();


		double[] ventPerLst = new double[8760];
		double[] ventCaudLst = new double[8760];
		int n;

		n = 0;
		// calcular percentagem e caudal
		VentilationEN15242 en15242 = ventilation.getVen15242();

		double heatRecovery = 0;
		double heatRecoveryMult = 1;
		// Mechanical flows are reduced by the EN 15242 heat recovery fraction, so 0.7 leaves 30 %
		// of the flow. Without EN 15242 data the factor stays 1. The natural flows are never
		// reduced.
		if (en15242 != null) {
			heatRecovery = en15242.getHeatRecovery();
			heatRecoveryMult = (1.0 - heatRecovery);
		}

		for (DayData ddata : aDayDataLst) {
			UsageProfile.DayUsage dayUsage = null;
			if (flow_profile != null) {
				// só faz se necessário
				dayUsage = RECSAuxCalc.getDayData(ddata.yearDay, flow_profile);
			}

			for (int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata[hh];

				if (isMechVentilation && dayUsage != null) {
					double[] flow_data = dayUsage.hourUsage;
					hdata.caudalHL = flow_data[hh] * heatRecoveryMult;
				} else {
					if (aUnit.getUnitSize().getTotalOccupationForDayHour(ddata.yearDay, hh) > 0) {
						hdata.caudalHL = natWithOcc;
					} else {
						hdata.caudalHL = natWithoutOcc;
					}
				}

				// A zero flow is replaced by 0.1 unless Config.mRecsVentilationCanBeNull allows
				// zero.
				if (hdata.caudalHL == 0 && !Config.mRecsVentilationCanBeNull) {
					// caudal mínimo
					hdata.caudalHL = 0.1;
				}

				// ventiPerc is read as already stored in each hour; this method does not set it.
				ventPerLst[n] = hdata.ventiPerc;
				ventCaudLst[n] = hdata.caudalHL;
				n++;
			}
		}


		double vent_hl_0 = 0;
		double vent_hl_1 = 0;
		double vent_hl_2 = 0;
		double vent_hl_3 = 0;
		n = 0;
		// Both arrays have the same 8760 length, so one length serves both blending passes.
		int length = ventPerLst.length;

		for (DayData ddata : aDayDataLst) {
			for (int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata[hh];
				vent_hl_0 = ventPerLst[n];
				if (n + 1 < length) {
					vent_hl_1 = ventPerLst[n + 1];
				} else {
					vent_hl_1 = 0;
				}
				if (n + 2 < length) {
					vent_hl_2 = ventPerLst[n + 2];
				} else {
					vent_hl_2 = 0;
				}
				if (n + 3 < length) {
					vent_hl_3 = ventPerLst[n + 3];
				} else {
					vent_hl_3 = 0;
				}

				// calculate HS values
				double abs_dh = Math.abs(hdata.Dh);
				if (abs_dh < 1) {
					hdata.ventiHS = vent_hl_1 * abs_dh + vent_hl_0 * (1d - abs_dh);
				} else if (abs_dh < 2) {
					hdata.ventiHS = vent_hl_2 * (abs_dh - 1d) + vent_hl_1 * (2d - abs_dh);
				} else {
					hdata.ventiHS = vent_hl_3 * (abs_dh - 2d) + vent_hl_2 * (3d - abs_dh);
				}
				n++;
			}
		}

		// rever o valor para o caudal
		vent_hl_0 = 0;
		vent_hl_1 = 0;
		vent_hl_2 = 0;
		vent_hl_3 = 0;
		n = 0;
		for (DayData ddata : aDayDataLst) {
			for (int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata[hh];
				vent_hl_0 = ventCaudLst[n];
				// Unlike the other series, flow slots past the end repeat the current hour's flow
				// instead of 0, so the last hours are not blended toward no flow.
				if (n + 1 < length) {
					vent_hl_1 = ventCaudLst[n + 1];
				} else {
					vent_hl_1 = vent_hl_0;
				}
				if (n + 2 < length) {
					vent_hl_2 = ventCaudLst[n + 2];
				} else {
					vent_hl_2 = vent_hl_0;
				}
				if (n + 3 < length) {
					vent_hl_3 = ventCaudLst[n + 3];
				} else {
					vent_hl_3 = vent_hl_0;
				}

				// calculate HS values
				double abs_dh = Math.abs(hdata.Dh);
				if (abs_dh < 1) {
					hdata.caudalHS = vent_hl_1 * abs_dh + vent_hl_0 * (1d - abs_dh);
				} else if (abs_dh < 2) {
					hdata.caudalHS = vent_hl_2 * (abs_dh - 1d) + vent_hl_1 * (2d - abs_dh);
				} else {
					hdata.caudalHS = vent_hl_3 * (abs_dh - 2d) + vent_hl_2 * (3d - abs_dh);
				}
				n++;
			}
		}


	}

	/**
	 * Marks each hour on (1) or off (0) from unit occupation or from the heating profile,
	 * depending on considerAirConditioningWithOccupation. It then blends the flags by |Dh|.
	 * Tsetp_aqHS is the heating setpoint for any hour whose blended flag is not exactly 0, and 0
	 * otherwise.
	 */
	static void createAquecData(List<DayData> aDayDataLst, Unit aUnit) {

		UsageProfile profile = aUnit.getRecsData().getProfile(aUnit.getRecsData().mHeatingProfileName);
		double set_point_heating = aUnit.getRecsData().getHeatingSetPoint();


		double[] aquecHLLst = new double[8760];

		int n;
		// marcar horas com aquecimento ligado
		n = 0;
		for (DayData ddata : aDayDataLst) {
			if (aUnit.getRecsData().considerAirConditioningWithOccupation()) {

			}
			// Without a heating profile, and when occupation is not used, every hour stays off.
			double[] occProf = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			if (profile != null) {
				UsageProfile.DayUsage dayUsage = RECSAuxCalc.getDayData(ddata.yearDay, profile);
				occProf = dayUsage.hourUsage;
			}
			for (int hh = 0; hh < 24; hh++) {
				double val = 0;
				DayData.HourData hdata = ddata.hdata[hh];

				if (aUnit.getRecsData().considerAirConditioningWithOccupation()) {
					if (aUnit.getUnitSize().getTotalOccupationForDayHour(ddata.yearDay, hh) > 0) {
						val = 1;
					}
				} else {
					if (occProf[hh] > 0) {
						val = 1;
					}
				}

				hdata.setp_aq = val;
				aquecHLLst[n] = hdata.setp_aq;
				n++;
			}
		}

		double aquec_hl_0 = 0;
		double aquec_hl_1 = 0;
		double aquec_hl_2 = 0;
		double aquec_hl_3 = 0;
		n = 0;
		int length = aquecHLLst.length;
		for (DayData ddata : aDayDataLst) {
			for (int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata[hh];
				aquec_hl_0 = aquecHLLst[n];
				if (n + 1 < length) {
					aquec_hl_1 = aquecHLLst[n + 1];
				} else {
					aquec_hl_1 = 0;
				}
				if (n + 2 < length) {
					aquec_hl_2 = aquecHLLst[n + 2];
				} else {
					aquec_hl_2 = 0;
				}
				if (n + 3 < length) {
					aquec_hl_3 = aquecHLLst[n + 3];
				} else {
					aquec_hl_3 = 0;
				}

				// calculate HS values
				double abs_dh = Math.abs(hdata.Dh);
				if (abs_dh < 1) {
					hdata.Tsetp_aqHL = aquec_hl_1 * abs_dh + aquec_hl_0 * (1d - abs_dh);
				} else if (abs_dh < 2) {
					hdata.Tsetp_aqHL = aquec_hl_2 * (abs_dh - 1d) + aquec_hl_1 * (2d - abs_dh);
				} else {
					hdata.Tsetp_aqHL = aquec_hl_3 * (abs_dh - 2d) + aquec_hl_2 * (3d - abs_dh);
				}

				// Any partial overlap counts as on. At |Dh| 0.5, an off hour followed by an on
				// hour blends to 0.5 and still receives the full setpoint.
				if (hdata.Tsetp_aqHL == 0) {
					hdata.Tsetp_aqHS = 0;
				} else {
					hdata.Tsetp_aqHS = set_point_heating;
				}
				n++;
			}
		}
	}

	/**
	 * Mirrors the heating method with the cooling profile and setpoint. An off hour stores 100 as
	 * Tsetp_arrHS where heating stores 0.
	 */
	static void createArrData(List<DayData> aDayDataLst, Unit aUnit) {

		UsageProfile profile = aUnit.getRecsData().getProfile(aUnit.getRecsData().mCoolingProfileName);
		double set_point_cooling = aUnit.getRecsData().getCoolingSetPoint();


		double[] arrHLLst = new double[8760];

		int n;
		// marcar horas com arrefecimento ligado
		n = 0;
		for (DayData ddata : aDayDataLst) {
			double[] occProf = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			if (profile != null) {
				UsageProfile.DayUsage dayUsage = RECSAuxCalc.getDayData(ddata.yearDay, profile);
				occProf = dayUsage.hourUsage;
			}
			for (int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata[hh];

				double val = 0;

				if (aUnit.getRecsData().considerAirConditioningWithOccupation()) {
					if (aUnit.getUnitSize().getTotalOccupationForDayHour(ddata.yearDay, hh) > 0) {
						val = 1;
					}
				} else {
					if (occProf[hh] > 0) {
						val = 1;
					}
				}

				hdata.setp_arr = val;
				arrHLLst[n] = hdata.setp_arr;
				n++;
			}
		}

		double arr_hl_0 = 0;
		double arr_hl_1 = 0;
		double arr_hl_2 = 0;
		double arr_hl_3 = 0;
		n = 0;
		int length = arrHLLst.length;
		for (DayData ddata : aDayDataLst) {
			for (int hh = 0; hh < 24; hh++) {
				DayData.HourData hdata = ddata.hdata[hh];
				arr_hl_0 = arrHLLst[n];
				if (n + 1 < length) {
					arr_hl_1 = arrHLLst[n + 1];
				} else {
					arr_hl_1 = 0;
				}
				if (n + 2 < length) {
					arr_hl_2 = arrHLLst[n + 2];
				} else {
					arr_hl_2 = 0;
				}
				if (n + 3 < length) {
					arr_hl_3 = arrHLLst[n + 3];
				} else {
					arr_hl_3 = 0;
				}

				// calculate HS values
				double abs_dh = Math.abs(hdata.Dh);
				if (abs_dh < 1) {
					hdata.Tsetp_arrHL = arr_hl_1 * abs_dh + arr_hl_0 * (1d - abs_dh);
				} else if (abs_dh < 2) {
					hdata.Tsetp_arrHL = arr_hl_2 * (abs_dh - 1d) + arr_hl_1 * (2d - abs_dh);
				} else {
					hdata.Tsetp_arrHL = arr_hl_3 * (abs_dh - 2d) + arr_hl_2 * (3d - abs_dh);
				}

				// Exact zero is required for the off value, so a hour with any on-neighbour share
				// gets the cooling setpoint.
				if (hdata.Tsetp_arrHL == 0) {
					hdata.Tsetp_arrHS = 100;
				} else {
					hdata.Tsetp_arrHS = set_point_cooling;
				}
				n++;
			}
		}
	}


	/**
	 * Absorbed power, taken with the true flag, per unit area. Zero or negative area gives 0
	 * rather than a division.
	 */
	public static double getInternalLightningDensity(AreaElement aBaelm) {
		double dens = 0;
		if (aBaelm.getArea() > 0) {
			dens = aBaelm.getAbsorbedPower(true) / aBaelm.getArea();
		}
		return dens;
	}

	/**
	 * Same density as above scaled by the element's heat load reduction. For example, 300 W over
	 * 50 m² at 0.8 gives 4.8.
	 */
	public static double getLigthningHeatDensity(AreaElement aBaelm) {
		double dens = 0;
		if (aBaelm.getArea() > 0) {
			dens = aBaelm.getAbsorbedPower(true) * aBaelm.getHeatLoadReduction() / aBaelm.getArea();
		}
		return dens;
	}

	/**
	 * Except for SpaceUsageTypeEn.T102, a nonzero illuminance gives illuminance over 100 times
	 * Dpi, for example 500 and 2.5 give 12.5. T102 or zero illuminance falls back to the installed
	 * density without heat reduction.
	 */
	public static double getRefLigthningHeatDensity(AreaElement aBaelm) {
		double ilumn = aBaelm.getIlluminance();
		if (aBaelm.getSpaceType() != SpaceUsageTypeEn.T102 && ilumn != 0) {
			double refIlum = ilumn / 100.0 * aBaelm.getDpi();
			return refIlum;
		}

		return getInternalLightningDensity(aBaelm);
	}
}
