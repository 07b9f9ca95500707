package net.dalranor.mgui.base;

import java.util.ArrayList;
import java.util.List;
import net.dalranor.mbdata.Globals;
import net.dalranor.mbdata.den.TextTypeEn;
import net.dalranor.mproj.inertia.den.InertiaEn;
import net.dalranor.mproj.project.Concelho;
import net.dalranor.mproj.project.Freguesia;
import net.dalranor.mproj.project.Nuts;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.den.ConstructionYearEn;
import net.dalranor.mproj.project.den.SubRegionsEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Main SWT shell for the thermal project editor. The handlers below read and write the active
 * project held by Globals.coreWorker and mirror it into the combos, trees and text fields.
 */
public class ThermMainWindow extends Shell {
	private List<Concelho> mConcelhoLst = new ArrayList<Concelho>();
	private Font fontBold = null;
	private Tree fractionView;
	private Text desigProjEdit;
	private Text dateEdit;
	private Text postalCodeTwoEdit;
	private Text consAdrssEdit;
	private Text placeEdit;
	private Text postCodeOneEdit;
	private Combo concelhoCombo;
	private Combo freguesiaCombo;
	private Text nconsEdit;
	private Text nameEdit;
	private Text inscEdit;
	private Text freguesiaNumberEdit;
	private Text matrizEdit;
	private Label lblConstYear;
	private Combo consYearEdit;
	private Combo regiaoCombo;
	private Text altConsEdit;
	private Text distWaterEdit;
	private Text reqNameEdit;
	private Text reqAdressEdit;
	private Text nifEdit;
	private Text phoneEdit;
	private Text reqProfEdit;
	private Text reqMailEdit;
	private Text respConstName;
	private Text respConsInsEdit;
	private Text constEnterEdit;
	private Text projNameEdit;
	private Text projInscNEdit;
	private Text projEntEdit;
	private Combo fractionCombo;
	private Text descriptionMemo;
	private Combo descriptionCombo;
	private Text utilTypeEdit;
	private Label lblArea;
	private Label lblCeiling;
	private Label inertiaLabel;
	private Text latEdit;
	private Text longEdit;
	private Tree compPanel;
	private Button improvMeasuresCheck;
	private Label lblVolume;
	private Label lblHeightToFloor;
	private Label lblNRooms;
	private Label lblFloor;
	private Text processDateEdit;
	private Combo nutsCombo;
	private Text ownerMajorPCode;
	private Text ownerMinorPCode;
	private Button noInscriptionCheck;
	private Text ownerDoorEdit;
	private Text ownerFloorEdit;
	private Text supervisorName;
	private Text supervisorInsEdit;
	private Text supervisorCompany;

	private void concelhoComboChanged()
	{
		Project project=Globals.coreWorker.getActiveProject();
		if (project == null){
			return;
		}
		String conc_name = concelhoCombo.getText();
		// The condition groups as (concelho set and name differs) or never defined. So a first
		// selection is always applied, even when the project has no concelho yet.
		if ((project.getConcelho()!=null) && !project.getConcelho().getName().equals(conc_name) || !project.mWasConcelhoDefined){

			for (Concelho concelho: mConcelhoLst)
			{
				if (concelho.getName().equals(conc_name)){
					project.setConcelho(concelho);
					// The first freguesia becomes the default for a newly chosen concelho. This
					// needs a non-empty freguesia list; an empty one throws here.
					Freguesia freguesia=concelho.getFreguesiasLst().get(0);
					project.setFreguesia(freguesia);
					// The loop does not break after a match. A duplicate concelho name ends up
					// with the last match winning.
					project.mWasConcelhoDefined = true;
				}
			}

			// This is reached when no list entry matched the combo text and the project had no
			// concelho before. The region, freguesia and NUTS widgets are left untouched.
			if ((project.getConcelho() == null)){
				return;
			}

			// S and N share index 0, M maps to 1, and every other sub-region falls to 2. This
			// relies on the item order already in regiaoCombo.
			SubRegionsEn concelho_region = project.getConcelho().getSubRegion();
			if (concelho_region == SubRegionsEn.S || concelho_region == SubRegionsEn.N) {
				regiaoCombo.select(0) ;
			} else {
				if (concelho_region == SubRegionsEn.M) {
					regiaoCombo.select(1);
				} else {
					regiaoCombo.select(2);
				}
			}

			freguesiaCombo.removeAll();
			for (Freguesia freguesia : project.getConcelho().getFreguesiasLst()) {
				freguesiaCombo.add(freguesia.getName());
			}
			// Index 0 matches the freguesia set above, so the combo and the project agree without
			// another lookup.
			freguesiaCombo.select(0);

			freguesiaNumberEdit.setText(project.getFreguesia().getNumber());

			// The NUTS combo only ever holds the concelho's single NUTS entry. It stays empty when
			// the concelho has none.
			nutsCombo.removeAll();
			if (project.getConcelho()!=null) {
				Nuts nuts = project.getConcelho().getNuts();
				if (nuts != null)  {
					nutsCombo.add(nuts.getName());
					nutsCombo.setText(nuts.getName());
				}
			}

			checkZones();

		}
	}

	/**
	 * Selecting a freguesia only updates the project when its name is found in the current
	 * concelho's list. Unknown text is ignored.
	 */
	private void freguesiaComboChanged() {
		Project project=Globals.coreWorker.getActiveProject();
		if (project==null) {
			return;
		}
		Concelho concelho=project.getConcelho();

		if (concelho==null) {
			return;
		}

		String freguesia_name=freguesiaCombo.getText();
		for (Freguesia freguesia : concelho.getFreguesiasLst()) {
			if (freguesia.getName().equals(freguesia_name)) {
				project.setFreguesia(freguesia);
				freguesiaNumberEdit.setText(freguesia.getNumber());
				return;
			}
		}
	}

	/**
	 * Construction year only applies to existing buildings, big remodelling or certification
	 * contexts. In every other case the field is disabled but keeps its value.
	 */
	private void checkActivateCertOptions() {
		Project project=Globals.coreWorker.getActiveProject();

		if (project != null) {

			if ((project.getProcessType() == ProcessTypeEn.EXISTENT) || (project.getProcessType() == ProcessTypeEn.BIG_REMODELIG) ||
				(project.getRehContextType()==REHContextTypeEn.CERT)) {
				consYearEdit.setEnabled(true);
				lblConstYear.setEnabled(true);

				// Items are filled only once, on first enable, so that repeated calls do not
				// duplicate the enum names.
				if (consYearEdit.getItemCount()<1) {
					for (ConstructionYearEn cyear : ConstructionYearEn.values()) {
						consYearEdit.add(cyear.toName());
					}
				}

				// Stored years 1..10 map directly to a ConstructionYearEn entry. A value of 0
				// means unset and defaults to the first item, then runs consYearEditDone so the
				// project records it. Other values leave the text as it is.
				if (project.getConstYear(false)<11 && (project.getConstYear(false)>0)) {
					ConstructionYearEn cyear=ConstructionYearEn.fromValue(project.getConstYear(false));
					consYearEdit.setText(cyear.toName());
				} else {
					if (project.getConstYear(false)==0) {
						consYearEdit.select(0);
						consYearEditDone();
					}
				}

			} else {
				consYearEdit.setEnabled(false);
				lblConstYear.setEnabled(false);
			}
		}
	}

		/**
		 * Rebuilds the project/fraction tree. Each call recreates every project root from scratch,
		 * then reconciles the active project's children by name.
		 */
		private void updateFractions() {
		List<Unit> unitLst;
		fractionView.removeAll();
		// getActiveProject() is dereferenced below, so a non-empty project list is assumed to have
		// an active project. proj_sel stays -1 otherwise, and getItem(-1) throws.
		if (Globals.coreWorker.projectLst.size()==0) {
			return;
		}
		Display d=Display.getDefault();
		int proj_curr=0;
		int proj_sel=-1;
		for (Project proj:Globals.coreWorker.projectLst) {
			// Automatic global result measures are cleared on every project each time the tree is
			// refreshed.
			proj.clearAutomaticGlobalResultsMeasures();

			String proj_name=proj.getProjectCode();
			// Style 2049 is passed as a raw int.
			TreeItem ti=new TreeItem(fractionView,2049);

			ti.setText(proj_name);
			ti.setFont(fontBold);
			ti.setImage(SWTResourceManager.getImage(ThermMainWindow.class,"/building_24.png"));
			if (proj.equals(Globals.coreWorker.getActiveProject())) {
				proj_sel=proj_curr;
				ti.setBackground(d.getSystemColor(15));
			}
			proj_curr++;
		}
		// Check  fractions of actual project
		unitLst=Globals.coreWorker.getActiveProject().getUnitLst(true);
		TreeItem rlevel=fractionView.getItem(proj_sel);
		int c_count=rlevel.getItemCount();
		boolean not_exit=true;
		int xcnt=0;
		Unit factive=Globals.coreWorker.getCurrentUnit();
		// Children whose name no longer matches any unit are cleared. xcnt advances only on a kept
		// node and c_count is re-read after clearing, so the loop ends when xcnt reaches the
		// count.
		while (not_exit){
			if (xcnt==c_count) {
				not_exit=false;
			} else {
				TreeItem node=rlevel.getItem(xcnt);
				if (node!=null){
					boolean found=false;
					// check if exist
					for (Unit unit:unitLst){
						if (node.getText().equals(unit.getName())){
							found=true;
						}
						if (factive!=null) {
							if (node.getText().equals(factive.getName())) {
								fractionView.select(node);
								rlevel.setExpanded(true);
							}
						}
					}
					if (!found) {
						// clear() resets the item rather than disposing it, so the item count may
						// not drop. Only a later found match advances xcnt.
						rlevel.clear(xcnt, true); // clears the fraction item
						c_count=rlevel.getItemCount();
					} else {
						xcnt++;
					}
				}
			}
		}

		// check if unit already exist
		for (Unit unit:unitLst) {
			if (unit.isImprovementMeasure()) {
				continue;
			}
			boolean found=false;
			TreeItem node=null;
			// A unit whose name already has a child node is not added again. Two units with the
			// same name therefore share one node.
			for (xcnt=0;xcnt<rlevel.getItemCount();xcnt++){
				node=rlevel.getItem(xcnt);
				if (node.getText().equals(unit.getName())) {
					found=true;
					break;
				}
			}

			if (!found) {
				String f_name=unit.getName();
				TreeItem item = new TreeItem(rlevel, 1);
				item.setText(0,f_name);
				if (unit.getUnitType() == UnitTypeEn.EHSC) {
					item.setImage(SWTResourceManager.getImage(ThermMainWindow.class,"/door_24.png"));
				} else {
					item.setImage(SWTResourceManager.getImage(ThermMainWindow.class,"/glass_door.png"));
				}
				if (factive!=null) {
					if (f_name.equals(factive.getName())) {
						fractionView.select(item);
						rlevel.setExpanded(true);
					}
				}
			}
		}

		// Virtual fractions are shown only when the checkbox is on. Each matching parent's
		// children are removed and rebuilt, linked via getImprovementAssociatedToFId() ==
		// getUnitId().
		if (improvMeasuresCheck.getSelection()) {
			// Add virtual fractions to their parents
			for (Unit unit : unitLst) {
				if (unit.isImprovementMeasure()) {
					continue;
				}
				TreeItem node=null;
				for (xcnt=0;xcnt<rlevel.getItemCount();xcnt++){
					node=rlevel.getItem(xcnt);
					if (node.getText(0).equals(unit.getName())) {
						node.removeAll();
						for (Unit vir_unit : unitLst) {
							if (vir_unit.isImprovementMeasure() && (vir_unit.getImprovementAssociatedToFId()==unit.getUnitId())) {
								// A new Font is created for every virtual item and is not disposed
								// here.
								Font itFont = new Font(getDisplay(), "Arial", 9, SWT.ITALIC);
								String f_name=vir_unit.getName();
								TreeItem item = new TreeItem(node, SWT.NONE);
								item.setText(0, f_name);
								item.setFont(itFont);
								item.setImage(SWTResourceManager.getImage(ThermMainWindow.class, "/bulb_24.png"));
								if (factive!=null) {
									if (f_name.equals(factive.getName())) {
										fractionView.select(item);
										node.setExpanded(true);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only selected items whose text equals the unit name get their icon refreshed. EHSC uses the
	 * door icon and all other types use the glass door.
	 */
	private void updateFractionIcon(Unit aUnit) {
		TreeItem[] selection=fractionView.getSelection();
		if (selection.length>0) {
			for (TreeItem ti:selection){
				if (aUnit.getName().equals(ti.getText(0))) {
					if (aUnit.getUnitType() == UnitTypeEn.EHSC) {
						ti.setImage(SWTResourceManager.getImage(ThermMainWindow.class,"/door_24.png"));
					} else {
						ti.setImage(SWTResourceManager.getImage(ThermMainWindow.class,"/glass_door.png"));
					}
				}
			}
		}
	}

	/**
	 * Resets fraction-level widgets to empty. The fraction combo and description type list are
	 * refilled from the active project and TextTypeEn.
	 */
	private void cleanFractionData() {
		showFractionImage("");

		updateUnitResults();

		lblFloor.setText("");
		lblNRooms.setText("");
		lblHeightToFloor.setText("");
		lblArea.setText("");
		lblCeiling.setText("");
		lblVolume.setText("");
		latEdit.setText("");
		longEdit.setText("");
		descriptionMemo.setText("");
		utilTypeEdit.setText("");
		fractionCombo.removeAll();
		if (Globals.coreWorker.getActiveProject()!=null) {
			List<Unit> unitLst = Globals.coreWorker.getActiveProject().getUnitLst(false);

			for (Unit fracTemp : unitLst) {
				fractionCombo.add(fracTemp.getName());
			}
		}
		TextTypeEn[] type_txt_lst=TextTypeEn.getFractionTextTypeList();

		descriptionCombo.removeAll();
		for (TextTypeEn typ:type_txt_lst) {
			descriptionCombo.add(typ.toName());
		}
		// Index 0 assumes getFractionTextTypeList() is non-empty.
		descriptionCombo.select(0);
		inertiaLabel.setText(InertiaEn.STRONG.toName());


		updateProjectDescription();

		// Only the component categories named here lose their children. The match is by exact
		// label text, so any category renamed elsewhere is skipped.
		for (TreeItem ti: compPanel.getItems()) {
			if (ti.getText().equals("Espa\u00e7os N\u00e3o \u00dateis")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("V\u00e3os Envidra\u00e7ados")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Envolventes Exteriores")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Envolventes Interiores")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Envolventes em Contacto com o Solo")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Pontes T\u00e9rmicas Lineares")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Sistemas t\u00e9cnicos")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Sistemas t\u00e9cnicos e equipamentos")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Perfis de utiliza\u00e7\u00e3o")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Sistemas de AQS")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Sistemas de Energia Solar")) {
				ti.clearAll(true);
			}  else if (ti.getText().equals("Sistemas de Climatiza\u00e7\u00e3o")) {
				ti.clearAll(true);
			} else if (ti.getText().equals("Outros Sistemas de Energ. Renov\u00e1veis")) {
				ti.clearAll(true);
			}
		}

		Project project=Globals.coreWorker.getActiveProject();
		// Descript fields
		if (project != null) {
			desigProjEdit.setText("");
			consAdrssEdit.setText("");
			postCodeOneEdit.setText("");
			postalCodeTwoEdit.setText("");
			placeEdit.setText("");
			noInscriptionCheck.setSelection(false);
			nconsEdit.setText("");
			nameEdit.setText("");
			inscEdit.setText("");
			matrizEdit.setText("");
			dateEdit.setText("");
			processDateEdit.setText("");
			reqNameEdit.setText("");
			reqAdressEdit.setText("");
			ownerDoorEdit.setText("");
			ownerFloorEdit.setText("");
			nifEdit.setText("");
			phoneEdit.setText("");
			reqProfEdit.setText("");
			reqMailEdit.setText("");
			ownerMajorPCode.setText("");
			ownerMinorPCode.setText("");
			projNameEdit.setText("");
			projEntEdit.setText("");
			projInscNEdit.setText("");
			respConstName.setText("");
			respConsInsEdit.setText("");
			constEnterEdit.setText("");
			supervisorName.setText("");
			supervisorInsEdit.setText("");
			supervisorCompany.setText("");
			consYearEdit.setText("");
			altConsEdit.setText("");
			distWaterEdit.setText("");
			checkZones();
		}
	}
}
