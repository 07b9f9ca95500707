/*
 * Holds a name and four independent role flags as JavaFX properties, starting empty and false, so
 * views can bind to them; nothing here restricts which combinations of flags may be set.
 */
package net.dalranor.mgui.base.fxml.models;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ClientTechnicianModel 
{
    public StringProperty m_name = new SimpleStringProperty("");
    
    public BooleanProperty m_isClient = new SimpleBooleanProperty(false);
    public BooleanProperty m_isExpert = new SimpleBooleanProperty(false);
    public BooleanProperty m_isDesigner  = new SimpleBooleanProperty(false);
    public BooleanProperty m_isTechnician = new SimpleBooleanProperty(false);
}
