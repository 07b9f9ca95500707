/*
 * Numbers the token kinds shared by the token manager and PdfParser. tokenImage holds a printable
 * image for each kind at the index equal to its number; for example NAME is 36 and tokenImage[36]
 * is "<NAME>". Only the kinds the parser consumes or tests have named constants.
 */
package org.wellarel.pd4ml.pdf.parser;

/**
 * Token kinds and token images used by PdfParser.
 *
 * @see org.wellarel.pd4ml.pdf.parser.PdfParser
 */
public interface ParserConstants {

    int EOFF = 10;
    int COMMENT = 11;
    int NULL = 12;
    int TRUE = 13;
    int FALSE = 14;
    int INTEGER_NUMBER = 15;
    int REAL_NUMBER = 16;
    /**
     * The parser reads a whole literal string from the image of one token of this kind, and a hex
     * string likewise from HSTRING_END.
     */
    int LSTRING_END = 31;
    int HSTRING_END = 34;
    int NAME = 36;
    int ARRAY_BEGIN = 39;
    int ARRAY_END = 40;
    int DICTIONARY_START = 41;
    int DICTIONARY_END = 42;
    int REFERENCE_END = 43;
    int OBJECT_BODY_START = 44;
    int OBJECT_BODY_END = 45;
    int STREAM = 47;
    int XREF = 49;
    /**
     * Covers both a subsection header such as "0 6" and each fixed-width entry line.
     */
    int XREF_LINE = 51;
    int STARTXREF = 53;

    /**
     * parseException prints the image at index 0 when the unexpected token has kind 0, end of
     * input.
     */
    String[] tokenImage = new String[]{
            "<EOF>",
            "<NEOL>",
            "<EOL>",
            "<DELIMITER>",
            "<WHITESPACE>",
            "<SIGN>",
            "<OCTDIGIT>",
            "<DECDIGIT>",
            "<HEXDIGIT>",
            "<WHITESPACES>",
            "<EOFF>",
            "<COMMENT>",
            "\"null\"",
            "\"true\"",
            "\"false\"",
            "<INTEGER_NUMBER>",
            "<REAL_NUMBER>",
            "\"(\"",
            "<EEOL_LSTRING_BODY>",
            "\"\\\\n\"",
            "\"\\\\r\"",
            "\"\\\\t\"",
            "\"\\\\b\"",
            "\"\\\\f\"",
            "\"\\\\(\"",
            "\"\\\\)\"",
            "\"\\\\\\\\\"",
            "<OCTAL_CHAR_LSTRING_BODY>",
            "\"(\"",
            "\")\"",
            "<CHAR_LSTRING_BODY>",
            "\")\"",
            "\"<\"",
            "<CHAR_HSTRING_BODY>",
            "\">\"",
            "\"/\"",
            "<NAME>",
            "<HEXADECIMAL_CHAR_NAME_BODY>",
            "<CHAR_NAME_BODY>",
            "\"[\"",
            "\"]\"",
            "<DICTIONARY_START>",
            "\">>\"",
            "\"R\"",
            "\"obj\"",
            "\"endobj\"",
            "<STREAM_START>",
            "<STREAM>",
            "<CHAR_STREAM_BODY>",
            "<XREF>",
            "<TRAILER>",
            "<XREF_LINE>",
            "<STARTXREF_START>",
            "<STARTXREF>",
            "<UNEXPECTED>",
    };
}
