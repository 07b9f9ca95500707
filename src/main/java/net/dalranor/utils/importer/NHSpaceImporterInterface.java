/*
 * Mutable record of one space from an import: a name, a space type and four numeric values that
 * all start at -1.0 until assigned.
 */
package net.dalranor.utils.importer;

import net.dalranor.mproj.project.reh.den.NHDSpaceTypeEn;

public class NHSpaceImporterInterface {

    public String       m_name = "";

    public double       m_btr  = -1.0;

    public double       m_ai   = -1.0;

    public double       m_au   = -1.0;

    public double       m_volEn  = -1.0;

    public NHDSpaceTypeEn m_spaceType = NHDSpaceTypeEn.OTHER;

}
