/*
 * Pairs a description string with an arbitrary associated object on top of BaseData; both start as
 * an empty string and null and are handled through plain accessors.
 */
package net.dalranor.mbdata;

import net.dalranor.mproj.BaseData;

public class DescriptionString extends BaseData {
    private String  m_description = "";
    private Object  m_system = null;
    
    public String getDescription() {
        return m_description;
    }

    public void setDescription(String _description) {
        this.m_description = _description;
    }

    public Object getSystem() {
        return m_system;
    }

    public void setSystem(Object _system) {
        this.m_system = _system;
    }

}
