package org.wellarel.pd4ml.pdf.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A PDF document to merge into the output: PdfParser reads its objects, and this class finds its
 * pages, outline roots and named destinations. The nested classes are the parsed PDF objects;
 * their toString() gives their PDF form with references renumbered for the output.
 */
public class PageSource {

    private final PdfParser parser;
    private final InputStream stream;
    private final Reader reader;

    private Vector pages;

    /**
     * The stream is read as ISO-8859-1, so each byte of the file becomes one char.
     */
    public PageSource(InputStream stream) {
        this.stream = stream;
        this.reader = null;
        // ISO-8859-1 maps every byte to exactly one char, so binary stream data survives and
        // decode() can restore it.
        parser = new PdfParser(stream, "ISO-8859-1");
    }

    public PageSource(Reader reader) {
        this.stream = null;
        this.reader = reader;
        parser = new PdfParser(reader);
    }

    /**
     * Parses the document and cuts each stream's data to its /Length.
     */
    public void parse() throws PdfParseException {
        parser.parseDocument();
        Iterator i = parser.xrefOffsets.values().iterator();
        while (i.hasNext()) {
            Object o = i.next();
            if (o instanceof PdfParsedStream) {
                PdfParsedStream s = (PdfParsedStream) o;
                Object length = s.dictionary.getEntry("Length");
                // /Length may be an indirect object that is parsed after the stream, so the cut
                // waits until the whole document is read.
                if (length instanceof ObjectRef)
                    length = resolve(((ObjectRef) length).refNumber);
                // -1 when /Length is missing or not an integer; cut() then only trims the end of
                // line.
                s.cut(length instanceof IntegerObject ? ((IntegerObject) length).value : -1);
            }
        }
    }

    public void close() {
        try {
            if (stream != null)
                stream.close();
            if (reader != null)
                reader.close();
        } catch (IOException e) {
            // nothing more to read
        }
    }

    /**
     * Chars of a token image back to bytes (each char holds one byte).
     */
    public static byte[] decode(String image) {
        byte[] bytes = new byte[image.length()];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) image.charAt(i);
        return bytes;
    }

    /**
     * @param key object number and generation, "12 0"
     */
    public PdfParsedObject resolve(String key) {
        // Null when no object has this key.
        return (PdfParsedObject) parser.xrefOffsets.get(key);
    }

    private PdfObject deref(PdfObject o) {
        // resolve() returns parsed objects, never another ObjectRef, so one step is enough. An
        // unknown reference gives null.
        return (o instanceof ObjectRef) ? resolve(((ObjectRef) o).refNumber) : o;
    }

    private DictionaryObject catalog() {
        // Without a trailer there is no catalog, and callers return empty results.
        if (parser.trailer == null)
            return null;
        PdfObject root = deref(parser.trailer.getEntry("Root"));
        return (root instanceof DictionaryObject) ? (DictionaryObject) root : null;
    }

    /**
     * Keys carry their slash, as DictionaryObject entries do.
     */
    private static final String[] INHERITED = {"/Resources", "/MediaBox", "/CropBox", "/Rotate"};

    /**
     * The page dictionaries in page order. Attributes a page inherits from the page tree are
     * copied into it and its /Parent is dropped: the page is written under the output's own tree.
     */
    public Vector getPages() {
        // Walked once and cached; the walk rewrites the page dictionaries, and later calls return
        // the same Vector.
        if (pages == null) {
            pages = new Vector();
            DictionaryObject catalog = catalog();
            if (catalog != null)
                collectPages(deref(catalog.getEntry("Pages")), new HashMap());
        }
        return pages;
    }

    /**
     * A node with /Kids is an inner node of the tree; any other dictionary is taken as a page.
     */
    private void collectPages(PdfObject node, Map inherited) {
        if (!(node instanceof DictionaryObject))
            return;
        DictionaryObject dict = (DictionaryObject) node;
        PdfObject kids = deref(dict.getEntry("Kids"));
        if (kids instanceof ArrayObject) {
            // A copy per node keeps one branch's attributes out of its siblings. Nearer nodes
            // override farther ones.
            Map inner = new HashMap(inherited);
            for (int i = 0; i < INHERITED.length; i++)
                if (dict.entries.containsKey(INHERITED[i]))
                    inner.put(INHERITED[i], dict.entries.get(INHERITED[i]));
            Iterator it = ((ArrayObject) kids).elements.iterator();
            while (it.hasNext())
                collectPages(deref((PdfObject) it.next()), inner);
        } else {
            Iterator it = inherited.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                // A value the page sets itself wins over an inherited one.
                if (!dict.entries.containsKey(key))
                    dict.entries.put(key, inherited.get(key));
            }
            // The source /Parent would point into the source tree; inlined pages are written by
            // the output's page tree instead.
            dict.entries.remove("/Parent");
            dict.inlined = true;
            pages.add(dict);
        }
    }

    public int getPageCount() {
        return getPages().size();
    }

    /**
     * Named destinations of the catalog's /Dests dictionary and of the /Names /Dests tree whose
     * target is an indirect object: name (or string) object to its reference.
     */
    public HashMap getNamedDests() {
        HashMap dests = new HashMap();
        DictionaryObject catalog = catalog();
        if (catalog == null)
            return dests;
        PdfObject old = deref(catalog.getEntry("Dests"));
        if (old instanceof DictionaryObject) {
            Iterator it = ((DictionaryObject) old).entries.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry e = (Map.Entry) it.next();
                // Destinations given directly as arrays are skipped; only references are kept.
                if (e.getValue() instanceof ObjectRef)
                    dests.put(new NameObject(decode(((String) e.getKey()).substring(1))), e.getValue());
            }
        }
        PdfObject names = deref(catalog.getEntry("Names"));
        if (names instanceof DictionaryObject)
            collectNames(deref(((DictionaryObject) names).getEntry("Dests")), dests);
        return dests;
    }

    private void collectNames(PdfObject node, HashMap dests) {
        if (!(node instanceof DictionaryObject))
            return;
        DictionaryObject dict = (DictionaryObject) node;
        PdfObject kids = deref(dict.getEntry("Kids"));
        if (kids instanceof ArrayObject) {
            // Kids come first, so for a repeated key the node's own /Names pair wins.
            Iterator it = ((ArrayObject) kids).elements.iterator();
            while (it.hasNext())
                collectNames(deref((PdfObject) it.next()), dests);
        }
        PdfObject list = deref(dict.getEntry("Names"));
        if (list instanceof ArrayObject) {
            List elements = ((ArrayObject) list).elements;
            // Entries come in key/value pairs; an odd trailing element is ignored.
            for (int i = 0; i + 1 < elements.size(); i += 2)
                if (elements.get(i) instanceof NameObject && elements.get(i + 1) instanceof ObjectRef)
                    dests.put(elements.get(i), elements.get(i + 1));
        }
    }

    /**
     * The top-level outline items: /First of the catalog's /Outlines and its /Next chain.
     */
    public Vector getOutlineRoots() {
        Vector roots = new Vector();
        DictionaryObject catalog = catalog();
        if (catalog == null)
            return roots;
        PdfObject outlines = deref(catalog.getEntry("Outlines"));
        if (!(outlines instanceof DictionaryObject))
            return roots;
        PdfObject item = deref(((DictionaryObject) outlines).getEntry("First"));
        // contains() uses identity for dictionaries and stops a /Next chain that loops back.
        while (item instanceof DictionaryObject && !roots.contains(item)) {
            roots.add(item);
            item = deref(((DictionaryObject) item).getEntry("Next"));
        }
        return roots;
    }

    /* parsed objects */

    /** Any object of the file, including references. */
    public abstract static class PdfObject {
    }

    /** An object that can stand as an indirect object of the file. */
    public abstract static class PdfParsedObject extends PdfObject {
    }

    /** Reference "n g R"; resolvedNumber is its object number in the output, -1 until known. */
    public static class ObjectRef extends PdfObject {
        public final String refNumber;
        public int resolvedNumber = -1;

        public ObjectRef(String refNumber) {
            this.refNumber = refNumber;
        }

        public String toString() {
            // An unresolved reference is written as null, so the output never points at an unknown
            // object. Output generation is always 0.
            return resolvedNumber > 0 ? resolvedNumber + " 0 R" : "null";
        }
    }

    public static class NullObject extends PdfParsedObject {
        public static final NullObject INSTANCE = new NullObject();

        public String toString() {
            return "null";
        }
    }

    public static class BooleanObject extends PdfParsedObject {
        public static final BooleanObject TRUE = new BooleanObject(true);
        public static final BooleanObject FALSE = new BooleanObject(false);
        private final boolean value;

        private BooleanObject(boolean value) {
            this.value = value;
        }

        public String toString() {
            return String.valueOf(value);
        }
    }

    public abstract static class NumberObject extends PdfParsedObject {
    }

    public static class IntegerObject extends NumberObject {
        public final int value;
        public int objectNumber;
        public boolean written;

        public IntegerObject(int value) {
            this.value = value;
        }

        public String toString() {
            return String.valueOf(value);
        }
    }

    public static class RealObject extends NumberObject {
        private final float value;

        public RealObject(float value) {
            this.value = value;
        }

        public String toString() {
            // PDF reals allow no exponent. Float.toString(1e-5f) gives "1.0E-5", and the plain
            // form is "0.000010".
            return new BigDecimal(Float.toString(value)).toPlainString();
        }
    }

    /**
     * A name; rawBytes hold it with #xx escapes decoded. It is written back as it was read.
     */
    public static class NameObject extends PdfParsedObject {
        public byte[] rawBytes;
        public boolean written;
        private final String text;

        public NameObject(byte[] raw) {
            // text keeps the escaped form, so toString() writes the name back exactly as read.
            text = latin1(raw);
            // Each escape shrinks three bytes to one, so the decoded name never outgrows raw.
            byte[] out = new byte[raw.length];
            int n = 0;
            for (int i = 0; i < raw.length; i++) {
                if (raw[i] == '#') {
                    // '#' needs two hex digits after it, e.g. "A#20B" gives the bytes "A B".
                    if (i + 2 >= raw.length)
                        throw new IllegalArgumentException("Invalid name escape: /" + text);
                    int hi = Character.digit((char) raw[i + 1], 16), lo = Character.digit((char) raw[i + 2], 16);
                    if (hi < 0 || lo < 0)
                        throw new IllegalArgumentException("Invalid name escape: /" + text);
                    out[n++] = (byte) (hi * 16 + lo);
                    i += 2;
                } else
                    out[n++] = raw[i];
            }
            rawBytes = new byte[n];
            System.arraycopy(out, 0, rawBytes, 0, n);
        }

        /**
         * Bytes are taken as given, without escape decoding.
         */
        protected NameObject(byte[] bytes, String text) {
            rawBytes = bytes;
            this.text = text;
        }

        public String getName() {
            return latin1(rawBytes);
        }

        /**
         * The text value; a string with a UTF-16 byte order mark is decoded as UTF-16.
         */
        public String getValue() {
            // FE FF is the UTF-16 byte order mark. It is skipped and the rest is decoded
            // big-endian.
            if (rawBytes.length >= 2 && (rawBytes[0] & 0xff) == 0xfe && (rawBytes[1] & 0xff) == 0xff) {
                try {
                    return new String(rawBytes, 2, rawBytes.length - 2, "UTF-16BE");
                } catch (java.io.UnsupportedEncodingException e) {
                    // every JRE has UTF-16BE
                }
            }
            return getName();
        }

        public boolean equals(Object o) {
            // Comparing classes keeps a name and a string with the same bytes apart.
            return o != null && o.getClass() == getClass() && java.util.Arrays.equals(rawBytes, ((NameObject) o).rawBytes);
        }

        public int hashCode() {
            return java.util.Arrays.hashCode(rawBytes);
        }

        public String toString() {
            return "/" + text;
        }
    }

    /**
     * A literal or hex string; rawBytes hold its bytes (encrypted in place when the output is).
     */
    public static class StringObject extends NameObject {
        private final boolean hex;

        public StringObject(byte[] bytes, boolean hex) {
            // text stays null; toString() is overridden, so it is never printed.
            super(bytes, null);
            this.hex = hex;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            if (hex) {
                sb.append('<');
                for (int i = 0; i < rawBytes.length; i++) {
                    int b = rawBytes[i] & 0xff;
                    sb.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 15, 16));
                }
                return sb.append('>').toString();
            }
            sb.append('(');
            for (int i = 0; i < rawBytes.length; i++) {
                int b = rawBytes[i] & 0xff;
                // Parentheses and backslash are escaped so the string still parses.
                if (b == '(' || b == ')' || b == '\\')
                    sb.append('\\').append((char) b);
                else if (b < 32 || b > 126) {
                    // Padded to three octal digits, e.g. byte 10 is written as \012.
                    String oct = Integer.toOctalString(b);
                    sb.append('\\').append("000".substring(oct.length())).append(oct);
                } else
                    sb.append((char) b);
            }
            return sb.append(')').toString();
        }
    }

    public static class ArrayObject extends PdfParsedObject {
        public final List elements = new ArrayList();
        public int objectNumber;
        public boolean written;

        public void add(PdfObject object) {
            elements.add(object);
        }

        public String toString() {
            StringBuffer sb = new StringBuffer("[");
            for (int i = 0; i < elements.size(); i++) {
                if (i > 0)
                    sb.append(' ');
                sb.append(elements.get(i));
            }
            return sb.append(']').toString();
        }
    }

    /**
     * Keys are names with their slash ("/Type"). inlined marks a dictionary written only by its
     * owner (pages: by the output's page tree).
     */
    public static class DictionaryObject extends PdfParsedObject {
        public final Map entries = new LinkedHashMap();
        public int objectNumber;
        public boolean written;
        public boolean inlined;

        public void put(String key, PdfObject value) {
            entries.put(key, value);
        }

        public PdfObject getEntry(String key) {
            return (PdfObject) entries.get(key.startsWith("/") ? key : "/" + key);
        }

        /**
         * @param parentNumber when not negative, /Parent refers to this output object
         */
        public String toPdfString(int parentNumber) {
            StringBuffer sb = new StringBuffer("<<");
            Iterator i = entries.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry) i.next();
                // With a parent number the stored /Parent is dropped and replaced. A negative
                // number writes the entries as they are.
                if (parentNumber >= 0 && "/Parent".equals(e.getKey()))
                    continue;
                // Values print through toString(); references print their output numbers.
                sb.append('\n').append(e.getKey()).append(' ').append(e.getValue());
            }
            if (parentNumber >= 0)
                sb.append("\n/Parent ").append(parentNumber).append(" 0 R");
            return sb.append("\n>>").toString();
        }

        public String toString() {
            return toPdfString(-1);
        }
    }

    public static class PdfParsedStream extends PdfParsedObject {
        public final DictionaryObject dictionary;
        public byte[] data;

        public PdfParsedStream(DictionaryObject dictionary, byte[] data) {
            this.dictionary = dictionary;
            this.data = data;
        }

        /**
         * Keeps length bytes; without a usable length, drops the end of line before "endstream".
         */
        void cut(int length) {
            int n = data.length;
            // A usable length wins. Otherwise one CRLF, LF or CR is trimmed, e.g. "abc\r\n"
            // becomes "abc".
            if (length >= 0 && length <= n)
                n = length;
            else if (n > 0 && data[n - 1] == '\n')
                n -= (n > 1 && data[n - 2] == '\r') ? 2 : 1;
            else if (n > 0 && data[n - 1] == '\r')
                n--;
            if (n != data.length) {
                byte[] d = new byte[n];
                System.arraycopy(data, 0, d, 0, n);
                data = d;
            }
        }
    }

    /** One "n g obj ... endobj" of the file. */
    public static class DictionaryEntry {
        public final String key;
        public final PdfParsedObject value;

        public DictionaryEntry(String key, PdfParsedObject value) {
            this.key = key;
            this.value = value;
        }
    }

    private static String latin1(byte[] bytes) {
        char[] c = new char[bytes.length];
        for (int i = 0; i < c.length; i++)
            c[i] = (char) (bytes[i] & 0xff);
        return new String(c);
    }
}
