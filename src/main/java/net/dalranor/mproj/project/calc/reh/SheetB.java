/*
 * Derives winter and summer ventilation figures for a unit from its Ventilation data. Air volume
 * flows are rph times floor area times ceiling height. A recovery factor reduces the flow by the
 * recovered share, and the heat transfer coefficients multiply these by 0.34. The reference
 * coefficient uses the capped rph from DL118RefereceValues. createSheet only records the
 * calculation type, and nothing here reads that type.
 */
package net.dalranor.mproj.project.calc.reh;

import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.ventilation.Ventilation;

public class SheetB
{
    private Unit m_unit;
    private Ventilation m_vent;
    private int m_calculationType;
    
    public SheetB(Unit aUnit)
    {
        m_unit = null;
        m_vent = null;
        m_calculationType = 0;
        
        m_unit = aUnit;
        m_vent = m_unit.getVentilation();
    }
    
    public void createSheet(int aCalculationType)
    {
        m_calculationType = aCalculationType;
    }
    
    public double getNrci()
    {
        // The stored income is a percentage and is divided by 100 to give a fraction.
        return m_vent.getWinterHeatStoveIncome() / 100;
    }
    
    public double getVins()
    {
        return m_vent.getInflatedFlow();
    }
    
    public double getRiAP()
    {
        double val = m_vent.getWinterRph() *
                      m_unit.getArea(false) *
                      m_unit.getCeiling(false);
        return val;
    }
    
    public double getBveei()
    {
        // For example, Nrci 0.5, Vins 20 and RiAP 100 give 1 - 0.1 = 0.9. A result below zero is
        // clamped to 0.
        double val = 1 - (getNrci()*getVins() / getRiAP());
        if (val < 0) {
            val = 0;
        }
        return val;
    }
    
    public double getHvei()
    {
        // This uses the same rph, area and ceiling product as getRiAP, scaled by the recovery
        // factor and 0.34.
        double val = getBveei()*0.34*m_vent.getWinterRph()*
                     m_unit.getArea(false)*m_unit.getCeiling(false);
        return val;
    }
    
    public double getNrcv()
    {
        return m_vent.getSummerHeatStoveIncome() / 100;
    }
    
    public double getRvAP()
    {
        double val = m_vent.getSummerRph() *
                      m_unit.getArea(false) *
                      m_unit.getCeiling(false);
        return val;
    }
    
    public double getBveev()
    {
        // Summer counterpart of getBveei. It uses the same inflated flow but the summer income and
        // rph.
        double val = 1 - (getNrcv()*getVins() / getRvAP());
        if (val < 0) {
            val = 0;
        }
        return val;
    }
    
    public double getHvev()
    {        
        return getBveev()*0.34*m_vent.getSummerRph()*
               m_unit.getArea(false)*m_unit.getCeiling(false);
    }
    
    public double getRphiref()
    {
        return DL118RefereceValues.getRphReferenceValue(m_vent);
    }
    
    public double getHveiref()
    {
        return 0.34 * getRphiref() *
               m_unit.getArea(false) *
               m_unit.getCeiling(false);
    }
}
