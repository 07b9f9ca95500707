/*
 * Tracks edits to a base unit and offers to carry them over to that unit's improvement measures.
 * setBaseUnit takes a JSON snapshot of the base unit. update later takes a second snapshot,
 * computes the difference with diffStamp, and for each improvement measure removes from that
 * difference whatever the measure has already changed itself, using stripElementDiff. If some
 * measure would still receive changes and a shell is set, the user is asked, and on yes each
 * measure applies its remaining changes through updateFromJSon. Differences are JSON objects keyed
 * like the snapshots; array items are matched by __ID__, and removals are marked with __DEL__.
 */
package net.dalranor.mproj.project;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class UnitsDiffkernel {

	static boolean m_print = true;
	
	/**
	 * Pairs an improvement measure with the changes to apply to it. As an inner class, each
	 * instance belongs to a UnitsDiffkernel.
	 */
	public class ObjectDiff {
		
		public Unit m_unit;
		
		public JSONObject m_changes;
		
		public ObjectDiff() {
			m_unit = null;
			m_changes = new JSONObject();
		}
	}
	
	/**
	 * Snapshot taken in setBaseUnit. It stays null until then, and also when the unit is an
	 * improvement measure; in both cases update does nothing.
	 */
	JSONObject m_baseStamp;
	
	Unit m_baseUnit;
	
	Shell m_windowShell;
	
	public UnitsDiffkernel () {
		
		m_baseStamp = null;
		m_baseUnit = null;
		m_windowShell = null;
	}
	
	/*
	 *  Changes returns only the differences between two objects with item __ID__.
	 *  When item is removed the field __DEL__ is added with value true
	 *  When all fields in an object have no difference no object will be returned
	 *  When there are no differences the json object is empty
	 *
	 */
	
	public JSONObject diffStamp (JSONObject base, JSONObject changed) {
		
		// Example: base {__ID__:1, __TYPE__:U, a:1, b:2} and changed {__ID__:1, __TYPE__:U, a:1,
		// b:3, c:4} give {b:3, c:4, __ID__:1, __TYPE__:U}. __ID__ and __TYPE__ are compared like
		// any other field and are put back only at the end, when something differs.
		JSONObject jsonRes = new JSONObject();
		
		Iterator iter = base.entrySet().iterator();
						        
		while (iter.hasNext()) {
			
			Map.Entry entry = (Map.Entry)iter.next();
			
			// Difference processing
				
			if (changed.containsKey(entry.getKey())) {
				
				// Check particular fields
				
				Object value_changed = changed.get(entry.getKey());
				// A field that became null on the changed side is reported as null only if it held
				// a value before.
				if (value_changed == null) {
					
					if (entry.getValue() != null) {
						jsonRes.put(entry.getKey(), null);
					}
					
				}
				else if (value_changed instanceof JSONObject) {
					
					// A nested object that was null in the base is reported whole. Otherwise only
					// its own diff is kept, and only when that diff is not empty.
					if (entry.getValue() == null) {
						jsonRes.put(entry.getKey(), value_changed);
					}
					else {
						JSONObject int_changes = diffStamp((JSONObject)entry.getValue(), (JSONObject)value_changed);
						if (!int_changes.isEmpty()) {
							jsonRes.put(entry.getKey(), int_changes);
						}
					}
				}
				else if (value_changed instanceof JSONArray) {
					
					// Array values on both sides must hold JSON objects with an Integer __ID__,
					// and elements are paired by that id, not by position. A changed pair
					// contributes its diff. A base element with no partner comes back as a full
					// copy flagged __DEL__. Elements found only in the changed array are appended
					// whole.
					JSONArray changed_arr = new JSONArray();
					Iterator iarr_base = ((JSONArray)entry.getValue()).iterator();
					while (iarr_base.hasNext()) {
						JSONObject base_elm = (JSONObject)iarr_base.next();
						int base_id = (Integer)base_elm.get("__ID__");
						JSONObject changed_elm = getJSONObjectById((JSONArray)value_changed, base_id);
						if (changed_elm != null) {
							JSONObject item_changes = diffStamp(base_elm, changed_elm);
							if (!item_changes.isEmpty()) {
								changed_arr.add(item_changes);
							}
						}
						else {
							// When not found it will be deleted
							JSONObject base_elm2 = (JSONObject)base_elm.clone();
							base_elm2.put("__DEL__", true);
							changed_arr.add(base_elm2);
						}
					}
		
					JSONArray new_array = getJSONNewArray((JSONArray)entry.getValue(),(JSONArray)value_changed);
					if (!new_array.isEmpty()) {
						changed_arr.addAll(new_array);
					}
					
					if (!changed_arr.isEmpty()) {
						jsonRes.put(entry.getKey(), changed_arr);
					}
					
				}
				else {
					// Simple objects compare direct and add changed value
					if (!value_changed.equals(entry.getValue())) {
						jsonRes.put(entry.getKey(), value_changed);
					}
				}
				
				
			}
			else {
				// Field missing in the changed object: mark it as deleted
				
				Object valueBase = entry.getValue();

				// A simple value missing from the changed side produces no entry, so only objects
				// and arrays report deletions.
				if (valueBase instanceof JSONObject) {
					// Add a deleted object
					JSONObject obj = (JSONObject)((JSONObject)entry.getValue()).clone();
					obj.put("__DEL__", true);
					jsonRes.put(entry.getKey(), obj);
				}
				else if (valueBase instanceof JSONArray) {
					
					JSONArray array = new JSONArray();
					Iterator iarr_base = ((JSONArray)entry.getValue()).iterator();
					while (iarr_base.hasNext()) {
						// clone makes a shallow copy of the map, so adding __DEL__ leaves the base
						// snapshot untouched while nested values stay shared.
						JSONObject sobj = (JSONObject)((JSONObject)iarr_base.next()).clone();
						sobj.put("__DEL__", true);
						array.add(sobj);
					}
					jsonRes.put(entry.getKey(), array);
				}
				
			}
    	
		}
		
		// Go search for added fields
		
		JSONObject newFields = getJSONNewFields(base, changed);
		if (!newFields.isEmpty()) {
			// When there are new fields, add to diff
			Iterator iternf = newFields.entrySet().iterator();
	        	while (iternf.hasNext()) {
	        	
	        		Map.Entry entry = (Map.Entry)iternf.next();
	        		// Add the changed new field to the result
	        		jsonRes.put(entry.getKey(), entry.getValue());
	        	}
		}
		
		if (!jsonRes.isEmpty()) {
			jsonRes.put("__ID__", base.get("__ID__"));
			jsonRes.put("__TYPE__", base.get("__TYPE__"));
		}
		
		return jsonRes;
	
	}

	/**
	 * Returns the first element whose __ID__ equals id. Every element must carry an Integer
	 * __ID__.
	 */
	private JSONObject getJSONObjectById(JSONArray array, int id) {
		Iterator iter = array.iterator();
		while (iter.hasNext()) {
			
			JSONObject obj = (JSONObject)iter.next();
			if (((Integer)obj.get("__ID__")).intValue() == id) {
				return obj;
			}
		}
		return null;
	}

	/*
	 * Get a new array with object new in the changed list
	 *
	 */
	
	private JSONArray getJSONNewArray(JSONArray baseList, JSONArray changedList) {
		
		JSONArray ret_array = new JSONArray();
		
		Iterator iter1 = changedList.iterator();
		while (iter1.hasNext()) {
			JSONObject changedObj = (JSONObject)iter1.next();
			JSONObject baseObj = getJSONObjectById(baseList, (Integer)changedObj.get("__ID__"));
			if (baseObj==null) {
				ret_array.add(changedObj);
			}
		}
		
		return ret_array;
		
	}
	
	/**
	 * Collects the keys present only in the changed object, with their values as they are.
	 */
	private JSONObject getJSONNewFields(JSONObject base, JSONObject changed) {
		
		JSONObject retObj = new JSONObject();
		
		Iterator iter = changed.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			if (!base.containsKey(entry.getKey())) {
				retObj.put(entry.getKey(), entry.getValue());
			}
		}
		
		return retObj;
	}
	
	public void setBaseUnit (Unit unit, Shell shell) {
		
		m_baseUnit = unit;
		m_windowShell = shell;

		// Improvement measures get no stamp, so update then does nothing for them.
		if (!m_baseUnit.mIsImprovementMeasure) { 
		
			m_baseStamp = new JSONObject();
			m_baseUnit.toJSon(m_baseStamp, JSonConvertTypeEn.TO_SAVE);
			
		}
			
	}
	
	public void update() {

		if (m_baseStamp!=null) {
			
			// Obtem as alterações
			
			JSONObject afterDiff = new JSONObject();
			m_baseUnit.toJSon(afterDiff, JSonConvertTypeEn.TO_SAVE);

			JSONObject changes = diffStamp(m_baseStamp, afterDiff);
			
			Project project = m_baseUnit.getProject();
			
			 if (!changes.isEmpty()) {
			 
				List<ObjectDiff> improvLstBaseChanges = new ArrayList<ObjectDiff>();
				 
			 	List<Unit> improvments = project.getImprovementMeasuresForUnit(m_baseUnit);
			 	
				 // We have changes!!!

			 	for (Unit imp : improvments) {
			 		
			 		// Generate the difference for the improvement against the base
			 		
			 		JSONObject impStamp = new JSONObject();
			 		// Improvements are stamped with TO_SAVE, the same format as the base.
			 		imp.toJSon(impStamp, JSonConvertTypeEn.TO_SAVE);
			 		// Diffing the same base stamp against the improvement shows what the
			 		// improvement already differs in. stripElementDiff then drops those fields
			 		// from the base changes, so the measure's own edits are not overwritten.
			 		JSONObject impChanges = diffStamp(m_baseStamp, impStamp);
			 		
			 		ObjectDiff finalDiff = new ObjectDiff();
			 		finalDiff.m_unit = imp;
			 		
			 		// Calculate in the difference the elements in the changes which are not already reflected in the base difference
			 		
			 		stripElementDiff (impChanges, changes, finalDiff.m_changes);
			 		
			 		if (!finalDiff.m_changes.isEmpty()) {
			 			improvLstBaseChanges.add(finalDiff);
			 		}
			 		
			 	}
			 	
			 	if (improvLstBaseChanges.size() > 0) {
			 		
			 		// Without a window the improvements are left unchanged
			 		int resp = SWT.NO;
			 		
			 		if (m_windowShell!=null) {
				        resp = GUIAux.showQuestionMessage(m_windowShell,
						        						  "Alterações",
				        						      "Quer alterar igualmente as medidas de melhoria?",
				        						      SWT.YES | SWT.NO
				              );
			 		}
			 		
			 		// Only a yes reply applies the changes. The base stamp is not refreshed here,
			 		// so a later update diffs against the same snapshot taken in setBaseUnit.
			 		if (resp ==SWT.YES) {
			 			for (ObjectDiff diff : improvLstBaseChanges ) {    			
			 				diff.m_unit.updateFromJSon(diff.m_changes);
			 			}
			 		}
			 	}

			 }

			 
			
		}
	}
	
	/**
	 * Fills target through stripObject. Because target collects the result, pass a fresh empty
	 * object.
	 */
	public void stripElementDiff (JSONObject baseDiff, JSONObject changes, JSONObject target) {
		
		stripObject(baseDiff, changes, target);
		
	}

	/**
	 * Copies into target the parts of changes that baseDiff does not already touch. A nested
	 * object is searched recursively, or kept whole when baseDiff lacks the key or holds null
	 * there. Array elements are matched by __ID__ and searched recursively, and unmatched elements
	 * are kept whole. A simple value is kept only when baseDiff lacks the key. Example: changes
	 * {a:5, b:7, __ID__:1, __TYPE__:U} with baseDiff {a:9, __ID__:1, __TYPE__:U} give {b:7,
	 * __ID__:1, __TYPE__:U}.
	 */
	public void stripObject (JSONObject baseDiff, JSONObject changes, JSONObject target) {
		
		Iterator iter = changes.entrySet().iterator();
		while (iter.hasNext()) {
			
			// Check the difference for each field
			
			Map.Entry entry = (Map.Entry)iter.next();
			String key = (String)entry.getKey();
			
			// Esta tudo verificado cada campo. Alguns logo adicionados
			
			if (entry.getValue() instanceof JSONObject) {
				
				if (baseDiff.containsKey(key)) {
				
					JSONObject baseObject = (JSONObject)baseDiff.get(key);
					if (baseObject==null) {
						
						if (!((JSONObject)entry.getValue()).isEmpty()) {
							target.put(entry.getKey(), entry.getValue());
						}
						
					}
					else {
						JSONObject nobj = new JSONObject();
						stripObject(baseObject, (JSONObject)entry.getValue(), nobj);
						if (!nobj.isEmpty()) {
							target.put(entry.getKey(), nobj);
						}
					}
				}
				else {
					target.put(entry.getKey(), entry.getValue());
				}
				
			}
			else if (entry.getValue() instanceof JSONArray) {
				
				if (baseDiff.containsKey(key)) {
					JSONArray array = (JSONArray)baseDiff.get(key);
					JSONArray narray = new JSONArray();
					Iterator iterator = ((JSONArray)entry.getValue()).iterator();
					while (iterator.hasNext()) {
						
						JSONObject changesObject = (JSONObject)iterator.next();
						JSONObject baseObject = getObjectInArray(array, (Integer)changesObject.get("__ID__"));
						
						if (baseObject != null) {
							JSONObject nobj = new JSONObject();
							stripObject(baseObject, changesObject, nobj);
							if (!nobj.isEmpty())
								narray.add(nobj);
						}
						else {
							narray.add(changesObject);							
						}
						
					}
					if (!narray.isEmpty()) {
						target.put(entry.getKey(), narray);
					}
				}
				else {
					target.put(entry.getKey(), entry.getValue());
				}
			}
			else {
				if (!baseDiff.containsKey(key)) {
					target.put(entry.getKey(), entry.getValue());				
				}
			}
			
		}
		
		// __ID__ and __TYPE__ are skipped above whenever baseDiff also has them, so they are put
		// back here to keep the result addressable. An empty target stays empty.
		if (!target.isEmpty()) {
			if (changes.containsKey("__ID__")) {
				target.put("__ID__", changes.get("__ID__"));
			}
			if (changes.containsKey("__TYPE__")) {
				target.put("__TYPE__", changes.get("__TYPE__"));
			}
		}
		
	}

	/**
	 * Unlike getJSONObjectById, this skips elements that have no __ID__ instead of failing on
	 * them.
	 */
	public JSONObject getObjectInArray(JSONArray _array, int _id) {
		
		Iterator iter = _array.iterator();
		while (iter.hasNext()) {
			JSONObject obj = (JSONObject)iter.next();
			if (obj.containsKey("__ID__")) {
				int id =  (Integer)obj.get("__ID__");
				if (id == _id) {
					return obj;
				}
			}
		} 
		return null;
	}

	public void assertAreEqual(Unit base, Unit improvement) {
		
		JSONObject baseObj = new JSONObject();
		base.toJSon(baseObj, JSonConvertTypeEn.TO_SAVE);
		
		JSONObject impObj = new JSONObject();
		improvement.toJSon(impObj, JSonConvertTypeEn.TO_SAVE);
		
		diffStamp(baseObj, impObj);
		
	}
	
	
}
