/*
 * Static helpers for a project of units: cloning, merging, renaming, labels for report lists, and
 * keeping shared documents in line across units. Units move through Project methods such as
 * getUnitLst, addFraction, getFraction and removeFraction, and each unit carries its documents as
 * user vars: the image path, path vars such as "PQ_REPORT", and any keys starting with "PHOTO_" or
 * "DOCS_". The project's m_all...AreEqual flags mark which documents are locked. Any step that
 * adds or changes units or documents should end with updateProjectLockedDocuments, which copies
 * the locked ones from the first EHSC unit and the first ESSC unit to every other unit of the same
 * type.
 */
package net.dalranor.mproj.project;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.PreferencesKey;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mcore.Config;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.improvements.ImprovementMeasure;
import net.dalranor.mproj.improvements.den.ImprovementAssociationMeasureEn;
import net.dalranor.mproj.improvements.den.ImprovementMeasureResumeEn;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.den.UnitUsageTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUnitsTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUsageTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.utils.DMath;

public class ProjectAux {
    /**
     * Project held by an instance, with a getter and setter. None of the static helpers below read
     * it; they take the project from their arguments, from a unit's getProject, or from
     * Globals.coreWorker.
     */
    private Project project = null;
    
    public Project getProject() {
        return project;
    }
    
    public void setProject(Project project) {
        this.project = project;
    }
    
    /**
     * Clones aUnit under a new name and adds the clone to the same project. Returns null when
     * clone throws CloneNotSupportedException; the error goes to the crash reporter and the
     * project is left unchanged.
     */
    public static Unit cloneUnit(Unit aUnit,String aNewName){
        Unit cloned = null;
        
        try {
            Project project = aUnit.getProject();            
            
            cloned = aUnit.clone();
            cloned.setName(aNewName);
            // The new id is the project's last fraction id plus one, so with a last id of 7 the
            // clone gets id 8.
            int lid = project.getLastFractionId();
            lid++;
            cloned.setUnitID(lid);
            cloned.updateImprovementData();            
            
            // Need to remove the useless stuff            
            cloned.removeVar("PQ_REPORT");
            cloned.removeVar("VENT_CALC_REPORT");
            cloned.removeVar("FC_REPORT");
            cloned.removeVar("PQ_SURVEY");
            cloned.removeVar("SOLTERM_FILE");
            // The clone starts with no image, and with the five report and survey paths removed
            // just above, so it does not point at the source unit's documents unless they are
            // locked and copied back at the end.
            cloned.setImagePath(null);
            // Keys are collected first and removed in a second pass, so removeVar never runs while
            // getUserVars is being iterated.
            List<String> keysToRemove = new ArrayList<>();
            for (PreferencesKey pkey : cloned.getUserVars()) {
                if (pkey.FKey.startsWith("PHOTO_") || pkey.FKey.startsWith("DOCS_")) {
                    keysToRemove.add(pkey.FKey);
                }
            }
            for (String key : keysToRemove) {
                cloned.removeVar(key);
            }
            
            // The clone must be in the project before its virtual units are cloned and before the
            // locked documents are copied, because both steps work through the project's unit
            // list.
            project.addFraction(cloned);            
            
            // Virtual units are cloned from the original with the new clone as target, after the
            // clone already has its new id.
            aUnit.cloneVirtualUnits(cloned);
            
            // Copies any locked documents from the first unit of the clone's type, which may
            // refill the paths and image cleared above.
            updateProjectLockedDocuments(project);
        } catch (CloneNotSupportedException e) {
            // The second argument is passed through to the crash reporter; nothing is rolled back
            // because the clone was never added.
            Globals.coreWorker.sendCrashError(e, true);
        }
        
        return cloned;
    }

    /**
     * Moves the units and solutions of toMerge into base; the units are not copied. Ordinary units
     * get new base ids and unique names first, so that improvement units can then be re-pointed
     * through the old-to-new id map.
     */
    public static void mergeTwoProjects (Project base, Project toMerge) {
        
        // Solutions
        ProjectSolutions baseSolutions = base.getSolutions();
        ProjectSolutions mergeSolutions = toMerge.getSolutions();
        
        // A window or surrounding solution is added only when base has no solution with the same
        // id, so on a clash base keeps its own solution and the merged units then refer to it by
        // that id.
        for (WindowSolution s : mergeSolutions.getWindowSolutions()) {
            if (baseSolutions.getWindowSolutionByCode(s.getId()) == null) {
                baseSolutions.addWindowSolution(s);
            }
        }
        for (SurroundingSolution s : mergeSolutions.getSurroundingSolutions()) {
            if (baseSolutions.getSurroundingSolutionByCode(s.getId()) == null) {
                baseSolutions.addSurroundingSolution(s);
            }
        }
        
        // Maps each ordinary unit's id in toMerge to its new id in base. For example, if unit 3
        // becomes 12, an improvement unit associated with 3 is re-associated with 12.
        Map<Integer,Integer> mapIds = new HashMap<>();
        
        // base units
        for (Unit unit : toMerge.getUnitLst(false)) {
            // The old id is saved before setUnitID so the map can record it.
            int oldId = unit.getUnitId();
            int newId = base.getNewFractionId();
            mapIds.put(oldId,newId);
            unit.setUnitID(newId);
            unit.setName(getNewFractionNameToProject(unit.getName(), base));
            base.addFraction(unit);
        }
        
        // now add improvements
        for (Unit unit : toMerge.getUnitLst()) {
            // Improvement units are handled in a second pass so that mapIds already holds every
            // ordinary unit when their associations are remapped.
            if (unit.mIsImprovementMeasure) {
                int oldId = unit.getUnitId();
                // The measure is looked up by its virtual fraction id, which still holds the old
                // id at this point. It is updated below so it keeps pointing at the same unit
                // after the renumbering.
                ImprovementMeasure measure = getImprovementMeasure(oldId, toMerge);
                int newId = base.getNewFractionId();
                unit.setUnitID(newId);
                if (measure != null) {
                    measure.setVirtualFractionId(newId);
                }
                unit.setName(getNewFractionNameToProject(unit.getName(), base));
                // The association is rewritten through mapIds, so it stays correct only when the
                // associated unit was one of the ordinary units moved in the first loop.
                int oldIdAssociation = unit.getImprovementAssociatedToFId();
                unit.setImprovementAssociatedToFId(mapIds.get(oldIdAssociation));
                base.addFraction(unit);
            }
        }
    }
    
    /**
     * Linear search over every improvement measure of every unit. Returns the first measure whose
     * virtual fraction id equals id, or null when there is none.
     */
    public static ImprovementMeasure getImprovementMeasure(int id, Project project) {        
        for (Unit f : project.getUnitLst()) {
            for (ImprovementMeasure improvement : f.getImprovementMeasureLst()) {
                if (improvement.getVirtualFractionId() == id) {                    
                    return improvement;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns baseName unchanged when no unit in the target has that name. Otherwise it appends
     * "_1", "_2", and so on until a free name is found; with "Sala" and "Sala_1" taken, the result
     * is "Sala_2".
     */
    public static String getNewFractionNameToProject(String baseName, Project targetProject) {
        if (targetProject.getFractionByName(baseName) == null) {
            return baseName;
        }
        
        // The counter starts at 1 and is raised only while the candidate name is taken, so the
        // first free suffix is returned. The loop ends because the project holds only a finite
        // number of names.
        int n = 1;
        boolean exists = true;
        String n_name = "";
        while (exists) {
            n_name = baseName + "_" + Integer.toString(n);
            if (targetProject.getFractionByName(n_name) == null) {
                exists = false;
            }
            if (exists) {
                n++;
            }
        }
        return n_name;
    }
    
    // Project properties
    public static String getReportName(){
        // With no current unit the plain title is returned. With a current unit the "not done yet"
        // suffix is added only when that unit has no "ocupacao" string var.
        String strbase = "Relatório de peritagem";
        Unit unit = Globals.coreWorker.getCurrentUnit();
        if(unit != null){
            String res = unit.getStringVar("ocupacao",null);
            if(res == null){
                strbase = strbase+" (ainda não efectuado)";
            }            
        }
        return strbase;
    }
    
    // unit properties (for REHS)
    public static String getNotHeatedPlaceName(Object place){
        // The argument must be an NHPlace, or the cast throws ClassCastException. A place named
        // "Garagem" with btr 0.8 gives "Garagem; bztu = 0.8"; btr is printed unrounded.
        String nhplace_name="";
        NHPlace nhplace = (NHPlace)place;
        nhplace_name = nhplace.getName();
        double btr = nhplace.getBtr();
        nhplace_name= nhplace_name+"; bztu = "+btr;
        return nhplace_name;
    }    
    
    /**
     * EHSC units show the summer and winter Rph values rounded to two decimals. Every other unit
     * type shows flows in m³/h rounded to one decimal, with separate texts for mechanical and
     * natural ventilation.
     */
    public static String getVentilationName(Unit unit){
        String vent_name = "Ventilação";
        if(unit.getUnitType() == UnitTypeEn.EHSC){
            double rphs = unit.getVentilation().getSummerRph();
            double rphw = unit.getVentilation().getWinterRph();
            vent_name = vent_name+"( Rph,v = "+DMath.roundf(rphs,2)+";  Rph,i = "+DMath.roundf(rphw,2)+"  )";
        }
        else{
            // With mechanical ventilation the label lists the supply and infiltration flows while
            // it runs, plus the infiltration flow with occupants while it is off. Otherwise it
            // lists the infiltration flows with and without occupants.
            Ventilation vent = unit.getVentilation();
            if(vent.hasMechanicalVentilation()){
                vent_name = vent_name+"(Mecânica ON:  Insuf.= "+DMath.roundf(vent.mecOnInsufflation,1)+" m³/h; Infilt.= "+
                        DMath.roundf(vent.mecOnInfiltration,1)+" m³/h; ";
                vent_name = vent_name+"OFF: Infilt.= "+DMath.roundf(vent.mecOffInfiltrationWithOcc,1)+" m³/h)";
            }
            else{
                vent_name = vent_name+"(Natural: Infilt. com ocupação = "+DMath.roundf(vent.mecOffInfiltrationWithOcc,1)+
                    " m³/h; Infilt. sem ocupação = "+DMath.roundf(vent.mecOffInfiltrationWithoutOcc,1)+" m³/h)";
            }
        }
        return vent_name;
    }
    
    /**
     * The psi value is printed unrounded. A bridge with no unheated place is labelled exterior;
     * otherwise it is labelled interior, with that place's btr.
     */
    public static String getThermalBridgeName(LinearThermalBridge thbridge){
        String thbridge_name = thbridge.getName();
        double psi = thbridge.getPsiValue();
        thbridge_name = thbridge_name+"; ψ = "+psi;
        NHPlace tb_nhplace = thbridge.getNotHPlace();
        String str = "; exterior";
        if(tb_nhplace != null){
            str = "; interior (btr="+tb_nhplace.getBtr()+")";
        }
        thbridge_name = thbridge_name+str;
        return thbridge_name;
    }
    
    /**
     * Builds a one-line window label from parts separated by "; ": position, orientation for
     * external windows only, area or width x height, solution id if set, U value, and the g factor
     * product. trim drops the trailing space left by each part.
     */
    public static String getWindowName(Window window){                    
        String win_str = window.getName();
        String window_name=win_str;
        // Every position other than INTERNAL is labelled EXT, but the orientation is added only
        // for EXTERNAL.
        String str = "; EXT ";
        if(window.getPosition() == SurroundingPlacePosEn.INTERNAL){
            str = "; INT ";
        }
        window_name = window_name+str;
        if(window.getPosition() == SurroundingPlacePosEn.EXTERNAL){
            str = window.getOrientation(false).toString();
            str = "; "+str+" ";
            window_name = window_name+str;
        }
        // A hardcoded area is shown as one m² value; otherwise the raw width and height are shown,
        // for example "; 1.2 x 1.5 m ".
        if(window.isHardcodedArea()){
            double area = window.getArea(true);
            str = "; "+area+" m² ";
            window_name = window_name+str;
        }
        else{
            double wid = window.getWidth();
            double hei = window.getHeight();
            str = "; "+wid+" x "+hei+" m ";
            window_name = window_name+str;
        }
        WindowSolution solution = window.getSolution();
        if(solution != null){
            str = "; "+solution.getId()+" ";
            window_name = window_name+str;
        }
        // The U value is printed unrounded, while the g factor below is rounded to two decimals:
        // with fsv 0.7 and gt 0.63 the product 0.441 shows as 0.44.
        double uval = window.getUwdn(true);
        str = "; "+uval+" W/m².°C ";
        window_name = window_name+str;
        double fsv = window.getFsv(false);
        double gtFoFf = fsv*window.getGt(false);
        gtFoFf = DMath.roundf(gtFoFf,2);
        str = "; g┬.Fo.Ff = "+gtFoFf;
        window_name = window_name+str;
        window_name = window_name.trim();
        
        return window_name;
    }
    
    /**
     * Builds a surrounding label in the same way as getWindowName: kind, orientation for external
     * elements, area or size, solution id, and the U value used in calculations.
     */
    public static String getSurrName(Surrounding surr){
        String s_str = surr.getName();
        String surr_name=s_str;
        String str = "; parede ";
        if(surr.getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL){
            str = "; pavimento ";
        }
        else if(surr.getPlaceType() == SurroundingPlaceTypeEn.UPPER_HORIZONTAL){
            str = "; cobertura ";
        }
        // The element type overrides the kind chosen from the place type, so a door in any place
        // is labelled "porta", and thermal bridges, blind boxes, beams and columns are all
        // labelled "ptp".
        if(surr.getType() == SurroundingTypeEn.DOOR){
            str = "; porta ";
        }
        else if(surr.getType() == SurroundingTypeEn.THERMAL_BRIDGE || surr.getType() == SurroundingTypeEn.BLIND_BOX || surr.getType() == SurroundingTypeEn.BEAM || surr.getType() == SurroundingTypeEn.COLUMN){
            str = "; ptp ";
        }
        surr_name = surr_name+str;
        // Only external elements get an orientation part: the compass orientation for vertical
        // ones and "HOR" for every other place type.
        if(surr.getPosition() == SurroundingPlacePosEn.EXTERNAL){
            if(surr.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL){
                str = surr.getOrientation().toString();
            }
            else{
                str = "HOR";
            }
            str = "; "+str+" ";
            surr_name = surr_name+str;
        }
        if(surr.isHardcodedArea()){
            double area = surr.getArea(true);
            str = "; "+area+" m² ";
            surr_name = surr_name+str;
        }
        else{
            double wid = surr.getWidth();
            double hei = surr.getHeight();
            str = "; "+wid+" x "+hei+" m ";
            surr_name = surr_name+str;
        }        
        SurroundingSolution solution = surr.getSolution();
        if(solution != null){
            str = "; "+solution.getId()+" ";
            surr_name = surr_name+str;
        }
        // getCalculationU(true) is printed without rounding, unlike the rounded values in the
        // ventilation label.
        double uval = surr.getCalculationU(true);
        str = "; "+uval+" W / m².°C ";
        surr_name = surr_name+str;
        surr_name = surr_name.trim();
        return surr_name;
    }
    
    /**
     * Recomputes the influence area of each heating or cooling function from the areas of the
     * spaces it names in the unit's area list.
     */
    public static void updateTecnichalSystemInfluenceInUnit(Unit unit) {
        /*
        Influence areas of heating and cooling systems
        */        
        for (TechnicalSystem system : unit.getTechnicalSystemLst()) {            
            for (TechnicalSystemInt function : system.getSystemLst()) {
                // Any function of heating or cooling type is assumed to be an
                // AirConditioningTSystem; any other class there makes the cast throw
                // ClassCastException.
                if ((function.getSystemType() == TechnicalSystemTypeEn.eHEATING) || (function.getSystemType() == TechnicalSystemTypeEn.eCOOLING)) {
                    AirConditioningTSystem nsys = (AirConditioningTSystem) function;
                    // When the space list is empty the stored influence area is left as it is, not
                    // set to zero.
                    if (nsys.getInfluenceSpaces().size() > 0) {
                        double area = 0.0;
                        for (String spaceName : nsys.getInfluenceSpaces()) {
                            // Names with no matching area element are skipped, so spaces of 20 and
                            // 15 m² plus one unknown name give 35 m².
                            AreaElement space = unit.getUnitSize().getAreaElement(spaceName);
                            if (space != null) {
                                area += space.getArea();
                            }
                        }
                        nsys.setInfluenceArea(area);
                    }
                }
            }                        
        }
    }
    
    /**
     * Moves the unit's improvement measures into categories valid for its type and sets each
     * measure's virtual unit to the same type. Returns true only if a category or sub-category was
     * changed; changes to the virtual units' types are not counted.
     */
    public static boolean updateImprovementsType(Unit unit) {
        
        boolean isRecs = false;
        // Only ESSC units take the first branch; every other unit type is handled as the REHS
        // case.
        if (unit.getUnitType() == UnitTypeEn.ESSC) {
            isRecs = true;
        }
        
        boolean changed = false;
        // Virtual units are looked up in the active project, not in the project that owns the
        // unit.
        Project project = Globals.coreWorker.getActiveProject();
        for (ImprovementMeasure imp : unit.getImprovementMeasureLst()) {
            
            if (isRecs) {
                if ((imp.getAssociatedWith() == ImprovementAssociationMeasureEn.T7)
                || (imp.getAssociatedWith() == ImprovementAssociationMeasureEn.T8)
                || (imp.getAssociatedWith() == ImprovementAssociationMeasureEn.T11)) {
                    imp.setAssociatedWith(ImprovementAssociationMeasureEn.T1);
                    imp.setAssociatedWithSub(ImprovementMeasureResumeEn.T1_1);
                    changed = true;
                }
                else if (imp.getAssociatedWith() == ImprovementAssociationMeasureEn.T12) {
                    // In the ESSC case, T12 sub-categories with a value up to 71 are moved to
                    // T12_9; values above 71 are left unchanged.
                    if (imp.getAssociatedWithSub().toValue() <= 71) {
                        imp.setAssociatedWithSub(ImprovementMeasureResumeEn.T12_9);
                        changed = true;
                    }
                }
            }
            else { // REHS
                if (    (imp.getAssociatedWith() == ImprovementAssociationMeasureEn.T20) ||
                        (imp.getAssociatedWith() == ImprovementAssociationMeasureEn.T21) ||
                        (imp.getAssociatedWith() == ImprovementAssociationMeasureEn.T22) ||
                        (imp.getAssociatedWith() == ImprovementAssociationMeasureEn.T23)) {
                    imp.setAssociatedWith(ImprovementAssociationMeasureEn.T1);
                    imp.setAssociatedWithSub(ImprovementMeasureResumeEn.T1_1);
                    changed = true;
                }
                else if (imp.getAssociatedWith() == ImprovementAssociationMeasureEn.T12) {
                    // In the REHS case, the rule works the other way: T12 sub-categories with a
                    // value of 98 or more are moved to T12_1.
                    if (imp.getAssociatedWithSub().toValue() >= 98) {
                        imp.setAssociatedWithSub(ImprovementMeasureResumeEn.T12_1);
                        changed = true;
                    }
                }
            }
            
            // -1 means the measure has no virtual unit. ESSC virtual units also get their base
            // data created through RECSAuxCalc after the type change.
            if (imp.getVirtualFractionId() != -1) {
                Unit frac = project.getFraction(imp.getVirtualFractionId());
                if (frac != null) {
                    if (isRecs) {
                        frac.setUnitType(UnitTypeEn.ESSC);
                        RECSAuxCalc.createBaseRecsData(frac);
                    }
                    else {
                        frac.setUnitType(UnitTypeEn.EHSC);
                    }
                }
            }
        }
        return changed;
    }
    
    /**
     * Builds a building description for a report from the project's usage, unit arrangement and
     * process type. For example, MIXED with NEW gives "edifício misto novo", and HABITATION,
     * WITHOUT_UNITS, first unit FH_ONE_BUILDING_2 and BIG_REMODELIG give "moradia unifamiliar
     * renovada".
     */
    static String getBuildingType(Project project) {
        
        Unit unit = null;
        // Only the first non-virtual unit decides the housing subtype; with no units the generic
        // housing text is kept.
        if (project.getUnitLst(false).size() > 0) {
            unit = project.getUnitLst(false).get(0);
        }
        
        String str = "";
        // Only NEW and BIG_REMODELIG add a suffix; any other process type leaves the base text
        // with no suffix.
        if (project.getBuildingUsageType() == BuildingUsageTypeEn.MIXED) {
            str += "edifício misto";
            if (project.getProcessType() == ProcessTypeEn.NEW) {
                str += " novo";
            }
            else if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG) {
                str += " renovado";
            }
        }
        else if (project.getBuildingUsageType() == BuildingUsageTypeEn.HABITATION) {
            str = "edifício de habitação";
            // Without units, only a first unit of usage FH_ONE_BUILDING_2 gives the single-family
            // text; any other case stays "edifício de habitação".
            if (project.getBuildingFractionsType() == BuildingUnitsTypeEn.WITHOUT_UNITS) {
                if (unit != null) {
                    if (unit.getUnitUsageType() == UnitUsageTypeEn.FH_ONE_BUILDING_2) {
                        str = "moradia unifamiliar";
                        if (project.getProcessType() == ProcessTypeEn.NEW) {
                            str += " nova";
                        }
                        else if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG) {
                            str += " renovada";
                        }
                    }
                }
            }
            else {
                if (unit != null) {
                    if ((unit.getUnitUsageType() == UnitUsageTypeEn.FH_WITH_FRACTIONS_2)
                    || (unit.getUnitUsageType() == UnitUsageTypeEn.FH_WITHOUT_FRACTIONS_2)) {
                        str = "conjunto de edificios";
                        if (project.getProcessType() == ProcessTypeEn.NEW) {
                            str += " novos";
                        }
                        else if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG) {
                            str += " renovados";
                        }
                    }
                }
                // A housing project with units that is not a group of buildings becomes "edifício
                // multifamiliar".
                if (str.equals("edifício de habitação")) {
                    str = "edifício multifamiliar";
                }
            }   
            
            // The suffix is added here only while str is still one of the two generic housing
            // texts, so the single-family and group texts, which carry their own gendered
            // suffixes, are not suffixed twice.
            if (str.equals("edifício de habitação") || str.equals("edifício multifamiliar")) {
                if (project.getProcessType() == ProcessTypeEn.NEW) {
                    str += " novo";
                }
                else if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG) {
                    str += " renovado";
                }  
            }
        }
        else {
            // Every usage type other than MIXED and HABITATION is described as a services
            // building.
            str = "edifício de serviços";
            if (project.getProcessType() == ProcessTypeEn.NEW) {
                str += " novo";
            }
            else if (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG) {
                str += " renovado";
            }
        }     
        
        return str;
    }
    
    /**
     * Removes units from aUnit's project so that aUnit remains. Units are collected first and
     * removed afterwards, so removeFraction never runs during the loop over the project's unit
     * list.
     */
    public static void removeAllUnitsExceptThis (Unit aUnit) {
        Project project = aUnit.getProject();
        List<Unit> unitsToRemove = new ArrayList<>();
        
        for (Unit unit : project.getUnitLst(true)) { // get all
            // Units are compared by reference, so only the aUnit instance itself is kept.
            if (unit != aUnit) {
                if (unit.isImprovementMeasure()) {
                    int associatedUnit = unit.getImprovementAssociatedToFId();
                    Unit assUnit = project.getFraction(associatedUnit);
                    if (assUnit != null) {
                        if (assUnit != aUnit) {
                            unitsToRemove.add(assUnit);
                        }                        
                    }
                }
                else {
                    // Every ordinary unit other than aUnit is queued for removal.
                    unitsToRemove.add(unit);
                }
            }     
        }
        
        for (Unit unit : unitsToRemove) {
            project.removeFraction(unit);
        }
    }
    
    /**
     * Makes sure the first unit of the chosen type holds the document of kind aType. Any non-empty
     * copy found in a unit of that type is copied to it, and then every locked document is spread
     * to the other units. aIsREH selects EHSC units when true and ESSC units when false. aType
     * must be one of the seven strings tested below; any other value only triggers the final
     * update.
     */
    public static void firstProjectLockedUnitDocuments (Project aProject, boolean aIsREH, String aType) {
        
        Unit firstUnit = null; // if these are not found in the project, will add them to the first one
        Unit firstUnitWithData = null;
        
        List<Unit> units = aProject.getUnitLst(false); // no virtual units
        // With no non-virtual units there is nothing to copy, and the final update is skipped as
        // well.
        if (units.isEmpty()) {
            return;
        }
        
        for (Unit unit : units) {
            // Units of the other type are skipped. firstUnit is set from the first unit that
            // passes, so it may itself turn out to be the unit with data.
            if (         (unit.getUnitType() == UnitTypeEn.ESSC) && (aIsREH) ||
                        (unit.getUnitType() == UnitTypeEn.EHSC) && (!aIsREH)) {
                continue;
            }
            if (firstUnit == null) {
                firstUnit = unit;
            }
            // The scan stops at the first unit with a non-empty value. firstUnit is already set by
            // then, which is why the copy block below can write to it without a null check.
            if (aType.equals("IMAGE")) {
                if (unit.getImagePath().isEmpty()) {
                    continue;
                }
                firstUnitWithData = unit;
                break;
            }
            else if (aType.equals("PQ_REPORT")) {
                if (unit.getPathVar("PQ_REPORT").isEmpty()) {
                    continue;
                }
                firstUnitWithData = unit;
                break;
            }
            else if (aType.equals("VENT_CALC_REPORT")) {
                if (unit.getPathVar("VENT_CALC_REPORT").isEmpty()) {
                    continue;
                }
                firstUnitWithData = unit;
                break;
            }
            else if (aType.equals("FC_REPORT")) {
                if (unit.getPathVar("FC_REPORT").isEmpty()) {
                    continue;
                }
                firstUnitWithData = unit;
                break;
            }
            else if (aType.equals("PQ_SURVEY")) {
                if (unit.getPathVar("PQ_SURVEY").isEmpty()) {
                    continue;
                }
                firstUnitWithData = unit;
                break;
            }
            else if (aType.equals("SOLTERM_FILE")) {
                if (unit.getPathVar("SOLTERM_FILE").isEmpty()) {
                    continue;
                }
                firstUnitWithData = unit;
                break;
            }
            else if (aType.equals("OTHER DOCS")) {
                // The break below leaves only this inner loop; the check after it ends the outer
                // scan, so the first unit with PHOTO_/DOCS_ vars wins.
                List<PreferencesKey> userVars = unit.getUserVars();
                for (PreferencesKey pkey : userVars) {
                    if (pkey.FKey.startsWith("PHOTO_") || pkey.FKey.startsWith("DOCS_")) {
                        firstUnitWithData = unit;
                        break;
                    }
                }
                if (firstUnitWithData != null) {
                    break;
                }
            }
        }
        
        // If no unit of that type has the document, nothing is copied and firstUnit keeps its
        // current value.
        if (firstUnitWithData != null) {
            if (aType.equals("IMAGE")) {
                firstUnit.setImagePath(firstUnitWithData.getImagePath());
            }
            else if (aType.equals("PQ_REPORT")) {
                firstUnit.setPathVar("PQ_REPORT",firstUnitWithData.getPathVar("PQ_REPORT"));
            }
            else if (aType.equals("VENT_CALC_REPORT")) {
                firstUnit.setPathVar("VENT_CALC_REPORT",firstUnitWithData.getPathVar("VENT_CALC_REPORT"));
            }
            else if (aType.equals("FC_REPORT")) {
                firstUnit.setPathVar("FC_REPORT",firstUnitWithData.getPathVar("FC_REPORT"));
            }
            else if (aType.equals("PQ_SURVEY")) {
                firstUnit.setPathVar("PQ_SURVEY",firstUnitWithData.getPathVar("PQ_SURVEY"));
            }
            else if (aType.equals("SOLTERM_FILE")) {
                firstUnit.setPathVar("SOLTERM_FILE",firstUnitWithData.getPathVar("SOLTERM_FILE"));
            }
            else if (aType.equals("OTHER DOCS") && firstUnitWithData != firstUnit) {
                clearOtherDocumentsInUnit(firstUnit);
                List<PreferencesKey> userVars = firstUnitWithData.getUserVars();
                for (PreferencesKey pkey : userVars) {
                    if (pkey.FKey.startsWith("PHOTO_") || pkey.FKey.startsWith("DOCS_")) {
                        // Each value is written with the setter that matches its FType, so PATH
                        // values stay path vars and are not stored as plain strings.
                        switch (pkey.FType) {
                            case STRING -> {
                                firstUnit.setVar(pkey.FKey, pkey.FStringValue);
                            }
                            case BOOLEAN -> {
                                firstUnit.setVar(pkey.FKey, pkey.FBoolValue);
                            }
                            case DOUBLE -> {
                                firstUnit.setVar(pkey.FKey, pkey.FDoubleValue);
                            }
                            case INTEGER -> {
                                firstUnit.setVar(pkey.FKey, pkey.FIntValue);
                            }
                            case PATH -> {
                                firstUnit.setPathVar(pkey.FKey, pkey.FPathValue);
                            }
                        }
                    }
                }
            }
        }
        // Send everything to all units
        updateProjectLockedDocuments (aProject);
    }
    
    /**
     * Copies each document kind whose lock flag is set from the first EHSC unit to every other
     * EHSC unit, and from the first ESSC unit to every other ESSC unit. Only non-virtual units are
     * read or changed. With a flag off, that kind is left as it is in each unit.
     */
    public static void updateProjectLockedDocuments (Project aProject) {
        
        List<Unit> units = aProject.getUnitLst(false);
        
        // The sources are found with getUnitLst(false), the same list that is updated, so a source
        // is never a virtual unit.
        Unit firstReh = getFirstRehUnit(aProject);
        Unit firstRecs = getFirstRecsUnit(aProject);
        
        // Without a unit of a type, that type's block is skipped completely.
        if (firstReh != null) {
            for (Unit unit : units) {
                if ((unit != firstReh) && (unit.getUnitType() == UnitTypeEn.EHSC)) {
                    // Copying is unconditional, so an empty or null image or path in the source
                    // overwrites the target's value.
                    if (aProject.m_allREHProcessImagesAreEqual) {
                        unit.setImagePath(firstReh.getImagePath());
                    }
                    if (aProject.m_allREHRPDocumentsAreEqual) {
                        String path = firstReh.getPathVar("PQ_REPORT");
                        unit.setPathVar("PQ_REPORT",path);
                    }
                    if (aProject.m_allREHRVDocumentsAreEqual) {
                        String path = firstReh.getPathVar("VENT_CALC_REPORT");
                        unit.setPathVar("VENT_CALC_REPORT",path);
                    }
                    if (aProject.m_allREHFCDocumentsAreEqual) {
                        String path = firstReh.getPathVar("FC_REPORT");
                        unit.setPathVar("FC_REPORT",path);
                    }
                    if (aProject.m_allREHLevDocumentsAreEqual) {
                        String path = firstReh.getPathVar("PQ_SURVEY");
                        unit.setPathVar("PQ_SURVEY",path);
                    }
                    if (aProject.m_allREHRSolDocumentsAreEqual) {
                        String path = firstReh.getPathVar("SOLTERM_FILE");
                        unit.setPathVar("SOLTERM_FILE",path);
                    }
                    // Other documents are replaced as a whole: the target's PHOTO_/DOCS_ vars are
                    // cleared first, so keys missing in the source do not survive in the target.
                    if (aProject.m_allREHOtherDocumentsAreEqual) {
                        clearOtherDocumentsInUnit(unit);
                        List<PreferencesKey> userVars = firstReh.getUserVars();
                        for (PreferencesKey pkey : userVars) {
                            if (pkey.FKey.startsWith("PHOTO_") || pkey.FKey.startsWith("DOCS_")) {
                                switch (pkey.FType) {
                                    case STRING -> {
                                        unit.setVar(pkey.FKey, pkey.FStringValue);
                                    }
                                    case BOOLEAN -> {
                                        unit.setVar(pkey.FKey, pkey.FBoolValue);
                                    }
                                    case DOUBLE -> {
                                        unit.setVar(pkey.FKey, pkey.FDoubleValue);
                                    }
                                    case INTEGER -> {
                                        unit.setVar(pkey.FKey, pkey.FIntValue);
                                    }
                                    case PATH -> {
                                        unit.setPathVar(pkey.FKey, pkey.FPathValue);
                                    }
                                }
                            }
                        }
                    }
                }                
            }
        }
        // Same copy as above for ESSC units, controlled by the RECS flags.
        if (firstRecs != null) {
            for (Unit unit : units) {
                if ((unit != firstRecs) && (unit.getUnitType() == UnitTypeEn.ESSC)) {
                    if (aProject.m_allRECSProcessImagesAreEqual) {
                        unit.setImagePath(firstRecs.getImagePath());
                    }
                    if (aProject.m_allRECSRPDocumentsAreEqual) {
                        String path = firstRecs.getPathVar("PQ_REPORT");
                        unit.setPathVar("PQ_REPORT",path);
                    }
                    if (aProject.m_allRECSRVDocumentsAreEqual) {
                        String path = firstRecs.getPathVar("VENT_CALC_REPORT");
                        unit.setPathVar("VENT_CALC_REPORT",path);
                    }
                    if (aProject.m_allRECSFCDocumentsAreEqual) {
                        String path = firstRecs.getPathVar("FC_REPORT");
                        unit.setPathVar("FC_REPORT",path);
                    }
                    if (aProject.m_allRECSLevDocumentsAreEqual) {
                        String path = firstRecs.getPathVar("PQ_SURVEY");
                        unit.setPathVar("PQ_SURVEY",path);
                    }
                    if (aProject.m_allRECSRSolDocumentsAreEqual) {
                        String path = firstRecs.getPathVar("SOLTERM_FILE");
                        unit.setPathVar("SOLTERM_FILE",path);
                    }
                    if (aProject.m_allRECSOtherDocumentsAreEqual) {
                        clearOtherDocumentsInUnit(unit);
                        List<PreferencesKey> userVars = firstRecs.getUserVars();
                        for (PreferencesKey pkey : userVars) {
                            if (pkey.FKey.startsWith("PHOTO_") || pkey.FKey.startsWith("DOCS_")) {
                                switch (pkey.FType) {
                                    case STRING -> {
                                        unit.setVar(pkey.FKey, pkey.FStringValue);
                                    }
                                    case BOOLEAN -> {
                                        unit.setVar(pkey.FKey, pkey.FBoolValue);
                                    }
                                    case DOUBLE -> {
                                        unit.setVar(pkey.FKey, pkey.FDoubleValue);
                                    }
                                    case INTEGER -> {
                                        unit.setVar(pkey.FKey, pkey.FIntValue);
                                    }
                                    case PATH -> {
                                        unit.setPathVar(pkey.FKey, pkey.FPathValue);
                                    }
                                }
                            }
                        }
                    }
                }
            }            
        }
    }
    
    /**
     * Returns the first non-virtual EHSC unit in list order, or null for a null project or when
     * there is none.
     */
    public static Unit getFirstRehUnit(Project aProject) {
        if (aProject == null) {
            return null;
        }
        for (Unit unit : aProject.getUnitLst(false)) {
            if (unit.getUnitType() == UnitTypeEn.EHSC) {                
                return unit;
            }
        }
        return null;
    }
    
    /**
     * Returns the first non-virtual ESSC unit in list order, or null for a null project or when
     * there is none.
     */
    public static Unit getFirstRecsUnit(Project aProject) {
        if (aProject == null) {
            return null;
        }
        for (Unit unit : aProject.getUnitLst(false)) {
            if (unit.getUnitType() == UnitTypeEn.ESSC) {
                return unit;
            }
        }
        return null;
    }
    
    /**
     * Removes every user var whose key starts with "PHOTO_" or "DOCS_"; image and report path vars
     * with other keys are kept.
     */
    public static void clearOtherDocumentsInUnit(Unit aUnit) {
        List<PreferencesKey> userVars = aUnit.getUserVars();
        // Keys are collected first and removed in a second pass, so removeVar never runs while the
        // var list is being iterated.
        List<String> keysToRemove = new ArrayList<>();
        for (PreferencesKey pkey : userVars) {
            if (pkey.FKey.startsWith("PHOTO_") || pkey.FKey.startsWith("DOCS_")) {
                keysToRemove.add(pkey.FKey);
            }
        }
        for (String key : keysToRemove) {
            aUnit.removeVar(key);
        }
    }
    
    /**
     * Returns the project's fuel with the ELECTRICITY id, or null when the project has none.
     */
    public static Fuel getDefaultFuel (Project aProject) {
        for (Fuel fuel : aProject.getFuelLst()) {
            if (fuel.id == Fuel.ELECTRICITY) {
                return fuel;
            }
        }
        return null;
    }
    
    /**
     * Returns the units counted together with aUnit. When multiple bodies are not allowed the list
     * is just aUnit. When they are allowed but the project does not show the multiple-body
     * calculation, the list is empty.
     */
    public static List<Unit> getAssociatedBodyList(Unit aUnit) {
        List<Unit> bodyList = new ArrayList<>();
        if (Config.ALLOW_MULTIPLE_BODIES) {
            Project project = aUnit.getProject();
            if (project.mShowMultipleBodiesCalculation) {                
                String name = aUnit.getName();            
                // Only a '#' after at least one character counts, so "#1" is handled as a single
                // body. "Bloco#2" gives the prefix "Bloco", and every non-virtual unit whose name
                // starts with it is added, aUnit included.
                int index = name.indexOf("#");
                if (index > 0) {
                    String baseName = name.substring(0, index);
                    for (Unit unit : project.getUnitLst(false)) {
                        if (unit.getName().startsWith(baseName)) {
                            bodyList.add(unit);
                        }
                    }
                }            
                else {
                    // A name with no usable '#' gives a single-element list.
                    bodyList.add(aUnit);
                }
            }
        }
        else {
            bodyList.add(aUnit);
        }
        return bodyList;
    }
    
    /**
     * Estimates the wall area that holds a window. Returns 0.0 for a window with no unit or with
     * horizontal orientation.
     */
    public static double getWallAreaFromWindow (Window window) {
        Unit unit = window.getUnit();
        if (unit != null) {
            if (window.getOrientation(false) != OrientationEn.HOR) {
                double area = 0.0;
                // A surrounding counts as the window's wall when its list of discounted windows
                // contains the window's name; the inner break stops at the first match so a wall
                // is added only once.
                List<Surrounding> associatedEnvelopes = new ArrayList<>();
                for (Surrounding envelope : unit.getSurroundingLst()) {
                    for (String name : envelope.getDiscountWindowLst()) {
                        if (name.equals(window.getName())) {
                            associatedEnvelopes.add(envelope);
                            break;
                        }
                    }
                }
                // When no wall names the window, every surrounding of the unit with the same
                // orientation is used instead.
                if (associatedEnvelopes.isEmpty()) {
                    for (Surrounding envelope : unit.getSurroundingLst()) {
                        if (envelope.getOrientation() == window.getOrientation(false)) {
                            associatedEnvelopes.add(envelope);
                        }
                    }
                }
                // Wall areas are summed over all the walls found, so a fallback with several walls
                // of that orientation returns their total.
                for (Surrounding envelope : associatedEnvelopes) {
                    double envelopeArea = unit.getSurroundingFinalArea(envelope.getName());
                    double windowsArea = 0.0;
                    for (String windowName : envelope.getDiscountWindowLst()) {
                        Window localWindow = unit.getWindowByName(windowName);
                        if (localWindow != null) {
                            windowsArea += localWindow.getArea();
                        }
                    }
                    // Each wall adds its final area plus the areas of the windows it discounts: a
                    // 10 m² final area with windows of 2 and 1.5 m² adds 13.5 m². Discounted names
                    // with no matching window are skipped.
                    area += (envelopeArea + windowsArea);
                }
                return area;
            }
        }
        return 0.0;
    }    
    
    /**
     * Shrinks the image at path to a target box and writes it back to the same path as JPG. If the
     * image already fits, the file is left untouched and allResized is false. Any failure sets
     * allFound to false.
     */
    public static AddonsKernel.ImagesResponse resizeImage (String path, int width, int height) {
        
        AddonsKernel.ImagesResponse response = new AddonsKernel.ImagesResponse();
        try {
            // Any failure to open or read the file, including a null result from ImageIO.read when
            // no reader matches, ends in the catch below.
            FileInputStream input = new FileInputStream(path);
            BufferedImage oldImage = ImageIO.read(input);
            input.close();
            
            // With targets 1600x1200, a 3000x4000 portrait source is given a 1200x1600 box.
            int twidth = width;
            int theight = height;
            
            // portrait images swap the target dimensions
            if (oldImage.getHeight() > oldImage.getWidth()) {
                twidth = height;
                theight = width;
            }
            
            // The image is resized only when it is larger than the box in at least one dimension;
            // a 1000x800 source in a 1600x1200 box stays as it is.
            if (twidth >= oldImage.getWidth() && theight >= oldImage.getHeight()) {
                response.allResized = false;
            }
            else {
                // The image is stretched to exactly the target box with no aspect-ratio
                // correction, so a 4000x2000 source with 1600x1200 targets ends up distorted. The
                // new image is plain RGB so the JPG writer can always encode it.
                BufferedImage newImage = new BufferedImage(twidth, theight, BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = (Graphics2D) newImage.getGraphics();

                graphics.drawImage(oldImage, 0, 0, twidth, theight, null);
                // The original file is overwritten with the resized JPG; no copy is kept.
                FileOutputStream output = new FileOutputStream(path);
                ImageIO.write(newImage, "JPG", output);
                output.close();
            }            
        } catch (Exception e) {
            // Any exception, at any step, is reported only through allFound; allResized keeps the
            // value it had.
            response.allFound = false;
        }
        return response;
    }    
}
