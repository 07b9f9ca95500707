/*
 * Maps each building-units option to a numeric code, a Portuguese display label, a separate Adene
 * code and a flag. fromValue and fromName scan values() in declaration order and return null when
 * nothing matches.
 */
package net.dalranor.mproj.project.reh.den;

public enum BuildingUnitsTypeEn {
    WITHOUT_UNITS(1, "Autónomo sem frações", 2, false),
    WITH_DISTINCT_USE(2, "Frações sem PH e com utilização independente", 4, true),
    WITH_UNITS(3, "Frações em PH", 5, true);

    private int mValue;
    private String mName;
    /**
     * Differs from mValue for each constant (1→2, 2→4, 3→5), so the two codes are not
     * interchangeable.
     */
    private int mAdeneValue;
    /**
     * True for WITH_DISTINCT_USE and WITH_UNITS, and false only for WITHOUT_UNITS.
     */
    private boolean mIsUnit;

    BuildingUnitsTypeEn(int aValue, String aName, int aAdeneValue, boolean aIsUnit) {
        mValue = aValue;
        mName = aName;
        mAdeneValue = aAdeneValue;
        mIsUnit = aIsUnit;
    }

    public String toName() {
        return mName;
    }

    public int toValue() {
        return mValue;
    }

    public int toAdene() { return mAdeneValue; }

    public boolean toUnit() {
        return mIsUnit;
    }

    public static BuildingUnitsTypeEn fromValue(int aValue) {
        for (BuildingUnitsTypeEn spt : values()) {
            if (spt.toValue() == aValue)
                return spt;
        }

        return null;
    }

    public static BuildingUnitsTypeEn fromName(String aName) {
        for (BuildingUnitsTypeEn spt : values()) {
            if (spt.toName().equals(aName))
                return spt;
        }

        return null;
    }

}
