/*
 * Mutable record of a unit's ventilation data: exposed facade count, obstacle settings, fixed
 * opening area, flows at three pressures and a list of ducts. Every numeric value except the
 * facade count starts at 0.0.
 */
package net.dalranor.utils.importer;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.ventilation.den.DuctPressureLossEn;
import net.dalranor.mproj.ventilation.den.RoofInclinationEn;

public class VentilationImportInterface {

    public boolean             m_isEn15242          = false;

    public String              m_description        = "";

    public int                 m_exposedFacades     = 2;

    public boolean             m_existsObstacles    = false;

    public double              m_distance           = 0.0;

    public double              m_height             = 0.0;

    public double              m_fixedOpeningsArea  = 0.0;

    public double              m_openings2PaFlow    = 0.0;

    public double              m_openings10PaFlow   = 0.0;

    public double              m_openings20PaFlow   = 0.0;

    /**
     * DuctImportInterface is a non-static inner class, so each duct must be created from an
     * existing ventilation object, e.g. vent.new DuctImportInterface(), and it keeps a reference
     * to that object.
     */
    public List<DuctImportInterface> m_ductList           = new ArrayList<VentilationImportInterface.DuctImportInterface>();

    public class DuctImportInterface {

        public boolean            m_extraction       = true;

        public int                m_number           = 1;

        public DuctPressureLossEn m_pressureLoss     = DuctPressureLossEn.MEDIUM;

        /**
         * Starts at -1.0 while the other duct fields have usable defaults, so a duct added without
         * setting it carries a negative height.
         */
        public double             m_ductHeight       = -1.0;

        public RoofInclinationEn  m_roofInclination  = RoofInclinationEn.LOW;

    }

}
