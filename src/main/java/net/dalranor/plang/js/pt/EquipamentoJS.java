/*
 * Exposes an Equipment record's fields through getters, deriving the usage-profile display and the
 * consumption type code.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.CalculationModelEn;
import net.dalranor.mproj.project.recs.Equipment;

public class EquipamentoJS {

	private Equipment system = null;
	
	EquipamentoJS(Equipment system) {
		super();
		this.system = system;
	}
	
	public Equipment getBaseObject() {
		return system;
	}
	
	public boolean getPorDensidade() {
		return system.byDensity;
	}
	
	public String getTipoTxt() {
		return system.equipType.toName();
	}
	
	public String getNome() {
		return system.name;
	}
	
	public int getNumeroPartes() {
		return system.nparts;
	}
	
	public double getPotenciaAbsorvida() {
		return system.absorbedPower;
	}
	
	public double getPotenciaAbsorvidaStandby() {
		return system.standbyAbsorbedPower;
	}
	
	public boolean getNaZonaTermica() {
		return system.inThermalZone;
	}
	
	public double getReducaoCarga() {
		return system.powerReduction;
	}
	
	public String getPerfilUso() {
		// Outside the thermal zone with explicit hours (not the -1.0 marker), the profile shows as
		// "---"; for example, 8.0 hours gives "---", while -1.0 gives the stored profile.
		if ((system.inThermalZone == false) && (system.usageProfileHours != -1.0d)) {
			return "---";
		}
		return system.usageProfile;
	}
	
	public boolean getHorasPorPerfil() {
		// Exact complement of the "---" case: false means the hours come from
		// getHorasEspecificadas.
		return (system.inThermalZone || (system.usageProfileHours == -1.0d));
	}
	
	public double getHorasEspecificadas() {
		return system.usageProfileHours;
	}
	
	public String getCombustivelTxt() {
		return system.fuel.name;
	}
	
	public String getTipoConsumo() {
		final Unit unit = system.getUnit();
		final CalculationModelEn calculationModel = AddonsKernel.getCalculationMethod(unit);
		String t = "T";
		// The method depends on the unit, so the same type can give "S" in one unit and "T" in
		// another.
		if (system.equipType.toRegulated(calculationModel)) {
			t = "S";
		}
		return t;
	}
}
