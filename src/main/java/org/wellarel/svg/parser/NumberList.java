package org.wellarel.svg.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Numbers of an attribute such as viewBox, points or stroke-dasharray, separated by white space
 * or commas ("10,20 30-5" gives 10, 20, 30, -5).
 */
public class NumberList {

    /**
     * Text between matches is skipped, so separators are never checked; "1.5.5" reads as 1.5 and
     * 0.5, and exponents such as "1e3" are kept.
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d*\\.\\d+|\\d+\\.?)([eE][-+]?\\d+)?");

    public final List values = new ArrayList();
    public final float[] numbers;

    public NumberList(String text) {
        Matcher m = NUMBER.matcher(text);
        while (m.find())
            values.add(Float.valueOf(m.group()));
        // numbers holds the same values as a primitive array.
        numbers = new float[values.size()];
        for (int i = 0; i < numbers.length; i++)
            numbers[i] = get(i);
    }

    public float get(int i) {
        return ((Float) values.get(i)).floatValue();
    }
}
