/*
 * Lists component kinds with fixed integer codes 1 to 8 and maps a code back to its constant.
 */
package net.dalranor.mbdata.den;

public enum ComponentDescEn {

    WINDOW(1),
    WINDOW_SOLUTION(2),
    SURROUNDING(3),
    SURROUNDING_SOLUTION(4),
    SURROUNDING_MATERIAL(5),
    SHADING(6),
    TECHNIC_SYSTEM(7),
    WINDOW_GLOBAL_SOLUTION(8);

    private int value;

    ComponentDescEn(int value) {
        this.value = value;
    }

    public int toValue() {
        return value;
    }

    /**
     * Linear scan of values(); a code with no constant, such as 0 or 9, gives null.
     */
    public static ComponentDescEn fromValue(int value) {
        for (ComponentDescEn spt : ComponentDescEn.values()) {
            if (spt.toValue()==value) {
                return spt;
            }
        }
        return null;
    }


}
