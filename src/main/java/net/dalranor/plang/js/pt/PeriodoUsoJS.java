/*
 * Exposes one UsageProfile.UsagePeriod to the scripting layer. It gives the period's name, start
 * and end day and month, whether it is the default period, and its day usages wrapped as DiaUsoJS.
 * Values are read from the period's fields on each call.
 */
package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.project.UsageProfile;

//LINTY: Its an alias class, method don't require comments
/**
 * UsagePeriod alias for javascript 
 *
 */
public class PeriodoUsoJS{

	private UsageProfile.UsagePeriod period = null;

	//--------------------------------------------------------------------------
	PeriodoUsoJS (UsageProfile.UsagePeriod period) {

		this.period = period;
	}

	//--------------------------------------------------------------------------
	public String getNome(){

		return this.period.usagePeriodName;
	}

	//--------------------------------------------------------------------------
	public int getDiaInicio(){

		// Day and month are separate raw ints; no date is built or validated here, so the range is
		// whatever the period holds.
		return this.period.dayStart;
	}

	//--------------------------------------------------------------------------
	public int getMesInicio(){

		return this.period.monthStart;
	}

	//--------------------------------------------------------------------------
	public int getDiaFim(){

		return this.period.dayEnd;
	}

	//--------------------------------------------------------------------------
	public int getMesFim(){

		return this.period.monthEnd;
	}

	//--------------------------------------------------------------------------
	public boolean getPorDefeito(){

		return this.period.isDefaultPeriod;
	}

	//--------------------------------------------------------------------------
	public DiaUsoJS[] getListaDias(){

		// Follows the same pattern as PerfilUsoJS.getListaPeriodos: a fresh array on each call,
		// with one DiaUsoJS per DayUsage in list order and an empty array for an empty list.
		List<UsageProfile.DayUsage> us_lst = this.period.dayUsageLst;

		List<DiaUsoJS> new_us_lst = new ArrayList<>();

		for(UsageProfile.DayUsage uper : us_lst){

			new_us_lst.add(new DiaUsoJS(uper));
		}

		return new_us_lst.toArray(new DiaUsoJS[new_us_lst.size()]);
	}

	//--------------------------------------------------------------------------

}
