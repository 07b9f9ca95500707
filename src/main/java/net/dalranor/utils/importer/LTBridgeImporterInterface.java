/*
 * Mutable record of one linear thermal bridge: its name, type, length and the space it is linked
 * to by name.
 */
package net.dalranor.utils.importer;

import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;

public class LTBridgeImporterInterface {

    public String        m_name     = "";

    public TBridgeTypeEn m_type     = TBridgeTypeEn.DUAS_PAR_VERTICAIS;

    public String        m_nhspaceName = "";

    public double        m_lenght   = 0.0;

}
