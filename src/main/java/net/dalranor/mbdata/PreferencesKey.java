/*
 * Holds one preference: a key, one slot for each value type, and FType naming which slot is
 * current. Preferences overwrites only the matching slot, so the other slots may keep older
 * values.
 */
package net.dalranor.mbdata;

import net.dalranor.mbdata.den.PreferenceEn;
import net.dalranor.mproj.project.den.JSonConvertTypeEn;
import net.dalranor.mproj.project.den.JSonObjectTypeEn;

import org.json.simple.JSONObject;

public class PreferencesKey implements Cloneable {
    
    // Variaveis
    public String FKey = "";
    public int FIntValue = 0;
    public double FDoubleValue = 0;
    public boolean FBoolValue = false;
    public String FStringValue = "";
    public String FPathValue = "";
    public PreferenceEn FType = PreferenceEn.STRING;

    // JSon
    public void toJSon(JSONObject obj, JSonConvertTypeEn type) {
        obj.put("__TYPE__", JSonObjectTypeEn.USER_VARS);
        obj.put("__ID__", 0);
        obj.put("Key", this.FKey);
        obj.put("IntValue", this.FIntValue);
        obj.put("DoubleValue", this.FDoubleValue);
        obj.put("BoolValue", this.FBoolValue);
        obj.put("StringValue", this.FStringValue);
        obj.put("PathValue", this.FPathValue);
        obj.put("Type", this.FType);
    }

   @Override
    public PreferencesKey clone() throws CloneNotSupportedException {
        return (PreferencesKey)super.clone();
    }

}
