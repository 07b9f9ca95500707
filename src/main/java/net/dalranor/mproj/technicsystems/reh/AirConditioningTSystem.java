/*
 * Models one air-conditioning part of a parent technical system and turns its settings into the
 * figures the energy calculation needs: corrected heating and cooling yields, usable heat,
 * seasonal performance factors and the renewable share. The calculations read unit, fuel, type
 * code, age and install date from m_globalSystem. That parent must therefore be set, through the
 * one-argument constructor or setGlobalSys, before any of them run. The renewable-share methods
 * call the usable-heat and performance-factor getters, which in turn reach the corrected-yield
 * methods, and several of those getters write their result back into the heat-pump fields. toJSon
 * and updateFromJSon move the fields to and from a flat JSON map.
 */
package net.dalranor.mproj.technicsystems.reh;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.aircond.den.AirConditioningSubTypeEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Fuel;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.technicsystems.reh.den.HeatPumpTransferTypeEn;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;

import org.json.simple.JSONObject;

/**
 * Holds the entered data and produces derived values. The corrected yields are percentages, so 100
 * means a ratio of 1.0, while the performance factors are plain ratios.
 */
public class AirConditioningTSystem extends DescriptionObject implements Cloneable, TechnicalSystemInt
{
  /**
   * Returned by both getSystemType and getStype. It is neither written to nor read from JSON, so
   * it keeps its default after a JSON round trip.
   */
  public TechnicalSystemTypeEn   m_stype = TechnicalSystemTypeEn.eHEATING;
  /**
   * Parent that supplies unit, fuel, type code, age and install date. It is null after the
   * no-argument constructor, and the calculation methods dereference it without a check.
   */
  public TechnicalSystem m_globalSystem = null;
  public double m_heatingPowerOutput = 0.0; //Heizleistung
  public double m_coolingPowerOutput = 0.0; //Kuehlleistung
  /**
   * Kept as a percent; the corrected-yield methods divide it by 100 before handing it to the
   * project lookups.
   */
  public double m_heatingEfficiency = 100.0; //Heiznutzungsgrad in Prozent
  public double m_coolingEfficiency = 100.0; //Kuehlnutzungsgrad in Prozent
  public AirConditioningSubTypeEn m_hvacSystemSubType = AirConditioningSubTypeEn.BOTH;
  public double m_heatingPercentage = 0.0; //Anteil Heizung
  public double m_coolingPercentage = 0.0; //Anteil Kuehlung
  public boolean m_isAllAreaOfInfluence = false; //Flag ob das gesamte Gebaeude beeinflusst wird
  public double m_influenceArea = 0.0; //Einflussflaeche (-1 = Anteile in Prozent verwenden)
  public String m_influenceAreaFormula = null; //Formel fuer Einflussflaeche
  /**
   * Shared by reference through getInfluenceSpaces and setInfluenceSpaces; only clone gives a copy
   * its own list.
   */
  public List<String> m_influenceSpaces = new ArrayList<String>(); //Array of strings (space ids)
  public String m_coolingPercentageFormula = null; //Formel fuer Kuehlanteil
  public String m_heatingPercentageFormula = null; //Formel fuer Heizanteil
  public boolean m_makesHeating = false;
  public boolean m_makesCooling = false;
  /**
   * When set, getCorrectedCoolingEfficiency ignores the entered cooling efficiency and takes the
   * derived-data path with an input ratio of 0.
   */
  public boolean m_isDefaultYield = false;
  
  //Variablen fuer Waermepumpen
  public HeatPumpTransferTypeEn m_HPtransferType = HeatPumpTransferTypeEn.AIR_AIR_REV;
  public boolean  m_HPknownHhpData = false; //Gesetzt, falls ein tatsaechlicher Wert der Heizleistung eingegeben werden soll
  public boolean  m_HPknownSpfData = false; //Gesetzt, falls ein tatsaechlicher Wert der Jahresarbeitszahl eingegeben werden soll
  public boolean m_HPuseHeatPumpHeatingEren = true; //Gesetzt, falls EE aus der Heizwaermepumpe fuer EEG genutzt werden kann
  /**
   * Overwritten by getHhpHeating with the transfer-type default whenever m_HPknownHhpData is
   * false, so a value from setHhpHeating only survives while that flag is set.
   */
  public double  m_HPHHPHeating = 120.0;  //Heizleistung in W/m2 (Heizen)
  /**
   * Overwritten by getSpfHeating: first by the transfer-type default if m_HPknownSpfData is false,
   * then by the corrected heating yield divided by 100 if m_HPspfEqualCop is true.
   */
  public double  m_HPSPFHeating = 2.7; //Jahresarbeitszahl (COP) (Heizen)
  public boolean m_HPuseHeatPumpCoolingEren = true; //Gesetzt, falls EE aus der Waermepumpe fuer die Kuehlung genutzt werden kann
  public double  m_HPHHPCooling = 120.0;  //Leistung in W/m2 (Kuehlen)
  public double  m_HPSPFCooling = 2.7; //Jahresarbeitszahl (COP) (Kuehlen)
  //Global heating parameters
  public boolean m_isSCOP = false;
  public boolean m_isSEER = false;
  //Globale Heatpump parameters
  public boolean m_HPqusableEqualNecc = true; //Nutzwaerme = Bedarfwaerme eingestellt
  public boolean m_HPspfEqualCop = true; //Jahresarbeitszahl = korrigierter Nutzungsgrad eingestellt
  /**
   * Set from the isMax flag of the most recent getQusableHeating or getQusableCooling call; both
   * write it, so it reflects whichever ran last. It is never serialized.
   */
  public boolean m_qusableByNic = false; //Qusable per Nic auf Max gesetzt
  
  //JSon
  @Override
  public void toJSon(JSONObject aJson, JSonConvertTypeEn atype)
  {
    // Enum fields go into the map as enum objects rather than strings, and __ID__ is always 0.
    aJson.put("__TYPE__", JSonObjectTypeEn.HEATING_COOLING);
    aJson.put("Name", m_name);
    aJson.put("__ID__", 0);
    aJson.put("Description", m_description);
    aJson.put("Id", m_Id);
    aJson.put("HeatingPowerOutput", m_heatingPowerOutput);
    aJson.put("CoolingPowerOutput", m_coolingPowerOutput);
    aJson.put("HeatingEfficiency", m_heatingEfficiency);
    aJson.put("CoolingEfficiency", m_coolingEfficiency);
    aJson.put("HcSystemSubType", m_hvacSystemSubType);
    aJson.put("IsAllAreaOfInfluence", m_isAllAreaOfInfluence);
    aJson.put("InfluenceArea", m_influenceArea);
    aJson.put("InfluenceAreaFormula", m_influenceAreaFormula);
    // Puts the live list object into the map, not a copy.
    aJson.put("InfluenceSpaces", m_influenceSpaces);
    // Percentages and their formulas are written only for a negative influence area, the
    // percent-based mode. With a positive area they are left out, and updateFromJSon then keeps
    // whatever values the fields already hold.
    if( m_influenceArea < 0.0 )
    {
      aJson.put("CoolingPercentageFormula", m_coolingPercentageFormula);
      aJson.put("HeatingPercentageFormula", m_heatingPercentageFormula);
      aJson.put("CoolingPercentage", m_coolingPercentage);
      aJson.put("HeatingPercentage", m_heatingPercentage);
    }
    
    aJson.put("MakesHeating", m_makesHeating);
    aJson.put("MakesCooling", m_makesCooling);
    aJson.put("IsDefaultYield", m_isDefaultYield);
    
    //Waermepumpe
    aJson.put("HptransferType", m_HPtransferType );
    aJson.put("HpknownHhpData", m_HPknownHhpData );
    aJson.put("HpknownSpfData", m_HPknownSpfData );
    aJson.put("HpuseHeatPumpHeatingEren", m_HPuseHeatPumpHeatingEren );
    aJson.put("HpHHPHeating", m_HPHHPHeating  );
    aJson.put("HpSPFHeating", m_HPSPFHeating  );
    // This key is spelled differently from the others; updateFromJSon accepts both this form and
    // the other one.
    aJson.put("hp_useHeatPumpCoolingEren", m_HPuseHeatPumpCoolingEren );
    aJson.put("HpHHPCooling", m_HPHHPCooling  );
    aJson.put("HpSPFCooling", m_HPSPFCooling  );
    aJson.put("IsSCOP", m_isSCOP);
    aJson.put("IsSEER", m_isSEER);
    aJson.put("HpqusableEqualNecc", m_HPqusableEqualNecc );
    aJson.put("HpspfEqualCop", m_HPspfEqualCop );
  }
  
  //JSon
  @Override
  public void updateFromJSon(JSONObject aJson)
  {
    // Walks every entry. Keys not matched below are ignored, and fields without a key keep their
    // current values. Each cast assumes the value already has the field's Java type, as toJSon
    // stores it. A Long where a double is expected, a String for an enum, or a null for a number
    // or boolean throws.
    Iterator iter = aJson.entrySet().iterator();
    while( iter.hasNext() )
    {
      Map.Entry entry = (Map.Entry) iter.next();
      String key = (String) entry.getKey();
      
      switch( key )
      {
        case "Name" : m_name = (String) entry.getValue(); break;
        case "Description" : m_description = (String) entry.getValue(); break;
        case "Id" :  m_Id = (String) entry.getValue(); break;
        case "HeatingPowerOutput" : m_heatingPowerOutput = (double) entry.getValue(); break;
        case "CoolingPowerOutput" : m_coolingPowerOutput = (double) entry.getValue(); break;
        case "HeatingEfficiency" : m_heatingEfficiency = (double) entry.getValue(); break;
        case "CoolingEfficiency" : m_coolingEfficiency = (double) entry.getValue(); break;
        case "HcSystemSubType" : m_hvacSystemSubType = (AirConditioningSubTypeEn) entry.getValue(); break;
        case "HeatingPercentage" : m_heatingPercentage = (double) entry.getValue(); break;
        case "CoolingPercentage" :  m_coolingPercentage = (double) entry.getValue(); break;
        case "IsAllAreaOfInfluence" : m_isAllAreaOfInfluence = (boolean) entry.getValue(); break;
        case "InfluenceArea" : m_influenceArea = (double) entry.getValue(); break;
        case "InfluenceAreaFormula" : m_influenceAreaFormula = (String) entry.getValue(); break;
        // Keeps the list object from the map itself, so later add or remove calls change that same
        // list.
        case "InfluenceSpaces" : m_influenceSpaces = (List<String>) entry.getValue(); break;
        case "CoolingPercentageFormula" : m_coolingPercentageFormula = (String) entry.getValue(); break;
        case "HeatingPercentageFormula" : m_heatingPercentageFormula = (String) entry.getValue(); break;
        case "MakesHeating" : m_makesHeating = (boolean) entry.getValue(); break;
        case "MakesCooling" : m_makesCooling = (boolean) entry.getValue(); break;
        case "IsDefaultYield" : m_isDefaultYield = (boolean) entry.getValue(); break;
        case "HptransferType" : m_HPtransferType = (HeatPumpTransferTypeEn) entry.getValue(); break;
        case "HpknownHhpData" : m_HPknownHhpData = (boolean) entry.getValue(); break;
        case "HpknownSpfData" : m_HPknownSpfData = (boolean) entry.getValue(); break;
        case "HpuseHeatPumpHeatingEren" : m_HPuseHeatPumpHeatingEren = (boolean) entry.getValue(); break;
        case "HpHHPHeating" : m_HPHHPHeating = (double) entry.getValue(); break;
        case "HpSPFHeating" : m_HPSPFHeating = (double) entry.getValue(); break;
        // Both spellings land here, which lets this read the key toJSon writes as well as the
        // camel-case form.
        case "HpuseHeatPumpCoolingEren" :
        case "hp_useHeatPumpCoolingEren" : m_HPuseHeatPumpCoolingEren = (boolean) entry.getValue(); break;
        case "HpHHPCooling" : m_HPHHPCooling = (double) entry.getValue(); break;
        case "HpSPFCooling" : m_HPSPFCooling = (double) entry.getValue(); break;
        case "IsSCOP" :  m_isSCOP = (boolean) entry.getValue(); break;
        case "IsSEER" : m_isSEER = (boolean) entry.getValue(); break;
        case "HpqusableEqualNecc" : m_HPqusableEqualNecc = (boolean) entry.getValue(); break;
        case "HpspfEqualCop" : m_HPspfEqualCop = (boolean) entry.getValue(); break;
      }
    }
  }
  
  public boolean isSCOP() { return m_isSCOP; }
  public void setIsSCOP( boolean aValue ) { m_isSCOP = aValue; }
  public boolean isSEER() { return m_isSEER; }
  public void setIsSEER( boolean aValue ) { m_isSEER = aValue; }
  
  
  public boolean qusableEqualNecc() { return m_HPqusableEqualNecc; }
  public void setQusableEqualNecc( boolean aValue ) { m_HPqusableEqualNecc = aValue; }
  public boolean spfEqualCop() { return m_HPspfEqualCop; }
  public void setSpfEqualCop( boolean aValue ) { m_HPspfEqualCop = aValue; }
  /**
   * Only reports the flag left by the last getQusable call; there is no setter.
   */
  public boolean qusableByMaxNic() { return m_qusableByNic; }
  

  public double getHhpHeating()
  {
    // Unless real data is flagged as known, every call replaces the field with the transfer-type
    // default, discarding any value set earlier.
    if( m_HPknownHhpData == false )
      m_HPHHPHeating = m_HPtransferType.toHhp();      
    return m_HPHHPHeating;
  }
  public void setHhpHeating(double aVal)
  {
    m_HPHHPHeating = aVal;
  }
  public double getHhpCooling()
  {
    // Same rule as heating: the cooling power is reset to the same transfer-type default unless
    // the known-data flag is set.
    if( m_HPknownHhpData == false )
      m_HPHHPCooling = m_HPtransferType.toHhp();     
    return m_HPHHPCooling;
  }
  public void setHhpCooling(double aVal)
  {
    m_HPHHPCooling = aVal;
  }
  /**
   * Order matters. The transfer-type default is applied first, then replaced by the corrected
   * heating yield over 100 if m_HPspfEqualCop is set, so that flag overrides even known data.
   * Example: a corrected yield of 270 percent gives an SPF of 2.7.
   */
  public double getSpfHeating()
  {
    if( m_HPknownSpfData == false )
      m_HPSPFHeating = m_HPtransferType.toSpf();      
    
    //Jahresarbeitszahl aus dem korrigierten Nutzungsgrad
    if( m_HPspfEqualCop == true )
      m_HPSPFHeating = getCorrectedHeatingEfficiency()/100;
   
    return m_HPSPFHeating;
  }
  public void setSpfHeating(double aVal)
  {
    m_HPSPFHeating = aVal;
  }
  /**
   * Same two-step rule as getSpfHeating, using the corrected cooling yield; a corrected yield of
   * 300 percent gives 3.0.
   */
  public double getSpfCooling()
  {
    if( m_HPknownSpfData == false )
      m_HPSPFCooling = m_HPtransferType.toSpf();      
    
    //Jahresarbeitszahl aus dem korrigierten Nutzungsgrad
    if( m_HPspfEqualCop == true )
      m_HPSPFCooling = getCorrectedCoolingEfficiency()/100;
    
    return m_HPSPFCooling;
  }
  public void setSpfCooling(double aVal)
  {
    m_HPSPFCooling = aVal;
  }
  public boolean getUseHeatPumpHeatingEren()
  {
    return m_HPuseHeatPumpHeatingEren;
  }
  public void setUseHeatPumpHeatingEren(boolean aVal)
  {
    m_HPuseHeatPumpHeatingEren = aVal;
  }
  public boolean getUseHeatPumpCoolingEren()
  {
    return m_HPuseHeatPumpCoolingEren;
  }
  public void setUseHeatPumpCoolingEren(boolean aVal)
  {
    m_HPuseHeatPumpCoolingEren = aVal;
  }
  public boolean getKnownHhpData()
  {
    return m_HPknownHhpData;
  }
  public boolean getKnownSpfData()
  {
    return m_HPknownSpfData;
  }
  public void setKnownHhpData(boolean aVal)
  {
    m_HPknownHhpData = aVal;
  }
  public void setKnownSpfData(boolean aVal)
  {
    m_HPknownSpfData = aVal;
  }
  public HeatPumpTransferTypeEn getTransferType()
  {
    return m_HPtransferType;
  }
  public void setTransferType( HeatPumpTransferTypeEn aVal )
  {
    m_HPtransferType = aVal;
  }
  
  /**
   * Leaves m_globalSystem null, so setGlobalSys must be called before any calculation.
   */
  public AirConditioningTSystem()
  {
    super();
  }
  
  /**
   * Binds the parent the calculations read from; the superclass no-argument constructor still runs
   * implicitly.
   */
  public AirConditioningTSystem( TechnicalSystem aParent )
  {
    m_globalSystem = aParent;
  } 
  
  /**
   * Returns usable heat for the heating demand aNic. When the system does not heat, the power
   * output and the heating fraction both stay 0, but the unit, part count and heat-pump power
   * still go to getQusable. Calling getHhpHeating here may reset m_HPHHPHeating to the
   * transfer-type default.
   */
  public double getQusableHeating( double aNic )
  {
    double power = 0.0;
    if( m_makesHeating )
      power = m_heatingPowerOutput;  
    
    int nparts = m_globalSystem.getNumberEqualParts();
    Unit unit = m_globalSystem.getUnit();
    double fheat = 0.0;
    if( m_makesHeating )
    {
      //getHeatingFractionForSystem
      fheat = TechnicSystemData.getHeatingFractionForSystem( this, unit, aNic, false, null, null );
    }
    
    TechnicSystemData.QusableResult result;
    result = TechnicSystemData.getQusable( unit, aNic, fheat, m_HPqusableEqualNecc, getHhpHeating(), power, nparts );
    // Records whether the result was the capped maximum, readable through qusableByMaxNic.
    m_qusableByNic = result.m_isMax;
    return result.m_qusable;
  }
  
  /**
   * Cooling mirror of getQusableHeating, using demand aNvc, the cooling fraction, the cooling
   * power and getHhpCooling.
   */
  public double getQusableCooling( double aNvc )
  {
    double power = 0.0;
    if( m_makesCooling )
      power = m_coolingPowerOutput;  
    
    int nparts = m_globalSystem.getNumberEqualParts();
    Unit unit = m_globalSystem.getUnit();
    double fcool = 0.0;
    if( m_makesCooling )
      fcool = TechnicSystemData.getCoolingFractionForSystem( this, unit, aNvc, false, null, null );
    
    TechnicSystemData.QusableResult result;
    result = TechnicSystemData.getQusable( unit, aNvc, fcool, m_HPqusableEqualNecc, getHhpCooling(), power, nparts );
    // Writes the same flag as the heating path, replacing its value.
    m_qusableByNic = result.m_isMax;
    return result.m_qusable;
  }
  
  @Override
  public AirConditioningTSystem clone() throws CloneNotSupportedException
  {
    // After super.clone, the copy gets its own space list, so adding or removing spaces on one
    // object leaves the other unchanged. The parent system reference is not replaced here.
    AirConditioningTSystem obj = (AirConditioningTSystem) super.clone();
    obj.m_influenceSpaces = new ArrayList<String>( m_influenceSpaces ); 
    return obj;
  }
  
  @Override
  public TechnicalSystemTypeEn getSystemType()
  {
    return m_stype;
  }

  /*=====================================================*/
  public double getHeatingEren( double aNic )
  {
    // Two exclusive paths. A fuel with a CO2 factor of exactly 0 counts the system's delivered
    // share as renewable. Otherwise the heat-pump path applies only if the parent's type code is
    // at most 13 and the heating flag allows it; failing both, 0 is returned. The fuel check comes
    // first, so a qualifying heat pump on such a fuel never takes the second path.
    Fuel fuel = m_globalSystem.getFuel();
    boolean fuelIsRenewable = false;
    boolean heatPumpRenewable = false;
    if( fuel.fco2 == 0.0 )
      fuelIsRenewable = true;
    if( m_globalSystem.getSystemType() <= 13 )
      heatPumpRenewable = true;
    
    double enerTotal = 0.0;
    if( fuelIsRenewable == true )
    {
      Globals.coreWorker.getActiveProject();
      
      Unit unit = m_globalSystem.getUnit();
      
      //getHeatingFractionForSystem
      double fheat = TechnicSystemData.getHeatingFractionForSystem( this, unit, aNic, false, null, null );
      double coorYield = getCorrectedHeatingEfficiency();
      // Final energy of this system's share is fraction times demand times area, divided by the
      // yield in percent and rescaled. Example: fraction 0.5, demand 100, area 200 and yield 250
      // give 0.5*100*200/250*100 = 4000. A yield of 0 or below skips this and leaves 0.
      if( coorYield > 0 )
      {
        double area = unit.getArea(); 
        // ESSC units use the principal area instead of the plain area.
        if( unit.getUnitType() == UnitTypeEn.ESSC )
          area = unit.getPrincipalArea();
        
        //Bedarf * Flaeche    
        enerTotal = fheat * aNic * area / coorYield * 100.0;
      }
    }
    else if( heatPumpRenewable && m_HPuseHeatPumpHeatingEren )
    {
      //Waermepumpe
      double qusable = getQusableHeating( aNic );
      // getQusableHeating runs first and updates m_qusableByNic; getSpfHeating may then overwrite
      // m_HPSPFHeating.
      enerTotal = TechnicSystemData.getHeatPumpEren( qusable, getSpfHeating() );
    }
    
    return enerTotal;
  }
  
  /**
   * Same structure as getHeatingEren for cooling demand aNvc, with the cooling fraction, the
   * corrected cooling yield and the cooling heat-pump flag.
   */
  public double getCoolingEren( double aNvc )
  {
    Fuel fuel = m_globalSystem.getFuel();
    boolean fuelIsRenewable = false;
    boolean heatPumpRenewable = false;
    if( fuel.fco2 == 0.0 )
      fuelIsRenewable = true;
    if( m_globalSystem.getSystemType() <= 13 )
      heatPumpRenewable = true;
    
    double enerTotal = 0.0;
    if( fuelIsRenewable == true )
    {
      Unit unit = m_globalSystem.getUnit();
      Globals.coreWorker.getActiveProject();
      
      //getCoolingFractionForSystem
      double fcool = TechnicSystemData.getCoolingFractionForSystem( this, unit, aNvc, false, null, null );
      double coorYield = getCorrectedCoolingEfficiency();
      // Same formula as heating: fraction 0.4, demand 50, area 100 and yield 200 give
      // 0.4*50*100/200*100 = 1000.
      if( coorYield > 0 )
      {
        double area = unit.getArea(); 
        if( unit.getUnitType() == UnitTypeEn.ESSC )
          area = unit.getPrincipalArea();
        
        //Bedarf * Flaeche    
        enerTotal = fcool * aNvc * area / coorYield * 100.0;
      }
    }
    else if( heatPumpRenewable && m_HPuseHeatPumpCoolingEren )
    {
      //Waermepumpe
      double qusable = getQusableCooling( aNvc );
      enerTotal = TechnicSystemData.getHeatPumpEren( qusable, getSpfCooling() );
    }
    
    return enerTotal;
  }
  
  public double getErenExp()
  {
    // Always 0 here.
    return 0.0;
  }
  /*=====================================================*/
  

  /**
   * @return the stype
   */
  public TechnicalSystemTypeEn getStype() 
  {
    return m_stype;
  }

  /**
   * @param aStype the stype to set
   */
  public void setStype(TechnicalSystemTypeEn aStype) 
  {
    m_stype = aStype;
  }

  /**
   * @return the globalSys
   */
  public TechnicalSystem getGlobalSys() 
  {
    return m_globalSystem;
  }

  /**
   * @param aGlobalSystem the globalSys to set
   */
  public void setGlobalSys(TechnicalSystem aGlobalSystem) 
  {
    m_globalSystem = aGlobalSystem;
  }

  /**
   * @return the heatingPowerOutput
   */
  public double getHeatingPowerOutput() 
  {
    return m_heatingPowerOutput;
  }

  /**
   * @param aHeatingPowerOutput the heatingPowerOutput to set
   */
  public void setHeatingPowerOutput(double aHeatingPowerOutput) 
  {
    m_heatingPowerOutput = aHeatingPowerOutput;
  }

  /**
   * @return the coolingPowerOutput
   */
  public double getCoolingPowerOutput() 
  {
    return m_coolingPowerOutput;
  }

  /**
   * @param aCoolingPowerOutput the coolingPowerOutput to set
   */
  public void setCoolingPowerOutput(double aCoolingPowerOutput) 
  {
    m_coolingPowerOutput = aCoolingPowerOutput;
  }

  /**
   * @return the heatingEfficiency
   */
  public double getHeatingEfficiency() 
  {
    return m_heatingEfficiency;
  }
  
  public double getCorrectedHeatingEfficiency()
  {
    // Passes the entered efficiency as a ratio and scales the result back to percent. Example: an
    // entry of 100 goes in as 1.0, and a returned 0.9 becomes 90.
    double coorYield = ProjectData.getDefaultACYieldWithEff( this, getHeatingEfficiency()/100.0 )*100;
    
    Unit unit = m_globalSystem.getUnit();
    // Only when both the unit and the parent system enable potential-reduction testing is the
    // yield raised to the heating reference yield, never lowered. Example: a reference of 0.95
    // becomes 95 and lifts a yield of 90 to 95. A null unit skips the floor.
    if( (unit != null) && (unit.mIsTestPotentialSystemReduction == true) )
    {
      if( m_globalSystem.mTestSystemPotentialReduction == true )
      {
        double refEff = ProjectData.getAirCondRefYield( m_globalSystem.getSystemType(), true, m_globalSystem.getFuel(), false );
        refEff *= 100.0; //In Prozent
        if( coorYield < refEff )
          coorYield = refEff;
      }
    }
    return coorYield;
  }

  /**
   * @param aHeatingEfficiency the heatingEfficiency to set
   */
  public void setHeatingEfficiency(double aHeatingEfficiency) 
  {
    m_heatingEfficiency = aHeatingEfficiency;
  }

  /**
   * @return the coolingEfficiency
   */
  public double getCoolingEfficiency() 
  {
    return m_coolingEfficiency;
  }

  public double getCorrectedCoolingEfficiency()
  {
    double coorYield = 0.0;
    
    // Assumes the eJUL_2021 model when the parent has no unit.
    CalculationModelEn calculationModelEn = CalculationModelEn.eJUL_2021;
    Unit unit = getGlobalSys().getUnit();
    if( unit != null )
      calculationModelEn = AddonsKernel.getCalculationMethod( unit );
    
    // Only a user-entered yield under a model older than eJUL_2021 is taken as it stands, already
    // in percent. Every other case derives it from the parent's type, age, install year and fuel.
    if( (m_isDefaultYield == false) &&
        (calculationModelEn.toValue() < CalculationModelEn.eJUL_2021.toValue()) )
    {
      coorYield = getCoolingEfficiency();
    }
    else
    {
      //Nutzungsgrad aus Systemdaten (Typ, Alter, Einbaujahr, Brennstoff)
      double age = m_globalSystem.getAge();
      int type = m_globalSystem.getSystemType();
      Fuel fuel = m_globalSystem.getFuel();
      Calendar cal = Calendar.getInstance();
      // Without an install date, the current year is used.
      if( m_globalSystem.getInstallDate(true) != null )
        cal.setTime( m_globalSystem.getInstallDate(true) );
      else
        cal.setTime( new Date() );
      int year = cal.get(Calendar.YEAR);
      
      // The entered efficiency goes in as a ratio, or as 0 when the default yield is requested, so
      // the lookup then works from system data alone.
      double seff = getCoolingEfficiency()/100.0;
      if( isDefaultYield() )
        seff = 0.0;
      
      coorYield = ProjectData.getDefaultSystemYieldFromData
          ( type, age, year, fuel, seff, 0.0, calculationModelEn );
      // A zero lookup falls back to the input ratio. Example: an entry of 250 gives 2.5, a zero
      // lookup keeps 2.5, and the scaling below makes it 250. With the default flag set, the
      // fallback is 0.
      if( coorYield == 0 )
        coorYield = seff;
      
      coorYield *= 100.0;
    }
    
    // Same potential-reduction floor as the heating method, using the cooling reference yield; it
    // applies after either branch.
    if( (unit != null) && (unit.mIsTestPotentialSystemReduction == true) )
    {
      if( m_globalSystem.mTestSystemPotentialReduction == true )
      {
        double refEff = ProjectData.getAirCondRefYield( m_globalSystem.getSystemType(), false, m_globalSystem.getFuel(), false );
        refEff *= 100.0; //In Prozent
        if( coorYield < refEff )
          coorYield = refEff;
      }
    }
    
    return coorYield;
  }
  /**
   * @param aCoolingEfficiency the coolingEfficiency to set
   */
  public void setCoolingEfficiency(double aCoolingEfficiency) 
  {
    m_coolingEfficiency = aCoolingEfficiency;
  }

  /**
   * @return the hcSystemSubType
   */
  public AirConditioningSubTypeEn getHcSystemSubType() 
  {
    return m_hvacSystemSubType;
  }

  /**
   * @param aHvacSystemSubType the hcSystemSubType to set
   */
  public void setHcSystemSubType(AirConditioningSubTypeEn aHvacSystemSubType) 
  {
    m_hvacSystemSubType = aHvacSystemSubType;
  }

  /**
   * @return the heatingPercentage
   */
  public double getHeatingPercentage() 
  {
    // Returns the stored percentage only when the influence area is exactly -1. Otherwise it
    // derives the value from the area over the unit's principal area, so heating and cooling then
    // report the same number. Example: 50 over a principal area of 200 gives 25. Without a unit it
    // returns 0, and a principal area of 0 gives infinity or NaN.
    if( m_influenceArea == -1.0 )
      return m_heatingPercentage;
    
    double perc = 0;
    if( m_globalSystem.getUnit() != null )
    {
      double area = m_globalSystem.getUnit().getPrincipalArea();
      perc = m_influenceArea/area * 100.0;
    }
    return perc;
  }

  /**
   * @param aHeatingPercentage the heatingPercentage to set
   */
  public void setHeatingPercentage(double aHeatingPercentage) 
  {
    m_heatingPercentage = aHeatingPercentage;
  }

  /**
   * @return the coolingPercentage
   */
  public double getCoolingPercentage() 
  {
    // Same rule as getHeatingPercentage; once an area is set, the stored cooling percentage is not
    // used.
    if( m_influenceArea == -1.0 )
      return m_coolingPercentage;
    
    double perc = 0;
    if( m_globalSystem.getUnit() != null )
    {
      double area = m_globalSystem.getUnit().getPrincipalArea();
      perc = m_influenceArea/area * 100.0;
    }
    return perc;  
  }

  /**
   * @param aCoolingPercentage the coolingPercentage to set
   */
  public void setCoolingPercentage(double aCoolingPercentage) 
  {
    m_coolingPercentage = aCoolingPercentage;
  }

  /**
   * @return the isAllAreaOfInfluence
   */
  public boolean isAllAreaOfInfluence() 
  {
    return m_isAllAreaOfInfluence;
  }

  /**
   * @param aIsAllAreaOfInfluence the isAllAreaOfInfluence to set
   */
  public void setAllAreaOfInfluence(boolean aIsAllAreaOfInfluence) 
  {
    m_isAllAreaOfInfluence = aIsAllAreaOfInfluence;
  }

  /**
   * @return the influenceArea
   */
  public double getInfluenceArea() 
  {
    return m_influenceArea;
  }

  /**
   * @param aInfluenceArea the influenceArea to set
   */
  public void setInfluenceArea(double aInfluenceArea) 
  {
    m_influenceArea = aInfluenceArea;
  }

  /**
   * @return the influenceAreaFormula
   */
  public String getInfluenceAreaFormula() 
  {
    return m_influenceAreaFormula;
  }

  /**
   * @param aInfluenceAreaFormula the influenceAreaFormula to set
   */
  public void setInfluenceAreaFormula(String aInfluenceAreaFormula) 
  {
    m_influenceAreaFormula = aInfluenceAreaFormula;
  }

  /**
   * @return the influenceSpaces
   */
  public List<String> getInfluenceSpaces() 
  {
    // Returns the live list, so changes made by callers affect this object.
    return m_influenceSpaces;
  }
  
  /**
   * Replaces only the first matching id: it is removed and the new id is appended at the end,
   * which changes the list order. Leaving the loop right after the change keeps the for-each
   * iterator from throwing ConcurrentModificationException. If nothing matches, the list is left
   * untouched.
   */
  public void replaceInfluenceSpace( String aOldSpace, String aNewSpace )
  {
    for( String space : m_influenceSpaces )
    {
      if( space.equals( aOldSpace ) )
      {
        m_influenceSpaces.remove( aOldSpace );
        m_influenceSpaces.add( aNewSpace );
        break;
      } 
    }
  }
  
  public void removeInfluenceSpace( String aRemSpace )
  {
    // Removes only the first equal id; an id that is not present changes nothing.
    m_influenceSpaces.remove( aRemSpace );
  }

  /**
   * @param aInfluenceSpaces the influenceSpaces to set
   */
  public void setInfluenceSpaces(List<String> aInfluenceSpaces) 
  {
    // Stores the caller's list itself; after a null here, the add, remove and replace calls throw.
    m_influenceSpaces = aInfluenceSpaces;
  }
  
  public void addInfluenceSpace( String aInfluenceSpace )
  {
    // Duplicates are not checked, so the same id can appear more than once.
    m_influenceSpaces.add( aInfluenceSpace );
  }

  /**
   * @return the coolingPercentageFormula
   */
  public String getCoolingPercentageFormula() 
  {
    return m_coolingPercentageFormula;
  }

  /**
   * @param aCoolingPercentageFormula the coolingPercentageFormula to set
   */
  public void setCoolingPercentageFormula(String aCoolingPercentageFormula) 
  {
    m_coolingPercentageFormula = aCoolingPercentageFormula;
  }

  /**
   * @return the heatingPercentageFormula
   */
  public String getHeatingPercentageFormula() 
  {
    return m_heatingPercentageFormula;
  }

  /**
   * @param aHeatingPercentageFormula the heatingPercentageFormula to set
   */
  public void setHeatingPercentageFormula(String aHeatingPercentageFormula) 
  {
    m_heatingPercentageFormula = aHeatingPercentageFormula;
  }

  /**
   * @return the makesHeating
   */
  public boolean isMakesHeating() {
    return m_makesHeating;
  }

  /**
   * @param aMakesHeating the makesHeating to set
   */
  public void setMakesHeating(boolean aMakesHeating) {
    this.m_makesHeating = aMakesHeating;
  }

  /**
   * @return the makesCooling
   */
  public boolean isMakesCooling() {
    return m_makesCooling;
  }

  /**
   * @param aMakesCooling the makesCooling to set
   */
  public void setMakesCooling(boolean aMakesCooling) {
    this.m_makesCooling = aMakesCooling;
  }

  /**
   * @return the isDefaultYield
   */
  public boolean isDefaultYield() {
    return m_isDefaultYield;
  }

  /**
   * @param aIsDefaultYield the isDefaultYield to set
   */
  public void setDefaultYield(boolean aIsDefaultYield) {
    this.m_isDefaultYield = aIsDefaultYield;
  }
  
}
