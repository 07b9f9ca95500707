package net.dalranor.plang.js.pt;

import net.dalranor.mproj.project.Concelho;
import net.dalranor.mproj.project.den.SubRegionsEn;

/** Concelho class Javascript 
 */
public class ConcelhoJS
{
	private Concelho concelho = null;
	
	/* constructor */
	ConcelhoJS (Concelho concelho)
	{
		this.concelho = concelho;
	}

	/* get the thermal range */
	public int getAmplitudeTermica ()
	{
		return this.concelho.getTemperatureRange();
	}

	/* get the heating season */
	public double getDuracaoEstacaoAquecimento ()
	{
		return this.concelho.getHeatingSeason();
	}

	/* get the winter degree-day */
	public int getGrausDia ()
	{
		return this.concelho.getGrausDia();
	}

	/* get the name */
	public String getNome ()
	{
		// capitalizeFirst lowercases the rest of the name, so "LISBOA" becomes "Lisboa". An empty
		// name throws.
		return CoreJS.capitalizeFirst(this.concelho.getName());
	}

	/* get the summer external temperature*/
	public int getTemperaturaExterna ()
	{
		return this.concelho.getExternalTemperature();
	}

	/* get the regiao */
	public SubRegionsEn getRegiao ()
	{
		return this.concelho.getSubRegion();
	}

	/* get the winter zone */
	public String getZonaInverno ()
	{
		return this.concelho.getWinterZone();
	}

	/* get the summer zone */
	public String getZonaVerao ()
	{
		return this.concelho.getSummerZone();
	}
	
	/* get the nuts to which this concelho belongs */
	public NutsJS getNuts ()
	{
		// A new wrapper is built on every call, so two calls return distinct objects.
		return new NutsJS(this.concelho.getNuts());
	}
}
