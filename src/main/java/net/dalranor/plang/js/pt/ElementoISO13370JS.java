package net.dalranor.plang.js.pt;

import net.dalranor.mproj.thermalbridges.ISO13370Object;

/** Elemento JS class ISO 13370
 */
public class ElementoISO13370JS
{
	private ISO13370Object soilObject = null;
	
	/* constructor */
	ElementoISO13370JS (ISO13370Object soilObject)
	{
	  this.soilObject = soilObject;
	}


	/* is the given pavement in cave */
	public boolean getElementoEmCave ()
	{
		// Throws NullPointerException if the wrapper was built with a null object.
		return this.soilObject.isCavePavement();
	}
	/* get pavement medium depth */
	public double getProfundidadePavimento ()
	{
		return this.soilObject.getPavementMedDepth();
	}
}
