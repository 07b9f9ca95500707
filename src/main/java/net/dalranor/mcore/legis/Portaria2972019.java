/*
 * Classifies a building operation as type X, Y, Z or not applicable from its process type and its
 * per-square-metre costs, using the input fields of OperationTypeConfig. The enum pairs each type
 * with a numeric code and a display name and converts back from either.
 */
package net.dalranor.mcore.legis;

import net.dalranor.mproj.project.reh.den.ProcessTypeEn;

public class Portaria2972019 {

    public enum OperationTypeEn {
    	
        Type_X(1, "Tipo X"),
        Type_Y(2, "Tipo Y"),
        Type_Z(3, "Tipo Z"),
        Type_NA(0, "Não aplicável");

        private int m_value = 0;
        private String m_name = null;
        
        private OperationTypeEn(int _value, String _name) {
        	m_value = _value;
        	m_name = _name;
        }
        
        public int toValue() {
        	return m_value;
        }
        
        public String toName() {
        	return m_name;
        }
        
        /**
         * Linear scan over the constants; an unknown code returns null rather than Type_NA.
         */
        public static OperationTypeEn fromValue(int _value) {
        	for(OperationTypeEn spt : OperationTypeEn.values()) {
        		if(spt.toValue() == _value) {
        			return spt;
        		}
        	}
        	return null;
        }
        
        /**
         * Exact, case-sensitive match on the display name; an unknown or null name returns null.
         */
        public static OperationTypeEn fromName(String _name) {
        	for(OperationTypeEn spt : OperationTypeEn.values()) {
        		if(spt.toName().equals(_name)) {
        			return spt;
        		}
        	}
        	return null;
        }
        
    }
	
	/**
	 * Inner class, so an instance needs an enclosing Portaria2972019 object; its defaults describe
	 * a single-family big remodeling with zero costs.
	 */
	public class OperationTypeConfig{
		
		public boolean m_unifamiliarBuilding = true;
		public double m_costOfConstructionSqrm = 0;
		public double m_buildingCostSqrm = 0;
		public ProcessTypeEn m_processType = ProcessTypeEn.BIG_REMODELIG;
	}
	
	/** Classifies a big remodeling by its construction cost; other process types are not applicable. */
	public OperationTypeEn getOperationType(OperationTypeConfig _config) {
		
		if(_config.m_processType != ProcessTypeEn.BIG_REMODELIG) {
			return OperationTypeEn.Type_NA;
		}
		
		// With a building cost of 1000 the threshold is 250: a cost of 200 gives X, 260 gives Y,
		// and 400 gives Y for a single-family building or Z otherwise; with default zero costs, 0
		// < 0 fails and 0 < 300 gives Y.
		if(_config.m_costOfConstructionSqrm < 0.25*_config.m_buildingCostSqrm) {
			return OperationTypeEn.Type_X;
		}
		
		if(_config.m_costOfConstructionSqrm < 300) {
			return OperationTypeEn.Type_Y;
		}
		
		if(_config.m_unifamiliarBuilding) {
			return OperationTypeEn.Type_Y;
		}

		return OperationTypeEn.Type_Z;
	}
}
