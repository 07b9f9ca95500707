package net.dalranor.mfile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.dalranor.mbdata.XMLTools;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.Freguesia;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.recs.den.ActivityTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUsageTypeEn;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.utils.DMath;
import nu.xom.Element;
import nu.xom.Elements;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ProjectFileLoad implements IRunnableWithProgress {

    private Project mProject = null;

    /**
     * Each field is read from the child element of the same name. The tag spellings
     * "is_harcoded_number" and "harcoded_number" have to match the file as written.
     */
    private Freguesia createFromXml_Freguesia(Element pElement) {

        /* Declare and initialize the return of this method */
        Freguesia freguesia = new Freguesia();

        /* Read the <name> element */
        String text = XMLTools.getChildrenStringValueInNode(pElement, "name");
        freguesia.setName(text);

        /* Read the <code> element */
        text = XMLTools.getChildrenStringValueInNode(pElement, "code");
        freguesia.setId(text);

        /* Read the <number> element */
        text = XMLTools.getChildrenStringValueInNode(pElement, "number");
        freguesia.setNumber(text);

        /* Read the <is_harcoded_number> element */
        boolean flag = XMLTools.getChildrenBoolValueInNode(pElement, "is_harcoded_number");
        freguesia.setHardcoded(flag);

        /* Read the <harcoded_number> element */
        text = XMLTools.getChildrenStringValueInNode(pElement, "harcoded_number");
        freguesia.setHardcodedNumber(text);

        /* Return the read Freguesia object */
        return freguesia;
    }

    private void createFromXml_FuelPrices(Project pProject, Element pElement) {
            
        /* get the <fuel> children */
        Elements fuelElements = pElement.getChildElements("fuel");
        // A fuel with no <fuel_code> falls back to code 1, so it overwrites that fuel's price. A
        // later entry with the same code replaces an earlier one.
        for(int x = 0; x < fuelElements.size(); x++) {
            Element fuelElement = fuelElements.get(x);

            /* Read the <fuel_code> element */
            int fuel_code = XMLTools.getChildrenIntValueInNode(fuelElement, "fuel_code", 1);

            /* Read the <fuel_price> element */
            double fuel_price = XMLTools.getChildrenDoubleValueInNode(fuelElement, "fuel_price");

            mProject.setFuelPrice(fuel_code, fuel_price);
        }
    }

    /** checks if the building usage type is set by a value that isnt the same that
     * the unit usage type of the units and correct it by this way 
     */
    private void checkBuildingUsageTypeVal() {

        BuildingUsageTypeEn btype = mProject.getBuildingUsageType();

        boolean existsHome = false;
        boolean existsServices = false;

        for (Unit unit : mProject.getUnitLst()) {
            // Improvement measure units do not count towards the building's real usage.
            if (unit.isImprovementMeasure()) {
                continue;
            }

            // Every unit type other than EHSC counts as services.
            if (unit.getUnitType() == UnitTypeEn.EHSC) {
                existsHome = true;
            } else {
                existsServices = true;
            }
        }

        if (btype == BuildingUsageTypeEn.HABITATION && existsServices) {
            btype = BuildingUsageTypeEn.MIXED;
        }

        if (btype == BuildingUsageTypeEn.SERVICES && existsHome) {
            btype = BuildingUsageTypeEn.MIXED;
        }

        mProject.setBuildingUsageType(btype);
    }

    /** set the occupation profile */
    private void setOccElementsProfile(Unit pUnit, String pProfileName) {

        /* set the occupation profile for each position */
        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();
        for (AreaElement elm : elements) {
            elm.setOccProfile(pProfileName);
        }
    }

    /**
     * Spreads pOccupants over the principal spaces in proportion to their area. With 5 occupants
     * in 30 m2, spaces of 10, 12 and 8 m2 give 1.67, 2.0 and 1.33, rounded to 2, 2 and 1.
     */
    private void setOccNumber(Unit pUnit, int pOccupants) {

        double area = pUnit.getPrincipalArea();
        // A principal area of zero gives an infinite or NaN density, because the division is done
        // in double.
        double dens = pOccupants / area;
        int miss = pOccupants;
        AreaElement largest = null;

        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();

        for (AreaElement elm : elements) {
            if (elm.isPrincipalSpace() == false) {
                continue;
            }
            if (largest == null) {
                largest = elm;
            } else if (elm.getArea() > largest.getArea()) {
                largest = elm;
            }

            int occ = (int) DMath.roundf(elm.getArea() * dens, 0);
            // Capping at the remaining count keeps rounding up from handing out more occupants
            // than given, so the total never goes above pOccupants.
            if (occ > miss) {
                occ = miss;
            }

            elm.setOccupants(occ);
            miss -= occ;
        }

        /* the occupants left by rounding go to the largest principal space */
        if (miss > 0 && largest != null) {
            largest.setOccupants(largest.getOccupants() + miss);
        }
    }

    private void setElementsActivity(Unit pUnit, ActivityTypeEn pActivity) {
        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();
        for (AreaElement elm : elements) {
            // Only this loop skips null elements. The other element setters would throw on one.
            if (elm == null) {
                continue;
            }
            elm.activityType = pActivity;
        }
    }

    private void setElementsUsageType(Unit pUnit, UnitUsageTypeEn pUsage) {

        /* set the usage for each position */
        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();
        for (AreaElement elm : elements) {
            elm.setUsageType(pUsage);
        }
    }

    private void setTZoneIluminationProfile(Unit pUnit, String pProfile) {

        /* set the ilumination profile for each principal space */
        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();
        for (AreaElement elm : elements) {
            if (elm.isPrincipalSpace()) {
                elm.setIlumProfile(pProfile);
            }
        }
    }

    private void setCZoneIluminationProfile(Unit pUnit, String pProfile) {

        /* set the ilumination profile for each non principal space */
        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();
        for (AreaElement elm : elements) {
            if (elm.isPrincipalSpace() == false) {
                elm.setIlumProfile(pProfile);
                // A profile and an hour count are exclusive. -1 marks the hours as not in use, and
                // setCZoneIluminationHours clears the profile the same way.
                elm.setIlumNumberHours(-1.0);
            }
        }
    }

    private void setCZoneIluminationHours(Unit pUnit, double pHours) {

        /* set the ilumination hours for each non principal space */
        List<AreaElement> elements = pUnit.getUnitSize().getAreaElements();
        for (AreaElement elm : elements) {
            if (elm.isPrincipalSpace() == false) {
                elm.setIlumProfile("");
                elm.setIlumNumberHours(pHours);
            }
        }
    }

    /**
     * Renames old, misspelled tag names as plain text, before parsing. It matches anywhere in the
     * text, including inside values.
     */
    private String updateSimpleOldItems(String pOldXml) {

        String newXml = pOldXml;
        newXml = newXml.replace("fan_electrical_consumpson", "fan_electrical_consumption");
        newXml = newXml.replace("collectorsArea", "collectors_area");
        return newXml;
    }

    /**
     * Gives each object a fresh id when another object of the same kind in the same unit already
     * holds it. Each kind is checked per unit, so equal ids across units, or across kinds, are
     * left alone.
     */
    private void correctDuplicatedObjectsIds() {

        Map<Integer, Integer> technicalSystemsChanged = new HashMap<Integer, Integer>();

        if (mProject != null) {
            for (Unit unit : mProject.getUnitLst(true)) {

                List<Integer> ids = new ArrayList<Integer>();


                for (NHPlace nhplace : unit.getNotHeatedPlaceLst()) {
                    if (ids.contains(nhplace.getObjectNumberId())) {
                        nhplace.resetObjectNumberId();
                    }
                    ids.add(nhplace.getObjectNumberId());
                }
                
                ids.clear();
                for (Window window : unit.getWindows()) {
                    if (ids.contains(window.getObjectNumberId())) {
                        window.resetObjectNumberId();
                    }
                    ids.add(window.getObjectNumberId());
                }

                ids.clear();
                for (Surrounding envelope : unit.getSurroundingLst()) {
                    if (ids.contains(envelope.getObjectNumberId())) {
                        envelope.resetObjectNumberId();
                    }
                    ids.add(envelope.getObjectNumberId());
                }

                ids.clear();
                for (LinearThermalBridge tb : unit.getTLBridgeLst()) {
                    if (ids.contains(tb.getObjectNumberId())) {
                        tb.resetObjectNumberId();
                    }
                    ids.add(tb.getObjectNumberId());
                }

                ids.clear();
                // Technical systems are handled apart: the first time an id is found duplicated,
                // the new id is recorded, and later duplicates of that old id, in this unit or a
                // later one, get the same new id instead of one each.
                for (TechnicalSystem technicalSystem : unit.getTechnicalSystemLst()) {
                    int currentId = technicalSystem.getObjectNumberId();
                    if (ids.contains(currentId)) {
                        // The map lives across all units, so systems that shared an id in one unit
                        // keep sharing a single new id wherever the same duplicate shows up.
                        if (technicalSystemsChanged.containsKey(currentId)) {
                            technicalSystem.setObjectNumberId(
                                    technicalSystemsChanged.get(currentId));
                        } else {
                            technicalSystem.resetObjectNumberId();
                            technicalSystemsChanged.put(currentId, technicalSystem.getObjectNumberId());
                        }
                    }
                    ids.add(technicalSystem.getObjectNumberId());
                }
            }
        }
    }

    /**
     * A not heated space whose window has no solution takes the project's first window solution.
     * If the project has none, the window is removed.
     */
    private void checkNotHeatedSpacesWindowSolutions() {

        for (Unit unit : mProject.getUnitLst(true)) {
            for (NHPlace nhplace : unit.getNotHeatedPlaceLst()) {
                if (nhplace.getWindow() == null) {
                    continue;
                }
                if (nhplace.getWindow().getSolution() == null) {
                    List<WindowSolution> solutions = mProject.getSolutions().getWindowSolutions();
                    if (!solutions.isEmpty()) {
                        nhplace.getWindow().setSolution(solutions.get(0));
                    } else {
                        nhplace.setWindow(null);
                    }
                }
            }
        }

    }
}
