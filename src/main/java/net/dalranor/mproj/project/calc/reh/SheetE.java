package net.dalranor.mproj.project.calc.reh;

import java.util.Map;

import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.utils.DMath;

/**
 * Heating needs of the unit (nic) and of the reference building (ni), in kWh/m&sup2;. 
 *
 */
public class SheetE {
	// Calculation sheets. 
	private Map<String, Object> m_sheets = null;
	// Parent unit. 
	private Unit m_unit = null;
	// Calculation type. 
	private int m_calculationType = 0;
	
	/**
	 * Constructor. 
	 * 
	 * @param _unit
	 */
	public SheetE(Unit _unit) {
		m_unit = _unit;
	}
	
	public void setSheets(Map<String, Object> sheets) {
		m_sheets = sheets;
	}
	
	/**
	 * Sheet creator. 
	 * 
	 * @param calculationType Calculation method to apply.  
	 */
	public void createSheet(int calculationType) {
		m_calculationType = calculationType;
	}
	
	/**
	 * Degree days of the project. 
	 * 
	 * @return
	 */
	public double getGrDia() {
		Project project = m_unit.getProject();
		return ProjectData.getGrDia(project);
	}
	
	/*
	 * Heat losses. 
	 * 
	 */
	/**
	 * Heating season heat transmission losses. 
	 * 
	 * @return
	 */
	public double getQtri() {
		// 0.024 turns degree days times W/°C into kWh, as 24 h / 1000; for example 1000 degree
		// days and 100 W/°C give 2400.
		double vt = 0.024 * getGrDia() * ((SheetA)m_sheets.get("FC.A")).getHtri();
		
		return vt;
	}
	
	/**
	 * Heating season heat losses from air renovation. 
	 * 
	 * @return
	 */
	public double getQvei() {
		double vt = 0.024 * getGrDia() * ((SheetB)m_sheets.get("FC.B")).getHvei();
		
		return vt;
	}
	
	/*
	 * Calculation of nic. 
	 * 
	 */
	/**
	 * gammai parameter, ratio of gains to losses. 
	 * 
	 * @return
	 */
	public double getGammai() {
		// Retrieves all gains. 
		SheetC sheetC = (SheetC)m_sheets.get("FC.C");
		
		// With no transmission or ventilation losses, this divides by zero and yields an infinite
		// or NaN ratio.
		double vt = sheetC.getQgi() / (getQtri() + getQvei());
		return vt;
	}
	
	/**
	 * Utilization factor value in the heating season. 
	 * 
	 * @return
	 */
	public double getAi() {
		double vt = ProjectData.getAValue(m_unit);
		
		return vt;
	}
	
	/**
	 * Utilization factor of the gains in the heating season.<br>
	 * Depends on the gammai parameter. 
	 * 
	 * @return
	 */
	public double getSolarFactorUsage() {
		return ProjectData.getSolarFactorUsage(m_unit, getGammai());
	}
	
	/**
	 * Heating season useful gains. 
	 * 
	 * @return
	 */
	public double getQgui() {
		// Retrieves all gains.
		SheetC sheetC = (SheetC)m_sheets.get("FC.C");
		
		double vt = getSolarFactorUsage() * sheetC.getQgi();
		
		return vt;
	}
	
	/**
	 * Annual heating needs. 
	 * 
	 * @return
	 */
	public double getAnualHeatingNecc() {
		// Needs can come out negative when useful gains exceed losses; getNic handles that case.
		double vt = getQtri() + getQvei() - getQgui();
		
		return vt;
	}
	
	/**
	 * Heating needs per unit area. 
	 * 
	 * @return
	 */
	public double getNic() {
		return getNic(false);
	}
	
	/**
	 * Heating needs per unit area. 
	 * 
	 * @param isResult Rounds according to required result decimal places. 
	 * @return
	 */
	public double getNic(boolean isResult) {
		double vt = getAnualHeatingNecc() / m_unit.getArea();
		// Negative needs are replaced by a minimum value. 
		if (vt < 0)
			vt = 0.01;
			
		return DMath.roundResult(vt, isResult);
	}
	
	/**
	 * Heating season heat transfer coefficient of the reference building. 
	 * 
	 * @return
	 */
	public double getHtiRef() {
		double vt = ((SheetA)m_sheets.get("FC.A")).getHtrref();
		vt += ((SheetB)m_sheets.get("FC.B")).getHveiref();
		
		return vt;
	}
	
	/**
	 * Heating season heat transmission losses of the reference building. 
	 * 
	 * @return
	 */
	public double getQtriref() {
		Project proj = m_unit.getProject();
		double Htrref = ((SheetA)m_sheets.get("FC.A")).getHtrref();
		double vt = 0.024 * ProjectData.getGrDia(proj) * Htrref;
		
		return vt;
	}
	
	/**
	 * Heating season heat losses from air renovation of the reference building. 
	 * 
	 * @return
	 */
	public double getQveiref() {
		Project proj = m_unit.getProject();
		double Hveiref = ((SheetB)m_sheets.get("FC.B")).getHveiref();
		double vt = 0.024 * ProjectData.getGrDia(proj) * Hveiref;
		
		return vt;
	}
	
	/**
	 * Gains utilization factor of the reference building.
	 * 
	 * @return
	 */
	public double getRefSolarFactorUsage() {
		return ProjectData.getIRefSolarFactorUsage(m_unit);
	}
	
	/**
	 * Heating season useful gains of the reference building. 
	 * 
	 * @return
	 */
	public double getQguiref() {
		double Qgiref = ((SheetC)m_sheets.get("FC.C")).getQgiref();
		
		double vt = getRefSolarFactorUsage() * Qgiref;
		
		return vt;
	}
	
	/**
	 * Annual heating needs of the reference building. 
	 * 
	 * @return
	 */
	public double getAnualRefHeatingNecc() {
		double vt = getQtriref() + getQveiref() - getQguiref();
		
		return vt;
	}
	
	/**
	 * Reference heating needs per unit area. 
	 * 
	 * @return
	 */
	public double getNi() {
		return getNi(false);
	}
	
	/**
	 * Reference heating needs per unit area. 
	 * 
	 * @param isResult Rounds according to required result decimal places. 
	 * @return
	 */
	public double getNi(boolean isResult) {
		double vt = getAnualRefHeatingNecc() / m_unit.getArea();

		if (vt < 0)
			vt = 0;

		// Must consider the minimum value. 
		if (AddonsKernel.getCalculationMethod(m_unit).toValue() >= CalculationModelEn.eDEC_2016.toValue()
				&& vt < 5)
			vt = 5;
		
		return DMath.roundResult(vt, isResult);
	}
}
