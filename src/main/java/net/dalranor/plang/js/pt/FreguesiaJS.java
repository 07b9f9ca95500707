/*
 * Read-only wrapper that exposes a Freguesia to the scripting layer. Each getter reads the stored
 * object at call time, so changes to the Freguesia show up on the next call.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Freguesia;

//LINTY: Its an alias class, method don't require comments
public class FreguesiaJS extends DescriptionObject{

	private Freguesia freguesia = null;

	//--------------------------------------------------------------------------
	FreguesiaJS (Freguesia freguesia) {

		this.freguesia = freguesia;
	}

	//--------------------------------------------------------------------------
	@SuppressWarnings("unqualified-field-access")
	public String getNome(){
		// The name goes through CoreJS.capitalizeFirst, while getNumero returns the number
		// unaltered.
		return CoreJS.capitalizeFirst(freguesia.getName());
	}

	//--------------------------------------------------------------------------
	@SuppressWarnings("unqualified-field-access")
	public String getNumero(){
		return freguesia.getNumber();
	}

	//--------------------------------------------------------------------------

}
