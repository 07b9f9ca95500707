package net.dalranor.mproj.project.calc.reh;

import java.util.Map;

import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.utils.DMath;

/**
 * Cooling needs of the unit (nvc) and of the reference building (nv), in kWh/m&sup2;. 
 *
 */
public class SheetF {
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
	public SheetF(Unit _unit) {
		m_unit = _unit;
	}
	
	public void setSheets(Map<String, Object> sheets) {
		m_sheets = sheets;
	}
	
	/**
	 * Sheet creator. 
	 * 
	 * @param aCalculationType Calculation method to apply. 
	 */
	public void createSheet(int aCalculationType) {
		m_calculationType = aCalculationType;
	}
	
	/**
	 * Sum of the heat transmission and air renovation coefficients in the cooling season.  
	 * 
	 * @return
	 */
	public double getHtv() {
		double Htrv = ((SheetA)m_sheets.get("FC.A")).getHtrv();
		double Hvev = ((SheetB)m_sheets.get("FC.B")).getHvev();
		
		return Htrv + Hvev;
	}
	
	/**
	 * Temperature difference in the cooling season. 
	 * 
	 * @return
	 */
	public double getTextDif() {
		double refTextv = ProjectData.getRefTextv(m_unit.getProject());
		double textv = ProjectData.getTextv(m_unit.getProject());
		
		// Reference minus the project's external summer temperature; a negative difference makes
		// the losses negative.
		return refTextv - textv;
	}

	/*
	 * Heat losses. 
	 * 
	 */
	/**
	 * Losses from heat transmission in cooling season. 
	 * 
	 * @return
	 */
	public double getQtrv() {
		double Htrv = ((SheetA)m_sheets.get("FC.A")).getHtrv();
		
		// For example Htrv 100 W/°C, a difference of 3 °C and 2928 h give 100 * 3 * 2928 / 1000 =
		// 878.4 kWh.
		double vt = Htrv * getTextDif() * ProjectData.getHoursCoolingSeason(m_unit.getProject()) / 1000.0;
		
		return vt;
	}
	
	/**
	 * Losses from air renovation in cooling season. 
	 * 
	 * @return
	 */
	public double getQvev() {
		double Hvev = ((SheetB)m_sheets.get("FC.B")).getHvev();
		
		double vt = Hvev * getTextDif() * ProjectData.getHoursCoolingSeason(m_unit.getProject()) / 1000.0;
		
		return vt;
	}
	
	/*
	 * Calculation of nvc. 
	 * 
	 */
	/**
	 * Gammav parameter. 
	 * 
	 * @return
	 */
	public double getGammav() {
		double Qgv = ((SheetD)m_sheets.get("FC.D")).getQgv();
		
		// Zero losses, for example when the temperature difference is 0, make this ratio infinite
		// or NaN.
		double vt = Qgv / (getQtrv() + getQvev());
		return vt;
	}
	
	/**
	 * Utilization factor value in the cooling season. 
	 * 
	 * @return
	 */
	public double getAv() {
		double vt = ProjectData.getAValue(m_unit);
		
		return vt;
	}
	
	/**
	 * Gains utilization factor in the cooling season. 
	 * 
	 * @return
	 */
	public double getSolarFactorUsage() {
		return ProjectData.getSolarFactorUsage(m_unit, getGammav());
	}
	
	/**
	 * Cooling needs per unit area. 
	 * 
	 * @return
	 */
	public double getNvc() {
		return getNvc(false);
	}
	
	/**
	 * Cooling needs per unit area. 
	 * 
	 * @param isResult
	 * @return
	 */
	public double getNvc(boolean isResult) {
		double Qgv = ((SheetD)m_sheets.get("FC.D")).getQgv();
		
		// Only the unused share of the gains counts as cooling need; for example a factor of 0.8,
		// Qgv 5000 and 100 m² give 10.
		double vt = (1.0 - getSolarFactorUsage()) * Qgv / m_unit.getArea();
		
		if (vt < 0)
			vt = 0;
		
		return DMath.roundResult(vt, isResult);
	}
	
	/**
	 * Cooling season gains utilization factor for reference. 
	 * 
	 * @return
	 */
	public double getRefSolarFactorUsage() {
		return ProjectData.getVRefSolarFactorUsage(m_unit.getProject());
	}
	
	/**
	 * Reference cooling needs per unit area. 
	 * 
	 * @return
	 */
	public double getNv() {
		return getNv(false);
	}
	
	/**
	 * Reference cooling needs per unit area. 
	 * 
	 * @param isResult
	 * @return
	 */
	public double getNv(boolean isResult) {
		double Qgvref = ((SheetD)m_sheets.get("FC.D")).getQgvref();
		
		// The reference uses the project-wide usage factor and not one derived from gammav.
		double vt = (1 - getRefSolarFactorUsage()) * Qgvref / m_unit.getArea();
		
		if (vt < 0)
			vt = 0;
		
		return DMath.roundResult(vt, isResult);
	}	
}
