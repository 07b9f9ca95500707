/*
 * Exposes an electricity-production subsystem to JavaScript, returning its exported and used
 * renewable energy rounded with DMath.roundResult. The used value depends on the subsystem's unit
 * type: for EHSC units it adds the per-service shares, and for other units it takes the single
 * type S figure.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.utils.DMath;

/**
 * Wrapper de sistema de producao de electricidade para javascript
 */
public class SistemaTecnicoProducaoElectricidadeJS extends DescriptionObject {

	private ElectricProductionTSystem m_system = null;

	SistemaTecnicoProducaoElectricidadeJS(ElectricProductionTSystem _system)
	{
		m_system = _system;
	}

	@Override
    public String getDescription() {
	    return m_system.getDescription();
    }

    public double getErenExportacao()
    {
        return DMath.roundResult(m_system.getExportEren(), true);
    }

    /**
     * With no unit the result is 0; for EHSC units it is the sum of the hot-water, heating,
     * cooling and ventilation shares, e.g. 100+200+50+10 = 360; any other unit type uses
     * mTypeSEren alone.
     */
    public double getErenUtilizado()
    {
    	double total = 0.0;
        Unit unit = m_system.getUnit();
        if (unit != null)
        {
        	if (unit.getUnitType() == UnitTypeEn.EHSC)
	            total = m_system.mHwsEren + m_system.mHeatingEren + m_system.mCoolingEren + m_system.mVentilationEren;
	        else
	            total = m_system.mTypeSEren;
        }
        return DMath.roundResult(total, true);
    }
}
