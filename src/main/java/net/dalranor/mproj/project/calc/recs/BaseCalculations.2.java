package net.dalranor.mproj.project.calc.recs;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.ClimaDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Nuts;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.recs.den.WeekDayEn;
import net.dalranor.mproj.project.recs.UnitRecsData;

public class BaseCalculations {

    // copy of the first day, used as the day before the year starts:
    private DayData mDayBefore = null;

    private List<DayData> mCalculations = null;
    private ClimaDBase.NutsClimateHourData[] mNutsHourData = null; // hourly climate data of the site
    private Unit mUnit = null;
    private UnitRecsData mRecsData = null;
    public SheetFC mFc = null;

    /**
     * Builds the yearly day/hour data: climate values adjusted to the site altitude,
     * usage profiles, supply temperature, internal and solar gains and the hourly
     * thermal balance, printing the time taken by each step.
     */
    private void createCalculationData() {
        long start = System.currentTimeMillis();
        mCalculations = new ArrayList<>();
        Project project = Globals.coreWorker.getActiveProject();
        Nuts nuts = project.getConcelho().getNuts(); // get the climate constants from NUTS
        double lambda = 0.0;
        double lambdaREF = 0.0;
        double pi = Math.PI;
        double zone_meridian = 0.0;
        // Only the NUTS with id 29 uses a zone meridian of 15 degrees. Every other site uses 0.
        if (nuts.getId() == 29) {
            zone_meridian = 15.0;
        }
        // Converts degrees to radians and flips the sign, e.g. a longitude of 9.0 gives -0.157
        // rad. The zone meridian below is converted the same way.
        lambda = -(nuts.getLocal_longitude() * pi / 180.0);
        lambdaREF = -(zone_meridian * pi / 180.0);
        int n = 0;
        int hh;
        WeekDayEn lastWday = WeekDayEn.DOMINGO;
        // Each day takes the next 24 entries of mNutsHourData in order, so the array must hold at
        // least 365 * 24 = 8760 hourly records starting at 1 January 00h.
        for (int jday = 0; jday < 365; jday++) {
            // The calendar is always that of 2011, so the year has 365 days and no 29 February.
            Esra.ESRA1_01bResult res = Esra.ESRA1_01b(2011, jday); // it produces day and month for a given 'jday'
            int ddd = res.DayOfTheMonth;
            int mmm = res.MonthNumber;
            double DayAngle = Esra.ESRA1_02(jday);
            double ET = -0.0128 * Math.sin(DayAngle - 0.04887) - 0.165 * Math.sin(2.0 * DayAngle + 0.34383);
            double delta_h = Esra.ESRA1_10(2011, mmm, ddd, lambda, lambdaREF, 1, 3, 25, 10, 31);
            DayData ddata = new DayData();
            ddata.month = mmm;
            ddata.day = ddd;
            ddata.yearDay = jday;

            // Day 0 gets WeekDayEn.next(DOMINGO), and each later day steps on from the day before
            // it.
            ddata.weekDay = WeekDayEn.next(lastWday);
            lastWday = ddata.weekDay;

            // Days 84 to 303 inclusive, counted from 0, are flagged as summer time.
            if ((ddata.yearDay >= 84) && (ddata.yearDay <= 303)) {
                ddata.DST = 1;
            }

            for (hh = 0; hh < 24; hh++) {
                // hdata and hdata_ref start with the same climate values. Later steps change only
                // hdata, except for Temp and Tsup, which are copied to hdata_ref after the shift.
                ddata.hdata[hh] = ddata.new HourData();
                ddata.hdata_ref[hh] = ddata.new HourData();
                ddata.hdata[hh].Ta_REF = mNutsHourData[n].T;
                ddata.hdata[hh].nutsClimateHourData = mNutsHourData[n]; // keep the source climate data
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
        double h_REF = nuts.getZi_ref();
        double h_site = project.getConstAltitude();
        // Altitude difference in km, e.g. a site at 500 m with a reference of 100 m gives 0.4.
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
            ddata.Td_o = 0.0;
            for (hh = 0; hh < 24; hh++) {
                ddata.Td_o += ddata.hdata[hh].Ta_REF;
            }
            ddata.Td_o = ddata.Td_o / 24.0;
        }
        // heating degree-days over the winter months only:
        DD18_Ref = 0.0;
        // Days 0 to 119 (January to April) and 273 to 364 (October to December) are the heating
        // season. The same two ranges must be used in the search loop below.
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
        // The starting guess is the altitude change of the degree-days spread as if over 200
        // heating days. The sign is negative because more degree-days need colder days.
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
            // A positive difference means the shifted days still give too few degree-days, so the
            // shift is made colder by 0.020. A negative difference means too many, so it is made
            // warmer by 0.018.
            DDdiff = actualDD18 - DDdiff;
            if (DDdiff > 0.0) {
                del_T = del_T - 0.020;
            } else if (DDdiff < 0.0) {
                del_T = del_T + 0.018;
            } else {
                del_T = 0.0;
            }
        } while (!(DDdiff < 2.0));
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
        // Days 151 to 272 are June to September, so nd ends at 122. For these days Td_o is
        // overwritten with the mean of the shifted Temp.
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
        // The profile steps fill per-hour fields such as ocupHS, iluHS, equiHS, ventiHS, caudalHS
        // and the set points. The steps below read these fields, so the profiles must run first.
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
        // The day before is a copy of day 0 taken after the profiles, the temperature shift and
        // Tsup are set. Running the balance over it first brings the mass temperature near a
        // steady state before 1 January.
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
            // The day before gets its gains in its own loop because it is a separate object from
            // day 0.
            DayData.HourData hdata = mDayBefore.hdata[hh];
            hdata.Qint_equi = hdata.equiHS;
            hdata.Qint_ilum = hdata.iluHS;
            hdata.Qint_ocu = hdata.ocupHS;
            hdata.Qint = hdata.Qint_equi + hdata.Qint_ilum + hdata.Qint_ocu;
            // Only half of the total internal gain is passed on to the balance as Qi.
            hdata.Qi = 0.5 * hdata.Qint;
        }
        for (DayData ddata : mCalculations) {
            for (hh = 0; hh < 24; hh++) {
                DayData.HourData hdata = ddata.hdata[hh];
                // The reference scenario keeps the same outdoor and supply temperatures as the
                // main one.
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
            // Above 300 the window factor from getWinAeffT is used, otherwise the one from
            // getWinAeffTp. The chosen factor plus the surroundings factor is then multiplied by
            // the radiation of that orientation. The nine orientations below follow the same rule.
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

            // Total solar gain is the sum of the horizontal and the eight facade orientations.
            hdata.Qsol = hdata.Qsol_h + hdata.Qsol_N + hdata.Qsol_NE + hdata.Qsol_E
                    + hdata.Qsol_SE + hdata.Qsol_S + hdata.Qsol_SW + hdata.Qsol_W + hdata.Qsol_NW;
        }
        // Same solar rule as for the day before, applied to every hour of the year.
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
            // The share am / at of the gains goes to the mass node. The share htrw / (9.1 * at) is
            // also taken out of the surface share Qs.
            hdata.Qm = (am / at) * (hdata.Qi + hdata.Qsol);
            hdata.Qs = (1.0 - (am / at) - (htrw / (9.100000 * at))) * (hdata.Qi + hdata.Qsol);
            // caudalHS is divided by 3600, converting the flow to a per-second basis before
            // multiplying by density and heat capacity.
            hdata.Hve = ra * ca * hdata.caudalHS / 3600.0;
            // Htr1 is ventilation and htris in series. Htr2 adds the windows in parallel. Htr3
            // puts that in series with htrms.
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
        double qhc10ndref = qhc10nd;

        double cm = mRecsData.getCm();

        // mass temperature at the end of the previous hour:
        double last_Tm_t3 = mRecsData.getTmti1();

        for (hh = 0; hh < 24; hh++) {
            DayData.HourData hdata = mDayBefore.hdata[hh];

            // 1: with qhcnd
            hdata.Qm_tot1 = hdata.Qm + (htrem * hdata.Temp) +
                    (hdata.Htr3 / hdata.Htr2) * (hdata.Qs +
                    htrw * hdata.Temp + hdata.Htr1 * (((hdata.Qi + qhcnd) / hdata.Hve) + hdata.Tsup));
            // New mass temperature from the previous one over a one-hour step of cm / 3600. The
            // heat-loss term is split half on the old value and half on the new one.
            hdata.Tm_t1 = (last_Tm_t3 * (cm / 3600.0 - 0.5 * (hdata.Htr3 + htrem)) +
                    hdata.Qm_tot1) / (cm / 3600.0 + 0.5 * (hdata.Htr3 + htrem));
            // The mass temperature used for the hour is the mean of its start and end values.
            hdata.Tm1 = (hdata.Tm_t1 + last_Tm_t3) / 2.0;
            hdata.Ts1 = (htrms * hdata.Tm1 + hdata.Qs + htrw * hdata.Temp +
                    hdata.Htr1 * (hdata.Tsup + (hdata.Qi + qhcnd) / hdata.Hve)) /
                    (htrms + htrw + hdata.Htr1);
            hdata.Ti1 = (htris * hdata.Ts1 + hdata.Hve * hdata.Tsup + hdata.Qi + qhcnd) / (htris + hdata.Hve);
            // Operative temperature weights the surface node by 0.7 and the air node by 0.3.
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
            // Run 2 starts from the same last_Tm_t3 as run 1. Only run 3 moves the mass state
            // forward.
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
                // Linear interpolation between runs 1 and 2. Scaling by qhc10ndref matches exactly
                // when qhcnd is 0. Example: Ti1 = 16, Ti2 = 21 and Tset = 20 give 0.8 *
                // qhc10ndref. The result is negative when cooling is needed.
                hdata.QHC_nd_un = qhc10ndref * (hdata.Tset - hdata.Ti1) / (hdata.Ti2 - hdata.Ti1);
            }

            // Positive (heating) power is scaled by Tsetp_aqHL, negative (cooling) power by
            // Tsetp_arrHL.
            hdata.QHC_cor = hdata.QHC_nd_un * hdata.Tsetp_aqHL;
            if (hdata.QHC_nd_un < 0.0) {
                hdata.QHC_cor = hdata.QHC_nd_un * hdata.Tsetp_arrHL;
            }

            // The corrected power is split by sign. At most one of QH_nd_un and QC_nd_un is
            // non-zero in any hour.
            hdata.QH_nd_un = 0.0;
            if (hdata.QHC_cor > 0.0) {
                hdata.QH_nd_un = hdata.QHC_cor;
            }

            hdata.QC_nd_un = 0.0;
            if (hdata.QHC_cor < 0.0) {
                hdata.QC_nd_un = hdata.QHC_cor;
            }

            // H_QH, H_QC and H_venti are 0/1 flags for hours with heating, cooling or ventilation.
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
            // Updated before Ts3 is computed, which is safe because Tm3 already holds the averaged
            // value.
            last_Tm_t3 = hdata.Tm_t3;
            hdata.Ts3 = (htrms * hdata.Tm3 + hdata.Qs + htrw * hdata.Temp +
                    hdata.Htr1 * (hdata.Tsup + (hdata.Qi + hdata.QHC_cor) / hdata.Hve)) /
                    (htrms + htrw + hdata.Htr1);
            hdata.Ti3 = (htris * hdata.Ts3 + hdata.Hve * hdata.Tsup + hdata.Qi + hdata.QHC_cor) / (htris + hdata.Hve);
            hdata.Top3 = 0.3 * hdata.Ti3 + 0.7 * hdata.Ts3;
        }

        // Same three-run balance as for the day before, in calendar order. The order of the loops
        // matters because last_Tm_t3 links consecutive hours.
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

                // Reset every hour so that a set point from the previous hour does not carry over.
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
                // Only this line advances the mass state. Runs 1 and 2 of the next hour start from
                // here.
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
}
