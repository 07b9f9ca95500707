/*
 * Describes a window frame: its groups, fg value, material, frame type and frame U value, with a
 * clone and JSON export. getFrameU falls back to a constant chosen by material when no explicit U
 * value has been set.
 */
package net.dalranor.mproj.envelope;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.envelope.den.FrameNumberEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;

import org.json.simple.JSONObject;

public class Frame extends DescriptionObject implements Cloneable
{
	private List<String> groups;
	private double fg;
	private FrameMaterial frameMaterial;
	private FrameNumberEn typeOfFrame;
	private double frameU;
	
	public Frame()
	{
		groups = new ArrayList<String>();
		fg=0.0;
		frameMaterial = null;
		typeOfFrame = net.dalranor.mproj.envelope.den.FrameNumberEn.SIMPLE;
		setDescription("(%= _obj.nome %)");
		// -1.0 marks the U value as unset, so getFrameU derives it from the material.
		frameU=-1.0;
	}
	
	public Frame clone() throws CloneNotSupportedException 
	{
		Frame obj = (Frame)super.clone();
		// The groups list is copied and the material cloned, so changes to the clone do not affect
		// this frame.
		obj.groups = new ArrayList<String>(this.groups);
		
		if (this.frameMaterial != null)
			obj.frameMaterial = this.frameMaterial.clone();
		return obj;
	}
	
	
	/**
	 * While frameU is -1, this returns 0.0 when there is no material, otherwise a constant chosen
	 * by material id; for example M2 gives 5.9. An id outside M1 to M5 falls through and returns
	 * -1.
	 */
	public double getFrameU()
	{
		if (frameU==-1)
		{
			if (frameMaterial==null)
				return 0.0;
			else
			{
				if (frameMaterial.getId().equals("M1"))
					return 2.5;
				else
					if (frameMaterial.getId().equals("M2"))
						return 5.9;
					else
						if (frameMaterial.getId().equals("M3"))
							return 2.8;
						else
							if (frameMaterial.getId().equals("M4"))
								return 2.2;
							else
								if (frameMaterial.getId().equals("M5"))
									return 0.0;
			}			
		}
		
		return frameU;
	}
	public void setFrameU(double _v)
	{
		frameU = _v;
	}
	
	
	public List<String> getGroups() {
		return groups;
	}
	public void setGroups(List<String> groups) {
		this.groups = groups;
	}
	public double getFg() {
		return fg;
	}
	public void setFg(double fg) {
		this.fg = fg;
	}
	public FrameMaterial getFrameMaterial() {
		return frameMaterial;
	}
	public void setFrameMaterial(FrameMaterial frameMaterial) {
		this.frameMaterial = frameMaterial;
	}
	public FrameNumberEn getTypeOfFrame() {
		return typeOfFrame;
	}
	public void setTypeOfFrame(FrameNumberEn typeOfFrame) {
		this.typeOfFrame = typeOfFrame;
	}

	/**
	 * Always writes the type tag, a zero id, Fg, the frame type and the stored frameU, which may
	 * be -1 rather than the derived value. TO_SAVE also writes the names, groups and the
	 * material's name and id, so it needs a material to be set.
	 */
	public void toJSon(JSONObject obj,JSonConvertTypeEn atype)
	{
		obj.put("__TYPE__", JSonObjectTypeEn.SOLUTIONS);
		obj.put("__ID__", 0);
		
		obj.put("Fg", fg);
		obj.put("TypeOfFrame", this.typeOfFrame);
		obj.put("FrameU", this.frameU);
		
		if (atype == JSonConvertTypeEn.TO_SAVE)
		{
			obj.put("Name", m_name);
			obj.put("Id", m_Id);
			obj.put("Description", m_description);
			obj.put("Groups", groups);
		
			JSONObject frameMaterialObj = new JSONObject();
			frameMaterialObj.put("Name", frameMaterial.m_name);
			frameMaterialObj.put("Id", frameMaterial.m_Id);
			obj.put("FrameMaterial", frameMaterialObj);
			
		}
	}

}
