/*
 * Holds the yearly renewable energy figures credited to an electricity producing system, split by
 * where the energy goes, together with exported energy, collector area and productivity. The
 * values are plain inputs with no derivation here; they are written by toJSon and restored key by
 * key in updateFromJSon. The object keeps a link to its parent TechnicalSystem, which is not
 * serialized and is the route to the unit through getUnit.
 */
package net.dalranor.mproj.technicsystems.reh;

import java.util.Iterator;
import java.util.Map;

import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;

import org.json.simple.JSONObject;

public class ElectricProductionTSystem extends DescriptionObject implements Cloneable, TechnicalSystemInt
{
    /**
     * Renewable energy amounts per use; each has its own JSON key and none is derived from the
     * others.
     */
    public double mTypeSEren = 0;
    public double mTypeTEren = 0;
    public double mHwsEren = 0;
    public double mHeatingEren = 0;
    public double mCoolingEren = 0;
    public double mVentilationEren = 0;

    /**
     * Renewable energy sent out of the building rather than used in it.
     */
    public double mExportEren = 0;
    public double mCollectorsArea = 0;
    public double mProductivity = 0;
    /**
     * Not among the keys written or read in JSON, so it keeps its in-memory value.
     */
    public boolean mHasBattery = false;
    
    //do not serialize
    public final TechnicalSystemTypeEn mSystemType = TechnicalSystemTypeEn.eELECTRICITY;
    /**
     * Parent system, set by the constructor or setGlobalSys and left out of JSON.
     */
    public TechnicalSystem mGlobalSystem = null;

    public ElectricProductionTSystem(TechnicalSystem aParent)
    {
        super();
        mGlobalSystem = aParent;
    }

    @Override
    public ElectricProductionTSystem clone() throws CloneNotSupportedException
    {
        return (ElectricProductionTSystem) super.clone();
    }
    
    @Override
    public void toJSon(JSONObject aJson, JSonConvertTypeEn atype)
    {
        aJson.put("__TYPE__", JSonObjectTypeEn.ELECTRICITY);
        // The ID is always written as 0, whatever m_Id holds.
        aJson.put("__ID__", 0);

        aJson.put("Name", this.m_name);
        aJson.put("Description", this.m_description);
        aJson.put("Id", this.m_Id);

        aJson.put("TypeSEren", this.mTypeSEren);
        aJson.put("HwsEren", this.mHwsEren);
        aJson.put("HeatingEren", this.mHeatingEren);
        aJson.put("CoolingEren", this.mCoolingEren);
        aJson.put("VentilationEren", this.mVentilationEren);
        aJson.put("TypeTEren", this.mTypeTEren);
        aJson.put("ExportEren", this.mExportEren);
        aJson.put("CollectorsArea", this.mCollectorsArea);
        aJson.put("Productivity", this.mProductivity);
    }

    @Override
    public void updateFromJSon(JSONObject aJson)
    {
        // Keys are handled one by one, so order does not matter; missing keys leave fields
        // unchanged and unknown ones are skipped.
        Iterator iter = aJson.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();

            switch (key)
            {
                case "Name":
                {
                    this.m_name = (String) entry.getValue();
                    break;
                }
                case "Description":
                {
                    this.m_description = (String) entry.getValue();
                    break;
                }
                case "Id":
                {
                    this.m_Id = (String) entry.getValue();
                    break;
                }
                case "TypeSEren":
                {
                    // Every numeric key must arrive as a boxed Double, otherwise the cast throws
                    // ClassCastException.
                    this.mTypeSEren = (Double) entry.getValue();
                    break;
                }
                case "HwsEren":
                {
                    this.mHwsEren = (Double) entry.getValue();
                    break;
                }
                case "HeatingEren":
                {
                    this.mHeatingEren = (Double) entry.getValue();
                    break;
                }
                case "CoolingEren":
                {
                    this.mCoolingEren = (Double) entry.getValue();
                    break;
                }
                case "VentilationEren":
                {
                    this.mVentilationEren = (Double) entry.getValue();
                    break;
                }
                case "TypeTEren":
                {
                    this.mTypeTEren = (Double) entry.getValue();
                    break;
                }
                case "ExportEren":
                {
                    this.mExportEren = (Double) entry.getValue();
                    break;
                }
                case "CollectorsArea":
                {
                    this.mCollectorsArea = (Double) entry.getValue();
                    break;
                }
                case "Productivity":
                {
                    this.mProductivity = (Double) entry.getValue();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    }

    @Override
    public TechnicalSystemTypeEn getSystemType()
    {
        return mSystemType;
    }
    
    /**
     * @return the mTypeSEren
     */
    public double getTypeSEren()
    {
        return mTypeSEren;
    }

    /**
     * @param aEnergy the mTypeSEren to set
     */
    public void setTypeSEren(double aEnergy)
    {
        this.mTypeSEren = aEnergy;
    }

    /**
     * @return the global system
     */
    public TechnicalSystem getGlobalSys()
    {
        return mGlobalSystem;
    }

    /**
     * @param aGlobalSys the GLOBAL SYSTEM TO SET
     */
    public void setGlobalSys(TechnicalSystem aGlobalSys)
    {
        this.mGlobalSystem = aGlobalSys;
    }

    /**
     * @param aExportEren the mExportEren to set
     */
    public void setExportEren(double aExportEren)
    {
        this.mExportEren = aExportEren;
    }

    public double getExportEren()
    {
        return mExportEren;
    }

    public double getTypeTEren()
    {
        return mTypeTEren;
    }

    public void setTypeTEren(double aValue)
    {
        mTypeTEren = aValue;
    }
    
    public Unit getUnit()
    {
        // Returns null rather than failing when no parent system has been attached.
        if ( this.mGlobalSystem != null )
            return this.mGlobalSystem.getUnit();
        return null;
    }
}
