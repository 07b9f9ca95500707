/*
 * Script view of a unit's ventilation, combining the general Ventilation model with its optional
 * EN 15242 data from getVen15242. Every getter that needs the EN 15242 part checks it for null and
 * falls back to a fixed default. Duct and ventilator figures are aggregated by direction, and the
 * opening types of the unit's windows are joined into a Portuguese phrase.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mproj.envelope.Window;
import net.dalranor.mproj.envelope.den.OpeningTypeEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.ventilation.Ventilation;
import net.dalranor.mproj.ventilation.VentilationEN15242;
import net.dalranor.mproj.ventilation.den.DuctPressureLossEn;
import net.dalranor.utils.DMath;

public class VentilationJS extends DescriptionObject {

	private Ventilation vent = null;

	public VentilationJS(Ventilation ventilation) {
		this.vent = ventilation;
		this.mbaseObject = ventilation;
	}

	@Override
	public String getDescription() {
		return vent.getDescription();
	}

	/**
	 * The result depends only on hasMechanicalVentilation; for the hybrid and mixed cases use
	 * getTipoTxt.
	 */
	public String getTipo() {
		if (vent.hasMechanicalVentilation())
			return "MECANICA";

		return "NATURAL";
	}

	/**
	 * The checks run in order: hybrid first, then mechanical. A mechanical system running 24 daily
	 * hours (compared with DMath.areEqual) is "mecânica", and one running fewer hours is "mista".
	 * Without EN 15242 data the method falls back to hasMechanicalVentilation, so "híbrida" and
	 * "mista" cannot occur there.
	 */
	public String getTipoTxt() {
		VentilationEN15242 en15242System = vent.getVen15242();
		if (en15242System != null) {
			if (en15242System.mHasHybridVentilation)
				return "híbrida";

			if (en15242System.mHasMechanicalVentilation) {
				if (DMath.areEqual(en15242System.mDailyHoursMechanicalVentilation, 24.0))
					return "mecânica";
				else
					return "mista";
			}

			return "natural";
		} else {
			if (vent.hasMechanicalVentilation())
				return "mecânica";
			return "natural";
		}
	}
	
	/**
	 * Lists the opening types found among the unit's windows, always in the order fixa, giratória,
	 * de correr. All three give "fixa, giratória e de correr", fixed plus sliding gives "fixa e de
	 * correr", and no windows give "".
	 */
	public String getTipoAberturaVaosTxt() {
	    boolean swivel = false;
	    boolean fixed = false;
	    boolean run = false;
	    
	    for(Window window : vent.mUnit.getWindows()) {
	        if (window.getOpening() == OpeningTypeEn.FIXED)
	            fixed = true;

	        if (window.getOpening() == OpeningTypeEn.SWIVEL)
	            swivel = true;

	        if (window.getOpening() == OpeningTypeEn.RUN)
	            run = true;
	    }
	    
	    String result = "";
	    if (fixed)
	        result = "fixa";
	    
	    if (swivel) {
	        // The separator before "giratória" is ", " only when "de correr" will follow;
	        // otherwise it is " e ", as in "fixa e giratória".
	        if (!result.isEmpty()) {
	            if (run)
	                result += ", ";
	            else
	                result += " e ";
	        }
	        result += "giratória";
	    }

	    if (run) {
	        if (!result.isEmpty())
	            result += " e ";
	        result += "de correr";
	    }
	    
	    return result;
	}

	/**
	 * Each opening getter reads the EN 15242 field directly and returns 0.0 when there is no EN
	 * 15242 data.
	 */
	public double getAreaAberturasFixas() {
		VentilationEN15242 en15242System = vent.getVen15242();
		if (en15242System != null)
			return en15242System.mFixedOpeningsArea;
		return 0.0;
	}

	public double getAreaAberturas20Pa() {
		VentilationEN15242 en15242System = vent.getVen15242();
		if (en15242System != null)
			return en15242System.mA20Flow;

		return 0.0;
	}

	public double getAreaAberturas10Pa() {
		VentilationEN15242 en15242System = vent.getVen15242();
		if (en15242System != null)
			return en15242System.mA10Flow;

		return 0.0;
	}

	public double getAreaAberturas2Pa() {
		VentilationEN15242 en15242System = vent.getVen15242();
		if (en15242System != null)
			return en15242System.mA2Flow;

		return 0.0;
	}

	public int numeroCondutasExaustao(String perdaCarga) {
		return getNumeroCondutas(perdaCarga, true);
	}

	public int numeroCondutasAdmissao(String perdaCarga) {
		return getNumeroCondutas(perdaCarga, false);
	}

	/**
	 * The load-loss text is matched after toUpperCase. "ELEVADA" maps to HIGH, "MEDIA" or "MÉDIA"
	 * map to MEDIUM, and any other text maps to LOW. Matching ducts add their mNumberEquals, so
	 * one entry with 3 equal ducts counts as 3. Without EN 15242 data the result is 0.
	 */
	public int getNumeroCondutas(String perdaCarga, boolean extraction) {
		VentilationEN15242 en15242System = vent.getVen15242();
		if (en15242System != null) {
			DuctPressureLossEn ploss = DuctPressureLossEn.LOW;
			String perdaCargaCap = perdaCarga.toUpperCase();
			if (perdaCargaCap.equals("ELEVADA"))
				ploss = DuctPressureLossEn.HIGH;
			else if (perdaCargaCap.equals("MEDIA") || perdaCargaCap.equals("MÉDIA"))
				ploss = DuctPressureLossEn.MEDIUM;
			int number = 0;
			for (VentilationEN15242.PassiveDuct duct : en15242System.mDuctLst) {
				if (duct.mIsExtraction == extraction && duct.mPressureLoss == ploss) {
					number += duct.mNumberEquals;
				}
			}
			return number;
		}
		return 0;
	}

	public boolean getPossuiArrefecimentoNoturno() {
		return vent.getUnit().mWindowsAllowNocturneCooling;
	}

	/**
	 * Defaults to 24.0 hours without EN 15242 data, the same value getTipoTxt treats as fully
	 * mechanical.
	 */
	public double getNumeroHorasFuncionamentoVentiladores() {
		VentilationEN15242 en15242System = vent.getVen15242();
		if (en15242System != null)
			return en15242System.mDailyHoursMechanicalVentilation;

		return 24.0;
	}

	/**
	 * Sums mFlow over ventilators in the requested direction; for example, two extraction units at
	 * 50 and 30 give 80.0 for true. Without EN 15242 data the result is 0.0.
	 */
	public double getCaudalVentiladores(boolean extraction) {
		VentilationEN15242 en15242System = vent.getVen15242();

		double flow = 0.0;

		if (en15242System != null) {
			for (VentilationEN15242.Ventilator ventilator : en15242System.getVentilatorLst()) {
				if (ventilator.mIsExtraction == extraction)
					flow += ventilator.mFlow;
			}
		}

		return flow;
	}

	public double getCaudalVentiladoresExaustao() {
		return getCaudalVentiladores(true);
	}

	public double getCaudalVentiladoresAdmissao() {
		return getCaudalVentiladores(false);
	}

	/**
	 * Only insufflation ventilators (mIsExtraction false) are checked for heat recovery;
	 * extraction ones are ignored.
	 */
	public boolean getExisteRecuperadorCalor() {
		VentilationEN15242 en15242System = vent.getVen15242();

		if (en15242System != null) {
			for (VentilationEN15242.Ventilator ventilator : en15242System.getVentilatorLst()) {
				if (ventilator.mIsExtraction == false) {
					if (ventilator.mHasHeatRecovery)
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns the yield of the first insufflation ventilator with heat recovery, in list order, so
	 * later recovery units do not affect the result.
	 */
	public double getRendimentoRecuperadorCalor() {
		VentilationEN15242 en15242System = vent.getVen15242();

		if (en15242System != null) {
			for (VentilationEN15242.Ventilator ventilator : en15242System.getVentilatorLst()) {
				if (ventilator.mIsExtraction == false) {
					if (ventilator.mHasHeatRecovery)
						return ventilator.mHeatRecoveryYield;
				}
			}
		}

		return 0.0;
	}

	public boolean getExisteBypassVeraoRecuperadorCalor() {
		VentilationEN15242 en15242System = vent.getVen15242();
		if (en15242System != null)
			return en15242System.mHasSummerHeatRecBypass;

		return false;
	}

	public double getRphv() {
		return vent.getSummerRph();
	}
	
	public double getRphi() {
		return vent.getWinterRph();
	}

	public boolean getPossuiRecuperadorCalor() {
		return vent.isHeatStoveUsage();
	}

	public double getConsumoEnergeticoVent() {
		return vent.getFanElectricalConsumption();
	}

	public double getCaudalInsuflado() {
		return vent.getInflatedFlow();
	}

	public String getMetodoCalculo() {
	    return vent.getVcalcMethod().toString();
	}
	
	/**
	 * Gives null when there is no EN 15242 data; otherwise it builds a new wrapper on each call.
	 */
	public VentEN15242JS getEn15242() {
		if (vent.getVen15242() != null)
			return new VentEN15242JS(vent.getVen15242());

		return null;
	}

	/**
	 * Returns the same value as getRphi, just as getRphVer returns the same value as getRphv.
	 */
	public double getRphInv() {
		return vent.getWinterRph();
	}
	
	public double getRphInvSemVentiladores() {
		return vent.getWinterRphWithoutVentilators();
	}
	
	public double getRphVer() {
		return vent.getSummerRph();
	}
	
	public double getRphVerSemVentiladores() {
		return vent.getSummerRphWithoutVentilators();
	}
	
	public double getRphNominal() {
		return vent.getRealRPH();
	}
	
	public double getRphSemVentiladores() {
		return vent.getRealRPHWithoutVentilators();
	}
	
	public double getRphComVentiladores() {
		return vent.getRealRPHWithVentilators();
	}
}
