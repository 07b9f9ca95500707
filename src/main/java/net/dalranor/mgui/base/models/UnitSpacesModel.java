/*
 * Backs an editing form for a unit's interior and exterior lighting descriptions and its bedroom
 * counts, firing a property change for each edit. Two boolean views are derived rather than
 * stored: hasRooms from defaultBedRoomNumber being above zero, and hotWaterRoomDifferent from
 * hotWaterBedRoomNumber not being -1. Each setter of a count or of its flag fires events for both
 * the number and the derived flag. fromFraction loads a Unit through the setters, so listeners see
 * the loaded values, and toFraction writes them back to the Unit and its UnitSize.
 */
package net.dalranor.mgui.base.models;

import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitSize;

public class UnitSpacesModel extends ModelObject {
        
        private String internalIluminationDescription = "";
        private String externalIluminationDescription = "";
        private int defaultBedRoomNumber = 0; // 0 implies no rooms
        /**
         * Starts at 0, so getHotWaterRoomDifferent reports true until a -1 is set.
         */
        private int hotWaterBedRoomNumber = 0; // -1 implies not different from the default
        
        
        /**
         * @return the internalIluminationDescription
         */
        public String getInternalIluminationDescription() {
                return internalIluminationDescription;
        }

        /**
         *
         *
         * @param name the internalIluminationDescription to set
         */
        public void setInternalIluminationDescription(String name) {
                String internalIluminationDescription_old = this.internalIluminationDescription;
                this.internalIluminationDescription = name;
                firePropertyChange("internalIluminationDescription", internalIluminationDescription_old, name);
                
        }
        
        
        
         /**
         * @return the defaultBedRoomNumber
         */
        public int getDefaultBedRoomNumber() {
                return defaultBedRoomNumber;
        }

        /**
         *
         *
         * @param number the defaultBedRoomNumber to set
         */
        public void setDefaultBedRoomNumber(int number) {
                // The derived flag is read before the count changes so the hasRooms event carries
                // the real old value; e.g. 0 to 3 fires hasRooms false to true, while 2 to 3 fires
                // true to true.
                boolean hasRooms_old = getHasRooms();
                Integer defaultBedRoomNumber_old = defaultBedRoomNumber;
                defaultBedRoomNumber = number;
                firePropertyChange("defaultBedRoomNumber", defaultBedRoomNumber_old, number);
                firePropertyChange("hasRooms", hasRooms_old, getHasRooms());
                
        }
        
        /**
         * @return the hotWaterBedRoomNumber
         */
        public int getHotWaterBedRoomNumber() {
                return hotWaterBedRoomNumber;
        }

        /**
         *
         *
         * @param number the hotWaterBedRoomNumber to set
         */
        public void setHotWaterBedRoomNumber(int number) {
                // Same ordering as setDefaultBedRoomNumber, so a change from -1 to 2 fires
                // hotWaterRoomDifferent false to true.
                boolean hotWaterRoomDifferent_old = getHotWaterRoomDifferent();
                Integer hotWaterBedRoomNumber_old = hotWaterBedRoomNumber;
                hotWaterBedRoomNumber = number;
                firePropertyChange("hotWaterBedRoomNumber", hotWaterBedRoomNumber_old, number);
                firePropertyChange("hotWaterRoomDifferent", hotWaterRoomDifferent_old, getHotWaterRoomDifferent());
                
        }
        

        public boolean getHotWaterRoomDifferent() {
                return hotWaterBedRoomNumber != -1;
        }
        
        public void setHotWaterRoomDifferent(boolean diff) {
               
                boolean oldVal = getHotWaterRoomDifferent();
                
                // Already different: the existing count is kept rather than overwritten with the
                // default, and no event fires.
                if (diff && hotWaterBedRoomNumber != -1) return;
                
                // Turning the flag off always stores -1; turning it on starts the hot-water count
                // from the default, e.g. default 2 with count -1 gives count 2.
                int number = -1;
                
                if (diff) {
                        number = defaultBedRoomNumber;
                        
                }
                
                          
                Integer hotWaterBedRooms_old = hotWaterBedRoomNumber;
                hotWaterBedRoomNumber = number;
                firePropertyChange("hotWaterBedRoomNumber", hotWaterBedRooms_old, number);
                // Reports the requested flag as the new value, e.g. diff false from count 4 fires
                // hotWaterBedRoomNumber 4 to -1 and hotWaterRoomDifferent true to false.
                firePropertyChange("hotWaterRoomDifferent", oldVal, diff);
                
                
        
        }
        
        
      
        
        public boolean getHasRooms() {
                return defaultBedRoomNumber > 0;
        }
        
        public void setHasRooms(boolean has) {
                
                
                boolean oldVal = getHasRooms();
                
                // Already has rooms: the current count is kept and no event fires.
                if (has && defaultBedRoomNumber >0) return;
                
                // Off stores 0; on starts from a single room, e.g. has true with count 0 gives 1.
                // The hot-water count is left untouched either way.
                int number = 0;
                
                if (has) {
                        number = 1;
                        
                }
                
                
                Integer bedRooms_old = defaultBedRoomNumber;
                defaultBedRoomNumber = number;
                firePropertyChange("defaultBedRoomNumber", bedRooms_old, number);
                // E.g. has false from count 3 fires defaultBedRoomNumber 3 to 0 and hasRooms true
                // to false.
                firePropertyChange("hasRooms",oldVal, has);
        }
        
        
        
        /**
         * @return the externalIluminationDescription
         */
        public String getExternalIluminationDescription() {
                return externalIluminationDescription;
        }

        /**
         *
         *
         * @param name the externalIluminationDescription to set
         */
        public void setExternalIluminationDescription(String name) {
                String externalIluminationDescription_old = this.externalIluminationDescription;
                this.externalIluminationDescription = name;
                firePropertyChange("externalIluminationDescription", externalIluminationDescription_old, name);
                
        }
        
        
        
        
        

        
        /**
         * Uses the setters so each loaded value fires its events; the default count is set before
         * the hot-water count, and a hot-water value of -1 from the unit comes through as not
         * different.
         */
        public void fromFraction(Unit unit) {
                UnitSize fsize = unit.getUnitSize();
                
                setInternalIluminationDescription(fsize.internalIlluminationDescription());
                setExternalIluminationDescription(fsize.externalIlluminationDescription());
                setDefaultBedRoomNumber(unit.getNumberRooms());
                setHotWaterBedRoomNumber(unit.getNumberRoomsHw());
        
        }
        
        /**
         * Writes the raw counts, so -1 for the hot-water count reaches the unit unchanged.
         */
        public void toFraction(Unit unit) {
                
                UnitSize fsize = unit.getUnitSize();
                
                fsize.setInternalIlluminationDescription(getInternalIluminationDescription());
                fsize.setExternalIlluminationDescription(getExternalIluminationDescription());
                
                unit.setNumberRooms(getDefaultBedRoomNumber());
                unit.setNumberRoomsHw(getHotWaterBedRoomNumber());
                
                
        }
}
