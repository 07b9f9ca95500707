/*
 * Exposes a pool-heating subsystem to JavaScript. Values specific to the pool subsystem, such as
 * power, efficiency and need portion, are read directly from its fields. Name, fuel and system
 * type come from its global system. Reference and minimum yields are looked up in ProjectData
 * tables keyed by the global system's type and fuel.
 */
package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.technicsystems.reh.PoolHeatingTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;

/**
 * SistemaTecnicoPoolJS
 * Wrapper de sistema de aquecimento de piscina para javascript
 */

public class SistemaTecnicoPoolJS extends DescriptionObject{

	private PoolHeatingTSystem m_system = null;

	/**
	 * Package-private, so only code in this package, such as SistemaTecnicoJS, creates it.
	 */
	SistemaTecnicoPoolJS(PoolHeatingTSystem system)
	{
	    m_system = system;
	}

	public String getNome()
    {
        return m_system.globalSystem().getName();
    }

	public boolean getUsaSCOP()
    {
        return m_system.m_isScop;
    }
	
	/**
	 * Starts from an empty list so that a failed lookup, which is reported through coreWorker,
	 * still lets the loop run and the method return "-".
	 */
	public String getEquipamentoTxt()
    {
        List<DataTypesDBase.SimpleDataType> systemsLst = new ArrayList<DataTypesDBase.SimpleDataType>();

        try
        {
            systemsLst = DataTypesDBase.getAllEnergySystemLst(null);
        }
        catch (EUserException ex)
        {
            Globals.coreWorker.sendCrashError(ex, true);
        }

        String equipName = "-";
        // Takes the first entry whose id equals the global system's type; if none matches, the
        // name stays "-".
        for (DataTypesDBase.SimpleDataType sdata : systemsLst)
        {
            if (sdata.id == m_system.globalSystem().getSystemType())
            {
                equipName = sdata.name;
                break;
            }
        }

        return equipName;
    }

    @Override
    public String getDescription() {
        return m_system.getDescription();
    }

    public String getCombustivel()
    {
        return m_system.globalSystem().getFuel().name;
    }
    
    public double getPotencia()
    {
        return m_system.m_power;
    }

    public double getRendimento()
    {
        return m_system.m_efficiency;
    }

    /**
     * Reads the same field as getRendimento, so the nominal and plain efficiency are always equal.
     */
    public double getRendimentoNominal()
    {
        return m_system.m_efficiency;
    }

    /**
     * Compares the nominal and corrected efficiency with a tolerance instead of ==.
     */
    public boolean getRendimentoFoiCorrigido()
    {
        // For example, a nominal value of 0.90 and a corrected value of 0.85 give true.
        if (DMath.areEqual(getRendimentoNominal(), getRendimentoCorrigido()))
            return false;
        else
            return true;
    }

    public double getRendimentoCorrigido()
    {
        return m_system.getCorrectedEfficiency();
    }


    public double getRendimentoReferencia()
    {
        TechnicalSystem msystem = m_system.globalSystem();
        // Reference yield from the hot-water table for this system type and fuel.
        double refEff = ProjectData.getHWRefYield(msystem.getSystemType(), msystem.getFuel());
        return refEff;
    }

    public double getRendimentoMinimo()
    {
        TechnicalSystem msystem = m_system.globalSystem();
        // Minimum yield comes from the air-conditioning reference table, called with both boolean
        // options set to true.
        double effref = ProjectData.getAirCondRefYield(msystem.getSystemType(), true, msystem.getFuel(), true);
        return effref;
    }

    public double getEren()
    {
        // Returns the literal 0; the subsystem's own Eren is exposed by getErenExp.
        return 0;
    }

    public double getErenExp()
    {
        return m_system.getEren();
    }

    public double getEnergiaConsumida()
    {
        return m_system.getEnergyConsumption();
    }

    public double getParcelaNecessidades()
    {
        return m_system.m_neccPortion;
    }
}
