/*
 * Describes a shading device with separate solution lists for clear, average and dark colors, each
 * holding ShadingElement entries tagged by glass type. isOpaque and getG100 pick a list by color
 * and read entries from it. getISO10077DRValue derives a resistance from the shutter type and
 * occlusion level through WindowData. The constructor loads a base description from the building
 * database, using the name stored in a preference.
 */
package net.dalranor.mproj.envelope;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mbdata.BuildingDBase;
import net.dalranor.mbdata.DescriptionString;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.ComponentDescEn;
import net.dalranor.mproj.envelope.den.ColorEn;
import net.dalranor.mproj.envelope.den.GlassTypeEn;
import net.dalranor.mproj.envelope.den.NOcclusionISO10077En;
import net.dalranor.mproj.envelope.den.ProtectionPositionEn;
import net.dalranor.mproj.envelope.den.ShutterTypeISO10077En;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.utils.EUserException;

public class Shading extends DescriptionObject implements Cloneable
{
	private List<String> groups;
	/**
	 * Per color class, getG100 returns the first entry that matches the glass type, and only the
	 * first entry decides isOpaque.
	 */
	private List<ShadingElement> clearColor;
	private List<ShadingElement> averageColor;
	private List<ShadingElement> darkColor;
	private String colorName;
	private ColorEn colorType;
	private NOcclusionISO10077En noccType=NOcclusionISO10077En.HIGH;
	private ProtectionPositionEn protectionPosition;
	
	/**
	 * Defaults are mobile, shutter SYSTEM1 and rsh 0.0, so getISO10077DRValue uses SYSTEM1's own
	 * toRsh value rather than rsh until the shutter type changes.
	 */
	private boolean isMobile=true;
	private ShutterTypeISO10077En shutterType=ShutterTypeISO10077En.SYSTEM1;
	private double rsh=0.0;

	public Shading()
	{
		groups = new ArrayList<String>();
		clearColor = new ArrayList<ShadingElement>();
		averageColor= new ArrayList<ShadingElement>();
		darkColor= new ArrayList<ShadingElement>();
		colorType= ColorEn.CLEAR;
		colorName="";
		
		// If the preference or the lookup fails, the error goes to the crash reporter; when no
		// description object results, setDescription is skipped.
		String bname = "";
		DescriptionString bdesc=null;
		
		try {
			bname = Globals.pref.getStringPreference("SHADING_BASE_DESC");
			bdesc = BuildingDBase.getBaseComponentDescriptionObjFromName(bname, ComponentDescEn.SHADING, null);
		} catch (EUserException e) 
		{
			
			Globals.coreWorker.sendCrashError(e, true);
		}
		
		if (bdesc!=null)
		{
			setDescription(bdesc.getDescription());
		}
		
		protectionPosition=ProtectionPositionEn.INTERIOR;
	}

	public Shading clone() throws CloneNotSupportedException 
	{
		// Groups are copied and every ShadingElement is cloned into new lists, so editing the
		// clone's solutions leaves this shading unchanged.
		Shading obj = (Shading)super.clone();
		obj.groups = new ArrayList<String>(this.groups);
		
		List<ShadingElement> nclearColor=new ArrayList<ShadingElement>();
		
		for(ShadingElement item:clearColor)
		{
			nclearColor.add(item.clone());
		}
		obj.clearColor = nclearColor;
		
		List<ShadingElement> naverageColor=new ArrayList<ShadingElement>();
		
		for(ShadingElement item:averageColor)
		{
			naverageColor.add(item.clone());
		}
		obj.averageColor = naverageColor;
		
		List<ShadingElement> ndarkColor=new ArrayList<ShadingElement>();
		
		for(ShadingElement item:darkColor)
		{
			ndarkColor.add(item.clone());
		}
		obj.darkColor = ndarkColor;
		
		return obj;
	}

	public List<String> getGroups() {
		return groups;
	}
	public void setGroups(List<String> groups) {
		this.groups = groups;
	}
	public List<ShadingElement> getClearColor() {
		return clearColor;
	}
	public void setClearColor(List<ShadingElement> clearColor) {
		this.clearColor = clearColor;
	}
	public List<ShadingElement> getAverageColor() {
		return averageColor;
	}
	public void setAverageColor(List<ShadingElement> averageColor) {
		this.averageColor = averageColor;
	}
	public List<ShadingElement> getDarkColor() {
		return darkColor;
	}
	public void setDarkColor(List<ShadingElement> darkColor) {
		this.darkColor = darkColor;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public ProtectionPositionEn getProtectionPosition() {
		return protectionPosition;
	}

	public void setProtectionPosition(ProtectionPositionEn protectionPosition) {
		this.protectionPosition = protectionPosition;
	}

	public void removeAverageSolutions()
	{
			averageColor.clear();
	}

	public void removeClearSolutions()
	{
		clearColor.clear();
	}

	public void removeDarkSolutions()
	{
		darkColor.clear();
	}


	public boolean hasColorClear()
	{
		return !clearColor.isEmpty();
	}

	public boolean hasColorAverage()
	{
		return !averageColor.isEmpty();
	}

	public boolean hasColorDark()
	{
		return !darkColor.isEmpty();
	}
	
	/**
	 * Only the first entry of the chosen list counts, and an empty list gives false. Any color
	 * other than CLEAR or AVERAGE uses the dark list.
	 */
	public boolean isOpaque(ColorEn colorType)
	{
		boolean res=false;
		
		if (colorType== ColorEn.CLEAR)
		{
			if (!clearColor.isEmpty())
				return clearColor.get(0).isOpaque();
		}
		else
		{
			if (colorType== ColorEn.AVERAGE)
			{
				if (!averageColor.isEmpty())
					return averageColor.get(0).isOpaque();
			}
			else
				if (!darkColor.isEmpty())
					return darkColor.get(0).isOpaque();
		}
		
		return res;
	}
	
	/**
	 * Chooses the list by color, using the dark list for anything other than CLEAR or AVERAGE.
	 * Then it returns the first entry whose glass type fits: SIMPLE glass needs a SIMPLE entry,
	 * and any other glass takes the first non-SIMPLE entry. For example, DOUBLE glass with entries
	 * [SIMPLE 0.3, DOUBLE 0.2] gives 0.2. Returns -1 when nothing matches.
	 */
	public double getG100(GlassTypeEn glassType,ColorEn colorType)
	{
		List<ShadingElement> lst = darkColor;
		
		if (colorType== ColorEn.CLEAR)
		{
			lst= clearColor;
		}
		else
		{
			if (colorType== ColorEn.AVERAGE)
			{
				lst = averageColor;
			}
		}
		
		for(ShadingElement item:lst)
		{
			if (glassType== GlassTypeEn.SIMPLE)
			{
				if (item.getGlassType()== GlassTypeEn.SIMPLE)
				{
					return item.getValue();
				}
			}
			else
			{
				if (item.getGlassType()!= GlassTypeEn.SIMPLE)
				{
					return item.getValue();
				}
			}
		}
		
		return -1;
	}

	/**
	 * Appends without checking for duplicates; since getG100 takes the first match, the order of
	 * addition decides which value wins.
	 */
	public void addClearSolution(ShadingElement selm) 
	{
		clearColor.add(selm);
	}

	public void addAverageSolution(ShadingElement selm) 
	{
		averageColor.add(selm);
	}
	
	public void addDarkSolution(ShadingElement selm) 
	{
		darkColor.add(selm);
	}
	
	public boolean isMobile() 
	{
		return isMobile;
	}

	public void setMobile(boolean isMobile) 
	{
		this.isMobile = isMobile;
	}

	
	public ColorEn getColorType() 
	{
		return colorType;
	}

	public void setColorType(ColorEn colorType) 
	{
		this.colorType = colorType;
	}
	
	public NOcclusionISO10077En getNoccType() 
	{
		return noccType;
	}

	public void setNoccType(NOcclusionISO10077En noccType) 
	{
		this.noccType = noccType;
	}

	public ShutterTypeISO10077En getShutterType() 
	{
		return shutterType;
	}

	public void setShutterType(ShutterTypeISO10077En shutterType) 
	{
		this.shutterType = shutterType;
	}

	public double getRsh()
	{
		return this.rsh;
	}
	
	public void setRsh(double rsh) 
	{
		this.rsh = rsh;
	}

	
	/**
	 * A null occlusion level falls back to noccType. SET_DR returns rsh as the result itself.
	 * OTHER passes rsh to WindowData.getIso10077DrValue, and every other shutter type passes its
	 * own toRsh value, ignoring rsh.
	 */
	public double getISO10077DRValue(NOcclusionISO10077En stype) 
	{
		NOcclusionISO10077En calcvt = stype;

		if (calcvt == null)
			calcvt = noccType;

		if (shutterType==ShutterTypeISO10077En.SET_DR)
		{
			return rsh;
		}
		else
		{
			double rshc;
			
			if (shutterType==ShutterTypeISO10077En.OTHER)
				rshc = rsh;
			else
				rshc=shutterType.toRsh();

			double val = WindowData.getIso10077DrValue(calcvt, rshc);
			return val;
		}
	}
}
