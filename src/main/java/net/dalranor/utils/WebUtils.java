/*
 * Opens a URL in the system browser through java.awt.Desktop when that is supported, and otherwise
 * by running xdg-open. Failures are reported through Globals.coreWorker and printed, never thrown
 * to the caller.
 */
package net.dalranor.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import net.dalranor.mbdata.Globals;

public class WebUtils {

    public static void openWebPage( final String _url ) {

        if ( Desktop.isDesktopSupported( ) ) {
            final Desktop desktop = java.awt.Desktop.getDesktop( );
            try {
                desktop.browse( new URI( _url ) );
            }
            catch ( Exception e ) {
            	Globals.coreWorker.sendCrashError( e , true );
                e.printStackTrace( );
            }
        }
        else {
            final Runtime runtime = Runtime.getRuntime( );
            try {
                // Passing an array keeps the URL as one argument even if it contains spaces. exec
                // starts the process without waiting for it to finish.
                runtime.exec( new String[] { "xdg-open" , _url } );
            }
            catch ( final IOException e ) {
            	Globals.coreWorker.sendCrashError( e , true );
                e.printStackTrace( );
            }
        }
    }
}
