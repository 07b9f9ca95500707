/*
 * Holds a project's window solutions, surrounding materials and surrounding solutions in three
 * lists that callers read and edit through this class. Lookups by id scan a list in order and
 * return the first match, or null when there is none. The frame, frame material, glass and
 * surrounding material views are rebuilt on every call by walking the solutions, so they always
 * show the lists as they are at that moment. Replacements keep the replaced entry's position and
 * refuse an id that another entry already uses. clone makes deep copies of all three lists, and
 * toJSon writes them into one JSON object for saving.
 */
package net.dalranor.mproj.project;

import java.util.ArrayList;
import java.util.List;

import net.dalranor.mproj.envelope.Frame;
import net.dalranor.mproj.envelope.FrameMaterial;
import net.dalranor.mproj.envelope.Glass;
import net.dalranor.mproj.envelope.SurroundingMaterial;
import net.dalranor.mproj.envelope.SurroundingSolution;
import net.dalranor.mproj.envelope.WindowSolution;
import net.dalranor.mproj.envelope.den.SurroundingPlacePosEn;
import net.dalranor.mproj.envelope.den.SurroundingPlaceTypeEn;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProjectSolutions implements Cloneable{

		
	/**
	 * All three lists start empty. The setters store the caller's list itself, so later edits made
	 * through this class change that same list.
	 */
	private List<WindowSolution> m_windowSolutions;
	private List<SurroundingMaterial> m_surroundingMaterials;
	private List<SurroundingSolution> m_surroundingSolutions;

	public ProjectSolutions () {
		
		m_windowSolutions = new ArrayList <WindowSolution>();
		m_surroundingMaterials = new ArrayList <SurroundingMaterial>();
		m_surroundingSolutions = new ArrayList <SurroundingSolution>();
			
	}

	/**
	 * Object.clone copies only the list references. Each list is therefore rebuilt from clones of
	 * its elements, so the copy and the original do not share or change the same solution objects.
	 */
	public ProjectSolutions clone () throws CloneNotSupportedException {
		ProjectSolutions obj = (ProjectSolutions)super.clone();
		List<WindowSolution> nwindowSolutions = new ArrayList <WindowSolution>();
		List<SurroundingMaterial> nsurroundingMaterials = new ArrayList <SurroundingMaterial>();
		List<SurroundingSolution> nsurroundingSolutions = new ArrayList <SurroundingSolution>();
	
		for (WindowSolution sol : m_windowSolutions) {
			nwindowSolutions.add(sol.clone());
		}		
		obj.m_windowSolutions = nwindowSolutions;
		for(SurroundingMaterial smat : m_surroundingMaterials) {
			nsurroundingMaterials.add(smat.clone());
		}		
		obj.m_surroundingMaterials = nsurroundingMaterials;
		for(SurroundingSolution ssol : m_surroundingSolutions) {
			nsurroundingSolutions.add(ssol.clone());
		}		
		obj.m_surroundingSolutions = nsurroundingSolutions;
		return obj;
		
	}
	
	public List<WindowSolution> getWindowSolutions() {
		return m_windowSolutions;
	}
	
	public void setWindowSolutions(List<WindowSolution> _windowSolutions) {
		m_windowSolutions = _windowSolutions;
	}

	public List<SurroundingSolution> getSurroundingSolutions() {
		return m_surroundingSolutions;
	}
			
	public void setSurroundingSolutions(List<SurroundingSolution> _surroundingSolutions) {
		this.m_surroundingSolutions = _surroundingSolutions;
	}
	
	public void setSurroundingMaterials(List<SurroundingMaterial> _surroundingMaterials) {
		this.m_surroundingMaterials = _surroundingMaterials;
	}
	
	
	/**
	 * The stored id's equals is called with the code, so a null code never matches and the method
	 * returns null. If two solutions share an id, the earlier one is returned.
	 */
	public WindowSolution getWindowSolutionByCode (String _code) {
		
		for (WindowSolution sol : m_windowSolutions) {
			if (sol.getId().equals(_code)) {
				return sol;
			}
		}
		
		return null;
		
	}
	
	public void addWindowSolution (WindowSolution _windowSolution) {
		
		m_windowSolutions.add(_windowSolution);
		
	}
	
	/**
	 * Frames are joined in list order and are not de-duplicated, so a frame held by two solutions
	 * appears twice.
	 */
	public List<Frame> getFrameSolutions() {
		
		List<Frame> fsol = new ArrayList<Frame>();
		
		for (WindowSolution sol : m_windowSolutions) {
		
			List<Frame> frame_lst = sol.getFrameLst();
			for (Frame frame : frame_lst) {
				fsol.add(frame);
			}
		
		}
		
		return fsol;
		
	}

	/**
	 * Keeps the first material seen for each id. Example: frames using materials with ids A, B, A
	 * give [A, B]. Every frame must have a non-null material, because its id is read.
	 */
	public List<FrameMaterial> getFrameMaterialSolutions() {
		
		List<FrameMaterial> fmsol = new ArrayList<FrameMaterial>();
		
		for (WindowSolution sol : m_windowSolutions) {
		
			List<Frame> frame_lst = sol.getFrameLst();
			for (Frame frame : frame_lst) {
				FrameMaterial fmaterial = frame.getFrameMaterial();
				boolean exists = false;
				for (FrameMaterial mg : fmsol) {
					if (mg.getId().equals(fmaterial.getId())) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					fmsol.add(fmaterial);
				}
			}
		
		}
		
		return fmsol;
		
	}

	/**
	 * Like getFrameSolutions, this returns every glass of every solution, duplicates included.
	 */
	public List<Glass> getGlassSolutions() {
		
		List<Glass> gsol = new ArrayList<Glass>();
		
		for (WindowSolution sol : m_windowSolutions) {
		
			List<Glass> glass_lst = sol.getGlassLst();
			for (Glass glass : glass_lst) {
				gsol.add(glass);
			}
		
		}
		
		return gsol;
		
	}

	

	/**
	 * A glass matches only when its groups equal the given list in the same order (List.equals)
	 * and its name is equal. The size test just skips lists of different length early. Example:
	 * groups [x, y] do not match a glass with groups [y, x].
	 */
	public boolean checkExistingGlass (List<String> _groups, String _name) {

		boolean exists = false;
		List<Glass> glasses = getGlassSolutions();
		for (Glass glass : glasses) {
			if (_groups.size() != glass.getGroups().size()) {
				continue;
			}
			if (!glass.getGroups().equals(_groups)) {
				continue;
			} 
			if (glass.getName().equals(_name)) {
				exists = true;
				break;
			}
		}
		
		return exists;
		
	}

	/**
	 * Hands the swap to every window solution, so it applies across all of them.
	 */
	public void replaceGlass(Glass _oldGlass, Glass _newGlass) {
		
		for (WindowSolution sol : m_windowSolutions) {
			sol.replaceGlass(_oldGlass, _newGlass);
		}
	}
	
	/**
	 * Built from the materials that the surrounding solutions reference, not from the list stored
	 * by setSurroundingMaterials. The first material seen for each id is kept.
	 */
	public List<SurroundingMaterial> getSurroundingMaterials() {
		
		List<SurroundingMaterial> sol_mat = new ArrayList<SurroundingMaterial>();
		
		for (SurroundingSolution solution : m_surroundingSolutions) {
			List<SurroundingMaterial> sol_mat_list = solution.getMaterialLst();
			for (SurroundingMaterial sol_mat_item : sol_mat_list) {
				boolean found = false;
				for (SurroundingMaterial mm: sol_mat) {
					if (mm.getId().equals(sol_mat_item.getId())) {
						found = true;
					}
				}
				if (!found) {
					sol_mat.add(sol_mat_item);					
				}
			}
		}
		
		return sol_mat;
		
	}
	
	public void addSurroundingSolution (SurroundingSolution _surroundingSolution) {
		
		m_surroundingSolutions.add(_surroundingSolution);
		
	}
	
	/**
	 * List.remove drops only the first element equal to the argument and does nothing when there
	 * is none.
	 */
	public void removeSurroundingSolution(SurroundingSolution _solution) {
		m_surroundingSolutions.remove(_solution);
		
	}

	public void removeWindowSolution(WindowSolution _solution) {
		m_windowSolutions.remove(_solution);
		
	}
	
	public SurroundingSolution getSurroundingSolutionByCode (String _code) {
		
		for (SurroundingSolution solution : m_surroundingSolutions) {
			if (solution.getId().equals(_code)) {
				return solution;
			}
		}
		
		return null;
		
	}
	
	/**
	 * Two solutions count as the same when both their names and their groups are equal. The first
	 * one in list order is kept.
	 */
	public List<SurroundingSolution> getDistinctSurroundingSolutions () {
		
		List<SurroundingSolution> dist_sol = new ArrayList<SurroundingSolution>();
		
		for (SurroundingSolution sol : m_surroundingSolutions ) {
			boolean exists = false;
			for (SurroundingSolution dsol : dist_sol) {
				if (dsol.getName().equals(sol.getName()) &&
					dsol.getGroups().equals(sol.getGroups())) {
					exists = true;
				}
			}
			if (!exists) {
				dist_sol.add(sol);
			}
		}
		
		return dist_sol;
		
	}

	/**
	 * Type and position are enum constants compared by identity, and both must match. The result
	 * is an empty list when nothing matches.
	 */
	public List<SurroundingSolution> getSurroundingSolutionByTypePlace (SurroundingPlaceTypeEn _aType, SurroundingPlacePosEn _aPlace) {
		
		List<SurroundingSolution> sol_lst = new ArrayList<SurroundingSolution>();
		
		for (SurroundingSolution solution : m_surroundingSolutions) {
			
			if ((solution.getType() == _aType) &&
				(solution.getPosition() == _aPlace)) {
				
				sol_lst.add(solution);
			}
		}
		
		return sol_lst;

	}

	public List<SurroundingSolution> getSurroundingSolutionByType (SurroundingPlaceTypeEn _aType) {
		
		List<SurroundingSolution> sol_lst = new ArrayList<SurroundingSolution>();
		
		for (SurroundingSolution solution : m_surroundingSolutions) {
			
			if (solution.getType() == _aType) {
				
				sol_lst.add(solution);
			}
		}
		
		return sol_lst;

	}
	
	/**
	 * Changing the id is refused when another solution already uses the new id; keeping the same
	 * id is always allowed. When the change is refused, or no entry has the previous id, the list
	 * stays as it was and nothing reports it.
	 */
	void replaceSurroundingSolution(String _prevSolutionId, SurroundingSolution _newSolution) {
		
		// Check for conflicting ids not considering the edit case

		boolean id_duplicates = false;
		
		if (!_newSolution.getId().equals(_prevSolutionId)) {
			
			for (SurroundingSolution solution : m_surroundingSolutions) {
				
				if (solution.getId().equals(_newSolution.getId())) {
					id_duplicates = true;
				}	
			}
		}
		
		if (!id_duplicates) {
		for (int index=0; index<m_surroundingSolutions.size(); index++) {		
			SurroundingSolution solution = m_surroundingSolutions.get(index);
			if (solution.getId().equals(_prevSolutionId)) {
				// Removing and then inserting at the same index keeps the replaced entry's
				// position. Returning at once stops the loop from running over the list it just
				// changed.
				m_surroundingSolutions.remove(solution);
				m_surroundingSolutions.add(index, _newSolution);
				return;
			}
		}
		}
		
	}
	
	/**
	 * Follows the same rules as replaceSurroundingSolution, applied to the window solution list.
	 */
	void replaceWindowSolution(String _prevSolutionId, WindowSolution _newSolution) {
		
		// Check for conflicting ids not considering the edit case

		boolean id_duplicates = false;
		
		if (!_newSolution.getId().equals(_prevSolutionId)) {
			
			for (WindowSolution solution : m_windowSolutions) {
				
				if (solution.getId().equals(_newSolution.getId())) {
					id_duplicates = true;
				}	
			}
		}
		

		if (!id_duplicates) {
		for (int index=0; index<m_windowSolutions.size(); index++) {		
			WindowSolution solution = m_windowSolutions.get(index);
			if (solution.getId().equals(_prevSolutionId)) {
				m_windowSolutions.remove(solution);
				m_windowSolutions.add(index, _newSolution);
				return;
			}
		}
		}
		
	}

	
	/**
	 * Each element writes itself into its own object using the same conversion type. An empty list
	 * leaves its key out entirely, so a reader must treat a missing key as an empty list. This
	 * container is always written with id 0.
	 */
	public void toJSon(JSONObject obj, JSonConvertTypeEn type) {
		
		obj.put("__TYPE__", JSonObjectTypeEn.SOLUTIONS);
		obj.put("__ID__", 0);
		
		JSONArray windowSolutionsArray = new JSONArray();
		for (WindowSolution windowSolution : m_windowSolutions) {
			JSONObject windowSolutionObj = new JSONObject();
			windowSolution.toJSon(windowSolutionObj, type);
			windowSolutionsArray.add(windowSolutionObj);
		}
		if (!windowSolutionsArray.isEmpty()) {
			obj.put("WindowSolutions", windowSolutionsArray);
		}
		
		JSONArray surroundingMaterialsArray = new JSONArray();
		for (SurroundingMaterial surroundingMaterial : m_surroundingMaterials) {
			JSONObject surroundingMaterialObj = new JSONObject();
			surroundingMaterial.toJSon(surroundingMaterialObj, type);
			surroundingMaterialsArray.add(surroundingMaterialObj);
		}
		if (!surroundingMaterialsArray.isEmpty()) {
			obj.put("SurroundingMaterials", surroundingMaterialsArray);
		}
		
		JSONArray surroundingSolutionArray = new JSONArray();
		for (SurroundingSolution surroundingSolution : m_surroundingSolutions) {
			JSONObject surroundingSolutionObj = new JSONObject();
			surroundingSolution.toJSon(surroundingSolutionObj, type);
			surroundingSolutionArray.add(surroundingSolutionObj);
		}
		
		if (!surroundingSolutionArray.isEmpty()) {
			// This key is singular, unlike the keys of the other two lists.
			obj.put("SurroundingSolution", surroundingSolutionArray);
		}
		
		
	}
	/**
	 * True exactly when getWindowSolutionByCode finds a solution with that id.
	 */
	public boolean hasWindowSolution(String code) {
		WindowSolution solution = getWindowSolutionByCode(code);
		if(solution != null) {
			return true;
		}
		return false;
	}

	public boolean hasSurroundingSolution(String code) {
		SurroundingSolution solution = getSurroundingSolutionByCode(code);
		if(solution != null) {
			return true;
		}
		return false;
	}

}
