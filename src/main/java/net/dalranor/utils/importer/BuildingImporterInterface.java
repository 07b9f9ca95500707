/*
 * Mutable record of building-level import data: location, construction year, process type and
 * exposure, plus owner and expert details. All fields are public and start with defaults, so
 * callers fill them in directly with no setters or validation, and any field left untouched keeps
 * its default.
 */
package net.dalranor.utils.importer;

import net.dalranor.mproj.project.den.ExposureEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;

public class BuildingImporterInterface {    
    
    public ProcessTypeEn  m_processType              = ProcessTypeEn.NEW;
    
    /**
     * Starts at 10, not a calendar year, and nothing here checks the range.
     */
    public int            m_constructionYear         = 10;

    public String         m_constructionAddress      = "";

    public String         m_majorPostalCode          = "";

    public String         m_minorPostalCode          = "";

    public String         m_place                    = "";

    public String         m_concelho                 = "";

    public String         m_freguesia                = "";

    /**
     * Kept apart from m_concelho, so the name and this flag can disagree unless whoever sets one
     * also sets the other.
     */
    public boolean        m_concelhoDefined          = false;

    public ExposureEn     m_exposure                 = ExposureEn.URBANA;

//////////////// Owner

    public String         m_ownerName                = "";
    public String         m_ownerAddressStreet       = "";
    public String         m_ownerAddressMajorPostalCode = "";
    public String         m_ownerAddressMinorPostalCode = "";
    public String         m_ownerAddressDoor         = "";
    public String         m_ownerAddressFloor        = "";
    public String         m_ownerVat                 = "";
    public String         m_expertName               = "";
    public String         m_expertNumber             = "";
    
}
