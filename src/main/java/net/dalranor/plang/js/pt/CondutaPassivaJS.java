package net.dalranor.plang.js.pt;

import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.ventilation.VentilationEN15242;

/** Javascript CondutaPassiva class 
 */
public class CondutaPassivaJS extends DescriptionObject
{
	private VentilationEN15242.PassiveDuct duct = null;
	
	/* constructor */
	CondutaPassivaJS (VentilationEN15242.PassiveDuct duct)
	{
		this.duct = duct;
	}

	/* get the pressure loss */
	public String getPerdaCarga ()
	{
		// toString gives the enum constant identifier, such as MEDIUM; getPerdaCargaTxt gives the
		// display name.
		return this.duct.mPressureLoss.toString();
	}
	/* get the pressure loss description */
	public String getPerdaCargaTxt ()
	{
		return this.duct.mPressureLoss.toName();
	}
  /* get the type of covering */
  public String getTipoCobertura ()
  {
    return this.duct.mRoofType.toString();
  }
  /* get the description of type of covering */
  public String getTipoCoberturaTxt ()
  {
    return this.duct.mRoofType.toName();
  }
	/* get the air flow sense */
	public String getEscoamentoTxt ()
	{
		// The extraction flag picks the label: true means exhaust, false means supply.
		if (this.duct.mIsExtraction)
			return "Exaustão";
		else
			return "Insuflação";
	}
	/* get the number equals */
	public int getNumeroIguais ()
	{
		return this.duct.mNumberEquals;
	}
	/* get the height */
	public double getAltura ()
	{
		return this.duct.getHeight();
	}
}
