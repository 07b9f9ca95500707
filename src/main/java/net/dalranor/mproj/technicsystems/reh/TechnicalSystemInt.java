/*
 * Contract for each subsystem a TechnicalSystem holds: a type tag used for lookup and clone
 * dispatch, plus JSON writing and reading.
 */
package net.dalranor.mproj.technicsystems.reh;

import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.technicsystems.reh.den.TechnicalSystemTypeEn;

import org.json.simple.JSONObject;

public abstract interface TechnicalSystemInt {
    
    public TechnicalSystemTypeEn getSystemType();
    public void toJSon(final JSONObject aJson, final JSonConvertTypeEn aType);
    public void updateFromJSon(final JSONObject aJson);
}
