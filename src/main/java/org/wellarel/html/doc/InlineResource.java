package org.wellarel.html.doc;

/**
 * Data a document carries inline (e.g. an image part of an included MIME message), served by the
 * resource cache under its content id ("cid:").
 */
public interface InlineResource {

    /**
     * The raw bytes served for the content id.
     */
    public byte[] getData();
}
