/*
 * Turns a string into display-ready text for bidirectional rendering, with all the work done in
 * the constructor. It copies the characters and normalizes them, then gives each character an
 * embedding level through BidiLevelResolver. It then shapes Arabic runs, which can shorten text
 * and levels together, and finally swaps paired characters at odd levels using the static
 * mirrorMap. The fields text, levels and length are shared state for every later call, and after
 * shaping only the first length entries of text and levels are valid. getText returns the result
 * in logical order, while getReordered and reorderRange produce visual order by reversing runs
 * level by level.
 */
package org.wellarel.html.doc.bidi;

/**
 * A BidiTransformer does BIDI transformation on a given String 
 * and returns the reordered result.
 * 
 * Runs of Arabic characters in the range 0x600-0x6FF are passed
 * through the Arabic shaper.
 */
public class BidiTransformer {
  // Contains all the characters for the input run.
  protected char[] text;
  /**
   * Number of valid characters in text and levels. It starts as the input length and is lowered by
   * shapeArabic when shaping yields fewer characters, so both arrays may be longer than this
   * value.
   */
  protected int length;

  // Contains the levels determined by the embedding phase.
  protected byte[] levels;

  // Provides a mapping of mirrorable characters.
  protected final static IntHashMap mirrorMap = new IntHashMap();

  static {
    // Keys and values are character codes widened to int; a lookup that finds no key returns 0,
    // which mirrorChars treats as "leave unchanged".
    mirrorMap.put((int) '(', (int) ')');
    mirrorMap.put((int) ')', (int) '(');
    mirrorMap.put((int) '<', (int) '>');
    mirrorMap.put((int) '>', (int) '<');
    mirrorMap.put((int) '[', (int) ']');
    mirrorMap.put((int) ']', (int) '[');
    mirrorMap.put((int) '{', (int) '}');
    mirrorMap.put((int) '}', (int) '{');
    mirrorMap.put((int) '\u00AB', (int) '\u00BB');
    mirrorMap.put((int) '\u00BB', (int) '\u00AB');
    mirrorMap.put((int) '\u2039', (int) '\u203A');
    mirrorMap.put((int) '\u203A', (int) '\u2039');
    mirrorMap.put((int) '\u2045', (int) '\u2046');
    mirrorMap.put((int) '\u2046', (int) '\u2045');
    mirrorMap.put((int) '\u207D', (int) '\u207E');
    mirrorMap.put((int) '\u207E', (int) '\u207D');
    mirrorMap.put((int) '\u208D', (int) '\u208E');
    mirrorMap.put((int) '\u208E', (int) '\u208D');
    mirrorMap.put((int) '\u2208', (int) '\u220B');
    mirrorMap.put((int) '\u2209', (int) '\u220C');
    mirrorMap.put((int) '\u220A', (int) '\u220D');
    mirrorMap.put((int) '\u220B', (int) '\u2208');
    mirrorMap.put((int) '\u220C', (int) '\u2209');
    mirrorMap.put((int) '\u220D', (int) '\u220A');
    mirrorMap.put((int) '\u2215', (int) '\u29F5');
    mirrorMap.put((int) '\u223C', (int) '\u223D');
    mirrorMap.put((int) '\u223D', (int) '\u223C');
    mirrorMap.put((int) '\u2243', (int) '\u22CD');
    mirrorMap.put((int) '\u2252', (int) '\u2253');
    mirrorMap.put((int) '\u2253', (int) '\u2252');
    mirrorMap.put((int) '\u2254', (int) '\u2255');
    mirrorMap.put((int) '\u2255', (int) '\u2254');
    mirrorMap.put((int) '\u2264', (int) '\u2265');
    mirrorMap.put((int) '\u2265', (int) '\u2264');
    mirrorMap.put((int) '\u2266', (int) '\u2267');
    mirrorMap.put((int) '\u2267', (int) '\u2266');
    mirrorMap.put((int) '\u2268', (int) '\u2269');
    mirrorMap.put((int) '\u2269', (int) '\u2268');
    mirrorMap.put((int) '\u226A', (int) '\u226B');
    mirrorMap.put((int) '\u226B', (int) '\u226A');
    mirrorMap.put((int) '\u226E', (int) '\u226F');
    mirrorMap.put((int) '\u226F', (int) '\u226E');
    mirrorMap.put((int) '\u2270', (int) '\u2271');
    mirrorMap.put((int) '\u2271', (int) '\u2270');
    mirrorMap.put((int) '\u2272', (int) '\u2273');
    mirrorMap.put((int) '\u2273', (int) '\u2272');
    mirrorMap.put((int) '\u2274', (int) '\u2275');
    mirrorMap.put((int) '\u2275', (int) '\u2274');
    mirrorMap.put((int) '\u2276', (int) '\u2277');
    mirrorMap.put((int) '\u2277', (int) '\u2276');
    mirrorMap.put((int) '\u2278', (int) '\u2279');
    mirrorMap.put((int) '\u2279', (int) '\u2278');
    mirrorMap.put((int) '\u227A', (int) '\u227B');
    mirrorMap.put((int) '\u227B', (int) '\u227A');
    mirrorMap.put((int) '\u227C', (int) '\u227D');
    mirrorMap.put((int) '\u227D', (int) '\u227C');
    mirrorMap.put((int) '\u227E', (int) '\u227F');
    mirrorMap.put((int) '\u227F', (int) '\u227E');
    mirrorMap.put((int) '\u2280', (int) '\u2281');
    mirrorMap.put((int) '\u2281', (int) '\u2280');
    mirrorMap.put((int) '\u2282', (int) '\u2283');
    mirrorMap.put((int) '\u2283', (int) '\u2282');
    mirrorMap.put((int) '\u2284', (int) '\u2285');
    mirrorMap.put((int) '\u2285', (int) '\u2284');
    mirrorMap.put((int) '\u2286', (int) '\u2287');
    mirrorMap.put((int) '\u2287', (int) '\u2286');
    mirrorMap.put((int) '\u2288', (int) '\u2289');
    mirrorMap.put((int) '\u2289', (int) '\u2288');
    mirrorMap.put((int) '\u228A', (int) '\u228B');
    mirrorMap.put((int) '\u228B', (int) '\u228A');
    mirrorMap.put((int) '\u228F', (int) '\u2290');
    mirrorMap.put((int) '\u2290', (int) '\u228F');
    mirrorMap.put((int) '\u2291', (int) '\u2292');
    mirrorMap.put((int) '\u2292', (int) '\u2291');
    mirrorMap.put((int) '\u2298', (int) '\u29B8');
    mirrorMap.put((int) '\u22A2', (int) '\u22A3');
    mirrorMap.put((int) '\u22A3', (int) '\u22A2');
    mirrorMap.put((int) '\u22A6', (int) '\u2ADE');
    mirrorMap.put((int) '\u22A8', (int) '\u2AE4');
    mirrorMap.put((int) '\u22A9', (int) '\u2AE3');
    mirrorMap.put((int) '\u22AB', (int) '\u2AE5');
    mirrorMap.put((int) '\u22B0', (int) '\u22B1');
    mirrorMap.put((int) '\u22B1', (int) '\u22B0');
    mirrorMap.put((int) '\u22B2', (int) '\u22B3');
    mirrorMap.put((int) '\u22B3', (int) '\u22B2');
    mirrorMap.put((int) '\u22B4', (int) '\u22B5');
    mirrorMap.put((int) '\u22B5', (int) '\u22B4');
    mirrorMap.put((int) '\u22B6', (int) '\u22B7');
    mirrorMap.put((int) '\u22B7', (int) '\u22B6');
    mirrorMap.put((int) '\u22C9', (int) '\u22CA');
    mirrorMap.put((int) '\u22CA', (int) '\u22C9');
    mirrorMap.put((int) '\u22CB', (int) '\u22CC');
    mirrorMap.put((int) '\u22CC', (int) '\u22CB');
    mirrorMap.put((int) '\u22CD', (int) '\u2243');
    mirrorMap.put((int) '\u22D0', (int) '\u22D1');
    mirrorMap.put((int) '\u22D1', (int) '\u22D0');
    mirrorMap.put((int) '\u22D6', (int) '\u22D7');
    mirrorMap.put((int) '\u22D7', (int) '\u22D6');
    mirrorMap.put((int) '\u22D8', (int) '\u22D9');
    mirrorMap.put((int) '\u22D9', (int) '\u22D8');
    mirrorMap.put((int) '\u22DA', (int) '\u22DB');
    mirrorMap.put((int) '\u22DB', (int) '\u22DA');
    mirrorMap.put((int) '\u22DC', (int) '\u22DD');
    mirrorMap.put((int) '\u22DD', (int) '\u22DC');
    mirrorMap.put((int) '\u22DE', (int) '\u22DF');
    mirrorMap.put((int) '\u22DF', (int) '\u22DE');
    mirrorMap.put((int) '\u22E0', (int) '\u22E1');
    mirrorMap.put((int) '\u22E1', (int) '\u22E0');
    mirrorMap.put((int) '\u22E2', (int) '\u22E3');
    mirrorMap.put((int) '\u22E3', (int) '\u22E2');
    mirrorMap.put((int) '\u22E4', (int) '\u22E5');
    mirrorMap.put((int) '\u22E5', (int) '\u22E4');
    mirrorMap.put((int) '\u22E6', (int) '\u22E7');
    mirrorMap.put((int) '\u22E7', (int) '\u22E6');
    mirrorMap.put((int) '\u22E8', (int) '\u22E9');
    mirrorMap.put((int) '\u22E9', (int) '\u22E8');
    mirrorMap.put((int) '\u22EA', (int) '\u22EB');
    mirrorMap.put((int) '\u22EB', (int) '\u22EA');
    mirrorMap.put((int) '\u22EC', (int) '\u22ED');
    mirrorMap.put((int) '\u22ED', (int) '\u22EC');
    mirrorMap.put((int) '\u22F0', (int) '\u22F1');
    mirrorMap.put((int) '\u22F1', (int) '\u22F0');
    mirrorMap.put((int) '\u22F2', (int) '\u22FA');
    mirrorMap.put((int) '\u22F3', (int) '\u22FB');
    mirrorMap.put((int) '\u22F4', (int) '\u22FC');
    mirrorMap.put((int) '\u22F6', (int) '\u22FD');
    mirrorMap.put((int) '\u22F7', (int) '\u22FE');
    mirrorMap.put((int) '\u22FA', (int) '\u22F2');
    mirrorMap.put((int) '\u22FB', (int) '\u22F3');
    mirrorMap.put((int) '\u22FC', (int) '\u22F4');
    mirrorMap.put((int) '\u22FD', (int) '\u22F6');
    mirrorMap.put((int) '\u22FE', (int) '\u22F7');
    mirrorMap.put((int) '\u2308', (int) '\u2309');
    mirrorMap.put((int) '\u2309', (int) '\u2308');
    mirrorMap.put((int) '\u230A', (int) '\u230B');
    mirrorMap.put((int) '\u230B', (int) '\u230A');
    mirrorMap.put((int) '\u2329', (int) '\u232A');
    mirrorMap.put((int) '\u232A', (int) '\u2329');
    mirrorMap.put((int) '\u2768', (int) '\u2769');
    mirrorMap.put((int) '\u2769', (int) '\u2768');
    mirrorMap.put((int) '\u276A', (int) '\u276B');
    mirrorMap.put((int) '\u276B', (int) '\u276A');
    mirrorMap.put((int) '\u276C', (int) '\u276D');
    mirrorMap.put((int) '\u276D', (int) '\u276C');
    mirrorMap.put((int) '\u276E', (int) '\u276F');
    mirrorMap.put((int) '\u276F', (int) '\u276E');
    mirrorMap.put((int) '\u2770', (int) '\u2771');
    mirrorMap.put((int) '\u2771', (int) '\u2770');
    mirrorMap.put((int) '\u2772', (int) '\u2773');
    mirrorMap.put((int) '\u2773', (int) '\u2772');
    mirrorMap.put((int) '\u2774', (int) '\u2775');
    mirrorMap.put((int) '\u2775', (int) '\u2774');
    mirrorMap.put((int) '\u27D5', (int) '\u27D6');
    mirrorMap.put((int) '\u27D6', (int) '\u27D5');
    mirrorMap.put((int) '\u27DD', (int) '\u27DE');
    mirrorMap.put((int) '\u27DE', (int) '\u27DD');
    mirrorMap.put((int) '\u27E2', (int) '\u27E3');
    mirrorMap.put((int) '\u27E3', (int) '\u27E2');
    mirrorMap.put((int) '\u27E4', (int) '\u27E5');
    mirrorMap.put((int) '\u27E5', (int) '\u27E4');
    mirrorMap.put((int) '\u27E6', (int) '\u27E7');
    mirrorMap.put((int) '\u27E7', (int) '\u27E6');
    mirrorMap.put((int) '\u27E8', (int) '\u27E9');
    mirrorMap.put((int) '\u27E9', (int) '\u27E8');
    mirrorMap.put((int) '\u27EA', (int) '\u27EB');
    mirrorMap.put((int) '\u27EB', (int) '\u27EA');
    mirrorMap.put((int) '\u2983', (int) '\u2984');
    mirrorMap.put((int) '\u2984', (int) '\u2983');
    mirrorMap.put((int) '\u2985', (int) '\u2986');
    mirrorMap.put((int) '\u2986', (int) '\u2985');
    mirrorMap.put((int) '\u2987', (int) '\u2988');
    mirrorMap.put((int) '\u2988', (int) '\u2987');
    mirrorMap.put((int) '\u2989', (int) '\u298A');
    mirrorMap.put((int) '\u298A', (int) '\u2989');
    mirrorMap.put((int) '\u298B', (int) '\u298C');
    mirrorMap.put((int) '\u298C', (int) '\u298B');
    mirrorMap.put((int) '\u298D', (int) '\u2990');
    mirrorMap.put((int) '\u298E', (int) '\u298F');
    mirrorMap.put((int) '\u298F', (int) '\u298E');
    mirrorMap.put((int) '\u2990', (int) '\u298D');
    mirrorMap.put((int) '\u2991', (int) '\u2992');
    mirrorMap.put((int) '\u2992', (int) '\u2991');
    mirrorMap.put((int) '\u2993', (int) '\u2994');
    mirrorMap.put((int) '\u2994', (int) '\u2993');
    mirrorMap.put((int) '\u2995', (int) '\u2996');
    mirrorMap.put((int) '\u2996', (int) '\u2995');
    mirrorMap.put((int) '\u2997', (int) '\u2998');
    mirrorMap.put((int) '\u2998', (int) '\u2997');
    mirrorMap.put((int) '\u29B8', (int) '\u2298');
    mirrorMap.put((int) '\u29C0', (int) '\u29C1');
    mirrorMap.put((int) '\u29C1', (int) '\u29C0');
    mirrorMap.put((int) '\u29C4', (int) '\u29C5');
    mirrorMap.put((int) '\u29C5', (int) '\u29C4');
    mirrorMap.put((int) '\u29CF', (int) '\u29D0');
    mirrorMap.put((int) '\u29D0', (int) '\u29CF');
    mirrorMap.put((int) '\u29D1', (int) '\u29D2');
    mirrorMap.put((int) '\u29D2', (int) '\u29D1');
    mirrorMap.put((int) '\u29D4', (int) '\u29D5');
    mirrorMap.put((int) '\u29D5', (int) '\u29D4');
    mirrorMap.put((int) '\u29D8', (int) '\u29D9');
    mirrorMap.put((int) '\u29D9', (int) '\u29D8');
    mirrorMap.put((int) '\u29DA', (int) '\u29DB');
    mirrorMap.put((int) '\u29DB', (int) '\u29DA');
    mirrorMap.put((int) '\u29F5', (int) '\u2215');
    mirrorMap.put((int) '\u29F8', (int) '\u29F9');
    mirrorMap.put((int) '\u29F9', (int) '\u29F8');
    mirrorMap.put((int) '\u29FC', (int) '\u29FD');
    mirrorMap.put((int) '\u29FD', (int) '\u29FC');
    mirrorMap.put((int) '\u2A2B', (int) '\u2A2C');
    mirrorMap.put((int) '\u2A2C', (int) '\u2A2B');
    mirrorMap.put((int) '\u2A2D', (int) '\u2A2C');
    mirrorMap.put((int) '\u2A2E', (int) '\u2A2D');
    mirrorMap.put((int) '\u2A34', (int) '\u2A35');
    mirrorMap.put((int) '\u2A35', (int) '\u2A34');
    mirrorMap.put((int) '\u2A3C', (int) '\u2A3D');
    mirrorMap.put((int) '\u2A3D', (int) '\u2A3C');
    mirrorMap.put((int) '\u2A64', (int) '\u2A65');
    mirrorMap.put((int) '\u2A65', (int) '\u2A64');
    mirrorMap.put((int) '\u2A79', (int) '\u2A7A');
    mirrorMap.put((int) '\u2A7A', (int) '\u2A79');
    mirrorMap.put((int) '\u2A7D', (int) '\u2A7E');
    mirrorMap.put((int) '\u2A7E', (int) '\u2A7D');
    mirrorMap.put((int) '\u2A7F', (int) '\u2A80');
    mirrorMap.put((int) '\u2A80', (int) '\u2A7F');
    mirrorMap.put((int) '\u2A81', (int) '\u2A82');
    mirrorMap.put((int) '\u2A82', (int) '\u2A81');
    mirrorMap.put((int) '\u2A83', (int) '\u2A84');
    mirrorMap.put((int) '\u2A84', (int) '\u2A83');
    mirrorMap.put((int) '\u2A8B', (int) '\u2A8C');
    mirrorMap.put((int) '\u2A8C', (int) '\u2A8B');
    mirrorMap.put((int) '\u2A91', (int) '\u2A92');
    mirrorMap.put((int) '\u2A92', (int) '\u2A91');
    mirrorMap.put((int) '\u2A93', (int) '\u2A94');
    mirrorMap.put((int) '\u2A94', (int) '\u2A93');
    mirrorMap.put((int) '\u2A95', (int) '\u2A96');
    mirrorMap.put((int) '\u2A96', (int) '\u2A95');
    mirrorMap.put((int) '\u2A97', (int) '\u2A98');
    mirrorMap.put((int) '\u2A98', (int) '\u2A97');
    mirrorMap.put((int) '\u2A99', (int) '\u2A9A');
    mirrorMap.put((int) '\u2A9A', (int) '\u2A99');
    mirrorMap.put((int) '\u2A9B', (int) '\u2A9C');
    mirrorMap.put((int) '\u2A9C', (int) '\u2A9B');
    mirrorMap.put((int) '\u2AA1', (int) '\u2AA2');
    mirrorMap.put((int) '\u2AA2', (int) '\u2AA1');
    mirrorMap.put((int) '\u2AA6', (int) '\u2AA7');
    mirrorMap.put((int) '\u2AA7', (int) '\u2AA6');
    mirrorMap.put((int) '\u2AA8', (int) '\u2AA9');
    mirrorMap.put((int) '\u2AA9', (int) '\u2AA8');
    mirrorMap.put((int) '\u2AAA', (int) '\u2AAB');
    mirrorMap.put((int) '\u2AAB', (int) '\u2AAA');
    mirrorMap.put((int) '\u2AAC', (int) '\u2AAD');
    mirrorMap.put((int) '\u2AAD', (int) '\u2AAC');
    mirrorMap.put((int) '\u2AAF', (int) '\u2AB0');
    mirrorMap.put((int) '\u2AB0', (int) '\u2AAF');
    mirrorMap.put((int) '\u2AB3', (int) '\u2AB4');
    mirrorMap.put((int) '\u2AB4', (int) '\u2AB3');
    mirrorMap.put((int) '\u2ABB', (int) '\u2ABC');
    mirrorMap.put((int) '\u2ABC', (int) '\u2ABB');
    mirrorMap.put((int) '\u2ABD', (int) '\u2ABE');
    mirrorMap.put((int) '\u2ABE', (int) '\u2ABD');
    mirrorMap.put((int) '\u2ABF', (int) '\u2AC0');
    mirrorMap.put((int) '\u2AC0', (int) '\u2ABF');
    mirrorMap.put((int) '\u2AC1', (int) '\u2AC2');
    mirrorMap.put((int) '\u2AC2', (int) '\u2AC1');
    mirrorMap.put((int) '\u2AC3', (int) '\u2AC4');
    mirrorMap.put((int) '\u2AC4', (int) '\u2AC3');
    mirrorMap.put((int) '\u2AC5', (int) '\u2AC6');
    mirrorMap.put((int) '\u2AC6', (int) '\u2AC5');
    mirrorMap.put((int) '\u2ACD', (int) '\u2ACE');
    mirrorMap.put((int) '\u2ACE', (int) '\u2ACD');
    mirrorMap.put((int) '\u2ACF', (int) '\u2AD0');
    mirrorMap.put((int) '\u2AD0', (int) '\u2ACF');
    mirrorMap.put((int) '\u2AD1', (int) '\u2AD2');
    mirrorMap.put((int) '\u2AD2', (int) '\u2AD1');
    mirrorMap.put((int) '\u2AD3', (int) '\u2AD4');
    mirrorMap.put((int) '\u2AD4', (int) '\u2AD3');
    mirrorMap.put((int) '\u2AD5', (int) '\u2AD6');
    mirrorMap.put((int) '\u2AD6', (int) '\u2AD5');
    mirrorMap.put((int) '\u2ADE', (int) '\u22A6');
    mirrorMap.put((int) '\u2AE3', (int) '\u22A9');
    mirrorMap.put((int) '\u2AE4', (int) '\u22A8');
    mirrorMap.put((int) '\u2AE5', (int) '\u22AB');
    mirrorMap.put((int) '\u2AEC', (int) '\u2AED');
    mirrorMap.put((int) '\u2AED', (int) '\u2AEC');
    mirrorMap.put((int) '\u2AF7', (int) '\u2AF8');
    mirrorMap.put((int) '\u2AF8', (int) '\u2AF7');
    mirrorMap.put((int) '\u2AF9', (int) '\u2AFA');
    mirrorMap.put((int) '\u2AFA', (int) '\u2AF9');
    mirrorMap.put((int) '\u3008', (int) '\u3009');
    mirrorMap.put((int) '\u3009', (int) '\u3008');
    mirrorMap.put((int) '\u300A', (int) '\u300B');
    mirrorMap.put((int) '\u300B', (int) '\u300A');
    mirrorMap.put((int) '\u300C', (int) '\u300D');
    mirrorMap.put((int) '\u300D', (int) '\u300C');
    mirrorMap.put((int) '\u300E', (int) '\u300F');
    mirrorMap.put((int) '\u300F', (int) '\u300E');
    mirrorMap.put((int) '\u3010', (int) '\u3011');
    mirrorMap.put((int) '\u3011', (int) '\u3010');
    mirrorMap.put((int) '\u3014', (int) '\u3015');
    mirrorMap.put((int) '\u3015', (int) '\u3014');
    mirrorMap.put((int) '\u3016', (int) '\u3017');
    mirrorMap.put((int) '\u3017', (int) '\u3016');
    mirrorMap.put((int) '\u3018', (int) '\u3019');
    mirrorMap.put((int) '\u3019', (int) '\u3018');
    mirrorMap.put((int) '\u301A', (int) '\u301B');
    mirrorMap.put((int) '\u301B', (int) '\u301A');
    mirrorMap.put((int) '\uFF08', (int) '\uFF09');
    mirrorMap.put((int) '\uFF09', (int) '\uFF08');
    mirrorMap.put((int) '\uFF1C', (int) '\uFF1E');
    mirrorMap.put((int) '\uFF1E', (int) '\uFF1C');
    mirrorMap.put((int) '\uFF3B', (int) '\uFF3D');
    mirrorMap.put((int) '\uFF3D', (int) '\uFF3B');
    mirrorMap.put((int) '\uFF5B', (int) '\uFF5D');
    mirrorMap.put((int) '\uFF5D', (int) '\uFF5B');
    mirrorMap.put((int) '\uFF5F', (int) '\uFF60');
    mirrorMap.put((int) '\uFF60', (int) '\uFF5F');
    mirrorMap.put((int) '\uFF62', (int) '\uFF63');
    mirrorMap.put((int) '\uFF63', (int) '\uFF62');
  }

  // Flags passed to the Arabic shaper.
  protected int flags;


  /**
   * Every step runs here, so a new instance already holds shaped and mirrored text; primaryLevel 3
   * means a right-to-left paragraph and 2 left-to-right.
   */
  public BidiTransformer(String text, boolean isRtl) {
    this.text = text.toCharArray();
    this.length = this.text.length;
    this.runBidi(isRtl ? 3 : 2);
  }

  /**
   * Gives the processed characters in logical (stored) order, cut to the possibly shortened length
   * rather than the array size.
   */
  public String getText() {
    return new String(this.text, 0, this.length);
  }

  /**
   * All of the internal processing is done here.
   */
  public void runBidi(int primaryLevel) {
    // Normalizes in place over the whole text before levels are resolved, so the levels describe
    // the normalized characters; no length is returned, so length is unchanged here.
    ArabicShaper.normalize(this.text, 0, this.length, this.flags);

    // Only the value 3 selects paragraph level 1 (right-to-left); any other primaryLevel gives
    // level 0.
    byte[] r = new BidiLevelResolver(text, 0, length, (byte) ((primaryLevel == 3) ? 1 : 0)).getLevels();

    // Gives levels exactly one entry per character, so shapeArabic can compact both arrays with
    // the same indexes.
    this.levels = new byte[this.length];
    for (int i1 = 0; i1 < this.length; i1++) {
      this.levels[i1] = r[i1];
    }

    // Shaping must come before mirroring, because it moves characters and their levels to new
    // positions and mirrorChars relies on levels[i] still belonging to text[i].
    shapeArabic();

    mirrorChars();
  }

  /**
   * Replaces characters at right-to-left (odd) levels with their mirrored
   * counterparts.
   */
  public void mirrorChars() {
    for (int i = 0; i < this.length; i++) {
      // An odd level marks a right-to-left position; for example, at level 1 a '(' becomes ')',
      // while at level 0 or 2 it is left as is.
      if ((this.levels[i] & 1) == 1) {
        int mirror = mirrorMap.get((int) text[i]);
        // A result of 0 means the character has no entry in mirrorMap.
        if (mirror != 0) {
          this.text[i] = (char) mirror;
        }
      }
    }
  }

  /**
   * Passes each run of Arabic characters (0x600-0x6FF) through the Arabic
   * shaper and compacts the text and levels to the shaped length.
   */
  public void shapeArabic() {
    int start;
    // next is the write position, which never passes the read position xi, so characters can be
    // copied down inside the same arrays without losing unread data.
    int next = 0;

    int xi = 0, we;
    char ch;

    while (true) {
      // Copies non-Arabic characters and their levels down to next and stops at the first
      // character in 0x600-0x6FF.
      for (; xi < length; ++xi) {
        ch = this.text[xi];
        if (ch >= 0x600 && ch <= 0x6FF) {
          break;
        }

        // When nothing has shrunk yet, read and write positions match and no copy is needed.
        if (xi != next) {
          this.text[next] = this.text[xi];
          this.levels[next] = this.levels[xi];
        }

        ++next;
      }

      // The end of the input was reached with no further Arabic run, so next is the compacted
      // length.
      if (xi >= length) {
        length = next;
        return;
      }

      // start marks the first Arabic character of the run; the inner loop then extends xi to just
      // past the run's last character in that range.
      start = xi++;

      while (xi < length) {
        ch = this.text[xi];
        if (ch < 0x600 || ch > 0x6FF) {
          break;
        }
        ++xi;
      }

      // the shaper writes the run to position next and returns its new length
      we = ArabicShaper.shapeRun(text, start, xi - start, text, next, xi - start, flags);

      // When earlier runs have shrunk, the shaped characters now sit at next, so their levels are
      // copied down from the run's original start. Only the first we levels of the run are kept.
      if (start != next) {
        for (int xo = 0; xo < we; ++xo) {
          this.levels[next++] = this.levels[start++];
        }
      }
      else {
        // Nothing has moved yet, so levels already line up and only the write position advances.
        // For example, with "ab" followed by 3 Arabic characters that shape to 2, next is 2 and
        // start is 2, so next becomes 4 and length ends as 4.
        next += we;
      }
    }
  }

  /**
   * Reorders the whole text by its embedding levels.
   * 
   * @return The BIDI reordered text string.
   */
  public String getReordered() {
    // Covers the whole processed text, using the current length after shaping.
    return reorderRange(0, this.length);
  }

  /**
   * Reorders the characters from n1 (inclusive) to n2 (exclusive) by their
   * embedding levels.
   * 
   * @return The BIDI reordered text string.
   */
  public String reorderRange(int n1, int n2) {
    // An empty or inverted range (n2 <= n1) gives an empty string.
    if (n2 - n1 < 1) {
      return "";
    }

    byte[] reorderedLevels = null;
    int i, j, k;

    // highest and lowest are compared as unsigned bytes. allLevels keeps bit 0 set only if every
    // level is odd, and anyLevels has it set if any level is odd.
    byte highest = this.levels[n1];
    byte lowest = highest;
    byte allLevels = highest;
    byte anyLevels = highest;
    byte level;

    for (j = n1 + 1; j < n2; j++) {
      level = this.levels[j];
      highest = (byte) Math.max(level & 0xFF, highest & 0xFF);
      lowest = (byte) Math.min(level & 0xFF, lowest & 0xFF);
      allLevels &= level;
      anyLevels |= level;
    }

    // Every level in the range is even (left-to-right), so the logical order is already the visual
    // order.
    if ((anyLevels & 1) == 0) {
      return new String(this.text, n1, n2 - n1);
    }

    // The buffer is sized to the whole text so that indexes n1..n2 can be used directly, without
    // shifting.
    char[] reordered = new char[this.length];
    System.arraycopy(this.text, n1, reordered, n1, n2 - n1);

    // Every level is odd, so reversing the whole range once gives the visual order, and the
    // level-by-level pass is skipped.
    if ((allLevels & 1) == 1) {
      try {
        reverseRange(n1, n2, reordered);
      } catch (ArrayIndexOutOfBoundsException e) {
        e.printStackTrace();
      }
      return new String(reordered, n1, n2 - n1);
    }

    // Works from the highest level down to the lowest odd level, reversing each maximal run whose
    // level is at least i. For example, text "aBCd" with levels 0,1,1,0 gives highest 1 and j = 1,
    // so the single pass reverses positions 1..2 to give "aCBd".
    for (i = highest, j = (byte) (lowest | 1); i >= j; i--) {
      for (k = n1; k < n2; k++) {
        if (this.levels[k] >= i) {
          int end = k + 1;
          // Finds the end of the run; end stops at n2 or at the first lower level.
          for (; (end < n2) && (this.levels[end] >= i); end++);
          reverseRange(k, end, reordered);
          // Skips past the run; the loop's k++ also skips end, which is safe because that position
          // is either n2 or below level i.
          k = end;
        }
      }
    }
    return new String(reordered, n1, n2 - n1);
  }

  /**
   * Reverses the chars in the input text from start to end. This is used for
   * BIDI.
   * 
   * @param i first char to reverse
   * @param j first char not to reverse
   * @param chars the characters to reverse in place
   */
  public void reverseRange(int i, int j, char[] chars) {
    // count from start to middle, and switch with numbers from the back
    // note that if number of chars is uneven the middle char stays where it is
    int k = (i + j) / 2;
    // Example: i=2, j=5 gives k=3 and j starts at 4, so only positions 2 and 4 are swapped and 3
    // stays in place.
    for (j--; i < k; i++, j--) {
      char tmpA = chars[i];
      chars[i] = chars[j];
      chars[j] = tmpA;
    }
  }
}
