/*
 * Wraps an unheated place for read-only access, showing "-" for ventilation and volume when the
 * simplified method applies.
 */
package net.dalranor.plang.js.pt;

import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.DescriptionObject;
import net.dalranor.mproj.project.NHPlace;
import net.dalranor.mproj.project.Project;

public class EspacoNaoUtilJS extends DescriptionObject {

	private NHPlace enu = null;
	private boolean isSimplifiedMethod = false;
	
	EspacoNaoUtilJS(NHPlace enu) {
		super();
		this.enu = enu;
		// The flag is read from the active project once, at construction, so a wrapper keeps its
		// mode if the project changes later; an active project must exist.
		final Project project = Globals.coreWorker.getActiveProject();
		if (project.isExistingBuilding() && project.isUseNhpSimplification()) {
			isSimplifiedMethod = true;
		}
	}

	public double getAi() {
		return CoreJS.rnd(enu.getAi());
	}
	
	public double getAu() {
		return CoreJS.rnd(enu.getAu());
	}
	
	public String getNomeEspaco() {
		return enu.getBtrSpaceType().toName();
	}
	
	public String getNome() {
		return enu.getName();
	}
	
	public double getTau() {
		// Same unrounded value as getBtr.
		return enu.getBtr();
	}
	
	public double getBtr() {
		return enu.getBtr();
	}
	
	public String getVentilacao() {
		if (isSimplifiedMethod == false) {
			return enu.getSpaceAirtight().toName();
		} else {
			return "-";
		}
	}
	
	public String getVenu() {
		if (isSimplifiedMethod == false) {
			return enu.getVsize().toName();
		} else {
			return "-";
		}
	}
	
	public String getEmissividade() {
		// Shows emissivity only when the place is flagged as having one.
		if (enu.isHasEmissivity()) {
			return enu.getSpaceEmissivity().toName();
		} else {
			return "-";
		}
	}
	
	public JanelaJS getJanela() {
		if (enu.getWindow() != null) {
			return new JanelaJS(enu.getWindow());
		}
		return null;
	}
}
