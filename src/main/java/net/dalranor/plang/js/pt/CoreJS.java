package net.dalranor.plang.js.pt;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.dalranor.mbdata.Globals;
import net.dalranor.mcore.CoreWorker;
import net.dalranor.mgui.base.GUIAux;
import net.dalranor.mproj.improvements.ImprovementMeasureData;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.Unit;
import net.dalranor.utils.DMath;

/** Core Javascript wrapper class 
 */
public class CoreJS
{
	/**
	 * Shared between startTimer and endTimer. Calling endTimer without startTimer reports the time
	 * since the epoch.
	 */
	long startTime = 0;
	
	/* return the OS */
	public String getOs()
	{
		return CoreWorker.OS;
	}
	
	/** start the timer */
	public void startTimer ()
	{
		this.startTime = System.currentTimeMillis();
	}
	
	/** end the timer */
	public void endTimer ()
	{
		long endTime = System.currentTimeMillis();
		System.out.println("Total execution time: "+(endTime-this.startTime) +"ms");
	}
	
	/* txt methods */
	public String txt (DescriptionObject obj)
	{
		String str = Globals.coreWorker.getDescription(obj,true); 
		// Newlines become br tags so multi-line descriptions keep their breaks in HTML.
		return str.replace("\n", "<br>");
	}
	
	/* round to the configured number of decimal places */
	static double rnd (double val)
	{
		// Uses 2 decimal places when the preference is not set.
		int dc = Globals.pref.getIntegerPreference("RESULT_DECPLACE", 2);
		return DMath.roundf(val,dc);
	}
	/* boolean description in portuguese */
	static public String bval (boolean bval)
	{
		String rval = "Sim";
		if (!bval)
			rval = "Não";
		return rval;
	}
	
	/* returns the program path */
	public String getBpath ()
	{
	  String path = Globals.pref.getStringPreference("PROGRAM_PATH","");
	  // Only spaces are encoded, to %20, so the path can be used in a URL.
	  path = path.replace(" ","%20");
	  return path;
	}
	
	public boolean getInInternalBrowser ()
	{
		return Globals.pref.getBooleanPreference("USE_INTERNAL_BROWSER", true);
	}
	
	/** returns image path 
	 * 
	 */
	public String getImgBpath ()
	{
		boolean useInternalBrowser = Globals.pref.getBooleanPreference("USE_INTERNAL_BROWSER", true);
		String path = Globals.pref.getStringPreference("PROGRAM_PATH","");
		if (CoreWorker.OS.equals("macos"))		
			path = "file://" + path;
		else
		{
			// adds an extra slash before to comply with windows path
			if (useInternalBrowser)
				path = "file:/" + path;
		}
		return path;
	}
	
	public String getCbpath ()
  {
	  // During HTML export an empty prefix is returned, so resource paths stay relative.
	  if (!Globals.coreWorker.isExportHtmlPage())
	  {
  	  String path = Globals.pref.getStringPreference("PROGRAM_PATH","");
  	  return path+"/";
	  }
	  else
	  {
	  	return "";
	  }
  }
	
	
	/* convert from text edition to a proper html format */
	static String toHtml(String str)
	{
		// Angle brackets are escaped before newlines become br tags; in the other order the
		// inserted tags would be escaped too.
		String strt = str.replace(">","&gt;");
		strt = strt.replace("<","&lt;");
		strt = strt.replace("\n", "<br/>");
		return strt;
	}
	
	/** convert from a text string saved in html format into a string in normal text edition */
	public static String fromHtml(String str)
	{
	  // On Windows the text is returned unchanged, with any br tags kept.
	  if (CoreWorker.OS.equals("windows"))
	  {
      return str;
	  }
	  else
	  {
  	  /* html line breaks to text */
  	  String strt = str.replace("<br/>", "\n");
  	  strt = strt.replace("<br>", "\n");
  	  strt = strt.replace("<br />", "\n");
  	  return strt;
	  }
	}
	
	/* date convenience format */
	static String data (Date date)
	{
		// A new formatter is made on each call; SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String strt = sdf.format(date);
		return strt;
	}

	/** gets boolean indicating if openning page for edition is true. if false parsing page for export */
    public boolean getEditPage ()
    {
		return Globals.coreWorker.isEditHtmlPage();
    }
    /** gets boolean indicating if openning page for export is true. if false parsing page for edition */
    public boolean getExportPage ()
    {
		return Globals.coreWorker.isExportHtmlPage();
    }  
  
    /** sets the active fraction */
 	public void setActiveFraction (String name)
    {
    	Globals.coreWorker.setActiveUnit(name);
    }
    
    /** equivalent to a System.out.println */
    public void echo (String message)
    {
    	System.out.println(message);
    }
    
    /** show a warning message */
    public void showMessage (String title, String message)
  {
    	GUIAux.showWarningMessage(Globals.coreWorker.mainWindow, title, message);
  }
    
    /** capitalizes the first letter. Does not check bounds */
	static String capitalizeFirst(String str) 
	{
		String strl = str.toLowerCase();
		// Throws StringIndexOutOfBoundsException on an empty string, since charAt(0) has no
		// character.
		return Character.toUpperCase(strl.charAt(0)) + strl.substring(1);
	}

	/** call automatic updating of improvement measures results 
	 * 
	 */
	public static void actualizaResultadosMedidas()
	{
		Unit unit = Globals.coreWorker.getCurrentUnit();
		ImprovementMeasureData.updateImprovementMeasuresResults(unit);
	}
	
  /** activate the use of fast descriptions (improves performance) */
  public void activateFastDescriptions (boolean _active)
  {
    // The cache is reset only when fast descriptions are switched on, and before the flag is set.
    if (_active)
      Globals.coreWorker.resetFastDescriptions();
    Globals.coreWorker.m_useFastDescriptions = _active;
  }

}
