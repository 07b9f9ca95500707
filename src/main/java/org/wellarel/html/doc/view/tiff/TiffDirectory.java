package org.wellarel.html.doc.view.tiff;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One image file directory (IFD) of a TIFF file: its integer-valued tags.
 */
public class TiffDirectory {

    /** tag number to its values */
    private final HashMap tags = new HashMap();

    /**
     * Reads the header's byte order and the directory with the given index (0 is the first).
     */
    public TiffDirectory(ByteSeekReader in, int index) throws IOException {
        // Always starts again at the header, wherever the reader stood, because the byte order
        // must be known before any number is read.
        in.seek(0);
        int order = in.readUnsignedShort();
        // 0x4949 and 0x4d4d read the same in either byte order, so this short can be read before
        // littleEndian is set.
        if (order == 0x4949)
            in.littleEndian = true;
        else if (order == 0x4d4d)
            in.littleEndian = false;
        else
            throw new IOException("Not a TIFF file");
        // Read in the byte order just declared.
        if (in.readUnsignedShort() != 42)
            throw new IOException("Not a TIFF file");
        long offset = in.readUnsignedInt();
        // Follows the chain of directories. Each one is a 2-byte count, then 12-byte entries, then
        // a 4-byte offset to the next. Example: count 10 at offset 8 puts the next offset at 130.
        for (int i = 0; i < index; i++) {
            in.seek(offset);
            int count = in.readUnsignedShort();
            in.seek(offset + 2 + 12L * count);
            offset = in.readUnsignedInt();
            // An offset of 0 ends the chain, so an index past the last directory throws.
            if (offset == 0)
                throw new IOException("No TIFF directory " + index);
        }
        in.seek(offset);
        int count = in.readUnsignedShort();
        for (int i = 0; i < count; i++) {
            long entry = offset + 2 + 12L * i;
            // Each entry is sought again because reading an out-of-line value moved the position.
            in.seek(entry);
            int tag = in.readUnsignedShort();
            int type = in.readUnsignedShort();
            long n = in.readUnsignedInt();
            // BYTE, SHORT, LONG and their signed forms; other types are not needed
            int size = (type == 1 || type == 6) ? 1 : (type == 3 || type == 8) ? 2 : (type == 4 || type == 9) ? 4 : 0;
            // Other types, such as ASCII or RATIONAL, are skipped, and so is a count beyond the
            // int range.
            if (size == 0 || n > Integer.MAX_VALUE)
                continue;
            // Values that fit in 4 bytes sit in the entry itself. Otherwise the entry holds their
            // offset. Example: 3 SHORTs need 6 bytes, so they are read at the offset.
            if (size * n > 4)
                in.seek(in.readUnsignedInt());
            ArrayList read = new ArrayList();
            // Signed types are read unsigned as well: an SSHORT of -1 comes back as 65535.
            for (long v = 0; v < n; v++)
                read.add(new Long(size == 1 ? in.readUnsignedByte() : size == 2 ? in.readUnsignedShort() : in.readUnsignedInt()));
            long[] values = new long[read.size()];
            for (int v = 0; v < values.length; v++)
                values[v] = ((Long) read.get(v)).longValue();
            // When a tag appears twice, the later entry replaces the earlier one.
            tags.put(new Integer(tag), values);
        }
    }

    public boolean hasTag(int tag) {
        return tags.containsKey(new Integer(tag));
    }

    /**
     * The tag's first value, or 0 when the tag is missing.
     */
    public long getLongValue(int tag) {
        long[] values = (long[]) tags.get(new Integer(tag));
        return (values == null || values.length == 0) ? 0 : values[0];
    }

    public static long[] getLongArray(TiffDirectory dir, int tag) {
        // Returns null for a missing tag, where getLongValue gives 0. The array returned is the
        // stored one itself.
        return (long[]) dir.tags.get(new Integer(tag));
    }
}
