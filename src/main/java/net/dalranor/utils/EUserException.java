/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package net.dalranor.utils;

public class EUserException extends Exception {

    private static final long serialVersionUID = 1L;

    public EUserException( String message ) {
        super( message );
    }
}
