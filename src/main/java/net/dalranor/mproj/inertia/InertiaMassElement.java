/*
 * Describes one element that contributes mass to an Inertia: its area, mass per area, type and
 * coefficient, plus the text formulas beside them. Each instance carries a numeric id, drawn from
 * a shared static counter. Inertia uses that id to match JSON updates to existing elements. toJSon
 * writes the fields with the id under __ID__, and updateFromJSon reads them back, moving the
 * counter past any loaded id.
 */
package net.dalranor.mproj.inertia;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.dalranor.mproj.inertia.den.InertiaElementTypeEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;

import org.json.simple.JSONObject;

public class InertiaMassElement  extends DescriptionObject implements Cloneable
{
	public double  area = 0;
	public String  areaFormula = "";
	/**
	 * Selects the cap in InertiaData.getMaxInertiaMass; this default type gets the 150 cap.
	 */
	public InertiaElementTypeEn elementType = InertiaElementTypeEn.LAJE_TECTO;
	public double  mass = 100;		// kg/m2;
	public String  massFormula = "";
	/**
	 * Multiplies area times capped mass in InertiaData.getInertiaLt; a value of 1 leaves that
	 * product unchanged.
	 */
	public double  coeff = 1;
	/**
	 * Key used by Inertia.getMassElementByCode and written as __ID__.
	 */
	public int m_objectNumberId = 0;
	
	/**
	 * Shared counter for new ids; it is never reset, and ids loaded from JSON move it past
	 * themselves, so a later new element gets an id not yet in use.
	 */
	public static int s_inertiaElementNumber = 0;
	
	public InertiaMassElement()
	{
		// Post-increment: the first element built gets 0 and the counter moves to 1.
		m_objectNumberId = s_inertiaElementNumber++;
	}
	
	@Override
	public InertiaMassElement clone() throws CloneNotSupportedException 
	{
		// super.clone copies the fields declared here one by one and leaves the counter alone, so
		// the copy has the same id as the original. Inertia.clone relies on this to keep its ids
		// matching.
		InertiaMassElement obj = (InertiaMassElement)super.clone();
		obj.m_objectNumberId = m_objectNumberId;
		return obj;
	}	
	
	public void toJSon(JSONObject obj, JSonConvertTypeEn atype)
	{
		// Values are boxed, so the int id becomes an Integer and the doubles become Double. These
		// are exactly the types updateFromJSon casts back to.
		obj.put("__TYPE__",	JSonObjectTypeEn.INERTIA_ELEMENT);
		obj.put("__ID__",				m_objectNumberId);	
        obj.put("Id",					m_Id);
        obj.put("Area",					area);
        obj.put("AreaFormula",			areaFormula);
        obj.put("ElementType",			elementType);
        obj.put("Mass",					mass);
        obj.put("MassFormula",			massFormula);
        obj.put("Coeff",		        coeff);
        
        // As in Inertia.toJSon, the name and description go out only when saving.
        if(atype == JSonConvertTypeEn.TO_SAVE)
        {
        	obj.put("Name",         m_name);
        	obj.put("Description",  m_description);
        }
	}
	
	public void updateFromJSon(JSONObject json)  
	{  
	    Set set = json.entrySet();  
	    Iterator iter = set.iterator();  
	    Map.Entry entry = null;  
	    while(iter.hasNext()){  
	        entry = (Map.Entry)iter.next();  
	        final String key = (String)entry.getKey();
	        // Keys not listed here, such as __TYPE__ and __DEL__, fall through and are skipped.
	        switch(key)
	        {
	        case "__ID__":
	        	// Example: loading id 12 while the counter is 5 sets the counter to 13, so the
	        	// next constructed element gets 13. Loading 3 leaves the counter at 5.
	        	m_objectNumberId = ((Integer) entry.getValue()).intValue();
	        	if(m_objectNumberId >= s_inertiaElementNumber)
	        		s_inertiaElementNumber = m_objectNumberId + 1;
	        	break;
	        	
	        case  "Name":            
	        	m_name = (String) entry.getValue();
	        	break;
	        
	        case "Description":
	            m_description = (String) entry.getValue();
	            break;  
	            
	        case "Id":            
	            m_Id       = (String) entry.getValue();
	            break;
	        
	        case "Area":            
	            // Area, Mass and Coeff must arrive as Double, as toJSon boxes them; another number
	            // type throws ClassCastException.
	            area            = ((Double) entry.getValue()).doubleValue();
	            break;    
	            
	        case "AreaFormula":            
	        	areaFormula     = (String)  entry.getValue();
	            break;    
	            
	        case "ElementType":            
	        	// The cast needs the enum object itself, as toJSon stores it.
	        	elementType     = (InertiaElementTypeEn) entry.getValue();
	            break;    
	            
	        case "Mass":            
	        	mass            = ((Double) entry.getValue()).doubleValue();
	            break;    
	            
	        case "MassFormula":            
	        	massFormula     = (String)  entry.getValue();
	            break;    
	            
	        case "Coeff":            
	        	coeff            = ((Double) entry.getValue()).doubleValue();
	            break;    	      
	            
	        }
	    }  	
	}  
	
	/**
	 * @return the area
	 */
	public double getArea() {
		return area;
	}
	/**
	 * @param area the area to set
	 */
	public void setArea(double area) {
		this.area = area;
	}
	/**
	 * @return the areaFormula
	 */
	public String getAreaFormula() {
		return areaFormula;
	}
	/**
	 * @param areaFormula the areaFormula to set
	 */
	public void setAreaFormula(String areaFormula) {
		this.areaFormula = areaFormula;
	}
	/**
	 * @return the elementType
	 */
	public InertiaElementTypeEn getElementType() {
		return elementType;
	}
	/**
	 * @param elementType the elementType to set
	 */
	public void setElementType(InertiaElementTypeEn elementType) {
		this.elementType = elementType;
	}
	/**
	 * @return the mass
	 */
	public double getMass() {
		return mass;
	}
	/**
	 * @param mass the mass to set
	 */
	public void setMass(double mass) {
		this.mass = mass;
	}
	/**
	 * @return the massFormula
	 */
	public String getMassFormula() {
		return massFormula;
	}
	/**
	 * @param massFormula the massFormula to set
	 */
	public void setMassFormula(String massFormula) {
		this.massFormula = massFormula;
	}
	/**
	 * @return the coeff
	 */
	public double getCoeff() {
		return coeff;
	}
	/**
	 * @param coeff the coeff to set
	 */
	public void setCoeff(double coeff) {
		this.coeff = coeff;
	}	
}
