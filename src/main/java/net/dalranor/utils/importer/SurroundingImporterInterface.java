/*
 * Mutable record of one surrounding element, tied to a space by m_nhspaceName rather than by
 * reference. It carries placement, orientation, count, size and shading settings, and width,
 * height and area all start at -1.0.
 */
package net.dalranor.utils.importer;

import net.dalranor.mbdata.den.OrientationEn;
import net.dalranor.mproj.envelope.den.ExistingShadingEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;

public class SurroundingImporterInterface {

    public String                  m_name                 = "";

    public String                  m_nhspaceName          = "";

    public SurroundingTypeEn       m_type                 = SurroundingTypeEn.NORMAL;

    public SurroundingPlaceTypeEn  m_position             = SurroundingPlaceTypeEn.VERTICAL;

    public OrientationEn           m_orientation          = OrientationEn.HOR;

    public int                     m_number               = 1;

    public double                   m_width                = -1.0;

    public double                  m_height               = -1.0;

    /**
     * Area is its own field and is not derived from width and height here, so width 2.0 and height
     * 1.5 leave area at -1.0 unless it is set too.
     */
    public double                  m_area                 = -1.0;

    /**
     * The two flags start opposite: shading is not considered by default, yet existing shading
     * defaults to true, and both seasonal values start at WITHOUT_SHADING.
     */
    public boolean                 m_considerShading      = false;

    public boolean                 m_existingShading      = true;
    
    public ExistingShadingEn       m_shadingWinter        =  ExistingShadingEn.WITHOUT_SHADING;
    
    public ExistingShadingEn       m_shadingSummer        =  ExistingShadingEn.WITHOUT_SHADING;
    
    public String                  m_solution             = "";

}
