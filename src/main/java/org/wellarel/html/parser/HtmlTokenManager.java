/*
 * Splits HTML-like text into numbered tokens, using nine lexical states whose names are in
 * lexStateNames and whose numbers are kept in curLexState. getNextToken reads the first character
 * and calls the entry scanner for the current state. That scanner either follows a chain of
 * exact-literal checks (for "<!--", "</script>", "script" and similar) or runs a bit-set state
 * machine that consumes one character per round. Both paths record the best match in the shared
 * fields matchedKind and matchedPos and return how many characters they read. getNextToken then
 * backs the stream up to the end of the match, builds the Token, applies the per-kind rewrite in
 * applyLexicalAction and moves to the state given by newLexState. All scanners share curChar,
 * stateSet, stateRounds and the round counters, so scans on one instance must not overlap.
 */
package org.wellarel.html.parser;

import java.io.IOException;
import java.io.PrintStream;

/**
 * Keeps every piece of scanning state in instance fields and reads from the CharStream given to
 * the constructor; nothing in the class synchronizes access to those fields.
 */
public class HtmlTokenManager implements TokenManager {
    public PrintStream debugStream = System.out;

    /**
     * Consulted by inCharSet for characters whose high byte is non-zero: the word is hiByte >> 6
     * and the bit is hiByte & 63, so the low byte plays no part in that lookup.
     */
    static final long[] nonNullBits = new long[]{
            0xfffffffffffffffeL, 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffffffffffffffL
    };
    /**
     * Consulted by inCharSet when the high byte is zero, which only happens for characters 128 to
     * 255 because lower characters never reach inCharSet; the word is (curChar & 255) >> 6 and the
     * bit is curChar & 63.
     */
    static final long[] unicodeBits = new long[]{
            0x0000000000000000L, 0x0000000000000000L, 0xffffffffffffffffL, 0xffffffffffffffffL
    };
    /**
     * Flat list of NFA state numbers. addStates and addStateRange copy the inclusive slice
     * [fromIndex, toIndex] into the next state set, so one transition can enable several states at
     * once. For example, indices 70 and 71 hold 5 and 6, and indices 72 and 73 hold 8 and 9; these
     * are the pairs the string-body states re-queue to keep looping.
     */
    static final int[] stateSequences = new int[]{
            30, 31, 33, 34, 35, 40, 41, 43, 44, 45, 7, 8, 10, 11, 12, 17, 18, 21,
            22, 23, 7, 8, 10, 12, 10, 15, 11, 12, 16, 10, 17, 18, 21, 23, 26, 27,
            22, 23, 28, 26, 30, 31, 33, 35, 33, 38, 34, 35, 39, 33, 40, 41, 43,
            45, 48, 49, 44, 45, 50, 48, 13, 14, 24, 25, 36, 37, 46, 47, 12, 15,
            5, 6, 8, 9, 9, 11, 12, 13, 14, 0, 2, 3, 6, 7
    };
    /**
     * Fixed text for each token kind, indexed by kind, with 45 entries for kinds 0 to 44.
     * makeToken uses an entry when it is non-null and otherwise takes the matched text from the
     * stream. For example kind 12 is always "<!--" and kind 26 is always "=", while a text run of
     * kind 16 takes its image from the input.
     */
    public static final String[] tokenImage = new String[]{
            "", null, null, null, null, null, null, null, null, null, null,
            "<", "<!--", null, null, null, null, null, null, null, null, null,
            null, null, null, "/>", "=", "</", "<", null, null, null, null, null,
            ">", null, null, null, "<", null, null, "-", null, null, null
    };
    /**
     * Index i names lexical state i, the value held in curLexState and accepted by SwitchTo.
     * getNextToken's switch uses the same numbering, so 0 is Comment, 5 is AttributeValue and 8 is
     * DEFAULT, which is also the state a new instance starts in.
     */
    public static final String[] lexStateNames = new String[]{
            "Comment", "Script", "Svg", "Style", "Declaration", "AttributeValue", "ProcessTag", "StartTag", "DEFAULT"
    };
    /**
     * State to enter after a token of each kind, or -1 to stay in the current one. For example
     * kind 12 ("<!--") leads to 0 (Comment), kind 15 leads to 4 (Declaration), kind 26 ("=") leads
     * to 5 (AttributeValue), and kind 24 leads back to 8 (DEFAULT).
     */
    public static final int[] newLexState = new int[]{
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 7, 7, 0, 7, 7, 4, -1, 6,
            6, 6, 6, 8, -1, -1, 8, 8, 5, 7, 7, -1, -1, 6, -1, -1, 8, 8, 8, -1,
            -1, -1, 8, -1, -1, -1, 8
    };
    /**
     * One bit per kind, found at bit kind & 63 of word kind >> 6. A set bit makes getNextToken
     * hand the token to the caller.
     */
    static final long[] returnTokenMask = new long[]{35183294152193L};
    static final long[] ignoredTokenMask = new long[]{1077936128L};
    /**
     * A kind with a bit here and none in returnTokenMask is still built as a Token, but it is
     * chained onto the specialToken field of the next returned token instead of being returned
     * itself.
     */
    static final long[] specialTokenMask = new long[]{1077936128L};

    /**
     * Source of characters. Every scanner treats an IOException from readChar as the end of input
     * and returns the count of characters read so far.
     */
    protected CharStream inputStream;
    /**
     * For each NFA state number from 0 to 50, the round in which addState last queued it.
     * Comparing this with roundCount lets addState queue a state at most once per round.
     */
    private final int[] stateRounds = new int[51];
    /**
     * Two halves that take turns: one holds the states active for the current character and the
     * other collects states for the next character. The split point is 51 for attributeValueNfa;
     * the other machines use 6, 16, 1, 15, 11 or 2, so they only touch the first part of the
     * array.
     */
    private final int[] stateSet = new int[102];
    /**
     * Collects the text appended by applyLexicalAction; getNextToken empties it at the start of
     * every token.
     */
    private final StringBuffer stringBuffer = new StringBuffer();
    private StringBuffer image = stringBuffer;
    /**
     * matchLength is the length applyLexicalAction works out for a rewritten match, either
     * matchedPos + 1 or the length of the fixed literal. tokenOffset is reset to 0 for every token
     * and is added to that length when taking the stream suffix.
     */
    private int tokenOffset, matchLength;
    /**
     * Current lexical state. It starts at 8 (DEFAULT) and changes through newLexState after each
     * match or through SwitchTo.
     */
    int curLexState = 8;
    int initialLexState = 8;
    /**
     * Write cursor into stateSet for the states queued for the next character.
     */
    int newStateCount;
    /**
     * Incremented once per character step by every NFA method and compared with stateRounds in
     * addState. It is wrapped by resetRounds when it reaches Integer.MAX_VALUE.
     */
    int roundCount;
    /**
     * Index of the last character of the best match so far, counted from 0 at the token start. A
     * record made at a later position replaces an earlier one, so the longest match wins.
     */
    int matchedPos;
    /**
     * Kind of the best match so far; Integer.MAX_VALUE means nothing has matched yet in the
     * current token.
     */
    int matchedKind;
    /**
     * Character under examination. Scanners read ahead into it, so after a scan it usually holds a
     * character past the match, and getNextToken undoes that with backup.
     */
    protected char curChar;

    /**
     * Entry for state 5 (AttributeValue). There is no literal to try first, so the NFA starts in
     * state 0 at position 0, and getNextToken turns a no-match into kind 32.
     */
    private int scanAttributeValue() {
        return attributeValueNfa(0, 0);
    }

    /**
     * Runs the 51-state attribute-value machine. In each round the active states are popped from
     * one half of stateSet, each tests curChar and queues successors into the other half, and
     * charKind keeps the lowest kind any state accepts. Accepted kinds are recorded at strPos, so
     * a longer match overrides a shorter one. The loop ends when a round queues no state or input
     * ends, and it returns the number of characters examined.
     */
    private int attributeValueNfa(int startState, int strPos) {
        // Start index of the half being read this round; it alternates between 0 and 51.
        int round0 = 0;
        // Successors found in the first round are written into the upper half, starting at slot
        // 51.
        newStateCount = 51;
        // stateTop is the read cursor, beginning just past the single start state. charKind holds
        // the lowest kind accepted in the current round, and Integer.MAX_VALUE means none.
        int stateTop = 1, charKind = Integer.MAX_VALUE;
        stateSet[0] = startState;
        while (true) {
            // When the round counter would reach MAX_VALUE, resetRounds restarts it and clears all
            // marks, so an old mark cannot equal a new round number and wrongly stop addState from
            // queuing a state.
            if (++roundCount == Integer.MAX_VALUE) {
                resetRounds();
            }
            // Characters are split into three ranges. Below 64 a state tests 1L << curChar against
            // its mask, from 64 to 127 the cases below accept without a mask test, and from 128 up
            // the test goes through inCharSet.
            if (curChar < 64) {
                // For example '"' (34) gives charBits 1L << 34, and a case accepts it when ANDing
                // with its own mask leaves a non-zero result.
                long charBits = 1L << curChar;
                do {
                    switch (stateSet[--stateTop]) {
                        case 0:
                            // Start state. A character in the first mask accepts kind 31 and loops
                            // in state 1 as an unquoted value, a character in the second mask
                            // accepts kind 30 on its own, and an opening quote starts every path a
                            // quoted value of that kind may take.
                            if ((0xbfffff7affffd9ffL & charBits) != 0L) {
                                if (charKind > 31) {
                                    charKind = 31;
                                }
                                addState(1);
                            } else if ((0x100002600L & charBits) != 0L) {
                                if (charKind > 30) {
                                    charKind = 30;
                                }
                            } else if (curChar == '\'') {
                                // stateSequences[0..9] are 30, 31, 33, 34, 35, 40, 41, 43, 44 and
                                // 45, so every single-quoted path starts at once and only the ones
                                // that keep matching survive.
                                addStateRange(0, 9);
                            } else if (curChar == '"') {
                                // stateSequences[10..19] are 7, 8, 10, 11, 12, 17, 18, 21, 22 and
                                // 23, the double-quoted counterparts of the group started for a
                                // single quote.
                                addStateRange(10, 19);
                            }
                            // Separately from the branch above, a quote also queues a state that
                            // accepts an immediately following matching quote. That makes an empty
                            // quoted value such as "" a kind-31 token of length 2.
                            if (curChar == '"') {
                                stateSet[newStateCount++] = 4;
                            } else if (curChar == '\'') {
                                stateSet[newStateCount++] = 2;
                            }
                            break;
                        case 1:
                            // Unquoted value loop: every further character in the mask extends the
                            // kind-31 match by one and re-queues state 1, which addState queues
                            // only once per round.
                            if ((0xbfffff7affffd9ffL & charBits) == 0L) {
                                break;
                            }
                            if (charKind > 31) {
                                charKind = 31;
                            }
                            addState(1);
                            break;
                        case 2:
                        case 33:
                            // States 2 and 33 close a single-quoted value; the closing quote is
                            // accepted as the last character of kind 31.
                            if (curChar == '\'' && charKind > 31) {
                                charKind = 31;
                            }
                            break;
                        case 3:
                            if (curChar == '\'') {
                                stateSet[newStateCount++] = 2;
                            }
                            break;
                        case 4:
                        case 10:
                            // States 4 and 10 close a double-quoted value in the same way.
                            if (curChar == '"' && charKind > 31) {
                                charKind = 31;
                            }
                            break;
                        case 5:
                            if (curChar == '"') {
                                stateSet[newStateCount++] = 4;
                            }
                            break;
                        case 6:
                            if (curChar == '"') {
                                addStateRange(10, 19);
                            }
                            break;
                        case 7:
                            // States 7, 8 and 9 form a loop inside a double-quoted value: 7 steps
                            // on characters its mask allows, 8 steps on one character and hands to
                            // 9, and 9 steps on '>'. Indices 20 to 22 re-queue 7, 8 and 10, so the
                            // closing '"' in state 10 stays reachable.
                            if ((0xbffffffbffffffffL & charBits) != 0L) {
                                addStateRange(20, 22);
                            }
                            break;
                        case 8:
                            if ((0xf7fffffbffffffffL & charBits) != 0L) {
                                stateSet[newStateCount++] = 9;
                            }
                            break;
                        case 9:
                            if (curChar == '>') {
                                addStateRange(20, 22);
                            }
                            break;
                        case 11:
                            // States 11 to 14 let a double-quoted value contain a single-quoted
                            // run. 11 loops on characters outside its mask, 12 opens the run on
                            // '\'', 13 loops inside it, and 14 closes it and re-queues 12, 10 and
                            // 15 through indices 23 to 25.
                            if ((~0x8400000000L & charBits) != 0L) {
                                addTwoStates(11, 12);
                            }
                            break;
                        case 12:
                            if (curChar == '\'') {
                                addTwoStates(13, 14);
                            }
                            break;
                        case 13:
                            if ((~0x8000000000L & charBits) != 0L) {
                                addTwoStates(13, 14);
                            }
                            break;
                        case 14:
                            if (curChar == '\'') {
                                addStateRange(23, 25);
                            }
                            break;
                        case 15:
                            // Indices 26 to 29 give 11, 12, 16 and 10, so after state 15 the value
                            // can continue, open another single-quoted run, or close.
                            if ((~0x8400000000L & charBits) != 0L) {
                                addStateRange(26, 29);
                            }
                            break;
                        case 16:
                            if ((~0x8400000000L & charBits) != 0L) {
                                addTwoStates(16, 10);
                            }
                            break;
                        case 17:
                            // States 17 to 19 repeat the 7 to 9 loop on another path; indices 30
                            // to 32 re-queue 17, 18 and 21.
                            if ((0xbffffffbffffffffL & charBits) != 0L) {
                                addStateRange(30, 32);
                            }
                            break;
                        case 18:
                            if ((0xf7fffffbffffffffL & charBits) != 0L) {
                                stateSet[newStateCount++] = 19;
                            }
                            break;
                        case 19:
                            if (curChar == '>') {
                                addStateRange(30, 32);
                            }
                            break;
                        case 20:
                            // State 20 is reached only after a ';' from states 21, 26, 43 or 48. A
                            // '>' here accepts kind 31, so a quoted value can also end at ";>" as
                            // well as at its closing quote.
                            if (curChar == '>' && charKind > 31) {
                                charKind = 31;
                            }
                            break;
                        case 21:
                        case 26:
                        case 43:
                        case 48:
                            if (curChar == ';') {
                                addState(20);
                            }
                            break;
                        case 22:
                            // States 22 to 25 repeat the quoted-run pattern on the paths that can
                            // end at ";>". Indices 33 to 35 give 23, 26 and 27.
                            if ((0xbfffff7bffffffffL & charBits) != 0L) {
                                addTwoStates(22, 23);
                            }
                            break;
                        case 23:
                            if (curChar == '\'') {
                                addTwoStates(24, 25);
                            }
                            break;
                        case 24:
                            if ((~0x8000000000L & charBits) != 0L) {
                                addTwoStates(24, 25);
                            }
                            break;
                        case 25:
                            if (curChar == '\'') {
                                addStateRange(33, 35);
                            }
                            break;
                        case 27:
                            if ((0xbfffff7bffffffffL & charBits) != 0L) {
                                addStateRange(36, 39);
                            }
                            break;
                        case 28:
                            if ((0xbfffff7bffffffffL & charBits) != 0L) {
                                addTwoStates(28, 26);
                            }
                            break;
                        case 29:
                            if (curChar == '\'') {
                                // A single quote here re-queues the whole single-quote group from
                                // indices 0 to 9, as if a new single-quoted value had opened.
                                addStateRange(0, 9);
                            }
                            break;
                        case 30:
                            // States 30 to 32 mirror states 7 to 9 for single-quoted values;
                            // indices 40 to 42 re-queue 30, 31 and 33, keeping the closing-quote
                            // state 33 reachable.
                            if ((0xbfffff7fffffffffL & charBits) != 0L) {
                                addStateRange(40, 42);
                            }
                            break;
                        case 31:
                            if ((0xf7ffff7fffffffffL & charBits) != 0L) {
                                stateSet[newStateCount++] = 32;
                            }
                            break;
                        case 32:
                            if (curChar == '>') {
                                addStateRange(40, 42);
                            }
                            break;
                        case 34:
                            // States 34 to 37 let a single-quoted value hold a double-quoted run,
                            // mirroring 11 to 14. State 37 re-queues 35, 33 and 38 through indices
                            // 43 to 45.
                            if ((~0x8400000000L & charBits) != 0L) {
                                addTwoStates(34, 35);
                            }
                            break;
                        case 35:
                            if (curChar == '"') {
                                addTwoStates(36, 37);
                            }
                            break;
                        case 36:
                            if ((~0x400000000L & charBits) != 0L) {
                                addTwoStates(36, 37);
                            }
                            break;
                        case 37:
                            if (curChar == '"') {
                                addStateRange(43, 45);
                            }
                            break;
                        case 38:
                            if ((~0x8400000000L & charBits) != 0L) {
                                addStateRange(46, 49);
                            }
                            break;
                        case 39:
                            if ((~0x8400000000L & charBits) != 0L) {
                                addTwoStates(39, 33);
                            }
                            break;
                        case 40:
                            // States 40 to 42 repeat the 30 to 32 loop on the single-quoted ";>"
                            // paths; indices 50 to 52 re-queue 40, 41 and 43.
                            if ((0xbfffff7fffffffffL & charBits) != 0L) {
                                addStateRange(50, 52);
                            }
                            break;
                        case 41:
                            if ((0xf7ffff7fffffffffL & charBits) != 0L) {
                                stateSet[newStateCount++] = 42;
                            }
                            break;
                        case 42:
                            if (curChar == '>') {
                                addStateRange(50, 52);
                            }
                            break;
                        case 44:
                            // States 44 to 47 repeat the nested-run pattern for these paths, and
                            // state 47 re-queues 45, 48 and 49 through indices 53 to 55.
                            if ((0xbfffff7bffffffffL & charBits) != 0L) {
                                addTwoStates(44, 45);
                            }
                            break;
                        case 45:
                            if (curChar == '"') {
                                addTwoStates(46, 47);
                            }
                            break;
                        case 46:
                            if ((~0x400000000L & charBits) != 0L) {
                                addTwoStates(46, 47);
                            }
                            break;
                        case 47:
                            if (curChar == '"') {
                                addStateRange(53, 55);
                            }
                            break;
                        case 49:
                            if ((0xbfffff7bffffffffL & charBits) != 0L) {
                                addStateRange(56, 59);
                            }
                            break;
                        case 50:
                            if ((0xbfffff7bffffffffL & charBits) != 0L) {
                                addTwoStates(50, 48);
                            }
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else if (curChar < 128) {
                // For characters 64 to 127 every case below accepts the character regardless of
                // its value, so the cases only re-queue their successors.
                long charBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 0:
                        case 1:
                            if (charKind > 31) {
                                charKind = 31;
                            }
                            addState(1);
                            break;
                        case 7:
                            addStateRange(20, 22);
                            break;
                        case 8:
                            stateSet[newStateCount++] = 9;
                            break;
                        case 11:
                            addTwoStates(11, 12);
                            break;
                        case 13:
                            // addStates copies stateSequences[60] and [61], which are 13 and 14,
                            // without the per-round duplicate check that addTwoStates would apply.
                            addStates(60, 61);
                            break;
                        case 15:
                            addStateRange(26, 29);
                            break;
                        case 16:
                            addTwoStates(16, 10);
                            break;
                        case 17:
                            addStates(30, 32);
                            break;
                        case 18:
                            stateSet[newStateCount++] = 19;
                            break;
                        case 22:
                            addTwoStates(22, 23);
                            break;
                        case 24:
                            addStates(62, 63);
                            break;
                        case 27:
                            addStateRange(36, 39);
                            break;
                        case 28:
                            addTwoStates(28, 26);
                            break;
                        case 30:
                            addStateRange(40, 42);
                            break;
                        case 31:
                            stateSet[newStateCount++] = 32;
                            break;
                        case 34:
                            addTwoStates(34, 35);
                            break;
                        case 36:
                            addStates(64, 65);
                            break;
                        case 38:
                            addStateRange(46, 49);
                            break;
                        case 39:
                            addTwoStates(39, 33);
                            break;
                        case 40:
                            addStates(50, 52);
                            break;
                        case 41:
                            stateSet[newStateCount++] = 42;
                            break;
                        case 44:
                            addTwoStates(44, 45);
                            break;
                        case 46:
                            addStates(66, 67);
                            break;
                        case 49:
                            addStateRange(56, 59);
                            break;
                        case 50:
                            addTwoStates(50, 48);
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else {
                int hiByte = curChar >> 8;
                int hiByteIndex = hiByte >> 6;
                long hiByteBits = 1L << (hiByte & 63);
                int loByteIndex = (curChar & 255) >> 6;
                long loByteBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 0:
                        case 1:
                            // A non-ASCII character extends an unquoted value only when inCharSet
                            // accepts it; the quoted paths below use the same test before
                            // re-queuing.
                            if (!inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                break;
                            }
                            if (charKind > 31) {
                                charKind = 31;
                            }
                            addState(1);
                            break;
                        case 7:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStateRange(20, 22);
                            }
                            break;
                        case 8:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                stateSet[newStateCount++] = 9;
                            }
                            break;
                        case 11:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addTwoStates(11, 12);
                            }
                            break;
                        case 13:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(60, 61);
                            }
                            break;
                        case 15:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStateRange(26, 29);
                            }
                            break;
                        case 16:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addTwoStates(16, 10);
                            }
                            break;
                        case 17:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(30, 32);
                            }
                            break;
                        case 18:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                stateSet[newStateCount++] = 19;
                            }
                            break;
                        case 22:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addTwoStates(22, 23);
                            }
                            break;
                        case 24:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(62, 63);
                            }
                            break;
                        case 27:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStateRange(36, 39);
                            }
                            break;
                        case 28:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addTwoStates(28, 26);
                            }
                            break;
                        case 30:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStateRange(40, 42);
                            }
                            break;
                        case 31:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                stateSet[newStateCount++] = 32;
                            }
                            break;
                        case 34:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addTwoStates(34, 35);
                            }
                            break;
                        case 36:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(64, 65);
                            }
                            break;
                        case 38:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStateRange(46, 49);
                            }
                            break;
                        case 39:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addTwoStates(39, 33);
                            }
                            break;
                        case 40:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(50, 52);
                            }
                            break;
                        case 41:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                stateSet[newStateCount++] = 42;
                            }
                            break;
                        case 44:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addTwoStates(44, 45);
                            }
                            break;
                        case 46:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(66, 67);
                            }
                            break;
                        case 49:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStateRange(56, 59);
                            }
                            break;
                        case 50:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addTwoStates(50, 48);
                            }
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            }
            // Commit this round's best kind at strPos. Later rounds run at larger strPos, so the
            // longest match overrides, and within one round the smallest kind number wins.
            if (charKind != Integer.MAX_VALUE) {
                this.matchedKind = charKind;
                matchedPos = strPos;
                charKind = Integer.MAX_VALUE;
            }
            // strPos now equals the number of characters this machine has consumed, including the
            // one just examined.
            strPos++;
            // The states added in this round sit in the other half of stateSet
            int stateCount = stateTop = newStateCount;
            // The half that was just read becomes the write half for the next round.
            newStateCount = round0;
            // round0 flips between 0 and 51. If nothing was queued, newStateCount never moved from
            // its starting slot, which is exactly the new round0, so stateCount equals it and the
            // machine stops. For example, when the first round queues nothing, stateCount is 51
            // and round0 also becomes 51.
            if (stateCount == (round0 = 51 - round0)) {
                return strPos;
            }
            try {
                // The next character is read only while some state is still alive. At end of input
                // the count so far is returned, and matchedPos keeps the last accepted position.
                curChar = inputStream.readChar();
            } catch (IOException e) {
                return strPos;
            }
        }
    }

    /**
     * Maps a literal attempt that failed after matchCount characters to an NFA start state. Every
     * count here yields -1, so the NFA starts with no live state.
     */
    private final int stopAttributeLiteral(int matchCount, long matchMask) {
        switch (matchCount) {
            default:
                return -1;
        }
    }

    /**
     * Hands a failed literal to processTagNfa at position startState + 1. With start state -1 that
     * machine stops after one round and returns startState + 2, leaving the match recorded
     * earlier, if any, in place.
     */
    private final int attributeLiteralDfa(int startState, long matchMask) {
        return processTagNfa(stopAttributeLiteral(startState, matchMask), startState + 1);
    }

    /**
     * Records a literal match ending at index pos and returns pos + 1, the number of characters
     * consumed. It reads nothing more, so curChar still holds the literal's last character and
     * getNextToken has nothing to back up.
     */
    private int recordMatch(int pos, int kind) {
        matchedKind = kind;
        matchedPos = pos;
        return pos + 1;
    }

    /**
     * Entry for state 6 (ProcessTag). '/', '<' and '=' start literal checks, and any other
     * character goes to processTagNfa from state 1.
     */
    private int scanProcessTag() {
        switch (curChar) {
            case '/':
                // This mask value passes the test in matchProcessTagEnd that leads to kind 25
                // ("/>").
                return matchProcessTagEnd(33554432L);
            case '<':
                // A lone '<' is kind 28 at position 0 unless '/' follows, which turns it into kind
                // 27 ("</"). applyLexicalAction splits both kinds into two tokens.
                matchedKind = 28;
                return matchProcessTagEnd(134217728L);
            case '=':
                // '=' is kind 26 of length 1, and newLexState[26] moves the scanner to
                // AttributeValue.
                return recordMatch(0, 26);
            default:
                return processTagNfa(1, 0);
        }
    }

    /**
     * Reads the character after '/' or '<' and completes "/>" or "</" when the mask allows it.
     * Otherwise attributeLiteralDfa returns 2, so getNextToken backs up over the extra character.
     * For example "/x" records nothing and returns 2, and getNextToken falls back to kind 29 for
     * the '/' alone, backing up 1.
     */
    private int matchProcessTagEnd(long last2BytesMask) {
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            // Input ended after one character: return 1 so that any kind already recorded at
            // position 0 stands.
            stopAttributeLiteral(0, last2BytesMask);
            return 1;
        }
        switch (curChar) {
            case '/':
                if ((last2BytesMask & 134217728L) != 0L) {
                    return recordMatch(1, 27);
                }
                break;
            case '>':
                if ((last2BytesMask & 33554432L) != 0L) {
                    return recordMatch(1, 25);
                }
                break;
        }
        return attributeLiteralDfa(0, last2BytesMask);
    }

    /**
     * Six-state machine for the inside of a tag: runs of characters in state 0's mask become kind
     * 22, names become kind 23, and '>' becomes kind 24, optionally preceded by ';'. Rounds,
     * half-swapping and termination work as in attributeValueNfa, with a split point of 6.
     */
    private int processTagNfa(int startState, int strPos) {
        int round0 = 0;
        newStateCount = 6;
        int stateTop = 1, charKind = Integer.MAX_VALUE;
        stateSet[0] = startState;
        while (true) {
            if (++roundCount == Integer.MAX_VALUE) {
                resetRounds();
            }
            if (curChar < 64) {
                long charBits = 1L << curChar;
                do {
                    switch (stateSet[--stateTop]) {
                        case 0:
                            if ((0x100002600L & charBits) == 0L) {
                                break;
                            }
                            // Kind 22 is the lowest kind this machine accepts, so assigning it
                            // without the usual comparison cannot discard a better kind.
                            charKind = 22;
                            addState(0);
                            break;
                        case 1:
                            if ((0x100002600L & charBits) != 0L) {
                                if (charKind > 22) {
                                    charKind = 22;
                                }
                                addState(0);
                            } else if (curChar == ';') {
                                stateSet[newStateCount++] = 4;
                            } else if (curChar == '>' && charKind > 24) {
                                charKind = 24;
                            }
                            break;
                        case 2:
                            // Below 64 a name character is accepted only as a continuation in
                            // state 2, never as the first character, because state 1 has no name
                            // transition in this range.
                            if ((0x7ff600000000000L & charBits) == 0L) {
                                break;
                            }
                            charKind = 23;
                            stateSet[newStateCount++] = 2;
                            break;
                        case 3:
                        case 4:
                            if (curChar == '>' && charKind > 24) {
                                charKind = 24;
                            }
                            break;
                        case 5:
                            if (curChar == ';') {
                                stateSet[newStateCount++] = 4;
                            }
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else {
                // Characters from 128 up match no state in this machine. The loop only drains the
                // active states, so the round queues nothing and the scan stops.
                if (curChar >= 128) {
                    int hiByte = curChar >> 8;
                    int hiByteIndex = hiByte >> 6;
                    long hiByteBits = 1L << (hiByte & 63);
                    int loByteIndex = (curChar & 255) >> 6;
                    long loByteBits = 1L << (curChar & 63);
                    while (true) {
                        switch (stateSet[--stateTop]) {
                            default:
                                if (stateTop != round0) {
                                    continue;
                                }
                                break;
                        }
                        break;
                    }
                } else {
                    long charBits = 1L << (curChar & 63);
                    do {
                        switch (stateSet[--stateTop]) {
                            case 1:
                            case 2:
                                // In the 64 to 127 range both the first character (state 1) and
                                // later ones (state 2) must be in this mask to extend a kind-23
                                // name.
                                if ((0x7fffffe87fffffeL & charBits) == 0L) {
                                    break;
                                }
                                if (charKind > 23) {
                                    charKind = 23;
                                }
                                addState(2);
                                break;
                            default:
                                break;
                        }
                    } while (stateTop != round0);
                }
            }
            if (charKind != Integer.MAX_VALUE) {
                this.matchedKind = charKind;
                matchedPos = strPos;
                charKind = Integer.MAX_VALUE;
            }
            strPos++;
            int stateCount = stateTop = newStateCount;
            newStateCount = round0;
            // Split point 6: round0 flips between 0 and 6, and the scan stops in the first round
            // that queues no state.
            if (stateCount == (round0 = 6 - round0)) {
                return strPos;
            }
            try {
                curChar = inputStream.readChar();
            } catch (IOException e) {
                return strPos;
            }
        }
    }

    /**
     * Entry for state 0 (Comment). A '-' is tried as the start of a closing sequence through
     * scanCommentOpen, and any other character goes to commentNfa from state 1.
     */
    private int scanComment() {
        switch (curChar) {
            case '-':
                return scanCommentOpen(0, 41, 12);
            default:
                return commentNfa(1, 0);
        }
    }

    /**
     * Records the single '-' as kind valSlot at position endOff, reads one more character and runs
     * commentNfa from state startKind at endOff + 1. From state 12, '>' or a second '-' followed
     * by optional spaces and '>' raises the match to kind 40. Example: "-->" gives kind 41 at 0,
     * state 12 sees '-', state 14 sees '>' at position 2, so the result is kind 40 of length 3.
     */
    private int scanCommentOpen(int endOff, int valSlot, int startKind) {
        this.matchedKind = valSlot;
        matchedPos = endOff;
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            // Input ended right after the '-': it stays a kind-41 token of length 1.
            return endOff + 1;
        }
        return commentNfa(startKind, endOff + 1);
    }

    /**
     * Sixteen-state machine for comment bodies. It accepts runs of characters outside state 1's
     * excluded mask as kind 43, whole quoted strings as kind 43, line ends as kind 42, and the
     * closing sequences reached through state 12 as kind 40. Rounds and termination work as in
     * attributeValueNfa, with a split point of 16.
     */
    private int commentNfa(int startState, int strPos) {
        int round0 = 0;
        newStateCount = 16;
        int stateTop = 1, charKind = Integer.MAX_VALUE;
        stateSet[0] = startState;
        while (true) {
            if (++roundCount == Integer.MAX_VALUE) {
                resetRounds();
            }
            if (curChar < 64) {
                long charBits = 1L << curChar;
                do {
                    switch (stateSet[--stateTop]) {
                        case 0:
                            if (curChar == '\n' && charKind > 42) {
                                charKind = 42;
                            }
                            break;
                        case 1:
                            // Characters that fail the first mask fall through to the later tests:
                            // those in the second mask form a one-character kind-43 token, and
                            // those in 0x2400L form a kind-42 token.
                            if ((~0x208400002400L & charBits) != 0L) {
                                if (charKind > 43) {
                                    charKind = 43;
                                }
                                addState(3);
                            } else if ((0x8400000000L & charBits) != 0L) {
                                if (charKind > 43) {
                                    charKind = 43;
                                }
                            } else if ((0x2400L & charBits) != 0L) {
                                if (charKind > 42) {
                                    charKind = 42;
                                }
                            } else if (curChar == '-') {
                                addStates(68, 69);
                            }
                            // A quote also starts a quoted string, whose body loops in state 8 or
                            // 5 and ends at the matching quote in state 9 or 6. A '\r' queues
                            // state 0 so that a following '\n' extends the same kind-42 token to
                            // two characters.
                            if (curChar == '\'') {
                                addTwoStates(8, 9);
                            } else if (curChar == '"') {
                                addTwoStates(5, 6);
                            } else if (curChar == '\r') {
                                stateSet[newStateCount++] = 0;
                            }
                            break;
                        case 2:
                            if ((0x2400L & charBits) != 0L && charKind > 42) {
                                charKind = 42;
                            }
                            break;
                        case 3:
                            if ((~0x208400002400L & charBits) == 0L) {
                                break;
                            }
                            if (charKind > 43) {
                                charKind = 43;
                            }
                            addState(3);
                            break;
                        case 4:
                            if (curChar == '"') {
                                addTwoStates(5, 6);
                            }
                            break;
                        case 5:
                            if ((~0x400002400L & charBits) != 0L) {
                                addTwoStates(5, 6);
                            }
                            break;
                        case 6:
                            // A string that reaches its closing quote is one kind-43 token, even
                            // though the quote alone would also be kind 43; the longer match wins
                            // because it is recorded at a later position.
                            if (curChar == '"' && charKind > 43) {
                                charKind = 43;
                            }
                            break;
                        case 7:
                            if (curChar == '\'') {
                                addTwoStates(8, 9);
                            }
                            break;
                        case 8:
                            if ((~0x8000002400L & charBits) != 0L) {
                                addTwoStates(8, 9);
                            }
                            break;
                        case 9:
                            if (curChar == '\'' && charKind > 43) {
                                charKind = 43;
                            }
                            break;
                        case 10:
                            if ((0x8400000000L & charBits) != 0L && charKind > 43) {
                                charKind = 43;
                            }
                            break;
                        case 11:
                            if (curChar == '-') {
                                addStates(68, 69);
                            }
                            break;
                        case 12:
                            // State 12 follows a '-'. '>' ends the comment at once as kind 40, and
                            // another '-' queues 13 for spaces and 14 for the final '>'.
                            if (curChar == '>') {
                                if (charKind > 40) {
                                    charKind = 40;
                                }
                                break;
                            }
                            if (curChar == '-') {
                                addTwoStates(13, 14);
                            }
                            break;
                        case 13:
                            // Any number of spaces may sit between "--" and '>', so "-- >" is kind
                            // 40 as well.
                            if (curChar == ' ') {
                                addTwoStates(13, 14);
                            }
                            break;
                        case 14:
                            if (curChar == '>' && charKind > 40) {
                                charKind = 40;
                            }
                            break;
                        case 15:
                            if (curChar == '>' && charKind > 40) {
                                charKind = 40;
                            }
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else if (curChar < 128) {
                long charBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 1:
                        case 3:
                            if (charKind > 43) {
                                charKind = 43;
                            }
                            addState(3);
                            break;
                        case 5:
                            // Inside a double-quoted string every character from 64 to 127
                            // re-queues stateSequences[70..71], which are 5 and 6, so the body
                            // keeps looping and the close stays possible.
                            addStates(70, 71);
                            break;
                        case 8:
                            // The single-quoted body does the same with entries 72 and 73, which
                            // are 8 and 9.
                            addStates(72, 73);
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else {
                int hiByte = curChar >> 8;
                int hiByteIndex = hiByte >> 6;
                long hiByteBits = 1L << (hiByte & 63);
                int loByteIndex = (curChar & 255) >> 6;
                long loByteBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 1:
                        case 3:
                            if (!inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                break;
                            }
                            if (charKind > 43) {
                                charKind = 43;
                            }
                            addState(3);
                            break;
                        case 5:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(70, 71);
                            }
                            break;
                        case 8:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(72, 73);
                            }
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            }
            if (charKind != Integer.MAX_VALUE) {
                this.matchedKind = charKind;
                matchedPos = strPos;
                charKind = Integer.MAX_VALUE;
            }
            strPos++;
            int stateCount = stateTop = newStateCount;
            newStateCount = round0;
            // Split point 16: the scan stops in the first round that queues no state.
            if (stateCount == (round0 = 16 - round0)) {
                return strPos;
            }
            try {
                curChar = inputStream.readChar();
            } catch (IOException e) {
                return strPos;
            }
        }
    }

    /**
     * Entry for state 4 (Declaration). '>' alone is kind 34 and returns to DEFAULT, and anything
     * else is collected by declarationNfa.
     */
    private int scanDeclaration() {
        switch (curChar) {
            case '>':
                return recordMatch(0, 34);
            default:
                return declarationNfa(0, 0);
        }
    }

    /**
     * One-state machine: state 0 re-queues itself on every accepted character and accepts kind 33,
     * so the match is the longest run of accepted characters. With a split point of 1 the two
     * halves are just slots 0 and 1 of stateSet.
     */
    private int declarationNfa(int startState, int strPos) {
        int round0 = 0;
        newStateCount = 1;
        int stateTop = 1, charKind = Integer.MAX_VALUE;
        stateSet[0] = startState;
        while (true) {
            if (++roundCount == Integer.MAX_VALUE) {
                resetRounds();
            }
            if (curChar < 64) {
                long charBits = 1L << curChar;
                do {
                    switch (stateSet[--stateTop]) {
                        case 0:
                            // Below 64 state 0's mask decides; the run stops at the first
                            // character outside it, and getNextToken backs that character up for
                            // the next token.
                            if ((0xbfffffffffffffffL & charBits) == 0L) {
                                break;
                            }
                            charKind = 33;
                            stateSet[newStateCount++] = 0;
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else if (curChar < 128) {
                long charBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 0:
                            // Every character from 64 to 127 continues the run. Kind 33 is the
                            // only kind here, so it is assigned without a comparison.
                            charKind = 33;
                            stateSet[newStateCount++] = 0;
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else {
                int hiByte = curChar >> 8;
                int hiByteIndex = hiByte >> 6;
                long hiByteBits = 1L << (hiByte & 63);
                int loByteIndex = (curChar & 255) >> 6;
                long loByteBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 0:
                            // From 128 up the run continues only for characters inCharSet accepts.
                            if (!inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                break;
                            }
                            if (charKind > 33) {
                                charKind = 33;
                            }
                            stateSet[newStateCount++] = 0;
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            }
            if (charKind != Integer.MAX_VALUE) {
                this.matchedKind = charKind;
                matchedPos = strPos;
                charKind = Integer.MAX_VALUE;
            }
            strPos++;
            int stateCount = stateTop = newStateCount;
            newStateCount = round0;
            // With split point 1, round0 flips between 0 and 1, and a round that queues nothing
            // leaves newStateCount equal to the new round0.
            if (stateCount == (round0 = 1 - round0)) {
                return strPos;
            }
            try {
                curChar = inputStream.readChar();
            } catch (IOException e) {
                return strPos;
            }
        }
    }

    /**
     * Chooses where the DEFAULT scan resumes once a "<!--" attempt fails after matchCount
     * characters. After just '<' it returns state 6 so defaultNfa can look at the second
     * character. After "<!" or "<!-" it records "<!" as kind 15 ending at position 1 and returns
     * -1, so nothing further is scanned. Example: "<!-x" ends as kind 15 of length 2, and "-x" is
     * backed up.
     */
    private final int stopDeclarationLiteral(int matchCount, long matchMask) {
        switch (matchCount) {
            case 0:
                if ((matchMask & 0x1800L) != 0L) {
                    return 6;
                }
                return -1;
            case 1:
                if ((matchMask & 0x1000L) != 0L) {
                    this.matchedKind = 15;
                    matchedPos = 1;
                    return -1;
                }
                return -1;
            case 2:
                if ((matchMask & 0x1000L) != 0L) {
                    // Only a record at position 0, the lone '<' of kind 11, is replaced; a longer
                    // record already made is kept.
                    if (matchedPos < 1) {
                        this.matchedKind = 15;
                        matchedPos = 1;
                    }
                    return -1;
                }
                return -1;
            default:
                return -1;
        }
    }

    /**
     * Continues in defaultNfa at position startState + 1 from the state that
     * stopDeclarationLiteral chose.
     */
    private final int declarationLiteralDfa(int startState, long matchMask) {
        return defaultNfa(stopDeclarationLiteral(startState, matchMask), startState + 1);
    }

    /**
     * Entry for state 8 (DEFAULT). '<' records kind 11 at position 0 and tries "<!--"; any other
     * first character starts defaultNfa at state 5 for text and line ends.
     */
    private int scanDefault() {
        switch (curChar) {
            case '<':
                matchedKind = 11;
                return scanLtAfter(4096L);
            default:
                return defaultNfa(5, 0);
        }
    }

    /**
     * Handles the second character after '<'. '!' continues toward "<!--"; anything else goes
     * through stopDeclarationLiteral(0, ...) into defaultNfa state 6, which classifies "</", "<!",
     * "<?" and runs of '<'.
     */
    private int scanLtAfter(long charSlot) {
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            // Input ended right after '<': kind 11 stands and one character was read.
            stopDeclarationLiteral(0, charSlot);
            return 1;
        }
        switch (curChar) {
            case '!':
                return scanDefaultBang(charSlot, 4096L);
            default:
                return declarationLiteralDfa(0, charSlot);
        }
    }

    /**
     * hashMask is the intersection of the two masks and must stay non-zero for the literal to
     * continue. The method then reads the third character and moves on when it is '-'.
     */
    private int scanDefaultBang(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return declarationLiteralDfa(0, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            // Input ended after "<!": stopDeclarationLiteral(1, ...) records "<!" as kind 15
            // before the method returns 2.
            stopDeclarationLiteral(1, hashMask);
            return 2;
        }
        switch (curChar) {
            case '-':
                return scanDefaultDash(hashMask, 4096L);
            default:
                return declarationLiteralDfa(1, hashMask);
        }
    }

    /**
     * Reads the fourth character. A '-' completes "<!--" as kind 12 of length 4, which switches
     * the scanner to the Comment state.
     */
    private int scanDefaultDash(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return declarationLiteralDfa(1, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopDeclarationLiteral(2, hashMask);
            return 3;
        }
        switch (curChar) {
            case '-':
                if ((hashMask & 0x1000L) != 0L) {
                    return recordMatch(3, 12);
                }
                break;
        }
        // Any other fourth character falls back with two matched indices, which records "<!" as
        // kind 15 and backs up the rest.
        return declarationLiteralDfa(2, hashMask);
    }

    /**
     * Fifteen-state machine for DEFAULT text. From state 5 it gathers runs of text characters as
     * kind 16, or a line end as kind 9 that may be preceded by characters of state 0's mask. From
     * state 6, entered after a '<', it accepts '!' or '?' as kind 15, '/' as kind 14, more '<'
     * characters as kind 10, and a '<' run ending in '/' as kind 13.
     */
    private int defaultNfa(int startState, int strPos) {
        int round0 = 0;
        newStateCount = 15;
        int stateTop = 1, charKind = Integer.MAX_VALUE;
        stateSet[0] = startState;
        while (true) {
            if (++roundCount == Integer.MAX_VALUE) {
                resetRounds();
            }
            if (curChar < 64) {
                long charBits = 1L << curChar;
                do {
                    switch (stateSet[--stateTop]) {
                        case 0:
                            // Indices 79 to 81 re-queue states 0, 2 and 3, so the run of state 0's
                            // characters can keep going or end at a line end accepted as kind 9.
                            if ((0x100000200L & charBits) != 0L) {
                                addStateRange(79, 81);
                            }
                            break;
                        case 1:
                            // A '\n' after a '\r' (state 2 queues 1) makes CR LF a single kind-9
                            // token of length 2.
                            if (curChar == '\n' && charKind > 9) {
                                charKind = 9;
                            }
                            break;
                        case 2:
                            if (curChar == '\r') {
                                stateSet[newStateCount++] = 1;
                            }
                            break;
                        case 3:
                            if ((0x2400L & charBits) != 0L && charKind > 9) {
                                charKind = 9;
                            }
                            break;
                        case 4:
                            // Text loop: each character in the mask extends a kind-16 run by one
                            // and re-queues state 4.
                            if ((0xefffffffffffdbffL & charBits) == 0L) {
                                break;
                            }
                            if (charKind > 16) {
                                charKind = 16;
                            }
                            addState(4);
                            break;
                        case 5:
                            if ((0xefffffffffffdbffL & charBits) != 0L) {
                                if (charKind > 16) {
                                    charKind = 16;
                                }
                                addState(4);
                            } else if ((0x2400L & charBits) != 0L) {
                                if (charKind > 9) {
                                    charKind = 9;
                                }
                            } else if (curChar == '<') {
                                addStateRange(74, 78);
                            }
                            if ((0x100000200L & charBits) != 0L) {
                                addStateRange(79, 81);
                            } else if (curChar == '<') {
                                addStates(82, 83);
                            } else if (curChar == '\r') {
                                stateSet[newStateCount++] = 1;
                            }
                            break;
                        case 6:
                            // State 6 sees the character after '<'. Example "<<<": the second '<'
                            // accepts kind 10 and queues 14, which accepts the third '<' as kind
                            // 10 at position 2; applyLexicalAction later splits the run. With
                            // "<</", state 10 accepts kind 13 and state 13 accepts kind 14 on the
                            // '/', and the lower kind 13 wins.
                            if (curChar == '<') {
                                if (charKind > 10) {
                                    charKind = 10;
                                }
                                addState(14);
                            } else if (curChar == '!') {
                                if (charKind > 15) {
                                    charKind = 15;
                                }
                            } else if (curChar == '/') {
                                if (charKind > 14) {
                                    charKind = 14;
                                }
                            } else if (curChar == '?' && charKind > 15) {
                                charKind = 15;
                            }
                            // These extra '<' tests queue the paths that remember a '<' run,
                            // through states 12 and 13 and states 9, 11 and 10, so a '/' arriving
                            // later can still be recognised.
                            if (curChar == '<') {
                                addTwoStates(12, 13);
                            }
                            if (curChar == '<') {
                                stateSet[newStateCount++] = 10;
                            }
                            if (curChar == '<') {
                                addTwoStates(9, 11);
                            }
                            break;
                        case 7:
                            if (curChar == '!' && charKind > 15) {
                                charKind = 15;
                            }
                            break;
                        case 8:
                            if (curChar == '<') {
                                addStateRange(74, 78);
                            }
                            break;
                        case 9:
                            if (curChar == '<') {
                                addTwoStates(9, 11);
                            }
                            break;
                        case 10:
                            if (curChar == '/' && charKind > 13) {
                                charKind = 13;
                            }
                            break;
                        case 11:
                            if (curChar == '<') {
                                stateSet[newStateCount++] = 10;
                            }
                            break;
                        case 12:
                            if (curChar == '<') {
                                addTwoStates(12, 13);
                            }
                            break;
                        case 13:
                            if (curChar == '/' && charKind > 14) {
                                charKind = 14;
                            }
                            break;
                        case 14:
                            if (curChar != '<') {
                                break;
                            }
                            if (charKind > 10) {
                                charKind = 10;
                            }
                            addState(14);
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else if (curChar < 128) {
                long charBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 4:
                        case 5:
                            // From 64 to 127 every character continues a kind-16 run; 16 is the
                            // only kind states 4 and 5 accept in this range, so it is assigned
                            // without a comparison.
                            charKind = 16;
                            addState(4);
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else {
                int hiByte = curChar >> 8;
                int hiByteIndex = hiByte >> 6;
                long hiByteBits = 1L << (hiByte & 63);
                int loByteIndex = (curChar & 255) >> 6;
                long loByteBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 4:
                        case 5:
                            if (!inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                break;
                            }
                            if (charKind > 16) {
                                charKind = 16;
                            }
                            addState(4);
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            }
            if (charKind != Integer.MAX_VALUE) {
                this.matchedKind = charKind;
                matchedPos = strPos;
                charKind = Integer.MAX_VALUE;
            }
            strPos++;
            int stateCount = stateTop = newStateCount;
            newStateCount = round0;
            // Split point 15: the scan stops in the first round that queues no state.
            if (stateCount == (round0 = 15 - round0)) {
                return strPos;
            }
            try {
                curChar = inputStream.readChar();
            } catch (IOException e) {
                return strPos;
            }
        }
    }

    /**
     * For a failed "</svg>" attempt every count maps to -1, so svgNfa starts with no live state
     * and the kind-38 record made by scanSvg stands.
     */
    private final int stopDefaultLiteral(int matchCount, long matchMask) {
        switch (matchCount) {
            default:
                return -1;
        }
    }

    /**
     * svgNfa(-1, startState + 1) stops after one round and returns startState + 2, the number of
     * characters read up to and including the mismatch.
     */
    private final int defaultLiteralDfa(int startState, long matchMask) {
        return svgNfa(stopDefaultLiteral(startState, matchMask), startState + 1);
    }

    /**
     * Entry for state 2 (Svg). A '<' is kind 38 unless it begins a case-insensitive "</svg>",
     * which is kind 36 and returns to DEFAULT; other text goes to svgNfa.
     */
    private int scanSvg() {
        switch (curChar) {
            case '<':
                matchedKind = 38;
                // The same mask value is passed at every step, so the intersection tested in the
                // next method stays non-zero while the letters keep matching. The value tested at
                // the end of the chain, 0x1000000000L, is the same number written in hex.
                return scanSvgLt(68719476736L);
            default:
                return svgNfa(1, 0);
        }
    }

    private int scanSvgLt(long charSlot) {
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            // Input ended after '<': one character was read, and the '<' stays kind 38.
            stopDefaultLiteral(0, charSlot);
            return 1;
        }
        switch (curChar) {
            case '/':
                return scanSvgSlash(charSlot, 68719476736L);
            default:
                return defaultLiteralDfa(0, charSlot);
        }
    }

    /**
     * Each step of this chain follows one pattern: intersect the masks, read the next character,
     * and either advance on the expected letter in either case or hand over with the count of
     * characters matched before it. Example: "</sx" fails at 'x' in scanSvgV, which calls
     * defaultLiteralDfa(2, ...) and returns 4; getNextToken backs up 3 and emits the '<' as kind
     * 38.
     */
    private int scanSvgSlash(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return defaultLiteralDfa(0, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopDefaultLiteral(1, hashMask);
            return 2;
        }
        switch (curChar) {
            case 'S':
            case 's':
                return scanSvgV(hashMask, 68719476736L);
            default:
                return defaultLiteralDfa(1, hashMask);
        }
    }

    /**
     * Expects 'v' or 'V' after "</s".
     */
    private int scanSvgV(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return defaultLiteralDfa(1, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopDefaultLiteral(2, hashMask);
            return 3;
        }
        switch (curChar) {
            case 'V':
            case 'v':
                return scanSvgG(hashMask, 68719476736L);
            default:
                return defaultLiteralDfa(2, hashMask);
        }
    }

    /**
     * Expects 'g' or 'G' after "</sv".
     */
    private int scanSvgG(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return defaultLiteralDfa(2, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopDefaultLiteral(3, hashMask);
            return 4;
        }
        switch (curChar) {
            case 'G':
            case 'g':
                return scanSvgEnd(hashMask, 68719476736L);
            default:
                return defaultLiteralDfa(3, hashMask);
        }
    }

    /**
     * Expects the closing '>' after "</svg".
     */
    private int scanSvgEnd(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return defaultLiteralDfa(3, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopDefaultLiteral(4, hashMask);
            return 5;
        }
        switch (curChar) {
            case '>':
                if ((hashMask & 0x1000000000L) != 0L) {
                    // A completed "</svg>" ends at index 5, so recordMatch returns 6 and nothing
                    // has to be backed up.
                    return recordMatch(5, 36);
                }
                break;
        }
        return defaultLiteralDfa(4, hashMask);
    }

    /**
     * Eleven-state machine for text inside Svg. Characters in state 1's mask run together as kind
     * 39, single- or double-quoted strings are kept whole as kind 39, and line ends, including CR
     * LF through state 0, are kind 37. tagNfa and whileNfa use the same transitions for Style and
     * Script content.
     */
    private int svgNfa(int startState, int strPos) {
        int round0 = 0;
        newStateCount = 11;
        int stateTop = 1, charKind = Integer.MAX_VALUE;
        stateSet[0] = startState;
        while (true) {
            if (++roundCount == Integer.MAX_VALUE) {
                resetRounds();
            }
            if (curChar < 64) {
                long charBits = 1L << curChar;
                do {
                    switch (stateSet[--stateTop]) {
                        case 0:
                            if (curChar == '\n' && charKind > 37) {
                                charKind = 37;
                            }
                            break;
                        case 1:
                            // A character in the text mask starts a kind-39 run that loops in
                            // state 3, one in the second mask is a single kind-39 character, and
                            // one in 0x2400L is a kind-37 line end.
                            if ((0xefffff7bffffdbffL & charBits) != 0L) {
                                if (charKind > 39) {
                                    charKind = 39;
                                }
                                addState(3);
                            } else if ((0x8400000000L & charBits) != 0L) {
                                if (charKind > 39) {
                                    charKind = 39;
                                }
                            } else if ((0x2400L & charBits) != 0L && charKind > 37) {
                                charKind = 37;
                            }
                            // A quote also starts a string whose body loops in state 8 or 5; the
                            // closing quote accepts kind 39 at a later position, so the whole
                            // string replaces the one-character match.
                            if (curChar == '\'') {
                                addTwoStates(8, 9);
                            } else if (curChar == '"') {
                                addTwoStates(5, 6);
                            } else if (curChar == '\r') {
                                stateSet[newStateCount++] = 0;
                            }
                            break;
                        case 2:
                            if ((0x2400L & charBits) != 0L && charKind > 37) {
                                charKind = 37;
                            }
                            break;
                        case 3:
                            if ((0xefffff7bffffdbffL & charBits) == 0L) {
                                break;
                            }
                            if (charKind > 39) {
                                charKind = 39;
                            }
                            addState(3);
                            break;
                        case 4:
                            if (curChar == '"') {
                                addTwoStates(5, 6);
                            }
                            break;
                        case 5:
                            if ((~0x400002400L & charBits) != 0L) {
                                addTwoStates(5, 6);
                            }
                            break;
                        case 6:
                            if (curChar == '"' && charKind > 39) {
                                charKind = 39;
                            }
                            break;
                        case 7:
                            if (curChar == '\'') {
                                addTwoStates(8, 9);
                            }
                            break;
                        case 8:
                            if ((~0x8000002400L & charBits) != 0L) {
                                addTwoStates(8, 9);
                            }
                            break;
                        case 9:
                            if (curChar == '\'' && charKind > 39) {
                                charKind = 39;
                            }
                            break;
                        case 10:
                            if ((0x8400000000L & charBits) != 0L && charKind > 39) {
                                charKind = 39;
                            }
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else if (curChar < 128) {
                long charBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 1:
                        case 3:
                            if (charKind > 39) {
                                charKind = 39;
                            }
                            addState(3);
                            break;
                        case 5:
                            addStates(70, 71);
                            break;
                        case 8:
                            addStates(72, 73);
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else {
                int hiByte = curChar >> 8;
                int hiByteIndex = hiByte >> 6;
                long hiByteBits = 1L << (hiByte & 63);
                int loByteIndex = (curChar & 255) >> 6;
                long loByteBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 1:
                        case 3:
                            if (!inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                break;
                            }
                            if (charKind > 39) {
                                charKind = 39;
                            }
                            addState(3);
                            break;
                        case 5:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(70, 71);
                            }
                            break;
                        case 8:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(72, 73);
                            }
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            }
            if (charKind != Integer.MAX_VALUE) {
                this.matchedKind = charKind;
                matchedPos = strPos;
                charKind = Integer.MAX_VALUE;
            }
            strPos++;
            int stateCount = stateTop = newStateCount;
            newStateCount = round0;
            // Split point 11: the scan stops in the first round that queues no state.
            if (stateCount == (round0 = 11 - round0)) {
                return strPos;
            }
            try {
                curChar = inputStream.readChar();
            } catch (IOException e) {
                return strPos;
            }
        }
    }

    /**
     * Called when the "script", "style" or "svg" check stops matching after matchCount + 1
     * characters. If any candidate bit is still set, the characters read so far become a plain tag
     * name: kind 20 is recorded at position matchCount and state 1 is returned, so startTagNfa can
     * extend the name with the character that broke the literal.
     */
    private final int stopSvgLiteral(int matchCount, long matchMask) {
        switch (matchCount) {
            case 0:
                if ((matchMask & 0xe0000L) != 0L) {
                    matchedKind = 20;
                    return 1;
                }
                return -1;
            case 1:
                if ((matchMask & 0xe0000L) != 0L) {
                    matchedKind = 20;
                    matchedPos = 1;
                    return 1;
                }
                return -1;
            case 2:
                // After three characters only the "script" and "style" bits give a kind-20 record
                // here; when only the "svg" bit is present the recorded kind is left unchanged and
                // the name machine still resumes in state 1.
                if ((matchMask & 0x60000L) != 0L) {
                    matchedKind = 20;
                    matchedPos = 2;
                    return 1;
                }
                if ((matchMask & 0x80000L) != 0L) {
                    return 1;
                }
                return -1;
            case 3:
                if ((matchMask & 0x60000L) != 0L) {
                    matchedKind = 20;
                    matchedPos = 3;
                    return 1;
                }
                return -1;
            case 4:
                if ((matchMask & 0x20000L) != 0L) {
                    matchedKind = 20;
                    matchedPos = 4;
                    return 1;
                }
                if ((matchMask & 0x40000L) != 0L) {
                    return 1;
                }
                return -1;
            default:
                return -1;
        }
    }

    /**
     * Resumes the tag-name machine at position startState + 1 from the state stopSvgLiteral
     * returns: 1 to extend a name, or -1 when no candidate bit remains.
     */
    private final int svgLiteralDfa(int startState, long matchMask) {
        return startTagNfa(stopSvgLiteral(startState, matchMask), startState + 1);
    }

    /**
     * Entry for state 7 (StartTag), entered after a '<' in DEFAULT. A name starting with 's' or
     * 'S' is checked against "script", "style" and "svg" (kinds 17, 18 and 19, all
     * case-insensitive); other names go to startTagNfa from state 0 as kind 20. getNextToken turns
     * a no-match into kind 21, which returns to DEFAULT.
     */
    private int scanStartTag() {
        switch (curChar) {
            case 'S':
            case 's':
                // 917504L is the sum of the three candidate bits 131072L, 262144L and 524288L.
                // Each later letter intersects it with the bit of the keyword that the letter
                // fits.
                return scanStartTagS(917504L);
            default:
                return startTagNfa(0, 0);
        }
    }

    private int scanStartTagS(long charSlot) {
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopSvgLiteral(0, charSlot);
            return 1;
        }
        switch (curChar) {
            case 'C':
            case 'c':
                // 'c' keeps only the "script" path, 't' only the "style" path and 'v' only the
                // "svg" path.
                return matchStartTagKeyword(charSlot, 131072L);
            case 'T':
            case 't':
                return matchStartTagKeyword(charSlot, 262144L);
            case 'V':
            case 'v':
                return matchStartTagKeyword(charSlot, 524288L);
            default:
                return svgLiteralDfa(0, charSlot);
        }
    }

    /**
     * Third letter. With the "svg" bit, 'g' completes "svg" as kind 19 and startTagMatch keeps
     * scanning in case the name goes on; 'r' and 'y' advance "script" and "style". Example: "sc"
     * followed by 'y' gives a zero intersection in the next method, which falls back through
     * svgLiteralDfa(1, ...), records "sc" as kind 20 and lets the name machine continue with 'y'.
     */
    private int matchStartTagKeyword(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return svgLiteralDfa(0, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopSvgLiteral(1, hashMask);
            return 2;
        }
        switch (curChar) {
            case 'G':
            case 'g':
                if ((hashMask & 0x80000L) != 0L) {
                    return startTagMatch(2, 19, 1);
                }
                break;
            case 'R':
            case 'r':
                return matchStartTagKeywordNext(hashMask, 131072L);
            case 'Y':
            case 'y':
                return matchStartTagKeywordNext(hashMask, 262144L);
        }
        return svgLiteralDfa(1, hashMask);
    }

    /**
     * Fourth letter: 'i' continues "scri" and 'l' continues "styl"; a zero intersection means the
     * letter belongs to the other keyword, and the scan falls back to a plain name.
     */
    private int matchStartTagKeywordNext(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return svgLiteralDfa(1, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopSvgLiteral(2, hashMask);
            return 3;
        }
        switch (curChar) {
            case 'I':
            case 'i':
                return matchStartTagKeywordThird(hashMask, 131072L);
            case 'L':
            case 'l':
                return matchStartTagKeywordThird(hashMask, 262144L);
        }
        return svgLiteralDfa(2, hashMask);
    }

    /**
     * Fifth letter: 'e' completes "style" as kind 18 ending at index 4, and 'p' continues "scrip".
     */
    private int matchStartTagKeywordThird(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return svgLiteralDfa(2, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopSvgLiteral(3, hashMask);
            return 4;
        }
        switch (curChar) {
            case 'E':
            case 'e':
                if ((hashMask & 0x40000L) != 0L) {
                    return startTagMatch(4, 18, 1);
                }
                break;
            case 'P':
            case 'p':
                return matchStartTagKeywordFourth(hashMask, 131072L);
        }
        return svgLiteralDfa(3, hashMask);
    }

    /**
     * Sixth letter: 't' completes "script" as kind 17 ending at index 5; anything else falls back
     * with "scrip" as a plain name.
     */
    private int matchStartTagKeywordFourth(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return svgLiteralDfa(3, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopSvgLiteral(4, hashMask);
            return 5;
        }
        switch (curChar) {
            case 'T':
            case 't':
                if ((hashMask & 0x20000L) != 0L) {
                    return startTagMatch(5, 17, 1);
                }
                break;
        }
        return svgLiteralDfa(4, hashMask);
    }

    /**
     * Records a completed keyword as kind valSlot ending at endOff, then reads one more character
     * and lets startTagNfa try to extend it from state startKind as a plain name. Example: in
     * "svgx", kind 19 is recorded at 2, and if state 1 accepts 'x', kind 20 at position 3 replaces
     * it because it is longer.
     */
    private int startTagMatch(int endOff, int valSlot, int startKind) {
        this.matchedKind = valSlot;
        matchedPos = endOff;
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            // Input ended right after the keyword: the keyword stands and endOff + 1 characters
            // were read.
            return endOff + 1;
        }
        return startTagNfa(startKind, endOff + 1);
    }

    /**
     * Two-state machine for tag names of kind 20. State 0 takes a first character only from the 64
     * to 127 range, and state 1 continues with characters from either range's mask. A character
     * from 128 up ends the name, because that branch only drains the active states.
     */
    private int startTagNfa(int startState, int strPos) {
        int round0 = 0;
        newStateCount = 2;
        int stateTop = 1, charKind = Integer.MAX_VALUE;
        stateSet[0] = startState;
        while (true) {
            if (++roundCount == Integer.MAX_VALUE) {
                resetRounds();
            }
            if (curChar < 64) {
                long charBits = 1L << curChar;
                do {
                    switch (stateSet[--stateTop]) {
                        case 1:
                            if ((0x7ff600000000000L & charBits) == 0L) {
                                break;
                            }
                            // Kind 20 is the only kind this machine accepts, so it is assigned
                            // without a comparison.
                            charKind = 20;
                            stateSet[newStateCount++] = 1;
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else {
                if (curChar >= 128) {
                    int hiByte = curChar >> 8;
                    int hiByteIndex = hiByte >> 6;
                    long hiByteBits = 1L << (hiByte & 63);
                    int loByteIndex = (curChar & 255) >> 6;
                    long loByteBits = 1L << (curChar & 63);
                    while (true) {
                        switch (stateSet[--stateTop]) {
                            default:
                                if (stateTop != round0) {
                                    continue;
                                }
                                break;
                        }
                        break;
                    }
                } else {
                    long charBits = 1L << (curChar & 63);
                    do {
                        switch (stateSet[--stateTop]) {
                            case 0:
                            case 1:
                                if ((0x7fffffe87fffffeL & charBits) == 0L) {
                                    break;
                                }
                                if (charKind > 20) {
                                    charKind = 20;
                                }
                                addState(1);
                                break;
                            default:
                                break;
                        }
                    } while (stateTop != round0);
                }
            }
            if (charKind != Integer.MAX_VALUE) {
                this.matchedKind = charKind;
                matchedPos = strPos;
                charKind = Integer.MAX_VALUE;
            }
            strPos++;
            int stateCount = stateTop = newStateCount;
            newStateCount = round0;
            // Split point 2: round0 flips between 0 and 2, and the scan stops in the first round
            // that queues no state.
            if (stateCount == (round0 = 2 - round0)) {
                return strPos;
            }
            try {
                curChar = inputStream.readChar();
            } catch (IOException e) {
                return strPos;
            }
        }
    }

    /**
     * Every count maps to -1, so a failed "</style>" attempt leaves only the kind-38 '<' recorded
     * by scanTag.
     */
    private final int stopTagLiteral(int matchCount, long matchMask) {
        switch (matchCount) {
            default:
                return -1;
        }
    }

    /**
     * tagNfa(-1, startState + 1) stops after one round and returns startState + 2, the number of
     * characters read up to the mismatch.
     */
    private final int tagLiteralDfa(int startState, long matchMask) {
        return tagNfa(stopTagLiteral(startState, matchMask), startState + 1);
    }

    /**
     * Entry for state 3 (Style). It has the same shape as scanSvg, with "</style>" as the literal
     * (kind 35, back to DEFAULT) and tagNfa for other text.
     */
    private int scanTag() {
        switch (curChar) {
            case '<':
                matchedKind = 38;
                // The mask carried down the chain; the final test uses 0x800000000L, which is the
                // same number in hex.
                return scanTagLt(34359738368L);
            default:
                return tagNfa(1, 0);
        }
    }

    private int scanTagLt(long charSlot) {
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            // Input ended after '<': one character was read, and the '<' stays kind 38.
            stopTagLiteral(0, charSlot);
            return 1;
        }
        switch (curChar) {
            case '/':
                return scanTagSlash(charSlot, 34359738368L);
            default:
                return tagLiteralDfa(0, charSlot);
        }
    }

    /**
     * Each step intersects the masks, reads one character and advances on the expected letter in
     * either case; a mismatch calls tagLiteralDfa with the count matched before it, and
     * getNextToken then backs up to the '<'.
     */
    private int scanTagSlash(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return tagLiteralDfa(0, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopTagLiteral(1, hashMask);
            return 2;
        }
        switch (curChar) {
            case 'S':
            case 's':
                return scanTagS(hashMask, 34359738368L);
            default:
                return tagLiteralDfa(1, hashMask);
        }
    }

    private int scanTagS(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return tagLiteralDfa(1, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopTagLiteral(2, hashMask);
            return 3;
        }
        switch (curChar) {
            case 'T':
            case 't':
                return scanTagT(hashMask, 34359738368L);
            default:
                return tagLiteralDfa(2, hashMask);
        }
    }

    private int scanTagT(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return tagLiteralDfa(2, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopTagLiteral(3, hashMask);
            return 4;
        }
        switch (curChar) {
            case 'Y':
            case 'y':
                return scanTagY(hashMask, 34359738368L);
            default:
                return tagLiteralDfa(3, hashMask);
        }
    }

    private int scanTagY(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return tagLiteralDfa(3, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopTagLiteral(4, hashMask);
            return 5;
        }
        switch (curChar) {
            case 'L':
            case 'l':
                return scanTagE(hashMask, 34359738368L);
            default:
                return tagLiteralDfa(4, hashMask);
        }
    }

    private int scanTagE(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return tagLiteralDfa(4, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopTagLiteral(5, hashMask);
            return 6;
        }
        switch (curChar) {
            case 'E':
            case 'e':
                return scanTagEnd(hashMask, 34359738368L);
            default:
                return tagLiteralDfa(5, hashMask);
        }
    }

    private int scanTagEnd(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return tagLiteralDfa(5, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopTagLiteral(6, hashMask);
            return 7;
        }
        // '>' completes "</style>", which ends at index 7; recordMatch returns 8, so no backup is
        // needed.
        switch (curChar) {
            case '>':
                if ((hashMask & 0x800000000L) != 0L) {
                    return recordMatch(7, 35);
                }
                break;
        }
        return tagLiteralDfa(6, hashMask);
    }

    /**
     * Style-content machine with the same states, transitions and kinds as svgNfa: 37 for line
     * ends and 39 for text runs and quoted strings, with split point 11.
     */
    private int tagNfa(int startState, int strPos) {
        int round0 = 0;
        newStateCount = 11;
        int stateTop = 1, charKind = Integer.MAX_VALUE;
        stateSet[0] = startState;
        while (true) {
            if (++roundCount == Integer.MAX_VALUE) {
                resetRounds();
            }
            if (curChar < 64) {
                long charBits = 1L << curChar;
                do {
                    switch (stateSet[--stateTop]) {
                        case 0:
                            if (curChar == '\n' && charKind > 37) {
                                charKind = 37;
                            }
                            break;
                        case 1:
                            if ((0xefffff7bffffdbffL & charBits) != 0L) {
                                if (charKind > 39) {
                                    charKind = 39;
                                }
                                addState(3);
                            } else if ((0x8400000000L & charBits) != 0L) {
                                if (charKind > 39) {
                                    charKind = 39;
                                }
                            } else if ((0x2400L & charBits) != 0L && charKind > 37) {
                                charKind = 37;
                            }
                            if (curChar == '\'') {
                                addTwoStates(8, 9);
                            } else if (curChar == '"') {
                                addTwoStates(5, 6);
                            } else if (curChar == '\r') {
                                stateSet[newStateCount++] = 0;
                            }
                            break;
                        case 2:
                            if ((0x2400L & charBits) != 0L && charKind > 37) {
                                charKind = 37;
                            }
                            break;
                        case 3:
                            if ((0xefffff7bffffdbffL & charBits) == 0L) {
                                break;
                            }
                            if (charKind > 39) {
                                charKind = 39;
                            }
                            addState(3);
                            break;
                        case 4:
                            if (curChar == '"') {
                                addTwoStates(5, 6);
                            }
                            break;
                        case 5:
                            if ((~0x400002400L & charBits) != 0L) {
                                addTwoStates(5, 6);
                            }
                            break;
                        case 6:
                            if (curChar == '"' && charKind > 39) {
                                charKind = 39;
                            }
                            break;
                        case 7:
                            if (curChar == '\'') {
                                addTwoStates(8, 9);
                            }
                            break;
                        case 8:
                            if ((~0x8000002400L & charBits) != 0L) {
                                addTwoStates(8, 9);
                            }
                            break;
                        case 9:
                            if (curChar == '\'' && charKind > 39) {
                                charKind = 39;
                            }
                            break;
                        case 10:
                            if ((0x8400000000L & charBits) != 0L && charKind > 39) {
                                charKind = 39;
                            }
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else if (curChar < 128) {
                long charBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 1:
                        case 3:
                            if (charKind > 39) {
                                charKind = 39;
                            }
                            addState(3);
                            break;
                        case 5:
                            addStates(70, 71);
                            break;
                        case 8:
                            addStates(72, 73);
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else {
                int hiByte = curChar >> 8;
                int hiByteIndex = hiByte >> 6;
                long hiByteBits = 1L << (hiByte & 63);
                int loByteIndex = (curChar & 255) >> 6;
                long loByteBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 1:
                        case 3:
                            if (!inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                break;
                            }
                            if (charKind > 39) {
                                charKind = 39;
                            }
                            addState(3);
                            break;
                        case 5:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(70, 71);
                            }
                            break;
                        case 8:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(72, 73);
                            }
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            }
            if (charKind != Integer.MAX_VALUE) {
                this.matchedKind = charKind;
                matchedPos = strPos;
                charKind = Integer.MAX_VALUE;
            }
            strPos++;
            int stateCount = stateTop = newStateCount;
            newStateCount = round0;
            if (stateCount == (round0 = 11 - round0)) {
                return strPos;
            }
            try {
                curChar = inputStream.readChar();
            } catch (IOException e) {
                return strPos;
            }
        }
    }

    /**
     * Every count maps to -1, so a failed "</script>" attempt keeps only the kind-38 '<' recorded
     * by scanScript.
     */
    private final int stopEndTagLiteral(int matchCount, long matchMask) {
        switch (matchCount) {
            default:
                return -1;
        }
    }

    /**
     * whileNfa(-1, startState + 1) stops after one round and returns startState + 2.
     */
    private final int endTagLiteralDfa(int startState, long matchMask) {
        return whileNfa(stopEndTagLiteral(startState, matchMask), startState + 1);
    }

    /**
     * Entry for state 1 (Script). '<' is kind 38 unless it opens a case-insensitive "</script>"
     * (kind 44, back to DEFAULT); other text goes to whileNfa.
     */
    private int scanScript() {
        switch (curChar) {
            case '<':
                matchedKind = 38;
                // The mask carried down the chain; the final test uses 0x100000000000L, which is
                // the same number in hex.
                return scanScriptLt(17592186044416L);
            default:
                return whileNfa(1, 0);
        }
    }

    private int scanScriptLt(long charSlot) {
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            // Input ended after '<': one character was read, and the '<' stays kind 38.
            stopEndTagLiteral(0, charSlot);
            return 1;
        }
        switch (curChar) {
            case '/':
                return scanScriptSlash(charSlot, 17592186044416L);
            default:
                return endTagLiteralDfa(0, charSlot);
        }
    }

    /**
     * Like the Svg and Style chains, each step reads one character and advances only on the
     * expected letter in either case. Example: "</scx" fails in scanScriptC, which calls
     * endTagLiteralDfa(3, ...) and returns 5; getNextToken backs up 4.
     */
    private int scanScriptSlash(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return endTagLiteralDfa(0, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopEndTagLiteral(1, hashMask);
            return 2;
        }
        switch (curChar) {
            case 'S':
            case 's':
                return scanScriptSecond(hashMask, 17592186044416L);
            default:
                return endTagLiteralDfa(1, hashMask);
        }
    }

    private int scanScriptSecond(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return endTagLiteralDfa(1, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopEndTagLiteral(2, hashMask);
            return 3;
        }
        switch (curChar) {
            case 'C':
            case 'c':
                return scanScriptC(hashMask, 17592186044416L);
            default:
                return endTagLiteralDfa(2, hashMask);
        }
    }

    private int scanScriptC(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return endTagLiteralDfa(2, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopEndTagLiteral(3, hashMask);
            return 4;
        }
        switch (curChar) {
            case 'R':
            case 'r':
                return scanScriptR(hashMask, 17592186044416L);
            default:
                return endTagLiteralDfa(3, hashMask);
        }
    }

    /**
     * Expects 'i' or 'I' after "</scr".
     */
    private int scanScriptR(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return endTagLiteralDfa(3, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopEndTagLiteral(4, hashMask);
            return 5;
        }
        switch (curChar) {
            case 'I':
            case 'i':
                return scanScriptI(hashMask, 17592186044416L);
            default:
                return endTagLiteralDfa(4, hashMask);
        }
    }

    private int scanScriptI(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return endTagLiteralDfa(4, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopEndTagLiteral(5, hashMask);
            return 6;
        }
        switch (curChar) {
            case 'P':
            case 'p':
                return scanScriptP(hashMask, 17592186044416L);
            default:
                return endTagLiteralDfa(5, hashMask);
        }
    }

    /**
     * Expects 't' or 'T' after "</scrip".
     */
    private int scanScriptP(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return endTagLiteralDfa(5, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopEndTagLiteral(6, hashMask);
            return 7;
        }
        switch (curChar) {
            case 'T':
            case 't':
                return scanScriptT(hashMask, 17592186044416L);
            default:
                return endTagLiteralDfa(6, hashMask);
        }
    }

    /**
     * Expects the closing '>' after "</script".
     */
    private int scanScriptT(long t1Bytes, long charSlot) {
        long hashMask;
        if ((hashMask = charSlot & t1Bytes) == 0L) {
            return endTagLiteralDfa(6, t1Bytes);
        }
        try {
            curChar = inputStream.readChar();
        } catch (IOException e) {
            stopEndTagLiteral(7, hashMask);
            return 8;
        }
        switch (curChar) {
            case '>':
                if ((hashMask & 0x100000000000L) != 0L) {
                    // A completed "</script>" ends at index 8, so recordMatch returns 9 and
                    // nothing is backed up.
                    return recordMatch(8, 44);
                }
                break;
        }
        return endTagLiteralDfa(7, hashMask);
    }

    /**
     * Script-content machine with the same transitions and kinds as svgNfa and tagNfa. All three,
     * and commentNfa too, re-queue their string bodies through stateSequences entries 70 to 73, so
     * changing those entries changes all four machines.
     */
    private int whileNfa(int startState, int strPos) {
        int round0 = 0;
        newStateCount = 11;
        int stateTop = 1, charKind = Integer.MAX_VALUE;
        stateSet[0] = startState;
        while (true) {
            if (++roundCount == Integer.MAX_VALUE) {
                resetRounds();
            }
            if (curChar < 64) {
                long charBits = 1L << curChar;
                do {
                    switch (stateSet[--stateTop]) {
                        case 0:
                            if (curChar == '\n' && charKind > 37) {
                                charKind = 37;
                            }
                            break;
                        case 1:
                            if ((0xefffff7bffffdbffL & charBits) != 0L) {
                                if (charKind > 39) {
                                    charKind = 39;
                                }
                                addState(3);
                            } else if ((0x8400000000L & charBits) != 0L) {
                                if (charKind > 39) {
                                    charKind = 39;
                                }
                            } else if ((0x2400L & charBits) != 0L && charKind > 37) {
                                charKind = 37;
                            }
                            if (curChar == '\'') {
                                addTwoStates(8, 9);
                            } else if (curChar == '"') {
                                addTwoStates(5, 6);
                            } else if (curChar == '\r') {
                                stateSet[newStateCount++] = 0;
                            }
                            break;
                        case 2:
                            if ((0x2400L & charBits) != 0L && charKind > 37) {
                                charKind = 37;
                            }
                            break;
                        case 3:
                            if ((0xefffff7bffffdbffL & charBits) == 0L) {
                                break;
                            }
                            if (charKind > 39) {
                                charKind = 39;
                            }
                            addState(3);
                            break;
                        case 4:
                            if (curChar == '"') {
                                addTwoStates(5, 6);
                            }
                            break;
                        case 5:
                            if ((~0x400002400L & charBits) != 0L) {
                                addTwoStates(5, 6);
                            }
                            break;
                        case 6:
                            if (curChar == '"' && charKind > 39) {
                                charKind = 39;
                            }
                            break;
                        case 7:
                            if (curChar == '\'') {
                                addTwoStates(8, 9);
                            }
                            break;
                        case 8:
                            if ((~0x8000002400L & charBits) != 0L) {
                                addTwoStates(8, 9);
                            }
                            break;
                        case 9:
                            if (curChar == '\'' && charKind > 39) {
                                charKind = 39;
                            }
                            break;
                        case 10:
                            if ((0x8400000000L & charBits) != 0L && charKind > 39) {
                                charKind = 39;
                            }
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else if (curChar < 128) {
                long charBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 1:
                        case 3:
                            if (charKind > 39) {
                                charKind = 39;
                            }
                            addState(3);
                            break;
                        case 5:
                            addStates(70, 71);
                            break;
                        case 8:
                            addStates(72, 73);
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            } else {
                int hiByte = curChar >> 8;
                int hiByteIndex = hiByte >> 6;
                long hiByteBits = 1L << (hiByte & 63);
                int loByteIndex = (curChar & 255) >> 6;
                long loByteBits = 1L << (curChar & 63);
                do {
                    switch (stateSet[--stateTop]) {
                        case 1:
                        case 3:
                            if (!inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                break;
                            }
                            if (charKind > 39) {
                                charKind = 39;
                            }
                            addState(3);
                            break;
                        case 5:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(70, 71);
                            }
                            break;
                        case 8:
                            if (inCharSet(hiByte, hiByteIndex, loByteIndex, hiByteBits, loByteBits)) {
                                addStates(72, 73);
                            }
                            break;
                        default:
                            break;
                    }
                } while (stateTop != round0);
            }
            if (charKind != Integer.MAX_VALUE) {
                this.matchedKind = charKind;
                matchedPos = strPos;
                charKind = Integer.MAX_VALUE;
            }
            strPos++;
            int stateCount = stateTop = newStateCount;
            newStateCount = round0;
            if (stateCount == (round0 = 11 - round0)) {
                return strPos;
            }
            try {
                curChar = inputStream.readChar();
            } catch (IOException e) {
                return strPos;
            }
        }
    }

    /**
     * Membership test for characters from 128 up, using the split made by the caller. High byte 0
     * consults unicodeBits by the low byte; any other high byte consults nonNullBits by the high
     * byte alone, so in that case the low-byte arguments are not used.
     */
    private static final boolean inCharSet(int hiByte, int hiByteIndex, int loByteIndex, long hiByteBits, long loByteBits) {
        switch (hiByte) {
            case 0:
                return (unicodeBits[loByteIndex] & loByteBits) != 0L;
            default:
                if ((nonNullBits[hiByteIndex] & hiByteBits) != 0L) {
                    return true;
                }
                return false;
        }
    }

    /**
     * The instance starts in DEFAULT (curLexState 8) and reads nothing from cs until getNextToken
     * is called.
     */
    public HtmlTokenManager(CharStream cs) {
        this.inputStream = cs;
    }

    /**
     * Restarts the round counter and clears the round marks of all states.
     */
    private void resetRounds() {
        int i = 51;
        // The counter restarts at -MAX_VALUE, one above the MIN_VALUE marks, and only increases
        // until the next reset, so a cleared mark can never equal it.
        roundCount = ((-(Integer.MAX_VALUE)));
        while (i-- > 0) {
            stateRounds[i] = Integer.MIN_VALUE;
        }
    }

    /**
     * Lets the caller force a lexical state. Values outside 0 to 8 throw TokenMgrError with code 2
     * and leave curLexState unchanged.
     */
    public void SwitchTo(int lexState) {
        if (lexState >= 9 || lexState < 0) {
            throw new TokenMgrError(("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged."), 2);
        } else {
            curLexState = lexState;
        }
    }

    /**
     * Builds a Token for matchedKind: kinds with a fixed entry in tokenImage use that text, and
     * other kinds use the stream's image of the current token. Begin and end positions come from
     * the stream. getNextToken calls this only after backing the stream up to the end of the
     * match.
     */
    protected Token makeToken() {
        int kind;
        Token t;
        String curTokenImage;

        kind = matchedKind;
        curTokenImage = tokenImage[kind];
        curTokenImage = curTokenImage == null ? inputStream.getImage() : curTokenImage;
        int beginLine = inputStream.getBeginLine();
        int beginColumn = inputStream.getBeginColumn();
        int endLine = inputStream.getEndLine();
        int endColumn = inputStream.getEndColumn();
        t = Token.newToken(kind, curTokenImage);

        t.beginLine = beginLine;
        t.endLine = endLine;
        t.beginColumn = beginColumn;
        t.endColumn = endColumn;

        return t;
    }

    /**
     * Get the next Token from the input stream.
     */
    public Token getNextToken() {
        // Chain of special tokens read since the last returned token. The most recent one is
        // attached to the token that is eventually returned, and earlier ones are reached through
        // its specialToken links.
        Token specialToken = null;
        Token matchedToken;
        // Number of characters the last scan examined; used for the backup and for the error
        // image.
        int matchAttempt = 0;
        int tokenLine, tokenColumn;

        // Repeats until a returnable token is found. Special and skipped matches restart the loop
        // with a fresh token.
        EOFLoop:
        while (true) {
            try {
                // BeginToken starts a new token and supplies its first character. If it fails,
                // input is exhausted, and the end-of-input token of kind 0 is returned carrying
                // any pending special tokens.
                curChar = inputStream.BeginToken();
            } catch (IOException e) {
                matchedKind = 0;
                matchedToken = makeToken();
                matchedToken.specialToken = specialToken;
                return matchedToken;
            }
            image = stringBuffer;
            image.setLength(0);
            tokenOffset = 0;

            // Every case resets matchedKind and matchedPos before scanning, so a match from the
            // previous token cannot leak into this one.
            switch (curLexState) {
                case 0:
                    matchedKind = Integer.MAX_VALUE;
                    matchedPos = 0;
                    matchAttempt = scanComment();
                    break;
                case 1:
                    matchedKind = Integer.MAX_VALUE;
                    matchedPos = 0;
                    matchAttempt = scanScript();
                    break;
                case 2:
                    matchedKind = Integer.MAX_VALUE;
                    matchedPos = 0;
                    matchAttempt = scanSvg();
                    break;
                case 3:
                    matchedKind = Integer.MAX_VALUE;
                    matchedPos = 0;
                    matchAttempt = scanTag();
                    break;
                case 4:
                    matchedKind = Integer.MAX_VALUE;
                    matchedPos = 0;
                    matchAttempt = scanDeclaration();
                    break;
                case 5:
                    matchedKind = Integer.MAX_VALUE;
                    matchedPos = 0;
                    matchAttempt = scanAttributeValue();
                    // In this state a no-match becomes kind 32 covering just the first character;
                    // the kinds this state can accept (30 and 31) are lower, so real matches are
                    // kept.
                    if (matchedPos == 0 && matchedKind > 32) {
                        matchedKind = 32;
                    }
                    break;
                case 6:
                    matchedKind = Integer.MAX_VALUE;
                    matchedPos = 0;
                    matchAttempt = scanProcessTag();
                    // In ProcessTag a no-match becomes a one-character kind 29; the real kinds 22
                    // to 28 are all lower and are kept.
                    if (matchedPos == 0 && matchedKind > 29) {
                        matchedKind = 29;
                    }
                    break;
                case 7:
                    matchedKind = Integer.MAX_VALUE;
                    matchedPos = 0;
                    matchAttempt = scanStartTag();
                    // In StartTag a no-match becomes a one-character kind 21, whose newLexState
                    // entry returns to DEFAULT; the real kinds 17 to 20 are kept.
                    if (matchedPos == 0 && matchedKind > 21) {
                        matchedKind = 21;
                    }
                    break;
                case 8:
                    matchedKind = Integer.MAX_VALUE;
                    matchedPos = 0;
                    matchAttempt = scanDefault();
                    break;
            }

            // Still no match. Only states without a fallback kind (0 to 4 and 8) can reach this
            // point, and their text is reported as a lexical error.
            if (matchedKind == Integer.MAX_VALUE) {
                break EOFLoop;
            }

            // Return the characters read past the end of the match. Example: scanSvg on "</x"
            // reads 3 characters with kind 38 at position 0, so 3 - 0 - 1 = 2 characters go back.
            if (matchedPos + 1 < matchAttempt) {
                inputStream.backup((matchAttempt - matchedPos - 1));
            }
            // Kind bit lookup: word kind >> 6, bit kind & 63. The single word covers kinds 0 to
            // 63, which includes every kind this class produces.
            if ((returnTokenMask[matchedKind >> 6] & (1L << (matchedKind & 63))) != 0L) {
                matchedToken = makeToken();
                matchedToken.specialToken = specialToken;

                // The rewrite runs before the state change and may insert a second token after
                // matchedToken. The state change still uses matchedKind, not the rewritten token
                // kind.
                applyLexicalAction(matchedToken);
                if (newLexState[matchedKind] != -1) {
                    curLexState = newLexState[matchedKind];
                }
                return matchedToken;
            } else if ((specialTokenMask[matchedKind >> 6] & (1L << (matchedKind & 63))) != 0L) {
                matchedToken = makeToken();
                if (specialToken == null) {
                    specialToken = matchedToken;
                } else {
                    matchedToken.specialToken = specialToken;
                    specialToken.next = matchedToken;
                    specialToken = matchedToken;
                }
            }
            // Skipped and special matches can change the lexical state too, before the loop starts
            // the next token.
            if (newLexState[matchedKind] != -1) {
                curLexState = newLexState[matchedKind];
            }
        }
        // The error position starts at the end of the text consumed so far.
        tokenLine = inputStream.getEndLine();
        tokenColumn = inputStream.getEndColumn();
        String errorImage = null;
        boolean atEOF = false;
        try {
            // Probe one character ahead to tell a premature end of input from a bad character;
            // backup(1) undoes the probe's read.
            inputStream.readChar();
            inputStream.backup(1);
        } catch (IOException e1) {
            atEOF = true;
            // errorImage is empty when the scan examined at most one character. The position moves
            // to the next line after a line-end character and otherwise one column right.
            errorImage = (matchAttempt <= 1 ? "" : inputStream.getImage());
            if (curChar == '\n' || curChar == '\r') {
                tokenLine++;
                tokenColumn = 0;
            } else {
                tokenColumn++;
            }
        }
        if (!atEOF) {
            // Not at end of input: step back one more character before taking the image of the
            // text that failed to match.
            inputStream.backup(1);
            errorImage = (matchAttempt <= 1 ? "" : inputStream.getImage());
        }
        // Code 0 distinguishes a lexical error from the code-2 error that SwitchTo throws.
        throw new TokenMgrError(atEOF, curLexState, tokenLine, tokenColumn, errorImage, curChar, 0);
    }

    /**
     * Rewrites matched kinds whose text stands for two tokens. It runs only for returned tokens,
     * and it inserts the second token right after matchedToken while keeping whatever followed it
     * in the next chain.
     */
    void applyLexicalAction(Token matchedToken) {
        switch (matchedKind) {
            case 10:
                // matchLength becomes the matched length. A run of n '<' characters is reported as
                // n - 1 '<' of kind 16 (text) followed by one '<' of kind 11. Example: "<<<" has
                // matchedPos 2, so matchLength is 3, imagePrefix is "<<", and the new token begins
                // two columns later.
                image.append(inputStream.getSuffix(tokenOffset + (matchLength = matchedPos + 1)));
                Token newToken = new Token();
                String imagePrefix = "";
                for (int i = 0; i < matchLength - 1; i++) {
                    imagePrefix += "<";
                }
                newToken.image = "<";
                matchedToken.image = imagePrefix;
                newToken.next = matchedToken.next;
                matchedToken.next = newToken;
                newToken.kind = 11;
                // getNextToken's state change still uses matchedKind 10, whose newLexState entry
                // (7) is the same as that of kind 11 for the trailing '<'.
                matchedToken.kind = 16;
                newToken.beginLine = matchedToken.beginLine;
                newToken.beginColumn = matchedToken.beginColumn + imagePrefix.length();
                newToken.endLine = matchedToken.endLine;
                newToken.endColumn = matchedToken.endColumn;
                break;
            case 13:
                // Same split for a '<' run ending in "</": the last two characters become kind 14
                // "</" and the leading '<' characters become kind 16. Example: "<</" has
                // matchLength 3, so the prefix keeps one '<'.
                image.append(inputStream.getSuffix(tokenOffset + (matchLength = matchedPos + 1)));
                Token newTok = new Token();
                String imgPref = "";
                for (int i = 0; i < matchLength - 2; i++) {
                    imgPref += "<";
                }
                newTok.image = "</";
                matchedToken.image = imgPref;
                newTok.next = matchedToken.next;
                matchedToken.next = newTok;
                newTok.kind = 14;
                matchedToken.kind = 16;
                newTok.beginLine = matchedToken.beginLine;
                newTok.beginColumn = matchedToken.beginColumn + imgPref.length();
                newTok.endLine = matchedToken.endLine;
                newTok.endColumn = matchedToken.endColumn;
                break;
            case 27:
                // "</" seen in ProcessTag becomes a kind-24 ">" followed by a kind-14 "</".
                image.append(tokenImage[27]);
                // matchLength is the literal's length, 2.
                matchLength = tokenImage[27].length();
                Token tok = new Token();
                tok.image = "</";
                matchedToken.image = ">";
                tok.kind = 14;
                matchedToken.kind = 24;
                tok.next = matchedToken.next;
                matchedToken.next = tok;
                tok.beginLine = matchedToken.beginLine;
                // Both tokens take the begin and end positions of the matched "</".
                tok.beginColumn = matchedToken.beginColumn;
                tok.endLine = matchedToken.endLine;
                tok.endColumn = matchedToken.endColumn;
                break;
            case 28:
                // A '<' inside ProcessTag closes the open tag: the matched token becomes a ">" of
                // kind 24 that does not appear in the input, followed by a new "<" of kind 11.
                // newLexState[28] then moves the scanner to StartTag for the name that follows.
                image.append(tokenImage[28]);
                matchLength = tokenImage[28].length();
                Token token = new Token();
                token.image = "<";
                matchedToken.image = ">";
                token.kind = 11;
                matchedToken.kind = 24;
                token.next = matchedToken.next;
                matchedToken.next = token;
                token.beginLine = matchedToken.beginLine;
                token.beginColumn = matchedToken.beginColumn;
                token.endLine = matchedToken.endLine;
                token.endColumn = matchedToken.endColumn;
                break;
            default:
                break;
        }
    }

    /**
     * Queues a state for the next character unless it was already queued this round, as marked in
     * stateRounds. This keeps looping states from filling the write half of stateSet with
     * duplicates.
     */
    private void addState(int state) {
        if (stateRounds[state] != roundCount) {
            stateSet[newStateCount++] = state;
            stateRounds[state] = roundCount;
        }
    }

    /**
     * Queues stateSequences[fromIndex..toIndex] inclusive without the duplicate check. The
     * do-while runs at least once, so fromIndex equal to toIndex queues exactly one entry.
     */
    private void addStates(int fromIndex, int toIndex) {
        do {
            stateSet[newStateCount++] = stateSequences[fromIndex];
        } while (fromIndex++ != toIndex);
    }

    /**
     * Queues two states in order, each through the per-round duplicate check.
     */
    private void addTwoStates(int state1, int state2) {
        addState(state1);
        addState(state2);
    }

    /**
     * Works like addStates but goes through addState, so states already queued in this round are
     * skipped. For example, indices 20 to 22 queue 7, 8 and 10, less any of them already present.
     */
    private void addStateRange(int fromIndex, int toIndex) {
        do {
            addState(stateSequences[fromIndex]);
        } while (fromIndex++ != toIndex);
    }
}
