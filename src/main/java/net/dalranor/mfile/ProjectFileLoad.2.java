package net.dalranor.mfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.ClimaDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.XMLTools;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mcore.legis.Portaria2972019;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.WindowSolutionItem;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.project.Concelho;
import net.dalranor.mproj.project.Freguesia;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.People;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectSolutions;
import net.dalranor.mproj.project.den.ExposureEn;
import net.dalranor.mproj.project.den.Page2TypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUnitsTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUsageTypeEn;
import net.dalranor.mproj.project.reh.den.CertEmissionContextEn;
import net.dalranor.mproj.project.reh.den.CertEmissionMotiveEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;
import nu.xom.Element;
import nu.xom.Elements;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Reads a project file's building section into mProject; fileVersion decides which layout is read
 * for location and fuel prices, and baseWindowSolLoading must already hold the base window items
 * before createBuildingData runs.
 */
public class ProjectFileLoad implements IRunnableWithProgress {
    
    private double fileVersion = 1.0;
    private Project mProject = null;
    private String dbTmpPath = null;

    private List<WindowSolutionItem> baseWindowSolLoading = new ArrayList();

    private void createBuildingData(Element aElement) {

        String sval;

        sval = XMLTools.getChildrenStringValueInNode(aElement, "project_designation", "");
        mProject.setProjectDesignation(sval);

        boolean bval = XMLTools.getChildrenBoolValueInNode(aElement, "considerNorthWindowsAreaInAenv", true);
        mProject.mConsiderNorthWindowsAreaInAenv = bval;

        sval = XMLTools.getChildrenStringValueInNode(aElement, "project_code", "");
        mProject.setProjectCode(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "construction_address", "");
        mProject.setConstructionAddress(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "construction_urbanization", "");
        mProject.setBusinessVenture(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "major_postal_code", "");
        mProject.setMajorPostalCode(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "minor_postal_code", "");
        mProject.setMinorPostalCode(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "construction_place", "");
        mProject.setPlace(sval);

        // Numbers are read as doubles and truncated toward zero by the int cast, so 3.9 gives 3.
        int ival = (int) XMLTools.getChildrenDoubleValueInNode(aElement, "conservatoria_number", 0);
        mProject.setConservatoriaNumber(ival);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "conservatoria_name", "");
        mProject.setConservatoriaName(sval);

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "conservatoria_inscription_missing", false);
        mProject.setConservatoriaInscriptionMissing(bval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "registration_code", "");
        mProject.setConservatoriaInsc(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "matriz_number", "");
        mProject.setMatrizNumber(sval);

        // Construction year defaults to 1980 when the node is absent.
        ival = (int) XMLTools.getChildrenDoubleValueInNode(aElement, "construction_year", 1980);
        mProject.setConstYear(ival);

        ival = (int) XMLTools.getChildrenDoubleValueInNode(aElement, "construction_altitude", 0);
        mProject.setConstAltitude(ival);

        double dval = XMLTools.getChildrenDoubleValueInNode(aElement, "distance_to_shore", 0);
        mProject.setConstDistanceShore(dval);

        // A missing date falls back to "1980-01-01"; a value not in yyyy-MM-dd form is reported as
        // a crash and the project date is left unchanged.
        sval = XMLTools.getChildrenStringValueInNode(aElement, "date", "1980-01-01");
        try {
            Date data = new SimpleDateFormat("yyyy-MM-dd").parse(sval);
            mProject.setDate(data);
        } catch (ParseException ex) {
            Globals.coreWorker.sendCrashError(ex, true);
        }

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "use_manual_sce_vconsumption_after_july_2021", false);
        mProject.mUseManualSceVConsumptionAfterJuly2021 = bval;

        Elements etemp;
        Element enode;
        etemp = aElement.getChildElements("owner");
        // Only the first child of each person node is read; further duplicates are ignored, and a
        // missing node leaves the current person in place.
        if (etemp.size() > 0) {
            enode = etemp.get(0);
            People person = createFromXml_People(enode);
            mProject.setOwner(person);
        }

        etemp = aElement.getChildElements("designer");
        if (etemp.size() > 0) {
            enode = etemp.get(0);
            People person = createFromXml_People(enode);
            mProject.setDesigner(person);
        }

        etemp = aElement.getChildElements("technician");
        if (etemp.size() > 0) {
            enode = etemp.get(0);
            People person = createFromXml_People(enode);
            mProject.setTechnician(person);
        }

        etemp = aElement.getChildElements("supervisor");
        if (etemp.size() > 0) {
            enode = etemp.get(0);
            People person = createFromXml_People(enode);
            mProject.setSupervisor(person);
        }
        // page2_type
        ival = XMLTools.getChildrenIntValueInNode(aElement, "page2_type", Page2TypeEn.NOT_APPLY.toValue());
        mProject.setPage2Type(Page2TypeEn.fromValue(ival));

        // exposure
        ival = XMLTools.getChildrenIntValueInNode(aElement, "exposure", 1);
        mProject.setExposure(ExposureEn.fromValue(ival));
        Concelho conc_temp;
        Freguesia free_temp;
        // Version 1 files hold full concelho and freguesia nodes, read directly.
        if (fileVersion == 1) {
            etemp = aElement.getChildElements("concelho");
            if (etemp.size() > 0) {
                enode = etemp.get(0);
                conc_temp = createFromXml_Concelho(enode);
                mProject.setConcelho(conc_temp);
            }

            etemp = aElement.getChildElements("freguesia");
            if (etemp.size() > 0) {
                enode = etemp.get(0);
                free_temp = createFromXml_Freguesia(enode);
                mProject.setFreguesia(free_temp);
            }
        } else if (fileVersion < 5.1) {
            try {
                Concelho cTemp = null;
                Freguesia fTemp = null;
                String freguesiaCode = "";
                List<Concelho> listFile;
                List<Concelho> listDB;
                listFile = ClimaDBase.getConcelhoLst(dbTmpPath);
                if (listFile.size() > 0) {
                    cTemp = (Concelho) listFile.get(0);
                    if (cTemp.getFreguesiasLst().size() > 0) {
                        fTemp = (Freguesia) cTemp.getFreguesiasLst().get(0);
                        freguesiaCode = fTemp.getNumber();
                    }

                    // Assim vamos tentar evitar a perda da freguesia.
                    listDB = ClimaDBase.getConcelhoLst(null);
                    for (Concelho elem : listDB) {
                        if (elem.getName().equals(cTemp.getName())) {
                            cTemp = elem;
                            break;
                        }
                    }

                    // The file's freguesia is looked up by name in the database concelho and keeps
                    // the number stored in the file; if no name matches, fTemp stays the file's
                    // own object.
                    if (fTemp != null) {
                        for (Freguesia elem : cTemp.getFreguesiasLst()) {
                            if (elem.getName().equals(fTemp.getName())) {
                                fTemp = elem;
                                if (!fTemp.getNumber().equals(freguesiaCode)) {
                                    fTemp.setNumber(freguesiaCode);
                                }
                                break;
                            }
                        }
                    } else {
                        // With no freguesia in the file, the first of the concelho's list is used;
                        // this throws if that list is empty.
                        fTemp = (Freguesia) cTemp.getFreguesiasLst().get(0);
                    }

                    mProject.setConcelho(cTemp);
                    mProject.setFreguesia(fTemp);
                }

            } catch (EUserException ex) {
                Globals.coreWorker.sendCrashError(ex, true);
            }
        } else {
            // From version 5.1 the concelho is stored by name and the freguesia by name and
            // number.
            try {
                sval = XMLTools.getChildrenStringValueInNode(aElement, "concelho", "");
                List<Concelho> listDB;
                listDB = ClimaDBase.getConcelhoLst(null);
                for (Concelho elem : listDB) {
                    if (elem.getName().equals(sval)) {
                        mProject.setConcelho(elem);
                        break;
                    }
                }
                // The first freguesia is set as a fallback before the search below; getConcelho()
                // is dereferenced here before the null check further down.
                if (mProject.getConcelho().getFreguesiasLst().size() > 0) {
                    mProject.setFreguesia((Freguesia) mProject.getConcelho().getFreguesiasLst().get(0));
                }

                sval = XMLTools.getChildrenStringValueInNode(aElement, "freguesia", "");
                String freguesiaCode = XMLTools.getChildrenStringValueInNode(aElement, "freguesia_number", "");

                if (mProject.getConcelho() != null && mProject.getConcelho().getFreguesiasLst().size() > 0) {
                    for (Freguesia fTemp : mProject.getConcelho().getFreguesiasLst()) {
                        // A freguesia matches on either name or number, and the first match takes
                        // the file's number.
                        if (fTemp.getName().equals(sval) || fTemp.getNumber().equals(freguesiaCode)) {
                            if (!fTemp.getNumber().equals(freguesiaCode)) {
                                fTemp.setNumber(freguesiaCode);
                            }
                            mProject.setFreguesia(fTemp);
                            break;
                        }
                    }
                }

            } catch (EUserException ex) {
                ex.printStackTrace();
            }
        }

        sval = XMLTools.getChildrenStringValueInNode(aElement, "project_description", "");
        mProject.setDescription(sval);

        sval = XMLTools.getChildrenStringValueInNode(aElement, "structure_type", "");
        mProject.setStructureType(sval);

        /*
         * Fuel prices
         */
        if (fileVersion == 1) {
            Elements enodes = XMLTools.findChildrenInNode(aElement, "fuel_prices");
            if (enodes.size() > 0) {
                createFromXml_FuelPrices(mProject, enodes.get(0));
            }
        }

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "use_ntse_nhp", false);
        mProject.setUseNtseNhp(bval);

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "use_ntse_ltb", false);
        mProject.setUseNtseLtb(bval);

        ival = XMLTools.getChildrenIntValueInNode(aElement, "number_floors", 1);
        mProject.setNumberFloors(ival);

        ival = XMLTools.getChildrenIntValueInNode(aElement, "underground_floors", 0);
        mProject.setUndergroundFloors(ival);

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "was_concelho_defined", true);
        mProject.mWasConcelhoDefined = bval;

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "simplified_north_shadings_allways_without", false);
        mProject.mSimplifiedNorthShadingsAlwaysWithout = bval;

        // The variable is reset to false first, so it stays false unless a "user_vars" entry sets
        // it.
        mProject.setVar("BLIND_BOX_IS_WITH_ENU", false);
        Elements varProjs = XMLTools.findChildrenInNode(aElement, "user_vars");
        if (varProjs.size() > 0) {
            Elements varProjLst = XMLTools.findChildrenInNode(varProjs.get(0), "user_var");
            for (int ni = 0; ni < varProjLst.size(); ni++) {
                enode = varProjLst.get(ni);
                createFromXml_PreferenceKey(enode, mProject, null);
            }
        }

        ival = XMLTools.getChildrenIntValueInNode(aElement, "process_type", 1);
        mProject.setProcessType(ProcessTypeEn.fromValue(ival));

        ival = XMLTools.getChildrenIntValueInNode(aElement, "cert_type", 1);
        mProject.setRehContextType(REHContextTypeEn.fromValue(ival));

        ival = XMLTools.getChildrenIntValueInNode(aElement, "building_fractions_type", 3);
        mProject.setBuildingFractionsType(BuildingUnitsTypeEn.fromValue(ival));

        ival = XMLTools.getChildrenIntValueInNode(aElement, "building_usage_type", 1);
        mProject.setBuildingUsageType(BuildingUsageTypeEn.fromValue(ival));
        mProject.mSocialHouse = XMLTools.getChildrenBoolValueInNode(aElement, "social_house", false);

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "allow_agrav_horizontal_elements", true);
        mProject.setAllowAgravHorizontalElements(bval);

        // process_date
        sval = XMLTools.getChildrenStringValueInNode(aElement, "process_date", "1980-01-01");
        try {
            Date data = new SimpleDateFormat("yyyy-MM-dd").parse(sval);
            mProject.setProcessDate(data);
        } catch (ParseException ex) {
            Globals.coreWorker.sendCrashError(ex, true);
        }

        ival = XMLTools.getChildrenIntValueInNode(aElement, "operationType", 0);
        mProject.mOperationType = Portaria2972019.OperationTypeEn.fromValue(ival);

        try {
            // Fuel list starts from the default database entries; a price from the temporary file
            // database replaces the default cost only for fuel ids it contains.
            List<Fuel> defLst = DataTypesDBase.getFuelDataLst(null);
            Map<Integer, Double> lst = BuildingDBase.getFuelPriceLst(dbTmpPath);
            for (Fuel fNew : defLst) {
                if (lst.containsKey(fNew.id)) {
                    fNew.cost = lst.get(fNew.id);
                }
            }
            mProject.setFuelLst(defLst);

        } catch (EUserException ex) {
            Globals.coreWorker.sendCrashError(ex, true);
        }

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "elements_with_soil_simplification", false);
        mProject.setUseElementsWithSoilSimplification(bval);

        // certificate_motive
        ival = XMLTools.getChildrenIntValueInNode(aElement, "certificate_motive", 1);
        mProject.setCertificateContext(CertEmissionContextEn.fromValue(ival));

        ival = XMLTools.getChildrenIntValueInNode(aElement, "certificate_motive_new", 0);
        mProject.setCertificateMotive(CertEmissionMotiveEn.fromValue(ival));

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "recs_window_area_30pc", true);
        mProject.setRecsWindowArea30Pc(bval);

        bval = XMLTools.getChildrenBoolValueInNode(aElement, "is_ventilation_profile_simple_percentage", true);
        mProject.setVentilationProfileSimplePercentage(bval);

        /*
         * Now we have "win_solution"
         */
        WindowSolution win_sol;
        ProjectSolutions psols = mProject.getSolutions();

        List<SurroundingSolution> mSols = psols.getSurroundingSolutions();

        Elements sols_lst = XMLTools.findChildrenInNode(aElement, "winsol_data");
        if (sols_lst.size() > 0) {
            enode = sols_lst.get(0);

            sols_lst = XMLTools.findChildrenInNode(enode, "win_solution");
            for (int ni = 0; ni < sols_lst.size(); ni++) {
                Element xsol = sols_lst.get(ni);

                /*
                 * Creating the solution
                 */
                win_sol = new WindowSolution();

                sval = XMLTools.getChildrenStringValueInNode(xsol, "id", "");
                win_sol.setId(sval);

                sval = XMLTools.getChildrenStringValueInNode(xsol, "description", "");
                win_sol.setDescription(sval);

                bval = XMLTools.getChildrenBoolValueInNode(xsol, "user_defined_uw", false);
                win_sol.mUserDefinedUw = bval;

                /*
                 * Now we have "solution"
                 */
                Elements winitem_lst = XMLTools.findChildrenInNode(xsol, "solution");
                for (int y = 0; y < winitem_lst.size(); y++) {

                    Element wenode = winitem_lst.get(y);
                    /*
                     * Creating the solution item
                     */
                    WindowSolutionItem wol_item = null;

                    String searchId = XMLTools.getChildrenStringValueInNode(wenode, "id", "");
                    // Window items are matched by id against baseWindowSolLoading, so the same
                    // item object is shared, not copied; ids not found there are dropped silently.
                    for (WindowSolutionItem ff : baseWindowSolLoading) {
                        if (searchId.equals(ff.getId())) {
                            wol_item = ff;
                            break;
                        }
                    }

                    Double dvalue;
                    if (wol_item != null) {

                        // A missing distance is passed on as -1.0, the same value used for
                        // solutions built without a file entry.
                        dvalue = XMLTools.getChildrenDoubleValueInNode(wenode, "distance", -1.0);

                        bval = XMLTools.getChildrenBoolValueInNode(wenode, "interpolation_ITE50_table_values", false);
                        wol_item.setInterpolationITE50TableValues(bval);

                        ival = XMLTools.getChildrenIntValueInNode(wenode, "interpolation_ITE50_table_air_layer_thickness", 6);
                        wol_item.setInterpolationITE50TableAirLayerThickness(ival);

                        win_sol.addWindowSolution(wol_item, dvalue);

                    }
                }

                double dvalue = XMLTools.getChildrenDoubleValueInNode(xsol, "fixed_1", 0.0);
                double d2 = XMLTools.getChildrenDoubleValueInNode(xsol, "fixed_2", 0.0);
                double d3 = XMLTools.getChildrenDoubleValueInNode(xsol, "fixed_3", 0.0);
                double d4 = XMLTools.getChildrenDoubleValueInNode(xsol, "fixed_4", 0.0);
                // Each opening type keeps four values in the order _1 to _4; missing ones read as
                // 0.0.
                double[] opnuw = new double[]{dvalue, d2, d3, d4};
                win_sol.setUwFixedOpn(opnuw);

                dvalue = XMLTools.getChildrenDoubleValueInNode(xsol, "swivel_1", 0.0);
                d2 = XMLTools.getChildrenDoubleValueInNode(xsol, "swivel_2", 0.0);
                d3 = XMLTools.getChildrenDoubleValueInNode(xsol, "swivel_3", 0.0);
                d4 = XMLTools.getChildrenDoubleValueInNode(xsol, "swivel_4", 0.0);
                double[] empty = new double[]{dvalue, d2, d3, d4};
                win_sol.setUwSwivelOpn(empty);

                dvalue = XMLTools.getChildrenDoubleValueInNode(xsol, "run_1", 0.0);
                d2 = XMLTools.getChildrenDoubleValueInNode(xsol, "run_2", 0.0);
                d3 = XMLTools.getChildrenDoubleValueInNode(xsol, "run_3", 0.0);
                d4 = XMLTools.getChildrenDoubleValueInNode(xsol, "run_4", 0.0);
                double[] run_values = new double[]{dvalue, d2, d3, d4};
                win_sol.setUwRunOpn(run_values);

                // uw_all and g_val default to -1.0 when absent.
                dvalue = XMLTools.getChildrenDoubleValueInNode(xsol, "uw_all", -1.0);
                win_sol.setUwAll(dvalue);

                dvalue = XMLTools.getChildrenDoubleValueInNode(xsol, "g_val", -1.0);
                win_sol.setHarcodedG(dvalue);

                bval = XMLTools.getChildrenBoolValueInNode(xsol, "calculated_complex_solution", true);
                win_sol.setCalculatedComplexSolution(bval);
                
                bval = XMLTools.getChildrenBoolValueInNode(xsol, "calculated_iso_10077", false);
                win_sol.setCalculationByIso10077(bval);
                
                bval = XMLTools.getChildrenBoolValueInNode(xsol, "default_by_iso_10077", false);
                win_sol.defaultCalculationByIso10077 = bval;

                /*
                 * Only solutions with at least one known item are added.
                 */
                if (win_sol.getWindowSolution(0) != null) {
                    psols.addWindowSolution(win_sol);
                }

            }
        } else {

            /*
             * New or NON existent "win_solution"
             */
            for (WindowSolutionItem wol_item : baseWindowSolLoading) {
                win_sol = new WindowSolution();
                win_sol.addWindowSolution(wol_item, -1.0);
                win_sol.setId(wol_item.getId());
                psols.addWindowSolution(win_sol);
            }
        }

        /*
         * Surrounding solution attributes kept in "surr_solution".
         */
        sols_lst = XMLTools.findChildrenInNode(aElement, "surrsol_data");
        if (sols_lst.size() > 0) {
            enode = sols_lst.get(0);

            sols_lst = XMLTools.findChildrenInNode(enode, "surr_solution");
            for (int x = 0; x < sols_lst.size(); x++) {
                Element xsol = sols_lst.get(x);

                // A missing code defaults to "A", which then updates the solution with that id if
                // there is one.
                String xcode = XMLTools.getChildrenStringValueInNode(xsol, "code", "A");
                boolean is_rapid = XMLTools.getChildrenBoolValueInNode(xsol, "is_rapid_solution", false);
                boolean is_uhard = XMLTools.getChildrenBoolValueInNode(xsol, "is_u_harcoded", false);
                boolean in_contact_with_soil = XMLTools.getChildrenBoolValueInNode(xsol, "contact_with_soil", false);

                int xplace_type = XMLTools.getChildrenIntValueInNode(xsol, "place_type", 1);
                int xplace_pos = XMLTools.getChildrenIntValueInNode(xsol, "place_pos", 1);
                double dum = XMLTools.getChildrenDoubleValueInNode(xsol, "u_value", 1.0);
                double xu_value = dum;

                if (is_uhard) {
                    // The resistance correction applies only to hardcoded values at place_pos 2
                    // with a known place type; every other case keeps the stored u_value as is.
                    if (xplace_pos == 2 && xplace_type != -1) {
                        SurroundingPlaceTypeEn stype = ((SurroundingPlaceTypeEn.fromValue(xplace_type)));
                        double rse = SurroundingKernel.getSuperficialExternalResistance(stype, SurroundingPlacePosEn.EXTERNAL);
                        double rsi = SurroundingKernel.getSuperficialExternalResistance(stype, SurroundingPlacePosEn.INTERNAL);
                        double rse_si = rse - rsi;
                        // Hardcoded U given for an element at place_pos 2 is converted by swapping
                        // the surface resistance: 1/U gains (Rse - Rsi). Example: U = 2.0, Rse -
                        // Rsi = -0.09 gives 1/(0.5 - 0.09) = 2.439.
                        dum = 1.0 / ((1.0 / dum) + rse_si);
                        dum = DMath.roundf(dum, 4);
                        xu_value = dum;
                    }
                }

                // Surrounding solutions are not created here: a "surr_solution" entry only updates
                // existing solutions whose id equals its code, and codes with no match are
                // ignored.
                for (SurroundingSolution osol : mSols) {
                    if (osol.getId().equals(xcode)) {
                        osol.setIsRapidSolution(is_rapid);
                        osol.setIsUHardcoded(is_uhard);
                        osol.setIsContactWithSoil(in_contact_with_soil);

                        // A place_type of -1 leaves the solution's current type unchanged, while
                        // the U value is still overwritten.
                        if (xplace_type != -1) {
                            osol.setType(SurroundingPlaceTypeEn.fromValue(xplace_type));
                        }

                        osol.setHardcodedUValue(xu_value);

                    }
                }
            }
        }  // Fim (só para "surrsol_data")
        
        mProject.mLimitITE54UValuesToTables = XMLTools.getChildrenBoolValueInNode(aElement, "limit_ITE54_U_values_to_tables", false);
        mProject.mSummerShadingEqualWinterAffectsAll = XMLTools.getChildrenBoolValueInNode(aElement, "summer_shading_equal_winter_affects_all", false);
        mProject.setSurveyDateAndHourEqual(XMLTools.getChildrenBoolValueInNode(aElement, "survey_date_and_hour_equal", true));        
        mProject.setExportImprovementMeasuresPotentialCalculation(XMLTools.getChildrenBoolValueInNode(aElement, "export_improvement_measures_potential_calculation", false));
        mProject.m_allREHProcessImagesAreEqual = XMLTools.getChildrenBoolValueInNode(aElement, "all_REH_process_images_are_equal", false);
        mProject.m_defaultUwdnByISO10077 = XMLTools.getChildrenBoolValueInNode(aElement, "default_uwdn_by_iso10077", false);
    }
}
