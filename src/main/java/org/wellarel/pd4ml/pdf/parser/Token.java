package org.wellarel.pd4ml.pdf.parser;

import java.io.Serializable;

/**
 * Describes the input token stream.
 */

public class Token implements Serializable {

    /**
     * An integer that describes the kind of this token.
     */
    public int kind;

    /**
     * The string image of the token.
     */
    public String image;

    /**
     * A reference to the next token from the input stream. If the token
     * manager has not read tokens beyond this one, this field is null.
     */
    public Token next;


    /**
     * No-argument constructor
     */
    public Token() {
    }

    /**
     * Constructs a new token for the specified Image.
     */
    public Token(int kind, String image) {
        this.kind = kind;
        this.image = image;
    }

    /**
     * Returns the image.
     */
    public String toString() {
        // The image is null for a token made by the no-argument constructor.
        return image;
    }

    /**
     * Returns a new Token object.
     */
    public static Token newToken(int ofKind, String image) {
        // Every kind maps to a plain Token; there are no special cases.
        switch (ofKind) {
            default:
                return new Token(ofKind, image);
        }
    }

}
