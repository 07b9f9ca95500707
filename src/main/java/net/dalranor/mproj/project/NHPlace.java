/*
 * Models one non-heated space: its areas, optional area and volume formulas, BTR settings,
 * airtightness, emissivity, ventilation influence and an optional window. Each instance draws a
 * numeric id from the shared static counter s_nhspaceNumber, and setObjectNumberId keeps that
 * counter above any id loaded later so new spaces get unused ids. toJSon and updateFromJSon carry
 * the fields through JSON objects. toInterface and fromInterface exchange areas, volume class,
 * space type and BTR with an importer interface. The effective BTR comes from NHDSpaceData via
 * getBtr, and fromInterface consults it to decide whether an imported BTR must be kept as a hard
 * value.
 */
package net.dalranor.mproj.project;

import java.util.Iterator;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mgui.base.fxml.models.DendrawImportModel;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.project.reh.den.EmissivityEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceTypeEn;
import net.dalranor.mproj.project.reh.den.NHDSpaceVentEn;
import net.dalranor.mproj.project.reh.den.VenuSizeEn;
import net.dalranor.mproj.ventilation.den.VentilationInfluenceEn;
import net.dalranor.utils.importer.NHSpaceImporterInterface;

import org.json.simple.JSONObject;

/**
 * Non-heated space.
 *
 * This class contains the info of each non-heated space and its BTR data.
 */
public class NHPlace extends DescriptionObject implements Cloneable{

    /**
     * Counts the number of spaces.
     */
    public static int s_nhspaceNumber = 0;

    /**
     * Total area (U and Interior).
     */
    public double au = 0.0;

    /**
     * Interior area.
     */
    public double ai = 0.0;

    /**
     * Formula for the total area.
     */
    public String auFormula = "";

    /**
     * Formula for the interior area.
     */
    public String aiFormula = "";

    /**
     * Space type to control BTR.
     */
    public NHDSpaceTypeEn btrSpaceType = NHDSpaceTypeEn.OTHER;

    /**
     * Venue size to control BTR.
     */
    public VenuSizeEn vsize = VenuSizeEn.LESS_50;

    /**
     * Venue size formula to control BTR.
     */
    public String vsizeFormula = "";

    /**
     * Hard BTR value, used when isHardBtr is set.
     */
    public double hardBtr = 0.0;

    /**
     * Indicates if the BTR is a hard value.
     */
    public boolean isHardBtr = false;

    /**
     * Space airtight.
     */
    public NHDSpaceVentEn spaceAirtight = NHDSpaceVentEn.MEDIUM_VENTILATED;

    /**
     * Window in the space.
     */
    public Window window = null;

    /**
     * Space emissivity.
     */
    public EmissivityEn spaceEmissivity = EmissivityEn.NORMAL;

    /**
     * Indicates if it has emissivity defined.
     */
    public boolean hasEmissivity = false;

    /**
     * Ventilation Influence.
     */
    public VentilationInfluenceEn ventilationInfluence = VentilationInfluenceEn.HIGH_PERMEABLE;

    /**
     * Id of the object.
     */
    private int m_objectNumberId = 0;

    /**
     * Takes the next id from the shared counter and advances it, so with the counter at 3 this
     * object gets id 3 and the next new space gets 4.
     */
    public NHPlace() {
        super();
        m_objectNumberId = s_nhspaceNumber++;
    }

    @Override
    public NHPlace clone() throws CloneNotSupportedException {
        // super.clone copies every field one to one, so areas, formulas and enum settings carry
        // over as they are, while the window is replaced below.
        NHPlace obj = (NHPlace) super.clone();
        obj.m_objectNumberId = this.m_objectNumberId;
        // The window is cloned so the copy and the source never edit the same Window object; a
        // null window stays null.
        if (window != null)
            obj.window = window.clone();
        return obj;
    }

    /**
     * Only the window takes the owning unit; without a window the call does nothing.
     */
    public void setUnit(Unit aParent) {
        if (window != null) {
            window.setUnit(aParent);
        }
    }

    /**
     * Writes the id, a type tag and every BTR-related field, with enum fields put as the enum
     * objects themselves. The window is nested as its own JSON object, or stored as null when
     * absent.
     */
    public void toJSon(JSONObject json, JSonConvertTypeEn type) {
        json.put("__TYPE__", JSonObjectTypeEn.NHSPACE);
        json.put("__ID__", m_objectNumberId);
        json.put("Au", au);
        json.put("Ai", ai);
        json.put("AuFormula", auFormula);
        json.put("AiFormula", aiFormula);
        json.put("BtrSpaceType", btrSpaceType);
        json.put("Vsize", vsize);
        json.put("VsizeFormula", vsizeFormula);
        json.put("HardBtr", hardBtr);
        json.put("IsHardBtr", isHardBtr);
        json.put("SpaceAirtight", spaceAirtight);
        json.put("HasEmissivity", hasEmissivity);
        json.put("SpaceEmissivity", spaceEmissivity);
        json.put("VentilationInfluence", ventilationInfluence);
        if (window != null) {
            JSONObject windowObj = new JSONObject();
            window.toJSon(windowObj, type);
            json.put("Window", windowObj);
        } else {
            json.put("Window", null);
        }
        // in save or save AS also save the name and description
        if (type == JSonConvertTypeEn.TO_SAVE) {
            json.put("Name", m_name);
            json.put("Description", m_description);
        }
    }

    /**
     * Walks every entry and assigns the field matched by its key; keys not listed here, such as
     * __TYPE__ and Window, are skipped, and fields whose key is missing keep their current values.
     * Each value must already have the boxed or enum type its cast expects, such as Integer for
     * __ID__ and Double for the areas, or the cast throws ClassCastException.
     */
    public void updateFromJSon(JSONObject json) {
        Iterator iter = json.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String)entry.getKey();
            switch (key) {
                case "Name":
                    m_name = (String) entry.getValue();
                    break;
                case "Description":
                    m_description = (String) entry.getValue();
                    break;
                case "__ID__":
                    // Goes through setObjectNumberId rather than the field so the shared counter
                    // moves past the loaded id.
                    setObjectNumberId((int) entry.getValue());
                    break;
                case "Au":
                    au = (double) entry.getValue();
                    break;
                case "Ai":
                    ai = (double) entry.getValue();
                    break;
                case "AuFormula":
                    auFormula = (String) entry.getValue();
                    break;
                case "AiFormula":
                    aiFormula = (String) entry.getValue();
                    break;
                case "BtrSpaceType":
                    btrSpaceType = (NHDSpaceTypeEn) entry.getValue();
                    break;
                case "Vsize":
                    vsize = (VenuSizeEn) entry.getValue();
                    break;
                case "VsizeFormula":
                    vsizeFormula = (String) entry.getValue();
                    break;
                case "HardBtr":
                    hardBtr = (double) entry.getValue();
                    break;
                case "IsHardBtr":
                    isHardBtr = (boolean) entry.getValue();
                    break;
                case "SpaceAirtight":
                    spaceAirtight = (NHDSpaceVentEn) entry.getValue();
                    break;
                case "HasEmissivity":
                    hasEmissivity = (boolean) entry.getValue();
                    break;
                case "SpaceEmissivity":
                    spaceEmissivity = (EmissivityEn) entry.getValue();
                    break;
                case "VentilationInfluence":
                    ventilationInfluence = (VentilationInfluenceEn) entry.getValue();
                    break;
            }
        }
    }

    /**
     * Adopts the given id and lifts the counter above it when needed: with the counter at 4, id 7
     * moves it to 8, while id 2 leaves it at 4.
     */
    public void setObjectNumberId(int id) {
        this.m_objectNumberId = id;
        if (s_nhspaceNumber <= m_objectNumberId) {
            s_nhspaceNumber = m_objectNumberId + 1;
        }
    }

    public int getObjectNumberId() {
        return m_objectNumberId;
    }

    /**
     * Reset the object number id is needed when copy entities between instances and after removing objects.
     */
    public void resetObjectNumberId() {
        // Gives this object a fresh id from the counter, so it no longer shares an id with the
        // object it was copied from.
        m_objectNumberId = s_nhspaceNumber++;
    }

    /**
     * Sets the NHP from the importer.
     * @param model
     */
    public void fromImportModel(DendrawImportModel.NHPlaceImportModel model) {
        // Only the name and the BTR come from the import model; every other field keeps its
        // current value.
        m_name = model.name;

        // The imported BTR is flagged as hard, so the given number stands instead of a value
        // derived from the space settings.
        isHardBtr = true;
        hardBtr = model.btr;
    }

    /**
     * Export to interface.
     * @param inter
     */
    public void toInterface(NHSpaceImporterInterface inter) {
        inter.m_name = m_name;

        // Values driven by a formula are not exported; the matching interface field keeps whatever
        // it already held.
        if (auFormula.isEmpty()) {
            inter.m_au = au;
        }
        if (aiFormula.isEmpty()) {
            inter.m_ai = ai;
        }
        // Each size class is exported as one volume inside its range, 10, 100 or 500, and
        // fromInterface maps these back to the same class: 10 is below 50, 100 falls between 50
        // and 200, 500 is 200 or more.
        if (vsizeFormula.isEmpty()) {
            if (vsize == VenuSizeEn.LESS_50) {
                inter.m_volEn = 10;
            } else if (vsize == VenuSizeEn.FROM_50_TO_200) {
                inter.m_volEn = 100;
            } else {
                inter.m_volEn = 500;
            }
        }

        inter.m_spaceType = btrSpaceType;
    }

    /**
     * Import from interface.
     * @param inter
     */
    public void fromInterface(NHSpaceImporterInterface inter) {
        // An interface value above -1 counts as provided, so 0 is accepted while -1 leaves the
        // field alone. Taking an area or volume clears its formula so the plain value is the one
        // in force.
        m_name = inter.m_name;

        if (inter.m_au > -1) {
            auFormula = "";
            au = inter.m_au;
        }
        if (inter.m_ai > -1) {
            aiFormula = "";
            ai = inter.m_ai;
        }

        //
        // Space ventilation
        //
        if (inter.m_volEn > -1) {
            vsizeFormula = "";
            // Volumes map to classes by half-open ranges: 49 gives LESS_50, both 50 and 199 give
            // FROM_50_TO_200, and 200 gives MORE_200.
            if (inter.m_volEn < 50) {
                vsize = VenuSizeEn.LESS_50;
            } else if (inter.m_volEn < 200) {
                vsize = VenuSizeEn.FROM_50_TO_200;
            } else {
                vsize = VenuSizeEn.MORE_200;
            }
        }

        // The space type is the interface's value, unless the BTR block below changes it.
        btrSpaceType = inter.m_spaceType;

        //
        // Space BTRs
        //
        if (inter.m_btr >= 0) {
            // The adjacent-building rule below applies only when the active project is an existing
            // building using the non-heated space simplification.
            Project project = Globals.coreWorker.getActiveProject();
            if (project.isExistingBuilding() && project.isUseNhpSimplification()) {
                // checks if adjacent building
                if (inter.m_btr == 0.6) {
                    btrSpaceType = NHDSpaceTypeEn.ADJACENT_BUILDING;
                } else if (btrSpaceType == NHDSpaceTypeEn.ADJACENT_BUILDING) {
                    btrSpaceType = NHDSpaceTypeEn.OTHER;
                }
            }

            // Compares against the BTR computed from the fields already updated above, so the type
            // and size must be assigned first. Only a differing value is stored as hard; when they
            // match, isHardBtr keeps its previous state rather than being cleared.
            if (inter.m_btr != getBtr()) {
                // is hard value
                isHardBtr = true;
                hardBtr = inter.m_btr;
            }
        }
    }

    public VentilationInfluenceEn getVentilationInfluence() {
        return ventilationInfluence;
    }

    public void setVentilationInfluence(VentilationInfluenceEn ventilationInfluence) {
        this.ventilationInfluence = ventilationInfluence;
    }

    public NHDSpaceTypeEn getBtrSpaceType() {
        return btrSpaceType;
    }

    public void setBtrSpaceType(NHDSpaceTypeEn btrSpaceType) {
        this.btrSpaceType = btrSpaceType;
    }

    public VenuSizeEn getVsize() {
        return vsize;
    }

    public void setVsize(VenuSizeEn vsize) {
        this.vsize = vsize;
    }

    public String getVsizeFormula() {
        return vsizeFormula;
    }

    public void setVsizeFormula(String vsizeFormula) {
        this.vsizeFormula = vsizeFormula;
    }

    public double getHardBtr() {
        return hardBtr;
    }

    public void setHardBtr(double hardBtr) {
        this.hardBtr = hardBtr;
    }

    public boolean isHardBtr() {
        return isHardBtr;
    }

    /**
     * Shares the name setHardBtr with the double overload: this one sets the flag, the other sets
     * the value.
     */
    public void setHardBtr(boolean isHardBtr) {
        this.isHardBtr = isHardBtr;
    }

    /**
     * Worked out by NHDSpaceData from this object's settings each call, not read from a stored
     * field.
     */
    public double getBtr() {
        return NHDSpaceData.getBtrValue(this);
    }

    public NHDSpaceVentEn getSpaceAirtight() {
        return spaceAirtight;
    }

    public void setSpaceAirtight(NHDSpaceVentEn spaceAirtight) {
        this.spaceAirtight = spaceAirtight;
    }

    public Window getWindow() {
        return window;
    }

    public void setWindow(Window window) {
        this.window = window;
    }

    public EmissivityEn getSpaceEmissivity() {
        return spaceEmissivity;
    }

    public void setSpaceEmissivity(EmissivityEn spaceEmissivity) {
        this.spaceEmissivity = spaceEmissivity;
    }

    public boolean isHasEmissivity() {
        return hasEmissivity;
    }

    public void setHasEmissivity(boolean hasEmissivity) {
        this.hasEmissivity = hasEmissivity;
    }

    public double getAu() {
        return au;
    }

    public void setAu(double au) {
        this.au = au;
    }

    public double getAi() {
        return ai;
    }

    public void setAi(double ai) {
        this.ai = ai;
    }

    public String getAuFormula() {
        return auFormula;
    }

    public void setAuFormula(String auFormula) {
        this.auFormula = auFormula;
    }

    public String getAiFormula() {
        return aiFormula;
    }

    public void setAiFormula(String aiFormula) {
        this.aiFormula = aiFormula;
    }

}
