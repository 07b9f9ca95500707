/*
 * Mutable record of one window, with its space and room both named by string, plus orientation,
 * opening type, air permeability, count, size and shading. Width, height and area start at -1.0
 * and are independent of each other, while depth starts at 15.0, the only size field with a
 * positive default.
 */
package net.dalranor.utils.importer;

import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.FrameAirPermeabilityEn;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;

public class WindowImporterInterface {

    public String              m_name              = "";
    
    public String              m_nhspaceName       = "";

    public OrientationEn       m_orientation       = OrientationEn.HOR;

    public OpeningTypeEn       m_opening           = OpeningTypeEn.RUN;

    public FrameAirPermeabilityEn m_permeability      = FrameAirPermeabilityEn.WITHOUT;

    public int                 m_number            = 1;

    public double               m_width             = -1.0;

    public double              m_height            = -1.0;

    public double              m_area              = -1.0;

    public double              m_depth             = 15.0;

    /**
     * Same three shading fields as SurroundingImporterInterface, but with no flag for whether
     * shading is considered.
     */
    public boolean             m_existingShading   = true;
    
    public ExistingShadingEn   m_shadingWinter        =  ExistingShadingEn.WITHOUT_SHADING;
    
    public ExistingShadingEn   m_shadingSummer        =  ExistingShadingEn.WITHOUT_SHADING;

    public String              m_solution          = "";

    /**
     * The room is named here as a plain string, separate from m_nhspaceName and not checked
     * against it.
     */
    public String              m_room              = "";

}
