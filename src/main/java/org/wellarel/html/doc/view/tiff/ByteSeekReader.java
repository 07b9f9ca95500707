/*
 * Keeps a whole file in memory with a read position that seek may set anywhere. Each single-byte
 * read checks bounds and throws EOFException rather than reading outside the array. littleEndian
 * is package-visible so that the directory reader can set it from the header before any multi-byte
 * read.
 */
package org.wellarel.html.doc.view.tiff;

import java.io.EOFException;

/**
 * Random access over the bytes of an image file, reading numbers in the byte order TIFF
 * declares.
 */
public class ByteSeekReader {

    private final byte[] data;
    private int position;
    boolean littleEndian;

    public ByteSeekReader(byte[] data) {
        this.data = data;
    }

    public long length() {
        return data.length;
    }

    public void seek(long pos) {
        position = (int) pos;
    }

    public void readFully(byte[] b) throws EOFException {
        if (position < 0 || position + b.length > data.length)
            throw new EOFException();
        System.arraycopy(data, position, b, 0, b.length);
        position += b.length;
    }

    int readUnsignedByte() throws EOFException {
        if (position < 0 || position >= data.length)
            throw new EOFException();
        return data[position++] & 0xff;
    }

    int readUnsignedShort() throws EOFException {
        int a = readUnsignedByte(), b = readUnsignedByte();
        return littleEndian ? (b << 8) | a : (a << 8) | b;
    }

    long readUnsignedInt() throws EOFException {
        // A 32-bit value is two 16-bit halves combined in the same order. For example, bytes 01 02
        // 03 04 read little-endian give 0x0201 and 0x0403, and so 0x04030201.
        long a = readUnsignedShort(), b = readUnsignedShort();
        return littleEndian ? (b << 16) | a : (a << 16) | b;
    }
}
