/*
 * Describes one fuel or energy source: a numeric id matched against the constant codes, a name, a
 * primary-energy factor, a CO2 factor, a cost and a type code. The static helpers classify a fuel
 * by id ranges, and fpu substitutes a fixed factor for electricity in region A.
 */
package net.dalranor.mproj.project;

import net.dalranor.mproj.project.den.RegionsEn;

public class Fuel implements Cloneable
{
  public static int ELECTRICITY = 1;
  public static int DIESEL = 2;
  public static int NAT_GAS = 3;
  public static int BUTANE_GAS = 4;
  public static int PROPANE_GAS_BOTTLE = 5;
  public static int PROPANE_GAS_NETWORK = 6;
  public static int WOOD = 7;
  public static int COAL = 8;
  public static int PELLETS = 9;
  public static int COLD_CLIMAESPACO = 10;
  public static int HEAT_CLIMAESPACO = 11;
  public static int HW_CLIMAESPACO = 12;
  public static int ELECTRICITY_EMPTY = 13;
  public static int BIOMASS_SOLID = 14;
  public static int BIOMASS_LIQUID = 15;
  public static int BIOMASS_GAS = 16;

  public static int SOLAR = 17;
  public static int WIND = 18;
  public static int HYDRIC = 19;
  public static int ELECTRICITY_EXPORT = 20;

  public int id = -1;                                 //!< Identificacor do combustivel
  public String name = "";                            //!< Nome do combustivel
  private double m_fpu = 0;
  public double fco2 = 0;
  public double cost = 0;                             //!< Custo Energetico do Combustivel
  public int adeneType = 0;

  public double fpu(RegionsEn region)
  {
    // In region A both ELECTRICITY and ELECTRICITY_EMPTY return 2.18 whatever setFpu stored; every
    // other fuel or region returns m_fpu.
    if(region == RegionsEn.A && (this.id == ELECTRICITY || this.id == ELECTRICITY_EMPTY))
    {
      return 2.18;
    }

    return m_fpu;
  }

  public void setFpu(double _value)
  {
    m_fpu = _value;
  }

  public static boolean isBurningFuel(Fuel _fuel)
  {
    // True for ids 2 through 9 and 14 through 16, so WOOD (7) counts as burning while ELECTRICITY
    // (1) and COLD_CLIMAESPACO (10) do not.
    return (((_fuel.id >= Fuel.DIESEL) && (_fuel.id <= Fuel.PELLETS)) || ((_fuel.id >= Fuel.BIOMASS_SOLID) && (_fuel.id<=Fuel.BIOMASS_GAS)));
  }

  public static boolean isElectricity(Fuel _fuel)
  {
    return _fuel.id == ELECTRICITY || _fuel.id == ELECTRICITY_EMPTY;
  }

  @Override
  public Fuel clone() throws CloneNotSupportedException 
  {
    Fuel obj = (Fuel) super.clone();
    return obj;
  }

}
