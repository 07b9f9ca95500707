/*
 * Mutable record of one room with name, area, ceiling and a principal flag. m_roomLst holds
 * further rooms of the same class, so rooms can nest as a tree.
 */
package net.dalranor.utils.importer;

import java.util.ArrayList;
import java.util.List;

public class RoomImporterInterface {

    public String                    m_name        = "";

    public double                    m_area        = 1.0;

    public double                    m_ceiling     = 1.0;

    public boolean                   m_principal   = false;

    public List<RoomImporterInterface> m_roomLst     = new ArrayList<RoomImporterInterface>();

}
