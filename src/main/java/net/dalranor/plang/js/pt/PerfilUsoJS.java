/*
 * Exposes a UsageProfile to the scripting layer: its name and its usage periods, wrapped as
 * PeriodoUsoJS objects.
 */
package net.dalranor.plang.js.pt;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.project.UsageProfile;

//LINTY: Its an alias class, method don't require comments
/**
 * UsageProfile alias into javascript 
 *
 */
public class PerfilUsoJS{

	private UsageProfile uprofile = null;

	//--------------------------------------------------------------------------
	PerfilUsoJS (UsageProfile uprofile) {

		this.uprofile = uprofile;
	}

	//--------------------------------------------------------------------------
	public String getNome(){

		return uprofile.profileName;
	}

	//--------------------------------------------------------------------------
	public PeriodoUsoJS[] getListaPeriodos(){

		// A new array is built on each call, with one wrapper per period in list order; an empty
		// period list gives an empty array.
		List<UsageProfile.UsagePeriod> us_lst = this.uprofile.usagePeriodLst;

		List<PeriodoUsoJS> new_us_lst = new ArrayList<>();

		for(UsageProfile.UsagePeriod uper : us_lst){

			new_us_lst.add(new PeriodoUsoJS(uper));
		}

		return new_us_lst.toArray(new PeriodoUsoJS[new_us_lst.size()]);
	}

	//--------------------------------------------------------------------------

}
