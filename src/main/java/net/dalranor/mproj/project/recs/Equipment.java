package net.dalranor.mproj.project.recs;

import java.util.Iterator;
import java.util.Map;

import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.recs.den.EquipmentTypeEn;

import org.json.simple.JSONObject;

/**
 * Equipment entry for a unit. Clones keep the source's id until updateNumberId() gives them a
 * fresh one.
 */
public class Equipment implements Cloneable {

    // Global static value to set object id.
    // Each time a new object is created this value increments by 1.
    public static int s_equipmentNumber = 0;
    
    // Equipment type - De acordo com a RECS
    public EquipmentTypeEn equipType = EquipmentTypeEn.DEFAULT;

    // Nome do equipamento
    public String name = "";

    // Número de partes do equipamento
    public int nparts = 1;

    // Potência de funcionamento
    public double absorbedPower = 100;
    
    // Standby absorbed power
    public double standbyAbsorbedPower = 0;
    
    // Fica dentro da zona térmica
    public boolean inThermalZone = true;

    // Redução da potência
    public double powerReduction = 1;

    // Perfil de uso
    public String usageProfile = "---";
    /**
     * -1 is the default and means no hours have been set.
     */
    public double usageProfileHours = -1;
    
    // Combustível
    public Fuel fuel = null;
    
    // A potência é calculada através da unidade de potência por área.
    public boolean byDensity = false;

    /**
     * Set from the counter on construction; updateFromJSon overwrites it with the saved "__ID__"
     * and moves the counter past it.
     */
    public int m_objectNumberId = 0;

    private Unit mUnit = null;
    
    public Equipment(Unit aUnit) {
        m_objectNumberId = s_equipmentNumber++;
        mUnit = aUnit;
    }

    public void setUnit(Unit aUnit) {
        mUnit = aUnit;
    }
    
    public Unit getUnit() {
        return mUnit;
    }

    @Override
    public Equipment clone() throws CloneNotSupportedException {
        Equipment obj = (Equipment)super.clone();
        obj.m_objectNumberId = m_objectNumberId;
        return obj;
    }
    
    void updateNumberId() {
        m_objectNumberId = s_equipmentNumber++;
    }
    
    /**
     * The type argument is not used. EquipType is stored as the enum object itself, not as a
     * string. A missing fuel is written as -1.
     */
    public void toJSon(JSONObject json, JSonConvertTypeEn type)
    {
        json.put("__ID__", m_objectNumberId);
        json.put("Name", name );
        json.put("EquipType", equipType);
        json.put("Nparts", nparts);
        json.put("AbsorbedPower", absorbedPower);
        json.put("StandbyAbsorbedPower", standbyAbsorbedPower);
        json.put("InThermalZone", inThermalZone);
        json.put("PowerReduction", powerReduction);
        json.put("UsageProfile", usageProfile);
        json.put("UsageProfileHours", usageProfileHours);
        json.put("ByDensity", byDensity);
        if (fuel != null) {
            json.put("Fuel", fuel.id);
        }
        else {
            json.put("Fuel", -1);
        }
    }
    
    /**
     * Casts expect the same Java types that toJSon puts in. A map produced by a JSON parser holds
     * Long and Double, so the int and enum casts would throw ClassCastException on parsed input.
     * Keys that are not listed here are ignored.
     */
    public void updateFromJSon(JSONObject json)
    {
        Iterator iter = json.entrySet().iterator();
        while(iter.hasNext()){
            Map.Entry entry =(Map.Entry) iter.next();
            String key = (String)entry.getKey();
            switch(key) {
                case "__ID__" -> {
                    m_objectNumberId = (int) entry.getValue();
                    if (s_equipmentNumber <= m_objectNumberId)
                        s_equipmentNumber = m_objectNumberId + 1;
                }
                case "Name" -> name = (String) entry.getValue();
                case "EquipType" -> equipType = (EquipmentTypeEn) entry.getValue();
                case "Nparts" -> nparts = (int) entry.getValue();
                case "AbsorbedPower" -> absorbedPower = (double) entry.getValue();
                case "StandbyAbsorbedPower" -> standbyAbsorbedPower = (double) entry.getValue();
                case "InThermalZone" -> inThermalZone = (boolean) entry.getValue();
                case "PowerReduction" -> powerReduction = (double) entry.getValue();
                case "UsageProfile" -> usageProfile = (String) entry.getValue();
                case "UsageProfileHours" -> usageProfileHours = (double) entry.getValue();
                case "ByDensity" -> byDensity = (boolean) entry.getValue();
                case "Fuel" -> {
                    int id = (int) entry.getValue();
                    if (id == -1) {
                        fuel = null;
                    } else {
                        // Needs a unit attached, because mUnit is dereferenced here; call setUnit
                        // before loading a non-null fuel.
                        fuel = mUnit.mProject.getFuel(id);
                    }
                }
            }
        }   
    }
}
