/*
 * Uses Eclipse NLS to fill the public static String fields from the messages bundle when the class
 * loads, giving Preferences its not-found text.
 */
package net.dalranor.mbdata;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS
{
    private static final String BUNDLE_NAME = "net.dalranor.mbdata.messages"; //$NON-NLS-1$
    public static String Preferences_PreferenceNotFound;

    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
