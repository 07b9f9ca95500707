/*
 * Feeds characters from a Reader to the token manager through a circular buffer that keeps the
 * current token's text intact. beginToken marks a token start, readChar advances one character,
 * backup steps back so characters are replayed, and getImage or getSuffix copy text ending at the
 * current position. When reading reaches the fill limit, fillBuffer wraps to index 0 if that
 * overwrites no token text, or else grows the buffer by 2048 characters. End of input arrives as
 * an IOException.
 */
package org.wellarel.pd4ml.pdf.parser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * Buffered stream of characters feeding the token manager.
 */
public class CharStream {

    protected Reader inputReader;
    protected char[] buffer;
    int bufferSize;
    int bufferLimit;
    /**
     * Index of the last character returned; it starts at -1 so the first readChar lands on index
     * 0.
     */
    public int bufferPosition = -1;
    int tokenBegin;
    /**
     * End of the characters already read from the Reader; readChar calls fillBuffer once the
     * position reaches it.
     */
    protected int maxNextCharIndex = 0;
    protected int tabSize = 8;
    protected int backupCount = 0;

    /**
     * Moves the token to the start of a buffer 2048 characters larger; with wrap, the part of the
     * token at the front of the old buffer is appended after it. Example: size 4096, tokenBegin
     * 1000 and position 4096 without wrap copy 3096 characters, giving position 3096 and limit
     * 6144.
     */
    protected void expandBuffer(boolean wrap) {
        char[] newBuffer = new char[bufferSize + 2048];

        try {
            if (wrap) {
                System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
                System.arraycopy(buffer, 0, newBuffer, bufferSize - tokenBegin, bufferPosition);
                buffer = newBuffer;

                maxNextCharIndex = (bufferPosition += (bufferSize - tokenBegin));
            } else {
                System.arraycopy(buffer, tokenBegin, newBuffer, 0, bufferSize - tokenBegin);
                buffer = newBuffer;

                maxNextCharIndex = (bufferPosition -= tokenBegin);
            }
        } catch (Throwable t) {
            throw new Error(t.getMessage());
        }

        bufferSize += 2048;
        bufferLimit = bufferSize;
        tokenBegin = 0;
    }

    protected void fillBuffer() throws IOException {
        if (maxNextCharIndex == bufferLimit) {
            if (bufferLimit == bufferSize) {
                // At the physical end the fill wraps to 0 if the token starts past 2048, with the
                // limit set to tokenBegin so its text survives. With no token begun (-1) the whole
                // buffer is free. Otherwise the buffer grows.
                if (tokenBegin > 2048) {
                    bufferPosition = maxNextCharIndex = 0;
                    bufferLimit = tokenBegin;
                } else if (tokenBegin < 0) {
                    bufferPosition = maxNextCharIndex = 0;
                } else {
                    expandBuffer(false);
                }
            } else if (bufferLimit > tokenBegin) {
                bufferLimit = bufferSize;
            } else if ((tokenBegin - bufferLimit) < 2048) {
                expandBuffer(true);
            } else {
                bufferLimit = tokenBegin;
            }
        }

        int i;

        try {
            if ((i = inputReader.read(buffer, maxNextCharIndex, bufferLimit - maxNextCharIndex)) == -1) {
                inputReader.close();
                throw new IOException();
            } else
                maxNextCharIndex += i;

            return;
        } catch (IOException e) {
            // Undoes the increment made by readChar, with backup(0) turning -1 into the last
            // index, so the caller sees the position unchanged.
            --bufferPosition;
            backup(0);

            if (tokenBegin == -1)
                tokenBegin = bufferPosition;

            throw e;
        }
    }

    public char beginToken() throws IOException {
        // -1 lets fillBuffer reuse the whole buffer while the first character is read.
        tokenBegin = -1;

        char c = readChar();

        tokenBegin = bufferPosition;

        return c;
    }

    public char readChar() throws IOException {
        if (backupCount > 0) {
            backupCount--;

            if (++bufferPosition == bufferSize)
                bufferPosition = 0;

            return buffer[bufferPosition];
        }

        if (++bufferPosition >= maxNextCharIndex)
            fillBuffer();

        return buffer[bufferPosition];
    }

    public int getEndColumn() {
        return -1;
    }

    public int getBeginColumn() {
        return -1;
    }

    public void backup(int amount) {
        backupCount += amount;

        if ((bufferPosition -= amount) < 0)
            bufferPosition += bufferSize;
    }

    public CharStream(Reader reader, int startline, int startcolumn, int buffersize) {
        inputReader = reader;
        bufferLimit = bufferSize = buffersize;

        buffer = new char[buffersize];
    }

    public CharStream(Reader reader, int startline, int startcolumn) {
        this(reader, startline, startcolumn, 4096);
    }

    public CharStream(InputStream stream, String encoding, int startline,
                      int startcolumn, int buffersize) throws UnsupportedEncodingException {
        this((encoding == null) ? new InputStreamReader(stream) :
                new InputStreamReader(stream, encoding), startline, startcolumn, buffersize);
    }

    public CharStream(InputStream stream, String encoding, int startline,
                      int startcolumn) throws UnsupportedEncodingException {
        this(stream, encoding, startline, startcolumn, 4096);
    }

    public String getImage() {
        // A wrapped token joins the buffer's tail and head: size 4096, tokenBegin 4094 and
        // position 1 give the characters at 4094, 4095, 0 and 1.
        return (bufferPosition >= tokenBegin) ? new String(buffer,
                tokenBegin, bufferPosition - tokenBegin + 1) :
                new StringBuffer().append(new String(buffer, tokenBegin,
                        bufferSize - tokenBegin)).append(new String(buffer, 0,
                        bufferPosition + 1)).toString();
    }

    public char[] getSuffix(int len) {
        char[] ret = new char[len];

        if ((bufferPosition + 1) >= len)
            System.arraycopy(buffer, bufferPosition - len + 1, ret, 0, len);
        else {
            System.arraycopy(buffer, bufferSize - (len - bufferPosition - 1),
                    ret, 0, len - bufferPosition - 1);

            System.arraycopy(buffer, 0, ret, len - bufferPosition - 1,
                    bufferPosition + 1);
        }

        return ret;
    }
}
