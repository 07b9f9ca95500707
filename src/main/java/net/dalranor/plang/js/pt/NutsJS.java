/*
 * Thin wrapper that exposes a Nuts object's name to the scripting layer, read from it on each
 * call.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Nuts;

//LINTY: Its an alias class, method don't require comments
public class NutsJS extends DescriptionObject{

	private Nuts nuts = null;

	//--------------------------------------------------------------------------
	NutsJS (Nuts freguesia) {

		this.nuts = freguesia;
	}

	//--------------------------------------------------------------------------
	public String getNome(){

		// Returned as given, without the CoreJS.capitalizeFirst step that FreguesiaJS applies.
		return nuts.getName();
	}

	//--------------------------------------------------------------------------

}
