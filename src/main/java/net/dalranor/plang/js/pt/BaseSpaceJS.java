package net.dalranor.plang.js.pt;

import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Space;

/** Base Javascript class for description 
 */
public class BaseSpaceJS extends DescriptionObject
{
  private Space local = null;
  
  /* constructor */
  BaseSpaceJS (Space local)
  {
    this.local = local;
  }

	/* get the space name */
	public String getNome()
	{
		// Throws NullPointerException if this wrapper was built with a null space.
		return this.local.getName();
	}
}
