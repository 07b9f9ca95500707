/*
 * Holds the climate data of one municipality (degree-days, winter and summer zones, heating season
 * length, external temperature, temperature range, sub-region) together with its parish list, a
 * Nuts reference and the district name and id. clone copies the parish list entry by entry so the
 * copy's parishes can be edited without touching the original's. toJSon writes the scalar fields
 * into a caller-supplied JSONObject and adds the district fields only when saving.
 */
package net.dalranor.mproj.project;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.BaseData;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.project.den.SubRegionsEn;

import org.json.simple.JSONObject;

public class Concelho extends BaseData implements Cloneable
{
  private int mGrausDia = 0;
  private String mWinterZone = "";
  private String mSummerZone = "";

  private double mHeatingSeason = 0.0;
  private int mExternalTemperature = 0;

  private int mTemperatureRange = 0;

  private SubRegionsEn mSubRegion = SubRegionsEn.N;

  /**
   * Parish list owned by this object; clone replaces it with a new list of cloned Freguesia
   * objects, while setFreguesiasLst stores the given list itself, so later appendFreguesia calls
   * add to that caller's list.
   */
  private List<Freguesia> mFreguesiasLst = new ArrayList<Freguesia>();

  private Nuts mNuts = null;

  /**
   * Written by toJSon only for TO_SAVE conversions; they start as empty and -1.
   */
  public String mDistritoName = "";
  public int mDistritoId = -1;

  public Concelho() 
  {
    super();
  }

  @Override
  public Concelho clone() throws CloneNotSupportedException 
  {
    // Fields other than the parish list, mNuts included, keep whatever super.clone() gave them;
    // only the parishes are copied one by one.
    Concelho obj = (Concelho) super.clone();

    // Deep copy of the parish list
    List<Freguesia> nfreguesiasLst = new ArrayList<Freguesia>();

    for(Freguesia freg: mFreguesiasLst)
    {
      // Freguesia.clone can throw CloneNotSupportedException, which then leaves this method
      // without returning a partial copy.
      nfreguesiasLst.add(freg.clone());
    }

    obj.mFreguesiasLst = nfreguesiasLst;

    return obj;
  }

  public int getGrausDia() { return mGrausDia; }
  public void setGrausDia(int aGrausDia) { mGrausDia = aGrausDia; }

  public String getWinterZone() { return mWinterZone; }
  public void setWinterZone(String aWinterZone) { mWinterZone = aWinterZone; }

  public String getSummerZone() { return mSummerZone; }
  public void setSummerZone(String aSummerZone) { mSummerZone = aSummerZone; }

  public double getHeatingSeason() { return this.mHeatingSeason; }
  public void setHeatingSeason(double aHeatingSeason) { this.mHeatingSeason = aHeatingSeason; }
  public int getExternalTemperature() { return mExternalTemperature; }
  public void setExternalTemperature(int aExternalTemperature) { this.mExternalTemperature = aExternalTemperature; }

  public int getTemperatureRange() { return this.mTemperatureRange; }
  public void setTemperatureRange(int aTemperatureRange) { this.mTemperatureRange = aTemperatureRange; }
  public SubRegionsEn getSubRegion() { return mSubRegion; }
  public void setSubRegion(SubRegionsEn aRegion) { mSubRegion = aRegion; }

  public List<Freguesia> getFreguesiasLst() { return mFreguesiasLst; }
  public void setFreguesiasLst(List<Freguesia> aFreguesiasLst) { mFreguesiasLst = aFreguesiasLst; }
  public void appendFreguesia(Freguesia aFreguesia) { mFreguesiasLst.add(aFreguesia); }

  public Nuts getNuts()
  {
    return mNuts;
  }

  public void setNuts(Nuts aNuts)
  {
    mNuts = aNuts;
  }

  public void toJSon(JSONObject obj, JSonConvertTypeEn type)
  {
    obj.put("__TYPE__", JSonObjectTypeEn.CONCELHO);
    obj.put("__ID__", 0);
    obj.put("GrausDia", mGrausDia);
    obj.put("WinterZone", mWinterZone);
    obj.put("SummerZone", mSummerZone);
    obj.put("HeatingSeason", mHeatingSeason);
    obj.put("ExternalTemperature", mExternalTemperature);
    obj.put("TemperatureRange", mTemperatureRange);
    obj.put("SubRegion", mSubRegion);
    obj.put("Nuts", mNuts);
    if(type == JSonConvertTypeEn.TO_SAVE)
    {
      obj.put("DistritoName", mDistritoName);
      obj.put("DistritoId", mDistritoId);
    }
  }
}
