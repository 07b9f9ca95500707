/*
 * Holds the inertia settings of one Unit. The result comes either from a set of yes/no answers or
 * from a list of mass elements. toJSon writes the settings and the elements into a JSONObject.
 * updateFromJSon applies a possibly partial object back, matching elements by their numeric id to
 * add, update or delete them. getInertia passes the whole object to InertiaData.calculateInertia,
 * which reads the flags, the elements and the area from getFractionArea. clone copies the element
 * list deeply but keeps the same Unit reference.
 */
package net.dalranor.mproj.inertia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;
import net.dalranor.mproj.project.den.UnitTypeEn;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Inertia  extends DescriptionObject implements Cloneable 
{
		
	/**
	 * Elements are found by m_objectNumberId in getMassElementByCode, so ids should be distinct.
	 * getElementLst exposes this live list, and setElementLst replaces the reference without
	 * copying.
	 */
	public List<InertiaMassElement> elementLst   	= new ArrayList<InertiaMassElement> ();		
	/**
	 * When true, calculateInertia uses the answer flags below through getTableInertia. When false,
	 * it computes Lt from elementLst.
	 */
	public boolean isHarcoded 				      	= true;
	/**
	 * Returned as the result only when isHarcoded and m_userDefined are both true.
	 */
	public InertiaEn hardInertia           	  	= InertiaEn.MEAN;
	/**
	 * getFractionArea dereferences this, so with no unit set the computed path throws
	 * NullPointerException.
	 */
	public Unit mUnit                            = null;
	
	/* questions */
	public boolean m_weakRoof           = false;
	/**
	 * The weak and strong answers are read by InertiaData.getTableInertia only on the hardcoded
	 * path. They need not agree with each other, because any mixed combination resolves to MEAN.
	 */
	public boolean m_weakFloor          = false;
	public boolean m_weakWall           = false;
	public boolean m_strongFloorRoof    = false;
	public boolean m_strongRoofSurface  = false;
	public boolean m_strongFloorSurface = false;
	public boolean m_strongInteriorWall = false;
	public boolean m_strongExternalWall = false;
	public boolean m_strongInternalWall = false;
	
	
	
	public Inertia(final Unit unit)
	{
		mUnit = unit;
	}
	
	@Override
	public Inertia clone() throws CloneNotSupportedException 
	{
		// super.clone copies fields shallowly, so without the rebuilt list the copy would share
		// and change the same elementLst. mUnit stays shared.
		Inertia obj = (Inertia)super.clone();
		
		List<InertiaMassElement> nelementLst = new ArrayList<InertiaMassElement> ();
		// Each element clone keeps its m_objectNumberId, so the copy's ids match the original's.
		for(InertiaMassElement item : elementLst)
			nelementLst.add(item.clone());
		
		obj.elementLst = nelementLst;
		return obj;
	}
	
	public void setParent(Unit aUnit)
	{
		mUnit = aUnit;		
	}
	
	@SuppressWarnings("unchecked")	
	public void toJSon(JSONObject obj, JSonConvertTypeEn atype)
	{
		// Enum values are stored as objects, not strings. updateFromJSon casts HardInertia
		// straight back to InertiaEn, so it accepts only maps that hold the enum object as written
		// here.
		obj.put("__TYPE__",	JSonObjectTypeEn.INERTIA);	
        obj.put("Id",		m_Id);
        obj.put("IsHarcoded",          isHarcoded);
        obj.put("HardInertia",         hardInertia);
        obj.put("UserDefined",         m_userDefined);
        obj.put("WeakRoof",            m_weakRoof);
        obj.put("WeakFloor",           m_weakFloor);
        obj.put("WeakWall",            m_weakWall);
        obj.put("StrongFloorRoof",     m_strongFloorRoof);
        obj.put("StrongRoofSurface",   m_strongRoofSurface);
        obj.put("StrongFloorSurface",  m_strongFloorSurface);
        obj.put("StrongInteriorWall",  m_strongInteriorWall);
        obj.put("StrongExternalWall",  m_strongExternalWall);
        obj.put("StrongInternalWall",  m_strongInternalWall);
        
        // inertia element lst
        JSONArray inertiaElementArray = new JSONArray();         
        for(InertiaMassElement massElement : elementLst)
        {
        	JSONObject  elmObj = new JSONObject();
        	massElement.toJSon(elmObj, atype);
        	inertiaElementArray.add(elmObj);  		
        }
        // An empty list writes no key, and updateFromJSon then leaves the receiver's existing list
        // untouched.
        if(!inertiaElementArray.isEmpty())			
        	obj.put("_elementLst_", inertiaElementArray);
        
        // Name and Description go out only for TO_SAVE. Other conversion types carry the id and
        // the settings alone.
        if(atype == JSonConvertTypeEn.TO_SAVE)
        {
        	obj.put("Name",      m_name);
        	obj.put("Description", m_description);
        }        
	}	
	
	/**
	 * Applies only the keys present. Unknown keys such as __TYPE__ are ignored, and absent keys
	 * keep their current value. Each value must have the type toJSon wrote, or the casts throw
	 * ClassCastException.
	 */
	public void updateFromJSon(JSONObject json)  
    {  
        Set set = json.entrySet();  
        Iterator iter = set.iterator();  
        Map.Entry entry = null;  
        while(iter.hasNext()){  
            entry = (Map.Entry)iter.next();  
            final String key = (String)entry.getKey();
            switch(key)
            {
            case  "Name":            
            	m_name = (String) entry.getValue();
            	break;
            
            case "Description":
                m_description = (String) entry.getValue();
                break;  
                
            case "Id":            
                m_Id       = (String) entry.getValue();
                break;
                
            case "IsHarcoded":            
                isHarcoded  = ((Boolean) entry.getValue()).booleanValue();
                break;
                
            case "HardInertia":            
                hardInertia = (InertiaEn) entry.getValue();
                break;
            
            case "UserDefined":            
                m_userDefined = ((Boolean) entry.getValue()).booleanValue();
                break;
            
            case "WeakRoof":            
                m_weakRoof = ((Boolean) entry.getValue()).booleanValue();
                break;
                
            case "WeakFloor":            
                m_weakFloor = ((Boolean) entry.getValue()).booleanValue();
                break;
                
            case "WeakWall":            
                m_weakWall = ((Boolean) entry.getValue()).booleanValue();
                break;
           
            case "StrongFloorRoof":            
                m_strongFloorRoof    = ((Boolean) entry.getValue()).booleanValue();
                break;
                
            case "StrongRoofSurface":            
                m_strongRoofSurface  = ((Boolean) entry.getValue()).booleanValue();
                break;
                
            case "StrongFloorSurface":            
            	m_strongFloorSurface = ((Boolean) entry.getValue()).booleanValue();
                break;
            
            case "StrongInteriorWall":            
            	m_strongInteriorWall = ((Boolean) entry.getValue()).booleanValue();
                break;
            
            case "StrongExternalWall":            
            	m_strongExternalWall = ((Boolean) entry.getValue()).booleanValue();
                break;
            
            case "StrongInternalWall":            
            	m_strongInternalWall = ((Boolean) entry.getValue()).booleanValue();
                break;
            
            case "_elementLst_":		
                final JSONArray array = (JSONArray) entry.getValue();
                Iterator iter_arr = array.iterator();
                while(iter_arr.hasNext()){  
                   JSONObject elm_obj = (JSONObject)iter_arr.next();
                   // __ID__ must be an Integer. It is the m_objectNumberId used to find the
                   // existing element.
                   int elm_id = ((Integer) elm_obj.get("__ID__")).intValue();
                   boolean toDelete = false;
                   // Only the presence of __DEL__ counts; its value is never read.
                   if(elm_obj.containsKey("__DEL__"))
                	   toDelete = true;
                   
                   InertiaMassElement imelm = getMassElementByCode(elm_id);
                   if(!toDelete)
                   {	                      
                	   // An unknown id creates a new element. It first takes the next counter id,
                	   // then adopts the JSON __ID__ in updateFromJSon. Example: an entry with
                	   // __ID__ 7 and no element 7 appends a new element whose id becomes 7.
                	   if(imelm == null)
                       {
                    	   imelm = new InertiaMassElement();
                    	   addMassElement(imelm);
                       }
                       imelm.updateFromJSon(elm_obj);
                   }
                   else                   
                   {
                	   // Deleting an id that is not in the list does nothing.
                	   if(imelm != null)
                		   removeMassElement(imelm);
                   }
                };
                break;                
            }
        }  	
    }  

	public void addMassElement(InertiaMassElement element)
	{
		elementLst.add(element);
	}
	
	public List<InertiaMassElement> getElementLst() {
		return elementLst;
	}
	
	/**
	 * Linear search that returns the first element with that id, or null when none matches.
	 */
	public InertiaMassElement getMassElementByCode(int _code)
	{
		for(InertiaMassElement elm : elementLst)
		{
			if(elm.m_objectNumberId == _code)
				return elm;
		}
		return null;		
	}

	public void setElementLst(List<InertiaMassElement> elementLst) {
		this.elementLst = elementLst;
	}

	public boolean isHarcoded() {
		return isHarcoded;
	}

	public void setHarcoded(boolean isHarcoded) {
		this.isHarcoded = isHarcoded;
	}

	public InertiaEn getHardInertia() {
		return hardInertia;
	}

	public void setHardInertia(InertiaEn hardInertia) {
		this.hardInertia = hardInertia;
	}

	/**
	 * @return the mUnit
	 */
	public Unit getUnit() {
		return mUnit;
	}	
	
	public void removeMassElement(InertiaMassElement aElement)
	{
		elementLst.remove(aElement);		
	}
	
	public void replaceMassElement(InertiaMassElement prevElm, InertiaMassElement newElm)
	{
		// indexOf compares with equals. Removing and then inserting at the same index keeps the
		// element's position. If prevElm is absent, the list is unchanged.
		int index = elementLst.indexOf(prevElm);
		if(index != -1)
		{
			elementLst.remove(index);
			elementLst.add(index, newElm);
		}
	}
	
	/**
	 * Recomputed on each call from the current flags and elements; nothing is cached.
	 */
	public InertiaEn getInertia()
	{
		return InertiaData.calculateInertia(this);
	}
	
	/**
	 * This is the denominator of Lt in InertiaData.getInertiaLt. EHSC units use getArea, and every
	 * other type uses getPrincipalArea.
	 */
	public double getFractionArea()
	{
		if(mUnit.getUnitType()== UnitTypeEn.EHSC)
			return mUnit.getArea();
		
		return mUnit.getPrincipalArea();		
	}
}
