/*
 * Pairs a free-text description with an arbitrary associated object, exposing the description
 * through a getter and setter.
 */
package net.dalranor.mproj.project;

import net.dalranor.mproj.BaseData;

public class DescriptionObject extends BaseData 
{
  public String m_description = "";     //!< Descrição do objecto
  public Object mbaseObject = null;

  public DescriptionObject()
  {
  }

  public String getDescription()
  {
    return m_description;
  }

  public void setDescription(String _description)
  {
    m_description = _description;
  }
}
