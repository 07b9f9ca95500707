/*
 * Keeps an editable, observable copy of an air-conditioning system's settings for a form, and
 * writes it back to the system. fromAirConditioningSystem loads every field directly without
 * events, then recomputes the derived activation flags and spf values. toAirConditioningSystem
 * copies the fields back, undoing the load-time unit and null conversions. Between those calls,
 * each setter fires a property change through ModelObject and often cascades: an efficiency change
 * recomputes the corrected efficiency, which re-evaluates panel activation, which re-evaluates the
 * dependent check and type flags. m_system is null until fromAirConditioningSystem runs, so
 * efficiency, default-yield and save calls must come after it.
 */
package net.dalranor.mgui.base.models;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitSize;
import net.dalranor.mproj.technicsystems.reh.AirConditioningTSystem;
import net.dalranor.mproj.technicsystems.reh.den.HeatPumpTransferTypeEn;

/**
 * Every setter saves the old value before overwriting it and passes the old and new values to
 * ModelObject's firePropertyChange, so listeners get both sides of each change.
 */
public class AirCondicioningTSystemModel extends ModelObject {
	
	/**
	 * These two flags are only read back through their getters; no other logic in this class
	 * consults them.
	 */
	private boolean m_mayDoHeating = true;
	private boolean m_mayDoCooling = true;
	
	/**
	 * Whether the system heats or cools; these gate efficiency editability, percentage editability
	 * and panel activation.
	 */
	private boolean m_makesHeating = false;
	private boolean m_makesCooling = false;
	
	/**
	 * The three influence modes; setInfluenceByPercentage keeps area mode as its negation and
	 * clears spaces mode when percentage mode is switched on.
	 */
	private boolean m_influenceByPercentage = true;
	private boolean m_influenceByArea = false;
	private boolean m_influenceBySpaces = false;
	/**
	 * Percentages are of the unit's principal area, so 100.0 means all of it; area and space
	 * changes overwrite both percentages with the same value.
	 */
	private double m_heatingPercentage = 100.0;
	private String m_heatingPercentageFormula = ""; 
	private double m_coolingPercentage = 100.0;
	private String m_coolingPercentageFormula = ""; 
	private double m_influenceArea = 0.0;
	private String m_influenceAreaFormula = "";
	/**
	 * Names of principal spaces summed by influenceSpacesChanged; the percentage and area setters
	 * clear it in place.
	 */
	public List<String> m_influenceSpaces = new ArrayList<>(); //Estas nos servirán para saber que se usa para influir.
	
	private boolean m_isDefaultYield = false;
	/**
	 * Stored as fractions: load divides the system's value by 100 and save multiplies by 100, so
	 * 270 loads as 2.7.
	 */
	private double m_heatingEff = 1;
	private double m_heatingCorrectedEff = 1;
	private double m_heatingPower = 1;
	
	private double m_coolingEff = 1;
	private double m_coolingCorrectedEff = 1;
	private double m_coolingPower = 1;
	
	
	//Para mostrar en el panel de Eren.
	private boolean m_qusableEqualNecc = true;
	/**
	 * When true, updateSpfValue copies the corrected efficiencies into the spf values instead of
	 * using the heat pump type.
	 */
	private boolean m_spfEqualSCOP = true;
	
	/**
	 * Values below 2.5 never reach these fields; the spf setters store 0 instead.
	 */
	private double m_spfHeat = 2.7;
	private double m_hhpHeat = 120;
	
	/**
	 * When false, setHeatPumpType overwrites the hhp values from the type; when spf is not known
	 * and spfEqualSCOP is off, spf values also come from the type.
	 */
	private boolean m_hhpKnown = false;
	private boolean m_spfKnown = false;
	
	private double m_spfCool = 2.7;
	private double m_hhpCool= 120;
	
	private HeatPumpTransferTypeEn m_heatPumpType = HeatPumpTransferTypeEn.AIR_AIR;
	
	private boolean m_useHeatEren = true;
	private boolean m_useCoolEren = true;
	
	/**
	 * Forced false on load when the system is not a heat pump.
	 */
	private boolean m_isScop = false;
	private boolean m_isSeer = false;
	/**
	 * Set only on load, from the global system's type code; there is no setter.
	 */
	private boolean m_isHeatPump = false;
	
	//activación para los diferentes componentes:
	private boolean m_erenPanelActivated = false;
	/**
	 * Derived flags with no setters; only the matching update methods change them.
	 */
	private boolean m_heatPumpTypeActivated = false;
	private boolean m_hhpCheckActivated = false;
	private boolean m_spfCheckActivated = false;
	private boolean m_spfEditorActivated = false;
		
	/**
	 * Null until fromAirConditioningSystem; efficiency and default-yield setters and the save
	 * method dereference it.
	 */
	private AirConditioningTSystem m_system = null;
	
	
	public boolean getScop(){
		return m_isScop;
	}
	
	public void setScop(boolean value){
		Boolean b = m_isScop;
		m_isScop = value;
		firePropertyChange("scop", b, value);
	}
	
	public boolean getSeer(){
		return m_isSeer;
	}
	
	public void setSeer(boolean value){
		Boolean b = m_isSeer;
		m_isSeer = value;
		firePropertyChange("seer", b, value);
	}
		
	public boolean getUseHeatEren(){
		return m_useHeatEren;
	}
	
	public void setUseHeatEren(boolean value){
		Boolean b = m_useHeatEren;
		m_useHeatEren = value;
		firePropertyChange("userHeatEren", b, value);
	}
	
	public boolean getUseCoolEren(){
		return m_useCoolEren;
	}
	
	public void setUseCoolEren(boolean value){
		Boolean b = m_useCoolEren;
		m_useCoolEren = value;
		firePropertyChange("userCoolEren", b, value);
	}
		
	public void updateUseEren(){
	}
	
	public HeatPumpTransferTypeEn getHeatPumpType(){
		return m_heatPumpType;
	}
	
	/**
	 * Heating and cooling hhp both take the type's value only while hhp is not known; spf is then
	 * refreshed, and uses the type only when spfEqualSCOP is off and spf is not known.
	 */
	public void setHeatPumpType(HeatPumpTransferTypeEn value){
		m_heatPumpType = value;
		if (!m_hhpKnown){
			setHhpHeat(value.toHhp());
			setHhpCool(value.toHhp());
		}
		updateSpfValue();
	}
	
	public double getHhpHeat(){
		return m_hhpHeat;
	}
	
	public void setHhpHeat(double value){
		Double d = m_hhpHeat;
		m_hhpHeat = value;
		firePropertyChange("hhpHeat", d, value);
	}
	
	public double getHhpCool(){
		return m_hhpCool;
	}
	
	public void setHhpCool(double value){
		Double d = m_hhpCool;
		m_hhpCool = value;
		firePropertyChange("hhpCool", d, value);
	}
	
	public double getSpfHeat(){
		return m_spfHeat;
	}
	
	public void setSpfHeat(double value){
		// Any value under 2.5 is stored as 0, e.g. 2.4 becomes 0 while 2.5 is kept; 2.5 is also
		// the threshold that activates the panel.
		if (value < 2.5){
			value = 0;
		}
		Double d = m_spfHeat;
		m_spfHeat = value;
		firePropertyChange("spfHeat", d, value);
	}
	
	public double getSpfCool(){
		return m_spfCool;
	}
	
	public void setSpfCool(double value){
		if (value < 2.5){
			value = 0;
		}
		Double d = m_spfCool;
		m_spfCool = value;
		firePropertyChange("spfCool", d, value);
	}
	
	/**
	 * Three cases: spfEqualSCOP on copies corrected efficiencies (3.1 stays 3.1, 2.0 becomes 0
	 * through the setters); otherwise unknown spf takes the type's value; known spf is left as
	 * edited.
	 */
	void updateSpfValue(){
		if (m_spfEqualSCOP){
			setSpfHeat(m_heatingCorrectedEff);
			setSpfCool(m_coolingCorrectedEff);	
		}else if(!m_spfKnown){
			setSpfHeat(m_heatPumpType.toSpf());
			setSpfCool(m_heatPumpType.toSpf());
		}
	}
	
	public boolean getSpfEditorActivated(){
		return m_spfEditorActivated;
	}
	
	/**
	 * The editor is enabled only for a heat pump whose spf is known and not tied to the corrected
	 * efficiency.
	 */
	public void updateSpfEditorActivated(){
		boolean activated = false;
		if (m_isHeatPump && !m_spfEqualSCOP && m_spfKnown){
			activated = true;
		}		
		Boolean b = m_spfEditorActivated;
		m_spfEditorActivated = activated;
		firePropertyChange("spfEditorActivated", b, activated);
	}
	
	public boolean getQusableEqualNecc() {
		return m_qusableEqualNecc;
	}
	
	
	/**
	 * Both the hhp check and the heat pump type flags read this value, so they are recomputed
	 * after it changes.
	 */
	public void setQusableEqualNecc(boolean value) {
		Boolean b = m_qusableEqualNecc;
		m_qusableEqualNecc = value;
		firePropertyChange("qusableEqualNecc", b, value);
		updateHhpCheckActivated();
		updateHeatPumpTypeActivated();
	}
	
	
	public boolean getSpfEqualSCOP() {
		return m_spfEqualSCOP;
	}
	
	/**
	 * The check and editor flags are refreshed first, then the spf values are switched between the
	 * corrected efficiency and the type or known value, then the type flag is refreshed.
	 */
	public void setSpfEqualSCOP(boolean value) {
		Boolean b = m_spfEqualSCOP;
		m_spfEqualSCOP = value;
		firePropertyChange("spfEqualSCOP", b, value);
		updateSpfCheckActivated();
		updateSpfEditorActivated();
		updateSpfValue();
		updateHeatPumpTypeActivated();
		
	}
	
	public boolean getErenPanelActivated(){
		return m_erenPanelActivated;
	}
	

	public boolean getHhpCheckActivated() {
		return m_hhpCheckActivated;
	}
	
	/**
	 * The hhp check is enabled only while the panel is active and qusableEqualNecc is off.
	 */
	public void updateHhpCheckActivated(){
		boolean m = false;
		if (m_erenPanelActivated && !m_qusableEqualNecc){
			m = true;
		}
		Boolean b = m_hhpCheckActivated;
		m_hhpCheckActivated = m;
		firePropertyChange("hhpCheckActivated", b, m);

	}
	
	public boolean getSpfCheckActivated() {
		return m_spfCheckActivated;
	}

	/**
	 * The spf check is enabled only while the panel is active and spfEqualSCOP is off.
	 */
	public void updateSpfCheckActivated(){
		boolean m = false;
		if (m_erenPanelActivated && !m_spfEqualSCOP){
			m = true;
		}
		Boolean b = m_spfCheckActivated;
		m_spfCheckActivated = m;
		firePropertyChange("spfCheckActivated", b, m);
	}
	
	/**
	 * Active only for a heat pump where an enabled mode reaches 2.5 corrected efficiency. For
	 * example, heating on at 2.4 and cooling on at 2.6 activates it, while heating on at 2.6 with
	 * heating off does not. The three dependent flags all read the new value, so they must be
	 * recomputed after it is stored.
	 */
	public void updateErenPanelActivated(){		
		boolean m = false;
		if (m_isHeatPump){
			if (m_makesHeating && m_heatingCorrectedEff >= 2.5  ||
				m_makesCooling && m_coolingCorrectedEff >= 2.5){
				m = true;
			}	
		}
		Boolean b = m_erenPanelActivated;
		m_erenPanelActivated = m;
		firePropertyChange("erenPanelActivated", b, m);
		updateSpfCheckActivated();
		updateHhpCheckActivated();
		updateHeatPumpTypeActivated();
	}
	
	public boolean getHeatPumpTypeActivated(){
		return m_heatPumpTypeActivated;
	}
	
	public void updateHeatPumpTypeActivated(){
		boolean m = false;
		// The heat pump type is editable when the panel is active and at least one of the two
		// equality switches is off.
		if (m_erenPanelActivated && (!m_qusableEqualNecc || !m_spfEqualSCOP)){
			m = true;
		}
		Boolean b = m_heatPumpTypeActivated;
		m_heatPumpTypeActivated = m;
		firePropertyChange("heatPumpTypeActivated", b, m);
	}
	
	public boolean getHhpKnown(){
		return m_hhpKnown;
	}
	
	public void setHhpKnown(boolean value){
		Boolean b = m_hhpKnown;
		m_hhpKnown = value;
		firePropertyChange("hhpKnown", b, value);
	}
	
	public boolean getSpfKnown(){
		return m_spfKnown;
	}
	
	/**
	 * A change to spf known can enable the editor and switch spf between the type's value and the
	 * edited value.
	 */
	public void setSpfKnown(boolean value){
		Boolean b = m_spfKnown;
		m_spfKnown = value;
		firePropertyChange("spfKnown", b, value);
		updateSpfEditorActivated();
		updateSpfValue();
	}
	
	/**
	 * Efficiency is editable only when the mode is on and the default yield is not used.
	 */
	public boolean getHeatingEffEditable(){
		return m_makesHeating && !m_isDefaultYield;
	}
	
	public boolean getCoolingEffEditable(){
		return m_makesCooling && !m_isDefaultYield;
	}
	
	public boolean getHeatingAreaPercentEditable(){
		return m_makesHeating && m_influenceByPercentage;
	}
	
	public boolean getCoolingAreaPercentEditable(){
		return m_makesCooling && m_influenceByPercentage;
	}
	
	public boolean getMayDoHeating(){
		return m_mayDoHeating;
	}
	
	public void setMayDoHeating(boolean may_do_heating){
		Boolean b = m_mayDoHeating;
		m_mayDoHeating = may_do_heating;
		firePropertyChange("mayDoHeating", b, may_do_heating);
	}
	
	
	public boolean getMayDoCooling(){
		return m_mayDoCooling;
	}
	
	public void setMayDoCooling(boolean may_do_cooling){
		Boolean b = m_mayDoCooling;
		m_mayDoCooling = may_do_cooling;
		firePropertyChange("mayDoCooling", b, may_do_cooling);
	}
	
	public boolean getMakesHeating() {
		return m_makesHeating;
	}
	
	/**
	 * The derived editability values are captured before the mode changes, so their events carry
	 * true before and after values.
	 */
	public void setMakesHeating(boolean value) {
		boolean old_h_editable = getHeatingEffEditable();
		boolean old_h_percent_editable = getHeatingAreaPercentEditable();		
		Boolean b = m_makesHeating;
		m_makesHeating = value;
		firePropertyChange("makesHeating", b, value);
		firePropertyChange("heatingEffEditable", old_h_editable, getHeatingEffEditable());
		firePropertyChange("heatingAreaPercentEditable", old_h_percent_editable, getHeatingAreaPercentEditable());
		updateErenPanelActivated();
		updateUseEren();
	}
	
	public boolean getMakesCooling() {
		return m_makesCooling;
	}
	
	public void setMakesCooling(boolean value) {
		boolean old_h_editable = getCoolingEffEditable();
		boolean old_c_percent_editable = getCoolingAreaPercentEditable();
		Boolean b = m_makesCooling;
		m_makesCooling = value;
		firePropertyChange("makesCooling", b, value);
		firePropertyChange("coolingEffEditable", old_h_editable, getCoolingEffEditable());
		firePropertyChange("coolingAreaPercentEditable", old_c_percent_editable, getCoolingAreaPercentEditable());
		updateErenPanelActivated();
		updateUseEren();
	}
	
	public boolean getInfluenceByPercentage() {
		return m_influenceByPercentage;
	}
	
	/**
	 * Turning percentage off turns area mode on. Turning it on turns area mode off and clears
	 * spaces mode. The two editability events are fired last, after both mode flags are final.
	 */
	public void setInfluenceByPercentage(boolean value) {
		boolean old_h_percent_editable = getHeatingAreaPercentEditable();
		boolean old_c_percent_editable = getCoolingAreaPercentEditable();
		Boolean b = m_influenceByPercentage;
		m_influenceByPercentage = value;
		firePropertyChange("influenceByPercentage", b, value);
		//Si influye por porcentage, no influye por área.
		setInfluenceByArea(!value);
		if(value){
			setInfluenceBySpaces(false);
		}
		firePropertyChange("coolingAreaPercentEditable", old_c_percent_editable, getCoolingAreaPercentEditable());
		firePropertyChange("heatingAreaPercentEditable", old_h_percent_editable, getHeatingAreaPercentEditable());
	}
	
	public boolean getInfluenceByArea() {
		return m_influenceByArea;
	}
	
	public void setInfluenceByArea(boolean value) {
		Boolean b = m_influenceByArea;
		m_influenceByArea = value;
		firePropertyChange("influenceByArea", b, value);
	}
	
	public boolean getInfluenceBySpaces() {
		return m_influenceBySpaces;
	}
	
	public void setInfluenceBySpaces(boolean value) {
		Boolean b = m_influenceBySpaces;
		m_influenceBySpaces = value;
		firePropertyChange("influenceBySpaces", b, value);
	}
	
	/**
	 * Sums the areas of principal spaces whose names appear in m_influenceSpaces; non-principal
	 * spaces are skipped, and a name listed twice adds its space twice. For example, spaces of 30
	 * and 20 in a unit with 200 of principal area give 50, and so 25% for both heating and
	 * cooling. The area formula is then cleared without an event.
	 */
	public void influenceSpacesChanged(){
		Unit unit = Globals.coreWorker.getCurrentUnit();
		double inf_area = 0;
		UnitSize fsize = unit.getUnitSize();

        List<AreaElement> areaElmsLst = fsize.getAreaElements();
        for (AreaElement aelm : areaElmsLst) {
        	if (aelm.isPrincipalSpace()){
        		for (String ename : m_influenceSpaces){
        			if (aelm.getName().equals(ename)){
        				inf_area = inf_area + aelm.getArea();
        			}
        		}
        	}
        }
        Double d = m_influenceArea;
		m_influenceArea = inf_area;
		firePropertyChange("influenceArea", d, inf_area);
		double perc = m_influenceArea / unit.getPrincipalArea() * 100;
		
		d = m_coolingPercentage;
		m_coolingPercentage = perc;
		firePropertyChange("coolingPercentage", d, perc);
		
		d = m_heatingPercentage;
		m_heatingPercentage = perc;
		firePropertyChange("heatingPercentage", d, perc);
		m_influenceAreaFormula = "";
	}
	
	public double getHeatingPercentage() {
		return m_heatingPercentage;
	}
	
	/**
	 * Only the heating percentage changes; the cooling percentage is kept. The influence area
	 * event reports 0.0 as its new value, and the formula is cleared without an event.
	 */
	public void setHeatingPercentage(double value) {
		Double d = m_heatingPercentage;
		m_heatingPercentage = value;
		firePropertyChange("heatingPercentage", d, value);
		//Puesto que cambiamos el valor, no estamos usando espacios ni cifras
		//Publicamos esto.
		d = m_influenceArea;
		m_influenceArea = 0;
		firePropertyChange("influenceArea", d, 0.0);
		m_influenceSpaces.clear();
		m_influenceAreaFormula = "";
	}
	
	public double getCoolingPercentage() {
		return m_coolingPercentage;
	}
	
	public void setCoolingPercentage(double value) {
		Double d = m_coolingPercentage;
		m_coolingPercentage = value;
		firePropertyChange("coolingPercentage", d, value);
		d = m_influenceArea;
		m_influenceArea = 0;
		firePropertyChange("influenceArea", d, 0.0);
		m_influenceSpaces.clear();
		m_influenceAreaFormula = "";
	}
	
	public double getInfluenceArea() {
		return m_influenceArea;
	}
	
	/**
	 * The area is turned into one percentage applied to both modes, e.g. 50 over a principal area
	 * of 200 gives 25.0; any chosen spaces and the formula are cleared.
	 */
	public void setInfluenceArea(double value) {
		Double d = m_influenceArea;
		m_influenceArea = value;
		firePropertyChange("influenceArea", d, value);
		Unit unit = Globals.coreWorker.getCurrentUnit();
		double perc = m_influenceArea / unit.getPrincipalArea() * 100;
		
		d = m_coolingPercentage;
		m_coolingPercentage = perc;
		firePropertyChange("coolingPercentage", d, perc);
		
		d = m_heatingPercentage;
		m_heatingPercentage = perc;
		firePropertyChange("heatingPercentage", d, perc);
		m_influenceSpaces.clear();
		m_influenceAreaFormula = "";
	}	
	
	public double getHeatingEff() {
		return m_heatingEff;
	}
	
	/**
	 * The corrected efficiency is derived through ProjectData from m_system and the raw value. Its
	 * setter already re-evaluates the panel, so the panel is evaluated twice.
	 */
	public void setHeatingEff(double value) {
		Double d = m_heatingEff;
		m_heatingEff = value;
		firePropertyChange("heatingEff", d, value);
		setHeatingCorrectedEff(ProjectData.getDefaultACYieldWithEff(m_system,value));
		updateErenPanelActivated();
	}
	
	public double getHeatingCorrectedEff() {
		return m_heatingCorrectedEff;
	}
	
	/**
	 * The corrected value drives panel activation and, when spfEqualSCOP is on, the spf values.
	 */
	public void setHeatingCorrectedEff(double value) {
		Double d = m_heatingCorrectedEff;
		m_heatingCorrectedEff = value;
		firePropertyChange("heatingCorrectedEff", d, value);	
		updateErenPanelActivated();
		updateSpfValue();
		updateUseEren();
	}
	
	public double getHeatingPower() {
		return m_heatingPower;
	}
	
	public void setHeatingPower(double value) {
		Double d = m_heatingPower;
		m_heatingPower = value;
		firePropertyChange("heatingPower", d, value);
	}

	public double getCoolingEff() {
		return m_coolingEff;
	}
	
	public void setCoolingEff(double value) {
		Double d = m_coolingEff;
		m_coolingEff = value;
		firePropertyChange("coolingEff", d, value);
		setCoolingCorrectedEff(ProjectData.getDefaultACYieldWithEff(m_system,value));
		updateErenPanelActivated();
	}
	
	public double getCoolingCorrectedEff() {
		return m_coolingCorrectedEff;
	}
	
	public void setCoolingCorrectedEff(double value) {
		Double d = m_coolingCorrectedEff;
		m_coolingCorrectedEff = value;
		firePropertyChange("coolingCorrectedEff", d, value);
		updateErenPanelActivated();
		updateSpfValue();
		updateUseEren();
	}
	
	public double getCoolingPower() {
		return m_coolingPower;
	}
	
	public void setCoolingPower(double value) {
		Double d = m_coolingPower;
		m_coolingPower = value;
		firePropertyChange("coolingPower", d, value);
	}
	
	public boolean getIsDefaultYield() {
		return m_isDefaultYield;
	}
	
	/**
	 * When switched on, both efficiencies take the base default for the global system type.
	 * Corrected values are then recomputed with the system's default-yield flag temporarily set to
	 * match, and the flag is restored, so the system itself changes only on save. When switched
	 * off, the current efficiencies are re-applied to recompute the corrected values.
	 */
	public void setIsDefaultYield(boolean value) {
		boolean old_h_editable = getHeatingEffEditable();
		boolean old_c_editable = getCoolingEffEditable();
		Boolean b = m_isDefaultYield;
		m_isDefaultYield = value;
		firePropertyChange("isDefaultYield", b, value);
		//Si usamos el rendimiento por defecto, tenemos que actualizar la eficiencia!
		if(m_isDefaultYield){
			double defeff = ProjectData.getBaseDefaultSystemYieldFromData(m_system.getGlobalSys().getSystemType());
			//Ahora pondríamos el editable a false y actualizaríamos la eficiencia	
			setHeatingEff(defeff);
			setCoolingEff(defeff);
			// The system's own flag is saved here and restored after the two corrected
			// efficiencies are computed.
			boolean old_value = m_system.isDefaultYield();
			m_system.setDefaultYield(m_isDefaultYield);
			setHeatingCorrectedEff(ProjectData.getDefaultACYieldWithEff(m_system, m_heatingEff));
			setCoolingCorrectedEff(ProjectData.getDefaultACYieldWithEff(m_system, m_coolingEff));	
			m_system.setDefaultYield(old_value);
		}else{
			//Recalcula la eficiencia corregida con los valores actuales.
			setHeatingEff(m_heatingEff);
			setCoolingEff(m_coolingEff);
		}
		firePropertyChange("heatingEffEditable", old_h_editable, getHeatingEffEditable());
		firePropertyChange("coolingEffEditable", old_c_editable, getCoolingEffEditable());
	}
	
	
	public String getInfluenceAreaFormula() {
		return m_influenceAreaFormula;
	}
	
	public void setInfluenceAreaFormula(String value) {
		String old = m_influenceAreaFormula;
		m_influenceAreaFormula = value;
		firePropertyChange("influenceAreaFormula", old, value);
	}
	
	public String getHeatingPercentageFormula() {
		return m_heatingPercentageFormula;
	}
	
	public void setHeatingPercentageFormula(String value) {
		String old = m_heatingPercentageFormula;
		m_heatingPercentageFormula = value;
		firePropertyChange("heatingPercentageFormula", old, value);
	}
	
	public String getCoolingPercentageFormula() {
		return m_coolingPercentageFormula;
	}
	
	public void setCoolingPercentageFormula(String value) {
		String old = m_coolingPercentageFormula;
		m_coolingPercentageFormula = value;
		firePropertyChange("coolingPercentageFormula", old, value);
	}
	
	/**
	 * Fields are assigned directly, so no events fire during the copy; the update calls at the end
	 * then recompute the derived flags and spf values and fire their events.
	 */
	public void fromAirConditioningSystem(AirConditioningTSystem system){
		m_system = system;
		// The heat pump test compares the global system's type code against 13.
		m_isHeatPump = m_system.m_globalSystem.getSystemType() <= 13;
		m_makesCooling = system.isMakesCooling();
		m_makesHeating = system.isMakesHeating();
		m_influenceByPercentage = system.isAllAreaOfInfluence();
		
		// Area mode is the opposite of percentage mode, and the space list is loaded only in area
		// mode.
		m_influenceByArea = !m_influenceByPercentage;
		// Spaces are loaded only when influence is not by percentage. Otherwise an empty list is
		// used, and the next line reads its size.
		if (!m_influenceByPercentage){
			m_influenceSpaces = system.getInfluenceSpaces();
		}else{
			m_influenceSpaces = new ArrayList<>();
		}
		// Spaces mode is on exactly when at least one space name was loaded.
		m_influenceBySpaces = m_influenceSpaces.size() > 0;		
		
		m_isScop = system.isSCOP();
		m_isSeer = system.isSEER();
		if (!m_isHeatPump){
			m_isScop = false;
			m_isSeer = false;
		}

		m_influenceAreaFormula = system.getInfluenceAreaFormula();
		m_heatingPercentage = system.getHeatingPercentage();
		m_coolingPercentage = system.getCoolingPercentage();
		m_influenceArea = system.getInfluenceArea();
		// Save writes -1.0 in percentage mode, so such a stored value loads here as 0.0.
		if (m_influenceArea < 0.0){
			//No se que pasará aquí pero por si acaso???
			m_influenceArea = 0.0;
		}
		m_heatingPercentageFormula = system.getHeatingPercentageFormula();
		m_coolingPercentageFormula = system.getCoolingPercentageFormula();
		
		m_isDefaultYield = system.isDefaultYield();
		// Stored efficiencies are divided by 100, e.g. 270 becomes 2.7, which is the scale the 2.5
		// thresholds use.
		m_heatingEff = system.getHeatingEfficiency() / 100;
		m_heatingCorrectedEff = system.getCorrectedHeatingEfficiency() / 100;
		m_heatingPower = system.getHeatingPowerOutput();
		
		m_coolingEff = system.getCoolingEfficiency() / 100;
		m_coolingCorrectedEff = system.getCorrectedCoolingEfficiency() / 100;
		m_coolingPower = system.getCoolingPowerOutput();
		
		m_heatPumpType = system.getTransferType();
		
		m_qusableEqualNecc = system.qusableEqualNecc();
		m_spfEqualSCOP = system.spfEqualCop();
		
		m_useHeatEren = system.getUseHeatPumpHeatingEren();
		m_useCoolEren = system.getUseHeatPumpCoolingEren();
		
		m_spfKnown = system.getKnownSpfData();
		m_hhpKnown = system.getKnownHhpData();
		
		m_spfHeat = system.getSpfHeating();
		m_hhpHeat = system.getHhpHeating();
		m_spfCool = system.getSpfCooling();
		m_hhpCool= system.getHhpCooling();
		
		// Null formulas become empty strings, so getters and the trim calls in
		// toAirConditioningSystem work on strings.
		if (m_influenceAreaFormula == null){
			m_influenceAreaFormula = "";
		}
		if (m_heatingPercentageFormula == null){
			m_heatingPercentageFormula = "";
		}
		if (m_coolingPercentageFormula == null){
			m_coolingPercentageFormula = "";
		}
		
		//Actualizar propiedades
		updateErenPanelActivated();
		updateHeatPumpTypeActivated();
		updateHhpCheckActivated();
		updateSpfCheckActivated();
		updateSpfEditorActivated();
		// The spf values are refreshed last, after spfEqualSCOP and spfKnown have been loaded.
		updateSpfValue();
	}
	
	/**
	 * Blank formulas are set to null in the model's own fields before being written, reversing the
	 * load-time conversion.
	 */
	public void toAirConditioningSystem(){
		if (m_influenceAreaFormula.trim().isEmpty()){
			m_influenceAreaFormula = null;
		}
		if (m_heatingPercentageFormula.trim().isEmpty()){
			m_heatingPercentageFormula = null;
		}
		if (m_coolingPercentageFormula.trim().isEmpty()){
			m_coolingPercentageFormula = null;
		}
		// -1.0 stands for percentage mode in the stored area, and load turns any negative area
		// back into 0.0.
		if (m_influenceByPercentage){
			m_influenceArea = -1.0;
		}
		
		m_system.setIsSCOP(m_isScop);
		m_system.setIsSEER(m_isSeer);
		
		m_system.setMakesHeating(m_makesHeating);
		m_system.setMakesCooling(m_makesCooling);
		m_system.setAllAreaOfInfluence(m_influenceByPercentage);
		m_system.setInfluenceSpaces(m_influenceSpaces);
		m_system.setHeatingPercentage(m_heatingPercentage);
		m_system.setCoolingPercentage(m_coolingPercentage);
		m_system.setDefaultYield(m_isDefaultYield);
		// Efficiencies are multiplied by 100, undoing the division on load; the corrected
		// efficiencies and the may-do flags are not written.
		m_system.setHeatingEfficiency(m_heatingEff * 100);
		m_system.setHeatingPowerOutput(m_heatingPower);
		m_system.setCoolingEfficiency(m_coolingEff * 100);
		m_system.setCoolingPowerOutput(m_coolingPower);
		m_system.setTransferType(m_heatPumpType);
		m_system.setQusableEqualNecc(m_qusableEqualNecc);
		m_system.setSpfEqualCop(m_spfEqualSCOP);
		
		m_system.setKnownSpfData(m_spfKnown);
		m_system.setKnownHhpData(m_hhpKnown);

		m_system.setUseHeatPumpHeatingEren(m_useHeatEren);
		m_system.setSpfHeating(m_spfHeat);
		m_system.setHhpHeating(m_hhpHeat);
		
		m_system.setUseHeatPumpCoolingEren(m_useCoolEren);
		m_system.setSpfCooling(m_spfCool);
		m_system.setHhpCooling(m_hhpCool);
		
		m_system.setInfluenceArea(m_influenceArea);
		m_system.setHeatingPercentageFormula(m_heatingPercentageFormula);
		m_system.setCoolingPercentageFormula(m_coolingPercentageFormula);
		m_system.setInfluenceAreaFormula(m_influenceAreaFormula);	
		
	}
}
