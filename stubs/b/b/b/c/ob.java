/*
 * Stand-in for an outside CSS engine that no registry serves (see hb.java).
 * ob: a style sheet, its rules in source order.
 */
package b.b.b.c;

import java.util.ArrayList;
import java.util.List;

public class ob {

    /** selector group text of each rule */
    final List selectors = new ArrayList();
    /** declarations (hb) of each rule */
    final List declarations = new ArrayList();
}
