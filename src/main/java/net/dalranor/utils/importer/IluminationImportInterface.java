/*
 * Mutable record of one lighting entry from an import: name, count, power, control settings and
 * the room it belongs to. The room is held twice, by name and as an AreaElement reference, and the
 * two are separate fields that only agree if the caller sets both.
 */
package net.dalranor.utils.importer;

import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.den.BallastTypeEn;
import net.dalranor.mproj.project.den.LigthControlSystemEn;
import net.dalranor.mproj.project.recs.den.BulbTypeEn;

public class IluminationImportInterface {

    public String             m_associatedRoomName = "";
    
    /**
     * Null until a caller resolves m_associatedRoomName to an object, so code that reads it must
     * handle null.
     */
    public AreaElement        m_associatedRoom  = null;

    public String             m_name            = "";

    public int                m_quantity        = 1;

    public double             m_power           = 1.0;

    public double             m_heatReduction   = 1.0;

    public String             m_profile         = "";

    /**
     * Starts at -1.0, unlike the other numeric defaults here, so it is not a usable hour count
     * until assigned.
     */
    public double             m_numberHours     = -1.0;

    public double             m_intensityCurrent = 0.0;

    public double             m_powerFactor     = 0.0;

    public BallastTypeEn      m_ballast         = BallastTypeEn.NONE;

    public LigthControlSystemEn m_foType          = LigthControlSystemEn.NONE;

    public LigthControlSystemEn m_fdType          = LigthControlSystemEn.NONE;

    public double             m_foValue         = 1.0;

    public double             m_fdValue         = 1.0;

    public double             m_controlSystemPower = 0.0;
    
    public BulbTypeEn           m_bulbType          = BulbTypeEn.LEDS;

}
