/*
 * Runs regulatory and completeness checks on a building project and its units. Each check builds
 * its own list of PVerificationResult entries, each flagged ERROR or WARNING with a Portuguese
 * message, and the list is empty when the check passes. The checks read a unit's surroundings,
 * windows, ventilation, technical systems, improvement measures and texts, and compare values with
 * limits from DL118Limits. The calculation checks also read result sheets and RECS results from
 * the shared Globals.coreWorker.projectCalculator, so that calculator must already hold results
 * for the unit being checked. Callers can merge lists and pass them to hasError to see whether any
 * blocking error was found.
 */
package net.dalranor.mproj.project.calc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.People;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.calc.recs.BaseCalculations;
import net.dalranor.mproj.project.calc.reh.SheetE;
import net.dalranor.mproj.project.calc.reh.SheetF;
import net.dalranor.mproj.project.calc.reh.SheetG;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.mproj.ventilation.den.VentilationCalcMethodEn;
import net.dalranor.utils.DMath;

/**
 * Holds only static methods and two constants and keeps no state of its own, so checks can be
 * called separately and their lists combined by the caller.
 */
public class ProjectVerificator {
    
    /**
     * Severity codes stored in PVerificationResult.mResult; only ERROR makes hasError return true,
     * while WARNING entries are advisory.
     */
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    
    /**
     * One finding of a check: a severity code, which the checks below always set to ERROR or
     * WARNING, and the user-facing message.
     */
    public static class PVerificationResult {
        
        public int mResult = 0;
        public String mMesssage = "";
        
        /**
         * Private, so only the checks in the enclosing class can create results.
         */
        private PVerificationResult(int aR, String aM) {
            this.mResult = aR;
            this.mMesssage = aM;
        }
    }
    
    /**
     * Flags planar thermal-bridge-like surroundings whose U is above 0.90 and which are not tied
     * to any external normal surrounding of their associated solution. A set solution name that
     * matches nothing in the unit gives a warning. A missing name gives an error, because such a
     * high U needs an associated solution. Nothing is reported when a matching surrounding exists.
     */
    public static List<PVerificationResult> checkThermalBridge(Unit aUnit) {
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // ====================== verify surroundings ===================
        List<Surrounding> surr_lst = aUnit.getSurroundingLst();
        for (Surrounding surr: surr_lst) {                    
            
            // Blind boxes are checked here together with thermal bridges, beams and columns.
            if (surr.getType() == SurroundingTypeEn.THERMAL_BRIDGE
                    || surr.getType() == SurroundingTypeEn.BEAM
                    || surr.getType() == SurroundingTypeEn.COLUMN
                    || surr.getType() == SurroundingTypeEn.BLIND_BOX) {
                
                // Bridges at or below 0.90 need no associated solution: U = 0.90 is skipped, while
                // U = 0.91 goes on to the lookup.
                if (surr.getCalculationU() <= 0.90) continue;
                
                String main_sol_name = surr.getThermalBridgeAssociatedSurr();
                // Looks up NORMAL surroundings at EXTERNAL position that use the associated
                // solution name; an empty result means no surrounding in the unit carries that
                // solution.
                List<List<Surrounding>> main_surr_lst = aUnit.getSurroundingsForSolution(main_sol_name, SurroundingTypeEn.NORMAL, null, SurroundingPlacePosEn.EXTERNAL);
                
                if (main_surr_lst.size() == 0) {
                    
                    // A null or empty name means there is no association, which is the error case
                    // below; a non-empty name that matches nothing is only a warning.
                    if (main_sol_name != null && !main_sol_name.isEmpty()) {
                    
                        String str = "A ponte térmica plana ("+ surr.getName() +") está associada com a solução de envolvente ("+main_sol_name;
                        str += ") mas a não existem envolventes com essa solução na fracção";
                        PVerificationResult res = new PVerificationResult(WARNING, str);
                        error.add(res);
                    }
                    else {
                        
                        String str = "A ponte térmica plana ("+ surr.getName() +") não está associada a nenhuma solução de envolvente. Como possui um U > 0.9 W/(m2.ºC) é necessário especificar a solução associada.";
                        PVerificationResult res = new PVerificationResult(ERROR, str);
                        error.add(res);
                    }
                }
            }
        
        }
        
        return error;
    }
    
    /*
     * Verifies maximum surrounding U
     */
    public static List<PVerificationResult> checkMaxUSurrounding(Unit aUnit) {
        
        // Compares each surrounding's calculation U with its DL118 maximum, both rounded to two
        // decimals, and adds one error for each surrounding above the limit. Doors and
        // surroundings without a positive limit are skipped.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // ====================== verify surroundings ===================
        List<Surrounding> surr_lst = aUnit.getSurroundingLst();
        for (Surrounding surr: surr_lst) {                    

            double max_u = 0.0;
            
            // in big remodeling, the DL118 limits only apply if some alteration was done to surroundings
            if (aUnit.getProject().getProcessType() == ProcessTypeEn.BIG_REMODELIG && !surr.isSurrChanged()) {
                        
                // For an unchanged surrounding in a big remodeling, the limit becomes the
                // surrounding's own U. Both values are then rounded the same way, so surr_u can
                // never exceed it and no error follows.
                max_u = surr.getCalculationU();
            }
            else {
                
                max_u = DL118Limits.getSurroundingMaxU(aUnit, surr);
            }
            
            // Both sides are rounded before comparing, so excesses below the second decimal pass:
            // U = 0.504 and a limit of 0.50 both become 0.50, which is not greater.
            double surr_u = DMath.roundf(surr.getCalculationU(), 2);
            max_u = DMath.roundf(max_u, 2);
            
            if (surr_u > max_u) {
                
                // Doors are excluded only after the comparison, so a door above its limit still
                // produces no error.
                if (surr.getType() == SurroundingTypeEn.DOOR) continue;
                // A limit of zero or less is treated as no limit for this surrounding.
                if (max_u <= 0.0) continue;
                
                String str = "O valor U da envolvente ("+ surr.getName() +") é superior ao máximo regulamentar ("+max_u+")";
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);
            }
        }
        
        return error;
    }
    
    /*
     * Verifies if the window gtfofs has a value above the maximum
     */
    public static List<PVerificationResult> checkMaxGWindow(Unit aUnit) {
        
        // Computes gt.Fo.Ff for each window as getFsv(false) times getGt(false), rounded to two
        // decimals. It adds an error when the value exceeds the window's rounded DL118 maximum.
        // For example, fsv 0.80 and gt 0.50 give 0.40, which fails against a limit of 0.35.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // ====================== verify windows ===================
        List<Window> window_lst = aUnit.getWindows();
        for (Window win: window_lst) {                    
            
            double fsv = win.getFsv(false);
            double gtFoFf = DMath.roundf(fsv*win.getGt(false), 2);
            
            double vmax = 0.0;
            
            // in big remodeling, the DL118 limits only apply if some alteration was done to windows
            if (aUnit.getProject().getProcessType() == ProcessTypeEn.BIG_REMODELIG && !win.isWindowChanged()) {
                        
                // Setting the limit one unit above the window's own value makes the comparison
                // pass for every unchanged window in a big remodeling.
                vmax = gtFoFf + 1.0;
            }
            else {
                
                vmax = DL118Limits.getMaxWindowGtFoFf(win);
            }
            
            vmax = DMath.roundf(vmax, 2);
            
            if (gtFoFf > vmax) {
                
                // A limit of zero or less is treated as no limit for this window.
                if (vmax <= 0.0) continue;
                
                String str = String.format("O valor gt.Fo.Ff (%s) é superior ao máximo regulamentar (%s)", win.getName(), vmax);
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);

            }
        }
        
        
        return error;
    }
    
    /*
     * Check if the unit IEEs is lower than the maximum
     */
    public static List<PVerificationResult> checkRECSIEEsLimit(Unit aUnit) {
        
        // Applies only to ESSC units; every other unit type gets an empty list. The verified value
        // and the limit both come from DL118Limits.getRecsIndicators, and an error is added only
        // when a positive limit is exceeded.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // ====================== verify calculations ===================
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
                    
        if (aUnit.getUnitType() == UnitTypeEn.ESSC) {
            
            SurroundingKernel.ZoneConfig zconf = SurroundingKernel.getZoneConfig(aUnit);
            
            DL118Limits.RecsIndicatorLimits limits = DL118Limits.getRecsIndicators(aUnit);
            
            double ieesVer = limits.mIeesVer;
            double ieesMax = limits.mIeesLimit;
            
            if (ieesMax > 0.0 && ieesVer > ieesMax) {
                
                // The multiplier is used only in the message and is the limit divided by the
                // reference value; for example, a limit of 150 with IEEs,ref 100 gives 1.5.
                double mult = DMath.roundf(ieesMax/limits.mIeesRef, 2);
                
                String baseStr = "O valor de IEEs (%s) é superior ao limite de %s x IEEs,ref (%s)";
                // From the July 2021 calculation model onward, the message names the fossil IEE
                // indicator instead of IEEs, but the same two fields are compared.
                if (zconf.mCalculationModel.toValue() >= CalculationModelEn.eJUL_2021.toValue())
                    baseStr = "O valor de IEEfossil,s (%s) é superior ao limite de %s x IEEs,ref (%s)";
                
                String str = String.format(baseStr, ieesVer, mult, ieesMax);
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);

            }
        }
        
        return error;
    }
    
    /*
     * Check if the unit NIC is lower than allowed
     */
    public static List<PVerificationResult> checkNICLimit(Unit aUnit) {
        
        // Applies to every unit type except ESSC and reads Nic and Ni from SheetE of the shared
        // calculator, so that sheet must already hold this unit's results. DL118Limits.getMaxNic
        // derives the limit from the zone configuration and Ni, and the result is rounded to two
        // decimals.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // ====================== verify calculations ===================
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
                    
        if (aUnit.getUnitType() != UnitTypeEn.ESSC) {
            
            SurroundingKernel.ZoneConfig zconf = SurroundingKernel.getZoneConfig(aUnit);
            
            SheetE sheetE = calculator.getSheetE();
        
            double nic = sheetE.getNic(true);
            double ni = sheetE.getNi(true);
            double nicLimit = DMath.roundf(DL118Limits.getMaxNic(zconf, ni), 2);
            // The ratio appears only in the message; Ni = 50 with a limit of 60 gives 1.2 x Ni.
            double mult = DMath.roundf(nicLimit / ni, 2);

            if (nic > nicLimit) {
                
                // A limit of zero or less disables the check. Nothing has been added to the list
                // at this point, so returning it reports no finding.
                if (nicLimit <= 0.0) return error;

                String str = String.format("O valor de Nic (%s) é superior ao limite de %s x Ni (%s)", nic, mult, nicLimit);
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);

            }
        }
        
        return error;
    }
    
    /*
     * Check if the unit NVC is lower than allowed
     */
    public static List<PVerificationResult> checkNVCLimit(Unit aUnit) {
        
        // Same scheme as checkNICLimit but for cooling: it reads Nvc and Nv from SheetF of the
        // shared calculator and uses DL118Limits.getMaxNvc. ESSC units are skipped.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // ====================== verify calculations ===================
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
                    
        if (aUnit.getUnitType() != UnitTypeEn.ESSC) {
            
            SurroundingKernel.ZoneConfig zconf = SurroundingKernel.getZoneConfig(aUnit);
            
            SheetF sheetF = calculator.getSheetF();
        
            double nvc = sheetF.getNvc(true);
            double nv = sheetF.getNv(true);
            double nvcLimit = DMath.roundf(DL118Limits.getMaxNvc(zconf, nv), 2);
            // The ratio is shown in the message only; for example, Nv = 20 and a limit of 20 give
            // 1.0 x Nv.
            double mult = DMath.roundf(nvcLimit / nv, 2);

            if (nvc > nvcLimit) {
                
                // A limit of zero or less disables the check; the list is still empty here.
                if (nvcLimit <= 0.0) return error;

                String str = String.format("O valor de Nvc (%s) é superior ao limite a %s x Nv (%s)", nvc, mult, nvcLimit);
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);

            }
        }
        
        return error;
    }
    
    /*
     * Check if the unit NTC is lower than allowed
     */
    public static List<PVerificationResult> checkNtcLimit(Unit aUnit) {
        
        // Same scheme for total primary energy: it reads Ntc and Nt from SheetG of the shared
        // calculator and gets the limit from DL118Limits.getNtcLimit. Only non-ESSC units are
        // checked.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // ====================== verify calculations ===================
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
                    
        if (aUnit.getUnitType() != UnitTypeEn.ESSC) {
            
            SurroundingKernel.ZoneConfig zconf = SurroundingKernel.getZoneConfig(aUnit);
            
            SheetG sheetG = calculator.getSheetG();
        
            double ntc = sheetG.getNtc(true);
            double nt = sheetG.getNt(true);
            double ntcLimit = DMath.roundf(DL118Limits.getNtcLimit(zconf, nt), 2);
            // The ratio is shown in the message only; for example, Nt = 80 and a limit of 80 give
            // 1.0 x Nt.
            double mult = DMath.roundf(ntcLimit / nt, 2);

            if (ntc > ntcLimit) {
                
                // A limit of zero or less disables the check, and the still-empty list is
                // returned.
                if (ntcLimit <= 0.0) return error;

                String str = String.format("O valor de Ntc (%s) é superior ao limite do %s x Nt (%s)", ntc, mult, ntcLimit);
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);
            }
        }
        
        return error;
    }
    
    /*
     * Check if the renewable energy is higher than the minimal
     */
    public static List<PVerificationResult> checkErenMinimalValue(Unit aUnit) {
        
        // EHSC units compare the affected renewable energy with its minimum from the REH
        // indicators. Every other unit type compares RENcs with its minimum from the RECS
        // indicators. A minimum of zero or less disables the check, and only values strictly below
        // the minimum fail.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // ====================== verify calculations ===================
        SurroundingKernel.ZoneConfig zconf = SurroundingKernel.getZoneConfig(aUnit);
        
        if (aUnit.getUnitType() == UnitTypeEn.EHSC) {
            
            DL118Limits.RehIndicatorLimits limits = DL118Limits.getRehIndicators(aUnit);
            
            if (limits.mErenAffectedMin > 0.0 && limits.mErenAffectedMin > limits.mErenAffected) {
                
                String str = String.format("O valor da Energia Renovável (%s) é inferior ao limite mínimo de %s", limits.mErenAffected, limits.mErenAffectedMin);
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);

            }
        }
        else {
            
            DL118Limits.RecsIndicatorLimits limits = DL118Limits.getRecsIndicators(aUnit);
            
            if (limits.mRencsMin > 0.0 && limits.mRencsMin > limits.mRencs) {
                
                String str = String.format("O valor da Energia Renovável (%s) é inferior ao limite mínimo de %s", limits.mRencs, limits.mRencsMin);
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);
            }
        }
        
        
        return error;
    }
    
    /*
     * Check if the unit energy class is higher than the minimum
     */
    public static List<PVerificationResult> checkClasseLimit(Unit aUnit) {
        
        // Derives the unit's energy class from a ratio and adds an error when the class is below
        // the minimum for the process type and zone. Non-ESSC units use Ntc/Nt from SheetG; ESSC
        // units take R directly from the RECS results.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // ====================== verify calculations ===================
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
        Project project = aUnit.getProject();
        SurroundingKernel.ZoneConfig zconf = SurroundingKernel.getZoneConfig(aUnit);
        
        double rel = 0.0;
        
        if (aUnit.getUnitType() != UnitTypeEn.ESSC) {
            
            // final fraction class
            SheetG sheetG = calculator.getSheetG();
            double ntc = sheetG.getNtc(true);
            double nt = sheetG.getNt(true);
            // A zero Nt is replaced by a tiny value so the ratio stays finite; with a positive Ntc
            // this gives a very large ratio.
            if (nt == 0.0) nt = 0.00001;
            // Example: Ntc 45 and Nt 60 give a ratio of 0.75.
            rel = DMath.roundf(ntc/nt, 2);
        }
        else {
            
            rel = calculator.getRecsResults().getR();
        }
        
        String cf = "F";
        // The class scale depends on unit type: EHSC ratios go through
        // ProjectData.getFractionClass, and all others through BaseCalculations.getClasse. The
        // initial "F" is always overwritten.
        if (aUnit.getUnitType() == UnitTypeEn.EHSC) cf = ProjectData.getFractionClass(rel);
        else cf = BaseCalculations.getClasse(rel);
        
        // Big remodeling uses one threshold for every unit type and ignores the nZEB rule: classes
        // D to G fail, and C or better passes.
        if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG) {
            
            // Every class below C, down to G, fails the big remodeling check.
            if (Arrays.asList("D", "E", "F", "G").contains(cf)) {
                
                String str = String.format("A classe energética é inferior a C (%s)", cf);
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);
            }
        }
        else {
            
            // Under nZEB limits for the zone, EHSC units must reach A, so B, B- and lower fail,
            // while other units must reach B, so B- and lower fail. Outside nZEB, C or lower fails
            // for all unit types. Classes absent from these lists, such as A, pass.
            if (ProjectData.isNZEBLimit(zconf)) {
            
                if (aUnit.getUnitType() == UnitTypeEn.EHSC) {
                
                    if (Arrays.asList("B", "B-", "C", "D", "E", "F", "G").contains(cf)) {

                        String str = String.format("A classe energética é inferior a A (%s)", cf);
                        PVerificationResult res = new PVerificationResult(ERROR, str);
                        error.add(res);
                    }
                }
                else {
                    
                    if (Arrays.asList("B-", "C", "D", "E", "F", "G").contains(cf)) {

                        String str = String.format("A classe energética é inferior a B (%s)", cf);
                        PVerificationResult res = new PVerificationResult(ERROR, str);
                        error.add(res);
                    }
                }
            }
            else {

                if (Arrays.asList("C", "D", "E", "F", "G").contains(cf)) {

                    String str = String.format("A classe energética é inferior a B- (%s)", cf);
                    PVerificationResult res = new PVerificationResult(ERROR, str);
                    error.add(res);
                }
            }
        }
        
        return error;
    }
    
    /*
     * Check if the flow from ventilation is higher than verification flow
     */
    public static List<PVerificationResult> checkVentilationResult(Unit aUnit) {
        
        // Returns at once for existing-building processes. EHSC units have their EN 15242 air
        // change rate checked against a minimum. Other units have a flow compared with the RECS
        // verification flow, and natural ventilation is also checked against the prescriptive
        // flow, so up to two errors can be returned.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        Project project = aUnit.getProject();
        
        // ========================= is existent project ==================
        if (project.getProcessType() == ProcessTypeEn.EXISTENT) return error;
        
        Ventilation vent = aUnit.getVentilation();
        VentilationEN15242 ven15242 = vent.getVen15242();
        
        if (aUnit.getUnitType() == UnitTypeEn.EHSC) {
        
            
            
            // Without an EN 15242 result, or when the calculation method is OTHER, EHSC units are
            // not checked at all.
            if (ven15242 != null && vent.getVcalcMethod() != VentilationCalcMethodEn.OTHER) {
                
                double rph_ver = DMath.roundf(ven15242.getRph(true), 2);
                double minRph = 0.4;
                // From the July 2021 calculation model onward, the minimum rises from 0.4 to 0.5
                // air changes per hour; a rate of 0.45 fails under the newer model and passes
                // under the older one.
                if (AddonsKernel.getCalculationMethod(aUnit).toValue() >= CalculationModelEn.eJUL_2021.toValue()) minRph = 0.5;
                
                if (rph_ver < minRph) {

                    String str = String.format("O caudal de verificação da ventilação é inferior a %s rph (%s)", minRph, rph_ver);
                    // The same shortfall is only a warning in a big remodeling and an error in any
                    // other process that reaches this point.
                    if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG) {
                        PVerificationResult res = new PVerificationResult(WARNING, str);
                        error.add(res);
                    }
                    else {
                    
                        PVerificationResult res = new PVerificationResult(ERROR, str);
                        error.add(res);
                    }
                }
            }
        }
        else {
            
            // The verification flow is rounded to one decimal; the flow compared with it comes
            // from one of the three sources chosen below.
            double verification_flow = DMath.roundf(aUnit.getRecsData().getVentilationVerificationFlow(), 1);
            double flow = 0.0;
            
            if (ven15242 != null && vent.getVcalcMethod() != VentilationCalcMethodEn.OTHER) {
                
                double baseRph = ven15242.getRph();
                
                // With an EN 15242 result, the flow is the base rate times the unit volume; for
                // example, 0.6 per hour and a volume of 250 give 150.0.
                flow = DMath.roundf(baseRph * aUnit.getVolume(), 1);
            }
            else {
                
                if (vent.hasMechanicalVentilation()) {

                    // With mechanical ventilation, the flow is the sum of insufflation and
                    // infiltration with the system on, and this sum is not rounded.
                    flow = vent.mecOnInsufflation + vent.mecOnInfiltration;
                }
                else {

                    // For natural ventilation, the compared flow is the infiltration without
                    // occupancy. The infiltration with occupancy is tested separately against the
                    // prescriptive maximum flow through DMath.areEqualLessThan with a 0.1
                    // tolerance, and a failed test gives its own error.
                    flow = vent.mecOffInfiltrationWithoutOcc;
                    double prescriptiveFlow = aUnit.getRecsData().getMaxPrescriptiveFlow();
                    if (!DMath.areEqualLessThan(vent.mecOffInfiltrationWithOcc, prescriptiveFlow, 0.1)) {

                        String str = String.format("O caudal da infiltração com ocupação deverá ser igual ao do método prescritivo (%s)", prescriptiveFlow);
                        PVerificationResult res = new PVerificationResult(ERROR, str);
                        error.add(res);
                    }
                }
            }
            
            // Only a strictly lower flow fails; a flow equal to the verification flow passes.
            if (flow < verification_flow) {
                
                String str = String.format("O caudal da ventilação é inferior ao caudal mínimo de verificação %s > %s", flow, verification_flow);
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);
            }
        }
        
        return error;
    }
    
    /*
     * Check if the window is discounted to multiple surroundings
     */
    public static List<PVerificationResult> checkDiscountWindowNumber(Unit aUnit) {
        
        // Adds a warning each time a discounted window name appears again across the surroundings'
        // discount lists, so a window listed in three surroundings yields two warnings. Names are
        // compared with equals, so names that differ in case count as different windows.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // ============================== get all discounted windows ================
        List<Object[]> dis_win = new ArrayList<Object[]>();
        List<Surrounding> surr_lst = aUnit.getSurroundingLst();
        for (Surrounding surr: surr_lst) {                    
           
            List<String> wlst = surr.getDiscountWindowLst();
            for (String win: wlst) {
                
                boolean exists = false;
                for (Object[] exwin: dis_win) {
                    
                    if (win.equals((String)exwin[0])) {

                        exwin[1] = ((int)exwin[1]) + 1;

                        exists = true;
                        
                        // show warning of double discount
                        String str = String.format("A janela (%s) é descontada a diversas envolventes", win);
                        PVerificationResult res = new PVerificationResult(WARNING, str);
                        error.add(res);
                    }
                }

                // The first sighting only records the name and produces no warning.
                if (!exists) {
                    
                    Object[] row = {win, 1};
                    dis_win.add(row);
                }
                
            }
        }
        
        return error;
    }
    
    /*
     * Check if the surrounding is discounted to multiple surroundings
     */
    public static List<PVerificationResult> checkDiscountSurroundingNumber(Unit unit) {
        
        // Works like checkDiscountWindowNumber but over the names of discounted surroundings and
        // discounted thermal bridges together. A name discounted once as a surrounding and once as
        // a thermal bridge therefore also counts as a repeat.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        
        // ========================== get all discounts ====================
        List<Object[]> dis_surr = new ArrayList<Object[]>();
        List<Surrounding> surr_lst = unit.getSurroundingLst();
        
        for (Surrounding surrounding: surr_lst) {                    
            // Copying into a new list lets thermal bridge names be appended without adding them to
            // the list the surrounding returned.
            List<String> slst = new ArrayList<String>(surrounding.getDiscountSurroundingsLst());
            List<String> tblst = surrounding.getDiscountThermalBridgesLst();
            for (String tb: tblst) {
                
                slst.add(tb);
            }
            
            for (String surr: slst) {
                
                boolean exists = false;
                
                for (Object[] exsurr: dis_surr) {
                    
                    if (surr.equals((String)exsurr[0])) {

                        exsurr[1] = ((int)exsurr[1]) + 1;

                        exists = true;
                        
                        // show warning
                        String str = String.format("A envolvente (%s) é descontada a diversas envolventes", surr);
                        PVerificationResult res = new PVerificationResult(WARNING, str);
                        error.add(res);
                    }
                }
                
                if (!exists) {
                    
                    Object[] row = {surr, 1};
                    dis_surr.add(row);
                }
            }
        }
        
        return error;
    }
    
    /*
     * Check if all discounted windows are existent
     */
    public static List<PVerificationResult> checkWindowDiscount(Unit unit) {
        
        // Collects each distinct discounted window name across all surroundings, then adds one
        // error for each name that getWindowByName cannot find in this unit. A name discounted
        // several times gives at most one error.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // ============================== get all discounted windows ================
        List<String> dis_win = new ArrayList<String>();
        List<Surrounding> surr_lst = unit.getSurroundingLst();
        for (Surrounding surr: surr_lst) {                    
           
            List<String> wlst = surr.getDiscountWindowLst();
            for (String win: wlst) {
                
                // The contains test keeps each name once, so later lookups and errors are not
                // duplicated.
                if (!dis_win.contains(win)) dis_win.add(win);
            }
        }
        
        // go trought each window an check if it exists
        for (String win: dis_win) {
            
            Window window = unit.getWindowByName(win);
            if (window == null) {
                
                String str = String.format("A janela (%s) é descontada a uma envolvente mas não está definida", win);
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);
            }
        }
        
        return error;
    }
    
    /*
     * Check if all discounted surroundings are existent
     */
    public static List<PVerificationResult> checkSurroundingDiscount(Unit unit) {
        
        // Same approach for discounted surroundings and thermal bridges. Both are resolved through
        // getSurroundingByName, so a discounted thermal bridge passes only if a surrounding with
        // that name exists.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // ============================== get all discounted surroundings ================
        List<String> dis_surr = new ArrayList<String>();
        List<Surrounding> surr_lst = unit.getSurroundingLst();
        for (Surrounding surrounding: surr_lst) {                    
           
            // Copied for the same reason as in checkDiscountSurroundingNumber: appending bridge
            // names must not change the surrounding's own list.
            List<String> slst = new ArrayList<String>(surrounding.getDiscountSurroundingsLst());
            List<String> tblst = surrounding.getDiscountThermalBridgesLst();
            for (String tb: tblst) {
                
                slst.add(tb);
            }
            
            for (String surr: slst) {
                
                if (!dis_surr.contains(surr)) dis_surr.add(surr);
            }
        }
        
        // go trought each surrounding an check if it exists
        for (String surr: dis_surr) {
            
            Surrounding surrounding = unit.getSurroundingByName(surr);
            if (surrounding == null) {
                
                String str = String.format("A envolvente (%s) é descontada a outra envolvente mas não está definida", surr);
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);
            }
        }
        
        return error;
    }
    
    /*
     * Check if windows exists
     */
    public static List<PVerificationResult> checkWindowsExists(Unit unit) {
        
        // Adds one warning when the unit has no windows at all.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        List<Window> win_lst = unit.getWindows();
        if (win_lst.size() == 0) {
            
            String str = "A fracção não possui janelas definidas";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /*
     * Check if surroundings exists
     */
    public static List<PVerificationResult> checkVerticalSurroundingsExists(Unit unit) {
        
        // Stops at the first vertical surrounding; a single one is enough to pass.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        boolean exists = false;
        
        List<Surrounding> surr_lst = unit.getSurroundingLst();
        for (Surrounding surr: surr_lst) {
            
            if (surr.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL) {
                
                exists = true;
                break;
            }
        }
            
        if (!exists) {
            
            String str = "A fracção não possui envolventes verticais";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /*
     * Check if a linear thermal bridge exists
     */
    public static List<PVerificationResult> checkLinearThermalBridgeExists(Unit unit) {
    
        // The rule depends on unit type. EHSC units must define at least one linear thermal
        // bridge, and an error is added when none exists. For other unit types, any linear thermal
        // bridge that is present only raises a warning that it is not needed.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        List<LinearThermalBridge> ltb_lst = unit.getTLBridgeLst();
        if (unit.getUnitType() == UnitTypeEn.EHSC) {
            
            if (ltb_lst.size() == 0) {
            
                String str = "Não estão definidas pontes térmicas lineares";
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);
            }
        }
        else {
            
            if (ltb_lst.size() > 0) {
            
                String str = "Não é necessário especificar pontes térmicas lineares para o RECS";
                PVerificationResult res = new PVerificationResult(WARNING, str);
                error.add(res);
            }
        }
        
        return error;
    }
    
        /*
     * Check if a thermal bridge is defined
     */
    public static List<PVerificationResult> checkThermalBridgeExists(Unit unit) {
    
        // Counts thermal bridges, beams and columns as planar thermal bridges. Unlike
        // checkThermalBridge, blind boxes do not count, so a unit whose only such elements are
        // blind boxes still gets the warning.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        List<Surrounding> tb_lst = unit.getSurroundingLst();
            
        boolean tb_exists = false;
        for (Surrounding surrounding: tb_lst) {
            
            if (surrounding.getType() == SurroundingTypeEn.THERMAL_BRIDGE 
                    || surrounding.getType() == SurroundingTypeEn.BEAM 
                    || surrounding.getType() == SurroundingTypeEn.COLUMN){
                
                tb_exists = true;
                break;
            }
        }

        if (!tb_exists) {
            
            String str = "Não estão definidas pontes térmicas planas";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /*
     * Check if a not heated place exists
     */
    public static List<PVerificationResult> checkNHPlaceExists(Unit unit) {
    
        // Adds a warning when the unit defines no unheated spaces.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        List<NHPlace> nhp_lst = unit.getNotHeatedPlaceLst();
            
        if (nhp_lst.size() == 0) {

            String str = "Não estão definidos locais não aquecidos";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /**
     * Check if the maximum u is respected
     */
    public static List<PVerificationResult> checkMaxUWindow(Unit unit) {
    
        // Compares each window's Uwdn, rounded to two decimals, with its DL118 maximum as
        // returned. A maximum of zero or less skips the window, and each failing window adds its
        // own error.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        Project project = unit.getProject();

        List<Window> wlst = unit.getWindows();
        for (Window window: wlst) {
            
            double umax = DL118Limits.getWindowUMax(window);
            double uwdn = DMath.roundf(window.getUwdn(), 2);
            if (umax > 0.0 && uwdn > umax) {
                
                String str = String.format("A janela (%s) possui um Uwdn (%s) superior ao máximo regulamentar (%s)", window.getName(), uwdn, umax);
                PVerificationResult res = new PVerificationResult(ERROR, str);
                error.add(res);
            }
        }
        
        return error;
    }
    
    /**
     * Check if technics systems descriptions exist
     */
    public static List<PVerificationResult> checkTechnicSystemsDescriptionExists(Unit unit) {
    
        // Collects the names of all technical systems whose description is blank after trimming
        // and reports them in one warning, joined with "; ". For example, two such systems named A
        // and B give "A; B".
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        List<TechnicalSystem> tslst = unit.getTechnicalSystemLst();
        
        String names = "";
        
        for (TechnicalSystem tsys: tslst) {
            
            if (tsys.getDescription().trim().isEmpty()) {
                
                if (names.isEmpty()) names = tsys.getName();
                else names = names + "; " + tsys.getName();
            }
        }
        
        if (!names.isEmpty()) {
            
            String str = String.format("Existem sistemas técnicos (%s) sem descrição atribuída", names);
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /*
     * Check if a improvement exists
     */
    public static List<PVerificationResult> checkImprovementsExists(Unit unit) {
    
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        List<ImprovementMeasure> measure_lst = unit.getImprovementMeasureLst();
            
        if (measure_lst.size() == 0) {
            
            String str = "A fracção não possui medidas de melhoria";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /**
     * Check if photovoltaic systems are consistent
     */
    public static List<PVerificationResult> checkPhotovoltaicSystemsSupplyLimit(Unit unit) {
    
        // Checks that the renewable electricity assigned by electricity-production systems does
        // not exceed the consumption it offsets. EHSC units compare four uses (hot water, heating,
        // cooling and ventilation) against SheetG consumptions. Other units compare the S and T
        // consumption types against the RECS results. At most one error is returned, listing every
        // use that is exceeded.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // ====================== verify calculations ===================
        ProjectCalculator calculator = Globals.coreWorker.projectCalculator;
        
        if (unit.getUnitType() == UnitTypeEn.EHSC) {
         
            SheetG sheetg = calculator.getSheetG();
            
            // Consumptions are rounded to one decimal, but the supplies summed below are not
            // rounded, so a supply of 10.04 against a consumption of 10.0 fails.
            double maxHwsEren = DMath.roundf(sheetg.getElectricalConsumptionHWSUse(), 1);
            double maxHeatingEren = DMath.roundf(sheetg.getElectricalConsumptionHeatingAirConditioningUse(), 1);
            double maxCoolingEren = DMath.roundf(sheetg.getElectricalConsumptionCoolingAirConditioningUseNoDelta(), 1);
            double maxVentilationEren = DMath.roundf(sheetg.getElectricalConsumptionVentilationUse(), 1);
            
            // check the supply
            double totalHWSErenSupply = 0.0;
            double totalHeatingErenSupply = 0.0;
            double totalCoolingErenSupply = 0.0;
            double totalVentilationErenSupply = 0.0;
            List<TechnicalSystem> tsys_lst = unit.getTechnicalSystemLst();
            for (TechnicalSystem tsys: tsys_lst) {
                
                List<TechnicalSystemInt> slst = tsys.getSystemLst();
                for (TechnicalSystemInt function: slst) {
                    
                    // Only subsystems typed eELECTRICITY are summed, and the cast expects each of
                    // them to be an ElectricProductionTSystem.
                    if (function.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY) {
                        
                        ElectricProductionTSystem electricProductionTSystem = (ElectricProductionTSystem)function;
                        
                        totalHWSErenSupply += electricProductionTSystem.mHwsEren;
                        totalHeatingErenSupply += electricProductionTSystem.mHeatingEren; 
                        totalCoolingErenSupply += electricProductionTSystem.mCoolingEren;
                        totalVentilationErenSupply += electricProductionTSystem.mVentilationEren;
                    }
                }
            }
            
            // Labels are appended in a fixed order; exceeding heating and ventilation gives
            // "(Aquecimento; Ventilação)".
            List<String> itens = new ArrayList<String>();
            if (totalHWSErenSupply > maxHwsEren) itens.add("AQS");
            if (totalHeatingErenSupply > maxHeatingEren) itens.add("Aquecimento");
            if (totalCoolingErenSupply > maxCoolingEren) itens.add("Arrefecimento");
            if (totalVentilationErenSupply > maxVentilationEren) itens.add("Ventilação");
            
            
            if (itens.size() > 0) {
                
                StringBuilder str = new StringBuilder("Existe um fornecimento de energia elétrica produzida por fontes renováveis superior ao consumo (");
                // The separator goes before every item except the first.
                for (int i = 0; i < itens.size(); i++) {

                    String item = itens.get(i);
                    
                    if (i > 0) str.append("; ");
                    str.append(item);
                }
                str.append(")");
                
                PVerificationResult res = new PVerificationResult(ERROR, str.toString());
                error.add(res);
            }

        }
        else {
            
            // For non-EHSC units, the S and T consumption totals come from the RECS results of the
            // shared calculator and are rounded to one decimal.
            BaseCalculations bcalc = calculator.getRecsResults();
            
            double mMaxTypeSEren = DMath.roundf(bcalc.getElectricConsumptionTypeS(), 1);
            double mMaxTypeTEren = DMath.roundf(bcalc.getElectricConsumptionTypeT(), 1);
            
            // verify types
            double totalTypeSErenSupply = 0.0;
            double totalTypeTErenSupply = 0.0;
            List<TechnicalSystem> tsys_lst = unit.getTechnicalSystemLst();
            for (TechnicalSystem tsys: tsys_lst) {
                
                List<TechnicalSystemInt> slst = tsys.getSystemLst();
                for (TechnicalSystemInt function: slst) {
                    
                    // Same eELECTRICITY filter and cast as the EHSC branch, but only the type S
                    // and type T shares are summed here.
                    if (function.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY) {
                        
                        ElectricProductionTSystem electricProductionTSystem = (ElectricProductionTSystem)function;
                        
                        totalTypeSErenSupply += electricProductionTSystem.mTypeSEren;
                        totalTypeTErenSupply += electricProductionTSystem.mTypeTEren;
                    }
                }
            }
            
            List<String> itens = new ArrayList<String>();
            if (totalTypeSErenSupply > mMaxTypeSEren) itens.add("Consumo tipo S");
            if (totalTypeTErenSupply > mMaxTypeTEren) itens.add("Consumo tipo T");
            
            if (itens.size() > 0) {
                
                StringBuilder str = new StringBuilder("Existe um fornecimento de energia elétrica produzida por fontes renováveis superior ao consumo (");
                for (int i = 0; i < itens.size(); i++) {

                    String item = itens.get(i);
                    
                    if (i > 0) str.append("; ");
                    str.append(item);
                }
                str.append(")");
                
                PVerificationResult res = new PVerificationResult(ERROR, str.toString());
                error.add(res);
            }
            
        }
        
        return error;        
    }
    
    /**
     * Check if there is a final improvement measure
     */
    public static List<PVerificationResult> checkFinalImprovementExists(Unit unit) {
        
        // Skips the check when the global results measure is automatic. Otherwise it warns when no
        // improvement measure is marked as representing the global results, and an empty measure
        // list also gets the warning.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        boolean exists_final = false;
        
        boolean isFinalAutomatic = unit.mIsGlobalResultsMeasureAutomatic;
        if (isFinalAutomatic) return error;
        
        List<ImprovementMeasure> measure_lst = unit.getImprovementMeasureLst();
        for (ImprovementMeasure measure: measure_lst) {
            
            if (measure.isGlobalResultsMeasure()) {
                
                // One marked measure is enough, so the loop stops at the first.
                exists_final = true;
                break;
            }
        }
        
        if (!exists_final) {
            
            String str = "Não existe nenhuma medida de melhoria representativa dos resultados globais";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /**
     * Check if the fraction description exists
     */
    public static List<PVerificationResult> checkFractionDescriptionExists(Unit unit) {
        
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // Tested with isEmpty and no trim, so a description made only of spaces counts as present.
        String fdes = unit.getDescription();
        if (fdes.isEmpty()) {
            
            String str = "A descrição sucinta da fracção não está definida";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /**
     * Check if fraction notes exists
     */
    public static List<PVerificationResult> checkFractionNotesExists(Unit unit) {
        
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // Same untrimmed emptiness test, applied to the fraction notes.
        String fdes = unit.getNotes();
        if (fdes.isEmpty()) {
            
            String str = "A fracção não possui notas";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /**
     * Check if fraction conclusion exists
     */
    public static List<PVerificationResult> checkFractionConclusionExists(Unit unit) {
        
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // Same untrimmed emptiness test, applied to the conclusion text.
        String fdes = unit.getConclusion();
        if (fdes.isEmpty()) {
            
            String str = "O texto de conclusão da fracção não está definido";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /**
     * Check if a resume of solutions exists
     */
    public static List<PVerificationResult> checkFractionSolutionResumeExists(Unit unit) {
        
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // Same untrimmed emptiness test, applied to the solutions summary.
        String fdes = unit.getSolutionsResume();
        if (fdes.isEmpty()) {
            
            String str = "O texto de resumo das soluções da fracção não está definido";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /**
     * Check ventilation description
     */
    public static List<PVerificationResult> checkVentilationDescriptionExists(Unit unit) {
        
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        // Same untrimmed emptiness test, applied to the ventilation description.
        Ventilation vent = unit.getVentilation();
        String dvent = vent.getDescription();
        if (dvent.isEmpty()) {
            
            String str = "A descrição da ventilação não está definida";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /**
     * Check if the unit DPCE id is valid
     */
    public static List<PVerificationResult> isIdDpceValid(Unit _unit) {
        
        // Delegates to the string overload with the identifier stored on the unit.
        return isIdDpceValid(_unit.mDpceID);
    }
    
    
    public static List<PVerificationResult> isIdDpceValid(String _code) {
        
        // An empty code is accepted with no result. The length and format tests are independent.
        // Any string that matches the pattern is exactly 18 characters long (4 letters, 8 date
        // digits, 6 digits), so a code of the wrong length always gets both errors.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        if (_code.isEmpty()) return error;
        
        if (_code.length() != 18) {
            
            String str = "O tamanho do campo ID DPCE deve ser de 18 caracteres";
            PVerificationResult res = new PVerificationResult(ERROR, str);
            error.add(res);
        }
        
        // "DPCE" followed by a yyyyMMdd date and six digits
        if (!_code.matches("^DPCE([12]\\d{3}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01]))\\d{6}$")) {
            
            // The date part checks each field's digit range on its own, so a day of 31 is accepted
            // in any month.
            String str = "O campo ID DPCE não possui o formato correto";
            PVerificationResult res = new PVerificationResult(ERROR, str);
            error.add(res);
        }
        
        
        return error;
    }
    
    /**
     * Check if the RECS heating and cooling needs are both near zero
     */
    public static List<PVerificationResult> isRECSEnergyNeedsNull(Unit _unit) {
        
        // Only ESSC units are checked. A warning is added when both the heating and the cooling
        // needs from the RECS results are below 1.0; a single need of 1.0 or more is enough to
        // pass.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        if (_unit.getUnitType() == UnitTypeEn.ESSC) {
            
        
            // ====================== verify calculations ===================
            ProjectCalculator calculator = Globals.coreWorker.projectCalculator;

            BaseCalculations baseCalc = calculator.getRecsResults();
            
            if (baseCalc.getHeatingNecc() < 1.0 && baseCalc.getCoolingNecc() < 1.0) {

                String str = "Os valores para as necessidades de aquecimento e arrefecimento são muito baixos. É provável que exista algum erro na introdução dos dados.";
                PVerificationResult res = new PVerificationResult(WARNING, str);
                error.add(res);
            }
        }
        
        return error;
    }
    
    /**
     * Check if ventilation has any null value
     */
    public static List<PVerificationResult> isRECSVentilationNull(Unit _unit) {
        
        // Only ESSC units are checked. With mechanical ventilation, the flags are a zero sum of
        // the system-on flows or a zero occupied infiltration; without it, a zero unoccupied or
        // occupied infiltration. All cases share a single warning.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        if (_unit.getUnitType() == UnitTypeEn.ESSC) {
        
            // ====================== verify calculations ===================
            ProjectCalculator calculator = Globals.coreWorker.projectCalculator;

            boolean zeroValuesInVentilation = false;

            Ventilation ventilation = _unit.getVentilation();
            if (ventilation.hasMechanicalVentilation()) {

                // The comparisons are exact, so a tiny non-zero flow does not raise the warning.
                if ((ventilation.mecOnInsufflation + ventilation.mecOnInfiltration) == 0.0)
                    zeroValuesInVentilation = true;
                if (ventilation.mecOffInfiltrationWithOcc == 0.0)
                    zeroValuesInVentilation = true;
            }
            else {

                if (ventilation.mecOffInfiltrationWithoutOcc == 0.0)
                    zeroValuesInVentilation = true;
                if (ventilation.mecOffInfiltrationWithOcc == 0.0)
                    zeroValuesInVentilation = true;
            }

            if (zeroValuesInVentilation) {

                String str = "Existem valores de caudais de ventilação nulos. É provável que exista algum erro na introdução dos dados.";
                PVerificationResult res = new PVerificationResult(WARNING, str);
                error.add(res);
            }
        }
        
        return error;
    }
    
    /**
     * Verify owner data
     */
    public static List<PVerificationResult> checkOwnerData(Project project) {
    
        // Adds one warning when the owner's name or address is blank after trimming.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        People owner = project.getOwner();
        
        if (owner.getName().trim().isEmpty() || owner.getAddress().trim().isEmpty()) {
            
            String str = "O nome ou morada do proprietário não está definido";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /**
     * Verify technician data
     */
    public static List<PVerificationResult> checkTechnicianData(Project project) {
    
        // Adds one warning when any of the designer's name, company or professional number is
        // blank after trimming.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        People designer = project.getDesigner();
        
        if (designer.getName().trim().isEmpty() || designer.getCompany().trim().isEmpty() || designer.getProfessionalNumber().trim().isEmpty()) {
        
            String str = "O nome, empresa ou número profissional do projectista não está definido";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /*
     * Check if the building description exists
     */
    public static List<PVerificationResult> checkBuildingDescriptionExists(Project project) {
    
        // Trimmed, so a building description made only of whitespace counts as missing.
        List<PVerificationResult> error = new ArrayList<PVerificationResult>();
        
        if (project.getDescription().trim().isEmpty()) {
            
            String str = "A descrição do edifício não está definida";
            PVerificationResult res = new PVerificationResult(WARNING, str);
            error.add(res);
        }
        
        return error;
    }
    
    /**
     * Returns true as soon as any entry has ERROR severity. Warnings alone, or an empty list, give
     * false, so lists from several checks can be merged before calling this.
     */
    public static boolean hasError(List<PVerificationResult> _result) {
        
        for (PVerificationResult res: _result)
            if (res.mResult == ERROR) return true;
        
        return false;
    }
}
