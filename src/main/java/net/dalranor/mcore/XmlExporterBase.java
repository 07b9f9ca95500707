package net.dalranor.mcore;

import net.dalranor.mproj.project.Unit;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Common part of the certificate XML exporters (XmlExporterReh for dwellings, XmlExporterRecs for
 * services): the caller checks a unit first, exports it (in a progress dialog), then reads the
 * outcome here.
 */
public abstract class XmlExporterBase implements IRunnableWithProgress {
	/** Messages of the last export, shown to the user afterwards. */
	public String m_exportMessage = "";
	/** True when the last exported file failed the schema validation. */
	public boolean m_hasErrors = false;

	/** Shows each problem that blocks the export of the unit; true if there is any. */
	public abstract boolean checkPrevErrors(Unit aUnit, Shell aParent);

	/** Writes the unit's certificate XML to the file. */
	public abstract void exportToFile(Unit aUnit, String aFname, Shell aParent);
}
