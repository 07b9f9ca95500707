/*
 * Models a group of identical luminaires in a zone and computes their electrical power. The
 * per-luminaire power comes from the nominal power or from current times 230 V times power factor.
 * It is scaled by quantity and a ballast multiplier, then by occupancy (Fo) and daylight (Fd)
 * factors, and the control-system power is added last. Fo and Fd come from fixed values or from
 * the parent zone's space type under the calculation method of the parent's unit. A static counter
 * hands out object ids, and the data can be written to and read from a JSONObject or an import
 * interface object.
 */
package net.dalranor.mproj.project;

import java.util.Iterator;
import java.util.Map;

import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.den.BallastTypeEn;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.LigthControlSystemEn;
import net.dalranor.mproj.project.recs.den.BulbTypeEn;
import net.dalranor.utils.importer.IluminationImportInterface;

import org.json.simple.JSONObject;

public class IluminationComponent implements Cloneable
{
  /**
   * Shared across all instances: the next id to hand out, advanced by the constructor and
   * incrementElementNumber and pushed forward by updateFromJSon so loaded ids are not handed out
   * again.
   */
  static int s_iluminationComponentNumber        = 0;                               //!< Controlo da Numeracao dos Objectos
  public String               name                               = "";                              //!< Descricao da componente de iluminacao
  public  int                 quantity                           = 1;                                  //!< Quantidade Luminarias
  public double          power                              = 36.0;                            //!< Potencia Nominal de cada Luminaria (W)

  public double          heatReduction                      = 1.0;

  public String               profile                            = "";
  public double          numberHours                        = -1;                              //!< FIXED HOURS CALCULATION FIELD
  public double          intensityCurrent                   = 0.0;                             //!< Intensidade da Corrente (em Amperes)
  public double          powerFactor                        = 0.0;                             //!< Factor de Potencia (Para iluminacao de descarga)

  public BallastTypeEn        ballast                            = BallastTypeEn.NONE;        //!< TIpo de Ballast

  public LigthControlSystemEn foType                             = LigthControlSystemEn.NONE; //!< Factor de ocupacao FO (RECS)
  public LigthControlSystemEn fdType                             = LigthControlSystemEn.NONE; //!< Factor de Disponibilidade Diurna FD (RECS)

  public double          foValue                            = 1.0;                             //!< Factor de ocupacao FO (quando foType == OTHER)
  public double          fdValue                            = 1.0;                             //!< Factor de Disponibilidade Diurna FD (quando fdType == OTHER)

  public double          controlSystemPower                 = 0.0;                             //!< Potencia do System de Controlo

  public BulbTypeEn           m_bulbType                         = BulbTypeEn.INCANDESCENTE;  //!< Tipo de Lampada

  public int 					m_objectNumberId = 0;                 //!< Numero de identificacao do objecto

  public AreaElement         parent                    = null;       //!< Elemento (Zona) Pai

  public IluminationComponent()
  {
    super();
    // Each new component takes the current counter value and advances it, so ids grow in creation
    // order.
    m_objectNumberId = s_iluminationComponentNumber++;
  }
	
  @Override
  public IluminationComponent clone() throws CloneNotSupportedException 
  {
    IluminationComponent obj = (IluminationComponent) super.clone();
    // The clone keeps the same id as the source; call incrementElementNumber on it when it needs a
    // distinct one.
    obj.m_objectNumberId = m_objectNumberId; 
    return obj;
  }

  public void incrementElementNumber()
  {
    m_objectNumberId = s_iluminationComponentNumber++;
  }

  public void toJSon(JSONObject json, JSonConvertTypeEn type)
  {
    // Enum fields are put as enum objects and parent is not written, so updateFromJSon leaves
    // parent unchanged.
    json.put("__ID__", m_objectNumberId);
    json.put("Name", name);
    json.put("Quantity", quantity);
    json.put("Power", power);
    json.put("HeatReduction", heatReduction);
    json.put("Profile", profile);
    json.put("NumberHours", numberHours);
    json.put("IntensityCurrent", intensityCurrent);
    json.put("PowerFactor", powerFactor);
    json.put("Ballast", ballast);
    json.put("FoType", foType);
    json.put("FdType", fdType);
    json.put("FoValue", foValue);
    json.put("FdValue", fdValue);
    json.put("ControlSystemPower", controlSystemPower);
    json.put("BulbType", m_bulbType);
  }

  public void updateFromJSon(JSONObject json)
  {
    // Keys not listed below are ignored, and missing keys leave the current field values; each
    // value is cast to the type toJSon put, so a value of another type, such as a Long for
    // Quantity, throws ClassCastException.
    Iterator iter=json.entrySet().iterator();
    while(iter.hasNext())
    {
      Map.Entry entry=(Map.Entry)iter.next();
      String key = (String)entry.getKey();
      switch(key)
      {
      case "__ID__":
        m_objectNumberId = (Integer)entry.getValue();
        // Raising the counter past a loaded id, e.g. id 12 moves a counter of 5 to 13, keeps later
        // new components from reusing it.
        if (s_iluminationComponentNumber <= m_objectNumberId)
          s_iluminationComponentNumber = m_objectNumberId + 1;
        break;
      case "Name":
        name = (String)entry.getValue();
        break;
      case "Quantity":
        quantity = (Integer)entry.getValue();
        break;
      case "Power":
        power = (Double)entry.getValue();
        break;
      case "HeatReduction":
        heatReduction = (Double)entry.getValue();
        break;
      case "Profile":
        profile = (String)entry.getValue();
        break;
      case "NumberHours":
        numberHours = (Double)entry.getValue();
        break;
      case "IntensityCurrent":
        intensityCurrent = (Double)entry.getValue();
        break;
      case "PowerFactor":
        powerFactor = (Double)entry.getValue();
        break;
      case "Ballast":
        ballast = (BallastTypeEn)entry.getValue();
        break;
      case "FoType":
        foType = (LigthControlSystemEn)entry.getValue();
        break;
      case "FdType":
        fdType = (LigthControlSystemEn)entry.getValue();
        break;
      case "FoValue":
        foValue = (Double)entry.getValue();
        break;
      case "FdValue":
        fdValue = (Double)entry.getValue();
        break;
      case "ControlSystemPower":
        controlSystemPower = (Double)entry.getValue();
        break;
      case "BulbType":
        m_bulbType = (BulbTypeEn)entry.getValue();
        break;
      }
    }	
  }

  public double getSingleIluminationPower()
  {
    // With ballast data the power is current times 230 times power factor, e.g. 0.2 A at factor
    // 0.9 gives 41.4 W; in every other case the nominal power is used.
    if(ballast == BallastTypeEn.WITH_DATA)
      return intensityCurrent * 230 * powerFactor;
    else
      return power;
  }

  public double getIluminationPower()
  {
    double mult = 1.0;
    // Ballast without data adds 30 percent and electronic ballast without data 10 percent; e.g. 4
    // luminaires of 36 W with NO_DATA give 36*4*1.3 = 187.2 W.
    if(ballast == BallastTypeEn.NO_DATA)
      mult = 1.3;
    else if (ballast == BallastTypeEn.ELECTRONIC_NO_DATA)
      mult = 1.1;
    return this.getSingleIluminationPower() * quantity * mult;
  }

  public double getTotalPower()
  {
    // Only the luminaire power is scaled by Fo and Fd; the control-system power is added unscaled,
    // e.g. 187.2*0.8*1.0 + 5 = 154.76.
    return getIluminationPower() * getFo() * getFd() + controlSystemPower;
  }

  public double getFo()
  {
    // The calculation method is looked up from the parent's unit, or null without a parent; OTHER
    // uses the stored foValue, BY_SPACE asks the parent's space type, and any other type, or
    // BY_SPACE with no parent, gives 1.0.
    CalculationModelEn calculationModelEn = parent != null ? AddonsKernel.getCalculationMethod(parent.mUnit) : null;
    if(foType == LigthControlSystemEn.OTHER)
      return foValue;
    else if(foType == LigthControlSystemEn.BY_SPACE && parent != null)
      return parent.getSpaceType().toFo(calculationModelEn);
    else
      return 1.0;
  }

  public double getFd()
  {
    // Same choice as getFo, using fdType, fdValue and the space type's daylight factor.
    CalculationModelEn calculationModelEn = parent != null ? AddonsKernel.getCalculationMethod(parent.mUnit) : null;
    if(fdType == LigthControlSystemEn.OTHER)
      return fdValue;
    else if(fdType == LigthControlSystemEn.BY_SPACE && parent != null)
      return parent.getSpaceType().toFd(calculationModelEn);
    else
      return 1.0;
  }

  public void toInterface(IluminationImportInterface inter)
  {
    inter.m_name = this.name;
    // The interface receives the parent reference itself plus its name, or an empty name when
    // there is no parent.
    inter.m_associatedRoom = parent;
    if(parent != null)
      inter.m_associatedRoomName = this.parent.getName();
    else
      inter.m_associatedRoomName = "";
    inter.m_quantity = this.quantity;
    inter.m_power = this.power;

    inter.m_heatReduction = this.heatReduction;

    inter.m_profile = this.profile;
    inter.m_numberHours = this.numberHours;
    inter.m_intensityCurrent = this.intensityCurrent;
    inter.m_powerFactor = this.powerFactor;
    inter.m_ballast = this.ballast;
    inter.m_foType = this.foType;
    inter.m_fdType = this.fdType;
    inter.m_foValue = this.foValue;
    inter.m_fdValue = this.fdValue;
    inter.m_controlSystemPower = this.controlSystemPower;
    inter.m_bulbType = this.m_bulbType;
  }

  public void fromInterface(IluminationImportInterface inter)
  {
    // Copies only the data fields back; parent and the object id stay as they are.
    this.name = inter.m_name;
    this.quantity = inter.m_quantity;
    this.power = inter.m_power;
    this.heatReduction = inter.m_heatReduction;
    this.profile = inter.m_profile;
    this.numberHours = inter.m_numberHours;
    this.intensityCurrent = inter.m_intensityCurrent;
    this.powerFactor = inter.m_powerFactor;
    this.ballast = inter.m_ballast;
    this.foType = inter.m_foType;
    this.fdType = inter.m_fdType;
    this.foValue = inter.m_foValue;
    this.fdValue = inter.m_fdValue;
    this.controlSystemPower = inter.m_controlSystemPower;
    this.m_bulbType = inter.m_bulbType;
  }

}
