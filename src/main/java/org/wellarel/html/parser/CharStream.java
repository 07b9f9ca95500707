package org.wellarel.html.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * Character source of HtmlTokenManager. The whole input is read at construction, so backup never
 * runs out of buffer; lines and columns (1-based) are kept per character.
 */
public class CharStream {

    private final char[] buffer;
    private final int[] lines;
    private final int[] columns;
    /**
     * -1 means nothing has been read yet; readChar pre-increments.
     */
    private int position = -1;
    private int tokenBegin;

    public CharStream(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] chunk = new char[4096];
        int n;
        while ((n = reader.read(chunk)) != -1) {
            text.append(chunk, 0, n);
        }
        buffer = text.toString().toCharArray();
        lines = new int[buffer.length];
        columns = new int[buffer.length];
        int line = 1;
        // Column is raised before it is stored, so the first character of a line is column 1.
        int column = 0;
        for (int i = 0; i < buffer.length; i++) {
            column++;
            lines[i] = line;
            columns[i] = column;
            // "\r\n" counts once: the line ends at the '\n'
            if (buffer[i] == '\n' || (buffer[i] == '\r' && (i + 1 == buffer.length || buffer[i + 1] != '\n'))) {
                line++;
                column = 0;
            }
        }
    }

    /**
     * Reads the first character of a token. At the end of input it throws IOException.
     */
    public char BeginToken() throws IOException {
        // Set before readChar, so at the end of input tokenBegin can equal buffer.length. The
        // getters below guard against that.
        tokenBegin = position + 1;
        return readChar();
    }

    public char readChar() throws IOException {
        // The end of input is signalled by IOException, not by a sentinel character.
        if (position + 1 >= buffer.length) {
            throw new IOException();
        }
        return buffer[++position];
    }

    public void backup(int amount) {
        // amount must be at most the number of characters read since BeginToken, because getImage
        // needs position >= tokenBegin - 1.
        position -= amount;
    }

    public String getImage() {
        // Example: tokenBegin 5 and position 7 give the 3 characters at 5, 6 and 7.
        return new String(buffer, tokenBegin, position - tokenBegin + 1);
    }

    /**
     * The last len characters read, up to the current one.
     */
    public char[] getSuffix(int len) {
        char[] ret = new char[len];
        // len must not exceed position + 1, the number of characters read so far.
        System.arraycopy(buffer, position - len + 1, ret, 0, len);
        return ret;
    }

    public int getBeginLine() {
        return tokenBegin < buffer.length ? lines[tokenBegin] : 0;
    }

    public int getBeginColumn() {
        return tokenBegin < buffer.length ? columns[tokenBegin] : 0;
    }

    public int getEndLine() {
        // Before the first read, position is -1 and both end getters return 0.
        return position >= 0 ? lines[position] : 0;
    }

    public int getEndColumn() {
        return position >= 0 ? columns[position] : 0;
    }
}
