package net.dalranor.mgui.base.fxml.models;

import javafx.beans.property.SimpleStringProperty;

/**
 * String property that also parses its text as a number, accepting a comma decimal separator, and
 * records whether the text is valid and within the set bounds.
 */
public class DoubleStringProperty extends SimpleStringProperty
{
    double m_value = 0;
    public boolean m_invalid = false;
    boolean m_hasMinimum = false;
    boolean m_hasMaximum = false;
    double m_minimumValue = 0.0;
    double m_maximumValue = 0.0;
    public String m_errorMessage = "";

    @Override
    public String get()
    {
        return super.get();
    }
     
    @Override
    public void set(String aValue)
    {
        // The raw text is stored even when invalid, so the field shows what the user typed; only
        // m_value and the error state follow parsing. It is stored last, so that what listens to
        // the change (the window's total) reads the new value.
        String text = aValue;
        m_invalid = false;
        m_errorMessage = "";
        
        
        aValue = aValue.trim();
        aValue = aValue.replace(",", ".");
        // Empty text or a lone "-" counts as 0 so that partial typing is not flagged as an error;
        // for example "-" gives 0.0.
        if(aValue.isEmpty() || aValue.equals("-"))
        {
            aValue = "0";
        }
        
        try
        {   
            double value = Double.parseDouble(aValue);
            m_value = value;
            
            if(m_hasMinimum && m_value < m_minimumValue)
            {
                m_errorMessage = "O valor deve ser superior a " + m_minimumValue;
                m_invalid = true;
            }
            // When both bounds fail, this message overwrites the minimum one.
            if(m_hasMaximum && m_value > m_maximumValue)
            {
                m_errorMessage = "O valor deve ser inferior a " + m_maximumValue;
                m_invalid = true;
            }
        }
        catch(NumberFormatException e)
        {
            m_invalid = true;
            m_errorMessage = "Não é um número válido.";
        }
        super.set(text);
    } 
    
    /**
     * Bounds are checked only on the next set(String); the value already held is not rechecked.
     */
    public void setMinimum(double aVal)
    {
        m_minimumValue = aVal;
        m_hasMinimum = true;
    }
    
    public void setMaximum(double aVal)
    { 
        m_maximumValue = aVal;
        m_hasMaximum = true;
    }
    
    /**
     * Goes through super.set, so neither validation nor the invalid flag changes here.
     */
    public void setDouble(double aVal)
    {
        m_value = aVal;
        super.set(String.valueOf(aVal));
    }
    
    /**
     * Returns the default whenever the last text did not parse or was out of bounds.
     */
    public double getDouble(double aDefaultValue)
    {
        if(!m_invalid)
        {
            return m_value;
        }
        
        return aDefaultValue;
    }
    
}
