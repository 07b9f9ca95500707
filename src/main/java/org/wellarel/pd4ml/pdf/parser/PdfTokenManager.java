package org.wellarel.pd4ml.pdf.parser;

import java.io.IOException;

/**
 * Lexer of PDF files for PdfParser. Token images are already decoded: a literal or hex string
 * gives its bytes (one char per byte), a name gives its text without the slash, a stream gives
 * its data up to "endstream", STARTXREF gives the offset digits and a comment its text without
 * "%". After "xref" each line that starts with a digit is one XREF_LINE; "trailer" is skipped.
 */
public class PdfTokenManager implements ParserConstants {

    private final CharStream input;

    /** nesting of parentheses inside the literal string being read */
    private int depth;

    /** true between "xref" and "trailer" */
    private boolean inXref;

    public PdfTokenManager(CharStream stream) {
        input = stream;
    }

    public void resetDepth() {
        depth = 0;
        inXref = false;
    }

    public Token getNextToken() {
        try {
            return nextToken();
        } catch (IOException e) {
            // end of input, also inside an unfinished token
            return Token.newToken(0, "");
        }
    }

    private Token nextToken() throws IOException {
        while (true) {
            char c = input.beginToken();
            while (isWhite(c))
                c = input.beginToken();

            // Checked before the switch, so an xref entry stays one token instead of several
            // numbers.
            if (inXref && c >= '0' && c <= '9')
                return Token.newToken(XREF_LINE, readLine(c).trim());

            switch (c) {
                case '%': {
                    String text = readLine(c).substring(1).trim();
                    // "%%EOF" loses its first '%' above and is recognized as "%EOF".
                    return Token.newToken(text.startsWith("%EOF") ? EOFF : COMMENT, text);
                }
                case '(':
                    return Token.newToken(LSTRING_END, readLiteralString());
                case '<': {
                    char next = input.readChar();
                    if (next == '<')
                        return Token.newToken(DICTIONARY_START, "<<");
                    // The char after a single '<' is the first hex digit and is passed on.
                    return Token.newToken(HSTRING_END, readHexString(next));
                }
                case '>': {
                    char next = input.readChar();
                    if (next == '>')
                        return Token.newToken(DICTIONARY_END, ">>");
                    // The peeked char is pushed back; a lone '>' gets the same kind 54 as other
                    // unrecognized tokens.
                    input.backup(1);
                    return Token.newToken(54, ">");
                }
                case '[':
                    return Token.newToken(ARRAY_BEGIN, "[");
                case ']':
                    return Token.newToken(ARRAY_END, "]");
                case '/':
                    // The image has no slash; #xx escapes are left for NameObject to decode.
                    return Token.newToken(NAME, readRegular(new StringBuffer()));
                case ')':
                case '{':
                case '}':
                    return Token.newToken(54, String.valueOf(c));
                default:
                    break;
            }

            // The first char was already consumed by beginToken, so it seeds the buffer.
            String word = readRegular(new StringBuffer().append(c));
            if (isNumber(word))
                return Token.newToken(word.indexOf('.') >= 0 ? REAL_NUMBER : INTEGER_NUMBER, word);
            if ("null".equals(word))
                return Token.newToken(NULL, word);
            if ("true".equals(word))
                return Token.newToken(TRUE, word);
            if ("false".equals(word))
                return Token.newToken(FALSE, word);
            if ("R".equals(word))
                return Token.newToken(REFERENCE_END, word);
            if ("obj".equals(word))
                return Token.newToken(OBJECT_BODY_START, word);
            if ("endobj".equals(word))
                return Token.newToken(OBJECT_BODY_END, word);
            if ("stream".equals(word))
                return Token.newToken(STREAM, readStream());
            if ("xref".equals(word)) {
                inXref = true;
                return Token.newToken(XREF, word);
            }
            if ("trailer".equals(word)) {
                inXref = false;
                // The keyword yields no token. Lexing goes on with the trailer dictionary and ends
                // xref mode.
                continue;
            }
            if ("startxref".equals(word)) {
                // The offset is the next run of regular chars after white space.
                c = input.beginToken();
                while (isWhite(c))
                    c = input.beginToken();
                return Token.newToken(STARTXREF, readRegular(new StringBuffer().append(c)));
            }
            return Token.newToken(54, word);
        }
    }

    private static boolean isWhite(char c) {
        // NUL counts as white space, as in PDF.
        return c == ' ' || c == '\n' || c == '\r' || c == '\t' || c == '\f' || c == 0;
    }

    private static boolean isDelimiter(char c) {
        return c == '(' || c == ')' || c == '<' || c == '>' || c == '[' || c == ']'
                || c == '{' || c == '}' || c == '/' || c == '%';
    }

    private static boolean isNumber(String word) {
        int i = (word.startsWith("+") || word.startsWith("-")) ? 1 : 0;
        boolean digit = false, dot = false;
        for (; i < word.length(); i++) {
            char c = word.charAt(i);
            if (c >= '0' && c <= '9')
                digit = true;
            else if (c == '.' && !dot)
                dot = true;
            else
                return false;
        }
        // At least one digit is required, so "+", "-" and "." alone are not numbers.
        return digit;
    }

    /**
     * Reads the rest of a run of regular characters; the delimiter or white space after it is
     * pushed back.
     */
    private String readRegular(StringBuffer sb) {
        try {
            while (true) {
                char c = input.readChar();
                if (isWhite(c) || isDelimiter(c)) {
                    input.backup(1);
                    break;
                }
                sb.append(c);
            }
        } catch (IOException eof) {
            // the run ends with the input
        }
        return sb.toString();
    }

    private String readLine(char first) {
        StringBuffer sb = new StringBuffer().append(first);
        try {
            while (true) {
                char c = input.readChar();
                if (c == '\n' || c == '\r')
                    break;
                sb.append(c);
            }
        } catch (IOException eof) {
            // last line without an end of line
        }
        return sb.toString();
    }

    private String readLiteralString() throws IOException {
        StringBuffer sb = new StringBuffer();
        // Balanced unescaped parentheses belong to the string, e.g. "(a(b)c)" gives "a(b)c".
        depth = 1;
        while (true) {
            char c = input.beginToken();
            if (c == '\\') {
                c = input.readChar();
                switch (c) {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    // Backslash before an end of line continues the string and adds no char.
                    case '\r':
                        // line continuation, \r\n counts as one end of line
                        if (input.readChar() != '\n')
                            input.backup(1);
                        break;
                    case '\n':
                        break;
                    // Any other escaped char stands for itself, e.g. "\q" gives "q".
                    default:
                        if (c >= '0' && c <= '7') {
                            int code = c - '0';
                            // At most three octal digits: "\0053" gives char 5 then '3', and
                            // "\777" is masked to 0xff.
                            for (int i = 0; i < 2; i++) {
                                char d = input.readChar();
                                if (d < '0' || d > '7') {
                                    input.backup(1);
                                    break;
                                }
                                code = code * 8 + (d - '0');
                            }
                            sb.append((char) (code & 0xff));
                        } else
                            sb.append(c);
                }
            } else if (c == '(') {
                depth++;
                sb.append(c);
            } else if (c == ')') {
                if (--depth == 0)
                    return sb.toString();
                sb.append(c);
            } else
                sb.append(c);
        }
    }

    private String readHexString(char c) throws IOException {
        StringBuffer sb = new StringBuffer();
        int high = -1;
        // Non-hex chars such as white space are skipped.
        while (c != '>') {
            int v = Character.digit(c, 16);
            if (v >= 0) {
                if (high < 0)
                    high = v;
                else {
                    sb.append((char) (high * 16 + v));
                    high = -1;
                }
            }
            c = input.readChar();
        }
        // An odd final digit is padded with 0, e.g. "<ABC>" gives AB C0.
        if (high >= 0)
            sb.append((char) (high * 16));
        return sb.toString();
    }

    /**
     * Stream data runs from the end of line after "stream" to "endstream"; the end of line
     * before "endstream" stays in the data (PageSource cuts it by /Length).
     */
    private String readStream() throws IOException {
        char c = input.readChar();
        // One end of line after "stream" is skipped: CRLF, LF or a lone CR.
        if (c == '\r') {
            c = input.readChar();
            if (c != '\n')
                input.backup(1);
        } else if (c != '\n')
            input.backup(1);

        StringBuffer sb = new StringBuffer();
        String end = "endstream";
        while (true) {
            // each char starts a new token, so the char buffer never has to hold the whole data
            sb.append(input.beginToken());
            int n = sb.length();
            // Testing the last char first avoids a substring per char. Input that ends before
            // "endstream" throws and yields the end token.
            if (n >= end.length() && sb.charAt(n - 1) == 'm' && end.equals(sb.substring(n - end.length()))) {
                sb.setLength(n - end.length());
                return sb.toString();
            }
        }
    }
}
