package org.wellarel.html.parser;

/**
 * Lexical error of HtmlTokenManager: an invalid lexical state or a character no scanner accepts.
 */
public class TokenMgrError extends Error {

    /** The reason code: 0 lexical error, 2 invalid lexical state. */
    int errorCode;

    /**
     * reason is stored as errorCode: 0 for a lexical error, 2 for an invalid lexical state.
     */
    public TokenMgrError(String message, int reason) {
        super(message);
        errorCode = reason;
    }

    public TokenMgrError(boolean EOFSeen, int lexState, int errorLine, int errorColumn, String errorAfter, char curChar,
            int reason) {
        this("Lexical error at line " + errorLine + ", column " + errorColumn + ".  Encountered: "
                + (EOFSeen ? "<EOF> " : ("\"" + curChar + "\"") + " (" + (int) curChar + "), ") + "after : \""
                + errorAfter + "\"", reason);
    }
}
