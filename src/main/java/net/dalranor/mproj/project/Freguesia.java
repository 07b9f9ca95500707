/*
 * Holds one parish's number, short name and an optional override number. getNumber returns the
 * override when the hardcoded flag is set, clone gives a field-by-field copy, and toJSon writes
 * the number fields only for TO_SAVE.
 */
package net.dalranor.mproj.project;

import net.dalranor.mproj.BaseData;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;

import org.json.simple.JSONObject;

public class Freguesia extends BaseData implements Cloneable
{
  private String number = "";
  private boolean isHardcoded = false;
  private String hardcodedNumber = "";

  public String m_shortName = "";

  public Freguesia() 
  {
    super();
  }

  @Override
  public Freguesia clone() throws CloneNotSupportedException 
  {
    Freguesia obj = (Freguesia) super.clone();
    return obj;
  }

  public boolean isHardcoded()
  {
    return isHardcoded;
  }

  public void setHardcoded(boolean aIsHardcoded)
  {
    isHardcoded = aIsHardcoded;
  }

  public String getHardcodedNumber()
  {
    return hardcodedNumber;
  }

  public void setHardcodedNumber(String aHardcodedNumber)
  {
    hardcodedNumber = aHardcodedNumber;
  }

  public void setNumber(String number)
  {
    this.number = number;
  }

  public String getNumber()
  {
    return getNumber(false);
  }

  /**
   * With base true the stored number is returned regardless of the flag; otherwise, for example,
   * number "3" with isHardcoded true and hardcodedNumber "7" yields "7".
   */
  private String getNumber(boolean base)
  {
    if(base)
      return this.number;
    if(!isHardcoded)
      return this.number;
    return this.hardcodedNumber;
  }

  public void toJSon(JSONObject obj, JSonConvertTypeEn atype)
  {
    obj.put("__TYPE__", JSonObjectTypeEn.FREGUESIA);
    obj.put("__ID__", 0);
    // Other conversion types get only the type tag and a zero id.
    if(atype == JSonConvertTypeEn.TO_SAVE)
    {
      obj.put("Number", number);
      obj.put("IsHardcoded", isHardcoded);
      obj.put("HardcodedNumber", hardcodedNumber);
      obj.put("ShortName", m_shortName);
    }
  }
}
