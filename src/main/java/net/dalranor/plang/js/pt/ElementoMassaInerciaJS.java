package net.dalranor.plang.js.pt;

import net.dalranor.mproj.inertia.InertiaMassElement;
import net.dalranor.mproj.project.DescriptionObject;

/** Javascript class ElementoMassaInercia 
 */
public class ElementoMassaInerciaJS extends DescriptionObject
{
	private InertiaMassElement elmass = null;
	
	/* constructor */
	ElementoMassaInerciaJS (InertiaMassElement elmass)
	{
		this.elmass = elmass;
	}

	/* return the base object */
	public InertiaMassElement getBaseObject ()
	{
		// Exposes the wrapped element directly, so scripts can reach its full API.
		return this.elmass;
	}
	
	/* return the area */
	public double getArea ()
	{
		return this.elmass.getArea();
	}
	
	/* return the coefficient */
	public double getCoeficiente ()
	{
		return this.elmass.getCoeff();
	}
	
	/* return the mass related to the element */
	public double getMassa ()
	{
		return this.elmass.getMass();
	}

	/* return the name */
	public String getNome ()
	{
		return this.elmass.getName();
	}

	/* get the type of element */
	public String getTipoElemento ()
	{
		// toString gives the constant identifier; getTipoElementoTxt gives the display name.
		return this.elmass.getElementType().toString();
	}

	/* get the type of element text */
	public String getTipoElementoTxt ()
	{
		return this.elmass.getElementType().toName();
	}
}
