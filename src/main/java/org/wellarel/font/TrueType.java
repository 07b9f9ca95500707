/*
 * The constructor reads the table directory and then head, maxp, hhea, hmtx, OS/2, post, name and
 * cmap into metrics, names and a character-to-glyph array. setUsedChars() picks the glyphs a text
 * needs; the PDF entry methods and getOptimizedFontBytes() work from that glyph map. The
 * descriptor and Type 0 entries take their subset name from the map of the last setUsedChars(), so
 * call it first with the map later passed to getCIDFontType2().
 */
package org.wellarel.font;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A parsed TrueType font file: names, style, metrics, the Unicode (BMP) to glyph map and the glyph
 * widths. Text shown with it is written as glyph ids (Identity-H), and the embedded font program
 * is a subset that keeps only the glyphs used (the others are emptied).
 */
public class TrueType {

	private final byte[] data;
	private final HashMap tables = new HashMap();// tag -> int[] {offset, length}
	private int unitsPerEm = 1000;
	private int numGlyphs;
	private int[] advances;
	private int[] bbox = new int[4];
	private int macStyle;
	private boolean longLoca;
	private int ascent, descent, capHeight;
	private double italicAngle;
	private boolean fixedPitch;
	private boolean symbol;
	/**
	 * Glyph id per BMP character; 0 means no glyph, which canDisplay, setUsedChars and
	 * convertToString rely on.
	 */
	private final char[] glyphOf = new char[65536];
	private String familyName = "", fullName = "", postScriptName = "";
	private HashMap lastUsed = new HashMap();// the glyph set of the last setUsedChars

	public TrueType(byte[] data) throws IOException {
		this.data = data;
		try {
			// numTables sits at byte 4; 16-byte records from byte 12 hold tag, checksum, offset
			// and length, of which offset and length are kept.
			int n = u16(4);
			for (int i = 0; i < n; i++) {
				int rec = 12 + 16 * i;
				tables.put(new String(data, rec, 4, "ISO-8859-1"), new int[] {(int) u32(rec + 8), (int) u32(rec + 12)});
			}
			int head = table("head");
			// head: units per em at 18, the bbox at 36, macStyle at 44 (bit 0 bold, bit 1 italic)
			// and indexToLocFormat at 50, non-zero meaning 32-bit loca entries.
			unitsPerEm = u16(head + 18);
			for (int i = 0; i < 4; i++) {
				bbox[i] = s16(head + 36 + 2 * i);
			}
			macStyle = u16(head + 44);
			longLoca = s16(head + 50) != 0;
			numGlyphs = u16(table("maxp") + 4);
			int hhea = table("hhea");
			ascent = s16(hhea + 4);
			descent = s16(hhea + 6);
			// numberOfHMetrics: later glyphs reuse the last advance, hence Math.min; each hmtx
			// entry is 4 bytes.
			int metrics = u16(hhea + 34);
			int hmtx = table("hmtx");
			advances = new int[numGlyphs];
			for (int g = 0; g < numGlyphs; g++) {
				advances[g] = u16(hmtx + 4 * Math.min(g, metrics - 1));
			}
			// Cap height falls back to the ascent unless OS/2 version 2 or later holds one at
			// offset 88.
			capHeight = ascent;
			if (tables.containsKey("OS/2") && u16(table("OS/2")) >= 2) {
				capHeight = s16(table("OS/2") + 88);
			}
			if (tables.containsKey("post")) {
				// 16.16 fixed point: 0xFFF4 and 0x8000 give -12 + 0.5 = -11.5.
				italicAngle = s16(table("post") + 4) + u16(table("post") + 6) / 65536D;
				fixedPitch = u32(table("post") + 12) != 0;
			}
			readNames();
			readCmap();
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IOException("invalid TrueType font");
		}
	}

	/**
	 * Throws IOException for a table the font lacks, so required tables are checked where first
	 * read.
	 */
	private int table(String tag) throws IOException {
		int[] t = (int[]) tables.get(tag);
		if (t == null) {
			throw new IOException("TrueType table " + tag + " missing");
		}
		return t[0];
	}

	private int u16(int pos) {
		return ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
	}

	private int s16(int pos) {
		return (short) u16(pos);
	}

	private long u32(int pos) {
		return ((long) u16(pos) << 16) | u16(pos + 2);
	}

	private void readNames() throws IOException {
		if (!tables.containsKey("name")) {
			return;
		}
		int name = table("name");
		int count = u16(name + 2);
		int strings = name + u16(name + 4);
		for (int i = 0; i < count; i++) {
			int rec = name + 6 + 12 * i;
			int platform = u16(rec);
			int id = u16(rec + 6);
			// Keeps Windows (3) and Macintosh (1) records for family (1), full name (4) and
			// PostScript name (6).
			if (platform != 3 && platform != 1 || id != 1 && id != 4 && id != 6) {
				continue;
			}
			int len = u16(rec + 8);
			int off = strings + u16(rec + 10);
			String s = platform == 3 ? new String(data, off, len, "UTF-16BE") : new String(data, off, len, "ISO-8859-1");
			// Windows names win over Macintosh ones
			if (platform == 1 && (id == 1 && familyName.length() > 0 || id == 4 && fullName.length() > 0
					|| id == 6 && postScriptName.length() > 0)) {
				continue;
			}
			if (id == 1) {
				familyName = s;
			} else if (id == 4) {
				fullName = s;
			} else {
				// Spaces become hyphens so the name stays one PDF name token.
				postScriptName = s.replace(' ', '-');
			}
		}
	}

	/**
	 * Reads the Windows Unicode subtable (format 12, else 4), or a symbol one, whose codes
	 * U+F0xx also answer for U+00xx.
	 */
	private void readCmap() throws IOException {
		int cmap = table("cmap");
		int count = u16(cmap + 2);
		int best = -1, bestRank = 0;
		for (int i = 0; i < count; i++) {
			int rec = cmap + 4 + 8 * i;
			int platform = u16(rec), encoding = u16(rec + 2);
			int sub = cmap + (int) u32(rec + 4);
			int format = u16(sub);
			int rank = 0;
			// Rank 4 is format 12 from Windows UCS-4 or Unicode platform, 3 format 4 Windows BMP
			// or Unicode, 2 format 4 Windows symbol; equal ranks keep the first subtable.
			if (format == 12 && (platform == 3 && encoding == 10 || platform == 0)) {
				rank = 4;
			} else if (format == 4 && (platform == 3 && encoding == 1 || platform == 0)) {
				rank = 3;
			} else if (format == 4 && platform == 3 && encoding == 0) {
				rank = 2;
			}
			if (rank > bestRank) {
				best = sub;
				bestRank = rank;
				symbol = rank == 2;
			}
		}
		if (best < 0) {
			// With no usable subtable every glyphOf entry stays 0.
			return;
		}
		if (u16(best) == 12) {
			// Groups of 12 bytes from offset 16: start, end, first glyph; a group 0x41..0x43 from
			// glyph 36 maps A, B, C to 36, 37, 38, and codes past the BMP are dropped.
			int groups = (int) u32(best + 12);
			for (int i = 0; i < groups; i++) {
				int g = best + 16 + 12 * i;
				long start = u32(g), end = u32(g + 4), glyph = u32(g + 8);
				for (long c = start; c <= end && c < 65536; c++) {
					glyphOf[(int) c] = (char) (glyph + c - start);
				}
			}
		} else {
			int segs = u16(best + 6) / 2;
			// endCode array at 14, a 2-byte pad, then startCode, idDelta and idRangeOffset arrays
			// of segCount entries.
			int ends = best + 14, starts = ends + 2 * segs + 2, deltas = starts + 2 * segs, ranges = deltas + 2 * segs;
			for (int i = 0; i < segs; i++) {
				int start = u16(starts + 2 * i), end = u16(ends + 2 * i);
				int delta = u16(deltas + 2 * i), range = u16(ranges + 2 * i);
				for (int c = start; c <= end && c != 0xffff; c++) {
					int glyph;
					if (range == 0) {
						glyph = (c + delta) & 0xffff;
					} else {
						// A non-zero idRangeOffset is a byte offset from this segment's own slot
						// into the glyph array; a found glyph is shifted by idDelta modulo 65536,
						// but 0 stays 0.
						int pos = ranges + 2 * i + range + 2 * (c - start);
						glyph = u16(pos);
						if (glyph != 0) {
							glyph = (glyph + delta) & 0xffff;
						}
					}
					glyphOf[c] = (char) glyph;
				}
			}
		}
		if (symbol) {
			for (int c = 0; c < 256; c++) {
				// Unmapped U+00xx codes borrow U+F0xx, so with U+F041 at glyph 36, 'A' also gets
				// 36.
				if (glyphOf[c] == 0) {
					glyphOf[c] = glyphOf[0xf000 + c];
				}
			}
		}
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getFullName() {
		return fullName;
	}

	/**
	 * AWT style (Font.BOLD, Font.ITALIC) of the face.
	 */
	public int getStyle() {
		return ((macStyle & 1) != 0 ? Font.BOLD : 0) | ((macStyle & 2) != 0 ? Font.ITALIC : 0);
	}

	/**
	 * True for a symbol font (its characters are not Unicode text).
	 */
	public boolean isDecoFont() {
		return symbol;
	}

	public boolean canDisplay(char c) {
		return glyphOf[c] != 0;
	}

	private int scale(int v) {
		// With 2048 units per em, -1000 gives round(-488.28) = -488.
		return (int) Math.round(v * 1000D / unitsPerEm);
	}

	/**
	 * Advance width of the text in 1/1000 em.
	 */
	public double getWidth(String text) {
		long units = 0;
		for (int i = 0; i < text.length(); i++) {
			// A character without a glyph adds glyph 0's advance; advance 1229 at 2048 units adds
			// 600.1.
			int g = glyphOf[text.charAt(i)];
			units += g < numGlyphs ? advances[g] : 0;
		}
		return units * 1000D / unitsPerEm;
	}

	/**
	 * The glyph ids of the text, 4 hex digits each.
	 */
	public String convertToHex(String text) {
		StringBuffer sb = new StringBuffer(text.length() * 4);
		for (int i = 0; i < text.length(); i++) {
			String h = Integer.toHexString(glyphOf[text.charAt(i)]);
			sb.append("0000".substring(h.length())).append(h);
		}
		return sb.toString();
	}

	/**
	 * The characters of glyph ids, as far as the character map reaches them.
	 */
	public String convertToString(int[] glyphs, boolean skipUnmapped) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < glyphs.length; i++) {
			int c = 0;
			// Scans all 65536 codes per glyph and takes the lowest; glyph 0 never matches.
			while (c < 65536 && (glyphOf[c] != glyphs[i] || glyphs[i] == 0)) {
				c++;
			}
			if (c < 65536) {
				sb.append((char) c);
			} else if (!skipUnmapped) {
				sb.append(' ');
			}
		}
		return sb.toString();
	}

	/**
	 * Character -> glyph id (Integer -> Integer) of the characters of text the font has; the
	 * descriptor and font dictionaries written next name the subset of these glyphs.
	 */
	public HashMap setUsedChars(String text) {
		HashMap used = new HashMap();
		for (int i = 0; text != null && i < text.length(); i++) {
			int g = glyphOf[text.charAt(i)];
			// Glyph 0 and out-of-range ids are left out, so every value indexes advances safely in
			// getCIDFontType2.
			if (g != 0 && g < numGlyphs) {
				used.put(Integer.valueOf(text.charAt(i)), Integer.valueOf(g));
			}
		}
		lastUsed = used;
		return used;
	}

	private String subsetName(HashMap used) {
		// Six letters from a hash of the sorted glyph ids and the PostScript name, so one glyph
		// set gives one prefix; Math.abs covers a negative h.
		int h = new TreeSet(used.values()).hashCode() ^ postScriptName.hashCode();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 6; i++) {
			sb.append((char) ('A' + Math.abs(h % 26)));
			h /= 26;
		}
		return sb.append('+').append(postScriptName).toString();
	}

	private String baseFont(HashMap used, boolean embed) {
		return embed ? subsetName(used) : postScriptName;
	}

	/**
	 * Font descriptor entries (without the dictionary brackets); fontFile is the object of the
	 * embedded font program.
	 */
	public String getFontDescriptor(int fontFile, boolean embed) {
		// PDF flags: 4 symbolic or 32 nonsymbolic, plus 1 fixed pitch and 64 for a non-zero italic
		// angle.
		int flags = (symbol ? 4 : 32) | (fixedPitch ? 1 : 0) | (italicAngle != 0 ? 64 : 0);
		return "/Type /FontDescriptor\n/FontName /" + baseFont(lastUsed, embed) + "\n/Flags " + flags
				+ "\n/FontBBox [" + scale(bbox[0]) + " " + scale(bbox[1]) + " " + scale(bbox[2]) + " " + scale(bbox[3])
				+ "]\n/ItalicAngle " + (int) italicAngle + "\n/Ascent " + scale(ascent) + "\n/Descent " + scale(descent)
				+ "\n/CapHeight " + scale(capHeight) + "\n/StemV 80" + (embed && fontFile > 0 ? "\n/FontFile2 " + fontFile + " 0 R" : "");
	}

	/**
	 * Descendant CIDFontType2 entries, with the widths of the used glyphs.
	 */
	public String getCIDFontType2(int descriptor, HashMap used, String ordering, String registry, boolean embed) {
		StringBuffer sb = new StringBuffer();
		sb.append("/Type /Font\n/Subtype /CIDFontType2\n/BaseFont /").append(baseFont(used, embed))
				.append("\n/CIDSystemInfo << /Registry ").append(registry).append(" /Ordering ").append(ordering)
				.append(" /Supplement 0 >>\n/FontDescriptor ").append(descriptor).append(" 0 R\n/CIDToGIDMap /Identity\n/W [");
		// Ascending ids, each with a one-value width array, e.g. "36 [600] 37 [556] ".
		for (Iterator it = new TreeSet(used.values()).iterator(); it.hasNext();) {
			int g = ((Integer) it.next()).intValue();
			sb.append(g).append(" [").append(scale(advances[g])).append("] ");
		}
		return sb.append("]").toString();
	}

	/**
	 * ToUnicode CMap of the used glyphs.
	 */
	public String getToUnicode(HashMap used) {
		StringBuffer sb = new StringBuffer("/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n"
				+ "/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n/CMapName /Adobe-Identity-UCS def\n"
				+ "/CMapType 2 def\n1 begincodespacerange\n<0000> <FFFF>\nendcodespacerange\n");
		List chars = new ArrayList(used.keySet());
		Collections.sort(chars);
		// Blocks hold at most 100 entries: 250 characters give 100, 100 and 50.
		for (int i = 0; i < chars.size(); i += 100) {
			List part = chars.subList(i, Math.min(chars.size(), i + 100));
			sb.append(part.size()).append(" beginbfchar\n");
			for (Iterator it = part.iterator(); it.hasNext();) {
				Integer c = (Integer) it.next();
				sb.append('<').append(convertToHex(String.valueOf((char) c.intValue()))).append("> <");
				String h = Integer.toHexString(c.intValue());
				sb.append("0000".substring(h.length())).append(h).append(">\n");
			}
			sb.append("endbfchar\n");
		}
		return sb.append("endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n").toString();
	}

	/**
	 * Type 0 font entries.
	 */
	public String getFontBaseType(int cidFont, int toUnicode, boolean embed) {
		return "/Type /Font\n/Subtype /Type0\n/BaseFont /" + baseFont(lastUsed, embed)
				+ "\n/Encoding /Identity-H\n/DescendantFonts [" + cidFont + " 0 R]\n/ToUnicode " + toUnicode + " 0 R";
	}

	/**
	 * The font program with only the used glyphs (and glyph 0 and the parts of composite glyphs)
	 * kept; the tables a PDF viewer needs are written, with long loca offsets.
	 */
	public byte[] getOptimizedFontBytes(HashMap used) throws IOException {
		int glyf = table("glyf");
		int loca = table("loca");
		int[] offsets = new int[numGlyphs + 1];
		for (int g = 0; g <= numGlyphs; g++) {
			// Short loca entries store half the offset.
			offsets[g] = longLoca ? (int) u32(loca + 4 * g) : 2 * u16(loca + 2 * g);
		}
		TreeSet keep = new TreeSet(used.values());
		keep.add(Integer.valueOf(0));
		List todo = new ArrayList(keep);
		while (!todo.isEmpty()) {
			int g = ((Integer) todo.remove(todo.size() - 1)).intValue();
			int pos = glyf + offsets[g];
			// A non-empty glyph with negative contour count is composite; after the 10-byte header
			// each component has 2-byte flags and glyph index.
			if (offsets[g + 1] > offsets[g] && s16(pos) < 0) {
				pos += 10;
				int flags;
				do {
					flags = u16(pos);
					Integer part = Integer.valueOf(u16(pos + 2));
					if (keep.add(part)) {
						todo.add(part);
					}
					// Arguments take 4 bytes with bit 0, else 2; then a 2-byte scale, 4-byte x/y
					// scale or 8-byte matrix; bit 0x20 means another component follows.
					pos += 4 + ((flags & 1) != 0 ? 4 : 2)
							+ ((flags & 8) != 0 ? 2 : (flags & 0x40) != 0 ? 4 : (flags & 0x80) != 0 ? 8 : 0);
				} while ((flags & 0x20) != 0);
			}
		}
		ByteArrayOutputStream newGlyf = new ByteArrayOutputStream();
		byte[] newLoca = new byte[4 * (numGlyphs + 1)];
		// Every glyph keeps its slot so ids stay unchanged; a dropped glyph gets zero length
		// because the next entry repeats the offset.
		for (int g = 0; g < numGlyphs; g++) {
			put32(newLoca, 4 * g, newGlyf.size());
			if (keep.contains(Integer.valueOf(g))) {
				newGlyf.write(data, glyf + offsets[g], offsets[g + 1] - offsets[g]);
				while (newGlyf.size() % 4 != 0) {
					newGlyf.write(0);
				}
			}
		}
		put32(newLoca, 4 * numGlyphs, newGlyf.size());
		TreeMap out = new TreeMap();
		// Only these, head, glyf and loca go into the subset; any missing from the source is left
		// out.
		String[] copied = {"cvt ", "fpgm", "prep", "hhea", "hmtx", "maxp", "name", "OS/2"};
		for (int i = 0; i < copied.length; i++) {
			int[] t = (int[]) tables.get(copied[i]);
			if (t != null) {
				byte[] b = new byte[t[1]];
				System.arraycopy(data, t[0], b, 0, t[1]);
				out.put(copied[i], b);
			}
		}
		int[] h = (int[]) tables.get("head");
		byte[] head = new byte[h[1]];
		System.arraycopy(data, h[0], head, 0, h[1]);
		// checkSumAdjustment is zeroed until the end; bytes 50-51 set indexToLocFormat to 1 to
		// match newLoca.
		put32(head, 8, 0);
		head[50] = 0;
		head[51] = 1;
		out.put("head", head);
		out.put("glyf", newGlyf.toByteArray());
		out.put("loca", newLoca);

		int n = out.size();
		int pow = 1, log = 0;
		// For 11 tables pow 8 and log 3 give searchRange 128, entrySelector 3 and rangeShift 176 -
		// 128 = 48.
		while (pow * 2 <= n) {
			pow *= 2;
			log++;
		}
		ByteArrayOutputStream font = new ByteArrayOutputStream();
		byte[] dir = new byte[12 + 16 * n];
		put32(dir, 0, 0x00010000);
		put16(dir, 4, n);
		put16(dir, 6, pow * 16);
		put16(dir, 8, log);
		put16(dir, 10, n * 16 - pow * 16);
		int offset = dir.length;
		int i = 0;
		// The TreeMap yields tags in ascending order; offsets advance by lengths rounded up to 4,
		// matching the padding written below.
		for (Iterator it = out.keySet().iterator(); it.hasNext(); i++) {
			String tag = (String) it.next();
			byte[] b = (byte[]) out.get(tag);
			System.arraycopy(tag.getBytes("ISO-8859-1"), 0, dir, 12 + 16 * i, 4);
			put32(dir, 12 + 16 * i + 4, (int) checksum(b));
			put32(dir, 12 + 16 * i + 8, offset);
			put32(dir, 12 + 16 * i + 12, b.length);
			offset += (b.length + 3) & ~3;
		}
		font.write(dir);
		for (Iterator it = out.values().iterator(); it.hasNext();) {
			byte[] b = (byte[]) it.next();
			font.write(b);
			for (int p = b.length; p % 4 != 0; p++) {
				font.write(0);
			}
		}
		byte[] result = font.toByteArray();
		int headPos = 0;
		for (i = 0; i < n; i++) {
			if ("head".equals(new String(result, 12 + 16 * i, 4, "ISO-8859-1"))) {
				headPos = (int) (((result[12 + 16 * i + 8] & 0xffL) << 24) | ((result[12 + 16 * i + 9] & 0xff) << 16)
						| ((result[12 + 16 * i + 10] & 0xff) << 8) | (result[12 + 16 * i + 11] & 0xff));
			}
		}
		// 0xB1B0AFBA minus the whole-file sum, taken with the field still 0, goes into head's
		// checkSumAdjustment.
		put32(result, headPos + 8, (int) (0xB1B0AFBAL - checksum(result)));
		return result;
	}

	private static long checksum(byte[] b) {
		long sum = 0;
		// Sum of big-endian 32-bit words modulo 2^32, the last word zero-padded.
		for (int i = 0; i < b.length; i += 4) {
			long v = 0;
			for (int j = 0; j < 4; j++) {
				v = (v << 8) | (i + j < b.length ? b[i + j] & 0xff : 0);
			}
			sum = (sum + v) & 0xffffffffL;
		}
		return sum;
	}

	private static void put16(byte[] b, int pos, int v) {
		b[pos] = (byte) (v >> 8);
		b[pos + 1] = (byte) v;
	}

	private static void put32(byte[] b, int pos, int v) {
		put16(b, pos, v >>> 16);
		put16(b, pos + 2, v);
	}
}
