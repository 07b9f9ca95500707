/*
 * Adapts a Surrounding envelope element into a getter-only view whose values are read from the
 * wrapped object on each call. Lengths and areas go through CoreJS.rnd. Enum-valued properties
 * come in pairs: a code from toString and a label from toName. Nested soil, unheated-space and
 * solution data are wrapped in new adapter objects, or returned as null when absent.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mproj.envelope.Surrounding;
import net.dalranor.mproj.project.DescriptionObject;

public class EnvolventeOpacaJS extends DescriptionObject {

	private Surrounding surr = null;
	
	public EnvolventeOpacaJS(Surrounding surr) {
		super();
		this.surr = surr;
		// Also stores the surrounding in the inherited base-object field, so DescriptionObject
		// code sees the same instance that getBaseObject returns.
		mbaseObject = surr;
	}
	
	public Surrounding getBaseObject() {
		return surr;
	}
	
	@Override
	public String getDescription() {
		return surr.getDescription();
	}
	
	public boolean getContactoComSolo() {
		return surr.isWithSoilElement();
	}
	
	public ElementoISO13370JS getDadosElementoSolo() {
		// Builds a new wrapper on every call; null means the element carries no soil data.
		if (surr.getWithSoilData() != null) {
			return new ElementoISO13370JS(surr.getWithSoilData());
		}
		return null;
	}
	
	public double getAltura() {
		return CoreJS.rnd(surr.getHeight());
	}
	
	public boolean getApenasArea() {
		return surr.isHardcodedArea();
	}
	
	public double getArea() {
		return CoreJS.rnd(surr.getArea());
	}
	
	public String getAssociadaSolucao() {
		return surr.getThermalBridgeAssociatedSurr();
	}
	
	public String getCor() {
		return surr.getRealColor();
	}
	
	public boolean getDescontaJanelas() {
		return surr.isToDiscountWindows();
	}
	
	public boolean getDescontaPTP() {
		return surr.isToDiscountThermalBridges();
	}
	
	public double getLargura() {
		return CoreJS.rnd(surr.getWidth());
	}
	
	public String[] getListaEnvDesc() {
		// Copies the discount list into a new String array sized to the list; an empty list gives
		// an empty array.
		return surr.getDiscountSurroundingsLst().toArray(new String[surr.getDiscountSurroundingsLst().size()]);
	}
	
	public String[] getListaJanelasDesc() {
		return surr.getDiscountWindowLst().toArray(new String[surr.getDiscountWindowLst().size()]);
	}
	
	public String[] getListaPTPDesc() {
		return surr.getDiscountThermalBridgesLst().toArray(new String[surr.getDiscountThermalBridgesLst().size()]);
	}
	
	public EspacoNaoUtilJS getEnu() {
		if (surr.getNotHeatedPlace() != null) {
			return new EspacoNaoUtilJS(surr.getNotHeatedPlace());
		}
		return null;
	}
	
	public String getLocal() {
		return surr.getPosition().toString();
	}
	
	public String getLocalTxt() {
		// Lowercased label form of the position; getLocal gives the code form.
		return surr.getPosition().toName().toLowerCase();
	}
	
	public String getNome() {
		return surr.getName();
	}
	
	public int getNumeroVaos() {
		return surr.getEqualParts();
	}
	
	public String getOrientacao() {
		return surr.getOrientation().toString();
	}
	
	public String getOrientacaoTxt() {
		return surr.getOrientation().toName();
	}
	
	public SolucaoEnvolventeOpacaJS getSolucao() {
		if (surr.getSolution() != null) {
			return new SolucaoEnvolventeOpacaJS(surr.getSolution());
		}
		return null;
	}
	
	public String getTipo() {
		return surr.getType().toString();
	}
	
	public String getTipoTxt() {
		return surr.getType().toName();
	}
	
	public String getTipoCor() {
		return surr.getColorType().toString();
	}
	
	public String getTipoCorTxt() {
		return surr.getColorType().toName();
	}
	
	public String getTipoPosicao() {
		return surr.getPlaceType().toString();
	}
	
	public String getTipoPosicaoTxt() {
		return surr.getPlaceType().toName();
	}
	
	public boolean getuAgravado() {
		return surr.isAggravateUForATB();
	}
	
	public double getValorU() {
		// Returned unrounded, unlike the dimensions; getValorUNaoAgravado reads getBaseU with
		// false instead of the calculation U.
		return surr.getCalculationU();
	}
	
	public double getValorUNaoAgravado() {
		return surr.getBaseU(false);
	}
	
	public boolean getFachadaVentilada() {
		return surr.isVentilatedElement();
	}

	public String getEmissividade() {
		return surr.getEmissivity().toString();
	}
	
	public String getEmissividadeTxt() {
		return surr.getEmissivity().toName();
	}
	
	public boolean getFachadaFortementeVentilada() {
		return surr.isStrongVentilated();
	}
	
}
