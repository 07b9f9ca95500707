/*
 * Supplies reference coefficients for the envelope and ventilation checks. Element values come
 * from three-entry tables, indexed by winter zone and chosen by region, calculation model, element
 * type, placement and btr. The calculated value starts from the base value and, for aggravated
 * vertical elements, multiplies it by a tiered factor. The Surrounding overloads fill fresh
 * ZoneConfig and SurroundingConfig objects through SurroundingKernel and then delegate to the
 * config-based methods. Windows, linear thermal bridges and ventilation rates have their own fixed
 * values or caps.
 */
package net.dalranor.mproj.project.calc.reh;

import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.envelope.SurroundingKernel;
import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.mproj.thermalbridges.LinearThermalBridge;
import net.dalranor.mproj.thermalbridges.den.TBridgeTypeEn;
import net.dalranor.mproj.ventilation.Ventilation;

/**
 * Esta classe contem métodos de classe que devolvem os valores de referência.
 * 
 */
public class DL118RefereceValues
{
    /**
    * Get the calculation reference value for a surrounding element.
    * @param _zconf - The zone configuration.
    * @param _surrConf - The surrounding configuration.
    */
    public static double getElementRehCalcReferenceValue(SurroundingKernel.ZoneConfig _zconf, SurroundingKernel.SurroundingConfig _surrConf)
    {
       // Aggravation needs all three conditions: the m_aggravateULTB flag, vertical placement, and
       // a btr that is negative or above 0.7, which is the same btr test the base lookup uses for
       // its external tables.
       boolean aggravateByLtb = false;
        
        if (_surrConf.m_aggravateULTB) {
            if (_surrConf.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
                if (_surrConf.m_btrValue > 0.7 ||  _surrConf.m_btrValue < 0) {
                    aggravateByLtb = true;
                }
            }
        }
       
        double value = getElementRehBaseReferenceValue(_zconf, _surrConf);
        
        // Lower base values get larger factors, and each band's upper bound is exclusive except
        // for 1.0. For example, 0.5 gives 0.8, 0.7 gives 1.05, 1.0 gives 1.4 and 1.2 gives 1.44.
        if (aggravateByLtb) {
            if (value < 0.6) {
                value*=1.6;
            }
            else if (value < 0.8) {
                value *= 1.5;
            }
            else if (value <= 1.0) {
                value *= 1.4;
            }
            else {
                value*=1.2;
            }
        }
        return value;
    }

    public static double getElementRehBaseReferenceValue(SurroundingKernel.ZoneConfig _zconf, SurroundingKernel.SurroundingConfig _surrConf)
    {
        // A negative btr and a btr above 0.7 both select the external tables; exactly 0.7 does
        // not.
        boolean externalOrHighBtr = false;

        if (_surrConf.m_btrValue < 0 || _surrConf.m_btrValue > 0.7) {
            externalOrHighBtr = true;
        }

        // Winter zone I1 maps to index 0 and I2 to index 1. Any other string, including an
        // unexpected one, falls to index 2, the last column of every table below.
        int index = 0;
        
        if (_zconf.mWinterZone.equals("I1")) { // NOI18N
            index = 0;
        }
        else if (_zconf.mWinterZone.equals("I2")) // NOI18N
            {
                index = 1;
            }
        else {
            index = 2;
        }
            
        // Soil elements return 0.5 before any table is chosen, whatever the region, model or zone.
        if (_surrConf.m_withSoilElement) {
            return 0.5;
        }

        double list[];

        // Region A has its own tables for every calculation model and does not treat doors
        // separately.
        if (_zconf.mRegion == RegionsEn.A){
            if (externalOrHighBtr) {
                if (_surrConf.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
                    list = new double[]{1.2, 1.05, 0.9};
                } else {
                    list = new double[]{0.75, 0.7, 0.65};
                }
            } else if (_surrConf.m_placeType == SurroundingPlaceTypeEn.VERTICAL){
                list = new double[]{2.0, 1.9, 1.8};
            } else {
                list = new double[]{1.3, 1.2, 1.1};
            }
        } else if (_zconf.mCalculationModel == CalculationModelEn.eDEC_2013){
            if (_surrConf.m_surroundingType == SurroundingTypeEn.DOOR) {
                if (externalOrHighBtr) {
                    if (_zconf.mRegion == RegionsEn.PC) {
                        list = new double[]{0.5, 0.4, 0.35};
                    } else {
                        list = new double[]{0.8, 0.65, 0.5};
                    }
                } else {
                    if (_zconf.mRegion == RegionsEn.PC) {
                        list = new double[]{2.9, 2.6, 2.4};
                    } else {
                        list = new double[]{2.9, 2.6, 2.4};
                    }
                }
                
            } else {
                 if (externalOrHighBtr) {
                     if (_surrConf.m_placeType == SurroundingPlaceTypeEn.VERTICAL){
                         if (_zconf.mRegion == RegionsEn.PC) {
                            list = new double[]{0.5, 0.4, 0.35};
                         } else {
                            list = new double[]{0.8, 0.65, 0.5};
                         }
                     } else {
                         if (_zconf.mRegion == RegionsEn.PC) {
                            list = new double[]{0.4, 0.35, 0.3};
                         } else {
                             list = new double[]{0.55, 0.5, 0.45};
                         }
                     }
                } else {
                     if (_surrConf.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
                         if (_zconf.mRegion == RegionsEn.PC) {
                             list = new double[]{1.0, 0.8, 0.7};
                         } else {
                             list = new double[]{1.6, 1.5, 1.4};
                         }
                     } else {
                         if (_zconf.mRegion == RegionsEn.PC) {
                             list = new double[]{0.8, 0.7, 0.6};
                         } else {
                             list = new double[]{1.0, 0.9, 0.8};
                         }
                     }
                 }
            }
        } else {
             if (externalOrHighBtr) {
                 if (_surrConf.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
                     if (_zconf.mRegion == RegionsEn.PC) {
                        list = new double[]{0.5, 0.4, 0.35};
                     } else {
                        list = new double[]{0.7, 0.6, 0.45};
                     }
                } else {
                    if (_zconf.mRegion == RegionsEn.PC) {
                        list = new double[]{0.4, 0.35, 0.3};
                    } else {
                        list = new double[]{0.45, 0.4, 0.35};
                    }
                }
            } else {
                if (_surrConf.m_placeType == SurroundingPlaceTypeEn.VERTICAL) {
                    if (_zconf.mRegion == RegionsEn.PC) {
                        list = new double[]{0.8, 0.7, 0.6};
                    } else {
                        list = new double[]{0.9, 0.8, 0.7};
                    }
                } else {
                    if (_zconf.mRegion == RegionsEn.PC) {
                        list = new double[]{0.6, 0.6, 0.5};
                    } else {
                        list = new double[]{0.7, 0.7, 0.6};
                    }
                }
            }
        }

        // For example, with a region other than A or PC, the eDEC_2013 model, a vertical non-door
        // element with btr 0.9 and zone I2, the list is {0.8, 0.65, 0.5} and the result is 0.65.
        return list[index];
    }

    /**
     * Get the base reference value for a surrounding element.
     * 
     * @param _element A surrounding class object.
     * @return The base reference value.
     */
    public static double getElementRehBaseReferenceValue(Surrounding _element)
    {
        // The zone settings come from the element's Unit, so the element must already belong to a
        // unit.
        SurroundingKernel.SurroundingConfig sconf = new SurroundingKernel.SurroundingConfig();
        SurroundingKernel.ZoneConfig zconf = new SurroundingKernel.ZoneConfig();
        
        Unit u = _element.getUnit();
        SurroundingKernel.toZoneConfig(u,zconf);
        SurroundingKernel.toSurroundingConfig(_element, sconf);
        
        return getElementRehBaseReferenceValue(zconf, sconf);
    }
    
    /**
     * Same config building as the base overload, but the result includes the thermal-bridge
     * aggravation factor.
     */
    public static double getElementRehCalcReferenceValue(Surrounding _element)
    {
        SurroundingKernel.SurroundingConfig sconf = new SurroundingKernel.SurroundingConfig();
        SurroundingKernel.ZoneConfig zconf = new SurroundingKernel.ZoneConfig();
        
        Unit u = _element.getUnit();
        SurroundingKernel.toZoneConfig(u,zconf);
        SurroundingKernel.toSurroundingConfig(_element, sconf);
        
        return getElementRehCalcReferenceValue(zconf, sconf);
    }
    
    /**
     * Winter zone indexing matches the element tables. Region A and the eDEC_2013 model share one
     * list, and other models use {2.8, 2.4, 2.2}.
     */
    public static double getWindowReferenceValue(SurroundingKernel.ZoneConfig zconf)
    {
        int index = 0;
        
        if (zconf.mWinterZone.equals("I1")) {
            index = 0;
            }
        else if (zconf.mWinterZone.equals("I2"))
            {
                index = 1;
            }
        else {
            index = 2;
        }
            
        double[] list;

        if (zconf.mRegion == RegionsEn.A) {
            list = new double[]{2.9, 2.6, 2.4};
        } else {
            if (zconf.mCalculationModel == CalculationModelEn.eDEC_2013) {
                if (zconf.mRegion == RegionsEn.PC) {
                    list = new double[]{2.9, 2.6, 2.4};
                } else {
                    list = new double[]{2.9, 2.6, 2.4};
                }
            } else {
                if (zconf.mRegion == RegionsEn.PC) {
                    list = new double[]{2.8, 2.4, 2.2};
                } else {
                    list = new double[]{2.8, 2.4, 2.2};
                }

            }
        }
        
        return list[index];
    }
    
   /**
    * Get the base reference value for a window element.
    * @param element - A window object.
    * @return The base reference value.
    */
    public static double getElementRehBaseReferenceValue(Window element)
    {
        // Produces the same values as getWindowReferenceValue. It reads zone and region from the
        // unit's Project and the model from AddonsKernel instead of from a ZoneConfig.
        Unit u = element.getUnit();
        Project project = u.getProject();
        
        int index = 0;
        double rval = 0;
        double[] list = null;
        
        if (project.getWinterZone().equals("I1")) {
            index = 0;
        } else if (project.getWinterZone().equals("I2")) {
            index = 1;
        } else {
            index = 2;
        }
            
        if (project.getRegion() == RegionsEn.A) {
            list = new double[]{2.9, 2.6, 2.4};
        } else {
            if (AddonsKernel.getCalculationMethod(u) == CalculationModelEn.eDEC_2013) {
                if (project.getRegion() == RegionsEn.PC) {
                    list = new double[]{2.9, 2.6, 2.4};
                } else {
                    list = new double[]{2.9, 2.6, 2.4};
                }
            } else {
                if (project.getRegion() == RegionsEn.PC) {
                    list = new double[]{2.8, 2.4, 2.2};
                } else {
                    list = new double[]{2.8, 2.4, 2.2};
                }

            }
        }
        if (list != null) {
            rval = list[index];
        }
        
        return rval;
    }
    
    /**
     * Thermal bridges between two vertical walls get 0.40, facade bridges with a shutter box and
     * lintel/sill junctions get 0.2, and every other type gets 0.5.
     */
    static double getElementRehBaseReferenceValue(LinearThermalBridge element)
    {
        double rval = 0;
        
        if (element.getType() == TBridgeTypeEn.DUAS_PAR_VERTICAIS) {
            rval = 0.40;
        } else if (element.getType() == TBridgeTypeEn.FACHADA_COM_CAIXA_ESTORE ||
                   element.getType() == TBridgeTypeEn.LIGACAO_PADIEIRA_PEITORIL) {
            rval = 0.2;
        } else {
            rval = 0.5;
        }
        
        return rval;
    }
    
    /**
     * The winter rph is capped at 0.6, so 0.45 stays 0.45 and 0.8 becomes 0.6.
     */
    static double getRphReferenceValue(Ventilation vent)
    {
        double rval = 0;
        
        if (vent.getWinterRph() <= 0.60) {
            rval = vent.getWinterRph();
        } else {
            rval = 0.6;
        }
        
        return rval;
    }
    
}
