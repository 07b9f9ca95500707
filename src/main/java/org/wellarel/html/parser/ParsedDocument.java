package org.wellarel.html.parser;

import java.util.HashMap;
import org.wellarel.html.parser.tokens.TokenList;

/**
 * Holds the token source of a parsed document and provides the HTML entity
 * table together with helpers for decoding entities and stripping quotes.
 */
public class ParsedDocument {
	/**
	 * Read from the running platform, so the value differs between systems.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Public and also returned by getTokenizer. The constructor stores the list as given.
	 */
	public TokenList tokenizer;

	// entity name -> Unicode code, and legacy numeric code -> Unicode code

	private static HashMap entityMap = new HashMap();
	/**
	 * Static initializers run in source order, so this field and entityMap must stay above the
	 * static block. Placed below it, this line would reset the length to 0 after every name was
	 * registered.
	 */
	private static int maxEntityLength = 0;
	static {
		// The map mixes key types. String names give the code for named entities, and Integer keys
		// redirect a numeric reference to another code. Only entries whose two codes differ add an
		// Integer key. The longest name registered here is thetasym, so maxEntityLength ends at 8.
		registerEntity("apos", 39, 39);// apostrophe = APL quote
		registerEntity("nbsp", 160, 160);// no-break space= non-breaking
		// space
		registerEntity("iexcl", 161, 161);// inverted exclamation mark
		registerEntity("cent", 162, 162);// cent sign
		registerEntity("pound", 163, 163);// pound sign
		registerEntity("curren", 164, 164);// currency sign
		registerEntity("yen", 165, 165);// yen sign = yuan sign
		registerEntity("brvbar", 166, 166);// broken bar = broken vertical bar
		registerEntity("sect", 167, 167);// section sign
		registerEntity("uml", 168, 168);// diaeresis = spacing diaeresis
		registerEntity("copy", 169, 169);// copyright sign
		registerEntity("ordf", 170, 170);// feminine ordinal indicator
		registerEntity("laquo", 171, 171);// left-pointing double angle quotation
		// mark = left pointing guillemet
		registerEntity("not", 172, 172);// not sign = angled dash
		registerEntity("shy", 173, 173);// soft hyphen = discretionary hyphen
		registerEntity("reg", 174, 174);// registered sign = registered trade
		// mark sign
		registerEntity("macr", 175, 175);// macron = spacing macron = overline
		// APL overbar
		registerEntity("deg", 176, 176);// degree sign
		registerEntity("plusmn", 177, 177);// plus-minus sign = plus-or-minus sign
		registerEntity("sup2", 178, 178);// superscript two = superscript digit
		// two = squared
		registerEntity("sup3", 179, 179);// superscript three = superscript digit
		// three = cubed
		registerEntity("acute", 180, 180);// acute accent = spacing acute
		registerEntity("micro", 181, 181);// micro sign
		registerEntity("para", 182, 182);// pilcrow sign = paragraph sign
		registerEntity("middot", 183, 183);// middle dot = Georgian comma
		// Greek middle dot
		registerEntity("cedil", 184, 184);// cedilla = spacing cedilla
		registerEntity("sup1", 185, 185);// superscript one = superscript digit one
		registerEntity("ordm", 186, 186);// masculine ordinal indicator
		registerEntity("raquo", 187, 187);// right-pointing double angle quotation mark =
		// right pointing guillemet
		registerEntity("frac14", 188, 188);// vulgar fraction one quarter = fraction one
		// quarter
		registerEntity("frac12", 189, 189);// vulgar fraction one half = fraction one half
		registerEntity("frac34", 190, 190);// vulgar fraction three quarters = fraction three
		// quarters
		registerEntity("iquest", 191, 191);// inverted question mark = turned question mark
		registerEntity("Agrave", 192, 192);// latin capital letter A with grave = latin capital
		// letter A grave
		registerEntity("Aacute", 193, 193);// latin capital letter A with acute
		registerEntity("Acirc", 194, 194);// latin capital letter A with circumflex
		registerEntity("Atilde", 195, 195);// latin capital letter A with tilde
		registerEntity("Auml", 196, 196);// latin capital letter A with diaeresis
		registerEntity("Aring", 197, 197);// latin capital letter A with ring above = latin capital
		// letter A ring
		registerEntity("AElig", 198, 198);// latin capital letter AE = latin capital letter ash
		registerEntity("Ccedil", 199, 199);// latin capital letter C with cedilla
		registerEntity("Egrave", 200, 200);// latin capital letter E with grave
		registerEntity("Eacute", 201, 201);// latin capital letter E with acute
		registerEntity("Ecirc", 202, 202);// latin capital letter E with circumflex
		registerEntity("Euml", 203, 203);// latin capital letter E with diaeresis
		registerEntity("Igrave", 204, 204);// latin capital letter I with grave
		registerEntity("Iacute", 205, 205);// latin capital letter I with acute
		registerEntity("Icirc", 206, 206);// latin capital letter I with circumflex
		registerEntity("Iuml", 207, 207);// latin capital letter I with diaeresis
		registerEntity("ETH", 208, 208);// latin capital letter ETH
		registerEntity("Ntilde", 209, 209);// latin capital letter N with tilde
		registerEntity("Ograve", 210, 210);// latin capital letter O with grave
		registerEntity("Oacute", 211, 211);// latin capital letter O with acute
		registerEntity("Ocirc", 212, 212);// latin capital letter O with circumflex
		registerEntity("Otilde", 213, 213);// latin capital letter O with tilde
		registerEntity("Ouml", 214, 214);// latin capital letter O with diaeresis
		registerEntity("times", 215, 215);// multiplication sign
		registerEntity("Oslash", 216, 216);// latin capital letter O with stroke = latin
		// capital letter O stroke
		registerEntity("Ugrave", 217, 217);// latin capital letter U with grave
		registerEntity("Uacute", 218, 218);// latin capital letter U with acute
		registerEntity("Ucirc", 219, 219);// latin capital letter U with circumflex
		registerEntity("Uuml", 220, 220);// latin capital letter U with diaeresis
		registerEntity("Yacute", 221, 221);// latin capital letter Y with acute
		registerEntity("THORN", 222, 222);// latin capital letter THORN
		registerEntity("szlig", 223, 223);// latin small letter sharp s = ess-zed
		registerEntity("agrave", 224, 224);// latin small letter a with grave = latin small letter
		// a grave
		registerEntity("aacute", 225, 225);// latin small letter a with acute
		registerEntity("acirc", 226, 226);// latin small letter a with circumflex
		registerEntity("atilde", 227, 227);// latin small letter a with tilde
		registerEntity("auml", 228, 228);// latin small letter a with diaeresis
		registerEntity("aring", 229, 229);// latin small letter a with ring above = latin small
		// letter a ring
		registerEntity("aelig", 230, 230);// latin small letter ae = latin small letter ash
		registerEntity("ccedil", 231, 231);// latin small letter c with cedilla
		registerEntity("egrave", 232, 232);// latin small letter e with grave
		registerEntity("eacute", 233, 233);// latin small letter e with acute
		registerEntity("ecirc", 234, 234);// latin small letter e with circumflex
		registerEntity("euml", 235, 235);// latin small letter e with diaeresis
		registerEntity("igrave", 236, 236);// latin small letter i with grave
		registerEntity("iacute", 237, 237);// latin small letter i with acute
		registerEntity("icirc", 238, 238);// latin small letter i with circumflex
		registerEntity("iuml", 239, 239);// latin small letter i with diaeresis
		registerEntity("eth", 240, 240);// latin small letter eth
		registerEntity("ntilde", 241, 241);// latin small letter n with tilde
		registerEntity("ograve", 242, 242);// latin small letter o with grave
		registerEntity("oacute", 243, 243);// latin small letter o with acute
		registerEntity("ocirc", 244, 244);// latin small letter o with circumflex
		registerEntity("otilde", 245, 245);// latin small letter o with tilde
		registerEntity("ouml", 246, 246);// latin small letter o with diaeresis
		registerEntity("divide", 247, 247);// division sign
		registerEntity("oslash", 248, 248);// latin small letter o with stroke = latin small
		// letter o stroke
		registerEntity("ugrave", 249, 249);// latin small letter u with grave
		registerEntity("uacute", 250, 250);// latin small letter u with acute
		registerEntity("ucirc", 251, 251);// latin small letter u with circumflex
		registerEntity("uuml", 252, 252);// latin small letter u with diaeresis
		registerEntity("yacute", 253, 253);// latin small letter y with acute
		registerEntity("thorn", 254, 254);// latin small letter thorn
		registerEntity("yuml", 255, 255);// latin small letter y with diaeresis

		// symbols
		registerEntity("fnof", 131, 402);// latin small f with hook = function = florin

		// Greek
		registerEntity("Alpha", 913, 913);// greek capital letter alpha
		registerEntity("Beta", 914, 914);// greek capital letter beta
		// Character literals widen to int, so these entries work the same as writing the code
		// point in decimal or hex.
		registerEntity("Gamma", '\u0393', '\u0393');// greek capital letter gamma
		registerEntity("Delta", '\u0394', '\u0394');// greek capital letter delta
		registerEntity("Epsilon", '\u0395', '\u0395');// greek capital letter epsilon
		registerEntity("Zeta", '\u0396', '\u0396');// greek capital letter zeta
		registerEntity("Eta", 919, 919);// greek capital letter eta
		registerEntity("Theta", '\u0398', '\u0398');// greek capital letter theta
		registerEntity("Iota", '\u0399', '\u0399');// greek capital letter iota
		registerEntity("Kappa", '\u039a', '\u039a');// greek capital letter kappa
		registerEntity("Lambda", '\u039b', '\u039b');// greek capital letter lambda
		registerEntity("Mu", '\u039c', '\u039c');// greek capital letter mu
		registerEntity("Nu", '\u039d', '\u039d');// greek capital letter nu
		registerEntity("Xi", '\u039e', '\u039e');// greek capital letter xi
		registerEntity("Omicron", '\u039f', '\u039f');// greek capital letter omicron
		registerEntity("Pi", '\u03a0', '\u03a0');// greek capital letter pi
		registerEntity("Rho", '\u03a1', '\u03a1');// greek capital letter rho

		// there is no Sigmaf, and no U+03A2 character either

		registerEntity("Sigma", '\u03a3', '\u03a3');// greek capital letter sigma
		registerEntity("Tau", '\u03a4', '\u03a4');// greek capital letter tau
		registerEntity("Upsilon", '\u03a5', '\u03a5');// greek capital letter upsilon
		registerEntity("Phi", '\u03a6', '\u03a6');// greek capital letter phi
		registerEntity("Chi", '\u03a7', '\u03a7');// greek capital letter chi
		registerEntity("Psi", '\u03a8', '\u03a8');// greek capital letter psi
		registerEntity("Omega", '\u03a9', '\u03a9');// greek capital letter omega

		registerEntity("alpha", '\u03b1', '\u03b1');// greek small letter alpha
		registerEntity("beta", '\u03b2', '\u03b2');// greek small letter beta
		registerEntity("gamma", '\u03b3', '\u03b3');// greek small letter gamma
		registerEntity("delta", '\u03b4', '\u03b4');// greek small letter delta
		registerEntity("epsilon", '\u03b5', '\u03b5');// greek small letter epsilon
		registerEntity("zeta", '\u03b6', '\u03b6');// greek small letter zeta
		registerEntity("eta", 951, 951);// greek small letter eta
		registerEntity("theta", '\u03b8', '\u03b8');// greek small letter theta
		registerEntity("iota", '\u03b9', '\u03b9');// greek small letter iota
		registerEntity("kappa", '\u03ba', '\u03ba');// greek small letter kappa
		registerEntity("lambda", '\u03bb', '\u03bb');// greek small letter lamda
		registerEntity("mu", 956, 956);// greek small letter mu
		registerEntity("nu", 957, 957);// greek small letter nu
		registerEntity("xi", '\u03be', '\u03be');// greek small letter xi
		registerEntity("omicron", '\u03bf', '\u03bf');// greek small letter omikron
		registerEntity("pi", '\u03c0', '\u03c0');// greek small letter pi
		registerEntity("rho", 961, 961);// greek small letter rho
		registerEntity("sigmaf", 962, 962);// greek small letter final sigma
		registerEntity("sigma", 963, 963);// greek small letter sigma
		registerEntity("tau", 964, 964);// greek small letter tau
		registerEntity("upsilon", 965, 965);// greek small letter upsilon
		registerEntity("phi", 966, 966);// greek small letter phi
		registerEntity("chi", 967, 967);// greek small letter chi
		registerEntity("psi", 968, 968);// greek small letter psi
		registerEntity("omega", 969, 969);// greek small letter omega
		registerEntity("thetasym", 977, 977);// greek small letter theta symbol
		registerEntity("upsih", 978, 978);// greek upsilon with hook symbol
		registerEntity("piv", 982, 982);// greek pi symbol

		// General Punctuation
		registerEntity("bull", 149, 0x2022);// bullet = black small circle
		// A numeric reference to the first code is redirected to the second, so &#149; decodes to
		// U+2022 rather than U+0095.
		registerEntity("hellip", 133, 0x2026);// horizontal ellipsis = three dot leader
		registerEntity("prime", 0x2032, 0x2032);// prime = minutes = feet
		registerEntity("Prime", 0x2033, 0x2033);// double prime = seconds = inches
		registerEntity("oline", 0x203e, 0x203e);// overline = spacing overscore
		registerEntity("frasl", 0x2044, 0x2044);// fraction slash

		//    Letterlike Symbols   
		registerEntity("weierp", 0x2118, 0x2118);// script capital P = power set
		registerEntity("image", 0x2111, 0x2111);// blackletter capital I = imaginary part
		registerEntity("real", 0x211c, 0x211c);// blackletter capital R = real part symbol
		registerEntity("trade", 153, 0x2122);//trade mark sign
		registerEntity("alefsym", 0x2135, 0x2135);// alef symbol = first transfinite cardinal  

		// Arrows     
		registerEntity("larr", 0x2190, 0x2190);// leftwards arrow
		registerEntity("uarr", 0x2191, 0x2191);// upwards arrow
		registerEntity("rarr", 0x2192, 0x2192);// rightwards arrow
		registerEntity("darr", 0x2193, 0x2193);// downwards arrow
		registerEntity("harr", 0x2194, 0x2194);// left right arrow
		registerEntity("crarr", 0x21b5, 0x21b5);// downwards arrow with corner leftwards =
		// carriage return
		registerEntity("lArr", 0x21d0, 0x21d0);// leftwards double arrow
		registerEntity("uArr", 0x21d1, 0x21d1);// upwards double arrow
		registerEntity("rArr", 0x21d2, 0x21d2);// rightwards double arrow
		registerEntity("dArr", 0x21d3, 0x21d3);// downwards double arrow
		registerEntity("hArr", 0x21d4, 0x21d4);// left right double arrow

		//    Mathematical Operators   
		registerEntity("forall", 0x2200, 0x2200);// for all
		registerEntity("part", 0x2202, 0x2202);// partial differential
		registerEntity("exist", 0x2203, 0x2203);// there exists
		registerEntity("empty", 0x2205, 0x2205);// empty set = null set
		registerEntity("nabla", 0x2207, 0x2207);// nabla = backward difference    
		registerEntity("isin", 0x2208, 0x2208);// element of 
		registerEntity("notin", 0x2209, 0x2209);// not an element of
		registerEntity("ni", 0x220b, 0x220b);// contains as member   
		registerEntity("prod", 0x220f, 0x220f);// n-ary product = product sign
		registerEntity("sum", 0x2211, 0x2211);// n-ary summation
		registerEntity("minus", 0x2212, 0x2212);// minus sign 
		registerEntity("lowast", 0x2217, 0x2217);// asterisk operator
		registerEntity("radic", 0x221a, 0x221a);// square root = radical sign
		registerEntity("prop", 0x221d, 0x221d);// proportional to
		registerEntity("infin", 0x221e, 0x221e);// infinity
		registerEntity("ang", 0x2220, 0x2220);// angle
		registerEntity("and", 0x2227, 0x2227);// logical and = wedge    
		registerEntity("or", 0x2228, 0x2228);// logical or = vee
		registerEntity("cap", 0x2229, 0x2229);// intersection = cap
		registerEntity("cup", 0x222a, 0x222a);// union = cup
		registerEntity("int", 0x222b, 0x222b);// integral
		registerEntity("there4", 0x2234, 0x2234);// therefore
		registerEntity("sim", 0x223c, 0x223c);// tilde operator = varies with = similar to  
		registerEntity("cong", 0x2245, 0x2245);// approximately equal to
		registerEntity("asymp", 0x2248, 0x2248);// almost equal to = asymptotic to
		registerEntity("ne", 0x2260, 0x2260);// not equal to
		registerEntity("equiv", 0x2261, 0x2261);// identical to  
		registerEntity("le", 0x2264, 0x2264);// less-than or equal to
		registerEntity("ge", 0x2265, 0x2265);// greater-than or equal to
		registerEntity("sub", 0x2282, 0x2282);// subset of
		registerEntity("sup", 0x2283, 0x2283);// superset of  
		registerEntity("nsub", 0x2284, 0x2284);// not a subset of
		registerEntity("sube", 0x2286, 0x2286);// subset of or equal to
		registerEntity("supe", 0x2287, 0x2287);// superset of or equal to
		registerEntity("oplus", 0x2295, 0x2295);// circled plus = direct sum
		registerEntity("otimes", 0x2297, 0x2297);// circled times = vector product
		registerEntity("perp", 0x22a5, 0x22a5);// up tack = orthogonal to = perpendicular
		registerEntity("sdot", 0x22c5, 0x22c5);// dot operator

		//   Miscellaneous Technical   
		registerEntity("lceil", 0x2308, 0x2308);// left ceiling = APL upstile
		registerEntity("rceil", 0x2309, 0x2309);// right ceiling 
		registerEntity("lfloor", 0x230a, 0x230a);// left floor = APL downstile
		registerEntity("rfloor", 0x230b, 0x230b);// right floor 
		registerEntity("lang", 0x2329, 0x2329);// left-pointing angle bracket = bra    
		registerEntity("rang", 0x232a, 0x232a);// right-pointing angle bracket = ket    

		//    Geometric Shapes   
		registerEntity("loz", 0x25ca, 0x25ca);// lozenge

		//   Miscellaneous Symbols   
		registerEntity("spades", 0x2660, 0x2660);// black spade suit    
		registerEntity("clubs", 0x2663, 0x2663);// black club suit = shamrock    
		registerEntity("hearts", 0x2665, 0x2665);// black heart suit = valentine    
		registerEntity("diams", 0x2666, 0x2666);// black diamond suit    

		// The same code is passed twice, so only the name is registered. &#38; still decodes to
		// '&' because parseInt already yields that value.
		registerEntity("quot", '"', '"');// quotation mark = APL quote    
		registerEntity("amp", '&', '&');// ampersand 
		registerEntity("lt", '<', '<');// less-than sign    
		registerEntity("gt", '>', '>');// greater-than sign    
		registerEntity("OElig", 140, 0x0152);// latin capital ligature OE
		registerEntity("oelig", 156, 0x0153);// latin small ligature oe   
		registerEntity("Scaron", 138, 0x0160);// latin capital letter S with caron    
		registerEntity("scaron", 154, 0x0161);// latin small letter s with caron    
		registerEntity("Yuml", 159, 0x0178);// latin capital letter Y with diaeresis    
		registerEntity("circ", 136, 0x02c6);// modifier letter circumflex accent    
		registerEntity("tilde", 152, 0x02dc);// small tilde    
		registerEntity("ensp", 8194, 8194);// en space      
		registerEntity("emsp", 8195, 8195);// em space      
		registerEntity("thinsp", 8201, 8201);// thin space           
		registerEntity("zwnj", 0x200c, 0x200c);// zero width non-joiner   
		registerEntity("zwj", 0x200d, 0x200d);// zero width joiner   
		registerEntity("lrm", ' ' , ' ');// left-to-right mark
		registerEntity("rlm", ' ', ' ');// right-to-left mark
		// Legacy codes from 128 to 159 are redirected: &#150; decodes to U+2013, and so does
		// &#x96;.
		registerEntity("ndash", 150, 0x2013);// en dash
		registerEntity("mdash", 151, 0x2014);// em dash
		registerEntity("lsquo", 145, 0x2018);// left single quotation mark
		registerEntity("rsquo", 146, 0x2019);// right single quotation mark
		registerEntity("sbquo", 130, 0x201a);// single low-9 quotation mark
		registerEntity("ldquo", 147, 0x201c);// left double quotation mark 
		registerEntity("rdquo", 148, 0x201d);// right double quotation mark
		registerEntity("bdquo", 132, 0x201e);// double low-9 quotation mark
		registerEntity("dagger", 0x86, 0x2020);// dagger
		registerEntity("Dagger", 0x87, 0x2021);// double dagger
		registerEntity("permil", 0x89, 0x2030);// per mille sign
		registerEntity("lsaquo", 0x8b, 0x2039);// single left-pointing angle quotation mark
		registerEntity("rsaquo", 0x9b, 0x203a);// single right-pointing angle quotation mark
		// Each legacy code in these redirect entries must be unique. A later registration with the
		// same legacy code would replace the earlier one in the map.
		registerEntity("euro", 0x80, 0x20ac);// euro sign
	}

	public ParsedDocument(TokenList t) {
		tokenizer = t;
	}

	public TokenList getTokenizer() {
		return tokenizer;
	}

	/**
	 * Decode HTML entities into Unicode characters. For example:
	 * <code>
	 * &amp; &lt; &#60; &#x3c; 
	 * </code> Numeric references to legacy codes are mapped to their Unicode
	 * characters. Entities that cannot be decoded are output as-is.<br>
	 * ie. &foo; => &foo;<br>
	 * 
	 * @param line
	 *            HTML source text to decode entities from
	 * @return the decoded String
	 */
	public static String decodeEntities(String line) {
		// Null, and text without any '&', come back as the same instance.
		if (line == null) {
			return line;
		}
		StringBuffer out = new StringBuffer();

		int inEntity = line.indexOf("&");
		if (inEntity < 0) {
			return line;
		}

		// current marks the last character already consumed. Starting at -1 makes the first copy
		// begin at index 0.
		int current = -1;
		while (inEntity != -1) {
			// Copy the plain text between the last consumed position and this '&'.
			out.append(line.substring(current + 1, inEntity));
			current = line.indexOf(';', inEntity + 1);
			// There is no ';' anywhere after this '&', so it is emitted literally and scanning
			// resumes just past it, leaving the rest unchanged. Example: "a & b" gives "a " and
			// "&" here, and " b" at the end.
			if (current < 0) {
				out.append("&");
				current = inEntity;
			} else {
				String entity = line.substring(inEntity + 1, current);
				try {
					// A '&' inside the candidate means the ';' belongs to a later entity. In "x &
					// y &lt;" the first candidate is " y &lt", which is rejected, so the later
					// "&lt;" still decodes. Candidates longer than the longest registered name are
					// rejected too. This also limits numeric forms to 8 characters including the
					// '#'.
					if (entity.indexOf("&") >= 0 || (entity.length() > maxEntityLength)) {
						// NumberFormatException is the single "not an entity" signal. It is shared
						// with the one parseInt throws for "#", "#x" or non-digit text.
						throw new NumberFormatException();
					}
					int ch;
					if (entity.startsWith("#")) {
						// Only a lowercase x selects hex. "&#X3c;" fails parseInt and stays as
						// text.
						if (entity.startsWith("#x")) {
							ch = Integer.parseInt(entity.substring(2), 16);
						} else {
							ch = Integer.parseInt(entity.substring(1));
						}
						// Numeric references pass through the legacy redirect entries. Codes with
						// no entry are used as parsed.
						Integer mapped = (Integer) entityMap.get(new Integer(ch));
						if (mapped != null) {
							ch = mapped.intValue();
						}
					} else {
						Integer entityVal = (Integer) entityMap.get(entity);
						if (entityVal == null) {
							throw new NumberFormatException();
						}
						ch = entityVal.intValue();
					}
					// One code point is appended. On success current stays at the ';', so the next
					// search starts after it.
					if (Character.isSupplementaryCodePoint(ch)) {
						out.appendCodePoint(ch);
					} else {
						out.append((char)ch);
					}
				} catch (NumberFormatException e) {
					// not a valid entity: keep the text as it is
					out.append("&");
					// Reset to the '&' so the name and its ';' are copied later as plain text. For
					// example, "&foo;" comes out as "&foo;".
					current = inEntity;
				}
			}
			// Searching from current + 1 skips past either the ';' or the rejected '&', so the
			// loop always advances.
			inEntity = line.indexOf("&", current + 1);
		}
		// Copy whatever follows the last consumed position, which covers any text after the final
		// entity or literal '&'.
		out.append(line.substring(current + 1));
		return out.toString();
	}

	// registers the entity name; a differing legacy code is also mapped to the Unicode code
	private static void registerEntity(String name, int iso88591code, int code) {
		// Registering a name again replaces its code, and maxEntityLength only ever grows.
		entityMap.put(name, new Integer(code));
		maxEntityLength = Math.max(maxEntityLength, name.length());
		// Equal codes need no redirect, because a numeric reference already parses to the right
		// value. Example: ("euro", 0x80, 0x20ac) makes &#128; decode to U+20AC.
		if (iso88591code != code) {
			entityMap.put(new Integer(iso88591code), new Integer(code));
		}
	}

	/**
	 * strip quotes, but leave contents intact (no translation between
	 * single/double quotes).
	 * @param value the string to trim
	 * @return a string
	 */
	public static String stripQuotes(String value) {
		// Null yields an empty string rather than null, unlike decodeEntities.
		if (value == null) {
			return "";
		}
		// A lone quote character is returned unchanged, because the length must exceed 1. Only one
		// outer pair is removed, and mismatched quotes are left as they are. An opening quote with
		// a trailing '>' is also stripped, so "abc> with a leading double quote gives abc.
		if (value.length() > 1 && (
				(value.startsWith("\"") && value.endsWith("\""))
				||(value.startsWith("'") && value.endsWith("'"))
				||(value.startsWith("\"") && value.endsWith(">"))
				||(value.startsWith("'") && value.endsWith(">")))) {
			// Both ends are dropped and the inner text is kept as is, including any quotes it
			// contains.
			return value.substring(1, value.length() - 1);
		}
		return value;
	}
}
