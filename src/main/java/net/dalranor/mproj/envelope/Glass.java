/*
 * Describes a glazing: its glass type, g and U values, mass, junction kind with its psi value, and
 * a low-emissivity flag, with a clone and JSON export.
 */
package net.dalranor.mproj.envelope;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.envelope.den.GlassJunctionEn;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;

import org.json.simple.JSONObject;

public class Glass extends DescriptionObject implements Cloneable
{
	private List<String> groups;
	private GlassTypeEn glassType;
	private double g;
	private double u;
	private double mass;
	/**
	 * These initializers run before the constructor, giving a metal junction with psi 0.060 and no
	 * low-emissivity coating.
	 */
	private GlassJunctionEn glassJunction=GlassJunctionEn.METAL;
	private double glassJunctionPsi=0.060;
	private boolean isLowEmissivity=false;
	
	/**
	 * Defaults to double glass, with g, U and mass set to zero.
	 */
	public Glass()
	{
		groups = new ArrayList<String>();
		glassType = GlassTypeEn.DOUBLE;
		g=0.0;
		setDescription("(%= _obj.nome %)");
		u=0.0;
		mass=0.0;
	}
	
	public Glass clone() throws CloneNotSupportedException 
	{
		Glass obj = (Glass)super.clone();
		// Only the groups list needs a fresh copy; super.clone already copies the enum, number and
		// flag fields.
		obj.groups = new ArrayList<String>(this.groups);
		return obj;
	}

	public double getGlassJunctionPsi() {
		return glassJunctionPsi;
	}

	public void setGlassJunctionPsi(double glassJunctionPsi) {
		this.glassJunctionPsi = glassJunctionPsi;
	}

	public GlassJunctionEn getGlassJunction() {
		return glassJunction;
	}

	public void setGlassJunction(GlassJunctionEn glassJunction) {
		this.glassJunction = glassJunction;
	}

	public boolean isLowEmissivity() {
		return isLowEmissivity;
	}

	public void setLowEmissivity(boolean isLowEmissivity) {
		this.isLowEmissivity = isLowEmissivity;
	}

	public List<String> getGroups() {
		return groups;
	}
	public void setGroups(List<String> groups) {
		this.groups = groups;
	}
	public GlassTypeEn getGlassType() {
		return glassType;
	}
	public void setGlassType(GlassTypeEn glassType) {
		this.glassType = glassType;
	}
	public double getG() {
		return g;
	}
	public void setG(double g) {
		this.g = g;
	}
	public double getU() {
		return u;
	}
	public void setU(double u) {
		this.u = u;
	}
	public double getMass() {
		return mass;
	}
	public void setMass(double mass) {
		this.mass = mass;
	}

	public void toJSon(JSONObject obj,JSonConvertTypeEn type)
	{
		// Physical fields are always written, and names, description and groups only for TO_SAVE.
		// Enums are put as objects, so their text form depends on how the JSON library writes
		// them.
		obj.put("__TYPE__", JSonObjectTypeEn.SOLUTIONS);
		obj.put("__ID__", 0);
		obj.put("GlassType", this.glassType);
		obj.put("G", g);
		obj.put("U", u);
		obj.put("Mass", mass);
		
		obj.put("GlassJunction", glassJunction);
		obj.put("GlassJunctionPsi", glassJunctionPsi);
		obj.put("IsLowEmissivity", isLowEmissivity);
		
		if (type == JSonConvertTypeEn.TO_SAVE)
		{
			obj.put("Name", m_name);
			obj.put("Id", m_Id);
			obj.put("Description", m_description);
			obj.put("Groups", groups);
		}
	}
}
