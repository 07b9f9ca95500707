package org.wellarel.pd4ml.pdf.parser;

/**
 * PDF parse exception. The message identifies details of the exception.
 *
 * @see org.wellarel.pd4ml.pdf.parser.PdfParser
 */
public class PdfParseException extends Exception {

    /**
     * The line separator of the platform.
     */
    protected String lineSeparator = System.getProperty("line.separator",
            "\n");

    /**
     * Thrown without a message after the unexpected token has already been reported by a failed
     * consume.
     */
    public PdfParseException() {
    }

    /**
     * The message is the only detail kept; no position or cause is carried.
     */
    public PdfParseException(String message) {
        super(message);
    }
}
