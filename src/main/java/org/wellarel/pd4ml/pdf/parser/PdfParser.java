/*
 * Parses a PDF file from tokens supplied by PdfTokenManager and fills the public results: version
 * numbers, in-use objects, free object keys and the trailer. Tokens form a linked chain that
 * starts at an empty token. consume and getNextToken advance along the chain, while getToken,
 * readNextKind and the reference scan read ahead and link new tokens in, so fetched tokens are
 * reused rather than lexed again. parseDocument reads the header, then for each revision collects
 * object definitions, applies the cross-reference table to them, and reads the trailer, startxref
 * and end marker. It repeats while more input follows.
 */
package org.wellarel.pd4ml.pdf.parser;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Parser of PDF documents. It reads the document header, the top-level
 * objects of the document body, the cross-reference tables and the trailers,
 * collecting the objects marked in use, the free object references and the
 * trailer dictionary.
 */
public final class PdfParser implements ParserConstants {

    /**
     * The mapping of PDF object keys (their format is "objectNumber generation")
     * to the objects parsed from the document body, for the entries marked in
     * use in the XREF table.
     *
     * @see #parseDocument()
     */
    public final Map xrefOffsets = new HashMap();
    /**
     * The set of free object references (their format is "objectNumber generation")
     * parsed from the XREF table.
     *
     * @see #parseDocument()
     */
    public final Set freeObjects = new HashSet();
    /**
     * The major version number from the document header.
     */
    public int majorVersion;
    /**
     * The minor version number from the document header.
     */
    public int minorVersion;
    /**
     * The document trailer dictionary.
     *
     * @see #parseDocument()
     */
    public PageSource.DictionaryObject trailer;
    /**
     * Lexer: it fetches tokens from the input stream.
     */
    public PdfTokenManager lexer;

    /**
     * Character source for the lexer, created by the constructors.
     */
    CharStream charStream;

    /**
     * The current token.
     */
    public Token token;
    /**
     * The next token.
     */
    public Token lookahead;
    /**
     * Cached kind of token.next, or -1 when unknown. Every advance resets it, so a switch can test
     * the next kind repeatedly without fetching.
     */
    private int nextKind = -1;
    /**
     * scanPos is the token scanToken examines; lastPos is the furthest token the current scan has
     * reached.
     */
    private Token scanPos;
    private Token lastPos;
    /**
     * Number of new tokens the scan may still reach before it stops with success.
     */
    private int scanDepth;
    /**
     * A single preallocated instance, thrown only to end a lookahead scan early and caught in
     * isReference.
     */
    private final LookaheadSuccess lookaheadSuccess = new LookaheadSuccess();

    /**
     * Reinitializes the parser.
     */
    public void reset() {
        // Clears the collected results only; the version numbers and the position in the token
        // chain stay as they are.
        xrefOffsets.clear();
        freeObjects.clear();
        trailer = null;
        lexer.resetDepth();
    }

    /**
     * Parses an entire PDF document, populating
     * map of objects, set of free objects and document trailer.
     */
    public final void parseDocument()
            throws PdfParseException {
        /*
        * Objects of the body are collected by their "number generation" keys
        * and moved to xrefOffsets when the XREF table marks them in use.
        */
        Map entries = new HashMap();

        /*
        * The header is a comment of the form %PDF-major.minor.
        */
        String header = readHeader();

        // The header image must start with "PDF-". For "PDF-1.4", dot is 5 and "1" and "4" are
        // parsed. Trailing text, as in "PDF-1.4 x", fails parseInt and is reported as a format
        // error.
        if (!header.startsWith("PDF-"))
            throw new PdfParseException("Invalid PDF version prefix: " + header);

        int dot = header.indexOf('.');

        if (dot == -1)
            throw new PdfParseException("Invalid PDF version format: " + header);

        try {
            majorVersion = Integer.parseInt(header.substring(4, dot));
            minorVersion = Integer.parseInt(header.substring(dot + 1));
        } catch (NumberFormatException nfex) {
            throw new PdfParseException("Invalid PDF version format: " + header);
        }

        revision:
        while (true) {
            // Each revision starts with an empty body map, so its cross-reference section resolves
            // only objects parsed since the previous section. An in-use entry with no matching
            // object stores null.
            entries.clear();

            while (true) {
                // A comment or an integer starts body content; any other token must be the xref
                // keyword.
                switch ((nextKind == -1) ? readNextKind() : nextKind) {
                    case COMMENT:
                    case INTEGER_NUMBER:
                        // nextKind is still cached, so this switch sees the same kind. Comments
                        // between objects are consumed and dropped, and integers start an object
                        // definition.
                        switch ((nextKind == -1) ? readNextKind() : nextKind) {
                            case COMMENT:
                                readHeader();
                                continue;
                            case INTEGER_NUMBER:
                                PageSource.DictionaryEntry entry = readEntry();
                                entries.put(entry.key, entry.value);
                                continue;
                            default:
                                consume(-1);
                                throw new PdfParseException();
                        }
                    default:
                        try {
                            consume(XREF);
                        } catch (PdfParseException pex) {
                            // Any token other than a comment, an object or xref at this point is
                            // reported with this fixed message instead of the generic parse error.
                            throw new PdfParseException("Current PD4ML version cannot merge linearized PDFs or documents with multiple XREF tables");
                        }

                        /*
                        * A single XREF section may contain several
                        * cross-reference subsections.
                        */
                        while (getToken(1).kind == XREF_LINE) {
                            // Consumes the subsection header, for example "0 6": first object
                            // number 0 and 6 entries, split at the first space.
                            getNextToken();

                            int space = token.image.indexOf(' ');
                            int first;
                            int count;

                            if (space == -1)
                                throw new PdfParseException("Invalid or unsupported cross-reference subsection");

                            try {
                                first = Integer.parseInt(token.image.substring(0, space));
                                count = Integer.parseInt(token.image.substring(space + 1));
                            } catch (NumberFormatException nfex) {
                                throw new PdfParseException("Invalid cross-reference subsection");
                            }

                            for (int i = 0; i < count; i++) {
                                // If the count exceeds the lines present, a following header line
                                // is taken as an entry and fails the 18-character check below.
                                if (getToken(1).kind != XREF_LINE)
                                    throw parseException();

                                getNextToken();

                                // The entry layout is fixed: ten offset digits, a space, five
                                // generation digits, a space and the type at index 17, as in
                                // "0000000017 00000 n".
                                if (18 > token.image.length())
                                    throw new PdfParseException("Corrupted PDF document: XREF entry too short");

                                int gen;

                                try {
                                    // The offset is parsed only to reject non-numeric entries; its
                                    // value is not kept.
                                    Integer.parseInt(token.image.substring(0, 10));
                                    gen = Integer.parseInt(token.image.substring(11, 16));
                                } catch (NumberFormatException nfex) {
                                    throw new PdfParseException("Corrupted PDF document: invalid numeric part of XREF entry");
                                }

                                int number = first + i;

                                // Object number 0 is never recorded in either collection.
                                if (number == 0) continue;

                                switch (token.image.charAt(17)) {
                                    case 'n':
                                        String key = new StringBuffer().append(number).append(" ").append(gen).toString();
                                        // An in-use entry of a later revision overwrites the value
                                        // stored by an earlier one for the same key.
                                        xrefOffsets.put(key, entries.get(key));
                                        break;
                                    case 'f':
                                        // Free entries with generation 0 are ignored. Others
                                        // remove any in-use object under that key and record the
                                        // key as free.
                                        if (gen > 0) {
                                            key = new StringBuffer().append(number).append(" ").append(gen).toString();
                                            xrefOffsets.remove(key);
                                            freeObjects.add(key);
                                        }
                                        break;
                                    default:
                                        throw new PdfParseException("Corrupted PDF document: invalid XREF entry");
                                }
                            }
                        }

                        /*
                        * The trailer dictionary follows the cross-reference
                        * table, then the startxref offset and the EOF marker.
                        */
                        trailer = readDictionary();

                        // The trailer read just above replaces any earlier one, so the last
                        // revision's dictionary is kept.
                        consume(STARTXREF);
                        // The startxref image is parsed only to reject a non-numeric offset.
                        Integer.parseInt(token.image);

                        consume(EOFF);

                        /*
                        * The document may continue with another revision.
                        */
                        switch ((nextKind == -1) ? readNextKind() : nextKind) {
                            // A comment, object or xref keyword after the end marker means an
                            // appended revision, which restarts with a fresh body map. Anything
                            // else ends parsing.
                            case COMMENT:
                            case INTEGER_NUMBER:
                            case XREF:
                                continue revision;
                            default:
                                return;
                        }
                }
            }
        }
    }

    /**
     * Consumes one comment token and returns its image; it also skips comments between objects.
     */
    private final String readHeader() throws PdfParseException {
        consume(COMMENT);
        return token.image;
    }

    /**
     * Joins two integer tokens with one space, the key format of both collections; for example, 12
     * and 0 give "12 0".
     */
    private final String readObjectRef() throws PdfParseException {
        int objectNumber = readInt();
        int version = readInt();

        return new StringBuffer().append(objectNumber).append(" ").append(version).toString();
    }

    private final PageSource.ObjectRef readReference()
            throws PdfParseException {
        String s = readObjectRef();

        consume(REFERENCE_END);

        return new PageSource.ObjectRef(s);
    }

    private final PageSource.NullObject readNull() throws PdfParseException {
        consume(NULL);

        return PageSource.NullObject.INSTANCE;
    }

    private final PageSource.BooleanObject readBoolean() throws PdfParseException {
        switch ((nextKind == -1) ? readNextKind() : nextKind) {
            case TRUE:
                consume(TRUE);
                return PageSource.BooleanObject.TRUE;
            case FALSE:
                consume(FALSE);
                return PageSource.BooleanObject.FALSE;
            default:
                // consume(-1) matches no token kind, so it always throws the parse error naming
                // the unexpected token.
                consume(-1);
                throw new PdfParseException();
        }
    }

    private final PageSource.NumberObject readNumber() throws PdfParseException {
        switch ((nextKind == -1) ? readNextKind() : nextKind) {
            case INTEGER_NUMBER:
                return readInteger();
            case REAL_NUMBER:
                return readReal();
            default:
                consume(-1);
                throw new PdfParseException();
        }
    }

    private final PageSource.IntegerObject readInteger()
            throws PdfParseException {
        int number = readInt();

        return new PageSource.IntegerObject(number);
    }

    private final PageSource.RealObject readReal()
            throws PdfParseException {
        float number = readFloat();

        return new PageSource.RealObject(number);
    }

    private final PageSource.StringObject readString()
            throws PdfParseException {
        switch ((nextKind == -1) ? readNextKind() : nextKind) {
            case LSTRING_END:
                return readLiteralString();
            case HSTRING_END:
                return readHexString();
            default:
                consume(-1);
                throw new PdfParseException();
        }
    }

    private final PageSource.StringObject readLiteralString()
            throws PdfParseException {
        consume(LSTRING_END);

        // The flag is false for literal strings here and true for hex strings in readHexString.
        return new PageSource.StringObject(PageSource.decode(token.image), false);
    }

    private final PageSource.StringObject readHexString()
            throws PdfParseException {
        consume(HSTRING_END);

        return new PageSource.StringObject(PageSource.decode(token.image), true);
    }

    private final PageSource.NameObject readName() throws PdfParseException {
        consume(NAME);

        try {
            return new PageSource.NameObject(PageSource.decode(token.image));
        } catch (IllegalArgumentException iae) {
            // An IllegalArgumentException while building the name becomes a parse error with the
            // same message.
            throw new PdfParseException(iae.getMessage());
        }
    }

    private final PageSource.ArrayObject readArray() throws PdfParseException {
        PageSource.ArrayObject array = new PageSource.ArrayObject();

        consume(ARRAY_BEGIN);

        while (true) {
            // Any token that can start a value, including an integer that begins a reference, is
            // read as an element. Any other token must be "]".
            switch ((nextKind == -1) ? readNextKind() : nextKind) {
                case NULL:
                case TRUE:
                case FALSE:
                case INTEGER_NUMBER:
                case REAL_NUMBER:
                case LSTRING_END:
                case HSTRING_END:
                case NAME:
                case ARRAY_BEGIN:
                case DICTIONARY_START:
                    PageSource.PdfObject object = readObject();

                    try {
                        array.add(object);
                    } catch (IllegalStateException ise) {
                        throw new PdfParseException(ise.getMessage());
                    }

                    continue;
                default:
                    consume(ARRAY_END);
                    return array;
            }
        }
    }

    private final PageSource.DictionaryObject readDictionary() throws PdfParseException {
        PageSource.DictionaryObject dictionary = new PageSource.DictionaryObject();

        consume(DICTIONARY_START);

        while (true) {
            // Keys must be names, each followed by one value stored under the name's string form.
            // Any other token must be ">>".
            switch ((nextKind == -1) ? readNextKind() : nextKind) {
                case NAME:
                    PageSource.NameObject key = readName();
                    PageSource.PdfObject value = readObject();

                    dictionary.put(key.toString(), value);

                    break;
                default:
                    consume(DICTIONARY_END);
                    return dictionary;
            }
        }
    }

    private final PageSource.PdfObject readObject()
            throws PdfParseException {
        // The reference scan runs first, so "12 0 R" becomes a reference rather than the integer
        // 12. In "[1 2 3]" the third token is not R, so 1 is read as a number. With depth
        // Integer.MAX_VALUE the scan never ends early, and the result comes from matching all
        // three tokens.
        if (isReference(Integer.MAX_VALUE))
            return readReference();

        switch ((nextKind == -1) ? readNextKind() : nextKind) {
            case NULL:
                return readNull();
            case TRUE:
            case FALSE:
                return readBoolean();
            case INTEGER_NUMBER:
            case REAL_NUMBER:
                return readNumber();
            case LSTRING_END:
            case HSTRING_END:
                return readString();
            case NAME:
                return readName();
            case ARRAY_BEGIN:
                return readArray();
            case DICTIONARY_START:
                return readDictionary();
            default:
                consume(-1);
                throw new PdfParseException();
        }
    }

    private final PageSource.DictionaryEntry readEntry()
            throws PdfParseException {
        String number = readObjectRef();

        // The key "n g" must be followed by obj.
        consume(OBJECT_BODY_START);

        /*
        * Object references are not looked ahead at this level; a dictionary
        * followed by a stream token makes a stream object.
        */
        PageSource.PdfParsedObject value;
        switch ((nextKind == -1) ? readNextKind() : nextKind) {
            case NULL:
                value = readNull();
                break;
            case TRUE:
            case FALSE:
                value = readBoolean();
                break;
            case INTEGER_NUMBER:
            case REAL_NUMBER:
                value = readNumber();
                break;
            case LSTRING_END:
            case HSTRING_END:
                value = readString();
                break;
            case NAME:
                value = readName();
                break;
            case ARRAY_BEGIN:
                value = readArray();
                break;
            case DICTIONARY_START:
                PageSource.DictionaryObject dict = readDictionary();
                value = dict;
                // Only here can a dictionary be followed by a stream token; the stream's decoded
                // image is paired with the dictionary.
                switch ((nextKind == -1) ? readNextKind() : nextKind) {
                    case STREAM:
                        consume(STREAM);
                        value = new PageSource.PdfParsedStream(dict, PageSource.decode(token.image));
                        break;
                    default:
                        break;
                }
                break;
            default:
                consume(-1);
                throw new PdfParseException();
        }

        // Every object body must end with endobj.
        consume(OBJECT_BODY_END);

        return new PageSource.DictionaryEntry(number, value);
    }

    private final int readInt()
            throws PdfParseException {
        consume(INTEGER_NUMBER);

        try {
            // parseInt rejects values outside the int range, such as "3000000000", which become
            // parse errors.
            return Integer.parseInt(token.image);
        } catch (NumberFormatException nfex) {
            throw new PdfParseException(nfex.getMessage());
        }
    }

    private final float readFloat()
            throws PdfParseException {
        consume(REAL_NUMBER);

        try {
            return Float.parseFloat(token.image);
        } catch (NumberFormatException nfex) {
            throw new PdfParseException(nfex.getMessage());
        }
    }


    private boolean isReference(int squeeze) {
        // The scan starts after the current token and only follows or extends the chain. token
        // itself never moves, so nothing is consumed.
        scanDepth = squeeze;
        lastPos = scanPos = token;

        try {
            return !scanReference();
        } catch (LookaheadSuccess ls) {
            return true;
        }
    }

    /**
     * Returns true if the next tokens do not form "number generation R".
     */
    private boolean scanReference() {
        // Each scanToken call returns true on a mismatch, which ends the scan at once.
        if (scanToken(INTEGER_NUMBER)) return true;
        if (scanToken(INTEGER_NUMBER)) return true;
        if (scanToken(REFERENCE_END)) return true;

        return false;
    }

    /**
     * @param stream stream to consume data from.
     */
    public PdfParser(final InputStream stream, String encoding) {
        try {
            // A null encoding gives a reader with the platform default charset; an unknown
            // encoding name is rethrown as a RuntimeException.
            charStream = new CharStream(stream, encoding, 1, 1);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException(uee.getMessage());
        }

        lexer = new PdfTokenManager(charStream);

        // The empty starting token's next field receives the first real token, so the first
        // advance yields the start of the input.
        token = new Token();

        nextKind = -1;
    }

    /**
     * @param reader source to read data from.
     */
    public PdfParser(final Reader reader) {
        charStream = new CharStream(reader, 1, 1);

        lexer = new PdfTokenManager(charStream);

        token = new Token();

        nextKind = -1;
    }

    private Token consume(int kind)
            throws PdfParseException {
        // The previous token is saved so that a mismatch leaves the position unchanged.
        // parseException then reports token.next, the token that failed to match, which stays
        // linked for later reads.
        Token consumedToken = token;

        if (token.next != null)
            token = token.next;
        else
            token = token.next = lexer.getNextToken();

        // The cached kind belonged to the old token.next and is stale once token moves.
        nextKind = -1;

        if (token.kind == kind)
            return token;

        token = consumedToken;
        throw parseException();
    }

    private boolean scanToken(int kind) {
        // Reaching past lastPos counts against scanDepth and either reuses a linked token or
        // fetches one and links it in, so later advances reuse it. Behind lastPos the scan just
        // follows next.
        if (scanPos == lastPos) {
            scanDepth--;

            if (scanPos.next == null) {
                scanPos = scanPos.next = lexer.getNextToken();
                lastPos = scanPos;
            } else
                lastPos = scanPos = scanPos.next;

        } else
            scanPos = scanPos.next;

        if (scanPos.kind != kind)
            return true;

        // Every token up to the depth limit matched, so the scan ends by throwing the shared
        // instance, which isReference turns into true.
        if (scanDepth == 0 && scanPos == lastPos)
            throw lookaheadSuccess;

        return false;
    }

    /**
     * Returns the next Token.
     */
    public final Token getNextToken() {
        if (token.next != null)
            token = token.next;
        else
            token = token.next = lexer.getNextToken();

        nextKind = -1;

        return token;
    }

    /**
     * Returns a lookahead Token.
     *
     * @param index gives index of the token to return.
     */
    public final Token getToken(int index) {
        // Index 0 returns the current token and 1 the next; missing tokens are fetched and linked,
        // so peeking never drops input.
        Token t = token;

        for (int i = 0; i < index; i++)
            if (t.next != null)
                t = t.next;
            else
                t = t.next = lexer.getNextToken();

        return t;
    }

    private int readNextKind() {
        // Also stores the next token in lookahead, fetching and linking it when the chain ends at
        // the current token.
        if ((lookahead = token.next) == null)
            return nextKind = (token.next = lexer.getNextToken()).kind;
        else
            return nextKind = lookahead.kind;
    }


    /**
     * Generate ParseException.
     */
    public PdfParseException parseException() {
        String error;
        Token t = token.next;

        // The message names the token after the current one; a token of kind 0, end of input, is
        // shown as "<EOF>".
        error = ((t.kind == 0) ? tokenImage[0] : t.image);
        error = "Parse error at <unknown location>.  Encountered: " + error;

        return new PdfParseException(error);
    }

    /**
     * Extends Error, so it passes through the scan methods without a throws clause and is not
     * caught by handlers for Exception.
     */
    private static final class LookaheadSuccess extends java.lang.Error {
    }

}
