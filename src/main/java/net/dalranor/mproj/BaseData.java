/*
 * Holds a name, an identifier and a user-defined flag shared by data records, with a shallow clone
 * and an identifier setter that normalizes whitespace.
 */
package net.dalranor.mproj;

public class BaseData implements Cloneable
{
	public String m_name;
	public String m_Id;
	public Boolean m_userDefined;

	public BaseData()
	{
		m_name = "";
		m_Id ="";
		m_userDefined = true;
	}

	public BaseData clone() throws CloneNotSupportedException 
	{
		return (BaseData) super.clone();
	}

	public String getName() {
		return m_name;
	}

	public void setName(String _name) {
		this.m_name = _name;
	}

	public String getId() {
		return m_Id;
	}

	/**
	 * Trims the identifier and collapses runs of spaces to one, so "  A    B " is stored as "A B";
	 * null is stored unchanged.
	 */
	public void setId(String _iD) 
	{
		String nid = _iD;

		if (nid != null)
		{
			nid = nid.trim();
			int pos = nid.indexOf("  ");
			while (pos != -1)
			{
				nid = nid.replace("  ", " ");
				pos = nid.indexOf("  ");
			} 
		}
		this.m_Id = nid;
	}

	public Boolean getUserDefined() {
		return m_userDefined;
	}

	public void setUserDefined(Boolean _userDefined) {
		this.m_userDefined = _userDefined;
	}


}
