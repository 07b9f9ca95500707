/*
 * Holds one area element's ventilation inputs and derives the airflow that element needs. The
 * analytic flow looks up the parent element's occupancy profile in the unit's RECS data, picks a
 * day and delegates to VentilationData. As a side effect it caches the deciding criterion and the
 * maximum CO2 for the two read-only getters. The prescriptive flow is delegated to VentilationData
 * with an occupancy percentage.
 */
package net.dalranor.mproj.ventilation;

import java.util.Iterator;
import java.util.Map;

import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UsageProfile;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.recs.den.AgeTypeEn;
import net.dalranor.mproj.project.recs.den.PolutionTypeEn;
import net.dalranor.mproj.project.recs.den.VentilationPosTypeEn;

import org.json.simple.JSONObject;

public class VentilationComponent implements Cloneable {
    public AgeTypeEn ageType = AgeTypeEn.YEARS_18;
    public boolean normalLimiar = true;
    public PolutionTypeEn polutionType = PolutionTypeEn.WITHOUT;
    public double poolArea = 0.0;
    public VentilationPosTypeEn ventilationType = VentilationPosTypeEn.T1;
    /**
     * Required by getAnaliticFlow, which reads its occupancy profile and unit. Shallow cloning
     * shares it with the copy.
     */
    public AreaElement parent = null;

    // internal data
    private boolean isOccupantsCriteria = true;
    private double co2Max = 0.0;
    private double oc2Med = 0.;

    /**
     * When false, the analytic flow is 0 and the cached values are not updated.
     */
    public boolean m_considerInVentilation = true;

    // Methods *************************************************************************************

    public VentilationComponent(AreaElement parent){
        this.parent = parent;
    }

    @Override
    public VentilationComponent clone() throws CloneNotSupportedException {
        return (VentilationComponent)super.clone();
    }

    @SuppressWarnings("unchecked")
    public void toJSon(JSONObject json, JSonConvertTypeEn atype){
        // Only user inputs are written; parent and the cached results are not.
        json.put("__ID__",0);
        json.put("AgeType", ageType);
        json.put("NormalLimiar", normalLimiar);
        json.put("PolutionType",polutionType);
        json.put("PoolArea", poolArea);
        json.put("VentilationType", ventilationType);
        json.put("ConsiderInVentilation", m_considerInVentilation);
    }

    /**
     * Keys absent from the map leave fields unchanged. Each cast assumes the value has the same
     * Java type that toJSon stored.
     */
    public void updateFromJSon(JSONObject json){
        Iterator iter = json.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();

            switch (key) {
                case "AgeType": {
                    ageType = (AgeTypeEn)entry.getValue();
                }break;

                case "NormalLimiar": {
                    normalLimiar = (boolean)entry.getValue();
                }break;

                case "PolutionType": {
                    polutionType = (PolutionTypeEn)entry.getValue();
                }break;

                case "PoolArea": {
                    poolArea = (double)entry.getValue();
                }break;

                case "VentilationType": {
                    ventilationType = (VentilationPosTypeEn)entry.getValue();
                }break;

                case "ConsiderInVentilation": {
                    m_considerInVentilation = (boolean)entry.getValue();
                }break;
            }
        }
    }

    public double getCo2Limiar() {
        // Returns 1250 when the normal threshold is selected, otherwise 1625.
        if (this.normalLimiar)
            return 1250;
        return 1625;
    }

    /*! Obtains the effective flow required by the component */
    public double getEffectiveAnaliticFlow(){
        return getEffectiveAnaliticFlow(-1);
    }

    /*! Obtains the effective flow required by the component */
    public double getEffectiveAnaliticFlow(int day){
        double flow = getAnaliticFlow(day);
        // The analytic flow is divided by the ventilation type's efficiency. For example, a flow
        // of 30 with an efficiency of 0.8 gives 37.5.
        double eff = ventilationType.toEff();
        return flow / eff;
    }

    /*! Obtains the analitic flow required by the component */
    public double getAnaliticFlow(){
        return getAnaliticFlow(-1);
    }


    /*! Obtains the analitic flow required by the component */
    public double getAnaliticFlow(int day){

        // Returns 0 when the component is excluded or the profile name is not found in the unit's
        // RECS data.
        double val = 0.0;

        if (m_considerInVentilation) {

            String profile_name = this.parent.getOccProfile();

            Unit unit = parent.mUnit;

            UsageProfile profile = unit.getRecsData().getProfile(profile_name);

            if (profile != null) {
                UsageProfile.DayUsage usage = null;
                // A day of -1 selects the profile's day of maximum occupancy; any other value
                // picks that specific day.
                if (day == -1)
                    usage = RECSAuxCalc.getMaxOccDay(profile);
                else
                    usage = RECSAuxCalc.getDayData(day, profile);

                VentilationData.AnaliticFlowResult res = VentilationData.getAnaliticFlow(this, usage);
                this.isOccupantsCriteria = res.isOccupantsCriteria;
                this.co2Max = res.maxCO2;
                val = res.flow;
            }

        }

        return val;
    }
    public boolean isOccupantsAnaliticFlowCriteria()      { return this.isOccupantsCriteria; }
    public double getMaxCO2Concentration()    { return  this.co2Max; }

    /*! Obtains the prescritive flow required by the component */
    public double getPrescFlow(boolean useInteger) {
        // The one-argument form assumes 100 percent occupancy.
        return VentilationData.getPrescritiveFlow(this, 100., useInteger);
    }

    /*! Obtains the prescritive flow required by the component for the given occupants in percentage */

    public double getPrescFlow(double occPercent, boolean useInteger) {
        return VentilationData.getPrescritiveFlow(this,occPercent, useInteger);
    }

    /*! Obtain the pool area for the component */
    public double getPoolArea() {
        // A negative stored area is clamped to 0 in place, so this getter can modify the field.
        // Non-pool pollution types return -1 rather than an area.
        if (polutionType == PolutionTypeEn.POOLS) {
            if (poolArea < 0.) poolArea = 0.;
            return poolArea;
        }

        return -1.;
    }
}
