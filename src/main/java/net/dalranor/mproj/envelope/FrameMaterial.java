/*
 * Frame material that has only BaseData's name, id and flag, plus a typed clone.
 */
package net.dalranor.mproj.envelope;

import net.dalranor.mproj.BaseData;

public class FrameMaterial extends BaseData implements Cloneable
{
	public FrameMaterial clone() throws CloneNotSupportedException 
	{
		return (FrameMaterial) super.clone();
	}
}
