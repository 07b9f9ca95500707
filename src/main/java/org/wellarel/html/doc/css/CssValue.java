package org.wellarel.html.doc.css;

/**
 * Style values that need the size of the containing box to resolve.
 */
public class CssValue {

    /**
     * A percentage, e.g. width: 50%: a scale of 0.5 taken of the containing size.
     */
    public static class Percentage extends CssParser.Scale {

        public Percentage(double percent) {
            // The percentage becomes a fraction, so 50 gives a scale of 0.5.
            super(percent / 100, false);
        }

        /**
         * The percentage of base, rounded.
         */
        public int resolve(int base) {
            // For example, 50% of 300 gives 150.
            return scale(base);
        }

        public String toString() {
            return getValue2() * 100 + "%";
        }
    }
}
