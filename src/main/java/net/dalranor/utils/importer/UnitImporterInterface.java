/*
 * Mutable record of one unit, which groups the per-unit import data. Besides its own fields, it
 * owns one ventilation record and lists of rooms, spaces, windows, surroundings, thermal bridges
 * and lighting entries, each created empty. Child records point to spaces and rooms by name
 * strings, so matching them up depends on those names being exactly equal.
 */
package net.dalranor.utils.importer;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.NetworkGasTypeEn;

public class UnitImporterInterface {

    public String                     m_door                        = "";

    public String                     m_floor                       = "";

    public int                        m_bedRoomCount                = 0;

    public InertiaEn                  m_inertia                     = InertiaEn.MEAN;

    /**
     * Defaults to true with m_gasType NATURAL, and setting this to false leaves m_gasType
     * unchanged.
     */
    public boolean                    m_hasNetworkGas               = true;
    
    public NetworkGasTypeEn           m_gasType                     = NetworkGasTypeEn.NATURAL;

    /**
     * Coordinates are kept as strings and start empty, so no numeric check happens here.
     */
    public String                     m_latitud                      = "";

    public String                     m_longitud                     = "";

    public UnitTypeEn                 m_unitType                    = UnitTypeEn.EHSC;
    
    /**
     * Created when the unit is built, so it is never null unless a caller assigns null.
     */
    public VentilationImportInterface m_ventilation                 = new VentilationImportInterface();

    public List<RoomImporterInterface> m_roomLst                      = new ArrayList<RoomImporterInterface>();
    
    public List<NHSpaceImporterInterface> m_nhspaceLst                      = new ArrayList<NHSpaceImporterInterface>();

    public List<WindowImporterInterface> m_windowLst                    = new ArrayList<WindowImporterInterface>();

    public List<SurroundingImporterInterface> m_surroundingLst              = new ArrayList<SurroundingImporterInterface>();
    
    public List<LTBridgeImporterInterface> m_ltbLst                     = new ArrayList<LTBridgeImporterInterface>();
    
    public List<IluminationImportInterface> m_iluminationLst               = new ArrayList<IluminationImportInterface>();
    
}
