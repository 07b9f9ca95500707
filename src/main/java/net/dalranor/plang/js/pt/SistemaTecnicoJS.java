/*
 * Exposes a technical system to JavaScript by forwarding most getters to the wrapped
 * TechnicalSystem, which is also stored in the inherited mbaseObject. Date getters turn install
 * and maintenance dates into text. The subsystem getters search the system's subsystem list for a
 * type and wrap the first match in its own JS wrapper class. getTipoSistemaTxt resolves the
 * numeric system type to a display name through the DataTypesDBase energy-system list.
 */
package net.dalranor.plang.js.pt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import net.dalranor.mbdata.reh.DataTypesDBase;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.solarsystem.SolarTSystem;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.CHotWaterTSystem;
import net.dalranor.mproj.technicsystems.reh.ElectricProductionTSystem;
import net.dalranor.mproj.technicsystems.reh.PoolHeatingTSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystem;
import net.dalranor.mproj.technicsystems.reh.TechnicalSystemInt;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;
import net.dalranor.utils.EUserException;

/**
 * Wrapper de SistemaTecnico para javascript
 */
public class SistemaTecnicoJS extends DescriptionObject {

    /**
     * Wrapped system; every getter reads from it, so it must not be null.
     */
    private TechnicalSystem system = null;

    /**
     * The same object is stored in the inherited mbaseObject, so DescriptionObject code works on
     * the system itself.
     */
    public SistemaTecnicoJS(TechnicalSystem system)
    {
    	this.system = system;
    	mbaseObject = system;
    }

    /**
     * Formats only the year of the install date read with false, or returns "-" when there is no
     * date; a new formatter is built on each call, so no formatter state is shared between calls.
     */
    public String getAnoInstalacao()
    {
        if (system.getInstallDate(false) != null)
        {
            DateFormat df = new SimpleDateFormat("yyyy");
            return df.format(system.getInstallDate(false));
        }
        else
            return "-";
    }

    /**
     * Same as getAnoInstalacao but reads the install date with the flag set to true, so the year
     * can differ from the one shown by getAnoInstalacao.
     */
    public String getAnoInstalacaoCalculo()
    {
        if (system.getInstallDate(true) != null)
        {
            DateFormat df = new SimpleDateFormat("yyyy");
            return df.format(system.getInstallDate(true));
        }
        else
            return "-";
    }

    public String getCombustivelTxt()
    {
        return system.getFuel().name;
    }

    /**
     * Returns null rather than "-" when there is no date, so scripts must test for null.
     */
    public String getDataInstalacao()
    {
        if (system.getInstallDate(false) != null)
        {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            return df.format(system.getInstallDate(false));
        }
        else
            return null;
    }

    /**
     * The guard checks the install date read with true, but the value formatted as day/month/year
     * is the install date without maintenance; "-" when the guarded date is missing.
     */
    public String getDataInstalacaoCalculo()
    {
        if (system.getInstallDate(true) != null)
        {
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
            return df.format(system.getInstallDateWithoutMaintenance());
        }
        else
            return "-";
    }

    /**
     * Null when no maintenance date is set.
     */
    public String getDataManutencao()
    {
        if (system.getMaintenanceDate() == null)
            return null;

        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        return df.format(system.getMaintenanceDate());
    }

    @Override
    public String getDescription() {
        return system.getDescription();
    }

    public String getEmailEmpresaInstalacao()
    {
        return system.getInstallEmail();
    }

    public String getEmpresaInstalacao()
    {
        return system.getInstallCompany();
    }

    public double getFco2()
    {
        return  system.getFco2();
    }

    public double getFpu()
    {
        return  system.getFpu();
    }

    public String getGama()
    {
        return system.getRange();
    }

    public String getLocaisInstalacao()
    {
        return system.getPlaces();
    }

    public String getMarca()
    {
        return system.getBrand();
    }

    public String getModelo()
    {
        return system.getModel();
    }

    public String getNome()
    {
        return system.getName();
    }

    public int getNumeroSistemas()
    {
        return system.getNumberEqualParts();
    }

    public boolean getPossuiRegistoManutencao()
    {
        return system.isMaintenanceRegistry();
    }

    public SistemaTecnicoAQSJS getSistemaAQS()
    {
        // Returns the first hot-water subsystem cast to CHotWaterTSystem, or null if the list
        // holds none.
        for(TechnicalSystemInt subsys : system.getSystemLst())
            if (subsys.getSystemType() == TechnicalSystemTypeEn.eHOT_WATER)
                return new SistemaTecnicoAQSJS((CHotWaterTSystem)subsys);

        return null;
    }


    public SistemaTecnicoClimatizacaoJS getSistemaClimatizacao()
    {
        // Heating and cooling subsystems both count, and the first of either kind is wrapped as
        // AirConditioningTSystem.
        for(TechnicalSystemInt subsys : system.getSystemLst())
            if ((subsys.getSystemType() == TechnicalSystemTypeEn.eHEATING) || (subsys.getSystemType() == TechnicalSystemTypeEn.eCOOLING) )
                return new SistemaTecnicoClimatizacaoJS((AirConditioningTSystem)subsys);

        return null;
    }

    public SistemaTecnicoSolarJS getSistemaSolarTermico()
    {
        // First solar subsystem, or null if none.
        for(TechnicalSystemInt subsys : system.getSystemLst())
            if (subsys.getSystemType() == TechnicalSystemTypeEn.eSOLAR)
                return new SistemaTecnicoSolarJS((SolarTSystem)subsys);

        return null;
    }

    public SistemaTecnicoProducaoElectricidadeJS getSistemaProducaoElectricidade()
    {
        // First electricity-production subsystem, or null if none.
        for(TechnicalSystemInt subsys : system.getSystemLst())
            if (subsys.getSystemType() == TechnicalSystemTypeEn.eELECTRICITY)
                return new SistemaTecnicoProducaoElectricidadeJS((ElectricProductionTSystem)subsys);

        return null;
    }

    public SistemaTecnicoPoolJS getSistemaAquecimentoPiscina()
    {
        // First pool-heating subsystem, or null if none.
        for(TechnicalSystemInt subsys : system.getSystemLst())
            if (subsys.getSystemType() == TechnicalSystemTypeEn.ePOOL_HEATING)
                return new SistemaTecnicoPoolJS((PoolHeatingTSystem)subsys);

        return null;
    }

    public String getTelefEmpresaInstalacao()
    {
        return system.getInstallPhone();
    }

    /**
     * Numeric type id; getTipoSistemaTxt maps it to a name.
     */
    public int getTipoSistema()
    {
        return system.getSystemType();
    }

    public String getTipoSistemaTxt()
    {
        try
        {
            // Linear search by id; for example, type id 3 returns the name of the entry whose id
            // is 3.
            List<DataTypesDBase.SimpleDataType> systems = DataTypesDBase.getAllEnergySystemLst(null);
            for (DataTypesDBase.SimpleDataType sys : systems)
                if (sys.id == system.getSystemType())
                    return sys.name;
        }
        catch (EUserException ex)
        {
            // A failed lookup gives an empty string, the same result as an id with no match.
            return "";
        }

        return "";
    }

    public String getPathFotografia()
    {
        return system.getPhotoPath();
    }
}
