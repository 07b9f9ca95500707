package net.dalranor.mgui.base;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import net.dalranor.mbdata.ClimaDBase;
import net.dalranor.mbdata.Globals;
import net.dalranor.mproj.project.Concelho;
import net.dalranor.mproj.project.Freguesia;
import net.dalranor.mproj.project.Nuts;
import net.dalranor.mproj.project.Project;
import net.dalranor.mproj.project.ProjectData;
import net.dalranor.mproj.project.Unit;
import net.dalranor.mproj.project.UnitSize;
import net.dalranor.mproj.project.den.ConstructionYearEn;
import net.dalranor.mproj.project.den.ExposureEn;
import net.dalranor.mproj.project.den.ProfessionalOrderEn;
import net.dalranor.mproj.project.den.RegionsEn;
import net.dalranor.mproj.project.den.RegulationEn;
import net.dalranor.mproj.project.den.UnitTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUnitsTypeEn;
import net.dalranor.mproj.project.reh.den.BuildingUsageTypeEn;
import net.dalranor.mproj.project.reh.den.CertEmissionContextEn;
import net.dalranor.mproj.project.reh.den.CertEmissionMotiveEn;
import net.dalranor.mproj.project.reh.den.ProcessTypeEn;
import net.dalranor.mproj.project.reh.den.REHContextTypeEn;
import net.dalranor.utils.DMath;
import net.dalranor.utils.EUserException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Main window shell. The populate methods read the active project and unit from Globals.coreWorker
 * and copy their values into the widgets.
 */
public class ThermMainWindow extends Shell {
	
	private List<Concelho> mConcelhoLst = new ArrayList<Concelho>();
	
	private Text desigProjEdit;
	private Text dateEdit;
	private Combo proccTypeCombo;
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
	private Combo localCombo;
	private Text distWaterEdit;
	private Label lInv;
	private Label lVer;
	private Text consAdrss2Edit;
	private Text reqNameEdit;
	private Text reqAdressEdit;
	private Text nifEdit;
	private Text phoneEdit;
	private Text reqProfEdit;
	private Text reqMailEdit;
	private Text respConstName;
	private Combo constProfAssCombo;
	private Text respConsInsEdit;
	private Text constEnterEdit;
	private Text projNameEdit;
	private Combo projProfAssCombo;
	private Text projInscNEdit;
	private Text projEntEdit;
	private Label lblArea;
	private Label lblCeiling;
	private Combo regulationCombo;
	private Label lblVolume;
	private Label lblHeightToFloor;
	private Label lblNRooms;
	private Label lblFloor;
	private Text processDateEdit;
	private Label lblprocessDate;
	private Label lblNUTS;
	private Combo nutsCombo;
	private Combo contextCombo;
	private Label blbBuildType;
	private Text ownerMajorPCode;
	private Text ownerMinorPCode;
	private Combo certEnquadCombo;
	private Text buildingFloorNumberEdit;	
	private Button hasElevatorCheck;
	private Button isForeignCheck;
	private Combo buildTypeCombo;
	private Button isMixedUsage;
	private Button noInscriptionCheck;
	private Text ownerDoorEdit;
	private Text ownerFloorEdit;
	private Text undergroundFloorNumberEdit;
	private Text supervisorName;
	private Combo supervisorAssCombo;
	private Text supervisorInsEdit;
	private Text supervisorCompany;
	private Text expertNameEdit;
	private Text expertNumberEdit;
	private Combo motiveCombo;
	
	
	/**
	 * Builds the shell title from the product name, the project file name and any licence
	 * restriction.
	 */
	public void updateTitleName() {
		String base_name = "Dentherm";
		Project project = Globals.coreWorker.getActiveProject();		
		String pname = " - Sem nome";
		if ( project != null && (project.getFileName() != null)) {
			pname = project.getFileName();
			if ( pname.equals("") == false) {
				pname = " - " + pname;
				// The " - " prefix is counted in the length, so only the last 40 characters are
				// kept and "..." is put in front. A 50-character name keeps its last 38
				// characters, shown as " - ..." followed by those 40 characters.
				if ( pname.length() > 40 ) {
					pname = pname.substring(pname.length()-40);
					pname = " - ..." + pname;
				}
			}
		}
		
		String limit_name = "";
		if ( Globals.coreWorker.maySave == false) {
			limit_name = " (restrição: gravar)";
		}
		// This check runs after the save check, so when both flags are false the longer export
		// text replaces the save text instead of being added to it.
		if ( Globals.coreWorker.mayExport == false) {
			limit_name = " (restrição: gravar; xml; imprimir; pdf)";
		}
		
		
		String final_name = base_name + pname + limit_name;
		setText(final_name);
	}
	
	/**
	 * Esta função é chamada para definir uma fracção activa, que será aquela que
	 * é mostrada por omissão na janela principal.
	 */
	private void setProjectActive() {
		// Seleccionar fracção por omissão:
		Project project = Globals.coreWorker.getActiveProject();		
		// With no project, or a project with no units, no unit is active and the unit fields are
		// cleared. Otherwise the first unit of getUnitLst(true) becomes the active one.
		if ( project != null) {
			List<Unit> frac_lst = project.getUnitLst(true);
			if ( frac_lst.size() > 0) {
				Unit sel_frac = frac_lst.get(0);
				setFractionActive(sel_frac.getName());
			} else {
				setFractionActive(null);
				cleanFractionData();
			}
		} else {
			setFractionActive(null);
			cleanFractionData();
		}
		
		// gui
		updateFractions();
		populateProjectComponents();
		updateTitleName();
	}
		
	/**
	 * actualiza as caixas de texto referentes à geometria
	 */
	private void updateFractionGeometry() {
		// The geometry labels need a current unit. Without one a warning is shown and the labels
		// keep their old values.
		Unit unit = Globals.coreWorker.getCurrentUnit();
		if ( unit == null) {
			GUIAux.showWarningMessage(this, "Erro", "Nenhuma fracção seleccionada");
			return;
		}
		
		UnitSize fz = unit.getUnitSize();
		double mfh = fz.getMeanFloorHeight();
		lblFloor.setText(Integer.toString(unit.getUnitSize().getFloorNumber()));
		// Height to floor is the height from ground plus mean floor height times number of floors,
		// rounded to 2 places. Example: 3.0 + 2.7 × 2 = 8.4 m.
		lblHeightToFloor.setText(Double.toString(DMath.roundf(unit.getHeightFromGround()+mfh*unit.getNumberFloors(), 2))+" m");
		
		// ESSC units have no room count, and their area, ceiling and volume come from the
		// principal area and the type A size values. Other units show "T" plus the room count.
		if ( unit.getUnitType() == UnitTypeEn.ESSC) {
			lblNRooms.setText("-");
			lblArea.setText(Double.toString(unit.getPrincipalArea())+" m²");
			lblCeiling.setText(Double.toString(unit.getUnitSize().getTypeACeiling(true))+" m");	
			lblVolume.setText(Double.toString(unit.getUnitSize().getTypeAVolume(true))+" m³");
		}else{
			lblNRooms.setText("T"+unit.getNumberRooms());
			lblArea.setText(Double.toString(unit.getArea())+" m²");
			lblCeiling.setText(Double.toString(unit.getUnitSize().getCeiling(true))+" m");		
			lblVolume.setText(Double.toString(unit.getVolume(true))+" m³");
		}
	}
	
	
	/**
	 * An EXISTENT process only offers CERT, and that context is also written back into the
	 * project. Other process types offer PRECERT at index 0 and CERT at index 1. The active
	 * project must not be null here.
	 */
	private void updateContextCombo() {
		Project project = Globals.coreWorker.getActiveProject();
		contextCombo.removeAll();						
		if ( project.getProcessType() == ProcessTypeEn.EXISTENT) {
			contextCombo.add(REHContextTypeEn.CERT.toName());
			project.setRehContextType(REHContextTypeEn.CERT);
			contextCombo.select(0);
		} else {
			contextCombo.add(REHContextTypeEn.PRECERT.toName());
			contextCombo.add(REHContextTypeEn.CERT.toName());	
			int ind_sel = 0;
			if ( project.getRehContextType() == REHContextTypeEn.CERT) {
				ind_sel = 1;
			}
			contextCombo.select(ind_sel);			
		}
		
		updateEmissionContext();				
	}
	
	/**
	 * Fills every project widget from the active project. Returns at once when there is no
	 * project. The call order matters because some helpers read combos or project values that
	 * earlier steps set.
	 */
	private void populateProjectComponents() {
		Project project = Globals.coreWorker.getActiveProject();
		if ( project == null) {
			return;	// nenhum projecto seleccionado			
		}
		
		regulationCombo.removeAll();
		int selected = -1;
		int cnt = 0;
		for (RegulationEn reg : RegulationEn.values()) {
			regulationCombo.add(reg.toName());
		}
		// The regulation combo always selects its first entry. The project value is not looked at.
		regulationCombo.select(0);
		
		int ind_sel = -1;
		int cur_ind = 0;		
		proccTypeCombo.removeAll();
		for ( ProcessTypeEn proc : ProcessTypeEn.values()) {
			proccTypeCombo.add(proc.toName());
			if ( project.getProcessType() == proc) {
				ind_sel = cur_ind;
			}
			
			cur_ind++;
		}
		if ( ind_sel != -1) {
			proccTypeCombo.select(ind_sel);
		}
		
		
		// ////////////////////////
		// TIPO DE EDIFÍCIO
		
		ind_sel = -1;		
		isMixedUsage.setEnabled(true);
		if ( project.getBuildingUsageType() == BuildingUsageTypeEn.MIXED) {
			isMixedUsage.setSelection(true);
		} else {
			isMixedUsage.setSelection(false);
		}
				
		// final building usage types
		buildTypeCombo.setEnabled(true);		
		buildTypeCombo.removeAll();
		cnt = 0;
		for ( BuildingUnitsTypeEn bft : BuildingUnitsTypeEn.values() ) {
			buildTypeCombo.add(bft.toName());
			if ( project.getBuildingFractionsType() == bft) {
				ind_sel = cnt;
			}
			cnt++;
		}
		
		// When the project's fraction type matches no entry, the first entry is selected and the
		// change handler runs so the project takes the default type.
		if ( ind_sel != -1) {
			buildTypeCombo.select(ind_sel);
		} else {
			buildTypeCombo.select(0);
			buildTypeComboChanged();
		}
		
		
		// enable REH context after defining the REH type
		contextCombo.setEnabled(true);
		blbBuildType.setEnabled(true);
		
		
		// contexto de reabilitação
		updateContextCombo();
		
		//Process date
		if (project.getProcessType() != ProcessTypeEn.EXISTENT) {
			processDateEdit.setEnabled(true);
			lblprocessDate.setEnabled(true);			
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			processDateEdit.setText(sdf.format(project.getProcessDate()));
		} else {
			processDateEdit.setEnabled(false);
			processDateEdit.setText("-");
			lblprocessDate.setEnabled(false);
		}
		
		//NUTS combo
		nutsCombo.setEnabled(true);
		lblNUTS.setEnabled(true);
		
		
		// Construction year
		if ( project.getProcessType() == ProcessTypeEn.BIG_REMODELIG ||
				 project.getProcessType() == ProcessTypeEn.EXISTENT || 
				 (project.getRehContextType() == 
							 REHContextTypeEn.CERT)  ) 
		{
			consYearEdit.setEnabled(true);
			lblConstYear.setEnabled(true);
			// The construction year items are added only once. Later calls keep the existing list
			// and only change the text.
			if ( consYearEdit.getItemCount() < 1) {
				for (ConstructionYearEn cyear : ConstructionYearEn.values()) {
					consYearEdit.add(cyear.toName());
				}
			}
						
			// Values 1 to 10 are read as ConstructionYearEn codes and shown by name. Any other
			// value is shown as the plain year from getConstYear(true).
			if ( project.getConstYear(false) < 11 && 
					project.getConstYear(false) > 0) 
			{
				ConstructionYearEn cyear = 
						ConstructionYearEn.fromValue(project.getConstYear(false));
				consYearEdit.setText(cyear.toName());
			} else {
				consYearEdit.setText(Integer.toString(project.getConstYear(true)));
			}
			
		} else {
			consYearEdit.setEnabled(false);
			lblConstYear.setEnabled(false);			
		}		
		
		checkActivateCertOptions();
		
		
		// Populate concelho combo
		try {
			// The county list is reloaded from the climate database each time. setFreguesiaCombo
			// below searches this list.
			mConcelhoLst = ClimaDBase.getConcelhoLst(null);
			
			// Concelho combo
			ind_sel = -1;
			cur_ind = 0;	
			concelhoCombo.removeAll();
			for ( Concelho concelho : mConcelhoLst) {							

				concelhoCombo.add(concelho.getName());	
				// A county is selected only when the project marks it as defined, so a default
				// county leaves the combo with no selection.
				if( project.getConcelho() != null && 
						project.getConcelho().getName().equals(concelho.getName()) &&
							project.mWasConcelhoDefined ) 
				{
					ind_sel = cur_ind;
				}
				cur_ind++;
			}
			
			if ( ind_sel != -1) {
				concelhoCombo.select(ind_sel);
			}
			
		} catch (EUserException e) {
			Globals.coreWorker.sendCrashError(e, true);
			String mess = "Erro ao trabalhar na base de dados.\n\n"+e.getMessage();
			GUIAux.showWarningMessage(this, "Erro", mess);
		}
		
		// nuts correspondentes ao concelho definido
		nutsCombo.removeAll();
		// project.getConcelho() is dereferenced here with no null check. Only the county's own
		// NUTS is offered.
		Nuts nuts = project.getConcelho().getNuts();
		if ( nuts != null) {
			nutsCombo.add(nuts.getName());
			nutsCombo.setText(nuts.getName());
		}
			
		
		// Freguesia combo
		setFreguesiaCombo(concelhoCombo.getText());
		
		Freguesia freguesia = project.getFreguesia();
		if ( freguesia != null) {
			freguesiaNumberEdit.setText(freguesia.getNumber());
		}
		
			
		// Populate Associações combos
		ind_sel = -1;
		int ind_sel2 = -1;
		int ind_sel3 = -1;
		cur_ind = 0;
		projProfAssCombo.removeAll();
		constProfAssCombo.removeAll();
		supervisorAssCombo.removeAll();
		// The three professional-order combos share one list and one index counter. Each keeps its
		// own selected index, taken from the designer, technician or supervisor.
		for ( ProfessionalOrderEn p_order: ProfessionalOrderEn.values()) {
			projProfAssCombo.add(p_order.toName());
			constProfAssCombo.add(p_order.toName());
			supervisorAssCombo.add(p_order.toName());
			if ( project.getDesigner() != null &&
					project.getDesigner().getProfOrder() == p_order) {
				ind_sel = cur_ind;
			}
			
			if ( project.getTechnician() != null &&
				project.getTechnician().getProfOrder() == p_order) {
				ind_sel2 = cur_ind;
			}

			if ( project.getSupervisor() != null &&
				project.getSupervisor().getProfOrder() == p_order) {
			ind_sel3 = cur_ind;
			}
			cur_ind++;
		}
		
		if ( ind_sel != -1) {
			projProfAssCombo.select(ind_sel);
		}
		
		if ( ind_sel2 != -1) {
			constProfAssCombo.select(ind_sel2);
		}
		
		if ( ind_sel3 != -1) {
			supervisorAssCombo.select(ind_sel3);
		}
		
		// Populate Regiões combo
		ind_sel = -1;
		cur_ind = 0;
		regiaoCombo.removeAll();
		for ( RegionsEn region: RegionsEn.values()) {
			regiaoCombo.add(region.toName());
			if ( project.getRegion() == region) {
				ind_sel = cur_ind;
			}
			cur_ind++;
		}
		
		if ( ind_sel != -1) {
			regiaoCombo.select(ind_sel);
		}	
		
		
		// populate Local combo
		localCombo.removeAll();
		ind_sel = -1;
		cur_ind = 0;
		for ( ExposureEn exposure : ExposureEn.values() ) {
			localCombo.add(exposure.toName());
			if ( project.getExposure() == exposure) {
				ind_sel = cur_ind;
			}
			cur_ind++;
		}
		
		if ( ind_sel != -1) {
			localCombo.select(ind_sel);
		}	
		
		
		// Desenho e concepção
		desigProjEdit.setText(project.getProjectDesignation());		
		
		consAdrssEdit.setText(project.getConstructionAddress());
		
		consAdrss2Edit.setText(project.getBusinessVenture());
		
		postCodeOneEdit.setText(project.getMajorPostalCode());
		postalCodeTwoEdit.setText(project.getMinorPostalCode());
		placeEdit.setText(project.getPlace());
		
		// Conservatória
		noInscriptionCheck.setSelection(project.isConservatoriaInscriptionMissing());
		nconsEdit.setEnabled(!project.isConservatoriaInscriptionMissing());
		nameEdit.setEnabled(!project.isConservatoriaInscriptionMissing());
		inscEdit.setEnabled(!project.isConservatoriaInscriptionMissing());
		// When the registry inscription is missing, its three fields are disabled and emptied.
		// Otherwise the number is shown as an integer.
		if ( project.isConservatoriaInscriptionMissing()) {
			nconsEdit.setText("");
			nameEdit.setText("");
			inscEdit.setText("");
		} else {
			nconsEdit.setText(Integer.toString(project.getConservatoriaNumber()));
			nameEdit.setText(project.getConservatoriaName());
			inscEdit.setText(project.getConservatoriaInsc());
		}
		
		matrizEdit.setText(project.getMatrizNumber());
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
		dateEdit.setText(sdf2.format(project.getDate()));
		
		// Número de pisos
		buildingFloorNumberEdit.setText(Integer.toString(project.getNumberFloors()));
		
		undergroundFloorNumberEdit.setText(Integer.toString(project.getUndergroundFloors()));
		
		// Requerente data
		if ( project.getOwner() != null ) {
			reqNameEdit.setText( project.getOwner().getName());
			reqAdressEdit.setText(project.getOwner().getAddress());
			ownerDoorEdit.setText(project.getOwner().getDoor());
			ownerFloorEdit.setText(project.getOwner().getFloor());
			nifEdit.setText(project.getOwner().getNif());
			phoneEdit.setText(project.getOwner().getPhone());
			reqProfEdit.setText(project.getOwner().getProfessionalNumber());
			reqMailEdit.setText(project.getOwner().getEmail());
			ownerMajorPCode.setText(project.getOwner().getMajorpcode());
			ownerMinorPCode.setText(project.getOwner().getMinorpcode());
		} else {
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
		}
		
		// Projectistas data
		if ( project.getDesigner() != null) {			
			projNameEdit.setText(project.getDesigner().getName());
			projEntEdit.setText(project.getDesigner().getCompany());
			projInscNEdit.setText(project.getDesigner().getProfessionalNumber());
		} else {
			projNameEdit.setText("");
			projEntEdit.setText("");
			projInscNEdit.setText("");
		}

		if ( project.getTechnician() != null) {	
			respConstName.setText(project.getTechnician().getName());
			respConsInsEdit.setText(project.getTechnician().getProfessionalNumber());
			constEnterEdit.setText(project.getTechnician().getCompany());
		} else {
			respConstName.setText("");
			respConsInsEdit.setText("");
			constEnterEdit.setText("");			
		}
		
		if ( project.getSupervisor() != null) {
			supervisorName.setText(project.getSupervisor().getName());
			supervisorInsEdit.setText(project.getSupervisor().getProfessionalNumber());
			supervisorCompany.setText(project.getSupervisor().getCompany());
		} else {			
			supervisorName.setText("");
			supervisorInsEdit.setText("");
			supervisorCompany.setText("");
		}
		
		// perito qualificado (certificação energética)
		expertNameEdit.setText(project.getStringVar("perito", ""));
		expertNumberEdit.setText(project.getStringVar("numperito", ""));
		
		// Miscelaneous data
		altConsEdit.setText(Integer.toString(project.getConstAltitude()));
		distWaterEdit.setText(Double.toString(project.getConstDistanceShore()));
		
		checkZones();
		
		// contexto de emissão
		updateEmissionContext();
		
		boolean b = project.getBoolVar("ADENE_OWNER_FOREIGN", false);
		isForeignCheck.setSelection(b);
		
		b = project.getBoolVar("ADENE_BUILDING_LIFT", false);
		hasElevatorCheck.setSelection(b);

		contextUpdated();
	
		// Actualizar aspecto da label com opções de cálculo
		updateRoadmapLabel();
		
		updateCalcModelCombo();
		
		// motivo de emissão
		motiveCombo.removeAll();
		ind_sel = -1;
		cur_ind = 0;		
		
		// The flag is true when a motive is already set, even though its name suggests the
		// opposite. In that case the NAO_DEFINIDO entry is left out of the combo.
		boolean mot_not_defined = false;
		if ( project.getCertificateMotive() != CertEmissionMotiveEn.NAO_DEFINIDO) {
			mot_not_defined = true;
		}
		
		for ( CertEmissionMotiveEn motive : CertEmissionMotiveEn.values()) {
			// cur_ind counts only the entries that are added, so the selected index stays in line
			// with the combo even when an entry is skipped.
			if ( (mot_not_defined & motive == CertEmissionMotiveEn.NAO_DEFINIDO) == false)
			{
				motiveCombo.add(motive.toName());
				if ( project.getCertificateMotive() == motive ) {
					ind_sel = cur_ind;
				}
				cur_ind++;
			}
		}
		
		if ( ind_sel != -1) {
			motiveCombo.select(ind_sel);
		}
		
		updateTypeOfRehabVisibilityAndData();
		
		updateLockIconVisibility();
	}
	
	
	/**
	 * Rebuilds the emission context combo from the project's context, its process type, and
	 * whether the current unit is ESSC. The active project must not be null.
	 */
	private void updateEmissionContext() {
		Project proj = Globals.coreWorker.getActiveProject();
		Unit unit = Globals.coreWorker.getCurrentUnit();
			
		// definir certificação limitada à fração ou ao edifício
		boolean isRecs = false;
		if ( unit != null && unit.getUnitType() == UnitTypeEn.ESSC) {
			isRecs = true;
		}
					
		// opções do contexto de reabilitação
		certEnquadCombo.setEnabled(true);
		
		// obter contexto de emissão
		REHContextTypeEn ctype = proj.getRehContextType();
		int sel = -1;
		int cnt = 0;
		certEnquadCombo.removeAll();
		
		for ( CertEmissionContextEn cm : CertEmissionContextEn.getValues(
							ctype, proj.getProcessType(), isRecs) ) 
		{
			certEnquadCombo.add(cm.toName());
			if ( proj.getCertificateContext() == cm ) {
				sel = cnt;
			}
			cnt++;
		}
		
		if ( sel != -1) {
			certEnquadCombo.select(sel);
		} else {
			// When the saved context is not allowed under the current options, the first allowed
			// one is selected and the change handler runs so the project follows.
			certEnquadCombo.select(0);
			certMotiveContextChanged();
		}
	}
	
	
	/**
	 * The winter and summer zone labels show "--" while no county is set. With no project they are
	 * left as they are.
	 */
	private void checkZones() {
		Project project = Globals.coreWorker.getActiveProject();
		if ( project != null) {			
			Concelho concelho = project.getConcelho();
			if ( concelho != null) {
				// Zona de Inverno
				String wz = "--";
				wz = ProjectData.getWinterZone(project);
				lInv.setText(wz);			
				
				// Zona de Verão
				String sz = "--";
				sz = ProjectData.getSummerZone(project);
				lVer.setText(sz);
				
			} else {
				lInv.setText("--");
				lVer.setText("--");
			}
			
		}
	}

	
	
	/**
	 * Populate freguesia combo and set freguesia number according to the given
	 * concelho name. 
	 * @param aConcelhoName Nome do concelho donde ir buscar a lista de freguesias
	 */
	private void setFreguesiaCombo(String aConcelhoName) {
		freguesiaCombo.removeAll();
		Project project = Globals.coreWorker.getActiveProject();
		for ( Concelho concelho : mConcelhoLst) {
			String name = concelho.getName();
			if ( name.equals(aConcelhoName) == false) {
				continue;
			}
			
			int ind_sel = -1;
			int cur_ind = 0;					
			for ( Freguesia freguesia : concelho.getFreguesiasLst() ) {
				freguesiaCombo.add(freguesia.getName());
				if ( project != null && project.getFreguesia() != null && 
						project.getFreguesia().getName().equals(freguesia.getName())) {
					ind_sel = cur_ind;
				}
				cur_ind++;
			}
			
			if ( ind_sel != -1) {
				freguesiaCombo.select(ind_sel);
				// The number is taken from the project's own parish, whose name matched this
				// entry.
				freguesiaNumberEdit.setText(project.getFreguesia().getNumber());				
			} else {
				// With no matching parish, the first entry is selected and its number is looked up
				// by name. On an empty parish list the text is empty, so the number field is not
				// changed.
				freguesiaCombo.select(0);
				String txt = freguesiaCombo.getText();
				for ( Freguesia freguesia : concelho.getFreguesiasLst() ) {
					if ( txt.equals(freguesia.getName()) ) {
						freguesiaNumberEdit.setText(freguesia.getNumber());
					}
				}
			}
			
			break;
		}
	}
	
}
