/*
 * Kinds of preference value, each with a fixed code 1 to 5; fromValue maps a code back to its
 * constant or gives null when none has it.
 */
package net.dalranor.mbdata.den;

public enum PreferenceEn {

    STRING(1),
    INTEGER(2),
    DOUBLE(3),
    BOOLEAN(4),
    PATH(5);

    private int value;

    PreferenceEn(int value) {
        this.value = value;
    }
    
    public int toValue() {
        return value;
    }

    public static PreferenceEn fromValue(int value) {
        for (PreferenceEn sct : PreferenceEn.values()) {
            if (sct.toValue()==value) {
                return sct;
            }
        }
        return null;
    }

}
