/*
 * Backs the surroundings table window by editing the current unit's own surroundings list in place
 * while it is open. The constructor keeps cloned copies for cancel, creates the
 * SurroundingTableWindow and hands it the lists. The window then calls the package methods here on
 * each user edit. Most handlers act on m_currentSurrounding, which a selection sets, and do
 * nothing when it is null. Otherwise they write to the Surrounding, push it back through
 * setSurroundingData and set changed. Call open() after construction; closeWindowAction validates
 * and commits, and cancelWindowAction puts the backup list back on the unit.
 */
package net.dalranor.mgui.base.surr;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.ExpressionBuilder;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mgui.base.ChooseItemWindow;
import net.dalranor.mgui.base.ElementShadingWindow;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mgui.base.TextDefinitionWindow;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingSolutionTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.reh.den.EmissivityEn;
import net.dalranor.mproj.thermalbridges.ISO13370Object;
import net.dalranor.utils.DMath;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * The only state kept here is the list references, the selection and the change flag below; all
 * surrounding data lives in the unit's objects.
 */
public class SurroundingTableWindowCore{

    /**
     * The view, created in the constructor with a back-reference to this core; its public fields
     * are assigned directly from here.
     */
    private SurroundingTableWindow sWindow = null;
    /**
     * Set to true by nearly every handler and by clearSurroundingShadings; nothing in this class
     * resets it or reads it.
     */
    boolean changed = false;
    /**
     * The unit's own list object, not a copy, so adds, removals, reorders and field edits made
     * here show in the unit at once.
     */
    private List<Surrounding> surroundingLst=null;
    /**
     * Clones taken at construction and also published on unit.m_surroundingBackLst while editing;
     * cancel installs this list as the unit's list, and close drops the unit's reference to it.
     */
    private final List<Surrounding> backupSurroundingLst = new ArrayList<>();
    /**
     * Combo index numSel maps to element numSel-1 of this list, because index 0 of the combo
     * stands for no non-heated place.
     */
    private List<NHPlace> nhSpaceLst = new ArrayList<>();
    /**
     * Null after a non-numeric or out-of-range selection and after a removal; every handler that
     * uses it without a null check relies on byAnglesCheck returning false when it is null.
     */
    private Surrounding m_currentSurrounding = null;

    /**
     * The project's solution list reference; both bucket building and lookup by id iterate it.
     */
    private List<SurroundingSolution> surroundingSolutionLst = new ArrayList<>();
    /**
     * Solution ids per bucket, each ending with the 'Outra solução' entry once updateSolutionLst
     * has run; a combo index is resolved to an id through these lists.
     */
    private List<String> wallSolStrLst = new ArrayList<>();
    private List<String> floorSolStrLst = new ArrayList<>();
    private List<String> roofSolStrLst = new ArrayList<>();
    private List<String> doorSolStrLst = new ArrayList<>();
    /**
     * Every solution id in project order, without the 'Outra solução' entry;
     * surroundingSetTBAssociation indexes straight into it.
     */
    private List<String> allSolStrLst = new ArrayList<String>();
    
    
    public SurroundingTableWindowCore(Shell main){
        sWindow = new SurroundingTableWindow(main, this);
        Unit unit = Globals.coreWorker.getCurrentUnit();
        
        // Same list object as the unit holds, so later edits need no write-back on close.
        surroundingLst = unit.getSurroundingLst();
        //Clones lists in case of cancel
        for (Surrounding surrounding: unit.getSurroundingLst()) {
            // A surrounding whose clone throws is simply absent from the backup, so a cancel would
            // drop it from the unit.
            try {
                backupSurroundingLst.add(surrounding.clone());
            } catch (CloneNotSupportedException e) {
            }
        }
        nhSpaceLst = unit.getNotHeatedPlaceLst();
        // The backup is exposed on the unit for the whole editing session and is cleared again by
        // cancel or close.
        unit.m_surroundingBackLst = backupSurroundingLst;

        surroundingSolutionLst = unit.getProject().getSolutions().getSurroundingSolutions();
        List<String> orientStrLst=new ArrayList<String>();
        for(OrientationEn orient : OrientationEn.getWallOrientations()) {
            orientStrLst.add(orient.toString());
        }
        // The backup was already taken, so on cancel this default surrounding is discarded with
        // the rest of the edits. The first project solution is used whatever its type or position.
        if(surroundingLst.size()==0) {
            //Cria uma envolvente por defeito
            Surrounding nsurrounding = new Surrounding(unit);
            nsurrounding.setName("");
            if(surroundingSolutionLst.size() > 0) {
                nsurrounding.setSolution(surroundingSolutionLst.get(0));
            }
            surroundingLst.add(nsurrounding);
        }
        // surroundingLst is handed over under two window fields, both pointing at the unit's live
        // list.
        sWindow.orientLst = orientStrLst;
        sWindow.surroundingLst = surroundingLst;
        sWindow.surrLst = surroundingLst;
        sWindow.nhSpaces = nhSpaceLst;
    }
    
    /**
     * Solution lists must exist before the window opens, because updateSolutionLst finishes by
     * refreshing the window's combos.
     */
    public void open() {
        updateSolutionLst();
        sWindow.open();
    }
    
    
    /**
     * Rebuilds all five id lists from the project solutions and republishes them; fresh lists are
     * created each time, so the window's earlier references are replaced rather than changed.
     */
    private void updateSolutionLst() {
        wallSolStrLst = new ArrayList<String>();
        floorSolStrLst = new ArrayList<String>();
        roofSolStrLst = new ArrayList<String>();
        doorSolStrLst = new ArrayList<String>();
        allSolStrLst = new ArrayList<String>();
        
        // Order of tests matters: the null check comes first so toPlaceType is never called on a
        // missing type, and T37 is tested before place type so a T37 solution always lands in the
        // door list only.
        for(SurroundingSolution ssol : surroundingSolutionLst) {
            if(ssol.getSoltype()==null) {
                wallSolStrLst.add(ssol.getId());
            }else if(ssol.getSoltype()==SurroundingSolutionTypeEn.T37) {
                doorSolStrLst.add(ssol.getId());
            }else if(ssol.getSoltype().toPlaceType() == SurroundingPlaceTypeEn.VERTICAL) {
                wallSolStrLst.add(ssol.getId());
            }else if(ssol.getSoltype().toPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
                floorSolStrLst.add(ssol.getId());
            }else {
                roofSolStrLst.add(ssol.getId());
            }
            allSolStrLst.add(ssol.getId());
        }
        
        // The sentinel is always last. For example, wall solutions "A" and "B" give ["A", "B",
        // "Outra solução"], and picking index 2 in surroundingSolutionChanged opens the solution
        // editor.
        wallSolStrLst.add("Outra solução");
        floorSolStrLst.add("Outra solução");
        roofSolStrLst.add("Outra solução");
        doorSolStrLst.add("Outra solução");
        
        // doorSolStrLst is not stored on the window; it reaches it only through
        // updateSolutionsCombo when the current surrounding is a door.
        sWindow.wallSolStrLst = wallSolStrLst;
        sWindow.floorSolStrLst = floorSolStrLst;
        sWindow.roofSolStrLst = roofSolStrLst;
        sWindow.allSolStrLst = allSolStrLst;
        sWindow.updateAllSolutionsCombo();
    }
    
    /**
     * Only pushes the data to the view; the solution combo is not refreshed on this path.
     */
    public void setCurrentSurrounding(Surrounding surr) {
        m_currentSurrounding = surr;
        updateSurroundingData();
    }
    
    /**
     * Takes the 1-based row number shown in the table. For example, "3" selects
     * surroundingLst.get(2) and then loads the solution combo that fits its type and position.
     */
    public void setCurrentSurrounding(String itemNumber) {
        try {
            int number = Integer.parseInt(itemNumber);
            number--;
            
            if(number>=0 && number< surroundingLst.size()) {
                setCurrentSurrounding(surroundingLst.get(number));
                updateSolutionTypeLst();
            }else {
                m_currentSurrounding = null;
            }
        }catch(NumberFormatException nfe) {
            m_currentSurrounding = null;
        }
    }

    /**
     * Opens the ISO 13370 soil dialog for the current surrounding and passes it all surroundings.
     */
    void soilDataBtnClicked() {
        if(m_currentSurrounding != null) {
            ISO13370Window win = new ISO13370Window(sWindow.shell);
            
            // A default soil object is attached before the dialog opens, so it stays on the
            // surrounding even if the dialog returns null.
            if(m_currentSurrounding.getWithSoilData()==null) {
                ISO13370Object soilObj=new ISO13370Object(m_currentSurrounding);
                m_currentSurrounding.setWithSoilData(soilObj);
            }
            
            ISO13370Object ret = win.open(m_currentSurrounding.getWithSoilData(), surroundingLst);
            
            // A null result keeps the existing soil data; only a non-null result replaces it and
            // marks the change.
            if(ret!=null) {
                m_currentSurrounding.setWithSoilData(ret);
                changed = true;
            }
            updateSurroundingData();
            sWindow.dataChanged();
        }
    }
    
    /**
     * Single point where the current surrounding, possibly null, is pushed to the view.
     */
    private void updateSurroundingData() {
        sWindow.setSurroundingData(m_currentSurrounding);
    }

    /**
     * A name is rejected only if another surrounding already uses exactly the same text; equals is
     * case-sensitive, and an unchanged name skips the scan. getName() must not return null.
     */
    void surroundingNameChanged(String newName) {
        if(m_currentSurrounding != null) {
            boolean valid = true;
            if( ! m_currentSurrounding.getName().equals(newName) ) {
                for(Surrounding surr : surroundingLst) {
                    if(surr != m_currentSurrounding) {
                        if(surr.getName().equals(newName)) {
                            valid = false;
                            break;
                        }
                    }
                }
            }
            
            if(!valid) {
                String mesg="A designação da envolvente já existe.";
                GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
            }else {
                // An empty name passes the duplicate check but is ignored without a message, so
                // the old name stays.
                if(! newName.isEmpty()) {
                    String oldName = m_currentSurrounding.getName();
                    m_currentSurrounding.setName(newName);
                    changed= true;

                    // The unit is told the old and new names after the surrounding itself has been
                    // renamed.
                    Unit unit = Globals.coreWorker.getCurrentUnit();
                    unit.surroundingNameChanged(oldName, newName);
                }
            }
        }
    }

    /**
     * Index 0 clears the non-heated place. Any other index, for example 2, selects
     * nhSpaceLst.get(1) and also turns off the soil-contact flag and drops its soil data.
     */
    void surroundingNhpaceSelected(int numSel) {
        if(m_currentSurrounding != null) {
            if(numSel==0) {
                m_currentSurrounding.setNotHeatedPlace(null);
            }else {
                m_currentSurrounding.setWithSoilElement(false);
                m_currentSurrounding.setWithSoilData(null);
                m_currentSurrounding.setNotHeatedPlace(nhSpaceLst.get(numSel-1));
            }
            changed= true;
        }
        // Runs even with no current surrounding, in which case the view receives null.
        updateSurroundingData();
    }
    
    /**
     * Maps the combo index to an enum value, skipping value 2: index 0 becomes 1, index 1 becomes
     * 3 and index 2 becomes 4.
     */
    void surroundingSetType(int numSel) {
        if(m_currentSurrounding != null) {
            if(numSel==0) {
                numSel++;
            }else {
                numSel+=2;
            }
            m_currentSurrounding.setType(SurroundingTypeEn.fromValue(numSel));
            // The type is set first so that updateSurrTypeDta and checkPositionValData see the new
            // type, for example choosing a door solution after a switch to DOOR.
            updateSurrTypeDta(m_currentSurrounding);
            changed= true;
            checkPositionValData();
            updateSolutionTypeLst();
            updateSurroundingData();
        }
    }

    /**
     * Any type other than NORMAL has its aggravate-U-for-ATB flag turned off.
     */
    private void updateSurrTypeDta(Surrounding surr) {
        if(surr != null) {
            if(surr.getType() != SurroundingTypeEn.NORMAL) {
                surr.setAggravateUForATB(false);
                changed= true;
            }
        }
    }

    /**
     * Stores the selected id string, not the solution object; -1 means the combo has no selection
     * and is ignored.
     */
    void surroundingSetTBAssociation(int numSel) {
        if(m_currentSurrounding != null) {
            if(numSel != -1) {
                m_currentSurrounding.setThermalBridgeAssociatedSurr(allSolStrLst.get(numSel));
                updateSurroundingData();
                changed= true;
                sWindow.dataChanged();
            }
        }
    }


    void surroundingPosition(int pos) {
        if(m_currentSurrounding != null) {
            // The combo index is offset by one. For example, pos 0 becomes fromValue(1).
            SurroundingPlaceTypeEn psel=SurroundingPlaceTypeEn.fromValue(pos+1);
            // Re-picking the current position returns early, so the solution and flags are not
            // re-checked.
            if(psel==m_currentSurrounding.getPlaceType()) return;
            
            m_currentSurrounding.setPlaceType(psel);
            if(psel==SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
                m_currentSurrounding.setWithSoilElement(false);
                m_currentSurrounding.setWithSoilData(null);
            }
            
            Project project = Globals.coreWorker.getActiveProject();
            // When the project does not allow aggravation of horizontal elements, every
            // non-vertical position loses the aggravate-U-for-ATB flag.
            if(!project.allowAgravHorizontalElements() && psel != SurroundingPlaceTypeEn.VERTICAL) {
                m_currentSurrounding.setAggravateUForATB(false);
            }
            
            // Runs after the place type is stored, because the solution check compares against it
            // and may swap the solution before the combo is reloaded.
            checkPositionValData();
            updateSolutionTypeLst();
            updateSurroundingData();
            changed= true;
        }
    }

    /**
     * Keeps the assigned solution only if it fits. A door needs a T37 solution. Any other type
     * needs a non-T37 solution whose getType() equals the surrounding's place type.
     */
    private void checkPositionValData() {
        if(m_currentSurrounding != null) {
            boolean currSolutionValid=false;
            if(m_currentSurrounding.getSolution()!=null) {
                SurroundingSolution st=m_currentSurrounding.getSolution();
                
                if(m_currentSurrounding.getType()==SurroundingTypeEn.DOOR){
                    if(st.getSoltype()==SurroundingSolutionTypeEn.T37) currSolutionValid=true;
                }else {
                    if(st.getSoltype()!=SurroundingSolutionTypeEn.T37) currSolutionValid=true;
                    if(m_currentSurrounding.getPlaceType()!=st.getType()) currSolutionValid=false; 
                }
            }
            // The replacement is the first compatible solution in project order; if none fits, the
            // surrounding is left with no solution, which closeWindowAction later rejects.
            if(!currSolutionValid) {
                //Try to set other solution
                SurroundingSolution sol=null;
                for(SurroundingSolution st: surroundingSolutionLst) {
                    // A solution with no type (which updateSolutionLst files as a wall) is skipped
                    // here.
                    if(st.getSoltype()==null || st.getSoltype().toPlaceType() != m_currentSurrounding.getPlaceType() ) continue;
                    boolean valid=false;
                    if(m_currentSurrounding.getType()==SurroundingTypeEn.DOOR){
                        if(st.getSoltype()==SurroundingSolutionTypeEn.T37) valid=true;
                    }else if(st.getSoltype()!=SurroundingSolutionTypeEn.T37){
                        valid=true;
                    }
                    
                    if(valid) {
                        sol=st;
                        break;
                    }
                }
                m_currentSurrounding.setSolution(sol);
            }
            // These flags are cleared on every call, even when the solution was kept: an upper
            // horizontal element loses soil contact, and a non-vertical one loses the ventilated
            // flag.
            if(m_currentSurrounding.getPlaceType()==SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
                m_currentSurrounding.setWithSoilElement(false);
                m_currentSurrounding.setWithSoilData(null);
            }
            if(m_currentSurrounding.getPlaceType()!=SurroundingPlaceTypeEn.VERTICAL) {
                m_currentSurrounding.setVentilatedElement(false);
            }
        }
    }
    
    /**
     * Called after the solution editor closes. It unassigns, across all surroundings, any typed
     * solution whose place type no longer matches the surrounding's position.
     */
    private void checkSolutionChangedVality() {
        for(Surrounding surr : surroundingLst) {
            if(surr.getSolution() != null) {
                
                // Doors are skipped whatever their solution's place type.
                if(surr.getType()==SurroundingTypeEn.DOOR) {
                    continue;
                }
                // An untyped solution assigned to a surrounding is left in place.
                if(surr.getSolution().getSoltype()!=null && surr.getSolution().getSoltype().toPlaceType()!=surr.getPlaceType()){
                    surr.setSolution(null);
                    changed = true;
                }
            }
        }
    }

    /**
     * The combo index is offset by one: pos 2 becomes OrientationEn.fromValue(3).
     */
    void surroundingOrientation(int pos) {
        if(m_currentSurrounding != null) {
            m_currentSurrounding.setOrientation(OrientationEn.fromValue(pos+1));
            updateSurroundingData();
            changed= true;
        }
    }
    /**
     * The same +1 offset applies: pos 0 becomes ColorEn.fromValue(1).
     */
    void surroundingSetColorTone(int pos) {
        if(m_currentSurrounding != null) {
            m_currentSurrounding.setColorType(ColorEn.fromValue(pos+1));
            updateSurroundingData();
            changed= true;
        }
    }
    /**
     * The text is stored as entered, without parsing.
     */
    void surroundingSetRealColor(String color) {
        if(m_currentSurrounding != null) {
            m_currentSurrounding.setRealColor(color);
            updateSurroundingData();
            changed= true;
        }
    }
    
    /**
     * Index 0 turns the flag on; any other index turns it off.
     */
    void surroundingSetAggravateU(int pos) {
        if(m_currentSurrounding != null) {
            if(pos==0) {
                m_currentSurrounding.setAggravateUForATB(true);
            }else {
                m_currentSurrounding.setAggravateUForATB(false);
            }
            changed=true;
            sWindow.dataChanged();
        }
    }
    
    void surroundingSetAggravateULTB(int _pos) {
        if(m_currentSurrounding != null) {
            // Unlike the other flags, this one is written directly to the field rather than
            // through a setter.
            if(_pos==0) {
                m_currentSurrounding.m_aggravateUForLTB = true;
            }else {
                m_currentSurrounding.m_aggravateUForLTB = false;
            }
            changed=true;
            sWindow.dataChanged();
        }
    }
    
    /**
     * Values below 1 give a warning but still refresh the view and set changed. Text that is not
     * an integer only gives a warning.
     */
    void surroundingSetNumberParts(String nparts) {
        if(m_currentSurrounding != null) {
            try {
                int nitens =Integer.parseInt(nparts);
                if(nitens>0) {
                    m_currentSurrounding.setEqualParts(nitens);
                }else {
                    String mesg="O número não pode ser inferior a 1.";
                    GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                }
                updateSurroundingData();
                changed=true;
                sWindow.dataChanged();
            }catch(NumberFormatException nfe) {
                String mesg="O número inserido não é válido.";
                GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
            }
        }
    }

    /**
     * Entering a width drops any area formula and sets the area to -1, so a typed dimension
     * replaces a formula-based area.
     */
    void surroundingSetLength(String len) {
        if(m_currentSurrounding != null) {
            try {
                // A lone "-" is ignored without a message.
                if(len.equals("-")) return;
                double wid=DMath.toDouble(len);
                // A zero value is ignored entirely, with no refresh and no change flag. A negative
                // value, for example -2, gives a warning but still refreshes and sets changed.
                if(wid!=0) {
                    if(wid>0) {
                        m_currentSurrounding.setWidth(wid);
                        m_currentSurrounding.setAreaFormula(null);
                        m_currentSurrounding.setArea(-1);
                    }else {
                        String mesg="A largura não pode ser inferior a 0.";
                        GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                    }
                    updateSurroundingData();
                    sWindow.dataChanged();
                    changed=true;
                }
            }catch(NumberFormatException e) {
                String mesg="O dimensão inserida não é válida.";
                GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
            }
        }
    }

    /**
     * Mirrors surroundingSetLength for height, including the formula reset and the handling of "-"
     * and zero.
     */
    void surroundingSetHeight(String len) {
        if(m_currentSurrounding != null) {
            try {
                if(len.equals("-")) return;
                double hei=DMath.toDouble(len);
                if(hei!=0) {
                    if(hei>0) {
                        m_currentSurrounding.setHeight(hei);
                        m_currentSurrounding.setAreaFormula(null);
                        m_currentSurrounding.setArea(-1);
                    }else if(hei <0) {
                        String mesg="A altura não pode ser inferior a 0.";
                        GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                    }
                    updateSurroundingData();
                    sWindow.dataChanged();
                    changed=true;
                }
            }catch(NumberFormatException e) {
                String mesg="O dimensão inserida não é válida.";
                GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
            }
        }
    }
    
    void surroundingSetAreaFormula(String formula) {
        if(m_currentSurrounding != null) {
            try {
                // Blank text, "-" or a formula that evaluates to 0 removes the formula and resets
                // the area to -1.
                if(formula==null || formula.trim().isEmpty() || formula.trim().equals("-")) {
                    //RemoveFormula
                    m_currentSurrounding.setAreaFormula(null);
                    m_currentSurrounding.setArea(-1);
                }else {
                    // Evaluated with exp4j; a syntax error or an unknown variable throws, and the
                    // catch below turns it into a warning.
                    Calculable calc = new ExpressionBuilder(formula).build();
                    double res = calc.calculate();
                
                    if(res==0) {
                        //RemoveFormula
                        m_currentSurrounding.setAreaFormula(null);
                        m_currentSurrounding.setArea(-1);
                    }else if(res<0) {
                        String mesg="O valor da área não pode ser inferior a 0";
                        GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                    }else {
                        // The result is rounded to two decimals before it is compared with the
                        // current area. For example, if the area is already 10.0, the formula
                        // "2.5*4" stores nothing but still sets changed.
                        double carea = m_currentSurrounding.getArea(true);
                        if(DMath.roundf(res, 2) != carea) {
                            m_currentSurrounding.setAreaFormula(formula);
                            m_currentSurrounding.setArea(res);
                            // A formula-driven area zeroes width and height, the opposite of the
                            // reset done by the dimension setters.
                            m_currentSurrounding.setWidth(0);
                            m_currentSurrounding.setHeight(0);
                        }
                    }
                }
                changed=true;
            }catch(Exception ue){
                GUIAux.showWarningMessage(sWindow.shell, "Erro", "Erro de fórmula");
            }
        }
    }
    
    
    /**
     * Loads the combo with the list that fits the current surrounding. Door type is tested before
     * position, so a door always gets the door list whatever its position. This method also sets
     * changed.
     */
    private void updateSolutionTypeLst() {
        if(m_currentSurrounding != null) {
            if(m_currentSurrounding.getType() == SurroundingTypeEn.DOOR) {
                sWindow.updateSolutionsCombo(doorSolStrLst);
            }else if(m_currentSurrounding.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL) {
                sWindow.updateSolutionsCombo(wallSolStrLst);
            }else if(m_currentSurrounding.getPlaceType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL) {
                sWindow.updateSolutionsCombo(floorSolStrLst);
            }else {
                sWindow.updateSolutionsCombo(roofSolStrLst);
            }
            changed = true;
        }
    }
    
    
    /**
     * Resolves the combo index to an id through the same bucket the combo was loaded from, then
     * assigns the matching project solution.
     */
    void surroundingSolutionChanged(int sitem) {
        if(m_currentSurrounding != null) {
            if(sitem==-1) return;
            String sol=null;
            // Here UPPER_HORIZONTAL picks the roof list and any other non-vertical position picks
            // the floor list.
            if(m_currentSurrounding.getType() == SurroundingTypeEn.DOOR) {
                if(doorSolStrLst.size()>sitem) sol=doorSolStrLst.get(sitem);
            }else if(m_currentSurrounding.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL) {
                if(wallSolStrLst.size()>sitem) sol=wallSolStrLst.get(sitem);
            }else if(m_currentSurrounding.getPlaceType() == SurroundingPlaceTypeEn.UPPER_HORIZONTAL) {
                if(roofSolStrLst.size()>sitem) sol=roofSolStrLst.get(sitem);
            }else {
                if(floorSolStrLst.size()>sitem) sol=floorSolStrLst.get(sitem);
            }
            
            // The sentinel entry, or an index past the end of the list, opens the solution editor
            // instead of assigning anything.
            if(sol==null || sol.equals("Outra solução")) {
                //Open envelope solution window
                EnvelopeSolutionWindowCore score = new EnvelopeSolutionWindowCore(sWindow.shell);
                score.open();
                // Rebuilt after the editor closes so new or renamed solutions appear;
                // updateSolutionTypeLst below then reloads the current bucket.
                updateSolutionLst();
            }else {
                // The first solution whose id equals the chosen text wins; if none matches, the
                // surrounding keeps its previous solution.
                for(SurroundingSolution solit : surroundingSolutionLst) {
                    if( solit.getId().equals(sol)) {
                        m_currentSurrounding.setSolution(solit);
                        break;
                    }
                }
            }            

            updateSolutionTypeLst();
            updateSurroundingData();
            changed = true;
        }
    }

    
    /**
     * With nothing selected, adds a blank vertical surrounding. Otherwise it adds a copy of the
     * current one. In both cases the new row has an empty name, which closeWindowAction rejects
     * until it is renamed.
     */
    void newSurroundingAction() {
        if(m_currentSurrounding==null) {
            Unit unit = Globals.coreWorker.getCurrentUnit();
            Surrounding nsurr = new Surrounding(unit);
            nsurr.setName("");
            nsurr.setPlaceType(SurroundingPlaceTypeEn.VERTICAL);
            // Picks the first solution whose getType() is VERTICAL; if there is none, the new
            // surrounding has no solution.
            for(SurroundingSolution ssol : surroundingSolutionLst) {
                if(ssol.getType() == SurroundingPlaceTypeEn.VERTICAL) {
                    nsurr.setSolution(ssol);
                    break;
                }
            }
            surroundingLst.add(nsurr);
            sWindow.surroundingLst = surroundingLst;
            sWindow.dataChanged();
            changed = true;
        }else {
            try {
                // The copy gets a new object id and loses every discount flag and list, so it does
                // not carry over the original's discount selections.
                Surrounding nsurr = m_currentSurrounding.clone();
                nsurr.resetObjectNumberId();
                nsurr.setName("");
                nsurr.setToDiscountExternalSurroundings(false);
                nsurr.setToDiscountInternalSurroundings(false);
                nsurr.setToDiscountThermalBridges(false);
                nsurr.setToDiscountWindows(false);
                // New empty lists are assigned rather than clearing whatever lists the clone
                // received.
                nsurr.setDiscountExternalSurrLst(new ArrayList<>());
                nsurr.setDiscountInternalSurrLst(new ArrayList<>());
                nsurr.setDiscountThermalBridgesLst(new ArrayList<>());
                nsurr.setDiscountWindowLst(new ArrayList<>());
                
                
                // The copy is appended at the end of the list, not placed after the current row.
                surroundingLst.add(nsurr);

                sWindow.surroundingLst = surroundingLst;
                sWindow.dataChanged();
                changed = true;
            }catch(CloneNotSupportedException ex) {
            }
        }
    }
    
    
    /**
     * Asks for confirmation and returns on any answer other than YES.
     */
    void removeSurroundingAction() {
        if(m_currentSurrounding != null) {
            String mesg = "Tem a certeza que quer remover a envolvente '"+m_currentSurrounding.getName()+"'";
            int res = GUIAux.showQuestionMessage(sWindow.shell, "Eliminar envolvente", mesg, SWT.YES | SWT.NO);

            if(res != SWT.YES) return;

            surroundingLst.remove(m_currentSurrounding);
            // The selection is cleared, so the following updateSurroundingData shows an empty
            // form.
            m_currentSurrounding = null;
            sWindow.surroundingLst = surroundingLst;
            sWindow.dataChanged();
            
            updateSurroundingData();
            sWindow.dataChanged();
            changed = true;
        }
    }


    /**
     * Only the flag changes; any ids already in the discount list are kept when it is unchecked.
     */
    void discountWindowsChecked(boolean status) {
        if(m_currentSurrounding != null) {
            m_currentSurrounding.setToDiscountWindows(status);
            updateSurroundingData();
            sWindow.dataChanged();
            changed=true;
        }
    }
    
    /**
     * Same as discountWindowsChecked, for the thermal-bridge discount flag.
     */
    void discountThermalBridgesChecked(boolean status) {
        if(m_currentSurrounding != null) {
            m_currentSurrounding.setToDiscountThermalBridges(status);
            updateSurroundingData();
            sWindow.dataChanged();
            changed=true;
        }
    }
    
    
    /**
     * Same pattern for the external-surroundings discount flag.
     */
    void discountExternalSurrChecked(boolean status) {
        if(m_currentSurrounding != null) {
            m_currentSurrounding.setToDiscountExternalSurroundings(status);
            updateSurroundingData();
            sWindow.dataChanged();
            changed=true;
        }
    }

    /**
     * Same pattern for the internal-surroundings discount flag.
     */
    void discountInternalSurrChecked(boolean status) {
        if(m_currentSurrounding != null) {
            m_currentSurrounding.setToDiscountInternalSurroundings(status);
            updateSurroundingData();
            sWindow.dataChanged();
            changed=true;
        }
    }

    
    /**
     * Opens the picker for windows to discount, pre-selected with the current list.
     */
    void windowsListBtnClicked() {
        if(m_currentSurrounding != null) {
            ChooseItemWindow win = new ChooseItemWindow(sWindow.shell);
            SurroundingPlaceTypeEn typePlace= m_currentSurrounding.getPlaceType();
            SurroundingPlacePosEn pos= m_currentSurrounding.getPosition();
            OrientationEn orient=m_currentSurrounding.getOrientation();
            // Any non-vertical surrounding is passed with orientation HOR instead of its own.
            if(typePlace != SurroundingPlaceTypeEn.VERTICAL) orient=OrientationEn.HOR;
            List<String> sel_list=m_currentSurrounding.getDiscountWindowLst();
            List<String> res = win.open(ChooseItemWindow.WINDOWS, typePlace, pos, orient, sel_list, null);
            // A null result leaves the current list untouched.
            if(res != null) {
                m_currentSurrounding.setDiscountWindowLst(res);
                updateSurroundingData();
                sWindow.dataChanged();
                changed=true;
            }
        }
    }

    
    /**
     * Unlike the windows picker, the surrounding's own orientation is passed unchanged, along with
     * its solution id and all surroundings.
     */
    void thermalBridgesListBtnClicked() {
        if(m_currentSurrounding != null) {
            ChooseItemWindow win = new ChooseItemWindow(sWindow.shell);
            
            SurroundingPlaceTypeEn typePlace= m_currentSurrounding.getPlaceType();
            SurroundingPlacePosEn pos= m_currentSurrounding.getPosition();
            OrientationEn orient=m_currentSurrounding.getOrientation();
            
            // An empty id is passed when no solution is assigned.
            String sol_code="";
            SurroundingSolution solution = m_currentSurrounding.getSolution();
            if(solution != null) {
                sol_code=solution.getId();
            }
            
            List<String> sel_list=m_currentSurrounding.getDiscountThermalBridgesLst();
            List<String> res = win.open(ChooseItemWindow.FLAT_THERMAL_BRIDGES, typePlace, pos, orient, sel_list, null, sol_code, surroundingLst);
            if(res != null) {
                m_currentSurrounding.setDiscountThermalBridgesLst(res);
                updateSurroundingData();
                sWindow.dataChanged();
                changed=true;
            }
        }
    }

    
    /**
     * The position is fixed to EXTERNAL whatever the surrounding's own position, and the
     * surrounding's name is passed with the full list.
     */
    void externalSurrBtnClicked() {
        if(m_currentSurrounding != null) {
            ChooseItemWindow win = new ChooseItemWindow(sWindow.shell);
            SurroundingPlaceTypeEn typePlace= m_currentSurrounding.getPlaceType();
            SurroundingPlacePosEn pos= SurroundingPlacePosEn.EXTERNAL;
            OrientationEn orient=m_currentSurrounding.getOrientation();
            
            String name =m_currentSurrounding.getName();
            
            List<String> sel_list=m_currentSurrounding.getDiscountExternalSurrLst();
            List<String> res = win.open(ChooseItemWindow.SURROUNDINGS, typePlace, pos, orient, sel_list, name, null, surroundingLst);
            if(res != null) {
                m_currentSurrounding.setDiscountExternalSurrLst(res);
                updateSurroundingData();
                sWindow.dataChanged();
                changed=true;
            }
        }
    }

    
    /**
     * Mirrors externalSurrBtnClicked with the position fixed to INTERNAL.
     */
    void internalSurrBtnClicked() {
        if(m_currentSurrounding != null) {
            ChooseItemWindow win = new ChooseItemWindow(sWindow.shell);
            SurroundingPlaceTypeEn typePlace= m_currentSurrounding.getPlaceType();
            SurroundingPlacePosEn pos= SurroundingPlacePosEn.INTERNAL;
            OrientationEn orient=m_currentSurrounding.getOrientation();
            
            String name =m_currentSurrounding.getName();
            
            List<String> sel_list=m_currentSurrounding.getDiscountInternalSurrLst();
            List<String> res = win.open(ChooseItemWindow.SURROUNDINGS, typePlace, pos, orient, sel_list, name, null, surroundingLst);
            if(res != null) {
                m_currentSurrounding.setDiscountInternalSurrLst(res);
                updateSurroundingData();
                sWindow.dataChanged();
                changed=true;
            }
        }
    }


    /**
     * Parses a ';'-separated list typed by hand, trimming each entry and dropping empty ones. For
     * example, " W1; ;W2 " becomes [W1, W2]. The result replaces the whole discount list.
     */
    void discountWindowsListEditChanged(String ntext) {
        if(m_currentSurrounding != null) {
            String win_txt = ntext.trim();
            String[] win_lst= win_txt.split(";");
            List<String> curr_lst=new ArrayList<String>();
            for(String val : win_lst) {
                val=val.trim();
                if(!val.isEmpty()) {
                    curr_lst.add(val);
                }
            }
            m_currentSurrounding.setDiscountWindowLst(curr_lst);
            updateSurroundingData();
            sWindow.dataChanged();
            changed=true;
        }
    }

    /**
     * Same parsing as discountWindowsListEditChanged, for the thermal-bridge list.
     */
    void discountThermalBridgesListEditChanged(String ntext) {
        if(m_currentSurrounding != null) {
            String the_txt = ntext.trim();
            String[] the_lst= the_txt.split(";");
            List<String> curr_lst=new ArrayList<String>();
            for(String val : the_lst) {
                val=val.trim();
                if(!val.isEmpty()) {
                    curr_lst.add(val);
                }
            }
            m_currentSurrounding.setDiscountThermalBridgesLst(curr_lst);
            updateSurroundingData();
            sWindow.dataChanged();
            changed=true;
        }
    }

    /**
     * Same parsing, for the external-surroundings list.
     */
    void discountExternalSurrEditChanged(String ntext) {
        if(m_currentSurrounding != null) {
            String win_txt = ntext.trim();
            String[] win_lst= win_txt.split(";");
            List<String> curr_lst=new ArrayList<String>();
            for(String val : win_lst) {
                val=val.trim();
                if(!val.isEmpty()) {
                    curr_lst.add(val);
                }
            }
            m_currentSurrounding.setDiscountExternalSurrLst(curr_lst);
            updateSurroundingData();
            sWindow.dataChanged();
            changed=true;
        }
    }

    /**
     * Same parsing, for the internal-surroundings list.
     */
    void discountInternalSurrEditChanged(String ntext) {
        if(m_currentSurrounding != null) {
            String win_txt = ntext.trim();
            String[] win_lst= win_txt.split(";");
            List<String> curr_lst=new ArrayList<String>();
            for(String val : win_lst) {
                val=val.trim();
                if(!val.isEmpty()) {
                    curr_lst.add(val);
                }
            }
            m_currentSurrounding.setDiscountInternalSurrLst(curr_lst);
            updateSurroundingData();
            sWindow.dataChanged();
            changed=true;
        }
    }
    
    
    /**
     * The shading window edits the surrounding directly, so changed is set whatever the user did
     * in it.
     */
    void editShadingsBtnClicked() {
        if(m_currentSurrounding != null) {
            ElementShadingWindow win = new ElementShadingWindow(sWindow.shell);
            win.open(m_currentSurrounding);
            updateSurroundingData();
            changed= true;
        }
    }


    /**
     * Stores the checkbox state on the surrounding through setSurrChanged.
     */
    void intervSurrChecked(boolean select) {
        if(m_currentSurrounding != null) {
            m_currentSurrounding.setSurrChanged(select);            
            updateSurroundingData();
            sWindow.dataChanged();
            changed=true;
        }
    }


    /**
     * Unchecking drops the soil data. Checking creates default data only if none exists, so
     * earlier soil settings survive a check, uncheck and re-check only while the box stays
     * checked.
     */
    void withSoilChecked(boolean checked) {
        if(m_currentSurrounding != null) {
            m_currentSurrounding.setWithSoilElement(checked);
            if(!checked) {
                m_currentSurrounding.setWithSoilData(null);
            }else if(m_currentSurrounding.getWithSoilData()==null) {
                ISO13370Object soilObj=new ISO13370Object(m_currentSurrounding);
                m_currentSurrounding.setWithSoilData(soilObj);
                // A new soil object on a vertical element starts with setCavePavement(true).
                if(m_currentSurrounding.getPlaceType() == SurroundingPlaceTypeEn.VERTICAL){
                    soilObj.setCavePavement(true);
                }
            }
            // The soil-data button follows the checkbox state.
            sWindow.enableWithSoilDataBtn(checked);
            updateSurroundingData();
            sWindow.dataChanged();
            changed=true;
        }
    }


    /**
     * Only the flag is stored here; checkPositionValData clears it again for any non-vertical
     * position.
     */
    void isVentilatedChecked(boolean checked) {
        if(m_currentSurrounding != null) {
            m_currentSurrounding.setVentilatedElement(checked);
            updateSurroundingData();
            changed=true;
        }
    }


    void permeabilityComboChanged(String text) {
        if(m_currentSurrounding != null) {
            String ctxt = text.trim();
            FrameAirPermeabilityEn fap = FrameAirPermeabilityEn.fromName(ctxt);
            // Trimmed text that maps to the value already set returns without marking a change.
            if(fap==m_currentSurrounding.getFrameAirPermeability()) return;
            
            m_currentSurrounding.setFrameAirPermeability(fap);
            updateSurroundingData();
            changed=true;
        }
    }


    void ventilationDegreeComboChanged(String txt) {
        if(m_currentSurrounding != null) {
            // Only the exact text "Fortemente" sets strong ventilation; any other text clears it.
            if(txt.equals("Fortemente")) {
                m_currentSurrounding.setStrongVentilated(true);
            }else {
                m_currentSurrounding.setStrongVentilated(false);
            }
            updateSurroundingData();
            changed=true;
        }
    }


    void emissivityComboChanged(String txt) {
        if(m_currentSurrounding != null) {
            // The enum is looked up by its display name.
            m_currentSurrounding.setEmissivity(EmissivityEn.fromName(txt));
            updateSurroundingData();
            changed=true;
        }
    }


    void editDescriptionClicked() {
        if(m_currentSurrounding != null) {
            TextDefinitionWindow win = new TextDefinitionWindow(sWindow.shell);
            String res = win.open(ComponentDescEn.SURROUNDING.toValue(), TextDefinitionWindow.BASE_DESCRIPTION_EN, m_currentSurrounding.getDescription(), m_currentSurrounding);
            // A null result means the dialog was cancelled; unchanged text returns without setting
            // changed.
            if(res!=null) {
                if(res.equals(m_currentSurrounding.getDescription())) return;
                
                m_currentSurrounding.setDescription(res);
                updateSurroundingData();
                changed=true;
            }
        }
    }
    
    /**
     * Replaces the unit's list with the clones taken at construction, discarding every add,
     * removal, reorder and field edit made on the live list.
     */
    void cancelWindowAction() {
        Unit unit = Globals.coreWorker.getCurrentUnit();
        unit.setSurroundingLst(backupSurroundingLst);
        unit.m_surroundingBackLst = null;
    }
    
    
    /**
     * Checks each surrounding in list order and stops at the first failure, showing its 1-based
     * row number. The checks are a non-blank name, a final area above 0, an assigned solution and
     * two confirmation prompts. Only when all pass is the edit committed.
     */
    void closeWindowAction() {
        //Validate all surroundings before closing
        Unit unit = Globals.coreWorker.getCurrentUnit();
        for (Surrounding surrounding: surroundingLst) {
            int itemN = surroundingLst.indexOf(surrounding)+1;
            if(surrounding.getName().trim().isEmpty()) {
                String mesg="A designação do vão nº " + itemN + " não é válida.";
                GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                return;
            }
            
            // The final area is looked up on the unit by name, so it depends on the names set in
            // this window.
            if(unit.getSurroundingFinalArea(surrounding.getName()) <= 0) {
                String mesg="A área final do vão nº " + itemN + " necessita de ser superior a 0.";
                GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                return;
            }
            
            SurroundingSolution sol= surrounding.getSolution();
            if(sol==null) {
                String mesg="A solução do vão nº " + itemN + " não está definida. Necessita de especificar uma solução válida.";
                GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                return;
            }else if(sol != null && (sol.getSoltype() == SurroundingSolutionTypeEn.T14 || sol.getSoltype() == SurroundingSolutionTypeEn.T15)) {
                if(!surrounding.isWithSoilElement()) {
                    //Check tipology T14 & T15 without soil definition
                    String mesg="O vão '"+surrounding.getName()+"' possui uma solução de pavimento em contacto com o solo mas não está definido como estando em contacto com o solo.\n"
                            + "Caso o vão seja em contacto com o solo deverá seleccionar a checkbox 'Está em contacto com o solo'";
                    int res = GUIAux.showQuestionMessage(sWindow.shell, "Aviso", mesg, SWT.OK | SWT.CANCEL);
                    if(res != SWT.OK) return;
                }
            }
            // Applies to BEAM, BLIND_BOX and COLUMN types whose calculated U is above 0.900 and
            // that have no associated solution set.
            if((surrounding.getType() == SurroundingTypeEn.BEAM || surrounding.getType() == SurroundingTypeEn.BLIND_BOX ||
                    surrounding.getType() == SurroundingTypeEn.COLUMN) && surrounding.getCalculationU() > 0.900) {
                if(surrounding.getThermalBridgeAssociatedSurr()==null || surrounding.getThermalBridgeAssociatedSurr().isEmpty()){
                    String mesg="O vão '"+surrounding.getName()+"' é uma Ponte Térmica Plana com um U > 0.9 e não está associada a nenhuma solução de envolvente normal. "
                            +"Deverá especificar o campo 'Associado a' para poder verificar o U máx da PTP.";
                    
                    int res = GUIAux.showQuestionMessage(sWindow.shell, "Aviso", mesg, SWT.OK | SWT.CANCEL);
                    if(res == SWT.OK) return;
                }
            }
        }
        
        // Commit: the backup reference is dropped, the window's two shading options are copied
        // onto the unit and the project is marked changed before the shell closes.
        unit.m_surroundingBackLst = null;
        unit.mSurroundingShadingSummerEqualWinter= sWindow.m_summerEqualWinter;
        unit.mSimplifiedSurroundingShading= sWindow.m_isSimplifiedShading;
        Globals.coreWorker.setProjectChanged();
        sWindow.isFromWClose=false;
        sWindow.shell.close();
    }
    
    
    /**
     * Opens the solution editor from the toolbar. Mismatched assignments are cleared before the id
     * lists are rebuilt from the project solutions.
     */
    void viewSolutions() {
        EnvelopeSolutionWindowCore score = new EnvelopeSolutionWindowCore(sWindow.shell);
        score.open();
        checkSolutionChangedVality();
        updateSolutionLst();
    }
    
    
    
    
    /**
     * Index 0 switches to angle-based shading and leaves the stored shading value as it was.
     * Indexes 1, 2 and 3 select WITHOUT, NORMAL and TIGHTLY shading. Any higher index sets the
     * flag but no shading value.
     */
    void windowWinterShading(int selection, boolean changeSummer) {
        if(m_currentSurrounding != null) {
            if(selection==0) {
                m_currentSurrounding.setExistingBuilding(false);
            }else {
                m_currentSurrounding.setExistingBuilding(true);
            }
            if(selection==1) {
                m_currentSurrounding.setExBuildWinShading(ExistingShadingEn.WITHOUT_SHADING);
            }else if(selection==2) {
                m_currentSurrounding.setExBuildWinShading(ExistingShadingEn.NORMAL_SHADING);
            }else if(selection==3) {
                m_currentSurrounding.setExBuildWinShading(ExistingShadingEn.TIGHTLY_SHADING);
            }
            // When summer follows winter, the winter value just set, or the old one for index 0,
            // is copied to summer.
            if(changeSummer) {
                m_currentSurrounding.setExBuildSumShading(m_currentSurrounding.getExBuildWinShading());
            }
            updateSurroundingData();
            changed= true;
        }
        
    }
    
    
    /**
     * Same mapping as windowWinterShading, but writes only the summer value.
     */
    void windowSummerShading(int selection){
        if(m_currentSurrounding != null) {
            if(selection==0) {
                m_currentSurrounding.setExistingBuilding(false);
            }else {
                m_currentSurrounding.setExistingBuilding(true);
            }
            if(selection==1) {
                m_currentSurrounding.setExBuildSumShading(ExistingShadingEn.WITHOUT_SHADING);
            }else if(selection==2) {
                m_currentSurrounding.setExBuildSumShading(ExistingShadingEn.NORMAL_SHADING);
            }else if(selection==3){
                m_currentSurrounding.setExBuildSumShading(ExistingShadingEn.TIGHTLY_SHADING);
            }
            updateSurroundingData();
            changed= true;
        }
    }

    
    
    /**
     * Decides whether an angle handler may apply the value, prompting the user where the shading
     * mode would switch. It returns false when no surrounding is selected.
     */
    private boolean byAnglesCheck(String value) {
        Project proj = Globals.coreWorker.getActiveProject();
        if(m_currentSurrounding != null) {
            // "-" asks before zeroing when the surrounding is in simplified mode or any of the
            // listed angles is above 0; otherwise it passes without a prompt.
            if(value.equals("-")) {
                boolean areNullAllready = true;
                if(m_currentSurrounding.isExistingBuilding()) {
                    //Nothing to verify
                    areNullAllready=false;
                }else if(m_currentSurrounding.getWinterAlphaH()>0 || m_currentSurrounding.getWinterAlpha0()>0
                        || m_currentSurrounding.getWinterBetaD()>0 || m_currentSurrounding.getWinterBetaE()>0  || m_currentSurrounding.getSummerAlpha0()>0
                        || m_currentSurrounding.getSummerBetaD()>0 || m_currentSurrounding.getSummerBetaE()>0 ) {
                    areNullAllready=false;
                }
                if(!areNullAllready) {
                    String mesg="Quer igualar todos os ângulos a 0 ?\nNa prática não considera os sombreamentos do vão.";
                    int res = GUIAux.showQuestionMessage(sWindow.shell, "Alterar sombreamento", mesg, SWT.YES | SWT.NO);

                    return (res == SWT.YES);
                }
                return true;
            }else {
                // A numeric value for a surrounding in simplified mode asks for confirmation, but
                // only when the project is also an existing building.
                if (!value.toLowerCase().equals("s")&& !value.toLowerCase().equals("n") && !value.toLowerCase().equals("f")){
                    if(m_currentSurrounding.isExistingBuilding() && proj.isExistingBuilding()) {
                        String check ="O sombreamento do vão está pela simplificação. Quer alterar e especificar ângulos ?";
                        int res = GUIAux.showQuestionMessage(sWindow.shell, "Alterar sombreamento", check, SWT.YES | SWT.NO);
                        if(res != SWT.YES)  return false;
                    }
                }else{
                    //check simplified shading according to the values "N","F","S"
                    if(!proj.isExistingBuilding()) {
                        String mesg="A simplificação dos ângulos apenas é permitida das edificio existentes.";
                        GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                        return false;
                    }else if(! m_currentSurrounding.isExistingBuilding()) {
                        String check ="O sombreamento do vão está por ângulos. Quer alterar para a simplificação ?";
                        int res = GUIAux.showQuestionMessage(sWindow.shell, "Alterar sombreamento", check, SWT.YES | SWT.NO);
                        if(res != SWT.YES)  return false;
                    }
                }
                //check the value is numeric
                if (!value.toLowerCase().equals("s")&& !value.toLowerCase().equals("n") && !value.toLowerCase().equals("f")){
                    try {
                        DMath.toDouble(value);
                    }catch(NumberFormatException e) {
                        String mesg="O valor do ângulo não é válido";
                        GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }
    
    
    /**
     * Horizon angle: a value between 0 and 90 inclusive is written to both winter and summer,
     * whatever _summerEqual says. "-" resets every angle to 0 and leaves the simplified mode.
     * Like the other angle handlers, it clears the existing-building flag when a valid number
     * is entered.
     */
    void windowWAlphaH(String _value, boolean _summerEqual){
        if(byAnglesCheck(_value)){
            // Only this handler treats "-" as a reset; the others pass it straight to their
            // numeric parse.
            if (_value.equals("-")){
                m_currentSurrounding.setExistingBuilding(false);
                m_currentSurrounding.setWinterAlpha0(0);
                m_currentSurrounding.setWinterAlphaH(0);
                m_currentSurrounding.setWinterBetaD(0);
                m_currentSurrounding.setWinterBetaE(0);
                m_currentSurrounding.setSummerAlpha0(0);
                m_currentSurrounding.setSummerAlphaH(0);
                m_currentSurrounding.setSummerBetaD(0);
                m_currentSurrounding.setSummerBetaE(0);
            }else{
                if (!_value.toLowerCase().equals("s")&& !_value.toLowerCase().equals("n") && !_value.toLowerCase().equals("f")){
                    try {
                        double val = DMath.toDouble(_value);
                        //Validate if it is in the interval [0,90]
                        if(!(val<0 || val>90)) {
                            m_currentSurrounding.setWinterAlphaH(val);
                            m_currentSurrounding.setSummerAlphaH(val);
                            m_currentSurrounding.setExistingBuilding(false);
                        }else{
                            String mesg="O valor do ângulo deve estar entre 0° e 90°";
                            GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                            return;
                        }
                    }catch(NumberFormatException e) {
                    }
                }else{
                    //simplified shading == N || == S || == F
                    m_currentSurrounding.setExistingBuilding(true);
                    // Any letter value other than n or f maps to WITHOUT_SHADING. For example, "F"
                    // lowercases to "f" and gives TIGHTLY_SHADING.
                    ExistingShadingEn exshad =ExistingShadingEn.WITHOUT_SHADING;
                    if(_value.toLowerCase().startsWith("n")) {
                        exshad =ExistingShadingEn.NORMAL_SHADING;
                    }else if(_value.toLowerCase().startsWith("f")) {
                        exshad =ExistingShadingEn.TIGHTLY_SHADING;
                    }
                    m_currentSurrounding.setExBuildWinShading(exshad);
                    if(_summerEqual) {
                        m_currentSurrounding.setExBuildSumShading(exshad);
                    }
                }
            }
            updateSurroundingData();
            changed= true;
        }
    }
    
    
    /**
     * The summer-equal choice is stored before validation, so it stays even when the value is then
     * rejected.
     */
    void windowWAlphaO(String _value, boolean _summerEqual){
        m_currentSurrounding.setSummerShadingEqualWinter(_summerEqual);
        if(byAnglesCheck(_value)){
            if (!_value.toLowerCase().equals("s")&& !_value.toLowerCase().equals("n") && !_value.toLowerCase().equals("f")){
                try {
                    double val = DMath.toDouble(_value);
                    if(!(val<0 || val>90)) {
                        m_currentSurrounding.setWinterAlpha0(val);
                        // The summer angle is overwritten only when summer follows winter.
                        if(_summerEqual) {
                            m_currentSurrounding.setSummerAlpha0(val);
                        }
                        m_currentSurrounding.setExistingBuilding(false);
                    }else{
                        String mesg="O valor do ângulo deve estar entre 0° e 90°";
                        GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                        return;
                    }
                }catch(NumberFormatException e) {
                }
            }else{
                //simplified shading == N || == S || == F
                m_currentSurrounding.setExistingBuilding(true);
                ExistingShadingEn exshad =ExistingShadingEn.WITHOUT_SHADING;
                if(_value.toLowerCase().startsWith("n")) {
                    exshad =ExistingShadingEn.NORMAL_SHADING;
                }else if(_value.toLowerCase().startsWith("f")) {
                    exshad =ExistingShadingEn.TIGHTLY_SHADING;
                }
                m_currentSurrounding.setExBuildWinShading(exshad);
                if(_summerEqual) {
                    m_currentSurrounding.setExBuildSumShading(exshad);
                }
            }
            updateSurroundingData();
            changed= true;
        }
    }
    
    
    /**
     * Same flow as windowWAlphaO, for the winter and summer beta-E angles.
     */
    void windowWBetaE(String value, boolean summerEqual) {
        m_currentSurrounding.setSummerShadingEqualWinter(summerEqual);
        if(byAnglesCheck(value)){
            if (!value.toLowerCase().equals("s")&& !value.toLowerCase().equals("n") && !value.toLowerCase().equals("f")){
                try {
                    double val = DMath.toDouble(value);
                    if(!(val<0 || val>90)) {
                        m_currentSurrounding.setWinterBetaE(val);
                        if(summerEqual) {
                            m_currentSurrounding.setSummerBetaE(val);
                        }
                        m_currentSurrounding.setExistingBuilding(false);
                    }else{
                        String mesg="O valor do ângulo deve estar entre 0° e 90°";
                        GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                        return;
                    }
                }catch(NumberFormatException e){
                }
            }else{
                //simplified shading == N || == S || == F
                m_currentSurrounding.setExistingBuilding(true);                
                ExistingShadingEn exshad =ExistingShadingEn.WITHOUT_SHADING;
                if(value.toLowerCase().startsWith("n")) {
                    exshad =ExistingShadingEn.NORMAL_SHADING;
                }else if(value.toLowerCase().startsWith("f")) {
                    exshad =ExistingShadingEn.TIGHTLY_SHADING;
                }
                m_currentSurrounding.setExBuildWinShading(exshad);
                if(summerEqual) {
                    m_currentSurrounding.setExBuildSumShading(exshad);
                }
            }
            updateSurroundingData();
            changed= true;
        }
    }
    
    
    /**
     * Same flow as windowWAlphaO, for the beta-D angles.
     */
    void windowWBetaD(String _value, boolean _summerEqual) {
        m_currentSurrounding.setSummerShadingEqualWinter(_summerEqual);
        if(byAnglesCheck(_value)){
            if (!_value.toLowerCase().equals("s")&& !_value.toLowerCase().equals("n") && !_value.toLowerCase().equals("f")){
                try {
                    double val = DMath.toDouble(_value);
                    if(!(val<0 || val>90)) {
                        m_currentSurrounding.setWinterBetaD(val);
                        if(_summerEqual) {
                            m_currentSurrounding.setSummerBetaD(val);
                        }
                        m_currentSurrounding.setExistingBuilding(false);
                    }else {
                        String mesg="O valor do ângulo deve estar entre 0° e 90°";
                        GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                        return;
                    }
                }catch(NumberFormatException e) {
                }}else {
                    //simplified shading == N || == S || == F
                    m_currentSurrounding.setExistingBuilding(true);
                    ExistingShadingEn exshad =ExistingShadingEn.WITHOUT_SHADING;
                    if(_value.toLowerCase().startsWith("n")) {
                        exshad =ExistingShadingEn.NORMAL_SHADING;
                    }else if(_value.toLowerCase().startsWith("f")) {
                        exshad =ExistingShadingEn.TIGHTLY_SHADING;
                    }
                    m_currentSurrounding.setExBuildWinShading(exshad);
                    if(_summerEqual) {
                        m_currentSurrounding.setExBuildSumShading(exshad);
                    }
                }
            updateSurroundingData();
            changed= true;
        }
    }
    
    
    /**
     * Summer-only entry: once the check passes, summer no longer follows winter, and a letter sets
     * only the summer shading value.
     */
    void windowSAlphaO(String value) {
        if(byAnglesCheck(value)){
            m_currentSurrounding.setSummerShadingEqualWinter(false);//not more equal
            if (!value.toLowerCase().equals("s")&& !value.toLowerCase().equals("n") && !value.toLowerCase().equals("f")){
                //certify the value is a double number
                try {
                    double val = DMath.toDouble(value);
                    if(!(val<0 || val>90)) {
                        m_currentSurrounding.setSummerAlpha0(val);
                        m_currentSurrounding.setExistingBuilding(false);//not more exist.build.
                    }else {
                        String mesg="O valor do ângulo deve estar entre 0° e 90°";
                        GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                        return;
                    }
                }catch(NumberFormatException e) {
                }
            }else{
                //simplified shading == N || == S || == F
                m_currentSurrounding.setExistingBuilding(true);
                ExistingShadingEn exshad =ExistingShadingEn.WITHOUT_SHADING;
                if(value.toLowerCase().startsWith("n")) {
                    exshad =ExistingShadingEn.NORMAL_SHADING;
                }else if(value.toLowerCase().startsWith("f")) {
                    exshad =ExistingShadingEn.TIGHTLY_SHADING;
                }
                // The winter shading value is left untouched.
                m_currentSurrounding.setExBuildSumShading(exshad);
            }
            updateSurroundingData();
        }
    }
    
    /**
     * Same flow as windowSAlphaO, for the summer beta-E angle.
     */
    void windowSBetaE(String value) {
        if(byAnglesCheck(value)){
            m_currentSurrounding.setSummerShadingEqualWinter(false);
            if (!value.toLowerCase().equals("s")&& !value.toLowerCase().equals("n") && !value.toLowerCase().equals("f")){
                try {
                    double val = DMath.toDouble(value);
                    if(!(val<0 || val>90)) {
                        m_currentSurrounding.setSummerBetaE(val);
                        m_currentSurrounding.setSummerShadingEqualWinter(false);//not more equal
                        m_currentSurrounding.setExistingBuilding(false);//not more exist.build.
                    }else {
                        String mesg="O valor do ângulo deve estar entre 0° e 90°";
                        GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                        return;
                    }
                }catch(NumberFormatException e) {
                }
            }else {
                //simplified shading (simplified exist. build) == N | == S | == F
                m_currentSurrounding.setExistingBuilding(true);
                ExistingShadingEn exshad =ExistingShadingEn.WITHOUT_SHADING;
                if(value.toLowerCase().startsWith("n")) {
                    exshad =ExistingShadingEn.NORMAL_SHADING;
                }else if(value.toLowerCase().startsWith("f")) {
                    exshad =ExistingShadingEn.TIGHTLY_SHADING;
                }
                
                m_currentSurrounding.setExBuildSumShading(exshad);
            }
            updateSurroundingData();
            changed= true;
        }
    }
    
    
    /**
     * Same flow as windowSAlphaO, for the summer beta-D angle.
     */
    void windowSBetaD(String value) {
        if(byAnglesCheck(value)){
            m_currentSurrounding.setSummerShadingEqualWinter(false);//not more equal
            if (!value.toLowerCase().equals("s")&& !value.toLowerCase().equals("n") && !value.toLowerCase().equals("f")){
                try {
                    double val = DMath.toDouble(value);
                    if(!(val<0 || val>90)) {
                        m_currentSurrounding.setSummerBetaD(val);
                        m_currentSurrounding.setExistingBuilding(false);//not more exist.build.
                        m_currentSurrounding.setSummerShadingEqualWinter(false);//not more equal
                    }else {
                        String mesg="O valor do ângulo deve estar entre 0° e 90°";
                        GUIAux.showWarningMessage(sWindow.shell, "Erro", mesg);
                        return;
                    }
                }catch(NumberFormatException e) {
                }
            }else {
                m_currentSurrounding.setExistingBuilding(true);
                ExistingShadingEn exshad =ExistingShadingEn.WITHOUT_SHADING;
                if(value.toLowerCase().startsWith("n")) {
                    exshad =ExistingShadingEn.NORMAL_SHADING;
                }else if(value.toLowerCase().startsWith("f")) {
                    exshad =ExistingShadingEn.TIGHTLY_SHADING;
                }
                
                m_currentSurrounding.setExBuildSumShading(exshad);
            }
            updateSurroundingData();
            changed= true;
        }
    }

    
    /**
     * Swaps the current row with the one above it and reselects it. For example, index 2 is
     * removed and reinserted at 1; the first row does not move.
     */
    void moveSurroundingUp() {
        if(m_currentSurrounding!=null) {
            int  index = surroundingLst.indexOf(m_currentSurrounding);
            if(index > 0) {
                surroundingLst.remove(index);
                surroundingLst.add(index -1, m_currentSurrounding);
                sWindow.dataChanged();
                sWindow.selectSurrounding(index -1);
                changed = true;
            }
        }
    }
    
    /**
     * For example, with 4 rows and index 1, the removal leaves 3 rows, so the row is inserted at
     * 2. For the last row, index 3, it is reinserted at 3, so the order does not change.
     */
    void moveSurroundingDown() {
        if(m_currentSurrounding!=null) {
            int  index = surroundingLst.indexOf(m_currentSurrounding);
            if(index < surroundingLst.size() && index != -1) {
                surroundingLst.remove(index);
                if(index < surroundingLst.size()) surroundingLst.add(index + 1, m_currentSurrounding);
                else surroundingLst.add(index, m_currentSurrounding);
                sWindow.dataChanged();
                sWindow.selectSurrounding(index +1);
                changed = true;
            }
        }
    }
    
    /**
     * Surroundings in simplified mode compare their shading values; the others compare four angle
     * pairs through DMath.areEqual. An empty list counts as all equal.
     */
    public boolean allSummerShadingsEqualToWinter() {
        for (Surrounding surrounding : this.surroundingLst) {
            if(surrounding.isExistingBuilding()) {
                if(surrounding.getExBuildWinShading()!=surrounding.getExBuildSumShading()) {
                    return false;
                }
            }else {
               if(!DMath.areEqual(surrounding.winterAlpha0, surrounding.summerAlpha0) ||
                  !DMath.areEqual(surrounding.winterBetaE, surrounding.summerBetaE) ||
                  !DMath.areEqual(surrounding.winterBetaD, surrounding.summerBetaD) ||
                  !DMath.areEqual(surrounding.winterAlphaH, surrounding.summerAlphaH)){
                   return false;
               }
            }
        }
        return true;
    }
    
    /**
     * Sets every surrounding to summer-follows-winter and copies the values for its current mode,
     * writing the angle fields directly.
     */
    public void setAllSummerShadingsEqualToWinter() {
        for (Surrounding surrounding : this.surroundingLst) {
            surrounding.setSummerShadingEqualWinter(true);
            if(surrounding.isExistingBuilding()) {
                surrounding.setExBuildSumShading(surrounding.getExBuildWinShading());
            }else {
                surrounding.summerAlpha0 = surrounding.winterAlpha0;
                surrounding.summerBetaE = surrounding.winterBetaE;
                surrounding.summerBetaD = surrounding.winterBetaD;
                surrounding.summerAlphaH = surrounding.winterAlphaH;
            }
        }
    }
    

    /**
     * True if at least one surrounding considers shadings; an empty list gives false.
     */
    public boolean existsSurroundingShadings() {
        for(Surrounding surrounding : surroundingLst){
            if(surrounding.isConsiderShadings())return true;
        }
        return false;
    }
    
    
    /**
     * Clears the consider-shadings field on every surrounding and marks the window as changed.
     */
    public void clearSurroundingShadings() {
        for(Surrounding surrounding : surroundingLst){
            surrounding.considerShadings = false;
        }
        changed = true;
    }


}
