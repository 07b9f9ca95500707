/*
 * Holds an editable copy of an Inertia's user-defined flag and its weak and strong roof, floor and
 * wall flags, and publishes each change through firePropertyChange so bound views stay in step.
 * fromInertia loads the fields from an Inertia and keeps a clone of it as a scratch object. Each
 * flag setter then copies all fields into that clone, looks the result up through
 * InertiaData.getTableInertia and stores it as the defined inertia. Nothing reaches the loaded
 * Inertia until toInertia writes the fields back, so fromInertia must run before any flag setter
 * or toInertia.
 */
package net.dalranor.mgui.base.models;

import net.dalranor.mproj.inertia.Inertia;
import net.dalranor.mproj.inertia.InertiaData;
import net.dalranor.mproj.inertia.den.InertiaEn;

public class InertiaDecisionModel extends ModelObject {
    
    private boolean m_inertiaUserDefined = false;
    private boolean m_inertiaByTable = true; // always the inverse of m_inertiaUserDefined
    private InertiaEn m_definedInertia = InertiaEn.MEAN;
    private boolean m_weakRoof = false;
    private boolean m_weakFloor = false;
    private boolean m_weakWall = false;
    private boolean m_strongFloorRoof = false;
    private boolean m_strongRoofSurface = false;
    private boolean m_strongFloorSurface = false;
    private boolean m_strongInteriorWall = false;
    private boolean m_strongExternalWall = false;
    private boolean m_strongInternalWall = false;
    /**
     * The object passed to fromInertia; toInertia writes the edited fields back into it.
     */
    private Inertia m_inertia = null;
    /**
     * Clone of m_inertia used only for recalculating the table value, so setters can preview the
     * result without altering m_inertia.
     */
    private Inertia m_testInertia = null;

    public boolean getInertiaUserDefined() {
        return m_inertiaUserDefined;
    }
    
    public void setInertiaUserDefined(boolean value) {
        Boolean oldValue = m_inertiaUserDefined;
        m_inertiaUserDefined = value;
        firePropertyChange("inertiaUserDefined", oldValue, value);
        // Arguments are evaluated left to right, so the old m_inertiaByTable is read before the
        // assignment inside the call flips it; e.g. value true with the field still true sends old
        // true, new false.
        firePropertyChange("inertiaByTable", m_inertiaByTable, m_inertiaByTable = !value);
        uptdateInertiaResult();
    }

    public boolean getInertiaByTable() {
        return m_inertiaByTable;
    }

    public void setInertiaByTable(boolean value) {
        // Same left-to-right evaluation as in setInertiaUserDefined, here updating the
        // user-defined flag before the table flag so both events still carry the real old value.
        firePropertyChange("inertiaUserDefined", m_inertiaUserDefined, m_inertiaUserDefined = !value);
        Boolean oldValue = m_inertiaByTable;
        m_inertiaByTable = value;
        firePropertyChange("inertiaByTable", oldValue, value);
        uptdateInertiaResult();
    }

    public InertiaEn getDefinedInertia() {
        return m_definedInertia;
    }

    /**
     * Fires the event but does not recalculate, so a value set here stands only until the next
     * flag setter or fromInertia replaces it with the table lookup.
     */
    public void setDefinedInertia(InertiaEn value) {
        InertiaEn m_definedInertia_OLD = m_definedInertia;
        m_definedInertia = value;
        firePropertyChange("definedInertia", m_definedInertia_OLD, value);
    }

    public boolean getWeakRoof() {
        return m_weakRoof;
    }
    
    public void setWeakRoof(boolean value) {
        Boolean oldValue = m_weakRoof;
        m_weakRoof = value;
        firePropertyChange("weakRoof", oldValue, value);
        uptdateInertiaResult();
    }
    
    public boolean getWeakFloor() {
        return m_weakFloor;
    }
    
    public void setWeakFloor(boolean value) {
        Boolean oldValue = m_weakFloor;
        m_weakFloor = value;
        firePropertyChange("weakFloor", oldValue, value);
        uptdateInertiaResult();
    }
    
    public boolean getWeakWall() {
        return m_weakWall;
    }
    
    public void setWeakWall(boolean value) {
        Boolean oldValue = m_weakWall;
        m_weakWall = value;
        firePropertyChange("weakWall", oldValue, value);
        uptdateInertiaResult();
    }
    
    public boolean getStrongFloorRoof() {
        return m_strongFloorRoof;
    }
    
    public void setStrongFloorRoof(boolean value) {
        Boolean oldValue = m_strongFloorRoof;
        m_strongFloorRoof = value;
        firePropertyChange("strongFloorRoof", oldValue, value);
        uptdateInertiaResult();
    }
    
    public boolean getStrongRoofSurface() {
        return m_strongRoofSurface;
    }
    
    public void setStrongRoofSurface(boolean value) {
        Boolean oldValue = m_strongRoofSurface;
        m_strongRoofSurface = value;
        firePropertyChange("strongRoofSurface", oldValue, value);
        uptdateInertiaResult();
    }
    
    public boolean getStrongFloorSurface() {
         return m_strongFloorSurface;
    }
    
    public void setStrongFloorSurface(boolean value) {
        Boolean oldValue = m_strongFloorSurface;
        m_strongFloorSurface = value;
        firePropertyChange("strongFloorSurface", oldValue, value);
        uptdateInertiaResult();
    }
    
    public boolean getStrongInteriorWall() {
        return m_strongInteriorWall;
    }
    
    
    public void setStrongInteriorWall(boolean value) {
        Boolean oldValue = m_strongInteriorWall;
        m_strongInteriorWall = value;
        firePropertyChange("strongInteriorWall", oldValue, value);
        uptdateInertiaResult();
    }
    
    public boolean getStrongExternalWall() {
        return m_strongExternalWall;
    }
    
    
    public void setStrongExternalWall(boolean value) {
        Boolean oldValue = m_strongExternalWall;
        m_strongExternalWall = value;
        firePropertyChange("strongExternalWall", oldValue, value);
        uptdateInertiaResult();
    }

    public boolean getStrongInternalWall() {
        return m_strongInternalWall;
    }
    
    
    public void setStrongInternalWall(boolean value) {
        Boolean oldValue = m_strongInternalWall;
        m_strongInternalWall = value;
        firePropertyChange("strongInternalWall", oldValue, value);
        uptdateInertiaResult();
    }

    /**
     * Pushes every current field, including the previous defined inertia, into the scratch clone,
     * then replaces m_definedInertia with the table result for that clone and fires
     * definedInertia; it dereferences m_testInertia, which only fromInertia sets.
     */
    private void uptdateInertiaResult() {
        toInertiaItem(m_testInertia);
        setDefinedInertia(InertiaData.getTableInertia(m_testInertia));
    }

    public void fromInertia(Inertia inertia) {
        m_inertia = inertia;
        
        // Fields are assigned directly rather than through the setters, so no property-change
        // events fire and no recalculation runs here.
        m_inertiaUserDefined= m_inertia.m_userDefined;
        m_inertiaByTable = !m_inertia.m_userDefined;
        m_weakRoof = m_inertia.m_weakRoof ;
        m_weakFloor = m_inertia.m_weakFloor ;
        m_weakWall = m_inertia.m_weakWall ;
        m_strongFloorRoof = m_inertia.m_strongFloorRoof ;
        m_strongRoofSurface = m_inertia.m_strongRoofSurface;
        m_strongFloorSurface = m_inertia.m_strongFloorSurface ;
        m_strongInteriorWall = m_inertia.m_strongInteriorWall ;
        m_strongExternalWall = m_inertia.m_strongExternalWall ;
        m_strongInternalWall = m_inertia.m_strongInternalWall ;
        // The defined inertia comes from the table for the loaded object itself, not from the
        // clone.
        m_definedInertia =InertiaData.getTableInertia(m_inertia);
        
        // If clone throws, the stack trace is printed and m_testInertia keeps whatever it held
        // before.
        try {
            m_testInertia = m_inertia.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Commits the edited fields to the Inertia loaded by fromInertia.
     */
    public void toInertia() { 
        toInertiaItem(m_inertia);
    }
    
    /**
     * Writes every edited field into the given object and marks it hard-coded with the defined
     * inertia; m_inertiaByTable is not written since it is only the inverse of
     * m_inertiaUserDefined. Serves both the scratch clone and the committed object.
     */
    public void toInertiaItem(Inertia inertia) {
        inertia.setHarcoded(true); // we have reached here so its always hardcoded.
        inertia.m_userDefined = m_inertiaUserDefined;
        inertia.m_weakRoof = m_weakRoof;
        inertia.m_weakFloor = m_weakFloor;
        inertia.m_weakWall = m_weakWall;
        inertia.m_strongFloorRoof = m_strongFloorRoof;
        inertia.m_strongRoofSurface = m_strongRoofSurface;
        inertia.m_strongFloorSurface = m_strongFloorSurface;
        inertia.m_strongInteriorWall = m_strongInteriorWall;
        inertia.m_strongExternalWall = m_strongExternalWall;
        inertia.m_strongInternalWall = m_strongInternalWall;
        inertia.setHardInertia(m_definedInertia);
    }

}
