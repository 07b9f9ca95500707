/*
 * Models one envelope construction solution as an ordered list of materials plus surface
 * resistances, placement type, position and an optional fixed U value, and derives thickness,
 * mass, Rj and several U values from them. Every U getter that is not answered by the fixed value
 * first replaces the surface-resistance fields (and the hardcoded flag) with values for the case
 * asked, hands this object to SurroundingKernel through getBaseUValue, and then restores the saved
 * fields. So the stored state is the same before and after each call, but not during it. toJSon
 * writes the state into a JSONObject, and some fields are written only when saving.
 */
package net.dalranor.mproj.envelope;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingSolutionTypeEn;
import net.dalranor.mproj.envelope.den.SurroundingTypeEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.utils.DMath;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Extends DescriptionObject, which supplies m_name, m_Id and m_description; toJSon writes these in
 * save mode.
 */
public class SurroundingSolution extends DescriptionObject implements Cloneable {

  private String m_baseName;

  /**
   * Starts at -1 until setIdTable is called, and toJSon never writes it.
   */
  private int m_idTable = -1;

  private List<String> m_groups;

  /**
   * Both surface resistances are recomputed from m_type and m_position by the constructor, setType
   * and setPosition. A value set directly is overwritten by the next call to either of those
   * setters.
   */
  private double m_internalResistance;

  private double m_externalResistance;

  private SurroundingPlaceTypeEn m_type;

  private SurroundingPlacePosEn m_position;

  private List<SurroundingMaterial> m_materialLst;

  private boolean m_isUHardcoded;

  /**
   * Read only while m_isUHardcoded is true. The default of 1 keeps the 1/m_hardcodedUValue in
   * getRj finite until a value is set.
   */
  private double m_hardcodedUValue;

  private boolean m_isContactWithSoil;

  private boolean m_isRapidSolution; /* essa flag não é guardada no JSON */
  
  /**
   * When this type's toPlaceType() is non-null, getType reports that place type in place of
   * m_type.
   */
  private SurroundingSolutionTypeEn m_solutiontype = SurroundingSolutionTypeEn.T1;

  public SurroundingSolution(){

    super();

    // Description template with (% %) code blocks, looped over _obj.materiais. For each material
    // it prints name, optional unit value and code, rounded Rt, and thickness to one decimal in
    // cm, or "desconhecida" when thickness is not above zero.
    this.setDescription("(% "
        + "for (ind in _obj.materiais) { "
        + "mat=_obj.materiais[ind]; "
        + "%)"
        + "(%= mat.nome %) "
        + "(% if (mat.valorUnidade != '-') { %)"
        + "de (%= mat.valorUnidade %) (%= mat.codigoUnidade } %)"
        + " "
         + "(Rt=(%= _rnd(mat.rt) %)m\u00B2.\u00B0C/W)"
        + " com espessura"
        + " (% if (mat.espessura > 0) { %)"
        + "de (%= _rndd(mat.espessura,1) %) cm; (% } else { %)desconhecida; (% }} %)"
    );

    m_groups = new ArrayList<String>();

    m_type = SurroundingPlaceTypeEn.VERTICAL;

    m_position = SurroundingPlacePosEn.EXTERNAL;

    m_materialLst = new ArrayList<SurroundingMaterial>();

    m_isUHardcoded = false;

    m_hardcodedUValue = 1;

    m_isContactWithSoil = false;

    m_isRapidSolution = false;

    // Must run after m_type and m_position are assigned, because both resistances are looked up
    // from them (VERTICAL, EXTERNAL by default).
    m_internalResistance = SurroundingKernel.getSuperficialInternalResistance(m_type, m_position);

    m_externalResistance = SurroundingKernel.getSuperficialExternalResistance(m_type, m_position);

  }

  @Override
  public SurroundingSolution clone() throws CloneNotSupportedException {

    // super.clone copies fields shallowly, so the two lists are replaced below. Without this the
    // clone and the original would share and mutate the same group and material lists.
    SurroundingSolution obj = (SurroundingSolution)super.clone();

    obj.m_groups = new ArrayList<String>(this.m_groups);

    List<SurroundingMaterial> nmaterialLst = new ArrayList<SurroundingMaterial>();

    // Each material is cloned too, so editing a material in the copy leaves the original solution
    // unchanged.
    for (SurroundingMaterial item : m_materialLst)
      nmaterialLst.add(item.clone());

    obj.m_materialLst = nmaterialLst;

    return obj;

  }

  public void setBaseName(String _name) {

    this.m_baseName = _name;

  }

  public String getBaseName() {

    return this.m_baseName;

  }

  /**
   * Stores the caller's list itself, so later changes to that list show up here; getGroups
   * likewise returns the live list.
   */
  public void setGroups(List<String> _groups) {

    this.m_groups = _groups;

  }

  public List<String> getGroups() {

    return this.m_groups;

  }

  public void setInternalResistance(double _value) {

    this.m_internalResistance = _value;

  }

  public double getInternalResistance() {

    return this.m_internalResistance;

  }

  public void setExternalResistance(double _value) {

    this.m_externalResistance = _value;

  }

  public double getExternalResistance() {

    return this.m_externalResistance;

  }

  public void setType(SurroundingPlaceTypeEn _type) {

    this.m_type = _type;

    // Uses the stored m_type, not getType(), so a solution-type override does not affect these
    // stored resistances.
    this.m_internalResistance = SurroundingKernel.getSuperficialInternalResistance(m_type, m_position);

    this.m_externalResistance = SurroundingKernel.getSuperficialExternalResistance(m_type, m_position);

  }

  public SurroundingPlaceTypeEn getType() {
	  
	// The solution type takes priority over m_type. The U getters below call getType(), so their
	// resistances follow this override.
	if ( this.m_solutiontype.toPlaceType() != null ) {
		return this.m_solutiontype.toPlaceType();
	} else {
	    return this.m_type;
	}
    

  }

  public void setPosition(SurroundingPlacePosEn _position) {

    this.m_position = _position;

    this.m_internalResistance = SurroundingKernel.getSuperficialInternalResistance(m_type, m_position);

    this.m_externalResistance = SurroundingKernel.getSuperficialExternalResistance(m_type, m_position);

  }

  public SurroundingPlacePosEn getPosition() {

    return this.m_position;

  }

  /**
   * Keeps the given list by reference; addMaterial and clearMaterialLst then act on that
   * caller-owned list.
   */
  public void setMaterialLst(List<SurroundingMaterial> _materialLst) {

    this.m_materialLst = _materialLst;

  }

  public List<SurroundingMaterial> getMaterialLst() {

    return this.m_materialLst;

  }

  public void addMaterial(SurroundingMaterial _material, int _position) {

    // Out-of-range positions append instead of throwing. With 3 materials, position 3 inserts at
    // the end, and position 7 or -1 also appends.
    if (_position >= 0 && _position <= this.m_materialLst.size())
      this.m_materialLst.add(_position, _material);
    else
      this.m_materialLst.add(_material);

  }

  public void clearMaterialLst() {

    this.m_materialLst.clear();

  }

  public void addMaterial(SurroundingMaterial _material) {

    this.addMaterial(_material, -1);

  }

  public void setIsUHardcoded(boolean _value) {

    this.m_isUHardcoded = _value;

  }

  public boolean getIsUHardcoded() {

    return this.m_isUHardcoded;

  }

  public void setHardcodedUValue(double _value) {

    this.m_hardcodedUValue = _value;

  }

  public double getHardcodedUValue() {

    return this.m_hardcodedUValue;

  }

  public void setIsContactWithSoil(boolean _value) {

    this.m_isContactWithSoil = _value;

  }

  public boolean getIsContactWithSoil() {

    return this.m_isContactWithSoil;

  }

  public void setIsRapidSolution(boolean _value) {

    this.m_isRapidSolution = _value;

  }

  public boolean getIsRapidSolution() {

    return this.m_isRapidSolution;

  }

  /**
   * Sums material thicknesses, and the ×100 step turns the sum into cm. E.g. 0.20 + 0.05 = 0.25,
   * giving 25 cm, then DMath.roundResult rounds according to _isResult.
   */
  public double getThickness(boolean _inCm, boolean _isResult) {

    double thick = 0.0;

    for (SurroundingMaterial material : m_materialLst)
      thick += material.getThickness();

    if (_inCm)
      thick *= 100;

    return DMath.roundResult(thick, _isResult);

  }

  /**
   * A surrounding with a not-heated place, or a BLIND_BOX when the active project sets
   * BLIND_BOX_IS_WITH_ENU, uses the internal U. Every other case uses the external U with the
   * kernel's ventilation type. The blind-box check needs an active project on Globals.coreWorker.
   */
  public double getUValue(Surrounding _surrounding, boolean _isResult) {

    boolean isExternal = true;

    if (_surrounding.getNotHeatedPlace() != null)
      isExternal = false;
    else if (_surrounding.getType() == SurroundingTypeEn.BLIND_BOX) {

      Project project = Globals.coreWorker.getActiveProject();

      if (project.getBoolVar("BLIND_BOX_IS_WITH_ENU", false))
        isExternal = false;

    }

    if (isExternal)
      return this.getExternalU(SurroundingKernel.getSurroundingVentilationType(_surrounding), _isResult);

    return this.getInternalU(_isResult);

  }

  private double getBaseUValue(boolean _isResult) {

    return this.getBaseUValue(_isResult, m_type);

  }

  /**
   * A fixed U is returned as is, whatever surrounding type is asked; only computed values depend
   * on _surroundingtype.
   */
  private double getBaseUValue(boolean _isResult, SurroundingPlaceTypeEn _surroundingtype) {

    if (m_isUHardcoded)
      return m_hardcodedUValue;

    return SurroundingKernel.getSurroundingSolutionU(this, _isResult, _surroundingtype);

  }

  /**
   * Passes a null place type to the kernel for the non-hardcoded case.
   */
  public double getRj(boolean _isResult) {

    return this.getRj(_isResult, null);

  }

  private double getRj(boolean _isResult, SurroundingPlaceTypeEn _surroundingtype) {

    if (m_isUHardcoded) {

      double rsi = this.getInternalResistance();
      double rse = this.getExternalResistance();

      // Backs out the layer resistance from the fixed U: Rj = 1/U − Rsi − Rse. E.g. U=0.5,
      // Rsi=0.13, Rse=0.04 gives 2 − 0.17 = 1.83.
      return DMath.roundResult(1 / m_hardcodedUValue - rsi - rse, _isResult);

    }

    return DMath.roundResult(SurroundingKernel.getSolutionRj(this, _surroundingtype, false), _isResult);

  }

  public double getExternalMass() {

    double mass = 0.0;

    // Each mass getter asks the kernel for a full SolutionMass, and getMass adds its two parts.
    SurroundingKernel.SolutionMass smass = SurroundingKernel.getSolutionMass(this);

    mass = smass.externalMass;

    return mass;

  }

  public double getInternalMass() {

    double mass = 0.0;

    SurroundingKernel.SolutionMass smass = SurroundingKernel.getSolutionMass(this);

    mass = smass.internalMass;

    return mass;

  }

  public double getMass() {

    double mass = 0.0;

    SurroundingKernel.SolutionMass smass = SurroundingKernel.getSolutionMass(this);

    mass = smass.externalMass + smass.internalMass;

    return mass;

  }

  /**
   * Computes U with EXTERNAL-position surface resistances for the current getType(), whatever
   * m_position holds. A fixed U returns early, unchanged.
   */
  public double getExternalU(int _ventilationType, boolean _isResult) {

    if (m_isUHardcoded)
      return m_hardcodedUValue;

    /* Com ventilação do tipo 2 a resistência externa usa o valor interno */

    double backeres = m_externalResistance;

    double backires = m_internalResistance;

    boolean backhard = m_isUHardcoded;

    m_isUHardcoded = false;

    double rse = SurroundingKernel.getSuperficialExternalResistance(getType(), SurroundingPlacePosEn.EXTERNAL);

    double rsi = SurroundingKernel.getSuperficialInternalResistance(getType(), SurroundingPlacePosEn.EXTERNAL);

    // Ventilation type 2 puts the internal surface resistance on the external face too.
    if (_ventilationType == 2)
      m_externalResistance = rsi;
    else
      m_externalResistance = rse;

    m_internalResistance = rsi;

    double uval = getBaseUValue(_isResult);

    // Restoring the fields keeps the stored resistances as they were before the call. A later
    // getRj or JSON save would otherwise see the substituted values.
    m_externalResistance = backeres;

    m_internalResistance = backires;

    m_isUHardcoded = backhard;

    return uval;

  }

  /**
   * Computed U uses INTERNAL-position resistances. A fixed U on an EXTERNAL-position solution has
   * its external surface resistance swapped for the internal-side one: U' = 1/((rsei − rsee) +
   * 1/U). E.g. U=0.5, rsei=0.13, rsee=0.04 gives 1/2.09 ≈ 0.478. On an INTERNAL-position solution
   * the fixed U is returned unchanged.
   */
  public double getInternalU(boolean _isResult) {

    double rsei = SurroundingKernel.getSuperficialExternalResistance(getType(), SurroundingPlacePosEn.INTERNAL);

    double rsee = SurroundingKernel.getSuperficialExternalResistance(getType(), SurroundingPlacePosEn.EXTERNAL);

    double rsi = SurroundingKernel.getSuperficialInternalResistance(getType(), SurroundingPlacePosEn.INTERNAL);

    double uval = 0.0;

    if (!m_isUHardcoded) {

      double backeres = m_externalResistance;

      double backires = m_internalResistance;

      m_externalResistance = rsei;

      m_internalResistance = rsi;

      uval = getBaseUValue(_isResult);

      m_externalResistance = backeres;

      m_internalResistance = backires;

    } else {

      uval = getBaseUValue(_isResult);

      if (m_position == SurroundingPlacePosEn.EXTERNAL) {

        uval = 1 / ((rsei - rsee) + (1 / uval));

        uval = DMath.roundResult(uval, _isResult);

      }

    }

    return uval;

  }

  /**
   * Downward heat flow case, using LOWER_HORIZONTAL surface resistances. A fixed U is returned as
   * is only when the type is already LOWER_HORIZONTAL.
   */
  public double getDescendingExternalU(int _ventilationType, boolean _isResult) {

    if (m_isUHardcoded && this.getType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
      return m_hardcodedUValue;

    double rse2 = SurroundingKernel.getSuperficialExternalResistance(
      SurroundingPlaceTypeEn.LOWER_HORIZONTAL, SurroundingPlacePosEn.EXTERNAL
    );

    double rsi2 = SurroundingKernel.getSuperficialInternalResistance(
      SurroundingPlaceTypeEn.LOWER_HORIZONTAL, SurroundingPlacePosEn.EXTERNAL
    );

    double uval = 0.0;

    if (!m_isUHardcoded) {

      double backeres = m_externalResistance;

      double backires = m_internalResistance;

      boolean backhard = m_isUHardcoded;

      m_isUHardcoded = false;

      if (_ventilationType == 2)
        m_externalResistance = rsi2;
      else
        m_externalResistance = rse2;

      m_internalResistance = rsi2;

      uval = getBaseUValue(_isResult, SurroundingPlaceTypeEn.LOWER_HORIZONTAL);

      m_externalResistance = backeres;

      m_internalResistance = backires;

      m_isUHardcoded = backhard;

    } else {

      // The fixed U is treated as including UPPER_HORIZONTAL surface resistances; their sum is
      // replaced by the LOWER_HORIZONTAL sum in 1/U before inverting.
      uval = getBaseUValue(_isResult);

      double rse1 = SurroundingKernel.getSuperficialExternalResistance(
        SurroundingPlaceTypeEn.UPPER_HORIZONTAL, SurroundingPlacePosEn.EXTERNAL
      );

      double rsi1 = SurroundingKernel.getSuperficialInternalResistance(
        SurroundingPlaceTypeEn.UPPER_HORIZONTAL, SurroundingPlacePosEn.EXTERNAL
      );

      uval = 1 / ((rse2 + rsi2) - (rse1 + rsi1) + (1 / uval));

      uval = DMath.roundResult(uval, _isResult);

    }

    return uval;

  }

  /**
   * Like getDescendingExternalU but with INTERNAL-position resistances and no ventilation case. A
   * fixed U on an INTERNAL-position solution is returned unchanged.
   */
  public double getDescendingInternalU(boolean _isResult) {

    double rse2 = SurroundingKernel.getSuperficialExternalResistance(
      SurroundingPlaceTypeEn.LOWER_HORIZONTAL, SurroundingPlacePosEn.INTERNAL
    );

    double rsi2 = SurroundingKernel.getSuperficialInternalResistance(
      SurroundingPlaceTypeEn.LOWER_HORIZONTAL, SurroundingPlacePosEn.INTERNAL
    );

    double uval = 0.0;

    if (!m_isUHardcoded) {

      double backeres = m_externalResistance;

      double backires = m_internalResistance;

      m_externalResistance = rse2;

      m_internalResistance = rsi2;

      uval = getBaseUValue(_isResult, SurroundingPlaceTypeEn.LOWER_HORIZONTAL);

      m_externalResistance = backeres;

      m_internalResistance = backires;

    } else {

      uval = getBaseUValue(_isResult);

      if (m_position == SurroundingPlacePosEn.EXTERNAL) {

        double rse1 = SurroundingKernel.getSuperficialExternalResistance(
          SurroundingPlaceTypeEn.UPPER_HORIZONTAL, SurroundingPlacePosEn.EXTERNAL
        );

        // Here the upper internal resistance is looked up with INTERNAL position, while the upper
        // external one uses EXTERNAL.
        double rsi1 = SurroundingKernel.getSuperficialInternalResistance(
          SurroundingPlaceTypeEn.UPPER_HORIZONTAL, SurroundingPlacePosEn.INTERNAL
        );

        uval = 1 / ((rse2 + rsi2) - (rse1 + rsi1) + (1 / uval));

        uval = DMath.roundResult(uval, _isResult);

      }

    }

    return uval;

  }

  /**
   * Fixed U that is not LOWER_HORIZONTAL gets a constant added to 1/U: 0.07 for EXTERNAL position,
   * 0.14 otherwise. E.g. U=0.5 external gives 1/2.07 ≈ 0.483. Computed U uses LOWER_HORIZONTAL
   * resistances at the stored m_position.
   */
  public double getUDescending(int _ventilationType, boolean _isResult) {

    double backeres = m_externalResistance;

    double backires = m_internalResistance;

    if (m_isUHardcoded) {

      double uval = this.getBaseUValue(_isResult);

      if (this.getType() == SurroundingPlaceTypeEn.LOWER_HORIZONTAL)
        return uval;

      if (m_position == SurroundingPlacePosEn.EXTERNAL)
        return DMath.roundResult(1 / ((1 / uval) + 0.07), _isResult);

      return DMath.roundResult(1 / ((1 / uval) + 0.14), _isResult);

    }

    boolean backhard = m_isUHardcoded;

    m_isUHardcoded = false;

    double rse = SurroundingKernel.getSuperficialExternalResistance(
      SurroundingPlaceTypeEn.LOWER_HORIZONTAL, m_position
    );

    double rsi = SurroundingKernel.getSuperficialInternalResistance(
      SurroundingPlaceTypeEn.LOWER_HORIZONTAL, m_position
    );

    // Same ventilation rule as getExternalU: type 2 uses the internal resistance on both faces.
    if (_ventilationType == 2)
      m_externalResistance = rsi;
    else
      m_externalResistance = rse;

    m_internalResistance = rsi;

    double uval = getBaseUValue(_isResult, SurroundingPlaceTypeEn.LOWER_HORIZONTAL);

    m_externalResistance = backeres;

    m_internalResistance = backires;

    m_isUHardcoded = backhard;

    return uval;

  }

  public int getIdTable() {

    return this.m_idTable;

  }

  public void setIdTable(int _idTable) {

    this.m_idTable = _idTable;

  }
  
  public SurroundingSolutionTypeEn getSoltype() {
		return m_solutiontype;
  }
 
  public void setSoltype(SurroundingSolutionTypeEn _solutiontype) {
	  this.m_solutiontype = _solutiontype;
  }
  


  @SuppressWarnings("unchecked")
  public void toJSon(JSONObject obj,JSonConvertTypeEn atype) {

    // __ID__ is always written as 0, and enum values are put into the JSON object as they are.
    obj.put("__TYPE__",JSonObjectTypeEn.SOLUTIONS);

    obj.put("__ID__",0);

    obj.put("InternalResistance",m_internalResistance);

    obj.put("ExternalResistance",m_externalResistance);

    obj.put("PlaceType",m_type);

    obj.put("Position",m_position);

    obj.put("IsUHardcoded",m_isUHardcoded);

    obj.put("HardcodedUValue",m_hardcodedUValue);

    obj.put("IsContactWithSoil",m_isContactWithSoil);

    JSONArray surroundingMaterialsArray = new JSONArray();

    for (SurroundingMaterial surroundingMaterial : m_materialLst){

      JSONObject surroundingMaterialObj = new JSONObject();

      surroundingMaterial.toJSon(surroundingMaterialObj,atype);

      surroundingMaterialsArray.add(surroundingMaterialObj);

    }

    // MaterialLst is left out entirely when there are no materials, not written as an empty array.
    if (!surroundingMaterialsArray.isEmpty()) 
      obj.put("MaterialLst", surroundingMaterialsArray);

    // Name, Id, Description, Groups, BaseName and Solutiontype are written only for TO_SAVE; other
    // conversion types carry just the physical data.
    if (atype == JSonConvertTypeEn.TO_SAVE){

      obj.put("Name",m_name);

      obj.put("Id",m_Id);

      obj.put("Description",m_description);

      obj.put("Groups",m_groups);

      obj.put("BaseName",m_baseName);
      
      obj.put("Solutiontype",m_solutiontype);

    }

  }

}
