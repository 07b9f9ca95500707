package net.dalranor.plang.js.pt;

import net.dalranor.mproj.project.UsageProfile;

/** JS class DiaUso stands for usage day   
 */
public class DiaUsoJS
{
	private UsageProfile.DayUsage usage = null;
	
	/* constructor */
	DiaUsoJS (UsageProfile.DayUsage usage)
	{
		this.usage = usage;
	}

	/* return the week day */
	public String getDiaSemana ()
	{
		return this.usage.weekDay.toName();
	}
	
	/* return the hour usage */
	public double [] getHoras ()
	{
  		// Returns the array itself, so changes made by the caller alter the usage profile.
  		return this.usage.hourUsage;
	}
}
