package net.dalranor.plang.js.pt;

import net.dalranor.mproj.envelope.Frame;
import net.dalranor.mproj.project.DescriptionObject;

/** Caixilho Javascript class 
 */
public class CaixilhoJS extends DescriptionObject
{
  private Frame frame = null;
  
  /* constructor */
  public CaixilhoJS (Frame frame)
  {
  	this.frame = frame;
    // The frame is also stored as the inherited base object, so DescriptionObject logic works on
    // the same frame.
    mbaseObject = frame;
  }
  
	
	/* get the object description. Override the default description getter */
	@Override
	public String getDescription ()
	{
		return this.frame.getDescription();
	}

  /* get the name */
  public String getNome ()
  {
  	return this.frame.getName();
  }

	/* get the frame type */
	public String getTipoCaixilho ()
	{
		// toString of the enum gives the constant identifier; the Txt variant below gives the
		// display name in lower case.
		return this.frame.getTypeOfFrame().toString();
	}
	/* get the frame type text */
	public String getTipoCaixilhoTxt ()
	{
		return this.frame.getTypeOfFrame().toName().toLowerCase();
	}
  /* get the frame material */
  public String getMaterial ()
  {
  	// Throws if the frame has no material set.
  	return this.frame.getFrameMaterial().getName();
  }
	
}
