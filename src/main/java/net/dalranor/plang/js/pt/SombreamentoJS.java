/*
 * Read-only script view of a Shading, where each getter delegates directly to the wrapped object.
 * Enum-valued properties come in pairs: the plain getter returns the constant's string form and
 * the Txt variant returns its readable name.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mproj.envelope.Shading;
import net.dalranor.mproj.project.DescriptionObject;

public class SombreamentoJS extends DescriptionObject {

    private Shading shading  = null;

    public SombreamentoJS(Shading shading) {
        this.shading = shading;
        // The shading is also kept in the inherited mbaseObject field.
        this.mbaseObject = shading;
    }

    public String getDescription() {
        return shading.getDescription();
    }

    public String getCor() {
        return shading.getColorName();
    }

    public String getNome() {
        return shading.getName();
    }

    public String getPosicao() {
        return shading.getProtectionPosition().toString();
    }

    public String getPosicaoTxt() {
        return shading.getProtectionPosition().toName();
    }

    public String getTipoCor() {
        return shading.getColorType().toString();
    }

    /**
     * Lowercases the readable colour-type name, while getPosicaoTxt returns its name unchanged.
     */
    public String getTipoCorTxt() {
        return shading.getColorType().toName().toLowerCase();
    }

    public boolean getMovel() {
        return shading.isMobile();
    }
}
