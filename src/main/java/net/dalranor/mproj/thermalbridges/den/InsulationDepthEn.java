package net.dalranor.mproj.thermalbridges.den;

/**
 * Holds a single constant; the numeric code and label passed to the constructor are discarded, so
 * this enum has no lookup by value or name.
 */
public enum InsulationDepthEn {

    FROM_0_TO_0_60(2, "de 0 a 0,60");

    // The value and name are accepted but not stored.
    InsulationDepthEn(int value, String name){

    }
}
