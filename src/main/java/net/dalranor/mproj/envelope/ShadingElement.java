/*
 * One shading solution entry: the glass type it applies to, its value and an opaque flag,
 * defaulting to SIMPLE glass, 0.0 and not opaque. A shallow clone copies it fully, because its
 * fields are an enum and primitives.
 */
package net.dalranor.mproj.envelope;

import net.dalranor.mproj.envelope.den.GlassTypeEn;

public class ShadingElement implements Cloneable
{
	private GlassTypeEn glassType;
	private double value;
	private boolean isOpaque;

	public ShadingElement()
	{
		this.glassType = GlassTypeEn.SIMPLE;
		this.value = 0.0;
		isOpaque=false;
	}

	public ShadingElement clone() throws CloneNotSupportedException 
	{
		return (ShadingElement) super.clone();
	}

	public GlassTypeEn getGlassType() {
		return glassType;
	}
	public void setGlassType(GlassTypeEn glassType) {
		this.glassType = glassType;
	}
	public double getValue() {
		return value;
	}
	public void setValue(double value) {
		this.value = value;
	}

	public boolean isOpaque() {
		return isOpaque;
	}

	public void setOpaque(boolean isOpaque) {
		this.isOpaque = isOpaque;
	}

}
