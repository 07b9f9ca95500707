/*
 * Maps each owner kind to a numeric code, a Portuguese display name and a separate export code,
 * with linear lookups from code or name back to the constant; both lookups return null when
 * nothing matches.
 */
package net.dalranor.mcore.xmlAdene.den;

/** Enumerates the various owner types */
public enum OwnerTypeEn {
	PRIVATE (1, "Privado", 3),
	LOCAL_ADMIN(2, "Administração local", 4),
	CENTRAL_ADMIN (3, "Administração central", 2);
	
    // declaring private variable for getting values
    private int value;
    private String name;
    private int adeneValue;

    // getter method
    public String toName(){
        return this.name;
    }

    // getter method
    public int toValue(){
        return this.value;
    }
    
    public int toAdene(){
        return this.adeneValue;
    }

    // enum constructor - cannot be public or protected
    private OwnerTypeEn(int value, String name, int adeneValue){
        this.value = value;
        this.name = name;
        this.adeneValue = adeneValue;
    }

    /**
     * Matches the first constructor argument, not adeneValue or the ordinal; for example 3 gives
     * CENTRAL_ADMIN, whose export code is 2.
     */
    public static OwnerTypeEn fromValue(int value) {
    	for (OwnerTypeEn spt : OwnerTypeEn.values()) {
    		if (spt.toValue()==value) {
    			return spt;
    		}
    	}
        return null;
    }
    
    public static OwnerTypeEn fromName(String name) {
    	for (OwnerTypeEn spt : OwnerTypeEn.values()) {
    		if (spt.toName().equals(name)) {
    			return spt;
    		}
    	}
        return null;
    }
}
