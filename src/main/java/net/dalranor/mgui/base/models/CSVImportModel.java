/*
 * Holds the options of a CSV import as bean-style properties, and each setter reports its change
 * through firePropertyChange so bound views can update. There are three process modes: new, update
 * and other. Turning a mode on clears the other two and resets every category to be imported, with
 * New or Update picked for all of them. Each category (Room, NHSpaces, Window, Surr, LTB, Ilum)
 * has an import toggle and a New/Update pair kept as opposites. Each category also has a derived
 * FieldsEnabled flag that has no field of its own, so its events are fired by hand wherever one of
 * its inputs changes.
 */
package net.dalranor.mgui.base.models;

import java.util.ArrayList;
import java.util.List;

public class CSVImportModel extends ModelObject {
	/**
	 * MODEL FOR A ENVELOPE SOLUTION MAPPING!
	 */
	public class EnvelopeSolutionModel extends ModelObject {
		/**
		 * These fields are public, so writing them directly skips the change events that the
		 * setters fire.
		 */
		public String csvSolutionName = "";
		public String csvSolutionType = "";
		public String attrSolutionName = "";
		
		public String getCsvSolutionName() {
			return this.csvSolutionName;
		}
		public void setCsvSolutionName(String value) {
			String old = this.csvSolutionName;
			this.csvSolutionName = value;
			firePropertyChange("csvSolutionName", old, value);
		}
		public String getCsvSolutionType() {
			return csvSolutionType;
		}
		public void setCsvSolutionType(String value) {
			String old = this.csvSolutionType;
			this.csvSolutionType = value;
			firePropertyChange("csvSolutionType", old, value);
		}
		public String getAttrSolutionName() {
			return attrSolutionName;
		}
		public void setAttrSolutionName(String value) {
			String old = this.attrSolutionName;
			this.attrSolutionName = value;
			firePropertyChange("attrSolutionName", old, value);
		}
	}
	
	private boolean importFileDefined  = false;
	
	/**
	 * The initial values match new mode: every category imported, New true and Update false, which
	 * is the same state enableFields(false) produces.
	 */
	private boolean isNewProcess = true;
	private boolean isUpdateProcess = false;
	private boolean isOtherProcess = false;
	
	/**
	 * Process data has no New/Update pair and no derived flag; enableFields only resets it to
	 * true.
	 */
	private boolean importProcessData = true;
	
	private boolean importRoomData = true;
	private boolean importRoomDataNew = true;
	private boolean importRoomDataUpdate = false;
	
	private boolean importNHSpacesData = true;
	private boolean importNHSpacesDataNew = true;
	private boolean importNHSpacesDataUpdate = false;
	
	private boolean importWindowData = true;
	private boolean importWindowDataNew = true;
	private boolean importWindowDataUpdate = false;
	
	private boolean importSurrData = true;
	private boolean importSurrDataNew = true;
	private boolean importSurrDataUpdate = false;	
	
	private boolean importLTBData = true;
	private boolean importLTBDataNew = true;
	private boolean importLTBDataUpdate = false;
	
	private boolean importIlumData = true;
	private boolean importIlumDataNew = true;
	private boolean importIlumDataUpdate = false;

	/**
	 * Plain lists: adding or removing entries fires no event from this model.
	 */
	public List<EnvelopeSolutionModel> m_windowModel = new ArrayList<>();
	public List<EnvelopeSolutionModel> m_surroundingModel = new ArrayList<>();
	
	public boolean getImportFileDefined() {
		return this.importFileDefined;
	}
	public void setImportFileDefined(boolean value) {
		Boolean old = importFileDefined;
		this.importFileDefined = value;
        firePropertyChange("importFileDefined", old, value);
	}

	public boolean getImportProcessData() {
		return this.importProcessData;
	}
	public void setImportProcessData(boolean value) {
		Boolean old = importProcessData;
		this.importProcessData = value;
        firePropertyChange("importProcessData", old, value);
	}
	
	public boolean getImportRoomData() {
		return this.importRoomData;
	}
	public void setImportRoomData(boolean value) {
		// The derived flag is read before importRoomData changes so its event carries the real old
		// value; reading it afterwards would report old and new as equal.
		boolean oldImportRooms = this.getImportRoomsFieldsEnabled();
		Boolean old = importRoomData;
		this.importRoomData = value;
        firePropertyChange("importRoomData", old, value);
        
        firePropertyChange("importRoomsFieldsEnabled", oldImportRooms, this.getImportRoomsFieldsEnabled());
	}

	public boolean getImportRoomsFieldsEnabled() {
		// True only in other-process mode with room import on. It has no setter, so every change
		// to either input has to fire its event by hand.
		return this.isOtherProcess && this.importRoomData;
	}
	
	public boolean getImportRoomDataNew() {
		return this.importRoomDataNew;
	}
	public void setImportRoomDataNew(boolean value) {
		Boolean old = importRoomDataNew;
		this.importRoomDataNew = value;
        firePropertyChange("importRoomDataNew", old, value);
        
        // Setting New also sets Update to the opposite value and fires both events, so after
        // either setter of the pair the two flags differ: New true makes Update false.
        old = this.importRoomDataUpdate;
        this.importRoomDataUpdate = !value;
        firePropertyChange("importRoomDataUpdate", old, this.importRoomDataUpdate);
	}
	
	public boolean getImportRoomDataUpdate() {
		return this.importRoomDataUpdate;
	}
	public void setImportRoomDataUpdate(boolean value) {
		Boolean old = importRoomDataUpdate;
		this.importRoomDataUpdate = value;
        firePropertyChange("importRoomDataUpdate", old, value);
        
        // Mirror of setImportRoomDataNew; enableFields relies on this to set each New flag through
        // the Update setter alone.
        old = this.importRoomDataNew;
        this.importRoomDataNew = !value;
        firePropertyChange("importRoomDataNew", old, this.importRoomDataNew);
	}
	
	public boolean getImportIlumData() {
		return this.importIlumData;
	}
	public void setImportIlumData(boolean value) {
		// The derived flag is captured before the change, in the same order as setImportRoomData.
		boolean oldImportIlum = this.getImportIlumFieldsEnabled();
		Boolean old = importIlumData;
		this.importIlumData = value;
        firePropertyChange("importIlumData", old, value);
        
        firePropertyChange("importIlumFieldsEnabled", oldImportIlum, this.getImportIlumFieldsEnabled());
	}

	public boolean getImportIlumFieldsEnabled() {
		// Same rule as the other derived flags, written as an if.
		if (this.isOtherProcess && this.importIlumData) return true;
		return false;
	}
	
	public boolean getImportIlumDataNew() {
		return this.importIlumDataNew;
	}
	public void setImportIlumDataNew(boolean value) {
		Boolean old = importIlumDataNew;
		this.importIlumDataNew = value;
        firePropertyChange("importIlumDataNew", old, value);
        
        old = this.importIlumDataUpdate;
        this.importIlumDataUpdate = !value;
        firePropertyChange("importIlumDataUpdate", old, this.importIlumDataUpdate);
	}
	
	public boolean getImportIlumDataUpdate() {
		return this.importIlumDataUpdate;
	}
	public void setImportIlumDataUpdate(boolean value) {
		Boolean old = importIlumDataUpdate;
		this.importIlumDataUpdate = value;
        firePropertyChange("importIlumDataUpdate", old, value);
        
        old = this.importIlumDataNew;
        this.importIlumDataNew = !value;
        firePropertyChange("importIlumDataNew", old, this.importIlumDataNew);
	}
	
	public boolean getImportNHSpacesData() {
		return this.importNHSpacesData;
	}
	public void setImportNHSpacesData(boolean value) {
		// The derived flag is captured first, as in the other category toggles.
		boolean oldImportNHS = this.getImportNHSFieldsEnabled();
		Boolean old = importNHSpacesData;
		this.importNHSpacesData = value;
        firePropertyChange("importNHSpacesData", old, value);
        
        firePropertyChange("importNHSFieldsEnabled", oldImportNHS, this.getImportNHSFieldsEnabled());
	}

	public boolean getImportNHSFieldsEnabled() {
		return this.isOtherProcess && this.importNHSpacesData;
	}
	
	public boolean getImportNHSpacesDataNew() {
		return this.importNHSpacesDataNew;
	}
	public void setImportNHSpacesDataNew(boolean value) {
		Boolean old = importNHSpacesDataNew;
		this.importNHSpacesDataNew = value;
        firePropertyChange("importNHSpacesDataNew", old, value);
        
        // The NHSpaces pair is kept as opposites in the same way as the room pair.
        old = this.importNHSpacesDataUpdate;
        this.importNHSpacesDataUpdate = !value;
        firePropertyChange("importNHSpacesDataUpdate", old, this.importNHSpacesDataUpdate);
	}
	
	public boolean getImportNHSpacesDataUpdate() {
		return this.importNHSpacesDataUpdate;
	}
	public void setImportNHSpacesDataUpdate(boolean value) {
		Boolean old = importNHSpacesDataUpdate;
		this.importNHSpacesDataUpdate = value;
        firePropertyChange("importNHSpacesDataUpdate", old, value);
        
        old = this.importNHSpacesDataNew;
        this.importNHSpacesDataNew = !value;
        firePropertyChange("importNHSpacesDataNew", old, this.importNHSpacesDataNew);
	}
	
	public boolean getImportWindowData() {
		return this.importWindowData;
	}
	public void setImportWindowData(boolean value) {
		// The window toggle follows the same capture-then-fire order for its derived flag.
		boolean oldImportWindows = this.getImportWindowFieldsEnabled();
		Boolean old = importWindowData;
		this.importWindowData = value;
        firePropertyChange("importWindowData", old, value);
        
        firePropertyChange("importWindowFieldsEnabled", oldImportWindows, this.getImportWindowFieldsEnabled());
	}
	
	public boolean getImportWindowFieldsEnabled() {
		return this.isOtherProcess && this.importWindowData;
	}
	
	public boolean getImportWindowDataNew() {
		return this.importWindowDataNew;
	}
	public void setImportWindowDataNew(boolean value) {
		Boolean old = importWindowDataNew;
		this.importWindowDataNew = value;
        firePropertyChange("importWindowDataNew", old, value);
        
        old = this.importWindowDataUpdate;
        this.importWindowDataUpdate = !value;
        firePropertyChange("importWindowDataUpdate", old, this.importWindowDataUpdate);
	}
	
	public boolean getImportWindowDataUpdate() {
		return this.importWindowDataUpdate;
	}
	public void setImportWindowDataUpdate(boolean value) {
		Boolean old = importWindowDataUpdate;
		this.importWindowDataUpdate = value;
        firePropertyChange("importWindowDataUpdate", old, value);
        
        old = this.importWindowDataNew;
        this.importWindowDataNew = !value;
        firePropertyChange("importWindowDataNew", old, this.importWindowDataNew);
	}
	
	public boolean getImportSurrData() {
		return this.importSurrData;
	}
	public void setImportSurrData(boolean value) {
		// Same capture-then-fire order for the Surr derived flag.
		boolean oldImportSurr = this.getImportSurrFieldsEnabled();
		Boolean old = importSurrData;
		this.importSurrData = value;
        firePropertyChange("importSurrData", old, value);
        
        firePropertyChange("importSurrFieldsEnabled", oldImportSurr, this.getImportSurrFieldsEnabled());
	}

	public boolean getImportSurrFieldsEnabled() {
		return this.isOtherProcess && this.importSurrData;
	}
	
	public boolean getImportSurrDataNew() {
		return this.importSurrDataNew;
	}
	public void setImportSurrDataNew(boolean value) {
		Boolean old = importSurrDataNew;
		this.importSurrDataNew = value;
        firePropertyChange("importSurrDataNew", old, value);
        
        old = this.importSurrDataUpdate;
        this.importSurrDataUpdate = !value;
        firePropertyChange("importSurrDataUpdate", old, this.importSurrDataUpdate);
	}
	
	public boolean getImportSurrDataUpdate() {
		return this.importSurrDataUpdate;
	}
	public void setImportSurrDataUpdate(boolean value) {
		Boolean old = importSurrDataUpdate;
		this.importSurrDataUpdate = value;
        firePropertyChange("importSurrDataUpdate", old, value);
        
        old = this.importSurrDataNew;
        this.importSurrDataNew = !value;
        firePropertyChange("importSurrDataNew", old, this.importSurrDataNew);
	}

	public boolean getImportLTBData() {
		return this.importLTBData;
	}
	public void setImportLTBData(boolean value) {
		// Same capture-then-fire order for the LTB derived flag.
		boolean oldImportLTB = this.getImportLTBFieldsEnabled();
		Boolean old = importLTBData;
		this.importLTBData = value;
        firePropertyChange("importLTBData", old, value);
        
        firePropertyChange("importLTBFieldsEnabled", oldImportLTB, this.getImportLTBFieldsEnabled());
	}

	public boolean getImportLTBFieldsEnabled() {
		return this.isOtherProcess && this.importLTBData;
	}
	
	public boolean getImportLTBDataNew() {
		return this.importLTBDataNew;
	}
	public void setImportLTBDataNew(boolean value) {
		Boolean old = importLTBDataNew;		
		this.importLTBDataNew = value;
        firePropertyChange("importLTBDataNew", old, value);
        
        old = this.importLTBDataUpdate;
        this.importLTBDataUpdate = !value;
        firePropertyChange("importLTBDataUpdate", old, this.importLTBDataUpdate);
	}
	
	public boolean getImportLTBDataUpdate() {
		return this.importLTBDataUpdate;
	}	
	public void setImportLTBDataUpdate(boolean value) {
		Boolean old = importLTBDataUpdate;		
		this.importLTBDataUpdate = value;
        firePropertyChange("importLTBDataUpdate", old, value);
        
        old = this.importLTBDataNew;
        this.importLTBDataNew = !value;
        firePropertyChange("importLTBDataNew", old, this.importLTBDataNew);
	}
	
	public boolean getNewProcess() {
		return this.isNewProcess;
	}
	public void setNewProcess(boolean value) {
		Boolean old = isNewProcess;
		this.isNewProcess = value;
        firePropertyChange("newProcess", old, value);
        
        // Only turning the mode on clears the others; passing false just stores it. The nested
        // setUpdateProcess(false) and setOtherProcess(false) do not call back into this method,
        // because false skips their clearing branch.
        if (this.isNewProcess) {
        	setUpdateProcess(false);
        	setOtherProcess(false);
        }
        // Runs for true and false alike and after the nested calls, so it has the last word. In
        // new mode every category ends imported with New selected, which overrides the
        // enableFields(true) that setUpdateProcess(false) ran just before.
        this.enableFields(false);
	}
	
	public boolean getUpdateProcess() {
		return this.isUpdateProcess;
	}
	public void setUpdateProcess(boolean value) {
		Boolean old = isUpdateProcess;
		this.isUpdateProcess = value;
        firePropertyChange("updateProcess", old, value);
        
        // Clearing new mode runs enableFields(false) inside it; the enableFields(true) below runs
        // later, so all categories end on Update.
        if (this.isUpdateProcess) {
        	setNewProcess(false);
        	setOtherProcess(false);
        }
        // Also runs when value is false, for example from setNewProcess(true) or
        // setOtherProcess(true); a later enableFields call in those callers then overrides it.
        this.enableFields(true);
	}
	
	public boolean getOtherProcess() {
		return this.isOtherProcess;
	}
	/**
	 * All six derived enabled flags are captured before the mode changes, because each one depends
	 * on isOtherProcess. The events fired at the end can then compare each flag's true old value
	 * with its new one. Turning this on clears the other modes, the new-process one last, whose
	 * enableFields(false) so selects every category with its New flag set.
	 */
	public void setOtherProcess(boolean value) {
		boolean oldImportRooms = this.getImportRoomsFieldsEnabled();
		boolean oldImportNHS = this.getImportNHSFieldsEnabled();
		boolean oldImportWindows = this.getImportWindowFieldsEnabled();
		boolean oldImportSurr = this.getImportSurrFieldsEnabled();
		boolean oldImportLTB = this.getImportLTBFieldsEnabled();
		boolean oldImportIlum = this.getImportIlumFieldsEnabled();
		
		Boolean old = isOtherProcess;
		this.isOtherProcess = value;
        firePropertyChange("otherProcess", old, value);
        
        // The mode is stored before the clearing calls, so the enableFields calls nested in them
        // compute their FieldsEnabled events under the new mode. The events below then report the
        // change across the whole switch, using the values captured at the start.
        if (this.isOtherProcess) {
        	setUpdateProcess(false);
        	setNewProcess(false);
        }
        
        // When this runs as setOtherProcess(false) from another mode setter and the mode was
        // already off, each old value equals its new one.
        firePropertyChange("importRoomsFieldsEnabled", oldImportRooms, this.getImportRoomsFieldsEnabled());
        firePropertyChange("importNHSFieldsEnabled", oldImportNHS, this.getImportNHSFieldsEnabled());
        firePropertyChange("importWindowFieldsEnabled", oldImportWindows, this.getImportWindowFieldsEnabled());
        firePropertyChange("importSurrFieldsEnabled", oldImportSurr, this.getImportSurrFieldsEnabled());
        firePropertyChange("importLTBFieldsEnabled", oldImportLTB, this.getImportLTBFieldsEnabled());
        firePropertyChange("importIlumFieldsEnabled", oldImportIlum, this.getImportIlumFieldsEnabled());
	}
	
	/**
	 * Set the value in the remaining fields as a function of the selection operation.
	 * @param asUpdate
	 */
	private void enableFields(boolean asUpdate) {
		// Turns import on for every category first, which fires each FieldsEnabled event. Then
		// sets Update to asUpdate for each category; asUpdate false leaves all New flags true, and
		// true leaves them all false.
		this.setImportProcessData(true);
		
		this.setImportRoomData(true);
		this.setImportNHSpacesData(true);
		this.setImportWindowData(true);
		this.setImportSurrData(true);
		this.setImportLTBData(true);
		this.setImportIlumData(true);
   
		// Only the Update setters are called, and each one also flips the matching New flag.
		this.setImportRoomDataUpdate(asUpdate);
		this.setImportNHSpacesDataUpdate(asUpdate);
		this.setImportWindowDataUpdate(asUpdate);
		this.setImportSurrDataUpdate(asUpdate);
		this.setImportLTBDataUpdate(asUpdate);
		this.setImportIlumDataUpdate(asUpdate);
	}
	
}
