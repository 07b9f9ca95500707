package net.dalranor.plang.js.pt;

import net.dalranor.mcore.AddonsKernel;
import net.dalranor.mproj.project.AreaElement;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.calc.recs.RECSAuxCalc;

/** Space JS class 
 */
public class DivisaoJS extends DescriptionObject
{
	private AreaElement local = null;
	
	/* constructor */
	DivisaoJS (AreaElement local)
	{
	  this.local = local;
	}
	
	/* get the space name */
	public String getNome ()
	{
		return this.local.getName();
	}
	
	/* get the area in m2 */
	public double getArea ()
	{
	  return this.local.getArea();
	}
	
	/* get the ceiling height */
	public double getPeDireito ()
	{
	  return this.local.getCeiling();
	}
	
	/* get the space type for the unit's calculation method */
	public String getTipoEspaco ()
	{
		// The label depends on the calculation method of the space's unit.
		return this.local.getSpaceType().toName(AddonsKernel.getCalculationMethod(this.local.mUnit));
	} 
	
	/* get the illuminance */
	public double getIluminancia ()
  {
    return this.local.getIlluminance();
  }
	/* get the power absorbed by the space */
	public double getPotenciaAbsorvida ()
  {
    return this.local.getAbsorbedPower(true);
  }
	/* get the heat load reduction */
	public double getReducaoCargaTermica ()
  {
    return this.local.getHeatLoadReduction();
  }
	/* get the logical value about the principal space */
	public boolean getEspacoPrincpal ()
  {
    return this.local.isPrincipalSpace();
  }
	/* get the thermal zone */
	public boolean getZonaTermica ()
  {
    // Returns the same flag as getEspacoPrincpal.
    return this.local.isPrincipalSpace();
  }
	/* get the heat density, RECS */
  public double getDensidadeAquecimento ()
  {
    return RECSAuxCalc.getLigthningHeatDensity(this.local);
  }
	/* get the heat density reference, RECS */
  public double getDensidadeAquecimentoRef ()
  {
    return RECSAuxCalc.getRefLigthningHeatDensity(this.local);
  }
	/* get the maximum number of occupants */
	public int getNumeroOcupantesMaximo ()
  {
    return this.local.getOccupants();
  }

	/* get the flag about considering the zone in the air quality assessment */
	public boolean getConsideradoNaVentilacao ()
	{
	  // A space without a ventilation component counts as not considered.
	  if (this.local.getVentilationComponent() == null)
	    return false;
	  return this.local.getVentilationComponent().m_considerInVentilation;
	}
	
	/* get the occupants age type */
	public String getFaixaEtaria ()
	{
  	// The text getters return an empty string when there is no ventilation component.
  	if (this.local.getVentilationComponent() != null)
  		return this.local.getVentilationComponent().ageType.toName();
  	else
  		return "";
	}
	
	/* get the activity type */
	public String getTipoAtividade ()
	{
	  return this.local.activityType.toName();
	}

	/* get the Co2 threshold value */
	public double getLimiarCO2 ()
	{
  	// The CO2 getters default to 0 without a ventilation component.
  	if (this.local.getVentilationComponent() != null)
  		return this.local.getVentilationComponent().getCo2Limiar();
  	else
  		return 0;
	}
	
	/* get the occupation profile */
	public String getPerfilOcupacao ()
	{
	  return this.local.getOccProfile();
	}

	/* get the pollution type */
	public String getPoluentesEspaco ()
	{
  	if (this.local.getVentilationComponent() != null)
  		return this.local.getVentilationComponent().polutionType.toName();
  	else
  		return "";
	}

  /* get the ventilation method */
  public String getMetodoVentilacao ()
  {
  	if (this.local.getVentilationComponent() != null)
  		return this.local.getVentilationComponent().ventilationType.toName();
  	else
  		return "";
  }
	
	/* get the ventilation efficiency for the pollutants */
	public double getEficaciaRemocaoPoluentes ()
	{
  	// The efficiency and flow getters default to 1.0 without a ventilation component, not 0.
  	if (this.local.getVentilationComponent() != null)
  		return this.local.getVentilationComponent().ventilationType.toEff();
  	else
  		return 1.0;
	}
	
	/* get the effective analytic flow */
	public double getCaudalEfetivoMetodoAnalitico ()
	{
  	if (this.local.getVentilationComponent() != null)
  		return this.local.getVentilationComponent().getEffectiveAnaliticFlow();
  	else
  		return 1.0;
	}
	
	/* get the base analytic flow */
  public double getCaudalMetodoAnalitico ()
  {
  	if (this.local.getVentilationComponent() != null)
  		return this.local.getVentilationComponent().getAnaliticFlow();
  	else
  		return 1.0;
  }
	
	/* get the prescriptive approach flow */
	public double getCaudalMetodoPrescritivo ()
	{
  	if (this.local.getVentilationComponent() != null)
  		return this.local.getVentilationComponent().getPrescFlow(true);
  	else
  		return 1.0;
	}
	
	/* returns whether the analytic flow follows the occupants criteria */
	public boolean getCriterioOcupantes ()
	{
  	// Defaults to true when there is no ventilation component.
  	if (this.local.getVentilationComponent() != null)
  		return this.local.getVentilationComponent().isOccupantsAnaliticFlowCriteria();
  	else
  		return true;
	}
	
	/* get the maximum Co2 concentration */
	public double getConcentracaoCO2 ()
  {
    if (this.local.getVentilationComponent() != null)
      return this.local.getVentilationComponent().getMaxCO2Concentration();
    else
      return 0;
  }
}
