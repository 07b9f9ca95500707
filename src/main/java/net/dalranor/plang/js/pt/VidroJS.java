/*
 * Wraps a Glass so scripts can read it: the name, the description, the glass type as its
 * toString() form and as its toName() label, and the G and U values rounded by CoreJS.rnd. The
 * constructor also stores the glass as mbaseObject for the DescriptionObject parent.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mproj.envelope.Glass;
import net.dalranor.mproj.project.DescriptionObject;

public class VidroJS extends DescriptionObject {

    private Glass mGlass = null;

    public VidroJS( Glass _window ) {
        mGlass = _window;
        mbaseObject = _window;
    }

    @Override
    public String getDescription( ) {
        return mGlass.getDescription( );
    }

    public String getNome( ) {

        return mGlass.getName( );
    }

    public String getTipo( ) {

        return mGlass.getGlassType( ).toString( );
    }

    public String getTipoTxt( ) {

        return mGlass.getGlassType( ).toName( );
    }

    public double getG( ) {
        return CoreJS.rnd( mGlass.getG( ) );
    }

    public double getU( ) {
        return CoreJS.rnd( mGlass.getU( ) );
    }

}
